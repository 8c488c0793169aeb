/*
 * Converts an OpenAPI 3.x or Swagger 2.0 document, read into a Jackson tree, into
 * APIRequestDefinition objects, one for each HTTP operation under "paths". parseRequests sets the
 * rootNode and isOpenApi3 fields that every later helper reads, so it must run first. Each
 * operation then passes through getBaseUrl and convertOperation, which builds the URL, headers,
 * body, auth placeholders and response type. Bodies without examples are generated by a recursive
 * skeleton builder that follows local "$ref" pointers within a node budget, a depth limit and a
 * per-branch set of visited references. A failure in one operation is recorded as a skipped entry,
 * and the remaining operations still convert.
 */
package com.me.apm.tools.apiparser;

import com.adventnet.appmanager.logging.AMLog;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class OpenAPIParser extends RestAPIImportParser {

    /**
     * Keys of a path item are compared in lower case against this set, so keys such as
     * "parameters", "servers" or "summary" are never treated as operations.
     */
    private static final Set<String> HTTP_METHODS = new HashSet<>(Arrays.asList("get", "put", "post", "delete", "patch", "head", "options", "trace"));
    private static final Pattern PATH_PARAMETER_PATTERN = Pattern.compile("\\{([^/{}]+)\\}");
    private static final Pattern SERVER_VARIABLE_PATTERN = PATH_PARAMETER_PATTERN;
    /**
     * Each character outside letters, digits, "_", "." and "-" is replaced by "_" when building
     * XML tag names, e.g. "user name" becomes "user_name".
     */
    private static final Pattern XML_NAME_DISALLOWED_PATTERN = Pattern.compile("[^A-Za-z0-9_.-]");
    /**
     * Checked in this priority order, not in document order, by case-insensitive substring match.
     * For example, content declaring "text/plain" and "application/xml" yields "application/xml",
     * because "xml" ranks before "text/plain".
     */
    private static final String[] MEDIA_TYPE_PREFERENCE = {
        "application/json",
        "+json",
        "json",
        "xml",
        "x-www-form-urlencoded",
        "multipart/form-data",
        "text/plain"
    };
    /**
     * Fallback when Swagger 2 declares no "consumes" and when a content map has no keys.
     */
    private static final String DEFAULT_MEDIA_TYPE = "application/json";
    private static final String FORM_MEDIA_TYPE = "application/x-www-form-urlencoded";
    private static final List<String> COMPOSITION_KEYWORDS = Arrays.asList("allOf", "oneOf", "anyOf");
    /**
     * A "$ref" node that also carries any of these keywords is kept as is by
     * resolveReferenceKeepingSiblings and later rewritten into an allOf by buildSkeleton.
     */
    private static final Set<String> REFERENCE_SIBLING_KEYWORDS = new HashSet<>(Arrays.asList("properties", "allOf", "oneOf", "anyOf"));

    /**
     * Replaced on every parseRequests call and read by all reference and server lookups, so one
     * instance handles one document at a time.
     */
    private JsonNode rootNode;
    private boolean isOpenApi3;
    /**
     * Reset to getMaxSkeletonNodes() before each skeleton build and decremented on every
     * buildSkeleton call, including nested ones, so it caps the total nodes in one generated
     * payload.
     */
    private int skeletonNodeBudget;

    public OpenAPIParser() {
        super(ImportFileType.OPENAPI);
    }

    /**
     * The version is detected first. An "openapi" value starting with "3." wins; otherwise a
     * "swagger" value starting with "2." selects Swagger 2. For example, "3.1.0" selects OpenAPI
     * 3, while a document with only "openapi": "2.0" throws. Paths and operations are then visited
     * in document order.
     */
    @Override
    protected List<APIRequestDefinition> parseRequests(File specFile) throws APIImportException {
        rootNode = readJsonTree(specFile);
        String openApiVersion = rootNode.path("openapi").asText("");
        String swaggerVersion = rootNode.path("swagger").asText("");
        if (openApiVersion.startsWith("3.")) {
            isOpenApi3 = true;
        } else if (swaggerVersion.startsWith("2.")) {
            isOpenApi3 = false;
        } else {
            throw new APIImportException("am.webclient.api.import.error.notOpenApi");
        }
        List<APIRequestDefinition> requestDefinitions = new ArrayList<>();
        Iterator<Entry<String, JsonNode>> paths = rootNode.path("paths").properties().iterator();
        while (paths.hasNext()) {
            Entry<String, JsonNode> pathEntry = paths.next();
            // A path item may itself be a "$ref", so it is resolved before its operation keys are
            // read.
            JsonNode pathItem = resolveReference(pathEntry.getValue());
            Iterator<Entry<String, JsonNode>> operations = pathItem.properties().iterator();
            while (operations.hasNext()) {
                Entry<String, JsonNode> operationEntry = operations.next();
                // The comparison ignores case, so "GET" is accepted, and the key is passed on as
                // written.
                if (!HTTP_METHODS.contains(operationEntry.getKey().toLowerCase())) {
                    continue;
                }
                if (!operationEntry.getValue().isObject()) {
                    continue;
                }
                // reserveStep gets the count of definitions built so far, and the operation is
                // converted only when it returns true.
                if (reserveStep(requestDefinitions.size())) {
                    addOperation(pathEntry.getKey(), operationEntry.getKey(), pathItem, operationEntry.getValue(), requestDefinitions);
                }
            }
        }
        return requestDefinitions;
    }

    /**
     * Any exception while converting one operation is caught here, so the remaining operations
     * still convert. The failed operation is reported as a skipped entry with its method, path and
     * exception class name, and a converted definition is kept only if its URL passes
     * isUrlWithinLimit.
     */
    private void addOperation(String path, String method, JsonNode pathItem, JsonNode operation, List<APIRequestDefinition> requestDefinitions) {
        try {
            String baseUrl = getBaseUrl(pathItem, operation);
            APIRequestDefinition requestDef = convertOperation(baseUrl, path, method, pathItem, operation);
            if (isUrlWithinLimit(requestDef.getUrl())) {
                requestDefinitions.add(requestDef);
            } else {
                skipEntry(method.toUpperCase() + " " + path + " : URL longer than " + getMaxUrlLength() + " characters");
            }
        } catch (Exception e) {
            skipEntry(method.toUpperCase() + " " + path + " : " + e.getClass().getSimpleName());
            AMLog.debug("OpenAPIParser :: addOperation() :: unable to convert operation", e);
        }
    }

    private String getBaseUrl(JsonNode pathItem, JsonNode operation) {
        if (isOpenApi3) {
            // Servers declared on the operation take precedence over the path item, then the document root
            JsonNode servers = operation.path("servers");
            // Servers are looked up on the operation, then the path item, then the root; an empty
            // array counts as absent. If none are declared, servers.path(0) is a missing node, the
            // URL is "" and the request URL becomes the bare path.
            if (!servers.isArray() || servers.size() == 0) {
                servers = pathItem.path("servers");
            }
            if (!servers.isArray() || servers.size() == 0) {
                servers = rootNode.path("servers");
            }
            JsonNode firstServer = servers.path(0);
            String url = firstServer.path("url").asText("");
            Matcher matcher = SERVER_VARIABLE_PATTERN.matcher(url);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String variableName = matcher.group(1);
                JsonNode variable = firstServer.path("variables").path(variableName);
                String variableValue = variable.path("default").asText("");
                if (variableValue.isEmpty() && variable.path("enum").isArray() && variable.path("enum").size() > 0) {
                    variableValue = variable.path("enum").get(0).asText("");
                }
                // quoteReplacement stops "$" or "\" in a value from being read as group references
                // by appendReplacement.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(variableValue.isEmpty() ? toMissingValuePlaceholder(variableName) : variableValue));
            }
            matcher.appendTail(sb);
            return StringUtils.stripEnd(sb.toString(), "/");
        }
        // Swagger 2: prefer https whenever it is among the declared schemes
        String scheme = "https";
        JsonNode schemes = rootNode.path("schemes");
        if (schemes.isArray() && schemes.size() > 0) {
            // The first declared scheme is used unless "https" appears anywhere in the list. For
            // example, ["http", "https"] gives https, ["http"] gives http, and no list gives
            // https.
            scheme = schemes.get(0).asText(scheme);
            for (JsonNode schemeNode : schemes) {
                if ("https".equalsIgnoreCase(schemeNode.asText(""))) {
                    scheme = "https";
                }
            }
        }
        String host = rootNode.path("host").asText("");
        String basePath = StringUtils.stripEnd(rootNode.path("basePath").asText(""), "/");
        // Without a host, only basePath is returned, so the request URL stays relative.
        return host.isEmpty() ? basePath : scheme + "://" + host + basePath;
    }

    /**
     * The display name falls back from summary to operationId to "METHOD path", e.g. "POST /pets"
     * when both are empty.
     */
    private APIRequestDefinition convertOperation(String baseUrl, String path, String method, JsonNode pathItem, JsonNode operation) {
        APIRequestDefinition requestDef = new APIRequestDefinition();
        requestDef.setMethod(method);
        String displayName = operation.path("summary").asText("");
        if (displayName.isEmpty()) {
            displayName = operation.path("operationId").asText("");
        }
        if (displayName.isEmpty()) {
            displayName = method.toUpperCase() + " " + path;
        }
        requestDef.setDisplayName(displayName);
        Map<String, JsonNode> parameters = getMergedParameters(pathItem, operation);
        Map<String, String> pathParameterValues = new LinkedHashMap<>();
        StringBuilder queryString = new StringBuilder();
        JsonNode bodyParameter = null;
        StringBuilder formPayload = new StringBuilder();
        // Path parameters are always collected. Query and header parameters are used only when
        // required. The last "body" parameter is kept, formData parameters are always appended,
        // and any other location, such as cookie, is ignored.
        for (JsonNode parameterNode : parameters.values()) {
            String in = parameterNode.path("in").asText("");
            String parameterName = parameterNode.path("name").asText("");
            boolean required = parameterNode.path("required").asBoolean(false);
            if ("path".equals(in)) {
                pathParameterValues.put(parameterName, getParameterValue(parameterNode));
            } else if ("query".equals(in) && required) {
                queryString.append(queryString.length() == 0 ? "" : "&").append(parameterName).append('=').append(getParameterValue(parameterNode));
            } else if ("header".equals(in) && required) {
                requestDef.addHeader(parameterName, getParameterValue(parameterNode));
            } else if ("body".equals(in)) {
                bodyParameter = parameterNode;
            } else if ("formData".equals(in)) {
                formPayload.append(formPayload.length() == 0 ? "" : "&").append(parameterName).append('=').append(getParameterValue(parameterNode));
            }
        }
        // Path placeholders are filled before the required query string is appended after "?".
        StringBuilder url = new StringBuilder(baseUrl).append(substitutePathParameters(path, pathParameterValues));
        if (queryString.length() > 0) {
            url.append('?').append(queryString);
        }
        requestDef.setUrl(url.toString());
        // OpenAPI 3 reads requestBody. In Swagger 2, a body parameter takes precedence over
        // formData, and its media type comes from the operation's consumes, then the root's, then
        // application/json.
        if (isOpenApi3) {
            readRequestBody(resolveReference(operation.path("requestBody")), requestDef);
        } else if (bodyParameter != null) {
            String mediaType = getFirstText(operation.path("consumes"), getFirstText(rootNode.path("consumes"), DEFAULT_MEDIA_TYPE));
            applyGeneratedPayload(requestDef, mediaType, buildSkeletonText(bodyParameter.path("schema"), mediaType));
        } else if (formPayload.length() > 0) {
            applyPayload(requestDef, FORM_MEDIA_TYPE, formPayload.toString());
        }
        // Security runs after the URL and body are set, because an apiKey in the query is appended
        // to the finished URL and header checks see headers already added. The response type runs
        // last and may add an Accept header.
        applySecurity(operation, requestDef);
        requestDef.setResponseType(getResponseType(operation, requestDef));
        return requestDef;
    }

    private void applySecurity(JsonNode operation, APIRequestDefinition requestDef) {
        // An operation-level "security" overrides the root even when it is an empty array, and an
        // empty array returns early, so no auth placeholders are added.
        JsonNode security = operation.has("security") ? operation.get("security") : rootNode.path("security");
        if (!security.isArray() || security.size() == 0 || !security.get(0).isObject()) {
            return;
        }
        JsonNode securitySchemes = isOpenApi3 ? rootNode.path("components").path("securitySchemes") : rootNode.path("securityDefinitions");
        // Only the first security requirement is applied
        Iterator<String> schemeNames = security.get(0).fieldNames();
        while (schemeNames.hasNext()) {
            String schemeName = schemeNames.next();
            JsonNode schemeNode = resolveReference(securitySchemes.path(schemeName));
            // The type is lowercased, so "apiKey" matches "apikey"; Swagger 2's "basic" type and
            // OpenAPI 3's http type with scheme "basic" share one branch.
            String type = schemeNode.path("type").asText("").toLowerCase();
            String scheme = schemeNode.path("scheme").asText("").toLowerCase();
            if ("apikey".equals(type)) {
                String apiKeyName = schemeNode.path("name").asText(schemeName);
                String apiKeyPlaceholder = toMissingValuePlaceholder(schemeName);
                // An apiKey without "in" is treated as a header.
                String in = schemeNode.path("in").asText("header");
                if ("query".equals(in)) {
                    String url = requestDef.getUrl();
                    // The key is appended with "&" or "?" depending on whether the URL already has
                    // a query, e.g. "/pets?limit=1" becomes "/pets?limit=1&key=<placeholder>".
                    requestDef.setUrl(url + (url.contains("?") ? "&" : "?") + apiKeyName + "=" + apiKeyPlaceholder);
                } else if ("cookie".equals(in)) {
                    requestDef.addHeader("Cookie", apiKeyName + "=" + apiKeyPlaceholder);
                } else if (requestDef.getHeader(apiKeyName) == null) {
                    requestDef.addHeader(apiKeyName, apiKeyPlaceholder);
                }
            } else if ("basic".equals(type) || ("http".equals(type) && "basic".equals(scheme))) {
                // If basic credentials are already set, they are kept.
                if (!requestDef.hasBasicAuth()) {
                    requestDef.setUserName(toMissingValuePlaceholder("username"));
                    requestDef.setPassword(toMissingValuePlaceholder("password"));
                }
            } else if ("http".equals(type) && "bearer".equals(scheme)) {
                if (requestDef.getHeader("Authorization") == null) {
                    requestDef.addHeader("Authorization", "Bearer " + toMissingValuePlaceholder("token"));
                }
            } else {
                // Any other scheme becomes an import note. An http scheme is labelled with its
                // scheme, e.g. "auth:http digest"; other types use their type, e.g. "auth:oauth2";
                // an unresolvable scheme with no type is labelled by its name.
                String schemeLabel = type.isEmpty() ? schemeName : "http".equals(type) ? "http " + scheme : type;
                addImportNote(requestDef, "auth:" + schemeLabel);
            }
        }
    }

    private Map<String, JsonNode> getMergedParameters(JsonNode pathItem, JsonNode operation) {
        // Operation-level parameters override path-level ones with the same location and name
        Map<String, JsonNode> parameters = new LinkedHashMap<>();
        // Path-level parameters go in first, so an operation parameter with the same "in:name" key
        // replaces the node while LinkedHashMap keeps the original position. For example,
        // path-level "query:limit" overridden by the operation keeps its first slot but uses the
        // operation's definition.
        for (JsonNode candidate : new JsonNode[]{pathItem.path("parameters"), operation.path("parameters")}) {
            for (JsonNode parameter : candidate) {
                JsonNode resolvedParameter = resolveReference(parameter);
                parameters.put(resolvedParameter.path("in").asText("") + ":" + resolvedParameter.path("name").asText(""), resolvedParameter);
            }
        }
        return parameters;
    }

    private String substitutePathParameters(String path, Map<String, String> parameterValues) {
        Matcher matcher = PATH_PARAMETER_PATTERN.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String parameterName = matcher.group(1);
            String value = parameterValues.get(parameterName);
            // A path parameter with no declared value becomes a placeholder named after it, so the
            // braces never remain in the URL.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : toMissingValuePlaceholder(parameterName)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private String getParameterValue(JsonNode parameter) {
        JsonNode schema = resolveReference(parameter.path("schema"));
        JsonNode exampleNode = getMapper().missingNode();
        if (parameter.path("examples").isObject() && parameter.path("examples").size() > 0) {
            exampleNode = resolveReference(parameter.path("examples").elements().next()).path("value");
        }
        JsonNode enumNode = schema.path("enum").isArray() ? schema.path("enum").path(0) : getMapper().missingNode();
        // Candidates are tried in this order, and the first scalar that is not null and not empty
        // wins; objects and arrays are skipped. For example, a parameter with no example but
        // schema default 10 yields "10". Named examples use the first entry's "value", and an enum
        // uses its first entry.
        for (JsonNode sample : new JsonNode[]{parameter.path("example"), exampleNode, schema.path("example"), schema.path("default"), parameter.path("default"), parameter.path("x-example"), enumNode}) {
            if (sample.isValueNode() && !sample.isNull() && !sample.asText().isEmpty()) {
                return sample.asText();
            }
        }
        return toMissingValuePlaceholder(parameter.path("name").asText(""));
    }

    /**
     * A literal example or the first named example is applied as given. Otherwise a payload is
     * generated, as form pairs for form media types or as a skeleton, and only generated payloads
     * are marked as sample values.
     */
    private void readRequestBody(JsonNode requestBody, APIRequestDefinition requestDef) {
        JsonNode content = requestBody.path("content");
        if (!content.isObject() || content.size() == 0) {
            return;
        }
        String mediaType = getPreferredMediaType(content);
        JsonNode mediaTypeNode = content.path(mediaType);
        // Siblings are kept so that a "$ref" combined with "properties" or a composition keyword
        // is rewritten by buildSkeleton instead of losing those keywords.
        JsonNode schema = resolveReferenceKeepingSiblings(mediaTypeNode.path("schema"));
        if (mediaTypeNode.has("example")) {
            applyPayload(requestDef, mediaType, getNodeText(mediaTypeNode.get("example")));
        } else if (mediaTypeNode.path("examples").isObject() && mediaTypeNode.path("examples").size() > 0) {
            applyPayload(requestDef, mediaType, getNodeText(resolveReference(mediaTypeNode.path("examples").elements().next()).path("value")));
        } else if (mediaType.contains("form")) {
            applyGeneratedPayload(requestDef, mediaType, buildFormPayload(schema));
        } else {
            applyGeneratedPayload(requestDef, mediaType, buildSkeletonText(schema, mediaType));
        }
    }

    /**
     * The outer loop walks preferences and the inner loop walks declared types in document order.
     * If nothing matches, the first declared type is used, e.g. "application/octet-stream" alone
     * is returned as is.
     */
    private String getPreferredMediaType(JsonNode content) {
        List<String> mediaTypes = new ArrayList<>();
        Iterator<String> mediaTypeNames = content.fieldNames();
        while (mediaTypeNames.hasNext()) {
            mediaTypes.add(mediaTypeNames.next());
        }
        for (String preference : MEDIA_TYPE_PREFERENCE) {
            for (String mediaType : mediaTypes) {
                if (mediaType.toLowerCase().contains(preference)) {
                    return mediaType;
                }
            }
        }
        return mediaTypes.isEmpty() ? DEFAULT_MEDIA_TYPE : mediaTypes.get(0);
    }

    private void applyPayload(APIRequestDefinition requestDef, String mediaType, String payload) {
        // A blank payload sets nothing, not even Content-Type, so the request stays bodiless.
        if (StringUtils.isBlank(payload)) {
            return;
        }
        requestDef.setPayload(payload);
        String payloadType = getPayloadTypeForContentType(mediaType);
        // An empty payload type from the content-type lookup falls back to "TEXT".
        requestDef.setPayloadType(payloadType.isEmpty() ? "TEXT" : payloadType);
        if (mediaType.toLowerCase().contains("multipart")) {
            addImportNote(requestDef, "multipart");
        }
        // A Content-Type already supplied, for example by a required header parameter, is kept.
        if (requestDef.getHeader("Content-Type") == null) {
            requestDef.addHeader("Content-Type", mediaType);
        }
    }

    private void applyGeneratedPayload(APIRequestDefinition requestDef, String mediaType, String payload) {
        applyPayload(requestDef, mediaType, payload);
        if (StringUtils.isNotBlank(payload)) {
            requestDef.markSampleValuesUsed();
        }
    }

    private String buildFormPayload(JsonNode schema) {
        // Only top-level fields become pairs: scalars give their text, null gives an empty value,
        // and nested objects or arrays give a placeholder named after the field. For example,
        // skeleton {"age":0,"note":null} gives "age=0&note=". A schema whose skeleton is not an
        // object yields "", so no payload is applied.
        skeletonNodeBudget = getMaxSkeletonNodes();
        JsonNode skeleton = buildSkeleton(schema, 0, new HashSet<>());
        if (!skeleton.isObject()) {
            return "";
        }
        StringBuilder payload = new StringBuilder();
        Iterator<Entry<String, JsonNode>> fields = skeleton.properties().iterator();
        while (fields.hasNext()) {
            Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            String renderedValue = toMissingValuePlaceholder(field.getKey());
            if (value.isNull()) {
                renderedValue = "";
            } else if (value.isValueNode()) {
                renderedValue = value.asText();
            }
            payload.append(payload.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(renderedValue);
        }
        return payload.toString();
    }

    private String getResponseType(JsonNode operation, APIRequestDefinition requestDef) {
        // In OpenAPI 3 the media type comes from the success response's content, and the example
        // is taken from that media type. In Swagger 2 it comes from produces (operation, then
        // root), and the example is the one keyed by that type, else the first. The media type,
        // when known, also becomes the Accept header unless one exists.
        JsonNode response = resolveReference(getSuccessResponse(operation));
        String mediaType = null;
        JsonNode example = null;
        JsonNode schema = null;
        if (isOpenApi3) {
            JsonNode content = response.path("content");
            if (content.isObject() && content.size() > 0) {
                mediaType = getPreferredMediaType(content);
            }
            JsonNode mediaTypeNode = mediaType == null ? getMapper().missingNode() : content.path(mediaType);
            example = getMediaTypeExample(mediaTypeNode);
            schema = mediaTypeNode.path("schema");
        } else {
            mediaType = getFirstText(operation.path("produces"), getFirstText(rootNode.path("produces"), null));
            JsonNode examples = response.path("examples");
            example = (mediaType != null && examples.has(mediaType)) ? examples.get(mediaType) : getFirstValue(examples);
            schema = response.path("schema");
        }
        if (mediaType != null && requestDef.getHeader("Accept") == null) {
            requestDef.addHeader("Accept", mediaType);
        }
        return sniffDeclaredResponse(mediaType, example, schema);
    }

    /**
     * Responses are scanned in document order, so a "201" listed before "200" wins, and keys such
     * as "2XX" also match. If no key starts with "2", the "default" response is used, which may be
     * a missing node.
     */
    private JsonNode getSuccessResponse(JsonNode operation) {
        // First 2xx response, otherwise the "default" response
        JsonNode responses = operation.path("responses");
        Iterator<Entry<String, JsonNode>> responseIterator = responses.properties().iterator();
        while (responseIterator.hasNext()) {
            Entry<String, JsonNode> response = responseIterator.next();
            if (response.getKey().startsWith("2")) {
                return response.getValue();
            }
        }
        return responses.path("default");
    }

    /**
     * Returns the media type's "example", else the "value" of its first named example after
     * resolving a "$ref", else null.
     */
    private JsonNode getMediaTypeExample(JsonNode mediaTypeNode) {
        if (mediaTypeNode.has("example")) {
            return mediaTypeNode.get("example");
        }
        JsonNode exampleNode = getFirstValue(mediaTypeNode.path("examples"));
        return exampleNode == null ? null : resolveReference(exampleNode).path("value");
    }

    private static JsonNode getFirstValue(JsonNode objectNode) {
        return objectNode.isObject() && objectNode.size() > 0 ? objectNode.elements().next() : null;
    }

    private String sniffDeclaredResponse(String mediaType, JsonNode example, JsonNode schema) {
        String declaredType = getResponseTypeForContentType(mediaType);
        if (example != null && example.isContainerNode()) {
            return "XML".equals(declaredType) ? "XML" : "JSON";
        }
        if (example != null && example.isTextual()) {
            return resolveResponseType(mediaType, example.asText());
        }
        if ("Text".equals(declaredType) && isGenericMediaType(mediaType) && isStructuredSchema(schema)) {
            return "JSON";
        }
        return declaredType;
    }

    private static boolean isGenericMediaType(String mediaType) {
        // A null media type counts as generic, because defaultString turns it into "".
        String normalized = StringUtils.defaultString(mediaType).trim().toLowerCase();
        return normalized.isEmpty() || normalized.startsWith("*/*") || normalized.startsWith("application/*");
    }

    /**
     * Checks one level only: the schema's own type, or the type of any allOf, oneOf or anyOf part
     * after reference resolution.
     */
    private boolean isStructuredSchema(JsonNode schemaNode) {
        JsonNode schema = resolveReference(schemaNode);
        if (!schema.isObject()) {
            return false;
        }
        if (isObjectOrArraySchema(schema)) {
            return true;
        }
        for (String keyword : new String[]{"allOf", "oneOf", "anyOf"}) {
            for (JsonNode part : schema.path(keyword)) {
                if (isObjectOrArraySchema(resolveReference(part))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isObjectOrArraySchema(JsonNode schema) {
        String type = getSchemaType(schema);
        return "object".equals(type) || "array".equals(type);
    }

    private String buildSkeletonText(JsonNode schemaNode, String mediaType) {
        // A missing or null schema yields "", which applyPayload then ignores.
        JsonNode schema = resolveReferenceKeepingSiblings(schemaNode);
        if (schema.isMissingNode() || schema.isNull()) {
            return "";
        }
        skeletonNodeBudget = getMaxSkeletonNodes();
        JsonNode skeleton = buildSkeleton(schema, 0, new HashSet<>());
        if (mediaType != null && mediaType.toLowerCase().contains("xml")) {
            // The XML root name comes from the schema's xml.name, else the last segment of the
            // original "$ref" (e.g. "#/components/schemas/Pet" gives "Pet"), else "root".
            String rootName = schema.path("xml").path("name").asText(getReferenceName(schemaNode, "root"));
            StringBuilder xml = new StringBuilder();
            appendXml(rootName, skeleton, xml);
            return xml.toString();
        }
        return getNodeText(skeleton);
    }

    /**
     * Steps run in a fixed order: budget check, reference tracking, resolution, sibling rewrite,
     * example or default, first enum value, composition, null-only, then a value by type. Once the
     * budget falls below zero, every further call returns an empty object, which truncates the
     * remaining skeleton.
     */
    private JsonNode buildSkeleton(JsonNode schemaNode, int depth, Set<String> visitedReferences) {
        skeletonNodeBudget--;
        if (skeletonNodeBudget < 0) {
            return getMapper().createObjectNode();
        }
        // Track plain references per branch to stop on recursive schemas
        if (schemaNode.has("$ref") && !hasSiblingSchemaKeywords(schemaNode)) {
            String reference = schemaNode.get("$ref").asText("");
            if (visitedReferences.contains(reference)) {
                return getMapper().createObjectNode();
            }
            // A copy is made so that sibling branches do not share visits. A schema referenced by
            // two sibling properties is expanded in both, and only a schema that refers back to
            // itself along one branch is cut off.
            visitedReferences = new HashSet<>(visitedReferences);
            visitedReferences.add(reference);
        }
        JsonNode schema = resolveReferenceKeepingSiblings(schemaNode);
        // A "$ref" still present after resolution is either an unresolvable or hop-limited
        // reference, which yields an empty object, or a reference with sibling keywords, which is
        // rewritten as an allOf.
        if (schema.has("$ref")) {
            if (!hasSiblingSchemaKeywords(schema)) {
                return getMapper().createObjectNode();
            }
            schema = rewriteReferenceAsAllOf(schema);
        }
        // "example" is checked before "default", and the value is returned as declared, even if it
        // is an object or array; null values are skipped.
        for (String sampleKeyword : new String[]{"example", "default"}) {
            if (schema.has(sampleKeyword) && !schema.get(sampleKeyword).isNull()) {
                return schema.get(sampleKeyword);
            }
        }
        if (schema.path("enum").isArray() && schema.path("enum").size() > 0) {
            return schema.path("enum").get(0);
        }
        JsonNode composedSkeleton = buildComposedSkeleton(schema, depth, visitedReferences);
        if (composedSkeleton != null) {
            return composedSkeleton;
        }
        if (isNullOnlySchema(schema)) {
            return getMapper().nullNode();
        }
        String type = getSchemaType(schema);
        if ("object".equals(type)) {
            ObjectNode objectNode = getMapper().createObjectNode();
            // At the depth limit an object stays empty; arrays likewise stay empty there, and
            // otherwise get exactly one item.
            if (depth >= getMaxSkeletonDepth()) {
                return objectNode;
            }
            addPropertySkeletons(schema, objectNode, depth, visitedReferences);
            return objectNode;
        }
        if ("array".equals(type)) {
            ArrayNode arrayNode = getMapper().createArrayNode();
            if (depth < getMaxSkeletonDepth() && schema.has("items")) {
                arrayNode.add(buildSkeleton(schema.get("items"), depth + 1, visitedReferences));
            }
            return arrayNode;
        }
        if ("integer".equals(type) || "number".equals(type)) {
            return getSampleNumber(schema, "integer".equals(type));
        }
        if ("boolean".equals(type)) {
            return getMapper().getNodeFactory().booleanNode(false);
        }
        // Every other type, including "string" and unknown types, becomes a text sample chosen by
        // the schema's format.
        return getMapper().getNodeFactory().textNode(getSampleValue(schema.path("format").asText("")));
    }

    private static boolean hasSiblingSchemaKeywords(JsonNode node) {
        if (!node.has("$ref")) {
            return false;
        }
        for (String keyword : REFERENCE_SIBLING_KEYWORDS) {
            if (node.has(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns {"$ref":"#/A","properties":{...}} into {"properties":{...},"allOf":[{"$ref":"#/A"}]}.
     * Any existing allOf entries follow the reference, so A's skeleton merges first and the node's
     * own properties are added on top.
     */
    private ObjectNode rewriteReferenceAsAllOf(JsonNode node) {
        ArrayNode allOf = getMapper().createArrayNode();
        allOf.add(getMapper().createObjectNode().put("$ref", node.get("$ref").asText("")));
        if (node.path("allOf").isArray()) {
            allOf.addAll((ArrayNode) node.get("allOf"));
        }
        ObjectNode rewritten = getMapper().createObjectNode();
        rewritten.setAll((ObjectNode) node);
        rewritten.remove("$ref");
        rewritten.set("allOf", allOf);
        return rewritten;
    }

    /**
     * Returns null when there is nothing to compose. Each part is built at the same depth, and
     * object skeletons are merged, with later parts overwriting earlier keys and the schema's own
     * properties applied last. If no part yields an object and there are no properties, flat parts
     * are merged into one schema; for example, allOf [{"type":"integer"},{"minimum":5}] yields 5.
     * Otherwise the first part's skeleton is returned.
     */
    private JsonNode buildComposedSkeleton(JsonNode schema, int depth, Set<String> visitedReferences) {
        List<JsonNode> parts = getComposedParts(schema);
        if (parts.isEmpty()) {
            return null;
        }
        ObjectNode merged = getMapper().createObjectNode();
        JsonNode firstNonObjectSkeleton = null;
        boolean hasObjectPart = false;
        for (JsonNode part : parts) {
            JsonNode partSkeleton = buildSkeleton(part, depth, visitedReferences);
            if (firstNonObjectSkeleton == null) {
                firstNonObjectSkeleton = partSkeleton;
            }
            if (partSkeleton.isObject()) {
                hasObjectPart = true;
                merged.setAll((ObjectNode) partSkeleton);
            }
        }
        if (!hasObjectPart && !schema.has("properties")) {
            return areFlatSchemas(parts) ? buildSkeleton(flattenComposition(schema, parts), depth, visitedReferences) : firstNonObjectSkeleton;
        }
        if (depth < getMaxSkeletonDepth()) {
            addPropertySkeletons(schema, merged, depth, visitedReferences);
        }
        return merged;
    }

    /**
     * Includes every allOf entry, but only one alternative each from oneOf and anyOf.
     */
    private List<JsonNode> getComposedParts(JsonNode schema) {
        List<JsonNode> parts = new ArrayList<>();
        if (schema.path("allOf").isArray()) {
            for (JsonNode part : schema.get("allOf")) {
                parts.add(part);
            }
        }
        for (String keyword : new String[]{"oneOf", "anyOf"}) {
            JsonNode alternatives = schema.path(keyword);
            if (alternatives.isArray() && alternatives.size() > 0) {
                parts.add(getFirstNonNullAlternative(alternatives));
            }
        }
        return parts;
    }

    /**
     * Skips alternatives that only allow null, e.g. oneOf [{"type":"null"},{"$ref":...}] gives the
     * reference; if all are null-only, the first is returned.
     */
    private JsonNode getFirstNonNullAlternative(JsonNode alternatives) {
        for (JsonNode alternative : alternatives) {
            if (!isNullOnlySchema(resolveReference(alternative))) {
                return alternative;
            }
        }
        return alternatives.get(0);
    }

    private boolean areFlatSchemas(List<JsonNode> parts) {
        for (JsonNode part : parts) {
            JsonNode resolvedPart = resolveReferenceKeepingSiblings(part);
            // A part that is not an object, still holds a "$ref" (for example an unresolvable
            // one), or nests further composition disqualifies flattening.
            if (!resolvedPart.isObject() || resolvedPart.has("$ref") || resolvedPart.has("allOf") || resolvedPart.has("oneOf") || resolvedPart.has("anyOf")) {
                return false;
            }
        }
        return true;
    }

    private ObjectNode flattenComposition(JsonNode schema, List<JsonNode> parts) {
        ObjectNode flattened = getMapper().createObjectNode();
        for (JsonNode part : parts) {
            flattened.setAll((ObjectNode) resolveReferenceKeepingSiblings(part));
        }
        // The outer schema's keywords override those of the parts, and removing the composition
        // keywords afterwards keeps buildSkeleton from recursing into the same composition again.
        flattened.setAll((ObjectNode) schema);
        flattened.remove(COMPOSITION_KEYWORDS);
        return flattened;
    }

    private boolean isNullOnlySchema(JsonNode schema) {
        JsonNode enumValues = schema.path("enum");
        // An enum counts as null-only when all of its entries are null; otherwise the type
        // decides.
        if (enumValues.isArray() && enumValues.size() > 0) {
            for (JsonNode enumValue : enumValues) {
                if (!enumValue.isNull()) {
                    return false;
                }
            }
            return true;
        }
        return "null".equals(getSchemaType(schema));
    }

    private void addPropertySkeletons(JsonNode schema, ObjectNode objectNode, int depth, Set<String> visitedReferences) {
        Iterator<Entry<String, JsonNode>> properties = schema.path("properties").properties().iterator();
        while (properties.hasNext()) {
            Entry<String, JsonNode> property = properties.next();
            // readOnly properties, after reference resolution, are left out of request skeletons.
            if (isReadOnly(property.getValue())) {
                continue;
            }
            objectNode.set(property.getKey(), buildSkeleton(property.getValue(), depth + 1, visitedReferences));
        }
    }

    /**
     * Picks the whole number closest to zero within the bounds. For example, minimum 5 gives 5,
     * maximum -3 gives -3, no bounds gives 0, and exclusiveMinimum 0 gives 1. For a number type
     * with no whole number in range, such as minimum 0.2 and maximum 0.8, the raw midpoint 0.5 is
     * used; an integer type in that case is clamped to the lower whole bound, 1.
     */
    private JsonNode getSampleNumber(JsonNode schema, boolean integer) {
        double min = getWholeNumberLimit(schema, true);
        double max = getWholeNumberLimit(schema, false);
        // No whole number fits the range: use the midpoint of the raw bounds
        if (min > max && !integer) {
            return getMapper().getNodeFactory().numberNode((getBoundValue(schema, true) + getBoundValue(schema, false)) / 2);
        }
        return getMapper().getNodeFactory().numberNode((long) Math.max(min, Math.min(max, 0)));
    }

    private static double getWholeNumberLimit(JsonNode schema, boolean minimum) {
        JsonNode limit = schema.path(minimum ? "minimum" : "maximum");
        JsonNode exclusiveLimit = schema.path(minimum ? "exclusiveMinimum" : "exclusiveMaximum");
        double bound = minimum ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        // Supports both the boolean (OpenAPI 3.0) and numeric (OpenAPI 3.1) exclusive bound forms
        if (limit.isNumber()) {
            // When both forms are present, the stricter bound is kept: the larger minimum or the
            // smaller maximum.
            bound = toWholeNumberLimit(limit.asDouble(), exclusiveLimit.isBoolean() && exclusiveLimit.booleanValue(), minimum);
        }
        if (exclusiveLimit.isNumber()) {
            double exclusiveBound = toWholeNumberLimit(exclusiveLimit.asDouble(), true, minimum);
            bound = minimum ? Math.max(bound, exclusiveBound) : Math.min(bound, exclusiveBound);
        }
        return bound;
    }

    private static double toWholeNumberLimit(double value, boolean exclusive, boolean minimum) {
        if (minimum) {
            // A minimum of 2.5 gives 3, and an exclusive minimum of 2 gives 3. A maximum of 7.5
            // gives 7, an exclusive maximum of 7 gives 6, and an exclusive maximum of 7.5 gives 7.
            return exclusive ? Math.floor(value) + 1 : Math.ceil(value);
        }
        return exclusive ? Math.ceil(value) - 1 : Math.floor(value);
    }

    /**
     * Returns the stricter of the raw inclusive and numeric exclusive bounds without rounding;
     * getSampleNumber calls it only when both whole-number limits are finite.
     */
    private static double getBoundValue(JsonNode schema, boolean minimum) {
        JsonNode limit = schema.path(minimum ? "minimum" : "maximum");
        JsonNode exclusiveLimit = schema.path(minimum ? "exclusiveMinimum" : "exclusiveMaximum");
        if (!exclusiveLimit.isNumber()) {
            return limit.asDouble();
        }
        if (!limit.isNumber()) {
            return exclusiveLimit.asDouble();
        }
        return minimum ? Math.max(limit.asDouble(), exclusiveLimit.asDouble()) : Math.min(limit.asDouble(), exclusiveLimit.asDouble());
    }

    private String getSchemaType(JsonNode schema) {
        JsonNode typeNode = schema.path("type");
        String type = "";
        // In a type array, the first entry other than "null" is used, e.g. ["null","integer"]
        // gives "integer", and an array holding only "null" gives "null".
        if (typeNode.isArray()) {
            for (JsonNode typeValue : typeNode) {
                if (!"null".equals(typeValue.asText(""))) {
                    type = typeValue.asText("");
                    break;
                }
            }
            if (type.isEmpty() && typeNode.size() > 0) {
                type = "null";
            }
        } else if (typeNode.isNull()) {
            type = (schema.has("properties") || schema.has("items")) ? "" : "null";
        } else {
            type = typeNode.asText("");
        }
        if (type.isEmpty()) {
            // A missing or empty type is inferred: "properties" means object, "items" means array,
            // and anything else is string.
            type = schema.has("properties") ? "object" : schema.has("items") ? "array" : "string";
        }
        return type;
    }

    private boolean isReadOnly(JsonNode propertySchema) {
        return resolveReference(propertySchema).path("readOnly").asBoolean(false);
    }

    private void appendXml(String name, JsonNode node, StringBuilder xml) {
        String tagName = XML_NAME_DISALLOWED_PATTERN.matcher(StringUtils.defaultString(name)).replaceAll("_");
        // A name that starts with neither a letter nor "_" gets a leading "_", e.g. "2fa" becomes
        // "_2fa" and an empty name becomes "_".
        if (tagName.isEmpty() || (!Character.isLetter(tagName.charAt(0)) && tagName.charAt(0) != '_')) {
            tagName = "_" + tagName;
        }
        // Arrays have no wrapper element; each item repeats the same tag, e.g. tags ["a","b"]
        // gives <tags>a</tags><tags>b</tags>, and an empty array gives a self-closing tag.
        if (node.isArray()) {
            for (JsonNode item : node) {
                appendXml(tagName, item, xml);
            }
            if (node.size() == 0) {
                xml.append('<').append(tagName).append("/>");
            }
            return;
        }
        xml.append('<').append(tagName).append('>');
        if (node.isObject()) {
            Iterator<Entry<String, JsonNode>> fields = node.properties().iterator();
            while (fields.hasNext()) {
                Entry<String, JsonNode> field = fields.next();
                appendXml(field.getKey(), field.getValue(), xml);
            }
        } else {
            // "&" is escaped first so that the "&" in the later "&lt;" and "&gt;" is not escaped
            // again; a null value renders as an empty element.
            xml.append(node.asText("").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        xml.append("</").append(tagName).append('>');
    }

    /**
     * Follows every "$ref", ignoring any sibling keywords on the referring node.
     */
    private JsonNode resolveReference(JsonNode node) {
        return followReferences(node, false);
    }

    /**
     * Stops at a "$ref" node that has sibling schema keywords, so callers can merge those keywords
     * with the target.
     */
    private JsonNode resolveReferenceKeepingSiblings(JsonNode node) {
        return followReferences(node, true);
    }

    private JsonNode followReferences(JsonNode node, boolean skipSiblingKeywords) {
        // The loop ends at the hop limit, at a non-object, at a node without "$ref", at a
        // sibling-keyword node when skipping, or when the target is missing. In that last case the
        // node still holding "$ref" is returned, which buildSkeleton and areFlatSchemas check for.
        JsonNode current = node == null ? getMapper().missingNode() : node;
        int hops = 0;
        // Bounded number of hops guards against reference cycles
        while (hops < getMaxReferenceHops() && current.isObject() && current.has("$ref") && !(skipSiblingKeywords && hasSiblingSchemaKeywords(current))) {
            JsonNode resolved = resolveLocalReference(current.get("$ref").asText(""));
            if (resolved.isMissingNode()) {
                break;
            }
            current = resolved;
            hops++;
        }
        return current;
    }

    private JsonNode resolveLocalReference(String reference) {
        // Only references within this document, starting with "#/", are followed; any other
        // reference yields a missing node.
        if (!reference.startsWith("#/")) {
            return getMapper().missingNode();
        }
        JsonNode target = rootNode;
        // JSON Pointer segments: "~1" stands for "/" and "~0" for "~"
        for (String pathSegment : reference.substring(2).split("/")) {
            target = target.path(pathSegment.replace("~1", "/").replace("~0", "~"));
        }
        return target;
    }

    private String getReferenceName(JsonNode schema, String fallback) {
        String reference = schema.path("$ref").asText("");
        // Takes the text after the last "/", e.g. "#/definitions/Order" gives "Order".
        return reference.isEmpty() ? fallback : reference.substring(reference.lastIndexOf('/') + 1);
    }

    private String getFirstText(JsonNode arrayNode, String fallback) {
        // Returns the first element's text when the node is a non-empty array, otherwise the
        // fallback.
        return (arrayNode.isArray() && arrayNode.size() > 0) ? arrayNode.get(0).asText(fallback) : fallback;
    }

    private String getNodeText(JsonNode node) {
        // Missing and null give "", and scalars give their raw text, so strings appear unquoted.
        if (node == null || node.isMissingNode() || node.isNull()) {
            return "";
        }
        if (node.isValueNode()) {
            return node.asText();
        }
        try {
            // Objects and arrays are indented with two spaces and "\n" line breaks; if writing
            // fails, the compact toString form is returned.
            DefaultPrettyPrinter prettyPrinter = new DefaultPrettyPrinter()
                .withObjectIndenter(new DefaultIndenter("  ", "\n"))
                .withArrayIndenter(new DefaultIndenter("  ", "\n"));
            return getMapper().writer(prettyPrinter).writeValueAsString(node);
        } catch (Exception e) {
            return node.toString();
        }
    }
}
