/*
 * Runs the data collection for one Azure SQL Database monitor and returns its results as
 * newline-separated key=value text. CheckAuthentication validates the monitor inputs and, when
 * database credentials are given, proves them with a JDBC login. callMain runs one poll: it
 * re-checks authentication, fetches the database resource from the management API, writes
 * configuration keys, and, when the database status is in the allowed list, adds performance
 * metrics and query statistics. getSQLDatabase must run first because it sets encodedDBID,
 * sqlDbId, dbKind and dbStatus, which the later steps read. Every step adds its failures to
 * errorMessages, and the last line written is always script_availability.
 */
package com.me.apm.microsoftazure.sqldatabase.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabaseQueryStatisticsUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Azure SQL DB Performance and Configuration metrics data collector.
 */
public class AzureSQLDatabaseDataCollector implements CustomDCInf {

	/**
	 * Failure texts collected from every collection step; callMain joins them with "<br>" into
	 * custom_dc_error_message.
	 */
	List<String> errorMessages = new ArrayList<>();
	private long resourceId = -1L;
	private String subscriptionID = null;
	private String serverID = null;
	/**
	 * ARM path of the database built by getSQLDatabase; getPerformanceData reuses it as the
	 * ##AzureResourceID## value, so it is only set after getSQLDatabase runs.
	 */
	private String encodedDBID = null;
	private String serverName = null;
	/**
	 * The "id" field of the API response; getConfigurationData reads the resource group and server
	 * names from it, and a blank value means the response is treated as holding no database.
	 */
	private String sqlDbId = null;
	private String sqlDBName = null;
	private String resourceGroupName = null;
	/**
	 * isOAuthMode and providerId come from the result of the authentication re-check in callMain
	 * and are passed to every management API call.
	 */
	private boolean isOAuthMode = false;
	private long providerId = -1l;
	/**
	 * Set from properties.status of the API response, or to "Deleted" on not-found error codes; it
	 * decides whether performance data is collected and is written as DBStatus.
	 */
	private String dbStatus  = null;
	/**
	 * The "kind" of the database from the API response; a value containing "vcore" makes
	 * getPerformanceData skip the DTUBasedMetrics group.
	 */
	private String dbKind = null;
	private String monitorType = "AzureSQLDatabase";
	/**
	 * "0" unless a failure path sets "1"; getSQLDatabase may also copy it from apiProps; written
	 * as script_availability, and "1" also adds a script_message line.
	 */
	private String availability = "0";
	/**
	 * Both defaults are replaced in callMain with values derived from the monitor properties.
	 */
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	/**
	 * Passed to the JDBC driver as trustServerCertificate; "encrypt" is always "true", so this
	 * flag only decides whether the server certificate is trusted without validation.
	 */
	private boolean encryption = false;
	/**
	 * Read from global configuration once per instance, with "Online" as the default; compared
	 * with dbStatus to allow performance collection.
	 */
	private final String allowedStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azuresqldatabase.up.status.list", "Online");
	
