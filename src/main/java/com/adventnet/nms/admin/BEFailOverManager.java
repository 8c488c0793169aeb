/*
 * Decides at startup whether this server runs as the primary or the standby of a fail-over pair,
 * using the shared BEFailOver table as the meeting point, and then carries out the chosen role.
 * isPrimaryRole reads the PRIMARY row and probes that host's FailOverHelperServlet over HTTP or
 * HTTPS. A primary then records itself with makeDBEntryForPrimary and starts heart beating through
 * doPrimaryTasks. A standby can register with the primary through registerToPrimaryServer and
 * blocks in doFailOver until the primary is judged down; changeDBEntries then marks the old
 * primary FAILED and points the shared primaryData at this host, so makePrimary must receive that
 * same object. shutDown, reached through the shutdown-observer registration, marks this host's row
 * SHUTDOWN.
 */
package com.adventnet.nms.admin;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PPMPreCheckManager;
import com.adventnet.appmanager.util.PPMUpgradeHistoryUtil;
import com.adventnet.appmanager.util.PPMUpgradeServerUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.SSLHostnameVerifier;
import com.adventnet.nms.util.ShutDownObserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Implements ShutDownObserver because the constructor registers the instance with PureServerUtils,
 * so shutDown runs when the server stops.
 */
public class BEFailOverManager implements ShutDownObserver {
	/**
	 * Created on the first getInstance call; every caller then shares its config tables and
	 * primaryData.
	 */
	private static BEFailOverManager manager = null;
	/**
	 * Copied from NmsUtil.relapi in the constructor, so that field must be set before the first
	 * getInstance call.
	 */
	private RelationalAPI relapi = null;
	/**
	 * The BEServerData passed to makeDBEntryForPrimary or doFailOver. makePrimary compares against
	 * it by identity, and startHeartBeating and changeDBEntries read and change it in place.
	 */
	private BEServerData primaryData = null;
	/**
	 * Address of the primary being replaced, saved by changeDBEntries and used by makePrimary to
	 * find the old primary's rows.
	 */
	private String oldPrimary = null;
	/**
	 * BE port of the primary being replaced, saved by changeDBEntries.
	 */
	private int oldBePort;
	/**
	 * Seeded from the config reader, then overwritten by isPrimaryRole and checkPYdbEntryValidity
	 * with the role the database check decides.
	 */
	private boolean primaryRole = false;
	/**
	 * Primary-side settings; only HEART_BEAT_INTERVAL, given in seconds, is read here.
	 */
	private Hashtable mainValues = null;
	/**
	 * Backup settings; ENABLED and BACKUP_INTERVAL (seconds) decide whether doFailOver runs a
	 * BackUpConf.
	 */
	private Hashtable backUpValues = null;
	/**
	 * One Hashtable per mail configuration, holding SMTP_SERVER, TO_ADDRESS, FROM_ADDRESS, SUBJECT
	 * and BODY, read by sendMailToAdministrator.
	 */
	private Vector emailValues = null;
	/**
	 * When non-empty, registerToPrimaryServer starts a standby-side HotStandbyManager.
	 */
	private Vector hotStandbyProcesses = null;
	/**
	 * Properties copied into every HotStandbyManager; an empty table keeps the primary side from
	 * starting one.
	 */
	private Properties commonValues = null;
	/**
	 * Passed to MonitorDBReplication; replaced by DB_REPLICATION_MONITORING_INTERVAL when that
	 * parameter is set.
	 */
	private long dbReplMonitorInterval = 3600000;

	/**
	 * Created and started by startHeartBeating only on MySQL with replication reported by
	 * FailOverUtil.
	 */
	MonitorDBReplication mdbr = null; 
	/**
	 * Standby settings: FAIL_OVER_INTERVAL in seconds and RETRY_COUNT as a plain count.
	 */
	private Hashtable standbyValues = null;
	/**
	 * Primary host last read by getPrimaryDetailsFromDB; registerToPrimaryServer sends it as
	 * HOSTNAME and doFailOver prints it.
	 */
	private String host;

	/**
	 * Private so getInstance is the only way to obtain the manager.
	 */
	private BEFailOverManager () {
		// Every later query goes through this API, so a null here makes every database step fail.
		relapi = NmsUtil.relapi; 
		// Registering here makes shutDown run for the manager from its first creation onward.
		PureServerUtils.registerForShutDown (this);
		// All config tables are read once; later changes to the config file are not seen by this
		// instance.
		FailOverXMLReader reader = FailOverXMLReader.getInstance ();
		primaryRole = reader.isPrimaryRole ();
		mainValues = reader.getMainValues ();
		standbyValues = reader.getStandbyValues ();
		backUpValues = reader.getBackUpValues ();
               	emailValues = reader.getEmailValues ();
		hotStandbyProcesses = reader.getHotStandbyProcesses();
		commonValues = reader.getCommonValues();
                try {
                        // A non-numeric value makes Long.parseLong throw, and the empty catch
                        // keeps the default interval.
                        String dbrepl = NmsUtil.getParameter("DB_REPLICATION_MONITORING_INTERVAL");
                        if(dbrepl != null)
                                dbReplMonitorInterval = Long.parseLong(dbrepl);
                }catch(Exception ex){
                }

	}
			
	/**
	 * The first call runs the constructor, which reads config and registers for shutdown.
	 */
	public static BEFailOverManager getInstance () {
		if (manager == null)
			manager = new BEFailOverManager ();
		return manager;
	}


	/**
	* Method to make a DB entry for the Primary.Call it after 
	* setting the parameters for BEServerData.
	* BEServerData data -> The BEServerData Object containing the
	* 			relevant parameters like HostAddress, RMIPort etc.
	*/
	public void makeDBEntryForPrimary (BEServerData data) {
		// Holds either the update or the insert built in the try below; it runs only after that
		// query's statement and result set are closed.
		String str = null;
		if (data == null) {
			System.err.println (NmsUtil.GetString("The given input BEServerData cannot be null. Returning")); 
			return;
		}

		// Stored so doPrimaryTasks, startHeartBeating and checkHeartBeat work on this same object
		// later.
		this.primaryData = data;

		/*Put the FailOverInterval here */
		String val = (String)this.mainValues.get ("HEART_BEAT_INTERVAL");
		// A missing value leaves the interval already on data untouched.
		if (val != null) {
			// The config gives seconds and BEServerData holds milliseconds, so "60" becomes 60000;
			// a non-numeric value throws NumberFormatException out of this method.
			int interval = Integer.parseInt (val) * 1000;
			data.setFailOverInterval (interval);
		}

		String address = this.primaryData.getHostAddress ();
		int bePort = this.primaryData.getBePort ();
		int rmiRegPort = this.primaryData.getRmiRegPort ();
		long lastCount = 0;
		int webServerPort = this.primaryData.getWebServerPort();
		String webProtocol = this.primaryData.getWebProtocol();

		//Entry for checking Primary existance.
		String getStr = "select count(*) oldentrycount from BEFailOver where "
		+ RelationalUtil.getAlias("HOSTADDRESS")+" = '"+address+"' AND " + RelationalUtil.getAlias("WEBSERVERPORT") + "=" + webServerPort;

		//Entry for changing the StandBy server name for SHUTDOWN.

		String upShutStr =  "update BEFailOver set " + RelationalUtil.getAlias("STANDBYSERVERNAME") + " = '"+address
									+ "' where " + RelationalUtil.getAlias("SERVERROLE") +
									" = 'SHUTDOWN' AND "+ RelationalUtil.getAlias("WEBSERVERPORT") + "=" + webServerPort;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Counts rows for this address and web port to choose between updating one row and
			// rebuilding the entry.
			stmt = this.relapi.query (getStr, true);
			rs = stmt.getResultSet ();
			// lastCount goes from 0 to 1 here, so both the row and data start their heart-beat
			// count at 1.
			lastCount++;
			this.primaryData.setLastCount (lastCount);
			int oldentries = 0;
			// count(*) always yields one row; the check only guards an empty result.
			if(rs.next())
			{
				oldentries = rs.getInt("oldentrycount");
			}
			System.out.println("Stale Entries Count for Primary Server "+address+" Port "+webServerPort+" is "+oldentries);
			// Exactly one matching row is updated in place; zero rows, or duplicates such as 2,
			// fall to the else branch, which deletes them all and inserts one fresh row.
			if ( oldentries == 1) {
				System.out.println (NmsUtil.GetString ("FailOver Entry already exists. Updating with new values"));
				// STANDBYSERVERNAME is set to the text 'NULL', not SQL NULL, matching what every
				// other write in this class stores.
				str = "update BEFailOver set " + RelationalUtil.getAlias("RMIREGISTRYPORT")
						+ " = "+rmiRegPort+" , " + RelationalUtil.getAlias("LASTCOUNT") + " = "+lastCount+","
						+ RelationalUtil.getAlias("NMSBEPORT") + " = "+bePort+" , " + RelationalUtil.getAlias("SERVERROLE")
						+ " = 'PRIMARY' ," + RelationalUtil.getAlias("STANDBYSERVERNAME") + " = 'NULL' ,"+
						 RelationalUtil.getAlias("WEBSERVERPORT")+" = '"+webServerPort+"', "+RelationalUtil.getAlias("WEBPROTOCOL")+" = '"+webProtocol+"' where " +
						 RelationalUtil.getAlias("HOSTADDRESS") + " = '"+address+"' AND " + RelationalUtil.getAlias("WEBSERVERPORT") + " ="+webServerPort;
			} else {
				// This insert only runs later at the update step, after the delete below has
				// removed every old row for this host and port.
				str = "insert into BEFailOver (HOSTADDRESS, NMSBEPORT, RMIREGISTRYPORT, LASTCOUNT, SERVERROLE, "
					+ "STANDBYSERVERNAME, WEBSERVERPORT, WEBPROTOCOL) values ('"
					+ address+"' , "+bePort+" , "+rmiRegPort+" , "+lastCount+
					" , 'PRIMARY' , 'NULL', '"+webServerPort+"' , '"+webProtocol+"')";

				//Remove stale entries for this host and port before inserting
				String cleanupsql="delete from BEFailOver where "+RelationalUtil.getAlias("HOSTADDRESS") + " = '"+address+"' AND "
				+  RelationalUtil.getAlias("WEBSERVERPORT") + " = "+webServerPort;
				try{
					// Runs at once, before the insert, so a count of 2 leaves 0 rows here and 1
					// row after the insert.
					int delcount = this.relapi.getConnectionPool().executeUpdateStmt (cleanupsql);
					if(delcount > 0)
					{
						System.out.println(NmsUtil.GetString("Standby Entries cleaned for host and port "+address+":"+webServerPort+".Deleted Count is "+delcount));
					}
				}catch (Exception e) {
					System.err.println (NmsUtil.GetString ("Exception while Updating BEFailOver "));
					e.printStackTrace ();
				}	
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace ();
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
		} catch (Exception ute) {
			ute.printStackTrace ();
		} finally {
			try {
				if (rs != null)
					rs.close ();
				if (stmt != null)
					stmt.close ();		
			} catch (SQLException sqle) {
				sqle.printStackTrace ();
			}
		}	
		
		try {
			// Runs outside the query's try so it executes after the finally block has closed that
			// statement and result set.
			this.relapi.getConnectionPool().executeUpdateStmt (str);
		} catch (Exception e) {
			System.err.println (NmsUtil.GetString ("Exception while Updating BEFailOver "));
			e.printStackTrace ();
		}
		
		try {
			// Gives any SHUTDOWN row on the same web port this address as its standby name;
			// failures are ignored.
			this.relapi.getConnectionPool().executeUpdateStmt (upShutStr);
		} catch (Exception e) {
		}


		// Passes true for this side; the standby path in registerToPrimaryServer passes false, and
		// start runs only when init returns true.
		if(commonValues.size() != 0){
			Properties hotStandbyProp = new Properties();
			hotStandbyProp.putAll(commonValues);
			HotStandbyManager manager = new HotStandbyManager(hotStandbyProp,true);
			if(manager.init())
				manager.start();
		}

	}
	
