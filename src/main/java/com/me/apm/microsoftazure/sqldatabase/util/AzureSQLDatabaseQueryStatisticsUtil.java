/*
 * Collects top-ten performance snapshots from SQL Server dynamic management views and renders each
 * one as a delimited text table. Every method runs one fixed query, writes a named start marker
 * and a header row, appends one numbered row per result with fields separated by a tab and a pipe,
 * and ends with a matching end marker. Five methods take a Connection and bind the database name
 * into a LIKE filter through their own prepared statement. The wait and slow-query methods run on
 * a caller-owned Statement and apply no database filter. Failures during the query are logged
 * instead of thrown, and the methods keep no state between calls, so they can run in any order.
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds only static report builders with no fields; each call fills and returns its own new
 * StringBuffer.
 */
public class AzureSQLDatabaseQueryStatisticsUtil {

    /**
     * Builds the ten statements with the highest average CPU time per execution in the given
     * database. The view reports total_worker_time in microseconds, so dividing by
     * execution_count*1000 gives whole milliseconds: 5,000,000 µs over 10 runs gives 500. Integer
     * division drops any remainder.
     */
    public static StringBuffer getTopQueriesByCPU(Connection con, String database, long resourceID) {
        StringBuffer topCPUQueries = new StringBuffer();
        // SUBSTRING cuts one statement out of its batch. The offsets are byte positions in Unicode
        // text, so halving turns them into characters, and adding one suits SUBSTRING's one-based
        // start. An end offset of -1 means the statement runs to the end of the batch, so the
        // doubled text length stands in as the end. For start 40 and end 100, the result is 31
        // characters starting at character 21.
        String query = "SELECT TOP 10 * from " +
                "(select 'AverageCPUused' = total_worker_time / (qs.execution_count*1000), " +
                "'TotalCPUused' = total_worker_time/1000, (total_elapsed_time/execution_count)/1000 AS 'AvgExeTime', " +
                "'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1," +
                "((CASE WHEN qs.statement_end_offset = -1 " +
                "THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 " +
                "ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1)," +
                "qs.last_execution_time," +
                "'DatabaseName' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') " +
                "FROM sys.dm_exec_query_stats qs " +
                "CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt " +
                "OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa " +
                "WHERE attribute = 'dbid')ss where ss.DatabaseName like ? " +
                "ORDER BY 'AverageCPUused' DESC";

        // Logs the target database and the full SQL text at info level on every call, before
        // anything runs.
        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCPU()::Database="+database+"::CPU Query Used::" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        // Counts only rows actually read and starts at 1, so row numbers stay consecutive even
        // when reading stops early.
        int queryNo = 0;
        // The same tab-and-pipe separator is used in the header and in every data row, so both
        // split the same way.
        String tab = "\t|";
        String processedQuery = null;
        // The start and end markers carry the table name, so output from several of these methods
        // can be joined and still told apart.
        topCPUQueries.append("<--table TopQueriesbyCPU starts-->\n");
        // Header names are positional. Each data row below writes its fields in exactly this
        // order, so changing one side means changing the other.
        topCPUQueries.append("cpuID").append(tab).append("avgCPUTime").append(tab).append("totCPUTime").append(tab)
                .append("cpuAvgExecTime").append(tab).append("cpuQuery").append(tab).append("cpuLastExecTime").append("\n");

        try {
            ps = con.prepareStatement(query);
            // DatabaseName first comes from the statement text's dbid. If that is missing, it
            // comes from the plan's dbid attribute with a trailing '*', and otherwise it is
            // 'Resource'. In T-SQL LIKE, '*' is an ordinary character, so for database 'sales' the
            // pattern 'sales*' matches the plan-attribute form of the name.
            ps.setString(1, database + '*');
            rs = ps.executeQuery();

            // The server already returns at most ten rows, so no more than ten data rows follow
            // the header.
            while (rs.next()) {
                queryNo++;
                topCPUQueries.append(queryNo).append(tab);
                // Columns are read as strings in select order: average CPU ms, total CPU ms and
                // average elapsed ms. A SQL NULL comes back as null and is appended by
                // StringBuffer as the text null.
                topCPUQueries.append(rs.getString(1)).append(tab);
                topCPUQueries.append(rs.getString(2)).append(tab);
                topCPUQueries.append(rs.getString(3)).append(tab);
                // Only the statement text gets a placeholder: a null text is written as '-'.
                if (rs.getString(4) != null) {
                    // Collapsing every run of whitespace, including newlines and tabs, to a single
                    // space keeps each statement on one line of the table.
                    processedQuery = rs.getString(4).replaceAll("\\s+", " ");
                    // Then a space is inserted after each comma that sits between two quotes, so
                    // IN ('a','b') becomes IN ('a', 'b').
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    topCPUQueries.append(processedQuery);
                } else {
                    topCPUQueries.append("-");
                }
                // The last execution time closes the row with no trailing separator.
                topCPUQueries.append(tab).append(rs.getString(5));
                topCPUQueries.append("\n");
            }

        } catch (Exception e) {
            // Any failure, from preparing the statement to reading rows, is printed and logged at
            // debug level. The caller still receives the header, any rows appended before the
            // failure, and the end marker.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCPU()::Error getting top queries by CPU::Error - "+e.getMessage());
        } finally {
            // Releases the result set and prepared statement opened in this method. The connection
            // is not passed to the helper, so it stays open for the caller.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // This is appended after the finally block, so the end marker is present whether or not
        // the query succeeded.
        topCPUQueries.append("<--table TopQueriesbyCPU ends-->\n");
        return topCPUQueries;
    }

    /**
     * Uses the same layout as the CPU report but ranks by logical reads plus writes per execution.
     * These are page counts, not times, so they are not divided by 1000. For 900 reads and 100
     * writes over 4 runs, AverageIO is 250 and TotalIO is 1000.
     */
    public static StringBuffer getTopQueriesByIO(Connection con, String database, long resourceID) {
        StringBuffer topIOQueries = new StringBuffer();
        // Reuses the statement extraction and three-step database name of the CPU query; only the
        // metric columns and the ordering differ.
        String query = "SELECT TOP 10 * from " +
                "(select 'AverageIO' = (total_logical_reads + total_logical_writes) / qs.execution_count," +
                "'TotalIO' = (total_logical_reads + total_logical_writes), " +
                "(total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME'," +
                " 'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, " +
                "((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2" +
                " ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ," +
                "qs.last_execution_time, 'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') " +
                "FROM sys.dm_exec_query_stats qs " +
                "CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt " +
                "OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa " +
                "WHERE attribute = 'dbid')ss where ss.DatabaseName like ?" +
                " ORDER BY [AverageIO] DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByIO()::Database="+database+"::IO Query used::" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        int queryNo = 0;
        String tab = "\t|";
        String processedQuery = null;
        topIOQueries.append("<--table TopQueriesbyIO starts-->\n");
        topIOQueries.append("ioID").append(tab).append("avgIO").append(tab).append("totIO").append(tab)
                .append("ioAvgExecTime").append(tab).append("ioQuery").append(tab).append("ioLastExecTime").append("\n");

        try {
            ps = con.prepareStatement(query);
            // As in the CPU report, '*' is appended so the LIKE matches the plan-attribute form of
            // the database name.
            ps.setString(1, database + '*');

            rs = ps.executeQuery();

            while (rs.next()) {
                queryNo++;
                topIOQueries.append(queryNo).append(tab);
                topIOQueries.append(rs.getString(1)).append(tab);
                topIOQueries.append(rs.getString(2)).append(tab);
                topIOQueries.append(rs.getString(3)).append(tab);
                if (rs.getString(4) != null) {
                    processedQuery = rs.getString(4).replaceAll("\\s+", " ");
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    topIOQueries.append(processedQuery);
                } else {
                    topIOQueries.append("-");
                }
                topIOQueries.append(tab).append(rs.getString(5));
                topIOQueries.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByIO()::Error getting top queries by IO::Error - "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        topIOQueries.append("<--table TopQueriesbyIO ends-->\n");
        return topIOQueries;
    }
    
    /**
     * Ranks statements by average CLR time per execution, converted from microseconds to
     * milliseconds as in the CPU report. Only statements with non-zero total_clr_time are
     * considered.
     */
    public static StringBuffer getTopQueriesByCLR(Connection con, String database, long resourceID) {
        StringBuffer topCLRQueries = new StringBuffer();
        // The database name here comes only from the statement text's dbid, with no plan-attribute
        // join. A statement whose text has no dbid gets a NULL name, which never satisfies LIKE,
        // so it is left out.
        String query = "SELECT TOP 10 * from" +
                " (select 'AverageCLRTime' = total_clr_time / (execution_count*1000) ," +
                "'TotalCLRTime' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME',"+
                " 'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 " +
                "THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END -" +
                " qs.statement_start_offset)/2)+1) ,qs.last_execution_time, 'DatabaseName' = DB_NAME(qt.dbid) " +
                "FROM sys.dm_exec_query_stats as qs " +
                "CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt" +
                " WHERE total_clr_time <> 0)ss where ss.DatabaseName like ? ORDER BY 'AverageCLRTime' DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCLR()::Database="+database+"::CLR Query used::" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        int queryNo = 0;
        String tab = "\t|";
        String processedQuery = null;
        topCLRQueries.append("<--table TopQueriesbyCLR starts-->\n");
        topCLRQueries.append("clrID").append(tab).append("avgCLRTime").append(tab).append("totCLRTime").append(tab)
                .append("clrAvgExecTime").append(tab).append("clrQuery").append(tab).append("clrLastExecTime").append("\n");

        try {
            ps = con.prepareStatement(query);
            // The plain database name is bound here, since this query's name column has no '*' suffix.
            ps.setString(1, database);
            rs = ps.executeQuery();

            while (rs.next()) {
                queryNo++;
                topCLRQueries.append(queryNo).append(tab);
                topCLRQueries.append(rs.getString(1)).append(tab);
                topCLRQueries.append(rs.getString(2)).append(tab);
                topCLRQueries.append(rs.getString(3)).append(tab);
                if (rs.getString(4) != null) {
                    processedQuery = rs.getString(4).replaceAll("\\s+", " ");
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    topCLRQueries.append(processedQuery);
                } else {
                    topCLRQueries.append("-");
                }
                topCLRQueries.append(tab).append(rs.getString(5));
                topCLRQueries.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCLR()::Error getting top queries by CLR::Error - "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        topCLRQueries.append("<--table TopQueriesbyCLR ends-->\n");
        return topCLRQueries;
    }

    /**
     * Reports the ten wait types with the largest total wait time from the server-wide wait
     * statistics. The database argument appears only in the log line. The Statement belongs to the
     * caller, and only the result set is closed here.
     */
    public static StringBuffer getTopWaitsByWaitingTasks(Statement stmt, String database, long resourceID) {
        StringBuffer topWaits = new StringBuffer();
        // The NOT IN list removes a fixed set of wait types from the ranking. The
        // waiting_tasks_count > 0 condition skips unused types and keeps the AvgWait division from
        // dividing by zero; 5000 ms over 4 tasks gives an AvgWait of 1250.
        String query =  "SELECT top 10  [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount]," +
                "[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats " +
                "WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH'," +
                "'BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT'," +
                "'DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC'," +
                "'FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT'," +
                "'HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE'," +
                "'PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY'," +
                "'QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK'," +
                "'SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP','SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP'," +
                "'SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH'," +
                "'SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT'," +
                "'WAIT_XTP_OFFLINE_CKPT_NEW_LOG','WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') " +
                "AND [waiting_tasks_count] > 0 " +
                "ORDER BY [wait_time_ms] DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopWaitsByWaitingTasks()" +
                "::Database=" + database + "::Wait Query used::" + query);

        ResultSet rs = null;
        int queryNo = 0;
        String tab = "\t|";
        topWaits.append("<--table TopWaitsByWaitingTasks starts-->\n");
        topWaits.append("waitID").append(tab).append("waitingTaskCount").append(tab).append("waitTime").append(tab)
                .append("avgWaitTime").append(tab).append("signalTime").append(tab).append("waitType").append("\n");

        try {
            // Runs on the caller's statement with fixed SQL. Under JDBC, executing again closes
            // any result set still open on that statement.
            rs = stmt.executeQuery(query);

            while (rs.next()) {
                queryNo++;
                // Fields are written out of select order to match the header: task count (column
                // 3), total wait (2), average wait (4), signal wait (5), and last the wait type
                // name (1).
                topWaits.append(queryNo).append(tab);
                topWaits.append(rs.getString(3)).append(tab);
                topWaits.append(rs.getString(2)).append(tab);
                topWaits.append(rs.getString(4)).append(tab);
                topWaits.append(rs.getString(5)).append(tab);
                topWaits.append(rs.getString(1));
                topWaits.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopWaitsByWaitingTasks()::Error getting top waits::Error - "+e.getMessage());
        } finally {
            // Closes only the result set and leaves the statement open; a failure while closing is
            // just printed.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        topWaits.append("<--table TopWaitsByWaitingTasks ends-->\n");
        return topWaits;
    }

    /**
     * Ranks all cached statements by average elapsed time per execution in milliseconds, along
     * with maximum and minimum elapsed time and execution count. Like the wait report, it has no
     * database filter and closes only its own result set.
     */
    public static StringBuffer getTopSlowRunningQueries(Statement stmt, String database, long resourceID) {
        StringBuffer topSlowQueries = new StringBuffer();
        // The statement text comes from a correlated subquery for each row. If no text row is
        // found, that column is NULL and is written as '-', but the row itself is kept.
        String query = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',max_elapsed_time/1000 " +
                "AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',qs.execution_count AS 'NumberOfExecs', " +
                "(SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 " +
                "then LEN(CONVERT(nvarchar(max), text)) * 2 " +
                "ELSE statement_end_offset " +
                "end -statement_start_offset)/2 )+1) " +
                "FROM sys.dm_exec_sql_text(sql_handle) " +
                ") AS 'query_text', " +
                "qs.last_execution_time " +
                "FROM sys.dm_exec_query_stats qs " +
                "ORDER BY 'Avg Exec Time in ms' DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopSlowRunningQueries()::Database="+database+"::Slow Query used::" + query);

        ResultSet rs = null;
        int queryNo = 0;
        String tab = "\t|";
        String processedQuery = null;
        topSlowQueries.append("<--table TopSlowRunningQueries starts-->\n");
        topSlowQueries.append("slowQueryID").append(tab).append("slowQueryAvgExecTime").append(tab).append("slowQueryMaxExecTime").append(tab)
                .append("slowQueryMinExecTime").append(tab).append("slowQueryNoOfExecs").append(tab).append("slowQuery").append(tab)
                .append("slowQueryLastExecTime").append("\n");

        try {
            rs = stmt.executeQuery(query);

            while (rs.next()) {
                queryNo++;
                topSlowQueries.append(queryNo).append(tab);
                // Columns 1 to 4 are average, maximum and minimum elapsed time in milliseconds and
                // the execution count. The text is column 5 and the last execution time is column
                // 6.
                topSlowQueries.append(rs.getString(1)).append(tab);
                topSlowQueries.append(rs.getString(2)).append(tab);
                topSlowQueries.append(rs.getString(3)).append(tab);
                topSlowQueries.append(rs.getString(4)).append(tab);
                if (rs.getString(5) != null) {
                    processedQuery = rs.getString(5).replaceAll("\\s+", " ");
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    topSlowQueries.append(processedQuery);
                } else {
                    topSlowQueries.append("-");
                }
                topSlowQueries.append(tab).append(rs.getString(6));
                topSlowQueries.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopSlowRunningQueries()::Error getting slow running queries::Error - "+e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        topSlowQueries.append("<--table TopSlowRunningQueries ends-->\n");
        return topSlowQueries;
    }

    /**
     * Ranks statements in the given database by how often they ran, together with their average
     * elapsed time in milliseconds. The result has five columns, so the text is column 3 and the
     * last execution time is column 4.
     */
    public static StringBuffer getTopFreqExecQueries(Connection con, String database, long resourceID) {
        StringBuffer topFreqQueries = new StringBuffer();
        // Uses the same database-name fallback and '*'-suffixed LIKE filter as the CPU query.
        String query = "SELECT TOP 10 * from (select 'Executioncount' = execution_count , " +
                "(total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', 'IndividualQuery' = " +
                "SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 " +
                "THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - " +
                "qs.statement_start_offset)/2)+1) ,qs.last_execution_time, " +
                "'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource')" +
                " FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt" +
                " OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid')ss where ss.DatabaseName like ?" +
                " ORDER BY 'Executioncount' DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopFreqExecQueries()::Database="+database+"::Freq Query used::" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        int queryNo = 0;
        String tab = "\t|";
        String processedQuery = null;
        topFreqQueries.append("<--table FrequentlyExecutedQueries starts-->\n");
        topFreqQueries.append("freqQueryID").append(tab).append("freqQueryExecCount").append(tab).append("freqQueryAvgExecTime").append(tab)
                .append("freqQuery").append(tab).append("freqQueryLastExecTime").append("\n");

        try {
            ps = con.prepareStatement(query);
            // The '*' suffix matches the plan-attribute form of the name, as in the CPU report.
            ps.setString(1, database + '*');
            rs = ps.executeQuery();

            while (rs.next()) {
                queryNo++;
                topFreqQueries.append(queryNo).append(tab);
                topFreqQueries.append(rs.getString(1)).append(tab);
                topFreqQueries.append(rs.getString(2)).append(tab);
                // Applies the same whitespace and comma cleanup as the other reports, here to
                // column 3.
                if (rs.getString(3) != null) {
                    processedQuery = rs.getString(3).replaceAll("\\s+", " ");
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    topFreqQueries.append(processedQuery);
                } else {
                    topFreqQueries.append("-");
                }
                topFreqQueries.append(tab).append(rs.getString(4));
                topFreqQueries.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopFreqExecQueries()::Error getting frequently executed queries::Error - "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        topFreqQueries.append("<--table FrequentlyExecutedQueries ends-->\n");
        return topFreqQueries;
    }

    /**
     * Ranks statements by average time not spent on the CPU, computed as elapsed time minus worker
     * time, both in microseconds, divided by executions times 1000. For 3,000,000 µs elapsed,
     * 1,000,000 µs worker time and 4 runs, AverageTimeBlocked is 500 and TotalTimeBlocked is 2000.
     */
    public static StringBuffer getMostBlockedQueries(Connection con, String database, long resourceID) {
        StringBuffer mostBlockedQueries = new StringBuffer();
        // If worker time ever exceeds elapsed time, the blocked values come out negative and sort
        // last.
        String query = "SELECT TOP 10 * from (select 'AverageTimeBlocked' = (total_elapsed_time " +
                "- total_worker_time) / (qs.execution_count*1000) ,'TotalTimeBlocked' = (total_elapsed_time " +
                "- total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', " +
                "'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN " +
                "qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset" +
                " END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, " +
                "'DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') " +
                "FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt " +
                "OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid')ss " +
                "where ss.DatabaseName like ? " +
                "ORDER BY 'AverageTimeBlocked' DESC";

        AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getMostBlockedQueries()::Database="+database+"::Block Query used::" + query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        int queryNo = 0;
        String tab = "\t|";
        String processedQuery = null;
        mostBlockedQueries.append("<--table MostBlockedQueries starts-->\n");
        mostBlockedQueries.append("blockQueryID").append(tab).append("AvgTimeBlocked").append(tab).append("totTimeBlocked").append(tab)
                .append("blockQueryAvgExecTime").append(tab).append("blockQuery").append(tab).append("blockQueryLastExecTime").append("\n");

        try {
            ps = con.prepareStatement(query);
            // Uses the same '*'-suffixed LIKE pattern as the CPU, IO and frequency reports.
            ps.setString(1, database + '*');
            rs = ps.executeQuery();

            while (rs.next()) {
                queryNo++;
                mostBlockedQueries.append(queryNo).append(tab);
                mostBlockedQueries.append(rs.getString(1)).append(tab);
                mostBlockedQueries.append(rs.getString(2)).append(tab);
                mostBlockedQueries.append(rs.getString(3)).append(tab);
                if (rs.getString(4) != null) {
                    processedQuery = rs.getString(4).replaceAll("\\s+", " ");
                    processedQuery = processedQuery.replaceAll("','", "', '");
                    mostBlockedQueries.append(processedQuery);
                } else {
                    mostBlockedQueries.append("-");
                }
                mostBlockedQueries.append(tab).append(rs.getString(5));
                mostBlockedQueries.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getMostBlockedQueries()::Error getting blocked queries::Error - "+e.getMessage());
        } finally {
            // Only the prepared statement and result set created here are released; the caller's
            // connection stays open.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        mostBlockedQueries.append("<--table MostBlockedQueries ends-->\n");
        return mostBlockedQueries;
    }
}
