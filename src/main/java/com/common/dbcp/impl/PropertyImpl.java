package com.common.dbcp.impl;

import com.common.dbcp.JdbcProperty;
import com.common.util.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * 从配置文件读出一个数据源的连接与连接池配置, 转为Configuration所用的键
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PropertyImpl extends JdbcProperty {

	private Map property = new HashMap();

	public PropertyImpl(String fileName, String jdbcName, String dbcpName) {
		Map file = Common.getProperties(fileName);
		put("driverClass", file, jdbcName + ".driverClassName", jdbcName + ".driver-class-name");
		put("url", file, jdbcName + ".url");
		put("user", file, jdbcName + ".username");
		put("password", file, jdbcName + ".password");
		if (dbcpName != null) {
			put("minConnections", file, dbcpName + ".initialSize");
			put("minIdle", file, dbcpName + ".minIdle");
			put("maxConnections", file, dbcpName + ".maxActive");
			put("maxWait", file, dbcpName + ".maxWait");
			put("checkoutTime", file, dbcpName + ".timeBetweenEvictionRunsMillis");
			put("validationQuery", file, dbcpName + ".validationQuery");
		}
		property.put("jndiName", jdbcName);
	}

	// 取第一个有值的键
	private void put(String name, Map file, String... keys) {
		for (int i = 0; i < keys.length; i++) {
			String value = Common.checkNull(file.get(keys[i]), null);
			if (value != null) {
				property.put(name, value);
				return;
			}
		}
	}

	public Map getProperty(String jndiName) {
		return property;
	}

	public Map getDefProperty() {
		return property;
	}
}