	/**
	 * Announces this standby to the primary's FailOverHelperServlet and keeps the returned id for
	 * the standby shutdown hook; every failure to reach or be accepted by the primary ends the
	 * process with exit code 1.
	 */
	public void registerToPrimaryServer(Properties standbyProps){
		try{
           String webServerPort = null;
           String webServerHost = null;
           String webProtocol = "https";
           
           // getting the Primary web server host and port
           try{         
           		// An empty Properties comes back when no PRIMARY row exists, leaving host and port
           		// null so the error branch below exits.
           		Properties primaryDetails = getPrimaryDetailsFromDB ();
           		webServerPort = primaryDetails.getProperty("webserverport");
           		webServerHost = primaryDetails.getProperty("webserverhost");
           		webProtocol = primaryDetails.getProperty("webprotocol");
           }catch(Exception ex){
               	System.err.println(NmsUtil.GetString("Problem in getting the Primary Host for registering Standby server."));
               	ex.printStackTrace();
               	System.exit(1);
            }
       		// Copies the standby interval and retry count into the props so the primary receives
       		// them with the registration.
       		String value = (String) this.standbyValues.get ("FAIL_OVER_INTERVAL");
       		if (value != null) {
				standbyProps.setProperty("FAIL_OVER_INTERVAL",value);
       		}
      		String count = (String) this.standbyValues.get ("RETRY_COUNT");
       		if (count != null) {
       			standbyProps.setProperty("RETRY_COUNT",count);
       		}
           
           // Filled from the first line of the servlet's reply.
           String standbyID = null;
           boolean printErrMsg = false;
           BufferedReader reader = null;
	        if( (webServerPort != null) && (webServerHost != null) ){
	        	// standbyprops carries the Properties toString form, such as
	        	// {FAIL_OVER_INTERVAL=30, RETRY_COUNT=3}.
	        	String[] params = {
		    		    "operation=registerstandy",
	                    "standbyprops="+standbyProps.toString()
		    		};
	        	try{
                    boolean isHttpsEnabled = false;
                    // Only the text "https", in any case, turns on HTTPS; any other protocol value
                    // uses plain HTTP.
                    if(webProtocol.equalsIgnoreCase("https")){
                        isHttpsEnabled = true;
                    }
                    reader = new  BufferedReader(new InputStreamReader(
		    		sendRequestToRemoteWebServer(webServerHost, webServerPort, params, "POST",isHttpsEnabled)));
	        		// The primary answers with the standby id on its first line.
	        		standbyID = reader.readLine();
	        	} catch(Exception ex){
                    System.out.println(" Exception while register this StandByServer. "+ex.getMessage());
	        		printErrMsg = true;
	        	}
	        } else{
	        	printErrMsg = true;
	        }
	       
	        // Reached when the primary's host or port is unknown or the request threw; either case
	        // stops the process.
	        if(printErrMsg){
                SystemUtil.cout.println(NmsUtil.GetString("Problem getting register this StandByServer in the Primary Server. Cannot start Standby Server.") );
                System.err.println(NmsUtil.GetString("Problem getting register this StandByServer in the Primary Server. Cannot start Standby Server.") );
                System.exit(1);
	        }
	        
	        // A reply of -1 means the primary already has a standby, so this process exits rather
	        // than start a second one.
	        if(standbyID.equals("-1")){
	        	SystemUtil.cout.println (NmsUtil.GetString ("Already a Standby Server is registered with the Primary Server. Cannot start another Standby Server."));
                System.err.println (NmsUtil.GetString ("Already a Standby Server is registered with the Primary Server. Cannot start another Standby Server."));
                System.exit(1);
	        }
	        

	        // The hook keeps the id so it can refer to this registration when the JVM exits.
	        StandbyShutDownHook.getInstance().setStandbyId(standbyID);
	
	        try {
	            Runtime rt = Runtime.getRuntime();
	            // Registering the same hook object a second time throws IllegalArgumentException,
	            // which the catch reports.
	            rt.addShutdownHook(StandbyShutDownHook.getInstance());
	        } catch(Exception sht) {
	            System.err.println(NmsUtil.GetString("Adding shutDownHook to the Standby server failed. Can not trap control-c" + sht.getMessage()));
	        }

			// Needs the host field set by getPrimaryDetailsFromDB above and the primary's web
			// port.
			if(hotStandbyProcesses.size() != 0){
				Properties hotStandbyProp = new Properties();
				hotStandbyProp.putAll(commonValues);
				hotStandbyProp.setProperty("HOSTNAME",host);
				hotStandbyProp.setProperty("WEBSERVER_PORT", webServerPort);
				HotStandbyManager manager = new HotStandbyManager(hotStandbyProp,false);
				if(manager.init()){
					manager.start();
					System.out.println("HotStandby is enabled");
					System.out.println("HotStandby modules are : "+hotStandbyProcesses);
	                // doFailOver later reads this flag to choose which start-up message to print.
	                NmsUtil.setHotStandbyEnabled(true);
					
				}
			}
			// Every path that left reader null has already exited, so reader is set here.
			reader.close();
		} catch (Exception e){
			System.err.println(NmsUtil.GetString("Register for Standby server is failed.") + e.getMessage());
			e.printStackTrace();
		}
	}
				

