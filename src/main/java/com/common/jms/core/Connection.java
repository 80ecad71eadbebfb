/*
 * Wraps a JMS connection so callers reach it through getProxy(); every proxied call marks the lock
 * alive before running, results pass back unchanged, and closeSelf closes the real connection.
 */
package com.common.jms.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;

public class Connection extends AutoGCInvoker<javax.jms.Connection> {
	private javax.jms.Connection connection;
	public Connection(javax.jms.Connection connection) {
		this.connection = connection;
		setPeriod(10 * 1000);
		setWarnMsg(false);
		// Passes null where the session, producer and consumer wrappers pass their owning wrapper,
		// together with a Throwable holding the construction stack.
		this.addScheduleListener("Connection", null, new Throwable());
	}

	@Override
	public void closeSelf() throws Exception {
		connection.close();
	}


	@Override
	public javax.jms.Connection getTarget() {
		return connection;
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
