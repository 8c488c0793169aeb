/*
 * Stores and reads back the NTP server name and NTP type collected for a host.
 * handlePersistencyAndAlarms takes the raw script output, pulls the two values out of its JSON and
 * passes them, keyed by attribute id, to the configuration insert. getNTPStatsDetails queries the
 * latest configuration rows for the same two attribute ids and returns them as display-name/value
 * objects. Both methods stop early when the NTPStatus collection component is disabled for the
 * resource, and both resolve attribute ids from the NTP_SERVER and NTP_TYPE names for the given
 * resource type.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostNTPUtil {

    /**
     * These two constants serve both as attribute names for the id lookup and as keys inside the
     * NTPStats JSON object, so the two uses must stay in step.
     */
    public static final String NTP_SERVER = "NTP Server";
    public static final String NTP_TYPE = "NTP Type";

    /**
     * Text the script reports when a value is absent; values equal to it are not stored.
     */
    private static final String NOT_FOUND_STRING = "Not found";

    /**
     * Any failure is caught and logged, so nothing is stored for that poll. This covers output
     * that is not a Vector, malformed JSON and a missing key.
     */
    public static void handlePersistencyAndAlarms(int resourceId, String resourceType, Object output, long dcTime) {
        try {
            Vector<String> outputVector = (Vector) output;
            boolean isNTPDisableStatus = DifferentialPollingUtil.isDCComponentDisabledForId(String.valueOf(resourceId), "NTPStatus");
            if (isNTPDisableStatus) {
                AMLog.debug("HostNTPUtil :: NTP Status disabled for resourceID: " + resourceId);
                return;
            }

            if (outputVector == null || outputVector.isEmpty()) {
                AMLog.serverOut("HostNTPUtil :: Empty output for the NTPStatus script for resourceID: " + resourceId);
                return;
            }

            // Only output of exactly three elements is processed, and only the last element is
            // parsed as JSON. Output of two elements, for example, is logged and ignored.
            if (outputVector.size() == 3) {
                String jsonOutputString = outputVector.lastElement();
                JSONObject parsedJson = new JSONObject(jsonOutputString);
                HashMap<String, String> ntpStatsDataMap = new HashMap<>();

                // getString throws if the NTPStats object or this key is missing, which drops both
                // values, not just this one.
                String ntpServerName = parsedJson.getJSONObject("NTPStats").getString(NTP_SERVER);
                // A value is kept only if it passes SecurityUtil.isValid and is not the not-found
                // text. The map can therefore hold zero, one or two entries, and it is passed on
                // even when empty.
                if (SecurityUtil.isValid(ntpServerName) && !NOT_FOUND_STRING.equals(ntpServerName)) {
                    ntpStatsDataMap.put(AMAttributesCache.getAttributeId(NTP_SERVER, resourceType), ntpServerName);
                }

                String ntpType = parsedJson.getJSONObject("NTPStats").getString(NTP_TYPE);
                if (SecurityUtil.isValid(ntpType) && !NOT_FOUND_STRING.equals(ntpType)) {
                    ntpStatsDataMap.put(AMAttributesCache.getAttributeId(NTP_TYPE, resourceType), ntpType);
                }

                NewMonitorUtil.insertConfigurationDetails(ntpStatsDataMap, resourceId, dcTime, false, new AMThresholdApplier(), resourceType);
            } else {
                AMLog.serverOut("HostNTPUtil :: Unexpected output size for the NTPStatus script for resourceID: " + resourceId + " Output: " + output);
            }
        } catch (Exception e) {
            AMLog.serverErr("HostNTPUtil : handlePersistencyAndAlarms : Exception in handlePersistencyAndAlarms for resourceid : " + resourceId + ":: Output :" + output + ":: Message :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array when the component is disabled. On a lookup or query error it returns
     * whatever rows were read before the failure.
     */
    public static JSONArray getNTPStatsDetails(Long resourceID, String resourceType) {
        JSONArray jsonArray = new JSONArray();

        boolean ntpDisableStatus = DifferentialPollingUtil.isDCComponentDisabledForId(String.valueOf(resourceID), "NTPStatus");
        if(ntpDisableStatus){
            return jsonArray;
        }

        ResultSet rs = null;
        PreparedStatement psQuery = null;
        try {
            int ntpServerAttrId = Integer.parseInt(AMAttributesCache.getAttributeId(NTP_SERVER, resourceType));
            int ntpTypeAttrId = Integer.parseInt(AMAttributesCache.getAttributeId(NTP_TYPE, resourceType));

            // LATEST = 1 limits the query to the current value of each attribute. There is no
            // ORDER BY, so the array follows the result set's order.
            psQuery = AMConnectionPool.getPreparedStatement("SELECT CONFVALUE, ATTRIBUTEID FROM AM_CONFIGURATION_INFO WHERE RESOURCEID = ? AND ATTRIBUTEID IN (?, ?) AND LATEST = 1");
            psQuery.setLong(1, resourceID);
            psQuery.setInt(2, ntpServerAttrId);
            psQuery.setInt(3, ntpTypeAttrId);
            rs = AMConnectionPool.executeQuery(psQuery);

            while (rs.next()) {
                int attributeId = rs.getInt("ATTRIBUTEID");
                String confValue = rs.getString("CONFVALUE");
                JSONObject jsonObj = new JSONObject();

                // Each row becomes one object whose DisplayName is a message key, not display
                // text; rows with any other id are skipped.
                if (attributeId == ntpServerAttrId) {
                    jsonObj.put("DisplayName", "am.webclient.common.server.ntp.servername");
                    jsonObj.put("Value", confValue);
                    jsonArray.put(jsonObj);
                } else if (attributeId == ntpTypeAttrId) {
                    jsonObj.put("DisplayName", "am.webclient.common.server.ntp.type");
                    jsonObj.put("Value", confValue);
                    jsonArray.put(jsonObj);
                }
            }
        } catch (Exception e) {
            AMLog.debug("HostNTPUtil | getNTPStatsDetails | Exception Occured while getting the ntp stats details | ResourceID : " + resourceID + " | " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including a failed id lookup where rs and psQuery are still
            // null.
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }

        return jsonArray;
    }

}
