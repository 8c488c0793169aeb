/*
 * Collects domain discovery usage figures into a caller-supplied Properties: whether the feature
 * is switched on, the summed touchpoint counters stored under the DomainDiscovery module, and the
 * count of monitors added through discovery. The three steps run in that order and each catches
 * its own failures, so one failing source leaves the other entries in place.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public final class DomainDiscoveryMETrackerUtil {

    private static final String MODULE = APMTouchpointsTrackerUtil.Modules.DOMAIN_DISCOVERY.getValue();
    private static final String ENABLED_KEY = "am.domaindiscovery.enabled";
    private static final String ADDED_VIA_DOMAIN_DISCOVERY ="Added via Domain Discovery";

    private DomainDiscoveryMETrackerUtil() {
    }

    public static void load(Properties props) {
        loadFeatureSwitch(props);
        APMTouchpointsTrackerUtil.getTouchPointsCountData(props,MODULE);
        loadAddedMonitors(props);
    }

    /**
     * Reports the domain discovery feature switch. am.domaindiscovery.enabled
     * defaults to true so a missing or blank value reports as enabled.
     */
    private static void loadFeatureSwitch(Properties props) {
        try {
            String value = DBUtil.getGlobalConfigValue(ENABLED_KEY);
            // Boolean.parseBoolean ignores case and returns false for anything other than true, so
            // a set value such as yes or 0 reports as disabled.
            boolean enabled = StringUtils.isBlank(value) || Boolean.parseBoolean(value.trim());
            props.setProperty("DomainDiscoveryEnabled", String.valueOf(enabled));
        } catch (Exception e) {
            AMLog.logTrackerInfo("DomainDiscoveryMETrackerUtil :: loadFeatureSwitch() :: "
                    + "Unable to read the feature switch :: " + e.getMessage());
        }
    }

    /**
     * Reports the count of the monitors added via domain discovery, if any.
     */
    private static void loadAddedMonitors(Properties props) {
        try {
            JSONObject added = TrackerUtil.getAddedMonitorsCount(ADDED_VIA_DOMAIN_DISCOVERY);
            if (added != null && added.length() > 0) {
                // The JSONObject is stored with put rather than setProperty, so
                // Properties.getProperty returns null for this key and only get sees it.
                props.put("MonitorsAddedViaDomainDiscovery", added);
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("DomainDiscoveryMETrackerUtil :: loadAddedMonitors() :: "
                    + "Unable to count the added monitors :: " + e.getMessage());
        }
    }
}
