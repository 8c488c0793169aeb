/*
 * Builds the STS AssumeRole request and reads temporary credentials from its XML reply. The
 * constructor seeds the inherited query-parameter map with Action and Version. getAPIRequestObject
 * adds the role-specific parameters to that same map and wraps it in a POST request, so each call
 * changes state that later calls on the same instance see. The static helpers run separately: one
 * parses the "response" property of an API result with XPath, and the other checks the credentials
 * object that comes back.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonCredentialUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class STSAssumeRoleConstants extends AmazonAPIConstants {

    // XPath constants
    public static final String ACCESS_KEY_ID_XPATH = "/AssumeRoleResponse/AssumeRoleResult/Credentials/AccessKeyId";
    /**
     * Each path is absolute from the AssumeRoleResponse root, so the parser finds values only when
     * the reply uses that exact nesting.
     */
    public static final String SECRET_ACCESS_KEY_XPATH = "/AssumeRoleResponse/AssumeRoleResult/Credentials/SecretAccessKey";
    public static final String SESSION_TOKEN_XPATH = "/AssumeRoleResponse/AssumeRoleResult/Credentials/SessionToken";
    public static final String EXPIRATION_XPATH = "/AssumeRoleResponse/AssumeRoleResult/Credentials/Expiration";

    // Property keys
    public static final String TEMP_ACCESS_KEY = "TempAccessKey";
    /**
     * Plain string keys for the temporary access key, secret, token and expiry; none of the code
     * here reads them.
     */
    public static final String TEMP_SECRET_KEY = "TempSecretKey";
    public static final String TEMP_SESSION_TOKEN = "TempSessionToken";
    public static final String TEMP_EXPIRATION = "TempExpiration";



    /**
     * Only the get URI is set; the list URI and the global-region flag are left as the parent sets
     * them.
     */
    public STSAssumeRoleConstants() {

        this.serviceName = "sts";
        this.getAPIURI = "/";

        // Initialize default query parameters
        this.queryParameters.put("Action", "AssumeRole");
        // These two entries stay in the map for the life of the instance, and each request builder
        // adds to them.
        this.queryParameters.put("Version", "2011-06-15");
    }

    /**
     * The role parameters are written into the shared instance map, so a second call replaces
     * RoleArn, RoleSessionName and DurationSeconds with its own values.
     */
    public APIRequests getAPIRequestObject(String roleArn, String roleSessionName, String externalId, Integer duration) {

        // Add specific parameters for this request
        this.queryParameters.put("RoleArn", roleArn);
        this.queryParameters.put("RoleSessionName", roleSessionName);
        // ExternalId is sent only when it has non-whitespace text; null, "" and "  " all skip the
        // put.
        if(StringUtils.isNotBlank(externalId)) {
            this.queryParameters.put("ExternalId", externalId);
        }
        // duration must not be null, because toString on null throws NullPointerException; a
        // duration of 3600 is sent as "3600".
        this.queryParameters.put("DurationSeconds", duration.toString());

        // Create the API request
        APIRequests apiRequests = new APIRequests(
                this.serviceName,
                "POST",
                this.getGetApiUri(),
                null,
                this.getQueryParameters(),
                this.getGetApiUri()
        );

        // Encode the role ARN
        apiRequests.encodeQueryParams("RoleArn");
        // The request body is set to an empty string, so the parameters go only in the query.
        apiRequests.setPayload("");
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorConfigProperties) {
        return null;
    }

    /**
     * Extracts AWS temporary credentials from the STS AssumeRole API response
     * 
     * @param apiResponse The Properties object containing the STS AssumeRole API response
     * @return AWSTempCredentials object containing the extracted credentials or null if extraction fails
     */
    public static AmazonCredentialUtil.AWSTempCredentials getTemporaryCredentialsFromResponse(Properties apiResponse) {
        // Stays null unless every required field is found, so each failure path returns null.
        AmazonCredentialUtil.AWSTempCredentials tempCredentials = null;
        try {
            // Parsing runs only when the properties carry a "response" entry; a null or incomplete
            // map is logged and yields null.
            if(apiResponse != null && apiResponse.containsKey("response")) {
                Document responseDoc = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));

                String accessKeyId = AWSUtil.getValueForXMLPath(responseDoc, ACCESS_KEY_ID_XPATH);
                String secretAccessKey = AWSUtil.getValueForXMLPath(responseDoc, SECRET_ACCESS_KEY_XPATH);
                String sessionToken = AWSUtil.getValueForXMLPath(responseDoc, SESSION_TOKEN_XPATH);
                String expiration = AWSUtil.getValueForXMLPath(responseDoc, EXPIRATION_XPATH);

                // Access key, secret and session token must be non-blank; expiration is passed on
                // even if blank or null.
                if (StringUtils.isNotBlank(accessKeyId) && StringUtils.isNotBlank(secretAccessKey) && StringUtils.isNotBlank(sessionToken)) {
                    tempCredentials = new AmazonCredentialUtil.AWSTempCredentials(accessKeyId, secretAccessKey, sessionToken, expiration);
                } else {
                    AMLog.logCloudMonitorInfo("STSAssumeRoleConstants::getTemporaryCredentialsFromResponse()::Required credential fields are missing in the API response.");
                }
            } else {
                AMLog.logCloudMonitorInfo("STSAssumeRoleConstants::getTemporaryCredentialsFromResponse()::API response is null or does not contain expected response key.");
            }
        } catch (Exception e) {
            // Any parse or XPath exception is logged and printed, and the method returns null
            // instead of throwing.
            AMLog.logCloudMonitorDebug("STSAssumeRoleConstants::getTemporaryCredentialsFromResponse()::Error parsing response. Exception=" + e.getMessage());
            e.printStackTrace();
        }
        return tempCredentials;
    }

    /**
     * Checks that the temporary credentials are present and have access key, secret key and session token
     * 
     * @param tempCredentials Temporary credentials to validate
     * @return true if credentials are valid, false otherwise
     */
    public static boolean isValidTemporaryCredentials(AmazonCredentialUtil.AWSTempCredentials tempCredentials) {
        // Applies the same three non-blank checks as the parser; expiration is not checked, so
        // expired credentials still pass.
        return tempCredentials != null && 
               StringUtils.isNotBlank(tempCredentials.getAccessKey()) && 
               StringUtils.isNotBlank(tempCredentials.getSecretKey()) && 
               StringUtils.isNotBlank(tempCredentials.getSessionToken());
    }

}
