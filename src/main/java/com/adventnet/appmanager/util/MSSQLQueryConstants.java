/*
 * Holds the SQL Server monitoring queries as text keyed by name and turns them into runnable SQL
 * on request. A static initializer fills allQueries. It then lists ordered query names under
 * display labels in groupQueries, records in groupVersion which groups have variants for older
 * servers, and turns the default selection map into the mssqlGroups JSON array. getMssqlQueries
 * picks suffixed or base keys for a group and passes each to getQuery. getQuery substitutes caller
 * values, then global_config values, then the query count, and finally strips any $KEY$ token
 * still left. Every map is public, static and mutable, so each method reads whatever the maps hold
 * when it runs.
 */
package com.adventnet.appmanager.util;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.util.ArrayList;

public class MSSQLQueryConstants 
{
    // Matches $KEY$ style placeholders in the queries
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$[A-Z0-9_]+\\$");

   /**
    * Maps a query name to its SQL text. The static initializer fills it once. Several later
    * entries copy earlier ones through get, so a copy placed above its source would store null. A
    * value may still hold $KEY$ tokens, the %topCount% marker or JDBC ? markers, and getQuery or
    * the caller must resolve or bind these before the text can run.
    */
   public static HashMap<String,String> allQueries = new HashMap<String,String>();
    
    /**
     * Maps a group label to a comma-separated list of allQueries keys, in the order
     * getMssqlQueries returns them. The list is split on bare commas with no trimming, so a space
     * after a comma would become part of the next key and the lookup would miss.
     */
    public static HashMap<String,String> groupQueries = new HashMap<String,String>();
    
    /**
     * Maps a group label to the version names whose suffixed variants exist for every key of that
     * group. getMssqlQueries only runs contains on this text, so the order inside the list has no
     * effect. Groups missing from this map always use their base keys.
     */
    public static HashMap<String,String> groupVersion = new HashMap<String,String>();
    
    /**
     * Maps a group label to its default selection flag. As a TreeMap it iterates labels in natural
     * string order, which fixes the order of the objects added to mssqlGroups.
     */
    public static Map<String,Boolean> mssqlGroupsToSelect = new TreeMap<String,Boolean>();

    /**
     * Holds one JSON object per group with Group and IsSelected fields. It is filled at class load
     * from mssqlGroupsToSelect, in that map's iteration order.
     */
    public static JSONArray mssqlGroups = new JSONArray();

    /**
     * Maps a group label to a column name that the group's first query returns: REPLICATION_1
     * selects name, and DATABASE_MIRRORING_1 aliases b.name as dbname.
     */
    public static HashMap<String,String> replacableKeys = new HashMap<String,String>();
    
    public static final String LOGIN_TYPE_WINDOWS = "WINDOWS";
    public static final String LOGIN_TYPE_SQL = "SQL";
    /**
     * Same text that both USERS_LOGIN_DETAILS queries return in PasswordExpirationDate for a SQL
     * login whose DaysUntilExpiration property is null.
     */
    public static final String EXPIRY_NEVER = "Never Expire";
    public static final String DAYS_TO_EXPIRE_ZERO = "0";
    /**
     * Matches the -1 that the USERS_LOGIN_DETAILS queries return as DaysUntilExpiration for a SQL
     * login with a null DaysUntilExpiration property.
     */
    public static final String VALUE_NEVER_EXPIRES = "-1";
    /**
     * Matches the -2 those queries return as DaysUntilExpiration for non-SQL logins, and as the
     * ISNULL fallback of DaysSinceLastPasswordSet.
     */
    public static final String VALUE_NOT_APPLICABLE = "-2";
    /**
     * These attribute identifiers are kept as strings, while the log-shipping identifiers further
     * down are ints. Compare each one with a value of the same type.
     */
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
     * Log-shipping attribute identifiers held as ints, unlike the string identifiers above.
     */
    public static final int LS_ATTR_ID_BACKUP_STATUS = 3860;
    public static final int LS_ATTR_ID_TIME_SINCE_BACKUP = 3861;
    public static final int LS_ATTR_ID_TIME_SINCE_COPY = 71082;
    public static final int LS_ATTR_ID_TIME_SINCE_RESTORE = 71083;
    public static final int LS_ATTR_ID_RESTORE_LATENCY = 71084;
    public static final int LS_ATTR_ID_COPY_STATUS = 8045;
    public static final int LS_ATTR_ID_RESTORE_STATUS = 8046;
    
    /**
     * Each of these six names equals an allQueries key, so it can be passed straight to getQuery
     * or used to look up the raw text.
     */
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
     * Unlike the %topCount% marker, this token fits PLACEHOLDER, so getQuery removes it when no
     * value is supplied. resolveALRQPlaceholders replaces it only if it is still in the text it is
     * given.
     */
    public static final String ALRQ_DB_FILTER_PLACEHOLDER = "$ALRQ_DBFILTER$";

    // Filter on job history rows run within the last 30 days
    private static final String JOB_HISTORY_WINDOW =
        "WHERE DATEADD(SECOND, run_time % 100, DATEADD(MINUTE, (run_time / 100) % 100, "
        + "DATEADD(HOUR, run_time / 10000, "
        + "DATEADD(DAY, run_date % 100 - 1, "
        + "DATEADD(MONTH, (run_date / 100) % 100 - 1, "
        + "DATEADD(YEAR, run_date / 10000 - 1900, '19000101')))))) > DATEADD(DAY, - 30 , GETDATE())";

