/*
 * Periodically resyncs database tables between this managed server and a central server, with one
 * Timer per enabled row of AM_RESYNC_TABLE_DETAILS running an EEScheduler task. Each task walks
 * its table in ascending windows of a condition column and posts each window's rows, as '#'-joined
 * values separated by '$', to the central server. It stores the mismatches sent back in
 * AM_RESYNC_TABLE_DATA. getMissingTableDataFromAdmin reads the same parameters on the other side:
 * it compares the posted rows with its own rows in that range, returns the ones it lacks and can
 * delete rows only it holds. Report tables get timers registered in EnterpriseUtil so they can be
 * cancelled after a completed pass or by cleanReportTableScheduler.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class EnterpriseTableDataResychScheduler {

	public static int querySynclimit = 1000;
	public static int exceptionLimit = 3;
	/**
	 * Minutes of offset added per managed server index in addMinutesToTimeString, so servers with
	 * index 1, 2 and 3 start their runs 0, 3 and 6 minutes after the configured time.
	 */
	public static int delayBetweenScheduler =3; 

	/**
	 * Clears all stored mismatch data first, then schedules each enabled table unless isOutOfRange
	 * reports that resource IDs have reached the distributed end. Regular tables repeat every
	 * INTERVAL minutes from the next occurrence of STARTTIME, and report tables are handed to
	 * initiateEEResyncReportScheduler.
	 */
	public static void initiateEEScheduler() {
		ResultSet rs = null;
		EEScheduler E1 = null;
		Timer t = null;

		long defaultTimeperiod;
		// Midnight shifted for this server, e.g. "00:03:00" for index 2. It is declared outside
		// the loop and overwritten only by a non-empty start time, so a row without one reuses the
		// time left by the previous row.
		String defaultSchedulerStartTime = addMinutesToTimeString("00:00:00");
		try {
			// Wipes AM_RESYNC_TABLE_DATA and reseeds its dummy row before any timer can insert
			// into it.
			cleanupResyncTableData();
			if (!isOutOfRange()) {
				String query = "SELECT ID,TABLENAME,STARTTIME,INTERVAL FROM AM_RESYNC_TABLE_DETAILS WHERE RESYNCENABLE='TRUE'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) { 
					try {
						String tableName = rs.getString("TABLENAME");

						// Report tables are not scheduled here; initiateEEResyncReportScheduler
						// re-reads the same table with its own filter and its own timing rules.
						if (tableName.toLowerCase().endsWith("minmaxavgdata")) {
							initiateEEResyncReportScheduler(tableName);
							continue;
						}
						int schedulerInterval = rs.getInt("INTERVAL");
						int id = rs.getInt("ID");
						// A null or unparsable STARTTIME comes back null or unchanged, and the
						// check below then keeps the previous start time.
						String schedulerStartTime = addMinutesToTimeString(rs.getString("STARTTIME")); //Shift the start time by a few minutes for each managed server
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler]: Table name :" + tableName + " schedulerInterval :" + schedulerInterval + " schedulerStartTime " + schedulerStartTime);

						defaultTimeperiod = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);	//1 day in millisec
						try {
							//check and assign the user defined value from AM_RESYNC_TABLE_DETAILS table if user defined value is not null 
							if (schedulerInterval > 0) {
								// The cast to long comes before the multiplication, so large
								// minute values stay exact; INTERVAL 30 gives 1,800,000 ms, and
								// zero or negative keeps the one-day default.
								defaultTimeperiod = (long)schedulerInterval * 60 * 1000;
							}
							if (schedulerStartTime != null && ( ! schedulerStartTime.isEmpty()) ) {
								defaultSchedulerStartTime = schedulerStartTime;
							}

							// The task name encodes "id$table#date"; run() splits on '#' and then
							// on '$' to recover the ID and table name, e.g. "7$AM_X#..." becomes
							// ["7", "AM_X"], so table names must not contain either character.
							E1 = new EEScheduler(id + "$" + tableName + "#" + new Date(), defaultTimeperiod);
							// Each table gets its own Timer thread; the reference is only local
							// here, so these timers are not kept for later cancellation.
							t = new Timer();
							Date firstTime = splitTime(defaultSchedulerStartTime);

							AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(defaultTimeperiod) + " min");
							// Fixed-rate scheduling measures each run from the first start time,
							// so a delayed run is followed by quicker catch-up runs rather than
							// shifting the schedule.
							t.scheduleAtFixedRate(E1, firstTime, defaultTimeperiod);
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] Table name :" + tableName + " - Exception while getting value from db : error :" + e.getMessage());
						}
					} catch (Exception w) {
						w.printStackTrace();
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] initiateEEScheduler : Exception :" + w.getMessage());
					}
				}
			}
			else {
				AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - initiateEEScheduler() -  AM_ManagedObject table id out of range");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] initiateEEScheduler : Exception :" + ex.getMessage());
		} finally {
			//close the connection
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/* Delete the report table entries from AM_RESYNC_TABLE_DETAILS and stop the report resync schedulers */
	
	public static void cleanReportTableScheduler(){
		try {
			AMLog.logResyncDebug("EnterpriseTableDataResychScheduler :: cleanReReportTableScheduler ::  The report table resync entries delete from AM_RESYNC_TABLE_DETAILS table and stop all the report resync schedulers.");
			try {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RESYNC_TABLE_DETAILS WHERE TABLENAME IN(select DISTINCT(ARCHIVEDDATA_TABLENAME) AS ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO'))");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("EnterpriseTableDataResychScheduler :: cleanReReportTableScheduler delete query execution : Error :" + e.getMessage());
			}
			ConcurrentHashMap<String, Timer> resyncTimers = EnterpriseUtil.getResyncReportTableTimer();
			for (Map.Entry<String, Timer> entry : resyncTimers.entrySet()) {
				Timer t = entry.getValue();
				if (t != null) {
					t.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("EnterpriseTableDataResychScheduler :: cleanReReportTableScheduler : Error :" + e.getMessage());
		}
	}

	/**
	 * For report rows, INTERVAL holds an epoch-millisecond timestamp, not minutes. A row is picked
	 * only if that time is not yet past, and it becomes the first run time. The task repeats every
	 * seven days, but run() deletes the row and cancels this timer once a pass completes.
	 */
	public static void initiateEEResyncReportScheduler(String reportTableName) {
		ResultSet rs = null;
		EEScheduler E1 = null;
		Timer t = null;
		PreparedStatement ps = null;
		try {
			if (!isOutOfRange()) {
				String query = "SELECT ID,TABLENAME,STARTTIME,INTERVAL FROM AM_RESYNC_TABLE_DETAILS WHERE TABLENAME=? AND RESYNCENABLE='TRUE' AND INTERVAL>=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, reportTableName);
				// Binds the current time as the lower bound, so report entries whose due time has
				// passed are never scheduled again.
				ps.setLong(2, System.currentTimeMillis());
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					try {
						long schedulerInterval = rs.getLong("INTERVAL");
						int id = rs.getInt("ID");
						String tableName = rs.getString("TABLENAME");

						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler]:  initiateEEResyncReportScheduler : Table name :" + tableName + " schedulerInterval :" + schedulerInterval);

						// 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int.
						int defaultTimeperiod = (1000 * 60 * 60 * 24 * 7); //* default reSync report schedule time 7 days 

						try {
							E1 = new EEScheduler(id + "$" + tableName + "#" + new Date(), defaultTimeperiod);
							t = new Timer();
							Date firstTime = getDate(schedulerInterval);
							AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] -initiateEEResyncReportScheduler : First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(defaultTimeperiod) + " min");
							t.scheduleAtFixedRate(E1, firstTime, defaultTimeperiod);
							// Registered under the table name so that run() and
							// cleanReportTableScheduler can cancel it later.
							EnterpriseUtil.setResyncReportTableTimer(tableName,t);
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] initiateEEResyncReportScheduler : Table name :" + tableName + " - Exception while getting value from db : error :" + e.getMessage());
						}
					} catch (Exception w) {
						w.printStackTrace();
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] initiateEEResyncReportScheduler : Exception :" + w.getMessage());
					}
				}
			}
			else {
				AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - initiateEEResyncReportScheduler() -  AM_ManagedObject table id out of range");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] initiateEEResyncReportScheduler : Exception :" + ex.getMessage());
		} finally {
			//close the connection
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * TimerTask for one table. Its name carries the row ID and table name, and schedulerInterval
	 * is only used to log the next run time.
	 */
	private static class EEScheduler extends TimerTask {
		private String threadName;
		private long schedulerInterval;

		public EEScheduler(String threadName, long timeperiod) {
			this.threadName = threadName;
			this.schedulerInterval = timeperiod;
		}

		@Override
		public void run() {
			String resyncTableID = threadName.split("#")[0];
			String[] resyncTableName = resyncTableID.split("\\$"); //split the resyncTableID for table id and table_name
			// Renames the Timer thread on each run so that log lines show which table and run it
			// belongs to.
			Thread.currentThread().setName("Resync$" + resyncTableID + "#" + new Date());
			ResultSet rs = null;
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			long minValue;
			long startID;
			long secondaryMOEndRange;
			// Width of the ID window for a server whose STARTID is set: 10,000,000,000 IDs from
			// its computed start.
			long secondaryMORange = 10000000000L; //Range of ID to be resynced per Secondary MO
			int queryLimit;
			boolean deleteStrayEntry;
			try {
				// The row is re-read on every run, so edits to QUERYLIMIT, COLUMNNAME or
				// DELETESTRAYENTRY take effect without rescheduling.
				String query = "SELECT ID,TABLENAME,QUERYLIMIT,DELETESTRAYENTRY,COLUMNNAME,STARTID,CONDITIONCOLUMN FROM AM_RESYNC_TABLE_DETAILS WHERE ID=? AND TABLENAME=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(resyncTableName[0]));
				ps.setString(2, resyncTableName[1]);
				rs = ps.executeQuery();
				if (rs.next()) {
					String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
					// Drops this table's previous mismatch rows, so AM_RESYNC_TABLE_DATA holds
					// only the latest pass for it.
					cleanupResyncTableData(tableName);
					String columnNames = AMSecurityUtil.matchColumnNamesPattern(rs.getString("COLUMNNAME"));
					String conditionColumn = AMSecurityUtil.matchTableNamePattern(rs.getString("CONDITIONCOLUMN"));
					minValue = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());				//Default start Id for resync
					startID = rs.getLong("STARTID");
					secondaryMOEndRange = -1L;
					if(startID != -1) {
						// With a base start of 10,000,000 and STARTID 3, the pass would start
						// above 30,000,000 and end at 10,030,000,000. A STARTID of -1 keeps the
						// base start and leaves the end marker at -1, meaning the distributed end
						// ID.
						minValue = startID * minValue;
						secondaryMOEndRange = minValue + secondaryMORange;
					}
					queryLimit = rs.getInt("QUERYLIMIT");
					deleteStrayEntry = rs.getBoolean("DELETESTRAYENTRY");
					String[] columns = columnNames.split(",");

					HTTPResponse rsp = null;
					int misMatchDataCount = 0;
					// Mismatches accumulate across windows and are written out in batches, not
					// once per request.
					JSONArray missingIdList = new JSONArray();
					// Each iteration picks the largest condition value among the next queryLimit
					// rows above minValue and treats (minValue, maxID] as one window. With limit
					// 1000 and IDs 1..2500, the windows are (0,1000], (1000,2000] and then (2000,
					// end of range].
					while (true) {
						String maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX("+conditionColumn+") FROM ("+DBQueryUtil.getTopNValues("SELECT "+ conditionColumn + " FROM " + tableName + " WHERE " + conditionColumn + " > " + minValue + " ORDER BY " + conditionColumn + " ASC", queryLimit)+") AS TOPID");
						// No rows remain above minValue, so the loop stops without sending a
						// request for the rest of the range.
						if (maxIdString == null || maxIdString.isEmpty()) {
							break;
						}
						long maxID = Long.parseLong(maxIdString);
						// Uses the same column list, range and order as the query in
						// getMissingTableDataFromAdmin, so both sides build identical strings for
						// identical rows.
						String qry = "SELECT " + columnNames + " FROM " + tableName + " WHERE " + conditionColumn + " > " + minValue + " AND " + conditionColumn + " <= " + maxID + " ORDER BY " + conditionColumn + " ASC";
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - run() resync table name : " + resyncTableName[1] + " Query : " + qry);
						ResultSet rs1 = null;
						StringBuilder output = new StringBuilder();
						int count = 0;
						try {
							rs1 = AMConnectionPool.executeQueryStmt(qry);
							while (rs1.next()) {
								for (String col : columns) {
									// Every value, the last included, is followed by '#', and each
									// row ends with '$', e.g. "5#x#$". A SQL NULL appears as the
									// text null.
									output.append(rs1.getString(col)).append("#");
								}
								output.append("$");
								count++;
							}
						} finally {
							AMConnectionPool.closeResultSet(rs1);
						}
						// A short window is the last one, so maxID is widened to the end of the
						// range; the other side then also reports its own rows lying between the
						// last local row and that end.
						if (count < queryLimit) {
							/*If limit is not hit, means the query has SCANNED all rows available for the min and max range*/
							maxID = (secondaryMOEndRange == -1) ? EnterpriseUtil.getDistributedEndResourceId() : secondaryMOEndRange;
						}
						String requestUri = "/AppManager/json/ApmAdminServices/enterpriseResync";
						// These keys match the request parameters read by
						// getMissingTableDataFromAdmin.
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("minId", String.valueOf(minValue));
						paramMap.put("maxId", String.valueOf(maxID));
						paramMap.put("tableData", output.toString());
						paramMap.put("tableName", tableName);
						paramMap.put("conditionColumn", conditionColumn);
						paramMap.put("columnNames", columnNames);
						paramMap.put("deleteStrayEntry", deleteStrayEntry ? "TRUE" : "FALSE");
						rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
						// Only HTTP 200 is processed. Any other code or no response ends the pass,
						// but mismatches gathered so far are still stored below.
						if (rsp != null && rsp.getResponseCode() == 200) {
							String res = rsp.getResponse();
							if (!res.isEmpty() && ! res.equals("\n")) {
								// The reply is expected to be a JSON array of row strings in the
								// "v1#v2#" form.
								JSONArray misMatchData = new JSONArray(res);
								AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - run() resync table name : " + resyncTableName[1] + " misMatchData count :" + misMatchData.length());
								for (int i = 0; i < misMatchData.length(); i++) {
									missingIdList.put(misMatchData.getString(i));
									// Flushes every 20,000 mismatches and resets both the count
									// and the list, so 45,000 mismatches are stored as rows of
									// 20,000, 20,000 and 5,000.
									if (++misMatchDataCount >= 20000) {
										insertResyncTableData(tableName, columnNames, missingIdList, misMatchDataCount);
										misMatchDataCount = 0;
										missingIdList.clear();
									}
								}
							}else{
								AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - run() resync table name : " + resyncTableName[1] + " admin server response is empty");
								// An empty or newline-only reply carries no mismatches; the window
								// ends below like any other.
							}
						} else {
							AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - run() resync table name : " + resyncTableName[1] + " The central and probe connection lost. response code :" + (rsp != null ? String.valueOf(rsp.getResponseCode()) : "null"));
							break;
						}
						// Rows with the boundary value are all fetched, so count can exceed
						// queryLimit; that still counts as a full window and the loop continues.
						if (count < queryLimit) {
							break;
						}
						// The next window starts strictly above maxID, because rows equal to it
						// were already sent.
						minValue = maxID;
					}
					if (!missingIdList.isEmpty()) {
						insertResyncTableData(tableName, columnNames, missingIdList, misMatchDataCount);
					}

					//If Report table resync entry is executed one time, Then delete the entry from AM_RESYNC_TABLE_DETAILS  table  
					if (resyncTableName[1].toLowerCase().contains("minmaxavgdata") || "AM_MinMaxAvgLog".equalsIgnoreCase(resyncTableName[1]) || "AM_HostThreadCountData".equalsIgnoreCase(resyncTableName[1]) || "AM_Hana_Archival_Table".equalsIgnoreCase(resyncTableName[1])) {
						String deleteQuery = "DELETE FROM AM_RESYNC_TABLE_DETAILS WHERE ID=?" + " AND " + "TABLENAME=?";
						ps1 = AMConnectionPool.getPreparedStatement(deleteQuery);
						ps1.setLong(1, Long.parseLong(resyncTableName[0]));
						ps1.setString(2, resyncTableName[1]);
						AMConnectionPool.executeUpdateStmt(ps1);
						EnterpriseUtil.getResyncReportTableTimer(resyncTableName[1]).cancel();
						AMLog.logResyncDebug("CommDBUtil :: reSyncTablesMissingData(): Report table resync deleted the entry table name :" + resyncTableName[1]);
					}
				}
			} catch (Exception e) {
				// Everything is caught inside run(), because an exception escaping a TimerTask
				// would end the Timer thread and stop every later run of this table.
				e.printStackTrace();
			} finally {
				// The next time is derived from now plus the interval and only logged; the Timer
				// decides when the task actually runs.
				String nextSchedule = addMilliSecondToCurrentDate(schedulerInterval);
				AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - Table name : " + resyncTableName[1] + " Next schedule at : " + nextSchedule);
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}
	}

	/*deleting the entries from 'AM_RESYNC_TABLE_DATA' if central or probe reStarted*/
	private static void cleanupResyncTableData() {
		// "-1" marks a full wipe, not a table name.
		cleanupResyncTableData("-1");
	}
	/**
	 * 
	 * @param resyncTableName - Table name
	 */
	private static void cleanupResyncTableData(String resyncTableName) {
		PreparedStatement ps = null;
		try {
			if ("-1".equals(resyncTableName)) {
				// MAX(ID) over an empty table is NULL, so the seed row with ID 0 lets the MAX(ID)
				// + 1 insert in insertResyncTableData start at 1.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RESYNC_TABLE_DATA");

				/* Inserting a dummy value to avoid 'Out Of Sequence' exception for the first time resync */
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_RESYNC_TABLE_DATA VALUES(0, 'DUMMY', 'DUMMY', 'DUMMY', 0, 0)");
				return;
			}
			// Removes only this table's rows; the seed row (TABLENAME 'DUMMY') stays, which keeps
			// MAX(ID) defined.
			String query = "DELETE FROM AM_RESYNC_TABLE_DATA WHERE TABLENAME=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resyncTableName);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - cleanupResyncTableData Table name : " + resyncTableName + " Error :" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * 
	 * @param resyncTableName - Missing table names
	 * @param columnNames - Table name columns
	 * @param missingIdList - unique Identification Json values from table name 
	 * @param misMatchDataCount - missing entry count
	 */
	private static void insertResyncTableData(String resyncTableName, String columnNames, JSONArray missingIdList, int misMatchDataCount) {
		PreparedStatement ps = null;
		try {
			// The ID is computed inside the insert from the current maximum. The VALUES list has
			// no column names, so the order ID, table, columns, JSON list, count, time must follow
			// the table's own column order.
			String query = "INSERT INTO AM_RESYNC_TABLE_DATA VALUES ((SELECT MAX(ID) + 1 FROM AM_RESYNC_TABLE_DATA), ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resyncTableName);
			ps.setString(2, columnNames);
			ps.setString(3, missingIdList.toString());
			ps.setLong(4, misMatchDataCount);
			ps.setLong(5, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] - insertResyncTableData Table name : " + resyncTableName + " Error :" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * 
	 * @param strTime - strTime
	 * @return a date object
	 */
	private static Date splitTime(String strTime) {
		// Uses a one-day roll-forward, so a time already past today is moved to tomorrow.
		return splitTime(strTime,1);
	}
	/**
	 * 
	 * @param strTime - strTime
	 * @param day - day value
	 * @return a date object
	 */
	private static Date splitTime(String strTime, int day) {
		Date firstTime = null;
		// Expects "HH:mm:ss"; fewer than three parts throws. At 14:00, "02:30:00" gives tomorrow
		// 02:30 and "18:00:00" gives today 18:00. Milliseconds of the current time are kept.
		String[] splitTime = strTime.split(":");
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
		today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
		today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));;
		firstTime = today.getTime();
		if (firstTime.before(new Date())) {
			today.add(Calendar.DATE, day);
			firstTime = today.getTime();
		}
		return firstTime;
	}

	/**
	 * 
	 * @param timestamp - due day
	 * @return Due date
	 */
	private static Date getDate(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		// The argument is read as epoch milliseconds, so the result is the same instant as new
		// Date(timestamp).
		calendar.setTimeInMillis(timestamp);
		return calendar.getTime();
	}

	/**
	 * Returns true only when the highest RESOURCEID in AM_ManagedObject has reached the
	 * distributed end ID. An empty table yields a null maximum, parseLong throws, and the method
	 * returns false like any other failure, so scheduling goes ahead.
	 */
	public static boolean isOutOfRange() {
		boolean ret = false;
		PreparedStatement ps = null;
		ResultSet data = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select max(RESOURCEID) from AM_ManagedObject");
			data = AMConnectionPool.executeQuery(ps);
			if (data.next()) {
				String valueFromManagedObject = data.getString(1);
				long maxValue = Long.parseLong(valueFromManagedObject);
				//If maxValue is out of range, skip the resync
				if(maxValue >= EnterpriseUtil.getDistributedEndResourceId()) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] id out of range check failed -  Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(data, ps);
		}
		return ret;
	}
	
	/**
	 * 
	 * @param myTime - time string
	 * @return String
	 */
	private static String addMinutesToTimeString(String myTime) {
		String returnString = myTime; //Give default time without minutes added i.e for first probe
		// Index 1 keeps the time as given; index n adds (n - 1) * delayBetweenScheduler minutes.
		// Only HH:mm:ss is formatted, so "23:58:00" with index 2 wraps to "00:01:00". A parse
		// failure returns the input unchanged, and a null input returns null.
		int masId = EnterpriseUtil.getManagedServerIndex();
		if (masId == 1) { //For first probe exit method and use the given time as it is
			return myTime;
		}
		try {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			Date d = df.parse(myTime);//Parsing Date
			Calendar cal = Calendar.getInstance();//Getting Calendar instance 
			cal.setTime(d);//Setting time 
			cal.add(Calendar.MINUTE, ((masId * delayBetweenScheduler) - delayBetweenScheduler));//adding minutes to match sequence with calendar add method
			returnString = df.format(cal.getTime());//formatting Date String as matched date format
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] addMinutesToTimeString : myTime "+myTime+" Exception : " + e.getMessage());
		}
		return returnString;
	}
	private static String addMilliSecondToCurrentDate(long milliseconds){
		String nextSchedule = null;
		try {
			Calendar calendar = Calendar.getInstance();
			Date today = calendar.getTime();
			// display current date to check with final date
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			AMLog.debug("[EnterpriseTableDataResychScheduler] Current Time: " + sdf.format(today));
			// add milliseconds to current date using Calendar.add method
			calendar.add(Calendar.MILLISECOND, new Long(milliseconds).intValue());
			Date addMilliSeconds = calendar.getTime();
			nextSchedule = sdf.format(addMilliSeconds);
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] addMilliSecondToCurrentDate : Time after " + milliseconds + " milliseconds: " + nextSchedule);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] addMilliSecondToCurrentDate : Exception : " + e.getMessage());
		}
		return nextSchedule;
	}
	/*
	 * @Descirption : Check the missed entries in the history table and send a response back to the Central Server
	 * @param request
	 * @return JSONArray
	 */
	public static JSONArray getMissingTableDataFromAdmin(HttpServletRequest request) {
		// Stays null if a parameter fails to parse, e.g. a missing minId, or if the query fails.
		// Otherwise it holds the posted rows this database lacks.
		JSONArray arr = null;
		try {
			long minId = Long.parseLong(request.getParameter("minId"));
			long maxId = Long.parseLong(request.getParameter("maxId"));
			String tableData = request.getParameter("tableData");
			String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("tableName"));
			String conditionColumn = AMSecurityUtil.matchTableNamePattern(request.getParameter("conditionColumn"));
			String columnNames = AMSecurityUtil.matchColumnNamesPattern(request.getParameter("columnNames"));
			boolean deleteStrayEntry = Boolean.parseBoolean(request.getParameter("deleteStrayEntry"));
			// Mirrors the sender's window query, so rows are compared as identical "v1#v2#"
			// strings.
			String qry = "SELECT " + columnNames + " FROM " + tableName + " WHERE " + conditionColumn + " > " + minId + " AND " + conditionColumn + " <= " + maxId + " ORDER BY " + conditionColumn + " ASC";
			AMLog.logResyncDebug("EnterpriseTableDataResychScheduler : getMissingTableDataFromAdmin() |  query :" + qry);
			ResultSet rs = null;
			try {
				// The trailing empty part after the last '$' is dropped by split, and duplicate
				// rows collapse in the set. An empty tableData gives a set holding one empty
				// string, which no row matches, so it comes back in the result.
				Set<String> idListInManagedServer = new HashSet<String>(Arrays.asList(tableData.split("\\$"))); // tableData contains all the entries in the managed server db for min and max range
				StringBuilder stayEntries = new StringBuilder();
				String[] columnNamesList = columnNames.split(",");
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					StringBuilder output = new StringBuilder();
					for (String col : columnNamesList) {
						output.append(rs.getString(col)).append("#"); //Building a string by concatenating column values with # e.g. xxx#yyyy#zzz
					}
					// Each local row found in the set is removed, so whatever is left at the end
					// is what the sender has and this side lacks.
					if (idListInManagedServer.contains(output.toString())) {
						idListInManagedServer.remove(output.toString()); // Entry exists on both sides, so it is not missing
					}else {
						// A local row the sender did not post is stray and is a candidate for
						// deletion below.
						stayEntries.append(output.toString()).append("$"); // insert stray entry into string
					}
				}
				// Order follows HashSet iteration, not the condition column.
				arr = new JSONArray(idListInManagedServer); // Remaining entries are missing in this db
				/*
				 *Find out the entries that are stray entry and perform a delete of those entries on this db
				 */
				if (deleteStrayEntry && stayEntries.length() > 0) {
					String[] stayEntriesList = stayEntries.toString().split("\\$");
					StringBuilder whereClause = new StringBuilder();
					// Builds one parenthesised group per stray row, e.g. columns "A,B" with two
					// strays give "(A=? AND B=?) OR (A=? AND B=?)" with four placeholders.
					for (int i = 0; i < stayEntriesList.length; i++) {
						whereClause.append("(");
						for (int j = 0; j < columnNamesList.length; j++) {
							whereClause.append(columnNamesList[j]).append("=?");
							if (j < columnNamesList.length - 1) {
								whereClause.append(" AND ");
							}
						}
						whereClause.append(")");
						if (i < stayEntriesList.length - 1) {
							whereClause.append(" OR ");
						}
					}
					String deleteQuery = "DELETE FROM " + tableName + " WHERE " + whereClause.toString();
					PreparedStatement psDelete = null;
					try {
						psDelete = AMConnectionPool.getPreparedStatement(deleteQuery);
						int paramIndex = 1;
						// Values are bound as strings in placeholder order by splitting each stray
						// on '#'. A NULL column was rendered as the text null and is bound that
						// way.
						for (String columnValueList : stayEntriesList) {
							String[] columnValue = columnValueList.split("#");
							for (String value : columnValue) {
								psDelete.setObject(paramIndex++, value);
							}
						}
						// The count is logged before the delete runs, so it reflects rows selected
						// for deletion, not rows deleted.
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] : getMissingTableDataFromAdmin() : tableName : " + tableName + "  deleted stray entries count  : " + stayEntriesList.length);
						AMConnectionPool.executeUpdateStmt(psDelete);
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] : getMissingTableDataFromAdmin() |  Error while resync table data to admin server  error :" + e.getMessage() + " table name:" + tableName);
					} finally {
						AMConnectionPool.closePreparedStatement(psDelete);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] : getMissingTableDataFromAdmin() |  Error while resync table data to admin server  error :" + e.getMessage() + " table name:" + tableName);
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EnterpriseTableDataResychScheduler] : getMissingTableDataFromAdmin() |  Error while resync table data to admin server  error :" + e.getMessage());
		}
		return arr;
	}
}
