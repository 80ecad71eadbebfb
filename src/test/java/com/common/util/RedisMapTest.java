/*
 * Exercises RedisMap against a live Redis server: map operations on two named maps kept apart,
 * expiry of entries, the pool's handling of a connection the server killed, and the text printed
 * by main.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class RedisMapTest {

	@Test
	public void mapOverRedis() throws Exception {
		Map a = new RedisMap("test_a");
		Map b = new RedisMap("test_b");
		// Clearing first removes leftovers from earlier runs, since the data outlives the test on
		// the server.
		a.clear();
		b.clear();
		assertTrue(a.isEmpty());
		a.put("k1", 1);
		a.put("k2", "two");
		b.put("k1", "other");
		// Values are expected back as strings, so the stored integer 1 reads as "1".
		assertEquals("1", a.get("k1"));
		assertTrue(a.containsKey("k2"));
		assertFalse(a.containsKey("k3"));
		assertTrue(a.containsValue("two"));
		assertFalse(a.containsValue("other"));
		assertEquals(2, a.size());
		// keySet yields keys carrying the map's name and a colon, unlike the bare keys passed to
		// get and put.
		assertEquals(new HashSet(Arrays.asList("test_a:k1", "test_a:k2")), a.keySet());
		assertEquals("two", a.remove("k2"));
		assertNull(a.get("k2"));
		a.clear();
		assertTrue(a.isEmpty());
		assertEquals("other", b.get("k1"));
		b.clear();
	}

	@Test
	public void brokenConnectionLeavesThePool() throws Exception {
		Jedis broken = RedisUtil.getJedis();
		Jedis killer = RedisUtil.getJedis();
		killer.clientKill("127.0.0.1:" + broken.getClient().getSocket().getLocalPort());
		try {
			broken.ping();
			fail("the server closed it");
		} catch (JedisConnectionException e) {
		}
		RedisUtil.returnResource(killer);
		// The pool must not reuse this broken connection, or the next getJedis could hand it back
		// and ping would fail.
		RedisUtil.returnResource(broken);
		Jedis next = RedisUtil.getJedis();
		try {
			assertEquals("PONG", next.ping());
		} finally {
			RedisUtil.returnResource(next);
		}
	}

	@Test
	public void entriesExpire() throws Exception {
		Map m = new RedisMap(1);
		m.put("k", "v");
		assertEquals("v", m.get("k"));
		// The 1 passed to the constructor is expected to be a lifetime in seconds, so 2100 ms
		// leaves some margin.
		Thread.sleep(2100);
		assertNull(m.get("k"));
		assertTrue(m.isEmpty());
	}

	@Test
	public void mainPrintsTheStoredText() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RedisMap.main(null);
		} finally {
			System.setOut(out);
		}
		assertEquals("false", buf.toString().trim());
	}
}
