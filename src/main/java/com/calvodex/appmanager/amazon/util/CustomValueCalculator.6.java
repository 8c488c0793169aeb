package com.calvodex.appmanager.amazon.util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns raw AWS metric values into display strings, such as elapsed time,
 * EMR application lists, DLM policy details and WorkSpaces user pool
 * associations.
 */
public class CustomValueCalculator {

    String metricValue;
    Object valueObject;
    Properties monitorProps;
    Map<String, String> configMetrics;

    public String computeElapsedTimeFromTimestamp() {
        if (StringUtils.isBlank(metricValue)) {
            return null;
        }
        try {
            // The metric value is epoch seconds, possibly fractional, so it is scaled to
            // milliseconds before comparing with the clock. For example, "1700000000.5" becomes
            // 1700000000500.
            long creationEpochMillis = (long) (Double.parseDouble(metricValue) * 1000);
            // A timestamp in the future gives a negative difference. Every unit then stays at zero
            // or below, so the method falls through to a negative seconds string.
            long diffSeconds = (System.currentTimeMillis() - creationEpochMillis) / 1000;
            long days = diffSeconds / 86400;
            long hours = (diffSeconds % 86400) / 3600;
            // This takes the remainder modulo 3600 rather than modulo 86400, so whole hours are
            // already removed. For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1
            // second.
            long minutes = (diffSeconds % 3600) / 60;
            long seconds = diffSeconds % 60;
            StringBuilder elapsed = new StringBuilder();
            if (days > 0) {
                elapsed.append(days).append(days == 1 ? " day " : " days ");
            }
            if (hours > 0) {
                elapsed.append(hours).append(hours == 1 ? " hour " : " hours ");
            }
            if (minutes > 0) {
                elapsed.append(minutes).append(minutes == 1 ? " minute " : " minutes ");
            }
            // Seconds are always shown when nothing larger was appended, so an elapsed time of
            // zero reads "0 seconds" rather than an empty string.
            if (elapsed.length() == 0 || seconds > 0) {
                elapsed.append(seconds).append(seconds == 1 ? " second" : " seconds");
            }
            // Each unit ends with a trailing space, and trimming removes the one left after the
            // last unit.
            return elapsed.toString().trim();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::computeElapsedTimeFromTimestamp()::Error computing elapsed time. Error - " + e.getMessage());
            return null;
        }
    }

