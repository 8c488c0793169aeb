package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Gets a new access token for one OAuth provider (the provider as OAuthProviderUtil gives it):
 * with its refresh token, or with the client credentials for a "clientCred" provider, from the
 * provider's token endpoint. The new token, its expiry and any new refresh token are stored in
 * AM_OAUTHPROVIDER, and the next refresh is scheduled three minutes before the new expiry on the
 * "OAuthTokenRefresh" scheduler; after a failure it is tried again in 20 minutes.
 */
public class OAuthTokenRefreshJob extends Thread {

	/**
	 * 180000 ms: the new token is in place three minutes before the old one runs out.
	 */
	private static final long BEFORE_EXPIRY = 3 * 60 * 1000L;
	private static final long RETRY_AFTER = 20 * 60 * 1000L;

	// provider id -> the refresh scheduled next for it, so each provider keeps one chain of
	// refreshes however many times a refresh is started
	private static final Map<String, OAuthTokenRefreshJob> SCHEDULED = new HashMap<String, OAuthTokenRefreshJob>();

	private final JSONObject provider;

	public OAuthTokenRefreshJob(JSONObject provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		String providerId = provider.optString("ProviderID");
		try {
			JSONObject token = requestToken();
			// A response without expires_in counts as valid for an hour: expiry = now + 3600 *
			// 1000 ms.
			long expiresIn = token.optLong("expires_in", 3600);
			long expiry = System.currentTimeMillis() + expiresIn * 1000L;
			// A provider that sends no new refresh token keeps the old one.
			String refreshToken = token.optString("refresh_token", provider.optString("RefreshToken"));
			// Stored before the in-memory provider changes, so if the update throws, both keep the
			// old token and the catch schedules a retry.
			storeToken(providerId, token.getString("access_token"), expiry, refreshToken);
			provider.put("AccessToken", token.getString("access_token"));
			provider.put("AccessTokenExp", new Timestamp(expiry));
			provider.put("RefreshToken", refreshToken);
			AMLog.debug("OAuthTokenRefreshJob | Access token refreshed for provider: " + providerId); //No I18N
			// Math.max keeps a short-lived token from being scheduled in the past: expires_in 120
			// gives now + 120 s - 180 s, so now is used instead.
			scheduleNext(Math.max(System.currentTimeMillis(), expiry - BEFORE_EXPIRY));
		} catch (Exception e) {
			AMLog.debug("OAuthTokenRefreshJob | Refreshing the access token of provider " + providerId + " failed: " + e.getMessage() + ". Retrying in 20 minutes"); //No I18N
			scheduleNext(System.currentTimeMillis() + RETRY_AFTER);
		}
	}

	private JSONObject requestToken() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if ("clientCred".equalsIgnoreCase(provider.optString("GrantType"))) {
			form.put("grant_type", "client_credentials"); //No I18N
		} else {
			form.put("grant_type", "refresh_token"); //No I18N
			// getString throws when no RefreshToken is stored; run then retries in 20 minutes.
			form.put("refresh_token", provider.getString("RefreshToken"));
		}
		// optString gives "" for a missing key, so no scope parameter is sent then.
		if (!provider.optString("Scope").isEmpty()) {
			form.put("scope", provider.optString("Scope"));
		}
		String clientId = provider.optString("ClientID");
		String clientSecret = provider.optString("ClientSecret");
		URI tokenUri = new URI(provider.getString("TokenUri"));
		HttpRequest.Builder request = HttpRequest.newBuilder(tokenUri).timeout(Duration.ofSeconds(60))
				.header("Content-Type", "application/x-www-form-urlencoded") //No I18N
				.header("Accept", "application/json"); //No I18N
		// Token request method 1 sends the client credentials as HTTP basic authentication; any
		// other (2 for Google) puts them in the form.
		if ("1".equals(provider.optString("AccTokenReqMethod"))) {
			String basic = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
			request.header("Authorization", "Basic " + basic); //No I18N
		} else {
			form.put("client_id", clientId);
			form.put("client_secret", clientSecret);
		}
		StringBuilder body = new StringBuilder();
		// LinkedHashMap keeps insertion order, grant_type first; a scope "read write" is sent as
		// scope=read+write.
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30));
		if (ProxyUtil.isProxyRequired(tokenUri.getHost())) {
			Properties proxy = ProxyUtil.getProxyProps();
			// The proxy properties need host and a numeric port; a missing or non-numeric port
			// throws, and run retries in 20 minutes.
			client.proxy(ProxySelector.of(new InetSocketAddress(proxy.getProperty("host"), Integer.parseInt(proxy.getProperty("port")))));
		}
		HttpResponse<String> response = client.build().send(request.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
		// Any status outside 2xx fails the refresh and leads to the 20 minute retry.
		if (response.statusCode() < 200 || response.statusCode() >= 300) {
			throw new Exception("token endpoint answered " + response.statusCode()); //No I18N
		}
		// The body must be a JSON object with access_token, or getString in run throws.
		return new JSONObject(response.body());
	}

	private static void storeToken(String providerId, String accessToken, long expiry, String refreshToken) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_OAUTHPROVIDER SET ACCESSTOKEN=" + DBQueryUtil.encode("?") + ", ACCESSTOKENEXP=?, REFRESHTOKEN=" + DBQueryUtil.encode("?") + " WHERE PROVIDERID=?"); //No I18N
			ps.setString(1, accessToken);
			ps.setTimestamp(2, new Timestamp(expiry));
			ps.setString(3, refreshToken);
			// A missing ProviderID gives "", and parseLong throws before the update runs.
			ps.setLong(4, Long.parseLong(providerId));
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void scheduleNext(long time) {
		try {
			// A scheduler with one thread, so the refreshes of all providers run one after
			// another.
			Scheduler scheduler = Scheduler.getScheduler("OAuthTokenRefresh"); //No I18N
			if (scheduler == null) {
				scheduler = Scheduler.createScheduler("OAuthTokenRefresh", 1); //No I18N
				scheduler.start();
			}
			// A new job each time, since this object may be the task that is running now.
			OAuthTokenRefreshJob next = new OAuthTokenRefreshJob(provider);
			synchronized (SCHEDULED) {
				// Swapping the map entry and removing the older task under one lock keeps a single
				// pending refresh per provider.
				OAuthTokenRefreshJob previous = SCHEDULED.put(provider.optString("ProviderID"), next);
				if (previous != null) {
					scheduler.removeTask(previous);
				}
				scheduler.scheduleTask(next, time);
			}
		} catch (Exception e) {
			// Only logged; this job schedules no further refresh for the provider.
			AMLog.debug("OAuthTokenRefreshJob | Unable to schedule the next refresh: " + e.getMessage()); //No I18N
		}
	}
}
