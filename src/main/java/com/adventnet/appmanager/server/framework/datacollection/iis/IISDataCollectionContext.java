/*
 * Carries the settings and the results of one IIS data collection pass between the code that uses
 * it: the resource ID, timeout, URL, WMI or WinRM mode and agent mode, WinRM protocol and port,
 * retry flags and failure flags. Per-site and per-application-pool availability is kept in two
 * maps that callers fill in place through the getters. Error text enters through setIISError,
 * which swaps two recognized RPC and access-denied errors for localized messages and then passes
 * the result to setErrorMessages. setErrorMessages either overwrites the auth-check message or
 * adds to the monitor message, skipping text already present and joining entries with "<br>".
 */
package com.adventnet.appmanager.server.framework.datacollection.iis;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class IISDataCollectionContext {

	/**
	 * Stays -1 until setResourceID is called.
	 */
	private long resourceID = -1L;
	private int timeout = 30;
	private String urlString = "";
	private String iisCheckAuthErrMsg = "";
	private String monitorErrorMessage = "";
	private boolean isWMICredentialCheckRequired = true;
	private boolean isWindows = true;
	private boolean isWinrm = false;
	private boolean isAgentMode = false;
	/**
	 * The defaults pair HTTPS with 5986, the standard WinRM HTTPS listener port; the port is kept
	 * as text.
	 */
	private String protocol = "https";
	private String winrmPort = "5986";
	private boolean processError = false;
	private boolean queueLengthError = false;
	private boolean retryWithoutProxy = false;
	private boolean retryWithDifferentPortProtocol = false;
	private boolean wmiCheckFailed = false;
	private boolean dcRetry = false;
	private boolean skipURLCheck = false;
	private String urlCheckResponseTime = "";
	/**
	 * The maps are final and their getters return the live maps, so callers add entries directly;
	 * nothing in this class clears them.
	 */
	private final HashMap<String, String> siteAvailability = new HashMap<>();
	private final HashMap<String, String> appPoolAvailability = new HashMap<>();

	public long getResourceID() {
		return resourceID;
	}

	public void setResourceID(long resourceID) {
		this.resourceID = resourceID;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getIisCheckAuthErrMsg() {
		return iisCheckAuthErrMsg;
	}

	public void setIisCheckAuthErrMsg(String iisCheckAuthErrMsg) {
		this.iisCheckAuthErrMsg = iisCheckAuthErrMsg;
	}

	/**
	 * Appends with no separator; a null argument appends the text "null" under Java string
	 * concatenation.
	 */
	public void appendIisCheckAuthErrMsg(String iisCheckAuthErrMsg) {
		this.iisCheckAuthErrMsg += iisCheckAuthErrMsg;
	}

	public String getMonitorErrorMessage() {
		return monitorErrorMessage;
	}

	/**
	 * No setter exists for monitorErrorMessage; it only grows through setErrorMessages and
	 * setIISError.
	 */
	public boolean isWMICredentialCheckRequired() {
		return isWMICredentialCheckRequired;
	}

	public void setWMICredentialCheckRequired(boolean WMICredentialCheckRequired) {
		isWMICredentialCheckRequired = WMICredentialCheckRequired;
	}

	public boolean isWindows() {
		return isWindows;
	}

	public void setWindows(boolean windows) {
		isWindows = windows;
	}

	public boolean isWinrm() {
		return isWinrm;
	}

	public void setWinrm(boolean winrm) {
		isWinrm = winrm;
	}

	public boolean isAgentMode() {
		return isAgentMode;
	}

	public void setAgentMode(boolean agentMode) {
		isAgentMode = agentMode;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getWinrmPort() {
		return winrmPort;
	}

	public void setWinrmPort(String winrmPort) {
		this.winrmPort = winrmPort;
	}

	public boolean isProcessError() {
		return processError;
	}

	public void setProcessError(boolean processError) {
		this.processError = processError;
	}

	public boolean isQueueLengthError() {
		return queueLengthError;
	}

	public void setQueueLengthError(boolean queueLengthError) {
		this.queueLengthError = queueLengthError;
	}

	public boolean isRetryWithoutProxy() {
		return retryWithoutProxy;
	}

	public void setRetryWithoutProxy(boolean retryWithoutProxy) {
		this.retryWithoutProxy = retryWithoutProxy;
	}

	public boolean isRetryWithDifferentPortProtocol() {
		return retryWithDifferentPortProtocol;
	}

	public void setRetryWithDifferentPortProtocol(boolean retryWithDifferentPortProtocol) {
		this.retryWithDifferentPortProtocol = retryWithDifferentPortProtocol;
	}

	public boolean isWmiCheckFailed() {
		return wmiCheckFailed;
	}

	public void setWmiCheckFailed(boolean wmiCheckFailed) {
		this.wmiCheckFailed = wmiCheckFailed;
	}

	public boolean isDcRetry() {
		return dcRetry;
	}

	public void setDcRetry(boolean dcRetry) {
		this.dcRetry = dcRetry;
	}

	public boolean isSkipURLCheck() {
		return skipURLCheck;
	}

	public void setSkipURLCheck(boolean skipURLCheck) {
		this.skipURLCheck = skipURLCheck;
	}

	public String getUrlCheckResponseTime() {
		return urlCheckResponseTime;
	}

	public void setUrlCheckResponseTime(String urlCheckResponseTime) {
		this.urlCheckResponseTime = urlCheckResponseTime;
	}

	public HashMap<String, String> getSiteAvailability() {
		return siteAvailability;
	}

	public HashMap<String, String> getAppPoolAvailability() {
		return appPoolAvailability;
	}

	/**
	 * Set error message - routes to iisCheckAuthErrMsg or monitorErrorMessage
	 * based on the isCheckAuth flag.
	 */
	public void setErrorMessages(String errMsg, boolean isCheckAuth) {
		// Whitespace-only text gets past this check; setIISError stops blank text before calling
		// here.
		if (errMsg == null || errMsg.isEmpty()) {
			return;
		}
		// The auth-check message is replaced, not accumulated, so only the latest one survives.
		if (isCheckAuth) {
			this.iisCheckAuthErrMsg = errMsg;
			return;
		}
		// Duplicate check is substring containment of the trimmed text. E.g. with "Access
		// denied<br>Timeout" stored, " Timeout " trims to "Timeout", is found, and is dropped.
		// Whitespace-only text trims to "", which every string contains, so it is dropped too.
		if (!this.monitorErrorMessage.contains(errMsg.trim())) {
			if (!this.monitorErrorMessage.isEmpty()) {
				// Joined with an HTML line break, and the untrimmed errMsg is stored.
				this.monitorErrorMessage = this.monitorErrorMessage + "<br>" + errMsg;
			} else {
				this.monitorErrorMessage = errMsg;
			}
		}
	}

	/**
	 * Set IIS error with translation and routing logic.
	 */
	public void setIISError(String errorMsg, boolean isCheckAuth) {
		// Null, empty and whitespace-only messages end here before any localized lookup.
		if (StringUtils.isBlank(errorMsg)) {
			return;
		}

		// Markers are tested in order, so a message holding both the RPC and the authentication
		// marker is reported as an RPC error, and the whole message is replaced by the localized
		// text.
		if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
			setErrorMessages(FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"), isCheckAuth);
		} else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
			setErrorMessages(FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"), isCheckAuth);
		} else {
			// Messages matching neither marker are stored unchanged.
			setErrorMessages(errorMsg, isCheckAuth);
		}
	}
}
