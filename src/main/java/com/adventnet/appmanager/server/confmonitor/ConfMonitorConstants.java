/*
 * Holds shared settings and lookup state for configuration monitors: fixed codes, keys, SQL column
 * types and date formats, plus a few mutable static values (the data retention period, the latest
 * schedule time, the list of monitor types with custom attributes) and a cache of script table
 * ids. Static blocks fill the monitor list, create the cache and build the skip-validation set
 * when the class loads. getScriptTableID reads the cache first and falls back to the
 * AM_SCRIPT_TABLES query, so the cache fills as ids are looked up.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfMonitorConstants {

	public static final int NO_OF_DAYS = 7;
	public static final int NO_OF_WEEKS = 1;
	/**
	 * 24*60*60*1000 = 86,400,000 and times 7 = 604,800,000, both below the int limit of
	 * 2,147,483,647, so int arithmetic does not overflow here.
	 */
	public static final int DAY_IN_MILLIS = 24*60*60*1000;
	public static final int WEEK_IN_MILLIS = DAY_IN_MILLIS*7;
	public static final String STRING_DATATYPE = "VARCHAR(255)";
	public static final String NUMERIC_DATATYPE_MYSQL = "DOUBLE";
	public static final String NUMERIC_DATATYPE_MSSQL = "float(53)";
	public static final int WEEKLY_DATA = 1;
	public static final int DAILY_DATA = 2;
	public static final int CLEAN_UP_HOUR = 2;
	public static final int SCALAR_ATTR_TYPE = 1;
	public static final int TABULAR_ATTR_TYPE = 2;
	public static final int CONFIG_ATTR_TYPE = 3;
	public static final int CONFIG_STRING_ATTR_TYPE = 5;
	public static final int CONFIG_NUMEIRIC_ATTR_TYPE = 6;
	/**
	 * A day-format suffix has the shape two digits, three letters, two digits, which is the shape
	 * isDailyTable tests for.
	 */
	public static final SimpleDateFormat DAILYFORMAT = new SimpleDateFormat("ddMMMyy", new Locale("en","US"));
	/**
	 * W is the week of the month, a single digit, so a weekly suffix has one digit before the
	 * month letters.
	 */
	public static final SimpleDateFormat WEEKLYFORMAT = new SimpleDateFormat("WMMMyy", new Locale("en","US"));
	public static final String SCRIPT_AVAILABILITY_KEY = "script_availability";
	public static final String SCRIPT_MESSAGE_KEY = "script_message";
	public static final String SCRIPT_CODE = "script_code";
	public static final String SCRIPT_HEALTH_KEY = "script_health";
	public static final String SCRIPT_HEALTH_MESSAGE = "script_health_message";
	public static final String SCRIPT_RESPONSETIME = "script_responsetime";
	public static final String CUSTOMROW_AVAILABILITY_KEY = "custom_row_availability";
	public static final String CUSTOMROW_MESSAGE_KEY = "custom_row_message";
	public static final String CUSTOM_DC_ERROR_CODE = "custom_dc_error_code";
	public static final String CUSTOM_DC_ERROR_MESSAGE = "custom_dc_error_message";
	/**
	 * Script availability uses 0 for up and 1 for down, the reverse of the custom row codes below,
	 * so the two sets cannot be swapped.
	 */
	public static final String SCRIPT_AVAILABILITY_UP = "0";
	public static final String SCRIPT_AVAILABILITY_DOWN = "1";
	public static final String CUSTOMROW_AVAILABILITY_UP = "1";
	public static final String CUSTOMROW_AVAILABILITY_DOWN = "0";
	public static final String UNKNOWN_ATTRIBUTEID="-1";
	public static final String CUSTOM_DC_INFO = "information";
	public static final String CUSTOM_DC_ERROR = "error";
	public static final String NEW_LINE = "\n";
	public static final String EQUALTO = "=";
	public static final String COLUMN_DELIMITER = "|";
	public static final String SEPARATORWITHTAB = "\t|";
	public static final String SP_MONITORTYPE = "OfficeSharePointServer";
	public static final String EXCHANGE_SERVER = "Exchange-server";
	public static final String RBM_MONITORTYPE = "RBM";
	public static final String AD_MONITORTYPE = "ActiveDirectory";
	public static final String LYNC_MONITORTYPE = "LyncServer";
	public static final String NPS_MONITORTYPE = "NetworkPolicyServer";
	public static final String SYBASE_ASE="SYBASE-DB-server";
	public static final String IIS_SERVER="IIS-server";
	public static final String RESOURCENAME="resourcename";
	public static final String ATTR_NODATA = "N.D";
	public static final String AUTH_PASSED = "passed";
	public static final String AUTH_FAILED = "failed";
	/**
	 * Setter and getter below accept any value with no range check.
	 */
	public static long cleanupInterval = 30; //data retention in days - default 30 days
	public static ArrayList<String> monitorWithCustomAttr = new ArrayList<>();
	/**
	 * Null until the static block creates it; cached as (SCRIPTID, TABLENAME) to TABLEID by
	 * getScriptTableID.
	 */
	public static Table<Integer, String,Integer> scriptTableMap = null;
	public static Map<Long,Integer> consecutiveMOCache = new HashMap<>();
 	/**
 	 * List.of gives an unmodifiable list, so adding to it at run time throws
 	 * UnsupportedOperationException.
 	 */
 	public static final List<String> SECOND_LEVEL_PARENT_MONITORS_LIST = List.of(
			"AmazonCognitoUserPool"
		);

	public static String getMonitorsWithCustomAttr() {
		// Joins the monitor type names filled in by the static block below through
		// DBUtil.getAsCSV.
		return DBUtil.getAsCSV(monitorWithCustomAttr.toArray(), true);
	}

	public static long getLatestConfSchedule(){
		return latestConfSchedule;
	}

	public static void setLatestConfSchedule(long latestConfSchedule){
		ConfMonitorConstants.latestConfSchedule = latestConfSchedule;
	}

	//monitors to be taken care in case of including a new monitor with Custom Attributes of type query.
	static{
		monitorWithCustomAttr.add("JBOSS-server");
		monitorWithCustomAttr.add("RESTAPIMonitor");
		monitorWithCustomAttr.add("QueryMonitor");
		monitorWithCustomAttr.add("SYBASE-DB-server");
		monitorWithCustomAttr.add("ApplogQueryMonitor");
		scriptTableMap = HashBasedTable.create();
	}
	public static final int DEFAULT_INT_VALUE_NEGATIVE = -1;
	public static final int DEFAULT_INT_VALUE_ZERO = 0;
	public static final String DEFAULT_STRING_VALUE = "Others";

	public static void setCleanupInterval(long no_of_days){
		cleanupInterval = no_of_days;
	}

	public static long getCleanupInteral(){
		return cleanupInterval;
	}

	/**
	 * Check if the given table is a daily table.
	 */
	public static boolean isDailyTable(String tableName){
	    // The pattern ends in two digits, three word characters and two digits, matching a
	    // day-format suffix; find() with the leading .* accepts any prefix, so "STATS12abc34"
	    // matches and a name with no such ending does not.
	    String regex = ".*\\d{2}\\w{3}\\d{2}$";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(tableName);
	    return matcher.find();
	}

	/**
	 * Returns -1 when the pair is neither cached nor found in AM_SCRIPT_TABLES, or when the query
	 * throws.
	 */
	public static int getScriptTableID(int typeid, String tablename){
		int tableid = -1;
		// A cache hit returns without touching the database.
		if(!scriptTableMap.isEmpty() && scriptTableMap.contains(typeid, tablename)){
			tableid = scriptTableMap.get(typeid, tablename);
		}else{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try{
			String qry = "select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?";
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setInt(1, typeid);
			ps.setString(2, tablename);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read, and only an id other than -1 is cached, so misses are
			// queried again on the next call.
			if(rs.next()){
				tableid = rs.getInt(1);
				if(tableid != -1){
					scriptTableMap.put(typeid, tablename, tableid);
				}
			}
			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				// Runs on both success and failure, so the statement and result set are closed
				// even when the query throws.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return tableid;
	}
	/**
	 * -1 until setLatestConfSchedule is called.
	 */
	private static long latestConfSchedule = -1;

	public static final Set<String> SKIP_VALIDATION_TABLES;
	static {
		SKIP_VALIDATION_TABLES = new HashSet<String>(
				Arrays.asList("Disk I/O Utilization"));
	}
}
