/*
 * Wraps a JMS session under the Connection wrapper that created it; proxied calls mark the lock
 * alive first, results pass through unchanged, and closeSelf closes the real session.
 */
package com.common.jms.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;

public class Session extends AutoGCInvoker<javax.jms.Session> {
	private javax.jms.Session session;
	public Session(javax.jms.Session session, Connection connection) {
		this.session = session;
		setPeriod(10 * 1000);
		setWarnMsg(false);
		// The connection is handed over as the owning wrapper, with a Throwable recording where
		// this session was built.
		this.addScheduleListener("Session", connection, new Throwable());
	}

	@Override
	public void closeSelf() throws Exception {
		session.close();
	}


	@Override
	public javax.jms.Session getTarget() {
		return session;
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
