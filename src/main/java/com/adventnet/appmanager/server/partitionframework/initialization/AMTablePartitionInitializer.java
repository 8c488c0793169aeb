package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionSchema;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionMigrationHandler;
import com.adventnet.appmanager.server.partitionframework.schedule.PartitionProcessScheduleHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class that loads partition metadata and runs handler chains per table, one chain at a time,
 * for schema, partition and migration work.
 */
public abstract class AMTablePartitionInitializer {

    /**
     * Each inner list is one table's chain; subclasses rebuild it on every run.
     */
    protected List<List<PartitionChainHandler>> schemaAndPartitionHandlers = new ArrayList<>();
    protected List<List<PartitionChainHandler>> migrationHandlers = new ArrayList<>();

    /**
     * Retrieves partition metadata for all tables marked as needing initialization
     * @return List of PartitionMetaInfo objects
     */
    public List<PartitionMetaInfo> getPartitionMetaInfo() {
        // Reads every NOT_INITIALIZED table with its schema row and any unfinished migration row;
        // on failure the exception is printed and a partial or empty list is returned.
        ResultSet rs = null;
        List<PartitionMetaInfo> partitionMetaInfoList = new ArrayList<>();
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT " +
                    "AM_TABLE_PARTITION_METADATA.TABLE_NAME," +
                    "AM_TABLE_PARTITION_METADATA.PARTITION_KEY," +
                    "AM_TABLE_PARTITION_METADATA.INDEX_COLUMNS," +
                    "AM_TABLE_PARTITION_METADATA.PARTITION_TYPE," +
                    "AM_TABLE_PARTITION_METADATA.DATA_PATTERN," +
                    "AM_TABLE_PARTITION_METADATA.PARTITION_INTERVAL," +
                    "AM_TABLE_PARTITION_METADATA.START_RANGE," +
                    "AM_TABLE_PARTITION_METADATA.END_RANGE," +
                    "AM_TABLE_PARTITION_METADATA.PARTITION_STATUS," +
                    "AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATION_QUERY," +
                    "AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATED," +
                    // Migration Data Columns
                    "AM_PARTITION_MIGRATION_DATA.ORIGINAL_TABLE_NAME," +
                    "AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS " +
                    "FROM AM_TABLE_PARTITION_METADATA " +
                    "LEFT JOIN AM_PARTITION_TABLE_SCHEMA ON AM_TABLE_PARTITION_METADATA.TABLE_NAME = AM_PARTITION_TABLE_SCHEMA.TABLE_NAME " +
                    // Migration Data Join, only entries that are not completed
                    "LEFT JOIN AM_PARTITION_MIGRATION_DATA ON AM_TABLE_PARTITION_METADATA.TABLE_NAME = AM_PARTITION_MIGRATION_DATA.PARTITION_TABLE_NAME AND AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS <> 'COMPLETED' " +
                    "WHERE AM_TABLE_PARTITION_METADATA.PARTITION_STATUS = ? " +
                    "ORDER BY AM_TABLE_PARTITION_METADATA.ID");
            // Only rows in this status are loaded, so a table leaves this flow once its status
            // changes.
            ps.setString(1, AMPartitionConstants.PARTITION_STATUS.NOT_INITIALIZED.name());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                PartitionMetaInfo partitionMetaInfo = new PartitionMetaInfo();
                // Map Schema Attributes
                AMPartitionSchema partitionSchema = new AMPartitionSchema();
                partitionSchema.setTableName(rs.getString("TABLE_NAME"));
                partitionSchema.setSchemaCreationQuery(rs.getString("SCHEMA_CREATION_QUERY"));
                // Using the MIGRATION_STATUS from the migration data table to evaluate MigrationNeeded
                partitionSchema.setMigrationNeeded(rs.getString("MIGRATION_STATUS"));
                partitionSchema.setSchemaCreated(rs.getString("SCHEMA_CREATED"));
                partitionMetaInfo.setSchema(partitionSchema);
                // Map Partition Metadata Attributes
                PartitionMetadata partitionMetadata = new PartitionMetadata();
                partitionMetadata.setTableName(rs.getString("TABLE_NAME"));
                partitionMetadata.setPartitionKey(rs.getString("PARTITION_KEY"));
                partitionMetadata.setIndexColumns(rs.getString("INDEX_COLUMNS"));
                partitionMetadata.setPartitionType(rs.getString("PARTITION_TYPE"));
                partitionMetadata.setDataPattern(rs.getString("DATA_PATTERN"));
                // getLong turns SQL NULL into 0, so missing interval or range columns read as 0.
                partitionMetadata.setPartitionInterval(rs.getLong("PARTITION_INTERVAL"));
                partitionMetadata.setStartRange(rs.getLong("START_RANGE"));
                partitionMetadata.setEndRange(rs.getLong("END_RANGE"));
                partitionMetadata.setPartitionStatus(rs.getString("PARTITION_STATUS"));
                partitionMetaInfo.setPartitionMetadata(partitionMetadata);

