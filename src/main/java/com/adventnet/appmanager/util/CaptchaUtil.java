/*
 * Decides whether the login page must show a captcha and turns that decision into a small JSON
 * object. evaluateCaptcha first checks installation support and a global config flag. It then
 * compares the user's login-failure count with a threshold from UserSessionHandler, and records
 * once the user has crossed it so later calls keep showing captcha. When a captcha is needed,
 * generateChallengeToken asks the security agent's CaptchaManager for a challenge. An absent agent
 * or an unexpected error gives a disabled result, while a captcha-level failure gives an error
 * result; CaptchaResult carries either outcome to toJson.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.captcha.CaptchaManager;
import com.zoho.security.captcha.error.CaptchaException;

import org.apache.commons.lang3.StringEscapeUtils;

public class CaptchaUtil {

	private static final String CLASS_NAME = "CaptchaUtil";

	/**
	 * Immutable outcome built only through the four factory methods below; the factories never set
	 * both a token and an error.
	 */
	public static class CaptchaResult {
		private final boolean enabled;
		private final boolean showCaptcha;
		private final String challengeToken;
		private final String error;

		private CaptchaResult(boolean enabled, boolean showCaptcha, String challengeToken, String error) {
			this.enabled = enabled;
			this.showCaptcha = showCaptcha;
			this.challengeToken = challengeToken;
			this.error = error;
		}

		public boolean isEnabled() { return enabled; }
		public boolean isShowCaptcha() { return showCaptcha; }
		public String getChallengeToken() { return challengeToken; }
		public String getError() { return error; }

		/**
		 * Backslashes are escaped before quotes so the backslashes added for quotes are not
		 * doubled again, and CR/LF are dropped; e.g. a"b becomes a\"b inside the JSON string.
		 */
		public String getSafeToken() {
			if (challengeToken == null) {
				return null;
			}
			return challengeToken.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "").replace("\r", "");
		}

		/**
		 * Render this result as a JSON literal for the login page.
		 */
		public String toJson() {
			// Only a shown captcha carrying an error or a token yields enabled:true. Not enabled,
			// below threshold, and a shown result with neither field all collapse to the same
			// disabled JSON. An error takes precedence over a token.
			if (!enabled) {
				return "{\"enabled\":false}";
			}
			if (!showCaptcha) {
				return "{\"enabled\":false}";
			}
			if (error != null) {
				return "{\"enabled\":true,\"error\":\"" + StringEscapeUtils.escapeJson(error) + "\"}";
			}
			if (challengeToken != null) {
				return "{\"enabled\":true,\"challengeToken\":\"" + getSafeToken() + "\"}";
			}
			return "{\"enabled\":false}";
		}

		static CaptchaResult disabled() {
			return new CaptchaResult(false, false, null, null);
		}

		static CaptchaResult belowThreshold() {
			return new CaptchaResult(true, false, null, null);
		}

		static CaptchaResult withToken(String token) {
			return new CaptchaResult(true, true, token, null);
		}

		static CaptchaResult withError(String error) {
			return new CaptchaResult(true, true, null, error);
		}
	}

	/**
	 * Check if captcha is supported in this ApplicationsManager installation.
	 */
	public static boolean isCaptchaSupported() {
		// Running as a plugin, or SAMLUtil reporting other authentication disabled, means captcha
		// is never offered.
		if(PluginUtil.isPlugin()) {
			return false;
		}

		if(SAMLUtil.isOtherAuthDisabled()) {
			return false;
		}

		return true;
	}

	/**
	 * Evaluate whether captcha should be shown on the login page.
	 *
	 * @param userName current user login attempt's username
	 * @return CaptchaResult with JSON rendering for the login page
	 */
	public static CaptchaResult evaluateCaptcha(String userName) {

		if (!isCaptchaSupported()) {
			return CaptchaResult.disabled();
		}

		boolean isCaptchaEnabled = DBUtil.getGlobalConfigValueasBoolean("am.login.captcha.enabled");

		if (!isCaptchaEnabled) {
			return CaptchaResult.disabled();
		}

		// E.g. threshold 3: a count of 3 shows captcha and sets the trigger flag, and a later
		// count of 2 still shows it because the flag stays set.
		int captchaFailThreshold = UserSessionHandler.getInstance().getCaptchaFailThreshold();
		int failCount = 0;

		// Get the fail count for this user
		if (userName != null && !userName.trim().isEmpty()) {
			// A null or blank username keeps failCount at 0, so with a positive threshold only a
			// stored trigger flag can show captcha.
			failCount = UserSessionHandler.getInstance().getLoginFailCount(userName.trim());
		}

		// Check if captcha was triggered for this user
		boolean captchaTriggeredForUser = UserSessionHandler.getInstance().isCaptchaTriggered(userName);

		// If threshold reached for this user, mark captcha as triggered
		if (failCount >= captchaFailThreshold && userName != null && !userName.trim().isEmpty()) {
			// Persisting the trigger keeps the captcha showing on later attempts even if the fail
			// count drops below the threshold.
			UserSessionHandler.getInstance().setCaptchaTriggered(userName.trim());
			captchaTriggeredForUser = true;
		}

		// Show captcha only if threshold reached for this user or captcha was triggered
		if (failCount >= captchaFailThreshold || captchaTriggeredForUser) {
			// Generate a fresh challenge token
			return generateChallengeToken();
		}

		return CaptchaResult.belowThreshold();
	}

	/**
	 * Generate a captcha challenge token using the WAFAgent CaptchaManager.
	 */
	public static CaptchaResult generateChallengeToken() {
		try {

			// An uninitialised agent gives a disabled result, so the login proceeds without
			// captcha instead of blocking.
			if (!AgentBroker.isInstanceInitialised()) {
				AMLog.info(CLASS_NAME + " :: WAF Agent is not initialised, captcha protection disabled — fail-open");
				return CaptchaResult.disabled();
			}

			CaptchaManager captchaManager = AgentBroker.getInstance().getCaptchaManager();
			if (captchaManager == null) {
				AMLog.info(CLASS_NAME + " :: CaptchaManager is not configured, captcha protection disabled — fail-open");
				return CaptchaResult.disabled();
			}

			String challengeToken = captchaManager.generateCaptchaChallenge(20, null, null);
			// A null or blank challenge is reported as an error rather than sent to the page as an
			// empty token.
			if (challengeToken == null || challengeToken.trim().isEmpty()) {
				AMLog.debug(CLASS_NAME + " :: Failed to generate captcha challenge");
				return CaptchaResult.withError("Failed to generate captcha challenge");
			}

			return CaptchaResult.withToken(challengeToken);
		} catch (WAFAgentException wae) {
			AMLog.debug(CLASS_NAME + " :: WAF Agent error: " + wae.getMessage());
			return CaptchaResult.disabled();
		} catch (CaptchaException ce) {
			AMLog.debug(CLASS_NAME + " :: Captcha error: " + ce.getMessage());
			String ceMessage = ce.getMessage() != null ? ce.getMessage() : "";
			// A message containing any of these substrings is treated as throttling and gets the
			// retry text; any other captcha failure gets the generic message.
			if (ceMessage.contains("rate") || ceMessage.contains("throttle") || ceMessage.contains("Too many") || ceMessage.contains("CAP_2002")) {
				return CaptchaResult.withError("Too many requests. Captcha service is temporarily locked. Please try again after 5 minutes.");
			}
			return CaptchaResult.withError("Captcha challenge generation failed");
		} catch (Exception e) {
			AMLog.debug(CLASS_NAME + " :: Unexpected error: " + e.getMessage());
			return CaptchaResult.disabled();
		}
	}
}
