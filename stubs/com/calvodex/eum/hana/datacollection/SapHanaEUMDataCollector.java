// Stand-in for the maker's EUM library (com.calvodex.eum): the SAP HANA (tenant) database collector, reading the monitoring views over the caller's JDBC connection.
package com.calvodex.eum.hana.datacollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

public class SapHanaEUMDataCollector {

	/** Host CPU/memory/disk use, service memory and connection counts of the database. */
	public HashMap startDataCollection(Properties props, Connection con) {
		long start = System.currentTimeMillis();
		Document doc = RestUtil.newDocument();
		boolean any = JdbcUtil.addScalars(doc, con, "SELECT DATABASE_NAME, HOST, VERSION, START_TIME FROM SYS.M_DATABASE");
		any |= JdbcUtil.addScalars(doc, con, "SELECT COUNT(*) AS CONNECTIONS FROM SYS.M_CONNECTIONS WHERE CONNECTION_STATUS <> ''");
		any |= JdbcUtil.addTable(doc, con, "HostResources", "SELECT HOST, FREE_PHYSICAL_MEMORY, USED_PHYSICAL_MEMORY, TOTAL_CPU_USER_TIME, TOTAL_CPU_SYSTEM_TIME, TOTAL_CPU_IDLE_TIME FROM SYS.M_HOST_RESOURCE_UTILIZATION");
		any |= JdbcUtil.addTable(doc, con, "ServiceMemory", "SELECT HOST, PORT, SERVICE_NAME, TOTAL_MEMORY_USED_SIZE, EFFECTIVE_ALLOCATION_LIMIT FROM SYS.M_SERVICE_MEMORY");
		any |= JdbcUtil.addTable(doc, con, "Disks", "SELECT HOST, USAGE_TYPE, TOTAL_SIZE, USED_SIZE FROM SYS.M_DISKS");
		return any ? RestUtil.result(doc, start) : RestUtil.failure("No monitoring view could be read", start);
	}

	/** Replication subscriptions whose state is not applying changes: SCHEMA_NAME, SUBSCRIPTION_NAME, STATE, LAST_MESSAGE. */
	public ArrayList<HashMap<String, String>> getSLTFailedTables(Properties props, Connection con) throws Exception {
		return new ArrayList<HashMap<String, String>>(JdbcUtil.rows(con,
				"SELECT SCHEMA_NAME, SUBSCRIPTION_NAME, STATE, LAST_MESSAGE FROM SYS.M_REMOTE_SUBSCRIPTIONS WHERE STATE <> 'APPLY_CHANGE_DATA'"));
	}
}
