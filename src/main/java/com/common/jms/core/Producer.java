/*
 * Wraps a JMS message producer under its owning Session wrapper and adds a send for Serializable
 * payloads. Proxied calls mark the lock alive first and pass results through, and closeSelf closes
 * the real producer.
 */
package com.common.jms.core;

import com.common.util.AutoGCInvoker;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

public class Producer extends AutoGCInvoker<MessageProducer> {
	private MessageProducer messageProducer;
	public Producer(MessageProducer messageProducer, Session session) {
		this.messageProducer = messageProducer;
		setPeriod(10 * 1000);
		setWarnMsg(false);
		this.addScheduleListener("Producer", session, new Throwable());
		this.setExtInterfaces(new Class<?>[]{MessageProducer.class});
	}

	public void send(Serializable message) throws JMSException {
		// Casts the parent's proxy to a JMS session, so the parent must wrap one; the message is
		// built on that session and sent through this wrapper's proxy, which marks the lock alive.
		javax.jms.Session jmsSession = (javax.jms.Session) getParent().getProxy();
		Message messageObj = jmsSession.createObjectMessage(message);
		getProxy().send(messageObj);
	}

	@Override
	public void closeSelf() throws Exception {
		messageProducer.close();
	}


	@Override
	public MessageProducer getTarget() {
		return messageProducer;
	}

	@Override
	public boolean before(Method method, Object[] args) {
		getLock().alive();
		return true;
	}

	@Override
	public Object after(Object result, Method method, Object[] args) {
		return result;
	}

}
