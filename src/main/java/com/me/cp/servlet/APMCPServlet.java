/*
 * Handles POST requests from an external password manager at /pam/api/cp/v1/<action> and
 * dispatches each action to a CredentialProvider singleton operation, writing a CPResponseObject
 * with an application/json content type. doPost applies its checks in a fixed order:
 * enterprise-admin users are refused, the API key is read from the apiKey header or parameter, all
 * actions but configureCP and isCPConfigured are refused while the password manager is disabled,
 * the key must pass validatePAMAuthToken, and only then is the action name taken from the URI.
 * Each handler turns exceptions into a failure response with a fixed message instead of
 * rethrowing, and all output goes through sendResponse.
 */
package com.me.cp.servlet;

import com.adventnet.appmanager.logging.AMLog;
import com.me.cp.CredentialProvider;
import com.me.cp.exception.PAMAPIException;
import com.me.cp.pojo.CPSettings;
import com.me.cp.util.CPResponseObject;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APMCPServlet extends CPServlet {

    /**
     * Lists the actions that skip the disabled check, so a disabled password manager can still be
     * configured or queried.
     */
    private static final Pattern CONFIGURE_CP_PATTERN = Pattern.compile("/pam/api/cp/v1/(configureCP|isCPConfigured)");
    /**
     * Both patterns are used with matches(), which needs the whole URI to fit;
     * "/pam/api/cp/v1/delete" yields group "delete", while a URI with a prefix before "/pam" or
     * any extra trailing segment fails.
     */
    private static final Pattern ACTION_TYPE_PATTERN = Pattern.compile("/pam/api/cp/v1/(configureCP|changePassword|forceSync|isCPConfigured|delete|removeAccount)");
    private static final String DEFAULT_ACTION_TYPE = "changePassword";

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) {
        // This check comes before the API key is read, so enterprise-admin users are refused
        // whatever key they send.
        if (req.isUserInRole("ENTERPRISEADMIN")) {
            AMLog.logAddOnIntegration(" APMCPServlet : User is Enterprise Admin. Hence not processing the request ");
            sendResponse(res, new CPResponseObject(false, "Enterprise Admin user does not have authorization to execute this operation.").toString());
            return;
        }
        String uri = req.getRequestURI();

        String appToken = req.getHeader("apiKey");
        // The header takes precedence; the apiKey request parameter is read only when the header
        // is missing or empty.
        if (appToken == null || appToken.isEmpty()) {
            AMLog.logAddOnIntegration(" APMCPServlet : API Key is not passed in header. Trying to get from request parameter.");
            appToken = req.getParameter("apiKey");
        }

        try {
            Matcher matcher = CONFIGURE_CP_PATTERN.matcher(uri);

            // Configuration requests are allowed even while the password manager is disabled
            if (!matcher.matches() && !CredentialProvider.getInstance().isPAMEnabled()) {
                AMLog.logAddOnIntegration(" APMCPServlet : Password Manager is disabled. Operation could not be performed.");
                sendResponse(res, new CPResponseObject(false, "Password Manager is disabled. Operation could not be performed.").toString());
                return;
            }
            // Every action, including the configuration ones, must pass token validation; a null
            // key from both sources is passed on as null.
            if (!CredentialProvider.getInstance().validatePAMAuthToken(appToken)) {
                AMLog.logAddOnIntegration(" APMCPServlet : Authentication failed. Please ensure that the authentication token is valid.");
                sendResponse(res, new CPResponseObject(false, "Authentication failed. Please ensure that the authentication token is valid.").toString());
                return;
            }

            Matcher m = ACTION_TYPE_PATTERN.matcher(uri);
            String action_type = DEFAULT_ACTION_TYPE;
            try{

                if (!(m.matches())) {
                    AMLog.logAddOnIntegration(" APMCPServlet : An unexpected error occurred due to an incorrect URL. Please review and verify the URL to ensure its accuracy before retrying the operation.");
                    sendResponse(res, new CPResponseObject(false, "An unexpected error occurred due to an incorrect URL. Please review and verify the URL to ensure its accuracy before retrying the operation.").toString());
                    return;
                }

                // Group 1 is exactly one of the six names in the pattern, so the switch below
                // always finds a case.
                action_type = m.group(1);
            }
            catch(Exception e)
            {
                AMLog.logAddOnIntegration(" APMCPServlet : An unexpected error occurred. Exception occurred while matching the URL pattern : "+e.getMessage());
                sendResponse(res, new CPResponseObject(false, "An unexpected error occurred. Exception occurred while matching the URL pattern").toString());
                return;
            }

            // Requests from the password manager run as this fixed user
            req.setAttribute("request.itom.username", "PAMUser");
                    
            AMLog.logAddOnIntegration(" APMCPServlet :: action_type is " + action_type);
            switch (action_type) {
                case "configureCP":
                    updateCPSettings(req, res);
                    break;

                case "changePassword":
                    notifyCredentialsUpdate(req,res);
                    break;
                
                case "forceSync":
                    forceSync(res);
                    break;

                case "isCPConfigured":
                    isCPConfigured(req, res);
                    break;

                case "delete":
                    deletePAMSettings(res);
                    break;

                case "removeAccount":
                    revokeAccountAccess(req, res);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            AMLog.logAddOnIntegration(" APMCPServlet : An unexpected error occurred. Please contact the application administrator or owner for assistance : "+e.getMessage());
            sendResponse(res, new CPResponseObject(false, "An unexpected error occurred. Please contact the application administrator or owner for assistance." ).toString());
            return;
        }
    }

    /**
     * A failed lookup gives isSuccess false with cp_configured left false; a successful lookup
     * reports isSuccess true and carries the configured flag in the response.
     */
    public void isCPConfigured(HttpServletRequest req, HttpServletResponse res) {
        boolean isSuccess = true;
        boolean cp_configured = false;
        String statusMsg = "Credentials Provider has been configured.";
        try {
            cp_configured = CredentialProvider.getInstance().isPAMConfigured();
        } catch (Exception e) {
            isSuccess = false;
            statusMsg = "Credentials Provider is not configured.";
            AMLog.logAddOnIntegration("APMCPServlet :: Is Credentials Provider Configured :: Exception occurred : " + e.getMessage());
        }
        AMLog.logAddOnIntegration("APMCPServlet :: Is CP Configured :: isSuccess : " + isSuccess + ", cp_configured : " + cp_configured + ", statusMsg : " + statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg, cp_configured).toString());
    }

    private void deletePAMSettings(HttpServletResponse res) {
        boolean isSuccess = true;
        String statusMsg = "PAM settings have been deleted successfully.";
        try {
            // Both catch blocks below produce the same failure response and differ only in their
            // log text.
            CredentialProvider.getInstance().deletePAMSettings(false);
        } catch (PAMAPIException e) {
            isSuccess = false;
            statusMsg = "Unable to delete PAM settings.";
            AMLog.logAddOnIntegration("APMCPServlet :: deletePAMSettings :: PAMAPIException occurred : " + e.getMessage());
        } catch (Exception e) {
            isSuccess = false;
            statusMsg = "Unable to delete PAM settings.";
            AMLog.logAddOnIntegration("APMCPServlet :: deletePAMSettings :: Exception occurred : " + e.getMessage());
        }
        AMLog.logAddOnIntegration("APMCPServlet :: deletePAMSettings :: isSuccess : " + isSuccess + ", statusMsg : " + statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg).toString());
    }

    private void revokeAccountAccess(HttpServletRequest req, HttpServletResponse res) {
        boolean isSuccess = true;
        String statusMsg = "PAM Account deleted successfully";
        try {
            // A missing account_id gives a failure response without calling the provider; an empty
            // string is present and is passed on.
            if (req.getParameter("account_id") != null) {
                String account_id = req.getParameter("account_id");
                CredentialProvider.getInstance().deleteAppAccount(account_id);
            } else {
                isSuccess = false;
                statusMsg = "Account ID is missing in the request.";
                AMLog.logAddOnIntegration("APMCPServlet :: revokeAccountAccess :: Account ID is missing in the request.");
            }
        } catch (Exception e) {
            isSuccess = false;
            statusMsg = "An error occurred during account deletion.";
            AMLog.logAddOnIntegration("APMCPServlet :: revokeAccountAccess :: Exception occurred : " + e.getMessage());
        }
        AMLog.logAddOnIntegration("APMCPServlet :: revokeAccountAccess :: isSuccess : " + isSuccess + ", statusMsg : " + statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg).toString());
    }

    private void forceSync(HttpServletResponse res) {
        boolean isSuccess = true;
        String statusMsg  ="Credentials Provider sync process initiated successfully.";
        try {
            // The sync is started in the name of "System" with the FORCE_SYNC_PAM type and a fixed
            // description.
            CredentialProvider.getInstance().syncAllResources("System","FORCE_SYNC_PAM","Force sync operation has been initiated by the PAM application to synchronize all shared resources.");
            isSuccess = true;
        } catch(Exception e){
            isSuccess = false;
            statusMsg ="Credentials Provider sync for all processes failed to start";
            AMLog.logAddOnIntegration("APMCPServlet :: ForceSyncFailed :: Exception occurred : "+e.getMessage());
        }
        AMLog.logAddOnIntegration("APMCPServlet :: ForceSync :: isSuccess : "+isSuccess+", statusMsg : "+statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg).toString());
    }

    private void notifyCredentialsUpdate(HttpServletRequest req, HttpServletResponse res) {
        boolean isSuccess = true;
        String statusMsg  = "Credentials change notification processed successfully.";
        try {
            // While the password manager is disabled, the response still reports success, with a
            // message saying sync is disabled, and nothing is processed.
            if (!CredentialProvider.getInstance().isPAMEnabled()) {
                statusMsg  = "Password Manager Sync is currently disabled.";
            }
            else {
                HashMap notification_details = new HashMap();
                Map paramMap = req.getParameterMap();
                Iterator iter = paramMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) iter.next();
                    String key = entry.getKey();
                    // Only the first value of each parameter is kept; with a=1&a=2 the map gets
                    // a=1.
                    String value = entry.getValue()[0];
                    notification_details.put(key, value);
                }
                CredentialProvider.getInstance().notifyPasswordChange(notification_details);
            }
        } catch (Exception e) {
            isSuccess = false;
            statusMsg  = "Credentials change notification processing failed.";
            AMLog.logAddOnIntegration("APMCPServlet :: notifyCredentialsUpdate :: Exception occurred : " + e.getMessage());
        }
        AMLog.logAddOnIntegration("notifyCredentialsUpdate :: isSuccess : "+isSuccess+", statusMsg : "+statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg).toString());
    }

    private void updateCPSettings(HttpServletRequest req, HttpServletResponse res) {
        boolean isSuccess = true;
        String statusMsg  = "Credentials Provider settings updated successfully.";
        CPSettings cpProps = null;
        try {
            String protocol = req.getParameter("protocol");
            String server_name = req.getParameter("server_name");
            String service_name = req.getParameter("service_name");
            AMLog.logAddOnIntegration(" PAM Settings is configured from " + service_name);
            // A missing or non-numeric server_port throws here, and the catch below returns a
            // failure response.
            Integer server_port = Integer.parseInt(req.getParameter("server_port"));
            // A new settings object gets the id -1; a null service_name throws on the comparisons
            // below and likewise ends in failure.
            cpProps = new CPSettings(-1l, protocol, server_name, server_port, service_name, true);
            // Each extra setting is a map of key, value and is_secured; the token and the password
            // are flagged as secured, the other entries are not.
            if (service_name.equalsIgnoreCase("PMP") || service_name.equalsIgnoreCase("PAM360")) {
                String auth_token = req.getParameter("auth_token");
                HashMap ca_additional_details = new HashMap();
                ca_additional_details.put("key", "auth_token");
                ca_additional_details.put("value", auth_token);
                ca_additional_details.put("is_secured", true);
                cpProps.addAdditionalDetails(ca_additional_details);

                String app_server_name = req.getParameter("app_server_name");
                // The app server name entry is added only when the parameter is present.
                if (app_server_name != null) {
                    ca_additional_details = new HashMap();
                    ca_additional_details.put("key", "app_server_name");
                    ca_additional_details.put("value", app_server_name);
                    ca_additional_details.put("is_secured", false);
                    cpProps.addAdditionalDetails(ca_additional_details);
                }
            } else if (service_name.equalsIgnoreCase("CYBERARK")) {
                String safe_name = req.getParameter("safe_name");
                String username = req.getParameter("username");
                String password = req.getParameter("password");

                HashMap ca_additional_details = new HashMap();
                ca_additional_details.put("key", "safe_name");
                ca_additional_details.put("value", safe_name);
                ca_additional_details.put("is_secured", false);
                cpProps.addAdditionalDetails(ca_additional_details);

                ca_additional_details = new HashMap();
                ca_additional_details.put("key", "username");
                ca_additional_details.put("value", username);
                ca_additional_details.put("is_secured", false);
                cpProps.addAdditionalDetails(ca_additional_details);

                ca_additional_details = new HashMap();
                ca_additional_details.put("key", "password");
                ca_additional_details.put("value", password);
                ca_additional_details.put("is_secured", true);
                cpProps.addAdditionalDetails(ca_additional_details);
            }

            // When settings already exist but the password manager is disabled, nothing is saved,
            // yet isSuccess stays true and only the message reports the refusal; when no settings
            // exist, configuration goes ahead even while disabled.
            if (CredentialProvider.getInstance().isPAMConfigured() && !CredentialProvider.getInstance().isPAMEnabled()) {
                statusMsg  = "Password Manager is disabled. Update configuration operation could not be performed.";
                AMLog.logAddOnIntegration("APMCPServlet : " + statusMsg);
            } else {
                CredentialProvider.getInstance().configurePAMSettings(cpProps, false);
            }
            
        } catch (Exception e) {
            isSuccess = false;
            statusMsg  = "Credentials Provider settings update failed.";
            AMLog.logAddOnIntegration("APMCPServlet :: updateCPSettings :: Exception occurred while updating CP settings : " + e.getMessage());
        }
        AMLog.logAddOnIntegration("APMCPServlet :: updateCPSettings :: isSuccess :: "+isSuccess+", statusMsg : "+statusMsg);
        sendResponse(res, new CPResponseObject(isSuccess, statusMsg).toString());
    }

    /**
     * Writes the given text with println, so the body ends with a line separator; write errors are
     * only logged and the client may get an empty or partial response.
     */
    public void sendResponse(HttpServletResponse response, String outputData) {
        try {
            StringBuilder sb = new StringBuilder();
            response.setContentType("application/json");
            PrintWriter out = response.getWriter();
            sb.append(outputData);
            out.println(sb.toString());
            out.flush();
        } catch (Exception ex) {
            AMLog.logAddOnIntegration("APMCPServlet :: sendResponse :: Exception Occured : " + ex.getMessage());
        }
    }
}
