/*
 * Supplies pool property maps, either by name or the default.
 */
package com.common.dbcp;

import java.util.Map;

public abstract class JdbcProperty {
	
	public abstract Map getProperty(String jndiName);
	
	public abstract Map getDefProperty();
}
