/*
 * Keeps one pool of JMS message producers per subject and sends Serializable payloads through
 * them. send checks a producer out, sends and checks it back in. New producers are built on a
 * fixed-size executor, each taking a session from SessionPool, and through it a connection from
 * ConnectionPool, and creating a non-persistent topic or queue producer. close shuts down the
 * executor.
 */
package com.common.jms.pool;

import com.common.jms.conf.JmsFactory;
import com.common.jms.core.Producer;
import com.common.jms.core.Session;
import com.common.thread.Executer;
import com.common.thread.Job;
import com.common.util.ObjectPool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;

public class ProducerPool extends ObjectPool<Producer> {

	private static Map<String,ProducerPool> messageProducerPool = new HashMap<String, ProducerPool>();
	private String subject;
	/**
	 * Runs producer creation, sized by the subject's producerSize setting, which must parse as an
	 * int or getIns throws NumberFormatException and caches nothing.
	 */
	private Executer producerExe;

	private ProducerPool(String subject){
		this.subject = subject;
		String pSize = JmsFactory.getIns().getJmsConfig().get(subject).getProducerSize();
		producerExe = new Executer(Integer.parseInt(pSize));
	}
	public synchronized static ProducerPool getIns(String subject){
		ProducerPool messageProducerPoolTmp = null;
		if(messageProducerPool.containsKey(subject)){
			messageProducerPoolTmp = messageProducerPool.get(subject);
		}else{
			messageProducerPoolTmp = new ProducerPool(subject);
			messageProducerPool.put(subject, messageProducerPoolTmp);
		}
		return messageProducerPoolTmp;
	}
	public void send(Serializable message) throws JMSException{

		Producer producer = checkOut();
		// If no producer can be created, the caller gets a JMSException.
		if(producer == null) throw new JMSException("no producer for " + subject);
		// The producer goes back to the pool even when send throws.
		try {
			// Producer.send builds the object message on the producer's parent session.
			producer.send(message);
		} finally {
			checkIn(producer);
		}
	}

	public void close(){
		this.producerExe.close();
	}
	@Override
	protected Producer create() {
		// The calling thread blocks on the Future until the job has built the producer or returned
		// null.
		Future<Object> f = producerExe.fork(new Job() {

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
						// Taken when dest is "topic" in any case; any other value, null included,
						// gives a queue named after the subject.
						dest = jmsSession.createTopic(subject);
					} else {
						dest = jmsSession.createQueue(subject);
					}
					MessageProducer messageProducer = jmsSession.createProducer(dest);
					// NON_PERSISTENT means the broker need not store these messages, so they can
					// be lost if it fails.
					messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
					return new Producer(messageProducer, session);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		});
		try {
			// Failures inside the job or while waiting both end as a null producer.
			return (Producer) f.get();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean validate(Producer o) {
		if (o == null) {
			return false;
		}
		return !o.getLock().isClosed();
	}

	@Override
	public void expire(Producer o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
