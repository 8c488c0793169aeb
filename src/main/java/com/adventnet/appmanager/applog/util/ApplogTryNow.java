package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.server.framework.TryNowDemoManager.DemoModule;
import com.adventnet.appmanager.server.framework.TryNowDemoManager.DemoStatus;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for AppLog Try Now Demo functionality.
 *
 * Delegates to TryNowDemoManager for actual operations.
 * Provides convenience methods and additional integration points for applog module.
 *
 */
public class ApplogTryNow {

    /**
     * Every method delegates with this fixed module, so this class never touches another module's
     * demo state.
     */
    private static final DemoModule MODULE = DemoModule.APPLOG;

    /**
     * Check if AppLog Try Now Demo is available.
     */
    public static boolean isDemoAvailable() {
        return TryNowDemoManager.getInstance().isDemoAvailable(MODULE);
    }

    /**
     * Check if AppLog Try Now Demo is currently active.
     */
    public static boolean isDemoActive() {
        return TryNowDemoManager.getInstance().isDemoActive(MODULE);
    }

    /**
     * Activate AppLog Try Now Demo.
     */
    public static boolean activateDemo() {
        return TryNowDemoManager.getInstance().activateDemo(MODULE);
    }

    /**
     * Deactivate AppLog Try Now Demo.
     */
    public static boolean deactivateDemo() {
        return TryNowDemoManager.getInstance().deactivateDemo(MODULE);
    }

    /**
     * Update AppLog demo usage.
     *
     * @param usage Current usage in bytes
     */
    public static boolean updateDemoUsage(long usage) {
        return TryNowDemoManager.getInstance().updateDemoUsage(MODULE, usage);
    }

    /**
     * Get AppLog demo status.
     */
    public static DemoStatus getDemoStatus() {
        return TryNowDemoManager.getInstance().getDemoStatus(MODULE);
    }

    /**
     * Get the usage limit for AppLog demo in bytes.
     */
    public static long getUsageLimit() {
        return TryNowDemoManager.getInstance().getUsageLimit(MODULE);
    }

    /**
     * Get the usage limit for AppLog demo in GB.
     */
    public static double getUsageLimitInGB() {
        DemoStatus status = getDemoStatus();
        // A status that has never been activated yields 0.0 rather than an exception, so callers
        // can show a zero limit without a null check.
        return status == null ? 0.0 : status.getUsageLimitInGB();
    }

    /**
     * Check if demo mode is allowed for this installation.
     */
    public static boolean isFeatureAllowed() {
        return TryNowDemoManager.getInstance().isFeatureAllowed(MODULE);
    }

    /**
     * Check if the AppLog addon license is active/installed.
     */
    public static boolean isAddonLicensePresent() {
        return TryNowDemoManager.getInstance().isAddonLicensePresent(MODULE);
    }

    /**
     * Add demo status information to the Applog Usage map.
     * This method adds tryNowDemo information under the "tryNowDemo" key.
     *
     * @param applogInfo The map containing Applog Usage information
     */
    public static void addTryNowDemoStatusInfo(Map<String, Object> applogInfo) {
        // Any failure is logged and swallowed, so the caller's usage map is returned without a
        // "tryNowDemo" entry instead of failing the whole usage response.
        try {
        	FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            TryNowDemoManager demoManager = TryNowDemoManager.getInstance();
            Map<String, Object> tryNowInfo = new HashMap<>();

            DemoStatus demoStatus = demoManager.getDemoStatus(MODULE);

            if (demoStatus != null) {
                int statusCode = demoStatus.getStatus();
                String statusString = demoManager.getStatusString(statusCode);

                tryNowInfo.put("status", statusString);
                tryNowInfo.put("statusCode", statusCode);
                tryNowInfo.put("isActive", demoStatus.isActive());
                tryNowInfo.put("usageLimit", demoStatus.getUsageLimitInGB());
                tryNowInfo.put("currentUsage", demoStatus.getCurrentUsage());
                tryNowInfo.put("remainingUsage", demoStatus.getRemainingUsageInGB());
                tryNowInfo.put("usagePercentage", demoStatus.getUsagePercentage());
                tryNowInfo.put("limitUnit", demoStatus.getLimitUnit());
                tryNowInfo.put("activationTime", demoStatus.getActivationTime());
                tryNowInfo.put("hasReachedLimit", demoStatus.hasReachedLimit());

                // Codes 2 and 3 are treated as the ended states; only then is the after-expiry
                // block added, and it always reports that the demo cannot be activated again.
                if (statusCode == 2 ||
                    statusCode == 3) {
                    // Check if user can activate Try Now Demo again after limit reached/expired
                    Map<String, Object> availabilityInfo = new HashMap<>();
                    availabilityInfo.put("canActivateAgain", false);
                    availabilityInfo.put("reason", FormatUtil.getString("am.webclient.api.trynow.error.trynow_demo_expired"));
                    // The addon flag comes from the free edition details, not from
                    // TryNowDemoManager, so it can differ from isAddonLicensePresent().
                    availabilityInfo.put("hasAddonLicense", fed.isApplogsAddOnPresent());
                    tryNowInfo.put("availabilityAfterExpiry", availabilityInfo);
                }
            } else {
                // Demo has never been activated
                tryNowInfo.put("status", "NOT_ACTIVATED");
                tryNowInfo.put("statusCode", 0);
                tryNowInfo.put("isActive", false);
            }

            // The key is written only once the inner map is complete, so an exception above leaves
            // applogInfo unchanged.
            applogInfo.put("tryNowDemo", tryNowInfo);

        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogTryNow :: addTryNowDemoStatusInfo() :: Error adding demo status info", e);
        }
    }
}
