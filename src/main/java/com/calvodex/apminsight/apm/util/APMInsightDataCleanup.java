/*
 * Purges APM Insight partitioned data tables, their rows in apm_partitioninfo and dated trace
 * folders on disk, as a standalone command-line run. main checks the single argument against the
 * inputs list and passes it to initProcess. initProcess opens the database through getDBConection,
 * starting the server if needed, then reads the database type and the retention period. It then
 * calls partitionCleanUp, strayCleanUp and tracesCleanUp in the combination the argument selects;
 * these share the dbConn, dbType and retentionTimeMillis fields, so they depend on initProcess
 * setting them first. initiateAPMInsightLAMACleanup is a separate path that runs SQLQueryAPI named
 * queries on a background thread and does not touch dbConn.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.dbprocesses.DBException;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class APMInsightDataCleanup {

    private CustomDBConnectionUtil dbConn = null;
    private String fs = File.separator;
    /**
     * Root directory from the webnms.rootdir system property; the connection settings are read
     * from conf under it and AMServer.properties from ../conf.
     */
    private static String apmHome = System.getProperty("webnms.rootdir");
    /**
     * Base folder for traces, laid out as base/instance/yyyy-MM-dd; the relative default resolves
     * against the working directory of the process.
     */
    private static final String TRACE_HOME = System.getProperty("apminsight.tracesdir", "apminsight") + File.separatorChar + "traces";
    public static final SimpleDateFormat TRACE_DIR_FMT = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Retention window in milliseconds; -1 means not yet loaded, and loadRetentionTimeMillis
     * replaces it with the configured or default value before any cutoff is computed.
     */
    private long retentionTimeMillis = -1;
    /**
     * Set only when the database was already running at connect time, so initProcess leaves it
     * running at the end instead of stopping a server this run did not start.
     */
    private boolean isBuildRunning = false;
    public CustomDBUtil dbputil = new CustomDBUtil();
    /**
     * Read from am.dbserver.type; the value "mssql" switches DROP statements to the form without
     * IF EXISTS and keeps the server from being stopped.
     */
    private String dbType = "";
    /**
     * initProcess dispatches by index into this list, so reordering it changes which cleanup each
     * argument runs.
     */
    private static List<String> inputs = Arrays.asList("olderdata", "olderpartitions", "stray", "oldertraces", "full");

    public static void main(String[] args) {
        APMInsightDataCleanup cleanUp = new APMInsightDataCleanup();
        try {
            // A missing or blank argument does nothing; the value is lower-cased, so "FULL" is
            // accepted as "full".
            if(args.length>0 && !"".equals(args[0].trim())) {
                String cleanUpType = args[0].trim().toLowerCase();
                if(inputs.contains(cleanUpType)) {
                    cleanUp.initProcess(cleanUpType);
                } else {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Invalid argument is given. Hence terminating the process.");
                }
            }
        }  catch (Exception e) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: initProcess :: Exception occured in init process " + e.getMessage());
            e.printStackTrace();
        }
        // Exits with status 1 in every path; any open connection has already been closed in the
        // finally block of initProcess.
        System.exit(1);
    }

    public void initProcess(String cleanUpType) {
        try {
            // When no connection is reported nothing runs, though the finally block below still
            // executes.
            if(getDBConection()) {
                long CleanUpStartTime = System.currentTimeMillis();
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Clean Up Start Time :: " + dateFormat.format(new Date(CleanUpStartTime)));
                // A missing or empty properties file leaves dbType as the empty string, which
                // takes the IF EXISTS branches and allows stopping the server.
                Properties serverProps = dbputil.loadPropertyFile(apmHome + fs + ".." + fs + "conf" + fs + "AMServer.properties");
                if(serverProps != null && !serverProps.isEmpty()){
                    dbType = serverProps.getProperty("am.dbserver.type", "");
                }
                // Must run before any cleanup: with retentionTimeMillis still -1 the cutoff would
                // be now plus one millisecond, selecting everything.
                loadRetentionTimeMillis();

                // olderdata runs partitions past retention, then the mismatch pass, then traces
                // past retention; full (index 4) instead takes every partition and every dated
                // trace folder and skips the mismatch pass.
                if(inputs.get(0).equalsIgnoreCase(cleanUpType)) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Starting the clean up process for stray Tables, Partition Tables and Traces .......");
                    partitionCleanUp(false);
                    strayCleanUp(true);
                    tracesCleanUp(false);
                } else if(inputs.get(1).equalsIgnoreCase(cleanUpType)) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Starting the Partition Tables Clean up  .......");
                    partitionCleanUp(false);
                } else if(inputs.get(2).equalsIgnoreCase(cleanUpType)) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Starting the Stray Tables Clean up  .......");
                    strayCleanUp(true);
                } else if(inputs.get(3).equalsIgnoreCase(cleanUpType)) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Starting the Traces Clean up .......");
                    tracesCleanUp(false);
                } else if(inputs.get(4).equalsIgnoreCase(cleanUpType)) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Starting all the Partition Tables Clean up .......");
                    partitionCleanUp(true);
                    tracesCleanUp(true);
                }
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Clean Up End Time : " + dateFormat.format(new Date(System.currentTimeMillis())) + ":: Time Taken for Clean Up :: " + (System.currentTimeMillis() - CleanUpStartTime) + " ms");
            }
        } catch (Exception e) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: initProcess :: Exception occured in init process " + e.getMessage());
        } finally {
            // The server is stopped only if this run started it and the type is not mssql, and the
            // connection is closed after that.
            if (dbConn != null) {
                if (dbConn.getConnectionStatus()) {
                    if (!isBuildRunning && !"mssql".equals(dbType)) {
                        boolean isStopped = false;
                        StartUtil.printStr("Stopping database Server .......");
                        isStopped = dbConn.stopDB(apmHome, false);
                        if (isStopped) {
                            StartUtil.printStr("Database Stopped.");
                        }
                    }
                    dbConn.closeConnection();
                }
            }
            // Printed only for full, the mode that also drops partitions whose endtime is -1.
            if(inputs.get(4).equalsIgnoreCase(cleanUpType)) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Please Ensure that Applications Manager has been restarted after the execution of this script!!!.");
            }
        }
    }

    /**
     * Method takes care of deleting the partition tables older than the configured retention period (default - 10days)
     * It also deletes corresponding entries from apm_partitioninfo table
     * This methods allows to delete all partition tables by setting boolean flag to true
     */
    public void partitionCleanUp(boolean isAllPartitions) {
        long startTime = System.currentTimeMillis();
        // Null means the lookup failed and an empty list means nothing matched; both end here with
        // nothing changed.
        List<String> tablesToPurge = getTablesToPurge(isAllPartitions);
        if(tablesToPurge == null || tablesToPurge.size() == 0) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: No tables to purge");
        } else {
            if (tablesToPurge != null && tablesToPurge.size() > 0) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: Tables to purge :: ");
                tablesToPurge.forEach(name -> StartUtil.printStr(name));
                // Every name goes into a single DROP statement, so the whole batch succeeds or
                // fails as one statement.
                String tableNamesCrit = StringUtils.getAsCSV(tablesToPurge, false);
                try {
                    String dropQuery = "DROP TABLE IF EXISTS "+tableNamesCrit;
                    if(dbType.equals("mssql")) {
                        dropQuery = "DROP TABLE "+tableNamesCrit;
                    }
                    dbConn.executeUpdateStmt(dropQuery);
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: No of tables deleted :: "+tablesToPurge.size());
                } catch (Exception e) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: Couldn't drop table  " + e.getMessage());
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Process Exited");
                    // Returning here keeps the apm_partitioninfo rows, so entries are never
                    // deleted for a batch whose drop statement threw.
                    return;
                }

                // The same names are rendered again with the true flag of getAsCSV for the IN
                // list, and the entries go only after the drop succeeded.
                deleteTableEntries(StringUtils.getAsCSV(tablesToPurge, true));
            }
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: Cleanup completed :: Time taken for cleanup :: " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * Deletes entries of trace files older than retention period.
     * directory hierarchy is <root>/<instanceid>/<date>
     */
    public void tracesCleanUp(boolean deleteAll) {
        long currentTime = System.currentTimeMillis();
        // With the default 10 days the cutoff is now minus 864,000,000 ms. With deleteAll it is
        // now itself, and since a folder name parses to midnight of its day, even today's folder
        // falls below it.
        long deleteBeforeMillis = deleteAll ? currentTime : currentTime - retentionTimeMillis;

        StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Traces :: Cleanup initiated. Deleting Traces older than  :: " + dateFormat.format(new Date(deleteBeforeMillis)));

        File traceDir = new File(TRACE_HOME);
        File[] instanceFoldersToDelete = traceDir.listFiles();
        // listFiles gives null when the base folder is missing or unreadable; the empty array then
        // leads to the no-traces message.
        if (instanceFoldersToDelete == null) {
            instanceFoldersToDelete = new File[0];
        }
        List<File> dateDirsToDelete = new LinkedList<>();
        // Top-level entries that are not directories are skipped; inside each instance folder an
        // entry is collected when its name parses as yyyy-MM-dd to a time before the cutoff.
        Arrays.stream(instanceFoldersToDelete).filter(instanceDir -> instanceDir.isDirectory()).forEach(instanceDir -> dateDirsToDelete.addAll(Arrays.stream(instanceDir.listFiles((dir, name) -> {
            try {
                Date dateDir = TRACE_DIR_FMT.parse(name);
                return dateDir.getTime() < deleteBeforeMillis;
            } catch (Exception ex) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Traces :: Exception occurred while checking trace entries to delete for date :: " + name + " " + ex.getMessage());
            }
            return false;
        })).collect(Collectors.toList())));

        if (dateDirsToDelete.size() == 0) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Traces :: No older traces available to delete");
            return;
        } else if (dateDirsToDelete.size() > 0) {
            // Each folder is deleted on its own, so one failure is logged and the remaining
            // folders are still removed.
            dateDirsToDelete.forEach(file -> {
                try {
                    FileUtil.getInstance();
                    FileUtil.deleteDirectory(file);
                } catch (Exception ex) {
                    StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Traces :: Exception occured while deleting entries for traces of date :: " + file + " " + ex.getMessage());
                }
            });
        }
        StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Traces :: Cleanup completed. Deleted Traces older than :: " + dateFormat.format(new Date(deleteBeforeMillis)) + " :: Time taken for cleanup :: " + (System.currentTimeMillis() - currentTime) + "ms");
    }

    /**
     * This method handles deletion of Stray Tables (i.e),
     * Partition Entries in the apm_partitioninfo table which don't have the corresponding partitioned-tables in DB and
     * Partitioned-Tables which don't have the corresponding Partition Entry.
     */
    public void strayCleanUp(boolean isStrayTables) {
        try {
            // Candidate tables are those whose names match the raw, meta, hr or dly patterns in
            // INFORMATION_SCHEMA.
            String tableQuery = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_name LIKE 'apm_%_raw%' OR table_name LIKE 'apm_%_meta%' or table_name LIKE 'apm_%_hr%' or table_name LIKE 'apm_%_dly%'";
            ArrayList<String> partitionTablesFromDB = getTablesList(dbConn, tableQuery);
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: Total number of partition tables  :: " + partitionTablesFromDB.size());

            String partitionQuery = "SELECT partitionedtable from apm_partitioninfo";
            ArrayList<String> partitionTablesFromMetaData = getTablesList(dbConn, partitionQuery);
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: Current number of partition tables for retention period :: " + partitionTablesFromMetaData.size());

            // Set difference by exact string equality gives entries whose table is gone. Example:
            // tables {apm_a_raw_1, apm_a_raw_2} and entries {apm_a_raw_2, apm_a_raw_3} give
            // apm_a_raw_3 here and apm_a_raw_1 in the second difference.
            ArrayList<String> strayPartitionEntries = new ArrayList<>(partitionTablesFromMetaData);
            strayPartitionEntries.removeAll(partitionTablesFromDB);

            if (strayPartitionEntries.size() == 0) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: No Stray Partition entries available to delete.");
            } else if (strayPartitionEntries.size() > 0) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: List of Stray Partition entries to be deleted: ");
                strayPartitionEntries.forEach(name -> StartUtil.printStr(" " + name));
                // Names are joined with "','" and wrapped in quotes, so x and y become ('x','y')
                // in the IN list.
                String tablesToDelete = String.join("','", strayPartitionEntries);
                String deleteQuery = "DELETE FROM apm_partitioninfo WHERE PARTITIONEDTABLE IN ('" + tablesToDelete + "')";
                StartUtil.printStr(deleteQuery);
                dbConn.executeUpdateStmt(deleteQuery);
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: No. of Stray Partition entries deleted successfully :: " + strayPartitionEntries.size());
            }

            // Tables with no apm_partitioninfo row are dropped; both differences use the lists
            // read before any deletion, so the first step does not change the second.
            ArrayList<String> strayPartitionTables = new ArrayList<>(partitionTablesFromDB);
            strayPartitionTables.removeAll(partitionTablesFromMetaData);

            if (strayPartitionTables.size() == 0) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: No Stray Partition Tables available to delete ");
            } else if (strayPartitionTables.size() > 0) {
                String tablesToDelete = String.join(",", strayPartitionTables);
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: List of Stray Partition Tables to be deleted :: ");
                strayPartitionTables.forEach(name -> StartUtil.printStr(" " + name));
                String dropQuery = "DROP TABLE IF EXISTS " + tablesToDelete;
                if(dbType.equals("mssql")) {
                    dropQuery = "DROP TABLE " + tablesToDelete;
                }
                dbConn.executeUpdateStmt(dropQuery);
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: No. of Stray Partition Tables deleted successfully :: " + strayPartitionTables.size());
            }
        } catch (Exception e) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Stray Clean up :: Exception while deleting the Stray Partition's :: " + e.getMessage());
        }
    }

    /**
     * This method deletes entry from apm_partitioninfo for corresponding table - specifically after deleting the partition table in DB
     */
    public void deleteTableEntries(String tableNamesCrit) {
        try {
            // tableNamesCrit is placed verbatim inside the IN parentheses; an exception is only
            // logged, so the caller carries on regardless.
            String dropPartitionEntriesQuery = "DELETE FROM apm_partitioninfo WHERE partitionedtable in (" + tableNamesCrit + ")";
            dbConn.executeUpdateStmt(dropPartitionEntriesQuery);
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: deleteTableEntries :: Deleted partition table entries ");
        } catch (Exception e) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw data :: deleteTableEntries :: Exception occured while purging partition table entries " + e.getMessage());
        }
    }

    private List<String> getTablesToPurge(boolean isAllPartitions) {
        List<String> tableNamesList = null;
        try {
            // The cutoff uses the same retention window as traces; in full mode it is only
            // printed, since the query then has no WHERE clause.
            long endTimeToPurge = System.currentTimeMillis() - retentionTimeMillis;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw Data :: Cleanup initiated. Deleting raw data older than :: " + dateFormat.format(new Date(endTimeToPurge)));
            // A full cleanup takes every partition table, the open ones (endtime -1) too; a
            // normal cleanup only those with a real endtime below the cutoff.
            String condition = isAllPartitions ? "" : " WHERE endtime < " + endTimeToPurge + " AND endtime <> -1";
            String query = "SELECT partitionedtable FROM apm_partitioninfo" + condition;

            tableNamesList = getTablesList(dbConn, query);
        } catch (Exception ex) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Raw Data :: getTablesToPurge :: Exception occured while purging tables : " + ex.getMessage());
        }
        // Null only when building or running the query threw outside getTablesList, which itself
        // returns an empty list on query errors.
        return tableNamesList;
    }

    /**
     * Collects the first column of each row as a string; a null connection or failed query yields
     * an empty list, and a failure mid-scan keeps the rows read so far.
     */
    public ArrayList<String> getTablesList(CustomDBConnectionUtil dbConn, String query) {
        ArrayList<String> tablesList = new ArrayList<>();
        ResultSet rs = null;
        if(dbConn != null) {
            try {
                rs = dbConn.executeQueryStmt(query);
                if (rs != null) {
                    while (rs.next()) {
                        tablesList.add(rs.getString(1));
                    }
                }
            } catch (Exception e) {
                StartUtil.printStr("APMInsight - Standalone Data Cleanup :: getTablesList :: Exception occur in getting the list of Tables in the database : " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return tablesList;
    }

    public void loadRetentionTimeMillis() {
        ResultSet rs = null;
        try {
            String tracesRetentionStr = "";
            String tracesRetentionQuery = "select VALUE from AM_GLOBALCONFIG where NAME = 'am.apminsight.traces.retentionperiod'";
            rs = dbConn.executeQueryStmt(tracesRetentionQuery);
            // If several rows match the last one wins; no row leaves the string empty and the
            // default applies.
            while (rs.next()) {
                tracesRetentionStr = rs.getString(1);
            }
            if (tracesRetentionStr != null && !"".equals(tracesRetentionStr)) {
                int tracesRetentionDays = Integer.parseInt(tracesRetentionStr);
                // Example: 7 days gives 7 * 86,400 * 1000 = 604,800,000 ms. A non-numeric value
                // throws, is caught and leaves -1 for the default below.
                retentionTimeMillis = tracesRetentionDays * 24 * 60 * 60 * 1000L;  //converting days to millis
            }
        } catch (Exception e) {
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Exception occurred while setting retenion period :: " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (retentionTimeMillis == -1) {
            // Ten days is 864,000,000 ms.
            retentionTimeMillis = 10 * 24 * 60 * 60 * 1000L; //default of 10 days in millis
        }
    }

    public boolean getDBConection() throws Exception, DBException {
        StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Checking the database connection...");
        // An existing connection is reused on repeat calls; a new one is built from the conf
        // folder under the root directory.
        if (dbConn == null) {
            dbConn = CustomDBConnectionUtil.getInstance(apmHome + fs + "conf", 2);
        }
        // An already-running database sets isBuildRunning, so initProcess leaves it running at the
        // end.
        if (dbConn.getConnectionStatus()) {
            isBuildRunning = true;
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Database Status : Running");
        } else {
            boolean isDBStarted = false;
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Database Status : Stopped \nDatabase is not running. Going to start the database...");
            // A failed start throws DBException, which initProcess catches before its finally
            // block runs.
            isDBStarted = dbConn.startDB(apmHome, false);
            if (!isDBStarted) {
                throw new DBException("APMInsight - Standalone Data Cleanup :: Database is not running. Unable to Start/make connection with the database. Hence terminating process");
            }
            StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Database Started Successfully");
            // The instance is fetched again after startup, and its status becomes the return
            // value.
            dbConn = CustomDBConnectionUtil.getInstance(apmHome + fs + "conf", 2);
        }
        StartUtil.printStr("APMInsight - Standalone Data Cleanup :: Connection Status :: " + dbConn.getConnectionStatus());
        return dbConn.getConnectionStatus();
    }
    /**
     * This method will handle LAMA tables cleanup
     * 
     */
    public void initiateAPMInsightLAMACleanup(Long reportingTime){
        
        try
        {
            // A new single-thread executor is made per call; shutdown right after execute lets the
            // task finish and the thread end, while this method returns at once without waiting.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Runnable cleanUpProcess = () -> {
                
                // Gets the list of tables to drop
                String[] tablesList = getTablesToPurge(reportingTime.longValue());

                // Drops partition tables
                try
                {
                    // Tables are dropped one at a time on the raw-data adapter; an exception stops
                    // the loop and skips the entry delete below, so rows remain for the tables not
                    // reached.
                    for ( int index = 0; index < tablesList.length; index++ )
                    {
                        Object[] args = { tablesList[ index ] };
                        SQLQueryAPI.executeUpdate("drop.table.ifexists", args, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                    }

                    // Cleans orphan entries from partition info table
                    Object[] argument = { StringUtils.getAsCSV(tablesList, true) };
                    // Entry deletion runs on the default adapter rather than the raw-data one,
                    // after all drops have succeeded.
                    SQLQueryAPI.executeUpdate("delete.partition.bytable",  argument, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                }
                catch ( Exception e1 )
                {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsightCleanup :: initiateAPMInsightLAMACleanup :: Exception occured while purging LAMA tables : ", e1);
                }
            };
            executor.execute(cleanUpProcess);
            executor.shutdown();
        }
        catch ( Exception e )
        {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsightCleanup :: initiateAPMInsightLAMACleanup :: Exception in cleanup executor thread : ", e);
        }
    }

    /** This method is used to get list of tables to be purged according to retention period
     * @return list of tables to be cleared
     */
    private static String[] getTablesToPurge( long endTime )
    {
        ArrayList<String> tableNames = new ArrayList<String>();
        String[] tableNamesToReturn = null;
        try {

            // The named query get.old.partitions is looked up through SQLQueryAPI with endTime as
            // its argument and run on the raw-data adapter.
            String query = SQLQueryAPI.getSQLString("get.old.partitions", new Object[] {
                    endTime
            });
            List<String> allTables = SQLQueryAPI.getAsListOfString(query, 1,
                    SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            for (String partitionTable : allTables) {
                // Only names with the apm_ins_apdex_raw_ or apm_wt_raw_ prefix are kept; other old
                // partitions are left in place.
                if (partitionTable.startsWith("apm_ins_apdex_raw_") || partitionTable.startsWith("apm_wt_raw_")) {
                    tableNames.add(partitionTable);
                }
            }
            tableNamesToReturn = tableNames.isEmpty() ? new String[0] : tableNames.toArray(new String[tableNames.size()]);
        }
        catch ( Exception e )
        {
            // Errors give an empty array, never null, so the caller's drop loop runs zero times.
            tableNamesToReturn = new String[0];
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: getTablesToPurge :: Exception occured while purging tables : ", e);
        }
        AMLog.debug("APMInsightCommonUtil :: getTablesToPurge :: Tables List going to purge are " + tableNames.toString());
        return tableNamesToReturn;
    }
}
