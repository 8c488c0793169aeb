/*
 * Single shared holder of parsed Module objects keyed by module id, created lazily on the first
 * getInstance call and filled by AdvancedReportsConfigParser.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.HashMap;
import java.util.Map;

public class AdvancedReportsDataStore {
	private Map<Integer, Module> modulesData;
	private static AdvancedReportsDataStore dataStore;
	
	private AdvancedReportsDataStore() {
		this.modulesData = new HashMap<Integer,Module>();
	}
	
	public static AdvancedReportsDataStore getInstance() {
		if(dataStore == null) {
			dataStore = new AdvancedReportsDataStore();
		}
		return dataStore;
	}
	
	public void setModulesData(Integer id, Module moduleData) {
		// An id of -1 or a null module is ignored.
		if(id.intValue()!=-1 && moduleData != null){
			modulesData.put(id, moduleData);
		}
	}
	
	public Map<Integer, Module> getModulesData() {
		if(this.modulesData == null || this.modulesData.isEmpty()) {
			return new HashMap<Integer,Module>();
		}
		return this.modulesData;
	}
	
	public Module getModuleData(Integer id) {
		if(this.modulesData == null || this.modulesData.isEmpty() || !this.modulesData.containsKey(id)) {
			// Unknown ids get a new empty Module, so callers do not receive null for a missing id.
			return new Module();
		}
		return this.modulesData.get(id);
	}
}
