/*
 * Collects database health figures for the application as Gson JSON: the highest ID and row count
 * in key tables, the longest text values in message tables, counts of child objects under each
 * monitor, and the database product version and size. On an admin server the ID figures are
 * computed separately for the admin's own ID block and for each managed server's block, read from
 * AM_MAS_SERVER. Two static maps, filled once at class load, decide which tables and columns are
 * examined. Every public method catches its own exceptions and logs them, then returns whatever it
 * has gathered, or a default.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and the class is never instantiated here; no shown code writes to the two
 * lookup maps after the static block, so callers need no setup call before using any method.
 */
public class DBPerformanceUtil {

	/**
	 * Maps a table name to the numeric ID column whose maximum and row count are reported.
	 * getTableMaxID and getColumnNameForTable both read it. Because it is a HashMap, tables come
	 * out in no fixed order.
	 */
	private static HashMap<String,String> maxIdTableDetails = new HashMap<String,String>();
	/**
	 * Maps a table name to a "textColumn,idColumn" pair. Index 0 of the split is the column whose
	 * length is measured; index 1 is the ID column reported beside each long value.
	 */
	private static HashMap<String,String> tableColumnLengthDetails = new HashMap<String,String>();
	
	
	public static final int PERFORMANCE_OPERATION_AUDIT_ID = 241;
	/**
	 * Width of each server's ID block: a managed server whose block starts at S is queried for IDs
	 * strictly between S and S + 10,000,000.
	 */
	public static final Long EE_ID_RANGE_DIFFERENCE = 10000000L;
	
	/**
	 * In these PostgreSQL statements {0} is filled with a table name through MessageFormat;
	 * PGSQL_DB_VACUUM_QUERY has no placeholder and acts on the whole database.
	 */
	public static final String PGSQL_VACUUM_QUERY = "VACUUM (VERBOSE) {0}";
	public static final String PGSQL_DB_VACUUM_QUERY = "VACUUM FULL VERBOSE ANALYZE";
	public static final String PGSQL_DEADTUPLES_QUERY = "VACUUM FULL VERBOSE ANALYZE {0}";
	public static final String PGSQL_REINDEX_QUERY = "REINDEX TABLE {0}";
	
	/**
	 * Placeholders: {0} is the ID column and {1} the table. The normal forms ignore {2} and {3},
	 * and the row-count normal form ignores {0} as well, because MessageFormat skips unused
	 * arguments.
	 */
	public static final String TABLE_MAX_ID_NORMAL_QUERY = "SELECT max({0}) AS MAX FROM {1}";
	/**
	 * Both bounds are exclusive, so an ID exactly equal to {2} or {3} is not counted. With the
	 * admin range of 10000 to 10,000,000, IDs 10001 through 9,999,999 are covered.
	 */
	public static final String TABLE_MAX_ID_ADMIN_QUERY = "SELECT max({0}) AS MAX FROM {1} WHERE {0} > {2} AND {0} < {3}";
	public static final String TABLE_ROW_COUNT_NORMAL_QUERY = "SELECT count(*) AS COUNT FROM {1}";
	public static final String TABLE_ROW_COUNT_ADMIN_QUERY =  "SELECT count(*) AS COUNT FROM {1} WHERE {0} > {2} AND {0} < {3}";
	
	/**
	 * Each row gives a managed server's name and the first ID of its block, stored as text and
	 * parsed with Long.parseLong in getManagedServerDetails.
	 */
	public static final String EE_SERVER_DETAILS_QUERY = "SELECT SERVERNAME, ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER";
	
	/**
	 * Finds gaps in an ID column above 10000. For each ID whose successor is absent but a larger
	 * ID exists, it returns start = ID + 1 and stop = the next larger ID - 1. With IDs 10001,
	 * 10002 and 10005, only 10002 qualifies and yields start 10003, stop 10004; 10001 has a
	 * successor, and 10005 has no larger ID.
	 */
	public static final String TABLE_MISSING_ID_QUERY = "select MO1.{0} + 1 as start, min(MO3.{0}) - 1 as stop from {1} MO1 left join {1} MO2 on MO1.{0} = MO2.{0} - 1 left join {1} MO3 on MO1.{0} < MO3.{0} where MO2.{0} is null and MO3.{0} is not null AND MO1.{0} > 10000 group by MO1.{0}, MO2.{0}";
	
