package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for a setup where each managed server owns one fixed block of RANGE resource ids, so the
 * server index is resourceId / RANGE.
 */
public class EnterpriseUtil {
    /**
     * Width of each managed server's resource id block, e.g. resource id 30000123 / 10000000 = 3,
     * so it belongs to server 3, whose block starts at 30000000.
     */
    public static int RANGE=10000000;
    public static boolean isAdminServer = false;
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator +"conf" + File.separator + "delete_commands.list";
    public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";
    private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();

    /**
     * Fills the per-server monitor count cache from maps whose SERVERID and MONITORSCOUNT values
     * are strings. A missing or non-numeric SERVERID throws out of the loop, while a bad
     * MONITORSCOUNT is stored as 0. A repeated SERVERID keeps the last count.
     */
    public static void initializeMonitorCountCache(List managedServerList){
    	for(int i = 0; i < managedServerList.size(); i++){
    		HashMap<String, String> masInfo = (HashMap) managedServerList.get(i);
    		int serverId = Integer.parseInt(masInfo.get("SERVERID"));
    		int monitorCnt = 0;
    		// A null or non-numeric count ends up here as NumberFormatException, so such a server
    		// is cached with 0 rather than skipped.
    		try{
    			monitorCnt = Integer.parseInt(masInfo.get("MONITORSCOUNT"));
    		}catch(NumberFormatException nfe){
    			monitorCnt = 0;
    		}
    		masMonitorCountMap.put(serverId, monitorCnt);
    	}
    	AMLog.debug("EnterpriseUtil::initializeMonitorCountCache() masMonitorCountMap:"+masMonitorCountMap);
    }
	
