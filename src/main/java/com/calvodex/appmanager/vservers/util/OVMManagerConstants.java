/*
 * Keeps lookup tables and fixed strings. These are a map from numeric ids to metric names, lists
 * of id strings grouped by resource kind, icon paths per resource type, VM attribute ids and REST
 * query paths. The static blocks fill the public collections once, when the class is first loaded,
 * and callers can still change them afterwards.
 */
package com.calvodex.appmanager.vservers.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OVMManagerConstants {

	public static Map<Integer,String> metricsMap = new HashMap<Integer,String>();
	
	static{
		//Repo metrics map.
		metricsMap.put(5301,"REPO_FILESYSTEMID");
		metricsMap.put(5302,"REPO_PATH");
		metricsMap.put(5303,"REPO_TOTALSPACE");
		metricsMap.put(5304,"REPO_USED");
		metricsMap.put(5305,"REPO_FREE");
		metricsMap.put(5306,"REPO_UTIL");
		
				
		metricsMap.put(5311, "STORAGE_TYPE");
		metricsMap.put(5313, "STORAGE_CAPACITY");
		metricsMap.put(5314, "STORAGE_USED");
		metricsMap.put(5315, "STORAGE_FREE");
		metricsMap.put(5316, "STORAGE_UTIL");
		
		metricsMap.put(5308, "Name");
		metricsMap.put(5309, "State");
		metricsMap.put(5310, "ID");
		metricsMap.put(5318, "Version");
		
	}

	/**
	 * These ids are held as strings, while metricsMap uses Integer keys, so any lookup between the
	 * two must convert.
	 */
	public static List<String> ovmStorageAttribues = new ArrayList<String>();
	
	static {
		ovmStorageAttribues.add("5312");
		ovmStorageAttribues.add("5320");
	}
	
	public static List<String> ovmFileSystemAttributes = new ArrayList<String>();

	static {
			
		ovmFileSystemAttributes.add("5317");
		ovmFileSystemAttributes.add("5321");	
		
		// Capacity, used, free and utilization ids also appear as Integer keys in metricsMap, so
		// matching one against the other needs a conversion.
		ovmFileSystemAttributes.add("5313");  //Storage Capacity
		ovmFileSystemAttributes.add("5314");  //Storage Used
		ovmFileSystemAttributes.add("5315");  //Free Storage
		ovmFileSystemAttributes.add("5316");  //Storage Utilization
	}
	
	public static List<String> oracleVMServer = new ArrayList<String>();
	
	static {
		oracleVMServer.add("5501");
		oracleVMServer.add("5502");
	}
	
	public static Map<String,String> ovmResources_ImagePathMap = new HashMap<String,String>();

	static {

		ovmResources_ImagePathMap.put("OVMStorage", "/images/icon_monitors_app.gif");
		ovmResources_ImagePathMap.put("OVMRepository", "/images/icon_monitors_app.gif");

	}
	
	public static final int OVM_VM_AVAILABILITY_ATTRIBID = 5801;
	public static final int OVM_VM_HEALTH_ATTRIBID = 5802;
	public static final int OVM_VM_STATE_ATTRIBID = 5823;
	public static final String SERVERPOOL_QUERY = "/ServerPool";
	public static final String REPOSITORY_QUERY = "/Repository";
	public static final String STORAGE_QUERY = "/FileServer";
	/**
	 * The <VmID> token is literal text that callers must replace with a VM id before use.
	 */
	public static final String START = "/Vm/<VmID>/start";
	public static final String STOP = "/Vm/<VmID>/stop";
	public static final String RESTART = "/Vm/<VmID>/restart";
}
