package com.calvodex.appmanager.pgsql;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.postgresql.util.PSQLException;

public class PgSQLUtil {
    
    /**
     * Accumulates "key=value" lines across calls on the same instance. A second call appends to
     * the first call's lines rather than replacing them.
     */
    StringBuilder postgresData = new StringBuilder();
    HashMap<String,Properties> pgsqldataAsSB = new HashMap<>();
    /**
     * The same Properties object is put into pgsqldataAsSB on every call, so each entry for this
     * instance refers to this one object.
     */
    public Properties postProp = new Properties();
    public Connection connection = null;
    String url = new String();
    public boolean ispolling = false;
    long connectiontime=-1;
	String dbName = "";

	// Endpoints (host_port_dbname) whose server rejected a connection made with
	// "sslmode=disable". Later connections to them leave out the sslmode option.
	// Concurrent set, since several checks may connect at the same time.
	private static final Set<String> SSL_MODE_FALLBACK_SERVERS = ConcurrentHashMap.newKeySet();

	public boolean isKingbaseDBMonitor = false;
	/**
	 * Opens a PostgreSQL connection for one monitor and records the outcome. Returns "passed" when
	 * a connection was obtained, otherwise "failed". The same data is written into postProp:
	 * "authentication", "postgresData", "ConnectionTime", "isKingbaseDB" and, on failure, "error".
	 * postProp is then stored in pgsqldataAsSB under host_port_dbname.
	 */
	public String getPGSQLConnection(long resourceid,Properties dbprops) {		
		DBSocketConnection dbCon = new DBSocketConnection();
		String hostStr =  dbprops.getProperty("DBHost");
	    // A host containing ':' is an IPv6 literal and must be bracketed to form a valid JDBC URL,
	    // e.g. "::1" becomes "[::1]".
	    String host = hostStr.indexOf(":")!=-1 ? "["+hostStr+"]" : hostStr;
		Connection con = null;
		String result = "passed";
		Properties dbConProp = new Properties();
		String driverName = "org.postgresql.Driver";
		String sslEnabled = dbprops.getProperty("SSLEnabled");

		dbName = dbprops.getProperty("DBname");
		// Key for both the SSL fallback set and pgsqldataAsSB, e.g. host "db1", port "5432",
		// database "sales" gives "db1_5432_sales".
		String host_port_dbname = host+"_"+dbprops.getProperty("Port")+"_"+dbName;
		// With SSL enabled the server certificate chain is verified (sslmode=verify-ca);
		// otherwise SSL is disabled, unless the endpoint needed the fallback before.
		boolean sslRequested = "yes".equalsIgnoreCase(sslEnabled) || "true".equalsIgnoreCase(sslEnabled);
		String plainUrl = "jdbc:postgresql://"+host+":"+dbprops.getProperty("Port")+"/";
		if (sslRequested) {
			url = plainUrl
					+"?ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";
		} else if (SSL_MODE_FALLBACK_SERVERS.contains(host_port_dbname)) {
			// Server rejected an unencrypted connection before; let the driver negotiate.
			url = plainUrl;
		} else {
			url = plainUrl+"?sslmode=disable";
		}
		AMLog.debug("[PgSQLUtil getPGSQLConnection] : URL for Connecting Postgres Server is :"+url+" with Username : "+dbprops.getProperty("UserName") );
		dbConProp.setProperty("driverName",driverName);
		dbConProp.setProperty("url",url);
		if (dbName != null && !dbName.isEmpty()) {
			dbConProp.setProperty("databaseName", dbName);
		}
		dbConProp.setProperty("userName", dbprops.getProperty("UserName"));
		dbConProp.setProperty("passWord", dbprops.getProperty("Password"));
		try{
		      // This only validates the port. A non-numeric port records the validPort error and
		      // sets result to "failed", but the connect attempt below still runs.
		      Integer.parseInt(dbprops.getProperty("Port"));
		    }catch(NumberFormatException exc){
		    	AMLog.debug("[PgSQLUtil getPGSQLConnection] : Port number is a string :"+ dbprops.getProperty("Port") );
		        exc.printStackTrace();
		    	postgresData.append("script_availability=1"+" \n");
		    	postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.postgres.errmsg.validPort")+"\n");
		    	postgresData.append("script_message="+FormatUtil.getString("am.webclient.postgres.errmsg.validPort")+"\n");
		    	postgresData.append("custom_dc_error_code=error"+" \n");
		    	result=  "failed";
		    	postProp.setProperty("error",FormatUtil.getString("am.webclient.postgres.errmsg.validPort"));
		    }
		   
		   try{
			    long starttime = System.currentTimeMillis();
				try{
					con = dbCon.connect(dbConProp);
				}catch(PSQLException sslPe){
					// The server rejected the connection made with "sslmode=disable"
					// (SQLSTATE 28000, "no encryption"). Retry without the sslmode option
					// and remember the endpoint once the retry succeeds.
					if (!sslRequested && url.endsWith("?sslmode=disable")
							&& "28000".equals(sslPe.getSQLState())
							&& sslPe.getMessage() != null
							&& sslPe.getMessage().contains("no encryption")) {
						AMLog.debug("[PgSQLUtil getPGSQLConnection] : Server rejected the connection without encryption for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+". Retrying without sslmode option.");
						url = plainUrl;
						dbConProp.setProperty("url", url);
						con = new DBSocketConnection().connect(dbConProp);
						// The endpoint is recorded only after the retry returns. If the retry
						// throws, the exception reaches the outer handlers and the next call tries
						// "sslmode=disable" again.
						SSL_MODE_FALLBACK_SERVERS.add(host_port_dbname);
					} else {
						// Any other PSQLException, and every failure when SSL was requested, goes
						// unchanged to the error mapping below.
						throw sslPe;
					}
				}
				long endtime = System.currentTimeMillis();
				// Elapsed wall-clock milliseconds for connect, including the SSL retry when one
				// happens.
				long connectiontime = endtime - starttime;
				postProp.setProperty("ConnectionTime", Long.toString(connectiontime));
				// Opens a separate statement just for the Kingbase probe; the result is stored as
				// "true" or "false".
				postProp.setProperty("isKingbaseDB", String.valueOf(isKingBaseDB(con.createStatement(), 0L)));
			}catch(PSQLException pe){
				String error = pe.getMessage();
		        Throwable cause = pe.getCause();
		        String sqlState = pe.getSQLState();
		        AMLog.debug("[PgSQLUtil getPGSQLConnection] : PSQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error+" ,cause :: "+cause+" ,sqlState :: "+sqlState);
		        pe.printStackTrace();

				//	This flow is for connection failure
				if("08001".equals(sqlState)){
					if (cause != null && cause.toString().contains("java.net.UnknownHostException")) {
						error = FormatUtil.getString("am.webclient.postgres.errmsg.unknownHost");
					} else if (cause != null && cause.toString().contains("java.net.ConnectException")) {
						if(cause.toString().contains("Connection refused")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionRefused");
						}else if(cause.toString().contains("Connection timed out")){
								error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionTimedOut");
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.couldNotConnect");
						}
					}else{
						// Query monitors ping the configured DBHost; other calls ping HostName.
						String setFlag = pingResult("QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))?dbprops.getProperty("DBHost"):dbprops.getProperty("HostName"));
						if(setFlag.equals("true")){
							if(error != null && error.contains("Connection attempt timed out")){
				    			error = FormatUtil.getString("am.webclient.postgres.errmsg.hostUnreachableTimeout");
				    		}else{
				    			if(error != null && error.contains("The connection attempt failed")){
				   		    		// The driver text is HTML-encoded before being embedded,
				   		    		// because these messages are rendered as HTML.
				   		    		error = AMSecurityUtil.encodeHTML(error) +FormatUtil.getString("am.webclient.error.postgres.import.certs");
				    		    } else {
				    		        error = FormatUtil.getString("am.webclient.error.postgres.machine.down");
				    		        if(isKingbaseDBMonitor){
									error = FormatUtil.getString("am.webclient.error.kingbase.machine.down");
				    		        }
				    		    }
				    		}
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
		    		    }
					}
					postgresData.append("script_availability=1"+" \n");
				    postgresData.append("custom_dc_error_message="+error+"\n");
				    postgresData.append("script_message="+error+"\n");
				    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("42501".equals(sqlState)){
	    			if(error != null && error.contains("permission denied for database")){
	    				error = FormatUtil.getString("am.webclient.postgres.errmsg.nopermissiontodb");
	    			}				    			
				}else if("08004".equals(sqlState)){
					if(error != null && error.contains("The server does not support SSL")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslNotSupported");										
					}else{
						String setFlag = pingResult("QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))?dbprops.getProperty("DBHost"):dbprops.getProperty("HostName"));
						if(setFlag.equals("true")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.notRunning",new String[]{dbprops.getProperty("HostName"),dbprops.getProperty("Port")});
							if(isKingbaseDBMonitor){
								error = FormatUtil.getString("am.webclient.kingbase.errmsg.notRunning",new String[]{dbprops.getProperty("HostName"),dbprops.getProperty("Port")});
							}
						}else{
		    		        error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
						}								
					}
	    		    postgresData.append("script_availability=1"+" \n");
		    	    postgresData.append("custom_dc_error_message="+error+"\n");
		    	    postgresData.append("script_message="+error+"\n");
		    	    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("08006".equals(sqlState)){
					if(cause!= null && cause.toString().contains("javax.net.ssl.SSLHandshakeException")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslCertVerifyFailed");
					}else if(error != null && (error.toLowerCase().contains("ssl") || error.toLowerCase().contains("certificate"))){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.sslConnectionFailed");
					}else{
		    		    error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionLostUnexpectedly");
	    		    }	
	    		    postgresData.append("script_availability=1"+" \n");
		    	    postgresData.append("custom_dc_error_message="+error+"\n");
		    	    postgresData.append("script_message="+error+"\n");
		    	    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("3D000".equals(sqlState)){
					if(error != null && error.contains("pg_hba.conf")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.Accessdenied"); 
						if(isKingbaseDBMonitor){
							error = FormatUtil.getString("am.webclient.kingbase.errmsg.Accessdenied");
						}
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.noDatabase");
						if(isKingbaseDBMonitor){
							error = FormatUtil.getString("am.webclient.kingbase.errmsg.noDatabase");
						}
					}
	    		    // Database and authentication errors below report availability 0, while
	    		    // network-level errors above report 1.
	    		    postgresData.append("script_availability=0"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("28000".equals(sqlState)){
					if(isKingbaseDBMonitor){
						error = FormatUtil.getString("am.webclient.kingbase.errmsg.HBAAuthentication");
					}else{
						if(error != null && error.contains("Ident authentication failed")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.identAuthFailed");
						}else if(error != null && error.contains("no pg_hba.conf entry")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.noHbaEntry");
						}else if(error != null && error.contains("pg_hba.conf rejects connection")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.hbaRejectsConnection");
						}else if(error != null && error.contains("not permitted to log in")){
							error = FormatUtil.getString("am.webclient.postgres.errmsg.nologinforuser");
						}else{
							error = FormatUtil.getString("am.webclient.postgres.errmsg.HBAAuthentication");
						}
					}
	    		    postgresData.append("script_availability=0"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("99999".equals(sqlState)){
					// The driver reports an invalid port number as 99999 with an
					// IllegalArgumentException cause, e.g. port 70000.
					if(cause != null && cause.toString().contains("java.lang.IllegalArgumentException: port out of range:")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.portoutofRange");
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
					}
	    		    postgresData.append("script_availability=1"+" \n");
	    		    postgresData.append("custom_dc_error_message="+error+"\n");
	    		    postgresData.append("script_message="+error+"\n");
	    		    postgresData.append("custom_dc_error_code=error"+" \n");
				}else if("28P01".equals(sqlState)){
		    	    error = FormatUtil.getString("am.webclient.postgres.errmsg.authFailed");
		    		if(isKingbaseDBMonitor){
		    			error = FormatUtil.getString("am.webclient.kingbase.errmsg.wrong.password");
		    		}
		    	    postgresData.append("script_health=1"+"\n");
		    	    postgresData.append("script_health_message=").append(error).append("\n");
				}else if("22023".equals(sqlState)){
					// Only this exact TimeZone value gets the troubleshooting hint. Any other
					// invalid parameter shows the encoded driver message.
					if(error != null && error.contains("invalid value for parameter \"TimeZone\": \"Calcutta\"")){
						error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure")+ "<br>"+ AMSecurityUtil.encodeHTML(error)+"<br>"+ 
								FormatUtil.getString("am.webclient.postgres.errmsg.connectionfailure.troubleshooting");
					}else{
						error = FormatUtil.getString("am.webclient.postgres.errmsg.invalidParameterValue",new String[]{AMSecurityUtil.encodeHTML(error)});
					}
					postgresData.append("script_availability=0"+" \n");
					postgresData.append("custom_dc_error_message="+error+"\n");
					postgresData.append("custom_dc_error_code=error"+" \n");
				}else{
					error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure");
					postgresData.append("script_availability=0"+" \n");
					postgresData.append("custom_dc_error_message="+error+"\n");
					postgresData.append("custom_dc_error_code=error"+" \n");
				}
				postProp.setProperty("error",error);
			    AMLog.debug("[PgSQLUtil getPGSQLConnection] : PSQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error);
			}catch(SQLException se){
				// The message is encoded before it is compared or stored, so the "No suitable
				// driver" check runs on the encoded text.
				String error = AMSecurityUtil.encodeHTML(se.getMessage());
			    AMLog.debug("[PgSQLUtil getPGSQLConnection] : SQL Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName")+" is ::"+error);
			    se.printStackTrace();
				if(error!= null && error.contains("No suitable driver")){
                  error = FormatUtil.getString("am.webclient.postgres.errmsg.driverNotLoaded");
				}
				postgresData.append("script_availability=1"+" \n");
			    postgresData.append("custom_dc_error_message="+error+"\n");
		      	postgresData.append("script_message="+error+"\n");
		      	postgresData.append("custom_dc_error_code=error"+" \n");
				postProp.setProperty("error",error);
			}
			finally 
			{
					// A non-null connection resets result to "passed", overriding a "failed" set
					// by the port check above.
					if(con != null){
						result = "passed";
						// When polling or in QueryMonitor mode the connection is handed to the
						// caller through the public field and is not closed here. The caller then
						// owns it and must close it.
						if(ispolling || "QueryMonitor".equalsIgnoreCase(dbprops.getProperty("Call"))){
							connection = con;
						}
						else {
							Statement stmt = null;
							try
							{
			
								stmt = con.createStatement();
								boolean isKingbaseDB = isKingBaseDB(stmt,0L);
								// Rejects a mismatch in either direction: a Kingbase call against
								// a non-Kingbase server, or a non-Kingbase call against a Kingbase
								// server. The connection is still closed afterwards.
								if (("kingbaseMonitor").equalsIgnoreCase(dbprops.getProperty("Call")) && !isKingbaseDB) {
									result = "failed";
									postgresData.append("script_availability=1"+" \n");
									postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.kingbase.notvaliddb.text")+"\n");
									postgresData.append("custom_dc_error_code=error"+" \n");
									postProp.setProperty("error",FormatUtil.getString("am.webclient.kingbase.notvaliddb.text"));
								}else if (!("kingbaseMonitor").equalsIgnoreCase(dbprops.getProperty("Call")) && isKingbaseDB) {
									result = "failed";
									postgresData.append("script_availability=1"+" \n");
									postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.postgres.notvaliddb.text")+"\n");
									postgresData.append("custom_dc_error_code=error"+" \n");
									postProp.setProperty("error",FormatUtil.getString("am.webclient.postgres.notvaliddb.text"));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							finally
							{
								try{
									stmt.close();
									con.close();
									AMLog.debug("[PgSQLUtil getPGSQLConnection] : Postgres Server connection closed successfully for the url : "+url+" with Username : "+dbprops.getProperty("UserName"));
								}catch(Exception e){
									AMLog.debug("[PgSQLUtil getPGSQLConnection] : Unexpected EOF of Postgres Server connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName"));
									e.printStackTrace();
								}
							}
						}
					}
					else{
			    		AMLog.debug("[PgSQLUtil getPGSQLConnection] : Failed to make connection to the Postgres Server using the url : "+url+" with Username : "+dbprops.getProperty("UserName") );
			    		// Adds the generic connection failure only when none of the handlers above
			    		// already recorded a more specific error, so the first error is the one
			    		// reported.
			    		if(!postProp.containsKey("error")){
				     		 String error = FormatUtil.getString("am.webclient.postgres.errmsg.connectionFailure");
				     		 if(isKingbaseDBMonitor){
				     			error = FormatUtil.getString("am.webclient.kingbase.errmsg.connectionFailure");
				     		 }
				     		 postgresData.append("script_availability=0"+" \n");
				     		 postgresData.append("custom_dc_error_message="+error+"\n");
				     		 postgresData.append("custom_dc_error_code=error"+" \n");
				     		 postProp.setProperty("error",error);
				     	}
						result = "failed";
					}
				}
		   
		   
		   // Always written, even after a failure, so callers can read "authentication" without
		   // checking "error" first.
		   postProp.setProperty("authentication",result);
		   postProp.setProperty("postgresData", postgresData.toString());
		   pgsqldataAsSB.put(host_port_dbname, postProp);
	  return result;
	}

   

}
