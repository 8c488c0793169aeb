/*
 * Reads and writes custom integration templates and the rows tied to them, going through the DB
 * handler taken from the service argument and translating between model objects and maps keyed by
 * upper-case column names. Writes build a data map, dropping blank text and non-positive ids, and
 * hand it with a criteria map to the handler's add, update or delete call. Reads walk each
 * returned row's entries and copy the recognised columns into a CustomIntegration, Webhook,
 * WebhookProps list, JSON value or map. getWebhookData calls getAllWebhookProps so a webhook comes
 * back with its properties, and both turn any failure into a TPIException. All methods are static
 * and keep no state between calls.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method gets its database access and loggers from the TPIService or WebhookService passed
 * in, so the caller decides which handler is used.
 */
public class WebhookCIDao {

    /**
     * addCustomIntegration.
     *
     * @return boolean true
     */
    public static boolean addCustomIntegration(CustomIntegration customIntegration, TPIService service) {
    	// Optional text columns go in only when non-null and non-empty, and webhook id columns
    	// only when positive, so a zero or negative webhook id is left out of the inserted row
    	// rather than stored.
    	Map<String, Object> customIntegrationData = new HashMap<>();
		if(customIntegration.getTemplateName() != null && !customIntegration.getTemplateName().equals("")) {
			customIntegrationData.put("TEMPLATENAME", customIntegration.getTemplateName());
		}
		if(customIntegration.getTemplateType() != null && !customIntegration.getTemplateType().equals("")) {
			customIntegrationData.put("TEMPLATETYPE", customIntegration.getTemplateType());
		}
		if(customIntegration.getTemplateDescription() != null && !customIntegration.getTemplateDescription().equals("")) {
			customIntegrationData.put("TEMPLATEDESCRIPTION", customIntegration.getTemplateDescription());
		}

		if(customIntegration.getAddwebhookId() != null && customIntegration.getAddwebhookId() > 0) {
			customIntegrationData.put("ADDWEBHOOKID", customIntegration.getAddwebhookId());
		}
		if(customIntegration.getUpdateWebhookId() != null && customIntegration.getUpdateWebhookId() > 0) {
			customIntegrationData.put("UPDATEWEBHOOKID", customIntegration.getUpdateWebhookId());
		}
		if(customIntegration.getCloseWebhookId() != null && customIntegration.getCloseWebhookId() > 0) {
			customIntegrationData.put("CLOSEWEBHOOKID", customIntegration.getCloseWebhookId());
		}
		if(customIntegration.getReopenWebhookId() != null && customIntegration.getReopenWebhookId() > 0) {
			customIntegrationData.put("REOPENWEBHOOKID", customIntegration.getReopenWebhookId());
		}
		if(customIntegration.getExpression() != null && !customIntegration.getExpression().equals("")) {
			customIntegrationData.put("EXPRESSION", customIntegration.getExpression());
		}
		// REOPENDAYS is the one column always written: null, zero or negative becomes 0. For
		// example, reopenDays = -3 stores 0 and reopenDays = 7 stores 7. The cast keeps the
		// default a Long, the same type as a positive input.
		if(customIntegration.getReopenDays() != null && customIntegration.getReopenDays() > 0) {
			customIntegrationData.put("REOPENDAYS", customIntegration.getReopenDays());
		} else {
			customIntegrationData.put("REOPENDAYS", (long) 0);	
		}

		/** Installing CI */
		service.getDBHandler().addRecord("CITemplate", customIntegrationData, service);
		// True is returned unconditionally once addRecord returns, so this value does not report
		// whether a row was inserted.
		return true;
    }

