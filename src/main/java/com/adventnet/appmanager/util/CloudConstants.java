/*
 * Maps AWS region codes to display names. Each call builds and returns a new mutable HashMap, so a
 * caller can change its copy without affecting others.
 */
package com.adventnet.appmanager.util;

import java.util.HashMap;

public class CloudConstants {

    /**
     * Holds no state; the only method is static.
     */
    public CloudConstants() {
    }

    /**
     * Returns 38 entries with distinct keys. Looking up a code that is not listed returns null,
     * and iteration order does not follow the order in which the entries were added.
     */
    public static HashMap<String, String> getAwsRegionDisplayNames() {
        final HashMap<String, String> codeNames = new HashMap<String, String>();
        codeNames.put("us-east-1", "US East (N.Virginia)");
        codeNames.put("us-east-2", "US East (Ohio)");
        codeNames.put("us-west-1", "US West (N.California)");
        codeNames.put("us-west-2", "US West (Oregon)");
        codeNames.put("ca-central-1", "Canada (Central)");
        codeNames.put("eu-west-1", "EU (Ireland)");
        codeNames.put("eu-west-2", "EU (London)");
        codeNames.put("eu-west-3", "EU (Paris)");
        codeNames.put("eu-central-1", "EU (Frankfurt)");
        codeNames.put("eu-north-1", "EU (Stockholm)");
        codeNames.put("ap-south-1", "Asia Pacific (Mumbai)");
        codeNames.put("ap-northeast-1", "Asia Pacific (Tokyo)");
        codeNames.put("ap-northeast-2", "Asia Pacific (Seoul)");
        codeNames.put("ap-southeast-1", "Asia Pacific (Singapore)");
        codeNames.put("ap-southeast-2", "Asia Pacific (Sydney)");
        codeNames.put("ap-southeast-3", "Asia Pacific (Jakarta)");
        // Keys are lower-case region codes, so lookups must match that exact form.
        codeNames.put("sa-east-1", "South America (Sao Paulo)");
        codeNames.put("ap-east-1", "Asia Pacific (Hong Kong)");
        codeNames.put("ap-east-2", "Asia Pacific (Taipei)");
        codeNames.put("ap-northeast-3", "Asia Pacific (Osaka-Local)");
        codeNames.put("me-south-1", "Middle East (Bahrain)");
        codeNames.put("af-south-1", "Africa (Cape Town)");
        codeNames.put("eu-south-1", "Europe (Milan)");
        codeNames.put("ap-south-2", "Asia Pacific (Hyderabad)");
        codeNames.put("eu-central-2", "Europe (Zurich)");
        codeNames.put("eu-south-2", "Europe (Spain)");
        codeNames.put("me-central-1", "Middle East (UAE)");
        codeNames.put("ap-southeast-4", "Asia Pacific (Melbourne)");
        codeNames.put("il-central-1", "Israel (Tel Aviv)");
        codeNames.put("ap-southeast-5", "Asia Pacific (Malaysia)");
        codeNames.put("ap-southeast-7", "Asia Pacific (Thailand)");
        codeNames.put("ca-west-1", "Canada (Calgary)");
        codeNames.put("mx-central-1", "Mexico (Central)");                  
        codeNames.put("ap-southeast-6", "Asia Pacific (New Zealand)");      
        // The China and GovCloud partitions are included with the commercial regions in the same
        // map.
        codeNames.put("cn-north-1", "China (Beijing)");
        codeNames.put("cn-northwest-1", "China (Ningxia)"); 
        codeNames.put("us-gov-east-1", "AWS GovCloud (US-Gov-East)");                
        codeNames.put("us-gov-west-1", "AWS GovCloud (US-Gov-West)");
        return codeNames;
    }
}
