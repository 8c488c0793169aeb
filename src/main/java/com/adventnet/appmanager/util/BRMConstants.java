/*
 * Loads two encrypted values from BrandReputation.properties in the conf folder one level above
 * the webnms.rootdir system property and decrypts them once at class load. Public constants hold
 * these values and the Web Risk host, path, parameter names and threat type names.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BRMConstants {
	
	
    /**
     * Decrypted BRM values
     */
	private static String decryptedValue =null;
	private static String decryptedValuePrimary =null;
    
    public static final String WEB_RISK_HOSTNAME = "webrisk.googleapis.com";
    
    public static final String WEB_RISK_SEARCH_LOOKUP_URI = "/v1/uris:search";
    
    public static final String WEB_RISK_THREAT_TYPES_PARAM_NAME = "threatTypes";
    
    public static final String WEB_RISK_URI_PARAM_NAME = "uri";
    
    public static final String WEB_RISK_KEY_PARAM_NAME = "key";
    
    public static final String BRM_DCDATA_SUSPICIOUS = "Suspected";
    
    public static final String BRM_DCDATA_NOTSUSPICIOUS = "Safe";
    
    /**
     * Initialize BRM Values
     */
    static {
    	try {
			// If the system property is unset, the path begins with "null" and the load fails into
			// the catch.
			String filePath = System.getProperty("webnms.rootdir") + File.separator + ".."+ File.separator+ "conf" + File.separator + "BrandReputation.properties";
			Properties BRMProps = new Properties();
			BRMProps.load(new FileInputStream(new File(filePath)));
			// A missing key leaves the field null rather than calling decrypt.
			decryptedValue = BRMProps.getProperty("brm.value")!=null?AMEncryption.decrypt(BRMProps.getProperty("brm.value")):null;
			decryptedValuePrimary  = BRMProps.getProperty("brm.primary.value")!=null?AMEncryption.decrypt(BRMProps.getProperty("brm.primary.value")):null;

		} catch (Exception e) {
			// Any load or decrypt failure is only logged, so both constants below end up null.
			AMLog.debug("Constants : BrandReputation: Error while initializing the BRM value. Exception: " + e.getMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * Static initialisers run in source order, so this reads the field after the static block has
     * filled it.
     */
    public static final String BRM_VALUE = decryptedValue;
    
    public static final String BRM_PRIMARY_VALUE = decryptedValuePrimary;

    public static enum WEB_RISK_THREAT_TYPES {
        /**
         * Each constant maps to the upper-case name returned by getThreatNameString.
         */
        Malware("MALWARE"),SocialEngineering("SOCIAL_ENGINEERING"), UnwantedSoftware("UNWANTED_SOFTWARE");
        private final String threatNameString;
        WEB_RISK_THREAT_TYPES(String value) {
            threatNameString = value;
        }
        public String getThreatNameString() {
            return this.threatNameString; 
        }
    }
}
