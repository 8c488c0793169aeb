package com.adventnet.appmanager.util.debug;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.util.AMSecurityUtil;

/**
 * Turns a debug content kept by DebugStorageFramework back into HTML: a table stored as
 * {"type":"table","headers":[...],"rows":[[...]]} and a map stored as a JSON object become HTML
 * tables (their text escaped); any other content is HTML already and is given as it is.
 */
public class DebugContentRenderer {

    private static final String TABLE_START = "<table border='0' align='center' class='lrtbdarkborder' cellpadding='7' width='99%' cellspacing='1'>";

    /**
     * content must not be null. Text that is not JSON after trimming, or fails to parse, is
     * returned unchanged, its surrounding whitespace included.
     */
    public static String renderContent(String content, String moduleType) {
        String trimmed = content.trim();
        if (!trimmed.startsWith("{")) {
            return content;
        }
        JSONObject json;
        try {
            json = new JSONObject(trimmed);
        } catch (Exception e) {
            return content;
        }
        StringBuilder html = new StringBuilder(TABLE_START);
        // A "table" object without "headers" falls through to the map rendering, with its "type"
        // key shown as a row.
        if ("table".equals(json.optString("type")) && json.has("headers")) {
            JSONArray headers = json.getJSONArray("headers");
            html.append("<tr>");
            for (int i = 0; i < headers.length(); i++) {
                html.append("<th class='tableheadingbborder-process'>").append(AMSecurityUtil.encodeHTML(headers.optString(i))).append("</th>");
            }
            html.append("</tr>");
            JSONArray rows = json.optJSONArray("rows");
            // Missing "rows" gives a table with the header row only.
            for (int r = 0; rows != null && r < rows.length(); r++) {
                // A row that is not an array throws from here to the caller.
                JSONArray row = rows.getJSONArray(r);
                html.append("<tr>");
                for (int c = 0; c < row.length(); c++) {
                    html.append("<td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(row.optString(c))).append("</td>");
                }
                html.append("</tr>");
            }
        } else {
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                // JSON null shows as an empty cell. Nested objects and arrays show as their JSON
                // text, escaped.
                Object value = json.get(key);
                html.append("<tr><td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(key))
                    .append("</td><td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(JSONObject.NULL.equals(value) ? "" : String.valueOf(value)))
                    .append("</td></tr>");
            }
        }
        return html.append("</table>").toString();
    }
}
