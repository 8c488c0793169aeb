/*
 * Holds migration state for one partitioned table, with a boolean flag derived from the status
 * string each time the status is set. Table names go through AMSecurityUtil.matchTableNamePattern
 * when read, not when stored.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.util.Objects;

public class AMPartitionMigrationData {

    private String partitionTableName;
    private String migrationStatus;
    private String oldTableName;

    private boolean isMigrationRequired;

    public String getPartitionTableName() {
        return AMSecurityUtil.matchTableNamePattern(partitionTableName);
    }

    public void setPartitionTableName(String partitionTableName) {
        this.partitionTableName = partitionTableName;
    }

    public void setMigrationStatus(String migrationStatus) {
        this.migrationStatus = migrationStatus;
        // Keeps the flag in step with the status; this is the only setter that updates both
        // fields.
        this.setMigrationRequired(this.migrationStatus);
    }


    public String getOldTableName() {
        return AMSecurityUtil.matchTableNamePattern(oldTableName);
    }

    public void setOldTableName(String oldTableName) {
        this.oldTableName = oldTableName;
    }

    public boolean isMigrationRequired(){ return isMigrationRequired; }

    public void setMigrationRequired(String migrationStatus) { AMLog.debug("set migration status:  "+migrationStatus);
        // The comparison is case-sensitive: null or "COMPLETED" gives false, while "completed" or
        // "NOT_YET_MIGRATED" gives true.
        this.isMigrationRequired = Objects.nonNull(migrationStatus) && !AMPartitionConstants.PARTITION_MIGRATION_STATUS.COMPLETED.name().equals(migrationStatus);
    }



}
