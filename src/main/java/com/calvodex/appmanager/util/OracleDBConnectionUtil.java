/*
 * Opens and classifies JDBC connections to Oracle databases for monitoring, and keeps related
 * records in the monitoring store. getOracleDBConnection builds three thin-driver URL forms and
 * starts with the form index cached per resource under dbConnType_AttId. When checkConnectionError
 * judges a failure retryable it rotates through the other forms, and it records the index that
 * reached the server through insertOrUpdateUrlCache. After connecting it tells a CDB from a PDB,
 * then either checks RAC clustering or looks up PDB monitors already added, and finally returns
 * the open connection under "Connection" or closes it. The RAC helpers choose one instance per RAC
 * parent as the common data container and rename shared child rows to follow it.
 * setResourceIDVsServices fills the shared DBUtil.resourceIDVsServices cache, which the connection
 * method reads before it queries PDB services itself.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * To Monitor Oracle DBServer
 */
public class OracleDBConnectionUtil {
	
	/**
	 * Configuration attribute id under which each resource stores the index (0, 1 or 2) of its
	 * last working urlList entry. It is read at connect time and written by
	 * insertOrUpdateUrlCache.
	 */
	private static int dbConnType_AttId = 75510;
	/**
	 * Goes into PROTOCOL of each connect descriptor when SSL is off; tcpsProtocol is used instead
	 * when the SSLEnabled property is true.
	 */
	public static String tcpProtocol = "TCP";
	public static String tcpsProtocol = "TCPS";
	/**
	 * This one path serves as both the key store and the trust store for SSL connections, and both
	 * are opened with the same password.
	 */
	public static String oracleStorePath = Constants.APM_TRUSTSTORE_PATH;

	/**
	 * Tests credentials and opens a connection from the properties host, port, username, password,
	 * instance, SSLEnabled, resourceid and several caller flags. On a classified failure the
	 * result holds authentication=failed, error and exception; on success it holds
	 * authentication=passed and connectionTime. availability and isCDB are written at the end on
	 * every path except the missing-driver return. With a resource id the live Connection is also
	 * returned under "Connection", and the caller then has to close it.
	 */
	public Properties getOracleDBConnection(Properties props) 
	{

		Properties toreturn = new Properties();

		String host = props.getProperty("host");
		String port = props.getProperty("port");

		try 
		{
			// The driver is loaded and instantiated only to prove it is on the classpath. The
			// instance is thrown away, and the real connect goes through DBSocketConnection.
			// Failing here returns early with only authentication and error set, so availability
			// and isCDB are absent from that result.
			Class driverClass = Class.forName("oracle.jdbc.driver.OracleDriver");
			Driver driver = (Driver) driverClass.newInstance();
		} 
		catch (Exception e)
		{
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+props.getProperty("resourceid")+", Authentication failed in " + host + " and port :" + port + " as Oracle Driver is not in the classpath of Applications Manager Server.", e);
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.oracle.nodriver.text", new String[] {DBUtil.getHelpLink()}));
			return toreturn;
		}

		String user = props.getProperty("username");
		String pass = props.getProperty("password");
		String instance = props.getProperty("instance");
		boolean isSSLEnabled = "true".equalsIgnoreCase(props.getProperty("SSLEnabled"));
		String protocol = isSSLEnabled ? tcpsProtocol : tcpProtocol;
        Connection con = null;
		DBSocketConnection dbCon = new DBSocketConnection();
		
