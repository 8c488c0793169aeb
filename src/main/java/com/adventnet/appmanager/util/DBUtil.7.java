package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.json.JSONObject;

public final class DBUtil {

  /**
   * Returns true whenever the statement runs, even if no mapper row exists for actionID and
   * nothing is updated. Returns false only on an exception.
   */
  public static boolean updateBusinessTimeToActionMapper(int actionID,int businessID,int executeDuringBH) 
	{
		PreparedStatement stmt = null;
		try
		{	
		String query = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?";
		stmt = AMConnectionPool.getPreparedStatement(query);
		stmt.setInt(1,businessID);
		stmt.setInt(2,executeDuringBH);
		stmt.setInt(3,actionID);
		AMConnectionPool.executeUpdateStmt(stmt);	
		return true;
		}
		catch(Exception e)
		{	
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}
  
  /**
   * Returns -1 when no business hour has this name or the query fails. Only the first match is
   * used if names repeat.
   */
  public static int getBusinessHourID(String name) 
	{
    	PreparedStatement ps = null;
    	ResultSet rs = null;
   
    	int businessid = -1;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select ID from AM_BUSINESSHOURSDETAILS where name = ?");
    		ps.setString(1,name);
    		rs = ps.executeQuery();
    		if(rs.next())
    		{
    			businessid = rs.getInt("ID");
    		}
    	} 
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    	} 
    	finally 
    	{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return businessid;
	}
  
  
  
