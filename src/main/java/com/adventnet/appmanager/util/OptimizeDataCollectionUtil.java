/*
 * Keeps per-component data-collection settings for SQL monitors in the table
 * AM_MONITOR_DISABLECOLLECTION and mirrors them in static caches. A row with STATUS 'true' carries
 * a POLL_FREQUENCY in minutes and is cached in enableCollection; a row with STATUS 'false' puts
 * the resource id into disableCollection. At poll time getDCStatusforComponent resolves the
 * interval through getCurrentPollingLevelforComponent, compares LAST_COLLECTION_TIME with the
 * clock, and stamps the row when collection goes ahead. Writers such as updateDBForComponentName
 * and updateDBComponentNameForAll change rows for a server, its databases or the MSSQL-TEMPLATE
 * row, then reload that component's cache entries. The MySQL helpers at the end write the same
 * table directly and may pass the change on to other servers.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * All members are static, so the maps below are shared by every caller in the process and are read
 * and replaced without locking.
 */
public class OptimizeDataCollectionUtil {
	/**
	 * POLL_FREQUENCY values are minutes, plus two sentinels: 0 collects on every poll and -1 turns
	 * collection off; CheckIfDataCollectionIsAllowed divides elapsed milliseconds by 60000 before
	 * comparing against these.
	 */
	public static final int EVERY_POLLING = 0;
	public static final int DONT_COLLECT_DATA = -1;
	public static final int ONCE_IN_A_DAY = 1440;
	public static final int ONCE_IN_AN_HOUR = 60;
	/**
	 * 24*60*60*1000 = 86,400,000 ms; the long literal makes the arithmetic long, and
	 * checkIfDCAllowed subtracts this window from the current time.
	 */
	public static final Long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000l;
	public static final Long ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000l;
	
	/**
	 * Anchored at both ends, so only a whole component key matches, never a prefix or substring of
	 * one.
	 */
	public static final String DCCOMPONENT_REGEX = "^(SQLCPU|SQLSRQ|SQLLPR|SQLIO|SQLMFE|SQLCMI|SQLCLR|SQLMFB|SQLMEMU|SQLWAITSTATS|SQLBACKUP|SQLRESTORE|"
			+ "SQLLOGSHIPPING|SQLSESSION|SQLSESSIONLCK|SQLDCD|DB-DBCC CHECKDB|DB-DBCC INDEX|SHOWSQLUSERS|SHOWMIRRORINGDETAILS|"
			+ "ALWAYSONAVAILABILITYGROUPS|SQLDATABASE|DB-VLF|SQLJOBS|SQLJOBS-HISTORY|SQLREPLICATIONS|SQLREPLICATIONS-HISTORY|"
			+ "SQLFAILEDLOGIN|SQLDEADLOCK|SQLALRQ)$";

	/**
	 * Component name to (resource id to poll frequency in minutes), built only from rows whose
	 * STATUS is 'true'.
	 */
	public static Map<String, Map<Long, Integer>> enableCollection = new HashMap<>();
	
	/**
	 * Component name to the set of resource ids whose row has STATUS 'false'; a hit here makes
	 * getCurrentPollingLevelforComponent return -1 before enableCollection is consulted.
	 */
	private static Map<String, HashSet<Long>> disableCollection = new HashMap<>();
	
	public static Map<String, Map<String, String>> disabledDBIds = new HashMap<>();
	
	/**
	 * Components configured per database rather than per server; getLevelOfComponent reports
	 * "DataBase" for these three and "Server" for every other name.
	 */
	public static List<String> dbLevelComponents = new ArrayList<String>();
	
	/**
	 * Child component to the component it depends on; getDCComponentPropsForUI reports the
	 * parent's current level alongside the child's.
	 */
	public static Map<String, String> dependentComponents;
	
	/**
	 * Starts with the values set below, is overwritten from template rows by
	 * updatedefaultPollingLevelMap, and is updated by updateDBComponentNameForAll;
	 * updateDBForComponentName compares a requested frequency against it before clearing session
	 * or job alerts.
	 */
	public static Map<String, Integer> defaultPollingLevelVsComponent;
	
	/**
	 * Each value is one table name or a comma-separated list; updateCleanupInfo splits on commas
	 * and quotes each name. SQLSESSION has no entry, so updateCleanupInfo gets a null table name
	 * for it and changes nothing.
	 */
	public static Map<String,String> componentVsDataTable;
	
	public static LinkedHashMap<String, String> listOfSQLComponents;
	
	public static LinkedHashMap<String,String> listOfSQLComponentsForAdmin;
	
