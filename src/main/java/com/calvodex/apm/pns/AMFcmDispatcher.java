/*
 * Sends Android push notifications through the FCM v1 messages:send endpoint. A caller first loads
 * device tokens and alert properties with addNotificationProps, then calls
 * sendPushNotificationToAndroid, which builds one payload and posts it once per device, retrying
 * once after a token refresh on 401. A Timer started when the class loads refreshes the OAuth
 * access token every 30 minutes into the static AMNotificationDevice.fcm_auth_key, which every
 * request reads for its bearer header. FCM settings are reloaded into static AMNotificationDevice
 * fields whenever any of them is blank.
 */
package com.calvodex.apm.pns;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * FCM dispatcher used for Android notifications.
 *
 * Flow:
 * 1) Periodically obtain an OAuth access token through FCMJwtTokenProvider
 *    using the cached FCM service-account settings.
 * 2) Build FCM v1 "messages:send" payload for each Android target token.
 * 3) Send payload to FCM endpoint and handle success/auth retry behavior.
 */
public class AMFcmDispatcher
{
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms between scheduled token refreshes.
	 */
	private static final long TOKEN_REFRESH_INTERVAL_MS = 30L * 60L * 1000L;
	/**
	 * Keyed by device id, so a repeated id keeps only the last token put for it.
	 */
	private final HashMap<String, String> androidTargets = new HashMap<String, String>();
	public JSONObject alertProps = new JSONObject();
	/**
	 * Static and shared by all instances; stays null until initAuthTokenRefresh creates it, which
	 * also marks the refresh as started.
	 */
	private static Timer timer = null;

	static {
		// Runs once on class load, so the refresh thread is already running before the first send.
		initAuthTokenRefresh();
	}

	/**
	 * Targets are added to the existing map, while alertProps is replaced by the given object.
	 */
	public void addNotificationProps(List<AMNotificationDevice> deviceList,JSONObject AlertProps)
	{

		for(AMNotificationDevice dev:deviceList){
			androidTargets.put(dev.getDeviceId(),dev.getToken());
		}
		this.alertProps = AlertProps;
	}