    /**
     * Adds resourceId as a child of the group haid. When the type has both a health and an
     * availability attribute, it also links the child's attributes to the group's attributes 18
     * and 17. Any failure is only logged, so the parent-child row may exist without the RCA rows.
     */
    public static void associateToMonitorGroup(int haid, String monitorType, int resourceId){
    	try{
        	AMLog.debug("EnterpriseUtil::associateToMonitorGroup() monitorGrp:"+haid+"\t monitorType:"+monitorType+"\t\tresourceId:"+resourceId);
	    	DBUtil.insertParentChildMapper(haid, resourceId);
        	String healthId = com.adventnet.appmanager.dbcache.AMAttributesCache.getHealthId(monitorType);
        	String availabilityId = com.adventnet.appmanager.dbcache.AMAttributesCache.getAvailabilityId(monitorType);
        	AMLog.debug("EnterpriseUtil::associateToMonitorGroup() healthId:"+healthId+"\tavailabilityId:"+availabilityId);
        	// The two RCA rows are written together or not at all. A type missing either id gets
        	// only the parent-child mapping.
        	if(healthId != null && availabilityId != null){
        	    long healthIdL = Long.parseLong(healthId);
        	    long availabilityIdL = Long.parseLong(availabilityId);
        	    ArrayList<String> rcamapper = new ArrayList<String>();
        		rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+haid+","+18+","+resourceId+","+healthIdL+")");
        		rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+haid+","+17+","+resourceId+","+availabilityIdL+")");
        		AMBatchStmtExecutor.executeBatch(rcamapper);
        	}
        	
    	}catch(Exception e){
    		AMLog.debug("EnterpriseUtil::associateToMonitorGroup() Error while associating monitor with resourceid "+resourceId+" of type "+monitorType+" to monitor group with haid:"+haid, e);
    	}
    }
    /* This is used to get the List of MAS GROUP NAME */
    public static ArrayList<String> getMASGroupNameList(){
	    ResultSet rs = null;
	    ArrayList<String> aListOfMasGroupNames = null;;
	    try {
		aListOfMasGroupNames = new ArrayList<String>(); 
		String query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE MASGROUPNAME IS NOT NULL";
		rs = AMConnectionPool.executeQueryStmt( query);
		while(rs.next()){
		    String group = rs.getString(1);
		    group = group.trim();
		    // Names are trimmed before the duplicate check. Blank names are dropped, and names
		    // differing only by surrounding spaces collapse to one. On a query error the names
		    // read so far are still returned.
		    if(group.length() != 0 && !aListOfMasGroupNames.contains(group)){
			aListOfMasGroupNames.add(group);
		    }
		}
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	    finally {
		AMConnectionPool.closeStatement(rs);
	    }
	    return aListOfMasGroupNames;
	}
	
    public static boolean checkMASGroupExists(String masGroupName){
		boolean exists = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
		    // The comparison ignores case, so a group name differing only in case counts as
		    // existing.
		    String query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE LOWER(MASGROUPNAME) = LOWER( ? )";
		    ps = AMConnectionPool.getPreparedStatement(query);
		    ps.setString(1,masGroupName);
		    rs = AMConnectionPool.executeQuery(ps);
		    if(rs.next()){
		    	exists = true;
		    }
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
		finally {
		    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return exists;
    }
    
    /**
     * Returns one map per server in the named group (exact-case match, unlike
     * checkMASGroupExists). SERVERID is derived from ALLOTED_GLOBAL_RANGE rather than read from a
     * column.
     */
    public static List getManagedServersDetailsByGroup(String masGroupName){
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		PreparedStatement psQuery = null;
		HashMap<Integer, String> idApiKeyMap = new HashMap<Integer, String>();
		ResultSet rs = null;
		try {
			// The API keys are loaded first into a map keyed by SERVERID. This lets each server
			// row below look its key up without a query per row. If this step fails, every APIKEY
			// below comes out empty.
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while (rs.next()) {
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			psQuery = AMConnectionPool.getPreparedStatement("select * from AM_MAS_SERVER WHERE MASGROUPNAME=?");
			psQuery.setString(1,masGroupName);
			rs = AMConnectionPool.executeQuery(psQuery);
			Map ammon = null;
			while(rs.next()){
			    ammon = new HashMap();
			    ammon.put("ID",rs.getString("ID"));
			    ammon.put("SERVERNAME",rs.getString("SERVERNAME"));
			    ammon.put("HOST",rs.getString("HOST"));
			    ammon.put("PORT",rs.getString("PORT"));
			    ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
			    ammon.put("STATE",rs.getString("STATE"));
			    ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
			    ammon.put("SSLPORT",rs.getString("SSLPORT"));
			    ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
			    ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));
			    int masId = getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
			    ammon.put("SERVERID", String.valueOf(masId));
			    // AM_MAS_SERVER_EXT is keyed by the server index, so the derived masId is the
			    // lookup key. A missing key becomes an empty string, never null.
			    String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", (apiKey != null) ? apiKey : "");
			    ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
			    ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
			    ammon.put("ENABLE",rs.getString("ENABLE"));
			    ammon.put("STATE",rs.getString("STATE"));
			    ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));
			    list.add(ammon);
			}
		    }
		    catch (Exception e) {
			e.printStackTrace();
		    }
		    finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,psQuery);
		    }
		    return list;
    }
    
    /* This is used to get the display name of the managed server owning the resource id */
    	public static String getManagedServerNameWithPort(String resourceId){
    	    String managedServerName = "";
    	    try{
    		int rangeId = Integer.parseInt(resourceId)/RANGE;
    		managedServerName = getManagedServerNameWithPort(rangeId);
    	    }catch (Exception e) {
    		e.printStackTrace();
    	    }
    	    return managedServerName;
    	}
    	
    	
    	/**
    	 * Takes a server index, not a resource id, and scales it back to the block start stored in
    	 * ALLOTED_GLOBAL_RANGE, e.g. 3 becomes 30000000. With several matching rows the last one
    	 * read wins, and with none the result is "".
    	 */
    	public static String getManagedServerNameWithPort(int rangeId){
    	     String managedServerName = "";
    	     ResultSet rs = null;
    	     try{
    		rangeId = rangeId * RANGE;
    		String query = "select DISPLAYNAME AS NAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+rangeId;
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()){
    		    managedServerName = rs.getString("NAME");
    		}
    	    }catch (Exception e) {
    		e.printStackTrace();
    	    }finally{
    		AMConnectionPool.closeStatement(rs);
    	    }
    	    return managedServerName;
    	}
    	
    public static Map<String, String> getAllManagedServerDisplayName() {
    	return getAllManagedServerDisplayName(null);
	}
	
	/**
	 * The key column is appended to the SQL as given, so it must be a real AM_MAS_SERVER column
	 * name. A null key column uses ALLOTED_GLOBAL_RANGE. Keys are the column's string form, and
	 * duplicate keys keep the last row.
	 */
	public static Map<String, String> getAllManagedServerDisplayName(String columnNameAsMapKey) {
		ResultSet rs = null;
		Map<String, String> allMasDispNames = new HashMap<String, String>();
		try {
			if(columnNameAsMapKey == null) {
				columnNameAsMapKey = "ALLOTED_GLOBAL_RANGE";
			}
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT").append(" ").append(columnNameAsMapKey).append(",");
			queryBuilder.append("DISPLAYNAME");
			queryBuilder.append(" from AM_MAS_SERVER");

			AMLog.debug("EnterpriseUtil.getAllManagedServerDisplayName:Query::::"+ queryBuilder);
			rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
			while(rs.next()){
				String key = rs.getString(1);
				String value = rs.getString(2);
				allMasDispNames.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return allMasDispNames;
	}
    /**
     * Rounds a resource id down to the start of its block, e.g. "30000123" gives "30000000".
     * Returns null for a non-numeric id.
     */
    public static String getAllotedRange(String resourceId){
	try{
	    int rangeId = Integer.parseInt(resourceId)/RANGE;
	    rangeId = rangeId * RANGE;
	    return String.valueOf(rangeId);
	}catch (Exception ex) {
	    ex.printStackTrace();
	    return null;
	}
    }
    
    
    /**
     * Returns the half-open id block [start, end) of a server, e.g. server 3 gives {30000000,
     * 40000000}. The multiplication is done in long so large indexes do not overflow int.
     */
    public static long[] getResourceIDRangeForMAS(int serverID)
    {
    	long[] range = new long[2];
    	
    	range[0] = (long)serverID * RANGE;
  
    	range[1] = (long)(serverID+1) * RANGE;
    	  	
    	return range;
    }
    
    
    /*This is used to get the icons of the MAS rep status*/
    public static String getStatusImage(int statusCode){
	   // Any status other than 1000 shows the down icon.
	   String toReturn = "/images/icon_availability_down.gif";
	   if(statusCode == 1000){
	       toReturn = "/images/icon_availability_up.gif";
	   }
	   return toReturn;
    }
    
    /**
     * Returns the stored API key of the given server index, or null when there is no row or the
     * query fails.
     */
    public static String getAPIKeyForMAS(String serverIndex){
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		ps = AMConnectionPool.getPreparedStatement("select "+ DBQueryUtil.decodeToString("APIKEY") +" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=?");
    		ps.setString(1, serverIndex);
    		rs = AMConnectionPool.executeQuery(ps);
		if(rs.next()){
	    	return rs.getString("APIKEY");
		}
		return null;
		}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    	}
    }
    
    /**
     * Only on an admin server, drops ids below the distributed start id and keeps the rest in
     * order, comma separated. If any token or the start id is not numeric, the input is returned
     * unchanged. If every id is dropped, the result is "".
     */
    public static String removeAAMResourceIds(String resourceIds){
		  if(!isAdminServer()){
		   return resourceIds;
		  }
		  StringBuilder toreturn = new StringBuilder();
		  try{
		   StringTokenizer tokenObj = new StringTokenizer(resourceIds,",");
		   while(tokenObj.hasMoreTokens()){
		    String token = tokenObj.nextToken();
		    if(Long.parseLong(token)>=Integer.parseInt(getDistributedStartResourceId())){
		     toreturn.append(token).append(",");
		    }
		   }
		   if(toreturn.length()>0){
		    toreturn.deleteCharAt(toreturn.length()-1);
		   }
		  }catch(Exception ex){
		   ex.printStackTrace();
		   return resourceIds;
		  }
		  return toreturn.toString();
		 }
	  
	  /**
	   * Joins the server's row to its extension row through ALLOTED_GLOBAL_RANGE / RANGE =
	   * SERVERID. Returns an empty Properties when no row matches or the query fails. A null
	   * column value would make setProperty throw and be caught here, leaving earlier keys set.
	   */
	  public static Properties getMASDetailsOfResourceId(long resourceid){
	        Properties masDetails = new Properties();
	        ResultSet rs = null;
	        try{
	            int masServerId = getManagedServerIndex(resourceid);
	            String query = "SELECT S.HOST, S.SSLPORT, "+ DBQueryUtil.decodeToString("E.APIKEY") +" AS APIKEY FROM AM_MAS_SERVER S, AM_MAS_SERVER_EXT E WHERE S.ALLOTED_GLOBAL_RANGE/"+RANGE+ " = E.SERVERID AND E.SERVERID = "+ masServerId;
	            rs = AMConnectionPool.executeQueryStmt(query);
	            if(rs.next()){
	                masDetails.setProperty("host", rs.getString("HOST"));
	                masDetails.setProperty("port", rs.getString("SSLPORT"));
	                masDetails.setProperty("apikey", rs.getString("APIKEY"));
	                masDetails.setProperty("probeID", Integer.toString(masServerId));
	            }
	        }catch (Exception ex) {
	            ex.printStackTrace();
	        }finally{
	    		AMConnectionPool.closeResultSet(rs);
	    	}
	        return masDetails;
	    }
	  
	  /**
	   * Quotes each element without escaping, e.g. [a, b] gives 'a','b'. An empty list gives "".
	   */
	  public static String convertListToString(List<String> listOfString){
	      StringBuilder toReturn = new StringBuilder();
	      for(int i = 0; i < listOfString.size() ; i++){
		  String str = listOfString.get(i);
		  toReturn.append("'").append(str).append("'");
		  if(i != listOfString.size()-1){
		      toReturn.append(",");
		  }
	      }
	      return toReturn.toString();
	  }
	  
	  /**
	   * Joins the elements with commas and no quoting. An empty list gives "".
	   */
	  public static String convertListToBuffer(List<String> finalIds){
	      StringBuilder children = new StringBuilder();
	      for(int i = 0; i<finalIds.size() ; i++){
		  String chidid = finalIds.get(i);
		  children.append(chidid);
		  if(i != finalIds.size()-1){
		      children.append(",");
		  }
	      }
	      return children.toString();
	  }
	  
	  /**
	   * Strips all brackets and splits on commas, e.g. "[1,2]" gives [1, 2]. Spaces after commas
	   * are kept in the elements. An empty string or "[]" gives an empty list.
	   */
	  public static List<String> convertStringToList(String resIds){
		  String replace = resIds.replace("[", "");
			String listStr = replace.replace("]", "");
			List<String> list = new ArrayList<String>();
			if(StringUtils.isNotEmpty(listStr)){
				list.addAll(Arrays.asList(listStr.split(",")));
			}
		return list;
	  }
	  
	  /**
	   * Appends the given ids to the comma-separated deleteUnknowMonitorOrGroup entry in the
	   * delete commands file. The file is created first if absent so the load below has something
	   * to read. A failed load starts from an empty property set, which overwrites the file's
	   * other entries on store.
	   */
	  public static void deleteUnknowMonitorOrGroup(String[] resourceid){
	        FileInputStream fis = null;
	        FileOutputStream delmofos = null;
	        try{
	            File commands = new File(deleteDetailsFilePath);
	            commands.createNewFile();
	            Properties prop = new Properties();
	            try{
	                fis = new FileInputStream(commands);
	                prop.load(fis);
	            }catch(Exception ex){
	                ex.printStackTrace();
	            }
	            StringBuffer id =  new StringBuffer();
	            // The old value is kept ahead of the new ids, so repeated calls accumulate and
	            // never deduplicate.
	            if(prop.containsKey(deleteUnknowMonitorOrGroup)){
	                id.append(prop.getProperty(deleteUnknowMonitorOrGroup)).append(",");
	            }
	            for(int i = 0 ; i < resourceid.length ; i++){
	                id.append(resourceid[i]).append(",");
	            }
	            // Writes only when the text is non-empty. An empty array with no existing entry
	            // leaves the file untouched.
	            if(id.length() > 0){
	                prop.setProperty(deleteUnknowMonitorOrGroup, id.substring(0, id.length() - 1));
	                // The input stream is not closed before the same file is opened for writing.
	                // Both streams are closed only in the finally block.
	                delmofos = new FileOutputStream(commands);
	                prop.store(delmofos, "");
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }finally{
	            try {
	                if (fis != null) {
	                    fis.close();
	                }
	            }
	            catch (Exception ex) { 
	                ex.printStackTrace();
	            }
	            try {
	                if (delmofos != null) {
	                    delmofos.close();
	                }
	            }
	            catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    }
	  
	  public static List<String> getQuickSyncTableList() {
		    List list = new ArrayList();
		    list.add("AM_ManagedObject");
		    list.add("ExternalDeviceInterfaceDetails");
		    list.add("ExternalDeviceDetails");
		    list.add("AM_AssociatedExtDevices");
		    list.add("AM_ManagedResourceType");
		    list.add("AM_GMapCountryCoord");
		    list.add("AM_GMapCountryResourceRel");
		    list.add("AM_PARENTCHILDMAPPER");
		    list.add("AM_RBMAGENTDATA");
		    list.add("AM_RESOURCE_AGENT_MAPPING");
		    list.add("AM_EUM_PARENTCHILD_MAPPING");
		    list.add("AM_CAM_DC_ATTRIBUTES");
		    list.add("AM_CAM_DC_GROUPS");
		    list.add("AM_CAM_SCREEN");
		    list.add("AM_ArchiverCAMConfig");
		    list.add("ANNOTATION");
		    list.add("Alert");
		    list.add("Event");
		    list.add("DISCOVERYINFO");
		    list.add("DISCOVERYSCANDETAILS");
		    list.add("ADMDISCOVERYINFO");
		    list.add("DISCOVERYTOCREDENTIALMAPPING");
		    list.add("DISCOVEREDDEVICESINFO");
		    list.add("DISCOVEREDSERVICESINFO");
		    list.add("DIAGNOSTICSALERT");
		    list.add("DIAGNOSTICSEVENT");
		    list.add("DIAGNOSTICSANNOTATION");
		    list.add("AM_ATTRIBUTES");
		    list.add("AM_HOLISTICAPPLICATION");
		    list.add("AM_HOLISTICAPPLICATION_EXT");
		    list.add("AM_RESOURCEPOOL_ARGS");
		    return list;
	  }
	  
	  public static List<String> getNormalSyncTableList()
	  {
	    List<String> list = new ArrayList<String>();
	    list.add("AM_MO_DowntimeData");
	    list.add("AM_HEALTH_ALERTDATA");
	    list.add("AM_HOSTINFO");
	    list.add("AM_MinMaxAvgData");
	    list.add("AM_ManagedObjectHistoryData");
	    list.add("AM_EventHistoryData");
	    list.add("AM_MONITOR_DEBUG_INFO");
	    list.add("AM_CONFIGURATION_INFO");
	    list.add("AM_MYSQL_CONFIGURATION_INFO");
	    list.add("AM_UnManagedNodes");
	    list.add("AM_MONITOR_TYPES");
	    list.add("AM_ArchiverConfig");
	    list.add("AM_ARCHIVERCONFIG_EXTN");
	    list.add("AM_RBMDATA");
	    list.add("AM_EUMAGENT_DOWNTIMEDATA");
	    list.add("AM_MYFIELDS_LABELDATA");
	    list.add("AM_MYFIELDS_LISTDATA");
	    list.add("AM_MYFIELDS_TEXTDATA");
	    list.add("AM_MYFIELDS_ENTITYDATA");
	    list.add("AM_VM_GUESTOSMAPPING");
	    list.add("AM_Amazon_EC2InstanceOSMAPPING");
	    return list;
	  }
	  
	  public static List<String> getReportTableList() {
		    List list = new ArrayList();
		    ResultSet rs = null;
		    try
		    {
		      // Collects the archived data table names of attributes that are archived or
		      // reporting-enabled, excluding the configuration tables that the normal sync list
		      // already names.
		      String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";

		      rs = AMConnectionPool.executeQueryStmt(sql);
		      while (rs.next()) {
		        list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		      AMLog.debug("TableDetailUtil.getReportTableList(): Exception " + e.getMessage());
		    } finally {
		      if (rs != null) {
		        AMConnectionPool.closeStatement(rs);
		      }
		    }
		    return list;
		  }
}
