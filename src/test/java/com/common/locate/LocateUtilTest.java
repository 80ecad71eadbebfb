/*
 * Checks LocateUtil's address matching against a standard table, st_addr, and a table of free-form
 * addresses, free_addr, which are rebuilt before each test through a DBUtil on a pooled
 * connection. The first test calls the lookup methods directly. The second links free rows to
 * standard ids, reading back the st_id column and the progress lines printed to System.out. The
 * last runs LocateUtil.main over a set of AM_PYSS tables and checks the ids copied down to the
 * building, unit and person levels.
 */
package com.common.locate;

import static org.junit.Assert.*;

import com.common.dbcp.DBPool;
import com.common.util.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocateUtilTest {

	private DBUtil db;

	/**
	 * Drops the table only when metadata exists, so a first run on an empty database works.
	 * Inserts fill id plus the third space-separated token of columns: for "id varchar(10),
	 * address varchar(100)", split(" ")[2] is "address". Each row therefore needs exactly two
	 * values, and any other columns stay null.
	 */
	private void table(String name, String columns, String[][] rows) throws Exception {
		if (!db.getMetaData(name).isEmpty()) {
			db.executeUpdate("drop table " + name);
		}
		db.executeUpdate("create table " + name + " (" + columns + ")");
		for (String[] row : rows) {
			db.executeUpdate("insert into " + name + " (id, " + columns.split(" ")[2] + ") values (?, ?)",
					Arrays.asList((Object[]) row));
		}
	}

	@Before
	public void tables() throws Exception {
		// A new DBUtil for each test, released in close() after it.
		db = new DBUtil(DBPool.getConnection());
		table("st_addr", "id varchar(10), address varchar(100)", new String[][] {
				{ "s1", "广州市天河区中山大道100号" }, { "s2", "广州市越秀区北京路5号" }, { "s3", "深圳市南山区科技园路8号" } });
		table("free_addr", "id varchar(10), address varchar(100), st_id varchar(10)", new String[][] {
				{ "f1", "广州市天河区中山大道100号" }, { "f2", "天河区中山大道102号" }, { "f3", "北京市朝阳区建国路1号" },
				{ "f4", " " }, { "f5", "越秀区北京路5号2栋" }, { "f6", "黑龙江省哈尔滨市道里区北京路" } });
	}

	@After
	public void close() {
		db.close();
	}

	private String link(String id) throws Exception {
		return (String) db.findFirstColum("select st_id from free_addr where id=?", id);
	}

	@Test
	public void findsTheClosestStandardAddress() throws Exception {
		LocateUtil lu = new LocateUtil("st_addr", "address");
		// An exact match gives score 100 and the row's id and address as a JSON string; with no
		// candidate, same() returns "{}", as the last assertion shows.
		assertEquals("{\"score\":100,\"id\":\"s1\",\"address\":\"广州市天河区中山大道100号\"}", lu.same("广州市天河区中山大道100号"));
		Map st = lu.searchMap("天河区中山大道102号");
		assertEquals("s1", st.get("id"));
		// A nearby address still picks s1, but with a score below 100.
		assertTrue((Integer) st.get("score") < 100);
		assertEquals("广州市越秀区北京路5号", lu.searchSt("越秀区北京路5号"));
		assertEquals("s2", lu.searchId("越秀区北京路5号"));
		// search takes an id, not address text.
		assertEquals("深圳市南山区科技园路8号", lu.search("s3").get("address"));
		assertEquals("{}", lu.same("完全无关的地方"));
	}

	@Test
	public void matchLinksRowsAboveTheThresholdAndRerunsTheRest() throws Exception {
		LocateUtil lu = new LocateUtil("st_addr", "address");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes every printed line reach buf before the assertions read it.
		System.setOut(new PrintStream(buf, true));
		try {
			lu.match("free_addr", "address", "st_id");
			assertEquals("s1", link("f1"));
			assertEquals("s1", link("f2"));
			assertEquals("s2", link("f5"));
			// no candidate, blank, and a score under 28
			assertNull(link("f3"));
			assertNull(link("f4"));
			// Confirms that f6 does have a candidate but stays unlinked because its score falls
			// under the threshold.
			assertTrue(Sim.same("黑龙江省哈尔滨市道里区北京路", "广州市越秀区北京路5号") < 28);
			assertNull(link("f6"));
			// Each progress line holds the table, the row position over the total, the free
			// address, the chosen standard address and then the score.
			assertTrue(buf.toString().contains("free_addr-2/6->天河区中山大道102号<->广州市天河区中山大道100号->"));
			buf.reset();
			// The second run counts three rows (f3, f4 and f6), so it only revisits rows that are
			// still unlinked.
			lu.match("free_addr", "address", "st_id");
		} finally {
			// Restores the console even when an assertion inside the try fails.
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("free_addr-1/3->北京市朝阳区建国路1号<->null->0"));
	}

	@Test
	public void mainLinksThePyssTables() throws Exception {
		String[][] none = {};
		// The task name holds the standard address that the building rows are compared with.
		table("am_pyss_task", "id varchar(10), task_name varchar(100)", new String[][] { { "k1", "广州市天河区中山大道100号" } });
		table("AM_PYSS_BUILDING_D", "id varchar(10), address varchar(100), address_id varchar(10)",
				new String[][] { { "d1", "广州市天河区中山大道100号" } });
		table("AM_PYSS_BUILDING_T", "id varchar(10), address varchar(100), address_id varchar(10), d_id varchar(10)",
				new String[][] { { "t1", "广州市天河区中山大道100号1栋" } });
		table("AM_PYSS_UNITSANDBUILDING", "id varchar(10), address varchar(100), address_id varchar(10), d_id varchar(10), t_id varchar(10)",
				new String[][] { { "u1", "广州市天河区中山大道100号1栋2单元" } });
		table("AM_PYSS_ACTPOP", "id varchar(10), address varchar(100), address_id varchar(10), t_id varchar(10), u_id varchar(10)",
				none);
		db.executeUpdate("insert into AM_PYSS_ACTPOP (id, address) values ('p1', '广州市天河区中山大道100号1栋2单元301')");
		LocateUtil.main(null);
		// Every level ends up with address_id k1, the id of the matching task.
		assertEquals(Arrays.asList("k1", "k1", "k1"), Arrays.asList(
				db.findFirstColum("select address_id from AM_PYSS_BUILDING_T"),
				db.findFirstColum("select address_id from AM_PYSS_UNITSANDBUILDING"),
				db.findFirstColum("select address_id from AM_PYSS_ACTPOP")));
		// Lower levels also get their parents' ids: the unit points to d1 and t1, and the person
		// to t1 and u1.
		assertEquals("d1", db.findFirstColum("select d_id from AM_PYSS_UNITSANDBUILDING"));
		assertEquals("t1", db.findFirstColum("select t_id from AM_PYSS_UNITSANDBUILDING"));
		assertEquals("t1", db.findFirstColum("select t_id from AM_PYSS_ACTPOP"));
		assertEquals("u1", db.findFirstColum("select u_id from AM_PYSS_ACTPOP"));
	}
}
