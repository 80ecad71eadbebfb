/*
 * Reads the comma-separated derby.server key. For each listed name whose <name>.url contains
 * "derby", it builds a DerbyServer from that name's url, username and password and asks it to run.
 * Host, port and database home are parsed out of the network URL. A static flag limits the scan to
 * the first start call, even when no server is listed.
 */
package com.common.util;

import com.common.dbcp.DBPool;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

import net.sf.json.JSONObject;

public class DerbyPool {
	
	/**
	 * Set after the first start call whether or not any server started; every later call does
	 * nothing.
	 */
	private static boolean derbyStarted;

	/**
	 * 
	 * @param inner
	 *            为创建derby而用的对象
	 */
	public static void start(DerbyInner inner) {
		if (!derbyStarted) {
			String servers = ConfigProperties.getByKey("derby.server");
			if (!Common.isCheckNull(servers)) {
				// Splits on commas with any surrounding whitespace, so "a , b" gives "a" and "b".
				String[] dbs = servers.split("\\s*,\\s*");
				for (int i = 0; i < dbs.length; i++) {
					String db = dbs[i];
					if (!Common.isCheckNull(db)) {
						final DerbyServer server = new DerbyServer();
						final String url = ConfigProperties
								.getByKey(db + ".url");
						System.out.println("derby.server: " + url);
						// Entries whose URL is blank or lacks the text "derby" are skipped after
						// the URL is printed.
						boolean derbyOn = !Common.isCheckNull(db)
								&& !Common.isCheckNull(url)
								&& url.contains("derby");
						if (derbyOn) {
							server.state = server.STOPPED;
							server.user = ConfigProperties.getByKey(db
									+ ".username");
							server.pass = ConfigProperties.getByKey(db
									+ ".password");
							String[] split = url.replaceAll(
									"^jdbc:derby://([^:]+):(\\d+)/([^;]+)(;.*)?$",
									"$1,$2,$3").split(",");
							server.ipAddress = split[0];
							// With fewer parts, port stays 0 and runningHome stays null.
							if (split.length > 1) {
								server.port = Integer.parseInt(split[1]);
							}
							if (split.length > 2) {
								server.runningHome = split[2];
							}
							server.setServerRunning(true, inner);
						}
					}
				}
			}
			derbyStarted = true;
		}
	}

	/**
	 * Manual round trip against the "derby" pool: saves a compressed map as a blob in ag_cache,
	 * reads it back, unzips it and prints it as JSON, then deletes the row.
	 */
	public static void main(String[] args) throws Exception {
		Connection conn = DBPool.getConnection("derby");
		DBUtil db = new DBUtil();
		db.setPrepareStatement(true);
		db.setTimeout(3000L);
		db.setConnection(conn);
		Map map = new HashMap();
		map.put("test", "搞笑");
		try {
			Map data = new HashMap();
			data.put("id", "202cb962ac59075b964b07152d234b74");
			data.put("fk", "1");
			data.put("time", new Timestamp(new Date().getTime()));
			data.put("data", new SerialBlob(ZipUtil.zip(map)));
			db.save("ag_cache", data);

			String sql = "select data from ag_cache where id='202cb962ac59075b964b07152d234b74'";
			Object value = db.findFirstColum(sql);
			Map result = (Map) ZipUtil.dezip((byte[]) value);
			System.out.println(JSONObject.fromObject(result));

			db.delete("ag_cache", data, "id");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		System.out.println("执行完毕");
	}
}
