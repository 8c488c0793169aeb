package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MonitorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers that build scalar and tabular table names, look up attribute IDs,
 * and generate the SQL that alters or drops columns on monitor data tables.
 * Periodicity 1 means weekly tables, 2 means daily tables.
 */
public class ConfMonitorUtil {
	private static ConfMonitorUtil confUtil = null;
	private static DecimalFormat twoDecPer = new DecimalFormat(
			"###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));
	private static ArrayList attListConvertedFromConfToPerf = null;
	public static HashMap<Long, String> oracleJobsLastRunTime = new HashMap<Long, String>();
	HashMap<String, String> mType = new HashMap();
	ArrayList monTypesDaily = null;

	/**
	 * get static instance of ConfMonitorUtil
	 */
	public static ConfMonitorUtil getInstance() {
		if (confUtil == null) {
			confUtil = new ConfMonitorUtil();
		}
		return confUtil;
	}

	public String getScalarTableName(long timeunit, String monType,
			int periodicity) {
		StringBuffer tableName = new StringBuffer(getScalarTablePrefix(monType));
		tableName.append("_").append(getTableSuffix(timeunit, periodicity));
		return tableName.toString().toUpperCase();
	}

	public String getScalarTableName(long timeunit, String monType) {
		StringBuffer tableName = new StringBuffer(getScalarTablePrefix(monType));
		tableName.append("_").append(getTableSuffix(timeunit));
		return tableName.toString().toUpperCase();
	}

	/**
	 * Weekly suffix for a week that is split across months: moves to the
	 * Saturday of the week, or to the Sunday when in the first week of the month.
	 */
	public String getTableSuffix(long timeunit) {
		Calendar cal = Calendar.getInstance();
		// 604800000 ms is one week, so timeunit counts weeks from now. For example, timeunit 1
		// gives the same instant one week ahead and -1 one week back.
		cal.setTimeInMillis((System.currentTimeMillis() + (timeunit * 604800000L)));
		// Outside the first week of the month the suffix comes from that week's Saturday, and in
		// the first week from its Sunday. This gives a second weekly name for a week that crosses
		// a month boundary.
		if (cal.get(Calendar.WEEK_OF_MONTH) != 1) {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		} else {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		}
		return getFormattedWeek(cal.getTimeInMillis());
	}

	public String getTableSuffix(long timeunit, int periodicity) {
		// Periodicity 1 steps by weeks, and any other value steps by days of 86400000 ms, so
		// timeunit -2 with periodicity 2 is two days back.
		if(periodicity == 1) {
			return getFormattedWeek(System.currentTimeMillis() + (timeunit * 604800000L));
		} else {
			return getFormattedDate(System.currentTimeMillis() + (timeunit * 86400000L));
		}
	}

	public String getScalarTablePrefix(String monType) {
		return MonitorUtil.getInstance().getScalarTablePrefix(monType);
	}
	public String getFormattedDate(long time) {
		return MonitorUtil.getInstance().getFormattedDate(time);
	}
	public String getFormattedWeek(long time) {
		return MonitorUtil.getInstance().getFormattedWeek(time);
	}

	public String getCurrentScalarTableName(String monType, int periodicity) {
		return getScalarTableName(0, monType, periodicity);
	}

	public String getCurrentScalarTableName(String monType) {
		monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		// A type is daily only when it is in the configured daily list. A null list means weekly.
		if(monTypesDaily!=null && monTypesDaily.contains(monType)) {
			periodicity = 2;
		}
		return getCurrentScalarTableName(monType,periodicity);
	}

	public String getTabularTableName(long timeunit, String monType,
			String tName) {
		StringBuffer tableName = new StringBuffer(
				getTabularTablePrefix(monType, tName));
		tableName.append("_").append(getTableSuffix(timeunit));
		return tableName.toString().toUpperCase();
	}

	public String getTabularTableName(long timeunit, String monType,
			String tName, int periodicity) {
		StringBuffer tableName = new StringBuffer(
				getTabularTablePrefix(monType, tName));
		tableName.append("_").append(getTableSuffix(timeunit,periodicity));
		return tableName.toString().toUpperCase();
	}

	public String getTabularTablePrefix(String monType, String tName) {
		return MonitorUtil.getInstance().getTabularTablePrefix(monType, tName);
	}

	public String getCurrentTabularTableName(String monType, String tableID,int periodicity) {
		return getTabularTableName(0, monType, tableID,periodicity);
	}

	public String getCurrentTabularTableName(String monType, String tableID) {
		monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		if(monTypesDaily!=null && monTypesDaily.contains(monType)) {
			periodicity = 2;
		}
		return getCurrentTabularTableName(monType,tableID,periodicity);
	}

	/**
	 * Method return the attributeID for a given resource type,attribute name
	 * and tablename from the hashmap.
	 *
	 * @param resourceType
	 * @param attributeName
	 * @return
	 */
	public String getAttributeID(String resourceType, String attributeName,
			String tableName) {
		return getAttributeID(resourceType, attributeName, tableName, false);
	}

	public String getAttributeID(String resourceType, String attributeName,
			String tableName, boolean tableWithNoMO) {
		HashMap nameidMap = ConfMonitorConfiguration.getInstance()
				.getNamevsidMap(resourceType);
		/*
		 * if attribute cache not available load monitor type to cache for
		 * further use
		 */
		if (nameidMap == null || nameidMap.isEmpty()) {
			ArrayList monitor = new ArrayList();
			monitor.add(resourceType);
			// check attribute cache and generate for the monitor
			ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,
					ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
			nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(
					resourceType);
		}

		StringBuffer key = new StringBuffer(resourceType);
		// Tabular attributes are keyed resourceType_tableName_ROW_attributeName, and scalar ones,
		// or any call with tableWithNoMO set, are keyed resourceType_attributeName.
		if ((tableName != null && !tableName.equals("")) && !tableWithNoMO) {
			key.append("_").append(tableName).append("_ROW");
		}
		key.append("_").append(attributeName);
		// A missing key yields the four-letter string "null", not a null reference.
		return nameidMap.get(key.toString().trim()) + "";
	}

	public HashMap generateAttIDCache(ArrayList<String> types) {
		HashMap<String, String> attIdCache = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList<String> pstypes = new ArrayList<String>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT RESOURCETYPE,ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE");
			boolean isValidMonitorType = false;
			for (String montype : types) {
				if (DBUtil.isValidMonitorType(montype)) {
					isValidMonitorType = true;
					// Matching is by prefix through LIKE type%, so rows for any resource type
					// starting with the given type are cached too, keyed by the full type read
					// back.
					sb.append(" RESOURCETYPE LIKE ?");
					sb.append(" OR");
					pstypes.add(montype + "%");
				}
			}
			if (isValidMonitorType && pstypes.size() > 0) {
				// This drops the final "OR". Types rejected by DBUtil.isValidMonitorType add
				// neither a clause nor a parameter, and if none pass no query runs and an empty
				// map is returned.
				sb.delete(sb.length() - 2, sb.length());
				ps = AMConnectionPool.getPreparedStatement(sb.toString());
				for (int i = 0; i < pstypes.size(); i++) {
					ps.setString(i + 1, pstypes.get(i));
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					String resType = rs.getString(1);
					String attrName = rs.getString(2);
					int attID = rs.getInt(3);
					sb = new StringBuilder();
					sb.append(resType).append("_").append(attrName);
					attIdCache.put(sb.toString(), attID + "");
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so a partially filled or empty map is returned.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attIdCache;
	}

	public static long getLastDiscoveredTime(long resId) {
		ResultSet rs = null;
		long discoveredTime = -1;
		try {
			rs = AMConnectionPool
					.executeQueryStmt("Select DISCOVEREDTIME from AM_MONITOR_DISCOVER_INFO where LATEST = 1 and RESOURCEID="
							+ resId);
			if (rs.next()) {
				discoveredTime = rs.getLong("DISCOVEREDTIME");
			}
		} catch (Exception e) {
			AMLog
					.debug("NewMonitorUtil :: getLastDiscoveredTime : Exception occur in last disovered time of the monitor "
							+ resId + " with error " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return discoveredTime;
	}

	public static long getArchivalTableUpdateTime(long time) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		// The result is 00:15:01.000 on the day after time, in the default time zone. For example,
		// 14:30 on the 5th gives 00:15:01 on the 6th.
		cldr.add(Calendar.DAY_OF_YEAR, 1);
		cldr.set(Calendar.HOUR_OF_DAY, 0);
		cldr.set(Calendar.SECOND, 1);
		cldr.set(Calendar.MILLISECOND, 0);
		cldr.set(Calendar.MINUTE, 15);
		return cldr.getTimeInMillis();
	}

	public static boolean isSameDate(long time, long time2) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		Date currentTimeAsDate2 = new Date(time2);
		java.util.Calendar cldr2 = java.util.Calendar.getInstance();
		cldr2.setTime(currentTimeAsDate2);
		// Compares calendar year and day of year in the default time zone, not elapsed time.
		if ((cldr.get(Calendar.YEAR) == cldr2.get(Calendar.YEAR))
				&& (cldr.get(Calendar.DAY_OF_YEAR) == cldr2
						.get(Calendar.DAY_OF_YEAR)))
			return true;
		else
			return false;
	}

	public static boolean dataCleanupProcessCheck(long time, long time2) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		// This returns true only when time falls on a Saturday and on a different day of year from
		// time2. Only day of year is compared, so the same date in another year counts as the same
		// day.
		if (cldr.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
			return false;
		Date currentTimeAsDate2 = new Date(time2);
		java.util.Calendar cldr2 = java.util.Calendar.getInstance();
		cldr2.setTime(currentTimeAsDate2);
		int dayDiff = cldr.get(Calendar.DAY_OF_YEAR)
				- cldr2.get(Calendar.DAY_OF_YEAR);
		if (dayDiff != 0)
			return true;
		else
			return false;
	}

	public static boolean isWeeklyTableUpdate(long time) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		// DAY_OF_WEEK 1 is Sunday, so this is true on Sundays and on the first day of any month.
		if (cldr.get(Calendar.DAY_OF_WEEK) == 1
				|| cldr.get(Calendar.DATE) == 1)
			return true;
		else
			return false;
	}

	public ArrayList getCurrentTable(String monType, String uiTableName) {
		ArrayList<String> tableNames = new ArrayList<String>();
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monType)) {
			periodicity = 2;
		}
		// A non-empty uiTableName selects the tabular table, otherwise the scalar one. Only the
		// current period's table is returned.
		if ((uiTableName != null) && (!uiTableName.equals(""))) {
			tableNames.add(getTabularTableName(0, monType, uiTableName,
					periodicity));
		} else {
			tableNames.add(getScalarTableName(0, monType, periodicity));
		}
		return tableNames;
	}

