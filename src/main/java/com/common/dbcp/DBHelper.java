package com.common.dbcp;

import com.common.thread.Executer;
import com.common.thread.Job;
import com.common.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * 在DBPool默认连接上的辅助方法
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DBHelper {

	/**
	 * 查询只执行一次, 每次读取pageSize行; 每一行按顺序交给job的一个副本在同一个Executer上执行,
	 * 副本的data为(行, 页号从1起, 页内序号从0起, 总行数long)。Executer被停止后不再交出行,
	 * 所有job执行完才返回。
	 */
	public static void each(String sql, List params, int pageSize, Job job) throws Exception {
		DBUtil.printSQL(sql, params);
		Connection conn = DBPool.getConnection();
		Executer executer = new Executer();
		try {
			PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ps.setFetchSize(pageSize);
			DBUtil.setParams(ps, params);
			ResultSet rs = ps.executeQuery();
			rs.last();
			long total = rs.getRow();
			rs.beforeFirst();
			for (int row = 0; !executer.isStop() && rs.next(); row++) {
				Job clone = job.clone();
				clone.setExecuter(executer);
				clone.setData(DBUtil.toMap(rs), row / pageSize + 1, row % pageSize, total);
				// 等这一行的job执行完再取下一行, 以保证顺序并及时看到停止标志
				executer.fork(clone).get();
			}
			ps.close();
		} finally {
			executer.close();
			DBPool.close(conn);
		}
	}

	/**
	 * 按id保存每一行: 有则更新, 无则插入
	 */
	public static void save(String table, List<Map> rows) throws Exception {
		DBUtil db = new DBUtil(DBPool.getConnection());
		try {
			for (Map row : rows) {
				db.saveOrUpdate(table, row, new String[] { "id" });
			}
		} finally {
			db.close();
		}
	}

	public static Map findFirst(String sql, List params) throws Exception {
		DBUtil db = new DBUtil(DBPool.getConnection());
		try {
			List<Map> list = db.find(sql, params);
			return list.isEmpty() ? null : list.get(0);
		} finally {
			db.close();
		}
	}
}
