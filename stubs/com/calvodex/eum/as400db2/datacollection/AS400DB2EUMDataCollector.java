// Stand-in for the maker's EUM library (com.calvodex.eum): the IBM i (AS400) DB2 collector, over JDBC with the JTOpen (jt400) driver.
package com.calvodex.eum.as400db2.datacollection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

public class AS400DB2EUMDataCollector {
	private Connection connection;

	/** A connection to the system, kept for closeConnection; null when it cannot be made. */
	public Connection getConnection(String host, String user, String password) {
		return getConnection(host, user, password, "false");
	}

	/** secure "true" connects over TLS. */
	public Connection getConnection(String host, String user, String password, String secure) {
		try {
			closeConnection();
			connection = DriverManager.getConnection("jdbc:as400://" + host + ";secure=" + ("true".equalsIgnoreCase(secure) ? "true" : "false") + ";login timeout=30", user, password);
		} catch (Exception e) {
			EUMLog.log("AS400DB2EUMDataCollector : " + host + " : " + e.getMessage());
			connection = null;
		}
		return connection;
	}

	public void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				// already closed
			}
			connection = null;
		}
	}

	/** System status (CPU, ASP, jobs) from QSYS2.SYSTEM_STATUS_INFO and an "ActiveJobs" count by subsystem. Settings: HostName, UserName, Password, SSL. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		Connection c = getConnection(RestUtil.host(props), RestUtil.value(props, "UserName", "username"), RestUtil.value(props, "Password", "password"), String.valueOf(RestUtil.ssl(props)));
		if (c == null) {
			return RestUtil.failure("am.webclient.discovery.unabletoconnect.message", start);
		}
		try {
			Document doc = RestUtil.newDocument();
			JdbcUtil.addScalars(doc, c, "SELECT TOTAL_JOBS_IN_SYSTEM, ACTIVE_JOBS_IN_SYSTEM, AVERAGE_CPU_UTILIZATION, SYSTEM_ASP_USED, SYSTEM_ASP_STORAGE, MAIN_STORAGE_SIZE FROM QSYS2.SYSTEM_STATUS_INFO");
			JdbcUtil.addTable(doc, c, "ActiveJobs", "SELECT SUBSYSTEM, COUNT(*) AS JOBS FROM TABLE(QSYS2.ACTIVE_JOB_INFO()) X GROUP BY SUBSYSTEM");
			return RestUtil.result(doc, start);
		} finally {
			closeConnection();
		}
	}
}
