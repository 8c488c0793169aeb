package com.adventnet.appmanager.utils;

import java.net.InetAddress;
import java.sql.Timestamp;

import org.json.JSONArray;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.server.framework.extprod.WebTokenRefresh;
import com.adventnet.appmanager.util.OAuthProviderUtil;

/**
 * Helpers of the data collectors: host addresses, and getting OAuth access tokens and web tokens
 * again before a monitor's requests use them.
 */
public class CommonUtil {

	/** An access token is got again when it expires within this time (ms). */
	private static final long EXPIRY_MARGIN_MS = 180000L;

	/** The IP address of the host; the host itself when it cannot be resolved. */
	public static String getIPAddress(String host) {
		try {
			// May do a DNS lookup. On failure the name itself is returned, so callers always get a
			// non-null string back for a non-null host.
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			AMLog.debug("CommonUtil :: getIPAddress :: cannot resolve " + host);
			return host;
		}
	}

	public static boolean isLoopBackAddress(String host) {
		try {
			// "localhost" is matched by name before any lookup. A name that can't be resolved is
			// never loopback.
			return "localhost".equalsIgnoreCase(host) || InetAddress.getByName(host).isLoopbackAddress();
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the access token is still valid for a while (more than three minutes). */
	public static boolean validateAccessToken(Timestamp expiryDate, long resourceId) {
		// A null expiry counts as invalid. An expiry 2 minutes away gives 120000 < 180000, so
		// false and the token is refreshed.
		return expiryDate != null && expiryDate.getTime() - System.currentTimeMillis() > EXPIRY_MARGIN_MS;
	}

	/** Gets the provider's access token again now, for the monitor's next request. */
	public static void refreshAccessToken(long providerId, long resourceId) {
		JSONArray providers = OAuthProviderUtil.getOAuthProviderDetails(providerId);
		if (providers.length() == 0) {
			AMLog.debug("CommonUtil :: refreshAccessToken :: no OAuth provider " + providerId + " for " + resourceId);
			return;
		}
		// Only the first provider row is used. run() is called directly, so the refresh finishes
		// on the caller's thread before the monitor's request.
		new OAuthTokenRefreshJob(providers.getJSONObject(0)).run();
	}

	/** Gets the web token again now, for the monitor's next request. */
	public static void refreshWebToken(long resourceId, long tokenId) {
		AMLog.debug("CommonUtil :: refreshWebToken :: token " + tokenId + " for " + resourceId);
		new WebTokenRefresh(tokenId).run();
	}
}
