/*
 * Covers CacheHelper, which serves rows of the table named in cache.xml by named index, and
 * CacheMgr, a cache split into groups. Class setup recreates ag_service_userinfo_relation with two
 * rows. The first test then changes the table and calls refreshData with the affected index
 * values, checking what the cache returns. Output from the main methods is captured by swapping
 * System.out and restored after every test.
 */
package com.common.util;

import static org.junit.Assert.*;

import com.common.dbcp.DBPool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CacheTest {

	/**
	 * The first row's uuid, also looked for in the output printed by CacheHelper.main.
	 */
	static final String UUID = "7f17fc33-0149-1000-e000-0008c0a80e59";

	static DBUtil db = new DBUtil(DBPool.getConnection());

	private static void row(String sql, Object... values) throws Exception {
		db.executeUpdate(sql, Arrays.asList(values));
	}

	/** the table of cache.xml, filled before CacheHelper first loads it */
	@BeforeClass
	public static void table() throws Exception {
		if (!db.getMetaData("ag_service_userinfo_relation").isEmpty()) {
			db.executeUpdate("drop table ag_service_userinfo_relation");
		}
		db.executeUpdate("create table ag_service_userinfo_relation (uuid varchar(36), service_id int, name varchar(20))");
		row("insert into ag_service_userinfo_relation values (?, ?, ?)", UUID, 105, "first");
		row("insert into ag_service_userinfo_relation values (?, ?, ?)", "u2", 7, "second");
	}

	/**
	 * Read when the instance is built, before capture() runs, so restore() puts back the real
	 * console.
	 */
	PrintStream out = System.out;

	@After
	public void restore() {
		System.setOut(out);
	}

	private ByteArrayOutputStream capture() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		return buf;
	}

	@Test
	public void cacheHelperFindsRefreshesAndDrops() throws Exception {
		ByteArrayOutputStream buf = capture();
		CacheHelper.main(null);
		assertTrue(buf.toString().contains("uuid=" + UUID + ", service_id=105, name=first"));
		// Lookups pass one value for each index column in order: uuid, then service_id.
		assertEquals(1, CacheHelper.find("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7).size());
		// A wrong second value gives an empty map, not null.
		assertTrue(CacheHelper.findFirst("ag_service_userinfo_relation", "uuid_serviceId", "u2", 8).isEmpty());

		row("update ag_service_userinfo_relation set name='changed' where uuid=?", "u2");
		// one value for a two-column index changes nothing
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u2");
		assertEquals("second", CacheHelper.findFirst("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7).get("name"));
		// With both values given, refreshData reloads the row, and the cache shows the update.
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7);
		assertEquals("changed", CacheHelper.findFirst("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7).get("name"));

		row("delete from ag_service_userinfo_relation where uuid=?", "u2");
		// Refreshing a key whose rows were deleted removes them from the cache.
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7);
		assertTrue(CacheHelper.find("ag_service_userinfo_relation", "uuid_serviceId", "u2", 7).isEmpty());
		// Keys that were not refreshed stay as they were.
		assertEquals("first", CacheHelper.findFirst("ag_service_userinfo_relation", "uuid_serviceId", UUID, 105).get("name"));

		// rows sharing a value all stay cached, and a deleted row takes only itself away
		row("insert into ag_service_userinfo_relation values (?, ?, ?)", "u3", 9, "x");
		row("insert into ag_service_userinfo_relation values (?, ?, ?)", "u3", 9, "y");
		row("insert into ag_service_userinfo_relation values (?, ?, ?)", "u4", 9, "z");
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u3", 9);
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u4", 9);
		assertEquals(2, CacheHelper.find("ag_service_userinfo_relation", "uuid_serviceId", "u3", 9).size());
		// The serviceId index is keyed by service_id alone and holds all three rows, so refreshes
		// through uuid_serviceId also update it.
		assertEquals(3, CacheHelper.find("ag_service_userinfo_relation", "serviceId", 9).size());
		row("delete from ag_service_userinfo_relation where uuid=?", "u4");
		CacheHelper.refreshData("ag_service_userinfo_relation", "uuid_serviceId", "u4", 9);
		// Removing u4 takes one row out of the shared bucket for 9, and both u3 rows remain.
		assertEquals(2, CacheHelper.find("ag_service_userinfo_relation", "serviceId", 9).size());
	}

	@Test
	public void cacheMgrClearsOneGroupOrAll() throws Exception {
		ByteArrayOutputStream buf = capture();
		CacheMgr.main(null);
		assertTrue(buf.toString().contains("{\"key\":\"test\",\"value\":\"hahaha\"}"));
		// Keys a and b go to groups g1 and g2, both under the same third argument "t".
		CacheMgr.put("a", "g1", "t", new Cache("a", 1));
		CacheMgr.put("b", "g2", "t", new Cache("b", 2));
		CacheMgr.clearOnly("g1", "t");
		assertNull(CacheMgr.get("a"));
		assertEquals(2, CacheMgr.get("b").getValue());
		// layerMap is private and is read by reflection to show that clearing a group removes its
		// entry, not just its keys.
		Field layers = CacheMgr.class.getDeclaredField("layerMap");
		layers.setAccessible(true);
		assertFalse(((Map) layers.get(null)).containsKey("g1"));
		CacheMgr.clearAll("t");
		assertNull(CacheMgr.get("b"));
		assertTrue(((Map) layers.get(null)).isEmpty());

		// a group cleared while another thread fills it
		Thread adder = new Thread() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					CacheMgr.put("k" + i, "g3", "t", new Cache("k", i));
				}
			}
		};
		adder.start();
		// Clears again and again while puts go on; this thread fails only if a clearOnly call
		// throws.
		while (adder.isAlive()) {
			CacheMgr.clearOnly("g3", "t");
		}
		adder.join();
	}
}
