/*
 * Collects the data for one Autonomous Database monitor and returns it as newline-separated
 * key=value text for the custom data-collection framework. callMain authenticates through the
 * shared cloud utility and fetches the database record from the region's REST host. It writes the
 * record's details, then adds telemetry metrics. Only when the lifecycle state maps to RUNNING
 * does it open a JDBC connection through connectToAutonomousDatabase and run the query file.
 * CheckAuthentication calls the same connect method but closes the connection at once. Failures at
 * each stage become custom_dc_error_message lines, and every returned string ends with
 * script_availability.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.DatabaseUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.oraclecloud.beans.AutonomousDatabase;
import com.calvodex.appmanager.oraclecloud.beans.RequestInfo;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to fetch the Oracle Cloud Autonomous Database metrics and monitor the
 * health and availability of the Oracle Cloud Autonomous Database instance.
 * Lifecycle details and other Custom DC metrics are also collected.
 */
public class OracleCloudAutonomousDatabaseDataCollector implements CustomDCInf {
	
	/**
	 * Shared utility used for authentication, request signing, REST calls, value formatting and
	 * date parsing throughout the class.
	 */
	private OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
	
	/**
	 * Resource ID for the Autonomous Database for the current data collection
	 */
	private long resourceId;
	
	/**
	 * Method to connect to Autonomous Database and closes the connections at the end of the method execution.
	 * Called to check authentication of an Autonomous Database monitor.
	 * 
	 * @param properties Configuration data for authentication
	 * @return Authentication status with properties object
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Properties CheckAuthentication(Properties properties) {
		// Passing true makes the connect method close any connection it opens, so only status,
		// error and timing properties come back. A monitor without database credentials still
		// passes here unless the call is an edit-monitor call.
		return connectToAutonomousDatabase(properties, true);
	}
	
	/**
	 * Method to trigger the data collection for the Autonomous Database monitor
	 * 
	 * @param argsData Monitor properties
	 */
	@Override
	public String callMain(Properties argsData){
		
		// Output buffer: every entry is written as key=value followed by a newline, and all
		// branches below append to it rather than return early.
		StringBuffer databaseData = new StringBuffer();
		
		// Cloud-level authentication on the whole argument set; only the value "passed" lets
		// collection proceed, otherwise its error text becomes the message.
		Properties authProperties = cloudUtil.CheckAuthentication(argsData);
		
		// Starts at 1 and becomes 0 on only two paths: a RUNNING database whose connection step
		// finishes without an exception, or a terminated database whose action is "Stop".
		int availability = 1;
		
		try {
			if("passed".equals(authProperties.getProperty("authentication"))) {
				AMLog.logCloudMonitorInfo("OracleCloudAutonomousDatabaseDataCollector::["+this.resourceId+"]::callMain()"+"::"+"Authenticated and DC initiated.");
				
				// Long.parseLong throws NumberFormatException for a missing or non-numeric value,
				// which the outer catch turns into a connection-failed message.
				this.resourceId = Long.parseLong(argsData.getProperty("resourceid"));
				
				String region = argsData.getProperty("Region");
				String databaseOCID = argsData.getProperty("DatabaseOCID");
				String comaprtmentName = argsData.getProperty("CompartmentName");
					
				// All three values are required; if any is null or empty, no REST call is made and
				// the invalid-entries message is written instead.
				if(!StringUtils.isEmpty(databaseOCID) && !StringUtils.isEmpty(region) && !StringUtils.isEmpty(comaprtmentName)) {
					// Hosts are derived from the region, e.g. region "us-ashburn-1" gives
					// "database.us-ashburn-1.oraclecloud.com" and
					// "telemetry.us-ashburn-1.oraclecloud.com".
					String databaseHost = "database." + region + ".oraclecloud.com";
					String telemetryHost = "telemetry." + region + ".oraclecloud.com";
					
					/**
					 * Get proxy configuration details for the database and telemetry oracle host
					 */
					HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
					// Proxy settings are keyed by host name so that each later request can look up
					// the settings for the host it calls.
					proxyChecks.put(databaseHost, ProxyUtil.proxyCheck(databaseHost));
					proxyChecks.put(telemetryHost, ProxyUtil.proxyCheck(telemetryHost));
					
					// These two entries are written before any REST call, so they appear in the
					// output even when signing or fetching fails.
					databaseData.append("CompartmentName").append("=").append(comaprtmentName).append("\n");
					databaseData.append("Region").append("=").append(region).append("\n");
					
					RequestSigner signer = null;
					
					// Assignment inside the condition; a null signer means requests cannot be
					// signed, and the message then includes the "error" value from argsData.
					if((signer = cloudUtil.getRequestSigner(argsData)) != null) {
						
						// A null result is handled in the else branch below, which reads the error
						// details left in argsData.
						AutonomousDatabase autonomousDatabase = getDatabaseInformation(argsData, signer, databaseHost, proxyChecks, databaseOCID);
						
						if(autonomousDatabase != null) {
							String status = autonomousDatabase.getLifecycleState();
							// Only "AVAILABLE" is renamed to "RUNNING"; any other state such as
							// "STOPPED" passes through unchanged and later selects the not-running
							// branch.
							status = "AVAILABLE".equals(status) ? "RUNNING" : status;
							
							/**
							 * Framing Database details
							 */
							databaseData.append(setDatabaseDetailsInCONFFormat(autonomousDatabase));
							
							// Placeholder tokens with their values, handed to the telemetry call
							// together with the database and compartment identifiers.
							HashMap<String, String> replaceTagValues = new HashMap<String, String>(); 
							replaceTagValues.put("##databaseOCID##", databaseOCID);
							replaceTagValues.put("##compartmentOCID##", autonomousDatabase.getCompartmentId());
							
							HashMap<String, String> keys = new HashMap<String, String>();
							keys.put("MonitorType", "OracleCloudAutonomousDatabase");
							keys.put("FILENAME", "OracleCloudAutonomousDatabase.xml");
							// The poll interval comes from the "pollintervalinmin" argument.
							keys.put("pollinterval", argsData.getProperty("pollintervalinmin"));
							
							// The mapped status is stored in argsData before the telemetry call,
							// so that call receives it together with the other monitor arguments.
							argsData.setProperty("status", status);
							
							/**
							 * Getting Oracle Cloud Autonomous Database Utilization data from Oracle Cloud REST API
							 */
							databaseData.append(OCIFrameworkUtil.getInstance().getData(argsData, replaceTagValues, databaseHost,
									proxyChecks, signer, telemetryHost, keys));
							
							StringBuffer error = new StringBuffer();
							// A telemetry failure is read back from argsData after getData
							// returns, and the messages collected here are joined with "<br>".
							if(argsData.getProperty("error") != null) {  	// Telemetry data collection failure message
								error.append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed",
										new String[] {argsData.getProperty("error")})).append("<br>");
							}
							
							// Stays 0 unless a connection was made and the query file was run; a
							// stopped database or a failed connection therefore reports 0.
							long connectionTime = 0;
							
							/**
							 * Check connectivity only when the state is available. If not available,
							 * return the status as down without any metrics
							 */
							if("RUNNING".equals(status)) {
								// Declared outside the try so the finally block can close it
								// whether the queries succeed or throw.
								Connection connection = null;
								try {
									/**
									 * Connect the Oracle Cloud Autonomous Database
									 */
									Properties connectionProps = connectToAutonomousDatabase(argsData, false);
									
									// "Connection" is present only when the connect method
									// succeeded with closeConnection false.
									if (connectionProps.get("Connection") != null) {
										connection = (Connection) connectionProps.get("Connection");
									}
									
									// A null connection with no error means the database
									// credentials are unset (isConfigured false, non-edit call),
									// so neither branch runs and only REST data is reported.
									if(connection == null && connectionProps.getProperty("error") != null) {
										AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+this.resourceId+"]::callMain()"+"::"+"No connection made for resourceid :: "+this.resourceId);
										error.append(connectionProps.getProperty("error")).append("<br>");
									} else if((boolean)connectionProps.get("isConfigured") && connection != null) {
										Properties dcComponents = (Properties) argsData.get("DCComponents");
										// Default kept when "timeout" is missing or not numeric,
										// since Integer.valueOf throws NumberFormatException for
										// both.
										int queryTimeout = 60;
										try {
											queryTimeout = Integer.valueOf(argsData.getProperty("timeout"));
										} catch (Exception e) {
											AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+this.resourceId+"]::callMain()"+"::"+"Error reading timeout value from discover arguments::Error - "+e.getMessage());
											e.printStackTrace();
										}
										
										// Runs the queries from the constant file path, filtered
										// by the DCComponents argument; the result map carries
										// "output" text and "error" text.
										Map<String, Object> response = DatabaseUtil.startExecutingQueries(OracleCloudConstants.AUTONOMOUSDATABASEQUERIESFILEPATH, connection, this.resourceId, "OracleCloudAutonomousDatabase", dcComponents, queryTimeout);
										
										databaseData.append(response.get("output"));
										// ConnectionTime is taken only on this path; every other
										// path reports the initial 0.
										if (connectionProps.get("ConnectionTime") != null) {
											connectionTime = (Long) connectionProps.get("ConnectionTime");
										}
										error.append(response.get("error"));	// Error while executing Autonomous Database queries
									}
									
									// Reached only if nothing above threw, whether or not a
									// connection was made.
									availability = 0;
									
									// Error code and message are written together, and the message
									// can hold telemetry, connection and query errors separated by
									// "<br>".
									if(error.length() != 0) {
										databaseData.append("custom_dc_error_code").append("=").append("error").append("\n");
										databaseData.append("custom_dc_error_message").append("=").append(error.toString()).append("\n");	
									}
									
								} catch (Exception e) {
									AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+this.resourceId+"]::callMain()"+"::"+"Error connecting to Autonomous Database::Error - "+e.getMessage());
									e.printStackTrace();
								} finally {
									// Closes the connection handed back with closeConnection
									// false, so it is released even if the queries throw.
									OracleDBConnectionUtil.closeConnection(connection);
								}
								AMLog.logCloudMonitorInfo("OracleCloudAutonomousDatabaseDataCollector::["+this.resourceId+"]::callMain()"+"::"+"Data collection successful");
							}
							else {
								// For a state such as "STOPPED", the localized down message gets
								// the state, and any telemetry error is added after "<br>". No
								// connection is attempted, availability stays 1 and no
								// custom_dc_error_code line is written.
								StringBuilder notRunningMsg = new StringBuilder(FormatUtil.getString("am.oraclecloud.database.state.down.dcmsg", new String[] {status}));
								
								if(error.length() != 0) {
									notRunningMsg.append("<br>").append(error);
								}
								
								databaseData.append("custom_dc_error_message").append("=").append(notRunningMsg).append("\n");
							}
							
							/**
							 * Connection time
							 */
							databaseData.append("ConnectionTime").append("=").append(connectionTime).append("\n");
							
						} else {
							// The database fetch returned null, so the error left in argsData
							// becomes the default message.
							String errorMessage = argsData.getProperty("error");
							
							// A "NotFound" REST error replaces the message with the
							// terminated-database text.
							if("NotFound".equals(argsData.getProperty("oracle_cloud_error_message"))) {
								errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.terminateddatabase");
								
								String actionOnTerminatedResources = argsData.getProperty("ActionOnTerminatedResources");
							
								// Only the "Stop" action sets availability to 0 and writes an
								// information code with script_health 5; any other action leaves
								// availability at 1.
								if("Stop".equals((actionOnTerminatedResources))) {
									availability = 0;
									databaseData.append("custom_dc_error_code").append("=").append("information").append("\n");
									databaseData.append("script_health").append("=").append(5).append("\n");
									databaseData.append("script_health_message").append("=")
									.append(FormatUtil.getString("am.webclient.oci.stop.alerts.enabled")).append("\n");
								}
							}
							
							databaseData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
						}
					} else {
						// Signing failed, so no REST call was attempted.
						databaseData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.compute.request.notsigned", new String[] {argsData.getProperty("error")})).append("\n");
					}	
				}
				else{
					// Region, OCID or compartment name was empty.
					databaseData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oci.invalid.entries")).append("\n");
				}
				
			} else {
				// Cloud authentication failed, so nothing past authentication runs.
				databaseData.append("custom_dc_error_message").append("=").append(authProperties.getProperty("error")).append("\n");
			}
			
		} catch (Exception e) {
			// Any exception keeps the lines already written and appends a connection-failed
			// message built from the exception text.
			AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+this.resourceId+"]::callMain()"+"::"+"Error in data collection::Error - "+e.getMessage());
			e.printStackTrace();
			databaseData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[] {e.getMessage()})).append("\n");
		}
		
		/**
		 * Instance Status
		 */
		databaseData.append("script_availability").append("=").append(availability).append("\n");
		
		// Always ends with the script_availability entry appended just above.
		return databaseData.toString();
	}
	
	/**
	 * Method to fetch the Autonomous Database details from the REST API Response
	 * 
	 * @param argsData Monitor properties
	 * @param signer Request signer object of Oracle cloud SDK Authentication Detail Provider 
	 * @param databaseHost Database Oracle cloud REST API host.
	 * @param proxyChecks Proxy details objects required for all host
	 * @param databaseOCID Autonomous Database instance OCID
	 * @return the Autonomous database Object that contains the Autonomous Database instance details
	 */
	private AutonomousDatabase getDatabaseInformation(Properties argsData, RequestSigner signer, String databaseHost,
			HashMap<String, Properties> proxyChecks, String databaseOCID) {
		
		// Builds the REST path by substituting the OCID, e.g. OCID "abc" gives
		// "/20160918/autonomousDatabases/abc".
		String urlPath = "/20160918/autonomousDatabases/##DatabaseOCID##".replace("##DatabaseOCID##", databaseOCID);
				
		// The bean class is named by its full name, which matches the cast on the result below.
		RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.AutonomousDatabase", databaseHost, proxyChecks, null, "G", signer, urlPath);
		
		// callMain treats a null return as a failed fetch and reads its error details from
		// argsData.
		AutonomousDatabase autonomousDatabase = (AutonomousDatabase)cloudUtil.getAPIResponse(argsData, requestInfo, false, false);
		
		return autonomousDatabase;
	}
	
	/**
	 * Method to frame Autonomous Database details in the string as CONF format
	 * 
	 * @param autonomousDatabase Autonomous Database details object
	 * @return Autonomous Database details in CONF format
	 */
	private String setDatabaseDetailsInCONFFormat(AutonomousDatabase autonomousDatabase) {
		// The whole block sits in one try, so an exception partway through returns the lines
		// written up to that point.
		StringBuilder databaseData = new StringBuilder();
		try {
			// String fields go through validateProperty, while boolean and numeric fields further
			// down are appended as they are.
			databaseData.append("AutonomousContainerDatabaseId").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getAutonomousContainerDatabaseId())).append("\n");
			databaseData.append("CompartmentId").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getCompartmentId())).append("\n");
			databaseData.append("DbName").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getDbName())).append("\n");
			databaseData.append("DbVersion").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getDbVersion())).append("\n");
			databaseData.append("DbWorkload").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getDbWorkload())).append("\n");
			databaseData.append("AutonomousDatabaseName").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getDisplayName())).append("\n");
			databaseData.append("AutonomousDatabaseOCID").append("=").append(cloudUtil.validateProperty(String.valueOf(autonomousDatabase.getId()))).append("\n");
			databaseData.append("IsAutoScalingEnabled").append("=").append(autonomousDatabase.isAutoScalingEnabled()).append("\n");
			databaseData.append("CpuCoreCount").append("=").append(autonomousDatabase.getCpuCoreCount()).append("\n");
			databaseData.append("DataStorageSizeInTBs").append("=").append(autonomousDatabase.getDataStorageSizeInTBs()).append("\n");
			databaseData.append("IsDedicated").append("=").append(String.valueOf(autonomousDatabase.isDedicated())).append("\n");
			databaseData.append("IsFreeTier").append("=").append(String.valueOf(autonomousDatabase.isFreeTier())).append("\n");
			databaseData.append("IsPreview").append("=").append(String.valueOf(autonomousDatabase.isPreview())).append("\n");	
			databaseData.append("LicenseModel").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getLicenseModel())).append("\n");
			databaseData.append("LifecycleDetails").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getLifecycleDetails())).append("\n");
			databaseData.append("LifecycleState").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getLifecycleState())).append("\n");
			databaseData.append("ServiceConsoleUrl").append("=").append(cloudUtil.validateProperty(autonomousDatabase.getServiceConsoleUrl())).append("\n");
			
			List<String> whiteListedIps = autonomousDatabase.getWhitelistedIps();
			databaseData.append("WhitelistedIps").append("=").append((whiteListedIps != null && !whiteListedIps.isEmpty()) ? String.join(",", whiteListedIps) : "-").append("\n");
			
			// Parsed dates are written with Date.toString, and "-" is written when parsing yields
			// null. The cast to Object lets the ternary mix Date and String.
			Date timeCreated = cloudUtil.parseDate(autonomousDatabase.getTimeCreated());
			databaseData.append("TimeCreated").append("=").append(timeCreated != null ? (Object) timeCreated : "-").append("\n");
			
			// The same variable is reused for the two free-tier timestamps.
			timeCreated = cloudUtil.parseDate(autonomousDatabase.getTimeDeletionOfFreeAutonomousDatabase());
			databaseData.append("TimeDeletionOfFreeAutonomousDatabase").append("=").append(timeCreated != null ? (Object) timeCreated : "-").append("\n");
			
			timeCreated = cloudUtil.parseDate(autonomousDatabase.getTimeReclamationOfFreeAutonomousDatabase());
			databaseData.append("TimeReclamationOfFreeAutonomousDatabase").append("=").append(timeCreated != null ? (Object) timeCreated : "-").append("\n");
			
			// Reads the TPURGENT, TP, HIGH, MEDIUM and LOW connection strings; none of these lines
			// is written when the map is null or empty.
			if(autonomousDatabase.getConnectionStrings() != null && autonomousDatabase.getConnectionStrings().getAllConnectionStrings() != null) {
				Map<String, String> connectionStrings = autonomousDatabase.getConnectionStrings().getAllConnectionStrings();
				
				if(connectionStrings != null && !connectionStrings.isEmpty()) {
					databaseData.append("ConnectionStringTPurgent").append("=").append(cloudUtil.validateProperty(connectionStrings.get("TPURGENT"))).append("\n");
					databaseData.append("ConnectionStringTP").append("=").append(cloudUtil.validateProperty(connectionStrings.get("TP"))).append("\n");
					databaseData.append("ConnectionStringHigh").append("=").append(cloudUtil.validateProperty(connectionStrings.get("HIGH"))).append("\n");
					databaseData.append("ConnectionStringMedium").append("=").append(cloudUtil.validateProperty(connectionStrings.get("MEDIUM"))).append("\n");
					databaseData.append("ConnectionStringLow").append("=").append(cloudUtil.validateProperty(connectionStrings.get("LOW"))).append("\n");
				}
			}
			
			// Only the apexUrl and sqlDevWebUrl entries are read from the URL map.
			if(autonomousDatabase.getConnectionUrls() != null) {
				Map<String, String> connectionURLs = autonomousDatabase.getConnectionUrls();
				if(connectionURLs != null && !connectionURLs.isEmpty()) {
					databaseData.append("ApexUrl").append("=").append(cloudUtil.validateProperty(connectionURLs.get("apexUrl"))).append("\n");
					databaseData.append("SqlDevWebUrl").append("=").append(cloudUtil.validateProperty(connectionURLs.get("sqlDevWebUrl"))).append("\n");
				}
			}
			
		} catch(Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+this.resourceId+"]::setDatabaseDetailsInCONFFormat()::Error framing DB details in CONF format::Error - "+e.getMessage());
			e.printStackTrace();
		}
		
		return databaseData.toString();
	}
	
	/**
	 * Create Autonomous Database connection using TNS Alias configuration, And store the connection response 
	 * in Properties Object
	 * 
	 * @param argsData Monitor properties.
	 * @param closeConnection To differentiate the Connect and Disconnect Mode.
	 * @return Connection status and error response with Properties object
	 */
	@SuppressWarnings("unused")
	public Properties connectToAutonomousDatabase(Properties argsData, boolean closeConnection) {

		// Result properties: authentication, error, isConfigured, ConnectionTime, and the live
		// Connection when closeConnection is false.
		Properties toReturn = new Properties();
		String walletFilePath = argsData.getProperty("WalletFilePath");
		String tnsAlias = argsData.getProperty("TNSAlias");
		String dbUserName = argsData.getProperty("DBUserName");
		String dbPassword = argsData.getProperty("DBPassword");
		
		// Becomes "passed" only after a successful connect, or when credentials are unset and the
		// call is not an edit-monitor call.
		String authentication = "failed";
		
		// Check connection related config completed or not
		try {

			// Each of the four values counts as unset when it is "-", null or empty, and one unset
			// value is enough to skip connecting.
			if ("-".equals(walletFilePath) || "-".equals(tnsAlias) || "-".equals(dbUserName)
					|| "-".equals(dbPassword) || StringUtils.isEmpty(walletFilePath)
					|| StringUtils.isEmpty(tnsAlias) || StringUtils.isEmpty(dbUserName)
					|| StringUtils.isEmpty(dbPassword)){
				toReturn.put("isConfigured", false);
				// An edit-monitor call reports missing arguments as an error with authentication
				// failed. Other calls pass, so the monitor runs on REST data alone.
				if ("editmonitor".equals(argsData.getProperty("Call"))) {
					toReturn.setProperty("error", FormatUtil.getString("am.webclient.ddb.customdc.args"));
				} else {
					authentication = "passed";
				}
			} else {
				// Now try to connect the DB
				toReturn.put("isConfigured", true);
				File walletFolder = new File(walletFilePath);
				// Rejects paths whose canonical form differs from the absolute form, e.g.
				// "/opt/w/../x" resolves to "/opt/x". These early returns set authentication
				// themselves because they skip the final setProperty.
				if(!walletFolder.getCanonicalPath().equals(walletFolder.getAbsolutePath())) {
					AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+resourceId+"]::connectToAutonomousDatabase()::Invalid wallet file path::"+walletFilePath);
					toReturn.setProperty("authentication", authentication);
					toReturn.setProperty("error", FormatUtil.getString("am.oci.invalid.wallet.path")); //Invalid Wallet file path
					return toReturn;
				}
				// The driver jar must exist under "classes" in the working directory; otherwise
				// the no-driver message is returned with authentication failed.
				String jarPath = new File(".").getCanonicalPath() + File.separator + "classes" + File.separator + "ojdbc11-23.26.1.0.0.jar";
				if (!new File(jarPath).exists()) {
					AMLog.logCloudMonitorDebug(
							"Oracle : Authentication failed : TNS Alias : " + tnsAlias + " : ojdbc11-23.26.1.0.0.jar is not in the classpath of Applications Manager Server. JarPath : "
									+ jarPath);
					toReturn.setProperty("authentication", authentication);
					toReturn.setProperty("error", FormatUtil.getString("am.webclient.ojdbc8.nodriver.text"));
					return toReturn;
				}
				Connection con = null;
				AutonomousDBSocketConnection dbCon = new AutonomousDBSocketConnection();
				Map<String, String> errorInfo = new HashMap<String, String>();
				Properties dbConProp = new Properties();
				
				try {
					// Connect Oracle Cloud Autonomous Database Using TNS Alias
					dbConProp.put("userName", dbUserName);
					dbConProp.put("passWord", dbPassword);
					dbConProp.setProperty("driverName", "oracle.jdbc.driver.OracleDriver");
					// The URL is the alias itself, e.g. alias "db_high" gives
					// "jdbc:oracle:thin:@db_high", looked up in the wallet folder set below.
					String url = "jdbc:oracle:thin:@" + tnsAlias;
					dbConProp.setProperty("url", url);
					
					try {
						long startTime;
						// The wallet folder path is a JVM-wide system property, so it is set and
						// used for the connect call under one class-wide lock. Each monitor then
						// connects with its own wallet folder for TNS alias lookups.
						synchronized (OracleCloudAutonomousDatabaseDataCollector.class) {
							System.setProperty("oracle.net.tns_admin", walletFilePath);
							// Timing starts after the lock is acquired, so ConnectionTime covers
							// only the connect call, not the wait for other monitors.
							startTime = System.currentTimeMillis();
							con = dbCon.connect(dbConProp);
						}
						
						// A null connection without an exception gets the generic
						// connection-failed error.
						if (con != null) {
							authentication = "passed";
							// Elapsed milliseconds are stored as a Long, which callMain casts back
							// to Long.
							toReturn.put("ConnectionTime", System.currentTimeMillis()-startTime);
						} else {
							toReturn.setProperty("error", FormatUtil.getString("am.webclient.oci.connection.failed"));
						}
					} catch (Exception exp) {
						exp.printStackTrace();
						AMLog.logCloudMonitorDebug(
								"OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+resourceId+"]::connectToAutonomousDatabase()::Connection failed. URL="+url+"::Error - " + exp.getMessage());
						// Fills errorInfo with the raw message and a friendly message; that
						// non-empty map selects the failure branch below.
						checkConnectionError(exp, errorInfo);
					}
					if (errorInfo.isEmpty()) {
						AMLog.logCloudMonitorInfo(
								"OracleCloudAutonomousDatabaseDataCollector::["+resourceId+"]::connectToAutonomousDatabase()::Connection succeeded. TNSAlias="+tnsAlias+"::User="+dbUserName);
					} else {
						// The message is the friendly text, then "<br>", the localized label, and
						// the database error passed through StrUtil.wrapWord with width 75.
						toReturn.setProperty("error", errorInfo.get("customError") + "<br>"
								+ FormatUtil.getString("Error Message") + " : "
								+ StrUtil.wrapWord(errorInfo.get("dbError"), 75, " "));
						AMLog.logCloudMonitorInfo(
								"OracleCloudAutonomousDatabaseDataCollector::["+resourceId+"]::connectToAutonomousDatabase()::Connection failed. TNSAlias="+tnsAlias+"::User="+dbUserName+"::Error - " + errorInfo.get("customError"));
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+resourceId+"]::connectToAutonomousDatabase()::Error connecting to autonomous DB::TNSAlias="+tnsAlias+"::User="+dbUserName+"::Error - "+e.getMessage());
					e.printStackTrace();
				} finally {
					// Close the DB connection according to the input flag
					if (con != null) {
						// true closes the connection now; false hands it to the caller under
						// "Connection", and the caller must close it, as callMain does in its
						// finally block.
						if(closeConnection) {
							OracleDBConnectionUtil.closeConnection(con);
						} else {
							toReturn.put("Connection", con);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudAutonomousDatabaseDataCollector::AutonomousDatabase["+resourceId+"]::connectToAutonomousDatabase()::Error connecting to DB::TNS Alias="+tnsAlias+"::User="+dbUserName+"::Error - "+e.getMessage());
			e.printStackTrace();
		}
		// Not reached by the early returns, which set authentication before returning.
		toReturn.setProperty("authentication", authentication);

		return toReturn;
	}
	
	/**
	 * Method to parse the exception message and get the user friendly message to 
	 * provide meaning ful message in error conditions.
	 * 
	 * @param exp Exception caught in the connection establishment.
	 * @param errorInfo Map to store the user friendly message.
	 */
	public void checkConnectionError(Exception exp, Map<String, String> errorInfo){
		String exceptionMsg = exp.getMessage();
		
		// The raw message is always stored, and every branch below also sets customError.
		errorInfo.put("dbError", exceptionMsg);
		
		// Checks run in order and the first match wins, e.g. a message containing both "ORA-01017"
		// and "ORA-00942" gets the authentication text.
		if(exceptionMsg.indexOf("ORA-28040: No matching authentication protocol") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.troubleShoot.upgradeDriver"));
		}
		else if(exceptionMsg.indexOf("ORA-01017") != -1 || exceptionMsg.indexOf("invalid arguments in call") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
		}
		else if(exceptionMsg.indexOf("ORA-28000") != -1 || exceptionMsg.indexOf("the account is locked") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userLocked.error"));
		}
		else if(exceptionMsg.indexOf("ORA-28001") != -1 || exceptionMsg.indexOf("the password has expired") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userExpired.error"));
		}
		else if(exceptionMsg.indexOf("invalid") !=  -1 && exceptionMsg.indexOf("denied") !=  -1 ){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
		}
		else if(exceptionMsg.indexOf("ORA-00942") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.noPrivileges.error"));
		}
		else if(exceptionMsg.indexOf("Remote host closed connection during handshake") != -1 || exceptionMsg.indexOf("handshake_failure") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.handshakeFailed.error"));
		}
		else if(exceptionMsg.indexOf("Got minus one from a read call") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.sslConnection.error"));
		}
		else if(exceptionMsg.indexOf("PKIX path building failed") != -1 || exceptionMsg.indexOf("unable to find valid certification path") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.nocertificate.error"));
		}
		else if(exceptionMsg.indexOf("Network") != -1 && exceptionMsg.indexOf("not") != -1 && exceptionMsg.indexOf("establish") != -1 && exceptionMsg.indexOf("connection") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.network.error"));
		}
		else if(exceptionMsg.indexOf("ERR=12505") != -1 || exceptionMsg.indexOf("ORA-12505") != -1 || exceptionMsg.indexOf("Listener refused the connection") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.error"));
		}
		else if(exceptionMsg.indexOf("12518") != -1){
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.instancenotrunning"));
		}
		else{
			// Fallback when no pattern above matched.
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error"));
		}
	}
}
