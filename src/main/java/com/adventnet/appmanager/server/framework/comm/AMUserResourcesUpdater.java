/*
 * Schedules a recurring task that keeps user-to-resource and configuration-to-user tables current.
 * Each run, on a managed server, first pulls the configuration-to-user mapping from the central
 * server, writes it as INSERT statements to a file and reloads it through CommDBUtil. When full
 * runs are on, it then takes the pending user ids collected in
 * RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable, rebuilds each user's rows and clears a
 * per-user flag in that user's live HTTP session. The static isFullThreadRun is shared by
 * initialize and every task instance.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

public class AMUserResourcesUpdater {

	/**
	 * Held only as a Runnable for the executor, which calls its run method on the executor's own
	 * thread; this Thread is never started itself.
	 */
	private static Thread userResUpdateThread;
	/**
	 * Static and overwritten by the task's one-argument constructor, so the last value passed to
	 * initialize(boolean) is what a later initialize() reuses.
	 */
	private static boolean isFullThreadRun = true; 
	
	public void initialize() {
		initialize(isFullThreadRun);
	}
	
	/**
	 * 
	 * @param isFullThreadRunNead - whether the pending users' resources are to be updated on each run
	 */
	public void initialize(boolean isFullThreadRunNead) {
		
		// Each call builds a new single-thread executor, so calling initialize twice schedules two
		// independent tasks.
		userResUpdateThread = new Thread(new AMUserResourcesUpdateThread(isFullThreadRunNead));
		ScheduledExecutorService scheExeService = Executors.newSingleThreadScheduledExecutor();		
		long initialDelay = 180000; //3 min
		// The interval setting is in minutes; a setting of 5 gives 5 * 60 * 1000 = 300000 ms
		// between the end of one run and the start of the next.
		long dropTime = com.adventnet.appmanager.util.Constants.userResourcesUpdateInterval * 60 * 1000; 
		// A fixed delay means runs never overlap; the first run comes 180000 ms after scheduling.
		scheExeService.scheduleWithFixedDelay(userResUpdateThread,initialDelay,dropTime,TimeUnit.MILLISECONDS);
		AMLog.debug("[<AMUserResourcesUpdater>:<init>] AMUserResourcesUpdateThread initiated..");
	}
	
	static class AMUserResourcesUpdateThread implements Runnable {
		
		public AMUserResourcesUpdateThread() {
		}
		
		public AMUserResourcesUpdateThread(boolean isFullThreadRunNead) {
			// Writes the shared static flag, not a per-instance field.
			isFullThreadRun = isFullThreadRunNead;
		}
		
		@Override
		public void run() {
			if(EnterpriseUtil.isManagedServer()) { //This method is used just to sync config to user mapping from admin server. It will be done only if its MAS case
				syncConfigToUserMappingFromAdmin();
			}
			if(isFullThreadRun) {
				List<String> usersList = null;
				try { 
					// The pending set is copied and then cleared inside one block, so ids added
					// after the copy wait for the next run instead of being lost between the two
					// steps.
					synchronized(this) {
						usersList = new ArrayList<String>(RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable);
						RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.clear();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Nothing is done when no user was queued since the last run.
				if(usersList != null && !usersList.isEmpty())	{				
					AMLog.debug("AMUserResourcesUpdateThread.run <<<usersList>>>::: "+usersList);
					updateUserResourcesFromAdmin(usersList);
				}			
			}
		}
		
		/**
		 * Processes each id in order, skipping repeats: ["7", "9", "7"] handles 7 and 9 once each.
		 * The whole loop shares one try, so an exception for one user ends the run for the users
		 * after it, and those users have already been removed from the pending set.
		 */
		void updateUserResourcesFromAdmin(List<String> usersList) {	
			try {
				List<String> lt = new ArrayList<String>();
				UserSessionHandler us = UserSessionHandler.getInstance();
				for (String userId : usersList) {
					if(!lt.contains(userId)) {
						lt.add(userId);
						// The user's rows are deleted first and then filled again with every
						// resource the user owns.
						RestrictedUsersViewUtil.deleteFromAMUserResourcesTable(userId);
						RestrictedUsersViewUtil.insertAllResourcesOfOwner(userId);
						AMLog.debug("AMUserResourcesUpdateThread.updateUserResourcesFromAdmin done for userid: "+ userId);
						// The user id is joined straight into the SQL text, and a null result
						// skips the session update.
						String userName = DBUtil.getSingleDataFromDB("select USERNAME from AM_UserPasswordTable where USERID=" 
								+ userId);
						if(userName != null) {
							HttpSession hs = us.checkSessionForUserId(userName);
							AMLog.debug("AMUserResourcesUpdateThread.updateUserResourcesFromAdmin hs for userName: " + userName + " is : " + hs);
							if(hs != null) {
									try {
										// Removing "<userId>_IsUserResTableUpdated" from the
										// user's session clears the per-user flag stored under
										// that name.
										hs.removeAttribute(userId + "_IsUserResTableUpdated");
									} catch (Exception exx) {
										exx.printStackTrace();
									}
							}
						}						
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
    /**
     * Replaces rows of AM_CONFIGTOUSER_MAPPING that fall below a fixed RELATIONSHIPID bound with
     * the server's rows, going through a temporary SQL file that the finally block always deletes.
     */
    private static void syncConfigToUserMappingFromAdmin() {
        try {
            final String requestUri = "/servlet/AMUserResourcesSyncServlet";
            final Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("isSyncConfigtoUserMap", "true");
            //Creates pgsql directory if it is not present
            File f = new File(System.getProperty("webnms.rootdir") + File.separator + "pgsql");
            if (!f.exists()) {
                f.mkdirs();
            }
            // The file name is relative to the working directory and stamped with the current
            // milliseconds.
            final String fileName = "pgsql" + File.separator + "config_user_mapping" + getCurrentTimeMillis() + ".sql";
            AMLog.logSyncDebug("AMUserResourcesUpdater : syncConfigToUserMappingFromAdmin : synthread filename: " + fileName);
            File file = new File(fileName);
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            PrintWriter pw = new PrintWriter(bw);
            final String filePath = file.getAbsolutePath();
            BufferedReader br = null;
            try {
                final EnterpriseConnectionUtil ecu = new EnterpriseConnectionUtil();
                final HTTPResponse rsp = ecu.initializeConnection(requestUri, paramMap).getCentralServerResponse();
                int statusCode = rsp.getResponseCode();
                if (statusCode == 200) {
                    long stTime = System.currentTimeMillis();
                    long endTime = System.currentTimeMillis();
                    try {
                        stTime = System.currentTimeMillis();
                        br = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            try {
                            	//Each line holds five comma-separated fields, written out as one insert query
                                String[] userIdVsResId = line.split(",");
                                final StringBuilder values = new StringBuilder();
                                // Only the first five fields are used: "1, 2, 3, 4, 5" becomes
                                // "INSERT INTO AM_CONFIGTOUSER_MAPPING VALUES (1,2,3,4,5);", while
                                // a line with fewer fields or a non-number throws and is skipped.
                                for (int i = 0; i < 5; i++) {
                                    if (i > 0) {
                                        values.append(',');
                                    }
                                    values.append(Long.parseLong(userIdVsResId[i].trim()));
                                }
                                pw.println("INSERT INTO AM_CONFIGTOUSER_MAPPING VALUES ("+values+");");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } 
                    catch (IOException ioe) {
                        AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] =====>: "+ioe.getMessage());
                        // An I/O error ends the method before any delete or load; the finally
                        // block still closes the streams and removes the file.
                        return;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The writers are still open here, so flushing is needed for file.length() to
                    // count the buffered statements.
                    pw.flush();
                    if (file.length() > 0) {
                        try {
                            // Existing rows are deleted only when the file holds at least one
                            // statement, so an empty body leaves the table unchanged.
                            final String qry = "delete from AM_CONFIGTOUSER_MAPPING where RELATIONSHIPID < 50000000";
                            AMConnectionPool.executeUpdateStmt(qry);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                        	AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] filePath=====>: "+filePath);
                            CommDBUtil.execQueries(filePath, null, System.getProperty("am.dbserver.type"));
                        } 
                        catch (Exception exe) {
                            exe.printStackTrace();
                        }
                    }
                    endTime = System.currentTimeMillis();
                } else {
                    AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] problem in getting response. The statuscode thrown is : "
                            + statusCode);
                }
            } 
            catch (Exception e) {
                e.printStackTrace();
            } 
            finally {
            	try {
            		if (bw != null) {
                        bw.close();
                    }
				}
            	catch (Exception e) {
					e.printStackTrace();
				}
            	try {
            		if (br != null) {
                        br.close();
                    }
				}
            	catch (Exception e) {
					e.printStackTrace();
				}
            	try {
            		if (pw != null) {
                        pw.close();
                    }
				}
            	catch (Exception e) {
					e.printStackTrace();
				}        		
        		// Runs on every path, including the early return, so the temporary file is not
        		// left behind.
        		if (file.exists()) {      			
        			AMLog.logSyncDebug("AMUserResourcesUpdater : syncConfigToUserMappingFromAdmin : deleting synthread filename: " + file.getAbsolutePath() + ". File deleted : " + file.delete());
        		}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
    
    /**
     * Supplies the millisecond stamp for the mapping file name.
     */
    private synchronized static long getCurrentTimeMillis() {
    	return System.currentTimeMillis();
    }
	
}
