/*
 * Handles a lost database connection in one of two ways. If ENABLE_DB_RECONNECTION is true, it
 * suspends the schedulers, waits, rebuilds the connection pool and the cached prepared statements,
 * resumes the schedulers and checks this host's failover role; otherwise it logs the loss and
 * shuts the server down. The static refreshInProgress flag keeps a second call from starting while
 * one runs, and the outer finally clears it and resets refreshhung to 100. If the first attempt
 * throws, a loop retries every 20 seconds and shuts down after shutdowngrace failed retries,
 * unless that count is -1.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class is used while shutting down the server in the case DB connection
 * failure.
 *
 */
public class AMConnectionBreakHandlerImpl implements ConnectionBreakHandler {

	/**
	 * Milliseconds to sleep after suspending the schedulers and before the first refresh;
	 * DB_RECONNECTION_TIMEOUT replaces it when that parameter is set and numeric.
	 */
	private int dbreconnection_timeout = 20000;
    /**
     * Compared case-insensitively with TRUE; any other value, including this default, takes the
     * shutdown path.
     */
    private String dbreconnection = "false";
    /**
     * Number of failed retries allowed before shutdown, read from am.dbreconnection.timeout; -1
     * retries without limit, and a value that does not parse keeps the previous one.
     */
    private static int shutdowngrace = -1;
	/**
	 * Re-entry guard: a call made while this is true does nothing. MonitorBlockingCP also polls it
	 * to know when to stop, and isRefreshInProgress exposes it.
	 */
	private static boolean refreshInProgress = false;
    /**
     * Progress counter, lowered by one after each finished refresh step and after each retry. Only
     * whether it changes matters, which is what MonitorBlockingCP watches.
     */
    private static int refreshhung=100;
	/**
	 * Static retry counter that spaces out the port test in the retry loop, and it carries over
	 * between calls.
	 */
	private static int checkCount = 0;
	/**
	 * Shut down the server. since this method is called from WebNMS can change
	 * the message accordingly.
	 */
	public void handleConnectionFail() {
		String mess1 = "Connection to the Database is lost. Server is being Shut Down" ;
        String mess2 = "Please Restart the server";
        String mess3 = "Connection to the Database is lost. Trying to reconnect to the Database";
        String mess4 = "Please Wait ...";
        String mess5 = "Could not reconnect to database. Server is being Shut Down";
        String mess6 = "##########################################################";
		String mess7 = "Reconnected to the database";
		
		long t = System.currentTimeMillis();
		SimpleDateFormat dbFormatter =  new SimpleDateFormat("EEE MMM dd HH:mm:ss zz yyyy", new Locale("en", "US"));
		// Only a caller that finds the flag false does any work; a call made during a refresh
		// returns at once.
		if (!refreshInProgress)	
		{	
			refreshInProgress=true;
		try
        {
            try
            {
                // The parameters are read on every call; a null leaves the field's current value.
                String dbreconn = NmsUtil.getParameter("ENABLE_DB_RECONNECTION");
                if(dbreconn != null)
                {
                    dbreconnection = dbreconn;
                }
                System.out.println(" [ConnectionBreakHandler] Value set for ENABLE_DB_RECONNECTION :: "+dbreconnection);
                
                String dbreconn_timeout = NmsUtil.getParameter("DB_RECONNECTION_TIMEOUT");
                if(dbreconn_timeout != null)
                {
                    // A non-numeric value throws here, and the empty catch below skips the log
                    // line and keeps the earlier timeout.
                    dbreconnection_timeout = Integer.parseInt(dbreconn_timeout);
                }
                System.out.println(NmsUtil.GetString(" [ConnectionBreakHandler] Value set for DB_RECONNECTION_TIMEOUT :: ")+dbreconnection_timeout);
            }catch (Exception e) { }
            if(dbreconnection.equalsIgnoreCase("TRUE"))
            {
				try {
					System.out.println(mess6);
				    SystemUtil.cout.println(mess6);
					System.err.println(mess3);
					System.out.println(mess3);
					SystemUtil.cout.println( mess3+" -["+dbFormatter.format(System.currentTimeMillis())+"]");
					SystemUtil.cout.println(mess4);
					System.out.println(mess4);
					NmsLogMgr.MISCERR.log(mess6,1);
					NmsLogMgr.MISCERR.log(mess3,1);
					SystemUtil.cout.println("DBReconnection: Monitoring thread to check connection hung is initiated.");
					SystemUtil.cout.println("DBReconnection: Suspending Modules before refreshing connections");
                    // Schedulers are suspended before the pool is rebuilt, and the sleep gives the
                    // database time to return before the first attempt.
                    suspendNMS();
                    Thread.sleep(dbreconnection_timeout);
					String dbConnectionCheckTime = System.getProperty("am.dbreconnection.timeout","-1");
					try{
						shutdowngrace = Integer.valueOf(dbConnectionCheckTime).intValue();
					}
					catch(NumberFormatException num)
					{
						num.getStackTrace();
					}
					// If the port test or any later step throws, control jumps to the retry loop
					// in the catch below.
					AMConnectionPool.testDbPingPort();
					SystemUtil.cout.println("DBReconnection: Entering to refresh the ConnectionPool");
					// Pool before statements: refreshAMPreparedStatements prepares each cached SQL
					// again on AMConnectionPool.cp connections. While it runs, getPSId and
					// getPreparedStatement callers wait in a one-second sleep loop.
					ConnectionPool.getInstance().refreshConnectionPool();
					// Each decrement marks a finished step, so MonitorBlockingCP sees progress.
					refreshhung--;
					AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
					refreshhung--;
					SystemUtil.cout.println("DBReconnection: Connection recreated succesfully. Entering to resume the suspended modules");
					checkAndResumeNMS();
					refreshhung--;
					SystemUtil.cout.println("DBReconnection: Modules resumed Successfully");
					System.out.println(mess7);

					com.adventnet.appmanager.util.Constants.setmsSQLDbConnectionRestart(true);
					SystemUtil.cout.println("CONNECTIONS REFRESHED SUCCESSFULLY00000" + com.adventnet.appmanager.util.Constants.isMsSQLDbConnectionRestart());
					SystemUtil.cout.println( mess7+" -["+dbFormatter.format(System.currentTimeMillis())+"]"+" timeTaken: "+((System.currentTimeMillis()-t)/1000)+"s");

					System.out.println(mess6);
					SystemUtil.cout.println(mess6);
					// Restarts the service unless this host is PRIMARY in BEFailOver; see
					// updateBeFailoverTable.
					updateBeFailoverTable();
					refreshInProgress=false;
				} catch (Exception e) {

					// Retry loop that repeats the refresh steps every 20 seconds. It ends on
					// success, or on shutdown once shutdowngrace reaches zero.
					while(true) {
						Thread.sleep(20000);
						try {
							SystemUtil.cout.println("DBReconnection: Reconnecting to Database. Reconnection Count Down ");
							// The count goes 1, 2, 3 on the first three retries, so the port test
							// runs on the 4th retry and then on every 3rd (7th, 10th, ...). Each
							// test resets the count to 0, and the same pass raises it to 1.
							if (checkCount >= 3) {
								checkCount = 0;
								AMConnectionPool.testDbPingPort();
							}
							checkCount += 1;
							ConnectionPool.getInstance().refreshConnectionPool();
							refreshhung--;
							AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
							refreshhung--;
							checkAndResumeNMS();
							refreshhung--;
							SystemUtil.cout.println("DBReconnection: Connections recreated and modules resumed ");

							com.adventnet.appmanager.util.Constants.setmsSQLDbConnectionRestart(true);
							SystemUtil.cout.println("Reset " + com.adventnet.appmanager.util.Constants.isMsSQLDbConnectionRestart() + " -[" + dbFormatter.format(System.currentTimeMillis()) + "]" + " timeTaken: " + ((System.currentTimeMillis() - t) / 1000) + "s");

							updateBeFailoverTable();
							break;
						} catch (Exception exc) {
							exc.printStackTrace();
							// Example: with shutdowngrace 3, failures take it to 2, 1 and then 0,
							// so the third failed retry shuts the server down. With -1 it is never
							// decremented.
							if (shutdowngrace != -1) {
								shutdowngrace--;
								if (shutdowngrace == 0) {
									SystemUtil.cout.println(mess5 + " -[" + dbFormatter.format(System.currentTimeMillis()) + "]" + " timeTaken: " + ((System.currentTimeMillis() - t) / 1000) + "s");
									System.out.println(mess5);
									NmsLogMgr.MISCERR.log(mess5, 1);
									com.adventnet.nms.util.PureServerUtils.backUpInProcess = false;
									// Together with the line above, checkAndResumeNMS undoes what
									// suspendNMS set before the server is shut down.
									checkAndResumeNMS();
									e.printStackTrace();
								
                                    AMErrorPage.writeShutdownAction("Shutting Down Applications Manager through DBConnectionFailure on dbreconnection enabled.");
									ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
									break;
								}
							}
						}
						finally
						{
							// Runs after every retry, whether it succeeded or failed, so the
							// counter moves even while attempts keep failing.
							refreshhung--;
						}
					}
				}
            }
            else
            {
                // Reconnection disabled: logs the loss to the console and the MISCERR log, records
                // the shutdown reason and stops the server.
                SystemUtil.cout.println("");
                SystemUtil.cout.println(mess6);
                SystemUtil.cout.println(mess1+" -["+dbFormatter.format(System.currentTimeMillis())+"]");
                SystemUtil.cout.println(mess2+" -["+dbFormatter.format(System.currentTimeMillis())+"]");
                SystemUtil.cout.println(mess6);
                NmsLogMgr.MISCERR.log(mess6,1);
                NmsLogMgr.MISCERR.log(mess1,1);
                NmsLogMgr.MISCERR.log(mess2,1);
                NmsLogMgr.MISCERR.log(mess6,1);
                try
                {
                    AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through DBConnectionFailure");
                    ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Exception in Shuting Down the server   "+e);
        }
        finally
        {
        	// Cleared on every exit, including the shutdown paths, so a later connection failure
        	// is handled again.
        	refreshInProgress=false;
            refreshhung=100;
        }
	}
	}

	/**
	 * Finds this host's server id in AM_SERVERID_IP by its local IP. If one is found, it reads the
	 * role from BEFailOver for the same IP and web port. A role other than PRIMARY, or no role,
	 * leads to restartService.
	 */
	private void updateBeFailoverTable(){
		ResultSet rs = null;
			try {
				String serverIp = InetAddress.getLocalHost().getHostAddress();
				// The SSL port is used when set, else the web server port. If neither is set,
				// parseInt throws below, and the catch prints it without any restart.
				String webServerPort = System.getProperty("ssl.port") !=null ?System.getProperty("ssl.port"):System.getProperty("webserver.port");
				rs = AMConnectionPool.executeQueryStmt("select SERVERID from AM_SERVERID_IP where HOSTADDRESS='"+serverIp+"'");
				int serverid = -1;
				if(rs.next()){
					serverid = rs.getInt("SERVERID");
				}
				if(serverid > -1){
					rs = AMConnectionPool.executeQueryStmt("select SERVERROLE from BEFailOver where HOSTADDRESS='"+serverIp+"'" + " AND WEBSERVERPORT="+Integer.parseInt(webServerPort));
					String role = null;
					if(rs.next()){
						role = rs.getString("SERVERROLE");
					}
                    if(role == null) {
                        StartUtil.printStr("updateBeFailoverTable :: Restarting APM Service  -> ServerID::"+serverid);
                        SWMgmtUtil.restartService();
                    }
					// Calling equalsIgnoreCase on the constant keeps a null role from throwing
					// here.
					if(!"PRIMARY".equalsIgnoreCase(role)){
						StartUtil.printStr("updateBeFailoverTable :: Restarting APM Service -> ServerID::"+serverid+ " Role::"+role);
						SWMgmtUtil.restartService();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}
	}

	/**
	 * Writes the message to the console and, with a prefix, to the MISCERR log.
	 */
	private void log(String logMsg) {
		SystemUtil.cout.println(logMsg);
		NmsLogMgr.MISCERR.log(NmsUtil.GetString(" [ConnectionBreakHandler] :: ")+logMsg, 1);
	}

	/**
	 * This method suspends the NMS by suspending the schedulers.
	 */
	private void suspendNMS() {

		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recreation of Database Connections in Web NMS is started. All the schedulers would be suspende during this operation."), 1);

		// Both backup flags are set whether or not suspendAll succeeds; a failed suspend is only
		// logged.
		PureServerUtils.backUpInProcess_Session = true;
		if (!Scheduler.suspendAll()) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in suspending Schedulers"), null);
		}
		PureServerUtils.backUpInProcess = true;
	}

	/**
	 * This method resume the NMS by resuming the schedulers.
	 */
	public static boolean checkAndResumeNMS() {
		
		// Returns false only when resuming throws. It returns true when the schedulers were not
		// suspended or were resumed, and clears the backup flags only in the suspended case.
		if (Scheduler.isSuspended()) {
			try {
				PureServerUtils.backUpInProcess_Session = false;
				PureServerUtils.backUpInProcess = false;
				Scheduler.resumeAll();
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Database Connections are recreated in WebNMS. All the schedulers are resumed now."), 1);
				return true;
			} catch (Throwable thr) {
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in resuming the schedulers of Web NMS, during Database Connection recreation : "), thr);
				return false;
			}
		} else {
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Schedulers of Web NMS are not in suspended state"), 1);
			return true;
		}
	}

	public static boolean isRefreshInProgress() {
		return refreshInProgress;
	}
    /**
     * Watchdog thread that checks refreshhung every 60 seconds while refreshInProgress stays true.
     * Each check that finds no change since the last one lowers restartpoll from 20, and any
     * change resets it. The 21st unchanged check in a row calls restartAM.
     */
    class MonitorBlockingCP extends Thread {
		public void run() {
            long lastRefreshCount = refreshhung;
            long restartpoll = 20;
            while(refreshInProgress) {
                try {
                    Thread.sleep(60000);
                    if(refreshhung==lastRefreshCount) {
                        restartpoll--;
                        if(restartpoll<0) {
                            SystemUtil.cout.println("DBReconnection: Detected dbconnections are hung and could not proceed on reconnections.Hence restarting APM");
                            AppManagerStartUpUtil.getInstance().restartAM();
                        }
                    }
                    else
                        restartpoll = 20;
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                	lastRefreshCount = refreshhung;
					SystemUtil.cout.println("DBReconnection: LastRefreshCount = "+lastRefreshCount+ " CurrentCount= "+refreshhung +" RefreshInProgress = "+refreshInProgress);
                }
            }
        }
	}
	
}
