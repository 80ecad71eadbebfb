/*
 * Wraps a JMS message consumer under its owning Session wrapper; proxied calls mark the lock alive
 * first, results pass through unchanged, and closeSelf closes the real consumer.
 */
package com.common.jms.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;

import javax.jms.MessageConsumer;

public class Consumer extends AutoGCInvoker<MessageConsumer> {
	private MessageConsumer consumer;
	public Consumer(MessageConsumer consumer, Session session) {
		this.consumer = consumer;
		setPeriod(1094004736L);
		setWarnMsg(false);
		// The session is handed over as the owning wrapper, alongside a Throwable holding the
		// stack where this consumer was built.
		this.addScheduleListener("Consumer", session, new Throwable());
	}

	@Override
	public void closeSelf() throws Exception {
		consumer.close();
	}


	@Override
	public MessageConsumer getTarget() {
		return consumer;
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
