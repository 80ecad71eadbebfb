/*
 * Builds the named data sources once, on first use. It expands the "db" list from ConfigProperties
 * and registers each name that has a url through Configuration.regist, unless setDataSourceMap
 * already supplied it. It then adds JNDI lookups from "jndi" and applies any "<name>.schema".
 * Every lookup calls init first, and the default name comes from "main.db" or the first source
 * found.
 */
package com.common.dbcp;

import com.common.dbcp.impl.PropertyImpl;
import com.common.util.Common;
import com.common.util.ConfigProperties;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

public class DBPool {

	private static boolean inited = false;

	private static String defaultId = ConfigProperties.getByKey("main.db");

	private static Map<String, javax.sql.DataSource> dataSourceMap;

	private static Map<String, javax.sql.DataSource> allSourceMap = new HashMap();

	public static boolean isPrintSQL;

	public static String getDefaultId() {

		init();

		return defaultId;
	}

	public static void setDataSourceMap(
			Map dataSourceMap) {
		DBPool.dataSourceMap = dataSourceMap;
	}

	/**
	 * Reduces to: an external map was set and contains the name. Such names are taken from that
	 * map instead of being registered.
	 */
	public static boolean isAutoWried(String name) {

		return dataSourceMap != null
				&& (dataSourceMap == null || dataSourceMap
						.containsKey(name));
	}

	static {

		isPrintSQL = false;
	}

	public static void main(String args[]) {
		init();
		ConfigProperties.getByKey("db");
	}

	/**
	 * Synchronized, so concurrent first calls register the pools once.
	 */
	public synchronized static void init() {
		if (inited)
			return;

		// With the default string, the two replacements give "spring.datasource, jdbc@dbcp, jdbc,
		// sde@dbcp, sde". After split, entries keep their leading spaces, so each use trims.
		String db = Common.checkNull(ConfigProperties.getByKey("db"),
				"spring.datasource, [jdbc,dbcp], jdbc, [sde,dbcp], sde");
		// "[name,dbcp]" becomes "name@dbcp"
		db = db.replaceAll("(\\[[^\\[\\],\\s]*)\\s*,\\s*([^\\[\\],\\s]*\\])",
				"$1@$2");
		db = db.replaceAll("[\\[\\]]", "");

		List list = new ArrayList(Arrays.asList(db.split(",")));

		// External sources go in first, so they are listed even though they are never registered
		// here.
		if (dataSourceMap != null) allSourceMap.putAll(dataSourceMap);

		String dbcp = null;
		Map data = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			String element = (String) list.get(i);
			if (Common.isCheckNull(element))
				continue;

			String[] sp = element.split("@");
			String jdbc = sp[0].trim();

			data.put(jdbc, null);
		}

		// The key is removed just before the test, so the test always holds. "sde", "sde@dbcp",
		// "jdbc" and "jdbc@dbcp" are always appended, and the unique check below drops repeats.
		if (data.containsKey("sde"))
			data.remove("sde");
		if (!data.containsKey("sde")) {
			list.add("sde");
			list.add("sde@dbcp");
		}

		if (data.containsKey("jdbc"))
			data.remove("jdbc");
		if (!data.containsKey("jdbc")) {
			list.add("jdbc");
			list.add("jdbc@dbcp");
		}
		
		// If "spring.datasource" is not named, it is appended and the whole list reversed, so it
		// and the appended fallbacks come first.
		if (!data.containsKey("spring.datasource")) {
			list.add("spring.datasource");
			Collections.reverse(list);
		}
		
		// Picks the fallback pool type for entries without "@": the first "@" suffix, or the first
		// name with "<name>.initialSize" set, whichever comes first. With the default list and no
		// spring.datasource.initialSize, this gives "dbcp".
		for (int i = 0; i < list.size() && dbcp == null; i++) {
			String element = (String) list.get(i);
			if (Common.isCheckNull(element))
				continue;

			String[] sp = element.split("@");
			String jdbc = sp[0].trim();

			if (dbcp == null  && sp.length > 1) {
				dbcp = sp[1].trim();
			}
			if (dbcp == null && !Common.isCheckNull(ConfigProperties.getByKey(jdbc + ".initialSize"))) {
				dbcp = jdbc;
			}
		}

