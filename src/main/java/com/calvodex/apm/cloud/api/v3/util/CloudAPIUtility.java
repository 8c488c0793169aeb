/*
 * Helpers behind the cloud API: picking a data table for a monitor type and time range, checking
 * type ids, localising names in a service catalogue map, and folding hierarchy query rows into
 * nested maps. Most failures are logged and become null or the unchanged input instead of being
 * thrown. processAwsAccountRow fills caller-owned maps: region, then VPC key, then subnet key,
 * then a list of ENI keys, with a separate VPC key to resource id map.
 */
package com.calvodex.apm.cloud.api.v3.util;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CloudConstants;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CloudAPIUtility {
	
	/**
	 * Returns null if the type has no raw-data table. Otherwise it asks ConfMonitorUtil for tables
	 * grouped by prefix over startTime to endTime, and returns the first name that passes the
	 * table-name pattern check.
	 */
	public static String getTableToFetchData(String monitorType, String tableName, long startTime, long endTime){
		if(!ConfMonitorConfiguration.isRawDataTableCreatedForType(monitorType)){
 			AMLog.logCloudMonitorDebug("CloudAPIUtility::getTableToFetchData()::Raw data table not created for monitor type: " + monitorType);
 			return null;
 		}
		try{
			ConfMonitorUtil confMonitorUtil = ConfMonitorUtil.getInstance();
	       	HashMap tableMap = confMonitorUtil.getTables(monitorType, tableName ,startTime, endTime);
	       	Iterator prefixes = tableMap.keySet().iterator();
	       	while (prefixes.hasNext()) {
	        	String tablePrefix = (String) prefixes.next();
	        	ArrayList dbtables = (ArrayList) tableMap.get(tablePrefix);
				Iterator dbtablesList = dbtables.iterator();
				// Only the first table in each prefix list is examined, so a rejected name moves
				// the loop on to the next prefix, not the next table.
				if(dbtablesList.hasNext()){
					String dbTableName = AMSecurityUtil.matchTableNamePattern((String) dbtablesList.next());
					if(dbTableName != null && !dbTableName.isEmpty())
						return dbTableName;
				}
	        }
		}catch(Exception ex){
			AMLog.logCloudMonitorDebug("CloudAPIUtility::getTableToFetchData()::monitorType=" +monitorType + "::tableName="+ tableName + "::Error: "+ ex.getMessage());
 		}
		// Reached when there are no tables, when every examined name fails the check, or after an
		// exception.
		return null;
	}
	
	/**
	 * Returns null for a blank type, an unresolved id (blank or "-1"), an id that fails the
	 * table-name pattern, or any exception. A non-null result is therefore always a string that
	 * pattern accepts.
	 */
	public static String getMonitorTypeId(String type) {
		if (StringUtils.isBlank(type)) {
	        return null;
	    }
	    try {
	        String typeId = Constants.getTypeId(type);
	        if (StringUtils.isBlank(typeId) || "-1".equals(typeId)) { // Check if ID is null, empty or "-1"
	            return null;
	        }
	        String safeTypeId = AMSecurityUtil.matchTableNamePattern(typeId);
	        if (safeTypeId != null) {
	            return safeTypeId;
	        }
	        AMLog.logCloudMonitorDebug("CloudAPIUtility::getMonitorTypeId()::type=" + type + "::Invalid Monitor Type ID (" + typeId + ") after security validation.");
	        return null;
	    } catch (Exception ex) {
	        AMLog.logCloudMonitorDebug("CloudAPIUtility::getMonitorTypeId()::type=" + type + "::Exception while retrieving Monitor Type ID: " + ex.getMessage());
	        return null;
	    }
	}
	
	public static Object resolveDisplayNames(Object content, String lang) {
        try {
        	if (!(content instanceof Map)) {
        	    return content;
        	}
        	// The Gson round trip yields a new LinkedHashMap that keeps key order, so the caller's
        	// object is not edited. Numbers held as Object come back as Double, so 3 becomes 3.0.
        	String json = new Gson().toJson(content);
            Map<String, Object> map = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());

            String format = (String) map.get("format");
            // Only "tabbed" and "list" formats are localised. Any other format returns the
            // converted copy unchanged.
            if ("tabbed".equals(format)) {
                Map<String, Object> tabs = (Map<String, Object>) map.get("tabs");
                if (tabs != null) {
                    for (Object tabObj : tabs.values()) {
                        if (!(tabObj instanceof Map)) continue;
                        Map<String, Object> tab = (Map<String, Object>) tabObj;
                        tab.put("tabname", FormatUtil.getString((String) tab.get("tabname"), lang));
                        List<Map<String, Object>> subs = (List<Map<String, Object>>) tab.get("subcategories");
                        if (subs != null) {
                            // An element that is not a map throws a ClassCastException, which the
                            // catch turns into a return of the original content.
                            for (Map<String, Object> s : subs) {
                                s.put("servicename", FormatUtil.getString((String) s.get("servicename"), lang));
                                s.put("description", FormatUtil.getString((String) s.get("description"), lang));
                            }
                        }
                    }
                }
            } else if ("list".equals(format)) {
                List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("items");
                if (items != null) {
                    for (Map<String, Object> item : items) {
                        item.put("name", FormatUtil.getString((String) item.get("name"), lang));
                        item.put("description", FormatUtil.getString((String) item.get("description"), lang));
                    }
                }
            }
            return map;
        } catch (Exception e) {
        	e.printStackTrace();
        	AMLog.logCloudMonitorDebug("CloudAPIUtility::resolveDisplayNames()::Exception while resolving display names: "+ e.getMessage());
            return content;
        }
    }
	
	/**
	 * Reads the ResultSet to its end. The id-to-key caches are local to this call, so every VPC
	 * and subnet gets its key on first sight and keeps it for later rows. A null rs adds nothing.
	 */
	public static void processAwsAccountRow(ResultSet rs, Map<String, Map<String, Map<String, List<String>>>> hierarchy, Map<String, Long> vpcMap) throws Exception {
		
		Map<String, String> vpcIdToKeyMap = new HashMap<>();
		Map<String, String> subnetIdToKeyMap = new HashMap<>();
		
		while (rs != null && rs.next()) {
			try {
			    String regionDisplayName;
			    String regionCode = rs.getString("region");
			    // A region code missing from the display-name table falls back to the code itself.
			    // A blank code skips the row.
			    regionDisplayName = StringUtils.isNotBlank(regionCode) ? CloudConstants.getAwsRegionDisplayNames().getOrDefault(regionCode, regionCode) : null;
			    if (StringUtils.isBlank(regionDisplayName)) continue;
			    
			    String vpcId = rs.getString("vpcid");
			    String vpcName = rs.getString("vpcname");
			    long vResId = rs.getLong("vpcresourceid");
			
			    Map<String, Map<String, List<String>>> vpcLevel = hierarchy.computeIfAbsent(regionDisplayName, k -> new LinkedHashMap<>());
			    
			    // Collisions are checked only among keys of the same region. For example, VPCs
			    // named "prod" with ids vpc-1 then vpc-2 get "prod" and "prod (vpc-2)".
			    String vpcKey = vpcIdToKeyMap.computeIfAbsent(vpcId, id -> resolveCollision(vpcLevel, vpcName, id));
			    vpcMap.put(vpcKey, vResId);
			    
			    Map<String, List<String>> subnetLevel = vpcLevel.computeIfAbsent(vpcKey, k -> new LinkedHashMap<>());

			    String subnetId = rs.getString("subnetid");
			    if (StringUtils.isNotBlank(subnetId)) {
			        String subnetName = rs.getString("subnetname");
			        // The VPC id is part of the cache key, so the same subnet id under another VPC
			        // is resolved on its own.
			        String sCacheKey = vpcId + "_" + subnetId;
			        String subnetKey = subnetIdToKeyMap.computeIfAbsent(sCacheKey, id -> resolveCollision(subnetLevel, subnetName, subnetId));
			        
			        List<String> eniList = subnetLevel.computeIfAbsent(subnetKey, k -> new ArrayList<>());

			        String eniId = rs.getString("eniid");
			        if (StringUtils.isNotBlank(eniId)) {
			            String eniName = rs.getString("eniname");
			            String eniKey;
			            // The ENI name is used unless it is blank or equals the id ignoring case.
			            // A repeated name gets its id appended, so "web" for eni-a then eni-b
			            // gives "web" and "web (eni-b)". The contains check drops rows repeated by
			            // the joins.
			            if (StringUtils.isBlank(eniName) || eniName.equalsIgnoreCase(eniId)) {
			                eniKey = eniId;
			            } else if (eniList.contains(eniName)) {
			                eniKey = eniName + " (" + eniId + ")";
			            } else {
			                eniKey = eniName;
			            }
			            if (!eniList.contains(eniKey)) eniList.add(eniKey);
			        }
			    }
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logCloudMonitorDebug("CloudAPIUtility::processAwsAccountRow()::Exception while processing AWS account row: "+ ex.getMessage());
			}
		}
	}

	/**
	 * Returns the id for a blank name, "name (id)" when the name is already a key and differs from
	 * the id, and the bare name otherwise. A name equal to its id that is already present maps to
	 * that existing key.
	 */
	private static String resolveCollision(Map<String, ?> currentMap, String name, String id) {
	    if (StringUtils.isBlank(name)) return id;
	    if (currentMap.containsKey(name) && !name.equals(id)) {
	        return name + " (" + id + ")";
	    }
	    return name;
	}

}
