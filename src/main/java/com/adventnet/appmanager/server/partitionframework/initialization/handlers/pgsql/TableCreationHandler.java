/*
 * Creates the partitioned PostgreSQL table for a schema from PartitionMetaInfo, unless the schema
 * is already marked created. If a table of that name already holds rows, it is registered in
 * AM_PARTITION_MIGRATION_DATA and the new table is built as "<name>_temp", so the old rows stay in
 * place. Otherwise the old table is dropped first. The create statement, the SCHEMA_CREATED update
 * and an optional index run as one JDBC batch. PartitionCreationHandler then adds partitions to
 * whichever table was built here.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionSchema;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Handler for creating range-partitioned tables in PostgreSQL.
 */
public class TableCreationHandler extends PartitionChainHandler {

	/**
	 * Instantiates a new TableCreationHandler.
	 *
	 * @param partitionMetaInfo the partition meta info
	 */
	public TableCreationHandler(PartitionMetaInfo partitionMetaInfo) {
		super(partitionMetaInfo);
	}

	/**
	 * Executes the partitioned table creation logic.
	 */
	@Override
	protected void execute() {
		AMPartitionSchema schema = partitionMetaInfo.getSchema();
		String tableName = schema.getTableName();
		String schemaCreationQuery = schema.getSchemaCreationQuery();
		String tempTableName = tableName;
		// If the schema is already created, skip the table creation
		if (schema.isSchemaCreated()) return;
		// Rows are only checked when migration is not already flagged, so a table found with rows
		// is registered here. The in-memory schema is then marked not yet migrated before the
		// check below.
		if (!schema.isMigrationNeeded() && tableHasData(tableName)) {
			registerTableForMigration(tableName);
			schema.setMigrationNeeded(AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED.name());
		}
		if (schema.isMigrationNeeded()) {
			tempTableName = tableName + "_temp";
			// String.replace swaps each occurrence of the table name in the query text, not only
			// the one after CREATE TABLE.
			schemaCreationQuery = schemaCreationQuery.replace(tableName, tempTableName);
		}
		// The partition key from the metadata becomes the range column, so a key TIME ends the
		// query with "PARTITION BY RANGE (TIME)".
		schemaCreationQuery = schemaCreationQuery + " PARTITION BY RANGE (" + partitionMetaInfo.getPartitionMetadata().getPartitionKey() + ")";	//No I18N
		Statement stmt = null;
		try{
			stmt = AMConnectionPool.getConnection().createStatement();
			//Table creation
			AMLog.debug("Query to create table: " + schemaCreationQuery);
			if (!schema.isMigrationNeeded()) {
				// This is only reached when the existing table was not found to hold rows. With
				// migration the original table is kept and the new one uses the temp name.
				AMPartitionHelper.dropTableSafely(tableName);
			}
			stmt.addBatch(schemaCreationQuery);
			// The flag is batched with the create, so it is sent in the same executeBatch call. If
			// that call throws, the catch only logs.
			String schemaCreationUpdateQuery = "UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATED = '" + AMPartitionConstants.SCHEMA_CREATION_STATUS.YES + "' WHERE TABLE_NAME = '" + tableName + "'"; //No I18N
			stmt.addBatch(schemaCreationUpdateQuery);
			//create index on the configured columns of the above created table
			String indexColumns = partitionMetaInfo.getPartitionMetadata().getIndexColumns();
			if (indexColumns != null && !indexColumns.isEmpty()) {
				// The index name is derived from the original table name even when the index is
				// built on the temp table. Names pass through the AMSecurityUtil pattern checks
				// before being joined into the SQL.
				String indexName = AMSecurityUtil.matchTableNamePattern(TablePartitionInitilizationHelper.getIndexName(tableName, indexColumns));
				// The index is created on the partitioned table; the partition key columns are not added to it
				String createIndexQuery = "CREATE INDEX " + indexName + " ON " + AMSecurityUtil.matchTableNamePattern(tempTableName) + " ("+AMSecurityUtil.matchMultipleTableNamePattern(indexColumns)+")"; //No I18N
				stmt.addBatch(createIndexQuery);
			}
			stmt.executeBatch();
			stmt.clearBatch();
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("Partition Framework: Table creation failed" + e.getMessage()); //No I18N
		} finally {
			try{
				if(stmt != null){
					stmt.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns true only if the table exists and a one-row probe finds a row. A missing table or a
	 * failed query both give false, which leads execute to drop and recreate the table.
	 */
	private boolean tableHasData(String tableName) {
		ResultSet rs = null;
		if (!DBUtil.isTableExists(tableName, false)) {
			return false;
		}
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT 1 FROM " + tableName + " LIMIT 1");
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.debug("Could not check data for table " + tableName + ": " + e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Inserts a NOT_YET_MIGRATED row that names the table as both the partition table and the
	 * original table, and skips tables already listed. Failures are logged and not rethrown, so
	 * table creation still goes ahead.
	 */
	private void registerTableForMigration(String tableName) {
		try {
			if (isAlreadyRegisteredForMigration(tableName)) {
				AMLog.debug("Table " + tableName + " is already registered for partition data migration. Skipping insert.");
				return;
			}
			String query = "INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('"
					+ tableName + "', '" + tableName + "', '" + AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED + "')";
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.debug("Registered table " + tableName + " for partition data migration as it contains existing data.");
		} catch (Exception e) {
			AMLog.debug("Could not register table " + tableName + " for migration: " + e.getMessage());
		}
	}

	/**
	 * A failed lookup returns false, so registerTableForMigration then tries the insert anyway.
	 */
	private boolean isAlreadyRegisteredForMigration(String tableName) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT 1 FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME = '" + tableName + "'");
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.debug("Could not check existing migration entry for table " + tableName + ": " + e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

}
