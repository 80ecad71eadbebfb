/*
 * Holds one shared Jedis connection pool, built from configuration when the class loads, and lends
 * and takes back its connections. Each getJedis call should be paired with returnResource.
 */
package com.common.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil {
	/**
	 * Stays null if building the pool failed, in which case getJedis returns null.
	 */
	private static JedisPool jedisPool = null;
	static{
		// Each setting falls back to the default given here: local host, port 6379, 30 total and
		// 10 idle connections, and 10000 ms for both the borrow wait and the socket timeout.
		String host=Common.getByKey(new String[]{"redis.host","spring.redis.host"}, "127.0.0.1");
		String port=Common.getByKey(new String[]{"redis.port","spring.redis.port"}, "6379");
		String auth=Common.getByKey("redis.auth", null);
		String maxIdle = Common.getByKey("redis.maxIdle","10");
		String maxActive=Common.getByKey("redis.maxActive","30");
		String maxWait=Common.getByKey("redis.maxWait","10000");
		String timeout =Common.getByKey("redis.timeout","10000");
		 try {
		        JedisPoolConfig config = new JedisPoolConfig();
		        config.setMaxTotal(Integer.parseInt(maxActive));
		        config.setMaxIdle(Integer.parseInt(maxIdle));
		        config.setMaxWaitMillis(Long.parseLong(maxWait));
		        // With no password the pool is built without one; otherwise the password is passed
		        // so each connection authenticates.
		        if(Common.isCheckNull(auth)){
		        	jedisPool = new JedisPool(config, host, Integer.parseInt(port), Integer.parseInt(timeout));
		        }else{
		        	jedisPool = new JedisPool(config, host,Integer.parseInt(port), Integer.parseInt(timeout),auth);
		        }
		       
		    } catch (Exception e) {
		        // A non-numeric setting ends here: the error is printed and the pool stays null.
		        e.printStackTrace();
		    }
	}

	
	   /** 
    * 从jedis连接池中获取获取jedis对象 
    */  
      public static synchronized Jedis getJedis() {
       try {  
           if (jedisPool != null) {
               // Waits up to maxWait milliseconds when every connection is in use; any failure is
               // printed and becomes a null return.
               return jedisPool.getResource();  
           } else {  
               return null;  
           }  
       } catch (Exception e) {  
        e.printStackTrace();  
          return null;  
       }  
   }  
   
   
   /** 
    * 回收jedis 
    * @param jedis 
    */  
   public static void returnResource(Jedis jedis) {  
       if (jedis != null) {  
           // Callers return connections here in finally blocks so the pool is not drained; close
           // drops a broken connection instead of pooling it.
           jedis.close();  
       }  
   }  
   
   
   /** 
    * 释放jedis连接池 
    */  
   @SuppressWarnings("deprecation")
   public static synchronized void closePool() {  
       if (jedisPool != null) {  
           jedisPool.destroy();
       }  
   } 
}
