/*
 * Carries a table's schema creation query and two flags parsed from stored status strings. Unlike
 * the migration data class, both parses ignore case, and anything unrecognized, including null,
 * counts as false.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;

public class AMPartitionSchema {

    private String tableName;
    private String schemaCreationQuery;
    /**
     * Package-private, and false until a setter parses a status.
     */
    boolean isSchemaCreated = false;
    boolean isMigrationNeeded = false;

    public String getTableName() {
        return AMSecurityUtil.matchTableNamePattern(tableName);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSchemaCreationQuery() {
        return schemaCreationQuery;
    }

    public void setSchemaCreationQuery(String schemaCreationQuery) {
        this.schemaCreationQuery = schemaCreationQuery;
    }

    public boolean isSchemaCreated() { return isSchemaCreated; }

    public void setSchemaCreated(String isSchemaCreated) {
        // Only "YES" in any case sets true, so "yes" gives true while "NO", null or "Y" give
        // false.
        if(AMPartitionConstants.SCHEMA_CREATION_STATUS.YES.name().equalsIgnoreCase(isSchemaCreated)) {
            this.isSchemaCreated = true;
        }else{
            this.isSchemaCreated = false;
        }
    }

    public boolean isMigrationNeeded(){ return isMigrationNeeded; }
    public void setMigrationNeeded(String isMigrationNeeded) {
        // Only "NOT_YET_MIGRATED" in any case means migration is needed; "COMPLETED" or null gives
        // false.
        if(AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED.name().equalsIgnoreCase(isMigrationNeeded)) {
            this.isMigrationNeeded = true;
        }else {
            this.isMigrationNeeded = false;        }
    }

}
