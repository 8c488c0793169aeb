/*
 * Holds the lookup tables and helpers the Oracle monitor's data collection relies on, and a
 * one-time repair of Oracle RAC pluggable-database monitors. Column orders for each tabular table
 * are built lazily and cached in two static maps: one for PDB monitors, one for the other
 * monitors. Per-table "collect now" decisions are read from a Properties of flags. Query output is
 * flattened into "name delimiter value" lines. The RAC migration streams ordered join rows, groups
 * them by RAC and PDB name, and hands each finished group to a reconcile step that adds
 * parent-child mappings and deletes duplicate monitors.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Stateless apart from its public static maps and lists, so separate instances all read and fill
 * the same caches.
 */
public class OracleDataCollectionUtil {

    /**
     * Cache keyed by table name, holding the column-name order used for PDB monitors; filled only
     * by getColumnOrderForPDBMonitor, one entry per known table on its first request.
     */
    public static HashMap       columnOrderListPDB      = new HashMap();
    /**
     * Cache keyed by table name, holding the column-name order for the other Oracle monitors;
     * filled only by getColumnOrder. Inside that method a local variable of the same name hides
     * this field, so writes there must qualify it with the class name.
     */
    public static HashMap       columnOrderList         = new HashMap();
    /**
     * Table names filled once in the static block below and not changed anywhere in this class;
     * being public and mutable, any caller can still add to or remove from them.
     */
    public static ArrayList<String> confTablesList         = new ArrayList<String>();
    /**
     * Built in the static block; several names, such as DataFiles, OracleSegments and RollBack,
     * appear both here and in confTablesList.
     */
    public static ArrayList<String> confMOTablesList;
    /**
     * Holds session, lock and SQL-statistics table names; each of them also has a column order in
     * getColumnOrderForPDBMonitor.
     */
    public static ArrayList<String> confTablesListSpecificToPDB;

    static {
        // Runs once at class load, before any method can read the three lists.
        confTablesList.add("DataFiles");
        confTablesList.add("OracleProcess");
        confTablesList.add("OracleDBLinks");
        confTablesList.add("OracleArchiveDestDetails");
        confTablesList.add("OracleUsers");
        confTablesList.add("OracleSegments");
        confTablesList.add("OracleFRAUsage");
        confTablesList.add("OracleInvalidObjects");
        confTablesList.add("OracleDiskGroups");
        confTablesList.add("RollBack");
        confTablesList.add("OracleBlockCorruption");
        confTablesList.add("OracleResourceLimits");
        confTablesList.add("OracleRecoveryAreaUsage");
        confTablesList.add("OracleRecoveryAreaUsage12");
        confTablesList.add("OracleAlertLogList");
        confTablesList.add("OracleBackupJobsStats");
        confTablesList.add("OracleInvalidIndexes");
        confTablesList.add("OracleRedoLogGroups");
        confTablesList.add("OracleRedoLogMembers");
        confTablesList.add("BLOCKEDSESSIONS");
        confTablesList.add("OracleLogApplyGap");
        confTablesList.add("LogicalStandByGapDetails");
        confTablesList.add("OracleScheduledJobs");
        confTablesList.add("ActiveLongRunningQueryDetails");
        confTablesList.add("InActiveLongRunningQueryDetails");
        confTablesList.add("QueryExecutionPlanDetails");
        confTablesList.add("OracleStaleObjects");

        // Also holds the two tablespace status names, which have no column order in either
        // getColumnOrder method.
        confMOTablesList = new ArrayList<>();
        confMOTablesList.add("TABLESPACESTATUS");
        confMOTablesList.add("TABLESPACESTATUSWITHOUTAUTOEXTENSION");
        confMOTablesList.add("DataFiles");
        confMOTablesList.add("OracleSegments");
        confMOTablesList.add("RollBack");
        confMOTablesList.add("OracleBlockCorruption");
        confMOTablesList.add("OracleUsers");
        confMOTablesList.add("OracleDiskGroups");
        confMOTablesList.add("OracleArchiveDestDetails");
        confMOTablesList.add("OracleDBLinks");
        confMOTablesList.add("OracleFRAUsage");
        confMOTablesList.add("OracleScheduledJobs");
        confMOTablesList.add("OracleBackupJobsStats");

        // Each name here has a flag mapping in collectDataNowForPDB, and the LOCKSTATICS,
        // DBABLOCKERS and DBAWAITERS group shares a single flag.
        confTablesListSpecificToPDB = new ArrayList<>();
        confTablesListSpecificToPDB.add("BUFFERGETS");
        confTablesListSpecificToPDB.add("DISKREADS");
        confTablesListSpecificToPDB.add("SESSIONINFO");
        confTablesListSpecificToPDB.add("SESSIONSUMMARY");
        confTablesListSpecificToPDB.add("SESSIONWAITS");
        confTablesListSpecificToPDB.add("DBABLOCKERS");
        confTablesListSpecificToPDB.add("DBAWAITERS");
        confTablesListSpecificToPDB.add("LOCKSTATICS");
    }

