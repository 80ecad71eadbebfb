/*
 * Reaches json-lib only through reflection. A static block builds a shared JsonConfig with date
 * processors for java.util.Date, Timestamp and java.sql.Date, and registers a "yyyy-MM-dd
 * HH:mm:ss" date parser in json-lib's morpher registry. fromObject and tobean then call JSONArray
 * or JSONObject with that config. A ClassNotFoundException in the block is ignored, leaving any
 * field not yet assigned null.
 */
package com.common.util;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public class JsonUtils {

	private static Object jsonConfig = null;
	private static Class jsonArray = null;
	private static Class jsonObject = null;
	static {
		try {
			jsonConfig = ReflectUtil.newInstance("net.sf.json.JsonConfig");
			jsonArray = Class.forName("net.sf.json.JSONArray");
			jsonObject = Class.forName("net.sf.json.JSONObject");
			Class JSONUtils = Class.forName("net.sf.json.util.JSONUtils");
			// 设置接受参数中的转化规则
			Object morpherRegistry = ReflectUtil.func(JSONUtils,
					"getMorpherRegistry");
			// The registry comes from a static JSONUtils method, so this date format applies to
			// every json-lib conversion in the process, not only calls made here.
			Object dateMorpher = ReflectUtil.newInstance(
					"net.sf.ezmorph.object.DateMorpher", new Object[] { new String[] { "yyyy-MM-dd HH:mm:ss" } });
			ReflectUtil.func(morpherRegistry, "registerMorpher", dateMorpher);

			// 设置对象转化成json时value的转化规则
			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor",
					Date.class, new JsonDateValueProcessor());
			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor",
					Timestamp.class, new JsonDateValueProcessor());
			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor",
					java.sql.Date.class, new JsonDateValueProcessor());
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * 把java对象(集合like list,map)转换成json
	 * 
	 * @param object
	 *            java对象
	 * @return json Map|List
	 */
	public static <T> T fromObject(Object object) {
		// Collections and JSON array text become a JSONArray, anything else a JSONObject.
		if (object instanceof Collection || (object instanceof String && ((String) object).trim().startsWith("["))) {
			// Because of the trim, " [1,2]" goes to JSONArray, while "{...}" or a bean goes to
			// JSONObject. The generic return is unchecked, so a mismatched target type fails with
			// ClassCastException at the caller.
			return (T) ReflectUtil.func(jsonArray, "fromObject", object, jsonConfig);
		} else {
			return (T) ReflectUtil.func(jsonObject, "fromObject", object, jsonConfig);
		}
	}

	/**
	 * json转换成bean
	 * 
	 * @param <T>
	 * 
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T tobean(String json, Class<T> cls) {
		if (Common.isCheckNull(json))
			return null;
		// Input that Common.isCheckNull reports as empty returns null. Otherwise the text is
		// parsed through fromObject first, then mapped onto cls by JSONObject.toBean.
		return (T) ReflectUtil.func(jsonObject, "toBean", fromObject(json), cls);
	}

}
