/*
 * Converts a Postman collection JSON file into a list of APIRequestDefinition objects.
 * parseRequests reads and checks the tree, then seeds two instance stacks with the collection's
 * variables and test scripts. collectRequests then walks the items depth first, pushing each
 * folder's scopes on entry and popping them on exit, and hands each request item to
 * convertRequestItem. convertRequestItem builds the URL and resolves variables, then copies
 * headers, auth and body, and infers a response type from saved examples, the Accept header or
 * test scripts. Variable lookups and script inference read whatever the stacks hold at that point
 * in the walk, so conversion must happen inside the walk.
 */
package com.me.apm.tools.apiparser;

import com.adventnet.appmanager.logging.AMLog;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses Postman collections into API request definitions.
 */
public class PostmanCollectionParser extends RestAPIImportParser {

    /**
     * Matches a {{name}} reference whose name holds no braces; group 1 is the name, so
     * "{{base}}/x" yields "base".
     */
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\{\\{([^{}]+)\\}\\}");

    // Type placeholders such as <string>, <integer> or <dateTime> used as sample values.
    private static final String SAMPLE_TYPE_NAMES = "string|integer|long|number|double|float|boolean|dateTime|date|uuid|email|uri|url|password|byte|binary";
    /**
     * Matches a whole type placeholder such as <integer>; group 1 is the type name, and the
     * closing '>' makes "<dateTime>" match as dateTime rather than date.
     */
    private static final Pattern SAMPLE_PLACEHOLDER_PATTERN = Pattern.compile("<(" + SAMPLE_TYPE_NAMES + ")>");
    /**
     * Matches a numeric or boolean placeholder wrapped in double quotes, so that "\"<integer>\""
     * in a JSON body can be replaced without its quotes and yield a bare scalar.
     */
    private static final Pattern QUOTED_SCALAR_PLACEHOLDER_PATTERN = Pattern.compile("\"<(integer|long|number|double|float|boolean)>\"");

    // XML text and attribute placeholders, written as <type> or (type).
    private static final Pattern XML_TEXT_PLACEHOLDER_PATTERN = Pattern.compile(
        "(?<=>)(\\s*)(?:<(" + SAMPLE_TYPE_NAMES + ")>|\\((" + SAMPLE_TYPE_NAMES + ")\\))(?=\\s*</(?!\\2>))"
    );
    /**
     * Matches <type> or (type) directly inside an attribute's quotes, as in id="<integer>"; group
     * 1 or group 2 holds the type, depending on which form matched.
     */
    private static final Pattern XML_ATTRIBUTE_PLACEHOLDER_PATTERN = Pattern.compile(
        "(?<==[\"'])(?:<(" + SAMPLE_TYPE_NAMES + ")>|\\((" + SAMPLE_TYPE_NAMES + ")\\))(?=[\"'])"
    );

    /**
     * Substring searched for in info.schema; a match alone is enough to accept the file.
     */
    private static final String POSTMAN_SCHEMA_MARKER = "getpostman.com/json/collection";
    /**
     * Script fragments that show a test reads the response as JSON: pm.response.json(, JSON.parse
     * of responseBody or pm.response.text(, or the be.json, have.jsonBody and have.jsonSchema
     * assertions.
     */
    private static final Pattern JSON_RESPONSE_SCRIPT_PATTERN = Pattern.compile(
        "pm\\.response\\.json\\s*\\(|JSON\\.parse\\s*\\(\\s*(responseBody|pm\\.response\\.text\\s*\\()|pm\\.response\\.to\\.(be\\.json|have\\.jsonBody|have\\.jsonSchema)\\b"
    );
    /**
     * An xml2Json( call in a test script is taken as evidence of an XML response.
     */
    private static final Pattern XML_RESPONSE_SCRIPT_PATTERN = Pattern.compile("xml2Json\\s*\\(");
    /**
     * Preview-language values accepted as a fallback content type for a saved example, compared
     * after lower-casing.
     */
    private static final Set<String> PREVIEW_LANGUAGES = new LinkedHashSet<String>(Arrays.asList("json", "xml", "html"));
    /**
     * Auth types applyAuth handles, compared in lower case; any other non-empty type only adds an
     * "auth:<type>" import note.
     */
    private static final Set<String> SUPPORTED_AUTH_TYPES = new LinkedHashSet<String>(Arrays.asList("noauth", "basic", "bearer", "apikey"));

