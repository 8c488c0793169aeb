package com.calvodex.appmanager.mssql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

/**
 * Helpers of the MS SQL Server monitors: the JDBC connection properties for the jTDS or the
 * Microsoft driver and the authentication type, number formatting, the backup type names of
 * msdb.backupset, the monitor's SQL job children, and the database data of the ADManager Plus
 * monitor when its backend is MS SQL.
 */
public class MSSQLUtil {

	/** msdb.dbo.backupset.type code to its name. */
	public static final Map<String, String> backupType;

	static {
		Map<String, String> types = new HashMap<String, String>();
		types.put("D", "Full");
		types.put("I", "Differential");
		types.put("L", "Log");
		types.put("F", "File");
		types.put("G", "DifferentialFile");
		types.put("P", "Partial");
		types.put("Q", "DifferentialPartial");
		backupType = Collections.unmodifiableMap(types);
	}

	private static final int DEFAULT_LONG_RUNNING_QUERY_COUNT = 10;

	/** Two decimals, '.' as separator whatever the locale. */
	public static DecimalFormat setDecimalFormat() {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/** The value rounded to two decimals. */
	public static double formatDouble(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return Double.parseDouble(setDecimalFormat().format(value));
	}

	/** Whether the driver choice (jTDS / Microsoft JDBC) is hidden on the MS SQL monitor forms. */
	public static boolean isDriverOptionHidden() {
		try {
			return DBUtil.getGlobalConfigValueasBoolean("am.mssql.hide.driver.option");
		} catch (Exception e) {
			AMLog.debug("MSSQLUtil :: isDriverOptionHidden :: " + e.getMessage());
			return false;
		}
	}

	/** The number of long running queries to fetch (global config, 10 when unset). */
	public static int getMSSQLLongRunningQueryCount() {
		try {
			String value = DBUtil.getGlobalConfigValue("am.mssql.longrunningquery.count");
			if (value != null && !value.trim().isEmpty()) {
				return Integer.parseInt(value.trim());
			}
		} catch (Exception e) {
			AMLog.debug("MSSQLUtil :: getMSSQLLongRunningQueryCount :: " + e.getMessage());
		}
		return DEFAULT_LONG_RUNNING_QUERY_COUNT;
	}

	/**
	 * Fills dbConProp (driverName, url, userName, passWord and the driver options) for a
	 * connection to the server. authType is SQL, NTLM (Windows) or Kerberos; with the Microsoft
	 * driver, encryption and validateServerCert give encrypt and trustServerCertificate.
	 */
	public static void constructMssqlDBProps(String hostname, int port, String dbName, String instanceName, String userWithDomainName,
			String password, boolean encryption, boolean validateServerCert, String authType, Properties dbConProp, boolean useJTDSJDBC) {
		boolean kerberos = "Kerberos".equalsIgnoreCase(authType);
		MSSQLDBConnectionUtil.constructMssqlDBProps(hostname, port, dbName, instanceName, userWithDomainName == null ? "" : userWithDomainName,
				password, encryption, kerberos, dbConProp, useJTDSJDBC);
		if (useJTDSJDBC) {
			return;
		}
		String url = dbConProp.getProperty("url");
		StringBuilder options = new StringBuilder();
		options.append(";encrypt=").append(encryption);
		if (encryption) {
			options.append(";trustServerCertificate=").append(!validateServerCert);
		}
		if (kerberos) {
			options.append(";integratedSecurity=true;authenticationScheme=JavaKerberos");
		} else if ("NTLM".equalsIgnoreCase(authType) && userWithDomainName != null && userWithDomainName.contains("\\")) {
			String domain = userWithDomainName.substring(0, userWithDomainName.indexOf('\\'));
			options.append(";integratedSecurity=true;authenticationScheme=NTLM;domain=").append(domain);
		}
		dbConProp.setProperty("url", url + options);
	}

	/** The resource ids of the SQL job children (MSSQL-Jobs) of an MS SQL monitor. */
	public static List<Long> getJobResourceIds(long parentResourceID) {
		List<Long> ids = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID=mo.RESOURCEID WHERE pcm.PARENTID=? AND mo.TYPE=?");
			ps.setLong(1, parentResourceID);
			ps.setString(2, "MSSQL-Jobs");
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			AMLog.debug("MSSQLUtil :: getJobResourceIds :: " + parentResourceID + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}

	/**
	 * Connects to the MS SQL database of an ADManager Plus server (dbprops: DBHost, Port, DBname,
	 * instance, UserName, Password, SSLEnabled) and returns its data as key=value lines:
	 * script_availability, script_responsetime, version, the database size and the user
	 * connections; on failure the error lines.
	 */
	public String getMSSQLData(long resourceid, Properties dbprops) {
		StringBuilder data = new StringBuilder();
		Properties dbConProp = new Properties();
		String sslEnabled = dbprops.getProperty("SSLEnabled");
		boolean ssl = "yes".equalsIgnoreCase(sslEnabled) || "true".equalsIgnoreCase(sslEnabled);
		String dbName = dbprops.getProperty("DBname");
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		long start = System.currentTimeMillis();
		try {
			constructMssqlDBProps(dbprops.getProperty("DBHost"), Integer.parseInt(dbprops.getProperty("Port")), dbName,
					dbprops.getProperty("instance"), dbprops.getProperty("UserName"), dbprops.getProperty("Password"), ssl, true,
					"SQL", dbConProp, false);
			con = new DBSocketConnection().connect(dbConProp);
			if (con == null) {
				throw new Exception(FormatUtil.getString("am.webclient.mssql.error.message", new String[] { "no connection" }));
			}
			data.append("script_availability=0\n");
			data.append("script_responsetime=").append(System.currentTimeMillis() - start).append("\n");
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT SERVERPROPERTY('ProductVersion'), (SELECT COUNT(*) FROM sys.dm_exec_sessions WHERE is_user_process = 1)");
			if (rs.next()) {
				data.append("version=").append(rs.getString(1)).append("\n");
				data.append("userconnections=").append(rs.getInt(2)).append("\n");
			}
			rs.close();
			rs = stmt.executeQuery("SELECT SUM(CAST(size AS BIGINT)) * 8 / 1024.0 FROM sys.database_files");
			if (rs.next()) {
				data.append("databasesize=").append(formatDouble(rs.getDouble(1))).append("\n");
			}
		} catch (Exception e) {
			AMLog.debug("[MSSQLUtil getMSSQLData] : Problem in collecting data for resource " + resourceid + " url :: "
					+ dbConProp.getProperty("url") + " :: " + e.getMessage());
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			data.setLength(0);
			data.append("script_availability=1\n");
			data.append("script_message=").append(message).append("\n");
			data.append("custom_dc_error_message=").append(message).append("\n");
			data.append("custom_dc_error_code=error\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				AMLog.debug("[MSSQLUtil getMSSQLData] : Problem in closing the connection for resource " + resourceid);
			}
		}
		return data.toString();
	}
}
