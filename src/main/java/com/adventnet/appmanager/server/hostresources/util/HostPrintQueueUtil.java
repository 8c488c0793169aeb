/*
 * Stores the print-queue results collected from a host, raises or clears threshold alerts for its
 * print jobs, and tracks a data-collection status for each resource. handlePersistencyAndAlams is
 * the entry point: it parses the last output line as JSON, has insertParsedData write every job
 * under one collection time, then has handleThresholds fold all jobs into one worst-case entry per
 * attribute before applying each entry once. The static printQueueDCStatus map is the shared
 * state. The collection path writes it, getCurrnetStateForPrintQueueDC reads it as a status name,
 * and removeMonitoringStatus drops an entry.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostPrintQueueUtil {

    /**
     * Keyed by resource ID. A missing key is reported as DC_NOT_YET_COMPLETED. Entries are
     * overwritten on each collection and removed only by removeMonitoringStatus.
     */
    private static HashMap<Integer, PQErrorCode> printQueueDCStatus = new HashMap<>();

    /**
     * Callers receive these constants as names through toString(), so renaming a constant changes
     * the text that getCurrnetStateForPrintQueueDC returns.
     */
    private enum PQErrorCode {
        NO_ERROR,
        PRINT_QUEUE_MONITORING_CONFIGURED,
        DC_NOT_YET_COMPLETED,
        NOT_ENABLED_IN_APM,
        PRINT_SPOOLER_SERVICE_NOT_RUNNING,
        NO_JOBS_IN_PRINT_QUEUE,
        NO_DATA_AVAILABLE
    }

    /**
     * After removal, the resource reads as DC_NOT_YET_COMPLETED until the next collection stores a
     * status.
     */
    public static void removeMonitoringStatus(int resourceID) {
        printQueueDCStatus.remove(resourceID);
    }

    /**
     * The live disabled flag takes precedence over the stored status, and a disabled resource is
     * recorded as NOT_ENABLED_IN_APM. If the component is enabled but the stored status is still
     * NOT_ENABLED_IN_APM, PRINT_QUEUE_MONITORING_CONFIGURED is returned without being stored, so
     * it lasts only until the next collection overwrites the entry.
     */
    public static String getCurrnetStateForPrintQueueDC(int resourceID) {
        PQErrorCode dcStatus = printQueueDCStatus.getOrDefault(resourceID, PQErrorCode.DC_NOT_YET_COMPLETED);
        boolean isPrintQueueDisableStatus = DifferentialPollingUtil.isDCComponentDisabledForId(String.valueOf(resourceID), "PrintQueue");
        if (!isPrintQueueDisableStatus) {
            if (dcStatus == PQErrorCode.NOT_ENABLED_IN_APM) {// enabled again since the last recorded status
                dcStatus = PQErrorCode.PRINT_QUEUE_MONITORING_CONFIGURED;
            }
        }
        else {
            dcStatus = PQErrorCode.NOT_ENABLED_IN_APM;
            printQueueDCStatus.put(resourceID, PQErrorCode.NOT_ENABLED_IN_APM);
        }
        return dcStatus.toString();
    }

    /**
     * Returns one map per job row, from column name to string value, for the latest collection
     * time of the resource. On any exception it returns the rows read so far, which may be none.
     */
    public static ArrayList<HashMap<String, String>> getPrintJobsInQueue(int resourceId) {
        ResultSet rs = null;
        ArrayList<HashMap<String, String>> printJobs = new ArrayList<>();
        try {
            String[] columnsToFetch = new String[] {
                "JOB_ID", "OWNER", "DOCUMENT_NAME", "TOTAL_PAGES", "DOC_SIZE", "STATUS", "WAITING_TIME", "TIME_SUBMITTED", "PRINTER_NAME"
            };
            // The subquery takes the newest COLLECTIONTIME for this resource. insertParsedData
            // writes no rows for an empty job list, so after such a run this still returns the
            // jobs of the last run that had any.
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT " + String.join(",", columnsToFetch) + " FROM HostPrintQueueDataCollected WHERE RESOURCEID=" + resourceId + " AND COLLECTIONTIME=(select MAX(COLLECTIONTIME) from HostPrintQueueDataCollected where RESOURCEID="+ resourceId +")");
            while (rs.next()) {
                HashMap<String, String> data = new HashMap<>();
                for (String colName : columnsToFetch) {
                    data.put(colName, rs.getString(colName));
                }
                printJobs.add(data);
            }
        } catch (Exception e) {
            AMLog.serverOut("HostPrintQueueUtil : getPrintJobsInQueue : Exception while fetching print jobs from DB for " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return printJobs;
    }

    /**
     * Builds the reverse map, attribute ID to message key, for the four print-queue attributes. If
     * a key is missing from the cache, Integer.parseInt(null) throws, and the method returns only
     * the entries added before that key.
     */
    public static HashMap<Integer, String> getPrintQueueAttributes(String resourceType) {
        HashMap<Integer, String> attrIdVsName = new HashMap<>();
        try {
            Map<String, String> resourceAttributes = AMAttributesCache.getAllAttributeIds(resourceType);
            attrIdVsName.put(Integer.parseInt(resourceAttributes.get("am.webclient.server.printq.attr.status")),
                    "am.webclient.server.printq.attr.status");
            attrIdVsName.put(Integer.parseInt(resourceAttributes.get("am.webclient.server.printq.attr.waitingtime")),
                    "am.webclient.server.printq.attr.waitingtime");
            attrIdVsName.put(Integer.parseInt(resourceAttributes.get("am.webclient.server.printq.attr.docsize")),
                    "am.webclient.server.printq.attr.docsize");
            attrIdVsName.put(Integer.parseInt(resourceAttributes.get("am.webclient.server.printq.attr.totalpages")),
                    "am.webclient.server.printq.attr.totalpages");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attrIdVsName;
    }

    /**
     * Steps run in this order: disabled check, empty-output check, parse, insert, thresholds. Null
     * output casts without error and ends as NO_DATA_AVAILABLE. A non-Vector output throws
     * ClassCastException, which is logged and leaves the stored status unchanged.
     */
    public static void handlePersistencyAndAlams(int resourceId, String resourceType, Object output, long dcTime) {
        try {
            Vector<String> outputVector = (Vector<String>) output;
            boolean isPrintQueueDisableStatus = DifferentialPollingUtil.isDCComponentDisabledForId(String.valueOf(resourceId), "PrintQueue");
            if(isPrintQueueDisableStatus) {
                printQueueDCStatus.put(resourceId, PQErrorCode.NOT_ENABLED_IN_APM);
                clearPrintQueueAlerts(resourceId, resourceType);
            }
            else if (outputVector != null && !outputVector.isEmpty()) {
                // NO_ERROR is stored before parsing so that insertParsedData can replace it with
                // NO_JOBS_IN_PRINT_QUEUE and the catch block can replace it with
                // PRINT_SPOOLER_SERVICE_NOT_RUNNING.
                printQueueDCStatus.put(resourceId, PQErrorCode.NO_ERROR);
                String jsonOutputString = outputVector.lastElement(); // the JSON result is the last line of the output
                JSONObject parsedJson = parseAndValidate(resourceId, jsonOutputString);
                insertParsedData(resourceId, parsedJson, dcTime);
                // Runs after the insert and reads PrintJobs again. If that array is missing, its
                // JSONException reaches the catch below and the status stays NO_ERROR.
                handleThresholds(resourceId, resourceType, parsedJson, dcTime);
            }
            else {
                printQueueDCStatus.put(resourceId, PQErrorCode.NO_DATA_AVAILABLE);
            }
        } catch (Exception e) {
            AMLog.serverErr("HostPrintQueueUtil :handlePersistencyAndAlams : Exception in handlePersistencyAndAlams for resourceid:" + resourceId + " with output:" + output + ". Exception Message :" + e.getMessage());
            // The spooler case is recognised only by the text of the RuntimeException thrown in
            // parseAndValidate, so the two strings must stay in step. Any other failure keeps the
            // NO_ERROR set earlier.
            if (e.getMessage() != null && e.getMessage().contains("PRINT_SPOOLER_SERVICE_NOT_RUNNING")) {
                printQueueDCStatus.put(resourceId, PQErrorCode.PRINT_SPOOLER_SERVICE_NOT_RUNNING);
            }
            e.printStackTrace();
        }
    }

    /**
     * Only the PRINT_SPOOLER_SERVICE_NOT_RUNNING error value aborts processing. Any other Error
     * value is ignored, and the object is returned as if it were valid data.
     */
    private static JSONObject parseAndValidate(int resourceId, String output) throws JSONException {
        JSONObject jsonObj = new JSONObject(output);
        if (jsonObj.has("Error")) {
            if("PRINT_SPOOLER_SERVICE_NOT_RUNNING".equals(jsonObj.getString("Error"))) {
                throw new RuntimeException("Script failed with error PRINT_SPOOLER_SERVICE_NOT_RUNNING");
            }
        }
        return jsonObj;
    }

    private static void insertParsedData(int resourceID, JSONObject jsonObj, long dcTime) {
        PreparedStatement ps = null;
        try {
            JSONArray arrayOfPrintJobs = jsonObj.getJSONArray("PrintJobs");
            // An empty job list records NO_JOBS_IN_PRINT_QUEUE and inserts nothing, so no rows
            // exist for this dcTime.
            if (arrayOfPrintJobs.length() == 0) {
                printQueueDCStatus.put(resourceID, PQErrorCode.NO_JOBS_IN_PRINT_QUEUE);
                return;
            }
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO HostPrintQueueDataCollected (RESOURCEID, COLLECTIONTIME, JOB_ID, TOTAL_PAGES, DOC_SIZE, WAITING_TIME, TIME_SUBMITTED, OWNER, STATUS, DOCUMENT_NAME, PRINTER_NAME, JOB_NAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for(int i = 0; i < arrayOfPrintJobs.length(); i++) {
                JSONObject printJob = arrayOfPrintJobs.getJSONObject(i);
                // Each job is bound in its own try block. A job with a missing or non-integer
                // field is logged and left out of the batch, and the next job rebinds all twelve
                // parameters.
                try {
                    ps.setInt(1, resourceID);
                    ps.setLong(2, dcTime);
                    ps.setInt(3, printJob.getInt("JobId"));
                    ps.setInt(4, printJob.getInt("TotalPages"));
                    ps.setInt(5, printJob.getInt("Size"));
                    ps.setInt(6, printJob.getInt("WaitingTime"));
                    ps.setString(7, printJob.getString("TimeSubmitted"));
                    ps.setString(8, printJob.getString("Owner"));
                    ps.setString(9, printJob.getString("Status"));
                    ps.setString(10, printJob.getString("Document"));
                    ps.setString(11, printJob.getString("PrinterName"));
                    ps.setString(12, printJob.getString("JobName"));
                    ps.addBatch();
                }
                catch (Exception e) {
                    AMLog.serverErr("HostPrintQueueUtil : insertParsedData : Exception occurred for resourceid" + resourceID + " , On adding print job in batch =>" + printJob + " :: Message " + e.getMessage());
                }
            }
            // All jobs of one run share COLLECTIONTIME = dcTime, which is the grouping
            // getPrintJobsInQueue depends on. The logged count is the array length, so it includes
            // any skipped jobs.
            AMConnectionPool.executeBatch(ps);
            AMLog.serverOut("HostPrintQueueUtil : insertParsedData : Executed successfully :: job count -> " + arrayOfPrintJobs.length());
        }
        catch (Exception e) {
            AMLog.serverErr("HostPrintQueueUtil : insertParsedData : Exception while inserting data :: resourceID " + resourceID + " :: json :" + jsonObj);
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Folds every job's four attribute values into thresholdViolationDetails, keyed by attribute
     * ID, so each attribute gets one threshold or pattern application per collection, carrying the
     * worst severity and a combined message. Attributes with no threshold configuration never
     * enter the map and are not applied.
     */
    private static void handleThresholds(int resourceId, String resourceType, JSONObject jsonObj, long dcTime) throws JSONException {
        JSONArray arrayOfPrintJobs = jsonObj.getJSONArray("PrintJobs");
        if (arrayOfPrintJobs.length() == 0) {
            clearPrintQueueAlerts(resourceId, resourceType);
            return; // no need to raise alerts when there are no jobs in printer queue
        }
        Map<String, String> attrNameVsID = AMAttributesCache.getAllAttributeIds(resourceType);
        HashMap<Integer, HashMap<String, String>> thresholdViolationDetails = new HashMap<>();
        int attributeID = -1;
        int value = -1;
        String attrKey = null;
        for(int i = 0; i < arrayOfPrintJobs.length(); i++) {
            JSONObject printJob = arrayOfPrintJobs.getJSONObject(i);
            // A failure partway through a job keeps whatever of that job's attributes were already
            // folded in and moves on to the next job.
            try {
                String jobSubmittedBy = printJob.getString("Owner");
                String jobSubmittedAt = printJob.getString("TimeSubmitted");
                int jobID = printJob.getInt("JobId");
                String docName = printJob.getString("Document");
                String printerName = printJob.getString("PrinterName");
                // Built once per job and reused as that job's line in each attribute's alert
                // message.
                String alarmMessage = FormatUtil.getString("am.webclient.server.printq.attr.threshold.msg", new String[] {
                    String.valueOf(jobID), docName, jobSubmittedBy, printerName, jobSubmittedAt
                });
                attrKey = "am.webclient.server.printq.attr.docsize";
                value = printJob.getInt("Size");
                attributeID = Integer.parseInt(attrNameVsID.get(attrKey));
                // The type code is 0 for numeric comparison and 3 for string matching. It is
                // stored as ATTRTYPE and later chooses between applyThreshold and
                // applyPatternMatcher.
                handleViolationDetails(resourceId, attributeID, 0, String.valueOf(value), thresholdViolationDetails, FormatUtil.getString(attrKey), alarmMessage);
                attrKey = "am.webclient.server.printq.attr.waitingtime";
                value = printJob.getInt("WaitingTime");
                attributeID = Integer.parseInt(attrNameVsID.get(attrKey));
                handleViolationDetails(resourceId, attributeID, 0, String.valueOf(value), thresholdViolationDetails, FormatUtil.getString(attrKey), alarmMessage);
                attrKey = "am.webclient.server.printq.attr.totalpages";
                value = printJob.getInt("TotalPages");
                attributeID = Integer.parseInt(attrNameVsID.get(attrKey));
                handleViolationDetails(resourceId, attributeID, 0, String.valueOf(value), thresholdViolationDetails, FormatUtil.getString(attrKey), alarmMessage);
                attrKey = "am.webclient.server.printq.attr.status";
                String status = printJob.getString("Status");
                attributeID = Integer.parseInt(attrNameVsID.get(attrKey));
                handleViolationDetails(resourceId, attributeID, 3, status, thresholdViolationDetails, FormatUtil.getString(attrKey), alarmMessage);
            }
            catch (Exception e) {
                AMLog.serverErr("HostPrintQueueUtil : handleThresholds : ResourceID:" + resourceId + " Exception on Job => " + printJob + " :: ExMsg : " + e.getMessage());
            }
        }
        AMThresholdApplier thresholdobj = new AMThresholdApplier();
        for(Integer attrID : thresholdViolationDetails.keySet()) {
            HashMap<String, String> severityProps = thresholdViolationDetails.get(attrID);
            int attrType = Integer.parseInt(severityProps.getOrDefault("ATTRTYPE", "-1"));
            if(attrType == 0) {
                // VALUE holds the numeric text chosen in updateThresholdMap, so Long.parseLong
                // applies to it here.
                thresholdobj.applyThreshold(resourceId, attrID, Long.parseLong(severityProps.get("VALUE")), dcTime, severityProps.get("MESSAGE"));
            }
            else if (attrType == 3) {
                thresholdobj.applyPatternMatcher(resourceId, attrID, severityProps.get("VALUE"), dcTime, severityProps.get("MESSAGE"));
            }
        }
    }

    /**
     * Severity codes are 1 for critical, 4 for warning and 5 for info. A higher severity discards
     * the message built so far, and an equal severity appends to it. For example, waiting times of
     * 50 (warning), then 200 (critical), then 60 (warning) give: STATUS 4 with job one's line;
     * then STATUS 1 with job two's line only; the third job returns severity 5 and matches no
     * branch, so the entry is unchanged.
     */
    private static void handleViolationDetails(int resourceId, int attributeID, int attrType, String value, HashMap<Integer, HashMap<String, String>> thresholdViolationDetails, String attrDispName, String alarmMessage) {
        HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeID);
        if (thresholdInfo == null) {
            return;
        }
        try {
            // A fresh map for a first-seen attribute reaches thresholdViolationDetails only
            // through the put at the end, and only if no exception occurs first.
            HashMap<String, String> thresholdViolations = thresholdViolationDetails.getOrDefault(attributeID, new HashMap<>());
            int existingSeverity = Integer.parseInt(thresholdViolations.getOrDefault("STATUS", "-1"));
            // get severity for the current value
            int severity;
            if (attrType == 0) {
                severity = getSeverityForNumericAttribute(Long.parseLong(value), thresholdInfo, existingSeverity);
            }
            else {
                severity = getSeverityForStringAttribute(value, thresholdInfo, existingSeverity);
            }
            String existingMessage = thresholdViolations.getOrDefault("MESSAGE", "");
            StringBuilder messageBuilder = new StringBuilder();
            if (severity == 1) { // critical severity
                if (existingSeverity == 1) {
                    messageBuilder.append(existingMessage);
                }
                appendThresholdMessage(messageBuilder, thresholdInfo, "CRITICAL", attrDispName, value, alarmMessage);
                updateThresholdMap(thresholdViolations, value, thresholdInfo.get("CRITICALTHRESHOLDCONDITION"), attrType, severity, messageBuilder);
            }
            else if (existingSeverity != 1 && severity == 4) { // warning severity
                if (existingSeverity == 4) {
                    messageBuilder.append(existingMessage);
                }
                appendThresholdMessage(messageBuilder, thresholdInfo, "WARNING", attrDispName, value, alarmMessage);
                updateThresholdMap(thresholdViolations, value, thresholdInfo.get("WARNINGTHRESHOLDCONDITION"), attrType, severity, messageBuilder);
            }
            else if (existingSeverity != 1 && existingSeverity != 4) { // Info severity
                if (existingSeverity == 5) {
                    messageBuilder.append(existingMessage);
                }
                appendThresholdMessage(messageBuilder, thresholdInfo, "INFO", attrDispName, value, alarmMessage);
                updateThresholdMap(thresholdViolations, value, thresholdInfo.get("INFOTHRESHOLDCONDITION"), attrType, severity, messageBuilder);
            }
            thresholdViolationDetails.put(attributeID, thresholdViolations);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the heading once, when the builder is empty, then adds one HTML line per job giving
     * the job details, attribute name, value, condition and the threshold value for the given
     * severity prefix.
     */
    private static void appendThresholdMessage(StringBuilder messageBuilder, HashMap<String, String> thresholdInfo, String severityType, String attrDispName, String value, String alarmMessage) {
        String printJOBDetailsHeading = FormatUtil.getString("am.webclient.server.printq.attr.threshold.msg.heading");
        if (messageBuilder.length() == 0) {
            messageBuilder.append("<br>").append(printJOBDetailsHeading);
        }
        String thresholdValue = thresholdInfo.get(severityType + "THRESHOLDVALUE");
        String condition = thresholdInfo.get(severityType + "THRESHOLDCONDITION");
        String conditionInMsg = FaultUtil.getRealCondition(condition);
        messageBuilder.append("<br>").append(alarmMessage).append(" --> ").append(attrDispName).append(" ").append(value).append(" ").append(conditionInMsg).append(" ").append(thresholdValue);
    }

    private static void updateThresholdMap(HashMap<String, String> thresholdViolations, String value, String condition, int attrType, int severity, StringBuilder messageBuilder) {
        AMThresholdApplier thresholdObj = new AMThresholdApplier();
        // On the first call for an attribute, the current value seeds VALUE, so the comparison
        // below is between the value and itself.
        String prevValue = thresholdViolations.getOrDefault("VALUE", value);
        thresholdViolations.put("VALUE", prevValue);
        if ("EQ".equals(condition) || "NE".equals(condition) || attrType == 3 || (
                (thresholdObj.doesThresholdMatch(Long.parseLong(value), condition, Long.parseLong(prevValue))))) {
            // For EQ/NE conditions and string attributes the current value is always taken.
            // Otherwise the previous value is replaced only if the current value meets the condition against it, so the worst value is kept.
            thresholdViolations.put("VALUE", value);
        }
        // STATUS is read back as existingSeverity for the next job, and ATTRTYPE and MESSAGE are
        // read by handleThresholds when applying.
        thresholdViolations.put("ATTRTYPE", String.valueOf(attrType));
        thresholdViolations.put("STATUS", String.valueOf(severity));
        thresholdViolations.put("MESSAGE", messageBuilder.toString());
    }

    /**
     * Critical is always tested first. Warning is tested only when no critical has been recorded,
     * so warning-level jobs arriving after a critical come back as 5 and are dropped by the
     * caller. A missing threshold value makes Long.parseLong throw, and the caller catches it and
     * skips that job for this attribute.
     */
    private static int getSeverityForNumericAttribute(long valueForValidation, HashMap<String, String> thresholdInfo, int previousSeverity) {
        AMThresholdApplier thresholdObj = new AMThresholdApplier();
        int severity = 5; // initialized with Info severity
        String criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
        long criticalThresholdValue = Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
        String warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
        long warningThresholdValue = Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
        if (thresholdObj.doesThresholdMatch(valueForValidation, criticalCondition, criticalThresholdValue)) {
            severity = 1;
        }
        else if (previousSeverity != 1 && thresholdObj.doesThresholdMatch(valueForValidation, warningCondition, warningThresholdValue)) {
            severity = 4;
        }
        return severity;
    }
    
    /**
     * Same order as the numeric version, with matching done by checkForMatch and read from its
     * isMatched entry.
     */
    private static int getSeverityForStringAttribute(String valueForValidation, HashMap<String, String> thresholdInfo, int previousSeverity) {
        AMThresholdApplier thresholdObj = new AMThresholdApplier();
        int severity = 5; // initialized with Info severity
        String criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
        String criticalThresholdValue = thresholdInfo.get("CRITICALTHRESHOLDVALUE");
        String warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
        String warningThresholdValue = thresholdInfo.get("WARNINGTHRESHOLDVALUE");
        if ((Boolean) thresholdObj.checkForMatch(valueForValidation, criticalCondition, criticalThresholdValue).get("isMatched")) {
            severity = 1;
        }
        else if (previousSeverity != 1 && (Boolean) thresholdObj.checkForMatch(valueForValidation, warningCondition, warningThresholdValue).get("isMatched")) {
            severity = 4;
        }
        return severity;
    }

    /**
     * Runs when the component is disabled or the queue is empty. Only attributes that have a
     * threshold configuration and whose latest event is warning (4) or critical (1) get a clear
     * event. No event, or a missing SEVERITY, counts as 5 and is skipped.
     */
    private static void clearPrintQueueAlerts(int resourceId, String resourceType) {
        try {
            HashMap<Integer, String> printQueueAttrs = getPrintQueueAttributes(resourceType);
            for(Integer attributeID : printQueueAttrs.keySet()) {
                // check if threshold is configured for this attr id
                if (AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeID) == null) {
                    continue;
                }
                String entity = resourceId + "_" + attributeID;
                HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
                int currentSeverity = 5;
                if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                String attrDispName = FormatUtil.getString(printQueueAttrs.get(attributeID));
                if (4 != currentSeverity && 1 != currentSeverity) {
                    continue;
                }
                String clearMessage = FormatUtil.getString("am.webclient.server.printq.attr.threshold.clear.msg", new String[] {
                    attrDispName
                });
                // The entity key resourceId_attributeID is the same one used to look up threshold
                // configuration in handleViolationDetails.
                FaultUtil.clearAlert(entity, true, "", clearMessage);
            }
            AMLog.serverOut("HostPrintQueueUtil :: clearPrintQueueAlerts :: cleared for "+resourceId+" Attrs :"+printQueueAttrs);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostPrintQueueUtil :: clearPrintQueueAlerts :: Exception for "+resourceId+" :: Message :"+e.getMessage());
        }
    }

    /**
     * Unlike clearPrintQueueAlerts, this deletes alerts for every print-queue attribute, whether
     * or not a threshold is configured and whatever the current severity.
     */
    public static void deletePrintQueueAlerts(int resourceId, String resourceType) {
        try {
            HashMap<Integer, String> printQueueAttrs = getPrintQueueAttributes(resourceType);
            for (Integer attributeID : printQueueAttrs.keySet()) {
                FaultUtil.deleteAlertsForEntity(resourceId + "_" + attributeID);
            }
            AMLog.serverOut("HostPrintQueueUtil :: deletePrintQueueAlerts :: deleted alerts for " + resourceId + " Attrs :" + printQueueAttrs);
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostPrintQueueUtil :: deletePrintQueueAlerts :: Exception for " + resourceId + " :: Message :" + e.getMessage());
        }
    }
}