	/**
	 * Per monitor (types HAI, Network and Node excluded), counts children whose type is not in
	 * AM_ManagedResourceType, in the primary and secondary object tables, plus counts one mapping
	 * level further down. Each count is NULL, not zero, when its LEFT JOIN finds no match.
	 */
	public static final String MONITOR_DETAILS_NOCHILD_QUERY = "SELECT MO.RESOURCEID, MO.DISPLAYNAME, MT.DISPLAYNAME AS MONITORTYPE, MT.RESOURCETYPE, CM.MOCOUNT, SCM.SecondaryMOCOUNT, CTM.THIRDMOCOUNT, SCTM.SecondaryThirdMOCOUNT FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS MOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID) AS CM ON CM.PARENTID=MO.RESOURCEID Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS SecondaryMOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID ) AS SCM ON SCM.PARENTID=MO.RESOURCEID LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS THIRDMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID GROUP BY PTMO.PARENTID) AS CTM ON CTM.PARENTID=MO.RESOURCEID LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS SecondaryThirdMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID GROUP BY PTMO.PARENTID) AS SCTM ON SCTM.PARENTID=MO.RESOURCEID WHERE MO.TYPE NOT IN ('HAI','Network','Node')";
	/**
	 * Like the query above, with an extra CHILDCOUNT of children whose type is a registered
	 * resource type. SecondaryMOCOUNT here counts every secondary child regardless of type, and
	 * SecondaryThirdMOCOUNT counts secondary children that are themselves parents in
	 * AM_PARENTCHILDMAPPER. Missing counts come back as NULL.
	 */
	public static final String MONITOR_DETAILS_QUERY = "SELECT MO.RESOURCEID, MO.DISPLAYNAME, MT.DISPLAYNAME AS MONITORTYPE, MT.RESOURCETYPE, "
			+ "CT.CHILDCOUNT, CM.MOCOUNT, SCMO.SecondaryMOCOUNT, CTM.THIRDMOCOUNT, SCTM.SecondaryThirdMOCOUNT FROM AM_ManagedObject MO INNER JOIN "
			+ "AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE LEFT JOIN (SELECT PCM1.PARENTID, COUNT(*) "
			+ "AS CHILDCOUNT FROM AM_ManagedResourceType MT1, AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_ManagedObject MO1 ON "
			+ "PCM1.CHILDID=MO1.RESOURCEID WHERE MT1.RESOURCETYPE=MO1.TYPE GROUP BY PCM1.PARENTID) AS CT "
			+ "ON CT.PARENTID=MO.RESOURCEID Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS MOCOUNT FROM AM_ManagedResourceType MT "
			+ "RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) "
			+ "AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID) AS CM ON CM.PARENTID=MO.RESOURCEID "
			+ "Left JOIN (SELECT SPCM1.PARENTID, COUNT(*) AS SecondaryMOCOUNT FROM AM_PARENTCHILDMAPPER SPCM1 INNER JOIN AM_Secondary_ManagedObject SMO1 on SMO1.RESOURCEID=SPCM1.CHILDID "
			+ "GROUP BY SPCM1.PARENTID) AS SCMO ON SCMO.PARENTID=MO.RESOURCEID "
			+ "LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS THIRDMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS "
			+ "TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN "
			+ "(SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 "
			+ "INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE "
			+ "IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID "
			+ "GROUP BY PTMO.PARENTID) AS CTM ON CTM.PARENTID=MO.RESOURCEID LEFT JOIN (SELECT SPCM2.PARENTID, COUNT(*) AS SecondaryThirdMOCOUNT "
			+ "FROM AM_PARENTCHILDMAPPER SPCM2 JOIN AM_Secondary_ManagedObject SMO2 ON SPCM2.CHILDID = SMO2.RESOURCEID JOIN AM_PARENTCHILDMAPPER SPCM3 ON SMO2.RESOURCEID = SPCM3.PARENTID GROUP BY SPCM2.PARENTID) "
			+ "AS SCTM ON SCTM.PARENTID=MO.RESOURCEID WHERE MO.TYPE NOT IN ('HAI','Network','Node')";
	
	/**
	 * {0} is the parent resource ID and appears in several subqueries. The text is meant for
	 * MessageFormat, where a doubled quote becomes one, so '' (Third level)'' turns into the SQL
	 * literal ' (Third level)'. Rows give child type names with their counts, the third-level ones
	 * suffixed, ordered by MOCOUNT descending.
	 */
	public static final String MONITOR_MO_DETAILS_QUERY = "SELECT CT.TABLENAME, CT.MOCOUNT  FROM AM_ManagedResourceType MT RIGHT JOIN "
			+ "(SELECT MO.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON "
			+ "MO.RESOURCEID=PCM.CHILDID where PCM.PARENTID={0} GROUP BY MO.TYPE) AS CT ON CT.TABLENAME=MT.RESOURCETYPE WHERE "
			+ "MT.RESOURCETYPE IS NULL  union SELECT Concat(CTMO.TYPE , '' (Third level)'') AS TABLENAME, COUNT(*) AS MOCOUNT  "
			+ "FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN "
			+ "(SELECT TMO.PARENTID AS TABLEID, TMO.TYPE FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= "
			+ "MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID, CT2.TYPE FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,"
			+ "MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on "
			+ "CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL "
			+ ") AS CTMO ON PTMO.CHILDID = CTMO.TABLEID WHERE PTMO.PARENTID = {0} GROUP BY PTMO.PARENTID,CTMO.TYPE UNION ALL "
			+ "SELECT CT.TABLENAME, CT.MOCOUNT  FROM AM_ManagedResourceType MT RIGHT JOIN "
			+ "(SELECT MO.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_Secondary_ManagedObject MO ON "
			+ "MO.RESOURCEID=PCM.CHILDID where PCM.PARENTID={0} GROUP BY MO.TYPE) AS CT ON CT.TABLENAME=MT.RESOURCETYPE WHERE "
			+ "MT.RESOURCETYPE IS NULL  union SELECT Concat(CTMO.TYPE , '' (Third level)'') AS TABLENAME, COUNT(*) AS MOCOUNT  "
			+ "FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN "
			+ "(SELECT TMO.PARENTID AS TABLEID, TMO.TYPE FROM AM_Secondary_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= "
			+ "MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID, CT2.TYPE FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,"
			+ "MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on "
			+ "CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL "
			+ ") AS CTMO ON PTMO.CHILDID = CTMO.TABLEID WHERE PTMO.PARENTID = {0} GROUP BY PTMO.PARENTID,CTMO.TYPE ORDER BY MOCOUNT DESC";
	
