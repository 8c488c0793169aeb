/*
 * Builds, converts and prepares the webhooks that the integration templates fire, and maps product
 * field definitions into models that can be picked from and filled in.
 * processAndGetWebhookModelForId is the main path. It loads a stored Webhook through WebhookCIDao,
 * substitutes "$url", alert variables and the expression pair, and for internal templates
 * generates the raw body with getCITInternalPayloadData. It then turns each prop into a header, an
 * Authorization value (OAuth token or Basic) or a body part, moves the URL's query string into
 * name/value pairs, and records a masked audit copy of the request. Around that path sit
 * converters between request JSON, Webhook objects and database rows, plus TPISettings loading and
 * the field-model builders getNPParamModelFromResponseArray, getNPParamModelFromResponse,
 * getNPFieldChoices and setSelectedValues. Every method is static and no mutable state is shared;
 * the only fields are the regex constants used by maskSensitiveBodyContent.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.WebhookCIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraArrayModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CITInternalNPFieldParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CITInternalNPTriggerParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookCITriggerModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and constant patterns, so the public no-argument constructor creates
 * an object with no state to use.
 */
public class WebhookCIUtil 
{
    /**
     * Alternation of field names that both masking patterns share. The "[-_]?" parts let one entry
     * cover the joined, hyphen and underscore spellings: "api[-_]?key" matches "apikey", "api-key"
     * and "api_key". The patterns are case-insensitive, so "ApiKey" and "APIKEY" match too. An
     * entry only matches a whole key, never part of a longer one. Adding a name here masks it in
     * both the JSON form and the key=value form.
     */
    private static final String SENSITIVE_FIELD_NAMES =
            "bearer|apikey|api[-_]?key|x[-_]api[-_]key|auth[-_]?key|auth[-_]?token|access[-_]?token|refresh[-_]?token|session[-_]?token|routing[-_]?key|dedup[-_]?key|integration[-_]?key|service[-_]?key|client[-_]?secret|client[-_]?id|secret[-_]?key|shared[-_]?secret|secret|password|passwd|pwd|passphrase|credentials?|private[-_]?key|signature|token|authorization";

    /**
     * Matches a JSON member whose quoted key is exactly one of the sensitive names, ignoring case.
     * Group 1 keeps the key. The value is either a quoted string, which ends at the next double
     * quote, or an unquoted run that stops at a comma, closing brace, closing bracket or
     * whitespace, which covers numbers, booleans and null. For example, {"Password" : "abc",
     * "n":1} is rewritten to {"Password":"****", "n":1}. Only the value is replaced, and the
     * spacing around the colon is collapsed.
     */
    private static final String SENSITIVE_JSON_FIELD_PATTERN =
            "(?i)\"(" + SENSITIVE_FIELD_NAMES + ")\"\\s*:\\s*(?:\"[^\"]*\"|[^,}\\]\\s]+)";

    /**
     * Matches name=value text, as produced by serializeNameValuePairsForAudit for form and query
     * pairs. The \b means the name must begin at a word boundary. "a=1&token=xyz" becomes
     * "a=1&token=****", and "my-token=x" is masked because the hyphen forms a boundary.
     * "mytoken=x" is left alone because "token" sits inside a longer word. The value runs up to
     * the next "&" or whitespace.
     */
    private static final String SENSITIVE_KV_FIELD_PATTERN =
            "(?i)\\b(" + SENSITIVE_FIELD_NAMES + ")=[^&\\s]*";
    
    public WebhookCIUtil() 
    {
    }
    
    /**
     * Builds a Webhook from request values. Each header entry becomes a prop of type "header",
     * each custom entry keeps its own "type", and the auth object, when present, is added last. A
     * non-null id gives an update object and a null id a new one. Missing "key", "value" or "type"
     * members throw JSONException, a timeout that is not an integer string throws
     * NumberFormatException, and null header or custom arrays fail on length().
     */
    public static Webhook paramsToWebhookObject(Long id, String url, String methodType, String userAgent, String timeout, JSONArray webhookHeaders, JSONArray webhookCustoms, JSONObject webhookAuth, TPIService service) throws TPIException
    {        
        String webhookUrl = url;
        String webhookMethodType = methodType;
        // Turns a null user agent into "" because processAndGetWebhookModelForId calls isEmpty()
        // on the stored agent to decide whether to add a User-Agent header.
        String webhookUserAgent = userAgent == null ? "" : userAgent;
        String webhookTimeOut = timeout;
        JSONArray webhookheaders = webhookHeaders;
        JSONArray webhookcustoms = webhookCustoms;
        JSONObject webhookAuthentication = webhookAuth;
        List<WebhookProps> props = new ArrayList<WebhookProps>();
        // Header entries take the fixed type "header", which processAndGetWebhookModelForId and
        // webhookToJSONObject both use to send them to the header list.
        for(int i=0; i<webhookheaders.length(); i++)
        {
            JSONObject object = webhookheaders.getJSONObject(i);
            WebhookProps prop = new WebhookProps("header", object.getString("key"), object.getString("value"));
            props.add(prop);
        }
        for(int i=0;i<webhookcustoms.length();i++)
        {
            JSONObject object = webhookcustoms.getJSONObject(i);
            // Custom entries keep their declared type, for example "raw", "form-data" or
            // "form-urlencoded". processAndGetWebhookModelForId later uses that type to decide how
            // the entry goes into the request body.
            WebhookProps prop = new WebhookProps(object.getString("type"), object.getString("key"), object.getString("value"));
            props.add(prop);
        }
        //Basic auth details fetched as JSONObject
        if(webhookAuthentication != null)
        {
        	// When an existing webhook is edited (id set) with non-OAuth auth and a blank value,
        	// the client is resending the blank that webhookToJSONObject puts in place of a stored
        	// Basic password. The stored value is therefore read back so the edit does not erase
        	// the credential. OAuth values are never restored this way because they are always
        	// sent in full.
        	if(id!=null && !webhookAuthentication.getString("key").equalsIgnoreCase("Oauth") && webhookAuthentication.getString("value").trim().equalsIgnoreCase(""))
        	{
        		JSONObject webhookAuthProp = WebhookCIDao.getWebhookAuthObj(id, service);
        		// The stored value is reused only if a stored auth row exists, has type
        		// "authentication" and is not OAuth. Otherwise the blank from the request is kept
        		// as the new value.
        		if(!webhookAuthProp.isEmpty() && webhookAuthProp.getString("type").equalsIgnoreCase("authentication") && !webhookAuthProp.getString("key").equalsIgnoreCase("Oauth"))
        		{
        			webhookAuthentication.put("value", webhookAuthProp.getString("value"));
        		}
        	}
            // For Basic auth the prop key is the user name and the value is the password, the pair
            // that getBasicAuthAsEncodedString later joins. For OAuth the key is "Oauth" and the
            // value is a stored provider id.
            WebhookProps prop = new WebhookProps(webhookAuthentication.getString("type"), webhookAuthentication.getString("key"), webhookAuthentication.getString("value"));
            props.add(prop);
        }
        Webhook webhook = null;
        // The timeout string is parsed here, so "30" becomes 30. The two constructors differ only
        // in whether the database id is carried.
        if(id==null)
        {
        webhook = new Webhook(webhookUrl, webhookMethodType, webhookUserAgent, Integer.parseInt(webhookTimeOut), props);
        }
        else
        {
        webhook = new Webhook(id, webhookUrl, webhookMethodType, webhookUserAgent, Integer.parseInt(webhookTimeOut), props);
        }
        return webhook;
    }
    
   /**
    * Map the params to JsonObject for adding into TPIParams
    */
    
    public static JSONObject webhookToJSONObject(Webhook webhook)
    {
        // The key spellings, including the mixed capitals of "Webhookid", "Webhookuseragent" and
        // "Webhookcustom", are the names consumers of this JSON read, so they must stay exactly as
        // written.
        JSONObject webhookObject = new JSONObject();
        webhookObject.put("Webhookid", webhook.getId());
        webhookObject.put("webhookurl", webhook.getUrl());
        webhookObject.put("webhookmethodtype", webhook.getMethodType());
        // The timeout is written as a string so it can round-trip through Integer.parseInt in
        // paramsToWebhookObject.
        webhookObject.put("webhooktimeout", String.valueOf(webhook.getTimeOut()));
        webhookObject.put("Webhookuseragent", webhook.getUserAgent());
        
        JSONArray headerList = new JSONArray();        
        JSONArray customList = new JSONArray();
        // authObj stays an empty object when the webhook has no auth prop. If several auth props
        // exist, each put overwrites the last, so only the final one is kept.
        JSONObject authObj = new JSONObject();
        for(WebhookProps prop : webhook.getWebhookProps())
        {
            if(prop.getType().equals("header"))
            {
                JSONObject headerObj = new JSONObject();
                headerObj.put("key", prop.getKey());
                headerObj.put("value", prop.getValue());
                headerList.put(headerObj);
            }
            else if(prop.getType().equals("authentication"))
            {
            	authObj.put("type", prop.getType());
            	authObj.put("key", prop.getKey());
            	// Only an OAuth value, which is a provider id rather than a secret, is sent back.
            	// A Basic password is replaced with "", and paramsToWebhookObject treats that
            	// blank on an update as "keep the stored password".
            	if(prop.getKey().equalsIgnoreCase("Oauth")) 
            	{
            		authObj.put("value", prop.getValue());
            	}
            	else
            	{
            		authObj.put("value", "");
            	}
            }
            else
            {
                // Every prop that is neither a header nor authentication is returned as a custom
                // entry with its type, so paramsToWebhookObject can rebuild it unchanged.
                JSONObject customObj = new JSONObject();     
                customObj.put("type", prop.getType());
                customObj.put("type", prop.getType());
                customObj.put("key", prop.getKey());
                customObj.put("value", prop.getValue());                
                customList.put(customObj);
            }
        }
        webhookObject.put("webhookheaders", headerList);
        webhookObject.put("Webhookcustom", customList);
        webhookObject.put("webhookAuth", authObj);
        return webhookObject;
    }
    
    /**
     * Map and get the Webhook CI Trigger Data from DataBase unparsed JSON
     * @param tableData Map<String,Map<String,Object>>
     * @return triggerData
     */
    
