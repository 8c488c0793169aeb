/*
 * Returns a maintenance manager for the database in use, checking MSSQL before PostgreSQL.
 */
package com.adventnet.appmanager.server.partitionframework.maintenance;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.partitionframework.maintenance.mssqlmanager.MSSQLPartitionManager;
import com.adventnet.appmanager.server.partitionframework.maintenance.pgsqlmanager.PostgresPartitionManager;

public class PartitionsMaintenanceFactory {
	 public static PartitionManager getPartitionMaintenanceManager() {
		if (DBQueryUtil.isMssql()) {
			return new MSSQLPartitionManager();
		}

		if (DBQueryUtil.isPgsql()) {
			return new PostgresPartitionManager();
		}
		// Any other database gets null, so callers must check before calling initiateMaintenance.
		return null;
	}
}
