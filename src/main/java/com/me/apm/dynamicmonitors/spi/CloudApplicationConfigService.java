/*
 * Gives the framework the application's name, home and conf folders, monitor type ids and the
 * metrics to collect. getMetricsToMonitor resolves the monitor type to a conf type name through
 * CloudTypeRegistry. It then reads that type's attribute-name-to-id map and its config id list
 * from ConfMonitorConfiguration. It keeps the metric names of attributes that are neither in a
 * fixed non-metric set nor config ids. On failure it logs at debug level and returns -1 or an
 * empty array.
 */
package com.me.apm.dynamicmonitors.spi;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.cf.platform.utility.IApplicationConfigService;
import com.me.apm.dynamicmonitors.provider.CloudTypeRegistry;
import com.me.apm.dynamicmonitors.util.DynamicCloudUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudApplicationConfigService implements IApplicationConfigService {

    private static final String CLASS = "CloudApplicationConfigService";
    private static final String APP_NAME = "AppManager";
    /**
     * Bare attribute names that are never reported as metrics: the availability, health,
     * response-time and error attributes, both the names and their id variants.
     */
    private static final Set<String> NON_METRIC_ATTRIBUTES = new HashSet<>();

    static {
        NON_METRIC_ATTRIBUTES.add("AvailabilityId");
        NON_METRIC_ATTRIBUTES.add("HealthId");
        NON_METRIC_ATTRIBUTES.add("ResponseTimeId");
        NON_METRIC_ATTRIBUTES.add("Availability");
        NON_METRIC_ATTRIBUTES.add("Health");
        NON_METRIC_ATTRIBUTES.add("ResponseTime");
        NON_METRIC_ATTRIBUTES.add("monitorError");
    }

    @Override
    public String getAppName() {
        return APP_NAME;
    }

    @Override
    public String getAppHome() {
        return AMSecurityUtil.AMFolders.APM_HOME_FOLDER.getLocation();
    }

    @Override
    public String getAppConfHome() {
        return AMSecurityUtil.AMFolders.APM_CONF.getLocation();
    }

    /**
     * Callers get -1 whenever the lookup throws, so a negative value means the type id is unknown.
     */
    @Override
    public int getMonitorTypeId(String monitorType) {
        try {
            return DynamicCloudUtil.getMonitorTypeId(monitorType);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(CLASS + "::getMonitorTypeId::" + monitorType + "::Error - " + e.getMessage());
            return -1;
        }
    }

    @Override
    public JSONArray getMetricsToMonitor(String monitorType, String key) {
        // The registry has already logged the unmapped type, so this returns an empty array
        // without logging again.
        String confTypeName = CloudTypeRegistry.confTypeNameFor(monitorType);
        if (confTypeName == null) {
            return new JSONArray();
        }
        try {
            Map<String, String> declared = ConfMonitorConfiguration.getInstance().getNamevsidMap(confTypeName);
            List<?> configIds = ConfMonitorConfiguration.getInstance().getConfigidsList(confTypeName);
            // A null list becomes an empty set, so then no attribute is excluded as a config id.
            Set<?> configIdSet = configIds != null ? new HashSet<>(configIds) : Collections.emptySet();

            JSONArray metrics = new JSONArray();
            if (declared != null) {
                // Each entry maps a declared attribute name to its id. An entry whose bare name
                // is, for example, "Health", or whose id is in the config id set, is skipped.
                for (Map.Entry<String, String> entry : declared.entrySet()) {
                    String attributeName = DynamicCloudUtil.bareAttributeNameFor(confTypeName, entry.getKey());
                    if (NON_METRIC_ATTRIBUTES.contains(attributeName)
                            || configIdSet.contains(entry.getValue())) {
                        continue;
                    }
                    metrics.put(DynamicCloudUtil.metricNameFor(confTypeName, entry.getKey()));
                }
            }
            return metrics;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(CLASS + "::getMetricsToMonitor::" + monitorType + "::Error - "
                    + e.getMessage() + "::returning count=0");
            return new JSONArray();
        }
    }

    /**
     * No advanced settings are offered; every monitor gets an empty object.
     */
    @Override
    public JSONObject getAdvanceConfigurationSettings(String monitorType, Long monitorId, Long parentId) {
        return new JSONObject();
    }
}
