package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.WebhookInvoker;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.WebhookCIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;

import java.beans.PropertyChangeEvent;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Custom integrations (webhooks): sends a webhook as its parameters describe, and runs the
 * template mapped to an action profile for an alarm: the add webhook for a new alarm of an entity,
 * update while it stays open, close when it clears, reopen when it comes back within the
 * template's reopen days. Each entity's open ticket is kept in CITemplateActionDetails.
 */
public class WebhookService extends TPIService {

    private static final String CLEAR = "clear";

    public WebhookService(TPIServiceFactoryModel factoryModel) {
        super(factoryModel);
    }

    @Override
    protected void construct() {
        // nothing beyond the HTTP clients the base class builds
    }

    @Override
    protected void destroy() {
        if (getHttpClient() != null) {
            getHttpClient().closeClient();
        }
        if (getHttpClientWithProxy() != null) {
            getHttpClientWithProxy().closeClient();
        }
    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent event) {
        // proxy changes are handled by TPIService
    }

    /**
     * Whether the URL is to be reached through the proxy: only with a proxy configured, and not
     * for a host in the excluded list.
     */
    public boolean isProxyRequired(String url, boolean proxyEnabled) {
        if (!proxyEnabled || url == null) {
            return proxyEnabled;
        }
        List<String> excluded = TPIConstants.proxyExcludedHosts;
        if (excluded == null || excluded.isEmpty()) {
            return true;
        }
        String host;
        try {
            host = URI.create(url.trim()).getHost();
        } catch (IllegalArgumentException e) {
            host = null;
        }
        for (String excludedHost : excluded) {
            String pattern = excludedHost == null ? "" : excludedHost.trim();
            if (pattern.isEmpty()) {
                continue;
            }
            if (host != null && (host.equalsIgnoreCase(pattern) || (pattern.startsWith("*") && host.endsWith(pattern.substring(1))))) {
                return false;
            }
            if (host == null && url.contains(pattern)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the webhook with its method and body kind (form-urlencoded, form-data or raw).
     */
    public OpManagerResponse invokeWebhook(WebhookParams params, OpManagerHTTPClient httpClient) throws TPIException {
        String method = params.getMethodType() == null ? "GET" : params.getMethodType().toUpperCase();
        int timeOut = params.getTimeOut();
        switch (method) {
            case "GET":
                return WebhookInvoker.invokeGetWebhook(httpClient, params.getUrl(), timeOut, params.getHeaderArray(), params.getQueryParams());
            case "HEAD":
                return WebhookInvoker.invokeHeadWebhook(httpClient, params.getUrl(), timeOut, params.getHeaderArray(), params.getQueryParams());
            default:
                if ("form-urlencoded".equals(params.getRequestBodyType())) {
                    return WebhookInvoker.invokeWebhookwithURLEncodedContent(httpClient, params.getUrl(), method, timeOut, params.getHeaderArray(),
                            params.getUrlEncodeParams(), params.getQueryParams());
                } else if ("form-data".equals(params.getRequestBodyType())) {
                    return WebhookInvoker.invokeWebhookwithFormDataContent(httpClient, params.getUrl(), method, timeOut, params.getHeaderArray(),
                            params.getFormDataParams(), params.getQueryParams());
                }
                return WebhookInvoker.invokeWebhookwithRawContent(httpClient, params.getUrl(), method, timeOut, params.getHeaderArray(),
                        params.getEntity(), params.getQueryParams());
        }
    }

    /**
     * Runs the template mapped to the profile (feature featureName) for the alarm of entity. The
     * result holds triggerSuccess, operationMatched, the template, the operation and the request
     * and response; a failure of the call is a TPIException carrying that audit context.
     */
    public Map<String, Object> triggerCITemplateProfile(String featureName, String profileId, String severity, String entity,
            Map<String, Properties> dynamicVariables, Map<String, Properties> fieldVariables, boolean isProxyEnabled) throws TPIException {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("triggerSuccess", false);
        Long featureId = WebhookCIDao.getFeatureId(featureName, this);
        if (featureId == null) {
            throw new TPIException("Feature not available : " + featureName, WebhookConstants.WEBHOOK_FEATURENAMENOTAVAILABLE);
        }
        Map<String, Object> mappingCriteria = new HashMap<>();
        mappingCriteria.put("FEATUREID", featureId);
        mappingCriteria.put("TRIGGERINGPROFILEID", Long.valueOf(profileId));
        List<Map<String, Object>> mappings = getDBHandler().queryRecordWithCriteria(WebhookConstants.CUSTOM_INTEGRATION_PROFILE_MAPPING_TABLE, mappingCriteria, this);
        if (mappings == null || mappings.isEmpty()) {
            returnMap.put("operationMatched", false);
            return returnMap;
        }
        Map<String, Object> mapping = mappings.get(0);
        Long citMapId = toLong(mapping.get("CITMAPID"));
        Long templateId = toLong(mapping.get("TEMPLATEID"));
        CustomIntegration template = WebhookCIDao.getCustomIntegration(templateId, this);
        returnMap.put("templateId", templateId);
        if (template == null) {
            returnMap.put("operationMatched", false);
            return returnMap;
        }
        returnMap.put("integrationName", template.getTemplateName());
        returnMap.put("templateType", template.getTemplateType());

        Map<String, Object> detailCriteria = new HashMap<>();
        detailCriteria.put("CITMAPID", citMapId);
        detailCriteria.put("MAPPINGVALUE", entity);
        List<Map<String, Object>> details = getDBHandler().queryRecordWithCriteria(WebhookConstants.CUSTOM_INTEGRATION_ACTION_DETAILS_TABLE, detailCriteria, this);
        Map<String, Object> detail = (details == null || details.isEmpty()) ? null : details.get(0);
        boolean open = detail != null && detail.get("CLOSEDTIME") == null;
        boolean clear = severity != null && severity.trim().toLowerCase().startsWith(CLEAR);

        String operation;
        Long webhookId;
        if (open) {
            operation = clear ? "CLOSE" : "UPDATE";
            webhookId = clear ? template.getCloseWebhookId() : template.getUpdateWebhookId();
        } else if (clear) {
            operation = null;
            webhookId = null;
        } else if (detail != null && template.getReopenDays() != null && template.getReopenDays() > 0
                && System.currentTimeMillis() - toLong(detail.get("CLOSEDTIME")) <= TimeUnit.DAYS.toMillis(template.getReopenDays())) {
            operation = "REOPEN";
            webhookId = template.getReopenWebhookId();
        } else {
            operation = "CREATE";
            webhookId = template.getAddwebhookId();
        }
        if (operation == null || webhookId == null || webhookId <= 0) {
            returnMap.put("operationMatched", false);
            return returnMap;
        }
        returnMap.put("operationMatched", true);
        returnMap.put("operationType", operation);

        WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, webhookId, dynamicVariables, Boolean.FALSE, null, Boolean.FALSE, this);
        returnMap.put("requestUrl", params.getUrl());
        returnMap.put("httpMethod", params.getMethodType());
        returnMap.put("requestPayload", params.getRequestPayload());
        OpManagerHTTPClient httpClient = isProxyRequired(params.getUrl(), isProxyEnabled) && getHttpClientWithProxy() != null
                ? getHttpClientWithProxy() : getHttpClient();
        OpManagerResponse response;
        try {
            response = invokeWebhook(params, httpClient);
        } catch (TPIException e) {
            e.setAuditContext(returnMap);
            throw e;
        }
        returnMap.put("responseCode", response.getStatusCode());
        returnMap.put("responseBody", WebhookCIUtil.maskSensitiveBodyContent(response.getContent()));
        boolean success = response.isSuccess();
        returnMap.put("triggerSuccess", success);
        if (!success) {
            returnMap.put("errorMessage", "HTTP " + response.getStatusCode() + (response.getContent() != null ? ": " + WebhookCIUtil.maskSensitiveBodyContent(response.getContent()) : ""));
            return returnMap;
        }
        recordAction(operation, citMapId, entity, detail);
        return returnMap;
    }

    /**
     * Keeps the entity's ticket state: created or reopened (open), updated, closed.
     */
    private void recordAction(String operation, Long citMapId, String entity, Map<String, Object> detail) {
        try {
            long now = System.currentTimeMillis();
            Map<String, Object> values = new HashMap<>();
            if (detail == null) {
                values.put("CITMAPID", citMapId);
                values.put("MAPPINGVALUE", entity);
                values.put("ADDEDTIME", now);
                values.put("UPDATEDTIME", now);
                getDBHandler().addRecord(WebhookConstants.CUSTOM_INTEGRATION_ACTION_DETAILS_TABLE, values, this);
                return;
            }
            Map<String, Object> criteria = new HashMap<>();
            criteria.put("ID", detail.get("ID"));
            values.put("UPDATEDTIME", now);
            if ("CLOSE".equals(operation)) {
                values.put("CLOSEDTIME", now);
            } else if ("CREATE".equals(operation) || "REOPEN".equals(operation)) {
                values.put("CLOSEDTIME", null);
                if ("CREATE".equals(operation)) {
                    values.put("ADDEDTIME", now);
                }
            }
            getDBHandler().updateRecord(WebhookConstants.CUSTOM_INTEGRATION_ACTION_DETAILS_TABLE, values, criteria, this);
        } catch (Exception e) {
            getTpilogerr().log(Level.WARNING, "WebhookService :: recordAction :: " + e.getMessage());
        }
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? null : Long.valueOf(value.toString().trim());
    }
}
