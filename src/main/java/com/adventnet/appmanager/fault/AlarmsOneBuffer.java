/*
 * Queues alert JSON for AlarmsOne sync in two static queues: addAlertToBuffer filters and converts
 * alerts into the primary queue, and getAlertFromBuffer takes them out oldest first. When the
 * primary queue is full, its oldest entry moves to the secondary queue. When the secondary queue
 * is full, it is either sent whole as one bulk request or loses its oldest entry. The static
 * instance created at class load builds both queues, so they exist before any static method runs.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.alertdb.Alert;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmsOneBuffer {

    private static ConcurrentLinkedQueue<JSONObject> buffer = null;

    private static ConcurrentLinkedQueue<JSONObject> tempQ = null;
    public static AlarmsOneBuffer alarmsOneBuffer = new AlarmsOneBuffer();

    /**
     * Counts bulk sends triggered by secondary-queue overflow; once it reaches
     * BULK_ALERT_API_THRESHOLD_LIMIT, overflow drops alerts instead until
     * setCountForBulkAlertsToZero is called.
     */
    private static int countForBulkAlerts = 0;

    /**
     * Replaces both static queues, so constructing another instance discards any alerts already
     * buffered.
     */
    public AlarmsOneBuffer() {
        buffer = new ConcurrentLinkedQueue<JSONObject>();
        tempQ = new ConcurrentLinkedQueue<JSONObject>();
    }

    /**
     * This methods adds an alert to the buffer
     *
     * @param alert
     */
    public static void addAlertToBuffer(Alert alert) {
        if (FreeEditionCheckUtil.isFreeEdition()) {
            AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Alert not buffered: AlarmsOne sync is not supported in the Free Edition.");
            return;
        }
        try {
            // An alert is kept only if its category is a primary health attribute, it is the
            // configured trap event, or it matches an event log rule while the global event log
            // sync setting is on; anything else is ignored. A non-numeric category makes parseLong
            // throw, and the outer catch logs it.
            boolean isConfiguredTrapEvent = "AppManager".equalsIgnoreCase(alert.getGroupName()) && "3200".equals(alert.getCategory());
            String attributeName = AttributesGlobalCache.getAttributeName(Long.parseLong(alert.getCategory()));
            boolean isEventLogRule = attributeName.contains("EventLogRule");
            if (AttributesGlobalCache.isPrimaryHealthAttribute(Long.parseLong(alert.getCategory())) || isConfiguredTrapEvent || (isEventLogRule && DBUtil.getGlobalConfigValueasBoolean("am.alarmsone.eventlogs.alert.synch"))) {
                // Keeps the primary queue at its limit: with 500 queued, 500 + 1 > 500, so the
                // oldest alert is moved to the secondary queue before the new one is added.
                if (buffer.size() + 1 > AlarmsOneConstant.PRIMARY_BUFFER_LIMIT) {
                    JSONObject jsonObject = buffer.poll();
                    pushIntoTemporaryAlertQueue(jsonObject);
                    try {
                        AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Alert is removed from primary buffer and added to secondary buffer. Alert Id is : " + jsonObject.getString("ID") + " Resource id is : " + jsonObject.getString("RESOURCEID") + " Modified time is : " + jsonObject.getString("MODTIME") + " Because of the new Alert is added to primary buffer. Alert id is : " + alert.getId() + " Resource Id is : " + alert.getSource() + " Modified time is : " + alert.getModTime());
                    } catch (JSONException e) {
                        AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Error in json Object : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Truncates the Alert itself before conversion: a 60000-character message keeps
                // 49996 characters plus "...", 49999 in all.
                if (alert.getMessage().length() > AlarmsOneConstant.ALARM_MESSAGE_LENGTH_LIMIT) {
                    String message = alert.getMessage().substring(0, AlarmsOneConstant.ALARM_MESSAGE_LENGTH_LIMIT - 4);
                    message += "...";
                    alert.setMessage(message);
                }
                buffer.add(AlarmsOneUtil.constructAPMAlertDetails(alert));
            }
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Error while adding an alert to AlarmsOne Buffer. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static JSONObject getAlertFromBuffer() {
        // Returns null when the primary queue is empty.
        if (buffer.size() > 0) {
            return buffer.poll();
        }
        return null;
    }
    
    /**
     * Method to add alerts to AlarmsOne secondary buffer
     * @param json
     */
    public static synchronized void pushIntoTemporaryAlertQueue(JSONObject json) {
        try {
            // Runs under the class lock, so two concurrent pushes cannot both act on the same
            // overflow.
            if(tempQ.size()+1 > AlarmsOneConstant.SECONDARY_BUFFER_LIMIT){
                
                
                Map<String, String> alarmsOneDetailsMap = AlarmsOneUtil.getAlarmsOneDetailsMap();
                boolean lastSyncStatus = "Success".equals(alarmsOneDetailsMap.get("errorMessage"));
                // Bulk sending is used only while fewer than the threshold number of bulk sends
                // have happened and the last recorded sync reported Success; it empties the
                // secondary queue and sends all its alerts in one request.
                if(countForBulkAlerts<AlarmsOneConstant.BULK_ALERT_API_THRESHOLD_LIMIT && lastSyncStatus){
                    countForBulkAlerts++;
                    Vector<Long> bulkAlertIdDetails = new Vector<Long>();
                    ConcurrentLinkedQueue<JSONObject> queue = getTempQForSendingBulkAlerts();
                    JSONArray jsonArray = AlarmsOneUtil.constructJsonArrayForBulkAlerts(queue, bulkAlertIdDetails);
                    AlarmsOneHandler.sendBulkAlerts(jsonArray,bulkAlertIdDetails);
                }
                else {
                    // Otherwise the oldest secondary entry is discarded and only logged.
                    JSONObject jsonObject = tempQ.poll();
                    AMLog.writeToAlarmsOne("AlarmsOneBuffer : pushIntoTemporaryAlertQueue() | Alert is removed from TempQ. Because TempQ is Overflowed. Alert Id is : "+jsonObject.get("ID")+" Status is : "+jsonObject.getString("STATUS")+" Modtime is : "+jsonObject.getString("MODTIME")+" Bulk alert count is : "+countForBulkAlerts);
                }
            }
            // Reached after either overflow path, so the incoming alert takes the freed slot.
            tempQ.add(json);
        } catch(JSONException e) {
            AMLog.writeToAlarmsOne("AlarmsOneBuffer : pushIntoTemporaryAlertqueue() | Error in pushing alert into Temporary Alert Queue : "+e.getMessage());
            e.printStackTrace();
        }
        
    }
    
    public static void setCountForBulkAlertsToZero(){
        countForBulkAlerts = 0;
    }

    /**
     * Method to get all the alert json objects from secondaryBuffer for sending bulk alerts.
     * @return 
     */
    public static ConcurrentLinkedQueue<JSONObject> getTempQForSendingBulkAlerts() {
        // Copies, then clears, so the caller owns a snapshot and the secondary queue starts empty.
        ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<JSONObject>(tempQ);
        tempQ.clear();
        return queue;
    }
    /**
     * Method to clear primary and secondary buffers.
     */
    public static void clearBuffers(){
        buffer.clear();
        tempQ.clear();
    }
}