    /**
     * Returns the cached column order for a PDB table, building it on the first call. Most names
     * drop the underscores used by getColumnOrder (filename rather than file_name, PRIMARYCOL
     * rather than PRIMARY_COL). Session and lock tables use "TABLE-COLUMN" keys. A name with no
     * branch gets no entry and returns null, so it is checked again on every call. The returned
     * list is the cached object itself.
     */
    public ArrayList getColumnOrderForPDBMonitor(String tableName) {
        // Lookup is by exact, case-sensitive key; "datafiles" would miss both this check and every
        // branch below.
        if (!columnOrderListPDB.containsKey(tableName)) {
            // A null tableName throws NullPointerException at this equals call, because
            // containsKey on a HashMap accepts null and returns false first.
            if (tableName.equals("DataFiles")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("tableSpaceName");
                columnOrderList.add("filename");
                columnOrderList.add("fileReads");
                columnOrderList.add("fileWrites");
                columnOrderList.add("fileStatus");
                columnOrderList.add("autoExtend");
                columnOrderList.add("avgrdTime");
                columnOrderList.add("avgwrTime");
                columnOrderList.add("createBytes");
                // The local list is stored in the cache after all its columns are added, so later
                // calls return this same order.
                columnOrderListPDB.put(tableName, columnOrderList);

            } else if (tableName.equals("OracleSegments")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("PRIMARYCOL");
                columnOrderList.add("SEGMENTNAME");
                columnOrderList.add("OWNER");
                columnOrderList.add("TABLESPACENAME");
                columnOrderList.add("EXTENTS");
                columnOrderList.add("NEXTEXTENT");
                columnOrderList.add("MAXEXTENTS");
                columnOrderList.add("SEGMENTTYPE");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("TableSpace")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("tableSpaceName");
                columnOrderList.add("allocatedBlocks");
                columnOrderList.add("dataFiles");
                columnOrderList.add("allocatedbytes");
                columnOrderList.add("tableSpaceReads");
                columnOrderList.add("writetime");
                columnOrderList.add("tableSpaceWrites");
                columnOrderList.add("readtime");
                columnOrderList.add("status");
                columnOrderList.add("freeBytes");
                columnOrderList.add("usedBytes");
                columnOrderList.add("freeBlocks");
                columnOrderList.add("readsPerMin");
                columnOrderList.add("writesPerMin");
                columnOrderList.add("freeBytesInPer");
                columnOrderList.add("usedBytesInPer");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleScheduledJobs")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("OWNER");
                columnOrderList.add("JOBNAME");
                // Lowercase with a space, unlike its neighbours; the string must match the key the
                // data source uses exactly, or lookups by name miss.
                columnOrderList.add("display name");
                columnOrderList.add("LASTRUNSTATE");
                columnOrderList.add("CURRENTSTATE");
                columnOrderList.add("LASTSTARTTIME");
                columnOrderList.add("NEXTRUNTIME");
                columnOrderList.add("JOBENABLED");
                columnOrderList.add("LASTRUNDURATION");
                columnOrderList.add("RUNCOUNT");
                columnOrderList.add("FAILURECOUNT");
                columnOrderList.add("RETRYCOUNT");
                columnOrderList.add("ELASPEDTIME");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleUsers")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("USERNAME");
                columnOrderList.add("EXPIRYDATE");
                columnOrderList.add("DAYSTOEXPIRY");
                columnOrderList.add("ACCOUNTSTATUS");
                columnOrderList.add("PROFILE");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleDBLinks")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("PRIMARYCOL");
                columnOrderList.add("DBLINK");
                columnOrderList.add("OWNER");
                columnOrderList.add("USERNAME");
                columnOrderList.add("HOST");
                columnOrderList.add("CREATED");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleInvalidObjects")) {
                // Invalid objects and indexes use "TableName-COLUMN" keys here, whereas
                // getColumnOrder lists the same tables with plain column names.
                ArrayList columnList = new ArrayList();
                columnList.add("OracleInvalidObjects-OWNER");
                columnList.add("OracleInvalidObjects-OBJECTNAME");
                columnList.add("OracleInvalidObjects-OBJECTSTATUS");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("OracleInvalidIndexes")) {
                ArrayList columnList = new ArrayList();
                columnList.add("OracleInvalidIndexes-PRIMARYCOL");
                columnList.add("OracleInvalidIndexes-INDEXNAME");
                columnList.add("OracleInvalidIndexes-TABLESPACENAME");
                columnList.add("OracleInvalidIndexes-OWNER");
                columnList.add("OracleInvalidIndexes-TABLENAME");
                columnList.add("OracleInvalidIndexes-INDEXSTATUS");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("BUFFERGETS")) {
                ArrayList columnList = new ArrayList();
                // "Display Name" is capitalised here and in the session and lock lists, while the
                // scheduled-jobs lists use "display name"; the exact spelling is part of the key.
                columnList.add("Display Name");
                columnList.add("BUFFERGETS-ROWNUM");
                columnList.add("BUFFERGETS");
                columnList.add("BUFFERGETS-EXECUTIONS");
                columnList.add("BUFFERGETS-BUFFERGETSPEREXEC");
                columnList.add("BUFFERGETS-SQLID");
                columnList.add("BUFFERGETS-QUERY");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("DISKREADS")) {
                ArrayList columnList = new ArrayList();
                columnList.add("Display Name");
                columnList.add("DISKREADS-ROWNUM");
                columnList.add("DISKREADS");
                columnList.add("DISKREADS-EXECUTIONS");
                columnList.add("DISKREADS-DISKREADSPEREXEC");
                columnList.add("DISKREADS-SQLID");
                columnList.add("DISKREADS-QUERY");
                columnOrderListPDB.put(tableName, columnList);

            } else if (tableName.equals("SESSIONINFO")) {
                ArrayList columnList = new ArrayList();
                columnList.add("Display Name");
                columnList.add("SESSIONINFO-SERIAL");
                columnList.add("SESSIONINFO-SESSIONID");
                columnList.add("SESSIONINFO-STATUS");
                columnList.add("SESSIONINFO-MACHINE");
                columnList.add("SESSIONINFO-USERNAME");
                columnList.add("SESSIONINFO-SERVICENAME");
                columnList.add("SESSIONINFO-ELAPSEDTIME");
                columnList.add("SESSIONINFO-CPUUSED");
                columnList.add("SESSIONINFO-MEMORYSORTS");
                columnList.add("SESSIONINFO-TABLESCANS");
                columnList.add("SESSIONINFO-PHYSICALREADS");
                columnList.add("SESSIONINFO-LOGICALREADS");
                columnList.add("SESSIONINFO-COMMITS");
                columnList.add("SESSIONINFO-CURSORS");
                columnList.add("SESSIONINFO-BUFFERCACHEHITRATIO");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("SESSIONSUMMARY")) {
                ArrayList columnList = new ArrayList();
                columnList.add("SESSIONSUMMARY-PRIMARYKEY");
                columnList.add("SESSIONSUMMARY-MACHINE");
                columnList.add("SESSIONSUMMARY-PROGRAM");
                columnList.add("SESSIONSUMMARY-STATUS");
                columnList.add("SESSIONSUMMARY-COUNT");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("SESSIONWAITS")) {
                ArrayList columnList = new ArrayList();
                columnList.add("SESSIONWAITS-PRIMARYKEY");
                columnList.add("Display Name");
                columnList.add("SESSIONWAITS-SID");
                columnList.add("SESSIONWAITS-USERNAME");
                columnList.add("SESSIONWAITS-EVENT");
                columnList.add("SESSIONWAITS-WAITTIME");
                columnList.add("SESSIONWAITS-SECONDSINWAIT");
                columnList.add("SESSIONWAITS-EVENTOCCURRENCE");
                columnList.add("SESSIONWAITS-STATE");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("DBABLOCKERS")) {
                ArrayList columnList = new ArrayList();
                columnList.add("DBABLOCKERS-SID");
                columnList.add("DBABLOCKERS-SERIAL");
                columnList.add("DBABLOCKERS-MACHINE");
                columnList.add("DBABLOCKERS-PROGRAM");
                columnList.add("DBABLOCKERS-LOCKWAIT");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("DBAWAITERS")) {
                ArrayList columnList = new ArrayList();
                columnList.add("DBAWAITERS-ROWNUM");
                columnList.add("DBAWAITERS-WAITINGSESSION");
                columnList.add("DBAWAITERS-HOLDINGSESSION");
                columnList.add("DBAWAITERS-LOCKTYPE");
                columnList.add("DBAWAITERS-MODEHELD");
                columnList.add("DBAWAITERS-MODEREQUESTED");
                columnList.add("DBAWAITERS-LOCKID1");
                columnList.add("DBAWAITERS-LOCKID2");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("LOCKSTATICS")) {
                ArrayList columnList = new ArrayList();
                columnList.add("Display Name");
                columnList.add("LOCKSTATICS-OBJECTNAME");
                columnList.add("LOCKSTATICS-SESSIONID");
                columnList.add("LOCKSTATICS-SERIAL");
                columnList.add("LOCKSTATICS-LOCKMODE");
                columnList.add("LOCKSTATICS-STATUS");
                columnList.add("LOCKSTATICS-SPID");
                columnList.add("LOCKSTATICS-LOGONTIME");
                columnList.add("LOCKSTATICS-LASTCALLMINUTE");
                columnList.add("LOCKSTATICS-SESSIONUSERNAME");
                columnOrderListPDB.put(tableName, columnList);
            } else if (tableName.equals("BLOCKEDSESSIONS")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGSID");
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGSESSIONSERIAL");
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGQUERY");
                columnOrderList.add("BLOCKEDSESSIONS-BLOCKINGSID");
                columnOrderList.add("BLOCKEDSESSIONS-PROCESS");
                columnOrderList.add("BLOCKEDSESSIONS-MACHINE");
                columnOrderList.add("BLOCKEDSESSIONS-PROGRAM");
                columnOrderList.add("BLOCKEDSESSIONS-INSTID");
                columnOrderList.add("BLOCKEDSESSIONS-BLOCKEDTIME");
                columnOrderList.add("BLOCKEDSESSIONS-LOGONTIME");
                columnOrderListPDB.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleStaleObjects")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("OWNER");
                columnOrderList.add("TABLENAME");
                columnOrderList.add("LASTANALYZED");
                columnOrderList.add("DAYSSINCELASTANALYZED");
                columnOrderList.add("NUMROWS");
                columnOrderListPDB.put(tableName, columnOrderList);
            }
        }
        // For a name that matched no branch the cast is applied to null and null is returned;
        // callers must handle that.
        return (ArrayList) columnOrderListPDB.get(tableName);
    }

