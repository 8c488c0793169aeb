package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * The configuration of one URL monitor, as held in the AM_URL table: the URL and its request,
 * the text to look for, the poll interval and timeout, and the HTTP and credential settings.
 */
public class UrlConfiguration implements Cloneable,Serializable
{
	protected int urlid;
	protected String url;
	protected String userid;
	protected String password;
	protected String querystring;
	/**
	 * "G" for GET, "P" for POST.
	 */
	protected String method;
	protected String availabilitystring;
	protected String unavailabilitystring;
	protected int pollinterval;
	protected String customHeaders;

	//FR Starts
	private int timeout;
	private boolean verifyerror;
	private boolean caseSensitive;
	private boolean regEx;
	private String userAgent;
	private String payloadType;
	private String sslVersion;
	private String httpVersion;
	private boolean clientCertEnabled;
	private String clientCertName;
	private String clientCertPassword;
	/**
	 * Credential id: a credential manager entry when cmType is "cm", a SAML authenticator when it
	 * is "saml".
	 */
	private long cmValue;
	private String cmType;
	//FR Ends

	public UrlConfiguration()
	{
	}

	/**
	 * Same as the next constructor with customHeaders left null.
	 */
	public UrlConfiguration(int urlid, String url, String userid, String password, String querystring, String method, String availabilitystring, int pollinterval)
	{
		this(urlid, url, userid, password, querystring, method, availabilitystring, pollinterval, null);
	}

	/**
	 * Sets only the core fields. unavailabilitystring and every field that has only a setter
	 * (timeout, SSL, HTTP version, client certificate, cmValue, cmType) stay at 0, false or null
	 * until set.
	 */
	public UrlConfiguration(int urlid, String url, String userid, String password, String querystring, String method, String availabilitystring, int pollinterval, String customHeaders)
	{
		this.urlid = urlid;
		this.url = url;
		this.userid = userid;
		this.password = password;
		this.querystring = querystring;
		this.method = method;
		this.availabilitystring = availabilitystring;
		this.pollinterval = pollinterval;
		this.customHeaders = customHeaders;
	}

	public int getURLID()
	{
		return urlid;
	}

	public String getURL()
	{
		return url;
	}

	public String getUSERID()
	{
		return userid;
	}

	public String getPASSWORD()
	{
		return password;
	}

	public String getQUERYSTRING()
	{
		return querystring;
	}

	public String getMETHOD()
	{
		return method;
	}

	public String getAVAILABILITYSTRING()
	{
		return availabilitystring;
	}

	public String getUnAvailabilityString()
	{
		return unavailabilitystring;
	}

	public void setUnAvailabilityString(String unavailabilitystring)
	{
		this.unavailabilitystring = unavailabilitystring;
	}

	public int getPollInterval()
	{
		return pollinterval;
	}

	public String getCustomHeaders()
	{
		return customHeaders;
	}

	public void setCustomHeaders(String customHeaders)
	{
		this.customHeaders = customHeaders;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public boolean getVerifyerror()
	{
		return verifyerror;
	}

	public void setVerifyerror(boolean verifyerror)
	{
		this.verifyerror = verifyerror;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public boolean isRegEx()
	{
		return regEx;
	}

	public void setRegEx(boolean regEx)
	{
		this.regEx = regEx;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public String getPayloadType()
	{
		return payloadType;
	}

	public void setPayloadType(String payloadType)
	{
		this.payloadType = payloadType;
	}

	public String getSslVersion()
	{
		return sslVersion;
	}

	public void setSslVersion(String sslVersion)
	{
		this.sslVersion = sslVersion;
	}

	public String getHttpVersion()
	{
		return httpVersion;
	}

	public void setHttpVersion(String httpVersion)
	{
		this.httpVersion = httpVersion;
	}

	public boolean getClientCertEnabled()
	{
		return clientCertEnabled;
	}

	public void setClientCertEnabled(boolean clientCertEnabled)
	{
		this.clientCertEnabled = clientCertEnabled;
	}

	public String getClientCertName()
	{
		return clientCertName;
	}

	public void setClientCertName(String clientCertName)
	{
		this.clientCertName = clientCertName;
	}

	public String getClientCertPassword()
	{
		return clientCertPassword;
	}

	public void setClientCertPassword(String clientCertPassword)
	{
		this.clientCertPassword = clientCertPassword;
	}

	/**
	 * 0 when never set; it only means something together with getCmType.
	 */
	public long getCMValue()
	{
		return cmValue;
	}

	public void setCMValue(long cmValue)
	{
		this.cmValue = cmValue;
	}

	public String getCmType()
	{
		return cmType;
	}

	public void setCmType(String cmType)
	{
		this.cmType = cmType;
	}

	/**
	 * Prints only id, URL, method and poll interval; credentials, headers and query string stay
	 * out of the text.
	 */
	public String toString()
	{
		return "UrlConfiguration[URLID=" + urlid + ", URL=" + url + ", METHOD=" + method + ", PollInterval=" + pollinterval + "]";
	}
}
