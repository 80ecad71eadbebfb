/*
 * Times the forking of 5000 CPU-bound jobs through an Executer allowing 1000 at once; each job
 * computes a series sum with kesan and discards it.
 */
package com.common.thread;

import java.util.concurrent.ExecutionException;

public class Test {
	/**
	 * k changes only on odd i, so each even i adds the previous odd term again: i=1 and i=2 add 1
	 * each, i=3 and i=4 add -1/3 each; every second odd value is negated through j.
	 */
	public static double kesan() {
		double k = 0, sum = 0;
		int j = 0;
		for (int i = 1; i <= 1000000; i++) {
			if (i % 2 != 0) {
				k = i;
				j++;
				if (j % 2 == 0) {
					k = k * (-1);
				}
			}
			sum += 1 / k;
		}
		return sum * 2;
	}

	public static void main(String[] args) throws InterruptedException, ExecutionException {
		long start_time = System.currentTimeMillis();
		Executer exe = new Executer(1000);
		for (int i = 0; i < 5000; i++) {
			exe.fork(new Job() {
				@Override
				public Object execute() throws Exception {
					Test.kesan();
					return null;
				}
			});
		}
		// Measured once the last fork returns, so it includes waiting for free slots but not for
		// the last running jobs; integer division prints whole seconds.
		long end_time =  System.currentTimeMillis();
		System.out.println("--------------------------");
		System.out.println((end_time - start_time)/1000);
		// Lets the queued jobs finish, then ends the pool threads so the program exits.
		exe.close();
		
	}
}
