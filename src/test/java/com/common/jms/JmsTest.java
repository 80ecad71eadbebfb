/*
 * Exercises the JMS layer end to end. Class setup edits the loaded application properties so msg
 * and msg2 use the Recorder listener and agweb.none is paired with nobroker, whose url cannot be
 * reached. It then starts JmsServer and waits until a probe message comes back. Every Recorder
 * pushes "subject:payload" strings into the shared queue received, and each test reads it through
 * next(). The tests cover the sender program, failed sends through ProducerPool and the
 * replacement of an idle producer, so every test depends on the broker in the settings being
 * reachable.
 */
package com.common.jms;

import static org.junit.Assert.*;

import com.common.jms.conf.JmsServer;
import com.common.jms.core.Producer;
import com.common.jms.pool.ProducerPool;
import com.common.util.Common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class JmsTest {

	// Shared by every Recorder and every test; it is unbounded, so add never blocks inside
	// onMessage.
	static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	/** the listener named in the settings */
	public static class Recorder implements MessageListener {

		private String subject;

		public Recorder(String subject) {
			this.subject = subject;
		}

		public void onMessage(Message message) {
			try {
				// The cast assumes each delivered message is an ObjectMessage; any failure is only
				// printed, so in a test a bad message shows up as next() returning null after its
				// timeout.
				received.add(subject + ":" + ((ObjectMessage) message).getObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		// The puts below come before JmsServer.start() so that they are in the map when the server
		// starts.
		Map prop = Common.getProperties("application.properties");
		prop.put("msg.listener", Recorder.class.getName());
		prop.put("msg2.listener", Recorder.class.getName());
		prop.put("jms", "[msg,borker],msg2,[none,nobroker]");
		prop.put("none.subject", "agweb.none");
		prop.put("nobroker.url", "tcp://no broker:1");
		JmsServer.start();
		// the topic keeps only what arrives after its consumer has subscribed
		for (int i = 0; received.poll(200, TimeUnit.MILLISECONDS) == null; i++) {
			// Fails setup after 100 rounds of 200 ms polls, about 20 seconds, instead of hanging.
			assertTrue(i < 100);
			// A fresh probe goes out each round because earlier ones may have been published
			// before the subscription existed.
			ProducerPool.getIns("agweb.cache2").send("ready");
		}
		// The pause lets late copies of the probe arrive, so that clear() removes them before any
		// test counts messages.
		Thread.sleep(500);
		received.clear();
	}

	private static String next() throws InterruptedException {
		// Returns null on timeout, so a missing message fails the next assertion instead of
		// blocking the test.
		return received.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void senderProgramReachesTheListeners() throws Exception {
		MsgSender.main(null);
		// MsgSender.main sends three messages on two subjects with no fixed arrival order, so they
		// are sorted before comparing.
		String[] got = { next(), next(), next() };
		java.util.Arrays.sort(got);
		assertArrayEquals(new String[] { "agweb.cache2:这是个测试例子三", "agweb.cache:这是个测试例子一", "agweb.cache:这是个测试例子二" },
				got);
		HashMap map = new HashMap();
		map.put("city", "杭州");
		new MsgSender("agweb.cache").send(map);
		assertEquals("agweb.cache:{city=杭州}", next());
	}

	static class Unwritable implements Serializable {
		private void writeObject(ObjectOutputStream out) throws IOException {
			throw new IOException("unwritable");
		}
	}

	@Test
	public void failedSendsAreReported() throws Exception {
		ProducerPool pool = ProducerPool.getIns("agweb.cache2");
		Producer p = pool.checkOut();
		pool.checkIn(p);
		try {
			// Unwritable's writeObject throws, so writing the message fails and send must throw.
			pool.send(new Unwritable());
			fail("the message cannot be written");
		} catch (Exception e) {
		}
		// the producer went back to the pool
		assertSame(p, pool.checkOut());
		pool.checkIn(p);
		try {
			// agweb.none has no reachable broker, so the test expects a JMSException in
			// particular.
			ProducerPool.getIns("agweb.none").send("lost");
			fail("no broker, no producer");
		} catch (JMSException e) {
		}
	}

	@Test
	public void idleProducerIsReplaced() throws Exception {
		ProducerPool pool = ProducerPool.getIns("agweb.cache2");
		Producer p = pool.checkOut();
		pool.checkIn(p);
		assertSame(p, pool.checkOut());
		pool.checkIn(p);
		// two idle periods of ten seconds close it
		Thread.sleep(25000);
		// Twenty-five seconds is more than the two ten-second idle periods.
		assertTrue(p.getLock().isClosed());
		// The send must still succeed after p was closed; the checks below show the pool now hands
		// out a different, open producer.
		new MsgSender("agweb.cache2").send("again");
		assertEquals("agweb.cache2:again", next());
		Producer q = pool.checkOut();
		assertNotSame(p, q);
		assertFalse(q.getLock().isClosed());
	}
}