	static {
		// Returns one row of server properties. ProductLevel is the plain level when
		// ProductUpdateLevel is null, and otherwise the two joined by a hyphen. Each part is cast
		// to VARCHAR(50) first, because SERVERPROPERTY returns sql_variant and cannot be
		// concatenated directly.
		allQueries.put("MONITOR_INFORMATION", "select SERVERPROPERTY('ProductVersion') as ProductVersion, SERVERPROPERTY ('Edition') as Edition, SERVERPROPERTY ('Collation') as SQLCollation, SERVERPROPERTY('ProcessID') as ProcessID, CASE WHEN SERVERPROPERTY('ProductUpdateLevel') IS NULL THEN CAST(SERVERPROPERTY('ProductLevel') AS VARCHAR(50)) ELSE CAST(SERVERPROPERTY('ProductLevel') AS VARCHAR(50)) + '-' + CAST(SERVERPROPERTY('ProductUpdateLevel') AS VARCHAR(50)) END AS ProductLevel, SERVERPROPERTY('ResourceVersion') as ResourceVersion, SERVERPROPERTY('InstanceName') as InstanceName, SERVERPROPERTY('ServerName') as ServerName, SERVERPROPERTY('IsClustered') as IsClustered,SERVERPROPERTY('IsHadrEnabled') as IsHAG, SERVERPROPERTY('ComputerNamePhysicalNetBIOS') as ComputerNamePhysicalNetBIOS, SERVERPROPERTY('MachineName') as MachineName");

		// Gives uptime in seconds from the server start time in sys.dm_os_sys_info. The _2005 form
		// below takes the same value from the login time of spid 1 in master..sysprocesses.
		allQueries.put("ADVANCED_QUERY_1", "select DATEDIFF(ss,sqlserver_start_time,getdate()) as uptime,sqlserver_start_time as login_time from sys.dm_os_sys_info");
		allQueries.put("ADVANCED_QUERY_2", "select name from sys.databases where is_distributor=1 or name='distribution'");

		// These _2005 forms read the older master..sysprocesses and master..sysdatabases views.
		// getMssqlQueries picks them for the Advanced Query group when the version number is below
		// 9.
		allQueries.put("ADVANCED_QUERY_1_2005", "SELECT datediff(ss, login_time, getdate()) as uptime,login_time FROM master..sysprocesses WHERE spid = 1");
		allQueries.put("ADVANCED_QUERY_2_2005", "select name from master..sysdatabases where category=16 or name='distribution'");

		// The _2008 keys write no new SQL. Uptime comes from the sysprocesses form and the
		// distributor lookup from the sys.databases form. Each get must stay below the put it
		// reads, or null is stored.
		allQueries.put("ADVANCED_QUERY_1_2008", allQueries.get("ADVANCED_QUERY_1_2005"));
		allQueries.put("ADVANCED_QUERY_2_2008", allQueries.get("ADVANCED_QUERY_2"));

		// Computes the buffer cache hit ratio as a percentage by dividing the ratio counter by its
		// base counter from the same object. Multiplying by 1.0 forces decimal division, and the
		// CASE returns 0 when the base is 0. Example: a counter of 950 over a base of 1000 gives
		// 950.0/1000*100 = 95.0.
		allQueries.put("BUFFER_MANAGER_1", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Buffer cache hit ratio base' AND OBJECT_NAME like '%:Buffer Manager%') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Buffer cache hit ratio' AND a.OBJECT_NAME like '%:Buffer Manager%' ");
		// Returns raw values for a fixed list of counter names. RTRIM is needed because
		// counter_name is stored padded and would not match the list as is. Rows of the two listed
		// cntr_type values are left out.
		allQueries.put("BUFFER_MANAGER_2", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		// Computes the plan cache hit ratio in the same ratio-over-base form, limited to the
		// _Total instance on both sides of the join so that a single row comes back.
		allQueries.put("BUFFER_MANAGER_3", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Cache Hit Ratio Base' AND OBJECT_NAME like '%:Plan Cache%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Cache Hit Ratio' AND a.OBJECT_NAME like '%:Plan Cache%'  and a.instance_name='_Total'");

		// The _2008 buffer queries repeat the base SQL but read master..sysperfinfo instead of
		// sys.dm_os_performance_counters. getMssqlQueries picks them when the version number is
		// below 10.
		allQueries.put("BUFFER_MANAGER_1_2008", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM master..sysperfinfo  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Buffer cache hit ratio base' AND OBJECT_NAME like '%:Buffer Manager%') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Buffer cache hit ratio' AND a.OBJECT_NAME like '%:Buffer Manager%'");
		allQueries.put("BUFFER_MANAGER_2_2008", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		allQueries.put("BUFFER_MANAGER_3_2008", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM  master..sysperfinfo  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Cache Hit Ratio Base' AND OBJECT_NAME like '%:Plan Cache%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Cache Hit Ratio' AND a.OBJECT_NAME like '%:Plan Cache%' and a.instance_name='_Total'");

		// Returns page counts and page life expectancy from the Buffer Manager object. The twin
		// below holds the same SQL over master..sysperfinfo.
		allQueries.put("BUFFER_MANAGER_PAGES","SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where object_name like '%Buffer Manager%' and RTRIM(counter_name) in ('Total pages','Free pages','Page life expectancy','Database pages') and cntr_type not in (1073939459,1073939712) ");
		allQueries.put("BUFFER_MANAGER_PAGES_2008","SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where object_name like '%Buffer Manager%' and RTRIM(counter_name) in ('Total pages','Free pages','Page life expectancy','Database pages') and cntr_type not in (1073939459,1073939712) ");

		// Restricted to the _Total instance, so each lock or cache counter yields one row instead
		// of one row per lock type or cache.
		allQueries.put("CACHE_LOCK_1", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where instance_name='_Total' and RTRIM(counter_name) in ('Lock Requests/sec','Lock Waits/sec','Lock Timeouts/sec','Number of Deadlocks/sec','Average Wait Time (ms)','Cache Object Counts','Cache Pages','Cache Use Counts/sec','Cache Objects in use') and cntr_type not in (1073939459,1073939712) ");
		// Computes the log cache hit ratio for _Total in the same ratio-over-base form as the
		// buffer queries, with a zero base giving 0.
		allQueries.put("CACHE_LOCK_2", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Log Cache Hit Ratio Base' AND OBJECT_NAME like '%:Databases%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Log Cache Hit Ratio' AND a.OBJECT_NAME like '%:Databases%' and a.instance_name='_Total'");
		// Sums the base counters per counter name, which yields one row each for Average Wait Time
		// Base, Cache Hit Ratio and Cache Hit Ratio Base. This form sums the _Total rows, while
		// the _2008 form sums the rows whose instance is not _Total.
		allQueries.put("CACHE_LOCK_3", "select counter_name ,sum(cntr_value) from sys.dm_os_performance_counters where (object_name like '%:Locks%' or object_name like '%:Cache Manager%') and counter_name in ('Average Wait Time Base','Cache Hit Ratio','Cache Hit Ratio Base') and instance_name='_Total' group by counter_name");

		// These _2008 lock and cache queries read master..sysperfinfo. The third one also leaves
		// out the master.. prefix and uses the opposite instance condition from CACHE_LOCK_3.
		allQueries.put("CACHE_LOCK_1_2008", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where instance_name='_Total' and RTRIM(counter_name) in ('Lock Requests/sec','Lock Waits/sec','Lock Timeouts/sec','Number of Deadlocks/sec','Average Wait Time (ms)','Cache Object Counts','Cache Pages','Cache Use Counts/sec','Cache Objects in use') and cntr_type not in (1073939459,1073939712) ");
		allQueries.put("CACHE_LOCK_2_2008", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM master..sysperfinfo a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Log Cache Hit Ratio Base' AND OBJECT_NAME like '%:Databases%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Log Cache Hit Ratio' AND a.OBJECT_NAME like '%:Databases%' and a.instance_name='_Total'");
		allQueries.put("CACHE_LOCK_3_2008", "select counter_name ,sum(cntr_value) from sysperfinfo where (object_name like '%:Locks%' or object_name like '%:Cache Manager%')  and counter_name in ('Average Wait Time Base','Cache Hit Ratio','Cache Hit Ratio Base') and instance_name!='_Total' group by counter_name");

		// The inner TOP $QUERYCOUNT$ keeps only the plans with the highest average CPU before the
		// APPLY joins fetch text and plan attributes. The outer TOP and ORDER BY then fix the
		// final order. Statement offsets count bytes of Unicode text, hence the halving, and -1
		// means the statement runs to the end. Example: offsets 100 and 300 give SUBSTRING(text,
		// 51, 101).
		allQueries.put("TOP_QUERIES_CPU", "SELECT TOP $QUERYCOUNT$ (total_elapsed_time/execution_count)/1000 AS 'AvgExeTime', 'AverageCPUused' = total_worker_time / (qs.execution_count*1000), 'TotalCPUused' = total_worker_time/1000, 'Executioncount' = qs.execution_count, 'IndividualQuery' = SUBSTRING (qt.text, (qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1), 'DatabaseName' =COALESCE(DB_NAME(qt.dbid), DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_worker_time / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'AverageCPUused' DESC");
		// Average IO is logical reads plus writes per execution. Example: 6000 reads and 2000
		// writes over 4 executions give 2000. DatabaseName falls back to the plan's dbid
		// attribute, marked with a trailing asterisk, and then to 'Resource'.
		allQueries.put("TOP_QUERIES_IO", "SELECT TOP $QUERYCOUNT$ (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageIO' = (total_logical_reads + total_logical_writes) / qs.execution_count,'TotalIO' = (total_logical_reads + total_logical_writes),'Executioncount' = qs.execution_count,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY (total_logical_reads + total_logical_writes) / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY [AverageIO] DESC");
		// Keeps only statements with a nonzero CLR time. There is no plan-attribute join, so
		// DatabaseName comes only from the text's dbid and is null when that is null.
		allQueries.put("TOP_QUERIES_CLR", "SELECT TOP $QUERYCOUNT$ (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageCLRTime' = total_clr_time / (execution_count*1000) ,'TotalCLRTime' = total_clr_time/1000 ,'Executioncount'= qs.execution_count ,'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'DatabaseName' = DB_NAME(qt.dbid),qs.last_execution_time FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_clr_time / execution_count DESC) as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0 and qt.text is NOT NULL ORDER BY 'AverageCLRTime' DESC");
		// Reports average, minimum and maximum timings and IO per statement, pre-limited by
		// average elapsed time. object_name tries OBJECT_NAME in the current database, then in the
		// statement's own database, then falls back to ''.
		allQueries.put("TOP_SLOW_QUERIES", "SELECT TOP $QUERYCOUNT$ creation_time,last_execution_time,(total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms', max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms' , (total_worker_time/execution_count)/1000 AS 'Avg CPU Time in ms', qs.execution_count AS 'NumberOfExecs' , (total_logical_writes+total_logical_reads)/execution_count AS 'Avg Logical IOs' , max_logical_reads AS 'MaxLogicalReads' , min_logical_reads AS 'MinLogicalReads' , max_logical_writes AS 'MaxLogicalWrites' , min_logical_writes AS 'MinLogicalWrites',(SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text','DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time,COALESCE(OBJECT_NAME(qt.objectid),OBJECT_NAME(qt.objectid,qt.dbid),'') as object_name FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_elapsed_time / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is not NULL ORDER BY 'Avg Exec Time in ms' DESC");
		// Orders by execution count both in the pre-limit and in the final sort, so the same
		// statements the inner TOP kept come out ranked.
		allQueries.put("MOST_FREQUENT_QUERIES", "SELECT TOP $QUERYCOUNT$ (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','Executioncount' = execution_count ,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'Executioncount' DESC");
		// Blocked time is elapsed time minus worker (CPU) time. Example: 5,000,000 elapsed and
		// 2,000,000 worker over 3 executions give AverageTimeBlocked = 3,000,000/3000 = 1000.
		allQueries.put("MOST_BLOCKED_QUERIES", "SELECT TOP $QUERYCOUNT$ (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageTimeBlocked' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,'TotalTimeBlocked' = (total_elapsed_time - total_worker_time)/1000 ,'Executioncount' = qs.execution_count ,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP $QUERYCOUNT$ * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY (total_elapsed_time - total_worker_time) / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'AverageTimeBlocked' DESC");
		// Starts from the cached plans with the lowest usecounts, then groups by statement text,
		// offsets, object type and dbid. The MAX aggregates collapse repeated rows for the same
		// statement into one.
		allQueries.put("TOP_QUERIES_LOWEST_PLAN_REUSE", "SELECT TOP $QUERYCOUNT$  MAX((total_elapsed_time/execution_count)/1000) AS 'AVGEXETIME','Planusage' = MAX(cp.usecounts) ,'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1  THEN LEN(CONVERT(NVARCHAR(MAX),qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'DatabaseName' = (DB_NAME(qt.dbid)+'*')  ,cp.cacheobjtype,MAX(qs.last_execution_time) as last_execution_time FROM (select top $QUERYCOUNT$  usecounts,plan_handle,cacheobjtype from sys.dm_exec_cached_plans order by usecounts asc) cp  INNER JOIN sys.dm_exec_query_stats qs on qs.plan_handle=cp.plan_handle CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) AS qt where qt.text is NOT NULL group by qt.text,qs.statement_start_offset,qs.statement_end_offset,cp.cacheobjtype,qt.dbid ORDER BY 'Planusage' ASC");
		// TotalCost multiplies the average user cost, the impact percentage and the seek plus scan
		// count, then rounds. Example: 2.5 * 40 * (6 + 4) gives 1000.
		allQueries.put("COST_MISSING_INDEXES", "SELECT  TOP $QUERYCOUNT$ 'TotalCost'  = ROUND(avg_total_user_cost * avg_user_impact * (user_seeks + user_scans),0) , avg_user_impact , 'TableName' = statement  , 'EqualityUsage' = equality_columns , 'InequalityUsage' = inequality_columns , 'IncludeCloumns' = included_columns FROM  sys.dm_db_missing_index_groups g INNER JOIN    sys.dm_db_missing_index_group_stats s  ON s.group_handle = g.index_group_handle  INNER JOIN    sys.dm_db_missing_index_details d   ON d.index_handle = g.index_handle ORDER BY 'TotalCost' DESC;");
		// The waiting_tasks_count > 0 condition keeps the AvgWait division off zero. Example: 9000
		// ms over 30 tasks gives 300. A fixed list of wait types is left out before the ranking.
		allQueries.put("SQL_WAIT_STATS", "SELECT top $QUERYCOUNT$ [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount],[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait]FROM sys.dm_os_wait_stats WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT','HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY','QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP','SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH','SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG','WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC");
		// The base form sums pages_kb for both the SPA and MPA columns. The _2012 form below
		// splits them into single_pages_kb and multi_pages_kb, and getMssqlQueries picks it when
		// the version number is below 11.
		allQueries.put("COMPONENTS_MEMORY_USAGE","SELECT top 10 type,SUM(pages_kb) as 'SPA Mem',SUM(pages_kb)as 'MPA Mem',SUM(virtual_memory_reserved_kb)as 'VMR',SUM(virtual_memory_committed_kb)as 'VMC',SUM(awe_allocated_kb)as 'AWE',SUM(shared_memory_reserved_kb)as 'SMR',SUM(shared_memory_committed_kb)as 'SMC' FROM sys.dm_os_memory_clerks GROUP BY type ORDER BY SUM(pages_kb) DESC");
		allQueries.put("COMPONENTS_MEMORY_USAGE_2012","SELECT top 10 type,SUM(single_pages_kb) as 'SPA Mem',SUM(multi_pages_kb)as 'MPA Mem',SUM(virtual_memory_reserved_kb)as 'VMR',SUM(virtual_memory_committed_kb)as 'VMC',SUM(awe_allocated_kb)as 'AWE',SUM(shared_memory_reserved_kb)as 'SMR',SUM(shared_memory_committed_kb)as 'SMC' FROM sys.dm_os_memory_clerks GROUP BY type ORDER BY SUM(single_pages_kb) DESC");
		// Same text as ADVANCED_QUERY_2. Its name column is the one replacableKeys lists for the
		// Replication group.
		allQueries.put("REPLICATION_1", "select name from sys.databases where is_distributor=1 or name='distribution'");
		// Picks each publication's newest monitor row by matching time_stamp against the maximum
		// time_stamp per publication, joined to distribution history by agent.
		allQueries.put("REPLICATION_2","SELECT distinct md.publication_id,mp.publication, mp.publisher_db, md.publication_type,status,avg_latency,worst_latency,warning,md.agent_id,md.isagentrunningnow FROM [#####].dbo.MSpublications mp left join [#####].dbo.MSreplication_monitordata md on md.publication_id=mp.publication_id left join [#####].dbo.MSdistribution_history mdh on mdh.agent_id=md.agent_id where time_stamp in (select max(time_stamp) from [#####].dbo.MSreplication_monitordata group by publication_id) ");
		// ExpirationStatus compares the hours since the last sync with a percentage of the
		// retention taken from the metric 1 threshold. Example: a threshold of 80 and a retention
		// of 100 give Good up to 80 hours, Expiring Soon below 100 and Expired from 100 on.
		// Anonymous subscriptions and the 'virtual' subscriber database are left out.
		allQueries.put("REPLICATION_3","SELECT DISTINCT 'PublicationID'=md.publication_id,'AgentID'=md.agent_id,md.status,md.publication_type,'RunningStatus' = CASE WHEN md.status = 1 OR md.status=2  THEN 'Not Running'  WHEN md.status = 3 OR md.status=4 THEN 'Running' WHEN md.status = 5 THEN 'Retrying failed command' ELSE 'Not Synchronizing'\tEND\t,'Publisher'=md.[publisher] ,'PublicationName'=md.[publication] ,'PublisherDB'=da.[publisher_db],'Subscriber'=CASE WHEN da.[anonymous_subid] IS NOT NULL THEN UPPER(da.[subscriber_name]) ELSE UPPER (s.[name]) END ,'SubscriberDB'=da.[subscriber_db],'SubscriptionType'=CASE da.subscription_type WHEN '0' THEN 'Push' WHEN '1' THEN 'Pull' WHEN '2' THEN 'Anonymous' ELSE CAST(da.[subscription_type] AS [varchar](64)) END,'DistributionDB'=md.distdb,'Last Synchronization'=md.last_distsync,'Delivery Rate' =NULL,'Duration' =NULL,'Conn Type' ='','Days Behind' ='','ExpirationStatus' = CASE WHEN ms.[retention]=0 THEN 'Good'\tWHEN (DATEDIFF(hh,md.last_distsync,getdate()) <= CAST((CAST(pt.[value] AS DECIMAL)/100)* ms.[retention] AS INT)) THEN 'Good'\tWHEN (DATEDIFF(hh,md.last_distsync,getdate()) < ms.[retention]) THEN 'Expiring Soon' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) >= ms.[retention]) THEN 'Expired' ELSE '-' END,'CurrentLatency'=md.[cur_latency] ,'Performance'=CASE WHEN pt.value IS NULL THEN NULL WHEN md.cur_latency IS NULL THEN NULL WHEN pt.value='0' then 'Excellent' WHEN md.cur_latency=0 then 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<34 THEN 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<59 THEN 'Good' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<84 THEN 'Fair'\tWHEN ((convert(int,pt.value)/100)*md.cur_latency)<99 THEN 'Poor' WHEN ((convert(int,pt.value)/100)*md.cur_latency)>100 THEN 'Critical' END, 'MergeRunDuration'=md.mergelatestsessionrunduration, 'MergeRunSpeed'=md.mergelatestsessionrunspeed FROM [#####].dbo.[MSdistribution_agents] da left join (select runstatus,agent_id,start_time from [#####].dbo.MSdistribution_history where time in (select max(time) from [#####].dbo.MSdistribution_history group by agent_id)) dh1 on da.id=dh1.agent_id JOIN [#####].dbo.[MSreplication_monitordata] md ON [md].[job_id] = da.[job_id] JOIN [#####].dbo.MSpublications ms ON ms.publication_id=md.publication_id JOIN [master].[sys].[servers] s ON s.[server_id] = da.[subscriber_id] JOIN [#####].dbo.[MSpublicationthresholds] pt ON md.publication_id = pt.publication_id  AND pt.metric_id=1 WHERE da.[subscriber_db] <> 'virtual' AND da.[anonymous_subid] IS NULL ");
		// The text begins with ' union', so it cannot run alone. It must be appended to
		// REPLICATION_3, whose 22 columns it repeats in the same order. Retention is first turned
		// into hours per unit. Example: retention 2 with unit 1 gives 2*7*24 = 336 hours. The
		// session filter keeps each agent's newest ended session or sessions with no end time.
		allQueries.put("REPLICATION_3_MERGE", " union SELECT DISTINCT 'PublicationID'=md.publication_id,'AgentID'=md.agent_id,md.status,md.publication_type,'RunningStatus' = CASE WHEN md.status = 1 OR md.status=2  THEN 'Not Running' WHEN md.[status] = 3 OR md.status=4 THEN 'Synchronizing' WHEN md.status = 5 THEN 'Retrying failed command' WHEN md.status=0 THEN 'Uninitialized Subscription' ELSE 'Not Synchronizing' END,'Publisher'=md.publisher,'PublicationName'=ma.publication,'PublisherDB'=ma.publisher_db,'Subscriber' = CASE WHEN ma.[subscriber_name] IS NOT NULL THEN UPPER(ma.[subscriber_name]) ELSE UPPER (s.[name]) END  ,'SubscriberDB'=ma.subscriber_db,'SubscriptionType'='Merge','DistributionDB'=md.distdb,'Last Synchronization' = md.last_distsync,'Delivery Rate' = ms.[delivery_rate],'Duration' = ms.[duration],'Conn Type' = CASE WHEN ms.[connection_type] = 1 THEN 'LAN' WHEN ms.[connection_type] = 2 THEN 'Dialup' WHEN ms.[connection_type] = 3 THEN 'Web Sync' ELSE 'Unknown' END,'Days Behind' = DATEDIFF(d,ms.[start_time],getdate()),'ExpirationStatus' = CASE WHEN diff.[retention]=0 THEN 'Good' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) <= CAST((CAST(pt.[value] AS DECIMAL)/100)* diff.[retention] AS INT)) THEN 'Good' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) < diff.[retention]) THEN 'Expiring Soon' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) >= diff.[retention]) THEN 'Expired' ELSE '-' END,'CurrentLatency'=md.[cur_latency],'Performance'=CASE WHEN pt.value IS NULL THEN NULL WHEN md.cur_latency IS NULL THEN NULL WHEN pt.value='0' then 'Excellent' WHEN md.cur_latency=0 then 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<34 THEN 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<59 THEN 'Good' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<84 THEN 'Fair' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<99 THEN 'Poor' WHEN ((convert(int,pt.value)/100)*md.cur_latency)>100 THEN 'Critical' END  ,'MergeRunDuration'=md.mergelatestsessionrunduration, 'MergeRunSpeed'=md.mergelatestsessionrunspeed FROM [#####].dbo.[MSmerge_agents] ma JOIN [#####].dbo.[MSreplication_monitordata] md ON ma.id = md.agent_id JOIN [#####].dbo.MSpublications mp ON mp.publication_id=md.publication_id JOIN [master].[sys].[servers] s ON s.[server_id] = ma.[subscriber_id] JOIN (select publication_id,retention=CASE WHEN retention_period_unit=0 THEN retention*24 WHEN retention_period_unit=1 THEN retention*7*24 WHEN retention_period_unit=2 THEN retention*30*24 WHEN retention_period_unit=3 THEN retention*365*24 WHEN retention_period_unit=4 THEN retention ELSE retention/60 END from [#####].dbo.MSpublications  )as diff on diff.publication_id=md.publication_id JOIN [#####].dbo.[MSpublicationthresholds] pt ON md.publication_id = pt.publication_id AND pt.metric_id=4 left JOIN [#####].dbo.MSmerge_sessions ms on ms.agent_id=md.agent_id WHERE ms.end_time IN(SELECT max(s1.end_time) FROM [#####].dbo.[MSmerge_sessions] s1 join [#####].dbo.[MSmerge_sessions] s on s.agent_id = s1.agent_id GROUP BY s.agent_id) or ms.end_time is null");
		// Lists snapshot agents with their newest history row, or with no history at all.
		// Avg.#Cmds is a constant '' so the column list matches the other agent queries.
		allQueries.put("REPLICATION_4","select ssa.id as agent_id, 'Snapshot' as [Agent], ssa.name as [Agent name],ssa.publication,ssa.publisher_db as [Publisher Database],case when ssh.runstatus='1' then 'Started' when ssh.runstatus='2' then 'Succeeded' when ssh.runstatus='3' then 'In progress' when ssh.runstatus='4' then 'Idle' when ssh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],ssh.start_time as [Last Start Time], 'Duration' = ssh.duration, ssh.comments as [Last Action],ssh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency],ssh.delivered_transactions as [#Trans], ssh.delivered_commands as [#Cmds], '' as [Avg.#Cmds] from [#####].dbo.MSsnapshot_agents ssa left join [#####].dbo.MSsnapshot_history ssh on ssa.id=ssh.agent_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=ssa.job_id where    ssh.timestamp in (select MAX(timestamp) from [#####].dbo.MSsnapshot_history group by agent_id) or ssh.timestamp is null");
        // Log reader rows reach a publication name through transactions, then subscriptions, then
        // publications. DISTINCT removes the repeats those joins can produce.
        allQueries.put("REPLICATION_5", "select distinct lra.id as agent_id, 'Log Reader' as [Agent], lra.name as [Agent name],mp.publication,lra.publisher_db as [Publisher Database], case when lrh.runstatus='1' then 'Started' when lrh.runstatus='2' then 'Succeeded' when lrh.runstatus='3' then 'In progress' when lrh.runstatus='4' then 'Idle' when lrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],lrh.start_time as [Last Start Time],'Duration' = lrh.[duration],lrh.comments as [Last Action],lrh.delivery_rate as [Delivery Rate], lrh.delivery_latency as [Delivery Latency],lrh.delivered_transactions as [#Trans],lrh.delivered_commands as [#Cmds], lrh.average_commands as [Avg.#Cmds] from [#####].dbo.MSlogreader_agents lra left join [#####].dbo.MSlogreader_history lrh on lra.id=lrh.agent_id left JOIN [#####].dbo.MSrepl_transactions mrt on mrt.xact_seqno=lrh.xact_seqno left join [#####].dbo.MSsubscriptions ms on ms.publisher_database_id=mrt.publisher_database_id left join [#####].dbo.MSpublications mp on mp.publication_id=ms.publication_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=lra.job_id where lrh.timestamp in  (select MAX(timestamp) from [#####].dbo.MSlogreader_history group by agent_id)  or lrh.timestamp is null");
        // The queue reader's Avg.#Cmds CASE returns null or 0 for null or zero counts before it
        // tries the integer division.
        allQueries.put("REPLICATION_6", "select DISTINCT qra.id as agent_id, 'QReader' as [Agent], qra.name as [Agent name], mp.publication,mp.publisher_db, case when qrh.runstatus='1' then 'Started' when qrh.runstatus='2' then 'Succeeded' when qrh.runstatus='3' then 'In progress' when qrh.runstatus='4' then 'Idle' when qrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database], qrh.start_time as [Last Start Time], 'Duration' = qrh.[duration], qrh.comments as [Last Action],qrh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency], qrh.transactions_processed as [#Trans],qrh.commands_processed as [#Cmds], CASE WHEN qrh.transactions_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 WHEN qrh.commands_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 ELSE convert(int,(qrh.transactions_processed/qrh.commands_processed)) END as [Avg.#Cmds] from [#####].dbo.MSqreader_agents qra left join [#####].dbo.MSqreader_history qrh on qrh.agent_id=qra.id left join [#####].dbo.MSreplication_monitordata md on md.agent_id=qrh.agent_id left join [#####].dbo.MSpublications mp on mp.publication_id=md.publication_id where qrh.timestamp in (select MAX(timestamp) from [#####].dbo.MSqreader_history group by agent_id)  or qrh.timestamp is null");

        // The Replication group's _2005 form of the distributor lookup reads master..sysdatabases.
        allQueries.put("REPLICATION_1_2005", "select name from master..sysdatabases where category=16 or name='distribution'");

        // The remaining Replication _2005 keys copy the base text, so every key in the group
        // resolves when getMssqlQueries adds the _2005 suffix.
        allQueries.put("REPLICATION_2_2005", allQueries.get("REPLICATION_2"));
        allQueries.put("REPLICATION_3_2005", allQueries.get("REPLICATION_3"));
        allQueries.put("REPLICATION_4_2005", allQueries.get("REPLICATION_4"));
        allQueries.put("REPLICATION_5_2005", allQueries.get("REPLICATION_5"));
        allQueries.put("REPLICATION_6_2005", allQueries.get("REPLICATION_6"));
                
        // Returns the metric 1 and 2 thresholds per publication, ordered by publication_id.
        allQueries.put("REPL_PUBLICATION_THRESHOLDS","select publication_id,metric_id,value from [#####].dbo.MSpublicationthresholds where metric_id in (1,2) order by publication_id");
        // These three return the newest history timestamp per agent for each agent kind, the same
        // maxima that REPLICATION_4 to REPLICATION_6 compute inline.
        allQueries.put("REPL_MAX_SNAPSHOT_TIMESTAMP","select MAX(timestamp) from [#####].dbo.MSsnapshot_history group by agent_id");
        allQueries.put("REPL_MAX_LOGREADER_TIMESTAMP","select MAX(timestamp) from [#####].dbo.MSlogreader_history group by agent_id");
        allQueries.put("REPL_MAX_QREADER_TIMESTAMP","select MAX(timestamp) from [#####].dbo.MSqreader_history group by agent_id");
        
        // Unions the snapshot, log reader and queue reader agents. Each history timestamp is
        // compared as CONVERT style 1 hex text, so the $SNAPSHOTFILTER$, $LOGREADERFILTER$ and
        // $QREADERFILTER$ values must be quoted strings of that form. These are not config keys,
        // so callers pass them in resolutions. UNION also drops duplicate rows across the three
        // branches.
        allQueries.put("REPL_AGENTS", "select ssa.id as agent_id, 'Snapshot' as [Agent], ssa.name as [Agent name],ssa.publication,ssa.publisher_db as [Publisher Database],case when ssh.runstatus='1' then 'Started' when ssh.runstatus='2' then 'Succeeded' when ssh.runstatus='3' then 'In progress' when ssh.runstatus='4' then 'Idle' when ssh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],ssh.start_time as [Last Start Time], 'Duration' = ssh.duration,\tssh.comments as [Last Action],ssh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency],ssh.delivered_transactions as [#Trans], ssh.delivered_commands as [#Cmds], '' as [Avg.#Cmds] from [#####].dbo.MSsnapshot_agents ssa left join [#####].dbo.MSsnapshot_history ssh on ssa.id=ssh.agent_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=ssa.job_id where   CONVERT(NVARCHAR(MAX),CONVERT(BINARY(8), ssh.timestamp), 1) in ($SNAPSHOTFILTER$) or ssh.timestamp is null union select distinct lra.id as agent_id, 'Log Reader' as [Agent], lra.name as [Agent name],mp.publication,lra.publisher_db as [Publisher Database], case when lrh.runstatus='1' then 'Started' when lrh.runstatus='2' then 'Succeeded' when lrh.runstatus='3' then 'In progress' when lrh.runstatus='4' then 'Idle' when lrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],lrh.start_time as [Last Start Time],'Duration' = lrh.[duration],lrh.comments as [Last Action],lrh.delivery_rate as [Delivery Rate], lrh.delivery_latency as [Delivery Latency],lrh.delivered_transactions as [#Trans],lrh.delivered_commands as [#Cmds], lrh.average_commands as [Avg.#Cmds] from [#####].dbo.MSlogreader_agents lra left join [#####].dbo.MSlogreader_history lrh on lra.id=lrh.agent_id left JOIN [#####].dbo.MSrepl_transactions mrt on mrt.xact_seqno=lrh.xact_seqno left join [#####].dbo.MSsubscriptions ms on ms.publisher_database_id=mrt.publisher_database_id left join [#####].dbo.MSpublications mp on mp.publication_id=ms.publication_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=lra.job_id where CONVERT(NVARCHAR(MAX), CONVERT(BINARY(8), lrh.timestamp ), 1) in  ($LOGREADERFILTER$)  or lrh.timestamp is null union select DISTINCT qra.id as agent_id, 'QReader' as [Agent], qra.name as [Agent name], mp.publication,mp.publisher_db, case when qrh.runstatus='1' then 'Started' when qrh.runstatus='2' then 'Succeeded' when qrh.runstatus='3' then 'In progress' when qrh.runstatus='4' then 'Idle' when qrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database], qrh.start_time as [Last Start Time], 'Duration' = qrh.[duration],\tqrh.comments as [Last Action],qrh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency], qrh.transactions_processed as [#Trans],qrh.commands_processed as [#Cmds], CASE WHEN qrh.transactions_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 WHEN qrh.commands_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 ELSE convert(int,(qrh.transactions_processed/qrh.commands_processed)) END as [Avg.#Cmds] from [#####].dbo.MSqreader_agents qra left join [#####].dbo.MSqreader_history qrh on qrh.agent_id=qra.id left join [#####].dbo.MSreplication_monitordata md on md.agent_id=qrh.agent_id left join [#####].dbo.MSpublications mp on mp.publication_id=md.publication_id where (CONVERT(NVARCHAR(MAX), CONVERT(BINARY(8), qrh.timestamp ), 1)  in ($QREADERFILTER$)  or qrh.timestamp is null)");
		// Run status 6 falls into the CASE's Failed branch, so this lists failed snapshot runs
		// that started after the bound ? time, newest first.
		allQueries.put("REPL_SNAPSHOT_HISTORY", "select ssa.id as agent_id,ssh.timestamp as [timestamp],ssa.name as [Agent name],ssa.publication,ssa.publisher_db as [Publisher Database], case when ssh.runstatus='1' then 'Started' when ssh.runstatus='2' then 'Succeeded' when ssh.runstatus='3' then 'In progress' when ssh.runstatus='4' then 'Idle' when ssh.runstatus='5' then 'Retrying' else 'Failed' end as [Status],ssh.start_time as [Last Start Time], 'Duration' = ssh.duration,\tssh.comments as [Last Action] from [#####].dbo.MSsnapshot_agents ssa left join [#####].dbo.MSsnapshot_history ssh on ssa.id=ssh.agent_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=ssa.job_id where ssh.runstatus=6 and ssh.start_time>? order by ssh.timestamp desc");
        // The failed log reader runs after the bound time. The history join also matches rows
        // whose timestamp is null.
        allQueries.put("REPL_LOGREADER_HISTORY", "select distinct lra.id as agent_id,lrh.timestamp as [timestamp] , lra.name as [Agent name],mp.publication, lra.publisher_db as [Publisher Database],case when lrh.runstatus='1' then 'Started' when lrh.runstatus='2' then 'Succeeded' when lrh.runstatus='3' then 'In progress' when lrh.runstatus='4' then 'Idle' when lrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], lrh.start_time as [Last Start Time], 'Duration' = lrh.[duration],lrh.comments as [Last Action] from [#####].dbo.MSlogreader_agents lra left join [#####].dbo.MSlogreader_history lrh on lra.id=lrh.agent_id or  lrh.timestamp is null left JOIN [#####].dbo.MSrepl_transactions mrt on mrt.xact_seqno=lrh.xact_seqno left join [#####].dbo.MSsubscriptions ms on ms.publisher_database_id=mrt.publisher_database_id left join [#####].dbo.MSpublications mp on mp.publication_id=ms.publication_id where lrh.runstatus=6 and lrh.start_time>? order by lrh.timestamp desc");
        // The failed queue reader runs after the bound time, newest first.
        allQueries.put("REPL_QREADER_HISTORY", "select DISTINCT qra.id as agent_id, qrh.timestamp as [timestamp], qra.name as [Agent name], mp.publication,mp.publisher_db as [Publisher Database], case when qrh.runstatus='1' then 'Started' when qrh.runstatus='2' then 'Succeeded' when qrh.runstatus='3' then 'In progress' when qrh.runstatus='4' then 'Idle' when qrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status],qrh.start_time as [Last Start Time],'Duration' = qrh.[duration], qrh.comments as [Last Action] from [#####].dbo.MSqreader_agents qra left join [#####].dbo.MSqreader_history qrh on qrh.agent_id=qra.id left join [#####].dbo.MSreplication_monitordata md on md.agent_id=qrh.agent_id left join [#####].dbo.MSpublications mp on mp.publication_id=md.publication_id where qrh.runstatus=6 and qrh.start_time>? order by qrh.timestamp desc");
        // The day count comes from replAgentHistoryMaintenancePeriod, or 30 when that value is
        // unusable. Example: a setting of 14 gives GETDATE()-14 as ST.
        allQueries.put("REPL_AGENT_HISTORY_CUTOFF", "select GETDATE()-$REPL_AGENT_HISTORY$ as ST");
        // Picks the newest history row per primary by comparing each row's log_time plus
        // session_status with the sum of their maxima. Error rows with status 3 or higher since
        // that time are concatenated by FOR XML PATH, and STUFF removes the leading space. The
        // time column holds minutes since the last backup.
        allQueries.put("LOGSHIPPING_1","select mp.primary_server,mp.last_backup_date, mp.primary_database,DATEDIFF (minute,mp.last_backup_date,getDate()) as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,errorlogtime=(Select max(log_time) from  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3),  errormessage=  STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, ''), pdb.backup_job_id   from msdb..log_shipping_monitor_primary mp  left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and (history.log_time+history.session_status) in (select max(log_time)+max(session_status)  from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id) order by mp.primary_database");
		// This variant inner-joins sys.databases to drop primaries in the excluded states.
		// $EXCLUDEDDBSTATES$ is not a config key, so the caller must supply it in resolutions.
		allQueries.put("LOGSHIPPING_1_EXCLUDE_OFFLINEDBS","select mp.primary_server,mp.last_backup_date, mp.primary_database,DATEDIFF (minute,mp.last_backup_date,getDate()) as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,errorlogtime=(Select max(log_time) from  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3),  errormessage=  STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, ''), pdb.backup_job_id   from msdb..log_shipping_monitor_primary mp  join sys.databases on databases.name = mp.primary_database and databases.state not IN($EXCLUDEDDBSTATES$)  left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and (history.log_time+history.session_status) in (select max(log_time)+max(session_status)  from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id) order by mp.primary_database");
        // The inner history query yields separate copy and restore rows, each with nulls in the
        // other type's columns. The outer max per agent_id merges them into one row per secondary.
        // Error messages are concatenated per session in the same FOR XML PATH and STUFF way as
        // for primaries.
        allQueries.put("LOGSHIPPING_2", "select secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server,ms.last_copied_file,last_restored_file,ms.last_copied_date,last_restored_date,last_restored_latency,DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy,DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore,copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime ,restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from ( select case agent_type when 2 then message else null end as  restore_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (restore_session_id) ) as t FOR XML PATH('') ), 1, 1, ''),copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as  copy_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t FOR XML PATH('') ), 1, 1, ''), copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id),restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id) , secdetails.copy_job_id, secdetails.restore_job_id from msdb..log_shipping_monitor_secondary ms left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id) as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,max(t.restore_logtime) as restore_logtime from (select case agent_type when 1 then max(session_status) else null end as copied_status,case agent_type when 1 then session_id else null end as copy_session_id,case agent_type when 1 then max(log_time) else null end as copy_logtime,case agent_type when 2 then max(session_status) else null end as restore_status,case agent_type when 2 then session_id else null end as restore_session_id,case agent_type when 2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from msdb..log_shipping_monitor_history_detail where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) history on ms.secondary_id=history.agent_id");
		// Same as LOGSHIPPING_2, with secondaries in the excluded states dropped through a
		// sys.databases join.
		allQueries.put("LOGSHIPPING_2_EXCLUDE_OFFLINEDBS", "select secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server,ms.last_copied_file,last_restored_file,ms.last_copied_date,last_restored_date,last_restored_latency,DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy,DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore,copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime ,restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from ( select case agent_type when 2 then message else null end as  restore_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (restore_session_id) ) as t FOR XML PATH('') ), 1, 1, ''),copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as  copy_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t FOR XML PATH('') ), 1, 1, ''), copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id),restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id) , secdetails.copy_job_id, secdetails.restore_job_id from msdb..log_shipping_monitor_secondary ms  JOIN sys.databases on databases.name = ms.secondary_database and databases.state not IN($EXCLUDEDDBSTATES$) left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id) as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,max(t.restore_logtime) as restore_logtime from (select case agent_type when 1 then max(session_status) else null end as copied_status,case agent_type when 1 then session_id else null end as copy_session_id,case agent_type when 1 then max(log_time) else null end as copy_logtime,case agent_type when 2 then max(session_status) else null end as restore_status,case agent_type when 2 then session_id else null end as restore_session_id,case agent_type when 2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from msdb..log_shipping_monitor_history_detail where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) history on ms.secondary_id=history.agent_id");

		// A full outer join keeps primaries without monitor rows and secondaries without
		// primaries. Role is Monitor when both sides are present, Primary when only the primary
		// is, and Secondary otherwise. Only Monitor rows report @@SERVERNAME.
		allQueries.put("LOGSHIPPING_3", "select distinct case when prim.primary_database= secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db,case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server,case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db,case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server, case when prim.primary_database is not null and secd.primary_database is not null then 'Monitor' when prim.primary_database is not null and secd.primary_database is null then 'Primary' else 'Secondary' end as Role,case when prim.primary_database is not null and secd.primary_database is not null then @@SERVERNAME else '-' end as monitor_server,prim.backup_job_id,secd.copy_job_id,secd.restore_job_id from (select p.primary_database, p.primary_server, p.primary_id,pdb.backup_job_id from msdb..log_shipping_monitor_primary p join msdb..log_shipping_primary_databases pdb on p.primary_id = pdb.primary_id) prim full outer join  (select s.secondary_database, s.secondary_server,s.primary_database, s.primary_server, secdetails.copy_job_id, secdetails.restore_job_id, secdetails.secondary_id from msdb..log_shipping_monitor_secondary s join msdb..log_shipping_secondary secdetails on s.secondary_id = secdetails.secondary_id) secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id=prim.primary_id");
		// Here Role comes from which database name matched a sys.databases row in an allowed
		// state. monitor_server is always '-'.
		allQueries.put("LOGSHIPPING_3_EXCLUDE_OFFLINEDBS", "select distinct case when prim.primary_database = secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db, case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server, case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db, case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server, case when secd.secondary_database is not null and s.name = secd.secondary_database then 'Secondary' when prim.primary_database is not null and s.name = prim.primary_database then 'Primary' end as Role, '-' as monitor_server,prim.backup_job_id,secd.copy_job_id,secd.restore_job_id from (select p.primary_database,p.primary_server,p.primary_id,pdb.backup_job_id from msdb..log_shipping_monitor_primary p join msdb..log_shipping_primary_databases pdb on p.primary_id =pdb.primary_id)prim full outer join (select s.secondary_database,s.secondary_server,s.primary_database,s.primary_server,secdetails.copy_job_id,secdetails.restore_job_id,secdetails.secondary_id from msdb..log_shipping_monitor_secondary s join msdb..log_shipping_secondary secdetails on s.secondary_id = secdetails.secondary_id)secd on prim.primary_server = secd.primary_server and prim.primary_database = secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id = prim.primary_id JOIN sys.databases as s ON (s.name = prim.primary_database or s.name = secd.secondary_database) and s.state not IN($EXCLUDEDDBSTATES$) ");
		// Lists primaries whose backup job is disabled and whose name also exists as a secondary
		// database. It also lists secondaries whose copy or restore job is disabled or missing and
		// whose name also exists as a primary. UNION ALL keeps both roles for the same name.
		allQueries.put("LOGSHIPPING_REVERSE","SELECT DISTINCT d.primary_database AS DatabaseName, 'Primary' AS Role, d.backup_job_id AS BackupJobId, NULL AS CopyJobId, NULL AS RestoreJobId FROM msdb..log_shipping_primary_databases d JOIN msdb.dbo.sysjobs j ON j.job_id = d.backup_job_id WHERE j.enabled = 0 AND EXISTS (SELECT 1 FROM msdb..log_shipping_secondary_databases sd WHERE sd.secondary_database = d.primary_database)  UNION ALL SELECT DISTINCT msd.secondary_database AS DatabaseName, 'Secondary' AS Role, NULL AS BackupJobId, d.copy_job_id AS CopyJobId, d.restore_job_id AS RestoreJobId FROM msdb..log_shipping_secondary_databases msd JOIN msdb..log_shipping_secondary d ON msd.secondary_id = d.secondary_id LEFT JOIN msdb.dbo.sysjobs copy_job ON copy_job.job_id = d.copy_job_id LEFT JOIN msdb.dbo.sysjobs restore_job ON restore_job.job_id = d.restore_job_id WHERE (copy_job.enabled = 0 OR restore_job.enabled = 0 OR copy_job.job_id IS NULL OR restore_job.job_id IS NULL) AND EXISTS (SELECT 1 FROM msdb..log_shipping_primary_databases pd WHERE pd.primary_database = msd.secondary_database)");
		// Same as LOGSHIPPING_REVERSE, with each branch limited by a sys.databases join on allowed
		// states.
		allQueries.put("LOGSHIPPING_REVERSE_EXCLUDE_OFFLINEDBS","SELECT DISTINCT d.primary_database AS DatabaseName, 'Primary' AS Role, d.backup_job_id AS BackupJobId, NULL AS CopyJobId, NULL AS RestoreJobId FROM msdb..log_shipping_primary_databases d JOIN msdb.dbo.sysjobs j ON j.job_id = d.backup_job_id  join sys.databases db on db.name= d.primary_database and db.state NOT IN ($EXCLUDEDDBSTATES$) WHERE j.enabled = 0 AND EXISTS (SELECT 1 FROM msdb..log_shipping_secondary_databases sd WHERE sd.secondary_database = d.primary_database)  UNION ALL SELECT DISTINCT msd.secondary_database AS DatabaseName, 'Secondary' AS Role, NULL AS BackupJobId, d.copy_job_id AS CopyJobId, d.restore_job_id AS RestoreJobId FROM msdb..log_shipping_secondary_databases msd JOIN msdb..log_shipping_secondary d ON msd.secondary_id = d.secondary_id LEFT JOIN msdb.dbo.sysjobs copy_job ON copy_job.job_id = d.copy_job_id LEFT JOIN msdb.dbo.sysjobs restore_job ON restore_job.job_id = d.restore_job_id  join sys.databases db on db.name = msd.secondary_database and db.state NOT IN ($EXCLUDEDDBSTATES$) WHERE (copy_job.enabled = 0 OR restore_job.enabled = 0 OR copy_job.job_id IS NULL OR restore_job.job_id IS NULL) AND EXISTS (SELECT 1 FROM msdb..log_shipping_primary_databases pd WHERE pd.primary_database = msd.secondary_database)");

		// Reads master..sysdatabases and uses DATABASEPROPERTYEX to produce the same aliases as
		// DATABASE_1_2005. page_verify can only come out as TORN_PAGE_DETECTION or NONE here.
		allQueries.put("DATABASE_1", "select name, version as isactive, DATABASEPROPERTYEX(name,'Status') as state_desc, DATABASEPROPERTYEX(name,'recovery') as db_mode, crdate as create_date, cmptlevel as compatibility_level, DATABASEPROPERTYEX(name,'IsAutoShrink') as auto_shrink, case DATABASEPROPERTYEX(name,'IsTornPageDetectionEnabled') when 1 then 'TORN_PAGE_DETECTION' else 'NONE' end AS page_verify, DATABASEPROPERTYEX(name,'IsAutoCreateStatistics') as auto_create_stats,  DATABASEPROPERTYEX(name,'IsAutoUpdateStatistics') as auto_update_stats, category from master..sysdatabases");
		// Sizes are counted in 8 KB pages, so dividing by 128.000 gives MB. Example: 1280 pages
		// give 10.00. Drive space is converted from bytes to MB, and DB_ID(?) binds a database
		// name.
		allQueries.put("DATABASE_2_DC", "select a.name,type_desc,convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.filename, available_bytes/(1024*1024) AS availableSpaceOnDrive, total_bytes/(1024*1024) AS totalSpaceOnDrive from dbo.sysfiles a join sys.database_files b on a.fileid=b.file_id CROSS APPLY sys.dm_os_volume_stats(DB_ID(?),a.fileid)  order by a.fileid");
        // Derived from the _DC text by fixing the bound name to master, so it must stay below the
        // put it reads.
        allQueries.put("DATABASE_2", allQueries.get("DATABASE_2_DC").replace("DB_ID(?)", "DB_ID('master')"));
        // Returns per-database transaction and log counters. Excluding _Total leaves one row per
        // database and counter.
        allQueries.put("DATABASE_3", "SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM sys.dm_os_performance_counters where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec') and instance_name!='_Total'");

		// Identical to DATABASE_PERF_COUNTERS below. With groupVersion as filled here, the
		// Database group never gets the _2017 suffix.
		allQueries.put("DATABASE_PERF_COUNTERS_2017", "SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM sys.dm_os_performance_counters where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec','Data File(s) Size (KB)','Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used') and instance_name!='_Total'");
        allQueries.put("DATABASE_PERF_COUNTERS", "SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM sys.dm_os_performance_counters where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec','Data File(s) Size (KB)','Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used') and instance_name!='_Total'");
		// Reads sys.databases. collation_name fills the isactive alias, and is_distributor takes
		// the place of DATABASE_1's category column.
		allQueries.put("DATABASE_1_2005", "select name, collation_name as isactive, state_desc, recovery_model_desc as db_mode, create_date, compatibility_level, is_auto_shrink_on as auto_shrink, page_verify_option_desc as page_verify, is_auto_create_stats_on as auto_create_stats, is_auto_update_stats_on as auto_update_stats, is_distributor from sys.databases");
		// Maps groupid 0 to LOG and 1 to ROWS, and returns no drive-space columns.
		allQueries.put("DATABASE_2_2005","select a.name,case when groupid=0 then 'LOG' when groupid=1 then 'ROWS' end as type_desc,convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.filename from dbo.sysfiles a  order by a.fileid");
        // These _2005 counter queries read master..sysperfinfo. The PERF_COUNTERS form adds the
        // file size and log usage counters.
        allQueries.put("DATABASE_3_2005", "SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM master..sysperfinfo where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec') and instance_name!='_Total'");
         allQueries.put("DATABASE_PERF_COUNTERS_2005", "SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM master..sysperfinfo where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec','Data File(s) Size (KB)','Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used') and instance_name!='_Total'");
        
        // The _2008 keys copy DATABASE_1 (the sysdatabases form), DATABASE_2_2005 (no drive
        // columns) and the base counter query.
        allQueries.put("DATABASE_1_2008", allQueries.get("DATABASE_1"));
        allQueries.put("DATABASE_2_2008", allQueries.get("DATABASE_2_2005"));
        allQueries.put("DATABASE_PERF_COUNTERS_2008", allQueries.get("DATABASE_PERF_COUNTERS"));
        
        // The _2012 keys copy the same three sources as the _2008 keys.
        allQueries.put("DATABASE_1_2012", allQueries.get("DATABASE_1"));
        allQueries.put("DATABASE_2_2012", allQueries.get("DATABASE_2_2005"));
        allQueries.put("DATABASE_PERF_COUNTERS_2012", allQueries.get("DATABASE_PERF_COUNTERS"));
        
        // A non-null mirroring_guid limits the rows to databases that are mirrored. The witness
        // name is returned twice, once aliased witnessconn.
        allQueries.put("DATABASE_MIRRORING_1", "select b.name as dbname,a.mirroring_safety_level_desc as mirroringsafetylevel,a.mirroring_partner_instance,a.mirroring_partner_name,a.mirroring_witness_name as witnessconn,a.mirroring_witness_name from sys.database_mirroring a join sys.databases b on a.database_id=b.database_id where mirroring_guid is not null");
		// The _DC form below uses JDBC call-escape syntax with the database name bound as ?, while
		// this form carries the name inside its text.
		allQueries.put("DATABASE_MIRRORING_2", "exec msdb.dbo.sp_dbmmonitorresults [#####],0,1");
		allQueries.put("DATABASE_MIRRORING_2_DC", "{call msdb.dbo.sp_dbmmonitorresults(?,0,1)}");
        // For the two listed cntr_type values, the counter is divided as a float by its base
        // counter. The base is found by name plus ' Base' or ' base', or by the fixed Worktables
        // pair, and a zero base yields 0. Other counter types are returned raw.
        allQueries.put("DATABASE_MIRRORING_3", "SELECT perf.object_name,perf.counter_name,perf.instance_name,perf.cntr_type,'value' = CASE perf.cntr_type WHEN 537003008 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END WHEN 537003264 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END ELSE perf.cntr_value END FROM sys.dm_os_performance_counters perf left outer join sys.dm_os_performance_counters perfbase on perf.object_name = perfbase.object_name AND perf.instance_name = perfbase.instance_name AND ((RTRIM(perf.counter_name) + N' Base' = perfbase.counter_name) OR (RTRIM(perf.counter_name) + N' base' = perfbase.counter_name) OR (perf.counter_name = N'Worktables From Cache Ratio' AND perfbase.counter_name = N'Worktables From Cache Base')) where perf.cntr_type not in (1073939459,1073939712) and RTRIM(perf.counter_name)!='Device Throughput Bytes/sec' and ((perf.object_name like '%:Database Mirroring%' and RTRIM(perf.counter_name) in ('Log Bytes Sent/sec','Log Send Queue KB','Transaction Delay','Redo Bytes/sec','Redo Queue KB','Transactions/sec')))");

		// The mirroring _2008 keys reuse the base text for the first two queries. The third
		// repeats the counter query over master..sysperfinfo.
		allQueries.put("DATABASE_MIRRORING_1_2008", allQueries.get("DATABASE_MIRRORING_1"));
        allQueries.put("DATABASE_MIRRORING_2_2008", allQueries.get("DATABASE_MIRRORING_2"));
        allQueries.put("DATABASE_MIRRORING_3_2008", "SELECT perf.object_name,perf.counter_name,perf.instance_name,perf.cntr_type,'value' = CASE perf.cntr_type WHEN 537003008 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END WHEN 537003264 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END ELSE perf.cntr_value END FROM master..sysperfinfo perf left outer join master..sysperfinfo perfbase on perf.object_name = perfbase.object_name AND perf.instance_name = perfbase.instance_name AND ((RTRIM(perf.counter_name) + N' Base' = perfbase.counter_name) OR (RTRIM(perf.counter_name) + N' base' = perfbase.counter_name) OR (perf.counter_name = N'Worktables From Cache Ratio' AND perfbase.counter_name = N'Worktables From Cache Base')) where perf.cntr_type not in (1073939459,1073939712) and RTRIM(perf.counter_name)!='Device Throughput Bytes/sec' and ((perf.object_name like '%:Database Mirroring%' and RTRIM(perf.counter_name) in ('Log Bytes Sent/sec','Log Send Queue KB','Transaction Delay','Redo Bytes/sec','Redo Queue KB','Transactions/sec')))");
        
        // Finds the most recently updated statistics on user objects, skipping names that start
        // with _WA, and gives its age in days.
        allQueries.put("DBCC_VLF_1", "SELECT top (1) OBJECT_NAME(object_id) [TableName], name [IndexName], STATS_DATE(object_id, stats_id) [LASTDBCCINDEX], DATEDIFF(dd, STATS_DATE(object_id, stats_id), GETDATE()) [LASTDBCCINDEXAGE] FROM sys.stats WHERE name NOT LIKE '_WA%' AND STATS_DATE(object_id, stats_id) IS NOT NULL AND OBJECTPROPERTY(object_id, 'IsMSShipped') = 0 ORDER BY LASTDBCCINDEX desc");
		// DBCC LOGINFO returns one row per virtual log file of the current database.
		allQueries.put("DBCC_VLF_2", "DBCC LOGINFO");

		// memusage is counted in pages, so multiplying by 8 gives KB. Example: 250 pages give
		// 2000. Sessions with an empty hostname are dropped, and the last SQL text comes through
		// most_recent_sql_handle.
		allQueries.put("SESSION", "SELECT DISTINCT spid,rtrim(status) AS [Status], SUSER_SNAME(sid) AS [User],rtrim(hostname) AS [Host], rtrim(program_name) AS [Program],memusage*8 as memusage,cpu,physical_io,blocked,CASE WHEN sysprocesses.dbid=0 THEN '-' ELSE DB_NAME(sysprocesses.dbid) END AS [Database],cmd,last_batch,login_time,net_library,loginame,h.TEXT,waittime,lastwaittype,waitresource FROM master..sysprocesses LEFT OUTER JOIN  sys.dm_exec_connections dmexec ON dmexec.session_id = spid OUTER APPLY sys.dm_exec_sql_text(dmexec.most_recent_sql_handle) AS h where hostname!=''");
		// $SESSIONLIMIT$ is not a config key, so the caller supplies it. The ordering puts blocked
		// sessions, then the highest CPU, then the highest memory first, so the cap keeps those.
		allQueries.put("SESSION_LIMITED", "SELECT DISTINCT TOP $SESSIONLIMIT$ spid,rtrim(status) AS [Status], SUSER_SNAME(sid) AS [User],rtrim(hostname) AS [Host], rtrim(program_name) AS [Program],memusage*8 as memusage,cpu,physical_io,blocked,CASE WHEN sysprocesses.dbid=0 THEN '-' ELSE DB_NAME(sysprocesses.dbid) END AS [Database],cmd,last_batch,login_time,net_library,loginame,h.TEXT,waittime,lastwaittype,waitresource FROM master..sysprocesses LEFT OUTER JOIN  sys.dm_exec_connections dmexec ON dmexec.session_id = spid OUTER APPLY sys.dm_exec_sql_text(dmexec.most_recent_sql_handle) AS h where hostname!='' ORDER BY blocked DESC, cpu DESC, memusage DESC");

		// These _2005 session queries read only master..sysprocesses and return no SQL text
		// columns.
		allQueries.put("SESSION_2005", "SELECT DISTINCT spid,rtrim(status) AS [Status], SUSER_SNAME(sid) AS [User],rtrim(hostname) AS [Host], rtrim(program_name) AS [Program],memusage*8 as memusage,cpu,physical_io,blocked,CASE WHEN dbid=0 THEN '-' ELSE DB_NAME(dbid) END AS [Database],cmd,last_batch,login_time,net_library,loginame FROM master..sysprocesses where hostname!=''");
		allQueries.put("SESSION_LIMITED_2005", "SELECT DISTINCT TOP $SESSIONLIMIT$ spid,rtrim(status) AS [Status], SUSER_SNAME(sid) AS [User],rtrim(hostname) AS [Host], rtrim(program_name) AS [Program],memusage*8 as memusage,cpu,physical_io,blocked,CASE WHEN dbid=0 THEN '-' ELSE DB_NAME(dbid) END AS [Database],cmd,last_batch,login_time,net_library,loginame FROM master..sysprocesses where hostname!='' ORDER BY blocked DESC, cpu DESC, memusage DESC");

		// Reads at most 1000 lock rows from master..syslockinfo and leaves out the session running
		// this query.
		allQueries.put("SQL_LOCK", "SELECT DISTINCT top 1000 req_spid,'Database' = CASE WHEN rsc_dbid = 0 THEN '-' ELSE DB_NAME(rsc_dbid) END,rsc_type,name AS 'ObjectID',req_mode,req_status FROM master..syslockinfo LEFT JOIN sys.objects ob on ob.object_id=rsc_objid WHERE req_spid <> @@spid ORDER BY req_spid");

		// Same counter list as BUFFER_MANAGER_2.
		allQueries.put("CONNECTION_1", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		// Counts connections per trimmed host name, skipping sessions with dbid 0.
		allQueries.put("CONNECTION_2", "SELECT rtrim(hostname) AS 'Host',count(*)   FROM master..sysprocesses LEFT OUTER JOIN  sys.dm_exec_connections dmexec ON dmexec.session_id = spid OUTER APPLY sys.dm_exec_sql_text(dmexec.most_recent_sql_handle) AS h where hostname!='' and sysprocesses.dbid!=0  group by rtrim(hostname)");
		// Counts connections per database and login from master..sysprocesses.
		allQueries.put("CONNECTION_3", "select noofconnection, 'Database'= DB_NAME(dbid), loginame from (SELECT count(*) noofconnection,dbid,loginame FROM master..sysprocesses where hostname!='' and dbid!=0 group by dbid,loginame)a order by 'Database'");

		// The connection _2005 and _2008 keys reuse existing text. Only CONNECTION_2_2005 is new,
		// and it counts per host without the DMV join or the dbid condition.
		allQueries.put("CONNECTION_1_2005", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		allQueries.put("CONNECTION_2_2005", "SELECT rtrim(hostname) AS 'Host' ,count(*) FROM master..sysprocesses where hostname!='' group by rtrim(hostname)");
		allQueries.put("CONNECTION_3_2005", allQueries.get("CONNECTION_3"));

		allQueries.put("CONNECTION_1_2008", allQueries.get("CONNECTION_1_2005"));
		allQueries.put("CONNECTION_2_2008", allQueries.get("CONNECTION_2"));
		allQueries.put("CONNECTION_3_2008", allQueries.get("CONNECTION_3"));

		// A SQL login whose PasswordLastSetTime is 1900-01-01 reports its create date instead.
		// DaysSinceLastPasswordSet then counts from the create date, and is -2 for other login
		// types. The doubled backslash in the Java text leaves one backslash in each NOT LIKE
		// pattern, and system ## and NT accounts are left out.
		allQueries.put("USERS_LOGIN_DETAILS","SELECT sp.name AS name, sp.create_date, sp.default_database_name, sp.type_desc, sp.is_disabled, ISNULL(CASE WHEN sp.type_desc = 'SQL_LOGIN' THEN CASE WHEN LOGINPROPERTY(sp.name, 'PasswordLastSetTime') IS NOT NULL AND CONVERT(DATE, LOGINPROPERTY(sp.name, 'PasswordLastSetTime')) = '1900-01-01' THEN CONVERT(VARCHAR, sp.create_date, 120) ELSE CONVERT(VARCHAR, LOGINPROPERTY(sp.name, 'PasswordLastSetTime'), 120) END ELSE NULL END, 'Not Applicable') AS PasswordLastSetTime, CASE WHEN sp.type_desc = 'SQL_LOGIN' AND LOGINPROPERTY(sp.name, 'DaysUntilExpiration') IS NULL THEN -1 WHEN sp.type_desc <> 'SQL_LOGIN' THEN -2 ELSE CONVERT(INT, LOGINPROPERTY(sp.name, 'DaysUntilExpiration')) END AS DaysUntilExpiration, CAST(CASE WHEN sp.type_desc = 'SQL_LOGIN' AND LOGINPROPERTY(sp.name, 'DaysUntilExpiration') IS NOT NULL THEN CONVERT(VARCHAR, DATEADD(DAY, CONVERT(INT, LOGINPROPERTY(sp.name, 'DaysUntilExpiration')), GETDATE()), 120) WHEN sp.type_desc = 'SQL_LOGIN' THEN 'Never Expire' ELSE 'Not Applicable' END AS VARCHAR) AS PasswordExpirationDate, ISNULL(CASE WHEN sp.type_desc = 'SQL_LOGIN' AND LOGINPROPERTY(sp.name, 'PasswordLastSetTime') IS NOT NULL AND CONVERT(DATE, LOGINPROPERTY(sp.name, 'PasswordLastSetTime')) <> '1900-01-01' THEN DATEDIFF(DAY, CONVERT(DATETIME, LOGINPROPERTY(sp.name, 'PasswordLastSetTime')), GETDATE()) WHEN sp.type_desc = 'SQL_LOGIN' THEN DATEDIFF(DAY, sp.create_date, GETDATE()) ELSE NULL END, -2) AS DaysSinceLastPasswordSet, CASE WHEN sl.is_policy_checked = 0 THEN 'NO' ELSE 'YES' END AS Is_policy_checked, CASE WHEN sl.is_expiration_checked = 0 THEN 'NO' ELSE 'YES' END AS Is_expiration_checked, CASE WHEN CONVERT(VARCHAR(10), LOGINPROPERTY(sp.name, 'IsExpired')) = '0' THEN 'NO' ELSE 'YES' END AS IsExpired, CASE WHEN CONVERT(VARCHAR(10), LOGINPROPERTY(sp.name, 'IsLocked')) = '0' THEN 'NO' ELSE 'YES' END AS IsLocked FROM sys.server_principals sp LEFT JOIN sys.sql_logins sl ON sp.name = sl.name WHERE sp.type_desc IN ('WINDOWS_GROUP', 'WINDOWS_LOGIN', 'SQL_LOGIN') AND sp.name NOT LIKE '##MS_%##' AND sp.name NOT LIKE 'NT AUTHORITY\\%' AND sp.name NOT LIKE 'NT SERVICE\\%' ORDER BY PasswordLastSetTime DESC, sp.name");
		// Reads sys.syslogins and derives type_desc from the isntname, isntgroup and isntuser
		// flags, so the columns match USERS_LOGIN_DETAILS. is_disabled falls back to '0' when
		// there is no sql_logins row.
		allQueries.put("USERS_LOGIN_DETAILS_2005", "SELECT sl.name AS name, sl.createdate AS create_date, sl.dbname AS default_database_name, CASE WHEN sl.isntname = 1 AND sl.isntgroup = 1 THEN 'WINDOWS_GROUP' WHEN sl.isntname = 1 AND sl.isntuser = 1 THEN 'WINDOWS_LOGIN' WHEN sl.isntname = 0 THEN 'SQL_LOGIN' END AS type_desc, ISNULL(CAST(sq.is_disabled AS VARCHAR(10)), '0') AS is_disabled, ISNULL(CASE WHEN sl.isntname = 0 THEN CASE WHEN LOGINPROPERTY(sl.name, 'PasswordLastSetTime') IS NOT NULL AND CONVERT(DATE, LOGINPROPERTY(sl.name, 'PasswordLastSetTime')) = '1900-01-01' THEN CONVERT(VARCHAR, sl.createdate, 120) ELSE CONVERT(VARCHAR, LOGINPROPERTY(sl.name, 'PasswordLastSetTime'), 120) END WHEN sl.isntname = 1 AND sl.isntuser = 1 THEN 'Not Applicable' ELSE NULL END, 'Not Applicable') AS PasswordLastSetTime, CASE WHEN sl.isntname = 0 AND LOGINPROPERTY(sl.name, 'DaysUntilExpiration') IS NULL THEN -1 WHEN sl.isntname = 1 THEN -2 ELSE CONVERT(INT, LOGINPROPERTY(sl.name, 'DaysUntilExpiration')) END AS DaysUntilExpiration, ISNULL(CAST(CASE WHEN sl.isntname = 0 AND LOGINPROPERTY(sl.name, 'DaysUntilExpiration') IS NOT NULL THEN CONVERT(VARCHAR, DATEADD(DAY, CONVERT(INT, LOGINPROPERTY(sl.name, 'DaysUntilExpiration')), GETDATE()), 120) WHEN sl.isntname = 0 THEN 'Never Expire' ELSE 'Not Applicable' END AS VARCHAR), 'Not Applicable') AS PasswordExpirationDate, ISNULL(CASE WHEN sl.isntname = 0 AND LOGINPROPERTY(sl.name, 'PasswordLastSetTime') IS NOT NULL AND CONVERT(DATE, LOGINPROPERTY(sl.name, 'PasswordLastSetTime')) <> '1900-01-01' THEN DATEDIFF(DAY, CONVERT(DATETIME, LOGINPROPERTY(sl.name, 'PasswordLastSetTime')), GETDATE()) WHEN sl.isntname = 0 THEN DATEDIFF(DAY, sl.createdate, GETDATE()) ELSE NULL END, -2) AS DaysSinceLastPasswordSet, CASE WHEN sq.is_policy_checked = 0 THEN 'NO' ELSE 'YES' END AS Is_policy_checked, CASE WHEN sq.is_expiration_checked = 0 THEN 'NO' ELSE 'YES' END AS Is_expiration_checked, CASE WHEN CONVERT(VARCHAR(10), LOGINPROPERTY(sl.name, 'IsExpired')) = '0' THEN 'NO' ELSE 'YES' END AS IsExpired, CASE WHEN CONVERT(VARCHAR(10), LOGINPROPERTY(sl.name, 'IsLocked')) = '0' THEN 'NO' ELSE 'YES' END AS IsLocked FROM sys.syslogins sl LEFT JOIN sys.sql_logins sq ON sl.name = sq.name WHERE sl.name NOT LIKE '##MS_%##' AND sl.name NOT LIKE 'NT AUTHORITY\\%' AND sl.name NOT LIKE 'NT SERVICE\\%' ORDER BY PasswordLastSetTime DESC, sl.name");
		// Lists each availability group with the primary replica reported by its state view.
		allQueries.put("AVAILABILITY_GROUPS","SELECT ag.name, ags.primary_replica FROM  sys.availability_groups ag inner join sys.dm_hadr_availability_group_states  ags on ags.group_id=ag.group_id order by name");
		allQueries.put("AVAILABILITY_REPLICA_1","select object_name,instance_name, counter_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value from  sys.dm_os_performance_counters perf where perf.object_name like '% replica%'and perf.counter_name in ('Bytes Sent to Replica/sec','Bytes Received from Replica/sec') and perf.instance_name!='_Total'");
		allQueries.put("AVAILABILITY_REPLICA_2","select g.name as agName,ar.replica_server_name,ar.failover_mode[failovermode], ar.availability_mode[Availabilitymode],la.synchronization_health[Sync_Health],la.connected_state[connection_status],la.operational_state[MemberState],la.role[role] from sys.availability_groups g inner join sys.availability_replicas     ar on g.group_id= ar.group_id inner join sys.dm_hadr_availability_replica_states la on g.group_id=la.group_id and ar.replica_id=la.replica_id order by replica_server_name  ");
		// Copies the cumulative counters into a temp table, waits one second, reads them again and
		// returns the absolute difference as a per-second value. Example: 5000 then 7000 give
		// 2000. The batch drops its temp table at the end.
		allQueries.put("AVAILABILITY_DATABASE_1","SELECT instance_name, cntr_value , counter_name INTO #Perf_Counter FROM sys.dm_os_performance_counters WHERE (object_name  LIKE '%:Databases%' OR object_name  LIKE '%:Database Replica%' ) AND counter_name in ( 'Log Bytes Received/sec','Redone Bytes/sec','Log Bytes Flushed/sec') and instance_name in (SELECT DB_NAME(database_id) from sys.dm_hadr_database_replica_states); WAITFOR DELAY '00:00:01'; SELECT t1.instance_name as name,t1.counter_name ,ABS(t2.cntr_value - t1.cntr_value) as CounterValueDif,t2.cntr_value from #Perf_Counter  as t1 JOIN (SELECT instance_name,cntr_value ,counter_name FROM sys.dm_os_performance_counters WHERE (object_name  LIKE '%:Databases%' OR object_name  LIKE '%:Database Replica%' ) AND counter_name in ( 'Log Bytes Received/sec','Redone Bytes/sec','Log Bytes Flushed/sec')) as t2 on t1.instance_name=t2.instance_name and t1.counter_name=t2.counter_name   order by t1.instance_name;drop table #Perf_Counter ;");
		// Queue sizes and rates are divided by 1024.0. is_failover_ready and is_suspended are
		// turned into labels.
		allQueries.put("AVAILABILITY_DATABASE_2","SELECT distinct DB_NAME(DRS.database_id) [DBNAME],AR.availability_mode,AR.replica_server_name [REPLICANAME],AG.name [AGNAME],HARS.role_desc,drs.synchronization_state[SYNCHRONIZATION_STATE],drs.synchronization_health[SYNCHRONIZATION_HEALTH],CASE is_failover_ready   WHEN 0 THEN 'Data Loss' WHEN 1 THEN 'No Data Loss' ELSE '' END [FAILOVER_READINESS],CASE is_suspended WHEN 0 THEN 'Resumed' WHEN 1 THEN 'Suspended' ELSE ''END [DBSTATE],drs.log_send_queue_size/1024.0 as [LOGSEND_QUEUE],drs.redo_queue_size/1024.0 as [REDO_QUEUE],drs.log_send_rate / 1024.0 as [LOGSEND_RATE],drs.redo_rate/1024.0 as [REDO_RATE] ,drs.is_local[LOCALDB],DRS.log_send_queue_size,DRS.redo_queue_size,HARS.role_desc,DRS.redo_rate  as [REDORATE],DRS.last_commit_time as [LAST_COMMITTIME],DRS.group_id  FROM sys.availability_groups AG INNER JOIN  sys.dm_hadr_database_replica_states DRS ON DRS.group_id=AG.group_id INNER JOIN sys.availability_replicas AR ON DRS.replica_id = AR.replica_id and DRS.group_id = AR.group_id INNER JOIN sys.dm_hadr_availability_replica_states HARS ON AR.group_id = HARS.group_id AND AR.replica_id = HARS.replica_id JOIN sys.dm_hadr_database_replica_cluster_states DRCS on DRCS.replica_id=DRS.replica_id and DRS.group_database_id=DRCS.group_database_id");
		allQueries.put("AG_DATABASE_REPLICA_STATES","select DB_NAME(database_id)[DBNAME] from sys.dm_hadr_database_replica_states");
		allQueries.put("AG_REPLICA_CLUSTER_NODES","select group_name,replica_server_name from sys.dm_hadr_availability_replica_cluster_nodes order by group_name");

		// The _2005 form below joins syscurconfigs with sysconfigures and spt_values to produce
		// the same column names.
		allQueries.put("CONFIGURATION", "select configuration_id,name,minimum,maximum,description,is_dynamic,value,value_in_use,is_advanced from sys.configurations");
		allQueries.put("CONFIGURATION_2005", "SELECT configuration_id=number, name, minimum=low, maximum=high, description=c.comment, is_dynamic=c.status, value=c.value, value_in_use = r.value FROM master.dbo.syscurconfigs r, master.dbo.sysconfigures c left outer join master.dbo.spt_values on number = c.config and name!='NULL' WHERE number = r.config");

		// run_time and run_duration are HHMMSS integers that are zero-padded to six digits.
		// Example: run_time 93005 becomes '093005', which reads as 09:30:05. run_duration 13005
		// becomes 1*3600 + 30*60 + 5 = 5405 seconds. A job running in the newest activity session
		// reports status 1 and its elapsed seconds. $JOBFILTER$ sits inside the derived table over
		// sysjobs.
		allQueries.put("JOBS_1", "select cast(j.name as varchar(250)) as jobname, CASE WHEN sja.job_id IS NOT NULL THEN 1 ELSE ISNULL(h.run_status, '-1') END AS run_status, CASE WHEN sja.job_id IS NOT NULL THEN CONVERT(VARCHAR(19), sja.start_execution_date, 120) when h.run_date is null then (case when js.last_run_date=0 then NULL else cast(left(cast(js.last_run_date as char(8)),4)+'-'+substring(cast(js.last_run_date as char(8)),5,2)+'-'+right(cast(js.last_run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 5 , 2 ) as varchar) end) else cast(left(cast(h.run_date as char(8)),4)+'-'+substring(cast(h.run_date as char(8)),5,2)+'-'+right(cast(h.run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 5 , 2 ) as varchar) end job_time, CASE WHEN sja.job_id IS NOT NULL THEN DATEDIFF(SECOND, sja.start_execution_date, GETDATE()) ELSE ISNULL((case when h.run_duration=0 then NULL else (left(replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) ,2)*3600+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 3 , 2 )*60+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 5 , 2 )) end ),'-1') END AS run_duration,ISNULL(h.retries_attempted,'-1') retries_attempted,enabled from (select * from msdb.dbo.sysjobs j $JOBFILTER$ ) j left outer join msdb.dbo.sysjobhistory h on h.job_id=j.job_id and h.instance_id in (select max(instance_id) instance_id from msdb.dbo.sysjobhistory where step_id = 0 group by job_id) LEFT JOIN msdb.dbo.sysjobactivity sja ON j.job_id = sja.job_id AND sja.session_id = (SELECT max(session_id) FROM msdb.dbo.sysjobactivity) AND sja.start_execution_date IS NOT NULL AND sja.stop_execution_date IS NULL LEFT JOIN msdb.dbo.sysjobservers js ON j.job_id = js.job_id order by j.job_id,sja.start_execution_date desc");
		// Runs the job help procedure with no arguments.
		allQueries.put("JOBS_2", "exec msdb.dbo.sp_help_job");
		// STR and REPLACE zero-pad times to six digits, so 93000 becomes '093000'. This form
		// accepts freq_type values 64 and 128, which the NEXTRUN form below leaves out.
		allQueries.put("JOB_SCHEDULES","SELECT jt.name,st.date_modified,COALESCE(jt.description, ''),st.name,st.schedule_id,st.freq_type,st.freq_interval,st.freq_subday_type,st.freq_subday_interval,st.freq_relative_interval,st.freq_recurrence_factor,STR(st.active_start_date, 8)as sDate,REPLACE(STR(st.active_start_time, 6), ' ', '0') as sTime,STR(st.active_end_date, 8) as eDate,REPLACE(STR(st.active_end_time, 6), ' ', '0') as eTime,jt.enabled,st.enabled FROM\tmsdb..sysschedules AS st INNER JOIN\tmsdb..sysjobschedules AS jst ON jst.schedule_id = st.schedule_id INNER JOIN\tmsdb..sysjobs AS jt ON jt.job_id = jst.job_id WHERE st.freq_type IN (1, 4, 8, 16, 32,64,128) AND st.date_modified <  GETDATE()  ORDER BY  jt.name,st.name");
		allQueries.put("JOB_SCHEDULES_NEXTRUN","SELECT jt.name,st.date_modified,COALESCE(jt.description, ''),st.name,st.schedule_id,st.freq_type,st.freq_interval,st.freq_subday_type,st.freq_subday_interval,st.freq_relative_interval,st.freq_recurrence_factor,STR(st.active_start_date, 8)as sDate,REPLACE(STR(st.active_start_time, 6), ' ', '0') as sTime,STR(st.active_end_date, 8) as eDate,REPLACE(STR(st.active_end_time, 6), ' ', '0') as eTime,jt.enabled,st.enabled FROM\tmsdb..sysschedules AS st INNER JOIN\tmsdb..sysjobschedules AS jst ON jst.schedule_id = st.schedule_id INNER JOIN\tmsdb..sysjobs AS jt ON jt.job_id = jst.job_id WHERE st.freq_type IN (1, 4, 8, 16, 32) AND st.date_modified <  GETDATE()  ORDER BY  jt.name,st.name");


		// The trailing alias j lets a condition appended to this text refer to the jobs table.
		allQueries.put("JOB_NAME_LIST", "select name from msdb.dbo.sysjobs j ");
		// Holds only the procedure name, with no exec keyword.
		allQueries.put("JOB_HELP_PROC", "msdb.dbo.sp_help_job");
		// Turns the integer run_date and run_time into a datetime by adding year, month, day,
		// hour, minute and second offsets, and keeps history newer than 30 days. Example: run_time
		// 143015 gives 143015/10000 = 14 hours, (143015/100)%100 = 30 minutes and 143015%100 = 15
		// seconds.
		String jobHistoryConditionFilter = "WHERE DATEADD(SECOND, run_time % 100, " + "DATEADD(MINUTE, (run_time / 100) % 100, " + "DATEADD(HOUR, run_time / 10000, " + "DATEADD(DAY, run_date % 100 - 1, " + "DATEADD(MONTH, (run_date / 100) % 100 - 1, " + "DATEADD(YEAR, run_date / 10000 - 1900, '19000101')))))) > DATEADD(DAY, - 30 , GETDATE())";
		String historyFilter = "";
		// RunningSteps takes jobs active in the newest session. AllHistoryInTimeframe applies
		// $JOBCONDITION$ to sysjobhistory. Each step row is tied to the first step-0 outcome of
		// its job whose instance_id is not smaller. Example: steps 101 and 102 with outcome 103
		// both get 103's start time. Steps with no later outcome are listed under running jobs.
		// Jobs without outcomes in the window show their newest outcome ever, and jobs with no
		// history show -1.
		String jobHistoryDetails = "WITH LastSession AS (SELECT MAX(session_id) AS session_id FROM msdb.dbo.syssessions), FilteredJobs AS (SELECT * FROM msdb.dbo.sysjobs j $JOBFILTER$ ), RunningSteps AS ( SELECT j.job_id ,CAST(j.NAME AS VARCHAR(250)) AS job_name ,ISNULL(ja.last_executed_step_id, 0) AS step_id ,CONVERT(VARCHAR(19), ja.start_execution_date, 120) AS job_time ,1 AS run_status ,DATEDIFF(SECOND, ja.start_execution_date, GETDATE()) AS run_duration ,- 1 AS retries_attempted ,NULL AS step_name ,NULL AS message ,j.enabled ,0 AS instance_id FROM FilteredJobs j INNER JOIN msdb.dbo.sysjobactivity ja ON j.job_id = ja.job_id INNER JOIN LastSession ls ON ja.session_id = ls.session_id WHERE ja.start_execution_date IS NOT NULL AND ja.stop_execution_date IS NULL ), AllHistoryInTimeframe AS ( SELECT h.job_id ,h.instance_id ,h.step_id ,h.run_date ,h.run_time ,h.run_status ,h.run_duration ,h.retries_attempted ,h.step_name ,h.message ,CAST(LEFT(CAST(h.run_date AS CHAR(8)), 4) + '-' + SUBSTRING(CAST(h.run_date AS CHAR(8)), 5, 2) + '-' + RIGHT(CAST(h.run_date AS CHAR(8)), 2) + ' ' + LEFT(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 2) + ':' + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 3, 2) + ':' + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 5, 2) AS VARCHAR(19)) AS step_time FROM msdb.dbo.sysjobhistory h $JOBCONDITION$ ), JobOutcomes AS ( SELECT job_id ,instance_id AS job_outcome_instance_id ,step_time AS job_start_time ,run_status ,run_duration ,retries_attempted FROM AllHistoryInTimeframe WHERE step_id = 0), StepsWithJobTime AS ( SELECT h.job_id ,h.step_id ,h.instance_id ,jo.job_start_time ,h.run_status ,h.run_duration ,h.retries_attempted ,h.step_name ,h.message FROM AllHistoryInTimeframe h CROSS APPLY ( SELECT TOP 1 job_start_time ,run_status ,run_duration ,retries_attempted FROM JobOutcomes jo WHERE jo.job_id = h.job_id AND jo.job_outcome_instance_id >= h.instance_id ORDER BY jo.job_outcome_instance_id ASC ) jo WHERE h.step_id >= 0), CompletedStepsInTimeframe AS ( SELECT swj.job_id ,CAST(j.NAME AS VARCHAR(250)) AS job_name ,swj.step_id ,swj.job_start_time AS job_time ,ISNULL(swj.run_status, - 1) AS run_status ,CASE WHEN swj.run_duration = 0 THEN NULL ELSE (LEFT(REPLICATE('0', 6 - LEN(CAST(swj.run_duration AS VARCHAR))) + CAST(swj.run_duration AS VARCHAR), 2) * 3600 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(swj.run_duration AS VARCHAR))) + CAST(swj.run_duration AS VARCHAR), 3, 2) * 60 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(swj.run_duration AS VARCHAR))) + CAST(swj.run_duration AS VARCHAR), 5, 2)) END AS run_duration ,ISNULL(swj.retries_attempted, - 1) AS retries_attempted ,swj.step_name ,swj.message ,j.enabled ,swj.instance_id FROM StepsWithJobTime swj INNER JOIN FilteredJobs j ON swj.job_id = j.job_id), RunningJobSteps AS ( SELECT ah.job_id ,CAST(fj.NAME AS VARCHAR(250)) AS job_name ,ah.step_id ,rs.job_time ,ISNULL(ah.run_status, - 1) AS run_status ,CASE WHEN ah.run_duration = 0 THEN NULL ELSE (LEFT(REPLICATE('0', 6 - LEN(CAST(ah.run_duration AS VARCHAR))) + CAST(ah.run_duration AS VARCHAR), 2) * 3600 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(ah.run_duration AS VARCHAR))) + CAST(ah.run_duration AS VARCHAR), 3, 2) * 60 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(ah.run_duration AS VARCHAR))) + CAST(ah.run_duration AS VARCHAR), 5, 2)) END AS run_duration ,ISNULL(ah.retries_attempted, - 1) AS retries_attempted ,ah.step_name ,ah.message ,fj.enabled ,ah.instance_id FROM AllHistoryInTimeframe ah INNER JOIN RunningSteps rs ON ah.job_id = rs.job_id INNER JOIN FilteredJobs fj ON ah.job_id = fj.job_id WHERE ah.step_id > 0 AND NOT EXISTS ( SELECT 1 FROM JobOutcomes jo WHERE jo.job_id = ah.job_id AND jo.job_outcome_instance_id >= ah.instance_id )), LatestJobRunEver AS ( SELECT job_id ,MAX(instance_id) AS job_outcome_instance_id FROM msdb.dbo.sysjobhistory WHERE step_id = 0 GROUP BY job_id), JobsWithOldHistory AS ( SELECT h.job_id ,CAST(j.NAME AS VARCHAR(250)) AS job_name ,0 AS step_id ,CAST(LEFT(CAST(h.run_date AS CHAR(8)), 4) + '-' + SUBSTRING(CAST(h.run_date AS CHAR(8)), 5, 2) + '-' + RIGHT(CAST(h.run_date AS CHAR(8)), 2) + ' ' + LEFT(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 2) + ':' + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 3, 2) + ':' + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_time AS VARCHAR))) + CAST(h.run_time AS VARCHAR), 5, 2) AS VARCHAR(19)) AS job_time ,ISNULL(h.run_status, - 1) AS run_status ,CASE WHEN h.run_duration = 0 THEN NULL ELSE (LEFT(REPLICATE('0', 6 - LEN(CAST(h.run_duration AS VARCHAR))) + CAST(h.run_duration AS VARCHAR), 2) * 3600 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_duration AS VARCHAR))) + CAST(h.run_duration AS VARCHAR), 3, 2) * 60 + SUBSTRING(REPLICATE('0', 6 - LEN(CAST(h.run_duration AS VARCHAR))) + CAST(h.run_duration AS VARCHAR), 5, 2)) END AS run_duration ,ISNULL(h.retries_attempted, - 1) AS retries_attempted ,NULL AS step_name ,NULL AS message ,j.enabled ,h.instance_id FROM FilteredJobs j INNER JOIN msdb.dbo.sysjobhistory h ON j.job_id = h.job_id INNER JOIN LatestJobRunEver ljre ON h.job_id = ljre.job_id AND h.instance_id = ljre.job_outcome_instance_id WHERE h.step_id = 0 AND NOT EXISTS ( SELECT 1 FROM JobOutcomes jo WHERE jo.job_id = j.job_id )$HISTORYFILTER$), JobsWithNoHistory AS ( SELECT j.job_id ,CAST(j.NAME AS VARCHAR(250)) AS job_name ,0 AS step_id ,NULL AS job_time ,- 1 AS run_status ,NULL AS run_duration ,- 1 AS retries_attempted ,NULL AS step_name ,NULL AS message ,j.enabled ,0 AS instance_id FROM FilteredJobs j LEFT JOIN msdb.dbo.sysjobhistory h ON j.job_id = h.job_id WHERE h.job_id IS NULL) SELECT job_name AS jobname ,step_id ,instance_id ,job_time ,run_status ,ISNULL(CAST(run_duration AS VARCHAR), '-1') AS run_duration ,CAST(retries_attempted AS VARCHAR) AS retries_attempted ,enabled ,step_name ,message FROM ( SELECT job_id ,job_name ,step_id ,job_time ,run_status ,run_duration ,retries_attempted ,enabled ,step_name ,message ,instance_id FROM RunningSteps UNION ALL SELECT job_id ,job_name ,step_id ,job_time ,run_status ,run_duration ,retries_attempted ,enabled ,step_name ,message ,instance_id FROM RunningJobSteps UNION ALL SELECT job_id ,job_name ,step_id ,job_time ,run_status ,run_duration ,retries_attempted ,enabled ,step_name ,message ,instance_id FROM CompletedStepsInTimeframe UNION ALL SELECT job_id ,job_name ,step_id ,job_time ,run_status ,run_duration ,retries_attempted ,enabled ,step_name ,message ,instance_id FROM JobsWithOldHistory UNION ALL SELECT job_id ,job_name ,step_id ,job_time ,run_status ,run_duration ,retries_attempted ,enabled ,step_name ,message ,instance_id FROM JobsWithNoHistory ) AS Combined ORDER BY job_name ,job_time DESC ,step_id";
		// the unfiltered variant has no job filter placeholder
		allQueries.put("JOB_HISTORY_DETAILS", jobHistoryDetails.replace("$JOBFILTER$ ", ""));
		// This form keeps $JOBFILTER$, which sits right after FROM msdb.dbo.sysjobs j, so its
		// value must be a clause that can follow that alias.
		allQueries.put("JOB_HISTORY_DETAILS_JOBFILTER", jobHistoryDetails);
		// Built from the unfiltered form, with the 30-day run window as $JOBCONDITION$ and
		// historyFilter substituted for $HISTORYFILTER$. The Jobs group uses this key.
		allQueries.put("JOB_HISTORY_DETAILS_SELFHELP", allQueries.get("JOB_HISTORY_DETAILS").replace("$JOBCONDITION$", jobHistoryConditionFilter).replace("$HISTORYFILTER$", historyFilter));

		// Maps each backup set to the physical device it was written to.
		allQueries.put("BACKUP_MEDIA_INFO", "SELECT bs.backup_set_id,physical_device_name from msdb.dbo.backupset bs INNER JOIN msdb.dbo.backupmediafamily bmf ON bmf.media_set_id = bs.media_set_id");
		// The period comes from BACKUP_COLLECTION_PERIOD, or 7 days when that value is unusable.
		// Example: a setting of 14 gives backup_finish_date >= GETDATE() - 14. Backup_Age is in
		// hours.
		allQueries.put("BACKUP_MEDIA_DETAILS", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name,BS.recovery_model, is_damaged,description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age,compressed_backup_size from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() - $BACKUP_PERIOD_FILTER$) order by database_name,backup_finish_date desc");
		// The _2005 form omits recovery_model and is_damaged but keeps compressed_backup_size.
		allQueries.put("BACKUP_MEDIA_DETAILS_2005", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name, description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age,compressed_backup_size from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() - $BACKUP_PERIOD_FILTER$) order by database_name,backup_finish_date desc");

		// $BACKUPTYPEFILTER$ is appended directly after the day count inside the parentheses, so
		// the caller's value must begin with its own AND. Left unset, it is stripped and only the
		// period condition remains.
		allQueries.put("BACKUP_MEDIA_DETAILS_TYPEFILTER", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name,BS.recovery_model, is_damaged,description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age,compressed_backup_size from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() - $BACKUP_PERIOD_FILTER$$BACKUPTYPEFILTER$) order by database_name,backup_finish_date desc");

		allQueries.put("BACKUP_MEDIA_DETAILS_TYPEFILTER_2005", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name, description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age,compressed_backup_size from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() - $BACKUP_PERIOD_FILTER$$BACKUPTYPEFILTER$) order by database_name,backup_finish_date desc");

		// The _2005 form derives state_desc with DATABASEPROPERTYEX over master..sysdatabases.
		allQueries.put("DB_STATUS_LIST", "select name, state_desc from sys.databases");
		allQueries.put("DB_STATUS_LIST_2005", "select name, DATABASEPROPERTYEX(name,'Status') as state_desc from master..sysdatabases");

		// Lists database restores, type 'D', from the last 7 days. The window is fixed in the
		// text, not read from config.
		allQueries.put("RESTORE", "SELECT rsh.backup_set_id,rsh.destination_database_name,rsh.restore_history_id, rsh.user_name, convert(varchar,rsh.restore_date,120) as restore_date, rf.destination_phys_name FROM msdb.dbo.restorefile rf INNER JOIN msdb.dbo.restorehistory rsh  ON rsh.restore_history_id = rf.restore_history_id  Where rsh.restore_type='D' and (CONVERT(datetime,rsh.restore_date, 102) >= GETDATE()- 7)");
		// Lists only restores after the $RESTOREHISTORYID$ value, which callers supply in
		// resolutions.
		allQueries.put("RESTORE_INCREMENTAL", "SELECT rsh.backup_set_id,rsh.destination_database_name,rsh.restore_history_id, rsh.user_name, convert(varchar,rsh.restore_date,120) as restore_date, rf.destination_phys_name FROM msdb.dbo.restorefile rf INNER JOIN msdb.dbo.restorehistory rsh  ON rsh.restore_history_id = rf.restore_history_id  Where rsh.restore_type='D' and rsh.restore_history_id > $RESTOREHISTORYID$");
		
		// Loads 'Login failed' lines from the current error log and keeps the last 24 hours. The
		// login name is cut between the first two quotes, between angle brackets, or after 'user
		// '. Example: text with user 'app' yields app. SourceIP starts 9 characters after
		// '[CLIENT: ', the length of that marker. The GROUP BY repeats each CASE because T-SQL
		// cannot group by a select alias.
		allQueries.put("FAILED_LOGIN_FIRST_POLL", "DECLARE @TimeWindow INT = 24; CREATE TABLE #FailedLogins (LogDate DATETIME, ProcessInfo NVARCHAR(50), ErrorText NVARCHAR(MAX)); INSERT INTO #FailedLogins EXEC xp_readerrorlog 0, 1, N'Login failed'; SELECT TOP 2000 CASE WHEN ErrorText LIKE '%Login failed for user ''%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('''', ErrorText) + 1, CHARINDEX('''', ErrorText, CHARINDEX('''', ErrorText) + 1) - CHARINDEX('''', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user <%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('<', ErrorText) + 1, CHARINDEX('>', ErrorText) - CHARINDEX('<', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('user ', ErrorText) + 5, CHARINDEX('.', ErrorText, CHARINDEX('user ', ErrorText)) - CHARINDEX('user ', ErrorText) - 5))) ELSE 'Unknown User' END AS LoginName, CASE WHEN ErrorText LIKE '%[[]CLIENT:%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('[CLIENT: ', ErrorText) + 9, CHARINDEX(']', ErrorText, CHARINDEX('[CLIENT: ', ErrorText)) - CHARINDEX('[CLIENT: ', ErrorText) - 9))) ELSE 'Local/Unknown' END AS SourceIP, MAX(LogDate) AS LastAttempt, CASE WHEN ErrorText LIKE '%Integrated authentication%' OR ErrorText LIKE '%untrusted domain%' THEN 'Windows' WHEN ErrorText LIKE '%SSPI%' OR ErrorText LIKE '%Kerberos%' THEN 'Windows' WHEN ErrorText LIKE '%NTLM%' THEN 'Windows' WHEN ErrorText LIKE '%Login failed for user%' THEN 'SQL' ELSE 'Unknown' END AS AuthenticationType, CASE WHEN ErrorText LIKE '%Reason: Could not find a login matching%' THEN 'Invalid Username' WHEN ErrorText LIKE '%Reason: Password did not match%' THEN 'Wrong Password' WHEN ErrorText LIKE '%Reason: An attempt to login using SQL authentication failed%' THEN 'SQL Auth Failed' WHEN ErrorText LIKE '%account is disabled%' THEN 'Account Disabled' WHEN ErrorText LIKE '%account is locked%' THEN 'Account Locked' ELSE 'Other' END AS FailureReason, COUNT(*) AS AttemptCount FROM #FailedLogins WHERE LogDate >= DATEADD(HOUR, -@TimeWindow, GETDATE()) GROUP BY CASE WHEN ErrorText LIKE '%Login failed for user ''%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('''', ErrorText) + 1, CHARINDEX('''', ErrorText, CHARINDEX('''', ErrorText) + 1) - CHARINDEX('''', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user <%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('<', ErrorText) + 1, CHARINDEX('>', ErrorText) - CHARINDEX('<', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('user ', ErrorText) + 5, CHARINDEX('.', ErrorText, CHARINDEX('user ', ErrorText)) - CHARINDEX('user ', ErrorText) - 5))) ELSE 'Unknown User' END, CASE WHEN ErrorText LIKE '%[[]CLIENT:%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('[CLIENT: ', ErrorText) + 9, CHARINDEX(']', ErrorText, CHARINDEX('[CLIENT: ', ErrorText)) - CHARINDEX('[CLIENT: ', ErrorText) - 9))) ELSE 'Local/Unknown' END, CASE WHEN ErrorText LIKE '%Integrated authentication%' OR ErrorText LIKE '%untrusted domain%' THEN 'Windows' WHEN ErrorText LIKE '%SSPI%' OR ErrorText LIKE '%Kerberos%' THEN 'Windows' WHEN ErrorText LIKE '%NTLM%' THEN 'Windows' WHEN ErrorText LIKE '%Login failed for user%' THEN 'SQL' ELSE 'Unknown' END, CASE WHEN ErrorText LIKE '%Reason: Could not find a login matching%' THEN 'Invalid Username' WHEN ErrorText LIKE '%Reason: Password did not match%' THEN 'Wrong Password' WHEN ErrorText LIKE '%Reason: An attempt to login using SQL authentication failed%' THEN 'SQL Auth Failed' WHEN ErrorText LIKE '%account is disabled%' THEN 'Account Disabled' WHEN ErrorText LIKE '%account is locked%' THEN 'Account Locked' ELSE 'Other' END ORDER BY LastAttempt DESC; DROP TABLE #FailedLogins;");
		// Two ? markers bind the look-back minutes and the newest attempt time already stored.
		// xp_readerrorlog's fifth argument restricts the scan to entries from @LookbackTime on.
		// HAVING keeps only groups whose last attempt is newer than that stored time.
		allQueries.put("FAILED_LOGIN_INCREMENTAL", "DECLARE @TimeDiffMinutes INT = ?; DECLARE @MaxLastAttemptedTime DATETIME = ?; DECLARE @LookbackTime DATETIME = DATEADD(MINUTE, -@TimeDiffMinutes, GETDATE()); CREATE TABLE #FailedLogins (LogDate DATETIME, ProcessInfo NVARCHAR(50), ErrorText NVARCHAR(MAX)); INSERT INTO #FailedLogins EXEC xp_readerrorlog 0, 1, N'Login failed', NULL, @LookbackTime, NULL; SELECT TOP 2000 CASE WHEN ErrorText LIKE '%Login failed for user ''%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('''', ErrorText) + 1, CHARINDEX('''', ErrorText, CHARINDEX('''', ErrorText) + 1) - CHARINDEX('''', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user <%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('<', ErrorText) + 1, CHARINDEX('>', ErrorText) - CHARINDEX('<', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('user ', ErrorText) + 5, CHARINDEX('.', ErrorText, CHARINDEX('user ', ErrorText)) - CHARINDEX('user ', ErrorText) - 5))) ELSE 'Unknown User' END AS LoginName, CASE WHEN ErrorText LIKE '%[[]CLIENT:%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('[CLIENT: ', ErrorText) + 9, CHARINDEX(']', ErrorText, CHARINDEX('[CLIENT: ', ErrorText)) - CHARINDEX('[CLIENT: ', ErrorText) - 9))) ELSE 'Local/Unknown' END AS SourceIP, MAX(LogDate) AS LastAttempt, CASE WHEN ErrorText LIKE '%Integrated authentication%' OR ErrorText LIKE '%untrusted domain%' THEN 'Windows' WHEN ErrorText LIKE '%SSPI%' OR ErrorText LIKE '%Kerberos%' THEN 'Windows' WHEN ErrorText LIKE '%NTLM%' THEN 'Windows' WHEN ErrorText LIKE '%Login failed for user%' THEN 'SQL' ELSE 'Unknown' END AS AuthenticationType, CASE WHEN ErrorText LIKE '%Reason: Could not find a login matching%' THEN 'Invalid Username' WHEN ErrorText LIKE '%Reason: Password did not match%' THEN 'Wrong Password' WHEN ErrorText LIKE '%Reason: An attempt to login using SQL authentication failed%' THEN 'SQL Auth Failed' WHEN ErrorText LIKE '%account is disabled%' THEN 'Account Disabled' WHEN ErrorText LIKE '%account is locked%' THEN 'Account Locked' ELSE 'Other' END AS FailureReason, COUNT(*) AS AttemptCount FROM #FailedLogins WHERE LogDate >= @LookbackTime GROUP BY CASE WHEN ErrorText LIKE '%Login failed for user ''%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('''', ErrorText) + 1, CHARINDEX('''', ErrorText, CHARINDEX('''', ErrorText) + 1) - CHARINDEX('''', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user <%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('<', ErrorText) + 1, CHARINDEX('>', ErrorText) - CHARINDEX('<', ErrorText) - 1))) WHEN ErrorText LIKE '%Login failed for user%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('user ', ErrorText) + 5, CHARINDEX('.', ErrorText, CHARINDEX('user ', ErrorText)) - CHARINDEX('user ', ErrorText) - 5))) ELSE 'Unknown User' END, CASE WHEN ErrorText LIKE '%[[]CLIENT:%' THEN LTRIM(RTRIM(SUBSTRING(ErrorText, CHARINDEX('[CLIENT: ', ErrorText) + 9, CHARINDEX(']', ErrorText, CHARINDEX('[CLIENT: ', ErrorText)) - CHARINDEX('[CLIENT: ', ErrorText) - 9))) ELSE 'Local/Unknown' END, CASE WHEN ErrorText LIKE '%Integrated authentication%' OR ErrorText LIKE '%untrusted domain%' THEN 'Windows' WHEN ErrorText LIKE '%SSPI%' OR ErrorText LIKE '%Kerberos%' THEN 'Windows' WHEN ErrorText LIKE '%NTLM%' THEN 'Windows' WHEN ErrorText LIKE '%Login failed for user%' THEN 'SQL' ELSE 'Unknown' END, CASE WHEN ErrorText LIKE '%Reason: Could not find a login matching%' THEN 'Invalid Username' WHEN ErrorText LIKE '%Reason: Password did not match%' THEN 'Wrong Password' WHEN ErrorText LIKE '%Reason: An attempt to login using SQL authentication failed%' THEN 'SQL Auth Failed' WHEN ErrorText LIKE '%account is disabled%' THEN 'Account Disabled' WHEN ErrorText LIKE '%account is locked%' THEN 'Account Locked' ELSE 'Other' END HAVING MAX(LogDate) > @MaxLastAttemptedTime ORDER BY LastAttempt DESC; DROP TABLE #FailedLogins;");
		
		// Finds the system_health event_file path and reads its deadlock reports from the last 24
		// hours. Event timestamps are UTC, so the window uses GETUTCDATE and the shown time adds
		// the server's UTC offset. Example: an offset of 60 minutes turns 10:00 UTC into 11:00.
		// The victim query is the input buffer of the process whose id matches the victim.
		allQueries.put("DEADLOCK_FIRST_POLL", "DECLARE @TimeWindow INT = 24; DECLARE @TargetFile NVARCHAR(1000); SELECT @TargetFile = CAST(target_data AS XML).value('(EventFileTarget/File/@name)[1]', 'NVARCHAR(1000)') FROM sys.dm_xe_session_targets st INNER JOIN sys.dm_xe_sessions s ON s.address = st.event_session_address WHERE s.name = 'system_health' AND st.target_name = 'event_file'; SELECT TOP 2000 DATEADD(MINUTE, DATEDIFF(MINUTE, GETUTCDATE(), GETDATE()), CAST(event_data AS XML).value('(event/@timestamp)[1]', 'datetime')) AS DeadlockTime, COALESCE(DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/keylock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/pagelock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/objectlock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/ridlock[1]/@dbid)[1]', 'int')), 'N/A') AS DatabaseName, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/victim-list/victimProcess/@id)[1]', 'nvarchar(50)') AS VictimProcess, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[1]/@lockMode)[1]', 'nvarchar(20)') AS LockMode, CASE WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/pagelock)') = 1 THEN 'Page Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/objectlock)') = 1 THEN 'Object Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/keylock)') = 1 THEN 'Key Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/ridlock)') = 1 THEN 'RID Lock' ELSE 'Other' END AS LockResource, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[@id=../../victim-list/victimProcess/@id][1]/inputbuf)[1]', 'nvarchar(max)') AS VictimQuery, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[@id != ../../victim-list/victimProcess/@id][1]/inputbuf)[1]', 'nvarchar(max)') AS OtherProcessQuery FROM sys.fn_xe_file_target_read_file(@TargetFile, NULL, NULL, NULL) WHERE object_name = 'xml_deadlock_report' AND CAST(event_data AS XML).value('(event/@timestamp)[1]', 'datetime') >= DATEADD(HOUR, -@TimeWindow, GETUTCDATE()) ORDER BY DeadlockTime DESC;");
		// Two ? markers bind the look-back minutes and the newest deadlock time already stored.
		// The offset is computed once into a variable. The window test runs on UTC, while the
		// comparison with the stored time runs on the converted local time.
		allQueries.put("DEADLOCK_INCREMENTAL", "DECLARE @TimeDiffMinutes INT = ?; DECLARE @MaxDeadlockTime DATETIME = ?; DECLARE @LookbackTimeUTC DATETIME = DATEADD(MINUTE, -@TimeDiffMinutes, GETUTCDATE()); DECLARE @MSSQLOffsetMinutes INT = DATEDIFF(MINUTE, GETUTCDATE(), GETDATE()); DECLARE @TargetFile NVARCHAR(1000); SELECT @TargetFile = CAST(target_data AS XML).value('(EventFileTarget/File/@name)[1]', 'NVARCHAR(1000)') FROM sys.dm_xe_session_targets st INNER JOIN sys.dm_xe_sessions s ON s.address = st.event_session_address WHERE s.name = 'system_health' AND st.target_name = 'event_file'; SELECT TOP 2000 DATEADD(MINUTE, @MSSQLOffsetMinutes, CAST(event_data AS XML).value('(event/@timestamp)[1]', 'datetime')) AS DeadlockTime, COALESCE(DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/keylock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/pagelock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/objectlock[1]/@dbid)[1]', 'int')), DB_NAME(CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/ridlock[1]/@dbid)[1]', 'int')), 'N/A') AS DatabaseName, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/victim-list/victimProcess/@id)[1]', 'nvarchar(50)') AS VictimProcess, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[1]/@lockMode)[1]', 'nvarchar(20)') AS LockMode, CASE WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/pagelock)') = 1 THEN 'Page Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/objectlock)') = 1 THEN 'Object Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/keylock)') = 1 THEN 'Key Lock' WHEN CAST(event_data AS XML).exist('(event/data[@name=\"xml_report\"]/value/deadlock/resource-list/ridlock)') = 1 THEN 'RID Lock' ELSE 'Other' END AS LockResource, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[@id=../../victim-list/victimProcess/@id][1]/inputbuf)[1]', 'nvarchar(max)') AS VictimQuery, CAST(event_data AS XML).value('(event/data[@name=\"xml_report\"]/value/deadlock/process-list/process[@id != ../../victim-list/victimProcess/@id][1]/inputbuf)[1]', 'nvarchar(max)') AS OtherProcessQuery FROM sys.fn_xe_file_target_read_file(@TargetFile, NULL, NULL, NULL) WHERE object_name = 'xml_deadlock_report' AND CAST(event_data AS XML).value('(event/@timestamp)[1]', 'datetime') >= @LookbackTimeUTC AND DATEADD(MINUTE, @MSSQLOffsetMinutes, CAST(event_data AS XML).value('(event/@timestamp)[1]', 'datetime')) > @MaxDeadlockTime ORDER BY DeadlockTime DESC;");

		// The shared select ends with ', ', so each variant finishes the column list before the
		// FROM. DurationMin divides milliseconds by 60000 in integer arithmetic. Example: 150000
		// ms gives 2.
		String activeLongRunningQueriesSelect = "SELECT TOP %topCount% r.session_id AS SessionId, r.request_id AS RequestId, RTRIM(r.status) AS RequestStatus, " +
		"COALESCE(DB_NAME(r.database_id), '-') AS DatabaseName, COALESCE(s.login_name, '-') AS LoginName, " +
		"COALESCE(NULLIF(RTRIM(s.host_name), ''), '-') AS HostName, r.cpu_time AS CpuTime, " +
		"CAST(r.total_elapsed_time / 60000 AS BIGINT) AS DurationMin, r.blocking_session_id AS BlockedBy, " +
		"SUBSTRING(st.text, (r.statement_start_offset/2)+1, ((CASE WHEN r.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), st.text)) * 2 ELSE r.statement_end_offset END - r.statement_start_offset)/2)+1) AS QueryText, " +
		"r.wait_time / 1000 AS WaitTime, COALESCE(NULLIF(RTRIM(s.program_name), ''), '-') AS ApplicationName, " +
		"RTRIM(r.command) AS CommandName, r.start_time AS StartTime, COALESCE(r.wait_type, '-') AS WaitType, " +
		"COALESCE(NULLIF(r.wait_resource, ''), '-') AS WaitResource, r.logical_reads AS LogicalReads, " +
		"COALESCE(r.last_wait_type, '-') AS LastWaitType, r.open_transaction_count AS OpenTranCount, ";
		// Excludes the session running this query and keeps user processes only. $ALRQ_RUNTIME$
		// comes from config in minutes, so 5 gives 300000 ms. $ALRQ_DBFILTER$ is directly followed
		// by AND, so any replacement must end with a space, as the database-scoped filter does.
		String activeLongRunningQueriesFrom = "FROM sys.dm_exec_requests r WITH (NOLOCK) JOIN sys.dm_exec_sessions s WITH (NOLOCK) ON s.session_id = r.session_id " +
		"OUTER APPLY sys.dm_exec_sql_text(r.sql_handle) st " +
		"WHERE r.session_id <> @@SPID $ALRQ_DBFILTER$" +
		"AND s.is_user_process = 1 AND r.total_elapsed_time >= $ALRQ_RUNTIME$ * 60000 ORDER BY r.total_elapsed_time DESC";
		// Adds the query and plan hashes as hex text through CONVERT style 1.
		allQueries.put("ACTIVE_LONG_RUNNING_QUERIES", activeLongRunningQueriesSelect + "CONVERT(VARCHAR(20), r.query_hash, 1) AS QueryHash, CONVERT(VARCHAR(20), r.query_plan_hash, 1) AS PlanHash " + activeLongRunningQueriesFrom);
		// Returns '-' for both hash columns so the column list matches the full form.
		allQueries.put("ACTIVE_LONG_RUNNING_QUERIES_2008", activeLongRunningQueriesSelect + "'-' AS QueryHash, '-' AS PlanHash " + activeLongRunningQueriesFrom);

		// Reads a single row to test whether the counter view can be queried. The _2008 form tests
		// sysperfinfo.
		allQueries.put("PERFCOUNTER_PERMISSION_CHECK", "select top 1 object_name from sys.dm_os_performance_counters");
		allQueries.put("PERFCOUNTER_PERMISSION_CHECK_2008", "select top 1 object_name from sysperfinfo");

		allQueries.put("PAGE_SIZE", "SELECT low FROM master..spt_values WHERE number = 1 AND type = 'E'");
		// The _2012 form reads physical_memory_in_bytes where the base form reads
		// physical_memory_kb. cores is cpu_count divided by hyperthread_ratio, so 16 and 2 give 8.
		allQueries.put("CPU_MEMORY_INFO_2012", "SELECT cpu_count, physical_memory_in_bytes, hyperthread_ratio, cpu_count / hyperthread_ratio as cores, (SELECT COUNT(DISTINCT scheduler_id) FROM sys.dm_os_schedulers WHERE status = 'VISIBLE ONLINE') as sockets FROM sys.dm_os_sys_info");
		allQueries.put("CPU_MEMORY_INFO", "SELECT cpu_count, physical_memory_kb, hyperthread_ratio, cpu_count / hyperthread_ratio AS cores, (SELECT COUNT(DISTINCT scheduler_id) FROM sys.dm_os_schedulers WHERE status = 'VISIBLE ONLINE') as sockets FROM sys.dm_os_sys_info");
		// Takes the newest scheduler-monitor ring buffer record as XML and reads its
		// ProcessUtilization value as cpu_sql.
		allQueries.put("CPU_UTILIZATION", "SELECT cpu_sql = record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]', 'int') FROM (SELECT TOP 1 CONVERT(XML, record) AS record FROM sys.dm_os_ring_buffers WHERE ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' AND record LIKE '% %' ORDER BY TIMESTAMP DESC) as cpu_usage");
		allQueries.put("SQL_VERSION", "SELECT @@VERSION as version");
		// Reads the session temp table #tmp, so it only runs on a connection where #tmp already
		// exists with Field and Value columns.
		allQueries.put("DBCC_LASTKNOWNGOOD", "select cast(Value as datetime) as LASTDBCCCHECKDB, DATEDIFF(dd, cast(Value as datetime), GETDATE()) as DBCCCHECKDBAGE from #tmp where Field='dbi_dbccLastKnownGood'");
		allQueries.put("SERVER_TIME", "SELECT GETDATE() as stime");

		// Each listed name, with any suffix getMssqlQueries adds, must be an allQueries key. The
		// Deadlock and Failed Login groups list only the first-poll keys, not the incremental ones
		// with ? markers.
		groupQueries.put("Monitor Information", "MONITOR_INFORMATION");
		groupQueries.put("Advanced Query", "ADVANCED_QUERY_1,ADVANCED_QUERY_2");
		groupQueries.put("Buffer Manager", "BUFFER_MANAGER_1,BUFFER_MANAGER_2,BUFFER_MANAGER_3");
		groupQueries.put("Cache and Lock", "CACHE_LOCK_1,CACHE_LOCK_2,CACHE_LOCK_3");
		groupQueries.put("Top Queries by CPU", "TOP_QUERIES_CPU");
		groupQueries.put("Top Queries by IO", "TOP_QUERIES_IO");
		groupQueries.put("Top Queries by CLR", "TOP_QUERIES_CLR");
		groupQueries.put("Top Slow Running Queries", "TOP_SLOW_QUERIES");
		groupQueries.put("Active Long Running Queries", "ACTIVE_LONG_RUNNING_QUERIES");
		groupQueries.put("Most Frequently Executed Queries", "MOST_FREQUENT_QUERIES");
		groupQueries.put("Most Blocked Queries", "MOST_BLOCKED_QUERIES");
		groupQueries.put("Top Queries by Lowest Plan Reuse", "TOP_QUERIES_LOWEST_PLAN_REUSE");
		groupQueries.put("Cost of Missing Indexes", "COST_MISSING_INDEXES");
		groupQueries.put("Components by Memory Usage", "COMPONENTS_MEMORY_USAGE");
		groupQueries.put("Replication", "REPLICATION_1,REPLICATION_2,REPLICATION_3,REPLICATION_4,REPLICATION_5,REPLICATION_6");
		// The Log Shipping group lists the base keys. The _EXCLUDE_OFFLINEDBS forms are in no
		// group and have no groupVersion entry.
		groupQueries.put("Log Shipping", "LOGSHIPPING_1,LOGSHIPPING_2,LOGSHIPPING_3,LOGSHIPPING_REVERSE");
		groupQueries.put("Database", "DATABASE_1,DATABASE_2,DATABASE_PERF_COUNTERS");
		groupQueries.put("Database Mirroring", "DATABASE_MIRRORING_1,DATABASE_MIRRORING_2,DATABASE_MIRRORING_3");
		groupQueries.put("DBCC and VLF", "DBCC_VLF_1,DBCC_VLF_2");
		groupQueries.put("Session", "SESSION");
		groupQueries.put("SQL Lock", "SQL_LOCK");
		groupQueries.put("Connection", "CONNECTION_1,CONNECTION_2,CONNECTION_3");
		groupQueries.put("Users", "USERS_LOGIN_DETAILS");
		groupQueries.put("Availability Groups", "AVAILABILITY_GROUPS");
		groupQueries.put("Availability Replica", "AVAILABILITY_REPLICA_1,AVAILABILITY_REPLICA_2");
		groupQueries.put("Availability Database", "AVAILABILITY_DATABASE_1,AVAILABILITY_DATABASE_2");
		groupQueries.put("Configuration", "CONFIGURATION");
		// The Jobs group ends with the self-help history query, which already has its window and
		// history filter filled in.
		groupQueries.put("Jobs", "JOBS_1,JOBS_2,JOB_HISTORY_DETAILS_SELFHELP");
		groupQueries.put("Backup", "BACKUP_MEDIA_DETAILS");
		groupQueries.put("Restore", "RESTORE");
		groupQueries.put("Wait Statistics", "SQL_WAIT_STATS");
		groupQueries.put("CPU Utilization", "CPU_UTILIZATION");
		groupQueries.put("Deadlock Details", "DEADLOCK_FIRST_POLL");
		groupQueries.put("Failed Login Details", "FAILED_LOGIN_FIRST_POLL");
		
		
		 // Example for "2005,2008": version 8 gets the _2005 suffix, version 9 gets _2008, and 10
		 // or higher gets the base keys.
		 groupVersion.put("Advanced Query","2005,2008");
		 groupVersion.put("Buffer Manager", "2008");
		 groupVersion.put("Cache and Lock", "2008");
		 groupVersion.put("Components by Memory Usage", "2012");
		 groupVersion.put("Replication", "2005");
		 groupVersion.put("Database", "2005,2008,2012");
		 groupVersion.put("Database Mirroring", "2008");
		 groupVersion.put("Active Long Running Queries", "2008");
		 groupVersion.put("Session", "2005");
		 groupVersion.put("Connection", "2005,2008");
		 groupVersion.put("Users", "2005");
		 groupVersion.put("Configuration", "2005");
		 groupVersion.put("Backup", "2005");
		 
		 
		 // Monitor Information is the only group selected by default.
		 mssqlGroupsToSelect.put("Monitor Information", true);
         mssqlGroupsToSelect.put("Advanced Query", false);
         mssqlGroupsToSelect.put("Buffer Manager", false);
         mssqlGroupsToSelect.put("Cache and Lock", false);
         mssqlGroupsToSelect.put("Top Queries by CPU", false);
         mssqlGroupsToSelect.put("Top Queries by IO", false);
         mssqlGroupsToSelect.put("Top Queries by CLR", false);
         mssqlGroupsToSelect.put("Top Slow Running Queries", false);
         mssqlGroupsToSelect.put("Active Long Running Queries", false);
         mssqlGroupsToSelect.put("Most Frequently Executed Queries", false);
         mssqlGroupsToSelect.put("Most Blocked Queries", false);
         mssqlGroupsToSelect.put("Top Queries by Lowest Plan Reuse", false);
         mssqlGroupsToSelect.put("Cost of Missing Indexes", false);
         mssqlGroupsToSelect.put("Components by Memory Usage", false);
         mssqlGroupsToSelect.put("Replication", false);
         mssqlGroupsToSelect.put("Log Shipping", false);
         mssqlGroupsToSelect.put("Database", false);
         mssqlGroupsToSelect.put("Database Mirroring", false);
         mssqlGroupsToSelect.put("DBCC and VLF", false);
         mssqlGroupsToSelect.put("Session", false);
         mssqlGroupsToSelect.put("SQL Lock", false);
         mssqlGroupsToSelect.put("Connection", false);
         mssqlGroupsToSelect.put("Users", false);
         mssqlGroupsToSelect.put("Availability Groups", false);
         mssqlGroupsToSelect.put("Availability Replica", false);
         mssqlGroupsToSelect.put("Availability Database", false);
         mssqlGroupsToSelect.put("Configuration", false);
         mssqlGroupsToSelect.put("Jobs", false);
         mssqlGroupsToSelect.put("Backup", false);
         mssqlGroupsToSelect.put("Restore", false);
         mssqlGroupsToSelect.put("Wait Statistics", false);
         mssqlGroupsToSelect.put("CPU Utilization", false);
         mssqlGroupsToSelect.put("Deadlock Details", false);
         mssqlGroupsToSelect.put("Failed Login Details", false);
         
		 // The two columns named here are the name column of REPLICATION_1 and the dbname alias of
		 // DATABASE_MIRRORING_1.
		 replacableKeys.put("Replication", "name");
		 replacableKeys.put("Database Mirroring", "dbname");
		 
		 // Follows the TreeMap's order, so the array starts with Active Long Running Queries,
		 // whose label sorts before Advanced Query.
		 for (Map.Entry<String, Boolean> entry : mssqlGroupsToSelect.entrySet()) {
	             JSONObject eachGroup = new JSONObject(); 
	             eachGroup.put("Group", entry.getKey());
	             eachGroup.put("IsSelected", entry.getValue());
	             mssqlGroups.put(eachGroup);
	          }
	}

    /**
     * Resolves the TOP-N placeholder in the Long running Queries query at runtime,
     * without the per-database filter.
     */
    public static String resolveALRQPlaceholders(String query_type, int querycount) {
        // Passes false, so $ALRQ_DBFILTER$ is replaced by nothing and the query stays
        // instance-wide.
        return resolveALRQPlaceholders(query_type, querycount, false);
    }

    /**
     * Same as above, but also resolves {@code $ALRQ_DBFILTER$}: to
     * {@code AND DB_NAME(r.database_id) = ?} when {@code databaseScoped} is set, otherwise to
     * an empty string so the whole-instance query is left unfiltered.
     */
    public static String resolveALRQPlaceholders(String query_type, int querycount, boolean databaseScoped) {
        // The scoped filter ends with a space, because the template continues with AND immediately
        // after the token. A null here becomes an empty substitution in resolvePlaceholders.
        String dbFilter = databaseScoped ? "AND DB_NAME(r.database_id) = ? " : null;
        // The first argument is used as SQL text and is not looked up in allQueries. The config
        // pass that follows also fills $ALRQ_RUNTIME$. Example: querycount 25 turns TOP %topCount%
        // into TOP 25.
        return resolvePlaceholders(query_type, params("%topCount%", String.valueOf(querycount), "$ALRQ_DBFILTER$", dbFilter));
    }

    /**
     * Reads a positive integer tunable from global_config, falling back to the given default.
     */
    private static int getCfgValue(String paramName, String defaultVal) {
        // The default is parsed before the try, so a non-numeric default throws to the caller
        // instead of being caught below.
        int result = Integer.parseInt(defaultVal);
        try {
            // A null config value fails in trim and is caught, and zero or negative values are
            // ignored. Example: " 15 " gives 15, while "0" or "abc" keeps the default.
            String configVal = DBUtil.getGlobalConfigValue(paramName);
            int parsed = Integer.parseInt(configVal.trim());
            if (parsed > 0) result = parsed;
        } catch (Exception e) {
            // Every failure, including a missing value, is logged at debug level and the default
            // is kept.
            AMLog.debug("MSSQLQueryConstants :: getCfgValue :: " + paramName + " unusable, using " + defaultVal + " :: " + e.getMessage());
        }
        return result;
    }

    /**
     * Replaces $PLACEHOLDER$ tokens in a query with values read from global_config.
     * Strings without a token are returned unchanged.
     */
    private static String resolveCfgPlaceholders(String query) {
        // Text without a dollar sign cannot hold a token, so it is returned unchanged.
        if (query.indexOf('$') < 0) return query;
        // Each token has its own config key and default: 7 backup days, 30 agent history days and
        // 1 minute of query runtime. Example: with no usable setting, $REPL_AGENT_HISTORY$ becomes
        // 30.
        if (query.contains("$BACKUP_PERIOD_FILTER$")) {
            query = query.replace("$BACKUP_PERIOD_FILTER$", String.valueOf(getCfgValue("BACKUP_COLLECTION_PERIOD", "7")));
        }
        if (query.contains("$REPL_AGENT_HISTORY$")) {
            query = query.replace("$REPL_AGENT_HISTORY$", String.valueOf(getCfgValue("replAgentHistoryMaintenancePeriod", "30")));
        }
        if (query.contains("$ALRQ_RUNTIME$")) {
            query = query.replace("$ALRQ_RUNTIME$", String.valueOf(getCfgValue("am.mssql.longrunningquery.time", "1")));
        }
        return query;
    }

    /**
     * Replaces each placeholder key in {@code query} with the mapped value, or '' when the mapped
     * value is null, then runs the shared global_config pass. A null map just runs the config pass.
     */
    private static String resolvePlaceholders(String query, Map<String, String> values) {
        // A null query passes through as null before any replacement is tried.
        if (query == null) return null;
        if (values != null) {
            // HashMap order is unspecified. That matters only when a replacement value itself
            // contains another key in the map.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String value = entry.getValue();
                // A null value blanks the token instead of inserting the text "null".
                query = query.replace(entry.getKey(), value == null ? "" : value);
            }
        }
        // Caller values are applied before the config pass. A caller who supplies a config token
        // therefore overrides global_config.
        return resolveCfgPlaceholders(query);
    }

    /**
     * Builds a {@code <prefix><col>IN (...)} / {@code <prefix><col>NOT IN (...)} clause with
     * {@code ?} bind markers for an already-qualified column, or {@code ""} when there is
     * nothing to bind.
     */
    public static String buildInFilter(String prefix, String column, int rowCount, boolean notIn) {
        // A zero or negative count yields an empty string, so callers can append the result
        // without checking it.
        if (rowCount <= 0) return "";
        // Prefix and column are joined with no added space, so the prefix must carry its own
        // separators. The marker text comes from DBQueryUtil.
        return prefix + column + (notIn ? DBQueryUtil.getNotInPreparedStmt(rowCount)
                : DBQueryUtil.getInPreparedStmt(rowCount));
    }

    /** Key/value builder for resolvePlaceholders (null value => blank substitution). */
    public static Map<String, String> params(String... keyValues) {
        // Example: params("a", "1", "b", null) gives {a=1, b=null}. A key given twice keeps its
        // last value.
        Map<String, String> map = new HashMap<String, String>();
        // An odd count throws before anything is put in the map.
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("MSSQLQueryConstants.params() needs placeholder/value pairs, got " + keyValues.length + " argument(s)");
        }
        for (int idx = 0; idx < keyValues.length; idx += 2) {
            map.put(keyValues[idx], keyValues[idx + 1]);
        }
        return map;
    }

    /**
     * Supplies no caller values. Config tokens and $QUERYCOUNT$ are still filled, and any other
     * $KEY$ token is stripped.
     */
    public static String getQuery(String name) {
        return getQuery(name, null);
    }

    public static String getQuery(String name, Map<String, String> resolutions) {
        // An unknown name returns null, not an exception.
        String query = allQueries.get(name);
        if (query == null) return null;
        // Caller values and then config values go in first, so a caller that supplies $QUERYCOUNT$
        // takes precedence.
        query = resolvePlaceholders(query, resolutions);
        // Example: with Constants.querycount 10, both TOP clauses of TOP_QUERIES_CPU become TOP
        // 10.
        query = query.replace("$QUERYCOUNT$", String.valueOf(Constants.querycount));
        // Strip any placeholder that is still left unresolved
        return PLACEHOLDER.matcher(query).replaceAll("");
    }

    /** 
     * Returns the queries of the given group. When the server version is older than a version
     * listed for the group, the version-suffixed variants of the queries are used instead.
     */
    public static ArrayList<String> getMssqlQueries(String group, int mssqlMonitorVersion) {
        // This local list shadows the static allQueries field, which is why the loop calls
        // getQuery through the class name.
        ArrayList<String> allQueries = new ArrayList<String>();
        try {
            String version = "";
            String dbVersion = "";
            
            // The else-if chain stops at the first match, so the lowest matching threshold wins.
            // Example: Database with versions "2005,2008,2012" and version number 10 skips the
            // first two tests and takes _2012.
            if (groupVersion.containsKey(group)) {
                dbVersion = groupVersion.get(group);
                // The suffix thresholds are 9 for _2005, 10 for _2008, 11 for _2012 and 14 for
                // _2017. With groupVersion as filled here, no group lists 2017.
                if (dbVersion.contains("2005") && (mssqlMonitorVersion < 9)) {
                    version = "_2005";
                } else if (dbVersion.contains("2008") && (mssqlMonitorVersion < 10)) {
                    version = "_2008";
                } else if (dbVersion.contains("2012") && (mssqlMonitorVersion < 11)) {
                    version = "_2012";
                } else if (dbVersion.contains("2017") && (mssqlMonitorVersion < 14)) {
                    version = "_2017";
                }
            }
            // An unknown group returns an empty list.
            if (groupQueries.containsKey(group)) {
                String queries = groupQueries.get(group);
                String groupQueryId[] = queries.split(",");
                for (String queryId : groupQueryId) {
                    // A suffixed key that is missing from allQueries makes getQuery return null,
                    // and that null is added to the list as is.
                    allQueries.add(MSSQLQueryConstants.getQuery(queryId + version));    
                }
            }
        } catch (Exception e) {
            // On an exception the error is logged and the list built up to that point is returned.
            AMLog.logMsSQLMonitorDebug("MSSQLQueryConstants :: getMssqlQueries :: Exception while fetching the list of queries for each group :: Error: " + e.getMessage(), e);
        }
        return allQueries;
    }

}
