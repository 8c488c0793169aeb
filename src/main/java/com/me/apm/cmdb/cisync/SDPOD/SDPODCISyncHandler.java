/*
 * Pushes resources from the local database to a remote help desk CMDB as configuration items
 * through a bulk ZIP upload, then records each item's outcome locally. processData picks a query
 * by sync mode, createFilesForZipAPI turns result rows into one JSON file per resource and zips
 * them, and processZipAPI uploads each ZIP and starts one poll timer per returned job id. When a
 * poll sees the job completed, getImportHistoryAndUpdate pages through the import history, upserts
 * AM_CMDB_CI and deletes synced ids from AM_CMDB_TOSYNC_IDS, and a separate thread then pushes
 * relationships. In full sync mode each job id is appended to a file on upload and removed once
 * its history is processed.
 */
package com.me.apm.cmdb.cisync.SDPOD;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.cmdb.cisync.CIRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.TypeUtil;
import com.me.apm.cmdb.cisync.relationship.RelationshipSyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.request.HelpDeskRequest;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Handler whose entry point, processData, chooses its rows through the mode checks it calls
 * (isSmartCISyncMode and the like); upload runs on the calling thread, while polling, history
 * import and relationship push run on timer and helper threads.
 */
public class SDPODCISyncHandler extends CISyncHandler {
    
    /**
     * Static, so one lock is shared by every poll task of every instance; it guards only the
     * removal of a finished job id from the job id file, so two timers finishing together do not
     * rewrite that file at the same time.
     */
    private static final Object JOB_FILE_LOCK = new Object();

