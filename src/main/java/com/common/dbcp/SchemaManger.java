package com.common.dbcp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SchemaManger {

	private Map<String,Object> hashMap = Collections.synchronizedMap(new HashMap<String,Object>());
	
	private static SchemaManger schemaManger;
	
	private SchemaManger() {

	}

	private String parseDbType(String url, String driverName) {
		
		String dbType = null;

		if (driverName.indexOf("oracle") != -1) { // oracle
			dbType = "ora"; // oracle
		} else if (driverName.indexOf("sybase") != -1) { // sybase
			dbType = "syb"; // sybase
		} else if (driverName.indexOf("db2") != -1) { // db2
			dbType = "db2"; // db2
		} else if (driverName.indexOf("postg") != -1) { // postgresql
			dbType = "pos"; // postgresql
		} else if (driverName.indexOf("jtds") != -1) { // jtds
			dbType = "syb"; // mssql
		} else if (driverName.indexOf("derby") != -1) {
			dbType = "der";
		} else if (url.indexOf("oracle") != -1) { // oracle
			dbType = "ora"; // oracle
		} else if (url.indexOf("sybase") != -1) { // sybase
			dbType = "syb"; // sybase
		} else if (url.indexOf("db2") != -1) { // db2
			dbType = "db2"; // db2
		} else if (url.indexOf("postg") != -1) { // postgresql
			dbType = "pos"; // postgresql
		} else if (url.indexOf("jtds") != -1) { // jtds
			dbType = "syb"; // mssql
		} else if (url.indexOf("derby") != -1) {
			dbType = "der";
		} else {
			dbType = "unkown";
		}
		
		return dbType;
	}
	
	/**
	 * Only derby gets a CREATE SCHEMA. Connections are remembered by hash code string so each is
	 * handled once; the map only grows, and is synchronized for checkouts from several threads.
	 */
	public void beforeConnect(Connection conn, String schema) {
		
		if (schema == null || schema.trim().length() == 0) return;
		
		// Distinct connections with equal hash codes are treated as already handled.
		String hash = String.valueOf(conn.hashCode());
		
		if (hashMap.containsKey(hash)) return;
		
		Statement st = null;
		
		try {
			
			DatabaseMetaData metaData = conn.getMetaData();
			
			String url = metaData.getURL();
			
			String driverName = metaData.getDriverName();
			
			String dbType = parseDbType(url, driverName);
			
			// only derby gets its schema created here
			if ("der".equals(dbType)) {
				
				st = conn.createStatement();
				
				// The schema name is concatenated unquoted; failure, such as an existing schema,
				// is printed and leaves the connection unmarked, so it is retried next time.
				st.execute("create schema " + schema);
			}

			hashMap.put(hash, null);
			
		} catch (Exception e) {
		
			e.printStackTrace();
			
		} finally {
			
			if (st != null) {
				
				try {
					st.close();
				} catch (SQLException e) {
				
				}
			}
		}
	}

	/**
	 * Lazy creation is synchronized, so all threads share one instance.
	 */
	public synchronized static SchemaManger getIns() {
		
		if (schemaManger == null) {
			
			schemaManger = new SchemaManger();
		}
		
		return schemaManger;
	}
}