    // Innermost scope first, so folder variables override collection variables.
    private final Deque<Map<String, String>> variableScopes = new ArrayDeque<Map<String, String>>();
    /**
     * Test-script text per scope, pushed and popped in step with variableScopes; ArrayDeque
     * iteration runs from the last push, so the innermost folder comes first.
     */
    private final Deque<String> testScriptScopes = new ArrayDeque<String>();

    public PostmanCollectionParser() {
        super(ImportFileType.POSTMAN);
    }

    /**
     * Reads the file, unwraps an optional "collection" wrapper and rejects non-Postman input with
     * the notPostman message key. It then resets both scope stacks to the root scope and walks the
     * top-level items with the root auth as inherited auth. An empty item array yields an empty
     * list.
     */
    @Override
    protected List<APIRequestDefinition> parseRequests(File file) throws APIImportException {
        JsonNode root = readJsonTree(file);

        // Some Postman files wrap the collection information inside a "collection" object.
        if (root.has("collection") && root.get("collection").isObject()) {
            root = root.get("collection");
        }

        // Accept files that declare the Postman schema or are shaped like a collection.
        String schema = root.path("info").path("schema").asText("");
        // A file carrying the schema marker but no item array still passes; collectRequests
        // ignores the non-array and the result is empty.
        boolean hasCollectionShape = root.path("info").isObject() && root.path("item").isArray();
        if (!schema.contains(POSTMAN_SCHEMA_MARKER) && !hasCollectionShape) {
            throw new APIImportException("am.webclient.api.import.error.notPostman");
        }

        // The stacks are instance fields, and the root scopes pushed by an earlier call are never
        // popped, so they must be cleared before reseeding.
        variableScopes.clear();
        variableScopes.push(readVariables(root));
        testScriptScopes.clear();
        testScriptScopes.push(readTestScripts(root));

        List<APIRequestDefinition> requests = new ArrayList<APIRequestDefinition>();
        // get returns null when the root has no auth, which applyAuth treats as no auth.
        collectRequests(root.path("item"), root.get("auth"), requests, 0);

        return requests;
    }

    /**
     * Walks items in document order. An item with an item array is a folder: it is entered only
     * below the depth limit, and its own scopes are pushed for the recursive call. An item with a
     * request is converted only when reserveStep accepts the current count of collected requests.
     * Any other item is ignored.
     */
    private void collectRequests(JsonNode items, JsonNode inheritedAuth, List<APIRequestDefinition> requests, int folderDepth) {
        if (items == null || !items.isArray()) {
            return;
        }

        for (JsonNode item : items) {
            // An item's own auth replaces the inherited one even when it is JSON null; get then
            // returns a NullNode, which applyAuth ignores, so an explicit null clears inherited
            // auth for that subtree.
            JsonNode effectiveAuth = item.has("auth") ? item.get("auth") : inheritedAuth;

            if (item.path("item").isArray()) {
                // Top-level folders are at depth 0; with a limit of 2, folders at depths 0 and 1
                // are entered, and a folder at depth 2 is skipped along with everything inside it.
                if (folderDepth >= getMaxFolderDepth()) {
                    skipEntry("folder '" + item.path("name").asText("") + "' nested deeper than " + getMaxFolderDepth() + " levels");
                    continue;
                }

                // Each push must be matched by a pop after the recursion; otherwise later sibling
                // items would resolve against this folder's variables and scripts.
                variableScopes.push(readVariables(item));
                testScriptScopes.push(readTestScripts(item));
                collectRequests(item.get("item"), effectiveAuth, requests, folderDepth + 1);
                testScriptScopes.pop();
                variableScopes.pop();
            } else if (item.has("request") && reserveStep(requests.size())) {
                addRequestItem(item, effectiveAuth, requests);
            }
        }
    }

    /**
     * Any exception from conversion is caught, recorded through skipEntry with the exception's
     * simple class name and logged at debug level, so one bad item does not stop the rest of the
     * walk.
     */
    private void addRequestItem(JsonNode item, JsonNode inheritedAuth, List<APIRequestDefinition> requests) {
        try {
            APIRequestDefinition request = convertRequestItem(item, inheritedAuth);
            if (request != null) {
                requests.add(request);
            }
        } catch (Exception e) {
            skipEntry("request '" + item.path("name").asText("") + "' : " + e.getClass().getSimpleName());
            AMLog.debug("PostmanCollectionParser :: addRequestItem() :: unable to convert request", e);
        }
    }

