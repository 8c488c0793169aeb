/*
 * Keeps a fixed set of configuration tables on managed servers matched to this server's rows.
 * initiateEEScheduler reads the interval, start time and batch size from global config and puts an
 * EEScheduler on a Timer. Each run walks five tables in ID batches, turns every row into a
 * "##"/"$$" delimited string and queues one send per active managed server on the shared executor.
 * On the receiving side, getMissingConfigDataFromAdmin rebuilds the same string for its local rows
 * in that ID range, deletes local rows the batch lacks and inserts batch rows it lacks. Both sides
 * must therefore format rows identically and list columns in the same order.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

public class EEResyncSchedulerAdmin {
	/**
	 * Shared by every run. getAdminResponse queues one task per managed server per batch here, so
	 * at most 25 sends run at once and the rest wait in the queue. printThreadPoolDetails reports
	 * its counters.
	 */
	private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(25);
 
	/**
	 * Reads the settings once at startup. A parse error in any of them leaves nothing scheduled.
	 * All exceptions are logged, never thrown.
	 */
	public static void initiateEEScheduler() {
		try {
			int limitForConfigurationsQuerySync = 1000;
			
			// Scheduling goes ahead only when this config value reads false.
			boolean isEEConfigurationDataResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.configuration.resyncher.disabled");
			AMLog.logResyncDebug("[EEResyncSchedulerAdmin] initiateEEScheduler -  isEEConfigurationDataResyncEnabled :" + isEEConfigurationDataResyncEnabled);
			if (!isEEConfigurationDataResyncEnabled) {				
				String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.configuration.scheduler.interval");
				String limit = DBUtil.getGlobalConfigValue("am.ee.config.resync.query.limit");
				String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.configuration.scheduler.starttime");
				
				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer : From global table : schedulerInterval :" + schedulerInterval
						+ " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
				
				// Default period is 24 h = 86,400,000 ms, kept when no interval is configured.
				long timeperiod = 24 * 60 * 60 * 1000;

				String defaultSchedulerStartTime = "05:00:00";
				// Trying to populate the above values from global table columns
				try {
					
					if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
						// The interval is given in minutes, so "30" becomes 30 × 60 × 1000 =
						// 1,800,000 ms. A non-numeric value throws into the catch below, and no
						// timer is created.
						timeperiod = Long.parseLong(schedulerInterval.trim());
						timeperiod = timeperiod * 60 * 1000; // minutes to millisec conversion
					}
					if (limit != null && !limit.isEmpty()) {
						// This value is only logged here, because each run reads the limit again
						// per table.
						limitForConfigurationsQuerySync = Integer.parseInt(limit);
					}

					if (schedulerStartTime != null && !schedulerStartTime.isEmpty()) {
						defaultSchedulerStartTime = schedulerStartTime;
					}

					// The name starts with the prefix that run() checks before it resyncs.
					EEScheduler resyncer = new EEScheduler("EEConfigurationDataResyncer#" + new Date(), timeperiod);

					Timer timer = new Timer();

					// Start time must be HH:mm:ss. For example, the default 05:00:00 evaluated at
					// 07:00 gives tomorrow's 05:00, and evaluated at 03:00 gives today's.
					Date firstTime = splitTime(defaultSchedulerStartTime);

					AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :"
							+ TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : " + limitForConfigurationsQuerySync);

					// Fixed-rate scheduling times each run from the first start rather than from
					// the previous finish. The Timer's single thread means runs never overlap;
					// after a slow run, missed runs follow back to back.
					timer.scheduleAtFixedRate(resyncer, firstTime, timeperiod);
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer - Exception while getting value from db : error :" + e.getMessage());
				}
				
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logResyncDebug("[EEResyncSchedulerAdmin] initiateEEScheduler : Exception :" + ex.getMessage());
		}
	}
	
	/**
	 * Runs on the Timer thread. period is used only to log the next expected run; the Timer alone
	 * decides actual timing.
	 */
	private static class EEScheduler extends TimerTask {
		private String name;
		private long period;
		public EEScheduler(String name, long timeperiod) {
			super();
			
			this.name = name;
			period = timeperiod;
		}

		@Override
		public void run() {
			// Renames the Timer thread on every run so log lines show when the current run began.
			Thread.currentThread().setName("Resync$EEConfigurationDataResyncer#" + new Date());
			// Uses the same server filter that getAdminResponse uses to pick recipients. With a
			// count of zero, the run issues no table queries and sends nothing.
			int masCount = DBUtil.getCount("SELECT COUNT(ID) FROM AM_MAS_SERVER WHERE STATE=1000 AND ENABLE='TRUE' AND SERVERSTATUS=1");
			if (0 < masCount) {
				if (name.startsWith("EEConfigurationDataResyncer")) {	
					resyncConfigurationData();
					// Log only. The value is now plus period, not a time read from the Timer.
					String nextSchedule = addMilliSecondToCurrentDate(period);
					AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer : run()  -  next schedule at " + nextSchedule);
					
				} 
			} else {
				
					AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer : run()  -  no managed server available");
			}
			
		}

		/**
		 * Adds the given milliseconds to the current time and formats the result as dd-MM-yyyy
		 * HH:mm. For example, 1,800,000 ms added at 05:00 gives 05:30. Returns null if anything
		 * throws.
		 */
		private static String addMilliSecondToCurrentDate(long milliseconds) {
			String nextSchedule = null;
			try {
				Calendar calendar = Calendar.getInstance();
				Date today = calendar.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] Current Time: " + sdf.format(today));
				// Calendar.add takes an int amount, so the long period is narrowed with intValue.
				calendar.add(Calendar.MILLISECOND, new Long(milliseconds).intValue());
				Date addMilliSeconds = calendar.getTime();
				nextSchedule = sdf.format(addMilliSeconds);

				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] addMilliSecondToCurrentDate : Time after " + milliseconds + " milliseconds: " + nextSchedule);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] addMilliSecondToCurrentDate : Exception : " + e.getMessage());
			}
			return nextSchedule;
		}
		
		/**
		 * Resync Configuration Data between central and EE
		 */
		private void resyncConfigurationData() {
			// Each table not on the skip list is paged through by ID. For every page, the maximum
			// ID of the next batch is found, the rows up to it are read and serialised, and the
			// string is handed to getAdminResponse. Exceptions are caught per table, so one
			// failing table does not stop the later ones.
			AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer - started at : " + new Date());
			PreparedStatement ps1 = null;
			List<Map<String,String>> resyncTablesDetailsList = new ArrayList<Map<String,String>>();
			
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("tableName", "AM_THRESHOLDCONFIG");
			paramMap.put("conditionColumn", "ID");
			// The receiver binds tokens by position into an INSERT with no column list. This list
			// must therefore follow the table's column order and match the placeholder count,
			// which is 23 here.
			paramMap.put("columnNames", "ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,"
					+ "INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,BEHAVIOURAL_TYPE,BUSINESSHOURS_TYPE,BUSINESSHOURS_ID,ISDEFAULT");
			resyncTablesDetailsList.add(paramMap);
			
			paramMap = new HashMap<String,String>();
			paramMap.put("tableName", "AM_PATTERNMATCHERCONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE"); 
			
			resyncTablesDetailsList.add(paramMap);
			
			paramMap = new HashMap<String,String>();
			paramMap.put("tableName", "AM_ACTIONPROFILE");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,NAME,TYPE,ENABLE");
			resyncTablesDetailsList.add(paramMap);

			
			paramMap = new HashMap<String,String>();
			paramMap.put("tableName", "AM_FLOAT_THRESHOLDCONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE");
			resyncTablesDetailsList.add(paramMap);
			
			paramMap = new HashMap<String,String>();
			paramMap.put("tableName", "AM_ADAPTIVECONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,BASETYPE,BASEWEEK,PERCENTAGE,CRITICALTHRESHOLDVALUE_CE,WARNINGTHRESHOLDVALUE_CE,INFOTHRESHOLDVALUE_CE,SUPPRESSLIMIT,STATICTHRESHOLD,BASELINEPERCENTILE");
			resyncTablesDetailsList.add(paramMap);
			
			// Read once per run. A table is skipped when its name appears anywhere in this value,
			// as a substring.
			String skiptablelist = DBUtil.getGlobalConfigValue("am.ee.resync.config.skiptablelist");
			for (Map<String,String> params : resyncTablesDetailsList) {
				
				try {
					String tableName = params.get("tableName");
					if (skiptablelist.contains(tableName)) {
						AMLog.logResyncDebug("[EEResyncSchedulerAdmin] resyncConfigurationData - : The table skipped from the resync scheduler : tablename :" + tableName);
						continue;
					}
					String columnNames = params.get("columnNames");
					String conditionColumn = params.get("conditionColumn");
					long minID = 1000; // avoid central default records
					long maxID = 0;

					String limit = DBUtil.getGlobalConfigValue("am.ee.config.resync.query.limit");
					
					// An empty config value means a batch size of 1000.
					int limitForConfigurationsQuerySync = "".equals(limit)?1000:Integer.parseInt(limit);
					String maxIdString = null;
					String[] columns = columnNames.split(",");
					StringBuilder output = null;
					// Example with limit 1000: minID starts at 1000, the bound query finds, say,
					// 2500 as the highest of the next 1000 IDs, and rows in (1000, 2500] are sent.
					// minID then becomes 2500 and the loop repeats.
					do{
						maxIdString = null;
						if("AM_EMAILACTION".equals(tableName)){
							// The top-N subquery picks the next limit IDs above minID in ascending
							// order. Its MAX becomes this batch's inclusive upper bound.
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX("+conditionColumn+") FROM (" + DBQueryUtil.getTopNValues("SELECT AM_EMAILACTION."+conditionColumn+" FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION."+conditionColumn+" > "+minID+" AND AM_EMAILACTION."+conditionColumn+" < 10000000 AND "
						  			+ "AM_ACTIONPROFILE.TYPE=1 ORDER BY AM_EMAILACTION."+conditionColumn+" ASC", limitForConfigurationsQuerySync)+ ") AS TOPID");
						}else if("AM_ACTIONPROFILE".equals(tableName)){
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX("+conditionColumn+") FROM (" + DBQueryUtil.getTopNValues("SELECT "+conditionColumn+" FROM AM_ACTIONPROFILE WHERE "+conditionColumn+" > "+minID+" AND "+conditionColumn+" < 10000000 AND "
						  			+ "TYPE=1 ORDER BY "+conditionColumn+" ASC", limitForConfigurationsQuerySync)+ ") AS TOPID");
						}else{
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX("+conditionColumn+") FROM (" + DBQueryUtil.getTopNValues("SELECT "+conditionColumn+" FROM "+tableName+" WHERE "+conditionColumn+" > "+minID+" AND "+conditionColumn+" < 10000000"+("AM_THRESHOLDCONFIG".equals(tableName)?" AND TYPE IS NOT NULL":"")+" ORDER BY "+conditionColumn+" ASC", limitForConfigurationsQuerySync)+ ") AS TOPID");
						}
						// A null or empty result means no IDs remain above minID, so the table
						// ends without sending that range.
						if (maxIdString == null || maxIdString.isEmpty())
							break;
						
						maxID = Long.parseLong(maxIdString);
						String qry = "";
						// Rows are selected in (minID, maxID] with the same filters as the bound
						// query, so at most limit rows come back.
						if("AM_EMAILACTION".equals(tableName)){
							qry = "SELECT AM_EMAILACTION.* FROM AM_ACTIONPROFILE,AM_EMAILACTION " + 
									  "WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION."+conditionColumn+" > " + minID + " " + 
									  "AND AM_EMAILACTION."+conditionColumn+" <= " + maxID + " AND AM_EMAILACTION."+conditionColumn+" < 10000000 ORDER BY AM_EMAILACTION."+conditionColumn+" ASC";
						}else if("AM_ACTIONPROFILE".equals(tableName)){
							qry = "SELECT * FROM AM_ACTIONPROFILE WHERE AM_ACTIONPROFILE.TYPE=1 AND "+conditionColumn+" > " + minID + " " + 
									  "AND "+conditionColumn+" <= " + maxID + " AND "+conditionColumn+" < 10000000 ORDER BY "+conditionColumn+" ASC";
						}else if("AM_THRESHOLDCONFIG".equals(tableName)){
							qry = DBQueryUtil.getTopNValues("SELECT " + columnNames + " " + 
									  "FROM AM_THRESHOLDCONFIG WHERE "+conditionColumn+" > " + minID + " " + 
									  "AND "+conditionColumn+" <= " + maxID + " AND "+conditionColumn+" < 10000000 AND TYPE IS NOT NULL ORDER BY "+conditionColumn+" ASC", limitForConfigurationsQuerySync);		
						}else{
							qry = DBQueryUtil.getTopNValues("SELECT " + columnNames + " " + 
									  "FROM "+tableName+" WHERE "+conditionColumn+" > " + minID + " " + 
									  "AND "+conditionColumn+" <= " + maxID + " AND "+conditionColumn+" < 10000000 ORDER BY "+conditionColumn+" ASC", limitForConfigurationsQuerySync);
						}
						ResultSet rs = null;
						try{	
							rs = AMConnectionPool.executeQueryStmt(qry);
							String displayName = null;
							// Each column value is followed by "##" and each row by "$$". For
							// example, a float row gives "1001##80.0##60.0##40.0##$$".
							output = new StringBuilder();
							int count = 0;
							while(rs.next()) {
								for (String col : columns) {
									displayName = rs.getString(col);
									// Names get a "(Central)" suffix, and threshold names get "
									// (Central)" with a space. The receiver adds no suffix, so a
									// local row matches only when its stored name already carries
									// the same suffix, as rows inserted from a batch do.
									if ("AM_ACTIONPROFILE".equals(tableName) && "NAME".equals(col)) {
										displayName = displayName + "(Central)";	
									}else if ("AM_THRESHOLDCONFIG".equals(tableName) && "NAME".equals(col)){
										displayName = displayName + " (Central)";
									}
									else if("AM_ADAPTIVECONFIG".equals(tableName) && (displayName == null || "".equals(displayName)  )){
										displayName = "(admin-null)";
									}else if("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)){
										// Float columns are reformatted through Float, so "80" and
										// "80.0" serialise the same way on both sides. The column
										// test is a substring match. An unparsable value is kept
										// as read.
										if("CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE".contains(col)){
											try{
												displayName = String.valueOf(Float.parseFloat(displayName));
											
											}catch(Exception ex){
												ex.printStackTrace();
											}
										}
										
									}
									output.append(displayName).append("##");
								}
								output.append("$$");
								count++;
							}
							// A short batch is the last one. maxID is raised to 10000000 so the
							// range sent reaches the upper filter. For example, 300 rows with
							// limit 1000 send (minID, 10000000], letting the receiver delete local
							// rows above the last ID sent.
							if(count < limitForConfigurationsQuerySync)
								maxID = 10000000;
							printThreadPoolDetails("EEResyncSchedulerAdmin] EEConfigurationDataResyncer() :: Thread status :");
							// Returns as soon as the tasks are queued, so the next batch may be
							// read while earlier sends are still in flight.
							getAdminResponse(minID, maxID, output.toString(), tableName, conditionColumn, columnNames);
							minID = maxID;
							// The loop ends after the short batch has been sent. A full batch
							// loops again from the new minID.
							if(count < limitForConfigurationsQuerySync) {
								break;
							}
						}finally{
							AMConnectionPool.closeResultSet(rs);
						}
					}while(true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps1);
				}
			}
			
		}
		/**
		 * Reads ALLOTED_GLOBAL_RANGE for every active managed server and submits one send task per
		 * server. The task captures the batch arguments and does not wait for the result.
		 */
		private void getAdminResponse(long minID, long maxID, String output, String tableName, String conditionColumn, String columnNames) {
			ResultSet rs = null;
			try {

				String masList = "SELECT ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE STATE=1000 AND ENABLE='TRUE' AND SERVERSTATUS=1";
				rs = AMConnectionPool.executeQueryStmt(masList);
				while (rs.next()) {
					// A non-numeric range throws into the outer catch and ends the loop. Servers
					// later in the result set then get no task for this batch.
					long masRange = Long.parseLong(rs.getString("ALLOTED_GLOBAL_RANGE"));
				    EEResyncSchedulerAdmin.executor.submit(() -> {
						long range = masRange;

						try {

							String requestUri = "/AppManager/json/ApmAdminServices/getConfigurationData";

							HashMap<String, String> paramMap = new HashMap<String, String>();
							paramMap.put("minId", minID+""); 
							paramMap.put("maxId", maxID+"");
							// The batch is URL-encoded as UTF-8, and the receiver decodes it
							// before splitting.
							paramMap.put("tableData",
									URLEncoder.encode(output, StandardCharsets.UTF_8.toString()));
							paramMap.put("tableName", tableName);
							paramMap.put("conditionColumn", conditionColumn);
							paramMap.put("columnNames", columnNames);
							// The target server is chosen by its range value.
							HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(range), requestUri, paramMap, 60000);
							// A null or non-200 response is only logged. The next scheduled run
							// sends the whole table again.
							if (apiResponse == null
									|| Integer.parseInt((String) apiResponse.get("responsecode")) != 200) {
								AMLog.logResyncDebug("[EEResyncSchedulerAdmin] EEConfigurationDataResyncer - getAdminResponse() : The central and probe connection lost.");
								
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getAdminResponse() : Exception : "
									+ e1.getMessage());
						}
				    });
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getAdminResponse() : Exception : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	
	// Next occurrence of the given HH:mm:ss time, today or tomorrow
	private static Date splitTime(String strTime) {
		Date firstTime = null;

		// The input must have three colon-separated numeric parts. Otherwise the exception reaches
		// initiateEEScheduler's catch and nothing is scheduled.
		String[] splitTime = strTime.split(":");
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
		today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
		today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));

		firstTime = today.getTime();

		// If the time has already passed today, the next day's time is used instead.
		if (firstTime.before(new Date())) {
			today.add(Calendar.DATE, 1);
			firstTime = today.getTime();
		}

		return firstTime;
	}
	
	/**
	 * Get Missing configuration  data From Admin 
	 */
	public static String getMissingConfigDataFromAdmin(HttpServletRequest request) {
		// The table and column names pass through the AMSecurityUtil pattern matchers before they
		// are concatenated into SQL. minId and maxId must parse as long. Exceptions are printed,
		// and the method always returns "".
		try {
			String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("tableName"));
			String conditionColumn =  AMSecurityUtil.matchTableNamePattern(request.getParameter("conditionColumn"));
			String columnNames = AMSecurityUtil.matchColumnNamesPattern(request.getParameter("columnNames"));
			long minId = Long.parseLong(request.getParameter("minId"));
			long maxId = Long.parseLong(request.getParameter("maxId"));
			String tableData = request.getParameter("tableData");
			
			if (tableData != null) {
				// Reverses the sender's URL encoding.
				tableData = URLDecoder.decode(tableData, StandardCharsets.UTF_8.toString());	
			}
			getMissingConfigDataFromAdmin(tableName,conditionColumn,columnNames,minId,maxId,tableData);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private static void getMissingConfigDataFromAdmin(String tableName,String conditionColumn,String columnNames, long minId, long maxId, String tableData) {
		// Maps each table name to its delete-by-ID and positional insert statements.
		Map<String,Map<String,String>> resyncTablesDetailsList = new HashMap<String,Map<String,String>>();
		
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("deleteQuery", "DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_FLOAT_THRESHOLDCONFIG VALUES(?,?,?,?)");
		resyncTablesDetailsList.put("AM_FLOAT_THRESHOLDCONFIG",paramMap);
		
		paramMap = new HashMap<String,String>();	
		paramMap.put("deleteQuery", "DELETE FROM AM_ADAPTIVECONFIG WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_ADAPTIVECONFIG VALUES(?,?,?,?,?,?,?,?,?,?)");
		resyncTablesDetailsList.put("AM_ADAPTIVECONFIG",paramMap);
		
		paramMap = new HashMap<String,String>();
		paramMap.put("deleteQuery", "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_THRESHOLDCONFIG VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		resyncTablesDetailsList.put("AM_THRESHOLDCONFIG",paramMap);
		
		paramMap = new HashMap<String,String>();
		paramMap.put("deleteQuery", "DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_PATTERNMATCHERCONFIG VALUES(?,?,?,?)");
		resyncTablesDetailsList.put("AM_PATTERNMATCHERCONFIG",paramMap);
		
		paramMap = new HashMap<String,String>();
		paramMap.put("deleteQuery", "DELETE FROM AM_EMAILACTION WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_EMAILACTION VALUES(?,?,?,?,?,?,?,?,?)");
		resyncTablesDetailsList.put("AM_EMAILACTION",paramMap);
		
		paramMap = new HashMap<String,String>();
		paramMap.put("deleteQuery", "DELETE FROM AM_ACTIONPROFILE WHERE ID=?");
		paramMap.put("insertQuery", "INSERT INTO AM_ACTIONPROFILE VALUES(?,?,?,?)");
		resyncTablesDetailsList.put("AM_ACTIONPROFILE",paramMap);
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			
			// Each entry is one sender row ending in "##", directly comparable with the local
			// strings built below. The list is a mutable copy because matched entries are removed
			// from it.
			List<String> idListFromAdminServer = new ArrayList<String>(Arrays.asList(tableData.split("\\$\\$")));
			if(idListFromAdminServer.isEmpty()){
				return;
			}
			String qry = null;
			// These queries mirror the sender's range and filters, so both sides compare the same
			// set of IDs.
			if("AM_EMAILACTION".equals(tableName)){
				qry = "SELECT AM_EMAILACTION.* FROM AM_ACTIONPROFILE,AM_EMAILACTION " + 
						  "WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION."+conditionColumn+" > " + minId + " " + 
						  "AND AM_EMAILACTION."+conditionColumn+" <= " + maxId + " AND AM_EMAILACTION."+conditionColumn+" < 10000000 ORDER BY AM_EMAILACTION."+conditionColumn+" ASC";
			}else if("AM_ACTIONPROFILE".equals(tableName)){
				qry = "SELECT * FROM AM_ACTIONPROFILE WHERE AM_ACTIONPROFILE.TYPE=1 AND "+conditionColumn+" > " + minId + " " + 
						  "AND "+conditionColumn+" <= " + maxId + " AND "+conditionColumn+" < 10000000 ORDER BY "+conditionColumn+" ASC";
			}else if("AM_THRESHOLDCONFIG".equals(tableName)){
				qry = "SELECT " + columnNames + " " + 
						  "FROM AM_THRESHOLDCONFIG WHERE "+conditionColumn+" > " + minId + " " + 
						  "AND "+conditionColumn+" <= " + maxId + " AND "+conditionColumn+" < 10000000 AND TYPE IS NOT NULL ORDER BY "+conditionColumn+" ASC";
			}else{
				qry = "SELECT " + columnNames + " " + 
						  "FROM "+tableName+" WHERE "+conditionColumn+" > " + minId + " " + 
						  "AND "+conditionColumn+" <= " + maxId + " AND "+conditionColumn+" < 10000000 ORDER BY "+conditionColumn+" ASC";
			}
			AMLog.logResyncDebug("[EEResyncSchedulerAdmin] : getMissingConfigDataFromAdmin() |  query :" + qry);
			String displayName = null;
			rs = null;
			List<String> strayEntriesConfigData = new ArrayList<String>();
			try{
				String[] columns = columnNames.split(",");
				rs = AMConnectionPool.executeQueryStmt(qry);
				while(rs.next()) {
					// Builds the same per-row string as the sender, but without the "$$" separator
					// or a name suffix.
					StringBuilder output = new StringBuilder();
					for (String col : columns) {
						displayName = rs.getString(col);
						if("AM_ADAPTIVECONFIG".equals(tableName) && (displayName == null || "".equals(displayName)  )){
							displayName = "(admin-null)";
						}else if("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)){
							if("CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE".contains(col)){
								try{
									displayName = String.valueOf(Float.parseFloat(displayName));
								
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
							
						}
						output.append(displayName).append("##");
					}
					// A matched entry is removed from the batch list, one occurrence at a time.
					// After the loop, what is left are rows the sender has and this side lacks.
					if (idListFromAdminServer.contains(output.toString())) {
						idListFromAdminServer.remove(output.toString());
					} else {
						// Any local row whose string differs in any column counts as stray. A
						// changed row is therefore deleted here and inserted again from the batch
						// below.
						strayEntriesConfigData.add(output.toString());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() : Exception : "
						+ e.getMessage());
			}finally {
				AMConnectionPool.closeResultSet(rs);
			}
			if (!strayEntriesConfigData.isEmpty()) {
				// Every table in the map deletes by the first token, the ID.
				String query = resyncTablesDetailsList.get(tableName).get("deleteQuery");
				for (String MissingEntriesEntries : strayEntriesConfigData) {
					try{
						ps = AMConnectionPool.getPreparedStatement(query);
						String[] values = MissingEntriesEntries.split("##");
						if ("AM_ADAPTIVECONFIG".equals(tableName)) {
							ps.setLong(1, Long.parseLong(values[0]));
						}else if ("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)) {
							ps.setLong(1, Long.parseLong(values[0]));
						} else if ("AM_THRESHOLDCONFIG".equals(tableName)) {
							ps.setLong(1, Long.parseLong(values[0]));
						}  else if ("AM_PATTERNMATCHERCONFIG".equals(tableName)) {
							ps.setLong(1, Long.parseLong(values[0]));
						}else if ("AM_ACTIONPROFILE".equals(tableName)) {
							ps.setLong(1, Long.parseLong(values[0]));
						} else if("AM_EMAILACTION".equals(tableName)){
							ps.setLong(1, Long.parseLong(values[0]));
						}
						AMConnectionPool.executeUpdateStmt(ps);
					} catch (Exception e) {
						AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() : [ERROR] tableName : " + tableName + "  strayEntriesConfigData : "
								+ MissingEntriesEntries + " - delete missing config entries : " + ps.toString());   
					e.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
					// Logged after every delete attempt, whether or not it succeeded.
					AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() :  tableName : " + tableName + "  strayEntriesConfigData : "
								+ MissingEntriesEntries + " - delete missing config entries : " + ps.toString());
				}
				
			}
			
			if(!idListFromAdminServer.isEmpty()){
				// Inserts run after all deletes, so a changed row's old version with the same ID
				// is already gone.
				String query = resyncTablesDetailsList.get(tableName).get("insertQuery");
				for (String MissingEntriesEntries : idListFromAdminServer) {
					try{
					ps1 = AMConnectionPool.getPreparedStatement(query) ;
					// split drops the trailing empty string left by the final "##", so the token
					// count equals the number of columns sent.
					String[] values = MissingEntriesEntries.split("##");
					if ("AM_ADAPTIVECONFIG".equals(tableName)) {						
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setInt(2, Integer.parseInt(values[1]));
						ps1.setString(3, values[2]);
						ps1.setInt(4, Integer.parseInt(values[3]));
						// Turns the sender's placeholder back into an empty string.
						ps1.setString(5, "(admin-null)".equals(values[4])?"":values[4]);
						ps1.setString(6,  "(admin-null)".equals(values[5])?"":values[5]);
						ps1.setString(7,  "(admin-null)".equals(values[6])?"":values[6]);
						// Missing trailing tokens fall back to -1. Column 10 also falls back to -1
						// when it holds the placeholder or an unparsable number.
						ps1.setLong(8, values.length > 7?Long.parseLong(values[7]):-1);
						ps1.setLong(9, values.length > 8?Long.parseLong(values[8]):-1);
						int baselinePercentileValue = -1;
						if(values.length > 9 && !"(admin-null)".equals(values[9])){
							try{
								baselinePercentileValue = Integer.parseInt(values[9]);
							}catch(NumberFormatException nfe){
								baselinePercentileValue = -1;
							}
						}
						ps1.setInt(10, baselinePercentileValue);
						// Called before the insert below runs.
						AMCacheHandler.addAdaptiveDetailsIntoCache(Integer.parseInt(values[0]));
					}else if ("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setFloat(2, Float.parseFloat(values[1]));
						ps1.setFloat(3, Float.parseFloat(values[2]));
						ps1.setFloat(4, Float.parseFloat(values[3]));
					} else if ("AM_THRESHOLDCONFIG".equals(tableName)) {
						// Long and string bindings follow the 23-column order of the sender's
						// AM_THRESHOLDCONFIG list.
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setLong(3, Long.parseLong(values[2]));
						ps1.setString(4, values[3]);
						ps1.setString(5, values[4]);
						ps1.setLong(6, Long.parseLong(values[5]));
						ps1.setString(7, values[6]);
						ps1.setString(8, values[7]);
						ps1.setLong(9, Long.parseLong(values[8]));
						ps1.setString(10, values[9]);
						ps1.setString(11, values[10]);
						ps1.setLong(12, Long.parseLong(values[11]));
						ps1.setString(13, values[12]);
						ps1.setLong(14, Long.parseLong(values[13]));
						ps1.setLong(15, Long.parseLong(values[14]));
						ps1.setLong(16, Long.parseLong(values[15]));
						ps1.setLong(17, Long.parseLong(values[16]));
						ps1.setLong(18, Long.parseLong(values[17]));
						ps1.setLong(19, Long.parseLong(values[18]));
						ps1.setLong(20, Long.parseLong(values[19]));
						ps1.setLong(21, Long.parseLong(values[20]));
						ps1.setLong(22, Long.parseLong(values[21]));
						ps1.setLong(23, Long.parseLong(values[22]));
					} else if ("AM_PATTERNMATCHERCONFIG".equals(tableName)) {						
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setString(3, values[2]);
						ps1.setString(4, values[3]);
					} else if ("AM_ACTIONPROFILE".equals(tableName)) {						
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setLong(3, Long.parseLong(values[2]));
						ps1.setInt(4, Integer.parseInt(values[3]));
					} else if("AM_EMAILACTION".equals(tableName)){						
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setString(3, values[2]);
						ps1.setString(4, values[3]);
						ps1.setString(5, values[4]);
						ps1.setString(6, values[5]);
						ps1.setLong(7, Long.parseLong(values[6]));
						ps1.setLong(8, Long.parseLong(values[7]));
						ps1.setLong(9, Long.parseLong(values[8]));
					}
					// One statement per row. A failing row is logged and skipped, and the
					// remaining rows still run.
					AMConnectionPool.executeUpdateStmt(ps1);
					} catch (Exception e) {
						AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() : [ERROR] tableName : " + tableName + "  MissingEntriesEntries : "
							+ MissingEntriesEntries + " insert missing config entries : " + ps1.toString());
							e.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps1);
						}
						AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() :  tableName : " + tableName + "  MissingEntriesEntries : "
								+ MissingEntriesEntries + " insert missing config entries : " + ps1.toString());
				}
				
			}
			// Reloads the threshold profile cache after every batch, even when nothing was
			// changed.
			AMCacheHandler.cacheThresholdProfiles();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EEResyncSchedulerAdmin] getMissingConfigDataFromAdmin() : Exception : "
					+ e.getMessage());
		} 
	
	}
	
	/**
	 * obj is concatenated into the format string ahead of the pool counters: pool size, core size,
	 * active, completed and total task counts, and the shutdown flags.
	 */
	public static void printThreadPoolDetails(String obj) {
		AMLog.logResyncDebug(String.format(obj + " - [RESYNC_CONF] "
				+ "[%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
				executor.getPoolSize(), executor.getCorePoolSize(), executor.getActiveCount(),
				executor.getCompletedTaskCount(), executor.getTaskCount(), executor.isShutdown(), executor.isTerminated()));
	}
}