	static {
		dbLevelComponents.add("DB-DBCC CHECKDB");
		dbLevelComponents.add("DB-DBCC INDEX");
		dbLevelComponents.add("DB-VLF");
		dependentComponents = new HashMap<String, String>();
		dependentComponents.put("SQLJOBS-HISTORY", "SQLJOBS");
		dependentComponents.put("SQLREPLICATIONS-HISTORY", "SQLREPLICATIONS");
		dependentComponents.put("DB-VLF", "SQLDATABASE");
		dependentComponents.put("DB-DBCC CHECKDB", "SQLDATABASE");
		dependentComponents.put("DB-DBCC INDEX", "SQLDATABASE");
		dependentComponents.put("SQLSESSIONLCK", "SQLSESSION");
		
		defaultPollingLevelVsComponent = new HashMap<String, Integer>();
		// Values are minutes or the sentinels 0 (every poll) and -1 (off); for example SQLBACKUP
		// defaults to 60 minutes and SQLSESSION to off.
		defaultPollingLevelVsComponent.put("SQLCPU",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLSRQ",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLLPR",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLIO",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLMFE",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLCMI",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLCLR",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLMFB",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLMEMU",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLWAITSTATS",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLBACKUP",ONCE_IN_AN_HOUR);
		defaultPollingLevelVsComponent.put("SQLRESTORE",ONCE_IN_AN_HOUR);
		defaultPollingLevelVsComponent.put("SQLLOGSHIPPING",EVERY_POLLING);
		defaultPollingLevelVsComponent.put("SQLSESSION",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLSESSIONLCK",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLDCD",EVERY_POLLING);
		defaultPollingLevelVsComponent.put("DB-DBCC CHECKDB",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("DB-DBCC INDEX",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SHOWSQLUSERS",ONCE_IN_AN_HOUR);
		defaultPollingLevelVsComponent.put("SHOWMIRRORINGDETAILS",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("ALWAYSONAVAILABILITYGROUPS",EVERY_POLLING);
		defaultPollingLevelVsComponent.put("SQLDATABASE",ONCE_IN_AN_HOUR);
		defaultPollingLevelVsComponent.put("DB-VLF",ONCE_IN_A_DAY);
		defaultPollingLevelVsComponent.put("SQLJOBS",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLJOBS-HISTORY",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLREPLICATIONS",EVERY_POLLING);
		defaultPollingLevelVsComponent.put("SQLREPLICATIONS-HISTORY",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLFAILEDLOGIN",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLDEADLOCK",DONT_COLLECT_DATA);
		defaultPollingLevelVsComponent.put("SQLALRQ",EVERY_POLLING);
		
		componentVsDataTable = new HashMap<String, String>();
		componentVsDataTable.put("SQLCPU", "AM_MSSQL_QRYBYCPU");
		componentVsDataTable.put("SQLSRQ", "AM_MSSQL_QRYBYSRQ");
		componentVsDataTable.put("SQLLPR", "AM_MSSQL_QRYBYLPR");
		componentVsDataTable.put("SQLIO", "AM_MSSQL_QRYBYIO");
		componentVsDataTable.put("SQLMFE", "AM_MSSQL_QRYBYMOE");
		componentVsDataTable.put("SQLCMI", "AM_MSSQL_QRYBYCMI");
		componentVsDataTable.put("SQLCLR", "AM_MSSQL_QRYBYCLR");
		componentVsDataTable.put("SQLMFB", "AM_MSSQL_QRYBYMOB");
		componentVsDataTable.put("SQLMEMU", "AM_MSSQL_MEMORYUSEDBYCOMP");
		componentVsDataTable.put("SQLWAITSTATS", "AM_MSSQL_WAITSTATS");
		componentVsDataTable.put("SQLBACKUP", "AM_MSSQL_BACKUP");
		componentVsDataTable.put("SQLRESTORE", "AM_MSSQL_RESTOREBACKUP");
		// Several tables for one component are joined by commas with no spaces, which the comma
		// split in updateCleanupInfo relies on.
		componentVsDataTable.put("SQLLOGSHIPPING", "AM_MSSQL_LOGSHIPPING,AM_MSSQL_LOGSHIPPING_SECONDARYSERVER");
		componentVsDataTable.put("SQLSESSIONLCK", "AM_MSSQL_LOCKS");
		componentVsDataTable.put("SQLDCD", "AM_MSSQL_DBCONNECTION");
		componentVsDataTable.put("SHOWSQLUSERS", "AM_MSSQL_USERSLIST");
		componentVsDataTable.put("SHOWMIRRORINGDETAILS", "AM_MSSQL_MIRRORINGMONITOR_DETAILS,AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS");
		componentVsDataTable.put("DB-DBCC CHECKDB", "AM_MSSQL_DBDETAILS");
		componentVsDataTable.put("DB-DBCC INDEX", "AM_MSSQL_DBDETAILS");
		componentVsDataTable.put("ALWAYSONAVAILABILITYGROUPS", "AM_MSSQL_AVAILABILITYGROUP,AM_MSSQL_AVAILABILITYREPLICA,"
				+ "AM_MSSQL_AVAILABILITYDATABASE");
		componentVsDataTable.put("SQLDATABASE", "AM_MSSQL_DATABASEDETAILS,AM_MSSQL_DATABASEDETAILS_EXT,AM_MSSQL_DATAFILE_DETAILS,"
				+ "AM_MSSQL_LOGFILE_DETAILS,AM_MSSQL_DATAFILESIZEDETAILS");
		componentVsDataTable.put("DB-VLF", "AM_MSSQL_VLFDETAILS");
		componentVsDataTable.put("SQLJOBS", "AM_MSSQLJOBDETAILS");
		// A name ending in an underscore is a prefix; updateCleanupInfo appends resource ids to
		// such names before using them.
		componentVsDataTable.put("SQLJOBS-HISTORY", "AM_MSSQLJOBHISTORY_");
		componentVsDataTable.put("SQLREPLICATIONS", "AM_MSSQL_REPLPUBLICATIONS,AM_MSSQL_REPLSUBSCRIPTIONDETAILS,"
				+ "AM_MSSQL_REPLAGENTDETAILS");
		componentVsDataTable.put("SQLREPLICATIONS-HISTORY", "AM_MSSQL_REPLAGENTHISTORY_");
		componentVsDataTable.put("SQLFAILEDLOGIN", "AM_MSSQL_FAILEDLOGIN");
		componentVsDataTable.put("SQLDEADLOCK", "AM_MSSQL_DEADLOCK");
		componentVsDataTable.put("SQLALRQ", "AM_MSSQL_QRYBYALRQ");
		
		// Insertion order is kept, so iteration follows the order of the puts; each label is
		// resolved through FormatUtil.getString once, when the class loads.
		listOfSQLComponents = new LinkedHashMap<>();
		listOfSQLComponents.put("SQLCPU", FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.tableheading"));
		listOfSQLComponents.put("SQLSRQ", FormatUtil.getString("am.webclient.mssql.costlyquerybysrq.tableheading"));
		listOfSQLComponents.put("SQLLPR", FormatUtil.getString("am.webclient.mssql.costlyquerybylpr.tableheading"));
		listOfSQLComponents.put("SQLIO", FormatUtil.getString("am.webclient.mssql.costlyquerybyio.tableheading"));
		listOfSQLComponents.put("SQLMFE", FormatUtil.getString("am.webclient.mssql.costlyquerybymoe.tableheading"));
		listOfSQLComponents.put("SQLCMI", FormatUtil.getString("am.webclient.mssql.costlyquerybycmi.tableheading"));
		listOfSQLComponents.put("SQLCLR", FormatUtil.getString("am.webclient.mssql.costlyquerybyclr.tableheading"));
		listOfSQLComponents.put("SQLMFB", FormatUtil.getString("am.webclient.mssql.costlyquerybymob.tableheading"));
		listOfSQLComponents.put("SQLMEMU", FormatUtil.getString("am.webclient.mssql.memoryusage.tableheading"));
		listOfSQLComponents.put("SQLWAITSTATS", FormatUtil.getString("am.webclient.mssql.performance.waitstats.topwaits"));
		listOfSQLComponents.put("SQLBACKUP", FormatUtil.getString("BACKUP"));
		listOfSQLComponents.put("SQLRESTORE", FormatUtil.getString("RESTORE"));
		listOfSQLComponents.put("SQLLOGSHIPPING", FormatUtil.getString("Log Shipping Details"));
		listOfSQLComponents.put("SQLSESSION", FormatUtil.getString("am.webclient.mssql.sessionDetail.select.session"));
		listOfSQLComponents.put("SQLSESSIONLCK", FormatUtil.getString("am.webclient.mssql.sessionDetail.select.lock"));
		listOfSQLComponents.put("SQLDCD", FormatUtil.getString("Database Connection Details"));
		listOfSQLComponents.put("DB-DBCC CHECKDB", FormatUtil.getString("DB-DBCC CHECKDB"));
		listOfSQLComponents.put("DB-DBCC INDEX", FormatUtil.getString("DB-DBCC INDEX"));
		listOfSQLComponents.put("SHOWSQLUSERS", FormatUtil.getString("SQL Users"));
		listOfSQLComponents.put("SHOWMIRRORINGDETAILS", FormatUtil.getString("am.webclient.mssqldetails.mirrordetails"));
		listOfSQLComponents.put("ALWAYSONAVAILABILITYGROUPS", FormatUtil.getString("am.webclient.mssqlinnertabs.availabilitgroup"));
		listOfSQLComponents.put("SQLDATABASE", FormatUtil.getString("am.webclient.mssqlinnertabs.database"));
		listOfSQLComponents.put("DB-VLF", FormatUtil.getString("am.webclient.mssqlinnertabs.vlf"));
		listOfSQLComponents.put("SQLJOBS", FormatUtil.getString("am.webclient.mssqlinnertabs.jobsbackup"));
		listOfSQLComponents.put("SQLJOBS-HISTORY", FormatUtil.getString("am.webclient.mssqlinnertabs.jobshistory"));
		listOfSQLComponents.put("SQLREPLICATIONS", FormatUtil.getString("am.webclient.mssqlinnertabs.replication"));
		listOfSQLComponents.put("SQLREPLICATIONS-HISTORY", FormatUtil.getString("am.webclient.mssqlinnertabs.replicationhistory"));
		listOfSQLComponents.put("SQLFAILEDLOGIN", FormatUtil.getString("am.webclient.mssql.failedlogin.tableheading"));
		listOfSQLComponents.put("SQLDEADLOCK", FormatUtil.getString("am.webclient.mssql.deadlock.tableheading"));
		listOfSQLComponents.put("SQLALRQ", FormatUtil.getString("am.webclient.mssql.alrq.tableheading"));
		
		// A subset of the same keys and labels as listOfSQLComponents.
		listOfSQLComponentsForAdmin = new LinkedHashMap<String,String>();
		listOfSQLComponentsForAdmin.put("SQLBACKUP", FormatUtil.getString("BACKUP"));
		listOfSQLComponentsForAdmin.put("SQLDATABASE", FormatUtil.getString("am.webclient.mssqlinnertabs.database"));
		listOfSQLComponentsForAdmin.put("SQLJOBS", FormatUtil.getString("am.webclient.mssqlinnertabs.jobsbackup"));
		listOfSQLComponentsForAdmin.put("SQLJOBS-HISTORY", FormatUtil.getString("am.webclient.mssqlinnertabs.jobshistory"));
		listOfSQLComponentsForAdmin.put("SQLREPLICATIONS-HISTORY", FormatUtil.getString("am.webclient.mssqlinnertabs.replicationhistory"));
		listOfSQLComponentsForAdmin.put("SQLFAILEDLOGIN", FormatUtil.getString("am.webclient.mssql.failedlogin.tableheading"));
		listOfSQLComponentsForAdmin.put("SQLDEADLOCK", FormatUtil.getString("am.webclient.mssql.deadlock.tableheading"));
		listOfSQLComponentsForAdmin.put("SQLALRQ", FormatUtil.getString("am.webclient.mssql.alrq.tableheading"));
	}
	
	/**
	 * Sorts by the localized label with String's natural, case-sensitive order and collects into a
	 * new LinkedHashMap so the sorted order survives. The merge function cannot fire because keys
	 * taken from a map are unique. The static map itself is left in its original order.
	 */
	public static LinkedHashMap<String, String> sortedSQLComponents(){
		LinkedHashMap<String, String> sortedList = listOfSQLComponents.entrySet().stream().sorted(Map.Entry.comparingByValue())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (x,y) -> x, LinkedHashMap::new));
		return sortedList;
	}
    
	/**
	 * A null or unknown name is not in the list and is reported as "Server".
	 */
	public static String getLevelOfComponent(String dcComponentName){
		if(!dbLevelComponents.contains(dcComponentName))
			return "Server";
		return "DataBase";
	}
	/**
	 * Returns 0 (every poll) when the name is null, unknown, or mapped to null, so callers get a
	 * usable interval in every case.
	 */
	public static int getDefaultPollingLevelForComponent(String dcComponentName) {
		if (dcComponentName != null && defaultPollingLevelVsComponent != null && defaultPollingLevelVsComponent.containsKey(dcComponentName)) {
			Integer val = defaultPollingLevelVsComponent.get(dcComponentName);
			if (val != null) {
				return val;
			}
		}
		return 0;
	}
	
	/**
	 * Finds a row of either STATUS for the pair; a query failure is logged at debug level and
	 * reported as false, the same as no row.
	 */
	public static boolean hasDisableCollectionRow(long resourceId, String dcComponentName) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = AMConnectionPool.getPreparedStatement("select 1 from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
			pst.setLong(1, resourceId);
			pst.setString(2, dcComponentName);
			rs = AMConnectionPool.executeQuery(pst);
			if (rs != null && rs.next()) {
				return true;
			}
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : hasDisableCollectionRow => " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pst);
		}
		return false;
	}
	
	/**
	 * Refreshes one component in the enabled cache. An empty cache triggers the full load instead,
	 * which covers every component. Otherwise the old entry is dropped and rebuilt from the
	 * component's STATUS 'true' rows. Unlike the full load, this query does not restrict the
	 * resource ids to SQL servers, the template or databases.
	 */
	private static void updateEnableCollectionMapForComponent(String dcComponentName) {
		PreparedStatement pst = null;
		if(enableCollection.isEmpty()){
			updateEnableCollectionMap();
		}else{
			if(enableCollection.containsKey(dcComponentName)) {
				enableCollection.remove(dcComponentName);
			}
			Map<Long,Integer> enableMap = new HashMap<>();
			StringBuilder enableQuery = new StringBuilder("select RESOURCEID,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? AND STATUS='true'");
			ResultSet rs = null;
			try {			 
			   pst = AMConnectionPool.getPreparedStatement(enableQuery.toString());
			   pst.setString(1,dcComponentName);
			   rs = AMConnectionPool.executeQuery(pst);
			   while(rs.next()) {
				   enableMap.put(rs.getLong("RESOURCEID"), rs.getInt("POLL_FREQUENCY"));
			   }
			} catch (Exception e) {
			   e.printStackTrace();			
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(pst);
			}
			// Stored even when the query failed, in which case the component has an empty map and
			// getCurrentPollingLevelforComponent finds no enabled entry for any resource.
			enableCollection.put(dcComponentName,enableMap);
		}
	}
	
	/**
	 * Replaces defaults with the template monitor's rows, whatever their STATUS. Any component
	 * that has no template row is then reset to 0. Example: a template row SQLCPU=60 gives SQLCPU
	 * 60, while SQLJOBS with no row becomes 0 even though its static default is -1.
	 */
	public static void updatedefaultPollingLevelMap() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID in " +
					"(select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
			List<String> totalComponentList = new ArrayList<>();
			while(rs.next()) {
				defaultPollingLevelVsComponent.put(rs.getString("COMPONENTNAME"), rs.getInt("POLL_FREQUENCY"));
				totalComponentList.add(rs.getString("COMPONENTNAME"));
			}
			Set<String> componentKeySet = defaultPollingLevelVsComponent.keySet();
			// Calling put for a key that already exists does not change the map's structure, so
			// iterating the key set while resetting values does not throw
			// ConcurrentModificationException.
			for (String componentName : componentKeySet) {
				if(!totalComponentList.contains(componentName)) {
					defaultPollingLevelVsComponent.put(componentName, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Full load of the enabled cache for rows that belong to SQL server monitors, the
	 * MSSQL-TEMPLATE id or databases. Rows only add to or overwrite the cached maps; entries
	 * already cached for resources that no longer have a 'true' row are kept.
	 */
	public static void updateEnableCollectionMap(){
	    Map<Long,Integer> enableMap = new HashMap<>();
	    StringBuilder enableQuery = new StringBuilder("select RESOURCEID,COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where STATUS='true' and " +
	    		"(RESOURCEID in (select RESOURCEID from AM_MSSQLDETAILS) or " +
	    		"RESOURCEID="+DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE")+" or RESOURCEID IN (select DATABASEID from AM_DATABASES))");
	    ResultSet rs = null;
	    try {			 
	       rs = AMConnectionPool.executeQueryStmt(enableQuery.toString());
	       while(rs.next()) {
	    	   // Adds to the component's existing inner map when there is one, so several
	    	   // resources accumulate under one component key.
	    	   if(enableCollection.containsKey(rs.getString("COMPONENTNAME"))) { 
	    		   enableCollection.get(rs.getString("COMPONENTNAME")).put(rs.getLong("RESOURCEID"), rs.getInt("POLL_FREQUENCY"));
	    	   } else {
	    		   enableMap = new HashMap<>();
	    		   enableMap.put(rs.getLong("RESOURCEID"), rs.getInt("POLL_FREQUENCY"));
	    		   enableCollection.put(rs.getString("COMPONENTNAME"), enableMap);
	    	   }
	       }
	    } catch (SQLException e) {
	       e.printStackTrace();
	    }
	    finally{
			AMConnectionPool.closeResultSet(rs);
		}
	 }

	/**
	 * Mirror of updateEnableCollectionMap for STATUS 'false' rows, filling disableCollection with
	 * resource ids; existing sets are added to, never cleared here.
	 */
	public static void updateDisableCollectionSet(){
	    HashSet<Long> disableset = new HashSet<>();
	    StringBuilder disabledQuery = new StringBuilder("select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where STATUS='false' and " +
	    		"(RESOURCEID in (select RESOURCEID from AM_MSSQLDETAILS) or " +
	    		"RESOURCEID="+DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE")+" or RESOURCEID IN (select DATABASEID from AM_DATABASES))");
	    ResultSet rs = null;
	    try {			 
	       rs = AMConnectionPool.executeQueryStmt(disabledQuery.toString());
	       while(rs.next()) {
	    	   if(disableCollection.containsKey(rs.getString("COMPONENTNAME"))) { 
	    		   disableCollection.get(rs.getString("COMPONENTNAME")).add(rs.getLong("RESOURCEID"));
	    	   } else {
	    		   disableset = new HashSet<>();
	    		   disableset.add(rs.getLong("RESOURCEID"));
	    		   disableCollection.put(rs.getString("COMPONENTNAME"), disableset);
	    	   }
	       }
	    } catch (SQLException e) {
	       e.printStackTrace();
	    }
	    finally{
			AMConnectionPool.closeResultSet(rs);
		}
	 }

	/**
	 * Mirror of updateEnableCollectionMapForComponent for the disabled set: an empty cache
	 * triggers the full load, otherwise only this component's set is rebuilt, and it is stored
	 * even if the query failed.
	 */
	private static void updateDisableCollectionMapForComponent(String dcComponentName) {
		PreparedStatement pst = null;
		if(disableCollection.isEmpty()){
			updateDisableCollectionSet();
		}else{
			if(disableCollection.containsKey(dcComponentName)) {
				disableCollection.remove(dcComponentName);
			}
			HashSet<Long> disableSet = new HashSet<>();
			StringBuilder enableQuery = new StringBuilder("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? AND STATUS='false'");
			ResultSet rs = null;
			try {			 
			   pst = AMConnectionPool.getPreparedStatement(enableQuery.toString());
			   pst.setString(1,dcComponentName);
			   rs = AMConnectionPool.executeQuery(pst);
			   while(rs.next()) {
				   disableSet.add(rs.getLong("RESOURCEID"));
			   }
			} catch (Exception e) {
			   e.printStackTrace();			
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(pst);
			}
			disableCollection.put(dcComponentName,disableSet);
		}
	}
	 
	 /**
	  * Resolves the interval from the caches in this order: a disabled row gives -1, an enabled
	  * row gives its stored minutes, a database-level component on a DataBase resource with no row
	  * gives -1, and a server-level component with no row gives 0. The remaining case, a
	  * database-level component on a resource that is not a DataBase, keeps -2. Example: SQLCPU on
	  * a server with no rows gives 0; DB-VLF on a database with no row gives -1.
	  */
	 public static int getCurrentPollingLevelforComponent(long id,String dcComponentName){
		int poll_freq = -2;
		if((disableCollection.containsKey(dcComponentName)) && disableCollection.get(dcComponentName).contains(id)){
			return -1;
		}
		else if((enableCollection.containsKey(dcComponentName)) && enableCollection.get(dcComponentName).containsKey(id)){
			poll_freq = enableCollection.get(dcComponentName).get(id);
		    return poll_freq;				
		}
		else if(dbLevelComponents.contains(dcComponentName) && "DataBase".equals(DBUtil.getResourceType(String.valueOf(id)))){
			poll_freq = -1;
		}
		else if(!dbLevelComponents.contains(dcComponentName)){
			poll_freq = 0;
		}
		return poll_freq;
	 }
	 
	 /**
	  * Looks only at the disabled cache for this id and component; it does not check that the
	  * component is database-level.
	  */
	 public static boolean isDBLevelComponentParentDisabled(long id,String dcComponentName){
		 if((disableCollection.containsKey(dcComponentName)) && disableCollection.get(dcComponentName).contains(id)){
				return true;
		 }		 		 
		 return false;
	 }
	 
	 /**
	  * Looks only at the enabled cache; true means a STATUS 'true' row was cached for this id and
	  * component.
	  */
	 public static boolean isDBLevelComponentParentEnabled(long id,String dcComponentName){
		 if((enableCollection.containsKey(dcComponentName)) && enableCollection.get(dcComponentName).containsKey(id)){
				return true;
		 }		 		 
		 return false;
	 }
	 
	/**
	 * Decides whether this poll may collect the component. -1 blocks, and 0 or -2 allow without
	 * touching the database. A positive interval reads LAST_COLLECTION_TIME: 0 (NULL or the 0
	 * written on insert) allows, -1 (no row or a failed read) blocks, and any other value goes
	 * through the elapsed-time check. When collection is allowed, the row is stamped with
	 * collectionTime so the next poll measures from it. Example: an interval of 60 with the last
	 * collection 90 minutes ago gives 90 ≥ 60, so it returns true and stamps the row.
	 */
	public static boolean getDCStatusforComponent(long resourceId, String dcComponentName,Long collectionTime){
		boolean allowDataCollectionForThispoll = false;
		int pollingInterval = getCurrentPollingLevelforComponent(resourceId, dcComponentName);
		if(pollingInterval == -1){
			return false;
		}
		else if ((pollingInterval == 0) || (pollingInterval == -2)) {
			return true;
		}
		else{
					long lastCollectedTime = getLastCollectedTime(resourceId, dcComponentName);					
					if (lastCollectedTime == 0) {
						allowDataCollectionForThispoll = true;
					} else if (lastCollectedTime == -1) {
						allowDataCollectionForThispoll = false;
					} else {
			            allowDataCollectionForThispoll = CheckIfDataCollectionIsAllowed(pollingInterval, lastCollectedTime);						
					}
					if (allowDataCollectionForThispoll) {
						updateDCComponentCollectionTime(resourceId, dcComponentName,collectionTime);
					}
			        return allowDataCollectionForThispoll;
		}
	}
	
     /**
      * Returns -1 when there is no row or the query fails, 0 when the column is NULL, and
      * otherwise the stored milliseconds. The getString null test is needed because getLong
      * returns 0 for NULL.
      */
     public static long getLastCollectedTime(Long resourceId, String dcComponentName) {
		long lastCollectionTime = -1;
		ResultSet rs = null;
		PreparedStatement pst = null;
		String query = "select LAST_COLLECTION_TIME as time from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? AND COMPONENTNAME=?";
		try {
			pst = AMConnectionPool.getPreparedStatement(query);
			pst.setLong(1, resourceId);
			pst.setString(2, dcComponentName);
			rs = AMConnectionPool.executeQuery(pst);
			if (rs.next()) {
				lastCollectionTime = rs.getString(1) == null ? 0 : rs.getLong(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pst);
		}
		return lastCollectionTime;
	}
     
    /**
     * Integer division floors the elapsed minutes, so collection waits for a full interval.
     * Example: last collection at now minus 59 min 59 s gives 59, which is below 60, so it returns
     * false. A last time in the future makes the difference negative and blocks collection.
     */
    public static boolean CheckIfDataCollectionIsAllowed(int pollingInterval, long lastCollectedTime) {
		boolean pollStatus = false;
		try {
			long currentTime = System.currentTimeMillis();
			long timedifference = (currentTime - lastCollectedTime) / 60000;
			if (timedifference >= pollingInterval) {
				pollStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollStatus;
	}
	
	/**
	 * Updates only an existing row; when no row matches the pair, nothing is inserted and no error
	 * is raised. The statement comes from the pool's connection and is closed afterwards.
	 */
	public static void updateDCComponentCollectionTime(Long resourceId, String dcComponentName,long collectionTime) {
		PreparedStatement updatedcComponent = null;
		try {
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MONITOR_DISABLECOLLECTION set LAST_COLLECTION_TIME=? WHERE RESOURCEID=? and COMPONENTNAME=?");
			updatedcComponent.setLong(1, collectionTime);
			updatedcComponent.setLong(2, resourceId);
			updatedcComponent.setString(3, dcComponentName);
			updatedcComponent.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(updatedcComponent);
		}
	}
	
	/**
	 * Applies a new setting for one component. With resourceIDs "-1" and a parent id, it writes
	 * the server's own row: for a server-level component it deletes, inserts or updates; for a
	 * database-level component it deletes the server and database rows and then inserts one server
	 * row. Otherwise resourceIDs lists database ids under the parent, and their rows are split out
	 * of or merged back into a server row. The caches for the component are refreshed at the end,
	 * even after an error.
	 */
	public static void updateDBForComponentName(String resourceIDs,String dcComponentName,boolean status, int pollFrequency, long parentResourceID){
		
		ArrayList<String> listofids = null;
		StringBuilder deleteQueryForParent = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and RESOURCEID=?");
		StringBuilder deleteQueryAll = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and (RESOURCEID=? or RESOURCEID IN (select DATABASEID from AM_DATABASES,AM_ManagedObject where " +
		"AM_DATABASES.DATABASEID=AM_ManagedObject.RESOURCEID and PARENTID=? and TYPE='DataBase'))");
		StringBuilder deleteQueryForResID = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and RESOURCEID=?");
	    PreparedStatement psInsertExisting = null, psInsert = null, psUpdate = null, psDelete = null, psDeleteQueryForParent = null, psDeleteQueryAll =null, psDeleteQueryForResID = null;
	    ResultSet rsCheck = null, rsIfAllDBsSame = null;
	    PreparedStatement pst = null;
	    
	    // The server-only call works on a one-element list holding the parent id; a comma list of
	    // database ids replaces it below.
	    if(parentResourceID != -1 && "-1".equals(resourceIDs)) {
	    	listofids = new ArrayList<String>();
	    	listofids.add(String.valueOf(parentResourceID));
	    }	
	    if(!"-1".equals(resourceIDs)){
	      listofids = new ArrayList<String>(Arrays.asList(resourceIDs.split(",")));//All the resids of DB para.
	    }	      
	     // Every database monitor under the parent, used when a server row is expanded into
	     // per-database rows.
	     Vector<String> alldbids = DBUtil.getChildMonitorsMatchingType(String.valueOf(parentResourceID), "DataBase"); //ALL the DBs of instance.
	     
	      // New rows start with LAST_COLLECTION_TIME 0, so getLastCollectedTime returns 0 and the
	      // first poll after the change collects.
	      StringBuilder insertQuery = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values(?,?,?,?,0)");
	      StringBuilder updateQuery = new StringBuilder("update AM_MONITOR_DISABLECOLLECTION set STATUS=?".concat(", POLL_FREQUENCY=?").concat(" WHERE COMPONENTNAME=?").concat(" and RESOURCEID=?") );
	      StringBuilder deleteQuery = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME=?".concat(" and RESOURCEID=?"));
	      
	      // Set once a server-level write has run, and required before the session or job alert
	      // cleanup below.
	      boolean check = false;
	      try {			 
	         
	         psInsert = AMConnectionPool.getPreparedStatement(insertQuery.toString());
	          
	         if(parentResourceID != -1 && "-1".equals(resourceIDs)) {
	        	 if(getLevelOfComponent(dcComponentName).equals("Server")) {
	        		 // A frequency of 0 removes the row, because a server-level component with no
	        		 // row already resolves to 0 (every poll) in
	        		 // getCurrentPollingLevelforComponent.
	        		 if(pollFrequency==0){//for parent serverand components
	        			 psDelete = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
	        			 psDelete.setString(1,dcComponentName);
	        			 psDelete.setLong(2, parentResourceID);
	        			 psDelete.addBatch();
	        			 AMConnectionPool.executeBatch(psDelete);
	        			 psDelete.clearBatch();
	        			 check = true;
	        		 }else if(getCurrentPollingLevelforComponent(parentResourceID, dcComponentName) == 0 && pollFrequency!=0) {//for parent serverand components
	        			 	psInsert.setLong(1, parentResourceID);
		           		 	psInsert.setString(2,dcComponentName);
		           		 	psInsert.setString(3, String.valueOf(status));
		           		 	psInsert.setInt(4, pollFrequency);
		           		 	psInsert.addBatch();
		           		 	check = true;
	        		 }else {//for parent serverand components
	        			 			psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
			    	                psUpdate.setString(1, String.valueOf(status));
			    	                psUpdate.setInt(2, pollFrequency);
			    	                psUpdate.setString(3, dcComponentName);
			    	                psUpdate.setLong(4, parentResourceID);
			    	                psUpdate.addBatch();
			    	                psUpdate.executeBatch();
			    	                psUpdate.clearBatch();
			    	                check = true;
	        		 }
	        		 
	        		 // Runs only when the new frequency equals the component's default and a write
	        		 // happened. For SQLSESSION the alerts and events of four fixed entity ids are
	        		 // removed and the session table is emptied; for SQLJOBS the alerts on each
	        		 // job's entities are cleared.
	        		 if(pollFrequency ==  defaultPollingLevelVsComponent.get(dcComponentName) && check) {
	        			 
	        			 if(dcComponentName.equals("SQLSESSION")) {
	        				 
	        				 	List<String> entities = new ArrayList<String>();
	        				 	// Entity ids are the resource id, an underscore and a fixed
	        				 	// numeric suffix, the form matched in the Alert and Event tables.
	        				 	entities.add(parentResourceID+"_3831");
	        				 	entities.add(parentResourceID+"_3832");
	        				 	entities.add(parentResourceID+"_3872");
	        				 	entities.add(parentResourceID+"_3873");
	        				 	
	        				 	StartUtil.printStr("Deleting alerts associated with Sessions for MSSQL resource ID : "+parentResourceID);
	        				 	AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE ENTITY IN "+DBUtil.getInConditonQueryfromList(entities));
	        				 	AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE ENTITY IN "+DBUtil.getInConditonQueryfromList(entities));
	        				 	
	        				 	// The per-server session table is named with the resource id and
	        				 	// is truncated only if it exists.
	        				 	if(DBUtil.isTableExists("AM_SESSIONDETAILS_"+parentResourceID))
	        				 		AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_SESSIONDETAILS_"+parentResourceID);
	        				 	
	        				 	// Each entity's deletes are also recorded through
	        				 	// addUpdateQueryToFile, and the entity is evicted from the event
	        				 	// cache through a method looked up by name. A failure for one
	        				 	// entity is printed and the loop moves on to the next.
	        				 	for(Object en : entities) {
	        				 		try {
	        				 			String entity = (String)en;
	        				 			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Alert WHERE ENTITY='"+entity+"'");
	        				 			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Event WHERE ENTITY='"+entity+"'");
	        				 			
	        				 			Class FaultUtil = Class.forName("com.adventnet.appmanager.fault.FaultUtil");
	        							Method m = FaultUtil.getDeclaredMethod("deleteEventFromCache", new Class[] { String.class });
	        							m.invoke(null, new Object[] { entity });
	        				 		}catch(Exception e) {
	        				 			e.printStackTrace();
	        				 			
	        				 		}
	        				 	}
	        				 
	        			 }else if(dcComponentName.equals("SQLJOBS")) {
	        				 List<String> entities = new ArrayList<String>();
	        				 // Six entity ids are built per job resource; a failure inside
	        				 // clearAlert has no inner catch and jumps to the outer catch,
	        				 // skipping the remaining entities.
	        				 List<Long> jobResourceIds = MSSQLUtil.getJobResourceIds(parentResourceID);
	        				 for(Long resid : jobResourceIds) {
	        					 entities.add(resid+"_3158" );
	        					 entities.add(resid+"_3159");
	        					 entities.add(resid+"_3160");
	        					 entities.add(resid+"_3161");
	        					 entities.add(resid+"_3163");
	        					 entities.add(resid+"_8040");
	        				 }
	        				 
	        				 for(String entity : entities) {
	        					Class FaultUtil = Class.forName("com.adventnet.appmanager.fault.FaultUtil");
	          					Method m = FaultUtil.getDeclaredMethod("clearAlert", new Class[] { String.class, boolean.class,String.class, String.class});
	          					m.invoke(null, new Object[] { entity,true,null, FormatUtil.getString("am.webclient.mssql.jobs.disabled.dc.clear.alert.message") });
	        				 }
	        				 
	        				 
	        				 StartUtil.printStr("Clearing alerts associated with Jobs for MSSQL resource ID : "+parentResourceID+" Entities "+entities);
	        				
	        			 }
	        		 }
	        	 }
	        	 else{
	        		 // For a database-level component at server scope, all rows for the server and
	        		 // its DataBase children are removed first, so the single server row inserted
	        		 // next stands for every database.
	        		 psDeleteQueryAll = AMConnectionPool.getPreparedStatement(deleteQueryAll.toString());
	        		 psDeleteQueryAll.setString(1,dcComponentName);
	        		 psDeleteQueryAll.setLong(2, parentResourceID);
	        		 psDeleteQueryAll.setLong(3, parentResourceID);
        			 psDeleteQueryAll.addBatch();
        			 psDeleteQueryAll.executeBatch();
        			 psDeleteQueryAll.clearBatch();
		         if(pollFrequency != 0){//for parent DBServer and components.
		        	  psInsert.setLong(1, parentResourceID);
		           	  psInsert.setString(2,dcComponentName);
		           	  psInsert.setString(3,String.valueOf(status));
		           	  psInsert.setInt(4,pollFrequency);
		           	  psInsert.addBatch();
		         }
	        	}
	        // Runs the insert batch filled by whichever branch above used it; for the delete and
	        // update branches the batch is empty.
	        psInsert.executeBatch();
	        psInsert.clearBatch();
	         } 
	         else if(!"-1".equals(resourceIDs)){
	        	 
	        	   // Looks for a server-scope row for this component; its presence means the
	        	   // databases currently share one setting.
	        	   StringBuilder query = new StringBuilder("select STATUS, POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
	        	   pst = AMConnectionPool.getPreparedStatement(query.toString());
	        	   pst.setLong(1, parentResourceID);
	        	   pst.setString(2, dcComponentName);
	        	   
			       rsCheck = AMConnectionPool.executeQuery(pst);
			       if(rsCheck.next()){
			    	boolean existingStatus = rsCheck.getBoolean("STATUS");
			    	int existingPollFrequency = rsCheck.getInt("POLL_FREQUENCY");
			    	// A server row with a different frequency is expanded into per-database rows.
			    	// Selected databases get the new setting when it is enabled and nonzero, and
			    	// the others keep the old setting when it was enabled. Example: server row
			    	// true/60 with databases A, B and C, and a request for A at 1440, gives rows
			    	// A=1440, B=60 and C=60 and no server row. An equal frequency leaves
			    	// everything unchanged.
			    	if(existingPollFrequency != pollFrequency){
					         psDeleteQueryForParent = AMConnectionPool.getPreparedStatement(deleteQueryForParent.toString());
					         psDeleteQueryForParent.setString(1,dcComponentName);
		           		 	 psDeleteQueryForParent.setLong(2, parentResourceID);
		           		 	 psDeleteQueryForParent.addBatch();
		           		 	 psDeleteQueryForParent.executeBatch();
		           		 	 psDeleteQueryForParent.clearBatch();
		           		 	 
		           		 	// When the new frequency is 0 and the old row was disabled, the server
		           		 	// row is only deleted and no database rows are written.
		           		 	if(pollFrequency !=0 || existingStatus){
		           		 	
		           		 	StringBuilder insertQueryExisting = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values (?,?,?,?,0)");
		           		 	psInsertExisting = AMConnectionPool.getPreparedStatement(insertQueryExisting.toString());
		           		 	for(String dbid : alldbids){
		           		 		if(listofids.contains(dbid)){
		           		 			// A selected database that is turned off or set to 0 gets no
		           		 			// row at all.
		           		 			if(status && pollFrequency != 0){
		           		 				psInsert.setLong(1, Long.parseLong(dbid));
		           		            	psInsert.setString(2,dcComponentName);
		           		            	psInsert.setString(3,String.valueOf(status));
		           		            	psInsert.setInt(4,pollFrequency);
		           		            	psInsert.addBatch();
		           		 			}
		           		 		}
		           		 		else{
		           		 			if(existingStatus){
		           		 				psInsertExisting.setLong(1, Long.parseLong(dbid));
		           		 				psInsertExisting.setString(2,dcComponentName);
		           		 				psInsertExisting.setString(3,String.valueOf(existingStatus));
		           		 				psInsertExisting.setInt(4,existingPollFrequency);
		           		 				psInsertExisting.addBatch();
		           		 			}
		           		 		}
		           		 	}
		           		 	AMConnectionPool.executeBatch(psInsertExisting);
		           		 	psInsertExisting.clearBatch();
		           		 	}
			    	}
			       }else{
			    	   			// No server row: each listed database is updated when it already
			    	   			// has a row, inserted when it has none, and its row deleted when
			    	   			// the new setting is disabled or 0.
			    	   			psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
			    	   			psDeleteQueryForResID = AMConnectionPool.getPreparedStatement(deleteQueryForResID.toString());
			    	   			ArrayList<Long> listofdisableddbs = getListOfDisabledDBs(parentResourceID, dcComponentName);
			    	   			
						        for(String dbidtoupdate : listofids){
			    	                if(status && pollFrequency != 0){
			    	                		// The list holds the databases of the parent that have
			    	                		// no row for this component, so an UPDATE would match
			    	                		// nothing and an INSERT is needed.
			    	                		if(!listofdisableddbs.contains(Long.valueOf(dbidtoupdate))){
			    	                		psUpdate.setString(1, String.valueOf(status));
			    	                		psUpdate.setInt(2, pollFrequency);
			    	                		psUpdate.setString(3, dcComponentName);
			    	                		psUpdate.setLong(4, Long.parseLong(dbidtoupdate));
			    	                		psUpdate.addBatch();
			    	                		}else{
			    	                		psInsert.setLong(1, Long.parseLong(dbidtoupdate));
			    	                		psInsert.setString(2,dcComponentName);
			    	                		psInsert.setString(3,String.valueOf(status));
			    	                		psInsert.setInt(4,pollFrequency);
			    	                		psInsert.addBatch();
			    	                		}
			    	                }
					         else{
					        	  psDeleteQueryForResID.setString(1,dcComponentName);
					        	  psDeleteQueryForResID.setLong(2, Long.parseLong(dbidtoupdate));
					        	  psDeleteQueryForResID.addBatch();
					            }
					       }
			    	   psUpdate.executeBatch();
			    	   psUpdate.clearBatch();
			    	   psDeleteQueryForResID.executeBatch();
			    	   psDeleteQueryForResID.clearBatch();
			       	   }
			       psInsert.executeBatch();
			       psInsert.clearBatch();
			       AMConnectionPool.closePreparedStatement(pst);
			       
			       // After per-database changes, checks whether every database of the server now
			       // shares one STATUS and POLL_FREQUENCY pair; if so, all rows are replaced by a
			       // single server row carrying that pair.
			       short count = 0;
					String alldbstatus = null;
					String alldbpoll_frequency = null;
					int dbCntFromMontior = getDataBaseCountOfResource(parentResourceID);
				
					// COALESCE groups databases without a row as ('false', -1), so if every row
					// was removed the single group is that pair and the server row is written as
					// 'false' with -1.
					pst = AMConnectionPool.getPreparedStatement(new StringBuilder("select distinct COALESCE(STATUS,'false') STATUS,COALESCE(POLL_FREQUENCY,'-1') POLL_FREQUENCY,count(Mo.resourceid) COUNT from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC")
							.append(" on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME =? where Mo.TYPE='DataBase' and Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID= ? ) GROUP BY STATUS, POLL_FREQUENCY").toString());
					pst.setString(1, dcComponentName);
					pst.setLong(2, parentResourceID);
					rsIfAllDBsSame = AMConnectionPool.executeQuery(pst);
					// A group whose count equals the server's database count is the shared
					// setting. Example: three databases all at true/60 form one group of 3, so
					// count becomes 1. The extra next() ends the loop as soon as a second group
					// exists, so only the first group is compared.
					while(rsIfAllDBsSame.next()) {
						if( dbCntFromMontior == rsIfAllDBsSame.getInt("COUNT")) {
							alldbstatus = rsIfAllDBsSame.getString("STATUS");
							alldbpoll_frequency = rsIfAllDBsSame.getString("POLL_FREQUENCY");
							count++;
						}
						if(rsIfAllDBsSame.next()) {
							break;
						}
					}
					AMConnectionPool.closePreparedStatement(pst);
					
					if(count == 1) {
						psDeleteQueryAll = AMConnectionPool.getPreparedStatement(deleteQueryAll.toString());
						psDeleteQueryAll.setString(1,dcComponentName);
		        		psDeleteQueryAll.setLong(2, parentResourceID);
		        		psDeleteQueryAll.setLong(3, parentResourceID);
	        			psDeleteQueryAll.addBatch();
	        			psDeleteQueryAll.executeBatch();
	        			psDeleteQueryAll.clearBatch();
		
						// Positional insert that relies on the column order RESOURCEID,
						// COMPONENTNAME, STATUS, POLL_FREQUENCY, LAST_COLLECTION_TIME, the same
						// order getPollingFrequencyProps reads by index.
						pst = AMConnectionPool.getPreparedStatement(new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION values (?,?,?,?,?)").toString());
						pst.setLong(1,parentResourceID);
						pst.setString(2, dcComponentName);
						pst.setString(3, alldbstatus);
						pst.setInt(4, Integer.valueOf(alldbpoll_frequency));
						pst.setLong(5, 0);
						AMConnectionPool.executeUpdateStmt(pst);
					}
			       }
	      	 } catch (Exception e) {
	         e.printStackTrace();		 
	         }finally{
		      AMConnectionPool.closeResultSet(rsCheck);
		      AMConnectionPool.closeResultSet(rsIfAllDBsSame);
			  AMConnectionPool.closePreparedStatement(psInsertExisting);
			  AMConnectionPool.closePreparedStatement(psInsert);
			  AMConnectionPool.closePreparedStatement(psUpdate);
			  AMConnectionPool.closePreparedStatement(psDelete);
			  AMConnectionPool.closePreparedStatement(psDeleteQueryForParent);
			  AMConnectionPool.closePreparedStatement(psDeleteQueryAll);
			  AMConnectionPool.closePreparedStatement(psDeleteQueryForResID);
			  AMConnectionPool.closePreparedStatement(pst);
	         }
		// Reloads both caches for this component, so poll-time lookups in
		// getCurrentPollingLevelforComponent see the rows just written.
		updateEnableCollectionMapForComponent(dcComponentName);
		updateDisableCollectionMapForComponent(dcComponentName);
	}
	
	/**
	 * Returns 5 only for an update to all monitors with frequency -1, 0 or 60, and 48 otherwise;
	 * for example (1440, true) gives 48.
	 */
	private static int getCleanUpInterval(int pollFrequency,boolean updateForAll){

		int scheduleInterval = 48;
		if(updateForAll && (pollFrequency == -1 || pollFrequency == 0 || pollFrequency == 60) ){
			scheduleInterval = 5;
		}
		return scheduleInterval;
	}
	
	/**
	 * Sets SCHEDULE_INTERVAL in AM_DataCleanupInfo for the component's data tables. For a
	 * single-monitor change to anything other than daily, it counts the remaining daily rows for
	 * the component, excluding the template. If none are left, the change is treated as
	 * update-for-all, which allows the shorter interval. The two DBCC components are counted
	 * together because they share AM_MSSQL_DBDETAILS.
	 */
	public static void updateCleanupInfo(Vector resIDs, int pollingInterval, String dcComponentName, boolean updateForAll){
	    String tableName;
		ResultSet rs = null;
		PreparedStatement pst = null;
	    try {
			tableName = componentVsDataTable.get(dcComponentName);
			String query = "";
			if((pollingInterval != ONCE_IN_A_DAY) && (!updateForAll) ) {
				
				if(!"DB-DBCC CHECKDB".equals(dcComponentName) && !"DB-DBCC INDEX".equals(dcComponentName)){
					query = "SELECT count(*) as COUNT from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and POLL_FREQUENCY=1440 and RESOURCEID!="+DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
					pst = AMConnectionPool.getPreparedStatement(query);
					pst.setString(1, dcComponentName);
				}
				else{
					query = "SELECT count(*) as COUNT from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME in ('DB-DBCC CHECKDB','DB-DBCC INDEX') and POLL_FREQUENCY=1440";
			    	pst = AMConnectionPool.getPreparedStatement(query);
				}

		    	rs = AMConnectionPool.executeQuery(pst);
		    	while (rs.next()){
		    		// The count is compared as the string "0"; any other count leaves updateForAll
		    		// as passed in.
		    		if("0".equals(rs.getString(1))){
		    			updateForAll = true;
		    		}
		    	}		    		
			}
			// Components with no table entry, and the history, failed-login, deadlock, query,
			// memory and wait-statistics components, get no cleanup change.
			if (tableName != null && !"SQLJOBS-HISTORY".equals(dcComponentName) && !"SQLREPLICATIONS-HISTORY".equals(dcComponentName)
					&& !"SQLFAILEDLOGIN".equals(dcComponentName) && !"SQLDEADLOCK".equals(dcComponentName)
					&& !"SQLCPU".equals(dcComponentName) && !"SQLSRQ".equals(dcComponentName) && !"SQLLPR".equals(dcComponentName)
					&& !"SQLIO".equals(dcComponentName) && !"SQLMFE".equals(dcComponentName) && !"SQLCMI".equals(dcComponentName)
					&& !"SQLCLR".equals(dcComponentName) && !"SQLMFB".equals(dcComponentName) && !"SQLMEMU".equals(dcComponentName)
					&& !"SQLWAITSTATS".equals(dcComponentName) && !"SQLALRQ".equals(dcComponentName)) {
				// Builds a quoted IN list. Example:
				// "AM_MSSQL_LOGSHIPPING,AM_MSSQL_LOGSHIPPING_SECONDARYSERVER" becomes
				// 'AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER', with a comma only
				// before the second and later names.
				String[] tableNames = tableName.split(",");
				tableName = "";
				int k = 0;
				for (String tName : tableNames) {
					if (tName.endsWith("_")) {
						// Appends each id in resIDs in turn to a prefix name; the ids must be
						// numeric strings or parseLong throws and the outer catch skips the
						// update.
						for (Iterator it = resIDs.iterator(); it.hasNext();) {
							tName += Long.parseLong((String)it.next());
						}
					}
					tName = k == 0 ? "'" + tName + "'" : ",'" + tName + "'";
					k++;
					tableName += tName;
				}
				
				AMConnectionPool.executeUpdateStmt(new StringBuilder(
						"update AM_DataCleanupInfo set SCHEDULE_INTERVAL=").append(getCleanUpInterval(pollingInterval,updateForAll))
								.append(" where TABLENAME in (").append(tableName).append(")").toString());
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pst);
		}
	}
	
     /**
      * Lists the parent's DataBase monitors that have no row for the component: the left join
      * leaves STATUS NULL exactly when no row matched.
      */
     private static ArrayList<Long> getListOfDisabledDBs(long parentResourceID, String dcComponentName){

    	 ArrayList<Long> listOfDisabledDBs = new ArrayList<Long>();
    	 ResultSet rs = null;
		 PreparedStatement pst = null;
    	 try{
    		 pst = AMConnectionPool.getPreparedStatement(new StringBuilder("select Mo.RESOURCEID from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID " +
    		 		"and COMPONENTNAME=? where Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID=?)) and STATUS IS NULL").toString());
    		 pst.setString(1, dcComponentName);
    		 pst.setLong(2, parentResourceID);
    		 rs = AMConnectionPool.executeQuery(pst);
    		 while(rs.next()){
    			 listOfDisabledDBs.add(rs.getLong("RESOURCEID"));
    		 }
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 } finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pst);
		}
		return listOfDisabledDBs;
    	 
     }
     
     /**
      * Returns one page of the server's databases with their effective status and frequency.
      * Databases without their own row inherit the server row's values through COALESCE, or
      * 'false' and -1 when the server has no row either. Paging is ordered by DISPLAYNAME. When
      * the total exceeds the page size, monitorDetails' TotalNumberOfDatabases is overwritten with
      * the filtered count. A non-numeric page or row count is caught and yields null.
      */
     public static ArrayList<Properties> getDatabasesVsDCComponentStatus(Long resourceID,String dcComponentName,String selectedPage,String noOfRows,String filterBy,Properties monitorDetails){
    	String isSearch = (String)monitorDetails.get("isSearch"); 
 		String parentPollFreq ="";
 		String parentStatus = "";
    	PreparedStatement ps = null;
    	PreparedStatement ps1 = null;
    	ResultSet rsCheck = null;
    	String query = null;
 		
 		try {
 			ps=AMConnectionPool.getPreparedStatement("select STATUS, POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID="+resourceID+ " and COMPONENTNAME=?");
 			ps.setString(1, dcComponentName);
 		    rsCheck = AMConnectionPool.executeQuery(ps);
 		    if(rsCheck.next()){
 		    	// STATUS is matched case-insensitively; any value other than "true" counts as
 		    	// disabled.
 		    	if(rsCheck.getString("STATUS").equalsIgnoreCase("true")) {
	 		    	parentStatus = "true";
	 		    } else {
	 		    	parentStatus = "false";
	 		    }
 		        parentPollFreq = String.valueOf(rsCheck.getLong("POLL_FREQUENCY"));
 		        
 		    }
 		}catch (Exception e) {
 			e.printStackTrace();
 		}finally {
 			AMConnectionPool.closeResultSetandPrepStmt(rsCheck, ps);
 		}
 		boolean dcComponentVal = false;
 		String []cond = null;
 		
 		// A filter that fails the character whitelist, or is longer than 128 characters, is
 		// replaced by an empty string and handled as an ordinary filter value.
 		if(!SecurityUtil.isValidPattern(filterBy, "^[\\_\\p{L}\\p{N}!@#%^&()\\-\\ \\[\\]{}:',.<>+\\/`~$]{1,128}$")) {
			filterBy = ""; 
			
    	} 
 		
 		// When the filter equals the server's own frequency, no condition is built and the whole
 		// list is returned with inherited values filled in.
 		if(!filterBy.equals(parentPollFreq)) {
    		  
    		 cond = getFilterByCondition( filterBy, isSearch);
    	} 

 		// Three query shapes follow: with no server row the defaults are 'false' and -1; for All,
 		// a filter matching the server or a search, a plain outer join is used; otherwise a
 		// subquery named aa exposes the coalesced POLL_FREQUENCY so the appended filter tests the
 		// effective value, with WHERE 1=1 letting " AND ..." be appended.
 		if("".equals(parentStatus)) {
 			
 			query = new StringBuilder("select Mo.RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'false') STATUS ,COALESCE(POLL_FREQUENCY,-1) POLL_FREQUENCY " +
 			"from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME =? where" +
 			" Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID="+ resourceID+"))").toString();
 			dcComponentVal = true;
        }
 		else if("All".equalsIgnoreCase(filterBy) || filterBy.equals(parentPollFreq) || "true".equals(isSearch)) {
 			query = new StringBuilder("select Mo.RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'").append(parentStatus).append("') STATUS ,COALESCE(POLL_FREQUENCY," + parentPollFreq + ") POLL_FREQUENCY "
 					+ "from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME =? where"
 					+ " Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID="+ resourceID+"))").toString();
 			dcComponentVal = true;
        }   else {
 			query = new StringBuilder("select RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'").append(parentStatus).append("') STATUS ,COALESCE(POLL_FREQUENCY," + parentPollFreq + ") POLL_FREQUENCY "
 					+ "from (select Mo.RESOURCEID,Mo.DISPLAYNAME,COALESCE(STATUS,'" + parentStatus + "') STATUS ,COALESCE(POLL_FREQUENCY," + parentPollFreq + ") POLL_FREQUENCY from AM_ManagedObject Mo join AM_DATABASES db on Mo.RESOURCEID=db.DATABASEID and "
 					+ "db.PARENTID="+resourceID+" left join AM_MONITOR_DISABLECOLLECTION adc on adc.RESOURCEID=db.DATABASEID and adc.COMPONENTNAME =?)aa where 1=1").toString();
 			dcComponentVal = true;
		}

 		// cond[0] is null for "ALL", so the appended condition is an empty string in that case.
 		String filterByCondition =  (cond != null && cond.length > 0) ? (cond[0] != null ? cond[0].toString() : "") : "";
        if(!"All".equalsIgnoreCase(filterBy) || "true".equals(isSearch)) {
 			query += filterByCondition;
 		}
       ArrayList<Properties> monitorsList =null;
		
    	try {	
    		int c = 1;
    		// Page arithmetic: page 3 with 25 rows gives startIndex 50 and limit 25.
    		int limit   = Integer.parseInt(noOfRows);
            int startIndex = (Integer.parseInt(selectedPage)-1) * limit;
            query = DBQueryUtil.addLimit(query, startIndex, limit,"DISPLAYNAME");
			ps = AMConnectionPool.getPreparedStatement(query);
			// All three query shapes set dcComponentVal and bind the component name, so it is
			// parameter 1 and the filter value, when present, is parameter 2.
			if(dcComponentVal) {
				ps.setString(c, dcComponentName);
				c++;
			}
    	  if(cond != null && cond.length > 1 && (cond[1] != null)) {
    		// A search binds the "%term%" pattern as a string; a frequency filter binds it as an
    		// int, so a non-numeric value throws and the method returns null.
    		if(isSearch.equals("true")){
    		ps.setString(c, cond[1]);
    		}else {
    		ps.setInt(c, Integer.parseInt(cond[1]));
		}
    	 }
    	     monitorsList = OptimizeDataCollectionUtil.getPropertiesList(ps);
    	            int selectedNoOfRows = Integer.parseInt(noOfRows);
					int totalMonitorsInResource =  Integer.parseInt((String)monitorDetails.get("TotalNumberOfDatabases"));
					// The search count joins only the monitor and database tables, so it has no
					// component parameter and the filter value is parameter 1.
					if( totalMonitorsInResource > selectedNoOfRows && !(filterBy.equals("ALL")) ){
					    c = 1;
						String countQuery = "select count(Mo.RESOURCEID) from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME=? where"
								+ " Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID="+resourceID+"))"+filterByCondition;
						if(isSearch.equals("true")){
							countQuery= "select count(Mo.RESOURCEID) from AM_ManagedObject Mo, AM_DATABASES"
									+ " where Mo.TYPE='DataBase' and AM_DATABASES.DATABASEID=Mo.RESOURCEID and AM_DATABASES.PARENTID="+resourceID+ filterByCondition; 
				            ps1 = AMConnectionPool.getPreparedStatement(countQuery);
				            
						}else {
							ps1 = AMConnectionPool.getPreparedStatement(countQuery);
							ps1.setString(c, dcComponentName);
							c++;
						}
						if (cond != null && cond.length > 1 && cond[1] != null) {
						    // The count query binds the filter value as a string even where the
						    // page query bound it as an int.
						    ps1.setString(c, cond[1]);
						}
				        int count = DBUtil.getCount(ps1);
				        monitorDetails.put("TotalNumberOfDatabases",String.valueOf(count));
					}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closePreparedStatement(ps);
    		AMConnectionPool.closePreparedStatement(ps1);
    	}
	    
		return monitorsList;
    	 
     }
     
     /**
      * Builds the values the settings form shows. A resource id of "0" means all monitors and uses
      * the MSSQL-TEMPLATE id. isEnabled is true for every level ≥ 0, and the -2 "no setting" level
      * is shown as interval 0. The parent interval comes from the dependent component's parent on
      * the same id, or repeats the component's own level. An id beyond int range passes the long
      * parse but makes parseInt throw, which is caught and returns the properties set so far.
      */
     public static Properties getDCComponentPropsForUI(String resourceID,String dcComponentName) {
    	 
    	 Properties props = new Properties();
    	 ResultSet rs = null;
    	 int poll_freq = -2;
    	 long id = Long.parseLong(resourceID);
		 try {
		
    	 if (Integer.parseInt(resourceID) != 0) {
    		 
    		 poll_freq = getCurrentPollingLevelforComponent(Long.parseLong(resourceID), dcComponentName);
    	
    		 props.put("Display",DBUtil.getDisplaynameforResourceID(resourceID));
    		 props.put("isEnabled", poll_freq >= 0);
    		 
    		if(poll_freq == -2) {
    			
    			props.put("PollingInterval",0);
    		}else {
    			props.put("PollingInterval", poll_freq);
    		}
         }  
    	 else {
    		
    		props.put("Display", "All");
    		poll_freq = getCurrentPollingLevelforComponent(DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE"),dcComponentName);
    		id = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
    		props.put("isEnabled", poll_freq >= 0);
    		
    		    if(poll_freq == -2) {
        			props.put("PollingInterval",0);
        		}else {
        			props.put("PollingInterval", poll_freq);
        		}
    	 }
    	 
    	 if(dependentComponents.containsKey(dcComponentName)) {
    		int parent_poll_freq = getCurrentPollingLevelforComponent(id, dependentComponents.get(dcComponentName));
    		 props.put("ParentPollingInterval", parent_poll_freq);
    		 props.put("isParentPresent", true);
    	 }else {
    		 props.put("ParentPollingInterval", poll_freq);
             props.put("isParentPresent", false);

    	 }
    	 
         }catch(Exception e) {
        	e.printStackTrace(); 
         }finally {
        	 AMConnectionPool.closeResultSet(rs);
         }
		 return props;
     }
     
    /**
     * A server-level component always reports "MonitorType"; a database-level one reports
     * "MonitorType" only when the resource has its own row, and "Monitor" otherwise.
     */
    public static String getConfigureType(long resourceID,String dcComponentName) {
    	
    	PreparedStatement pst = null;
		 if(getLevelOfComponent(dcComponentName).equals("Server")) {
			 return "MonitorType";
		 }
         String configureType = "Monitor";
		 ResultSet rs = null;
		 try {
			 StringBuilder query = new StringBuilder("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
			 pst = AMConnectionPool.getPreparedStatement(query.toString());
			 pst.setLong(1, resourceID);
			 pst.setString(2, dcComponentName);
			 rs = AMConnectionPool.executeQuery(pst);
			 if(rs.next()) {
				 configureType =  "MonitorType";
			 }	
		 }catch(Exception e) {
			 e.printStackTrace();
		 }finally {
			 AMConnectionPool.closeResultSet(rs);
			 AMConnectionPool.closePreparedStatement(pst);
		 }
		 return configureType;
    }
	
	/**
	 * Prepares the query and delegates; a failure to prepare returns an empty list.
	 */
	public static ArrayList<Properties> getPropertiesList(String query) {

		ArrayList<Properties> list = new ArrayList<Properties>();
		try {
			list = getPropertiesList(AMConnectionPool.getPreparedStatement(query));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Turns each result row into Properties keyed by the metadata column names, with every value
	 * read as a string. Properties rejects null values, so a NULL column makes setProperty throw
	 * and the list returned holds only the rows read before it. The statement is left for the
	 * caller to close.
	 */
	public static ArrayList<Properties> getPropertiesList(PreparedStatement ps) {
		ResultSet rs = null;
		ArrayList<Properties> list = new ArrayList<Properties>();
		try {
			rs = AMConnectionPool.executeQuery(ps);
			ResultSetMetaData metadata = rs.getMetaData();
			int columncount = metadata.getColumnCount();
			String[] columnNames = new String[columncount];
			for (int i = 1; i <= columnNames.length; i++) {
				columnNames[i - 1] = metadata.getColumnName(i);
			}
			while (rs.next()) {
				Properties row = new Properties();
				for (int i = 1; i <= columncount; i++) {
					String name = rs.getString(i);
					row.setProperty(columnNames[i - 1], name);
				}
				list.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return list;
	}
	
	/**
	 * Returns a two-element array: the SQL fragment, then the value to bind. A search gives (" AND
	 * DISPLAYNAME like ?", "%term%"). "-1" gives an IS NULL test with no value. Example: "60"
	 * gives (" AND POLL_FREQUENCY=? ", "60"), and "ALL" leaves both elements null.
	 */
	public static String[] getFilterByCondition(String filterBy, String isSearch){
	    
	String condition[]=  new String[2];
		  
		if(isSearch.equals("true")){
			condition[0] = " AND DISPLAYNAME like ?";
			condition[1] = "%" + filterBy + "%";
		}else {
			if (!filterBy.equals("ALL")) {
				if (!filterBy.equals("-1")) {
					condition[0] = " AND POLL_FREQUENCY=? ";
					condition[1] = filterBy;
				} else {
					condition[0] = " AND POLL_FREQUENCY IS NULL ";
				}
			}
		}	  
		return condition;
		
	}
	
	/**
	 * Counts only children of type DataBase, the same total that updateDBForComponentName compares
	 * group counts against.
	 */
	public static int getDataBaseCountOfResource(long resourceID) {
		String countofdbquery = new StringBuilder("select count(DATABASEID) from AM_DATABASES,AM_ManagedObject where AM_DATABASES.DATABASEID=AM_ManagedObject.RESOURCEID and PARENTID=").append(resourceID).append(" and TYPE='DataBase'").toString();
		return DBUtil.getCount(countofdbquery);
	}
	
	/**
	 * Reads the enabled template rows as component to minutes; components that are disabled or
	 * have no template row are absent from the map.
	 */
	public static Map getAllSQLMonitorStatus() {
		ResultSet rs = null;
		Map<String,Integer> componentVsPollFrequency = new HashMap<String,Integer>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where STATUS='true'"
					+ " and RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
			while(rs.next()) {
				componentVsPollFrequency.put(rs.getString("COMPONENTNAME"),rs.getInt("POLL_FREQUENCY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return componentVsPollFrequency;
	}
	
	/**
	 * Applies one setting to every SQL server. A nonzero frequency inserts or updates the template
	 * row, and 0 deletes every row for the component across all resources. Each MSSQL-DB-server
	 * then goes through the server-scope path of updateDBForComponentName, cleanup intervals are
	 * set as an update-for-all, the in-memory default is replaced and both caches are refreshed.
	 */
	public static void updateDBComponentNameForAll(String dcComponentName,boolean status, int pollFrequency){
		
		PreparedStatement pst = null;
		PreparedStatement insert_stmt = null;
		String insertQuery = null;
		// getLevelOfComponent returns only these two values, so the template row is written for
		// every component.
		if(getLevelOfComponent(dcComponentName).equals("Server") || "DataBase".equals(getLevelOfComponent(dcComponentName)) ) {
			int baseId = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
			ResultSet rs = null;
			PreparedStatement psUpdate = null, psDeleteQueryAll = null;
			try {
				String query = "select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?";
				pst = AMConnectionPool.getPreparedStatement(query);
				pst.setInt(1,baseId);
				pst.setString(2,dcComponentName);
				rs = AMConnectionPool.executeQuery(pst);
				if(pollFrequency != 0) {
					if(!rs.next()) {
						insertQuery = "INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,?,?,?,?)";
						insert_stmt =  AMConnectionPool.getPreparedStatement(insertQuery);
						insert_stmt.setInt(1, baseId);
						insert_stmt.setString(2, dcComponentName);
						insert_stmt.setString(3, String.valueOf(status));
						insert_stmt.setInt(4, pollFrequency);
						// LAST_COLLECTION_TIME is stored as NULL, which getLastCollectedTime
						// reports as 0, so the first poll collects.
						insert_stmt.setNull(5, Types.BIGINT);
						AMConnectionPool.executeUpdateStmt(insert_stmt);
					}else {
						StringBuilder updateQuery = new StringBuilder("update AM_MONITOR_DISABLECOLLECTION set STATUS='").append(String.valueOf(status)).append("', POLL_FREQUENCY=").append(pollFrequency).append(" WHERE COMPONENTNAME=").append("?").append(" and RESOURCEID=").append("?");
						psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
						psUpdate.setString(1, dcComponentName);
	       			 	psUpdate.setInt(2, baseId);
	       			 	psUpdate.addBatch();
						AMConnectionPool.executeBatch(psUpdate);
						psUpdate.clearBatch();
					}
				}else{
					// Removes the component's rows for every resource, not only the template,
					// which is why the per-server loop below is skipped for 0.
					psDeleteQueryAll = AMConnectionPool.getPreparedStatement("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=?");
					psDeleteQueryAll.setString(1, dcComponentName);
					psDeleteQueryAll.addBatch();
					AMConnectionPool.executeBatch(psDeleteQueryAll);
					psDeleteQueryAll.clearBatch();
				}
				
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(pst);
				AMConnectionPool.closePreparedStatement(insert_stmt);
				AMConnectionPool.closePreparedStatement(psUpdate);
				AMConnectionPool.closePreparedStatement(psDeleteQueryAll);
			}
		}
		ArrayList<String> resourceType = new ArrayList<String>();
		resourceType.add("MSSQL-DB-server");
		Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes(resourceType);

		 if(pollFrequency != 0) {		
		   for (Iterator it = resIDs.iterator(); it.hasNext();)  {
			   OptimizeDataCollectionUtil.updateDBForComponentName("-1",dcComponentName, status, pollFrequency, Long.parseLong((String)it.next()) );
		   }
		  }
		 OptimizeDataCollectionUtil.updateCleanupInfo(resIDs,pollFrequency,dcComponentName,true);
		 // Only the in-memory default changes here; the stored template row was written above.
		 defaultPollingLevelVsComponent.put(dcComponentName, pollFrequency);
		OptimizeDataCollectionUtil.updateEnableCollectionMapForComponent(dcComponentName);
		OptimizeDataCollectionUtil.updateDisableCollectionMapForComponent(dcComponentName);
	}
	
	/**
	 * Collects global and server configuration values under fixed keys; only the long-running
	 * query time gets a fallback of "1" when missing or blank, and the other values may be null in
	 * the returned map.
	 */
	public static Map<String, String> getPerfTuningAttributes() {
		Map<String, String> perfTuningAttrsMap = new HashMap();
		String isDatabaseOldUIEnabled = DBUtil.getGlobalConfigValue("usePerformanceCounterQueryForMSSQLDBUsage");
		String sqlJobsHistoryMaintenancePeriod = DBUtil.getGlobalConfigValue("sqlJobsHistoryMaintenancePeriod");
		String alertJobSkip = DBUtil.getGlobalConfigValue("ALERT_JOB_SKIP");
		String deleteJobs = DBUtil.getServerConfigValue("am.mssql.deleteJobs");
		String deleteBackups = DBUtil.getServerConfigValue("am.mssql.deleteBackups");
		String backupCollectionPeriod = DBUtil.getGlobalConfigValue("BACKUP_COLLECTION_PERIOD");
		String replAgentHistoryMaintenancePeriod = DBUtil.getGlobalConfigValue("replAgentHistoryMaintenancePeriod");
		String clearScheduleJobsAlert = DBUtil.getGlobalConfigValue("am.mssql.scheduledjobs.alerts.remove");
		String allowToManageSQLJob = DBUtil.getGlobalConfigValue("allowToManageSQLJob");
		String allowAdminServerToManageSQLJob = DBUtil.getGlobalConfigValue("allowAdminServerToManageSQLJob");
		String mssqlLongRunningQueryTime = DBUtil.getGlobalConfigValue("am.mssql.longrunningquery.time");

		if(mssqlLongRunningQueryTime == null || mssqlLongRunningQueryTime.trim().isEmpty()) {
			mssqlLongRunningQueryTime = "1";
		}
		
		perfTuningAttrsMap.put("isDatabaseOldUIEnabled", isDatabaseOldUIEnabled);
		perfTuningAttrsMap.put("sqlJobsHistoryMaintenancePeriod", sqlJobsHistoryMaintenancePeriod);
		perfTuningAttrsMap.put("alertJobSkip", alertJobSkip);
		perfTuningAttrsMap.put("deleteJobs", deleteJobs);
		perfTuningAttrsMap.put("deleteBackups", deleteBackups);
		perfTuningAttrsMap.put("backupCollectionPeriod", backupCollectionPeriod);
		perfTuningAttrsMap.put("replAgentHistoryMaintenancePeriod", replAgentHistoryMaintenancePeriod);
		perfTuningAttrsMap.put("clearScheduleJobsAlert", clearScheduleJobsAlert);
		perfTuningAttrsMap.put("allowToManageSQLJob", allowToManageSQLJob);
		perfTuningAttrsMap.put("allowAdminServerToManageSQLJob", allowAdminServerToManageSQLJob);
		perfTuningAttrsMap.put("mssqlLongRunningQueryTime", mssqlLongRunningQueryTime);

		return perfTuningAttrsMap;
	}

	/**
	 * Returns the row for the pair as strings read by column position, or null when there is no
	 * row or the query fails before a row is read. A NULL column makes setProperty throw after the
	 * Properties object exists. For example, a NULL LAST_COLLECTION_TIME returns properties
	 * without that key.
	 */
	public static Properties getPollingFrequencyProps(long resourceID, String dcComponentName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Properties pollFreqProps = null;
        try{
            String dcFreqQuery = "SELECT * FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID = ? AND COMPONENTNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(dcFreqQuery);
            ps.setLong(1, resourceID);
            ps.setString(2, dcComponentName);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                pollFreqProps = new Properties();
                pollFreqProps.setProperty("RESOURCEID", rs.getString(1));
                pollFreqProps.setProperty("COMPONENTNAME", rs.getString(2));
                pollFreqProps.setProperty("STATUS", rs.getString(3));
                pollFreqProps.setProperty("POLL_FREQUENCY", rs.getString(4));
                pollFreqProps.setProperty("LAST_COLLECTION_TIME", rs.getString(5));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pollFreqProps;
    }

    /**
     * Gate for MySQL components. No row allows collection. A daily or hourly frequency allows it
     * only when the last stamp is older than the window, or is missing or 0, and then stamps the
     * current time. -1 blocks collection, and any other value, including 0, allows it without
     * stamping. Example: hourly with the last stamp two hours ago gives now−1h > last, so it is
     * allowed and stamped; exactly one hour ago is blocked.
     */
    public static boolean checkIfDCAllowed(long resourceID, String dcComponent) {
        boolean isDCAllowedForGivenDCComponent = true;
        try{
            Properties pollFreqDetails = getPollingFrequencyProps(resourceID, dcComponent);
            if(pollFreqDetails == null){
                return isDCAllowedForGivenDCComponent;
            }
            // A missing POLL_FREQUENCY makes parseInt throw; the catch keeps the default, so
            // collection is allowed.
            int pollFreqForDC = Integer.parseInt(pollFreqDetails.getProperty("POLL_FREQUENCY"));
            long lastPollTime = 0, currentTimeInMilliSeconds = 0;
            currentTimeInMilliSeconds = System.currentTimeMillis();
            if (pollFreqForDC == ONCE_IN_A_DAY) {
                AMLog.debug("OptimizeDataCollectionUtil :: checkIfDCAllowed() - Once in a day Checking Mysql is allowed to DC " + dcComponent + " for resource id " + resourceID);
                lastPollTime = pollFreqDetails.getProperty("LAST_COLLECTION_TIME") != null ? Long.parseLong(pollFreqDetails.getProperty("LAST_COLLECTION_TIME")) : 0;
                if(lastPollTime != 0){
                    if( (currentTimeInMilliSeconds - ONE_DAY_IN_MILLISECONDS ) > lastPollTime){
                        updateDCComponentCollectionTime(resourceID, dcComponent, currentTimeInMilliSeconds);
                    }
                    else {
                        isDCAllowedForGivenDCComponent = false;
                    }
                }
                else {
                    updateDCComponentCollectionTime(resourceID, dcComponent, currentTimeInMilliSeconds);
                }
            } else if (pollFreqForDC == ONCE_IN_AN_HOUR) {
                AMLog.debug("OptimizeDataCollectionUtil :: checkIfDCAllowed() - Once in a hour Checking Mysql is allowed to DC " + dcComponent + " for resource id " + resourceID);
                lastPollTime = pollFreqDetails.getProperty("LAST_COLLECTION_TIME") != null ? Long.parseLong(pollFreqDetails.getProperty("LAST_COLLECTION_TIME")) : 0;
                if(lastPollTime != 0){
                    if( (currentTimeInMilliSeconds - ONE_HOUR_IN_MILLISECONDS) > lastPollTime){
                        updateDCComponentCollectionTime(resourceID, dcComponent, currentTimeInMilliSeconds);
                    }
                    else {
                        isDCAllowedForGivenDCComponent = false;
                    }
                }
                else {
                    updateDCComponentCollectionTime(resourceID, dcComponent, currentTimeInMilliSeconds);
                }
            } else if (pollFreqForDC == DONT_COLLECT_DATA) {
                isDCAllowedForGivenDCComponent = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isDCAllowedForGivenDCComponent;
    }

    /**
     * Writes one MySQL component setting and prepares a literal copy of the same statement.
     * Frequency 0 deletes the row, an existing row is updated, and otherwise a row is inserted
     * with LAST_COLLECTION_TIME 0. On an admin server with toSync set, the change is posted as
     * JSON to the managed servers; on a managed server a resource-level change is written to the
     * update file instead.
     */
    public static void updateDataCollectionForMySql(String metricName, boolean status, long resourceId, int pollingTime, boolean isMonitorType, boolean toSync) {
        String selectQuery = "SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID = ? AND COMPONENTNAME = ?";
        String deleteQuery = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME = ? AND RESOURCEID = ?";
        String insertQuery = "INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) VALUES(?,?,?,?,0)";
        String updateQuery = "UPDATE AM_MONITOR_DISABLECOLLECTION SET STATUS = ?, POLL_FREQUENCY = ? WHERE COMPONENTNAME = ? AND RESOURCEID = ?";
        String queryToSync = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // The stored component name for table data is "Database"; updateGlobalCollectionTable
            // maps it back the other way.
            metricName = "TABLEDATA".equals(metricName) ? "Database" : metricName;
            if(pollingTime == 0){
                ps = AMConnectionPool.getPreparedStatement(deleteQuery);
                ps.setString(1, metricName);
                ps.setLong(2, resourceId);
                AMConnectionPool.executeUpdateStmt(ps);
                // The literal copy escapes the name with escapeSqlLiteral; the resource id and
                // frequency are numbers and are appended as they are.
                queryToSync = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME = '"+escapeSqlLiteral(metricName)+"' AND RESOURCEID = "+resourceId;
            }
            else {
                ps = AMConnectionPool.getPreparedStatement(selectQuery);
                ps.setLong(1, resourceId);
                ps.setString(2, metricName);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    ps = AMConnectionPool.getPreparedStatement(updateQuery);
                    ps.setString(1, String.valueOf(status));
                    ps.setInt(2, pollingTime);
                    ps.setString(3, metricName);
                    ps.setLong(4, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps);
                    queryToSync = "UPDATE AM_MONITOR_DISABLECOLLECTION SET STATUS = '"+String.valueOf(status)+"', POLL_FREQUENCY = "+pollingTime+" WHERE COMPONENTNAME = '"+escapeSqlLiteral(metricName)+"' AND RESOURCEID = "+resourceId;
                }
                else {
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps.setLong(1, resourceId);
                    ps.setString(2, metricName);
                    ps.setString(3, String.valueOf(status));
                    ps.setInt(4, pollingTime);
                    AMConnectionPool.executeUpdateStmt(ps);
                    queryToSync = "INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) VALUES("+resourceId+",'"+escapeSqlLiteral(metricName)+"','"+String.valueOf(status)+"',"+pollingTime+",0)";
                }
            }

            if(EnterpriseUtil.isAdminServer() && toSync) {
                JSONObject dcObj = new JSONObject();
                dcObj.put("dcComponentsSelect",metricName);
                dcObj.put("pollingInterval",pollingTime);
                dcObj.put("Monitortype","MYSQL-DB-server");
                dcObj.put("configureBy","DatabaseTab");
                dcObj.put("status",status);
                dcObj.put("resourceIds",""+resourceId);
                dcObj.put("isMonitorType",isMonitorType);
                Vector serverids = MASSyncUtil.getallServerIDS();
                for(int i=0; i< serverids.size(); i++) {
                    // Managed server n owns ids from n*RANGE up to but not including (n+1)*RANGE;
                    // a template-level change goes to every server, and a resource change only to
                    // the server whose range holds the id.
                    long masServerID=Long.parseLong(""+serverids.get(i))*EnterpriseUtil.RANGE;
                    boolean isResIdInRange = resourceId >= masServerID && resourceId < (masServerID + EnterpriseUtil.RANGE);
                    if (isResIdInRange || isMonitorType) {
                        MASSyncUtil.addTasktoSync(dcObj.toString(), "/AppManager/xml/dcComponentsConfigs/update", serverids.get(i).toString(), "POST", 12, 2);
                    }
                }
            }
            else if(EnterpriseUtil.isManagedServer && !isMonitorType){
                EnterpriseUtil.addUpdateQueryToFile(queryToSync);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Doubles single quotes for a SQL string literal, so a'b becomes a''b; String.valueOf turns
     * null into "null".
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Writes the template row first with isMonitorType and toSync set, so an admin server pushes
     * it to every managed server; each local MySQL server is then updated without syncing.
     */
    public static void updateDataCollectionForAllMySql(String metricName, boolean status, int pollingTime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            long mysqlBaseID = DBUtil.getTypeIdForPreConfMonitor("MYSQL-TEMPLATE");
            updateDataCollectionForMySql(metricName, status, mysqlBaseID, pollingTime, true, true);
            ArrayList<String> resourceType = new ArrayList<String>();
            resourceType.add("MYSQL-DB-server");
            Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes(resourceType);
            for (Iterator it = resIDs.iterator(); it.hasNext();) {
                updateDataCollectionForMySql(metricName, status, Long.parseLong((String)it.next()), pollingTime, false, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Maps "Database" back to "TABLEDATA" and updates the global row's STATUS only; when no row
     * matches, nothing is inserted.
     */
    public static void updateGlobalCollectionTable(String monitorType, String componentName, boolean status) {
        PreparedStatement ps = null;
        try{
            componentName = "Database".equals(componentName) ? "TABLEDATA" : componentName;
            String updateQuery = "UPDATE AM_GLOBAL_DISABLECOLLECTION SET STATUS = ? WHERE MONITORTYPE = ? AND COMPONENTNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setString(1, String.valueOf(status));
            ps.setString(2, monitorType);
            ps.setString(3, componentName);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Copies every template row onto the given resource through updateDataCollectionForMySql, so a
     * template frequency of 0 deletes the resource's row and any other value updates or inserts
     * it.
     */
    public static void updateMySQLPollingFreq(long resourceID) {
        ResultSet rs = null;
        try {
            long mysqlBaseID = DBUtil.getTypeIdForPreConfMonitor("MYSQL-TEMPLATE");
            String mysqlPollFreqQuery = "SELECT COMPONENTNAME, STATUS, POLL_FREQUENCY FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID = " + mysqlBaseID;
            rs = AMConnectionPool.executeQueryStmt(mysqlPollFreqQuery);
            while (rs.next()){
                String metricName = rs.getString("COMPONENTNAME");
                String pollingStatus = rs.getString("STATUS");
                int pollingTime = rs.getInt("POLL_FREQUENCY");
                updateDataCollectionForMySql(metricName, Boolean.valueOf(pollingStatus), resourceID, pollingTime, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
