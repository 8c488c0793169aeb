/*
 * Keeps the state of a SAML test-connection run in one shared instance: a boolean flag and a
 * nested map of per-step results, grouped as login results, logout results and a summary.
 * getTestConnectionData seeds that map, with every step UNKNOWN and the summary FAILED, whenever
 * it is null or empty. processTestConnectionError then marks steps from a SamlException's error
 * code and sets the flag. constructTestConnectionResponse turns the map into localized labels with
 * lowercase status words. Both of those read testConnectionData directly, so the map must be
 * seeded or set before either is called.
 */
package com.me.apm.usermanagement.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.authentication.saml.SamlException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SAMLConnectionUtil {

    /**
     * Created lazily by getInstance and then reused, so the flag and the result map are shared by
     * every caller.
     */
    private static SAMLConnectionUtil samlConnectionUtil = null;

    /**
     * Starts false and is set to true by processTestConnectionError once the results have been
     * updated.
     */
    private Boolean testConnectionStatus = false;
    
    /**
     * Outer key is a group name ("loginResults", "logoutResults", "summary") and inner key is a
     * step name. LinkedHashMap keeps insertion order, so the response lists steps in the order
     * they were seeded.
     */
    private Map<String, Map<String, TestConnectionStatus>> testConnectionData;

    public enum TestConnectionStatus{
        SUCCESS, FAILED, UNKNOWN
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SAMLConnectionUtil getInstance() {
        if (samlConnectionUtil == null)
            {
                samlConnectionUtil = new SAMLConnectionUtil();
            }
        return samlConnectionUtil;
    }

    /**
     * getSession(false) does not create a session, so the result is false both when there is no
     * session and when the "testConnection" attribute is absent.
     */
    public static boolean isTestConnection(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute("testConnection") != null)
            {
                // The attribute must hold a Boolean; any other type fails this cast.
                return (Boolean) session.getAttribute("testConnection");
            }
        return false;
    }

    public Boolean getTestConnectionStatus() {
        AMLog.info("SAMLConnectionUtil :: getTestConnectionStatus() :: Current Test Connection Status : " + testConnectionStatus);
        return this.testConnectionStatus;
    }

    public void setTestConnectionStatus(Boolean status) {
        AMLog.info("SAMLConnectionUtil :: setTestConnectionStatus() :: Updating the Test Connection Status as : " + status);
        this.testConnectionStatus = status;
    }
    
    /**
     * The map is stored as given; if it is empty, the next getTestConnectionData call replaces it
     * with a freshly seeded one.
     */
    public void setTestConnectionData(Map<String, Map<String, TestConnectionStatus>> connectionData) {
        this.testConnectionData = connectionData;
    }

    public Map<String, Map<String, TestConnectionStatus>> getTestConnectionData() {
        // A non-empty map is returned unchanged, so steps already marked by
        // processTestConnectionError are kept across calls.
        if(testConnectionData != null && !testConnectionData.isEmpty()) {
            return this.testConnectionData;
        }
        testConnectionData = new LinkedHashMap();
        try {
            Map<String, TestConnectionStatus> samlLoginResults = new LinkedHashMap();
            samlLoginResults.put("responseValidation", TestConnectionStatus.UNKNOWN);
            samlLoginResults.put("assertionValidation", TestConnectionStatus.UNKNOWN);
            samlLoginResults.put("signatureValidation", TestConnectionStatus.UNKNOWN);
            samlLoginResults.put("issuerValidation", TestConnectionStatus.UNKNOWN);
            samlLoginResults.put("userValidation", TestConnectionStatus.UNKNOWN);
            testConnectionData.put("loginResults", samlLoginResults);
            
            Map<String, TestConnectionStatus> samlLogoutResults = new LinkedHashMap();
            // Logout steps are seeded only when IdP logout is available; otherwise "logoutResults"
            // is still added but stays empty.
            if(Boolean.valueOf(SAMLUtil.isIDPLogoutAvailable())) {
                samlLogoutResults.put("logoutResponseValidation", TestConnectionStatus.UNKNOWN);
                samlLogoutResults.put("responseToValidation", TestConnectionStatus.UNKNOWN);
                samlLogoutResults.put("logoutStatusValidation", TestConnectionStatus.UNKNOWN);
            }
            testConnectionData.put("logoutResults", samlLogoutResults);
            
            Map<String, TestConnectionStatus> summary = new LinkedHashMap();
            // The summary begins as FAILED rather than UNKNOWN.
            summary.put("status", TestConnectionStatus.FAILED);
            testConnectionData.put("summary", summary);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If seeding throws part way through, the partly filled map is still kept in the field and
        // returned.
        return testConnectionData;
    }
    
    public Map<String, Map<String, String>> constructTestConnectionResponse() {
        Map<String, Map<String, String>> resultGrpMap = new LinkedHashMap();
        try {
            boolean isIDPLogoutAvailable = Boolean.valueOf(SAMLUtil.isIDPLogoutAvailable());
            for(String key : testConnectionData.keySet()) {
                try {
                    // The logout group is left out of the response when IdP logout is unavailable,
                    // even if it holds entries.
                    if(!isIDPLogoutAvailable && "logoutResults".equals(key)) {
                        continue;
                    }
                    Map<String, TestConnectionStatus> results = testConnectionData.get(key);
                    Map<String, String> resultStatus = new LinkedHashMap();
                    for(String resultKey : results.keySet()) {
                        String status = "";
                        switch (results.get(resultKey)) {
                            case SUCCESS:
                                status = "success";
                                break;
                            case FAILED:
                                status = "failure";
                                break;
                            case UNKNOWN:
                                status = "unknown";
                                break;
                        }
                        // Each step key is looked up under a fixed prefix; for example,
                        // "responseValidation" becomes the text for
                        // "am.webclient.saml.testconnection.responseValidation".
                        resultStatus.put(FormatUtil.getString("am.webclient.saml.testconnection." + resultKey), status);
                    }
                    resultGrpMap.put(FormatUtil.getString("am.webclient.saml.testconnection." + key), resultStatus);
                }
                catch (Exception e) {
                    AMLog.debug("SAMLConnectionUtil :: constructTestConnectionResponse() :: Exception occurred while constructing Test Connection response for the key "+ key +". Error Message:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            AMLog.debug("SAMLConnectionUtil :: constructTestConnectionResponse() :: Exception occurred while constructing Test Connection response. Error Message:" + ex.getMessage());
            ex.printStackTrace();
        }
        return resultGrpMap;
    }
    
    public void processTestConnectionError(SamlException ex) {
        AMLog.debug("SAMLConnectionUtil :: processTestConnectionError() :: Test Connection processing error ::  Error Message:" + ex.getMessage());
        Map<String, TestConnectionStatus> samlLoginResults = testConnectionData.get("loginResults");
        Map<String, TestConnectionStatus> samlLogoutResults = testConnectionData.get("logoutResults");
        Map<String, TestConnectionStatus> summary = testConnectionData.get("summary");
        // Map the SamlException error code to the validation step that failed.
        switch (ex.getErrorCode()) {
            case 8:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 50:
                // Codes in this group are routed by message text, compared case-insensitively. For
                // example, code 50 with "Logout" in its message marks logoutResponseValidation
                // SUCCESS and responseToValidation FAILED. Other codes with "logout" fail only
                // logoutResponseValidation, and any message without "logout" fails the login
                // responseValidation.
                if(ex.getMessage().toLowerCase().contains("logout")) {
                    if(ex.getErrorCode() == 50) {
                        samlLogoutResults.put("logoutResponseValidation", TestConnectionStatus.SUCCESS);
                        samlLogoutResults.put("responseToValidation", TestConnectionStatus.FAILED);
                    }
                    else {
                        samlLogoutResults.put("logoutResponseValidation", TestConnectionStatus.FAILED);
                    }
                }
                else {
                    samlLoginResults.put("responseValidation", TestConnectionStatus.FAILED);
                }
                break;
            case 9:
            case 10:
                samlLogoutResults.put("logoutResponseValidation", TestConnectionStatus.FAILED);
                break;
            case 11:
                samlLogoutResults.put("logoutStatusValidation", TestConnectionStatus.FAILED);
                break;
            // The login steps run in order, so every step before the failing one is marked
            // SUCCESS. Here response and assertion pass and signature fails.
            case 31:
            case 35:
            case 36:
                samlLoginResults.put("responseValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("assertionValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("signatureValidation", TestConnectionStatus.FAILED);
                break;
            case 32:
            case 34:
            case 46:
            case 47:
                samlLoginResults.put("responseValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("assertionValidation", TestConnectionStatus.FAILED);
                break;
            // Response, assertion and signature are marked as passed and issuer as failed;
            // userValidation is never changed by this method.
            case 44:
            case 48:
            case 49:
                samlLoginResults.put("responseValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("assertionValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("signatureValidation", TestConnectionStatus.SUCCESS);
                samlLoginResults.put("issuerValidation", TestConnectionStatus.FAILED);
                break;
        }
        // Codes not listed above leave every step unchanged, yet the summary is still set to
        // FAILED and the flag to true. These puts store back the same inner maps that were edited
        // in place.
        testConnectionData.put("loginResults", samlLoginResults);
        testConnectionData.put("logoutResults", samlLogoutResults);
        summary.put("status", TestConnectionStatus.FAILED);
        testConnectionData.put("summary", summary);
        this.setTestConnectionStatus(true);
    }
}
