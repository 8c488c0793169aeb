package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;

import java.sql.ResultSet;

/**
 * Started by AMUrlMonitorProcess: schedules the data collection of every URL monitor stored in
 * AM_URL (the managed objects of type "UrlMonitor"), each with its settings, the first polls spread
 * over the first poll interval.
 */
class StartDataCollection implements Runnable {

	public void run() {
		ResultSet rs = null;
		int count = 0;
		try {
			// The passwords are decoded inside the query and read back as bytes under their
			// aliases.
			rs = AMConnectionPool.executeQueryStmt("SELECT AM_URL.*, " + DBQueryUtil.decodeBytes("AM_URL.PASSWORD") + " AS DECODEDPASSWORD, " //No I18N
					+ DBQueryUtil.decodeBytes("AM_URL.CLIENTCERTPASSWORD") + " AS DECODEDCLIENTCERTPASSWORD FROM AM_URL, AM_ManagedObject " //No I18N
					+ "WHERE AM_URL.URLID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='UrlMonitor'"); //No I18N
			while (rs.next()) {
				// Each row is built on its own, so a bad row is logged and skipped. count covers
				// only monitors built without error.
				try {
					byte[] password = rs.getBytes("DECODEDPASSWORD");
					// A null decoded password becomes empty. POLLINTERVAL is stored in seconds and
					// passed in milliseconds, so 300 gives 300000.
					UrlMonitor monitor = new UrlMonitor(rs.getInt("URLID"), rs.getString("URL"), rs.getString("USERID"), password == null ? "" : new String(password),
							rs.getString("QUERYSTRING"), rs.getString("METHOD"), rs.getString("AVAILABILITYSTRING"), rs.getInt("POLLINTERVAL") * 1000L, true);
					monitor.setUnAvailabilityString(rs.getString("UNAVAILABILITYSTRING"));
					monitor.setTimeout(rs.getInt("TIMEOUT"));
					monitor.setVerifyerror(rs.getBoolean("VERIFY"));
					monitor.setCustomHeaders(rs.getString("HEADERS"));
					monitor.setCaseSensitive(rs.getBoolean("CASESENSITIVE"));
					monitor.setRegEx(rs.getBoolean("REGEX"));
					monitor.setUserAgent(rs.getString("USERAGENT"));
					monitor.setPayloadType(rs.getString("PAYLOADTYPE"));
					monitor.setSslVersion(rs.getString("SSLVERSION"));
					monitor.setHttpVersion(rs.getString("HTTPVERSION"));
					monitor.setClientCertEnabled(rs.getBoolean("CLIENTCERTENABLED"));
					monitor.setClientCertName(rs.getString("CLIENTCERTNAME"));
					byte[] certPassword = rs.getBytes("DECODEDCLIENTCERTPASSWORD");
					// Same null-to-empty rule as the login password.
					monitor.setClientCertPassword(certPassword == null ? "" : new String(certPassword));
					monitor.setCMValue(rs.getLong("CMVALUE"));
					monitor.setCmType(rs.getString("CREDENTIALDETAILS"));
					count++;
				} catch (Exception e) {
					AMLog.debug("StartDataCollection : unable to schedule a URL monitor : " + e.getMessage()); //No I18N
				}
			}
		} catch (Exception e) {
			AMLog.fatal("StartDataCollection : unable to read the URL monitors", e);
		} finally {
			// Closed even when the query or a row fails. The summary below is logged either way.
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.debug("StartDataCollection : " + count + " URL monitors scheduled"); //No I18N
	}
}