	/**
	 * Method returns the tablelists for given monitortype, table name and time range.
	 * 
	 * @param monType
	 * @param uiTableName
	 * @param startTime
	 * @param endTime
	 * @return HashMap with tableName-Arraylist(TableNames for the tablePrefix)
	 */
	public HashMap<String, ArrayList> getTables(String monType,
			String uiTableName, long startTime, long endTime) {
		return MonitorUtil.getInstance().getTables(monType, uiTableName,
				startTime, endTime);
	}

	public HashMap<String, ArrayList> getTablesForAttribute(String attributeid,
			long startTime, long endTime) {
		HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
		ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		String tablePrefix = null;
		ResultSet rs = null;
		try {
			// A non-numeric id, a missing row or a query error leaves periodicity 1 and
			// tablePrefix null, so the returned map is keyed by null.
			String query = "select ARCHIVETABLE_PREFIX ,PERIODICITY from AM_ATTRIBUTES_ARCHIVAL where ATTRIBUTEID="
					+ Long.parseLong(attributeid);
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				periodicity = rs.getInt("PERIODICITY");
				tablePrefix = rs.getString("ARCHIVETABLE_PREFIX");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		ArrayList<String> tablesList = new ArrayList<String>();

		// ranges longer than a week
		if ((endTime - startTime) > 604800000L) {
			getSuffixPart(tablesList, tablePrefix, startTime, endTime,
					periodicity, true);
		} else
			getSuffixPart(tablesList, tablePrefix, startTime, endTime,
					periodicity);
		tabularMap.put(tablePrefix, tablesList);
		return tabularMap;
	}

	public void getSuffixPart(ArrayList tablesList, String tablePrefix,
			long startTime, long endTime, int periodicity) {
		getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity,
				false);
	}

