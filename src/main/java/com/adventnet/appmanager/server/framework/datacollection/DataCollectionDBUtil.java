/*
 * Static and instance helpers read and write monitoring data through the AMConnectionPool statics.
 * They record data-collection runs and manage a per-caller temporary table of each resource's
 * newest collection time, whose key from generateLatestCollectionTimesTable is later passed to
 * deleteLatestCollectionTimesTable. Other helpers read resource credentials, group alert counts
 * and MySQL tuning figures, and nest CAM/WMI attribute rows into lookup tables. Monitor deletion
 * is the longest path: deleteMonitors feeds deleteMonitor, which resolves each id's type, calls a
 * type-specific AMDCInf class by reflection, then bulk-deletes shared rows using a comma-joined id
 * list built during the loop. The rest computes per-minute rates, creates or finds child managed
 * objects, links MongoDB hosts under parent views, reads a remote JVM's java.home over JMX, and
 * looks up Cassandra, Zookeeper and Redis cluster names.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.websiteDefacement.WebpageDefacementUtil;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.debug.DebugStorageDAO;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.http.HttpServletRequest;

/*
 * DataCollectionDBUtil class is used by the Various monitors and it is used for accessing the managed Object DAO class and the connection pool which is used for interacting with the Database
 */
public final class DataCollectionDBUtil {

