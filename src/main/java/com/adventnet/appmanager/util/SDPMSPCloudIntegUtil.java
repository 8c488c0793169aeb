/*
 * Builds SDP MSP cloud URLs from a data center code, and holds a process-wide singleton with the
 * MSP cloud flag, an OAuth mode flag and a chosen OAuth provider ID. Only the MSP cloud flag is
 * persisted: setMspCloud writes it to the global config table under "isMspCloud", and
 * initializeFromGlobalConfig reads it back. The provider ID lives only in memory. OAuth provider
 * lists and access tokens are fetched from OAuthProviderUtil on every call.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPMSPCloudIntegUtil {

    /**
     * Maps upper-case data center codes to the domain suffix appended to the base URL prefix; the
     * map is unmodifiable once the static block has run.
     */
    private static final Map<String, String> DC_TLD_MAP;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("US", ".com");
        m.put("EU", ".eu");
        m.put("IN", ".in");
        m.put("AU", ".com.au");
        m.put("JP", ".jp");
        m.put("CN", ".com.cn");
        m.put("UK", ".uk");
        m.put("CA", ".ca");
        DC_TLD_MAP = Collections.unmodifiableMap(m);
    }

    public static String getTLD(String dataCenter) {
        // The code is upper-cased, so "eu" and "EU" both give ".eu". A null code throws
        // NullPointerException and an unknown one throws IllegalArgumentException.
        String tld = DC_TLD_MAP.get(dataCenter.toUpperCase());
        if (tld == null) {
            throw new IllegalArgumentException("Unknown Zoho data center: " + dataCenter);
        }
        return tld;
    }

    private static final String SDP_MSP_BASE_URL_PREFIX = "https://sdpondemand.calvodex";

    public static String getServiceDeskBaseUrl(String dataCenter) {
        return SDP_MSP_BASE_URL_PREFIX + getTLD(dataCenter);
    }

    /**
     * For data center "in" and portal "acme", the result is the prefix followed by ".in/app/acme".
     */
    public static String getServiceDeskUrl(String dataCenter, String portalName) {
        return getServiceDeskBaseUrl(dataCenter) + "/app/" + portalName;
    }


    private static SDPMSPCloudIntegUtil instance = new SDPMSPCloudIntegUtil();

    private boolean isMspCloud = false;

    /**
     * Starts true and is never assigned elsewhere, so isOAuthModel always returns true.
     */
    private boolean isOAuthModel = true;

    private long mspCloudOAuthProviderId = 0;

    private SDPMSPCloudIntegUtil() {}

    public static SDPMSPCloudIntegUtil getInstance() {
        return instance;
    }

    public boolean isMspCloud() {
        return isMspCloud;
    }

    /**
     * The in-memory flag changes even if the database write fails; the failure is only logged.
     */
    public void setMspCloud(boolean isMspCloud) {
        this.isMspCloud = isMspCloud;
        String s = isMspCloud ? "true" : "false";
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(CONFIG_KEY_IS_MSPCLOUD, s);
        } catch (Exception e) {
            AMLog.warning("Exception while updating isMspCloud flag:", e);
        }
    }

    /**
     * Sets isMspCloud in memory only without persisting to DB.
     */
    public void setMspCloudInMemoryOnly(boolean isMspCloud) {
        this.isMspCloud = isMspCloud;
    }
    
    public boolean isOAuthModel() {
        return isOAuthModel;
    }

    public List<Properties> getAvailableOAuthProviders(){
        List<Properties> oAuthProviders = new ArrayList<Properties>();
        Properties props = new Properties();
        try {
            // The "None" entry with value "0" is added only after this lookup succeeds, so a
            // failed lookup returns an empty list.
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
            AMLog.warning("Exception while getting OAuth providers:", e);
        }
        return oAuthProviders;
    }
    
    public String getAccessToken(long providerId) {
        String accessToken = null;
        try {
            JSONArray oAuthProviderList = OAuthProviderUtil.getOAuthProviderDetails(providerId);

            // When several providers come back, the last one's token wins; an empty result or a
            // failure returns null.
            for(int i = 0; i < oAuthProviderList.length(); i++) {
                JSONObject oAuthProviderDetails = oAuthProviderList.getJSONObject(i);
                accessToken = oAuthProviderDetails.getString("AccessToken");
            }
        } catch (Exception e) {
            AMLog.warning("Exception while getting access token:", e);
        }
        return accessToken;
    }

    public void setMspCloudOAuthProviderId(long providerId) {
        this.mspCloudOAuthProviderId = providerId; 
    }

    public long getMspCloudOAuthProviderId() {
        return this.mspCloudOAuthProviderId;
    }

    // ---- Persistence ----

    private static final String CONFIG_KEY_IS_MSPCLOUD = "isMspCloud";

    /**
     * Load isMspCloud from GlobalConfig table without persisting it back.
     */
    public void initializeFromGlobalConfig() {
        try {
            String mspCloudFlag = DBUtil.getGlobalConfigValue(CONFIG_KEY_IS_MSPCLOUD);
            if (mspCloudFlag != null) {
                // A stored value other than "true", in any case, sets the flag false; a missing
                // value leaves the current flag unchanged.
                this.isMspCloud = "true".equalsIgnoreCase(mspCloudFlag);
            }
        } catch (Exception e) {
            AMLog.warning("Exception while initializing SDPMSPCloudIntegUtil from global config:", e);
        }
    }

    /**
     * Does not touch the database or isOAuthModel.
     */
    public void reset() {
        this.isMspCloud = false;
        this.mspCloudOAuthProviderId = 0;
    }
}
