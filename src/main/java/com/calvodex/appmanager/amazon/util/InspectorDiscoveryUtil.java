package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.AmazonInspectorConstants;
import com.calvodex.appmanager.amazon.util.InspectorApiUtil.Existence;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Inspector discovery: decides which finding types should be kept, based on whether the account has
 * at least one active finding of that type in some monitored region. A finding type whose probe failed
 * in some region without any region reporting a finding is kept rather than dropped.
 *
 * <p>The API calls live in {@link InspectorApiUtil}; only JSON is built here.
 */
public class InspectorDiscoveryUtil {

    private static final String LOG_PREFIX = "InspectorDiscoveryUtil";

    /**
     * Discovers one finding-type result per finding type that currently has an active finding in any
     * of the account's monitored regions (short-circuiting on the first hit), or whose probe could not
     * be verified.
     */
    public List<JSONObject> discoverFindingTypes(Properties props) {
        List<JSONObject> findingTypeNodes = new ArrayList<>();
        String[] regions = AWSUtil.getInstance().getAccountBasedRegions(props);
        // With no regions no probe runs, so an empty list is returned rather than keeping every
        // finding type as unverified.
        if (regions == null || regions.length == 0) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverFindingTypes():: No regions resolved for the account; nothing to discover.");
            return findingTypeNodes;
        }
        for (String findingType : AmazonInspectorConstants.FINDING_TYPES) {
            Existence outcome = probeFindingType(props, regions, findingType);
            if (outcome == Existence.EMPTY) {
                // Every region answered without error and reported nothing.
                AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverFindingTypes():: No active " + findingType
                        + " findings in any of the " + regions.length + " monitored region(s); the monitor will not be retained.");
                continue;
            }
            // ERROR falls through to the node creation below, so unverified finding types are kept
            // the same way as found ones.
            if (outcome == Existence.ERROR) {
                // A failed region means the zero is not conclusive, so the finding type is kept.
                AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverFindingTypes():: " + findingType + " could not be confirmed - one or more regions returned an error and none reported a finding. Retaining the monitor rather than risk deleting it on a failed sweep.");
            }
            JSONObject node = new JSONObject();
            node.put("FindingType", findingType);
            findingTypeNodes.add(node);
        }
        AMLog.logCloudMonitorInfo(LOG_PREFIX + "::discoverFindingTypes():: Discovered " + findingTypeNodes.size()
                + " of " + AmazonInspectorConstants.FINDING_TYPES.size() + " Inspector finding type(s) across " + regions.length + " region(s).");
        return findingTypeNodes;
    }

    /**
     * Probes every region and stops at the first that reports a finding. Failures do not stop the
     * sweep; if no region reports a finding and any region failed, ERROR is returned instead of EMPTY.
     */
    private Existence probeFindingType(Properties props, String[] regions, String findingType) {
        // Kept across the whole loop so one failing region turns an otherwise all-empty sweep into
        // ERROR.
        boolean sawError = false; // some region failed, so a zero elsewhere is not conclusive alone
        for (String region : regions) {
            // Exceptions are caught per region so one region's failure cannot stop the probes of
            // the remaining regions.
            try {
                Existence outcome = InspectorApiUtil.findingsExist(props, region, findingType);
                if (outcome == Existence.FOUND) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::probeFindingType():: " + findingType + " found in region " + region + "; skipping the remaining regions.");
                    return Existence.FOUND;
                }
                if (outcome == Existence.ERROR) {
                    sawError = true;
                }
            } catch (Exception e) {
                sawError = true;
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::probeFindingType():: Error probing " + findingType + " in region " + region + " - " + e.getMessage());
            }
        }
        // EMPTY only when every region answered without error and none reported a finding.
        return sawError ? Existence.ERROR : Existence.EMPTY;
    }
}
