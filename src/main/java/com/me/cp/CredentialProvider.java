package com.me.cp;

import com.adventnet.appmanager.logging.AMLog;
import com.me.cp.pojo.AppResource;
import com.me.cp.pojo.CPSchedule;
import com.me.cp.pojo.Credential;
import com.me.cp.resource.APMAppResourceLoader;

import java.util.List;

/**
 * The application's entry to the password manager (PAM) integration: whether it is configured and
 * enabled, its sync schedule, and the sync that hands the passwords the PAM server has shared for
 * the monitors' accounts on to the monitors.
 */
public class CredentialProvider {

    private static final CredentialProvider INSTANCE = new CredentialProvider();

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
        Long taskId = dbHandler.addPAMSyncTask(syncType, userName, description);
        String status = "FAILED";
        int updated = 0;
        try {
            for (AppResource resource : resources) {
                if (resource.getUserNames() == null) {
                    continue;
                }
                Long syncResourceId = null;
                for (String accountName : resource.getUserNames()) {
                    String password = dbHandler.getPassword(resource.getId(), accountName, resource.getModule());
                    if (password == null || password.isEmpty()) {
                        continue;
                    }
                    Credential credential = new Credential();
                    credential.setMoid(resource.getId());
                    credential.setUser_name(accountName);
                    credential.setPassword(password);
                    resourceLoader.updatePassword(credential);
                    if (syncResourceId == null) {
                        syncResourceId = dbHandler.addPAMSyncResource(taskId, resource.getName(), "UPDATE");
                    }
                    // A run of the System user (scheduled, or started by the PAM server) counts as an automatic sync.
                    dbHandler.addPAMSyncAccount(syncResourceId, accountName, "UPDATE", "System".equals(userName));
                    updated++;
                }
            }
            status = "COMPLETED";
        } finally {
            dbHandler.updatePAMSyncTask(taskId, status);
            AMLog.logAddOnIntegration("CredentialProvider :: " + syncType + " sync " + status + " :: " + updated + " account(s) updated");
        }
    }
}
