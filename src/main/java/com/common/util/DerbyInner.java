/*
 * Callback run with an open connection right after a new embedded Derby database is created.
 */
package com.common.util;

import java.sql.Connection;

/**
 * 为创建derby而用的对象
 */
public abstract class DerbyInner {

	public abstract void afterCreateDB(Connection conn);

}
