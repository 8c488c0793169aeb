/*
 * Opens a JDBC connection to SQL Server and reports whether login succeeded, how long the connect
 * took and whether the server looks down. getMSSQLDBConnection reads the caller's properties and
 * passes them to constructMssqlDBProps to build the driver properties. It then calls
 * getDBConnection, which times the connect and runs a test query. On failure it may retry once,
 * and checkConnectionError turns the error text into a display message. The instance fields carry
 * these results between the methods, and the public entry point resets most of them on each call.
 */
package com.calvodex.appmanager.mssql;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

public class MSSQLDBConnectionUtil {
	/**
	 * Values above zero mean a monitor already exists; only then is a retry allowed and the live
	 * connection handed back.
	 */
	private Long resourceId = 0L;
	private Long connectionTime = 0L;
	private boolean isKerberos = false;
	private String hostName = null;
	private String userName = null;
	private String driverType = null;
	private String connectionURL = null;
	private String authMsg = null;
	/**
	 * Set to "passed" only by getDBConnection, after the test query returns.
	 */
	private String authentication = "failed";
	private Integer port;
	private Integer availability;
	
	/**
	 * Availability codes: "0" means up and "1" means down; only checkConnectionError sets down.
	 */
	private static final String SCRIPT_AVAILABILITY_UP = "0";
	private static final String SCRIPT_AVAILABILITY_DOWN = "1";
	/**
	 * Returns authMsg, authentication, connectionTime and availability as strings, plus a
	 * "Connection" object when resourceId is above zero; otherwise any opened connection is closed
	 * here.
	 */
	public Properties getMSSQLDBConnection(Properties props){
		Connection con = null;
		this.connectionTime = 0L;
		this.authentication = "failed";
		// Holds the raw resource key until getDBConnection or checkConnectionError replaces it, so
		// a parse failure in the outer try returns this key with "failed".
		this.authMsg = "am.vm.discovery.errormsg.authpassed";
		this.resourceId = Long.parseLong(props.getProperty("resourceid", "0"));
		this.availability = Integer.parseInt(SCRIPT_AVAILABILITY_UP);
		Properties toReturn = new Properties();
		Properties dbConProp = new Properties();
		try {
			this.hostName = props.getProperty("HostName");
			// A missing or non-numeric port throws NumberFormatException, which skips the connect
			// and lands in the outer catch with availability still up.
			this.port = Integer.parseInt(props.getProperty("port"));
			this.userName = props.getProperty("username");
			String password = props.getProperty("password");
			String databaseName = props.getProperty("DBName");
			String authType = props.getProperty("authType");
			String instanceName=props.getProperty("instance",null);
			isKerberos = Boolean.parseBoolean(props.getProperty("kerberos", "false"));
			String encryption=props.getProperty("encryption","false");
			driverType = props.getProperty("driverType", "microsoftjdbcdriver");
			// Any driverType other than "jtdsjdbcdriver", case ignored, selects the Microsoft
			// driver.
			Boolean useJTDSJDBC = driverType.equalsIgnoreCase("jtdsjdbcdriver");
			constructMssqlDBProps(hostName, port, databaseName, instanceName, userName, password, Boolean.parseBoolean(encryption), isKerberos, dbConProp, useJTDSJDBC);
			this.connectionURL = dbConProp.getProperty("url");
			AMLog.debug("MSSQLDBConnectionUtil :: getMSSQLDBConnection() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + " :: UserName: " + userName + " :: Database Name: " + databaseName + " :: authType: " + authType + " :: Driver Type: " + driverType + " :: Going to make connection for the above SQL Server.");
			try {
				con = getDBConnection(dbConProp);
			} catch(Exception ex) {
				ex.printStackTrace();
				con = null;
				String dbConError = ex.getMessage();
				AMLog.debug("MSSQLDBConnectionUtil :: getMSSQLDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception occured while making connection with SQL Server. Error Message: " + dbConError);
				// If DB Monitor is created and DB Availability monitoring was checked, then only retry.
				if (resourceId > 0 && DBUtil.getGlobalConfigValueasBoolean("dbAvailabilityCheck")) {
					// Runs only if the first attempt threw; one more attempt is made after a fixed
					// 10 second wait, which blocks the calling thread.
					try {
						AMLog.debug("MSSQLDBConnectionUtil :: getMSSQLDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception occured while making connection with SQL Server at First, so going to make connection again after 10 sec.");
						Thread.sleep(10000);
						con = getDBConnection(dbConProp);
					} catch (Exception ee) {
						con = null;
						dbConError = ee.getMessage();
						AMLog.debug("MSSQLDBConnectionUtil :: getMSSQLDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception occured while making connection with SQL Server at Second Time. Error Messsage: " + dbConError);
					} finally {
						try {
							if(resourceId > 0 && con != null && !toReturn.contains("Connection")) {
								toReturn.put("Connection", con);
							} else if (con != null) {
								con.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							con = null;
						}
					}
				}
				// A null connection reached here means both attempts failed, so the last error
				// text decides authMsg and availability.
				if (con == null) {
					checkConnectionError(dbConError);
				}
			} finally {
				try {
					if(resourceId > 0 && con != null && !toReturn.contains("Connection")) {
						toReturn.put("Connection", con);
					} else if (con != null) {
						con.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					con = null;
				}
			}
		}catch (Exception e) {
			AMLog.debug("MSSQLDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception occured while making connection with SQL Server. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		// These four entries are written even when an exception was caught, so callers always find
		// them.
		toReturn.setProperty("authMsg", this.authMsg);
		toReturn.setProperty("authentication", this.authentication);
		toReturn.setProperty("connectionTime", String.valueOf(this.connectionTime));
		toReturn.setProperty("availability", String.valueOf(this.availability));
		return toReturn;
	}
	
	/**
	 * Returns the connection, or null if the socket helper returned null without throwing; in that
	 * case authentication stays "failed" and the caller records no error text.
	 */
	private Connection getDBConnection(Properties dbConProp) throws Exception {
		Connection con = null;
		ResultSet selectQryPermRs = null;
		try {
			DBSocketConnection dbCon = new DBSocketConnection();
			long startTime = System.currentTimeMillis();
			con = dbCon.connect(dbConProp);
			long endTime = System.currentTimeMillis();
			// Measures only the connect call, not the test query, and is kept even when the query
			// then fails.
			this.connectionTime = endTime - startTime;
			
			if (con != null) {
				// Querying a system view confirms that the login can actually run SQL; a
				// permission error here goes through the catch, closes the connection and rethrows
				// for checkConnectionError to classify.
				selectQryPermRs = con.createStatement().executeQuery("select auth_scheme from sys.dm_exec_connections where session_id=@@spid");
				this.authentication = "passed";
				this.authMsg = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
			}
			AMLog.debug("MSSQLDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Connection Established with proper permission. Time taken for making connection: " + connectionTime + " ms");
		} catch(Exception ex) {
			AMLog.debug("MSSQLDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to make connection with SQL Server. Error Message: " + ex.getMessage());
			if (con != null) {
				try {
					con.close();
				} catch (Exception closeEx) {
					closeEx.printStackTrace();
				}
			}
			throw ex;
		} finally {
			if (selectQryPermRs != null) {
				selectQryPermRs.close();
			}
		}
		return con;
	}
	
	/**
	 * Fills dbConProp with driverName, url, userName and passWord. It adds useNTLMv2 for jTDS
	 * domain logins, kerberos when requested and ssl=request when encryption is on.
	 */
	public static void constructMssqlDBProps(String hostname, int port, String dbName, String instanceName, String userWithDomainName, String password, boolean encryption, boolean kerberos, Properties dbConProp,boolean useJTDSJDBC) {
		String userName = "";
		String databaseName = "master";
		String driverName = "net.sourceforge.jtds.jdbc.Driver";
		String urlSuffix="jdbc:jtds:";
		// Overwritten by one of the branches below in every case.
		String url = "jdbc:jtds:sqlserver://" + hostname + ":" + port + "/master";
		String instanceParamName="instance";
		
		// The Microsoft driver uses a bare "jdbc:" prefix and calls the instance parameter
		// instanceName instead of instance.
		if(!useJTDSJDBC){
			driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			urlSuffix="jdbc:";
			instanceParamName="instanceName";
		}
	    // A null or empty dbName falls back to master.
	    if(dbName != null && !"".equals(dbName)) {
	    	databaseName = dbName;
	    }
	    // An instance named "null" or "master" is treated as no instance, so the port form of the
	    // URL is used.
	    if(instanceName != null && !instanceName.equals("") && !instanceName.equalsIgnoreCase("null") && !instanceName.equalsIgnoreCase("master") ) {
	    		// With an instance, the URL has no port. The user is split at the first backslash,
	    		// so "CORP\bob" gives user "bob" and domain "CORP".
	    		if(userWithDomainName.indexOf("\\") != -1) {
		    		int beginIndex = userWithDomainName.indexOf("\\");
			    	userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
			    	String domainName = userWithDomainName.substring(0, beginIndex);
	    			// Kerberos drops the domain from the URL, though the user name is still
	    			// stripped of it.
	    			if(kerberos) {
	    				url =  urlSuffix+"sqlserver://"  + hostname + "/" + databaseName+";"+instanceParamName+"="+ instanceName;
	    			} else {
	    				url =  urlSuffix+"sqlserver://"  + hostname + "/" + databaseName+";"+instanceParamName+"="+ instanceName+";domain=" + domainName;
	    			}
	    		} else {
	    			userName = userWithDomainName;
	    			url =  urlSuffix+"sqlserver://"  + hostname + "/" + databaseName+";"+instanceParamName+"="+ instanceName;
	    		}
	    } else {
	    		if(userWithDomainName.indexOf("\\") != -1) {
		    		int beginIndex = userWithDomainName.indexOf("\\");
			    	userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
			    	String domainName = userWithDomainName.substring(0, beginIndex);    			
	    			if(kerberos) {
	    				url =  urlSuffix+"sqlserver://"  + hostname + ":" + port + "/" + databaseName;
	    			} else {
	    				url =  urlSuffix+"sqlserver://"  + hostname + ":" + port + "/" + databaseName + ";domain=" + domainName;
	    			}
	    		} else {
	    			userName = userWithDomainName;
	    			url =  urlSuffix+"sqlserver://"  + hostname + ":" + port + "/" + databaseName;
	    		}
	    }
		if(!useJTDSJDBC)
		{	url = url.replace("/"+databaseName, ";databaseName="+databaseName);
		}else{
			// jTDS needs NTLMv2 switched on whenever a Windows domain was placed in the URL.
			if(url.indexOf("domain=")!=-1){
				dbConProp.setProperty("useNTLMv2", "true");
			}
		}
	    dbConProp.setProperty("driverName", driverName);
	    dbConProp.setProperty("url", url);
	    dbConProp.setProperty("userName", userName);
	    dbConProp.setProperty("passWord", password);
	    if(kerberos) {
	    	dbConProp.setProperty("kerberos", "true");
	    }
	    if(encryption) {
	    	dbConProp.setProperty("ssl","request");
	    }
	}
	
	/**
	 * Matches substrings of the driver's error message in a fixed order, and the first match wins.
	 * The result replaces authMsg, and only the I/O and timeout branches mark the server down.
	 */
	private void checkConnectionError(String dbConError) {
		// A null message lands here too, so it is reported as an encryption problem with "null" as
		// the detail; the closed-connection I/O text must be tested before the generic "I/O Error"
		// branch below.
		if (dbConError == null || dbConError.contains("NullPointerException") || dbConError.contains("I/O Error: DB server closed connection")) {
			dbConError = FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{ dbConError });
		}else if(dbConError.contains("IOException") || dbConError.contains("Login timed out") || dbConError.contains("Unknown server host name")) {
			dbConError = FormatUtil.getString("am.error.mssqlserver.down") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{ dbConError });
			this.availability = Integer.parseInt(SCRIPT_AVAILABILITY_DOWN);
		} else if(dbConError.contains("I/O Error")){
			dbConError = FormatUtil.getString("am.webclient.mssql.service.notrunning.error.message", new String[]{ String.valueOf(this.port) }) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{ dbConError });
			this.availability  = Integer.parseInt(SCRIPT_AVAILABILITY_DOWN);
		}else if(dbConError.contains("Unable to get information from SQL Server")){
			dbConError= FormatUtil.getString("am.error.mssqlserver.unabletogetinformation");
		} else if(dbConError.contains("Login failed")) {
			// Kerberos is checked first, then the Microsoft driver with a domain login, which
			// relies on connectionURL set by the same call.
			if(isKerberos) {
				dbConError = FormatUtil.getString("am.usr&pwd.wrong.text") + ". " + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{ dbConError });
			}else if("microsoftjdbcdriver".equalsIgnoreCase(driverType) && connectionURL.contains("domain=")) {
				dbConError = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{ dbConError });
			}else {
				dbConError = FormatUtil.getString("am.usr&pwd.wrong.text") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{dbConError});
			}
		} else if(dbConError.contains("SELECT permission denied") || dbConError.contains("SELECT permission was denied")) {
			dbConError = FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{ this.userName, DBUtil.getHelpLink() }) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{dbConError});
		} else if(isKerberos) {
			dbConError = FormatUtil.getString("am.webclient.mssql.error.message", new String[] { dbConError }) + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
		}else if(dbConError.contains("Connection refused")){
			dbConError = FormatUtil.getString("am.webclient.mssql.connection.error", new String[]{this.hostName,""+this.port });
		}else {
			// No branch matched, so the driver's raw message becomes authMsg unchanged.
			AMLog.debug("MSSQLDBConnectionUtil :: checkConnectionError() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to make connection with SQL Server. Error Message: Server is reachable but it is unable to connect due to some unknown error.");
		}
		authMsg = dbConError;
		AMLog.debug("MSSQLDBConnectionUtil :: checkConnectionError() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to make connection with SQL Server. Error Message: " + dbConError);
	}
}
