/*
 * Implements the framework's database service using CloudAccountDao and the per-call CloudContext.
 * The descriptor and credentials come from CloudContext, which the data collector must push before
 * calling the framework; without it, config rows and credentials come back empty.
 * fetchCloudConfigRow takes the descriptor from the context, fetches the account row through the
 * DAO and converts it with DynamicCloudUtil.buildConfigData. Most of the other methods do nothing
 * or return empty or fixed values.
 */
package com.me.apm.dynamicmonitors.spi;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cf.core.action.util.CFSettings;
import com.adventnet.cf.core.auth.CFAuthType;
import com.adventnet.cf.platform.utility.IDatabaseService;
import com.me.apm.dynamicmonitors.dao.CloudAccountDao;
import com.me.apm.dynamicmonitors.model.CloudAccountRow;
import com.me.apm.dynamicmonitors.provider.CloudContext;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;
import com.me.apm.dynamicmonitors.util.DynamicCloudUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CloudDatabaseService implements IDatabaseService {

    private static final String CLASS = "CloudDatabaseService";

    /**
     * Only fetchCloudConfigRow uses this DAO.
     */
    private final CloudAccountDao accountDao;

    public CloudDatabaseService(CloudAccountDao accountDao) {
        this.accountDao = accountDao;
    }

    @Override
    public JSONObject fetchCloudConfigRow(Long parentid) {
        // The descriptor comes from the context, not from parentid; the id is used only for the
        // DAO lookup and for logging.
        CloudTypeDescriptor descriptor = requireDescriptor("fetchCloudConfigRow", parentid);
        if (descriptor == null) {
            return new JSONObject();
        }
        try {
            // A missing row, a missing context and an exception all return an empty object, so
            // callers cannot tell these cases apart.
            CloudAccountRow row = accountDao.findByMonitorId(descriptor, parentid);
            if (row == null) {
                AMLog.logCloudMonitorDebug(CLASS + "::fetchCloudConfigRow::[" + parentid + "]::No "
                        + descriptor.getConfTypeName() + " config row");
                return new JSONObject();
            }
            return DynamicCloudUtil.buildConfigData(descriptor, row);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(CLASS + "::fetchCloudConfigRow::[" + parentid + "]::Error - " + e.getMessage());
            return new JSONObject();
        }
    }

    @Override
    public JSONObject getDecryptedAuthData(Long parentid) {
        // Credentials pushed through the context are returned as they are; nothing is read from
        // the database.
        JSONObject suppliedCredentials = CloudContext.currentCredentials();
        if (suppliedCredentials != null) {
            return suppliedCredentials;
        }
        AMLog.logCloudMonitorDebug(CLASS + "::getDecryptedAuthData::[" + parentid + "]::No cloud context"
                + " - the data collector must call CloudContext.push() before invoking the framework"
                + "; returning empty credentials");
        return new JSONObject();
    }

    @Override
    public CFSettings fetchAdvancedConfigSettings(Long parentid, String cloudtype) {
        // The same fixed settings are returned for every parentid and cloudtype: automatic group
        // creation is off and discovery is not stopped.
        CFSettings settings = new CFSettings();
        settings.setAutoGroupCreationAllowed(false);
        settings.setStopDiscovery(false);
        return settings;
    }

    @Override
    public void getAndUpdateParentDetailsToConfigRow(Long monitorId, JSONObject response) {
    }

    @Override
    public void updateParentChildMapping(Long parentid, Long childid) {
    }

    @Override
    public HashMap<String, JSONObject> getResourceConfigs(Long parentid, String monitorType, String[] uniqueids) {
        return new HashMap<>();
    }

    /**
     * The decrypt flag is ignored; the result is the same as from the one-argument overload.
     */
    @Override
    public JSONObject fetchCloudConfigRow(Long parentid, boolean decrypt) {
        return fetchCloudConfigRow(parentid);
    }

    @Override
    public void updateDisplayName(Long monitorId, String displayname) {
    }

    @Override
    public JSONObject fetchResourceConfigRow(Long monitorid) {
        return new JSONObject();
    }

    @Override
    public String getMonitorKey(Long userid, Long monitorId) {
        // Every monitor gets an empty key.
        return "";
    }

    @Override
    public Long queryDataBase(JSONObject details) {
        // Returns 0 for any details.
        return 0L;
    }

    @Override
    public void checkForAction(JSONObject data) {
        if (data == null) {
            return;
        }
    }

    @Override
    public JSONObject fetchAllConfigRows(Long parentid, Long monitorid) {
        return new JSONObject();
    }

    @Override
    public Set<Long> getActiveChildMonitorIds(Long parentid) {
        // An immutable empty set, whatever the parentid.
        return Collections.emptySet();
    }

    @Override
    public void persistInventoryData(Long monitorId, HashMap<String, Object> alldata, Set<String> actions) {
    }

    @Override
    public void createUpdateMonitorGroup(CFSettings advanceConfSettings, Long monitorId, Set<Long> resourceIds) {
    }

    @Override
    public void deleteSystemGeneratedGroups(Long monitorId, HashMap<String, HashSet<String>> tags, Boolean deleteTopGroup) {
    }

    /**
     * Always returns an empty token. When an auth type is given, an error message key is set on it
     * to mark the type as unsupported.
     */
    @Override
    public String generateAccessToken(JSONObject authCredentials, JSONObject inputParams, CFAuthType authType) {
        AMLog.logCloudMonitorDebug(CLASS + "::generateAccessToken::Auth type 4 is not supported yet");
        if (authType != null) {
            authType.setErrorMessage("am.dynamiccloud.authtype.unsupported");
        }
        return "";
    }

    @Override
    public Map<String, Object> getProviderById(Long providerId) {
        // Returns an immutable empty map for any provider id.
        AMLog.logCloudMonitorDebug(CLASS + "::getProviderById::[" + providerId + "]::Auth type 2 is not supported yet");
        return Collections.emptyMap();
    }

    @Override
    public com.adventnet.cf.core.auth.CFAuthType getCFAuthObject(Long parentid) {
        // Callers receive null for any parentid and must handle it.
        return null;
    }

    /**
     * Returns the current context's descriptor, or logs and returns null; callers turn null into
     * an empty result.
     */
    private CloudTypeDescriptor requireDescriptor(String method, Long monitorId) {
        CloudTypeDescriptor descriptor = CloudContext.currentDescriptor();
        if (descriptor == null) {
            AMLog.logCloudMonitorDebug(CLASS + "::" + method + "::[" + monitorId + "]::No cloud context"
                    + " - the data collector must call CloudContext.push() before invoking the framework");
        }
        return descriptor;
    }
}
