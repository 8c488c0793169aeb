/*
 * Loads the SMSEagle request template, row 4 of AM_SMSGATEWAY_TEMPLATE, and fills in the device
 * address and login. Both constructors call initialize first. The Properties constructor then
 * writes eagleIp into the URL, puts the user name and password into the params string, and copies
 * every given property into paramsJson. If no row is found, the fields keep their empty defaults,
 * and getAuthType always reports NA.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.Properties;

public class EagleSMSTemplate implements SMSTemplateInf {
	
	public EagleSMSTemplate(Properties params) {		
		try{
			this.initialize();
			// A missing eagle property makes replace throw. The catch prints it, and the remaining
			// placeholders and paramsJson stay as they were.
			this.url =this.url.replace("%SERVER_NAME%", params.getProperty("eagleIp"));
			this.params = this.params.replace("%USERNAME%", params.getProperty("eagleUserName"));
			this.params = this.params.replace("%PASSWORD%", params.getProperty("eaglePassword"));
			this.paramsJson=SMSUtil.frameSMSJson(params).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the bare template, with its placeholders unfilled and paramsJson left at {}.
	 */
	public EagleSMSTemplate() {
		this.initialize();
	}
	
	private void initialize() {
		ResultSet rs = null;
		String query = "SELECT URL,METHOD,SSLENABLED,PARAMS,REQUESTHEADER,SUCCESSRES,PAYLOADTYPE FROM AM_SMSGATEWAY_TEMPLATE WHERE GATEWAYTYPEID = 4";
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
