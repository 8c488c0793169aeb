// Stand-in for the maker's EUM library (com.calvodex.eum): the GaussDB (openGauss) collector, over JDBC with the PostgreSQL driver (the server speaks its protocol).
package com.calvodex.eum.gaussdb.datacollection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;

import com.calvodex.eum.util.JdbcUtil;
import com.calvodex.eum.util.RestUtil;

/** Settings: "HostName"/"host", "Port"/"port" (5432), "DatabaseName"/"database" (postgres), "UserName", "Password". */
public class GaussDBEUMDataCollector {

	private static Connection connect(Properties p) throws Exception {
		String url = "jdbc:postgresql://" + com.calvodex.eum.util.Util.getLiteralAddress(RestUtil.host(p)) + ":" + RestUtil.port(p, 5432) + "/"
				+ (RestUtil.value(p, "DatabaseName", "database", "DBName") == null ? "postgres" : RestUtil.value(p, "DatabaseName", "database", "DBName"));
		Properties info = new Properties();
		info.setProperty("user", String.valueOf(RestUtil.value(p, "UserName", "username")));
		info.setProperty("password", String.valueOf(RestUtil.value(p, "Password", "password")));
		info.setProperty("connectTimeout", "30");
		return DriverManager.getConnection(url, info);
	}

	public Properties discover(Properties props) {
		try (Connection c = connect(props)) {
			props.put("authentication", "passed");
			props.put("version", c.getMetaData().getDatabaseProductVersion());
		} catch (Exception e) {
			props.put("authentication", "failed");
			props.put("error", String.valueOf(e.getMessage()));
		}
		return props;
	}

	/** Version, connections and uptime, and a "Databases" table of pg_stat_database. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		try (Connection c = connect(props)) {
			Document doc = RestUtil.newDocument();
			JdbcUtil.addScalars(doc, c, "select version() as version, (select count(*) from pg_stat_activity) as connections, extract(epoch from now() - pg_postmaster_start_time())::bigint as uptime");
			JdbcUtil.addTable(doc, c, "Databases", "select datname, numbackends, xact_commit, xact_rollback, blks_read, blks_hit, deadlocks from pg_stat_database where datname is not null");
			return RestUtil.result(doc, start);
		} catch (Exception e) {
			return RestUtil.failure(String.valueOf(e.getMessage()), start);
		}
	}
}
