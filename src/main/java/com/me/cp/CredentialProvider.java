package com.me.cp;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.UserUtil;
import com.me.cp.exception.PAMAPIException;
import com.me.cp.pojo.AppResource;
import com.me.cp.pojo.CPSchedule;
import com.me.cp.pojo.CPSettings;
import com.me.cp.pojo.Credential;
import com.me.cp.pojo.PAMAccount;
import com.me.cp.pojo.PAMTestConnectionResult;
import com.me.cp.resource.APMAppResourceLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The application's entry to the password manager (PAM) integration: whether it is configured and
 * enabled, its sync schedule, and the sync that hands the passwords the PAM server has shared for
 * the monitors' accounts on to the monitors.
 */
public class CredentialProvider {

    private static final CredentialProvider INSTANCE = new CredentialProvider();

    /**
     * Set when INSTANCE is built at class load, so this instance shares CPLookupUtil's single
     * handler.
     */
    private final CPDBHandler dbHandler = CPLookupUtil.getInstance().getDBHandler();
    private final ModuleResourceLoaderIntf resourceLoader = new APMAppResourceLoader();

    private CredentialProvider() {
    }

    public static CredentialProvider getInstance() {
        return INSTANCE;
    }

    public boolean isPAMConfigured() throws Exception {
        return dbHandler.isCPConfigured();
    }

    public boolean isPAMEnabled() throws Exception {
        return dbHandler.isCPEnabled();
    }

    public CPSchedule getSchedule() throws Exception {
        return dbHandler.getSchedule();
    }

    /** The PAM account names shared for the monitor. */
    public List<String> getUserNames(Long moid) throws Exception {
        return dbHandler.getUserNames(moid);
    }

    /** Syncs the passwords of every monitor the application offers to the PAM server. */
    public void syncAllResources(String userName, String syncType, String description) throws Exception {
        // true asks for the account names; resources without them are skipped in sync.
        sync(resourceLoader.getAllResources(true), userName, syncType, description);
    }

    /** Syncs the passwords of the given monitors only. */
    public void syncResources(List<Long> resourceIds, String userName, String syncType, String description) throws Exception {
        sync(resourceLoader.getResources(resourceIds, true), userName, syncType, description);
    }

    /**
     * Records the run as a sync task; each monitor account with a shared password gets it through
     * the resource loader and is listed under the task. The task ends COMPLETED, or FAILED when
     * the run stops on an error.
     */
    private synchronized void sync(List<AppResource> resources, String userName, String syncType, String description) throws Exception {
        // The task is recorded before any work, so a run that fails still leaves a record.
        Long taskId = dbHandler.addPAMSyncTask(syncType, userName, description);
        // Starts as FAILED and becomes COMPLETED only when the loop finishes, so an exception
        // leaves the task FAILED.
        String status = "FAILED";
        int updated = 0;
        try {
            for (AppResource resource : resources) {
                // A monitor without account names has nothing to sync.
                if (resource.getUserNames() == null) {
                    continue;
                }
                Long syncResourceId = null;
                for (String accountName : resource.getUserNames()) {
                    String password = dbHandler.getPassword(resource.getId(), accountName, resource.getModule());
                    // "" means the PAM server shared no password for this account; it gets no
                    // update and no sync record.
                    if (password == null || password.isEmpty()) {
                        continue;
                    }
                    Credential credential = new Credential();
                    credential.setMoid(resource.getId());
                    credential.setUser_name(accountName);
                    credential.setPassword(password);
                    // The password is pushed before it is recorded. If pushing throws, the account
                    // is not listed and the task ends FAILED.
                    resourceLoader.updatePassword(credential);
                    // The sync resource row is made lazily, at most once per monitor, so monitors
                    // with nothing updated are not listed.
                    if (syncResourceId == null) {
                        syncResourceId = dbHandler.addPAMSyncResource(taskId, resource.getName(), "UPDATE");
                    }
                    // A run of the System user (scheduled, or started by the PAM server) counts as an automatic sync.
                    dbHandler.addPAMSyncAccount(syncResourceId, accountName, "UPDATE", "System".equals(userName));
                    // Counted only for the log line below.
                    updated++;
                }
            }
            status = "COMPLETED";
        } finally {
            // Runs even on an exception, which still propagates after the status is stored.
            dbHandler.updatePAMSyncTask(taskId, status);
            AMLog.logAddOnIntegration("CredentialProvider :: " + syncType + " sync " + status + " :: " + updated + " account(s) updated");
        }
    }

