package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * What discovery keeps for the user to look at: the devices a run found with device selection on
 * (the run's DevicesInfo JSON) and the count of applications ADDM promotion found but did not add.
 */
public class DiscoveryReportUtil
{
	/** The devices cached by a run with device selection on; empty when there are none. */
	public JSONObject getDevicesJson(long discoveryID)
	{
		File file = DiscoveryUtil.devicesJSON(discoveryID);
		// No file means the run cached nothing. A file that cannot be read or parsed also gives an
		// empty object, after logging.
		if (!file.exists())
		{
			return new JSONObject();
		}
		try
		{
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryReportUtil : getDevicesJson " + discoveryID + " : " + e.getMessage());
			return new JSONObject();
		}
	}

	/** Applications stored by ADDM promotion (services of the auto discovery profile with no monitor). */
	public static int getDiscoveredAppCountFromDB()
	{
		// Creates the auto discovery profile when none exists, so even this count can insert rows.
		Long profile = new DiscoveryUtil().getOrCreateAutoDiscoveryProfileID();
		String count = DiscoveryUtil.first("select count(*) from DISCOVEREDSERVICESINFO where DISCOVERYID=? and SERVICE_RESID=-1", profile);//No I18N
		// count(*) always returns a row, so null only comes from a query that failed and was
		// logged.
		return count == null ? 0 : Integer.parseInt(count);
	}
}
