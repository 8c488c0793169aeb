/*
 * Collects the shared literals for the integration code: HTTP method names, the keys that identify
 * each webhook action, the type, name and value strings for webhook property rows, severity
 * labels, table column lists and product keys. Each column list is paired with an encrypted list,
 * and every encrypted name also appears in its available list, so the encrypted names pick out
 * which of those columns hold secret values. The class holds only static fields and has no
 * behaviour.
 */
package com.me.apm.integrations.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomIntegrationConstants {
   
    /**
     * HTTP method names in the upper-case form the protocol uses, so they can be passed straight
     * to a request as its method.
     */
    public static final String GET_METHOD = "GET"; //No I18N
    public static final int TIMEOUT = 100;
	public static final String POST_METHOD = "POST";//NO I18N
	public static final String PUT_METHOD = "PUT";//NO I18N
	public static final String DELETE_METHOD = "DELETE";//NO I18N
	public static final String PATCH_METHOD = "PATCH";//NO I18N
	public static final String HEAD_METHOD = "HEAD";//NO I18N

	/**
	 * Each of the four webhook actions (add, update, close, reopen) has a URL key here and an ID
	 * key in the next group, listed in the same order.
	 */
	public static final String ADDWEBHOOK_URL = "addWebhookUrl";//NO I18N
	public static final String UPDATEWEBHOOK_URL = "updateWebhookUrl";//NO I18N
	public static final String CLOSEWEBHOOK_URL = "closeWebhookUrl";//NO I18N
	public static final String REOPENWEBHOOK_URL = "reopenWebhookUrl";//NO I18N

	public static final String ADDWEBHOOK_ID = "addWebhookId";//NO I18N
	public static final String UPDATEWEBHOOK_ID = "updateWebhookId";//NO I18N
	public static final String CLOSEWEBHOOK_ID = "closeWebhookId";//NO I18N
	public static final String REOPENWEBHOOK_ID = "reopenWebhookId";//NO I18N

	public static final String WEBHOOK_ID ="webhookId";
	/**
	 * These values go in the TYPE column of a webhook property row; the three request body types
	 * tell a url-encoded body, a multipart form-data body and a raw body apart.
	 */
	public static final String WEBHOOKPROPS_TYPE_HEADER = "header";//NO I18N
	public static final String WEBHOOKPROPS_TYPE_AUTHENTICATION = "authentication";//NO I18N
	public static final String WEBHOOKPROPS_TYPE_REQUESTBODY_URLENCODED = "form-urlencoded";//NO I18N
	public static final String WEBHOOKPROPS_TYPE_REQUESTBODY_FORMDATA = "form-data";//NO I18N
	public static final String WEBHOOKPROPS_TYPE_REQUESTBODY_RAW = "raw";//NO I18N

	/**
	 * These values go in the NAME column; Content-Type and User-Agent are standard HTTP header
	 * names, and the values below are standard media types for the Content-Type header.
	 */
	public static final String WEBHOOKPROPS_NAME_CONTENTTYPE = "Content-Type";//NO I18N
	public static final String WEBHOOKPROPS_NAME_OAUTH = "Oauth";//NO I18N
	public static final String WEBHOOKPROPS_NAME_BODYCONTENT = "Body-Content";//NO I18N
	public static final String WEBHOOKPROPS_NAME_USERAGENT  = "User-Agent";//NO I18N

	public static final String WEBHOOKPROPS_VALUE_APPLICATIONJSON = "application/json";//NO I18N
	public static final String WEBHOOKPROPS_VALUE_MULTIPARTFORMDATA = "multipart/form-data";//NO I18N

	/**
	 * Severity labels are capitalised words, so string comparisons against them are
	 * case-sensitive.
	 */
	public static final String SEVERITY_CRITICAL = "Critical";//NO I18N
	public static final String SEVERITY_WARNING = "Warning";//NO I18N
	public static final String SEVERITY_CLEAR = "Clear";//NO i18N
	public static final String SEVERTIY_UP = "Up";//NO i18N
	public static final String SEVERITY_DOWN = "Down";//NO i18N	
	
	public static final String AM_OAUTHPROVIDER_TABLE = "AM_OAUTHPROVIDER";//NO I18N
	/**
	 * The encrypted list on the next line names two of these nine columns, the access token and
	 * the refresh token.
	 */
	public static final String[] AM_OAUTHPROVIDER_AVAILABLE_COLUMNS = {"PROVIDERID","PROVIDERNAME","GRANTTYPE","ACCESSTOKEN","ACCESSTOKENEXP","REFRESHTOKEN","REQAUTHMETHOD","REQAUTHPARAMS","STATUS"};//NO I18N
	public static final String[] AM_OAUTHPROVIDER_ENCRYPTED_COLUMNS = {"ACCESSTOKEN","REFRESHTOKEN"};	
	
	/**
	 * Only the VALUE column of a webhook property row is listed as encrypted.
	 */
	public static final String[] WEBHOOKPROPS_AVAIALBLE_COLUMNS = {"ID","WEBHOOKID","TYPE","NAME","VALUE"};	//NO I18N
	public static final String[] WEBHOOKPROPS_ENCRYPTED_COLUMNS = {"VALUE"};	
	
	/**
	 * Of these fourteen columns, the next line marks just APIKEY and PASSWORD as encrypted.
	 */
	public static final String[] TPISETTINGS_AVAILABLE_COLUMNS = {"ID","PRODUCTNAME","SERVERURL","USERNAME","PASSWORD","APIKEY","OPMHOSTURL","ASSET_PERMISSION","USER_PERMISSION","INCIDENT_PERMISSION","OPMINSTANCEID","STATUS","CONSENTSTATUS","LASTUPDATEDTIME"};//NO I18N
	public static final String[] TPISETTINGS_ENCRYPTED_COLUMNS = {"APIKEY","PASSWORD"};
	
	public static final String CIT_FIELDS_STORAGE_KEY = "citFields";
	public static final String TPI_FRESHDESK = "TPI_FRESHDESK";
	public static final String TPI_PAGERDUTY = "TPI_PAGERDUTY";
	public static final String TPI_JIRACLOUD = "TPI_JIRACLOUD";
	/**
	 * The list is wrapped as unmodifiable, so add or set calls on it throw
	 * UnsupportedOperationException; it holds only the first of the three product keys above, so a
	 * contains check is true for that key alone.
	 */
	public static final List<String> CIT_HELPDESK_PRODUCTS = Collections.unmodifiableList(Arrays.asList(TPI_FRESHDESK));
}
