package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph Mail Sender Utility
 * - Sends mail through the Microsoft Graph API
 * - Token refresh and a single retry on 401/403
 * - Server error notification for non-test sends
 * - Readable error messages from Graph error responses
 */
public class GraphMailUtil {

	    public static final String MODERN = "MODERN";
	    public static final String LEGACY = "LEGACY";

	    private static final String GRAPH_HOST = "graph.microsoft.com";
	    private static final int GRAPH_PORT = 443;
	    private static final String GRAPH_SENDMAIL_ENDPOINT = "/v1.0/users/{fromAddr}/sendMail";

	    private static final int GRAPH_SENDMAIL_SUCCESS_CODE = 202;

	    private static final int HTTP_UNAUTHORIZED = 401;
	    private static final int HTTP_FORBIDDEN = 403;
	    private static final int HTTP_BAD_REQUEST = 400;
	    private static final int HTTP_NOT_FOUND = 404;
	    private static final int HTTP_TOO_MANY_REQUESTS = 429;
	    private static final int HTTP_INTERNAL_SERVER_ERROR = 500;
	    private static final int HTTP_SERVICE_UNAVAILABLE = 503;
	    private static final int HTTP_GATEWAY_TIMEOUT = 504;

	    private static final Set<Integer> SERVER_ERROR_CODES = new HashSet<>(Arrays.asList(
	        HTTP_UNAUTHORIZED, HTTP_INTERNAL_SERVER_ERROR, HTTP_SERVICE_UNAVAILABLE, HTTP_GATEWAY_TIMEOUT
	    ));

