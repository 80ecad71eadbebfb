package com.common.dbcp;

import static org.junit.Assert.*;

import com.common.thread.Job;
import com.common.util.Common;
import com.common.util.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DBUtilTest {

	private DBUtil db;

	/** without main.db the first registered source is the default: here spring.datasource, in memory */
	@BeforeClass
	public static void settings() {
		Map prop = Common.getProperties("application.properties");
		prop.remove("main.db");
		prop.put("spring.datasource.driver-class-name", "org.apache.derby.jdbc.EmbeddedDriver");
		prop.put("spring.datasource.url", "jdbc:derby:memory:springdb;create=true");
		prop.put("spring.datasource.username", "sa");
		prop.put("spring.datasource.password", "sa");
	}

	@Test
	public void defaultIsTheFirstRegistered() {
		assertEquals("spring.datasource", DBPool.getDefaultId());
	}

	@Before
	public void table() throws Exception {
		db = new DBUtil(DBPool.getConnection());
		if (!db.getMetaData("t_item").isEmpty()) {
			db.executeUpdate("drop table t_item");
		}
		db.executeUpdate("create table t_item (id varchar(10) primary key, name varchar(20), data blob)");
		for (int i = 1; i <= 5; i++) {
			db.executeUpdate("insert into t_item (id, name) values (?, ?)", Arrays.asList("" + i, "n" + i));
		}
	}

	@After
	public void close() {
		DBPool.isPrintSQL = false;
		db.close();
	}

	private static Map row(Object... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void savesFindsUpdatesAndDeletes() throws Exception {
		db.save("t_item", row("id", "9", "name", "nine", "data", new SerialBlob(new byte[] { 1, 2 })));
		assertEquals("nine", db.find("select * from t_item where id=?", Arrays.asList("9")).get(0).get("name"));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) db.findFirstColum("select data from t_item where id=?", "9"));
		assertNull(db.findFirstColum("select name from t_item where id=?", "none"));
		// update branch, then insert branch
		db.saveOrUpdate("t_item", row("id", "9", "name", "NINE"), new String[] { "id" });
		db.saveOrUpdate("t_item", row("id", "10", "name", "ten"), new String[] { "id" });
		assertEquals("NINE", db.findFirstColum("select name from t_item where id='9'"));
		assertEquals(7, db.find("select * from t_item").size());
		db.delete("t_item", row("id", "9"), "id");
		assertNull(db.findFirstColum("select name from t_item where id='9'"));
		assertEquals(3, db.getMetaData("t_item").size());
		assertTrue(db.getMetaData("no_such_table").isEmpty());
	}

	@Test
	public void printsSqlOnlyWhenAsked() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			db.find("select id from t_item where id='1'");
			DBPool.isPrintSQL = true;
			db.find("select name from t_item where id='2'");
		} finally {
			System.setOut(out);
		}
		assertFalse(buf.toString().contains("select id"));
		assertTrue(buf.toString().contains("select name from t_item where id='2'"));
	}

	@Test
	public void transactionRollsBackAndRethrows() throws Exception {
		BasicDataSource pool = (BasicDataSource) DBPool.getDataSource();
		int active = pool.getNumActive();
		// outside a transaction close() gives the connection back to the pool
		TransDBUtil plain = new TransDBUtil(pool);
		assertEquals(active + 1, pool.getNumActive());
		plain.close();
		assertEquals(active, pool.getNumActive());
		DataSourceTransactionManager tm = new DataSourceTransactionManager(pool);
		TransactionStatus status = tm.getTransaction(new DefaultTransactionDefinition());
		TransDBUtil trans = new TransDBUtil(DBPool.getDataSource());
		trans.executeUpdate("insert into t_item (id, name) values ('t1', 'x')");
		try {
			trans.executeUpdate("insert into t_item (id, name) values ('1', 'duplicate')");
			fail();
		} catch (SQLException e) {
			assertEquals("23505", e.getSQLState());
		} finally {
			trans.close();
			tm.rollback(status);
		}
		assertNull(db.findFirstColum("select name from t_item where id='t1'"));
		assertEquals("n1", db.findFirstColum("select name from t_item where id='1'"));
	}

	@Test
	public void eachRunsEveryRowInOrderAndWaits() throws Exception {
		final List seen = new ArrayList();
		DBHelper.each("select id from t_item order by id", null, 2, new Job() {
			public Object execute() throws Exception {
				Thread.sleep(20);
				Object[] d = getData();
				seen.add(((Map) d[0]).get("id") + ":" + d[1] + ":" + d[2] + ":" + d[3]);
				return null;
			}
		});
		assertEquals(Arrays.asList("1:1:0:5", "2:1:1:5", "3:2:0:5", "4:2:1:5", "5:3:0:5"), seen);
	}

	@Test
	public void eachStopsWithItsExecuter() throws Exception {
		final List seen = new ArrayList();
		DBHelper.each("select id from t_item where id>?", Arrays.asList("1"), 10, new Job() {
			public Object execute() throws Exception {
				seen.add(((Map) getData()[0]).get("id"));
				if (seen.size() == 2) {
					getExecuter().setStop(true);
				}
				return null;
			}
		});
		assertEquals(2, seen.size());
	}

	@Test
	public void helperSavesByIdAndFindsFirst() throws Exception {
		DBHelper.save("t_item", Arrays.asList(row("id", "1", "name", "one"), row("id", "6", "name", "six")));
		assertEquals("one", DBHelper.findFirst("select name from t_item where id=?", Arrays.asList("1")).get("name"));
		assertEquals("six", DBHelper.findFirst("select name from t_item where id=?", Arrays.asList("6")).get("name"));
		assertNull(DBHelper.findFirst("select name from t_item where id=?", Arrays.asList("none")));
	}
}
