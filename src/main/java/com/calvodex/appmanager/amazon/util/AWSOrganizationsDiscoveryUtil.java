package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks the AWS Organizations tree and emits one node descriptor per organization Root
 * and Organizational Unit.
 * <p>
 * The walker uses the {@code organizations} JSON service:
 * <ol>
 *   <li>{@code ListRoots} returns the top-level roots.</li>
 *   <li>{@code ListOrganizationalUnitsForParent} recurses from each root.</li>
 * </ol>
 * Hard caps on OU depth (5), total node count (2000) and pages per parent (2000) keep the
 * result bounded on very large organizations.
 */
public class AWSOrganizationsDiscoveryUtil {

    private static final String SERVICE_NAME = "organizations";
    private static final String TARGET_PREFIX = "AWSOrganizationsV20161128.";
    private static final int MAX_OU_DEPTH = 5;        // bound on OU recursion
    private static final int MAX_NODE_COUNT = 2000;    // safety cap on total nodes (roots + OUs)
    private static final int PAGINATION_SAFETY_CAP = 2000; // per-parent NextToken iterations limit
    private static final int OU_PAGE_SIZE = 20;        // MaxResults for ListOrganizationalUnitsForParent

    private static final String NODE_TYPE_ROOT = "ROOT";
    private static final String NODE_TYPE_OU = "OU";

    private static final String KEY_ROOTS = "Roots";
    private static final String KEY_ORGANIZATIONAL_UNITS = "OrganizationalUnits";
    private static final String KEY_NEXT_TOKEN = "NextToken";

    public List<JSONObject> discoverOrganizationNodes(Properties monitorProps, String region) {
        List<JSONObject> nodes = new ArrayList<JSONObject>();

        JSONObject rootsResponse = invokeOrganizationsAPI(monitorProps, region, "ListRoots", new JSONObject());
        // A missing response and a response without a Roots array are treated alike: an empty list
        // is returned.
        JSONArray roots = (rootsResponse != null) ? rootsResponse.optJSONArray(KEY_ROOTS) : null;
        if (roots == null) {
            AMLog.logCloudMonitorInfo(
                    "AWSOrganizationsDiscoveryUtil::discoverOrganizationNodes():: No roots returned; nothing to discover.");
            return nodes;
        }

        for (int i = 0; i < roots.length(); i++) {
            JSONObject root = roots.getJSONObject(i);
            String rootId = root.optString("Id", "");
            nodes.add(buildNode(rootId, root.optString("Name", ""), root.optString("Arn", ""), NODE_TYPE_ROOT, ""));
            // OU recursion for one root finishes before the next root is added, so a root can be
            // dropped only by the node cap inside the walk, not here.
            walkOrganizationalUnits(monitorProps, region, rootId, 1, nodes);
        }
        return nodes;
    }

    /**
     * Recursively lists OUs under {@code parentId}. Each node is added to {@code nodes} and
     * the walker re-enters for the OU's children. Stops when:
     * <ul>
     *   <li>{@code currentDepth} exceeds {@link #MAX_OU_DEPTH};</li>
     *   <li>the total node count reaches {@link #MAX_NODE_COUNT};</li>
     *   <li>a NextToken repeats (guards against a pagination loop);</li>
     *   <li>{@link #PAGINATION_SAFETY_CAP} pages have been consumed for the current parent;</li>
     *   <li>{@code NextToken} is absent;</li>
     *   <li>an API call fails.</li>
     * </ul>
     */
    private void walkOrganizationalUnits(Properties monitorProps, String region, String parentId, int currentDepth, List<JSONObject> nodes) {
        // Roots enter at depth 1, so OUs up to five levels below a root are listed; a sixth-level
        // call returns before any API request.
        if (currentDepth > MAX_OU_DEPTH) {
            AMLog.logCloudMonitorInfo("AWSOrganizationsDiscoveryUtil::walkOrganizationalUnits():: Reached MAX_OU_DEPTH=" + MAX_OU_DEPTH
                    + " under parent " + parentId + "; not recursing further.");
            return;
        }
        String nextToken = null;
        // Track seen NextTokens to bail on a service-side loop instead of cycling forever.
        Set<String> seenTokens = new HashSet<String>();
        int pages = 0;
        do {
            JSONObject payload = new JSONObject();
            payload.put("ParentId", parentId);
            payload.put("MaxResults", OU_PAGE_SIZE);
            if (StringUtils.isNotBlank(nextToken)) {
                payload.put(KEY_NEXT_TOKEN, nextToken);
            }
            JSONObject response = invokeOrganizationsAPI(monitorProps, region, "ListOrganizationalUnitsForParent", payload);
            // A failed call ends this parent's listing but keeps every node already added; sibling
            // and ancestor walks continue.
            if (response == null) {
                return;
            }
            JSONArray ous = response.optJSONArray(KEY_ORGANIZATIONAL_UNITS);
            for (int j = 0; ous != null && j < ous.length(); j++) {
                // The cap is checked before each add, so the list never grows past 2000 even
                // across recursion, because every level shares the same list.
                if (nodes.size() >= MAX_NODE_COUNT) {
                    AMLog.logCloudMonitorInfo("AWSOrganizationsDiscoveryUtil::walkOrganizationalUnits():: Reached MAX_NODE_COUNT="
                            + MAX_NODE_COUNT + "; remaining OUs are not discovered.");
                    return;
                }
                JSONObject ou = ous.getJSONObject(j);
                String ouId = ou.optString("Id", "");
                nodes.add(buildNode(ouId, ou.optString("Name", ""), ou.optString("Arn", ""), NODE_TYPE_OU, parentId));
                // Depth-first: each OU's whole subtree is walked before its next sibling, so the
                // node cap can stop discovery partway through one branch.
                walkOrganizationalUnits(monitorProps, region, ouId, currentDepth + 1, nodes);
            }
            String newToken = response.optString(KEY_NEXT_TOKEN, null);
            // Set.add returns false for a token already seen, so a repeat ends this parent's
            // paging; blank tokens are never stored and simply end the loop.
            if (StringUtils.isNotBlank(newToken) && !seenTokens.add(newToken)) {
                AMLog.logCloudMonitorInfo("AWSOrganizationsDiscoveryUtil::walkOrganizationalUnits():: Repeated NextToken under parent "
                        + parentId + "; stopping pagination for this branch.");
                return;
            }
            nextToken = newToken;
        } while (StringUtils.isNotBlank(nextToken) && ++pages < PAGINATION_SAFETY_CAP);
        if (pages >= PAGINATION_SAFETY_CAP) {
            AMLog.logCloudMonitorInfo("AWSOrganizationsDiscoveryUtil::walkOrganizationalUnits():: Hit pagination safety cap under parent "
                    + parentId + "; remaining OUs are not discovered.");
        }
    }

