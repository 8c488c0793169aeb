package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The internet connectivity check of the URL monitors. When it is enabled, a URL monitor whose
 * request fails also tries a reference URL: if that is reachable too, the failure is the
 * monitor's own; if not, the server has lost its connection, the monitor keeps its previous state
 * and one mail is sent for the outage (tosend is armed again once the reference URL answers).
 */
public class UrlCheck
{
	/**
	 * The reference URL, from the global setting am.urlmonitor.internetcheck.url.
	 */
	public static String urlname = null;
	/**
	 * Whether the check is on, from the global setting am.urlmonitor.internetcheck.enabled.
	 */
	public static boolean urlenabled = false;
	/**
	 * True while no mail has been sent for the current outage.
	 */
	public static boolean tosend = true;

	/**
	 * Milliseconds, used for both connect and read, so one check can take about a minute.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Reads whether the check is enabled and which URL it uses.
	 */
	public static void urlEnabledAndNameCheck()
	{
		try
		{
			// If this throws, urlenabled and urlname keep their earlier values. If the next line
			// throws, only urlenabled is new.
			urlenabled = DBUtil.getGlobalConfigValueasBoolean("am.urlmonitor.internetcheck.enabled");//No I18N
			String name = DBUtil.getGlobalConfigValue("am.urlmonitor.internetcheck.url");//No I18N
			// A blank setting becomes null.
			urlname = (name == null || name.trim().length() == 0) ? null : name.trim();
		}
		catch (Exception e)
		{
			AMLog.debug("UrlCheck : urlEnabledAndNameCheck : " + e.getMessage());//No I18N
		}
		AMLog.info("UrlCheck : internet connectivity check enabled : " + urlenabled + " reference URL : " + urlname);//No I18N
	}

	/**
	 * True when the URL answers with any HTTP response within the timeout.
	 */
	public static boolean isURLReachable(String urlname)
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) new URL(urlname).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// HEAD asks for no body, so only the status line and headers are read.
			con.setRequestMethod("HEAD");//No I18N
			int code = con.getResponseCode();
			AMLog.debug("UrlCheck : isURLReachable : " + urlname + " response code " + code);//No I18N
			// Any status counts, 4xx and 5xx included. getResponseCode gives -1 when the reply is
			// not valid HTTP.
			return code > 0;
		}
		catch (Exception e)
		{
			AMLog.info("UrlCheck : isURLReachable : " + urlname + " is not reachable : " + e.getMessage());//No I18N
			return false;
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
	}

	/**
	 * Tells the administrator that the reference URL could not be reached, so the URL monitors
	 * keep their previous state until the connection is back.
	 */
	public static void sendMailIfCheckFails()
	{
		// urlname is in the message, so it reads "null" when no reference URL is set.
		Constants.sendMonitorErrorMail("Internet connectivity check failed: " + urlname + " is not reachable", 0, null, urlname, null);//No I18N
	}
}
