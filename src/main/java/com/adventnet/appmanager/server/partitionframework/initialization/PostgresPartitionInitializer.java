package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql.PartitionCreationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql.TableCreationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * On PostgreSQL the parent table is created first, then partitions are attached to it.
 */
public class PostgresPartitionInitializer extends AMTablePartitionInitializer {

    @Override
    protected void initializeSchemaAndPartitionHandlers() {
        List<PartitionMetaInfo> partitionMetaInfoList = getPartitionMetaInfo();
        // Clearing the previous handlers
        schemaAndPartitionHandlers.clear();

        // Order inside each chain matters: partitions cannot be created before their table exists.
        for (PartitionMetaInfo partitionMetaInfo : partitionMetaInfoList) {
            // Create a handler list for this piece of work to keep it separate
            List<PartitionChainHandler> handlers = new ArrayList<>();
            // Check to add Schema Creation Handler
            if (!partitionMetaInfo.getSchema().isSchemaCreated()) {
                AMLog.debug("Table Creation Handler Added for " + partitionMetaInfo.getSchema().getTableName());
                PartitionChainHandler schemaCreationHandler = new TableCreationHandler(partitionMetaInfo);
                handlers.add(schemaCreationHandler);
            }
            // Check to add Partition Creation Handler
            if (partitionMetaInfo.getPartitionMetadata().getPartitionStatus().equals("NOT_INITIALIZED")) {
                AMLog.debug("Partition Creation Handler Added for " + partitionMetaInfo.getSchema().getTableName());
                PartitionChainHandler partitionCreationHandler = new PartitionCreationHandler(partitionMetaInfo);
                handlers.add(partitionCreationHandler);
            }
            // Add this piece of work to the MAIN list only if it has handlers
            if (!handlers.isEmpty()) {
                schemaAndPartitionHandlers.add(handlers);
            }
        }
    }

}
