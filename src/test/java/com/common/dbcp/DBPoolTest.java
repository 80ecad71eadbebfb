package com.common.dbcp;

import static org.junit.Assert.*;

import com.common.util.Common;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class DBPoolTest {

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("schedule_period", "300");
		Map prop = Common.getProperties("application.properties");
		prop.put("db", "[jdbc,dbcp],derby,nopass");
		prop.put("nopass.url", "jdbc:derby:memory:nopass;create=true");
		prop.put("nopass.username", "u");
		prop.put("jdbc.schema", "POOLSCH");
		prop.put("jndi", "jndids, missing");
		prop.put("jndids.schema", "JNDISCH");
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName("memory:jndidb");
		ds.setCreateDatabase("create");
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jndids", ds);
	}

	private static boolean hasSchema(Connection conn, String schema) throws Exception {
		ResultSet rs = conn.getMetaData().getSchemas(null, schema);
		return rs.next();
	}

	@Test
	public void poolsComeFromSettings() throws Exception {
		DBPool.main(null);
		assertEquals("jdbc", DBPool.getDefaultId());
		Connection conn = DBPool.getConnection();
		assertTrue(Proxy.isProxyClass(conn.getClass()));
		assertTrue(hasSchema(conn, "POOLSCH"));
		conn.close();
		assertEquals("jdbc:derby://localhost:1527/derby_db",
				((BasicDataSource) DBPool.getDataSource("derby")).getUrl());
		// no password: left unregistered
		assertNull(DBPool.getDataSource("nopass"));
	}

	@Test
	public void jndiSourceIsWrapped() throws Exception {
		assertTrue(DBPool.getDataSource("jndids") instanceof DataSource);
		Connection conn = DBPool.getConnection("jndids");
		assertTrue(Proxy.isProxyClass(conn.getClass()));
		assertTrue(hasSchema(conn, "JNDISCH"));
		conn.close();
		assertNull(DBPool.getDataSource("missing"));
	}

	@Test
	public void idleChildrenCloseBeforeTheirConnection() throws Exception {
		Connection conn = DBPool.getConnection();
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("values 1");
		// the statement stays in use, so its connection must stay open
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			st.getMaxRows();
		}
		assertTrue(rs.isClosed());
		assertFalse(conn.isClosed());
		Thread.sleep(1500);
		assertTrue(st.isClosed());
		assertTrue(conn.isClosed());
	}

	@Test
	public void closingTheConnectionClosesItsChildren() throws Exception {
		int held = com.common.jdbc.core.Connection.proxyMap.size();
		Connection conn = DBPool.getConnection();
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("values 1");
		conn.close();
		assertTrue(st.isClosed());
		assertTrue(rs.isClosed());
		// the closed connection's wrapper is let go
		assertEquals(held, com.common.jdbc.core.Connection.proxyMap.size());
	}

	@Test
	public void threadsShareOneWrapperPerConnection() throws Exception {
		for (int round = 0; round < 10; round++) {
			final Connection raw = DriverManager.getConnection("jdbc:derby:memory:wrapdb;create=true");
			final Set wrappers = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));
			final CountDownLatch go = new CountDownLatch(1);
			Thread[] threads = new Thread[8];
			for (int i = 0; i < threads.length; i++) {
				threads[i] = new Thread() {
					public void run() {
						try {
							go.await();
						} catch (InterruptedException e) {
						}
						wrappers.add(com.common.jdbc.core.Connection.getInstance(raw, null));
					}
				};
				threads[i].start();
			}
			go.countDown();
			for (Thread thread : threads) {
				thread.join();
			}
			assertEquals(1, wrappers.size());
			raw.close();
		}
	}
}