    /**
     * Returns null, after a skipEntry, when the URL is blank or too long. The order of steps
     * matters: readHeaders must run before applyAuth so that auth can replace an Authorization
     * header; readBody reads the Content-Type header set earlier; the length check is repeated
     * after auth because an apikey sent in the query grows the URL; the response type comes last
     * because it reads the Accept header.
     */
    private APIRequestDefinition convertRequestItem(JsonNode item, JsonNode inheritedAuth) {
        JsonNode request = item.get("request");
        APIRequestDefinition requestDefinition = new APIRequestDefinition();

        requestDefinition.setDisplayName(resolveVariables(item.path("name").asText("")));

        // Short-form items express the request as just a URL string.
        if (request.isTextual()) {
            // Type placeholders are replaced after variables are resolved, so a variable whose
            // value holds <integer> is handled as well.
            requestDefinition.setUrl(replaceUrlTypePlaceholders(resolveVariables(request.asText())));
            requestDefinition.setMethod("GET");
        } else {
            // The method text is taken as it stands, with no case change; GET is used only when
            // the field is absent.
            requestDefinition.setMethod(request.path("method").asText("GET"));
            requestDefinition.setUrl(replaceUrlTypePlaceholders(resolveVariables(buildUrl(request.get("url")))));
        }

        if (StringUtils.isBlank(requestDefinition.getUrl())) {
            skipEntry("request '" + item.path("name").asText("") + "' has no URL");
            return null;
        }
        if (!isUrlWithinLimit(requestDefinition.getUrl())) {
            skipEntry(getUrlTooLongReason(item));
            return null;
        }

        // A short-form string request has no headers, body or auth of its own, and inherited auth
        // is not applied to it.
        if (!request.isTextual()) {
            readHeaders(request.get("header"), requestDefinition);
            // Auth on the request itself takes precedence over auth inherited from a folder or the
            // collection.
            applyAuth(request.has("auth") ? request.get("auth") : inheritedAuth, requestDefinition);
            readBody(request.get("body"), requestDefinition);
            if (!isUrlWithinLimit(requestDefinition.getUrl())) {
                skipEntry(getUrlTooLongReason(item));
                return null;
            }
        }

        requestDefinition.setResponseType(inferResponseType(item, requestDefinition));

        return requestDefinition;
    }

    private String getUrlTooLongReason(JsonNode item) {
        return "request '" + item.path("name").asText("") + "' URL longer than " + getMaxUrlLength() + " characters";
    }

    /**
     * Null or missing gives "", and a string is used as it stands. For an object, "raw" is
     * preferred; otherwise the URL is rebuilt as protocol, "://", dotted host, ":" port, "/" path
     * and "?" query, so host [a,b], port 81 and path [v1,x] give a.b:81/v1/x. Only the object form
     * then has its :name path variables substituted.
     */
    private String buildUrl(JsonNode urlNode) {
        if (urlNode == null || urlNode.isNull() || urlNode.isMissingNode()) {
            return "";
        }
        if (urlNode.isTextual()) {
            return urlNode.asText();
        }

        String raw = urlNode.path("raw").asText("");
        if (raw.isEmpty()) {
            StringBuilder url = new StringBuilder();
            String protocol = urlNode.path("protocol").asText("");
            String host = joinUrlSegments(urlNode.get("host"), ".");

            // No protocol is prefixed when the joined host already carries a scheme, which avoids
            // a doubled "://".
            if (!protocol.isEmpty() && !host.contains("://")) {
                url.append(protocol).append("://");
            }
            url.append(host);

            String port = urlNode.path("port").asText("");
            if (!port.isEmpty()) {
                url.append(':').append(port);
            }

            String path = joinUrlSegments(urlNode.get("path"), "/");
            if (!path.isEmpty()) {
                url.append('/').append(path);
            }

            String query = buildQueryString(urlNode.get("query"));
            if (!query.isEmpty()) {
                url.append('?').append(query);
            }
            raw = url.toString();
        }

        // Substitute :name path variables; empty or <type> values become a missing-value placeholder.
        for (JsonNode variable : urlNode.path("variable")) {
            // Variables without a key are skipped, since an empty key would turn the pattern into
            // a bare ':' match.
            String key = variable.path("key").asText("");
            if (key.isEmpty()) {
                continue;
            }

            String value = variable.path("value").asText("").trim();
            // An empty value, or one that is only a type placeholder such as <integer>, falls back
            // to the missing-value placeholder named after the key.
            String replacement = !value.isEmpty() && !SAMPLE_PLACEHOLDER_PATTERN.matcher(value).matches()
                ? value
                : toMissingValuePlaceholder(key);
            // The lookahead makes ":id" match only when a delimiter or the end of the string
            // follows, so "/u/:id/p" is replaced but ":idx" is left alone; quoteReplacement keeps
            // any '$' or '\' in the value literal.
            raw = raw.replaceAll(
                ":" + Pattern.quote(key) + "(?=[/?#&]|$)",
                Matcher.quoteReplacement(replacement)
            );
        }

        return raw;
    }

