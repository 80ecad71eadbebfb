package com.common.util;

import com.common.dbcp.DBPool;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在一个数据库连接上执行SQL; 每条语句都经过easybasic, 语句和结果集用完即关闭。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DBUtil {

	protected Connection conn;

	// 查询超时(毫秒), 0为不限
	private long timeout;

	/**
	 * 拿到已绑定参数的语句, 返回执行结果
	 */
	public interface Inner<T> {
		T execute(PreparedStatement ps) throws Exception;
	}

	public DBUtil() {
	}

	public DBUtil(Connection conn) {
		this.conn = conn;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 语句总是以PreparedStatement执行, 参数一律绑定
	 */
	public void setPrepareStatement(boolean prepareStatement) {
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * DBPool.isPrintSQL为true时打印SQL及其参数
	 */
	public static void printSQL(String sql, List params) {
		if (DBPool.isPrintSQL) {
			System.out.println(sql + (Common.isCheckNull(params) ? "" : " " + params));
		}
	}

	/**
	 * 按顺序绑定参数
	 */
	public static void setParams(PreparedStatement ps, List params) throws SQLException {
		for (int i = 0; params != null && i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
	}

	protected <T> T easybasic(String sql, List params, DBUtil.Inner<T> inner) throws Exception {
		printSQL(sql, params);
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			if (timeout > 0) {
				ps.setQueryTimeout((int) ((timeout + 999) / 1000));
			}
			setParams(ps, params);
			return inner.execute(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * 结果集的每一行转为map, 键为小写的列名; BLOB转为byte[], CLOB转为String
	 */
	private static List<Map> toList(ResultSet rs) throws SQLException {
		List<Map> list = new ArrayList<Map>();
		try {
			while (rs.next()) {
				list.add(toMap(rs));
			}
		} finally {
			rs.close();
		}
		return list;
	}

	/**
	 * 结果集当前行转为map
	 */
	public static Map toMap(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		Map row = new LinkedHashMap();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			row.put(md.getColumnLabel(i).toLowerCase(), value(rs.getObject(i)));
		}
		return row;
	}

	private static Object value(Object o) throws SQLException {
		if (o instanceof Blob) {
			Blob blob = (Blob) o;
			return blob.getBytes(1, (int) blob.length());
		}
		if (o instanceof Clob) {
			Clob clob = (Clob) o;
			return clob.getSubString(1, (int) clob.length());
		}
		return o;
	}

	public List<Map> find(String sql) throws Exception {
		return find(sql, null);
	}

	public List<Map> find(String sql, List params) throws Exception {
		return easybasic(sql, params, new Inner<List<Map>>() {
			public List<Map> execute(PreparedStatement ps) throws Exception {
				return toList(ps.executeQuery());
			}
		});
	}

	public Object findFirstColum(String sql, Object... params) throws Exception {
		return easybasic(sql, Arrays.asList(params), new Inner<Object>() {
			public Object execute(PreparedStatement ps) throws Exception {
				ResultSet rs = ps.executeQuery();
				try {
					return rs.next() ? value(rs.getObject(1)) : null;
				} finally {
					rs.close();
				}
			}
		});
	}

	public int executeUpdate(String sql) throws Exception {
		return executeUpdate(sql, null);
	}

	public int executeUpdate(String sql, List params) throws Exception {
		return easybasic(sql, params, new Inner<Integer>() {
			public Integer execute(PreparedStatement ps) throws Exception {
				return ps.executeUpdate();
			}
		});
	}

	public int save(String table, Map data) throws Exception {
		List values = new ArrayList();
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		Iterator<Map.Entry> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			cols.append(cols.length() > 0 ? ", " : "").append(entry.getKey());
			marks.append(marks.length() > 0 ? ", ?" : "?");
			values.add(entry.getValue());
		}
		return executeUpdate("insert into " + table + " (" + cols + ") values (" + marks + ")", values);
	}

	/**
	 * 按keys更新, 没有更新到行时插入
	 */
	public int saveOrUpdate(String table, Map data, String[] keys) throws Exception {
		List keyList = Arrays.asList(keys);
		List values = new ArrayList();
		StringBuffer sets = new StringBuffer();
		Iterator<Map.Entry> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			if (keyList.contains(entry.getKey())) continue;
			sets.append(sets.length() > 0 ? ", " : "").append(entry.getKey()).append("=?");
			values.add(entry.getValue());
		}
		int count = executeUpdate("update " + table + " set " + sets + where(data, keys, values), values);
		if (count == 0) {
			count = save(table, data);
		}
		return count;
	}

	public int delete(String table, Map data, String... keys) throws Exception {
		List values = new ArrayList();
		return executeUpdate("delete from " + table + where(data, keys, values), values);
	}

	private static String where(Map data, String[] keys, List values) {
		StringBuffer sb = new StringBuffer(" where ");
		for (int i = 0; i < keys.length; i++) {
			sb.append(i > 0 ? " and " : "").append(keys[i]).append("=?");
			values.add(data.get(keys[i]));
		}
		return sb.toString();
	}

	/**
	 * 表的列信息, 表不存在时为空
	 */
	public List<Map> getMetaData(String table) throws Exception {
		List<Map> columns = toList(conn.getMetaData().getColumns(null, null, table, null));
		if (columns.isEmpty()) {
			columns = toList(conn.getMetaData().getColumns(null, null, table.toUpperCase(), null));
		}
		return columns;
	}

	public void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		DBPool.close(conn);
	}
}
