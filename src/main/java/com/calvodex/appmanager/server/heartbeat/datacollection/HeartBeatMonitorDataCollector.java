/*
 * Handles each incoming heartbeat ping for a resource and validates heartbeat monitor settings.
 * callMain reads the stored last ping time and flags health as critical when a ping arrives sooner
 * than warnPingThreshold minutes after the previous one. It then records the new ping time through
 * updateLastPingTime and returns newline-separated key=value output. The HEARTBEAT_MONITOR
 * LASTPINGTIME column is the state shared with the periodic status checker, which reads it to
 * detect missed pings. CheckAuthentication reports "passed" only after every field check succeeds.
 */
package com.calvodex.appmanager.server.heartbeat.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.FileDirectoryDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class HeartBeatMonitorDataCollector implements CustomDCInf
{

	/**
	 * Bounds, in minutes, for each threshold checked in CheckAuthentication; 1440 minutes is one
	 * day.
	 */
	private static final int HBM_THRESHOLD_MIN_LIMIT = 1;
	private static final int HBM_THRESHOLD_MAX_LIMIT = 1440;

	/**
	 * Both resourceid and hbDcTime must parse as longs. A missing or non-numeric value throws
	 * inside the try and yields the error keys instead of data.
	 */
	@Override
	public String callMain(Properties args) {

		StringBuilder toReturn = new StringBuilder();
		try {
			long resId = Long.parseLong(args.getProperty("resourceid"));
			long lastPingTime = -1;
			long currentPingTime = Long.parseLong(args.getProperty("hbDcTime"));

			ArrayList<ArrayList> result = DBUtil.getRows("SELECT LASTPINGTIME FROM HEARTBEAT_MONITOR WHERE RESOURCEID=" + resId);

			// The early-ping check runs only when the previous severity for attribute 74 is not 1.
			int prevAvail = FileDirectoryDataCollector.getPreviousSeverity(resId, 74);
			if(prevAvail != 1)
			{
				if(!result.isEmpty())
				{

					// The row value is cast to String and parsed. A non-numeric stored value
					// throws and ends in the error output.
					String lastPing = (String) result.get(0).get(0);
					lastPingTime = Long.parseLong(lastPing);

					// Pings arriving sooner than the configured interval mark the health as critical
					String warnPingThreshold = args.getProperty("warnPingThreshold");
					if(StringUtils.isNotEmpty(warnPingThreshold))
					{
						// Example: warnPingThreshold 5 gives 300000 ms, so a ping 120000 ms after
						// the last one sets script_health=1 with the formatted message.
						if((currentPingTime - lastPingTime) < (Long.parseLong(warnPingThreshold) * 60 * 1000))
						{
							String healthMsg = FormatUtil.getString("am.webclient.heartbeat.error.within.ping", new String[] { warnPingThreshold });
							toReturn.append("script_health=1\n");
							toReturn.append("script_health_message=" + healthMsg + "\n");
						}
					}
				}
			}

			String ip = args.getProperty("ipAddress");
			if(StringUtils.isNotEmpty(ip))
			{
				toReturn.append("ipAddress=" + ip + "\n");
			}

			// The new time is stored only after the comparison above. Storing it first would make
			// the difference zero, so every ping would look early.
			updateLastPingTime(resId, currentPingTime);

			// Every ping that gets this far reports availability 0. Response time is the gap
			// between hbDcTime and now.
			toReturn.append("script_availability=0\n");
			toReturn.append("script_responsetime=" + (System.currentTimeMillis() - currentPingTime) + "\n");

		}
		catch(Exception e) {
			AMLog.debug("HeartBeatMonitorDataCollector :: callMain() :: Exception while performing data collection :: Message :: " + e.getMessage());
			e.printStackTrace();
			String errorStr = FormatUtil.getString("am.webclient.azure.discovery.dcfailed");
			toReturn.append("custom_dc_error_message=" + errorStr + "\n");
			toReturn.append("custom_dc_error_code=error\n");
		}

		return toReturn.toString();
	}

	/**
	 * authentication starts as "failed", so every early return reports failure along with a
	 * localized message under "error".
	 */
	@Override
	public Properties CheckAuthentication(Properties args) {

		args.setProperty("authentication", "failed");

		if (!HeartbeatMonitorUtil.isHBMSupported()) {
			args.setProperty("error", FormatUtil.getString("am.webclient.heartbeat.notsupported"));
			return args;
		}

		String resourceId = args.getProperty("resourceid");
		String pingName = args.getProperty("pingName");

		// Input is rejected only when resourceid is empty and pingName is also empty or not 1–250
		// letters and digits. A non-empty resourceid skips the pingName check.
		if (StringUtils.isEmpty(resourceId) && (StringUtils.isEmpty(pingName) || !pingName.matches("[a-zA-Z0-9]{1,250}"))) {
			args.setProperty("error", FormatUtil.getString("am.webclient.heartbeat.field.error8"));
			return args;
		}

		String error = null;

		int criticalNoPingThreshold = -1;
		int warnNoPingThreshold = -1;

		// A missing or non-numeric value gives error1. Otherwise the checks run in order: critical
		// range, warn range, then warn not above critical. For example, warn 10 with critical 5
		// gives error4.
		try {
			criticalNoPingThreshold = Integer.parseInt(args.getProperty("criticalNoPingThreshold"));
			warnNoPingThreshold = Integer.parseInt(args.getProperty("warnNoPingThreshold"));

			if (criticalNoPingThreshold < HBM_THRESHOLD_MIN_LIMIT
				|| criticalNoPingThreshold > HBM_THRESHOLD_MAX_LIMIT) {
				error = "am.webclient.heartbeat.field.error2";
			}
			else if (warnNoPingThreshold < HBM_THRESHOLD_MIN_LIMIT
				|| warnNoPingThreshold > HBM_THRESHOLD_MAX_LIMIT) {
				error = "am.webclient.heartbeat.field.error3";
			}
			else if(warnNoPingThreshold > criticalNoPingThreshold) {
				error = "am.webclient.heartbeat.field.error4";
			}
		}
		catch(Exception e) {
			error = "am.webclient.heartbeat.field.error1";
		}

		if(StringUtils.isNotEmpty(error)) {
			args.setProperty("error", FormatUtil.getString(error));
			return args;
		}

		// warnPingThreshold is optional. When given, it must be within 1–1440 and not exceed
		// warnNoPingThreshold. For example, warnNoPing 10 with warnPing 15 gives error7.
		if(StringUtils.isNotEmpty(args.getProperty("warnPingThreshold")))
		{
			try
			{
				int warnPingThreshold = Integer.parseInt(args.getProperty("warnPingThreshold"));
				if (warnPingThreshold < HBM_THRESHOLD_MIN_LIMIT
					|| warnPingThreshold > HBM_THRESHOLD_MAX_LIMIT) {
					error = "am.webclient.heartbeat.field.error6";
				}
				else if(warnPingThreshold > warnNoPingThreshold) {
					error = "am.webclient.heartbeat.field.error7";
				}
			}
			catch(Exception e) {
				error = "am.webclient.heartbeat.field.error5";
			}

			if(StringUtils.isNotEmpty(error)) {
				args.setProperty("error", FormatUtil.getString(error));
				return args;
			}
		}

		args.setProperty("authentication", "passed");
		return args;

	}

	/**
	 * Inserts a row when the resource has none and otherwise updates LASTPINGTIME. The INSERT uses
	 * a positional VALUES list, so it depends on the table's column order. Failures are only
	 * logged, so callMain still reports availability.
	 */
	private void updateLastPingTime(long resId, long dcTime)
	{
		try
		{
			ArrayList<ArrayList> result = DBUtil.getRows("SELECT * FROM HEARTBEAT_MONITOR WHERE RESOURCEID=" + resId);
			if(result.isEmpty())
			{
				AMConnectionPool.executeUpdateStmt("INSERT INTO HEARTBEAT_MONITOR VALUES (" + resId + "," + dcTime+")");
			}
			else
			{
				AMConnectionPool.executeUpdateStmt("UPDATE HEARTBEAT_MONITOR SET LASTPINGTIME=" + dcTime + " WHERE RESOURCEID=" + resId);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("HeartBeatMonitorDataCollector ::updateLastPingTime() :: Exception while updating the last ping time :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
