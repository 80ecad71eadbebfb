/*
 * Keeps one pool of JMS connections per subject name, built on demand from the connection factory
 * configured for that subject. SessionPool draws its connections from here; validate drops null or
 * closed ones and expire closes them.
 */
package com.common.jms.pool;

import com.common.jms.conf.JmsFactory;
import com.common.jms.core.Connection;
import com.common.util.ObjectPool;

import java.util.HashMap;
import java.util.Map;

class ConnectionPool extends ObjectPool<Connection> {

	/**
	 * Shared by all callers and only touched inside the synchronized getIns.
	 */
	private static Map<String,ConnectionPool> connectionPool = new HashMap<String, ConnectionPool>();
	private String subject;

	private ConnectionPool(String subject){
		this.subject = subject;
	}
	public javax.jms.Connection getConnection(){
		return this.checkOut().getProxy();
	}

	/**
	 * Synchronized, so two threads asking for a new subject at once share one pool.
	 */
	public synchronized static ConnectionPool getIns(String subject){
		ConnectionPool connectionPoolTmp = null;
		if(connectionPool.containsKey(subject)){
			connectionPoolTmp = connectionPool.get(subject);
		}else{
			connectionPoolTmp = new ConnectionPool(subject);
			connectionPool.put(subject, connectionPoolTmp);
		}
		return connectionPoolTmp;
	}
	@Override
	protected Connection create() {
		javax.jms.Connection conn;
		try {
			conn = JmsFactory.getIns().getConnectionFactory(subject).createConnection();
			Connection connection = new Connection(conn);
			// Starts the connection through the proxy; JMS delivers no messages to consumers until
			// the connection is started.
			connection.getProxy().start();
			return connection;
		} catch (Exception e) {
			// Any failure is printed and yields null, which SessionPool.create treats as no
			// session.
			System.out.println("JMS连接不上");
			return null;
		}

	}

	@Override
	public boolean validate(Connection o) {
		if (o == null) {
			return false;
		}
		return !o.getLock().isClosed();
	}

	@Override
	public void expire(Connection o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
