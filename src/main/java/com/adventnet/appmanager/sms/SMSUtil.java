/*
 * Helpers shared by the SMS gateway code: turning a Properties set into a JSON object, and
 * building the list of selectable providers. getSMSProviders reads provider names in alphabetical
 * order and drops those that isGatewayAllowedToBeUsed rejects. It pairs each kept value with a
 * display label from providerValueToLabel.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SMSUtil {
	public static JsonObject frameSMSJson(Properties params) {
		JsonObject jsonObject = new JsonObject();
		// Each key is cast to String, so a non-String key throws ClassCastException. Each value is
		// stored as text under its own key.
		Iterator it = params.keySet().iterator();
		while(it.hasNext()) {
			String key = (String) it.next();
			String value = params.getProperty(key);
			jsonObject.addProperty(key, value);
		}
		return jsonObject;
	}

	public static ArrayList<Properties> getSMSProviders() {
		ArrayList<Properties> gatewayProviders = new ArrayList<Properties>();
		ResultSet rs = null;
		try {
			String query = "SELECT PROVIDER FROM AM_SMSGATEWAY ORDER BY PROVIDER ASC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String smsProvider = rs.getString("PROVIDER");
				// The null check must come first, since both the gate and the label switch would
				// throw on null.
				if (smsProvider != null && isGatewayAllowedToBeUsed(smsProvider)) {
					Properties props = new Properties();
					props.setProperty("label", providerValueToLabel(smsProvider));
					props.setProperty("value", smsProvider);
					gatewayProviders.add(props);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the providers gathered so far are still returned.
			AMLog.logActionInfo("SMSUtil :: getSMSProviders() - Error while getting the sms provider details. Error message is : "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return gatewayProviders;
	}

	/**
	 * Only SINCH is gated. It is refused in plugin mode and otherwise follows the
	 * am.sms.gateway.sinch global setting. Every other name passes.
	 */
	public static boolean isGatewayAllowedToBeUsed(String smsProvider) {
		if (smsProvider.equals("SINCH")) {
			if(PluginUtil.isPlugin()) {
				return false;
			}
			boolean allow = DBUtil.getGlobalConfigValueasBoolean("am.sms.gateway.sinch");
			if (allow) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	private static String providerValueToLabel(String value) {
		String label = null;
		switch (value) {
		case "CLICKATELL":
			label = FormatUtil.getString("am.webclient.smsgateway.clickatell.text");
			break;
		case "TWILIO":
			label = FormatUtil.getString("am.webclient.smsgateway.twilio.text");
			break;
		case "SMSEAGLE":
			label = FormatUtil.getString("am.webclient.smsgateway.smseagle.text");
			break;
		case "SINCH":
			label = FormatUtil.getString("am.webclient.smsgateway.sinch.text");
			break;
		// Matched case-sensitively, so CUSTOM would fall to the default and show the raw value.
		case "custom":
			label = FormatUtil.getString("webclient.performance.reports.period.custom");
			break;
		default:
			label = value;
			break;
		}
		return label;
	}
}
