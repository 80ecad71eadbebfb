package com.common.dbcp;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * 包装JNDI中找到的数据源: 连接的交出方式与BasicDataSource相同, 先包成代理再经过SchemaManger
 */
public class DataSource implements javax.sql.DataSource {

	private javax.sql.DataSource dataSource;

	private String schema;

	public DataSource(javax.sql.DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public synchronized String getSchema() {
		return schema;
	}

	public synchronized void setSchema(String schema) {
		this.schema = schema;
	}

	private Connection proxy(Connection target) {
		Connection conn = com.common.jdbc.core.Connection.getInstance(target, new Throwable()).getProxy();
		SchemaManger.getIns().beforeConnect(conn, getSchema());
		return conn;
	}

	public Connection getConnection() throws SQLException {
		return proxy(dataSource.getConnection());
	}

	public Connection getConnection(String user, String pass) throws SQLException {
		return proxy(dataSource.getConnection(user, pass));
	}

	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dataSource.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dataSource.isWrapperFor(iface);
	}
}
