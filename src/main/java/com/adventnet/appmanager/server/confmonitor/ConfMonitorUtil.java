/*
 * Builds names of date-suffixed scalar and per-table monitor data tables (weekly or daily), runs
 * DDL that adds, drops or retypes their columns, and reads collected, configuration and graph
 * values into the maps a monitor page renders. getDataforResource drives reading: it picks
 * attribute lists and tables, has getAttributeListAvailable build select lists, appendTableName
 * bind them to each real table and getQueries write SQL, then getValues, getRowdata and
 * getGraphValues run it. For table views setTableDetailValues must run first, since the ROWIDS and
 * QUERY-CONDITION buffers it puts in tableDetails feed later queries. Shared state is the lazy
 * singleton and two static caches.
 */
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
import com.adventnet.appmanager.util.Constants;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import org.apache.commons.collections4.map.MultiValueMap;
import java.util.Hashtable;
import java.sql.ResultSetMetaData;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.utilities.stringutils.StrUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;
import org.w3c.dom.Element;
import java.util.StringTokenizer;
import org.joor.Reflect;

/**
 * Helpers that build scalar and tabular table names, look up attribute IDs,
 * and generate the SQL that alters or drops columns on monitor data tables.
 * Periodicity 1 means weekly tables, 2 means daily tables.
 */
public class ConfMonitorUtil {
	/**
	 * Created on the first getInstance call and handed out by every later call, so instance fields
	 * such as mType and monTypesDaily are shared by all callers.
	 */
	private static ConfMonitorUtil confUtil = null;
	/**
	 * Formats with at most two decimals and comma grouping, using English symbols so the decimal
	 * mark is always '.' whatever the default locale; for example 1234.567 becomes "1,234.57" and
	 * 5.0 becomes "5".
	 */
	private static DecimalFormat twoDecPer = new DecimalFormat(
			"###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Attribute ids queued by addAttListConvertedFromConfToPerf;
	 * deleteAttListConvertedFromConfToPerf deletes their AM_CONFIGURATION_INFO rows and then
	 * resets this field to null, so null and empty both mean nothing is queued.
	 */
	private static ArrayList attListConvertedFromConfToPerf = null;
	/**
	 * Resource id of a scheduled job row mapped to its newest LAST_START_TIME value; filled by the
	 * job cache loader near the end of the class, which adds or overwrites entries but never
	 * clears old ones.
	 */
	public static HashMap<Long, String> oracleJobsLastRunTime = new HashMap<Long, String>();
	/**
	 * Filled by addtoTypemapping; getConfRawDataTablesSansScalarAttsQuery stores each monitor type
	 * here under a lowercased key with spaces and the listed punctuation removed.
	 */
	HashMap<String, String> mType = new HashMap();
	/**
	 * Holds the daily monitor type list last read by the getCurrent*TableName overloads; it is
	 * reloaded from ConfMonitorConfiguration on every such call rather than reused.
	 */
	ArrayList monTypesDaily = null;

	/**
	 * get static instance of ConfMonitorUtil
	 */
	public static ConfMonitorUtil getInstance() {
		// The null check and assignment are not guarded, so the instance is built on first use.
		if (confUtil == null) {
			confUtil = new ConfMonitorUtil();
		}
		return confUtil;
	}

	/**
	 * Joins the type's scalar prefix, "_" and a week or day suffix, then upper-cases the whole
	 * name; timeunit counts periods from now, so timeunit 1 with periodicity 2 names tomorrow's
	 * daily table and timeunit -1 with periodicity 1 names last week's table.
	 */
	public String getScalarTableName(long timeunit, String monType,
			int periodicity) {
		StringBuffer tableName = new StringBuffer(getScalarTablePrefix(monType));
		tableName.append("_").append(getTableSuffix(timeunit, periodicity));
		return tableName.toString().toUpperCase();
	}

	/**
	 * Uses the single-argument getTableSuffix, which gives the second name of a week that spans
	 * two months; the alter and drop methods call this only when isSplitWeek(timeunit) is true, so
	 * both halves of such a week get the same change.
	 */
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
		// Moves now forward or back by timeunit whole weeks before the day inside that week is
		// picked.
		cal.setTimeInMillis((System.currentTimeMillis() + (timeunit * 604800000L)));
		// WEEK_OF_MONTH 1 means the shifted date lies in the first calendar week of its month, so
		// the Sunday of that week is formatted; in any other week the Saturday is, which for a
		// week crossing a month end lies in the later or earlier month respectively.
		if (cal.get(Calendar.WEEK_OF_MONTH) != 1) {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		} else {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		}
		return getFormattedWeek(cal.getTimeInMillis());
	}

	/**
	 * Periodicity 1 steps by whole weeks and formats a week suffix; any other value steps by days
	 * of 86400000 ms and formats a date suffix, so periodicity 2 with timeunit -3 gives the suffix
	 * of three days ago.
	 */
	public String getTableSuffix(long timeunit, int periodicity) {
		if(periodicity == 1) {
			return getFormattedWeek(System.currentTimeMillis() + (timeunit * 604800000L));
		} else {
			return getFormattedDate(System.currentTimeMillis() + (timeunit * 86400000L));
		}
	}

	/**
	 * These three methods only forward to the MonitorUtil singleton, so prefix and suffix formats
	 * are decided there and are shared with the other table naming code.
	 */
	public String getScalarTablePrefix(String monType) {
		return MonitorUtil.getInstance().getScalarTablePrefix(monType);
	}
	public String getFormattedDate(long time) {
		return MonitorUtil.getInstance().getFormattedDate(time);
	}
	public String getFormattedWeek(long time) {
		return MonitorUtil.getInstance().getFormattedWeek(time);
	}

	/**
	 * timeunit 0 selects the table of the current week or day.
	 */
	public String getCurrentScalarTableName(String monType, int periodicity) {
		return getScalarTableName(0, monType, periodicity);
	}

	/**
	 * Periodicity is 2 (daily) only when the configured daily type list contains monType; a null
	 * list or an unlisted type gives 1 (weekly).
	 */
	public String getCurrentScalarTableName(String monType) {
		monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		if(monTypesDaily!=null && monTypesDaily.contains(monType)) {
			periodicity = 2;
		}
		return getCurrentScalarTableName(monType,periodicity);
	}

	/**
	 * Same split-week naming as the two-argument scalar variant, but with the per-table prefix
	 * built from monType and tName.
	 */
	public String getTabularTableName(long timeunit, String monType,
			String tName) {
		StringBuffer tableName = new StringBuffer(
				getTabularTablePrefix(monType, tName));
		tableName.append("_").append(getTableSuffix(timeunit));
		return tableName.toString().toUpperCase();
	}

	/**
	 * The prefix comes from MonitorUtil for the pair of monitor type and table name, so two tables
	 * of one type get distinct names such as PREFIXA_suffix and PREFIXB_suffix.
	 */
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

	/**
	 * timeunit 0 names the current period's table of the given UI table.
	 */
	public String getCurrentTabularTableName(String monType, String tableID,int periodicity) {
		return getTabularTableName(0, monType, tableID,periodicity);
	}

