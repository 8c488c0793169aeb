/*
 * Purges aged monitoring data from tables registered in AM_DataCleanupInfo and runs related
 * housekeeping: registering tables that lack an entry, dropping empty custom and archive tables,
 * removing rows that point at resources which no longer exist, correcting future timestamps, and
 * deleting old files. cleanup() drives a run. It registers missing tables and selects the pending
 * registrations. It then builds a delete criterion per table from its age cutoff, stored
 * conditions, anomaly ranges and adaptive baselines, deletes in limited batches, and records
 * per-ID outcomes through statusUpdate before running housekeeping gated by weekday, hour and
 * configuration flags. Batch size comes from getMaxRowsToBeDeletedPerQuery and the delete text
 * from getDeleteQueryWithLimit, which picks a SQL Server, PostgreSQL or plain LIMIT form by
 * database type. Registration rows inserted here start at STATUS 3; statusUpdate moves them to 1
 * after a run that deleted rows and to 2 after a failed delete.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.joor.Reflect;

/**
 * Holds no mutable state. Each call reads the current time and configuration itself and gets
 * statements from the shared connection pool. The stray-entry and stray-row methods are the
 * exception: they use their own CustomDBConnectionUtil connection and close it when done.
 */
public class AMDataCleanupUtil {

	/**
	 * Default rows per batched delete, used when the global key
	 * am.data.cleanup.maxrowstobedeletedperquery is missing, blank or not an integer.
	 */
	private final int maxRowsToBeDELTEDPerQuery = 100000;
	/**
	 * Stamps the current epoch milliseconds into VALUE on every registration row with SCHEDULE 1.
	 * A failed update is logged and printed, not thrown, so callers see no error.
	 */
	public void setTimeStamp() throws AMDataCleanupException{
		long time = System.currentTimeMillis();
		String updateQuery = null;
		ResultSet rs = null;
		try{
			updateQuery = "update AM_DataCleanupInfo set VALUE=" + time  + " where AM_DataCleanupInfo.SCHEDULE =" +1;
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}
		catch(Exception ex){
			AMLog.logCleanupInfo("DataCleanup : Exception Thrown : setTimeStamp : " + ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			closeResultSet(rs);
		}
	}

	/**
	 * Inserts one registration row with a fresh ID; a null argument is ignored without error. A
	 * failure during the insert is rethrown as AMDataCleanupException carrying the query text, and
	 * the statement is closed in the finally block.
	 */
	public void insertToDB(AMDataCleanupInfo data) throws AMDataCleanupException{

		if(data == null){
			return ;
		}
		String tableName = data.getTableName();
		String columnName = data.getColumnName();
		String value = data.getValue();
		String message = data.getMessage();
		int status = data.getStatus();
		int schedule = data.getSchedule();
		int interval = data.getInterval();
		// The ID comes from DBQueryUtil.getIncrementedID on the ID column before the statement is
		// built. findAndInsertMissingTables reuses one info object across calls, so the fields are
		// read here at call time.
		int id = DBQueryUtil.getIncrementedID("ID","AM_DataCleanupInfo");
		String conditions = data.getConditions();
		AMConnectionPool cp=AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		String query = "insert into AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) values(?,?,?,?,?,?,?,?,?)";
		try{
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1,id);
			ps.setString(2,tableName);
			ps.setString(3,columnName);
			ps.setString(4,value);
			ps.setString(5,message);
			ps.setLong(6,status);
			ps.setLong(7,schedule);
			ps.setLong(8,interval);
			// Conditions left unset are stored as a typed VARCHAR NULL. cleanup later treats NULL,
			// the text "null" and blank alike as "no extra condition".
			if(conditions==null){
				ps.setNull(9,Types.VARCHAR);
			}else{
				ps.setString(9,conditions);
			}
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch(Exception ex){
			String mesg = "Problem in inserting the datas into AM_DataCleanupInfo table. Query formed : " + query;
			throw new AMDataCleanupException(mesg, ex);
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Removes registrations that statusUpdate marked successful (STATUS 1) and whose SCHEDULE is
	 * 2. Rows registered by findAndInsertMissingTables carry SCHEDULE 1 and are not touched.
	 * Errors are printed and rethrown wrapped.
	 */
	public void selfCleanup() throws AMDataCleanupException{
		String query = "delete from AM_DataCleanupInfo where AM_DataCleanupInfo.STATUS='1' and AM_DataCleanupInfo.SCHEDULE='2'";
		try{
			AMConnectionPool cp=AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new AMDataCleanupException(ex.getMessage(),ex) ;
		}
	}


	/**
	 * Runs one full cleanup pass, and the order matters. Missing tables are registered first so
	 * the selection below already sees them, and the adaptive flag is fixed before the loop. The
	 * pending count decides whether anything else runs. The per-table deletes feed statusUpdate,
	 * and trap cleanup, weekend maintenance, table drops and retention cleanups follow. Most step
	 * failures are printed and the pass continues. An exception escaping the outer try is rethrown
	 * as AMDataCleanupException and skips every later step.
	 */
	public void cleanup () throws AMDataCleanupException{
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::cleanup");
		boolean isAdaptiveExist=false;
		String adaptiveCheckQuery="SELECT ATTRIBUTE FROM AM_ADAPTIVECONFIG INNER JOIN AM_ATTRIBUTETHRESHOLDMAPPER ON AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID=AM_ADAPTIVECONFIG.ID";
		// Registered names are compared trimmed and lower-cased against this list. A null result
		// becomes an empty list, and an empty list disables the existence filter both here and in
		// findAndInsertMissingTables, because both checks require a non-empty list.
		List<String> allTableList = DBUtil.getAPMTablesFromSchema();
		if(allTableList == null){
			allTableList = new ArrayList<String>();
		}

		// Registration failures are printed and the pass goes on with whatever is already
		// registered.
		try {
			findAndInsertMissingTables(allTableList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ResultSet adaptiveCheckRs=null;
		// Any row in this join means at least one adaptive threshold configuration is mapped to an
		// attribute. Only then is needToSkipDataCleanUPForAdaptive called per table, so the
		// adaptive cache is not read when no baseline exists.
		try {
			adaptiveCheckRs = AMConnectionPool.executeQueryStmt(adaptiveCheckQuery);
			if(adaptiveCheckRs.next()) {
				isAdaptiveExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(adaptiveCheckRs);
		}

		int rowCount =0;
		// One timestamp is taken before any query. Every table in this pass therefore shares the
		// same age cutoff, however long earlier tables take to purge.
		long time = System.currentTimeMillis();
		// Counts rows with STATUS 3 or SCHEDULE 1. A zero count returns from the method at once,
		// and so does the zero left when this query fails. Status updates, trap cleanup, table
		// drops, stray-entry work and the retention cleanups at the end are then skipped too.
		String countQuery = "select count(*) as rowcounts from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
		ResultSet tempSet = null;
		try{
			tempSet = AMConnectionPool.executeQueryStmt(countQuery);
			if(tempSet.next())
			{
				rowCount = tempSet.getInt("rowcounts");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(tempSet);
		}
		if(rowCount == 0){
			return;
		}
		String query = "" ;
		ResultSet set=null;
		// The constant is placed between single quotes, so when it holds several names it must
		// carry the quote-comma-quote separators between them itself.
		String tableCondition = "dci.TABLENAME in ('" + AMDataCleanupInfo.cleanupTables + "') ";
		String  partitionTableExclusion = "";
		//Exclude partition tables from general cleanup
		if (PartitionDataCleanupUtil.isPartitionCleanupEnabled()) {
			// With partition cleanup enabled, tables listed in AM_TABLE_PARTITION_METADATA are
			// left out of both halves of the union below, compared case-insensitively.
			partitionTableExclusion = " AND NOT (UPPER(dci.TABLENAME) IN (SELECT UPPER(TABLE_NAME) FROM AM_TABLE_PARTITION_METADATA)) ";
		}
		// The first half keeps registrations whose table is the data or archive table of an
		// attribute. That attribute's resource type must have at least one primary or secondary
		// managed object and must not end in TEMPLATE. The second half keeps the fixed table list
		// and script numeric tables without that check. UNION drops rows found by both halves, so
		// a registration row is handled once.
		query = "SELECT distinct(dci.TABLENAME), dci.ID, dci.COLUMNNAME, dci.VALUE, dci.SCHEDULE_INTERVAL, dci.CONDITIONS FROM AM_DataCleanupInfo dci INNER JOIN (SELECT distinct ext.DATATABLE, " +
				"ext.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES att INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID INNER JOIN " +
				"(SELECT DISTINCT TYPE FROM AM_ManagedObject UNION SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject) as mo ON mo.TYPE = att.RESOURCETYPE and mo.TYPE NOT LIKE '%TEMPLATE' ) tdata " +
				"on (dci.TABLENAME = tdata.DATATABLE OR dci.TABLENAME=ARCHIVEDDATA_TABLENAME) AND (dci.STATUS='3' or dci.SCHEDULE='1')" + partitionTableExclusion + " UNION " + 
				" SELECT distinct(dci.TABLENAME), dci.ID, dci.COLUMNNAME, dci.VALUE, dci.SCHEDULE_INTERVAL, dci.CONDITIONS FROM AM_DataCleanupInfo dci WHERE ";
			
			// SQL Server job-history and replication-agent history tables join the fixed list only
			// when a monitor of that type has been added.
			if (DBQueryUtil.isMonitorAddedForType("MSSQL-DB-server")) 
			{
				tableCondition += " or dci.TABLENAME like ('AM_MSSQL_REPLAGENTHISTORY_%') or dci.TABLENAME like ('AM_MSSQLJOBHISTORY_%')";
			}
			query += " (" + tableCondition + " or TABLENAME like 'AM_Script_Numeric_Data_%') AND (dci.STATUS='3' or dci.SCHEDULE='1')" + partitionTableExclusion;
			
		

		AMLog.logCleanupInfo("Query to get the cleanup tables : " + query);
		try{
			long timetoStart = System.currentTimeMillis();
			set = AMConnectionPool.executeQueryStmt(query);
			AMLog.logCleanupInfo("Time taken to execute query to get the list of tables : " + (System.currentTimeMillis() - timetoStart));
			// Maps a table name to a list of long[2] ranges, start at index 0 and end at index 1,
			// whose rows must survive this pass.
			Map vals = ReportDataUtilities.returnDataForCleanUp();
			long starttime=0;
			long endtime=0;
			long intervalVal = 0;
			long timeinterval = 0;
			int noOfRowsAffected = 0;
			List<String> ids = null;
			ids = new ArrayList<String>();
			List<Integer> updateCountsList=new ArrayList<Integer>();
			int total;
			boolean minMaxCleanUp = false;
			// Read once per pass, so a configuration change takes effect on the next call to
			// cleanup.
			int maxRowsToBeDeletedPerQuery = getMaxRowsToBeDeletedPerQuery();
			long start = System.currentTimeMillis();
			Date curDate = new Date(start);
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTime(curDate);
			// Day of week and hour come from the default-timezone calendar. They gate the
			// weekend-only archive purge and the maintenance steps after the loop.
			int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
			int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
			while(set.next()){
				String tableName = set.getString("TABLENAME");
				// Registrations for tables missing from the schema list are skipped without a
				// status change, unless the list is empty.
				if(allTableList.size() > 0
						&& !allTableList.contains(tableName.trim().toLowerCase())){
					continue;
				}
				
				//tablename validation
				tableName = AMSecurityUtil.matchTableNamePattern(tableName);
				// Tables whose name lacks minmaxavgdata are purged on every pass, and so are all
				// tables when am.data.cleanup.archiveTables.everytime is true. Otherwise archive
				// tables run only on Saturday or Sunday from 20:00. A Sunday 21:00 pass includes
				// them, while a Friday 23:00 pass skips them via continue.
				if((tableName.toLowerCase()).indexOf("minmaxavgdata")==-1 || "true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.data.cleanup.archiveTables.everytime")) )
				{
					// no change
				}
				else if((currentDay==Calendar.SATURDAY || currentDay==Calendar.SUNDAY) && (currenthour>=20)){	// Proceed with archive tables only on weekends
					// Only drives the log message after the loop.
					minMaxCleanUp = true;
				}
				else{
					continue;
				}
				String id = set.getString("ID");
				String columnName = set.getString("COLUMNNAME");
				intervalVal=set.getInt("SCHEDULE_INTERVAL");
				String condition1 =  set.getString("CONDITIONS");
				// A zero or negative interval falls back to 12 hours, so rows older than the pass
				// start minus 43,200,000 ms are deleted.
				if(intervalVal <= 0){
					intervalVal = 12;
					AMLog.logCleanupInfo("AMDataCleanup : SCHEDULE INTERVAL value is not greater than zero for TABLENAME=" + tableName +", "
							+ "so proceeding with default value of "+intervalVal+" hours.");
				}
				//columnName validation
				columnName = AMSecurityUtil.matchTableNamePattern(columnName);
				
				String anomalycondition1 ="";
				boolean isAnomaly1 = false;
				// Each range adds NOT BETWEEN (start - 8000) AND end on the cleanup column,
				// widening the kept window by 8000 below the start. For a range of 5,000,000 to
				// 6,000,000 the clause is "and COL Not Between 4992000 and 6000000", so rows
				// stamped in that window are not deleted.
				if ((vals.get(tableName))!= null){
					isAnomaly1 = true;
					List anomalyRanges = (List)vals.get(tableName);

					for(int j1=0;j1<anomalyRanges.size();j1++){
						long[] timestamps = (long[])anomalyRanges.get(j1);
						starttime = timestamps[0];
						endtime = timestamps[1];
						anomalycondition1 = anomalycondition1 +" and "+columnName+" Not Between "+ (starttime -8000) + " and "+ endtime;
					}
				}
				timeinterval = Long.parseLong(String.valueOf(intervalVal));
				// The age cutoff is the pass start minus the interval in hours: with interval 12
				// and start T the criterion begins "where COL<=T-43200000", and each later clause
				// is ANDed to it. The criterion starts with a space so getDeleteQueryWithLimit can
				// append it directly after the table name.
				StringBuilder criteria = new StringBuilder(" ").append(" where ").append(columnName).append("<=")
									.append((time - timeinterval *60 * 60 * 1000)).append(" ");
				// Stored conditions such as DURATION=1 or DURATION=2 restrict the delete to
				// matching rows, so the two registrations of one archive table purge hourly and
				// daily rows with different intervals. Anything other than NULL, the text "null"
				// or blank passes through matchColumnConditionPattern before it is appended.
				if(null != condition1 && !"null".equalsIgnoreCase(condition1) && !condition1.trim().equals(""))
				{
					condition1 = AMSecurityUtil.matchColumnConditionPattern(condition1);
					criteria.append(" and ").append(condition1).append(" ");
				}
				if(isAnomaly1){
					criteria.append(anomalycondition1).append(" ");
				}
				// The adaptive clause keeps the base-week window of an adaptive threshold whose
				// archive table is this table; an empty string means no such attribute.
				if(isAdaptiveExist) {
					AMLog.logCleanupInfo("Cleanup for adaptive threshold operation starts -- "+ System.currentTimeMillis());
					String adaptiveConditionToAppendinQuery = needToSkipDataCleanUPForAdaptive(tableName, columnName);
					if(!"".equals(adaptiveConditionToAppendinQuery)) {
						criteria.append(adaptiveConditionToAppendinQuery).append(" ");
					}
					AMLog.logCleanupInfo("Cleanup for adaptive threshold operation ends -- "+ System.currentTimeMillis());
				}
				// Both counters are reused across the loop and must start at zero for each table.
				noOfRowsAffected = 0;
				total = 0;
				try {
					// Deletes in batches until one removes fewer rows than the limit. With limit
					// 100000 and 250,000 matching rows, the batches remove 100000, 100000 and
					// 50000, a total of 250000. With exactly 200,000 matching rows, a third batch
					// deleting 0 ends the loop. Bounding each statement keeps any single delete
					// from covering the whole match.
					do {
						AMLog.logCleanupInfo("AMDAtaCleanupUtil: cleanup query " + getDeleteQueryWithLimit(tableName, criteria.toString(), maxRowsToBeDeletedPerQuery));
						noOfRowsAffected = AMConnectionPool.executeUpdateStmt(getDeleteQueryWithLimit(tableName, criteria.toString(), maxRowsToBeDeletedPerQuery));
						AMLog.logCleanupInfo("AMDAtaCleanupUtil: No of rows affected is-----" + noOfRowsAffected);
						// A registration ID is recorded once, with code -2, on its first batch
						// that deletes rows. A table with no matching rows is not recorded and
						// keeps its status. On an exception the ID is added with -3 even if a -2
						// entry already exists, and statusUpdate lets the failure win.
						if (noOfRowsAffected > 0 && !ids.contains(id)) {
							ids.add(id);
							updateCountsList.add(-2);
						}
						total = noOfRowsAffected + total;
					} while (noOfRowsAffected == maxRowsToBeDeletedPerQuery);
					AMLog.logCleanupInfo("AMDAtaCleanupUtil: Totally deleted data-------" + total);
										
				} catch (Exception e) {
					ids.add(id);
					updateCountsList.add(-3);
					AMLog.logCleanupInfo("AMDAtaCleanupUtil: Clean up of the table failed for the table with id " + id);
					e.printStackTrace();
				}

			}//end of while loop

			if (minMaxCleanUp) {
				AMLog.logCleanupInfo("AMDataCleanup : Cleanup will happen for Reporting Data");
			}
			
				try {
					// ids and updateCountsList were appended in step, so index i of one matches
					// index i of the other. A failure here is printed and the pass continues.
					statusUpdate(ids.toArray(new String[0]),updateCountsList);
				}
			    catch (Exception se) {
					se.printStackTrace();
				}

			// The trap query is built from the current time, so its cutoff is later than the pass
			// start.
			query = getUnSoliTrapsCleanupQuery();
			AMLog.logCleanupInfo("Deleting UnSoliTraps query:"+query);
			if(query != null){
				try {
					AMConnectionPool.executeUpdateStmt(query);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// do stray entries cleanup on Saturdays from 10 PM
			if (DBUtil.getServerConfigValueasBoolean("am.strayentry.cleanup.enabled")
					&& currentDay == Calendar.SATURDAY	&& currenthour >= 22)  {
				// Stray-entry and stray managed-object cleanups are opt-in server configuration
				// flags and run only on Saturdays from 22:00; a Saturday 21:00 pass skips them.
				try {
					strayEntriesCleanUp();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// The enum class, its constant EXECUTED_ON_WEEKEND and the repair method are
				// reached only by name through reflection, so renaming any of them fails only at
				// run time. This call sits outside any inner try, so an exception here ends the
				// pass through the outer catch and skips the later steps.
				Class enumClass = Class.forName("com.adventnet.appmanager.server.framework.RepairOperation");
				Reflect.on("com.adventnet.appmanager.server.framework.ServerRepairFatalErrors").call("removeStrayEntriesInServerAndPreConfTables", Enum.valueOf(enumClass, "EXECUTED_ON_WEEKEND"));
			}
			if (DBUtil.getServerConfigValueasBoolean("am.straymorows.cleanup.enabled")
					&& currentDay == Calendar.SATURDAY	&& currenthour >= 22) {
				try {
					removeUnwantedMORows();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}			
			// Clean old dashboard html files
			if (currentDay == Calendar.SUNDAY && currenthour <= 4) {
				// Runs on Sunday passes from midnight through 04:59, since currenthour <= 4 admits
				// hours 0 to 4.
				cleanupDashBoardHtml();
			}
			// These four run on every pass that gets this far. The two drop methods return at once
			// after a fully successful run has set their global flag.
			dropUnwantedCAMTables();
			dropUnwantedArchiveTables();
			cleanupServerProcessRawData();
			cleanupEmergencyPatchAuditData();
		}
		
		catch(Exception ex){
			ex.printStackTrace();
			throw new AMDataCleanupException(ex.getMessage(),ex);
		}
		finally
		{
			// Closing happens here even when the outer catch rethrows.
			closeResultSet(set);
			closeResultSet(tempSet);
		}
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  END :::cleanup");
	}

	/**
	 * Deletes entries in the dashboard HTML report folder under the webnms.rootdir system property
	 * whose last-modified time is older than the retention period. Days come from
	 * am.dashboard.files.cleanup, default 30; a value of 7 gives 604,800,000 ms. A non-numeric
	 * value or any delete failure is printed and ends the method, leaving the remaining entries
	 * for a later run.
	 */
	private static void cleanupDashBoardHtml() {
		try {
			AMLog.logCleanupInfo("AMDataCleanupUtil : DashBoard PDF : Started");
			String dashboardHtmlPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator + "DashBoard Html";
			// 86,400,000 ms fits in an int, and multiplying into the long retentionPeriod keeps
			// larger day counts from wrapping.
			long millisInDay = 1000 * 60 * 60 * 24;
			long retentionPeriod = millisInDay;
			if(DBUtil.hasGlobalConfigValue("am.dashboard.files.cleanup")) {
				String value = DBUtil.getGlobalConfigValue("am.dashboard.files.cleanup");
				retentionPeriod *= Long.parseLong(value);
			}else {
				retentionPeriod *= 30;
			}
			long startTime = System.currentTimeMillis() - retentionPeriod;
			File htmlFiles = new File(dashboardHtmlPath);	
			if(htmlFiles.isDirectory()) {
				// Each stale entry is removed with Commons IO deleteDirectory. Entries are
				// compared by their own lastModified, so a folder whose own time is recent is kept
				// whatever its contents.
				for(File file : htmlFiles.listFiles()) {
					if(file.lastModified() < startTime) {
						AMLog.logCleanupInfo("AMDataCleanupUtil : DashBoard PDF : Files Deleted : " + file.getName());
						FileUtils.deleteDirectory(file);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * One-shot: once the global flag drop.unwanted.cam.tables is true it returns at once. For each
	 * monitor type the server created, apart from types with custom attributes, it drops four
	 * per-type tables and removes their registrations. The per-type MinMaxAvgData table is dropped
	 * only when it holds no row. The flag is set only when no drop failed with an error other than
	 * a missing table, so a partial failure retries on the next pass.
	 */
	private static void dropUnwantedCAMTables() {
		if(DBUtil.getGlobalConfigValueasBoolean("drop.unwanted.cam.tables")) {
			return;
		}
		boolean isSuccess = true;
		// Type names from getMonitorsWithCustomAttr are inserted raw inside NOT IN (...), so that
		// value must already be a valid SQL list.
		String query= "Select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES' and TYPENAME not in (" + ConfMonitorConstants.getMonitorsWithCustomAttr() +")";
		AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Query to get the typeid list : "+query);
		// Prefixes, each completed by appending the numeric TYPEID; type 42 gives
		// AM_CAM_COLUMNAR_DATA_42, for example.
		ArrayList<String> tablesToDelete = new ArrayList<String>(4);
		tablesToDelete.add("AM_SCRIPT_TABULAR_NUMERIC_DATA_");
		tablesToDelete.add("AM_CAM_COLUMNAR_DATA_");
		tablesToDelete.add("AM_Script_Numeric_Data_");
		tablesToDelete.add("AM_Script_String_Data_");
		ResultSet rs= null;
		ResultSet rs1 = null;
		int typeid = -1;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				typeid = rs.getInt("TYPEID");
				for(int i=0; i<tablesToDelete.size(); i++) {
					try{
				    	AMConnectionPool.executeUpdateStmt((new StringBuilder("DROP TABLE IF EXISTS ").append(tablesToDelete.get(i)).append(typeid)).toString());
				    	AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Dropped table -- "+tablesToDelete.get(i)+typeid);
			    	}catch (Exception e) {
						// A drop error whose message says the table is missing counts as success;
						// other messages are logged and clear isSuccess.
						if(e.getMessage().contains("does not exist") || e.getMessage().contains("Invalid object") || e.getMessage().contains("doesn't exist")) {
					    	}
						else {
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Fail to drop table "+tablesToDelete.get(i)+typeid+" with Exception : "+e.getMessage());
							//Send it again to remove from Cleanup table
							isSuccess = false;
						}
					}
				}
				// Registrations for the four tables are deleted whatever the drop outcome. A
				// failure here escapes to the outer catch, which logs it and leaves the flag
				// unset.
				AMConnectionPool.executeUpdateStmt((new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_SCRIPT_TABULAR_NUMERIC_DATA_").append(typeid).append("','AM_CAM_COLUMNAR_DATA_").append(typeid).append("','AM_Script_Numeric_Data_").append(typeid).append("','AM_Script_String_Data_").append(typeid).append("')")).toString());
				try{
			    	// The count query doubles as an existence check. A missing-table error removes
			    	// the stale registration, while any rows keep both the table and its
			    	// registration.
			    	rs1= AMConnectionPool.executeQueryStmt("select count(RESID) from AM_"+typeid+"_MinMaxAvgData");
					if(rs1.next() && rs1.getInt(1)>0){
						AMLog.logCleanupInfo("AMDataCleanupUtil : Skip dropping archive table : AM_"+typeid+"_MinMaxAvgData with row count : "+rs1.getInt(1));
					}
					else {
						AMConnectionPool.executeUpdateStmt((new StringBuilder("DROP TABLE IF EXISTS AM_").append(typeid).append("_MinMaxAvgData")).toString());
						AMConnectionPool.executeUpdateStmt((new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_").append(typeid).append("_MinMaxAvgData')")).toString());
						AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Dropped table -- AM_"+typeid+"_MinMaxAvgData");
					}
			    }catch (Exception e) {
					if(e.getMessage().contains("does not exist") || e.getMessage().contains("Invalid object") || e.getMessage().contains("doesn't exist")) {
				    	AMConnectionPool.executeUpdateStmt((new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_").append(typeid).append("_MinMaxAvgData')")).toString());
				    }
					else {
						AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Fail to drop archive tables for typeid "+typeid+" : Exception : "+e.getMessage());
						isSuccess = false;
					}
				}
				finally{
					AMConnectionPool.closeResultSet(rs1);
				}
			}
			// Recording the flag stops this method from scanning again on later passes.
			if(isSuccess) {
				DBUtil.insertIntoGlobalConfig("drop.unwanted.cam.tables", "true");
			}
		}
		catch(Exception e){
			AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Exception : "+e.getMessage());
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * One-shot like dropUnwantedCAMTables, guarded by drop.unwanted.archive.tables. An archive
	 * table of custom attributes is dropped when every script table using it has CREATEMO_FOR_ROWS
	 * set to NO and it holds no row. Dropped names are then removed from AM_DataCleanupInfo and
	 * AM_Custom_Archival_Mapping. The flag is set only when no drop or count failed with an error
	 * other than a missing table.
	 */
	private static void dropUnwantedArchiveTables() {
		if(DBUtil.getGlobalConfigValueasBoolean("drop.unwanted.archive.tables")) {
			return;
		}
		boolean isSuccess = true;
		// Attribute IDs of 10000000 and above and the shared AM_MinMaxAvgData table are excluded
		// from the candidates.
		String query= "Select DISTINCT(ARCHIVEDDATA_TABLENAME) as ArchiveTable,AM_SCRIPT_TABLES.TABLENAME,AM_MONITOR_TYPES.TYPENAME,AM_SCRIPT_TABLES.CREATEMO_FOR_ROWS as createMO from AM_ATTRIBUTES_EXT join AM_CAM_DC_ATTRIBUTES on AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_SCRIPT_TABLES on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_SCRIPT_TABLES.TABLEID join AM_MONITOR_TYPES on AM_MONITOR_TYPES.TYPEID=AM_SCRIPT_TABLES.SCRIPTID and AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME not in ('AM_MinMaxAvgData') and AM_ATTRIBUTES_EXT.ATTRIBUTEID<10000000";
		AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Query to get the archive tablename list : "+query);
		
		ResultSet rs= null;
		ResultSet rs1 = null;
		StringBuffer tableName = new StringBuffer() ;
		StringBuffer tablevstype = new StringBuffer();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			
			// A table used by any script table that creates managed objects for rows lands in
			// motable and is never dropped, even if another script table lists it with NO. A table
			// under script tables A (NO) and B (YES) is kept.
			Map<String,String> nomotable = new HashMap<String,String>();
			Map<String,String> motable = new HashMap<String,String>();
			while(rs.next())
			{
				String table = rs.getString("ArchiveTable");
				
				//table name validation
				 table = AMSecurityUtil.matchTableNamePattern(table);
				 // Names failing the pattern check come back null; they are logged and not
				 // collected.
				 if (table != null)
				 {
					 if("NO".equals(rs.getString("createMO"))){
							nomotable.put(table,rs.getString("TYPENAME")+"#"+rs.getString("TABLENAME"));
						}else {
							motable.put(table,rs.getString("TYPENAME")+"#"+rs.getString("TABLENAME"));
						}
				 }
				 else
				 {
					 AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Table fail for regex validation is :"+rs.getString("ArchiveTable"));
				 }
				 
			}
			
			for(Map.Entry<String, String> entry:nomotable.entrySet()){
				if(!motable.containsKey(entry.getKey())){
					try{
						String tempTableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
						if (tempTableName == null)
						{
							 AMLog.debug("Cleanup : Skipping the table as the name is found to be found vulnerable. Table name : " + entry.getKey());
						}
						
				    	// Any remaining row keeps the table; only empty tables are dropped.
				    	rs1= AMConnectionPool.executeQueryStmt("select count(RESID) from "+tempTableName);
						if(rs1.next() && rs1.getInt(1)>0){
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Skipping table : "+entry.getKey()+" with row count : "+rs1.getInt(1));
						}
						else {
							// Names are appended before the DROP runs, each as 'NAME' with a
							// trailing comma. The substring before the deletes strips the last
							// comma, so "'T1','T2'," becomes "'T1','T2'". The same list serves
							// both the registration and mapping deletes.
							tableName = tableName.append("'").append(tempTableName).append("',");
							tablevstype = tablevstype.append("'").append(tempTableName).append("',");
							AMConnectionPool.executeUpdateStmt(("DROP TABLE IF EXISTS "+tempTableName));
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Dropped table -- "+entry.getKey());
						}
				    }catch (Exception e) {
						if(e.getMessage().contains("does not exist") || e.getMessage().contains("Invalid object") || e.getMessage().contains("doesn't exist")) {
					    }
						else {
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to drop archive tables "+entry.getKey()+" : Exception : "+e.getMessage());
							isSuccess = false;
						}
					}
					finally{
						AMConnectionPool.closeResultSet(rs1);
					}
				}
			}
			try{
				// An empty buffer skips the delete, so no empty IN () is sent.
				if(tableName.length()>1) {
					AMConnectionPool.executeUpdateStmt((new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in (").append(tableName.substring(0,tableName.length()-1)).append(")")).toString());
				}
			}catch (Exception ex) {
				AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to remove archive tables from cleanup table : "+tableName.toString()+" : Exception : "+ex.getMessage());
			}
			try{
				if(tablevstype.length()>1) {
					// AM_Custom_Archival_Mapping rows are matched on NAME with the same quoted
					// list.
					AMConnectionPool.executeUpdateStmt((new StringBuilder("delete from AM_Custom_Archival_Mapping where NAME in (").append(tablevstype.substring(0,tablevstype.length()-1)).append(")")).toString());
				}
			}catch (Exception ex) {
				AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to remove archive tables from mapping "+tablevstype+" : Exception : "+ex.getMessage());
			}
			if(isSuccess) {
				DBUtil.insertIntoGlobalConfig("drop.unwanted.archive.tables", "true");
			}
		}
		catch(Exception e){
			AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to get the typeid list"+query+" : Exception : "+e.getMessage());
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Removes rows in mapping, configuration, alert, event, agent and external-device tables whose
	 * resource no longer exists in AM_ManagedObject or AM_Secondary_ManagedObject. It uses its own
	 * CustomDBConnectionUtil connection and returns early if that connection is down; the finally
	 * block closes the statement and the connection either way. The counted checks count before
	 * deleting, so the log shows how many rows went and a clean table costs only the count. Any
	 * exception stops the remaining steps.
	 */
	public void strayEntriesCleanUp() {
		AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries started");
		long t = System.currentTimeMillis();
    	CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
    	Statement st = null;
    	try {
    		if(!conn.getConnectionStatus()){
            	AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries exited due to DB connection fail");
            	return;
            }
    		// Threshold mappings whose configuration ID no longer exists in AM_THRESHOLDCONFIG.
    		long erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_ATTRIBUTETHRESHOLDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		// Threshold mappings whose ID matches no primary or secondary resource.
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_ATTRIBUTETHRESHOLDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		// Row-type managed objects are pruned only on a server that is not the admin server.
    		// Pruned rows have RESOURCEID above 10000000, a TYPE matching '%_ROW', and no
    		// parent-child link naming them as parent or as child.
    		if(!EnterpriseUtil.isAdminServer())
            {
    			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ManagedObject where RESOURCEID > 10000000 AND TYPE like '%_ROW' AND (NOT EXISTS (SELECT PARENTID from AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) AND NOT EXISTS (SELECT CHILDID from AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
    			if(erroneousEntries > 0){
	    			long t1 = System.currentTimeMillis();
	    			conn.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID > 10000000 AND TYPE like '%_ROW' AND (NOT EXISTS (SELECT PARENTID from AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) AND NOT EXISTS (SELECT CHILDID from AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
	    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_ManagedObject deleted after "+(System.currentTimeMillis()-t1)+" ms");
	    		}else {
	    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: No stray entry exist in AM_ManagedObject");
	    		}
	    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_Secondary_ManagedObject where RESOURCEID > 10000000 AND TYPE like '%_ROW' AND (NOT EXISTS (SELECT PARENTID from AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) AND NOT EXISTS (SELECT CHILDID from AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
	    		if(erroneousEntries > 0){
	    			long t1 = System.currentTimeMillis();
	    			conn.executeUpdateStmt("DELETE FROM AM_Secondary_ManagedObject WHERE RESOURCEID > 10000000 AND TYPE like '%_ROW' AND (NOT EXISTS (SELECT PARENTID from AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) AND NOT EXISTS (SELECT CHILDID from AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
	    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_Secondary_ManagedObject deleted after "+(System.currentTimeMillis()-t1)+" ms");
	    		}else {
	    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: No stray entry exist in AM_Secondary_ManagedObject");
	    		}
            }
    		
    		// Action mappings whose ID matches no primary or secondary resource.
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_ATTRIBUTEACTIONMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		// Links whose parent or child no longer exists, ignoring rows where either side is -1;
    		// those sentinel rows are handled by the next check.
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND (NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID UNION SELECT 1 from AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) OR NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID UNION SELECT 1 from AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND (NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID UNION SELECT 1 from AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) OR NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID UNION SELECT 1 from AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_PARENTCHILDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		// A link with exactly one side set to -1 is deleted; rows with both sides -1 are left
    		// alone.
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_PARENTCHILDMAPPER having PARENTID or CHILDID as -1 deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		// Configuration, AM_RCAMAPPER, AM_RCARULESMAPPER and host configuration rows follow
    		// the same count-then-delete pattern. Each is keyed on its own resource column, and an
    		// AM_RCAMAPPER row goes if either its parent or its child resource is missing.
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_CONFIGURATION_INFO deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_RCAMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_RCARULESMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_RCARULESMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_RCARULESMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_HOST_CONFIG_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID)");
    		if(erroneousEntries > 0){
    			long t1 = System.currentTimeMillis();
    			conn.executeUpdateStmt("DELETE FROM AM_HOST_CONFIG_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID)");
    			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+erroneousEntries+" wrong entries in AM_HOST_CONFIG_INFO deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		}
    		
            
    		AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries completed after "+(System.currentTimeMillis()-t)+" ms");
    		
    		// AM_DeletedResourceIDs is emptied on every run that gets this far, with no condition.
    		conn.executeUpdateStmt("TRUNCATE TABLE AM_DeletedResourceIDs");
    		long t1 = System.currentTimeMillis();
			// Self-links where parent equals child, other than -1, are deleted without a count.
			conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID = CHILDID AND PARENTID != -1 AND CHILDID != -1");
			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries ::  wrong entries in AM_PARENTCHILDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms");
    		// The remaining deletes go as one JDBC batch with no counts. If the batch throws, the
    		// catch prints it, and whether statements after the failing one ran depends on the
    		// driver.
    		st = conn.createStatement();
    		st.addBatch("delete from AM_AssociatedExtDevices where RESID NOT IN (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		// Alerts with SOURCE -1 are kept. Alerts and events of categories 750 and 751 are
    		// removed for any resource whose type is not Node.
    		st.addBatch("DELETE FROM Alert WHERE Alert.SOURCE <> -1 AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject M WHERE M.RESOURCEID = Alert.SOURCE) AND NOT EXISTS (SELECT 1 FROM AM_Secondary_ManagedObject S WHERE S.RESOURCEID = Alert.SOURCE)");
    		st.addBatch("DELETE FROM Alert WHERE CATEGORY IN ('750', '751') AND SOURCE IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE NOT IN ('Node') UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE NOT IN ('Node'))");
    		st.addBatch("delete from Event where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject) AND SOURCE != -1");
    		st.addBatch("DELETE FROM Event WHERE CATEGORY IN ('750', '751') AND SOURCE IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE NOT IN ('Node') UNION SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE NOT IN ('Node'))");
    		// Name-based pruning of the external device tables runs only when
    		// opmConnector.addDeviceMO.default is true; the PRODUCTID=-1 deletes run regardless.
    		if(DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default")){
    		st.addBatch("delete from ExternalDeviceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject UNION select RESOURCENAME from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from ExternalDeviceInterfaceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject UNION select RESOURCENAME from AM_Secondary_ManagedObject)");
    		}
    		st.addBatch("delete from ExternalDeviceDetails where PRODUCTID=-1");
    		st.addBatch("delete from ExternalDeviceInterfaceDetails where PRODUCTID=-1");
    		st.addBatch("delete from AM_MONITOR_ERRORS where RESOURCEID not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from AM_SERVER_AGENT_INFO where AGENTKEY not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from AM_SERVER_AGENT_ACTIONS where AGENTKEY not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from AM_SERVER_AGENT_DISCOVERY_INFO where AGENTKEY not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from AM_SERVER_AGENT_KEY_INFO where AGENTKEY not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.addBatch("delete from WM_APPLOG_PROFILE_MAPPER where RESOURCE_ID not in (select RESOURCEID from AM_ManagedObject UNION select RESOURCEID from AM_Secondary_ManagedObject)");
    		st.executeBatch();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		try {
    			if(st != null) st.close();
    		}
    		catch(Exception ex) { ex.printStackTrace(); }
        	conn.closeConnection();
    	}
	}

	/**
	 * Purges rows of archive tables whose key column matches no primary or secondary managed
	 * object, in limited batches. The tables are those named with minmaxavgdata plus four fixed
	 * history tables. Candidates and row estimates come from the database catalog, largest first,
	 * and only SQL Server and PostgreSQL build a candidate query. A failure on one table is
	 * printed and the next table proceeds, and the private connection is closed at the end.
	 */
	public void removeUnwantedMORows(){
    	ResultSet rsStrayRow = null;
    	CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
    	try {
    		String queryStrayRow="";
    		// Used as the minimum row count in both catalog queries; at 0 every table with a
    		// matching name qualifies.
    		int maxRowsToBeDeletedPerQuery = 0;
    		// The quoted list is lower-cased wherever it is used, in the catalog queries and in
    		// the name check below, so matching ignores case.
    		StringBuilder archTables = new StringBuilder("'").append("AM_HEALTH_ALERTDATA").append("','").append("AM_EventHistoryData")
										 .append("','").append("AM_MO_DowntimeData").append("','").append("AM_ALERT_COUNT_HISTORY").append("'");
    		if (DBQueryUtil.isMssql()) {
    			// On SQL Server, row counts come from sysindexes entries with index id below 2.
    			// QUOTENAME brackets are stripped so the returned name can be used directly, and
    			// any name containing minmaxavgdata matches.
    			queryStrayRow = "SELECT replace(replace(Table_Name,'[',''),']','') as tablename, (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) AS totalrows FROM (SELECT QUOTENAME(OBJECT_NAME(si.id)) AS Table_Name,CONVERT(Numeric(15,2),(((CONVERT(Numeric(15,2),SUM(si.Reserved)) * (SELECT LOW FROM master.dbo.spt_values (NOLOCK) WHERE number = 1 AND type = 'E')) / 1024.)/1024.)) AS Total_Space_MB FROM sysindexes si (NOLOCK) INNER JOIN sysobjects so (NOLOCK) ON si.id = so.id AND so.type IN ('U')WHERE indid IN (0, 1, 255) GROUP BY QUOTENAME(OBJECT_NAME(si.id))) as A where (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) >= "+maxRowsToBeDeletedPerQuery+" AND (replace(replace(lower(Table_Name),'[',''),']','') like '%minmaxavgdata%' or replace(replace(lower(Table_Name),'[',''),']','') in ("+archTables.toString().toLowerCase()+"))  ORDER BY totalrows DESC";
    		}
    		else if (DBQueryUtil.isPgsql()) {
    			// On PostgreSQL, n_live_tup is the statistics collector's live-row estimate, and
    			// ilike '%minmaxavgdata' requires the name to end with that text.
    			queryStrayRow = "SELECT relname as tablename ,n_live_tup as totalrows FROM pg_stat_user_tables where n_live_tup >= "+maxRowsToBeDeletedPerQuery+" and (lower(relname) ilike '%minmaxavgdata' or lower(relname) in ("+archTables.toString().toLowerCase()+")) order by totalrows desc, tablename";
	        }
    		rsStrayRow = conn.executeQueryStmt(queryStrayRow);
    		while(rsStrayRow.next())
    		{
    			try
    			{
    				String tableName = rsStrayRow.getString("tablename");
    				long rowCount = rsStrayRow.getLong("totalrows");
    				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeUnwantedMORows tableName::"+tableName+" rowCount::"+rowCount);
    				// Catalog entries can name tables that DBUtil.isTableExists rejects; those are
    				// skipped.
    				if(!DBUtil.isTableExists(tableName))
    				{
    					continue;
    				}
    				// The resource key column is RESID except in AM_ALERT_COUNT_HISTORY, where it
    				// is RESOURCEID.
    				String pkColName = "RESID";
    				if("AM_ALERT_COUNT_HISTORY".equalsIgnoreCase(tableName))
    				{
    					pkColName = "RESOURCEID";
    				}
    				// The name filter is applied again here, checking containment in the
    				// lower-cased list string.
    				if(tableName.toLowerCase().endsWith("minmaxavgdata") || archTables.toString().toLowerCase().contains(tableName.toLowerCase()))
    				{
    					int batchSize = getMaxRowsToBeDeletedPerQuery();
    					String deleteQry = "";
    					int delRows;
    					String deleteQryNotExist = " FROM "+ tableName +" WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID="+tableName+"."+pkColName+" UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID="+tableName+"."+pkColName+")";
    					if (DBQueryUtil.isMssql()) {
    						// On SQL Server, deleting from a CTE over SELECT TOP n removes those n
    						// base rows.
    						deleteQry = "With CTE as ( select top "+batchSize+" * "+deleteQryNotExist+" ) DELETE FROM CTE";
    					}
    					else
    					{
    						if("AM_ALERT_COUNT_HISTORY".equalsIgnoreCase(tableName))
    						{
    							// For AM_ALERT_COUNT_HISTORY the row is matched on (tableoid,
    							// ctid). A ctid is unique only within one physical table, and
    							// tableoid tells apart rows that a scan returns from child tables.
    							deleteQry = "DELETE FROM "+ tableName +" where (tableoid, ctid) in (SELECT tableoid, ctid from "+tableName+" WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID="+tableName+"."+pkColName+" UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID="+tableName+"."+pkColName+") LIMIT "+batchSize+")";
    						}
    						else
    						{
    							// Other PostgreSQL tables match on ctid alone, and the LIMIT
    							// inside the subquery bounds each delete.
    							deleteQry = "DELETE FROM "+ tableName +" where ctid in (SELECT ctid from "+tableName+" WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID="+tableName+"."+pkColName+" UNION SELECT 1 FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCEID="+tableName+"."+pkColName+") LIMIT "+batchSize+")";
    						}
    					}
    					// Repeats while a batch deletes at least batchSize rows, so a short batch
    					// ends the loop. With a batch of 100000 and 230,000 stray rows, the
    					// batches remove 100000, 100000 and 30000.
    					do
    					{
    						delRows = conn.executeUpdateStmt(deleteQry);
    						AMLog.logCleanupInfo("AMDataCleanupUtil :: archtable removeUnwantedMORows tableName::"+tableName+" deletedRows::"+delRows);
    					}
    					while(delRows >= batchSize);
    					AMLog.logCleanupInfo("AMDataCleanupUtil :: archtable removeUnwantedMORows tableName::"+tableName+" pkColName::"+pkColName+" completed");
    				}
    			}
    			catch(Exception e) 
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally 
    	{
			CustomDBConnectionUtil.closeResultSet(rsStrayRow);
		}
    	// The connection is closed after the finally block.
    	conn.closeConnection();
	}
	
	/**
	 * Returns "" when the table name is null or empty or the limit is 0. criteria must begin with
	 * a space and its WHERE, because it is appended right after the table name. Spacing aside,
	 * table T with criteria "where C<=9" and limit 500 gives "DELETE FROM T where ctid in (SELECT
	 * ctid from T where C<=9 LIMIT 500);" on PostgreSQL and "DELETE from T where C<=9 LIMIT 500;"
	 * on other non-SQL Server databases. SQL Server instead wraps a TOP 500 select in a CTE and
	 * deletes from it.
	 */
	private String getDeleteQueryWithLimit(String tableName, String criteria, int limit)
	{
		StringBuilder toReturn = new StringBuilder("");
		
		if(tableName != null && !tableName.isEmpty() && limit != 0){
			
			String commonQuery = (new StringBuilder(" ").append(" from ").append(tableName).append(criteria).append(" ")).toString();
			
			if (DBQueryUtil.isMssql()) {
				toReturn.append("With CTE as ( select top ").append(limit).append(" * ").append(commonQuery).append(" ) DELETE FROM CTE;");	
			} else if (DBQueryUtil.isPgsql()) {
				toReturn.append("DELETE FROM ").append(tableName).append(" where ctid in (SELECT ctid ").append(commonQuery).append(" LIMIT ").append(limit).append(");");
			} else {
				toReturn.append("DELETE ").append(commonQuery).append(" LIMIT ").append(limit).append(";");
			}
		}		
		
		return toReturn.toString();
	}
	
	/**
	 * Reads am.data.cleanup.maxrowstobedeletedperquery. A missing or blank value keeps 100000, and
	 * a non-integer is printed and also keeps 100000. No range check is applied, so 0 or negative
	 * values pass through.
	 */
	private int getMaxRowsToBeDeletedPerQuery() {
		int toReturn = this.maxRowsToBeDELTEDPerQuery;
		try {
			String maxRowsToBeDeleted = DBUtil.getGlobalConfigValue("am.data.cleanup.maxrowstobedeletedperquery");
			if(maxRowsToBeDeleted != null && !maxRowsToBeDeleted.trim().equals("")) {
				toReturn = Integer.parseInt(maxRowsToBeDeleted);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Registers tables that need cleanup but have no AM_DataCleanupInfo row, in three steps.
	 * Archive tables of archiving or report-enabled attributes get two rows each, and raw data
	 * tables without archival configuration get one row each. The DURATION=1 interval of the
	 * problematic tables is then capped. A failure in the first step is rethrown and skips the
	 * other two; failures in the later steps are only logged.
	 */
	private void findAndInsertMissingTables(List<String> allTableList) throws AMDataCleanupException{
		String msngTablesQuery = "SELECT DISTINCT AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME   WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";

		// On PostgreSQL both sides are trimmed, so names differing only by surrounding spaces
		// count as registered.
		if(DBQueryUtil.isPgsql()){
			msngTablesQuery= "SELECT DISTINCT(TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME)) FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON TRIM(AM_DataCleanupInfo.TABLENAME)=TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME) WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";
		}

		AMConnectionPool cp=AMConnectionPool.getInstance();
		ResultSet set = null;
		// One info object is reused: shared fields are set once, and only interval, name and
		// conditions are overwritten before each insert. This works because insertToDB reads the
		// fields at call time. STATUS 3 and SCHEDULE 1 make the new rows match the pending
		// selection in cleanup.
		AMDataCleanupInfo CleanupData = new AMDataCleanupInfo();
		try{

			CleanupData.setColumnName("ARCHIVEDTIME");
			CleanupData.setValue(Long.toString(System.currentTimeMillis()));
			CleanupData.setMessage("NotExecuted");
			CleanupData.setStatus(3);
			CleanupData.setSchedule(1);
			set =  AMConnectionPool.executeQueryStmt(msngTablesQuery);

			while(set.next()){
				
				// Same schema filter as in cleanup: skipped only when the list is non-empty and
				// lacks the trimmed, lower-cased name.
				if(allTableList.size() > 0
						&& !allTableList.contains(set.getString(1).trim().toLowerCase())){
					AMLog.logCleanupInfo("AMDataCleanup : Entry for the table "+set.getString(1)+" is not inserted into AM_DataCleanupInfo Table as it was not present in Information Schema");
					continue;
				}
				// Each archive table gets two rows: DURATION=1 with the hourly schedule interval
				// and DURATION=2 with the daily one, each cast to int hours.
				CleanupData.setInterval((int)ReportUtil.checkHourlyScheduleInterval());
				CleanupData.setTableName(set.getString(1).trim());
				CleanupData.setConditions("DURATION=1");
				insertToDB(CleanupData);

				CleanupData.setInterval((int)ReportUtil.checkDailyScheduleInterval());
				CleanupData.setTableName(set.getString(1).trim());
				CleanupData.setConditions("DURATION=2");
				insertToDB(CleanupData);

				AMLog.logCleanupInfo("the entry for the table "+set.getString(1)+" is inserted into AM_DataCleanupInfo Table");

			}
		}catch(Exception ee){
			ee.printStackTrace();
			throw new AMDataCleanupException(ee.getMessage(),ee);
		}
		AMConnectionPool.closeStatement(set);

		// Data tables that the second step never registers.
		String tablesNotNeeded = "'AM_JB_WebAppData','AM_MYSQLDETAILS','AM_MYSQLREPLICATION','AM_MSSQLJOBDETAILS','AM_AS400_MESSAGES','AM_AS400_ALERTSTATUS','AM_AS400_SPOOL','AM_AS400_SUBSYSTEM','AM_AS400_PRINTER','AM_AS400_JOBS','AM_AS400_PROBLEM','AM_AS400_SUBSYSTEMMONITORING','AM_AS400_HISTORYLOGS','AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO','AM_CAM_DC_ATTRIBUTES','Dummy value','AM_DB2DATABASEDETAILS','AM_HOST_CRONJOB_INFO','AM_ApacheDetails','AM_MYSQL_USERSLIST'";

		// Selects unregistered data tables whose attribute type is neither 5 nor 6, that are not
		// excluded, and whose attribute has no AM_ATTRIBUTES_ARCHIVAL row. COLTIME_VAL supplies
		// the cleanup column.
		String tablesQuery = "SELECT DISTINCT(AM_ATTRIBUTES_EXT.DATATABLE),AM_ATTRIBUTES_EXT.COLTIME_VAL FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID LEFT OUTER JOIN AM_ATTRIBUTES_ARCHIVAL ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID WHERE  AM_DataCleanupInfo.TABLENAME IS NULL  AND AM_ATTRIBUTES.TYPE NOT IN(5,6) AND AM_ATTRIBUTES_EXT.DATATABLE NOT IN  ("+tablesNotNeeded+") AND AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID IS NULL";

		// On the admin server only attribute IDs below 10000000 are considered.
		if(EnterpriseUtil.isAdminServer()) {
			tablesQuery +=" AND AM_ATTRIBUTES.ATTRIBUTEID < 10000000";
		}
		try{
			CleanupData = new AMDataCleanupInfo();
			CleanupData.setValue(Long.toString(System.currentTimeMillis()));
			CleanupData.setMessage("NotExecuted");
			CleanupData.setStatus(3);
			CleanupData.setSchedule(1);
			// Raw data tables get a fixed 5-hour interval and no conditions.
			CleanupData.setInterval(5);
			set =  AMConnectionPool.executeQueryStmt(tablesQuery);
			AMLog.logCleanupInfo("RepairFatalErrors "+new Date()+" DATATABLES MISSING IN THE TABLE AM_DataCleanupInfo ARE : ===> ");
			while(set.next()){
				String tableName = set.getString(1);
				String columnName = set.getString(2);
				AMLog.logCleanupInfo("========> :"+tableName);
				// A row is inserted only if both the table and its time column exist, so stale
				// attribute metadata does not create registrations whose deletes would fail.
				if(DBUtil.isTableExists(tableName) && DBUtil.isColumnExists(tableName, columnName)){
					CleanupData.setTableName(tableName);
					CleanupData.setColumnName(columnName);
					insertToDB(CleanupData);
					AMLog.logCleanupInfo("The entry for the datatable "+tableName+" is inserted into AM_DataCleanupInfo Table");
				}
			}
		}catch(Exception ex) {
			AMLog.logCleanupInfo("DataCleanup : Exception caught while Logging the DATATABLE in LOGS for Missing Tables in the AM_DataCleanupInfo.");
		}
		AMConnectionPool.closeStatement(set);

		
		// Cap in hours, default 720 (30 days). A missing or non-numeric LargeDataCleanupHours
		// keeps the default silently, because parseLong throws and the catch is empty.
		long largeDataCleanupHours = 30*24;
		try {
			largeDataCleanupHours = Long.parseLong(DBUtil.getGlobalConfigValue("LargeDataCleanupHours"));
		} catch (Exception e) {
		}
		// Lowers SCHEDULE_INTERVAL to the cap only for DURATION=1 rows of the problematic tables
		// that exceed it. With cap 720, a row at 2160 becomes 720 and a row at 500 is unchanged.
		String chngIntervalQuery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL='"+largeDataCleanupHours+"' where TABLENAME in ("+AMDataCleanupInfo.problematicTables+") and SCHEDULE_INTERVAL>"+largeDataCleanupHours+" and CONDITIONS='DURATION=1'";

		try{
			AMConnectionPool.executeUpdateStmt(chngIntervalQuery);
		}
		catch(Exception ex){
			AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the Schedule_Interval in AM_DataCleanupInfo table for Problematic Tables.");
			AMLog.logCleanupInfo("the updating query====>"+chngIntervalQuery);
		}
	}

	/**
	 * Turns the parallel id and code lists from cleanup into two UPDATEs on AM_DataCleanupInfo.
	 * Failed IDs get STATUS 2 and successful ones STATUS 1, both with the same message and VALUE
	 * set to now. Null or empty input only logs.
	 */
	private void statusUpdate(String[] ids, List<Integer> updateCountsList) {
		if(ids == null || ids.length == 0 || updateCountsList == null || updateCountsList.isEmpty()){
			AMLog.logCleanupInfo("DataCleanup : Ids / updateCounts is null/empty in statusUpdate method !!!");
			return;
		}
		AMLog.logCleanupInfo("[CLEAN UP BATCH STATUS] ids: "+Arrays.toString(ids)+" status:"+updateCountsList);
		long time = System.currentTimeMillis();
		AMConnectionPool cp = null;

		try{
			cp = AMConnectionPool.getInstance();
			Set<Integer> successIds = new HashSet<Integer>();
			Set<Integer> failedIds = new HashSet<Integer>();

			// An ID is failed if any of its entries is -3, in whatever order; otherwise it
			// succeeds. Ids [7, 9, 7] with codes [-2, -2, -3] give success {9} and failed {7}.
			int i=0;
			for(Integer obj:updateCountsList){
				// ids is indexed by position in updateCountsList, so the two lists must have the
				// same length. IDs are parsed as int, and a non-numeric ID throws to the outer
				// catch so no status is written.
				int id = Integer.parseInt(ids[i].trim());
				if(obj.equals(-3) || failedIds.contains(id)){
					if(!failedIds.contains(id)) {
						successIds.remove(id);
						failedIds.add(id);
					}
				}
				else{
					successIds.add(id);
				}
				i++;
			}

			try {
				if(!failedIds.isEmpty()) {
					// HashSet.toString gives "[7, 12]"; stripping the first and last character
					// leaves "7, 12" for the IN list.
					AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set STATUS='2',MESSAGE='Schedule completed',VALUE='"+time+"' where ID in ("+failedIds.toString().substring(1,failedIds.toString().length()-1)+")");
					AMLog.logCleanupInfo("Failed for id " + failedIds.toString().substring(1,failedIds.toString().length()-1));
				}
				if(!successIds.isEmpty()) {
					AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set STATUS='1',MESSAGE='Schedule completed',VALUE='"+time+"' where ID in ("+successIds.toString().substring(1,successIds.toString().length()-1)+")");
					AMLog.logCleanupInfo("Success for id " + successIds.toString().substring(1,successIds.toString().length()-1));
				}
			}catch(Exception ex){
				AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the status in AM_DataCleanupInfo table");
			}
		}
		catch(Exception excep){
			AMLog.logCleanupInfo("DataCleanup : Exception caught in statusUpdate method"+excep.getMessage());
		}
	}


	/**
	 * Closes a statement, tolerating null and logging any close failure instead of throwing.
	 */
	private void closeStatement(Statement stmt){
		try{
			if(stmt != null){
				stmt.close();
			}
		}
		catch(Exception ex){
			AMLog.logCleanupInfo("Exception in closing the Statement in AMDataCleanupUtil.");
		}
	}

	/**
	 * Passes the result set to AMConnectionPool.closeStatement; null is skipped and errors are
	 * only logged.
	 */
	private void closeResultSet(ResultSet set){
		try{
			if(set != null){
				AMConnectionPool.closeStatement(set);
			}
		}
		catch(Exception ex){
			AMLog.logCleanupInfo("Exception in closing the ResultSet in AMDataCleanupUtil.");
		}
	}

	/**
	 * Repairs data stamped later than one captured time. Future creation and modification times
	 * are pulled back to now. Future alerts, events, downtime, history, registrations,
	 * archived-time mappings, archive rows and raw data rows are queued for deletion. It also
	 * queues retention deletes for configuration data tables and registered raw data tables, runs
	 * the queue as one batch, and finally deletes the global key am.datacleanup.process.check.
	 */
	public void checkDataCleanUp() throws Exception{
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::checkDataCleanUp for future date");
		long time = System.currentTimeMillis();
		AMConnectionPool cp=AMConnectionPool.getInstance();
		List batchquerylist = new ArrayList();
		
		// The two UPDATEs run immediately and independently; their failures are printed and the
		// method continues.
		String query = "update AM_ManagedObject set CREATIONTIME="+time+" where CREATIONTIME > " + time;
		try{
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception exp1){
			exp1.printStackTrace();
		}
	
		query = "update AM_HOLISTICAPPLICATION set CREATIONDATE="+time+",MODIFIEDDATE="+time+" where CREATIONDATE > " + time + " or MODIFIEDDATE > " + time;
		try{
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception exp2){
			exp2.printStackTrace();
		}
		
		batchquerylist.add("delete from Alert where CREATETIME > " + time);
		batchquerylist.add("delete from Event where TTIME > " + time);
		batchquerylist.add("delete from AM_MO_DowntimeData where DOWNTIME > " + time + " or UPTIME > " + time);
		batchquerylist.add("delete from AM_EventHistoryData where ARCHIVEDTIME > " + time);
		
		// VALUE holds the timestamp written at insert and by statusUpdate, so registrations
		// stamped in the future are removed and can be registered again by
		// findAndInsertMissingTables.
		batchquerylist.add("delete from AM_DataCleanupInfo where VALUE > " + time);
		batchquerylist.add("delete from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where LASTARCHIVEDTIME > " + time);
		
		// Each archive table gets a delete on its ARCHIVEDTIME column; names failing validation
		// are skipped.
		query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		ResultSet rs1= null;
		String archiveTableDeleteQuery = "";
		try{
			rs1= AMConnectionPool.executeQueryStmt(query);
			while(rs1.next()){
				String tableName = AMSecurityUtil.matchTableNamePattern(rs1.getString("ARCHIVEDDATA_TABLENAME"));
				
				if (tableName == null)
				{
					AMLog.debug("Cleanup : Improper  Table Name : " + tableName);
					continue;
				}
			archiveTableDeleteQuery = "delete from "+ tableName +" where ARCHIVEDTIME > " + time;
			batchquerylist.add(archiveTableDeleteQuery);
			}
					}
		catch(Exception exp3){
			exp3.printStackTrace();
		}
		finally{
			rs1.close();
		}
		
		
		// Raw tables are cleared of rows whose own time column, named by COLTIME_VAL, lies in the
		// future; both names must pass validation.
		query = "select DISTINCT(DATATABLE), COLTIME_VAL  from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		ResultSet rs2= null;
		String rawDeleteTableQuery = "";
		try{
			rs2= AMConnectionPool.executeQueryStmt(query);
			while(rs2.next()){

				String tableName = AMSecurityUtil.matchTableNamePattern(rs2.getString("DATATABLE"));
				String column = AMSecurityUtil.matchTableNamePattern(rs2.getString("COLTIME_VAL"));

				if(tableName == null || column == null)
				{
					AMLog.debug("Cleanup : Improper  Table Name  and Column : " + tableName );
					continue;
				}
				
				rawDeleteTableQuery = "delete from "+ tableName +" where "+ column +" > "+time;
				batchquerylist.add(rawDeleteTableQuery);
			}
		}
		catch(Exception exp4){
			exp4.printStackTrace();
		}
		finally{
			rs2.close();
		}
		
		Vector confTables = new Vector();
		ResultSet rs3= null;
		query = "select distinct(AM_ATTRIBUTES_EXT.DATATABLE) as DATATABLE  from  AM_ATTRIBUTES_EXT,AM_ATTRIBUTES_ARCHIVAL where AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID";
		try{
			// Configuration data retention in days comes from am.confdata.cleanupinterval, default
			// 30. Thirty days is 2,592,000,000 ms, and the long from parseLong keeps the product
			// from wrapping.
			String confCleanup = DBUtil.hasServerConfigValue("am.confdata.cleanupinterval")?DBUtil.getServerConfigValue("am.confdata.cleanupinterval"):"30";
			long  diffTime = Long.parseLong(confCleanup) * 24 * 60 * 60 * 1000;

			rs3= AMConnectionPool.executeQueryStmt(query);
			while(rs3.next()){
				String tableName = AMSecurityUtil.matchTableNamePattern(rs3.getString("DATATABLE"));
				if(tableName == null)
				{
					AMLog.debug("Cleanup : Improper  Table Name : " + tableName);
					continue;
				}
				// These tables are remembered so the next query excludes them from interval-based
				// deletion; they are purged by COLLECTIONTIME only.
				confTables.add(tableName);
				rawDeleteTableQuery = "delete from "+ tableName +" where COLLECTIONTIME < " + (time- diffTime);
				batchquerylist.add(rawDeleteTableQuery);
			}

		}
		catch(Exception exp5){
			exp5.printStackTrace();
		}  
		finally{
			rs3.close();
		}
		ResultSet rs4 = null;
		PreparedStatement ps = null;
		// getInPreparedStmt generates one placeholder per configuration table, and the loop below
		// binds them in the same order.
		query = "select distinct(AM_ATTRIBUTES_EXT.DATATABLE), AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_DataCleanupInfo.SCHEDULE_INTERVAL  from AM_ATTRIBUTES_EXT,AM_DataCleanupInfo where AM_ATTRIBUTES_EXT.DATATABLE=AM_DataCleanupInfo.TABLENAME and AM_ATTRIBUTES_EXT.DATATABLE not " + DBQueryUtil.getInPreparedStmt(confTables.size());

		try{
			ps= AMConnectionPool.getPreparedStatement(query);
			for(int i=0;i<confTables.size();i++){
				ps.setString(i+1,(String)confTables.get(i));
			}
			rs4 = AMConnectionPool.executeQuery(ps);

			while(rs4.next()){
				// SCHEDULE_INTERVAL is read in hours; an interval of 5 deletes rows older than now
				// minus 18,000,000 ms. A table registered with several intervals comes back once
				// per distinct interval and queues one delete each.
				long diffTiem = Long.parseLong(rs4.getString("SCHEDULE_INTERVAL"));
				
				String column = AMSecurityUtil.matchTableNamePattern(rs4.getString("COLTIME_VAL"));
				String archivedDataTable = AMSecurityUtil.matchTableNamePattern(rs4.getString("DATATABLE"));
				
				if(column == null || archivedDataTable == null)
				{
					AMLog.debug("Cleanup : Improper column or tablename : " + column + ", " + archivedDataTable);
									}
				
				rawDeleteTableQuery = "delete from "+ archivedDataTable +" where "+ column +" < "+ (time - diffTiem * 60 *60 *1000);
				batchquerylist.add(rawDeleteTableQuery);
				
			} 
		}
		catch(Exception exp6){
			exp6.printStackTrace();
		}
    	finally {
			AMConnectionPool.closeResultSet(rs4);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Every queued statement runs here as one batch, after the immediate updates. The config
		// key is removed only after the batch call returns.
		AMBatchStmtExecutor.executeBatch(batchquerylist);
		try {
			DBUtil.deleteGlobalConfigValue("am.datacleanup.process.check");
		} catch (Exception exp7) {
			exp7.printStackTrace();
		} 
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  End of  :::checkDataCleanUp for future date");
	}

	/**
	 * Loads AMServer.properties from the conf folder one level above the working directory, with
	 * backslash separators on Windows. Any failure returns the Properties as far as loaded, which
	 * is empty if the file could not be opened.
	 */
	private Properties getAMServerProperties()
	{
		Properties newprops = new Properties();
		try
		{
			if(!isWindows()){
				newprops.load(new FileInputStream(new File("../conf/AMServer.properties")));
			}
			else{
				newprops.load(new FileInputStream(new File("..\\conf\\AMServer.properties")));
			}
			return newprops;
		}
		catch(Exception e)
		{
			return newprops;
		}
	}

	/**
	 * True when os.name starts with "Windows" or "windows"; a missing property gives false.
	 */
	public boolean isWindows()
	{
		String osName = System.getProperty("os.name");
		if (osName == null)
		{
			return false;
		}
		boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
		return isWindows;
	}


	/**
	 * Builds a DELETE for events in the two trap group names older than
	 * am.unsolicited.trap.cleanup.interval.hours. A missing, non-numeric, zero or negative value
	 * falls back to 5 hours, i.e. TTIME at most now minus 18,000,000 ms. A statement is returned
	 * in every case.
	 */
	public String getUnSoliTrapsCleanupQuery(){
		int clenanUpHrs = 5;
		try{
			String s1 = DBUtil.getGlobalConfigValue("am.unsolicited.trap.cleanup.interval.hours");
			clenanUpHrs = Integer.parseInt(s1);
		}catch(Exception ex){
			clenanUpHrs = 5;
		}
		if(clenanUpHrs <= 0){
			clenanUpHrs = 5;
		}

		StringBuffer buff = new StringBuffer();
		long currTime = System.currentTimeMillis();
		long interval = currTime - (clenanUpHrs*60*60*1000);

		buff.append("DELETE FROM Event WHERE GROUPNAME in ('AppManager_Trap','AppManager_OPM_Trap')")
		.append(" AND TTIME <= ").append(interval);
		return buff.toString();
	}

	/**
	 * Deletes entries in the patches folder under the working directory that sort before the
	 * running build number, keeping the one entry immediately before it. With more than two sorted
	 * entries, the first loop finds the name just before currentVersion. The second loop deletes
	 * from the start until it reaches that name or a name not below currentVersion. [A, B, C, D]
	 * with current D keeps C and D and deletes A and B; with two or fewer entries nothing is
	 * deleted.
	 */
	public void deleteUnwantedPatches(){
		String ppmDirectory = System.getProperty("user.dir") + File.separator + "patches";
		File directory = new File(ppmDirectory);
		String currentVersion = SWMgmtUtil.getRunningBuildNumber();
		String olderVersion = "";
		try{
			File[] files = directory.listFiles();
			Comparator comp = new Comparator(){
				public int compare(Object o1, Object o2){
					File f1 = (File)o1;
					File f2 = (File)o2;
					return f1.getName().compareTo(f2.getName());
				}
			};

			if(files != null){
				Arrays.sort(files, comp);
				int j = files.length;
				if(j > 2){
					for(int i = 0;i < (j-1);i++) {
						olderVersion = files[i].getName();
						if(files[i + 1].getName().equalsIgnoreCase(currentVersion)) {
							break;
						}
					}
					for(int i = 0;i < j;i++){
						if(currentVersion.compareToIgnoreCase(files[i].getName()) > 0){ 
							if(!files[i].getName().equalsIgnoreCase(olderVersion)){
								FileDirUtil.deleteRecursive(files[i]);
							}
							else {
								break;
							}
						}
						else {
							break;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns " and COL Not Between start and end" for the first adaptive attribute whose archive
	 * table equals tableName, ignoring case, so its base-week window survives the purge; otherwise
	 * it returns "". Base week "Previous Week" is skipped. Other values are split on '-' into
	 * week, month and year, with the month made zero-based (3 becomes 2) before
	 * returnStartTimeForMonth supplies the window. Any exception yields "", since a clause is
	 * appended only just before the loop breaks.
	 */
	public String needToSkipDataCleanUPForAdaptive(String tableName, String columnName){
		StringBuilder dataToReturn = new StringBuilder();
		try {
			Map<String, String> adaptiveThresholdInfo = AMCacheHandler.getAdaptiveThresholdDetails();
			for(Map.Entry<String, String> adaptiveThresholdMap: adaptiveThresholdInfo.entrySet()) {
				long startTime,endTime;
				String attributeID = adaptiveThresholdMap.getKey();
				String baseweek = adaptiveThresholdMap.getValue();
				int week =0, month=0, year=0; 
				if(!"Previous Week".equals(baseweek)) {  // it means base week is a static month
					String[] splittedBaseweek = baseweek.split("-");
					week = Integer.parseInt(splittedBaseweek[0]);
					month = Integer.parseInt(splittedBaseweek[1])-1;
					year = Integer.parseInt(splittedBaseweek[2]);
					
					long[] timestamps = AMAdaptiveThresholdApplier.returnStartTimeForMonth(week, month, year); 
					startTime = timestamps[0];
					endTime = timestamps[1];
					
					
					String archivedtable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attributeID));
					if(tableName.equalsIgnoreCase(archivedtable)) {
						dataToReturn.append(" and "+columnName+" Not Between "+ startTime + " and "+ endTime);
						break;
					}
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("AMDataCleanupUtil : needToSkipDataForAdaptive API ==>Exception occurred while checking to skip data cleanup for tablename ->"+tableName);
			e.printStackTrace();
		}
		return dataToReturn.toString();
	}
	
	/**
	 * Deletes every registration whose TABLENAME is in the list, binding one placeholder per
	 * entry. A null list or a database error is printed, not thrown.
	 */
	public static void deleteFromCleanupTable(List<String> deleteCleanupTables) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME "+DBQueryUtil.getInPreparedStmt(deleteCleanupTables.size()));
			for(int i=0;i<deleteCleanupTables.size();i++){
				ps.setString(i+1,deleteCleanupTables.get(i));
			}
			ps.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Upsert keyed on TABLENAME. If any row exists, SCHEDULE_INTERVAL is updated on every row of
	 * that table while column name and conditions stay unchanged. Otherwise a row is inserted with
	 * VALUE '0', MESSAGE NotExecuted, STATUS 3 and SCHEDULE 1, so the next cleanup pass selects
	 * it. Errors are printed only.
	 */
	public static void insertOrUpdateCleanupTable(String table, String columnName, long scheduleInterval,String conditions) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement updateStatement = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("Select * FROM AM_DataCleanupInfo where TABLENAME = ?");
			ps.setString(1, table);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo set SCHEDULE_INTERVAL = ? WHERE TABLENAME = ?");
				updateStatement.setLong(1, scheduleInterval);
				updateStatement.setString(2, table);
			} else {
				updateStatement = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID, TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values(?,?,?,'0','NotExecuted','3','1',?,?)");
				updateStatement.setLong(1, DBQueryUtil.getIncrementedID("ID","AM_DataCleanupInfo"));
				updateStatement.setString(2, table);
				updateStatement.setString(3, columnName);
				updateStatement.setLong(4, scheduleInterval);
				updateStatement.setString(5,conditions);
			}
			updateStatement.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(updateStatement);
			}
	}
	/**
	 * Removes log files by passing the ./logs folder (relative to the working directory), a cutoff
	 * 10 minutes (600,000 ms) in the past and the HA_VirtualIP_ pattern to
	 * FileDirUtil.deleteFilesInDirectory. Failures are logged and printed.
	 */
	public static void deleteVirtualIPLogFiles() {

		try {
			String LOG_DIR = "." + File.separator + "logs";
			long timeInMillis = System.currentTimeMillis();
			long tentMinutesBefore = timeInMillis - (10 * 60 * 1000);//removing files which are older than 10 minutes
			String masSqlRegex = "HA_VirtualIP_*";
			FileDirUtil.deleteFilesInDirectory(LOG_DIR, tentMinutesBefore ,masSqlRegex);
		} 
		catch (Exception ex) {
			AMLog.debug("AMServicePackFixes16 :: deleteVirtualIPLogFiles() :: Error message : " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Deletes one limited batch of AM_PROCESS_RAW_DATA rows older than daysToRetain for resources
	 * of the given type; remaining rows wait for the next pass. "Windows" selects every type
	 * starting with Windows except templates and binds only the cutoff. Other types bind the type
	 * and then the cutoff, matching the placeholder order in the criteria.
	 */
	private void deleteProcessRawData(String resourceType, int daysToRetain) {
	    // The 1000L literal forces long arithmetic: 7 days is 604,800,000 ms, while 30 days,
	    // 2,592,000,000 ms, would overflow an int.
	    long millisNow = System.currentTimeMillis();
	    // calculate cutoff timestamp for retention (daysToRetain days ago)
	    long millisDaysAgo = millisNow - (daysToRetain * 24 * 60 * 60 * 1000L);
	    // use helper method to get maximum rows per delete batch
	    int batchSize = getMaxRowsToBeDeletedPerQuery();
	    String deleteedQuery = "";
	    if("Windows".equalsIgnoreCase(resourceType)) {
	    	deleteedQuery = getDeleteQueryWithLimit("AM_PROCESS_RAW_DATA", 
	    		" WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'Windows%' AND TYPE NOT LIKE '%TEMPLATE%' ) AND COLLECTIONTIME < ?", 
	    		batchSize);
	    } else {
	    	deleteedQuery = getDeleteQueryWithLimit("AM_PROCESS_RAW_DATA", 
	    		" WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = ? ) AND COLLECTIONTIME < ?", 
	    		batchSize);
	    }
	    
	    PreparedStatement pstmt = null;
	    try {
	        AMLog.logCleanupInfo("AMDataCleanupUtil :  deleteProcessRawData() Starting optimized cleanup for " + resourceType + " with " + daysToRetain + " days retention timestamp :" + millisDaysAgo + " deleteedQuery : " + deleteedQuery);
	        pstmt = AMConnectionPool.getPreparedStatement(deleteedQuery);
	        if("Windows".equalsIgnoreCase(resourceType)) {
	        	pstmt.setLong(1,millisDaysAgo);
	        } else {
	        	pstmt.setString(1, resourceType);
		        pstmt.setLong(2,millisDaysAgo);
	        }
	        AMConnectionPool.executeUpdateStmt(pstmt);
	        AMLog.logCleanupInfo("AMDataCleanupUtil : deleteProcessRawData() Completed cleanup");
	    } catch (Exception e) {
	    	AMLog.logCleanupInfo("AMDataCleanupUtil : deleteProcessRawData() Error in optimized cleanup: " + e.getMessage());
	        e.printStackTrace();
	    } finally {
	        AMConnectionPool.closePreparedStatement(pstmt);
	    }
	}


	// Method to cleanup process raw data based on configured retention days
	private void cleanupServerProcessRawData(){
		// Reads per-resource-type retention days from AM_MONITOR_DC_SETTINGS. Three display names
		// map to the type names compared with AM_ManagedObject.TYPE (HP-UX, SUN, FreeBSD), and
		// others pass through. A non-numeric day value throws out of the loop, so types not yet
		// processed are skipped on that pass, in an order set by HashMap iteration.
		ResultSet rsStrayRow = null;
    	try {
    		HashMap<String, String> monitorDCSettings = new HashMap<String, String>();
    		rsStrayRow = AMConnectionPool.executeQueryStmt("select RESOURCETYPE,SETTINGS_VALUE from AM_MONITOR_DC_SETTINGS Where SETTINGS_KEY ='ProcessService_Process_Data_Retention'");
    		while (rsStrayRow.next()) {
    			monitorDCSettings.put(rsStrayRow.getString("RESOURCETYPE"), rsStrayRow.getString("SETTINGS_VALUE"));
    		}
    		for (String resourceType : monitorDCSettings.keySet()) {
    			String osType =  resourceType.equals("HP-UX / Tru64")? "HP-UX" : resourceType.equals("Sun Solaris") ? "SUN" : resourceType.equals("FreeBSD / OpenBSD") ? "FreeBSD" : resourceType;
    			int daysToRetain = Integer.parseInt(monitorDCSettings.get(resourceType));
    			deleteProcessRawData(osType, daysToRetain);
    			AMLog.logCleanupInfo("AMDataCleanupUtil : cleanupServerProcessRawData() Deleted records for resource type: " + resourceType + " with retention of " + daysToRetain + " days");
    		}
    	}
    	catch(Exception e){
    		AMLog.logCleanupInfo("AMDataCleanupUtil :cleanupServerProcessRawData() Error in process raw data cleanup: " + e.getMessage());
    		e.printStackTrace();
    	}
    	finally {
    		AMConnectionPool.closeResultSet(rsStrayRow);
    	}
	}

	/**
	 * Cleans up AM_EMERGENCY_PATCH_AUDIT records that are older than the configured retention period.
	 * Default retention is 6 months (4380 hours). 
	 */
	private void cleanupEmergencyPatchAuditData()
	{
		// A missing, blank or non-numeric am.emergencypatch.audit.cleanup.hours keeps the default.
		// At 4380 hours the cutoff is now minus 15,768,000,000 ms, computed in long. Older rows
		// are deleted in one statement, and any failure is only logged.
		try
		{
			long retentionHours = 4380; // default 6 months
			try
			{
				String configVal = com.adventnet.appmanager.util.DBUtil.getGlobalConfigValue("am.emergencypatch.audit.cleanup.hours");
				if(configVal != null && !configVal.trim().isEmpty())
				{
					retentionHours = Long.parseLong(configVal.trim());
				}
			}
			catch(Exception e){}

			long cutoffTime = System.currentTimeMillis() - (retentionHours * 60L * 60L * 1000L);
			java.sql.PreparedStatement ps = null;
			try
			{
				ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(
						"DELETE FROM AM_EMERGENCY_PATCH_AUDIT WHERE TIME < ?");
				ps.setLong(1, cutoffTime);
				int deleted = com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(ps);
				AMLog.logCleanupInfo("AMDataCleanupUtil : cleanupEmergencyPatchAuditData() : Deleted " + deleted + " audit entries older than " + retentionHours + " hours.");
			}
			finally
			{
				com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
			}
		}
		catch(Exception e)
		{
			AMLog.logCleanupInfo("AMDataCleanupUtil : cleanupEmergencyPatchAuditData() : Error: " + e.getMessage());
		}
	}
}
