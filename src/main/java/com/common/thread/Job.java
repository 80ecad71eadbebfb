/*
 * Base for the work units run by Executer. Subclasses supply execute, and call wraps it so that
 * the shared Lock count is lowered and waiters are woken whether execute returns or throws.
 */
package com.common.thread;

import java.util.concurrent.Callable;

public abstract class Job<T> implements Callable<T>,Cloneable{
	private Lock lock = null;
	private Object[] args;
	private Object[] data;
	private Executer executer;
	
	public Job() {
	}
	
	public Job(Object...args) {
		this.args = args;
	}
	
	public Executer getExecuter() {
		return executer;
	}
	
	public void setExecuter(Executer executer) {
		this.executer = executer;
	}

	public void setData(Object... data){
		this.data = data;
	}
	public Object[] getArgs() {
		return args;
	}
	
	public Object[] getData() {
		return data;
	}
	
	/**
	 * Set by Executer.fork before submission; call synchronizes on it, so a Job must be forked
	 * before it runs.
	 */
	void setLock(Lock lock) {
		this.lock = lock;
	}
	
	public T call() throws Exception{
		T result = null;
		// An exception from execute is printed and null is returned, so the Future never reports
		// the failure.
		try {
			result = execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (lock) {
			lock.thread_count--;
			lock.notifyAll();
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public Job clone() {
		try {
			return (Job) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public abstract T execute() throws Exception;
	
}
