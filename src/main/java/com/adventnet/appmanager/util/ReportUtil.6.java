package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.json.JSONObject;

public class ReportUtil {

	private static ArrayList repoEnabledAttribs = new ArrayList();
	private static java.util.Hashtable attribsForResType = new java.util.Hashtable();
	public static boolean isinvokedAlready = false;
	
	
/**
 * This is an API which is used to get the Status of the Group/Application monitor type.
 * The status is of the format state:count/total, or NA when there is nothing to report.
 * Example: critical:4/6.
 */
	public static String getStatus( String haid, String type )
	{ 
                String query = "" ;
		int totalCount = 0;
		int availabilityCount = 0;
		int healthCount = 0;
		String availabilityStatus = "";
		String healthStatus = "";
		String temp = "";
		String countQuery =	"" ;
		java.util.HashMap AvailabilityIds = new java.util.HashMap();
		boolean isAvailability = false;
		java.util.HashMap HealthIds = new java.util.HashMap();
			 java.util.HashSet haids=new java.util.HashSet();
			Vector groupsVector = new Vector();
			// The id is parsed to a number and turned back into text before it goes into the SQL,
			// so only numeric ids get into the IN lists below.
			haid = String.valueOf(AMSecurityUtil.parseLong(haid));
			DBUtil.getChildIDs(groupsVector,haid);
			// The IN lists cover the group itself plus all its child groups, so resources in
			// nested sub groups are counted too.
			String haidString = Constants.convertVectorToString(haid,groupsVector);
			ResultSet result = null;
			try{
					if(type.equalsIgnoreCase("sys")){
						
						countQuery = "SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP IN "+Constants.serverResGpTypes;
					}else if(type.equalsIgnoreCase("nwd")){
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='NWD' and AM_ManagedResourceType.SUBGROUP <> 'OpManager-Interface' and AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpStor-%' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")";
					}else if(type.equalsIgnoreCase("san")){
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='SAN' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")" ;	
					}
					else if(type.equalsIgnoreCase("emo")){
						 countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='EMO' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")" ; 
					}
					else if(type.equalsIgnoreCase("intf"))
					{
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='NWD' and AM_ManagedResourceType.SUBGROUP = 'OpManager-Interface' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")";
					}
					else{
						countQuery = "SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP NOT IN "+Constants.nonApplicationResGpTypes;
					
					}
				
				result = AMConnectionPool.executeQueryStmt(countQuery);
				// The COUNT query gives a single row, so totalCount ends up as that value. It
				// stays 0 when there are no rows.
				while (result.next()) {
					totalCount = result.getInt(1);
				}
				result.close();
				
				query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='Availability'";
				
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					AvailabilityIds.put(result.getString(1),"Availability");
				}
				result.close();
				
				query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='Health'";
				
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					HealthIds.put(result.getString(1),"Health");
				}
				result.close();	
				if(type.equalsIgnoreCase("sys")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP IN "+Constants.serverResGpTypes;
				}else if(type.equalsIgnoreCase("nwd")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('NWD') and AM_ManagedResourceType.SUBGROUP <> 'OpManager-Interface' AND AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpStor-%' AND PARENTID IN ("+haidString+")";
								}else if(type.equalsIgnoreCase("san")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('SAN') and AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpManager-%' AND PARENTID IN ("+haidString+")";
				}else if(type.equalsIgnoreCase("emo")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('EMO')  AND PARENTID IN ("+haidString+")";
				}
				else if(type.equalsIgnoreCase("intf"))
				{
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.SUBGROUP = 'OpManager-Interface' AND Alert.GROUPNAME='AppManager' AND PARENTID IN ("+haidString+")";
				}
				else{
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP NOT IN "+Constants.nonApplicationResGpTypes;
				}
				
				// The cursor has to be scrollable here, because first() probes for any row and
				// beforeFirst() rewinds before the full scan.
				result = AMConnectionPool.executeQueryStmt(query,true);
				// SEVERITY : 1-critical 4-warning
				if (!result.first()) // No Alerts
				{
					if(totalCount > 0)
					{
						temp = temp + "up" + ":" + "0" + "/" + totalCount;  // If No Alerts - return UP by default
						return temp;
					}
					else
					{
						return "NA";
					}
				}
				
				// This rewinds the cursor so that the while loop starts from the first row again.
				// Without it, next() would skip the row that first() already read.
				result.beforeFirst();
				
