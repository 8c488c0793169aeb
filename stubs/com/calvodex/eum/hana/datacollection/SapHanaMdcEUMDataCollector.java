// Stand-in for the maker's EUM library (com.calvodex.eum): the SAP HANA system database (MDC) collector, reading the SYS_DATABASES views over the caller's JDBC connection.
package com.calvodex.eum.hana.datacollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

public class SapHanaMdcEUMDataCollector {

	/** The system's figures, a "Tenants" table, and "srHosts": the system replication secondary hosts. */
	public HashMap startDataCollection(Properties props, Connection con) {
		long start = System.currentTimeMillis();
		Document doc = RestUtil.newDocument();
		boolean any = JdbcUtil.addScalars(doc, con, "SELECT SYSTEM_ID, DATABASE_NAME, HOST, VERSION, START_TIME FROM SYS.M_DATABASE");
		any |= JdbcUtil.addTable(doc, con, "Tenants", "SELECT DATABASE_NAME, ACTIVE_STATUS, DESCRIPTION FROM SYS.M_DATABASES");
		any |= JdbcUtil.addTable(doc, con, "HostResources", "SELECT HOST, FREE_PHYSICAL_MEMORY, USED_PHYSICAL_MEMORY FROM SYS.M_HOST_RESOURCE_UTILIZATION");
		try {
			doc.getDocumentElement().setAttribute("srHosts", getSecondaryHosts(props, con));
		} catch (Exception e) {
			// no system replication
		}
		return any ? RestUtil.result(doc, start) : RestUtil.failure("No monitoring view could be read", start);
	}

	/** The secondary hosts of system replication, comma separated ("" without replication). */
	public String getSecondaryHosts(Properties props, Connection con) throws Exception {
		List<String> hosts = new ArrayList<String>();
		for (HashMap<String, String> r : JdbcUtil.rows(con, "SELECT DISTINCT SECONDARY_HOST FROM SYS.M_SERVICE_REPLICATION")) {
			if (r.get("SECONDARY_HOST") != null) hosts.add(r.get("SECONDARY_HOST"));
		}
		return String.join(",", hosts);
	}

	/** Whether this database is the replication secondary (its host is a secondary of M_SERVICE_REPLICATION). */
	public boolean checkIfSecondaryDatabase(Properties props, Connection con) throws Exception {
		return !JdbcUtil.rows(con, "SELECT 1 FROM SYS.M_SERVICE_REPLICATION WHERE SECONDARY_HOST = (SELECT HOST FROM SYS.M_DATABASE)").isEmpty();
	}

	/** Whether the connection is to the system database. */
	public boolean isSystemDB(Properties props, Connection con) throws Exception {
		List<HashMap<String, String>> rows = JdbcUtil.rows(con, "SELECT DATABASE_NAME FROM SYS.M_DATABASE");
		return !rows.isEmpty() && "SYSTEMDB".equalsIgnoreCase(rows.get(0).get("DATABASE_NAME"));
	}

	/** Each tenant's index server: DB_NAME, HOST, PORT (its SQL port). */
	public ArrayList<HashMap<String, String>> getTenantForChildMonitorAddition(Properties props, Connection con) throws Exception {
		return new ArrayList<HashMap<String, String>>(JdbcUtil.rows(con,
				"SELECT DATABASE_NAME AS DB_NAME, HOST, SQL_PORT AS PORT FROM SYS_DATABASES.M_SERVICES WHERE SERVICE_NAME = 'indexserver' AND DATABASE_NAME <> 'SYSTEMDB' AND SQL_PORT <> 0"));
	}
}
