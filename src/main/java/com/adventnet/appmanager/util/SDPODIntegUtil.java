/*
 * Process-wide singleton holding the SDP OD flag, an OAuth mode flag and a chosen OAuth provider
 * ID. setSdpOd and setOAuthModel each update their field, then write "true" or "false" to the
 * global config table under "isSdpOd" or "SDPODOAuthModel". A failed write only prints a stack
 * trace. The provider ID is kept in memory only, and provider lists and access tokens are fetched
 * from OAuthProviderUtil on every call.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPODIntegUtil {
	private boolean isSdpOd = false;
	/**
	 * Created when the class loads, so getInstance always returns the same object.
	 */
	private static SDPODIntegUtil sdpOdIntegUtil = new SDPODIntegUtil();
	private boolean isOAuthModel = false;
    private long sdpOdOAuthProviderId = 0;

	private SDPODIntegUtil() {

	}

	public static SDPODIntegUtil getInstance() {
		return sdpOdIntegUtil;
	}

	public boolean isSdpOd() {
		return isSdpOd;
	}

	public void setSdpOd(boolean isSdpOd) {
		this.isSdpOd = isSdpOd;
		String s = isSdpOd ? "true" : "false";
		try {
		    DBUtil.insertOrUpdateGlobalConfigValue("isSdpOd", s);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

    public void setOAuthModel(boolean isOAuthModel) {
        this.isOAuthModel = isOAuthModel;
        String s = isOAuthModel ? "true" : "false";
		try {
		    DBUtil.insertOrUpdateGlobalConfigValue("SDPODOAuthModel", s);
		} catch (Exception e) {
		    e.printStackTrace();
		}
    }

    public boolean isOAuthModel() {
        return isOAuthModel;
    }

    public List<Properties> getAvailableOAuthProviders(){
        List<Properties> oAuthProviders = new ArrayList<Properties>();
        // The first entry, label "None" with value "0", is added only if the provider lookup with
        // -1 succeeds; any exception leaves the list empty.
        Properties props = new Properties();
        try {
            JSONArray oAuthProviderList = OAuthProviderUtil.getOAuthProviderDetails(-1L);
            
            props.setProperty("label", "None");
            props.setProperty("value", "0");
            oAuthProviders.add(props);
    
            for(int i = 0; i < oAuthProviderList.length(); i++) {
                JSONObject oAuthProviderDetails = oAuthProviderList.getJSONObject(i);
                props = new Properties();
                props.setProperty("label", oAuthProviderDetails.getString("ProviderName"));
                props.setProperty("value", oAuthProviderDetails.getString("ProviderID"));
                oAuthProviders.add(props);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oAuthProviders;
    }
    
	public String getAccessToken(long providerId){
        String accessToken = null;
        try {
            JSONArray oAuthProviderList = OAuthProviderUtil.getOAuthProviderDetails(providerId);
            
            // The last provider's token is kept; an empty result or an exception returns null.
            for(int i = 0; i < oAuthProviderList.length(); i++) {
                JSONObject oAuthProviderDetails = oAuthProviderList.getJSONObject(i);
                accessToken = oAuthProviderDetails.getString("AccessToken");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    public void setSDPODOAuthProviderId(long providerId) {
        this.sdpOdOAuthProviderId = providerId; 
    }

    public long getSDPODOAuthProviderId() {
        return this.sdpOdOAuthProviderId;
    }

}
