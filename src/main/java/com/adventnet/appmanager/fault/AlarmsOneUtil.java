package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.alertdb.Alert;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AlarmsOne account of this server, kept as the AM_INTEGRATEDPRODUCTS row of the product
 * "alarmsone" (USERNAME the account's email, APIKEY its API key, PASSWORD the app key of this
 * server, STATUS whether alerts are synced, ERRORMESSAGE and LASTDC the result and time of the
 * last send), its copy in memory, and the alert JSON that AlarmsOneHandler sends.
 */
public class AlarmsOneUtil {

    /**
     * The account in memory under fixed keys ("ProductName", "AlarmsOneUserEmail",
     * "AlarmsOneAPIKey", "AlarmsOneAPPKey", "AlarmsOneSyncStatus", "errorMessage", "time"). Empty
     * means not loaded or no account, and getAlarmsOneDetailsMap then reads the database again.
     */
    private static final Map<String, String> alarmsOneDetails = new ConcurrentHashMap<String, String>();

    /**
     * Null until getfqdnHostName resolves the name. A failed lookup leaves it null, so the lookup
     * is tried again on the next call.
     */
    private static String fqdnHostName = null;

    /** The next free id of AM_INTEGRATEDPRODUCTS. */
    public static int getNewProductId() {
        ResultSet rs = null;
        try {
            // MAX(ID) of an empty table is SQL NULL, which getInt reads as 0, so the first id is
            // 1. With ids 3 and 7 stored, the next is 8.
            rs = AMConnectionPool.executeQueryStmt("select MAX(ID) as ID from AM_INTEGRATEDPRODUCTS");
            if (rs.next()) {
                return rs.getInt("ID") + 1;
            }
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : getNewProductId() | " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Reached when the query fails or returns no row: 1 is returned.
        return 1;
    }

    /**
     * Loads the stored account into memory; true when this server is integrated with AlarmsOne and
     * syncs its alerts (the transmitter is then started).
     */
    public static boolean addAlarmsOneInfoToMap() {
        // APIKEY and PASSWORD are written through DBQueryUtil.encode (addAlarmsOneInfo), so they
        // are decoded here and read back under their own names.
        String query = "select ID, USERNAME, LASTDC, STATUS, ERRORMESSAGE, " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY, " + DBQueryUtil.decodeToString("PASSWORD")
                + " as PASSWORD from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, AlarmsOneConstant.PRODUCTNAME);
            rs = ps.executeQuery();
            // Cleared only after the query ran. A failure before this point keeps the previous
            // details; a query with no row leaves the map empty.
            alarmsOneDetails.clear();
            if (rs.next()) {
                alarmsOneDetails.put("ProductName", AlarmsOneConstant.PRODUCTNAME);
                putIfSet("AlarmsOneUserEmail", rs.getString("USERNAME"));
                putIfSet("AlarmsOneAPIKey", rs.getString("APIKEY"));
                putIfSet("AlarmsOneAPPKey", rs.getString("PASSWORD"));
                putIfSet("AlarmsOneSyncStatus", rs.getString("STATUS"));
                putIfSet("errorMessage", rs.getString("ERRORMESSAGE"));
                putIfSet("time", rs.getString("LASTDC"));
            }
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : addAlarmsOneInfoToMap() | Error in reading the AlarmsOne details : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        // read from the map itself: the getters reload an empty map through this method
        return alarmsOneDetails.get("ProductName") != null && "true".equals(alarmsOneDetails.get("AlarmsOneSyncStatus"));
    }

    /**
     * ConcurrentHashMap throws on a null value, so a NULL column is left out and its key then
     * reads as null.
     */
    private static void putIfSet(String key, String value) {
        if (value != null) {
            alarmsOneDetails.put(key, value);
        }
    }

    /** The account details in memory (read from the database the first time). */
    public static Map<String, String> getAlarmsOneDetailsMap() {
        // While no account is stored the map stays empty, so every call queries the table again.
        if (alarmsOneDetails.isEmpty()) {
            addAlarmsOneInfoToMap();
        }
        return alarmsOneDetails;
    }

    public static boolean isAlarmsOneIntegrated() {
        return getAlarmsOneDetailsMap().get("ProductName") != null;
    }

    public static boolean isAlarmsOneEnabled() {
        // STATUS holds String.valueOf of the sync flag, so only "true" counts; NULL or any other
        // text is disabled.
        return "true".equals(getAlarmsOneDetailsMap().get("AlarmsOneSyncStatus"));
    }

    /**
     * Stores the account AlarmsOne returned on integration (its app key for this server and the
     * account's email) with the API key and the sync flag.
     */
    public static void addAlarmsOneInfo(String apiKey, JSONObject result, boolean isActiveAlertsSynched) throws Exception {
        // Both spellings of the key are tried, the first present wins; with neither, optString
        // gives "".
        String appKey = result.optString("appkey", result.optString("appKey"));
        String email = result.optString("email", result.optString("useremail"));
        // This localised text is stored in ERRORMESSAGE, while STATUS gets "true" or "false".
        String status = FormatUtil.getString(isActiveAlertsSynched ? "am.alarmsone.setup.syncenable" : "am.alarmsone.setup.syncdisable");
        long now = System.currentTimeMillis();
        // Deletes the stored row and empties the map first, so the product keeps a single row. The
        // delete logs its own failure and does not stop the insert.
        deleteAlarmsOneInfo();
        // Placeholders 5 (PASSWORD, the app key) and 8 (APIKEY) are wrapped by DBQueryUtil.encode,
        // matching the decode in addAlarmsOneInfoToMap.
        String query = "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL, USERNAME, PASSWORD, LASTDC, MASID, APIKEY, STATUS, ERRORMESSAGE) VALUES (?,?,?,?,"
                + DBQueryUtil.encode("?") + ",?,?," + DBQueryUtil.encode("?") + ",?,?)";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, getNewProductId());
            ps.setString(2, AlarmsOneConstant.PRODUCTNAME);
            ps.setString(3, AlarmsOneConstant.ALARMSONE_URL);
            ps.setString(4, email);
            ps.setString(5, appKey);
            ps.setLong(6, now);
            // MASID is 0 on the admin server, else this managed server's index.
            ps.setLong(7, EnterpriseUtil.isAdminServer ? 0 : EnterpriseUtil.getManagedServerIndex());
            ps.setString(8, apiKey);
            ps.setString(9, String.valueOf(isActiveAlertsSynched));
            ps.setString(10, status);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Reached only when the insert succeeded. An insert failure is thrown with the map left
        // empty by the delete, so the next getter reloads from the database.
        alarmsOneDetails.clear();
        alarmsOneDetails.put("ProductName", AlarmsOneConstant.PRODUCTNAME);
        alarmsOneDetails.put("AlarmsOneUserEmail", email);
        alarmsOneDetails.put("AlarmsOneAPIKey", apiKey);
        alarmsOneDetails.put("AlarmsOneAPPKey", appKey);
        alarmsOneDetails.put("AlarmsOneSyncStatus", String.valueOf(isActiveAlertsSynched));
        alarmsOneDetails.put("errorMessage", status);
        alarmsOneDetails.put("time", String.valueOf(now));
    }

