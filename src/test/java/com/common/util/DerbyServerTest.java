/*
 * Runs DerbyCreator and DerbyServer as child JVMs with the temporary folder as their working
 * directory, so derby_db is created there. The test creates the database, starts the network
 * server and waits until it accepts connections. It writes a row and a table through the derby
 * pool, then stops the server by writing a newline to its stdin. It then runs the creator again
 * and restarts the server to confirm the data survived and the database was not set up a second
 * time.
 */
package com.common.util;

import static org.junit.Assert.*;

import com.common.dbcp.DBPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DerbyServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process start(String main) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main).directory(tmp.getRoot()).redirectErrorStream(true).start();
	}

	/**
	 * Closes stdin and reads the output to its end before waitFor, so a full pipe cannot block the
	 * child.
	 */
	private String run(String main) throws Exception {
		Process p = start(main);
		p.getOutputStream().close();
		String out = new String(RestUtils.getByteArry(p.getInputStream()), "UTF-8");
		p.waitFor();
		return out;
	}

	private Process server() throws Exception {
		Process p = start("com.common.util.DerbyServer");
		// Retries every 200 ms, up to 100 times, about 20 seconds, before failing.
		for (int i = 0;; i++) {
			try {
				DriverManager.getConnection("jdbc:derby://localhost:1527/derby_db;user=backend;password=backend").close();
				return p;
			} catch (Exception e) {
				assertTrue(i < 100);
				Thread.sleep(200);
			}
		}
	}

	private void stop(Process p) throws Exception {
		// Stopping relies on DerbyServer ending once a line arrives on its stdin; waitFor blocks
		// until the process exits.
		p.getOutputStream().write('\n');
		p.getOutputStream().close();
		p.waitFor();
	}

	@Test
	public void serverKeepsItsDatabaseAcrossStarts() throws Exception {
		assertTrue(run("com.common.util.DerbyCreator").contains("初始化derby数据库"));
		assertTrue(new File(tmp.getRoot(), "derby_db").isDirectory());

		Process p = server();
		DBUtil db = new DBUtil(DBPool.getConnection("derby"));
		// ag_jms must already exist, since only DerbyCreator ran before this.
		db.executeUpdate("insert into ag_jms (id, subject) values ('1', 'agweb.cache')");
		db.executeUpdate("create table ag_cache (id varchar(36) not null primary key, fk varchar(36), tb varchar(36), data blob, time timestamp)");
		db.close();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DerbyPool.main(null);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("{\"test\":\"搞笑\"}"));
		stop(p);

		// The second creator run finds derby_db, and the missing start-up message shows it did not
		// initialize again.
		assertFalse(run("com.common.util.DerbyCreator").contains("初始化derby数据库"));
		p = server();
		Connection conn = DBPool.getConnection("derby");
		db = new DBUtil(conn);
		assertEquals("agweb.cache", db.findFirstColum("select subject from ag_jms where id='1'"));
		// After DerbyPool.main and the restart, ag_cache exists but holds no row.
		assertNull(db.findFirstColum("select id from ag_cache"));
		db.close();
		stop(p);
	}
}
