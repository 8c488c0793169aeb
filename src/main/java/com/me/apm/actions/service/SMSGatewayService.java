/*
 * Validates, stores, updates and removes SMS gateway settings in the AM_SMSGATEWAY table, and
 * keeps the related global config values and audit entries in step. validateGateway checks the
 * fields each provider needs. saveSMSGateway and updateSMSGateway both pass their SQL to
 * dbOperation, which binds the same eighteen parameters in the same order; for the four named
 * providers, it takes the URL, parameters, headers and other HTTP settings from a provider
 * template. On a managed server outside plugin mode, changes made through a sync key add the
 * provider to the comma-separated am.sms.gateway.override.enabled list, and removal takes the
 * override away through SMSGatewayUtil. Removing a gateway first deletes the SMS actions that use
 * it, then the gateway row, and sets smsGatewayConfigured to false when no other provider is left.
 */
package com.me.apm.actions.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.sms.ClickatellSMSTemplate;
import com.adventnet.appmanager.sms.EagleSMSTemplate;
import com.adventnet.appmanager.sms.SMSTemplateInf;
import com.adventnet.appmanager.sms.SMSUtil;
import com.adventnet.appmanager.sms.SinchSMSTemplate;
import com.adventnet.appmanager.sms.TwilioSMSTemplate;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.action.api.v3.model.SMSGateway;
import com.me.apm.actions.dao.SMSGatewayDAO;
import com.me.apm.actions.util.SMSGatewayUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class SMSGatewayService {

    /**
     * Fails fast with a plain Exception on the first missing field, so a caller learns only that
     * some required value is empty. The allow check runs before the switch, so a disabled provider
     * is reported as not enabled even when its fields are complete.
     */
    public static void validateGateway(SMSGateway smsGateway) throws Exception {
        String smsProvider = smsGateway.getSmsProvider();
        if (!SMSUtil.isGatewayAllowedToBeUsed(smsProvider)) {
            throw new Exception("The gateway '" + smsProvider + "' is not enabled to use");
        }
        // The provider names are matched with exact case here, while dbOperation compares them
        // ignoring case. For example, "twilio" fails this switch with "incorrect" but would match
        // the Twilio branch in dbOperation.
        switch (smsProvider) {
            case "CLICKATELL":
                // The Clickatell account type chooses which credentials are needed: "communicator"
                // needs user name, password and API id, and "platform" needs only the API key. Any
                // other value falls through both branches to the throw below.
                if ("communicator".equalsIgnoreCase(smsGateway.getAccType())) {
                    validIfNotNullAndEmpty(smsGateway.getClickatellUserName());
                    validIfNotNullAndEmpty(smsGateway.getClickatellPassword());
                    validIfNotNullAndEmpty(smsGateway.getClickatellAPIId());
                    break;
                } else if ("platform".equalsIgnoreCase(smsGateway.getAccType())) {
                    validIfNotNullAndEmpty(smsGateway.getClickatellAPIKey());
                    break;
                }
                throw new Exception("The acc type you provided is incorrect.");
            case "TWILIO":
                validIfNotNullAndEmpty(smsGateway.getTwilioAccID());
                validIfNotNullAndEmpty(smsGateway.getTwilioAuthToken());
                validIfNotNullAndEmpty(smsGateway.getTwilioPhNo());
                break;
            case "SINCH":
                // Sinch has two credential sets chosen by sinchType: "geographicalapi" needs URL,
                // app id, user id, password and sender, and "generalapi" needs region, service
                // plan id, API token and sender.
                if ("geographicalapi".equalsIgnoreCase(smsGateway.getSinchType())) {
                    validIfNotNullAndEmpty(smsGateway.getSinchUrl());
                    validIfNotNullAndEmpty(smsGateway.getSinchAppID());
                    validIfNotNullAndEmpty(smsGateway.getSinchUserID());
                    validIfNotNullAndEmpty(smsGateway.getSinchPassword());
                    validIfNotNullAndEmpty(smsGateway.getSinchGeographicalAPIFrom());
                    break;
                } else if ("generalapi".equalsIgnoreCase(smsGateway.getSinchType())) {
                    validIfNotNullAndEmpty(smsGateway.getSinchRegion());
                    validIfNotNullAndEmpty(smsGateway.getSinchServicePlanID());
                    validIfNotNullAndEmpty(smsGateway.getSinchAPIToken());
                    validIfNotNullAndEmpty(smsGateway.getSinchGeneralAPIFrom());
                    break;
                }
                throw new Exception("The acc type you provided is incorrect.");
            case "SMSEAGLE":
                validIfNotNullAndEmpty(smsGateway.getEagleIp());
                validIfNotNullAndEmpty(smsGateway.getEagleUserName());
                validIfNotNullAndEmpty(smsGateway.getEaglePassword());
                break;
            // The custom provider is the only one whose URL and parameters come from the user
            // rather than a template, so only these two fields are checked.
            case "custom":
                validIfNotNullAndEmpty(smsGateway.getHttpUrl());
                validIfNotNullAndEmpty(smsGateway.getHttpParameters());
                break;
            default:
                throw new Exception("The SMS provider you provided is incorrect.");
        }
    }

    /**
     * A value made only of whitespace counts as empty. For example, " " trims to "" and is
     * rejected, while " x " passes.
     */
    private static void validIfNotNullAndEmpty(String param) throws Exception {
        if (param == null || param.trim().isEmpty()) {
            throw new Exception("Required param must not be empty.");
        }
    }

    /**
     * Reads only the first matching row. It returns 0 both when no gateway exists for the provider
     * and when the query fails, since the exception is printed and swallowed, so callers cannot
     * tell the two apart.
     */
    public static long getIdForProvider(String providerName) {
        long id = 0;
        String query = "SELECT ID FROM AM_SMSGATEWAY WHERE PROVIDER=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, providerName);
            rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return id;
    }

    public static void saveSMSGateway(SMSGateway smsGateway, boolean viaSyncKey) throws Exception {
        // The new id is taken before the insert and stored on the passed object, so dbOperation
        // binds it as parameter 1 and the caller can read it afterwards.
        smsGateway.setId(DBQueryUtil.getIncrementedID("ID", "AM_SMSGATEWAY"));
        // The placeholders wrapped by DBQueryUtil.encode are the URL, parameter, header, password
        // and template-parameter columns. Column order must stay the same as the 1–18 bindings in
        // dbOperation, because the UPDATE statement shares them.
        String query = "INSERT INTO AM_SMSGATEWAY(ID,METHOD,URL,PARAMS,REQUESTHEADER,SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,USERNAME,PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER,PROVIDER,TEMPLATEPARAMS,INDIVIDUALAPICALL)  VALUES (?,?," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",?,?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?," + DBQueryUtil.encode("?") + ",?)";
        dbOperation(smsGateway, query);
        AuditUtil au = new AuditUtil();
        String auditMessage = "am.webclient.newaction.gatewaysetting.success.text";
        String[] params = null;

        // Only writes made through a sync key, on a managed server that is not a plugin, mark the
        // provider as overridden. They also switch the audit message and pass the provider name as
        // its parameter.
        if(viaSyncKey && EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin()) {
            auditMessage = "am.webclient.newaction.gatewaysetting.override.success.text";
            String provider = smsGateway.getSmsProvider();
            params = new String[] { provider };

            String globalConfigValue = DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled");
            // The list is extended only when the provider text is not already found in it. For
            // example, "" becomes "TWILIO", and "TWILIO" with SINCH becomes "TWILIO,SINCH".
            if (!globalConfigValue.contains(provider)) {
                globalConfigValue = globalConfigValue.isEmpty() ? provider : globalConfigValue + "," + provider;
                DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", globalConfigValue);
            }
        }
        au.addChangestoAudit(154, 0L, auditMessage, params, System.currentTimeMillis());
    }

    public static void updateSMSGateway(SMSGateway smsGateway, boolean viaSyncKey) throws Exception {
        // ID is set again to the gateway's own id because dbOperation always binds parameter 1 to
        // smsGateway.getId(). The WHERE clause takes the same id, concatenated into the text
        // rather than bound.
        String query = "UPDATE AM_SMSGATEWAY SET ID=?,METHOD=?,URL=" + DBQueryUtil.encode("?") + ",PARAMS=" + DBQueryUtil.encode("?") + ",REQUESTHEADER=" + DBQueryUtil.encode("?") + ",SSLENABLED=?,PAYLOADTYPE=?, ISENCODE=?, AUTHTYPE=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + ", SUCCESSRES=?, FAILURERES=?, TIMEOUT=?,OAUTHPROVIDER=?,PROVIDER=?, TEMPLATEPARAMS=" + DBQueryUtil.encode("?") + ",INDIVIDUALAPICALL=? WHERE ID = " + smsGateway.getId();
        dbOperation(smsGateway, query);
        AuditUtil au = new AuditUtil();
        String auditMessage = "am.webclient.smsgateway.update.text";
        String[] params = null;

        // This is the same override bookkeeping as in saveSMSGateway. An update made through a
        // sync key records the provider in the override list and uses the override audit message.
        if(viaSyncKey && EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin()) {
            auditMessage = "am.webclient.newaction.gatewaysetting.override.success.text";
            String provider = smsGateway.getSmsProvider();
            params = new String[] { provider };

            String globalConfigValue = DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled");
            if (!globalConfigValue.contains(provider)) {
                globalConfigValue = globalConfigValue.isEmpty() ? provider : globalConfigValue + "," + provider;
                DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", globalConfigValue);
            }
        }
        au.addChangestoAudit(153, 0L, auditMessage, params, System.currentTimeMillis());
    }

    /**
     * Shared by insert and update. Fields are bound by position 1–18, so the query passed in must
     * list its columns in exactly that order. The method also changes the passed gateway, because
     * it stores the rewritten HTTP parameters back into it.
     */
    public static void dbOperation(SMSGateway smsGateway, String query) throws Exception {
        String smsProvider = smsGateway.getSmsProvider();

        String accType = smsGateway.getAccType();
        String clickatellAPIKey = smsGateway.getClickatellAPIKey();
        String clickatellUserName = smsGateway.getClickatellUserName();
        String clickatellPassword = smsGateway.getClickatellPassword();
        String clickatellAPIId = smsGateway.getClickatellAPIId();

        String twilioAccID = smsGateway.getTwilioAccID();
        String twilioAuthToken = smsGateway.getTwilioAuthToken();
        String twilioPhNo = smsGateway.getTwilioPhNo();

        String eagleIp = smsGateway.getEagleIp();
        String eagleUserName = smsGateway.getEagleUserName();
        String eaglePassword = smsGateway.getEaglePassword();

        String sinchType = smsGateway.getSinchType();
        String sinchUrl = smsGateway.getSinchUrl();
        String sinchAppID = smsGateway.getSinchAppID();
        String sinchUserID = smsGateway.getSinchUserID();
        String sinchPassword = smsGateway.getSinchPassword();
        String sinchGeographicalAPIFrom = smsGateway.getSinchGeographicalAPIFrom();
        String sinchRegion = smsGateway.getSinchRegion();
        String sinchServicePlanID = smsGateway.getSinchServicePlanID();
        String sinchAPIToken = smsGateway.getSinchAPIToken();
        String sinchGeneralAPIFrom = smsGateway.getSinchGeneralAPIFrom();

        String httpMethod = smsGateway.getHttpMethod();
        String httpUrl = smsGateway.getHttpUrl();
        // The custom parameter string has its placeholders rewritten by formatHttpParameters and
        // then has special characters decoded by FormatUtil before it is stored. This runs for
        // every provider, but the result is kept only for custom, since template providers replace
        // it below.
        String httpParameter = FormatUtil.decodeSplCharacters(formatHttpParameters(smsGateway.getHttpParameters()));
        smsGateway.setHttpParameters(httpParameter);
        String sslEnabled = smsGateway.getSslEnabled();
        String httpHeader = formatHttpHeader(smsGateway.getRequestHeaders());
        String payLoadType = smsGateway.getPayLoadType();
        // Checkbox-style inputs arrive as "on". Any other value, including null, leaves ISENCODE
        // as "F" and INDIVIDUALAPICALL as false.
        String isEncode = "F";
        boolean isIndividualAPI = false;
        if ("on".equals(smsGateway.getIsEncode())) {
            isEncode = "T";
        }

        if ("on".equals(smsGateway.getIsMultipleAPICall())) {
            isIndividualAPI = true;
        }

        String authType = smsGateway.getAuthType();
        String userName = smsGateway.getUserName();
        String passWord = smsGateway.getPassWord();
        String successRes = smsGateway.getSuccesResponse();
        String failureRes = smsGateway.getFailureResponse();
        int timeOut = smsGateway.getSmstimeout();
        String oauthID = smsGateway.getOauthID();
        boolean isSuccess = false;
        PreparedStatement ps = null;
        SMSTemplateInf smsTemplate = null;
        String jsonParam = "{}";
        // Each named provider gets a template built from its own credentials, and that template
        // supplies the request shape. The user name, password, failure response, timeout and OAuth
        // id bound later still come from the gateway object for every provider.
        if ("CLICKATELL".equalsIgnoreCase(smsProvider)) {
            Properties params = new Properties();
            params.put("accType", accType);
            params.put("clickatellAPIKey", clickatellAPIKey);
            params.put("clickatellUserName", clickatellUserName);
            params.put("clickatellPassword", clickatellPassword);
            params.put("clickatellAPIId", clickatellAPIId);
            smsTemplate = new ClickatellSMSTemplate(params);
        } else if ("TWILIO".equalsIgnoreCase(smsProvider)) {
            Properties params = new Properties();
            params.put("twilioAccID", twilioAccID);
            params.put("twilioAuthToken", twilioAuthToken);
            params.put("twilioPhNo", twilioPhNo);
            smsTemplate = new TwilioSMSTemplate(params);
        } else if ("SMSEAGLE".equalsIgnoreCase(smsProvider)) {
            Properties params = new Properties();
            params.put("eagleIp", eagleIp);
            params.put("eagleUserName", eagleUserName);
            params.put("eaglePassword", eaglePassword);
            smsTemplate = new EagleSMSTemplate(params);
        } else if ("SINCH".equalsIgnoreCase(smsProvider)) {
            Properties params = new Properties();
            params.put("sinchType", sinchType);
            params.put("sinchUrl", sinchUrl);
            params.put("sinchAppID", sinchAppID);
            params.put("sinchUserID", sinchUserID);
            params.put("sinchPassword", sinchPassword);
            params.put("sinchGeographicalAPIFrom", sinchGeographicalAPIFrom);
            params.put("sinchRegion", sinchRegion);
            params.put("sinchServicePlanID", sinchServicePlanID);
            params.put("sinchAPIToken", sinchAPIToken);
            params.put("sinchGeneralAPIFrom", sinchGeneralAPIFrom);
            smsTemplate = new SinchSMSTemplate(params);
        }
        // Precondition: any provider other than custom must have matched one of the four branches
        // above, as validateGateway ensures, because the template is used here without a null
        // check. For custom, jsonParam stays "{}".
        if (!"custom".equalsIgnoreCase(smsProvider)) {
            httpUrl = smsTemplate.getUrl();
            httpParameter = smsTemplate.getParams();
            httpHeader = smsTemplate.getHeaders();
            httpMethod = smsTemplate.getMethod();
            sslEnabled = smsTemplate.getSslEnabled();
            payLoadType = smsTemplate.getpayLoadType();
            successRes = smsTemplate.getSuccessRes();
            authType = smsTemplate.getAuthType();
            jsonParam = smsTemplate.getparamsJson();
        }
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, smsGateway.getId());
            ps.setString(2, httpMethod);
            DBQueryUtil.setNString(ps, 3, httpUrl);
            DBQueryUtil.setNString(ps, 4, httpParameter);
            ps.setString(5, httpHeader);
            ps.setString(6, sslEnabled);
            ps.setString(7, payLoadType);
            ps.setString(8, isEncode);
            ps.setString(9, authType);
            ps.setString(10, userName);
            ps.setString(11, passWord);
            ps.setString(12, successRes);
            ps.setString(13, failureRes);
            ps.setInt(14, timeOut);
            // oauthID must be a numeric string. Null or non-numeric text makes parseLong throw
            // inside the try, and the exception is printed and then rethrown.
            ps.setLong(15, Long.parseLong(oauthID));
            ps.setString(16, smsProvider);
            ps.setString(17, jsonParam);
            ps.setBoolean(18, isIndividualAPI);
            ps.executeUpdate();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Every failure above is rethrown, so this line is reached only after executeUpdate
        // succeeds and always stores "true".
        DBUtil.insertOrUpdateGlobalConfigValue("smsGatewayConfigured", String.valueOf(isSuccess));
    }

    /**
     * Plain removal without sync-key behaviour: no override-list update for the sync path, and the
     * normal audit message is used.
     */
    public static void removeSMSGateway(String providerName) throws Exception {
        removeSMSGateway(providerName, false);
    }
    
    public static void removeSMSGateway(String providerName, boolean viaSyncKey) throws Exception {
        AuditUtil au = new AuditUtil();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The other provider is looked up before this provider's row is deleted. A null result
        // later means this was the last gateway.
        String otherGatewayProvider = getOtherGatewayProvider(providerName);
        String selectQuery = "SELECT ID FROM AM_SMSGATEWAYACTION WHERE PROVIDER = ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setString(1, providerName);
            rs = ps.executeQuery();
            // Every SMS action bound to this provider is deleted, along with its action-time
            // mapping, before the gateway row is removed. If any deletion throws, the exception is
            // rethrown and the gateway row stays.
            while (rs.next()) {
                long actionId = rs.getLong(1);
                FaultUtil.deleteAction(String.valueOf(actionId));
                DBUtil.deleteActionFromActionTimeMapper(String.valueOf(actionId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SMSGATEWAY WHERE PROVIDER = ?");
            ps.setString(1, providerName);
            ps.executeUpdate();
            // On the normal path the audit message is the text resolved by FormatUtil. On the
            // sync-key path below it is replaced by a message key.
            String auditMessage = FormatUtil.getString("am.webclient.smsgateway.confirm.delete.success.text");
            if (otherGatewayProvider == null) {
                DBUtil.insertOrUpdateGlobalConfigValue("smsGatewayConfigured", "false");
            }
            // In plugin mode, the plugin's chosen gateway is reset to "NONE" only when it names
            // the provider being removed, ignoring case.
            if (PluginUtil.isPlugin() && providerName.equalsIgnoreCase(DBUtil.getGlobalConfigValue("PLUGIN_SMS_GATEWAY_CONFIGURATION"))) {
            	DBUtil.updateGlobalConfigValue("PLUGIN_SMS_GATEWAY_CONFIGURATION", "NONE");
            } 
            if(viaSyncKey && EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin()) {
                auditMessage = "am.webclient.smsgateway.confirm.admin.delete.success.text";
                SMSGatewayUtil.removeOverrideForProvider(providerName);
            }
            // This runs on every removal. It removes the provider's override and syncs the
            // deletion only when SMSGatewayUtil reports override as enabled, and it logs any
            // failure instead of throwing.
            revertOverride(providerName);
            au.addChangestoAudit(152, 0L, auditMessage, null, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the first provider that differs from the given one, or null when none exists. It
     * also returns null when the query fails, because errors are only logged, so a failed lookup
     * looks the same as having no other gateway.
     */
    public static String getOtherGatewayProvider(String smsProvider) {
        String otherGatewayProvider = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT PROVIDER FROM AM_SMSGATEWAY WHERE PROVIDER != ?");
            ps.setString(1, smsProvider);
            rs = ps.executeQuery();
            if (rs.next()) {
                otherGatewayProvider = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("SMSGatewayService :: isOtherGatewayAvailable() - Error occurred in this method. Error message is : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return otherGatewayProvider;
    }

    /**
     * Errors are printed and logged but not rethrown. When the update fails, the caller gets no
     * signal and the action keeps its old provider.
     */
    public static void updateSMSProviderForActionId(long actionId, String otherGatewayProvider) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SMSGATEWAYACTION SET PROVIDER = ? WHERE ID = ?");
            ps.setString(1, otherGatewayProvider);
            ps.setLong(2, actionId);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("SMSGatewayService :: updateSMSProviderForActionId() - Error occurred while updating the provider. Error message is : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Turns the user's placeholders into the stored template tokens. For example,
     * "to=$recipient&text=$message" becomes "to=~mobileno~&content=~message~". A leading "text="
     * with no '&' before it is not renamed.
     */
    private static String formatHttpParameters(String httpParameter) {
        httpParameter = httpParameter.replace("$recipient", "~mobileno~");
        httpParameter = httpParameter.replace("&text=", "&content=");
        httpParameter = httpParameter.replace("$message", "~message~");
        return httpParameter;
    }

    /**
     * Newlines are stored as the _DEL_ separator, so "A: 1\nB: 2" is saved as "A: 1_DEL_B: 2".
     */
    private static String formatHttpHeader(String httpHeader) {
        return httpHeader.replace("\n", "_DEL_");
    }

    /**
     * Decrypts six secret fields in place with the OPM service scope and returns the same object.
     * The Clickatell user name and API id, the Eagle user name and the Sinch fields are left as
     * they are.
     */
    public static SMSGateway decryptOPMValue(SMSGateway smsGateway) throws Exception {
        smsGateway.setClickatellAPIKey(UserScopeUtil.decrypteUserToken(smsGateway.getClickatellAPIKey(), UserScopeUtil.SERVICE_DETAILS.OPM));
        smsGateway.setClickatellPassword(UserScopeUtil.decrypteUserToken(smsGateway.getClickatellPassword(), UserScopeUtil.SERVICE_DETAILS.OPM));
        smsGateway.setTwilioAccID(UserScopeUtil.decrypteUserToken(smsGateway.getTwilioAccID(), UserScopeUtil.SERVICE_DETAILS.OPM));
        smsGateway.setTwilioAuthToken(UserScopeUtil.decrypteUserToken(smsGateway.getTwilioAuthToken(), UserScopeUtil.SERVICE_DETAILS.OPM));
        smsGateway.setEaglePassword(UserScopeUtil.decrypteUserToken(smsGateway.getEaglePassword(), UserScopeUtil.SERVICE_DETAILS.OPM));
        smsGateway.setPassWord(UserScopeUtil.decrypteUserToken(smsGateway.getPassWord(), UserScopeUtil.SERVICE_DETAILS.OPM));
        return smsGateway;
    }

    public static void overrideSMSGatewayConfig(String serverId) {
        overrideSMSGatewayConfig(null, serverId);
    }

    /**
     * When a gateway is given, only that gateway is synced to the server; when it is null, all
     * gateways are synced. After a successful sync, the override list is replaced with every
     * stored provider, not just the one synced.
     */
    public static void overrideSMSGatewayConfig(SMSGateway smsGateway, String serverId) {
        try {
            if (SMSGatewayUtil.overrideEnabled()) {
                AMLog.debug("SMSGatewayUtil :: overrideSMSGatewayConfig() :: Enabling override for SMS Gateway configurations in MAS : " + serverId);
                boolean synced = smsGateway != null ? SMSGatewayUtil.syncSMSGateway(smsGateway, serverId) : SMSGatewayUtil.syncAllSMSGateways(serverId);
                if (synced) {
                    String smsProvider = String.join(",", SMSGatewayDAO.getAllSMSProviders());
                    DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", smsProvider);
                }
            }
        } catch (Exception ex) {
            // Sync failures are logged at debug level and not thrown, so callers get no sign that
            // the override was not applied.
            AMLog.debug("SMSGatewayUtil :: overrideSMSGatewayConfig() :: Exception while syncing all SMS Gateways", ex);
        }
    }

    public static void revertOverride(String smsProvider) {
        try {
            if(SMSGatewayUtil.overrideEnabled()) {
                AMLog.debug("SMSGatewayUtil :: revertSMSGatewayOverride() :: Reverting SMS Gateway override for provider: " + smsProvider);
                SMSGatewayUtil.removeOverrideForProvider(smsProvider);
                SMSGatewayUtil.syncDeleteSMSGateway(smsProvider);
            }
        } catch (Exception e) {
            AMLog.debug("SMSGatewayUtil :: revertOverride() :: Exception while reverting SMS Gateway override for provider: " + smsProvider, e);
        }
    }

    /**
     * True only on a managed server outside plugin mode whose override list contains the provider
     * text. The check is a substring match on the comma-separated value.
     */
    public static boolean isOverriddenConfig(String provider) {
        return EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin() && DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled").contains(provider);
    }

}
