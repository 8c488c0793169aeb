package com.adventnet.appmanager.util;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Holds the MSSQL query maps, their group settings and the attribute IDs and keys used when
 * handling query results.
 */
public class MSSQLQueryConstants 
{
    // Matches $KEY$ style placeholders in the queries
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$[A-Z0-9_]+\\$");

   /**
    * These maps are public, static and mutable plain HashMaps, so every caller shares the same
    * instance and nothing here synchronizes access.
    */
   public static HashMap<String,String> allQueries = new HashMap<String,String>();
    
    public static HashMap<String,String> groupQueries = new HashMap<String,String>();
    
    public static HashMap<String,String> groupVersion = new HashMap<String,String>();
    
    /**
     * A TreeMap keeps the group names in sorted key order when iterated.
     */
    public static Map<String,Boolean> mssqlGroupsToSelect = new TreeMap<String,Boolean>();

    public static JSONArray mssqlGroups = new JSONArray();

    public static HashMap<String,String> replacableKeys = new HashMap<String,String>();
    
    public static final String LOGIN_TYPE_WINDOWS = "WINDOWS";
    public static final String LOGIN_TYPE_SQL = "SQL";
    public static final String EXPIRY_NEVER = "Never Expire";
    public static final String DAYS_TO_EXPIRE_ZERO = "0";
    /**
     * Sentinel strings for expiry values: "-1" marks a password that never expires and "-2" marks
     * one where expiry does not apply.
     */
    public static final String VALUE_NEVER_EXPIRES = "-1";
    public static final String VALUE_NOT_APPLICABLE = "-2";
    public static final String ATTR_ID_DAYS_UNTIL_EXPIRE = "71086";
    public static final String ATTR_ID_DAYS_SINCE_LAST_PWD_SET = "71087";
    public static final String ATTR_ID_BACKUP_HEALTH = "3838";
    public static final String ATTR_ID_MSSQLDB_BACKUPAGE = "3839";
    public static final String ATTR_ID_BACKUP_AGE = "3833";
    public static final String ATTR_ID_BACKUP_DAMAGED = "3834";
    public static final String ATTR_ID_MSSQLDB_BACKUPDAMAGED = "3864";
    
    public static final String ATTR_ID_BACKUP_SIZE = "3890" ;
    public static final String ATTR_ID_COMPRESSED_BACKUP_SIZE = "3883";
    
    /**
     * Log shipping attribute IDs are ints, while the other attribute IDs are Strings, so each must
     * be compared in its own type.
     */
    public static final int LS_ATTR_ID_BACKUP_STATUS = 3860;
    public static final int LS_ATTR_ID_TIME_SINCE_BACKUP = 3861;
    public static final int LS_ATTR_ID_TIME_SINCE_COPY = 71082;
    public static final int LS_ATTR_ID_TIME_SINCE_RESTORE = 71083;
    public static final int LS_ATTR_ID_RESTORE_LATENCY = 71084;
    public static final int LS_ATTR_ID_COPY_STATUS = 8045;
    public static final int LS_ATTR_ID_RESTORE_STATUS = 8046;
    
    public static final String FAILED_LOGIN_FIRST_POLL = "FAILED_LOGIN_FIRST_POLL";
    public static final String FAILED_LOGIN_INCREMENTAL = "FAILED_LOGIN_INCREMENTAL";
    public static final String DEADLOCK_FIRST_POLL = "DEADLOCK_FIRST_POLL";
    public static final String DEADLOCK_INCREMENTAL = "DEADLOCK_INCREMENTAL";
    public static final String ACTIVE_LONG_RUNNING_QUERIES = "ACTIVE_LONG_RUNNING_QUERIES";
    public static final String ACTIVE_LONG_RUNNING_QUERIES_2008 = "ACTIVE_LONG_RUNNING_QUERIES_2008";
    public static final String ATTR_ID_ACTIVE_QUERY_DURATION = "8065";

    // Placeholders replaced in the active long running queries
    public static final String ALRQ_TOP_COUNT_PLACEHOLDER = "%topCount%";
    /**
     * This uses the $...$ form and matches PLACEHOLDER; the %topCount% form above does not, so
     * that pattern never finds it.
     */
    public static final String ALRQ_DB_FILTER_PLACEHOLDER = "$ALRQ_DBFILTER$";

    // Filter on job history rows run within the last 30 days
    private static final String JOB_HISTORY_WINDOW =
        "WHERE DATEADD(SECOND, run_time % 100, DATEADD(MINUTE, (run_time / 100) % 100, "
        + "DATEADD(HOUR, run_time / 10000, "
        + "DATEADD(DAY, run_date % 100 - 1, "
        + "DATEADD(MONTH, (run_date / 100) % 100 - 1, "
        + "DATEADD(YEAR, run_date / 10000 - 1900, '19000101')))))) > DATEADD(DAY, - 30 , GETDATE())";

}
