/*
 * Pushes monitored resources to an SDP MSP Cloud helpdesk as configuration items, one customer at
 * a time, and records each item's outcome in local tables. processData resolves which resources
 * belong to which customer and deletes or re-queues items whose customer changed. It then
 * refreshes the local customer table and, for each customer, queries the resources, writes one
 * JSON file per resource, zips the files, uploads each zip and polls the returned job on a shared
 * scheduler. When a job completes, its import history is paged into AM_CMDB_CI and
 * AM_CMDB_TOSYNC_IDS, and relationship pushing is handed to a small thread pool. A separate static
 * debouncer coalesces enqueue calls into SMART_CI sync requests, sharing its counters and pending
 * future under DEBOUNCE_LOCK.
 */
package com.me.apm.cmdb.cisync.SDPMSP;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CMDBResyncRequest;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.CustomerResourceResolver;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.apm.cmdb.cisync.TypeUtil;
import com.me.apm.cmdb.cisync.relationship.RelationshipSyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.request.HelpDeskRequest;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class SDPMSPCloudCISyncHandler extends CISyncHandler {

	/**
	 * Guards removal of finished job IDs from the job-ID file at the end of
	 * getImportHistoryAndUpdate.
	 */
	private static final Object JOB_FILE_LOCK = new Object();
    /**
     * Number of status polls allowed per job; the 61st run of the poll task cancels it instead of
     * polling. With the 10 s initial delay and 30 s period that is about 10 + 60 × 30 = 1810 s,
     * roughly half an hour, per job.
     */
    private static final int MAX_POLL_ATTEMPTS = 60;
    /**
     * Consecutive 404 or 401 answers tolerated while paging import history; each waits 60 s, and
     * the sixth in a row ends the paging.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * One daemon thread runs every job's poll task, so polls for different jobs, and the
     * import-history work they start, run one after another and never in parallel.
     */
    private static final ScheduledExecutorService POLL_SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r);
                t.setName("SDPMSPCloud_CI_ZIP_Poller");
                t.setDaemon(true);
                return t;
            });
    static {
        Runtime.getRuntime().addShutdownHook(new Thread(SDPMSPCloudCISyncHandler::shutdown, "SDPMSPCloud_CISync_Shutdown"));
    }

    /**
     * Interrupts running tasks and drops queued ones on all three executors without waiting, so a
     * poll or debounced sync still scheduled at that point never runs.
     */
    public static void shutdown() {
        POLL_SCHEDULER.shutdownNow();
        RELATIONSHIP_SYNC_EXECUTOR.shutdownNow();
        DEBOUNCER.shutdownNow();
    }
    
	/**
	 * Up to three daemon threads push relationships for customers whose import jobs completed,
	 * keeping that work off the single poll thread.
	 */
	private static final ExecutorService RELATIONSHIP_SYNC_EXECUTOR =
            Executors.newFixedThreadPool(3, r -> {
                Thread t = new Thread(r);
                t.setName("SDPMSPCloud_Relationship_Sync");
                t.setDaemon(true);
                return t;
            });
    
    /**
     * Quiet period: each new event restarts a 30 s timer, so a burst at 0 s, 10 s and 20 s fires
     * once at about 50 s.
     */
    public static final long DEBOUNCE_DELAY_MS  = 30_000;   
    /**
     * Upper bound on how long the window opened by the first event can keep being pushed back by
     * later events.
     */
    public static final long MAX_WAIT_MS        = 300_000;   
    /**
     * Resource-ID count that makes the next schedule fire at once; IDs are counted per list entry,
     * so a repeated ID counts again.
     */
    public static final int  MAX_PENDING_COUNT  = 500;       

    /**
     * Single daemon thread that runs triggerSync, so fires scheduled here never overlap each
     * other.
     */
    private static final ScheduledExecutorService DEBOUNCER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r);
                t.setName("SDPMSPCloud_SmartSync_Debouncer");
                t.setDaemon(true);
                return t;
            });

    /**
     * Guards pendingSync, firstEventTime and pendingCount, which enqueue callers and the debouncer
     * thread both touch.
     */
    private static final Object DEBOUNCE_LOCK = new Object();

    /**
     * Timer for the next triggerSync, or null once it has fired or when none is set.
     */
    private static ScheduledFuture<?> pendingSync     = null;
    /**
     * Start of the current window in epoch milliseconds; 0 means no window is open, and
     * triggerSync resets it to 0.
     */
    private static long               firstEventTime  = 0L;
    /**
     * Resource IDs enqueued since the last fire.
     */
    private static int                pendingCount    = 0;

    /**
     * Records resource IDs for a later smart sync: persists them to AM_CMDB_TOSYNC_IDS first, then
     * counts them and reschedules the debounced fire. Null or empty input does nothing. A persist
     * failure is only logged, so the count and timer still advance. Example: three calls of 200
     * IDs bring the count to 600, and the third call crosses the 500 cap and fires at once.
     */
    public static void enqueueResourcesForSync(List<Long> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        try {
            addToSyncIds(resourceIds);
        } catch (Exception e) {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.enqueueResourcesForSync() | Persist failed: " + e.getMessage());
        }
        synchronized (DEBOUNCE_LOCK) {
            pendingCount += resourceIds.size();
        }
        scheduleSmartSync();
    }

    /**
     * Decides when triggerSync next runs, checking in order. The count cap fires at once and
     * replaces any pending timer. The time cap fires at once only if no timer is pending, and
     * otherwise leaves the pending one to fire without pushing it back. In all other cases the 30
     * s timer restarts. Example: events every 20 s keep restarting the timer until one arrives 300
     * s after the first; the timer set just before is then left to fire.
     */
    public static void scheduleSmartSync() {
        synchronized (DEBOUNCE_LOCK) {
            long now = System.currentTimeMillis();
            
            // Opens a window on the first call since the last fire; later calls keep the original
            // start so the time cap measures from it.
            if (firstEventTime == 0L) {
                firstEventTime = now;
            }
            
            if (pendingCount >= MAX_PENDING_COUNT) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.scheduleSmartSync() | Count cap reached (" + pendingCount + "), firing immediately");
                cancelPendingLocked();
                // A zero delay still hands the work to the debouncer thread, so the caller never
                // runs the sync on its own thread.
                pendingSync = DEBOUNCER.schedule(SDPMSPCloudCISyncHandler::triggerSync, 0, TimeUnit.MILLISECONDS);
                return;
            }
            
            long elapsed = now - firstEventTime;
            if (elapsed >= MAX_WAIT_MS) {
                // A timer already pending is kept rather than cancelled, so the window closes when
                // it fires, at most DEBOUNCE_DELAY_MS later.
                if (pendingSync == null || pendingSync.isDone()) {
                    AMLog.logCiSync("SDPMSPCloudCISyncHandler.scheduleSmartSync() | Time cap reached (" + elapsed + " ms), firing immediately");
                    pendingSync = DEBOUNCER.schedule(SDPMSPCloudCISyncHandler::triggerSync, 0, TimeUnit.MILLISECONDS);
                }
                return;
            }
            
            // Cancel then reschedule: this is what pushes the fire back by the full delay on every
            // event inside the window.
            cancelPendingLocked();
            pendingSync = DEBOUNCER.schedule(SDPMSPCloudCISyncHandler::triggerSync,
                    DEBOUNCE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Called only while holding DEBOUNCE_LOCK. Cancels without interrupting, so a triggerSync
     * already running finishes, while one not yet started is dropped.
     */
    private static void cancelPendingLocked() {
        if (pendingSync != null && !pendingSync.isDone()) {
            pendingSync.cancel(false);
        }
    }

    /**
     * Runs on the debouncer thread. It snapshots and resets the window under the lock, so events
     * arriving during the sync open a fresh window. It then asks the resync thread for a SMART_CI
     * sync with no explicit ID list. Failures are logged, and the reset counts are not restored.
     */
    private static void triggerSync() {
        int firedCount;
        long firedFirstEventTime;

        synchronized (DEBOUNCE_LOCK) {
            firedCount          = pendingCount;
            firedFirstEventTime = firstEventTime;
            pendingCount        = 0;
            firstEventTime      = 0L;
            pendingSync         = null;
        }

        try {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.triggerSync() | Firing SMART_CI sync, coalesced events=" + firedCount + ", windowMs=" + (firedFirstEventTime == 0 ? 0 : System.currentTimeMillis() - firedFirstEventTime));                                       
            CMDBResyncThread.getInstance().startSync(new CMDBResyncRequest(SYNC_MODE.SMART_CI, (List<Long>) null));
        } catch (Exception e) {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.triggerSync() | Exception: " + e.getMessage());
        }
    }
	
	@Override
	public void processData(long modTime, int masId) {
	    try {
	        CustomerResourceResolver.ResolveOutcome outcome =
                    CustomerResourceResolver.resolveWithStatus();
	        Map<String, Set<Long>> customerResourceMap = outcome.map;
	        if (!outcome.complete) {
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Resolution had errors — CI sync will proceed but orphan cleanup is skipped");
            }
	        // Cleanup runs before the per-customer loop and even when the mapping is empty, so
	        // resources whose customer changed are deleted or re-queued first; it returns at once
	        // when resolution was incomplete.
	        cleanupOrphanedCIs(customerResourceMap, outcome.complete);
	        
	        if (customerResourceMap.isEmpty()) {
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | No customer mappings found, skipping per-customer CI sync");
	            return;
	        }
	        
	        AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Resolved " + customerResourceMap.size() + " customer(s) for CI sync");
	        
            // Reached only after the empty check, so the customer table is not refreshed when no
            // customer has mappings.
            populateCustomerLookupTable();
	     
	        for (Map.Entry<String, Set<Long>> entry : customerResourceMap.entrySet()) {
	            String customerId = entry.getKey();
	            Set<Long> resourceIds = entry.getValue();
	            
	            if (resourceIds.isEmpty()) {
	                AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Customer " + customerId + " has no mapped monitors, skipping");
	                continue;
                }

	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Starting sync for customer " + customerId + " | Resources: " + resourceIds.size());
	            // Each customer's failure is caught here, so one customer's exception does not
	            // stop the remaining customers.
	            try {
	                processCustomerSync(customerId, resourceIds, modTime);
                } catch (Exception e) {
                    AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Exception syncing customer " + customerId + ": " + e.getMessage());
                    /** One customer failing should not block others */
                    continue;
                }
	        }	        
        } catch (Exception e) {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processData() | Fatal exception: " + e.getMessage());
        }
	}
	
	/**
	 * Syncs one customer's resources. It picks the IDs and the modification-time cut-off from the
	 * sync mode, builds one or more queries, turns each result into zip files and uploads all of
	 * them at the end. Full and select modes use a cut-off of 0, while smart and other modes keep
	 * the caller's modTime.
	 */
	private void processCustomerSync(String customerId, Set<Long> resourceIds, long modTime) throws Exception {

        boolean isAllMode = false;

        Set<Long> effectiveIds = resourceIds;
        long effectiveModTime = modTime;

        // Mode precedence is smart, then select, then full. Select narrows to the selected IDs
        // that belong to this customer, e.g. selected {1,2,3} and customer {2,3,4} give {2,3}, and
        // it returns early when the intersection is empty.
        if (isSmartCISyncMode()) {
            effectiveModTime = modTime;
        } else if (isSelectCISyncMode()) {
            Set<Long> filtered = new HashSet<>(getSelectedResourceIds());
            filtered.retainAll(resourceIds);
            if (filtered.isEmpty()) {
                return;
            }
            effectiveIds = filtered;
            effectiveModTime = 0L;
        } else {
            effectiveModTime = isFullSyncMode() ? 0L : modTime;
        }

        // The customer named as the all-monitors customer in the cached CI settings is synced with
        // a single query flagged as covering all monitors, ignoring the ID set; a null settings
        // cache or an unset ID leaves the normal path.
        CISettings ciSettings = APMHDSettingsUtil.getCiSettingsCache();
        
        if (ciSettings != null) {
            String allCust = ciSettings.getAllMonitorsCustomerId();
            if (allCust != null && allCust.equals(customerId)) {
                isAllMode = true;
            }
        }
        
        List<File> allZipFiles = new ArrayList<>();

        if (isAllMode) {
            // A null ID set with the true flag selects the all-monitors query; a null statement
            // ends this customer's sync.
            PreparedStatement ps = SDPMSPCloudCISyncUtil.getQuery(null, effectiveModTime, true);
            if (ps == null) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | Query is null for __ALL__ customer " + customerId);
                return;
            }
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | __ALL__ query for customer " + customerId);
            allZipFiles.addAll(createFilesForZipAPI(ps, customerId));

        } else if (effectiveIds.size() > 900) {
            List<List<Long>> chunks = SDPMSPCloudCISyncUtil.partition(
                    effectiveIds, 900);
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | Chunking " + effectiveIds.size() + " IDs into " + chunks.size() + " batches for customer " + customerId);

            for (List<Long> chunk : chunks) {
                PreparedStatement ps = SDPMSPCloudCISyncUtil.getQuery(
                        new LinkedHashSet<>(chunk), effectiveModTime);
                if (ps == null) {
                    AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | Query is null for chunk, customer " + customerId);
                    continue;
                }
                allZipFiles.addAll(createFilesForZipAPI(ps, customerId));
            }

        } else {
            PreparedStatement ps = SDPMSPCloudCISyncUtil.getQuery(effectiveIds, effectiveModTime);
            if (ps == null) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | Query is null for customer " + customerId);
                return;
            }
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | Query prepared for customer_hash=" + Integer.toHexString(customerId.hashCode()) + " with " + effectiveIds.size() + " resource IDs");            
            allZipFiles.addAll(createFilesForZipAPI(ps, customerId));
        }

        // Uploads start only after every query is done, so all of the customer's zips go through
        // processZipAPI in one pass.
        if (allZipFiles != null && !allZipFiles.isEmpty()) {
            processZipAPI(allZipFiles, customerId);
        } else {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processCustomerSync() | No ZIP files created for customer " + customerId);
        }
    }

    /**
     * Runs the query and turns its rows into per-resource JSON files and zip archives. Consecutive
     * rows with the same APM_TYPE are grouped into composites of up to 30 CIs, each written out by
     * createJSONFilesForCiComposite, and every 3000 rows the files written so far are listed and
     * zipped. It returns the zips made, or an empty list on any exception, in which case zips made
     * earlier in the call are not returned. The result set and statement are closed in every case.
     */
    private List<File> createFilesForZipAPI(PreparedStatement ps, String customerId) {
	    List<File> zipFileList = new ArrayList<>();
        String ciApmType = null;
        String ciHdType = null;
        ResultSet rs = null;
        ConfigurationItemComposite ciComposite = null;
        Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
        String prevCiName = null;
        Map<String, List<FieldsMetadata>> fieldsMetaData = null;
        try {

            rs = AMConnectionPool.executeQuery(ps);
 
            // The bulk-data folder is emptied at the start of every call, so JSON files left by an
            // earlier query or chunk are gone before new ones are written.
            File dir = new File(AMSecurityUtil.AMFolders.SDPCLOUD_BULK_DATA.getCanonicalPath());
		  	if (dir.exists()) {
		  		FileUtils.cleanDirectory(dir);
		  	}
		  	else {
		  	  dir.mkdir();
		  	}
		  	// Newline-separated names of JSON files written since the last zip, passed to
		  	// updateFileList before zipping.
		  	StringBuffer filesList = new StringBuffer();
			// ciCounter counts rows toward the 3000-row zip limit; ciCounterPerType counts CIs in
			// the current composite toward the 30 limit.
			int ciCounter = 0;
            int ciCounterPerType = 0;

            while (rs.next()) {
            	 // Before row 3001, and every 3000 rows after, flushes the current composite, zips
            	 // everything written so far and resets both counters. Clearing ciApmType makes
            	 // this row start a fresh composite below. prevCiName is kept, so the name check
            	 // still compares against the row before the flush.
            	 if(ciCounter == 3000){
            		    ciCounter = 0;
            		    ciCounterPerType = 0;
                        SDPMSPCloudCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                        createJSONFilesForCiComposite(ciComposite, filesList, customerId);
                        ciApmType = null;
                        RelationshipSyncUtil.updateFileList(HelpDeskConstants.BULK_DATA_DIRECTORY, filesList.toString());
                        filesList = new StringBuffer();
                		AMLog.logCiSync("SDPMSPCloudCISyncHandler.createFilesForZipAPI() | JSON files created for customer " + customerId + ", going to ZIP them");
                		zipFileList.add(RelationshipSyncUtil.zipJsonFiles(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY, "APM_CMDB", HelpDeskConstants.BULK_DATA_DIRECTORY));	
                		AMLog.logCiSync("SDPMSPCloudCISyncHandler.createFilesForZipAPI() | Zipped JSON files for customer " + customerId + ", Zip file count: " + zipFileList.size());
                }

                String currentCiType = rs.getString("APM_TYPE");
                // On a type change the finished type's composite is flushed, and clearing
                // ciApmType and prevCiName lets the block below start the new type with no name
                // carried over.
                if(ciApmType != null && !ciApmType.equals(currentCiType)){
                    SDPMSPCloudCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                	createJSONFilesForCiComposite(ciComposite, filesList, customerId);
                	ciApmType = null;
                    prevCiName = null;
                }
                else if(ciApmType != null && ciApmType.equals(currentCiType)){
                	ConfigurationItem ci = SDPMSPCloudCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), ciHdType, rs.getLong("RESOURCEID"), rs.getLong("CIID"), customerId);
                	if(ciCounterPerType != 30){
                		ciComposite.add(ci);
                		ciCounterPerType ++;
                        resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                	}
                	else{
                		SDPMSPCloudCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                		createJSONFilesForCiComposite(ciComposite, filesList, customerId);
                        // Clearing the composite and the map after the flush keeps the next batch
                        // from resending the 30 CIs just written.
                        ciComposite.getCis().clear();
                        resIdCIMap.clear();

                        ciCounterPerType = 1;
                        ciComposite.add(ci);
                        resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                    
                    }
                    // Only neighbouring rows are compared, and case is ignored: names Web then web
                    // make the second web_<RESOURCEID>, e.g. web_1234, in both the CI name and its
                    // mandatory Name field. Duplicates that are not adjacent are left unchanged.
                    if(prevCiName.equalsIgnoreCase(ci.getCiName())){
                        String newCIName = ci.getCiName()+"_"+rs.getLong("RESOURCEID");
                        ci.setCiName(newCIName);
                        ci.addMandatoryField("Name", newCIName);
                    } else {
                        prevCiName = ci.getCiName();
                    }
                }
                
                // Reached for the very first row, after a type change and after a 3000-row flush.
                // It starts a composite for the row's HD_TYPE and loads that type's field
                // metadata, which is then reused for every 30-CI batch of the type.
                if(ciApmType == null){
                	ciApmType = currentCiType;
                	ciHdType = rs.getString("HD_TYPE");
                	ciComposite = new ConfigurationItemComposite(ciHdType, HelpDeskConstants.Operation.add);
                	fieldsMetaData = SDPMSPCloudCISyncUtil.getFieldsMetaInfo(ciApmType, ciHdType);

                    ConfigurationItem ci = SDPMSPCloudCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), ciHdType, rs.getLong("RESOURCEID"), rs.getLong("CIID"), customerId);
                    ciCounterPerType = 1;
                    ciComposite.add(ci);
                    // The map is cleared before this row's CI goes in, so it holds only the CIs of
                    // the composite being built when addFieldsData reads it.
                    resIdCIMap.clear();
                    if(prevCiName != null && prevCiName.equalsIgnoreCase(ci.getCiName())){
                        String newCIName = ci.getCiName()+"_"+rs.getLong("RESOURCEID");
                        ci.setCiName(newCIName);
                        ci.addMandatoryField("Name", newCIName);                    
                    } else {
                        prevCiName = ci.getCiName();
                    }
                    resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                }
                ciCounter++;
            }               
      
            // Flushes the last composite; a null ciApmType here means the query returned no rows
            // and nothing is written.
            if(ciApmType !=null){
                SDPMSPCloudCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
    	    	createJSONFilesForCiComposite(ciComposite, filesList, customerId);
	  		}
		
            // Zips whatever was written since the last 3000-row zip; an empty list means nothing
            // new was written, so no empty zip is made.
            if (filesList.length() > 0) {
                RelationshipSyncUtil.updateFileList(HelpDeskConstants.BULK_DATA_DIRECTORY, filesList.toString());
                filesList = new StringBuffer();
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.createFilesForZipAPI() | JSON files created for customer " + customerId + ", going to ZIP them");
                zipFileList.add(RelationshipSyncUtil.zipJsonFiles(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY, "APM_CMDB", HelpDeskConstants.BULK_DATA_DIRECTORY)); 
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.createFilesForZipAPI() | Zipped JSON files for customer " + customerId + ", Zip file count: " + zipFileList.size());
            }
        } 
        catch (Exception e) {           	
        	AMLog.logCiSync("SDPMSPCloudCISyncHandler.createFilesForZipAPI() | Exception for customer " + customerId + ": " + e.getMessage());
            return Collections.emptyList();
		} 
	  	finally {
	  		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	  	}       
      
        return zipFileList;
    }

    /**
     * Uploads each zip as a multipart zipUpload request tagged with the customer, and starts a
     * poll of the returned job ID for each accepted upload. Each zip is handled in its own try, so
     * one failed upload does not stop the rest, and each zip is deleted afterwards whether or not
     * its upload worked.
     */
    private void processZipAPI(List<File> zipFileList, final String customerId) {
        try {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | ZIP files count for customer " + customerId + ": " + zipFileList.size());

            for (File zipFile : zipFileList) {
                try {
                    String zipFilePath = zipFile.getAbsolutePath();

                    // A zipUpload composite carries no CI type; the request is described only by
                    // its FILE_PATH and CUSTOMER_ID attributes.
                    ConfigurationItemComposite bulkApiComp = new ConfigurationItemComposite(null, HelpDeskConstants.Operation.zipUpload);
                    bulkApiComp.setAttribute("FILE_PATH", zipFilePath);
                    bulkApiComp.setAttribute("CUSTOMER_ID", customerId);
                    HelpDeskResponse bulkProcess = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler()
                            .sendMultiPartRequest(HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(bulkApiComp));
                    // Only the first record of the response is read; its id attribute is the job
                    // ID that the poll uses.
                    Record zipResponse = bulkProcess.getRecords().get(0);

                    if (zipResponse.isRecordSuccess()) {                   	
                        String jobId = zipResponse.getAttribute("id").toString();

                        AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | ZIP uploaded for customer " + customerId + " | Job ID: " + jobId);

                        // For full syncs the job ID is appended as one line to JOBID.txt in the
                        // zip folder and removed again once its import history is processed; a
                        // write failure is logged and polling still starts.
                        if (isFullSyncMode()) {
                            try {
                                File jobIdFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SDPCLOUD_ZIP_FOLDER, "JOBID.txt");
                                if(!jobIdFile.exists()){
                                	jobIdFile.createNewFile();
                                }
                                try (Writer writer = new FileWriter(jobIdFile, true)) {
                                    writer.write(jobId);
                                    writer.write("\n");
                                }
                            } catch (Exception e) {
                            	AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | Exception writing job ID to file: " + e.getMessage());
                            }
                        }
                        // Long.parseLong throws on a non-numeric ID; the exception is caught
                        // below, and no poll starts for that zip.
                        startPollJob(Long.parseLong(jobId), isFullSyncMode(), customerId);                     
                    } else {
                    	AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | Failed to upload ZIP for customer " + customerId + " | Response: " + bulkProcess.toString());                        
                    }                  
                } catch (Exception ex) {
                    AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | Exception processing ZIP " + zipFile.getAbsolutePath() + " for customer " + customerId + ": " + ex.getMessage());
                } finally {
                    // The file is re-resolved by name inside SDPCLOUD_ZIP_FOLDER through
                    // getSecureFile before deleting; if that lookup throws, the zip stays in place
                    // and the case is only logged.
                    if (zipFile != null && zipFile.exists()) {
                        try {
                            zipFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SDPCLOUD_ZIP_FOLDER, zipFile.getName());
                            zipFile.delete();
                        } catch (Exception e) {
                        	AMLog.logCiSync("SDPMSPCloudCISyncHandler: Unexpected zip file path, skipping delete: " + zipFile.getAbsolutePath());
                        }
                    }
                } 
            }
        } catch (Exception e) {
        	AMLog.logCiSync("SDPMSPCloudCISyncHandler.processZipAPI() | Exception: " + e.getMessage());           
        }
    }
    
    /**
     * Schedules a status poll for one import job, first after 10 s and then every 30 s on the
     * single poll thread. On COMPLETED it processes the import history, cancels itself and hands
     * relationship syncing to RELATIONSHIP_SYNC_EXECUTOR. Any other status, a non-success record
     * or an exception just waits for the next run, until the attempt cap cancels the task.
     */
    private void startPollJob(long jobId, boolean isFullSync, String customerId) {
        // One-element arrays let the lambda update its counter and reach its own future, since
        // captured locals must be effectively final; scheduledFuture[0] is set right after
        // scheduling, well before the first run 10 s later.
        final int[] pollCount = {0};
        final ScheduledFuture<?>[] scheduledFuture = new ScheduledFuture[1];

        Runnable jobStatusTask = () -> {
            pollCount[0]++;
            // On the 61st run the task cancels itself without polling; cancel(false) lets this run
            // return normally.
            if (pollCount[0] > MAX_POLL_ATTEMPTS) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.startPollJob() | Max poll attempts (" + MAX_POLL_ATTEMPTS + ") exceeded for Job " + jobId + " | Customer: " + customerId + " | Aborting");
                if (scheduledFuture[0] != null) {
                    scheduledFuture[0].cancel(false);
                }
                return;
            }
            ConfigurationItemComposite dummyComp = new ConfigurationItemComposite(null, HelpDeskConstants.Operation.zipPoll);
            dummyComp.setAttribute("JOB_ID", jobId);
            try {
                HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler()
                        .sendRequest(HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(dummyComp));
                Record jobStatusRecord = hdResponse.getRecords().get(0);

                if (jobStatusRecord.isRecordSuccess()) {
                    String currentStatus = (String) jobStatusRecord.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString());
                    AMLog.logCiSync("SDPMSPCloudCISyncHandler.startPollJob() | Job " + jobId + " for customer " + customerId + " status: " + currentStatus);                 
                    if (HelpDeskConstants.SDPODResponseValues.COMPLETED.toString().equals(currentStatus)) {
                        // The same request object is reused with its JOB_ID; only the operation
                        // switches to fetching the import history.
                        dummyComp.setOperation(HelpDeskConstants.Operation.zipImportHistory);
                        // If this throws, the catch below logs it and the task is not cancelled,
                        // so the next run polls again and, finding COMPLETED, fetches the history
                        // once more.
                        getImportHistoryAndUpdate(dummyComp, isFullSync, customerId);

                        if (scheduledFuture[0] != null) {
                            scheduledFuture[0].cancel(false);
                        }
                        
                        // Relationship sync runs on its own pool after the cancel and re-resolves
                        // the mapping, so it uses the customer's resources at that moment; a
                        // customer with none is skipped.
                        RELATIONSHIP_SYNC_EXECUTOR.submit(() -> {
                            try {
                                Map<String, Set<Long>> mapping = CustomerResourceResolver.resolve();
                                Set<Long> custResources = mapping.get(customerId);
                                if (custResources == null || custResources.isEmpty()) {
                                    return;
                                }
                                SDPMSPCloudRelationshipSyncHandler
                                        .getInstance()
                                        .pushRelationshipsForCustomer(customerId, custResources);
                            } catch (Exception e) {
                            	AMLog.logCiSync("SDPMSPCloudCISyncHandler.startPollJob() | Relationship sync failed for customer " + customerId + ": " + e.getMessage());                                                    
                            }
                        });                                          
                    }
                }
            } catch (Exception e) {
            	AMLog.logCiSync("SDPMSPCloudCISyncHandler.startPollJob() | Exception polling Job " + jobId + " for customer " + customerId + ": " + e.getMessage());                
            }

        };

        scheduledFuture[0] = POLL_SCHEDULER.scheduleAtFixedRate(
                jobStatusTask, 10, 30, TimeUnit.SECONDS);

        AMLog.logCiSync("SDPMSPCloudCISyncHandler.startPollJob() | Poll scheduled for Job " + jobId + " | Customer: " + customerId + " | Time: " + new Date(System.currentTimeMillis()));
    }

    /**
     * Pages through a finished job's import history 100 records at a time (start_index 1, 101,
     * 201, ...). Each record's outcome goes to AM_CMDB_CI, and successfully synced resources are
     * removed from AM_CMDB_TOSYNC_IDS. Statements are prepared and closed per page, and their
     * batches run once the page has been read. An exception for a page is logged and rethrown,
     * ending the paging, while one for a single record only skips that record.
     */
    private static void getImportHistoryAndUpdate(ConfigurationItemComposite dummyComp, boolean isFullSync, String customerId) throws Exception {
        int startIndex = 1;
        boolean hasMoreRows = false;
        boolean needRetry = false;
        int retryCount = 0;

        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        PreparedStatement updateErrorStmt = null;
        PreparedStatement deleteFromToSyncIds = null;
        AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Fetching import history | Job ID: " + dummyComp.getAttribute("JOB_ID") + " | Customer: " + customerId);  
        do {
            dummyComp.setAttribute(HelpDeskConstants.SDPODJsonKeys.start_index.toString(), startIndex);
            try {  
                HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler()
                        .sendRequest(HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(dummyComp));

                // 404 and 401 are treated as not ready: the code waits 60 s and requests the same
                // page again, because continue jumps to the loop test with needRetry set and skips
                // the start_index step. The sleep blocks the calling thread, which for polls is
                // the single poll thread. After 5 retries the sixth such answer stops paging.
                if (hdResponse.getStatusCode() == 404 || hdResponse.getStatusCode() == 401) {
                    retryCount++;
                    if (retryCount > MAX_RETRY_COUNT) {
                        AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Max retries (" + MAX_RETRY_COUNT + ") exceeded for Job " + dummyComp.getAttribute("JOB_ID") + " | Customer: " + customerId + " | HTTP " + hdResponse.getStatusCode() + " | Aborting");
                        break;
                    }
                    needRetry = true;
                    Thread.sleep(60000);
                    continue;
                } else {
                    // Any other answer resets the retry count, so the 5-retry limit applies only
                    // to consecutive failures.
                    needRetry = false;
                    retryCount = 0;
                }
                Record record = hdResponse.getRecords().get(0);
                List<Record> recordList = (List<Record>) record.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.import_history.toString());
                Record listInfo = (Record) record.getAttribute(HelpDeskConstants.SDPODJsonKeys.list_info.toString());
                // has_more_rows in list_info decides whether another page follows; it is read
                // before the page's records are processed.
                hasMoreRows = (boolean) listInfo.getAttribute(HelpDeskConstants.SDPODJsonKeys.has_more_rows.toString());

                insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE, CUSTOMER_ID) VALUES(?,?,?,?,?,?,?,?)");
                updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET CIID=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=?, CUSTOMER_ID=? WHERE RESOURCEID=?");
                updateErrorStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?");
                deleteFromToSyncIds = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_TOSYNC_IDS WHERE RESOURCEID=?");
                
                for (Record ci : recordList) {
                    ResultSet rs = null;
                    PreparedStatement selectStmt = null;
                    try {
                        String operation = (String) ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.operation.toString());
                        // Anything other than Update, compared ignoring case and including a
                        // missing value, is recorded as Add.
                        operation = HelpDeskConstants.CIOperation.Update.toString().equalsIgnoreCase(operation) ? HelpDeskConstants.CIOperation.Update.toString() : HelpDeskConstants.CIOperation.Add.toString();

                        // In the success branch, identifier_value is the RESOURCEID and entity_id
                        // is the CIID assigned in the helpdesk.
                        if (HelpDeskConstants.SDPODResponseValues.success.toString().equalsIgnoreCase(ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString()).toString())) {
                            long resId = Long.parseLong(ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.identifier_value.toString()).toString());
                            long ciId = Long.parseLong(ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.entity_id.toString()).toString());
                            String status = (String) ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString());
                            status = "failed".equalsIgnoreCase(status) ? HelpDeskConstants.CIStatus.Failure.toString() : HelpDeskConstants.CIStatus.Success.toString();
                            String message;
                            if(HelpDeskConstants.CIOperation.Update.toString().equals(operation)){
                                message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                            }
                            else {
                                message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                            }                            

                            // An existing AM_CMDB_CI row decides between update and insert; both
                            // are only batched, so the writes happen after the page's records are
                            // read. LASTUPDATEDTIME and LAST_ATTEMPTED_TIME get the same time.
                            selectStmt = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?");
                            selectStmt.setLong(1, resId);
                            rs = selectStmt.executeQuery();
                            long time = System.currentTimeMillis();
                            if (rs.next()) {
                                updateStmt.setLong(1, ciId);
                                updateStmt.setLong(2, time);
                                updateStmt.setLong(3, time);
                                updateStmt.setString(4, operation);
                                updateStmt.setString(5, status);
                                updateStmt.setString(6, message);
                                updateStmt.setString(7, customerId);
                                updateStmt.setLong(8, resId);
                                updateStmt.addBatch();
                            } else {
                                insertStmt.setLong(1, resId);
                                insertStmt.setLong(2, ciId);
                                insertStmt.setLong(3, time);
                                insertStmt.setLong(4, time);
                                insertStmt.setString(5, operation);
                                insertStmt.setString(6, status);
                                insertStmt.setString(7, message);
                                insertStmt.setString(8, customerId);
                                insertStmt.addBatch();
                            }

                            // Only successful resources leave the to-sync queue; the failure
                            // branch deletes nothing, so failed resources stay queued.
                            deleteFromToSyncIds.setLong(1, resId);
                            deleteFromToSyncIds.addBatch();
                        } else {
                            // Failed CI — parse error and upsert into AM_CMDB_CI with failure status
                            JSONObject errorObj = new JSONObject((String) ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.response_status.toString()));
                            String errorMessage = SDPODCISyncUtil.parseCIErrorMessage(errorObj);

                            Object identifierVal = ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.identifier_value.toString());
                            if (identifierVal == null || "null".equals(identifierVal.toString())) {
                                // Fallback: derive resId from file_name, which is named after the resource ID
                                Object fileNameVal = ci.getAttribute("file_name");
                                if (fileNameVal != null) {
                                    // E.g. file_name 1234.json gives 1234, matching the
                                    // <RESOURCEID>.json names written by
                                    // createJSONFilesForCiComposite.
                                    identifierVal = fileNameVal.toString().replace(".json", "");
                                }
                            }
                            if (identifierVal == null || "null".equals(identifierVal.toString())) {
                            	AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Skipping record with null identifier_value for customer " + customerId + " | file_name: " + ci.getAttribute("file_name"));                            	
                                continue;
                            }
                            long resId = Long.parseLong(identifierVal.toString());

                            selectStmt = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?");
                            selectStmt.setLong(1, resId);
                            rs = selectStmt.executeQuery();

                            // An existing row keeps its CIID and LASTUPDATEDTIME; only the attempt
                            // time, operation, Failure status and message change.
                            if (rs.next()) {
                                updateErrorStmt.setLong(1, System.currentTimeMillis());
                                updateErrorStmt.setString(2, operation);
                                updateErrorStmt.setString(3, HelpDeskConstants.CIStatus.Failure.toString());
                                updateErrorStmt.setString(4, errorMessage);
                                updateErrorStmt.setLong(5, resId);
                                updateErrorStmt.addBatch();
                            } else {
                                // A new failure row gets CIID 0 and LASTUPDATEDTIME -1, while
                                // LAST_ATTEMPTED_TIME holds the current time.
                                insertStmt.setLong(1, resId);
                                insertStmt.setLong(2, 0L);
                                insertStmt.setLong(3, -1L);
                                insertStmt.setLong(4, System.currentTimeMillis());
                                insertStmt.setString(5, operation);
                                insertStmt.setString(6, HelpDeskConstants.CIStatus.Failure.toString());
                                insertStmt.setString(7, errorMessage);
                                insertStmt.setString(8, customerId);
                                insertStmt.addBatch();
                            }
                            AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | CI sync failure for customer " + customerId + " | Record: " + ci.toString());                        	
                        }
                    } catch (Exception e) {
                    	AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Exception processing record for customer " + customerId + ": " + e.getMessage());
                    } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
                    }
                }

                // Batches run in this order: updates, failure updates, inserts, then the queue
                // deletes.
                AMConnectionPool.executeBatch(updateStmt);
                AMConnectionPool.executeBatch(updateErrorStmt);
                AMConnectionPool.executeBatch(insertStmt);
                AMConnectionPool.executeBatch(deleteFromToSyncIds);

            } catch (Exception e) {
            	AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Exception: " + e.getMessage());
            	throw e;
            } finally {
                AMConnectionPool.closePreparedStatement(insertStmt);
                AMConnectionPool.closePreparedStatement(updateStmt);
                AMConnectionPool.closePreparedStatement(updateErrorStmt);
                AMConnectionPool.closePreparedStatement(deleteFromToSyncIds);
            }

            // Advanced only on pages that got past the status check; a retry reaches the loop test
            // through continue and reuses the same index.
            startIndex += 100;
        } while (hasMoreRows || needRetry);

        AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Import history completed for customer " + customerId);
        
        // Also reached when paging stopped at the retry limit, so the job ID leaves the file in
        // both cases; removal errors are only logged.
        if (isFullSync) {
            synchronized (JOB_FILE_LOCK) {
                try {
                    long jobIdToRemove = Long.parseLong(dummyComp.getAttribute("JOB_ID").toString());
                    RelationshipSyncUtil.removeJobIdFromFile(HelpDeskConstants.SDPCLOUD_JOBID_FILE, jobIdToRemove);
                } catch (Exception e) {
                	AMLog.logCiSync("SDPMSPCloudCISyncHandler.getImportHistoryAndUpdate() | Exception removing job ID from file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Writes one JSON file per CI in the composite. It first adds or updates the CI type in the
     * helpdesk, and only on HTTP 200 asks the CI handler for one request per resource ID;
     * otherwise nothing is written and the caller carries on. Each file is named <RESOURCEID>.json
     * and its name is appended to filesList, and a later entry with the same ID overwrites that
     * file.
     */
    private void createJSONFilesForCiComposite(ConfigurationItemComposite ciComposite, StringBuffer filesList, String customerId) throws Exception {
        HelpDeskResponse typeHandlerResponse;
        ConfigurationItemType ciTypeObj = TypeUtil.getConfigurationItemType(ciComposite.getCiType());
        // The type object is stored on the composite under CI_TYPE_OBJ before the requests are
        // built from it.
        ciComposite.setAttribute("CI_TYPE_OBJ", ciTypeObj);
        
        typeHandlerResponse = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getCITypeHandler().addConfigurationItemType(ciTypeObj);            	            	
        if (typeHandlerResponse.getStatusCode() == 200) {
            Map<Long, HelpDeskRequest> listOfRequests = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getCIHandler().getHelpDeskRequest(ciComposite);                         
            for (Iterator<Long> itr = listOfRequests.keySet().iterator(); itr.hasNext(); ) {
                long resId = itr.next();
                String filePath = HelpDeskConstants.BULK_DATA_DIRECTORY + File.separator + resId + ".json";
                JSONObject inputData = new JSONObject(listOfRequests.get(resId).getInputData());

                // Adds {"customer":{"id":customerId}} into the first object-valued key, other than
                // meta, met while iterating the JSONObject's keys, then stops. Scalar values are
                // skipped, and a null customerId leaves the data unchanged.
                if (customerId != null) {
                    for (Iterator<String> keys = inputData.keys(); keys.hasNext();) {
                        String key = keys.next();
                        if (HelpDeskConstants.SDPODCIJsonKeys.meta.toString().equals(key)) {
                            continue;
                        }
                        if (inputData.get(key) instanceof JSONObject) {
                            inputData.getJSONObject(key).put("customer", new JSONObject().put("id", customerId));
                            break;
                        }
                    }
                }

                // meta.entity is set to the type's api_plural_name field, replacing any meta the
                // request data already had.
                inputData.put(HelpDeskConstants.SDPODCIJsonKeys.meta.toString(), new JSONObject().put(HelpDeskConstants.SDPODCIJsonKeys.entity.toString(), ciTypeObj.getCiTypeFields().get(HelpDeskConstants.SDPCloudCITypeField.api_plural_name)));
                RelationshipSyncUtil.createJSONFile(filePath, inputData);
                filesList.append(resId).append(".json").append("\n");
            }
        }else {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.createJSONFilesForCiComposite() | Couldn't add/update CI type, skipping file creation for: " + ciComposite.getCiType());        	
        }  
    }
    
    /**
     * Fetches the helpdesk's customers and mirrors them into AM_MSP_CLOUD_CUSTOMER. Existing IDs
     * get their name and LAST_SYNCED_TIME updated, new IDs are inserted, and rows for IDs not
     * fetched are purged. Exceptions are logged and not thrown, so processData continues with the
     * table as it was.
     */
    private void populateCustomerLookupTable() {
        PreparedStatement selectStmt = null;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;

        try {
            AdminOperationObject adminObj = new AdminOperationObject(HelpDeskConstants.AdminOperation.customers);
            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(adminObj);

            if (hdResponse == null || hdResponse.getRecords() == null || hdResponse.getRecords().isEmpty()) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | No customers fetched from SDP MSP Cloud");
                return;
            }
            
            int httpStatus = hdResponse.getStatusCode();
            // Only the first response's HTTP status decides purging; a non-200 answer still
            // updates rows but never deletes any.
            boolean canPurge = (httpStatus == 200);
            
            Record firstRecord = hdResponse.getRecords().get(0);
            Record listInfo = (Record) firstRecord.getAttribute("list_info");

            List<Record> records;
            // With list_info, the customers sit in a nested list and are paged 100 at a time from
            // start index 1, so the second request uses 101; without it, the response records
            // themselves are the customers. Paging stops when has_more_rows is false or a page
            // comes back without records or list_info.
            if (listInfo != null) {
                List<Record> inner = (List<Record>) firstRecord.getAttribute(HelpDeskConstants.AdminOperation.customers.toString());
                records = inner != null ? inner : Collections.emptyList();
                boolean hasMoreRows = (Boolean) listInfo.getAttribute("has_more_rows");
                int startIndex = 1;
                while (hasMoreRows) {
                    startIndex += 100;
                    adminObj.setAttribute(HelpDeskConstants.SDPODJsonKeys.start_index.toString(), startIndex);
                    HelpDeskResponse nextResp = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(adminObj);
                    if (nextResp == null || nextResp.getRecords() == null || nextResp.getRecords().isEmpty()) {
                        break;
                    }
                    Record nextListInfo = (Record) nextResp.getRecords().get(0).getAttribute("list_info");
                    if (nextListInfo == null) {
                        break;
                    }
                    hasMoreRows = (Boolean) nextListInfo.getAttribute("has_more_rows");
                    List<Record> nextInner = (List<Record>) nextResp.getRecords().get(0).getAttribute(HelpDeskConstants.AdminOperation.customers.toString());
                    if (nextInner != null) {
                        records.addAll(nextInner);
                    }
                }
            } else {
                records = hdResponse.getRecords();
            }

            if (records == null || records.isEmpty()) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | No customers fetched from SDP MSP Cloud");
                return;
            }

            long now = System.currentTimeMillis();
            selectStmt = AMConnectionPool.getPreparedStatement("SELECT CUSTOMER_ID FROM AM_MSP_CLOUD_CUSTOMER WHERE CUSTOMER_ID=?");
            insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MSP_CLOUD_CUSTOMER (CUSTOMER_ID, CUSTOMER_NAME, LAST_SYNCED_TIME) VALUES(?,?,?)");
            updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_MSP_CLOUD_CUSTOMER SET CUSTOMER_NAME=?, LAST_SYNCED_TIME=? WHERE CUSTOMER_ID=?");

            Set<String> fetchedCustomerIds = new HashSet<>();
            for (Record record : records) {
                String custId = record.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()) != null
                        ? record.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString() : null;
                String custName = record.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()) != null
                        ? record.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()).toString() : "";

                // Records without an id are skipped and stay out of the purge set; a missing name
                // is stored as an empty string.
                if (custId == null) continue;

                fetchedCustomerIds.add(custId);

                // Existence is checked against the table as it stood before this run, since the
                // inserts and updates are only batched here.
                selectStmt.setString(1, custId);
                rs = AMConnectionPool.executeQuery(selectStmt);
                if (rs.next()) {
                    updateStmt.setString(1, custName);
                    updateStmt.setLong(2, now);
                    updateStmt.setString(3, custId);
                    updateStmt.addBatch();
                } else {
                    insertStmt.setString(1, custId);
                    insertStmt.setString(2, custName);
                    insertStmt.setLong(3, now);
                    insertStmt.addBatch();
                }
            }

            AMConnectionPool.executeBatch(insertStmt);
            AMConnectionPool.executeBatch(updateStmt);
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | Updated " + records.size() + " customer(s) in AM_MSP_CLOUD_CUSTOMER");

            // Deletes every stored customer whose ID was not fetched: stored {A,B,C} and fetched
            // {A,C} remove B. An empty fetched set skips the purge, so the table is never emptied
            // this way.
            if (canPurge && !fetchedCustomerIds.isEmpty()) {
                String inClause = DBQueryUtil.getInPreparedStmt(fetchedCustomerIds.size());
                PreparedStatement deleteStmt = null;
                try {
                    deleteStmt = AMConnectionPool.getPreparedStatement(
                            "DELETE FROM AM_MSP_CLOUD_CUSTOMER WHERE CUSTOMER_ID NOT " + inClause);
                    int idx = 1;
                    for (String id : fetchedCustomerIds) {
                        deleteStmt.setString(idx++, id);
                    }
                    int purged = AMConnectionPool.executeUpdateStmt(deleteStmt);
                    if (purged > 0) {
                        AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | Purged " + purged + " stale customer(s) from AM_MSP_CLOUD_CUSTOMER");
                    }
                } finally {
                    AMConnectionPool.closePreparedStatement(deleteStmt);
                }
            } else if (!canPurge) {
                AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | Skipping purge — API returned HTTP " + httpStatus);
            }

        } catch (Exception e) {
            AMLog.logCiSync("SDPMSPCloudCISyncHandler.populateCustomerLookupTable() | Exception: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
            AMConnectionPool.closePreparedStatement(insertStmt);
            AMConnectionPool.closePreparedStatement(updateStmt);
        }
    
    }

	/**
	 * Treats the mapping as complete, so cleanup always goes ahead.
	 */
	private void cleanupOrphanedCIs(Map<String, Set<Long>> newMapping) {
	    cleanupOrphanedCIs(newMapping, true);
	}
	
	/**
	 * Finds AM_CMDB_CI rows with a CUSTOMER_ID whose resource is now unmapped or mapped to a
	 * different customer. Rows with a CIID above 0 are deleted in the helpdesk when the settings
	 * ask for CI deletion or the customer changed; all other rows only lose their local record.
	 * Moved resources are also re-queued for sync. Exceptions are logged and swallowed.
	 */
	private void cleanupOrphanedCIs(Map<String, Set<Long>> newMapping, boolean resolutionComplete) {
	    if (!resolutionComplete) {
	        // Guard: a partial mapping would mark CIs missing from it as "orphaned" and delete them.
	        AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Resolution incomplete — aborting orphan cleanup to prevent accidental mass-delete");
	        return;
	    }
	    PreparedStatement selectPs = null;
	    ResultSet rs = null;
	    PreparedStatement deletePs = null;
	    try {
	        boolean ciToBeDeleted = APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted();

	        // Build inverse map: resourceId -> customerId
	        Map<Long, String> newInverseMap = new HashMap<>();
	        // If a resource appears under two customers, the customer iterated last wins.
	        for (Map.Entry<String, Set<Long>> entry : newMapping.entrySet()) {
	            for (Long resId : entry.getValue()) {
	                newInverseMap.put(resId, entry.getKey());
	            }
	        }

	        // Separate orphaned records by whether they have a CIID (exist in SDP Cloud)
	        selectPs = AMConnectionPool.getPreparedStatement(
	                "SELECT RESOURCEID, CIID, CUSTOMER_ID FROM AM_CMDB_CI WHERE CUSTOMER_ID IS NOT NULL");
	        rs = AMConnectionPool.executeQuery(selectPs);

	        List<String> orphanedResIdsForCloudDelete = new ArrayList<>();
	        List<Long> orphanedResIdsForLocalCleanup = new ArrayList<>();
	        List<Long> resIdsForResync = new ArrayList<>();

	        while (rs.next()) {
	            long resourceId = rs.getLong("RESOURCEID");
	            long ciId = rs.getLong("CIID");
	            String existingCustomerId = rs.getString("CUSTOMER_ID");

	            String newCustomerId = newInverseMap.get(resourceId);
	            // Example: a row for resource 5 under customer A that now maps to B is a move, so
	            // it is deleted in the helpdesk when it has a CIID and is re-queued. With no
	            // mapping at all, the CI is deleted in the helpdesk only when CI deletion is on
	            // and a CIID exists; otherwise only its local row is dropped.
	            if (newCustomerId == null || !newCustomerId.equals(existingCustomerId)) {

	                boolean isCustomerMove = (newCustomerId != null);
	                
	                if (ciId > 0 && (ciToBeDeleted || isCustomerMove)) {
	                    orphanedResIdsForCloudDelete.add(String.valueOf(resourceId));
	                } else {
	                    orphanedResIdsForLocalCleanup.add(resourceId);
	                }

	                if (isCustomerMove) {
	                    resIdsForResync.add(resourceId);
	                }
	            }
	        }

	        // Closes the select early and nulls the handles, so the finally block does not close
	        // them a second time.
	        AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
	        rs = null;
	        selectPs = null;

	        // Delete orphaned CIs from SDP Cloud
	        if (!orphanedResIdsForCloudDelete.isEmpty()) {
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Found " + orphanedResIdsForCloudDelete.size() + " orphaned CI(s) to delete from SDP Cloud");
	            // Receives resource IDs as strings; this method does not remove the matching local
	            // rows itself.
	            APMHelpDeskUtil.deleteCIsInSDPOD(orphanedResIdsForCloudDelete);
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Cloud orphan cleanup completed");
	        }

	        // Local-only cleanup (no SDP Cloud interaction needed)
	        if (!orphanedResIdsForLocalCleanup.isEmpty()) {
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Clearing " + orphanedResIdsForLocalCleanup.size() + " local AM_CMDB_CI tracking record(s)");

	            // One IN clause holds every orphan ID, with one parameter per ID bound in list
	            // order.
	            String inClause = DBQueryUtil.getInPreparedStmt(orphanedResIdsForLocalCleanup.size());
	            deletePs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_CI WHERE RESOURCEID " + inClause);
	            for (int i = 0; i < orphanedResIdsForLocalCleanup.size(); i++) {
	                deletePs.setLong(i + 1, orphanedResIdsForLocalCleanup.get(i));
	            }
	            AMConnectionPool.executeUpdateStmt(deletePs);
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Local cleanup completed");
	        }

	        if (orphanedResIdsForCloudDelete.isEmpty() && orphanedResIdsForLocalCleanup.isEmpty()) {
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | No orphaned CIs found");
	        }

	        // Customer moved: re-add to sync queue under new customer
	        if (!resIdsForResync.isEmpty()) {
	            addToSyncIds(resIdsForResync);
	            AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Added " + resIdsForResync.size() + " resource(s) to AM_CMDB_TOSYNC_IDS for re-sync under new customer");
	        }

	    } catch (Exception e) {
	        AMLog.logCiSync("SDPMSPCloudCISyncHandler.cleanupOrphanedCIs() | Exception: " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
	        AMConnectionPool.closePreparedStatement(deletePs);
	    }
	}

	/**
	 * Queues resource IDs in AM_CMDB_TOSYNC_IDS. It first deletes any existing rows for them, then
	 * inserts one row per list entry with the same current time, so a re-queued ID ends with a
	 * fresh LASTUPDATEDTIME instead of an extra old row. Null or empty input does nothing, and any
	 * exception is logged and not rethrown.
	 */
	private static void addToSyncIds(List<Long> resourceIds) {
	    if (resourceIds == null || resourceIds.isEmpty()) {
	        return;
	    }

	    PreparedStatement deletePs = null;
	    PreparedStatement insertPs = null;
	    try {
	        // All IDs go into a single IN clause with one bound parameter each.
	        String inClause = DBQueryUtil.getInPreparedStmt(resourceIds.size());
	        deletePs = AMConnectionPool.getPreparedStatement(
	                "DELETE FROM AM_CMDB_TOSYNC_IDS WHERE RESOURCEID " + inClause);
	        for (int i = 0; i < resourceIds.size(); i++) {
	            deletePs.setLong(i + 1, resourceIds.get(i));
	        }
	        AMConnectionPool.executeUpdateStmt(deletePs);

	        long now = System.currentTimeMillis();
	        insertPs = AMConnectionPool.getPreparedStatement(
	                "INSERT INTO AM_CMDB_TOSYNC_IDS (RESOURCEID, LASTUPDATEDTIME) VALUES (?, ?)");
	        for (Long resId : resourceIds) {
	            insertPs.setLong(1, resId);
	            insertPs.setLong(2, now);
	            insertPs.addBatch();
	        }
	        AMConnectionPool.executeBatch(insertPs);
	    } catch (Exception e) {
	        AMLog.logCiSync("SDPMSPCloudCISyncHandler.addToSyncIds() | Exception: " + e.getMessage());
	    } finally {
	        AMConnectionPool.closePreparedStatement(deletePs);
	        AMConnectionPool.closePreparedStatement(insertPs);
	    }
	}
}