	public void getSuffixPart(ArrayList tablesList, String tablePrefix,
			long startTime, long endTime, int periodicity, boolean isLongPeriod) {
		MonitorUtil.getInstance().getSuffixPart(tablesList, tablePrefix,
				startTime, endTime, periodicity, isLongPeriod);
	}

	public ArrayList<String> getAttlistForPrefix(String prefix) {
		ArrayList<String> attList = new ArrayList<String>();
		attList = ConfMonitorConfiguration.getInstance().getAttidsForPrefix(
				prefix);
		return attList;
	}

	private String getFinalTableForDayOrWeek(int periodicity, String montype,
			boolean isTabular, String monitorTableName) {
		String tablename = null;
		try {
			// -1 means no schedule is known, and the method then returns null. Unlike the other
			// name builders, this name is not upper-cased.
			long nextCreationTimeInMillis = ConfMonitorConstants.getLatestConfSchedule();
			if (nextCreationTimeInMillis != -1L) {
				String prefix = "", suffix = "";
				if (isTabular) {
					prefix = ConfMonitorUtil.getInstance()
							.getTabularTablePrefix(montype, monitorTableName);
				} else {
					prefix = ConfMonitorUtil.getInstance()
							.getScalarTablePrefix(montype);
				}
				// Any periodicity other than 1 is treated as daily.
				if (periodicity == 1) {
					suffix = ConfMonitorUtil.getInstance().getFormattedWeek(
							nextCreationTimeInMillis);
				} else {
					suffix = ConfMonitorUtil.getInstance().getFormattedDate(
							nextCreationTimeInMillis);
				}
				tablename = prefix + "_" + suffix;
				AMLog
						.debug("ConfMonitorUtil.getFinalTableForDayOrWeek() :: Tablename "
								+ tablename
								+ " and NextTableCreationTime = "
								+ nextCreationTimeInMillis);
			} else {
				AMLog
						.debug("ConfMonitorUtil.getFinalTableForDayOrWeek() :: There is no latest scheduletime...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tablename;
	}

	/**
	 * Adds the given string and numeric attribute columns to the scalar data
	 * tables of the monitor type.
	 * 
	 * @param monitorType
	 * @param attributeLists string attributes at index 0, numeric attributes at index 1
	 */
	public static void alterDataTables(String monitorType,
			ArrayList attributeLists) {
		ArrayList stringattributes = (ArrayList) attributeLists.get(0);
		ArrayList numericattributes = (ArrayList) attributeLists.get(1);
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		// On mssql the statement has one leading ADD followed by a comma list, for example "ADD
		// [a] <type>,[b] <type>". Other databases repeat ADD for every column.
		if (System.getProperty("am.dbserver.type") != null
				&& System.getProperty("am.dbserver.type").equals("mssql"))
		{
			query.append(" ADD ");
		}
		for (Object colName : stringattributes) {
			if (System.getProperty("am.dbserver.type") != null
					&& System.getProperty("am.dbserver.type").equals("mssql"))
			{
				query.append("[").append(colName).append("]");
			} else {
				query.append(" ADD ").append(getSpecialCharToAppend());
				query.append(colName);
				query.append(getSpecialCharToAppend()).append(" ");
			}
			query.append(getStringDataType());
			query.append(",");
		}
		for (Object colName : numericattributes) {
			if (System.getProperty("am.dbserver.type") != null
					&& System.getProperty("am.dbserver.type").equals("mssql"))
			{
				query.append("[").append(colName).append("]");
			} else {
				query.append(" ADD ").append(getSpecialCharToAppend());
				query.append(colName);
				query.append(getSpecialCharToAppend()).append(" ");
			}
			query.append(getNumericDataType());
			query.append(",");
		}

		// This removes the trailing comma. At least one column is expected: with both lists empty
		// on a non-mssql database the buffer is empty, and delete(-1, 0) throws.
		query.delete(query.length() - 1, query.length());

		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, false, null);

		// Weekly types cover timeunit 0 and 1, the current and next week. Daily types cover 0
		// through 7, today and the next seven days, which is eight tables. Each table's failure is
		// only logged, so the remaining tables are still altered.
		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String scalarTable = getInstance().getScalarTableName(timeunit,
					monitorType, periodicity);
			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					scalarTable).append(query));

			if (periodicity == 1) {
				// Weekly tables may also exist under the split-week name from the two-argument
				// getScalarTableName, so that table gets the same ALTER.
				if (isSplitWeek(timeunit)) {
					executeTableQueries(new StringBuffer("ALTER TABLE ")
							.append(
									getInstance().getScalarTableName(
											timeunit, monitorType)).append(
											query));
				}
			}

			// The loop stops after altering the table for the latest scheduled creation time. When
			// finalTable is null the whole range is altered.
			if (scalarTable.equals(finalTable)) {
				break;
			}
		}
	}

	/**
	 * method to run the queries run on the tables
	 *
	 * @param queryToExecute
	 */
	public static void executeTableQueries(StringBuffer queryToExecute) {
		// Failures are logged at debug level and swallowed, so callers continue with the next
		// table.
		try {
			AMConnectionPool.executeUpdateStmt(queryToExecute.toString());
		} catch (Exception ex) {
			AMLog.debug("[ConfMonitors]: Exception while executing conf Replace table Queries:" + ex.getMessage());
		}
	}

	/**
	 * Adds the given string and numeric attribute columns to the tabular data
	 * tables of the monitor type.
	 * 
	 * @param monitorType
	 * @param tName
	 * @param stratts
	 * @param numatts
	 */
	public static void alterTabularDataTables(String monitorType, String tName,
			ArrayList stratts, ArrayList numatts) {
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		if (System.getProperty("am.dbserver.type") != null
				&& System.getProperty("am.dbserver.type").equals("mssql"))
		{
			query.append(" ADD ");
		}
		for (Object colName : stratts) {
			if (System.getProperty("am.dbserver.type") != null
					&& System.getProperty("am.dbserver.type").equals("mssql")) {
				query.append("[").append(colName).append("]");
			} else {
				query.append(" ADD ").append(getSpecialCharToAppend());
				query.append(colName);
				query.append(getSpecialCharToAppend());
				query.append(" ");
			}
			query.append(getStringDataType());
			query.append(",");
		}
		for (Object colName : numatts) {
			if (System.getProperty("am.dbserver.type") != null
					&& System.getProperty("am.dbserver.type").equals("mssql")) {
				query.append("[").append(colName).append("]");
			} else {
				query.append(" ADD ").append(getSpecialCharToAppend());
				query.append(colName);
				query.append(getSpecialCharToAppend());
				query.append(" ");
			}
			query.append(getNumericDataType());
			query.append(",");
		}
		// This removes the trailing comma. With no columns at all on a non-mssql database the
		// buffer is empty, and the delete throws.
		query.delete(query.length() - 1, query.length());

		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, true, tName);

		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String tabularTable = getInstance().getTabularTableName(timeunit,
					monitorType, tName, periodicity);
			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					tabularTable).append(query));
			if (periodicity == 1) {
				if (isSplitWeek(timeunit)) {
					executeTableQueries(new StringBuffer("ALTER TABLE ")
							.append(
									getInstance().getTabularTableName(
											timeunit, monitorType, tName)).append(
											query));
				}
			}
			// The loop stops after altering the table for the latest scheduled creation time. A
			// null finalTable means the full range is altered.
			if (tabularTable.equals(finalTable)) {
				break;
			}
		}
	}

	/**
	 * Method returns list of tables to alter
	 * 
	 * @param monitorType
	 * @param tName
	 * @return ArrayList containing tablenames
	 */
	public static ArrayList getListOfTablesToAlter(String monitorType,
			String tName) {
		ArrayList tablesList = new ArrayList();
		try {
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
					.getMonitorTypesDaily();
			int dcTablePeriod = (monTypesDaily != null && monTypesDaily
					.contains(monitorType)) ? 7 : 1;
			int periodicity = (monTypesDaily != null && monTypesDaily
					.contains(monitorType)) ? 2 : 1;

			for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

				// A null or blank tName selects scalar tables. Unlike the alter methods, this list
				// does not stop at the latest scheduled table.
				String tableName = (tName != null && !tName.trim()
						.equals("")) ? getInstance()
						.getTabularTableName(timeunit,
								monitorType, tName,
								periodicity)
						: getInstance().getScalarTableName(
								timeunit, monitorType, periodicity);
				tablesList.add(tableName);
				if (periodicity == 1) {
					if (isSplitWeek(timeunit)) {
						tableName = (tName != null && !tName
								.trim().equals("")) ? getInstance()
								.getTabularTableName(
										timeunit, monitorType,
										tName)
								: getInstance()
								.getScalarTableName(
										timeunit, monitorType);
						// Only split-week names are checked for duplicates before being added.
						if (!tablesList.contains(tableName)) {
							tablesList.add(tableName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tablesList;
	}

	/**
	 * Drops the given columns from the tabular data tables of the monitor type.
	 * 
	 * @param monitorType
	 * @param tName
	 * @param columns
	 */
	public static void dropTabularTableColumns(String monitorType,
			String tName, ArrayList columns) {
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		// MySQL needs DROP COLUMN before every column, while other databases take one DROP COLUMN
		// and a comma list. This uses DBQueryUtil.getDBType rather than the am.dbserver.type
		// property used by the alter methods.
		if (!DBQueryUtil.getDBType().equals("mysql")) {
			query.append(" DROP COLUMN ");
		}
		for (Object colName : columns) {
			if (DBQueryUtil.getDBType().equals("mysql")) {
				query.append(" DROP COLUMN ");
			}
			query.append(getSpecialCharToAppend());
			query.append(colName);
			query.append(getSpecialCharToAppend());
			query.append(",");
		}
		// This removes the trailing comma. An empty column list on MySQL leaves an empty buffer,
		// and the delete throws.
		query.delete(query.length() - 1, query.length());

		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, true, tName);

		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String tabularTable = getInstance().getTabularTableName(timeunit,
					monitorType, tName, periodicity);

			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					tabularTable).append(query));

			if (periodicity == 1) {
				if (ConfMonitorUtil.isSplitWeek(timeunit)) {
					executeTableQueries(new StringBuffer("ALTER TABLE ")
					.append(
							getInstance().getTabularTableName(
									timeunit, monitorType, tName)).append(
											query));
				}
			}
			if (tabularTable.equals(finalTable)) {
				break;
			}
		}
	}
}