    public String getEMRApplicationsWithVersion() {
        try {
            // An absent or literal empty array yields null rather than an empty display string.
            // Any other text is parsed, and a parse failure also yields null.
            if (metricValue == null || "[]".equals(metricValue)) {
                return null;
            }
            JSONArray applications = new JSONArray(metricValue);
            StringJoiner joinedList = new StringJoiner(", ");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject application = applications.optJSONObject(i);
                if (application == null) {
                    continue;
                }
                String name = StringUtils.trimToEmpty(application.optString("Name"));
                String version = StringUtils.trimToEmpty(application.optString("Version"));
                if (StringUtils.isBlank(name)) {
                    continue;
                }
                joinedList.add(StringUtils.isBlank(version) ? name : name + " " + version);
            }
            // The joined list replaces metricValue so that trimStringToColumnLimit works on the
            // display string. Each entry looks like "Spark 3.4.1", or just the name when there is
            // no version.
            metricValue = joinedList.toString();
            return StringUtils.isNotBlank(metricValue) ? trimStringToColumnLimit() : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getEMRApplicationsWithVersion()::Error getting EMR application details. Error - " + e.getMessage());
            return null;
        }

    }

    public String getJSONArraySize() {
        try {
            // Null and an empty array both count as zero. Text that cannot be parsed also reports
            // "0" through the catch block, not an error.
            if (metricValue == null || "[]".equals(metricValue)) {
                return "0";
            }
            JSONArray array = new JSONArray(metricValue);
            return String.valueOf(array.length());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArraySize()::Error getting array size. Error - " + e.getMessage());
            return "0";
        }
    }

    public String getEMRStepDuration() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }
            JSONObject step = (JSONObject) valueObject;
            // The timestamps are read from Status.Timeline when it is present. Otherwise they are
            // read from the top level of the step object itself.
            JSONObject timeline = step.optJSONObject("Status");
            if (timeline != null) {
                timeline = timeline.optJSONObject("Timeline");
            }
            if (timeline == null) {
                timeline = step;
            }
            double startTime = timeline.optDouble("StartDateTime", 0);
            double endTime = timeline.optDouble("EndDateTime", 0);
            // Values arrive as epoch seconds, possibly fractional. A start or end that is missing,
            // zero or negative, or an end earlier than the start, yields null rather than a zero
            // or negative duration.
            if (!(startTime > 0) || !(endTime > 0) || !(endTime >= startTime)) {
                return null;
            }
            long durationSeconds = (long) (endTime - startTime);
            return String.valueOf(durationSeconds);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getEMRStepDuration()::Error - " + e.getMessage());
            return null;
        }
    }

    public Object filterWorkSpacesApplicationUserPoolUsers() {
        try {
            // This method mutates the caller's map in place, and the return value is always null.
            // The cast is unchecked, so a map of another shape fails inside the lambda and is only
            // logged.
            Map<String, Map<String, String>> userRows = (Map<String, Map<String, String>>) valueObject;
            Map<String, Map<String, String>> associatedUsers = getWorkSpacesApplicationAssociatedUsers();
            // When the associations cannot be determined, every row is dropped, so no user is
            // reported as belonging to the pool.
            if (associatedUsers == null) {
                userRows.clear();
                return null;
            }
            userRows.entrySet().removeIf(entry -> {
                Map<String, String> userRow = entry.getValue();
                // Rows are keyed to associations by the user's e-mail, matched against the
                // UserName field of each association. A row is kept only when an association
                // exists.
                String userEmail = userRow.get("UserEmail");
                Map<String, String> associationRow = associatedUsers.get(userEmail);
                if (associationRow == null) {
                    return true;
                }
                // The association's authentication type overrides the row's own value. The row
                // keeps its existing value only if the association lacks the key.
                userRow.put("UserPoolAuthenticationType", associationRow.getOrDefault("AuthenticationType", userRow.get("UserPoolAuthenticationType")));
                userRow.put("UserPoolSendEmailNotification", associationRow.getOrDefault("SendEmailNotification", "N.D"));
                return false;
            });
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::filterWorkSpacesApplicationUserPoolUsers()::Error filtering user pool rows. Error - " + e.getMessage());
        }
        return null;
    }

    private Map<String, Map<String, String>> getWorkSpacesApplicationAssociatedUsers() {
        String stackName = configMetrics.get("AssociatedStackName");
        String region = monitorProps.getProperty("REGION");
        // Both the associated stack name and the monitor region are needed for the API call. If
        // either is blank, the result is null, which the caller treats as removing every user.
        if (StringUtils.isBlank(stackName) || StringUtils.isBlank(region)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationAssociatedUsers()::Skipping due to missing stackName or region.");
            return null;
        }
        try {
            Map<String, Map<String, String>> associatedUsers = new LinkedHashMap<>();
            // A failure partway through paging returns the users gathered so far, because
            // addAssociatedUsersForStack logs the error and returns without throwing.
            addAssociatedUsersForStack(stackName, region, associatedUsers);
            return associatedUsers;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationAssociatedUsers()::Error fetching associated users. Error - " + e.getMessage());
            return null;
        }
    }

    private void addAssociatedUsersForStack(String stackName, String region, Map<String, Map<String, String>> associatedUsers) {
        if (StringUtils.isBlank(stackName)) {
            return;
        }
        String nextToken = null;
        // This loop pages through the results 25 at a time and stops when the response has no
        // NextToken. A null response or an exception ends the loop early and keeps the entries
        // already added.
        do {
            try {
                JSONObject payload = new JSONObject();
                payload.put("StackName", stackName);
                payload.put("MaxResults", 25);
                if (StringUtils.isNotBlank(nextToken)) {
                    payload.put("NextToken", nextToken);
                }
                JSONObject response = getWorkSpacesApplicationJSONResponse("DescribeUserStackAssociations", payload, region);
                if (response == null) {
                    return;
                }
                JSONArray associations = response.optJSONArray("UserStackAssociations");
                if (associations != null) {
                    for (int i = 0; i < associations.length(); i++) {
                        // A malformed entry is skipped on its own, so one bad association does not
                        // drop the rest of the page.
                        try {
                            JSONObject association = associations.optJSONObject(i);
                            if (association == null) {
                                continue;
                            }
                            String userName = association.optString("UserName");
                            if (StringUtils.isBlank(userName)) {
                                continue;
                            }
                            // If a user name appears more than once, the later association
                            // overwrites the earlier values in the same map.
                            Map<String, String> userAssociation = associatedUsers.computeIfAbsent(userName, key -> new LinkedHashMap<>());
                            userAssociation.put("AuthenticationType", association.optString("AuthenticationType", "N.D"));
                            // Only a present key yields Enabled or Disabled. An absent key yields
                            // "N.D" rather than being read as false.
                            String sendEmailNotification = association.has("SendEmailNotification")
                                    ? setEnabledDisabledForBooleanValue(association.optBoolean("SendEmailNotification"))
                                    : "N.D";
                            userAssociation.put("SendEmailNotification", sendEmailNotification);
                        } catch (Exception e) {
                            AMLog.logCloudMonitorDebug("CustomValueCalculator::addAssociatedUsersForStack()::Error processing association at index " + i + ". Error - " + e.getMessage());
                        }
                    }
                }
                // Passing null as the default makes a missing token end the loop instead of
                // sending an empty token.
                nextToken = response.optString("NextToken", null);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::addAssociatedUsersForStack()::Error fetching associated users for stack " + stackName + ". Error - " + e.getMessage());
                return;
            }
        } while (StringUtils.isNotBlank(nextToken));
    }

    private JSONObject getWorkSpacesApplicationJSONResponse(String operation, JSONObject payload, String region) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        // WorkSpaces Applications is called through the appstream endpoint, with the operation
        // selected by the x-amz-target header.
        headers.put("x-amz-target", "PhotonAdminProxyService." + operation);
        APIRequests apiRequest = new APIRequests("appstream", "POST", "/", headers, new TreeMap(), "/");
        apiRequest.setResponseType("application/x-amz-json-1.1");
        apiRequest.setPayload(payload);
        Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
        String response = responseProps.getProperty("response");
        if (StringUtils.isBlank(response)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationJSONResponse()::Empty response for operation=" + operation);
            return null;
        }
        // A body that is not valid JSON throws here. The caller's catch block logs the error and
        // stops paging.
        return new JSONObject(response);
    }

    private String setEnabledDisabledForBooleanValue(boolean value) {
        return value ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
    }

    private JSONArray getJSONArrayFromCurrentValue() {
        // An already-parsed array is preferred over the string form. Blank text gives an empty
        // array, and invalid text throws to the caller.
        if (valueObject instanceof JSONArray) {
            return (JSONArray) valueObject;
        }
        if (StringUtils.isNotBlank(metricValue)) {
            return new JSONArray(metricValue);
        }
        return new JSONArray();
    }

    public String getJSONArrayItemCount() {
        try {
            return String.valueOf(getJSONArrayFromCurrentValue().length());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArrayItemCount()::Error fetching JSON array count. Error - " + e.getMessage());
            return "0";
        }
    }

    public String getNodeTypeFromArgs() {
        String nodeType = monitorProps != null ? monitorProps.getProperty("NodeType") : null;
        return nodeType;
    }

    public String getParentNodeIdFromArgs() {
        String parentNodeId = monitorProps != null ? monitorProps.getProperty("ParentNodeId") : null;
        return parentNodeId;
    }

    public String countAccountsJoinedInLast24Hours() {
        int newlyAddedCount = 0;

        try {
            JSONArray accounts = getJSONArrayFromCurrentValue();
            // The cutoff is in epoch seconds, matching JoinedTimestamp. Accounts without a
            // timestamp read as 0, so they are never counted.
            long cutoffEpochSeconds = System.currentTimeMillis() / 1000 - 86400L;

            for (int accountIndex = 0; accountIndex < accounts.length(); accountIndex++) {
                JSONObject account = accounts.optJSONObject(accountIndex);
                if (account != null && account.optDouble("JoinedTimestamp", 0D) >= cutoffEpochSeconds) {
                    newlyAddedCount++;
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::countAccountsJoinedInLast24Hours()::Error counting newly added accounts. Error - " + e.getMessage());
        }
        return String.valueOf(newlyAddedCount);
    }

    private JSONArray getDLMArray() {
        try {
            // The literal text "null" is treated like a blank value, and both become an empty
            // array. Text that is not an array is logged and also gives an empty array.
            if (StringUtils.isNotBlank(metricValue)
                    && !"null".equalsIgnoreCase(metricValue.trim())) {
                return new JSONArray(metricValue.trim());
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMArray()::Not a JSON array::value=" + metricValue + "::Error - " + e.getMessage());
        }
        return new JSONArray();
    }

    private String formatDLMIntervalUnit(String unit) {
        if (StringUtils.isBlank(unit)) {
            return unit;
        }
        // This converts to title case, so "DAYS" becomes "Days". It assumes a non-blank unit of at
        // least one character, which the blank check above ensures.
        return unit.substring(0, 1).toUpperCase() + unit.substring(1).toLowerCase();
    }

    public String getDLMPolicyDisplayName() {
        String policyId = metricValue;
        try {
            // The display name falls back to the PolicyId, and then to the raw metric value,
            // whenever there is no non-blank Name tag.
            if (!(valueObject instanceof JSONObject)) {
                return policyId;
            }
            JSONObject policy = (JSONObject) valueObject;
            policyId = policy.optString("PolicyId", policyId);
            JSONObject tags = policy.optJSONObject("Tags");
            if (tags == null) {
                return policyId;
            }
            String name = tags.optString("Name", null);
            if (!StringUtils.isNotBlank(name)) {
                return policyId;
            }
            return name;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMPolicyDisplayName()::Error reading Name tag. Error - " + e.getMessage());
            return policyId;
        }
    }

    public String getDLMTargetTags() {
        try {
            JSONArray tags = getDLMArray();
            StringJoiner joiner = new StringJoiner(", ");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                if (tag == null) {
                    continue;
                }
                String key = tag.optString("Key", "");
                if (!StringUtils.isNotBlank(key)) {
                    continue;
                }
                joiner.add(key + "=" + tag.optString("Value", ""));
            }
            String result = joiner.toString();
            // The result is cut to 250 characters, and the cut can fall in the middle of a
            // key=value pair.
            if (result.length() > 250) {
                result = result.substring(0, 250);
            }
            return StringUtils.isNotBlank(result) ? result : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMTargetTags()::Error rendering target tags. Error - " + e.getMessage());
            return null;
        }
    }

    public String getDLMScheduleFrequency() {
        try {
            if (StringUtils.isBlank(metricValue)) {
                return null;
            }
            JSONObject createRule = new JSONObject(metricValue.trim());
            String cron = createRule.optString("CronExpression", null);
            // A cron expression takes priority over an interval, and it is returned verbatim.
            if (StringUtils.isNotBlank(cron)) {
                return cron;
            }
            int interval = createRule.optInt("Interval", 0);
            String unit = createRule.optString("IntervalUnit", "");
            if (interval <= 0) {
                return null;
            }
            return StringUtils.isNotBlank(unit)
                    ? "Every " + interval + " " + formatDLMIntervalUnit(unit)
                    : "Every " + interval;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMScheduleFrequency()::Error parsing CreateRule. Error - " + e.getMessage());
            return null;
        }
    }

    public String getDLMRetentionPeriod() {
        try {
            if (StringUtils.isBlank(metricValue)) {
                return null;
            }
            JSONObject retainRule = new JSONObject(metricValue.trim());
            int count = retainRule.optInt("Count", 0);
            // A count-based retention rule wins over an interval-based one. For example, Count 7
            // gives "7 snapshots".
            if (count > 0) {
                return count + " snapshots";
            }
            int interval = retainRule.optInt("Interval", 0);
            String unit = retainRule.optString("IntervalUnit", "");
            if (interval <= 0) {
                return null;
            }
            return StringUtils.isNotBlank(unit)
                    ? interval + " " + formatDLMIntervalUnit(unit)
                    : String.valueOf(interval);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMRetentionPeriod()::Error parsing RetainRule. Error - " + e.getMessage());
            return null;
        }
    }

    public String getDLMCrossRegionCopyTargets() {
        try {
            JSONArray rules = getDLMArray();
            StringJoiner joiner = new StringJoiner(", ");
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    continue;
                }
                String target = rule.optString("Target", null);
                if (StringUtils.isBlank(target)) {
                    // Either the Target or the TargetRegion field names the destination, with
                    // Target checked first.
                    target = rule.optString("TargetRegion", null);
                }
                if (StringUtils.isBlank(target)) {
                    continue;
                }
                JSONObject retain = rule.optJSONObject("RetainRule");
                if (retain != null) {
                    int interval = retain.optInt("Interval", 0);
                    String unit = retain.optString("IntervalUnit", "");
                    if (interval > 0) {
                        // When the rule has a positive retention interval, it is appended to the
                        // target. For example, "us-west-2 (7 Days)".
                        joiner.add(target + " (" + interval + (StringUtils.isNotBlank(unit) ? " " + formatDLMIntervalUnit(unit) : "") + ")");
                        continue;
                    }
                }
                joiner.add(target);
            }
            String result = joiner.toString();
            if (result.length() > 250) {
                result = result.substring(0, 250);
            }
            return StringUtils.isNotBlank(result) ? result : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMCrossRegionCopyTargets()::Error rendering copy targets. Error - " + e.getMessage());
            return null;
        }
    }

    public String getDLMCrossRegionCopyState() {
        try {
            JSONArray array = getDLMArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject element = array.optJSONObject(i);
                if (element == null) {
                    continue;
                }
                JSONArray nested = element.optJSONArray("CrossRegionCopyRules");
                // The method accepts either policy details that carry nested CrossRegionCopyRules
                // or a bare list of copy rules.
                if (nested != null && !nested.isEmpty()) {
                    return "Enabled";
                }
                if (StringUtils.isNotBlank(element.optString("Target", null))
                        || StringUtils.isNotBlank(element.optString("TargetRegion", null))) {
                    return "Enabled";
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMCrossRegionCopyState()::Error, failing open. Error - " + e.getMessage());
            // Errors report Enabled, as the log message says.
            return "Enabled";
        }
    }

    public String getDLMArchivalState() {
        try {
            JSONArray schedules = getDLMArray();
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.optJSONObject(i);
                if (schedule != null && schedule.optJSONObject("ArchiveRule") != null) {
                    return "Enabled";
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMArchivalState()::Error, failing open. Error - " + e.getMessage());
            return "Enabled";
        }
    }

    public String getDLMScriptExecutionState() {
        return getDLMScriptState(false);
    }

    public String getDLMVSSBackupState() {
        return getDLMScriptState(true);
    }

    private String getDLMScriptState(boolean wantVSS) {
        String method = wantVSS ? "getDLMVSSBackupState" : "getDLMScriptExecutionState";
        try {
            JSONArray schedules = getDLMArray();
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.optJSONObject(i);
                if (schedule == null) {
                    continue;
                }
                JSONObject createRule = schedule.optJSONObject("CreateRule");
                if (createRule == null) {
                    continue;
                }
                JSONArray scripts = createRule.optJSONArray("Scripts");
                if (scripts == null) {
                    continue;
                }
                for (int j = 0; j < scripts.length(); j++) {
                    JSONObject script = scripts.optJSONObject(j);
                    if (script == null) {
                        continue;
                    }
                    // Only the AWS_VSS_BACKUP handler counts as VSS, compared without regard to
                    // case. Any other handler counts as script execution. The first script of the
                    // wanted kind returns Enabled.
                    boolean isVSS = "AWS_VSS_BACKUP".equalsIgnoreCase(script.optString("ExecutionHandler", ""));
                    if (isVSS == wantVSS) {
                        return "Enabled";
                    }
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + method + "()::Error, failing open. Error - " + e.getMessage());
            return "Enabled";
        }
    }

    public String getEnabledStatusForJSONArray() {
        return isCurrentJSONArrayNonEmpty() ? "Enabled" : "Not Enabled";
    }

    public String getActiveStatusForJSONArray() {
        return isCurrentJSONArrayNonEmpty() ? "Active" : "Inactive";
    }

    private boolean isCurrentJSONArrayNonEmpty() {
        try {
            return getJSONArrayFromCurrentValue().length() > 0;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::isCurrentJSONArrayNonEmpty()::Unable to read JSON array, treating as empty. Error - " + e.getMessage());
            return false;
        }
    }

    public String getDestinationArnFromEmbeddedJSON() {
        return getFieldFromEmbeddedJSON("DestinationArn");
    }

    public String getFilterPatternFromEmbeddedJSON() {
        String pattern = getFieldFromEmbeddedJSON("FilterPattern");
        // "N.D" passes through unchanged, and only a blank pattern is shown as "-".
        if ("N.D".equals(pattern)) {
            return pattern;
        }
        return StringUtils.isBlank(pattern) ? "-" : pattern;
    }

}