    /**
     * Returns null when the id is unknown or the query fails.
     */
    public static String getBusinessHourName(Long businessHourId)
    {
    	String toReturn = null;
    	
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_BUSINESSHOURSDETAILS WHERE ID=?");
    		ps.setLong(1,businessHourId);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next())
    		{
    			toReturn = rs.getString("NAME");
    		}
    	} 
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    	} 
    	finally 
    	{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return toReturn;
    }
	
	
  /**
   * With isBusinessHour true, actionID is matched against AM_BUSINESSHOURSDETAILS.ID as a business
   * hour id. Otherwise it is matched against the action mapping, and "type" is added. Column 3
   * (STATUS) is selected but never copied. Returns null when no row matches or the query fails.
   */
  public static JSONObject getBusinessHoursDetail(String actionID,boolean isBusinessHour)
  {
	  String businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS " +
				"where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  
	  if(isBusinessHour)
	  {
		  businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS " +
					"from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  }
		
	  ResultSet rs = null;
	  JSONObject list = null;
	  try
	  {
		rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
		if(rs.next())
		{
			list = new JSONObject();
			list.put("ID",rs.getString(1));
			list.put("name",rs.getString(2));
			list.put("description",rs.getString(4));
			list.put("sundayStartHour",rs.getString(5));
			list.put("sundayEndHour",rs.getString(6));
			list.put("mondayStartHour",rs.getString(7));
			list.put("mondayEndHour",rs.getString(8));
			list.put("tuesdayStartHour",rs.getString(9));
			list.put("tuesdayEndHour",rs.getString(10));
			list.put("wednesdayStartHour",rs.getString(11));
			list.put("wednesdayEndHour",rs.getString(12));
			list.put("thursdayStartHour",rs.getString(13));
			list.put("thursdayEndHour",rs.getString(14));
			list.put("fridayStartHour",rs.getString(15));
			list.put("fridayEndHour",rs.getString(16));
			list.put("saturdayStartHour",rs.getString(17));
			list.put("saturdayEndHour",rs.getString(18));
			list.put("sundayStartMinute",rs.getString(19));
			list.put("sundayEndMinute",rs.getString(20));
			list.put("mondayStartMinute",rs.getString(21));
			list.put("mondayEndMinute",rs.getString(22));
			list.put("tuesdayStartMinute",rs.getString(23));
			list.put("tuesdayEndMinute",rs.getString(24));
			list.put("wednesdayStartMinute",rs.getString(25));
			list.put("wednesdayEndMinute",rs.getString(26));
			list.put("thursdayStartMinute",rs.getString(27));
			list.put("thursdayEndMinute",rs.getString(28));
			list.put("fridayStartMinute",rs.getString(29));
			list.put("fridayEndMinute",rs.getString(30));
			list.put("saturdayStartMinute",rs.getString(31));
			list.put("saturdayEndMinute",rs.getString(32));
			list.put("selectedDays",rs.getString(33));
			
			if(!isBusinessHour)
			{
				list.put("type",rs.getString(34));
			}
		}
	  }
	  catch(Exception e)
	  {
		  AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
	  }
	  finally
	  {
		AMConnectionPool.closeStatement(rs);
	  }
	  return list;
	}
  
  
  
  
  
  /**
   * Same lookup as getBusinessHoursDetail, returned as a Hashtable with the same keys.
   */
  public static Hashtable getBusinessHoursDetailHashTable(String actionID,boolean isBusinessHour)
  {
	  String businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS " +
				"where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  
	  if(isBusinessHour)
	  {
		  businessHourMappingQuery= "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS " +
					"from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
	  }
		
	  ResultSet rs = null;
	  Hashtable list = null;
	  try
	  {
		rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
		if(rs.next())
		{
			// Hashtable rejects null values, so a NULL column throws NullPointerException here. It
			// is caught below, and the partly filled table is returned rather than null.
			list = new Hashtable();
			list.put("ID",rs.getString(1));
			list.put("name",rs.getString(2));
			list.put("description",rs.getString(4));
			list.put("sundayStartHour",rs.getString(5));
			list.put("sundayEndHour",rs.getString(6));
			list.put("mondayStartHour",rs.getString(7));
			list.put("mondayEndHour",rs.getString(8));
			list.put("tuesdayStartHour",rs.getString(9));
			list.put("tuesdayEndHour",rs.getString(10));
			list.put("wednesdayStartHour",rs.getString(11));
			list.put("wednesdayEndHour",rs.getString(12));
			list.put("thursdayStartHour",rs.getString(13));
			list.put("thursdayEndHour",rs.getString(14));
			list.put("fridayStartHour",rs.getString(15));
			list.put("fridayEndHour",rs.getString(16));
			list.put("saturdayStartHour",rs.getString(17));
			list.put("saturdayEndHour",rs.getString(18));
			list.put("sundayStartMinute",rs.getString(19));
			list.put("sundayEndMinute",rs.getString(20));
			list.put("mondayStartMinute",rs.getString(21));
			list.put("mondayEndMinute",rs.getString(22));
			list.put("tuesdayStartMinute",rs.getString(23));
			list.put("tuesdayEndMinute",rs.getString(24));
			list.put("wednesdayStartMinute",rs.getString(25));
			list.put("wednesdayEndMinute",rs.getString(26));
			list.put("thursdayStartMinute",rs.getString(27));
			list.put("thursdayEndMinute",rs.getString(28));
			list.put("fridayStartMinute",rs.getString(29));
			list.put("fridayEndMinute",rs.getString(30));
			list.put("saturdayStartMinute",rs.getString(31));
			list.put("saturdayEndMinute",rs.getString(32));
			list.put("selectedDays",rs.getString(33));
			
			// TYPE exists only in the mapper join, so column 34 is read only for the action
			// lookup. Reading it on the business-hour query would throw.
			if(!isBusinessHour)
			{
				list.put("type",rs.getString(34));
			}
		}
	  }
	  catch(Exception e)
	  {
		  AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
	  }
	  finally
	  {
		AMConnectionPool.closeStatement(rs);
	  }
	  return list;
	}
  
  
  
  /**
   * Looks up the business hour mapped to an action, including its type.
   */
  public static JSONObject getBusinessHoursDetail(String actionID) 
  {
		return getBusinessHoursDetail(actionID,false);
  }
  
 
  /**
   * Defaults to 1, not 0, so a missing row or a failed query reads as one trigger already counted.
   */
  public static int getActionCountForEntity(long resourceID, int attributeID, int severity)
	{
		String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
		ResultSet rs = null;
		int toRet = 1;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toRet = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID+" and severity:"+severity+"\n Error Message:"+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
/**
 * With resetCount true the severity filter is left off, so every severity row for this resource
 * and attribute is set to count, and the actions.enabled setting is not consulted. With resetCount
 * false the update only runs when actions.enabled is true; otherwise it is skipped and logged.
 */
public static void updateActionCount(long resourceID, int attributeID, int severity, int count,boolean resetCount)
	{
	 boolean isUpdate = true;
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'";
		 if(!resetCount){
			 isUpdate = getGlobalConfigValueasBoolean("actions.enabled"); 
			 query+="AND SEVERITY='"+severity+"'";
		 }
		try
		{
		   if(isUpdate){
			    AMConnectionPool.executeUpdateStmt(query);
		   }else {
			    AMLog.debug("Update Action Count ByePassed : resourceID="+resourceID +" ,attributeID="+attributeID+"and severity="+severity);
		   }
		}
		catch(Exception e)
		{	
			AMLog.debug("Error while updating the count for the resourceID="+resourceID +" ,attributeID="+attributeID+"and severity="+severity);
		}
	}

	/**
	 * Only rows with severity 1 or 4 are reset to 0. Counts for other severities are kept.
	 */
	public static void updateActionCountForChangeInRepeatAction()
	{
		String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
		try
		{
			AMConnectionPool.executeUpdateStmt(query);	
		}
		catch(Exception e)
		{
			AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+e.getMessage());
		}
	}
  
	/**
	 * Adds a new row; it does not update an existing one for the same resource, attribute and
	 * severity.
	 */
	public static void insertValuesForAttributeActionStatus(long resourceID, int attributeID, int severity, int count)
	{
		PreparedStatement stmt = null;
		try
		{	
			stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
			stmt.setLong(1,resourceID);
			stmt.setInt(2,attributeID);
			stmt.setInt(3,severity);
			stmt.setInt(4,count);
			AMConnectionPool.executeUpdateStmt(stmt);
		}
		catch(Exception e)
		{	
			AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+e.getMessage());
		}
		finally 
		{
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}
	
	/**
	 * Returns an empty string, not null, when the type is unknown or the query fails.
	 */
	public static String getImagePath(String restype)
	{
		String imagePath="";
		PreparedStatement ps = null;
		ResultSet set = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
			ps.setString(1,restype);
			set = ps.executeQuery();
			if(set.next())
			{
				imagePath = set.getString("IMAGEPATH");
			}
			
		}
		catch(Exception ex)
		{ 
			ex.printStackTrace();
		} finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return imagePath;
	}
    
    /**
     * Builds one placeholder per type, e.g. three types give "?,?,?". A null or empty set returns
     * an empty map before any query, since "in ()" is not valid SQL. Types with no row are absent
     * from the result. On error the map holds whatever rows were read so far.
     */
    public static Map<String, String> getImagePaths(Set<String> resourceTypes) {
    	Map<String, String> imagePaths = new HashMap<String, String>();
		if (resourceTypes == null || resourceTypes.isEmpty()) {
			return imagePaths;
		}
		List<String> types = new ArrayList<String>(resourceTypes);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < types.size(); i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCETYPE,IMAGEPATH from AM_ManagedResourceType where RESOURCETYPE in (" + placeholders + ")");
			for (int i = 0; i < types.size(); i++) {
				ps.setString(i + 1, types.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				imagePaths.put(rs.getString("RESOURCETYPE"), rs.getString("IMAGEPATH"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return imagePaths;
	}
    
    
    
	/**
	 * getUserRole falls back to USERS rather than null, so calling equals on its result is safe.
	 */
	public static boolean isOperatorRole(String userName) {
    	
    	String userRole = getUserRole(userName);
		 return(userRole.equals("OPERATOR"));
    }
    
    public static boolean isUserRole(String userName) 
    {
        String userRole = getUserRole(userName);
        return("USERS".equals(userRole)) ;
    }
    
    public static boolean isDelegatedAdmin(String userName) {
    	String userRole = getUserRole(userName);
    	return(userRole.equals("DELEGATEDADMIN"));
    }
    
    /**
     * ENTERPRISEADMIN counts as admin too. An admin downgraded to DELEGATEDADMIN by getUserRole
     * does not.
     */
    public static boolean isAdminRole(String userName) {
    	String userRole = getUserRole(userName);
        return(("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole)));
    }
    
    /**
     * The user name must be exactly "admin" and also resolve to ADMIN or ENTERPRISEADMIN, so other
     * admins return false.
     */
    public static boolean isSuperAdmin(String userName) {
    	if("admin".equals(userName)){
    		String userRole = getUserRole(userName);
            return(("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole)));
    	}
    	else return false;
    }
    
    
    
    /**
     * Returns true only for a delegated admin who has no AM_CONFIGTOUSER_MAPPING row for this
     * credential. Returns false for any other role, when a mapping exists, or when the query
     * fails.
     */
    public static boolean isDelegatedAdminCredential(String userName , int credentialID)
    {
    	if(!(getUserRole(userName).equals("DELEGATEDADMIN"))){return false;}
    	long userID = Integer.parseInt(getUserInfo(userName).getProperty("USERID"));
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
    		ps.setLong(1,userID);
    		ps.setInt(2,credentialID);
			rs = ps.executeQuery();
			if(!rs.next())
			{
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
    	return false;
    }
    
    /**
     * Delegated admin is on unless disableRestrictedAdmin is set.
     */
    public static boolean isDelegatedAdminEnabled()
    {
    	return !getGlobalConfigValueasBoolean("disableRestrictedAdmin");
    }
    
    
    public static String getUserRole(String userName) 
    {
        Properties userProps= getUserInfo(userName);
        return getUserRole(userName, userProps, false);
    }
    
    public static String getUserRole(String userName,Properties userProps) 
    {
       return getUserRole(userName,userProps,false);
    }
    
    /**
     * exactRole true applies the restricted-admin downgrade even when disableRestrictedAdmin is
     * set.
     */
    public static String getUserRole(String userName,Boolean exactRole)
    {
    	 Properties userProps= getUserInfo(userName);
         return getUserRole(userName,userProps,exactRole);
    }
    
    /**
     * The role is the first of ROLE, role or GROUPNAME that is present, else USERS. Null userProps
     * gives USERS. When disableRestrictedAdmin is set and exactRole is false, that raw role is
     * returned without the restricted-admin check.
     */
    public static String getUserRole(String userName,Properties userProps,Boolean exactRole)
    {
        String userRole= "USERS"; 
        try {
        	if(userProps==null){
        		return userRole;
        	}
	    	AMLog.info("DBUtil :: User Props :"+EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
	    	userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME","USERS")));
	    	if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")&& !exactRole){
	    		return userRole;
	    	}
	    	// A missing RESTRICTEDADMIN counts as "1", so admins stay admins unless the flag is
	    	// explicitly set to another value.
	    	String userRoleAccess= userProps.getProperty("RESTRICTEDADMIN", "1");
	    	// Admins with restricted access are reported as delegated admins
	    	if(!userRoleAccess.equals("1"))
	    	{   userRole = ((userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN"))?"DELEGATEDADMIN":userRole); 
	    	}
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return userRole;
    }
	
	/**
	 * Returns an empty string when no user has this id or the query fails.
	 */
	public static String getUserName(int userid)
	{
		ResultSet rs = null;
		try
		{
			String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
			rs =  AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				return rs.getString("USERNAME");
			}
		} 
		catch(Exception ex)
		{ 
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return "";
	}

}