	/**
	 * {0} is the parent resource ID; returns the display name of each registered child type with
	 * its count, highest count first.
	 */
	public static final String MONITOR_CHILD_DETAILS_QUERY = "SELECT MT.DISPLAYNAME  AS CHILDMONITOR , COUNT(*) AS CHILDCOUNT FROM "
			+ "AM_ManagedResourceType MT, AM_PARENTCHILDMAPPER PCM INNER "
			+ "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where MT.RESOURCETYPE=MO.TYPE and PCM.PARENTID={0} GROUP BY MT.DISPLAYNAME ORDER BY CHILDCOUNT DESC";
	
    /**
     * Type-level version of MONITOR_DETAILS_QUERY: one row per monitor type, with MONITORCOUNT as
     * the number of monitors of that type and the child counts summed over all of them. It has no
     * placeholders, and NULL stands for no matching children.
     */
    public static final String MONITOR_TYPE_DETAILS_QUERY = "SELECT MT.DISPLAYNAME AS MonitorTYPE, MT.RESOURCETYPE, COUNT(*) AS MONITORCOUNT, CQ.CHILDCOUNT, TMO.MOCOUNT, TSMO.SecondaryMOCOUNT, TLMO.THIRDMOCOUNT, TLSMO.SecondaryThirdMOCOUNT "
                                                  + "FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE "
                                                  + "LEFT JOIN (SELECT MO1.TYPE AS MONITORTYPE, COUNT(*) AS CHILDCOUNT FROM "
                                                  + "AM_ManagedResourceType MT1,AM_PARENTCHILDMAPPER PCM "
                                                  + "INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID "
                                                  + "INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID "
                                                  + "WHERE MT1.RESOURCETYPE=MO2.TYPE GROUP BY  MO1.TYPE) AS CQ ON CQ.MONITORTYPE= MO.TYPE "
                                                  + "LEFT JOIN (SELECT CT.MONITORTYPE AS MONITORTYPE, COUNT(*) AS MOCOUNT FROM "
                                                  + "AM_ManagedResourceType MT  RIGHT JOIN (SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME FROM AM_PARENTCHILDMAPPER PCM INNER JOIN "
                                                  + "AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID) AS CT ON "
                                                  + "MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL GROUP BY CT.MONITORTYPE) "
                                                  + "AS TMO ON TMO.MONITORTYPE=MO.TYPE "
                                                  + "LEFT JOIN (SELECT CT.MONITORTYPE AS MONITORTYPE, COUNT(*) AS SecondaryMOCOUNT FROM "
                                                  + "AM_ManagedResourceType MT  RIGHT JOIN (SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME FROM AM_PARENTCHILDMAPPER PCM INNER JOIN "
                                                  + "AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_Secondary_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID) AS CT ON "
                                                  + "MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL GROUP BY CT.MONITORTYPE) "
                                                  + "AS TSMO ON TSMO.MONITORTYPE=MO.TYPE "
                                                  + "LEFT JOIN (SELECT MO1.TYPE, COUNT(*) AS THIRDMOCOUNT FROM AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID "
                                                  + "FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = MT.RESOURCETYPE  RIGHT JOIN "
                                                  + "(SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, PCM2.CHILDID AS THIRD_LEVELTABLEID FROM "
                                                  + "AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON "
                                                  + "MO.RESOURCEID =CTM.TABLEID WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID "
                                                  + "GROUP BY  MO1.TYPE) AS TLMO ON TLMO.TYPE = MO.TYPE "
                                                  + "LEFT JOIN (SELECT MO1.TYPE, COUNT(*) AS SecondaryThirdMOCOUNT FROM AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID "
                                                  + "FROM AM_Secondary_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = MT.RESOURCETYPE  RIGHT JOIN "
                                                  + "(SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, PCM2.CHILDID AS THIRD_LEVELTABLEID FROM "
                                                  + "AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON "
                                                  + "MO.RESOURCEID =CTM.TABLEID WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID "
                                                  + "GROUP BY MO1.TYPE) AS TLSMO ON TLSMO.TYPE = MO.TYPE "
                                                  + "WHERE MT.RESOURCETYPE NOT IN ('HAI','Network','Node') "
                                                  + "GROUP BY MT.DISPLAYNAME,CQ.CHILDCOUNT, TMO.MOCOUNT, MT.RESOURCETYPE, TLMO.THIRDMOCOUNT, TSMO.SecondaryMOCOUNT, TLSMO.SecondaryThirdMOCOUNT";

