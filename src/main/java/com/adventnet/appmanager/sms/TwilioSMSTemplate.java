/*
 * Loads the Twilio request template, row 3 of AM_SMSGATEWAY_TEMPLATE, and fills in the account
 * details. Both constructors run initialize first. The Properties constructor then puts the
 * account SID into the URL, the sender number into the params string and a Base64 credential into
 * the headers. It also copies every given property into paramsJson.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;

public class TwilioSMSTemplate implements SMSTemplateInf {

	public TwilioSMSTemplate(Properties params) {
		try {
			this.initialize();
			// If twilioAccID is missing, replace throws here and the catch leaves all placeholders
			// and paramsJson unfilled.
			this.url = this.url.replace("%ACCOUNT_SID%", params.getProperty("twilioAccID"));
			this.params = this.params.replace("%TWILIO_PHONE_NUMBER%", params.getProperty("twilioPhNo"));
			// Encodes accountID:authToken using the platform's default charset. For example, AC1
			// and t give AC1:t, encoded as QUMxOnQ=.
			this.headers = this.headers.replace("%BASE64_ENCODED_KEY%",
					Base64.getEncoder().encodeToString(
							(params.getProperty("twilioAccID") + ":" + params.getProperty("twilioAuthToken")).getBytes()));
			this.paramsJson=SMSUtil.frameSMSJson(params).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Yields the template with its placeholders still in place and paramsJson at {}.
	 */
	public TwilioSMSTemplate() {
		this.initialize();
	}

	/**
	 * Only the first matching row is read, and with none the fields keep their empty defaults.
	 */
	private void initialize() {
		ResultSet rs = null;
		String query = "SELECT URL,METHOD,SSLENABLED,PARAMS,REQUESTHEADER,SUCCESSRES,PAYLOADTYPE FROM AM_SMSGATEWAY_TEMPLATE WHERE GATEWAYTYPEID = 3";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				this.url = rs.getString("URL");
				this.method = rs.getString("METHOD");
				this.sslEnabled = rs.getString("SSLENABLED");
				this.params = rs.getString("PARAMS");
				this.headers = rs.getString("REQUESTHEADER");
				this.successRes = rs.getString("SUCCESSRES");
				this.payloadType = rs.getString("PAYLOADTYPE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private String url = "";
	private String headers = "";
	private String method = "";
	private String sslEnabled = "";
	private String params = "";
	private String payloadType = "";
	private String successRes = "";
	private String authType = "NA";
	private String paramsJson = "{}";

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String getHeaders() {
		return this.headers;
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	@Override
	public String getSslEnabled() {
		return this.sslEnabled;
	}

	@Override
	public String getParams() {
		return this.params;
	}

	@Override
	public String getpayLoadType() {
		return this.payloadType;
	}

	@Override
	public String getSuccessRes() {
		return this.successRes;
	}

	@Override
	public String getAuthType() {
		return this.authType;
	}

	@Override
	public String getparamsJson() {
		return this.paramsJson;
	}

}
