/*
 * Keeps the managed objects (monitors) of this application mirrored as objects in a linked
 * OpManager (OPM) instance. The four *InOPM methods send form fields to the plugin's REST
 * endpoints under /apmplugin/api/json/v2/device and return the parsed JSON, or null. addMO,
 * updateMO and deleteMO build those fields from database rows and host lookups, and keep the
 * shared id list UnifiedMOConstants.mosInOpm in step with successful calls. syncedMOCheck compares
 * the ids on both sides and starts UnifiedMOHandler add or delete tasks for the differences;
 * scheduleSyncCheck queues that check for the next 21:00. Most methods catch and print exceptions
 * instead of throwing, so callers see null, an empty result or no effect.
 */
package com.calvodex.appmanager.plugin.unifiedmo;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.opm.util.OPMDBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class UnifiedMOUtil {

    /**
     * Becomes true after scheduleSyncCheck creates and starts the "UnifiedMOSyncCheck" scheduler,
     * so later calls only look the scheduler up and queue another run.
     */
    static boolean initializedSycnSch = false;
	/**
	 * Sends an add request to OPM for one object. The lower-case keys in parameters (resourceid,
	 * type, displayname, state, status, source) are mapped to camel-case form fields. Returns the
	 * JSON response, or null if building or sending the request throws.
	 */
	public static JSONObject addManagedObjectInOPM (Hashtable<String,String> parameters) {
		
		JSONObject response = null;
		String url="";

		try { 
			
			// The auth token is loaded from the OPM database on first use; every OPM call below
			// repeats this check, so whichever call runs first initialises it.
			if(RequestUtil.opm_authtoken == null) {
				PluginUtil.getPluginAuthTokenFromOpManagerDB(); 
			} 
			Properties formElement = new Properties();
			
			// Properties is a Hashtable, so a null value from a missing key makes put throw here,
			// and the method returns null without sending anything.
			formElement.put("resourceID", parameters.get("resourceid"));
			formElement.put("type", parameters.get("type"));
			formElement.put("displayName", parameters.get("displayname"));
			// Missing state and status fall back to "1" and "5", so an object with no matching
			// alert rows is still added with fixed initial values.
			formElement.put("state", parameters.get("state") != null ? parameters.get("state") : "1" );					
			formElement.put("status", parameters.get("status") != null ? parameters.get("status") : "5");
			// source is optional; addMO leaves it out for cloud types and when no host name could
			// be found.
			if(parameters.containsKey("source"))
				formElement.put("source", parameters.get("source"));
			url = new StringBuilder("/apmplugin/api/json/v2/device").append("/addApmMO").toString();
			response = RequestUtil.getJSONResponse(url, PluginUtil.pluginHost, formElement, RequestUtil.Method.POST);
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.addManagedObjectToOPM :: response:"+response);			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Sends an update for one object. The branch order gives displayname priority: a map holding
	 * both displayname and state sends only displayname. Returns the response, or null on
	 * exception.
	 */
	public static JSONObject updateManagedObjectInOPM(Hashtable<String,String> parameters) {
		
		JSONObject response = null;
		String url="";
		try {
			
			if(RequestUtil.opm_authtoken == null) {
				PluginUtil.getPluginAuthTokenFromOpManagerDB(); 
			}
			Properties formElement = new Properties();
			
			formElement.put("resourceID", parameters.get("resourceid"));
			
			// Only one attribute is sent per call
			if(parameters.get("displayname") != null) {
				formElement.put("displayName", parameters.get("displayname"));
			}else if(parameters.get("state") != null) {
				formElement.put("state", parameters.get("state"));						
			}else if(parameters.get("source") != null) {
				formElement.put("source", parameters.get("source"));						
			}else if(parameters.get("type") != null) {
				formElement.put("type", parameters.get("type"));						
			}
											
			url = new StringBuilder("/apmplugin/api/json/v2/device").append("/updateApmMO").toString();
			response = RequestUtil.getJSONResponse(url, PluginUtil.pluginHost, formElement, RequestUtil.Method.POST);
				
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.updateManagedObjectInOPM :: response:" +response);			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	
	/**
	 * Sends a delete request keyed only by resourceID; returns the response, or null on exception.
	 */
	public static JSONObject deleteManagedObjectInOPM(String resourceid) {
		
		JSONObject response = null;
		String url="";
		try { 
			
			if(RequestUtil.opm_authtoken == null) {
				PluginUtil.getPluginAuthTokenFromOpManagerDB(); 
			}
			Properties formElement = new Properties();			
			formElement.put("resourceID", resourceid);
			
			url = new StringBuilder("/apmplugin/api/json/v2/device").append("/deleteApmMO").toString();
			response = RequestUtil.getJSONResponse(url, PluginUtil.pluginHost, formElement, RequestUtil.Method.POST);
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.deleteManagedObjectToOPM :: response:"+response);			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
		
	/**
	 * Fetches the list of objects OPM holds; syncedMOCheck turns its "ResourceID" entry into an id
	 * list with convertJsonObjectToArrayList.
	 */
	public static JSONObject getListOfManagedObjectInOPM() {
		
		JSONObject response = null;
		String url="";
		try { 
			
			if(RequestUtil.opm_authtoken == null) {
				PluginUtil.getPluginAuthTokenFromOpManagerDB(); 
			}			
			url = new StringBuilder("/apmplugin/api/json/v2/device").append("/getApmMO").toString();
			response = RequestUtil.getJSONResponse(url, PluginUtil.pluginHost);
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.getListOfManagedObjectInOPM :: response:"+response, 3);			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Builds the add parameters for one object from props (TYPE, DISPLAYNAME, RESOURCENAME,
	 * RESOURCEID), its current alerts and its host, then sends them and records the id in mosInOpm
	 * on success. Empty props do nothing. Because parameters is a Hashtable, a missing TYPE,
	 * DISPLAYNAME or RESOURCEID makes put throw, and the outer catch ends the method with nothing
	 * sent.
	 */
	public static void addMO(Properties props) {
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		JSONObject response = null;
		try {		
			
			String resourceType = "";
			String resourceName = "";
			String displayName = "";
			String resourceId = "";
			
			if(!props.isEmpty()) {
				resourceType = props.getProperty("TYPE");
				displayName = props.getProperty("DISPLAYNAME");
				resourceName = props.getProperty("RESOURCENAME");
				resourceId = props.getProperty("RESOURCEID");						
				
				parameters.put("resourceid",resourceId);
				parameters.put("type",resourceType);
				parameters.put("displayname",displayName);					
										
				ResultSet rs = null;
				PreparedStatement ps = null;
				String attribute = "";
				// Returns one row per distinct alert of this resource on attributes of TYPE 1 or
				// 2; on PostgreSQL, Alert.CATEGORY is cast to bigint so it can be compared with
				// ATTRIBUTEID.
				String alertQuery ="SELECT Alert.SOURCE, Alert.ENTITY, AM_Attributes.ATTRIBUTE, Alert.SEVERITY"
	                            +" FROM Alert, AM_Attributes WHERE AM_Attributes.ATTRIBUTEID = Alert.CATEGORY"+(DBQueryUtil.isPgsql() ? "::bigint" : "")
	                            +" AND AM_Attributes.TYPE IN (1,2) AND Alert.SOURCE IN (?)" 
	                            +" GROUP BY Alert.SOURCE, Alert.ENTITY, AM_Attributes.ATTRIBUTE, Alert.SEVERITY;";	
				
		        try{
		            ps = AMConnectionPool.getPreparedStatement(alertQuery);
		            // RESOURCEID must parse as a long; otherwise this throws, no alert values are
		            // read, and the add still goes ahead with the default state and status.
		            ps.setLong(1, Long.valueOf(resourceId));
		            rs = AMConnectionPool.executeQuery(ps);
		            
		            // Each row overwrites state or status, so with several matching rows the last
		            // one read wins. Availability rows set state; all other rows set status.
		            while (rs.next()) {
						int severity = -1;

						severity = rs.getInt(4);
						attribute = rs.getString(3);

						// rs.getInt returns 0 for SQL NULL, so only a stored -1 is mapped to 7.
						if (severity == -1)
							severity = 7;
						if("Availability".equals(attribute))
						{
							attribute = "state";
							// State values are remapped before sending: 1 becomes 2, 5 becomes 1,
							// and other values pass through, so a stored 4 is sent as "4".
							if(severity == 1)
								severity = 2;
							else if(severity == 5)
								severity = 1;
							parameters.put(attribute, ""+severity);
						}
						else
						{
							attribute = "status";
							parameters.put(attribute, ""+severity);
						}
						
					}
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		        }
		        
		        // setting the source param only for non Cloud Resources
	            try {
				if(!UnifiedMOConstants.cloudTypes.contains(resourceType)) {						

					Properties hostAndIp = null;					
					hostAndIp = getHostAndIp(resourceType, resourceName, resourceId);
					
					if (hostAndIp != null && !hostAndIp.isEmpty()) {
						// String.valueOf on a missing key yields the text "null", which is why the
						// checks below compare against "null". FQDN is preferred and HOSTNAME is
						// the fallback.
						String hostName = String.valueOf(hostAndIp.get("FQDN"));
						AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.addMO() | HostName: " + hostName +","
								+ "ResourceName: " + resourceName + ", Resourceid: " + resourceId );
						if (!hostName.equalsIgnoreCase("null") && !hostName.equalsIgnoreCase("")) {
							parameters.put("source", hostName);
						} else {
							String hostname = String.valueOf(hostAndIp.get("HOSTNAME"));
							if (!"null".equalsIgnoreCase(hostname) && !hostname.equalsIgnoreCase("")) {
								parameters.put("source", hostname);
							}
						}
					}
				}
				}catch(Exception e) {
					e.printStackTrace();
				}			
				
				try {
					
					response = addManagedObjectInOPM(parameters);
					// A null response (the request threw) fails here, and the catch below swallows
					// it, so nothing is logged and the id is not recorded.
					if (response.has("error")) { 
						AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.addMO() | MO addition failed. ResourceID: " + resourceId);				
					}else {
						// mosInOpm only gains ids that OPM accepted; deleteMOs relies on this to
						// skip ids that were never added.
						UnifiedMOConstants.mosInOpm.add(resourceId);
					}
				
				}catch(Exception e) {
					e.getMessage();
				}		
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}					
	}
	
	/**
	 * Sends at most one change per call, chosen in this order: a non-zero STATE, then DISPLAYNAME,
	 * then a host refresh when UPDATEHOST is "true", then TYPE. For example, props with STATE "5"
	 * and a DISPLAYNAME send only state "1". If none apply, only resourceID is sent.
	 */
	public static void updateMO(Properties props) {
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		JSONObject response = null;
		String resourceId = props.getProperty("RESOURCEID");
		String displayName = props.getProperty("DISPLAYNAME");				
		// A non-numeric STATE, or a missing RESOURCEID at the put below, throws before the try
		// block, so the exception leaves updateMO; in updateMOs this ends the loop for the
		// remaining items.
		int syncState = props.getProperty("STATE") != null ? Integer.parseInt(props.getProperty("STATE")) : 0;
		boolean updateHost = props.getProperty("UPDATEHOST") != null && props.getProperty("UPDATEHOST").equals("true");
		String resourceType = props.getProperty("TYPE");		
		
		parameters.put("resourceid",resourceId);				
		
		try {
			if(syncState != 0) {
				// Uses the same remapping as addMO: -1 becomes 7, 1 becomes 2, 5 becomes 1, and
				// other values pass through.
				int severity = syncState;
				if (severity == -1)
					severity = 7;
				if(severity == 1)
					severity = 2;
				else if(severity == 5)
					severity = 1;
				parameters.put("state", "" + severity);
			}else if (null != displayName) {
				parameters.put("displayname", displayName);
			}else if(updateHost) {
				// RESOURCETYPE, when given, overrides the type looked up from the database for the
				// host lookup; TYPE is separate and is only used in the last branch.
				String type = props.getProperty("RESOURCETYPE") != null ? props.getProperty("RESOURCETYPE") : DBUtil.getResourceType(resourceId);
				String resourceName = DBUtil.getResourceNameFromId(resourceId);
				Properties hostAndIp = UnifiedMOUtil.getHostAndIp(type, resourceName, resourceId);
				if (hostAndIp != null && !hostAndIp.isEmpty())
				{
					String hostName = String.valueOf(hostAndIp.get("FQDN"));
					// FQDN wins when it holds a real value; otherwise HOSTNAME is used. If neither
					// is usable, source is left out and only resourceID is sent.
					if ("null".equalsIgnoreCase(hostName) || "".equalsIgnoreCase(hostName)) {
						String hostname = String.valueOf(hostAndIp.get("HOSTNAME"));
						if (!("null".equalsIgnoreCase(hostname) || "".equalsIgnoreCase(hostname)))
						{
							parameters.put("source", hostname);
						}
					}
					else
					{
						parameters.put("source", hostName);
					}
				}
			}else if(resourceType != null) {
				parameters.put("type",resourceType);
			}
		}catch(Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.updateMO() | Exception occurred in updating "
					+ (syncState != 0 ? "State severity" : "displayname") + " of ResourceID: " + resourceId );
			e.printStackTrace();
		}	
		
		try {
			
			// The update is sent even when the branch above threw, carrying whatever fields were
			// put before the failure; for example, a failed host lookup sends only resourceID.
			response = updateManagedObjectInOPM(parameters);
			if (response.has("error")) { 
				AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.updateMO() | MO update failed. ResourceID: " + resourceId);				
			}
			
		}catch(Exception e) {
			e.getMessage();
		}			
	}
	
	/**
	 * Removes the id from mosInOpm only when the response has no "error" key. A null response
	 * throws inside the try and is swallowed, which leaves the id listed.
	 */
	public static void deleteMO(String resourceId) {
		JSONObject response = null;
		try {
			
			response = deleteManagedObjectInOPM(resourceId);
			if (response.has("error")) {
				AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.deleteMO() | MO deletion failed. ResourceID: " 
							+ resourceId + " | Response: " + response.toString());	
	        } else { 
				UnifiedMOConstants.mosInOpm.remove(resourceId);          
            }
						
		}catch(Exception e) {
			e.getMessage();
		}			
	}
		
	/**
	 * Reconciles the two sides once. It deletes from OPM the ids OPM holds that this application
	 * no longer has, and adds this application's ids that OPM lacks when isTypeAllowed accepts
	 * their type. On mssql it reads OPM's APMObject table through a cross-database name; otherwise
	 * it uses the list API. Tasks are started with start() and not awaited, so the final log line
	 * only means they were launched.
	 */
	public static void syncedMOCheck() {
		
		String opmCheckQuery = "";
		String apmCheckQuery = "";
		String opmMosQuery = "";
		String selectQuery = "";
		ResultSet rs = null;
		
		try {
			Properties opmDbDetails = new Properties();		
			opmDbDetails = getOpmDbDetails();
			
			String dbPort = opmDbDetails.getProperty("dbport");
            // Each value is kept only if it matches its pattern; otherwise it is replaced by null
            // before being placed in the query text.
            String dbName = SecurityUtil.matchPattern(opmDbDetails.getProperty("dbname"), "^[\\p{L}\\_][\\p{L}\\p{N}@$#\\_\\-]{0,128}$") ? opmDbDetails.getProperty("dbname"):null;
            String db = opmDbDetails.getProperty("db");
            String userName = SecurityUtil.matchPattern(opmDbDetails.getProperty("username"), "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$") ? opmDbDetails.getProperty("username"):null;
            String password = SecurityUtil.matchPattern(opmDbDetails.getProperty("password"), "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\&\\;\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$") ? opmDbDetails.getProperty("password"):null;	
            
            if("pgsql".equalsIgnoreCase(db)) {
	            // Query to get resources present in OPM not present in APM
	            opmCheckQuery = "SELECT * FROM dblink('port=" + dbPort + " dbname=" + dbName + " user=" + userName + " password=" + password + "','SELECT RESOURCEID FROM APMObject;') as t2 (RESOURCEID text)" +  
	        						" WHERE NOT EXISTS (SELECT RESOURCEID FROM AM_ManagedObject);";  		
	    		// Query to get resources present in APM not present in OPM
	            apmCheckQuery = "SELECT RESOURCEID FROM AM_ManagedObject t1 " + 
	    				"WHERE NOT EXISTS (SELECT * FROM dblink('port=" + dbPort + " dbname=" + dbName + " user=" + userName + " password=" + password + "','SELECT RESOURCEID FROM APMObject;') AS t2 (RESOURCEID bigint)" + 
	    				" WEHRE t1.RESOURCEID=t2.RESOURCEID)AND TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType) AND RESOURCEID > 10000000 AND TYPE NOT LIKE 'HAI' AND TYPE NOT LIKE 'Network' AND TYPE NOT LIKE 'OpManager-%' AND T1.TYPE NOT LIKE '%Site24x7%';";    		
    		}else {
    			
    			// dbName..APMObject addresses a table in another database on the same server,
    			// using that database's default schema.
    			opmCheckQuery = "SELECT T2.RESOURCEID FROM " + dbName + "..APMObject T2" +  
	        						" LEFT JOIN AM_ManagedObject T1 ON T1.RESOURCEID = T2.RESOURCEID" + 
    								" WHERE T1.RESOURCEID IS NULL;";  		
	    		
	            apmCheckQuery = "SELECT T1.RESOURCEID FROM AM_ManagedObject T1" + 
	    				" LEFT JOIN  " + dbName + "..APMObject T2 ON T1.RESOURCEID = T2.RESOURCEID"+
	    				" WHERE T2.RESOURCEID IS NULL"+
	    				" AND T1.TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType)"+
	    				" AND T1.TYPE NOT LIKE 'HAI' AND T1.TYPE NOT LIKE 'Network' AND T1.TYPE NOT LIKE 'OpManager-%' AND T1.TYPE NOT LIKE '%Site24x7%';";
	            
	            opmMosQuery = "SELECT RESOURCEID FROM "+dbName+"..APMObject";
        	}
            
            	if("mssql".equalsIgnoreCase(db)) {
            		// Ids already in OPM are appended to mosInOpm; this branch adds to the
            		// existing list rather than replacing it.
            		rs = AMConnectionPool.executeQueryStmt(opmMosQuery);
	    			while(rs.next()) {
	    				UnifiedMOConstants.mosInOpm.add(rs.getString(1));
	    			}
	    			
	    			rs.close();			
	    			
	            	rs = AMConnectionPool.executeQueryStmt(opmCheckQuery);				
		            while(rs.next()) {
		            	AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.syncedMOCheck() | Deleting extra MO present in OPM | ResourceId: "+rs.getString("resourceid"));
		                // One handler is created per extra id and started immediately; the loop
		                // does not wait for it.
		                UnifiedMOHandler deleteMo = new UnifiedMOHandler("delete",rs.getString(1));
		                deleteMo.start();
		            }
		            rs.close();
		            rs = AMConnectionPool.executeQueryStmt(apmCheckQuery);			
		            while(rs.next()) {
		            	String resourceId = rs.getString(1);
		            	// The SQL already filters types by pattern, but isTypeAllowed also applies
		            	// the monitor-type validity check and the server-type setting.
		            	if(isTypeAllowed(Long.parseLong(resourceId))) {
		                	AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.syncedMOCheck() | Adding MO not present in OPM | ResourceId: "+rs.getString("RESOURCEID"));
		                	// getMoPropsFromDb returns null when no row matches, and that null is
		                	// passed to the handler unchanged.
		                	UnifiedMOHandler addMo = new UnifiedMOHandler("add", getMoPropsFromDb(resourceId));
		                    addMo.start();
		            	}
		            }
            		
            	}else {            		
            		
            		JSONObject response = null;
            		ArrayList<String> resIdsInOpm = null; //IDs fetched using APIs
            		ArrayList<String> resIdsInApm = new ArrayList <String>(); //IDs fetched using directly APM DB
            		
            		//Listing resource IDs which needed for OpManager
            		selectQuery = "SELECT RESOURCEID FROM AM_MANAGEDOBJECT WHERE TYPE IN " +
    						"(SELECT ResourceType FROM AM_ManagedResourceType) AND TYPE NOT LIKE 'HAI'"; 
           		
            		// The APM side is every managed object whose type is a managed resource type,
            		// except HAI. The Network, OpManager- and Site24x7 exclusions happen later in
            		// isTypeAllowed, and only for adds.
            		rs = AMConnectionPool.executeQueryStmt(selectQuery);
            		while(rs.next()) {
            			resIdsInApm.add(rs.getString(1));
            		}
            		
	        		response = getListOfManagedObjectInOPM();				
	        		resIdsInOpm = convertJsonObjectToArrayList(response); //Listing all resource Ids from OpManager using list MOs API
	        		// mosInOpm is replaced by a synchronized copy of the fetched list, or by an
	        		// empty list if the fetch or parse failed, so it reflects OPM at this moment,
	        		// before any delete is started.
	        		UnifiedMOConstants.mosInOpm = Collections.synchronizedList(resIdsInOpm!=null?new ArrayList<String>(resIdsInOpm):new ArrayList<String>());
	        		
	        		if(resIdsInOpm!=null && !(resIdsInOpm.isEmpty())) {
	        			//Fetches the IDs present only in OpManager and not in APM
	        			ArrayList<String> resIdsOnlyInOpm = new ArrayList <String>(resIdsInOpm);
		        		// Example: APM ids [1, 2, 3] and OPM ids [2, 3, 4] leave [4] to delete;
		        		// the second pass below leaves [1] to add.
		        		resIdsOnlyInOpm.removeAll(resIdsInApm!=null?resIdsInApm:new ArrayList<String>());
		        		
		        		if(!(resIdsOnlyInOpm.isEmpty())) {
		        			for (String resId : resIdsOnlyInOpm) {
		        				AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.syncedMOCheck() | Deleting extra MO present in OPM | ResourceId: "+resId);
				                UnifiedMOHandler deleteMo = new UnifiedMOHandler("delete",resId);
				                deleteMo.start();				
		        			}
		        		}
	        		}
	        		
	        		// The list is fetched again after the deletes were started. Only OPM-only ids
	        		// are deleted, so they cannot change the APM-only difference computed next. If
	        		// this fetch fails, resIdsInOpm is null, and every APM id is treated as
	        		// missing and offered for adding.
	        		response = getListOfManagedObjectInOPM();				
	        		resIdsInOpm = convertJsonObjectToArrayList(response); //Listing all resource Ids from OpManager using list MOs API
	        		
	        		if(resIdsInApm!=null && !(resIdsInApm.isEmpty())) {
	        			//Fetches the IDs present only in APM and not in OpManager
	        			ArrayList<String> resIdsOnlyInApm = new ArrayList <String>(resIdsInApm);
	        			resIdsOnlyInApm.removeAll(resIdsInOpm!=null?resIdsInOpm:new ArrayList<String>());
	        			
	        			if(!(resIdsOnlyInApm.isEmpty())) {
		        			for (String resId : resIdsOnlyInApm) {
		        				if(isTypeAllowed(Long.parseLong(resId))) {
		        					AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.syncedMOCheck() | Adding MO not present in OPM | ResourceId: "+resId);
				                	UnifiedMOHandler addMo = new UnifiedMOHandler("add", getMoPropsFromDb(resId));
				                    addMo.start();
		        				}
		        			}
		        		}
	        		}	        		            		
            	}        
            AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.syncedMOCheck() | MOs are synced in OPM");
		}catch(Exception e) {
			 AMLog.logApmPlugin("UnifiedMO :: Exception Occurred in UnifiedMOUtil.syncedMOCheck() | Error: "+e.getMessage());
			 e.printStackTrace();
		} finally {
			// Closes whichever ResultSet rs last held; in the mssql branch, earlier ones are
			// closed before rs is reassigned.
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	
	public static String getDbPort(String url) {
		 String jdbcUrl = url;
		 int startIndex = jdbcUrl.lastIndexOf(":") + 1;
		 int endIndex = jdbcUrl.indexOf(DBQueryUtil.isPgsql() ? "/" : ";", startIndex);
		 String port = jdbcUrl.substring(startIndex, endIndex);
		 return port;
 	}
	
	public static String getDatabaseName(String url) {
		String dbName = "";
		int startIndex = DBQueryUtil.isPgsql() ? url.lastIndexOf('/')+1 :  url.indexOf('=')+1;
		int endIndex = DBQueryUtil.isPgsql() ? url.indexOf('?') : url.indexOf(";", url.indexOf('=')+1);
		dbName = url.substring(startIndex, endIndex);
		return dbName;
		
	}
	
	/**
	 * Only ids currently listed in mosInOpm are sent to OPM, so ids never added, or missing after
	 * a failed list fetch, are skipped. Deletes run one at a time on the calling thread.
	 */
	public static void deleteMOs(List<String> resourceIds) {
		try {
			for(String resourceId : resourceIds) {								
				if (UnifiedMOConstants.mosInOpm.contains(resourceId)) {					
					deleteMO(resourceId);
				}
			}				
		}catch (Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.deleteMOs() | Exception Occurred while deleting MOs");	
			e.printStackTrace();
		}			
	}
	
	/**
	 * Updates run one after another; an exception escaping updateMO (see its STATE parsing) stops
	 * the rest of the list.
	 */
	public static void updateMOs(ArrayList<Properties> mosProps) {
		try {
			for (Properties moProps : mosProps) {
				updateMO(moProps);
			}
		}catch (Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.updateMOs() | Exception Occurred while updating MOs");				
			e.printStackTrace();
		}			
	}
	
	/**
	 * Expects "ResourceID" to be a string of the form "[a, b, c]": the first and last characters
	 * are dropped and the rest is split on ", ". For example, "[101, 102]" gives ["101", "102"],
	 * while "[]" gives a one-element list holding "". Returns null if the response is null or
	 * lacks the key.
	 */
	public static ArrayList<String> convertJsonObjectToArrayList (JSONObject jsonResIdList) {
		ArrayList<String> resIdList = null;
		try {
			String listString = jsonResIdList.getString("ResourceID");
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.convertJsonObjectToArrayList() | listString: " + listString, 3);			
			listString = listString.substring(1, listString.length() - 1);
			String[] resIds = listString.split(", ");
			resIdList = new ArrayList<>(Arrays.asList(resIds));
		}catch (Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.convertJsonObjectToArrayList() | Exception Occurred while converting JsonList to ArrayList");
			e.printStackTrace();
		}	
		return resIdList;
	}
	
	/**
	 * Looks up the type for the id and applies the rules of isTypeAllowed(String).
	 */
	public static boolean isTypeAllowed(Long resourceId) {
		String type = DBUtil.getResourceType(String.valueOf(resourceId));
		return isTypeAllowed(type);
	}
	
	/**
	 * Rejects empty, null, HAI and invalid monitor types; rejects server types unless the global
	 * setting am.unifiedmo.sync.server is true; and rejects Network and types that start with
	 * "OpManager-" or contain "Site24x7". The null check comes before isValidMonitorType, so that
	 * call never receives null.
	 */
	public static boolean isTypeAllowed(String type) {
		boolean allowed = true;
		if ((("").equalsIgnoreCase(type)) || (type == null)
				|| ("HAI").equalsIgnoreCase(type) || !DBUtil.isValidMonitorType(type) ) {
			allowed = false;
		} else if (UnifiedMOConstants.serverTypes.contains(type) && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.unifiedmo.sync.server")) {
			allowed = false;
		} else if (type.equalsIgnoreCase("Network") || type.startsWith("OpManager-") || type.contains("Site24x7")) {
			allowed = false;
		}
		return allowed;
	}
	
	/**
	 * Returns TYPE, DISPLAYNAME, RESOURCENAME and RESOURCEID, the keys addMO reads. Returns null
	 * when no row matches, when the id is not numeric, or when a null column makes put throw.
	 */
	public static Properties getMoPropsFromDb(String resourceId) {
		Properties moProps = null;
		
		String moSelectQuery = "SELECT RESOURCEID,TYPE,DISPLAYNAME,RESOURCENAME FROM AM_MANAGEDOBJECT WHERE RESOURCEID = ? ;";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = AMConnectionPool.getPreparedStatement(moSelectQuery);
			ps.setLong(1, Long.valueOf(resourceId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				moProps = new Properties();
				moProps.put("TYPE", rs.getString("TYPE"));
				moProps.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				moProps.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				moProps.put("RESOURCEID", resourceId);
			}			
		}catch (Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOUtil.getMoPropsFromDb() | Exception occurred while fetch MO details from DB for ResourceId: " + resourceId);
			e.printStackTrace();	
		}finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return moProps;
	}
	
	/**
	 * Returns the shared "AddMo" scheduler, creating and starting it on the first request; later
	 * calls get the same instance by name. Returns null if creation fails.
	 */
	public static Scheduler getAddMoThreadScheduler() {
		Scheduler schedular = null;		
		try {	
			schedular = Scheduler.getScheduler("AddMo");
			if(schedular == null) {
				schedular = Scheduler.createScheduler("AddMo");
				schedular.start();			
			}	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return schedular;
	}
	
	/**
	 * Queues one syncCheck handler run for the next 21:00 on the "UnifiedMOSyncCheck" scheduler.
	 * The flag keeps the scheduler from being created more than once per class load; each call
	 * adds another scheduled task.
	 */
	public static void scheduleSyncCheck(){
		try {
			if(!initializedSycnSch) {
				Scheduler syncCheckSch = Scheduler.createScheduler("UnifiedMOSyncCheck");
				syncCheckSch.start();		
				initializedSycnSch = true;
			}
			Scheduler syncCheckSch = Scheduler.getScheduler("UnifiedMOSyncCheck");
			syncCheckSch.scheduleTask(new UnifiedMOHandler("syncCheck"), getNextScheduleTime());
		}catch(Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOHandler.scheduleSyncCheck() | Exception occurred :: Error: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the next 21:00 in local time as epoch milliseconds. The condition reduces to hour >=
	 * 21, so a call at 20:59 picks today and a call at 21:00 or later picks tomorrow. Seconds and
	 * milliseconds are not reset, so a call at 14:35:12 gives 21:00:12 today. If an exception
	 * occurs, the result is 0.
	 */
	public static long getNextScheduleTime() {
		long nextScheduleTime = 0;
		Date date = null;
		try {
			Calendar cal = Calendar.getInstance();
	        if (cal.get(Calendar.HOUR_OF_DAY) > 21 || 
	        	(cal.get(Calendar.HOUR_OF_DAY) == 21 && cal.get(Calendar.MINUTE) >= 0)) {
	        	cal.add(Calendar.DATE, 1);
	        }
	        cal.set(Calendar.HOUR_OF_DAY, 21);
	        cal.set(Calendar.MINUTE, 0);
	        nextScheduleTime = cal.getTimeInMillis();
	        date = cal.getTime();
		}catch(Exception e) {
			e.printStackTrace();
		}
        AMLog.logApmPlugin("UnifiedMO :: UnifiedMOHandler | scheduled time for sync check task: " + date);
        return nextScheduleTime;
    }
	
	/**
	 * Returns host details as Properties keyed FQDN or HOSTNAME (the keys addMO and updateMO
	 * read), or null. APM-Insight instances resolve their stored host and applications get none.
	 * Other types use AppManagerInetAddress first and FaultUtil when that gives nothing, unless
	 * the type is listed as unsupported by AppManagerInetAddress, in which case FaultUtil is used
	 * directly.
	 */
	public static Properties getHostAndIp(String resourcetype, String resourceName, String resourceId) {
			
		Properties hostAndIp = null;		
		try {
			if ("APM-Insight-Instance".equalsIgnoreCase(resourcetype)) {
				
				String query = "SELECT HOST FROM APM_Instances WHERE RESOURCEID = " + Long.parseLong(resourceId) + ";";
				ResultSet rs = null;
				hostAndIp = new Properties();
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					if (rs.next()) {
						String host = rs.getString(1);
						// If the stored host cannot be resolved, getByName throws, and the catch
						// stores the raw host as HOSTNAME instead.
						String fqdn = InetAddress.getByName(host).getCanonicalHostName();
						hostAndIp.put("FQDN", fqdn);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hostAndIp.put("HOSTNAME", rs.getString(1));
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				
			} else if ("APM-Insight-Application".equalsIgnoreCase(resourcetype)) {
				// No host details for applications.
			} else if(!UnifiedMOConstants.typesWithNoAPMInetAddressSupport.contains(resourcetype)) {
				// For server types already in OPM, the resolved host details are refreshed before
				// the lookup below reads them.
				if(UnifiedMOConstants.serverTypes.contains(resourcetype) && UnifiedMOConstants.mosInOpm.contains(resourceId)) {
					AppManagerInetAddress.getInstance().updateResolvedHostDetails(Long.parseLong(resourceId), resourcetype);
				}
				hostAndIp = AppManagerInetAddress.getInstance().getHostDetailsByResourceID(Long.parseLong(resourceId), true);
				AMLog.debug("UnifiedMO :: UnifiedMOUtil.getHostAndIp() :: Fetching resolved host with AppManagerInetAddress | HostAndIp is not null: " + ((hostAndIp!= null)?"true":"false") );
				if(hostAndIp != null && !hostAndIp.isEmpty()) {
					return hostAndIp;
				}
				hostAndIp = FaultUtil.getHostAndIp(resourcetype, resourceName, resourceId);
				AMLog.debug("UnifiedMO :: UnifiedMOUtil.getHostAndIp() :: Fetching resolved host using FaultUtil.getHostAndIp() | HostAndIp is not null: " + ((hostAndIp!= null)?"true":"false") );
			} else { 
				hostAndIp = FaultUtil.getHostAndIp(resourcetype, resourceName, resourceId);
				AMLog.debug("UnifiedMO :: UnifiedMOUtil.getHostAndIp() :: Fetching resolved host using FaultUtil.getHostAndIp() | HostAndIp is not null: " + ((hostAndIp!= null)?"true":"false") );
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hostAndIp;	
	}
	
	/**
	 * Returns true only in plugin mode on a server that is not the admin server.
	 */
	public static boolean isUnifiedMoOpAllowed() {
		boolean allowed = false;
		if(PluginUtil.isPlugin() && !EnterpriseUtil.isAdminServer()){
			allowed = true;
		}
		return allowed;
	}
	
	/**
	 * Collects the values syncedMOCheck needs: db from this application's database type, dbname
	 * and dbport parsed from the URL in OPM's params file, and username and password from this
	 * application's conf/database_params.conf under the working directory. Fields set before an
	 * exception stay in the returned Properties; the rest are missing.
	 */
	public static Properties getOpmDbDetails() { 
		
		Properties prop = new Properties();
		String opmDatabaseparamsconf = RequestUtil.OPM_DB_PARAMS_FILE;
        String apmDbParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";       
        OPMDBParamsParser dbpOPM = null;
        String opmDbUrl = "";  
        
        try {
        	dbpOPM = OPMDBParamsParser.getInstance(new File(opmDatabaseparamsconf));
        	opmDbUrl = dbpOPM.getURL();
        	//fetching values from OPM db params config
        	prop.put("db", DBQueryUtil.isPgsql() ? "pgsql" : "mssql");
        	prop.put("dbname", getDatabaseName(opmDbUrl != "" ? opmDbUrl : "OpManagerDB"));
        	prop.put("dbport", getDbPort(opmDbUrl));
        	//fetching values from APM db params config
            DBParamsParser dbpAPM = DBParamsParser.getInstance(new File(apmDbParamsFile));
            prop.put("username", dbpAPM.getUserName());
            prop.put("password", dbpAPM.getPassword());
            
        }catch(Exception e) {
        	e.printStackTrace();
        }	
		return prop;
	}

	
}