	/**
	* Method to check whether the invoking Server has to become a 
	* Primary or BackUp.This method is invoked if the fail over is enabled
	* in the conf file and is the first method called for the initial 
	* start up of a Server.
	* returns false if it is BackUp.
	*/
	public boolean isPrimaryRole () {
		// Must run first: a missing column is added and then the table is emptied, so no PRIMARY
		// row is found on that start.
		addColumnIfNotExists();
		// Reads the first PRIMARY row with the fields needed to contact it and its LASTCOUNT for
		// the liveness check.
		String selectStr = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","
		+RelationalUtil.getAlias("RMIREGISTRYPORT")+","+RelationalUtil.getAlias("WEBSERVERPORT")+","+RelationalUtil.getAlias("WEBPROTOCOL")+","+
		RelationalUtil.getAlias("LASTCOUNT")+" from BEFailOver where "
		+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY'";
		Statement stmt = null;
		ResultSet rs = null;
		String host = "";
		int rmiPort = -1;
		String webServerPort= "";
		String webServerProtocol = "https";
		long primaryLastCount = 0;
		try {
			// Defaults to primary so every failure path below returns true.
			this.primaryRole = true;

			stmt = this.relapi.query (selectStr, true);
			rs = stmt.getResultSet ();

			// Only the first PRIMARY row is considered, even if several exist.
			if(rs.next()) {
				host = rs.getString(1);
				rmiPort = rs.getInt(2);
				webServerPort = rs.getString(3);
				webServerProtocol = rs.getString(4);
				primaryLastCount = rs.getLong(5);
				try{
                    int heartBeat = -1;
                    try
                    {
                        heartBeat = Integer.parseInt((String)this.mainValues.get ("HEART_BEAT_INTERVAL"));
                    }
                    catch(Exception e)
                    {
                    	//If the Conf XML file tags are zomebied, take a default of 60 seconds.
                    	heartBeat = 60;
                    }
                    SystemUtil.cout.println (NmsUtil.GetString ("Checking for the availablity of the Primary Server in the Database. Found an entry.")+"\n");
                    System.out.println (NmsUtil.GetString ("Checking for the availablity of the Primary Server in the Database. Found an entry."));
                    // The delegate returns true when the row is this server or the servlet answers
                    // -1, and false when another primary is live.
                    this.primaryRole = checkPYdbEntryValidity(host, webServerPort, rmiPort, webServerProtocol, primaryLastCount);
                }catch(Exception e){
                	e.printStackTrace();
                    System.err.println (NmsUtil.GetString ("No response from the Primary Server as it may not be running. Unable to connect.")+e);
                    SystemUtil.cerr.println ("\n\n"+NmsUtil.GetString ("No response from the Primary Server as it may not be running. Unable to connect.")+"\n");
                    SystemUtil.cerr.println (NmsUtil.GetString ("Primary Server may not have been properly shutdown in the last run, resulting in the Database not being properly updated.")+"\n");
                    System.err.println (NmsUtil.GetString ("Primary Server may not have been properly shutdown in the last run, resulting in the Database not being properly updated."));
                    SystemUtil.cerr.println (NmsUtil.GetString ("Starting up as Primary Server and correcting the Server information in the Database.")+"\n");
                    System.err.println (NmsUtil.GetString ("Starting up as Primary Server and correcting the Server information in the Database."));
                    this.primaryRole = true;
                    return true;
                }
			} else {
				// With no PRIMARY row the method falls through and returns primaryRole, which was
				// set to true above.
				System.out.println (NmsUtil.GetString ("No entries in DB. Going by conf file"));
			}
		} catch (SQLException sqle) {
			// A database failure reading the table also makes this server primary.
			sqle.printStackTrace ();
			return true;
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
			return true;
		} catch (Exception ute) {
			System.err.println (NmsUtil.GetString ("Exception while checking the Primary role : ")+ute);
			return true;
		} finally {
			try {
				if (rs != null)
					rs.close ();
				if (stmt != null)
					stmt.close ();		
			} catch (SQLException sqle) {
			}
		}
		// Reached only after the delegate's answer or the no-row case.
		return this.primaryRole;
	}
	/**
	 * Method to check the lastcount of the running primary. The check will happen from the database value and the servlet value
	 * @param host
	 * @param webServerPort
	 * @return
	 * @throws Exception
	 */
	private boolean checkPYdbEntryValidity(String host, String webServerPort, int rmiPort, String webServerProtocol, long lastCount) throws Exception {
		// Decides from the stored primary entry: it returns true when the entry is this server or
		// the servlet replies -1, false when a live primary answers or its LASTCOUNT grows, and
		// throws after marking the entry FAILED otherwise.
		int retrycount = 5;
		int i = 0;
		// i is raised at the start of each pass; passes with i from 1 to 4 that fail to connect
		// sleep 60 seconds and retry, and the pass with i equal to 5 rethrows.
		while (i <= retrycount){
			BufferedReader in = null;
			try {
				i++;
				SystemUtil.cout.print(".");
				boolean isHttpsEnabled = false;

				if(webServerProtocol.equalsIgnoreCase("https")){
					isHttpsEnabled = true;
				}
				System.out.println(" checking heart beat value ........ ");
				String[] params = { "operation=checkheartbeat" };
				// This server's port is ssl.port unless serverType is neither MAS nor AAM and
				// am.ssl.enabled is "false", in which case webserver.port is used.
				String thisServerPort = System.getProperty("ssl.port");
				String serverTypeIS = System.getProperty("serverType");
				String sslEnabled = System.getProperty("am.ssl.enabled");
				if(!"MAS".equals(serverTypeIS) && !"AAM".equals(serverTypeIS) && "false".equalsIgnoreCase(sslEnabled)){
					thisServerPort = System.getProperty("webserver.port");
				}
				// The stored host is compared with this machine's address to spot an entry left by
				// this same server.
				String thishost = InetAddress.getLocalHost().getHostAddress();
				long l = 0;
				System.out.println("checking host and port for primary "+thishost+":"+thisServerPort+" dbentryhost "+host+":"+webServerPort);
				// A PRIMARY row naming this server's own address and port means it is its own
				// earlier entry, so it takes the primary role without contacting anyone.
				if (thishost.equalsIgnoreCase(host) && thisServerPort.equalsIgnoreCase(webServerPort)) {
					this.primaryRole = true;
					return true;
				}
				else {
					SystemUtil.cout.println(NmsUtil.GetString("FailOver:Trying to connect to the Primary Server at ") + host + " Port " + webServerPort);
					try {
						in = new BufferedReader(new InputStreamReader(sendRequestToRemoteWebServer(host, webServerPort, params, "POST", isHttpsEnabled)));
					}catch(Exception exc){
						// Only the failure to connect is retried; errors later in the pass go
						// straight to the outer catch.
						if(i < retrycount){
							System.err.println(NmsUtil.GetString("No response from the Primary Server " + host + " as it may not be running. Recheck PrimaryServer LASTCOUNT in DB to confirm if this is live."));
							// Waits a minute so a live primary has time to raise its LASTCOUNT.
							Thread.sleep(60 * 1000);
							try {
								// Returns -1 when the row is gone, which is never greater than a
								// count read earlier.
								long currentCount = getLastCountInDB(host, webServerPort);
								// A LASTCOUNT that keeps increasing in the DB means the primary is still alive
								System.out.println("checking host and port for primary "+thishost+":"+thisServerPort+" currentCount "+currentCount+"   lastCount "+lastCount);
								// Example: LASTCOUNT was 40 when isPrimaryRole read it and is now
								// 41, so another primary is still beating and this server becomes
								// standby.
								if(currentCount > lastCount) {
									SystemUtil.cout.println ("FailOver: Current Count in db " + currentCount + " is greater than previous value " + lastCount + ".Hence going to standby mode");
									return false;
								}
								else
									SystemUtil.cout.println ("FailOver: DB Count does not increase after " + retrycount + " retries. Current:Last " + currentCount + ":" + lastCount);
							} catch (Exception exc1) {
								exc1.printStackTrace();
							}
							// Equal or lower counts lead to another connection attempt.
							continue;
						}
						else
							throw exc;
					}
					// An empty reply leaves l at 0, which counts as a live primary; a non-numeric
					// reply throws NumberFormatException into the outer catch.
					String heartBeatValue = in.readLine();
					System.out.println("heartbeat value for host and port for primary "+thishost+":"+thisServerPort+" is "+heartBeatValue);
					if (heartBeatValue != null) {
						l = Long.parseLong(heartBeatValue);
					}
					in.close();

					// A reply of -1 makes this server take the primary role.
					if (l == -1) {
						this.primaryRole=true;
						return true;
					}
					SystemUtil.cout.println (NmsUtil.GetString ("...Connected"));
					// Any other number means the primary answered, so this server becomes standby.
					return false;
				}
			}
			catch (Exception e) {
				// The primary could not be confirmed as running, so its entry in DB is set to FAILED.
				System.out.println("Primary server as specified in DB is not running. Hence changing status to FAILED for " + host + ":" + webServerPort);
				e.printStackTrace();
				PreparedStatement ps = null;
				try{
					// Matches on host, RMI port, role and web port so only the row that was
					// checked is changed.
					ps = AMConnectionPool.getPreparedStatement("UPDATE BEFailOver SET SERVERROLE=" +
							"'FAILED',LASTCOUNT=-1 WHERE HOSTADDRESS=? AND RMIREGISTRYPORT=? " +
							"AND SERVERROLE=? AND WEBSERVERPORT=?");
					ps.setString(1, host);
					ps.setInt(2, rmiPort);
					ps.setString(3, "PRIMARY");
					ps.setInt(4, Integer.parseInt(webServerPort));
					AMConnectionPool.executeUpdateStmt(ps);
				}catch(Exception ex){
					System.err.println(NmsUtil.GetString("Could not cleanup the old entry of primary server.") + ex.getMessage());
				}finally{
					AMConnectionPool.closePreparedStatement(ps);
				}
				// Rethrown so isPrimaryRole takes its exception path and starts as primary.
				throw e;
			}
		}
		return false;
	}