    /**
     * updateCustomIntegration.
     *
     * @return boolean true
     */
    public static boolean updateCustomIntegration(CustomIntegration customIntegration, TPIService service) {
    	
    	Map<String, Object> customIntegrationData = new HashMap<>();
    	// The update runs only when templateId is non-null and not 0; a negative id passes this
    	// test and becomes the criteria value. Otherwise nothing is written and true is still
    	// returned.
    	if(customIntegration.getTemplateId() != null && customIntegration.getTemplateId() != 0){
    		
    		Map<String, Object> customIntegrationCriteria = new HashMap<>();
    		customIntegrationCriteria.put("TEMPLATEID", customIntegration.getTemplateId());
    		
    		// Same filtering as addCustomIntegration: only non-blank text and positive ids are put
    		// in the map handed to updateRecord.
    		if(customIntegration.getTemplateName() != null && !customIntegration.getTemplateName().equals("")) {
    			customIntegrationData.put("TEMPLATENAME", customIntegration.getTemplateName());
    		}
    		if(customIntegration.getTemplateType() != null && !customIntegration.getTemplateType().equals("")) {
    			customIntegrationData.put("TEMPLATETYPE", customIntegration.getTemplateType());
    		}
    		if(customIntegration.getTemplateDescription() != null && !customIntegration.getTemplateDescription().equals("")) {
    			customIntegrationData.put("TEMPLATEDESCRIPTION", customIntegration.getTemplateDescription());
    		}

    		if(customIntegration.getAddwebhookId() != null && customIntegration.getAddwebhookId() > 0) {
    			customIntegrationData.put("ADDWEBHOOKID", customIntegration.getAddwebhookId());
    		}
    		if(customIntegration.getUpdateWebhookId() != null && customIntegration.getUpdateWebhookId() > 0) {
    			customIntegrationData.put("UPDATEWEBHOOKID", customIntegration.getUpdateWebhookId());
    		}
    		if(customIntegration.getCloseWebhookId() != null && customIntegration.getCloseWebhookId() > 0) {
    			customIntegrationData.put("CLOSEWEBHOOKID", customIntegration.getCloseWebhookId());
    		}
    		if(customIntegration.getReopenWebhookId() != null && customIntegration.getReopenWebhookId() > 0) {
    			customIntegrationData.put("REOPENWEBHOOKID", customIntegration.getReopenWebhookId());
    		}
    		if(customIntegration.getExpression() != null && !customIntegration.getExpression().equals("")) {
    			customIntegrationData.put("EXPRESSION", customIntegration.getExpression());
    		}
    		// REOPENDAYS is always in the update map, so an update whose reopenDays is null or not
    		// positive writes 0. For example, a request carrying only a new template name also
    		// sets REOPENDAYS to 0.
    		if(customIntegration.getReopenDays() != null && customIntegration.getReopenDays() > 0) {
    			customIntegrationData.put("REOPENDAYS", customIntegration.getReopenDays());
    		} else {
    			customIntegrationData.put("REOPENDAYS", (long) 0);	
    		}

    		/** Updating CI */
			service.getDBHandler().updateRecord("CITemplate", customIntegrationData, customIntegrationCriteria, service);
    	}
    	
		return true;
    }

    /**
     * Updating CI Template for any internal integration reopenDays
     */
    public static boolean updateCITReopenDaysForInternalInteg(Long integrationId, Long reopenDays, TPIService service) {
    	Map<String, Object> customIntegrationData = new HashMap<>();
    	// A null integrationId skips both the log line and the update.
    	if(integrationId != null){
    		
    		Map<String, Object> customIntegrationCriteria = new HashMap<>();
    		customIntegrationCriteria.put("TEMPLATEID", integrationId);
    		// Unlike the other two writers, zero is accepted here (reopenDays >= 0), so the reopen
    		// period can be set back to 0. A null or negative value leaves the data map empty, and
    		// that empty map is still handed to updateRecord.
    		if(reopenDays != null && reopenDays >= 0) {
    			customIntegrationData.put("REOPENDAYS", reopenDays);
    		}
    		
    		// Logged every time, not only when debug logs are enabled.
    		TPIConstants.getDebugLogger().log("CITInternal | WebhookCIDao updateCITReopenDaysForInternalInteg | integrationId : "+integrationId+" | reopenDays : "+reopenDays);
    		
    		/** Updating CI */
			service.getDBHandler().updateRecord("CITemplate", customIntegrationData, customIntegrationCriteria, service);
    	}
		// True is returned whether or not integrationId was null.
		return true;
    }

