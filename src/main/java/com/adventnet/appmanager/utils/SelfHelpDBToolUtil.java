/*
 * Runs self-help connectivity diagnostics against monitored MS SQL servers and feeds the UI the
 * host, credential and metric lists it needs. getMsSqlDebugResult takes one request and runs its
 * checks in order: host details, ping, port, driver load, a JDBC connection, an optional gMSA
 * check, an authentication query, and then either the chosen metric queries or a single read-only
 * query through getOutput. Each step records its own JSON entry, and a failure clears isAuthPassed
 * so that later steps are skipped. The instance fields timeout and useJTDSJDBC are set by
 * getMsSqlDebugResult before any query runs, and getQueryOutput reads them. The assembled result
 * is stored in the HTTP session, and generatePDFFile can render it as a PDF.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MSSQLQueryConstants;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLConnectivityException;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfHelpDBToolUtil {

	/**
	 * Query timeout in seconds. getMsSqlDebugResult overwrites it with the request's timeOut
	 * value, and getQueryOutput passes it to setQueryTimeout.
	 */
	public int timeout = 60;
	/**
	 * True when the jTDS driver is selected. getMsSqlDebugResult sets it to false for the
	 * Microsoft driver before any query runs, and getQueryOutput checks it to decide whether to
	 * set a query timeout.
	 */
	public boolean useJTDSJDBC= true;

	// Minimum SQL Server major version required per metric.
	private static final Map<String, Integer> METRIC_MIN_SQL_VERSION;
	static {
		// Keys must match the metric names that getOutput receives. A metric with no entry here
		// has no minimum version and is never skipped.
		Map<String, Integer> minVersions = new HashMap<String, Integer>();
		minVersions.put("Active Long Running Queries", 9);
		minVersions.put("Deadlock Details", 11);
		minVersions.put("Failed Login Details", 9);
		// Wrapped as unmodifiable so that the shared static table cannot be changed at run time.
		METRIC_MIN_SQL_VERSION = Collections.unmodifiableMap(minVersions);
	}
	
	/**
	 * Returns {"MS SQL": {resourceName: label}}. getMssqlHostList catches its own errors, so this
	 * catch only sees a failure to put the key, and the result may then be empty.
	 */
	public static JSONObject getAllDbHostList(){
		JSONObject allDbHostList = new JSONObject();
		try{
			allDbHostList.put("MS SQL", getMssqlHostList());
		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getAllDbHostList :: Exception while getting all the DB host details :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}		
		return allDbHostList;
	}
	
	/**
	 * The type string is matched exactly against CREDENTIALMANAGER.type, so only credentials
	 * stored under that type are listed. The result is {"MS SQL": {credentialId: name}}.
	 */
	public static JSONObject getDbCredentials(){
		JSONObject dbCredentials = new JSONObject();
		try{
			dbCredentials.put("MS SQL", getCredentialsFromCredManager("MSSQLDB:1433"));
		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getDbCredentials :: Exception while all the credential details :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}
		return dbCredentials;		
	}

	/**
	 * Hands the metric groups from MSSQLQueryConstants to the UI unchanged under the "MS SQL" key.
	 * A failure leaves the object empty.
	 */
	public static JSONObject getMetricsList(){
		JSONObject metricsList = new JSONObject();
		try{
			metricsList.put("MS SQL", MSSQLQueryConstants.mssqlGroups);
		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getMetricsList :: Exception while getting the metrics list to be listed in UI :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}		
		return metricsList;
	} 

	/**
	 * Builds a map from each SQL Server monitor's resource name to a display label, joining the
	 * managed-object and service tables on the resource name.
	 */
	private static JSONObject getMssqlHostList(){
		JSONObject mssqlHostListJson = new JSONObject();
		ResultSet rs = null;
		PreparedStatement ps =  null;
		try{
			String query = "SELECT RESOURCENAME,DISPLAYNAME FROM AM_ManagedObject JOIN InetService ON NAME=RESOURCENAME WHERE TYPE='MSSQL-DB-server' ORDER BY DISPLAYNAME";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String resourceName = rs.getString("RESOURCENAME");
				String displayName = rs.getString("DISPLAYNAME");
				// The label combines both names. For example, display name Sales and resource db01
				// give "Sales (db01)". A resource name that appears twice overwrites its earlier
				// label.
				mssqlHostListJson.put(resourceName, displayName+ " ("+resourceName+")");
			}
		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlHostList :: Exception while getting the host list for MSSQL monitors :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the statement and result set are released even
			// when the query throws part way through.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);			
		}
		return mssqlHostListJson;
	}

	/**
	 * Returns credential ids as string keys mapped to credential names for the given type. On a
	 * database error it logs the error and returns whatever rows were already read, possibly none.
	 */
	public static JSONObject getCredentialsFromCredManager(String type){
		JSONObject dbCredentials = new JSONObject();
    	String credQuery = "select credentialid, Name from CREDENTIALMANAGER where type =?";
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		ps = AMConnectionPool.getPreparedStatement(credQuery);
    		ps.setString(1, type);
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			long credentialID = rs.getLong(1);
    			String credentialName = rs.getString(2);
    			dbCredentials.put(String.valueOf(credentialID), credentialName);
    		}
    	} catch(Exception e){
    		AMLog.debug("SelfHelpDBToolUtil :: getCredentialsFromCredManager :: Exception while getting the credentials list for the given type:"
    				+ type +" :: Error: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}    	
    	return dbCredentials;
	} 
	
	/**
	 * Reads a saved monitor's stored configuration for pre-filling the UI form. If the resource is
	 * unknown or any lookup throws, the error is logged and the keys set so far are returned.
	 */
	public static JSONObject getMssqlMonitorArgs(String resourceName){
		JSONObject monitorArgs = new JSONObject();
		long resourceId = 0L;
		String host = "", userName = "", databaseName = "", authType = "", sslEncryption = "", driverType = "";
		int port = 1433;
		try{
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
			ResourceConfig res = (ResourceConfig) api.getCollectData(resourceName, "MSSQL");
			resourceId = res.getresourceID();
			host = res.getHostName();
			port = res.getApplnDiscPort();
			userName = res.getUserName();
			databaseName = res.getDatabaseName();
			// These three values come from separate lookups keyed by the numeric resource id taken
			// from the collected configuration.
			authType = AMResourceConfigUtil.getAuthTypeValue(resourceId);                               
			sslEncryption = AMResourceConfigUtil.getSSLEncryptionValue(resourceId);
			driverType = AMResourceConfigUtil.getDriverType(resourceId);

			monitorArgs.put("resourceId", resourceId);
			monitorArgs.put("host",  host.isEmpty()?"":host);
			monitorArgs.put("port", port);
			monitorArgs.put("userName",  userName.isEmpty()?"":userName);
			// The stored databaseName field holds the instance name. A value such as SQLEXPRESS
			// gives namedInstance true, and an empty value gives false. getMsSqlDebugResult blanks
			// databaseName whenever namedInstance is not "true".
			monitorArgs.put("namedInstance", !(databaseName.isEmpty()));
			monitorArgs.put("databaseName",  databaseName.isEmpty()?"":databaseName);
			monitorArgs.put("authType", authType);
			// Only the text "true", in any letter case, becomes true. Every other value, including
			// an empty one, becomes false.
			monitorArgs.put("sslEncryption", "true".equalsIgnoreCase(sslEncryption) ? true : false);
			monitorArgs.put("driverType", driverType.isEmpty()?"":driverType);

		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlMonitorArgs :: Exception while getting and setting the arguments of the selected MSSQL monitor :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}
		return monitorArgs;
	}
	
	/**
	 * Runs one query on the given connection and turns each row into a JSONObject keyed by column
	 * name. Errors are not thrown: the message goes into props under "Error", and the rows read so
	 * far are returned. On success "Error" is set to "", so callers test for an empty value.
	 */
	public JSONArray getQueryOutput(Properties props, Connection con, String query) {
        JSONArray fullOutput = new JSONArray();
        String error = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(query);
            // The query timeout is applied only for the jTDS driver
            if(useJTDSJDBC) {
	            ps.setQueryTimeout(this.timeout);
            }
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columncount = metaData.getColumnCount();
            // The metadata is read once, before any rows. JDBC column indexes start at 1, while
            // these arrays start at 0, hence the i-1 and i+1 shifts.
            String[] columnNames = new String[columncount];
            int[] columnTypes = new int[columncount];

            for(int i = 1; i <= columnNames.length; i++) {
                columnNames[i-1] = metaData.getColumnName(i);
                columnTypes[i-1] = metaData.getColumnType(i);
            } 
            while(rs.next()) {
                JSONObject rowOutput = new JSONObject();
                for (int i = 0; i < columncount; i++) {
                    int columnType = columnTypes[i];
                    // Integer-like column types are stored as JSON numbers. Under JDBC getLong, a
                    // SQL NULL in these columns becomes 0. All other types are read as strings,
                    // trimmed, and a null becomes "".
                    if(columnType == Types.BIGINT || columnType == Types.NUMERIC || columnType == Types.TINYINT || columnType == Types.SMALLINT || columnType == Types.INTEGER) {
                        long value = rs.getLong(i+1);
                        // If two columns share a name, the later column's value replaces the
                        // earlier one in the row object.
                        rowOutput.put(columnNames[i], value);
                    } else {
                        String value = rs.getString(i+1);
                        rowOutput.put(columnNames[i], (value != null) ? value.trim() : "");
                    }
                }
                fullOutput.put(rowOutput);
            }
        }
        catch(SQLException e) {
            AMLog.debug("SelfHelpDBToolUtil :: getQueryOutput :: Exception while getting query output for Query : " + query+" :: "
                    + "Error: " + e.getMessage());
            e.printStackTrace();
            // The message is HTML-encoded because it is shown in the web page as part of the
            // diagnostic result.
            error = AMSecurityUtil.encodeHTML(e.getMessage());
			// A missing SELECT permission gets a localised explanation with a help link placed in
			// front of the raw encoded message.
			if(error.contains("SELECT permission denied") || error.contains("SELECT permission was denied")) {
				error = FormatUtil.getString("am.mssql.databaseuser.permissions",new String[]{"",DBUtil.getHelpLink()}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			}
        }
        catch(Exception e) {
            AMLog.debug("SelfHelpDBToolUtil :: getQueryOutput :: Exception while getting query output for Query : " + query + " :: "
                    + "Error: " + e.getMessage());
            e.printStackTrace();
            error = AMSecurityUtil.encodeHTML(e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Always written, even on success, so that a value left by an earlier call on the same
        // Properties is replaced.
        props.setProperty("Error",     ((error == null) ? "" : error));
        return fullOutput;
    }
	
	/**
	 * Wraps one query run with a pass or fail verdict, the query text and the timing. A failed run
	 * carries "Error" and no "Output" key, and getOutput relies on that absence when it reads the
	 * placeholder value.
	 */
	public JSONObject getSingleQueryOutput(Connection con,String query){
		JSONObject queryOutput = new JSONObject();
		try{
			Date queryStartDate = new Date();
			// A fresh Properties object is used for each call, so an error from a previous query
			// cannot mark this one as failed.
			Properties errorProps = new Properties();
			JSONArray output = getQueryOutput(errorProps,con,query);
			String error = errorProps.getProperty("Error","");
			
			if(!error.isEmpty()){
				queryOutput.put("Result", "Failed");
				queryOutput.put("Error", error);
			} else {
				queryOutput.put("Result", "Passed");
				queryOutput.put("Output", output);
			}
			Date queryEndDate = new Date();
			queryOutput.put("Query", query);
			queryOutput.put("StartDate", queryStartDate);
			queryOutput.put("EndDate", queryEndDate);
			// The duration is in milliseconds taken from the two Date instants. A start at 1000
			// and an end at 1250 give "250 ms".
			queryOutput.put("ExecutionTime", (queryEndDate.getTime()-queryStartDate.getTime())+" ms");
		} catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getSingleQueryOutput :: Exception while fetching and setting the output for query : "+query+" :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}
		return queryOutput;
	}
	
	public Properties checkAuth(Connection con){
		Properties authProps = new Properties();
		String authentication = "Failed", error = "", output = "";
		String query = "SELECT a.auth_scheme, b.login_name from sys.dm_exec_connections as a join sys.dm_exec_sessions as b on a.session_id = b.session_id where a.session_id=@@SPID";
		try {
			JSONArray testOutput = getQueryOutput(authProps, con, query);
			if(!testOutput.isEmpty()){
				authentication = "Passed";
				// Only the first row is used. The current session id matches a single connection,
				// so one row is expected.
				JSONObject row = testOutput.optJSONObject(0);
				output = new StringBuffer("Authentication Protocol: ").append(row.optString("auth_scheme")).append("<br>")
				.append("User: ").append(row.optString("login_name")).toString();
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: checkAuth :: Exception while running basic query for the selected MSSQL host :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}
		authProps.setProperty("Authentication", authentication);
		authProps.setProperty("Output", output);
		authProps.setProperty("Query", query);
		// Keeps any "Error" that getQueryOutput already stored in authProps, and falls back to the
		// local value, which is empty, only if none was set.
		authProps.setProperty("Error", authProps.getProperty("Error", error));
		return authProps;
	}
	
    /**
     * Runs either one direct query or a set of named metrics. When both are given, the direct
     * query wins. getMsSqlDebugResult nulls the unused one beforehand.
     */
    public JSONObject getOutput(Connection con, String [] metrics, String query){
    	JSONObject outputJSON = new JSONObject();
		try {
			String error = "";
			if(query != null){  
				String queryLowerCase = query.trim().toLowerCase();
				// The read-only check runs on a trimmed, lower-cased copy, but the query as
				// supplied is what gets executed.
				if(QuerySecurityValidator.validateReadOnlyQuery(queryLowerCase)) {
					JSONObject eachQueryOutput = getSingleQueryOutput(con, query);
					JSONArray queryOutput = new JSONArray();
					queryOutput.put(eachQueryOutput);
					outputJSON.put("DirectQuery", queryOutput);
				} else {
					error = "Invalid query";
					outputJSON.put("Error", error);
					outputJSON.put("Result","Failed");
				}
            } else if(metrics != null){
            	// The server version is fetched once per call and used both for the
            	// minimum-version skip and for choosing version-specific queries.
            	int mssqlVersionNumber = getMssqlVersionNumber(con);
			    for(String eachMetric : metrics){
			    	// For metrics with an entry in replacableKeys, this names a column in the
			    	// first query's first row. That column's value is substituted for ##### in the
			    	// metric's later queries.
			    	String replacableTagKey = null;
			    	if(MSSQLQueryConstants.replacableKeys.containsKey(eachMetric)) {
			    	    replacableTagKey = MSSQLQueryConstants.replacableKeys.get(eachMetric);
			    	}
			        JSONArray metricOutput = new JSONArray();

					// Metrics this server's SQL Server version cannot support are skipped with an empty output.
					Integer minSqlVersion = METRIC_MIN_SQL_VERSION.get(eachMetric);
					// For example, Deadlock Details needs 11, so a server reporting 10 gets an
					// empty array under that metric name.
					if(minSqlVersion != null && mssqlVersionNumber < minSqlVersion) {
						AMLog.debug("SelfHelpDBToolUtil :: getOutput :: Skipping '" + eachMetric +
								"' - needs SQL Server major version " + minSqlVersion +
								" or above, this server reports " + mssqlVersionNumber);
						outputJSON.put(eachMetric, metricOutput);
						continue;
					}

			        ArrayList<String> queries = MSSQLQueryConstants.getMssqlQueries(eachMetric, mssqlVersionNumber);
			        if(!queries.isEmpty()){
			            String replacableTagValue = null;
			            for(String eachQuery : queries){   
			                // On the first query the value is still null, so no substitution
			                // happens. Once the value is known but empty, the first query that
			                // contains the placeholder stops the loop, so none of this metric's
			                // remaining queries run.
			                if(replacableTagValue != null && eachQuery.contains("#####")){
			                	if(replacableTagValue.isEmpty()) {
			            	        break;
			                	}
			                    // Each closing bracket is doubled, so a value such as a]b becomes
			                    // a]]b, the form it must take inside a bracket-delimited T-SQL
			                    // identifier.
			                    eachQuery = eachQuery.replace("#####", replacableTagValue.replace("]", "]]"));
			                }
			                // Resolve the Active Long Running Queries placeholders with the configured count.
			                eachQuery = MSSQLQueryConstants.resolveALRQPlaceholders(eachQuery, MSSQLUtil.getMSSQLLongRunningQueryCount());
			                JSONObject eachQueryOutput = getSingleQueryOutput(con, eachQuery);
			                metricOutput.put(eachQueryOutput);
			                
			                // Runs only once, right after the first query of a metric that has a
			                // replacement key. Setting the value to "" first means that a failed
			                // query or an empty result also disables the placeholder queries.
			                if(replacableTagKey != null && replacableTagValue == null) {
			                	replacableTagValue = "";
			                    JSONArray queryOutput = eachQueryOutput.optJSONArray("Output");
				                if(queryOutput != null && !queryOutput.isEmpty()) { 
			                           JSONObject firstRow = queryOutput.getJSONObject(0);
			                           replacableTagValue = firstRow.optString(replacableTagKey);
				                }
				                // For Replication, the distribution database name must match the
				                // expected pattern. If it does not, the value is blanked, and the
				                // placeholder queries are skipped by the break above.
				                if("Replication".equals(eachMetric) && !replacableTagValue.isEmpty() && MSSQLServerUtil.matchSQLDistributionDBNamePattern(replacableTagValue) == null) {
				                    AMLog.debug("SelfHelpDBToolUtil :: getOutput :: Skipping the Replication queries - "
				                    		+ "invalid distribution database name: " + replacableTagValue);
				                    replacableTagValue = "";
				                }
			                }
			            }
			        }
			        // A metric whose query list is empty still gets an entry, holding an empty
			        // array.
			        outputJSON.put(eachMetric, metricOutput);
			    }									
            } else {
			    // Neither a query nor metrics were supplied, so the failure is reported at the top
			    // level of the output.
			    error = "No query or metrics provided";
			    outputJSON.put("Error", error);
			    outputJSON.put("Result","Failed");
            }
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getOutput :: Exception while the output for all the selected metrics or given query :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();
		}	    
	    return outputJSON;
	}
    
    /**
     * Returns the SQL Server major version from the text before the first dot of ResourceVersion.
     * For example, 15.0.2000.5 gives 15. When there is no row or the text does not parse, it
     * returns 11, which also meets every minimum in METRIC_MIN_SQL_VERSION.
     */
    public int getMssqlVersionNumber(Connection con){
    	int versionPrefix = 11; // default when the version cannot be read
        String query = "select SERVERPROPERTY('ResourceVersion') as ResourceVersion";
        try{
        	Properties errorProps = new Properties();
            JSONArray output = getQueryOutput(errorProps, con, query);
        	if(!output.isEmpty()){
        		JSONObject row = output.optJSONObject(0);
        		String version = row.optString("ResourceVersion");
        		versionPrefix = Integer.parseInt(version.split("\\.")[0]);
        	} else {
    			AMLog.debug("SelfHelpDBToolUtil :: getMssqlVersionNumber :: Unable to get MSSQL version number :: "
    					+ "Error: "			+ errorProps.getProperty("Error"));
        	}
        }catch(Exception e){
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlVersionNumber :: Exception while getting MSSQL version number :: "
					+ "Error: "			+ e.getMessage());
			e.printStackTrace();        	
        }
        return versionPrefix;
    }
    
    /**
     * Runs the full diagnostic for one request and returns the combined JSON, which is also stored
     * in the session. It returns null before any check runs if the host fails the pattern or if
     * parsing the input throws, for example on a non-numeric timeOut or credID.
     */
    public JSONObject getMsSqlDebugResult(HttpServletRequest request){
			
    	String type = request.getParameter("type"), resourceName = request.getParameter("resourceName"), host = request.getParameter("host"),
    			resolveIP = request.getParameter("resolveIP"), port = request.getParameter("port"), credentialsFrom = request.getParameter("credentialsFrom"),
    			credID = request.getParameter("credID"), authType = request.getParameter("authType"), username = request.getParameter("userName"), password = request.getParameter("password"),
    			isPasswordModified = request.getParameter("isPasswordModified"), namedInstance = request.getParameter("namedInstance"), databaseName = request.getParameter("databaseName"),
    			sslEncryption = request.getParameter("sslEncryption"), validateServerCertificate = request.getParameter("validateServerCertificate"), driverType = request.getParameter("driverType"),
    			metricsOrQuery = request.getParameter("metricsOrQuery"), query = request.getParameter("query"), useJdbcUrl = request.getParameter("useJdbcUrl"),
    			jdbcURL = request.getParameter("jdbcURL"), timeout = request.getParameter("timeOut");
		String [] metrics = request.getParameterValues("metrics[]");
		int timeoutInt = 60;
    	Properties resourceProperties = new Properties();
		JSONObject dbResObj = new JSONObject(), hostJsonObj = null;
    	Date startDate = new Date();
		boolean useJTDSJDBC =  true, isAuthPassed;
		// By default it uses the jTDS driver class and connects to the master database. Both are
		// changed below depending on the request.
		String driverName = "net.sourceforge.jtds.jdbc.Driver", dbName= "master";
    	try{
			// Host names may contain only letters, digits and the characters - . _ : [ ] \, with a
			// length of 1 to 1024.
			boolean vaid_hostname = SecurityUtil.matchPattern(host, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$");
			if (!vaid_hostname) {
				AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Exception while validating the hostname :: "+ host);
				return null;
			}
			timeoutInt = Integer.parseInt(timeout);
			// Stored in the instance field so that every later query in this request, via
			// getQueryOutput, uses the requested timeout.
			this.timeout = timeoutInt;
    		// When a stored credential is chosen, its row replaces every credential-related value
    		// from the request. For username and password, the lower-case key is tried first, then
    		// the capitalised one.
    		if("credManager".equals(credentialsFrom)){
    			long credIDLong = Long.parseLong(credID);
    			CredentialManagerUtil credManagerUtil = new CredentialManagerUtil();
    			Properties credProperties = credManagerUtil.rowNameVsValue(credIDLong);
    			username = credProperties.getProperty("username", credProperties.getProperty("UserName"));
    			password = credProperties.getProperty("password", credProperties.getProperty("Password"));
    			sslEncryption = credProperties.getProperty("encryption");
    			validateServerCertificate =  credProperties.getProperty("validateServerCertificate");
    			driverType = credProperties.getProperty("driverType");
    			authType = credProperties.getProperty("authType");
    		} else {
    			// Unless the user changed the password field, the saved monitor's password for
    			// resourceName is used instead of the request value. If no configuration is found,
    			// an empty password is used.
    			if(!"true".equalsIgnoreCase(isPasswordModified)){
	    			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
	    			ResourceConfig res = (ResourceConfig) api.getCollectData(resourceName,"MSSQL");
	    			password = res != null ? res.getPassword() : "";
    			}
    		}
    		// These properties are used only to build the Host Details entry through
    		// getHostDetails.
    		resourceProperties.put("targetAddress", host);
    		resourceProperties.put("resourceType", type);
    		resourceProperties.put("MODE", "");
    		resourceProperties.put("TIMEOUT", timeoutInt);
    		resourceProperties.put("userName", username);

            // A databaseName sent without namedInstance set to "true" is dropped, so the
            // connection properties are built without an instance name.
            if(!"true".equalsIgnoreCase(namedInstance)){
            	databaseName = "";
            }
            // Exactly one mode is kept. Any value other than "metrics" is treated as the
            // direct-query mode.
            if("metrics".equals(metricsOrQuery)){
            	query = null;
            } else {
            	metrics = null;
            }
            
        	// A blank driver type defaults to the Microsoft driver only when the driver option is
        	// hidden. Otherwise a blank value leaves jTDS selected.
        	if(StringUtils.isBlank(driverType) && MSSQLUtil.isDriverOptionHidden()) {
        		driverType = "microsoftjdbcdriver";
        	}
            if("microsoftjdbcdriver".equalsIgnoreCase(driverType)) {
			useJTDSJDBC =  false;
			driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                }
			// Copied into the field because getQueryOutput reads the instance field, not this
			// local variable.
			this.useJTDSJDBC = useJTDSJDBC;
			isAuthPassed = true;
    	}catch(Exception e){
    		AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Exception while parsing the input :: "
    				+ "Error "			+ e.getMessage());
    		e.printStackTrace();
    		return null;
    	}
        try{
        	hostJsonObj = SelfHelpToolsUtil.getHostDetails(resourceProperties);
        	hostJsonObj.remove("Mode");
        	// When the request supplies its own JDBC URL, the SSL and certificate flags are shown
        	// as "-", because the connection below is then made from that URL and does not use
        	// those flags.
        	hostJsonObj.put("Kerberos", ("Kerberos".equalsIgnoreCase(authType)?"Enabled":"Disabled"));
			if("true".equalsIgnoreCase(useJdbcUrl) && !StringUtils.isBlank(jdbcURL)) {	
	        	hostJsonObj.put("SSLEncryption", "-");
	        	hostJsonObj.put("ValidateServerCertificate", "-");        		
			}else {
	        	hostJsonObj.put("SSLEncryption", (Boolean.parseBoolean(sslEncryption)?"Enabled":"Disabled"));
	        	hostJsonObj.put("ValidateServerCertificate", (Boolean.parseBoolean(validateServerCertificate)?"Enabled":"Disabled"));
			} 	
        	dbResObj.put("Host Details", hostJsonObj);

        	// With resolveIP set, the ping, port and connection steps use the resolved IP address.
        	// A blank IP leaves the host name in place.
        	if("true".equalsIgnoreCase(resolveIP)){
        		String ip = hostJsonObj.optString("IpAddress");
        		if(!StringUtils.isBlank(ip)) {
        			host = ip;
        		}
        	}
			JSONObject pingJsonObj = SelfHelpToolsUtil.getPingResult(host, timeoutInt);
        	dbResObj.put("Ping Tool", pingJsonObj);
        	
        	JSONObject portJsonObj = SelfHelpToolsUtil.getOverallPortResult(host, Integer.parseInt(port), timeoutInt);
        	dbResObj.put("Port Tool", portJsonObj);
			JSONArray  portTestResult =  portJsonObj.getJSONArray("Result");
        	// A failed port test clears isAuthPassed. That skips the driver load, the connection,
        	// the authentication check and the queries, and leaves a localised port error as the
        	// overall result.
        	if("Failed".equals(portTestResult.getString(0))){
				isAuthPassed = false;
				dbResObj.put("Result", "Failed");
					String toReturnErrMsg = FormatUtil.getString("am.webclient.selfhelp.port.test.failed.anyone", new String[]{AMSecurityUtil.encodeHTML(port)});
				dbResObj.put("Error",toReturnErrMsg);	
			}
        } catch (Exception e){
    		AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while setting the Host Details/Ping/Port Tool result :: "
					+ "Error: "	+ e.getMessage());
			e.printStackTrace();    		
        }
		// Error starts as "-", which is what the report shows when the connection step raised no
		// error.
		JSONObject jdbcConnection = new JSONObject();
		String jdbcConResult = "Failed";
    	Date jdbcConCheckStartDate = new Date();
		Connection con = null;
		Driver d = null;
		String error = "-"; 	
		try{
			if(isAuthPassed){
				try{
					// The driver is loaded by class name. If the selected driver's jar is absent,
					// the result becomes a no-driver message with a help link, and every later
					// step is skipped.
					d = (Driver) Class.forName(driverName).newInstance();
			}catch (Exception e) {
					isAuthPassed = false;
					dbResObj.put("Result", "Failed");
					error = FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{AMSecurityUtil.encodeHTMLAttribute(DBUtil.getHelpLink())});
					dbResObj.put("Error",error);	
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Authentication check Failed as MS SQL Driver is not present :: "
							+ "Error: "	+ e.getMessage());
					e.printStackTrace();
				}
			}				
			if(isAuthPassed){
				try{
					if("true".equalsIgnoreCase(useJdbcUrl) && !StringUtils.isBlank(jdbcURL)){
						Properties directConProp = new Properties();
						directConProp.put("password",password);
                                                if(username.contains("\\")) {
                                                    username=username.substring(username.indexOf("\\")+1);
                                                }
                            if(useJTDSJDBC){
                             	directConProp.put("user", username);
                             }else{
							directConProp.put("userName",username);
                             }
						con = d.connect(jdbcURL, directConProp);
					} else {
                                    // Without a direct URL, a connection using the other driver is
                                    // tried first and reported under that driver's label. Its
                                    // failure is recorded but does not stop the main attempt, and
                                    // error is reset to "-" afterwards.
                                    DBSocketConnection dbCon = new DBSocketConnection();
                                    JSONObject alternateConnection = new JSONObject();
                                    String altConResult= "Failed";
                                    Properties alternateConProp = new Properties();
                                    Date altConCheckStartDate = new Date();
                                    try {
                                            MSSQLUtil.constructMssqlDBProps(host, Integer.parseInt(port), dbName, databaseName, username, password, Boolean.parseBoolean(sslEncryption), Boolean.parseBoolean(validateServerCertificate), authType, alternateConProp, !useJTDSJDBC);
                                            con = dbCon.connect(alternateConProp);
                                            altConResult= "Passed";
                                    } catch (Exception e) {
                                            AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: " + host + " :: Exception while checking alternate connection :: Error: " + e.getMessage());
                                            error = AMSecurityUtil.encodeHTML(e.getMessage());
                                            e.printStackTrace();
                                    }

                                    Date altConCheckEndDate = new Date();
                                    alternateConnection.put("StartDate", altConCheckStartDate);
                                    alternateConnection.put("EndDate", altConCheckEndDate);
                                    alternateConnection.put("ExecutionTime", (altConCheckEndDate.getTime() - altConCheckStartDate.getTime()) + " ms");
                                    alternateConnection.put("Result", altConResult);
                                    alternateConnection.put("Error", error);
                                    alternateConnection.put("JdbcUrl", alternateConProp.getProperty("url", ""));
                                    // The label names the driver that was actually tried here,
                                    // which is the opposite of the selected one. For example, with
                                    // jTDS selected, the entry is "Microsoft JDBC Connection".
                                    dbResObj.put(!(useJTDSJDBC) ? "jTDS JDBC Connection" : "Microsoft JDBC Connection", alternateConnection);
                                    error = "-";
                                    
                            // The main attempt uses the selected driver. jdbcURL is replaced with
                            // the URL that was built so the report shows it. The timer restarts
                            // here so the alternate attempt is excluded from the reported time.
                            Properties dbConProp = new Properties();
                            MSSQLUtil.constructMssqlDBProps(host, Integer.parseInt(port), dbName, databaseName, username, password, Boolean.parseBoolean(sslEncryption), Boolean.parseBoolean(validateServerCertificate), authType, dbConProp, useJTDSJDBC);
                            jdbcURL = dbConProp.getProperty("url","");
                            jdbcConCheckStartDate = new Date();
                            // The alternate connection, if one was opened, is closed before con is
                            // reassigned. Otherwise it would never be closed.
                            DBServersCommonUtil.closeConnection(con);
                            con = dbCon.connect(dbConProp);
					}
					// connect can return null instead of throwing. That case is treated as a
					// failure with its own localised message.
					if(con != null){
						jdbcConResult = "Passed";
					} else {
						isAuthPassed = false;
						error = FormatUtil.getString("am.webclient.selfhelpdb.connection.null.error.msg");
					}

					// gMSA connectivity check for native authentication
					if ("NativeAuthentication".equalsIgnoreCase(authType))
					{
						JSONObject gMSAConnection = new JSONObject();
						Date gMSAConCheckStartDate = new Date();
						String error1 = null;
						if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
						{
							boolean fileExist = true;
							try {
								// PsExec.exe is looked up relative to the working directory, in
								// ../PSTools. Without it, the check fails with guidance instead of
								// running.
								Path path = Paths.get(".." + File.separator + "PSTools" + File.separator + "PsExec.exe");
								if (Files.notExists(path)) {
									error1 = "To verify SQL connectivity using the provided gMSA account, PsExec.exe from the PSTools suite is required. <br>Download the PSTools package and place it in the installation folder as instructed in the following KB. Once this step is completed, proceed with the installation to validate the connection.<br>https://support.example/kb/gmsa-account-authentication";
									gMSAConnection.put("Result", "Failed");
									fileExist = false;
								}
								if (fileExist) {
									HashMap<String, String> resultMap = DBServersCommonUtil.testGMSAAccount(host, databaseName, username, null, "fromSelfHelpTool", path);
									int exitCode = Integer.valueOf(resultMap.get("exitCode"));
									error1 = resultMap.get("message");
									// The test helper reports success through exitCode 0. Any
									// other code marks the check failed, with the helper's message
									// as the error.
									if (exitCode == 0) {
										gMSAConnection.put("Result", "Passed");
									} else {
										gMSAConnection.put("Result", "Failed");
									}
								}
							}
							catch (Exception ex) {
								ex.printStackTrace();
								StartUtil.printStr("An error occurred: " + ex.getMessage());
							}
						}
						else
						{
							error1 = "Native authentication/gMSA account is supported only on Windows based Applications Manager Installation.";
							gMSAConnection.put("Result", "Failed");
						}
						Date gMSAConCheckEndDate = new Date();
						gMSAConnection.put("StartDate", gMSAConCheckStartDate);
						gMSAConnection.put("EndDate", gMSAConCheckEndDate);
						gMSAConnection.put("ExecutionTime", ((gMSAConCheckEndDate.getTime() - gMSAConCheckStartDate.getTime()) + " ms"));
						gMSAConnection.put("Error", error1);
						dbResObj.put("gMSA Connectivity", gMSAConnection);
						error = "-";
					}
				} catch (SQLException e) {
					isAuthPassed = false;
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while creating connection object :: "
							+ "Error: "	+ e.getMessage());
					e.printStackTrace();
					error = AMSecurityUtil.encodeHTML(e.getMessage());
					if(error.contains("Cannot open database")){
						error = FormatUtil.getString("am.mysql.databasename.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
					} else if(error.contains("Network error IOException")){
						if(error.contains("Connection refused")) {
							error = FormatUtil.getString("am.mssql.databaseserver.config", new String[]{AMSecurityUtil.encodeHTML(host), AMSecurityUtil.encodeHTML(port)}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else if(error.contains("Connection timed out")) {
							error = FormatUtil.getString("am.mssql.database.timeout") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	} else {
							error = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	}
					} else if(error.contains("Login failed")){
			        	if("Kerberos".equalsIgnoreCase(authType)) {
							error = FormatUtil.getString("am.db2.authentication.wrong")+". "+FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication") +"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	} else if("NativeAuthentication".equalsIgnoreCase(authType)) {
							error = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.gmsa.loginfailed.error", new String[]{AMSecurityUtil.encodeHTML(username), DBUtil.getHelpLink()})+"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else if ("microsoftjdbcdriver".equalsIgnoreCase(driverType) && jdbcURL.contains("domain=") ) {
							error = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2")+"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						}
			        	else {
			        		 error = FormatUtil.getString("am.db2.authentication.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	}
					} else if(error.contains("I/O Error")){
			        	if(error.contains("I/O Error: DB server closed connection")) {
			        		error = FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	} else {
			        		error = FormatUtil.getString("am.mssql.databaseserver.notrunning", new String[]{AMSecurityUtil.encodeHTML(port)}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
			        	}
					} else if(error.contains("Connection refused")) {
						error = FormatUtil.getString("am.webclient.mssql.connection.error", new String[]{AMSecurityUtil.encodeHTML(host), AMSecurityUtil.encodeHTML(port)});
					} else if("Kerberos".equalsIgnoreCase(authType)) {
						error = FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error}) + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
					} else {
						// Messages that match none of the patterns above are handed to the shared
						// SQL Server error mapper.
						error = MSSQLConnectivityException.getMsSQLErrorProps(e.getMessage(), host, port, authType);
					}
					dbResObj.put("Result", "Failed");
					dbResObj.put("Error",error);
				} catch(Exception e) {
					isAuthPassed = false;
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while creating connection object :: "
							+ "Error: "	+ e.getMessage());
					error = AMSecurityUtil.encodeHTML(e.getMessage());
					e.printStackTrace();
					// A failure whose message mentions NullPointerException is reported with the
					// encryption-error text instead of the raw message.
					if (error == null || error.contains("NullPointerException")) {
		        		error = FormatUtil.getString("am.mssql.connection.encryption.error");
					}
					dbResObj.put("Result", "Failed");
					dbResObj.put("Error",error);
				}
				// This entry is written only when the driver loaded. It is keyed by the selected
				// driver's label, so it never overwrites the alternate attempt's entry.
				Date jdbcConCheckEndDate = new Date();
				jdbcConnection.put("StartDate", jdbcConCheckStartDate);
				jdbcConnection.put("EndDate", jdbcConCheckEndDate);
				jdbcConnection.put("ExecutionTime", (jdbcConCheckEndDate.getTime()-jdbcConCheckStartDate.getTime())+" ms");
				jdbcConnection.put("Result", jdbcConResult);
				jdbcConnection.put("Error", error);
				jdbcConnection.put("JdbcUrl", jdbcURL);
				dbResObj.put((useJTDSJDBC?"jTDS JDBC Connection":"Microsoft JDBC Connection"), jdbcConnection);
				if(!isAuthPassed){
					dbResObj.put("Result", "Failed");
					dbResObj.put("Error", error);
				}
			}			    	
			// The authentication query runs on the open connection. This is the only place the
			// overall Result is set to "Passed".
			if(isAuthPassed){
				JSONObject checkAuthObj = new JSONObject();
				Date checkAuthStartDate = new Date();
				Properties authResult = checkAuth(con);
				Date checkAuthEndDate = new Date();
				try {
					if("Failed".equals(authResult.getProperty("Authentication"))){
						isAuthPassed = false;
						checkAuthObj.put("Result", "Failed");
						dbResObj.put("Result","Failed");
						// The error comes from checkAuth, where getQueryOutput has already
						// HTML-encoded it, and it is encoded again here before being stored.
						dbResObj.put("Error", AMSecurityUtil.encodeHTML(authResult.getProperty("Error")));
					} else {
						checkAuthObj.put("Result", "Passed");
						dbResObj.put("Result","Passed");
					}
					checkAuthObj.put("Query",authResult.getProperty("Query"));
					checkAuthObj.put("Output", authResult.getProperty("Output"));
					checkAuthObj.put("StartDate", checkAuthStartDate);
					checkAuthObj.put("EndDate", checkAuthEndDate);
					checkAuthObj.put("ExecutionTime", (checkAuthEndDate.getTime()-checkAuthStartDate.getTime())+" ms");
					checkAuthObj.put("SelectedDriver", (useJTDSJDBC?FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver"):FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver")));
					dbResObj.put("Check Auth", checkAuthObj);
				} catch (JSONException e1) {
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: JSONException while setting the authentication result :: "
							+ "Error: "	+ e1.getMessage());
					e1.printStackTrace();
				}
			}
			//Fetch the query result from the selected host and update the same in queryResultObj
			if(isAuthPassed){
				JSONObject queryResultObj = getOutput(con, metrics, query);
				dbResObj.put("QueryResult", queryResultObj);
			}
        } catch (Exception e) {
    		AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while setting the Host Details/Ping/Port Tool result :: "
					+ "Error: "	+ e.getMessage());
			e.printStackTrace();
        } finally{
        	// The connection is closed on every path once all checks and queries are finished, and
        	// a close failure is only logged.
        	if(con != null){
        		try {
					con.close();
				} catch (SQLException e) {
		    		AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while closing the connection object :: "
							+ "Error: "	+ e.getMessage());
					e.printStackTrace();
				}
        	}
        }
		HttpSession session = request.getSession();
		// Results are kept in the session under SelfHelpDBToolResult_n, and the counter wraps once
		// it exceeds the configured maximum. With a maximum of 5, an index of 5 stores _6 and the
		// next call resets to 0 and stores _1. A blank maximum never wraps.
		Integer sessLastIndex = (Integer)session.getAttribute("DBToolResultIndex");
		String sessionMaxValue = (DBUtil.getGlobalConfigValue("am.selfhelp.wmitool.maxsession")).trim();
		if(sessLastIndex == null || (!"".equals(sessionMaxValue) && (sessLastIndex > Integer.parseInt(sessionMaxValue))))
		{
			sessLastIndex = 0;
		}
		// The result is stored before the timing keys are added below, and the next line advances
		// the counter.
		session.setAttribute("SelfHelpDBToolResult_"+(sessLastIndex+1),dbResObj);
		session.setAttribute("DBToolResultIndex", ++sessLastIndex);
		try{
			Date endDate = new Date();
			dbResObj.put("StartDate", startDate);
			dbResObj.put("EndDate", endDate);
			dbResObj.put("ExecutionTime", (endDate.getTime()-startDate.getTime())+" ms");
			// The slot number goes into the response so that the client can refer to this stored
			// result later, for example when exporting it.
			dbResObj.put("DBToolResultIndex", sessLastIndex);
		}catch (JSONException e) {
    		AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: JSONException while setting the request Time details :: "
    				+ "Error: "	+ e.getMessage());
			e.printStackTrace();
		}
		return dbResObj;
    }	
    
    /**
     * Renders a diagnostic result to fileName.pdf under the temporary screenshot path. If
     * generating or writing the PDF throws, the error is only logged and the File is still
     * returned, so the file may not exist.
     */
    public static File generatePDFFile(JSONObject responseObj,String fileName){
		GeneratePDF genPdf = new GeneratePDF();
		Map map = new HashMap();
		map.put("data",responseObj);
		map.put("ReportName",fileName);
		File rptFile = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator  + fileName + ".pdf");
		try {
			byte[] bytes = genPdf.generatePDFReportSelfHelpDBTool(map, null, true);
			FileUtils.writeByteArrayToFile(rptFile, bytes);
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: generatePDFFile :: IOException occured while writing the Query response to PDF file :: "
					+ "Error - "+e.getMessage());
			e.printStackTrace();
		}		
    	
		return rptFile;    	
    }	
	
}