    /**
     * Same lazy cache pattern as the PDB variant, for non-PDB Oracle tables, with
     * underscore-separated column names. Unknown names get null and no cache entry. It covers more
     * tables (rollback, disk groups, archive destinations, redo logs, long-running queries, plan
     * changes) and skips the session and lock tables that only the PDB variant has.
     */
    public ArrayList getColumnOrder(String tableName) {
        // This reads the static field, because the local lists declared below live only inside
        // their branches and do not yet hide it here.
        if (!columnOrderList.containsKey(tableName)) {
            if (tableName.equals("DataFiles")) {
                // This local hides the static field of the same name, which is why the put below
                // writes through OracleDataCollectionUtil.columnOrderList.
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("tableSpaceName");
                columnOrderList.add("file_name");
                columnOrderList.add("reads");
                columnOrderList.add("writes");
                columnOrderList.add("status");
                columnOrderList.add("autoExtend");
                columnOrderList.add("avgrdTime");
                columnOrderList.add("avgwrTime");
                columnOrderList.add("createBytes");
                // Without the class qualifier this put would go to the local list and nothing
                // would be cached.
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleSegments")) {
                ArrayList columnOrderList = new ArrayList();

                columnOrderList.add("PRIMARY_COL");
                columnOrderList.add("SEGMENT_NAME");
                columnOrderList.add("OWNER");
                columnOrderList.add("TABLESPACE_NAME");
                columnOrderList.add("EXTENTS");
                columnOrderList.add("NEXT_EXTENT");
                columnOrderList.add("MAX_EXTENTS");
                columnOrderList.add("SEGMENT_TYPE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);

            } else if (tableName.equals("RollBack")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("segmentId");
                columnOrderList.add("initialExtent");
                columnOrderList.add("nextExtent");
                columnOrderList.add("minExtent");
                columnOrderList.add("maxExtent");
                columnOrderList.add("status");

                columnOrderList.add("currentSize");

                columnOrderList.add("blocks");
                columnOrderList.add("gets");
                columnOrderList.add("waits");
                columnOrderList.add("hwmsize");
                columnOrderList.add("shrinks");
                columnOrderList.add("wraps");
                columnOrderList.add("extend");
                columnOrderList.add("hitRatio");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("TableSpace")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("tableSpaceName");
                columnOrderList.add("allocatedBlocks");
                columnOrderList.add("dataFiles");
                columnOrderList.add("allocatedbytes");
                columnOrderList.add("reads");
                columnOrderList.add("writetime");
                columnOrderList.add("writes");
                columnOrderList.add("readtime");
                columnOrderList.add("status");
                columnOrderList.add("freeBytes");
                columnOrderList.add("usedBytes");
                columnOrderList.add("freeBlocks");
                columnOrderList.add("readsPerMin");
                columnOrderList.add("writesPerMin");
                columnOrderList.add("freeBytesInPer");
                columnOrderList.add("usedBytesInPer");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleScheduledJobs")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("OWNER");
                columnOrderList.add("JOB_NAME");
                // Shares the lowercase "display name" key with the PDB version of this table.
                columnOrderList.add("display name");
                columnOrderList.add("LAST_RUN_STATE");
                columnOrderList.add("CURRENT_STATE");
                columnOrderList.add("LAST_START_TIME");
                columnOrderList.add("NEXT_RUN_TIME");
                columnOrderList.add("JOB_ENABLED");
                columnOrderList.add("LAST_RUN_DURATION");
                columnOrderList.add("RUN_COUNT");
                columnOrderList.add("FAILURE_COUNT");
                columnOrderList.add("RETRY_COUNT");
                columnOrderList.add("ELASPED_TIME");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleDiskGroups")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("GROUP_NUMBER");
                columnOrderList.add("NAME");
                columnOrderList.add("STATE");
                columnOrderList.add("DISK_GROUP_TYPE");
                columnOrderList.add("TOTAL_MEM");
                columnOrderList.add("FREE_MEM");
                columnOrderList.add("USED_MEM_PERCENTAGE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleBlockCorruption")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("PRIMARY_COL");
                columnOrderList.add("FILE_NUMBER");
                columnOrderList.add("FILE_NAME");
                columnOrderList.add("BLOCK_NUMBER");
                columnOrderList.add("NUMBER_OF_CORRUPTED_BLOCKS");
                columnOrderList.add("CORRUPTION_TYPE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleArchiveDestDetails")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("DEST_ID");
                columnOrderList.add("LOG_SEQUENCE");
                columnOrderList.add("TRANSMIT_MODE");
                columnOrderList.add("NET_TIMEOUT");
                columnOrderList.add("RECOVERY_MODE");
                columnOrderList.add("AFFIRM");
                columnOrderList.add("NAME");
                columnOrderList.add("STATUS");
                columnOrderList.add("TYPE");
                columnOrderList.add("DESTINATION");
                columnOrderList.add("PROTECTION_MODE");
                columnOrderList.add("FAIL_SEQUENCE");
                columnOrderList.add("ARCHIVED_SEQ");
                columnOrderList.add("APPLIED_SEQ");
                columnOrderList.add("DELAY_MINS");
                columnOrderList.add("ERROR");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleUsers")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("USERNAME");
                columnOrderList.add("EXPIRY_DATE");
                columnOrderList.add("DAYSTOEXPIRY");
                columnOrderList.add("ACCOUNT_STATUS");
                columnOrderList.add("PROFILE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleFRAUsage")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("NAME");
                columnOrderList.add("SPACE_LIMIT_MB");
                columnOrderList.add("SPACE_RECLAIMABLE_MB");
                columnOrderList.add("SPACE_USED_MB");
                columnOrderList.add("PERCENT_USED");
                columnOrderList.add("PCT_RECL");
                columnOrderList.add("ACTUAL_FRA_USED_PCT");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleDBLinks")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("PRIMARY_COL");
                columnOrderList.add("DB_LINK");
                columnOrderList.add("OWNER");
                columnOrderList.add("USERNAME");
                columnOrderList.add("HOST");
                columnOrderList.add("CREATED");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleInvalidObjects")) {
                ArrayList columnList = new ArrayList();
                columnList.add("OWNER");
                columnList.add("OBJECT_NAME");
                columnList.add("OBJECT_STATUS");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnList);
            } else if (tableName.equals("OracleProcess")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("SPID");
                columnOrderList.add("PROGRAM");
                columnOrderList.add("PGA_USED");
                columnOrderList.add("PGA_ALLOCATED");
                columnOrderList.add("FREEABLE_PGA");
                columnOrderList.add("MAX_PGA");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleResourceLimits")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("resourceName");
                columnOrderList.add("usedPercentageResource");
                columnOrderList.add("currentUtilizationResource");
                columnOrderList.add("limitValueResource");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleRecoveryAreaUsage12")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("CONTAINER");
                columnOrderList.add("FILE_TYPE12");
                columnOrderList.add("NUMBER_OF_FILES12");
                columnOrderList.add("PERCENT_SPACE_RECLAIMABLE12");
                columnOrderList.add("PERCENT_SPACE_USED12");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleRecoveryAreaUsage")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("FILE_TYPE");
                columnOrderList.add("NUMBER_OF_FILES");
                columnOrderList.add("PERCENT_SPACE_RECLAIMABLE");
                columnOrderList.add("PERCENT_SPACE_USED");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleAlertLogList")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("MESSAGE_LEVEL");
                columnOrderList.add("RECORD_ID");
                columnOrderList.add("ORIGINATING_TIMESTAMP");
                columnOrderList.add("HOST_ADDRESS");
                columnOrderList.add("MESSAGE_TEXT");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleBackupJobsStats")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("SESSION_KEY");
                columnOrderList.add("BACKUP_INPUT_TYPE");
                columnOrderList.add("LAST_BACKUP_TIME");
                columnOrderList.add("BACKUP_START_TIME");
                columnOrderList.add("BACKUP_AGE");
                columnOrderList.add("BACKUP_STATUS");
                columnOrderList.add("TIME_TAKEN");
                columnOrderList.add("BACKUP_SIZE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleInvalidIndexes")) {
                ArrayList columnList = new ArrayList();
                columnList.add("PRIMARY_COL");
                columnList.add("INDEX_NAME");
                columnList.add("TABLESPACE_NAME");
                columnList.add("OWNER");
                columnList.add("TABLE_NAME");
                columnList.add("INDEX_STATUS");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnList);
            } else if (tableName.equals("OracleRedoLogGroups")) {
                ArrayList columnList = new ArrayList();
                columnList.add("PRIMARY_COL");
                columnList.add("REDOLOG_GROUP");
                columnList.add("REDOLOG_THREAD");
                columnList.add("REDOLOG_SIZE");
                columnList.add("REDOLOG_MEMBERS_COUNT");
                columnList.add("ARCHIVE_STATUS");
                columnList.add("REDOLOG_STATUS");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnList);
            } else if (tableName.equals("OracleRedoLogMembers")) {
                ArrayList columnList = new ArrayList();
                columnList.add("REDOLOG_GROUP");
                columnList.add("REDOLOG_MEMBER_NAME");
                columnList.add("REDOLOG_MEMBER_STATUS");
                columnList.add("REDOLOG_MEMBER_TYPE");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnList);
            } else if (tableName.equals("BLOCKEDSESSIONS")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGSID");
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGSESSIONSERIAL");
                columnOrderList.add("BLOCKEDSESSIONS-WAITINGQUERY");
                columnOrderList.add("BLOCKEDSESSIONS-BLOCKINGSID");
                columnOrderList.add("BLOCKEDSESSIONS-PROCESS");
                columnOrderList.add("BLOCKEDSESSIONS-MACHINE");
                columnOrderList.add("BLOCKEDSESSIONS-PROGRAM");
                columnOrderList.add("BLOCKEDSESSIONS-INSTID");
                columnOrderList.add("BLOCKEDSESSIONS-BLOCKEDTIME");
                columnOrderList.add("BLOCKEDSESSIONS-LOGONTIME");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleLogApplyGap")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("OracleLogApplyGap-ROWNUM");
                columnOrderList.add("OracleLogApplyGap-THREAD");
                columnOrderList.add("OracleLogApplyGap-LASTSEQUENCERECEIVED");
                columnOrderList.add("OracleLogApplyGap-LASTSEQUENCEAPPLIED");
                // Unlike the other entries in this list, this key has no "OracleLogApplyGap-"
                // prefix.
                columnOrderList.add("logApplyGap");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("LogicalStandByGapDetails")) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("LogicalStandByGapDetails-ROWNUM");
                columnOrderList.add("LogicalStandByGapDetails-TYPE");
                columnOrderList.add("LogicalStandByGapDetails-SCN");
                columnOrderList.add("LogicalStandByGapDetails-TIME");
                columnOrderList.add("LogicalStandByGapDetails-SEQNO");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if ("ActiveLongRunningQueryDetails".equals(tableName)) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("ActiveSID");
                columnOrderList.add("ActiveSQLID");
                columnOrderList.add("ActiveSerialNo");
                columnOrderList.add("ActiveUsername");
                columnOrderList.add("ActiveProgram");
                columnOrderList.add("ActiveModule");
                columnOrderList.add("ActiveSQLText");
                columnOrderList.add("ActiveStartTime");
                columnOrderList.add("ActiveElapsedTime");
                columnOrderList.add("ActiveLongRunningQueryPK");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if ("InActiveLongRunningQueryDetails".equals(tableName)) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("InActiveSID");
                columnOrderList.add("InActiveSQLID");
                columnOrderList.add("InActiveSerialNo");
                columnOrderList.add("InActiveUsername");
                columnOrderList.add("InActiveProgram");
                columnOrderList.add("InActiveModule");
                columnOrderList.add("InActiveSQLText");
                columnOrderList.add("InActiveStartTime");
                columnOrderList.add("InActiveElapsedTime");
                columnOrderList.add("InActiveLongRunningQueryPK");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if ("QueryExecutionPlanDetails".equals(tableName)) {
                ArrayList columnOrderList = new ArrayList();
                columnOrderList.add("SQLID");
                columnOrderList.add("SchemaName");
                columnOrderList.add("OldHashValue");
                columnOrderList.add("CurrentHashValue");
                columnOrderList.add("OldCost");
                columnOrderList.add("CurrentCost");
                columnOrderList.add("CostDifference");
                columnOrderList.add("SQLText");
                columnOrderList.add("QueryExecutionPlanPK");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnOrderList);
            } else if (tableName.equals("OracleStaleObjects")) {
                ArrayList columnList = new ArrayList();
                columnList.add("OWNER");
                columnList.add("TABLE_NAME");
                columnList.add("LAST_ANALYZED");
                columnList.add("DAYS_SINCE_LAST_ANALYZED");
                columnList.add("NUM_ROWS");
                OracleDataCollectionUtil.columnOrderList.put(tableName, columnList);
            }
        }
        // With no local in scope, this reads the static cache; null for any name the chain did not
        // match.
        return (ArrayList) columnOrderList.get(tableName);
    }


    /**
     * Reports whether collection is globally disabled for a monitor type and component. It reads
     * STATUS from the first matching row of AM_GLOBAL_DISABLECOLLECTION. No row, a query failure
     * or any STATUS other than "true" (in any case) gives false.
     */
    public boolean getGlobalDisableDataCollection(String monitorType, String compName) {
        boolean status = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Both values are bound as parameters rather than concatenated into the SQL text.
            String query = " select STATUS from AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE =? and COMPONENTNAME =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, monitorType);
            ps.setString(2, compName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Boolean.valueOf(String) returns true only for "true" ignoring case, so a null or
                // "1" STATUS gives false.
                status = Boolean.valueOf(rs.getString("STATUS"));
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Errors are logged and swallowed, so false also means the lookup failed.
        return status;
    }

    /**
     * Fills colVsTypes with upper-case column name mapped to upper-case database type name for
     * each non-auto-increment column of tableName. It then adds a "COLUMN_NAMES" entry with those
     * names comma-joined in table order. Only result-set metadata is read, so the table's rows are
     * not used. Failures are logged and leave whatever was already put in the map.
     */
    public void getcolNameVsTypes(String tableName, LinkedHashMap colVsTypes) {
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        try {
            // The table name is concatenated straight into the SQL, so only known table names
            // should be passed in.
            String query = "select * from " + tableName;
            // Limits the query to one row via the database-specific top-N helper; the metadata is
            // available even when the table is empty.
            query = DBQueryUtil.getTopNValues(query, 1);
            rs = AMConnectionPool.executeQueryStmt(query);
            rsmd = rs.getMetaData();
            String colName, colType;
            StringBuilder colNames = new StringBuilder();
            int colCount = rsmd.getColumnCount();
            for (int i = 1; i <= colCount; i++) {
                colName = rsmd.getColumnName(i).toUpperCase();
                colType = rsmd.getColumnTypeName(i).toUpperCase();
                // Auto-increment columns are skipped both in the type map and in the name list, so
                // callers building inserts from COLUMN_NAMES leave them to the database.
                if (!rsmd.isAutoIncrement(i)) {
                    colNames.append(colName).append(",");
                    colVsTypes.put(colName, colType);
                }
            }
            // Drops the trailing comma, e.g. "ID,NAME," becomes "ID,NAME". If no column was
            // appended, the length would be -1, setLength throws, the catch logs it, and
            // COLUMN_NAMES is not added.
            colNames.setLength(colNames.length() - 1);
            // COLUMN_NAMES shares the map with real column names, so a table column with that name
            // would be overwritten here.
            colVsTypes.put("COLUMN_NAMES", colNames.toString());
        } catch (Exception e) {
            AMLog.logOracleMonitorError("", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    //	get data from query output and store it in a string.
    public void getNameVsValues(Vector queryOutput, StringBuffer toreturn, String delimiter) {


        // The eight backup input types recognised below; each is written with spaces turned into
        // underscores, and any type not seen gets a zero line.
        String inputType[] ={"DB FULL", "RECVR AREA", "DB INCR", "DATAFILE FULL", "DATAFILE INCR","ARCHIVELOG","CONTROLFILE","SPFILE"};
        // One flag per entry of inputType, by index. The array is created once for the whole call,
        // not per inner vector, so a type seen in an earlier vector is not zero-filled for later
        // ones.
        boolean test[] = {false, false, false, false, false, false, false,false};

        // A fixed-size list view over inputType, so indexOf gives the same position used in the
        // test array.
        List<String> inputTypeList = Arrays.asList(inputType);

        // queryOutput is a Vector of Vectors of Properties, each with "name" and "value" keys. A
        // row that is not a Vector makes the cast fail; that row is logged and skipped.
        for (int j = 0; j < queryOutput.size(); j++) {
            try {
                Vector vector = (Vector) queryOutput.elementAt(j);
                Iterator itr = vector.iterator();
                while (itr.hasNext()) {
                    try {
                        Properties props = (Properties) itr.next();
                        // Renames a few known statistic names to fixed upper-case or camelCase
                        // keys. The first six need an exact-case match; the three lag and
                        // finish-time names match in any case. Other names pass through unchanged.
                        String name = props.getProperty("name");
                        String value = props.getProperty("value");
                        if ("cache hit percentage".equals(name)) {
                            name = "CACHE_HIT_PERCENTAGE";
                        } else if ("total PGA inuse".equals(name)) {
                            name = "TOTAL_PGA_USED";
                        } else if ("total PGA allocated".equals(name)) {
                            name = "TOTAL_PGA_ALLOCATED";
                        } else if ("maximum PGA allocated".equals(name)) {
                            name = "MAX_PGA_ALLOCATED";
                        } else if ("total freeable PGA memory".equals(name)) {
                            name = "TOTAL_FREEABLE_PGA";
                        } else if ("PGA memory freed back to OS".equals(name)) {
                            name = "PGA_FREED_BACK";
                        }else if ("apply finish time".equalsIgnoreCase(name)) {
                            name = "applyfinishTime";
                        }else if ("apply lag".equalsIgnoreCase(name)) {
                            name = "applyLag";
                        }else if ("transport lag".equalsIgnoreCase(name)) {
                            name = "transportLag";
                        }else if(inputTypeList.contains(name)){
                            test[inputTypeList.indexOf(name)] = true;
                            name = name.replace(" ", "_");
                        }
                        // With delimiter "=", name "cache hit percentage" and value " 97.5 ", this
                        // appends "CACHE_HIT_PERCENTAGE=97.5". A null value throws at trim, and
                        // the inner catch logs it and skips only that entry.
                        toreturn.append(name + delimiter + value.trim() + "\n");
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("", e);
                    }
                }

                // Backup input types that were not reported get a zero value
                for (int i = 0; i < inputType.length; i++) {
                    // Runs after each inner vector. With delimiter "=" and no SPFILE row seen, it
                    // appends "SPFILE=0". With two inner vectors, types missing from both are
                    // zero-filled twice.
                    if (!test[i]) {
                        toreturn.append(inputType[i].replace(" ","_")+delimiter+"0"+"\n");
                    }
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("", e);
            }
        }
    }

    /**
     * Decides whether tableName is collected this cycle by mapping it to a flag key in dcStatus,
     * several tables sharing one key. The default is true: a null dcStatus, an unmapped table with
     * no same-named key, or any exception all give true. A mapped key that is missing makes the
     * Boolean cast yield null, and unboxing throws before the assignment, so true stays and an
     * error is logged.
     */
    public boolean collectDataNow(Properties dcStatus, String tableName) {
        // Start at true so that anything not explicitly switched off is collected.
        boolean toreturn = true;
        // Inside the try, a null tableName throws at its first equals and the catch leaves the
        // result true.
        if (dcStatus != null) {
            try {
                if (tableName.equals("DATABASESIZESTATISTICS")) {
                    // Values must be Boolean objects; a String "false" stored in the Properties
                    // throws ClassCastException and the table is collected anyway.
                    toreturn = (Boolean) dcStatus.get("DatabaseSizeStatistics");
                } else if (tableName.equals("DBABLOCKERS") || tableName.equals("DBAWAITERS") || tableName.equals("LOCKSTATICS")) {
                    toreturn = (Boolean) dcStatus.get("LOCKANDWAITS");
                } else if (!tableName.equals("OracleRPODetails") && !tableName.equals("LogicalStandByGapDetails")) {
                    if (tableName.equals("OracleLogApplyGap")) {
                        toreturn = (Boolean) dcStatus.get("OracleLogApplyGap");
                    } else if (tableName.equals("OracleBlockCorruption") || tableName.equals("OracleBackupJobsStats") || tableName.equals("OracleBackUpJobsCount")) {
                        toreturn = (Boolean) dcStatus.get("OracleBackUpJobs");
                    } else if (tableName.equals("TABLESPACESTATUS") || tableName.equals("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                        toreturn = (Boolean) dcStatus.get("TableSpaceDetailsAndStatus");
                    } else if (tableName.equals("DataFiles")) {
                        toreturn = (Boolean) dcStatus.get("PerformanceOfDatafiles");
                    } else if (tableName.startsWith("OracleRecoveryAreaUsage")) {
                        toreturn = (Boolean) dcStatus.get("OracleRecoveryArea");
                    } else if (tableName.equals("OracleAlertLogList")) {
                        toreturn = (Boolean) dcStatus.get("OracleAlertLog");
                    } else if (tableName.equals("OracleScheduledJobs")) {
                        toreturn = (Boolean) dcStatus.get("OracleScheduledJobs");
                    } else if (tableName.equals("REDOPERFORMANCE") || tableName.equals("REDODETAILS")) {
                        toreturn = (Boolean) dcStatus.get("OracleRedoLog");
                    } else if (tableName.equals("OracleRedoLogGroups") || tableName.equals("OracleRedoLogMembers")) {
                        toreturn = (Boolean) dcStatus.get("OracleRedoLog");
                    } else if (tableName.equals("BUFFERGETS")) {
                        toreturn = (Boolean) dcStatus.get("BUFFERGETS");
                    } else if (tableName.equals("DISKREADS")) {
                        toreturn = (Boolean) dcStatus.get("DISKREADS");
                    } else if (tableName.equals("OracleUsers")) {
                        toreturn = (Boolean) dcStatus.get("OracleUser");
                    } else if (tableName.equals("SESSIONINFO") || tableName.equals("SESSIONWAITS") || tableName.equals("SESSIONSUMMARY")) {
                        toreturn = (Boolean) dcStatus.get("OracleSessionDetails");
                    } else if (tableName.equals("OracleDBLinks")) {
                        toreturn = (Boolean) dcStatus.get("OracleDBLinks");
                    } else if (tableName.equals("OracleInvalidIndexes")) {
                        toreturn = (Boolean) dcStatus.get("InvalidIndexes");
                    } else if (tableName.equals("BLOCKEDSESSIONS")) {
                        toreturn = (Boolean) dcStatus.get("BLOCKEDSESSIONS");
                    }else if(tableName.equals("ActiveLongRunningQueryDetails") || tableName.equals("InActiveLongRunningQueryDetails")){
                        toreturn = (Boolean) dcStatus.get("longRunningQuery");
                    } else if (tableName.equals("QueryExecutionPlanDetails")) {
                        toreturn = (Boolean) dcStatus.get("queryPlanExecution");
                    } else if (tableName.equals("OracleStaleObjects")) {
                        toreturn = (Boolean) dcStatus.get("OracleStaleObjects");
                    }  else if (tableName.equals("OracleInvalidObjects")) {
                        toreturn = (Boolean) dcStatus.get("InvalidObjects");
                    } else if (dcStatus.get(tableName) != null) {
                        toreturn = (Boolean) dcStatus.get(tableName);
                    }
                } else {
                    toreturn = (Boolean) dcStatus.get("rpoDetails");
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("", e);
            }
        }
        return toreturn;
    }

    /**
     * PDB counterpart of collectDataNow with OraclePDB-prefixed flag keys for size, locks,
     * tablespaces, jobs, buffer gets, disk reads, sessions, segments and datafiles. It keeps the
     * same defaults: true for a null dcStatus, for an unmapped name without its own key, and when
     * a mapped key is missing or not a Boolean.
     */
    public boolean collectDataNowForPDB(Properties dcStatus, String tableName)
    {
        // True unless a flag found below says otherwise.
        boolean toreturn = true;
        if (dcStatus != null)
        {
            try
            {
                if(tableName.equals("DATABASESIZESTATISTICS"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBDatabaseSizeStatistics");
                }
                else if(tableName.equals("DBABLOCKERS") ||tableName.equals("DBAWAITERS") || tableName.equals("LOCKSTATICS"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBLockAndWaits");
                }
                else if(tableName.equals("TABLESPACESTATUS") || tableName.equals("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBTableSpaceDetailsAndStatus");
                }
                else if(tableName.equals("OracleScheduledJobs"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBScheduledJobs");
                }
                else if(tableName.equals("BUFFERGETS"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBBufferGets");
                }
                else if(tableName.equals("DISKREADS"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBDiskReads");
                }
                else if(tableName.equals("SESSIONINFO") || tableName.equals("SESSIONWAITS") || tableName.equals("SESSIONSUMMARY"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBSessionDetails");
                }
                else if(tableName.equals("OracleSegments"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBSegments");
                }
                else if(tableName.equals("DataFiles"))
                {
                    toreturn = (Boolean) dcStatus.get("OraclePDBPerformanceOfDatafiles");
                }
                else if(tableName.equals("OracleUsers"))
                {
                    // From here the keys match those of collectDataNow, so users, DB links,
                    // invalid indexes, blocked sessions, stale objects and invalid objects share
                    // their flags with non-PDB monitors.
                    toreturn = (Boolean) dcStatus.get("OracleUser");
                }
                else if(tableName.equals("OracleDBLinks"))
                {
                    toreturn = (Boolean) dcStatus.get("OracleDBLinks");
                }
                else if(tableName.equals("OracleInvalidIndexes"))
                {
                    toreturn = (Boolean)dcStatus.get("InvalidIndexes");
                }
                else if(tableName.equals("BLOCKEDSESSIONS"))
                {
                    toreturn = (Boolean) dcStatus.get("BLOCKEDSESSIONS");
                }
                else if (tableName.equals("OracleStaleObjects")) {
                    toreturn = (Boolean) dcStatus.get("OracleStaleObjects");
                }else if (tableName.equals("OracleInvalidObjects")) {
                        toreturn = (Boolean) dcStatus.get("InvalidObjects");
                }
                else if (dcStatus.get(tableName) != null)
                {
                    toreturn = (Boolean) dcStatus.get(tableName);
                }
            }
            catch (Exception e)
            {
                AMLog.logOracleMonitorError("", e);
            }
        }
        return toreturn;
    }

    /**
     * Returns the largest RECORD_ID among the alert-log rows written at the latest collection time
     * for resourceid. It gives 0 when the table name is rejected, no row matches, or the query
     * fails. Callers can use it as the high-water mark of alert-log records already stored.
     */
    public int getMaxRecordID(int resourceid,String monitorType,long collectionTime) {
        ResultSet rs = null;
        int maxRec = 0;

        ConfMonitorUtil util = new ConfMonitorUtil();
        // Resolves the physical table for the OracleAlertLogList tabular data of this monitor
        // type; the lookup is done by ConfMonitorUtil.
        String actualTableName = util.getCurrentTabularTableName(monitorType,"OracleAlertLogList",2);

        // A null result skips the query entirely and the method returns 0.
        String tableName = AMSecurityUtil.matchTableNamePattern(actualTableName);

        if (tableName != null) {
            // The subquery finds the newest COLLECTIONTIME for this resource, and the outer query
            // takes max(RECORD_ID) only among that resource's rows at that time. E.g. rows (t1,
            // 40) and (t2, 55), (t2, 57) give 57.
            String maxRecordQuery = "select max(" + DBQueryUtil.escapeDBColumn("RECORD_ID") + ") from " + tableName + " where COLLECTIONTIME=(select max(collectiontime) from " + tableName + " where RESOURCEID = '" + resourceid + "')" + " and RESOURCEID ="+resourceid;
            try {

                rs = AMConnectionPool.executeQueryStmt(maxRecordQuery);
                if (rs.next()) {
                    // When no rows match, max returns SQL NULL and JDBC getInt reports it as 0.
                    maxRec = rs.getInt(1);
                }
            } catch (Exception exc) {
                AMLog.logOracleMonitorError("[OracleDataCollectionUtil getMaxRecordID] resourceid : " + resourceid, exc);
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        // 0 doubles as "nothing stored" and "lookup failed"; the error case is only visible in the
        // log.
        return maxRec;
    }

    /**
     * One-time migration of the OraclePDB monitors of Oracle RAC monitors to the common data container instance.
     * <p>
     * For every RAC that has a common data container instance, the OraclePDB monitors under its
     * ORACLE-DB-server instances are grouped by PDB name:
     * 1. Shared PDB mapping: the OraclePDB monitored under the common container instance is
     *    mapped under every ORACLE-DB-server instance of the group.
     * 2. Duplicate cleanup: OraclePDB monitors of the same name under the other instances are deleted.
     * Groups without an OraclePDB under the common container instance are left unchanged.
     * <p>
     * Runs once, protected by global config {@code am.oracle.rac.pdb.common.container.migrated};
     * on a fresh start only the flag is set.
     */
    public static void migrateOracleRACPDBsToCommonContainer() {
        // Global-config key whose presence marks the migration as done; it is checked and written
        // through DBUtil.
        final String migrationKey = "am.oracle.rac.pdb.common.container.migrated";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A fresh installation has no RAC data to repair, so only the done flag is stored.
            if(NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            }
            // Any stored value counts as done; the value itself is not compared.
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            // Per-type argument tables are named AM_ARGS_ plus the base id of ORACLE-RAC. A
            // non-numeric base id throws here, the flag is not stored, and the migration runs
            // again on the next call.
            int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
            // The column name is escaped by DBQueryUtil for the target database.
            final String commonContainerColumn = DBQueryUtil.escapeDBColumn("commonDataContainerResID");

            // Rows are ordered so that, within each RAC and PDB name, the common container instance comes first
            String sql = "SELECT racArgs.RESOURCEID AS RAC_RESID, racArgs." + commonContainerColumn + " AS CONTAINER_RESID, "
                    + " pcInst.CHILDID AS INST_RESID, moPDB.RESOURCEID AS PDB_RESID, moPDB.RESOURCENAME AS PDB_NAME"
                    + " FROM AM_ARGS_" + racBaseid + " racArgs"
                    + " JOIN AM_PARENTCHILDMAPPER pcInst ON pcInst.PARENTID = racArgs.RESOURCEID"
                    + " JOIN AM_ManagedObject moInst ON moInst.RESOURCEID = pcInst.CHILDID AND moInst.TYPE='ORACLE-DB-server' "
                    + " JOIN AM_PARENTCHILDMAPPER pcPdb ON pcPdb.PARENTID = moInst.RESOURCEID"
                    + " JOIN AM_ManagedObject moPDB ON moPDB.RESOURCEID = pcPdb.CHILDID AND moPDB.TYPE='OraclePDB'"
                    + " WHERE racArgs." + commonContainerColumn + " IS NOT NULL"
                    + " AND racArgs." + commonContainerColumn + " > 0"
                    + " ORDER BY RAC_RESID, PDB_NAME, CASE WHEN pcInst.CHILDID = racArgs." + commonContainerColumn
                    + " THEN 0 ELSE 1 END, PDB_RESID";
            // One row per RAC, ORACLE-DB-server instance and OraclePDB child. Instances with no
            // OraclePDB child produce no row, so only instances that host a PDB of a given name
            // are in that group.
            ps = AMConnectionPool.getPreparedStatement(sql);
            rs = AMConnectionPool.executeQuery(ps);

            // Running state of the group being collected. currentPdbResId is the PDB found under
            // the common container instance, or null if there is none. duplicatePdbResIds holds
            // the other PDB monitors of the same name.
            String currentGroupKey = null;
            String currentPdbResId = null;
            String currentPdbName = null;
            long currentContainerResId = -1;
            long currentRacResId = -1;
            ArrayList<Long> currentInstanceResIds = new ArrayList<>();
            ArrayList<String> duplicatePdbResIds = new ArrayList<>();

            int sharedMappingCount = 0;
            int deletedCount = 0;

            while (rs.next()) {
                long racResId = rs.getLong("RAC_RESID");
                long containerResId = rs.getLong("CONTAINER_RESID");
                long instResId = rs.getLong("INST_RESID");
                String pdbResId = String.valueOf(rs.getLong("PDB_RESID"));
                String pdbName = rs.getString("PDB_NAME");
                // Rows arrive sorted by RAC, then PDB name, so equal keys are consecutive and a
                // change of key means the previous group is complete. E.g. RAC 100 and PDB "PDB1"
                // give "100::PDB1".
                String groupKey = racResId + "::" + pdbName;

                // The RAC's common container is itself one of its instance resource ids.
                boolean isCommonContainerInstance = (instResId == containerResId);

                // First row of a new group. Because of the CASE ordering, it is the common
                // container instance's row whenever that instance has a PDB of this name.
                if (!groupKey.equals(currentGroupKey)) {
                    // Flush previous group
                    if (currentGroupKey != null) {
                        // The finished group is reconciled before its state is reset. Reconcile
                        // catches its own errors, so one failing group does not stop the others.
                        int[] counts = reconcileOracleRACPDBGroup(currentRacResId, currentContainerResId, currentInstanceResIds, currentPdbResId, currentPdbName, duplicatePdbResIds);
                        sharedMappingCount += counts[0];
                        deletedCount += counts[1];
                    }
                    currentGroupKey = groupKey;
                    // If the first row is not from the container, the group has no shared PDB.
                    // currentPdbResId stays null, and reconcile later does nothing for this group.
                    currentPdbResId = isCommonContainerInstance ? pdbResId : null;
                    currentContainerResId = containerResId;
                    currentRacResId = racResId;
                    currentPdbName = pdbName;
                    currentInstanceResIds.clear();
                    currentInstanceResIds.add(instResId);
                    duplicatePdbResIds.clear();
                    // When the group opens on a non-container row, its PDB is queued as a
                    // duplicate; reconcile ignores the queue because currentPdbResId is null.
                    if(!isCommonContainerInstance){
                        duplicatePdbResIds.add(pdbResId);
                    }
                } else {
                    // An instance can appear in several rows of a group, such as when it already
                    // holds the shared PDB and a duplicate; it is kept only once.
                    if (!currentInstanceResIds.contains(instResId)) {
                        currentInstanceResIds.add(instResId);
                    }
                    // A second container row in the same group replaces the recorded shared PDB id
                    // with the later one by PDB_RESID order.
                    if (isCommonContainerInstance) {
                        currentPdbResId = pdbResId;
                    } else if (!pdbResId.equals(currentPdbResId)) {
                        duplicatePdbResIds.add(pdbResId);
                    }
                }
            }
            // Flush last group
            if (currentGroupKey != null) {
                int[] counts = reconcileOracleRACPDBGroup(currentRacResId, currentContainerResId, currentInstanceResIds, currentPdbResId, currentPdbName, duplicatePdbResIds);
                sharedMappingCount += counts[0];
                deletedCount += counts[1];
            }

            // Stored even if some groups failed inside reconcile, so those groups are not retried;
            // only an exception in this method leaves the flag unset.
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            AMLog.debug("AMServicePackFixes18 :: migrateOracleRACPDBsToCommonContainer() :: Completed. Shared PDB mapping count = " + sharedMappingCount + ", deleted duplicate PDB count = " + deletedCount);
        } catch (Exception e) {
            // Logs the message for a quick trace and then the full exception; the method does not
            // rethrow.
            AMLog.logOracleMonitorDebug("AMServicePackFixes18 :: migrateOracleRACPDBsToCommonContainer() :: Exception :: " + e.getMessage());
            AMLog.logOracleMonitorError("", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Ensures the shared PDB is mapped under every ORACLE-DB-server of the group and
     * removes the duplicate OraclePDB monitors for the same PDB name.
     * Nothing is done when no PDB was found under the common container instance.
     *
     * @return int array where index 0 = newly added shared mapping count, index 1 = deleted duplicate PDB count
     */
    private static int[] reconcileOracleRACPDBGroup(long racResId, long commonContainerResId, List<Long> instanceResIds, String currentPdbResId, String pdbName, List<String> duplicatePdbResIds) {
        // counts[0] is mappings added and counts[1] is monitors handed for deletion; both stay 0
        // when the group is skipped or fails early.
        int[] counts = new int[]{0, 0};
        try {
            // Without a PDB under the common container there is nothing to share, so duplicates
            // are kept too and no monitor is removed.
            if(currentPdbResId == null || commonContainerResId <= 0){
                return counts;
            }
            // The id came from rs.getLong and was turned into a String, so parsing it back cannot
            // fail here.
            long currentPdbResIdLong = Long.parseLong(currentPdbResId);
            // Ensure the shared PDB is mapped under every ORACLE-DB-server of this RAC
            for (Long instanceResId : instanceResIds) {
                // Only instances in the group are visited. In the 201 and 202 example, 201 already
                // has PDB 301, so only 202 gets a new mapping and counts[0] becomes 1.
                if (!DBUtil.isParentChildMapped(instanceResId, currentPdbResIdLong)) {
                    // Both ids are narrowed to int for this call, as the DBUtil mapper method
                    // takes int resource ids.
                    DBUtil.insertParentChildMapper(instanceResId.intValue(), (int)currentPdbResIdLong);
                    counts[0]++;
                    AMLog.debug("AMServicePackFixes18 :: reconcileOracleRACPDBGroup() :: Added shared OraclePDB resourceid " + currentPdbResIdLong + " (PDB=" + pdbName + ") under ORACLE-DB-server resourceid " + instanceResId + " for RAC resourceid " + racResId);
                }
            }

            // Remove any duplicate OraclePDB monitors for the same PDB name.
            if (!duplicatePdbResIds.isEmpty()) {
                // Resource ids are passed as strings, matching the String[] parameter of
                // DataCollectionDBUtil.deleteMonitor.
                String[] resIds = duplicatePdbResIds.toArray(new String[0]);
                DataCollectionDBUtil.deleteMonitor(resIds, new Properties(),"OraclePDB");
                // Counts every id passed in, not a result returned by deleteMonitor, so the total
                // reflects requested deletions.
                counts[1] += resIds.length;
                AMLog.debug("AMServicePackFixes18 :: reconcileOracleRACPDBGroup() :: Deleted duplicate OraclePDB monitor(s) for RAC resourceid " + racResId + ", PDB=" + pdbName + " => " + duplicatePdbResIds);
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorDebug("AMServicePackFixes18 :: reconcileOracleRACPDBGroup() :: Exception while reconciling RAC resourceid " + racResId + ", PDB=" + pdbName + " :: " + e.getMessage());
            AMLog.logOracleMonitorError("", e);
        }
        // After an exception, counts holds whatever was tallied before it, e.g. mappings added
        // before a failed delete.
        return counts;
    }

}
