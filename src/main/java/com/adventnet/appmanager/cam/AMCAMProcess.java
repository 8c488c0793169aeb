/*
 * Runs CAM data-collection start-up on its own thread. callMain starts the thread. run waits for
 * the cache, registers JMX notification listeners, schedules monitored objects and then schedules
 * SAP-CCMS collectors. Admin servers stop before any of that registration. SAP-CCMS collectors go
 * on the scheduler named URLMonitor and are recorded in AMUrlMonitorProcess.instances, and
 * shutDown removes the notification listeners.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.sap.datacollection.SAPCCMSDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;

public class AMCAMProcess extends Thread implements RunProcessInterface {

    /**
     * Set by callMain once start has been tried, whether or not it worked; it does not mean run
     * has finished.
     */
    private boolean initialized = false;

    /**
     * Arguments are ignored. A second call makes Thread.start throw IllegalThreadStateException,
     * which leads into the shutdown path below.
     */
    public void callMain(String[] s) {
        try {
            this.start();
        } catch (Exception ex) {
            AMLog.fatal("CAM : Fatal Error : Got Error while registering archiver Implementaion " + ex + " .Registering default Implementation ");
            ex.printStackTrace();
            try {
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMCAMProcess Failure");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                AMLog.fatal("CAM : Error occured when trying to shut down Applications Manager. ", e);
                e.printStackTrace();
            }
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
        CAMJMX12Util.deRegisterAllNotificationListeners();
    }

    public void run() {
        int retries = 0;
        // Checks AMCacheHandler.isCache once a minute, and an interrupted sleep also counts, so
        // after 5 tries (about 5 minutes) start-up goes on without the cache.
        while (!AMCacheHandler.isCache && retries != 5) {
            try {
                Thread.sleep(60000);
                retries++;
            } catch (Exception e) {
                e.printStackTrace();
                retries++;
            }
        }
        long st = System.currentTimeMillis();
        AMLog.debug("CAM : Process StartTime :" + new Date(st));
        // Admin servers return here, so they never register listeners or schedule any collectors,
        // SAP-CCMS included.
        if (EnterpriseUtil.isAdminServer()) {
            AMLog.debug("CAM : DC Process Initializing aborted as this is an Admin Server:");
            return;
        }
        AMLog.debug("CAM : Process StartTime :" + new Date(st));

        try {

            // A failure in either call is only printed; start-up still moves on to SAP-CCMS
            // scheduling.
            CAMJMX12Util.registerAllNotificationListeners();
            CAMServerUtil.scheduleMOsForDC();

        } catch (Exception e) {
             e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("CAM : DC Process Initializing EndTime :" + new Date(endTime) + " Time taken " + (endTime - st) + " ms." );
        startSAPCCMS();
    }
    
    /**
     * Schedules one SAPCCMSDataCollector per SAP-CCMS resource, each first run one poll interval
     * from now; an error on any row stops the rows after it.
     */
    public void startSAPCCMS()
    {
      System.out.println("SAP-CCMS : Starting data collection scheduler");
      long t1 = System.currentTimeMillis();
      ResultSet rs = null;
      long pollint = 0;
      int resourceid = -1;
      String query = "Select AM_ManagedObject.RESOURCEID,AM_SAP_Config.* from AM_ManagedObject,AM_SAP_Config "+
                     "where AM_ManagedObject.RESOURCEID=AM_SAP_Config.RESOURCEID "+
                     "and AM_ManagedObject.TYPE='SAP-CCMS'";

      try {
          rs = AMConnectionPool.executeQueryStmt(query);
          while (rs.next()) {
              resourceid = rs.getInt(1);
		// Used when AM_SAP_Config has no POLLINTERVAL column; the value is in minutes.
		pollint = 5; //default value
                java.sql.ResultSetMetaData rsmeta = rs.getMetaData();
		// The query selects AM_SAP_Config.*, so the POLLINTERVAL position is found by a
		// case-insensitive name search.
		for ( int i = 1 ; i <= rsmeta.getColumnCount(); i++ )
		    if ( rsmeta.getColumnName(i).equalsIgnoreCase("POLLINTERVAL") )
			    {
				pollint = rs.getInt(i);
				break;
			    }
                // Minutes become an absolute start time: 10 gives 600,000 ms, so the first run is
                // 10 minutes after now.
                pollint = pollint*60*1000;
                pollint = System.currentTimeMillis()+pollint;
                SAPCCMSDataCollector ampd = new SAPCCMSDataCollector(resourceid);
                Scheduler schedular = null;
                schedular = Scheduler.getScheduler("URLMonitor");
                // Blocks, checking once a second, until the URLMonitor scheduler exists, with no
                // limit on the wait.
                while(schedular == null)
                {
                    Thread.sleep(1000);
                    schedular = Scheduler.getScheduler("URLMonitor");
                }
                schedular.scheduleTask(ampd, pollint);
                // Keyed by the resource id as a string, e.g. 42 becomes "42".
                AMUrlMonitorProcess.instances.put(""+resourceid,ampd);
                System.out.println("SAP-CCMS: Data collection scheduled for "+resourceid+" @ "+(new java.util.Date(pollint)).toString());
            }
            rs.close();
            System.out.println("The hashmap in SAP-CCMS: "+AMUrlMonitorProcess.instances);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("SAP-CCMS : Data collection scheduled after : "+(System.currentTimeMillis()-t1)+" ms"); 
    }
}
