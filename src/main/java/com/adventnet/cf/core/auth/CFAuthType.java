/*
 * Holds the credentials for one of four auth kinds, chosen by an int code. The constructor reads
 * only the fields that kind uses from a credentials JSON. For the OAuth and app-secret kinds it
 * also gets an access token through the database service and writes it back into that same JSON
 * object. isEmpty then checks that the fields the kind needs are present. A failed token lookup is
 * logged, not thrown, and leaves accessToken null.
 */
package com.adventnet.cf.core.auth;

import com.adventnet.cf.core.action.util.CFLogger;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class CFAuthType
{

	public static final int AUTH_TYPE_ACCESS_SECRET_KEY=1;
	public static final int AUTH_TYPE_OAUTH=2;
	public static final int AUTH_TYPE_ACCESS_TOKEN=3;
	public static final int AUTH_TYPE_APP_SECRET_KEY=4;
	
	private int authType;
	
	private String workspaceUri;
	private String accessKey;
	private String secretKey;
	private String accessToken;
	private long tokenExpiry;
	private Long providerId;
	
	private JSONObject authCredentials;
	
	private String errorMessage;
	
	public int getAuthType() {
		return authType;
	}

	public String getAccessKey() {
		return accessKey;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public Long getProviderId() {
		return providerId;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public long getTokenExpiry() {
		return tokenExpiry;
	}
	public void setTokenExpiry(long tokenExpiry) {
		this.tokenExpiry = tokenExpiry;
	}
	/**
	 * Passes empty input params, so an app-secret instance built here gets an empty workspaceUri,
	 * and isEmpty reports it as empty.
	 */
	public CFAuthType(int authType, JSONObject authCredentials) 
	{
		this(authType,authCredentials,new JSONObject());
	}
	/**
	 * authCredentials must be non-null for any known kind. It is kept by reference, so the
	 * access_token put below shows up in the caller's object. An unknown code skips every branch
	 * and stores only the two references.
	 */
	public CFAuthType(int authType, JSONObject authCredentials, JSONObject inputParams) 
	{
		this.authType = authType;
		this.authCredentials=authCredentials;
		if(this.authType == AUTH_TYPE_ACCESS_SECRET_KEY)
		{
			this.accessKey = authCredentials.optString("access_key","");
			this.secretKey = authCredentials.optString("secret_key","");
		}
		else if(this.authType == AUTH_TYPE_OAUTH)
		{
			// A missing provider_id becomes 0, which isEmpty treats as empty, but the lookup below
			// still runs with it.
			this.providerId = authCredentials.optLong("provider_id",0L);
			try 
			{
				Map<String,Object> map = AbstractUtilService.db().getProviderById(this.providerId);
				// A row without access_token leaves accessToken null; a null row throws inside the
				// try and is only logged.
				this.accessToken = (String)map.get("access_token");
				this.authCredentials.put("access_token", this.accessToken);
			} 
			catch (Exception e) 
			{
				CFLogger.log(Level.SEVERE,"CFAuthType providerId "+this.providerId+" "+e.getMessage(),e);
			}
		}
		else if(this.authType == AUTH_TYPE_ACCESS_TOKEN)
		{
			this.accessToken = authCredentials.optString("access_token","");
		}
		else if(this.authType == AUTH_TYPE_APP_SECRET_KEY)
		{
			try 
			{
				this.accessKey = authCredentials.optString("access_key","");
				this.secretKey = authCredentials.optString("secret_key","");
				// CUSTOM_URI wins over WORKSPACE_URI. With only WORKSPACE_URI "a" the result is
				// "a"; with neither it is "".
				this.workspaceUri = inputParams.optString("CUSTOM_URI",inputParams.optString("WORKSPACE_URI",""));
				// The key, secret and URI are assigned first because this instance is passed to
				// the token generator along with both JSON inputs.
				this.accessToken =AbstractUtilService.db().generateAccessToken(authCredentials,inputParams,this);
				this.authCredentials.put("access_token", this.accessToken);
			} 
			catch (Exception e) 
			{
				CFLogger.log(Level.SEVERE,"CFAuthType providerId "+this.providerId+" "+e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Returns true when the code is 0 or less, or the credentials are null or empty. Otherwise it
	 * checks only the fields that kind needs. OAuth checks the provider id, not the token, and
	 * app-secret does not check the token. An unknown positive code such as 5 falls through to
	 * true.
	 */
	public boolean isEmpty()
	{
		if(this.authType <= 0 || this.authCredentials == null || this.authCredentials.isEmpty())
		{
			return true;
		}
		
		switch (this.authType) 
		{
		case AUTH_TYPE_ACCESS_SECRET_KEY:
			return this.accessKey == null || this.accessKey.isEmpty() || this.secretKey == null || this.secretKey.isEmpty() ;
		case AUTH_TYPE_OAUTH:
			return this.providerId == null || this.providerId <= 0L;
		case AUTH_TYPE_ACCESS_TOKEN:
			return this.accessToken == null || this.accessToken.isEmpty();
		case AUTH_TYPE_APP_SECRET_KEY:
			return this.workspaceUri == null || this.workspaceUri.isEmpty() || this.accessKey == null || this.accessKey.isEmpty() || this.secretKey == null || this.secretKey.isEmpty(); 
		}
		return true;
	}
	
	public String getKeyFromAuthCredentials(String key)
	{
		// Returns "" for an absent key; the credentials must be non-null.
		return this.authCredentials.optString(key,"");
	}
	
	public JSONObject getAuthCredentials()
	{
		return this.authCredentials;
	}
}