    /**
     * The PAM server calls this application with the API key of one of its users (the key the
     * administrator gave it when setting the integration up).
     */
    public boolean validatePAMAuthToken(String appToken) {
        // Null or empty tokens are refused before the API key lookup.
        return appToken != null && !appToken.isEmpty() && UserUtil.validateAPIKey(appToken);
    }

    /** The stored PAM server settings, secured details left out. */
    public CPSettings getPAMSettings() throws Exception {
        return dbHandler.getCPSettings(false);
    }

    /**
     * Stores the PAM server settings: a first configuration adds them, later ones update them.
     * fromUI tells whether the administrator (true) or the PAM server (false) sent them.
     */
    public void configurePAMSettings(CPSettings settings, boolean fromUI) throws Exception {
        // Whether settings exist decides between updating and adding them.
        if (dbHandler.isCPConfigured()) {
            dbHandler.updateCPSettings(settings);
        } else {
            dbHandler.configureCPSettings(settings);
        }
        AMLog.logAddOnIntegration("CredentialProvider :: " + settings.getServiceName() + " settings stored" + (fromUI ? " from the UI" : " by the PAM server"));
    }

    /**
     * Removes the PAM integration: its settings and every resource, account and sync record.
     * fromUI tells whether the administrator (true) or the PAM server (false) asked for it.
     */
    public void deletePAMSettings(boolean fromUI) throws PAMAPIException, Exception {
        // Deleting when nothing is configured is reported as an error, not ignored.
        if (!dbHandler.isCPConfigured()) {
            throw new PAMAPIException("Password Manager is not configured");
        }
        dbHandler.deleteCPSettings();
        AMLog.logAddOnIntegration("CredentialProvider :: PAM settings deleted" + (fromUI ? " from the UI" : " by the PAM server"));
    }

    /** Removes the PAM account (the PAM server revoked this application's access to it). */
    public void deleteAppAccount(String accountId) throws Exception {
        dbHandler.deletePAMAccount(accountId);
    }

    /** Drops the PAM mappings of a deleted monitor. */
    public void deleteAppResource(long moid) throws Exception {
        dbHandler.deleteAppResource(moid);
    }

    /**
     * The PAM server tells of a changed password (its parameters, account_id naming the account):
     * the monitor of that account gets the new password at once.
     */
    public void notifyPasswordChange(HashMap notificationDetails) throws Exception {
        Object accountId = notificationDetails.get("account_id");
        // With no account_id the lookup is skipped, and the exception below names the account as
        // null.
        PAMAccount account = accountId != null ? dbHandler.getPAMAccount(accountId.toString()) : null;
        if (account == null) {
            throw new PAMAPIException("Unknown PAM account : " + accountId);
        }
        Long moid = dbHandler.getMOID(account.getResourceId());
        // If no monitor maps to the resource, the sync still runs on an empty list and records a
        // COMPLETED task with 0 accounts.
        List<Long> resourceIds = moid != null ? Collections.singletonList(moid) : new ArrayList<Long>();
        // Running as "System" marks the accounts as an automatic sync.
        syncResources(resourceIds, "System", "PASSWORD_CHANGE_PAM", "Password change notified by the PAM application for account " + account.getUserName());
    }

    /**
     * Checks that the PAM server (cpDetails: protocol, serverName, serverPort) answers over HTTP(S);
     * the result is stored as the last connection status.
     */
    public PAMTestConnectionResult testConnection(String serviceName, HashMap cpDetails) throws Exception {
        PAMTestConnectionResult result;
        String url = cpDetails.get("protocol") + "://" + cpDetails.get("serverName") + ":" + cpDetails.get("serverPort") + "/";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 30000 ms = 30 s each for connecting and for reading, so up to about 60 s in all.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any HTTP status, even 404 or 500, counts as reachable; only a failure to connect or
            // read counts as not reachable.
            int code = connection.getResponseCode();
            result = new PAMTestConnectionResult(true, serviceName + " reachable at " + url + " (HTTP " + code + ")");
        } catch (Exception e) {
            result = new PAMTestConnectionResult(false, serviceName + " not reachable at " + url + " : " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The time and status are stored whether or not the server was reachable.
        result.setLastUpdatedTime(new Date());
        dbHandler.updateLastConnectionStatus(result);
        return result;
    }
}