	public void sendPushNotificationToAndroid()
	{
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
		String projectId = getProjectId();
		// The payload is built once and reused for every device; the token put below overwrites
		// the previous one, so each message carries only the current device's token.
		JSONObject jsonData = getAlertPayload();

		// Build and dispatch one FCM message per Android device target.
		Iterator<Map.Entry<String, String>> iter = androidTargets.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			try
			{
				// Fetches a token synchronously if none is cached; a fetch failure surfaces as a
				// RuntimeException, and the catch below skips just this device.
				ensureAccessTokenAvailable();

				JSONObject jsonString=new JSONObject();
				jsonData.put("token", entry.getValue());
				jsonString.put("message",jsonData);

				if(!jsonString.isEmpty())
				{
					responseMap = sendToFcm(urlUtil, jsonString, projectId);
				}

				// A response body that is not JSON throws here, so the device is logged as failed
				// even if the status code was fine.
				JSONObject responseData = new JSONObject((String)responseMap.get("htmlresponse"));
				int respCode = Integer.parseInt((String) responseMap.get("responsecode"));
				// Only one retry: a second 401 falls through to the error log.
				if (respCode == 401) {
					// Access token may be stale; refresh once and retry once.
					AMLog.debug("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Received 401. Refreshing token and retrying once for device : "+ entry.getKey());
					forceRefreshAccessToken();
					responseMap = sendToFcm(urlUtil, jsonString, projectId);
					responseData = new JSONObject((String)responseMap.get("htmlresponse"));
					respCode = Integer.parseInt((String)responseMap.get("responsecode"));
				}

				if(respCode==200)
				{
					AMLog.info("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Notifiction send successfully for Android devices");
				}
				else
				{
					AMLog.debug("AMFcmDispatcher ::: sendPushNotificationToAndroid ::: Error occur in sending push notification with Error code as :"+respCode+" and Response is : "+responseData);
				}

			}
			catch(Exception ex)
			{
				AMLog.debug("AMFcmDisplatcher ::: sendPushNotificationToAndroid ::: Unable to send android push notification for devices : "+entry.getKey()+" with error "+ex.getMessage());
			}
		}
	}

	/**
	 * Builds the message body placed under "message" in the FCM v1 request.
	 */
	private JSONObject getAlertPayload(){
		JSONObject jsonData = new JSONObject();

		try
		{
			JSONObject data = new JSONObject();
			data.put("title",DBUtil.getDisplaynameforResourceID(alertProps.getString("source")));
			data.put("body",alertProps.getString("message"));
			jsonData.put("notification",data);

			data = new JSONObject();
			data.put("entity",alertProps.getString("entity"));
			data.put("source",alertProps.getString("source"));
			jsonData.put("data",data);
		}
		catch (Exception ex)
		{
			AMLog.debug("AMFCMDispatcher :: getAlertPayload ::: Exception occurred during JSON Object creation :"+ex.getMessage());
		}

		return jsonData;
	}

	/**
	 * The null check makes repeated calls no-ops; delay 0 makes the first refresh run immediately
	 * on the timer thread.
	 */
	public static void initAuthTokenRefresh(){
		if(timer != null){
			return;
		}

		/*
		* Thread runs every 30 minutes.
		* It calls getAccessToken() to generate the access token used in the Authorization header of FCM requests.
		* */

		timer = new Timer("fcmTokenRefreshThread");
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// Catching here keeps the Timer alive, because an exception escaping a
					// TimerTask cancels the whole Timer and stops all later refreshes.
					getAccessToken();
				}catch(Exception ex){
					AMLog.debug("getAccessToken :: Exception occur in generating access token with error "+ex.getMessage());
				}
			}
		},0,TOKEN_REFRESH_INTERVAL_MS);

		AMLog.debug("PNS :: FCM Auth Key Refresh thread initialized");
	}

	private static void getAccessToken(){
		try{
			AMLog.debug("Refreshing access token for notification at " + System.currentTimeMillis());
			ensureFcmConfigLoaded();

			// The access_token from this response becomes the bearer token for every later request
			// until the next refresh.
			JSONObject tokenResponse=FCMJwtTokenProvider.fetchAccessToken(AMNotificationDevice.fcm_client_email,AMNotificationDevice.fcm_key_id,AMNotificationDevice.fcm_key);
                String accessToken=tokenResponse.getString("access_token");
                AMNotificationDevice.fcm_auth_key = accessToken;

		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * If any one of the four settings is blank, the cache load is triggered.
	 */
	private static void ensureFcmConfigLoaded() {
		if(isNullOrEmpty(AMNotificationDevice.fcm_project_id)
				|| isNullOrEmpty(AMNotificationDevice.fcm_key)
				|| isNullOrEmpty(AMNotificationDevice.fcm_key_id)
				|| isNullOrEmpty(AMNotificationDevice.fcm_client_email)) {
			AMPushNotificationManager.loadExternalKeysinCache();
		}
	}

	private static boolean isNullOrEmpty(String value) {
		// Whitespace-only values count as empty.
		return value == null || "".equals(value.trim());
	}

	private static String getProjectId() {
		ensureFcmConfigLoaded();
		return AMNotificationDevice.fcm_project_id;
	}

	private static void ensureAccessTokenAvailable() {
		if(AMNotificationDevice.fcm_auth_key == null || "".equals(AMNotificationDevice.fcm_auth_key.trim())) {
			getAccessToken();
		}
	}

	private static void forceRefreshAccessToken() {
		getAccessToken();
	}

	/**
	 * The same urlUtil is reused across devices, so headers are set again on each call to pick up
	 * a token refreshed after a 401. For project id "demo" the path is
	 * /v1/projects/demo/messages:send. A null result is turned into an exception so the caller's
	 * catch skips the device.
	 */
	private HashMap<String, Object> sendToFcm(URLDatacollectorUtil urlUtil, JSONObject jsonString, String projectId) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + AMNotificationDevice.fcm_auth_key);
		headers.put("Content-Type", "application/json");
		urlUtil.setHeaders(headers);
		urlUtil.setFormSubmissionData("P", jsonString);
		urlUtil.useHTTPClient5();
		urlUtil.setMonitorType("PushNotification");

		HashMap<String, Object> responseMap = null;
		boolean isProxyRequired = ProxyUtil.isProxyRequired("fcm.googleapis.com");
		if (isProxyRequired) {
			Properties proxyProps = ProxyUtil.getProxyProps(true);
			responseMap = urlUtil.getData("fcm.googleapis.com", -1, true, null, null,
					"/v1/projects/" + projectId + "/messages:send", isProxyRequired, proxyProps);
		} else {
			responseMap = urlUtil.getData("fcm.googleapis.com", -1, true, null, null,
					"/v1/projects/" + projectId + "/messages:send");
		}

		if (responseMap == null) {
			throw new IllegalStateException("Null response received from FCM endpoint");
		}

		return responseMap;
	}
}