	/**
	 * All four ? markers take the same monitor type. Unlike MONITOR_MO_DETAILS_QUERY this is bound
	 * as a prepared statement rather than passed through MessageFormat, which is why its quotes
	 * are single.
	 */
	public static final String MONITOR_TYPE_MO_DETAILS_QUERY = "SELECT CT.TABLENAME, CT.MOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN "
                                                              + "(SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM "
                                                              + "AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON "
                                                              + "PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID GROUP BY  MO1.TYPE,MO2.TYPE) AS CT "
                                                              + "ON MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL AND CT.MONITORTYPE= ? "
							      + "UNION SELECT Concat(MO2.TYPE , ' (Third level)') AS TABLENAME, COUNT(*) AS MOCOUNT "
                                                              + "FROM AM_ManagedObject MO2 INNER JOIN (SELECT MO1.TYPE AS MONITORTYPE, CTMO.THIRD_LEVELTABLEID FROM "
                                                              + "AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID "
                                                              + "FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = "
                                                              + "MT.RESOURCETYPE  RIGHT JOIN (SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, "
                                                              + "PCM2.CHILDID AS THIRD_LEVELTABLEID FROM "
                                                              + "AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 "
                                                              + "ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON MO.RESOURCEID =CTM.TABLEID "
                                                              + "WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID "
                                                              + "WHERE MO1.TYPE = ?) AS SMO ON SMO.THIRD_LEVELTABLEID = MO2.RESOURCEID "
                                                              + "GROUP BY SMO.MONITORTYPE, MO2.TYPE "
                                                              + "UNION ALL SELECT CT.TABLENAME, CT.MOCOUNT FROM AM_ManagedResourceType MT "
                                                              + "RIGHT JOIN (SELECT MO1.TYPE AS MONITORTYPE, MO2.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN "
                                                              + "AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID INNER JOIN AM_Secondary_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID GROUP BY  "
                                                              + "MO1.TYPE,MO2.TYPE) AS CT ON MT.RESOURCETYPE=CT.TABLENAME WHERE MT.RESOURCETYPE IS NULL AND CT.MONITORTYPE= ? "
                                                              + "UNION ALL SELECT "
                                                              + "Concat(MO2.TYPE , ' (Third level)') AS TABLENAME, COUNT(*) AS MOCOUNT "
                                                              + "FROM AM_Secondary_ManagedObject MO2 INNER JOIN (SELECT MO1.TYPE AS MONITORTYPE, CTMO.THIRD_LEVELTABLEID FROM "
                                                              + "AM_ManagedObject MO1 INNER JOIN (SELECT CTM.MONITOR_RESOURCEID, CTM.TABLEID,CTM.THIRD_LEVELTABLEID "
                                                              + "FROM AM_Secondary_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE = "
                                                              + "MT.RESOURCETYPE  RIGHT JOIN (SELECT PCM1.PARENTID AS MONITOR_RESOURCEID, PCM2.PARENTID AS TABLEID, "
                                                              + "PCM2.CHILDID AS THIRD_LEVELTABLEID FROM "
                                                              + "AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 "
                                                              + "ON PCM1.CHILDID =PCM2.PARENTID) AS CTM ON MO.RESOURCEID =CTM.TABLEID "
                                                              + "WHERE MO.RESOURCEID IS NULL) AS CTMO ON CTMO.MONITOR_RESOURCEID = MO1.RESOURCEID "
                                                              + "WHERE MO1.TYPE = ?) AS SMO ON SMO.THIRD_LEVELTABLEID = MO2.RESOURCEID "
                                                              + "GROUP BY SMO.MONITORTYPE, MO2.TYPE ORDER BY MOCOUNT DESC";

	/**
	 * Its single ? is the monitor type; counts registered-type children per child display name
	 * across all monitors of that type.
	 */
	public static final String MONITOR_TYPE_CHILD_DETAILS_QUERY = "SELECT MO1.TYPE AS MONITORTYPE, MT1.DISPLAYNAME AS CHILDMONITOR, COUNT(*) AS CHILDCOUNT FROM"
                                                                + " AM_ManagedResourceType MT1,AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO1 ON PCM.PARENTID=MO1.RESOURCEID "
                                                                + "INNER JOIN AM_ManagedObject MO2 ON PCM.CHILDID=MO2.RESOURCEID "
                                                                + "WHERE MT1.RESOURCETYPE=MO2.TYPE AND MO1.TYPE = ? GROUP BY  MO1.TYPE,MT1.DISPLAYNAME ORDER BY CHILDCOUNT DESC";

