/*
 * Starts the periodic resync jobs that compare this managed server's tables with the central
 * server and record what has to be resent. initiateEEScheduler reads global config flags,
 * intervals, start times and batch limits, then gives each enabled job an EEScheduler task on its
 * own java.util.Timer at a fixed rate; reportResyncForDirectMssql starts one more job the same
 * way. EEScheduler.run picks the job body from the prefix of the task name. Most bodies page
 * through a local table in batches, post each batch to an ApmAdminServices endpoint, gather the
 * ids returned, and store them in EnterpriseUtil lists for other code to act on. The static limit
 * fields, and EnterpriseUtil's cursors that the finally blocks reset, are shared between setup and
 * the timer threads.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The limit fields below hold their defaults until initiateEEScheduler
 * overwrites them from config, and from then on every timer run reads the values loaded at
 * startup.
 */
public class EEResyncScheduler {
    
    /**
     * Batch size, kept as a string, passed to EnterpriseUtil.GetMinMaxRangeFromAlertTable by the
     * EEAlertMisMatchChecker job; replaced by am.ee.mismatch.alert.query.batch.limit when that key
     * has a value.
     */
    public static String limitForMisMatchAlertQuerySync="1000";
    /**
     * Batch size passed to GetMinMaxRangeFromAM_managedobjectTable by the
     * EE_MOResyncherAndStrayMORemover job; replaced by am.ee.mo.resync.query.limit without being
     * parsed here.
     */
    public static String limitForMismatchMOAndStrayMOSync="1000";
    /**
     * Batch size passed to GetMinMaxRangeFromPcmTable by the EEParentChildMapperResyncer job;
     * replaced by am.ee.pcm.query.limit.
     */
    public static String limitForPcmQuerySync="1000";
    /**
     * Row limit for each downtime query and the full-batch threshold that keeps paging going. It
     * is parsed with Long.parseLong and Integer.parseInt on every run, so a non-numeric override
     * makes each downtime run fail before its first query.
     */
    public static String limitForDowntimeQuerySync="1000";
    /**
     * Batch size passed to GetMinMaxRangeFromAMAttributeTable; replaced by
     * am.ee.amattribute.query.limit.
     */
    public static String limitForAttributeQuerySync="1000";
    /**
     * Batch size passed to GetMinMaxRangeFromAMAttributeExtTable; replaced by
     * am.ee.amattribute.ext.query.limit.
     */
    public static String limitForAttributeExtQuerySync="1000";
    /**
     * Batch size passed to GetMinMaxRangeFromCollectDataTable; replaced by
     * am.ee.collectdata.query.limit.
     */
    public static String limitForCollectDataQuerySync="1000";
    /**
     * Held as an int because the unmanaged nodes block parses its override with Integer.parseInt.
     * A non-numeric value throws inside that block's try, and that job's timer is then never
     * created.
     */
    public static int limitForUnManagedNodesQuerySync=1000;
    /**
     * Number of resource ids per generated "SOURCE IN" query in the EEAlertResyncher job. For
     * example, 250 ids with a limit of 100 give three queries of 100, 100 and 50 ids.
     */
    public static int limitForAlertQuerySync=100;
    /**
     * Failed batches allowed per run before a paging loop stops. A thrown exception counts as a
     * failure, and so does an HTTP status of 400 or more in the branches that check for it.
     */
    public static int exceptionLimit=3;
    /**
     * Minutes added per managed server index in addMinutesToTimeString. Index n shifts a default
     * start time by (n-1)*3 minutes, so index 4 moves 22:00:00 to 22:09:00.
     */
    public static int delayBetweenScheduler = 3;
    
    
    /**
     * Reads every job's on/off flag first, then handles each job in turn. The outer try means an
     * exception thrown while reading config stops the rest of the setup, but timers already
     * scheduled by earlier blocks keep running.
     */
    public static void initiateEEScheduler() {
    	try {
    		// isOutOfRange(true,false) compares the highest RESOURCEID in AM_ManagedObject with
    		// the distributed start id plus EnterpriseUtil.RANGE. When the maximum is at or past
    		// that bound, no job is scheduled and only the else branch logs.
    		if(! isOutOfRange(true,false)) {
	    		// This is the only flag whose block runs when it is true. The other nine are
	    		// disable switches whose blocks run when they are false. That includes
	    		// isEEParentChildMapperResyncEnabled, isEEMODowntimeDataResyncEnabled and
	    		// isEEUnManagedNodesDataResyncEnabled, which are read from keys ending in
	    		// .disabled.
	    		boolean isEEAlertResyncherEnabled=DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
	    		boolean isEEAlertMisMatchCheckerDisabled=DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
	    		boolean isEE_MOResyncherAndStrayMORemoverDisabled=DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
	    		boolean isEEParentChildMapperResyncEnabled=DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
	    		boolean isEEMODowntimeDataResyncEnabled =DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
	    		boolean isEEAttributeTableResyncDisabled =DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
	    		boolean isEEAttributeExtTableResyncDisabled =DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
	    		boolean isEEUnManagedNodesDataResyncEnabled =DBUtil.getGlobalConfigValueasBoolean("am.ee.unmanagednodes.resyncher.disabled");
	    		// The report and collect data flags are read with the FromDB variant, unlike the
	    		// eight flags above.
	    		boolean isEEReportcheckAndResyncDisabled =DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.report.resyncher.disabled");
	    		boolean isEECollectdataResyncDisabled = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.collectdata.resyncher.disabled");

	    		AMLog.logResyncDebug("[EEResyncScheduler] initiateEEScheduler -  isEEAlertResyncherEnabled :"+isEEAlertResyncherEnabled+
	    				" isEEAlertMisMatchCheckerDisabled :" +isEEAlertMisMatchCheckerDisabled  +
		    			" isEE_MOResyncherAndStrayMORemoverDisabled " + isEE_MOResyncherAndStrayMORemoverDisabled +
		    			" isEEAttributeTableResyncDisabled " + isEEAttributeTableResyncDisabled+
		    			" isEEAttributeExtTableResyncDisabled " + isEEAttributeExtTableResyncDisabled+
		    			" isEEReportcheckAndResyncEnabled : " + isEEReportcheckAndResyncDisabled);
	    		
	    		//EE_MOResyncherAndStrayMORemover    		
	    		if(!isEE_MOResyncherAndStrayMORemoverDisabled) {
	    			// Each scheduler block below has the same shape: read the interval in minutes,
	    			// the HH:mm:ss start time and the batch limit; fall back to a one-day period
	    			// and a default start time; then schedule at a fixed rate. The inner try
	    			// covers parsing and scheduling, and this outer try covers the config reads.
	    			try {
	    				String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.mo.resync.scheduler.interval.in.min");
	    				String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.mo.resync.scheduler.starttime");
	    				String limit=DBUtil.getGlobalConfigValue("am.ee.mo.resync.query.limit");
	                    AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" limit "+ limit);
	    	            // 1000*60*60*24 = 86,400,000 ms, one day. The product fits in int
	    	            // arithmetic before it is widened to long.
	    	            long timeperiod = 1000 * 60 * 60 * 24;
	    	            // The default start time is shifted per managed server, so servers with
	    	            // index 1, 2 and 3 start at 22:00:00, 22:03:00 and 22:06:00. Their calls
	    	            // to the central server are staggered that way.
	    	            String defaultSchedulerStartTime=addMinutesToTimeString("22:00:00");
	    				try {
	    					// The interval is taken in minutes: "30" becomes 30*1000*60 =
	    					// 1,800,000 ms. A non-number throws NumberFormatException. Zero or a
	    					// negative value makes Timer.scheduleAtFixedRate throw
	    					// IllegalArgumentException. Either one lands in the catch below, and
	    					// this job is not scheduled.
	    					if((schedulerInterval!=null) && (schedulerInterval !="")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60;}
	    					// The limit is stored as the raw string. Its format is only checked
	    					// later, where GetMinMaxRangeFromAM_managedobjectTable uses it.
	    					if((limit!=null) && (limit !="")) {limitForMismatchMOAndStrayMOSync=limit;}
	    					// A configured start time must have three colon-separated numeric
	    					// fields, because splitTime reads indexes 0 to 2. "22:00" throws
	    					// ArrayIndexOutOfBoundsException and the job is skipped.
	    					if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
	    	                // run() selects the job body by name.startsWith, so only the prefix
	    	                // before '#' matters. The appended startup date just makes the name
	    	                // distinct.
	    	                EEScheduler moScheduler = new EEScheduler("EE_MOResyncherAndStrayMORemover#" + new Date(), timeperiod);
	    	                // Each job gets its own Timer and therefore its own background thread,
	    	                // so a long run of one job does not delay the others.
	    	                java.util.Timer t = new java.util.Timer();
	    	                // splitTime returns today at the given time, or the same time tomorrow
	    	                // if that moment has already passed. For example, at 23:10 a start of
	    	                // 22:00:00 gives 22:00:00 on the next day.
	    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
	    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForMismatchMOAndStrayMOSync);	                
	    	                // Fixed-rate scheduling counts from firstTime. If one run takes longer
	    	                // than the period, the missed runs fire back to back to catch up,
	    	                // rather than drifting.
	    	                t.scheduleAtFixedRate(moScheduler, firstTime, timeperiod);                                                                                                                                                              

	    				}catch(Exception e) {
	    					e.printStackTrace();
	    					AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover - Exception while getting value from db : error :"+e.getMessage());
	    				}
	    			}catch(Exception w) {
	            		w.printStackTrace();
	            	}
	    		}
	    		
	    		
	    		//EEUnManagedNodesDataResync
	    		
	    		if(!isEEUnManagedNodesDataResyncEnabled) {
	    			try {
	    				// Same shape as the block above, but the limit is parsed to an int here,
	    				// at setup time.
	    				String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.unmanagednodes.resync.scheduler.interval");
	    				String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.unmanagednodes.resync.scheduler.starttime");
	    				String limit=DBUtil.getGlobalConfigValue("am.ee.unmanagednodes.resync.query.limit");
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" limit "+ limit);
	    	            long timeperiod = 1000 * 60 * 60 * 24;
	    	            // Default 22:30:00, thirty minutes after the default for the block above,
	    	            // before the per-server shift.
	    	            String defaultSchedulerStartTime=addMinutesToTimeString("22:30:00");
	    				try {
	    					if((schedulerInterval!=null) && (schedulerInterval !="")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60;}
	    					// Integer.parseInt runs before the timer is created, so a bad limit
	    					// prevents this job from being scheduled at all.
	    					if((limit!=null) && (limit !="")) {limitForUnManagedNodesQuerySync=Integer.parseInt(limit);}
	    					if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
	    	                // The name prefix "EEUnManagedNodesDataResync" is matched by the last
	    	                // but three branch of run().
	    	                EEScheduler unManagedScheduler = new EEScheduler("EEUnManagedNodesDataResync#" + new Date(), timeperiod);
	    	                java.util.Timer t = new java.util.Timer();
	    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
	    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForMismatchMOAndStrayMOSync);	                
	    	                t.scheduleAtFixedRate(unManagedScheduler, firstTime, timeperiod);                                                                                                                                                              

	    				}catch(Exception e) {
	    					e.printStackTrace();
	    					AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync - Exception while getting value from db : error :"+e.getMessage());
	    				}
	    			}catch(Exception w) {
	            		w.printStackTrace();
	            	}
	    		}
	    		
	    		

	    		//EEAlertMisMatchChecker
	    		if(! isEEAlertMisMatchCheckerDisabled && !isOutOfRange(false,false)) {
                    // This job also needs the Alert table's highest ID to be below the start id
                    // plus RANGE, checked by isOutOfRange(false,false) in the condition above.
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.scheduler.interval.in.min");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.query.batch.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker : From global table : schedulerInterval :"+schedulerInterval+" batch condition limit "+ limit);
                    long timeperiod = 1000 * 60 * 60 * 24;
    	            // Default 01:00:00, shifted per managed server index.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("01:00:00");
                    try {
                    	if ( (schedulerInterval !=null) && (schedulerInterval != "")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60;}
                    	// Stored as a string and passed unparsed to GetMinMaxRangeFromAlertTable
                    	// on each run.
                    	if ( (limit !=null) && (limit != "")) {limitForMisMatchAlertQuerySync = limit;}
                    	if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                // The EEAlertMisMatchChecker branch in run() pages over the Alert table
    	                // and builds SELECT queries for the mismatched IDs.
    	                EEScheduler mismatchScheduler = new EEScheduler("EEAlertMisMatchChecker#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForMisMatchAlertQuerySync);	                
    	                t.scheduleAtFixedRate(mismatchScheduler, firstTime, timeperiod);                                                                                                                                                              

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker - Exception while getting value from db : error :"+e.getMessage());
                    }
	    		}
	    		
	    		
	    		//EEAlertResyncher
	    		
	            if(isEEAlertResyncherEnabled && !isOutOfRange(false,false)) {
                    // This block runs only when am.ee.alert.resyncher.enabled is true, and only
                    // while the Alert table's max ID is in range.
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.alert.scheduler.interval");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.alert.query.resourceid.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.alert.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" batch condition limit "+ limit);
                    
    	            long timeperiod = 1000 * 60 * 60 * 24;
    	            // Unlike the other defaults, this one is not passed through
    	            // addMinutesToTimeString, so every managed server uses 23:55:00 unless the
    	            // start time is configured.
    	            String defaultSchedulerStartTime="23:55:00";
                    try {
                        if((schedulerInterval!=null) && (schedulerInterval !="")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60;}
                        // A non-numeric limit throws here and this job is not scheduled.
                        if((limit!=null) && (limit !="")) {limitForAlertQuerySync=Integer.parseInt(limit);}
                        if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                EEScheduler alertScheduler = new EEScheduler("EEAlertResyncher#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForMisMatchAlertQuerySync);	                
    	                t.scheduleAtFixedRate(alertScheduler, firstTime, timeperiod);                                                                                                                                                              

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher - Exception while getting value from db : error :"+e.getMessage());
                    }
	            }
	            
	            //EEParentChildMapperResyncer
	            
	            if(!isEEParentChildMapperResyncEnabled &&   (!isOutOfRange(false,true))) {
                    // isOutOfRange(false,true) checks the highest RELATIONSHIPID against (start id
                    // + RANGE) * 5, a wider bound than the other checks use.
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.pcm.scheduler.interval");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.pcm.query.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.pcm.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" batch condition limit "+ limit);

    	            long timeperiod = 1000 * 60 * 60 * 24;
    	            // Default 02:00:00, shifted per managed server index.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("02:00:00");
                    try {
                    	if ( (schedulerInterval !=null) && (schedulerInterval != "")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60;}
                    	if ( (limit !=null) && (limit != "")) {limitForPcmQuerySync = limit;}
                    	if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                EEScheduler pcmScheduler = new EEScheduler("EEParentChildMapperResyncer#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForPcmQuerySync);	                
    	                t.scheduleAtFixedRate(pcmScheduler, firstTime, timeperiod);                                                                                                                                                                                      

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer - Exception while getting value from db : error :"+e.getMessage());
                    }
	            }
	            
	          //EEMODowntimeDataResyncer

                if(!isEEMODowntimeDataResyncEnabled ) {
                    // This job has no range check. Its run also does no id-range paging: it pages
                    // the downtime table by (DOWNTIME, RESID).
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.downtimedata.scheduler.interval");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.downtimedata.query.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.downtimedata.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" batch condition limit "+ limit);
    	            long timeperiod = 1000 * 60 * 60 * 24;
    	            // Default 23:00:00, shifted per managed server index.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("23:00:00");
                    try {
                        if ( (schedulerInterval !=null) && (schedulerInterval != "")){timeperiod=Long.parseLong(schedulerInterval.trim()); timeperiod=timeperiod*1000*60;}
                        // This value is parsed later, inside each run, and not here.
                        if ( (limit !=null) && (limit != "")) {limitForDowntimeQuerySync = limit;}
                        if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                EEScheduler downtimeScheduler = new EEScheduler("EEMODowntimeDataResyncer#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForPcmQuerySync);	                
    	                t.scheduleAtFixedRate(downtimeScheduler, firstTime, timeperiod);                                                                                                                                                                                      

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer - Exception while getting value from db : error :"+e.getMessage());
                    }
                }

	            //EEMOAttributeDataResyncer

                if(!isEEAttributeTableResyncDisabled) {
                    // The attribute and attribute-ext jobs default to a weekly period instead of a
                    // daily one.
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.amattribute.scheduler.interval");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.amattribute.query.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.amattribute.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" batch condition limit "+ limit);
    	            // 1000*60*60*24*7 = 604,800,000 ms, one week. It still fits in int arithmetic.
    	            long timeperiod = 1000 * 60 * 60 * 24 * 7;
    	            // Default 03:00:00, shifted per managed server index.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("03:00:00");
                    try {
                        if ( (schedulerInterval !=null) && (schedulerInterval != "")) {timeperiod=Long.parseLong(schedulerInterval.trim()); timeperiod=timeperiod*1000*60 ; }
                        if ( (limit !=null) && (limit != "")) {limitForAttributeQuerySync = limit;}
                        if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                EEScheduler attributeScheduler = new EEScheduler("EEMOAttributeDataResyncer#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForAttributeQuerySync);	                
    	                t.scheduleAtFixedRate(attributeScheduler, firstTime, timeperiod);                                                                                                                                                                                      

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer - Exception while getting value from db : error :"+e.getMessage());
                    }
                }
                
                //EEMOAttributeExtDataResyncer

                if(!isEEAttributeExtTableResyncDisabled) {
                    // Same shape as the attribute block, but for AM_ATTRIBUTES_EXT.
                    String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.scheduler.interval");
                    String limit=DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.query.limit");
                    String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime+" batch condition limit "+ limit);
    	            long timeperiod = 1000 * 60 * 60 * 24 * 7;
    	            // Default 03:30:00, thirty minutes after the attribute job's default before
    	            // the per-server shift.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("03:30:00");
                    try {
                        if ( (schedulerInterval !=null) && (schedulerInterval != "")) {timeperiod=Long.parseLong(schedulerInterval.trim());timeperiod=timeperiod*1000*60 ; }
                        if ( (limit !=null) && (limit != "")) {limitForAttributeExtQuerySync = limit;}
                        if((schedulerStartTime!=null) && (schedulerStartTime !="")) {defaultSchedulerStartTime=schedulerStartTime;}
    	                EEScheduler attributeExtScheduler = new EEScheduler("EEMOAttributeExtDataResyncer#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                Date firstTime =  splitTime(defaultSchedulerStartTime);
    	    	    	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForAttributeExtQuerySync);	                
    	                t.scheduleAtFixedRate(attributeExtScheduler, firstTime, timeperiod);                                                                                                                                                                                      

                    }catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer - Exception while getting value from db : error :"+e.getMessage());
                    }
                }
                
                //EEReportResyncer
                if(!isEEReportcheckAndResyncDisabled) {
                    // The report job reads its three settings with getGlobalConfigValuesFromDB and
                    // validates each one, so a bad value falls back to its default instead of
                    // stopping the job.
                    String schedulerInterval=DBUtil.getGlobalConfigValuesFromDB("am.ee.report.scheduler.interval.day"); //No I18N
                    String schedulerStartTime=DBUtil.getGlobalConfigValuesFromDB("am.ee.report.scheduler.starttime");//No I18N
                    String schedulerStartDay=DBUtil.getGlobalConfigValuesFromDB("am.ee.report.scheduler.start.day"); //No I18N

                    AMLog.logResyncDebug("[EEResyncScheduler] isEEReportcheckAndResyncEnabled : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime :" + schedulerStartTime+" schedulerStartDay : "+ schedulerStartDay);            		            		    	           
    	            // The weekly default only applies when the configured interval is missing or
    	            // rejected below.
    	            long timeperiod = 1000 * 60 * 60 * 24 * 7;// one week in milliseconds
    	            // Default 00:30:00, shifted per managed server index.
    	            String defaultSchedulerStartTime=addMinutesToTimeString("00:30:00");
    	            // Day numbers follow java.time.DayOfWeek, where 1 is Monday and 7 is Sunday,
    	            // so the default first run is on a Sunday.
    	            int defaultSchedulerStartDay = 7;

                    try {
                        if((schedulerInterval!=null) && (schedulerInterval !="")) {
                            try {
                                long timeperiodTemp = Long.parseLong(schedulerInterval.trim());
                                // The configured value is converted as minutes. For example, 60
                                // becomes 3,600,000 ms, while 0 or 500 are ignored and leave the
                                // one-week period in place.
                                if( timeperiodTemp > 0 && timeperiodTemp <= 180) { // 180 max
                                    timeperiod = timeperiodTemp * 1000 * 60 ;
                                }
                            } catch(Exception e ) {
                                // A non-numeric interval is only logged, and scheduling continues
                                // with the default.
                                AMLog.logResyncDebug(" [EEResyncScheduler] EEReportResyncer | Error while parsing the schedulerInterval global config value. Error :"+ e.getMessage());
                            }
                        }

                        if((schedulerStartTime!=null) && (schedulerStartTime !="")) {
                            defaultSchedulerStartTime=schedulerStartTime;
                        }

                        if((schedulerStartDay!=null) && (schedulerStartDay !="")) {
                            try {
                                // Values outside 1 to 7 are ignored. DayOfWeek.of would throw for
                                // them in calculateInitialDelay.
                                int defaultSchedulerStartDayTemp = Integer.parseInt(schedulerStartDay.trim());
                                if( defaultSchedulerStartDayTemp > 0  && defaultSchedulerStartDayTemp <= 7) { // 7 day max
                                    defaultSchedulerStartDay = defaultSchedulerStartDayTemp;
                                }
                            } catch(Exception e) {
                                AMLog.logResyncDebug(" [EEResyncScheduler] EEReportResyncer | Error while parsing the defaultSchedulerStartDay global config value. Error :"+ e.getMessage());
                            }
                        }
                        
                        // calculateInitialDelay gives the next occurrence of that weekday at that
                        // time, unlike splitTime, which only looks at today and tomorrow.
                        Date firstTime = calculateInitialDelay( defaultSchedulerStartTime, defaultSchedulerStartDay);
                        EEScheduler reportScheduler = new EEScheduler("EEReportResyncer#" + new Date(), timeperiod);
    	                java.util.Timer t = new java.util.Timer();
    	                AMLog.logResyncDebug("[EEResyncScheduler] EEReportResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min");	                
    	                t.scheduleAtFixedRate(reportScheduler, firstTime, timeperiod);                                                                                                                                                                                      
                    } catch(Exception e) {
                    	e.printStackTrace();
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEReportResyncer - Exception while getting value from db : error :"+e.getMessage());
                    }
	            }

                // EECollectDataResyncer
                if(!isEECollectdataResyncDisabled) {
                    // This block tests its strings with isEmpty and checks the interval's range. A
                    // value outside the range falls back to the default instead of disabling the
                    // job.
                    String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.collectdata.scheduler.interval.min");
                    String limit = DBUtil.getGlobalConfigValue("am.ee.collectdata.query.limit");
                    String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.collectdata.scheduler.starttime");
                    AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer : From global table : schedulerInterval :" + schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);

                    // Defaults to 24 hours if schedulerInterval is not provided or is invalid. e.g. 60 minutes => 1 hour, 1440 minutes => 24 hours, 43200 minutes => 30 day
                    long timeperiod = 1000 * 60 * 60 * 24;
                    // Default 04:00:00, shifted per managed server index.
                    String defaultSchedulerStartTime = addMinutesToTimeString("04:00:00");
                    try {
                        if (schedulerInterval != null && !(schedulerInterval.isEmpty())) {
                            timeperiod = Long.parseLong(schedulerInterval.trim());
                            // For example, "4" falls back to 86,400,000 ms, while "43200" is
                            // accepted and becomes 2,592,000,000 ms. A non-numeric value still
                            // throws and skips the job.
                            if (timeperiod >= 5 && timeperiod <= 60 * 24 * 30) { // Minimum 5 minutes and Maximum 30 days
                                timeperiod = timeperiod * 1000 * 60;
                            } else {
                                timeperiod = 1000 * 60 * 60 * 24;
                                AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer : Invalid schedulerInterval value. It should be between 5 minutes and 30 days. Using default value of 24 hours.");
                            }
                        }
                        if (limit != null && !(limit.isEmpty())) {
                            limitForCollectDataQuerySync = limit;
                        }
                        if (schedulerStartTime != null && !(schedulerStartTime.isEmpty())) {
                            defaultSchedulerStartTime = schedulerStartTime;
                        }
                        EEScheduler collectDataScheduler = new EEScheduler("EECollectDataResyncer#" + new Date(), timeperiod);
                        java.util.Timer t = new java.util.Timer();
                        Date firstTime = splitTime(defaultSchedulerStartTime);
                        AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : " + limitForCollectDataQuerySync);
                        t.scheduleAtFixedRate(collectDataScheduler, firstTime, timeperiod);
                    }catch(Exception e) {
                        e.printStackTrace();
                        AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - Exception while getting value from db : error :" + e.getMessage());
                    }
                }
	        } else {
	        	// Reached when the AM_ManagedObject check on entry fails; no job is scheduled in
	        	// that case.
	        	AMLog.logResyncDebug("[EEResyncScheduler] initiateEEScheduler : AM_PARENTCHILDMAPPER table is out of range . please check the amserver.props file and check max resourceId of the AM_Managedobject table");
	        }
    	}catch(Exception ex) {
    		// Catches failures from the flag reads or the first range check.
    		ex.printStackTrace();
    		AMLog.logResyncDebug("[EEResyncScheduler] initiateEEScheduler : Exception :"+ex.getMessage());
    	}
	}

    /**
     * Schedules the EEReportResyncForDirectMssqlResyncer job, which is not started by
     * initiateEEScheduler and must be called on its own. The interval has no range check, and a
     * parse or scheduling error is only logged.
     */
    public static void reportResyncForDirectMssql() {
        String schedulerInterval=DBUtil.getGlobalConfigValue("am.ee.report.resync.direct.scheduler.interval");
        String schedulerStartTime=DBUtil.getGlobalConfigValue("am.ee.report.resync.direct.scheduler.starttime");
        AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer : From global table : schedulerInterval :"+schedulerInterval+" schedulerStartTime " + schedulerStartTime );

        // Defaults to 24 hours if schedulerInterval is not provided. e.g. 60 minutes => 1 hour, 1440 minutes => 24 hours, 43200 minutes => 30 day
        long timeperiod = 1000 * 60 * 60 * 24;
        // Default 00:30:00, shifted per managed server index, the same default as the weekly
        // report job.
        String defaultSchedulerStartTime=addMinutesToTimeString("00:30:00");
        try {
            if((schedulerInterval!=null) && (schedulerInterval !="")){
                timeperiod=Long.parseLong(schedulerInterval.trim());
                // "1440" becomes 86,400,000 ms; the value is treated as minutes.
                timeperiod=timeperiod*1000*60;
            }
            if((schedulerStartTime!=null) && (schedulerStartTime !="")) {
                defaultSchedulerStartTime=schedulerStartTime;
            }
            // The name prefixes used in this class differ from each other, so none is a prefix of
            // another. For example, "EEReportResyncFor..." and "EEReportResyncer" split at the
            // character after "EEReportResync". The order of the else-if chain in run() therefore
            // does not change which branch runs.
            EEScheduler directMssqlScheduler = new EEScheduler("EEReportResyncForDirectMssqlResyncer#" + new Date(), timeperiod);
            java.util.Timer t = new java.util.Timer();
            Date firstTime =  splitTime(defaultSchedulerStartTime);
            AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer - First schedule will schedule at :"+firstTime +" min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod)+" min | with limit : " + limitForPcmQuerySync);
            t.scheduleAtFixedRate(directMssqlScheduler, firstTime, timeperiod);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer - Exception while start EEReportResyncForDirectMssqlResyncer scheduler : error :"+e.getMessage());
        }
    }

	/**
	 * TimerTask for one job. Its name selects the job body in run(), and its period is used only
	 * to log when the next run is due; the Timer itself owns the real schedule.
	 */
	private static class EEScheduler extends TimerTask {
        /**
         * Name given at construction. The part before '#' must match one of the prefixes tested in
         * run().
         */
        private String name;
        /**
         * Period in milliseconds, the same value passed to scheduleAtFixedRate.
         */
        private long period;

        public EEScheduler(String schedulerName,long timeperiod){
           this.name=schedulerName;
           this.period=timeperiod;
        }

        /**
         * Dispatches on the name prefix. Each branch catches its own exceptions, so a failure ends
         * only the current run. An unchecked exception that leaves run() would end this job's
         * Timer thread and every later run of the job.
         */
        public void run() {
        	if(name.startsWith("EE_MOResyncherAndStrayMORemover")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover - started at : "+new Date());
        		String res=null;
        		HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Paging starts from this server's distributed start id and continues while the
                // last batch maximum is below the table maximum.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                Boolean isFirstRequest = true;
                List<String> resyncResIdList = new ArrayList<String>();
        		try {
        			// The maximum is parsed as an int. A RESOURCEID above 2,147,483,647 throws
        			// here, and the run ends in the outer catch without sending any request.
        			long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_ManagedObject"));
        			// The loop ends when the batch maximum reaches the table maximum, or after
        			// exceptionLimit failed batches. With the default limit of 3, the third
        			// failure stops the run.
        			while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
    					try {
    						// The call receives only the limit, so the position between batches is
    						// held outside this method. The finally block below resets
    						// EnterpriseUtil.maxResourceId to the start id so that the next run
    						// begins again from the start.
    						Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAM_managedobjectTable(limitForMismatchMOAndStrayMOSync);
	    					if((mapResult != null) && (mapResult.size()>0)) {
			    				// lastMaxId moves forward before the request, so a failed request
			    				// still lets the loop go on to the next batch.
			    				lastMaxId = Long.parseLong(mapResult.get("maxResourceId"));			    				    								
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingMoAndDeleteStrayMO";
			    				Map<String, String> paramMap = new HashMap<>();			    				
								// Only the first request sends the distributed start id as its
								// lower bound; later requests send the batch's own minimum. For
								// example, a start id of 5000 and a first batch minimum of 5012
								// send 5000, and after that each batch's minimum is sent.
								paramMap.put("minResourceId", isFirstRequest ? String.valueOf(EnterpriseUtil.getDistributedStartResourceId()) : mapResult.get("minResourceId"));
			    				paramMap.put("maxResourceId", mapResult.get("maxResourceId"));
			    				paramMap.put("resourceIdListFromManagedServer",mapResult.get("resourceIdList"));
			    				// "-1" is sent when the range map has no moNameList entry.
			    				paramMap.put("moDisplayNameListFromManagedServer", mapResult.getOrDefault("moNameList","-1"));
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover : statuscode : "+rsp.getResponseCode());
								// A 200 response must be a JSON array of strings, and all of them
								// are kept. Statuses from 201 to 399 neither add ids nor count as
								// failures.
								if(rsp.getResponseCode()==200) {
									res = rsp.getResponse();						 
				                    toReturn = new JSONArray(res);
				                    for (int i = 0; i < toReturn.length(); i++) {
				                        resyncResIdList.add(toReturn.getString(i));
				                    }				                    
				                    AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover :"+resyncResIdList.toString());
								}else if(rsp.getResponseCode()>=400) {
									exceptionCount++;
								}		    					   		    							                     
	    					}
    					}catch(Exception e) {
    						e.printStackTrace();
    						exceptionCount++;
    						AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
    					}finally {
    						// The flag is cleared in finally, so even a failed first request makes
    						// later batches send their own minimum.
    						if(isFirstRequest) {
    							isFirstRequest = false;
    						}
				    	}
					}	
	                // The shared missing-MO list is replaced only when this run found ids. A run
	                // that finds none leaves the previous list in place.
	                if(resyncResIdList.size()>0) {	                	
	                    EnterpriseUtil.getMissingMOList().clear();
	                    EnterpriseUtil.setMissingMOList(resyncResIdList);
	                    AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover -  resyncResIdList "+resyncResIdList.toString());
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	                if(e instanceof JSONException) {
	                    AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover -  JSONException occured for res : " + res);
	                }
	            }
	            finally {
	                // Runs on every exit path, so a failure partway through cannot leave the
	                // cursor in the middle of the range for the next run.
	                EnterpriseUtil.maxResourceId=EnterpriseUtil.getDistributedStartResourceId();
	                try {
		            	// Used only for the log line; the Timer decides the actual next run.
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EE_MOResyncherAndStrayMORemover -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}	            	
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }
	            
        	}else if(name.startsWith("EEAlertMisMatchChecker")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker - started at : "+new Date());
        		String res=null;
                HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Paging over Alert IDs follows the same loop as the MO job, but the batch map is
                // sent whole as JSON.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                int misMatchCount=0;
                try {
	                // Parsed as an int, so an Alert ID above 2,147,483,647 ends the run in the
	                // outer catch.
	                long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from Alert"));
	                List<String> QueryList = new ArrayList<String>();

	                while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
	                	try {
	                		// The returned map supplies minId and maxId. The whole map, including
	                		// those two keys, is also serialized below as
	                		// alertDataFromManagedServer.
	                		Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAlertTable(limitForMisMatchAlertQuerySync);
	        				
	        				if((mapResult != null) && (mapResult.size()>0)) {
	        					lastMaxId = Long.parseLong(mapResult.get("maxId"));
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMisMatchAlertId";
			    				Map<String, String> paramMap = new HashMap<>();
			    				Gson gson = new Gson();
			    				paramMap.put("minId", mapResult.get("minId"));
			    				paramMap.put("maxId", mapResult.get("maxId"));
			    				// The TypeToken tells Gson to serialize the value as a Map<String,
			    				// String>.
			    				String json = gson.toJson(mapResult,new TypeToken<Map<String, String>>() {}.getType());
			    				paramMap.put("alertDataFromManagedServer",json);
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EEAlertMisMatchChecker : statuscode : "+rsp.getResponseCode());	                        
			    				// Only status 200 is processed here. Unlike the MO job, other
			    				// statuses do not count toward exceptionLimit, and the loop simply
			    				// moves on to the next batch.
			    				if(rsp.getResponseCode()==200) {
		                        
			                        res = rsp.getResponse();
			    					 toReturn = new JSONArray(res);
			                        List<String> list = new ArrayList<String>();
			                        for (int i = 0; i < toReturn.length(); i++) {
			                        	// Each element of the response is an object whose "id"
			                        	// field is kept.
			                        	list.add(toReturn.getJSONObject(i).getString("id"));
			                        }
			                        if(list.size()>0) {			                        	
			                        	misMatchCount+=list.size();
			                        	// One SELECT is built per batch that had mismatches. For
			                        	// example, three batches with 4, 0 and 2 mismatches give
			                        	// two queries and a misMatchCount of 6.
			                        	String idList = EnterpriseUtil.convertListToBuffer(list);
			                        	String sql="SELECT * FROM Alert WHERE ID IN ("+idList+")";
			                        	QueryList.add(sql);
			                        }
			    				}			                    			                    
		                    }
	                	}catch(Exception e) {
	                		e.printStackTrace();
	                		exceptionCount++;
	    					// Logged for every failed batch; the loop stops only when
	    					// exceptionCount reaches exceptionLimit.
	    					AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker -  reached the exception limit. so terminate the loop : Error message"+e.getMessage());
	                	}
	                }
	                
	                // Unlike the MO job, an empty result clears the shared query list, so stale
	                // queries from an earlier run are dropped.
	                if(QueryList.size()>0) {	                	
	                	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker -  Total misMatchCount :"+misMatchCount+" QueryList "+QueryList.toString());
	                    EnterpriseUtil.getMisMatchAlertQueryList().clear();
	                    EnterpriseUtil.setMisMatchAlertQueryList(QueryList);
	                    EnterpriseUtil.maxId=EnterpriseUtil.getDistributedStartResourceId();
	                }else {
	                	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker -  QueryList is empty hence clearing the MisMatchAlertQueryList : Query List size "+QueryList.size());
	                	EnterpriseUtil.getMisMatchAlertQueryList().clear();
	                	EnterpriseUtil.maxId=EnterpriseUtil.getDistributedStartResourceId();	                	
	                }
                }catch (Exception e) {
                    e.printStackTrace();
                    if(e instanceof JSONException) {
                        AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker -  JSONException occured for res : " + res);
                    }
                }
                finally {
	                // Repeated in finally so that the cursor reset also happens when the try block
	                // throws.
	                EnterpriseUtil.maxId=EnterpriseUtil.getDistributedStartResourceId();
	                try {
	                	String nextSchedule=addMilliSecondToCurrentDate(period);
                    	AMLog.logResyncDebug("[EEResyncScheduler] EEAlertMisMatchChecker -  next schedule at " +nextSchedule);
	            		if(rsp != null) {
                        rsp.getInputStream().close();
	            		}
                    }catch(Exception e) {
                    	e.printStackTrace();
                    }
	            }
        		
        	}else if(name.startsWith("EEAlertResyncher")) {
        	    // This job makes a single request with no parameters and no paging. The server
        	    // returns the monitor resource ids, which are grouped into chunks of
        	    // limitForAlertQuerySync.
        	    try{
                    AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher - started at : "+new Date());
                       JSONArray toReturn = null;
                       String res=null;
                       HTTPResponse rsp = null;
                       try {
                           String requestUri = "/AppManager/json/ApmAdminServices/GetAllMonitorResourceIdWithOutAlert";
                           Map<String, String> paramMap = new HashMap<>();
                           rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
                           AMLog.logResyncDebug("[EEResychScheduler] EEAlertResyncher : statuscode : "+rsp.getResponseCode());
                           if(rsp.getResponseCode()==200) {                                                      

                               res = rsp.getResponse();
                               toReturn = new JSONArray(res);
                               List<String> list = new ArrayList<String>();
                               List<String> QueryList = new ArrayList<String>();
                               int count=0;
                               for (int i = 0; i < toReturn.length(); i++) {
                                   // Each response element must be an object with a "resourceid"
                                   // field; otherwise getString throws and the run ends in the
                                   // catch below.
                                   list.add(toReturn.getJSONObject(i).getString("resourceid"));
                                   count++;
                                   AMLog.info("[EEResyncScheduler] EEAlertResyncher : count : "+count + " limit :" + limitForAlertQuerySync);
                                   // The test is for equality, so a limit of 0 or less never
                                   // matches, and all the ids end up in the single trailing query.
                                   if(count==limitForAlertQuerySync) {
                                       AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : limit reached so setting to list");
                                       String resIds = EnterpriseUtil.convertListToBuffer(list);
                                       String sql="SELECT * FROM Alert WHERE SOURCE IN ("+resIds+")";
                                       QueryList.add(sql);
                                       list.clear();
                                       count=0;
                                   }
                               }
                               // Holds the ids left after the last full chunk. For example, 250
                               // ids with a limit of 100 leave 50 here.
                               if(list.size()>0) {
                                   AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : Setting remaining queries in list : "+list.toString());
                                   String resIds = EnterpriseUtil.convertListToBuffer(list);
                                   String sql="SELECT * FROM Alert WHERE SOURCE IN ("+resIds+")";
                                   QueryList.add(sql);
                               }
                               if(QueryList.size()>0) {
                                   // Lists from more than 500 response elements are not logged, to
                                   // keep the log lines short.
                                   if(toReturn.length()>500) {
                                       AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : QueryList : skipping to print since result from admin since the lenght is greater than 500");
                                   }
                                   else
                                       AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : Final list in QueryList : "+QueryList.toString());
                                   
                                   // The previous query list is replaced. A non-200 response skips
                                   // this block and leaves the old list unchanged.
                                   EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
                                   EnterpriseUtil.setMissingAlertMonitorResourceId(QueryList);
                                   if(toReturn.length()>500) {
                                       AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : Query list in MissingAlertMonitorResourceId : skipping to print since result from admin since the lenght is greater than 500");
                                   }else {
                                       AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : Query list in MissingAlertMonitorResourceId : "+EnterpriseUtil.getMissingAlertMonitorResourceId().toString());
                                   }
                               }else {
                                   AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher : no data from admin server : "+QueryList.toString());
                                   // A 200 response with no ids clears the shared list.
                                   EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
                               }
                           }
                       }catch (Exception e) {
                           e.printStackTrace();
                           if(e instanceof JSONException) {
                               AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher -  JSONException occured for res : " + res);
                           }
                       }
                       finally {
                           try {
                               String nextSchedule=addMilliSecondToCurrentDate(period);
                               AMLog.logResyncDebug("[EEResyncScheduler] EEAlertResyncher -  next schedule at " +nextSchedule);
                               if(rsp != null) {
                                   rsp.getInputStream().close();
                               }
                           }catch(Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
                   catch(Exception ex) {
                       ex.printStackTrace();
                   }
        	}else if(name.startsWith("EEParentChildMapperResyncer")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer - started at : "+new Date());
        		String res=null;
        		HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Pages over RELATIONSHIPID with the same loop shape as the MO job, but without
                // the special first-request lower bound.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                List<String> resyncRelationshipIdList = new ArrayList<String>();
        		try {
        			// Parsed as an int, so a RELATIONSHIPID above 2,147,483,647 ends the run in
        			// the outer catch.
        			long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER"));
        			while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
    					try {
    						// The returned map supplies minRelationshipId, maxRelationshipId and
    						// relationshipIdList, which are forwarded as they are.
    						Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromPcmTable(limitForPcmQuerySync);
	    					if((mapResult != null) && (mapResult.size()>0)) {
			    				lastMaxId = Long.parseLong(mapResult.get("maxRelationshipId"));			    				    								
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingPcmId";
			    				Map<String, String> paramMap = new HashMap<>();
			    				paramMap.put("minRelationshipId", mapResult.get("minRelationshipId"));
			    				paramMap.put("maxRelationshipId", mapResult.get("maxRelationshipId"));
			    				paramMap.put("relationshipIdListFromManagedServer",mapResult.get("relationshipIdList"));
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EEParentChildMapperResyncer : statuscode : "+rsp.getResponseCode());
								if(rsp.getResponseCode()==200) {
									res = rsp.getResponse();						 
				                    toReturn = new JSONArray(res);
				                    for (int i = 0; i < toReturn.length(); i++) {
				                        resyncRelationshipIdList.add(toReturn.getString(i));
				                    }				                    
				                    AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer :"+resyncRelationshipIdList.toString());
								}else if(rsp.getResponseCode()>=400) {
									exceptionCount++;
								}		    					   		    							                     
	    					}
    					}catch(Exception e) {
    						e.printStackTrace();
    						exceptionCount++;
    						AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
    					}
					}	
	                // The shared PCM list is replaced only when ids were found; otherwise the
	                // previous list stays.
	                if(resyncRelationshipIdList.size()>0) {	                	
	                    EnterpriseUtil.getMissingPCMList().clear();
	                    EnterpriseUtil.setMissingPCMList(resyncRelationshipIdList);
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer -  resyncRelationshipIdList "+resyncRelationshipIdList.toString());
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	                if(e instanceof JSONException) {
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer -  JSONException occured for res : " + res);
	                }
	            }
	            finally {
	                // The PCM cursor is reset to "0", not to the distributed start id as the MO
	                // and unmanaged nodes jobs do.
	                EnterpriseUtil.maxRelationshipId = "0";
	                try {
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EEParentChildMapperResyncer -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}	            	
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }
        	}else if(name.startsWith("EEMODowntimeDataResyncer")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer - started at : "+new Date());
        		String res=null;
                ResultSet rs=null;
                PreparedStatement ps = null;
                HTTPResponse rsp = null;
        		try {
                    // When direct sync is enabled, the table is copied through CommDBUtil and the
                    // HTTP comparison is skipped. The return still runs the outer finally, so the
                    // next-run log line is written.
                    if(CommDBUtil.isDirectMssqlSyncEnabled) {
                        CommDBUtil.executeDirectMssqlToMssqlQuery("AM_MO_DowntimeData");
                        AMLog.logResyncDebug("[EEResychScheduler] EEMODowntimeDataResyncer : Direct resync completed");
                        return;
                    }
        		    List<String> list = new ArrayList<String>();
                String requestUri = "/AppManager/json/ApmAdminServices/getMissedDowntimeData";
                // The cursor starts at (0, Long.MAX_VALUE). The first query then reduces to
                // DOWNTIME > 0, because no RESID is greater than Long.MAX_VALUE. Later cursors
                // hold a DOWNTIME above 0, so rows with a DOWNTIME of 0 or less are never fetched.
                long lastDownTime=0;
                long lastResId=Long.MAX_VALUE;
                int count;
                // Keyset paging on DOWNTIME and RESID. Each batch takes the next limit rows after
                // the last (DOWNTIME, RESID) sent, so rows that share a DOWNTIME value with the last
                // row of a batch are fetched in the next batch.
                while(true) {
                    try {
                    // For example, with a limit of 2 and rows at DOWNTIME 5 with RESID 100, 101
                    // and 102, the first batch returns 100 and 101 and leaves the cursor at (5,
                    // 101). The second batch then matches DOWNTIME = 5 AND RESID > 101 and returns
                    // 102.
                    String query = "SELECT RESID,DOWNTIME,UPTIME FROM AM_MO_DowntimeData WHERE (DOWNTIME > ? OR (DOWNTIME = ? AND RESID > ?)) ORDER BY DOWNTIME ASC, RESID ASC";
                    // Long.parseLong rejects a non-numeric limit before any statement is prepared,
                    // which ends the run in the outer catch.
                    query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limitForDowntimeQuerySync))); //No I18N
                    count =0;
                    StringBuilder dataList = new StringBuilder();
                    Map<String, String> params = new HashMap<>();
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, lastDownTime);
                    ps.setLong(2, lastDownTime);
                    ps.setLong(3, lastResId);
                    rs=AMConnectionPool.executeQuery(ps); 
                    // The cursor value sent is the one from before this batch, because it is put
                    // into params before the loop below advances it.
                    params.put("lastDownTime", lastDownTime+""); //No I18N
                    params.put("limitForQuerySync", limitForDowntimeQuerySync); //No I18N
                    while(rs.next()){
                        // Each row is encoded as RESID_DOWNTIME_UPTIME followed by a comma, so the
                        // string ends with a comma. For example: "7_1000_2000,8_1500_2600,".
                        dataList.append(rs.getString("RESID")+"_"+rs.getString("DOWNTIME")+"_"+rs.getString("UPTIME"));
                        dataList.append(",");
                        // The cursor ends on the last row read, which is the highest (DOWNTIME,
                        // RESID) pair in the batch because of the ORDER BY.
                        lastDownTime = rs.getLong("DOWNTIME");
                        lastResId = rs.getLong("RESID");
                        count++;
                    }
                    params.put("downtimeData",dataList.toString());
                    // send dataList to admin server and add the returned data to list 
                    rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, params).getCentralServerResponse();
                    AMLog.logResyncDebug("[EEResychScheduler] EEMODowntimeDataResyncer : statuscode : "+rsp.getResponseCode());
                    // A non-200 status ends paging. Ids gathered in earlier batches are dropped,
                    // because they are only stored when the last batch is reached.
                    if(rsp.getResponseCode()!=200) {
                        break;
                    }
                    res = rsp.getResponse();
                    JSONArray misMatchData = new JSONArray(res);
                    for (int i = 0; i < misMatchData.length(); i++) {
                        // Only the first two underscore-separated fields of each element are kept.
                        // For example, "7_1000_2000" becomes "7_1000". An element with no
                        // underscore throws and ends the run.
                        String temp[] = misMatchData.getString(i).split("_");
                        list.add(temp[0]+"_"+temp[1]);
                    }
                
                    // A batch with fewer rows than the limit is the last one. With a limit of 1000
                    // and 2,350 rows, the batches are 1000, 1000 and 350. With exactly 2,000 rows,
                    // a third request is sent with empty downtimeData before paging stops.
                    if(count< Integer.parseInt(limitForDowntimeQuerySync)) {
                        // The shared list is replaced only when the server reported missed data;
                        // otherwise the previous list stays.
                        if(!list.isEmpty()){
                            EnterpriseUtil.getMissedDowntimeDataList().clear();
                            EnterpriseUtil.setMissedDowntimeDataList(list);
    		               }
                            break;
                        }
                    } finally {
                        // Runs for every batch, including the break paths, because rs and ps are
                        // reassigned on each pass of the loop.
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    }
                }

	            }catch (Exception e) {
					e.printStackTrace();
					AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer -  respones : " + res + " Error ::"+e.getMessage());
	            }
	            finally {
	                try {
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EEMODowntimeDataResyncer -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }    		
        	}else if(name.startsWith("EEMOAttributeDataResyncer")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer - started at : "+new Date());
        		String res=null;
        		HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Pages over AM_ATTRIBUTES ATTRIBUTEID with the same loop as the PCM job.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                List<String> resyncAttributeIdList = new ArrayList<String>();
        		try {
        			// Parsed as an int, so an ATTRIBUTEID above 2,147,483,647 ends the run in the
        			// outer catch.
        			long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) from AM_ATTRIBUTES"));
        			while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
    					try {
    						Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAMAttributeTable(limitForAttributeQuerySync);
	    					if((mapResult != null) && (mapResult.size()>0)) {
			    				lastMaxId = Long.parseLong(mapResult.get("maxAMAttributeId"));			    				    								
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingAttrId";
			    				Map<String, String> paramMap = new HashMap<>();
			    				paramMap.put("minAMAttributeId", mapResult.get("minAMAttributeId"));
			    				paramMap.put("maxAMAttributeId", mapResult.get("maxAMAttributeId"));
			    				paramMap.put("attributeIdListFromManagedServer",mapResult.get("attributeIdList"));
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EEMOAttributeDataResyncer : statuscode : "+rsp.getResponseCode());
								if(rsp.getResponseCode()==200) {
									res = rsp.getResponse();
									// The body is checked with isValidJson before it is parsed,
									// and null or empty elements are skipped. Unlike the MO and
									// PCM jobs, a malformed body adds nothing here and does not
									// end the run.
									if(EnterpriseUtil.isValidJson(res)) {
										toReturn = new JSONArray(res);
										for (int i = 0; i < toReturn.length(); i++) {
											if(toReturn.getString(i)!=null && !toReturn.getString(i).isEmpty()) {
												resyncAttributeIdList.add(toReturn.getString(i));
											}
										}
									}
								}else if(rsp.getResponseCode()>=400) {
									exceptionCount++;
								}		    					   		    							                     
	    					}
    					}catch(Exception e) {
    						e.printStackTrace();
    						exceptionCount++;
    						AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
    					}
					}	
	                // The shared attribute list is replaced only when ids were found.
	                if(resyncAttributeIdList.size()>0) {	                	
	                    EnterpriseUtil.getMissingAttributeIdList().clear();
	                    EnterpriseUtil.setMissingAttributeIdList(resyncAttributeIdList);
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer -  resyncAttributeIdList "+resyncAttributeIdList.toString());
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	                if(e instanceof JSONException) {
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer -  JSONException occured for res : " + res);
	                }
	            }
	            finally {
	                // The attribute cursor is reset to "0" after every run.
	                EnterpriseUtil.maxAMAttributeId="0";
	                try {
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeDataResyncer -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}	            	
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }
        	}else if(name.startsWith("EEMOAttributeExtDataResyncer")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer - started at : "+new Date());
        		String res=null;
        		HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Pages over AM_ATTRIBUTES_EXT ATTRIBUTEID with the same loop and the same
                // validation as the attribute job.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                List<String> resyncAttributeExtIdList = new ArrayList<String>();
        		try {
        			// Parsed as an int, so an ATTRIBUTEID above 2,147,483,647 ends the run in the
        			// outer catch.
        			long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) from AM_ATTRIBUTES_EXT"));
        			while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
    					try {
    						Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAMAttributeExtTable(limitForAttributeExtQuerySync);
	    					if((mapResult != null) && (mapResult.size()>0)) {
			    				lastMaxId = Long.parseLong(mapResult.get("maxAMAttributeExtId"));			    				    								
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingAttrExtId";
			    				Map<String, String> paramMap = new HashMap<>();
			    				paramMap.put("minAMAttributeExtId", mapResult.get("minAMAttributeExtId"));
			    				paramMap.put("maxAMAttributeExtId", mapResult.get("maxAMAttributeExtId"));
			    				paramMap.put("attributeExtIdListFromManagedServer",mapResult.get("attributeExtIdList"));
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EEMOAttributeExtDataResyncer : statuscode : "+rsp.getResponseCode());
								if(rsp.getResponseCode()==200) {
									res = rsp.getResponse();
									if(EnterpriseUtil.isValidJson(res)) {
										toReturn = new JSONArray(res);
										for (int i = 0; i < toReturn.length(); i++) {
											if(toReturn.getString(i)!=null && !toReturn.getString(i).isEmpty()) {
												resyncAttributeExtIdList.add(toReturn.getString(i));
											}
										}
									}
								}else if(rsp.getResponseCode()>=400) {
									exceptionCount++;
								}		    					   		    							                     
	    					}
    					}catch(Exception e) {
    						e.printStackTrace();
    						exceptionCount++;
    						AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
    					}
					}	
	                // The shared attribute-ext list is replaced only when ids were found.
	                if(resyncAttributeExtIdList.size()>0) {	                	
	                    EnterpriseUtil.getMissingAttributeExtIdList().clear();
	                    EnterpriseUtil.setMissingAttributeExtIdList(resyncAttributeExtIdList);
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer -  resyncAttributeExtIdList "+resyncAttributeExtIdList.toString());
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	                if(e instanceof JSONException) {
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer -  JSONException occured for res : " + res);
	                }
	            }
	            finally {
	                // Reset to the number 0, where the attribute job assigns the string "0" to its
	                // own cursor.
	                EnterpriseUtil.maxAMAttributeExtId=0;
	                try {
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EEMOAttributeExtDataResyncer -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}	            	
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }
        	}else if(name.startsWith("EEUnManagedNodesDataResync")) {
        		AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync - started at : "+new Date());
        		String res=null;
        		HTTPResponse rsp = null;
                JSONArray toReturn = null;
                
                // Pages over AM_UnManagedNodes with the MO job's loop, including the start-id
                // lower bound on the first request.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                Boolean isFirstRequest = true;
                List<String> resyncResIdList = new ArrayList<String>();
        		try {
        			// Parsed as an int, so a resid above 2,147,483,647 ends the run in the outer
        			// catch.
        			long maxIdFromTable=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(resid) from AM_UnManagedNodes"));
        			while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
    					try {
    						// Takes the int limit parsed at setup, where the other range calls
    						// take string limits.
    						Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAM_AM_UnManagedNodesTable(limitForUnManagedNodesQuerySync);
	    					if((mapResult != null) && (mapResult.size()>0)) {
			    				lastMaxId = Long.parseLong(mapResult.get("maxResourceId"));			    				    								
			    				String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingUnManagedNodes";
			    				Map<String, String> paramMap = new HashMap<>();			    				
								// Only the first request uses the distributed start id as its
								// minimum; the finally block below clears the flag after that
								// first pass.
								paramMap.put("minResourceId", isFirstRequest ? String.valueOf(EnterpriseUtil.getDistributedStartResourceId()) : mapResult.get("minResourceId"));
			    				paramMap.put("maxResourceId", mapResult.get("maxResourceId"));
			    				paramMap.put("resourceIdListFromManagedServer",mapResult.get("resourceIdList"));
			    				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			    				AMLog.logResyncDebug("[EEResychScheduler] EEUnManagedNodesDataResync : statuscode : "+rsp.getResponseCode());
								if(rsp.getResponseCode()==200) {
									res = rsp.getResponse();						 
				                    toReturn = new JSONArray(res);
				                    for (int i = 0; i < toReturn.length(); i++) {
				                        resyncResIdList.add(toReturn.getString(i));
				                    }				                    
				                    AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync :"+resyncResIdList.toString());
								}else if(rsp.getResponseCode()>=400) {
									exceptionCount++;
								}		    					   		    							                     
	    					}
    					}catch(Exception e) {
    						e.printStackTrace();
    						exceptionCount++;
    						AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
    					}finally {
    						if(isFirstRequest) {
    							isFirstRequest = false;
    						}
				    	}
					}	
	                // The shared unmanaged nodes list is replaced only when ids were found.
	                if(resyncResIdList.size()>0) {	                	
	                    EnterpriseUtil.getMissingUnManagedNodesList().clear();
	                    EnterpriseUtil.setMissingUnManagedNodesList(resyncResIdList);
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync -  resyncResIdList "+resyncResIdList.toString());
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	                if(e instanceof JSONException) {
	                    AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync -  JSONException occured for res : " + res);
	                }
	            }
	            finally {
	                // Resets the same EnterpriseUtil.maxResourceId cursor that the MO job resets.
	                EnterpriseUtil.maxResourceId=EnterpriseUtil.getDistributedStartResourceId();
	                try {
		            	String nextSchedule=addMilliSecondToCurrentDate(period);
		            	AMLog.logResyncDebug("[EEResyncScheduler] EEUnManagedNodesDataResync -  next schedule at " + nextSchedule);
		            	if(rsp != null) {
		            		rsp.getInputStream().close();
		            	}	            	
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
	            }
        	}else if(name.startsWith("EEReportResyncForDirectMssqlResyncer")) {
                AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer - started at : "+new Date());
                ResultSet rs = null;
                try {
                    // Selects the archive tables that have archiving or reports turned on, leaving
                    // out the three configuration info tables.
                    String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) AS ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        // A failure on one table is caught inside the loop, so the remaining
                        // tables are still copied.
                        try {
                            CommDBUtil.executeDirectMssqlToMssqlQuery(rs.getString("ARCHIVEDDATA_TABLENAME"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer - Error :"+e.getMessage());
                } finally {
                    try {
                        // The result set is closed before the next-run log line is written, inside
                        // the same try.
                        AMConnectionPool.closeResultSet(rs);
                        String nextSchedule=addMilliSecondToCurrentDate(period);
                        AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncForDirectMssqlResyncer -  next schedule at " + nextSchedule);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }else if(name.startsWith("EEReportResyncer")) {
        		// Sync report archive data table

                // force trigger to clean full report table
                EnterpriseTableDataResychScheduler.cleanReportTableScheduler();

                // cleanReportTableScheduler runs before this check, so it runs on every weekly run
                // whether or not report sync is enabled.
                AMLog.logResyncDebug("[EEResyncScheduler] EEReportResyncer - started at : "+new Date() + " isReportSyncEnabled : "+ EnterpriseUtil.isReportSyncEnabled());
        		if(EnterpriseUtil.isReportSyncEnabled()) {
                    String res=null;
                    HTTPResponse rsp = null;
                    JSONArray reportDataInfo = null;
                    ResultSet rs=null, rs1 = null;
                   
                    // Defaults used when the cached config is missing, non-numeric or out of
                    // range.
                    long defaultLimitForReportQuerySync =2000;
                    int intervalReportTableResync =5;                                                                                                                                                                             //No i18n
                    try {
                        String limit = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.ee.report.query.limit", String.valueOf(defaultLimitForReportQuerySync));
                        defaultLimitForReportQuerySync = Long.parseLong(limit);
                        // Accepted range is 101 to 100,000. For example, 100 is replaced by 2000,
                        // and 50,000 is kept.
                        if(defaultLimitForReportQuerySync <= 100 || defaultLimitForReportQuerySync > 100000 ) {
                            defaultLimitForReportQuerySync = 2000;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        AMLog.logResyncDebug(" [EEResyncScheduler] EEReportResyncer | Error while parsing the queryLimit global config value. Error :"+ e.getMessage());
                    }

                    try {
                        String interval = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.ee.report.interval.mins", String.valueOf(intervalReportTableResync));
                        intervalReportTableResync = Integer.parseInt(interval);
                        // Accepted range is 3 to 60 minutes. For example, 2 or 90 are replaced by
                        // 5.
                        if(intervalReportTableResync <= 2 || intervalReportTableResync > 60 ) {
                            intervalReportTableResync = 5;                                                                                                                                                                             //No i18n
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        AMLog.logResyncDebug(" [EEResyncScheduler] EEReportResyncer | Error while parsing the intervalReportTableResync global config value.  Error :"+ e.getMessage());
                    }

                    try {
                        String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) AS ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')"; //No i18n
                        rs = AMConnectionPool.executeQueryStmt(query, true);

                        StringBuilder reportQuery = new StringBuilder();
                        while (rs.next()) {
                        	// Each table name goes through matchTableNamePattern before it is
                        	// placed into the SQL text below.
                        	String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
                            // Builds one UNION ALL query that returns a row count per archive
                            // table. An empty table yields a count of 0, which is filtered out
                            // below. For example, tables A with 120 rows and B with none produce
                            // only "A#120".
                            reportQuery.append("SELECT '" + tableName + "' AS REPORT_TABLENAME, COUNT(ARCHIVEDTIME) AS ROW_COUNT FROM "+tableName+" WHERE (SELECT COUNT(RESID) FROM "+tableName+") > 0 "); //No I18N
                            // isLast keeps a trailing UNION ALL off the last table's SELECT.
                            if (! rs.isLast()) {
                                reportQuery.append("UNION ALL ");                                                                                                                                                                  //No I18N
                            }
                        }
                        reportDataInfo = new JSONArray();
                        rs1 = AMConnectionPool.executeQueryStmt(reportQuery.toString());
                        while (rs1.next()) {
                            String reportTableName = rs1.getString("REPORT_TABLENAME");
                            long reportRowCount = rs1.getLong("ROW_COUNT");
                            if (reportRowCount > 0) {
                                reportDataInfo.put(reportTableName + "#" + reportRowCount);
                            }
                        }

                        Map<String, String> paramMap = new HashMap<>();
                        JSONObject toReturn = null;
                        // Each entry is sent as "table#count" inside a JSON array string.
                        paramMap.put("reportTableDataInfo",reportDataInfo.toString()); //No I18N
                        String requestUri = "/AppManager/json/ApmAdminServices/getReportSyncInfo";                                 //No I18N
                        rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
                        AMLog.logResyncDebug("[EEResychScheduler] EEReportResyncer : statuscode : " + rsp.getResponseCode());

                        // On 200, the body is a JSON object with keys day1 to day7, and each value
                        // is an array of table names to schedule on that day.
                        if (rsp.getResponse() != null && rsp.getResponseCode() == 200) {
                            res = rsp.getResponse();
                            toReturn = new JSONObject(res);
                            long currentTimeStamp = System.currentTimeMillis();
                            long updatedTime = currentTimeStamp;

                            // At most seven days are read, and never more than the number of keys
                            // in the object.
                            for (int i = 0, day = 1; i < toReturn.length() && day <= 7; i++, day++) {
                                String key = "day" + day;                                                                                                                                                                          //NO I18N
                                JSONArray jsonArray = toReturn.getJSONArray(key);
                                for (int j=0; j < jsonArray.length(); j++){
                                	PreparedStatement ps = null;
                                	try {
                                		// Tables on the same day are staggered by the interval.
                                		// With an interval of 5 and three tables for day1, their
                                		// times are now plus 5, 10 and 15 minutes; day2's tables
                                		// then start at now plus one day plus 5 minutes.
                                		updatedTime += (intervalReportTableResync * 60) * 1000;
                                		// Each table gets a new AM_RESYNC_TABLE_DETAILS row whose
                                		// ID is one above the highest existing ID below 10000. The
                                		// row carries the table name, the query limit and the
                                		// staggered start time.
                                		ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RESYNC_TABLE_DETAILS VALUES ((SELECT MAX(ID) + 1 FROM AM_RESYNC_TABLE_DETAILS WHERE ID<10000), -1, ?, 'RESID,ARCHIVEDTIME,ATTRIBUTEID', 'RESID', 'TRUE', ?, ?, ?, 'TRUE')"); //No i18n
                                		ps.setString(1, jsonArray.getString(j));
                                		ps.setLong(2, defaultLimitForReportQuerySync);
                                		ps.setString(3, "-"); //No i18n
                                		ps.setLong(4, updatedTime);
                                		AMConnectionPool.executeUpdateStmt(ps);
                                		// The per-table resync schedule starts only after its
                                		// detail row has been inserted; if the insert throws, it
                                		// is skipped.
                                		EnterpriseTableDataResychScheduler.initiateEEResyncReportScheduler(jsonArray.getString(j));
                                		AMLog.logResyncDebug("The report table added to the resync tablename : "+jsonArray.getString(j)+" QueryLimit : "+defaultLimitForReportQuerySync+" updatedTime : "+updatedTime+" query : "+ps.toString());
                                	} finally {
                                		AMConnectionPool.closePreparedStatement(ps);
                                	}
                                }
                                // day goes up to 7, so the int product reaches 604,800,000 at most
                                // and stays within int range.
                                updatedTime = currentTimeStamp + (day * 1000 * 60 * 60 * 24);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logResyncDebug(" [EEResyncScheduler] EEReportResyncer | Error :" + e.getMessage());
                    } finally {
                        // Both result sets are closed here, whichever step failed.
                        AMConnectionPool.closeResultSet(rs);
                        AMConnectionPool.closeResultSet(rs1);
                        try {
                            rsp.getInputStream().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }          		
        	} else if(name.startsWith("EECollectDataResyncer")) {
                AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - started at : "+new Date());
                String res=null;
                HTTPResponse rsp = null;
                JSONArray toReturn = null;
                // Pages over ManagedObject RESOURCEIDs that have a CollectData row with a matching
                // RESOURCENAME.
                long lastMaxId=Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                int exceptionCount=0;
                List<String> resyncCollectDataList = new ArrayList<String>();
                try {
                    // Parsed as a long, unlike the other jobs, so IDs above the int range do not
                    // throw here.
                    long maxIdFromTable=Long.parseLong(DBUtil.getSingleDataFromDB(
                        "SELECT MAX(MO.RESOURCEID) FROM AM_ManagedObject MO JOIN CollectData CD ON MO.RESOURCENAME=CD.RESOURCENAME"
                    ));
                    while((lastMaxId < maxIdFromTable) && (exceptionCount < exceptionLimit) ) {
                        try {
                        	Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromCollectDataTable(limitForCollectDataQuerySync);
                            // A missing minResourceId ends the loop at once with break. In the
                            // other paging jobs, an empty range map leaves lastMaxId unchanged and
                            // the loop continues.
                            if((mapResult != null) && (mapResult.size()>0)&&(mapResult.get("minResourceId")!=null)) {
                                lastMaxId = Long.parseLong(mapResult.get("maxResourceId"));                                                                                                                                                                                          
                                String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingCollectData";
                                Map<String, String> paramMap = new HashMap<>();
                                paramMap.put("minResourceId", mapResult.get("minResourceId"));
                                paramMap.put("maxResourceId", mapResult.get("maxResourceId"));
                                paramMap.put("collectDataFromManagedServer",mapResult.get("collectDataList"));
                                rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
                                AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer : statuscode : "+rsp.getResponseCode());
                                if(rsp.getResponseCode()==200) {
                                    res = rsp.getResponse();
                                    // Same validation as the attribute jobs: a malformed body is
                                    // skipped, and so are null or empty elements.
                                    if(EnterpriseUtil.isValidJson(res)) {
                                        toReturn = new JSONArray(res);
                                        for (int i = 0; i < toReturn.length(); i++) {
                                            if(toReturn.getString(i)!=null && !toReturn.getString(i).isEmpty()) {
                                                resyncCollectDataList.add(toReturn.getString(i));
                                            }
                                        }
                                    }
                                    AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer : "+resyncCollectDataList.toString());
                                }else if(rsp.getResponseCode()>=400) {
                                    exceptionCount++;
                                }
                            } else {
                                // no more data range to sync
                                break;
                            }
                        }catch(Exception e) {
                                e.printStackTrace();
                                exceptionCount++;
                                AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - exceptionCount - "+exceptionCount+"  Error message"+e.getMessage());
                        }
                    }   
                    // The shared collect data list is replaced only when entries were found.
                    if(resyncCollectDataList.size()>0) {                    
                        EnterpriseUtil.getMissingCollectDataList().clear();
                        EnterpriseUtil.setMissingCollectDataList(resyncCollectDataList);
                        AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - resyncCollectDataList "+resyncCollectDataList.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(e instanceof JSONException) {
                        AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - JSONException occured for res : " + res);
                    }
                } finally {
                    // Resets the collect data cursor to the start id after each run, on every exit
                    // path.
                    EnterpriseUtil.maxCollectDataResourceId = EnterpriseUtil.getDistributedStartResourceId();
                    try {
                        String nextSchedule=addMilliSecondToCurrentDate(period);
                        AMLog.logResyncDebug("[EEResyncScheduler] EECollectDataResyncer - next schedule at " + nextSchedule);
                        if(rsp != null) {
                            rsp.getInputStream().close();
                        }                   
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
	
	/**
	 * Builds a JSON array with one element per line of reportTableList.txt under the
	 * webnms.rootdir system property. A missing or unreadable file is only logged, and the
	 * elements read so far are returned, or an empty array.
	 */
	public static JSONArray testResyncReport(){
    	JSONArray reportDataInfo = new JSONArray();
    	File file = new File(System.getProperty("webnms.rootdir")+ File.separator+ "reportTableList.txt");
    	try {    
    		 BufferedReader br = new BufferedReader(new FileReader(file));   
    		 String st;   
    		 while ((st = br.readLine()) != null) {
	    		 reportDataInfo.put(st);  
    		 }
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	} 	
		return reportDataInfo;
    	
    }

	/**
	 * Returns the next time the given weekday reaches the given HH:mm:ss. For example, on a
	 * Wednesday at 10:00 with day 7 and "00:30:00", the result is the coming Sunday at 00:30. On a
	 * Sunday at 01:00, the same input gives the Sunday a week later.
	 */
	private static Date calculateInitialDelay(String resyncStartTime, int day) {

    	String[] startTime = resyncStartTime.split(":");
    	int hour = Integer.parseInt(startTime[0]);
    	int minute =  Integer.parseInt(startTime[1]);
        int second = Integer.parseInt(startTime[2]);

        LocalDateTime now = LocalDateTime.now();
        // nextOrSame keeps today when today is already the requested weekday, so a later time
        // today can still be chosen.
        LocalDateTime targetDateTime = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(day)))
                .withHour(hour).withMinute(minute).withSecond(second).withNano(0);

        // If the target time has already passed for the current week, schedule for next week
        if (targetDateTime.isBefore(now)) {
            targetDateTime = targetDateTime.plusWeeks(1);
        }

        // The wall-clock time is converted with the JVM's default zone.
        ZonedDateTime zonedDateTime = targetDateTime.atZone(ZoneId.systemDefault());
        return Date.from(zonedDateTime.toInstant());
    }

	/**
	 * Uses a one-day roll-over, which is the only form called in this class.
	 */
	private static Date splitTime(String strTime) {
		return splitTime(strTime, 1);
	}

    /**
     * Sets hour, minute and second on the current instant. The milliseconds stay those of the
     * current moment. If the result is not in the future, day days are added, so with day 1 a past
     * time moves to tomorrow.
     */
    private static Date splitTime(String strTime, int day) {
        Date firstTime = null;
        String[] splitTime = strTime.split(":");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
        today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
        today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));
        firstTime = today.getTime();
        if (firstTime.before(new Date())) {
            today.add(Calendar.DAY_OF_MONTH, day);
            firstTime = today.getTime();
        }
        return firstTime;
    }
    
    /**
     * Returns true when a table's highest id is at or past this server's allowed bound. With
     * neither flag set it checks the Alert max ID; with parentChildMapperCheck it checks the
     * highest RELATIONSHIPID against a bound five times larger; with only moCheck it checks the
     * highest AM_ManagedObject RESOURCEID. For example, if start id plus RANGE were 2,000,000, the
     * PCM bound would be 10,000,000. A parse failure returns false, meaning in range.
     */
    public static boolean isOutOfRange(boolean moCheck,boolean parentChildMapperCheck) {
    	boolean ret=false;
		// This query always runs, even when one of the branches below replaces its result.
		String valueFromManagedObject=DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_ManagedObject");
		try {
			if(!moCheck && !parentChildMapperCheck) {
				valueFromManagedObject=DBUtil.getSingleDataFromDB("select max(ID) from Alert");
			}else if(parentChildMapperCheck) {
				valueFromManagedObject=DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER");
			}
			long maxValue = Long.parseLong(valueFromManagedObject);			
			long rangeInAMserverPropes = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
			rangeInAMserverPropes = parentChildMapperCheck ? (rangeInAMserverPropes + EnterpriseUtil.RANGE) *5 : rangeInAMserverPropes + EnterpriseUtil.RANGE;
			AMLog.logResyncDebug("[EEResyncScheduler] isOutOfRange : moCheck:"+ moCheck+" parentChildMapperCheck "+parentChildMapperCheck+" Max value "+ maxValue +" Range in amserver.props "+ rangeInAMserverPropes);			
			
			if(maxValue >= rangeInAMserverPropes) {
				ret = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("[EEResyncScheduler] isOutOfRange -  Error : "+e.getMessage());
		}
		return ret;
    }
    
    /**
     * Returns, formatted as dd-MM-yyyy HH:mm, the current time plus the period; it is used only in
     * log lines. The period is narrowed to int before it is added, which gives exact results up to
     * 2,147,483,647 ms, about 24.8 days. A one-week period of 604,800,000 ms is within that. On
     * error, null is returned.
     */
    private static String addMilliSecondToCurrentDate(long milliseconds) {
    	String nextSchedule=null;
    	try {    		    		
    		Calendar calendar  = Calendar.getInstance();			
			Date today = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			AMLog.logResyncDebug("[EEResyncScheduler] Current Time: "+sdf.format(today));
			calendar.add(Calendar.MILLISECOND, new Long(milliseconds).intValue());
			Date addMilliSeconds = calendar.getTime();
			nextSchedule = sdf.format(addMilliSeconds);
			AMLog.logResyncDebug("[EEResyncScheduler] addMilliSecondToCurrentDate : Time after "+milliseconds+" milliseconds: "+ nextSchedule);			
	   		}catch(Exception e) {
	   			e.printStackTrace();
	   			AMLog.logResyncDebug("[EEResyncScheduler] addMilliSecondToCurrentDate : Exception : "+e.getMessage());
	   	}
    	
    	return nextSchedule;
    }

	/**
	 * Shifts an HH:mm:ss time by (index*3)-3 minutes for this managed server's index. Index 1
	 * returns the input as it is, and index 4 turns "22:00:00" into "22:09:00". The date part is
	 * dropped, so the result wraps past midnight: index 30 turns "23:00:00" into "00:27:00". If
	 * parsing fails, the input is returned unchanged.
	 */
	private static String addMinutesToTimeString(String myTime){
		String returnString=myTime;
		int masId=EnterpriseUtil.getManagedServerIndex();
 		if (masId == 1){
			return myTime;
		}
		try {		    		
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	        Date d = df.parse(myTime);
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(d);
	        cal.add(Calendar.MINUTE, (masId*delayBetweenScheduler)-delayBetweenScheduler);
	        returnString=df.format(cal.getTime());
	   		}catch(Exception e) {
	   			e.printStackTrace();
	   			AMLog.logResyncDebug("[EEResyncScheduler] addMinutesToTimeString : myTime "+myTime+ " Exception : "+e.getMessage());
	   	}

    	return returnString;
    }
    
    
}