    @Override
    public void processData(long modTime, int masId) {

        PreparedStatement ps = null;

        try {
            // Exactly one query is built: the first mode that matches wins, and when none matches,
            // the fallback passes master id 0 instead of masId.
            if (isSmartCISyncMode()) {
                ps = SDPODCISyncUtil.getQuery(modTime, masId);
            } else if (isSmartFieldsSyncMode()) {
                ps = SDPODCISyncUtil.getQuery(SDPODCISyncUtil.getConditionForFieldsUpdate(masId, modTime));
            } else if (isSelectCISyncMode()) {
                ps = SDPODCISyncUtil.getQuery(getSelectedResourceIds());
            } else {
                ps = SDPODCISyncUtil.getQuery(modTime, 0);
            }
            AMLog.logCiSync("SDPODCISyncHandler.processData() | Query to fetch eligible MOs: " + ps.toString());
            // A null list means file creation threw and an empty list means no row produced a
            // file; in both cases nothing is uploaded.
            List<File> zipFileList = createFilesForZipAPI(ps);
            if (zipFileList != null && zipFileList.size() > 0) {
                processZipAPI(zipFileList);
            } else {
                AMLog.logCiSync("SDPODCISyncHandler.processData() | Zip file creation failed | Number of JSON files created may be zero or an exception might have occurred duirng files creation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Streams the rows into JSON files and ZIPs. A composite collects consecutive rows with the
     * same APM_TYPE and is written out when the type changes, when it holds 30 CIs, when 3000 rows
     * have been read, or at the end. Returns the ZIPs in creation order, an empty list when no row
     * produced a file, or null on any exception.
     */
    private List<File> createFilesForZipAPI(PreparedStatement ps) {
        List<File> zipFileList = new ArrayList<File>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQuery(ps);
            String ciApmType = null, ciHdType = null;
            ConfigurationItemComposite ciComposite = null;
            Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
            String prevCiName = null;
            Map<String, List<FieldsMetadata>> fieldsMetaData = null;
            // The bulk directory is emptied first so JSON left from an earlier run is not zipped
            // with this run's files.
            File dir = new File(HelpDeskConstants.BULK_DATA_DIRECTORY);
            if (dir.exists()) {
                FileUtils.cleanDirectory(dir);
            } else {
                dir.mkdir();
            }
            // Newline-separated names of the JSON files written since the last ZIP, passed to
            // updateFileList before each ZIP is made.
            StringBuffer filesList = new StringBuffer();
            // ciCounter counts rows toward the 3000-row ZIP limit; ciCounterPerType counts CIs in
            // the current composite toward the 30-CI write limit.
            int ciCounter = 0;
            int ciCounterPerType = 0;

            while (rs.next()) {
                // Checked before the current row is handled, so a ZIP covers the 3000 rows read
                // before it; row 3001, for example, triggers the flush and then opens a fresh
                // composite below.
                if (ciCounter == 3000) {
                    ciCounter = 0;
                    ciCounterPerType = 0;
                    SDPODCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                    createJSONFilesForCiComposite(ciComposite, filesList);
                    // Clearing the type sends the current row through the new-composite block,
                    // which re-reads field metadata for the type.
                    ciApmType = null;
                    RelationshipSyncUtil.updateFileList(HelpDeskConstants.BULK_DATA_DIRECTORY, filesList.toString());
                    filesList.setLength(0);
                    AMLog.logCiSync("SDPODCISyncHandler.createFilesForZipAPI() | JSON Files created, going to ZIP them");
                    zipFileList.add(RelationshipSyncUtil.zipJsonFiles(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY, "APM_CMDB",
                            HelpDeskConstants.BULK_DATA_DIRECTORY));
                    AMLog.logCiSync("SDPODCISyncHandler.createFilesForZipAPI() | Zipped the JSON files, Zip file count: " + zipFileList.size());
                }
                // Grouping only looks at the previous row, so rows of one type that are not
                // adjacent end up in separate composites.
                String currentCiType = rs.getString("APM_TYPE");
                // On a type change the finished composite is written and the type and previous
                // name are reset, so this same row then opens a new composite in the block below.
                if (ciApmType != null && !ciApmType.equals(currentCiType)) {
                    SDPODCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                    createJSONFilesForCiComposite(ciComposite, filesList);
                    ciApmType = null;
                    prevCiName = null;
                } else if (ciApmType != null && ciApmType.equals(currentCiType)) {
                    ConfigurationItem ci = SDPODCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), ciHdType, rs.getLong("RESOURCEID"), rs.getLong("CIID"));
                    // At 30 CIs the composite is written and emptied and this row becomes its
                    // first member; a type with 65 adjacent rows is written as 30, 30 and then 5
                    // at the type change or the end.
                    if (ciCounterPerType != 30) {
                        ciComposite.add(ci);
                        ciCounterPerType++;
                        resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                    } else {
                        SDPODCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                        createJSONFilesForCiComposite(ciComposite, filesList);
                        ciComposite.getCis().clear();
                        resIdCIMap.clear();
                        ciCounterPerType = 1;
                        ciComposite.add(ci);
                        resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                    }
                    // Clashes are checked case-insensitively against prevCiName, which is not
                    // updated on a clash; names web (id 10), Web (id 11), WEB (id 12) become web,
                    // Web_11 and WEB_12, and the new name is also set as the mandatory Name field.
                    if (prevCiName.equalsIgnoreCase(ci.getCiName())) {
                        String newCIName = ci.getCiName() + "_" + rs.getLong("RESOURCEID");
                        ci.setCiName(newCIName);
                        ci.addMandatoryField("Name", newCIName);
                    } else {
                        prevCiName = ci.getCiName();
                    }
                }
                // Runs for the first row, after a type change and after a 3000-row flush; it
                // builds a composite for the row's HD_TYPE, loads field metadata for the type pair
                // and seeds the resource-to-CI map that addFieldsData reads.
                if (ciApmType == null) {
                    ciApmType = currentCiType;
                    ciHdType = rs.getString("HD_TYPE");
                    ciComposite = new ConfigurationItemComposite(ciHdType, HelpDeskConstants.Operation.add);
                    fieldsMetaData = SDPODCISyncUtil.getFieldsMetaInfo(ciApmType, ciHdType);
                    ConfigurationItem ci = SDPODCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), ciHdType, rs.getLong("RESOURCEID"), rs.getLong("CIID"));
                    ciCounterPerType = 1;
                    ciComposite.add(ci);
                    resIdCIMap.clear();
                    // prevCiName is non-null here only after a 3000-row flush within one type, so
                    // the name clash check carries across that boundary.
                    if (prevCiName != null && prevCiName.equalsIgnoreCase(ci.getCiName())) {
                        String newCIName = ci.getCiName() + "_" + rs.getLong("RESOURCEID");
                        ci.setCiName(newCIName);
                        ci.addMandatoryField("Name", newCIName);
                    } else {
                        prevCiName = ci.getCiName();
                    }
                    resIdCIMap.put(rs.getLong("RESOURCEID"), ci);
                }
                ciCounter += 1;
            }
            // The last composite is written even when it holds fewer than 30 CIs.
            if (ciApmType != null) {
                SDPODCISyncUtil.addFieldsData(fieldsMetaData, resIdCIMap);
                createJSONFilesForCiComposite(ciComposite, filesList);
            }
            // Only files not yet zipped make up this last ZIP, and no ZIP is made when none are
            // pending.
            if (filesList.length() > 0) {
                RelationshipSyncUtil.updateFileList(HelpDeskConstants.BULK_DATA_DIRECTORY, filesList.toString());
                filesList.setLength(0);
                AMLog.logCiSync("SDPODCISyncHandler.createFilesForZipAPI() | JSON Files created, going to ZIP them");
                zipFileList.add(RelationshipSyncUtil.zipJsonFiles(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY, "APM_CMDB",
                        HelpDeskConstants.BULK_DATA_DIRECTORY));
                AMLog.logCiSync("SDPODCISyncHandler.createFilesForZipAPI() | Zipped the JSON files, Zip file count: " + zipFileList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCiSync("SDPODCISyncHandler.createFilesForZipAPI() | Exception occurred: " + e.getMessage());
            // Returning null drops any ZIPs already created from the result, so processData
            // uploads none of them.
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return zipFileList;
    }

    /**
     * Process the zip files
     * @param zipFileList
     */
    private void processZipAPI(List<File> zipFileList) {
        try {
            AMLog.logCiSync("SDPODCISyncHandler.processZipAPI() | SDPCloud ZIP Files count: " + zipFileList.size());
            for (File zipFile : zipFileList) {
                try {
                    String zipFilePath = zipFile.getAbsolutePath();
                    ConfigurationItemComposite bulkApiComp = new ConfigurationItemComposite(null, HelpDeskConstants.Operation.zipUpload);
                    bulkApiComp.setAttribute("FILE_PATH", zipFilePath);
                    HelpDeskResponse bulkProcess = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler().sendMultiPartRequest((HelpDeskConfParser
                            .getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(bulkApiComp)));
                    // The first record of the response decides success; its id attribute is the
                    // import job id used for polling and for the job id file.
                    Record zipResponse = bulkProcess.getRecords().get(0);
                    if (zipResponse.isRecordSuccess()) {
                        String jobId = zipResponse.getAttribute("id").toString();
                        AMLog.logCiSync("SDPODCISyncHandler.processZipAPI() | ZIP file uploaded | Job id received: " + jobId);
                        if (isFullSyncMode()) {
                            //This will be used in case of full sync mode, to get the import history of all the records whose
                            // importing gets timed-out.
                            try {
                                File jobIdFile = new File(HelpDeskConstants.SDPCLOUD_JOBID_FILE);
                                if (!jobIdFile.exists()) {
                                    jobIdFile.createNewFile();
                                }
                                // Opened in append mode, so ids of earlier uploads stay; each id
                                // is removed again after its import history has been processed.
                                Writer writer = new FileWriter(HelpDeskConstants.SDPCLOUD_JOBID_FILE, true);
                                writer.write(jobId);
                                writer.write("\n");
                                writer.close();
                                AMLog.logCiSync("SDPODCISyncHandler.processZipAPI() | Job id is written to file | Starting the Poll job");
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCiSync("SDPODCISyncHandler.processZipAPI() | Exception while writing job id to file: " + e.getMessage());
                            }
                        }
                        // Polling starts whether or not writing the id to the file succeeded.
                        startPollJob(Long.parseLong(jobId), isFullSyncMode());
                    } else {
                        AMLog.logCiSync("SDPODCISyncHandler.processZipAPI() | Failed to upload ZIP file | Response received from SDP Cloud: " + bulkProcess.toString());
                    }
                    // The local ZIP is deleted after an accepted or rejected upload; it stays on
                    // disk only when an exception is thrown before this line.
                    new File(zipFilePath).delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.logCiSync(
                            "SDPODCISyncHandler.processZipAPI() | Exception while trying to process the ZIP file with name" + zipFile.getAbsolutePath() + " due to " + ex.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check the status of ZIP process after fixed delay of time.
     * @param jobId
     * @param isFullSync
     */
    public static void startPollJob(long jobId, boolean isFullSync) {

        // Polls the job status; jobId and isFullSync are captured from the enclosing call. Polling
        // goes on until a poll reads COMPLETED; other statuses, failed responses and exceptions
        // just wait for the next tick.
        TimerTask jobStatusTask = new java.util.TimerTask() {

            @Override
            public void run() {
                // The same composite is reused for the history fetch by switching its operation,
                // so JOB_ID stays set for paging and for the job file cleanup.
                ConfigurationItemComposite dummyComp = new ConfigurationItemComposite(null, HelpDeskConstants.Operation.zipPoll);
                dummyComp.setAttribute("JOB_ID", jobId);
                try {
                    Record jobStatusRecord = (HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler()
                            .sendRequest((HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(dummyComp)))).getRecords().get(0);
                    if (jobStatusRecord.isRecordSuccess()) {
                        String currentStatus = (String) jobStatusRecord.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString());
                        AMLog.logCiSync("SDPODCISyncHandler.startPollJob() | TimerTask | Current status of ZIP upload task(id: " + jobId + ") is " + currentStatus);
                        if (HelpDeskConstants.SDPODResponseValues.COMPLETED.toString().equals(currentStatus)) {
                            //Import History code
                            dummyComp.setOperation(HelpDeskConstants.Operation.zipImportHistory);
                            // If the history fetch throws, cancel is skipped and the exception is
                            // caught below, so the next tick polls again and repeats the whole
                            // history fetch.
                            getImportHistoryAndUpdate(dummyComp, isFullSync);
                            // Stops further polls for this job once its history has been stored.
                            this.cancel();
                            // Relationships are pushed only after the CI history is stored, on a
                            // separate thread so the timer thread returns, and only when the
                            // resync thread has a relationship handler.
                            new Thread(() -> {
                                try {
                                    CIRelationshipSyncHandler relationshipSyncHandler = CMDBResyncThread.getInstance().getRelationshipHandler();
                                    if (relationshipSyncHandler != null) {
                                        relationshipSyncHandler.pushRelationships();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                
                            }, "SDPOD_Relationship_Sync").start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Timer jobStatusTimer = new Timer("SDPOD_ZIP_API");
        // First poll after 10000 ms, then every 30000 ms; each job gets its own Timer, so several
        // uploads poll independently.
        jobStatusTimer.scheduleAtFixedRate(jobStatusTask, 10000L, 30000L);
        AMLog.logCiSync("SDPODCISyncHandler.startPollJob() | Timer task scheduled | Job Id : " + jobId + " | Current time " + (new Date(System.currentTimeMillis())));
    }

    private static void getImportHistoryAndUpdate(ConfigurationItemComposite dummyComp, boolean isFullSync) throws Exception {
        // start_index runs 1, 101, 201 and so on while has_more_rows is true, so each history page
        // is taken to hold 100 entries.
        int startIndex = 1;
        boolean hasMoreRows = false;
        boolean needRetry = false;
        PreparedStatement insertStmt = null;
        PreparedStatement updateStmt = null;
        PreparedStatement updateErrorStmt = null;
        PreparedStatement deleteFromToSyncIds = null;
        AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Going to fetch import history from SDP Cloud | Job ID : " + dummyComp.getAttribute("JOB_ID"));
        do {
            dummyComp.setAttribute(HelpDeskConstants.SDPODJsonKeys.start_index.toString(), startIndex);
            try {
                HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getRequestHandler()
                        .sendRequest((HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getReqObjGenerator().getHDRequest(dummyComp)));
                // On 404 or 401 the same page is retried after 60 s: continue in a do-while jumps
                // straight to the loop condition, skipping the startIndex step, and needRetry
                // keeps the loop going for as long as these codes come back.
                if (hdResponse.getStatusCode() == 404 || hdResponse.getStatusCode() == 401) {
                    needRetry = true;
                    Thread.sleep(60000);
                    continue;
                } else {
                    needRetry = false;
                }
                Record record = hdResponse.getRecords().get(0);
                // Entries arrive under import_history and the paging flag under
                // list_info.has_more_rows. If this parsing throws, the catch below keeps
                // hasMoreRows from the previous page, so a failure on the first page ends the
                // loop.
                List<Record> recordList = (List<com.me.helpdesk.response.record.Record>) record.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.import_history.toString());
                hasMoreRows = (Boolean) ((Record) record.getAttribute(HelpDeskConstants.SDPODJsonKeys.list_info.toString())).getAttribute(HelpDeskConstants.SDPODJsonKeys.has_more_rows.toString());
                // The four statements are prepared afresh for each page and closed in the finally
                // block, so each page's batches are separate.
                insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?)");
                updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET CIID=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?");
                updateErrorStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?");
                deleteFromToSyncIds = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");

                for (Record ci : recordList) {
                    ResultSet rs = null;
                    PreparedStatement selectStmt = null;
                    try {
                        // Any operation other than update, case-insensitively, is recorded as Add.
                        String operation = (String) ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.operation.toString());
                        operation = HelpDeskConstants.CIOperation.Update.toString().equalsIgnoreCase(operation) ? HelpDeskConstants.CIOperation.Update.toString()
                                        : HelpDeskConstants.CIOperation.Add.toString();
                        // Only success entries are upserted and removed from AM_CMDB_TOSYNC_IDS;
                        // any other status takes the failure branch, which leaves the resource in
                        // AM_CMDB_TOSYNC_IDS.
                        if (HelpDeskConstants.SDPODResponseValues.success.toString()
                                .equalsIgnoreCase(ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString()).toString())) {
                            // identifier_value carries the local RESOURCEID and entity_id the id
                            // assigned by the help desk, stored as CIID.
                            long resId = Long.parseLong(ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.identifier_value.toString()).toString());
                            long ciId = Long.parseLong(ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.entity_id.toString()).toString());
                            String status = (String) ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.status.toString());
                            status = "failed".equalsIgnoreCase(status) ? HelpDeskConstants.CIStatus.Failure.toString() : HelpDeskConstants.CIStatus.Success.toString();
                            String message = null;
                            if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                                message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                            } else {
                                message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                            }
                            // Existence is checked with an immediate query while writes are only
                            // batched, so the update-or-insert choice sees the table as it was
                            // before this page's batches run.
                            selectStmt = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?");
                            selectStmt.setLong(1, resId);
                            rs = selectStmt.executeQuery();
                            long time = System.currentTimeMillis();
                            // Existing row: CIID, both timestamps, action, status and message are
                            // all replaced.
                            if (rs.next()) {
                                updateStmt.setLong(1, ciId);
                                updateStmt.setLong(2, time);
                                updateStmt.setLong(3, time);
                                updateStmt.setString(4, operation);
                                updateStmt.setString(5, status);
                                updateStmt.setString(6, message);
                                updateStmt.setLong(7, resId);
                                updateStmt.addBatch();
                            } else {
                                insertStmt.setLong(1, resId);
                                insertStmt.setLong(2, ciId);
                                insertStmt.setLong(3, time);
                                insertStmt.setLong(4, time);
                                insertStmt.setString(5, operation);
                                insertStmt.setString(6, status);
                                insertStmt.setString(7, message);
                                insertStmt.addBatch();
                            }
                            deleteFromToSyncIds.setLong(1, resId);
                            deleteFromToSyncIds.addBatch();
                        } else {
                            // response_status holds a JSON string; parseCIErrorMessage turns it
                            // into the message stored for the failure.
                            JSONObject errorObj = new JSONObject((String) ci.getAttribute(HelpDeskConstants.SDPODJsonKeys.response_status.toString()));
                            String errorMessage = SDPODCISyncUtil.parseCIErrorMessage(errorObj);
                            long resId = Long.parseLong(ci.getAttribute(HelpDeskConstants.SDPODCIJsonKeys.identifier_value.toString()).toString());
                            String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?";
                            selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
                            selectStmt.setLong(1, resId);
                            rs = selectStmt.executeQuery();

                            // An existing row keeps its CIID and LASTUPDATEDTIME; only the attempt
                            // time, action, Failure status and message change.
                            if (rs.next()) {
                                updateErrorStmt.setLong(1, System.currentTimeMillis());
                                updateErrorStmt.setString(2, operation);
                                updateErrorStmt.setString(3, HelpDeskConstants.CIStatus.Failure.toString());
                                updateErrorStmt.setString(4, errorMessage);
                                updateErrorStmt.setLong(5, resId);
                                updateErrorStmt.addBatch();
                            } else {
                                // A new failure row gets CIID 0 and LASTUPDATEDTIME -1, with only
                                // LAST_ATTEMPTED_TIME set to now.
                                insertStmt.setLong(1, resId);
                                insertStmt.setLong(2, 0);
                                insertStmt.setLong(3, -1);
                                insertStmt.setLong(4, System.currentTimeMillis());
                                insertStmt.setString(5, operation);
                                insertStmt.setString(6, HelpDeskConstants.CIStatus.Failure.toString());
                                insertStmt.setString(7, errorMessage);
                                insertStmt.addBatch();
                            }
                            AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Unable to add a CI, Record: " + ci.toString());
                        }
                    } catch (Exception e) {
                        // A bad entry is logged and skipped; the rest of the page is still
                        // batched.
                        e.printStackTrace();
                        AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Exception while processing record: " + ci.toString() + " due to "
                                + e.getMessage());
                    } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
                    }
                }
                // Batches run after the whole page, in the order updates, error updates, inserts,
                // deletions; an exception in one skips the later ones for this page.
                updateStmt.executeBatch();
                updateErrorStmt.executeBatch();
                insertStmt.executeBatch();
                deleteFromToSyncIds.executeBatch();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(insertStmt);
                AMConnectionPool.closePreparedStatement(updateStmt);
                AMConnectionPool.closePreparedStatement(updateErrorStmt);
                AMConnectionPool.closePreparedStatement(deleteFromToSyncIds);
            }
            // Advanced after every page that was not retried, including a page whose processing
            // threw.
            startIndex += 100;
        } while (hasMoreRows || needRetry);
        AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Import history process completed");
        // The job id is removed only after the whole history loop has ended.
        if (isFullSync) {
            synchronized (JOB_FILE_LOCK) {
                try {
                    long jobIdToRemove = Long.parseLong(dummyComp.getAttribute("JOB_ID").toString());
                    RelationshipSyncUtil.removeJobIdFromFile(HelpDeskConstants.SDPCLOUD_JOBID_FILE, jobIdToRemove);
                    AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Job id removed from file: " + HelpDeskConstants.SDPCLOUD_JOBID_FILE);
                } catch (Exception e) {
                    AMLog.logCiSync("SDPODCISyncHandler.getImportHistoryAndUpdate() | Exception while removing job id from file: " + e.getMessage());
                }
            }
        }
    }

    private static void removeJobIdFromFile(String filePath, long jobIdToRemove) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            List<String> updatedLines = Files.readAllLines(file.toPath()).stream().map(String::trim)
                    .filter(line -> !line.isEmpty() && !line.equals(String.valueOf(jobIdToRemove))).collect(Collectors.toList());

            Files.write(file.toPath(), updatedLines, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCiSync("SDPODCISyncHandler.removeJobIdFromFile() | Exception while removing job id from file: " + e.getMessage());
        }
    }

    /**
     * Registers the composite's CI type, then writes one JSON request body per resource id and
     * lists each file name in filesList. If registering the type does not return 200, no file is
     * written and that composite's CIs are left out of the ZIP.
     */
    private void createJSONFilesForCiComposite(ConfigurationItemComposite ciComposite, StringBuffer filesList) throws Exception {
        ConfigurationItemType ciTypeObj = TypeUtil.getConfigurationItemType(ciComposite.getCiType());
        ciComposite.setAttribute("CI_TYPE_OBJ", ciTypeObj);
        HelpDeskResponse typeHandlerResponse = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getCITypeHandler().addConfigurationItemType(ciTypeObj);
        if (typeHandlerResponse.getStatusCode() == 200) {
            Map<Long, HelpDeskRequest> listOfRequests = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getCIHandler().getHelpDeskRequest(ciComposite);
            Iterator<Long> itr = listOfRequests.keySet().iterator();
            while (itr.hasNext()) {
                long resId = itr.next();
                // Files are named by resource id, so a second request for the same id before the
                // next ZIP replaces the earlier file.
                String filePath = HelpDeskConstants.BULK_DATA_DIRECTORY + File.separator + resId + ".json";
                JSONObject inputData = new JSONObject(listOfRequests.get(resId).getInputData());
                // meta.entity carries the type's api_plural_name field, naming the entity each
                // file imports into.
                inputData.put(HelpDeskConstants.SDPODCIJsonKeys.meta.toString(),
                        new JSONObject().put(HelpDeskConstants.SDPODCIJsonKeys.entity.toString(), ciTypeObj.getCiTypeFields().get(HelpDeskConstants.SDPCloudCITypeField.api_plural_name)));
                RelationshipSyncUtil.createJSONFile(filePath, inputData);
                filesList.append(resId).append(".json").append("\n");
            }
        } else {
            AMLog.logCiSync(
                    "SDPODCISyncHandler.createJSONFilesForCiComposite() | Couldn't add/update configuration item type, hence skipping file creation process for CI Type : "
                            + ciComposite.getCiType());
        }
    }


    /**
     * Zips all the JSON files in the bulk data directory into a single ZIP file and clears the directory.
     * Returns null when there are no files or the ZIP could not be created.
     */
    private File zipJsonFiles() {
        File zipFileDirectory = new File(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY);
        if (!zipFileDirectory.exists()) {
            zipFileDirectory.mkdir();
        }
        Date date = new Date(System.currentTimeMillis());
        // Day of month down to four millisecond digits, giving a name like
        // APM_CMDB_05_14_30_12_0123.zip with no month or year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd_HH_mm_ss_SSSS");
        String timestamp = formatter.format(date);
        File zip = new File(HelpDeskConstants.SDPCLOUD_ZIP_FILE_DIRECTORY + File.separator + "APM_CMDB" + "_" + timestamp + ".zip");
        ZipOutputStream zipOut = null;
        try {
            // The ZIP is created before files are counted, so it exists on disk even when null is
            // returned for an empty directory.
            zip.createNewFile();
            zipOut = new ZipOutputStream(new FileOutputStream(zip));
            // listFiles returns null when the bulk directory is missing; the exception that
            // follows is caught and null is returned.
            File[] files = new File(HelpDeskConstants.BULK_DATA_DIRECTORY).listFiles();
            int filesCount = files.length;
            AMLog.logCiSync("SDPODCISyncHandler.zipJsonFiles() | Number of files created: " + filesCount + " | Current zip file : " + zip.getAbsolutePath());
            if (filesCount == 0) {
                return null;
            }
            for (File file : files) {
                // Entries are flat, named after each file with no directory part, and each file is
                // read whole into memory.
                zipOut.putNextEntry(new ZipEntry(file.getName()));
                byte[] bytes = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
                zipOut.write(bytes);
                zipOut.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCiSync("SDPODCISyncHandler.zipJsonFiles() | Exception occurred while creating ZIP file | Exception: " + e.getMessage());
            return null;
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This cleanup runs on every path, including both null returns, so the JSON files are
            // gone even when no ZIP was made.
            try {
                //Removing all the contents of BULK directory, so that we get a fresh directory always
                FileUtils.cleanDirectory(new File(HelpDeskConstants.BULK_DATA_DIRECTORY));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zip;
    }

}
