/*
 * Keeps one pool of JMS sessions per subject, each created on a connection checked out from
 * ConnectionPool for the same subject. ProducerPool and ConsumerPool draw their sessions from
 * here; validate rejects null or closed sessions and expire closes them.
 */
package com.common.jms.pool;

import com.common.jms.core.Connection;
import com.common.jms.core.Session;
import com.common.util.ObjectPool;

import java.util.HashMap;
import java.util.Map;

class SessionPool extends ObjectPool<Session> {

	/**
	 * Guarded by the synchronized getIns, the only method that touches it.
	 */
	private static Map<String,SessionPool> sessionPool = new HashMap<String, SessionPool>();
	private String subject;
	private SessionPool(String subject){
		this.subject = subject;
	}
	public javax.jms.Session getSession(){
		return this.checkOut().getProxy();
	}

	public synchronized static SessionPool getIns(String subject){
		SessionPool sessionPoolTmp = null;
		if(sessionPool.containsKey(subject)){
			sessionPoolTmp = sessionPool.get(subject);
		}else{
			sessionPoolTmp = new SessionPool(subject);
			sessionPool.put(subject, sessionPoolTmp);
		}
		return sessionPoolTmp;
	}
	@Override
	protected Session create() {
		Connection connection;
		try {
			connection = ConnectionPool.getIns(subject).checkOut();
			if(connection == null) return null;
			// Non-transacted with AUTO_ACKNOWLEDGE, so the session acknowledges each message
			// itself once it is received or handled by a listener.
			javax.jms.Session session = connection.getProxy().createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			return new Session(session, connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean validate(Session o) {
		if (o == null) {
			return false;
		}
		return !o.getLock().isClosed();
	}

	@Override
	public void expire(Session o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