	    private static final Map<Integer, String> GRAPH_ERROR_MESSAGES = new HashMap<>();
	    static {
	        GRAPH_ERROR_MESSAGES.put(HTTP_UNAUTHORIZED, FormatUtil.getString("am.webclient.graph.api.http.unauthorized"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_FORBIDDEN, FormatUtil.getString("am.webclient.graph.api.http.forbidden"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_NOT_FOUND, FormatUtil.getString("am.webclient.graph.api.http.not.found"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_TOO_MANY_REQUESTS, FormatUtil.getString("am.webclient.graph.api.http.too.many.requests"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_INTERNAL_SERVER_ERROR, FormatUtil.getString("am.webclient.graph.api.http.internal.server.error"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_SERVICE_UNAVAILABLE, FormatUtil.getString("am.webclient.graph.api.http.service.unavailable"));
	        GRAPH_ERROR_MESSAGES.put(HTTP_GATEWAY_TIMEOUT, FormatUtil.getString("am.webclient.graph.api.http.gateway.timeout"));
	    }
    
    private static JSONObject buildMailPayload(GraphMailInput graphMailInput) throws Exception {
        if (graphMailInput == null) {
            throw new IllegalArgumentException("GraphMailInput cannot be null");
        }
        if (graphMailInput.getFromAddr() == null || graphMailInput.getFromAddr().isEmpty()) {
            throw new IllegalArgumentException("From address is mandatory for Graph mail");
        }
        if (graphMailInput.getToAddr() == null || graphMailInput.getToAddr().isEmpty()) {
            throw new IllegalArgumentException("To address is mandatory for Graph mail");
        }

        String subject = graphMailInput.getSubject();
        String toAddr = graphMailInput.getToAddr();
        String ccAddr = graphMailInput.getCcAddr();
        String message = graphMailInput.getMessage();
        String htmlMessage = graphMailInput.getHtmlMessage();
        int mailFormat = graphMailInput.getMailFormat();
        ArrayList filelist = graphMailInput.getFilelist();
        HashMap<String, String> fileVsName = graphMailInput.getFileVsName();
        HashMap attachments = graphMailInput.getAttachments();

        JSONObject root = new JSONObject();
        root.put("saveToSentItems", true);

        JSONObject body = new JSONObject();

        if (mailFormat == 0) {
            body.put("contentType", "Text");
            body.put("content", message);

            if (htmlMessage != null) {
                body.put("contentType", "HTML");
                body.put("content", htmlMessage);
            }
        } else if (mailFormat == 1) {
            body.put("contentType", "Text");
            body.put("content", message);
        } else {
            if (htmlMessage != null) {
                body.put("contentType", "HTML");
                body.put("content", htmlMessage);
            } else {
                body.put("contentType", "Text");
                body.put("content", message);
            }
        }

        JSONArray toRecipients = new JSONArray();
        if (toAddr != null && !toAddr.isEmpty()) {
            String[] toAddrArray = toAddr.split(",");
            for (String toAddress : toAddrArray) {
                JSONObject emailAddress = new JSONObject();
                emailAddress.put("address", toAddress.trim());
                
                JSONObject toRecipient = new JSONObject();
                toRecipient.put("emailAddress", emailAddress);
                toRecipients.put(toRecipient);
            }
        }

        JSONArray ccRecipients = new JSONArray();
        if (ccAddr != null && !ccAddr.isEmpty()) {
            String[] ccAddrArray = ccAddr.split(",");
            for (String ccAddress : ccAddrArray) {
                JSONObject emailAddress = new JSONObject();
                emailAddress.put("address", ccAddress.trim());
                
                JSONObject ccRecipient = new JSONObject();
                ccRecipient.put("emailAddress", emailAddress);
                ccRecipients.put(ccRecipient);
            }
        }

        JSONArray attachmentsArray = new JSONArray();

        if (filelist != null && !filelist.isEmpty()) {
            boolean renameFiles = fileVsName != null && !fileVsName.isEmpty();
            
            for (Object pathObj : filelist) {
                String attPath = (String) pathObj;
                try {
                    File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, attPath, true);
                    
                    if (file.exists() && file.isFile()) {
                        String fileName = renameFiles ? fileVsName.getOrDefault(file.getName(), file.getName()) : file.getName();
                        
                        byte[] fileBytes = Files.readAllBytes(file.toPath());
                        String base64 = Base64.getEncoder().encodeToString(fileBytes);

                        JSONObject attachment = new JSONObject();
                        attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
                        attachment.put("name", fileName);
                        attachment.put("contentBytes", base64);

                        attachmentsArray.put(attachment);
                    }
                } catch (Exception e) {
                    AMLog.logActionInfo("GraphMailUtil : buildMailPayload :: Error processing file " + attPath + ": " + e.getMessage());
                }
            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            for (Object key : attachments.keySet()) {
                String cid = (String) key;
                String filepath = (String) attachments.get(cid);
                try {
                    File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, filepath);
                    
                    if (file.exists() && file.isFile()) {
                        byte[] fileBytes = Files.readAllBytes(file.toPath());
                        String base64 = Base64.getEncoder().encodeToString(fileBytes);

                        JSONObject attachment = new JSONObject();
                        attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
                        attachment.put("name", file.getName());
                        attachment.put("contentBytes", base64);

                        attachmentsArray.put(attachment);
                    }
                } catch (Exception e) {
                    AMLog.logActionInfo("GraphMailUtil : buildMailPayload :: Error processing attachment " + filepath + ": " + e.getMessage());
                }
            }
        }

        JSONObject messageJson = new JSONObject();
        messageJson.put("subject", subject);
        messageJson.put("body", body);
        messageJson.put("toRecipients", toRecipients);
        messageJson.put("ccRecipients", ccRecipients);
        messageJson.put("attachments", attachmentsArray);

        root.put("message", messageJson);
        return root;
    }

    //Send e-mail via Microsoft Graph API.
    public static String sendMailUsingGraph(GraphMailInput graphMailInput, long oAuthProviderId, String successMessage, boolean isTesting) {
        return sendMailUsingGraph(graphMailInput, oAuthProviderId, successMessage, isTesting, false);
    }

    private static String sendMailUsingGraph(GraphMailInput graphMailInput, long oAuthProviderId, String successMessage, boolean isTesting, boolean isRetry) {
        HTTPResponse response = null;
        int responseCode = 0;
        try {
            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
            Properties oAuthProperties = oauthUtil.getOAuthProps(oAuthProviderId);

            String accessToken = oAuthProperties.getProperty("AccessToken");
            if (accessToken == null || accessToken.trim().isEmpty()) {
                throw new Exception(FormatUtil.getString("am.webclient.graph.access.token.empty", new String[] { String.valueOf(oAuthProviderId) }));
            }

            HTTPRequest request = new HTTPRequest(GRAPH_HOST, GRAPH_PORT, true);
            request.setConnectionTimeout(30);
            request.setReadSocketTimeout(30);
            request.setUrlpath(GRAPH_SENDMAIL_ENDPOINT.replace("{fromAddr}", AMSecurityUtil.encodeURL(graphMailInput.getFromAddr())));

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + accessToken);
            request.setHeaders(headers);
            request.isWebContentRequired(true);

            JSONObject root = buildMailPayload(graphMailInput);

            request.setFormSubmissionData("P", root);
            request.setURLResponseLevel(false);
            request.enableResponseHeader(true);

            if (ProxyUtil.isProxyRequired(GRAPH_HOST)) {
                request.setProxyProps(ProxyUtil.getProxyProps());
            }

            response = new URLDatacollectorUtil().getResponse(request);
            responseCode = response.getResponseCode();

            if (responseCode != GRAPH_SENDMAIL_SUCCESS_CODE) {
                if (!isRetry && (responseCode == HTTP_UNAUTHORIZED || responseCode == HTTP_FORBIDDEN)) {
                    AMLog.logActionInfo("GraphMailUtil : sendMailUsingGraph :: Unauthorized (401/403). Attempting token refresh for provider: " + oAuthProviderId);
                    boolean refreshSuccess = refreshAccessTokenSynchronously(oAuthProviderId);
                    if (refreshSuccess) {
                        return sendMailUsingGraph(graphMailInput, oAuthProviderId, successMessage, isTesting, true);
                    }
                    AMLog.logActionInfo("GraphMailUtil : sendMailUsingGraph :: Token refresh failed. Proceeding with error response for provider: " + oAuthProviderId);
                }

                handleGraphErrorResponse(response);
            }

            AMLog.logActionInfo("GraphMailUtil : sendMailUsingGraph :: Mail sent successfully | OAuthProviderID=" + oAuthProviderId + " | from=" + graphMailInput.getFromAddr());

        } catch (Exception e) {
            AMLog.logActionInfo("GraphMailUtil : sendMailUsingGraph :: Failed | OAuthProviderID=" + oAuthProviderId + " | from=" + graphMailInput.getFromAddr() + " | error=" + e.getMessage());

            if (!isTesting && SERVER_ERROR_CODES.contains(responseCode)) {
                ActionsUtil.pushCriticalMailServerNotification();
            }

            successMessage = e.getMessage();
        }

        return successMessage;
    }

    //Helper method to parse Graph Error Response
    private static void handleGraphErrorResponse(HTTPResponse response) throws Exception {
        int responseCode = response.getResponseCode();
        String responseBody = response.getResponse();

        String errorDetail = extractErrorDetail(responseBody);

        if (responseCode == HTTP_BAD_REQUEST && errorDetail.contains("AADSTS500014")) {
            throw new Exception(FormatUtil.getString("am.webclient.graph.api.http.badrequest.aadsts500014"));
        }

        if (GRAPH_ERROR_MESSAGES.get(responseCode) != null) {
            AMLog.logActionInfo("GraphMailUtil : handleGraphErrorResponse :: (debug) Graph API returned error | HTTP " + responseCode + " | Details: " + errorDetail);
            throw new Exception(GRAPH_ERROR_MESSAGES.get(responseCode));
        }
        throw new Exception("Graph API Error: HTTP " + responseCode + " - " + errorDetail);
    }

    //parse error from responsebody
    private static String extractErrorDetail(String responseBody) {
        if (responseBody == null || responseBody.trim().isEmpty()) {
            return "No response body received.";
        }
        if (!responseBody.trim().startsWith("{")) {
            return "Non-JSON response: " + responseBody;
        }
        try {
            JSONObject responseJson = new JSONObject(responseBody);
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson == null) {
                return "No error details in response body.";
            }
            String errorCode = errorJson.optString("code", "UNKNOWN");
            String errorMessage = errorJson.optString("message", "No error message");
            return "errorCode=" + errorCode + " | errorMessage=" + errorMessage;
        } catch (Exception e) {
            return "Failed to parse error response: " + e.getMessage();
        }
    }

    private static synchronized boolean refreshAccessTokenSynchronously(long oAuthProviderId) {
        try {
            JSONArray refreshArray = OAuthProviderUtil.getOAuthProviderDetails(oAuthProviderId);
            JSONObject refreshObject = refreshArray.getJSONObject(0);
            OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
            refreshObj.run();
            return true;
        } catch (Exception e) {
            AMLog.logActionInfo("GraphMailUtil : refreshAccessTokenSynchronously :: Token refresh failed for provider " + oAuthProviderId + ": " + e.getMessage());
        }
        return false;
    }

    public static Map<String, Boolean> getEWSConfigurationStatus() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        boolean isPrimaryEWS = false;
        boolean isSecondaryEWS = false;

        try {
            String query = "SELECT ID, PROTOCOL FROM AM_MAILSETTINGS";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String protocol = rs.getString("PROTOCOL");
                int id = rs.getInt("ID");

                if ("EWS".equals(protocol)) {
                    if (id == 1) {
                        isPrimaryEWS = true;
                    } else if (id == 2) {
                        isSecondaryEWS = true;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logActionInfo("GraphMailUtil : getEWSConfigurationStatus :: Error while fetching AM_MAILSETTINGS: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        Map<String, Boolean> result = new HashMap<>();
        result.put("isPrimaryEWS", isPrimaryEWS);
        result.put("isSecondaryEWS", isSecondaryEWS);
        return result;
    }

    public static void markLegacyEWSDisabled() {
        File smsconf = new File(".", "conf" + File.separator + "SMSServer.conf");
        if (smsconf.exists()) {
            Properties smsprops = new Properties();
            try (FileInputStream fis = new FileInputStream(smsconf)) {
                smsprops.load(fis);
            } catch (Exception e) {
                AMLog.debug("GraphMailUtil : markLegacyEWSDisabled :: Error reading SMSServer.conf : " + e.getMessage());
                return;
            }
            smsprops.put("ews.legacy.disabled", "true");
            try (FileOutputStream fos = new FileOutputStream(smsconf)) {
                smsprops.store(fos, "SMSServer conf. Do not edit this file.");
            } catch (Exception e) {
                AMLog.debug("GraphMailUtil : markLegacyEWSDisabled :: Error writing SMSServer.conf : " + e.getMessage());
            }
        }
    }
}
