/*
 * Mutable metadata for one column. Component uses isFunction, functionName and tableName to render
 * an aliased function call, and records columnType for each filter.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.HashMap;
import java.util.Map;

public class InventoryProperties {
	public String displayName, columnName;
	public String columnID;
	public boolean isFunction=false;
	public String functionName;
	public boolean isCustomFunction = false;
	public String columnType;
	public String tableName;
	public Map filterValues = new HashMap();
	public boolean ignoreFilter=false;
	public boolean defaultFilter = false;
	
}