    /** Writes the given columns (APIKEY, STATUS, ERRORMESSAGE, LASTDC) of the stored account. */
    public static void updateAlarmsOneInfoToDB(Map<String, String> details) {
        // Null or empty details write nothing.
        if (details == null || details.isEmpty()) {
            return;
        }
        StringBuilder set = new StringBuilder();
        Vector<String> values = new Vector<String>();
        // The values follow this fixed column order, so placeholder i takes value i. With only
        // STATUS and LASTDC given: "STATUS=?, LASTDC=?", then the product name at 3.
        for (String column : new String[] { "APIKEY", "STATUS", "ERRORMESSAGE", "LASTDC" }) {
            if (details.get(column) != null) {
                // Only APIKEY is encoded, as addAlarmsOneInfo stores it; the PASSWORD column is
                // never written here.
                set.append(set.length() == 0 ? "" : ", ").append(column).append("=").append("APIKEY".equals(column) ? DBQueryUtil.encode("?") : "?");
                values.add(details.get(column));
            }
        }
        // Details holding none of the four columns run no statement.
        if (values.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_INTEGRATEDPRODUCTS SET " + set + " WHERE PRODUCT_NAME=?");
            int i = 1;
            for (String value : values) {
                ps.setString(i++, value);
            }
            // i is now one past the last value: the placeholder of the WHERE clause.
            ps.setString(i, AlarmsOneConstant.PRODUCTNAME);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : updateAlarmsOneInfoToDB() | Error in updating the AlarmsOne details : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteAlarmsOneInfo() {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME=?");
            ps.setString(1, AlarmsOneConstant.PRODUCTNAME);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : deleteAlarmsOneInfo() | Error in deleting the AlarmsOne details : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Cleared even when the delete failed, so the next getter reads the database again.
        alarmsOneDetails.clear();
    }

    /**
     * The admin server's account is the account of its managed servers (operation 1: added or
     * changed, 3: deleted; serverId "all" or a server index). The admin-to-managed-server request
     * that carries it is not in this code; the servers to update are logged.
     */
    public static void updateAlarmsOneInAllManagedServers(int operation, String serverId) {
        // && binds tighter than ||: returns on a managed server, or when no account is integrated,
        // unless the operation is a delete (3).
        if (!EnterpriseUtil.isAdminServer || !isAlarmsOneIntegrated() && operation != 3) {
            return;
        }
        // Either the collection of all managed servers or the single id as given; it is only
        // logged.
        Object servers = "all".equals(serverId) ? EnterpriseUtil.getAllManagedServers() : serverId;
        AMLog.writeToAlarmsOne("AlarmsOneUtil : updateAlarmsOneInAllManagedServers() | operation " + operation + " for the managed servers " + servers);
    }

    /** The page of the monitor of the entity (resourceid_attributeid) in this server's web client. */
    public static String getMonitorPageURL(String entity) {
        // Entity "10000123_2001" gives resourceid 10000123. An entity without "_" is taken whole;
        // a null entity leaves resourceid empty.
        String resourceId = entity == null ? "" : entity.split("_")[0];
        // An unset ssl.port system property puts "null" into the URL.
        return "https://" + Constants.getAppHostName() + ":" + System.getProperty("ssl.port") + "/showresource.do?method=showResourceForResourceID&&resourceid=" + resourceId;
    }

    /** The alert as AlarmsOne takes it. */
    public static JSONObject constructAPMAlertDetails(Alert alert) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ID", String.valueOf(alert.getId()));
        json.put("RESOURCEID", alert.getSource());
        json.put("ENTITY", alert.getEntity());
        // A non-numeric source throws NumberFormatException, which is not caught here;
        // getTopNAlerts then skips the alert.
        json.put("MONITORNAME", DBUtil.getDisplayName(Integer.parseInt(alert.getSource())));
        String attribute = alert.getCategory();
        try {
            // A numeric category is an attribute id, sent as its localised attribute name.
            attribute = FormatUtil.getString(AttributesGlobalCache.getAttributeName(Long.parseLong(alert.getCategory())));
        } catch (NumberFormatException e) {
            // a category that is no attribute id is sent as it is
        }
        json.put("ATTRIBUTE", attribute);
        json.put("STATUS", alert.severityStr());
        json.put("SEVERITY", String.valueOf(alert.getSeverity()));
        json.put("MESSAGE", alert.getMessage());
        json.put("MODTIME", String.valueOf(alert.getModTime()));
        json.put("URL", getMonitorPageURL(alert.getEntity()));
        return json;
    }

    /** The latest n alerts of the AppManager group, as AlarmsOne takes them; their ids go to alertIds. */
    public static JSONArray getTopNAlerts(int n, Vector<Long> alertIds) {
        JSONArray alerts = new JSONArray();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select ID, SOURCE, ENTITY, CATEGORY, SEVERITY, MMESSAGE, MODTIME from Alert where GROUPNAME='AppManager' order by MODTIME desc");
            // The driver caps the result at n rows, newest first. An n of 0 means no limit; a
            // negative n throws, leaving the array empty.
            ps.setMaxRows(n);
            rs = ps.executeQuery();
            while (rs.next()) {
                Alert alert = new Alert();
                alert.setId(rs.getInt("ID"));
                alert.setSource(rs.getString("SOURCE"));
                alert.setEntity(rs.getString("ENTITY"));
                alert.setCategory(rs.getString("CATEGORY"));
                alert.setSeverity(rs.getInt("SEVERITY"));
                alert.setMessage(rs.getString("MMESSAGE"));
                alert.setModTime(rs.getLong("MODTIME"));
                // An alert that fails to build is skipped and its id is not added, so alertIds
                // stays in step with the array. alertIds is appended to, never cleared.
                try {
                    alerts.put(constructAPMAlertDetails(alert));
                    alertIds.add((long) alert.getId());
                } catch (Exception e) {
                    AMLog.writeToAlarmsOne("AlarmsOneUtil : getTopNAlerts() | alert " + alert.getId() + " skipped : " + e.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : getTopNAlerts() | Error in reading the alerts : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return alerts;
    }

    /** The queued alerts as one array (null when none); their ids go to alertIds. */
    public static JSONArray constructJsonArrayForBulkAlerts(ConcurrentLinkedQueue<JSONObject> queue, Vector<Long> alertIds) {
        // Null rather than an empty array when nothing is queued.
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        JSONArray alerts = new JSONArray();
        // The queue is read, not drained: the alerts stay queued. Its iterator may or may not see
        // alerts added meanwhile.
        for (JSONObject alert : queue) {
            alerts.put(alert);
            // ID was stored as a string, which optLong parses; an alert without ID gives 0.
            alertIds.add(alert.optLong("ID"));
        }
        return alerts;
    }

    /** The canonical name of the AlarmsOne host, looked up once. */
    public static String getfqdnHostName() {
        if (fqdnHostName == null) {
            try {
                fqdnHostName = InetAddress.getByName(AlarmsOneConstant.ALARMSONE_URL).getCanonicalHostName();
            } catch (Exception e) {
                AMLog.writeToAlarmsOne("AlarmsOneUtil : getfqdnHostName() | " + e.getMessage());
                // The configured name is returned but not kept, so the next call looks it up
                // again.
                return AlarmsOneConstant.ALARMSONE_URL;
            }
        }
        return fqdnHostName;
    }
}
