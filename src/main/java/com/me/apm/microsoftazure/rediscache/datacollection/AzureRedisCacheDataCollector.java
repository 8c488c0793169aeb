/*
 * Builds a pipe-delimited ShardData table for one Azure Redis Cache resource, with one row per
 * shard metric group. Group names come by reflection from a constants class chosen by monitor
 * type, and a shard framework XML file supplies the keys. Both are passed with tag values to
 * AzureFrameworkUtil, and its scalar map is read back after each fetch. The start and end markers
 * are written even when fetching fails.
 */
package com.me.apm.microsoftazure.rediscache.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class AzureRedisCacheDataCollector {

    /**
     * The constructor replaces every default here except monitorType, which keeps its initial
     * value until getAzureRedisCacheShardData reassigns it.
     */
    private String azureAccountType = "AzureGlobal";
    private String azureResourceID = "N.D"; //No I18N
    private long resourceID = -1;
    private long providerID = -1;
    private long pollInterval = -1;
    /**
     * Read only when isOAuthMode is false; in that case its RequestHeaders entry is copied into
     * the request properties.
     */
    private Properties accessToken = null;
    private boolean isOAuthMode = false;
    private String monitorType = "AzureRedisCache"; //No I18N
    private boolean retryEnabled;

    public AzureRedisCacheDataCollector(String azureAccountType, String azureResourceID, long resourceID, long providerID, long pollInterval, Properties accessToken, boolean isOAuthMode, boolean retryEnabled) {
        this.azureAccountType = azureAccountType;
        this.azureResourceID = azureResourceID;
        this.resourceID = resourceID;
        this.providerID = providerID;
        this.pollInterval = pollInterval;
        this.accessToken = accessToken;
        this.isOAuthMode = isOAuthMode;
        this.retryEnabled = retryEnabled;
    }

    /**
     * Returns the whole table as one string. The header has ShardID plus 16 metric columns, the
     * same count the all-N.D check compares against.
     */
    public String getAzureRedisCacheShardData() {
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", this.retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if (!isOAuthMode) { //Client Secret Mode
            apiProps.put("RequestHeaders", this.accessToken.get("RequestHeaders"));
        }


        StringBuilder output = new StringBuilder();
        output.append("<--table ShardData starts-->\n"); //No I18N
        output.append("ShardID|ShardConnectedclients|ShardTotalcommandsprocessed|ShardCachehits|ShardCachemisses|ShardGetcommands|ShardSetcommands|ShardOperationsPerSecond|ShardEvictedkeys|ShardTotalkeys|ShardExpiredkeys|ShardUsedmemory|ShardUsedmemoryRss|ShardServerLoad|ShardCacheWrite|ShardCacheRead|ShardPercentProcessorTime\n");
        // Built while monitorType is still AzureRedisCache, so the file name ends in
        // AzureRedisCacheShardFramework.xml.
        String filePath = "." + File.separator + "conf" + File.separator + "MicrosoftAzureConfigurations" + File.separator + this.monitorType + "ShardFramework.xml";  //No I18N
        try {
            // The class name also comes from monitorType before the reassignment below.
            // getRedisSpecificGroupNames is static, so it is invoked with a null target.
            Class zCls = Class.forName("com.me.apm.microsoftazure.resources.constants." + monitorType + "Constants");
            Method method = zCls.getMethod("getRedisSpecificGroupNames");
            List<String> groupNames = (List<String>) method.invoke(null);
            // From here on, tag values and framework keys are requested under AzureRedisCacheShard
            // rather than the value used for the file and class lookups.
            this.monitorType = "AzureRedisCacheShard";
            HashMap<String, String> replaceTagValues = AzureResourcesUtil.getReplaceTagValues(this.azureResourceID, this.pollInterval, this.resourceID, this.monitorType);
            HashMap<String, String> keys = AzureResourcesUtil.getFrameworkKeys(filePath, this.providerID, this.monitorType, this.azureAccountType, this.resourceID);
            for (String groupName : groupNames) {
                // Recomputed for each group and stored under the same key, so each getData call
                // sees only the value for the current group.
                String notSupportedGroupNames = AzureResourcesUtil.getNotSupportedGroupNames(groupNames, groupName);
                apiProps.put("NotSupportedGroupIDsInCurrentPoll", notSupportedGroupNames);
                AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
                // The flag is set before getData on the same instance, and the scalar map is read
                // only after getData has run.
                azUtil.setIsScalarMetricsMapNeeded(true);
                azUtil.getData(apiProps, String.valueOf(this.resourceID), replaceTagValues, keys);
                HashMap<String, String> performanceData = azUtil.getScalarMapWithData();

                // A group that returns nothing adds no row, and the loop moves on to the next
                // group.
                if (performanceData == null || performanceData.isEmpty()) {
                    continue;
                }

                StringBuilder tempOutput = new StringBuilder();
                // Only the last character of the group name is used, so a name ending in 1 gives
                // Shard1 and one ending in 12 would give Shard2.
                tempOutput.append("Shard" + groupName.charAt(groupName.length() - 1)).append("|"); //No I18N

                int counter = 0;
                for (String metricName : AzureResourcesConstants.REDIS_SHARD_METRICS) {
                    String value = performanceData.get(metricName);
                    // A missing key gives null here and throws; a value of N.D is written as is
                    // and counted, so later columns keep their place.
                    if (value.equals("N.D")) {
                        counter++;
                    }
                    tempOutput.append(value).append("|");
                }
                // Reaching 16 leaves this row out of the output and also skips every remaining
                // group.
                if (counter == 16) { // if all are Not Applicable, partial data, we will break the flow
                    break;
                }
                // Swaps the trailing pipe for a newline, so ShardX|v1|...|v16| becomes a line with
                // 16 separators.
                tempOutput.replace(tempOutput.length() - 1, tempOutput.length(), "\n");
                output.append(tempOutput);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRedisCache::ResID::" + this.resourceID + "::getAzureRedisCacheShardData()::Error getting shard data::Error - " + e.getMessage());
        }
        // Written after the catch, so the caller gets the closing marker whether or not collection
        // succeeded.
        output.append("<--table ShardData ends-->\n"); //No I18N
        return output.toString();
    }

}
