/*
 * Runs the emergency-patch lifecycle. It probes the update endpoint, loads a patch's metadata into
 * static fields of APMDeltaAgentConstants, validates and stages the patch file, notifies users by
 * banner and mail, and hands the patch to the software-upgrade or QPM tables. Settings live in the
 * AM_EMERGENCY_PATCH_SETTINGS name/value table behind a copy-on-read cache that each settings
 * write clears; per-patch progress lives in AM_EMERGENCY_PATCH_DETAILS. The usual order is
 * loadPatchData (Available), then initiatePatchUpgradeProcess and validateAndInitiateProcess
 * (Downloaded or Validation Failed), then installPatch (Upgrade In Progress). Banner reminders run
 * on a replaceable single-thread scheduler.
 */
package com.adventnet.appmanager.delta;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.QPMDetailsUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.HotSwapHandler;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.zoho.delta.agent.DeltaAgentUtil;
import com.zoho.delta.agent.HotSwapHandlerImpl;
import com.zoho.delta.agent.HotSwapInstaller;
import com.zoho.delta.agent.HotSwapUpdaterUtil;
import com.zoho.delta.agent.PatchInfo;
import com.zoho.delta.agent.PatchUpdaterUtil;
import com.zoho.toolkit.commons.file.NIOHandler;
import com.zoho.tools.util.UpgradeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Every member is static. The patch in hand lives in static fields of APMDeltaAgentConstants that
 * these methods read and overwrite: its ID, version, file name, directory, deferral counters and
 * flags. The order in which callers invoke the methods therefore decides which patch each step
 * acts on. Apart from those fields, the only shared state here is the scheduler, the settings
 * cache and the logger.
 */
public class APMDeltaAgentUtil {

    /**
     * Named logger used by most methods here; some failures are reported through AMLog instead, so
     * both logs are needed to follow a run.
     */
    private static final Logger LOGGER = Logger.getLogger("DeltaAgent");

    /**
     * Single-threaded scheduler for periodic tasks related to Emergency Patch alerting,
     * such as recurring instant notifications and remind-later reminders.
     * It is replaced with a new instance whenever the notifications are rescheduled,
     * and shut down when no longer required.
     */
    protected static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Holds the whole AM_EMERGENCY_PATCH_SETTINGS table as PROPNAME to PROPVALUE, or null when it
     * is not loaded or has just been invalidated. The field is volatile so a map published by
     * loadAndCacheEmergencyPatchSettings is seen at once by other threads. Readers on the fast
     * path receive copies, so they can change what they get without touching the cached map.
     */
    private static volatile HashMap<String, String> emergencyPatchSettingsCache = null;

    /**
     * Checks if the APM Delta endpoint is reachable.
     *
     * <p>This method sends a lightweight HTTP request to the product manifest URL
     * and updates the "isOnline" setting based on the result.</p>
     *
     * <p>If the request fails and retry is enabled, the method will attempt one additional
     * reachability check before returning the final result.</p>
     *
     * <p>Reachability is considered successful if the server returns an HTTP 200 response.</p>
     *
     * @param isRetry Whether to retry the reachability check once on failure
     * @return {@code true} if Delta is reachable, {@code false} otherwise
     */
    public static boolean checkDeltaReachability(boolean isRetry) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkDeltaReachability() :: Going to check if delta is reachable. Retry :: " + isRetry);

        // Stays false unless some attempt gets a 200 answer, so any other status code, or an
        // exception with no successful retry, yields false.
        boolean isConnectionAvailable = false;

        HTTPResponse rsp = null;
        try {
            // Only the status code of this manifest request is used; the response body is never
            // read, so the request serves purely as a reachability probe.
            URL urlObj = new URL("https://updates.vendor.example/product.manifest");
            boolean isHttps = "https".equalsIgnoreCase(urlObj.getProtocol());

            // HTTPRequest takes host, port and scheme separately, so they are split out of the URL
            // here; the path is supplied later through setUrlpath.
            HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHttps);
            // Both timeouts are in milliseconds, so one attempt waits at most 10 seconds to
            // connect and 10 seconds between reads. With a retry the caller can be blocked for two
            // such attempts in a row.
            httpRequest.setConnectionTimeout(10 * 1000);
            httpRequest.setReadSocketTimeout(10 * 1000);
            httpRequest.setFormSubmissionData("G");

