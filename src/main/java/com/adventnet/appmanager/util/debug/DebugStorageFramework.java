/*
 * Builds debug content as text, stores it through DebugStorageDAO and hands back a link the web
 * client can show next to monitor data. Every public store variant ends in storeWithType. That
 * method converts the content to text, derives a numeric module id, inserts the row and wraps the
 * returned URL in an HTML anchor. The map and table variants serialise their input to JSON first.
 * The file, directory and process helpers build HTML tables first, and saveThreadDump inserts
 * directly and returns the bare URL. Failures are logged and turned into an empty string rather
 * than thrown, except where a loop runs outside any try block.
 */
package com.adventnet.appmanager.util.debug;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds only static methods and keeps no mutable state, so concurrent callers share nothing but
 * the DAO and the utilities it calls.
 */
public class DebugStorageFramework {

    private static final String LOG_PREFIX = "DebugStorageFramework";
    /**
     * Global configuration key read by isDbStorageEnabled; no store method in this class reads it,
     * so storing happens whether or not the flag is set.
     */
    private static final String STORAGE_MODE_CONFIG_KEY = "am.webclient.debug.info.db.storage";

    /**
     * Store debug content and return an HTML anchor tag with the viewing URL.
     * The moduleType is resolved automatically from the resourceId.
     *
     * @param content     the debug content AS-IS (String, StringBuffer, or any object)
     * @param resourceId  the monitor resource ID (numeric) or resourceId_subkey format
     * @param linkText    the display text for the link (e.g., "View Resource Details")
     * @return an HTML anchor tag string (e.g., "&nbsp;<a class='staticlinks-red' href='URL' target='_blank'>text</a>"),
     *         or empty string on failure
     */
    public static String store(Object content, String resourceId, String linkText) {
        // resourceId is required here because it drives the type lookup; storeWithType on its own
        // accepts a null id and stores it under module id 0.
        if (content == null || resourceId == null) {
            AMLog.debug(LOG_PREFIX + " :: store :: Content or resourceId is null");
            return "";
        }
        // Resolution never throws and falls back to "Unknown", so a store call with an
        // unresolvable id still goes ahead.
        String moduleType = resolveModuleType(resourceId);
        return storeWithType(content, resourceId, moduleType, linkText);
    }

    /**
     * Store debug content with an explicit module type string.
     * Use this when the caller already knows the type name and wants to skip resolution.
     *
     * @param content     the debug content AS-IS (String, StringBuffer, or any object)
     * @param resourceId  the monitor resource ID (numeric) or resourceId_subkey format
     * @param moduleType  the explicit module type name
     * @param linkText    the display text for the link
     * @return an HTML anchor tag string, or empty string on failure
     */
    public static String storeWithType(Object content, String resourceId, String moduleType, String linkText) {
        if (content == null) {
            AMLog.debug(LOG_PREFIX + " :: storeWithType :: Content is null");
            return "";
        }

        try {
            // Every non-null input ends up as its toString text, so a caller passing a collection
            // stores its printed form.
            String contentStr = convertToString(content);

            // An empty string is rejected so the DAO is never asked to store a row with no
            // content.
            if (contentStr == null || contentStr.isEmpty()) {
                AMLog.debug(LOG_PREFIX + " :: storeWithType :: Converted content is empty");
                return "";
            }

            // Only the digits before the first underscore become the module id; "1416284_someKey"
            // gives 1416284, and anything unparsable gives 0.
            long moduleId = extractNumericId(resourceId);
            // An explicit empty type is stored as "Unknown", matching the fallback of
            // resolveModuleType.
            if (moduleType == null || moduleType.isEmpty()) {
                moduleType = "Unknown";
            }
            // The DAO returns a relative URL, or null when the insert fails, which becomes an
            // empty result for the caller.
            String dbUrl = DebugStorageDAO.insertDebugResponseAndGetUrl(moduleId, moduleType, contentStr);
            if (dbUrl == null) {
                AMLog.debug(LOG_PREFIX + " :: storeWithType :: DB insert failed for moduleType=" + moduleType);
                return "";
            }

            // The server base URL is prepended here so the anchor works from any page;
            // saveThreadDump skips this step and the anchor.
            String fullUrl = getServerUrl() + dbUrl;
            String anchorTag = generateAnchorTag(fullUrl, linkText);

            AMLog.debug(LOG_PREFIX + " :: storeWithType :: Success for moduleType=" + moduleType + ", moduleId=" + moduleId);
            return anchorTag;

        } catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: storeWithType :: Exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * Store a key-value map as JSON and return an HTML anchor tag.
     * The moduleType is resolved automatically from the resourceId.
     *
     * @param dataMap    the key-value data to store
     * @param resourceId the monitor resource ID or resourceId_subkey format
     * @param linkText   the display text for the link
     * @return an HTML anchor tag string, or empty string on failure
     */
    public static String storeMap(Map<String, Object> dataMap, String resourceId, String linkText) {
        // An empty map is treated like a null one, so no "{}" row is ever written.
        if (dataMap == null || dataMap.isEmpty()) {
            AMLog.debug(LOG_PREFIX + " :: storeMap :: Data map is null or empty");
            return "";
        }

        // Type resolution happens before the map variant re-checks its input, so a lookup may run
        // even when the map is later rejected.
        String moduleType = resolveModuleType(resourceId);
        return storeMapWithType(dataMap, resourceId, moduleType, linkText);
    }

    /**
     * Store a key-value map as JSON with an explicit module type.
     *
     * @param dataMap     the key-value data to store
     * @param resourceId  the monitor resource ID or resourceId_subkey format
     * @param moduleType  the explicit module type name
     * @param linkText    the display text for the link
     * @return an HTML anchor tag string, or empty string on failure
     */
    public static String storeMapWithType(Map<String, Object> dataMap, String resourceId, String moduleType, String linkText) {
        // Silent rejection, unlike the logged checks in the other entry points.
        if (dataMap == null || dataMap.isEmpty()) {
            return "";
        }

        // Hand-built JSON object with entries in the map's iteration order;
        // {"a":1,"b":true,"c":"x","d":null} is a typical result.
        StringBuilder json = new StringBuilder();
        json.append("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            if (!first) {
                json.append(",");
            }
            first = false;

            // A null key passes through escapeJson as an empty string, so it becomes the key "".
            json.append("\"").append(escapeJson(entry.getKey())).append("\":");

            Object value = entry.getValue();
            if (value == null) {
                json.append("null");
            } else if (value instanceof Number || value instanceof Boolean) {
                json.append(value);
            } else {
                json.append("\"").append(escapeJson(String.valueOf(value))).append("\"");
            }
        }
        json.append("}");

        // The JSON is stored as plain text, so the stored row carries no marker of being JSON
        // apart from its content.
        return storeWithType(json.toString(), resourceId, moduleType, linkText);
    }