				while (result.next()) {	
					
					if(AvailabilityIds.containsKey(result.getString(1))){
						isAvailability = true;
						availabilityStatus = availabilityStatus + result.getString(2) +",";
						if(result.getInt(2) == 1) 
							availabilityCount++;
					}
					
					if(HealthIds.containsKey(result.getString(1))){
						healthStatus = healthStatus + result.getString(2) +",";
						// Health counts every severity below 5, so the count covers both critical
						// (1) and warning (4) rows. That means a warning result can report a count
						// that includes critical resources.
						if(result.getInt(2) < 5) 
							healthCount++;
					}
					
				}
				
				
				// Any availability alert with severity 1 makes the group down. Health alerts are
				// only looked at when no availability alert was found at all. Example:
				// availability severities "4,1," with two of them down out of 6 gives down:2/6.
				if( isAvailability && availabilityStatus.contains("1") ) {
					temp = temp + "down" + ":" + availabilityCount + "/" + totalCount;
				}
				else if( !isAvailability && healthStatus.contains("1") ) {
					temp = temp + "critical" + ":" + healthCount + "/" + totalCount;
				}
				else if( !isAvailability && healthStatus.contains("4") ){
					temp = temp + "warning" + ":" + healthCount + "/" + totalCount;
				}
				else{
					temp = temp + "up" + ":" + "0" + "/" + totalCount;
				}
				
