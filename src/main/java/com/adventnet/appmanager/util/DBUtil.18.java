package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public final class DBUtil {

	/**
	 * Reloads the disable data collection component cache from AM_GLOBAL_DISABLECOLLECTION.
	 */
	public static void updateDisabeDatacollectionCache() {
		
		// Keys are "column1#column2". The cache is replaced only after every row has been read, so
		// a failed query keeps the previous cache.
		Hashtable<String, String> table=new Hashtable<String, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");
			while(rs.next()) {
				String key= rs.getString(1)+ "#"+rs.getString(2);
				String value= rs.getString(3);
				table.put(key, value);
			}
			EnterpriseUtil.setDisableTable(table);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Disable data collection component cache update failed | table :" + table + " exception :" + e.getMessage());
		}
		finally {
			AMConnectionPool.closeStatement(rs);
	    }
    }
	
	public static boolean checkIfResourceExists(String resourcename) {
		boolean exists=false;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
			String query="select * from CollectData where resourcename=?";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourcename);
			rs = AMConnectionPool.executeQuery(ps);
			// False is returned both when no row matches and when the query fails.
			if(rs.next()) {
				exists =true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
		  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
		return exists;
	}
	
	
	public static void updatePollInterval(String pollinterval,String resourcename) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("update CollectData set pollinterval=? where resourcename=?");
			// A non-numeric pollinterval throws before the update, which is then skipped.
			ps.setLong(1,Long.parseLong(pollinterval));
			ps.setString(2, resourcename);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch(Exception ex) {
		    ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Gets the given column values of a monitor from its AM_ARGS table
	 * @param montype is monitor type
	 * @param colNames is columns values
	 * @param resourceid to  get resource id
	 * @return return the properties
	 */
	public static Properties getArgColumnValue(String montype, String[] colNames, long resourceid){
    	// Returns empty Properties when the type ID is "-1", when no row exists, or on error. Only
    	// the first row is used.
    	Properties toReturn= new Properties();
		ResultSet rs = null;
    	try{
        	String typeId = Constants.getTypeId(montype);
        	if(!"-1".equals(typeId)){
				AMConnectionPool.getInstance();
				String sc = DBQueryUtil.getSpecialCharToAppend();
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");//NO I18N
				for (int i = 0; i < colNames.length; i++) {
					// Each column name is wrapped in the database-specific quote character from
					// DBQueryUtil.
					String colName = sc + colNames[i]+sc;
					if (i != 0) {
						query.append(",");//NO I18N
					}
					query.append(colName);
				}
				query.append(" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID='"+resourceid+"'");//NO I18N
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				if(rs.next()){
					for(int i=0;i< colNames.length;i++){
						String colValue = rs.getString(colNames[i]);
						// Null column values are stored as "" because Properties rejects null
						// values.
						toReturn.put(colNames[i],colValue!=null?colValue:"");
					}
				}
        	}
    	}catch(Exception exc){
    		AMLog.debug("DBUtil :: getArgColumnValue() :: Exception while getting args value :: resourceid :: "//NO I18N
    				+resourceid+" :: Columns :: "+colNames+" :: Message :: "+exc.getMessage());//NO I18N
    		exc.printStackTrace();
    	}
		finally {
	       AMConnectionPool.closeResultSet(rs);
	    }
    	return toReturn;
    }	
	
	public static void insertVirtualIPConfigDetails(Properties props) {
		PreparedStatement ps=null; 
		try {
			// All rows are deleted before inserting. An empty props leaves the table empty,
			// because the batch runs only when there is something to insert.
			if(deleteVirtualIPConfigValue()){
				ps=AMConnectionPool.getPreparedStatement("insert into AM_VIRTUAL_IP_CONFIG  VALUES (?,?)");
				Enumeration enumKeys = props.keys();
				while (enumKeys.hasMoreElements()) {
					String key = (String) enumKeys.nextElement();
					ps.setString(1,key);
					// The two retry keys are bound as int, so a non-numeric value aborts the whole
					// batch. Other keys are bound as strings.
					if(key.equalsIgnoreCase("publicIP.retryCount")||key.equalsIgnoreCase("publicIP.retryinterval")){
						ps.setInt(2,Integer.parseInt(props.getProperty(key)));
					}else{
						ps.setString(2,props.getProperty(key));
					}
					ps.addBatch();
				}
				if(!props.isEmpty()){
					AMConnectionPool.executeBatch(ps);
				}
			}
			
		}
		catch(Exception e) {
			 e.printStackTrace();
		}
		finally {
	     	AMConnectionPool.closePreparedStatement(ps);
	    }
	}

	/**
	 * An exception leaves result at -1 and yields false. Deleting zero rows still counts as
	 * success.
	 */
	public static boolean deleteVirtualIPConfigValue() {
		int result =-1;
		try {
			String delQry ="delete from AM_VIRTUAL_IP_CONFIG";
			result = AMConnectionPool.executeUpdateStmt(delQry);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result!=-1;
	}
	
	public static Properties getVirtualIPConfigValues() {
		Properties virtualIPConfigDetails = new Properties();

		ResultSet resultSet = null;
		try {
			String queryString = "SELECT NAME, VALUE FROM AM_VIRTUAL_IP_CONFIG";
			resultSet = AMConnectionPool.executeQueryStmt(queryString);

			while (resultSet.next()) {
				virtualIPConfigDetails.setProperty(resultSet.getString("NAME"),
						resultSet.getString("VALUE"));
			}

		} catch (Exception e) {
			AMLog.debug("DBUtil :: getVirtualIPConfigValues :: "//NO I18n
					+ "Exception occured while getting values from AM_VIRTUAL_IP_CONFIG :: Error - "//NO I18n
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
		    AMConnectionPool.closeResultSet(resultSet);
	    }

		return virtualIPConfigDetails;
	}
	
	/**
	 * Returns "" when there is no row, the first column is null, or the query fails.
	 */
	public static String getDataAsString(String qry) {
		String val = new String();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				val = rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if(val == null) {
			val = "";
		}
		return val;
	}
	
	public static int getDataAsInt(String qry) {
		Integer val = null;
		ResultSet rs = null;
		PreparedStatement ps =null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				val = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		 AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
		return val;
	}
	
	public static String getArgsTableMonitorsCount(String monType, String condition) {
		String count = null;
		try {
			String baseId = Constants.getTypeId(monType);
			// condition is appended directly after the table name, so it must begin with a space,
			// e.g. " WHERE RESOURCEID>0".
			condition = condition != null ? condition : "";//NO I18N
			String query = "SELECT COUNT(*) FROM AM_ARGS_" + AMSecurityUtil.parseLong(baseId) + condition;//NO I18N
			count = getSingleDataFromDB(query);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getArgsTableMonitorsCount :: "//NO I18N
					+ "Exception occured while getting count of monitors in Args table :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		// "0" is returned when the query fails or yields no value.
		return count != null ? count : "0";//NO I18N
	}

	/**
	 * This method will return foreign key constraint names for a table
	 * 
	 * @param tablename
	 */
	public static List<String> getTableForeignConstraints(String tablename) {
		List<String> constraints = new ArrayList<>();
		ResultSet rs = null;
		try {
			// Escape quotes so the table name stays inside the SQL literal
			String safeTableName = tablename.toLowerCase().replace("'", "''");
			if (DBQueryUtil.isPgsql()) {
				rs = AMConnectionPool.executeQueryStmt("select conname as CONSTRAINTNAME, confrelid::regclass as PARENT," //NO I18N
						+ "conrelid::regclass as CHILD, pg_catalog.pg_get_constraintdef(pg_constraint.oid, true) as CONDEF " //NO I18N
						+ "from pg_constraint where contype = 'f' AND connamespace = 'public'::regnamespace AND conrelid = '" + safeTableName + "'::regclass"); //NO I18N
			} else {
				rs = AMConnectionPool.executeQueryStmt("SELECT name as CONSTRAINTNAME FROM sys.foreign_keys WHERE parent_object_id = object_id('" + safeTableName + "')");  //NO I18N
			}
			while (rs.next()) {
				constraints.add(rs.getString("CONSTRAINTNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return constraints;
	}
	
	public static HashMap<String,String> getIntegratedProductURLForHeader() {
		HashMap<String,String> loginUrlMap = new HashMap<>();
		// The parenthesis opened here is closed after the optional AnalyticsPlus clause, so the OR
		// stays inside it.
		StringBuilder integratedProductQuery = new StringBuilder("select PRODUCT_NAME,LOGIN_URL from ADDONPRODUCTS_URL where (PRODUCT_NAME='ServiceDesk'");//NO I18N
		// AnalyticsPlus is included only when the flag is on and this is not the admin server.
		if(DBUtil.getGlobalConfigValueasBoolean("AdvancedAnalyticsEnabled") && !EnterpriseUtil.isAdminServer()){
			integratedProductQuery.append(" or PRODUCT_NAME='AnalyticsPlus'");//NO I18N
		}
		integratedProductQuery.append(")");//NO I18N
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(integratedProductQuery.toString());
			while(rs.next()) {
				loginUrlMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return loginUrlMap;
	}
	
	/**
	 * getMonitorTypeNameforResourceID -- it returns the monitor type display name for the resource id
	 * @param resourceid
	 * @return String
	 */
	public static String getMonitorTypeNameforResourceID(Long resourceid) {
		String displayName = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {  
			String sqlStmt = "SELECT MRT.DISPLAYNAME FROM AM_ManagedObject MO JOIN AM_MANAGEDRESOURCETYPE MRT ON MO.TYPE = MRT.RESOURCETYPE WHERE MO.RESOURCEID = ?";  			//NO I18N
			ps = AMConnectionPool.getPreparedStatement(sqlStmt);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				displayName = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeNameforResourceID :: "//NO I18N
					+ "Exception occured while fetching MonitorType Name  :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		  }
		return displayName;
	}

	public static String getChildMoTypeforResourceID(Long resourceid) {
		String resType = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Null or non-positive IDs return null without querying. The table is chosen per ID by
			// getMOTableName.
			if(resourceid == null || resourceid<=0)return resType;
			String sqlStmt = "SELECT MO.TYPE FROM "+AMSecondaryManagedObjectUtil.getMOTableName(resourceid)+" MO WHERE MO.RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(sqlStmt);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				resType = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeNameforResourceID :: "//NO I18N
					+ "Exception occured while fetching MonitorType Name  :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resType;
	}


	/**
	 * Reads am.querymon.custom.schedule as comma-separated "resourceID=HH:mm" entries and returns
	 * the next run time in epoch millis, or 0 when the resource has no entry. With
	 * "12=23:30,15=06:00" and a call for "15" at 10:00, today's 06:00 has passed, so tomorrow
	 * 06:00 is returned.
	 */
	public static long getNextScheduledTimeInMillis(String resourceID) {
		String customDCScheduleDetail = getGlobalConfigValue("am.querymon.custom.schedule");
		int hour = 0;
		int minute = 0;
		long nextDC = 0;
		// contains() is only a quick pre-filter, since "5" also matches inside "15". The exact
		// resource ID comparison happens in the loop.
		if (!"".equals(customDCScheduleDetail) && customDCScheduleDetail.contains(resourceID)) {
			String customDCConfiguredMonitors[] = customDCScheduleDetail.split(",");
			for (String customDCConfMon : customDCConfiguredMonitors) {
				String[] monitorInfo = customDCConfMon.split("=");
				if (monitorInfo.length == 2 && resourceID.equals(monitorInfo[0])) {
					String[] customeTime = monitorInfo[1].split(":");
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(customeTime[0]));
					calendar.set(Calendar.MINUTE, Integer.valueOf(customeTime[1]));
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// A time equal to or before now rolls over to the same clock time on the next
					// day, so the result is always in the future.
					if (System.currentTimeMillis() >= calendar.getTimeInMillis()) {
						calendar.add(Calendar.DAY_OF_YEAR,1);
					}
					nextDC = calendar.getTimeInMillis();
					break;
				}
			}
		}
		return nextDC;
	}
	
	public static Map<Long, String> getCredentialsFromCredManager(String type){
		// TreeMap keeps credentials ordered by ascending ID.
		Map<Long, String> credentialsMap = new TreeMap<>();
		String credQuery = "select CREDENTIALID, NAME from CREDENTIALMANAGER where TYPE = ?";//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(credQuery);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long credentialID = rs.getLong(1);
				String credentialName = rs.getString(2);
				credentialsMap.put(credentialID, credentialName);
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpToolsUtil :: getCredentialsFromCredManager :: "//NO I18N
					+ "Exception occured while getting all credentials :: Error - "//NO I18N
					+ e.getMessage());
			e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

		}
		return credentialsMap;
	}
	/**
	 * Returns true when either argument is null or the user is not a privileged user. Only
	 * privileged users are checked against their own credential ID list.
	 */
	public static boolean isCredentialIdOwnedByUser(Long credentialID, HttpServletRequest request) {
		if (request == null || credentialID == null) {
			return true;
		}
		if (Constants.isPrivilegedUser(request) == false) {
			return true;
		}
		Vector<Long> credIdList = getCredentialIdsForUser(request);
		boolean ownedByUser = credIdList.contains(credentialID);
		return ownedByUser;
	}

	/**
	 * Same gate as isCredentialIdOwnedByUser, but the list also includes credentials mapped to the
	 * user's monitors.
	 */
	public static boolean isCredentialIdAccessibleByUser(Long credentialID, HttpServletRequest request) {
		if (request == null || credentialID == null) {
			return true;
		}
		if (Constants.isPrivilegedUser(request) == false) {
			return true;
		}
		Vector<Long> credIdList = getCredentialIDsForUser(request, true);
		boolean accessibleByUser = credIdList.contains(credentialID);
		return accessibleByUser;
	}
	
	public static Vector<Long> getCredentialIdsForUser(HttpServletRequest request) {
		Vector<Long> longCredIdList = new Vector<>();
		Vector<String> credIdList = null;
		String method = request.getParameter("method");
		String actionmethod = request.getParameter("actionmethod");
		String requestURI = "";
		// requestURI is set to the last path segment only for v3 API paths containing "/rbm", so
		// the "monitor" check below matches only those calls.
		String uri=AMSecurityUtil.getNormalizedRequestPath(request);
		if(AMSecurityUtil.isAPIV3(uri) && uri.contains("/rbm")){
			requestURI=uri.substring(uri.lastIndexOf('/')+1);
		}
		// The flag picks between IDs the login user may view and IDs the user owns. The second
		// argument 4 is passed through unchanged.
		if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")){
			credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), 4);
		}else{
			credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
		}

		/*we need to return the extra id's which is mapped to the credential which is created
		by other user for monitors that are owned by this user.*/
		if("editPreConfMonitor".equalsIgnoreCase(method) || "editMonitor".equalsIgnoreCase(method)
				|| "getDropDownValues".equalsIgnoreCase(method) || "updateMonitor". equalsIgnoreCase(method)
				|| "showdetails".equalsIgnoreCase(method) || "showCCMSDetails".equalsIgnoreCase(method)
				|| "editUrlMonitor".equals(actionmethod) || "updateUrlMonitor".equals(actionmethod)
				|| "testConnectivity".equals(actionmethod) || ("monitor").equalsIgnoreCase(requestURI)){

			Vector<String> resIds=DelegatedUserRoleUtil.getResIDsForUser(request);
			AMLog.debug("NewMonitorUtil :: getArgsforConfMon : List of resourceIds :"+resIds);
			// The query is left ending in "not in ", and getCompleteConfigIds receives it together
			// with the current ID list.
			String qry="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where "+ getCondition("CREDENTIALTORESOURCEMAPPING.RESOURCEID", resIds)+ " and CREDENTIALTORESOURCEMAPPING.CREDENTIALID not in ";
			DelegatedUserRoleUtil.getCompleteConfigIds(qry, credIdList);			
		}

		// IDs that do not parse as long after trimming are logged and skipped, not returned.
		for(String idStr : credIdList){
			try {
				longCredIdList.add(Long.parseLong(idStr.trim()));
			} catch (NumberFormatException nfe) {
				AMLog.logFilterDebug("Invalid credential ID in list (non-numeric): " + idStr);
			}
		}
		return longCredIdList;
	}

	public static ArrayList<String> getDisplayNameAndType(long resID) {
		ResultSet rs =null;
		ArrayList<String> returnList = new ArrayList<>();
		try {  
			// The parent is looked up in both the primary and the secondary managed-object tables.
			// Only the first row is used, and the list stays empty when there is no parent.
			String dispQuery="select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID+" UNION select DISPLAYNAME,TYPE from AM_Secondary_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;//No I18N
			rs=AMConnectionPool.executeQueryStmt(dispQuery);
			if(rs.next()) {
				returnList.add(rs.getString("DISPLAYNAME"));//NO I18n
				returnList.add(rs.getString("TYPE"));//NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return returnList;
	}
	/**
	 * 
	 * @param request - used to get loggedin user details
	 * @param getUnauthIDsFromMonitorsMappedToUser - includes mapped credentials that are configured by other
	 * user but mapped/assigned to this logedinuser's monitors.
	 * @return - collection of config ids for currently logged in user.
	 */
	public static Vector<Long> getCredentialIDsForUser(HttpServletRequest request, boolean getUnauthIDsFromMonitorsMappedToUser) {
		Vector<Long> longCredIdList = new Vector<>();
		Vector<String> credIdList = null;
		if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")){
			credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), 4);
		}else{
			credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
		}
		/*we need to return the extra id's which is mapped to the credential which is created
		by other user for monitors that are owned by this user.*/
		if(getUnauthIDsFromMonitorsMappedToUser){
			Vector<String> resIds=DelegatedUserRoleUtil.getResIDsForUser(request);
			String qry="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where "+ getCondition("CREDENTIALTORESOURCEMAPPING.RESOURCEID", resIds)+ " and CREDENTIALTORESOURCEMAPPING.CREDENTIALID not in ";
			DelegatedUserRoleUtil.getCompleteConfigIds(qry, credIdList);	
		}
		for(String idStr : credIdList){
			try {
				longCredIdList.add(Long.parseLong(idStr.trim()));
			} catch (NumberFormatException nfe) {
				AMLog.debug("Invalid credential ID in list (non-numeric): " + idStr);
			}
		}
		return longCredIdList;
	}
	/**
	 * 
	 * @param request - used to get loggedin user details
	 * @param getUnauthIDsFromMonitorsMappedToUser - includes mapped credentials that are configured by other
	 * user but mapped/assigned to this logedinuser's monitors.
	 * @param monitorTypes - credential types to restrict to, all types when null or empty
	 * @return - HashMap with credential TYPE as key and, as value, a HashMap of CREDENTIALID to NAME
	 */
	public static HashMap getCredentialDetailsForUser(HttpServletRequest request, boolean getUnauthIDsFromMonitorsMappedToUser, String[] monitorTypes) {
		HashMap finalCredMap = new HashMap();
		Vector<Long> credIdList = getCredentialIDsForUser(request, getUnauthIDsFromMonitorsMappedToUser);
		// Type placeholders are bound from index 1, so the CREDENTIALID condition must add no
		// placeholders of its own.
		String query = "select CREDENTIALID,NAME,TYPE from CREDENTIALMANAGER WHERE "+getCondition("CREDENTIALID", credIdList);
		if(monitorTypes != null && monitorTypes.length > 0){
			query = query + " AND TYPE "+DBQueryUtil.getInPreparedStmt(monitorTypes.length);
		}
		AMLog.debug("DBUtil :: getCredentialDetailsForUser :: getUnauthIDsFromMonitorsMappedToUser:"+getUnauthIDsFromMonitorsMappedToUser+" :: types:"+(monitorTypes == null ? "" : Arrays.asList(monitorTypes))+" :: User:"+request.getRemoteUser());//NO I18N
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			if(monitorTypes != null && monitorTypes.length > 0){
				for(int i=0; i<monitorTypes.length; i++){
					ps.setString((i+1), monitorTypes[i]);
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String type = rs.getString("TYPE");
				HashMap modeDetails = new HashMap();
				// Rows are grouped per TYPE, keyed by CREDENTIALID as a string. A repeated ID
				// within a type overwrites the earlier name.
				if(finalCredMap.containsKey(type)) {
					modeDetails = (HashMap) finalCredMap.get(type);
				}
				String credName = rs.getString("NAME");
				credName = credName.replace("\\", "\\\\");
				modeDetails.put(rs.getString("CREDENTIALID") ,credName);
				finalCredMap.put(type,modeDetails);
			}
		} catch(Exception e) {
    		AMLog.debug("DBUtil :: getCredentialDetailsForUser :: Exception !!! :: getUnauthIDsFromMonitorsMappedToUser:"+getUnauthIDsFromMonitorsMappedToUser+" :: types:"+(monitorTypes == null ? "" : Arrays.asList(monitorTypes))+" :: User:"+request.getRemoteUser()+" :: ExMsg:"+e.getMessage());//NO I18N
			e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	     }
		return finalCredMap;
	}


}
