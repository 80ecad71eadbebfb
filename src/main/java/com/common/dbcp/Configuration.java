/*
 * Holds a static registry of commons-dbcp pools built from property maps, keyed by their jndiName.
 * Callers hand regist a JdbcProperty; the first call becomes the default source and later calls
 * add named ones. The lookup methods read dataSourceMap, print any SQLException and return null.
 * close and shutdown close the pools.
 */
package com.common.dbcp;

import com.common.util.Common;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Configuration {

	public static Configuration config;

	private static Map dataSourceMap = new HashMap();

	private static String defaultId = null;

	private static Map property = new HashMap();

	public static Map getProperty(String jndiName) {
		return (Map) property.get(jndiName);
	}

	public static Map getDefProperty() {

		return (Map) property.get(defaultId);
	}

	/**
	 * Returns null and registers nothing when driverClass, url, user or password is missing.
	 * Optional numbers go through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private static BasicDataSource registDataSource(Map pro) {

		BasicDataSource ds = null;

		String driverClass = (String) pro.get("driverClass");
		// 数据库地址
		String url = (String) pro.get("url");
		// 登陆数据库帐号
		String user = (String) pro.get("user");
		// 登陆数据库密码
		String password = (String) pro.get("password");
		// 连接池初始连接数
		String minConnections = (String) pro.get("minConnections");

		String minIdle = (String) pro.get("minIdle");

		// 连接池中最大活动连接数
		String maxConnections = (String) pro.get("maxConnections");
		// 当从连接池中取连接时，所等待的最大时间
		String maxWait = (String) pro.get("maxWait");
		// 空闲连接回收器线程的运行间隔
		String checkoutTime = (String) pro.get("checkoutTime");

		String validationQuery = (String) pro.get("validationQuery");

		String name = (String) pro.get("jndiName");
		
		if (Common.isCheckNull(driverClass) || Common.isCheckNull(url)
				|| Common.isCheckNull(user)||Common.isCheckNull(password)) {
			
			return null;
		}

		ds = new BasicDataSource();

		ds.setDriverClassName(driverClass);

		ds.setUrl(url);

		ds.setUsername(user);

		ds.setPassword(password);

		if (minConnections != null)
			ds.setInitialSize(Integer.parseInt(minConnections));

		if (minIdle != null)
			ds.setMinIdle(Integer.parseInt(minIdle));

		if (maxConnections != null)
			ds.setMaxActive(Integer.parseInt(maxConnections));

		if (maxWait != null)
			ds.setMaxWait(Integer.parseInt(maxWait));

		// With checkoutTime "5000" the evictor runs every 5000 ms; without it, every 30000 ms.
		// Either way, each run tests maxActive connections, so this must come after setMaxActive,
		// and idle connections are evicted after 600000 ms.
		if (checkoutTime != null) {
			ds.setTimeBetweenEvictionRunsMillis(Integer.parseInt(checkoutTime));
			// 在每次空闲连接回收器线程(如果有)运行时检查的连接数量
			ds.setNumTestsPerEvictionRun(ds.getMaxActive());
			// 连接在池中保持空闲而不被空闲连接回收器线程回收的最小时间,600秒等于10分钟
			ds.setMinEvictableIdleTimeMillis(1000 * 60 * 10);
		} else {
			ds.setTimeBetweenEvictionRunsMillis(1000 * 30);
			// 在每次空闲连接回收器线程(如果有)运行时检查的连接数量
			ds.setNumTestsPerEvictionRun(ds.getMaxActive());
			// 连接在池中保持空闲而不被空闲连接回收器线程回收的最小时间,600秒等于10分钟
			ds.setMinEvictableIdleTimeMillis(1000 * 60 * 10);
		}

		if (validationQuery != null)
			ds.setValidationQuery(validationQuery);

		// The key is the raw jndiName, which may be null, and a HashMap accepts that.
		dataSourceMap.put(name, ds);

		return ds;
	}

	public synchronized static javax.sql.DataSource getDataSource(
			String name) {

		return (javax.sql.DataSource) dataSourceMap.get(name);
	}

	/**
	 * Returns null when no pool has this name or when checkout fails.
	 */
	protected synchronized static Connection getConnection(String name) {

		Connection con = null;

		BasicDataSource ds = (BasicDataSource) dataSourceMap.get(name);
		if (ds != null) {
			try {
				con = ds.getConnection();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/**
	 * Same as the named lookup, using defaultId.
	 */
	protected synchronized static Connection getConnection() {

		Connection con = null;

		BasicDataSource ds = (BasicDataSource) dataSourceMap
				.get(defaultId);
		if (ds != null) {
			try {
				con = ds.getConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	protected static void close(String DataSourceName) {

		BasicDataSource ds = null;

		try {
			ds = (BasicDataSource) dataSourceMap
					.get(DataSourceName);
			if (ds != null) {
				ds.close();
				ds = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each pool is closed in turn, and one failing close does not stop the rest. The map is
	 * emptied afterwards.
	 */
	protected static void shutdown() {

		Iterator it = dataSourceMap.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry) it.next();

			BasicDataSource ds = (BasicDataSource) entry.getValue();

			try {
				if (ds != null) {
					ds.close();
					ds = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		dataSourceMap.clear();
	}

	public static String getDefaultId() {
		return defaultId;
	}

	public static void setDefaultId(String defaultId) {
		Configuration.defaultId = defaultId;
	}

	public static javax.sql.DataSource regist(
			JdbcProperty jdbcProperty) {

		BasicDataSource source;

		// The first registration fixes the default: its jndiName, or "no_jndi" when the map has
		// none.
		if (defaultId == null) {

			Map prop = jdbcProperty.getDefProperty();

			defaultId = (String) prop.get("jndiName");
			
			if (defaultId == null) defaultId = "no_jndi";

			source = registDataSource(prop);

			property.put(defaultId, prop);

		} else {

			// Later registrations use getProperty(null). Their property map is recorded even if
			// registDataSource returned null.
			Map prop = jdbcProperty.getProperty(null);

			source = registDataSource(prop);

			property.put(prop.get("jndiName"), prop);
		}

		return source;
	}
}