	/**
	 * Validates the monitor form inputs and returns "authentication" = passed or failed plus an
	 * "error" text. Credentials are optional: both blank or both "-" pass without a login,
	 * otherwise a JDBC connection is opened and closed only to prove the login works.
	 */
	@Override
	public Properties CheckAuthentication(Properties connectionProps) {
		// Holds either a status token (ValidInputs, InvalidInputs, ConnectionFailed,
		// InvalidCredential) or an exception message; the block at the end maps it to the result.
		String errorCode = null;
		Properties authresult = new Properties();
		
		resourceId = AzureResourcesUtil.parseResourceID(connectionProps);
		subscriptionID = connectionProps.getProperty("SubscriptionID"); 
		AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Validating the user inputs.");
		try{
			azureAccountType = AzureResourcesUtil.getAzureAccountType(connectionProps);
			String serverName = connectionProps.getProperty("DBServer");
			String dbName = connectionProps.getProperty("DBName"); 
			// Timeout is entered in seconds and converted to a millisecond string for
			// socketTimeout, e.g. "30" becomes "30000"; a non-numeric value throws, and the outer
			// catch makes its message the error.
			String timeout = Long.toString(Long.parseLong(connectionProps.getProperty("Timeout")) * 1000);
			String pollInterval = connectionProps.getProperty("pollintervalinmin");
			// encryption is false when the property is absent.
			encryption = Boolean.parseBoolean(connectionProps.getProperty("encryption", "false"));
			
			// The server name must be 1 to 1024 letters, digits or hyphens, because it becomes the
			// first label of the database host name.
			if(StringUtils.isBlank(dbName) || StringUtils.isBlank(timeout) || StringUtils.isBlank(serverName) || StringUtils.isBlank(pollInterval) || !(SecurityUtil.matchPattern(serverName, "^[\\p{L}\\p{N}\\-]{1,1024}$"))){
				errorCode = "InvalidInputs";
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Invalid details are obtained::"
						+ "SQLDBName="+dbName+"::Timeout="+timeout+"::ServerName="+serverName+"::PollInterval="+pollInterval);
			}
			else {
				AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Basic validation is passed.");
				// Neither credential given, or both empty, is accepted without a connection; query
				// statistics are later skipped for such monitors.
				if((connectionProps.getProperty("DBUserName") == null && connectionProps.getProperty("DBPassword") == null) || (connectionProps.getProperty("DBUserName").isEmpty() && connectionProps.getProperty("DBPassword").isEmpty()))
				{
					errorCode = "ValidInputs";
				}
				else if(("-".equalsIgnoreCase(connectionProps.getProperty("DBUserName"))) && ("-".equalsIgnoreCase(connectionProps.getProperty("DBPassword"))))
				{
					errorCode = "ValidInputs";
				}
				else {
					Connection con = null;
					try {
						String dbUserName = connectionProps.getProperty("DBUserName");
						String dbPassword = connectionProps.getProperty("DBPassword");
						// Only one credential filled, or one left as "-", is rejected without
						// trying to connect.
						if(dbUserName.isEmpty() || "-".equalsIgnoreCase(dbUserName) || dbPassword.isEmpty() || "-".equalsIgnoreCase(dbPassword))
						{
							errorCode = "InvalidCredential";
							AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Invalid credentials DBUsername="+dbUserName);
						} else {
							Properties info = new Properties();
							// Host is the server name plus the cloud-specific SQL host chosen by
							// the account type, on port 1433.
							String url = "jdbc:sqlserver://" +serverName+"."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType)+":1433;";
							info.put("databaseName", dbName);
							// The login is sent in user@server form.
							info.put("user", dbUserName+"@"+serverName);
							info.put("password", dbPassword);							
							info.put("encrypt", "true");
							info.put("trustServerCertificate", String.valueOf(encryption));
							// Certificates are checked against a wildcard of the cloud-specific
							// SQL host.
							info.put("hostNameInCertificate", "*."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType));
							info.put("loginTimeout", "60");
							info.put("applicationName", "Applications Manager");
							info.put("sslProtocol", "TLSv1.2");
							info.put("socketTimeout", timeout);
							info.put("queryTimeout", "60");
							try {
								// A missing driver class throws here, and its message becomes
								// errorCode like any connection error.
								Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
								con = DriverManager.getConnection(url, info);
								if (con != null) {
									AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Connection established successfully with database::Username="+dbUserName);
									errorCode = "ValidInputs";
								} else {
									errorCode = "ConnectionFailed";
								}
							} 
							catch (Exception e) {
								// The driver's message replaces the status token, so the final
								// mapping falls through to the message-based branches.
								errorCode = e.getMessage();
								AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Error creating DB connection::DB="+dbName+"::Error - "+ errorCode);
								e.printStackTrace();
							}
						}
					}catch(Exception e){
						errorCode = e.getMessage();
						AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Error retrieving client credentials::Error - "+ errorCode);
						e.printStackTrace();
					}
					finally {
						// The connection was only needed to prove the login, so it is closed right
						// away.
						if(con != null) {
							try {
								con.close();
							} catch (SQLException e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Error closing DB connection::Error - "+ errorCode);
							}
						}
					}
				}
			}
		}catch(Exception e){
			errorCode = e.getMessage();
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::CheckAuthentication()::Error validating SQL DB input fields::Error - "+ errorCode);
			e.printStackTrace();
		}
		// Only ValidInputs passes; each known token maps to its own localized text and any other
		// value is shown as the raw message.
		if("ValidInputs".equalsIgnoreCase(errorCode)) {
			authresult.setProperty("authentication", "passed");
			authresult.setProperty("error", "Authentication Passed");
		}
		else {
			authresult.setProperty("authentication", "failed");
			if("InvalidInputs".equalsIgnoreCase(errorCode)) {
				authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.nullValues"));
			}
			else if("ConnectionFailed".equalsIgnoreCase(errorCode)) {
				authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.connectionFailed"));
			}
			else if ("InvalidCredential".equalsIgnoreCase(errorCode)) {
				authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.fillInUsernamePwd"));
			} else if( ( errorCode != null ) && (errorCode.contains("driver could not establish a secure connection to SQL Server") || errorCode.contains("unable to find a valid certification path to requested target"))){
				authresult.setProperty("error",FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.wrongUsernamePassword", new String[] { errorCode + " " + FormatUtil.getString("am.webclient.azure.sqlDatabase.encryption.error")}) );
			}
			else{
				authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.wrongUsernamePassword", new String[] { errorCode }));
			}
		}
		return authresult;
	}
	
	/**
	 * Runs one poll and returns the key=value output. It re-checks authentication, loads the
	 * monitor settings into fields, then calls getSQLDatabase, getConfigurationData,
	 * getPerformanceData and getDatabaseQueryStatistics in that order, and closes with error,
	 * message and availability lines.
	 */
	@Override
	public String callMain(Properties monitorProps) {
		StringBuilder output = new StringBuilder();
		String errorMessage = null;
		resourceId = AzureResourcesUtil.parseResourceID(monitorProps); 
		try {
			// The result also carries isOAuthMode, providerId and, outside OAuth mode, the
			// RequestHeaders used for API calls.
			Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
			if("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
				AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::DC check authentication is passed");
				subscriptionID = monitorProps.getProperty("SubscriptionID");
				serverID = monitorProps.getProperty("DBServerID");
				serverName = monitorProps.getProperty("DBServer");				
				sqlDBName = monitorProps.getProperty("DBName");
				resourceGroupName = monitorProps.getProperty("ResourceGroupName");
				azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
				azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
				encryption = Boolean.parseBoolean(monitorProps.getProperty("encryption"));
				// A missing or non-numeric poll interval falls back to 15 minutes.
				int pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 15;
				isOAuthMode = (boolean)checkAuthProps.get("isOAuthMode");
				providerId = (long)checkAuthProps.get("providerId");
				
				Properties apiProps = new Properties();
				// The same apiProps object goes to both API steps; after each call the code reads
				// error, errorResponse, responseCode and availability back from it.
				apiProps.put("toCheckResponseIfError", true);
				apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(monitorProps));
				apiProps.put("isResponseHeadersEnabled", true);
				if(!isOAuthMode){
					apiProps.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
				}
				
				JSONObject sqlDB = getSQLDatabase(apiProps, monitorProps);
				
				// With no database object, only DBStatus and the collected errors are written.
				if(sqlDB != null){
					output.append(getConfigurationData(sqlDB));
					AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::Retrieved DB configuration metrics::DB Status="+dbStatus);
					// If dbStatus is not in allowedStatesForDC, no metrics are fetched,
					// availability becomes "1" and the message names the current status.
					if (AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedStatesForDC, dbStatus)) {
						output.append(getPerformanceData(apiProps, pollInterval));
						output.append(getDatabaseQueryStatistics(monitorProps));
					}
					else{
						availability = "1";
						errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.dbNotAvailable", new String[] { dbStatus } ));
						AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::Unable to fetch performance metrics as DB is in "+dbStatus+" status");
					}
				}
				
				// DBStatus is always written, "-" when unknown
				output.append("DBStatus").append("=").append(!StringUtils.isBlank(dbStatus)?dbStatus:"-").append("\n");
				// Joins the messages collected by all earlier steps; an empty list gives a blank
				// message and no error lines.
				errorMessage = String.join("<br>", errorMessages);
			}
			else {
				availability = "1";
				errorMessage = checkAuthProps.getProperty("error");
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::callMain()::DC check authentication is failed::Error="+errorMessage);
			}
	    }
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::"+resourceId+"::callMain()::Exception occurred in SQ: DB data collector::SQLDB="+sqlDBName+"::Exp="+e.getMessage());
			availability = "1";
			// Any unexpected exception marks the monitor unavailable and reports its message.
			errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { e.getMessage() });
		}
		// The error lines are written only when there is a message; script_message only when
		// availability is "1".
		if (!StringUtils.isBlank(errorMessage)) {
			output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
		}
		if("1".equals(availability)) {
			output.append("script_message").append("=").append(errorMessage).append("\n");
		}
		// script_availability is always the last line.
		output.append("script_availability").append("=").append(availability).append("\n");
		return output.toString();
	}

	/**
	 * To get SQL Database data
	 * @param apiProps contains the API properties
	 * @param props contains the monitor properties
	 * @return JSON object for SQL Database data
	 */
	private JSONObject getSQLDatabase(Properties apiProps, Properties props) {
		// Calls the management API GET for the database and returns the parsed JSON, or null when
		// the response is blank, unparsable or has no "id". Along the way it sets encodedDBID,
		// sqlDbId, dbKind and dbStatus, and on API errors it sets availability and adds a message.
		JSONObject sqlDB = null;
		HashMap<String, Properties> proxyChecks = new HashMap<>();
		// Proxy settings for the management host, keyed by host name as getResponse expects.
		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		// Resource group, server and database names are URL-encoded; any "+" in the encoded
		// database name is turned into "%20". The path is kept in encodedDBID for the metrics
		// requests.
		encodedDBID = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(serverName), EnterpriseUtil.encodeString(sqlDBName).replace("+", "%20"));
		String sqlDbResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedDBID + "?api-version=2020-08-01-preview",isOAuthMode, providerId,proxyChecks,  null,false,apiProps, true); 
		if(!StringUtils.isBlank(sqlDbResponse)){
			try{
				JSONObject database = new JSONObject(sqlDbResponse);
				
				// optString gives an empty string for a missing field, so a response without "id"
				// leaves sqlDB null.
				sqlDbId =  database.optString("id"); 
				dbKind = database.optString("kind"); 
				if(!StringUtils.isBlank(sqlDbId)){
					sqlDB = database;
					JSONObject sqlDBProp = null;
					if(sqlDB.has("properties")){
						sqlDBProp = sqlDB.optJSONObject("properties");
						if(sqlDBProp != null){
							dbStatus = sqlDBProp.optString("status");
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Error invoking database API::Error - " + e.getMessage());
			}
			// The response was non-blank but held no usable database; availability is left
			// unchanged here.
			if(sqlDB == null){
				errorMessages.add(FormatUtil.getString("am.azure.sql.db.api.nodata"));
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Retrieved valid API response for the SQL Database::Response::"+sqlDbResponse);
			}
		}
		else if(!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty("errorResponse"))){
			apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
			String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, sqlDBName, resourceGroupName, subscriptionID,sqlDbId, monitorType);
			// Availability comes from the value that setAPIErrorMessage left in apiProps.
			availability = apiProps.getProperty("availability");
			
			String code = apiProps.getProperty("responseCode");
			// Not-found codes mark the database as Deleted; unless the configured action for
			// deleted resources is "Alert", availability is reset to "0".
			if(StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))){
				dbStatus = "Deleted";
				if(!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))){
					availability = "0";
				}
			}
			errorMessages.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] {errorMsg}));
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getSQLDatabase()::Error while getting the Database details for the API request\nError::"+errorMsg);
		}
		return sqlDB;
	}

	/**
	 * To get Configuration metrics of SQL Database
	 * @param sqlDB JSON object of SQL Database data
	 * @return Configuration metrics of SQL Database
	 */
	private String getConfigurationData(JSONObject sqlDB) {
		// Turns the database JSON into configuration keys. Every key is always written, with "-"
		// for any value that is blank or was never reached.
		StringBuffer output = new StringBuffer();
		String dbName = null;
		String location = null;
		String resourceGroupName = null;
		String dbServer = null;
		String tier = null;
		String creationDate = null;
		String earliestRestoreDate = null;
		String maxSize= null;
		String elasticPoolName = null;
		
		try {
			dbName = sqlDB.optString("name");
			location = AzureResourcesUtil.getAzureRegionalDisplayName(sqlDB.optString("location"));
			JSONObject sqlDBProp = null;
			if(sqlDB.has("properties")){
				sqlDBProp = sqlDB.optJSONObject("properties");
			}
			// Resource group and server names are read from the response id using the path
			// markers, not from the monitor settings.
			if(!StringUtils.isBlank(sqlDbId)){
				resourceGroupName = AzureResourcesUtil.getResourceName(sqlDbId, "/resourceGroups/", "/providers/");
				dbServer = AzureResourcesUtil.getResourceName(sqlDbId, "/servers/", "/databases/");
			}
			if(sqlDB.has("sku")) {
				JSONObject sku = sqlDB.optJSONObject("sku");
				if(sku != null){
					tier = sku.optString("tier");
				}
			}
			if(sqlDBProp != null){
				creationDate = sqlDBProp.optString("creationDate");
				earliestRestoreDate = sqlDBProp.optString("earliestRestoreDate");
				// maxSizeBytes is integer-divided by 1073741824, giving whole GiB, e.g.
				// 268435456000 gives 250; a missing value makes parseLong throw, so
				// elasticPoolName stays unset.
				maxSize = Long.toString(Long.parseLong(sqlDBProp.optString("maxSizeBytes")) / (1024 * 1024 * 1024));
				elasticPoolName = sqlDBProp.optString("elasticPoolName");
			}
		}catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getConfigurationData()::Error while getting Configuration metrics of the Database="
					+ dbName + "::Exp="+e.getMessage());
			errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.confTabMetrics"));
			e.printStackTrace();
		}
		output.append("DBName").append("=").append(!StringUtils.isBlank(dbName)?dbName:"-").append("\n");
		output.append("Location").append("=").append(!StringUtils.isBlank(location)?location:"-").append("\n");
		output.append("DBServer").append("=").append(!StringUtils.isBlank(dbServer)?dbServer:"-").append("\n");
		output.append("ResourceGroupName").append("=").append(!StringUtils.isBlank(resourceGroupName)?resourceGroupName:"-").append("\n");
		output.append("Edition").append("=").append(!StringUtils.isBlank(tier)?tier:"-").append("\n");
		output.append("DBCreationDate").append("=").append(!StringUtils.isBlank(creationDate)?creationDate:"-").append("\n");
		output.append("DBEarliestRestoreDate").append("=").append(!StringUtils.isBlank(earliestRestoreDate)?earliestRestoreDate:"-").append("\n");
		output.append("DBMaxSize").append("=").append(!StringUtils.isBlank(maxSize)?maxSize:"-").append("\n");
		output.append("ElasticPoolName").append("=").append(!StringUtils.isBlank(elasticPoolName)?elasticPoolName:"-").append("\n");

		return output.toString();

	}
	
	/**
	 * To get Performance metrics of SQL Database
	 * @param pollInterval poll interval in minutes, used for the timespan and time grain
	 * @return Performance metrics of SQL Database
	 */
	private String getPerformanceData(Properties apiProps, long pollInterval) {
		// Fetches metrics through the framework's request definitions for this monitor type,
		// filling the resource path, time grain and time window into the ##...## placeholders. An
		// empty result or API error adds a message; an unexpected exception is only logged.
		StringBuilder output = new StringBuilder();
		String interval = null;
		HashMap<String, String> replaceTagValues = null;
		
	    try {
	    	replaceTagValues = new HashMap<>();
			replaceTagValues.put("##AzureResourceID##", encodedDBID);
			
			Date now = new Date();
			// The window reaches back max(pollInterval, 10) minutes from now: a 5-minute poll asks
			// for 10 minutes, a 60-minute poll for 60.
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval <= 10 ? 10 : pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
			
			// ISO-8601 time grain by poll interval: up to 10 minutes PT1M, 11 to 30 PT5M, above 30
			// PT15M.
			if(pollInterval <= 10){
				interval = "PT1M";
			}
			else if(pollInterval <= 30){
				interval = "PT5M";
			}
			else{
				interval = "PT15M";
			}
			
			// Timespan uses the start/end form, both formatted without milliseconds.
			String timespan = start+ "/" +until;
			replaceTagValues.put("##interval##", interval);
			replaceTagValues.put("##timespan##", timespan);
			
	    	// These keys select the framework definition file, monitor type, status and account
	    	// type used for the requests.
	    	HashMap<String, String> keys = new HashMap<>();
			keys.put("providerId",String.valueOf(providerId));
	    	keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZURESQLDATABASE);
	    	keys.put("MonitorType", monitorType);
	    	keys.put("status", "RUNNING");
	    	keys.put("AzureAccountType", azureAccountType);
	    	// vCore databases mark the DTUBasedMetrics group as unsupported for this poll.
	    	if(!StringUtils.isBlank(dbKind) && dbKind.contains("vcore")){
	    		apiProps.put("NotSupportedGroupIDsInCurrentPoll", "DTUBasedMetrics");
	    	}
			output.append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceId), replaceTagValues, keys));
			// No error keys but empty output means the APIs answered with no data points.
			if(StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse"))){
				if(StringUtils.isBlank(output)){
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.perfMetrics"));
					AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::No data returned for performance metrics.");
				}
			}
			else{
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, sqlDBName, resourceGroupName, subscriptionID,sqlDbId,monitorType);
				errorMessages.add(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[] {errorMsg}));
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::Error while getting the performance metrics. Error="+errorMsg);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getPerformanceData()::Error fetching performance metrics::Error - " + e.getMessage());
			e.printStackTrace();
		}
	    return output.toString();
	}
	
	/**
	 * To get DB Query Statistics
	 * @param connectionProps contains the DB details
	 */
	private String getDatabaseQueryStatistics(Properties connectionProps) {
		// Opens a JDBC session and appends seven query-statistics sections, each from an
		// AzureSQLDatabaseQueryStatisticsUtil call. It runs only with real credentials and returns
		// an empty string otherwise; connection and driver failures become messages rather than
		// exceptions.
		StringBuffer cpuQueries = new StringBuffer();
		StringBuffer ioQueries = new StringBuffer();
		StringBuffer clrQueries = new StringBuffer();
		StringBuffer waitQueries = new StringBuffer();
		StringBuffer slowQueries = new StringBuffer();
		StringBuffer freqQueries = new StringBuffer();
		StringBuffer blockQueries = new StringBuffer();
		StringBuffer output = new StringBuffer();
		Statement stmt = null;
		String driverNotFound = null;
		String dbConnectionError=null;
		
		String dbUserName = connectionProps.getProperty("DBUserName");
		String dbPassword = connectionProps.getProperty("DBPassword");
		// Both credentials must be present, non-empty and not "-", and the server name must pass
		// the same pattern as in CheckAuthentication.
		if((dbUserName != null && dbPassword != null) && !dbUserName.isEmpty() && !dbPassword.isEmpty() && !"-".equals(dbUserName) && !"-".equals(dbPassword) && SecurityUtil.matchPattern(this.serverName, "^[\\p{L}\\p{N}\\-]{1,1024}$")) {
			AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::User provided DB credential is valid to fetch Query statistics");
			Connection con = null;
			String serverName =connectionProps.getProperty("DBServer");
			String dbName = connectionProps.getProperty("DBName");
			// Timeout seconds become milliseconds for socketTimeout, as in CheckAuthentication.
			String timeout = Long.toString(Long.parseLong(connectionProps.getProperty("Timeout")) * 1000);
			Properties info = new Properties();
			// Each value must match its allow-list pattern or is replaced with null; database
			// names must start with a letter or underscore.
			dbUserName = AMSecurityUtil.matchPattern(dbUserName, "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$") ? dbUserName : null;
			serverName = AMSecurityUtil.matchPattern(serverName, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$") ? serverName : null;
			dbName = AMSecurityUtil.matchPattern(dbName, "^[\\p{L}\\_][\\p{L}\\p{N}@$#\\_\\-]{0,128}$") ? dbName : null;
			// Here the database is passed in the URL instead of the databaseName property.
			String url = "jdbc:sqlserver://" +serverName+"."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType)+":1433;database="+dbName+";";
			info.put("user", dbUserName+"@"+serverName);
			info.put("password", dbPassword);
			info.put("encrypt", "true");
			info.put("trustServerCertificate", String.valueOf(encryption));
			info.put("hostNameInCertificate", "*."+AzureResourcesUtil.getAzureSQLDatabaseHost(azureAccountType));
			info.put("loginTimeout", "60");
			info.put("applicationName", "Applications Manager");
			info.put("sslProtocol", "TLSv1.2");
			info.put("socketTimeout", timeout);
			info.put("queryTimeout", "60");
			try {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				try {
					con =  DriverManager.getConnection(url, info);
					// Two of the statistics calls use this shared Statement, the rest take the
					// Connection.
					stmt = con.createStatement();
					cpuQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByCPU(con, sqlDBName, resourceId);
					ioQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByIO(con, sqlDBName, resourceId);
					clrQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopQueriesByCLR(con, sqlDBName, resourceId);
					waitQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopWaitsByWaitingTasks(stmt, sqlDBName, resourceId);
					slowQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopSlowRunningQueries(stmt, sqlDBName, resourceId);
					freqQueries = AzureSQLDatabaseQueryStatisticsUtil.getTopFreqExecQueries(con, sqlDBName, resourceId);
					blockQueries = AzureSQLDatabaseQueryStatisticsUtil.getMostBlockedQueries(con, sqlDBName, resourceId);
					
					// Sections are appended only after all seven calls succeed, so a failure in
					// any query leaves the whole result empty.
					output.append(cpuQueries);
					output.append(ioQueries);
					output.append(clrQueries);
					output.append(waitQueries);
					output.append(slowQueries);
					output.append(freqQueries);
					output.append(blockQueries);
					
					AMLog.logCloudMonitorInfo("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Successfully fetched query statistics");
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error creating DB connection::DB="+sqlDBName+"::Error - "+ e.getMessage());
					e.printStackTrace();
					dbConnectionError = e.getMessage();
				}
				finally {
					if(stmt != null) {
						stmt.close();
					}
					if(con != null) {
						con.close();
					}
				}
			}catch(Exception e1){
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error accessing DB driver::DB="+sqlDBName+"::Error - "+ e1.getMessage());
				e1.printStackTrace();
				driverNotFound = e1.getMessage();
			}
			// A connection error takes precedence over a driver error, and an empty message adds
			// nothing.
			if(dbConnectionError != null) {
				if(dbConnectionError.length() > 0) {
					// TLS and certificate-path failures get the same encryption hint as in
					// CheckAuthentication.
					if(dbConnectionError.contains("driver could not establish a secure connection to SQL Server") || dbConnectionError.contains("unable to find a valid certification path to requested target")) {
						dbConnectionError = dbConnectionError + " " + FormatUtil.getString("am.webclient.azure.sqlDatabase.encryption.error");
					}
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.DBConnectionIssue", new String[] { dbConnectionError } ));
					AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error in DBConnection="+dbConnectionError);
				}
			}
			else if(driverNotFound != null && driverNotFound.length() > 0) {
				errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.driverNotFoundIssue", new String[] { driverNotFound } ));
				AMLog.logCloudMonitorDebug("Azure::AzureSQLDatabase::ResID::" + resourceId + "::getDatabaseQueryStatistics()::Error in DriverConnection="+driverNotFound);
			}
		}
		return output.toString();
	}
	
}