		Map unique = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			String element = (String) list.get(i);
			if (Common.isCheckNull(element))
				continue;

			String[] sp = element.split("@");
			String jdbc = sp[0].trim();

			if (Common
					.isCheckNull(ConfigProperties.getByKey(jdbc + ".url")))
				continue;

			String dbcp_ = null;
			if (sp.length > 1)
				dbcp_ = sp[1].trim();
			if (dbcp_ == null)
				dbcp_ = dbcp;
			// The first occurrence of a name wins, so "jdbc@dbcp" before "jdbc" keeps the "dbcp"
			// suffix.
			if (unique.containsKey(jdbc))
				continue;
			unique.put(jdbc, null);

			if (!isAutoWried(jdbc)) {
				javax.sql.DataSource ds = Configuration
						.regist(new PropertyImpl("application.properties",
								jdbc, dbcp_));
				allSourceMap.put(jdbc, ds);
			}

			// The default falls to the first name that has a url, whether registered here or
			// supplied externally.
			if (defaultId == null)
				defaultId = jdbc;
		}

		String jndi = ConfigProperties.getByKey("jndi");
		
		if (!Common.isCheckNull(jndi)) {
			
			String[] jndis = jndi.split("\\s*,\\s*");
			
			for (int i = 0; i < jndis.length; i++) {
				
				String jndiName = jndis[i];
				
				// Set before the lookup, so a name whose lookup fails can still become the
				// default.
				if (defaultId == null)
					defaultId = jndiName;
				
				try {
					Context ctx = new InitialContext();
					
					javax.sql.DataSource ds = (javax.sql.DataSource) ctx
							.lookup("java:comp/env/" + jndiName);
					
					// JNDI sources are wrapped in this package's DataSource, which is one of the
					// two types the schema step accepts.
					ds = new com.common.dbcp.DataSource(ds);

					allSourceMap.put(jndiName, ds);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		for (Map.Entry<String, javax.sql.DataSource> entry : allSourceMap
				.entrySet()) {

			String name = entry.getKey();
			javax.sql.DataSource ds = entry.getValue();

			String schema = ConfigProperties.getByKey(name + ".schema");

			if (!Common.isCheckNull(schema)) {
				
				// Only this package's BasicDataSource and DataSource get the schema, set through
				// reflection. Other sources ignore "<name>.schema".
				if (ds instanceof BasicDataSource || ds instanceof DataSource) {
					try {
						Method method = ds.getClass().getMethod("setSchema",
								String.class);
						method.invoke(ds, schema);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}

		// Set only at the end, so if init throws, the next call runs it again.
		inited = true;
	}

	public synchronized static javax.sql.DataSource getDataSource(
			String name) {
		init();
		javax.sql.DataSource ds = allSourceMap.get(name);

		if (ds == null) {
			System.out.println("datasource '" + name + "' is null...");
		}

		return ds;
	}

	public synchronized static javax.sql.DataSource getDataSource() {

		return getDataSource(getDefaultId());
	}

	/**
	 * A SQLException is printed and null returned.
	 */
	public synchronized static Connection getConnection(String name) {

		Connection con = null;

		try {

			con = getDataSource(name).getConnection();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return con;
	}

	public synchronized static Connection getConnection() {

		return getConnection(getDefaultId());
	}

	/**
	 * Closes only an open connection and swallows every exception. The finally block tries once
	 * more.
	 */
	public static void close(Connection conn) {

		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (Exception e) {

		} finally {

			try {
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (SQLException e) {

			} finally {
				conn = null;
			}
		}
	}
}
