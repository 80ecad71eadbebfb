/*
 * Thin static facade that loads application.properties and reads keys through Common.
 */
package com.common.util;

public class ConfigProperties {

	public static void initConfigProperties(){
		Common.getProperties("application.properties");
	}
	public static String getByKey(String key){
		return Common.getByKey(key);
	}
}