	/**
	 * Applies the same daily-list rule as getCurrentScalarTableName before naming the current
	 * tabular table.
	 */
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
		// tableWithNoMO false means a non-empty tableName is folded into the lookup key as a row
		// type.
		return getAttributeID(resourceType, attributeName, tableName, false);
	}

	public String getAttributeID(String resourceType, String attributeName,
			String tableName, boolean tableWithNoMO) {
		// The name-to-id cache is kept per resource type in ConfMonitorConfiguration; an absent or
		// empty map is rebuilt from the database before the lookup.
		HashMap nameidMap = ConfMonitorConfiguration.getInstance()
				.getNamevsidMap(resourceType);
		/*
		 * if attribute cache not available load monitor type to cache for
		 * further use
		 */
		if (nameidMap == null || nameidMap.isEmpty()) {
			// generateAttIDCache matches on the type as a prefix, so row types named after the
			// type, such as Type_Table_ROW, are loaded into the same map in one query.
			ArrayList monitor = new ArrayList();
			monitor.add(resourceType);
			// check attribute cache and generate for the monitor
			ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,
					ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
			nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(
					resourceType);
		}

		// The key is resourceType, then "_tableName_ROW" for table attributes, then
		// "_attributeName"; for example ("Type","Col","Tbl") gives "Type_Tbl_ROW_Col", while
		// ("Type","Col","") gives "Type_Col".
		StringBuffer key = new StringBuffer(resourceType);
		if ((tableName != null && !tableName.equals("")) && !tableWithNoMO) {
			key.append("_").append(tableName).append("_ROW");
		}
		key.append("_").append(attributeName);
		// Concatenating with "" turns a missing entry into the text "null" rather than a Java
		// null, and getColumns relies on comparing that text against configuration ids.
		return nameidMap.get(key.toString().trim()) + "";
	}

	/**
	 * Produces one query for all given types and maps "RESOURCETYPE_ATTRIBUTE" to the attribute id
	 * as text; types rejected by DBUtil.isValidMonitorType add no condition, and when none remain
	 * no query runs and an empty map is returned.
	 */
	public HashMap generateAttIDCache(ArrayList<String> types) {
		HashMap<String, String> attIdCache = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList<String> pstypes = new ArrayList<String>();
		try {
			StringBuilder sb = new StringBuilder();
			// Each valid type adds " RESOURCETYPE LIKE ? OR" and a bound pattern of the type
			// followed by "%", so "Foo" also matches rows of "FooBar" and "Foo_T_ROW", each stored
			// under its own type.
			sb.append("SELECT RESOURCETYPE,ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE");
			boolean isValidMonitorType = false;
			for (String montype : types) {
				if (DBUtil.isValidMonitorType(montype)) {
					isValidMonitorType = true;
					sb.append(" RESOURCETYPE LIKE ?");
					sb.append(" OR");
					pstypes.add(montype + "%");
				}
			}
			if (isValidMonitorType && pstypes.size() > 0) {
				// Removes the last two characters, the "OR" after the final condition; for one
				// type "...WHERE RESOURCETYPE LIKE ? OR" becomes "...WHERE RESOURCETYPE LIKE ? ".
				sb.delete(sb.length() - 2, sb.length());
				ps = AMConnectionPool.getPreparedStatement(sb.toString());
				// Parameters are bound in the order the patterns were collected, which matches the
				// order of the placeholders.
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
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attIdCache;
	}

	/**
	 * Returns DISCOVEREDTIME of the row marked LATEST = 1 for the resource, or -1 when there is no
	 * such row or the query fails.
	 */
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

	/**
	 * Returns 00:15:01.000 of the following day in the default time zone; an input at 18:40 on any
	 * day gives 00:15:01 of the next day, and an input at 00:05 also gives the next day, not the
	 * same day.
	 */
	public static long getArchivalTableUpdateTime(long time) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		cldr.add(Calendar.DAY_OF_YEAR, 1);
		cldr.set(Calendar.HOUR_OF_DAY, 0);
		cldr.set(Calendar.SECOND, 1);
		cldr.set(Calendar.MILLISECOND, 0);
		cldr.set(Calendar.MINUTE, 15);
		return cldr.getTimeInMillis();
	}

	/**
	 * Two instants count as the same date when year and day of year match in the default time
	 * zone, so the result can differ between servers in different zones.
	 */
	public static boolean isSameDate(long time, long time2) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		Date currentTimeAsDate2 = new Date(time2);
		java.util.Calendar cldr2 = java.util.Calendar.getInstance();
		cldr2.setTime(currentTimeAsDate2);
		if ((cldr.get(Calendar.YEAR) == cldr2.get(Calendar.YEAR))
				&& (cldr.get(Calendar.DAY_OF_YEAR) == cldr2
						.get(Calendar.DAY_OF_YEAR)))
			return true;
		else
			return false;
	}

	/**
	 * True only when time falls on a Saturday and its day of year differs from that of time2; the
	 * years are not compared, so the same day of year in another year also gives false.
	 */
	public static boolean dataCleanupProcessCheck(long time, long time2) {
		Date currentTimeAsDate = new Date(time);
		java.util.Calendar cldr = java.util.Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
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
		// True on Sundays and on the first day of any month.
		if (cldr.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| cldr.get(Calendar.DATE) == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns a one-element list holding the current tabular table when uiTableName is non-empty,
	 * else the current scalar table, with periodicity 2 for types in the daily list.
	 */
	public ArrayList getCurrentTable(String monType, String uiTableName) {
		ArrayList<String> tableNames = new ArrayList<String>();
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monType)) {
			periodicity = 2;
		}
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

	/**
	 * Reads ARCHIVETABLE_PREFIX and PERIODICITY for one attribute from AM_ATTRIBUTES_ARCHIVAL and
	 * returns a single-entry map of prefix to its table names for the range; without a row the
	 * prefix stays null and periodicity stays 1.
	 */
	public HashMap<String, ArrayList> getTablesForAttribute(String attributeid,
			long startTime, long endTime) {
		HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
		ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		String tablePrefix = null;
		ResultSet rs = null;
		try {
			// Long.parseLong keeps anything but a number out of the query; a non-numeric id throws
			// inside the try, so it is printed and the defaults are used.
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
		// The map key is the prefix as read, which is null when no archival row was found.
		tabularMap.put(tablePrefix, tablesList);
		return tabularMap;
	}

	/**
	 * Fills tablesList in place; this form passes isLongPeriod false.
	 */
	public void getSuffixPart(ArrayList tablesList, String tablePrefix,
			long startTime, long endTime, int periodicity) {
		getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity,
				false);
	}

	public void getSuffixPart(ArrayList tablesList, String tablePrefix,
			long startTime, long endTime, int periodicity, boolean isLongPeriod) {
		// The list is filled by MonitorUtil, so the same range-to-table rules apply as for
		// getTables.
		MonitorUtil.getInstance().getSuffixPart(tablesList, tablePrefix,
				startTime, endTime, periodicity, isLongPeriod);
	}

	/**
	 * The new list is replaced by whatever the configuration returns, so the result can be null;
	 * getDataforResource treats null as not yet cached and retries after loading.
	 */
	public ArrayList<String> getAttlistForPrefix(String prefix) {
		ArrayList<String> attList = new ArrayList<String>();
		attList = ConfMonitorConfiguration.getInstance().getAttidsForPrefix(
				prefix);
		return attList;
	}

	/**
	 * Names the table that the next scheduled table creation will produce: the scalar or tabular
	 * prefix, "_", and a week or date suffix of ConfMonitorConstants.getLatestConfSchedule(). It
	 * returns null when that time is -1 or on any error.
	 */
	private String getFinalTableForDayOrWeek(int periodicity, String montype,
			boolean isTabular, String monitorTableName) {
		String tablename = null;
		try {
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
				if (periodicity == 1) {
					suffix = ConfMonitorUtil.getInstance().getFormattedWeek(
							nextCreationTimeInMillis);
				} else {
					suffix = ConfMonitorUtil.getInstance().getFormattedDate(
							nextCreationTimeInMillis);
				}
				// The alter and drop loops stop once they reach this name, so tables after the
				// next scheduled one are not altered; with null they run through every timeunit up
				// to their limit.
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
		// Index 0 must hold the string column names and index 1 the numeric ones; each name
		// becomes one added column.
		ArrayList stringattributes = (ArrayList) attributeLists.get(0);
		ArrayList numericattributes = (ArrayList) attributeLists.get(1);
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		// Daily types are changed in eight tables, timeunit 0 to 7 (today and the next seven
		// days); weekly types in this week's and next week's tables, timeunit 0 and 1, so tables
		// created ahead of time already have the new columns.
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		// The database type is read from the system property am.dbserver.type here; on "mssql" one
		// leading " ADD " starts a comma list of bracketed columns, for example " ADD [a]
		// VARCHAR(255),[b] float(53)".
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
				// On other databases every column gets its own " ADD " and quotes from
				// getSpecialCharToAppend, for example " ADD `a` VARCHAR(255), ADD `b` DOUBLE" on
				// "mysql".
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

		// Removes the comma left after the last column so the clause can follow "ALTER TABLE name"
		// directly.
		query.delete(query.length() - 1, query.length());

		// Computed once, before the loop, so every iteration compares against the same cutoff
		// name.
		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, false, null);

		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String scalarTable = getInstance().getScalarTableName(timeunit,
					monitorType, periodicity);
			// The same column clause is applied to each period's table; executeTableQueries logs
			// and skips a failing statement, so a missing table does not stop the loop.
			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					scalarTable).append(query));

			// Only weekly tables can be split; for a week crossing a month boundary the split-week
			// table gets the same ALTER as the regular one.
			if (periodicity == 1) {
				if (isSplitWeek(timeunit)) {
					executeTableQueries(new StringBuffer("ALTER TABLE ")
							.append(
									getInstance().getScalarTableName(
											timeunit, monitorType)).append(
											query));
				}
			}

			// Stops after altering the table for the next scheduled creation, leaving later
			// periods alone.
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
		// Errors are logged at debug level and swallowed, so callers running a series of ALTERs
		// continue with the next table.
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
		// Follows the same period rules as alterDataTables: eight daily tables or two weekly ones,
		// plus split-week tables, stopping at the next scheduled table.
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		// Column syntax per database matches alterDataTables: one " ADD " and bracketed names on
		// "mssql", one " ADD " per quoted column elsewhere.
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
		// Drops the final comma; at least one string or numeric column is expected.
		query.delete(query.length() - 1, query.length());

		// The cutoff is computed for the tabular table identified by tName.
		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, true, tName);

		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String tabularTable = getInstance().getTabularTableName(timeunit,
					monitorType, tName, periodicity);
			// Each period's table of this UI table gets the same ADD clause.
			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					tabularTable).append(query));
			if (periodicity == 1) {
				// Weekly split weeks also alter the second table of that week.
				if (isSplitWeek(timeunit)) {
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

	/**
	 * Method returns list of tables to alter
	 * 
	 * @param monitorType
	 * @param tName
	 * @return ArrayList containing tablenames
	 */
	public static ArrayList getListOfTablesToAlter(String monitorType,
			String tName) {
		// Lists the same tables the alter and drop methods visit, without stopping at the next
		// scheduled table; a non-blank tName selects tabular names, otherwise scalar names.
		ArrayList tablesList = new ArrayList();
		try {
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
					.getMonitorTypesDaily();
			// Daily types span timeunit 0 to 7 with periodicity 2; all others 0 to 1 with
			// periodicity 1.
			int dcTablePeriod = (monTypesDaily != null && monTypesDaily
					.contains(monitorType)) ? 7 : 1;
			int periodicity = (monTypesDaily != null && monTypesDaily
					.contains(monitorType)) ? 2 : 1;

			for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

				String tableName = (tName != null && !tName.trim()
						.equals("")) ? getInstance()
						.getTabularTableName(timeunit,
								monitorType, tName,
								periodicity)
						: getInstance().getScalarTableName(
								timeunit, monitorType, periodicity);
				// The current period's table is always first, and updateDataType reads the
				// existing column type from index 0.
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
						// A split-week name is added only when not already present, so each table
						// appears once.
						if (!tablesList.contains(tableName)) {
							tablesList.add(tableName);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed and the names gathered so far are returned.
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
		// Visits the same tables as alterTabularDataTables, with the same stop at the next
		// scheduled table.
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance()
				.getMonitorTypesDaily();
		int dcTablePeriod = 1;
		int periodicity = 1;
		if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		// On "mysql" each column gets its own " DROP COLUMN "; elsewhere one leading " DROP COLUMN
		// " precedes a comma list, for example ' DROP COLUMN "a","b"'.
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
		// Removes the trailing comma after the last quoted column.
		query.delete(query.length() - 1, query.length());

		String finalTable = getInstance().getFinalTableForDayOrWeek(
				periodicity, monitorType, true, tName);

		for (long timeunit = 0L; timeunit <= dcTablePeriod; timeunit++) {

			String tabularTable = getInstance().getTabularTableName(timeunit,
					monitorType, tName, periodicity);

			// Failures, for example a column already gone, are logged by executeTableQueries and
			// the loop goes on.
			executeTableQueries(new StringBuffer("ALTER TABLE ").append(
					tabularTable).append(query));

			if (periodicity == 1) {
				// Weekly split weeks also drop the columns from the second table of that week.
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

	//Drops the given columns from all scalar tables of the given monitorType
	public static void dropColumns(String monitorType, ArrayList columns) {
		
		// Defaults describe a weekly type: two tables, timeunit 0 and 1.
		int dcTablePeriod = 1;
		int periodicity = 1;
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		
		if(monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		
		StringBuffer query = new StringBuffer();
		// Unlike dropTabularTableColumns, "pgsql" is handled like "mysql" here, with one " DROP
		// COLUMN " per column; the other types get a single leading one.
		if(!DBQueryUtil.getDBType().equals("mysql") && !DBQueryUtil.getDBType().equals("pgsql")) {
			query.append(" DROP COLUMN ");
		}
		for (Object colName : columns) {
			
			if(DBQueryUtil.getDBType().equals("mysql") || DBQueryUtil.getDBType().equals("pgsql")) {
				query.append(" DROP COLUMN ");
			}
			query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(colName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(","); 
		}
		query.delete(query.length()-1, query.length());
		
		// Scalar cutoff: no UI table name is passed.
		String finalTable = ConfMonitorUtil.getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, false, null);
		
		for(long timeunit = 0L ; timeunit <= dcTablePeriod;timeunit++) {
			String scalartable = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
			// Each period's scalar table gets the same DROP clause.
			ConfMonitorUtil.executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
			
			if(periodicity == 1) {
				if(isSplitWeek(timeunit)) {
					ConfMonitorUtil.executeTableQueries(new StringBuffer("ALTER TABLE ").append(ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType)).append(query));
				}
			}
			
			// Stops after the table for the next scheduled creation.
			if(scalartable.equals(finalTable)) {
				break;
			}
		}
	}

	/**
	 * Returns a CREATE TABLE template with the literal $table, which replaceTableName swaps for
	 * the real name. With numeric [cpu] and string [ver] on "mysql" it reads "CREATE TABLE $table
	 * (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT
	 * NULL,`cpu` DOUBLE,`ver` VARCHAR(255),PRIMARY KEY (RESOURCEID,COLLECTIONTIME))".
	 */
	public static StringBuffer getScalarCreateQuery(String monitorType, ArrayList scalarnumericNames, ArrayList scalarstringNames, ArrayList configids) {
		StringBuffer scalarQuery = new StringBuffer("CREATE TABLE $table");
		
		scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");    // No I18N
		
		if(scalarnumericNames != null && !scalarnumericNames.isEmpty()) {
			scalarQuery.append(getColumns(getNumericDataType(), scalarnumericNames,configids,monitorType,null));
		}
		
		if(scalarstringNames != null && !scalarstringNames.isEmpty()) {
			scalarQuery.append(getColumns(getStringDataType(), scalarstringNames,configids,monitorType,null));
		}
		
		// Every column piece ends with a comma, so the primary key clause completes the column
		// list.
		scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");    // No I18N
		return scalarQuery;
	}

	/**
	 * NUMERICNAMES and STRINGNAMES must both be lists, since getColumns iterates them without a
	 * null check; the template has no RESPONSETIME column.
	 */
	public static StringBuffer getTabularCreateQuery(String monitorType, HashMap table, ArrayList configids) {
		
		StringBuffer tabularQuery = new StringBuffer("CREATE TABLE $table");
		tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");    // No I18N
		
		tabularQuery.append(getColumns(getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids,monitorType,""+table.get("NAME")));
		tabularQuery.append(getColumns(getStringDataType(), (ArrayList) table.get("STRINGNAMES"), configids,monitorType,""+table.get("NAME")));
		
		// Rows that are their own managed objects get a key on (RESOURCEID, COLLECTIONTIME);
		// otherwise one resource has many rows per collection time, so no key is added.
		boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String)table.get("NAME"));
		if(addPrimaryKeyConstraint) {
			tabularQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");    // No I18N
		} else {
			// replace the trailing comma with the closing bracket
			tabularQuery.deleteCharAt(tabularQuery.length()-1);
			tabularQuery.append(")");
		}
		
		
		if(!addPrimaryKeyConstraint) {
			
			AMLog.debug("This table does not have primary column::"+table.get("NAME"));
		}

		return tabularQuery;
	}

	/**
	 * Emits "quoted name type," per column, skipping any column whose attribute id, looked up
	 * through getAttributeID, is in configIDs; tableName null looks up scalar attribute keys, a
	 * name looks up that table's row attribute keys.
	 */
	private static StringBuffer getColumns(String dataType, ArrayList columns,ArrayList configIDs,String monitorType,String tableName) {
		StringBuffer query = new StringBuffer();
		for (Object columnName : columns) {
			if(configIDs == null || configIDs.isEmpty() || !configIDs.contains(ConfMonitorUtil.getInstance().getAttributeID(monitorType, ""+columnName,tableName))) {
				query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
				query.append(dataType).append(",");    // No I18N
			}
		}	
		return query;
		
	}

	/**
	 * "mysql" gets DOUBLE; every other database type gets float(53).
	 */
	public static String getNumericDataType() {
		if(DBQueryUtil.getDBType().equals("mysql")) {
			return "DOUBLE";	
		}
		return "float(53)";
	}

	public static String getStringDataType() {
		return "VARCHAR(255)";	
	}

	/**
	 * Loads every row of AM_ARGS_<typeid> for the mapped type into resource id to mappedArgsName
	 * value and resource id to display name, then adds MAPPEDRESID_<attr> and
	 * MAPPEDDISPLAYNAME_<attr> wherever an attribute value equals a mapped value ignoring case.
	 * Returns a new map; errors give whatever was copied so far.
	 */
	public static HashMap includeTypeMapping(ArrayList values, String mappedResType, String mappedArgsName, String attrName, boolean isGroup) {
		long typeid = Long.parseLong(Constants.getTypeId(mappedResType));
		ResultSet rs = null;
		HashMap toReturn = new HashMap();
		HashMap<Long, String> monitorMap = new HashMap<Long, String>();
		HashMap<Long, String> monitorDisplayName = new HashMap<Long, String>();
		try {
			// The column name passes through DBQueryUtil.escapeDBColumn before going into the
			// select list.
			String column = DBQueryUtil.escapeDBColumn(mappedArgsName); //NO I18N
			String qry = "Select a.resourceid," + column + ",mo.DISPLAYNAME from AM_ARGS_" + typeid + " a JOIN AM_ManagedObject mo on a.RESOURCEID=mo.RESOURCEID" ; //NO I18N
			AMLog.debug("ConfMonitorUtil :: includeTypeMapping: Query to find monitor mapping :"+ qry);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				monitorMap.put(rs.getLong("resourceid"), rs.getString(2));
				monitorDisplayName.put(rs.getLong("resourceid"), rs.getString(3));
			}
			if(isGroup){
				// isGroup means values[0] is one flat map of attribute name to value, as
				// getDataforResource passes its VALUES map; that map is updated in place.
				HashMap<String, String> valueMap = (HashMap<String, String>) values.get(0);
				String value = valueMap.get(attrName);
				if(value != null && !value.equals("null") && !value.equals("")){
					// findFirst over a HashMap, so when several resources share the value the
					// chosen one is not fixed; -1 means no match.
					long mappedId = (long) monitorMap.entrySet().stream().filter(entry -> value.equalsIgnoreCase(entry.getValue())).map(Map.Entry::getKey).findFirst().orElse(-1L);
					if(mappedId != -1){
						valueMap.put("MAPPEDRESID_"+attrName, String.valueOf(mappedId));
						valueMap.put("MAPPEDDISPLAYNAME_"+attrName, monitorDisplayName.get(mappedId));
					}
				}
				if(valueMap.size() > 0){
					toReturn.putAll(valueMap);
				}
			} else {
				// Otherwise values[0] maps row ids to row maps, or carries the ordered rows under
				// ORDERBY-VALUES; entries that are not maps are skipped by the instanceof check.
				HashMap valueMap = (HashMap) values.get(0);
				
				boolean isOrderByExsit = false;
				
				
				Map<String, HashMap<String, String>> map = new LinkedHashMap<>();
				if(valueMap.containsKey("ORDERBY-VALUES") && valueMap.get("ORDERBY-VALUES") != null) {
					map = (LinkedHashMap)valueMap.get("ORDERBY-VALUES");
					isOrderByExsit = true;
				} else {
					map.putAll(valueMap);
				}
				for (Map.Entry<String, HashMap<String, String>> data : map.entrySet()) {
					
					if(data.getValue() instanceof HashMap) {
						HashMap<String , String> temp = new HashMap<String , String>();
						temp = data.getValue();
						// The upper-cased attribute key is tried first and the name as given is
						// the fallback.
						String attrValue = temp.get(attrName.toUpperCase());
						if(StringUtils.isBlank(attrValue)){
							attrValue = temp.get(attrName);
						}
						
						if(StringUtils.isNotBlank(attrValue) && !"null".equals(attrValue)){
							String finalAttrValue = attrValue;
						long mappedId = (long) monitorMap.entrySet().stream().filter(entry -> finalAttrValue.equalsIgnoreCase(entry.getValue())).map(Map.Entry::getKey).findFirst().orElse(-1L);
						if (mappedId != -1) {
							temp.put("MAPPEDRESID_" + attrName, String.valueOf(mappedId));
							temp.put("MAPPEDDISPLAYNAME_" + attrName, monitorDisplayName.get(mappedId));
						}
						AMLog.debug("ConfMonitorUtil :: includeTypeMapping: Found mapped monitor resourceid " + mappedId + " for attribute " + attrName + " with value " + attrValue);
						map.put(data.getKey(), temp);
					}else {
						AMLog.debug("Attribute value is "+temp.toString()+" - "+ attrValue);
					}
					}
				}
				
					if(valueMap.size() > 0){
						// valueMap itself loses ORDERBY-VALUES, and the updated ordered map is put
						// back into the result under the same key.
						if(isOrderByExsit) {
							valueMap.remove("ORDERBY-VALUES");
							toReturn.putAll(valueMap);
							toReturn.put("ORDERBY-VALUES", map);
						}else {
							toReturn.putAll(valueMap);	
						}
						
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("updateMapwithMappedId :: Exeption in getting linked resourceid of the attribute " + attrName + " with error " + e.getMessage());
			}
			finally{
			AMConnectionPool.closeResultSet(rs);
			}
			return toReturn;
	}

	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList, Properties timeProp) {
		// rowId -1 means no single row is selected.
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,-1L);
	}

	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList, Properties timeProp, long rowId) {
	
		// isTableGraph false asks for table or tab values rather than a table graph.
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,false, rowId);
	
	}

	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,boolean isTableGraph,long rowId){
		// Periodicity and Granularity must be present as strings; both are compared with equals
		// further down.
		String periodicity = (String) parameterList.get("Periodicity");
		String granularity = (String) parameterList.get("Granularity");
		ArrayList attributesinTab=new ArrayList();
		ArrayList graphAttributes=new ArrayList();
		ArrayList stringAttributesList=new ArrayList();
		ArrayList configAttributesList = new ArrayList();
		HashMap<String,String> attrIDWithDC=new HashMap<String,String>();
		HashMap tableDetails=null;
		HashMap toreturn = new HashMap();
		HashMap attributeValues = new HashMap();
		HashMap graphValues= new HashMap();
		HashMap toolTipValues = new HashMap();
		HashMap  aLinkValues = new HashMap();
		HashMap<String,String> queryForAttrWithDC = new HashMap<String,String>();
		HashMap graphProperties = null;
		String ui_tableName="";
		String childType = "";
		toreturn.put("RESID", resourceid);
		boolean showAllRows = false;
		String showEUMLocationTable = null;
		// A blank UI table name means the monitor's own tab view: attribute lists come from the
		// tab configuration, and the timeProp entries are copied into toreturn because
		// setAttributeLinks reads STARTTIME and ENDTIME from it.
		if(uiTableDisplayName.trim().equals("")){
			attributesinTab = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "NUMERIC"); //Numeric Attributes List
			stringAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "STRING");
			configAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "CONFIG");
			if(ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId,"ATTR_WITH_DC") !=null){ //ATTR_WITH_DC
				attrIDWithDC = ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId,"ATTR_WITH_DC");
			}
			graphAttributes = ConfMonitorConfiguration.getInstance().getAttributesForGraph(resourceType, tabId);
			toreturn.put("VALUES", attributeValues);
			toreturn.put("GRAPH", graphValues);
			toreturn.put("TOOLTIP", toolTipValues);
			toreturn.put("A-LINK", aLinkValues);
			toreturn.put("RESNAME", (String)parameterList.get("Resourcename"));
			toreturn.put("IsEEAdmin", (Boolean)parameterList.get("IsEEAdmin"));
			toreturn.put("ATT-DIS-NAME", new HashMap());
			toreturn.putAll(timeProp);
			// Returns early only when all three of the numeric, string and graph lists are
			// missing.
			if(attributesinTab==null && stringAttributesList==null && graphAttributes==null ){
				return toreturn;
			}
			// Type 1 marks numeric, 0 string and 2 configuration attributes; type 2 entries are
			// already ids, so only they skip the name-to-id lookup.
			setDisplayNameOfAttributes(attributesinTab,toreturn,1,resourceType);
			setDisplayNameOfAttributes(stringAttributesList,toreturn,0,resourceType);
			setDisplayNameOfAttributes(configAttributesList,toreturn,2,resourceType);
		}
		else{ 
			if(isTableGraph){ 	
				tableDetails = new HashMap();
				graphProperties = new HashMap();
				graphProperties = ConfMonitorConfiguration.getInstance().getUIGraphProperties(resourceType+"_"+uiTableDisplayName);
				tableDetails.putAll(graphProperties);
				// When CREATE-MO is "NO", rows share the parent resource, so the primary id
				// attribute is also selected and getGraphValues can key series by its value.
				boolean createNewMO = graphProperties.get("CREATE-MO") == null || !((String)graphProperties.get("CREATE-MO")).equals("NO");
				ArrayList<HashMap<String,String>> attrList=(ArrayList)tableDetails.get("ATTRIBUTES");
				for(HashMap<String,String> attr : attrList){
					graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attr.get("ATTRIBUTEID")));
					if (!createNewMO) {
						graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attr.get("PRIMARYID")));
					}
				}
				ui_tableName = (String)tableDetails.get("TABLENAME");
				toreturn.put("GRAPH", graphValues);
			}
			else{
				tableDetails = new HashMap();
				// putAll copies into a fresh map, so per-request keys added later, such as ROWIDS
				// and QUERY-CONDITION, stay out of the configuration's own map.
				HashMap tableData = ConfMonitorConfiguration.getInstance().getUITableDetails(resourceType+"_"+uiTableDisplayName);
				showEUMLocationTable = tableData.get("ShowEUMLocationTable")!=null?(String)tableData.get("ShowEUMLocationTable"):null;
				tableDetails.putAll(tableData); 
				ui_tableName = (String)tableDetails.get("NAME");
				// For a child-type table whose per-tab lists are not yet present,
				// cacheTabAttributes is called first so the Tab-<name>-NUMERIC, STRING and CONFIG
				// lists can be read next.
				if(tableDetails.get("CHILD-TYPE") != null && !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") && tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC")  == null){  
					ArrayList attList = (ArrayList)tableDetails.get("ATTRIBUTELIST");
					ArrayList attIdList = (ArrayList)tableDetails.get("ATTRIBUTEIDLIST");
					ConfMonitorConfiguration.getInstance().cacheTabAttributes((String)tableDetails.get("CHILD-TYPE"), attList,tableDetails,uiTableDisplayName,null,null,attIdList);
				}
				attributesinTab = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC");
				stringAttributesList = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-STRING");
				configAttributesList = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-CONFIG"); 
				toreturn.put("TABLES", attributeValues);
			}
		}
		if(tableDetails !=null){
			childType = (String)tableDetails.get("CHILD-TYPE");
			showAllRows = parameterList.get("showAllRows")!=null?(Boolean)parameterList.get("showAllRows"):false;
			if(showAllRows)
			{
				tableDetails.put("showAllRows", showAllRows);
			}
			// Child-type rows are managed objects of that type, so the type becomes resourceType
			// and its scalar tables are read (ui_tableName cleared); without a child type, rows
			// come from the raw tabular table.
			if(childType !=null && !childType.trim().equals("")){ 
				resourceType = childType;
				ui_tableName ="";
				setTableDetailValues(resourceType, attributeValues, resourceid, tableDetails, isTableGraph,"MO",resourceType,rowId);
			}else{ 
				setTableDetailValues(ui_tableName, attributeValues, resourceid, tableDetails, isTableGraph,"RAW",resourceType,rowId);
			}
		}
		// STARTTIME and ENDTIME in timeProp must be Long values.
		HashMap prefixVsTableListMap  = getInstance().getTables(resourceType, ui_tableName, (Long)timeProp.get("STARTTIME"), (Long)timeProp.get("ENDTIME"));
		Iterator prefixes = prefixVsTableListMap.keySet().iterator();
		// Tables flagged ShowEUMLocationTable "YES" bypass the normal queries and return only a
		// TABLES entry built per child.
		if("YES".equals(showEUMLocationTable))
		{
			HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
			toReturn.put("TABLES", getAgentLocationTableData(resourceid, resourceType, tableDetails, timeProp, prefixVsTableListMap, periodicity));
			return toReturn;
		}
		ArrayList queryList = new ArrayList();
		ArrayList gqueryList = new ArrayList();
		ArrayList stringqueryList = new ArrayList();
		ArrayList dcQueryList = new ArrayList();
		while(prefixes.hasNext()){ 
			String tablePrefix = (String)prefixes.next();
			ArrayList dbtables = (ArrayList)prefixVsTableListMap.get(tablePrefix);
			String latestTable = "";
			if(dbtables.size() != 0)
			{ 
				// The last table of the list is taken as the latest; string values are read only
				// from it.
				latestTable = (String) dbtables.get(dbtables.size()-1);
			}
			else
			{
				AMLog.debug(String.format("ConfMonitorUtil.getDataforResource() :: Raw data table not found for monitor type: %s, for UI Table: %s, within the time interval %d to %d", resourceType, uiTableDisplayName, timeProp.get("STARTTIME"), timeProp.get("ENDTIME")));
			}
			ArrayList attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
			int noOfdbTables = dbtables.size();
			// Raw tabular tables retry the prefix lookup after getTablesList, which may load the
			// configuration; scalar and child-type tables do the same after getScalarAttributeMap.
			if(!uiTableDisplayName.trim().equals("") && (childType == null || childType.trim().equals(""))){
				if(attListInPrefixTables == null){
					ArrayList tablesList =ConfMonitorConfiguration.getInstance().getTablesList(resourceType);
					if(tablesList !=null && !tablesList.isEmpty()){
						attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
					}
				}
			}
			else{
				if(attListInPrefixTables == null){
					HashMap scalarAttrMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resourceType);
					if(scalarAttrMap !=null && !scalarAttrMap.isEmpty()){
						ArrayList scalarids = (ArrayList)scalarAttrMap.get("SCALARNUMERICIDS");
						if(scalarids !=null && !scalarids.isEmpty()){
							attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
						}
					}
					else {
						attListInPrefixTables = new ArrayList();
					}
				}
				if(attListInPrefixTables == null){
					attListInPrefixTables = new ArrayList();
				}
				// responsetime is always selectable from scalar tables, even when the prefix list
				// does not name it.
				if(!attListInPrefixTables.contains("responsetime")){
					attListInPrefixTables.add("responsetime");
				}
				
			}
			// One table allows Avg directly; with several, Sum and Count columns are selected per
			// table and later combined. For sums 30 and 10 with counts 3 and 2 the result is 40/5
			// = 8, not 7.5, the mean of averages 10 and 5.
			String aggregateFunction = "Avg";
			if(noOfdbTables > 1){
				aggregateFunction = "Sum";
			}
			Properties attListAvailable = new Properties();
			// Attributes with their own data collection component only go through the longer
			// overload, which fills queryForAttrWithDC with separate column lists.
			if(uiTableDisplayName.trim().equals("") && (attrIDWithDC != null && !attrIDWithDC.isEmpty())){
				attListAvailable = getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction,attrIDWithDC,queryForAttrWithDC);
			}
			else{
				attListAvailable = getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction);
			}
			Iterator dbtablesList = dbtables.iterator();
			while(dbtablesList.hasNext()){
				String dbtableName = (String)dbtablesList.next();
				String query = null;
				Properties finalAttListAvailable = new Properties();
				HashMap queryAttr = new HashMap();
				if(uiTableDisplayName.trim().equals("") && (attrIDWithDC != null && !attrIDWithDC.isEmpty()) && (queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty())){
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix,queryForAttrWithDC);
					queryAttr = (HashMap) finalAttListAvailable.get("ATTR_WITH_DC");
				}
				else{
					// The column lists refer to the prefix; appendTableName rewrites them for this
					// physical table.
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix);
				}
				// Current polled data from a single table merges numeric and string columns into
				// one query at the exact collectiontime; getQueries joins both lists because both
				// keys exist.
				if(noOfdbTables == 1 && periodicity.equals("0") && granularity.equals("PolledData"))
				{
					HashMap numericAndStringAtts = new HashMap();
					if(finalAttListAvailable.get("NUMERIC")!=null) numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("NUMERIC"));
					if(finalAttListAvailable.get("STRING")!=null) numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("STRING"));
					if(queryAttr !=null && !queryAttr.isEmpty()){
						addQueriesforDCAttr(dcQueryList,resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr);
					}
					query = getQueries(resourceid,dbtableName,numericAndStringAtts,timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
					if(query != null && !query.trim().equals("")){
						queryList.add(query);
					}
				}
				else{ 
					if(queryAttr !=null && !queryAttr.isEmpty()){
						addQueriesforDCAttr(dcQueryList,resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr);
					}
					// The numeric query covers every table of the range; the string query below
					// runs only against the latest table.
					query = getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("NUMERIC"),timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
					if(query != null && !query.trim().equals("")){  
						queryList.add(query);
					}
					if(dbtableName.equals(latestTable))
					{ 
						stringqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("STRING"),timeProp,periodicity,"",collectiontime,true,false,tableDetails));
					}
				}
				// A graph query is built for each table, and getConsolidatedQuery joins them with
				// UNION.
				gqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("GRAPH"),timeProp,periodicity,granularity,collectiontime,false,true,tableDetails));
			}
			// Sums and counts are combined only when several tables were queried and periodicity
			// is "6", "-7" or "16"; other cases read aggregated values as they come.
			if(noOfdbTables > 1 && (periodicity.equals("6") || periodicity.equals("-7") || periodicity.equals("16"))){
				if(dcQueryList !=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,true,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,true,toreturn);
				}
				getGraphValues(gqueryList,graphValues,resourceType,tableDetails,true);
			}
			else{
				if(dcQueryList !=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,false,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,false,toreturn);
				}
				getGraphValues(gqueryList,graphValues,resourceType,tableDetails,false);
			}
			
		}
		if(configAttributesList != null && !configAttributesList.isEmpty()){
			// Configuration values do not live in the data tables; isConfiguration true joins
			// their ids into CONFIG, and the query goes to AM_CONFIGURATION_INFO.
			Properties confAttList = getAttributeListAvailable(Integer.parseInt(resourceid),null,configAttributesList,null,null,periodicity,granularity,null,null,true,"");
			HashMap confAttMap = new HashMap();
			confAttMap.put("CONFIG",confAttList.getProperty("CONFIG"));
			ArrayList confQueryList = new ArrayList();
			confQueryList.add(getQueries(resourceid,"AM_CONFIGURATION_INFO",confAttMap,timeProp,periodicity,"",collectiontime,false,false,tableDetails));
			getAttributeValues(resourceType,confQueryList,null,attributeValues,true,tableDetails,false,toreturn);
		}
		// Removes the temporary showAllRows flag and the moCount counter so neither reaches the
		// page.
		if((tableDetails != null) && showAllRows)
		{
			tableDetails.remove("showAllRows");
		}
		if(attributeValues !=null && attributeValues.containsKey("moCount"))
		{
			attributeValues.remove("moCount");
		}
		if(("").equals(uiTableDisplayName.trim()) && attributeValues.size() > 0  )
		{
			// For the tab view, attributes mapped to another monitor type's argument column get
			// linked resource ids; includeTypeMapping updates attributeValues in place, so each
			// call's result carries every mapping made so far.
			ArrayList<String> mappedAttrList =ConfMonitorConfiguration.getInstance().getTabAttrMappedArgs(resourceType, tabId);
			if(mappedAttrList != null && mappedAttrList.size() > 0)
			{
				for(int i=0; i < mappedAttrList.size(); i++)
				{
					String columnName = mappedAttrList.get(i);
					HashMap mapDetails = ConfMonitorConfiguration.getInstance().getMappedArgsforAttribute(resourceType, columnName);
					if(mapDetails != null && mapDetails.containsKey("MAPPED_MONITORTYPE"))
					{
						String resType =String.valueOf(mapDetails.get("MAPPED_MONITORTYPE"));
						String argsName = String.valueOf(mapDetails.get("MAPPED_ARGS"));
						ArrayList data = new ArrayList();
						data.add(attributeValues);			
						HashMap updateData = includeTypeMapping(data, resType,argsName, columnName.toUpperCase(), true);
						toreturn.put("VALUES", updateData);
					}	
				}
			}
		}
		return toreturn;
	}

	/**
	 * Builds the per-child table view: child resource ids, agent names, table rows grouped by row
	 * display name, and either the latest polled values or the list of row ids. Returns null when
	 * the parent has no children.
	 */
	private static HashMap getAgentLocationTableData(String resourceid, String resourceType, HashMap tableDetails, Properties timeProp, HashMap prefixVsTableListMap, String periodicity) {
		HashMap toReturn = new HashMap();
		String table = (String) tableDetails.get("NAME");
		String moType = getMonitorType(Integer.parseInt(resourceid));
		// Child rows have the type "<monitor type>_<table>_ROW".
		String tableMonitorType = moType +"_"+table+"_ROW";
		String primaryColumn = (String) tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableMonitorType, primaryColumn);
		String[] primaryColumnAttributeDetails = DBUtil.getAttributeDetails(primaryColumnAttributeId);
		ArrayList<String> agentMOs = getAgentMOIdsforEUMParent(resourceid);
		Properties agentVsResourceMap = getResourceAgentMap(agentMOs);
		String attributeOfInterest = getTableAttribute(tableDetails, moType);
		String [] attributeDetails = DBUtil.getAttributeDetails(attributeOfInterest); 
		int attributeType = Integer.parseInt(attributeDetails[0]);
		if(agentMOs == null)
		{
			return null;
		}
		MultiValueMap<String, String> multiValueMap = getResourceidsForPrimaryColumn(agentMOs, tableMonitorType);
		HashMap<String, ArrayList<String>> primaryColumnResIDMap = new HashMap<String, ArrayList<String>>();
		
		// Each MultiValueMap entry holds a list of row ids for one display name; it is copied to
		// an ArrayList and then sorted by display name in a TreeMap.
		for (Map.Entry<String, Object> entry : multiValueMap.entrySet()) {
		    List<String> values = (List<String>) entry.getValue();
		    primaryColumnResIDMap.put(entry.getKey(), new ArrayList<String>(values));
		}
		
		if( (attributeType ==0 || attributeType ==3) && "0".equals(periodicity)){  // If the attribute is numeric and the polling interval is current,									
			// The key matches how getTables names the prefix of this raw table.
			String tableKey = "AM_"+moType+"_"+table;
			Properties tableData = getLastPolledData(attributeDetails, prefixVsTableListMap, tableKey, agentMOs, periodicity);
			toReturn.put("tableData", tableData);
		}
		else{ //If the attribute is not numeric or the period is not the current one.				
			ArrayList<String> tableIDList = new ArrayList<String>();  //Collects the table ids found for the agents			
			// The row ids found are collected into tableIDList as well as into the returned
			// properties.
			Properties tableData = getStatusData(attributeOfInterest, agentMOs, tableMonitorType, tableIDList);
			toReturn.put("tableData", tableData);
			toReturn.put("tableIdList", tableIDList);
		}
		TreeMap orderedMap = new TreeMap();
		orderedMap.putAll(primaryColumnResIDMap);
		toReturn.put("tableName", FormatUtil.getString((String)tableDetails.get("DISPLAY")));
		toReturn.put("primaryColumnResIDMap", orderedMap);
		toReturn.put("agentMOs", agentMOs);
		toReturn.put("columnName", FormatUtil.getString(primaryColumnAttributeDetails[1]));
		toReturn.put("agentVsResourceMap", agentVsResourceMap);
		toReturn.put("tableAttribute", attributeOfInterest);
		toReturn.put("tableAttributeType", attributeDetails[0]);
		return toReturn;
	}

	/**
	 * Maps "RESOURCEID#TABLEID" to TABLEID for every child row of the given row type under the
	 * listed parents.
	 */
	private static Properties getStatusData(String attributeOfInterest, ArrayList<String> agentMOs, String tableMonitorType, ArrayList<String> tableIDList) {
		Properties toReturn = new Properties();
		String qry = null;
		String agentMO = "-10";
		if(agentMOs != null && agentMOs.size() > 0)
		{
			// The list's toString gives "[1, 2]"; the brackets are cut off and the rest passes
			// through AMSecurityUtil.getLongArrayasString before going into the IN list.
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length()-1));
		}
		qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in ("+agentMO+") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		PreparedStatement ps = null;
		ResultSet result =null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			// Only the row type is a bound parameter; the id list is inlined.
			ps.setString(1, tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while(result.next())
			{
				// The key combines parent and row so rows with the same id under different parents
				// stay apart.
				toReturn.setProperty(result.getString("RESOURCEID")+"#"+result.getString("TABLEID"), result.getString("TABLEID"));
				tableIDList.add(result.getString("TABLEID"));
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			return toReturn;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return toReturn;
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}

    /**
     * Returns a Properties object which maps each given resource id to the name of its agent.
     *
     * @param agentMOs ArrayList of resource ids whose agents need to be queried
     * @return Properties with resource id as key and agent name as value
     */
    private static java.util.Properties getResourceAgentMap(ArrayList<String> agentMOs) {
        java.util.Properties toReturn = new java.util.Properties();
        String qry = null,agentMO = "-10";
        if(agentMOs != null && agentMOs.size() > 0) {
            agentMO = agentMOs.toString();
            agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, (agentMO.length() - 1)));
        }
        // Joins the resource-to-agent mapping with agent data to read each resource's agent name.
        qry = "select RESOURCEID,AGENTNAME from AM_RESOURCE_AGENT_MAPPING,AM_RBMAGENTDATA where " +
                "AM_RESOURCE_AGENT_MAPPING.RESOURCEID in (" +agentMO+ ") and AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID";

        ResultSet result = null;
        try{
        result = AMConnectionPool.executeQueryStmt(qry);
        while(result.next()){
            toReturn.setProperty(result.getString("RESOURCEID"), result.getString("AGENTNAME"));
        }
       }catch(SQLException e){
            e.printStackTrace();
            return toReturn;
       }finally{
            AMConnectionPool.closeResultSet(result);
       }
        return toReturn;
    }

    /**
     * Returns a Properties object which contains information about last polled data for the table monitors
     * @param attributeDetails attribute details; index 0 holds the attribute type and index 3 the column to be read
     * @param prefixVsTableListMap Map which contain table name list for monitortype as key
     * @param tableKey table monitortype
     * @param agentMOs ArrayList of resourceids which needs to be queried
     * @return Properties which contains resourceid#tableid as key,value as last polled data for that row
     *
     * This method will be used while getting data for all the resources of table monitors.
     */
    private static java.util.Properties getLastPolledData(String[] attributeDetails, HashMap prefixVsTableListMap, String tableKey, ArrayList<String> agentMOs,String periodicity){
    	// Reads column attributeDetails[3] for each child row under the agents, at collection
    	// times that are the latest for one of the agents, keyed "RESOURCEID#TABLEID".
    	java.util.Properties toReturn =  new java.util.Properties();
    	boolean showPolledData = false;
    	int attributeType = Integer.parseInt(attributeDetails[0]);
    	String attributeName = attributeDetails[3];
    	if("0".equals(periodicity) || attributeType==3) {
    		showPolledData = true;
    	}
		StringBuffer qry = new StringBuffer();
		ArrayList<String> tableList = (ArrayList) prefixVsTableListMap.get(tableKey);
		for(String tableName:tableList) {
			// Column quoting follows the database type: backtick on "mysql", double quote
			// elsewhere.
			String specialChar = getSpecialCharToAppend();
			qry.append("select PARENTID as RESOURCEID,CHILDID as TABLEID,");
			qry.append(specialChar).append(attributeName).append(specialChar);
			qry.append(" from AM_PARENTCHILDMAPPER").append(",").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			// The subquery returns the newest COLLECTIONTIME per parent over all its rows in this
			// table.
			qry.append(" and COLLECTIONTIME in ( select max(COLLECTIONTIME) ");
			qry.append(" from AM_PARENTCHILDMAPPER,").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			qry.append(" group by AM_PARENTCHILDMAPPER.PARENTID").append(")");
		}
		ResultSet result = null;
		try{
		result = AMConnectionPool.executeQueryStmt(qry.toString());
		while(result.next()){
		    toReturn.setProperty(result.getString("RESOURCEID")+"#"+result.getString("TABLEID"), result.getString(attributeName));
		}
		}catch(SQLException e){
			e.printStackTrace();
			return toReturn;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
    }

    /**
     * Returns the first table attribute id of the Tablemonitor other than the primary column attribute.
     * @param tableDetails Hashmap which contains table details like name, attribute ids and primary column
     * @param moType monitor type of table monitor
     * @return the table attributeid, or null if there is none
     */
    private static String getTableAttribute(HashMap tableDetails,String moType)
    {
    	// Returns the first attribute id of the table other than its primary column; the remove
    	// changes the ATTRIBUTEIDLIST held in tableDetails itself.
    	String tableName = (String)tableDetails.get("NAME");
    	String tableType = moType+"_"+tableName+"_ROW";
	    ArrayList<String> attributeIdList = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
    	String primaryColumn = (String)tableDetails.get("PRIMARYCOLUMN");
    	String primaryColumnAttributeId = DBUtil.getAttrID(tableType, primaryColumn);
    	AMLog.info("primaryColumnAttributeId ::::::: "+primaryColumnAttributeId);
	    attributeIdList.remove(primaryColumnAttributeId);
	    if(!attributeIdList.isEmpty()){
    	return attributeIdList.get(0);
    	}else{
    		return null;
    	}

    }

    /**
     * Returns a MultiValueMap contains information for the tablemonitor and corresponding rows.
     * @param agentMOs arraylist of resource ids contains resourceids
     * @param tableMonitorType monitor type of the table rows
     * @return MultiValueMap contains display name of each table row as key and resourceid of each table row as value
     *
     * This method  will be used while getting data for all the rows of table monitors
     */
    private static MultiValueMap getResourceidsForPrimaryColumn(ArrayList<String> agentMOs,String tableMonitorType){
    	// The id list is built the same way as in getStatusData before entering the IN clause.
    	String qry = null,agentMO = "-10";
        if(agentMOs != null && agentMOs.size() > 0) {
            agentMO = agentMOs.toString();
            agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, (agentMO.length() - 1)));
        }
        
        qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from " +
        "AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in ("+agentMO+") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
        MultiValueMap toReturn =  new MultiValueMap();
        ResultSet result = null;
        PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(qry);
        	ps.setString(1, tableMonitorType);
        	result = AMConnectionPool.executeQuery(ps);
        	// MultiValueMap keeps every row id under one display name, so rows named "C:" under
        	// two children give "C:" mapped to both ids.
        	while(result.next()){
        		toReturn.put(result.getString("DISPLAYNAME"),result.getString("TABLEID"));
        	}
       	}catch(SQLException e){
    		e.printStackTrace();
    		return toReturn;
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return toReturn;
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(result,ps);
       	}
       return toReturn;
    }

    /**
     * Returns a Properties object which contains the last collected value of an attribute for each resourceid of the given tables
     * @param attributeId attribute id whose column value is read
     * @param prefixVsTableListMap Map which contain table name list for monitortype as key
     * @return Properties which contains resourceid as key,value as attribute value for that resourceid, or null if nothing was found
     *
     * This method  will be used while getting data for all the rows of table monitors
     */
    private static Properties getLastCollectedData(String attributeId,HashMap prefixVsTableListMap){
        // Returns null rather than an empty Properties when no value was read.
        Properties toReturn = new Properties();
        Iterator iterator = prefixVsTableListMap.values().iterator();
        String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);

        ArrayList tableNameList = null;
        StringBuffer qry = new StringBuffer();
        while(iterator.hasNext()){
            boolean firstTable = true;
            tableNameList = (ArrayList)iterator.next();
            for(Object tableNameObj : tableNameList){
                String tableName = (String)tableNameObj;
                    qry.append("select * from ").append(tableName).append(" where COLLECTIONTIME in ");
                    qry.append("(").append("select ").append("max(COLLECTIONTIME) from ").append(tableName);
                    if(!firstTable) {
                        qry.append(" union ");
                    }
                    firstTable = false;
            }
            qry.append(" group by RESOURCEID").append(")");
        }
        ResultSet result = null;
        try{
            result = AMConnectionPool.executeQueryStmt(qry.toString());
            while(result.next()){
                toReturn.setProperty(result.getString("RESOURCEID"), result.getString(attributeDetails[4]));
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(result);
        }
        if(!toReturn.isEmpty()){
            return toReturn;
        }
        return null;
    }

    /** 
     * Returns MOtype for that resourceid
     * @param resourceid of the MO
     * @return MO type for that resource id 
     */
    private static String getMonitorType(int resourceid){
    	// Returns the TYPE of the resource, or null when no row exists or the query fails.
    	String qry = "Select TYPE from AM_ManagedObject where RESOURCEID="+resourceid;
    	ResultSet result = null;
        try{
            result = AMConnectionPool.executeQueryStmt(qry);
            if(result.next()){
            return result.getString("TYPE");
            }
        }catch(SQLException e){
    		e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(result);
        }
        return null;
    }

    /**
     * Returns resource ids of the children for the given parent resource id
     * @param resourceid parent resource id
     * @return ArrayList of resource ids, or null if there are none
     */
    private static ArrayList<String> getAgentMOIdsforEUMParent(String resourceid){
     ArrayList<String> toReturn = new ArrayList<String>();
    	ResultSet result = null;
    	try{
    	    // Long.parseLong limits the parent id to a number; ids are read back as int and stored
    	    // as text.
    	    result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where" +
    	    		" AM_PARENTCHILDMAPPER.PARENTID="+Long.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID");
    		while(result.next()){
    		toReturn.add(String.valueOf(result.getInt("RESOURCEID")));
    		}
    	}catch(SQLException e){
    		e.printStackTrace();
        }finally{
    		AMConnectionPool.closeResultSet(result);
        }
    	if(!toReturn.isEmpty()){
    	return toReturn;
    	}
    	return null;
    }

    /**
     * This will append tablename to the attribute names 
     * @param attListAvailable Properties which contain numericquery, numeric groupbyquery, stringquery ,string groupbyquery, graph query and graph groupbyquery
     * @param dbtableName Table name
     * @param tablePrefix Table prefix
     * @return Properties which contains table name appended 
     */    
    public static java.util.Properties appendTableName(java.util.Properties attListAvailable,String dbtableName,String tablePrefix) {
    	// Without attributes that have their own collection component.
    	return appendTableName(attListAvailable, dbtableName, tablePrefix, null);
    }

    /**
     * This will append tablename to the attribute names 
     * @param attListAvailable Properties which contain numericquery, numeric groupbyquery, stringquery ,string groupbyquery, graph query and graph groupbyquery
     * @param dbtableName Table name
     * @param tablePrefix Table prefix
     * @param queryForAttrWithDC - Map that contains attrwithdatacomp id as key and its query as value.
     * @return Properties which contains table name appended for all the keys in the passed properties
     */    
    public static java.util.Properties appendTableName(java.util.Properties attListAvailable,String dbtableName,String tablePrefix, HashMap<String, String> queryForAttrWithDC) {
        
        // The result always holds NUMERIC, STRING and GRAPH maps, each with a plain and a GROUPBY-
        // key defaulting to "", so getQueries can read them without null checks.
        java.util.Properties finalAttList = new java.util.Properties();
        String commaSeparatedlist = "";
        HashMap numericMap = new HashMap();
        numericMap.put("NUMERIC",commaSeparatedlist);
        numericMap.put("GROUPBY-NUMERIC",commaSeparatedlist);
        finalAttList.put("NUMERIC", numericMap);
        
        HashMap stringMap = new HashMap();
        stringMap.put("STRING",commaSeparatedlist);
        stringMap.put("GROUPBY-STRING",commaSeparatedlist);
        finalAttList.put("STRING", stringMap);
        
        HashMap graphMap = new HashMap();
        graphMap.put("GRAPH",commaSeparatedlist);
        graphMap.put("GROUPBY-GRAPH",commaSeparatedlist);
        finalAttList.put("GRAPH", graphMap);
        try {
            if(attListAvailable.getProperty("NUMERIC") != null && !attListAvailable.getProperty("NUMERIC").trim().equals("")) {
                // String.replaceAll treats tablePrefix as a regular expression and replaces every
                // match; with prefix AM_T_X and table AM_T_X_W1, "Avg(AM_T_X.`cpu`) `CPU`" becomes
                // "Avg(AM_T_X_W1.`cpu`) `CPU`".
                commaSeparatedlist = attListAvailable.getProperty("NUMERIC").replaceAll(tablePrefix,dbtableName);
                numericMap.put("NUMERIC",commaSeparatedlist);
            }
           
            if(attListAvailable.getProperty("GROUPBY-NUMERIC") != null && !attListAvailable.getProperty("GROUPBY-NUMERIC").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-NUMERIC").replaceAll(tablePrefix,dbtableName);
                numericMap.put("GROUPBY-NUMERIC",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("STRING") != null && !attListAvailable.getProperty("STRING").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("STRING").replaceAll(tablePrefix,dbtableName);
                stringMap.put("STRING",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GROUPBY-STRING") != null && !attListAvailable.getProperty("GROUPBY-STRING").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-STRING").replaceAll(tablePrefix,dbtableName);
                stringMap.put("GROUPBY-STRING",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GRAPH") != null && !attListAvailable.getProperty("GRAPH").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GRAPH").replaceAll(tablePrefix,dbtableName);
                graphMap.put("GRAPH",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GROUPBY-GRAPH") != null && !attListAvailable.getProperty("GROUPBY-GRAPH").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-GRAPH").replaceAll(tablePrefix,dbtableName);
                graphMap.put("GROUPBY-GRAPH",commaSeparatedlist);
            }
          
            if(queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty()){
            	// queryForAttrWithDC is rewritten in place, and the same map object is returned
            	// under ATTR_WITH_DC.
            	for(String key : queryForAttrWithDC.keySet()){
            		String temp = queryForAttrWithDC.get( key );
            		temp = temp.replaceAll( tablePrefix,dbtableName );
            		queryForAttrWithDC.put( key, temp );
            	}
            	finalAttList.put("ATTR_WITH_DC",queryForAttrWithDC);
            	
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return finalAttList;
    }

    /**
     * Updates  attributevalues HashMap with the table detail value. This method will append the table values like name, moids, primary column, attributeid and value to the attributevalues HashMap
     * @param childType Child MO type
     * @param attributeValues last collected data of all the attributes
     * @param resourceId Table resource moid
     * @param tableDetails Details of table like table name(table prefix), table monitor type, attribute ids(including private attributes), primary column name and primary ids
     * @param isTableGraph boolean value return whether the table is having a graph
     * @param dataType datatype of the child attribytes which will be used to fetch the values
     * @param rowSelected returns the instance number of the row
     */
    public static void setTableDetailValues(String childType,HashMap attributeValues, String resourceId,HashMap tableDetails,boolean isTableGraph, String dataType,String resourceType,long rowSelected) { 
    	
    	// Both buffers go into tableDetails before they are filled, so getQueries, getValues and
    	// getRowdata later see the ids and times that getAllChildIdsValues appends.
    	StringBuffer qryCondition = new StringBuffer();
    	StringBuffer rowIdsWithComma = new StringBuffer();
    	tableDetails.put("QUERY-CONDITION", qryCondition);
	    tableDetails.put("ROWIDS", rowIdsWithComma);
	    // The table is looked up under NAME, or TABLENAME for graph details, which lack NAME.
	    boolean createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(resourceType,(tableDetails.get("NAME")!=null?(String)tableDetails.get("NAME"):(String)tableDetails.get("TABLENAME")));
	       
	    if(!createNewMO){
	    	// Rows that are not separate managed objects all belong to the parent, so ROWIDS is
	    	// just the parent resource id.
	    	rowIdsWithComma.append(resourceId );
        }else{
		
        	// while getting data for all the rows of a table
        	if(dataType.equals("MO")) {
        		// For child-type rows the display name is stored under "PrimaryColumn", which
        		// getAllChildIdsValues uses as the key.
        		tableDetails.put("PRIMARYCOLUMN", "PrimaryColumn");
	        }
			
        	getAllChildIdsValues(resourceId, childType, tableDetails, qryCondition, rowIdsWithComma, attributeValues,dataType,resourceType,rowSelected);
			
			if(!isTableGraph){ 
				if(dataType.equals("MO")){
					// Availability keys are loaded once per child type and kept in the global
					// availabilitykeys table.
					Hashtable availabilitykeys = (Hashtable)Constants.getGlobalObject("availabilitykeys");
					String tableAvailability = (String)availabilitykeys.get(childType);
					//Caching table availability keys in the global object.
					if(tableAvailability == null) {
						tableAvailability = ConfMonitorConfiguration.getInstance().getAvailabilityKeys(childType);
						availabilitykeys.put(childType, tableAvailability);
					}
					
					// Marks rows listed as unmanaged with IsDisabled true.
					getUnManagedRows(attributeValues,rowIdsWithComma.toString());// get unmanaged rows
				}
			}
        }
    }

    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails) {
        // No union handling and no result map.
        getAttributeValues(resourceType,queryList, stringqueryList, attributeValues, isConf, tableDetails,false,null);
    }

    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails,boolean isunionAvailable,HashMap toreturn) {
        
        // No separate queries for attributes with their own collection component.
        getAttributeValues(resourceType,queryList, stringqueryList, attributeValues, isConf, tableDetails, isunionAvailable, toreturn,null);
    }

    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails,boolean isunionAvailable,HashMap toreturn,ArrayList dcQueryList) {
               
        // Each list is joined with UNION; an empty or null list gives "" and its step is skipped.
        String numericQuery = getConsolidatedQuery(queryList);
        String stringQuery = getConsolidatedQuery(stringqueryList);
       
        if(!numericQuery.trim().equals("")) {
            AMLog.debug("numericQuery::"+numericQuery);
            // Only the numeric query uses isunionAvailable; string and component queries are read
            // as plain values.
            getValues(resourceType,numericQuery, attributeValues, isConf, tableDetails,isunionAvailable,toreturn);
        }
        if(!stringQuery.trim().equals("")) {
            AMLog.debug("stringQuery::"+stringQuery);
            getValues(resourceType,stringQuery, attributeValues, isConf, tableDetails,false,toreturn);
        }
        if(dcQueryList != null && !dcQueryList.isEmpty()){
        	// Each component query runs on its own, since their columns differ.
        	for(int i=0;i<dcQueryList.size();i++){
	        	AMLog.debug("DC Component Query : "+dcQueryList.get(i));
	        	getValues(resourceType,dcQueryList.get(i).toString(), attributeValues, isConf, tableDetails, false, toreturn);
        	}
        }
    }

    public static void getValues(String resourceType, String query, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn) {
        ResultSet rs = null;
		try {
            // Table views go through getRowdata, and only when some row id exists; an empty ROWIDS
            // skips the query.
            if (tableDetails!=null ) {
            	StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
            	if (rowids.length() > 0) {
                    getRowdata(query, attributeValues, tableDetails, isunionAvailable, isConf, resourceType);
                	}
            }
            else {
                rs = AMConnectionPool.executeQueryStmt(query);
                HashMap tooltipMap=(HashMap)toreturn.get("TOOLTIP");
                HashMap alinkMap=(HashMap)toreturn.get("A-LINK");
                // Configuration rows carry ATTRIBUTEID and CONFVALUE; values go under the
                // attribute name upper-cased, after getActualValue applies any replacement and
                // tooltip.
                if (isConf) {
                    while (rs.next()) {
                        String value = rs.getString("CONFVALUE");
                        String attId = rs.getString("ATTRIBUTEID");
                        String tt=(String)tooltipMap.get(attId);
                        try{
                        value=getActualValue(attId, value, tooltipMap);
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                        if(tooltipMap.get(attId)!=null){
                            setAttributeLinks(attId,toreturn);
                        }
                        attributeValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), value);
                    }
                }
                else {
                    HashMap valMap=new HashMap();
                    // Union results hold one row per table; sums and COUNT( columns are added up
                    // across rows and each sum is then divided by its count.
                    if(isunionAvailable){
                    ResultSetMetaData metaData = rs.getMetaData();
                    HashMap countMap=new HashMap();
                    String colName="";
                     while (rs.next()) {
                         for(int i=1;i<=metaData.getColumnCount();i++){    
                         colName=metaData.getColumnName(i);
                         String value=rs.getString(colName);
                         if(value!=null && !value.trim().equals("") && !value.equals("null")){
                           if(colName.indexOf("COUNT(")!=-1){
                               if(countMap.containsKey(colName)){
                                   // Counts of one column are added across rows, for example 3 and
                                   // 2 giving 5.0.
                                   value=""+(Double.parseDouble((String)countMap.get(colName))+rs.getDouble(colName));
                               }
                                 countMap.put(colName,value);
                            }else{
                                     if(valMap.containsKey(colName)){
                                         value=""+(Double.parseDouble((String)valMap.get(colName))+rs.getDouble(colName));
                                    }
                                        valMap.put(colName,value);
                               }
                           }
                          }                         
                      }
                     Iterator it=valMap.keySet().iterator();
                     while(it.hasNext()){
                         colName=(String)it.next();
                         // Each summed column needs a COUNT(column) partner, which appendAttribute
                         // adds whenever the aggregate is Sum.
                         double count=Double.parseDouble((String)countMap.get("COUNT("+colName+")"));
                         // For sum 40 and count 5 the stored value is "8".
                         String value=twoDecPer.format(Double.parseDouble((String)valMap.get(colName))/count);
                         valMap.put(colName,value);
                        }
                    } else {
                        ArrayList attrNames = new ArrayList();
                        // Without union only the first row is read; attribute names from the
                        // translation id list go to DBUtil.getHashMapfromResultSetRow.
                        ArrayList attrIds = ConfMonitorConfiguration.getInstance().getI18NidsList(resourceType);
                        if (attrIds != null && !attrIds.isEmpty()) {
                            String[] stringArrAttrIds = new String[attrIds.size()];
                            attrNames = DBUtil.getAttNamesForAttids(resourceType, (String[]) attrIds.toArray(stringArrAttrIds), true);
                        }
                        if (rs.next()) {
                            valMap = DBUtil.getHashMapfromResultSetRow(rs, new ArrayList(), 1, attrNames);
                        }
                    }
                        Iterator it=valMap.keySet().iterator();
                        while(it.hasNext()){
                            String attName=(String)it.next();
                            String attId=null;
                            // Id lookup tries the exact key "type_column", then a case-insensitive
                            // match, and gives the text "null" if neither exists; an empty cache
                            // is rebuilt first.
                            HashMap<String, String> nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                            if(nameidMap!=null && !nameidMap.isEmpty()){
                                attId =  nameidMap.get(resourceType + "_" + attName);
                            	if (attId == null) {
                            		attId = nameidMap.entrySet().stream()
                   		                .filter(entry-> entry.getKey().toLowerCase().equals((resourceType + "_" + attName).toLowerCase()))
                   		                .map(entry->entry.getValue())
                   		                .findFirst()
                   		                .orElse("null");
                   		             }
                            }else{
                                ArrayList monitor=new ArrayList();
                                monitor.add(resourceType);
                                ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                                nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                                attId =  nameidMap.get(resourceType + "_" + attName);
                            	if (attId == null) {
                            		attId = nameidMap.entrySet().stream()
                   		                .filter(entry-> entry.getKey().toLowerCase().equals((resourceType + "_" + attName).toLowerCase()))
                   		                .map(entry->entry.getValue())
                   		                .findFirst()
                   		                .orElse("null");
                   		             }
                            }
                            String value=(String)valMap.get(attName);
                            String tt=(String)tooltipMap.get(attId);
                             try{
                                // getActualValue may replace the value with a configured display
                                // value and record a tooltip; a tooltip then also adds a link
                                // entry.
                                value=getActualValue(attId, value, tooltipMap);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            attributeValues.put(attName,value);
                            if(tooltipMap.get(attId)!=null){
                                setAttributeLinks(attId,toreturn);
                            }
                        }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }finally {
            // Closes the statement of the result set opened in the non-table branch.
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime) {
       // Not a string query.
       return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, false);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime, boolean isString) {

       // Neither a graph query nor table details.
       return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, isString, false, null);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime, boolean isString, boolean isGraph, HashMap tableDetails) {
        StringBuffer query = new StringBuffer("");
        String attList = "";
        String returnString = "";
        String groupByAttrs = "";
        boolean createNewMo = true;
        boolean isSecondaryMO = false;
        // Both keys are present only in the merged map the single-table polled path builds.
        boolean isStringAndNumericCombined = (attMap.get("STRING") != null && attMap.get("NUMERIC") != null);
        // The list key read depends on the query kind: CONFIG, GRAPH, STRING, combined, or NUMERIC
        // by default.
        if(tableName.equals("AM_CONFIGURATION_INFO")){
           attList=(String)attMap.get("CONFIG");
        }
        else if(isGraph){
            attList=(String)attMap.get("GRAPH");
            groupByAttrs = (String) attMap.get("GROUPBY-GRAPH");
        }else if(isString){
            attList=(String)attMap.get("STRING");
            groupByAttrs = (String) attMap.get("GROUPBY-STRING");
        }else if (isStringAndNumericCombined) {
            if (attMap.get("STRING") != null && !((String) attMap.get("STRING")).trim().equals("")) {
                attList = (String) attMap.get("STRING");
                groupByAttrs = (String) attMap.get("GROUPBY-STRING");
            }
            // A comma joins the two lists only when both are non-empty; with string columns "T.`v`
            // as `V`" and numeric "T.`c` as `C`", attList becomes "T.`v` as `V`,T.`c` as `C`".
            if (!attList.trim().equals("") && attMap.get("NUMERIC")!=null && !((String) attMap.get("NUMERIC")).trim().equals("")) {
                attList += ",";
                groupByAttrs += ",";
            }
            if(attMap.get("NUMERIC")!=null && !((String)attMap.get("NUMERIC")).trim().equals("")){
                attList += (String)attMap.get("NUMERIC");
                groupByAttrs += (String)attMap.get("GROUPBY-NUMERIC");
            }
        }else{
            attList=(String)attMap.get("NUMERIC");
            groupByAttrs = (String) attMap.get("GROUPBY-NUMERIC");
        }
         // A table view without row ids gets "" so no query runs for it.
         if (tableDetails != null && ((StringBuffer) tableDetails.get("ROWIDS")).length() <= 0) {
            return "";
        }
        
        // Nothing selectable gives "" as well.
        if(attList==null || (attList!=null && attList.trim().equals("")))
            return returnString;
        
        try{
            // Both range bounds are exclusive.
            String colTimeRange=" COLLECTIONTIME<"+(Long)timeProp.get("ENDTIME") + " and COLLECTIONTIME>"+(Long)timeProp.get("STARTTIME");
            String querysuffix=" RESOURCEID="+resourceid;
            String appendtoQuery=" from ";
            String appendAnd=" and ";
            String appendgroupBy=" ";
            // Configuration values: the inner query finds the newest COLLECTIONTIME per resource
            // and attribute up to ENDTIME, and the join brings back that row's CONFVALUE.
            if(tableName.equals("AM_CONFIGURATION_INFO")){
                if (tableDetails != null) {
                    querysuffix = " RESOURCEID in(" + (((StringBuffer) tableDetails.get("ROWIDS")).toString()) + ")";
                }
                query.append("SELECT AM_CONFIGURATION_INFO.RESOURCEID,AM_CONFIGURATION_INFO.ATTRIBUTEID,AM_CONFIGURATION_INFO.CONFVALUE FROM AM_CONFIGURATION_INFO INNER JOIN");
                query.append(" (SELECT  RESOURCEID, ATTRIBUTEID, MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_CONFIGURATION_INFO where COLLECTIONTIME<=" + (Long) timeProp.get("ENDTIME") + " and " + querysuffix + " and ATTRIBUTEID  in(" + attList + ") GROUP BY RESOURCEID, ATTRIBUTEID  ) AS TEMPTABLE");
                query.append(" ON AM_CONFIGURATION_INFO.RESOURCEID =TEMPTABLE.RESOURCEID AND AM_CONFIGURATION_INFO.ATTRIBUTEID = TEMPTABLE .ATTRIBUTEID AND AM_CONFIGURATION_INFO.COLLECTIONTIME =TEMPTABLE .COLLECTIONTIME");
            }
           else{
            String orderByClause = "";
            String limit = "";
            if (tableDetails != null) {
                String resourceName = (tableDetails.get("NAME") != null) ? ((String) tableDetails.get("NAME")) : ((String) tableDetails.get("TABLENAME"));
                // CREATE-MO absent or not "NO" means each row is a managed object, so
                // AM_ManagedObject is joined for its name and results group by resource.
                createNewMo = tableDetails.get("CREATE-MO") == null || !((String) tableDetails.get("CREATE-MO")).equals("NO");
                isSecondaryMO = (tableDetails.get("Create-Secondary-MO") != null && "YES".equals((String) tableDetails.get("Create-Secondary-MO")));
                if (createNewMo) {
                    StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
                    String allRowIds = rowids.toString();
                    // For a LINE graph with LIMIT and ORDERBY, only the top rows by the first
                    // selected column are drawn; "T.`cpu` as `CPU`,..." yields the column part
                    // "`cpu`".
                    if (isGraph && "LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE")) && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY") != null) {
                        String limitVal = String.valueOf(tableDetails.get("LIMIT"));
                        String orderByStr = String.valueOf(tableDetails.get("ORDERBY")).trim();
                        int spaceIdx = orderByStr.indexOf(' ');
                        // The direction is the text after the first space of ORDERBY; "CPU DESC
                        // NULLS LAST" gives "DESC NULLS LAST", and for "mssql" the NULLS part is
                        // removed, leaving "DESC".
                        String orderByDir = spaceIdx > 0 ? orderByStr.substring(spaceIdx + 1) : "";
                        String orderByDirMssql = orderByDir.replaceAll("(?i)\\s*NULLS\\s+(LAST|FIRST)", "").trim();
                        String firstColExpr = attList;
                        int asIdx = firstColExpr.toLowerCase().indexOf(" as ");
                        if (asIdx > 0) {
                            firstColExpr = firstColExpr.substring(0, asIdx).trim();
                        }
                        int commaIdx = firstColExpr.indexOf(',');
                        if (commaIdx > 0) {
                            firstColExpr = firstColExpr.substring(0, commaIdx).trim();
                        }
                        // 46 is the character code of '.', so any table qualifier before the last
                        // dot is dropped.
                        String colPart = firstColExpr.contains(".") ? firstColExpr.substring(firstColExpr.lastIndexOf(46) + 1) : firstColExpr;
                        String topNSubQuery;
                        // With a collection time the ranking uses values at that exact time;
                        // otherwise each row's newest sample inside the range is joined and
                        // ranked.
                        if (collectiontime > 0L) {
                            if (DBQueryUtil.getDBType().equals("mssql")) {
                                // "mssql" puts TOP n after SELECT; other databases append LIMIT n;
                                // RESOURCEID breaks ties in both.
                                topNSubQuery = "SELECT TOP " + limitVal + " RESOURCEID FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME = " + collectiontime + " ORDER BY " + colPart + " " + orderByDirMssql + ", RESOURCEID";
                            } else {
                                topNSubQuery = "SELECT RESOURCEID FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME = " + collectiontime + " ORDER BY " + colPart + " " + orderByDir + ", RESOURCEID LIMIT " + limitVal;
                            }
                        } else {
                            String latestSubQuery = "SELECT RESOURCEID, MAX(COLLECTIONTIME) AS maxTime FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME > " + (Long) timeProp.get("STARTTIME") + " AND COLLECTIONTIME < " + (Long) timeProp.get("ENDTIME") + " GROUP BY RESOURCEID";
                            if (DBQueryUtil.getDBType().equals("mssql")) {
                                topNSubQuery = "SELECT TOP " + limitVal + " t.RESOURCEID FROM " + tableName + " t INNER JOIN (" + latestSubQuery + ") latest ON t.RESOURCEID = latest.RESOURCEID AND t.COLLECTIONTIME = latest.maxTime ORDER BY t." + colPart + " " + orderByDirMssql + ", t.RESOURCEID";
                            } else {
                                topNSubQuery = "SELECT t.RESOURCEID FROM " + tableName + " t INNER JOIN (" + latestSubQuery + ") latest ON t.RESOURCEID = latest.RESOURCEID AND t.COLLECTIONTIME = latest.maxTime ORDER BY t." + colPart + " " + orderByDir + ", t.RESOURCEID LIMIT " + limitVal;
                            }
                        }
                        querysuffix = "AM_ManagedObject.RESOURCEID IN(" + topNSubQuery + ") AND AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID";
                    } else {
                        querysuffix = "AM_ManagedObject.RESOURCEID in(" + allRowIds + ") and AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID";
                    }
                    appendgroupBy = " group by AM_ManagedObject.RESOURCEID , AM_ManagedObject.DISPLAYNAME";
                    if((periodicity.equals("0") && granularity.equals("PolledData") ) || isString)
                        appendgroupBy += ( ","+groupByAttrs );
                    appendtoQuery=",AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,";
                } else {
                    // Without separate managed objects RESOURCEID is selected from the data table
                    // itself.
                    appendtoQuery = ",RESOURCEID from ";
                }
                // ORDER BY and LIMIT come from tableDetails unless showAllRows is set; LINE graphs
                // skip LIMIT because the top-N subquery already limits them.
                if (!(tableDetails.get("showAllRows") != null && ((Boolean) tableDetails.get("showAllRows")))) {
                    orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + ((String) tableDetails.get("ORDERBY"))) : "";
                    if (!(isGraph && "LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE")))) {
                        limit = (tableDetails.get("LIMIT") != null) ? ((String) tableDetails.get("LIMIT")) : "";
                    }
                }
                if (isGraph) {
                    String graphtype = (String) tableDetails.get("GRAPHTYPE");
                    // Graph types other than LINE and STACKAREA are built like table queries,
                    // since isGraph turns false here.
                    if (!(graphtype.equals("LINE") || graphtype.equals("STACKAREA"))) {
                        isGraph = false;
                    }
                    orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + tableDetails.get("ORDERBY")) : "";
                    if (!"LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE"))) {
                        limit = tableDetails.get("LIMIT") != null ? String.valueOf(tableDetails.get("LIMIT")) : "";
                    }
                }
            }      
            // String values are read at the newest COLLECTIONTIME rather than aggregated.
            if(isString){
                if(tableDetails!=null){
                    if((String)tableDetails.get("CHILD-TYPE")!=null && !((String)tableDetails.get("CHILD-TYPE")).trim().equals("")){
                    // Child-type rows use the per-row latest times gathered in QUERY-CONDITION.
                    querysuffix=" RESOURCEID in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+")"+
                            " and COLLECTIONTIME in("+((StringBuffer)tableDetails.get("QUERY-CONDITION")).toString()+")";
                    query.append("select " + attList + ",RESOURCEID from " + tableName + " where " + querysuffix + " group by RESOURCEID,"+groupByAttrs);
                    }else{
                        if(!(periodicity.equals("0"))){
                            query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME in (select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID  in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+") and  COLLECTIONTIME < "+(Long)timeProp.get("ENDTIME")+" group by RESOURCEID)"+appendAnd+querysuffix);
                        }
                        else{
                            query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=" + collectiontime+appendAnd+querysuffix);
                        }
                        query.append(appendgroupBy);
                    }
                }else{
                    if(!(periodicity.equals("0"))){
                        query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME=(select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID="+resourceid+" and COLLECTIONTIME < "+(Long)timeProp.get("ENDTIME")+")"+appendAnd+querysuffix);
                    }
                    else{
                        query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME=(select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID="+resourceid+")"+appendAnd+querysuffix);
                    }
                        query.append(appendgroupBy);
                }
            }else if(isGraph){
                // Aggregated graphs bucket time as CEILING(COLLECTIONTIME/(g*60*1000))*g*60*1000;
                // with g = 5, time 1000000 falls in the bucket labelled 1200000.
                if(!granularity.equals("PolledData")){
                    String aggregateValue="(CEILING(COLLECTIONTIME/("+Integer.parseInt(granularity)+"*60*1000))*"+Integer.parseInt(granularity)+"*60*1000)";
                    query.append("select "+attList+","+aggregateValue+"as COLLECTIONTIME  "+appendtoQuery+tableName+" ");
                    query.append("where "+colTimeRange+appendAnd+querysuffix);
                    if(tableDetails==null)
                    query.append(" group by "+aggregateValue);
                    else
                    query.append(appendgroupBy+","+aggregateValue);
                }else{
                 query.append("select "+attList+",COLLECTIONTIME"+appendtoQuery+tableName+" ");
                 query.append("where "+colTimeRange+appendAnd+querysuffix);
                }
            }else{
                // Current polled data reads exactly the given collectiontime.
                if(periodicity.equals("0") && granularity.equals("PolledData")){
                if( tableDetails!=null && (String)tableDetails.get("CHILD-TYPE")!=null &&  !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") ){
                    querysuffix=" RESOURCEID in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+")"+
                            " and COLLECTIONTIME in("+((StringBuffer)tableDetails.get("QUERY-CONDITION")).toString()+")";
                    appendtoQuery=",RESOURCEID from ";
                query.append("select "+attList+appendtoQuery+tableName+" where "+querysuffix);
                query.append("group by RESOURCEID,"+groupByAttrs);
                    }else{
                    query.append("select " + attList + appendtoQuery + tableName + " ");
                    query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);
                    query.append(appendgroupBy);
                }
                }else{
                    query.append("select "+attList+appendtoQuery+tableName+" ");
                    query.append("where "+colTimeRange+appendAnd+querysuffix+appendgroupBy);
                }
            }
        // "mssql" wraps the query as "select TOP n * from (...) tmpTable" and appends ORDER BY;
        // other databases append ORDER BY, then LIMIT n.
        if(DBQueryUtil.getDBType().equals("mssql")){
            if(!limit.trim().equals("")){
               query.insert(0,"select TOP "+limit+" * from (");
               query.append(") tmpTable ");
            }
            if(!orderByClause.trim().equals("")){
                query.append(orderByClause);
            }
        }else{
        if(!orderByClause.trim().equals("")){
        query.append(orderByClause);
        }
        if(!limit.trim().equals("")){
           query.append(" LIMIT "+limit);
        }
        }
        
      }

        }catch(Exception e){
            e.printStackTrace();
        }
        String finalquery = "";
        // Tables flagged Create-Secondary-MO read names from AM_Secondary_ManagedObject instead.
        if (isSecondaryMO) {
            finalquery = query.toString().replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
        } else {
            finalquery = query.toString();
        }
        return finalquery;
    }

      /**
    * Returns the query for attributes that depend on differential data collection.
    * PRIMARY KEY should be provided as resourceid here.
    * @param resourceid
    * @param tableName
    * @param timeProp
    * @param periodicity
    * @param granularity
    * @param collectiontime
    * @param queryforAttr
    * @return
    */
  public static String getQueryforDCAttr(String  resourceid , String tableName, Properties timeProp , String periodicity , String granularity , long collectiontime,  HashMap<String,String> queryforAttr )
   {
       // Emits one SELECT per key, appended without a separator; addQueriesforDCAttr passes one
       // key at a time so each result stands alone.
       StringBuffer query = new StringBuffer("");
      try
      {
            String colTimeRange = " COLLECTIONTIME<"+(Long)timeProp.get("ENDTIME")+" and "+"COLLECTIONTIME>"+(Long)timeProp.get("STARTTIME");
            String querysuffix = " "+"RESOURCEID"+"="+resourceid;
            String appendtoQuery = " from ";
            String appendAnd = " and ";
            
                           
                if(queryforAttr != null && !queryforAttr.isEmpty() )
                {
                    Set keySet = queryforAttr.keySet();
                    for(Object key : keySet)
                    {
                    	/* Use the last collected time known for this attribute, if any. */
                    	if(DifferentialPollingUtil.getLastCollectedTime(resourceid,(String)key)>0)
                    			collectiontime = DifferentialPollingUtil.getLastCollectedTime(resourceid,(String)key);
                        // A key with an empty column list adds nothing.
                        if(queryforAttr.get((String)key).trim().equals(""))
                            continue;
                        else if(periodicity.equals("0") && granularity.equals("PolledData") || periodicity.equals("0"))
                        {
                             query.append("select "+ queryforAttr.get((String)key) +appendtoQuery +tableName+" ");
                             query.append("where "+"COLLECTIONTIME"+"="+collectiontime+appendAnd+querysuffix);
                        }
                        else
                        {
                            query.append("select "+ queryforAttr.get((String)key)+appendtoQuery +tableName+" " );
                            query.append("where "+colTimeRange+appendAnd+querysuffix);
                        }
                    }
                }                    
        }
        catch(Exception ex)
        {
          AMLog.debug("ConfMonitorUtil :  exception occur in getting query for DC attriutes: " +ex.getMessage());
        }
      return query.toString();
    }

    /**
     * Calls getQueryforDCAttr once per component with a single-entry map, keeping only non-blank
     * queries.
     */
    private static void addQueriesforDCAttr(ArrayList dcQueryList, String resourceid, String tableName, Properties timeProp, String periodicity, String granularity, long collectiontime, HashMap queryAttr) {
        for (Object key : queryAttr.keySet()) {
            HashMap<String,String> singleAttr = new HashMap<String,String>();
            singleAttr.put((String) key, (String) queryAttr.get(key));
            String dcQuery = getQueryforDCAttr(resourceid, tableName, timeProp, periodicity, granularity, collectiontime, singleAttr);
            if (!dcQuery.trim().equals("")) {
                dcQueryList.add(dcQuery);
            }
        }
    }

    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
                                                        ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity,
                                                        String granularity, HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction) {
        // No attributes with their own collection component.
        return getAttributeListAvailable(resourceid, attListInpxtables, attributesinTab, stringAttributesList, graphAttributesList, periodicity, granularity, graphProperties, tablePrefix, isConfiguration, aggregateFunction, null, null);
    }

    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
                                                        ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity,
                                                        String granularity, HashMap graphProperties, String tablePrefix,
                                                        boolean isConfiguration,String aggregateFunction, HashMap<String,String> attrIDWithDC,HashMap<String,String> queryForAttrWithDC) {
        // Fills NUMERIC, STRING, GRAPH and their GROUPBY- lists for the prefix table, or only
        // CONFIG when isConfiguration is true.
        Properties attListAvailable = new Properties();
        
        StringBuffer nAttributes=new StringBuffer();
        StringBuffer sAttributes=new StringBuffer();
        StringBuffer gAttributes=new StringBuffer();
        StringBuffer groupByNumAtts =new StringBuffer();
        StringBuffer groupByStrAtts=new StringBuffer();
        StringBuffer groupByGraphAtts=new StringBuffer();
       
        String tempPeriodicity = periodicity;
        List attListInPrefixTables = null;
        if(attListInpxtables != null)
        {
            // The prefix list is iterated through a copy, so the caller's cached list is not
            // walked directly.
            attListInPrefixTables = new CopyOnWriteArrayList(attListInpxtables);
        }          
        if(!isConfiguration)
        {           
            if(attListInPrefixTables!=null){
                Iterator it=attListInPrefixTables.iterator();
                // Line and stack-area graphs, and the case without graph properties, read each
                // sample rather than aggregating.
                if(graphProperties !=null)
                {          
                   if(((String)graphProperties.get("GRAPHTYPE")).equals("LINE") || ((String)graphProperties.get("GRAPHTYPE")).equals("STACKAREA"))
                   {
                      tempPeriodicity = "0";
                   }
                }
                else
                {
                    tempPeriodicity = "0";
                }
                
                // Non-polled granularity sets "-0", which is not "0", so appendAttribute writes
                // aggregate graph columns that getQueries groups into time buckets.
                if(!granularity.equals("PolledData"))
                {
                   tempPeriodicity = "-0";
                }
                
                String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
                while(it.hasNext()){
                    try
                    {
                        String attributename = (String) it.next();
                        /*
                         * When attributes depend on differential data collection, pass them along so that
                         * they are collected into their own queries.
                         */
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty())
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity,
                                        tablePrefix, specialChar, aggregateFunction, groupByNumAtts,attrIDWithDC,queryForAttrWithDC);
                        else
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity,
                                                                            tablePrefix, specialChar, aggregateFunction, groupByNumAtts);
                        // String columns are always built as polled, plain columns with an alias,
                        // never aggregates.
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty())
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix,
                                                                          specialChar, aggregateFunction, groupByStrAtts,attrIDWithDC,queryForAttrWithDC);
                        else
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix,
                                                                            specialChar, aggregateFunction, groupByStrAtts);
                        // Graph columns never go to component queries.
                        appendAttribute(resourceid, graphAttributesList, attributename, gAttributes, tempPeriodicity, granularity, tablePrefix,
                                                                        specialChar, aggregateFunction, groupByGraphAtts);
                                         
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // An attribute appears in every list whose input list contains it, so one name can
                // feed numeric, string and graph queries.
                attListAvailable.setProperty("NUMERIC",nAttributes.toString());
                attListAvailable.setProperty("STRING",sAttributes.toString());
                attListAvailable.setProperty("GRAPH",gAttributes.toString());
                attListAvailable.setProperty("GROUPBY-NUMERIC",groupByNumAtts.toString());
                attListAvailable.setProperty("GROUPBY-STRING",groupByStrAtts.toString());
                attListAvailable.setProperty("GROUPBY-GRAPH",groupByGraphAtts.toString());
            }
        }
        else
        {
            // Configuration attributes are ids already, joined with commas for an IN list.
            Iterator it = attributesinTab.iterator();
            while(it.hasNext()){
                try{
                    String attributename=(String)it.next();
                    if(sAttributes.length() > 0)
                        sAttributes.append(",");
                    sAttributes.append(attributename);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            attListAvailable.setProperty("CONFIG",sAttributes.toString());
        }

      
        return attListAvailable;
    }

    public static void appendAttribute(int resourceid, ArrayList attList, String attributename, StringBuffer commaSeparatedAtts, String periodicity,
                                       String granularity, String tablePrefix, String specialChar, String aggregateFunction, StringBuffer groupByAtts) {
        // No attributes with their own collection component.
        appendAttribute(resourceid, attList, attributename, commaSeparatedAtts, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByAtts, null, null);
    }

    public static void appendAttribute(int resourceid, ArrayList attList, String attributename, StringBuffer commaSeparatedAtts, String periodicity,
                                       String granularity, String tablePrefix, String specialChar, String aggregateFunction, StringBuffer groupByAtts, HashMap<String,String>attrWithDC,HashMap<String,String> queryForAttrWithDC ){
        // Nothing is appended unless attList contains the attribute.
        if(attList!=null && attList.size()>0){
            if(attList.contains(attributename))
            {
                String dcComponentName[] = null;

               boolean dcAttr=false;
                     
                 // Each attrWithDC value is "component,attribute"; a match (case-insensitive)
                 // leaves the loop with dcComponentName holding that pair.
                 GETDCCOMPONENT :
                 {
                   if(attrWithDC != null && !attrWithDC.isEmpty())
                   {
                     Collection valIterator =  attrWithDC.keySet();
                     for(Object key : valIterator)
                     {
                       dcComponentName=attrWithDC.get((String)key).toString().split(",");
                       if(dcComponentName[1].equalsIgnoreCase(attributename))
                       {
                         dcAttr = true;
                         break GETDCCOMPONENT;
                       }

                     
                     }
                   }
                 }	
                //To add DC attributes as part of previous query only if  pollinterval >0
                if(dcAttr && DifferentialPollingUtil.getPollingIntervalForId(resourceid+"",dcComponentName[0])>0)
                {
                  String tempBuffer = "";   
                   // Polled current data gives "prefix.`a` as `A`"; otherwise "Avg(prefix.`a`)
                   // `A`", and Sum also adds ',Count(prefix.`a`) "COUNT(A)"' for later averaging.
                   if(periodicity.equals("0") && granularity.equals("PolledData"))
                  {
                    tempBuffer = tempBuffer.concat((tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+attributename.toUpperCase()+specialChar));
                  }
                  else
                  {
                    tempBuffer = tempBuffer.concat((aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+attributename.toUpperCase()+specialChar));
                    if(aggregateFunction.equals("Sum"))
                    {
                       tempBuffer = tempBuffer.concat(("") + ",Count(" +tablePrefix+"."+specialChar+attributename+specialChar+")" + " " +"\"COUNT("+attributename.toUpperCase()+")\"");
                    }
                  }

                  // Columns of one component are joined with commas into a single query part.
                  if(queryForAttrWithDC.get(dcComponentName[0]) != null)
                  {
                      String temp = queryForAttrWithDC.get(dcComponentName[0]);
                      temp = temp.concat(",").concat(tempBuffer);
                      queryForAttrWithDC.put(dcComponentName[0], temp);

                  }
                  else
                    queryForAttrWithDC.put(dcComponentName[0],tempBuffer);
                }
                else
                {
                    // Comma separators are added only after the first column, keeping the list and
                    // its group-by list aligned.
                    if(commaSeparatedAtts.length()>0){
                        commaSeparatedAtts.append(",");
                        groupByAtts.append(",");
                    }

                    if(periodicity.equals("0") && granularity.equals("PolledData"))
                    {
                      commaSeparatedAtts.append((tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+attributename.toUpperCase()+specialChar));
                    }
                    else
                    {
                      commaSeparatedAtts.append((aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+attributename.toUpperCase()+specialChar));
                      if(aggregateFunction.equals("Sum"))
                      {
                         commaSeparatedAtts.append(("") + ",Count(" +tablePrefix+"."+specialChar+attributename+specialChar+")" + " " +"\"COUNT("+attributename.toUpperCase()+")\"");
                      }
                    }

                    // The raw qualified column is recorded for the GROUP BY clause.
                    groupByAtts.append(tablePrefix+"."+specialChar+attributename+specialChar);

                }
            }
        }
    }

    public static String getConsolidatedQuery(ArrayList queryList){
        // null or empty gives "".
        if(queryList==null || queryList.isEmpty()){
            return "";
        }
        StringBuffer query=new StringBuffer();
        Iterator it=queryList.iterator();
        while(it.hasNext()){
            // Queries are joined with " UNION ", so they must select the same number of columns.
            if(query.length()>0)
                query.append(" UNION ");
            query.append(it.next());
        }
        return query.toString();
    }

    /**
     * Graph values can be requested for all the available graph attributes within a table, else it can be requested
     * for a single attribute alone
     * tableDetails will be null if graph values has to be fetched for all graph attributes in the NORMAL table.
     * This parameter will have a hashmap for Details of embedded table and Prefix tables, which will be created as a MO
     *@param queryList
     *@param graphValues
     *@param resourceType
     *@param tableDetails
     *@param isunionAvailable
     */
     
    public static void getGraphValues(ArrayList queryList, HashMap graphValues, String resourceType, HashMap tableDetails, boolean isunionAvailable) {
        
        // The graph queries of all tables are run as one UNION query.
        String query=getConsolidatedQuery(queryList);
        AMLog.debug("graph Query::"+query);
        if(query.trim().equals("")){
            return;
        }
        ResultSet rs=null;
        ResultSetMetaData metaData=null;        
        String primaryKeyId = null;
        String graphType = "LINE";
        String primaryColumnName = "DISPLAYNAME";
        boolean createNewMOsForRows = true;
        if(tableDetails!=null)
        {
           graphType = (String)tableDetails.get("GRAPHTYPE");
        }
        
        if(tableDetails!=null && tableDetails.get("CREATE-MO")!=null)
        {
          if(tableDetails.get("CREATE-MO")!=null && ((String)tableDetails.get("CREATE-MO")).equals("NO"))
          {
            // CREATE-MO "NO" means rows share the parent, so series are keyed by primary column
            // value rather than RESOURCEID.
            createNewMOsForRows = false;
          }
        }
        if(tableDetails!=null && tableDetails.get("ATTRIBUTES")!=null)
        {
            // The primary id comes from the first entry of ATTRIBUTES.
            primaryKeyId = (String)((HashMap)((ArrayList)tableDetails.get("ATTRIBUTES")).get(0)).get("PRIMARYID");
            primaryColumnName =  createNewMOsForRows? primaryColumnName :ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,primaryKeyId);
        }
        // LINE and STACKAREA become jfree TimeSeries per series key; other graph types go through
        // getRowdata as rows.
        if(graphType.equals("LINE") || graphType.equals("STACKAREA"))
        {
        GetTimeSeriesClass timeSeriesContainer=new GetTimeSeriesClass(resourceType);
        try{
            rs=AMConnectionPool.executeQueryStmt(query);
            metaData=rs.getMetaData();
            while(rs.next()){
                long ctime=rs.getLong("COLLECTIONTIME");
                String displayName="";
                String colName="";
                if(tableDetails!=null)
                {
                    displayName=rs.getString(primaryColumnName);
                    //colname should be same for a row which compares row by row data when collecting data
                    //for MO creation case use resourceid as rows are different ones,  for others use displayname
                    colName= createNewMOsForRows?rs.getString("RESOURCEID"):displayName;
                }
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    //if it is not embedded table
                    if(tableDetails==null)
                    {
                        // For the monitor's own tables every column is a series, named by its
                        // configured display name or by the column name when none exists.
                        colName=metaData.getColumnName(i);
                        if("RESPONSETIME".equals(colName.toUpperCase().trim()))
                          displayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType,"RESPONSETIMEID");
                        else
                        displayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType,colName.toUpperCase());
                        if(displayName == null){
                            displayName = colName;
                        }
                    }
                    // Id, name, flag and time columns are not plotted.
                    if(metaData.getColumnName(i).equals("RESOURCEID") || metaData.getColumnName(i).equals(primaryColumnName) || metaData.getColumnName(i).equals("DCSTARTED") || metaData.getColumnName(i).equals("COLLECTIONTIME"))
                    {
                        continue;
                    }
                    Date d=new Date(ctime);
                    String value=rs.getString(metaData.getColumnName(i));
                    if(value!=null && !value.trim().equals("") && !value.equals("null"))
                    {
                        TimeSeries timeSeries = timeSeriesContainer.getTimeSeriesObject(colName,FormatUtil.getString(displayName));
                        // Points fall into whole minutes; addOrUpdate keeps the last value of a
                        // minute when several rows fall in it.
                        timeSeries.addOrUpdate(new Minute(d), Double.parseDouble(value));
                    }
                }
            }
            // The map gathered by GetTimeSeriesClass is copied into graphValues.
            graphValues.putAll(timeSeriesContainer.gettimeSeriesObjectMap());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        }
        else
        {
          // Non-line graphs fill graphValues row by row like a table.
          getRowdata(query,graphValues,tableDetails,isunionAvailable,false,resourceType);                    
        }
    }

    /**
     * Sets IsDisabled true on each listed row that appears in AM_UnManagedNodes and already has a
     * value map; empty or null ids skip the query.
     */
    public static void getUnManagedRows(HashMap rowidVsValues, String rowidsWithComma) {
        if(rowidsWithComma == null || rowidsWithComma.length() == 0)
            return;
        ResultSet rs=null;
        try
                {
                    String qry = "select resid from AM_UnManagedNodes where resid in (";
                    // The comma list passes through AMSecurityUtil.getLongArrayasString before
                    // going into the IN clause.
                    qry += AMSecurityUtil.getLongArrayasString(rowidsWithComma);
                    qry += ")";
                    rs = AMConnectionPool.executeQueryStmt(qry);
                    while(rs.next()) {
                        String rowid = rs.getString("resid");
                        if(rowidVsValues.containsKey(rowid)) {
                            HashMap attValues = (HashMap) rowidVsValues.get(rowid);
                            attValues.put("IsDisabled", true);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally
                {
                    AMConnectionPool.closeStatement(rs);
                }
    }

    /**
     * Returns the display names, comma-separated, of child rows of the given type that have no
     * collected data yet and were created less than pollInterval ms ago, for example "RowA,RowB";
     * "" when none.
     */
    public static String getFirstDCNotCompleteMsg(String resourceType,String resourceId,long pollInterval) {
    	    // The left outer join leaves COLLECTIONTIME null for a child without data, which marks
    	    // it as not yet collected.
    	    String col_qry = "select RESOURCEID,max(COLLECTIONTIME) as COLLECTIONTIME,DISPLAYNAME,CREATIONTIME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join AM_ManagedObjectData on resourceid=resid where parentid=? and  resourceid=childid and type=? group by resourceid,DISPLAYNAME,CREATIONTIME";
    	    String strMsg = "";
    	    String sep = "";
    	    PreparedStatement ps = null;
    	    ResultSet rs = null;
    	    try {
    	    		ps = AMConnectionPool.getPreparedStatement(col_qry);
    	    		ps.setLong(1, Long.parseLong(resourceId));
    	    		ps.setString(2,resourceType);
    	            rs=AMConnectionPool.executeQuery(ps);
    	            while(rs.next()) {
    	            	if(rs.getString("COLLECTIONTIME") ==null || rs.getString("COLLECTIONTIME").equals("null")) {
    	            		long curTime = System.currentTimeMillis();
    	            		// A row created 40000 ms ago with a 300000 ms interval is listed; one
    	            		// created 400000 ms ago is not.
    	            		if((curTime - Long.parseLong(""+rs.getString("CREATIONTIME"))) < pollInterval) {
    	            			strMsg += sep +rs.getString("DISPLAYNAME");
    	            			sep = ",";
    	            		}
    	            	}
    	            }   	            
    	    	}catch(Exception e) {
    	    		e.printStackTrace();
    	    	} finally {
    	    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	    	}
    	    	return strMsg;
    }

    public static void getRowdata(String query, HashMap rowidVsValues,HashMap tableDetails,boolean isunionAvailable,boolean isConf,String resourceType){
		LinkedHashMap returnUnOrderedRows = null;
		ResultSetMetaData metaData = null;
		ResultSet rs = null;
		// Without PRIMARYCOLUMN the display name goes under "DisplayName".
		String primaryColId = tableDetails.get("PRIMARYCOLUMN") != null ? (String)tableDetails.get("PRIMARYCOLUMN") : "DisplayName";
		String resIdColumnName = "RESOURCEID";
		// With LIMIT set, the ids of returned rows are gathered and replace ROWIDS at the end, so
		// later queries for the same table cover only those rows.
		boolean isLimitClauseUsedInQry = tableDetails.get("LIMIT") != null;
		boolean createMOForEachRows = (tableDetails.get("CREATE-MO")== null || !((String)tableDetails.get("CREATE-MO")).equalsIgnoreCase("NO"));
		HashMap unionAttMap = null,unionCountMap = null;
		HashMap unionRowCountMap = null,unionRowMap = null;
		ArrayList stringList = null;
		StringBuffer resIds_Limit = null;
		String childType = (String)tableDetails.get("CHILD-TYPE");
		// moCount, set by getAllChildIdsValues, is the full row count; -1 when absent.
		int rowCount = rowidVsValues != null && rowidVsValues.containsKey("moCount") ? Integer.parseInt(String.valueOf(rowidVsValues.get("moCount"))) : -1;
		
		if(!tableDetails.containsKey("showAllRows")){
			// Primary sorting reuses the ORDERBYPRIMARY map built by getAllChildIdsValues and
			// removes it; otherwise an ORDERBY table collects rows in query order into
			// ORDERBY-VALUES.
			if(!rowidVsValues.isEmpty() && tableDetails.containsKey("primarySorting") && rowidVsValues.containsKey("ORDERBYPRIMARY") && rowidVsValues.get("ORDERBYPRIMARY") != null){
				returnUnOrderedRows = (LinkedHashMap)rowidVsValues.get("ORDERBYPRIMARY");
				rowidVsValues.remove("ORDERBYPRIMARY");
			}else{
				if(tableDetails.get("ORDERBY")!=null){
					returnUnOrderedRows = rowidVsValues.containsKey("ORDERBY-VALUES") && rowidVsValues.get("ORDERBY-VALUES") != null ? (LinkedHashMap)rowidVsValues.get("ORDERBY-VALUES"):new LinkedHashMap();
				}
			}
		}
		if(isunionAvailable){
			unionRowCountMap = new HashMap();
			unionRowMap = new HashMap();
			stringList = new ArrayList();
			// Union averaging skips string columns: the child type's scalar strings, or
			// S-ATTRIBUTELIST for raw tables.
			if(childType!=null && !childType.trim().equals("")){
				stringList = ConfMonitorConfiguration.getInstance().getScalarStringAttributeNames(childType);
			}
			else{
				stringList = (ArrayList)tableDetails.get("S-ATTRIBUTELIST");
			}
		}
		//For handling Config Monitor's with child resources.
		resourceType = childType != null && !childType.trim().equals("") ? childType : resourceType;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			metaData = rs.getMetaData();
			int dummyID = 0;
			HashMap<String,String> replaceableColumns = new HashMap();
			int replacableTagColumnIndex = -1;
			ArrayList<String> attIds = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
			ArrayList<String> attributes = (ArrayList<String>)tableDetails.get("ATTRIBUTELIST"); 
			// ATTRIBUTEIDLIST and ATTRIBUTELIST run in parallel; columns with replacement values
			// map lower-cased name to id.
			if(attIds!=null && attributes!=null){
				for(String id:attIds){
					replacableTagColumnIndex++;
					if(ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(id)!=null){
						replaceableColumns.put(attributes.get(replacableTagColumnIndex).toLowerCase(), id);
					}
				}
			}
			while(rs.next()){
				// Without separate managed objects every row has the parent's id, so a counter
				// makes keys unique, for example "101_0" and "101_1".
				String rowid = createMOForEachRows ? rs.getString(resIdColumnName) : rs.getString(resIdColumnName)+"_"+dummyID++;
				if(rowidVsValues.get("isRows") == null) {
					rowidVsValues.put("IsRows",true);
				}
				HashMap attValues= null;
				if(isunionAvailable)
				{
					if(unionRowMap.containsKey(rowid))
					{
						unionAttMap = (HashMap)unionRowMap.get(rowid);
						unionCountMap = (HashMap)unionRowCountMap.get(rowid);
					}
					else
					{
						unionAttMap = new HashMap();
						unionCountMap = new HashMap();
					}
				}
				if(rowidVsValues.containsKey(rowid))
					attValues = (HashMap)rowidVsValues.get(rowid);
				else
					attValues = new HashMap();
				if(primaryColId.equals("DisplayName") && createMOForEachRows) {
					attValues.put(primaryColId, rs.getString("DISPLAYNAME"));
				}
				for(int i=1;i<=metaData.getColumnCount();i++){
					String colName = metaData.getColumnName(i);
					int columntype = metaData.getColumnType(i);
					if(colName.equals("RESOURCEID") && isLimitClauseUsedInQry){
						if(resIds_Limit == null){
							resIds_Limit = new StringBuffer();
						}
						if(resIds_Limit.length() > 0){
							resIds_Limit.append(",");
						}
						resIds_Limit.append(rs.getString(colName));
					}
					// Id, name, flag and time columns are skipped, and so is the primary column
					// when rows are managed objects, since their name is set above.
					if(!colName.equals("RESOURCEID") && !colName.equals("DISPLAYNAME") && !colName.equals("DCSTARTED") && !colName.equals("ATTRIBUTEID") && !colName.equals("COLLECTIONTIME") && (!primaryColId.equals(colName) || !createMOForEachRows))
					{
						if(isunionAvailable && !stringList.contains(colName) && !isConf)
						{
							String value = rs.getString(colName);
							if(value!=null && !value.trim().equals("") && !value.equals("null"))
							{
								if(colName.indexOf("COUNT(")!=-1)
								{
									if(unionCountMap.containsKey(colName))
										value = (Double.parseDouble((String)unionCountMap.get(colName)) + rs.getDouble(colName))+"";
									unionCountMap.put(colName, value);
								}
								else
								{
									if(unionAttMap.containsKey(colName))
										value= (Double.parseDouble((String)unionAttMap.get(colName)) + rs.getDouble(colName))+"";
									unionAttMap.put(colName, value);
								}
							}
						}
						else
						{
							 String data = rs.getString(colName);
							if(data != null && !data.trim().equals("") && !data.equals("null")) {
								// Numeric database types are formatted with two decimals; text is
								// translated unless a replacement exists for the value, and
								// configuration data only for type 5 attributes, then < and > are
								// escaped.
								if(DBUtil.isNumericColumn(columntype) && !isConf){
									data= twoDecPer.format(Double.parseDouble(data));
								}else{
									// Values without a configured replacement are formatted; for config data only attributes of type 5
									if((!replaceableColumns.containsKey(colName.toLowerCase()) || 
											ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase())) == null ||
											((HashMap)ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase())).get(data) == null)) && 
											(!isConf || AttributesGlobalCache.getAttributeType(rs.getLong("ATTRIBUTEID")) == 5)){
										data = FormatUtil.getString(data);
									}
									data=StrUtil.findReplace(data, "<", "&lt;");
									data=StrUtil.findReplace(data, ">", "&gt;");
								}
								if(isConf){
									String attId = rs.getString("ATTRIBUTEID");
									attValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attId).toUpperCase(),data);
								}else{
									attValues.put(colName, data);
								}
							}else{
								// Null, blank or "null" values show as "-".
								attValues.put(colName, "-");
							}
						}
					}
				}
				rowidVsValues.put(rowid,attValues);
				if(returnUnOrderedRows != null){
					returnUnOrderedRows.put(rowid, attValues);
				}
				if(isunionAvailable)
				{
					unionRowCountMap.put(rowid, unionCountMap);
					unionRowMap.put(rowid, unionAttMap);
				}
			}
			// When ordered rows are fewer than moCount, remaining rows are appended: all when no
			// LIMIT applies, else up to LIMIT; LIMIT 10, 7 ordered and 12 total adds 3 more.
			if(returnUnOrderedRows != null && rowCount != -1 && rowCount > returnUnOrderedRows.size()){
					if(!isLimitClauseUsedInQry){
						returnUnOrderedRows.putAll(rowidVsValues);
						returnUnOrderedRows.remove("ORDERBY-VALUES");
					}else if(isLimitClauseUsedInQry){
						int limitCount = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
						int rowsToUpdate = returnUnOrderedRows.size() < limitCount ? (limitCount - returnUnOrderedRows.size()) : 0;
						if(rowsToUpdate > 0 ){
							for(Object key :rowidVsValues.keySet()){
								if(!returnUnOrderedRows.containsKey(key) && rowsToUpdate != 0){
									returnUnOrderedRows.put(key,rowidVsValues.get(key));
									rowsToUpdate--;
								}
							}
						}
					}
			}
			if(isunionAvailable && unionRowMap!=null)
			{
				Iterator it = unionRowMap.keySet().iterator();
				while(it.hasNext())
				{
					String rowid = (String)it.next();
					unionAttMap = (HashMap)unionRowMap.get(rowid);
					unionCountMap = (HashMap)unionRowCountMap.get(rowid);
					Iterator colIterate = unionAttMap.keySet().iterator();
					HashMap attValues = (HashMap)rowidVsValues.get(rowid);
					while(colIterate.hasNext())
					{
						String colName = (String)colIterate.next();
						// Each averaged column divides its summed value by COUNT(column); sum 40
						// and count 5 give "8".
						double totcount = Double.parseDouble((String)unionCountMap.get("COUNT("+colName+")"));
						String value = twoDecPer.format((Double.parseDouble((String)unionAttMap.get(colName))/totcount));
						attValues.put(colName,value);
					}
					rowidVsValues.put(rowid, attValues);
					if(returnUnOrderedRows != null){
						returnUnOrderedRows.put(rowid, attValues);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		if(returnUnOrderedRows != null && returnUnOrderedRows.size() > 0){
			// The ordered rows go back under ORDERBY-VALUES for the page to render in order.
			rowidVsValues.put("ORDERBY-VALUES", returnUnOrderedRows);
		}
		if(isLimitClauseUsedInQry && resIds_Limit != null && resIds_Limit.length() > 0){
			tableDetails.put("ROWIDS", resIds_Limit);
		}
	}

	/**
	 * Lists child rows of the parent, stores display name and IsDisabled per row in rowidVsValues,
	 * appends row ids to rowIdsWithComma and, for managed-object rows, each row's newest
	 * collection time to qryCondition.
	 */
	public static HashMap getAllChildIdsValues(String resourceId,String childType,HashMap tableDetails,StringBuffer qryCondition,StringBuffer rowIdsWithComma,HashMap rowidVsValues,String dataType,String resourceType,long rowSelected)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isRows = false;
		LinkedHashMap<String, HashMap> orderedValues = null;
		boolean limitApplied = false;
		try{
			ArrayList tablesList = getInstance().getCurrentTable(resourceType, "");
			String primaryColId = (String)tableDetails.get("PRIMARYCOLUMN");
			String typeColumn = childType;
			String residColumn = "RESOURCEID";
			// Managed-object rows join the current scalar table of their type to get each row's
			// newest COLLECTIONTIME.
			String colTimeCondition = ",max(COLLECTIONTIME) COLLECTIONTIME";
			// RAW rows are of type "<resourceType>_<childType>_ROW" and need no time.
			if(dataType.equals("RAW"))
			{
				String resourceName = ((tableDetails.get("NAME")!=null) ? (String)tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME"));
				typeColumn = resourceType+"_"+childType+"_ROW";
				
				tablesList = getInstance().getCurrentTable(resourceType, resourceName);
				colTimeCondition = "";
			}
			String latestTable = ((String)tablesList.get(0));
			String query = "select AM_ManagedObject.RESOURCEID,DCSTARTED"+colTimeCondition+",DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join "+latestTable+" on AM_ManagedObject.RESOURCEID="+latestTable+"."+residColumn+" where PARENTID="+Integer.parseInt(resourceId)+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=? group by CHILDID,AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME ";
			if("RAW".equals(dataType)) {
				 // A selected row id replaces the parent id in the query.
				 if(rowSelected!=-1)
				 {
					 query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID="+rowSelected+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=?";
				 }
				 else
				 {
					 query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID="+Integer.parseInt(resourceId)+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=?";
				 }
			}
			
			if(!tableDetails.containsKey("showAllRows")){
				if(tableDetails.containsKey("primarySorting") && tableDetails.get("primarySorting") != null){
					String sorting = (String)tableDetails.get("primarySorting");
					// Only ASC or DESC is applied; another value is logged, and the ordered map is
					// still kept.
					if(!"ASC".equalsIgnoreCase(sorting) && !"DESC".equalsIgnoreCase(sorting)){
						AMLog.debug("Invalid primarySorting value: "+ sorting + " for table: "+tableDetails.get("TABLENAME"));
					}else{
						String orderBy =" ORDER BY AM_ManagedObject.DISPLAYNAME " + sorting;
						query = query.concat(orderBy);
					}
					orderedValues = new LinkedHashMap<String, HashMap>();
					if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null){
						limitApplied = true;
					}
				}else if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY")== null){
					limitApplied = true;
				}
				// LIMIT applies with primary sorting, or when no ORDERBY exists; "mssql" puts TOP
				// n after each "select", of which these queries have one.
				if(limitApplied){
					int limit = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
					if(limit>0){
						if(DBQueryUtil.getDBType().equals("mssql")){
							query = query.replace("select", "select TOP "+limit);
						}else{
							query = query.concat(" LIMIT "+limit);
						}
					}
				}
			}
			
			if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, childType)) {
				query = query.replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
			}
			ps= AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, typeColumn);
			rs = ps.executeQuery();
			int moCount = 0;
			while(rs.next()){
				String rowid = String.valueOf(rs.getLong("RESOURCEID"));
				HashMap attValues = new HashMap();
				isRows = true;
				attValues.put(primaryColId, rs.getString("DISPLAYNAME"));
				// A DCSTARTED value of 5 sets IsDisabled true.
				attValues.put("IsDisabled",rs.getInt("DCSTARTED")==5);
				rowIdsWithComma.append(rowIdsWithComma.length()>0 ? ","+rowid : rowid);
				if(dataType.equals("MO"))
				{
					qryCondition.append(qryCondition.length()>0 ? ","+rs.getString("COLLECTIONTIME") : rs.getString("COLLECTIONTIME"));
				}
				rowidVsValues.put(rowid, attValues);
				if(orderedValues != null){
					orderedValues.put(rowid, attValues);
				}
				moCount++;
			}
			// IsRows and moCount tell the page and getRowdata whether, and how many, rows were
			// found.
			rowidVsValues.put("IsRows", isRows);
			rowidVsValues.put("moCount", moCount);
			if(orderedValues != null && orderedValues.size() > 0){
				rowidVsValues.put("ORDERBYPRIMARY", orderedValues);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return rowidVsValues;
	}

	/**
	 * Returns the identifier quote: a backtick on "mysql", a double quote on every other type.
	 */
	public static String getSpecialCharToAppend(){
		String specialChar = "\"";
		String dbType = DBQueryUtil.getDBType();
		if(dbType.equals("mysql")){
			specialChar = "`";
		}
		return specialChar;
	}

	/**
	 * Draws one line series per given row for one column of the current table; the request is
	 * dropped unless every id is numeric and the column exists in that table.
	 */
	public static HashMap getCompareRowsValues(String resIds,String attributeName,String resourceType,String tableName)
	{
		HashMap tableDetails = new HashMap();
		// LINE makes getGraphValues build time series.
		tableDetails.put("GRAPHTYPE", "LINE");
		HashMap graphValues = new HashMap();
		ArrayList queryList = new ArrayList();
		String dbTableName = (String)getInstance().getCurrentTable(resourceType, tableName).get(0);
		String idList = toIdList(resIds);
		if(idList == null || attributeName == null || !isColumnOf(dbTableName, attributeName)) {
			AMLog.debug("Invalid compare rows request for table: "+dbTableName);
			return graphValues;
		}
		String query = "select "+attributeName+",COLLECTIONTIME,DISPLAYNAME,AM_ManagedObject.RESOURCEID from "+dbTableName+",AM_ManagedObject where "+dbTableName+".RESOURCEID in("+idList+") and AM_ManagedObject.RESOURCEID="+dbTableName+".RESOURCEID";
		if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, tableName)) {
			query = query.replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
		}
		queryList.add(query);
		getGraphValues(queryList,graphValues,resourceType,tableDetails,false);
		return graphValues;
	}

	/**
	 * "1, 2,3" becomes "1,2,3"; any part that is not a number, including an empty part, gives
	 * null.
	 */
	private static String toIdList(String ids) {
		if(ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for(String id : ids.split(",")) {
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(Long.parseLong(id.trim()));
			}
		} catch(NumberFormatException e) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Reads column names from the metadata of a query returning no rows, after stripping one pair
	 * of quotes; the comparison ignores case and errors give false.
	 */
	private static boolean isColumnOf(String tableName, String columnName) {
		String quote = getSpecialCharToAppend();
		String name = columnName.trim();
		if(name.length() > 1 && name.startsWith(quote) && name.endsWith(quote)) {
			name = name.substring(1, name.length() - 1);
		}
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select * from "+tableName+" where 1=0");
			ResultSetMetaData md = rs.getMetaData();
			for(int i=1;i<=md.getColumnCount();i++) {
				if(md.getColumnName(i).equalsIgnoreCase(name)) {
					return true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

	public static boolean isSplitWeek(long timeunit)
	{
		Calendar cal = Calendar.getInstance();
		// 604800000 ms = one week
		cal.setTimeInMillis(System.currentTimeMillis()+timeunit*604800000L);
		// Setting DAY_OF_WEEK moves within the same calendar week, so a week whose Sunday and
		// Saturday fall in different months is split.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		int weekStartMonth = cal.get(Calendar.MONTH);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		int weekEndMonth = cal.get(Calendar.MONTH);
		if(weekStartMonth != weekEndMonth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the resource's CREATIONTIME, or 0 when no row exists or the query fails.
	 */
	public static long getCreationTime(String resourceId)
	{
		long creationTime = 0;
		ResultSet rs = null;
		try{
			String query = "select CREATIONTIME from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceId);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				creationTime = rs.getLong("CREATIONTIME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return creationTime;
	}

	/**
	 * Valid when the resource exists by ENDTIME and STARTTIME is in the past; then STARTTIME is
	 * raised to creation and ENDTIME lowered to now in timeProp. Creation 1000, start 500, end
	 * 5000, now 3000 gives true with start 1000 and end 3000.
	 */
	public static boolean isValidDateRange(long creationTime,Properties timeProp)
	{
		boolean toreturn = false;
		long endTime = (Long)timeProp.get("ENDTIME");
		long startTime = (Long)timeProp.get("STARTTIME");
		long currentTime = System.currentTimeMillis();
		if((creationTime<=startTime || creationTime<=endTime) && startTime<currentTime)
		{
			toreturn = true;
		}
		if(toreturn && creationTime>startTime)
		{
			timeProp.put("STARTTIME", new Long(creationTime));
		}
		if(toreturn && endTime>currentTime)
			timeProp.put("ENDTIME", new Long(currentTime));
		return toreturn;
	}

	public List<String> getConfSupportedMonTypes(){
		// Lists monitor types with AMCREATED YES, leaving out QueryMonitor; an error returns the
		// names read so far.
		ArrayList confSupportedMonTypes = null;
		ResultSet rs = null;
		try{
			confSupportedMonTypes = new ArrayList();
			String query = "select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES' AND TYPENAME <> 'QueryMonitor'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String type = rs.getString(1);
				confSupportedMonTypes.add(type);
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return confSupportedMonTypes;
	}

	/**
	 * ("c",[1,2],false) gives "c in (1,2)", ("c",["a","b"],true) gives "c in ('a','b')", and an
	 * empty list gives "c in ('-10')".
	 */
	public static String getCondition(String column,ArrayList<String> v,boolean isVarcharColumn){
		StringBuffer sb = new StringBuffer(column+" in (");
		if(v.size()>0){
			if(!isVarcharColumn){
				for(int i=0;i<v.size();i++){
					if(i+1 == v.size()){
						sb.append(v.get(i)+")");
					}else{
						sb.append(v.get(i)+",");
					}
				}
			}else{
				for(int i=0;i<v.size();i++){
					sb.append("'"+v.get(i)+"',");
				}
				sb.replace(sb.length()-1, sb.length(), ")");
			}
		}else{
			sb.append("'-10')");
		}
		return sb.toString();
	}

    /**
     * Returns the next Saturday strictly after today at 02:00:03; on a Saturday it is seven days
     * ahead, and on a Thursday (5) it is 7 - 5 = 2 days ahead.
     */
    public static Date getNextCleanUpTime() {
		Calendar cal = Calendar.getInstance();
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		int daysTillNextSat = Calendar.SATURDAY - dow;
		if (daysTillNextSat <= 0) {
		   daysTillNextSat+=7;
		}
		cal.add(Calendar.DAY_OF_WEEK ,daysTillNextSat);
		cal.set(Calendar.HOUR_OF_DAY, 2);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 3);
		return  cal.getTime();
	}

    /**
     * Replaces only the first $table; the query must contain it, since indexOf gives -1 otherwise.
     */
    public StringBuffer replaceTableName(String query, String tableName) {
        StringBuffer queryBuf = new StringBuffer(query);
        return queryBuf.replace(queryBuf.indexOf("$table"), queryBuf.indexOf("$table") + "$table".length(), tableName);
    }

    //Builds the clickable week selection panel, one block per year
    public static String getWeekContent() {
        // Builds one div per year from getMonthVsWeekCount; the first is shown and later ones
        // hidden, and previous or next arrows are active only when that year exists in the map.
        StringBuffer out = new StringBuffer();
        LinkedHashMap YearVsmonthsVsWeek = new LinkedHashMap();
        getMonthVsWeekCount(YearVsmonthsVsWeek);
        Iterator years = YearVsmonthsVsWeek.keySet().iterator();
        String table = "<table style=\"z-index: 100;\" class=\"ui-widget-content ui-corner-all showShadow\" width=\"100%\" >";
        String oddRow = "<tr>";
        String tdMonthClass = "<td><span class=\"monthFont\">";
        String tdclose = "</span></td>";
        String closetr = "</tr>";
        String trWeekHeading = "<tr><td width=\"100%\" colspan=\"7\"><table width=\"100%\" class=\"weekMainHeader  ui-corner-all\"><tr>";
        String showBlock = "style=\"display:block\"";
        while (years.hasNext()) {
            String year = (String) years.next();
            int yearInInt = Integer.parseInt(year);
            out.append("<div id=\"Div_" + yearInInt + "\" " + showBlock + ">" + table);
            showBlock = "style=\"display:none\"";
            LinkedHashMap monthsVsWeek = (LinkedHashMap) YearVsmonthsVsWeek.get(year);
            Iterator months = monthsVsWeek.keySet().iterator();
            out.append(trWeekHeading);
            if (YearVsmonthsVsWeek.containsKey("" + (yearInInt - 1))) {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.prevYear") + "\" onclick=\"javascript:changeYear('Div_" + (yearInInt - 1) + "');\" class=\"smoothness ui-icon ui-icon-circle-triangle-w\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
            } else {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.prevYear") + "\" class=\"smoothness ui-icon ui-icon-circle-triangle-w  ui-state-disabled \"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
            }
            out.append("<td><span class=\"weekHeader\">"+FormatUtil.getString("am.webclient.period.selectweek")+","+ yearInInt + tdclose);
            if (YearVsmonthsVsWeek.containsKey("" + (yearInInt + 1))) {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.nextYear") + "\" onclick=\"javascript:changeYear('Div_" + (yearInInt + 1) + "');\" class=\"smoothness ui-icon ui-icon-circle-triangle-e\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
            } else {
                out.append("<td><a  title=\"" + FormatUtil.getString("am.webclient.conf.nextYear") + "\" class=\"smoothness ui-icon ui-icon-circle-triangle-e  ui-state-disabled\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
            }
            out.append(closetr + "</table></td></tr>");
            while (months.hasNext()) {
                String key = (String) months.next();
                LinkedHashMap weekDetails = (LinkedHashMap) monthsVsWeek.get(key);
                // The month key is "month,year" with the month zero-based, which indexes
                // getShortMonths directly.
                String[] st = key.split(",");
                String disPlayText = new DateFormatSymbols().getShortMonths()[Integer.parseInt(st[0])];
                out.append(oddRow);
                out.append(tdMonthClass + AMSecurityUtil.encodeHTML(disPlayText) + tdclose);
                Iterator weeks = weekDetails.keySet().iterator();
                while (weeks.hasNext()) {
                    String weekIndex = (String) weeks.next();
                    String tooltip = (String) weekDetails.get(weekIndex);
                    // Clicking a week cell calls setWeekDetails with the month key and week index;
                    // all inserted values are encoded for their HTML or script context.
                    out.append(
                            "<td class=\"buttonDefault\" onmouseover=\"this.className='buttonHover'\" onmouseout=\"this.className='buttonDefault'\" title=\"" + AMSecurityUtil.encodeHTMLAttribute(tooltip)
                            + "\" onClick=\"javascript:setWeekDetails('" + AMSecurityUtil.encodeJavaScript(key) + "','" + AMSecurityUtil.encodeJavaScript(weekIndex) + "')\">");
                    out.append("<span class=\"weekFont\">" + AMSecurityUtil.encodeHTML(weekIndex) + tdclose);
                }
                out.append(closetr);
            }
            out.append("</table></div>");
        }
        return out.toString();
    }

    /**
     * Walks back from today over the cleanup interval in days, filling year to ("month,year" to
     * week map); the current month counts days elapsed so far, each earlier month its full length.
     */
    public static void getMonthVsWeekCount(LinkedHashMap monthVsWeeks) {
        Calendar calender = Calendar.getInstance();
        int cleanUpInterval = (int) ConfMonitorConstants.getCleanupInteral();
        int totNumberOfDaysInMon = calender.get(Calendar.DATE);
        int numberofdaysleft = 0;
        LinkedHashMap monthDetails = null;
        while (cleanUpInterval > 0) {
            String month = "" + calender.get(Calendar.MONTH);
            int date = calender.get(Calendar.DATE);
            int year = calender.get(Calendar.YEAR);
            if (!monthVsWeeks.containsKey("" + year)) {
                monthDetails = new LinkedHashMap();
                monthVsWeeks.put("" + year, monthDetails);
            }
            LinkedHashMap weekDetails = new LinkedHashMap();
            if (cleanUpInterval > totNumberOfDaysInMon) {
                numberofdaysleft = cleanUpInterval - totNumberOfDaysInMon;
                weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon, false);
                monthDetails.put(month + "," + year, weekDetails);
                cleanUpInterval = numberofdaysleft;
                // Stepping back by the day of month lands on the last day of the previous month.
                calender.add(Calendar.DATE, -(totNumberOfDaysInMon));
                totNumberOfDaysInMon = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                if (Calendar.getInstance().get(Calendar.YEAR) == year && Calendar.getInstance().get(Calendar.MONTH) == calender.get(Calendar.MONTH)) {
                    weekDetails = getNumberOfWeeks(calender, date, false);
                } else if (numberofdaysleft > 0) {
                    // The earliest month starts at day totalDays - remaining; with 30 days left in
                    // a 31-day month its weeks start at day 1.
                    weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon - cleanUpInterval, true);
                }
                monthDetails.put(month + "," + year, weekDetails);
                break;
            }

        }
    }

    /**
     * Returns week number to tooltip "MM/dd/yyyy To MM/dd/yyyy"; weeks run from count to the week
     * of totDaysInMon, or for the earliest month from startDate's week to the month's last week.
     */
    public static LinkedHashMap getNumberOfWeeks(Calendar cal, int totDaysInMon, boolean isLastMonthinSeries) {
        Calendar lastDayInMonth = Calendar.getInstance();
        int weekNumber = 5;
        lastDayInMonth.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        lastDayInMonth.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        lastDayInMonth.set(Calendar.DAY_OF_MONTH, totDaysInMon);
        int count = 1;
        int startDate = 1;//Start day in each month
        int DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if (isLastMonthinSeries) {
            count = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            lastDayInMonth.set(Calendar.DAY_OF_MONTH, lastDayInMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            startDate = totDaysInMon;
        } else {
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
        }
        Calendar startingDayInWeek = Calendar.getInstance();
        startingDayInWeek.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        startingDayInWeek.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        startingDayInWeek.set(Calendar.DAY_OF_MONTH, startDate);
        startingDayInWeek.set(Calendar.HOUR_OF_DAY, 0);
        startingDayInWeek.set(Calendar.MINUTE, 0);
        String tooltip = "";
        LinkedHashMap dateToolTip = new LinkedHashMap();
        for (int i = count; i <= weekNumber; i++) {
            int dayOfWeek = startingDayInWeek.get(Calendar.DAY_OF_WEEK);
            tooltip = sdf.format(startingDayInWeek.getTime());
            // Adds 8 - dayOfWeek days, reaching the next Sunday: 7 days from a Sunday, 1 from a
            // Saturday.
            startingDayInWeek.setTimeInMillis(startingDayInWeek.getTimeInMillis() + (8 - dayOfWeek) * DAY_IN_MILLIS);
            if (startingDayInWeek.before(lastDayInMonth)) {
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(startingDayInWeek.getTimeInMillis() - DAY_IN_MILLIS);
                // A week of one day shows only its start date.
                if (!tooltip.equals(sdf.format(tempCal.getTime()))) {
                    tooltip = tooltip + " To " + sdf.format(tempCal.getTime());
                }
            } else if (lastDayInMonth.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                tooltip = tooltip + " To " + sdf.format(lastDayInMonth.getTime());
            }
            dateToolTip.put("" + i, tooltip);
        }
        return dateToolTip;
    }

    /**
     * Looks up a replacement for the raw value; non-Image types show the replacement's translated
     * text, and the tooltip becomes its ToolTip or the raw value.
     */
    public static String getActualValue(String attId, String value, HashMap toolTipMap) {
        Properties replaceProps = ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(attId);
        String toolTip = FormatUtil.getString((String) toolTipMap.get(attId));
        String actualValue = value;
        String type = "Text";//No I18N 
        if (replaceProps != null && value != null) {
            HashMap replaceDetails = (replaceProps.get(value)) != null ? (HashMap) replaceProps.get(value) : null;
            if (replaceDetails != null) {
                type = (String) replaceDetails.get("Type");                  //No I18N
                if (!"Image".equals(type.trim())) {
                    actualValue = (String) replaceDetails.get("Value"); //No I18N
                    actualValue = FormatUtil.getString(actualValue);
                }
                toolTip = replaceDetails.containsKey("ToolTip") ? FormatUtil.getString((String) replaceDetails.get("ToolTip")) : value; //No I18N
            }
        }
        String trimSize = ConfMonitorConfiguration.getInstance().getAttIdVsTrimSize(attId);
        if (trimSize != null && !type.equals("Image") && actualValue != null) {
            // A value longer than the attribute's trim size keeps only its first 16 characters
            // plus "...", and the full value is put in front of the tooltip.
            if (actualValue.length() > Integer.parseInt(trimSize)) {
                toolTip = actualValue + " " + toolTip;
                actualValue = actualValue.substring(0, 16) + "...";
            }
        }
        // The tooltip map changes only when a non-blank tooltip exists.
        if (toolTip != null && !toolTip.trim().equals("")) {
            toolTipMap.put(attId, toolTip);
        }
        return actualValue;
    }

    /**
     * For each attribute, resolves its id, builds a display name span with tooltip, and sets its
     * link; types 0 and 1 are names to look up, type 2 entries are ids.
     */
    public static void setDisplayNameOfAttributes(ArrayList attList, HashMap toretrun, int type, String resourceType) {
        if (attList != null) {
            Iterator it = attList.iterator();
            HashMap toolTipMap = (HashMap) toretrun.get("TOOLTIP");
            HashMap disNameMap = (HashMap) toretrun.get("ATT-DIS-NAME");
            HashMap aLinkValues = (HashMap) toretrun.get("A-LINK");
            while (it.hasNext()) {
                String attName = (String) it.next();
                String attId = attName;
                if (type != 2) {
                    // The lower-case name is changed to "ResponseTime" to match its cache key.
                    if (attName.equals("responsetime")) {
                        attName = "ResponseTime";
                    }               
                    HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                    if (nameidMap != null && !nameidMap.isEmpty()) {
                        attId = (String) nameidMap.get(resourceType + "_" + attName);//No I18N
                    } else {
                        ArrayList monitor = new ArrayList();
                        monitor.add(resourceType);
                        ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                        nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        attId = (String) nameidMap.get(resourceType + "_" + attName);//No I18N
                    }
                }
                // Attributes without an id are skipped.
                if (attId == null) {
                    continue;
                }
                String disName = FormatUtil.getString(DBUtil.getAttributeDetails(Integer.parseInt(attId))[1]);
                String toolTip = ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) != null ? ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) : "";
                if ("".equals(toolTip)) {
                    toolTip = disName;
                } else {
                    toolTip = FormatUtil.getString(toolTip);
                }
                // When the tooltip differs from the display name, it becomes "Name : tip".
                if (!disName.equalsIgnoreCase(toolTip) && !"".equals(toolTip.trim())) {
                    toolTip = disName + " : " + toolTip;
                }
                toolTipMap.put(attId, toolTip);
                String styleClass = " style=\"cursor:default\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + toolTip + "',false,true,'#000000',200,'lightyellow')\" onmouseout=\"hideddrivetip();\"";
                setAttributeLinks(attId, toretrun);
                disNameMap.put(attId, "<span " + styleClass + ">" + disName + "</span>");
            }
        }
    }

    /**
     * Link kind follows attribute type from DBUtil.getAttributeDetails: "5" or "6" opens the
     * configuration view, "0" or "8" the history report; RESID, RESNAME, STARTTIME, ENDTIME and
     * IsEEAdmin must be in toreturn.
     */
    public static void setAttributeLinks(String attId, HashMap toreturn) {
        String link = "";
        HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
        HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");
        String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];
        if (attType.equals("5") || attType.equals("6")) {
            link = "fnOpenNewWindow('../showConfigurationData.do?method=getConfigurationData&resourceid=" + (String) toreturn.get("RESID") + "&attributeid=" + attId + "&period=-7',740,550)";
        } else if (attType.equals("0") || attType.equals("8")) {
            String ReportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid=" + (String) toreturn.get("RESID") + "&period=20&childid=null&resourcename=" + encodeHashValue((String) toreturn.get("RESNAME")) + "&attributeid=" + attId + "&todaytime=" + System.currentTimeMillis() + "&confStartTime=" + (Long) toreturn.get("STARTTIME") + "&confEndTime=" + (Long) toreturn.get("ENDTIME");
            if (!(Boolean) toreturn.get("IsEEAdmin")) {
                ReportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid=" + (String) toreturn.get("RESID") + "&period=20&childid=null&resourcename=" + encodeHashValue((String) toreturn.get("RESNAME")) + "&attributeid=" + attId + "&todaytime=" + System.currentTimeMillis() + "&confStartTime=" + (Long) toreturn.get("STARTTIME") + "&confEndTime=" + (Long) toreturn.get("ENDTIME");//No I18N
            }
            link = "fnOpenNewWindowWithHeightWidth('" + ReportURL + "',900,550)";
            if (toolTipValues.get(attId) != null) {
                aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + FormatUtil.getString((String) toolTipValues.get(attId)) + "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
            } else {
                aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\">");
            }
        }
        // This last block sets A-LINK for every type, replacing the entry the report branch put;
        // for other types the link text is empty.
        if (toolTipValues.get(attId) != null) {
            aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + FormatUtil.getString((String) toolTipValues.get(attId)) + "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
        } else {
            aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\">");
        }
    }

    /**
     * Closes the cached prepared statement of the prefix and records -1, so a later lookup sees
     * none cached.
     */
    public void updatePrepStmtCache(String tablePrefix) {
        int psid = ConfMonitorConfiguration.getInstance().getPsid(tablePrefix);
        if (psid != -1) {
            try {
                PreparedStatement oldPS = AMConnectionPool.fetchPreparedStatement(psid).getPreparedStatement();
                oldPS.close();
                ConfMonitorConfiguration.getInstance().updatePsid(tablePrefix, -1);
            } catch (SQLException ex) {
                AMLog.debug("Problem with closing Prepared Statement : Conf Tables Archival"); //No I18N
            }
        }
    }

    public static String getHostName(String resourceType, String resourceId) {
        // With fetchIp true, names are resolved to addresses.
        return getHostName(resourceType, resourceId, true);
    }

    /**
     * Reads the host from the type's configured column in AM_ARGS_<typeid>, falling back to the
     * parent type's column for the parent resource. Returns "" when no host or parent type exists,
     * null when the parent type has no host column.
     */
    public static String getHostName(String resourceType, String resourceId, boolean fetchIp) {
        String typeId = Constants.getTypeId(resourceType);
        String hostName = "";
        long resourceIdLong =  -1;
        String column = getHostColumnIsAvailable(resourceType);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
          resourceIdLong = AMSecurityUtil.parseLong(resourceId);
          if (column != null && !"".equals(column.trim()))
          {
            hostName = DBUtil.getSingleDataFromDB("select "+column+" as host from AM_ARGS_"+AMSecurityUtil.parseLong(typeId)+" where RESOURCEID="+resourceIdLong);//No i18n
          }
          if (hostName == null || hostName.equals(""))
          {
            String parentType = ConfMonitorConfiguration.getInstance().getParentType(resourceType);
            
            if (parentType == null || "".equals(parentType)) {
              return hostName;
            }
            column = getHostColumnIsAvailable(parentType);
            if (column == null) {
              return null;
            }
            String parentResourceId_query = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID="+resourceIdLong +" and TYPE=?";
            ps = AMConnectionPool.getPreparedStatement(parentResourceId_query);
            ps.setString(1, parentType);
            rs = AMConnectionPool.executeQuery(ps);
            Long parentResourceId = null;
            if (rs.next()) {
              parentResourceId = rs.getLong(1);
            }
            long parentTypeId = Long.parseLong(Constants.getTypeId(parentType));
            hostName = DBUtil.getSingleDataFromDB("select "+column+" as host from AM_ARGS_"+parentTypeId+" where RESOURCEID="+parentResourceId);
          }
        }catch(Exception e){e.printStackTrace();}
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            if (hostName != null && !hostName.equals("")) {
                // "localhost" or a loopback resource becomes the local address; with fetchIp, a
                // cached host for the id is preferred, otherwise DNS resolves the name.
                if (hostName.equals("localhost") ||(fetchIp && AppManagerInetAddress.getInstance().isLoopbackAddressforId(resourceIdLong))) {
                    hostName = AppManagerInetAddress.getInstance().getLocalIpAddress();
                } else if (fetchIp) {
                    if (AppManagerInetAddress.getInstance().getHostNameforId(resourceIdLong) != null) {
                      hostName = AppManagerInetAddress.getInstance().getHostNameforId(resourceIdLong);
                    } else {
                      hostName = InetAddress.getByName(hostName).getHostAddress();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostName;
    }

    /**
     * Returns the escaped host column name when the type's host details say Value YES, else null.
     */
    public static String getHostColumnIsAvailable(String resourceType) {
      String column = null;
      try {
        Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
        if(hostAvailability != null && hostAvailability.getProperty("Value").equals("YES"))//NO OI18N
        {
          column = hostAvailability.getProperty("Name");
          column = DBQueryUtil.escapeDBColumn(column);
        }
        else
        {
          return null;
        }
      }catch(Exception e) {e.printStackTrace();}
      return column;
    }

    /**
     * Hosts show by default; only ShowHostDetails "NO" hides them.
     */
    public static boolean showHostDetails(String resourceType) {
      boolean showHostDetails = true;
      try {
        Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
        if (hostAvailability != null && hostAvailability.containsKey("ShowHostDetails") && hostAvailability.getProperty("ShowHostDetails").equals("NO")) {
          showHostDetails = false;
        }
      }catch (Exception e) {
          e.printStackTrace();
      }
      return showHostDetails;
    }

    /**
     * Builds "#tabId-..&periodicity-..&granularity-.." from URL-encoded parameters; TimeUnit "15"
     * adds TimeValue and "16" adds month and week.
     */
    public static String getHashValueOfURL(HttpServletRequest request){
        String appendHash = "";
            if (request.getParameter("tabId") != null) {
                appendHash = "#tabId-" + encodeHashValue(request.getParameter("tabId")) + "&periodicity-" + encodeHashValue(request.getParameter("TimeUnit")) + "&granularity-" + encodeHashValue(request.getParameter("granularity"));
                if ("15".equals(request.getParameter("TimeUnit"))) {
                    appendHash = appendHash + "&TimeValue-" + encodeHashValue(request.getParameter("customDate"));
                } else if ("16".equals(request.getParameter("TimeUnit"))) {
                    appendHash = appendHash + "&month-" + encodeHashValue(request.getParameter("monthUnit")) + "&week-" + encodeHashValue(request.getParameter("weekUnit"));
                }
            }
       return appendHash;
    }

    private static String encodeHashValue(String value) {
        try {
            // String.valueOf turns null into "null"; UTF-8 is always supported on Java, so the
            // exception path does not occur.
            return URLEncoder.encode(String.valueOf(value), "UTF-8"); //No I18N
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

	public void hideReports(String mType){
		// Not an upgrade call and no archiving change.
		hideReports(mType,false,false);
	}

	/**
	 * Batches one update per attribute of the type's report details: "NO" sets REPORTS_ENABLED to
	 * 2, also setting ISARCHIVEING to 0 when removeAttributesEnabled; "YES" during an upgrade
	 * copies ISARCHIVEING into REPORTS_ENABLED.
	 */
	public void hideReports(String mType,boolean isUpgradeCall,boolean removeAttributesEnabled){
		try {
            HashMap attsdetails = ConfMonitorConfiguration.getInstance().getReportDetails(mType);
            Statement toinsert = null;
            try{
                AMConnectionPool.getInstance();
                toinsert = AMConnectionPool.getConnection().createStatement(); 
                if(attsdetails!=null && attsdetails.size()>0){
                    final Set dataset = attsdetails.keySet();
                    Iterator it = dataset.iterator();
                    while(it.hasNext()){
                        String attid = (String) it.next();
                        String isreportable = (String)attsdetails.get(attid);
                        long longAttId=Long.parseLong(attid);
                        if(isreportable.equals("NO")){
                            String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2 where attributeid="+longAttId;
                            if(removeAttributesEnabled){
                               updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2,ISARCHIVEING=0 where attributeid="+longAttId;
                            }
                            toinsert.addBatch(updateqry);
                        }
                        else if(isreportable.equals("YES") && isUpgradeCall){
                           String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=ISARCHIVEING where attributeid="+longAttId;
                           toinsert.addBatch(updateqry);
                        }
                    }
                }
                // Runs once even when nothing was added.
                toinsert.executeBatch();

            }catch(Exception e){
            	e.printStackTrace();
            }
            finally{
            	toinsert.close();
            }
        } catch (SQLException e) {
          e.printStackTrace();
        }
	}

	/**
	 * Two display names map to fixed type names; otherwise the configuration's display name
	 * lookup, then the type itself when it is a configuration monitor, then a case-insensitive
	 * match among supported types; null when nothing matches.
	 */
	public static String getConfMonitorTypeName(String resourceType){
		String toReturn = null;
		if("MSOfficeSharePointServer".equals(resourceType)){
			toReturn = "OfficeSharePointServer";
		}else if("Hyper-V Server".equals(resourceType)){
			toReturn = "Hyper-V-Server";
		}else{
			toReturn = ConfMonitorConfiguration.getInstance().getMonTypeNameForGivenDisplay(resourceType);
			if(toReturn==null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)){
				toReturn = resourceType;
			}
			if (toReturn==null){
				List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				for(String type:confTypesList){
					if(resourceType.equalsIgnoreCase(type)){
						toReturn = type;
						break;
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns the attribute ids archived under the given table prefix.
	 * @param archiveTblPrefix
	 */
	public Vector getAttIdsInPrefixTable(String archiveTblPrefix){
		// Returns ids stored under the prefix as Integer objects; errors give what was read so
		// far.
		ResultSet rs = null;
		Vector attidList = new Vector();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select "+ "ATTRIBUTEID" +" from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX =?");
			ps.setString(1, archiveTblPrefix);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				attidList.add(rs.getInt("ATTRIBUTEID"));
			}

		}catch (Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attidList;
	}

	/**
	 * Returns the column's value for the resource from AM_ARGS_<typeid>, or "-1" when no row
	 * exists or the query fails.
	 */
	public String getArgColumnValue(String resourceType,String columnName,long resourceId){
		AMConnectionPool.getInstance();
        String baseId = "-1";
        String toreturn="-1";
        ResultSet rs=null;
        baseId = Constants.getTypeId(resourceType);
		try{
			String qry="select "+quoteColumnName(columnName)+" from AM_ARGS_"+baseId+" WHERE RESOURCEID='"+resourceId+"'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				toreturn = rs.getString(1);
		    }
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toreturn;		
	}

	/**
	 * Doubles any quote character inside the name, then wraps it; with a backtick, a`b becomes
	 * `a``b`.
	 */
	private static String quoteColumnName(String columnName){
		String quote = String.valueOf(DBQueryUtil.getSpecialCharToAppend());
		String name = String.valueOf(columnName);
		if(quote.length()>0){
			name = name.replace(quote, quote+quote);
		}
		return quote+name+quote;
	}

    /**
     * Returns the newest COLLECTIONTIME, or 0 when none, since getLong gives 0 for SQL NULL.
     */
    public long getLastDCTime(String resId){
       long toreturn=0;
       ResultSet rs=null;
       try{
    	 String query="select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+Integer.parseInt(resId);
    	 rs=AMConnectionPool.executeQueryStmt(query);
         if(rs.next()){
        	 toreturn=rs.getLong("time");
         }
       }catch(Exception e){
           e.printStackTrace();
       }finally {
    	  AMConnectionPool.closeStatement(rs);
       }
       return toreturn;
    }

    /**
     * Writes the given properties to the debug log.
     * 
     * @param props
     *            a Properties Object having key,values
     */
     public static void printConfprops(Properties props) {
    	 printConfprops(props,null);
     }

    /**
     * Writes the given properties to the debug log.
     * 
     * @param props
     *            a Properties Object having key,values
     * @param arg
     *            a ArrayList of keys that are not to be logged
     */
    public static void printConfprops(Properties props,ArrayList arg) {
        // Nested maps are logged recursively with the same exclusions; with no exclusion list,
        // keys named "password" in any case are skipped.
        try {
            Enumeration keys = props.keys();
            String key;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                Object val = props.get(key);
                if (val instanceof Map) {
                	Properties localProps = new Properties();
                    Map map = (Map) val;
                    localProps.putAll(map);
                    printConfprops(localProps,arg);
                    continue;
                }

                if (arg != null && !arg.isEmpty()) {
                    if (!arg.contains(key)) {
                        AMLog.debug("ConfMonitorUtil -> printConfprops " + key + " : " + props.get(key));
                    }
                } else if (arg == null || arg.isEmpty()) {
                    if (!key.toLowerCase().equals("password")) {
                        AMLog.debug("ConfMonitorUtil -> printConfprops " + key + " : " + props.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getHashValueOfURL(){
    	return "";
    }

    /**
     * Looks up the type id and name of the resource, then applies the type-based rule.
     */
    public boolean showEditLink(String resourceId){
		String baseId = "-1";
        String resType = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select TYPEID,TYPENAME  from AM_MONITOR_TYPES where TYPENAME=(select TYPE from AM_ManagedObject where RESOURCEID=?)");
			ps.setLong(1, Long.parseLong(resourceId.trim()));
			rs=AMConnectionPool.executeQuery(ps);
			 if(rs.next()){
		        	baseId = rs.getString("TYPEID");
		        	resType = rs.getString("TYPENAME");
		     }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
        return showEditLink(resourceId,baseId,resType);
	}

    public boolean showEditLink(String resourceId,String baseId,String resourceType){
    	boolean showEditLink = true;
    	// Dependent types, including two fixed names, start hidden; when the allowEdit column
    	// exists, its value "true" decides instead, whatever the dependency.
    	boolean isDependent = ConfMonitorConfiguration.getInstance().isDependentMonitor(resourceType);
    	if("RHEV Host".equals(resourceType) || "OracleVM Server".equals(resourceType)){
    		isDependent=true;
    	}
    	showEditLink = !isDependent;
        ResultSet rs = null;
    	try{
            boolean isallowEditColAvailable=ConfMonitorConfiguration.getInstance().getAllowEditLinkVsMonTypes(resourceType);
    		if(isallowEditColAvailable){
    		rs=AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.getSpecialCharToAppend()+"allowEdit"+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+Long.parseLong(baseId)+" where RESOURCEID="+Long.parseLong(resourceId));
			if(rs.next()){
				showEditLink = (rs.getString("allowEdit") != null && rs.getString("allowEdit").equals("true"))?true:false;
			}
    		}
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(rs);
        }
        return showEditLink;
    }

    /**
     * Stores val under key in the shared instance map.
     */
    public void addtoTypemapping(String key,String val){
    	mType.put(key, val);
    }

    /**
     * Puts the value of the given attribute of the element into the map
     * under the given key, if the attribute is present and not blank.
     *
     * @param props
     *            map to add the value into
     * @param key
     *            key under which the value is added
     * @param element
     *            element containing the value
     * @param attr
     *            name of the attribute to read from the element
     */
    public void addIfAvailable(HashMap props,String key,Element element,String attr) {
        try{
            // Element.getAttribute returns "" for an absent attribute, so absent and blank
            // attributes add nothing.
            if (element.getAttribute(attr) != null && !element.getAttribute(attr).trim().equals("")) {
                props.put(key,element.getAttribute(attr));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * "HOUR" gives 3600000 ms, "MIN" 60000 ms, and anything else, null included, 1000 ms.
     */
    public int getRateUnitInterval(String ruin){
    	int intval = 1000;
		try {
			if(ruin.equals("HOUR")){
				intval = 3600 * 1000;
			}else if(ruin.equals("MIN")){
				intval = 60 * 1000;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
        return intval;
    }

    /**
     * Deletes configuration rows of the queued attributes, then empties the queue; nothing happens
     * when it is empty.
     */
    public static void deleteAttListConvertedFromConfToPerf(){
        try{
            if(attListConvertedFromConfToPerf != null && !attListConvertedFromConfToPerf.isEmpty()){
                AMLog.debug("ConfMonitorUtil :: "+"Configuration Attributes that are converted to perfomance:: "+"delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(attListConvertedFromConfToPerf)));
                AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(attListConvertedFromConfToPerf)));
                clearAttListConvertedFromConfToPerf();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the attributes of the given table and the table's own entries.
     * @param tableId
     * @param monitorType
     * @param attrId
     */
    
   public static void deleteConfTableAttributes(int tableId,String monitorType){
	   // With a null id list the table's attributes are looked up by group.
	   deleteConfTableAttributes(tableId, monitorType, null);
   }

    public static void deleteConfTableAttributes(int tableId,String monitorType,String attrId){
    	ResultSet rs = null;
    	ArrayList<String> deleteQueries = new ArrayList<String>();
    	StringBuffer attrIds = new StringBuffer();
    	try{
    		// A table with no attributes leaves attrIds empty, so the substring fails; the failure
    		// is logged and no deletes run.
    		if (attrId == null) {// no attribute ids given, so look them up by the table id
    			String tableAttrQuery = "SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME "
        				+ "FROM AM_CAM_DC_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE GROUPID="+tableId; 	
    			rs = AMConnectionPool.executeQueryStmt(tableAttrQuery);
    			while(rs.next()){
    				attrIds  = attrIds.append(rs.getInt("ATTRIBUTEID")).append(",");
	    		}
    			attrId = attrIds.substring(0,attrIds.lastIndexOf(","));
	    	}
    		deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID in ("+attrId+") or PARENTID in ("+attrId+")");
    		deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_CONFIGURATION_INFO where ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_SCRIPT_TABLES where TABLEID="+tableId);
            deleteQueries.add("delete from AM_TABLE_CONSECUTIVE_POLLSDATA where TABLEID="+tableId);
    		// Removes the attributes from every related table and the table's own rows in one
    		// batch.
    		AMBatchStmtExecutor.executeBatch(deleteQueries);

    	}catch(Exception e){
    		AMLog.debug("ConfMonitorUtil :: "+"deleteConfTableAttributes :: Exception occur in deleting attributes for removed table from XML with id :"+tableId+"in monitor type :"+monitorType+" -> "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
		}
    }

    /**
     * Duplicates are kept; the list is created on first use.
     */
    public static void addAttListConvertedFromConfToPerf(String attrId){
    	if(attListConvertedFromConfToPerf == null){
    		attListConvertedFromConfToPerf = new ArrayList();
    	}
    	attListConvertedFromConfToPerf.add(attrId);
    }

    public static void clearAttListConvertedFromConfToPerf(){
    	attListConvertedFromConfToPerf = null;
    }

    public static ArrayList<String> getMonitorTypesWithoutAttributes(){
    	ResultSet rs = null;
    	ArrayList<String> moniTypesWithoutAttributes = new ArrayList<String>();
    	try{
    		
    		// Monitor types with AMCREATED YES and no archived non-row attributes, leaving out
    		// QueryMonitor.
    		String query = "select typename from AM_MONITOR_TYPES where typename not in (select distinct(resourcetype) from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid and resourcetype not like '%_ROW') and  typename !='QueryMonitor' and AMCREATED='YES'"; // QueryMonitor is left out
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()){
    			String monType = rs.getString("typename");
    			moniTypesWithoutAttributes.add(monType);
    		}
    	}catch(Exception ee){
    		ee.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return moniTypesWithoutAttributes;
    }

   /**
    * Builds the query for the raw data table names and their periodicity.
    * @throws IllegalArgumentException
    * @throws SecurityException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    * @throws NoSuchMethodException
    * @throws ClassNotFoundException
    */
   
   public String getConfRawdataTablesQuery() throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
	   return getConfRawdataTablesQuery("");
   }

    /**
     * Without a name, the database name comes from getDatabaseName called through reflection. The
     * query pairs tables whose upper-cased name contains an archive prefix with that prefix's
     * PERIODICITY, excluding minmaxavgdata tables; other database types give null.
     */
    public String getConfRawdataTablesQuery(String databaseName) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
    	
    	String dataBaseName = "";
    	if (null != databaseName && !databaseName.trim().equals("")) {
			dataBaseName = databaseName ;
		}else {
			dataBaseName = (String)Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
		}
        String query = null;
        if (DBQueryUtil.isPgsql()) {
			query="select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='"+dataBaseName.toLowerCase()+"')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";
		}else if(DBQueryUtil.isMssql()){
			query="select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='"+dataBaseName.toLowerCase()+"' )  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like '%'+AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";
		}else if (DBQueryUtil.isMysql()){
			query="SELECT TABLE_NAME,PERIODICITY FROM (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='"+dataBaseName.toLowerCase()+"' ) as SCHEMATABLES inner join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME) LIKE CONCAT('%',AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME";
		}
    	return query;
    }

   /**
    * Returns the raw data table names mapped to their periodicity.
    * @throws SQLException 
    * @throws ClassNotFoundException 
    * @throws NoSuchMethodException 
    * @throws InvocationTargetException 
    * @throws IllegalAccessException 
    * @throws SecurityException 
    * @throws IllegalArgumentException 
    */
	public  HashMap<String, Integer> getConfRawdataTablesWithScalarAtts()
			throws SQLException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		ResultSet rs1 = null;
		String query = getConfRawdataTablesQuery();
		AMLog.debug("ConfMonitorUtil:getConfRawdataTablesWithScalarAtts:"+query);
		HashMap<String, Integer> tables = new HashMap<String, Integer>();
		try {
			// A table matched by several prefixes keeps the last periodicity read.
			rs1 = AMConnectionPool.executeQueryStmt(query);
			String tName = null;
			while (rs1.next()) {
				tName = rs1.getString(1);
				int periodicity=rs1.getInt(2);
				tables.put(tName,periodicity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		return tables;
	}

	 /**
     * Builds the query for the table names of the given monitor types.
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     */
	public String getConfRawDataTablesSansScalarAttsQuery(ArrayList<String> monitorTypesWithoutAttributes) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
      // One "TABLE_NAME like ?" per monitor type, in list order; an empty list is replaced by
      // getMonitorTypesWithoutAttributes.
      String dataBaseName = (String)Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
      StringBuilder queryBuilder = new StringBuilder();
      StringBuilder whereCondn = new StringBuilder(" (");
      if(monitorTypesWithoutAttributes.isEmpty()){
    	  monitorTypesWithoutAttributes = getMonitorTypesWithoutAttributes();
      }
      for(String monType:monitorTypesWithoutAttributes){
    	  // "My-Type (x)" becomes the key "mytypex".
    	  String key =monType.replaceAll("[\\/\\s\\-!@#$%^&*()]","").toLowerCase();
    	  addtoTypemapping(key,monType);
    	  whereCondn.append("TABLE_NAME like  ");
    	  whereCondn.append("?").append(" OR ");
      }
      // Removes the trailing "OR " so the conditions close with ")".
      whereCondn.delete(whereCondn.length()-3, whereCondn.length());
      whereCondn.append(") ");
      queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
      queryBuilder.append(whereCondn);
      if (DBQueryUtil.isPgsql()) {
    	  queryBuilder.append("and TABLE_SCHEMA='public' ");
      }
      queryBuilder.append(" and lower");
	  queryBuilder.append(DBQueryUtil.isMysql() ? "(TABLE_SCHEMA)=" : "(TABLE_CATALOG)=");
	  queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");
      return queryBuilder.toString();
	}

    /**
     * Keeps one list per id in the map and adds attrId only once.
     */
    public static void checkAndAddListInMap(HashMap mapSupplied, String id, String attrId){
		ArrayList attrList = null;
		if(mapSupplied.containsKey(id)){
			attrList = (ArrayList)mapSupplied.get(id);
		}else{
			attrList = new ArrayList();
			mapSupplied.put(id,attrList);
		}
		if(!attrList.contains(attrId)){
			attrList.add(attrId);
		}
		
	}

    /**
     * Returns the first table of the first prefix for the attribute's range, or "".
     */
    public String getDataTableForGivenID(String attributeID, long startTime, long endTime) {
        String tableName = "";
        try{
            HashMap tablesPrefixMap = this.getTablesForAttribute(attributeID, startTime, endTime);

            Iterator prefixes = tablesPrefixMap.keySet().iterator();

            while(prefixes.hasNext()){
                String tablePrefix = (String) prefixes.next();
                try {
                    ArrayList dbtables = (ArrayList) tablesPrefixMap.get(tablePrefix);
                    if (!dbtables.isEmpty()) {
                        tableName = (String) dbtables.get(0);
                    }
                    return tableName;
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return tableName;
    }

    public boolean isDiscoverySupported(String resourceType) {
        // True only when DISCOVERY-SUPPORTED is "YES" in any case.
        Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(resourceType);
        boolean isDiscoverySupported = discoverPageUIDetails != null && discoverPageUIDetails.getProperty("DISCOVERY-SUPPORTED").equalsIgnoreCase("YES");
        return isDiscoverySupported;
    }

    /**
     * For each attribute with a configured new data type, finds its table, reads the current type
     * from the first table, and alters the column in every existing table when the types differ.
     */
    public static void updateDataType(String monType) {
        HashMap<String,String> attrlist = ConfMonitorConfiguration.getInstance().getDataType(monType);
        if (attrlist == null || attrlist.isEmpty()) return;

        HashMap attridvsrestype = new HashMap();
        boolean isTabular = false;

        String tName = "";

        for (String key : attrlist.keySet()) {//For each attribute
            ResultSet rs = null;
            isTabular = false;//Initializes isTabular to false
            tName = "";

            attrLookup:{ //Lookup for attribute's TableName
                // Tabular attributes are found through each table's STRINGIDS list and the table
                // name is remembered in attridvsrestype.
                if(attridvsrestype.containsKey(key))
                    break attrLookup;
                try {
                    ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                    if (tablesList != null && !tablesList.isEmpty()) {
                        for (Object tableMap : tablesList) {
                            HashMap table = (HashMap) tableMap;
                            ArrayList stringAttrID = (ArrayList) table.get("STRINGIDS");
                            if (stringAttrID.contains(key)) {
                                attridvsrestype.put(key, table.get("NAME"));
                                isTabular = true;
                                break attrLookup;//Resolved; get out of Lookup
                            }
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }//Lookup ends here

            if (isTabular) {
                    tName = attridvsrestype.get(key).toString();
            }

            String[] attr_details = DBUtil.getAttributeDetails(key);
            ArrayList tables = new ArrayList();
            tables = getListOfTablesToAlter(monType,tName);


            String column_name = null;

            try {
                int colSize = 0;
                String old_datatype = null;
                try{
                // The column name must pass the table name pattern check; otherwise the attribute
                // is skipped.
                column_name = AMSecurityUtil.matchTableNamePattern(attr_details[4].toString());
                if(column_name == null) {
                    AMLog.debug("ConfMonitorUtil.updateDataType() :: Failed to update the datatype since column name has invalid characters :: "+attr_details[4].toString());
                    continue;
                }
                String q4 = "select " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend()+ " from " + tables.get(0).toString();
                q4 = DBQueryUtil.getTopNValues(q4, 1);
                rs = AMConnectionPool.executeQueryStmt(q4);
                try{old_datatype = rs.getMetaData().getColumnTypeName(1);}
                finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs=null;
                }
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
                int cnt = 0;
                String temp_col = null;
                // Varchar columns compare by size: "VARCHAR(500)" gives "500", checked against the
                // current display size, such as 255.
                if (attrlist.get(key).toString().toLowerCase().indexOf("varchar") >= 0 && old_datatype != null && old_datatype.equalsIgnoreCase("varchar")) {
                    //Compare varchar columns by size: read the current display size of the column
                    String temp = tables.get(0).toString();
                    String q3 = "select " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + " from " + temp;
                    q3 = DBQueryUtil.getTopNValues(q3, 1);
                    rs = AMConnectionPool.executeQueryStmt(q3);
                try {colSize = rs.getMetaData().getColumnDisplaySize(1);}
                finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs=null;
                }

                    temp_col = attrlist.get(key).substring(attrlist.get(key).indexOf("(") + 1, attrlist.get(key).indexOf(")"));
                    old_datatype= Integer.toString(colSize);
                } else {
                    temp_col = attrlist.get(key);
                }
                //Alter needed only when the previous datatype is different
                if (old_datatype != null && !old_datatype.equalsIgnoreCase(temp_col)) { //if old and new datatype is not equal
                    while (cnt < tables.size()) {
                        String skippedTable = tables.get(cnt).toString();
                        String q2;
                        // Missing tables are skipped; the counter advances in both branches, so
                        // every table is visited once.
                        if (DBUtil.isTableExists(skippedTable)) {
                            q2 = "";
                            if (DBQueryUtil.isPgsql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " ALTER COLUMN " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + " type " + attrlist.get(key);
                            } else if (DBQueryUtil.isMysql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " MODIFY " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + attrlist.get(key);
                            } else if (DBQueryUtil.isMssql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " ALTER COLUMN " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + attrlist.get(key);
                            }
                            AMConnectionPool.executeUpdateStmt(q2);
                        } else {
                            cnt++;
                            AMLog.debug("ConfMonitorUtil.updateDataType:: Table " + skippedTable + " is not altered as it doesn't exists. So iterating to next table for existence check.");
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns the component's POLL_FREQUENCY for the resource, or 0 when none.
     */
    public int getDCCPollFrequency(String dcComponentName, long resourceID) {
        ResultSet set = null;
        PreparedStatement pStmt = null;
        int period = 0;
        try {
            String pollFrequencyQuery = "select POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID =? and COMPONENTNAME=?";
            pStmt = AMConnectionPool.getPreparedStatement(pollFrequencyQuery);
            pStmt.setLong(1, resourceID);
            pStmt.setString(2, dcComponentName);
            set = pStmt.executeQuery();
            if (set.next()) {
                period = set.getInt("POLL_FREQUENCY");
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil::getDCCPollFrequency()::ResourceID=" + resourceID+"::Error while retriving DCC time period for DCC="+dcComponentName+"::Period="+period+"::ErrMsg="+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, pStmt);
        }
        return period;
    }

    public static HashMap getDataforDatastore(long parentESXResId) {
        ArrayList<HashMap<String,String>> datastoredetails = new ArrayList();
        HashMap toReturnDSMap = new HashMap();
        HashMap toReturn = new HashMap();
        HashMap<String,String> eachDSDetail = new HashMap();
        try {
            // Loads datastore rows through a utility class found by reflection and jOOR; each row
            // is copied under display keys, with "-" for missing values.
            Class  vmMDBUtilClss = Class.forName("com.calvodex.appmanager.vservers.util.VMMonitorDBUtil");
            datastoredetails=Reflect.on(vmMDBUtilClss).call("getDatastoresForResid",parentESXResId).get();
            toReturn.put("RESID", parentESXResId);
            for (int count = 0; count < datastoredetails.size(); count++) {
                    eachDSDetail = datastoredetails.get(count);
                    HashMap toReturnEachDS = new HashMap();
                    toReturnEachDS.put("CAPACITY", eachDSDetail.get("CAPACITY") == null ? "-" : eachDSDetail.get("CAPACITY"));
                    toReturnEachDS.put("DATASTORE READ LATENCY", eachDSDetail.get("DATASTORE_READ_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_READ_LATENCY"));
                    toReturnEachDS.put("DATASTORE READ RATE", eachDSDetail.get("DATASTORE_READ_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_READ_RATE"));
                    toReturnEachDS.put("FREE", eachDSDetail.get("FREE") == null ? "-" : eachDSDetail.get("FREE"));
                    toReturnEachDS.put("DATASTORE WRITE LATENCY", eachDSDetail.get("DATASTORE_WRITE_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_LATENCY"));
                    toReturnEachDS.put("UTILIZATION", eachDSDetail.get("UTILIZATION") == null ? "-" : eachDSDetail.get("UTILIZATION"));
                    toReturnEachDS.put("dsuuid", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                    toReturnEachDS.put("USED", eachDSDetail.get("USED") == null ? "-" : eachDSDetail.get("USED"));
                    toReturnEachDS.put("FREEPERCENTAGE", eachDSDetail.get("FREEPERCENTAGE") == null ? "-" : eachDSDetail.get("FREEPERCENTAGE"));
                    toReturnEachDS.put("TYPE", eachDSDetail.get("TYPE") == null ? "-" : eachDSDetail.get("TYPE"));
                    toReturnEachDS.put("DATASTORE WRITE RATE", eachDSDetail.get("DATASTORE_WRITE_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_RATE"));
                    toReturnEachDS.put("DATASTORE", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                    // RESID must be numeric; a row listed in AM_SCRIPT_ROWS is marked disabled.
                    boolean isDisabled = isRowDisabled(Long.parseLong(eachDSDetail.get("RESID")));
                    toReturnEachDS.put("IsDisabled", isDisabled);
                    toReturnDSMap.put(eachDSDetail.get("RESID"), toReturnEachDS);
                }
                if(toReturnDSMap.size() > 0) toReturnDSMap.put("IsRows", true);
                toReturn.put("TABLES",toReturnDSMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * True when the id appears in AM_SCRIPT_ROWS.
     */
    public static boolean isRowDisabled(long resId) {
        java.sql.PreparedStatement ps = null;
        java.sql.ResultSet rs = null;
        boolean isDisabled = false;
        ArrayList alist = new ArrayList();
        try {
            String qry = "SELECT ROWID FROM AM_SCRIPT_ROWS WHERE ROWID = ?";
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDisabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDisabled;
    }

    /**
     * Returns the PORT of the last row read, or null when none.
     */
    public static String getPortForConfMonitors(String monType, int resourceId){
        String port = null;
        String monTypeId = Constants.getTypeId(monType);
        String fetchPortQuery = "SELECT PORT FROM AM_ARGS_" + monTypeId +" WHERE RESOURCEID=?";
        PreparedStatement fetchPortStmt = null;
        ResultSet fetchPortSet = null;
        try{
            fetchPortStmt = AMConnectionPool.getPreparedStatement(fetchPortQuery);
            fetchPortStmt.setInt(1, resourceId);
            fetchPortSet = AMConnectionPool.executeQuery(fetchPortStmt);
            while(fetchPortSet.next()){
                port = fetchPortSet.getString(1);
            }
        } catch(Exception exception) {
            AMLog.debug("ConfMonitorUtil :: getPortForConfMonitors() :: Exception while getting port value for conf monitors :: resourceid :: "+resourceId+" :: Message :: "+exception.getMessage());
            exception.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(fetchPortSet, fetchPortStmt);
        }
        return port;
    }

    public static boolean dropTable(String tableName) {
        if (tableName == null || tableName.trim().isEmpty()) return false;
        try {
            // String.contains on the joined text, so any name that is part of it, such as
            // am_minmaxavgdata, is kept and not dropped.
            boolean isTableNeedToExcluded = "am_minmaxavgdata, am_responsetime_minmaxavgdata, am_webservices_responsetime_minmaxavgdata".contains(tableName.toLowerCase());
            if (isTableNeedToExcluded || !(DBUtil.isTableExists(tableName))) {
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName + " not found in DB for tablename");
                return false;
            }
            // The name is checked against the table name pattern before it goes into DROP TABLE.
            String dropTableQuery = "DROP TABLE " + AMSecurityUtil.matchTableNamePattern(tableName);
            AMConnectionPool.executeUpdateStmt(dropTableQuery);
            AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" - table dropped from DB.");
            return true;
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil.dropTable() :: Exception dropping table in DB for tablename : " + tableName);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores resolved hosts for configuration monitor resources not yet in AM_RESOLVED_HOSTS whose
     * type has a host; a failure on one resource is logged and the loop continues.
     */
    public static void resolveExistingConfMonitorHost(){
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt( "Select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID not in (Select RESOURCEID from AM_RESOLVED_HOSTS) and TYPE in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES')");
            while (rs.next()) {
                String resourcename = rs.getString("RESOURCENAME");
                String type = rs.getString("TYPE");
                long resid = rs.getLong("RESOURCEID");
                try {
                    if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
                        AppManagerInetAddress.getInstance().insertResolvedHostDetails(resourcename, resid);
                    }else{
                        AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Host not available for resourceid : "+resid+" with name "+resourcename);
                    }
                } catch (Exception ex) {
                    AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in resolving host for resourceid "+resid+"--"+resourcename+" with error "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }catch(Exception e){
            AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in getting missed resourceid with error "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Each delimiter character splits, empty parts are skipped and values trimmed, so "a| b||c"
     * with "|" gives [a, b, c].
     */
    public static ArrayList getTabularColumnValueAsList(String line ,String columnDelimiter){

        ArrayList<String> tabularColumnValueList = new ArrayList<String>();

        StringTokenizer columnValues = new StringTokenizer(line,columnDelimiter);
        while(columnValues.hasMoreTokens()){
            tabularColumnValueList.add(columnValues.nextToken().trim());
        }
        return tabularColumnValueList;
    }

    public static void loadCacheForOracleScheduleJobLastRunTime(){

        ResultSet rs = null;
        try{
            // The current table of the scheduled jobs table under the ORACLE-DB-server type.
            String currentTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName("ORACLE-DB-server", "OracleScheduledJobs");
            // the week's table is made with the first Oracle monitor (ConfTablesImpl): none, no jobs
            if (!DBUtil.isTableExists(currentTableName, false)) {
                return;
            }
            // The self-join keeps rows with no newer row for the same resource, so each resource
            // yields its newest LAST_START_TIME.
            String jobLastRunTimeQuery = "select data.RESOURCEID, data."+DBQueryUtil.escapeDBColumn("LAST_START_TIME")+
                                         " FROM "+currentTableName+" data left join "+currentTableName+" data1 on data.RESOURCEID = data1.RESOURCEID and data.COLLECTIONTIME < data1.COLLECTIONTIME where data1.RESOURCEID is null";

            rs = AMConnectionPool.executeQueryStmt(jobLastRunTimeQuery);
            while(rs.next()){
                oracleJobsLastRunTime.put(rs.getLong("RESOURCEID"), rs.getString("LAST_START_TIME"));

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Convert the resourceType to display name. By removing prefix and suffix
     * @param resType resource type to convert
     * @return the part between the first '_' and "_ROW", or resType unchanged
     */
    public static String getSecondLevelResTypeDisplayName(String resType) {
        if(resType == null || resType.isEmpty()){
            return resType;
        }
        // The first '_' starts the name, so "A_B_T_ROW" gives "B_T" and "Type_Table_ROW" gives
        // "Table".
        int prefixIndex = resType.indexOf('_');
        int suffixIndex = resType.indexOf("_ROW");
        if (prefixIndex != -1 && suffixIndex != -1) {
            return resType.substring(prefixIndex + 1, suffixIndex);
        } else {
            return resType;
        }
    }

    /**
     * Turns pipe-separated lines into HTML table rows: a title and header row before the first
     * line, then one row per line from its first six fields, which must exist.
     */
    public static StringBuilder generateHtmlMessageSAPHANA(ArrayList<String> list) {

        StringBuilder htmlMessage = new StringBuilder();

        for(String line:  list){
            String[] columnValue = line.split("\\|");
            if(htmlMessage.length() == 0) {
                htmlMessage.append("<tr>");
                htmlMessage.append("<tr><td colspan='8' class='title-css'>").append(FormatUtil.getString("am.saphana.slt.replication.debug.title")).append("</td></tr>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.cihost")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.tablename")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.action")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.starttime")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.endtime")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.orderId")).append("</td>");
                htmlMessage.append("</tr>");
            }
            if(htmlMessage.length() > 0) {
                htmlMessage.append("<tr>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[0]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[1]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[2]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[3]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[4]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[5]) + "</td>");
                htmlMessage.append("</tr>");
            }
        }
        return htmlMessage ;
    }

    /**
     * Escapes the five HTML-special characters one at a time, so existing entities are escaped
     * again, for example "&lt;" becomes "&amp;lt;". null is returned as is and then shows as
     * "null" in the concatenated cell.
     */
    private static String escapeHtmlText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
