/*
 * Builds and sends HTTP webhook requests for custom integrations through a lazily created
 * singleton whose WebhookService is injected with setService, so every sending path needs
 * setService to have run first. invokeWebhook turns a Webhook into WebhookParams through
 * getWebhookParams, then picks a proxied or direct HTTP client and hands both to the service.
 * getWebhookParams assembles headers, authorization, body parts, query pairs split off the URL,
 * and a timeout clamped to a fixed range. triggerCITemplateProfile and
 * triggerCITInternalTestAction also delegate to the service, and they report exceptions in their
 * result maps instead of throwing. The service field is static, so every caller shares it.
 */
package com.me.apm.tpiservice;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICustomFieldsDao;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CITInternalNPTriggerParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class CustomIntegrationWebhookServiceHandler implements TPIHandlerInterface {
    private static final Logger TPILOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
    private static final Logger TPILOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * cannot see a reference to a half-built instance.
     */
    private volatile static CustomIntegrationWebhookServiceHandler handler = null;
    /**
     * Null until setService runs. In invokeWebhook, the NullPointerException that follows is
     * caught and reported as a failed response rather than thrown.
     */
    static WebhookService webhookService = null;

    // Timeout limits for webhook operations (in seconds)
    private static final int MIN_TIMEOUT_SECONDS = 10;
    /**
     * Together with MIN_TIMEOUT_SECONDS this sets an inclusive range of 10 to 300 seconds, applied
     * to every WebhookParams built here.
     */
    private static final int MAX_TIMEOUT_SECONDS = 300;

    /**
     * The outer null check avoids locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static CustomIntegrationWebhookServiceHandler getInstance() {
        if (handler == null) {
            synchronized (CustomIntegrationWebhookServiceHandler.class) {
                if (handler == null) {
                    handler = new CustomIntegrationWebhookServiceHandler();
                }
            }
        }
        return handler;
    }

    @Override
    public void setService(TPIService service) { webhookService = (WebhookService) service; }

    @Override
    public TPIService getService() {
        return webhookService;
    }

    /**
     * Never throws. Any failure comes back as a response with success false and the exception
     * message, which may be null.
     */
    public OpManagerResponse invokeWebhook(Webhook webhook, Properties properties) {
        OpManagerResponse response = new OpManagerResponse();
        try {
            WebhookParams webhookParams = getWebhookParams(webhook);
            // Null means getWebhookParams caught an exception and has already logged it.
            if (webhookParams == null) {
                response.setSuccess(false);
                response.setErrorMessage("Invalid Webhook Parameters");
                return response;
            }
            Properties apmProxyProps = ProxyUtil.getProxyProps(true);
            ProxyProps proxyProps = TPIService.propsToProxyprops(apmProxyProps);
            if (proxyProps != null) {
                // The excluded-host list goes into a static field shared across the process before
                // isProxyRequired is called. When there are no proxy props, the previous value is
                // left in place.
                TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();
            }
            // This only records whether proxy settings exist. isProxyRequired then decides for
            // this particular URL whether the proxied client is used.
            boolean proxyEnabled = proxyProps != null;
            boolean enableProxy = webhookService.isProxyRequired(webhookParams.getUrl(), proxyEnabled);
            final OpManagerHTTPClient httpClient = enableProxy ? webhookService.getHttpClientWithProxy()
                    : webhookService.getHttpClient();
            try {
                // If the service throws here, response is still the empty object created at the
                // start, so the caller receives it with only the failure fields set.
                response = webhookService.invokeWebhook(webhookParams, httpClient);
                AMLog.logAddOnIntegration(
                        "CustomIntegrationWebhookServiceHandler: invokeWebhook: Webhook invoked successfully "
                                + ":: Webhook URL:" + webhook.getUrl() + " :: Response:" + response.getContent());
            } catch (final Exception e) {
                TPILOGERR.log(Level.SEVERE,
                        "CustomIntegrationWebhookServiceHandler: invokeWebhook: Exception while invoking webhook "
                                + ":: " + e.getMessage());
                response.setSuccess(false);
                response.setErrorMessage(e.getMessage());
            }

        } catch (Exception e) {
            TPILOGERR.log(Level.SEVERE,
                    "CustomIntegrationWebhookServiceHandler: invokeWebhook: Exception while invoking webhook "
                            + ":: " + e.getMessage());
            response.setSuccess(false);
            response.setErrorMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Walks the webhook props once, sorting each one by its type into headers, authorization, or
     * body parts. It then strips any query string from the URL into name/value pairs. Returns null
     * if any step throws.
     */
    public WebhookParams getWebhookParams(Webhook webhook) {
        WebhookParams webhookParams = null;
        try {
            webhookParams = new WebhookParams();
            HttpEntity entity;
            // Both stay empty when no body prop is processed, for example for a GET request.
            String requestBodyType = "";
            String contentType = "";

            final ArrayList<Header> headerList = new ArrayList<Header>();
            final List<NameValuePair> formDataParams = new ArrayList<>();
            final List<NameValuePair> urlEncodeParams = new ArrayList<>();
            final List<NameValuePair> queryParams = new ArrayList<>();
            entity = null;
            // A non-empty user agent on the webhook is added first, and the loop below then skips
            // any User-Agent header prop, so the webhook's own value wins.
            if (webhook.getUserAgent() != null && !webhook.getUserAgent().isEmpty()) {
                headerList.add(new BasicHeader("User-Agent", webhook.getUserAgent()));
            }
            for (WebhookProps prop : webhook.getWebhookProps()) {
                if (prop.getType().equals("header")) {
                    if (prop.getKey().equals("User-Agent") && (webhook.getUserAgent() != null && !webhook.getUserAgent().isEmpty())) {
                        continue;
                    }
                    if (prop.getKey().equals("Content-Type")) {
                        contentType = prop.getValue();
                        // A multipart/form-data Content-Type is not added as a header. Any other
                        // Content-Type value is sent as given.
                        if (contentType.equalsIgnoreCase("multipart/form-data")) {
                            continue;
                        }
                    }
                    headerList.add(new BasicHeader(prop.getKey(), prop.getValue()));
                } else if (prop.getType().equals("authentication")) {
                    if (prop.getKey().equalsIgnoreCase("Oauth")) {
                        // For OAuth the prop value is a provider ID. A non-numeric value throws
                        // NumberFormatException, which makes the whole method return null.
                        String accessToken = getOauthAccessTokenForID(Long.valueOf(prop.getValue()));
                        // When no token row is found, the request still goes out, just without an
                        // Authorization header.
                        if (accessToken != null) {
                            headerList.add(new BasicHeader("Authorization", "Bearer " + accessToken));
                        }
                    } else {
                        // Any authentication key other than Oauth is treated as a username, with
                        // the prop value as the password for a Basic header.
                        headerList.add(new BasicHeader("Authorization",
                                WebhookCIUtil.getBasicAuthAsEncodedString(prop.getKey(), prop.getValue())));
                    }
                } else if (!webhook.getMethodType().equals("GET") && !webhook.getMethodType().equals("HEAD")
                        && !webhook.getMethodType().equals("DELETE")) {

                    if (prop.getType().equals("form-urlencoded")) {
                        // requestBodyType takes the type of the last body prop processed. For
                        // example, props form-data then json leave it as json, while both lists
                        // and the entity keep what was added.
                        requestBodyType = prop.getType();
                        urlEncodeParams.add(new BasicNameValuePair(prop.getKey(), prop.getValue()));
                    } else if (prop.getType().equals("form-data")) {
                        requestBodyType = prop.getType();
                        formDataParams.add(new BasicNameValuePair(prop.getKey(), prop.getValue()));
                    } else {
                        // Each raw-body prop replaces entity, so only the last one is sent.
                        requestBodyType = prop.getType();
                        entity = new StringEntity(prop.getValue(), "UTF-8");
                    }
                }
            }
            final int headerLength = headerList.size();
            final Header[] headerArray = headerList.toArray(new Header[headerLength]);
            if (webhook.getUrl().contains("?") && (webhook.getUrl().length() != webhook.getUrl().indexOf("?") + 1)) {
                String url = webhook.getUrl();
                String tempURL = url.substring(url.indexOf("?") + 1);

                if (url.contains("&")) {
                    String[] queryPairs = tempURL.split("&");
                    for (String pair : queryPairs) {
                        String name = "";
                        String value = "";
                        // An empty segment, such as the one between "&&", still adds a pair with
                        // an empty name and an empty value.
                        if (pair.length() > 0) {
                            if (pair.contains("=")) {
                                name = pair.substring(0, pair.indexOf("=")).trim();
                                value = pair.substring(pair.indexOf("=") + 1).trim();
                            } else {
                                name = pair;
                            }
                        }
                        queryParams.add(new BasicNameValuePair(name, value));
                    }
                } else {
                    // With a single pair, name and value are not trimmed, unlike in the multi-pair
                    // branch above.
                    String name = "";
                    String value = "";
                    if (url.contains("=")) {
                        name = tempURL.substring(0, tempURL.indexOf("="));
                        value = tempURL.substring(tempURL.indexOf("=") + 1);
                    } else {
                        name = tempURL;
                    }
                    queryParams.add(new BasicNameValuePair(name, value));
                }
                // This changes the caller's Webhook object. Calling again with the same object
                // finds no query string, so it produces no query params.
                webhook.setUrl(url.substring(0, url.indexOf("?")).trim());
            }
            webhookParams.setUrl(webhook.getUrl());
            webhookParams.setMethodType(webhook.getMethodType());
            webhookParams.setEntity(entity);
            webhookParams.setFormDataParams(formDataParams);
            webhookParams.setUrlEncodeParams(urlEncodeParams);
            webhookParams.setQueryParams(queryParams);
            webhookParams.setRequestBodyType(requestBodyType);
            webhookParams.setHeaderArray(headerArray);
            // Out-of-range timeouts are clamped rather than rejected.
            webhookParams.setTimeOut(enforceTimeoutLimit(webhook.getTimeOut()));
        } catch (Exception e) {
            TPILOGERR.log(Level.SEVERE,
                    "CustomIntegrationWebhookServiceHandler: getWebhookParams: Exception while getting webhook params "
                            + ":: " + e.getMessage());
            // invokeWebhook treats null as invalid parameters.
            return null;
        }
        return webhookParams;
    }

    /**
     * Enforces timeout limits on webhook timeout values.
     * If timeout is below minimum, it's adjusted to minimum.
     * If timeout is above maximum, it's adjusted to maximum.
     *
     * @param timeOut the timeout value in seconds from the configuration
     * @return the validated timeout value within allowed range
     */
    private static int enforceTimeoutLimit(int timeOut) {
        // For example, 30 is returned unchanged, 5 becomes 10, and 600 becomes 300.
        if (timeOut >= MIN_TIMEOUT_SECONDS && timeOut <= MAX_TIMEOUT_SECONDS) {
            return timeOut;
        }

        TPILOGOUT.log(Level.INFO,
                "CustomIntegrationWebhookServiceHandler: enforceTimeoutLimit: Timeout value " + timeOut
                        + " is outside allowed range [" + MIN_TIMEOUT_SECONDS + "-" + MAX_TIMEOUT_SECONDS + "].");

        // Enforce minimum and maximum limits to ensure reasonable timeout values
        return Math.min(Math.max(timeOut, MIN_TIMEOUT_SECONDS), MAX_TIMEOUT_SECONDS);
    }

    /**
     * Reads the AM_OAUTHPROVIDER row whose PROVIDERID matches id, using the shared service's DB
     * handler, and returns the ACCESSTOKEN of the first row. Returns null when no row matches.
     */
    public String getOauthAccessTokenForID(Long id) {
        Map criteriaMap = new HashMap();
        criteriaMap.put("PROVIDERID", id);
        List<Map<String, Object>> oAuthDetails = getInstance().getService().getDBHandler().queryRecordWithCriteria("AM_OAUTHPROVIDER", criteriaMap, getInstance().getService());
        if (oAuthDetails != null && oAuthDetails.size() > 0) {
            return (String) oAuthDetails.get(0).get("ACCESSTOKEN");
        }
        return null;
    }

    /**
     * Delegates to WebhookService.triggerCITemplateProfile. On failure, returns a map with
     * triggerSuccess set to false and the error message.
     */
    public Map<String, Object> triggerCITemplateProfile(String featureName, String triggeringPID, String triggerName,
            String mapValue, Map<String, Properties> dynamicVariableProps, Map<String, Properties> otherProps, boolean proxyEnabled) {
        try {
            return webhookService.triggerCITemplateProfile(featureName, triggeringPID, triggerName,
                    mapValue, dynamicVariableProps, otherProps, proxyEnabled);
        } catch (Exception e) {
            TPILOGERR.log(Level.SEVERE,
                    "CustomIntegrationWebhookServiceHandler: triggerCITemplateProfile: Exception :: " + e.getMessage());
            // On failure only triggerSuccess and errorMessage are set.
            final Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("triggerSuccess", false);
            errorResult.put("errorMessage", e.getMessage());
            return errorResult;
        }
    }

    /**
     * Runs a test trigger of the "Notification Profile" webhook for a template and returns
     * the request and response details.
     *
     * @param templateId    The database ID of the template
     * @param templateName  The name used to look up the TPISettings
     * @param templateType  The template type, echoed in the result
     * @param addWebhookId  The ID of the webhook to invoke
     * @param profileId     The profile whose selected custom fields are sent
     * @param proxyEnabled  true if the request should go through the HTTP proxy
     * @return A Map with trigger result info (triggerSuccess, responseCode, etc.)
     */
    public Map<String, Object> triggerCITInternalTestAction(long templateId, String templateName, String templateType, long addWebhookId, long profileId, boolean proxyEnabled) {
        // These four entries are put before the try block so that they are in the result even when
        // an exception follows.
        final Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("templateId", templateId);
        returnMap.put("integrationName", templateName);
        returnMap.put("templateType", templateType);
        returnMap.put("operationType", "CREATE");

        try {
            TPISettings settings = WebhookCIUtil.getTPISettings(templateName, webhookService);
            CITInternalNPTriggerParams citInternalParams = new CITInternalNPTriggerParams(settings);
            citInternalParams.setCreate(true);
            // The profile's selected custom fields are attached to the parameters, which are
            // marked as a create operation before the webhook model is built from them.
            citInternalParams.setFieldsData(TPICustomFieldsDao.getInstance().getSelectedCustomFields(String.valueOf(profileId), webhookService));
            // Builds the request for the "Notification Profile" webhook named by addWebhookId,
            // using an empty map of extra values.
            WebhookParams webhookParams = WebhookCIUtil.processAndGetWebhookModelForId("Notification Profile", addWebhookId, new HashMap<>(), true, citInternalParams, true, webhookService);

            returnMap.put("requestUrl", webhookParams.getUrl());
            returnMap.put("httpMethod", webhookParams.getMethodType());
            returnMap.put("requestPayload", webhookParams.getRequestPayload());

            // Unlike invokeWebhook, the proxy choice here comes straight from the caller's flag,
            // with no per-URL check.
            OpManagerHTTPClient httpClient = proxyEnabled ? webhookService.getHttpClientWithProxy() : webhookService.getHttpClient();
            OpManagerResponse response = webhookService.invokeWebhook(webhookParams, httpClient);

            returnMap.put("responseCode", response.getStatusCode());
            returnMap.put("responseBody", WebhookCIUtil.maskSensitiveBodyContent(response.getContent()));

            // Either the response's own success flag or a 2xx status code counts as success. For
            // example, 204 with isSuccess false is still reported as a success.
            boolean success = response.isSuccess() || (response.getStatusCode() >= 200 && response.getStatusCode() <= 299);
            returnMap.put("triggerSuccess", success);
            if (!success) {
                // Produces, for example, "HTTP 500: <masked body>", or just "HTTP 500" when there
                // is no content.
                returnMap.put("errorMessage", "HTTP " + response.getStatusCode() +
                        (response.getContent() != null ? ": " + WebhookCIUtil.maskSensitiveBodyContent(response.getContent()) : ""));
            }
        } catch (Exception e) {
            TPILOGERR.log(Level.SEVERE, "CustomIntegrationWebhookServiceHandler: triggerCITInternalTestAction: Exception :: " + e.getMessage());
            // Depending on where the exception happened, the request and response entries may be
            // missing from the map.
            returnMap.put("triggerSuccess", false);
            returnMap.put("errorMessage", e.getMessage());
        }

        return returnMap;
    }
}
