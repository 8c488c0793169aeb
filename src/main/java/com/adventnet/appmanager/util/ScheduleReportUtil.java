/*
 * Finds a web address on this server that answers scheduled-report requests, and holds helpers for
 * splitting report URLs, building the failure message and mail template, and reading schedule data
 * from the database. The static initializer fills host_port once when the class loads, and the
 * value of useSecuredConForScheduledReports decides whether https or http candidates come first.
 * getConnectionProperties can try the machine's local IP first, then probes host_port in order and
 * returns the first protocol/host/port triple whose test request gets status 200. getErrorMessage
 * lists the same host_port candidates, so the message shows exactly the addresses that were tried.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class ScheduleReportUtil {

	/**
	 * Each entry is [protocol, host, port], and list order is probe order. It is filled once at
	 * class load and shared by every caller.
	 */
	private static List<List<String>> host_port = new ArrayList<List<String>>();

	public static final int SCHEDULE_REPORT_REQUEST_TIMEOUT = 1800;

	static {
		initValues();
	}

	/**
	 * A missing ssl.port or webserver.port system property leaves a null port in the entry. The
	 * probe URL for that entry is then malformed, so testHostPort returns -1 for it and the entry
	 * never wins.
	 */
	private static void initValues(){
		try{
			if (AMAutomaticPortChanger.useSecuredConForScheduledReports) {
				host_port.add(new ArrayList<String>(Arrays.asList("https","localhost", System.getProperty("ssl.port"))));
				host_port.add(new ArrayList<String>(Arrays.asList("https",Constants.getAppHostName(), System.getProperty("ssl.port"))));
				host_port.add(new ArrayList<String>(Arrays.asList("http", "localhost" , System.getProperty("webserver.port"))));
				host_port.add(new ArrayList<String>(Arrays.asList("http",Constants.getAppHostName(), System.getProperty("webserver.port"))));
			} else {
				host_port.add(new ArrayList<String>(Arrays.asList("http", "localhost" , System.getProperty("webserver.port"))));
				host_port.add(new ArrayList<String>(Arrays.asList("http",Constants.getAppHostName(), System.getProperty("webserver.port"))));	
				host_port.add(new ArrayList<String>(Arrays.asList("https","localhost", System.getProperty("ssl.port"))));
				host_port.add(new ArrayList<String>(Arrays.asList("https",Constants.getAppHostName(), System.getProperty("ssl.port"))));
			}
		}catch(Exception e){
			// If getAppHostName throws partway through, host_port keeps only the entries added
			// before the failure.
			e.printStackTrace();
			AMLog.debug("Schedule Reports : Error while initializing caches");
		}
	}

	public static List<String> getConnectionProperties(){
		// With the global flag on, https and then http on the local IP are tried before any
		// host_port entry.
		if (DBUtil.getGlobalConfigValueasBoolean("am.schedule.report.use.local.ip") == true) {
			AMLog.debug("Schedule Reports : trying with local IP");
			String localIP = AppManagerInetAddress.getInstance().getLocalIpAddress();
			AMLog.debug("Schedule Reports : Local IP : "+localIP);
			// A null, blank or invalid local IP skips straight to the host_port candidates.
			if ((localIP != null) && (!localIP.trim().isEmpty()) && AMSecurityUtil.validateIPAddress(localIP)) {
				List<List<String>> localHostPort = new ArrayList<List<String>>();
				localHostPort.add(new ArrayList<String>(Arrays.asList("https", localIP, System.getProperty("ssl.port"))));
				localHostPort.add(new ArrayList<String>(Arrays.asList("http", localIP , System.getProperty("webserver.port"))));

				for (List<String> arr : localHostPort) {
					if ( testHostPort(arr.get(0), arr.get(1), arr.get(2)) == 200) {
						return arr;
					}
				}
			}
		}
		// fall back to the configured host/port combinations
		for (List<String> arr : host_port) {
			// The returned list is the shared entry from host_port, not a copy, so a caller that
			// changes it changes the candidates for every later call.
			if ( testHostPort(arr.get(0), arr.get(1), arr.get(2)) == 200) {
				return arr;
			}
		}
		AMLog.debug("Schedule Reports : Unable to access the ports");
		// Null means no candidate answered 200, and callers must handle it.
		return null;
	}

	/**
	 * Requests /help/index.html with a no-cache header. It returns the HTTP status, or -1 when
	 * building the URL or sending the request throws.
	 */
	private static int testHostPort(String protocol, String host, String port) {
		int rcode = -1;
		try {
			String reporturl = protocol+"://"+host+":"+port+"/help/index.html";
			URL urlObj = new URL(reporturl);
			boolean isHTTPS = "https".equalsIgnoreCase(urlObj.getProtocol());
			String path = urlObj.getPath();
			HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHTTPS);
			Map<String, String> headersMap = new HashMap<String, String>();
			headersMap.put("Pragma", "no-cache");
			httpRequest.setHeaders(headersMap);
			httpRequest.setUrlpath(path);
			httpRequest.setConnectionTimeout(8);
			httpRequest.setFormSubmissionData("G");
			URLDatacollectorUtil urlDataCollectorUtil = new URLDatacollectorUtil();
			HTTPResponse rsp1 = urlDataCollectorUtil.getResponse(httpRequest);
			rcode = rsp1.getResponseCode();
			return rcode;
		} catch( Exception ex ) {
			ex.printStackTrace();
			return rcode;
		}
	}
	public static String getHostPort(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http + "//" + hostport + "/";
	}

	public static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		while (tokens.hasMoreTokens()) {
			if (i < 2) {
				tokens.nextToken();
			} else {
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if (i < 2) {
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}

	/**
	 * Each host_port candidate becomes one list item in an HTML list. The list is then passed as
	 * the single argument of the localized failure message.
	 */
	public static String getErrorMessage() {
		StringBuffer sb = new StringBuffer("<ul style=\"list-style-type: circle !important; padding-left: 29px;\">");
		for (List<String> arr : host_port) {
			sb.append("<li style=\"list-style-type: disc !important;\">").append(arr.get(0)).append("://").append(arr.get(1)).append(":").append(arr.get(2));
		}
		sb.append("</ul>");
		return FormatUtil.getString("am.webclient.schedulereport.url.failed.extended.message.text", new String[]{sb.toString()});
	}

	public static String getHTMLMailTpl() {
		try {
			// The path is relative to the process's working directory.
			return FormatUtil.getContentsAsString("./conf/SchedulerMail.html");
		} catch (IOException io) {
			AMLog.debug("Comparing : Problem encountered when trying to form the HTML Mail template");
			// On a read failure this returns a fixed text instead of null, so callers cannot tell
			// a failure from a template by testing for null.
			return "error in sending mail";
		}
	}

	/**
	 * Reads the user mapped to schedule sid through mapping type 6. It returns the first row's
	 * USERID, or -1 when there is no row or the query fails.
	 */
	public static long getUserIdforScheduleId(long sid) {
		String query = "SELECT USERID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID = ? AND CONFIGTYPE = 6";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, sid);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("USERID");
			}
			return -1;
		} catch (Exception e) {
			AMLog.debug("ScheduleReportUtil :: getUserIdforScheduleId : Exception occurred while getting user id for Schedule id : " + sid);
			return -1;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * This method is to get the no. of resources associated with Report
	 * @param scheduleID for which resources are to be fetched
	 * @return number of resources associated with the scheduleID
	 */
	public static long getNumberOfResourcesAssociatedWithSchedule(long scheduleID){
		long numberOfResources = 0;
		String commaSeparatedResourceIDs = "";
		String query = "SELECT RESOURCEID FROM AM_SCHEDULER_REPORTTYPE_MAPPING WHERE ID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, scheduleID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				// Counts the entries in the comma-separated RESOURCEID column of the first row
				// only. For example, "4,7,9" gives 3 and a blank value gives 0. A null column
				// throws inside the try, so the method returns 0.
				commaSeparatedResourceIDs = rs.getString(1);
				if (commaSeparatedResourceIDs.trim().length() != 0)
					numberOfResources = (commaSeparatedResourceIDs.split(",")).length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return numberOfResources;
	}
	
	/**
	 * This method is to get all the List of Report Builders for dropdown
	 * @return List<Properties> Containing the Value/Label pair
	 */
	public static List<Properties> getReportBuilderList(){
		List<Properties> reportBuilderList = new ArrayList<Properties>();
		ResultSet rs = null;
		try {
			// Each row becomes a Properties object with value=REPORTID and label=NAME. A failure
			// partway through returns the rows read so far, and a failure on the query returns an
			// empty list.
			rs = AMConnectionPool.executeQueryStmt("select REPORTID,NAME from AM_REPORT_DETAILS_1003");
			while(rs.next()){
				Properties prop = new Properties();
				prop.setProperty("value", rs.getString("REPORTID"));
				prop.setProperty("label", rs.getString("NAME"));
				reportBuilderList.add(prop);
			}
		} catch (SQLException e) {
			AMLog.debug("ScheduleReportUtil :: getReportBuilderList : SQLException occurred while getting report builder list");
			e.printStackTrace();
		} catch (Exception e) {
			AMLog.debug("ScheduleReportUtil :: getReportBuilderList : Exception occurred while getting report builder list");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return reportBuilderList;
	}
	
	/**
	 * This method is to get the schedule report name 
	 * @param reportID id of the schedule report
	 * @return schedule Report name for the given reportID or null
	 */
	public static String getScheduleReportDisplayName(long reportID) {
		PreparedStatement taskNamePs = null;
		ResultSet taskNameRs = null;
		try {
			taskNamePs = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_SCHEDULEDETAILS WHERE ID = ?");
			taskNamePs.setLong(1, reportID);
			taskNameRs = taskNamePs.executeQuery();
			if (taskNameRs.next()) {
				return taskNameRs.getString("NAME");
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			AMConnectionPool.closeResultSet(taskNameRs);
			AMConnectionPool.closePreparedStatement(taskNamePs);
		}
	}
}
