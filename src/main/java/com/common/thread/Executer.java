/*
 * Runs Job instances on a fixed thread pool and caps how many are submitted but not yet finished.
 * fork blocks the caller until the shared Lock's count is below the pool size, then counts the job
 * in and submits it. Each Job lowers that count and wakes waiting forks when it ends. waitlock
 * polls until the count reaches zero, and close shuts the pool down.
 */
package com.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Executer {
	
	/**
	 * Both the counter and the wait monitor shared with every forked Job; Job.call lowers the
	 * count and calls notifyAll on it.
	 */
	public final Lock lock = new Lock();

	private ExecutorService pool = null;
	
	private int threadPoolSize = 1;
	
	private boolean stop;
	
	
	/**
	 * @return the stop
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * @param stop the stop to set
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public Executer() {
		this(1);
	}
	
	public Executer(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
		pool = Executors.newFixedThreadPool(threadPoolSize);
	}
	
	@SuppressWarnings("rawtypes")
	public Future fork(Job job) {
		synchronized (lock) {
			// The loop checks the count again after each wake-up, because notifyAll wakes every
			// waiting fork while only the freed slots can be taken.
			while(lock.thread_count >= threadPoolSize) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Counted while the slot is checked, so concurrent forks keep to the limit.
			lock.thread_count++;
		}
		job.setLock(lock);
		return pool.submit(job);
	}
	
	/**
	 * Polls every 500 ms instead of waiting on the lock, so it returns up to half a second after
	 * the last job ends.
	 */
	public void waitlock() {
		while(true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (lock.thread_count == 0) {
				break;
			}
		}
	}
	
	public void close() {
		pool.shutdown();
	}
	
}
