/*
 * Checks Executer with two slots: of nine jobs, every third throws, none may run more than two at
 * once, and waitlock() must return only after all of them are finished.
 */
package com.common.thread;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ExecuterTest {

	@Test
	public void forkKeepsToThePoolSizeAndWaits() {
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger most = new AtomicInteger();
		final AtomicInteger done = new AtomicInteger();
		Executer exe = new Executer(2);
		for (int i = 0; i < 9; i++) {
			final boolean fails = i % 3 == 0;
			exe.fork(new Job() {
				public Object execute() throws Exception {
					// accumulateAndGet with max keeps the highest count of jobs seen running at
					// the same time, without races.
					most.accumulateAndGet(running.incrementAndGet(), Math::max);
					Thread.sleep(50);
					running.decrementAndGet();
					if (fails) {
						throw new Exception("a failing job still frees its slot");
					}
					done.incrementAndGet();
					return null;
				}
			});
		}
		exe.waitlock();
		exe.close();
		// Jobs 0, 3 and 6 fail, so 6 of the 9 complete.
		assertEquals(6, done.get());
		assertEquals(2, most.get());
	}

	@Test
	public void loadProgramRuns() throws Exception {
		// Passes as long as the load program returns without throwing.
		com.common.thread.Test.main(null);
	}
}
