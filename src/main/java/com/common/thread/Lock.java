/*
 * Shared count of jobs forked but not finished; Executer and Job change it while synchronized on
 * the instance, which is also their wait monitor.
 */
package com.common.thread;

public class Lock {
	public int thread_count;
	
}