    private JSONObject buildNode(String id, String name, String arn, String type, String parentId) {
        JSONObject node = new JSONObject();
        boolean isRoot = NODE_TYPE_ROOT.equals(type);
        // For ROOT nodes the account id read from the ARN
        // (arn:aws:organizations::<acct>:root/<org>/<root>) is appended to the display name.
        String orgId = extractOrganizationId(arn);
        String rootAcctId = extractAccountId(arn);
        node.put("Id", id);
        node.put("Name", isRoot ? appendAccountId(rootAcctId, name) : name);
        node.put("Arn", arn);
        node.put("Type", type);
        // Roots have no parent, so the literal ROOT is stored as their parent id, which lets
        // consumers tell them apart from OUs whose parent is an id.
        node.put("ParentId", isRoot ? NODE_TYPE_ROOT : parentId);
        node.put("OrganizationId", orgId);
        return node;
    }

    private String appendAccountId(String accountId, String name) {
        // Blank account ids leave the name as is; otherwise e.g. "Root" becomes "Root
        // (123456789012)".
        return StringUtils.isNotBlank(accountId) ? name + " (" + accountId + ")" : name;
    }

    private String extractAccountId(String arn) {
        if (StringUtils.isNotBlank(arn)) {
            String[] parts = arn.split(":");
            // ARN segment ordering: arn : aws : service : region : accountId : resource
            if (parts.length > 4 && StringUtils.isNotBlank(parts[4])) {
                return parts[4];
            }
        }
        return "";
    }

    /**
     * Parses an AWS Organizations ARN to extract the organization id (the "o-..." segment).
     * Examples:
     *   arn:aws:organizations::123456789012:organization/o-aabbccdd  -> "o-aabbccdd"
     *   arn:aws:organizations::123456789012:root/o-aabbccdd/r-1a2b     -> "o-aabbccdd"
     * Returns empty string if no organization segment found.
     */
    private String extractOrganizationId(String arn) {
        if (StringUtils.isNotBlank(arn)) {
            // The first slash segment starting with "o-" wins; the leading arn:... segment never
            // matches because it starts with "arn".
            String[] segments = arn.split("/");
            for (String segment : segments) {
                if (segment.startsWith("o-")) {
                    return segment;
                }
            }
        }
        return "";
    }

    private JSONObject invokeOrganizationsAPI(Properties monitorProps, String region, String operation, JSONObject payload) {
        APIRequests apiRequests = new APIRequests(SERVICE_NAME, "POST", "/",
                buildTargetHeaders(operation), new TreeMap(), "/");
        apiRequests.setResponseType("application/x-amz-json-1.1");
        apiRequests.setPayload(payload);
        Properties response = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);
        // Only the presence of a "response" key marks success; anything else is logged and
        // reported as null to callers.
        if (response.containsKey("response")) {
            return APIRequests.getResponseAsJSONObject(response.getProperty("response"));
        }
        AMLog.logCloudMonitorInfo("AWSOrganizationsDiscoveryUtil::invokeOrganizationsAPI():: " + operation + " failed in region " + region + ". Error - "
                + AWSUtil.parseErrorMessage(response));
        return null;
    }

    private static SortedMap<String, String> buildTargetHeaders(String operation) {
        SortedMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        // The Organizations JSON protocol selects the operation by this header, e.g.
        // AWSOrganizationsV20161128.ListRoots.
        headers.put("x-amz-target", TARGET_PREFIX + operation);
        return headers;
    }
}
