package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Discovers the set of distinct GuardDuty <b>categories</b> present across all detectors in the
 * monitored account's regions. A "category" is the finding type prefix before the first colon
 * (e.g. {@code Recon} from {@code Recon:EC2/PortProbeUnprotectedPort}).
 */
public class GuardDutyDiscoveryUtil {

    private static final String LOG_PREFIX = "GuardDutyDiscoveryUtil";

    private static final String ITEM_FINDING_TYPE = "findingType";

    private static final char CATEGORY_SEPARATOR = ':';

    /**
     * Iterates every detector across all regions and returns the distinct finding type
     * categories found. Returns an empty list when the account has no regions or no detectors.
     */
    public List<JSONObject> discoverCategories(Properties requestProps) {
        List<JSONObject> categoryNodes = new ArrayList<>();

        // The LinkedHashSet removes duplicate categories across detectors and regions while
        // keeping the order they were first seen.
        Set<String> categories = new LinkedHashSet<>();
        String[] regions = AWSUtil.getInstance().getAccountBasedRegions(requestProps);
        if (regions == null || regions.length == 0) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverCategories():: No regions resolved for the account; nothing to discover.");
            return categoryNodes;
        }

        // Each region is isolated, so a failure in one region does not stop discovery in the
        // others.
        for (String region : regions) {
            try {
                collectCategoriesForRegion(requestProps, region, categories);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::discoverCategories():: Error in region " + region
                        + " - " + e.getMessage());
            }
        }

        for (String category : categories) {
            JSONObject node = new JSONObject();
            node.put("Category", category);
            categoryNodes.add(node);
        }

        AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverCategories():: Discovered " + categoryNodes.size()
                + " GuardDuty categories across " + regions.length + " region(s).");

        return categoryNodes;
    }

    /**
     * Aggregates distinct categories for every detector in the region. A single findings-statistics
     * call per detector with {@code groupBy=FINDING_TYPE} returns the bucket of every finding type
     * present in the detector — we then split on the colon and dedupe to derive the category set.
     */
    private void collectCategoriesForRegion(Properties requestProps, String region, Set<String> categories) {
        // A region whose detector listing fails gives no ids here, so it simply adds no
        // categories.
        List<String> detectorIds = GuardDutyApiUtil.listDetectors(requestProps, region);
        for (String detectorId : detectorIds) {
            // Each detector's errors are caught separately, so its siblings in the same region are
            // still processed.
            try {
                List<JSONObject> findingTypeStats = GuardDutyApiUtil.getFindingsStatisticsGrouped(
                        requestProps, region, detectorId, GuardDutyApiUtil.GROUP_BY_FINDING_TYPE, null);
                for (JSONObject item : findingTypeStats) {
                    String category = toCategory(item.optString(ITEM_FINDING_TYPE, ""));
                    if (StringUtils.isNotBlank(category)) {
                        categories.add(category);
                    }
                }
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::collectCategoriesForRegion():: Error for detector "
                        + detectorId + " in region " + region + " - " + e.getMessage());
            }
        }
    }

    private String toCategory(String findingType) {
        if (StringUtils.isBlank(findingType)) {
            return "";
        }
        // The category is the text before the first colon. A leading colon (index 0) or no colon
        // at all keeps the whole string. For example, "Recon:EC2/PortProbeUnprotectedPort" gives
        // "Recon".
        int separatorIndex = findingType.indexOf(CATEGORY_SEPARATOR);
        return separatorIndex > 0 ? findingType.substring(0, separatorIndex) : findingType;
    }
}
