/*
 * Null-and-blank checks: checkNull turns null, whitespace-only text and the word "null" in any
 * case into an empty string or a default. isCheckNull builds on it and also treats empty
 * collections and maps as empty.
 */
package com.common.util;

import java.util.Collection;
import java.util.Map;

public class JSPUtil {
	
	
    
    /**
     * 检查指定的字段是否为空
     * @param inputField 输入的字段
     * @return 若为空,则返回true,否则返回false
     */
    public static boolean isCheckNull(Object inputField) {
    	// instanceof is false for null, so null falls to the last branch, where checkNull gives ""
    	// and the result is true.
    	if(inputField instanceof Collection){
    		Collection coll = (Collection)inputField;
    		if(coll==null || coll.size() == 0)
    			return true;
    		else
    			return false;
    	}
    	else if(inputField instanceof Map){
    		Map map = (Map)inputField;
    		if(map==null || map.isEmpty())
    			return true;
    		else 
    			return false;
    	}else{
    		// Any other object is judged by its trimmed toString, so " NULL " and "   " both count
    		// as empty.
    		if(checkNull(inputField).length()==0)
    			return true;
    		else
    			return false;
    	}
    	
    }   

    /**
     * 检查指定的字段,若为<code>null</code>或<code>""</code>
     *         则设置传回内容为""
     * @param inputField 输入的字段
     * @return 若为<code>null</code>, <code>""</code>或 <code>"null"</code>,则返回"",否则返回原字段
     */
    public static String checkNull(Object inputField) {
        if (inputField == null)
            return "";
        String tempStr = inputField.toString();
        if (tempStr == null)
            return "";
        tempStr = tempStr.trim();
        if (tempStr.equalsIgnoreCase("null")){
            return "";
        }            
        return tempStr;
    }  
    /**
     * 检查指定的字段,若为<code>null</code>或<code>""</code>
     *         则设置传回内容为默认值
     * @param inputField 输入的字段
     * @return 若为<code>null</code>, <code>""</code>或 <code>"null"</code>,则返回默认值,否则返回原字段
     */
    public static String checkNull(Object inputField, String def) {
        // Follows the same rules as checkNull(Object) but returns def for null or "null"; a
        // whitespace-only value still returns "" rather than def.
        if (inputField == null)
            return def;
        String tempStr = inputField.toString();
        if (tempStr == null)
            return def;
        tempStr = tempStr.trim();
        if (tempStr.equalsIgnoreCase("null")){
            return def;
        }            
        return tempStr;
    }  
}
