/*
 * Fetches the list of resources in an Azure subscription from the management API and returns the
 * reply's value array. getResourcesList puts the subscription id into a fixed path and passes it
 * to getAPIData. getAPIData chooses OAuth or bearer-token authentication from the properties,
 * records the host's proxy settings in the shared static map, sends a GET and parses the reply.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureRequests {

	/**
	 * Proxy settings keyed by management host, refreshed before every request and passed as a
	 * whole map to CloudUtility.getResponse.
	 */
	static HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	
	public static JSONArray getResourcesList(Properties props, int resourceId, String subscriptionId) {
		return getAPIData(props, resourceId, subscriptionId, "/subscriptions/{0}/resources?api-version=2020-10-01");
	}
	

	/**
	 * Returns an empty array, never null, when no token is obtained, the reply is blank or
	 * unparsable, or the reply has no non-empty value array.
	 */
	private static JSONArray getAPIData(Properties props, int resourceId, String subscriptionId, String urlPath) {

		JSONArray jsonArray = new JSONArray();
		String discoveryMode = props.getProperty("DiscoveryMode");
		String azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);

		// OAuth mode sends no token header; the provider id read from OAuthVal lets the shared
		// helper authenticate instead.
		boolean isOAuthMode = (discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode));

		long providerId = -1;
		String accessToken = null;
		String error = null;

		if (isOAuthMode) {
			providerId = Long.valueOf((String) props.get("OAuthVal"));
		} else {
			accessToken = AzureResourcesUtil.getAccessToken(props, String.valueOf(resourceId));
			if (StringUtils.isBlank(accessToken)) {
				error = props.getProperty("error");
				if (StringUtils.isBlank(error)) {
					error = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
				}
			}
		}

		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		// An error from the token step skips the request entirely, so the caller only sees an
		// empty array.
		if (StringUtils.isBlank(error)) {
			Properties checkmkProps = new Properties();
			if (!StringUtils.isBlank(accessToken)) {
				HashMap<String, String> requestInfo = new HashMap<String, String>();
				requestInfo.put("Authorization", "Bearer " + accessToken);
				checkmkProps.put("RequestHeaders", requestInfo);
			}
			String urlResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format(urlPath, subscriptionId), isOAuthMode, providerId, proxyChecks, null, false, checkmkProps);
			if (!StringUtils.isBlank(urlResponse)) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(urlResponse);
					if (jsonResponse != null && jsonResponse.has("value") && jsonResponse.getJSONArray("value").length() > 0) {
						jsonArray = jsonResponse.getJSONArray("value");
					}
				} catch (Exception e) {

				}
			}

		}
		return jsonArray;
	}
}
