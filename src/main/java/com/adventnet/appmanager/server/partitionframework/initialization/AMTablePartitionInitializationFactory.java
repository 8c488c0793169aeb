package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.DBQueryUtil;

/**
 * Chooses the database-specific partition initializer; callers get null on any database other than
 * MSSQL or PostgreSQL and must check before use.
 */
public class AMTablePartitionInitializationFactory {

    /**
     * Returns the appropriate partition initializer based on the database type
     * @return AMTablePartitionInitializer instance or null if database is not supported
     */
    public static AMTablePartitionInitializer getAMTablePartitionInitializer() {
        if (DBQueryUtil.isMssql()) {
            return new MSSQLPartitionInitializer();
        } else if (DBQueryUtil.isPgsql()) {
            return new PostgresPartitionInitializer();
        }
        return null;
    }
}