    public static WebhookCITriggerModel getTriggerDataToModel(Map<String,Map<String,Object>> tableData)
    {
        // Copies database row maps into one flat model. Each of the five table sections is
        // optional, and each column is copied only when its key is present with a non-null value,
        // so absent columns keep the model's defaults. The casts expect Long ids and numbers,
        // String text and Boolean flags; any other stored type throws ClassCastException.
        WebhookCITriggerModel triggerData = new WebhookCITriggerModel();
        // The debug flag is read once, so a change to logging mid-call does not affect which
        // values are logged.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        if(tableData.containsKey("CITemplate"))
        {
            Map<String,Object> CIT_Map = tableData.get("CITemplate");
            if(CIT_Map.containsKey("TEMPLATEID") && CIT_Map.get("TEMPLATEID") != null)
            {
                triggerData.setCit_templateId((Long)CIT_Map.get("TEMPLATEID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_templateId "+CIT_Map.get("TEMPLATEID"));
                }
            }
            if(CIT_Map.containsKey("TEMPLATENAME") && CIT_Map.get("TEMPLATENAME") != null)
            {
                triggerData.setCit_templateName((String)CIT_Map.get("TEMPLATENAME"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_templateName "+CIT_Map.get("TEMPLATENAME"));
                }
            }
            if(CIT_Map.containsKey("TEMPLATETYPE") && CIT_Map.get("TEMPLATETYPE") != null)
            {
                triggerData.setCit_templateType((String)CIT_Map.get("TEMPLATETYPE"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_templateType "+CIT_Map.get("TEMPLATETYPE"));
                }
            }
            if(CIT_Map.containsKey("ISINTERNAL") && CIT_Map.get("ISINTERNAL") != null)
            {
                triggerData.setCit_IsInternal((Boolean)CIT_Map.get("ISINTERNAL"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_IsInternal "+CIT_Map.get("ISINTERNAL"));
                }
            }
            if(CIT_Map.containsKey("REOPENDAYS") && CIT_Map.get("REOPENDAYS") != null)
            {
                triggerData.setCit_reopenDays((Long)CIT_Map.get("REOPENDAYS"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_reopenDays "+CIT_Map.get("REOPENDAYS"));
                }
            }
            if(CIT_Map.containsKey("EXPRESSION") && CIT_Map.get("EXPRESSION") != null)
            {
                triggerData.setCit_expression((String)CIT_Map.get("EXPRESSION"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_expression "+CIT_Map.get("EXPRESSION"));
                }
            }
            if(CIT_Map.containsKey("ADDWEBHOOKID") && CIT_Map.get("ADDWEBHOOKID") != null)
            {
                triggerData.setCit_addWebhookId((Long)CIT_Map.get("ADDWEBHOOKID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_addWebhookId "+CIT_Map.get("ADDWEBHOOKID"));
                }
            }
            if(CIT_Map.containsKey("UPDATEWEBHOOKID") && CIT_Map.get("UPDATEWEBHOOKID") != null)
            {
                triggerData.setCit_updateWebhookId((Long)CIT_Map.get("UPDATEWEBHOOKID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_updateWebhookId "+CIT_Map.get("UPDATEWEBHOOKID"));
                }
            }
            if(CIT_Map.containsKey("CLOSEWEBHOOKID") && CIT_Map.get("CLOSEWEBHOOKID") != null)
            {
                triggerData.setCit_closeWebhookId((Long)CIT_Map.get("CLOSEWEBHOOKID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_closeWebhookId "+CIT_Map.get("CLOSEWEBHOOKID"));
                }
            }
            if(CIT_Map.containsKey("REOPENWEBHOOKID") && CIT_Map.get("REOPENWEBHOOKID") != null)
            {
                triggerData.setCit_reopenWebhookId((Long)CIT_Map.get("REOPENWEBHOOKID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : Cit_reopenWebhookId "+CIT_Map.get("REOPENWEBHOOKID"));
                }
            }
        }
        // Template feature row. Its FEATUREID goes to the same setter as the trigger section's
        // FEATUREID below.
        if(tableData.containsKey("CITemplateFeatures"))
        {
            Map<String,Object> CIT_Features = tableData.get("CITemplateFeatures");
            if(CIT_Features.containsKey("FEATUREID") && CIT_Features.get("FEATUREID") != null)
            {
                triggerData.setCitFeatures_featureId((Long)CIT_Features.get("FEATUREID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFeatures_featureId "+CIT_Features.get("FEATUREID"));
                }
            }
            if(CIT_Features.containsKey("FEATURE") && CIT_Features.get("FEATURE") != null)
            {
                triggerData.setCitFeatures_feature((String)CIT_Features.get("FEATURE"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFeatures_feature "+CIT_Features.get("FEATURE"));
                }
            }
        }
        // This section runs after the feature section, so a FEATUREID here overwrites the one
        // taken from CITemplateFeatures when both are present.
        if(tableData.containsKey("CITemplateFeatureTriggers"))
        {
            Map<String,Object> CITF_Features = tableData.get("CITemplateFeatureTriggers");
            if(CITF_Features.containsKey("FEATUREID") && CITF_Features.get("FEATUREID") != null)
            {
                triggerData.setCitFeatures_featureId((Long)CITF_Features.get("FEATUREID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFeatures_featureId "+CITF_Features.get("FEATUREID"));
                }
            }
            if(CITF_Features.containsKey("TRIGGERS") && CITF_Features.get("TRIGGERS") != null)
            {
                triggerData.setCitFTriggers_trigger((String)CITF_Features.get("TRIGGERS"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_trigger "+CITF_Features.get("TRIGGERS"));
                }
            }
            if(CITF_Features.containsKey("TRIGGERID") && CITF_Features.get("TRIGGERID") != null)
            {
                triggerData.setCitFTriggers_triggerId((Long)CITF_Features.get("TRIGGERID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_triggerId "+CITF_Features.get("TRIGGERID"));
                }
            }
            if(CITF_Features.containsKey("ADDTRIGGER") && CITF_Features.get("ADDTRIGGER") != null)
            {
                triggerData.setCitFTriggers_addTrigger((Boolean)CITF_Features.get("ADDTRIGGER"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_addTrigger "+CITF_Features.get("ADDTRIGGER"));
                }
            }
            if(CITF_Features.containsKey("UPDATETRIGGER") && CITF_Features.get("UPDATETRIGGER") != null)
            {
                triggerData.setCitFTriggers_updateTrigger((Boolean)CITF_Features.get("UPDATETRIGGER"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_updateTrigger "+CITF_Features.get("UPDATETRIGGER"));
                }
            }
            if(CITF_Features.containsKey("CLOSETRIGGER") && CITF_Features.get("CLOSETRIGGER") != null)
            {
                triggerData.setCitFTriggers_closeTrigger((Boolean)CITF_Features.get("CLOSETRIGGER"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_closeTrigger "+CITF_Features.get("CLOSETRIGGER"));
                }
            }
            if(CITF_Features.containsKey("REOPENTRIGGER") && CITF_Features.get("REOPENTRIGGER") != null)
            {
                triggerData.setCitFTriggers_reopenTrigger((Boolean)CITF_Features.get("REOPENTRIGGER"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitFTriggers_reopenTrigger "+CITF_Features.get("REOPENTRIGGER"));
                }
            }
        }
        // Mapping row that links the template to a triggering profile. Its FEATUREID and
        // TEMPLATEID go to their own setters, separate from the feature and template sections.
        if(tableData.containsKey("CITemplateVsActionProfileMapping"))
        {
            Map<String,Object> CITProfileMap = tableData.get("CITemplateVsActionProfileMapping");
            if(CITProfileMap.containsKey("CITMAPID") && CITProfileMap.get("CITMAPID") != null)
            {
                triggerData.setCitVsProfileMap_citMapId((Long)CITProfileMap.get("CITMAPID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitVsProfileMap_citMapId "+CITProfileMap.get("CITMAPID"));
                }
            }
            if(CITProfileMap.containsKey("FEATUREID") && CITProfileMap.get("FEATUREID") != null)
            {
                triggerData.setCitVsProfileMap_featureId((Long)CITProfileMap.get("FEATUREID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitVsProfileMap_featureId "+CITProfileMap.get("FEATUREID"));
                }
            }
            if(CITProfileMap.containsKey("TEMPLATEID") && CITProfileMap.get("TEMPLATEID") != null)
            {
                triggerData.setCitVsProfileMap_templateId((Long)CITProfileMap.get("TEMPLATEID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitVsProfileMap_templateId "+CITProfileMap.get("TEMPLATEID"));
                }
            }
            if(CITProfileMap.containsKey("TRIGGERINGPROFILEID") && CITProfileMap.get("TRIGGERINGPROFILEID") != null)
            {
                triggerData.setCitVsProfileMap_triggeringPID((Long)CITProfileMap.get("TRIGGERINGPROFILEID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitVsProfileMap_triggeringPID "+CITProfileMap.get("TRIGGERINGPROFILEID"));
                }
            }
        }
        // Action detail row. The time and mapping columns are stored through toString(), so any
        // stored type is accepted for them, while ID and CITMAPID must be Long.
        if(tableData.containsKey("CITemplateActionDetails"))
        {
            Map<String,Object> CITActionMap = tableData.get("CITemplateActionDetails");
            if(CITActionMap.containsKey("ID") && CITActionMap.get("ID") != null)
            {
                triggerData.setCitActionData_id((Long)CITActionMap.get("ID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_id "+CITActionMap.get("ID"));
                }
            }
            if(CITActionMap.containsKey("CITMAPID") && CITActionMap.get("CITMAPID") != null)
            {
                triggerData.setCitActionData_citMapId((Long)CITActionMap.get("CITMAPID"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_citMapId "+CITActionMap.get("CITMAPID"));
                }
            }
            if(CITActionMap.containsKey("RESPONSEATTRIBUTE") && CITActionMap.get("RESPONSEATTRIBUTE") != null)
            {
                triggerData.setCitActionData_responseAttribute((String)CITActionMap.get("RESPONSEATTRIBUTE"));
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_responseAttribute "+CITActionMap.get("RESPONSEATTRIBUTE"));
                }
            }
            if(CITActionMap.containsKey("ADDEDTIME") && CITActionMap.get("ADDEDTIME") != null)
            {
                triggerData.setCitActionData_addedtime(CITActionMap.get("ADDEDTIME").toString());
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_addedtime "+CITActionMap.get("ADDEDTIME"));
                }
            }
            if(CITActionMap.containsKey("UPDATEDTIME") && CITActionMap.get("UPDATEDTIME") != null)
            {
                triggerData.setCitActionData_updatedtime(CITActionMap.get("UPDATEDTIME").toString());
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_updatedtime "+CITActionMap.get("UPDATEDTIME"));
                }
            }
            if(CITActionMap.containsKey("CLOSEDTIME") && CITActionMap.get("CLOSEDTIME") != null)
            {
                triggerData.setCitActionData_closedtime(CITActionMap.get("CLOSEDTIME").toString());
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_closedtime "+CITActionMap.get("CLOSEDTIME"));
                }
            }
            if(CITActionMap.containsKey("MAPPINGVALUE") && CITActionMap.get("MAPPINGVALUE") != null)
            {
                triggerData.setCitActionData_mapValue(CITActionMap.get("MAPPINGVALUE").toString());
                if(isDebugLogsEnabled){
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : getTriggerDataToModel : tableData : CitActionData_mapValue "+CITActionMap.get("MAPPINGVALUE"));
                }
            }
        }
        return triggerData;
    }
    
    /**
     * Builds a Basic Authorization value by Base64-encoding "user:pass" in UTF-8 and prefixing
     * "Basic ". For example, user "u" and pass "p" give "u:p", which encodes to "dTpw" and returns
     * "Basic dTpw". A null argument is joined as the text "null".
     */
    public static String getBasicAuthAsEncodedString(String user, String pass) throws TPIException{
        Base64.Encoder encoder = Base64.getEncoder();
        String actualData = user + ":" + pass;
        try {
            String encodedString = encoder.encodeToString(actualData.getBytes("UTF-8"));
            String authorizationHeaderString = "Basic " + encodedString;
            return authorizationHeaderString;
        } catch (UnsupportedEncodingException ex) {
            // An encoding failure is rethrown as TPIException with code 7070, with the
            // internal-error message text placed before the cause's message.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error") + ex.getMessage(), 7070);
        }
    }
    
    /**
     * Get the Webhook data as a Model for invoking it as a WebhookParams Object.
     * @return WebhookParams
     */   
    public static WebhookParams processAndGetWebhookModelForId(String featureName, Long webhookId, Map<String, Properties> dynamicVariables, Boolean isInternal, CITInternalNPTriggerParams citInternalParams, Boolean istestAction, WebhookService service) throws TPIException
    {
        // params is filled only at the end of the try block. Only TPIException is logged before it
        // is rethrown; other runtime exceptions, such as a missing dynamic variable or a bad OAuth
        // id, pass through unlogged.
        WebhookParams params = new WebhookParams();        
        try{
            // entity, requestBodyType and rawRequestPayload are overwritten by each body prop in
            // turn, so the last qualifying prop decides the raw body and the body type reported
            // for auditing.
            HttpEntity entity = null;
            String requestBodyType = "";
            String rawRequestPayload = null;
            String contentType = "";
            String alertSeverity = "";
            ArrayList<Header> headerList = new ArrayList<Header>();
            List<NameValuePair> formDataParams = new ArrayList<NameValuePair>();
            List<NameValuePair> urlEncodeParams = new ArrayList<>();
            List<NameValuePair> queryParams = new ArrayList<>();
            // The URL and prop values are rewritten in place on this loaded Webhook, and the
            // rewritten values are what end up in params.
            Webhook webhook = WebhookCIDao.getWebhookData(webhookId, service);         
            // Internal templates store a "$url" placeholder, which is replaced by the server URL
            // from TPISettings before any variable substitution runs. A null isInternal fails on
            // unboxing.
            if(isInternal && citInternalParams.getTpiSettings() != null){
                webhook.setUrl(webhook.getUrl().replace("$url", citInternalParams.getTpiSettings().getServerURL()));
            }
            String replacedURL = webhook.getUrl();
            // Alert variables are substituted only for real (non-test) runs of the "Notification
            // Profile" feature. The alert's string severity is kept so getCITInternalPayloadData
            // can map it to a severity value. dynamicVariables must then hold "alertProperties".
            if(!istestAction && featureName.equals("Notification Profile")){
                replacedURL = (TPIConstants.getOpmVariables()).replaceOpmVariables(webhook.getUrl(), dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                alertSeverity = dynamicVariables.get("alertProperties").getProperty("stringseverity");
            }
            // The expression pair is a plain text replacement: every occurrence of its "key" is
            // replaced by its "value". It runs after variable substitution, so it also applies to
            // text that substitution produced.
            if(!istestAction && (dynamicVariables.get("Expression") != null)){
                replacedURL = replacedURL.replace(dynamicVariables.get("Expression").getProperty("key"), dynamicVariables.get("Expression").getProperty("value"));
            }
            webhook.setUrl(replacedURL);
            // The User-Agent header is added first, and a "User-Agent" header prop is skipped
            // further down whenever this value is set, so only one such header is sent.
            if(!webhook.getUserAgent().isEmpty()){
                headerList.add(new BasicHeader("User-Agent", webhook.getUserAgent()));
            }        
            for(WebhookProps prop : webhook.getWebhookProps())
            {                            
                // For internal templates, each "raw" prop's stored body is thrown away and
                // regenerated from the selected custom fields, so what the operator selected is
                // what gets sent. The regenerated value is still passed through the expression and
                // variable steps below.
                if(isInternal && (citInternalParams.getTpiSettings() != null) && (prop.getType().equalsIgnoreCase("raw"))){
                    prop.setValue(getCITInternalPayloadData(citInternalParams, istestAction, alertSeverity, dynamicVariables));
                    (TPIConstants.getDebugLogger()).log("CITInternal :: Webhook input :: " + maskSensitiveBodyContent(prop.getValue()));
                }
                // Each prop value, whether header, auth or body, gets the same expression
                // replacement as the URL.
                if(!istestAction && (dynamicVariables.get("Expression") != null)){
                    prop.setValue(prop.getValue().replace(dynamicVariables.get("Expression").getProperty("key"), dynamicVariables.get("Expression").getProperty("value")));
                    (TPIConstants.getDebugLogger()).log("CITemplate :: Webhook input after replacing expression in body content:: " + maskSensitiveBodyContent(prop.getValue()));
                }
                // Parsing into a JSONObject is used only as a test. Values that parse get a
                // substitution pass with the final flag set to true. Values that do not parse land
                // in the catch, are logged with secrets masked, and move on unchanged to the next
                // step.
                if(!istestAction && featureName.equals("Notification Profile")){
                    try{
                        new JSONObject(prop.getValue());
                        String replaceMessage = (TPIConstants.getOpmVariables()).replaceOpmVariables(prop.getValue(), dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), true);
                        prop.setValue(replaceMessage);
                    }catch(JSONException jsonException){
                        service.getTpilogerr().log(Level.SEVERE,"CITemplate : $$$ WebhookCIUtil :: processAndGetWebhookModelForId $$$ : JSONParsing Exception : " + jsonException.getMessage());
                        service.getTpilogerr().log(Level.SEVERE,"CITemplate : $$$ WebhookCIUtil :: processAndGetWebhookModelForId $$$ : JSONParsing Exception content: " + maskSensitiveBodyContent(prop.getValue()));
                    }
                }                
                // A second substitution pass with the flag set to false runs on every value for
                // real profile runs, whether or not it parsed as JSON. It catches variables the
                // first pass left and values that were never JSON. The log line shows the value as
                // it stood before this pass.
                String replaceMessage = prop.getValue();
                if(!istestAction && featureName.equals("Notification Profile")){
                    replaceMessage = (TPIConstants.getOpmVariables()).replaceOpmVariables(prop.getValue(), dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                    (TPIConstants.getDebugLogger()).log("CITInternal :: Webhook real time input :: " + maskSensitiveBodyContent(prop.getValue()));
                }
                // For the TPI_FRESHDESK, TPI_PAGERDUTY and TPI_JIRACLOUD internal templates,
                // newlines in every prop value become spaces, so "a\nb" becomes "a b".
                if(isInternal && (citInternalParams.getTpiSettings() != null) && (citInternalParams.getTpiSettings().getProductName().equals("TPI_FRESHDESK") || citInternalParams.getTpiSettings().getProductName().equals("TPI_PAGERDUTY") || citInternalParams.getTpiSettings().getProductName().equals("TPI_JIRACLOUD"))){
                    if(replaceMessage.contains("\n")){
                        replaceMessage = replaceMessage.replace("\n", " ");
                        (TPIConstants.getDebugLogger()).log("CITemplate : WebhookCIUtil : processAndGetWebhookModelForId : FreshDesk : Skipping next line in body content");
                    }
                }
                // The final text is stored back on the prop so the header, auth and body branches
                // below all read the substituted value.
                prop.setValue(replaceMessage);
                if(prop.getType().equals("header")){
                    if(prop.getKey().equals("User-Agent") && !webhook.getUserAgent().isEmpty()){
                        continue;
                    }                    
                    if(prop.getKey().equals("Content-Type")){
                        // The Content-Type value is remembered here. The header is still forwarded
                        // unless it is multipart.
                        contentType = prop.getValue();
                        if (contentType.equalsIgnoreCase("multipart/form-data")) {
                            // A multipart Content-Type header is not forwarded
                            continue;
                        }
                    }                    
                    headerList.add(new BasicHeader(prop.getKey(),prop.getValue()));
                }
                else if(prop.getType().equals("authentication")){
                	// For OAuth the prop value is a stored provider id. Long.valueOf throws
                	// NumberFormatException if it is not numeric. When no token is found, no
                	// Authorization header is added and the request goes out without one.
                	if(prop.getKey().equals("Oauth")) {
                		String accessToken = getOauthAccessTokenForID(Long.valueOf(prop.getValue()), service);		
                			if(accessToken!=null) 
                			{
                				headerList.add(new BasicHeader("Authorization", "Bearer "+accessToken));
                			}
                	}
                	else 
                	{
                		// Non-OAuth auth becomes Basic auth, with the prop key as the user and the
                		// value as the password.
                		headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(prop.getKey(), prop.getValue())));
                	}
                }
                else if(!webhook.getMethodType().equals("GET") && !webhook.getMethodType().equals("HEAD") && !webhook.getMethodType().equals("DELETE"))
                {
                    // URL-encoded and form-data pairs build up across props, but requestBodyType
                    // keeps the type of the last body prop seen. That type decides which list
                    // buildRequestPayloadForAudit serialises.
                    if(prop.getType().equals("form-urlencoded"))
                    {
                        requestBodyType = prop.getType();                        
                        urlEncodeParams.add(new BasicNameValuePair(prop.getKey(), prop.getValue()));
                    }
                    else if(prop.getType().equals("form-data"))
                    {
                        requestBodyType = prop.getType();
                        formDataParams.add(new BasicNameValuePair(prop.getKey(),prop.getValue()));
                    }
                    else
                    {
                        // Any other body type, such as "raw", becomes a UTF-8 StringEntity. A
                        // later such prop replaces the earlier entity and its audit text.
                        requestBodyType = prop.getType();
                        entity = new StringEntity(prop.getValue(), "UTF-8");
                        rawRequestPayload = prop.getValue();
                    }            
                }     
            }
            // The internal templates' product credentials are added after every prop-derived
            // header, so they follow any Authorization header a prop produced.
            if(isInternal && citInternalParams.getTpiSettings() != null)
            {
                headerList = getAuthForCITInternal(headerList, citInternalParams.getTpiSettings());
            }
            // The header list is copied into the array form that WebhookParams stores, so later
            // additions to the list do not reach params.
            int headerLength = headerList.size();
            Header[] headerArray = headerList.toArray(new Header[headerLength]);
            if(webhook.getUrl().contains("?") && ((webhook.getUrl().length()!=webhook.getUrl().indexOf("?")+1))){
                String url = webhook.getUrl();                
                String tempURL = url.substring(url.indexOf("?")+1);
                if(url.contains("&")){
                    String[] queryPairs = tempURL.split("&");
                    for(String pair : queryPairs){
                        String name = "";
                        String value = "";
                        // In the multi-pair branch both name and value are trimmed, and a pair
                        // without "=" becomes a name with an empty value.
                        if(pair.length()>0 && pair.contains("=")){
                            name = pair.substring(0, pair.indexOf("=")).trim();
                            value = pair.substring(pair.indexOf("=")+1).trim();
                        }
                        else if(pair.length()>0){
                            name = pair;
                        }                        
                        queryParams.add(new BasicNameValuePair(name, value));                                                
                    }
                }
                else {
                    // Single-pair case: "x?k=v" gives ("k","v") and "x?flag" gives ("flag","").
                    // These parts are not trimmed, unlike the multi-pair branch.
                    String name = "";
                    String value = "";
                    if(url.contains("=")){
                        name = tempURL.substring(0, tempURL.indexOf("="));
                        value =  tempURL.substring(tempURL.indexOf("=")+1);
                    }
                    else{
                        name = tempURL;
                    }                    
                    queryParams.add(new BasicNameValuePair(name, value));
                }
                // The URL is cut back to the text before "?", so the query travels only through
                // queryParams and is not sent twice.
                webhook.setUrl(url.substring(0, url.indexOf("?")).trim());
            }
            params.setUrl(webhook.getUrl());
            params.setMethodType(webhook.getMethodType());
            params.setEntity(entity);
            params.setFormDataParams(formDataParams);
            params.setUrlEncodeParams(urlEncodeParams);
            params.setQueryParams(queryParams);
            params.setRequestBodyType(requestBodyType);
            params.setHeaderArray(headerArray);
            params.setTimeOut(webhook.getTimeOut());
            // The audit copy combines whichever body kind was chosen with the query pairs, then
            // masks secrets. The real entity and pair lists keep their values.
            params.setRequestPayload(maskSensitiveBodyContent(buildRequestPayloadForAudit(requestBodyType, rawRequestPayload, formDataParams, urlEncodeParams, queryParams)));
        }  
        catch(TPIException e){
            service.getTpilogerr().log(Level.SEVERE, "WebhookCIUtil :: processAndGetWebhookModelForId : exception : " + e.getMessage());
            throw e;
        }
        return params;
    }

    /**
     * Chooses the audit text by body type: URL-encoded or form-data pairs are serialised, and any
     * other type uses the raw body, which is null when no raw prop was processed. Query pairs are
     * added after a blank line, so a raw "{}" with query a=1 becomes "{}\n\nQuery Parameters:
     * a=1", and an empty body with that query gives just "Query Parameters: a=1".
     */
    private static String buildRequestPayloadForAudit(String requestBodyType, String rawRequestPayload, List<NameValuePair> formDataParams, List<NameValuePair> urlEncodeParams, List<NameValuePair> queryParams){
        String bodyPayload;
        if("form-urlencoded".equals(requestBodyType)){
            bodyPayload = serializeNameValuePairsForAudit(urlEncodeParams);
        }
        else if("form-data".equals(requestBodyType)){
            bodyPayload = serializeNameValuePairsForAudit(formDataParams);
        }
        else{
            bodyPayload = rawRequestPayload;
        }
        // With no query pairs the body text is returned as it is, which may be null.
        // maskSensitiveBodyContent returns null for null.
        if(queryParams == null || queryParams.isEmpty()){
            return bodyPayload;
        }
        String queryString = "Query Parameters: " + serializeNameValuePairsForAudit(queryParams);
        return (bodyPayload == null || bodyPayload.isEmpty()) ? queryString : bodyPayload + "\n\n" + queryString;
    }

    /**
     * Joins pairs as name=value separated by "&" without URL encoding, so [(a,1),(b,2)] becomes
     * "a=1&b=2". This format is what SENSITIVE_KV_FIELD_PATTERN matches, so form and query secrets
     * get masked. An empty or null list gives "".
     */
    private static String serializeNameValuePairsForAudit(List<NameValuePair> pairs){
        if(pairs == null || pairs.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(NameValuePair pair : pairs){
            if(sb.length() > 0){
                sb.append("&");
            }
            sb.append(pair.getName()).append("=").append(pair.getValue());
        }
        return sb.toString();
    }
    
    /**
     * Adds Basic auth taken from the integration settings. TPI_FRESHDESK uses the API key as the
     * user and the literal "X" as the password, and TPI_JIRACLOUD uses the user name and API key.
     * Other products, TPI_PAGERDUTY among them, get no header because their key is written into
     * the body. The list passed in is changed and returned.
     */
    private static ArrayList<Header> getAuthForCITInternal(ArrayList<Header> headerList, TPISettings tpiSettings) throws TPIException{
        if(tpiSettings.getProductName().equalsIgnoreCase("TPI_FRESHDESK")){
            headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(tpiSettings.getApikey(), "X")));
        }
        else if(tpiSettings.getProductName().equalsIgnoreCase("TPI_JIRACLOUD")){
            headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(tpiSettings.getUserName(), tpiSettings.getApikey())));
        }
        
        return headerList;
    }
    
    /**
     * Generates the JSON body for an internal template. A field is included when an operation
     * (create, update, close or reopen) is flagged both on the trigger params and on the field
     * itself. Any exception stops the build and returns the JSON built so far, which may be "{}",
     * instead of failing the webhook call.
     */
    private static String getCITInternalPayloadData(CITInternalNPTriggerParams param, boolean istestAction, String alertSeverity, Map<String, Properties> dynamicVariables){
        JSONObject inputPayload = new JSONObject();
        try{        
            // TPI_FRESHDESK fields go through formJSONFromParam, so a dotted key such as
            // "custom_fields.cf_x" becomes a nested member. All four operations are checked here.
            if("TPI_FRESHDESK".equalsIgnoreCase(param.getTpiSettings().getProductName())){
                for(TPIModelInterface tpicustomfields : param.getFieldsData())
                {
                    TPIRequestCustomFields customfields = (TPIRequestCustomFields) tpicustomfields;
                    if((((param.getCreate() && customfields.getCreate()) || (param.getUpdate() && customfields.getUpdate())) || (param.getClose() && customfields.getClose())) || (param.getReopen() && customfields.getReopen())){
                        inputPayload = formJSONFromParam(inputPayload, customfields, param.getTpiSettings().getProductName());
                    }
                }
            }
            // The TPI_PAGERDUTY body starts with routing_key set from the API key and event_action
            // "trigger". Fields are sorted into top-level members, the custom details map, or the
            // inner payload object. Reopen is not checked, so fields flagged only for reopen are
            // left out.
            if("TPI_PAGERDUTY".equalsIgnoreCase(param.getTpiSettings().getProductName())){
                Boolean isClear = false;
                Map<String,String> customDetailsMap = new HashMap<>() ;
                JSONObject payloadData = new JSONObject();
                inputPayload.put("routing_key", param.getTpiSettings().getApikey());
                inputPayload.put("event_action", "trigger");
                for(TPIModelInterface tpicustomfields : param.getFieldsData())
                {
                    TPIRequestCustomFields customfields = (TPIRequestCustomFields) tpicustomfields;
                    if(((param.getCreate() && customfields.getCreate()) || (param.getUpdate() && customfields.getUpdate())) || (param.getClose() && customfields.getClose())){
                        // "client" and "client_url" go at the top level. A "customdetailskey"
                        // value is a JSON array string of {key,value} objects; entries with an
                        // empty key or value are skipped, and a repeated key keeps its last value
                        // because a HashMap collects them.
                        if(customfields.getApiRequestJsonFormatExpression().equals("client") || customfields.getApiRequestJsonFormatExpression().equals("client_url")){
                            inputPayload.put(customfields.getApiRequestJsonFormatExpression(), customfields.getValue()); 
                        }else if(customfields.getApiRequestJsonFormatExpression().equals("customdetailskey")){
                            if(!customfields.getValue().isEmpty()){
                                JSONArray jsonArray = new JSONArray(customfields.getValue());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject detail = jsonArray.getJSONObject(i);
                                String key = detail.optString("key");
                                String value = detail.optString("value");
                                if(key != null && !key.isEmpty() && value != null && !value.isEmpty()){
                                    customDetailsMap.put(key, value);
                                }
                                }
                            }
                        }else{
                            // The summary is prefixed for test actions so the event shows as a
                            // test. Every other expression is stored in the inner payload under
                            // its own name.
                            if(customfields.getApiRequestJsonFormatExpression().equals("summary")){
                                if(istestAction){
                                    payloadData.put(customfields.getApiRequestJsonFormatExpression(), "This is Test Action : "+customfields.getValue()); 
                                }else{
                                    payloadData.put(customfields.getApiRequestJsonFormatExpression(), customfields.getValue());
                                }                            
                            }else{
                                payloadData.put(customfields.getApiRequestJsonFormatExpression(), customfields.getValue());                        
                            } 
                        }                                          
                    }
                }
                // For real runs, severity is the value of the first TPIProps whose property equals
                // the alert's string severity; with no match, severity stays unset. Test runs
                // force "critical" and drop any "timestamp" field.
                if(!istestAction){
                    List<TPIProps> propsModel=param.getTpiSettings().getTpiProps();       
                    for(TPIProps iter: propsModel){
                        if(iter.getProperty().equals(alertSeverity)){
                            payloadData.put("severity", iter.getValue());
                            break;
                        }
                    } 
                }else{
                    payloadData.put("severity", "critical");
                    payloadData.remove("timestamp");          
                }
                // Close switches the action to "resolve", sets dedup_key to the literal
                // "$.dedup_key" and forces severity "critical", overriding the mapping above.
                // Update sets the same dedup_key but keeps "trigger".
                if(param.getClose()){
                    isClear = true;
                    inputPayload.put("dedup_key", "$.dedup_key");
                    inputPayload.put("event_action", "resolve");
                    payloadData.put("severity", "critical");
                }
                if(param.getUpdate()){
                    inputPayload.put("dedup_key", "$.dedup_key");
                }
  
                // custom_details is always written, as an empty object when no details were
                // collected.
                try {
                    JSONObject customDetails = new JSONObject();
        
                    for (Map.Entry<String, String> entry : customDetailsMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue(); 
                        customDetails.put(key, value);
                    }
        
                    payloadData.put("custom_details", customDetails);
                } catch (Exception ex) {

                    (TPIConstants.getDebugLogger()).log("CITemplate : WebhookCIUtil : getCITInternalPayloadData : Exception occurred while iterating custom Details." + ex.getMessage());
                }
                inputPayload.put("payload", payloadData);
            }
            // For TPI_JIRACLOUD, create builds a "fields" object from the selected fields. Update,
            // reopen and close build only a "body" comment document. Fields are taken in list
            // order, so later fields overwrite earlier ones at the same key.
            if("TPI_JIRACLOUD".equalsIgnoreCase(param.getTpiSettings().getProductName())){
                JSONObject payload = new JSONObject();
                for(TPIModelInterface tpicustomfields : param.getFieldsData())
                {
                    TPIRequestCustomFields customfields = (TPIRequestCustomFields) tpicustomfields;
                    JSONObject field = new JSONObject();
                    // A null field entry fails this check and is skipped for create. The else-if
                    // below also needs a non-null field.
                    if((param.getCreate() && (customfields!=null && customfields.getCreate()))){
                        if(customfields.getApiRequestJsonFormatExpression().equals("description") || customfields.getApiRequestJsonFormatExpression().equals("labels") 
                         || customfields.getApiRequestJsonFormatExpression().equals("environment") || customfields.getInternalType().equals("multiline") 
                         || customfields.getInternalType().equals("multiselect") || customfields.getInternalType().equals("multiuserpicker")
                         || customfields.getApiRequestJsonFormatExpression().equals("reporter")){
                            if(customfields.getApiRequestJsonFormatExpression().equals("description") || customfields.getApiRequestJsonFormatExpression().equals("environment") 
                             || customfields.getInternalType().equals("multiline")){
                                // Text-type fields are wrapped as
                                // {"type":"doc","version":1,"content":[{"type":"paragraph","content":[{"type":"text","text":value}]}]}:
                                // a single paragraph holding the value as one text node.
                                field = new JSONObject().put("type", "doc").put("version", 1).put("content", new JSONArray().put(new JSONObject().put("type", "paragraph").put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", customfields.getValue())))));
                                payload.put(customfields.getApiRequestJsonFormatExpression(), field);
                            }else if(customfields.getInternalType().equals("multiselect") || customfields.getInternalType().equals("multiuserpicker")){
                                // Multi-select values are stored as a JSON array string of ids.
                                // ["10","11"] becomes [{"id":"10"},{"id":"11"}], or accountId
                                // objects for multiuserpicker fields.
                                JSONArray idArray = new JSONArray(customfields.getValue());
                                JSONArray fieldValue = new JSONArray();
                                for(int i=0; i<idArray.length(); i++){
                                    String id = idArray.getString(i);
                                    JSONObject component = new JSONObject();
                                    if(customfields.getInternalType().equals("multiuserpicker")){
                                        component = new JSONObject().put("accountId", id);
                                    }
                                    else{
                                        component = new JSONObject().put("id", id);
                                    }
                                    fieldValue.put(component);
                                }
                                payload.put(customfields.getApiRequestJsonFormatExpression(), fieldValue);
                            }else if(customfields.getApiRequestJsonFormatExpression().equals("labels")){
                            // Labels are split on commas, alert variables are substituted in each
                            // one (except for test runs), and all spaces are removed, because a
                            // label cannot contain a space: "a b, c" becomes ["ab","c"].
                            String[] labelArray = customfields.getValue().split(",");
                            JSONArray labels = new JSONArray();
                            for(String label : labelArray){
                                if(!istestAction){
                                    label = (TPIConstants.getOpmVariables()).replaceOpmVariables(label, dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                                }
                                label = label.replace(" ","");
                                labels.put(label.trim());
                            }
                            payload.put(customfields.getApiRequestJsonFormatExpression(), labels);
                        }
                        else if(customfields.getApiRequestJsonFormatExpression().equals("reporter")){
                            // The reporter value is treated as an account id and wrapped as
                            // {"accountId": value}.
                            JSONObject reporterObj = new JSONObject();
                            reporterObj.put("accountId", customfields.getValue());
                            payload.put("reporter", reporterObj);
                        }
                    }
                    else{
                        // Test runs prefix the summary on the field itself. Substituted values
                        // longer than 255 characters are cut to their first 255 and written back
                        // to the field before formJSONFromParam reads it.
                        if(customfields.getApiRequestJsonFormatExpression().equals("summary")){
                            if(istestAction){
                                customfields.setValue("This is test action : "+customfields.getValue());
                            }
                            String value = customfields.getValue();
                            if(!istestAction){
                                value = (TPIConstants.getOpmVariables()).replaceOpmVariables(value, dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                            }
                            if(value != null && value.length() > 255){
                                (TPIConstants.getDebugLogger()).log("WebhookCIUtil: getCITInternalPayloadData--->  Summary field value exceeded max value of 255 char- "+ value);
                                value = value.substring(0, 255);
                                customfields.setValue(value);
                                (TPIConstants.getDebugLogger()).log("WebhookCIUtil: getCITInternalPayloadData--->  Summary field value truncated  - "+ customfields.getValue());
                            }
                        }
                        // Date, datetime and duedate fields with a template in
                        // WebhookConstants.jiraCloudCustomDateTime get their value replaced by the
                        // alarm's time, formatted by replaceAlarmVariables. Test runs keep the
                        // stored value.
                        if(!WebhookConstants.jiraCloudCustomDateTime.isEmpty() && !istestAction && (customfields.getInternalType().equals("date") || customfields.getInternalType().equals("datetime") || customfields.getInternalType().equals("duedate")) && WebhookConstants.jiraCloudCustomDateTime.containsKey(customfields.getApiRequestJsonFormatExpression())){
                            String dynamicDateTime = replaceAlarmVariables(dynamicVariables, WebhookConstants.jiraCloudCustomDateTime.get(customfields.getApiRequestJsonFormatExpression()));
                            customfields.setValue(dynamicDateTime);
                        }
                        // All remaining create fields, the summary included, go through
                        // formJSONFromParam with their declared value type.
                        payload = formJSONFromParam(payload, customfields, param.getTpiSettings().getProductName());
                    }
                    }else if((param.getUpdate() && (customfields!=null && customfields.getUpdate())) || (param.getReopen() && (customfields!=null && customfields.getReopen())) || (param.getClose() && (customfields!=null && customfields.getClose()))){
                        // For update, reopen and close, only a "body" field writes anything: its
                        // value becomes the comment document under "body", and each such field
                        // replaces the previous one. Fields labelled "Status for closure" or
                        // "Status for reopen" match the outer test but add nothing here.
                        if(customfields.getApiRequestJsonFormatExpression().equals("body") || customfields.getColumnLabel().equals("Status for closure") || customfields.getColumnLabel().equals("Status for reopen")){
                            if(!customfields.getColumnLabel().equals("Status for closure") && !customfields.getColumnLabel().equals("Status for reopen")){
                                payload = new JSONObject().put("type", "doc").put("version", 1).put("content", new JSONArray().put(new JSONObject().put("type", "paragraph").put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", customfields.getValue())))));
                                inputPayload.put("body", payload);
                            }
                        }
                    }
                }
                //only create requests carry the fields object, the others carry a body
                if(param.getCreate()){
                    inputPayload.put("fields", payload); 
                }
            }
            // The generated JSON replaces the raw prop's value in processAndGetWebhookModelForId.
            return inputPayload.toString();
        }
        catch(Exception ex){
            return inputPayload.toString();
        }
    }  
    
                
    /**
     * Places one field value into the payload at its key path. A path with one part sets a
     * top-level member, and a path with two parts sets a member of a nested object, creating that
     * object if needed or adding to it if it exists, so sibling fields build up. Paths with three
     * or more parts are only logged. For example, "custom_fields.cf_x" with value "5" and type
     * Long gives {"custom_fields":{"cf_x":5}}.
     */
    private static JSONObject formJSONFromParam(JSONObject payloadObject, TPIRequestCustomFields fieldData, String productName){
        String[] keyArray = fieldData.getApiRequestJsonFormatExpression().split("[.]");
        if(keyArray.length>0)
        {
            if(keyArray.length == 1){
                // The plain string is written first and then replaced by the typed value below.
                // Long and Float values that are not numeric throw NumberFormatException, which
                // the caller's catch absorbs. Boolean.valueOf returns true only for "true" in any
                // case.
                payloadObject.put(keyArray[0], fieldData.getValue());
                if(fieldData.getValueType().equalsIgnoreCase("Long")){
                    payloadObject.put(keyArray[0], Long.valueOf(fieldData.getValue()));
                }
                else if(fieldData.getValueType().equalsIgnoreCase("Boolean")){
                    payloadObject.put(keyArray[0], Boolean.valueOf(fieldData.getValue()));
                }
                else if(fieldData.getValueType().equalsIgnoreCase("Float")){
                    payloadObject.put(keyArray[0], Float.valueOf(fieldData.getValue()));
                }
                else{
                    payloadObject.put(keyArray[0], fieldData.getValue());
                }
            }
            else if(keyArray.length == 2)
            {
                // An existing parent member must already be a JSON object; otherwise getJSONObject
                // throws.
                if(payloadObject.has(keyArray[0]))
                {
                    if(fieldData.getValueType().equalsIgnoreCase("Long")){
                        payloadObject.getJSONObject(keyArray[0]).put(keyArray[1], Long.valueOf(fieldData.getValue()));
                    }
                    else if(fieldData.getValueType().equalsIgnoreCase("Boolean")){
                        payloadObject.getJSONObject(keyArray[0]).put(keyArray[1], Boolean.valueOf(fieldData.getValue()));
                    }
                    else if(fieldData.getValueType().equalsIgnoreCase("Float")){
                        payloadObject.getJSONObject(keyArray[0]).put(keyArray[1], Float.valueOf(fieldData.getValue()));
                    }
                    else{
                        payloadObject.getJSONObject(keyArray[0]).put(keyArray[1], fieldData.getValue());
                    }
                }else{
                    if(fieldData.getValueType().equalsIgnoreCase("Long")){
                        payloadObject.put(keyArray[0],new JSONObject().put(keyArray[1],Long.valueOf(fieldData.getValue())));
                    }
                    else if(fieldData.getValueType().equalsIgnoreCase("Boolean")){
                        payloadObject.put(keyArray[0],new JSONObject().put(keyArray[1],Boolean.valueOf(fieldData.getValue())));
                    }
                    else if(fieldData.getValueType().equalsIgnoreCase("Float")){
                        payloadObject.put(keyArray[0],new JSONObject().put(keyArray[1],Float.valueOf(fieldData.getValue())));
                    }
                    else{
                        payloadObject.put(keyArray[0],new JSONObject().put(keyArray[1],fieldData.getValue()));
                    }
                }

            }
        }
        (TPIConstants.getDebugLogger()).log("CITemplate : WebhookCIUtil : formJSONFromParam : template name : "+ productName +" : JSON : "+ payloadObject);
        return payloadObject;     
    }

    /**
     * Expands a "$strModTime(format:<pattern>,<zone>)" template into the alarm's modification
     * time. The text after the first colon, up to the first comma, is the SimpleDateFormat
     * pattern, and the rest without ")" is the zone. "$strModTime(format:HH:mm,UTC)" yields the
     * modTime formatted as "HH:mm" in UTC followed by "Z". Any text without the marker is returned
     * unchanged.
     */
    public static String replaceAlarmVariables(Map<String, Properties> dynamicVariables,String value) {
        String newAlarmVariables = "$strModTime(format";
        if (value.contains(newAlarmVariables)) { // NO I18N
            try {
                // modTime must be epoch milliseconds as text. A missing or unparseable value, an
                // invalid pattern or an unknown zone goes to the catch, and the template is
                // returned unchanged.
                String alarmModTime = dynamicVariables.get("alertProperties").getProperty("modTime");
                String substr = value.substring(value.indexOf(':') + 1 ); // NO I18N
                String[] timeAndZone =substr.split(","); // NO I18N
                String dateTimeFormat = timeAndZone[0];
                String zone = timeAndZone[1];
                zone = zone.replace(")", "");
                Date date1 = new Date(Long.parseLong(alarmModTime));
                SimpleDateFormat s1 = new SimpleDateFormat(dateTimeFormat);
                s1.setTimeZone(TimeZone.getTimeZone(zone));
                String formattedDate = s1.format(date1);
                // The offset text is the zone's offset at the current instant, not at the alarm's
                // time, for example "+05:30", or "Z" for UTC. It is added directly after the
                // formatted time.
                ZoneId zoneId = ZoneId.of(zone);
                ZonedDateTime zdt = ZonedDateTime.now(zoneId);
                ZoneOffset offset = zdt.getOffset();
                String offsetString = offset.getId();
                // The whole template string is replaced, so any text around the marker is
                // discarded.
                value = value.replace(value, formattedDate+offsetString);
                (TPIConstants.getDebugLogger()).log("WebhookCIUtil: replaceAlarmVariables---> Time,Date,TimeZone Format given by User  - "+ value);
                (TPIConstants.getDebugLogger()).log("WebhookCIUtil: replaceAlarmVariables---> Time,Date,TimeZone applied  - "+ formattedDate);
            } catch (Exception e) {
                (TPIConstants.getDebugLogger()).log("WebhookCIUtil : replaceAlarmVariables :  Error while applying Time,Date,TimeZone "+ e.getMessage());
            }

        }
        return value;
    }
	
	   /**
	    * Looks up a stored OAuth access token by provider id. For the AppManager value of
	    * TPIConstants.SupportedProducts it reads ACCESSTOKEN from the first matching
	    * AM_OAUTHPROVIDER row. Otherwise it reads the "accTk" property from the DB handler's OAuth
	    * details. It returns null when nothing is found, and the caller then sends no
	    * Authorization header.
	    */
	   private static String getOauthAccessTokenForID(long oauthId, WebhookService service) 
	    {
	    	if(TPIConstants.SupportedProducts.AppManager.toString().equals(service.getIntegratedProduct())) 
	    	{
	    		List<Map<String,Object>> oAuthDetails=null;
				Map criteriaMap = new HashMap();
				criteriaMap.put("PROVIDERID",oauthId);
				oAuthDetails= service.getDBHandler().queryRecordWithCriteria("AM_OAUTHPROVIDER", criteriaMap, service);		
				if(oAuthDetails!=null && !oAuthDetails.isEmpty())
				{	
					return (String) oAuthDetails.get(0).get("ACCESSTOKEN");
				}
	    	}
	    	else {
	    		Properties OauthProperties=service.getDBHandler().getOauthDetailsForId(oauthId, service);
	    		if(OauthProperties!=null && OauthProperties.getProperty("accTk")!=null) 
	    		{
	    			return OauthProperties.getProperty("accTk");
	    		}
	    	}
	    	return null;
	    }

    /**
     * Loads the settings row for a product name into a TPISettings object. Columns missing from
     * the row or null keep the object's defaults. If several rows match, later rows overwrite
     * earlier values. It returns null when no row exists, so callers must check for null before
     * use.
     */
    public static TPISettings getTPISettings(String productName, TPIService service){

        TPISettings settings = new TPISettings(productName);

        Map criteriaMap = new HashMap();
		criteriaMap.put("PRODUCTNAME",productName);
		List<Map<String,Object>> tpiSettings= service.getDBHandler().queryRecordWithCriteria("TPISettings", criteriaMap, service);
		
		if(tpiSettings!=null && !tpiSettings.isEmpty())
		{	
            for(Map<String,Object> rowList : tpiSettings)
			{
                for(Map.Entry<String,Object> column:rowList.entrySet())
				{
                    // The cast types must match the stored column types: ID and LASTUPDATEDTIME
                    // Long, STATUS Integer, CONSENTSTATUS Boolean; any other type throws
                    // ClassCastException.
                    if(column.getKey().equals("ID") && column.getValue() != null){
                        settings.setId((Long)column.getValue());                        
                    }
                    else if(column.getKey().equals("PRODUCTNAME") && column.getValue() != null){
                        settings.setProductName(column.getValue().toString());
                    }
                    else if(column.getKey().equals("SERVERURL") && column.getValue() != null){
                        settings.setServerURL(column.getValue().toString());
                    }
                    else if(column.getKey().equals("USERNAME") && column.getValue() != null){
                        settings.setUserName(column.getValue().toString());
                    }
                    else if(column.getKey().equals("PASSWORD") && column.getValue() != null){
                        settings.setPassword(column.getValue().toString());
                    }
                    else if(column.getKey().equals("APIKEY") && column.getValue() != null){
                        settings.setApikey(column.getValue().toString());
                    }
                    else if(column.getKey().equals("OPMHOSTURL") && column.getValue() != null){
                        settings.setOpmHostURL(column.getValue().toString());
                    }
                    else if(column.getKey().equals("ASSET_PERMISSION") && column.getValue() != null){
                        settings.setAsset_permission(column.getValue().toString());
                    }
                    else if(column.getKey().equals("USER_PERMISSION") && column.getValue() != null){
                        settings.setUser_permission(column.getValue().toString());
                    }
                    else if(column.getKey().equals("INCIDENT_PERMISSION") && column.getValue() != null){
                        settings.setIncident_permission(column.getValue().toString());
                    }
                    else if(column.getKey().equals("OPMINSTANCEID") && column.getValue() != null){
                        settings.setAppinstanceid(column.getValue().toString());
                    }
                    else if(column.getKey().equals("STATUS") && column.getValue() != null){
                        settings.setStatus((Integer)column.getValue());
                    }
                    else if(column.getKey().equals("CONSENTSTATUS") && column.getValue() != null){
                        settings.setConsentStatus((Boolean)column.getValue());
                    }
                    else if(column.getKey().equals("LASTUPDATEDTIME") && column.getValue() != null){
                        settings.setLastUpdatedTime((Long)column.getValue());
                    }
                    else if(column.getKey().equals("CONSENTSTATUS") && column.getValue() != null){
                        settings.setConsentStatus((Boolean) column.getValue());
                    }
                    // Props are reloaded after every column with the id known at that point. The
                    // last reload runs after the final column, so the list matches whichever id
                    // was set last.
                    settings.setTpiProps(getAllTPIProps(settings.getId(),service));
                }
            }
            return settings;
        }
		return null;
    }

    /**
     * Builds one TPIProps per TPIProps row for the given id, copying TPIID, PROPERTY and VALUE
     * when present. It returns null rather than an empty list when there are no rows.
     * getCITInternalPayloadData reads these props to map alert severity.
     */
    public static List<TPIProps> getAllTPIProps(Long tpiId, TPIService service)
    {
        List<TPIProps> tpiPropsList = new ArrayList<>();
		Map criteriaMap = new HashMap();
		criteriaMap.put("TPIID", tpiId);
		List<Map<String,Object>> tpiProps= service.getDBHandler().queryRecordWithCriteria("TPIProps", criteriaMap, service);
		
		if(tpiProps!=null && !tpiProps.isEmpty())
		{	
            for(Map<String,Object> rowList : tpiProps)
            {
                TPIProps props = new TPIProps();
                for(Map.Entry<String,Object> column:rowList.entrySet())
				{
                    if(column.getKey().equals("TPIID") && column.getValue() != null){
                        props.setTpi_id((Long)column.getValue());
                    }
                    else if(column.getKey().equals("PROPERTY") && column.getValue() != null){
                        props.setProperty(column.getValue().toString());
                    }
                    else if(column.getKey().equals("VALUE") && column.getValue() != null){
                        props.setValue(column.getValue().toString());
                    }
                }
                tpiPropsList.add(props);
            }
            return tpiPropsList;
        }
		return null;
    }

    /**
     * Fills URL placeholders for product calls. "$url" becomes the server URL for every product
     * except TPI_PAGERDUTY. For TPI_JIRACLOUD the placeholder named on the webhook is filled from
     * fieldMap. The Webhook passed in is changed and returned.
     */
    public static Webhook replaceTPISettingsDollarVariables(TPISettings settings, Webhook webhook, TPIService service, Map fieldMap)
    {
        if(!settings.getProductName().equals("TPI_PAGERDUTY")){
            webhook.setUrl(webhook.getUrl().replace("$url", settings.getServerURL()));
        }
        if(settings.getProductName().equals("TPI_JIRACLOUD"))
        {
            if(webhook.getNpAPIdollarName() != null && !webhook.getNpAPIdollarName().isEmpty() && (webhook.getNpAPIdollarName().equals("$jiracloudProjectID") || webhook.getNpAPIdollarName().equals("$jiracloudAssignees")))
            {
                // The project and assignee placeholders are both replaced with the projectID
                // entry, and only when fieldMap holds it. The value must be a String or the cast
                // throws.
                if(!fieldMap.isEmpty() && fieldMap.containsKey("projectID")){
                    webhook.setUrl(webhook.getUrl().replace(webhook.getNpAPIdollarName(), (String)fieldMap.get("projectID")));
                }
            }else if(webhook.getNpAPIdollarName() != null && !webhook.getNpAPIdollarName().isEmpty() && webhook.getNpAPIdollarName().equals("$jiracloudTicketField")){
                if(!fieldMap.isEmpty() && (fieldMap.containsKey("projectID") && fieldMap.containsKey("issueID"))){
                    String projectId = (String)fieldMap.get("projectID");
                    String issueTypeId = (String)fieldMap.get("issueID");
                    // Ticket-field URLs need both ids. "{and}" becomes "&", then the two
                    // placeholders are filled. With projectID "10000" and issueID "3",
                    // "...?p=$.projectKey{and}t=$.issuetypeID" becomes "...?p=10000&t=3".
                    webhook.setUrl(webhook.getUrl().replace("{and}", "&"));
                    webhook.setUrl(webhook.getUrl().replace("$.projectKey", projectId));
                    webhook.setUrl(webhook.getUrl().replace("$.issuetypeID", issueTypeId));
                    
                }
            }
        }
        return webhook;
    }

    /**
     * Replaces the webhook's placeholder name in the prepared URL with the field's id as text, so
     * a per-field request reaches that field's endpoint. Without a placeholder name the URL is
     * left unchanged.
     */
    public static WebhookParams replaceNPAPIdollarVariables(WebhookParams webhookParams, Webhook reqParams, CITInternalNPFieldParams fieldParam)
    {
        if(reqParams.getNpAPIdollarName() != null && !reqParams.getNpAPIdollarName().isEmpty())
        {
            webhookParams.setUrl(webhookParams.getUrl().replace(reqParams.getNpAPIdollarName(), fieldParam.getId().toString()));
        }        
        return webhookParams;
    }

    /**
     * Builds minimal request params (URL, method, timeout and Basic auth) with no body or query
     * pairs, for direct product API calls. The auth rule matches getAuthForCITInternal; products
     * other than TPI_FRESHDESK and TPI_JIRACLOUD get an empty header array.
     */
    public static WebhookParams webhookToWebhookParamsAndAuth(TPISettings settings, Webhook webhook) throws TPIException{
        WebhookParams webhookParams = new WebhookParams();
        webhookParams.setUrl(webhook.getUrl());
        webhookParams.setMethodType(webhook.getMethodType());
        webhookParams.setTimeOut(webhook.getTimeOut());
        ArrayList<Header> headerList = new ArrayList<Header>();
        if(settings.getProductName().equalsIgnoreCase("TPI_FRESHDESK")){
            headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(settings.getApikey(), "X")));
        }
        else if(settings.getProductName().equalsIgnoreCase("TPI_JIRACLOUD")){
            headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(settings.getUserName(), settings.getApikey())));
        }
        int headerLength = headerList.size();
        Header[] headerArray = headerList.toArray(new Header[headerLength]);
        webhookParams.setHeaderArray(headerArray);
        return webhookParams;
    }

    /**
     * Only TPI_FRESHDESK responses are parsed. Every other product gets a bare Object that holds
     * no data.
     */
    public static Object responseToJSON(String productName, OpManagerResponse response, Webhook parsingParams) throws Exception{
        if(productName.equalsIgnoreCase("TPI_FRESHDESK")){
            return responseToJSONFreshdesk(response, parsingParams);
        }
        return new Object();
    }

    public static JSONArray responseToJSONFreshdesk(OpManagerResponse response, Webhook parsingParams) throws Exception 
    {
        // An empty array is returned only when the call failed and the status is outside 200–299.
        // Otherwise the body must be a JSON array, and the ids are pulled out with the webhook's
        // id expression. The result is cast to JSONArray, so that expression must select an array.
        if((!response.isSuccess()) && ((response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() > 299))) {
            return new JSONArray();
        }
        JSONArray jsonArray = new JSONArray(response.getContent());
        JSONArray idJsonArray = (JSONArray) TPIParserUtil.processResponseAndReturnAttribute(jsonArray, parsingParams.getNpAPIidExpression());
        return idJsonArray;
    }   

    public static TPIModelList<CITInternalNPFieldParams> getNPParamModelFromResponseArray(String productName, Object allFieldsResponse, TPIModelList<TPIRequestCustomFields> selectedFields, Map fieldMap)
    {
        // For TPI_JIRACLOUD, fields are gathered from the first issue type of the chosen project,
        // converted one by one, filtered, and followed by an added Status field. Other products
        // map each array element directly with no filtering.
        TPIModelList<CITInternalNPFieldParams> allFieldsModel = new TPIModelList<CITInternalNPFieldParams>();        
        if(productName.equalsIgnoreCase("TPI_JIRACLOUD"))
        {
            JSONObject jsonObject = (JSONObject)allFieldsResponse;
            JSONArray allNPFieldsResponse = new JSONArray();
            try
            {
                // The response must contain a non-empty "projects" array. Otherwise no fields are
                // gathered, but the Status field is still added.
                if((jsonObject.has("projects") && (jsonObject.get("projects") instanceof JSONArray && !jsonObject.getJSONArray("projects").isEmpty())))
                {
                    JSONArray projectsArray = jsonObject.getJSONArray("projects");
                    JSONObject projectObject = new JSONObject();
                    // The loop stops at the project whose "id" equals fieldMap's projectID. When
                    // none matches, the loop ends on the last project, and that project's fields
                    // are used.
                    for(int i = 0;i<projectsArray.length();i++)
                    {
                        projectObject = projectsArray.getJSONObject(i);
                        if(projectObject.has("id") && (projectObject.get("id").equals(fieldMap.get("projectID"))))
                        {
                            break;
                        }
                    }
                    // Only the first issue type's "fields" object is read. Each field definition
                    // under it is collected as one entry, in key order.
                    if(!projectObject.getJSONArray("issuetypes").isEmpty())
                    {
                        JSONArray issues = projectObject.getJSONArray("issuetypes");
                        if(issues.getJSONObject(0).has("fields") && (!issues.getJSONObject(0).getJSONObject("fields").isEmpty()))
                        {   
                            JSONObject fields = issues.getJSONObject(0).getJSONObject("fields");
                            Iterator<String> keys = fields.keys();
                            while(keys.hasNext()){
                                String key = keys.next();
                                JSONObject fieldDetails = fields.getJSONObject(key);
                                allNPFieldsResponse.put(fieldDetails);
                            }
                        }

                    }   
                }
            }
            catch(Exception e){
                (TPIConstants.getDebugLogger()).log("CITInternal | Product Name : "+ productName +" | $$$ WebhookCIUtil getNPParamModelFromResponseObject exception : > Issue encountered while parsing the Jira Cloud response to get all fields  : "+ e.getMessage());
                // A parsing failure of the project structure is logged and rethrown, unlike
                // failures for single fields below.
                throw e;
            }  
                //formatting logic of object data to model data
            for(int i=0; i < allNPFieldsResponse.length(); i++)
            {
                CITInternalNPFieldParams field = new CITInternalNPFieldParams();
                try{
                    // A field that fails to convert is logged and skipped, so one bad field does
                    // not block the others. A null key marks a field that
                    // getNPParamModelFromResponse chose not to offer, and it is left out.
                    field = getNPParamModelFromResponse(allNPFieldsResponse.get(i), productName, selectedFields);
                    //if condition to avoid adding fields to drop down that cannot be handled by CIT UI
                    if(field.getKey() != null)
                    { 
                        allFieldsModel.add(field);
                    } 
                }
                catch (Exception e)
                {
                    (TPIConstants.getDebugLogger()).log("CITInternal | Product Name : "+ productName +" | $$$ WebhookCIUtil getNPParamModelFromResponseObject exception : > Issue while creating the field model using the Jira Cloud response --> Field : "+ field.getKey() +" : "+ e.getMessage());
                }
            }
            //creating custom query param field for status field                                               
            CITInternalNPFieldParams field = new CITInternalNPFieldParams("Status", "status_open", Long.valueOf(15), "default_status", "string", "status", false, false, true, false, false, false, false, false);
            // The added Status entry uses fixed id 15. setSelectedValues matches stored selections
            // against that id, so the id must stay stable for saved selections to reappear.
            field.setDropDown(true);
            field = setSelectedValues(field, selectedFields);
            allFieldsModel.add(field);
        }
        else
        {
            JSONArray jsonArray = (JSONArray) allFieldsResponse;
            for(int i=0; i < jsonArray.length(); i++)
            {   
                CITInternalNPFieldParams field = getNPParamModelFromResponse(jsonArray.getJSONObject(i), productName, selectedFields);
                allFieldsModel.add(field);
            }
        }
        return allFieldsModel;
    }

    public static CITInternalNPFieldParams getNPParamModelFromResponse(Object responseObj, String productName, TPIModelList<TPIRequestCustomFields> selectedFields){
        // Converts one field definition into a field model. For TPI_FRESHDESK it maps names to API
        // keys, value types and input kinds. For TPI_JIRACLOUD it recognises project lists,
        // issue-type lists and single field definitions. Anything unrecognised returns this empty
        // model with a null key, which getNPParamModelFromResponseArray drops.
        CITInternalNPFieldParams npFieldsModel = new CITInternalNPFieldParams();
        if(productName.equalsIgnoreCase("TPI_FRESHDESK")){
            JSONObject freshdeskFieldsResponse = (JSONObject) responseObj;
            if(freshdeskFieldsResponse.has("id") && freshdeskFieldsResponse.get("id") != null)
            {
                npFieldsModel.setId(((Long)freshdeskFieldsResponse.get("id")));
            }
            if(freshdeskFieldsResponse.has("label") && !freshdeskFieldsResponse.getString("label").isEmpty())
            {
                npFieldsModel.setDisplayName(freshdeskFieldsResponse.getString("label"));
            }
            if(freshdeskFieldsResponse.has("name") && !freshdeskFieldsResponse.getString("name").isEmpty())
            {
                npFieldsModel.setKey(freshdeskFieldsResponse.getString("name"));
                // Default fields whose API key differs from their name are renamed, for example
                // "group" to "group_id". Non-default fields are placed under "custom_fields.",
                // which formJSONFromParam turns into a nested object.
                if(npFieldsModel.getKey().equalsIgnoreCase("requester"))
                {
                    npFieldsModel.setApiParam_KeyFormat("requester_id");
                }
                else if(npFieldsModel.getKey().equalsIgnoreCase("ticket_type"))
                {
                    npFieldsModel.setApiParam_KeyFormat("type");
                }
                else if(npFieldsModel.getKey().equalsIgnoreCase("group"))
                {
                    npFieldsModel.setApiParam_KeyFormat("group_id");
                }
                else if(npFieldsModel.getKey().equalsIgnoreCase("agent"))
                {
                    npFieldsModel.setApiParam_KeyFormat("responder_id");
                }
                else if(npFieldsModel.getKey().equalsIgnoreCase("product"))
                {
                    npFieldsModel.setApiParam_KeyFormat("product_id");
                }
                else if(npFieldsModel.getKey().equalsIgnoreCase("company"))
                {
                    npFieldsModel.setApiParam_KeyFormat("company_id");
                }
                else if(freshdeskFieldsResponse.has("default") && !freshdeskFieldsResponse.getBoolean("default"))
                {
                    npFieldsModel.setApiParam_KeyFormat("custom_fields."+freshdeskFieldsResponse.getString("name"));
                }
                else
                {
                    npFieldsModel.setApiParam_KeyFormat(freshdeskFieldsResponse.getString("name"));
                }
            }
            if(freshdeskFieldsResponse.has("type") && !freshdeskFieldsResponse.getString("type").isEmpty())
            {
                npFieldsModel.setFieldType(freshdeskFieldsResponse.getString("type"));
                // The value type is chosen from the WebhookConstants type sets. It later tells
                // formJSONFromParam whether to send a Long, Boolean, Float or string. A type in
                // none of the sets leaves the value type unset.
                if(WebhookConstants.TPI_FRESHDESK_LONG_FIELDS.contains(npFieldsModel.getFieldType()))
                {
                    npFieldsModel.setValuetype("Long");
                }
                else if(WebhookConstants.TPI_FRESHDESK_STRING_FIELDS.contains(npFieldsModel.getFieldType()))
                {
                    npFieldsModel.setValuetype("String");
                }
                else if(WebhookConstants.TPI_FRESHDESK_BOOLEAN_FIELDS.contains(npFieldsModel.getFieldType()))
                {
                    npFieldsModel.setValuetype("Boolean");
                }
                else if(WebhookConstants.TPI_FRESHDESK_FLOAT_FIELDS.contains(npFieldsModel.getFieldType()))
                {
                    npFieldsModel.setValuetype("Float");
                }
            }
            if(freshdeskFieldsResponse.has("default"))
            {                
                npFieldsModel.setDefaultField(freshdeskFieldsResponse.getBoolean("default"));
                npFieldsModel.setCustomField(!freshdeskFieldsResponse.getBoolean("default"));
            }
            if(freshdeskFieldsResponse.has("required_for_closure"))
            {
                npFieldsModel.setMandatoryForClosure(freshdeskFieldsResponse.getBoolean("required_for_closure"));
            }
            if(freshdeskFieldsResponse.has("required_for_agents"))
            {
                npFieldsModel.setMandatory(freshdeskFieldsResponse.getBoolean("required_for_agents"));
            }
            if(freshdeskFieldsResponse.has("archived"))
            {
                npFieldsModel.setArchieved(freshdeskFieldsResponse.getBoolean("archived"));
            }
            // These type flags decide which input each field gets: dropdown for choice fields,
            // text, multiline, checkbox, number, cascade, date or decimal.
            if(npFieldsModel.getFieldType() != null && (npFieldsModel.getFieldType().equalsIgnoreCase("custom_dropdown") || npFieldsModel.getFieldType().equalsIgnoreCase("default_ticket_type") || npFieldsModel.getFieldType().equalsIgnoreCase("default_source") || npFieldsModel.getFieldType().equalsIgnoreCase("default_status") || npFieldsModel.getFieldType().equalsIgnoreCase("default_priority") || npFieldsModel.getFieldType().equalsIgnoreCase("default_company") || npFieldsModel.getFieldType().equalsIgnoreCase("default_product") || npFieldsModel.getFieldType().equalsIgnoreCase("default_agent") || npFieldsModel.getFieldType().equalsIgnoreCase("default_group") || npFieldsModel.getFieldType().equalsIgnoreCase("default_requester")))
            {
                npFieldsModel.setDropDown(true);
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("default_subject") || npFieldsModel.getFieldType().equalsIgnoreCase("custom_text")))
            {
                npFieldsModel.setIstext(true);
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("default_description") || npFieldsModel.getFieldType().equalsIgnoreCase("custom_paragraph"))){
                npFieldsModel.setMultilinetext(true);
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("custom_checkbox"))){
                npFieldsModel.setCheckBox(true);
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("custom_number"))){
                npFieldsModel.setNumber(true);
            }
            // A nested field becomes a cascade at level 1, and its cascade depth is the number of
            // dependent fields. Each dependent field is converted by a recursive call, takes its
            // level from "level", and inherits the parent's default/custom status and key prefix
            // rather than its own.
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("nested_field"))){
                npFieldsModel.setCascadeField(true);
                npFieldsModel.setLevel(1);
                npFieldsModel.setCascadeLevel((freshdeskFieldsResponse.has("dependent_fields") ? freshdeskFieldsResponse.getJSONArray("dependent_fields").length() : 0 ));
                if(freshdeskFieldsResponse.has("dependent_fields") && freshdeskFieldsResponse.getJSONArray("dependent_fields").length() > 0)
                {
                    JSONArray dependentArray = freshdeskFieldsResponse.getJSONArray("dependent_fields");
                    TPIModelList<CITInternalNPFieldParams> dependentFields = new TPIModelList<>();
                    for(int i=0; i < dependentArray.length(); i++)
                    {
                        JSONObject obj = dependentArray.getJSONObject(i);
                        CITInternalNPFieldParams npParam = getNPParamModelFromResponse(obj, productName, selectedFields);
                        npParam.setLevel(obj.getInt("level"));
                        if(freshdeskFieldsResponse.has("default"))
                        {
                            npParam.setDefaultField(freshdeskFieldsResponse.getBoolean("default"));
                            npParam.setCustomField(!freshdeskFieldsResponse.getBoolean("default"));
                        }
                        if(freshdeskFieldsResponse.has("default") && !freshdeskFieldsResponse.getBoolean("default"))
                        {
                            npParam.setApiParam_KeyFormat("custom_fields."+obj.getString("name"));
                        }
                        else
                        {
                            npParam.setApiParam_KeyFormat(obj.getString("name"));
                        }
                        dependentFields.add(npParam);
                    }
                    npFieldsModel.setCascadeDependentFields(dependentFields);
                }
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("custom_date"))){
                npFieldsModel.setDate(true);
                npFieldsModel.setDateFormat("yy-mm-dd");            
            }
            if((npFieldsModel.getFieldType() != null) && (npFieldsModel.getFieldType().equalsIgnoreCase("custom_decimal"))){
                npFieldsModel.setDecimal(true);
            }
            // Every Freshdesk field is marked for create. Selections are then restored by matching
            // the field id, as text, against each stored row's sysId, with the same operation rule
            // as setSelectedValues.
            npFieldsModel.setCreate(true);
            for(TPIModelInterface tpicustomfields : selectedFields)
            {
                TPIRequestCustomFields customfields = (TPIRequestCustomFields) tpicustomfields;
                if((npFieldsModel.getId().toString().equals(customfields.getSysId())))
                {
                    if(((customfields.getCreate() && npFieldsModel.getCreate()) || (customfields.getUpdate() && npFieldsModel.getUpdate())) || (customfields.getClose() && npFieldsModel.getClose()) || (customfields.getReopen() && npFieldsModel.getReopen()))
                    {
                        npFieldsModel.setSelectedValue(customfields.getValue());
                        npFieldsModel.setTpiCustomFieldsId(customfields.getRowId());
                    }
                }
            }
        }
        else if(productName.equalsIgnoreCase("TPI_JIRACLOUD")){  
            // The JSON type of the argument decides the branch. A JSONArray is a list of projects
            // or issue types, and a failed cast means a single field definition given as a
            // JSONObject.
            JSONArray responseArray = new JSONArray();
            JSONObject responseObject = new JSONObject();
            try{
                responseArray = (JSONArray) responseObj;
            }catch(ClassCastException ex){
                responseObject = (JSONObject) responseObj;
            }
            if(!responseArray.isEmpty()){
                JSONObject response = (JSONObject) responseArray.get(0);
                // A project list is recognised by "expand" and "projectTypeKey" on its first
                // element, and an issue-type list by "subtask" and "avatarId". Both build a
                // dropdown with fixed id 1 or 2 and fill its choices from the whole array.
                if(response.has("expand") && response.has("projectTypeKey")){
                    // field has record of all projects in Jira
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Projects", "project.id", Long.valueOf(1), "project", "string", "project", true, false, true, false, false, true, false, false);
                    projectFieldModel.setDropDown(true);
                    projectFieldModel.setReopen(true);
                    projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseArray.toString(), "");
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
                else if(response.has("subtask") && response.has("avatarId")){
                    //field has record of all issue types
                    CITInternalNPFieldParams issueFieldModel = new CITInternalNPFieldParams("Issues Types", "issuetype.id", Long.valueOf(2), "issues", "string", "issues", true, false, true, false, false, true, false, false);
                    // Issue types, like projects, are marked for reopen as well as create.
                    issueFieldModel.setDropDown(true);
                    issueFieldModel.setReopen(true);
                    issueFieldModel = getNPFieldChoices(productName, issueFieldModel, responseArray.toString(), "");
                    issueFieldModel = setSelectedValues(issueFieldModel, selectedFields);
                    return issueFieldModel;
                }
            }
            else if(!responseObject.isEmpty()){
                // Standard fields use fixed ids 3 to 14. Stored selections are matched by those
                // ids, so changing one would orphan existing selections. Where it is read, the
                // "required" flag comes from the definition, and getBoolean throws if it is
                // missing.
                if(responseObject.has("key") && responseObject.getString("key").equals("summary")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Summary", "summary", Long.valueOf(3), "summary", "string", "summary", true, false, true, true, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    projectFieldModel.setHaveTooltip(true);
                    projectFieldModel.setToolTip(TPIConstants.getI18NUtil().getString("webclient.tpi.freshdesk.subject.info"));
                    return projectFieldModel;
                } 
                else if(responseObject.has("key") && responseObject.getString("key").equals("priority")){
                    // Choices are filled only when the definition carries a non-empty
                    // allowedValues array.
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Priority", "priority.id", Long.valueOf(4), "priority", "string", "priority", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel.setDropDown(true);
                    if(responseObject.has("allowedValues") && !responseObject.getJSONArray("allowedValues").isEmpty()){
                        projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseObject.getJSONArray("allowedValues").toString(), "");
                    }
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("labels")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Labels", "labels", Long.valueOf(5), "array", "array", "labels", true, false, responseObject.getBoolean("required"), true, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    projectFieldModel.setHaveTooltip(true);
                    projectFieldModel.setToolTip(TPIConstants.getI18NUtil().getString("webclient.jiracloud.labelstooltip"));
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("timetracking")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Timetracking", "timetracking.originalEstimate", Long.valueOf(6), "timetracking", "string", "timetracking", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    // Time tracking is offered as an empty text box, and its value is sent as
                    // "timetracking.originalEstimate" through formJSONFromParam.
                    projectFieldModel.setIsEmptyTextBox(true);
                    projectFieldModel.setHaveTooltip(true);
                    projectFieldModel.setToolTip(TPIConstants.getI18NUtil().getString("webclient.jiracloud.timetracking"));
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("environment")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Environment", "environment", Long.valueOf(7), "string", "string", "environment", true, false, responseObject.getBoolean("required"), true, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel; 
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("reporter")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Reporter", "reporter", Long.valueOf(8), "reporter", "string", "reporter", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    projectFieldModel.setDropDown(true);
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("description")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Description", "description", Long.valueOf(9), "description", "string", "description", true, false, responseObject.getBoolean("required"), false, true, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("duedate")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Duedate", "duedate", Long.valueOf(10), "duedate", "string", "duedate", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    // The due date uses a date picker. getCITInternalPayloadData can later replace
                    // its value with the alarm time.
                    projectFieldModel.setDate(true);
                    projectFieldModel.setDateFormat("yy-mm-dd");
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("fixVersions")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("FixVersions", "fixVersions", Long.valueOf(11), "fixVersions", "array", "fixVersions", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    // Fix versions and components are multi-selects. Their choices are filled
                    // after the stored selection is restored, so getNPFieldChoices can mark the
                    // already chosen ids as selected.
                    projectFieldModel.setMultiselect(true);
                    projectFieldModel.setFieldType("multiselect");
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    if(responseObject.has("allowedValues") && !responseObject.getJSONArray("allowedValues").isEmpty()){
                        projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseObject.getJSONArray("allowedValues").toString(), "");
                    }
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("components")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Components", "components", Long.valueOf(12), "components", "array", "components", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel.setMultiselect(true);
                    projectFieldModel.setFieldType("multiselect");
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    if(responseObject.has("allowedValues") && !responseObject.getJSONArray("allowedValues").isEmpty()){
                        projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseObject.getJSONArray("allowedValues").toString(), "");
                    }
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("versions")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Affectsversions", "version", Long.valueOf(14), "array", "array", "versions", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel.setMultiselect(true);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    if(responseObject.has("allowedValues") && !responseObject.getJSONArray("allowedValues").isEmpty()){
                        projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseObject.getJSONArray("allowedValues").toString(), "");
                    }
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").equals("assignee")){
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams("Assignee", "assignee.id", Long.valueOf(13), "assignee", "string", "assignee", true, false, responseObject.getBoolean("required"), false, false, true, false, false);
                    projectFieldModel.setDropDown(true);
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
                else if(responseObject.has("key") && responseObject.getString("key").contains("customfield")){
                    // A custom field takes its id from schema.customId and its input kind from the
                    // schema. Selections are restored at several points, so choice marking in
                    // getNPFieldChoices sees the stored value.
                    CITInternalNPFieldParams projectFieldModel = new CITInternalNPFieldParams(responseObject.getString("name"), responseObject.getString("key"), Long.valueOf(0), responseObject.getString("name"), "String", responseObject.getString("key"), false, false, false, true, false, true, false, false);
                    if(responseObject.has("required") && responseObject.getBoolean("required")){
                        projectFieldModel.setMandatory(true);
                    }
                    JSONObject schema = responseObject.getJSONObject("schema");
                    projectFieldModel.setId(Long.valueOf(schema.getInt("customId")));
                    projectFieldModel.setFieldType(schema.getString("type"));
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    if(schema.getString("type").equals("option") || schema.getString("type").equals("array")){
                        projectFieldModel.setDropDown(true);
                        projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                        // Multi-value custom kinds become multiselects with spaces removed from
                        // their name and key; user-based kinds are typed "multiuserpicker". Single
                        // selects send "<key>.id" so the chosen option id is what gets sent.
                        if(schema.getString("custom").contains("multiselect") || schema.getString("custom").contains("multiuserpicker") || schema.getString("custom").contains("multicheckboxes") || schema.getString("custom").contains("request-participants")){
                            projectFieldModel.setDropDown(false);
                            projectFieldModel.setMultiselect(true);
                            projectFieldModel.setIstext(false);
                            projectFieldModel.setFieldType("multiselect");
                            projectFieldModel.setDisplayName(projectFieldModel.getDisplayName().replace(" ", ""));
                            projectFieldModel.setKey(projectFieldModel.getKey().replace(" ", ""));
                            if(schema.getString("custom").contains("multiuserpicker") || schema.getString("custom").contains("request-participants")){
                                projectFieldModel.setFieldType("multiuserpicker");
                            }
                        }
                        else if(schema.getString("custom").contains("select")){
                            projectFieldModel.setApiParam_KeyFormat(responseObject.getString("key")+".id");
                        }
                        // Group-picker, organization and service-entity kinds get a null key so
                        // the caller leaves them out.
                        if(schema.getString("custom").contains("multigrouppicker") || schema.getString("custom").contains("customer-organizations") || schema.getString("custom").contains("service-entity")){
                            projectFieldModel.setKey(null);
                        }
                        if(responseObject.has("allowedValues") && !responseObject.getJSONArray("allowedValues").isEmpty()){
                            projectFieldModel = getNPFieldChoices(productName, projectFieldModel, responseObject.getJSONArray("allowedValues").toString(), "");
                        }
                    }
                    else if(schema.getString("type").equals("date")){
                        projectFieldModel.setIstext(false);
                        projectFieldModel.setDate(true);
                        projectFieldModel.setHaveTooltip(true);
                        projectFieldModel.setValuetype("string");
                        projectFieldModel.setToolTip(TPIConstants.getI18NUtil().getString("webclient.devices.customfields.date"));
                    }
                    else if(schema.getString("type").equals("datetime")){
                        projectFieldModel.setIstext(false);
                        projectFieldModel.setDateAndTime(true);
                        projectFieldModel.setHaveTooltip(true);
                        projectFieldModel.setValuetype("string");
                        projectFieldModel.setToolTip(TPIConstants.getI18NUtil().getString("webclient.jira.datetimetooltip"));
                    }
                    else if(schema.getString("custom").contains("textarea")){
                        projectFieldModel.setMultilinetext(true);
                        projectFieldModel.setIstext(false);
                        projectFieldModel.setFieldType("multiline");
                    }
                    else if(schema.getString("custom").contains("multiuserpicker")){
                        projectFieldModel.setMultiselect(true);
                        projectFieldModel.setIstext(false);
                    }
                    else if(schema.getString("custom").contains("textfield")){
                        projectFieldModel.setIstext(true);
                    }
                    else{
                        // Any other custom kind is given a null key and left out of the field
                        // list.
                        projectFieldModel.setKey(null);
                    }
                    projectFieldModel = setSelectedValues(projectFieldModel, selectedFields);
                    return projectFieldModel;
                }
            }

        }
        return npFieldsModel;
    }

    /**
     * Fills a field's choice list from a product response. For TPI_FRESHDESK it fills dropdowns,
     * multiselects and cascades. For TPI_JIRACLOUD it reads obj as an array and picks the id, key
     * and name members by field name or type. Exceptions are logged and rethrown.
     */
    public static CITInternalNPFieldParams getNPFieldChoices(String productName, CITInternalNPFieldParams npParams, Object obj, String issueID){
        try{
            if(productName.equalsIgnoreCase("TPI_FRESHDESK")){
                if(npParams.getDropDown() || npParams.getMultiselect())
                {
                    TPIModelList<JiraArrayModel> agentValuesModel = new TPIModelList<JiraArrayModel>();
                    // Agents and requesters come as an array of contacts: the id becomes the
                    // choice id, the contact name the label, and the email the key.
                    if(npParams.getFieldType().equalsIgnoreCase("default_agent") || npParams.getFieldType().equalsIgnoreCase("default_requester"))
                    {
                        JSONArray agentArray = new JSONArray(obj.toString());
                        for(int i=0; i<agentArray.length(); i++){
                            JSONObject agentObject = agentArray.getJSONObject(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            
                            if(agentObject.has("id"))
                            {
                                agentValueModel.setId(((Long) agentObject.get("id")).toString());
                            }
                            if(agentObject.has("contact") && agentObject.getJSONObject("contact").has("name"))
                            {
                                agentValueModel.setName(agentObject.getJSONObject("contact").getString("name"));
                            }
                            if(agentObject.has("contact") && agentObject.getJSONObject("contact").has("email"))
                            {
                                agentValueModel.setKey(agentObject.getJSONObject("contact").getString("email"));
                            }
                            
                            agentValuesModel.add(agentValueModel);
                        }
                    }
                    else if(!npParams.getFieldType().equalsIgnoreCase("default_company") && !npParams.getFieldType().equalsIgnoreCase("default_product") && !npParams.getFieldType().equalsIgnoreCase("default_group"))
                    {
                        JSONObject fieldObject = new JSONObject(obj.toString());
                        if(fieldObject.has("choices"))
                        {
                            JSONArray choicesArray = fieldObject.getJSONArray("choices");
                            for(int i=0; i<choicesArray.length(); i++)
                            {
                                JSONObject agentObject = choicesArray.getJSONObject(i);
                            JiraArrayModel choiceValueModel = new JiraArrayModel();
                                // A "label" overrides a "name". "value" is used as the id only
                                // when there is no "id", except for ticket types and custom
                                // dropdowns, where "value" always supplies the id sent to the API.
                                if(agentObject.has("id"))
                                {
                                    choiceValueModel.setId(((Integer) agentObject.get("id")).toString());
                                }
                                if(agentObject.has("name"))
                                {
                                    choiceValueModel.setName(agentObject.getString("name"));
                                }
                                if(agentObject.has("label"))
                                {
                                    choiceValueModel.setName(agentObject.getString("label"));
                                }
                                if(!agentObject.has("id") && agentObject.has("value"))
                                {
                                    choiceValueModel.setId(((Integer) agentObject.get("value")).toString());
                                }
                                if((npParams.getFieldType().equalsIgnoreCase("default_ticket_type") || npParams.getFieldType().equalsIgnoreCase("custom_dropdown")) && agentObject.has("value"))
                                {
                                    choiceValueModel.setId(agentObject.get("value").toString());
                                }
                                
                                agentValuesModel.add(choiceValueModel);
                            }
                        }
                    }
                    else
                    {
                        JSONArray agentArray = new JSONArray(obj.toString());
                        for(int i=0; i<agentArray.length(); i++)
                        {
                            JSONObject agentObject = agentArray.getJSONObject(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            
                            if(agentObject.has("id"))
                            {
                                agentValueModel.setId(((Long) agentObject.get("id")).toString());
                            }                        
                            if(agentObject.has("name"))
                            {
                                agentValueModel.setName(agentObject.getString("name"));
                            }
                            
                            agentValuesModel.add(agentValueModel);
                        }
                    }
                    // The list goes to the dropdown slot when the field is a dropdown, and to the
                    // multiselect slot otherwise.
                    if(npParams.getDropDown())
                    {
                        npParams.setDropDownList(agentValuesModel);
                    }
                    else if(npParams.getMultiselect())
                    {
                        npParams.setMultiselectList(agentValuesModel);
                    }
                                        
                }
                else if(npParams.getCascadeField())
                {
                    // Cascade choices are read recursively, so each option keeps its nested child
                    // options.
                    JSONObject cascaseField = new JSONObject(obj.toString());
                    JSONArray choicesArray = cascaseField.getJSONArray("choices");
                    npParams.setCascadeLists(getFieldChoices(choicesArray));
                } 
            } 
            else if(productName.equalsIgnoreCase("TPI_JIRACLOUD")){
                TPIModelList<JiraArrayModel> agentValuesModel = new TPIModelList<JiraArrayModel>();
                //pass string to array
                JSONArray jsonArray = new JSONArray(obj.toString());
                // The branch is chosen by the field's display name, which must match the names
                // given in getNPParamModelFromResponse exactly.
                if(npParams.getDisplayName().equals("Projects")){
                    if(!jsonArray.isEmpty()){                        
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject tempObject = (JSONObject) jsonArray.get(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            //Project does not have accountId, so putting id in id
                            agentValueModel.setId((String) tempObject.get("id"));
                            // A project uses its key as the choice key and its name as the label.
                            agentValueModel.setKey((String) tempObject.get("key"));
                            agentValueModel.setName((String) tempObject.get("name"));
                            agentValuesModel.add(agentValueModel);
                        }
                        npParams.setDropDownList(agentValuesModel);
                    }
                }
                else if(npParams.getDisplayName().equals("Issues Types") || npParams.getDisplayName().equals("FixVersions") || npParams.getDisplayName().equals("Priority") || npParams.getDisplayName().equals("Components") || npParams.getDisplayName().equals("versions")){
                    if(!jsonArray.isEmpty()){
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject tempObject = (JSONObject) jsonArray.get(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            //sub-task issue types are skipped
                            if(npParams.getDisplayName().equals("Issues Types") && ((Boolean) tempObject.get("subtask"))){
                                // Sub-task issue types are skipped so only top-level issue types
                                // can be chosen.
                                continue;
                            }
                            //Priority,Issue Types do not have accountId, so putting id in id
                            agentValueModel.setId((String) tempObject.get("id"));
                            // These choices use the name as both key and label. For components and
                            // versions, ids already in the stored selection are marked as
                            // selected.
                            agentValueModel.setKey((String) tempObject.get("name"));
                            agentValueModel.setName((String) tempObject.get("name"));
                            if(npParams.getDisplayName().equals("Components") || npParams.getDisplayName().equals("FixVersions") || npParams.getDisplayName().equals("versions")){
                                if(npParams.getSelectedValue() != ""){
                                    String selectedValue =  npParams.getSelectedValue();
                                    Boolean isSelected = setMultiSelectSelectedValue(selectedValue, agentValueModel.getId());
                                    if(isSelected){
                                        agentValueModel.setIsSelected(true);
                                    }
                                }
                            } 
                            agentValuesModel.add(agentValueModel);
                        }
                        npParams.setDropDownList(agentValuesModel);
                    }
                }
                else if(npParams.getDisplayName().equals("Assignee") || npParams.getDisplayName().equals("Reporter") || npParams.getFieldType().equals("multiuserpicker")){
                    if(!jsonArray.isEmpty()){
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject tempObject = (JSONObject) jsonArray.get(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            // User choices take accountId as the id, which is what multiuserpicker
                            // payloads send, and displayName as the key and label.
                            agentValueModel.setId((String) tempObject.get("accountId"));
                            agentValueModel.setKey((String) tempObject.get("displayName"));
                            agentValueModel.setName((String) tempObject.get("displayName"));
                            //If user selected any value previously, We need to set it to appear as selected for that we are using below code.
                            if(npParams.getMultiselect() && npParams.getSelectedValue() != ""){
                                String selectedValue =  npParams.getSelectedValue();
                                Boolean isSelected = setMultiSelectSelectedValue(selectedValue, agentValueModel.getId());
                                if(isSelected){
                                    agentValueModel.setIsSelected(true);
                                }
                            } 
                            agentValuesModel.add(agentValueModel);
                        }
                        npParams.setDropDownList(agentValuesModel);
                    }
                }
                //Custom Drop down fields available for the given project does not have accountId, so putting id in id
                else if(npParams.getApiParam_KeyFormat().contains("customfield")){
                    if(!jsonArray.isEmpty()){
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject tempObject = (JSONObject) jsonArray.get(i);
                            JiraArrayModel agentValueModel = new JiraArrayModel();
                            agentValueModel.setId((String) tempObject.get("id"));
                            agentValueModel.setKey((String) tempObject.get("value"));
                            agentValueModel.setName((String) tempObject.get("value"));
                            if(npParams.getMultiselect() && npParams.getSelectedValue() != ""){
                                String selectedValue =  npParams.getSelectedValue();
                                Boolean isSelected = setMultiSelectSelectedValue(selectedValue, agentValueModel.getId());
                                if(isSelected){
                                    agentValueModel.setIsSelected(true);
                                }
                            } 
                            agentValuesModel.add(agentValueModel);
                        }
                        npParams.setDropDownList(agentValuesModel);
                    }
                }
                else if(npParams.getFieldType().equals("default_status") && issueID != ""){
                    JSONArray responseArray = new JSONArray(obj.toString());
                    JSONArray statuses = new JSONArray();
                    for(int i=0; i< responseArray.length(); i++){
                        JSONObject issueTypeObj = responseArray.getJSONObject(i);
                        if(issueID.equals(issueTypeObj.getString("id"))){
                            statuses = issueTypeObj.getJSONArray("statuses");
                            for(int j=0; j<statuses.length(); j++){
                                JSONObject status = statuses.getJSONObject(j);
                                JiraArrayModel agentValueModel = new JiraArrayModel();
                                //status name is used as id, key and name
                                agentValueModel.setId((String) status.get("name"));
                                agentValueModel.setKey((String) status.get("name"));
                                agentValueModel.setName((String) status.get("name"));
                                agentValuesModel.add(agentValueModel);
                            }
                            npParams.setDropDownList(agentValuesModel);
                            break;
                        }
                    }
                    
                } 
            }
            return npParams;
        }
        catch(Exception e){
            (TPIConstants.getDebugLogger()).log("CITInternal | Product Name : "+ productName +" | $$$ WebhookCIUtil getNPFieldChoices exception : "+ e);
            throw e;
        }
    }

    /**
     * Reports whether fieldId appears in a stored selection. The selection may be a JSON-style
     * array or a comma list: brackets and quotes are removed, then the text is split on commas and
     * trimmed. "[\"10\", \"11\"]" with fieldId "11" gives true. Null or blank input gives false,
     * and matching is exact and case-sensitive.
     */
    public static boolean setMultiSelectSelectedValue(String selectedValue, String fieldId){
        boolean isSelected = false;
        List<String> selectedIds = new ArrayList<String>();
        if(selectedValue == null || selectedValue.trim().isEmpty()){
            return isSelected;
        }
        selectedValue = selectedValue.trim()
                                    .replace("[", "")
                                    .replace("]", "")
                                    .replace("\"", "");
        String[] ids = selectedValue.split(",");
        for (String id : ids) {
            selectedIds.add(id.trim());
        }
        if(selectedIds.contains(fieldId)){
            isSelected = true;
        }
        return isSelected;
    }

    /**
     * Recursively converts nested choices. "id" must be a JSON integer, "label" becomes the name,
     * "value" the value, and a non-empty "choices" array becomes the child list.
     */
    private static TPIModelList<JiraArrayModel> getFieldChoices(JSONArray choicesArray){
        TPIModelList<JiraArrayModel> nestedValuesModel = new TPIModelList<JiraArrayModel>();
        for(int i=0; i<choicesArray.length(); i++)
        {
            JSONObject choiceObject = choicesArray.getJSONObject(i);
            JiraArrayModel choiceValueModel = new JiraArrayModel();
            
            if(choiceObject.has("id"))
            {
                choiceValueModel.setId(((Integer) choiceObject.get("id")).toString());
            }                        
            if(choiceObject.has("label"))
            {
                choiceValueModel.setName(choiceObject.getString("label"));
            }
            if(choiceObject.has("value"))
            {
                choiceValueModel.setValue(choiceObject.getString("value"));
            }
            if(choiceObject.has("choices") && !choiceObject.getJSONArray("choices").isEmpty())
            {
                choiceValueModel.setChildValues(getFieldChoices(choiceObject.getJSONArray("choices")));
            }
            nestedValuesModel.add(choiceValueModel);
        }
        return nestedValuesModel;
    }
    
    /**
     * Restores a saved selection onto a field. A stored row matches when its sysId equals the
     * field's id as text and some operation is flagged on both the row and the field. If several
     * rows match, the last one wins. The field passed in is changed and returned.
     */
    public static CITInternalNPFieldParams setSelectedValues(CITInternalNPFieldParams field, TPIModelList<TPIRequestCustomFields> selectedFields){
        for(TPIModelInterface tpicustomfields : selectedFields)
        {
            TPIRequestCustomFields customfields = (TPIRequestCustomFields) tpicustomfields;
            if((field.getId().toString().equals(customfields.getSysId())))
            {
                if(((customfields.getCreate() && field.getCreate()) || (customfields.getUpdate() && field.getUpdate())) || (customfields.getClose() && field.getClose()) || (customfields.getReopen() && field.getReopen()))
                {
                    field.setSelectedValue(customfields.getValue());
                    field.setTpiCustomFieldsId(customfields.getRowId());
                }
            }
        }
        return field;
    }

    /**
     * Converts field JSON from the client into TPIRequestCustomFields. It renames members along
     * the way: "id" to sysId, "displayName" to column label, "key" to element, "selectedValue" to
     * value, "fieldType" to internal type, and "apiParam_KeyFormat" to the JSON path.
     * getCITInternalPayloadData and setSelectedValues read those names. Missing or empty members
     * keep the model's defaults.
     */
    public static TPIModelList<TPIRequestCustomFields> customFieldsArrayToModel(JSONArray jsonArray){
        TPIModelList<TPIRequestCustomFields> customFields = new TPIModelList<TPIRequestCustomFields>();
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject object = jsonArray.getJSONObject(i);
            TPIRequestCustomFields tpiRequestCustomFields = new TPIRequestCustomFields();  
            if(object.has("id") && !object.getString("id").isEmpty()){ 
                tpiRequestCustomFields.setSysId(object.getString("id"));
            } 
            if(object.has("displayName") && !object.getString("displayName").isEmpty()){ 
                tpiRequestCustomFields.setColumnLabel(object.getString("displayName"));
            } 
            if(object.has("key") && !object.getString("key").isEmpty()){
                tpiRequestCustomFields.setElement(object.getString("key"));
            }  
            if(object.has("selectedValue") && !object.getString("selectedValue").isEmpty()){
                tpiRequestCustomFields.setValue(object.getString("selectedValue"));
            }
            if(object.has("fieldType") && !object.getString("fieldType").isEmpty()){
                tpiRequestCustomFields.setInternalType(object.getString("fieldType"));
            }
            if(object.has("apiParam_KeyFormat") && !object.getString("apiParam_KeyFormat").isEmpty()){
                tpiRequestCustomFields.setApiRequestJsonFormatExpression(object.getString("apiParam_KeyFormat"));
            }
            if(object.has("valueType") && !object.getString("valueType").isEmpty()){
                tpiRequestCustomFields.setValueType(object.getString("valueType"));
            }            
            // The operation flags are read through toString(), so both JSON booleans and the
            // strings "true" or "false" are accepted. Any other text becomes false.
            if(object.has("isCreate") && !object.get("isCreate").toString().isEmpty()){
                tpiRequestCustomFields.setCreate(Boolean.valueOf(object.get("isCreate").toString()));
            }
            if(object.has("isUpdate") && !object.get("isUpdate").toString().isEmpty()){
                tpiRequestCustomFields.setUpdate(Boolean.valueOf(object.get("isUpdate").toString()));
            } 
            if(object.has("isClose") && !object.get("isClose").toString().isEmpty()){
                tpiRequestCustomFields.setClose(Boolean.valueOf(object.get("isClose").toString()));
            } 
            if(object.has("isReopen") && !object.get("isReopen").toString().isEmpty()){
                tpiRequestCustomFields.setReopen(Boolean.valueOf(object.get("isReopen").toString()));
            }
            customFields.add(tpiRequestCustomFields);
        }
           
        return customFields;
    }

    /**
     * Masks secrets in text before it is logged or saved for audit. The JSON pattern runs first,
     * then the key=value pattern. Null is returned as null. `{"token": "abc"}` becomes
     * `{"token":"****"}`, and `user=a&password=b` becomes `user=a&password=****`.
     */
    public static String maskSensitiveBodyContent(String bodyContent){
        if(bodyContent == null){
            return null;
        }
        try{
            String maskedContent = bodyContent.replaceAll(SENSITIVE_JSON_FIELD_PATTERN, "\"$1\":\"****\"");
            // The key=value pass does not touch masked JSON members, because a quote rather than
            // "=" follows their names.
            maskedContent = maskedContent.replaceAll(SENSITIVE_KV_FIELD_PATTERN, "$1=****");
            return maskedContent;
        }
        catch(Exception ex){
            (TPIConstants.getDebugLogger()).log("WebhookCIUtil | maskSensitiveBodyContent :  Issue occured while masking the body content" + ex.getMessage());
            // If masking fails, a fixed placeholder is returned instead of the original, so
            // unmasked content is not passed on.
            return "[REDACTED - payload masking failed]";
        }
    }

}