                AMPartitionMigrationData migrationData = new AMPartitionMigrationData();
                // Set the partition table name as the primary identifier for the migration record
                migrationData.setPartitionTableName(rs.getString("TABLE_NAME"));
                migrationData.setOldTableName(rs.getString("ORIGINAL_TABLE_NAME"));

                migrationData.setMigrationStatus(rs.getString("MIGRATION_STATUS"));
                // Set the pre-loaded migration data object
                partitionMetaInfo.setMigrationData(migrationData);

                partitionMetaInfoList.add(partitionMetaInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return partitionMetaInfoList;
    }

    /**
     * Prepares schema and partition handlers
     * This method should be implemented by database-specific subclasses
     */
    protected abstract void initializeSchemaAndPartitionHandlers();


    /**
     * Initializes migration handlers based on tables that need migration
     */
    protected void initializeMigrationHandlers() {
        // Clearing first keeps chains from a previous run from being executed twice.
        List<PartitionMetaInfo> partitionMetaInfoList = getPartitionMetaInfo();
        // Clearing the previous handlers
        migrationHandlers.clear();

        for (PartitionMetaInfo partitionMetaInfo : partitionMetaInfoList) {
            // Use the migration data object from the PartitionMetaInfo DTO
            if (partitionMetaInfo.getMigrationData().isMigrationRequired()) {
                // Create a handler list for this piece of work to keep it separate
                List<PartitionChainHandler> handlers = new ArrayList<>();
                AMLog.debug("Migration Handler Added for " + partitionMetaInfo.getSchema().getTableName());
                // Add the migration handler
                PartitionChainHandler migrationHandler = new PartitionMigrationHandler(partitionMetaInfo);
                handlers.add(migrationHandler);
                migrationHandlers.add(handlers);
            }
        }
    }

    /**
     * Executes the complete partition initialization process
     */
    public void executeSchemaAndPartitionCreation() {
        // Returns without building handlers or scheduling maintenance when partitioning is off.
        if (!AMPartitionHelper.isPartitionEnabled()) {
            AMLog.debug("Partitioning is not enabled for this database");
            return;
        }
 
        // Initializing handlers for schema and partition creation
        initializeSchemaAndPartitionHandlers();

        // Executing Process
        processHandlers(schemaAndPartitionHandlers, "Schema and partition creation");
        // Maintenance is scheduled after every enabled run, even when no chains were built.
        PartitionProcessScheduleHelper eventsScheduler = new PartitionProcessScheduleHelper();
        eventsScheduler.schedulePartitionMaintenance();
    }

    /**
     * Executes the data migration process
     */
    public void executeMigration() {
        // Migration runs separately from schema creation, so the tables must already exist when
        // this is called.
        if (!AMPartitionHelper.isPartitionEnabled()) {
            AMLog.debug("Partitioning is not enabled for this database");
            return;
        }
        // Initializing handlers for Migration
        initializeMigrationHandlers();
        // Executing Migration process
        processHandlers(migrationHandlers, "Migration process");
    }

    /**
     * Processes a list of handler chains using the ChainHandlerManager
     *
     * @param handlersList List of handler chains to process
     * @param processType  A descriptive name for logging purposes
     */
    protected void processHandlers(List<List<PartitionChainHandler>> handlersList, String processType) {

        // Checked again here because subclasses may call this directly.
        if (!AMPartitionHelper.isPartitionEnabled()) {
            AMLog.debug("Partitioning is not enabled for this database");
            return;
        }

        // Process each handler chain
        for (List<PartitionChainHandler> handlers : handlersList) {
            // Null or empty chains are skipped instead of creating a manager with nothing to do.
            if (handlers != null && !handlers.isEmpty()) {
                ChainHandlerManager chainHandlerManager = new ChainHandlerManager(handlers);
                chainHandlerManager.process();
            }
        }
        AMLog.debug(processType + " completed successfully");
    }
}
