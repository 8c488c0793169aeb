/*
 * Bundles the schema, migration and metadata objects for one table into a single holder, so
 * callers can pass them together. It does no checking or copying: each part stays null until its
 * setter is called, and each getter returns the instance that was set.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

public class PartitionMetaInfo {

        private AMPartitionSchema schema;
        private AMPartitionMigrationData migrationData;
        private PartitionMetadata partitionMetadata;

        // Getters and setters
        public AMPartitionSchema getSchema() {
            return schema;
        }

        public void setSchema(AMPartitionSchema schema) {
            this.schema = schema;
        }

        public AMPartitionMigrationData getMigrationData() {
            return migrationData;
        }

        public void setMigrationData(AMPartitionMigrationData migrationData) {
            this.migrationData = migrationData;
        }

        public PartitionMetadata getPartitionMetadata() {
            return partitionMetadata;
        }

        public void setPartitionMetadata(PartitionMetadata partitionMetadata) {
            this.partitionMetadata = partitionMetadata;
        }

}
