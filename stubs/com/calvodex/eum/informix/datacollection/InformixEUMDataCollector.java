// Stand-in for the maker's EUM library (com.calvodex.eum): the Informix collector, over JDBC (the IBM Informix JDBC driver, when on the classpath) and the sysmaster database.
package com.calvodex.eum.informix.datacollection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

/** Settings: "hostname", "port", "informixserver", "username", "password", "dblocale". */
public class InformixEUMDataCollector {

	private static Connection connect(Properties p) throws Exception {
		String url = "jdbc:informix-sqli://" + RestUtil.value(p, "hostname", "HostName") + ":" + RestUtil.value(p, "port", "Port") + "/sysmaster:INFORMIXSERVER="
				+ RestUtil.value(p, "informixserver", "InformixServer") + (RestUtil.value(p, "dblocale") != null ? ";DB_LOCALE=" + RestUtil.value(p, "dblocale") : "");
		DriverManager.setLoginTimeout(30);
		return DriverManager.getConnection(url, RestUtil.value(p, "username", "UserName"), RestUtil.value(p, "password", "Password"));
	}

	/** "authentication" passed when a connection to sysmaster can be made, else "error" with the driver's message. */
	public Properties discover(Properties props) {
		try (Connection c = connect(props)) {
			props.put("authentication", "passed");
		} catch (Exception e) {
			props.put("authentication", "failed");
			props.put("error", String.valueOf(e.getMessage()));
		}
		return props;
	}

	/** Version, uptime and session count, and "DataBases" and "Sessions" tables. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		try (Connection c = connect(props)) {
			Document doc = RestUtil.newDocument();
			JdbcUtil.addScalars(doc, c, "select dbinfo('version','full') as version, (select count(*) from syssessions) as sessions, (select sh_boottime from sysshmvals) as boottime from systables where tabid = 1");
			JdbcUtil.addTable(doc, c, "DataBases", "select name, owner, created, is_logging from sysdatabases");
			JdbcUtil.addTable(doc, c, "Sessions", "select sid, username, hostname, connected from syssessions");
			return RestUtil.result(doc, start);
		} catch (Exception e) {
			return RestUtil.failure(String.valueOf(e.getMessage()), start);
		}
	}
}
