package com.common.util;

import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 日期转为json时按"yyyy-MM-dd HH:mm:ss"输出, 与JsonUtils读回日期的格式一致
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Date) {
			return Common.date2String((Date) value);
		}
		return value;
	}
}
