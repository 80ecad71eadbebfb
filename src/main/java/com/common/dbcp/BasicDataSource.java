/*
 * Wraps each connection from the commons-dbcp pool in a proxy and, when a schema has been set,
 * passes that proxy to the shared SchemaManger before the caller gets it.
 */
package com.common.dbcp;

import java.sql.Connection;
import java.sql.SQLException;

public class BasicDataSource extends org.apache.commons.dbcp.BasicDataSource {
	private SchemaManger schemaManger = SchemaManger.getIns();

	private String schema;

	public synchronized String getSchema() {
		return schema;
	}

	public synchronized void setSchema(String schema) {
		this.schema = schema;
	}

	public Connection getConnection() throws SQLException {

		// The fresh Throwable holds the stack at checkout and goes into the wrapper with the
		// pooled connection; callers receive the proxy, never the raw pooled connection.
		Connection conn = com.common.jdbc.core.Connection.getInstance(
				super.getConnection(), new Throwable()).getProxy();

		schemaManger.beforeConnect(conn, getSchema());

		return conn;
	}

	public Connection getConnection(String user, String pass)
			throws SQLException {

		Connection conn = com.common.jdbc.core.Connection.getInstance(
				super.getConnection(user, pass), new Throwable()).getProxy();

		// Same schema step as the no-argument overload, so both checkout paths behave alike.
		schemaManger.beforeConnect(conn, getSchema());

		return conn;
	}
}
