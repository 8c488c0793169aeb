/*
 * Static helpers for IIS monitoring that turn raw string values from WinRM/WMI results and agent
 * JSON into parsed numbers, status messages and text records for collection. The two record
 * builders write either "KEY=value" lines or tables whose fields are separated by "\t|" and whose
 * rows sit between table start and end markers. buildWebsiteTable stores each site's availability
 * in the shared IISDataCollectionContext. appendAgentlessApplicationRow reads that map together
 * with the context's app pool availability, so the website table must be built before application
 * rows for those rows to see a down site. Result maps carrying an "ErrorMsg" key are treated as
 * failed and are either skipped or reported through the context.
 */
package com.adventnet.appmanager.server.framework.datacollection.iis;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Utility class for IIS Data Collector.
 */
public final class IISDataCollectorUtil {

    private IISDataCollectorUtil() {
    }

    /**
     * Returns an empty string if the value is null, else the value itself.
     */
    public static String checkAndAppendValue(String value) {
        // Used by the record builders so that a missing property becomes an empty field rather
        // than the text "null".
        return value == null ? "" : value;
    }

    /**
     * Converts bytes to MB (integer division).
     * Returns "N.D" if input is null, empty, or not a valid number.
     */
    public static String convertBytesToMB(String bytesStr) {
        if (bytesStr == null || bytesStr.isEmpty()) {
            return "N.D";
        }
        try {
            long bytes = Long.parseLong(bytesStr);
            // Integer division truncates: "1572864" (1.5 MB) gives "1" and anything under 1048576
            // gives "0"; a decimal such as "1.5" or a padded value such as " 10" throws and yields
            // "N.D".
            return String.valueOf(bytes / (1024 * 1024));
        } catch (NumberFormatException e) {
            return "N.D";
        }
    }