		String error = null;
		String exception = null;
		String[] urlList = new String[3];
		// Starts at "0". It is overwritten from the classified error, or set to "1" when a RAC
		// check fails, and copied into the result at the very end.
		String availability = "0";
		long starttime = System.currentTimeMillis();
        long connectiontime = 0;
		Map<String, String> errorInfo = new HashMap<String, String>();
		String resourceid = props.getProperty("resourceid","");
		String url = null;
		int posOfURL = 0;
		Properties dbConProp = new Properties();
		boolean doConnRetry = false;
		// True only for query-monitor calls against an Oracle-RAC target. Such calls, like montype
		// ORACLE-RAC, start on the load-balancing RAC URL instead of a urlList entry.
		boolean isQMOracleRAC = ("QueryMonitor".equals(props.getProperty("Call")) && ("Oracle-RAC".equals(props.getProperty("QMdbType"))));
		if("QueryMonitor".equals(props.getProperty("Call")))
		{
			dbConProp.put("callFrom","QueryMonitor");  
		}
		if("OraclePDB".equals(props.getProperty("RESOURCETYPE")))
        {
			dbConProp.put("callFrom","OraclePDB");  
        }
	    if(!"".equals(resourceid))
	    {
	    	 dbConProp.put("resID", resourceid);
	    }
        dbConProp.put("userName", user);
        // The literal string "NULL" is sent as an empty password; any other value is passed
        // through unchanged.
        if(pass.equals("NULL")) {
        	dbConProp.put("passWord", "");
        }
        else {
        	dbConProp.put("passWord", pass);
        }
    	// Uses the caller's oracleSocketTimeout when it is present and non-empty, otherwise 5 × 4
    	// = 20 times Constants.socketTimeOut. A non-numeric value throws NumberFormatException
    	// here, before the try block, so the exception reaches the caller.
    	int oracleSocketTimeout = props.getProperty("oracleSocketTimeout")!=null && !"".equals(props.getProperty("oracleSocketTimeout")) ? Integer.parseInt(props.getProperty("oracleSocketTimeout")) : 5*(4*Constants.socketTimeOut);
        dbConProp.setProperty("oracleSocketTimeout", String.valueOf(oracleSocketTimeout));
        dbConProp.setProperty("driverName", "oracle.jdbc.driver.OracleDriver");
		try 
		{
			// Index 0 is the plain host:port:SID form, or a SERVICE_NAME descriptor when SSL is
			// on. Index 1 is a SID descriptor and index 2 a SERVICE_NAME descriptor with UR=A.
			// Example: host db1, port 1521, instance ORCL and no SSL give
			// jdbc:oracle:thin:@db1:1521:ORCL at index 0.
			urlList[0] = "jdbc:oracle:thin:@" + host + ":" + port + ":" + instance; // For SID
			if(isSSLEnabled) {
				urlList[0] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)"+"(SERVICE_NAME="+instance+")))";
				// The SSL settings travel in the same Properties passed to the connect call,
				// alongside url, userName and passWord.
				dbConProp.setProperty("javax.net.ssl.keyStoreType", FIPSUtil.getKeyStoreType());
				dbConProp.setProperty("javax.net.ssl.keyStore", oracleStorePath);
				dbConProp.setProperty("javax.net.ssl.keyStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
	            dbConProp.setProperty("javax.net.ssl.trustStoreType", FIPSUtil.getKeyStoreType());
	            dbConProp.setProperty("javax.net.ssl.trustStore", oracleStorePath);
	            dbConProp.setProperty("javax.net.ssl.trustStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
			}
			urlList[1] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+")))(CONNECT_DATA=(SID="+instance+")(SERVER=DEDICATED)))";
			urlList[2] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)"+"(SERVICE_NAME="+instance+")(UR=A)))";  // For Service name
			url = urlList[0];
			// With a resource id, the cached index from the last successful or server-reached
			// attempt picks the starting URL. An empty value keeps index 0, and a stored value
			// outside 0 to 2 throws into the outer catch.
			if(!"".equals(resourceid)){
				String dbConnectionType = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
				if(!"".equals(dbConnectionType)) {
				    posOfURL =  Integer.parseInt(dbConnectionType);
			        url = urlList[posOfURL];
				}
			}
			// RAC targets start on a LOAD_BALANCE=yes address list keyed by SERVICE_NAME, which
			// overrides the cached index.
			if("ORACLE-RAC".equals(props.getProperty("montype")) || isQMOracleRAC){ //Url for Oracle RAC monitor
				url = "jdbc:oracle:thin:@(DESCRIPTION =(ADDRESS_LIST =(ADDRESS = (PROTOCOL = "+protocol+")(HOST = " + host + ")(PORT = " + port + "))(LOAD_BALANCE = yes))(CONNECT_DATA =(SERVICE_NAME = " + instance + ")))";
			}
			try {
				dbConProp.setProperty("url", url);
				// First attempt. On failure checkConnectionError fills errorInfo and decides
				// whether another URL form is worth trying. Non-retryable errors, such as bad
				// credentials, a locked account or SSL problems, end the attempts here.
				con = dbCon.connectWithException(dbConProp);
				connectiontime = System.currentTimeMillis() - starttime;
			}
			catch(Exception exp){
				AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+exp.getMessage(),exp);
				doConnRetry = checkConnectionError(exp, errorInfo, isSSLEnabled);
			}
			// Second attempt, using the next URL form in the cycle 0→1→2→0; for example, a cached
			// index of 2 retries with 0 and then 1. The URL stays unchanged only when the call is
			// both a query-monitor RAC call and montype ORACLE-RAC, so other RAC calls also move
			// on to a urlList form.
			if(doConnRetry) {
				Map<String,String> errorInfo2 = new HashMap<String,String>();
				try {
					doConnRetry = false;
					if(!isQMOracleRAC || !"ORACLE-RAC".equals(props.getProperty("montype"))){
						posOfURL = posOfURL<2 ? posOfURL+1 : 0;
						url = urlList[posOfURL];
						dbConProp.setProperty("url", url);
					}
					con = dbCon.connectWithException(dbConProp);
					// Success clears the first attempt's error, so the errorInfo.isEmpty() check
					// below reports a pass.
					errorInfo.clear();
					connectiontime = System.currentTimeMillis() - starttime;
				}
				catch(Exception exp){
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+exp.getMessage(),exp);
					// A later failure goes into its own map. If it is retryable, the first
					// attempt's error stays the reported one. If not, this URL index is cached
					// because the server was reached, and its error is merged into errorInfo for
					// reporting.
					doConnRetry = checkConnectionError(exp, errorInfo2, isSSLEnabled);
					if(!doConnRetry){
						insertOrUpdateUrlCache(resourceid,posOfURL);
						errorInfo.putAll(errorInfo2);
					}
				}
			}
			// Third and last attempt, with the same rotation. No further URL is tried even if the
			// error is still retryable, and in that case the result reports the first attempt's
			// error.
			if(doConnRetry) {
				Map<String,String> errorInfo3 = new HashMap<String,String>();
				try {
					doConnRetry = false;
					if(!isQMOracleRAC || !"ORACLE-RAC".equals(props.getProperty("montype"))){
						posOfURL = posOfURL<2 ? posOfURL+1 : 0;
						url = urlList[posOfURL];
						dbConProp.setProperty("url", url);
					}
					con = dbCon.connectWithException(dbConProp);
					errorInfo.clear();
					connectiontime = System.currentTimeMillis() - starttime;
				}
				catch(Exception exp){
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+exp.getMessage(),exp);
					doConnRetry = checkConnectionError(exp, errorInfo3, isSSLEnabled);
					if(!doConnRetry){
						insertOrUpdateUrlCache(resourceid,posOfURL);
						errorInfo.putAll(errorInfo3);
					}
				}
			}
			// errorInfo is empty only when some attempt returned without throwing, because
			// checkConnectionError writes dbError, customError and availability on every path.
			if (errorInfo.isEmpty())
			{
				try {
					// The version lookup only feeds the debug log; if the metadata call fails, the
					// pass is still reported.
					AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Connection succeeded for oracle version - "+con.getMetaData().getDatabaseProductVersion()+" (by using a JDBC driver of version - "+ con.getMetaData().getDriverVersion() + ")"+ " running in " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user);
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Connection succeeded for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user,e);
				}
				toreturn.setProperty("authentication", "passed");
				toreturn.setProperty("error", "Authentication Details are correct");
				// Caches the index of the URL that worked, so the next call for this resource
				// starts with it.
				insertOrUpdateUrlCache(resourceid, posOfURL);
				toreturn.setProperty("connectionTime", ""+connectiontime);
			}
			else
			{
				// The raw driver message is HTML-encoded before display. The error property joins
				// the friendly text and the encoded message with <br> breaks.
				exception = AMSecurityUtil.encodeHTML(errorInfo.get("dbError"));
				error = errorInfo.get("customError");
				availability = errorInfo.get("availability");
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error", error + "<br>" +FormatUtil.getString("Error Message")+":<br>" + exception);
				toreturn.setProperty("exception", exception);
				AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Connection failed for " + host + " at port: " + port + " while using the instance name: " + instance + " for user: " + user + " due to this Error: " + error);
				if(resourceid != null && !"".equals(resourceid))
				{
					// Calls with forceUpdate set, which moves the common-data-container role away
					// from this failing instance when it currently holds it. A non-numeric id
					// throws into the outer catch.
					checkAndUpdateCommonDataContainerResID(Integer.parseInt(resourceid), true, false);
				}
			}
		} 
		catch (Exception exp) 
		{
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to make connection for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, exp);
		}
		finally
		{
			// The finally block runs on every outcome after the driver check, so isCDB is always
			// written. It starts from the caller's isCDB property, or empty.
			String isCDB = props.containsKey("isCDB") ? props.getProperty("isCDB") : "";
			Statement stmt = null;
			ResultSet rs = null;
			if (con != null) 
			{
				try 
				{
					// The container is checked only when the caller passed isCDB=no and the server
					// is release 12 or later. CON_ID 1 decodes to CDB and anything else to PDB,
					// and only a CDB result changes isCDB to yes. For example, CON_ID 3 decodes to
					// PDB and leaves isCDB at no.
					if ("no".equalsIgnoreCase(isCDB) && con != null && con.getMetaData().getDatabaseMajorVersion() >= 12) 
                    {
                        try 
                        {
                            stmt = con.createStatement();
                            rs = stmt.executeQuery("select decode(sys_context('USERENV','CON_ID'),1,'CDB','PDB') TYPE from DUAL");

                            if (rs.next() && "CDB".equalsIgnoreCase(rs.getString("TYPE"))) 
                            {
                                isCDB = "yes";
                            }
                        }
                        catch (Exception ee) 
                        {
                        	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
                        }
                        finally
                        {
                            if (rs != null) 
                            {
                                try 
                                {
                                    rs.close();
                                } 
                                catch (Exception ee) 
                                {
                                	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
                                }
                            }
                            if (stmt != null) 
                            {
                                try 
                                {
                                    stmt.close();
                                } 
                                catch (Exception ee) 
                                {
                                	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
                                }
                            }
                        }
                    }
				} 
				catch (Exception ex) 
				{
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ex);
				}
				
				// Targets typed or montyped as RAC get the RAC check in this branch, while
				// ORACLE-DB-server instances go to the PDB lookup in the else branch.
				if (!"ORACLE-DB-server".equals(props.getProperty("RESOURCETYPE")) && !"ORACLE-DB-server".equals(props.getProperty("montype"))) 
				{
					if ("ORACLE-RAC".equals(props.getProperty("RESOURCETYPE")) || "ORACLE-RAC".equals(props.getProperty("montype")) || isQMOracleRAC) 
					{
						Map<String,String> errorInfoForRAC = new HashMap<String, String>();
						// An empty resource id is passed as -1, which appears only in log lines.
						boolean isRACDatabase = checkIfRACInstanceType(con, ("".equals(resourceid) ? -1 : Long.parseLong(resourceid)), errorInfoForRAC);
						if (!isRACDatabase) 
						{
							// A non-RAC database throws away every result key gathered so far,
							// including connectionTime, and reports failure with availability 1
							// and isCDB no. The finally block below then rewrites isCDB from the
							// local variable.
							toreturn = new Properties();
							availability = "1";
							toreturn.setProperty("isCDB", "no");
							toreturn.setProperty("authentication", "failed");
							// Distinguish due to privilege failure (ORA-00942/ORA-01031) vs. other failures
							String racCheckError = errorInfoForRAC.get("dbError");
							// ORA-00942 or ORA-01031 from the gv$parameter query means the user
							// cannot read that view, so the message names the user and appends the
							// encoded database text. Any other outcome reports that the target is
							// not a RAC database.
							if (racCheckError != null && (racCheckError.indexOf("ORA-00942") != -1 || racCheckError.indexOf("ORA-01031") != -1)) {
								AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] gv$parameter permission denied for "+host+", user="+user+": "+racCheckError, null);
								String encodedError = AMSecurityUtil.encodeHTML(racCheckError);
								toreturn.setProperty("error", FormatUtil.getString("am.webclient.oracle.user.privilege.error", new String[] {user}) + " " + encodedError);
							} else {
								toreturn.setProperty("error", FormatUtil.getString("am.webclient.oracle.rac.monitor.discovery.error"));
							}
							AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Closing the connection for " + host + " at port: " + port + " while using the instance name: " + instance + " for user: " + user + " due to this Error: Given instanc is not a RAC database.");
							try 
							{
								if (con != null) 
								{
									// The connection is closed, but the variable keeps its
									// reference, so the hand-off block below still sees it as
									// non-null.
									con.close();
								}
							}
							catch(Exception e)
							{
								con = null;
							}
						}
					}
				}
				else
				{
					try
					{
						// These base ids select the per-type AM_ARGS_<id> tables that
						// checkIfPDBAlreadyAdded searches: the ORACLE-DB-server table for PDBs
						// added as instances, and the OraclePDB table for PDB monitors.
						int oraclePDBBaseID = Integer.parseInt(DBUtil.getBaseId("OraclePDB"));
						int oracleBaseID = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server"));
						String pdbServiceName = null;
						String pdbName = null;
						PreparedStatement pdbStmt = null;
						ResultSet pdbRS = null;
						try //Add PDB of Oracle Instance to Monitor Configuration Page.
						{
							ArrayList<String> pdbServices = new ArrayList<String>();
							// Takes services from the cache filled by setResourceIDVsServices when
							// it holds this resource, using the entry for the instance name.
							// Otherwise it queries them live, and the PDB whose service name
							// equals the instance, ignoring case, supplies pdbName. On the cached
							// path pdbName stays null.
							if(resourceid != null && !"".equals(resourceid) && DBUtil.resourceIDVsServices.containsKey(Integer.parseInt(resourceid))) {
								HashMap<String, ArrayList> resourceIDVsServicesList = (HashMap) DBUtil.resourceIDVsServices.get(Integer.parseInt(resourceid));
								pdbServices = resourceIDVsServicesList.get(instance);
							} else {
								pdbStmt = con.prepareStatement("SELECT p.name AS pdbName, s.name AS serviceName FROM v$services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID LEFT JOIN v$active_services a ON s.con_id = p.con_id AND s.service_id = a.service_id WHERE s.con_id > 2 GROUP BY s.name, p.name");
								pdbRS = pdbStmt.executeQuery();
								while (pdbRS.next()) {
									String serviceName = pdbRS.getString("serviceName");
									if(instance.equalsIgnoreCase(serviceName))
									{
										pdbServiceName = serviceName;
										pdbName = pdbRS.getString("pdbName");
									}
									pdbServices.add(serviceName); 
								}
							}
							// Each service is matched against existing instance monitors on this
							// host and port. When several match, the last one sets
							// pdbAsOracleResID. A null list from the cache skips this step.
							if(pdbServices!=null && !pdbServices.isEmpty()){
								ListIterator<String> it = pdbServices.listIterator();
								while(it.hasNext())
								{
									String serviceName = it.next();
									long oracleMonitorResourceID = checkIfPDBAlreadyAdded(host, pdbName, serviceName, Integer.parseInt(port), oracleBaseID);
									if(oracleMonitorResourceID != -1)
									{
										toreturn.put("pdbAsOracleResID",oracleMonitorResourceID);
									}
								}
							}
							
						}
						catch (Exception e) 
						{
							AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. "+host+":"+instance, e);
							AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. "+host+":"+instance);
						}
						finally 
						{
							if (pdbRS != null) {try {pdbRS.close();} catch (Exception e) {}}
							if (pdbStmt != null) {try {pdbStmt.close();} catch (Exception e) {}}
						}
						// Looks for a PDB monitor in the OraclePDB table without an instance
						// filter and stores -1 as pdbResID when none is found. This runs even if
						// the service lookup above failed.
						Long pdbResID = checkIfPDBAlreadyAdded(host, pdbName, null, Integer.parseInt(port), oraclePDBBaseID);
						toreturn.put("pdbResID", pdbResID);
					}
					catch(Exception e)
					{
						AMLog.logOracleMonitorError("", e);
					}
				}
				try 
				{
	                if (con!= null)
	                {
		            	// Ownership hand-off. With a resource id, the open connection goes back
		            	// under Connection for the caller to use and close. Without one, or for a
		            	// test call (Testing_RESOURCETYPE present) or an editmonitor call, it is
		            	// closed here; in the test or edit case the stored Connection is that
		            	// closed object.
		            	boolean isValidResource = resourceid != null && !resourceid.isEmpty();
		            	boolean isTestOrEdit = props.containsKey("Testing_RESOURCETYPE") || "editmonitor".equals(props.getProperty("Call"));
		            	if (isValidResource) {
		                    toreturn.put("Connection", con);
		            	}
		            	if(!isValidResource || isTestOrEdit) 
		            	{
		                    con.close();
		            	}
	                }
				}
				catch(Exception e)
				{
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, e);
					con = null;
				}
            }
		    toreturn.put("isCDB",isCDB);
		}
		// Set last, so that after a non-RAC failure has replaced toreturn, the value 1 still lands
		// in the new object.
		toreturn.setProperty("availability", availability);
		return toreturn;
	}

	/**
	 * Maps a connect exception to a message key and an availability value, writing dbError,
	 * customError and availability on every path, and returns whether another URL form should be
	 * tried. Branches are tested in order and the first match wins, so specific ORA codes are
	 * caught before loose word checks such as "invalid" plus "denied". Network, listener-refused
	 * (12505), 12518, string-index and unrecognised errors return true; credential, account,
	 * privilege and SSL errors return false.
	 */
	private boolean checkConnectionError(Exception exp, Map<String,String> errorInfo, boolean isSSLEnabled) {
		boolean doConnRetry = false;
		// Newlines become spaces and any (CONNECTION_ID=...) fragment is removed. Example:
		// "ORA-12505, listener refused\n(CONNECTION_ID=abc)" becomes "ORA-12505, listener
		// refused".
		String exceptionMsg = exp.getMessage() != null ? exp.getMessage().replaceAll("[\\r\\n]", " ") : "";
		exceptionMsg = exceptionMsg.replaceAll("\\(CONNECTION_ID=[^)]*\\)", "").trim();
		// exceptionStr includes the exception class name, for the cases identified by class rather
		// than by message.
		String exceptionStr = exp.toString();
		if (exceptionMsg.indexOf("ORA-28040: No matching authentication protocol") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.troubleShoot.upgradeDriver"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("7") != -1) && (exceptionStr.indexOf("ArrayIndexOutOfBoundsException") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.replace.classes12.zip.file"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("ORA-01017") != -1) || (exceptionMsg.indexOf("invalid arguments in call") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.authentication.text"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("ORA-28000") != -1) || (exceptionMsg.indexOf("the account is locked") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userLocked.error"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("ORA-28001") != -1) || (exceptionMsg.indexOf("the password has expired") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userExpired.error"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("invalid") != -1) && (exceptionMsg.indexOf("denied") != -1))  {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.authentication.text"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("ORA-00942") != -1)  {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.noPrivileges.error"));
			errorInfo.put("availability", "0");
		}
		else if (((isSSLEnabled) && (exceptionMsg.indexOf("Remote host closed connection during handshake") != -1)) || (exceptionMsg.indexOf("handshake_failure") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.handshakeFailed.error"));
			errorInfo.put("availability", "0");
		}
		else if ((isSSLEnabled) && (exceptionMsg.indexOf("Got minus one from a read call") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.sslConnection.error"));
			errorInfo.put("availability", "0");
		}
		else if ((isSSLEnabled) && ((exceptionMsg.indexOf("PKIX path building failed") != -1) || (exceptionMsg.indexOf("unable to find valid certification path") != -1))) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.nocertificate.error"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("Network") != -1)
				&& (exceptionMsg.indexOf("not") != -1)
				&& (exceptionMsg.indexOf("establish") != -1)
				&& (exceptionMsg.indexOf("connection") != -1)) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.network.error"));
			errorInfo.put("availability", "1");
		}
		else if ((exceptionMsg.indexOf("ERR=12505") != -1)
				|| (exceptionMsg.indexOf("ORA-12505") != -1)
				|| (exceptionMsg.indexOf("Listener refused the connection") != -1)) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.error"));
			errorInfo.put("availability", "1");
		}
		else if (exceptionMsg.indexOf("12518") != -1) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.instancenotrunning"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("String index out of range") != -1) && (exceptionStr.indexOf("StringIndexOutOfBoundsException") != -1) ) {
			doConnRetry = true;
			errorInfo.put("dbError", FormatUtil.getString("am.querymonitor.error.text"));
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error"));
			errorInfo.put("availability", "1");
		}
		else {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error"));
			errorInfo.put("availability", "1");
		}
		return doConnRetry;
	}

	/**
	 * Writes the URL index for a resource only when it differs from the stored value or nothing is
	 * stored. Example: stored "0" with posOfURL 2 writes "2", while stored "2" writes nothing. An
	 * empty or null resource id skips the call.
	 */
	private void insertOrUpdateUrlCache(String resourceid, int posOfURL) {
		if(resourceid != null && !"".equals(resourceid)) {
			String dbConnectionType = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
			if("".equals(dbConnectionType) || !dbConnectionType.equals(String.valueOf(posOfURL))) {
				Map<Integer, String> confDetails = new HashMap<Integer, String>();
				confDetails.put(dbConnType_AttId, String.valueOf(posOfURL));
				DBUtil.insertConfigurationDetails(confDetails,Integer.parseInt(resourceid),System.currentTimeMillis(),false);
			}
		}
	}

	/**
	 * Closes a non-null connection; close errors are logged and not thrown.
	 */
	public static void closeConnection(Connection con) 
	{
		try 
		{
			if (con != null) 
			{
				con.close();
			}
		} 
		catch (Exception e) 
		{
			AMLog.logOracleMonitorError("",e);
		}
	}

	/**
	 * Closes the Statement that produced the result set; under JDBC, closing a Statement also
	 * closes its current ResultSet. Errors are logged.
	 */
	public static void closeStatement(ResultSet rs) 
	{
		Statement stmt = null;
		try 
		{
			if (rs != null) 
			{
				stmt = rs.getStatement();
				stmt.close();
			}
		} 
		catch (Exception ex) 
		{
			AMLog.logOracleMonitorError("",ex);
		}
	}

	/**
	 * Result sets from a PreparedStatement are closed alone, leaving the statement open. Those
	 * from a plain Statement are released by closing the statement through closeStatement.
	 */
	public static void closeResultSet(ResultSet rs) 
	{
		try 
		{
			if (rs != null) 
			{
				if (rs.getStatement() instanceof PreparedStatement) 
				{
					rs.close();
				} 
				else 
				{
					closeStatement(rs);
				} 
			}
		} 
		catch (Exception e) 
		{
			AMLog.logOracleMonitorError("",e);
		}
	}
	
    /**
     * Returns the RESOURCEID of the first monitor in AM_ARGS_<resTypeId> on the given host and
     * port whose resource name equals pdbName or its own HOST column. A non-null instanceName adds
     * an INSTANCE filter. Returns -1 when resTypeId is -1, nothing matches or the query fails. The
     * port is compared as a string, so 1521 is bound as "1521".
     */
    public static long checkIfPDBAlreadyAdded(String hostName, String pdbName, String instanceName, int modifiedPort, int resTypeId) {
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		String query;
		long resourceID = -1;
		try {
			if(resTypeId != -1)
			{
				if(instanceName != null) //For Oracle PDB as Oracle Instance
				{
					query = "SELECT ARG.RESOURCEID FROM AM_ARGS_"+resTypeId+" ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.INSTANCE=? AND ARG.HOST=? AND ARG.PORT=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, pdbName);
					ps.setString(2, instanceName);
					ps.setString(3, hostName);
					ps.setString(4, String.valueOf(modifiedPort));
				}
				else
				{
					query = "SELECT ARG.RESOURCEID FROM AM_ARGS_"+resTypeId+" ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.HOST=? AND ARG.PORT=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, pdbName);
					ps.setString(2, hostName);
					ps.setString(3, String.valueOf(modifiedPort));
				}
				// Only the first row is read, so with several matches the database's row order
				// decides which id is returned.
				rs1 = ps.executeQuery();
				if(rs1.next())
				{
					resourceID = rs1.getLong("RESOURCEID");
                 }
			}
			else
			{	
				AMLog.logOracleMonitorInfo("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : "+resTypeId+", Error while checking if the Oracle PDB instance is already available. hostName : "+hostName+", instanceName : "+instanceName+", port : "+modifiedPort+" Message => resTypeId is not available");
			}
		} catch (Exception ex) {
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : "+resTypeId+", Error while checking if the Oracle PDB instance is already available. hostName : "+hostName+", instanceName : "+instanceName+", port : "+modifiedPort+" Message => "+ex.getMessage(),ex);
			return resourceID;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
		return resourceID;
	}
    
    /**
     * Opens a connection through getOracleDBConnection with the same properties and lists each PDB
     * service as a Hashtable of PDBName, InstanceName (lower-cased), Port and the two timeouts
     * read from props. Nothing is listed unless that call returned a Connection, which needs a
     * resourceid in props. Any error, including a missing oracleSocketTimeout or
     * oracleQueryTimeout property, is logged, and the entries gathered so far are returned.
     */
    public List getOraclePDBList(long resourceID, ArrayList excludePDBInstanceList, Properties props) 
    {
        List pdbList = new ArrayList();
        // con_id > 2 skips the root and seed containers, and rows are sorted by PDB and then by
        // service.
        final String getServiceNamesAndPDBs = "SELECT pdb AS pdbName, LOWER(name) AS instanceName FROM cdb_services WHERE con_id > 2 ORDER BY pdb, name";
        Hashtable pdbMap;
        Connection connection = null;
        Statement stmt = null;
        ResultSet rsMultitenant = null;
        String pdbInstanceName = null;
        int cdbInstancePort = -1;
        
        try 
        {
            Properties dcProps = getOracleDBConnection(props);
            if(dcProps.get("Connection")!=null) 
            {
                cdbInstancePort = Integer.parseInt(props.getProperty("port"));
                int cdbInstanceSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
                int cdbInstanceQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));
                connection = (Connection) dcProps.get("Connection");
                stmt = connection.createStatement();
                rsMultitenant = stmt.executeQuery(getServiceNamesAndPDBs);
                while (rsMultitenant.next()) 
                {
                    String pdbName = rsMultitenant.getString("pdbName");
                    pdbInstanceName = rsMultitenant.getString("instanceName");
                    
                    // Exclusion is checked against the lower-cased service name, so only
                    // lower-case entries in the caller's list can match.
                    if((excludePDBInstanceList!=null) && (excludePDBInstanceList.contains(pdbInstanceName))) 
                    {
                        continue;
                    }
                    
                    pdbMap = new Hashtable();
                    pdbMap.put("PDBName", pdbName);
                    pdbMap.put("InstanceName", pdbInstanceName);
                    pdbMap.put("Port", cdbInstancePort);
                    pdbMap.put("oracleSocketTimeout", cdbInstanceSocketTimeout);
                    pdbMap.put("oracleQueryTimeout", cdbInstanceQueryTimeout);
                    pdbList.add(pdbMap);
                }
            }
        } 
        catch (Exception e) 
        {
            AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID+", hostName : "+props.getProperty("host")+", pdbInstanceName : "+pdbInstanceName+", port : "+cdbInstancePort+" Message => "+e.getMessage(), e);
        } 
        finally 
        {
            if (rsMultitenant != null) {try {rsMultitenant.close();} catch (Exception e) {AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID, e);}}
            if (stmt != null) {try {stmt.close();} catch (Exception e) {AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID, e);}}
            // The connection handed over by getOracleDBConnection belongs to this method and is
            // closed after listing.
            if (connection != null) {try {connection.close();} catch (Exception e) {AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID, e);}}
        }
        return pdbList;
    }
    
    /**
     * Keeps one ORACLE-DB-server instance per RAC parent as the common data container, stored in
     * the parent's AM_ARGS row, and returns its id. Returns -1 when the instance has no RAC
     * parent, and null when the stored value cannot be read or an update fails. With forceUpdate
     * and this instance as holder, the role passes to another child or to -1. Otherwise this
     * instance claims an unset role (<0), or takes it over from a holder that is unmanaged or has
     * no monitor type, or when isUnderMaintenance is true.
     */
    public Integer checkAndUpdateCommonDataContainerResID(int resourceid, boolean forceUpdate, boolean isUnderMaintenance) 
    {
        Integer commonDataContainerResID = -1;
        // An empty string from getParentID means there is no RAC parent; the result stays -1 and
        // nothing is written to the database.
        String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
        int baseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
        Vector oracleRACInstList = null;
        StringBuffer updateResourceNameQuery = new StringBuffer();
        if(!"".equalsIgnoreCase(oracleRACResID)) 
        {
			commonDataContainerResID = getCommonDataContainerResID(oracleRACResID, baseid);
			if(commonDataContainerResID == null) 
			{
				return null;
			}
			if(forceUpdate && resourceid == commonDataContainerResID.intValue())
			{
				try 
				{
					oracleRACInstList = new Vector(DBUtil.getChildMonitorsMatchingType(oracleRACResID, "ORACLE-DB-server"));
					// The first remaining child after this instance is removed becomes the holder.
					// The list holds ids as strings, which both the remove call and the cast rely
					// on.
					if(oracleRACInstList.size()>1)
					{
						oracleRACInstList.remove(String.valueOf(resourceid));
						AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonDataContainerResID : "+Integer.parseInt((String)oracleRACInstList.get(0))+", forceUpdate : "+forceUpdate);
						commonDataContainerResID = Integer.parseInt((String)oracleRACInstList.get(0));
						// Renames shared child rows of the listed types whose RESOURCENAME ends in
						// _<resourceid>, so the suffix follows the new holder. Example: resourceid
						// 101 handing over to 205 turns TableSpace_101 into TableSpace_205.
						updateResourceNameQuery.append("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'_");
						updateResourceNameQuery.append(resourceid).append("','_").append(commonDataContainerResID).append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_").append(commonDataContainerResID);
						updateResourceNameQuery.append("','_").append(resourceid).append("') where RESOURCENAME like '%_");
						updateResourceNameQuery.append(resourceid).append("' and TYPE in ('ORACLE-DB-server_TableSpace_ROW','ORACLE-DB-server_DataFiles_ROW','ORACLE-DB-server_OracleSegments_ROW','ORACLE-DB-server_RollBack_ROW','ORACLE-DB-server_OracleBlockCorruption_ROW','ORACLE-DB-server_OracleUsers_ROW','ORACLE-DB-server_OracleDiskGroups_ROW','ORACLE-DB-server_OracleArchiveDestDetails_ROW','ORACLE-DB-server_OracleDBLinks_ROW','ORACLE-DB-server_OracleFRAUsage_ROW','ORACLE-DB-server_OracleScheduledJobs_ROW','ORACLE-DB-server_OracleBackupJobsStats_ROW')");
						AMConnectionPool.executeUpdateStmt(updateResourceNameQuery.toString());
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("commonDataContainerResID")+"='"+commonDataContainerResID+"' where RESOURCEID="+oracleRACResID);
					}
					else
					{
						// With only this instance left, the role is cleared to -1 in the parent's
						// row.
						AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonDataContainerResID : -1, forceUpdate : "+forceUpdate);
						commonDataContainerResID = -1;
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("commonDataContainerResID")+"='"+commonDataContainerResID+"' where RESOURCEID="+oracleRACResID);
					}
				} 
				catch (Exception e) 
				{
					AMLog.logOracleMonitorError("", e);
					return null;
				}
			}
			else
			{
				try 
				{
					// A negative stored id means no holder yet, so the calling instance claims the
					// role.
					if (commonDataContainerResID<0) 
					{
						AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonContainerResID = "+resourceid+", oracleRACResID = "+oracleRACResID+", This is when first time data collection of Oracle RAC");
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("commonDataContainerResID")+"='"+resourceid+"' where RESOURCEID="+oracleRACResID);
						commonDataContainerResID = resourceid;
					}
					else if(commonDataContainerResID != resourceid) 
					{
						// Takeover happens only when the current holder is unmanaged, no longer
						// has a monitor type, or the caller reports maintenance. Otherwise the
						// holder keeps the role and its id is returned unchanged.
						boolean unmanagedMonitor = DBUtil.isUnManaged(String.valueOf(commonDataContainerResID));
						boolean unavailableMonitor = DBUtil.getMonitorTypeforResourceID(commonDataContainerResID)==null;
						if (unmanagedMonitor || unavailableMonitor || isUnderMaintenance) 
						{
							// Suffix _<holder> becomes _<resourceid> in RESOURCENAME and
							// DESCRIPTION. Example: holder 205 and caller 101 turn Users_205 into
							// Users_101.
							updateResourceNameQuery.append("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'_");
							updateResourceNameQuery.append(commonDataContainerResID).append("','_").append(resourceid).append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_").append(commonDataContainerResID);
							updateResourceNameQuery.append("','_").append(resourceid).append("') where RESOURCENAME like '%_");
							updateResourceNameQuery.append(commonDataContainerResID).append("' and TYPE in ('ORACLE-DB-server_TableSpace_ROW','ORACLE-DB-server_DataFiles_ROW','ORACLE-DB-server_OracleSegments_ROW','ORACLE-DB-server_RollBack_ROW','ORACLE-DB-server_OracleBlockCorruption_ROW','ORACLE-DB-server_OracleUsers_ROW','ORACLE-DB-server_OracleDiskGroups_ROW','ORACLE-DB-server_OracleArchiveDestDetails_ROW','ORACLE-DB-server_OracleDBLinks_ROW','ORACLE-DB-server_OracleFRAUsage_ROW','ORACLE-DB-server_OracleScheduledJobs_ROW','ORACLE-DB-server_OracleBackupJobsStats_ROW')");
							AMConnectionPool.executeUpdateStmt(updateResourceNameQuery.toString());
							AMConnectionPool.executeUpdateStmt("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("commonDataContainerResID")+"='"+resourceid+"' where RESOURCEID="+oracleRACResID);
							AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonContainerResID = "+resourceid+", oracleRACResID = "+oracleRACResID+", unmanagedMonitor = "+unmanagedMonitor+", unavailableMonitor = "+unavailableMonitor+", isUnderMaintenance = "+isUnderMaintenance);
							commonDataContainerResID = resourceid;
						}
					}
				} 
				catch (Exception e) 
				{
					AMLog.logOracleMonitorError("", e);
					return null;
				}
				AMLog.logOracleMonitorDebug("[OracleDataCollectionUtil checkAndUpdateCommonDataContainerResID] commonDataContainerResID : "+commonDataContainerResID+", Current resourceid : "+resourceid+", forceUpdate : "+forceUpdate);
			}
        }
        return commonDataContainerResID;
    }
    
    /**
     * Reads the stored holder id from the RAC parent's AM_ARGS_<baseid> row. Returns null when no
     * row exists or the query fails; a SQL NULL column reads as 0 through getInt.
     */
    public static Integer getCommonDataContainerResID(String oracleRACResID, int baseid) 
    {
    	 Integer commonDataContainerResID = null;
    	 ResultSet rs = null;
    	 try
    	 {
    		 rs = AMConnectionPool.executeQueryStmt("SELECT "+DBQueryUtil.escapeDBColumn("commonDataContainerResID")+" as commonDataContainerResID FROM AM_ARGS_"+baseid+" WHERE RESOURCEID="+oracleRACResID);
    		 if (rs.next()) 
    		 {
    			 commonDataContainerResID = rs.getInt("commonDataContainerResID");
    		 }
    	 }
    	 catch(Exception e) 
    	 {
    		 AMLog.logOracleMonitorError("", e);
    		 return commonDataContainerResID;
    	 }
    	 finally
    	 {
    		 AMConnectionPool.closeResultSet(rs);
    	 }
    	 return commonDataContainerResID;
	}

    /**
     * Same check without collecting the error text.
     */
    public boolean checkIfRACInstanceType(Connection con, long resourceid) 
    {
    	return checkIfRACInstanceType(con, resourceid, null);
    }
    
    /**
     * Reports whether the connected database is clustered by reading cluster_database from
     * gv$parameter. Only the first row is read, and true or yes in any case counts. Any failure,
     * such as missing privileges on gv$parameter, returns false, and if errorInfo is given the
     * message with newlines flattened is stored as dbError. resourceid appears only in log lines.
     */
    public boolean checkIfRACInstanceType(Connection con, long resourceid, Map<String,String> errorInfo) 
    {
		Statement stmt = null;
		ResultSet rs = null;
		boolean isRACDatabase = false;
		try 
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery("select value from gv$parameter where name='cluster_database'");
			if (rs.next() && ("true".equals(rs.getString("value").toLowerCase()) || "yes".equals(rs.getString("value").toLowerCase()))) 
			{
				isRACDatabase = true;
			}
		} 
		catch (Exception e) 
		{
			if(errorInfo != null)
			{
				String exceptionMsg = e.getMessage() != null ? e.getMessage().replaceAll("\\n", " ") : "";
				errorInfo.put("dbError", exceptionMsg);
			}
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : "+resourceid+", Error while executing gv$parameter query to check RAC instance", e);
		} 
		finally 
		{
			if (rs != null) {
				try{rs.close();}catch(Exception ee){AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : "+resourceid+", Error while trying to check RAC instance", ee);}
			}
			if (stmt != null) {
				try{stmt.close();}catch(Exception ee){AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : "+resourceid+", Error on trying to check RAC instance",ee);}
			}
		}
		return isRACDatabase;
	}
   
	/**
	 * Collects resource ids of a parent's child rows whose TYPE belongs to the shared-component
	 * types in DBServersCommonUtil.commonComponentsListRACInstance. Each entry becomes
	 * ORACLE-DB-server_<entry>_ROW except OraclePDB, which is used as is; for example, TableSpace
	 * becomes ORACLE-DB-server_TableSpace_ROW. On error the ids found so far are returned.
	 */
	public static List<Long> getCommonChildResourceIDsForOracleMonitor(long resourceId,boolean exceptCommonContainerMonitor,long commonDataContainerResID,List<Long> commonChildIDsForCommonContainerMonitor)
    {
        List<Long> commonChildResIdsForCommonContainerMonitors = new ArrayList<Long>();
        List<String> commonResourceTableList = DBServersCommonUtil.commonComponentsListRACInstance;
        List<String> childMOTypeList = new ArrayList<String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
        	String moTypeName = "";
        	String commonContainerMonitorChildIDs = null;
        	if(commonChildIDsForCommonContainerMonitor != null && !commonChildIDsForCommonContainerMonitor.isEmpty())
        	{
        		// List.toString with its brackets removed gives a comma-separated id list for the
        		// NOT IN clause; for example, [11, 12] becomes "11, 12".
        		commonContainerMonitorChildIDs = commonChildIDsForCommonContainerMonitor.toString().substring(1, commonChildIDsForCommonContainerMonitor.toString().length() - 1);
        	}
            for(int i=0;i<commonResourceTableList.size();i++)
            {
            	if("OraclePDB".equals(commonResourceTableList.get(i)))
                {
            		moTypeName = "OraclePDB";
            	}
            	else
            	{
            		moTypeName = "ORACLE-DB-server_"+commonResourceTableList.get(i)+"_ROW";
            	}
                childMOTypeList.add(moTypeName);
            }
            StringBuffer query = new StringBuffer();
            query.append("SELECT mo.RESOURCEID FROM");
            query.append(" AM_PARENTCHILDMAPPER pcm");
            query.append(" INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID AND pcm.PARENTID = ");
            query.append(resourceId);
            // Exclusion applies only when requested and when the list was non-empty, so a null or
            // empty list adds no NOT IN clause.
            if(exceptCommonContainerMonitor && commonContainerMonitorChildIDs != null)
            {
            	query.append(" AND pcm.CHILDID NOT IN ( ").append(commonContainerMonitorChildIDs).append(" )");
            }
            query.append(" AND TYPE ");
            // The types are bound as parameters through a placeholder list sized to
            // childMOTypeList, while the parent and excluded ids are written straight into the
            // SQL.
            query.append(DBQueryUtil.getInPreparedStmt(childMOTypeList.size()));
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i=1; i<=childMOTypeList.size(); i++)
            {
                ps.setString(i, childMOTypeList.get(i-1));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                commonChildResIdsForCommonContainerMonitors.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("",e);
            return commonChildResIdsForCommonContainerMonitors;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return commonChildResIdsForCommonContainerMonitors;
    }
    
    /**
     * Walks the given ORACLE-DB-server resources in creation order and returns the first id for
     * which checkIfRACInstanceType on the supplied connection returns true. The id is passed to
     * that check only for its log lines. Returns 0 for an empty list, no match or any error.
     */
    public long getOldestRACTypeOracleResID(Connection con,List<Long> existingResIDs){
    	long oldestOracleMonitor = 0;
    	ResultSet rs = null;
    	try {
    		// Example: [301, 302] becomes "301, 302"; an empty list gives an empty string and the
    		// query is skipped.
    		String existingIDs = existingResIDs.toString().substring(1, existingResIDs.toString().length() - 1);
    		if(!existingIDs.isEmpty())
    		{
    			String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'ORACLE-DB-server' AND RESOURCEID IN ("+existingIDs+") ORDER BY CREATIONTIME ASC";
    			rs = AMConnectionPool.executeQueryStmt(query);
    			while(rs.next()) {
    				oldestOracleMonitor = rs.getLong("RESOURCEID");
    				if(checkIfRACInstanceType(con, oldestOracleMonitor)){
    					break;
    				}
    				// Reset so that a walk with no passing id ends at 0 rather than the last id
    				// read.
    				oldestOracleMonitor = 0;
    			}  
    		}
    	}
    	catch (Exception e) {
    		AMLog.logOracleMonitorDebug("OracleDBConnectionUtil :: getOldestRACTypeOracleResID() - Error occurred in this method. Error message is : " + e.getMessage());
    		AMLog.logOracleMonitorError("OracleDBConnectionUtil :: getOldestRACTypeOracleResID() - Error occurred in this method. Error message is : " + e.getMessage(), e);
    	}
    	finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return oldestOracleMonitor;
    }
    
    // This method returns the existing Oracle instances of the given Oracle RAC resourceid	
    public static List<Long> getExistingOracleResIds(long racResID){
		// Returns whatever ids were gathered, possibly none, if the query fails; racResID is
		// written straight into the SQL.
		List<Long> existingResIds = new ArrayList<Long>();
		ResultSet rs = null;
		try {
			String query = "SELECT mo.RESOURCEID FROM AM_ManagedObject mo, AM_PARENTCHILDMAPPER apc WHERE mo.TYPE = 'ORACLE-DB-server' AND mo.RESOURCEID = apc.CHILDID AND apc.PARENTID = "+ racResID;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				existingResIds.add(rs.getLong("RESOURCEID"));	
			}
		}
		catch (Exception e) {
			AMLog.logOracleMonitorError("", e);
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return existingResIds;
	}
    
    /**
     * Builds a map from PDB name to its service names out of v$services joined with v$pdbs, and
     * stores it in DBUtil.resourceIDVsServices under resourceid, replacing any earlier map.
     * getOracleDBConnection reads this cache before querying services itself. On any error nothing
     * is stored.
     */
    public static void setResourceIDVsServices(int resourceid, Connection con){
		PreparedStatement pdbStmt = null;
		ResultSet pdbRS = null;
		String pdbName = null;
		try {
			Map<String, ArrayList<String>> pdbVsServices = new HashMap<String, ArrayList<String>>();
			ArrayList<String> pdbServices = new ArrayList<String>();

			pdbStmt = con.prepareStatement("SELECT p.name AS pdbName, s.name AS serviceName FROM v$services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID LEFT JOIN v$active_services a ON s.con_id = p.con_id AND s.service_id = a.service_id GROUP BY s.name, p.name");
			pdbRS = pdbStmt.executeQuery();
			while (pdbRS.next()) {
				String currentPdbName = pdbRS.getString("pdbName");
				String serviceName = pdbRS.getString("serviceName");

				// Rows are grouped into runs of the same PDB name, compared ignoring case, and a
				// change of name flushes the previous run. Example: rows (PDB1,a), (PDB1,b),
				// (PDB2,c) give {PDB1=[a,b], PDB2=[c]}. A name that reappears after another name
				// gets its list replaced by the later run.
				if (!currentPdbName.equalsIgnoreCase(pdbName)) {
					if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
						pdbVsServices.put(pdbName, new ArrayList<String>(pdbServices));
					}
					
					pdbName = currentPdbName;
					pdbServices = new ArrayList<String>(); 
				}
				pdbServices.add(serviceName);
			}
				// Flushes the last run, which the loop leaves pending. With no rows pdbName stays
				// null, and an empty map is stored.
				if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
					pdbVsServices.put(pdbName, new ArrayList<String>(pdbServices));
				}
			
				DBUtil.resourceIDVsServices.put(resourceid, pdbVsServices);
		} 
		catch (Exception e) {
			AMLog.logOracleMonitorError("", e);
		}
		finally {
			try {
				if (pdbRS != null)
					pdbRS.close();
				if (pdbStmt != null)
					pdbStmt.close();
			} catch (Exception e) {
				AMLog.logOracleMonitorError("", e);
				 
			}  
		}
	}
	
	public static final int ORACLE_JOB_ID=2903;
	public static final int ORACLE_JOB_HEALTH_ID=2901;
	public static final int ORACLE_HEALTH_ID=2401;
	public static final String TABLESPACE="TABLESPACE";
	public static final String SCHEDULEDJOBS="SCHEDULEDJOBS";
	public static final String USERS="USERS";
	
	/**
	 * Each filter argument name joins one of the TABLESPACE, SCHEDULEDJOBS or USERS prefixes with
	 * a column suffix.
	 */
	public static final String[] ORACLE_FILTER_ARGS={"TABLESPACE_NAME","TABLESPACE_TYPE","SCHEDULEDJOBS_NAME","SCHEDULEDJOBS_CURRENTSTATE","USERS_NAME"};

}
