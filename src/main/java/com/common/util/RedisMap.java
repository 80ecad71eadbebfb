/*
 * Presents a Redis server as a java.util.Map whose entries share one namespace prefix. Every
 * instance method builds the Redis key as preKey plus the caller's key, borrows a connection from
 * RedisUtil and hands it back in a finally block. Values are stored as strings, so anything put
 * comes back from get as its toString text. Counting, emptiness and key listing all run a KEYS
 * scan over preKey followed by "*".
 */
package com.common.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import redis.clients.jedis.Jedis;

public class RedisMap implements Map{
	
	/**
	 * Namespace prefix ending in ":"; every key this map reads or writes starts with it.
	 */
	private String preKey;
	/**
	 * Expiry in seconds applied after each put; null means entries are written without expiry.
	 */
	private Integer expireTime;
	public RedisMap(){
		// A hash of a random UUID gives each unnamed map its own namespace, so separate instances
		// do not see each other's entries.
		this.preKey=Md5Utils.encrypt16(UUID.randomUUID().toString())+":";
	}
	public RedisMap(String preKey){
		this.preKey=Common.checkNull(preKey)+":";
	}
	public RedisMap(int expireTime){
		this();
		this.expireTime=expireTime;
	}
	public RedisMap(String preKey,int expireTime){
		this(preKey);
		this.expireTime=expireTime;
	}
	public Object put(Object key, Object value) {
		// For example, new RedisMap("user", 60).put("42", 7) writes key "user:42" with value "7"
		// and a 60-second expiry.
		Object val=put(preKey+key,value,expireTime);
		return val;
	}
	/**
	 * Returns the string that was written. A null value throws before the try; any failure inside
	 * the try, including a null connection, is swallowed and the text is still returned.
	 */
	public static Object put(String myKey,Object value,Integer expireTime){
		Jedis jedis=null;
		String val=null;
		if(value instanceof String){
			val=(String)value;
		}else{
			val=value.toString();
		}
		try{
			jedis=RedisUtil.getJedis();
			jedis.set(myKey, val);
			// SET and EXPIRE are separate commands, so the entry exists for a moment without its
			// expiry.
			if(expireTime!=null)jedis.expire(myKey, expireTime);
		}catch(Exception e){
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
		return val;
	}
	public String get(Object key) {
		Jedis jedis=null;
		String myKey=null;
		String value=null;
		myKey=preKey+key;
		try{
			jedis=RedisUtil.getJedis();
			// Reading only when TYPE is "string" keeps GET from failing on a list or hash stored
			// under the same name; those, like missing keys, give null.
			String type=jedis.type(myKey);
			if(type.equals("string")){
				value=jedis.get(myKey);
			}
		}catch(Exception e){
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
		return value;
	}
	public void clear() {
	clear(preKey+"*");	
	}
	/**
	 * Takes a glob pattern rather than one key, and deletes each match with its own DEL call.
	 */
	public static void clear(String key){
		Jedis jedis=null;
		try{
			jedis=RedisUtil.getJedis();
			Set<String> set = jedis.keys(key);
			 Iterator<String> it = set.iterator();
			 while(it.hasNext()){
			     String keyStr = it.next();
			     jedis.del(keyStr);
			    }
			}catch(Exception e){
			}finally{
				if(jedis!=null)RedisUtil.returnResource(jedis);
			}
	}
	public boolean containsKey(Object key) {
		Jedis jedis=null;
		String myKey=null;
			myKey=preKey+key;
			try{
				jedis=RedisUtil.getJedis();
				// Unlike get and put, this method does not catch failures, so they reach the
				// caller.
				Set<String> keys=jedis.keys(myKey);
				 if(keys!=null&&keys.size()>0){
					return true;
				 }
			}finally{
				if(jedis!=null)RedisUtil.returnResource(jedis);
			}
		return false;
	}

	public boolean containsValue(Object value) {
		Jedis jedis=null;
		String val=null;
		if(value instanceof String){
			val=(String)value;
		}else{
			val=value.toString();
		}
	try{
		jedis=RedisUtil.getJedis();
		Set<String> keys=jedis.keys(preKey+"*");
		 if(keys!=null&&keys.size()!=0){
			 Iterator<String> it = keys.iterator();
			 while(it.hasNext()){
			   String key = it.next();
			   // Compares each entry's stored text with the value's text and stops at the first
			   // match; a null value throws before any lookup.
			   String current=jedis.get(key);
			   if(val.equals(current)){
				   return true;
			   }
			 }
		 }
	}finally{
		if(jedis!=null)RedisUtil.returnResource(jedis);
	}
		
		return false;
	}

	public boolean isEmpty() {
		Jedis jedis=null;
		try{
			jedis=RedisUtil.getJedis();
			Set<String> keys=jedis.keys(preKey+"*");
			 if(keys!=null&&keys.size()>0){
				return false;
			 }
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
	 return true;	
	}

	public Set entrySet() {
		return null;
	}

	public Set keySet() {
		Jedis jedis=null;
		try{
			jedis=RedisUtil.getJedis();
			// The returned names still carry the prefix, so passing one back to get would prefix
			// it twice.
			Set<String> keys=jedis.keys(preKey+"*");
		return keys;
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
	}

	public void putAll(Map m) {
		Iterator it = m.entrySet().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			put(entry.getKey(), entry.getValue());
		}	
	}

	public String remove(Object key) {
		Jedis jedis=null;
		String myKey=null;
		String value=null;
		myKey=preKey+key;
		try{
			jedis=RedisUtil.getJedis();
			String type=jedis.type(myKey);
			// The old value is read before deleting so it can be returned; a non-string entry is
			// still deleted but yields null.
			if(type.equals("string")){
				value=jedis.get(myKey);
				
			}
			jedis.del(myKey);
		}catch(Exception e){
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
		return value;	
	}

	public int size() {
		Jedis jedis=null;
		try{
			jedis=RedisUtil.getJedis();
			Set<String> keys=jedis.keys(preKey+"*");
			 if(keys!=null&&keys.size()>0){
				return keys.size();
			 }
		}finally{
			if(jedis!=null)RedisUtil.returnResource(jedis);
		}
		return 0;	
	}

	public Collection values() {
		return null;
	}
 public static void main(String[] args) {
	// Five-second expiry; false is stored and printed as the text "false".
	Map redis=new RedisMap(5);
	redis.put("hehe", false);
	System.out.println(redis.get("hehe"));
}
}
