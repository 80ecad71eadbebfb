package com.common.util;

import java.io.Serializable;

/**
 * CacheMgr中存放的缓存对象
 */
public class Cache implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private Object value;

	public Cache(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