    /**
     * Store a list of rows (table data) as JSON and return an HTML anchor tag.
     * The moduleType is resolved automatically from the resourceId.
     *
     * @param headers    the column headers
     * @param rows       the row data (list of list of strings)
     * @param resourceId the monitor resource ID or resourceId_subkey format
     * @param linkText   the display text for the link
     * @return an HTML anchor tag string, or empty string on failure
     */
    public static String storeTable(List<String> headers, List<List<String>> rows, String resourceId, String linkText) {
        // No input check happens here; resolveModuleType copes with a null id, and the table
        // checks follow in storeTableWithType.
        String moduleType = resolveModuleType(resourceId);
        return storeTableWithType(headers, rows, resourceId, moduleType, linkText);
    }

    /**
     * Store a list of rows (table data) as JSON with an explicit module type.
     *
     * @param headers     the column headers
     * @param rows        the row data (list of list of strings)
     * @param resourceId  the monitor resource ID or resourceId_subkey format
     * @param moduleType  the explicit module type name
     * @param linkText    the display text for the link
     * @return an HTML anchor tag string, or empty string on failure
     */
    public static String storeTableWithType(List<String> headers, List<List<String>> rows, String resourceId, String moduleType, String linkText) {
        // Empty headers are rejected, but an empty rows list is allowed and yields
        // {"type":"table","headers":["A"],"rows":[]}.
        if (headers == null || headers.isEmpty() || rows == null) {
            AMLog.debug(LOG_PREFIX + " :: storeTableWithType :: Headers or rows is null/empty");
            return "";
        }

        StringBuilder json = new StringBuilder();
        // The "type":"table" field lets the stored JSON be told apart from a flat map stored by
        // storeMapWithType.
        json.append("{\"type\":\"table\",\"headers\":[");
        for (int i = 0; i < headers.size(); i++) {
            if (i > 0) {
                json.append(",");
            }
            json.append("\"").append(escapeJson(headers.get(i))).append("\"");
        }
        json.append("],\"rows\":[");
        // Rows are not padded or trimmed to the header count; a row with three cells under two
        // headers is stored with three.
        for (int r = 0; r < rows.size(); r++) {
            if (r > 0) {
                json.append(",");
            }
            json.append("[");
            // A null row throws here, and because this loop runs before storeWithType's try block
            // the exception reaches the caller.
            List<String> row = rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                if (c > 0) {
                    json.append(",");
                }
                String cell = row.get(c);
                // Null cells are stored as empty strings, so every cell is a JSON string and never
                // JSON null.
                json.append("\"").append(escapeJson(cell != null ? cell : "")).append("\"");
            }
            json.append("]");
        }
        json.append("]}");

