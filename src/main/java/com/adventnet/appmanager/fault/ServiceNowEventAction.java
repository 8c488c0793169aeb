/*
 * Pushes monitoring alerts to ServiceNow as events. The constructor builds the connection settings
 * from the integration config, using either an OAuth access token or a username and password,
 * creates the ServiceNowService from them, and adds an HTTP proxy when one is configured globally.
 * addEvent loads the action's message template and fills its tags. It takes the host, monitor,
 * attribute and severity from the caller's replacement values and sends the event through
 * pushEvent, which picks the credential form. The outcome is merged back into the caller's
 * Hashtable under "success" and "message", and the connectivity handler is told about recoveries
 * and failures.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowConnectivityHandler;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowEvents;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import com.me.apm.cmdb.APMHDSettingsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class ServiceNowEventAction {
    
    /**
     * Set once in the constructor and shared by every addEvent call; model carries the settings
     * that the service reads back in pushEvent.
     */
    ServiceNowService service = null;
    TPIServiceFactoryModel model = new TPIServiceFactoryModel();

    public ServiceNowEventAction() {
        model.setTpilogerr(Logger.getLogger("com.adventnet.opmanager.tpilogerr"));
                
        String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
        // With no configured URL, no TPISettings are attached to the model before the service is
        // built.
        if(url != null){
            // A trailing slash is appended to the configured base URL before it is stored as the
            // server URL.
            url = url + "/";
            
            Properties creds = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
            TPISettings settings = new TPISettings("SERVICENOW");
            
            settings.setServerURL(url);
            // In OAuth mode the access token is stored as the API key and the username and
            // password are not set; otherwise only the basic credentials are set.
            if (ServiceNowIntegUtil.getInstance().isOAuthModel()) {
                settings.setApikey(ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId()));
            } else {
            	String userName = creds.getProperty("username");
            	String password = creds.getProperty("password");
            	settings.setUserName(userName);
            	settings.setPassword(password);
            }

            model.setTpiSettings(settings);
        }

        // Built only after the settings are placed on the model, because the service takes the
        // model as its input.
        service = new ServiceNowService(model);

        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        if(isProxyRequired) {
            // The port is parsed with Integer.parseInt, so a missing or non-numeric port throws
            // from the constructor.
            Properties proxyData = ProxyUtil.getProxyProps(true);
            ProxyProps proxyProps = new ProxyProps(proxyData.getProperty("host"), Integer.parseInt(proxyData.getProperty("port")), proxyData.getProperty("username"), proxyData.getProperty("password"));

            // The exclusion list is split on semicolons, so "hostA;hostB" gives two excluded
            // hosts.
            if(proxyData.getProperty("dontProxyList")!=null && !proxyData.getProperty("dontProxyList").isEmpty()) {
                List<String> excludeHost = Arrays.asList(proxyData.getProperty("dontProxyList").split(";"));
                proxyProps.setExcludedHosts(excludeHost);
            }

            service.initializeHTTPClient(proxyProps);
        }
    }
    
    /**
     * Returns the same table it was given, with "success" and "message" merged in; these start as
     * "false" and "FAILED" and are only upgraded on a confirmed push.
     */
    protected Hashtable addEvent(int actionID,String message,Hashtable result,int resID){
        Map<String,String> toReturn = new HashMap<>();
        
        toReturn.put("success", "false");
        toReturn.put("message", "FAILED");

        // Free Edition returns the table untouched, so it gets no success or message keys.
        if(FreeEditionCheckUtil.isFreeEdition()) {
            AMLog.logAddOnIntegration("ServiceNowEventAction.addEvent() skipped: Free Edition build does not support ServiceNow event actions.");
            return result;
        }

        if(APMHDSettingsUtil.getServiceNowEventSettingsCache().isEventPushEnabled()){
            PreparedStatement ps = null;
            ResultSet rs = null;
            
            try{
                String actionQuery = "select MESSAGE, APPENDMESSAGE from AM_EMAILACTION where ID = ?";
                ps = AMConnectionPool.getPreparedStatement(actionQuery);
                ps.setLong(1, actionID);
                rs = AMConnectionPool.executeQuery(ps);

                String description = null;
                
                // If no action row matches actionID, description stays null and the event is still
                // sent.
                if (rs.next()) {
                    boolean appendmessage = rs.getBoolean("APPENDMESSAGE");
                    description = rs.getString("MESSAGE");
                    // With APPENDMESSAGE set, the passed alert message is combined with the
                    // configured text through its ~userinfo~ token.
                    if (appendmessage && message != null) {
                        description = FormatUtil.findReplace(message, "~userinfo~", description);
                    }
                    if (result.get("replacevalues") != null) {
                        description = FaultUtil.replaceAllDollarTags(description, (HashMap) result.get("replacevalues"));
                    }
                }

                // When there are no replacement values, node, resource and metric stay null and
                // severity defaults to "0".
                HashMap valMap = (HashMap) result.get("replacevalues");
                String node = null, resource = null, metric = null, snowSeverity = "0";

                if (valMap != null) {
                    node = valMap.get("HOSTNAME") != null ? String.valueOf(valMap.get("HOSTNAME")) : null;
                    resource = valMap.get("MONITORNAME") != null ? String.valueOf(valMap.get("MONITORNAME")) : null;
                    metric = valMap.get("ATTRIBUTE") != null ? String.valueOf(valMap.get("ATTRIBUTE")) : null;
                    // severity 4 is sent to ServiceNow as 3
                    snowSeverity = valMap.get("SEVERITYASNUMBER") == null ? "0" : ("4".equals(String.valueOf(valMap.get("SEVERITYASNUMBER"))) ? "3" : String.valueOf(valMap.get("SEVERITYASNUMBER")));
                }

                String source = OEMUtil.getOEMString("product.name");
                // Gives the product name, then " on ", then the local IP address, or the
                // application host name if the local host cannot be resolved.
                String instance = source + " on ";
                try {
                    instance += InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException uhe) {
                    instance += Constants.getAppHostName();
                }
                
                // node is passed in two argument positions, and an empty string is passed in the
                // third.
                ServiceNowEvents event = new ServiceNowEvents(source, node, "", resource, metric, instance, snowSeverity, description, node);
                try {
                    ServiceNowEvents responseEvent = pushEvent(event);
                    // Success needs a response with a non-empty sys id; a null response or a blank
                    // id leaves the result at FAILED without raising an exception.
                    if (responseEvent != null && responseEvent.getSysId()!=null  && !responseEvent.getSysId().equals("")) {
                        // Recovery is reported only if a failure was marked earlier, so the
                        // handler is not called on every successful push.
                        if(ServiceNowConnectivityHandler.isConnectivityFailed()){
                            AMLog.logAddOnIntegration("ServiceNowEventAction | ServiceNow connectivity successfull | Proceeding to notify ServiceNowConnectivityHandler");
                            ServiceNowConnectivityHandler.serviceNowUpDetected();
                        }
                        toReturn.put("success", "true");
                        toReturn.put("message", "SUCCESS");
                    }
                } catch (TPIException tpie) {
                    // A connectivity check is started only when no failure is already recorded and
                    // a status notification object exists for the help desk product.
                    if(!ServiceNowConnectivityHandler.isConnectivityFailed() && AddOnsNotificationUtil.getAddOnsNotificationObject(Constants.getHelpDeskProduct().toUpperCase(), AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS.toString()) != null) {
                        AMLog.logAddOnIntegration("ServiceNowEventAction | Event addition failed | Proceeding to check ServiceNow connection via ServiceNowConnectivityHandler");
                        new ServiceNowConnectivityHandler().checkAndNotifyConnectivityFailure();
                    }
                    // The exception text replaces the default message, but "success" stays
                    // "false".
                    toReturn.put("message", tpie.getMessage() == null ? "FAILED" : tpie.getMessage());
                    tpie.printStackTrace();
                }
            }
            catch(Exception e){
                // Other errors, such as database failures, are only printed; the default failure
                // values are still merged into the result below.
                e.printStackTrace();
            }
            finally{
                // Closes the result set and statement on every path, including when the push
                // throws.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        } else {
        	toReturn.put("message", FormatUtil.getString("am.addons.eventAction.disabled.message"));
        } 
        // putAll overwrites any earlier "success" or "message" entries in the caller's table.
        result.putAll(toReturn);
        return result;
    }

    /**
     * The auth mode is checked again at call time to pick the addEvent overload, while the token
     * or credentials used are the ones stored when the constructor ran.
     */
    private ServiceNowEvents pushEvent(ServiceNowEvents event) throws TPIException{
        TPISettings settings = service.getTpiSettings();
        if (ServiceNowIntegUtil.getInstance().isOAuthModel()){
            return service.addEvent(event, settings.getServerURL(), settings.getApikey());
        }
        return service.addEvent(event, settings.getServerURL(), settings.getUserName(), settings.getPassword());
    }
}
