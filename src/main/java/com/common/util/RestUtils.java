/*
 * Reads a request body stream into bytes or text and turns it into a Map by sniffing its format: a
 * JSON object, the first object of a JSON array, or an ampersand-separated query string.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RestUtils {
	/*
	 * 读取InputStream的全部字节
	 */
	public static byte[] getByteArry(InputStream input){
		 // Stays null and is returned as null if reading fails.
		 byte[] bytes=null;
		 try {
		List list=new ArrayList();
		 int total=0;
		 
		 while(true){
		 // Reads in 512-byte chunks and keeps an exact-length copy of each read; at end of stream
		 // it closes the input and joins the chunks. For example, 1300 bytes read as 512, 512 and
		 // 276 give a total of 1300.
		 byte[] buf=new byte[0X200];
		 int ind=input.read(buf);
		 if(ind==-1)
		 {input.close();
		  bytes=new byte[total];
		 int n=0;
		 for(Iterator it=list.iterator();it.hasNext();){
			byte[] bt=(byte[])it.next();
			for (int j = 0; j < bt.length; j++) {
			bytes[n++]=bt[j];	
			}
		 }
		 return bytes;
		 }
		 byte[] bufnew=new byte[ind];
		 System.arraycopy(buf, 0, bufnew, 0, ind);
		 list.add(bufnew);
		total+=ind;
		 }
		 } catch (Exception e) {
			e.printStackTrace();
		}
		 return bytes;
	}

public static InputStream getInputStream(byte[] bt){
	return new ByteArrayInputStream(bt);
}
/**
 * 获取字符串内容
 * @param is
 * @return
 */
public static String pasePostInputStream(InputStream is){
    String post=null;
	try {
		// Null when reading fails, because decoding a null array throws into the catch.
		post=new String(getByteArry(is),"utf-8");
	} catch (Exception e) {
	e.printStackTrace();
	}
	return post;
}

/**
 * 将字节内容解析为Map
 * @param bytes
 * @return
 */
public static Map mapBytes(byte[] bytes){
	if(bytes==null)return null;
	Map map=null;
	try { 
		for (int i = 0; i < bytes.length; i++) {
			// Any zero byte marks the body as binary and yields null.
			if(bytes[i]==0)return null;
		}
		String post=new String(bytes,"utf-8");
		post=post.trim();
		if(post.startsWith("{")){
			map=JsonUtils.tobean(post, HashMap.class);
			return map;
		}
		if(post.startsWith("[")){
			JSONArray array=(JSONArray)JsonUtils.fromObject(post);
			// An empty array gives null; elements after the first are ignored.
			if(array.size()>0){
				JSONObject jsonobj=(JSONObject)array.get(0);
				map=(Map)JSONObject.toBean(jsonobj, HashMap.class);
			}
			return map;
		}
		// Both "&" and "=" are required, so a single pair such as "a=1" yields null.
		if(post.contains("&")&&post.contains("=")){
		return	mapQueryString(post);
		}
		return map;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return map;
}
public static Map mapQueryString(String qs) {  
	Map map=new HashMap();
	if(Common.isCheckNull(qs))return map;
        String[] params = qs.split("&");  
        for(int i = 0; i < params.length; i++) {  
            String item=params[i];
				if(item.length()==0)continue;
				// Only the text between the first and second "=" becomes the value, and a later
				// duplicate key replaces an earlier one. For example, "a=1&&b=&=x" gives {a=1,
				// b=""}, with the empty item and the empty key skipped.
				String[] array=item.split("=");
				String key=array[0];
				String value=array.length>1?array[1]:""; 
				if(key.length()==0)continue;
				map.put(key, value);
        }

return map;
} 

public static Map mapInputStream(InputStream is){
	byte[]  bytes=getByteArry(is);
	return mapBytes(bytes);
}
}
