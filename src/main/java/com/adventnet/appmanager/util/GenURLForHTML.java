package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Keeps the details behind an alert (query results, responses, matched lines) as HTML pages in
 * the home's Debug-Info folder, Debug-Info/&lt;module&gt;/&lt;name&gt;.html, which the web server
 * serves, and gives the link to put into the alert's message. DebugStorageFramework does the same
 * in the database when its storage mode is on.
 */
public class GenURLForHTML {

	private static final String DEBUG_FOLDER = "Debug-Info";

	/** The web client's address: protocol://host:port. */
	public static String getServerUrl() {
		return Constants.getApmUrl();
	}

	/** Keeps letters, digits, '-', '_' and '.' of a file name part; the rest become '_'. */
	private static String safeName(String name) {
		return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Writes the page Debug-Info/module/name.html (title heading, then the body) and returns its
	 * address; null when it cannot be written.
	 */
	private static String writePage(String module, String name, String title, CharSequence body) {
		String folder = safeName(module);
		String fileName = safeName(name) + ".html";
		File dir = new File(System.getProperty("webnms.rootdir", "."), DEBUG_FOLDER + File.separator + folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			AMLog.debug("GenURLForHTML : cannot create " + dir.getAbsolutePath());
			return null;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), StandardCharsets.UTF_8)) {
			out.write("<html><head><meta charset='UTF-8'><title>" + AMSecurityUtil.encodeHTML(title) + "</title></head><body>");
			if (title != null && !title.isEmpty()) {
				out.write("<table height='65' align='center' class='darkheaderbg' cellpadding='0' width='100%' cellspacing='0'><tr><td><span class='headingboldwhite'>" + AMSecurityUtil.encodeHTML(title) + "</span></td></tr></table><br>");
			}
			out.write(body.toString());
			out.write("</body></html>");
		} catch (Exception e) {
			AMLog.debug("GenURLForHTML : cannot write " + fileName + " : " + e.getMessage());
			return null;
		}
		try {
			return getServerUrl() + "/" + DEBUG_FOLDER + "/" + folder + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return getServerUrl() + "/" + DEBUG_FOLDER + "/" + folder + "/" + fileName;
		}
	}

	/** The link to the page, as put into a message; empty when the page could not be written. */
	private static String link(String url, String linkText) {
		if (url == null) {
			return "";
		}
		return "&nbsp;<a class='staticlinks-red' href='" + url + "' target='_blank'>" + AMSecurityUtil.encodeHTML(linkText) + "</a>";
	}

	private static String table(CharSequence rows) {
		return "<table border='0' align='center' class='lrtbdarkborder' cellpadding='7' width='99%' cellspacing='1'>" + rows + "</table><br>";
	}

	private static String pre(String text) {
		return "<pre>" + AMSecurityUtil.encodeHTML(text) + "</pre>";
	}

	/** A page of the given HTML rows, named namePrefix + the time, linked with linkText. */
	public static String genURL(StringBuffer html, String id, String module, String namePrefix, String linkText) {
		return link(writePage(module, namePrefix + System.currentTimeMillis(), linkText, table(html)), linkText);
	}

	/** A page of a database monitor's rows (slow queries, sessions, ...) for resource and category. */
	public static String genURLForDBMonitors(StringBuffer html, String resource, String monitorType, String category, String title) {
		return link(writePage(monitorType, resource + "_" + category + "_" + System.currentTimeMillis(), title, table(html)), title);
	}

	public static String genURLForDBMonitors(StringBuffer html, String resource, String monitorType, String category) {
		return genURLForDBMonitors(html, resource, monitorType, category, category);
	}

	public static String genURLAS400(StringBuffer html, String hostName, String module, String fileCategory, String title) {
		return link(writePage(module, hostName + "_" + fileCategory + "_" + System.currentTimeMillis(), title, table(html)), title);
	}

	public static String genURLforEventLog(StringBuilder text, String id, String module, String namePrefix, String linkText) {
		return link(writePage(module, namePrefix + System.currentTimeMillis(), linkText, pre(text.toString())), linkText);
	}

	/** The response of a URL monitor's poll (its page, or the error), one page per monitor (and step time). */
	public static String getURLResponse(String response, boolean sequence, long seqdctime, int urlid, int responseCode) {
		String name = sequence ? urlid + "_" + seqdctime : String.valueOf(urlid);
		StringBuilder body = new StringBuilder();
		if (responseCode != -1) {
			body.append("<p>HTTP ").append(responseCode).append("</p>");
		}
		body.append(pre(response != null ? response : ""));
		return writePage("URL", name, null, body);
	}

	/** The output of a web service attribute that matched a threshold. */
	public static String getURLWebService(String output, String resourceId) {
		String linkText = FormatUtil.getString("am.webclient.scriptmonitor.response.text");
		return link(writePage("WebService", resourceId + "_" + System.currentTimeMillis(), linkText, pre(output)), linkText);
	}

	/** The partial results of a failed script run, name -> value. */
	public static String getServerResponse(HashMap results, String displayName, String amcreated, String resourceId, String resourceType) {
		StringBuilder rows = new StringBuilder();
		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			rows.append("<tr><td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(String.valueOf(entry.getKey())))
				.append("</td><td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(String.valueOf(entry.getValue()))).append("</td></tr>");
		}
		String linkText = FormatUtil.getString("am.webclient.scriptmonitor.response.text");
		return link(writePage(resourceType, resourceId + "_" + System.currentTimeMillis(), displayName, table(rows)), linkText);
	}

	/** The rows of an SNMP table that matched a threshold, under their header. */
	public static String genURLSNMPNetwork(long collectionTime, String displayName, String tableName, List header, List rows, String resourceId, String module, String folder, String namePrefix) {
		StringBuilder html = new StringBuilder("<tr>");
		if (header != null) {
			for (Object h : header) {
				html.append("<th class='tableheadingbborder-process'>").append(AMSecurityUtil.encodeHTML(String.valueOf(h))).append("</th>");
			}
		}
		html.append("</tr>");
		if (rows != null) {
			for (Object row : rows) {
				html.append("<tr>");
				for (Object cell : (row instanceof List ? (List) row : java.util.Collections.singletonList(row))) {
					html.append("<td class='whitegrayrightalign-process'>").append(AMSecurityUtil.encodeHTML(String.valueOf(cell))).append("</td>");
				}
				html.append("</tr>");
			}
		}
		String linkText = FormatUtil.getString("am.webclient.snmp.url.display.message");
		return link(writePage(module, namePrefix + "_" + resourceId + "_" + collectionTime, displayName + " : " + tableName, table(html)), linkText);
	}

	private static String detailRow(String text) {
		return "<tr><td colspan='4' class='process-utilDetails'>" + text + "</td></tr>";
	}

	/** The lines of a file that matched the content check. */
	public static String processFileData(Vector contentMatched, String resourceName, String host, String content, String file, String resourceId) {
		StringBuilder html = new StringBuilder();
		if (host == null || host.equals("null")) {
			host = "Localhost";
		}
		html.append(detailRow(FormatUtil.getString("am.dir.HTMLFile.Hostname", new Object[]{AMSecurityUtil.encodeHTML(host)})));
		html.append(detailRow(FormatUtil.getString("am.fsm.HTMLFile.FilePath", new Object[]{AMSecurityUtil.encodeHTML(file)})));
		html.append(detailRow(FormatUtil.getString("am.fsm.HTMLFile.ContentMatch", new Object[]{AMSecurityUtil.encodeHTML(content)})));
		for (int i = 0; i < contentMatched.size(); i++) {
			Hashtable data = (Hashtable) contentMatched.get(i);
			html.append("<tr>");
			for (Object value : data.values()) {
				html.append("<td class='whitegrayrightalign-process'>&nbsp;").append(AMSecurityUtil.encodeHTML(String.valueOf(value))).append("</td>");
			}
			html.append("</tr>");
		}
		String title = FormatUtil.getString("am.fsm.HTMLFile.ContentsMatchedIn", new Object[]{AMSecurityUtil.encodeHTML(resourceName)});
		return link(writePage("FileMonitor", resourceId + "_" + System.currentTimeMillis(), title, table(html)), FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text"));
	}

	/** The files of a directory that passed the filter. */
	public static String processDirectoryData(Vector filesFiltered, String displayName, String host, String directory, String condition, String filePattern, String resourceId) {
		StringBuilder html = new StringBuilder();
		if (host == null || host.equals("null")) {
			host = "Localhost";
		}
		html.append(detailRow(FormatUtil.getString("am.dir.HTMLFile.Hostname", new Object[]{AMSecurityUtil.encodeHTML(host)})));
		html.append(detailRow(FormatUtil.getString("am.dir.HTMLFile.Dir", new Object[]{AMSecurityUtil.encodeHTML(directory)})));
		html.append(detailRow(FormatUtil.getString("am.dir.HTMLFile.Pattern", new Object[]{AMSecurityUtil.encodeHTML(filePattern)})));
		html.append(detailRow(FormatUtil.getString("am.dir.HTMLFile.Condition", new Object[]{AMSecurityUtil.encodeHTML(condition)})));
		html.append("<tr><th class='tableheadingbborder-process'>").append(FormatUtil.getString("am.dir.HTMLFile.FileName")).append("</th></tr>");
		for (Object fileName : filesFiltered) {
			html.append("<tr><td class='whitegrayrightalign-process'>&nbsp;").append(AMSecurityUtil.encodeHTML(String.valueOf(fileName))).append("</td></tr>");
		}
		String title = FormatUtil.getString("am.dir.HTMLFile.FilesFilteredIn", new Object[]{AMSecurityUtil.encodeHTML(displayName)});
		return link(writePage("DirectoryMonitor", resourceId + "_" + System.currentTimeMillis(), title, table(html)), FormatUtil.getString("am.dir.viewFileFilter.url.text"));
	}
}
