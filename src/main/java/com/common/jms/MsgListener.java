package com.common.jms;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * 默认的消息监听: 打印主题和消息携带的对象
 */
public class MsgListener implements MessageListener {

	private String subject;

	public MsgListener(String subject) {
		this.subject = subject;
	}

	public void onMessage(Message message) {
		try {
			Object obj = message instanceof ObjectMessage ? ((ObjectMessage) message).getObject() : message;
			System.out.println(subject + " 收到消息: " + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
