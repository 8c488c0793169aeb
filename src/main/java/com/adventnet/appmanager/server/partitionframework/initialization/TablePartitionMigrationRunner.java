/*
 * Runs partition data migration as a Runnable task: gets the initializer matching the current
 * database from the factory, calls its migration step, and logs any exception instead of throwing
 * it.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.logging.AMLog;

public class TablePartitionMigrationRunner implements Runnable {

    @Override
    public void run() {
        try {
            AMLog.debug("Starting delayed partition data migration process");
            AMTablePartitionInitializer initializer = AMTablePartitionInitializationFactory.getAMTablePartitionInitializer();
            // Does nothing beyond a debug log when partitioning is disabled; otherwise runs one
            // migration handler per pending table.
            initializer.executeMigration();
            AMLog.debug("Delayed partition data migration process completed");
        } catch (Exception e) {
            AMLog.debug("Error during delayed partition data migration: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
