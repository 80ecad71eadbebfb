/*
 * Runs DBUtil statements on a connection obtained through Spring's DataSourceUtils, so it joins
 * any transaction bound to that data source. A failed statement rolls back and rethrows. close
 * gives the connection back to Spring and schedules the wrapper's stop.
 */
package com.common.dbcp;

import com.common.jdbc.core.Connection;
import com.common.util.DBUtil;

import java.util.List;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class TransDBUtil extends DBUtil {

	private javax.sql.DataSource ds;
	
	public TransDBUtil(javax.sql.DataSource ds) {

		this.ds = ds;
		
		this.setConnection(DataSourceUtils.getConnection(ds));
	}
	
    /**
     * Synchronized, so statements on the shared connection run one at a time.
     */
    protected synchronized <T> T easybasic(String sql, List params, DBUtil.Inner<T> inner) throws Exception {
		
		try {
			return super.easybasic(sql, params, inner);
		} catch (Exception e) {
			
			rollback();
			
			throw e;
		}
    }
	
 	public void close() {
		
		Connection conn = Connection.getInstance(this.conn, new Throwable());
		// The wrapper's target is released, not the wrapper itself.
		DataSourceUtils.releaseConnection(conn.getTarget(), ds);
		
		conn.scheduleStop();
	}
}
