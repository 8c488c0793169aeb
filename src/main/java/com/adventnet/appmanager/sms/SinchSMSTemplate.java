/*
 * Loads one of the two Sinch request templates and fills it from the caller's settings. The
 * sinchType text picks the template row through getSinchTypeID. initialize copies that row's URL,
 * method, SSL flag, params, headers, success response and payload type into the fields. The
 * Properties constructor then replaces placeholders and stores all given properties as JSON. The
 * geographical API takes its URL, app and user IDs, password and sender from the properties, and
 * the general API takes its region, service plan ID, sender and API token.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

public class SinchSMSTemplate implements SMSTemplateInf {
	
	/**
	 * Gateway type IDs of the two Sinch rows in AM_SMSGATEWAY_TEMPLATE.
	 */
	private static final int SINCH_GEOGRAPHIC_API_TYPE = 5;
	private static final int SINCH_GENERAL_API_TYPE = 6;
	
	public SinchSMSTemplate(Properties params) {
		String sinchType = params.getProperty("sinchType");
		try{
			// An unknown sinchType throws here and is caught below, leaving every field at its
			// default and paramsJson at {}.
			this.initialize(sinchType);
			// This test ignores case, but initialize has already thrown for any spelling other
			// than the exact lowercase keys, so only generalapi reaches the else branch.
			if ("geographicalapi".equalsIgnoreCase(sinchType)) {
				this.url = this.url.replace("%SINCH_URL%", params.getProperty("sinchUrl"));
				this.params = this.params.replace("%APPID%", params.getProperty("sinchAppID"));
				this.params = this.params.replace("%USERID%", params.getProperty("sinchUserID"));
				this.params = this.params.replace("%PASSWORD%", params.getProperty("sinchPassword"));
				this.params = this.params.replace("%FROM%", params.getProperty("sinchGeographicalAPIFrom"));
			} else {
				this.url = this.url.replace("%REGION%", params.getProperty("sinchRegion"));
				this.url = this.url.replace("%SERVICE_PLAN_ID%", params.getProperty("sinchServicePlanID"));
				this.params = this.params.replace("%FROM%", params.getProperty("sinchGeneralAPIFrom"));
				this.headers = this.headers.replace("%API_TOKEN%", params.getProperty("sinchAPIToken"));
			}
			this.paramsJson=SMSUtil.frameSMSJson(params).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the Properties constructor, this lets the RuntimeException for an unknown type reach
	 * the caller.
	 */
	public SinchSMSTemplate(String sinchType) {
		this.initialize(sinchType);
	}
	
	/**
	 * Exact, case-sensitive lookup: geographicalapi gives 5 and generalapi gives 6, while
	 * GeneralAPI or null throws.
	 */
	private int getSinchTypeID(String sinchType) {
		HashMap<String, Integer> parameterVsTypeID = new HashMap<String, Integer>();
		parameterVsTypeID.put("geographicalapi", SINCH_GEOGRAPHIC_API_TYPE);
		parameterVsTypeID.put("generalapi", SINCH_GENERAL_API_TYPE);
		Integer id = parameterVsTypeID.get(sinchType);
		if (id == null) {
			throw new RuntimeException("ID not found for type '" + sinchType + "'");
		}
		return id;
	}

	private void initialize(String sinchType) {
		int id = this.getSinchTypeID(sinchType);
		ResultSet rs = null;
		String query = "SELECT URL,METHOD,SSLENABLED,PARAMS,REQUESTHEADER,SUCCESSRES,PAYLOADTYPE FROM AM_SMSGATEWAY_TEMPLATE WHERE GATEWAYTYPEID = " + id;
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