    /**
     * Parses a double value, returns 0.0 if the string is null or invalid.
     */
    public static double parseDoubleOrZero(String value) {
        if (value == null || value.isEmpty()) {
            return 0.0;
        }
        try {
            // Double.parseDouble ignores surrounding whitespace and also accepts "NaN" and
            // "Infinity", so those values come back as is rather than as 0.0.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Parses a long value, returns 0 if the string is null or invalid.
     */
    public static long parseLongOrZero(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            // A decimal such as "12.5" or a value outside the long range also lands here, so a
            // result of 0 cannot be told apart from a real zero.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Calculates hit percentage.
     * Returns "0" to prevent division by zero, formats as string.
     * 
     * @param hitsStr the hits value as string
     * @param missesStr the misses value as string
     * @param resourceID resource ID for logging
     * @return "" if invalid input, "0" if total is 0, otherwise the percentage
     */
    public static String calculateHitPercentage(String hitsStr, String missesStr, long resourceID) {
        try {
            // A missing counter gives an empty field rather than "0", so a blank cell is kept
            // apart from a genuine 0% rate.
            if (hitsStr == null || missesStr == null) {
                return "";
            }
            
            long hits = Long.parseLong(hitsStr);
            long misses = Long.parseLong(missesStr);
            long total = hits + misses;
            
            // Covers both a zero total and a negative one, so the division below never divides by
            // zero.
            if (total <= 0) {
                return "0";
            }
            
            // Multiplying before dividing keeps integer precision: hits=3, misses=1 gives 300/4 =
            // 75, while hits=2, misses=1 gives 200/3 = 66 (truncated, not rounded).
            long percentage = (hits * 100) / total;
            return String.valueOf(percentage);
        } catch (NumberFormatException e) {
            // Reached when either value is not a plain integer; the caller gets the same empty
            // field as for a missing counter.
            AMLog.debug("IISDataCollectorUtil::ResID=" + resourceID + 
                       "::calculateHitPercentage::NumberFormatException::hits=" + hitsStr + 
                       "::misses=" + missesStr);
            return "";
        }
    }

    /**
     * Checks if a status code is a valid response code (< 400) or one of the configured codes to check.
     */
    public static boolean isValidResponseCode(int responseCode) {
        // Codes 1 to 399 pass directly; any other code passes only if its decimal text appears in
        // the global config value, since the check is a plain substring test on that value.
        return (responseCode > 0 && responseCode < 400)
                || DBUtil.getGlobalConfigValue("am.iis.server.responsecodes.to.check")
                        .contains(String.valueOf(responseCode));
    }

    /**
     * Checks the given input argument and sets it to true / false depending upon whether the value exists in the input arguments.
     */
    public static boolean checkAndValidateInputArguments(Properties props, String inputArgument) {
        // A missing key defaults to false, and any value other than a case-insensitive "true" also
        // gives false.
        boolean result = Boolean.parseBoolean(props.getProperty(inputArgument, "false"));
        // Writes the normalized value back into the caller's Properties as "True" or "False", so
        // later readers of props see the capitalized form.
        props.setProperty(inputArgument, result ? "True" : "False");
        return result;
    }

    /**
     * Finds a WinRM instance whose "Name" property (or map key, if absent) matches the given name, ignoring case.
     */
    public static Properties findWinrmInstanceByExactName(Map<String, Object> winrmData, String instanceName) {
        if (winrmData == null || winrmData.isEmpty() || instanceName == null || instanceName.isEmpty()) {
            return null;
        }

        // Values that are not Properties are skipped; when several instances share a matching
        // name, the one met first in the map's iteration order wins.
        for (String key : winrmData.keySet()) {
            Object val = winrmData.get(key);
            if (val instanceof Properties) {
                Properties props = (Properties) val;
                // Falls back to the map key when the instance carries no "Name" property.
                String name = props.getProperty("Name", key);
                if (name.equalsIgnoreCase(instanceName)) {
                    return props;
                }
            }
        }

        return null;
    }

    /**
     * Gets the first valid Properties instance from a WinRM result map.
     */
    public static Properties firstInstance(Map<String, Object> winrmOutput) {
        // An "ErrorMsg" entry marks the whole result as failed, even if instances are also
        // present.
        if (winrmOutput == null || winrmOutput.isEmpty() || winrmOutput.containsKey("ErrorMsg")) {
            return null;
        }
        // Which instance counts as first depends on the map's iteration order, which a HashMap
        // does not fix.
        for (Object val : winrmOutput.values()) {
            if (val instanceof Properties) {
                return (Properties) val;
            }
        }
        return null;
    }

    /**
     * Converts the nested key of a JSON Object to properties.
     */
    public static Properties jsonSectionAsProperties(JSONObject parent, String key) {
        if (parent == null || !parent.has(key)) {
            return null;
        }
        // optJSONObject gives null when the value is not an object, so a key holding a string or
        // an array yields null, just like a missing key.
        JSONObject section = parent.optJSONObject(key);
        if (section == null || section.length() == 0) {
            return null;
        }
        Properties props = new Properties();
        for (String field : section.keySet()) {
            // Non-string values are stored as their text form (numbers, booleans, nested JSON),
            // and a JSON null becomes an empty string.
            props.setProperty(field, section.optString(field, ""));
        }
        return props;
    }

    /**
     * Gets the string value of a key exist in a json object else returns N.D.
     */
    public static String getAgentJsonValue(JSONObject jsonObj, String key) {
        // Uses the same "N.D" marker that convertBytesToMB returns for unusable input.
        return getAgentJsonValueOrDefault(jsonObj, key, "N.D");
    }

    /**
     * Gets the string value of a key exist in a json object else returns the default,
     * treating empty strings as missing.
     */
    public static String getAgentJsonValueOrDefault(JSONObject jsonObj, String key, String defaultValue) {
        // A JSON null counts as missing, the same as an absent key.
        if (jsonObj != null && jsonObj.has(key) && !jsonObj.isNull(key)) {
            // Numbers and booleans are turned into text, e.g. 42 becomes "42"; trimming makes a
            // whitespace-only value fall back to the default.
            String value = String.valueOf(jsonObj.get(key)).trim();
            if (!value.isEmpty()) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Gets the message to be displayed related to the returned value for the actions performed.
     */
    public static String getFormattedStatus(String status) {
        // Each of the six recognized statuses, matched case-insensitively, is replaced by its
        // localized message; any other text is passed through.
        String formattedStatus = status;
        if ("started".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.webclient.adminsynch.status1");
        } else if ("stopped".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("Stopped");
        } else if ("restarted".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.webclient.hyperv.vmaction.state.restarted");
        } else if ("recycled".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.iis.actions.status.recycled");
        } else if ("already started".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.vm.action.alreadystarted");
        } else if ("already stopped".equalsIgnoreCase(status)) {
            formattedStatus = FormatUtil.getString("am.vm.action.alreadystoped");
        } else {
            // Unrecognized text, such as an error message, is cut to its first 150 characters with
            // "..." appended, so a 200-character message shows 150 characters plus the ellipsis.
            formattedStatus = status.length() > 150 ? (status.substring(0, 150) + "...") : status;
        }
        return formattedStatus;
    }

    /**
     * Gets whether the returned status is a success status or not.
     */
    public static boolean isSuccessStatus(String status) {
        // Accepts the same six keywords that getFormattedStatus localizes, so the two methods must
        // be changed together.
        return "started".equalsIgnoreCase(status) ||
                "stopped".equalsIgnoreCase(status) ||
                "recycled".equalsIgnoreCase(status) ||
                "restarted".equalsIgnoreCase(status) ||
                "already started".equalsIgnoreCase(status) ||
                "already stopped".equalsIgnoreCase(status);
    }

    /**
     * Builds the Server-Stats/Cache stats record from ASP.NET and cache WinRM results.
     */
    public static String buildServerStatsRecord(Properties aspNetData, Properties cacheData, long resourceID) {
        StringBuilder toReturn = new StringBuilder();
        
        // The ASP.NET fields are written only when that result is present and free of errors;
        // otherwise the cache section below can still be written on its own.
        if (aspNetData != null && !aspNetData.isEmpty() && !aspNetData.containsKey("ErrorMsg")) {
            toReturn.append("REQUESTEXECUTIONTIME").append("=")
                .append(checkAndAppendValue(aspNetData.getProperty("RequestExecutionTime"))).append("\n");
            toReturn.append("REQUESTWAITTIME").append("=")
                .append(checkAndAppendValue(aspNetData.getProperty("RequestWaitTime"))).append("\n");
            toReturn.append("REQUESTSCURRENT").append("=")
                .append(checkAndAppendValue(aspNetData.getProperty("RequestsCurrent"))).append("\n");
            toReturn.append("REQUESTSQUEUED").append("=")
                .append(checkAndAppendValue(aspNetData.getProperty("RequestsQueued"))).append("\n");
            toReturn.append("REQUESTSREJECTED").append("=")
                .append(checkAndAppendValue(aspNetData.getProperty("RequestsRejected"))).append("\n");
        } else {
            AMLog.debug("IISDataCollectorUtil::ResID=" + resourceID + 
                       "::buildServerStatsRecord::ASP.NET data is empty or has errors");
        }

        // The cache section is judged separately, so either half of the record can be missing
        // while the other is still written.
        if (cacheData != null && !cacheData.isEmpty() && !cacheData.containsKey("ErrorMsg")) {
            // 1. Cache memory usage
            toReturn.append("FILECACHEMEMORYUSAGE").append("=")
                .append(checkAndAppendValue(cacheData.getProperty("CurrentFileCacheMemoryUsage"))).append("\n");
            
            // 2. Hit percentages, calculated from hits and misses
            String fileCacheHitsPct = calculateHitPercentage(
                    cacheData.getProperty("FileCacheHits"),
                    cacheData.getProperty("FileCacheMisses"),
                    resourceID);
            // Written even when the percentage is empty, which yields a line such as
            // "FILECACHEHITSPCT=" for a missing or unparsable counter.
            toReturn.append("FILECACHEHITSPCT").append("=").append(fileCacheHitsPct).append("\n");
            
            String metadataCacheHitsPct = calculateHitPercentage(
                    cacheData.getProperty("MetadataCacheHits"),
                    cacheData.getProperty("MetadataCacheMisses"),
                    resourceID);
            toReturn.append("METADATACACHEHITSPCT").append("=").append(metadataCacheHitsPct).append("\n");
            
            String uriCacheHitsPct = calculateHitPercentage(
                    cacheData.getProperty("URICacheHits"),
                    cacheData.getProperty("URICacheMisses"),
                    resourceID);
            toReturn.append("URICACHEHITSPCT").append("=").append(uriCacheHitsPct).append("\n");
        } else {
            AMLog.debug("IISDataCollectorUtil::ResID=" + resourceID +
                       "::buildServerStatsRecord::Cache data is empty or has errors");
        }
        
        // Empty when both inputs were missing or failed.
        return toReturn.toString();
    }

    /**
     * Builds the website table from winrm websites data.
     */
    public static String buildWebsiteTable(Hashtable websitesData, HashMap<String, String> siteBindings, WMIDataCollector wmiDC, IISDataCollectionContext ctx) {
        StringBuilder toReturn = new StringBuilder();
        if (websitesData != null && !websitesData.isEmpty()) {
            // ErrorMsg is checked before ErrorBuff; either one records a localized error on the
            // context and yields no table at all.
            if (websitesData.containsKey("ErrorMsg")) {
                String errorMsg = String.valueOf(websitesData.get("ErrorMsg"));
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.websites.exception", new String[] { WMIUtil.parseWMIErrorMessages(errorMsg) }), false);
                return "";
            } else if (websitesData.containsKey("ErrorBuff")) {
                String errorBuff = (String) websitesData.get("ErrorBuff");
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput.reason", new String[] { errorBuff }), false);
                return "";
            }

            // The header has 16 columns: name, binding, 12 counters, availability and message.
            // Each row below must write its fields in exactly this order.
            toReturn.append("<--table IIS-Website starts-->\n");
            toReturn.append("WEBSITENAME|BINDING|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|ANONYMOUSUSERS|NONANONYMOUSUSERS|CURRENTCONNECTIONS|MAXIMUMCONNECTIONS|CURRENTANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|custom_row_availability|custom_row_message\n");

            try {
                for (Object websiteDetails : websitesData.keySet()) {
                    // Each site is handled in its own try block, so one bad entry is skipped
                    // without losing the others. The cast and the uptime parse run before anything
                    // is appended, so a site that fails there leaves no partial row.
                    try {
                        String websiteName = websiteDetails.toString();
                        Properties siteProps = (Properties) websitesData.get(websiteName);
                        if (siteProps != null) {
                            // A site counts as up (1) only when ServiceUptime passes
                            // wmiDC.isNumber and parses to more than zero, e.g. "3600" gives 1,
                            // while "0" or a missing value gives 0.
                            int uptime = (wmiDC.isNumber(siteProps.getProperty("ServiceUptime")) && (Integer.parseInt(siteProps.getProperty("ServiceUptime")) > 0)) ? 1 : 0;
                            // A site with no known binding gets an empty binding field rather than
                            // being dropped.
                            String binding = siteBindings.getOrDefault(websiteName, "");
                            toReturn.append(websiteName).append("\t|")
                                    .append(binding).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("BytesSentPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("BytesReceivedPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("BytesTotalPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("FilesSentPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("FilesReceivedPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("FilesPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("AnonymousUsersPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("NonAnonymousUsersPersec"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("CurrentConnections"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("MaximumConnections"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("CurrentAnonymousUsers"))).append("\t|")
                                    .append(checkAndAppendValue(siteProps.getProperty("CurrentNonAnonymousUsers"))).append("\t|")
                                    .append(uptime).append("\t|");

                            // Records the site's availability as "1" or "0" so that
                            // appendAgentlessApplicationRow can mark applications under a down
                            // site as down.
                            ctx.getSiteAvailability().put(websiteName, String.valueOf(uptime));
                            if (uptime > 0) {
                                toReturn.append(FormatUtil.getString("am.iis.server.website.up.msg", new String[]{websiteName})).append("\n");
                            } else {
                                toReturn.append(FormatUtil.getString("am.iis.server.website.down.msg", new String[]{websiteName})).append("\n");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The end marker is written whenever data was present, even if every row failed,
            // giving a table with only a header.
            toReturn.append("<--table IIS-Website ends-->\n");
            return toReturn.toString();
        }
        // A null or empty map is reported as empty script output and also yields an empty string.
        ctx.setErrorMessages(FormatUtil.getString("am.iis.server.websites.emptyscriptoutput"), false);
        return "";
    }

    /**
     * Appends an application row whose availability follows its website and application pool.
     */
    public static void appendAgentlessApplicationRow(StringBuilder toReturn, String appName, String poolName, String siteName,
            String appProtocol, String appPath, IISDataCollectionContext ctx) {
        // A site or pool missing from the context defaults to "1", so only an explicit "0" marks
        // the application down.
        String siteStatus = ctx.getSiteAvailability().getOrDefault(siteName, "1");
        String poolStatus = ctx.getAppPoolAvailability().getOrDefault(poolName, "1");
        // Up only when both its site and its pool are up, e.g. site "1" and pool "0" give
        // availability "0" with the down message.
        boolean isUp = "1".equals(siteStatus) && "1".equals(poolStatus);
        String rowAvailability = isUp ? "1" : "0";
        String rowMessage = isUp ? FormatUtil.getString("am.iis.server.application.up.msg", new String[]{appName}) : FormatUtil.getString("am.iis.server.application.down.msg", new String[]{appName});
        toReturn.append(appName).append("\t|").append(poolName).append("\t|").append(siteName).append("\t|")
                .append(appProtocol).append("\t|")
                .append(appPath).append("\t|");
        // Fills the 23 metric columns this row has no values for with "N.D". This keeps the row at
        // 30 fields: 5 identity fields, 23 placeholders, availability and message. That count must
        // match the table header the caller writes.
        for (int j = 0; j < 23; j++) {
            toReturn.append("N.D").append("\t|");
        }
        toReturn.append(rowAvailability).append("\t|")
                .append(rowMessage).append("\n");
    }
}
