/*
 * Gathers web-monitoring usage data from database tables into Properties and JSON for a tracker,
 * and records URL data collector errors through TrackerErrorUtil. loadWebFormData fills a
 * caller-supplied Properties in a fixed order, calling getRUMRequestCountData along the way.
 * getRUMAgentData and getEUMAgentData each return one Properties per joined agent row, and both
 * share getTimeStampDetails for their timestamp fields. The EUM path first builds two per-agent
 * maps keyed by integer agent id. Each query method catches Exception, logs it and closes its
 * ResultSet in finally, so callers get partial or empty results instead of an exception.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.WEBAgentUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WEBTableMETrackerUtil {
    public static final String METRACKER_RUM_AGENT_FORM = "inputRUMAgentDetails";
    public static final String METRACKER_EUM_AGENT_FORM = "inputEUMAgentDetails";

    /**
     * Writes into inputWebApps in order: touch point counts, domain discovery data, RUM request
     * counts as JSON text, then one monitor count per browser type. An exception stops the
     * remaining steps, but properties already written stay in the caller's object.
     */
    public static void loadWebFormData(Properties inputWebApps) {
        ResultSet rs = null;
        try {
            // Touch points count data for the RUM onboarding module.
            APMTouchpointsTrackerUtil.getTouchPointsCountData(inputWebApps, APMTouchpointsTrackerUtil.Modules.RUM_ONBOARDING.getValue());

            // Getting domain name discovery and count.
            DomainDiscoveryMETrackerUtil.load(inputWebApps);

            //RUM request count data processed and dropped.
            inputWebApps.setProperty("RUMRequestCountDetails", String.valueOf(getRUMRequestCountData()));

            // EUM Browser Table.
            String typeID = Constants.getTypeId("RBM");
            // A "-1" type id skips only the browser query; the properties written above remain
            // set.
            if ("-1".equals(typeID)) {
                return;
            }
            StringBuffer query = new StringBuffer();
            // Counts rows whose isParent column is 'false', grouped by browserType, in the table
            // named from the type id (typeID "5" gives AM_ARGS_5); the column names go through
            // DBQueryUtil.escapeDBColumn, the table name does not.
            query.append("SELECT ").append(DBQueryUtil.escapeDBColumn("browserType")).append(" AS EUMType, Count(*) AS value")
                    .append(" FROM AM_ARGS_").append(typeID)
                    .append(" WHERE ").append(DBQueryUtil.escapeDBColumn("isParent")).append("='false'")
                    .append(" GROUP BY ").append(DBQueryUtil.escapeDBColumn("browserType"));
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            while (rs.next()) {
                String type = rs.getString("EUMType");
                // "1" maps to the Firefox key and "2" to the Chrome key; any other value, null
                // included, maps to the Edge key.
                if ("1".equals(type)) {
                    type = "TotalFirefoxMonitors";
                } else if ("2".equals(type)) {
                    type = "TotalChromeMonitors";
                } else {
                    type = "TotalEdgeMonitors";
                }
                // The count is stored as the string the driver returns for the COUNT column.
                String value = rs.getString("value");
                inputWebApps.setProperty(type, value);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("WEBTableMETrackerUtil :: loadWebFormData() :: Exception occurred while collecting EUM Monitor count for each browser type from args table. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns {"RUMRequestProcessedCount": {serverId: {...}}, "RUMRequestDroppedCount": {serverId:
     * {...}}}, where each inner object is parsed from the stored column text. If the query itself
     * fails, the returned object is empty, with neither key present.
     */
    public static JSONObject getRUMRequestCountData() {
        JSONObject toReturn = new JSONObject();

        ResultSet rs = null;
        try {
            String query = "SELECT REQUESTPROCESSEDDATA, REQUESTDROPPEDDATA FROM AM_RUM_SERVER_DETAILS";
            // The admin server reads the per-server table, which carries SERVERID; other servers
            // read the local table and have no server column.
            if (EnterpriseUtil.isAdminServer()) {
                query = "SELECT SERVERID, REQUESTPROCESSEDDATA, REQUESTDROPPEDDATA FROM AM_RUM_MAS_DETAILS";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            JSONObject processedData = new JSONObject();
            JSONObject droppedData = new JSONObject();
            while (rs.next()) {
                // Off the admin server every row uses the same id from
                // getDistributedStartResourceId, so with several rows the last one read wins for
                // each key.
                String serverId = EnterpriseUtil.getDistributedStartResourceId();
                if (EnterpriseUtil.isAdminServer()) {
                    serverId = rs.getString("SERVERID");
                }
                String processedCountData = rs.getString("REQUESTPROCESSEDDATA");
                String droppedCountData = rs.getString("REQUESTDROPPEDDATA");
                // A row with bad JSON is logged and skipped while later rows still load; since
                // processed data is put first, a failure on the dropped text can leave that server
                // in the processed object only.
                try {

                    // A null or empty column leaves that server out of the matching object rather
                    // than mapping it to an empty one.
                    if (StringUtils.isNotEmpty(processedCountData)) {
                        processedData.put(serverId, new JSONObject(processedCountData));
                    }
                    if (StringUtils.isNotEmpty(droppedCountData)) {
                        droppedData.put(serverId, new JSONObject(droppedCountData));
                    }
                } catch (JSONException ex) {
                    AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Invalid Object :: Server id :: " + serverId + " :: Processed data :: " + processedCountData + " :: Dropped data :: " + droppedCountData);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Exception while setting request processed and dropped count :: Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            toReturn.put("RUMRequestProcessedCount", processedData);
            toReturn.put("RUMRequestDroppedCount", droppedData);

        } catch (Exception ex) {
            AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Exception while getting count data :: Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Builds one Properties per agent that has rows in both RUMAGENT_METRACKDATA and
     * AM_RUMAGENTDATA (inner join on AGENTID). Properties.setProperty throws NullPointerException
     * on a null value, so a NULL string column such as AGENTVERSION or OSTYPE makes the row's
     * catch drop that whole agent while the other agents are still returned.
     */
    public static Vector<Properties> getRUMAgentData() {
        Vector<Properties> toReturn = new Vector<>();

        // Read once, so every agent record carries the same build number.
        String buildNumber = AppManagerUtil.getAPMBuildNumber();
        ResultSet rs = null;
        try {
            String query = "SELECT T1.AGENTID, T1.INSTALLATIONSTARTTIME, T1.INSTALLATIONENDTIME, T1.AGENTFIRSTSTARTEDTIME, T1.AGENTFIRSTSUCCESSFULLYSTARTEDTIME, T1.AGENTSTARTEDTIME, T1.AGENTSUCCESSFULLYSTARTEDTIME, T1.APMFIRSTCONNECTIVITYTIME, T1.APMCONNECTIVITYTIME, T1.MEMORYCONSUMPTION, T1.NUMBEROFMONITORSINCACHE, T1.OSTYPE, T1.COLLECTIONTIME, T2.AGENTVERSION, T2.GEOAPIUSED, T2.STATUS FROM RUMAGENT_METRACKDATA AS T1 INNER JOIN AM_RUMAGENTDATA AS T2 ON T1.AGENTID=T2.AGENTID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                try {
                    Properties data = new Properties();
                    data.setProperty("AgentId", rs.getString("AGENTID"));
                    data.setProperty("BuildNumber", buildNumber);

                    // Only the installation pair is multiplied by 1000 before formatting; both
                    // start-up pairs are passed to the converter as stored.
                    getTimeStampDetails(data, rs.getLong("INSTALLATIONSTARTTIME"), rs.getLong("INSTALLATIONENDTIME"), "InstallationStartTime", "InstallationEndTime", "TimeTakenForInstallation", true);
                    getTimeStampDetails(data, rs.getLong("AGENTFIRSTSTARTEDTIME"), rs.getLong("AGENTFIRSTSUCCESSFULLYSTARTEDTIME"), "AgentFirstStartedTime", "AgentFirstSuccessfullyStartedTime", "TimeTakenForFirstStartUp", false);
                    getTimeStampDetails(data, rs.getLong("AGENTSTARTEDTIME"), rs.getLong("AGENTSUCCESSFULLYSTARTEDTIME"), "AgentStartedTime", "AgentSuccessfullyStartedTime", "TimeTakenForStartUp", false);

                    // JDBC getLong returns 0 for SQL NULL, so a NULL or non-positive connectivity
                    // time leaves the key absent instead of writing a timestamp.
                    if (rs.getLong("APMFIRSTCONNECTIVITYTIME") > 0) {
                        data.setProperty("APMFirstConnectivityTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("APMFIRSTCONNECTIVITYTIME")));
                    }
                    if (rs.getLong("APMCONNECTIVITYTIME") > 0) {
                        data.setProperty("APMConnectivityTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("APMCONNECTIVITYTIME")));
                    }
                    data.setProperty("NoOfMonitorsInCache", rs.getString("NUMBEROFMONITORSINCACHE"));
                    data.setProperty("AgentVersion", rs.getString("AGENTVERSION"));
                    // GEOAPIUSED of 1 gives "True"; any other value, including NULL (read as 0),
                    // gives "False".
                    data.setProperty("GeolocationAPIConfigured", 1 == rs.getInt("GEOAPIUSED") ? "True" : "False");
                    data.setProperty("AgentStatus", WEBAgentUtil.getAgentStatus(rs.getInt("STATUS")));
                    data.setProperty("MemoryConsumption", rs.getString("MEMORYCONSUMPTION"));
                    data.setProperty("OSType", rs.getString("OSTYPE"));
                    // Unlike the connectivity times, the collection time is converted without a
                    // positive check.
                    data.setProperty("CollectionTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("COLLECTIONTIME")));

                    toReturn.add(data);
                } catch (Exception e) {
                    AMLog.debug("WEBTableMETrackerUtil :: getRUMAgentData() :: Exception occured while setting agent data. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.debug("WEBTableMETrackerUtil :: getRUMAgentData() :: Exception occured while getting RUM Agent data. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Follows the same row-by-row pattern as getRUMAgentData, over EUMAGENT_METRACKDATA joined to
     * AM_RBMAGENTDATA, with no cache or geolocation fields. It adds a total monitor count and a
     * per-type split that come from two maps keyed by the integer agent id.
     */
    public static Vector<Properties> getEUMAgentData() {
        Vector<Properties> toReturn = new Vector<>();

        String buildNumber = AppManagerUtil.getAPMBuildNumber();
        ResultSet rs = null;
        try {
            String query = "SELECT T1.AGENTID, T1.INSTALLATIONSTARTTIME, T1.INSTALLATIONENDTIME, T1.AGENTFIRSTSTARTEDTIME, T1.AGENTFIRSTSUCCESSFULLYSTARTEDTIME, T1.AGENTSTARTEDTIME, T1.AGENTSUCCESSFULLYSTARTEDTIME, T1.APMFIRSTCONNECTIVITYTIME, T1.APMCONNECTIVITYTIME, T1.MEMORYCONSUMPTION, T1.OSTYPE, T1.COLLECTIONTIME, T2.AGENTVERSION, T2.STATUS FROM EUMAGENT_METRACKDATA AS T1 INNER JOIN AM_RBMAGENTDATA AS T2 ON T1.AGENTID=T2.AGENTID";
            rs = AMConnectionPool.executeQueryStmt(query);
            // Both maps are loaded once before the loop so no row runs extra queries; if either
            // query fails its map comes back empty and the matching keys are simply omitted.
            HashMap<Integer, Long> agentVsMonitorCount = getMonitorCountInAgent();
            HashMap<Integer,JSONObject> typeVsMonitorCount=getEUMMonitorTypeVsCount();
            while (rs.next()) {
                try {
                    Properties data = new Properties();
                    data.setProperty("AgentId", rs.getString("AGENTID"));
                    data.setProperty("BuildNumber", buildNumber);

                    getTimeStampDetails(data, rs.getLong("INSTALLATIONSTARTTIME"), rs.getLong("INSTALLATIONENDTIME"), "InstallationStartTime", "InstallationEndTime", "TimeTakenForInstallation", true);
                    getTimeStampDetails(data, rs.getLong("AGENTFIRSTSTARTEDTIME"), rs.getLong("AGENTFIRSTSUCCESSFULLYSTARTEDTIME"), "AgentFirstStartedTime", "AgentFirstSuccessfullyStartedTime", "TimeTakenForFirstStartUp", false);
                    getTimeStampDetails(data, rs.getLong("AGENTSTARTEDTIME"), rs.getLong("AGENTSUCCESSFULLYSTARTEDTIME"), "AgentStartedTime", "AgentSuccessfullyStartedTime", "TimeTakenForStartUp", false);

                    if(rs.getLong("APMFIRSTCONNECTIVITYTIME") > 0){
                        data.setProperty("APMFirstConnectivityTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("APMFIRSTCONNECTIVITYTIME")));
                    }
                    if(rs.getLong("APMCONNECTIVITYTIME") > 0){
                        data.setProperty("APMConnectivityTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("APMCONNECTIVITYTIME")));
                    }

                    data.setProperty("AgentVersion", rs.getString("AGENTVERSION"));
                    data.setProperty("AgentStatus", WEBAgentUtil.getAgentStatus(rs.getInt("STATUS")));
                    // An agent with no mapped monitors gets no MonitorCount key, not "0".
                    if (agentVsMonitorCount.containsKey(rs.getInt("AGENTID"))) {
                        data.setProperty("MonitorCount", String.valueOf(agentVsMonitorCount.get(rs.getInt("AGENTID"))));
                    }
                    if(typeVsMonitorCount.containsKey(rs.getInt("AGENTID"))){
                        // Stored as JSON text whose keys are monitor types and whose values are
                        // the counts as strings.
                        data.setProperty("MonitorSplitup", typeVsMonitorCount.get(rs.getInt("AGENTID")).toString());
                    }
                    data.setProperty("MemoryConsumption", rs.getString("MEMORYCONSUMPTION"));
                    data.setProperty("OSType", rs.getString("OSTYPE"));
                    data.setProperty("CollectionTime", TrackerUtil.convertToMETrackerTimestamp(rs.getLong("COLLECTIONTIME")));

                    toReturn.add(data);
                } catch (Exception e) {
                    AMLog.debug("WEBTableMETrackerUtil :: getEUMAgentData() :: Exception occured while setting agent data. Error Message :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.debug("WEBTableMETrackerUtil :: getEUMAgentData() :: Exception occured while getting EUM Agent data. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Writes each timestamp key only for a positive input, and writes the duration key only when
     * both timestamps were written; the duration comes from TrackerUtil.getTimeDifferenceInSeconds
     * applied to the two formatted strings, not to the raw longs. With convertToMs, start 100 and
     * end 160 become 100000 and 160000 before formatting.
     */
    private static void getTimeStampDetails(Properties data, long startTime, long endTime, String startTimeKey, String endTimeKey, String timeTakenKey, boolean convertToMs) {
        String startTimestamp = null;
        String endTimeStamp = null;
        if (startTime > 0){
            if(convertToMs){
                // startTime and endTime are local copies, so scaling them here does not reach the
                // caller's values.
                startTime = startTime * 1000;
            }
            startTimestamp = TrackerUtil.convertToMETrackerTimestamp(startTime);
            data.setProperty(startTimeKey, startTimestamp);
        }
        if (endTime > 0){
            if(convertToMs){
                endTime = endTime * 1000;
            }
            endTimeStamp = TrackerUtil.convertToMETrackerTimestamp(endTime);
            data.setProperty(endTimeKey, endTimeStamp);
        }
        // If only one side is positive, that side's key is written and the duration key is left
        // out.
        if (startTimestamp != null && endTimeStamp != null) {
            long timeTaken = TrackerUtil.getTimeDifferenceInSeconds(startTimestamp, endTimeStamp);
            data.setProperty(timeTakenKey, String.valueOf(timeTaken));
        }
    }

    /**
     * Counts the resources mapped to each agent, leaving out resources listed in
     * AM_UnManagedNodes. The modulo filter drops agent ids that are exact multiples of 10000000, 0
     * included: 20000000 is excluded and 20000001 is kept.
     */
    private static HashMap<Integer, Long> getMonitorCountInAgent() {
        HashMap<Integer, Long> toReturn = new HashMap<>();

        String query = "SELECT AGENTID, COUNT(RESOURCEID) AS MONITORCOUNT FROM AM_RESOURCE_AGENT_MAPPING WHERE (AGENTID%10000000)>0 AND RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes) GROUP BY AGENTID";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // GROUP BY AGENTID yields one row per agent, so each put adds a new key.
                toReturn.put(rs.getInt("AGENTID"), rs.getLong("MONITORCOUNT"));
            }
        } catch (Exception ex) {
            AMLog.debug("WEBTableMETrackerUtil :: getMonitorCountInAgent() :: Exception occured while getting monitor count. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Uses the same resource and agent-id filters as getMonitorCountInAgent, but groups by agent
     * and TYPE, giving agentId mapped to {type: count} with counts stored as strings.
     */
    private static HashMap<Integer, JSONObject> getEUMMonitorTypeVsCount() {
        HashMap<Integer, JSONObject> toReturn = new HashMap<>();

        String query = "SELECT AGENTID, TYPE, COUNT(AM_Managedobject.TYPE) AS MONITORCOUNT FROM AM_RESOURCE_AGENT_MAPPING INNER JOIN AM_Managedobject ON AM_RESOURCE_AGENT_MAPPING.RESOURCEID=AM_Managedobject.RESOURCEID WHERE AM_RESOURCE_AGENT_MAPPING.RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes) AND (AM_RESOURCE_AGENT_MAPPING.AGENTID%10000000)>0 GROUP BY AGENTID,TYPE";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                int agentId=rs.getInt("AGENTID");
                // The first row for an agent creates its JSONObject and later rows add type keys
                // to it; each key is the TYPE text after TrackerUtil.removeSpecialCharacters.
                if(toReturn.containsKey(agentId)){
                    JSONObject countdata=toReturn.get(agentId);
                    countdata.put(TrackerUtil.removeSpecialCharacters(rs.getString("TYPE")), rs.getString("MONITORCOUNT"));
                }else{
                    JSONObject countdata=new JSONObject();
                    countdata.put(TrackerUtil.removeSpecialCharacters(rs.getString("TYPE")), rs.getString("MONITORCOUNT"));
                    toReturn.put(agentId,countdata);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("WEBTableMETrackerUtil :: getEUMMonitorTypeVsCount() :: Exception occured while getting monitor count. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * Builds one message from optional prefixes in a fixed order (module, HTTP protocol, SSL
     * protocol) and then exactly one cause. For example, module "X", httpProtocol "http/2",
     * responseCode 404 gives "Module: X :: HTTP Protocol: HTTP/2 :: Response code is 404". Empty
     * or null prefix arguments are skipped.
     */
    public static void captureURLDCErrorInMETrack(int responseCode, int errorCode, String sslProtocol, String httpProtocol, String module) {
        StringBuilder errorMessage = new StringBuilder();
        if (StringUtils.isNotEmpty(module)) {
            errorMessage.append("Module: ").append(module).append(" :: ");
        }
        if (StringUtils.isNotEmpty(httpProtocol)) {
            errorMessage.append("HTTP Protocol: ").append(httpProtocol.toUpperCase()).append(" :: ");
        }
        if (StringUtils.isNotEmpty(sslProtocol)) {
            errorMessage.append("SSL: ").append(sslProtocol.toUpperCase()).append(" :: ");
        }

        // A positive response code takes priority, and errorCode is then ignored even if it is
        // also positive.
        if (responseCode > 0) {
            errorMessage.append("Response code is ").append(responseCode);
        } else if (errorCode > 0) {
            // The text is looked up under "eum.dc.errorcode." plus the code; errorCode 7 uses key
            // eum.dc.errorcode.7 and appends " - 7".
            errorMessage.append(FormatUtil.getStringEn("eum.dc.errorcode." + errorCode, Boolean.valueOf(false))).append(" - ").append(errorCode);
        } else {
            // Neither a response code nor an error code was received
            errorMessage.append("No response received from URLDataCollector");
            AMLog.debug("WEBTableMETrackerUtil :: captureURLDCErrorInMETrack : Invalid response recieved from URLDataCollector");
        }

        // The message is stored under the "URLDCH5Error" category in every case, including the
        // no-response one.
        TrackerErrorUtil.insertorUpdateErrorLogDetails(errorMessage.toString(), "URLDCH5Error");
    }
}
