package com.common.locate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 地址关键字及其正则, 顺序固定; 正则的第1组为地址中以该关键字结尾的一段
 * (从上一个关键字之后起), 如"广州市天河区中山大道100号"中"区"对应"天河区"。
 */
public class LocatePattern {

	private static final String[] WORDS = { "省", "市", "区", "县", "镇", "乡", "街道", "路", "街", "巷", "村", "号", "栋", "座",
			"单元", "楼", "室" };

	// 分隔各段的单字关键字
	private static final String SPLIT = "省市区县镇乡路街巷村号栋座楼室";

	private Map<String, Object[]> patterns = new LinkedHashMap<String, Object[]>();

	public LocatePattern() {
		for (String word : WORDS) {
			patterns.put(word, new Object[] { Pattern.compile("^.*?([^" + SPLIT + "]+" + word + ").*$") });
		}
	}

	public Iterator<Map.Entry<String, Object[]>> iterator() {
		return patterns.entrySet().iterator();
	}
}
