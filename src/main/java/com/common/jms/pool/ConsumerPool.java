/*
 * Keeps one pool of JMS message consumers per subject and attaches the configured listener class
 * to one of them. New consumers are built on a fixed-size executor: each takes a session from
 * SessionPool, which in turn takes a connection from ConnectionPool, and creates a topic or queue
 * consumer on it. close shuts down that executor.
 */
package com.common.jms.pool;

import com.common.jms.conf.JmsConfig;
import com.common.jms.conf.JmsFactory;
import com.common.jms.core.Consumer;
import com.common.jms.core.Session;
import com.common.thread.Executer;
import com.common.thread.Job;
import com.common.util.ObjectPool;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

public class ConsumerPool extends ObjectPool<Consumer> {

	private static Map<String,ConsumerPool> messageConsumerPool = new HashMap<String, ConsumerPool>();
	private String subject;
	/**
	 * Runs consumer creation, sized by the subject's consumerSize setting.
	 */
	private Executer consumerExe;

	private ConsumerPool(String subject){
		this.subject = subject;
		String cSize = JmsFactory.getIns().getJmsConfig().get(subject).getConsumerSize();
		// A non-numeric setting makes parseInt throw NumberFormatException, so getIns fails for
		// that subject and caches no pool.
		consumerExe = new Executer(Integer.parseInt(cSize));
	}
	public synchronized static ConsumerPool getIns(String subject){
		ConsumerPool messageConsumerPoolTmp = null;
		if(messageConsumerPool.containsKey(subject)){
			messageConsumerPoolTmp = messageConsumerPool.get(subject);
		}else{
			messageConsumerPoolTmp = new ConsumerPool(subject);
			messageConsumerPool.put(subject, messageConsumerPoolTmp);
		}
		return messageConsumerPoolTmp;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void startListening() throws Exception {
		JmsConfig jmsConfig = JmsFactory.getIns().getJmsConfig().get(subject);
		String listenerClazz = jmsConfig.getListener();
		// The listener class must declare a constructor taking one String, which receives the
		// subject name.
		Constructor constructor = Class.forName(listenerClazz).getDeclaredConstructor(String.class);
		final MessageListener listener = (MessageListener) constructor.newInstance(subject);
		Consumer consumer = ConsumerPool.getIns(subject).checkOut();
		// If no consumer could be created the call returns without error and nothing listens.
		if(consumer == null) return;
		consumer.getProxy().setMessageListener(listener);

	}
	public void close(){
		this.consumerExe.close();
	}
	@Override
	protected Consumer create() {
		// Creation runs as a job on consumerExe while the calling thread waits on the Future, so
		// checkOut blocks until the job finishes.
		Future<Object> f = consumerExe.fork(new Job() {

			@Override
			public Object execute() throws Exception {
				try {
					Session session =  SessionPool.getIns(subject).checkOut();
					if(session == null) return null;
					javax.jms.Session jmsSession = session.getProxy();
					// 设置目的地
					Destination dest = null;
					//设置目的地类型
					String dt = JmsFactory.getIns().getJmsConfig().get(subject).getDest();
					//判断主题目的地
					if ("topic".equalsIgnoreCase(dt)) {
						// Taken when dest is "topic" in any case, e.g. "Topic"; any other value,
						// null included, gives a queue named after the subject.
						dest = jmsSession.createTopic(subject);
					} else {
						dest = jmsSession.createQueue(subject);
					}
					MessageConsumer messageConsumer = jmsSession.createConsumer(dest);
					return new Consumer(messageConsumer, session);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		});
		try {
			// Errors inside the job return null from it, and errors while waiting are printed and
			// also give null.
			return (Consumer) f.get();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}
	@Override
	public boolean validate(Consumer o) {
		if (o == null) {
			return false;
		}
		return !o.getLock().isClosed();
	}

	@Override
	public void expire(Consumer o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