        return storeWithType(json.toString(), resourceId, moduleType, linkText);
    }

    /**
     * Retrieve stored debug content rendered for display.
     * Returns the content with module type context.
     *
     * @param htmlKey the debug info key from the request parameter
     * @return a String array containing [content, moduleType], or null if not found
     */
    public static String[] getRenderedContentWithType(int htmlKey) {
        // The DAO returns the stored text in slot 0 and, when present, the module type in slot 1.
        String[] result = DebugStorageDAO.selectDebugContentWithType(htmlKey);
        if (result == null || result.length < 1 || result[0] == null) {
            AMLog.debug(LOG_PREFIX + " :: getRenderedContentWithType :: No content found for key=" + htmlKey);
            return null;
        }
        // A one-element result means no type was returned, and the renderer then gets null as the
        // type.
        String moduleType = result.length > 1 ? result[1] : null;
        // Only the content is rendered; the type is passed back unchanged so the caller can label
        // the page.
        return new String[] { DebugContentRenderer.renderContent(result[0], moduleType), moduleType };
    }

    /**
     * Resolve the monitor type name from resourceId using existing DBUtil utilities.
     * Falls back to the action profile name (from AM_ACTIONPROFILE).
     */
    private static String resolveModuleType(String resourceId) {
        // Both null and empty ids skip the database entirely.
        if (resourceId == null || resourceId.isEmpty()) {
            return "Unknown";
        }
        try {
            String numericId = resourceId;
            // The same prefix rule as extractNumericId applies: text up to the first underscore,
            // so "42_disk" looks up 42.
            if (resourceId.contains("_")) {
                numericId = resourceId.substring(0, resourceId.indexOf("_"));
            }
            // A non-numeric prefix such as a display name throws here and is caught below, giving
            // "Unknown".
            long resId = Long.parseLong(numericId.trim());

            // The monitor type name is tried first; only when it is null or empty is the id tried
            // as an action profile id.
            String displayName = DBUtil.getMonitorTypeNameforResourceID(resId);
            if (displayName != null && !displayName.isEmpty()) {
                return displayName;
            }

            // The same number is reused as an action id, so an id that matches no monitor can
            // still be labelled by an action profile's name.
            displayName = resolveActionName(resId);
            if (displayName != null && !displayName.isEmpty()) {
                return displayName;
            }

            return "Unknown";
        } catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: resolveModuleType :: Failed to resolve type for resourceId=" + resourceId + ", error=" + e.getMessage());
            return "Unknown";
        }
    }

    /**
     * Resolve the action profile name from an actionId.
     *
     * @param actionId the action ID to look up
     * @return the action profile name, or null if not found
     */
    private static String resolveActionName(long actionId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Parameterised query; the id is bound as a long rather than concatenated into the
            // SQL.
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ACTIONPROFILE WHERE ID = ?");
            ps.setLong(1, actionId);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read; a missing row returns null so the caller moves
            // on to "Unknown".
            if (rs.next()) {
                return rs.getString("NAME");
            }
            return null;
        } catch (Exception e) {
            AMLog.debug("DebugStorageFramework :: resolveActionName :: Exception for actionId=" + actionId + " : " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early returns inside the try, so the statement and
            // result set are always handed back to the pool.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Extract the numeric portion of the resourceId.
     * Handles formats like "1416284" or "1416284_someKey".
     *
     * @param resourceId the resourceId to parse
     * @return the numeric ID portion
     */
    private static long extractNumericId(String resourceId) {
        // A null or empty id maps to 0, which the DAO receives as the module id.
        if (resourceId == null || resourceId.isEmpty()) {
            return 0;
        }
        try {
            String numericPart = resourceId;
            if (resourceId.contains("_")) {
                // With a leading underscore, as in "_x", the prefix is empty, parseLong throws and
                // the result is 0.
                numericPart = resourceId.substring(0, resourceId.indexOf("_"));
            }
            // Surrounding spaces are trimmed, so " 15 " parses as 15; internal spaces still fail.
            return Long.parseLong(numericPart.trim());
        } catch (NumberFormatException e) {
            AMLog.debug(LOG_PREFIX + " :: extractNumericId :: Failed to parse resourceId=" + resourceId);
            return 0;
        }
    }

    /**
     * Convert the provided content to String AS-IS.
     * Handles String, StringBuffer, StringBuilder, and any object via toString().
     *
     * @param content the content to convert
     * @return the string representation
     */
    private static String convertToString(Object content) {
        if (content == null) {
            return null;
        }
        // All three branches yield the object's toString text; the checks just avoid the
        // String.valueOf call for common text types.
        if (content instanceof String) {
            return (String) content;
        }
        if (content instanceof StringBuffer || content instanceof StringBuilder) {
            return content.toString();
        }
        return String.valueOf(content);
    }

    /**
     * Get the server URL for generating view URLs.
     * Delegates to the existing GenURLForHTML utility.
     *
     * @return the server URL
     */
    public static String getServerUrl() {
        // Exposed publicly so callers can build absolute URLs the same way storeWithType does.
        return GenURLForHTML.getServerUrl();
    }

    /**
     * Generate an HTML anchor tag with the given URL and link text.
     * Cuts the link text at any closing </a> tag to prevent nesting.
     */
    private static String generateAnchorTag(String url, String linkText) {
        // A null or empty label gets the localized default text.
        if (linkText == null || linkText.isEmpty()) {
            linkText = FormatUtil.getString("am.debug.view.response");
        }
        // Cut off a closing </a> tag that the caller may have passed accidentally
        // e.g. "View More</a>" should become "View More"
        int closeTagIdx = linkText.indexOf("</a>");
        if (closeTagIdx >= 0) {
            linkText = linkText.substring(0, closeTagIdx);
        }
        // If nothing meaningful remains, use default text
        if (linkText.trim().isEmpty()) {
            linkText = FormatUtil.getString("am.debug.view.response");
        }
        // The label is HTML-escaped after cutting, so "A & B" shows as "A &amp; B"; the URL is
        // inserted as built.
        return "&nbsp;<a class='staticlinks-red' href='" + url + "' target='_blank'>" + escapeHtml(linkText) + "</a>";
    }

    /**
     * Check if DB storage mode is enabled.
     *
     * @return true if DB storage mode is enabled
     */
    public static boolean isDbStorageEnabled() {
        // Reads the global boolean under STORAGE_MODE_CONFIG_KEY on each call; nothing is cached
        // here.
        return DBUtil.getGlobalConfigValueasBoolean(STORAGE_MODE_CONFIG_KEY);
    }

    /**
     * Escape HTML special characters.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                   .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Escape JSON string special characters.
     */
    private static String escapeJson(String text) {
        if (text == null) {
            return "";
        }
        // The backslash is doubled first so the backslashes added for quotes and control
        // characters stay single; other control characters pass through unchanged.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
    
    /**
     * Uses "-1" as the resource id, which makes the stored row key off the resource name instead.
     */
    public static String processFileData(Vector contentMatched, String resourceName, String host, String content, String file) {
        return processFileData(contentMatched, resourceName, host, content, file, "-1");
    }

    /**
     * Renders one HTML table of matched file lines, where each row is a Hashtable of column name
     * to value, and stores it as a "FileMonitor" debug entry.
     */
    public static String processFileData(Vector contentMatched, String resourceName, String host, String content, String file, String resourceid) {
        StringBuffer html = new StringBuffer();
        html.append("<table border='0' align='center' class='lrtbdarkborder' cellpadding='0' width='100%' cellspacing='0'>");
        html.append("<tr><td colspan='4' align='center' class='process-util'>" + FormatUtil.getString("am.fsm.HTMLFile.ContentsMatchedIn", new Object[]{AMSecurityUtil.encodeHTML(resourceName)}) + "</td></tr>");
        // The literal text "null" is treated like a missing host, so both show as "Localhost".
        if (host == null || host.equals("null")) {
            host = "Localhost";
        }
        html.append("<tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.dir.HTMLFile.Hostname", new Object[]{AMSecurityUtil.encodeHTML(host)}) + "</td></tr>");
        html.append("<tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.fsm.HTMLFile.FilePath", new Object[]{AMSecurityUtil.encodeHTML(file)}) + "</td></tr>");
        html.append("<tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.fsm.HTMLFile.ContentMatch", new Object[]{AMSecurityUtil.encodeHTML(content)}) + "</td></tr><tr><td colspan='4' class='process-utilDetails'>&nbsp;</td></tr>");
        Hashtable data;
             Enumeration e;
        // Header cells come from the keys of the first row
        if (contentMatched.size() > 0)
        {
            data = (Hashtable)contentMatched.get(0);
            html.append("<tr>");
            // With an empty vector no header cells are written, but the table is still stored with
            // just the description rows.
            e = data.keys();
            while(e.hasMoreElements())
            {
                html.append("<th class='tableheadingbborder-process' height='27'>" + AMSecurityUtil.encodeHTML(String.valueOf(e.nextElement())) + "</th>");
            }
        }
        html.append("</tr>");

        for(int i = 0; i < contentMatched.size(); i++)
        {
            // Every element must be a Hashtable; any other type throws ClassCastException, which
            // this method does not catch.
            data = (Hashtable)contentMatched.get(i);
            html.append("<tr>");
            e = data.elements();
            while(e.hasMoreElements())
            {
                // Each value is HTML-encoded through its string form, so a null value shows as
                // "null".
                html.append("<td class='whitegrayrightalign-process'>&nbsp;" + AMSecurityUtil.encodeHTML(String.valueOf(e.nextElement())) + "</td>");
            }
        }
        html.append("</tr>");
        html.append("</table>");
        // With the default "-1", the resource name becomes the key, and extractNumericId turns a
        // non-numeric name into module id 0.
        String moduleKey = "-1".equals(resourceid) ? resourceName : resourceid;
        // The type is fixed, so no monitor type lookup happens for file results.
        return storeWithType(html.toString(), moduleKey, "FileMonitor", FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text"));
    }

    /**
     * Renders the directory filter settings and the list of matching file names as one HTML table
     * and stores it as a "DirectoryMonitor" entry.
     */
    public static String processDirectoryData(Vector filesFiltered, String displayname, String host, String directory, String condition, String filepattern, String resourceid) {
        StringBuffer html = new StringBuffer();
        html.append("<table border='0' align='center' class='lrtbdarkborder' cellpadding='0' width='100%' cellspacing='0'>");
        html.append("<tr><td colspan='4' align='center' class='process-util'>" + FormatUtil.getString("am.dir.HTMLFile.FilesFilteredIn", new Object[]{AMSecurityUtil.encodeHTML(displayname)}) + "</td></tr>");
        // Same "null" host rule as processFileData.
        if (host == null || host.equals("null")) {
            host = "Localhost";
        }
        html.append("<tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.dir.HTMLFile.Hostname", new Object[]{AMSecurityUtil.encodeHTML(host)}) + "</td></tr><tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.dir.HTMLFile.Dir", new Object[]{AMSecurityUtil.encodeHTML(directory)}) + "</td></tr><tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.dir.HTMLFile.Pattern", new Object[]{AMSecurityUtil.encodeHTML(filepattern)}) + "</td></tr><tr><td colspan='4' class='process-utilDetails'>" + FormatUtil.getString("am.dir.HTMLFile.Condition", new Object[]{AMSecurityUtil.encodeHTML(condition)}) + "</td></tr>  <tr> <td colspan='4' class='process-utilDetails'>&nbsp;</td></tr>");

        // A single-column table: only file names are listed, one per row.
        html.append("<tr><th class='tableheadingbborder-process' height='27'> " + FormatUtil.getString("am.dir.HTMLFile.FileName") + "</th></tr>");
        for (int i = 0; i < filesFiltered.size(); i++) {
            // Elements are cast to String, so a non-String entry throws out of this method.
            html.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + AMSecurityUtil.encodeHTML((String)filesFiltered.get(i)) + "</td></tr>");
        }
        html.append("</table>");
        // A "-1" resource id falls back to the display name, as in processFileData.
        String moduleKey = "-1".equals(resourceid) ? displayname : resourceid;
        return storeWithType(html.toString(), moduleKey, "DirectoryMonitor", FormatUtil.getString("am.dir.viewFileFilter.url.text"));
    }

    /**
     * Delegates with no memory properties, resource type or mode, so neither the HP memory scaling
     * nor the PPID column applies.
     */
    public static String getProcessList(final Vector processvector, final String resourceName, final boolean flag, final boolean zombieProcessFlag, final boolean isCPU) {
        return getProcessList(processvector, resourceName, flag, null, null, zombieProcessFlag, isCPU, null);
    }

    /**
     * Passes a null mode, so the PPID column never appears through this overload even for Linux or
     * AIX.
     */
    public static String getProcessList(final Vector processvector, final String resourceName, final boolean flag, final Properties memProps, final String resourceType, final boolean zombieProcessFlag, final boolean isCPU) {
        return getProcessList(processvector, resourceName, flag, memProps, resourceType, zombieProcessFlag, isCPU, null);
    }
    
    /**
     * The OS type is passed in the resource type slot, so this is the only overload other than the
     * full one that can enable the PPID column.
     */
    public static String getProcessList(final Vector processvector, final String resourceName, final boolean flag, final boolean zombieProcessFlag, final boolean isCPU, final String mode, final String osType) {
        return getProcessList(processvector, resourceName, flag, null, osType, zombieProcessFlag, isCPU, mode);
    }

    /**
     * Builds a sorted HTML process table for a host and stores it as a "Server" entry. Each
     * process is a Vector laid out as name, CPU, memory, command, PID and, for SSH or telnet
     * Linux/AIX, PPID. Failures return an empty string.
     */
    public static String getProcessList(final Vector processvector, final String resourceName, final boolean flag, final Properties memProps, final String resourceType, final boolean zombieProcessFlag, final boolean isCPU, final String mode) {
        String url = "";
        try {
            // Sort keys parallel the vector; entries 0 and 1 are never parsed and keep key 0, as
            // does any row whose number fails to parse.
            final float[] keySort = new float[processvector.size()];
            for (int m = 2; m < processvector.size(); ++m) {
                try {
                    final Vector childVector = (Vector)processvector.get(m);
                    // The CPU column (index 1) is the key when isCPU is set, otherwise the memory
                    // column (index 2).
                    keySort[m] = isCPU ? Float.parseFloat((String)childVector.get(1)) : Float.parseFloat((String)childVector.get(2));
                }
                catch (final Exception e) {
                	AMLog.debug(LOG_PREFIX + " :: getProcessList :: Error: " + e.getMessage());
                }
            }
            // The PPID column is shown only for Linux or AIX reached over SSH or telnet; any other
            // mode keeps the five-column layout.
            final boolean isLinuxAixSSH = ("Linux".equalsIgnoreCase(resourceType) || "AIX".equalsIgnoreCase(resourceType)) && ("SSH".equalsIgnoreCase(mode) || "telnet".equalsIgnoreCase(mode));
            // The sort works on a shallow copy, so the caller's vector keeps its order.
            final Vector processvectorinorder = (Vector)processvector.clone();
            // Sorts ascending by key and moves the row vectors in step, so the largest values end
            // up at the highest indices.
            sortProcessList(keySort, processvectorinorder);
            final SimpleDateFormat sdf = new SimpleDateFormat("d-MM-yyyy-HH-mm-ss", Locale.getDefault());
            String heading = FormatUtil.getString("am.webclient.processlist.processesUnderResource.text", new Object[] { AMSecurityUtil.encodeHTML(resourceName), sdf.format(new Date()) });
            int processToList = 0;
            // The numeric id is looked up by display name; if it cannot be resolved, parseLong
            // below throws and the whole method returns an empty string.
            final String resourceId = DBUtil.getResourceIdForResourceName(resourceName);
            final String osTypeResolved = DBUtil.getResourceType(resourceId);
            final String perfResType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osTypeResolved);
            final String listAll = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.parseLong(resourceId), perfResType, "ProcessService_Process_ListAll");
            boolean topN = false;
            // Listing is limited to the top N unless the per-monitor setting is present and reads
            // "true", ignoring case.
            if (!SecurityUtil.isValid(listAll) || !Boolean.valueOf(listAll)) {
                topN = true;
            }
            if (topN) {
                final String limitStr = DBUtil.getGlobalConfigValue("am.server.dc.process.topN");
                // The rows below this index are skipped; with 50 entries and a limit of "10",
                // indices 49 down to 40 are listed, giving ten rows.
                processToList = processvectorinorder.size() - Integer.parseInt(limitStr);
                heading = FormatUtil.getString("am.webclient.common.top.text") + " " + limitStr + " " + heading;
            }
            final StringBuffer table = new StringBuffer();
            table.append("<body><table border='0' align='center' class='lrtbdarkborder' cellpadding='0' width='100%' cellspacing='0'>");
            table.append("<tr><td colspan='5' align='center' class='process-util'>" + heading + "</td></tr>");
            // Five or fewer entries are treated as a failed collection rather than a short list,
            // and the error branch below is used.
            if (processvectorinorder.size() > 5) {
                table.append("<tr><th class='tableheadingbborder-process' height='27' width='25%'>" + FormatUtil.getString("am.webclient.processlist.process.text") + "</th>");
                if (isLinuxAixSSH) {
                    table.append("<th class='tableheadingbborder-process' width='5%'>" + FormatUtil.getString("am.webclient.processlist.ppid.text") + "</th>");
                }
                table.append("<th class='tableheadingbborder-process' width='5%'>" + FormatUtil.getString("am.webclient.processlist.pid.text") + "</th>");
                table.append("<th class='tableheadingbborder-process'>" + FormatUtil.getString("am.webclient.processlist.cpu_perc.text") + "</th>");
                table.append("<th class='tableheadingbborder-process'>" + FormatUtil.getString("am.webclient.processlist.mem_perc.text") + "</th>");
                table.append("<th class='tableheadingbborder-process'>" + FormatUtil.getString("am.webclient.processlist.Cmds_args.text") + "</th></tr>");
                Vector cv = null;
                String cpu = null;
                String mem = null;
                double onePercentMem = 0.0;
                // HP-UX and HP-TRU64 report memory as an amount, so a per-percent divisor is
                // derived from the host totals.
                if (resourceType != null && (resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64"))) {
                    try {
                        if (memProps != null && !memProps.isEmpty()) {
                            final double pct = Double.parseDouble(memProps.getProperty("memPercent"));
                            final double mb = Double.parseDouble(memProps.getProperty("memInMB"));
                            // With memInMB 2048 and memPercent 50 the divisor is 2048 × 1024 / 50
                            // = 41943.04, so a process value of 41943.04 prints as 1.
                            onePercentMem = mb * 1024.0 / pct;
                        }
                    }
                    catch (final Exception e) {
                    	// A missing or bad property leaves the divisor at 0, and every memory cell
                    	// then shows "-".
                    	AMLog.debug(LOG_PREFIX + " :: getProcessList :: Error computing memory percent", e);
                    }
                }
                // Walking from the end lists the highest CPU or memory first; with no top-N limit
                // the low-key entries at 0 and 1 are included too.
                for (int i = processvectorinorder.size() - 1; i >= processToList; --i) {
                    try {
                        cv = (Vector)processvectorinorder.get(i);
                        cpu = (String)cv.get(1);
                        mem = (String)cv.get(2);
                        // A -1 value marks a missing reading and is shown as "-".
                        if (cpu.equals("-1.0") || cpu.equals("-1")) {
                            cpu = "-";
                        }
                        if (mem.equals("-1.0") || mem.equals("-1")) {
                            mem = "-";
                        }
                        // This scaling overrides the "-" set above, so a "-1" reading is divided
                        // too or replaced by "-" when no divisor exists.
                        if (resourceType != null && (resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64"))) {
                            if (onePercentMem != 0.0) {
                                mem = new DecimalFormat("#.##").format(Double.parseDouble(mem) / onePercentMem);
                            }
                            else {
                                mem = "-";
                            }
                        }
                        // The extended layout adds PPID (index 5) before PID (index 4), matching
                        // the extra header cell.
                        if (isLinuxAixSSH) {
                            table.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(0))) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(5))) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(4))) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(cpu) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(mem) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(3))) + "</td></tr>");
                        }
                        else {
                            table.append("<tr><td class='whitegrayrightalign-process'>&nbsp;" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(0))) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(4))) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(cpu) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(mem) + "</td><td class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(String.valueOf(cv.get(3))) + "</td></tr>");
                        }
                    }
                    catch (final Exception e) {
                    	AMLog.debug(LOG_PREFIX + " :: getProcessList :: Error processing process entry", e);
                    }
                }
            }
            else {
                // In the error case, the first element of the first entry carries the status
                // message from collection.
                final Vector errVec = (Vector)processvectorinorder.get(0);
                String errorMsg = (String)errVec.get(0);
                AMLog.serverOut(LOG_PREFIX + " : getProcessList : Process fetched from Host : " + resourceName + " ==> " + processvectorinorder);
                // A success status with too few rows is reported with the localized slow-script
                // message instead of as an error.
                if ("Data Collection Successful".equals(errorMsg)) {
                    errorMsg = FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
                }
                else {
                    // Other messages are HTML-encoded before the localized suffix is appended,
                    // because they come from the collected data.
                    errorMsg = AMSecurityUtil.encodeHTML(errorMsg) + FormatUtil.getString("am.webclient.process.text");
                }
                table.append("<tr><td colspan='5' align='center' class='tableheadingbborder-process' style='font-size:16px'>" + errorMsg + "</td></tr>");
            }
            // Use storeWithType for correct module type and reuse resolved resourceId
            String moduleKey = (resourceId != null && !resourceId.isEmpty()) ? resourceId : resourceName;
            // The flag picks the running-process link text; otherwise the zombie flag picks
            // between the zombie list and CPU/memory utilization texts.
            if (!flag) {
                if (zombieProcessFlag) {
                	url = storeWithType(table.toString(), moduleKey, "Server", FormatUtil.getString("am.webclient.hostResource.servers.linuxzombieprocesslist"));
                }
                else {
                	url = storeWithType(table.toString(), moduleKey, "Server", FormatUtil.getString("am.webclient.cpu_mem.UtilizationUrl.text"));
                }
            }
            else {
            	url = storeWithType(table.toString(), moduleKey, "Server", FormatUtil.getString("am.webclient.running.ProcessUrl.text"));
            }
        }
        catch (final Exception e) {
        	AMLog.debug(LOG_PREFIX + " :: getProcessList :: Unexpected error for resource: " + resourceName);
        }
        return url;
    }
	
	
	/**
	 * Renders a thread dump as a standalone HTML page and stores it under the resource's id. The
	 * list's last element must be a summary HashMap; the other elements are per-thread HashMaps.
	 * It returns the DAO's relative URL, not an anchor, or an empty string.
	 */
	public static String saveThreadDump(String resourceid,Long collectionTime,ArrayList threadDumpInfo,String resourceName,float limit)
    {
		// Works on a shallow copy, so removing the summary entry below leaves the caller's list
		// intact.
		ArrayList tdi = (ArrayList)threadDumpInfo.clone();
		String url = "";
        StringBuffer html = new StringBuffer();
        DecimalFormat df = new DecimalFormat("#.##");
        String sclass = "yellowgrayborder";
        
        // Defaults to "JREMonitor"; only a type name of "JBOSS-server" switches it, and any lookup
        // or parse error keeps the default.
        String monType = "JREMonitor";

        try
        {
            String type = DBUtil.getTypeName(Integer.parseInt(resourceid));
            if ("JBOSS-server".equalsIgnoreCase(type))
            {
                monType = "JBOSSMonitor";
            }
        }catch(Exception e){}//No I18N
        try
        {	
            // Millisecond precision keeps element ids built from ts distinct between dumps of the
            // same resource.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MM-yyyy-HH-mm-ss-SS", Locale.getDefault());//NO I18N
            String ts = sdf.format(new Date(collectionTime.longValue()));
            {
                // The last entry holds the overall thread counts
                int lastIndex = tdi.size();
                // An empty list fails here and the outer catch returns an empty string.
                HashMap overallinfo = (HashMap)tdi.remove(lastIndex-1);
                
                // The summary counts are cast to Long and the critical flag to Boolean; a missing
                // key throws and no page is stored.
                long totalthreads =((Long)overallinfo.get("totalthreads")).longValue();
                long running =((Long)overallinfo.get("running")).longValue();
                long blocked =((Long)overallinfo.get("blocked")).longValue();
                long waiting =((Long)overallinfo.get("waiting")).longValue();
                long timedwaiting =((Long)overallinfo.get("timedwaiting")).longValue();

                float cpu = 0;
				boolean critical = ((Boolean)overallinfo.get("critical")).booleanValue();

                html.append("<html><title>Thread Dump for ").append(AMSecurityUtil.encodeHTML(resourceName)).append("</title>").append("<head>").append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8' />").append("</head>").append("<body>");//No I18N
                html.append("<style type='text/css'>.red-table-head{background-color:#c81313;color:#fff;font-family:verdana,arial;font-size:12px;font-weight:bold;border:0px solid #ff0000;line-height:22px}.red-table-td-white{background-color:#fff;font-weight:normal;color:#000;font-size:11px;font-family:verdana,arial;padding:3px}.red-table-td-pink{background-color:#fff2f2;font-weight:normal;color:#000;font-size:11px;font-family:verdana,arial;padding:3px}.bodytext{font-family:Verdana,Arial,Helvetica,sans-serif;font-size:11px}.whitegrayborder{border-bottom:1px solid #DEDEDE;height:20px;padding-left:3px;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000}.yellowgrayborder{border-bottom:1px solid #DEDEDE;height:20px;padding-left:3px;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000;background:#E3F2FF}.lrtbdarkborder{border:1px solid #4E83AF}p{margin:0 10px 10px;width:90%;white-space:normal;word-break:break-all;word-wrap:break-word}a{display:block;color:#595959;padding:10px}div#content p{line-height:1.6em;color:#595959}div#wrapper{float:left;width:50%;margin-left:-17%}div#content{margin-left:33%;width:100%}div#navigation{float:right;width:50%;background:#fff}</style>");
                // The script picks 'block' for old IE (document.all) and 'table-row' elsewhere to
                // show a collapsed row.
                html.append("<script>var nd;if(document.all){nd='block';}else{nd='table-row';}");//No I18N
                html.append("function showTrace(n){var r=document.getElementById(n);");//No I18N
                html.append("if(r.style.display=='table-row'||r.style.display=='block'){r.style.display='none';}else{r.style.display=nd;}}");//No I18N
                html.append("function showAll(n){var sa=document.getElementById('showall_'+n);");//No I18N
                html.append("var rows=document.getElementById(n).rows;");//No I18N
                // In each table, row 0 is the header, odd rows are threads and even rows are their
                // trace rows; checking rows[2] decides whether to expand or collapse every trace
                // row.
                html.append("if(rows[2].style.display=='none'){sa.innerHTML='&#45;';sa.title='").append(FormatUtil.getString("am.webclient.jdk15.thread.collapse.text")).append("';for(var i=1;i<rows.length;i++){if(i%2==0){rows[i].style.display=nd;}}}");//No I18N
                html.append("else{sa.innerHTML='&#43;';sa.title='").append(FormatUtil.getString("am.webclient.jdk15.thread.expand.text")).append("';collapseAll(n);}}");//No I18N
                html.append("function collapseAll(n){var rows=document.getElementById(n).rows;for(var i=1;i<rows.length;i++){if(i%2==0){rows[i].style.display='none';}}}</script>");//No I18N
        
                
                html.append("<div width='100%' align='right'></div>");
                
	        	html.append("<div id='header_").append(ts).append("'>");//No I18N
	        	html.append("<table class='lrtbdarkborder' width='100%' border='0' cellspacing='0' cellpadding='5'>");
                html.append("<tr class='yellowgrayborder'><td>");
                       
                html.append("<span class='bodytext' style='font-weight:bold;padding-left:6px;'>").append(FormatUtil.getString("am.webclient.jdk15.totalthreads.text")).append("</span>: <span class='bodytext'>").append(totalthreads).append("</span>&nbsp;&nbsp;&nbsp;");//No I18N
                html.append("<span class='bodytext' style='font-weight:bold;'>").append(FormatUtil.getString("am.webclient.jdk15.runnable.text")).append("</span>: <span class='bodytext'>").append(running).append("</span>&nbsp;&nbsp;&nbsp;");//No I18N
                html.append("<span class='bodytext' style='font-weight:bold;'>").append(FormatUtil.getString("am.webclient.jdk15.blocked.text")).append("</span>: <span class='bodytext'>").append(blocked).append("</span>&nbsp;&nbsp;&nbsp;");//No I18N
                html.append("<span class='bodytext' style='font-weight:bold;'>").append(FormatUtil.getString("am.webclient.jdk15.waiting.text")).append("</span>: <span class='bodytext'>").append(waiting).append("</span>&nbsp;&nbsp;&nbsp;");//No I18N
                html.append("<span class='bodytext' style='font-weight:bold;'>").append(FormatUtil.getString("am.webclient.jdk15.timedwaiting.text")).append("</span>: <span class='bodytext'>").append(timedwaiting).append("</span>");//No I18N
                html.append("</td></tr>");
                html.append("</table>");
                html.append("</div>");
                
                // Without the summary's critical flag, the red table is not written at all, so
                // threads that pass the critical test below appear in neither table.
                if(critical)
				{
                    html.append("<div id='dthreadtable_ct_").append(ts).append("'>");//No I18N
                    html.append("<table style='padding-top:5px' width='100%' border='0' cellspacing='0' cellpadding='5'>");
                    html.append("<tr><td><span style='font-weight:bold;' class='bodytext'>Critical Threads</span></td></tr>");
                    html.append("</table>");
                    html.append("</div>");
                    html.append("<div id='dthreadtable_").append(ts).append("'>");//No I18N
                    html.append("<table class='red-table-head' id='threadtable_").append(ts).append("' border='0' width='98%' cellpadding='2' cellspacing='1'>");//No I18N
                    html.append("<tr class='red-table-head'><td>").append(FormatUtil.getString("am.webclient.jdk15.thread.name.text")).append("</td><td>").append(FormatUtil.getString("am.webclient.jdk15.thread.state.text")).append("</td><td width='10%'>CPU %</td>");//No I18N
                    html.append("<td align='center'><a style='color:white;text-decoration:none;' href=\"javascript:showAll('threadtable_").append(ts).append("');\" title='").append(FormatUtil.getString("am.webclient.jdk15.thread.expand.text")).append("'><big id='showall_threadtable_").append(ts).append("'>&#43;</big></a></td></tr>");//No I18N

					int size=tdi.size();
					for(int i=0;i<size;i++) 
					{
                        HashMap data = (HashMap)tdi.get(i);
                        
						cpu = 0;

                        // A missing or non-Float "cpu%" throws here and aborts the whole dump.
                        cpu = ((Float)data.get("cpu%")).floatValue();
						String deadlocked = (String)data.get("deadlocked");
						
						// A thread is critical when deadlocked is the string "true" or its CPU
						// percent is above limit; the second table uses the exact opposite test,
						// so a thread never appears in both.
						if("true".equals(deadlocked) || cpu > limit)
						{
							// Clicking the row toggles the trace row whose id is thread id plus
							// ts, for example "17" + ts.
							html.append("<tr class='red-table-td-pink' height='24' style='cursor:pointer' onclick=\"javascript:showTrace('").append((data.get("threadid") + ts)).append("');return false;\">");									
							html.append("<td title='").append(AMSecurityUtil.encodeHTML(String.valueOf(data.get("name")))).append("'>").append(AMSecurityUtil.encodeHTML(FormatUtil.getTrimmedText((String)data.get("name"),60))).append("</td><td>").append(AMSecurityUtil.encodeHTML(String.valueOf(data.get("state")))).append("</td><td align='right'>").append(df.format(data.get("cpu%"))).append("</td>");
						    
							html.append("<td nowrap align='center'><a href='#' style='color:black'>").append(FormatUtil.getString("am.webclient.jdk15.viewtrace.text")).append("</a></td>");
						    html.append("</tr>");
						    // Critical traces start expanded, unlike the collapsed traces in the
						    // second table.
						    html.append("<tr name='trace' style='display:table-row;' id=").append((data.get("threadid") + ts)).append(">");
						    html.append("<td colspan='12' class='red-table-td-white' style='padding-left:5px'>");
						    html.append("<table class='red-table-td-white' width='100%' cellpadding='0' cellspacing='0'>");//No I18N
						    html.append("<tr><td width='98%' style='padding-right:20px'>");
						    html.append("<div id='container'><div id='wrapper'><div id='content'><p>");
						    // Traces are shown side by side: "trace" with startTime1 here, and
						    // "trace1" with startTime2 in the right-hand block when present.
						    html.append("<b>Trace at: ").append(((String)overallinfo.get("startTime1"))).append("<br></b>");
						    
							ArrayList trace = (ArrayList)data.get("trace");
							if(trace != null)
							{
							    for(Object t : trace)
							    {
							    	html.append(AMSecurityUtil.encodeHTML(String.valueOf(t))).append("<br>");
							    }
							}
						    html.append("</div></div>");
						    html.append("<div id='navigation'><p>");
						    // The second sample is optional; threads without a "trace1" key show
						    // only the first trace.
						    if(data.containsKey("trace1"))
						    {
						    	html.append("<b>Trace at: ").append(((String)overallinfo.get("startTime2"))).append("<br></b>");
							    
							    trace = (ArrayList)data.get("trace1");
								if(trace != null)
								{
								    for(Object t : trace)
								    {
								    	html.append(AMSecurityUtil.encodeHTML(String.valueOf(t))).append("<br>");
								    }
								}		
						    }
							html.append("</p></div></div>");
						    html.append("</td></tr></table>");
						    html.append("</td></tr>");
						}
					}
                    
                    html.append("</table></div>");
				}   
                    // This table is always written, even when the red table is skipped.
                    html.append("<div id='dthreadtable_ext_").append(ts).append("'>");//No I18N
                    html.append("<br><table id='threadtable_ext_").append(ts).append("' border='0' class='lrtbdarkborder' width='100%' cellpadding='2' cellspacing='1'>");//No I18N
					html.append("<tr height='24' style='font-weight:bold;color:white;background:#4E83AF;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:12px;'><td>").append(FormatUtil.getString("am.webclient.jdk15.thread.name.text")).append("</td><td>").append(FormatUtil.getString("am.webclient.jdk15.thread.state.text")).append("</td><td>User Time</td><td>User %</td><td>CPU Time</td><td width='10%'>CPU %</td><td>Blocked</td><td>Waited</td>");//No I18N
					
                    html.append("<td align='center'><a style='color:white;text-decoration:none;' href=\"javascript:showAll('threadtable_ext_").append(ts).append("');\" title='").append(FormatUtil.getString("am.webclient.jdk15.thread.expand.text")).append("'><big id='showall_threadtable_ext_").append(ts).append("'>&#43;</big></a></td></tr>");//No I18N
                    
					int size=tdi.size();
					for(int i=0;i<size;i++) 
					{
                        HashMap data = (HashMap)tdi.get(i);
                        
                        // Shading runs yellow for rows 0 and 1 and then alternates, so index 2 is
                        // white, 3 is yellow and 4 is white.
                        sclass = (i != 0 && i%2==0) ? "whitegrayborder" : "yellowgrayborder";//NO I18N
						cpu = 0;

                        cpu = ((Float)data.get("cpu%")).floatValue();
						
						String deadlocked = (String)data.get("deadlocked");
						
						// The complement of the critical test: not deadlocked and CPU at or below
						// limit.
						if(!"true".equals(deadlocked) && cpu <= limit)
						{
							html.append("<tr height='24' class="+sclass+" style='cursor:pointer' onclick=\"javascript:showTrace('"+(data.get("threadid") + ts)+"');return false;\">");									
							// usertime, cputime, blocked and waited are printed as they are, while
							// the percent columns go through the "#.##" format.
							html.append("<td title='" + AMSecurityUtil.encodeHTML(String.valueOf(data.get("name")))+"'>"+ AMSecurityUtil.encodeHTML(FormatUtil.getTrimmedText((String)data.get("name"),60))+"</td><td>"+AMSecurityUtil.encodeHTML(String.valueOf(data.get("state")))+"</td><td align='right'>"+data.get("usertime")+"</td><td align='right'>"+df.format(data.get("user%"))+"</td>");
							html.append("<td align='right'>"+data.get("cputime")+"</td><td align='right'>"+df.format(data.get("cpu%"))+"</td><td align='right'>"+data.get("blocked")+"</td><td align='right'>"+data.get("waited")+"</td>");
						    
							html.append("<td nowrap align='center'><a href='#' style='color:black'>").append(FormatUtil.getString("am.webclient.jdk15.viewtrace.text")).append("</a></td>");
						    html.append("</tr>");
						    // Each trace row shares its thread row's shading and starts hidden.
						    html.append("<tr name='trace' height='24' class="+sclass+" style='display:none' id="+(data.get("threadid") + ts)+">");
						    html.append("<td height='24' colspan='12' style='padding-left:5px'>");
						    ArrayList trace = (ArrayList)data.get("trace");
							if(trace != null)
							{
							    for(Object t : trace)
							    {
							    	html.append(AMSecurityUtil.encodeHTML(String.valueOf(t))).append("<br>");
							    }
							}
						    html.append("</td></tr>");
						}
					}
               
                html.append("</table></div>");
           	}
            html.append("</body></html>");

            long moduleId = 0;
            try
            {
                // A non-numeric resource id is stored under module id 0 instead of aborting.
                moduleId = Long.parseLong(resourceid);
            }
            catch(NumberFormatException e)
            {
                // ignore
            }
            // Goes straight to the DAO with the resolved monitor type, skipping storeWithType's
            // server prefix and anchor.
            final String dbUrl = DebugStorageDAO.insertDebugResponseAndGetUrl(moduleId, monType, html.toString());
            url = (dbUrl != null) ? dbUrl : "";
        }
        catch(Exception ex)
        {
        	AMLog.debug(LOG_PREFIX + " :: saveThreadDump :: Exception for resourceId=" + resourceid, ex);
        }

    // Empty when the DAO insert returned null or any step above threw.
    return url;
    }
	
	/**
	 * Shell sort on the key array that applies each move to the vector at the same index as well,
	 * keeping rows paired with their keys.
	 */
	private static float[] sortProcessList(final float[] sortKey, final Vector v) {
        // Gaps start at half the length and shrink by about 2.2, with 2 forced to 1; for 20
        // entries the gaps are 10, 5, 2 and 1.
        for (int inc = sortKey.length / 2; inc > 0; inc = ((inc == 2) ? 1 : ((int)Math.round(inc / 2.2)))) {
            for (int i = inc; i < sortKey.length; ++i) {
                final float tmp = sortKey[i];
                final Object tmpV = v.get(i);
                int j = i;
                // Strict comparison; equal keys are not swapped within one gap pass, but elements
                // can still move past equal keys across gaps, so ties keep no guaranteed order.
                while (j >= inc && sortKey[j - inc] > tmp) {
                    sortKey[j] = sortKey[j - inc];
                    sortKey[j - inc] = tmp;
                    v.set(j, v.get(j - inc));
                    v.set(j - inc, tmpV);
                    j -= inc;
                }
            }
        }
        return sortKey;
    }
}
