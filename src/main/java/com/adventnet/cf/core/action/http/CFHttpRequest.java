/*
 * Runs one configured HTTP API action for a monitor. callRequest reads the action JSON and builds
 * headers, query parameters and form elements with dynamic values substituted. It then adds
 * pagination parameters and an optional signature, sends the request and collects the parsed
 * results. Steps share state through instance fields, so the order matters: generateRequest, then
 * frameRequest (pagination, query string, signature), then sendHttpRequest, each reading fields
 * the previous step filled. After a successful response, parseResponse extracts items by
 * parser_key into responseArray, and when checkPagination finds more data the same steps repeat by
 * recursion; counts and failure bodies stay readable through getters.
 */
package com.adventnet.cf.core.action.http;

import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.core.action.util.CFEvaluator;
import com.adventnet.cf.core.action.util.CFUtil;
import com.adventnet.cf.core.auth.CFAuthType;
import com.adventnet.cf.core.objects.CFMonitorType;
import com.adventnet.cf.platform.utility.AbstractUtilService;
import com.calvodex.eum.url.httpclient.MultipartNVPair;
import com.calvodex.eum.url.httpclient.NVPair;
import com.calvodex.eum.url.httpclient.Response;
import com.calvodex.eum.url.httpclient5.HttpConnection5;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class CFHttpRequest {
    
    /**
     * Supplies the monitor type name, its error response key, and the parent type that chooses
     * between header and request-parameter signing.
     */
    private final CFMonitorType monitorType;
    private final CFAuthType authType;
    private HttpConnection5 con;
    private JSONObject request;
    private String requestApi;   // base URL of the API
    private String requestPath, requestType;
    private JSONObject requestHeaders;
    private NVPair[] headers = null;   // allowed http headers
    private JSONObject requestParams;
    private JSONObject replacedRequestParams;   // placeholder is replaced with dynamic values
    private String queryString;     // encoded query string built in requestParamsOrder
    /**
     * Sorted set of parameter names. Its order fixes the order of pairs in queryString, and
     * pagination keys are added only once, so later page requests do not list them twice.
     */
    private TreeSet<String> requestParamsOrder = new TreeSet<>();
    private NVPair[] formelements = null;    //allowed http FormElements
    private MultipartNVPair[] multiPartNVPair;
    private JSONObject requestFormElements;
    private JSONObject signature;
    private JSONObject paginationParams;
    /**
     * One-based page counter. checkPagination increments it before each further page, and
     * generatePagination turns it into a page number or an offset.
     */
    private int nextPageNumber = 1;
    /**
     * Continuation token from the last response. While it is empty, Token pagination adds no
     * parameter, so the first request goes out without one.
     */
    private String nextToken = "";
    private JSONObject responseParams;
    /**
     * Whole action JSON, kept so processDerivedSignature can look up the definitions its
     * placeholders point to.
     */
    private JSONObject action;
    // Responses
    private Response response;
    /**
     * Accumulates extracted items from every page handled by this instance; nothing here clears
     * it.
     */
    private JSONArray responseArray = new JSONArray();
    /**
     * reqCount is raised before sending, so it counts attempts, including ones that throw. A 200
     * response carrying an error key moves one count from success to failure.
     */
    private int reqCount = 0, apiSuccessCount = 0, apiFailureCount = 0;
    private String actionKey = "";
    /**
     * Failure details keyed by the API base, path and query string joined together; a repeated
     * failure for the same URL replaces the earlier entry.
     */
    private HashMap<String, JSONObject> failureMap = new HashMap<>();
    private JSONObject inputParams = new JSONObject();
    public void setInputParams(JSONObject inputParams) {
        this.inputParams = inputParams;
    }
    public JSONArray getResponseArray() {
        return responseArray;
    }
    public CFHttpRequest(CFMonitorType monitorType, CFAuthType authType) {
        this.monitorType=monitorType;
        this.authType=authType;
    }
    /**
     * Missing sections default to empty objects, so the later isEmpty checks skip them.
     * requestParamsOrder is only ever added to, so names from earlier calls on the same instance
     * stay in it.
     */
    public void setProperties(JSONObject action) {
        request = action.optJSONObject("request",new JSONObject());
        requestApi = request.optString("api", "");
        requestPath = request.optString("path", "");
        requestType = request.optString("api_request_method", "");
        requestHeaders = action.optJSONObject("request_headers", new JSONObject());
        requestParams = action.optJSONObject("request_params", new JSONObject());
        requestParamsOrder.addAll(requestParams.keySet());
        signature = action.optJSONObject("add_signature", new JSONObject());
        paginationParams = action.optJSONObject("pagination_params", new JSONObject());
        responseParams = action.optJSONObject("response_params", new JSONObject());
        this.action = action;
    }
    /**
     * Builds formelements from the object's entries, turning values into strings without
     * dynamic-value replacement. A null or empty object leaves formelements as it was, which is
     * null unless set earlier.
     */
    private void setFormElements(JSONObject formelementobj) {
        if(formelementobj!=null) {
            if (!formelementobj.isEmpty()) {
                int i = 0;
                formelements = new NVPair[formelementobj.length()];
                Iterator<String> iter = formelementobj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();                           
                    formelements[i++] = new NVPair(key, String.valueOf(formelementobj.get(key)));
                }
            }
        }
    }
    /**
     * Rebuilds the headers array on every call. Values must be strings, because getString is used,
     * and each one passes through CFUtil.replaceDynamicValue.
     */
    private void setHeaders(JSONObject headersobj) {
          if (headersobj!=null && !headersobj.isEmpty()) {
            int i = 0;
            headers = new NVPair[headersobj.length()];
            Iterator<String> iter = headersobj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                headers[i++] = new NVPair(key, CFUtil.replaceDynamicValue(headersobj.getString(key)));
            }
          }else{
            headers = new NVPair[1];
            headers[0] = new NVPair("Content-Type", "application/json");
        }
    }
    /**
     * Starts from a fresh object each time, so page values written by the previous
     * generatePagination are dropped and rebuilt from the configured request_params. Those values
     * must be strings.
     */
    private void setRequestParams() {
        replacedRequestParams = new JSONObject();
        if (requestParams != null && !requestParams.isEmpty()) {
            for(String key: requestParams.keySet()) {
                replacedRequestParams.put(key, CFUtil.replaceDynamicValue(requestParams.getString(key) ));
            }
        }
    }
    /**
     * Must run before frameRequest, which reads replacedRequestParams and may rebuild headers
     * after adding a signature.
     */
    public void generateRequest(){
        setRequestParams();
        setHeaders(requestHeaders);
        setFormElements(requestFormElements);
    }
    /**
     * Writes the page parameters into replacedRequestParams, which generateRequest has just
     * rebuilt. With page_size 50 and nextPageNumber 3, Count sends 3 and Offset sends (3-1)*50 =
     * 100, each with the page size under page_size_key.
     */
    public void generatePagination(){
        if(!paginationParams.isEmpty()){
            String paginationType = paginationParams.getString("pagination_type");
            switch (paginationType) {
                case "Count":
                    replacedRequestParams.put(paginationParams.getString("request_key"), String.valueOf(nextPageNumber)); //One based counting
                    replacedRequestParams.put(paginationParams.getString("page_size_key"), String.valueOf(paginationParams.get("page_size")));
                    if(!requestParamsOrder.contains(paginationParams.getString("request_key"))){
                        requestParamsOrder.add(paginationParams.getString("request_key"));
                    }
                    if(!requestParamsOrder.contains(paginationParams.getString("page_size_key"))){
                        requestParamsOrder.add(paginationParams.getString("page_size_key"));
                    }
                    break;
                case "Offset":
                    // Offset reads page_size with getInt, so a non-integer value throws here,
                    // whereas Count only turns it into a string.
                    int offset = (nextPageNumber - 1) * paginationParams.getInt("page_size"); //Zero based counting
                    replacedRequestParams.put(paginationParams.getString("request_key"), String.valueOf(offset));
                    replacedRequestParams.put(paginationParams.getString("page_size_key"), String.valueOf(paginationParams.get("page_size")));
                    if(!requestParamsOrder.contains(paginationParams.getString("request_key"))){
                        requestParamsOrder.add(paginationParams.getString("request_key"));
                    }
                    if(!requestParamsOrder.contains(paginationParams.getString("page_size_key"))){
                        requestParamsOrder.add(paginationParams.getString("page_size_key"));
                    }
                    
                    break;
                case "Token":
                    // No token is sent on the first request; later pages send the token that
                    // checkPagination stored.
                    if(nextToken!=null && !nextToken.isEmpty()){
                        replacedRequestParams.put(paginationParams.getString("request_key"), nextToken);
                        if(!requestParamsOrder.contains(paginationParams.getString("request_key"))){
                            requestParamsOrder.add(paginationParams.getString("request_key"));
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Writes each pair as &name=value with both parts percent-encoded, then strips the leading &.
     * Because the names come from a TreeSet, the pairs appear in sorted order.
     */
    public void generateRequestParams() {
        StringBuilder queryStringBuilder = new StringBuilder();

        for (String paramKey : requestParamsOrder) {
            // If a name has no value, getString throws after "&name=" has already been appended.
            // That name therefore goes out with an empty value, and the loop continues.
            try {
                queryStringBuilder.append("&")
                        .append(CFUtil.percentEncode(paramKey))
                        .append("=")
                        .append(Objects.toString(CFUtil.percentEncode(replacedRequestParams.getString(paramKey)), ""));
            } catch (Exception e) {
                CFUtil.printLogs("Exception in frameRequest for " + paramKey, e);
            }
        }

        queryString = queryStringBuilder.toString();
        if (!queryString.isEmpty()) {
            if (queryString.startsWith("?")) {
                queryString = queryString.substring(1);
            }
            if (queryString.startsWith("&")) {
                queryString = queryString.substring(1);
            }
        }
    }
    /**
     * Runs after the query string exists and picks a signing style from the monitor type's parent
     * type. Header-based types put the signature into requestHeaders; request-param-based types
     * put it in front of queryString.
     */
    public void generateSignatures() {
    	if(!signature.isEmpty()) {
        	String signatureKey = "";
        	String requestSignature = "";
            signatureKey = signature.optString("key", "");
            // signature_key must be present, because the optString call on it comes straight after
            // the lookup. The format defaults to ALIBABACLOUD.
            String formatType = signature.optJSONObject("signature_key").optString("format", "ALIBABACLOUD");
            String derivedDate = "";
            if (CFConstants.FORMAT_TYPE_HEADER_BASED.contains(CFConstants.getParentTypeForResourceType(monitorType.getMonitorType()))) {
                if(formatType.equals("tencent")){
                    // The Tencent date comes from the X-TC-Timestamp header, read as epoch
                    // seconds; a value that cannot be parsed leaves the date empty.
                    String tcTimestamp = requestHeaders.optString("X-TC-Timestamp", "");
                    derivedDate = getDerivedDate(tcTimestamp);
                    
                    requestSignature = generateTencentSignature(derivedDate);
                }
                else if(formatType.equals("huawei")){
                    requestSignature = generateHuaweiSignature(derivedDate);
                }
                // The header value is filled from the template in val. setHeaders must run again
                // because generateRequest built the headers array before this header existed.
                requestHeaders.put(signature.getString("key"), processDerivedSignature(derivedDate, requestSignature));
              setHeaders(requestHeaders);
            }
            else if (CFConstants.FORMAT_TYPE_REQUEST_PARAM_BASED.contains(CFConstants.getParentTypeForResourceType(monitorType.getMonitorType()))) {
                if (formatType.equals("ALIBABACLOUD")) {
                    requestSignature = generateAlibabaSignature();
                    signatureKey = signature.optString("key", "");
                }
                
                if (signatureKey != null && !signatureKey.isEmpty() && requestSignature != null && !requestSignature.isEmpty()) {
                    try {
                        // The result is key=encodedSignature&rest. The signature itself was
                        // computed from replacedRequestParams, not from the encoded string it is
                        // placed in front of.
                        queryString = signatureKey.concat("=").concat(CFUtil.percentEncode(requestSignature)).concat("&").concat(queryString);
                    }
                    catch (Exception e) {
                        CFUtil.printLogs("Exception in frameRequest : ", e);
                    }
                }
            }
        }
    }
    /**
     * Evaluates two formulas over the same input of credentials, request, substituted params and
     * headers. signature_key yields the signing key and input_params the string to sign, and
     * CFUtil.generateSignature applies the configured method. Empty params are passed as an empty
     * string rather than as an object.
     */
    public String generateAlibabaSignature() {
		JSONObject keyDefinitionJSON = signature.getJSONObject("signature_key");
		JSONObject inputJSON = new JSONObject();
		inputJSON.put("auth_creds", authType.getAuthCredentials());
		inputJSON.put("request",request);
		if (replacedRequestParams != null && !replacedRequestParams.isEmpty()) {
			inputJSON.put("request_params", replacedRequestParams);
		} else {
			inputJSON.put("request_params", "");
		}
		inputJSON.put("request_headers",requestHeaders);

		String signKey = CFEvaluator.evaluateFormula(keyDefinitionJSON, inputJSON);
		JSONObject definitionJSON = signature.getJSONObject("input_params");
		String valueToSign = CFEvaluator.evaluateFormula(definitionJSON, inputJSON);
		return CFUtil.generateSignature(signature.getString("method"), signKey, valueToSign,
				monitorType.getMonitorType());
	}
    /**
     * Does the same evaluation as generateAlibabaSignature; derivedDate is not read here.
     */
    public String generateHuaweiSignature(String derivedDate) {
		JSONObject keyDefinitionJSON = signature.getJSONObject("signature_key");
		JSONObject inputJSON3 = new JSONObject();
		inputJSON3.put("auth_creds", authType.getAuthCredentials());
		inputJSON3.put("request", request);
		if (replacedRequestParams != null && !replacedRequestParams.isEmpty()) {
			inputJSON3.put("request_params", replacedRequestParams);
		} else {
			inputJSON3.put("request_params", "");
		}
		inputJSON3.put("request_headers", requestHeaders);

		String signKey = CFEvaluator.evaluateFormula(keyDefinitionJSON, inputJSON3);
		JSONObject definitionJSON = signature.getJSONObject("input_params");
		String valueToSign = CFEvaluator.evaluateFormula(definitionJSON, inputJSON3);
		return CFUtil.generateSignature(signature.getString("method"), signKey, valueToSign,
				monitorType.getMonitorType());
	}
    
    /**
     * Signs in two parts. First, secret_key is run through chain_steps, with $TC_DATE$ replaced,
     * to derive a raw key. Then the input_params formula, with the same date filled in, is
     * evaluated and signed with that key.
     */
    public String generateTencentSignature(String derivedDate){
        JSONObject sigKeyDef = signature.getJSONObject("signature_key");
        String secretKey = authType.getAuthCredentials().getString("secret_key");

        // Parse and resolve chain steps
        JSONArray chainStepsArr = sigKeyDef.getJSONArray("chain_steps");
        String[] chainSteps = new String[chainStepsArr.length()];
        for (int cs = 0; cs < chainStepsArr.length(); cs++) {
            chainSteps[cs] = chainStepsArr.getString(cs).replace("$TC_DATE$", derivedDate);
        }

        // Generate derived signingKey by Hmac Chaining inside utility logic (Part 1)
        byte[] derivedKey = CFUtil.generateChainedSigningKey(signature.getString("method"), secretKey, chainSteps);

        // Build canonicalString with derived date for Part 2 signing
		JSONObject modifiedInputParams = new JSONObject(signature.getJSONObject("input_params").toString());
		modifiedInputParams.put("formula", modifiedInputParams.getString("formula").replace("$TC_DATE$", derivedDate));
		if (modifiedInputParams.has("subformula")) {
			modifiedInputParams.put("subformula", modifiedInputParams.getString("subformula").replace("$TC_DATE$", derivedDate));
		}
        JSONObject inputJSON2 = new JSONObject().put("auth_creds", authType.getAuthCredentials())
													.put("request", request).put("request_params", replacedRequestParams)
													.put("request_headers", requestHeaders);
        
        return CFUtil.generateSignatureWithRawKey(signature.getString("method"), derivedKey, CFEvaluator.evaluateFormula(modifiedInputParams, inputJSON2));
    }
    /**
     * Order matters: the pagination values must be in replacedRequestParams before the query
     * string is built, and the signature needs both.
     */
    public void frameRequest() {
    	generatePagination();
    	generateRequestParams();
        generateSignatures();
    }
    public void sendHttpRequest() {
        try {
            // A new connection is opened for each request and shut down in the finally block
            // before the response is parsed, so a following page opens its own connection.
            con = new HttpConnection5(requestApi);
            con.setSOTimeOut(60);
            con.setContext("default");
            con.setConnectionProperties(CFConstants.HTTP_CONNECTION_PROPS);
            reqCount++;

            try {
                // A method other than these four sends nothing and leaves response as it was. If
                // response is still null, parseResponse throws and the outer catch records a
                // failure.
                switch (requestType) {
                    case "GET":
                        // GET takes the path relative to the API base, with one trailing slash
                        // removed, plus the query string passed separately. The other methods take
                        // the full URL and send formelements instead of queryString.
                        requestPath = requestPath.endsWith("/") ? requestPath.substring(0, requestPath.length() - 1) : requestPath;
                        response = con.Get(requestPath, queryString, headers);
                        break;
                    case "POST":
                        if (multiPartNVPair != null) {
                            response = con.PostMultipart(requestApi + requestPath, formelements, multiPartNVPair, headers);
                        } else {
                            response = con.Post(requestApi + requestPath, formelements, headers);
                        }
                        break;
                    case "PUT":
                        response = con.Put(requestApi + requestPath, formelements, headers);
                        break;
                    case "DELETE":
                        response = con.Delete(requestApi + requestPath, formelements, headers);
                        break;
                }
            } finally {
                try {
                    if (con != null) {
                        con.shutdown("default");
                    }
                } catch (Exception e) {
                    CFUtil.printLogs("Http Conn close Exception : ", e);
                }
            }

            // Runs after the connection is closed. A further page calls back into sendHttpRequest
            // from inside this call, so all pages nest on the call stack.
            parseResponse();
        } catch (Exception e) {
            // Any exception from connecting, sending or parsing this request counts as one failure
            // with a generic message. A nested page request catches its own exceptions.
            apiFailureCount++;
            CFUtil.printLogs("Http Exception: " + monitorType.getMonitorType() + ": " + actionKey + " " + this, e);
            failureMap.put(requestApi + requestPath + queryString, new JSONObject().put("msg",  "Request failed"));
        }
    }

    /**
     * Only status 200 counts as success; every other code, 202 included, goes to the failure
     * branch.
     */
    private boolean isSuccessRequest() {
        return response.getStatusCode() == 200 && response.getStatusCode() != 202;
    }

    private void parseResponse() {
        if (isSuccessRequest()) {
        	apiSuccessCount++;
            // The body is decoded with the platform default charset and read as a JSON object. If
            // that fails it is read as an array wrapped under the key array, and failing that as
            // XML converted to JSON.
            String jsonString = new String(response.getData());
            JSONObject json;
            try {
            	json = new JSONObject(jsonString);
			} catch (Exception e) {
				try {
					JSONArray array = new JSONArray(jsonString);
					json = new JSONObject();
					json.put("array", array);
				}catch(Exception e1) {
					json = XML.toJSONObject(jsonString);
				}
			}
            // Error response key checking
            String errorResponseKey = monitorType.getErrorResponseKey();
            // A 200 response counts as a failure when the monitor type's error key resolves in the
            // body or exists at its top level; the success count just raised is taken back.
            Object errorKeys = CFUtil.parse(json, errorResponseKey);
            if (errorResponseKey != null && !errorResponseKey.isEmpty() && (errorKeys != null || json.has(errorResponseKey))) {
                apiSuccessCount--;
                apiFailureCount++;
                failureMap.put(requestApi + requestPath + queryString, json);
                CFUtil.printLogs("Http 200 with error response: " + monitorType.getMonitorType() + ": actionkey: " + actionKey + ": " + jsonString);
                return;
            }
        
            // parser_key must be present; without it, getString throws into the catch in
            // sendHttpRequest.
            String parserKey = responseParams.getString("parser_key");
            Object respObj = CFUtil.parse(json, parserKey); // parse the json response based on parser_key property and add to the responseArray object
            // When nothing is found at parser_key, the method returns before checkPagination, so
            // paging stops there.
            if(Objects.isNull(respObj)) {
            	return;
            }else if(respObj instanceof JSONArray){
                // An array adds each of its elements, an object adds one entry, and a string is
                // tried first as an array and then as an object. The toString copies detach the
                // items from the parsed response.
                responseArray.putAll(new JSONArray(respObj.toString()));																												
            }else if(respObj instanceof JSONObject) {
            	responseArray.put(new JSONObject(respObj.toString()));
            }else if(respObj instanceof String) {
				try {
					JSONArray respArr = new JSONArray(respObj.toString());
					responseArray.putAll(respArr);
				} catch (Exception ex) {
					try {
						JSONObject respJSONObj = new JSONObject(respObj.toString());
						responseArray.put(respJSONObj);
					} catch (Exception e) {
						CFUtil.printLogs("Invalid format", e);
					}
				}
            }            
            // The logged size is the running total across all pages, not the count for this page.
            CFUtil.printLogs("Response size: " + monitorType.getMonitorType() + ": actionkey: " + actionKey + ": " + responseArray.length());
            boolean doPaginate = checkPagination(json);
            if (doPaginate) {
                CFUtil.printLogs("Pagination request: " + monitorType.getMonitorType() + ": actionkey: " + actionKey + ": " + nextPageNumber + " : " + nextToken);
                doPaginationRequest();
            }
            
        }
        else {
            // A non-200 body is stored as JSON when it parses, otherwise wrapped under msg.
            apiFailureCount++;
            String failedData = new String(response.getData());
            try {
                failureMap.put(requestApi + requestPath + queryString, new JSONObject(failedData));
            }
            catch (Exception e) {
                failureMap.put(requestApi + requestPath + queryString, new JSONObject().put("msg", failedData));
            }
            CFUtil.printLogs("Http failed request: " + monitorType.getMonitorType() + ": actionkey: " + actionKey + ": " + failedData + ": " + requestParams.optString("MetricName"));
        }
    }
    /**
     * Count and Offset continue while nextPageNumber*pageSize < total. With page_size 50 and a
     * total of 120, pages 2 and 3 are requested (50<120, 100<120), and the check stops at 150. A
     * missing or non-numeric total stays at -1 and stops paging. Token continues while the
     * response key holds a non-empty, non-null value.
     */
    public boolean checkPagination(JSONObject json) {
        boolean doPaginate = false;
        try {
            if (!paginationParams.isEmpty()) {
                String paginationType = paginationParams.getString("pagination_type");

                switch (paginationType) {
                    case "Offset":
                    case "Count":
                        // A missing page_size is taken as 1 here, although generatePagination
                        // reads the key directly.
                        int pageSize = paginationParams.optInt("page_size", 1);
                        int totalCount = -1;

                        Object totalCountObj = CFUtil.parse(json, paginationParams.optString("response_key", ""));
                        try {
                        	if(Objects.nonNull(totalCountObj)) {
                                totalCount = Integer.parseInt(totalCountObj.toString());                                
                        	}
                        }catch (Exception e) {
                            CFUtil.printLogs("Exception in parsing integer : ", e);
                        }
                        
                        if ((nextPageNumber * pageSize) < totalCount) {
                            // The counter moves before the next request, so generatePagination
                            // sends the new page.
                            nextPageNumber++;
                            doPaginate=true;
                        }
                        break;

                    case "Token":
                        Object tokenObj = CFUtil.parse(json, paginationParams.optString("response_key", ""));

                        try {
                        	// nextToken is written only here and never cleared, so after the last
                        	// page it still holds the final token.
                        	if(Objects.nonNull(tokenObj) && !JSONObject.NULL.equals(tokenObj) && !tokenObj.toString().isEmpty()) {                           
                                nextToken = tokenObj.toString();
                        		doPaginate=true;
                        	}
						} catch (Exception e) {
							CFUtil.printLogs("Exception in parsing token : ", e);
						}
                        break;
                }
            }
        } catch (Exception e) {
            CFUtil.printLogs("Exception in checkPagination : ", e);
        }
        return doPaginate;
    }
    /**
     * Rebuilds params and headers from the configuration while keeping nextPageNumber and
     * nextToken, then sends. The new response is parsed inside sendHttpRequest and may lead to yet
     * another page.
     */
    public void doPaginationRequest() {
        generateRequest(); 
    	frameRequest();
        sendHttpRequest();
    }
    /**
     * Entry point for one action. setProperties must come first, since every later step reads the
     * fields it sets.
     */
    public void callRequest(JSONObject action) {
    	setProperties(action);
        generateRequest();
        frameRequest();
        sendHttpRequest();
    }

	public int getReqCount() {
		return reqCount;
	}

	public int getApiSuccessCount() {
		return apiSuccessCount;
	}

	public int getApiFailureCount() {
		return apiFailureCount;
	}

	/**
	 * Returns the live map held by this instance, not a copy.
	 */
	public HashMap<String, JSONObject> getFailureMap() {
		return failureMap;
	}
	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}
	/**
	 * Collects values according to source: a credential for AUTH_TYPE_OBJECT, the configured
	 * metric list for METRICS_FROM_XML, or the key itself for DERIVED. Any other source gives an
	 * empty array.
	 */
	private JSONArray getSourceParams(JSONObject dynamicIPJSON) {
		JSONArray params = new JSONArray();
		try {
			String source = dynamicIPJSON.getString("source");
			switch (source) {
			case "AUTH_TYPE_OBJECT":
				params.put(authType.getKeyFromAuthCredentials(dynamicIPJSON.getString("key")));
				break;
			case "METRICS_FROM_XML":
				params = AbstractUtilService.config().getMetricsToMonitor(monitorType.getMonitorType(),
						dynamicIPJSON.optString("key", ""));
				break;
			case "DERIVED":
				params.put(dynamicIPJSON.getString("key"));
				break;
			}
			String formatIp = dynamicIPJSON.optString("format", "");

			// ISO_8601 treats each value as epoch milliseconds, since java.util.Date takes
			// milliseconds. UNIX passes the value as a long to CFUtil.formatUnix. Any other format
			// leaves the values unchanged.
			if (formatIp != null && !formatIp.isEmpty()) {
				for (int i = 0; i < params.length(); i++) {
					String val = params.getString(i);
					switch (formatIp) {
					case "ISO_8601":
						val = CFUtil.formatIso8601Date(new Date(Long.parseLong(val)));
						break;
					case "UNIX":
						val = CFUtil.formatUnix(Long.parseLong(val));
						break;
					}
					params.put(i, val);
				}
			}
		} catch (Exception e) {
			CFUtil.printLogs("Exception in CFHttpRequest.getSourceParams : ", e);
		}
		return params;
	}
	/**
	 * Converts epoch seconds into a yyyy-MM-dd day in UTC. A non-numeric or empty value gives an
	 * empty string, which later steps treat as "no date".
	 */
	public String getDerivedDate(String tcTimestamp) {
		String derivedDate = "";
		try {
			derivedDate = Instant.ofEpochSecond(Long.parseLong(tcTimestamp)).atZone(ZoneOffset.UTC)
					.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		} catch (NumberFormatException nfe) {
			CFUtil.printLogs("X-TC-Timestamp is not a valid numeric value: " + tcTimestamp + " for " + monitorType.getMonitorType());
		}
		return derivedDate;
	}
	/**
	 * Fills the template in signature.val. $TC_DATE$ becomes the derived date when there is one.
	 * Each key of replace is then a placeholder whose value names an action field, and that
	 * field's entry for the placeholder gives the source.
	 */
	public String processDerivedSignature(String derivedDate, String requestSignature) {
		String val = signature.getString("val");
		if (!derivedDate.isEmpty()) {
			val = val.replace("$TC_DATE$", derivedDate);
		}
		JSONObject obj = signature.getJSONObject("replace");
		// For example, replace {"{sig}":"auth_def"}, with action.auth_def["{sig}"] having source
		// DERIVED_SIGNATURE, turns "Signature={sig}" into "Signature=" followed by the computed
		// signature. Every occurrence of the placeholder is replaced.
		for (String key : obj.keySet()) {
			JSONObject actionDetails = action.getJSONObject(obj.getString(key));
			String source = actionDetails.getJSONObject(key).getString("source");
			if (source.equals("DERIVED_SIGNATURE")) {
				val = val.replace(key, requestSignature);
			} else {
				// Uses only the first value from getSourceParams; an empty array makes
				// getString(0) throw.
				val = val.replace(key, getSourceParams(actionDetails.optJSONObject(key)).getString(0));
			}
		}
		return val;
	}
}