    /**
     * getCustomIntegration.
     * @return CustomIntegration
     */
    public static CustomIntegration getCustomIntegration(Long integrationId, TPIService service) {
    	// Read once so each column branch below checks a local flag.
    	boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    	List<Map<String, Object>> customIntegrationData;
    	Map<String, Object> customIntegrationCriteria = new HashMap<>();
    	customIntegrationCriteria.put("TEMPLATEID", integrationId);
    	
    	// Rows are matched on TEMPLATEID alone. The loop copies each recognised column, so if
    	// several rows came back the last row's values win; with no rows the result carries only
    	// the templateId set next.
    	customIntegrationData = service.getDBHandler().queryRecordWithCriteria("CITemplate", customIntegrationCriteria, service);
    	CustomIntegration customIntegration = new CustomIntegration();
    	// The id comes from the argument, not from a column, because TEMPLATEID is not among the
    	// columns copied below.
    	customIntegration.setTemplateId(integrationId);
    	
    	for (Map<String, Object> rowList : customIntegrationData) {
    		for (Entry<String, Object> column : rowList.entrySet()) {
    			if(column.getKey().equals("ADDWEBHOOKID") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : addWebhookID : "+column.getValue().toString());
    				}
    				// Numbers go through toString and Long.valueOf, so the column may come back as
    				// any numeric type or as a numeric string; a non-numeric value throws
    				// NumberFormatException out of this method.
    				customIntegration.setAddwebhookId(Long.valueOf(column.getValue().toString()));
    			}
    			else if(column.getKey().equals("UPDATEWEBHOOKID") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : updateWebhookId : "+column.getValue().toString());
    				}
    				customIntegration.setUpdateWebhookId(Long.valueOf(column.getValue().toString()));
    			}
    			else if(column.getKey().equals("CLOSEWEBHOOKID") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : closeWebhookId : "+column.getValue().toString());
    				}
    				customIntegration.setCloseWebhookId(Long.valueOf(column.getValue().toString()));
    			}
    			else if(column.getKey().equals("REOPENWEBHOOKID") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : reopenWebhookId : "+column.getValue().toString());
    				}
    				customIntegration.setReopenWebhookId(Long.valueOf(column.getValue().toString()));
    			}
    			else if(column.getKey().equals("TEMPLATENAME") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : templateName : "+column.getValue().toString());
    				}
    				customIntegration.setTemplateName(column.getValue().toString());
    			}
    			else if(column.getKey().equals("TEMPLATETYPE") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : templateType : "+column.getValue().toString());
    				}
    				customIntegration.setTemplateType(column.getValue().toString());
    			}
    			else if(column.getKey().equals("TEMPLATEDESCRIPTION") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : templateDesc : "+column.getValue().toString());
    				}
    				customIntegration.setTemplateDescription(column.getValue().toString());
    			}
    			else if(column.getKey().equals("EXPRESSION") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : expression : "+column.getValue().toString());
    				}
    				customIntegration.setExpression(column.getValue().toString());
    			}
    			else if(column.getKey().equals("REOPENDAYS") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : reopenDays : "+column.getValue().toString());
    				}
    				customIntegration.setReopenDays(Long.valueOf(column.getValue().toString()));
    			}
				else if(column.getKey().equals("ISINTERNAL") && column.getValue() != null ) {
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getCustomIntegration : isInternal : "+column.getValue().toString());
					}
					// Boolean.parseBoolean yields true only for the text "true" in any letter
					// case; any other value, for example 1, gives false.
					customIntegration.setInternal(Boolean.parseBoolean(column.getValue().toString()));
				}
    			
    		}
    	}
    	return customIntegration;
    }
    
    /**
     * Returns one JSON object per CITemplate row. Keys are renamed, for example
     * TEMPLATEDESCRIPTION becomes templateDesc, and values become strings except isInternal, which
     * is stored as a Boolean.
     */
    public static JSONArray getAllCustomIntegration(String templateType, Boolean isInternal, TPIService service){
    	boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    	List<Map<String, Object>> customIntegrationData = new ArrayList<>();
    	Map<String, Object> customIntegrationCriteria = new HashMap<>();
		// templateType filters only when isInternal is given. With isInternal null every
		// CITemplate row is read and templateType is ignored, so ("x", null) returns templates of
		// every type.
		if(isInternal != null) {
			customIntegrationCriteria.put("ISINTERNAL", isInternal);
			if(templateType != null && !templateType.isEmpty()){
				customIntegrationCriteria.put("TEMPLATETYPE", templateType);
			}
			customIntegrationData = service.getDBHandler().queryRecordWithCriteria("CITemplate", customIntegrationCriteria, service);
		}else {
			customIntegrationData = service.getDBHandler().queryRecord("CITemplate", service);
		}
    	// Rows map to array entries one for one, so a row with none of the recognised columns
    	// still adds an empty object.
    	JSONArray allIntegrations = new JSONArray();
    	JSONObject integrationObject;
    	for(Map<String, Object> rowList: customIntegrationData) {
    		integrationObject = new JSONObject();
    		for(Entry<String, Object> column: rowList.entrySet()) {
    			if(column.getKey().equals("TEMPLATEID") && column.getValue() != null ) {
    				if(isDebugLogsEnabled) {
    					TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getAllCustomIntegration : templateId : "+column.getValue());
    				}
    				integrationObject.put("templateId", column.getValue().toString());
				} else if(column.getKey().equals("TEMPLATENAME") && column.getValue() != null ) {
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getAllCustomIntegration : templateName : "+column.getValue());
					}
					integrationObject.put("templateName", column.getValue().toString());
				} else if(column.getKey().equals("TEMPLATETYPE") && column.getValue() != null ) {
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getAllCustomIntegration : templateType : "+column.getValue());
					}
					integrationObject.put("templateType", column.getValue().toString());
				} else if(column.getKey().equals("TEMPLATEDESCRIPTION") && column.getValue() != null ) {
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getAllCustomIntegration : templateDesc : "+column.getValue());
					}
					integrationObject.put("templateDesc", column.getValue().toString());
				} else if(column.getKey().equals("ISINTERNAL") && column.getValue() != null) {
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("CI Template : WebhookCIDao getAllCustomIntegration : isInternal : "+column.getValue());
					}
					integrationObject.put("isInternal", Boolean.valueOf(column.getValue().toString()));
				}

    			// This check runs after each column rather than once per row. displayName is added
    			// as soon as templateName has been copied and is re-put with the same value on
    			// later columns. A name absent from PRODUCTNAME_VS_DISPLAYNAME gets no displayName
    			// key.
    			if(integrationObject.has("templateName") && WebhookConstants.PRODUCTNAME_VS_DISPLAYNAME.containsKey(integrationObject.get("templateName").toString())) {
    				integrationObject.put("displayName", WebhookConstants.PRODUCTNAME_VS_DISPLAYNAME.get(integrationObject.get("templateName").toString()));
				}
    		}
    		allIntegrations.put(integrationObject);
    	}
    	return allIntegrations;
    }

    /**
     * deleteCustomIntegration.
     * @return boolean true
     */
    public static boolean deleteCustomIntegration(Long integrationId, TPIService service) {

    	// Deletes by TEMPLATEID only; true is returned once deleteRecord returns.
    	Map<String, Object> customIntegrationCriteria = new HashMap<>();
    	customIntegrationCriteria.put("TEMPLATEID", integrationId);
			service.getDBHandler().deleteRecord("CITemplate", customIntegrationCriteria, service);
    	
    	return true;
    }

    /**
     * deleteCustomFieldsTable.
     * @return boolean true
     */
    public static boolean deleteCustomFieldsTable(String productName, TPIService service) {
    	// Removes the TPICustomFields rows whose PRODUCTNAME equals the argument. The start and
    	// end lines are logged every time.
    	TPIConstants.getDebugLogger().log("CIT Internal : WebhookCIDao deleteCustomFieldsTable  starts| "+productName);
    	Map<String, Object> customFieldsCriteria = new HashMap<>();
    	customFieldsCriteria.put("PRODUCTNAME", productName);
    	service.getDBHandler().deleteRecord("TPICustomFields", customFieldsCriteria, service);
    	TPIConstants.getDebugLogger().log("CIT Internal : WebhookCIDao deleteCustomFieldsTable  ends| "+productName);
    	return true;
    	
    }
    
    /**
     * deleteCustomFieldsTableForNPIs.
     * @return boolean true
     */
    public static boolean deleteCustomFieldsTableForNPIs(Long npId, String productName, TPIService service) {
    	// The start line is logged even when npId is invalid and nothing is deleted.
    	TPIConstants.getDebugLogger().log("CITInternal | Product Name : "+productName+" : WebhookCIDao deleteCustomFieldsTableForNPIs starts | npId : "+npId);
    	// Only a positive npId deletes, and then only rows matching both PROFILEID and
    	// PRODUCTNAME. A null or non-positive npId returns false, which tells the caller that no
    	// delete ran.
    	if(npId != null && npId > 0){
    		
    		Map<String, Object> customFieldsCriteria = new HashMap<>();
    		customFieldsCriteria.put("PROFILEID", npId);
    		customFieldsCriteria.put("PRODUCTNAME", productName);
    		service.getDBHandler().deleteRecord("TPICustomFields", customFieldsCriteria, service);
    		TPIConstants.getDebugLogger().log("CITInternal | Product Name : "+productName+" : WebhookCIDao deleteCustomFieldsTableForNPIs ends | npId : "+npId);
    		return true;
    	}
    	return false;
    }

    /**
     * deleteWebhook.
     * @return boolean true
     */
    public static boolean deleteWebhook(Long webhookId, TPIService service) {

    		// WebHookSettings rows are keyed by ID here, while WebHookProps rows refer to a
    		// webhook through WEBHOOKID. This criteria targets only the settings row.
    		Map<String, Object> webhookCriteria = new HashMap<>();
    		webhookCriteria.put("ID", webhookId);
			service.getDBHandler().deleteRecord("WebHookSettings", webhookCriteria, service);
    	
    	return true;
    }

    /**
     * addProfileMapping.
     */
    public static boolean addProfileMapping(String feature, Long templateId, Long profileId, TPIService service) {
    	// The feature name is first resolved to its FEATUREID in CITemplateFeatures. featureId
    	// starts at 0 and stays 0 when no row, or no non-null FEATUREID, comes back.
    	Map<String, Object> featureCriteria = new HashMap<>();
    	featureCriteria.put("FEATURE", feature);
    		
    	List<Map<String, Object>> ciFeatureData = service.getDBHandler().queryRecordWithCriteria("CITemplateFeatures", featureCriteria, service);
    	Long featureId = 0L;
    	
    	// If several rows share the feature name, the last one read sets featureId.
    	for(Map<String, Object> rowList: ciFeatureData) {
    		for(Entry<String, Object> column: rowList.entrySet()) {
    			if(column.getKey().equals("FEATUREID") && column.getValue() != null) {
    				featureId = Long.valueOf(column.getValue().toString());
    			}
    		}
    	}
    	Map<String, Object> mappingData =  new HashMap<>();
    	// A mapping row is added only for a found feature. TEMPLATEID and TRIGGERINGPROFILEID are
    	// included only when positive, so profileId = 0 inserts a row holding just FEATUREID and
    	// TEMPLATEID.
    	if(featureId > 0) {
    		mappingData.put("FEATUREID", featureId);
    		if(templateId != null && templateId > 0) {
    			mappingData.put("TEMPLATEID", templateId);
    		}
    		if(profileId != null && profileId > 0) {
    			mappingData.put("TRIGGERINGPROFILEID", profileId);
    		}
			service.getDBHandler().addRecord("CITemplateVsActionProfileMapping", mappingData, service);
    		
    		return true;
    	}
    	// False means the feature name matched nothing and no mapping row was added.
    	return false;
    }
    
    /**
     * getFeatureId.
     * @return Long featureId
     */
    public static Long getFeatureId(String feature, TPIService service) {
    	Map<String, Object> featureCriteria = new HashMap<>();
    	featureCriteria.put("FEATURE", feature);
    	Object featureId;
    	
    	// The handler gives back a single FEATUREID value; a null result becomes a null return,
    	// not 0, so callers must check for null.
    	featureId = service.getDBHandler().queryColumnRecordWithCriteria("CITemplateFeatures", featureCriteria, "FEATUREID", service);
    	
    	if(featureId != null) {
    		// toString then Long.valueOf accepts any numeric column type, or a numeric string.
    		return Long.valueOf(featureId.toString());
    	}
    	
    	return null;
    }

    /**
     * getTemplateId.
     * @return Long templateId
     */
    public static Long getTemplateId(Long citId, TPIService service) {
    	Map<String, Object> citIdCriteria = new HashMap<>();
    	// Looks up the mapping row by its CITMAPID key and returns its TEMPLATEID, or null when
    	// that value comes back null.
    	citIdCriteria.put("CITMAPID", citId);
    	Object templateId;
    	
    	templateId = service.getDBHandler().queryColumnRecordWithCriteria("CITemplateVsActionProfileMapping", citIdCriteria, "TEMPLATEID", service);
    	
    	if(templateId != null) {
    		return Long.valueOf(templateId.toString());
    	}
    	
    	return null;
    }
    
    /**
     * isOauthConfigured.
     * @return boolean true
     */
    public static boolean isOauthConfigured(long oauthId, TPIService service) {
    	boolean isConfigured = false;
    	
    	Map<String, Object> oauthIdCriteria = new HashMap<>();
    	// A configuration counts as present when at least one WebHookProps row has TYPE
    	// authentication, NAME Oauth and VALUE equal to oauthId. The webhook that owns the row is
    	// not part of the criteria.
    	oauthIdCriteria.put("TYPE", "authentication");
    	oauthIdCriteria.put("NAME", "Oauth");
    	oauthIdCriteria.put("VALUE", oauthId);
    	List<Map<String, Object>> OauthId;
    	
    	OauthId = service.getDBHandler().queryRecordWithCriteria("WebHookProps", oauthIdCriteria, service);
    	
    	if(!OauthId.isEmpty()) {
    		isConfigured = true;
    	}
    	return isConfigured;
    }

    /**
     * getWebhookAuthObj.
     * @return JSONObject authorization
     */
    public static JSONObject getWebhookAuthObj(Long webhookId, TPIService service) {
    	
    	JSONObject authObj = new JSONObject();
    	Map<String, Object> webhookIdCriteria = new HashMap<>();
    	// Every authentication row of the webhook is read, and each overwrites the same three
    	// keys. With several rows the object holds the last row's TYPE, NAME and VALUE under type,
    	// key and value; with none it is empty.
    	webhookIdCriteria.put("WEBHOOKID", webhookId);
    	webhookIdCriteria.put("TYPE","authentication");
    	List<Map<String, Object>> webhookAuth = service.getDBHandler().queryRecordWithCriteria("WebHookProps", webhookIdCriteria, service);
    	
    	for (Map<String, Object> rowList : webhookAuth) {
    		for (Entry<String, Object> column : rowList.entrySet()) {
    			if(column.getKey().equals("TYPE") && column.getValue() != null ) {
    				authObj.put("type", column.getValue().toString());
    			}
    			if(column.getKey().equals("NAME") && column.getValue() != null ) {
    				authObj.put("key", column.getValue().toString());
    			}
    			if(column.getKey().equals("VALUE") && column.getValue() != null ) {
    				authObj.put("value", column.getValue().toString());
    			}
    		}
    	}
    	return authObj;
    }

	/**
	 * getWebhookData.
	 * 
	 * @return Webhook
	 * 
	 */
	public static Webhook getWebhookData(Long webhookId, WebhookService service) throws TPIException {
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		Webhook webhook = new Webhook();
		try {
			Map<String, Object> webhookIdCriteria = new HashMap<>();
			webhookIdCriteria.put("ID", webhookId);
			// Reads the settings row by its ID.
			List<Map<String, Object>> WebhookParams = service.getDBHandler().queryRecordWithCriteria("WebHookSettings",
					webhookIdCriteria, service);

			for (Map<String, Object> rowList : WebhookParams) {
				for (Entry<String, Object> column : rowList.entrySet()) {
					if (column.getKey().equals("ID") && column.getValue() != null) {
						// These casts expect ID as a Long, URL, METHODTYPE and USERAGENT as
						// Strings and TIMEOUT as an Integer. Any other type throws
						// ClassCastException, which the catch below turns into a TPIException.
						webhook.setId((Long) column.getValue());
					}
					if (column.getKey().equals("URL") && column.getValue() != null) {
						webhook.setUrl((String) column.getValue());
					}
					if (column.getKey().equals("METHODTYPE") && column.getValue() != null) {
						webhook.setMethodType((String) column.getValue());
					}
					if (column.getKey().equals("USERAGENT") && column.getValue() != null) {
						webhook.setUserAgent((String) column.getValue());
					}
					if (column.getKey().equals("TIMEOUT") && column.getValue() != null) {
						webhook.setTimeOut((int) column.getValue());
					}
				}
			}
			// URL and user agent are logged here, but no properties; property logging, with its
			// authentication masking, is done in getAllWebhookProps.
			if (isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Webhook : getWebhookData : webhookId : " + webhookId);
				TPIConstants.getDebugLogger().log("Webhook : getWebhookData : URL : " + webhook.getUrl());
				TPIConstants.getDebugLogger().log("Webhook : getWebhookData : METHODTYPE : " + webhook.getMethodType());
				TPIConstants.getDebugLogger().log("Webhook : getWebhookData : USERAGENT : " + webhook.getUserAgent());
				TPIConstants.getDebugLogger().log("Webhook : getWebhookData : TIMEOUT : " + webhook.getTimeOut());
			}
			// Properties are fetched with the ID read from the row, not the webhookId argument. A
			// TPIException from that call is caught below, logged again and replaced by a new one
			// with the same codes.
			webhook.setWebhookProps(WebhookCIDao.getAllWebhookProps(webhook.getId(), service));
		} catch (Exception ex) {
			// Every failure is logged as a warning with the id and rethrown as a TPIException
			// built from the common_db_error entry and TPI_DB_ERROR_CODE, so callers see one error
			// type whatever went wrong.
			service.getTpilogerr().log(Level.WARNING,
					"TPI :: ERROR WHILE GETTING WEBHOOK WITH ID - " + webhookId + "\n" + ex);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), TPIConstants.TPI_DB_ERROR_CODE);
		}
		return webhook;
	}

	/**
	 * getAllWebhookProps.
	 * 
	 * @return List<WebhookProps>
	 *     
	 */
	public static List<WebhookProps> getAllWebhookProps(Long webhookId, WebhookService service) throws TPIException {
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		List<WebhookProps> props = new ArrayList<>();
		try {
			Map<String, Object> webhookIdCriteria = new HashMap<>();
			webhookIdCriteria.put("WEBHOOKID", webhookId);
			List<Map<String, Object>> WebhookParams = service.getDBHandler().queryRecordWithCriteria("WebHookProps",
					webhookIdCriteria, service);

			for (Map<String, Object> rowList : WebhookParams) {
				// Locals are reset for each row so a value from one row never carries into the
				// next.
				Long id = null;
				String type = null;
				String name = null;
				String value = null;
				for (Entry<String, Object> column : rowList.entrySet()) {
					if (column.getKey().equals("ID") && column.getValue() != null) {
						id = (Long) column.getValue();
					}
					if (column.getKey().equals("TYPE") && column.getValue() != null) {
						type = (String) column.getValue();
					}
					if (column.getKey().equals("NAME") && column.getValue() != null) {
						name = (String) column.getValue();
					}
					if (column.getKey().equals("VALUE") && column.getValue() != null) {
						value = (String) column.getValue();
					}
				}

				/*
				 * Not printing Webhook props Oauth name and Value as Oauth Name contains Code
				 * from OauthCode API and Value contains Details for Additional Oauth verfication.
				 * Since Both of them are some sort of credence's, so removing log to show
				 * them
				 */
				if (isDebugLogsEnabled) {
					// Authentication rows are logged only when NAME is Oauth, and then without
					// name or value. Authentication rows with any other name are not logged at
					// all; every other row is logged in full.
					if (type != null && type.equalsIgnoreCase("authentication")) {
						if (name != null && name.equalsIgnoreCase("Oauth")) {
							TPIConstants.getDebugLogger().log("Webhook : getAllWebhookProps | Id : " + id + " | type : "
									+ type);
						}
					} else {
						TPIConstants.getDebugLogger().log("Webhook : getAllWebhookProps | Id : " + id + " | type : "
								+ type + " | name : " + name + " | value : " + value);
					}
				}

				// A row with any of the four columns null is dropped, so the list can be shorter
				// than the row count. Each prop's webhook id is the argument, not a column.
				if (id != null && type != null && name != null && value != null) {
					WebhookProps prop = new WebhookProps(webhookId, id, type, name, value);
					props.add(prop);
				}
			}
		} catch (Exception ex) {
			service.getTpilogerr().log(Level.WARNING,
					"TPI :: ERROR WHILE GETTING WEBHOOK WITH ID - " + webhookId + "\n" + ex);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), TPIConstants.TPI_DB_ERROR_CODE);
		}
		return props;
	}

    
    /**
     * getNPFieldsAPIReqParamsFromDB.
     * @return Webhook data
     */
    public static Webhook getNPFieldsAPIReqParamsFromDB(Boolean isAPIId, String uniqueField, Long templateId, TPIService service) {
    	// Both lines are logged every time, unlike the per-column lines guarded by
    	// isDebugLogsEnabled.
    	TPIConstants.getDebugLogger().log("CITInternal $$$ WebhookCIDao getNPFieldsAPIReqParamsFromDB starts");
    	TPIConstants.getDebugLogger().log("CITInternal $$$ WebhookCIDao getNPFieldsAPIReqParamsFromDB | isAPIId : "+isAPIId+" | uniqueField : "+uniqueField+" | templateId : "+templateId);
    	boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    	Webhook reqParams = new Webhook();
    	try{
    		Map<String, Object> apiReqParamsCriteria = new HashMap<>();
    		Map<String, Object> clauseMap = new HashMap<>();
        	// TEMPLATEID always narrows the search, and isAPIId chooses the second criterion.
        	// isAPIId is unboxed, so a null value throws NullPointerException.
        	apiReqParamsCriteria.put("TEMPLATEID", templateId);
    		if(isAPIId){
    			// With isAPIId true, uniqueField is parsed as a number. A positive value such as
    			// "12" adds APIID = 12. Zero or a negative value such as "0" adds no APIID and
    			// instead builds an Orderby clause on APIID and a range clause of (1, 1). A
    			// non-numeric string throws NumberFormatException.
    			if(Long.valueOf(uniqueField) > 0){
    				apiReqParamsCriteria.put("APIID", Long.valueOf(uniqueField));
    			}
    			else{
    				Map<String, Boolean> clauseOrderMap = new HashMap<>();
    	    		clauseOrderMap.put("APIID", true);
    	    		clauseMap.put("Orderby", clauseOrderMap);
    	    		Map<Integer, Integer> clauseRangeMap = new HashMap<>();
    	    		clauseRangeMap.put(1, 1);
    	    		clauseMap.put("range", clauseRangeMap);
    			}
    		}
    		else{
    			// With isAPIId false, uniqueField is matched against FIELDTYPE as text.
    			apiReqParamsCriteria.put("FIELDTYPE", uniqueField);
    		}

    		List<Map<String, Object>> apiRequestParams = null;
    		// clauseMap is filled only on the non-positive APIID path, so whether it is empty
    		// picks between the plain criteria query and the clause query.
    		if(clauseMap.isEmpty()){
    			apiRequestParams = service.getDBHandler().queryRecordWithCriteria("CITFieldsAPIList", apiReqParamsCriteria, service);
    		}
    		else{
    			apiRequestParams = service.getDBHandler().queryRecordWithCriteriaAndClause("CITFieldsAPIList", apiReqParamsCriteria, clauseMap, service);
    		}
			
    		// Each column of each row is copied onto the same Webhook, so with several rows the
    		// later row's values overwrite the earlier ones.
    		for (Map<String, Object> rowList : apiRequestParams) {
    			for (Entry<String, Object> column : rowList.entrySet()) {
    				if(column.getKey().equals("APIID") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : ID : "+column.getValue().toString());
    					}
    					reqParams.setId(Long.valueOf(column.getValue().toString()));
    				}
    				else if(column.getKey().equals("URL") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : URL : "+column.getValue().toString());
    					}
    					reqParams.setUrl(column.getValue().toString());
    				}
    				else if(column.getKey().equals("METHODTYPE") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : METHODTYPE : "+column.getValue().toString());
    					}
    					reqParams.setMethodType(column.getValue().toString());
    				}
    				else if(column.getKey().equals("TIMEOUT") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : TIMEOUT : "+column.getValue().toString());
    					}
    					// TIMEOUT goes through toString and Integer.parseInt, unlike the direct
    					// cast in getWebhookData, so any numeric type or numeric string is
    					// accepted here.
    					reqParams.setTimeOut(Integer.parseInt(column.getValue().toString()));
    				}
    				else if(column.getKey().equals("ID_EXPRESSION") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : ID_EXPRESSION : "+column.getValue().toString());
    					}
    					reqParams.setNpAPIidExpression(column.getValue().toString());
    				}
    				else if(column.getKey().equals("KEY_EXPRESSION") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : KEY_EXPRESSION : "+column.getValue().toString());
    					}
    					reqParams.setNpAPIkeyExpression(column.getValue().toString());
    				}
    				else if(column.getKey().equals("LABEL_EXPRESSION") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : LABEL_EXPRESSION : "+column.getValue().toString());
    					}
    					reqParams.setNpAPIlabelExpression(column.getValue().toString());
    				}
    				else if(column.getKey().equals("DOLLARNAME") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : DOLLARNAME : "+column.getValue().toString());
    					}
    					reqParams.setNpAPIdollarName(column.getValue().toString());
    				}
    				else if(column.getKey().equals("APIPARAM_KEY") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : APIPARAM_KEY : "+column.getValue().toString());
    					}
    					reqParams.setNpAPIParamKey(column.getValue().toString());
    				}
    				else if(column.getKey().equals("GETALLFIELDS") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : GETALLFIELDS : "+column.getValue().toString());
    					}
    					// GETALLFIELDS must come back as a Boolean; for any other type the cast
    					// throws ClassCastException.
    					reqParams.setGetAllFields((boolean) column.getValue());
    				}
    				else if(column.getKey().equals("FIELDTYPE") && column.getValue() != null ) {
    					if(isDebugLogsEnabled) {
    						TPIConstants.getDebugLogger().log("CI Template internal : WebhookCIDao getNPFieldsAPIReqParamsFromDB : FIELDTYPE : "+column.getValue().toString());
    					}
    					reqParams.setFieldType(column.getValue().toString());
    				}
    			}
    		}
    	    TPIConstants.getDebugLogger().log("CITInternal $$$ WebhookCIDao getNPFieldsAPIReqParamsFromDB ends");
    	} catch (Exception e) {
    		// Any exception is logged and rethrown unchanged, so the caller receives the original
    		// NumberFormatException, ClassCastException or handler error.
    		TPIConstants.getDebugLogger().log("CITInternal | $$$ WebhookCIDao getNPFieldsAPIReqParamsFromDB exception : "+e);
    		throw e;
		}
    	// The Webhook serves as a holder for the API request parameters; fields with no matching
    	// column are left unset.
    	return reqParams;
    }
    
    public static String getProductName(Long templateId, TPIService service){
    	// Returns the TEMPLATENAME of the template with this id, as text.
    	Map<String, Object> productNameCriteria = new HashMap<>();
		productNameCriteria.put("TEMPLATEID", templateId);
		Object templateName = service.getDBHandler().queryColumnRecordWithCriteria("CITemplate", productNameCriteria, "TEMPLATENAME", service);
		return templateName.toString();
    }
    
    public static String getCITidForProductName(String productName, TPIService service){
    	// The reverse of getProductName: looks up TEMPLATEID by TEMPLATENAME and returns it as a
    	// String, not a Long.
    	Map<String, Object> productNameCriteria = new HashMap<>();
		productNameCriteria.put("TEMPLATENAME", productName);
		Object templateName = service.getDBHandler().queryColumnRecordWithCriteria("CITemplate", productNameCriteria, "TEMPLATEID", service);
		return templateName.toString();
    }
    
    public static Long getNPAPIDependentId(Long id, TPIService service){
    	// Follows CITFieldsAPIListMap from a source API id to its DEPENDENTAPIID, returning null
    	// when that value is null.
    	Map<String, Object> dependentIdCriteria = new HashMap<>();
		dependentIdCriteria.put("SOURCEAPIID", id);
		Object dependentId = service.getDBHandler().queryColumnRecordWithCriteria("CITFieldsAPIListMap", dependentIdCriteria, "DEPENDENTAPIID", service);
		if(dependentId != null) {
    		return Long.valueOf(dependentId.toString());
    	}
    	return null;
    }

	/**
	 * getCITInternalIntegBasedOnType
	 *
	 * @param type template type
	 * @return result : map of product name to whether it has TPI settings
	 **/
	public static HashMap getCITInternalIntegBasedOnType(String type, TPIService service) {
		// Raw map keyed by template name, with value true when a joined TPISettings row exists for
		// that product and false otherwise.
		HashMap map = new HashMap();
		String[] tables = {"CITemplate", "TPISettings"};

		TPIModelList<TPIJoinModel> joinList = new TPIModelList<>();
		TPIModelList<TPICriteriaModel> joinCriteriaList1 = new TPIModelList<>();
		// Join condition CITemplate.TEMPLATENAME = TPISettings.PRODUCTNAME, used in a left join so
		// templates without settings still come back, with null TPISettings columns.
		TPICriteriaModel joinCriteriaModel1 = new TPICriteriaModel("CITemplate", "TEMPLATENAME", new TPIColumnModel("TPISettings", "PRODUCTNAME"), 0, "");
		joinCriteriaList1.add(joinCriteriaModel1);
		TPIJoinModel joinModel = new TPIJoinModel("CITemplate", "TPISettings", joinCriteriaList1, TPIConstants.getLeftJoin());
		joinList.add(joinModel);

		TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
		// Both filters apply to CITemplate: TEMPLATETYPE equal to type, and ISINTERNAL true.
		TPICriteriaModel criteriaModel = new TPICriteriaModel("CITemplate", "TEMPLATETYPE", type,
				0, "");
		criteriaList.add(criteriaModel);
		TPICriteriaModel criteriaModel1 = new TPICriteriaModel("CITemplate", "ISINTERNAL", true,
				0, "");
		criteriaList.add(criteriaModel1);

		List<Map<String, Object>> citIntegrations = service.getDBHandler().joinTablesAndQueryRecordsWithCriteria(tables, criteriaList, joinList, service);
		// Joined column keys are prefixed with their table name, for example
		// CITemplate_TEMPLATENAME.
		for (Map<String, Object> rowList : citIntegrations) {
			for (Entry<String, Object> column : rowList.entrySet()) {
				// A template name is put as false only when not already present, while a non-null
				// PRODUCTNAME always puts true. Because the join ties PRODUCTNAME to TEMPLATENAME,
				// a joined template ends true whichever column comes first: A with settings gives
				// A=true, and B without settings gives B=false.
				if (column.getKey().equals("CITemplate_TEMPLATENAME") && column.getValue() != null
						&& !map.containsKey(column.getValue())) {
					map.put(column.getValue(), false);
				}
				if (column.getKey().equals("TPISettings_PRODUCTNAME") && column.getValue() != null) {
					map.put(column.getValue(), true);
				}
			}
		}
		return map;
	}
}
