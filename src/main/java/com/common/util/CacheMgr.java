/*
 * Stores Cache objects by key, either zipped into the derby table ag_cache or, when mapuse is
 * true, in two static maps. While mapuse is false, each clear, put and get first tries a pooled
 * connection; if none is returned or the statement throws, mapuse is set to true and the call
 * falls through to the maps. In memory, cacheMap holds the objects and layerMap groups keys by fk
 * id so clearOnly can drop one group. The mutators and get are synchronized on the class, keeping
 * both maps in step.
 */
package com.common.util;

import com.common.dbcp.DBPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;

import net.sf.json.JSONObject;

/**
 * cache entities
 * 
 * 这里分两种缓存形式:
 * 1.使用derby数据库表ag_cache进行缓存
 * 2.使用内存,数据库不可用时退回到内存缓存
 *
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class CacheMgr {
	
	// Key to Cache object, used only in memory mode.
	private static HashMap cacheMap = new HashMap();
	
	// Fk id to the set of keys put under it; clearOnly finds a group's keys here.
	private static HashMap layerMap = new HashMap();
	
	// Only ever set to true in this class, so switching to memory mode is one-way.
	private static boolean mapuse = true;
	
	private static String derbyDB;
	
	private CacheMgr(){
		
	}
	
	static {
		if(!mapuse) {
			// The username key is built from the value of derby.server, as "<server>.username".
			derbyDB = ConfigProperties.getByKey(ConfigProperties.getByKey("derby.server")+".username");
			DerbyPool.start(new DerbyInner(){
				@Override
				public void afterCreateDB(Connection conn) {
					DBUtil db = new DBUtil(conn);
					StringBuffer sb = new StringBuffer();
					sb.append("create table ag_cache ( ");
					sb.append("id varchar(36) not null, ");
					sb.append("fk varchar(36), ");
					sb.append("tb varchar(36), ");
					sb.append("data blob, ");
					sb.append("time date, ");
					sb.append("primary key(id)");
					sb.append(") ");
					try{
						db.executeUpdate(sb.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	// Each call returns a fresh DBUtil using prepared statements with a timeout of 1000 * 10.
	private static DBUtil getDBUtil() {
		DBUtil db = new DBUtil();
		db.setPrepareStatement(true);
		db.setTimeout(1000 * 10);
		return db;
	}
	
	public synchronized static void clearAll(String tableName){
		if(!mapuse) {
			Connection conn = DBPool.getConnection(derbyDB);
			if(conn != null) {
				DBUtil db = getDBUtil();
				try{
					db.setConnection(conn);
					db.executeUpdate("delete from "+tableName);
					// On success this return skips the in-memory clear; the finally block still
					// closes db.
					return;
				}catch(Exception e){
					System.out.println(Common.getStackTrace(e));
				}finally{
					db.close();
				}
			}
			// Reached when no connection is returned or the statement threw.
			mapuse = true;
		}
		cacheMap.clear();
		layerMap.clear();
	}
	
	public synchronized static void clearOnly(String fkId, String tableName){
		if(!mapuse) {
			Connection conn = DBPool.getConnection(derbyDB);
			if(conn != null) {
				DBUtil db = getDBUtil();
				try{
					db.setConnection(conn);
					db.executeUpdate("delete from "+tableName+" where fk=?", Arrays.asList(fkId));
					return;
				}catch(Exception e){
					System.out.println(Common.getStackTrace(e));
				}finally{
					db.close();
				}
			}
			mapuse = true;
		}
		// Removing the set both detaches the group and yields its keys; it is null for an unknown
		// fkId.
		Set<String> set = (Set<String>) layerMap.remove(fkId);
		if(set == null || set.isEmpty()) {
			return;
		}
		for(String key : set) {
			cacheMap.remove(key);
		}
	}
	
	public static void put(String key, Cache obj) {
		// Uses fk "x_x" and table "@_@", so all keys put this way share one group.
		CacheMgr.put(key, "x_x", "@_@", obj);
	}
	
	public synchronized static void put(String key, String fkId, String tableName, Cache obj){
		if(!mapuse) {
			Connection conn = DBPool.getConnection(derbyDB);
			if(conn != null) {
				DBUtil db = getDBUtil();
				try{
					db.setConnection(conn);
					Map data = new HashMap();
					data.put("id", key);
					data.put("fk", fkId);
					data.put("tb", tableName);
					// The object is zipped and stored as a blob.
					data.put("data", new SerialBlob(ZipUtil.zip(obj)));
					data.put("time", new Timestamp((new Date()).getTime()));
					db.saveOrUpdate("ag_cache", data, new String[]{"id"});
					return;
				}catch(Exception e){
					System.out.println(Common.getStackTrace(e));
				}finally{
					db.close();
				}
			}
			mapuse = true;
		}
		cacheMap.put(key, obj);
		Set<String> set;
		// The first put for an fkId creates its set; adding the key again below has no effect on a
		// set.
		if(!layerMap.containsKey(fkId)) {
			set = new HashSet<String>();
			set.add(key);
			layerMap.put(fkId, set);
		}
		set = (Set<String>) layerMap.get(fkId);
		set.add(key);
	}
	
	public synchronized static Cache get(String key){
		if(!mapuse) {
			Connection conn = DBPool.getConnection(derbyDB);
			if(conn != null) {
				DBUtil db = getDBUtil();
				try{
					db.setConnection(conn);
					String sql = "select data from ag_cache where id=?";
					Object o = db.findFirstColum(sql, key);
					// No row for the key gives null, the same as a miss in memory.
					if(o == null) {
						return null;
					}
					return (Cache)ZipUtil.dezip((byte[])o);
				}catch(Exception e){
					System.out.println(Common.getStackTrace(e));
				}finally{
					db.close();
				}
			}
			mapuse = true;
		}
		if(cacheMap.containsKey(key)) {
			return (Cache)cacheMap.get(key);
		}
		return null;
	}
	
	// Not synchronized and leaves mapuse untouched; it only checks that a connection can be opened
	// and closed.
	public static boolean test(){
		Connection conn = DBPool.getConnection(derbyDB);
		if(conn != null) {
			try{
				conn.close();
				return true;
			}catch(SQLException e){
				return false;
			}
		}
		return false;
	}
	
	// Round-trips one Cache under the default group and prints it as JSON.
	public static void main(String[] args){
		String id = "76d407372053e9e1c8813a0c211977bd";
		CacheMgr.put(id, new Cache("test","hahaha"));
		
		Cache cache = CacheMgr.get(id);
		System.out.println(JSONObject.fromObject(cache));
	}
	
}
