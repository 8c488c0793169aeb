package com.calvodex.apm.pns;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.CertificateUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * AMApnsHttp2Service
 *
 * Apple Push Notification Service (APNS) client using
 * the native Java {@code java.net.http.HttpClient} with HTTP/2.
 *
 * <p>Design notes:</p>
 * <ul>
 *   <li>All public {@code synchronized} methods ensure thread-safe initialization
 *       and reinitialization, preventing race conditions during certificate reload.</li>
 *   <li>{@code sendNotification} is <b>not</b> synchronized — Java's {@code HttpClient}
 *       is itself thread-safe for concurrent requests, so many pushes can be in flight
 *       at the same time without lock contention.</li>
 *   <li>An internal {@link Semaphore} caps the number of in-flight requests to
 *       {@link #MAX_CONCURRENT_STREAMS} to avoid opening too many HTTP/2 streams on the
 *       single multiplexed connection.</li>
 *   <li>Reinitialization is single-flight: if multiple threads detect a broken client
 *       simultaneously, only the first rebuilds it; the rest reuse the new client.</li>
 *   <li>Safe token sanitization and granular APNS HTTP status handling
 *       (200/400/403/410/429/etc.).</li>
 *   <li>Sending and lifecycle methods never throw; errors are logged internally.</li>
 *   <li>The uploaded cert file is stored in APM as {@code ME_APM_APNSCert.p12}.</li>
 * </ul>
 *
 * <p>All APNS response handling is performed manually — no third-party library is used.</p>
 */
public final class AMApnsHttp2Service {

	private AMApnsHttp2Service() {}

	// ===================== CONSTANTS =====================

	private static final String APNS_PRODUCTION_HOST          = "https://api.push.apple.com";
	/** Max number of in-flight APNS requests at any one time. */
	private static final int    MAX_CONCURRENT_STREAMS        = 100;
	private static final int    CONNECT_TIMEOUT_MS            = 30000;   // 30 s — time to open TCP+TLS handshake
	private static final int    READ_TIMEOUT_MS               = 30000;   // 30 s — time to wait for response
	
	private static final char[] APM_KEYSTORE_PASSWORD         = { 'c', 'h', 'a', 'n', 'g', 'e', 'i', 't' };
	private static final String KEYSTORE_TYPE                 = "pkcs12";
	
	/** APNS device tokens are lowercase hex; any non-empty length is accepted. */
	private static final Pattern HEX_TOKEN_PATTERN = Pattern.compile("^[0-9a-f]+$");
	
	// ===================== STATE =====================
	
	/**
	 * Volatile so that writes by the init/reinit thread are immediately visible
	 * to request-dispatching threads without synchronization at the read site.
	 */
	private static volatile HttpClient httpClient  = null;
	private static volatile SSLContext sslContext  = null;
	private static volatile String     bundleId    = null;
	private static volatile Date       expiryDate  = null;

	/**
	 * Monotonic counter bumped on every reinitialize. Callers capture
	 * this before a send and pass it into reinitializeIfStale — if the epoch
	 * changed while they were waiting on the lock, another thread already
	 * reinitialized the client and we skip doing the work again.
	 */
	private static final AtomicLong REINIT_EPOCH = new AtomicLong(0L);

	/**
	 * System.currentTimeMillis() until which future sends should be skipped, set when
	 * Apple returns 429 (Too Many Requests) or 503 (Service Unavailable). While this
	 * epoch is in the future, sendNotification short-circuits and returns false without
	 * calling APNS — devices are preserved for a later attempt.
	 */
	private static volatile long throttledUntilMs = 0L;
	/** Back-off applied when APNS returns 429 or 503. */
	private static final long DEFAULT_THROTTLE_BACKOFF_MS = 5000L;
	
	/**
	 * Timestamp (System.currentTimeMillis) of the last attempt to reload the
	 * certificate in response to a 403. Used to enforce a cooldown so we don't
	 * hammer the keystore loader when many devices fan in on the same cert bug.
	 */
	private static volatile long lastCertReloadAttemptMs = 0L;
	/** Minimum gap between certificate reload attempts triggered by 403 responses. */
	private static final long CERT_RELOAD_COOLDOWN_MS = 5 * 60 * 1000L;

	/**
	 * Bounds the number of in-flight APNS requests. A request must acquire a permit
	 * before sending and release it once the response is received. This prevents
	 * unbounded HTTP/2 stream growth on the single multiplexed connection.
	 */
	private static final Semaphore IN_FLIGHT_PERMITS = new Semaphore(MAX_CONCURRENT_STREAMS);
	
	// ===================== PUBLIC CALLBACK =====================
	
	/**
	 * Callback invoked when APNS reports a device token is not deliverable (HTTP 410 Gone,
	 * HTTP 403 when a certificate reload did not change the bundle id, or a reason of
	 * BadDeviceToken/Unregistered/DeviceTokenNotForTopic). The caller is expected
	 * to remove the device from its notification list so it is not retried.
	 *
	 * <p>Implementations must be thread-safe and idempotent — duplicate callbacks
	 * may occur for the same token under high load.</p>
	 */
	public interface BadTokenCallback {
		/**
		 * Called once per bad device token observed in an APNS response.
		 *
		 * @param device     the device that produced the error (non-null)
		 * @param statusCode APNS HTTP status code (typically 410, 403 or 400)
		 * @param reason     APNS reason code string (may be empty)
		 */
		void onBadDeviceToken(AMNotificationDevice device, int statusCode, String reason);
	}
	
	// ===================== INITIALIZATION =====================
	
	/**
	 * One-shot initialization: loads the APNS certificate/keystore and builds the
	 * HTTP/2 {@link HttpClient}. Safe to call repeatedly — subsequent calls are
	 * no-ops once {@link #httpClient} is non-null.
	 */
	public static synchronized void initialize() {
		// Guard against double init: if a client already exists, do nothing.
		if (httpClient != null) {
			return;
		}
		loadCertificate();
		buildHttpClient();
	}
	
	/**
	 * Tears down the current {@link HttpClient} (letting in-flight requests finish)
	 * and rebuilds a fresh one against the same cert. Use when the connection has
	 * been torn down so that subsequent sends can succeed without a full restart.
	 * The SSLContext is reused — no cert re-read is required.
	 */
	public static synchronized void reinitialize() {
		// The SSLContext is reused, so a certificate changed on disk is not picked up here;
		// reloadCertificate does that.
		AMLog.logActionInfo("AMApnsHttp2Service: reinitialize() requested");
		// The epoch is bumped only after the rebuild, so a caller that captured the old epoch sees
		// the change only once the new client exists.
		httpClient = null;
		buildHttpClient();
		// After the new client is ready, bump the epoch so any caller that stacked
		// up while we were rebuilding skips a redundant second reinit.
		REINIT_EPOCH.incrementAndGet();
	}

	/**
	 * Reinitializes only if the shared epoch has not advanced beyond {@code capturedEpoch}.
	 * Used by sendNotification to single-flight reinit across many failing threads.
	 */
	private static synchronized void reinitializeIfStale(long capturedEpoch) {
		// Any advance since the caller captured the epoch counts, whether from reinitialize or
		// from reloadCertificate.
		if (REINIT_EPOCH.get() != capturedEpoch) {
			AMLog.logActionInfo("AMApnsHttp2Service: skipping reinitialize \u2014 another thread already rebuilt the client");
			return;
		}
		reinitialize();
	}
	
	/**
	 * Reads the APNS {@code .p12} from disk, extracts the topic and
	 * expiry date from the X.509 cert, and builds the {@link SSLContext} used by the
	 * HttpClient. Any failure here is logged and leaves {@link #sslContext} unset —
	 * the HttpClient is then not built and send calls short-circuit.
	 */
	private static void loadCertificate() {
		FileInputStream fis = null;
		try {
			// Resolve the .p12 path through AM's secure-file helper so the
			// working-folder lookup works regardless of install layout.
			String keystorePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "ME_APM_APNSCert.p12").getCanonicalPath();
			fis = new FileInputStream(keystorePath);
			
			// Load the PKCS12 keystore with the hardcoded password.
			KeyStore p12 = KeyStore.getInstance(KEYSTORE_TYPE);
			p12.load(fis, APM_KEYSTORE_PASSWORD);
			
			// Walk keystore aliases to find the APNS certificate. We capture:
			// - bundleId: APNS Topic field (used as the apns-topic header on every request)
			// - expiryDate: Not-After timestamp (used by getExpiry/getExpiryInDays)
			e:
				for (Enumeration<String> e = p12.aliases(); e.hasMoreElements();) {
					String alias = e.nextElement();
					X509Certificate cert = (X509Certificate) p12.getCertificate(alias);
					if (cert == null) continue;
					
					Map certificateDetails = CertificateUtil.getInstance().getCertificateDetails(cert);
					Object expiryDateObj = certificateDetails.get("am.ssl.details.expiry.date");
					Object topicObj      = certificateDetails.get("Topic");
					
					if (expiryDateObj != null) {
						// Expected format from CertificateUtil: "EEE, HH:mm:ss d MMM yyyy z"
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z", Locale.getDefault());
						// The pattern is parsed with the default locale. If that locale differs
						// from the one the string was produced in, day and month names may not
						// parse; the exception then aborts the whole load and sslContext is left
						// unset.
						expiryDate = sdf.parse(expiryDateObj.toString());
					}
					if (topicObj != null) {
						bundleId = topicObj.toString();
					}
					if (bundleId != null && expiryDate != null) {
						break e;
					}
				}
			
			// Build a TrustManager from the JVM's default trust store plus
			// a KeyManager backed by our loaded keystore so TLS client auth works.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(p12, APM_KEYSTORE_PASSWORD);
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore selects the JVM default trust anchors for verifying the APNs server.
			tmf.init((KeyStore) null);
			
			// Use TLS as the protocol — the JVM negotiates the highest supported version.
			sslContext = SSLContext.getInstance("TLS");
			// sslContext is published before init completes, so a concurrent reader may briefly
			// see an uninitialized context.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			
			AMLog.logActionInfo("AMApnsHttp2Service: certificate loaded. bundleId=" + bundleId + ", expiry=" + expiryDate);
		} catch (Exception ex) {
			AMLog.logActionInfo("AMApnsHttp2Service: failed to load APNS certificate: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
					AMLog.logActionInfo("AMApnsHttp2Service: failed to close FileInputStream: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the HttpClient using the cached {@link #sslContext}. Called only from
	 * {@link #initialize()}, {@link #reinitialize()} and {@link #reloadCertificate()} so the
	 * public lifecycle stays in control of when the client replaces the existing one.
	 */
	private static void buildHttpClient() {
		try {
			if (sslContext == null) {
				AMLog.logActionInfo("AMApnsHttp2Service: SSLContext not available \u2014 HttpClient not built (initialize() must succeed first)");
				return;
			}
			
			httpClient = HttpClient.newBuilder()
					// Force HTTP/2 — APNS requires it.
					.version(HttpClient.Version.HTTP_2)
					.sslContext(sslContext)
					// How long to wait for the TCP + TLS handshake to complete.
					.connectTimeout(Duration.ofMillis(CONNECT_TIMEOUT_MS))
					.build();
			
			AMLog.logActionInfo("AMApnsHttp2Service: HttpClient initialized with HTTP/2");
		} catch (Exception ex) {
			AMLog.logActionInfo("AMApnsHttp2Service: failed to initialize HttpClient: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ===================== SEND =====================
	
	/**
	 * Sends a single APNS notification to the given device. Does NOT remove the
	 * device from the caller's notification list — bad tokens are handled via the
	 * {@link BadTokenCallback}, which the caller is expected to wire up when it
	 * knows the correct list to mutate.
	 *
	 * <p>Concurrency: many calls to this method can execute in parallel. They are
	 * bounded by an internal semaphore ({@link #MAX_CONCURRENT_STREAMS}) so we don't
	 * open an unbounded number of HTTP/2 streams on the single shared connection.</p>
	 *
	 * @param device   target device with APNS token (non-null)
	 * @param payload  APNS JSON payload (non-null, must fit in APNS's 4 KB limit)
	 * @param callback invoked when APNS reports the token is invalid; may be null
	 *                 to mean "fire-and-forget". When present, must be thread-safe.
	 * @return true if APNS accepted the push; false otherwise
	 */
	public static boolean sendNotification(AMNotificationDevice device, JSONObject payload, BadTokenCallback callback) {
		// Both fields must be set before any request is built, since bundleId becomes the
		// apns-topic header. A client built from a certificate without a Topic entry therefore
		// still refuses every send.
		if (httpClient == null || bundleId == null) {
			AMLog.logActionInfo("AMApnsHttp2Service: client not initialized; cannot send");
			return false;
		}
		// The token is validated here, before a permit is taken, so malformed tokens never occupy
		// an in-flight slot. buildRequest sanitizes it again to build the URL.
		if (device == null || sanitizeToken(device.getToken()) == null) {
			AMLog.logActionInfo("AMApnsHttp2Service: skipping send \u2014 null/invalid device token");
			return false;
		}

		// If APNS previously requested a back-off window, short-circuit immediately.
		// This preserves the device (it's only skipped for this attempt cycle) and
		// prevents us from making things worse by sending while the service is busy.
		long throttleEnd = throttledUntilMs;
		// Reads the volatile once into throttleEnd so the check and the log use the same deadline.
		// The value 0 means no back-off was ever requested.
		if (throttleEnd > 0 && System.currentTimeMillis() < throttleEnd) {
			AMLog.logActionInfo("AMApnsHttp2Service: skipping send \u2014 APNs throttle active for "
					+ (throttleEnd - System.currentTimeMillis()) + " ms more (device retained)");
			return false;
		}

		// Acquire a concurrency permit so we don't flood the single HTTP/2 connection.
		boolean permitAcquired = false;
		try {
			// This blocks without a timeout once all 100 permits are held. Only permits acquired
			// here are released in the finally block below.
			IN_FLIGHT_PERMITS.acquire();
			permitAcquired = true;
			
			HttpRequest request = buildRequest(device.getToken(), payload);

			// Capture the reinit epoch BEFORE sending. If this attempt fails, we only
			// reinit if the epoch hasn't moved — i.e. no other thread beat us to it.
			long epochBefore = REINIT_EPOCH.get();

			// Synchronous send — HttpClient.send blocks the calling thread until APNS
			// responds. The semaphore above keeps concurrency bounded.
			HttpResponse<String> response;
			try {
				response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			} catch (IOException connErr) {
				// The connection may have been torn down; reinitialize the shared
				// HttpClient and retry the same request ONCE.
				AMLog.logActionInfo("AMApnsHttp2Service: send failed, reinitializing and retrying: " + connErr.getMessage());
				// This call can return without rebuilding. The retry then goes to whatever client
				// another thread has already installed.
				reinitializeIfStale(epochBefore);

				// If reinit couldn't come up, there is nothing to retry onto —
				// skip this device cleanly and leave it in the active list so a
				// future cycle can try again once the connection recovers.
				if (httpClient == null) {
					AMLog.logActionInfo("AMApnsHttp2Service: client unavailable after reinitialize \u2014 skipping (device retained)");
					return false;
				}

				try {
					// Single retry on the rebuilt client.
					response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
				} catch (IOException retryErr) {
					// Still failing after a fresh client — do NOT remove the device
					// from the active list. Instead, log and return false so the
					// notification is skipped for this device this time. This keeps
					// transient network problems from disabling notifications for an
					// active device.
					AMLog.logActionInfo("AMApnsHttp2Service: retry after reinitialize also failed \u2014 skipping (device retained): " + retryErr.getMessage());
					return false;
				}
			}
			
			int status = response.statusCode();
			if (status == 200) {
				AMLog.logActionInfo("AMApnsHttp2Service: push notification sent successfully");
				return true;
			}
			
			// Non-200: log error + notify caller. We do NOT automatically modify the
			// caller's notification list here.
			handleErrorResponse(status, response.body(), device, callback);
			return false;
		} catch (InterruptedException ie) {
			// The thread was interrupted while waiting — restore
			// the interrupt status so upstream code can see it.
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception ex) {
			// Any other unexpected failure: log it but never propagate — this method
			// promises not to throw.
			AMLog.logActionInfo("AMApnsHttp2Service: unexpected error while sending: " + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			if (permitAcquired) {
				// Every path after a successful acquire releases exactly one permit, including the
				// early returns inside the retry branch.
				IN_FLIGHT_PERMITS.release();
			}
		}
	}
	
	// ===================== HTTP/2 HELPERS =====================
	
	/**
	 * Builds the HTTP/2 request for the given device and payload. Reads the
	 * {@code apns-push-type}/{@code apns-priority} from the payload's {@code aps}
	 * object — silent pushes ({@code content-available} with no alert) get
	 * background headers (push-type=background, priority=5), everything else gets
	 * alert headers (push-type=alert, priority=10).
	 */
	private static HttpRequest buildRequest(String token, JSONObject payload) {
		String sanitizedToken = sanitizeToken(token);
		String url = APNS_PRODUCTION_HOST + "/3/device/" + sanitizedToken;
		
		// Default to "alert" — override to "background" if the payload looks silent.
		String pushType = "alert";
		if (payload.has("aps")) {
			JSONObject aps = payload.getJSONObject("aps");
			// A payload counts as silent only when "aps" has content-available and no alert key.
			// The value of content-available is not inspected.
			if (aps.has("content-available") && !aps.has("alert")) {
				pushType = "background";
			}
		}

		return HttpRequest.newBuilder()
				.uri(URI.create(url))
				.timeout(Duration.ofMillis(READ_TIMEOUT_MS))
				.header("content-type", "application/json")
				// apns-topic identifies the iOS app — required for every push.
				.header("apns-topic", bundleId)
				.header("apns-push-type", pushType)
				// Priority 10 for alert pushes, 5 for background.
				.header("apns-priority", "background".equals(pushType) ? "5" : "10")
				.POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
				.build();
	}
	
	/**
	 * Classifies an APNS non-200 response and fires the bad-token callback when
	 * Apple reports the device token is no longer deliverable. Every other
	 * non-200 case is logged but the device is retained for future retries.
	 *
	 * Status-code mapping:
	 *   200 → success (handled by caller)
	 *   400 → Bad Request (payload/header malformed, OR a rejected device token if
	 *         reason is BadDeviceToken/Unregistered/DeviceTokenNotForTopic)
	 *   403 → Forbidden — certificate / topic mismatch. The certificate is reloaded
	 *         (subject to a cooldown); if the bundle id did not change, the callback
	 *         is fired.
	 *   410 → Gone — device permanently unreachable; callback invoked so the
	 *         token can be removed from the caller's notification list.
	 *   413 → Payload too large (>4 KB); the payload itself is bad, not the token.
	 *   429 → Too Many Requests — back off; device retained.
	 *   500 → APNS internal error; device retained.
	 *   503 → Service Unavailable; back off; device retained.
	 */
	private static void handleErrorResponse(int statusCode, String responseBody, AMNotificationDevice device, BadTokenCallback callback) {
		String reason = "";
		try {
			if (responseBody != null && !responseBody.isEmpty()) {
				JSONObject errJson = new JSONObject(responseBody);
				// optString keeps the reason as "" when the field is absent, so the comparisons
				// below never meet a null.
				reason = errJson.optString("reason", "");
			}
		} catch (Exception ex) {
			// Response body wasn't valid JSON — treat as no reason and continue.
			AMLog.logActionInfo("AMApnsHttp2Service: failed to parse response: " + ex.getMessage());
		}
		
		switch (statusCode) {
			case 400:
				// Check the reason field — some 400 responses mean bad payload,
				// others mean the token itself is bad. Only the token case warrants
				// removal; the rest are just logged.
				if ("BadDeviceToken".equalsIgnoreCase(reason)
						|| "Unregistered".equalsIgnoreCase(reason)
						|| "DeviceTokenNotForTopic".equalsIgnoreCase(reason)) {
					fireBadToken(callback, device, statusCode, reason);
					AMLog.logActionInfo("AMApnsHttp2Service: bad/unregistered token: " + reason);
				} else {
					AMLog.logActionInfo("AMApnsHttp2Service: 400 Bad Request reason=" + reason);
				}
				break;
			case 403:
				// Apple returns 403 when the certificate does not authorize pushes to
				// this topic. Two cases:
				//
				//  (a) The cert on disk is correct (fresh upload) but the in-memory
				//      SSLContext/bundleId is stale → reloadCertificate() re-reads the
				//      file and pushes start working.
				//  (b) The file on disk genuinely does not match the registered devices
				//      → reloadCertificate() changes nothing, so we mark-unreachable.
				//
				// We throttle reloads to one per CERT_RELOAD_COOLDOWN_MS so a broken
				// cert does not cause a thundering herd of reloads.
				AMLog.logActionInfo("AMApnsHttp2Service: 403 \u2014 certificate / topic mismatch: " + reason);
				long now403 = System.currentTimeMillis();
				boolean reloadAttempted = false;
				// The first 403 always reloads, because lastCertReloadAttemptMs starts at 0. The
				// check and the update are not atomic, so concurrent 403s may each reload.
				if (now403 - lastCertReloadAttemptMs > CERT_RELOAD_COOLDOWN_MS) {
					lastCertReloadAttemptMs = now403;
					AMLog.logActionInfo("AMApnsHttp2Service: attempting certificate reload in case new cert was placed on disk...");
					// The old bundle id is captured before the reload. The reload replaces
					// bundleId only when the new certificate has a Topic; otherwise the old value
					// stays.
					String oldBundleId = bundleId;
					reloadCertificate();
					reloadAttempted = true;
					// If the bundleId changed, the on-disk cert is different from what
					// was running, so the stale in-memory cert was likely the problem;
					// retain the device.
					if (bundleId != null && !bundleId.equals(oldBundleId)) {
						AMLog.logActionInfo("AMApnsHttp2Service: certificate reloaded with new bundleId=" + bundleId
								+ ". Device retained for retry with new certificate.");
						break;
					}
				}
				// Reload did not change anything (or was skipped) — fire the callback
				// so the caller removes the unreachable entry.
				fireBadToken(callback, device, statusCode, reason);
				AMLog.logActionInfo("AMApnsHttp2Service: 403 \u2014 device marked unreachable (registered with different certificate). "
						+ (reloadAttempted ? "Certificate reload attempted but bundleId unchanged." : "Certificate reload skipped (cooldown)."));
				break;
			case 410:
				// APNS 410 Gone — device is permanently unreachable; remove it.
				fireBadToken(callback, device, statusCode, reason);
				AMLog.logActionInfo("AMApnsHttp2Service: 410 Gone \u2014 device unregistered");
				break;
			case 413:
				// Payload exceeded 4 KB — the payload is wrong, not the device.
				// Never remove the device on a payload error.
				AMLog.logActionInfo("AMApnsHttp2Service: 413 payload too large (max 4KB)");
				break;
			case 429:
				// Rate-limited by APNS — back off the entire client for a window so
				// subsequent sends short-circuit without even attempting.
				throttledUntilMs = System.currentTimeMillis() + DEFAULT_THROTTLE_BACKOFF_MS;
				AMLog.logActionInfo("AMApnsHttp2Service: 429 rate-limited \u2014 backing off subsequent sends for " + DEFAULT_THROTTLE_BACKOFF_MS + " ms");
				break;
			case 500:
				AMLog.logActionInfo("AMApnsHttp2Service: 500 APNs server error");
				break;
			case 503:
				// APNs temporarily unavailable — back off too (same rationale as 429).
				throttledUntilMs = System.currentTimeMillis() + DEFAULT_THROTTLE_BACKOFF_MS;
				AMLog.logActionInfo("AMApnsHttp2Service: 503 APNs service unavailable \u2014 backing off subsequent sends for " + DEFAULT_THROTTLE_BACKOFF_MS + " ms");
				break;
			default:
				// Safety net: if APNS signals a bad token via another status,
				// still handle it if the reason field clearly indicates an invalid
				// token. Anything else is treated as transient — retain the device.
				if ("BadDeviceToken".equalsIgnoreCase(reason)
						|| "Unregistered".equalsIgnoreCase(reason)) {
					fireBadToken(callback, device, statusCode, reason);
					AMLog.logActionInfo("AMApnsHttp2Service: APNs rejected status=" + statusCode + " reason=" + reason + " (device marked unreachable via reason)");
				} else {
					AMLog.logActionInfo("AMApnsHttp2Service: APNs rejected status=" + statusCode + " reason=" + reason + " (device retained)");
				}
				break;
		}
	}

	/** Safely invokes the callback (if present). Swallows exceptions so one
	 * buggy handler can't break the outbound flow. */
	private static void fireBadToken(BadTokenCallback cb, AMNotificationDevice device, int statusCode, String reason) {
		// A null device is ignored as well as a null callback, so the callback never sees a null
		// device.
		if (cb == null || device == null) return;
		try {
			cb.onBadDeviceToken(device, statusCode, reason);
		} catch (Exception ex) {
			AMLog.logActionInfo("AMApnsHttp2Service: BadTokenCallback threw: " + ex.getMessage());
		}
	}
	
	/**
	 * Strips whitespace and {@code <>} brackets APNS tokens may carry and
	 * returns a canonical lowercase hex form. Returns {@code null} if the input
	 * is null, empty or contains non-hex characters after sanitization — callers must
	 * check and avoid sending when this returns null.
	 */
	public static String sanitizeToken(String token) {
		if (token == null) return null;
		// Strip < > and whitespace; force lowercase for consistent comparison.
		String cleaned = token.replaceAll("[\\s<>]", "").toLowerCase(Locale.ROOT);
		if (cleaned.isEmpty() || !HEX_TOKEN_PATTERN.matcher(cleaned).matches()) {
			AMLog.logActionInfo("AMApnsHttp2Service: rejected non-hex device token");
			return null;
		}
		return cleaned;
	}
	
	
	// ===================== CERTIFICATE LOOKUPS =====================
	
	/** Returns the APNS Topic (bundle identifier) associated with the loaded cert, or null. */
	public static String getBundleId() {
		return bundleId;
	}

	/**
	 * Returns a defensive copy of the loaded certificate's expiry date. Returning
	 * the internal reference directly would let callers mutate it (Date is
	 * mutable).
	 */
	public static Date getExpiry() {
		// Reads the volatile once inside the expression and returns a new Date. Callers cannot
		// change the stored value.
		return expiryDate != null ? new Date(expiryDate.getTime()) : null;
	}
	
	/** True once both the HttpClient and the bundle id are present (i.e. initialize() succeeded). */
	public static boolean isInitialized() {
		return httpClient != null && bundleId != null;
	}
	
	/**
	 * Number of whole days until the APNS certificate expires (0 if less than a
	 * day remains or it has already expired). Returns -1 if the expiry date was never loaded.
	 */
	public static int getExpiryInDays() {
		try {
			if (expiryDate == null) return -1;
			long diffMs = expiryDate.getTime() - System.currentTimeMillis();
			// Integer division truncates toward zero. For example, 36 hours left gives 1 day, and
			// a negative difference gives 0.
			long days = diffMs / (24L * 60L * 60L * 1000L);
			return days >= 1 ? (int) days : 0;
		} catch (Exception ex) {
			return -1;
		}
	}


	/**
	 * Shuts down the shared HttpClient. Safe to call on JVM shutdown or before
	 * re-initializing with a fresh certificate.
	 */
	public static synchronized void shutdown() {
		// Drop the reference; the underlying connections are left to be reclaimed.
		httpClient = null;
		AMLog.logActionInfo("AMApnsHttp2Service: shutdown complete");
	}

	/**
	 * Returns the current number of in-flight APNS requests (those that currently
	 * hold a permit from {@link #IN_FLIGHT_PERMITS}). Useful for live throughput
	 * diagnostics — a sustained high value means the 100-permit cap is limiting
	 * send concurrency, while a consistently low value with high send latency
	 * points to slow APNS responses.
	 */
	public static int getInFlightCount() {
		// This counts all taken permits, including any held through tryAcquireInFlight, which this
		// class never releases itself.
		return MAX_CONCURRENT_STREAMS - IN_FLIGHT_PERMITS.availablePermits();
	}

	/** Tries to take an in-flight permit within the given time; returns whether one was acquired. */
	public static boolean tryAcquireInFlight(long timeoutMs) throws InterruptedException {
		return IN_FLIGHT_PERMITS.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public static synchronized void reloadCertificate() {
		AMLog.logActionInfo("AMApnsHttp2Service: reloadCertificate() requested");

		// Clear sslContext and httpClient so the next loadCertificate call starts from
		// a clean slate. The SSLContext is the only part of state that depends on the
		// .p12 file — by nulling it, loadCertificate is forced to re-read from disk.
		sslContext = null;
		httpClient = null;

		loadCertificate();
		buildHttpClient();

		// The epoch is bumped even if the load failed, so threads waiting in reinitializeIfStale
		// skip their rebuild.
		REINIT_EPOCH.incrementAndGet();
	}

}
