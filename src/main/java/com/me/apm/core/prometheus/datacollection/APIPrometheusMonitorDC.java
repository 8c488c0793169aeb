/*
 * Runs each named query against the Prometheus HTTP API and returns one PrometheusQueryResult per
 * query name. The Prometheus model given at construction supplies host, port, protocol, base path
 * and an optional Authorization header. A single URLDatacollectorUtil is configured once and
 * reused for every query. Each response goes through the shared handleAPIResponse of
 * PrometheusMonitorDC. Certain collector-level error keys are then mapped to a connection-failure
 * key, and any error key becomes a localized message.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonParseException;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class APIPrometheusMonitorDC implements PrometheusMonitorDC {

    private Prometheus prometheus;

    public APIPrometheusMonitorDC(Prometheus prometheus) {
        this.prometheus = prometheus;
    }

    @Override
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries) {
        // Defaults to the instant-query path; the encoded query text is appended directly after
        // it.
        return getData(queries, "/api/v1/query?query=");
    }

    @Override
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries, String subEndpoint) {
        HashMap<String, PrometheusQueryResult> dcResult = new HashMap<>();
        URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
        try {
            
            String host = prometheus.getApiParams().getHost();
            int port = prometheus.getApiParams().getPort();
            String endpointUrl = prometheus.getApiParams().getUrl();
            Map<String, String> headerMap = new HashMap<>();
            String user = null,pwd = null;
            // TLS is used only when the protocol is exactly the lowercase string "https"; any
            // other value, including "HTTPS" or null, gives plain HTTP.
            boolean isSslEnabled = "https".equals(prometheus.getApiParams().getProtocol());

            //check for valid auth
            if(prometheus.getApiParams().isAuthEnabled()){
                String authPayload = prometheus.getApiParams().getAuthPayload();
                // The header is attached only when SecurityUtil accepts the payload; otherwise the
                // request goes out without Authorization and no error is recorded here.
                if(SecurityUtil.isValid(authPayload)){
                    headerMap.put("Authorization", authPayload);
                    urlDC.setHeaders(headerMap);
                }
            }

            urlDC.useHTTPClient5();
            urlDC.setMonitorType("Prometheus");

            //check for proxy/gateway
            Properties proxyProps = ProxyUtil.proxyCheck(host);
            // ProxyUtil decides per host; a missing isProxyRequired property parses as false.
            boolean isProxyRequired = Boolean.parseBoolean(proxyProps.getProperty("isProxyRequired"));
            // Responses to the bare up query are not parsed as JSON; only their status code is
            // recorded.
            boolean toParseResponse = !"/api/v1/query?query=up".equals(subEndpoint);
            // A base path of "/" is dropped so that, e.g., "/" plus "/api/v1/query?query=" gives
            // "/api/v1/query?query=..." rather than a double slash.
            endpointUrl = "/".equals(endpointUrl)?"":endpointUrl;
            for (String queryName : queries.keySet()) {
                PrometheusQueryResult result = new PrometheusQueryResult();
                // Only the query value is encoded; the base path and subEndpoint are sent as
                // given.
                String URL = endpointUrl + subEndpoint + EnterpriseUtil.encodeString(queries.get(queryName));
                HashMap<String, Object> apiResponse = urlDC.getData(host, port, isSslEnabled, user, pwd, URL, isProxyRequired, proxyProps);
                // A missing or non-numeric response code throws here, which jumps to the outer
                // catch and ends the loop, so later queries get no entry in the returned map.
                int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
                String response = (String) apiResponse.get("htmlresponse");
                // On a parse failure the result keeps what handleAPIResponse set before it failed,
                // e.g. a 200 keeps its success flag and code but gets no JSON.
                try {
                    handleAPIResponse(responseCode, response, result, toParseResponse);
                } catch (JsonParseException e) {
                    AMLog.debug("Prometheus Query Error : {Name=" + queryName + ",Query=" + queries.get(queryName) + ",Error='" + response +"'");
                    e.printStackTrace();
                }
                catch (Exception e) {
                    AMLog.debug("PrometheusSSHTool : Exception : " + e.getMessage());
                }

                //map connection-level dc errors to a connection failure message
                String errmsg = (String) apiResponse.get("error");
                if(errmsg != null)
                {
                    switch (errmsg) {
                        
                        case "eum.dc.errorcode.5301":
                        case "eum.dc.errorcode.5401":
                        case "eum.dc.errorcode.5402":
                        case "eum.dc.errorcode.5306":
                        case "eum.dc.errorcode.5314":
                            result.setErrorMsg("am.addon.prometheus.dc.api.connection.failed");
                            break;
                    }
                }
                String e2nErrorKey = result.getErrorMsg();
                // Any error key, including the 400 key that handleAPIResponse marks as success,
                // turns the result into a failure with a message filled with the server URL and
                // display name.
                if(e2nErrorKey != null)
                { 
                    result.setDcsuccess(false);
                    result.setI18nErrorMsg(FormatUtil.getString(e2nErrorKey,new String[]{prometheus.getServerUrl(), prometheus.getDisplayName()}));
                    result.setResponseCode(responseCode);
                }
                if ("am.addon.prometheus.dc.unexpectederror".equals(result.getErrorMsg())) {
                    AMLog.debug("PrometheusAPITool : UnexpectedError :: QueryName : " + queryName + " :: Errorcode : " + result.getResponseCode() + " :: response : " + response);
                }
                // Every query that reaches this point gets an entry, even after a parse failure.
                dcResult.put(queryName, result);    
            }  
        } catch (Exception e) {
            AMLog.debug("PrometheusAPITool : getData : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
        // After an exception before or inside the loop, the map holds only the queries finished so
        // far, possibly none.
        return dcResult;
    }
    
}
