/*
 * Sends HTTPS form requests between enterprise servers: from a managed server to the admin server,
 * or from the admin server to a probe. A caller first gets a builder from initializeConnection or
 * initProbeConnection and sets optional fields through its chained setters. It then calls
 * getCentralServerResponse or getProbeServerResponse, which pass the builder to static methods
 * here. Those methods add the eeSyncKey form parameter and build an HTTPRequest from the builder's
 * fields. They send it through URLDatacollectorUtil and return the response, or null when the
 * server role is wrong or an exception is caught. isConnectivityFalure sorts a response's EUM
 * error code into connectivity failures.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EnterpriseConnectionUtil {

    /**
     * EUM error codes that isConnectivityFalure reports as connectivity failures. Arrays.asList
     * gives a fixed-size list, so codes cannot be added at runtime.
     */
    private static final List<Integer> CONNECTIVITY_FAILURE_CODES = Arrays.asList(
            5000,
            5101,
            5102,
            5401,
            5305,
            5311,
            5313
    );

    /**
     * This is a non-static inner class, so a builder needs an EnterpriseConnectionUtil instance.
     * That is why both factory methods are instance methods.
     */
    public class EnterpriseConnectionBuilder {

        private String host = null;
        private int port = 8443;
        /**
         * By default the connect timeout is four times Constants.socketTimeOut.
         */
        private int timeout = Constants.socketTimeOut * 4;
        /**
         * A value of -1 means unset. Only the probe path applies this, and only when it is above
         * 0; the central path ignores it.
         */
        private int readTimeout = -1;
        private String servlet = null;
        /**
         * A one-letter method code passed to setFormSubmissionData; see setMethod for the mapping.
         */
        private String method = "P";
        /**
         * The central path casts this to HashMap and puts entries into it. A null map or another
         * Map type throws, and the exception is caught, so the call returns null.
         */
        private Map<String, String> param = null;
        /**
         * Used only by the probe path, where a non-null multimap takes the place of param for both
         * the sync key and the form data.
         */
        private Multimap<String, String> multiParams = null;
        /**
         * Extra request headers; only getProbeServerResponse sends them.
         */
        private Map<String, String> headers = null;
        /**
         * Set by getProbeServerResponse(int) before sending. It selects which probe's sync key is
         * looked up.
         */
        private int probeID = -1;
        /**
         * Only the probe path reads this. The central path always adds the sync key.
         */
        private boolean isSyncKeyRequired = true;
        /**
         * When true, the sync key is encoded a second time and the request is told its POST
         * payload is already encoded.
         */
        private boolean isParamsEncoded = false;

        /**
         * This constructor leaves host null and port at 8443; getCentralServerResponse fills both
         * from the admin server settings.
         */
        EnterpriseConnectionBuilder(String servlet, Map<String, String> param) {
            this.servlet = servlet;
            this.param = param;
        }

        public EnterpriseConnectionBuilder() {
        }

        private String getHost() {
            return host;
        }

        private int getPort() {
            return port;
        }

        private int getTimeout() {
            return timeout;
        }

        private String getServlet() {
            return servlet;
        }

        private String getMethod() {
            return method;
        }

        private Map<String, String> getParam() {
            return param;
        }

        private Multimap<String, String> getMultiParam() {
            return multiParams;
        }

        private Map<String, String> getHeaders() {
            return headers;
        }

        private int getProbeID() {
            return probeID;
        }

        //setter methods

        public EnterpriseConnectionBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public EnterpriseConnectionBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }


        public EnterpriseConnectionBuilder setServlet(String servlet) {
            this.servlet = servlet;
            return this;
        }

        public EnterpriseConnectionBuilder setMethod(String method) {
            // Matching ignores case: "get" maps to G and "put" to U. Anything else, null included,
            // maps to P, so setMethod("delete") gives P.
            this.method = "get".equalsIgnoreCase(method) ? "G" : "put".equalsIgnoreCase(method) ? "U" : "P";
            return this;
        }

        public EnterpriseConnectionBuilder setParam(Map<String, String> param) {
            this.param = param;
            return this;
        }

        /**
         * This overload takes a Multimap rather than a Map. Because it is stored in a separate
         * field, setting both keeps both, and the probe path prefers the multimap.
         */
        public EnterpriseConnectionBuilder setParam(Multimap<String, String> multiParams) {
            this.multiParams = multiParams;
            return this;
        }

        public EnterpriseConnectionBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        //Optional overrides of the default sync key and param encoding behaviour
        public EnterpriseConnectionBuilder addSynchKeyInFormParam(boolean isSyncKeyRequired) {
            this.isSyncKeyRequired = isSyncKeyRequired;
            return this;
        }

        public EnterpriseConnectionBuilder decodeNeededForParams(boolean isParamsEncoded) {
            this.isParamsEncoded = isParamsEncoded;
            return this;
        }

        //Convenience methods for initiating the connection from the builder

        public HTTPResponse getCentralServerResponse() {
            return EnterpriseConnectionUtil.getCentralServerResponse(this);
        }

        /**
         * The probe id is stored first because getProbeServerResponse reads it to fetch the sync
         * key.
         */
        public HTTPResponse getProbeServerResponse(int probeId) {
            this.probeID = probeId;
            return EnterpriseConnectionUtil.getProbeServerResponse(this);
        }

    }

    public EnterpriseConnectionBuilder initializeConnection(String servlet,
                                                            Map<String, String> param) {
        return new EnterpriseConnectionBuilder(servlet, param);
    }

    /**
     * Host, port and servlet are set directly on the new builder. The probe path uses them as
     * given; the central path would overwrite host and port.
     */
    public EnterpriseConnectionBuilder initProbeConnection(String probeHost, int port, String url) {
        EnterpriseConnectionBuilder enterpriseConnectionBuilder = new EnterpriseConnectionBuilder();
        enterpriseConnectionBuilder.host = probeHost;
        enterpriseConnectionBuilder.port = port;
        enterpriseConnectionBuilder.servlet = url;
        return enterpriseConnectionBuilder;
    }

    /**
     * Works only on a managed server and otherwise returns null. It writes eeSyncKey and masId
     * into the caller's own param map before sending. A non-numeric admin port fails parseInt and
     * is caught, so the result is null.
     */
    private static HTTPResponse getCentralServerResponse(EnterpriseConnectionBuilder enterpriseConnection) {
        if (EnterpriseUtil.isManagedServer()) {
            try {
                enterpriseConnection.host = EnterpriseUtil.getAdminServerHost();
                enterpriseConnection.port = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
                HashMap header_props = (HashMap) enterpriseConnection.getParam();
                String syncKey = EnterpriseUtil.encodeString(Constants.getSyncKey());
                if(enterpriseConnection.isParamsEncoded) {
                    syncKey = EnterpriseUtil.encodeString(syncKey);
                }
                header_props.put("eeSyncKey", syncKey);
                header_props.put("masId", String.valueOf(EnterpriseUtil.getManagedServerIndex()));
                enterpriseConnection.setParam(header_props);
                return getResponse(enterpriseConnection);
            } catch (Exception exception) {
                AMLog.debug("EnterpriseConnectionUtil :: getCentralServerResponse() : Exception : " + exception.getMessage());
            }
        }
        return null;
    }

    /**
     * Used only for central requests. It ignores readTimeout, headers and multiParams, and sends
     * the param map as the form data.
     */
    private static HTTPResponse getResponse(EnterpriseConnectionBuilder enterpriseConnection) {
        try {

            String host = enterpriseConnection.getHost();
            int port = enterpriseConnection.getPort();
            HashMap header_props = (HashMap) enterpriseConnection.getParam();
            HTTPRequest request = new HTTPRequest(host, port, true);
            request.setConnectionTimeout(enterpriseConnection.getTimeout());
            request.setFormSubmissionData(enterpriseConnection.getMethod(), header_props);
            request.setUrlpath(enterpriseConnection.getServlet());
            request.enableResponseHeader(true);
            request.encodedPostPayload(enterpriseConnection.isParamsEncoded);
            if (ProxyUtil.isProxyRequired(host)) {
                request.setProxyProps(ProxyUtil.getProxyProps());
            }
            //Mask the sync key wherever request headers and params are logged
            request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
            request.setSensitiveParamNames(new String[]{"eeSyncKey"});


            HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
            // A non-200 response is only logged and still returned, so callers must check the
            // response code themselves.
            if (response == null || response.getResponseCode() != 200) {
                AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Response is null or status code : " + (response == null ? "null" : String.valueOf(response.getResponseCode())));
            }
            return response;
        } catch (Exception exception) {
            AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Exception : " + exception.getMessage());
        }
        return null;
    }

    /**
     * stringPropertyNames includes keys from the Properties defaults and skips non-String keys or
     * values. A null input gives null, not an empty map.
     */
    public static Map<String, String> convertToMap(Properties props) {
        if (props == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    public static HTTPResponse getProbeServerResponse(EnterpriseConnectionBuilder enterpriseConnection) {
        // Only the admin server may call probes; any other role gets null without a request being
        // sent.
        if (!EnterpriseUtil.isAdminServer()) {
            return null;
        }
        try {
            boolean isMultiMapParams = enterpriseConnection.getMultiParam() != null;
            if (enterpriseConnection.isSyncKeyRequired) {
                String syncKey = EnterpriseUtil.encodeString(Constants.getSyncKeyMap(String.valueOf(enterpriseConnection.getProbeID())));
                if(enterpriseConnection.isParamsEncoded) {
                    syncKey = EnterpriseUtil.encodeString(syncKey);
                }
                if (isMultiMapParams) {
                    enterpriseConnection.getMultiParam().put("eeSyncKey", syncKey);
                } else {
                    // When no param map was set, a new HashMap is created and stored in the
                    // builder, so it holds the sync key afterward.
                    if (enterpriseConnection.getParam() == null) {
                        enterpriseConnection.setParam(new HashMap<>());
                    }
                    enterpriseConnection.getParam().put("eeSyncKey", syncKey);
                }
            }
            HTTPRequest request = new HTTPRequest(enterpriseConnection.getHost(), enterpriseConnection.getPort(), true);
            request.setConnectionTimeout(enterpriseConnection.getTimeout());
            // Unlike the central path, this path applies a positive read timeout on top of the
            // connect timeout.
            if (enterpriseConnection.readTimeout > 0) {
                request.setReadSocketTimeout(enterpriseConnection.readTimeout);
            }
            if (isMultiMapParams) {
                request.setFormSubmissionData(enterpriseConnection.getMethod(), enterpriseConnection.getMultiParam());
            } else {
                request.setFormSubmissionData(enterpriseConnection.getMethod(), enterpriseConnection.getParam());
            }
            request.encodedPostPayload(enterpriseConnection.isParamsEncoded);
            request.setUrlpath(enterpriseConnection.getServlet());
            request.enableResponseHeader(true);
            if (enterpriseConnection.getHeaders() != null) {
                request.setHeaders(enterpriseConnection.getHeaders());
            }
            if (ProxyUtil.isProxyRequired(enterpriseConnection.getHost())) {
                request.setProxyProps(ProxyUtil.getProxyProps());
            }
            //Mask the sync key wherever request headers and params are logged
            request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
            request.setSensitiveParamNames(new String[]{"eeSyncKey"});


            HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
            // Both branches only log: a non-200 response is returned with its EUM error code, so
            // callers can pass that code to isConnectivityFalure.
            if (response == null) {
                AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Response is null or status code : null");
            } else if (response.getResponseCode() != 200) {
                AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Response is null or status code : " + response.getResponseCode() + " :: EUM Error Code : " + response.getErrorCode() + " :: Error message : " + response.getErrorMsg());
            }
            return response;
        } catch (Exception exception) {
            AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Exception : " + exception.getMessage());
        }
        return null;
    }

    public static boolean isConnectivityFalure(int eumErrorCode) {
        return CONNECTIVITY_FAILURE_CODES.contains(eumErrorCode);
    }
}
