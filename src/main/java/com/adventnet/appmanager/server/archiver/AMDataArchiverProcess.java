/*
 * Runs periodic data archival on the "Archiving" scheduler once the server's database setup has
 * finished. callMain waits for the insert queries and config table migration, reads the interval
 * and archiver class from its arguments, polls until the event API exists to register an
 * availability listener, and stores the raw data setting. Unless data prepopulation is running, it
 * then schedules this task, a pending backfill task and an APM Insight archival scheduler. Each
 * run reschedules itself before archiving and sets the archive-in-progress and report-sync flags
 * around the DataArchiver call. shutDown uses the archiver that callMain chose.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

public class AMDataArchiverProcess extends Thread implements RunProcessInterface {

	private boolean initialized = false;
	/**
	 * Hours between runs after the first; stays 1 when args[0] is not a number.
	 */
	private int archiverScheduleInterval = 1; //in Hours
	/**
	 * Chosen in callMain: the class named by args[1], or AMDataArchiverImpl if creating it fails.
	 */
	private DataArchiver da = null;
	/**
	 * The first run aligns the schedule to the clock; later runs use the fixed interval.
	 */
	private boolean firstTime = true; 

	public void callMain(String[] args) {
		// wait until the insert queries and the config table migration are done
		try{
			// Polls once a second; an exception thrown by either check leaves the loop, because
			// the catch sits outside it.
			while(!DBUtil.isInsertQueriesInserted || !DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION"))
			{
				Thread.sleep(1000);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		try {
			// A missing args[0] throws an index exception, which the second catch handles and not
			// the NumberFormatException branch.
			archiverScheduleInterval = Integer.parseInt(args[0]);
		} catch (NumberFormatException nfe) {
			AMLog.fatal("DataArchiver : The arhiver Scheduling interval " + args[0] + " is not a Number.....Continuing it with the default 1 hour interval.Stop the server and reconfigure the interval in NMSProcessBE.conf");
		} catch (Exception exp) {
			exp.printStackTrace();
			this.initialized = false;
		}

		try {
			Scheduler test = Scheduler.createScheduler("Archiving");
			test.start();
			// Any failure here, including creating the scheduler or a class without a public
			// no-arg constructor, falls back to the default archiver.
			da = (DataArchiver) Class.forName(args[1]).newInstance();
		} catch (Exception ex) {
			AMLog.fatal("DataArchiver : Got Error while registering archiver Implementaion  .Registering default Implementation ", ex);
			this.initialized = false;
			ex.printStackTrace();
			da = new AMDataArchiverImpl();
		}

		EventAPI eventAPI = null;
		// Retries until getAPI returns non-null, sleeping 200 ms after each attempt.
		while (eventAPI == null) {
			try {
				eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMAvailabilityEventListener eventListener = new AMAvailabilityEventListener();
		try {
			if (eventAPI.registerForEvents(eventListener)) {
				AMLog.debug("Archiver : Event Listener successfully registered");
			}
		} catch (Exception e) {
			AMLog.fatal("Fatal : Exception while adding Event listener ", e);
			e.printStackTrace();
		}
		this.initialized = true;
		Constants.setEventListenerIntialised(true);
		if (!initialized) {
			try {
				AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMDataArchiverProcess Failure");
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.debug("Error occured when trying to shut down Applications Manager. " + e.getMessage());
				e.printStackTrace();
			}
		}
		
	    try
	    {
		    insertValueForRawData();
	    }
	    catch(Exception es)
	    {
	    	es.printStackTrace();
	    }
		if (!Boolean.getBoolean("isDataPrePopulationStart")) {
			

			// The first run is 600000 ms, that is 10 minutes, after startup.
			Scheduler.getScheduler("Archiving").scheduleTask(this,System.currentTimeMillis()+600000);
			
			DailyArchivalBackfillTask.scheduleIfPending();
			
			try {
			    Scheduler APMInsightDataArchivalScheduler = Scheduler.createScheduler("APMInsightDataArchivalScheduler");
			    APMInsightDataArchivalScheduler.start();
				APMInsightDataArchivalScheduler.scheduleTask(new APMInsightDataArchival(), System.currentTimeMillis());
				AMLog.debug("APMInsight Archival Scheduler initalized successfully");
			} catch (Exception e) {
				AMLog.debug("AMServerFramework :: callMain() :: Error creating scheduler for APMInsightDataArchival :" +e.getMessage());
				
			}
			
		}
	}

	public void run() {
		java.util.Date d = null;
		// At 10:25:30 the offset is (60-25+7) minutes = 42, so the run lands at 11:07:30, seven
		// minutes past the next hour with the seconds kept.
		if (firstTime) {
			firstTime = false;

			java.util.Calendar cal = java.util.Calendar.getInstance();
			d	= new java.util.Date(cal.getTime().getTime() + (60 - cal.get(java.util.Calendar.MINUTE)+7)*60000);
			Scheduler.getScheduler("Archiving").scheduleTask(this,d);
		} else {
			d = new java.util.Date();
			// The next run is scheduled before archiving starts, so later runs stay scheduled even
			// when archiveData throws; with an interval of 2 it is now + 7200000 ms.
			d = new java.util.Date(d.getTime() + archiverScheduleInterval*3600*1000);
			Scheduler.getScheduler("Archiving").scheduleTask(this,d);
		}
		long st = System.currentTimeMillis();
		AMLog.debug("DataArchiver : Archival Process StartTime :" + new java.util.Date(st));
		
		// On a demo setup nothing is archived; reports are only flagged for sync.
		if( DemoUtil.isDemoSetup() )
		{
			EnterpriseUtil.setSynchReportsDataNow(true);
		}
		else
		{
			boolean dataArchiveInProgress = true;
			boolean synchReportsDataNow = false;
			try {
				EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
				EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
				da.archiveData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached whether or not archiveData threw, because the catch above swallows the
			// exception, so the flags are always reset.
			dataArchiveInProgress = false;
			synchReportsDataNow = true;
			EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
			EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
		}
		long endTime = System.currentTimeMillis();
		// The duration is recorded for the support zip and diagnostics.
		SupportZipUtil.archiveTimetaken = endTime-st;
		AMLog.debug("DataArchiver : Archival Process EndTime :" + new java.util.Date(endTime)+ " Time taken "+(endTime-st) + " ms.");
		AMDiagnoseUtil.setLastArchivedTime(endTime);
		AMDiagnoseUtil.setLastArchivedTimeTaken(endTime-st);
		AMLog.debug("DataArchiver : Next Archiving scheduled at :" + d);
	}

	public boolean isInitialized() {
		return initialized;
	}
	public void shutDown() {
		da.shutDown();
	}

	
	//Stores the raw data setting as a global config value and widens the host cpu/mem cleanup interval when raw data is enabled
	private static void insertValueForRawData()
     {
	      try
	        {
	    	  new AMConnectionPool();
	    	String val=DBUtil.getServerConfigValue("am.rawdata.enabled");
	    	int rawdatacleanuptime=-1;
	    	if(DBUtil.hasServerConfigValue("am.rawdata.cleanuptime"))
			{
	    	// A non-numeric value throws here and ends the method before ISRawValue is stored.
	    	rawdatacleanuptime=Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
			}
	    	
	    	String updatequery=null;

	    	DBUtil.insertOrUpdateGlobalConfigValue("ISRawValue",val);
	    	 // The match ignores case; a null or any other value leaves the cleanup interval
	    	 // unchanged.
	    	 if(val!=null&&val.equalsIgnoreCase("true"))
	    	{
	    		 updatequery="Update AM_DataCleanupInfo set SCHEDULE_INTERVAL=48 where TABLENAME='HostCpuMemDataCollected'";
			     AMConnectionPool.executeUpdateStmt(updatequery);  
	    	}
	    	
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	}
    
}
