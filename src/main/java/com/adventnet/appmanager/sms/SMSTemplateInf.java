/*
 * Read-only view of one SMS gateway's HTTP request template, as loaded and filled by each gateway
 * class.
 */
package com.adventnet.appmanager.sms;

public interface SMSTemplateInf {
	
	public String getUrl();
	
	public String getHeaders();

	public String getMethod();

	public String getSslEnabled();

	public String getParams();
	
	public String getpayLoadType();

	public String getSuccessRes();
	
	public String getAuthType();
	
	public String getparamsJson();
}
