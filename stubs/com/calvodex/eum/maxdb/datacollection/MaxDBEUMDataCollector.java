// Stand-in for the maker's EUM library (com.calvodex.eum): the SAP MaxDB collector, reading the SYSINFO views over the caller's JDBC connection.
package com.calvodex.eum.maxdb.datacollection;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

public class MaxDBEUMDataCollector {
	/** Instance state, data and log volume use, sessions and caches. */
	public HashMap startDataCollection(Properties props, Connection con) {
		long start = System.currentTimeMillis();
		Document doc = RestUtil.newDocument();
		boolean any = JdbcUtil.addScalars(doc, con, "SELECT * FROM SYSINFO.DBMSTATE");
		any |= JdbcUtil.addTable(doc, con, "DataVolumes", "SELECT * FROM SYSINFO.DATAVOLUMES");
		any |= JdbcUtil.addTable(doc, con, "LogInformation", "SELECT * FROM SYSINFO.LOGINFORMATION");
		any |= JdbcUtil.addTable(doc, con, "Caches", "SELECT * FROM SYSINFO.CACHESTATISTICS");
		any |= JdbcUtil.addScalars(doc, con, "SELECT COUNT(*) AS SESSIONS FROM SYSINFO.SESSIONS");
		return any ? RestUtil.result(doc, start) : RestUtil.failure("No SYSINFO view could be read", start);
	}
}
