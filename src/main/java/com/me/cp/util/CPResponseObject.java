/*
 * Holds the outcome of a credential-provider operation, a success flag with an optional message,
 * and renders it as a JSON string through toString.
 */
package com.me.cp.util;

import com.adventnet.appmanager.logging.AMLog;

import org.json.JSONObject;

public class CPResponseObject {

	private boolean isSuccess;
	private String statusMsg; // can hold error or success message
	private boolean cp_configured;
	/**
	 * Set only by the three-argument constructor, so only those responses carry cp_configured in
	 * their JSON.
	 */
	private boolean isCPConfigureResponse;

	public CPResponseObject(boolean isSuccess, String statusMsg) {
		this.isSuccess = isSuccess;
		this.statusMsg = statusMsg;
	}
	
	public CPResponseObject(boolean isSuccess, String statusMsg, boolean cp_configured) {
		this.isSuccess = isSuccess;
		this.statusMsg = statusMsg;
		this.cp_configured = cp_configured;
		this.isCPConfigureResponse = true;
	}

	/**
	 * For example, new CPResponseObject(true, null) gives {"isSuccess":true}, and a three-argument
	 * response adds cp_configured; if building the JSON throws, the error is logged and null is
	 * returned.
	 */
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isSuccess", isSuccess);
			if (statusMsg != null) {
				jsonObject.put("statusMsg", statusMsg);
			}
			if (this.isCPConfigureResponse) {
				jsonObject.put("cp_configured", this.cp_configured);
			}
			return jsonObject.toString();
		} catch (Exception e) {
			AMLog.logAddOnIntegration("CPResponseObject : toJson : Exception while converting to String : "
					+ e.getMessage());
			return null;
		}
	}
}
