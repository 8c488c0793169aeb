/*
 * Returns the cleaner for the configured database, SQL Server or PostgreSQL, and null for any
 * other database, so callers must check for null.
 */
package com.adventnet.appmanager.server.partitionframework.cleanup;

import com.adventnet.appmanager.db.DBQueryUtil;

public class PartitionsCleanerFactory {
    public static PartitionsCleanupManager getPartitionsCleaner() {
        if(DBQueryUtil.isMssql()) {
            return new MSSQLPartitionsCleaner();
        } else if(DBQueryUtil.isPgsql()) {
            return new PostgresSQLPartitionsCleaner();
        }
        return null;
    }
}
