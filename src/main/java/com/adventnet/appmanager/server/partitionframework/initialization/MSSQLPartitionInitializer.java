package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql.MSSQLTableCreationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql.PartitionFunctionAndSchemeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * On MSSQL the partition function and scheme come first, since the table is created on them.
 */
public class MSSQLPartitionInitializer extends AMTablePartitionInitializer {

    @Override
    protected void initializeSchemaAndPartitionHandlers() {
        List<PartitionMetaInfo> partitionMetaInfoList = getPartitionMetaInfo();
        // Clearing the previous handlers
        schemaAndPartitionHandlers.clear();

        // The status is compared as a literal string and must match the constant's name used by
        // the query.
        for (PartitionMetaInfo partitionMetaInfo : partitionMetaInfoList) {

            // Create a handler list for this piece of work to keep it separate
            List<PartitionChainHandler> handlers = new ArrayList<>();
            // Check to add Partition Function and Scheme Handler
            if (partitionMetaInfo.getPartitionMetadata().getPartitionStatus().equals("NOT_INITIALIZED")) {
                AMLog.debug("Partition Function And Scheme Handler Added for " + partitionMetaInfo.getSchema().getTableName());
                PartitionChainHandler partitionFunctionAndSchemeHandler = new PartitionFunctionAndSchemeHandler(partitionMetaInfo);
                handlers.add(partitionFunctionAndSchemeHandler);
            }
            // Check to add Schema Creation Handler
            if (!partitionMetaInfo.getSchema().isSchemaCreated()) {
                AMLog.debug("Table Creation Handler Added for " + partitionMetaInfo.getSchema().getTableName());
                PartitionChainHandler schemaCreationHandler = new MSSQLTableCreationHandler(partitionMetaInfo);
                handlers.add(schemaCreationHandler);
            }
            // Add this piece of work to the MAIN list only if it has handlers
            if (!handlers.isEmpty()) {
                schemaAndPartitionHandlers.add(handlers);
            }
        }
    }

}
