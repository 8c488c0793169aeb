/*
 * Configures GuardDuty monitoring with JSON responses and custom discovery instead of a list API:
 * customDiscover passes the account properties to GuardDutyDiscoveryUtil, which returns JSON
 * objects. The Category key of each object fills the resource name, display name and
 * AmazonGuardDutyCategory argument, and data collection is tied to the GuardDutyUtil class name.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.GuardDutyDiscoveryUtil;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class AmazonGuardDutyConstants extends AmazonAPIConstants {

    public static final String MONITOR_ARG_CATEGORY = "AmazonGuardDutyCategory";
    public static final String DISCOVERY_KEY_CATEGORY = "Category";

    public AmazonGuardDutyConstants() {
        this.serviceName = "guardduty";
        this.useGlobalRegion = true;
        this.useCustomDiscovery = true;
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{};
        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.GuardDutyUtil";

        this.monitorCONFHeaders.put("Resource Name", new Object[]{DISCOVERY_KEY_CATEGORY, AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{DISCOVERY_KEY_CATEGORY, AmazonCustomTypes.JSON_PATH});
        // The argument key is built from MONITOR_ARG_CATEGORY, so renaming that constant renames
        // the argument.
        this.monitorCONFHeaders.put("@Argument-" + MONITOR_ARG_CATEGORY, new Object[]{DISCOVERY_KEY_CATEGORY, AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
    }

    @Override
    public List<JSONObject> customDiscover(Properties resProps, String region) {
        // The region argument is ignored; discovery depends only on resProps.
        return new GuardDutyDiscoveryUtil().discoverCategories(resProps);
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties resProps) {
        return AWSUtil.getDefaultRegion(resProps);
    }
}