    /**
     * Objects contribute their "value" field and other nodes their text. A separator is added only
     * once text has accumulated, so ["a","","b"] gives "a//b", while ["","b"] gives "b" with no
     * leading separator.
     */
    private String joinUrlSegments(JsonNode node, String separator) {
        if (node == null || node.isNull()) {
            return "";
        }
        if (node.isTextual()) {
            return node.asText();
        }

        StringBuilder value = new StringBuilder();
        for (JsonNode segment : node) {
            String segmentValue = segment.isObject()
                ? segment.path("value").asText("")
                : segment.asText("");
            if (value.length() > 0) {
                value.append(separator);
            }
            value.append(segmentValue);
        }
        return value.toString();
    }

    /**
     * Joins enabled parameters as key=value with '&' and no URL encoding; a missing key or value
     * becomes empty, as in "=1".
     */
    private String buildQueryString(JsonNode queryNode) {
        StringBuilder query = new StringBuilder();
        if (queryNode == null || !queryNode.isArray()) {
            return query.toString();
        }

        for (JsonNode param : queryNode) {
            if (param.path("disabled").asBoolean(false)) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.path("key").asText("")).append('=').append(param.path("value").asText(""));
        }
        return query.toString();
    }

    /**
     * Skips disabled headers, empty keys and any Content-Length header, in any letter case. Keys
     * and values have variables resolved, and type placeholders in values are named after the
     * header key. An Authorization header that decodeBasicAuth accepts is moved into the user name
     * and password fields instead of being kept as a header.
     */
    private void readHeaders(JsonNode headersNode, APIRequestDefinition request) {
        JsonNode headers = toHeaderArray(headersNode);
        if (headers == null) {
            return;
        }

        for (JsonNode header : headers) {
            if (header.path("disabled").asBoolean(false)) {
                continue;
            }
            String key = resolveVariables(header.path("key").asText(""));
            if (key.isEmpty() || "Content-Length".equalsIgnoreCase(key)) {
                continue;
            }
            String value = replaceTypePlaceholders(resolveVariables(header.path("value").asText("")), key);

            // Basic Authorization headers are surfaced in the
            // request builder's user-name/password fields.
            if ("Authorization".equalsIgnoreCase(key)) {
                String[] credentials = decodeBasicAuth(value);
                if (credentials != null) {
                    request.setUserName(credentials[0]);
                    request.setPassword(credentials[1]);
                    continue;
                }
            }

            request.addHeader(key, value);
        }
    }

    /**
     * Returns an array node, a list parsed from raw text, or null for anything else, so that
     * callers can iterate either form in the same way.
     */
    private JsonNode toHeaderArray(JsonNode headersNode) {
        if (headersNode == null || headersNode.isNull() || headersNode.isMissingNode()) {
            return null;
        }
        if (headersNode.isArray()) {
            return headersNode;
        }
        if (!headersNode.isTextual()) {
            return null;
        }

        // Headers given as raw text, one "Name: value" per line.
        ArrayNode headers = getMapper().createArrayNode();
        for (String headerLine : headersNode.asText().split("\\r?\\n")) {
            int separator = headerLine.indexOf(':');
            // Lines with no colon, or with a colon first, are dropped. Only the first colon splits
            // the line, so "Host: a:81" gives key Host and value "a:81".
            if (separator <= 0) {
                continue;
            }
            headers.addObject()
                .put("key", headerLine.substring(0, separator).trim())
                .put("value", headerLine.substring(separator + 1).trim());
        }
        return headers;
    }

    /**
     * Applies a collection, folder or request auth block after headers have been read. An empty
     * type finds no parameters and matches no branch, so nothing changes, and noauth does nothing
     * either. Basic auth needs a non-blank user name and password that isAcceptedCredentials
     * accepts. Bearer auth replaces any Authorization header. An apikey goes into a header unless
     * "in" is "query".
     */
    private void applyAuth(JsonNode authNode, APIRequestDefinition request) {
        if (authNode == null || !authNode.isObject()) {
            return;
        }

        String type = authNode.path("type").asText("");
        if (!type.isEmpty() && !SUPPORTED_AUTH_TYPES.contains(type.toLowerCase())) {
            addImportNote(request, "auth:" + type.toLowerCase());
            return;
        }

        // Parameters sit under a field named after the type, given either as a key/value array or
        // as a plain object; readAuthParameters accepts both.
        Map<String, String> params = readAuthParameters(authNode.get(type));

        if ("basic".equalsIgnoreCase(type)) {
            String username = resolveVariables(params.get("username"));
            String password = resolveVariables(params.get("password"));
            if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password) && isAcceptedCredentials(new String[] {
                username,
                password
            })) {
                request.setUserName(username);
                request.setPassword(password);
                // Removing the header lets the auth block override an Authorization header copied
                // by readHeaders.
                request.removeHeader("Authorization");
            }
        } else if ("bearer".equalsIgnoreCase(type)) {
            String token = resolveVariables(params.get("token"));
            if (StringUtils.isNotBlank(token)) {
                request.removeHeader("Authorization");
                request.addHeader("Authorization", "Bearer " + token.trim());
            }
        } else if ("apikey".equalsIgnoreCase(type)) {
            String keyName = resolveVariables(params.get("key"));
            String keyValue = resolveVariables(params.get("value"));
            if (StringUtils.isNotBlank(keyName)) {
                if ("query".equalsIgnoreCase(params.get("in"))) {
                    String url = request.getUrl();
                    // The key is appended without URL encoding, joined with '&' when the URL
                    // already has a query and with '?' otherwise; a missing value leaves "name=".
                    request.setUrl(url + (url.contains("?") ? "&" : "?") + keyName + "=" + StringUtils.defaultString(keyValue));
                } else {
                    request.addHeader(keyName, keyValue);
                }
            }
        }
    }

    /**
     * Keys are lower-cased so that lookups such as "username" are case-insensitive; a repeated key
     * keeps its last value, and a node that is neither array nor object yields an empty map.
     */
    private Map<String, String> readAuthParameters(JsonNode node) {
        Map<String, String> params = new HashMap<String, String>();
        if (node == null) {
            return params;
        }

        if (node.isArray()) {
            for (JsonNode param : node) {
                params.put(param.path("key").asText("").toLowerCase(), param.path("value").asText(""));
            }
        } else if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.properties().iterator();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                params.put(field.getKey().toLowerCase(), field.getValue().asText(""));
            }
        }
        return params;
    }

    /**
     * Handles raw, urlencoded, formdata and graphql bodies. Any other mode, a non-object body or a
     * disabled body leaves the payload and payload type untouched.
     */
    private void readBody(JsonNode body, APIRequestDefinition request) {
        if (body == null || !body.isObject() || body.path("disabled").asBoolean(false)) {
            return;
        }

        String mode = body.path("mode").asText("");

        if ("raw".equals(mode)) {
            String rawBody = resolveVariables(body.path("raw").asText(""));

            // The raw language option decides the payload type; without it, Content-Type is used.
            String language = body.path("options").path("raw").path("language").asText("").toLowerCase();
            // Reads the Content-Type header that readHeaders stored earlier, so this step depends
            // on headers being read first.
            String headerPayloadType = getPayloadTypeForContentType(request.getHeader("Content-Type"));
            // && binds tighter than ||: the body is treated as XML when the language is xml, or
            // when no language is set and the header maps to XML.
            boolean isXml = "xml".equals(language) || language.isEmpty() && "XML".equals(headerPayloadType);
            request.setPayload(isXml ? applyXmlSampleValues(rawBody, request) : applySampleValues(rawBody, request));
            // A known language sets the type directly, and any other language, such as javascript,
            // gives TEXT; only with no language does the header's type apply, defaulting to TEXT.
            if ("json".equals(language)) {
                request.setPayloadType("JSON");
            } else if ("xml".equals(language)) {
                request.setPayloadType("XML");
            } else if (!language.isEmpty()) {
                request.setPayloadType("TEXT");
            } else {
                request.setPayloadType(headerPayloadType.isEmpty() ? "TEXT" : headerPayloadType);
            }
        } else if ("urlencoded".equals(mode) || "formdata".equals(mode)) {
            StringBuilder payload = new StringBuilder();
            for (JsonNode part : body.path(mode)) {
                // File parts are skipped because only text fields can go into the key=value
                // payload.
                if (part.path("disabled").asBoolean(false) || "file".equalsIgnoreCase(part.path("type").asText(""))) {
                    continue;
                }
                if (payload.length() > 0) {
                    payload.append('&');
                }
                // Keys get variable resolution only, while values also get sample substitution;
                // neither is URL encoded.
                payload.append(resolveVariables(part.path("key").asText("")))
                    .append('=')
                    .append(applySampleValues(resolveVariables(part.path("value").asText("")), request));
            }

            // Note form-data bodies that produced fields, since they are sent as a form payload.
            if ("formdata".equals(mode) && payload.length() > 0) {
                addImportNote(request, "multipart");
            }
            request.setPayload(payload.toString());
            request.setPayloadType("FORM");
        } else if ("graphql".equals(mode)) {
            JsonNode graphql = body.path("graphql");
            String query = resolveVariables(graphql.path("query").asText(""));
            String variables = resolveVariables(graphql.path("variables").asText(""));

            // Rebuild the query and optional variables object as a JSON payload.
            StringBuilder payload = new StringBuilder("{\"query\":").append(quoteJsonString(query));
            // The variables text is inserted as it stands after trimming, so {"x":1} gives
            // {"query":"...","variables":{"x":1}}; it is not checked for valid JSON.
            if (StringUtils.isNotBlank(variables)) {
                payload.append(",\"variables\":").append(variables.trim());
            }
            payload.append('}');
            request.setPayload(payload.toString());
            request.setPayloadType("JSON");
        }
    }

    /**
     * quoteAsString escapes quotes, backslashes and control characters, and a null query becomes
     * "".
     */
    private String quoteJsonString(String value) {
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(StringUtils.defaultString(value))) + "\"";
    }

    /**
     * Tries sources in order. A saved example with a content type or a non-blank body decides
     * through resolveResponseType. Otherwise the Accept header's preferred type decides, unless it
     * maps to "Text", in which case the test scripts of the item and its enclosing scopes decide.
     */
    private String inferResponseType(JsonNode item, APIRequestDefinition request) {
        JsonNode savedExample = getSavedExample(item);
        if (savedExample != null) {
            String exampleContentType = getExampleContentType(savedExample);
            String exampleBody = savedExample.path("body").asText("");
            // An example with neither a content type nor a body carries no evidence, so inference
            // falls through to the Accept header.
            if (!exampleContentType.isEmpty() || StringUtils.isNotBlank(exampleBody)) {
                return resolveResponseType(exampleContentType, exampleBody);
            }
        }

        String acceptType = getResponseTypeForContentType(getPreferredAcceptType(request.getHeader("Accept")));
        return "Text".equals(acceptType) ? getScriptResponseType(item) : acceptType;
    }

    private static String getPreferredAcceptType(String acceptHeader) {
        String bestType = "";
        double bestQuality = 0.0;
        for (String entry : StringUtils.defaultString(acceptHeader).split(",")) {
            String[] parts = entry.split(";");
            String type = parts[0].trim().toLowerCase();
            double quality = getQualityWeight(parts);
            if (!type.isEmpty() && !type.endsWith("/*") && quality > bestQuality) {
                bestType = type;
                bestQuality = quality;
            }
        }
        return bestType;
    }

    /**
     * Uses the first q parameter, matched case-insensitively; an unparsable value counts as 0.0,
     * so that type is never chosen, and a missing q counts as 1.0.
     */
    private static double getQualityWeight(String[] parameters) {
        for (int index = 1; index < parameters.length; index++) {
            String parameter = parameters[index].trim();
            if (parameter.regionMatches(true, 0, "q=", 0, 2)) {
                try {
                    return Double.parseDouble(parameter.substring(2).trim());
                } catch (NumberFormatException exception) {
                    return 0.0;
                }
            }
        }
        return 1.0;
    }

    /**
     * Prefers the first example with a 2xx code and otherwise takes the first one; a missing or
     * non-numeric code reads as 0 and is not 2xx.
     */
    private JsonNode getSavedExample(JsonNode item) {
        JsonNode responses = item.path("response");
        if (!responses.isArray() || responses.size() == 0) {
            return null;
        }

        for (JsonNode response : responses) {
            int status = response.path("code").asInt(0);
            if (status >= 200 && status < 300) {
                return response;
            }
        }
        return responses.get(0);
    }

    /**
     * The Content-Type header wins; otherwise a json, xml or html preview language is returned,
     * and anything else gives "". Raw-text headers are parsed through toHeaderArray, as request
     * headers are.
     */
    private String getExampleContentType(JsonNode example) {
        JsonNode headers = toHeaderArray(example.path("header"));
        for (JsonNode header : headers == null ? getMapper().createArrayNode() : headers) {
            if ("Content-Type".equalsIgnoreCase(header.path("key").asText(""))) {
                return header.path("value").asText("");
            }
        }

        String previewLanguage = example.path("_postman_previewlanguage").asText("").toLowerCase();
        return PREVIEW_LANGUAGES.contains(previewLanguage) ? previewLanguage : "";
    }

    /**
     * Appends the scripts of every enclosing scope, innermost first, to the item's own. If both
     * JSON and XML markers appear, or neither does, the result stays "Text".
     */
    private String getScriptResponseType(JsonNode item) {
        StringBuilder scripts = new StringBuilder(readTestScripts(item));
        for (String inheritedScript : testScriptScopes) {
            scripts.append('\n').append(inheritedScript);
        }

        boolean usesJson = JSON_RESPONSE_SCRIPT_PATTERN.matcher(scripts).find();
        boolean usesXml = XML_RESPONSE_SCRIPT_PATTERN.matcher(scripts).find();
        if (usesJson == usesXml) {
            return "Text";
        }
        return usesJson ? "JSON" : "XML";
    }

    /**
     * Collects only enabled "test" events; other event types are ignored. Exec arrays are joined
     * one line per element, and a single string is taken whole.
     */
    private String readTestScripts(JsonNode node) {
        StringBuilder scripts = new StringBuilder();
        for (JsonNode event : node.path("event")) {
            if ("test".equals(event.path("listen").asText("")) && !event.path("disabled").asBoolean(false)) {
                JsonNode exec = event.path("script").path("exec");
                if (exec.isArray()) {
                    exec.forEach(line -> scripts.append(line.asText("")).append('\n'));
                } else {
                    scripts.append(exec.asText("")).append('\n');
                }
            }
        }
        return scripts.toString();
    }

    /**
     * Disabled entries and entries without a key are skipped; a repeated key keeps its last value.
     */
    private Map<String, String> readVariables(JsonNode node) {
        Map<String, String> variables = new HashMap<String, String>();
        for (JsonNode variable : node.path("variable")) {
            if (variable.path("disabled").asBoolean(false)) {
                continue;
            }
            String key = variable.path("key").asText("");
            if (!key.isEmpty()) {
                // Empty values are kept.
                variables.put(key, variable.path("value").asText(""));
            }
        }
        return variables;
    }

    /**
     * Searches from the innermost scope outward and returns the first non-null value; an empty
     * string counts as found and stops the search.
     */
    private String lookupVariable(String name) {
        for (Map<String, String> scope : variableScopes) {
            String value = scope.get(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Path placeholders get an unnamed missing-value placeholder, while each query value's
     * placeholder is named after its key, so "?id=<integer>" becomes "id=" followed by
     * toMissingValuePlaceholder("id"). The -1 split limit keeps empty parameters, so "&&"
     * survives.
     */
    private String replaceUrlTypePlaceholders(String url) {
        if (StringUtils.isEmpty(url) || url.indexOf('<') < 0) {
            return StringUtils.defaultString(url);
        }

        int queryIndex = url.indexOf('?');
        if (queryIndex < 0) {
            return replaceTypePlaceholders(url, null);
        }

        StringBuilder result = new StringBuilder(replaceTypePlaceholders(url.substring(0, queryIndex), null)).append('?');
        String[] parameters = url.substring(queryIndex + 1).split("&", -1);
        for (int index = 0; index < parameters.length; index++) {
            String parameter = parameters[index];
            int separator = parameter.indexOf('=');
            if (index > 0) {
                result.append('&');
            }
            if (separator < 0) {
                result.append(replaceTypePlaceholders(parameter, null));
            } else {
                String key = parameter.substring(0, separator);
                result.append(key)
                    .append('=')
                    .append(replaceTypePlaceholders(parameter.substring(separator + 1), key));
            }
        }
        return result.toString();
    }

    /**
     * Replaces every type placeholder, of any type, with the same missing-value placeholder for
     * the field; null input becomes "".
     */
    private String replaceTypePlaceholders(String value, String fieldName) {
        if (StringUtils.isEmpty(value) || value.indexOf('<') < 0) {
            return StringUtils.defaultString(value);
        }
        return SAMPLE_PLACEHOLDER_PATTERN.matcher(value)
            .replaceAll(Matcher.quoteReplacement(toMissingValuePlaceholder(fieldName)));
    }

    private String applySampleValues(String value, APIRequestDefinition request) {
        return markSampleValues(value, replaceSamplePlaceholders(value), request);
    }

    private String applyXmlSampleValues(String value, APIRequestDefinition request) {
        return markSampleValues(value, replaceXmlSamplePlaceholders(value), request);
    }

    /**
     * Comparing against defaultString(original) keeps a null input, which is sampled as "", from
     * marking the request.
     */
    private static String markSampleValues(String original, String sampled, APIRequestDefinition request) {
        if (!sampled.equals(StringUtils.defaultString(original))) {
            request.markSampleValuesUsed();
        }
        return sampled;
    }

    /**
     * Runs two passes: text placeholders between tags, then attribute placeholders. The text
     * pattern needs a '>' before the placeholder and a closing tag after it, and its negative
     * lookahead skips an element named like the type, so "<string></string>" is not replaced,
     * while "<id><integer></id>" becomes "<id>" followed by the sample value.
     */
    String replaceXmlSamplePlaceholders(String value) {
        if (StringUtils.isEmpty(value)) {
            return StringUtils.defaultString(value);
        }

        Matcher matcher = XML_TEXT_PLACEHOLDER_PATTERN.matcher(value);
        StringBuffer replaced = new StringBuffer();
        while (matcher.find()) {
            String type = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            // Group 1 is the leading whitespace; putting it back keeps the original indentation.
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(matcher.group(1) + getSampleValue(type)));
        }
        matcher.appendTail(replaced);

        Matcher attributeMatcher = XML_ATTRIBUTE_PLACEHOLDER_PATTERN.matcher(replaced.toString());
        replaced = new StringBuffer();
        while (attributeMatcher.find()) {
            String type = attributeMatcher.group(1) != null ? attributeMatcher.group(1) : attributeMatcher.group(2);
            attributeMatcher.appendReplacement(replaced, Matcher.quoteReplacement(getSampleValue(type)));
        }
        attributeMatcher.appendTail(replaced);
        return replaced.toString();
    }

    /**
     * The quoted pass must come first: "\"<integer>\"" becomes a bare sample value, while a later
     * <string> inside quotes is replaced in place and keeps its quotes.
     */
    String replaceSamplePlaceholders(String value) {
        if (StringUtils.isEmpty(value) || value.indexOf('<') < 0) {
            return StringUtils.defaultString(value);
        }

        Matcher quoted = QUOTED_SCALAR_PLACEHOLDER_PATTERN.matcher(value);
        StringBuffer buffer = new StringBuffer();
        while (quoted.find()) {
            quoted.appendReplacement(buffer, Matcher.quoteReplacement(getSampleValue(quoted.group(1))));
        }
        quoted.appendTail(buffer);

        Matcher direct = SAMPLE_PLACEHOLDER_PATTERN.matcher(buffer.toString());
        buffer = new StringBuffer();
        while (direct.find()) {
            direct.appendReplacement(buffer, Matcher.quoteReplacement(getSampleValue(direct.group(1))));
        }
        direct.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Runs repeated passes, stopping at getMaxVariablePasses, when the text grows past
     * getMaxTextLength, or when a pass changes nothing. With a={{b}} and b=x, pass one turns
     * "{{a}}" into "{{b}}", pass two gives "x", and pass three is unchanged and stops the loop.
     */
    String resolveVariables(String value) {
        if (StringUtils.isEmpty(value) || !value.contains("{{")) {
            return StringUtils.defaultString(value);
        }

        String current = value;
        for (int pass = 0; pass < getMaxVariablePasses() && current.length() <= getMaxTextLength(); pass++) {
            Matcher matcher = VARIABLE_PATTERN.matcher(current);
            StringBuffer buffer = new StringBuffer();

            while (matcher.find()) {
                // The name is trimmed, so "{{ host }}" looks up "host".
                String variableName = matcher.group(1).trim();
                String variableValue = lookupVariable(variableName);
                if (variableValue == null) {
                    // Unknown variables become a missing-value placeholder; a leading $ is dropped.
                    variableValue = toMissingValuePlaceholder(variableName.startsWith("$") ? variableName.substring(1) : variableName);
                }
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(variableValue));
            }
            matcher.appendTail(buffer);

            // An unchanged pass means no further substitution can happen, so the loop ends early.
            if (buffer.toString().equals(current)) {
                break;
            }
            current = buffer.toString();
        }
        return current;
    }
}
