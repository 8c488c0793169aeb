/*
 * Keeps one shared instance that records whether the integration is enabled, whether it uses the
 * OAuth model, and which OAuth provider it uses. The constructor runs once at class load. It reads
 * the stored OAuth flag and, when the flag is set, looks up the provider tied to the integration's
 * resource ID. Both flag setters write their value to global config, while the provider ID lives
 * only in memory. The enabled flag starts false, because the constructor does not read its stored
 * value.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowIntegUtil {
	private boolean isServiceNow = false;
	private static ServiceNowIntegUtil serviceNowIntegUtil = new ServiceNowIntegUtil();
	private boolean isOAuthModel = false;
	private long oauthProviderId = 0;
	
	public long getOauthProviderId() {
		return oauthProviderId;
	}

	public void setOauthProviderId(long oauthProviderId) {
		this.oauthProviderId = oauthProviderId;
	}

	private ServiceNowIntegUtil() {
		this.isOAuthModel = DBUtil.getGlobalConfigValueasBoolean("ServiceNowOAuthModel");
		if (isOAuthModel) {
			// The integration's resource ID is read by reflection from a class looked up by name,
			// so this class has no compile-time dependency on it.
			long snowResId = (Long) Reflect.on("com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig").field("SERVICENOW_INTEGRATION").get();
			long snowProvId = OAuthProviderUtil.getOAuthForResId(snowResId);
			// 0 stands for no provider, which matches the "None" option value in
			// getAvailableOAuthProviders.
			this.oauthProviderId = (snowProvId == -1) ? 0 : snowProvId;
		}
	}
	
	public static ServiceNowIntegUtil getInstance() {
		return serviceNowIntegUtil;
	}
	public boolean isServiceNow() {
		return isServiceNow;
	}
	/**
	 * If the database write fails, the error is only printed and the in-memory flag still changes.
	 * Turning the integration off also resets the provider ID to 0.
	 */
	public void setServiceNow(boolean isServiceNow) {
		this.isServiceNow = isServiceNow;
		String s = isServiceNow ? "true" : "false";
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("isServiceNow", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isServiceNow) {
			this.oauthProviderId = 0;
		}
	}
	
	public void setOAuthModel( boolean isOAuthModel) {
		this.isOAuthModel = isOAuthModel;
		String s = isOAuthModel ? "true" : "false";
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("ServiceNowOAuthModel", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isOAuthModel() {
		return this.isOAuthModel;
	}
	/**
	 * The "None"/"0" option is added only after the provider lookup succeeds, so a failed lookup
	 * returns an empty list.
	 */
	public List<Properties> getAvailableOAuthProviders() {
		List<Properties> oAuthProviders = new ArrayList<Properties>();
		Properties props = new Properties();
		try {
			JSONArray oAuthProviderList = OAuthProviderUtil.getOAuthProviderDetails(-1L);
			props.setProperty("label", "None");
			props.setProperty("value", "0");
			oAuthProviders.add(props);
			for (int i = 0; i < oAuthProviderList.length(); i++) {
				JSONObject oAuthProviderDetails = oAuthProviderList.getJSONObject(i);
				props = new Properties();
				props.setProperty("label", oAuthProviderDetails.getString("ProviderName"));
				props.setProperty("value", oAuthProviderDetails.getString("ProviderID"));
				oAuthProviders.add(props);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oAuthProviders;
	}
	
	/**
	 * When several providers come back, the last one's token is kept. It returns null when there
	 * are none or the lookup fails.
	 */
	public String getAccessToken(long providerId) {
		String accessToken = null;
		try {
			JSONArray oAuthProviderList = OAuthProviderUtil.getOAuthProviderDetails(providerId);
			for (int i = 0; i < oAuthProviderList.length(); i++) {
				JSONObject oAuthProviderDetails = oAuthProviderList.getJSONObject(i);
				accessToken = oAuthProviderDetails.getString("AccessToken");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}
}
