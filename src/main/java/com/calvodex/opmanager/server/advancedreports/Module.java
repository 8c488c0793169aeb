/*
 * Public-field holder for a report module: its base query and table, default condition settings,
 * and the Component objects it owns, keyed by component id in componentData.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Module {
	public String baseQuery;
	public String displayName;
	public Integer id;
	public Map<Integer,Component> componentData = new HashMap<Integer,Component>();
	public String basetable;
	public List baseColumns = new ArrayList();
	public String defaultConditionColumn;
	public String defaultConditionValue;
	public Map parentComponentSequence = new HashMap();
	public Map parentComponentSequenceKey = new HashMap();
	public String defaultConditionSQL;
	public String moNameColumn;
	
	
	/**
	 * Reports only baseQuery, displayName and id, each on its own line. Components and the other
	 * fields never appear in the output.
	 */
	public String toString() {
		String data = "";
		data = "baseQuery : "+baseQuery+"\n"+" displayName : "+displayName+"\n"+" Id : "+id;
		return data;
	}
}
