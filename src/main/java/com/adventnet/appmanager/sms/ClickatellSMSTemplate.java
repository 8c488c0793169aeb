/*
 * Loads a Clickatell gateway request template from AM_SMSGATEWAY_TEMPLATE and fills in the
 * caller's account details. Both public constructors run initialize first. It picks row 2 for a
 * platform account and row 1 otherwise, then copies that row's URL, method, SSL flag, params,
 * headers, success response and payload type into the fields. The Properties constructor then
 * swaps placeholders in those loaded strings and stores every given property as JSON.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.Properties;

public class ClickatellSMSTemplate implements SMSTemplateInf {
	
	/**
	 * Blocks construction without an account type.
	 */
	private ClickatellSMSTemplate() {
	}

	public ClickatellSMSTemplate(Properties params) {
		String accType = params.getProperty("accType");
		String id = "1";
		if ("platform".equalsIgnoreCase(accType)) {
			id = "2";
		}
		try{
			// Must run before the replacements, because on the empty defaults replace would change
			// nothing.
			this.initialize(accType);
			// Communicator accounts carry their credentials in the params string. Any other type,
			// including platform or null, gets the API key written into the headers. A missing
			// property makes replace throw, and the catch leaves the template only partly filled.
			if ("communicator".equalsIgnoreCase(accType)) {
				this.params = this.params.replace("%USERNAME%", params.getProperty("clickatellUserName"));
				this.params = this.params.replace("%API_ID%", params.getProperty("clickatellAPIId"));
				this.params = this.params.replace("%PASSWORD%", params.getProperty("clickatellPassword"));
			} else {
				this.headers = this.headers.replace("%PLATFORM_APIKEY%", params.getProperty("clickatellAPIKey"));
			}
			this.paramsJson=SMSUtil.frameSMSJson(params).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ClickatellSMSTemplate(String accType) {
		this.initialize(accType);
	}
	
	private void initialize(String accType) {
		String id = "1";
		// A null type, or any text other than platform (ignoring case), selects row 1.
		if ("platform".equalsIgnoreCase(accType)) {
			id = "2";
		}
		ResultSet rs = null;
		try {
			String query = "SELECT URL,METHOD,SSLENABLED,PARAMS,REQUESTHEADER,SUCCESSRES,PAYLOADTYPE FROM AM_SMSGATEWAY_TEMPLATE WHERE GATEWAYTYPEID = "+id;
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
		}finally {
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