	/**
	 * Pool instance obtained when the class is loaded; the methods below call the pool's static
	 * helpers directly.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
	/**
	* This Method is used to insert the Data Collection Information for the different managed objects
	*/
	public static boolean insertDataCollectionInfo(int resourceID, long startTime, long endTime, int sucessState, String message) 
	{
		// With no column list, the six bound values must line up with the table's column order:
		// id, resource, start, end, state, message.
		String insertQ = "INSERT INTO AM_ManagedObjectDataCollectionInfo VALUES (?, ?, ?, ?, ?, ?)";
		PreparedStatement ps = null;
		try 
		{
			// The row key is taken from DBQueryUtil.getIncrementedID on this table just before the
			// insert, so a failure here also ends in the catch below and returns false.
			int id = DBQueryUtil.getIncrementedID("ID", "AM_ManagedObjectDataCollectionInfo");

			ps = AMConnectionPool.getPreparedStatement(insertQ);
			ps.setInt(1, id);
			ps.setInt(2, resourceID);
			ps.setLong(3, startTime);
			ps.setLong(4, endTime);
			ps.setInt(5, sucessState);
			ps.setString(6, message);
			ps.executeUpdate();
			
		} 
		catch (Exception e) 
		{
			// Any failure, whether fetching the id, preparing or executing, is logged and reported
			// as false; the finally block still closes the statement.
			AMLog.fatal("Datacollection : Error occured trying to execute sql query", e);
			return false;
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		// True is reached only when executeUpdate returned without throwing.
		return true;
	}
	
    /**
     * Copies the newest COLLECTIONTIME of every RESID into AM_TEMP_LATESTDATACOLLECTIONTIMES,
     * tagging each row with a key built from the thread name, thread hash code and current millis.
     * The key lets concurrent callers share the table and lets deleteLatestCollectionTimesTable
     * remove only this caller's rows, so every call should be followed by that cleanup with the
     * returned key.
     */
    public static String generateLatestCollectionTimesTable() throws Exception {
        String uniqueKeyToBeTruncated = Thread.currentThread().getName() + "#" + Thread.currentThread().hashCode()
                + "#" + System.currentTimeMillis();
        int lastIndex = uniqueKeyToBeTruncated.length();
        String uniqueKey = null;
        // Keys longer than 50 characters keep only their last 50, so the millisecond suffix
        // survives; for a 62-character string substring(12, 62) is used, and a string of exactly
        // 50 is kept whole.
        if (lastIndex > 50) {
            uniqueKey = uniqueKeyToBeTruncated.substring(lastIndex - 50, lastIndex);
        } else {
            uniqueKey = uniqueKeyToBeTruncated;
        }

        // The key is printed to standard output as well as being returned.
        System.out.println("uniquekey======" + uniqueKey);
        // One result row per resource: its id and its largest collection time.
        String selectQuery = "SELECT RESID, MAX(COLLECTIONTIME) FROM AM_ManagedObjectData GROUP BY RESID";
        String insertQuery = "INSERT INTO AM_TEMP_LATESTDATACOLLECTIONTIMES (ID, RESOURCEID, COLLECTIONTIME) VALUES (?, ?, ?)";
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            // Every result row is added to a single batch and sent with one executeBatch call
            // after the loop.
            while (rs.next()) {
                ps.setString(1, uniqueKey);
                ps.setLong(2, rs.getLong(1));
                ps.setLong(3, rs.getLong(2));
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (Exception e) {
            // On failure the key is still returned so the caller can still run the matching
            // delete; the timing log below is skipped in that case.
            return uniqueKey;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("MAPS :  Time taken to dump generateLatestCollectionTimesTable ... "
                + (System.currentTimeMillis() - startTime));
        return uniqueKey;
    }

    /**
     * Removes only the rows tagged with the given key; unlike the generator, exceptions propagate
     * to the caller after the statement is closed.
     */
    public static void deleteLatestCollectionTimesTable(String uniqueKey) throws Exception {
        String deleteDumpedEvents = "DELETE FROM AM_TEMP_LATESTDATACOLLECTIONTIMES WHERE ID = ?";
        long startTime = System.currentTimeMillis();
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteDumpedEvents);
            ps.setString(1, uniqueKey);
            ps.executeUpdate();

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("MAPS :  Time taken to delete in deleteLatestCollectionTimesTable ... "
                + (System.currentTimeMillis() - startTime));
    }
	/**
	* This Method is used to fetch the value of the configuration for corresponding key
	* @return the configuration value for the corresponding key
	*/
	public static String getGlobalConfigValue(String key)  throws Exception{
		// Straight delegation to DBUtil; exceptions pass through.
		return DBUtil.getGlobalConfigValue(key);
	}
	
	/**
	* This Method is used to update the Global Configuration value in  the DataBase for Supplied key
	*/
	public static void updateGlobalConfigValue(String key , String value) throws Exception
	{
		DBUtil.updateGlobalConfigValue(key, value);
		
	}
	
	/**
	* This Method is used to get the Mysql details tor the perticular resourceid  like ThreadCache Size , Open Connections etc
	*/
	public static Map getAMMySQLDetails(long resid) throws Exception
	{
		// The newest tuning collection time is looked up first; if the resource has no tuning rows
		// maxtime stays 0, and the second query then only matches rows stored at time 0, so the
		// map normally comes back empty.
		long maxtime =0l;
		String maxtimequery = "select max(COLLECTIONTIME) COLLECTIONTIME from AM_MYSQLSERVERTUNING where RESOURCEID="+resid;
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(maxtimequery);
			if(rs.next())
			{
				maxtime=rs.getLong("COLLECTIONTIME");
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		// Performance and tuning rows must both sit at exactly maxtime, and the configuration row
		// chosen by ATTRIBUTEID 5264 with LATEST=1 supplies CONFVALUE, which is returned under the
		// key THREADCACHESIZE.
		String selectQ ="Select CONFVALUE ,OPENCONNECTIONS , ABORTEDCONNECTIONS ,  ABORTEDCLIENTS ,  THREADSUSED , THREADSINCACHE , CONNECTIONTIME,REQUESTRATE,BYTESRECEIVEDRATE,BYTESSENDRATE  from AM_MYSQLPERFORMANCE  , AM_MYSQLSERVERTUNING, AM_MYSQL_CONFIGURATION_INFO  where AM_MYSQLPERFORMANCE.RESOURCEID = "+resid+" "+"AND"+" "+"AM_MYSQLPERFORMANCE.COLLECTIONTIME="+maxtime+" AND  AM_MYSQLPERFORMANCE.RESOURCEID = AM_MYSQLSERVERTUNING.RESOURCEID AND AM_MYSQLPERFORMANCE.RESOURCEID = AM_MYSQL_CONFIGURATION_INFO.RESOURCEID  AND ATTRIBUTEID=5264 and LATEST=1 AND AM_MYSQLSERVERTUNING.COLLECTIONTIME="+maxtime;
		// This result set is opened before the try, so if executeQueryStmt throws there is nothing
		// to close and the exception reaches the caller.
		rs=AMConnectionPool.executeQueryStmt(selectQ);
		Map retMap = new HashMap();
		try
		{
			// Only the first joined row is read and all values are kept as strings, null where the
			// column is null.
			if(rs.next())
			{
				retMap.put("THREADCACHESIZE", rs.getString("CONFVALUE"));
				retMap.put("OPENCONNECTIONS", rs.getString("OPENCONNECTIONS"));
				retMap.put("ABORTEDCONNECTIONS", rs.getString("ABORTEDCONNECTIONS"));
				retMap.put("ABORTEDCLIENTS", rs.getString("ABORTEDCLIENTS"));
				retMap.put("THREADSUSED", rs.getString("THREADSUSED"));
				retMap.put("THREADSINCACHE", rs.getString("THREADSINCACHE"));
				retMap.put("CONNECTIONTIME", rs.getString("CONNECTIONTIME"));
				retMap.put("REQUESTRATE", rs.getString("REQUESTRATE"));
				retMap.put("BYTESRECEIVEDRATE", rs.getString("BYTESRECEIVEDRATE"));
				retMap.put("BYTESSENDRATE", rs.getString("BYTESSENDRATE"));
				
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return retMap;

	}
	
	/**
	* This Method is used to get the Monitor Groups information which is used for displaying the Alerts in the Group
	*/
	public static Map getMonitorGroupsInfo() throws Exception
	{
		// Defaults to no request and counting warnings along with errors.
		return getMonitorGroupsInfo(null, true);
	}
	
	/**
	 * @param request Server request from client.
	 * This Method is used to get the Monitor Groups information which is used for displaying the Alerts in the Group
	 * @throws Exception
	 */
	public static Map getMonitorGroupsInfo(HttpServletRequest request) throws Exception {
		return getMonitorGroupsInfo(request, true);
	}

	/**
	 * This Method is used to get the Monitor Groups information which is used for showing alerts in the different severity levels 
	 * @param includeWarningAsError Described as follows:
	 * <ul> 
	 * <li> True - include warnings </li>
	 * <li> False - don't include warnings.</li>
	 * </ul> 
	 * @throws Exception 
	 */
	public static Map getMonitorGroupsInfo(HttpServletRequest request, boolean includeWarningAsError) throws Exception {
		// Built in two passes keyed by the group's RESOURCEID string: the first creates a row per
		// HAI group with its child count and CHILDRENINERROR set to "None", the second overwrites
		// CHILDRENINERROR with the number of children having a matching AppManager alert.
		Map retMap = new HashMap();
		// The same EUM-child exclusion is added to both queries so the error count is taken from
		// the same set of children as the total.
		String eumChildListCond = " AND CHILDID NOT IN (" + Constants.getEUMChildString() + ")";
		String qry = "select RESOURCEID,  count(CHILDID) TOTALCHILDCOUNT from AM_PARENTCHILDMAPPER  RIGHT outer join AM_ManagedObject  on AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID  where AM_ManagedObject.TYPE = 'HAI' "+eumChildListCond+" GROUP BY AM_ManagedObject.RESOURCEID";
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String tmpRESID = "";
		try
		{
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				Map row = new HashMap();
				tmpRESID = rs.getString("RESOURCEID");
				row.put("RESOURCEID", tmpRESID);
				row.put("TOTALCHILDCOUNT", rs.getString("TOTALCHILDCOUNT"));
				// Groups that the second query returns nothing for keep the literal "None" rather
				// than "0".
				row.put("CHILDRENINERROR", "None");
				retMap.put(tmpRESID, row);
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		// With includeWarningAsError true every alert whose SEVERITY is not 5 is counted; with
		// false only SEVERITY 1 is counted.
		String severityFilterCondn = includeWarningAsError ? "AND SEVERITY != 5" : "AND SEVERITY = 1";
		qry = "select PARENTID PARENTID, count(CHILDID) CHILDRENINERROR from AM_ManagedObject, AM_PARENTCHILDMAPPER, Alert  " + " where AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE= 'HAI' AND  Alert.SOURCE =  AM_PARENTCHILDMAPPER.CHILDID AND  Alert.GROUPNAME = 'AppManager' " + severityFilterCondn + eumChildListCond +" GROUP BY PARENTID order by PARENTID desc ";
		try
		{
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				tmpRESID = rs.getString("PARENTID");
				// The row created in the first pass for this group is updated in place, so the map
				// entries need no re-insert.
				Map row = (Map)retMap.get(tmpRESID);
				row.put("CHILDRENINERROR", rs.getString("CHILDRENINERROR"));
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return retMap;
	}
	/**
	* This Method is used to Get the AM Resource configuration Details
	* @return the list of the properties which has the username and password 
	*/
	public static ArrayList getAMResourceConfigDetails(Properties properties,int resourceid,String templatetype)
	{
		// Rows are chosen by managed-object TYPE alone, giving one Properties per configured
		// resource of that type.
		String query = "select * from AM_RESOURCECONFIG , AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		ArrayList toreturn = new ArrayList();
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		ResultSet rs=null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, templatetype);
			rs = AMConnectionPool.executeQuery(ps);

			while(rs.next())
			{
				Properties p = new Properties();

				// Each key is set only when the column is non-null, because Properties, being a
				// Hashtable, rejects null values with a NullPointerException.
				if(rs.getString("USERNAME")!=null)
				{
					p.setProperty("username",rs.getString("USERNAME"));
				}
				if(rs.getString("PASSWORD")!=null)
				{
					p.setProperty("password",rs.getString("PASSWORD"));
				}
				if(rs.getString("DATABASENAME")!=null)
				{
					p.setProperty("instance",rs.getString("DATABASENAME"));
				}
				toreturn.add(p);
			}
			return toreturn;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On any error the caller gets null rather than a partial list, so callers must check
			// for null as well as for an empty list.
			return null;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	* This Method is used to get the Information regarding the User name , Password and the DataBase name based on the supplied resource ID
	* @return the properties list which has the information about the user , password and Database
	*/
	public static Properties getAMResourceConfigDetails(long resourceid)
	{
		// Looks up one resource's credentials; the password column is decoded inside the SQL by
		// DBQueryUtil.decodeBytes and aliased back to PASSWORD. An empty Properties is returned
		// when no row exists or any step fails.
		Properties p = new Properties();
		ResultSet rs=null;
		try
		{
			rs=AMConnectionPool.executeQueryStmt("select USERNAME, "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD,DATABASENAME from AM_RESOURCECONFIG where RESOURCEID = "+resourceid);
			if(rs.next())
			{
				p.setProperty("username",rs.getString("USERNAME"));
				// Password and database name are read as raw bytes and turned into strings with
				// the platform default charset.
				p.setProperty("password",new String(rs.getBytes("PASSWORD")));
				p.setProperty("instance",new String(rs.getBytes("DATABASENAME")));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return p;
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return p;
	}
	/**
	* This Method is used to check whether the Managed Object exists with he corresponding resource name
	* @param resourceName the resource name of the Managed Object 
	* @return the boolean value if exists it will return true if not it will return false
	*/	
	public static boolean isMOExists(String resourceName)
	{
		// True when at least one managed object has exactly this resource name; lookup errors are
		// printed and give false.
		String query = "SELECT RESOURCENAME FROM AM_ManagedObject where RESOURCENAME=?";
		ArrayList toreturn = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs=null;
		boolean exists = false;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				exists =true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return exists;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return exists;
	}
	/**
	 * This method is used to check whether the monitor is custom monitor or not
	 * @param id - resourceid
	 * @return true if the monitor is custom monitor and false if the monitor is not custom monitor
	 */
	private static boolean isCustomMonitor(int id) 
	{
		// True when the resource's type maps to an AM_MONITOR_TYPES entry whose BASETYPE is
		// 'Script Monitor'; query errors are printed and give false.
		AMConnectionPool.getInstance();
		boolean customMon = false;
		ResultSet rs = null;
		try 
		{
			String qry = "SELECT TYPEID FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid=" + id + " and TYPE=TYPENAME AND BASETYPE='Script Monitor'";
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()) 
			{
				customMon =  true;
			}
		} 
		catch (Exception exc) 
		{	
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return customMon;
	}


/**
 * This method is used to delete the list of monitors
 * @param deleteMonitors - list of monitors which are to be deleted
 * @param resourceType - type of the monitor
  */
public static void deleteMonitors(List<String> deleteMonitors, String resourceType)
{
	// Does nothing when the type is null or the list is null or empty, so callers may pass an
	// empty list freely.
	if (resourceType != null && deleteMonitors != null && !deleteMonitors.isEmpty())
	{
		try
		{
			int numberOfMonitors = deleteMonitors.size();
			Iterator<String> it = deleteMonitors.iterator();
			// A fresh empty Properties is passed on; deleteMonitor fills it with RESOURCETYPE and
			// RESOURCENAME for the delete classes when the group type calls for a lookup.
			Properties p = new Properties();
			String[] resId = new String[numberOfMonitors];
			int i = 0;
			while(it.hasNext()) 
			{
				resId[i] = it.next();
				i++;
			}
			AMLog.debug("DataCollectionDBUtil::deleteMonitors()::ResourceType="+resourceType+";List of monitors to be deleted="+resId);
			if(i > 0)
			{
				deleteMonitor(resId,p, resourceType);	
			}
		}
		catch (Exception e)
		{
			// Errors from the whole deletion are logged with the type and list and not rethrown.
			AMLog.debug("DataCollectionDBUtil::deleteMonitors()::Error while deleting existing resources::ResourceType::["+resourceType+"]::List["+deleteMonitors+"]::Reason::"+e.getMessage());
			e.printStackTrace();
		}
	}
}	
	
	
	
	/**
	* This Method is used to delete the Resource Monitor based on the type it will call respective Jobs classes implemented Delete Data Collection method
	*/
	public static void deleteMonitor(String[] resourceid, Properties p,String typegroup)
	{
		// Deletion runs in stages: ids owned by other servers are handed off, external systems are
		// notified, each local id is cleaned and passed to a type-specific delete class, and
		// shared rows are then removed in bulk for all ids. Failures are mostly caught per step so
		// one failing id or table does not stop the rest.
		AMLog.debug("DataCollectionDBUtil : deleteMonitor called for "+Arrays.asList(resourceid)+", typegroup : "+typegroup);
		// On an admin server, ids above EnterpriseUtil.RANGE belong to managed servers: each is
		// queued with MASSyncUtil as a DeleteMonitor POST to the server index id / RANGE, so an id
		// of 2*RANGE+5 goes to index 2, and is dropped from the local list.
		if(EnterpriseUtil.isAdminServer()){
			ArrayList<String> resids = new ArrayList<String>(Arrays.asList(resourceid));
			for(int i =0; i < resids.size(); i++){
				if((Integer.parseInt(resids.get(i))) >EnterpriseUtil.RANGE){
					MASSyncUtil.addTasktoSync("{\"resourceid\":\""+resids.get(i)+"\"}","/AppManager/xml/DeleteMonitor",String.valueOf((Integer.parseInt(resids.get(i)))/EnterpriseUtil.RANGE),"POST",9,1);
					resids.remove(i);
					// Stepping the index back after a remove keeps it on the element that shifted
					// into this slot; without it the id right after each removed one would be
					// skipped.
					i--;
				}
			}
			// From here on only the ids this server owns are deleted locally.
			resourceid = resids.toArray(new String[0]);
		}
		try{
			// The helpdesk CI removal and the unified-MO delete are each in their own try so a
			// failure in either does not stop the local deletion.
			APMHelpDeskUtil.deleteCIs(Arrays.asList(resourceid));
		}catch(Exception e){
			e.printStackTrace();
		}
		try
		{
			if(UnifiedMOUtil.isUnifiedMoOpAllowed()) {
				UnifiedMOHandler deleteMOs = new UnifiedMOHandler("delete", Arrays.asList(resourceid));
				deleteMOs.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String deleteclass = null;

		StringBuffer resourceids = new StringBuffer("");
		// External-device names are resolved from the ids before the loop removes anything and are
		// used after it to clear the external device tables.
		boolean isExtDevIdsSelected =  ExtProdUtil.isExtDevIdsSelected(resourceid);
		AMLog.debug("isExtDevIdsSelected"+isExtDevIdsSelected);
		String[] extDevNames = null;
		HashMap toNotifier = null;
		// The business view cache is cleared once for the whole batch, not per id.
		DBUtil.deleteBussinessViewCache();
		if(isExtDevIdsSelected){
			extDevNames =  ExtProdUtil.getSelectedExtDevNames(resourceid);
		}
		// On a managed server the deletion is also handed to EnterpriseUtil for the admin side
		// before the per-id work starts.
		if(EnterpriseUtil.isManagedServer()) {
			EnterpriseUtil.handleDeletionInAAM(resourceid);
		}

		for(int i=0;i<resourceid.length;i++)
		{
			// type restarts from the caller's typegroup for every id, because the group lookup
			// below may replace it with the resource's own subgroup.
			String type = typegroup; 
			String id = resourceid[i];
			deleteclass = null;
			String monType = DBUtil.getTypeName(Integer.parseInt(id));
			// For server-agent application types the agent is told to suspend monitoring and the
			// agent mapping is removed before the monitor's own rows go.
			if (Constants.SERVERAGENT_APPLICATION_MONITOR_TYPES.contains(monType)) {
				ServerAgentUtil.triggerServerAgentAppAction(id, ServerAgentWMSActions.SUSPEND_APP_MONITORING);
				ServerAgentUtil.deleteServerAgentAppMapping(Long.parseLong(id));
    }
			String baseType = "";
			// baseType marks script-based custom monitors so they reach
			// ScheduleScriptDataCollection even when their own type is not in that branch's list.
			if(isCustomMonitor(Integer.parseInt(id)))
			{
				baseType = "Script Monitor";
			}
			AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(id, "CAM");
			
			if(!EnterpriseUtil.isManagedServer){
				toNotifier = new HashMap();
				toNotifier.put("AMMObjectName", ExtProdUtil.getResName(id));
				toNotifier.put("EventType", "Deleted");
			}
			
			try
			{
				// Both cleanups share one try: if the DC settings delete throws, the MBean action
				// cleanup is skipped and only a console line is written.
				MonitorDCSettingsUtil.deleteMonitorDCSettings(Long.valueOf(id));
				FaultUtil.deleteMBeanOperationActionForResourceID(id);
			}
			catch (Exception ex)
			{
				System.out.println("FAULT : Unable to delete MBean Operation actions for "+id);
			}
			// Every processed id is appended to a comma list, so ids "12" and "15" give "12,15";
			// parsing first means each piece is a plain integer, which the IN (...) deletes after
			// the loop depend on.
			resourceids.append(Integer.parseInt(id));
			if(i!= resourceid.length-1) // if its not the last element
			{
				resourceids.append(",");
			}
			// For the broad group names, including "All", the real type is looked up as the
			// SUBGROUP of the resource's type, and RESOURCETYPE and RESOURCENAME are put into p
			// for the delete class; for any other typegroup the passed value is used as the type
			// and p is not filled here.
			if(type.equals("APP") || type.equals("DBS") || type.equals("SYS") || type.equals("SER") || type.equals("URL") ||type.equals("CAM") || type.equals("All")){
				String query="select AM_ManagedResourceType.SUBGROUP,AM_ManagedObject.RESOURCENAME from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.RESOURCEID='"+Integer.parseInt(id)+"'";
				ResultSet set=null;
				try{
					set=AMConnectionPool.executeQueryStmt(query);
					if(set.next()){
						type = set.getString("SUBGROUP");
						p.put("RESOURCETYPE",type);
						p.put("RESOURCENAME",set.getString("RESOURCENAME"));
					}
					else{
						//**To Support delete Existing and non existing
						//**Since We get Resource Name from the RESOURCEID, Needs to checked for valid RESOURCEID
						//checking for a valid RESOURCEID
						String query1 = "select RESOURCEID from AM_ManagedObject where RESOURCEID='"+Integer.parseInt(id)+"'";
						ResultSet res = null;
						try{
							res = AMConnectionPool.executeQueryStmt(query1);
							if(!res.next()){
								//**Will Come to this block when we try to modify Xml with Non Existing Monitors
								continue;
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally {
							try {
								if (res != null) {
									res.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					try{
                        if(set != null )
                        {
                        AMConnectionPool.closeResultSet(set);
                        }
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			// Alias spellings and every Windows variant listed in Constants.server_windows are
			// folded into the names the host branch below checks.
			if(type.equals("FreeBSD / OpenBSD"))
			{
				type = "FreeBSD";
			}
			if(type.equals("SUN"))
			{
				type = "Sun Solaris";
			}
			if(Constants.server_windows.contains(type))
			{
				type="Windows";
			}

			// Host operating systems, plus any type containing "novell" in any case, are deleted
			// through the host data collection class.
			if(type.equals("Windows") || type.equals("Unknown") || type.equals("Linux") || type.equals("Sun Solaris") || type.equals("AIX") || type.equals("HP-UX") || type.equals("FreeBSD") || type.equals("HP-UX / Tru64") || type.equals("Mac OS") ||  type.toLowerCase().indexOf("novell")!=-1 )
			{
				deleteclass = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
			}
			else if(type.equals("WEBLOGIC-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
			}
			else if(type.equals("WEBLOGIC-Integration"))//for weblogic workshop
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
			}
			else if(type.equals("Script Monitor") || type.equals("QENGINE") || type.equals("Generic WMI") || type.equals("File System Monitor") ||type.equals("file") ||type.equals("directory") || type.equals("Ping Monitor") ||  baseType.equals("Script Monitor"))//For Script Monitor
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection";
				//For deleting child resources 
				ResultSet childmonitorset = null;
				try
				{
					// Children are deleted only when the type declares a child type in
					// ConfMonitorConfiguration or is marked IS-AGENT-ENABLED=YES; agent-enabled
					// types pass their own type as the children's typegroup.
					ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
					String isAgentEnabled = "NO";
					if(conf.getTypeDescription(type)!=null)
					{
						isAgentEnabled = conf.getTypeDescription(type).getProperty("IS-AGENT-ENABLED");
					}
					if(conf.getChildType(type)!=null || isAgentEnabled.equalsIgnoreCase("YES")){
						String childType = conf.getChildType(type);
						if( isAgentEnabled.equalsIgnoreCase("YES") )
						{
							childType = type;
						}
						
                        // Children are found through AM_PARENTCHILDMAPPER, limited to the types
                        // listed in Constants.resourceTypes.
                        String childvmquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and  TYPE in "+Constants.resourceTypes+"  and PARENTID="+Integer.parseInt(id);
                        childmonitorset = AMConnectionPool.executeQueryStmt(childvmquery);
                        ArrayList<String> childlist = new ArrayList<String>();
                        while(childmonitorset.next()) 
                        {
                            String childresourceid = childmonitorset.getString("CHILDID");
                            childlist.add(childresourceid);
                        }
                        if (!childlist.isEmpty()) 
                        {
                            String[] resourceidarray = childlist.toArray(new String[childlist.size()]);
                            // The recursive call runs the full deletion for the children, bulk
                            // deletes included, with its own Properties so this id's p is not
                            // overwritten.
                            deleteMonitor(resourceidarray, new Properties(), childType);
                        }
                    }
				}
				catch (Exception exc) 
				{
					System.err.println("Unable to delete child monitors for " + id + " of type " + type);
					exc.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(childmonitorset);
				}
			}
			else if(type.equals("WEB-server") || type.equals("MAIL-server") )
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";
			}
			else if(type.equals("Apache-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection";
			}
			else if(type.equals("PHP"))
			{
				deleteclass = "com.adventnet.appmanager.server.framework.datacollection.SchedulePhpDataCollection";
			}
			else if(type.equals("DB2-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";
			}
			else if(type.equals("MSSQL-DB-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection";
			}
			else if(type.equals("SYBASE-DB-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";
			}
			else if(type.equals("MYSQL-DB-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
			}
			else if(type.trim().equals("ORACLE-APP-server"))
			{
				deleteclass = "com.adventnet.appmanager.server.oracleas.datacollection.ScheduleOracleASDataCollection";
			}
			else if(type.equals("SNMP") || type.equals("RMI") || type.equals("Custom-Application") || type.equals("JMX1.2-MX4J-RMI"))
			{
				// SNMP, RMI, custom application and MX4J JMX types share the CAM controller for
				// deletion.
				deleteclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
			}
			else if(type.equals("UrlMonitor") || type.equals("UrlSeq") || type.equals("UrlEle"))
			{
				deleteclass = "com.adventnet.appmanager.server.urlmonitor.UrlDataCollectionController";
			}
			else if(type.trim().equals("Exchange-server"))//Exchange
			{
				deleteclass = "com.adventnet.appmanager.server.exchange.datacollection.ScheduleExchangeDataCollection";
			}
			else if(type.trim().equals(".Net"))//.Net
			{
				deleteclass = "com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection";
			}
			else if(type.trim().equals("Web Service"))
			{
				deleteclass = "com.adventnet.appmanager.server.wsm.datacollection.DeleteWSMMonitor";
			}
			else if(type.trim().equals("JDK1.5"))
			{
				deleteclass = "com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection";
			}
			else if(type.trim().equals("SAP") || type.trim().equals("SAP-CCMS"))
			{
				deleteclass = "com.adventnet.appmanager.server.sap.datacollection.ScheduleSAPDataCollection";
			}
			else if(type.trim().equals("AS400/iSeries"))
			{
				deleteclass = "com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection";
			}
			else
			{
				// Types matching no branch are removed directly through
				// DataCollectionControllerUtil.deleteMO, told whether the id is a parent monitor;
				// deleteclass stays null, so no reflective delete runs for them.
				System.out.println("###### Deleting unknown TYPE "+type+" ######");
				boolean isMonitorDeleted = DBUtil.isParentMonitor(Integer.parseInt(id));
				Vector v = new Vector();
				v.add(id);
				DataCollectionControllerUtil.deleteMO(id,v,true,isMonitorDeleted);
			}
			try
			{
				// JBOSS-server matches none of the branches above, so it first goes through the
				// generic deleteMO path and then also through the WebLogic delete class here.
				if(type.equals("JBOSS-server"))
				{
					AMDCInf dcinf = (AMDCInf)Class.forName("com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection").newInstance();
					boolean isDeleted = dcinf.deleteDataCollection(Integer.parseInt(resourceid[i]),p);
					AMLog.debug("Calling out the deletion for JBOSS-server"+resourceid[i]+"-"+isDeleted);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// ApplogQueryMonitor likewise takes the generic path above and additionally has
				// its mapper entries removed here.
				if(type.equals("ApplogQueryMonitor"))
				{
					ApplogQueryUtil.deleteMapperEntriesForMonitor(Integer.parseInt(resourceid[i]));
				}
			}
			catch(Exception e)
			{
				AMLog.debug("DataCollectionDBUtil : deleteMonitor Failed to cleanup ApplogQueryMonitor mapper entries for "+resourceid[i] +" : "+e.getMessage());
				e.printStackTrace();
			}
			
			try
			{
				// deleteclass is cleared at the start of each iteration and set only by the
				// branches above.
				if(deleteclass != null )
				{
					// The class must implement AMDCInf and have a public no-argument constructor;
					// the SSH key and its mapping are removed before the class's own deletion, and
					// any failure, such as a missing class, is printed and the loop moves on.
					AMDCInf dcinf = (AMDCInf)Class.forName(deleteclass).newInstance();
					System.out.println("Calling out the deletion");
					AMLog.debug("DataCollectionDBUtil : deleteMonitor Calling out the deletion for "+resourceid[i]+", deleteclass : "+deleteclass);
					SSHKeyHandlerUtil.deleteSSHkeyAndMapping(Long.parseLong(resourceid[i]));
					dcinf.deleteDataCollection(Integer.parseInt(resourceid[i]),p);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Restricted-user resource rows are cleared per id only when concurrent user resource
			// updates are enabled.
			if(Constants.doConcurrentUserResourceUpdate)
			{
				try
				{
					AMLog.debug("[DataCollectionDBUtil::(deleteMonitor)]ruser(s) : "+id);
					RestrictedUsersViewUtil.removeFromAMUserResourcesTable(id);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// This cache cleanup runs for every id that was not skipped, even when the delete
			// class failed.
			AMCacheHandler.removeMgRcaExemptOnClear(id);
		}
		// The bulk deletes run only when at least one id went through the loop.
		if(resourceids.toString().length()>0)
		{
			try
			{
				// Mapper rows where the deleted ids are children are removed, then the MO cache is
				// told about the whole id array.
				String removeAMPC = "delete from AM_PARENTCHILDMAPPER where childid in ("+resourceids+")";
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(removeAMPC);
				MOCacheProvider.safeOnResourcesDeleted(resourceid);
			}
			catch(Exception e)
			{
				AMLog.fatal("Unable to remove the monitor from AM_Parentchildmapper",e);
			}
			try
			{
				String delMonErr = "delete from AM_MONITOR_ERRORS where RESOURCEID in ("+resourceids+")";
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(delMonErr);
				// On a managed server the error-row delete is also written to the update file as a
				// parameterised query with one "long" type per id, recovered by splitting the
				// comma list, e.g. "12,15" gives two ids and two types.
				if(EnterpriseUtil.isManagedServer())
				{
					String[] resourceIds = resourceids.toString().split(",");
					String[] typeArray = new String[resourceIds.length];
					for (int i = 0; i < resourceIds.length; i++)
					{
						typeArray[i]="long";
					}
					String query = "delete from AM_MONITOR_ERRORS where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.length);
					EnterpriseUtil.addUpdateQueryToFile(query,resourceIds,typeArray);
				}
				
				// AM_MONITORERROR_STATUS shares the try with AM_MONITOR_ERRORS, so a failure above
				// skips this delete too; on a managed server it is written to the file as plain
				// SQL.
				delMonErr = "DELETE FROM AM_MONITORERROR_STATUS WHERE RESOURCEID IN ("+resourceids+")";
				AMConnectionPool.executeUpdateStmt(delMonErr);
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(delMonErr);
				}
			}
			catch(Exception exc)
			{
				AMLog.fatal("Unable to remove the monitor for ids "+resourceids+" from AM_MONITOR_ERRORS",exc);
			}
			
			// The OAuth check uses the caller's typegroup, not the per-id type resolved in the
			// loop.
			if(Constants.oAuthMonitors.contains(typegroup.trim()))
			{
				try
				{
					String deleteQuery = "delete from AM_OAUTHTORESOURCEMAPPING where RESOURCEID in ("+resourceids+")";
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(deleteQuery);
					if(EnterpriseUtil.isManagedServer()){
						EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
					}
				}
				catch(Exception exc)
				{
					AMLog.fatal("Unable to remove the monitor mapping with OAuth Provider for monitor resource ID= "+resourceids+" from AM_OAUTHTORESOURCEMAPPING",exc);
				}
			}
      // Web-token mappings are also cleared when the group is "All", since such a batch can mix
      // monitor types.
      if(Constants.isMonitorUsingWebToken(typegroup.trim()) || "All".equalsIgnoreCase(typegroup.trim()))
      {
        try
        {
          String deleteQuery = "delete from AM_WEB_TOKEN_RESOURCE_MAPPER where RESOURCEID in ("+resourceids+")";
          AMConnectionPool.getInstance();
          AMConnectionPool.executeUpdateStmt(deleteQuery);
          if(EnterpriseUtil.isManagedServer())
          {
            EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
          }
        }
        catch(Exception exc)
        {
          exc.printStackTrace();
          AMLog.fatal("Unable to remove the monitor mapping with Web Token for monitor resource ID= "+resourceids+" from AM_WEB_TOKEN_RESOURCE_MAPPER",exc);
        }
      }

			// Server agent data is removed with the same comma-separated id string.
			ServerAgentUtil.removeAgentData(resourceids.toString());

			// Clean up debug responses from database
			try {
				// The comma list is turned back into Long ids, skipping blank pieces, for the
				// debug response cleanup; failures there are only logged.
				List<Long> moduleIdList = new ArrayList<Long>();
				String[] idParts = resourceids.toString().split(",");
				for (String idStr : idParts) {
					String trimmed = idStr.trim();
					if (!trimmed.isEmpty()) {
						moduleIdList.add(Long.parseLong(trimmed));
					}
				}
				DebugStorageDAO.deleteDebugResponsesByModuleIds(moduleIdList);
			} catch (Exception e) {
				AMLog.debug("DataCollectionDBUtil :: deleteMonitor :: Error deleting debug responses for resourceIds: " + resourceids + " :: " + e.getMessage());
			}
		}
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			// One "?" per external device name is joined and the trailing comma cut off, so three
			// names give "?,?,?" for both delete statements.
			if(isExtDevIdsSelected && extDevNames.length > 0){
				String resNamesToBeDeleted ="";
				for(int i = 0; i < extDevNames.length; i++){
					resNamesToBeDeleted = resNamesToBeDeleted+"?,";
				}
		        String delMonErr1 = "delete from ExternalDeviceDetails where NAME in (" + resNamesToBeDeleted.substring(0,resNamesToBeDeleted.length()-1) + ")";
		        String delMonErr2 = "delete from ExternalDeviceInterfaceDetails where NAME in (" + resNamesToBeDeleted.substring(0,resNamesToBeDeleted.length()-1) + ")";
				ps = AMConnectionPool.getPreparedStatement(delMonErr1);
				ps1 = AMConnectionPool.getPreparedStatement(delMonErr2);
				// Placeholders are numbered from 1 while the names array starts at 0, hence the
				// i-1 offset.
				for(int i = 1 ; i <= extDevNames.length ;i++){
					ps.setString(i, extDevNames[i-1]);
					ps1.setString(i, extDevNames[i-1]);
				}
		        ps.executeUpdate();
		        ps1.executeUpdate();
		        AMLog.debug("externaldevicedeletion completed");
			}
		}
		catch(Exception ex)
		{
			AMLog.fatal("Unable to remove the monitors from Externaldevicedetails and Externaldeviceinterfacedetails" , ex);
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		// Defacement monitors keep extra content in the table named by
		// WebpageDefacementUtil.datatable, which is cleared for the same id list.
		if("WebpageDefacementMonitor".equals(typegroup))//We need to delete the contents of the defacement data table
		{
			String deleteContentOfWDM = "DELETE FROM "+WebpageDefacementUtil.datatable+" WHERE RESOURCEID IN ("+resourceids+")";
			try
			{
				AMConnectionPool.executeUpdateStmt(deleteContentOfWDM);
				AMLog.debug("DataCollectionDBUtil.deleteMonitor() | Deleted WebpageDefacementMonitor monitors | Query="+deleteContentOfWDM+" | resourceid="+resourceids);
			}
			catch(Exception e)
			{
				AMLog.debug("DataCollectionDBUtil.deleteMonitor() | Exception while deleting WebpageDefacementMonitor monitors | Query="+deleteContentOfWDM+" | resourceid="+resourceids+" | Exception="+e.getMessage());
				e.printStackTrace();
			}
		}
		
		// The MSSQL configuration mapping is cleared only when Constants.sqlManager is set.
		if(Constants.sqlManager)
		{
			try{
				String delMonErr = "delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID in ("+resourceids+")";
				AMConnectionPool.executeUpdateStmt(delMonErr);
			}catch(Exception e)
			{
				AMLog.fatal("Unable to remove the records from AM_MSSQL_CONFIGDETAILSMAPPING",e);
			}
		}
		
		//Deleting Devices and its links from MAPVIEWDEVICE, MAPVIEWLINK
		if(Constants.isIt360) {
			// In IT360 mode each locally owned id is also removed from the map device and link
			// tables, one id at a time.
			for(int i=0;i<resourceid.length;i++)
			{
				try
				{
					deleteDeviceAndLinks(resourceid[i]);
				}
				catch(Exception e)
				{
					AMLog.fatal("Unable to remove the devices from Maps Table",e);
				}
			}
		}
	}
	
	/**
	 * This method will delete all devices having given resource ids and
	 * their links from MAPVIEWDEVICE, MAPVIEWLINK tables
	 * @param resourceId
	 */
	  private static void deleteDeviceAndLinks(String resourceId)
	  {
	    try 
	    {
	      // Removes the id's device row and then every link where it is the source or the
	      // destination; errors are printed here and not rethrown to deleteMonitor.
	      String deleteDevice = "delete from MAPVIEWDEVICE where DEVICEID="+Integer.parseInt(resourceId);
	      AMConnectionPool.executeUpdateStmt(deleteDevice);
	      String deleteLinks = "delete from MAPVIEWLINK where SOURCE="+Integer.parseInt(resourceId)+" OR DESTINATION="+Integer.parseInt(resourceId);
	      AMConnectionPool.executeUpdateStmt(deleteLinks);
	    } 
	    catch (Exception e) 
	    {
	      e.printStackTrace();
	    }
	  }

	/**
	* This Method is used to calculate the Rate  which is done for the supplied time difference and new value and old value which is used to Calculate the average rate in the particular collection time
	*/
	public double calculateRate(long timediff, String oldvalue, String newvalue)
	{
		// Returns the per-minute increase between two counter readings; a gap under one minute is
		// raised to 60000 ms, so the divisor is at least 1.
		double rate = 0.0;
		double oldval = 0.0;
		double newval = 0.0;
		if (timediff< 1000 * 60){
			timediff= 1000 * 60;
		}
		try{
			oldval=Double.parseDouble(oldvalue);
			newval=Double.parseDouble(newvalue);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Unparseable values print the error and give a rate of 0.
			return rate;
		}
		// A value that did not grow, such as after a counter reset, gives 0 instead of a negative
		// rate.
		if(newval<=oldval){
			rate = 0;
		}
		else
		{
			try
			{
				// The gap is cut to whole minutes by long division before dividing: timediff
				// 150000 gives 2, so old 100 and new 400 give 300 / 2 = 150.0.
				rate = (newval-oldval)/(timediff/(1000*60));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		return rate;
	}

	/**
	* This Method is used to calculate the Rate  which is done for the supplied time difference and new value and old value which is used to Calculate the average rate in the particular collection time
	*/
	public long calculateRateInLong(long timediff, String oldvalue, String newvalue)
	{
		// Same per-minute rate as calculateRate but for whole-number counters; decimal strings
		// such as "1.5" fail parseLong and give 0.
		long rate = 0;
		long oldval = 0;
		double newval = 0.0;
		if (timediff< 1000 * 60){
			timediff= 1000 * 60;
		}
		try{
			oldval=Long.parseLong(oldvalue);
			newval=Long.parseLong(newvalue);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return rate;
		}
		if(newval<=oldval){
			rate = 0;
		}
		else
		{
			try
			{
				// The difference is cast to long before dividing by whole minutes, so the result
				// is truncated: old 0, new 100 and timediff 180000 give 100 / 3 = 33.
				rate = (long)(newval-oldval)/(timediff/(1000*60));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		return rate;
	}


	/**
	* This Method is used to calculate the difference between Old Value and The new Value
	*/
	public long calculateDiff(long oldvalue, long newvalue)
	{
		// Negative or zero change is clamped to 0, e.g. old 50 and new 40 give 0 while old 40 and
		// new 50 give 10.
		long diff = 0;
		if(newvalue<=oldvalue){
			diff = 0;
		}
		else
		{
			diff = newvalue-oldvalue;
		}
		return diff;
	}
	/**
	* This Method is used to get the ArrayList for the corresponding Query result
	* @return the arrayList which has the list properties for the particular Query
	*/
	public ArrayList getPropertiesList(String query)
	{
		return DBUtil.getPropertiesList(query);

	}
	/**
	* This method Executes the Supplied query and return the results as arraylist of rows.
	* The return list iself does not contain column header infeormation but contains the actual data.
	* Each row inside the return list is a Arraylist of columns. Hence it could be noted that each column in the return list
	* occoupies a sequential cell in the arraylist that is returned. This index[0] of a row contains the value of column1
	* for that table and likewise...
	*/
	public ArrayList getRows(String query)
	{

		// Every column is read with getString, so numbers arrive as strings and SQL NULL as null
		// entries, and each row has exactly the query's column count.
		ResultSet set = null;
		ArrayList v= new ArrayList();
		try{
			set=AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metadata= set.getMetaData();
			int columncount = metadata.getColumnCount();
			while(set.next()){
				ArrayList row = new ArrayList(columncount);
				for (int i=1;i<=columncount;i++)
				{
					String name = set.getString(i);
					row.add(name);
				}
				v.add(row);
			}
		}catch(Exception exp){
			// On an error the rows collected so far are returned, which may be an empty list,
			// rather than null.
			exp.printStackTrace();
		}
		finally
		{
			try{
				if (set != null)
					set.close();
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
		return v;
	}

	/**
	* This Method is used to fet the CAM parameters from the CAM table for perticular resource id
	* @param resourceid 
	* @return the attributes which is present in the table along with its collected value which done by Collector 
	*/
	public Hashtable getWMIInput(String resourceid,String instancetype)
	{
		// Builds four lookup tables for one CAM resource from a single joined query: classes maps
		// class name to group id to attribute id to [attribute name, value, archiver attribute
		// id]; healthids maps class to health attribute id; instances maps group id to instance
		// name; classAttributes maps class to attribute id to attribute name.
		AMConnectionPool.getInstance();

		//Structure for storing the data collected from WMI Collector Framework
		Hashtable toreturn = new Hashtable();
		Hashtable classes = new Hashtable();
		Hashtable conditions = new Hashtable();
		Hashtable attributes = new Hashtable();
		Hashtable healthids = new Hashtable();
		Hashtable instances = new Hashtable();
		Hashtable classAttributes = new Hashtable();
		ArrayList attributedetails = null;

		String storehost = "";
		String storeclassname = "";
		String storefiltercondition = "";
		String storeattribute = "";
		String storeattributeid = "";
		String storehealthid = "";
		String storeinstancecondition = "";
		String storeclassAttribute = "";

		boolean classnamestatus = false;
		boolean conditionstatus = false;
		boolean attributestatus = false;
		boolean healthidStatus = false;
		boolean instancestatus = false;
		boolean classattribstatus = false;

		String pollinterval = "5";
		String username="guest";
		String password="guest";

		Vector unique = new Vector();

		ResultSet rs = null;
		ResultSet rs1 = null;

		// With no data rows MAX gives SQL NULL, which getLong reads as 0, so the value join below
		// then only matches rows stored at time 0.
		String coll_query = "select max(collectiontime) from AM_ManagedObjectData where RESID="+Long.parseLong(resourceid);
		long collectiontime = 0;
		try 
		{
		    ResultSet rs2 = null;
		    try
		    {
			rs2=AMConnectionPool.executeQueryStmt(coll_query);
			if(rs2.next()) 
			{
				collectiontime = rs2.getLong(1);
			}
			else
			{
				System.out.println("some problem in getting the collectiontime....");
			}
		    }
		    finally
		    {
			AMConnectionPool.closeResultSet(rs2);
		    }
		}
		catch(Exception ex) 
		{
		    ex.printStackTrace();
		}


		// The default query covers every instance; "Singleton Class" restricts it to that instance
		// name and "Instanced Class" excludes it. Column positions matter: 0 attribute id, 1
		// attribute name, 2 class, 3 instance name, 4 group id, 5 health id, 6 value, 7 archiver
		// attribute id.
		String query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID where AM_CAM_DC_GROUPS.RESOURCEID="+Long.parseLong(resourceid);
		
		if(instancetype.equals("Singleton Class"))
		{
		query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+"  left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID  where AM_CAM_DC_GROUPS.RESOURCEID="+Long.parseLong(resourceid)+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME "+" IN ('Singleton Class')";
		
		}

		else if(instancetype.equals("Instanced Class"))
		{
		query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+"  left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID  where AM_CAM_DC_GROUPS.RESOURCEID="+Long.parseLong(resourceid)+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME NOT IN ('Singleton Class')";
		}
		try{
			ArrayList list=getRows(query);
			if(list.size()>0)
			{
				for(int k=0;k<list.size();k++)
				{
					ArrayList singlerow=(ArrayList)list.get(k);
					// Values are taken by position in the getRows row, so reordering the SELECT
					// list would shift every field here.
					String classinstanceid=(String)singlerow.get(4);
					String value=(String)singlerow.get(6);
					String classhealthid=(String)singlerow.get(5);
					String condition=(String)singlerow.get(3);
					String classname=(String)singlerow.get(2);
					String attribute=(String)singlerow.get(1);
					String attributeid=(String)singlerow.get(0);
					String reports=(String)singlerow.get(7);

					//healthids Hashtable.
					Enumeration healthidkeys = healthids.keys();
					healthidStatus = false;
					while(healthidkeys.hasMoreElements ())
					{
						storehealthid = (String)healthidkeys.nextElement();
						if(storehealthid.equals(classname))
						{
							healthidStatus=true;
							break;
						}
					}
					if(!healthidStatus)
					{
						healthids.put(classname,classhealthid);

					}
					//Instance Hashtable
					Enumeration instancekeys = instances.keys();
					instancestatus = false;
					while(instancekeys.hasMoreElements ())
					{
						storeinstancecondition = (String)instancekeys.nextElement();
						if(storeinstancecondition.equals(classinstanceid))
						{
							instancestatus=true;
							break;
						}
					}
					if(!instancestatus)
					{
						instances.put(classinstanceid,condition);
					}

					//Class Attributes Hashtable
					classattribstatus=false;
					// An attribute id is added under its class only once; a new class gets a fresh
					// table with this first attribute.
					Enumeration classAttributeskeys = classAttributes.keys();
					while(classAttributeskeys.hasMoreElements ())
					{
						storeclassAttribute = (String)classAttributeskeys.nextElement();
						if(storeclassAttribute.equals(classname))
						{
							classattribstatus=true;
							Hashtable tempattribs=(Hashtable)classAttributes.get(storeclassAttribute);
							boolean tempattribstatus= false;	
							Enumeration attriblistkeys=tempattribs.keys();
							while(attriblistkeys.hasMoreElements())
							{
								String storeattribs=(String)attriblistkeys.nextElement();
								if(storeattribs.equals(attributeid))
								{
									tempattribstatus=true;
									break;
								}
							}
							if(!tempattribstatus)
							{
								tempattribs.put(attributeid,attribute);
							}
							break;
						}
					}
					if(!classattribstatus)
					{
						Hashtable attribslist=new Hashtable();
						attribslist.put(attributeid,attribute);
						classAttributes.put(classname,attribslist);
					}

					//Class Hash Table with attributes as elements.
					Enumeration classkeys = classes.keys();
					// Three cases follow: known class and known group id adds the attribute, new
					// group id under a known class adds a group table, and an unknown class
					// creates class, group and attribute entries together.
					classnamestatus =false;
					while(classkeys.hasMoreElements())
					{
						storeclassname = (String) classkeys.nextElement();
						if(storeclassname.equals(classname))
						{
							classnamestatus = true;
							conditions = (Hashtable)classes.get(storeclassname);
							Enumeration conditionkeys = conditions.keys();
							conditionstatus = false;
							while(conditionkeys.hasMoreElements())
							{
								storefiltercondition = (String)conditionkeys.nextElement();
								if(storefiltercondition.equals(classinstanceid))
								{
									conditionstatus = true;
									attributes=(Hashtable)conditions.get(storefiltercondition);
									Enumeration attributekeys = attributes.keys();
									attributestatus = false;
									// Attributes within a group are compared by name, not id, so a
									// second row with the same name but another id is not added.
									while(attributekeys.hasMoreElements())
									{
										storeattributeid=(String)attributekeys.nextElement();
										ArrayList temparray=(ArrayList)attributes.get(storeattributeid);
										storeattribute=(String)temparray.get(0);
										if(storeattribute.equals(attribute))
										{
											attributestatus = true;
										}
									}
									if(!attributestatus)
									{
										attributedetails=new ArrayList();
										attributedetails.add(attribute);
										attributedetails.add(value);
										attributedetails.add(reports);
										attributes.put(attributeid,attributedetails);	
									}
								}
							}
							if(!conditionstatus)
							{
								attributes= new Hashtable();
								attributedetails=new ArrayList();
								attributedetails.add(attribute);
								attributedetails.add(value);
								attributedetails.add(reports);
								attributes.put(attributeid,attributedetails);
								conditions.put(classinstanceid,attributes);
							}
						}
					}
					if(!classnamestatus)
					{
						attributes= new Hashtable();
						conditions= new Hashtable();
						attributedetails=new ArrayList();
						attributedetails.add(attribute);
						attributedetails.add(value);
						attributedetails.add(reports);
						attributes.put(attributeid,attributedetails);
						conditions.put(classinstanceid,attributes);
						classes.put(classname,conditions);
					}
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// All four keys are put even when the query or loop failed, so callers find each table,
		// possibly empty or partly filled.
		toreturn.put("classes",classes);
		toreturn.put("healthids",healthids);
		toreturn.put("instances",instances);
		toreturn.put("classAttributes",classAttributes);
		
		return toreturn;
	}
	/**
	 * This method is used to insert the APIKey in the Database
	 * @param username The username for which the APIKey needs to be created
	 * @throws Exception
	 * @return This returns the APIkey for the username
	 */
	 
	public static String insertAPIKey(String username) throws Exception{
		// Keeps an existing valid key; no forced regeneration.
		return insertAPIKey(username, false);
	}
	
	 /**
	 * This method is used to insert the APIKey in the Database
	 * @param username The username for which the APIKey needs to be created
	 * @param isRegenerate Whether the APIKey should be regenerated
	 * @throws Exception
	 * @return This returns the APIkey for the username
	 */
	 
	public static String insertAPIKey(String username, boolean isRegenerate) throws Exception {
		// Returns the user's API key, creating it when there is none, when it is not exactly 32
		// lowercase hex characters, or when isRegenerate is true. A username with no row gives
		// null and nothing is written.
		AMConnectionPool.getInstance();
		PreparedStatement ps1 = null;
		ResultSet rs = null;
		String APIKey = null;
		String Message = null;
		boolean regexmatcher = false;
		// Valid keys are exactly 32 characters from 0-9 and a-f; uppercase hex fails the match and
		// causes regeneration.
		Pattern pattern = Pattern.compile("^[a-f0-9]{32}$");
		try 
		{
		    ps1 = AMConnectionPool.getPreparedStatement("select " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_UserPasswordTable where USERNAME =?");
			ps1.setString(1, username);
			rs = AMConnectionPool.executeQuery(ps1);
			if (rs.next()) 
			{
			    APIKey = rs.getString("APIKEY");

			    if(APIKey != null)
			    { 
				Matcher matcher = pattern.matcher(APIKey);

				regexmatcher = matcher.matches();
			    }

			    if(APIKey == null || isRegenerate || !regexmatcher)
			    {
				APIKey = AMSecurityUtil.getRandomHexString(32);
				Message = FormatUtil.getString("kindly Note down the NEW API Key!!!");
				// The new key is put into the SQL through DBQueryUtil.encode while the username is
				// bound; if the update throws, the error is only printed and the new key is still
				// returned.
				PreparedStatement ps = AMConnectionPool.getPreparedStatement("update AM_UserPasswordTable set APIKEY=" + DBQueryUtil.encode(APIKey) + " where USERNAME = ?");
				ps.setString(1, username);
				try {
				    ps.executeUpdate();
				} catch (Exception ex) {
				    ex.printStackTrace();
				} finally {
				    AMConnectionPool.closePreparedStatement(ps);
				}
			    }
			    else
			    {
				Message = FormatUtil.getString("The API Key is already created and your key is");
			    }
			}
		} 
		catch (Exception e) 
		{
		    e.printStackTrace();
		    // After an error the caller gets whatever key was read or generated before it, or null
		    // if the read itself failed.
		    return APIKey;
		} 
		finally 
		{
		    AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
		}
		return APIKey;
	}

	
	public static int CheckandinsertAMMO(String moname, String type,String displayname,int dependantid)  throws SQLException
	{
		// Defaults to creating the object when missing.
		return CheckandinsertAMMO(moname, type, displayname, dependantid, true);
	}
	
	public static int CheckandinsertAMMO(String moname, String type,String displayname,int dependantid,boolean check)  throws SQLException
	{
	    // Defaults to adding attribute dependencies for a newly created object.
	    return CheckandinsertAMMO(moname, type, displayname, dependantid, check, true);
	}

	/**
	 * Finds a child of dependantid with the given name and type. With check false it only looks
	 * and returns the match or -1; with check true it returns the existing id or creates the
	 * object, maps it under the parent and, when addDependency is set, adds its attribute
	 * dependencies.
	 */
	public static int CheckandinsertAMMO(String moname, String type,String displayname,int dependantid,boolean check,boolean addDependency)  throws SQLException
	{
		
	    AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		// The statement is prepared on the pool connection directly and closed in the finally
		// block together with the result set.
		PreparedStatement preparedStatement = AMConnectionPool.getConnection().prepareStatement("select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE=?");
		ResultSet set = null;
		try
		{
			preparedStatement.setLong(1, dependantid);
			preparedStatement.setString(2,moname);
			preparedStatement.setString(3, type);
			set =AMConnectionPool.executeQuery(preparedStatement);
			if(!check)
			{
				if(set.next())
				{
					// getInt(1) reads the first column of select *, which comes from
					// AM_ManagedObject since it is listed first in the FROM clause.
					id = set.getInt(1);
				}
			}
			else if(!set.next())
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION(type+" for "+moname+" is added");
	
				dao.create(ammo);
				// The DAO fills in the new RESOURCEID during create, and that id is used for the
				// parent mapping and dependencies.
				id = ammo.getRESOURCEID();
				DBUtil.insertParentChildMapper(dependantid,id);
				if(addDependency){
					attributesAdder.addInterDependentAttributes(id, false,DBUtil.getResourceType(String.valueOf(dependantid)));		
					attributesAdder.addDependentAttributes(dependantid, id);
				}
			}else
			{
				id = set.getInt(1);
			}
		}catch(Exception e)
		{
			// Errors are logged and not rethrown; a failure after dao.create still returns the new
			// id, otherwise -1.
			AMLog.debug("Error occured For "+type+", while inserting new resource ids for "+displayname+" in "+moname+" due to "+e.getMessage());
			e.printStackTrace();
		}finally
		{
		    AMConnectionPool.closeStatement(set);
		    AMConnectionPool.closePreparedStatement(preparedStatement);
		}
		return id;
	}

	/**
	 * Runs only when some hosts are not active; for each inactive "host:port" that maps to a
	 * MongoDB resource, it returns that resource's flash-view id as soon as one is found, and -1
	 * otherwise.
	 */
	public static int getParentIDForMongo(String type, String dname, String process,ArrayList activeHosts,ArrayList hosts,String single,int baseid) throws Exception
	{
		int parentid  = -1;
		int resourceid = -1; 
		AMConnectionPool.getInstance();
		if(activeHosts.size()!=hosts.size())
		{
			Iterator itt = hosts.iterator();
			while(itt.hasNext())
			{
				String hh = (String) itt.next();
				int index;
				try 
				{
					if(!activeHosts.contains(hh)) 
					{
						// Host entries must be "host:port"; an entry without a colon makes
						// substring throw, which the per-host catch prints before moving to the
						// next host.
						index = hh.indexOf(":");
						String h1 = hh.substring(0, index);
						String p1 = hh.substring(index + 1);

						String resId = DBUtil.getResourceId(h1, p1, "MongoDB");
						AMLog.debug("other hosts resID = " + resId);
						if (resId != null) 
						{
							resourceid = Integer.parseInt(resId);
							String bvResID = DBUtil.getMongoDBFlashViewID(resId);
							if (bvResID != null && !bvResID.equals("")) 
							{
								parentid = Integer.parseInt(bvResID);
								return parentid;
							}
							
							if ((single.equals("No")) && (parentid == -1)) 
							{
							}
							if (parentid != -1 && parentid != resourceid) 
							{
								DBUtil.insertParentChildMapper(parentid, resourceid);
								String qry = "update AM_ARGS_" + baseid + " set single='No', bvresourceid=" + parentid + " where RESOURCEID=" + resourceid;
								try {
									AMConnectionPool.executeUpdateStmt(qry);
								} catch (Exception exc) {
									exc.printStackTrace();
								}
							}
						}
					}
				}
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return parentid;
	}

	private static int createMO(String resName, String dname, String type) throws Exception
	{
		// The display name is appended to the resource name only when non-empty, and the combined
		// text is used for name, display name and description.
		String rname = resName;
		if(dname != null && !dname.equals(""))
			rname = rname + dname;
		AMManagedObject ammo=new AMManagedObject();
		ammo.setRESOURCENAME(rname);
		ammo.setType(type);
		ammo.setDISPLAYNAME(rname);
		ammo.setDESCRIPTION(rname);

		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		dao.create(ammo);
		int resID = ammo.getRESOURCEID();
		try
		{
			// The new object is also recorded as unmanaged with a downtime entry starting now;
			// failures here are printed and the id is still returned.
			String q = "insert into AM_UnManagedNodes(resid) values("+resID+")";
			AMConnectionPool.executeUpdateStmt(q);
			long curTime = System.currentTimeMillis();
			DataCollectionControllerUtil.insertAM_MO_DowntimeData(""+resID,curTime);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return resID;
	}

	/**
	 * Marks the mongos itself as not single and as its own view id, then places each inactive host
	 * that has no flash view yet under a parent, the mongos by default.
	 */
	public static void updateMongosChildren(String type, int mongosid,ArrayList activeHosts, ArrayList hosts,HashMap<String,ArrayList> shardHash,int baseid) throws Exception
	{
		int pid = -1;
		int resourceid = -1; 
		AMConnectionPool.getInstance();
		HashMap tempProp = new HashMap();
		//update mongos children
		pid = mongosid;
		String q = "update AM_ARGS_"+baseid+" set single='No', bvresourceid="+pid+" where RESOURCEID="+pid;
		try 
		{
			AMConnectionPool.executeUpdateStmt(q);
		} 
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		
		int index;
		if((hosts != null) && (activeHosts != null) && (activeHosts.size() != hosts.size())) 
		{
			Iterator itt = hosts.iterator();
			while(itt.hasNext()) 
			{
				String hh = (String) itt.next();
				// pid is reset to the mongos for every host so a replica-set parent used for one
				// host does not carry over to the next.
				pid = mongosid;
				try 
				{
					if(!activeHosts.contains(hh)) 
					{
						index = hh.indexOf(":");
						String h1 = hh.substring(0, index);
						String p1 = hh.substring(index + 1);

						String resId = DBUtil.getResourceId(h1, p1, "MongoDB");
						AMLog.debug("other hosts resID = " + resId);
						if (resId != null) 
						{
							resourceid = Integer.parseInt(resId);
							String bvResID = DBUtil.getMongoDBFlashViewID(resId);
							if (bvResID != null && !bvResID.equals("")) 
							{
								// Hosts already in a flash view are left where they are.
								continue;
							}
							String rsname = isPartOfReplicaSet(shardHash, hh);
							if (rsname != null)
							{
								// tempProp remembers the parent used for the first host seen in
								// each replica set, and later hosts of the same set reuse it.
								if(tempProp.containsKey(rsname)) 
								{
									pid = (Integer) tempProp.get(rsname);
								}
								else
								{
									tempProp.put(rsname, pid);
								}
							}
							// No mapping is made when there is no parent or when the host is its
							// own parent; otherwise the mapper row is added and its AM_ARGS row
							// updated.
							if (pid != -1 && pid != resourceid) 
							{
								DBUtil.insertParentChildMapper(pid, resourceid);
								String qry = "update AM_ARGS_" + baseid + " set single='No', bvresourceid=" + pid + " where RESOURCEID=" + resourceid;
								try 
								{
									AMConnectionPool.executeUpdateStmt(qry);
								} 
								catch (Exception exc) 
								{
									exc.printStackTrace();
								}
							}
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first shard key whose host list contains the host, in HashMap iteration order,
	 * or null.
	 */
	private static String isPartOfReplicaSet(HashMap<String, ArrayList> shardHash,String hh)
	{
		if(shardHash != null && !shardHash.isEmpty())
		{
			AMLog.debug("shardHash = " + shardHash);
			Set<String> keys = shardHash.keySet();
			Iterator<String> itt = keys.iterator();
			while(itt.hasNext())
			{
				String key = itt.next();
				ArrayList shardList = shardHash.get(key);
				if(shardList.contains(hh))
				{
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * For each shard containing host:port, looks for any member already in a flash view and
	 * returns that view id; -1 when none is found or on any error.
	 */
	public static int getBVResID(String host,String port,HashMap<String,ArrayList> shardHash,ArrayList hosts,String type)
	{
		int bvresid = -1;
		try
		{
			if(shardHash != null && !shardHash.isEmpty())
			{
				AMLog.debug("shardHash = " + shardHash);
				Set<String> keys = shardHash.keySet();
				Iterator<String> itt = keys.iterator();
				while(itt.hasNext())
				{
					String key = itt.next();
					ArrayList shardList = shardHash.get(key);
					int c=0;
					int c1=0;
					Iterator itt1 = shardList.iterator();
					while(itt1.hasNext())
					{
						String hh = (String) itt1.next();

						if(hosts.contains(hh))
							c++;

						int index = hh.indexOf(":");              
						String h1 = hh.substring(0, index);
						String p1 = hh.substring(index + 1);

						String resId = DBUtil.getResourceId(h1,p1,"MongoDB");
						AMLog.debug("resID = "+resId);
						String hp = host+":"+port;
						if(shardList.contains(hp))
						{
							if(resId == null)
							{
								c1++;
							}
							else
							{
								String bvResID = DBUtil.getMongoDBFlashViewID(resId);
								if(bvResID != null && !bvResID.equals(""))
								{
									bvresid = Integer.parseInt(bvResID);
									// The break stops scanning this shard, and the check after the
									// loop returns the found id at once.
									break;
								}
							}
						}
					}
					if(bvresid != -1)
					{
						return bvresid;
					}
					if(((shardList.size() == c)) && (shardList.size() == c1))
					{
					}
					if(bvresid != -1)
					{
						return bvresid;
					}
				}
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return bvresid;
	}

	/**
	 * For each shard, the first member whose flash view is not yet mapped under parentid gets
	 * mapped, and scanning moves on to the next shard; members already mapped or equal to the
	 * parent are passed over.
	 */
	public static void updateMongosReplicaSetChild(HashMap<String,ArrayList> shardHash,int parentid) throws Exception
	{
		if(shardHash != null && !shardHash.isEmpty())
		{
			AMLog.debug("shardHash = " + shardHash);
			Set<String> keys = shardHash.keySet();
			Iterator<String> itt = keys.iterator();
			while(itt.hasNext())
			{
				String key = itt.next();
				ArrayList shardList = shardHash.get(key);
				Iterator itt1 = shardList.iterator();
				while(itt1.hasNext())
				{
					String hh = (String) itt1.next();
					int index = hh.indexOf(":");
					String h1 = hh.substring(0, index);
					String p1 = hh.substring(index + 1);

					String resId = DBUtil.getResourceId(h1,p1,"MongoDB");
					AMLog.debug("resID = "+resId);
					if(resId != null)
					{
						String bvResID = DBUtil.getMongoDBFlashViewID(resId);
						if(bvResID != null && !bvResID.equals(""))
						{
							if (parentid != -1 && parentid != Integer.parseInt(bvResID)) 
							{
								if(!DBUtil.isParentChildMapped(Long.valueOf(parentid),Long.valueOf(bvResID)))
								{
									DBUtil.insertParentChildMapper(parentid,Integer.parseInt(bvResID));
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	* This Method is used to get the JAva Home for the perticular resource ID , hostname and port and store it in the configuration info
	* @param resid the resourceID
	* @param props containing the hostname, port, password, username and authreq (jmx)
	*/
	public static void insertJavaHome(int resid, Properties props)
	{
		// Connects to the JMX RMI endpoint at host:port, reads the Runtime MBean's
		// SystemProperties, and stores java.home for the resource; a bad port is logged and left
		// at 0, and the connection is still attempted.
		AMLog.debug("Method : insertJavaHome :  hostname : " + props.get("hostname")+ " port "+props.get("port")+"resid = "+resid);
		int port =0;
		try{
			port = Integer.parseInt((String)props.get("port"));
		}
		catch (NumberFormatException ex)
		{
			AMLog.debug("Cassandra : Invalid port :"+props.get("port"));
			ex.printStackTrace();
		}	
		String host = (String)props.get("hostname");

		JMXConnector connector=null;
		try{
			JMXServiceURL jmxurl = new JMXServiceURL (String.format("service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi", host, port));
            Map env = new HashMap();
            env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");	
            //if authreq
            if((props.get("authreq")!=null) && props.getProperty("authreq").equals("Yes"))
            {
                	String user = props.getProperty("username");
                	String pass = props.getProperty("password");
                	
                	// Credentials are sent only when authreq is exactly "Yes" and both username
                	// and password are present.
                	if((user!=null) && (pass!=null))
                	{
                    	String[] credentials = new String[]{user,pass};
            			env.put("jmx.remote.credentials", credentials);
                	}
            }
            connector = JMXConnectorFactory.connect(jmxurl, env);
            if(connector!=null)
            {
                MBeanServerConnection mbeanSC = connector.getMBeanServerConnection();
				ObjectName name = new ObjectName("java.lang:type=Runtime");
		             	
				//SystemProperties
				String val = null;
				TabularDataSupport tds = (TabularDataSupport)mbeanSC.getAttribute(name, "SystemProperties");
				Set entrySet = tds.entrySet();
				Iterator it1 = entrySet.iterator();
				while(it1.hasNext())
				{
					Map.Entry ee = (Map.Entry)it1.next();
					CompositeDataSupport cdd = (CompositeDataSupport)ee.getValue();
					// Each composite holds a key and a value; when the key "java.home" is met, the
					// next item is taken as its value, which depends on the key item coming before
					// the value item.
					Collection cc = cdd.values();
					Iterator tt = cc.iterator();
					while(tt.hasNext())
					{
						String s1 = (String)tt.next();
						if(s1.equals("java.home"))
						{
							val = (String)tt.next();
							break;
						}
					}
					// Scanning stops at the first java.home found.
					if(val !=null) // got it, no need to traverse; break from loop
						break;
                }

				AMLog.debug("Method : insertJavaHome :  hostname : " + host + " port "+port+"Res id = "+resid+ " java home val "+val);
				if(val != null)
				{
					// Backslashes are doubled before storing, so C:\jdk is saved as C:\\jdk.
					val = FormatUtil.findReplace(val, "\\", "\\\\");
					long currTime = System.currentTimeMillis();
					// The other columns are filled with attribute id 5104, the flag 1, NULL and
					// the current time.
					String query = "INSERT INTO AM_CONFIGURATION_INFO VALUES (?, 5104, ?, 1, NULL, ?)";
					PreparedStatement ps = null;
					try 
					{
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, resid);
						ps.setString(2, val);
						ps.setLong(3, currTime);
						ps.executeUpdate();
					} 
					finally 
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
                }
            }
		}catch(Exception ee)
		{
			ee.printStackTrace();
			AMLog.debug("Method : insertJavaHome :  hostname : " + host + " port "+port+"Exception "+ee.getMessage());
		}
		finally
		{
		    try
		    {
			// The connector is closed in every case once it was opened, and close errors are only
			// printed.
			if(connector!=null) 
			{
			    connector.close();
			}
		    }
		    catch (Exception e)
		    {
			e.printStackTrace();
		    }
		}
	}

	public static boolean isNeo4jAvailable(String host,String port){
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		long resTypeId = -1;

		// The type id is parsed before the try, so a non-numeric value surfaces to the caller as
		// NumberFormatException rather than as false.
		resTypeId = Long.parseLong(Constants.getTypeId("Neo4j"));
		String sc = DBQueryUtil.getSpecialCharToAppend();

		try
		{
			if(resTypeId != -1l){
				// Column names are wrapped in the database-specific quote string from
				// getSpecialCharToAppend, while host and port are bound as strings.
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_"+resTypeId+" where " +sc+ "HostName"+sc+" =? AND "+sc+"Port"+sc+" =?");
				ps.setString(1,host);
				ps.setString(2,port);
				rs1 = AMConnectionPool.executeQuery(ps);
				if(rs1.next())
					return true;
				else
					return false;
			}
			else 
				return false;
		}catch(Exception ee){
			ee.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
	}
	
	/**
	 * Check cassandra cluster name for the host.
	 * @param host
	 * @param lnodes
	 */
	public static String getCassandraClusterName(String host,List lnodes)
	{
		// Runs only when host is in lnodes; scans every stored Cassandra row and returns the
		// cluster name of the first whose hostname is in lnodes, which need not be host itself, or
		// null.
		if(lnodes.contains(host))
		{
			String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='Cassandra'";
			int resTypeId = - 1;
			AMConnectionPool.getInstance();
			ResultSet rs1 = null;
			ResultSet rs2 = null;
			try
			{
				rs1 = AMConnectionPool.executeQueryStmt(q1);
				if(rs1.next())
				{
					resTypeId =  rs1.getInt(1);
				}
				// A missing Cassandra type leaves the id at -1 and the scan is skipped, giving
				// null.
				if(resTypeId != -1)
				{
					String q2 = "select RESOURCEID, hostname, clustername from AM_ARGS_"+resTypeId;
					rs2    = AMConnectionPool.executeQueryStmt(q2);
					while(rs2.next())
					{
						String hname = rs2.getString(2);
						String cname = rs2.getString(3);
						if(lnodes.contains(hname))
						{
							return cname;
						}
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}finally
			{
				try
				{
					if(rs1 != null)
					{
						rs1.close();
					}
					if(rs2 != null)
					{
						rs2.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}    
		return null;
	}
	
	/**
	 * Check zookeeper cluster name for the host.
	 * @param host
	 * @param lnodes
	 */
	public static String getZookeeperClusterName(String host,List lnodes)
	{
		if(lnodes.contains(host))
		{
			String resTypeId = "";
			ResultSet rs2    = null;
			try
			{
				String typeName = "Zookeeper";
				// DBUtil.getBaseId returns "-1" for an unknown type, which ends the lookup with
				// null.
				resTypeId = DBUtil.getBaseId(typeName);
				if(resTypeId.equalsIgnoreCase("-1"))
					return null;
				String q2 = "select RESOURCEID, hostname, clustername from AM_ARGS_"+resTypeId;
				rs2    = AMConnectionPool.executeQueryStmt(q2);
				while(rs2.next())
				{
					String hname = rs2.getString(2);
					String cname = rs2.getString(3);
					if(lnodes.contains(hname))
					{
						return cname;
					}
				}
			}
			catch(Exception ee){
				ee.printStackTrace();
				AMLog.debug("DataCollectionDBUtil : Method : getZookeeperClusterName :  hostname : " + host+" lnodes "+lnodes+ "Exception Message "+ee.getMessage());
			}
			finally
			{
				try
				{
					AMConnectionPool.closeStatement(rs2);
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("DataCollectionDBUtil : Method : getZookeeperClusterName : Error in closing statement :  hostname : " + host+" lnodes "+lnodes+ "Exception Message "+e.getMessage());
				}
			}
		}    
		return null;
	}

	/**
	 * A slave takes the cluster name of the stored Redis row with its exact hostname and port; a
	 * master takes the cluster name of the first stored row whose hostname is among its slaves;
	 * any other role, or any error, gives null.
	 */
	public static String getRedisClusterName(String host,String port,String role,ArrayList slaves)
	{
		String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='Redis'";
		long resTypeId = - 1;
		PreparedStatement ps = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(q1);
			if(rs1.next())
			{
				resTypeId =  rs1.getLong(1);
			}
			if(resTypeId != -1l){
				if(role.equals("slave")){
					String q2 = new StringBuilder("select clustername from AM_ARGS_").append(resTypeId)
							.append(" where hostname=? and port='").append(AMSecurityUtil.parseLong(port)).append("'").toString();
					ps = AMConnectionPool.getPreparedStatement(q2);
					ps.setString(1,host);
					AMLog.debug("q2 in redisclustername = "+ps);
					rs2 = AMConnectionPool.executeQuery(ps);
					if(rs2.next()){
						return rs2.getString(1);
					}else{
						return null;
					}
				}else if(role.equals("master")){
					String q2 = new StringBuilder("select hostname, clustername from AM_ARGS_").append(resTypeId).toString();
					rs2 = AMConnectionPool.executeQueryStmt(q2);
					while(rs2.next())
					{
						String hname = rs2.getString(1);
						String cname = rs2.getString(2);
						if(slaves.contains(hname))
						{
							return cname;
						}
					}
				}
			}
			return null;
		}catch(Exception ee){
			ee.printStackTrace();
			return null;
		}finally
		{
			// The type lookup result set is closed along with the prepared statement, and the
			// second result set separately, whichever branch ran.
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
			AMConnectionPool.closeResultSet(rs2);
		}
	}


}
