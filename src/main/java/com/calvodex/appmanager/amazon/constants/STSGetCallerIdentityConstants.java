/*
 * Builds the STS GetCallerIdentity request and reads the account ID from its XML reply. The
 * constructor puts the fixed Action and Version into the inherited query map. Both request
 * builders wrap that map in the same POST to "/". The static reader applies one XPath to the
 * "response" property of the result.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Properties;

import org.w3c.dom.Document;

public class STSGetCallerIdentityConstants extends AmazonAPIConstants {

    public static final String ACCOUNT_ID_XPATH = "/GetCallerIdentityResponse/GetCallerIdentityResult/Account";

    public STSGetCallerIdentityConstants() {

        this.serviceName = "sts";
        this.getAPIURI = "/";


        // Initialize default query parameters
        this.queryParameters.put("Action", "GetCallerIdentity");
        this.queryParameters.put("Version", "2011-06-15");
    }

    /**
     * Sends only the constructor's parameters, because this class adds nothing to the map.
     */
    public APIRequests getAPIRequestObject() {
        // Create the API request
        APIRequests apiRequests = new APIRequests(
                this.serviceName,
                "POST",
                this.getGetApiUri(),
                null,
                this.getQueryParameters(),
                this.getGetApiUri()
        );

        return apiRequests;
    }

    /**
     * Builds exactly the same request as getAPIRequestObject, with the same service, method, URI
     * and parameters.
     */
    public APIRequests getAPIRequestObjectForAssumeRole() {
        // Create the API request
        APIRequests apiRequests = new APIRequests(
                this.serviceName,
                "POST",
                this.getGetApiUri(),
                null,
                this.getQueryParameters(),
                this.getGetApiUri()
        );

        return apiRequests;
    }

    public static String getAccountIDFromResponse(Properties arnInfo){
        // arnInfo must not be null, or getProperty throws NullPointerException; the text under
        // "response" is parsed as XML.
        Document xmlDoc = APIRequests.getResponseAsXML(arnInfo.getProperty("response"));
        return AWSUtil.getValueForXMLPath(xmlDoc, ACCOUNT_ID_XPATH);
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted.
        return true;
        }

    @Override
    public String getDefaultRegion(Properties monitorConfigProperties) {
        // Returns null for any properties, so no default region is set.
        return null;
    }
}
