/*
 * Gathers server disk, memory, CPU and uptime samples for a set of resource IDs grouped by monitor
 * type, and builds the metric JSON that getData returns. For each metric, a no-argument method
 * walks resIdTypes and looks up that type's table details in the static serverDataTableCache under
 * the key "<type>_<METRIC>". Types with their own tables are queried one table at a time through
 * getTablesList and getQuery. Types mapped to the shared host table are pooled and read by the
 * list-taking overload in a single query. Every row is added to the metric's list and passed to
 * the resource's raw data through computeMetric, and the full list then goes to setMetricData.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LamaServerIntegration extends AbstractLamaIntegration {
	/**
	 * Samples from every monitor type and table are appended here. Nothing in this class clears
	 * these lists, so each call adds to what earlier calls collected.
	 */
	private List<Long> cpudata = new ArrayList<>();
	private List<Long> memorydata = new ArrayList<>();
	private List<Long> diskData = new ArrayList<>();
	private List<Long> uptimeData = new ArrayList<>();

	private static final String CPU = "cpu";
	private static final String MEMORY = "memory";
	private static final String DISK = "disk";
	private static final String UPTIME = "uptime";

	/**
	 * Static, so every instance shares it. Keys are "<monitor type>_DISK", "_MEMORY", "_CPU" or
	 * "_UPTIME", and each value holds at least TABLENAME and DATACOLUMN for that type and metric.
	 */
	protected static Map<String, Map<String, Object>> serverDataTableCache = new HashMap<>();

	public LamaServerIntegration(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange,
			List<Long> resIdList, LamaRawData rawDataUtil) {
		super(apm, exchange, resIdList, rawDataUtil);
		// The cache and the raw JSON are set up here, before any query runs. The metric methods
		// look up rows by resource ID in rawDataUtil.rawData and read table details from
		// serverDataTableCache.
		initializeDataCache("Server", serverDataTableCache);
		rawDataUtil.initializeRawJson(resIdList);
		setMonitorTypesforResIds();
	}

	@Override
	public String getData() {
		// Each metric method catches and logs its own failures, so a failure in one does not stop
		// the metrics after it. All four pass their lists to setMetricData before setMetricJson
		// builds the result.
		try {
			getDiskData();
			getMemoryData();
			getCPUData();
			getUptimeData();
			setMetricJson("server");
		} catch (Exception e) {
			AMLog.logLama("LamaIntegration :: Server :: Exception " + e.getMessage()); // No I18N
		}
		// jsonStr comes from the superclass and holds whatever setMetricJson left in it. If an
		// exception escapes before that call, the method still returns the field's current value.
		return jsonStr;
	}

	/**
	 * Collects disk samples for every monitor type. Types whose disk table is
	 * HostDiskUtilDataCollected are pooled into commonresIdList and read together later, and every
	 * other type is read from its own tables with its own data column.
	 */
	public void getDiskData() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> commonresIdList = new ArrayList<>();
		try {
			for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
				String key = entry.getKey();
				List<Long> values = entry.getValue();
				ArrayList<String> tablesList = new ArrayList<>();
				Map<String, Object> tableDetails = serverDataTableCache.get(key + "_DISK"); // No I18N
				// A type with no cache entry, or an empty one, contributes no disk data.
				if (tableDetails != null && !tableDetails.isEmpty()) {
					String table = (String) tableDetails.get("TABLENAME"); // No I18N

					// The shared table is matched case-insensitively. Its resource IDs are
					// deferred to the overload so that all such types are read in one query.
					if (table.equalsIgnoreCase("HostDiskUtilDataCollected")) { // No I18N
						commonresIdList.addAll(values);
						continue;
					}
					tablesList = getTablesList(tableDetails, key);

					String datacolumn = (String) tableDetails.get("DATACOLUMN"); // No I18N
					for (int j = 0; j < tablesList.size(); j++) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(tablesList.get(j).toString());
							// A name that does not pass matchTableNamePattern comes back as null,
							// and that table is skipped.
							if (tableName != null) {
								String query = getQuery(tableDetails, values, tableName);

								ps = AMConnectionPool.getPreparedStatement(query.toString());
								// getQuery is expected to build a statement with exactly two
								// placeholders, bound here as the start and end of the window.
								ps.setLong(1, this.startTime);
								ps.setLong(2, this.endTime);
								AMLog.logLama("Server :  getDiskData " + query + " Starttime :: " + this.startTime + " EndTime :: " + this.endTime); // No I18N
								rs = AMConnectionPool.executeQuery(ps);
								while (rs.next()) {
									String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
									long diskUtilization = rs.getLong(datacolumn);
									diskData.add(diskUtilization);
									rawDataUtil.rawData.get(resID).computeMetric(DISK, diskUtilization);
								}
								// Unlike the other metric loops, this flag is set once the query
								// has run, even if it returned no rows.
								dataAvailable = true;
							}
						} catch (Exception e1) {
							AMLog.logLama("Exception Occured for Monitor Type : " + key + "Metric :: DISK Exception Message :: " + e1.getMessage()); // No I18N
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
							// Nulling rs and ps after closing them keeps the outer finally from
							// closing the last statement a second time.
							rs = null;
							ps = null;
						}
					}
				}

			}
			// This runs after all monitor types have been visited, so the pooled IDs from every
			// type go into a single query. It runs even when the list is empty.
			getDiskData(commonresIdList);
			setMetricData(diskData, DISK);
		} catch (Exception e) {
			AMLog.logLama("Exception Occured for Monitor Type : Metric :: DISK Exception Message :: " + e.getMessage());  // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	/**
	 * Reads DISKUTIL for the given IDs from the shared disk table, in the window collectiontime >
	 * startTime and collectiontime <= endTime. A sample taken exactly at startTime is left out,
	 * and one taken at endTime is kept.
	 */
	public void getDiskData(List<Long> resIds) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, DISKUTIL " + "  FROM HostDiskUtilDataCollected WHERE RESOURCEID IN "+DBUtil.getInConditonQueryfromListLong(resIds) + " " +
					"AND collectiontime>? AND collectiontime<=?"; // No I18N
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setLong(1, this.startTime);
			ps.setLong(2, this.endTime);
			AMLog.logLama("Server :  getDiskData "+query+" Starttime :: "+  this.startTime + " EndTime :: "+ this.endTime); // No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				dataAvailable = true;
				String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
				long diskUtilization = rs.getLong("DISKUTIL");
				diskData.add(diskUtilization);
				rawDataUtil.rawData.get(resID).computeMetric(DISK, diskUtilization);
			}
		} catch (Exception e) {
			AMLog.logLama("Exception Occured for Monitor Type : Metric :: DISK Exception Message :: " + e.getMessage());  // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	/**
	 * Collects uptime samples. Types whose uptime table is AM_HOST_CONFIG_INFO are pooled for the
	 * overload, and other types are read from their own tables. Blank or null values are skipped.
	 */
	public void getUptimeData() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> commonresIdList = new ArrayList<>();
		try {
			for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
				String key = entry.getKey();
				List<Long> values = entry.getValue();

				ArrayList<String> tablesList = new ArrayList<>();
				Map<String, Object> tableDetails = serverDataTableCache.get(key + "_UPTIME"); // No I18N

				if (tableDetails != null && !tableDetails.isEmpty()) {

					String table = (String) tableDetails.get("TABLENAME"); // No I18N

					if (table.equalsIgnoreCase("AM_HOST_CONFIG_INFO")) { // No I18N
						commonresIdList.addAll(values);
						continue;
					}
					tablesList = getTablesList(tableDetails, key);

					String datacolumn = (String) tableDetails.get("DATACOLUMN"); // No I18N

					for (int j = 0; j < tablesList.size(); j++) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(tablesList.get(j).toString());
							if (tableName != null) {
								String query = getQuery(tableDetails, values, tableName);

								ps = AMConnectionPool.getPreparedStatement(query.toString());
								ps.setLong(1, this.startTime);
								ps.setLong(2, this.endTime);
								AMLog.logLama("Server :  getUptimeData " + query + " Starttime :: " + this.startTime + " EndTime :: " + this.endTime); // No I18N
								rs = AMConnectionPool.executeQuery(ps);
								while (rs.next()) {
									String uptime = rs.getString(datacolumn);
									if (uptime != null && !uptime.equals("")) {
										String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
										// uptime is stored as days:hours:minutes:seconds
										String[] uptimeArr = uptime.split(":"); // No I18N
										// Turns "days:hours:minutes:seconds" into minutes. The
										// seconds are divided by 60 as longs before the cast, so
										// "2:03:15:45" gives 2880 + 180 + 15 + 0 = 3075. A value
										// with fewer than four parts throws, and the rest of that
										// table is skipped.
										Long upTimeinMin = Long.parseLong(uptimeArr[0]) * 24 * 60
												+ Long.parseLong(uptimeArr[1]) * 60 + Long.parseLong(uptimeArr[2])
												+ Math.round((double) (Long.parseLong(uptimeArr[3]) / 60));
										uptimeData.add(upTimeinMin);
										rawDataUtil.rawData.get(resID).computeMetric(UPTIME, upTimeinMin);
										dataAvailable = true;
									}
								}
							}
						} catch (Exception e1) {
							AMLog.logLama("getUptimeData : Exception Occured for Monitor Type : " + key + "Metric :: UPTIME Exception Message :: " + e1.getMessage()); // No I18N
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
							rs = null;
							ps = null;
						}
					}
				}

			}
			getUptimeData(commonresIdList);
			setMetricData(uptimeData, UPTIME);
		} catch (Exception e) {
			AMLog.logLama("getUptimeData : Exception Occured for Monitor Type : Metric :: UPTIME Exception Message :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Reads the config value with ATTRIBUTEID 10008 for each given ID. No time window is bound, so
	 * each resource yields whatever value is stored regardless of startTime and endTime.
	 */
	public void getUptimeData(List<Long> resIds) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String uptime = null;
		try {
			String query = "SELECT RESOURCEID, CONFVALUE " + "  FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID IN "+DBUtil.getInConditonQueryfromListLong(resIds) +
					"AND ATTRIBUTEID = 10008"; // No I18N
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			rs = AMConnectionPool.executeQuery(ps);
			AMLog.logLama("Server :  getUptimeData "+query+" Starttime :: "+  this.startTime + " EndTime :: "+ this.endTime); // No I18N
			while (rs.next()) {
				uptime = rs.getString("CONFVALUE");
				if (uptime != null && !uptime.equals("")) {
					dataAvailable = true;
					String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
					String[] uptimeArr = uptime.split(":"); // No I18N
					// Uses the same conversion to minutes as the per-table loop: days×1440 +
					// hours×60 + minutes + whole seconds÷60 truncated.
					Long upTimeinMin= Long.parseLong(uptimeArr[0])*24*60+Long.parseLong(uptimeArr[1])*60+Long.parseLong(uptimeArr[2])+Math.round((double) (Long.parseLong(uptimeArr[3])/60));
					rawDataUtil.rawData.get(resID).computeMetric(UPTIME, upTimeinMin);
					uptimeData.add(upTimeinMin);
				}
			}

		} catch (Exception e) {
			AMLog.logLama("getUptimeData : Exception Occured for Monitor Type : Metric :: UPTIME Exception Message :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	/**
	 * Reads CPUUTIL from the shared CPU and memory table for the pooled IDs, in the same half-open
	 * window as the disk query.
	 */
	public void getCPUData(List<Long> resIds) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, CPUUTIL " + " FROM HostCpuMemDataCollected WHERE RESOURCEID IN "+DBUtil.getInConditonQueryfromListLong(resIds) +
					" AND collectiontime>? AND collectiontime<=?"; // No I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.startTime);
			ps.setLong(2, this.endTime);
			AMLog.logLama("Server :  getCPUData "+query+" Starttime :: "+  this.startTime + " EndTime :: "+ this.endTime); // No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// The flag is set per row, so it turns true only when at least one sample falls in
				// the window.
				dataAvailable = true;
				String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
				cpudata.add(rs.getLong("CPUUTIL"));
				// If an ID has no rawData entry or a row cannot be processed, the exception ends
				// the whole loop. The samples already added stay in cpudata.
				rawDataUtil.rawData.get(resID).computeMetric(CPU, rs.getLong("CPUUTIL"));
			}
		} catch (Exception e) {
			AMLog.logLama("Server :  getCPUData Exception :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Reads PHYMEMUTIL from the same table the CPU overload uses, with the same window. The two
	 * overloads run as separate queries.
	 */
	public void getMemoryData(List<Long> resIds) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, PHYMEMUTIL " + "  FROM HostCpuMemDataCollected WHERE RESOURCEID IN "+ DBUtil.getInConditonQueryfromListLong(resIds)+
					" AND collectiontime>? AND collectiontime<=?"; // No I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.startTime);
			ps.setLong(2, this.endTime);
			AMLog.logLama("Server :  getMemoryData "+query+" Starttime :: "+  this.startTime + " EndTime :: "+ this.endTime); // No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				dataAvailable = true;
				String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
				memorydata.add(rs.getLong("PHYMEMUTIL"));
				rawDataUtil.rawData.get(resID).computeMetric(MEMORY, rs.getLong("PHYMEMUTIL"));
			}
		} catch (Exception e) {
			AMLog.logLama("Server :  getMemoryData Exception :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Collects CPU samples. Types whose CPU table is HostCpuMemDataCollected are pooled for the
	 * overload, and other types are read from their own tables through DATACOLUMN.
	 */
	public void getCPUData() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> commonresIdList = new ArrayList<>();
		try {
			for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
				String key = entry.getKey();
				List<Long> values = entry.getValue();

				ArrayList<String> tablesList = new ArrayList<>();

				Map<String, Object> tableDetails = serverDataTableCache.get(key + "_CPU"); // No I18N
				if (tableDetails != null && !tableDetails.isEmpty()) {
					String table = (String) tableDetails.get("TABLENAME"); // No I18N

					// The memory method checks the same table name, so a type mapped to the shared
					// table for both metrics is pooled by each method on its own.
					if (table.equalsIgnoreCase("HostCpuMemDataCollected")) { // No I18N
						commonresIdList.addAll(values);
						continue;
					}
					tablesList = getTablesList(tableDetails, key);

					String datacolumn = (String) tableDetails.get("DATACOLUMN"); // No I18N
					for (int j = 0; j < tablesList.size(); j++) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(tablesList.get(j).toString());
							if (tableName != null){
								String query = getQuery(tableDetails, values, tableName);

								ps = AMConnectionPool.getPreparedStatement(query.toString());
								ps.setLong(1, this.startTime);
								ps.setLong(2, this.endTime);
								AMLog.logLama("Server :  getCPUData " + query + " Starttime :: " + this.startTime + " EndTime :: " + this.endTime); // No I18N
								rs = AMConnectionPool.executeQuery(ps);
								while (rs.next()) {
									dataAvailable = true;
									String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
									cpudata.add(rs.getLong(datacolumn));
									rawDataUtil.rawData.get(resID).computeMetric(CPU, rs.getLong(datacolumn));
								}
							}
						} catch (Exception e1) {
							AMLog.logLama("Exception Occured for Monitor Type : " + key + "Metric :: CPU Exception Message :: " + e1.getMessage()); // No I18N
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
							rs = null;
							ps = null;
						}
					}
				}


			}
			// This runs after the loop, so all pooled types share one query, and its rows join
			// cpudata before setMetricData sees the list.
			getCPUData(commonresIdList);
			setMetricData(cpudata, CPU);
		} catch (Exception e) {
			AMLog.logLama("Exception Occured for Monitor Type : Metric :: CPU Exception Message :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	/**
	 * Collects memory samples in the same way as getCPUData, using the "_MEMORY" cache entries and
	 * the PHYMEMUTIL column for pooled types.
	 */
	public void getMemoryData() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> commonresIdList = new ArrayList<>();
		try {
			for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
				String key = entry.getKey();
				List<Long> values = entry.getValue();
				ArrayList<String> tablesList = new ArrayList<>();

				Map<String, Object> tableDetails = serverDataTableCache.get(key + "_MEMORY"); // No I18N
				if (tableDetails != null && !tableDetails.isEmpty()) {

					String table = (String) tableDetails.get("TABLENAME"); // No I18N

					if (table.equalsIgnoreCase("HostCpuMemDataCollected")) { // No I18N
						commonresIdList.addAll(values);
						continue;
					}
					tablesList = getTablesList(tableDetails, key);
					String datacolumn = (String) tableDetails.get("DATACOLUMN"); // No I18N
					for (int j = 0; j < tablesList.size(); j++) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(tablesList.get(j).toString());
							if (tableName != null) {
								String query = getQuery(tableDetails, values, tableName);

								ps = AMConnectionPool.getPreparedStatement(query);

								ps.setLong(1, this.startTime);
								ps.setLong(2, this.endTime);
								AMLog.logLama("Server :  getMemoryData " + query + " Starttime :: " + this.startTime + " EndTime :: " + this.endTime); // No I18N
								rs = AMConnectionPool.executeQuery(ps);

								while (rs.next()) {
									dataAvailable = true;
									String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID")); // No I18N
									memorydata.add(rs.getLong(datacolumn));
									rawDataUtil.rawData.get(resID).computeMetric(MEMORY, rs.getLong(datacolumn));
								}
							}
						} catch (Exception e1) {
							AMLog.logLama("Exception Occured for Monitor Type : " + key + "Metric :: MEMORY Exception Message :: " + e1.getMessage()); // No I18N
						} finally {
							// Each table's statement is released before the next table is queried,
							// so only one statement is open at a time.
							AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
							rs = null;
							ps = null;
						}
					}
				}

			}
			// Pooled IDs from every type are read here, and then the whole memorydata list, from
			// custom and shared tables alike, goes to setMetricData.
			getMemoryData(commonresIdList);
			setMetricData(memorydata, MEMORY);
		} catch (Exception e) {
			AMLog.logLama("Exception Occured for Monitor Type : Metric :: MEMORY Exception Message :: " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
