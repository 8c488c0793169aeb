package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Builds SQL text on the managed server and writes it to a Writer, so that report (archived)
 * tables and their rows can be recreated on the admin server.
 */
public class CommDBUtil {

	private static Integer noOfReportTablesDataQueriesWritten = 0;

	/**
	 * Writes create statements for report tables the admin side lacks, then select statements for
	 * rows newer than lastArchivedTime, which must parse as a long in milliseconds.
	 * AM_MinMaxAvgData and tables in reSynchReportTableNamesList are skipped here; the resync path
	 * handles the listed ones.
	 */
	public static void synchReportsTableData(Writer writer, 
			String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
		long startTime = Long.parseLong(lastArchivedTime);
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+new Date(startTime));
		// The counter is reset on entry and again before leaving, so a run counts only its own
		// queries.
		synchronized(noOfReportTablesDataQueriesWritten) {
			noOfReportTablesDataQueriesWritten = 0;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>();
			// Configuration-info tables never take part in report sync.
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where "
				+"(ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN "
				+"('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				//The below chunk of code will check if the lastArchivedTime value is setup
				//to lowest possible value, if so adjust it to the min available time value in AM_RESPONSETIME_MinMaxAvgData table.
				if(Constants.LOWEST_TIME.equals(lastArchivedTime)){
					ResultSet rs1 = null;
					try {
						rs1 = AMConnectionPool.executeQueryStmt("select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
						if (rs1.next()) {
							long temp = rs1.getLong("ARCHIVEDTIME");
							if (temp > 0) {
								// One is subtracted because every later filter uses ARCHIVEDTIME >
								// start. With a minimum of 1000 the start becomes 999, so the row
								// at 1000 is included. If the table is empty or its minimum is 0,
								// the lowest time is kept.
								lastArchivedTime = Long.toString(temp - 1);
								startTime = temp - 1;
							}
						}						
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}

				int totRepTablesDataCount = 0;
				while (rs.next()) {
					String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid "
							+"Table name: "+repTableName+". Hence skipping.");
						return;
					}

					//exclude MinMaxAvgData table or the reSychReportTableNamesList.
					if (!repTableName.equals("AM_MinMaxAvgData")
						&& !reSynchReportTableNamesList.contains(repTableName)) {
						try {
							// Only the lower bound is used here. The count decides whether a table
							// gets a select later and whether the total passes the 500000
							// threshold.
							String selectQuery = "select count(*) as COUNT from "
								+tableName_Verified+" where ARCHIVEDTIME >"
								+Long.parseLong(lastArchivedTime);
							int count = 0;
							ResultSet rs1 = null;
							try {
								rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
								if (rs1.next()) {
									count = rs1.getInt("COUNT");
									repTableMap.put(repTableName, count);
									totRepTablesDataCount += count;
									String query = null;
									try {
										//if the table is not present in admin table list, add it to the admin database.
										if (!admintableList.contains(repTableName.
												toLowerCase())) {
											// admintableList is checked against the lowercased
											// name, so it must hold lowercase names. These eight
											// columns match the columns selected below.
											query = "create table "+repTableName+
												" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,"
												+"ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,"
												+"TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
											writer.write(query);
											query = new StringBuilder("CREATE INDEX ")
												.append(repTableName).append("_ndx")
												.append(" ON ").append(repTableName)
												.append(" (RESID)").append(";\n").toString();
											writer.write(query);
											AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
											AMLog.debug(new StringBuilder("CommDBUtil : Creating " +
												"Index for newly created archivedtables in admin server..")
												.append(repTableName).toString());
										}
									} catch (Exception exc) {
										AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage());
										exc.printStackTrace();
									}
								}
							} finally {
								AMConnectionPool.closeStatement(rs1);
							}
						} catch (Exception e) {
							AMLog.fatal("Enterprise :  Table "+repTableName+" doen't Exist");
						}
					}
				}
				AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+noOfReportTablesDataQueriesWritten);
				String selectSql = null;
				// Above 500000 pending rows in total, data is sent in one-day windows until the
				// counter reaches 500000 or the current time is reached. Otherwise a single window
				// up to now covers everything.
				boolean customPeriodSynchUp = totRepTablesDataCount > 500000;
				// write the query to transfer report tables data from the managed server to admin server
				if (totRepTablesDataCount > 0) {
					if (!customPeriodSynchUp) {
						// Taken once, so every table shares the same upper bound.
						long currentTime = System.currentTimeMillis();
						for (String repTableName : repTableMap.keySet()) {
							int repTableDataCount = repTableMap.get(repTableName);
							if (repTableName.trim().equals("")	|| repTableDataCount <= 0) {
								continue;
							}

							String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
							if (tableName_Verified == null) {
								AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
								return;
							}
							selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
								.append(tableName_Verified).append(" where ARCHIVEDTIME >")
								.append(Long.parseLong(lastArchivedTime))
								.append(" and ARCHIVEDTIME <= ").append(currentTime).toString();
							writeReportsDataSQL(selectSql, writer, repTableName);
						}
						// reset the synch reports data now condition
						EnterpriseUtil.setSynchReportsDataNow(false);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+noOfReportTablesDataQueriesWritten);
					} else {
						long endTime = 0;
						boolean currentTimeReached = false;
						while (noOfReportTablesDataQueriesWritten < 500000 && !currentTimeReached) {
							// 24*60*60*1000 = 86400000 ms. Windows are (start, end] and start is
							// then set to end, so they adjoin and no row falls into two windows.
							endTime = startTime + (24 * 60 * 60 * 1000);
							long currentTime = System.currentTimeMillis();
							// The last window is clipped to now, which ends the loop even when the
							// 500000 cap was not hit.
							if (endTime > currentTime) {
								endTime = currentTime;
								currentTimeReached = true;
							}
							for (String repTableName : repTableMap.keySet()) {
								int repTableDataCount = repTableMap.get(repTableName);
								if (repTableName.trim().equals("")	|| repTableDataCount <= 0) {
									continue;
								}

								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
									.append(tableName_Verified).append(" where ARCHIVEDTIME >")
									.append(startTime).append(" and ARCHIVEDTIME <= ")
									.append(endTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
							}
							startTime = endTime;
						}

						// set the synch reports data now flag.
						EnterpriseUtil.setSynchReportsDataNow(true);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): "
								+"CUSTOM PERIOD-> starttime="+new Date(Long.parseLong(lastArchivedTime))+"   endtime: "+new Date(endTime)+"  NO. of quereis written="+noOfReportTablesDataQueriesWritten);
					}
				} else {
					EnterpriseUtil.setSynchReportsDataNow(false);
					AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			noOfReportTablesDataQueriesWritten=0;
		}
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END");
	}

	/**
	 * Copies rows with duration=2 inside the interval from getOneDayTimeInterval. This runs only
	 * when lastArchivedTime is at or after that interval's start; earlier times are left to
	 * synchReportsTableData. Managed-object history is always written afterwards, and the daily
	 * report flag is always cleared.
	 */
	private static void sychDailyReportsTableData(Writer sw,String lastArchivedTimeText, List admintableList, List<String> reSynchReportTableNamesList) {
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		long lastArchivedTime=0,starttimeLong=0,endTimeLong=0;
		if(lastArchivedTimeText!=null && !lastArchivedTimeText.trim().equals("")){
			try{
				lastArchivedTime=Long.parseLong(lastArchivedTimeText);
				starttimeLong=Long.parseLong(startTime);
				endTimeLong=Long.parseLong(endTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		//if the lastArchivedTime is less than the oneDayTimeInterval start time, skip the daily report tables synch.
		if(lastArchivedTime < starttimeLong){
			AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last "
					+"archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime) +" ;oneDayTimeInterval start time: "+new Date(starttimeLong)+" . Hence synchReportsTableData will take care of this task.");
		} else {
			AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>" + new Date(starttimeLong)+ "EndTime====>"+ new Date(endTimeLong));
			Hashtable table = new Hashtable();
			ArrayList<String> tableList = new ArrayList<String>();
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where "
				+"ISARCHIVEING=1 or REPORTS_ENABLED=1";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				while (rs.next()) {
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: "
								+"Invalid Table name: "+tableName+". Hence skipping.");
						continue;
					}
					if (!tableName.equals("AM_MinMaxAvgData")
							&& !reSynchReportTableNamesList.contains(tableName)) {
						ResultSet rs1 = null;
						try {
							// Both bounds are strict here, unlike the (start, end] windows of the
							// other methods.
							String selectQuery = "select count(*) as COUNT from "
								+tableName_Verified+" where ARCHIVEDTIME >" + starttimeLong
								+ " and ARCHIVEDTIME <" + endTimeLong
								+ " and duration=2";
							int totalCount = 0;
							rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
							if (rs1.next()) {
								totalCount = rs1.getInt("COUNT");
								table.put(tableName, totalCount);
							}
							// A table is listed only when its count query did not throw. A listed
							// table with no count entry gets totalCount 0, so it receives only its
							// create statements and no select.
							tableList.add(tableName);
						} catch (Exception e) {
							AMLog.logSyncErr("Enterprise :  Table "+tableName + " doen't Exist", e);
						}finally{
							AMConnectionPool.closeStatement(rs1);
						}
					}
				}
			} catch(SQLException e){
				AMLog.logSyncErr("Exception in Report synching module", e);
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
			for (String tableName : tableList) {
				int totalCount = 0;
				if (table.get(tableName) != null) {
					totalCount = ((Integer) table.get(tableName)).intValue();
				}
				try {
					String query = null;
					if (!admintableList.contains(tableName.toLowerCase())) {
						query = "create table " + tableName
						+ " (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,"
						+ "MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY ("
						+ "ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID" + "));\n";
						sw.write(query);
						query = new StringBuilder("CREATE INDEX ")
							.append(tableName).append("_ndx").append(" ON ")
							.append(tableName).append(" (RESID)").append(";\n").toString();
						sw.write(query);
						AMLog.logSyncDebug("CREATING NEW TABLE Query : "+ query);
						AMLog.debug(new StringBuilder("Creating Index for newly created " +
								"archivedtables in admin server..").append(tableName).toString());
					}
				} catch (Exception exc) {
					AMLog.logSyncErr("Table creation failed for table "
							+ tableName, exc);
				}

				// Rows are sent in pages of 200000. For 450000 rows, the first page takes the top
				// 200000 and previousCount becomes 200000. The remainder of 250000 is not below
				// the limit, so the next call passes (200000, 200000) and previousCount becomes
				// 400000. The remainder of 50000 is below the limit, so the next call passes
				// (400000, totalCount) and previousCount becomes 600000, which ends the loop.
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil::sychDailyReportsTableData() ::"
							+" Invalid Table name: "+tableName+". Hence skipping.");
					return;
				}
				while (previousCount < totalCount) {
					String selectSql = null;
					if (temp == 0) {
						if (totalCount < limitCount) {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql,totalCount);
						} else {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql,"200000");
						}
						temp = 1;
						// previousCount grows by the full limit even after a short first page, so
						// a table with fewer than 200000 rows needs only one pass.
						previousCount += limitCount;
					} else {
						if ((totalCount - previousCount) < limitCount) {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,totalCount, "ARCHIVEDTIME");
						} else {
							selectSql = "select * from " + tableName_Verified 
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,limitCount, "ARCHIVEDTIME");
						}
						previousCount += limitCount;
					}
					if (selectSql == null) {
						continue;
					}
					try {
						AMLog.logSyncDebug("Daily Report Synch Query========>" + selectSql);
						writeSQL(selectSql, sw, tableName);
					} catch (Exception e) {
						AMLog.logSyncErr("Exception in synching daily reports", e);
					}
				}
			}
		}
		synchAMManagedObjectHistoryDataDaily(sw);
		EnterpriseUtil.setSynchDailyReport(false);
	}

	/**
	 * Resyncs each table from its own stored time. Rows after that time are counted per table, and
	 * a table with none pending gets its AM_RESYNCH_REPORTS_TABLES row deleted. The data is then
	 * sent in one-day windows, bounded by a counter cap of 500000 shared across all tables.
	 */
	public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap)
	throws Exception {
		AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
		synchronized(noOfReportTablesDataQueriesWritten) {
			noOfReportTablesDataQueriesWritten = 0;

			int totalReportsTableDatatobeWritten = 0;
			ResultSet rs1 = null;
			String selectSql = null;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
			try {
				if (reSynchTablesMap.size() > 0) {
					// get the count of the table data to check the condition for
					// Synch the report table data to the admin server.
					int count = 0;
					for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
							Long maxArchiveTime = entry.getValue();
							String selectQuery = new StringBuilder("select count(*) as COUNT from ")
								.append(tableName).append(" where ARCHIVEDTIME >").append(maxArchiveTime).toString();
							rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
							if (rs1.next()) {
								count = rs1.getInt("COUNT");
								if (count > 0) {
									repTableMap.put(tableName, count);
								} else {
									String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='")
										.append(tableName)
										.append("' and MAS_ID=")
										.append(EnterpriseUtil.getManagedServerIndex())
										.toString();
									// The delete is queued through EnterpriseUtil rather than run
									// here.
									EnterpriseUtil.addUpdateQueryToFile(delQuery);
								}
								totalReportsTableDatatobeWritten = totalReportsTableDatatobeWritten
									+ count;
							}
						} finally {
							AMConnectionPool.closeResultSet(rs1);
						}
					}

					if (totalReportsTableDatatobeWritten > 0) {
						// write the query to transfer report tables data from the managed server to admin server
						String repTableName = null;
						Long lastArchivedTime = null;
						Long endTime = null;
						for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
							repTableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
							
							// If the lastArchivedTime = LOWEST_TIME, obtain the lowest
							// archivedTime from the corresponding reports table data
							// (statistics table).
							lastArchivedTime = reSynchTablesMap.get(repTableName);
							long startTime = lastArchivedTime;
							// For the lowest time, the start is moved to one below the table's
							// minimum, for the same strict > filter as above.
							if (Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
								ResultSet rs2 = null;
								try {
									rs2 = AMConnectionPool.executeQueryStmt(
										new StringBuilder("select min(ARCHIVEDTIME) as ARCHIVEDTIME from ")
										.append(repTableName).toString());
									if (rs2.next()) {
										long temp = rs2.getLong("ARCHIVEDTIME");
										if (temp > 0) {
											startTime = temp - 1;
										}
									}									
								} finally {
									AMConnectionPool.closeStatement(rs2);
								}
							}
							
							long currentTime = System.currentTimeMillis();
							boolean currentTimeReached = false;
							while (noOfReportTablesDataQueriesWritten < 500000
								&& !currentTimeReached) {
								// 86400000L is one day in ms. Windows are (start, end] and adjoin,
								// as in synchReportsTableData.
								endTime = startTime
									+ 86400000L;
								if (endTime > currentTime) {
									currentTimeReached = true;
									endTime = currentTime;
								}
								//if the table is available write sql query to write the data to admin database.
								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil::reSynchReportsTableData() ::"
											+" Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
									.append(tableName_Verified).append(" where ARCHIVEDTIME >")
									.append(startTime).append(" and ARCHIVEDTIME <= ")
									.append(endTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
								startTime = endTime;
								
								AMLog.logSyncDebug(repTableName + "CommDBUtil:::reSynchReportsTableData -> start time : "
									+ new Date(Long.parseLong(lastArchivedTime.toString()))
									+ " ; end time: "
									+ new Date(currentTime)
									+ " no of quereis written : "
									+ noOfReportTablesDataQueriesWritten);
							}
							// The cap is shared across tables, so once it is reached the remaining
							// tables wait for a later run.
							if (noOfReportTablesDataQueriesWritten >= 500000) {
								break;
							}
						}
					} else {
						AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
					}
				}			
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				// The counter is reset even when an exception ended the run.
				noOfReportTablesDataQueriesWritten = 0;
			}
		}
	}
}