            boolean proxyEnabled = false;
            try {
                // Boolean.parseBoolean returns false for null or any text other than a
                // case-insensitive true, so a missing useproxy value means a direct connection. A
                // lookup failure is logged and treated the same way rather than aborting the
                // probe.
                proxyEnabled = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("useproxy"));
            } catch (Exception e){
                AMLog.fatal("APMDeltaAgentUtil.checkDeltaReachability :: Problem in getting useproxy. Hence proceed with No Proxy. " + e.getMessage());
            }

            if (proxyEnabled) {
                httpRequest.setProxyProps(ProxyUtil.getProxyProps());
            }

            httpRequest.setUrlpath(urlObj.getPath());

            Map<String, String> headersMap = new HashMap<>();
            headersMap.put("User-Agent", "Vendor-APM-DeltaAgent/1.0");
            // These no-cache headers ask caches between here and the server not to answer from a
            // stored copy, so the status code reflects the live endpoint.
            headersMap.put("Cache-Control", "no-cache");
            headersMap.put("Pragma", "no-cache");
            headersMap.put("Accept", "*/*");

            httpRequest.setHeaders(headersMap);

            URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();
            rsp = urlDCUtil.getResponse(httpRequest);

            // Only exactly 200 counts as reachable; redirects and other 2xx codes go down the
            // unreachable branch.
            if(rsp.getResponseCode() == 200) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkDeltaReachability() :: Delta is reachable.");

                // Written through updateSettings(key, value), which audits. A change from offline
                // to online therefore adds a reachability audit row, while writing the same value
                // again adds none.
                updateSettings("isOnline", "true"); // No I18N

                isConnectionAvailable = true;

            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkDeltaReachability() :: Delta is not reachable.");

                updateSettings("isOnline", "false"); // No I18N

                // The retry passes false, so the recursion stops after a second attempt. Example:
                // with isOnline previously true, a failed first attempt writes false and audits
                // offline. A successful retry then writes true and audits online, leaving two
                // audit rows and a true result.
                if (isRetry) {
                    isConnectionAvailable = checkDeltaReachability(false);
                }
            }
        } catch (Exception e) {
            // Exceptions from building the request or from the collector take the same path as a
            // non-200 answer: isOnline becomes false, and one retry follows if the caller asked
            // for it.
            AMLog.fatal("APMDeltaAgentUtil.checkDeltaReachability() :: Exception while trying to checkDeltaReachability. " + e.getMessage());

            updateSettings("isOnline", "false");

            if (isRetry) {
                isConnectionAvailable = checkDeltaReachability(false);
            }
        }

        return isConnectionAvailable;
    }

    /**
     * Wraps one key and value into the String[]-valued map that the batch overload expects. It
     * always requests auditing and drops the message key that overload returns.
     */
    public static void updateSettings(String key, String value) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateSettings() :: key :: {0} value :: {1}", new String[]{key, value});

        Map<String, String[]> settingsMap = new HashMap<>();
        String[] valueArr = {value};
        settingsMap.put(key, valueArr);

        updateSettings(settingsMap, true);
    }

    /**
     * Updates the global notification message based on the latest emergency patch status.
     * <p>
     * This method fetches the latest patch status from the database and accordingly
     * sets the instant notification message for display in the UI.
     * It considers patch availability, patch readiness and validation failures.
     */
    public static void updateNotificationMessage() {

        // arr holds STATUS, PATCH_TYPE, PATCH_ID and PATCH_VERSION of the row with the highest
        // PATCH_ID. Null means no row or a failed query, and in that case the current banner text
        // is left as it is.
        String[] arr = getLatestPatchStatus();
        if (arr == null) {
            return;
        }

            // Status is compared ignoring case. Any status other than the four handled below
            // leaves the banner untouched. arr[1], the patch type, fills the first placeholder of
            // each message.
            if ("Available".equalsIgnoreCase(arr[0])) {

                // isScheduled is false, so this refresh does not consume a deferral from
                // defferedCount.
                pushInstantNotification(FormatUtil.getString("am.emergencypatch.patch.available.for.download.description", new String[]{arr[1]}), false);

            } else if ("Downloaded".equalsIgnoreCase(arr[0])) {

                pushInstantNotification(FormatUtil.getString("am.emergencypatch.patch.ready.to.install", new String[]{arr[1]}), false);

            } else if ("Validation Failed".equalsIgnoreCase(arr[0]) || "Checksum Mismatch".equalsIgnoreCase(arr[0])) {

                // Checksum Mismatch reuses the validation-failure message, which takes the product
                // name and support address as its second and third arguments.
                pushInstantNotification(FormatUtil.getString("am.emergencypatch.mail.content.validation.failure", new String[]{arr[1], FormatUtil.getString("product.name"), UserUtil.getSupportMailID()}), false);

            }
    }

    /**
     * Writes every entry of settingsMap as an UPDATE in one batch and returns a message key for
     * the UI. Keys are PROPNAME values, and only the first element of each String[] is written. A
     * key with no existing row changes nothing, since there is no insert here. Both success and
     * failure return webclient.action.message, because checkAndAudit returns an empty string and
     * the catch sets one.
     */
    public static String updateSettings(Map settingsMap, boolean isAudit) {
        String response = "";
        PreparedStatement ps = null;
        try {
            // IsEmergencyPatchEnabled, isOnline previous status
            boolean isEmergencyPatchEnabledPreviously = isEmergencyPatchEnabled();
            // The old flags must be read before the batch runs. Reading them afterwards would make
            // old and new values equal and suppress every toggle and reachability audit row.
            boolean isOnlinePreviously = "true".equalsIgnoreCase(getValuesFromEmergencyPatchSettingsTable().get("isOnline"));

            String query = "UPDATE AM_EMERGENCY_PATCH_SETTINGS SET PROPVALUE = ? WHERE PROPNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);

            Set entrySet = settingsMap.entrySet();
            // The raw Map is cast so that its values are String[]. A value of any other type fails
            // here with ClassCastException, which the catch turns into the generic response.
            for (Map.Entry<String, String[]> entry : (Set<Map.Entry<String, String[]>>) entrySet) {
                ps.setString(1, entry.getValue()[0]);
                ps.setString(2, entry.getKey());
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);

            // Cleared after the write and before checkAndAudit, so the checks that follow reload
            // the table and see the new values. Without this they would compare against stale
            // cached data and miss the change.
            invalidateEmergencyPatchSettingsCache();

            response = checkAndAudit(isEmergencyPatchEnabledPreviously, isOnlinePreviously, isAudit);

        } catch (Exception e) {
            response = "";
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateSettings():: Exception while trying to updateSettings. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // An empty response, whether from checkAndAudit or from the catch, is mapped to the
        // generic webclient.action.message key.
        return ("".equals(response) ? "webclient.action.message" : response);
    }

    /**
     * Reloads both flags after a settings write. When isAudit is true, it adds one audit row for
     * each flag that actually changed: enabled to disabled or back for emergency patching, online
     * to offline or back for reachability. Unchanged flags add nothing. The method always returns
     * an empty string.
     */
    private static String checkAndAudit(boolean isEmergencyPatchEnabledPreviously, boolean isOnlinePreviously, boolean isAudit) {
        String response = "";
        try {
            // IsEmergencyPatchEnabled new status
            boolean isEmergencyPatchEnabledNow = isEmergencyPatchEnabled();
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndAudit() :: isEmergencyPatchEnabledPreviously :: {0} isEmergencyPatchEnabledNow :: {1}", new Object[]{isEmergencyPatchEnabledPreviously, isEmergencyPatchEnabledNow});

            if (isAudit) {
                if (!isEmergencyPatchEnabledPreviously && isEmergencyPatchEnabledNow) {
                    addEntryToAuditTable(null, FormatUtil.getString("am.audit.operation.emergencypatch.toggle"), FormatUtil.getString("am.emergencypatch.enabled"));
                } else if (isEmergencyPatchEnabledPreviously && !isEmergencyPatchEnabledNow) {
                    addEntryToAuditTable(null, FormatUtil.getString("am.audit.operation.emergencypatch.toggle"), FormatUtil.getString("am.emergencypatch.disabled"));
                }
            }

            // isOnline new status
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndAudit() :: isOnlinePreviously :: {0} isOnlineNow :: {1}", new Object[]{isOnlinePreviously, "true".equalsIgnoreCase(getValuesFromEmergencyPatchSettingsTable().get("isOnline"))});
            // Read again rather than reused from the log line above; both reads are served by the
            // cache that the first read after invalidation reloaded.
            boolean isOnlineNow = "true".equalsIgnoreCase(getValuesFromEmergencyPatchSettingsTable().get("isOnline"));

            if (isAudit) {
                if (!isOnlinePreviously && isOnlineNow) {
                    addEntryToAuditTable(null, FormatUtil.getString("am.audit.operation.emergencypatch.server.reachability"), FormatUtil.getString("am.emergencypatch.server.online"));
                } else if (isOnlinePreviously && !isOnlineNow) {
                    addEntryToAuditTable(null, FormatUtil.getString("am.audit.operation.emergencypatch.server.reachability"), FormatUtil.getString("am.emergencypatch.server.offline"));
                }
            }
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndAudit() :: Audit updated successfully.");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.checkAndAudit() :: Exception while trying to checkAndAudit. ", e);
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndAudit() :: response :: {0}", response);
        return response;
    }

    /**
     * Adds an entry to the AM_EMERGENCY_PATCH_AUDIT table to record emergency patching related actions.
     * This method captures audit details including the username, operation, message, and timestamp.
     * It is skipped if the server is a secondary server or acting as a probe server.
     * The method performs the insertion synchronously and returns a boolean indicating success or failure.
     *
     * @param patchID the ID of the patch if applicable, null or -1 if not related to a specific patch
     * @param operation the type of operation performed (e.g., "Patch Installation", "User Action")
     * @param message a descriptive message about the operation
     * @return true if the audit entry was successfully inserted, false otherwise
     */
    public static synchronized boolean addEntryToAuditTable(Long patchID, String operation, String message) {
        // Returns before touching the database, so on secondary or probe servers every caller's
        // audit quietly does nothing and the result is false.
        if (APMDeltaAgentConstants.isSecondaryServer || EnterpriseUtil.isManagedServer()) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.addEntryToAuditTable() :: Skipping audit for secondary server or probe server.");
            return false;
        }
        boolean isSuccess = false;
        PreparedStatement ps = null;
        // User name bound to the current thread. A null or empty name is stored as System
        // Operation below.
        String username = MyThreadLocal.getUserName();
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.addEntryToAuditTable() :: username={0} :: patchID={1} :: operation={2} :: message={3}", new Object[]{username, patchID, operation, message});

        // Being static synchronized, this shares the class lock with
        // loadAndCacheEmergencyPatchSettings and storePatchProps. An audit insert therefore waits
        // while the settings cache is being loaded or patch props are being stored.
        try {
            String insertQuery = "INSERT INTO AM_EMERGENCY_PATCH_AUDIT(USERNAME, PATCH_ID, OPERATION, MESSAGE, TIME) VALUES (?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, (username != null && !username.isEmpty() ? username : "System Operation"));
            // Both null and -1 are stored as SQL NULL. -1 is what patchIDTobeApplied holds after
            // resetEmergencyPatchDetails, so audits made with no patch loaded carry no patch ID.
            boolean hasPatchID = (patchID != null && patchID != -1L);
            if (hasPatchID) {
                ps.setLong(2, patchID);
            } else {
                ps.setNull(2, java.sql.Types.BIGINT);
            }
            ps.setString(3, operation);
            ps.setString(4, message);
            // TIME is stored as epoch milliseconds in a long column, not as a SQL timestamp, so
            // readers must convert it themselves.
            ps.setLong(5, System.currentTimeMillis());
            int rows = AMConnectionPool.executeUpdateStmt(ps);
            isSuccess = rows > 0;
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.addEntryToAuditTable() :: Audit added successfully for {0}.", operation);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.addEntryToAuditTable() :: Exception while inserting audit entry.", e);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isSuccess;
    }

    /**
     * True only when the stored text is true in any case; a missing row or a failed settings load
     * gives false.
     */
    public static boolean isEmergencyPatchEnabled() {
        boolean isEmergencyPatchEnabled = "true".equalsIgnoreCase(getValuesFromEmergencyPatchSettingsTable().get("isEmergencyPatchEnabled"));
        AMLog.debug("APMDeltaAgentUtil.isEmergencyPatchEnabled :: " + isEmergencyPatchEnabled);
        return isEmergencyPatchEnabled;
    }

    /**
     * Reads all emergency patch settings from the AM_EMERGENCY_PATCH_SETTINGS table.
     * Values are cached in memory after the first read to avoid repeated database queries
     * during patch handling, UI rendering, and scheduler operations.
     *
     * @return HashMap containing all emergency patch settings
     */
    public static HashMap<String, String> getValuesFromEmergencyPatchSettingsTable() {
        // Fast path without locking: a non-null cache is copied so callers cannot change the
        // shared map. Only a cache miss goes to the synchronized loader.
        if (emergencyPatchSettingsCache != null) {
            AMLog.debug("APMDeltaAgentUtil.getValuesFromEmergencyPatchSettingsTable() :: Returning cached AM_EMERGENCY_PATCH_SETTINGS values.");
            return new HashMap<>(emergencyPatchSettingsCache);
        }
        return loadAndCacheEmergencyPatchSettings();
    }

    /**
     * Synchronized second half of the double-checked load. A thread that waited on the lock finds
     * the map another thread has just cached and copies it instead of querying again.
     */
    private static synchronized HashMap<String, String> loadAndCacheEmergencyPatchSettings() {
        if (emergencyPatchSettingsCache != null) {
            return new HashMap<>(emergencyPatchSettingsCache);
        }
        HashMap<String, String> tableData = new HashMap<>();
        String query = "SELECT * FROM AM_EMERGENCY_PATCH_SETTINGS";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                tableData.put(rs.getString("PROPNAME"), rs.getString("PROPVALUE"));
            }
            // Published only after every row has been read. On an exception the cache stays null,
            // the partly filled map is still returned to this caller, and the next call queries
            // the table again.
            emergencyPatchSettingsCache = tableData;
            AMLog.debug("APMDeltaAgentUtil.loadAndCacheEmergencyPatchSettings() :: AM_EMERGENCY_PATCH_SETTINGS cache populated with " + tableData.size() + " entries.");
        } catch (Exception e) {
            AMLog.fatal("APMDeltaAgentUtil.loadAndCacheEmergencyPatchSettings() :: Exception while querying AM_EMERGENCY_PATCH_SETTINGS :: Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return tableData;
    }

    /**
     * Must follow every write to AM_EMERGENCY_PATCH_SETTINGS; the next read then reloads the whole
     * table from the database.
     */
    public static void invalidateEmergencyPatchSettingsCache() {
        emergencyPatchSettingsCache = null;
        AMLog.debug("APMDeltaAgentUtil.invalidateEmergencyPatchSettingsCache() :: AM_EMERGENCY_PATCH_SETTINGS cache invalidated.");
    }

    /**
     * Entry point for Triggering the emergency patch upgrade.
     **/
    public static String checkForEmergencyPatches() {
        String response = "";
        // A message key for the UI is returned in every branch. Exceptions inside become
        // am.webclient.general.unknownerror rather than propagating.
        if (isEmergencyPatchEnabled()) {
            try {
                // Checked once without retry. This call also rewrites isOnline through an audited
                // update, so the audit table records the reachability change here too.
                boolean isDeltaReachable = checkDeltaReachability(false);
                if(!isDeltaReachable) {
                    AMLog.debug("checkForEmergencyPatches() :: Delta server is not reachable. Hence,not checking for patches.");
                    response = "am.webclient.emergencypatch.server.unreachable";
                    return response;
                }

                // Runs first so that a probe QPM upgrade still marked in progress in
                // AM_QPM_DETAILS sets isProbeUpgradeInProgress and blocks the check below.
                checkAndUpdateProbeQPMUpgradeStatus();

                if (!APMDeltaAgentConstants.isProbeUpgradeInProgress) {
                    // check for emergency patches for current product
                    List<PatchInfo> patchInfoList = DeltaAgentUtil.checkForUpdates();

                    AMLog.debug("checkForEmergencyPatches() :: patchInfoList :: " + patchInfoList + " :: Size " + (patchInfoList == null ? 0 : patchInfoList.size()));
                    // Saved before the sync so the branch below can tell a patch that became
                    // available during this call from one that was already loaded.
                    boolean isAlreadyPatchLoaded = APMDeltaAgentConstants.isEmergencyPatchAvailable;

                    if (patchInfoList != null && patchInfoList.size() > 0) {
                        // isEmergencyPatchAvailable is read again after this call and compared
                        // with the value saved above to choose the response.
                        DeltaAgentUtil.syncCertificatesAndPatches();

                        //  check if emergency patch was not loaded before and has become available after the sync
                        if (!isAlreadyPatchLoaded && APMDeltaAgentConstants.isEmergencyPatchAvailable) {
                            LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: Emergency Patch is available now .");

                            List<PatchInfo> patchInfoListFromProps = new ArrayList<>();

                            LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: patchIDTobeApplied :: {0}", APMDeltaAgentConstants.patchIDTobeApplied);

                            // patchIDTobeApplied, turned into a string, selects the loaded patch's
                            // entries in these properties. getPatchProps falls back through
                            // several sources and may return an empty set.
                            Properties patchProps = getPatchProps();

                            patchInfoListFromProps.add(
                                    PatchInfo.parseProperty(patchProps, String.valueOf(APMDeltaAgentConstants.patchIDTobeApplied), new HashSet<>())
                            );

                            // The hotswap result decides the answer key: a completed hotswap
                            // reports the hotswap message, otherwise the patch is reported as
                            // available for installation.
                            boolean isHotswapDone = DeltaAgentUtil.hotSwapPatches(patchInfoListFromProps);
                            if (isHotswapDone) {
                                response = "am.webclient.emergencypatch.response.patch.hotswap";
                            } else {
                                response = "am.webclient.emergencypatch.response.patch.available"; // No I18N
                            }
                        } else if (isAlreadyPatchLoaded) {
                            response = "am.webclient.emergencypatch.response.patch.already.loaded"; // No I18N
                        } else {
                            // No newly available patch. A validation failure recorded earlier
                            // takes precedence over the plain no-patch message.
                            if (APMDeltaAgentConstants.isEmergencyPatchValidationFailed) {
                                response = "am.emergencypatch.patch.validation.failure"; // No I18N
                            } else {
                                response = "am.webclient.emergencypatch.response.no.patch"; // No I18N
                            }
                        }
                    } else {
                        // The update check listed nothing, but a patch loaded earlier is still
                        // pending, so the UI is told it is already loaded.
                        if (APMDeltaAgentConstants.isEmergencyPatchAvailable) {
                            response = "am.webclient.emergencypatch.response.patch.already.loaded"; // No I18N
                        } else {
                            // response for no patch
                            response = "am.webclient.emergencypatch.response.no.patch"; // No I18N
                        }
                    }
                } else {
                    LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: Probe upgrade is in progress.");

                    // While a probe upgrade runs, the check is skipped entirely and the UI
                    // receives the no-patch key rather than a distinct message.
                    response = "am.webclient.emergencypatch.response.no.patch"; // No I18N
                }

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "checkForEmergencyPatches() :: Exception while trying to checkForEmergencyPatches. ", e);
                response = "am.webclient.general.unknownerror";
            }
        } else {
            LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: Emergency Patching is disabled.");
            response = "am.webclient.emergencypatch.response.not.enabled"; // No I18N
        }
        LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: response :: {0}", response);
        return response;
    }

    /**
     * Stores the current time, as epoch milliseconds in text, under lastSyncedTime. The first call
     * inserts the row, because an UPDATE that matches no row changes nothing.
     */
    public static void updateLastSyncedTime() {

        PreparedStatement ps = null;
        try {
                String value = String.valueOf(System.currentTimeMillis());
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_SETTINGS SET PROPVALUE = ? WHERE PROPNAME = ?");
                ps.setString(1, value);
                ps.setString(2, "lastSyncedTime");

                int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
                if (rowsUpdated == 0) {
                    // Row does not exist, insert it
                    AMConnectionPool.closePreparedStatement(ps);
                    // The UPDATE statement was closed just before this reuse of ps, so the finally
                    // block only has to close the INSERT statement.
                    ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EMERGENCY_PATCH_SETTINGS (PROPNAME, PROPVALUE) VALUES (?, ?)");
                    ps.setString(1, "lastSyncedTime");
                    ps.setString(2, value);
                    AMConnectionPool.executeUpdateStmt(ps);
                }
                // Runs in both the update and the insert case, so getLastSyncedTime returns the
                // new value on its next read.
                invalidateEmergencyPatchSettingsCache();

            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateLastSyncedTime() :: lastSyncedTime updated to {0}", value);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateLastSyncedTime() :: Exception while updating lastSyncedTime.", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Returns the stored epoch-millisecond text, or null when the row is absent or the settings
     * load failed.
     */
    public static String getLastSyncedTime() {
       return getValuesFromEmergencyPatchSettingsTable().get("lastSyncedTime");
    }

    /**
     * Compares builds written as six digits of build plus two optional digits of patch number,
     * with a negative, zero or positive result as Integer.compare gives. The first six characters
     * form the major part. Only strings of exactly eight characters add a minor part, so seven- or
     * nine-digit strings compare with a minor of 0. Example: 29022601 against 290226 gives majors
     * 290226 and 290226, minors 1 and 0, and the result 1. Non-numeric text throws
     * NumberFormatException.
     */
    public static int compareBuild(String currentVersion, String patchVersion) {

        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.compareBuild() :: currentVersion :: {0} patchVersion :: {1}", new Object[]{currentVersion, patchVersion});

        // Extract major and minor versions
        int currentMajorVersion = Integer.parseInt(currentVersion.length() >= 6 ? currentVersion.substring(0, 6) : currentVersion);
        int patchMajorVersion = Integer.parseInt(patchVersion.length() >= 6 ? patchVersion.substring(0, 6) : patchVersion);
        int currentMinorVersion = currentVersion.length() == 8 ? Integer.parseInt(currentVersion.substring(6)) : 0;
        int patchMinorVersion = patchVersion.length() == 8 ? Integer.parseInt(patchVersion.substring(6)) : 0;

        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.compareBuild() :: currentMajorVersion :: {0} patchMajorVersion :: {1} currentMinorVersion :: {2} patchMinorVersion :: {3}", new Object[]{currentMajorVersion, patchMajorVersion, currentMinorVersion, patchMinorVersion});

        if (currentMajorVersion == patchMajorVersion) {
            return Integer.compare(currentMinorVersion, patchMinorVersion);
        }
        return Integer.compare(currentMajorVersion, patchMajorVersion);
    }

    /**
     * Uses getBuildNumber as the current side, so it inherits that method's About.properties
     * fallback and its RuntimeException when a file cannot be read.
     */
    public static int compareBuild(String patchVersion) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.compareBuild() :: patchVersion :: {0}", patchVersion);
        String baseBuild = getBuildNumber();
        return compareBuild(baseBuild, patchVersion);
    }

    /**
     * Gets the current build number from the EmergencyPatch.properties file.
     * If the file doesn't exist or the "EmergencyPatchVersion" key is not found, the default value "0" is used.
     * If the value is still "0", it further looks for product.build.number in About.properties file.
     *
     * @return The build number as a String, defaults to "0" if not found.
     * @throws RuntimeException if reading the properties files fails
     */
    public static String getBuildNumber() {
        String buildNumber = "0"; // Default value
        // Both paths are relative and resolve against the process working directory:
        // EmergencyPatch.properties under its conf folder, and About.properties under the conf
        // folder next to it.
        String epConfigPath = "conf" + File.separator + "EmergencyPatch.properties";
        String aboutPropertiesPath = ".." + File.separator + "conf" + File.separator + "About.properties";

        Properties props = new Properties();

        try {
            if (new File(epConfigPath).exists()) {
                // Try to load the properties file
                try (FileInputStream fis = new FileInputStream(epConfigPath)) {
                    props.load(fis);
                }
                // trim removes trailing whitespace, so a value such as '0 ' still equals 0 and
                // triggers the About.properties fallback.
                buildNumber = props.getProperty("EmergencyPatchVersion", "0").trim();
            }

            // The fallback runs when the emergency file is absent or holds the literal 0. Both
            // files load into the same Properties object, so keys from the first stay visible
            // after the second load.
            if (buildNumber.equals("0") && new File(aboutPropertiesPath).exists()) {
                try (FileInputStream fis = new FileInputStream(aboutPropertiesPath)) {
                    props.load(fis);
                }
                buildNumber = props.getProperty("product.build.number", "0").trim();
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.getBuildNumber() :: build number from file : " + buildNumber);
        return buildNumber;
    }

    /**
     * Interprets the local date-time in the JVM's default time zone and returns epoch milliseconds
     * boxed as a Long, or null for null input; that is why the return type is Object.
     */
    protected static Object localDateTimetoLong(LocalDateTime localDateTime){
        if(localDateTime != null){
            ZoneId zoneId = ZoneId.systemDefault();
            ZonedDateTime zonedDateTime = localDateTime.atZone(zoneId);
            return zonedDateTime.toInstant().toEpochMilli();
        }
        return null;
    }

    /**
     * Performs actions for the scenario when the patch is disassociated from the patch server.
     * This method is called when the patch server indicates that the patch is no longer available for the customer.
     *
     * @param patchID the ID of the disassociated patch
     */
    protected static void doDisassociatedPatchActions(long patchID) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.doDisassociatedPatchActions() :: patchID :: {0}", patchID);
        //patch is disassociated from patch server
        //1. should stop the patch installation in the customer server
        //2. update audit, update db that patch is disassociated
        //3. revert hotswapped classes
        //4. Remove the extracted ppm for the disassociated patch
        addEntryToAuditTable(patchID, "Patch Installation", "The patch installation has been aborted by the patch server as patch is disassociated from the patch server");
        updateDissociatedPatches(APMDeltaAgentConstants.patchIDTobeApplied);
        // Order matters here. The revert in prePostHandlerForEmergencyPatches needs patchFileName
        // and patchIDTobeApplied, and resetPPM needs currentPatchDir. resetEmergencyPatchDetails,
        // which runs last, clears all three to empty or -1.
        prePostHandlerForEmergencyPatches(true);
        resetPPM();
        resetEmergencyPatchDetails();
    }

    /**
     * Updates patches in the DB as disassociated
     *
     * @param patchID the patch to mark, or -1 to mark all live patches whose PPM is not applied
     */
    protected static void updateDissociatedPatches(long patchID) {
        PreparedStatement ps = null;
        try {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateDissociatedPatches() :: patchID : {0}", patchID);

            // -1 is the reset value of patchIDTobeApplied; with it, every live row whose PPM has
            // not been applied is marked disassociated.
            if (patchID != -1) {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_DETAILS SET AVAILABILITY = 'disassociated' WHERE PATCH_ID = ?");
                ps.setLong(1, patchID);
            } else {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_DETAILS SET AVAILABILITY = 'disassociated' WHERE IS_PPM_APPLIED = ? AND AVAILABILITY = 'live'");
                ps.setBoolean(1, false);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateDissociatedPatches() :: update executed for patchID : {0}", patchID);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateDissociatedPatches() :: Exception while trying to updateDissociatedPatches. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Runs the HotSwapHandler shipped inside the loaded patch. With isRevert false it calls
     * preInvoke and then postInvoke, undoing finished steps when one throws. With isRevert true it
     * first undoes any class hotswap, then calls revertPostInvoke and revertPreInvoke. The handler
     * is first loaded from the patch, then created through the context class loader, and the
     * patch's inf.xml must allow the upgrade.
     */
    public static void prePostHandlerForEmergencyPatches(boolean isRevert) {
        LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: isRevert :: {0}", isRevert);
        try {
            if (isRevert) {
                LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: isRevert :: {0}", isRevert);
                String ppmName = APMDeltaAgentConstants.patchFileName;
                // A revert needs the file name to stage a copy of the PPM; with none set, nothing
                // is reverted and the method returns.
                if (ppmName == null || ppmName.isEmpty()) {
                    LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: patchFileName is not set in APMDeltaAgentConstants. Hence skipping.");
                    return;
                }
                // The revert stages a copy of the PPM under DELTA_PATCHES_DIR; the finally block
                // below deletes that copy again.
                Path destPath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, (APMDeltaAgentConstants.DELTA_PATCHES_DIR + File.separator + ppmName), true).toPath();
                if (!Files.exists(destPath)) {
                    // The parent is tested with a plain File but created with
                    // Files.createDirectories, which also creates missing parents and succeeds
                    // quietly if the folder already exists.
                    if (!new File(APMDeltaAgentConstants.DELTA_PATCHES_DIR).exists()) {
                        Files.createDirectories(Paths.get(APMDeltaAgentConstants.DELTA_PATCHES_DIR));
                    }
                    LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Copying the ppm file for revert");
                    Path sourcePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, (APMDeltaAgentConstants.currentPatchDir + File.separator + ppmName), true).toPath();
                    Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: PPM file already exists for revert. Skipping copy.");
                }
            }
            PatchInfo patchInfo = null;
            LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: patchIDTobeApplied :: {0}", APMDeltaAgentConstants.patchIDTobeApplied);
            Properties patchProps = getPatchProps();
            // A null PatchInfo skips all handler work, and only a log line records it.
            patchInfo = PatchInfo.parseProperty(patchProps, String.valueOf(APMDeltaAgentConstants.patchIDTobeApplied), new HashSet<>());

            if (patchInfo != null) {
                // The installer and the handler read the PPM from currentPatchDir, not from the
                // copy staged under DELTA_PATCHES_DIR for the revert.
                File ppmFile = new File(APMDeltaAgentConstants.currentPatchDir + File.separator + patchInfo.getFileName());
                LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: ppmFile :: {0}", ppmFile.getAbsolutePath());
                HotSwapInstaller patchInstallerImpl = new HotSwapInstaller(DeltaAgentUtil.server_home, ppmFile);

                try {
                    LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Initiating Hotswap for the patch : {0}.", patchInfo.getFileName());
                    loadHotSwapHandlerClassFromPatch(patchInfo.getFileName());

                    // Created reflectively by class name through the thread's context class
                    // loader, then cast to the HotSwapHandler interface; allowPatchUpgrade reads
                    // the patch's inf.xml data.
                    HotSwapHandler hotSwapHandler = (HotSwapHandler) Thread.currentThread().getContextClassLoader().loadClass(HotSwapHandlerImpl.class.getName()).getDeclaredConstructor().newInstance();
                    if (hotSwapHandler.allowPatchUpgrade(UpdateManagerUtil.getInfXmlData(ppmFile.toString()))) {

                        if (!isRevert) {
                            try {
                                // Throwable is caught, so linkage errors from patch code also lead
                                // to the matching revert instead of escaping.
                                hotSwapHandler.preInvoke();
                            } catch (Throwable t) {
                                LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: Exception during preinvoke ", t);
                                hotSwapHandler.revertPreInvoke(t);
                                // This return still passes through the finally block, so the
                                // installer is cleaned up on the failure path as well.
                                return;
                            }

                            try {
                                hotSwapHandler.postInvoke();
                            } catch (Throwable t) {
                                LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: Exception while performing PostInvoke for the patch. ", t);
                                // A postInvoke failure is undone in reverse order: first
                                // postInvoke, then preInvoke.
                                hotSwapHandler.revertPostInvoke(t);
                                hotSwapHandler.revertPreInvoke(t);
                                return;
                            }
                        } else {
                            // Classes swapped in by an earlier hotswap are restored before the
                            // handler's own reverts run.
                            if (APMDeltaAgentConstants.isHotswapDone) {
                                LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Hotswap is already done.");
                                revertHandlerForHotswappable();
                            }
                            // null is passed as the cause because this revert is requested, not
                            // triggered by an error.
                            hotSwapHandler.revertPostInvoke(null);
                            hotSwapHandler.revertPreInvoke(null);
                        }

                        LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Handler changes completed for :: {0}.", patchInfo.getFileName());
                    } else {
                        LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Hotswap is NOT allowed for the patch : {0}.", patchInfo.getFileName());
                    }

                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: Exception while trying to perform preHandler changes.", e);
                } finally {
                    LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Going to cleanup the patch installer.");
                    try {
                        // cleanup runs whether or not the handler succeeded. The staged revert
                        // copy is deleted only on revert, and a failure here is logged without
                        // changing the outcome.
                        patchInstallerImpl.cleanup();

                        if (isRevert) {
                            LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: Deleting the ppm file copied for revert.");
                            Files.delete(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, APMDeltaAgentConstants.DELTA_PATCHES_DIR + File.separator + APMDeltaAgentConstants.patchFileName, true).toPath());
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: Exception while trying to cleanup the patch installer.", e);
                    }
                }
            } else {
                LOGGER.log(Level.INFO, "prePostHandlerForEmergencyPatches() :: PatchInfo object returned is null.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "prePostHandlerForEmergencyPatches() :: Exception while trying to handle non hotswappable patch. ", e);
        }
    }

    /**
     * Restores the original bytecode of the classes listed in hotswappedClasses, using the hotswap
     * folder named after the patch file under the server home. An empty list hands on an empty
     * array. Failures are only logged, so callers continue with their own reverts.
     */
    public static void revertHandlerForHotswappable() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.revertHandlerForHotswappable() :: Emergency patch is available and hotswap has been done. Hence reverting the hotswap done for the classes {0}", APMDeltaAgentConstants.hotswappedClasses);
        Path hotswapDirectory = Paths.get(DeltaAgentUtil.server_home, "patches", "hotswap", APMDeltaAgentConstants.patchFileName);
        try {
            //Load the original classes back
            HotSwapUpdaterUtil.loadOriginalClasses(hotswapDirectory, APMDeltaAgentConstants.hotswappedClasses.toArray(new String[0]));
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.revertHandlerForHotswappable() :: Hotswap has been reverted successfully");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.revertHandlerForHotswappable() :: Exception while reverting the hotswap done. ", e);
        }
    }

    /**
     * Finds the properties describing the loaded patch, in this order: patches.props under
     * DELTA_PATCHES_DIR, then the first PatchInfo of patchStatus converted with getAsProperty,
     * then patches.props in the working directory, and finally an empty Properties. If the first
     * file exists but fails to load, its partial or empty content is returned without trying the
     * fallbacks.
     */
    private static Properties getPatchProps() {
        LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: Attempting to load patch properties from patches.props");
        Properties patchProps = new Properties();

        File file = new File(APMDeltaAgentConstants.DELTA_PATCHES_DIR + File.separator + "patches.props");
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                patchProps.load(fis);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "checkForEmergencyPatches() :: Exception while trying to load patches.props file. ", e);
            }
        } else {
            LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: patchStatus :: {0}", APMDeltaAgentConstants.patchStatus);
            LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: patchStatus.getPatchInfoList :: {0}", APMDeltaAgentConstants.patchStatus != null ? APMDeltaAgentConstants.patchStatus.getPatchInfoList() : null);
            if (APMDeltaAgentConstants.patchStatus != null && APMDeltaAgentConstants.patchStatus.getPatchInfoList() != null && !APMDeltaAgentConstants.patchStatus.getPatchInfoList().isEmpty()) {

                List<PatchInfo> patchInfoList = APMDeltaAgentConstants.patchStatus.getPatchInfoList();
                LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: patchInfoList from size :: {0}  patchStatus :: {1}", new Object[]{patchInfoList.size(), APMDeltaAgentConstants.patchStatus});
                // Only the first PatchInfo is converted; any other patch in the list is ignored.
                patchProps = patchInfoList.get(0).getAsProperty();
                LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: patchProps from fallback :: {0}", patchProps);
            } else {
                // Final fallback: try loading patches.props from the current directory
                File backupPropsFile = new File("." + File.separator + "patches.props");
                if (backupPropsFile.exists()) {
                    try (FileInputStream fis = new FileInputStream(backupPropsFile)) {
                        patchProps.load(fis);
                        LOGGER.log(Level.INFO, "checkForEmergencyPatches() :: Loaded patches.props from backup file.");
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "checkForEmergencyPatches() :: Exception while trying to load patches.props from backup file. ", e);
                    }
                } else {
                    LOGGER.log(Level.WARNING, "checkForEmergencyPatches() :: patches.props file not found and patchStatus is null. Returning empty properties.");
                }
            }
        }
        return patchProps;
    }


    /**
     * Checks the conditions (probe setup, demo setup, secondary server, failed previous upgrade)
     * under which the Delta Agent should be halted.
     *
     * @return true if the Delta Agent should halt, false otherwise
     */
    protected static boolean checkAndHaltAgent() {
        boolean ishalt = false;
        // Each condition is tested on its own, so several halt reasons can be logged in one call.
        // Any of them sets the halt flag, and nothing here ever clears it.
        if (EnterpriseUtil.isManagedServer()) {
            haltAgent("PROBE_SETUP");
            ishalt = true;
        }
        if (DemoUtil.isDemoSetup()) {
            haltAgent("DEMO_SETUP");
            ishalt = true;
        }
        if (APMDeltaAgentConstants.isSecondaryServer) {
            haltAgent("FO_SECONDARY_SERVER");
            ishalt = true;
        }
        // The previous-upgrade check is skipped on secondary servers, which the branch above has
        // already halted.
        if (!APMDeltaAgentConstants.isSecondaryServer && !isPrevUpgradeSuccess()) {
            haltAgent("PREVIOUS_UPGRADE_FAILED");
            ishalt = true;
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndHaltAgent() :: ishalt :: {0}", ishalt);
        return ishalt;
    }

    /**
     * Sets the halt flag for the Delta Agent when the given reason is one of the known halt reasons.
     * Unknown reasons are only logged and do not halt the agent.
     */
    private static void haltAgent(String msg) {
        switch (msg) {
            case "DEMO_SETUP":
            case "PREVIOUS_UPGRADE_FAILED":
            case "PROBE_SETUP":
            case "OLD_FO_SECONDARY_SERVER":
            case "FO_SECONDARY_SERVER":
                LOGGER.log(Level.INFO, "#### HALTING DELTA AGENT ####");
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.haltAgent() :: {0}", msg);
                APMDeltaAgentConstants.ishaltAgent = true;
                break;
            default:
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.haltAgent() :: Triggered with unexpected message :: {0}. NOT halting", msg);
                break;
        }
    }

    /**
     * Only the three failure statuses of the newest row count as failure. Any other status, a null
     * status, no row at all, or a failed query count as success.
     */
    private static boolean isPrevUpgradeSuccess() {
        String[] result = getLatestPatchStatus();
        if (result == null) {
            return true; // No previous upgrade, so assume success
        }

        String status = result[0];
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.isPrevUpgradeSuccess() :: Previous patch status :: {0}", status);
        if (status == null) {
            return true; // Assume success if no explicit failure is recorded
        }
        boolean isExplicitFailure = status.equalsIgnoreCase("Upgrade Failed") || status.equalsIgnoreCase("Probe Upgrade Failed") || status.equalsIgnoreCase("Validation Failed");


        return !isExplicitFailure;
    }

    /**
     * Returns STATUS, PATCH_TYPE, PATCH_ID and PATCH_VERSION as strings from the row with the
     * highest PATCH_ID. It returns null when the table is empty or the query fails, and callers
     * treat null as no previous patch.
     */
    private static String[] getLatestPatchStatus() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.getLatestPatchStatus() :: Fetching the latest patch status from the database.");
        String[] latestStatusAndType = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT STATUS, PATCH_TYPE, PATCH_ID, PATCH_VERSION FROM AM_EMERGENCY_PATCH_DETAILS ORDER BY PATCH_ID DESC";
        // getTopNValues is asked for one row of the descending query, so the first result is the
        // newest patch row.
        query = DBQueryUtil.getTopNValues(query, 1);
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                latestStatusAndType = new String[]{rs.getString("STATUS"), rs.getString("PATCH_TYPE"), rs.getString("PATCH_ID"), rs.getString("PATCH_VERSION")};
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.getLatestPatchStatus() :: No previous patch entry found. Assuming previous upgrade is successful.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.getLatestPatchStatus() :: Exception while trying to check previous upgrade status. Assuming previous upgrade is successful. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return latestStatusAndType;
    }

    /**
     * Checks for previously downloaded patches on server startup and loads the pending
     * patch details from the database into in-memory constants.
     *
     * <p>Steps performed:
     * <ul>
     *     <li>Fetch the pending emergency patch from {@code AM_EMERGENCY_PATCH_DETAILS}</li>
     *     <li>Load patch meta-data (patch ID, version, checksum, file name, deferral details, description) into {@link APMDeltaAgentConstants}</li>
     *     <li>Update in-memory flags such as {@code isEmergencyPatchAvailable}
     *         or {@code isEmergencyPatchValidationFailed} based on the patch status</li>
     * </ul>
     *
     * <p>This method does not trigger patch installation or hotswap execution.
     */
    protected static void checkAndLoadDeltaStartupData() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndLoadDeltaStartupData() :: Checking for pending emergency patches on startup and loading necessary data into memory.");
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Only a live row whose PPM is not yet applied counts as pending. With several such
            // rows, whichever one the database returns first is loaded, since the query has no
            // ORDER BY.
            String query = "SELECT PATCH_ID, PATCH_VERSION, CHECKSUM, PATCH_FILE_NAME, DEFERRED_PERIOD, DEFERRED_TIMES, STATUS, CUSTOM_VALUES FROM AM_EMERGENCY_PATCH_DETAILS WHERE AVAILABILITY = 'live' AND IS_PPM_APPLIED = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setBoolean(1, false);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                APMDeltaAgentConstants.patchIDTobeApplied = rs.getLong("PATCH_ID");
                // Kept in build-only form, the same form storePatchProps leaves, so 29022601
                // becomes 290226. A NULL column reads as 0 and becomes -1.
                APMDeltaAgentConstants.patchVersion = extractBuildNumberFromPatchVersion(rs.getLong("PATCH_VERSION"));
                APMDeltaAgentConstants.checksum = rs.getString("CHECKSUM");
                APMDeltaAgentConstants.patchFileName = rs.getString("PATCH_FILE_NAME");
                APMDeltaAgentConstants.defferedPeriod = rs.getLong("DEFERRED_PERIOD");
                // DEFERRED_TIMES holds the remaining reminder count written by
                // pushInstantNotification, so a restart continues the countdown. A NULL column
                // reads as 0, which disables scheduled reminders.
                APMDeltaAgentConstants.defferedCount = rs.getLong("DEFERRED_TIMES");
                // The remind-later counter is not stored separately; it restarts from the same
                // remaining value as the reminder count.
                APMDeltaAgentConstants.remindLaterRemainingCount = APMDeltaAgentConstants.defferedCount;
                String customValues = rs.getString("CUSTOM_VALUES");
                // The description is pulled from the CUSTOM_VALUES map text; a null column leaves
                // the description null.
                APMDeltaAgentConstants.patchDescription = customValues != null ? getDataFromCustomValues(customValues, "Description") : null;
                String status = rs.getString("STATUS");

                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndLoadDeltaStartupData() :: patchIDTobeApplied={0}, patchFileName={1}, status={2}", new Object[]{APMDeltaAgentConstants.patchIDTobeApplied, APMDeltaAgentConstants.patchFileName, status});

                // Only Validation Failed sets the validation-failed flag. Every status other than
                // the two failures, Downloaded or Available for instance, marks the patch as
                // available.
                if ("Validation Failed".equalsIgnoreCase(status)) {
                    APMDeltaAgentConstants.isEmergencyPatchValidationFailed = true;
                    addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Previous Patch Status", "Patch validation failed previously.");
                } else if ("Upgrade Failed".equalsIgnoreCase(status)) {
                    addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Previous Patch Status", "Patch upgrade failed previously.");
                } else {
                    APMDeltaAgentConstants.isEmergencyPatchAvailable = true;
                }
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndLoadDeltaStartupData() :: No pending emergency patch found on startup.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.checkAndLoadDeltaStartupData() :: Exception while trying to checkAndLoadDeltaStartupData. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * This method checks and sends mails for the available patches.
     */
    protected static void checkAndSendPendingMail() {
        if (!APMDeltaAgentConstants.isEmergencyPatchAvailable || APMDeltaAgentConstants.isEmergencyPatchValidationFailed) {
            LOGGER.log(Level.INFO, "checkAndSendPendingMail() :: Emergency patch is not available :: {0} or validation failed :: {1}. Hence skipping mail notification.", new Object[]{APMDeltaAgentConstants.isEmergencyPatchAvailable, APMDeltaAgentConstants.isEmergencyPatchValidationFailed});
            return;
        }
        // canSendMail enforces the growing gap between repeated mails for this patch.
        if (canSendMail()) {
            // Whether a hotswap happened, on this start or during the run, chooses between the
            // ready-to-install mail and the hotswap-success mail.
            if (!APMDeltaAgentConstants.isHotswapDoneOnStartup && !APMDeltaAgentConstants.isHotswapDone) {
                sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.patch.ready.to.install"), FormatUtil.getString("am.emergencypatch.mail.content.health.check.success"), true, "Downloaded");
            } else {
                sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.hotswap.success"), FormatUtil.getString("am.emergencypatch.mail.content.hotswap.success"), true, "Upgrade Completed");
            }
        }
    }

    /**
     * Decides from MAIL_COUNT and MAIL_SENT_TIME of the loaded patch whether another mail is due.
     * With no matching row it returns false; with no send time recorded it returns true.
     */
    private static boolean canSendMail() {
        if (EnterpriseUtil.isManagedServer() || APMDeltaAgentConstants.isSecondaryServer) {
            return false;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean canSend = false;
        try {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMail() :: APMDeltaAgentConstants.patchIDTobeApplied :: {0}", APMDeltaAgentConstants.patchIDTobeApplied);
            String query = "SELECT * FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, APMDeltaAgentConstants.patchIDTobeApplied);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                if (rs.getTimestamp("MAIL_SENT_TIME") != null) {
                    int mailSentCount = rs.getInt("MAIL_COUNT");
                    long mailSentTime = rs.getTimestamp("MAIL_SENT_TIME").getTime();
                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - mailSentTime;
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMail() :: diff :: {0} currentTime :: {1} mailSentTime :: {2}", new Object[]{diff, currentTime, mailSentTime});
                    // Required gap after the nth mail: 1 day after the first, 2 after the second,
                    // 4 after the third and 23 after the fourth. Any other count, such as a fifth
                    // mail or a count of 0 with a time set, blocks further mail. Example:
                    // MAIL_COUNT 3 sent five days ago gives a diff of 432,000,000 ms, above the
                    // 345,600,000 ms needed, so a mail is allowed.
                    switch (mailSentCount) {
                        case 1:
                            canSend = canSendMailAgain(1, diff);
                            break;
                        case 2:
                            canSend = canSendMailAgain(2, diff);
                            break;
                        case 3:
                            canSend = canSendMailAgain(4, diff);
                            break;
                        case 4:
                            canSend = canSendMailAgain(23, diff);
                            break;
                        default:
                            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMail() :: Default entry. mailSentCount :: {0}", mailSentCount);
                    }
                } else {
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMail() :: No previous mail sent entry found.");
                    canSend = true;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.canSendMail() :: Exception while trying to canSendFailureMail. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return canSend;
    }

    /**
     * interval is in days. The 1000L factor turns the product into a long. Example: interval 2
     * needs a diff of at least 172,800,000 ms.
     */
    private static boolean canSendMailAgain(int interval, long diff) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMailAgain() :: diff :: {0} interval :: {1}", new Object[]{diff, interval});
        if (diff >= interval * 24 * 60 * 60 * 1000L) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMailAgain() :: Mail can be sent.");
            return true;
        } else {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.canSendMailAgain() :: CANNOT send mail. Time elapsed is less than {0}.", interval * 24 * 60 * 60 * 1000L);
            return false;
        }
    }

    /**
     * Records the send only on success: MAIL_SENT_TIME becomes now and MAIL_COUNT grows by one,
     * which is what canSendMail spaces later mails by. A failed send leaves both columns
     * unchanged, so the next check may allow a retry at once.
     */
    protected static boolean sendAndNoteMail(String subject, String content, boolean isSuccessMail, String patchStatus) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.sendAndNoteMail() :: subject :: {0} content :: {1} isSuccessMail :: {2}", new Object[]{subject, content, isSuccessMail});
        if (sendMail(subject, content, isSuccessMail, patchStatus)) {
            updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "MAIL_SENT_TIME", System.currentTimeMillis());
            return true;
        } else {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.sendAndNoteMail() :: Failed to send mail for {0}. Hence not noting the time.", subject);
            return false;
        }
    }

    /**
     * Mails the configured recipients through SMTP when it is configured. It returns true only
     * when the mailer reports no error. Probe and secondary servers never send, and every failure
     * is logged and returns false.
     */
    protected static boolean sendMail(String subject, String message, boolean isSuccessMail, String patchStatus) {
        boolean status = false;
        if (EnterpriseUtil.isManagedServer() || APMDeltaAgentConstants.isSecondaryServer) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.sendMail() :: Probe service :: {0} Secondary service :: {1}. Not sending mail.", new String[]{String.valueOf(EnterpriseUtil.isManagedServer()), String.valueOf(APMDeltaAgentConstants.isSecondaryServer)});
            return false;
        }
        try {
            boolean isUserConfigured = false;
            // usersToNotify is stored as one comma-separated list; the empty default means no
            // recipients are configured.
            String usersToNotifyStr = getValuesFromEmergencyPatchSettingsTable().getOrDefault("usersToNotify", "");
            String[] usersToNotify = usersToNotifyStr.isEmpty() ? null : usersToNotifyStr.split(",");
            String globalFromAddress = DBUtil.getGlobalConfigValue("GlobalEMailAddress");

            // if usersToNotify is empty, consider from address as toadddress
            if (usersToNotify == null) {
                // With no configured users, the global sender address also becomes the recipient
                // list. isUserConfigured then stays false, which adds a note about the default
                // address to the mail body.
                usersToNotify = globalFromAddress.split(",");
            } else {
                isUserConfigured = true;
            }
            // if toAddress is still empty, return
            if (usersToNotify == null || usersToNotify.length == 0) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.sendMail() :: No users to notify. Not sending mail.");
                return false;
            }

            // Sends only when SMTP is configured; otherwise status stays false and sendAndNoteMail
            // records nothing.
            if (SmtpEMailer.isSMTPConfigured(1)) {
                // Include patch version in the mail subject, only append if patch version is available
                String mailSubject = subject;
                // The full stored PATCH_VERSION, not the build-only form, goes into the subject.
                // Example: 29022601 gives 'subject (v29022601)'. A value of 0 or -1 leaves the
                // subject unchanged.
                long fullPatchVersion = getPatchVersionFromDB();
                if (fullPatchVersion > 0) {
                    mailSubject = subject + " (v" + fullPatchVersion + ")";
                }
                String mailContent = getMailContent(message, subject, fullPatchVersion, isSuccessMail, isUserConfigured, patchStatus);
                SmtpEMailer mailer = new SmtpEMailer(globalFromAddress, String.join(",", usersToNotify), "", mailSubject);
                // sendMessage signals failure by returning a non-empty error text; null or empty
                // means the mail was sent.
                String returnVal = mailer.sendMessage("", null, mailContent);
                if (returnVal != null && !returnVal.isEmpty()) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.sendMail() :: Mail for subject :: {0} sending failed. Error :: {1}", new String[]{subject, returnVal});
                    status = false;
                } else {
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.sendMail() :: Mail for subject :: {0} sent successfully.", subject);
                    status = true;
                }
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.sendMail() :: SMTP is not configured. Not sending mail.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.sendMail() :: Exception while trying to send mail. ", e);
        }
        return status;
    }

    /**
     * Fills the EmergencyPatchNotifyMail.html template under conf of the working directory by
     * plain text replacement of the placeholders ~heading~, ~information~, ~productname~,
     * ~protocol~, ~host~, ~port~ and ~message~. Any failure yields an empty string, and sendMail
     * still sends that as the body.
     */
    private static String getMailContent(String info, String subject, long patchVersion, boolean isSuccessMail, boolean isUsersConfigured, String patchStatus) {
        String mailContent = "";
        try {
            String productName = OEMUtil.getOEMString("product.name");
            // webserver.port defaults to 9090 when unset. A value of 0 switches the link below to
            // https on ssl.port, which defaults to 8443.
            String portNumber = System.getProperty("webserver.port", "9090");
            String hostName = DBUtil.getGlobalConfigValue("webserverhost");

            // If webserverhost is not set in DB, use the local host name
            if (hostName == null || hostName.isEmpty()) {
                try {
                    hostName = AppManagerInetAddress.getInstance().getLocalHostName();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "getMailContent() :: Could not determine hostname, falling back to localhost", e);
                    hostName = "localhost"; // No I18N
                }
            }

            String protocol = "http";
            if ("0".equals(portNumber)) {
                protocol = "https";
                portNumber = System.getProperty("ssl.port", "8443");
            }

            // Prepare full mail content with patch info
            if (APMDeltaAgentConstants.isPreviousUpgradeLoaded) {
                // A pending regular upgrade flagged by checkForPreviousUpgrade adds an extra
                // paragraph before the patch details.
                info += "<br><br>" + FormatUtil.getString("am.emergencypatch.upgrade.loaded.content");
            }
            //Building the patch details with patch version, id, file name and description
            StringBuilder patchDetailsBuilder = new StringBuilder();
            patchDetailsBuilder.append("<br><br><b>Patch Details:</b><br>");
            // Each detail shows '-' when it is unknown: version and ID when not positive, and file
            // name, description and status when null or empty.
            patchDetailsBuilder.append("Patch Version : ").append(patchVersion > 0 ? patchVersion : "-").append("<br>"); //patch version
            patchDetailsBuilder.append("Patch ID : ").append(APMDeltaAgentConstants.patchIDTobeApplied > 0 ? APMDeltaAgentConstants.patchIDTobeApplied : "-").append("<br>"); // patch id
            patchDetailsBuilder.append("Patch File Name : ").append((APMDeltaAgentConstants.patchFileName != null && !APMDeltaAgentConstants.patchFileName.isEmpty()) ? APMDeltaAgentConstants.patchFileName : "-").append("<br>"); // file name
            patchDetailsBuilder.append("Description : ").append((APMDeltaAgentConstants.patchDescription != null && !APMDeltaAgentConstants.patchDescription.isEmpty()) ? APMDeltaAgentConstants.patchDescription : "-").append("<br>"); // description
            patchDetailsBuilder.append("Status : ").append((patchStatus != null && !patchStatus.isEmpty()) ? patchStatus : "-");
            // Append to info
            info += patchDetailsBuilder.toString();

            String message;
            // Success mails carry the restart note. When recipients fell back to the global
            // address, both kinds of mail also carry the default-address note. A failure mail to
            // configured users carries no note.
            if (!isSuccessMail) {
                if (isUsersConfigured) {
                    message = "";
                } else {
                    message = FormatUtil.getString("am.emergencypatch.mail.content.note.default.toaddress");
                }
            } else {
                if (isUsersConfigured) {
                    message = FormatUtil.getString("am.emergencypatch.mail.content.note.restart");
                } else {
                    message = FormatUtil.getString("am.emergencypatch.mail.content.note.restart") + " <br><br> " + FormatUtil.getString("am.emergencypatch.mail.content.note.default.toaddress");
                }
            }
            Map<String, String> replacements = new HashMap<>();

            // Prepare heading, include version if available
            String headingSubject = FormatUtil.getString(subject);
            // The heading gets the same version suffix that sendMail adds to the subject line.
            if (patchVersion > 0) {
                headingSubject += " (v" + patchVersion + ")";
            }
            replacements.put("~heading~", "[" + productName + "] : " + headingSubject); // No I18N
            replacements.put("~information~", info);
            replacements.put("~productname~", productName); // No I18N
            replacements.put("~protocol~", protocol); // No I18N
            replacements.put("~host~", hostName); // No I18N
            replacements.put("~port~", portNumber); // No I18N
            replacements.put("~message~", message);

            // Read the mail file
            mailContent = FormatUtil.getContentsAsString(System.getProperty("user.dir") + File.separator + "conf" + File.separator + "EmergencyPatchNotifyMail.html");

            // Replace variables
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                // String.replace swaps every occurrence of a placeholder, not only the first.
                mailContent = mailContent.replace(entry.getKey(), entry.getValue());
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "getMailContent() :: Exception while fetching change password mail content : ", ex);
        }
        return mailContent;
    }

    /**
     * fileList holds paths relative to ROOT_DIR, matching the entry paths inside the PPM;
     * processFiles does the work.
     */
    public static void fileUpdateHandlerForEmergencyPatching(List<String> fileList) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.fileUpdateHandlerForEmergencyPatching() :: fileList :: {0}", fileList);
        processFiles(fileList);
    }

    /**
     * Undoes fileUpdateHandlerForEmergencyPatching for the same list, using the backups it left
     * behind.
     */
    public static void fileRevertHandlerForEmergencyPatching(List<String> fileList) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.fileRevertHandlerForEmergencyPatching() :: fileList :: {0}", fileList);
        revertChanges(fileList);
    }

    /**
     * Extracts the listed entries of the loaded PPM to PATCHES_DIR_HOTSWAP_POST/<patch ID>. For
     * each path it backs up the live file under PATCHES_DIR_HOTSWAP_POST_BACKUP/<patch ID> with
     * the same relative path, then overwrites the live file. A file with no original gets no
     * backup, which revertChanges reads as a new file to delete.
     */
    private static void processFiles(List<String> fileList) {
        try {
            String ppmFilePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, APMDeltaAgentConstants.currentPatchDir + File.separator + APMDeltaAgentConstants.patchFileName, true).getAbsolutePath();
            String hotSwapHandlerDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, APMDeltaAgentConstants.PATCHES_DIR_HOTSWAP_POST + File.separator + APMDeltaAgentConstants.patchIDTobeApplied, true).getAbsolutePath();

            if (unzipPPMFile(ppmFilePath, fileList)) {
                for (String filePath : fileList) {
                    Path sourcePath = Paths.get(APMDeltaAgentConstants.ROOT_DIR, filePath);
                    Path backupPath = Paths.get(APMDeltaAgentConstants.PATCHES_DIR_HOTSWAP_POST_BACKUP, String.valueOf(APMDeltaAgentConstants.patchIDTobeApplied), filePath);
                    // Called only for its path check; an exception here ends the loop and is
                    // logged by the outer catch.
                    AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, backupPath.toString(), true); // validate path

                    // Backup the source file if it exists
                    if (Files.exists(sourcePath)) {
                        if (Files.notExists(backupPath.getParent())) {
                            Files.createDirectories(backupPath.getParent());
                        }
                        Files.copy(sourcePath, backupPath, StandardCopyOption.REPLACE_EXISTING);
                        LOGGER.log(Level.INFO, "processFiles() :: Backed up {0} to {1}", new Object[]{sourcePath, backupPath});
                    } else {
                        LOGGER.log(Level.INFO, "processFiles() :: File not exists in base {0}. Skipping backup.", sourcePath);
                    }

                    // Replace the source file with the unzipped file
                    Path unzippedPath = Paths.get(hotSwapHandlerDir, filePath);
                    // A listed path missing from the PPM makes this copy throw. The loop stops
                    // there, leaving earlier files replaced and later ones untouched.
                    Files.copy(unzippedPath, sourcePath, StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.log(Level.INFO, "processFiles() :: Replaced {0} with {1}", new Object[]{sourcePath, unzippedPath});
                }
            } else {
                LOGGER.log(Level.SEVERE, "processFiles() :: Unzipping failed. Hence, skipping the file update.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "processFiles() :: Exception while processing files. ", e);
        }
    }

    /**
     * For each path, restores the backup taken by processFiles or, when there is none, deletes the
     * live file as one the patch added. Here live paths resolve against the working directory. The
     * first exception ends the loop.
     */
    private static void revertChanges(List<String> fileList) {
        try {
            for (String filePath : fileList) {
                Path sourcePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, Paths.get(System.getProperty("user.dir"), filePath).toString(), true).toPath(); //no i18n
                String hotSwapHandlerRevertDir = APMDeltaAgentConstants.PATCHES_DIR_HOTSWAP_POST_BACKUP + File.separator + APMDeltaAgentConstants.patchIDTobeApplied; // No I18N
                Path backupPath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, Paths.get(hotSwapHandlerRevertDir, filePath).toString(), true).toPath();

                if (Files.exists(backupPath)) {
                    LOGGER.log(Level.INFO, "revertChanges() :: Reverted {0} with {1}", new Object[]{sourcePath, backupPath});
                    Files.copy(backupPath, sourcePath, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    LOGGER.log(Level.INFO, "revertChanges() :: Backup file not found for. Going to delete {0}.", sourcePath);
                    if (Files.exists(sourcePath)) {
                        Files.delete(sourcePath);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "revertChanges() :: Exception while reverting changes", e);
        }
    }


    /**
     * Performs notification actions for non-hotswappable patches (or when hotswap is disabled).
     *
     * <p>This method performs the following actions:</p>
     * <ul>
     *     <li>Sets {@code APMDeltaAgentConstants.isHotswapDone} to false</li>
     *     <li>Restarts the scheduler and schedules push notifications if configured</li>
     *     <li>Resets the mail counter for this patch</li>
     *     <li>Sends a mail that the patch is ready to install</li>
     *     <li>Stores the patch meta info in patches.props</li>
     * </ul>
     *
     */
    protected static void performNonHotswappableNotificationActions() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.performNonHotswappableNotificationActions() :: Performing non hotswappable notification actions.");
        APMDeltaAgentConstants.isHotswapDone = false;

        // The old scheduler is stopped with shutdownNow and replaced, because
        // scheduleEmergencyPatchPushNotification submits to whatever instance the field holds, and
        // a shut-down executor rejects new tasks.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newScheduledThreadPool(1);

        scheduleEmergencyPatchPushNotification("am.emergencypatch.mail.subject.validation.success", FormatUtil.getString("am.emergencypatch.patch.ready.to.install", new String[]{APMDeltaAgentConstants.patchType}));
        // The counters are reset before the send, and sendAndNoteMail does not consult
        // canSendMail. Afterwards MAIL_COUNT is 1, so the one-day gap applies to the next mail.
        resetMailCount();
        sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.validation.success"), FormatUtil.getString("am.emergencypatch.patch.ready.to.install", new String[]{APMDeltaAgentConstants.patchType}), true, "Downloaded");

        // Store the patch details
        storePatchMetaInfo();
    }


    /**
     * Schedules a push notification to be sent at regular intervals based on the configured
     * notification interval and remaining notification count. Adjusts delay according to
     * whether hotswap has been done upon startup.
     *
     * @param key     The key associated with the notification.
     * @param message The message content of the push notification.
     * @return True if the notification was scheduled successfully, false otherwise.
     */
    protected static boolean scheduleEmergencyPatchPushNotification(String key, String message) {
        if (EnterpriseUtil.isManagedServer() || APMDeltaAgentConstants.isSecondaryServer) {
            LOGGER.log(Level.FINE, "scheduleEmergencyPatchPushNotification() :: Probe service. Not scheduling pushInstantNotification.");
            return false;
        }

        // Boolean.getBoolean below reads a JVM system property, not a database setting. With it
        // set to true the banner is shown once, and no deferral is consumed.
        LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: key :: {0} message :: {1} defferedPeriod :: {2} defferedCount :: {3}", new Object[]{key, message, APMDeltaAgentConstants.defferedPeriod, APMDeltaAgentConstants.defferedCount});

        // if showEmergencyPatchNotificationOnce is set to true, then do not schedule the pushInstantNotification
        if (Boolean.getBoolean("showEmergencyPatchNotificationOnce")) {
            LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: showEmergencyPatchNotificationOnce is set to true. Not scheduling pushInstantNotification and sending once.");
            pushInstantNotification(message, false);
            return true;
        }
        // if defferedCount is 0 then do not schedule the pushInstantNotification
        if (checkDefferedCountLimitNotReached()) {

            // defferedPeriod is in minutes and must be positive, because scheduleAtFixedRate
            // rejects a zero or negative period with IllegalArgumentException.
            long delay = APMDeltaAgentConstants.defferedPeriod;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Each run decrements defferedCount through pushInstantNotification while it
                    // is positive; -1 never changes, so the task repeats until the scheduler is
                    // replaced. Example: count 3 and period 360 show the banner at 0, 360 and 720
                    // minutes, and the run at 1080 minutes shuts the scheduler down.
                    if (checkDefferedCountLimitNotReached()) {
                        pushInstantNotification(message, true);
                    } else {
                        if (APMDeltaAgentConstants.defferedCount == 1) {
                            pushInstantNotification(message, true);
                        }
                        // scheduler is read when the task runs, so this shuts down whichever
                        // instance the field holds at that moment.
                        scheduler.shutdown();
                        LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: Push notification scheduler shutdown triggered.");
                    }
                }
            };

            // Without a startup hotswap the first banner appears at once; otherwise it waits
            // initDelay minutes.
            if (!APMDeltaAgentConstants.isHotswapDoneOnStartup) {
                scheduler.scheduleAtFixedRate(task, 0, delay, TimeUnit.MINUTES);
            } else {
                LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: Scheduling pushInstantNotification with initial delay of {0} minutes.", APMDeltaAgentConstants.initDelay);
                scheduler.scheduleAtFixedRate(task, APMDeltaAgentConstants.initDelay, delay, TimeUnit.MINUTES);
            }
            LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: Scheduled pushInstantNotification with key: {0} and message: {1} to run every {2} minutes for {3} times.", new Object[]{key, message, delay, APMDeltaAgentConstants.defferedCount});
        } else {
            LOGGER.log(Level.INFO, "scheduleEmergencyPatchPushNotification() :: defferedCount is 0. Not scheduling pushInstantNotification");
            return false;
        }
        return true;
    }

    private static void pushInstantNotification(String message, boolean isScheduled) {
        LOGGER.log(Level.INFO, "pushInstantNotification() :: Setting instant notification banner. isScheduled :: {0} message :: {1}", new Object[]{isScheduled, message});
        // First show means no banner has been set since start or since handleRemindLater cleared
        // it, so BANNER_SHOWN_TIME is written again after each remind-later.
        boolean isFirstShow = (APMDeltaAgentConstants.instantNotificationMessage == null);

        APMDeltaAgentConstants.instantNotificationMessage = message;

        if (isScheduled && APMDeltaAgentConstants.defferedCount > 0) {
            APMDeltaAgentConstants.defferedCount--;
            LOGGER.log(Level.INFO, "pushInstantNotification() :: Decremented defferedCount to {0}", APMDeltaAgentConstants.defferedCount);
        }

        if (isFirstShow && APMDeltaAgentConstants.patchIDTobeApplied > 0) {
            LOGGER.log(Level.INFO, "pushInstantNotification() :: Banner shown. Updating BANNER_SHOWN_TIME for patchID :: {0}", APMDeltaAgentConstants.patchIDTobeApplied);
            // For this column, updateValueInDB also stores the current defferedCount in
            // DEFERRED_TIMES, which checkAndLoadDeltaStartupData reads back on restart.
            updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "BANNER_SHOWN_TIME", System.currentTimeMillis());
        }
    }

    /**
     * Called when user clicks "Remind Later" in the notification modal.
     * Clears instantNotificationMessage and, if a notification was active and deferrals
     * remain, schedules a one-shot reminder after the deferred period.
     *
     * @return true if the client should clear its interval
     */
    public static boolean handleRemindLater() {

        if (APMDeltaAgentConstants.isSecondaryServer || EnterpriseUtil.isManagedServer()) {
            LOGGER.log(Level.FINE, "handleRemindLater() :: Probe/secondary server — skipping.");
            APMDeltaAgentConstants.instantNotificationMessage = null;
            return false;
        }

        // A blank or whitespace-only banner counts as no active notification.
        boolean hasActiveNotification = APMDeltaAgentConstants.instantNotificationMessage != null
                && !APMDeltaAgentConstants.instantNotificationMessage.trim().isEmpty();
        APMDeltaAgentConstants.instantNotificationMessage = null;
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: Cleared instantNotificationMessage. hasActiveNotification :: {0}", hasActiveNotification);
        // Audited before the active check, so every click on a primary server leaves an audit row
        // even when nothing is rescheduled.
        addEntryToAuditTable(null, "User Action", "User chose \"Remind Later\" for patch notification");

        if (!hasActiveNotification) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: No active notification — skipping reschedule.");
            return false;
        }

        // Deferral count exhausted: do not reschedule
        if (APMDeltaAgentConstants.remindLaterRemainingCount == 0) {
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: remindLaterRemainingCount already exhausted — no more reminders.");
            }
            return true; // tell client to clear its interval
        }

        // Decrement separate remind-later counter; -1 means unlimited, never decrement
        if (APMDeltaAgentConstants.remindLaterRemainingCount > 0) {
            APMDeltaAgentConstants.remindLaterRemainingCount--;
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: Decremented remindLaterRemainingCount to {0}", APMDeltaAgentConstants.remindLaterRemainingCount);
        }

        // Shut down existing scheduler
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow also cancels the periodic banner task from
            // scheduleEmergencyPatchPushNotification, so after a remind-later only the one-shot
            // task below remains.
            scheduler.shutdownNow();
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: Shut down existing scheduler before rescheduling.");
        }
        scheduler = Executors.newScheduledThreadPool(1);

        // Schedule a one-shot task to fire after defferedPeriod minutes
        final long delay = APMDeltaAgentConstants.defferedPeriod;
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: Scheduling one-shot reminder after {0} minutes.", delay);
        // After defferedPeriod minutes, updateNotificationMessage rebuilds the banner from the
        // newest patch row; it does not decrement defferedCount.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: run()  Remind-later delay elapsed — calling updateNotificationMessage().");
                updateNotificationMessage();
            }
        }, delay, TimeUnit.MINUTES);

        // Example: with remindLaterRemainingCount 2, the first click returns false with 1 left and
        // the second returns true with 0 left. A third click finds 0, schedules nothing and
        // returns true. With -1 the result here is always false.
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: One-shot reminder scheduled for {0} minutes from now.", delay);

        // Last deferral slot consumed: signal client to clear its interval
        if (APMDeltaAgentConstants.remindLaterRemainingCount == 0) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.handleRemindLater() :: Last deferral slot consumed — signalling client to clear interval.");
            return true;
        }

        return false;
    }

    /**
     * -1 means no limit; 0 and other negative values mean the count is used up.
     */
    private static boolean checkDefferedCountLimitNotReached() {
        return APMDeltaAgentConstants.defferedCount > 0 || APMDeltaAgentConstants.defferedCount == -1;
    }

    /**
     * Clears MAIL_COUNT and MAIL_SENT_TIME for the loaded patch. With no send time, canSendMail
     * allows the next mail at once. This is skipped on probe and secondary servers, which send no
     * mail.
     */
    protected static void resetMailCount() {
        if (EnterpriseUtil.isManagedServer() || APMDeltaAgentConstants.isSecondaryServer) {
            return;
        }
        PreparedStatement ps = null;

        try {
            String query = "UPDATE AM_EMERGENCY_PATCH_DETAILS SET MAIL_COUNT = ? , MAIL_SENT_TIME = ? WHERE PATCH_ID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, 0);
            ps.setTimestamp(2, null);
            ps.setLong(3, APMDeltaAgentConstants.patchIDTobeApplied);

            int updatedRows = AMConnectionPool.executeUpdateStmt(ps);

            if (updatedRows > 0) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetMailCount() :: Mail count reset successfully.");
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetMailCount() :: No data found for patchID : {0}", APMDeltaAgentConstants.patchIDTobeApplied);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.resetMailCount() :: Exception occurred while resetting mail count. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Initiates the upgrade process for the downloaded emergency patch.
     * <p>
     * This method starts the deployment process by:
     * </p>
     * <ul>
     *     <li>Checking for a previous upgrade and resetting the existing PPM</li>
     *     <li>Copying the patch files into the current patch directory</li>
     *     <li>Validating the uploaded checksum against the database record</li>
     *     <li>Proceeding with validation via {@link #validateAndInitiateProcess()}</li>
     * </ul>
     */
    protected static void initiatePatchUpgradeProcess() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.initiatePatchUpgradeProcess() :: Initiating patch upgrade process.");

        checkForPreviousUpgrade();
        // Deleting first means that if copyPPMFiles finds nothing to copy, validation sees no file
        // rather than an older one.
        resetPPM();

        try {
            // Fixed two-second pause between the delete and the copy. An interrupt is logged and
            // the process goes on without restoring the thread's interrupt status.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.initiatePatchUpgradeProcess() :: Exception while waiting after reset before patch installation.");
        }

        // copyPPMFiles runs storePatchProps for each copied file, which overwrites patchFileName
        // and patchVersion before both checks below read them.
        copyPPMFiles(APMDeltaAgentConstants.PATCHES_DIR, APMDeltaAgentConstants.currentPatchDir);

        // Uploaded checksum validation before normal validation
        if (!validateUploadedChecksum()) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.initiatePatchUpgradeProcess() :: Uploaded checksum validation failed. Pushing notification and skipping further processing.");
            String message = FormatUtil.getString("am.emergencypatch.mail.content.validation.failure", new String[]{APMDeltaAgentConstants.patchType, FormatUtil.getString("product.name"), UserUtil.getSupportMailID()});
            pushInstantNotification(message, false);
            return;
        }

        validateAndInitiateProcess();
    }

    /**
     * Validates the uploaded checksum (SHA256) with the newly calculated checksum.
     * @return true if validation passed or skipped (old patches), false if checksum mismatch detected
     */
    private static boolean validateUploadedChecksum() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Get uploaded checksum from DB
            String query = "SELECT CUSTOM_VALUES FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, APMDeltaAgentConstants.patchIDTobeApplied);
            rs = AMConnectionPool.executeQuery(ps);

            if (!rs.next()) {
                // No entry found - backward compatibility, skip
                return true;
            }

            String customValues = rs.getString("CUSTOM_VALUES");
            if (customValues == null || customValues.isEmpty()) {
                // No custom values (old PPMs) - skip validation
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateUploadedChecksum() :: CUSTOM_VALUES is null or empty. Skipping uploaded checksum validation.");
                return true;
            }

            // The value is read with getDataFromCustomValues, so it ends at the first comma or
            // closing brace.
            String uploadedChecksum = getDataFromCustomValues(customValues, "Uploaded_Checksum_SHA256");
            if (uploadedChecksum == null || uploadedChecksum.isEmpty()) {
                // No uploaded checksum in custom values (old PPMs) - skip validation
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateUploadedChecksum() :: No Uploaded_Checksum_SHA256 found in CUSTOM_VALUES. Skipping uploaded checksum validation.");
                return true;
            }

            // Calculate checksum of the newly copied file
            String fileName = APMDeltaAgentConstants.patchFileName;
            File patchFile = new File(APMDeltaAgentConstants.currentPatchDir + File.separator + fileName);

            if (!patchFile.exists()) {
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateUploadedChecksum() :: Patch file not found: {0}", patchFile.getAbsolutePath());
                // Update DB and audit
                updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "STATUS", "Checksum Mismatch");
                addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Checksum Validation", "Patch file not found for checksum validation: " + fileName);
                return false;
            }

            // Compared exactly, and so case-sensitively, with the text EnterpriseUtil.fileChecksum
            // returns for the copied file.
            String calculatedChecksum = EnterpriseUtil.fileChecksum(patchFile);
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateUploadedChecksum() :: Uploaded_Checksum_SHA256={0}, calculatedChecksum={1}", new Object[]{uploadedChecksum, calculatedChecksum});

            if (uploadedChecksum.equals(calculatedChecksum)) {
                // Validation successful
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateUploadedChecksum() :: Uploaded checksum validation passed.");
                addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Checksum Validation", "Uploaded checksum validation passed successfully.");
                return true;
            } else {
                // Checksum mismatch
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateUploadedChecksum() :: Checksum mismatch! Uploaded_Checksum_SHA256={0}, calculatedChecksum={1}", new Object[]{uploadedChecksum, calculatedChecksum});

                // Update DB status to ChecksumMismatch - no "Upgrade Failed" entry
                updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "STATUS", "Checksum Mismatch");
                // Only the mismatch path resets the in-memory patch details; the missing-file path
                // above keeps them.
                addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Checksum Validation", "Checksum mismatch detected. Expected: " + uploadedChecksum + ", Actual: " + calculatedChecksum);

                // Reset patch details without push notification or mail
                resetEmergencyPatchDetails();

                return false;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateUploadedChecksum() :: Exception during uploaded checksum validation.", e);
            return true; // On exception, proceed with normal validation
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes the loaded PPM from currentPatchDir. An empty currentPatchDir, as left by
     * resetEmergencyPatchDetails, skips the step.
     */
    protected static void resetPPM() {
        try {
            if (APMDeltaAgentConstants.currentPatchDir.isEmpty()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetPPM() :: currentPatchDir path is empty. Skipping PPM reset.");
                return;
            }
            File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, APMDeltaAgentConstants.currentPatchDir + File.separator + APMDeltaAgentConstants.patchFileName, true);
            if (ppmFile.exists()) {
                Files.delete(ppmFile.toPath());
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetPPM() :: Deleted the existing PPM file to avoid any conflict during patch installation.");
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetPPM() :: No existing PPM file found. Hence skipping deletion.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.resetPPM() :: Exception while trying to reset PPM. ", e);
        }
    }

    /**
     * Validates the copied patch unless isSkipCheck is set, then takes one of two paths. On
     * success the status becomes Downloaded, and the patch either awaits hotswap or gets the
     * non-hotswappable banner, mail and stored metadata. On failure the status becomes Validation
     * Failed, the user is told, the downloaded files are deleted and the in-memory details are
     * reset.
     */
    protected static void validateAndInitiateProcess() {
        try {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: patchIDTobeApplied :: {0}", APMDeltaAgentConstants.patchIDTobeApplied);
            String result = "";

            if(APMDeltaAgentConstants.isSkipCheck) {
                LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Skipping patch validation.");
                addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Verification","Patch verification is skipped.");
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Going to validate patch.");
                result = validatePPM();
                if(result.isEmpty()) {
                    addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Verification","Patch verification completed successfully.");
                } else {
                    // The audit keeps at most 500 characters of the failure text.
                    addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Verification","Patch verfication failed. " + (result.length() > 500 ? result.substring(0, 500) : result));
                }
            }

            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: result :: {0}", result);

            if (result.isEmpty()) {
                // Only upon validation success, update the status as "Downloaded" and proceed with further actions.
                updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "STATUS", "Downloaded");
                APMDeltaAgentConstants.isEmergencyPatchValidationFailed = false;
                // Keys in emergencyPatchProps are prefixed with the patch ID. For patch 42, the
                // file name sits under '42.' plus the PATCH_FILE_NAME field name, and the flag
                // under 42.cf.Hotswappable.
                String patchNameKey = APMDeltaAgentConstants.patchIDTobeApplied + "." + PatchInfo.Field.PATCH_FILE_NAME.get();
                LOGGER.log(Level.INFO, "Key :: {0} : APMDeltaAgentConstants.emergencyPatchProps.getProperty(PatchInfo.Field.PATCH_FILE_NAME.get())) :: {1} ", new Object[]{patchNameKey, APMDeltaAgentConstants.emergencyPatchProps.getProperty(patchNameKey)});

                String hotswappableField = APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf." + "Hotswappable", "false"); // No I18N
                String patchFilePath = APMDeltaAgentConstants.currentPatchDir + File.separator + APMDeltaAgentConstants.emergencyPatchProps.getProperty(patchNameKey);
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: hotswappableField - " + hotswappableField + " :: patchFilePath - " + patchFilePath);
                // yes or true in any case counts as hotswappable; classpath.conf is then extracted
                // into conf for the hotswap check.
                if ("yes".equalsIgnoreCase(hotswappableField) || "true".equalsIgnoreCase(hotswappableField)) {
                    // Extracting classpath.conf if Hotswappable field is true
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Hotswappable field is {0}. Extracting classpath.conf and loading HotswapHandler JAR.", hotswappableField);
                    extractClasspathConfFromPatch(patchFilePath);
                }

                // Both the stored hotswap setting and the patch content must allow hotswap. This
                // branch only records the audit; the hotswap itself is not started here.
                if (isHotswapEnabled() && PatchUpdaterUtil.isHotSwappable(new File(patchFilePath))) {
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Hotswap is enabled and patch is hotswappable. Initiating hotswap.");
                    addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Hotswap", "Hotswap has been initiated for the patch.");
                } else {
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Non hotswappable patch or hotswap is disabled. Patch will be applied normally. Sending mail and push notification.");
                    performNonHotswappableNotificationActions();
                }
            } else {
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Patch validation failed. Reason: {0}", result);
                APMDeltaAgentConstants.isEmergencyPatchValidationFailed = true;
                updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "STATUS", "Validation Failed");

                // The banner below gets this text with double line breaks reduced to single ones,
                // while the mail keeps the original.
                String message = FormatUtil.getString("am.emergencypatch.mail.content.validation.failure", new String[]{APMDeltaAgentConstants.patchType, FormatUtil.getString("product.name"), UserUtil.getSupportMailID()});

                // push notification
                pushInstantNotification(message.replace("<br><br>", "<br>"), false);

                // mail sending
                if (canSendMail()) {
                    // canSendMail reads this patch's mail counters, which are not reset on the
                    // failure path.
                    sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.validation.failure"), message, false, "Validation Failed");
                }

                //cleanup due to validation failure
                try {
                    // The whole DELTA_PATCHES_DIR is removed, so a later getPatchProps finds no
                    // patches.props there.
                    FileUtils.deleteDirectory(new File(APMDeltaAgentConstants.DELTA_PATCHES_DIR));
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Deleted the delta patches directory after validation failure.");
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Exception while trying to delete the delta patches directory after validation failure. ", e);
                }

                // reset the patch details
                resetEmergencyPatchDetails();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.validateAndInitiateProcess() :: Exception while trying to validateAndInitiateProcess. ", ex);
        }
    }

    /**
     * Returns an empty string when the patch passes, otherwise the concatenated failure texts. It
     * checks in order that the file exists, that the build applies (skipped on managed servers)
     * and that the SHA-512 checksum matches. Each check runs only if nothing has failed yet. An
     * exception replaces the result with a generic failure text.
     */
    private static String validatePPM() {
        String result = "";
        String fileName = APMDeltaAgentConstants.patchFileName;
        String checkSum = APMDeltaAgentConstants.checksum;
        long ppmBuildNumber = APMDeltaAgentConstants.patchVersion;

        try {
            if (fileName.isEmpty() || !new File(APMDeltaAgentConstants.currentPatchDir + File.separator + fileName).exists()) {
                result += FormatUtil.getString("am.webclient.wsm.nofile.text")+" "+fileName; // No I18N
            }

            //Skip build compatibility check incase of probe agent.
            if (!EnterpriseUtil.isManagedServer() && result.isEmpty()) {
                // getBuildNumber may return eight digits; the value is cut to the six-digit build
                // to match patchVersion, which storePatchProps already cut. A non-numeric build
                // number throws and ends in the generic failure.
                long currentBuildNumber = extractBuildNumberFromPatchVersion(Long.parseLong(getBuildNumber()));

                if (ppmBuildNumber == -1) { // There is no valid build number in AM_EMERGENCY_PATCH_DETAILS for the patch
                    result += FormatUtil.getString("am.emergencypatch.validation.failure", new String[]{fileName, "Invalid build number in AM_EMERGENCY_PATCH_DETAILS"});

                } else if (("qpm".equalsIgnoreCase(APMDeltaAgentConstants.fileType) && compareBuild(getBuildNumber(), String.valueOf(ppmBuildNumber)) != 0)
                        || ("ppm".equalsIgnoreCase(APMDeltaAgentConstants.fileType) && currentBuildNumber >= ppmBuildNumber)) {

                    // A QPM must match the current build exactly, patch number included, while a
                    // PPM must be for a newer build. Example: current 29022601 with a PPM for
                    // 290226 fails, since 290226 >= 290226; a PPM for 290300 passes.
                    result += FormatUtil.getString("am.emergencypatch.not.applicable", new String[]{getBuildNumber(), String.valueOf(ppmBuildNumber)});
                }
            }

            // Computed even when an earlier check failed; only the comparison below is skipped in
            // that case. The expected value is the CHECKSUM loaded with the patch.
            String checksumCalculated = DeltaAgentUtil.getSHA512Checksum(new File(APMDeltaAgentConstants.currentPatchDir + File.separator + fileName));

            if (result.isEmpty() && !checksumCalculated.equals(checkSum)) {
                result += FormatUtil.getString("am.emergencypatch.checksum.validation.failure", new String[]{fileName});
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating the emergency patch: " + fileName, e);
            result = FormatUtil.getString("am.emergencypatch.validation.failure", new String[]{fileName, e.getMessage()});
        }
        LOGGER.log(Level.INFO, "Returning the current PPM validation result as  [ {0} ]", result);
        return result;
    }

    /**
     * Returns the loaded patch's in-memory fields to idle values: -1 for ID, version and both
     * counters (no limit), empty names and directory, a 360-minute period, and cleared flags.
     * patchType, fileType, patchDescription and the validation-failed flag are left as they are.
     */
    public static void resetEmergencyPatchDetails() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetEmergencyPatchDetails() :: Going to check and reset emergency patch details.");
        try {
            APMDeltaAgentConstants.patchIDTobeApplied = -1;
            APMDeltaAgentConstants.patchVersion = -1;
            APMDeltaAgentConstants.checksum = "";
            APMDeltaAgentConstants.patchFileName = "";
            APMDeltaAgentConstants.currentPatchDir = "";
            APMDeltaAgentConstants.defferedPeriod = 360;
            APMDeltaAgentConstants.defferedCount = -1;
            APMDeltaAgentConstants.remindLaterRemainingCount = -1;
            APMDeltaAgentConstants.isEmergencyPatchAvailable = false;
            APMDeltaAgentConstants.isSkipCheck = false;
            APMDeltaAgentConstants.isProbeUpgradeInProgress = false;
            APMDeltaAgentConstants.isHotswapDone = false;
            APMDeltaAgentConstants.hotswappedClasses = new ArrayList<>();

            // shutdown the scheduler
            scheduler.shutdown();
            // The shutdown above, unlike shutdownNow, lets a pending one-shot remind-later task
            // still run while periodic banner tasks stop, under the default
            // ScheduledThreadPoolExecutor policies. The field keeps the shut-down instance, so
            // later scheduling must replace it first.
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.resetEmergencyPatchDetails() :: Resetting emergency patch details done.");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.resetEmergencyPatchDetails() :: Exception while trying to resetEmergencyPatchDetails. ", e);
        }
    }

    /**
     * Reads isHotswapEnabled from the cached settings; only a case-insensitive true enables
     * hotswap.
     */
    public static boolean isHotswapEnabled() {

        boolean isHotSwapEnabled = false;

        try {
            isHotSwapEnabled = "true".equalsIgnoreCase(getValuesFromEmergencyPatchSettingsTable().get("isHotswapEnabled"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.isHotswapEnabled() :: Exception while checking hotswap flag in DB. ", e);
        }

        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.isHotswapEnabled() :: isHotSwapEnabled :: {0}", isHotSwapEnabled);
        return isHotSwapEnabled;
    }

    /**
     * Copies all PPM files found under the source directory to the destination folder.
     * <p>
     * Each PPM file is copied with its original file name, and additional metadata
     * is stored using the {@code storePatchProps()} method.
     *
     * @param sourceDir the directory from where PPM files should be copied
     * @param destDir   the target internal directory where files will be stored
     */
    public static void copyPPMFiles(String sourceDir, String destDir) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: Copying PPM files to the appropriate destination folder based on file type.");

        try {
            File sourceFolder = new File(sourceDir);
            // Only the destination goes through the home-folder path check; the source folder is
            // read as given.
            File destFolder = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, destDir, true);

            // if the destination directory does not exist, create it
            if (!destFolder.exists()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: destFolder {0} does not exist. Going to create.", destFolder.getAbsolutePath());
                destFolder.mkdirs();
            }

            if (!sourceFolder.exists()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: Source directory {0} does not exist. No ppm files to copy.", sourceFolder.getAbsolutePath());
                return;
            }

            // Get a list of all the ppm files in the source directory
            List<File> ppmFiles = new ArrayList<>();
            // Files.walk also descends into subdirectories, but copies land flat in destFolder
            // under their file names.
            try (Stream<Path> stream = Files.walk(sourceFolder.toPath())) {
                stream
                        .filter(p -> p.toFile().isFile() && p.toString().toLowerCase().endsWith(".ppm"))
                        .forEach(p -> ppmFiles.add(p.toFile()));
            }

            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: No. of ppm files ::  {0}", ppmFiles.size());

            if (!ppmFiles.isEmpty()) {
                // Copy each file to the destination directory using NIO
                for (File ppmFile : ppmFiles) {

                    Path sourcePath = ppmFile.toPath();
                    Path destPath = Paths.get(destFolder.getAbsolutePath(), ppmFile.getName());

                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: Going to copy file {0}", ppmFile.getAbsolutePath());
                    Files.copy(sourcePath, destPath, StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: File {0} copied successfully.", ppmFile.getName());

                    // storePatchProps runs once per file, so with several files patchFileName and
                    // the extracted metadata end up describing the last one copied.
                    storePatchProps(ppmFile.getName());
                }
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.copyPPMFiles() :: No ppm files found in the patches directory.");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.copyPPMFiles() :: Exception while trying to copyPPMFiles for emergency patching ", ex);
        }
    }

    /**
     * Stores key metadata for the emergency patch being copied.
     * <p>
     * This includes:
     * <ul>
     *     <li>Setting the patch file name</li>
     *     <li>Extracting relevant metadata from the PPM file (via {@code extractPPMFiles()})</li>
     *     <li>Updating the build number (patch version)</li>
     * </ul>
     *
     * @param fileName the name of the PPM file being processed
     */
    public static synchronized void storePatchProps(String fileName){
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.storePatchProps() :: Storing patch props for file: {0}", fileName);
        try {
            APMDeltaAgentConstants.patchFileName = fileName;
            // extractPPMFiles only writes files, so the line after it shortens whatever
            // patchVersion loadPatchData set. Example: 29022601 becomes 290226, and a second pass
            // leaves 290226 unchanged.
            extractPPMFiles(fileName);

            // Extract build number from patchVersion for comparison with current build
            APMDeltaAgentConstants.patchVersion = extractBuildNumberFromPatchVersion(APMDeltaAgentConstants.patchVersion);

            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.storePatchProps() :: patchFileName={0}, patchVersion(buildNumber)={1}", new Object[]{fileName, APMDeltaAgentConstants.patchVersion});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.storePatchProps() :: Exception while storing patch props.", e);
        }
    }

    /**
     * Extracts the build number from patchVersion.
     * The patchVersion may be just the build number (e.g., 290226) or build number + patch number (e.g., 29022601).
     * For versions longer than 6 digits, extracts the first 6 digits as the build number.
     * For versions of 6 digits or less, treats it as the build number directly.
     *
     * @param patchVersion the patch version from the database (could be 6-digit build or 8-digit build+patch)
     * @return the extracted build number, or -1 if the version is invalid
     */
    public static long extractBuildNumberFromPatchVersion(long patchVersion) {
        // Zero and negatives mean no version, so the 0 that a NULL column reads as maps to -1.
        // Seven-digit and longer values keep only their first six digits.
        if (patchVersion <= 0) {
            return -1;
        }

        String versionStr = String.valueOf(patchVersion);

        // If 6 digits or less, it's already just the build number
        if (versionStr.length() <= 6) {
            return patchVersion;
        }

        // Otherwise, extract first 6 as build number
        return Long.parseLong(versionStr.substring(0, 6));
    }

    /**
     * Gets the patch version (8-digit format) from the database for this patch.
     * This is used for display purposes like mail subjects where we want to show the full version.
     *
     * @return the 8-digit patch version, or -1 if not found
     */
    private static long getPatchVersionFromDB() {
        // Without a loaded patch the query is skipped and -1 is returned.
        if (APMDeltaAgentConstants.patchIDTobeApplied <= 0) {
            return -1;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PATCH_VERSION FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, APMDeltaAgentConstants.patchIDTobeApplied);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                // The raw column value is returned. A NULL reads as 0, which callers treat as no
                // version because they only use values above 0.
                return rs.getLong("PATCH_VERSION");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.getPatchVersionFromDB() :: Exception while fetching patch version from DB.", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return -1;
    }

    /**
     * Extracts specific files from the PPM file using a {@link ZipInputStream}.
     * <p>
     * This method extracts the following files:
     * <ul>
     *     <li>inf.xml - to extract properties</li>
     *     <li>EmergencyPatch.properties - to extract emergency patch configuration</li>
     * </ul>
     *
     * @param ppmName the name of the PPM file to extract files from
     */
    private static void extractPPMFiles(String ppmName) {

        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.extractPPMFiles() from : " + ppmName);
        // The two arrays are parallel. Index 0 pairs the root-level inf.xml entry with
        // currentPatchDir/inf.xml; index 1 pairs working/conf/EmergencyPatch.properties with
        // currentPatchDir/EmergencyPatch.properties.
        String[] baseFilesToBeExtracted = {APMDeltaAgentConstants.currentPatchDir + File.separator + "inf.xml", APMDeltaAgentConstants.currentPatchDir + File.separator + "EmergencyPatch.properties"};
        String[] fileLocationInPPM = {"inf.xml", "working/conf/EmergencyPatch.properties"};
        for (int i = 0; i < fileLocationInPPM.length; i++) {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            ZipInputStream zin = null;
            try {
                String fileToBeExtracted = baseFilesToBeExtracted[i];
                File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, fileToBeExtracted, true);
                if (file.exists()) {
                    // If already there is inf.xml and patchproperties, delete
                    file.delete();
                }

                String zipPackage = APMDeltaAgentConstants.currentPatchDir + File.separator + ppmName;
                File safeFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, zipPackage, true);

                // Guard against zip path-traversal (zip-slip): entries whose canonical path
                // escapes the destination directory are skipped.
                String canonicalDestinationDirPath = new File(APMDeltaAgentConstants.currentPatchDir).getCanonicalPath();

                File destFile = new File(fileToBeExtracted);
                if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                // The output file is created before the archive is scanned, so when the entry is
                // missing an empty file is left in its place.
                try (OutputStream out = new FileOutputStream(fileToBeExtracted)) {
                    fileInputStream = new FileInputStream(safeFile.getAbsolutePath());
                    bufferedInputStream = new BufferedInputStream(fileInputStream);
                    zin = new ZipInputStream(bufferedInputStream);
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {

                        // Zip-slip check: ensure this entry's target path is still
                        // inside the destination directory.
                        String entryCanonical = new File(APMDeltaAgentConstants.currentPatchDir, ze.getName()).getCanonicalPath();
                        // Entry names are resolved against currentPatchDir only to test
                        // containment; matching entries are written to the fixed output file, not
                        // to that resolved path.
                        if (!entryCanonical.startsWith(canonicalDestinationDirPath + File.separator)) {
                            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractPPMFiles() :: Zip entry {0} would escape the target directory. Skipping.", ze.getName());
                            continue;
                        }

                        // Matching is by exact entry name, so a name with a leading slash or with
                        // backslashes does not match.
                        if (ze.getName().equals(fileLocationInPPM[i])) {
                            byte[] buffer = new byte[9000];
                            int len;
                            while ((len = zin.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            // Stops at the first matching entry; later entries with the same name
                            // are not read.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractPPMFiles() :: Exception while extracting the PPM file ", e);
            } finally {
                try {
                    if (zin != null) {
                        zin.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractPPMFiles() :: Exception while closing the zip input stream ", e);
                }
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractPPMFiles() :: Exception while closing the buffered input stream ", e);
                }
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractPPMFiles() :: Exception while closing the file input stream ", e);
                }
            }
        }
    }

    /**
     * True whenever a patch is loaded in memory, because -1 is the value
     * resetEmergencyPatchDetails leaves.
     */
    public static boolean isPrevUpgradeEmergency() {
        // Previous upgrade is emergency patch if patchIDTobeApplied is not -1
        boolean isPrevUpgradeEmergency = APMDeltaAgentConstants.patchIDTobeApplied != -1L;
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.isPrevUpgradeEmergency() :: isPrevUpgradeEmergency={0}", isPrevUpgradeEmergency);
        return isPrevUpgradeEmergency;
    }

    /**
     * Sets isPreviousUpgradeLoaded, which adds a paragraph to later mails, when the newest patch
     * row is in one of the download statuses and no emergency patch is loaded. Nothing here clears
     * the flag.
     */
    private static void checkForPreviousUpgrade() {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkForPreviousUpgrade() :: Checking for previous upgrade.");
        // Status of previous upgrade which comes under purview of previous upgrade
        String[] status = {"Downloaded", "Download In Progress", "Download Failed", "Probe Download In Progress", "Download Failed In Probe", "Downloaded In Probe"};
        String[] latestResult = getLatestPatchStatus();

        if (latestResult == null) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkForPreviousUpgrade() :: No previous patch entry found. Nothing to upgrade.");
            return;
        }
        // The match below uses contains, so a status holding any listed text also matches;
        // Downloaded In Probe, for instance, matches both itself and Downloaded.
        String latestStatus = latestResult[0];
        // Mark previous upgrade as loaded only if not an emergency patch upgrade and latest status is one of the status list
        if (!isPrevUpgradeEmergency() && Arrays.stream(status).anyMatch(latestStatus::contains)) {
            long buildNumber = APMDeltaAgentConstants.patchVersion;
            // The flag is set only when patchVersion holds a real version, neither -1 nor 0.
            if (buildNumber != -1 && buildNumber != 0L) {
                APMDeltaAgentConstants.isPreviousUpgradeLoaded = true;
            }
        } else {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkForPreviousUpgrade() :: No Previous upgrade available or previous upgrade is an emergency patch upgrade. Hence, nothing to upgrade.");
        }
    }

    /**
     * Extracts from the PPM only the entries whose relative path appears in fileList, into
     * PATCHES_DIR_HOTSWAP_POST/<patch ID>. It returns false only when a path check or the archive
     * read fails. Listed paths missing from the archive are not reported; processFiles finds out
     * when it copies them.
     */
    private static boolean unzipPPMFile(String zipFilePath, List<String> fileList) {

        String destDir = APMDeltaAgentConstants.PATCHES_DIR_HOTSWAP_POST + File.separator + APMDeltaAgentConstants.patchIDTobeApplied;
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.unzipPPMFile() :: zipFilePath :: {0} destDir :: {1}", new Object[]{zipFilePath, destDir});

        // Validate paths
        try {
            zipFilePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, zipFilePath, true).getAbsolutePath();
            destDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, destDir, true).getAbsolutePath();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.unzipPPMFile() :: Exception while validating source and destination paths. ", e);
            return false;
        }

        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try (FileInputStream fis = new FileInputStream(zipFilePath); ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry entry;
            String canonicalDestDir = dir.getCanonicalPath();
            // Backslashes in fileList become forward slashes, so Windows-style and archive-style
            // paths compare equal; entry paths get the same treatment below.
            List<String> normalizedFileList = fileList.stream()
                    .map(f -> f.replace('\\', '/'))
                    .collect(Collectors.toList());
            while ((entry = zis.getNextEntry()) != null) {
                // Validate entry path
                File newFile = new File(dir, entry.getName());
                String canonicalNewFile = newFile.getCanonicalPath();
                if (!canonicalNewFile.startsWith(canonicalDestDir + File.separator)) {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.unzipPPMFile() :: Zip entry {0} would escape the target directory. Skipping.", entry.getName());
                    zis.closeEntry();
                    continue;
                }
                String relativeEntryPath = Paths.get(canonicalDestDir)
                        .relativize(Paths.get(canonicalNewFile))
                        .toString()
                        .replace('\\', '/');
                if (normalizedFileList.stream().anyMatch(relativeEntryPath::equals)) {
                    new File(newFile.getParent()).mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at the end of the entry, which the > 0 test turns into
                        // the end of the copy.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.unzipPPMFile() :: Exception while unzipping the file.", e);
            return false;
        }
    }

    /**
     * Initializes and loads emergency patch configuration using a {@link PatchInfo}.
     *
     * <p>The method extracts patch metadata, sets deferral-related parameters,
     * validation flags, and patch identification details required for downstream processing.</p>
     *
     * <p>It also prepares the patch directory, updates supporting metadata through
     * {@link APMDeltaAgentPatchInfoValidator}, and updates the patch status in the database.</p>
     *
     * @param patchInfoList the patch information list; the first entry is loaded
     */
    public static void loadPatchData(List<PatchInfo> patchInfoList) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.loadPatchData() :: patchInfoList :: {0}", patchInfoList);

        // Only the first element is used; an empty list throws IndexOutOfBoundsException to the
        // caller.
        PatchInfo patchInfo = patchInfoList.get(0);
        String patchType = patchInfo.getPatchType();

        APMDeltaAgentConstants.patchIDTobeApplied = patchInfo.getPatchID();
        // An empty version string becomes -1; non-numeric text throws NumberFormatException, which
        // is not caught here.
        APMDeltaAgentConstants.patchVersion = patchInfo.getPatchVersion().isEmpty() ? -1L : Long.parseLong(patchInfo.getPatchVersion());

        APMDeltaAgentConstants.checksum = patchInfo.getCheckSum();
        APMDeltaAgentConstants.emergencyPatchProps = patchInfo.getAsProperty();
        // Custom fields are read by the prefix '<patch ID>.cf.'. For patch 42,
        // 42.cf.Deferred_Times defaults to -1 (no limit) and 42.cf.Deferred_Period to 360 minutes.
        // A non-numeric value throws.
        APMDeltaAgentConstants.defferedCount = Long.parseLong(APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf.Deferred_Times", "-1"));
        APMDeltaAgentConstants.remindLaterRemainingCount = APMDeltaAgentConstants.defferedCount;
        APMDeltaAgentConstants.defferedPeriod = Long.parseLong(APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf.Deferred_Period", "360"));
        // Boolean.parseBoolean means only a case-insensitive true skips validation.
        APMDeltaAgentConstants.isSkipCheck = Boolean.parseBoolean(APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf." + "isSkipCheck", "false"));
        APMDeltaAgentConstants.fileType = APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf.File_Type", "");
        APMDeltaAgentConstants.patchType = patchType;
        APMDeltaAgentConstants.patchDescription = APMDeltaAgentConstants.emergencyPatchProps.getProperty(APMDeltaAgentConstants.patchIDTobeApplied + ".cf.Description", "");
        APMDeltaAgentConstants.patchFileName = patchInfo.getFileName() != null ? patchInfo.getFileName() : "";

        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.loadPatchData() :: Patch data loaded successfully for patchID : {0}", APMDeltaAgentConstants.patchIDTobeApplied);

        // Resolve the actual build number folder from patchVersion
        // (patchVersion can be 6-digit build or 8-digit build+patch; folder is always build only)
        long buildNumber = APMDeltaAgentConstants.patchVersion > 0 ? extractBuildNumberFromPatchVersion(APMDeltaAgentConstants.patchVersion) : -1;

        // Initialize directory for current patch
        if ("ppm".equalsIgnoreCase(APMDeltaAgentConstants.fileType)) {
            // Example: a PPM with version 29022601 goes to PPM_DIR plus a separator and 290226;
            // without a version it goes to PPM_DIR itself. QPMs and any other file type each use
            // one fixed directory.
            APMDeltaAgentConstants.currentPatchDir = APMDeltaAgentConstants.PPM_DIR + (buildNumber != -1 ? File.separator + buildNumber : "");
        } else if ("qpm".equalsIgnoreCase(APMDeltaAgentConstants.fileType)) {
            APMDeltaAgentConstants.currentPatchDir = APMDeltaAgentConstants.QPM_DIR;
        } else {
            APMDeltaAgentConstants.currentPatchDir = APMDeltaAgentConstants.EP_DIR;
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.loadPatchData() :: currentPatchDir :: {0}", APMDeltaAgentConstants.currentPatchDir);

        //setting the emergency patch details that are to be shown in UI
        APMDeltaAgentPatchInfoValidator.setEmergencyPatchDetails(patchInfo);

        // Mail is sent before STATUS becomes Available; canSendMail reads the row's mail counters,
        // not its status.
        if (canSendMail()) {
            sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.patch.availability"), FormatUtil.getString("am.emergencypatch.mail.content.patch.availability", new String[]{patchType}), true, "Available");
        }

        //update patch status in db
        updateValueInDB(patchInfo.getPatchID(), "STATUS", "Available");

    }

    /**
     * Handles three columns, each with its own statement. MAIL_SENT_TIME also adds one to
     * MAIL_COUNT, BANNER_SHOWN_TIME also stores the current defferedCount as DEFERRED_TIMES, and
     * STATUS writes the text form of value. Time values are epoch milliseconds turned into a
     * Timestamp through their text form. Any other column name is logged and ignored.
     */
    protected static void updateValueInDB(long patchID, String columnName, Object value) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateTimeInDB() :: Going to update for column : {0} for patchID : {1}", new Object[]{columnName, patchID});
        PreparedStatement ps = null;
        try {
            if ("MAIL_SENT_TIME".equalsIgnoreCase(columnName)) {
                // In SQL, NULL + 1 is NULL, so counting works from a row whose MAIL_COUNT holds a
                // number, such as the 0 resetMailCount writes.
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_DETAILS SET MAIL_SENT_TIME = ?, MAIL_COUNT =  MAIL_COUNT + 1 WHERE PATCH_ID = ?");
                ps.setTimestamp(1, new Timestamp(Long.parseLong(String.valueOf(value))));
                ps.setLong(2, patchID);
            } else if ("BANNER_SHOWN_TIME".equalsIgnoreCase(columnName)) {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_DETAILS SET BANNER_SHOWN_TIME = ?, DEFERRED_TIMES = ? WHERE PATCH_ID = ?");
                ps.setTimestamp(1, new Timestamp(Long.parseLong(String.valueOf(value))));
                ps.setLong(2, APMDeltaAgentConstants.defferedCount);
                ps.setLong(3, patchID);
            } else if ("STATUS".equalsIgnoreCase(columnName)) {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_DETAILS SET STATUS = ? WHERE PATCH_ID = ?");
                ps.setString(1, String.valueOf(value));
                ps.setLong(2, patchID);
            } else {
                LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateTimeInDB() :: Unsupported columnName : {0}. Skipping update.", columnName);
                return;
            }
            AMConnectionPool.executeUpdateStmt(ps);
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateTimeInDB() :: Data update successfully.");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateTimeInDB() :: Exception while trying to updateBannerTimeInDB. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads one value from the text form of a map such as {File_Type=ppm, Description=Fix}. The
     * first place where the key is followed by '=' supplies everything up to the next comma or
     * closing brace, trimmed; here File_Type gives ppm. The key is matched anywhere in the text
     * and used as a regular expression. A value containing a comma is cut at it, and no match
     * returns null.
     */
    public static String getDataFromCustomValues(String mapString, String key) {
        // Use a pattern to find the key and its corresponding value
        Pattern pattern = Pattern.compile(key + "=([^,}]+)");
        Matcher matcher = pattern.matcher(mapString);

        if (matcher.find()) {
            String value = matcher.group(1).trim();
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.getDataFromCustomValues() :: Key : {0} found in custom values. Value : {1}", new Object[]{key, value});
            return value;
        } else {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.getDataFromCustomValues() :: Key : {0} not found in custom values.", key);
            return null;
        }

    }

    /**
     * Brings the patch's own HotSwapHandler into the running JVM. It extracts the dependent jars
     * named in inf.xml, or updatemanager/hotswaphandler.jar when none are named, into hotswap.fjar
     * under ROOT_DIR/patches/hotswap/<PPM name>. It loads them with HotSwapUpdaterUtil.loadPatches
     * and renames the fjar to hotswap.fjar.old. Exceptions are wrapped, logged and not rethrown,
     * so the caller goes on to create the handler class.
     */
    private static void loadHotSwapHandlerClassFromPatch(String patchName) {
        try {
            File ppmFile = new File(APMDeltaAgentConstants.currentPatchDir + File.separator + patchName);
            Path hotswapDirectory = Paths.get(APMDeltaAgentConstants.ROOT_DIR, "patches", "hotswap", ppmFile.getName());
            XmlData infXmlData = UpdateManagerUtil.getInfXmlData(ppmFile.toString());
            Path hotswapFile = hotswapDirectory.resolve("hotswap.fjar");
            List<String> dependentClassesList = infXmlData.getHotSwapHandlerDependents();
            if (dependentClassesList == null) {
                LOGGER.log(Level.INFO, "loadHotSwapHandlerClassFromPatch() :: getHotSwapHandlerDependents() returned null. Including hotswaphandler manually.");
                dependentClassesList = new ArrayList<>();
                dependentClassesList.add("updatemanager/hotswaphandler.jar"); // No I18N
            }
            LOGGER.log(Level.INFO, "loadHotSwapHandlerClassFromPatch() :: dependentClassesList :: {0}", dependentClassesList);
            // Also ends here when inf.xml names an empty list of dependents; the thrown exception
            // is logged by the outer catch.
            if (dependentClassesList == null || dependentClassesList.isEmpty()) {
                throw new Exception("HotSwap listener dependent classpath should be included in inf.xml.");
            }
            try (ZipFile ppmFileZip = new ZipFile(ppmFile.toString())) {
                for (String dependentFile : dependentClassesList) {
                    ZipEntry ze = ppmFileZip.getEntry(dependentFile);
                    if (ze != null) {
                        try (InputStream zis = ppmFileZip.getInputStream(ze)) {
                            // Each dependent is extracted to the same hotswap.fjar path.
                            UpgradeUtil.extractFileFromPatch(zis, hotswapFile.toString());
                        }
                    } else {
                        throw new Exception("Dependent file " + dependentFile + " is missing in the patch " + patchName);
                    }
                }
            }

            try {
                // Ensure http.port and https.port are set from webserver.port and ssl.port system properties
                String httpPort = System.getProperty("webserver.port");
                String httpsPort = System.getProperty("ssl.port");
                if (httpPort != null && !httpPort.isEmpty()) {
                    System.setProperty("http.port", httpPort);
                    LOGGER.log(Level.INFO, "loadHotSwapHandlerClassFromPatch() :: Set http.port system property to {0}", httpPort);
                }
                if (httpsPort != null && !httpsPort.isEmpty()) {
                    System.setProperty("https.port", httpsPort);
                    LOGGER.log(Level.INFO, "loadHotSwapHandlerClassFromPatch() :: Set https.port system property to {0}", httpsPort);
                }

                try {
                    HotSwapUpdaterUtil.loadPatches(hotswapDirectory);
                } catch (Exception | NoClassDefFoundError e) {
                    LOGGER.log(Level.WARNING, "Error occurred when loading fjars using java Hotswap agent.", e);
                    // A NoClassDefFoundError is rethrown and, being an Error, passes the Exception
                    // handlers below and leaves the method.
                    throw e;
                }
                LOGGER.log(Level.INFO, "loadHotSwapHandlerClassFromPatch() :: HotSwapHandlerImpl available in the PPM is HotSwapped successfully.");
                Path path = hotswapDirectory.resolve("hotswap.fjar".concat(".old"));
                // Renamed only after a successful load; on failure the fjar stays under its
                // original name.
                new NIOHandler().move(hotswapFile, path);
            } catch (Exception e) {
                throw new Exception("Error occurred when trying to Hotswap HotswapHandler class present in ppm at runtime for the patch " + patchName + " caused by :" + e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "loadHotSwapHandlerClassFromPatch() :: Error occurred when trying to load hotswap handler class from patch.", e);
        }
    }

    /**
     * Writes every PatchInfo of patchStatus to currentPatchDir/patches.props: a 'patch' key
     * listing the IDs comma-separated, plus each patch's own properties. Example: patches 41 and
     * 42 give patch=41,42. The file is rewritten whole each time, and with no patch status nothing
     * is written.
     */
    protected static void storePatchMetaInfo() {
        try {
            if (APMDeltaAgentConstants.patchStatus == null || APMDeltaAgentConstants.patchStatus.getPatchInfoList() == null || APMDeltaAgentConstants.patchStatus.getPatchInfoList().isEmpty()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.storePatchMetaInfo() :: patchStatus is null or empty. Hence skipping storing patch meta info.");
                return;
            }

            List<PatchInfo> payload = APMDeltaAgentConstants.patchStatus.getPatchInfoList();
            File file = new File(APMDeltaAgentConstants.currentPatchDir + File.separator + "patches.props");
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.storePatchMetaInfo() :: payload :: {0}", payload);
            if (!file.exists()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.storePatchMetaInfo() :: patches.props file creation status : {0}", file.createNewFile());
            }

            Properties properties = new Properties();

            if (payload != null && !payload.isEmpty()) {
                properties.put("patch", payload.stream().map(PatchInfo::getPatchID).map(String::valueOf).collect(Collectors.joining(",")));
                payload.forEach(patchInfo -> properties.putAll(patchInfo.getAsProperty()));

                try (FileWriter writer = new FileWriter(file)) {
                    properties.store(writer, "Agent Patch Input");
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.storePatchMetaInfo() :: Exception while storing patch meta info in patches.props file.", e);
        }
    }


    /**
     * Saves the enable flag and the recipient list in one batch, clears the settings cache,
     * mirrors the flag into EmergencyPatch.properties and audits the change. Unlike updateSettings
     * it adds no enable/disable toggle audit row. Failures are rethrown with a localized message
     * for the UI.
     */
    public static HashMap<String, String> saveEmergencyPatchConfig(boolean isEnableEmergencyPatching, String notificationEmails) throws Exception {

        PreparedStatement ps = null;
        HashMap<String, String> response = new HashMap<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EMERGENCY_PATCH_SETTINGS SET PROPVALUE = ? WHERE PROPNAME = ?");
            ps.setString(1, String.valueOf(isEnableEmergencyPatching));
            ps.setString(2, "isEmergencyPatchEnabled");
            ps.addBatch();
            ps.clearParameters();
            // The recipient text is stored as given; sendMail splits it on commas and treats an
            // empty value as no configured users.
            ps.setString(1, notificationEmails);
            ps.setString(2, "usersToNotify");
            ps.addBatch();

            AMConnectionPool.executeBatch(ps);

            invalidateEmergencyPatchSettingsCache();

            // Sync EmergencyPatch.properties file
            updateEnableEmergencyPatchingInFile(isEnableEmergencyPatching);

            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.saveEmergencyPatchConfig() :: Emergency patch config saved successfully.");
            response.put("status", "success");
            response.put("message", FormatUtil.getString("am.emergencypatch.config.save.success"));
            String emails;
            if (notificationEmails != null) {
                emails = notificationEmails;
            } else {
                emails = "";
            }

            // The audit records how many addresses were saved, not the addresses themselves.
            // Example: 'one, ,two' counts 2.
            Long mailCount = Arrays.stream(emails.split(","))
                    .map(String::trim)
                    .filter(email -> !email.isEmpty())
                    .count();

            addEntryToAuditTable(null, FormatUtil.getString("am.audit.operation.emergencypatch.config.update"),
                    "The updated emergency patch configuration is - Emergency Patch Enabled : " + isEnableEmergencyPatching + ", Notification Emails : " + mailCount);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.saveEmergencyPatchConfig() :: Exception while trying to saveEmergencyPatchConfig. ", e);
            throw new Exception(FormatUtil.getString("am.emergencypatch.config.save.failure"), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return response;
    }

    /**
     * Counts rows with status Available and Downloaded in one pass. On an empty table SUM yields
     * NULL, which getInt reads as 0, so both counts are then "0".
     */
    public static HashMap<String, String> getPatchesCount() throws Exception {
        HashMap<String, String> response = new HashMap<>();
        String query = "SELECT SUM(CASE WHEN STATUS = 'Available' THEN 1 ELSE 0 END) AS available_count, SUM(CASE WHEN STATUS = 'Downloaded' THEN 1 ELSE 0 END) AS downloaded_count FROM AM_EMERGENCY_PATCH_DETAILS";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                response.put("availableCount", String.valueOf(rs.getInt("available_count")));
                response.put("downloadedCount", String.valueOf(rs.getInt("downloaded_count")));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.getPatchesCount() :: Exception while trying to getPatchesCount. ", e);
            throw new Exception(FormatUtil.getString("am.emergencypatch.getpatchescount.failure"), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return response;
    }

    /**
     * Initiates the installation of the downloaded emergency patch.
     * <p>
     * For PPM patches: Inserts the patch record into SWDetails with DOWNLOADSTATUS=COMPLETED
     * and triggers the software upgrade check.
     * <p>
     * For QPM patches: Inserts a record into AM_QPM_DETAILS with DOWNLOADSTATUS=COMPLETED
     * and applies the QPM from the quickfixes folder.
     *
     * @param userAction the user's choice from the notification modal (e.g. "Install Now")
     * @return response map containing "status" (success/failure) and "message" (user-facing text)
     * @throws Exception if the patch cannot be located, the patch type is unknown or installation configuration fails
     */
    public static HashMap<String, String> installPatch(String userAction) throws Exception {
        HashMap<String, String> response = new HashMap<>();
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        ResultSet rs = null;

        try {
            int serverID = SWMgmtUtil.getServerID();
            String runningVersion = AppManagerUtil.getAPMBuildNumber();

            // Get patch details from AM_EMERGENCY_PATCH_DETAILS
            String query = "SELECT PATCH_ID, PATCH_VERSION, CHECKSUM, PATCH_FILE_NAME, APPLICABLE_EDITIONS, CUSTOM_VALUES FROM AM_EMERGENCY_PATCH_DETAILS WHERE STATUS = ? ORDER BY PATCH_VERSION DESC";
            // Only the Downloaded row with the highest PATCH_VERSION is installed. If none exists,
            // nothing is written and the method still reports success.
            query = DBQueryUtil.getTopNValues(query, 1);
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, "Downloaded");
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                long patchVersion = rs.getLong("PATCH_VERSION");
                String fileName = rs.getString("PATCH_FILE_NAME");
                String applicableEditions = rs.getString("APPLICABLE_EDITIONS");
                String customValues = rs.getString("CUSTOM_VALUES");
                // fileType chooses the branch below. Custom values without File_Type give null,
                // which ends in the unknown-type exception.
                String fileType = getDataFromCustomValues(customValues, "File_Type");
                String uploadedChecksumSHA256 = getDataFromCustomValues(customValues, "Uploaded_Checksum_SHA256");

                // The user action is audited right after this, before branching, so even an
                // unknown type leaves the audit row.
                long patchID = rs.getLong("PATCH_ID");

                // Audit the user action before any patch-type-specific processing
                addEntryToAuditTable(patchID, "User Action", "User action '" + userAction + "': proceeded to install patch " + patchVersion);

                if ("ppm".equalsIgnoreCase(fileType)) {
                    // Delete any existing SWDetails entry for the current server to allow re-triggering
                    String deleteQuery = "DELETE FROM SWDetails WHERE SERVERID = ?";
                    ps1 = AMConnectionPool.getPreparedStatement(deleteQuery);
                    ps1.setInt(1, serverID);
                    AMConnectionPool.executeUpdateStmt(ps1);
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Cleaned up existing SWDetails entry for serverID : {0}", serverID);

                    // Insert downloaded patch details into SWDetails to mark it as ready for upgrade
                    String query1 = "INSERT INTO SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,?,'COMPLETED','NONE',?,'DISABLED','false')";
                    ps1 = AMConnectionPool.getPreparedStatement(query1);
                    ps1.setInt(1, serverID);
                    // runningVersion is parsed to int here, so it must be numeric.
                    ps1.setInt(2, Integer.parseInt(runningVersion));
                    ps1.setLong(3, patchVersion);
                    // SWDetails gets the uploaded SHA-256 value from the custom values, not the
                    // SHA-512 CHECKSUM column.
                    ps1.setString(4, uploadedChecksumSHA256);
                    ps1.setString(5, fileName);

                    AMConnectionPool.executeUpdateStmt(ps1);
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Patch details inserted into SWDetails table successfully for patch version : {0}", patchVersion);

                    // Delete the entire PATCHES_DIR so that stale patch files are not picked up again on restart
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(new File(APMDeltaAgentConstants.PATCHES_DIR));
                        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Deleted PATCHES_DIR to prevent stale-file DA029 on restart of PPM.");
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.installPatch() :: Could not delete PATCHES_DIR. DA029 may fire on restart of PPM.", e);
                    }

                    // The upgrade check is started with the same values just inserted. The status
                    // then becomes Upgrade In Progress, matched by version, through
                    // updatePatchStatus, which also audits.
                    SWMgmtUtil.doSWUpgradeCheck("STARTED", String.valueOf(patchVersion), uploadedChecksumSHA256, fileName, "DISABLED", String.valueOf(serverID), false);
                    updatePatchStatus(patchVersion, "Upgrade In Progress");
                } else if ("qpm".equalsIgnoreCase(fileType)) {
                    String patchDescription = getDataFromCustomValues(customValues, "Description");

                    // Get current server's host address for QPM table
                    String hostAddress = "";
                    try {
                        hostAddress = AppManagerInetAddress.getInstance().getLocalHostName();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.installPatch() :: Failed to resolve local hostname for HOSTADDRESS.", e);
                    }

                    // Delete any existing QPM entry for this file to allow re-deployment
                    String deleteQPMQuery = "DELETE FROM AM_QPM_DETAILS WHERE SERVERID = ? AND QPMNAME = ?";
                    ps1 = AMConnectionPool.getPreparedStatement(deleteQPMQuery);
                    ps1.setInt(1, serverID);
                    ps1.setString(2, fileName);
                    AMConnectionPool.executeUpdateStmt(ps1);

                    // Insert into AM_QPM_DETAILS with DOWNLOADSTATUS=COMPLETED
                    String insertQuery = "INSERT INTO AM_QPM_DETAILS (SERVERID, BUILDNUMBER, QPMNAME, DOWNLOADSTATUS, UPGRADESTATUS, MODIFIEDTIME, CHECKSUM, APPLYONLYONADMIN, USERNAME, USERID, DESCRIPTION, HOSTADDRESS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    ps1 = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps1.setInt(1, serverID);
                    ps1.setString(2, runningVersion);
                    ps1.setString(3, fileName);
                    ps1.setString(4, "COMPLETED");
                    ps1.setString(5, "NONE");
                    ps1.setLong(6, System.currentTimeMillis());
                    ps1.setString(7, uploadedChecksumSHA256);
                    // APPLYONLYONADMIN is true when the editions text names Central but not Probe;
                    // APPLICABLE_EDITIONS must not be null here.
                    ps1.setBoolean(8, applicableEditions.contains("Central") && !applicableEditions.contains("Probe"));
                    ps1.setString(9, MyThreadLocal.getUserName());
                    // The current user's ID must parse as an int; otherwise the install-failure
                    // exception follows after the earlier delete.
                    ps1.setInt(10, Integer.parseInt(DBUtil.getUserID(MyThreadLocal.getUserName())));
                    ps1.setString(11, patchDescription != null ? patchDescription : "");
                    ps1.setString(12, hostAddress);

                    int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps1);

                    if (rowsUpdated > 0) {
                        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Patch details inserted into AM_QPM_DETAILS table successfully for patch version : {0}", patchVersion);

                        // Add standby server row if failover server is alive and this server is active
                        if (HAMgmtUtil.isFailoverServerAlive() && HAMgmtUtil.isCurrentActive()) {
                            // Only on an active node with a live failover peer: a second QPM row
                            // is added for the standby server with its own host address.
                            int standbyServerID = HAMgmtUtil.getPeerServerID();
                            String standbyHostAddress = HAMgmtUtil.getStandByHostAddress();
                            if (standbyHostAddress != null && !standbyHostAddress.isEmpty()) {
                                String userName = MyThreadLocal.getUserName();
                                int userID = Integer.parseInt(DBUtil.getUserID(userName));
                                QPMDetailsUtil.insertManagedQPMDetails(standbyServerID, fileName, uploadedChecksumSHA256, String.valueOf(System.currentTimeMillis()), userName, userID, patchDescription != null ? patchDescription : "", standbyHostAddress);
                                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Standby row inserted into AM_QPM_DETAILS for standby serverID : {0}", standbyServerID);
                            } else {
                                LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.installPatch() :: Standby server host address is not available. Skipping standby row insertion into AM_QPM_DETAILS.");
                            }
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.installPatch() :: Failed to insert patch details into AM_QPM_DETAILS table for patch version : {0}", patchVersion);
                    }

                    // Locate the QPM file in QUICKFIXES_FOLDER and call applyQPM() directly.
                    File qpmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, fileName);
                    // A missing file aborts with an exception after the table rows above have been
                    // written.
                    if (!qpmFile.exists()) {
                        LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.installPatch() :: QPM file not found in quickfixes folder: {0}", fileName);
                        throw new Exception("QPM file not found: " + fileName);
                    }

                    // Write the QPM path into working/ppmname.txt
                    String homeDir = System.getProperty("webnms.rootdir");
                    // ppmname.txt in the working folder beside the root directory receives the
                    // canonical QPM path on a single line with no newline.
                    File ppmNameFile = new File(homeDir + File.separator + ".." + File.separator + "working" + File.separator + "ppmname.txt");
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Writing ppmname.txt: {0}, ppmPath: {1}", new Object[]{ppmNameFile.getAbsolutePath(), qpmFile.getCanonicalPath()});
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(ppmNameFile))) {
                        bw.write(qpmFile.getCanonicalPath());
                    }

                    // Delete the entire PATCHES_DIR so that stale patch files are not picked up again on restart
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(new File(APMDeltaAgentConstants.PATCHES_DIR));
                        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: Deleted PATCHES_DIR to prevent stale-file DA029 on restart of QPM.");
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.installPatch() :: Could not delete PATCHES_DIR. DA029 may fire on restart of QPM.", e);
                    }

                    QPMDetailsUtil.applyQPM(qpmFile, serverID, 2000L);
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.installPatch() :: QPM deployment initiated successfully for file : {0}", fileName);

                    updatePatchStatus(patchVersion, "Upgrade In Progress");
                } else {
                    LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.installPatch() :: Unknown or null patch fileType [{0}]. Aborting installation.", fileType);
                    throw new Exception("Unknown patch type: " + fileType);
                }
            }

            response.put("status", "success");
            response.put("message", FormatUtil.getString("am.emergencypatch.install.triggered"));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.installEmergencyPatch() :: Exception while triggering patch installation.", e);
            throw new Exception(FormatUtil.getString("am.emergencypatch.install.failure"), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return response;
    }


    /**
     * Checks the AM_QPM_DETAILS table for servers other than the current (admin) server
     * and updates the emergency patch status of each probe QPM accordingly.
     * Based on results, updates {@link APMDeltaAgentConstants#isProbeUpgradeInProgress}.
     *
     * <p>Logic:</p>
     * <ul>
     *   <li>If any row has UPGRADESTATUS = INPROGRESS, set {@code isProbeUpgradeInProgress = true}</li>
     *   <li>Otherwise, set {@code isProbeUpgradeInProgress = false}</li>
     * </ul>
     */
    private static void checkAndUpdateProbeQPMUpgradeStatus() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            int adminServerID = SWMgmtUtil.getServerID();
            // Rows of every other server count. Statuses outside the three listed are ignored, and
            // the result resets isProbeUpgradeInProgress when no row is in progress.
            String query = "SELECT QPMNAME, UPGRADESTATUS FROM AM_QPM_DETAILS WHERE SERVERID != ? AND UPGRADESTATUS IN (?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, adminServerID);
            ps.setString(2, "INPROGRESS");
            ps.setString(3, "COMPLETED");
            ps.setString(4, "FAILED");
            rs = AMConnectionPool.executeQuery(ps);

            boolean anyInProgress = false;

            while (rs.next()) {
                String qpmName = rs.getString("QPMNAME");
                String upgradeStatus = rs.getString("UPGRADESTATUS");

                String epStatus;
                if ("INPROGRESS".equalsIgnoreCase(upgradeStatus)) {
                    epStatus = "Probe Upgrade In Progress";
                    anyInProgress = true;
                } else if ("COMPLETED".equalsIgnoreCase(upgradeStatus)) {
                    epStatus = "Probe Upgrade Completed";
                } else {
                    // FAILED is the only other status the query can return.
                    epStatus = "Probe Upgrade Failed";
                }

                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndUpdateProbeQPMUpgradeStatus() :: Updating emergency patch status to \"{0}\" for probe QPM file : {1}", new Object[]{epStatus, qpmName});
                // Each matching probe row writes its status to the emergency patch record by QPM
                // file name on every call, even when nothing changed.
                QPMDetailsUtil.updateEmergencyPatchStatusByFileName(qpmName, epStatus);
            }

            // Only update isProbeUpgradeInProgress if the state has actually changed
            if (anyInProgress != APMDeltaAgentConstants.isProbeUpgradeInProgress) {
                APMDeltaAgentConstants.isProbeUpgradeInProgress = anyInProgress;
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.checkAndUpdateProbeQPMUpgradeStatus() :: isProbeUpgradeInProgress changed to {0}.", anyInProgress);
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.checkAndUpdateProbeQPMUpgradeStatus() :: Exception while checking probe QPM upgrade status.", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Updates the patch status field in the database using the patch version.
     * This status is later used to display patch-related messages in the UI.
     *
     * @param patchVersion The patch version.
     * @param status       The new status to be set (e.g., "Upgrade Completed").
     */
    public static void updatePatchStatus(long patchVersion, String status) {
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updatePatchStatus() :: Going to update patch status to \"{0}\" for patch version : {1}", new Object[]{status, patchVersion});

        PreparedStatement ps = null;
        ResultSet rs = null;
        // Set IS_PPM_APPLIED = true only for "Upgrade Completed"; all other statuses
        // (including failure and In Progress) should leave it untouched.
        boolean setPpmApplied = "Upgrade Completed".equalsIgnoreCase(status);
        String query = setPpmApplied
                ? "UPDATE AM_EMERGENCY_PATCH_DETAILS SET STATUS = ?, IS_PPM_APPLIED = ? WHERE PATCH_VERSION = ?"
                : "UPDATE AM_EMERGENCY_PATCH_DETAILS SET STATUS = ? WHERE PATCH_VERSION = ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, status);
            if (setPpmApplied) {
                ps.setBoolean(2, true);
                ps.setLong(3, patchVersion);
            } else {
                ps.setLong(2, patchVersion);
            }
            // Rows are matched by PATCH_VERSION, so all rows sharing a version change together.
            int modifiedRows = AMConnectionPool.executeUpdateStmt(ps);
            if (modifiedRows > 0) {
                // The probe flag follows the status only when at least one row was updated.
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updatePatchStatus() :: Patch status updated successfully");
                // Set isProbeUpgradeInProgress based on probe upgrade status updates
                if ("Probe Upgrade In Progress".equalsIgnoreCase(status)) {
                    APMDeltaAgentConstants.isProbeUpgradeInProgress = true;
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updatePatchStatus() :: Probe upgrade started. Setting isProbeUpgradeInProgress = true.");
                } else if ("Probe Upgrade Completed".equalsIgnoreCase(status) || "Probe Upgrade Failed".equalsIgnoreCase(status)) {
                    APMDeltaAgentConstants.isProbeUpgradeInProgress = false;
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updatePatchStatus() :: Probe upgrade ended (status={0}). Setting isProbeUpgradeInProgress = false.", status);
                }

                // Get PATCH_ID associated with the patch version for audit
                String selectQuery = "SELECT PATCH_ID FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_VERSION = ?";
                ps = AMConnectionPool.getPreparedStatement(selectQuery);
                ps.setLong(1, patchVersion);
                rs = AMConnectionPool.executeQuery(ps);
                // Only the first row with this version is audited.
                if (rs.next()) {
                    long patchID = rs.getLong("PATCH_ID");
                    addEntryToAuditTable(patchID, "Status Update", "Patch (Version " + patchVersion + ") status updated to " + status);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updatePatchStatus() :: Exception while updating patch status in DB. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    /**
     * Looks the version up by file name. -1 means no row or an error; when several rows share the
     * name, the first one returned is used.
     */
    public static long getPatchVersionUsingFileName(String fileName) {
        long patchVersion = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PATCH_VERSION FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_FILE_NAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, fileName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                patchVersion = rs.getLong("PATCH_VERSION");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.getPatchVersionUsingFileName() :: Exception while getting patch version for filename. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return patchVersion;
    }

    /**
     * Reads EmergencyPatch.properties and syncs the EnableEmergencyPatching value to the DB.
     */
    public static void syncEnableEmergencyPatchingFromFile() {
        // Reads from user.dir/conf, while getBuildNumber uses a relative conf path; relative paths
        // resolve against user.dir, so both name the same file.
        String epConfigPath = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "EmergencyPatch.properties";
        File epFile = new File(epConfigPath);
        if (!epFile.exists()) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.syncEnableEmergencyPatchingFromFile() :: EmergencyPatch.properties not found. Skipping sync.");
            return;
        }
        try {
            Properties props = new Properties();
            try (FileInputStream fis = new FileInputStream(epFile)) {
                props.load(fis);
            }
            String enableValue = props.getProperty("EnableEmergencyPatching");
            if (enableValue != null) {
                // Any value other than true, ignoring case and surrounding spaces, disables
                // emergency patching; a missing key leaves the database unchanged.
                boolean isEnabled = "true".equalsIgnoreCase(enableValue.trim());
                Map<String, String[]> settingsMap = new HashMap<>();
                settingsMap.put("isEmergencyPatchEnabled", new String[]{String.valueOf(isEnabled)});
                // isAudit is false, so a change coming from the file adds no toggle audit row,
                // although the settings cache is still cleared.
                updateSettings(settingsMap, false);
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.syncEnableEmergencyPatchingFromFile() :: Updated DB with EnableEmergencyPatching={0} from file.", isEnabled);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.syncEnableEmergencyPatchingFromFile() :: Exception while reading EmergencyPatch.properties.", e);
        }
    }

    /**
     * Updates the EnableEmergencyPatching value in EmergencyPatch.properties file.
     *
     * @param isEnabled true if emergency patching is enabled
     */
    public static void updateEnableEmergencyPatchingInFile(boolean isEnabled) {
        String epConfigPath = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "EmergencyPatch.properties";
        File epFile = new File(epConfigPath);
        if (!epFile.exists()) {
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateEnableEmergencyPatchingInFile() :: EmergencyPatch.properties not found. Skipping update.");
            return;
        }
        try {
            Properties props = new Properties();
            try (FileInputStream fis = new FileInputStream(epFile)) {
                props.load(fis);
            }
            props.setProperty("EnableEmergencyPatching", String.valueOf(isEnabled));
            // Properties.store rewrites the whole file with a header comment and a date line, so
            // earlier comments and key order in the file are lost.
            try (FileOutputStream fos = new FileOutputStream(epFile)) {
                props.store(fos, "Properties specific to Emergency Patch");
            }
            LOGGER.log(Level.INFO, "APMDeltaAgentUtil.updateEnableEmergencyPatchingInFile() :: Updated EnableEmergencyPatching={0} in file.", isEnabled);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.updateEnableEmergencyPatchingInFile() :: Exception while updating EmergencyPatch.properties.", e);
        }
    }

    /**
     * Extracts classpath.conf from the patch file, if available, into the conf directory.
     *
     * @param patchFilePath Path to the .ppm/.qpm file
     * @return true if extraction was successful
     */
    public static boolean extractClasspathConfFromPatch(String patchFilePath) {
        // The target is the conf folder beside webnms.rootdir, the same file
        // deleteExtractedClasspathConf removes.
        String destDir = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf";
        String zipEntryPath = "conf/classpath.conf";
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.extractClasspathConfFromPatch() :: Extracting {0} from {1} to {2}", new Object[]{zipEntryPath, patchFilePath, destDir});
        try (ZipFile zipFile = new ZipFile(patchFilePath)) {
            ZipEntry zipEntry = zipFile.getEntry(zipEntryPath);
            if (zipEntry != null) {
                File destFile = new File(destDir, "classpath.conf");

                Properties props = new Properties();
                try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                    props.load(inputStream);
                }

                // Strip trailing slashes from the classpath directory values
                Properties modifiedProps = new Properties();
                for (String key : props.stringPropertyNames()) {
                    String value = props.getProperty(key);
                    // Only one trailing slash is removed: lib/ becomes lib, and lib// becomes
                    // lib/.
                    if (value != null && value.endsWith("/")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    modifiedProps.setProperty(key, value);
                }

                // Any existing classpath.conf in conf is overwritten, and the rewrite also drops
                // the comments of the original entry.
                try (FileOutputStream fos = new FileOutputStream(destFile)) {
                    modifiedProps.store(fos, "Classpath directories for hotswap compatibility check (trailing slashes stripped)");
                }

                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.extractClasspathConfFromPatch() :: Successfully extracted and processed classpath.conf to {0}", destFile.getAbsolutePath());
                return true;
            } else {
                LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.extractClasspathConfFromPatch() :: Entry {0} not found in patch file {1}", new Object[]{zipEntryPath, patchFilePath});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.extractClasspathConfFromPatch() :: Exception while extracting classpath.conf from patch.", e);
        }
        return false;
    }

    /**
     * Deletes the extracted classpath.conf file from the conf directory if it exists.
     */
    public static void deleteExtractedClasspathConf() {
        String confDir = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf";
        File classpathConfFile = new File(confDir, "classpath.conf");
        LOGGER.log(Level.INFO, "APMDeltaAgentUtil.deleteExtractedClasspathConf() :: Attempting to delete {0}", classpathConfFile.getAbsolutePath());
        try {
            if (classpathConfFile.exists()) {
                // File.delete reports failure by returning false, which is only logged; the caller
                // is not told.
                if (classpathConfFile.delete()) {
                    LOGGER.log(Level.INFO, "APMDeltaAgentUtil.deleteExtractedClasspathConf() :: Successfully deleted classpath.conf");
                } else {
                    LOGGER.log(Level.WARNING, "APMDeltaAgentUtil.deleteExtractedClasspathConf() :: Failed to delete classpath.conf");
                }
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentUtil.deleteExtractedClasspathConf() :: classpath.conf does not exist, nothing to delete.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentUtil.deleteExtractedClasspathConf() :: Exception while deleting classpath.conf", e);
        }
    }

}