	/**
	 * Column headers for each database's table statistics, in the String[] form that
	 * getStringResponseFromResultSet checks a requested column name against.
	 */
	public static final String[] PGSQL_TABELE_COLUMN = {"Table_Size","Data_length","Index_length","N_LIVE_TUP","N_DEAD_TUP","LAST_VACUUM","LAST_AUTOVACUUM"};
	public static final String[] MSSQL_TABELE_COLUMN = {"Table_Size","Data_length","Index_length","Used_Space","Unused_Space"};
	public static final String[] MYSQL_TABELE_COLUMN = {"Data_length","Index_length","Comment"};

	public static final String EXECUTE_QUERY_API = "/api/v3/executeQuery";

  	public static final Integer QUERY_TOOL_MAX_ROW_COUNT = 1000;

	
	static {
		// Both maps use exact table-name keys, so a lookup with different letter case misses, even
		// though getTableMaxID compares names ignoring case.
		maxIdTableDetails.put("Alert", "ID");
		maxIdTableDetails.put("Event", "ID");
		maxIdTableDetails.put("AM_ManagedObject", "RESOURCEID");
		maxIdTableDetails.put("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
		
		// Each value needs exactly two comma-separated parts, because
		// getTabularColumnLength(String) reads index 1 of the split.
		tableColumnLengthDetails.put("Event", "TEXT,ID");
		tableColumnLengthDetails.put("Alert", "MMESSAGE,ID");
		tableColumnLengthDetails.put("AM_HEALTH_ALERTDATA", "MESSAGE,RESID");
	}
	
	/**
	 * Returns one JSON object per table per server with SERVERNAME, TABLENAME, MAXIMUMID and
	 * ROWCOUNT. On a non-admin server SERVERNAME is null and the unbounded queries run. On an
	 * admin server there is an "Admin" entry and then one entry per managed server. The order of
	 * servers and tables follows HashMap iteration and is not fixed.
	 */
	public static JsonArray getTableIDRangeDetails() {
		JsonArray tableIdDetails = new JsonArray();
		String serverName=null;
		// These stay null and 0 on a non-admin server; the normal queries never read them.
		long serverStartId=0;
		long serverEndId=0;
		if(EnterpriseUtil.isAdminServer()) {
			// Admin server's own ID range
			getTableMaxID(tableIdDetails,TABLE_MAX_ID_ADMIN_QUERY,TABLE_ROW_COUNT_ADMIN_QUERY,"Admin",10000l,EE_ID_RANGE_DIFFERENCE);
			// Managed server details
			HashMap<String,Long> serverDetails = getManagedServerDetails();
			for (Map.Entry<String,Long> map : serverDetails.entrySet()) {
				try {
					serverName = map.getKey();
					serverStartId = map.getValue();
					// Example: a managed server whose block starts at 20,000,000 is queried for
					// IDs strictly between 20,000,000 and 30,000,000.
					serverEndId = serverStartId+EE_ID_RANGE_DIFFERENCE;
					// The try around each server keeps one failing server from stopping the
					// others. getTableMaxID also catches its own errors, so this catch is reached
					// only on an unchecked failure such as unboxing a null start ID.
					getTableMaxID(tableIdDetails,TABLE_MAX_ID_ADMIN_QUERY,TABLE_ROW_COUNT_ADMIN_QUERY,serverName,serverStartId,serverEndId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Only this call passes a null serverName; the "Admin" test in getTableMaxID is made
			// with equalsIgnoreCase on the literal, so the null does not throw there.
			getTableMaxID(tableIdDetails,TABLE_MAX_ID_NORMAL_QUERY,TABLE_ROW_COUNT_NORMAL_QUERY,serverName,serverStartId,serverEndId);
		}
		return tableIdDetails;
	}
	
	/**
	 * Runs the max-ID and row-count queries for each table in maxIdTableDetails and appends one
	 * object per table to tableIdDetails, which is modified in place. One try wraps the whole
	 * loop, so an error on one table skips the remaining tables for that server, while the objects
	 * already appended stay.
	 */
	private static void getTableMaxID(JsonArray tableIdDetails, String maxIdQuery, String rowCountQuery ,String serverName, Long serverStartId, Long serverEndId) {
		try {
		for (Map.Entry<String,String> m : maxIdTableDetails.entrySet()) {
			JsonObject maxIDList = new JsonObject();
			String tableName = m.getKey();
			String columnName = m.getValue();
			maxIDList.addProperty("SERVERNAME", serverName);
			maxIDList.addProperty("TABLENAME", tableName);
			String serverStartIdValue;
			String serverEndIdValue;
			// Relationship IDs use a range five times the server's ID range
			if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName) && "Admin".equalsIgnoreCase(serverName)) { 
				// For the admin block, the relationship range starts at 1 rather than 10000. With
				// the end of 10,000,000, the mapper table is queried between 1 and 50,000,000.
				serverStartIdValue = "1";
				serverEndIdValue = String.valueOf((serverEndId * 5));
			}else if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName) && EnterpriseUtil.isAdminServer) { 
				serverStartIdValue = String.valueOf((serverStartId * 5));
				serverEndIdValue = String.valueOf((serverEndId * 5));	
			}else {
				serverStartIdValue = String.valueOf(serverStartId);
				serverEndIdValue = String.valueOf(serverEndId);
			}
			// The bounds are passed as already formatted Strings. A Long given directly to
			// MessageFormat would be printed with locale grouping separators, such as 10,000,000,
			// and the SQL would break.
			String maxIdQueryValue = MessageFormat.format(maxIdQuery, columnName,tableName,serverStartIdValue,serverEndIdValue);
			// getCountValue reads a single number from the query. The same helper serves both the
			// MAX and the COUNT query.
			Long maxId = DBQueryUtil.getCountValue(maxIdQueryValue);
			maxIDList.addProperty("MAXIMUMID", maxId);
			String rowCountQueryValue = MessageFormat.format(rowCountQuery, columnName ,tableName,serverStartIdValue,serverEndIdValue);
			Long rowCount = DBQueryUtil.getCountValue(rowCountQueryValue);
			maxIDList.addProperty("ROWCOUNT", rowCount);
			tableIdDetails.add(maxIDList);
		}
		}catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTableMaxID :: Exception while getting table Max Id details :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports, for each table in tableColumnLengthDetails, the single number returned by the
	 * configured "am.dbstatus.table.column.max.length" query. Its placeholders are {0} table, {1}
	 * text column and {2} the configured length limit. A failure on any table ends the loop, and
	 * the array holds the tables done so far.
	 */
	public static JsonArray getTabularColumnLength() {
		JsonArray tableColumnLength = new JsonArray();
		try {
		// The limit is read from global configuration and turned into text by
		// AMSecurityUtil.parseLongtoStr before being inserted into the SQL.
		String columnLengthLimit = AMSecurityUtil.parseLongtoStr(DBUtil.getGlobalConfigValue("am.webclient.table.max.column.length"));
		for (Map.Entry<String,String> m : tableColumnLengthDetails.entrySet()) {
			JsonObject maxColumnLength = new JsonObject();
			String tableName = m.getKey();
			// Only index 0, the text column, is used here; the ID column is ignored in this
			// summary form.
			String[] columnName = m.getValue().split(",");
			String columnMaxLengthQuery = DBQueryUtil.getDBQuery("am.dbstatus.table.column.max.length");
			String maxColumnQuery;
			maxColumnQuery = MessageFormat.format(columnMaxLengthQuery,tableName,columnName[0],columnLengthLimit);
			Long maxColumnValue = DBQueryUtil.getCountValue(maxColumnQuery);
			maxColumnLength.addProperty("TABLENAME", tableName);
			maxColumnLength.addProperty("MAXLENGTH", maxColumnValue);
			tableColumnLength.add(maxColumnLength);
		}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTabularColumnLength :: Exception while getting table column length :: "+e.getMessage());
			e.printStackTrace();
		}
		return tableColumnLength;
	}
	
	/**
	 * Lists, for one table, the ID and length of each row that the
	 * "am.dbstatus.table.column.length" query returns. Names that fail the pattern check, and
	 * tables not in tableColumnLengthDetails, give an empty array. A non-numeric configured limit
	 * makes Long.valueOf throw, which is caught, so the result is also empty.
	 */
	public static JsonArray getTabularColumnLength(String tableName) {
		JsonArray tableColumnLength = new JsonArray();
		ResultSet rs = null;
		try {
			// A null return from the pattern check is treated as a rejected name. The reassignment
			// is why the log message below prints null instead of the rejected text.
			tableName = AMSecurityUtil.matchTableNamePattern(tableName);
			if (tableName == null) {
				AMLog.logPerformanceInfo(
						"DBPerformanceUtil :: getTabularColumnLength :: Invalid Table name: " + tableName + ". Hence skipping.");
				return tableColumnLength;
			}
			Long rowLimitValue = Long.valueOf(DBUtil.getGlobalConfigValue("am.webclient.table.max.row.count"));
			Long columnLengthLimit = Long.valueOf(DBUtil.getGlobalConfigValue("am.webclient.table.max.column.length"));
			if(tableColumnLengthDetails.containsKey(tableName)) {
				String[] columnName = tableColumnLengthDetails.get(tableName).split(",");
				String columnLengthQuery = DBQueryUtil.getDBQuery("am.dbstatus.table.column.length");
				String maxColumnQuery;
				// Template arguments: {0} table, {1} text column, {2} length limit, {3} ID column,
				// {4} row limit. The limits go in as Strings so MessageFormat adds no grouping
				// separators.
				maxColumnQuery = MessageFormat.format(columnLengthQuery,tableName,columnName[0],String.valueOf(columnLengthLimit),columnName[1],String.valueOf(rowLimitValue));
				rs = AMConnectionPool.executeQueryStmt(maxColumnQuery);
				// Each row becomes an object with the ID and LENGTHOFCOLUMN values read as text,
				// in the order the configured query returns them.
				while (rs.next()) {
					JsonObject maxColumnLength = new JsonObject();
					maxColumnLength.addProperty("ID", rs.getString("ID"));
					maxColumnLength.addProperty("LENGTH", rs.getString("LENGTHOFCOLUMN"));
					tableColumnLength.add(maxColumnLength);
				}
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getTabularColumnLength :: Exception while getting table column length for the table :: "+tableName+" :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableColumnLength;
	}
	
	/**
	 * Maps each managed server name to the first ID of its block. A later row with the same name
	 * replaces the earlier one. A non-numeric range ends the read, and the servers collected
	 * before it are still returned.
	 */
	public static HashMap<String,Long> getManagedServerDetails() {
		HashMap<String,Long> serverDetails = new HashMap<String,Long>(); 
		ResultSet rs= null;
		try {
		rs = AMConnectionPool.executeQueryStmt(EE_SERVER_DETAILS_QUERY);
		while(rs.next()) {
			String serverName = rs.getString("SERVERNAME");
			Long idRange = Long.parseLong(rs.getString("ALLOTED_GLOBAL_RANGE"));
			serverDetails.put(serverName, idRange);
		}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getManagedServerDetails :: Exception while getting managed server details :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return serverDetails;
	}
	
	/**
	 * Turns a PostgreSQL timestamp string into "dd MMM yyyy HH:mm:ss". It returns null for null
	 * input or when parsing fails. Because DateFormat.parse(String) stops at the first unparsed
	 * character, trailing fractional seconds after the seconds field are ignored.
	 */
	public static String formatPgsqlDate(String date) {
		String toReturn = null;
		if (date != null) {
			try {
				// A positive UTC offset such as "+05:30" is cut off at its '+'. When there is no
				// '+', the text is cut at the last '-', which is the sign of a negative offset
				// when one is present.
				if( date.contains("+") ) {
					date = date.substring(0,date.lastIndexOf("+"));
				}else if( date.contains("-")) {
					date = date.substring(0,date.lastIndexOf("-"));
				}
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The formatters are created on every call rather than shared, since
				// SimpleDateFormat instances are not thread-safe.
				Date myDate = df.parse(date);
				DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
				toReturn = formatter.format(myDate);
			} catch (Exception e) {
				AMLog.logPerformanceInfo("DBPerformanceUtil :: formatPgsqlDate :: Exception in DateFormat details :: "+e.getMessage());
				e.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * With isMaxId true, returns the ID column from maxIdTableDetails; otherwise returns the text
	 * column (index 0) from tableColumnLengthDetails. Unknown tables give null.
	 */
	public static String getColumnNameForTable(String tableName, boolean isMaxId) {
		String toReturn = null;
		if(isMaxId) {
			if(maxIdTableDetails.containsKey(tableName)) {
				toReturn = maxIdTableDetails.get(tableName);
			}
		}
		else {
			if(tableColumnLengthDetails.containsKey(tableName)) {
				String[] columnName = tableColumnLengthDetails.get(tableName).split(",");
				toReturn = columnName[0];
			}
		}
		return toReturn;
	}


	/**
	 * Returns the trimmed text of columnName only when it appears in possibleColumnHeader,
	 * compared with equals and so case-sensitively. Names outside the list, a missing column, and
	 * a SQL NULL value all give null: the last makes trim throw, and the empty catch swallows it.
	 */
	public static String getStringResponseFromResultSet(ResultSet rs, String columnName, String[] possibleColumnHeader) {
		String toReturn = null;
		try{
			if(Arrays.stream(possibleColumnHeader).anyMatch(columnName::equals)){
				toReturn = rs.getString(columnName).trim();
			}
		} catch (Exception e) {
		}
		return toReturn;
	}

    /**
     * True for ADMIN and ENTERPRISEADMIN roles, and for DELEGATEDADMIN only when
     * includeDelegatedAdmin is true. That Boolean is unboxed only when the role is neither of the
     * first two, so a null argument then throws NullPointerException.
     */
    public static boolean userValidation (String userName, Boolean includeDelegatedAdmin){
		String UserRole = DBUtil.getUserRole(userName);
		if ("ADMIN".equals(UserRole) || "ENTERPRISEADMIN".equals(UserRole) || (includeDelegatedAdmin && "DELEGATEDADMIN".equals(UserRole))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds an object keyed "MAS" plus the index that EnterpriseUtil.getManagedServerIndex
	 * returns for each server's ID block, with MONITORSCOUNT stored as text. Only rows with
	 * SERVERTYPE 'PY' are read, and two rows that map to the same index leave the later value.
	 */
	public static JsonObject getManagedServerMonitorDetails() {
		JsonObject monitorCount = new JsonObject();
		ResultSet rs=null;
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT ALLOTED_GLOBAL_RANGE, MONITORSCOUNT FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'");
			while(rs.next()){
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				String count = rs.getString("MONITORSCOUNT");
				monitorCount.addProperty("MAS"+masId,count);
			}
		} catch(Exception e){
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getManagedServerMonitorDetails :: Exception while getting managed server count details :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorCount;
	}

	public static JsonArray getMonitorDetailsWithHugeChild() {
		JsonObject monitorDetails = null;
		JsonArray monitorSummary = new JsonArray();
		ResultSet rs=null;
		// 1000 is kept when the configured value is missing or not a number, because the parse
		// failure is caught and only printed.
		long childMoLimit = 1000L;
		try{
			childMoLimit = Long.parseLong(DBUtil.getGlobalConfigValue("am.metracker.ChildMo.limit"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			// Counts, per parent monitor and child type, the children whose type is not a
			// registered resource type. Only groups strictly above the limit are kept. "ORDER BY 4
			// DESC, 2" sorts by ChildCount descending, then by MonitorType. The limit is a long,
			// so concatenating it yields plain digits.
			rs = AMConnectionPool.executeQueryStmt("SELECT PARENT.RESOURCEID AS ResourceId, PARENT.TYPE AS MonitorType, CHILD.TYPE AS ChildType, count(*) AS ChildCount "
								+ "FROM AM_ManagedObject PARENT, AM_PARENTCHILDMAPPER PCM, AM_ManagedObject CHILD "
								+ "WHERE PARENT.TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType) "
								+ "AND PARENT.TYPE NOT IN ('HAI') "
								+ "AND PARENT.RESOURCEID = PCM.PARENTID "
								+ "AND CHILD.RESOURCEID = PCM.CHILDID "
								+ "AND CHILD.TYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType) "
								+ "GROUP BY PARENT.RESOURCEID, PARENT.TYPE, CHILD.TYPE "
								+ "Having count(*) > "+childMoLimit+" "
								+ "ORDER BY 4 DESC, 2");
			while(rs.next()){
				monitorDetails = new JsonObject();
				monitorDetails.addProperty("ResourceId", rs.getLong("ResourceId"));
				// The type names are trimmed, each run of whitespace becomes one space, and double
				// quotes are backslash-escaped.
				monitorDetails.addProperty("MonitorType", rs.getString("MonitorType").trim().replaceAll("\\s+", " ").replace("\"", "\\\""));
				monitorDetails.addProperty("ChildType", rs.getString("ChildType").trim().replaceAll("\\s+", " ").replace("\"", "\\\""));
				monitorDetails.addProperty("ChildCount", rs.getLong("ChildCount"));
				monitorSummary.add(monitorDetails);
			}
		} catch(Exception e){
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getMonitorDetailsWithHugeChild :: Exception while getting Monitor Details with Huge Child count details. Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorSummary;
	}

	public static String getAPMDatabaseVersion(){
		String dbVersion= "-";
		ResultSet rs=null;
		try{
			if(DBQueryUtil.isPgsql()){
				dbVersion = AMConnectionPool.getDatabaseProductVersion();
			} else if(DBQueryUtil.isMssql()){
				rs = AMConnectionPool.executeQueryStmt("SELECT @@VERSION AS 'SQL_Server_Version_Details'");
				if(rs.next()){
					dbVersion = rs.getString("SQL_Server_Version_Details");
				}
			}
		} catch (Exception e) {
			AMLog.logPerformanceInfo("DBPerformanceUtil :: getAPMDatabaseVersion :: Exception while getting APM Database version. Error MEssage :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return dbVersion;
	}

	/**
	 * Returns 0 for other databases or on failure. The units differ by database: pg_database_size
	 * reports bytes, while sys.master_files.size counts 8 KB pages, so size * 8 gives kilobytes.
	 */
	public static Long getAPMDatabaseSize(){
		Long toReturn = 0l;
		ResultSet rs = null;
		PreparedStatement ps= null;
		try {
			if(DBQueryUtil.isPgsql()){
				rs = AMConnectionPool.executeQueryStmt("SELECT pg_database_size(pg_database.datname) as size FROM pg_database WHERE datname=current_database()");
				if(rs.next()){
					toReturn = rs.getLong("size");
				}
			} else if(DBQueryUtil.isMssql()){
				// The database name is bound as a parameter, and only the first ROWS file row
				// returned is read.
				ps = AMConnectionPool.getPreparedStatement("SELECT (size * 8) AS size FROM sys.master_files WHERE type_desc = 'ROWS' AND DB_NAME(database_id)=?");
				ps.setString(1, DBUtil.getDatabaseName());
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					toReturn = rs.getLong("size");
				}
			}
		} catch (Exception e) {
			AMLog.debug("DBPerformanceUtil :: getAPMDBSize() :: An exception occurred while fetching the APM DB Size. Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			// Closes both handles in one call; ps stays null on the PostgreSQL path.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
}
