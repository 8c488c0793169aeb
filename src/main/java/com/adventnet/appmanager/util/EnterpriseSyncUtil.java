/*
 * Registers tables for enterprise replication by writing one row per table into
 * AM_SYNC_TABLE_DETAILS, and deletes those rows to take a table out of sync. Callers get a builder
 * from initializeSync, chain the optional setters, and call start, which hands the builder's
 * fields to startSync for the insert. Row IDs come from getNewID, which gives the admin server and
 * the managed servers separate ID ranges. Failures are logged and not rethrown, so start can
 * report them only through its false return.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
  *
  * Utility class to add/sync new table's in existing enterprise replication mechanism.
  * Initially prepare the Builder object with the neccessary details and start the sync
  * 
  *	example : EnterpriseSyncUtil.initializeSync(tablePrefix, tableName, syncColumn, conditionColumn).setLimit(limit).start();
  */


public class EnterpriseSyncUtil {

    /**
     * Values written into the table-type and sync-mode columns of the detail row.
     */
    private static final String STATICTABLE = "STATICTABLE", DYNAMICTABLE = "DYNAMICTABLE", QUICKSYNC = "QUICKSYNC", NORMALSYNC = "NORMALSYNC";


    /**
     * Sets the table type to DYNAMICTABLE; use the five-argument form to mark a static table.
     */
    public static EnterpriseSyncBuilder initializeSync(String tablePrefix, String tableName, String syncColumn, String conditionColumn) {
        return new EnterpriseSyncBuilder(tablePrefix, tableName, syncColumn, conditionColumn, DYNAMICTABLE);
    }

    public static EnterpriseSyncBuilder initializeSync(String tablePrefix, String tableName, String syncColumn, String conditionColumn, boolean isStaticTable) {
        return new EnterpriseSyncBuilder(tablePrefix, tableName, syncColumn, conditionColumn, isStaticTable?STATICTABLE:DYNAMICTABLE);
    }

    /**
     * Deletes every detail row whose TABLENAME matches, so a table registered twice loses both
     * rows; errors are only logged.
     */
    public static void removeTableFromSync(String tableName) {

        PreparedStatement psQuery = null;

        try {

            psQuery = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SYNC_TABLE_DETAILS WHERE TABLENAME=?");
            psQuery.setString(1, tableName);
            AMConnectionPool.executeUpdateStmt(psQuery);

        }catch (Exception e) {

                AMLog.logSyncDebug("EnterpriseSyncUtil : removeSyncTable() : "+" Exception while remove the sync table Error :"+e.getMessage());
                e.printStackTrace();

        }finally {

            AMConnectionPool.closePreparedStatement(psQuery);

        }

    }

    private static boolean startSync(EnterpriseSyncBuilder newSync) {
    
        // The statement has eleven positional values and no column list, so the bind order below
        // must match the table's column order exactly.
        String query = "INSERT INTO AM_SYNC_TABLE_DETAILS VALUES(?,?,?,?,?,?,?,?,?,?,?)";

        PreparedStatement psQuery = null;

        try {

            psQuery = AMConnectionPool.getPreparedStatement(query);
            // Bound in order: ID, start ID, prefix, name, type, sync column, condition column,
            // mode, TOCREATE or TOSYNC state, row limit, and the creation time in milliseconds.
            psQuery.setLong(1, getNewID());
            psQuery.setLong(2, newSync.startID);
            psQuery.setString(3, newSync.tablePrefix);
            psQuery.setString(4, newSync.tableName);
            psQuery.setString(5, newSync.tableType);
            psQuery.setString(6, newSync.syncColumn);
            psQuery.setString(7, newSync.conditionColumn);
            psQuery.setString(8, newSync.isQuickSync?QUICKSYNC:NORMALSYNC);
            psQuery.setString(9, newSync.toCreateTable?"TOCREATE":"TOSYNC");
            psQuery.setLong(10, newSync.limit); 
            psQuery.setLong(11, System.currentTimeMillis()); 
            AMConnectionPool.executeUpdateStmt(psQuery);

        }catch (Exception e) {

            AMLog.logSyncDebug("EnterpriseSyncUtil : startSync() : "+" Exception while inserting the sync table Error :"+e.getMessage());
            e.printStackTrace();
            // False comes only from an exception; the update count is not checked.
            return false;

        }finally {

            AMConnectionPool.closePreparedStatement(psQuery);

        }

        return true;

    }

