/*
 * Creates the partitioned table for a SQL Server partition setup when the schema is not yet marked
 * as created, placing it on the scheme named after the table plus _PS and adding an optional
 * index. When data must be migrated, the table is built under a _temp name beside the original,
 * which PartitionMigrationHandler later fills and swaps in. Otherwise the original is dropped and
 * recreated. Success is recorded in AM_PARTITION_TABLE_SCHEMA.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;

/**
 * 
 * Executes the create table script to create partition tables
 *
 */

public class MSSQLTableCreationHandler extends PartitionChainHandler {
    public MSSQLTableCreationHandler(PartitionMetaInfo partitionMetaInfo) {

        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        PartitionMetadata partitionMetadata = this.partitionMetaInfo.getPartitionMetadata();
        boolean isMigrationNeeded = this.partitionMetaInfo.getMigrationData().isMigrationRequired();
        boolean isSchemaCreated = this.partitionMetaInfo.getSchema().isSchemaCreated();
        if (!isSchemaCreated) {
            String schemaCreationQuery = this.partitionMetaInfo.getSchema().getSchemaCreationQuery();
            String tableName = partitionMetadata.getTableName();
            String partitionKey = partitionMetadata.getPartitionKey();
            String tempTableName = tableName;
            if(isMigrationNeeded) {
            	 tempTableName = tableName + "_temp";
                 // Every occurrence of the table name in the create script is rewritten, so the
                 // script builds the temp table instead; for ORDERS it would create ORDERS_temp.
                 schemaCreationQuery = schemaCreationQuery.replace(tableName, tempTableName);
            }
            // The scheme name keeps the original table name even for the temp table, because
            // PartitionFunctionAndSchemeHandler creates tableName_PS and has to run before this
            // step.
            schemaCreationQuery = schemaCreationQuery + " ON " + tableName + "_PS(" + partitionKey + ")";
            try {
            	/*
            	If migration is needed, the original table still holds data, so it is kept and the partitioned table is created as a temp table
            	 */
            	if(!isMigrationNeeded){
                	AMPartitionHelper.dropTableSafely(tableName);
            	}
                AMConnectionPool.executeUpdateStmt(schemaCreationQuery);

                String indexColumns = this.partitionMetaInfo.getPartitionMetadata().getIndexColumns();
                if (indexColumns != null && !indexColumns.isEmpty()) {
                    // The index name is derived from the original table name, but the index itself
                    // goes on the table just created, which may be the temp table.
                    String indexName = TablePartitionInitilizationHelper.getIndexName(tableName, indexColumns);
                    String createIndexQuery = "CREATE INDEX " +
                            AMSecurityUtil.matchTableNamePattern(indexName) + " ON " +
                            AMSecurityUtil.matchTableNamePattern(tempTableName) + " (" +
                            AMSecurityUtil.matchMultipleTableNamePattern(indexColumns) + ")";
                    AMConnectionPool.executeUpdateStmt(createIndexQuery);
                }

                // Reached only when creation and indexing succeed; on any exception the flag stays
                // unset, so a later run repeats the whole step.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATED = '" + AMPartitionConstants.SCHEMA_CREATION_STATUS.YES + "' WHERE TABLE_NAME = '" + tableName + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
