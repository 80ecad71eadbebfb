/*
 * Checks that a RedisMap whose configured Redis port is unreachable accepts put without throwing
 * and returns null from get.
 */
package com.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class RedisDownTest {

	@SuppressWarnings("unchecked")
	@Test
	public void getGivesNullWithoutRedis() {
		// nothing listens on port 1
		Common.getProperties("application.properties").put("redis.port", "1");
		RedisMap map = new RedisMap("down");
		map.put("k", "v");
		assertNull(map.get("k"));
	}
}