    /**
     * The admin server takes IDs from rows below 10000000 and managed servers from rows at or
     * above it; a server that is neither gets 1.
     */
    private static long getNewID() {
        
        int syncTableID = 1;

        if (EnterpriseUtil.isAdminServer()) {
            syncTableID = DBQueryUtil.getIncrementedID("ID", "AM_SYNC_TABLE_DETAILS", "ID < 10000000");
            // A result of zero or less becomes 1, so the first admin row gets ID 1.
            return syncTableID <= 0?1:syncTableID;
        }
        else if (EnterpriseUtil.isManagedServer()) {
            syncTableID = DBQueryUtil.getIncrementedID("ID", "AM_SYNC_TABLE_DETAILS", "ID >= 10000000");
            // When the lookup gives 1 or less, a managed server starts in its own block: with
            // index 2 the first ID is 2*RANGE+1.
            return syncTableID <= 1?(EnterpriseUtil.RANGE*EnterpriseUtil.getManagedServerIndex())+1:syncTableID;
        }
        return syncTableID;

    }

    /**
     * Registers a timestamped test table with limit 100 and creation on the admin server, then
     * creates the table and inserts 1000 rows keyed RANGE through RANGE+999, each with STATUS 0.
     * The sync row is written before the table exists.
     */
    public static void testSync() {

        long currentTime = System.currentTimeMillis();
        EnterpriseSyncUtil.initializeSync("TEST_SYNC_", "TEST_SYNC_"+currentTime, "RESOURCEID", "RESOURCEID").setLimit(100).createTableInAdminServer().start();
        try {
            // Any error from the CREATE is ignored and the inserts still run.
            AMConnectionPool.executeUpdateStmt("create table TEST_SYNC_"+currentTime+"(RESOURCEID BIGINT NOT NULL,STATUS INTEGER,PRIMARY KEY (RESOURCEID))");
        }catch (Exception e) {
        }

        for (int i = 0; i < 1000; i ++) {
                try {
                AMConnectionPool.executeUpdateStmt("INSERT INTO TEST_SYNC_"+currentTime+" VALUES("+(EnterpriseUtil.RANGE+i)+",0)");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds the settings for one sync row; the fields are package-private so startSync reads them
     * directly. Defaults are limit 10000, startID -1, normal sync mode and TOSYNC.
     */
    public static class EnterpriseSyncBuilder {

        String tablePrefix = "";
        String tableName = "";
        String syncColumn = "";
        String conditionColumn = "";
        String tableType = "";
        long limit = 10000;
        long startID = -1;
        boolean isQuickSync = false;
        boolean toCreateTable = false;

        EnterpriseSyncBuilder(String tablePrefix, String tableName, String syncColumn, String conditionColumn, String tableType) {

            this.tablePrefix = tablePrefix;
            this.tableName = tableName;
            this.syncColumn = syncColumn;
            this.conditionColumn = conditionColumn;
            this.tableType = tableType;

        }

        public EnterpriseSyncBuilder setLimit(long limit) {
            this.limit = limit;
            return this;
        }

        public EnterpriseSyncBuilder setQuickSyncMode() {
            this.isQuickSync = true;
            return this;
        }

        public EnterpriseSyncBuilder createTableInAdminServer() {

            this.toCreateTable = true;
            return this;
        }

        public EnterpriseSyncBuilder setStartID(long startID) {
            this.startID = startID;
            return this;
        }

        /**
         * Each call inserts a new row, so calling start twice registers the table twice; returns
         * true when the insert ran without an exception.
         */
        public boolean start() {

            return EnterpriseSyncUtil.startSync(this);
        }

    }

}
