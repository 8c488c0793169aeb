/*
 * Flattens the JSON event arrays held on each row of the "Services" table into a new "Service
 * Events" table keyed by event id, and registers that table's column headers. callMain parses the
 * "resourceid" property, which is used only in log text, and then runs getServiceEvents. Rows
 * without an events field, or whose field is "N.D", add nothing. A malformed array or event is
 * logged and skipped so that the others are still read.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java class to implement custom pre-process for Amazon ECS.
 */
public class AmazonECSUtil {

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long resourceID;

    public AmazonECSUtil(Map<String, String> configMetrics,
                         Map<String, String> cwMetrics,
                         Map<String, Map<String, Map<String, String>>> tabularMetrics,
                         Map<String, Set<String>> tableHeaders,
                         ErrorBuilder errorBuilder,
                         Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    /**
     * Main method used to perform custom logic.
     * @return always null.
     */
    public String callMain(){

        // Long.parseLong throws on a missing or non-numeric id; nothing catches it here, so
        // getServiceEvents does not run and the exception reaches the caller.
        this.resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));

        getServiceEvents();
        return null;
    }

    public void getServiceEvents() {

        Map<String, Map<String, String>> serviceEventsMap = new HashMap<>();
        // The headers are registered even when the Services table is missing and no "Service
        // Events" table is added.
        tableHeaders.put("Service Events", Sets.newHashSet("EventId", "Time", "Message", "Event_ServiceName"));
        // Both the Services rows and their headers must be present; otherwise tabularMetrics gets
        // no event table.
        if (tabularMetrics.containsKey("Services") && tableHeaders.containsKey("Services")) {
            tabularMetrics.get("Services").forEach((serviceName, monitorMap) -> {
                if (monitorMap.containsKey("__ServiceEvents") && !"N.D".equals(monitorMap.get("__ServiceEvents"))) {
                    try {
                        JSONArray serviceEvents = new JSONArray(monitorMap.get("__ServiceEvents"));
                        for (int i = 0; i < serviceEvents.length(); i++) {
                            JSONObject serviceEvent = serviceEvents.optJSONObject(i);
                            if(serviceEvent != null) {
                                try {
                                    // createdAt is epoch seconds. The cast drops the fraction
                                    // before the multiply to milliseconds, and Date.toString
                                    // renders local time. Example: "1700000000.75" becomes
                                    // 1,700,000,000,000 ms. A missing createdAt yields "" from
                                    // optString, parsing throws, and the event is skipped.
                                    String createdAt = new Date((long) Double.parseDouble(serviceEvent.optString("createdAt")) * 1000L).toString();
                                    String eventID = serviceEvent.optString("id");
                                    String message = serviceEvent.optString("message");
                                    Map<String, String> row = new HashMap<>();
                                    row.put("EventId", eventID);
                                    row.put("Time", createdAt);
                                    row.put("Message", message);
                                    row.put("Event_ServiceName", serviceName);
                                    // Rows are keyed by event id, so a repeated id, even from
                                    // another service, replaces the earlier row. Events without an
                                    // id all share the key "".
                                    serviceEventsMap.put(eventID, row);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug(AmazonECSUtil.class.getSimpleName()+"::"+resourceID+"::getServiceEvents()::Error parsing service event. Service="+serviceName+";Error - "+ e.getMessage());
                                }
                            }
                        }
                    }catch (Exception e){
                        AMLog.logCloudMonitorDebug(AmazonECSUtil.class.getSimpleName()+"::"+resourceID+"::getServiceEvents()::Error parsing service events. Service="+serviceName+";Error - "+ e.getMessage());
                    }
                }
            });
            // Replaces any existing table of that name, even with an empty map when no events were
            // read.
            tabularMetrics.put("Service Events", serviceEventsMap);
        }
    }
}