				return temp;
			}catch (Exception e) {
			e.printStackTrace();return null;
		} finally {
			try{
				if (result != null)
					result.close();
				}catch (Exception e) {
				}
		}
		
		
		
	}
	
	/**
	 * This follows only the first parent row at each level, walking one parent chain upward. Ids
	 * that are already present are not added again, but the recursion still goes on, so a cycle in
	 * AM_PARENTCHILDMAPPER would never end.
	 */
	public static ArrayList getAllMGs(ArrayList haids,String resourceid){
		ResultSet result = null;
		String query = "select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()){
				String haidToAdd = result.getString("RESOURCEID");
				if(!haids.contains(haidToAdd))
					haids.add(haidToAdd);
				// The parent that was just found becomes the child in the next lookup. The walk
				// stops when a resource has no parent row.
				getAllMGs( haids, result.getString("RESOURCEID"));
			}
			return haids;
			
			
		}catch(Exception e){
			e.printStackTrace();
			return haids;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		
	}
	
	/**
	 * Only parents of type HAI are collected. Each name is appended under the key for its depth,
	 * so the direct parent goes under "0", its parent under "1", and so on.
	 */
	public static JSONObject getAllMGNames(JSONObject parentGroups,String resourceid,int count){
		ResultSet result = null;
		String query = "select RESOURCENAME,RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()){
				String haidToAdd = result.getString("RESOURCENAME");
				parentGroups.append(String.valueOf(count), haidToAdd);
				count++;
				getAllMGNames( parentGroups, result.getString("RESOURCEID"),count);
			}
			return parentGroups;
		}catch(Exception e){
			e.printStackTrace();
			return parentGroups;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		
	}

	//This method collects the HAIDs of all Sub Groups below the given Group, recursively
	public static List getLastLevelSubGroup(List haids,String resourceid) throws Exception {
		ResultSet result = null;
		try{
			List childHaids = new ArrayList();
			// Unlike the other lookups, the id here is quoted as a string literal.
			String query = "select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID='"+AMSecurityUtil.parseLong(resourceid)+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI'";
			result = AMConnectionPool.executeQueryStmt(query);
			while( result.next() ) {
				childHaids.add(String.valueOf(result.getLong(1)));
			}
			for(int i=0;i<childHaids.size();i++){
				String haid= (String)childHaids.get(i);
				if(!haids.contains(haid)){
					haids.add(haid);
				}
				getLastLevelSubGroup(haids,haid);
			}
			return haids;
	
		}catch(Exception ex){
			ex.printStackTrace();
			return haids;
		}finally{
			AMConnectionPool.closeStatement(result);
		}
	
	
	}

	//This method will return the Monitor Group Type by Group HAID	
	public static String getMonitorGroupType(String resourceid) {
		String mongrType = "Monitor Group";
		String groupType = "";
		String type = "";
		ResultSet rs = null;
		try{
			String query = "select TYPE,GROUPTYPE from AM_HOLISTICAPPLICATION where HAID="+AMSecurityUtil.parseLong(resourceid);
			rs = AMConnectionPool.executeQueryStmt(query);
			// When no row exists, both type and groupType stay empty. That gives "Sub Group",
			// because an empty type is not "0".
			if(rs.next()){
				type = rs.getString("TYPE");			
				groupType = rs.getString("GROUPTYPE");
			}
			// Type "0" marks a top level group. In that case GROUPTYPE "1" means a Monitor Group
			// and anything else means a Web Application Group.
			if(type.equals("0")){
				if(groupType.equals("1")){
					mongrType = "Monitor Group";				
				}else{
					mongrType = "Web Application Group";				
				}			
			}else {
				mongrType = "Sub Group";
			}
		}catch(Exception ex){
		   ex.printStackTrace();	
		}finally{
			try{
				if(rs != null)
					AMConnectionPool.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return mongrType;
	}
	
	//This Method will return the non Availability/Health attributes that are children of the third level Health attributes.
	public static List getAllThirdLevelAttribute(){
		List toReturn = new ArrayList();
		ResultSet rs = null;
		try{
			// Level 1 takes the ids of every Health attribute that belongs to a known resource
			// type.
			String first_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
			Vector v = new Vector();
			try {
                rs = AMConnectionPool.executeQueryStmt(first_Query);
                while(rs.next()){
                	v.add(String.valueOf(rs.getLong("attributeid")));
                }
			}finally{
                AMConnectionPool.closeResultSet(rs);
			}
			
			
			String second_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v) + "  and ATTRIBUTE  in ('Health')";
			Vector v1 = new Vector();
			try {
				rs = AMConnectionPool.executeQueryStmt(second_Query);
                while(rs.next()){
                	// Ids already found at the level above are left out, so each level keeps only
                	// new Health children.
                	if(!v.contains(String.valueOf(rs.getLong("attributeid"))))
                	v1.add(String.valueOf(rs.getLong("attributeid")));
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
			
			String third_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v1) + "  and ATTRIBUTE  in ('Health')";
			Vector v2 = new Vector();
			try {
				rs = AMConnectionPool.executeQueryStmt(third_Query);
                while(rs.next()){
                	if(!v1.contains(String.valueOf(rs.getLong("attributeid"))))
                	v2.add(String.valueOf(rs.getLong("attributeid"))); 	
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			// The final step keeps the non Availability, non Health children of the third level
			// Health attributes. There is no DISTINCT here, so an id with several such parents can
			// appear more than once.
			String fourth_Query = "select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v2) + "   and ATTRIBUTE not in ('Availability','Health')";
			try {
				rs = AMConnectionPool.executeQueryStmt(fourth_Query);
                while(rs.next()){
                	toReturn.add(rs.getString("attributeid"));
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	public static void loadAllAttributeDetails(){
		loadAllAttributeDetails(Constants.resourceTypes_array);
	}
	
	public static void loadAllAttributeDetails(String monitortype){
		loadAllAttributeDetails(new String[] {monitortype});
	}
	
	/**
	 * The report enabled attributes are loaded first, and the second level attributes are loaded
	 * after the per type map is filled.
	 */
	public static void loadAllAttributeDetails(String[] resourceTypes){
		// retreiving first level report attributes from the DB.
		loadReportEnabledAttributes();
		// retrieving second level attributes from database. 
		// For a given monitor, first level attributes may have second level attributes.
		for(int i=0;i<resourceTypes.length;i++)
		{		
			// Null entries in the type array are skipped. Types with no attributes are left out of
			// attribsForResType, so a lookup for them gives null, not an empty list.
			if(resourceTypes[i] != null)
			{
				List tempList = getAttributesForResourcetype(resourceTypes[i]);
				//add to hashtable only if it is >0
				if(tempList.size() > 0){
					attribsForResType.put(resourceTypes[i], tempList);				
				}
			}
		}
		loadAllSecondLevelAttribute();	 	
	}
		
	
	public static void loadReportEnabledAttributes(){
		repoEnabledAttribs = getReportEnabledAttributes();
	}
	
	//This method will load all the Interested attributeId for Generating Reports.
	public static void loadAllReportAttIds(){
		AMLog.debug("Inside loadAllReportAttIds of reportutil started" );
		// The flag is set before loading begins, so it stays true even if one of the init calls
		// fails partway through.
		isinvokedAlready = true;
		try{
		    initComboxBox();
			initCPUIds();
			initJDKCPUIds();
			initJVMIds();
			initJdbcIds();
			initThreadIds();
			initBufferIds();
			initMemIds();
			initJDKMemIds();
			initDiskIds();
			initSessionIds();
			initCacheIds();
			initThroughputIds();
			initWebAppThroughputIds();
			initOperationResTimeIds();
			initConnectionTimeIds();
			initSAPIds();
			AMLog.debug("Report Attributes loaded Successfully");
		}catch(Exception e){
			// A failure in one init step skips every init call after it, but that does not stop
			// the caller.
			e.printStackTrace();
		}
	}
		
}
