package com.common.util;

import java.util.LinkedHashMap;

/**
 * CacheHelper按SQL文本分组缓存定义用的Map, 保持配置文件中的顺序
 */
@SuppressWarnings("rawtypes")
public class ReflectMap extends LinkedHashMap {

	private static final long serialVersionUID = 1L;
}
