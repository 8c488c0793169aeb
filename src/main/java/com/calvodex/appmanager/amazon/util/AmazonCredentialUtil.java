/*
 * Obtains AWS access keys from a remote report API, caches them for the whole process, and
 * separately caches temporary session credentials per resource id. getAPMAWSCredentials refreshes
 * the cached keys under a lock when they are absent or expired. To do so it loads a Base64 private
 * link from the DBPOLL table, validates it, checks a failure-count circuit breaker, then calls the
 * report API up to five times and parses the JSON reply. If the fetch yields nothing and the host
 * needs a proxy, a direct request is made only to report through authResult that the proxy path is
 * at fault. Failures reach callers as an "error" entry in the passed Properties, not as
 * exceptions.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonCredentialUtil {

	private AmazonCredentialUtil() {
	}

	/**
	 * Volatile so that threads reading it outside the lock see a fully built object; it is only
	 * replaced inside synchronized(LOCK).
	 */
	private static volatile AWSCredentials credentials = null;
	private static final Object LOCK = new Object();

	/**
	 * Keyed by resource id; entries are added by putTempCredentials and removed lazily when
	 * getTempCredentials finds them expired.
	 */
	private static final ConcurrentHashMap<String, AWSTempCredentials> TEMP_CREDENTIALS_CACHE = new ConcurrentHashMap<>();

	private static final long ROTATION_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);
	private static final int MAX_RETRIES = 5;
	/**
	 * Base delay that sleepBeforeRetry multiplies by the attempt number, giving waits of 500,
	 * 1000, 1500 and 2000 ms between the five attempts.
	 */
	private static final long RETRY_DELAY_MS = 500;
	private static final long CIRCUIT_BREAKER_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);
	/**
	 * Counts whole failed retry rounds of five attempts each, not single attempts.
	 */
	private static final int CIRCUIT_BREAKER_THRESHOLD = 4;

	/**
	 * Restricts the link to letters, digits, underscore and hyphen because it is concatenated
	 * straight into the request URL.
	 */
	private static final String PRIVATE_LINK_PATTERN = "^[a-zA-Z0-9_-]+$";

	private static long lastFailureTime = 0;
	private static int consecutiveFailures = 0;

	private static final String CREATOR_HOST = AppManagerUtil.getCreatorHost();
	private static final String CREATOR_CREDENTIALS_REPORT_API = "/publishapi/v2/example-org/apm/report/APM_AWS_Role_Based_Access_APM_Keys_Report?privatelink=";
	private static final String CREATOR_FILTER = "&Account_Type=apm&To_delete=false";

	/**
	 * Null means not yet loaded or not found, so the database is queried again on each refresh
	 * until a value is found; once set, it is kept for the life of the class.
	 */
	private static String privateLink = null;

	/**
	 * Uses double-checked locking. If the refresh fails, the previous value is returned unchanged,
	 * which may be expired credentials or null.
	 */
	public static AWSCredentials getAPMAWSCredentials(Properties authResult) {
		AWSCredentials creds = credentials;

		if (creds == null || creds.isExpired()) {
			synchronized (LOCK) {
				// Re-read under the lock because another thread may have completed a refresh while
				// this one waited.
				creds = credentials;
				if (creds == null || creds.isExpired()) {
					AWSCredentials newCreds = fetchAPMAWSCredentialsFromCreator(authResult);
					if (newCreds != null) {
						AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Successfully fetched new credentials from Zoho Creator.");
						credentials = newCreds;						
					} else if (ProxyUtil.isProxyRequired(CREATOR_HOST)) {
						fetchAPMAWSCredsWithoutProxy(authResult);
					}
				}
			}
		}
		return credentials;
	}

	/**
	 * Sends the same request with null instead of a proxy map and never stores the result. A
	 * non-blank body only records an error telling the user the proxy route is the problem;
	 * otherwise it just logs.
	 */
	private static void fetchAPMAWSCredsWithoutProxy(Properties authResult) {
		try {
			String apiUrl = CREATOR_CREDENTIALS_REPORT_API + privateLink + CREATOR_FILTER;
			Properties apiProps = new Properties();
			String creatorResponse = CloudUtility.getResponse(CREATOR_HOST, "G", apiUrl, false, -1, null, null, false, apiProps);
			if (StringUtils.isNotBlank(creatorResponse)) {
				authResult.put("error", FormatUtil.getString("am.aws.role.based.cred.fetch.proxy.error") );
				AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Successfully fetched credentials without proxy, but proxy is required.");
			} else {
				AMLog.logCloudMonitorInfo("AmazonCredentialUtil :: Error response from Zoho Creator API when fetching without proxy. Error: " + apiProps.getProperty("error") + "::Error response=" + apiProps.getProperty("errorResponse"));				
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Failed to fetch credentials without proxy: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the link must be loaded before it is validated, and both the link and breaker
	 * rejections return early without calling recordFailure.
	 */
	private static AWSCredentials fetchAPMAWSCredentialsFromCreator(Properties authResult) {
		try {
			fetchPrivateLinkFromDB();

			if (!isValidPrivateLink()) {
				authResult.put("error", FormatUtil.getString("am.aws.role.based.private.link.error"));
				AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Invalid or missing private link: " + privateLink);
				return null;
			}

			if (isCircuitBreakerOpen()) {
				authResult.put("error", FormatUtil.getString("am.aws.role.based.private.link.repeat.error") );
				AMLog.logCloudMonitorInfo("AmazonCredentialUtil :: Circuit breaker open, skipping fetch for " + 
						(CIRCUIT_BREAKER_TIMEOUT_MS / 60000) + " minutes");
				return null;
			}

			return fetchAPMAWSCredWithRetry(authResult);

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Exception fetching credentials: " + e.getMessage(), e);
			return null;
		}
	}

	private static boolean isValidPrivateLink() {
		return privateLink != null && privateLink.matches(PRIVATE_LINK_PATTERN);
	}

	/**
	 * Example: the fourth failed round at time T opens the breaker until T plus five minutes.
	 * After that one more round is allowed; since the count stays at four or more, another failure
	 * reopens it, and only a success resets the count.
	 */
	private static boolean isCircuitBreakerOpen() {
		return consecutiveFailures >= CIRCUIT_BREAKER_THRESHOLD &&
				(System.currentTimeMillis() - lastFailureTime) < CIRCUIT_BREAKER_TIMEOUT_MS;
	}

	/**
	 * A null result and an exception both count as a failed attempt. authResult keeps whatever
	 * error the later attempts wrote.
	 */
	private static AWSCredentials fetchAPMAWSCredWithRetry(Properties authResult) {
		for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
			try {
				AWSCredentials result = fetchAPMAWSCredFromCreator(authResult);
				if (result != null) {
					consecutiveFailures = 0;
					return result;
				}

				sleepBeforeRetry(attempt);

			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("AmazonCredentialUtil :: Attempt " + attempt + " failed: " + e.getMessage());
				sleepBeforeRetry(attempt);
			}
		}

		recordFailure();
		return null;
	}

	/**
	 * Builds a proxy-settings map keyed by host for the request. On a blank body it turns the
	 * error captured in apiProps into the caller's message, or uses a generic no-response message
	 * when none was captured.
	 */
	private static AWSCredentials fetchAPMAWSCredFromCreator(Properties authResult) {
		String apiUrl = CREATOR_CREDENTIALS_REPORT_API + privateLink + CREATOR_FILTER;

		HashMap<String, Properties> proxyChecks = new HashMap<>();
		proxyChecks.put(CREATOR_HOST, ProxyUtil.proxyCheck(CREATOR_HOST));

		Properties apiProps = new Properties();
		String creatorResponse = CloudUtility.getResponse(CREATOR_HOST, "G", apiUrl, false, -1, proxyChecks, null, false, apiProps);

		if (StringUtils.isNotBlank(creatorResponse)) {
			return parseCredentials(creatorResponse);
		} else {
			String error = apiProps.getProperty("error");
			if (StringUtils.isNotBlank(error)) {
				AMLog.logCloudMonitorInfo("AmazonCredentialUtil :: Empty response from Zoho Creator API. Error: " + error + "::Error response=" + apiProps.getProperty("errorResponse"));
				authResult.put("error", FormatUtil.getString("am.aws.role.based.creator.cred.error", new String[] { error }));
			} else {
				AMLog.logCloudMonitorInfo("AmazonCredentialUtil :: Empty response from Zoho Creator API with no error message.");
				authResult.put("error", FormatUtil.getString("am.aws.role.based.creator.cred.error", new String[] { FormatUtil.getString("am.webclient.azure.virtualmachine.noApiResponse") }));
			}
			return null;
		}
	}

	/**
	 * Linear backoff; the last attempt skips the sleep because no retry follows it.
	 */
	private static void sleepBeforeRetry(int attempt) {
		if (attempt < MAX_RETRIES) {
			try {
				Thread.sleep(RETRY_DELAY_MS * attempt);
			} catch (InterruptedException ie) {
				// Restores the interrupt status so callers can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void recordFailure() {
		consecutiveFailures++;
		lastFailureTime = System.currentTimeMillis();
	}

	/**
	 * Returns the first entry in "data" whose decoded keys are both non-blank. Entries that fail
	 * to decode are logged and skipped; a missing "data" array or invalid JSON gives null.
	 */
	private static AWSCredentials parseCredentials(String jsonResponse) {
		try {
			JSONObject responseObj = new JSONObject(jsonResponse);

			JSONArray dataArray = responseObj.getJSONArray("data");

			for (int i = 0; i < dataArray.length(); i++) {
				try {
					JSONObject item = dataArray.getJSONObject(i);


					// A missing field decodes from an empty string to an empty string, which the
					// blank check below rejects.
					String accessKey = new String(Base64.getDecoder().decode(item.optString("Access_Key", "")),
							StandardCharsets.UTF_8);
					String secretKey = new String(Base64.getDecoder().decode(item.optString("Secret_Key", "")),
							StandardCharsets.UTF_8);

					if (StringUtils.isNoneBlank(accessKey, secretKey)) {
						return new AWSCredentials(accessKey, secretKey);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Failed to parse credential item at index " + i + 
							"::Message::" +e.getMessage());
				}
			}

			return null;

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Failed to parse credentials: " + e.getMessage(), e);
			return null;
		}
	}

	private static void fetchPrivateLinkFromDB() {
		if (privateLink != null) {
			return;
		}

		ResultSet rs = null;
		try {
			// DBQueryUtil.decode is applied to the column in SQL; the value it returns is then
			// Base64-decoded in Java.
			String query = "SELECT " + DBQueryUtil.decode("VALUESTRING")
					+ " AS PRIVATELINK FROM DBPOLL WHERE KEYSTRING='ME_APM_AWS_RBAC_PUBLISH_KEY'";
			rs = AMConnectionPool.executeQueryStmt(query);

			if (rs.next()) {
				String encodedValue = rs.getString("PRIVATELINK");
				if (StringUtils.isNotBlank(encodedValue)) {
					privateLink = new String(Base64.getDecoder().decode(encodedValue), StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Failed to fetch private link: " + e.getMessage(), e);
		} finally {
			// Closed in finally so the result set is released even when the query or decoding
			// fails.
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Immutable key pair stamped with its creation time, which isExpired uses.
	 */
	public static class AWSCredentials {
		public final String accessKey;
		public final String secretKey;
		private final long fetchTime;

		AWSCredentials(String accessKey, String secretKey) {
			this.accessKey = accessKey;
			this.secretKey = secretKey;

			this.fetchTime = System.currentTimeMillis();
		}

		/**
		 * Expires on age of 24 hours or once a UTC midnight has passed since fetching. Example:
		 * keys fetched at 23:50 UTC count as expired at 00:05 UTC, only 15 minutes later.
		 */
		boolean isExpired() {
			if (accessKey == null || secretKey == null) {
				return true;
			}

			long now = System.currentTimeMillis();
			Instant instant = Instant.ofEpochMilli(now);
			ZonedDateTime utcDateTime = instant.atZone(ZoneOffset.UTC);
			ZonedDateTime utcMidnight = utcDateTime.truncatedTo(ChronoUnit.DAYS);
			long todayUTCMidnight = utcMidnight.toInstant().toEpochMilli();

			return (now - fetchTime) >= ROTATION_INTERVAL_MS || fetchTime < todayUTCMidnight;
		}
	}

	/**
	 * Session credentials whose expiry is kept as an ISO-8601 string with offset and parsed on
	 * each isExpired call.
	 */
	public static class AWSTempCredentials {
		private final String accessKey;
		private final String secretKey;
		private final String sessionToken;
		private final String expirationTime;

		public AWSTempCredentials(String accessKey, String secretKey, String sessionToken, String expirationTime) {
			this.accessKey = accessKey;
			this.secretKey = secretKey;
			this.sessionToken = sessionToken;
			this.expirationTime = expirationTime;
		}

		public String getAccessKey() {
			return accessKey;
		}

		public String getSecretKey() {
			return secretKey;
		}

		public String getSessionToken() {
			return sessionToken;
		}

		public String getExpirationTime() {
			return expirationTime;
		}

		/**
		 * A null or unparseable expiry counts as expired. A 10-minute margin applies: a value of
		 * 12:00Z is treated as expired from just after 11:50Z.
		 */
		public boolean isExpired() {
			if (this.expirationTime == null) {
				return true;
			}

			try {
				OffsetDateTime expiration = OffsetDateTime.parse(this.expirationTime,
						DateTimeFormatter.ISO_OFFSET_DATE_TIME);

				long expirationMillis = expiration.toInstant().toEpochMilli();
				long bufferMillis = TimeUnit.MINUTES.toMillis(10);
				long nowMillis = System.currentTimeMillis();

				return nowMillis > (expirationMillis - bufferMillis);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonCredentialUtil :: Failed to parse expiration time: " + e.getMessage(),
						e);
				return true;
			}
		}
	}

	/**
	 * Returns null for both missing and expired entries. The two-argument remove only deletes the
	 * entry if it still maps to this instance, so fresh credentials put concurrently are not
	 * discarded.
	 */
	public static AWSTempCredentials getTempCredentials(String resourceId) {
		AWSTempCredentials creds = TEMP_CREDENTIALS_CACHE.get(resourceId);

		if (creds != null && creds.isExpired()) {
			TEMP_CREDENTIALS_CACHE.remove(resourceId, creds);
			return null;
		}
		return creds;
	}

	/**
	 * A null id or null credentials is silently ignored rather than passed to the map, which
	 * rejects nulls.
	 */
	public static void putTempCredentials(String resourceId, AWSTempCredentials credentials) {
		if (resourceId != null && credentials != null) {
			TEMP_CREDENTIALS_CACHE.put(resourceId, credentials);
		}
	}
}
