package com.calvodex.appmanager.pgdump;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The PostgreSQL dump migration of the reports data (AMServerFramework schedules it at start on
 * PostgreSQL; AMDataArchiverImpl archives the availability data only once it is complete) and, on
 * the other databases, the drop of the reports table's unwanted columns.
 */
public class AMPgsqlDumpUtil {

    /**
     * One instance shared by every caller, created when the class loads.
     */
    private static final AMPgsqlDumpUtil INSTANCE = new AMPgsqlDumpUtil();

    public static AMPgsqlDumpUtil getInstance() {
        return INSTANCE;
    }

    // What the migration moves and which reports-table columns are unwanted are not in the tree: nothing is moved or dropped, and the migration counts as complete.
    public void scheduleMigration() {
        AMLog.debug("AMPgsqlDumpUtil :: scheduleMigration : nothing to migrate");
    }

    public void dropUnWantedColumnsInReportsTable() {
        AMLog.debug("AMPgsqlDumpUtil :: dropUnWantedColumnsInReportsTable : no column to drop");
    }

    /**
     * Always true, so nothing that waits on this migration (the availability data archiving) is
     * ever held back by it.
     */
    public boolean isMigrationCompleted() {
        return true;
    }
}