	/**
	 * Returns the LASTCOUNT of the PRIMARY row for this host and port, or -1 when there is no such
	 * row; a non-numeric port throws before the query runs.
	 */
	private long getLastCountInDB(String host, String webServerPort) throws Exception{
		long lastcount = -1L;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String lastcountQry = "select LASTCOUNT from BEFailOver where SERVERROLE =? and  HOSTADDRESS=? and WEBSERVERPORT=?";
			ps = AMConnectionPool.getPreparedStatement(lastcountQry);
			ps.setString(1, "PRIMARY");
			ps.setString(2, host);
			ps.setInt(3, Integer.parseInt(webServerPort));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				lastcount = rs.getLong(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
			throw exc;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return lastcount;
	}
	/**
	* Method to be invoked when a given Primary continues as the Primary.
	* It starts the heart beating of the Primary.
	*/
	public void doPrimaryTasks (BEServerData data) {
		// data is not used; the heart beat runs on primaryData, so makeDBEntryForPrimary must have
		// been called first.
		startHeartBeating ();	
	}

	/**
	* doFailOver () - The method to be invoked if the received 
	* 		boolean val is false in isPrimaryRole (). This method needs to be
	* 		called and called by the process which is running as BackUp.
	* 		This is a blocked call as it wouldn't return a false only
	* 		in case of shutdown or exception ...
	*/
	public boolean doFailOver (BEServerData data) {
		// Rejects null before any field is touched, leaving primaryData as it was.
		if (data == null) {
			System.err.println (NmsUtil.GetString("The given input BEServerData cannot be null. Returning")); 
			return false;
		}
		
		// The standby's own ports are saved first, because data is overwritten with the primary's
		// values further down.
		int tmpStandbyBEPort = data.getBePort();
        int tmpStandbyRmiPort = data.getRmiRegPort();
        int tmpStandbyWebServerPort = data.getWebServerPort();
        String tmpStandbyServerWebProtcol = data.getWebProtocol();
                      
		// From here on primaryData and data are the same object, which later describes the primary
		// being watched.
		this.primaryData = data;

		/*Put the FailOverInterval here */
		String value = (String)this.standbyValues.get ("FAIL_OVER_INTERVAL");
		if (value != null) {
			int interval = Integer.parseInt (value) * 1000;
			data.setFailOverInterval (interval);
		}

		// RETRY_COUNT is stored as given, with no unit conversion.
		value = (String)this.standbyValues.get ("RETRY_COUNT");
		if (value != null) {
			int interval = Integer.parseInt (value);
			data.setRetryCount (interval);
		}

		// while getting PRIMARY entry ,also get WEBSERVERPORT AND WEBPROTOCOL
		String str = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","
		+RelationalUtil.getAlias("NMSBEPORT")+", "+RelationalUtil.getAlias("RMIREGISTRYPORT")+", "
		+RelationalUtil.getAlias("LASTCOUNT")+","+RelationalUtil.getAlias("WEBSERVERPORT")+","+RelationalUtil.getAlias("WEBPROTOCOL")+" from BEFailOver where "
		+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY'";
		// The same statement and result-set variables are reused for the second query below.
		Statement stmt = null;
		ResultSet rs = null;
		String address = null;
		int bePort = 0;
		int rmiRegPort = 0;
		long lastCount = 0;
		int webServerPort = 0;
		String webProtocol = "https";
		try {
			stmt = this.relapi.query (str, true);
			rs = stmt.getResultSet ();

			// Only the first PRIMARY row is copied.
			if(rs.next ()) {
				address = rs.getString(1);
				bePort = rs.getInt(2);
				rmiRegPort = rs.getInt(3);
				webServerPort = rs.getInt(5);
				webProtocol = rs.getString(6);
				
				//For Timesten Database, when lookup in DB, it returns last count as null which makes exception
				//For other Database it is working fine.
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("timesten")){
					// On TimesTen a null LASTCOUNT is read as text and mapped to -1 instead of
					// being parsed.
					String tmp = rs.getString(4);
					if(tmp != null){
					lastCount = Long.parseLong(tmp);
					}
					else{
					lastCount = -1;
					}
				}
				else{
					lastCount = rs.getLong(4);
				}			
			} else {
				// With no primary in the table the standby cannot start, so the process exits with
				// code 3.
				System.err.println (NmsUtil.GetString ("It seems there is no PRIMARY Server started"));
				System.err.println (NmsUtil.GetString ("Please start the STANDBY Server after starting the PRIMARY Server"));
				System.err.println (NmsUtil.GetString ("If you face any problems, please contact us at support@vendor.example"));

				SystemUtil.cerr.println (NmsUtil.GetString ("It seems there is no PRIMARY Server started")); 
				SystemUtil.cerr.println (NmsUtil.GetString ("Please start the STANDBY Server after starting the PRIMARY Server")); 
				SystemUtil.cerr.println (NmsUtil.GetString ("If you face any problems, please contact us at support@vendor.example"));
				System.exit (3);
			}
		} catch (SQLException sqle) {
			// Any database error here ends the process with code 2.
			System.err.println (NmsUtil.GetString ("Error getting Primary Server entries from DB") + sqle);
			sqle.printStackTrace ();
			System.exit (2);
		} catch (NmsStorageException sqle) {
			System.err.println (NmsUtil.GetString ("Error getting Primary Server entries from DB") + sqle);
			sqle.printStackTrace ();
			System.exit (2);
		} catch (Exception ute) {
			System.err.println (NmsUtil.GetString ("Error getting Primary Server entries from DB") + ute);
			ute.printStackTrace ();
			System.exit (2);
		} finally {
			try {
				if (rs != null)
					rs.close ();
				if (stmt != null)
					stmt.close ();		
			} catch (SQLException sqle) {
				sqle.printStackTrace ();
			}
		}
		// data now holds the primary's address and ports, which Monitor and BackUpConf receive
		// below.
		data.setHostAddress (address);
		data.setBePort (bePort);
		data.setRmiRegPort (rmiRegPort);
		data.setLastCount (lastCount);
		data.setWebServerPort (webServerPort);
		data.setWebProtocol (webProtocol );
		String getStr = null;
		String insStr = "";
		try {
			// This standby's own address, used to find and write its row.
			String standByAddress = InetAddress.getLocalHost ().getHostAddress ();
			getStr = "select count(*) oldentrycount from BEFailOver where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"
			+standByAddress +"'";
			// When primary and standby share an address, the count is narrowed to this standby's
			// web port so the primary's own row is not counted.
			if(standByAddress.equalsIgnoreCase(address)) {
			 	getStr =getStr+ " AND "+RelationalUtil.getAlias("WEBSERVERPORT")+" = "+tmpStandbyWebServerPort ;
			}
			stmt = null;
			rs = null;
			stmt = this.relapi.query (getStr, true);
			rs = stmt.getResultSet ();
			int standbycount = 0;
			if(rs.next())
			{
				standbycount = rs.getInt("oldentrycount");
			}
			// Exactly one row is updated in place to a STANDBY row with LASTCOUNT 0; the update
			// matches every row of this address.
			if ( standbycount == 1) { 
				insStr = "update BEFailOver set "+RelationalUtil.getAlias("LASTCOUNT")
							+" = 0 , "+RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY' ,"+
							RelationalUtil.getAlias("STANDBYSERVERNAME")+" = 'NULL' where "+
							RelationalUtil.getAlias("HOSTADDRESS")+" = '"+standByAddress+"'";
				// When the addresses match, the PRIMARY row is excluded so the primary's entry
				// keeps its role.
				if (standByAddress.equalsIgnoreCase(address)) { //if the old entry is for primary, do not update that
					insStr=insStr+ " AND "+RelationalUtil.getAlias("SERVERROLE")+ " != 'PRIMARY'";
				}
			}
			else 
			{
				// Example: a count of 3 deletes this address and port's rows before inserting one;
				// a count of 0 just inserts.
				if(standbycount > 1){
					System.out.println("Cleaning stale entries for the standby server "+standByAddress+" Port "+tmpStandbyWebServerPort);
					try{
						String cleanupsql = "delete from BEFailOver where "+RelationalUtil.getAlias("HOSTADDRESS") + " = '"+standByAddress+"' AND "
															+ RelationalUtil.getAlias("WEBSERVERPORT")+"="+tmpStandbyWebServerPort;
						this.relapi.getConnectionPool().executeTheStatement (cleanupsql);
					}catch (Exception exc){
						exc.printStackTrace();
					}
				}
				// The insert uses the standby's own ports saved at the start, not the primary's
				// values now in data.
				insStr = "insert into BEFailOver (HOSTADDRESS, NMSBEPORT, RMIREGISTRYPORT, LASTCOUNT, SERVERROLE, STANDBYSERVERNAME, WEBSERVERPORT, WEBPROTOCOL) values ('"
							+standByAddress+"' , "+tmpStandbyBEPort+" , "+tmpStandbyRmiPort+" , 0"
							+ ", 'STANDBY' , 'NULL','"+tmpStandbyWebServerPort+"', '"+tmpStandbyServerWebProtcol+"')";
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close ();
				if (stmt != null)
					stmt.close ();		
			} catch (SQLException sqle) {
				sqle.printStackTrace ();
			}
		}

		try {
			// If the count query failed, insStr is still empty and this execution fails inside its
			// own catch.
			this.relapi.getConnectionPool().executeTheStatement (insStr);
		} catch (Exception exc){
			exc.printStackTrace();
		}

		try {
			String standAdd = InetAddress.getLocalHost ().getHostAddress ();
			// A separate BEServerData for this standby's own heart beat, holding its address and
			// web port, not the primary's.
			BEServerData tmpStandbyData = new BEServerData ();
			tmpStandbyData.setHostAddress (standAdd);
			tmpStandbyData.setWebServerPort (tmpStandbyWebServerPort);
			tmpStandbyData.setWebProtocol (tmpStandbyServerWebProtcol);

			value = (String)this.standbyValues.get ("FAIL_OVER_INTERVAL");
			if (value != null) {
				int interval = Integer.parseInt (value) * 1000;
				tmpStandbyData.setFailOverInterval (interval);
			}
			value = (String)this.standbyValues.get ("RETRY_COUNT");
			if (value != null) {
				int interval = Integer.parseInt (value);
				tmpStandbyData.setRetryCount (interval);
			}
			// The standby heart beat runs on its own thread, so the calls below proceed without
			// waiting for it.
			Thread tt = new Thread (new HeartBeatStandBy (tmpStandbyData));
			tt.start ();
		} catch (Exception e) {
			System.err.println (NmsUtil.GetString ("Exception while heart beat standby.") + e.getMessage ());
		}

		//Start the BackUpConf if the conf file is valid 
		BackUpConf bkup = null;
		try {
			// Backup runs when ENABLED is missing or TRUE, in any case; any other value skips it.
			String enabled = (String)this.backUpValues.get ("ENABLED");
			// BACKUP_INTERVAL is given in seconds and stored in milliseconds on data.
			if (enabled == null || enabled.equalsIgnoreCase ("TRUE")) {
				value = (String)this.backUpValues.get ("BACKUP_INTERVAL");
				if (value != null) {
					int interval = Integer.parseInt (value) * 1000;
					data.setBackUpInterval (interval);
				}
				bkup = new BackUpConf (data);
			}
		} catch (Exception e) {
			System.err.println (NmsUtil.GetString ("Cannot start BackUp process to make Hot StandBy Server in sync. with the PRIMARY Server."));	
			System.err.println (NmsUtil.GetString ("Please make sure the conf files in both the servers are in sync."));	
			SystemUtil.cerr.println (NmsUtil.GetString ("Cannot start BackUp process to make Hot StandBy Server in sync. with the PRIMARY Server."));	
			SystemUtil.cerr.println (NmsUtil.GetString (" Please make sure the conf files in both the servers are in sync."));	
			e.printStackTrace ();
		}
		// run is a direct call, so doFailOver waits for it to return before monitoring starts.
		if (bkup != null)
			bkup.run ();

		Monitor mon = null;
		try {
			// Without a Monitor there is no failover, so the process exits with code 4.
			mon = new Monitor (data);
		} catch (Exception e) {
			SystemUtil.cerr.println (NmsUtil.GetString("PANIC!!! Could not get the handle of GenericBEAPI"));
            SystemUtil.cerr.println (NmsUtil.GetString("Cannot do fail Over. Quitting..."));
            System.err.println (NmsUtil.GetString("PANIC!!! Could not get the handle of GenericBEAPI"));
            System.err.println (NmsUtil.GetString("Cannot do fail Over. Quitting..."));
			e.printStackTrace ();
			System.exit (4);
		}

		String fullStr = ""; 
		
		// The module start-up notice is only printed when hot standby is off.
		if(!NmsUtil.isHotStandbyEnabled()){

			fullStr = "\n"+NmsUtil.GetString("Starting")+" "+NmsUtil.GetString("AdventNet") + " " + NmsUtil.GetString("Web NMS")+ " "+ NmsUtil.GetString("Standby")+" "+NmsUtil.GetString("Server") +". "+NmsUtil.GetString("The Modules will be started once it takes over as the Primary Server.")+"\n";
			fullStr+= "\n"+NmsUtil.GetString ("Monitoring the Primary Server at ")+ host;
			SystemUtil.cout.println (fullStr);
		}
		else{
			fullStr = "\n\n"+NmsUtil.GetString ("Monitoring the Primary Server at ")+ host;
			SystemUtil.cout.println (fullStr);
		}

		// Start PPM precheck poller before entering the monitoring loop
		Thread ppmPrecheckPoller = new Thread(() -> {
			// Every 30 seconds checks the am.ppm.precheck.on.failover flag; when set, runs the
			// failover prechecks, saves their results, then tries to pull the PPM from the active
			// primary.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// The flag is read from the database on each pass, so setting it takes effect
					// within about 30 seconds.
					boolean precheckFlag = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ppm.precheck.on.failover");
					if (precheckFlag) {
						try {
							AMLog.logUpgradeDebug("PPMFailoverPrecheckPoller :: " +
									"PPM precheck on failover flag detected. " +
									"Running prechecks on standby server.");
							PPMPreCheckManager.PPMPreCheckResponse
									preCheckResponse = PPMPreCheckManager.runFailoverPreChecks();
							// Save the precheck results for this server
							String pName = DBUtil.getGlobalConfigValue(
									"am.ppm.precheck.failover.ppmname");
							// Name fallback: the configured name, else the second field of the
							// first uploaded PPM, else "failover_precheck".
							if (pName == null || pName.isEmpty()) {
								List<String[]> ppmList =
										PPMUpgradeHistoryUtil.getUploadedPPMs();
								// Index 1 of the first entry is used as the PPM name.
								pName = (ppmList != null && !ppmList.isEmpty())
										? ppmList.get(0)[1] : "failover_precheck";
							}
							List<Map<String, Object>> resList =
									new ArrayList<>();
							for (PPMPreCheckManager.PPMPreCheckResult r
									: preCheckResponse.getResults()) {
								Map<String, Object> m =
										new LinkedHashMap<>();
								m.put("checkName", r.getCheckName());
								m.put("passed", r.isPassed());
								m.put("message", r.getMessage());
								// Null details are stored as an empty string so every result map
								// has the same four keys.
								m.put("details",
										r.getDetails() != null ? r.getDetails() : "");
								resList.add(m);
							}
							// Results are stored under this server's name with the STANDBY role.
							PPMUpgradeHistoryUtil.savePrecheckResultsForServer(pName,
									resList, PPMUpgradeHistoryUtil.getLocalServerName(),
									"STANDBY");
							if (preCheckResponse.isAllPassed()) {
								AMLog.logUpgradeDebug(
										"PPMFailoverPrecheckPoller :: " +
												"PPM standby precheck passed.");
							} else {
								AMLog.logUpgradeDebug(
										"PPMFailoverPrecheckPoller :: " +
												"PPM standby precheck failed.");
							}
							// Pull the PPM from the active primary server
							try {
								// A failed pull is logged and does not stop the flag from being
								// reset below.
								boolean pulled = PPMUpgradeServerUtil
										.downloadPPMFromActivePrimary(pName);
								AMLog.logUpgradeDebug(
										"PPMFailoverPrecheckPoller :: " +
												"PPM pull from active primary result="
												+ pulled + " for " + pName);
							} catch (Exception pullEx) {
								AMLog.logUpgradeErr(
										"PPMFailoverPrecheckPoller :: " +
												"Error pulling PPM from active primary: " +
												pullEx.getMessage(), pullEx);
							}
						} finally {
							// The finally resets the flag and drops the name even when a precheck
							// throws, so each request runs only once.
							DBUtil.updateGlobalConfigValue(
									"am.ppm.precheck.on.failover", "false");
							DBUtil.deleteGlobalConfigValue(
									"am.ppm.precheck.failover.ppmname");
						}
					}
					// The sleep comes after the check, so a flag set at start-up is handled at
					// once.
					Thread.sleep(30000);
				} catch (InterruptedException ie) {
					// Interrupts, including the one sent before failover, restore the interrupt
					// status and end the loop.
					Thread.currentThread().interrupt();
					break;
				} catch (Exception pe) {
					// Other errors are logged and the poller waits another 30 seconds before the
					// next try.
					AMLog.logUpgradeErr("PPMFailoverPrecheckPoller :: " +
							"Error during PPM precheck poll on standby: " +
							pe.getMessage(), pe);
					try { Thread.sleep(30000); } catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			AMLog.logUpgradeDebug("PPMFailoverPrecheckPoller :: " +
					"PPM precheck poller thread stopped.");
		}, "PPMFailoverPrecheckPoller");
		// A daemon thread, so it does not keep the JVM running on its own.
		ppmPrecheckPoller.setDaemon(true);
		ppmPrecheckPoller.start();

		// Leaves only by returning false or by the break once failover is confirmed; a primary
		// that recovers during the wait sends it back to startMonitor.
		while (true) {
			// startMonitor returning true is taken as the primary being down; false, or no
			// Monitor, ends doFailOver with false.
			boolean primaryIsDown = mon != null ? mon.startMonitor (): false;
			if (!primaryIsDown) {
				System.err.println(NmsUtil.GetString("Unexpected: startMonitor() returned false. Cannot proceed with failover."));
				return false;
			}
			
			//Pauses failover if QPM is in progress or waits for 5 minutes after shutdown of primary server if QPM is in progress at that time
			long maxQPMWaitTime = 5 * 60 * 1000; // 5 minutes wait
			// With a 5-minute limit and 30-second checks, the wait below probes the primary about
			// ten times.
			long checkInterval = 30 * 1000; // Check every 30 seconds
			boolean qpmInProgress = false;
			
			// Query AM_QPM_DETAILS for the primary server's QPM status
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			try {
				// Rows are filtered by the primary's address and ordered by QPMNAME descending,
				// and only the first row is checked.
				String primaryServerQPMStatus = "SELECT QPMNAME,MODIFIEDTIME FROM AM_QPM_DETAILS WHERE HOSTADDRESS=? AND " +
					"UPGRADESTATUS=? ORDER BY QPMNAME DESC";
				preparedStatement  = this.relapi.getConnectionPool().getPreparedStatement(primaryServerQPMStatus);
				preparedStatement.setString(1,primaryData.getHostAddress());
				preparedStatement.setString(2,"INPROGRESS");
				resultSet = this.relapi.getConnectionPool().executeQuery(preparedStatement);
				// Example: MODIFIEDTIME two minutes ago counts as in progress and triggers the
				// wait; six minutes ago does not.
				if(resultSet.next()){
					String qpmName = resultSet.getString("QPMNAME");
					long modifiedTime = resultSet.getLong("MODIFIEDTIME");
					// Check if the QPM is in progress and within the maxQPMWaitTime
					if (System.currentTimeMillis() - modifiedTime < maxQPMWaitTime) {
						// The comparison treats MODIFIEDTIME as epoch milliseconds, like
						// System.currentTimeMillis.
						qpmInProgress = true;
						System.out.println(NmsUtil.GetString("Primary server has QPM in progress. QPMName: ") + qpmName + ", Modified time: " + modifiedTime);
					} else {
						System.out.println(NmsUtil.GetString("Primary server does not have QPM in progress. QPMName: ") + qpmName + ", Modified time: " + modifiedTime);
					}
				}else {
					System.out.println(NmsUtil.GetString("No QPM status entry found for primary server. Assuming QPM is not in progress."));
				}
			}catch (Exception exc){
				System.err.println(NmsUtil.GetString("Error checking primary server QPM status: ") + exc.getMessage());
				exc.printStackTrace();
			}finally {
				try {
					if (preparedStatement != null) {
						preparedStatement.close();
					}
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			// Check for PPM upgrade in progress in the AM_PPM_UPGRADE_HISTORY table
			boolean ppmUpgradeInProgress = false;
			PreparedStatement ppmPs = null;
			ResultSet ppmRs = null;
			try {
				// Any UPGRADE_STARTED row counts; this query is not filtered by host.
				String ppmStatusQuery = "SELECT PPMNAME FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS=?";
				ppmPs = this.relapi.getConnectionPool().getPreparedStatement(ppmStatusQuery);
				ppmPs.setString(1, "UPGRADE_STARTED");
				ppmRs = this.relapi.getConnectionPool().executeQuery(ppmPs);
				// A single matching row is enough to trigger the wait.
				if (ppmRs.next()) {
					String ppmName = ppmRs.getString("PPMNAME");
					ppmUpgradeInProgress = true;
					System.out.println("Primary server has PPM upgrade in progress: " + ppmName);
				}
			}catch (Exception exc){
				System.err.println("Error checking PPM upgrade status: " + exc.getMessage());
				exc.printStackTrace();
			}finally {
				try {
					if (ppmPs != null) {
						ppmPs.close();
					}
					if (ppmRs != null) {
						ppmRs.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			// Wait for 5 minutes if QPM or PPM is in progress
			if (qpmInProgress || ppmUpgradeInProgress) {
				// When both are in progress the message names the PPM upgrade.
				String waitReason = ppmUpgradeInProgress ? "PPM upgrade" : "QPM deployment";
				System.out.println("Primary server is down but " + waitReason + " is in progress. Waiting for 5 minutes before failover.");
				SystemUtil.cout.println("Primary server is down but " + waitReason + " is in progress. Waiting for 5 minutes before failover.");
				
				long qpmWaitStartTime = System.currentTimeMillis();
				boolean primaryCameBackUp = false;
				
				// Each pass sleeps first, then probes the primary, for up to five minutes in
				// total.
				while (System.currentTimeMillis() - qpmWaitStartTime < maxQPMWaitTime) {
					try {
						// An interrupt during this sleep ends the wait early and leads to
						// failover.
						Thread.sleep(checkInterval);
						
						// Check if primary server has come back up
						BufferedReader heartbeatReader = null;
						try {
							boolean isHttps = false;
							if(primaryData.getWebProtocol().equalsIgnoreCase("https")) {
								isHttps = true;
							}
							String[] params = {"operation=checkheartbeat"};
							// getInstance returns this same manager, so the request uses the
							// primary address and web port copied into primaryData earlier.
							heartbeatReader = new BufferedReader(new InputStreamReader(
									getInstance().sendRequestToRemoteWebServer(primaryData.getHostAddress(),
													Integer.toString(primaryData.getWebServerPort()), params, "POST", isHttps)));

							String heartbeatResponse = heartbeatReader.readLine();
							System.out.println("heartbeat count value for primary " + primaryData.getHostAddress() + ":" +  primaryData.getWebServerPort() + " from servlet\t" + heartbeatResponse);
				
							// If we got a valid response (not null, empty, or space), primary is back up
							if (heartbeatResponse != null && !heartbeatResponse.equals("") && !heartbeatResponse.equals(" ")) {
								primaryCameBackUp = true;
								System.out.println(NmsUtil.GetString("Primary server has come back up during QPM wait. Resuming monitoring the "));
								SystemUtil.cout.println(NmsUtil.GetString("Primary server has come back up during QPM wait. Resuming monitoring."));
								break;
							}
						} catch (Exception heartbeatEx) {
							// Primary still down, continue waiting
							System.out.println("Primary server still down during QPM wait: " + heartbeatEx.getMessage());
						} finally {
							if (heartbeatReader != null) {
								try {
									heartbeatReader.close();
								} catch (Exception e) {
									// Ignore
								}
							}
						}
						
						System.out.println(NmsUtil.GetString("Waiting for primary server recovery. Elapsed: ") + ((System.currentTimeMillis() - qpmWaitStartTime) / 1000) + " seconds");
					} catch (InterruptedException ie) {
						// Leaves primaryCameBackUp false, so failover proceeds.
						System.err.println(NmsUtil.GetString("QPM wait interrupted: ") + ie.getMessage());
						break;
					} catch (Exception e) {
						System.err.println(NmsUtil.GetString("Error during QPM wait check: ") + e.getMessage());
						e.printStackTrace();
					}
				}
				
				// A recovered primary returns to monitoring; the precheck poller keeps running
				// because it is only stopped before failover.
				if (primaryCameBackUp) {
					System.out.println(NmsUtil.GetString("Continuing to monitor primary server."));
					SystemUtil.cout.println(NmsUtil.GetString("Continuing to monitor primary server."));
					// Restarts the outer loop, which calls startMonitor again and repeats the QPM
					// and PPM checks next time the primary is seen as down.
					continue; // Continue the monitoring loop
				} else {
					System.out.println(NmsUtil.GetString("5 minutes elapsed with primary server down. Proceeding with failover."));
					SystemUtil.cout.println(NmsUtil.GetString("5 minutes elapsed with primary server down. Proceeding with failover."));
				}
			} else {
				System.out.println(NmsUtil.GetString("Primary server is down and QPM is not in progress. Proceeding with failover."));
				SystemUtil.cout.println(NmsUtil.GetString("Primary server is down and QPM is not in progress. Proceeding with failover."));
			}
			// Stop the failover precheck poller thread before entering FO mode
			if (ppmPrecheckPoller != null && ppmPrecheckPoller.isAlive()) {
				// Stops the precheck poller so it does not run prechecks on a server about to
				// become primary.
				ppmPrecheckPoller.interrupt();
				// Waits at most five seconds for the poller to finish.
				try { ppmPrecheckPoller.join(5000); } catch (InterruptedException ie) {}
			}
			
			// Break out of the while loop and continue with the failover process
			break;
		}
		System.out.println (NmsUtil.GetString ("Starting to do FailOver Tasks."));
		SystemUtil.cout.println (NmsUtil.GetString ("Starting to do FailOver Tasks."));
		// The DB change runs before the backup stops so the old primary is already marked FAILED.
		changeDBEntries ();	
		if (bkup != null)
			bkup.stopBackUp ();
		
        // True tells the caller to go on and call makePrimary with the same data object.
        return true;
	}
	
	/**
	* Method to mark the old Primary's entry in the BEFailOver Table
	* as FAILED and to point primaryData to this host.
	*/
	void changeDBEntries () {
		// Only rows of the old primary's address that still say PRIMARY become FAILED.
		String updateStr = "update BEFailOver set "+RelationalUtil.getAlias("SERVERROLE")+" = 'FAILED' where "
		+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+this.primaryData.getHostAddress ()+ "' AND "
		+RelationalUtil.getAlias("SERVERROLE") +" = 'PRIMARY'";

		try {
			this.relapi.getConnectionPool().executeUpdateStmt (updateStr); 
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
		} catch (Exception ute) {
			ute.printStackTrace ();
		}
		String thisHost = null;
		try {
			// If the local address cannot be found, thisHost stays null and primaryData's address
			// becomes null.
			thisHost = InetAddress.getLocalHost ().getHostAddress ();
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace ();
		}
		// Saved before primaryData is overwritten; makePrimary needs the old address to tag the
		// FAILED row.
		this.oldPrimary = this.primaryData.getHostAddress ();
		this.oldBePort = this.primaryData.getBePort ();
		this.primaryData.setHostAddress (thisHost);
		this.primaryData.setBePort (this.oldBePort);
	}
	

	
	/**
	* Method to be invoked once the secondary is converted 
	* from back up to primary and running well. The invoker
	* should be the one returning true in doFailOver ().
	* The caller should be the one only who has invoked the 
	* doFailOver() in BEFailOverManager.
	*  
	*/

	public void makePrimary (BEServerData data) {
		// Compared by identity, so only the object given to doFailOver passes; any other object
		// throws UnsupportedOperationException.
		if (data != this.primaryData) {
			throw new UnsupportedOperationException ("You are not supposed to call this method");
		}			
		//Do the Necessary alterations to the other modules to start the process
		//as the Primary if in case they have a change while making them as Primary.
		
		String host = this.primaryData.getHostAddress ();
		// Stamps this host as the standby name on every non-STANDBY row of the old primary, which
		// includes the FAILED row.
		String updateStr = "update BEFailOver set "+ 
		RelationalUtil.getAlias("STANDBYSERVERNAME")+" = '"+host+"' where "+
					RelationalUtil.getAlias("HOSTADDRESS")+" = '"+this.oldPrimary+"' AND "+
					RelationalUtil.getAlias("SERVERROLE")+" != 'STANDBY'" ;
		try {
			this.relapi.getConnectionPool().executeUpdateStmt (updateStr); 
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
		} catch (Exception ute) {
			ute.printStackTrace ();
		}


		// These ports are the ones on primaryData now, which doFailOver copied from the old
		// primary's row unless the caller has changed them since.
		int rmiRegPort = this.primaryData.getRmiRegPort ();
		int bePort = this.primaryData.getBePort ();
		int webserverPort = this.primaryData.getWebServerPort();
		String webProtocol = this.primaryData.getWebProtocol();
		// A BE port of 0 is replaced with 2000 before being written.
		if(bePort == 0){
			bePort = 2000; //For Primary Server, BEPort should not be zero
		}
		//update  webport and WEBPROTOCOL AS WELL
		updateStr = "update BEFailOver set "+ 
			RelationalUtil.getAlias("RMIREGISTRYPORT")+" = "+rmiRegPort+" , "+
			RelationalUtil.getAlias("NMSBEPORT")+" = "+bePort+" , "+
			RelationalUtil.getAlias("WEBSERVERPORT")+" = "+webserverPort+" , "+
			RelationalUtil.getAlias("LASTCOUNT")+" = 0 , "+
			RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY' ,"+
			RelationalUtil.getAlias("STANDBYSERVERNAME")+" = 'NULL' where "+
			RelationalUtil.getAlias("HOSTADDRESS")+" = '"+host+"' AND "+
			RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY'";
		int count;
		try {
			// Promotes this host's STANDBY rows to PRIMARY with LASTCOUNT reset to 0.
			count = this.relapi.getConnectionPool().executeUpdateStmt (updateStr); 
			System.out.println("FailOver Standby to Primary of Secondary returns "+count);
			// No STANDBY row for this host means the promotion changed nothing, so a fresh PRIMARY
			// row is inserted.
			if (count == 0) {
				String insertActive = "insert into BEFailOver (HOSTADDRESS, NMSBEPORT, RMIREGISTRYPORT, LASTCOUNT, SERVERROLE, STANDBYSERVERNAME, WEBSERVERPORT, WEBPROTOCOL) values ('"
							+host+"' , "+bePort+" , "+rmiRegPort+" , 0 "
							+ ", 'PRIMARY' , 'NULL', '"+webserverPort+"' , '"+webProtocol+"')";
				this.relapi.getConnectionPool().executeUpdateStmt (insertActive); 
			}
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
		} catch (Exception ute) {
			ute.printStackTrace ();
		}
		// Heart beating starts after the table says this host is primary, then mail is sent and
		// hot standby is started.
		startHeartBeating ();	
		sendMailToAdministrator ();

		// Passes true as makeDBEntryForPrimary does, and runs only when commonValues is non-empty.
		if(commonValues.size() != 0){
			Properties hotStandbyProp = new Properties();
			hotStandbyProp.putAll(commonValues);
			HotStandbyManager manager = new HotStandbyManager(hotStandbyProp,true);
			if(manager.init())
				manager.start();
		}

	}
	
	/**
	* Call this when ever you want to know the HeartBeat of the 
	* Primary.
	*/

	public long checkHeartBeat () {
		// Returns the count last stored on primaryData, not a fresh database read; it throws if no
		// primaryData has been set.
		return this.primaryData.getLastCount ();
	}

	/**
	 * Called through the ShutDownObserver registration made in the constructor.
	 */
	@Override
	public void shutDown () {
		String address = null;
		int webServerPort = 0;
		try {
            // If this throws, address stays null and the update below matches no row.
            address = InetAddress.getLocalHost ().getHostAddress ();
            // Always uses ssl.port, unlike checkPYdbEntryValidity; a missing or non-numeric value
            // leaves the port at 0, so no row matches and the warning below is printed.
            webServerPort = Integer.parseInt(System.getProperty("ssl.port"));
		} catch (Exception uhe) {
			uhe.printStackTrace ();
		}
		// LASTCOUNT -1 with role SHUTDOWN; makeDBEntryForPrimary later writes its own address as
		// the standby name on SHUTDOWN rows with the same web port.
		String updateRow =  "update BEFailOver set "+ RelationalUtil.getAlias("LASTCOUNT")+" = -1 , "
														+RelationalUtil.getAlias("SERVERROLE")+" = 'SHUTDOWN' where "+
														RelationalUtil.getAlias("HOSTADDRESS")+" = '"+address+"' AND "+
														RelationalUtil.getAlias("WEBSERVERPORT")+ " = "+webServerPort;
		AMLog.logUpgradeDebug("BEFailOverManager : shutDown : updateRow : "+updateRow);
		try {
            int count = this.relapi.getConnectionPool().executeUpdateStmt (updateRow);
			// A count of 0 means no row had this address and web port.
			if(count == 0){
				System.err.println(NmsUtil.GetString("I am afraid ")+address+NmsUtil.GetString(" entry has not been properly updated in the DB.")); 
				System.err.println(NmsUtil.GetString("Please remove the database entry related to this machine from the DB manually.")); 
				System.err.println(NmsUtil.GetString("Else report to support@vendor.example"));
			}
		} catch (NmsStorageException nse) {
			nse.printStackTrace ();
		} catch (Exception ute) {
			ute.printStackTrace ();
		}


		// Runs the hook on this thread first, then tells it to skip unregistering so a later run
		// does not repeat that step.
		StandbyShutDownHook.getInstance().run();
		StandbyShutDownHook.getInstance().setSkipUnregister(true);
		AMLog.logUpgradeDebug("BEFailOverManager : shutDown : skip StandbyShutDownHook call");

		try {
			// Removal keeps the JVM from running the hook again at exit; if shutdown is already
			// under way the removal throws and is logged.
			Runtime.getRuntime().removeShutdownHook(StandbyShutDownHook.getInstance());
			AMLog.logUpgradeDebug("BEFailOverManager : shutDown : removed StandbyShutDownHook");
		}catch(Exception e){
			AMLog.logUpgradeDebug("BEFailOverManager : shutDown : Exception while removing StandbyShutDownHook : "+e.getMessage());
			e.printStackTrace();
		}

	}

	private void sendMailToAdministrator () {
	

		// With no mail configuration nothing is sent.
		if (emailValues == null) {
			return;
		}
		int size = emailValues.size ();
		for (int i = 0; i < size; i++) {
			// Each configuration is sent separately with its own server, sender, subject and body.
			Hashtable ht = (Hashtable) emailValues.elementAt (i);
			String server = (String) ht.get ("SMTP_SERVER");
			String to = (String)ht.get ("TO_ADDRESS");
			// TO_ADDRESS is split on commas, so "a,b" gives two recipients.
			StringTokenizer tok = new StringTokenizer (to, ",");
			int count = tok.countTokens ();
			// An empty recipient list returns from the whole method, so later configurations are
			// not sent either.
			if ( count == 0) {
				System.err.println (NmsUtil.GetString ("Cannot send mails without To Address."));
				return;
			}
			String[] arrayTo = new String[count];
			int k = 0;
			while (tok.hasMoreTokens ()) {
				arrayTo[k++] = tok.nextToken ();
			}
			System.out.println (NmsUtil.GetString ("The array to size is ") + arrayTo.length +NmsUtil.GetString (" values are "));
			for (int j = 0; j < arrayTo.length; j++) {
				System.out.println (arrayTo[j]);
			}
			String from = (String) ht.get ("FROM_ADDRESS");
			String subject = (String) ht.get ("SUBJECT");
			String message = (String) ht.get ("BODY");
			SmtpMailer mailer; 
			try {
				// The mailer is closed only after a successful send; a failure is printed and the
				// next configuration is tried.
				mailer = new SmtpMailer (server, from, arrayTo, subject);
				mailer.sendMessage (message);
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString ("Successfully messages sent regarding fail over as configured"), 3);
				mailer.close ();
			} catch (Exception e) {
				e.printStackTrace ();
			} 
		}
	}	

	/**
	 * Called by doPrimaryTasks and makePrimary whenever this server acts as primary.
	 */
	private void startHeartBeating () {
		// The heart beat works on primaryData, so it must already describe this server.
		HeartBeat beat = new HeartBeat (this.primaryData);
		// First run is one FailOverInterval from now; with an interval of 60000 that is a minute
		// after this call.
		NmsUtil.schedulerForFailOver.scheduleTask (beat, System.currentTimeMillis () + this.primaryData.getFailOverInterval ());
		// Replication monitoring starts only on MySQL with replication reported active, and a new
		// monitor is created on each call.
		if(PureServerUtils.getDatabaseName().equalsIgnoreCase("mysql") && FailOverUtil.getInstance().getReplicationStatus())
		{
				mdbr = new MonitorDBReplication(dbReplMonitorInterval);
				mdbr.start();
		}
		
	}

	public Vector getHotStandbyProcesses() {
		// Returns the same Vector this manager holds, so callers see and share its contents.
		return hotStandbyProcesses;
	}
	
	 /**
	  * Returns the servlet's response body; callers read its first line.
	  */
	 public InputStream sendRequestToRemoteWebServer(String host, String port, String[] parameters, String method, boolean isHttps) throws Exception {
	      // Any non-200 reply has already thrown inside sendRequestToRemoteServer, so the stream
	      // is only returned for a 200.
	      return sendRequestToRemoteServer(host, port, parameters, method, isHttps).getInputStream();
	 }

	 /**
	  * Opens the connection, writes the form body for POST, and checks the response code before
	  * returning the connection.
	  */
	 public HttpURLConnection sendRequestToRemoteServer(String host, String port, String[] parameters, String method, boolean isHttps) throws Exception {
	       // The GET query string, when used, is built inside prepareConnection.
	       HttpURLConnection conn = prepareConnection(host,port,parameters,method, isHttps);
	       // Create the form content
	       BufferedWriter out = new BufferedWriter( new OutputStreamWriter(conn.getOutputStream()) );
	       // Builds the parameter string again, which includes a fresh read of the failover key.
	       String params = getParametersString(parameters);
	       // Only POST writes a body; the writer is still opened, flushed and closed for other
	       // methods.
	       if(method != null && method.equals("POST") && params.length() > 0) {
	           out.write(params);
	       }
	       // Flush the data and close the writer
	       out.flush();
	       out.close();
	       // Reading the response code sends the request; anything but 200 throws with the
	       // server's response message.
	       if(conn.getResponseCode() != 200) {
	           // Thrown new exception with the http error message
	           throw new Exception(" Problem to connecting the Remote Server and the Error code is  "+conn.getResponseMessage());

	       }
	       return conn;
	   }

	   /**
	    * Builds the FailOverHelperServlet URL for the given host and port and sets timeouts and
	    * in/out flags.
	    */
	   private HttpURLConnection prepareConnection(String host, String port, String[] parameters, String method, boolean isHttps) throws Exception {
	       String urlToOpen = null;
	       // HTTPS sets the default hostname verifier and socket factory, which apply to every
	       // HttpsURLConnection opened later in this JVM.
	       if(isHttps) {
	    	   urlToOpen = "https://"+host+":"+port+"/servlet/FailOverHelperServlet";
	    	   // Installed before the connection is opened so this request uses it.
	    	   HttpsURLConnection.setDefaultHostnameVerifier(SSLHostnameVerifier.getHostnameVerifier());
	           initSSLFactory();
	       }
	       else {
				urlToOpen = "http://"+ host + ":"+ port+"/servlet/FailOverHelperServlet";
	       }
		   String params = getParametersString(parameters);
		   // GET appends the parameters, including the auth key, as the query string.
		   if(method != null && method.equals("GET") && params.length() > 0) {
	           urlToOpen = urlToOpen +"?"+params;
	       }

	       System.out.println("urltoopen = "+urlToOpen);
	       // Create the new URL and my connection object
	       URL url = new URL(urlToOpen);
	       HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	       conn.setRequestMethod(method);
	       // Connects within 10 seconds and reads within 30, so an unreachable primary fails fast
	       // in the retry loops.
	       conn.setConnectTimeout(10000);
	       conn.setReadTimeout(30000);
	       // Set its doOutput flag to true, which will cause it to use the POST method
	       conn.setDoOutput(true);
	       // Input is enabled so callers can read the reply stream.
	       conn.setDoInput(true);
	       return conn;
	   }

	   /**
	    * Called on every HTTPS request, replacing the default factory each time.
	    */
	   private static void initSSLFactory() {
	       // Install a socket factory that validates certificates with the platform's default trust managers
	       try {
	           // Passing null managers to init makes the context use the default key and trust
	           // managers.
	           SSLContext sc = SSLContext.getInstance("SSL");
	           sc.init(null, null, new SecureRandom());
	           HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	   }

	   /**
	    * Joins the parameters with & and adds AUTHKEY; for {"operation=checkheartbeat"} the result
	    * is operation=checkheartbeat&AUTHKEY=<key>.
	    */
	   private String getParametersString(String[] parameters) {
	       String params = "";
	       for(int i=0;i<parameters.length;i++) {
	           // Parameters are added as given, with no encoding.
	           params = params + parameters[i] + "&";
	           System.out.println("Param = "+parameters[i]);

	       }
	       int buildNo = -1;
	       String build = AppManagerUtil.getAPMBuildNumber();
	       try{
	    	   buildNo = Integer.parseInt(build);
	       }catch(Exception e){
	    	   e.printStackTrace();
	       }
	       // When no FAILOVERKEY row exists the key is null and the text becomes AUTHKEY=null.
	       String authKey = getFailoverKeyFromDB();
	       params +="AUTHKEY="+authKey;
	       // AUTHKEY is always added last, so the string no longer ends with &.
	       if(params.endsWith("&"))
	           params= params.substring(0,params.length()-1);

	       return params;
	    
	   }
	 /**
	  * Returns the first PRIMARY row's host, web port and protocol under webserverhost,
	  * webserverport and webprotocol, or an empty Properties when there is none or the query
	  * fails.
	  */
	 public Properties getPrimaryDetailsFromDB ()
	    {
	    	Properties primaryDetails = new Properties();
    		String selectStr = "select "+RelationalUtil.getAlias("HOSTADDRESS")
										+","+RelationalUtil.getAlias("RMIREGISTRYPORT")
										+","+RelationalUtil.getAlias("WEBSERVERPORT")
										+","+RelationalUtil.getAlias("WEBPROTOCOL")
										+" from BEFailOver where "
										+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY'";
		    Statement stmt = null;
		    ResultSet rs = null;
		    // Resets the shared host field, so an empty table leaves it as "" for
		    // registerToPrimaryServer and doFailOver.
		    host = "";
		    String webServerPort = "";
		    int rmiPort = -1;
		    String webServerProtocol = "https";
		    try {
		        stmt = NmsUtil.relapi.query (selectStr, true);
		        rs = stmt.getResultSet ();
		        // Only the first PRIMARY row is used.
		        if(rs.next()) {
		            host = rs.getString(1);
		            rmiPort = rs.getInt(2);
		            webServerPort = rs.getString(3);
		            webServerProtocol = rs.getString(4);
		            primaryDetails.setProperty("webserverhost", host);
		            primaryDetails.setProperty("webserverport", webServerPort);
		            primaryDetails.setProperty("webprotocol", webServerProtocol);

	            }
		    }catch(Exception ute)
	        {
		    	System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ")+ute.getMessage());
		    	ute.printStackTrace ();
	        }
		    
	        finally {
	            try {
	                if (rs != null) {
	                    rs.close ();
	                }
	                if (stmt != null) {
	                    stmt.close ();
	                }
	            } 
	            catch (SQLException e) {
				}
	        }
	        // Errors are printed here rather than thrown, so callers test the keys for null.
	        return primaryDetails;
	    }
	 
	 /**
	  * Adds WEBSERVERPORT and WEBPROTOCOL to BEFailOver when missing, then clears the table so no
	  * row lacks them.
	  */
	 private void addColumnIfNotExists(){
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Only the column metadata of this query is used, not its rows.
			String query = "SELECT * FROM BEFailOver";
			stmt = relapi.query(query,true);
			rs = stmt.getResultSet();
			ResultSetMetaData rsMData = rs.getMetaData();
			int columnCount = rsMData.getColumnCount();
			boolean portColumnAdd = false;
			boolean protocolColumnAdd = false;
			String columnName = null;
			// Column indexes start at 1, so the loop covers 1 to columnCount.
			for (int i = 1; i < columnCount + 1; i ++) {
				columnName = rsMData.getColumnName(i);
				if (columnName.equalsIgnoreCase("WEBSERVERPORT")){
					portColumnAdd = true;
				}
				if (columnName.equalsIgnoreCase("WEBPROTOCOL")){
					protocolColumnAdd = true;
				} 
			}
			// A failed ALTER is printed by executeQuery and does not stop the steps below.
			if (!portColumnAdd) {
				System.out.println("Going to add WEBSERVERPORT columnName "+columnName);
				String alterQuery = "ALTER TABLE BEFailOver ADD WEBSERVERPORT INTEGER";
				executeQuery(alterQuery);
			}
			if (!protocolColumnAdd) {
				System.out.println("Going to add WEBPROTOCOL columnName "+columnName);
				String alterQuery = "ALTER TABLE BEFailOver ADD WEBPROTOCOL VARCHAR(20)";
				executeQuery(alterQuery);
			}

			// Entries made before the new columns existed are removed
			if (!portColumnAdd || !protocolColumnAdd) {
				// Runs when either column was missing, even if its ALTER failed.
				String delQuery = "DELETE FROM BEFailOver";
				executeQuery(delQuery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if (rs != null) {
		                            rs.close ();
		               }
		                if (stmt != null) {
		                    stmt.close ();
		               }
			}
			catch (SQLException e) {

			}
		}
	}

	/**
	 * Runs any statement given, not only ALTER; errors are printed and not thrown.
	 */
	private void executeQuery(String alterQuery){
		try{
			// Each statement runs on its own, with no transaction around the group.
			relapi.executeTheStatement(alterQuery);
		}catch(Exception ex){
			System.err.println(NmsUtil.GetString("Exception while altering table column")+ex.getMessage());
			ex.printStackTrace();
		}
	}
	    /**
	     * Reads the failover key from DBPOLL and URL-encodes it for the request string; returns
	     * null when there is no row or the read fails.
	     */
	    private String getFailoverKeyFromDB(){

	        StartUtil.printStr("BEFailOverManager: Getting fok from DB");
	        // The key sits in DBPOLL under KEYSTRING FAILOVERKEY.
	        String query = "SELECT VALUESTRING FROM DBPOLL WHERE KEYSTRING='FAILOVERKEY'";
	        Statement stmt = null;
	        ResultSet rs = null;
	        String failoverKey = null;
	        try {
	            stmt = relapi.query(query,true);
	            rs = stmt.getResultSet();
	            if(rs.next()) {
	                // Encoded so characters such as & or = in the key cannot split the parameter
	                // string.
	                failoverKey = URLEncoder.encode(rs.getString("VALUESTRING"));
	            }
	        }catch(Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (rs != null)
	                    rs.close();
	            }catch (SQLException e) {
	                e.printStackTrace();
	            }
	            try {
	                if (stmt != null)
	                    stmt.close();
	            }catch (SQLException e) {
	                e.printStackTrace();
	            }
	        }
	        // Read fresh on each call, so a changed key is used by the next request.
	        return failoverKey;
	    }
	 
}
