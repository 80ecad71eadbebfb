/*
 * Loads cache definitions from cache.xml when the class loads: each cache has a name, an SQL query
 * and indexes naming columns. Definitions with the same SQL are grouped, so refresh runs each
 * query once and builds every index of the group from the same rows. A Timer refreshes everything
 * 500 ms after loading and then every period seconds. Lookups go through data by "cache@index" and
 * then by column values joined with "_". refreshData queries one key again and patches every index
 * of its cache.
 */
package com.common.util;

import com.common.dbcp.DBPool;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Element;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CacheHelper {

	// Each inner list holds the index definitions sharing one SQL; each definition is a map with
	// key, index and sql.
	private static List<List<Map>> cacheXmlNodes = null;
	// Cache name to SQL; cloumscache maps "cache@index" to its column text and indexcache maps a
	// cache name to its definitions, the same map objects as in cacheXmlNodes.
	private static Map<String, String> sqlcache = null;
	private static Map<String, String> cloumscache = null;
	private static Map<String, List<Map>> indexcache = null;
	// "缓存名@索引名" -> (索引值 -> 数据行)
	private static Map<String, Map<String, List<Map>>> data;
	static {
		Dom4jXMLUtils dom = new Dom4jXMLUtils("cache.xml");
		// When cache.xml does not validate, no definitions are loaded and no timer starts.
		if (dom.validate()) {
			List nodes = dom.getNodes("/root/cache");
			String period = dom.getValue("/root", "period");
			cacheXmlNodes = new ArrayList<List<Map>>();
			sqlcache = new HashMap<String, String>();
			cloumscache = new HashMap<String, String>();
			indexcache = new HashMap<String, List<Map>>();
			Map<String, List<Map>> sqlunique  = new ReflectMap();
			for (int i = 0; i < nodes.size(); i++) {
				Element node = (Element) nodes.get(i);
				String cacheName = Common.checkNull(dom.getValue(node, "name"));
				// Each run of spaces becomes one space, so queries differing only in spacing share
				// a group and a single database query.
				String sql = Common.checkNull(dom.getText(node, "sql")).replaceAll("  *", " ");
				sqlcache.put(cacheName, sql);
				List<Map> columnList = new ArrayList<Map>();
				indexcache.put(cacheName, columnList);
				List indexList = null;
				if (sqlunique.containsKey(sql)) {
					indexList = sqlunique.get(sql);
				} else {
					indexList = new ArrayList<Map>();
					sqlunique.put(sql, indexList);
				}
				List indexs = dom.getNodes(node, "index");
				for (int j = 0; j < indexs.size(); j++) {
					Element index = (Element)indexs.get(j);
					String indexName = Common.checkNull(dom.getValue(index, "name"));
					String cloums = Common.checkNull(dom.getValue(index, "cloums"));
					String key = cacheName + "@" + indexName;
					cloumscache.put(key, cloums);
					Map data = new HashMap();
					data.put("key", key);
					data.put("index", cloums);
					data.put("sql", sql);
					indexList.add(data);
					columnList.add(data);
				}
			}
			dom.close();
			Iterator it = sqlunique.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				List<Map> indexList = (List<Map>) entry.getValue();
				cacheXmlNodes.add(indexList);
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refresh();
					System.out.println("缓存更新成功！间隔时间" + period + "秒!");
				}
			}, 500, Integer.parseInt(period) * 1000);
		}
		// Created outside the validate branch, so find answers with empty lists even when no
		// definitions loaded.
		data = Collections.synchronizedMap(new HashMap<String, Map<String, List<Map>>>());
	}

	public static void refresh() {
		Connection con = DBPool.getConnection();
		DBUtil db = new DBUtil(con);
		try {
			for (int i = 0; i < cacheXmlNodes.size(); i++) {
				List<Map> indexList = cacheXmlNodes.get(i);
				List<Map> dataList = null;
				for (int j = 0; j < indexList.size(); j++) {
					Map<String, String> node = indexList.get(j);
					String key = node.get("key");
					String index = node.get("index");
					String sql = node.get("sql");
					// Columns are split on commas with optional following spaces; with "uuid,
					// serviceId" a row with uuid u1 and serviceId 105 is filed under "u1_105".
					String[] split = index.split(", *");
					try {
						Map<String, List<Map>> cache = new HashMap<String, List<Map>>();
						if (dataList == null) {
							// dataList is loaded by the first definition of the group and reused
							// by the rest; a failed query leaves it null, so the next definition
							// tries again.
							dataList = db.find(sql);
						}
						for (Map data : dataList) {
							String indexs = "";
							for (int n = 0; n < split.length; n++) {
								String cloumName = split[n];
								if (n == 0) {
									indexs += Common.checkNull(data.get(cloumName));
								} else {
									indexs += "_" + Common.checkNull(data.get(cloumName));
								}
							}
							// Rows with equal index values share one list, so an index need not be
							// unique.
							if (cache.containsKey(indexs)) {
								List rs = cache.get(indexs);
								rs.add(data);
							} else {
								List rs = new ArrayList();
								rs.add(data);
								cache.put(indexs, rs);
							}
						}
						// The filled map replaces the old one only once the query has succeeded.
						data.put(key, cache);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			db.close();
		}
	}

	// Builds the lookup text the way refresh joins row values, e.g. ("u1", 105) gives "u1_105"; a
	// null parameter appends a lone "_".
	private static String toIndex(Object... params) {
		StringBuffer index = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null) {
				if (i == 0) {
					index.append(params[i]);
				} else {
					index.append("_" + params[i]);
				}
			} else {
				index.append("_");
			}
		}
		return index.toString();
	}

	// Synchronized on the class like indexRefresh, so a lookup never runs during a patch; a hit
	// returns the cached list itself.
	public synchronized static List<Map> find(String cacheName, String indexName, Object... params) {
		if (params == null || params.length == 0) {
			return new ArrayList<Map>();
		}
		String index = toIndex(params);
		String key = cacheName + "@" + indexName;
		Map<String, List<Map>> cache = data.get(key);
		if (Common.isCheckNull(cache)) {
			return new ArrayList<Map>();
		}
		List<Map> result = cache.get(index);
		if (Common.isCheckNull(result)) {
			return new ArrayList<Map>();
		}
		return result;
	}

	// Returns an empty map when Common.isCheckNull reports the found list empty, otherwise the
	// first matching row.
	public static Map findFirst(String cacheName, String indexName, Object... params) {
		List<Map> result = find(cacheName, indexName, params);
		if (Common.isCheckNull(result)) {
			return new HashMap<String, String>();
		}
		return result.get(0);
	}

	public static void refreshAll() {
		refresh();
	}

	public static void refresh(String cacheName, String indexName, Object... params) {
		refreshData(cacheName, indexName, params);
	}

	public static void refreshData(String cacheName, String indexName, Object... params) {
		// Nothing happens unless the index is known and there is exactly one parameter per index
		// column, e.g. two for "uuid,serviceId".
		String clumns = cloumscache.get(cacheName + "@" + indexName);
		if (Common.isCheckNull(clumns)) {
			return;
		}
		String[] split_ = clumns.split(", *");
		if (params == null || params.length != split_.length) {
			return;
		}
		DBUtil db = null;
		try {
			List values = new ArrayList();
			// The cache SQL becomes a subquery with one bound placeholder per column, e.g. "select
			// * from (sql) a where 1=1 and a.uuid=? and a.serviceId=? ".
			StringBuffer sql = new StringBuffer("select * from (" + sqlcache.get(cacheName) + ") a where 1=1 ");
			for (int i = 0; i < split_.length; i++) {
				sql.append("and a." + split_[i] + "=? ");
				values.add(params[i]);
			}
			db = new DBUtil(DBPool.getConnection());
			List<Map> dataList = db.find(sql.toString(), values);
			// The cached rows of the key are removed from every index, then the rows now in the
			// database are added; no rows in the database means the key was deleted.
			List<Map> oldList = new ArrayList<Map>(find(cacheName, indexName, params));
			// oldList is a copy because the delete pass removes rows from the very list that find
			// returned.
			indexRefresh(cacheName, oldList, true);
			indexRefresh(cacheName, dataList, false);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// For each index of the cache that has been built, each row's index text is computed as in
	// refresh; indexes never filled are skipped. Adding appends to or creates the entry; deleting
	// removes the row by equals and drops an entry left empty.
	private synchronized static void indexRefresh(String cacheName, List<Map> dataList, boolean isDelete) {
		List<Map> indexMap = indexcache.get(cacheName);
		for (int i = 0; i < indexMap.size(); i++) {
			Map<String, String> node = indexMap.get(i);
			String keyName_ = node.get("key");
			String indexName_ = node.get("index");
			String[] split = indexName_.split(", *");
			Map<String, List<Map>> cache = data.get(keyName_);
			if (cache == null) {
				continue;
			}
			// 循环每一行数据 重新创建一个key的索引
			for (Map data : dataList) {
				String index = "";
				for (int n = 0; n < split.length; n++) {
					String cloumName = split[n];
					if (n == 0) {
						index += Common.checkNull(data.get(cloumName));
					} else {
						index += "_" + Common.checkNull(data.get(cloumName));
					}
				}
				if (!isDelete) {
					List rs = cache.get(index);
					if (rs == null) {
						rs = new ArrayList();
						rs.add(data);
						cache.put(index, rs);
					} else {
						rs.add(data);
					}
				} else {
					// Only this row leaves the entry; other rows with the same value stay.
					List rs = cache.get(index);
					if (rs != null) {
						rs.remove(data);
						if (rs.isEmpty()) cache.remove(index);
					}
				}
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		// The first refresh starts after 500 ms and must also open the pool, which takes longer.
		Thread.sleep(3000);
		// Looks up the first row of a two-column index once the first refresh should be done.
		Map map = findFirst("ag_service_userinfo_relation", "uuid_serviceId", "7f17fc33-0149-1000-e000-0008c0a80e59", 105);
		System.out.println(map);
	}

}
