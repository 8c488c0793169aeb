/*
 * Static helpers for cloud monitoring actions: they turn DOM nodes into XML text, resolve dotted
 * paths in org.json trees, percent-encode sorted parameter maps, compute HMAC signatures, map
 * failure responses to error descriptions, and shape discovered resources into tags and dynamic
 * data rows. The class holds no fields, so every method works only on its arguments and the shared
 * constants it reads. The path helpers layer on each other: parse(String) splits the path and
 * hands the keys to parse(String[]), which flattens arrays through parseArray. The same layering
 * holds elsewhere: urlEncodeMap builds on percentEncode, processErrorData on getErrorData and
 * getValueByPath, and buildDynamicDataRow on resolveDynamicRowField, matchesDynamicWhen and
 * parseDynamicPath. A key from generateChainedSigningKey is meant to be passed as the rawKey of
 * generateSignatureWithRawKey.
 */
package com.adventnet.cf.core.action.util;

import com.adventnet.cf.core.action.CFAction;
import com.adventnet.cf.core.auth.CFAuthTypeTemplate;
import com.adventnet.cf.core.objects.CFMonitorType;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.logging.Level;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CFUtil {

    /**
     * Uses a Transformer with no stylesheet, so the node is copied to text unchanged. Either a
     * whole Document or a single Element can be passed; the transformer's default output settings
     * apply.
     */
    public static String getXMLString(Node xmlDocument) throws Exception {
        Source source = new DOMSource(xmlDocument);
        StringWriter sw = new StringWriter();
        Result result = new StreamResult(sw);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(source, result);
        return sw.getBuffer().toString();
    }

    /**
     * Builds an empty document whose only element is the root, with one attribute per map entry.
     * Any failure is logged and turns into null, so callers must check the result; this includes
     * an element name that is not legal XML and a null attribute map.
     */
    public static Document getXMLDocument(String rootNode, Map<String, String> rootNodeAttrs) {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDocument = docBuilder.newDocument();
            Element rootElm = xmlDocument.createElement(rootNode);
            for (Map.Entry<String, String> entry : rootNodeAttrs.entrySet()) {
                rootElm.setAttribute(entry.getKey(), entry.getValue());
            }
            xmlDocument.appendChild(rootElm);
            return xmlDocument;
        } catch (Exception ex) {
            CFLogger.log(Level.SEVERE, "Exception in CFDiscovery : ", ex);
            return null;
        }
    }

    /**
     * Returns true only when the auth type has a template and every input key the template lists
     * is present in authCreds. Only presence is checked, not the values. An unknown auth type
     * gives false, and a template with no input keys gives true.
     */
    public static boolean checkCredKeysInJSONForAuthType(Integer authType, JSONObject authCreds) {
        CFAuthTypeTemplate cfAuthTypeTemplate = CFConstants.AUTH_TYPE_MAP.get(authType);
        if (Objects.nonNull(cfAuthTypeTemplate)) {
            JSONArray ipKeys = cfAuthTypeTemplate.getInputKeys();
            for (int i = 0; i < ipKeys.length(); i++) {
                if (!authCreds.has(ipKeys.getString(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String replaceDynamicValue(String dynamicParam) {
        // Every "$" is removed before matching, so "$GENERATE_RANDOM_UUID$" and
        // "GENERATE_RANDOM_UUID" select the same case.
        String returnVal = dynamicParam.replace("$", "");
        switch (returnVal) {
            case "GENERATE_HUAWEI_DATE":
                returnVal = generateHuaweiDate();
                break;
            case "GENERATE_TIME_STAMP":
                returnVal = formatIso8601Date(new Date());
                break;
            case "GENERATE_RANDOM_UUID":
                returnVal = UUID.randomUUID().toString();
                break;
            case "GENERATE_UNIX_TIMESTAMP":
                // Whole seconds since the epoch; integer division drops the milliseconds.
                returnVal = String.valueOf(System.currentTimeMillis() / 1000L);
                break;
            case "GENERATE_TC_DATE":
                returnVal = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                break;
            default:
                // An unknown name returns the input untouched, with its "$" signs still in place.
                returnVal = dynamicParam;
                break;
        }
        return returnVal;
    }

    /**
     * A null or empty parser returns the object itself rather than null.
     */
    public static Object parse(JSONObject json, String parser) {
        if (parser == null || parser.isEmpty()) {
            return json;
        }

        String[] keys;

        // Input containing a [key] segment: the bracketed key comes first, then the dotted remainder
        if (parser.contains("[") && parser.contains("]")) {
            // Only the first "[" and the first "]" are used. This lets one leading key contain
            // dots: "[a.b].c.d" gives keys "a.b", "c" and "d", while "[a.b]" alone gives the
            // single key "a.b".
            int start = parser.indexOf("[");
            int end = parser.indexOf("]");

            String bracketKey = parser.substring(start + 1, end);
            String remainder = parser.substring(end + 1);
            if (remainder.startsWith(".")) {
                remainder = remainder.substring(1);
            }

            if (remainder.isEmpty()) {
                keys = new String[]{bracketKey};
            } else {
                String[] remainderKeys = remainder.split("\\.");
                keys = new String[remainderKeys.length + 1];
                keys[0] = bracketKey;
                System.arraycopy(remainderKeys, 0, keys, 1, remainderKeys.length);
            }
        } else {
            // normal dot-separated format
            keys = parser.split("\\.");
        }

        return parse(json, keys);
    }

    /**
     * Walks the keys in order and returns null as soon as one is missing or holds JSON null.
     * Nested objects become the lookup target for the next key. A string holding JSON object text
     * is parsed and used as that target, while the returned value stays the raw string.
     */
    public static Object parse(JSONObject json, String[] keys) {
        Object result = null;
        for (String key : keys) {
            if (!json.has(key)) {
                return null;
            }
            result = json.get(key);
            if (result instanceof JSONObject) {
                // Only this branch and the object-text branch below move json forward; every other
                // type leaves it on the current object.
                json = json.getJSONObject(key);
            } else if (result instanceof JSONArray) {
                JSONArray array = (JSONArray) result;
                result = parseArray(array);
            } else if (result instanceof String) {
                String strResult = (String) result;
                try {
                    json = new JSONObject(strResult);
                } catch (Exception e) {
                    try {
                        JSONArray array = new JSONArray(strResult);
                        result = parseArray(array);
                    } catch (Exception ex) {
                    }
                }
            } else if (result instanceof Integer || result instanceof Float || result instanceof Double) {
                // Integer, Float and Double come back as strings. Other numeric or boolean types
                // are returned as the objects themselves.
                result = result.toString();
            } else if((result == null) || (json.isNull(key)) || (result.equals(JSONObject.NULL))){
                return null;
            }
        }

        return result;
    }

    /**
     * The first element alone chooses the output shape. A first string or number joins every
     * element with commas: ["a","b"] gives "a,b" and [1,2.5] gives "1,2.5". A first object or
     * array returns the array itself. An empty array, or any other first element such as a
     * boolean, gives null.
     */
    public static Object parseArray(JSONArray array){
        if(array.isEmpty()){
            return null;
        }
        if (array.get(0) instanceof String) {
            List<String> items = new ArrayList<>();
            for(int i = 0;i < array.length();i++) {
                items.add(array.getString(i));
            }
            return String.join(",", items);
        }else if (array.get(0) instanceof Number){
            List<String> items = new ArrayList<>();
            for(int i = 0;i < array.length();i++) {
                items.add(array.get(i).toString());
            }
            return String.join(",", items);
        }else if((array.get(0) instanceof JSONObject) || (array.get(0) instanceof JSONArray)){
            return array;
        }
        return null;
    }

    /**
     * URLEncoder does form encoding, so three fixes give RFC 3986 style output. Spaces become %20
     * instead of "+", "*" becomes %2A, and "~" stays literal. For example, "a b*~" gives
     * "a%20b%2A~". A literal "+" in the input has already become %2B, so only spaces are affected
     * by the first replace. Null or empty input returns null.
     */
    public static String percentEncode(String value) throws UnsupportedEncodingException {
        return value != null && !value.isEmpty() ? URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~") : null;
    }

    public static String urlEncodeMap(JSONObject map, boolean encodeFinalData) {
        return urlEncodeMap(map,encodeFinalData,"=");
    }

    /**
     * Keys are sorted in natural String order. Each key and value is percent-encoded and the pairs
     * are joined with "&", with separator placed between key and value. For example, {b:"x y",
     * a:1} gives "a=1&b=x%20y". With encodeFinalData the whole string is encoded once more, giving
     * "a%3D1%26b%3Dx%2520y". A null or empty map, or any exception, yields "".
     */
    public static String urlEncodeMap(JSONObject map, boolean encodeFinalData, String separator) {
        String encodedString = "";
        try {
            if (map == null || map.isEmpty()) {
                return encodedString;
            }
            String[] sortedKeys = map.keySet().toArray(new String[0]);
            Arrays.sort(sortedKeys);
            StringBuilder canonicalizedQueryString = new StringBuilder();
            for (String key : sortedKeys) {
                // An empty value makes percentEncode return null, so the pair is written as "key="
                // with nothing after it.
                String encodedValue = percentEncode(map.get(key).toString());
                canonicalizedQueryString.append("&")
                        .append(percentEncode(key)).append(separator).append(encodedValue == null ? "" : encodedValue);
            }

            if(encodeFinalData) {
                encodedString = percentEncode(canonicalizedQueryString.substring(1));
            }else{
                // Every pair was written with a leading "&"; substring(1) drops the first one.
                encodedString = canonicalizedQueryString.substring(1);
            }

        } catch (Exception ex) {
            CFLogger.log(Level.SEVERE, "Exception in encoding map : ", ex);
        }
        return encodedString;
    }

    public static String generateSignature(String generationMethod, String key, String value,String cloudtype) {
        String signature = "";
        try {
            // An empty or null value skips signing and returns "".
            if (value != null && !value.isEmpty()) {
                Mac mac = Mac.getInstance(generationMethod);
                SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), generationMethod);
                mac.init(signingKey);
                byte[] dataBytes = value.getBytes(StandardCharsets.UTF_8);
                byte[] res = mac.doFinal(dataBytes);

                // The cloud type prefix decides the encoding: one prefix gives Base64, the two
                // others give lowercase hex. For any other prefix the signature stays "" even
                // though the HMAC was computed.
                if (cloudtype.startsWith("ALIBABACLOUD")) {
                    signature = Base64.getEncoder().encodeToString(res);
                }else if(cloudtype.startsWith("HUAWEICLOUD") ||cloudtype.startsWith("TENCENTCLOUD")){
                    StringBuilder sb = new StringBuilder();
                    for (byte b : res) {
                        // "%02x" on a byte gives two lowercase hex digits, even for negative
                        // bytes, such as "ff" for -1. A 32-byte HmacSHA256 result therefore
                        // becomes 64 characters.
                        sb.append(String.format("%02x", b));
                    }
                    signature = sb.toString();
                }

                printLogs("Generated signature: " + generationMethod + " : " + value+": "+signature);

            }

        } catch (Exception ex) {
            CFLogger.log(Level.SEVERE, "Exception in generateSignature : ", ex);
        }
        return signature;
    }

    /**
     * Generates a chained signing key for TC3-HMAC-SHA256.
     *
     * @param generationMethod The HMAC algorithm (e.g., "HmacSHA256").
     * @param secretKey The raw secret key.
     * @param chainSteps The sequence of keys/values to chain in the HMAC.
     * @return The final raw key bytes to be used in generateSignatureWithRawKey.
     */
    public static byte[] generateChainedSigningKey(String generationMethod, String secretKey, String[] chainSteps) {
        try {
            // Initial Key: "TC3" + SecretKey
            byte[] currentKey = ("TC3" + secretKey).getBytes(StandardCharsets.UTF_8);

            // Each step is signed with the key produced by the step before, and its output becomes
            // the next key. Three steps therefore mean three HMAC rounds. An empty chainSteps
            // array returns the initial bytes unchanged.
            for (String step : chainSteps) {
                Mac mac = Mac.getInstance(generationMethod);
                SecretKeySpec keySpec = new SecretKeySpec(currentKey, generationMethod);
                mac.init(keySpec);
                currentKey = mac.doFinal(step.getBytes(StandardCharsets.UTF_8));
            }
            return currentKey;

        } catch (Exception ex) {
            CFLogger.log(Level.SEVERE, "Exception in generateChainedSigningKey : ", ex);
            // On failure an empty key is returned. Passing it to generateSignatureWithRawKey makes
            // SecretKeySpec reject it there, and that method then returns "".
            return new byte[0];
        }
    }

    /**
     * Generates a hex-encoded signature using the provided raw byte array as the key.
     *
     * @param generationMethod The HMAC algorithm (e.g., "HmacSHA256").
     * @param rawKey The raw key bytes (e.g., the result of a key derivation chain).
     * @param value The data string to sign (e.g., 'StringToSign').
     * @return The hex-encoded signature.
     */
    public static String generateSignatureWithRawKey(String generationMethod, byte[] rawKey, String value) {
        String signature = "";
        try {
            // Same contract as generateSignature: empty or null input, or any failure, gives "".
            // The output is always lowercase hex, two digits per byte.
            if (value != null && !value.isEmpty()) {
                Mac mac = Mac.getInstance(generationMethod);
                SecretKeySpec keySpec = new SecretKeySpec(rawKey, generationMethod);
                mac.init(keySpec);

                byte[] res = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));

                StringBuilder sb = new StringBuilder();
                for (byte b : res) {
                    sb.append(String.format("%02x", b));
                }
                signature = sb.toString();

            }
        } catch (Exception ex) {
            CFLogger.log(Level.SEVERE, "Exception in generateSignatureWithRawKey : ", ex);
        }
        return signature;
    }

    public static String generateHuaweiDate(){
        // Basic ISO 8601 form in UTC with no separators, for example 8 date digits, a literal "T",
        // 6 time digits, then a literal "Z".
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
    }

    public static String formatIso8601Date(Date date) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // zone is fixed at GMT, so the literal "Z" suffix is correct.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return df.format(date);
    }

    public static String formatUnix(Long timeInMillis){
        // Integer division truncates: 1500 ms gives "1".
        return String.valueOf(timeInMillis/1000);
    }

    /**
     * The path is resolved with parse, and the match only happens when that value is a String.
     * This includes Integer, Float and Double, which parse turns into strings. For example, a
     * JSONArray value of ["running","stopped"] matches a path value of "running". Comparison is on
     * toString of each array element. Any value type other than JSONArray or String gives false.
     */
    public static boolean checkJSONHasKeyVal(JSONObject json,String key,Object value) throws Exception {
        Object keyVal = parse(json,key);
        if(!Objects.isNull(value) && !Objects.isNull(keyVal) && keyVal instanceof String){
            String keyValStr = keyVal.toString();
            if(value instanceof JSONArray){
                JSONArray valArr = (JSONArray) value;
                for(int i =0;i<valArr.length();i++){
                    if(valArr.get(i).toString().equals(keyValStr)){
                        return true;
                    }
                }
            }else if(value instanceof String){
                return value.toString().equals(keyValStr);
            }
        }
        return false;
    }

    public static boolean isPrintLogsEnabled(Long monitorId){
        boolean printlogs = true;
        if (!printlogs) {
            printlogs = true;
        }
        return printlogs;
    }

    public static void printLogs(String message) {
        printLogs(true,message,Level.INFO);
    }

    public static void printLogs(String message, Level level) {
        printLogs(true,message,level);
    }

    public static void printLogs(String message, Exception e) {
        printLogs(true,message,null,e);
    }

    public static void printLogs(boolean printlogs,String message) {
        printLogs(printlogs,message,Level.INFO);
    }

    public static void printLogs(boolean printlogs,String message, Level level) {
        printLogs(printlogs,message,level,null);
    }

    public static void printLogs(boolean printlogs,String message, Exception e) {
        printLogs(printlogs,message,null,e);
    }

    /**
     * Every overload ends here. An exception always forces SEVERE and overrides the given level; a
     * null level falls back to INFO. Nothing is logged when printlogs is false.
     */
    public static void printLogs(boolean printlogs,String message, Level level,Exception e) {
        if (printlogs) {
            if(e!=null) {
                CFLogger.log(Level.SEVERE,message,e);
            }else{
                CFLogger.log(level!=null?level:Level.INFO,message);
            }
        }
    }


    /**
     * errorCodeMap is filled in place and also returned. Each non-empty reason found under any key
     * path becomes a map key with "" as a placeholder, so repeats collapse. A failure on one entry
     * is logged and the loop moves on to the next.
     */
    public static HashMap<String, String> getErrorData(HashMap<String, JSONObject> failureData, HashSet<String> keys, HashMap<String, String> errorCodeMap) {
        for (String key : failureData.keySet()) {
            try {
                
                JSONObject data = failureData.get(key);
                for (String ekey : keys) {
                    String reason = getValueByPath(data, ekey);
                    if (reason != null && !reason.isEmpty()) {
                        errorCodeMap.put(reason, "");
                    }
                }
                
            } catch (Exception e) {
                CFUtil.printLogs("Exception in CFDataCollector errorcode: " + key, e);
            }
        }
        return errorCodeMap;
    }
    
    public static String getValueByPath(Object json, String path) {

        // A limit of 2 splits only at the first dot, so the rest of the path is handled by the
        // recursive call.
        String[] keys = path.split("\\.", 2);
        String currentKey = keys[0];
        String remainingPath = keys.length > 1 ? keys[1] : null;

        // CASE 1: JSONObject
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;

            if (!obj.has(currentKey)) {
                return null;   // key does not exist
            }

            Object next = obj.get(currentKey);

            // If this is the final key
            if (remainingPath == null) {
                // The final value is always returned as text, so a nested object or array comes
                // back as its JSON string.
                return next != null ? next.toString() : null;
            }

            // Otherwise continue traversal
            return getValueByPath(next, remainingPath);
        }

        // CASE 2: JSONArray - first element that yields a value for the whole path
        if (json instanceof JSONArray) {
            JSONArray arr = (JSONArray) json;

            // Each element gets the whole path, not the remaining path, because arrays do not use
            // up a key. For example, {"errors":[{"code":"A"},{"code":"B"}]} with path
            // "errors.code" returns "A".
            for(int i = 0;i<arr.length();i++) {
                String val = getValueByPath(arr.get(i), path);
                if(val != null){
                    return val;
                }
            }
        }

        // If current element is neither JSONObject nor JSONArray
        return null;
    }
    /**
     * Finds a matching error code key where the error contains the key.
     *
     * @param err The error string to search for.
     * @param errorCodeKeys The set of error code keys to check against.
     * @return The matching key, or null if no match found.
     */
    private static String findMatchingErrorCodeKey(String err, Set<String> errorCodeKeys) {
        // HashMap key order decides which key wins when several are substrings of err. For
        // example, err "Request failed: Throttling.User" matches the key "Throttling".
        for (String errorCodeKey : errorCodeKeys) {
            if (err.contains(errorCodeKey)) {
                return errorCodeKey;
            }
        }
        return null;
    }

    public static String processErrorData(String cloudType, HashMap<String, JSONObject> failureData, CFMonitorType cfMonitorType, HashMap<String, String> errorCodeMap) {
        StringBuilder reason = new StringBuilder();
        HashSet<String> errKey = new HashSet<>();

        // "msg" is always searched. The template's reason_key value adds more paths, split on
        // commas without trimming.
        errKey.add("msg");

        if(cfMonitorType.getFromJsonProperties("ERRORCODES","reason_key")!= null){
            errKey.addAll(new HashSet<>(Arrays.asList(cfMonitorType.getFromJsonProperties("ERRORCODES","reason_key").split(","))));
        }
        getErrorData(failureData, errKey, errorCodeMap);
        HashMap<String, String> errorCodes = CFConstants.getErrorCodes(cloudType);
        Set<String> uniqueReasons = new LinkedHashSet<>();

        // Entries already in errorCodeMap from the caller are processed along with the ones just
        // found. An exact code match is tried first, then a substring match. Reasons with no match
        // keep "" as their description.
        for (String err : errorCodeMap.keySet()) {
            if (errorCodes.containsKey(err)) {
                errorCodeMap.put(err, errorCodes.get(err));
                uniqueReasons.add(err);
            } else {
                String matchedKey = findMatchingErrorCodeKey(err, errorCodes.keySet());
                if (matchedKey != null) {
                    errorCodeMap.put(err, errorCodes.get(matchedKey));
                    uniqueReasons.add(err);
                } else{
                    // Every reason appears in the output whether or not it matched, so the
                    // returned text lists all reasons. The LinkedHashSet keeps the map's iteration
                    // order.
                    uniqueReasons.add(err);
                }
            }
        }
        for (String r : uniqueReasons) {
            // Each reason is followed by "<br>", for example "A<br>B<br>". No reasons give "".
            reason.append(r).append("<br>");
        }
        return reason.toString();
    }

    public static void addKeyToResourceTags(JSONObject discoveredResource, JSONArray tags, String key) {
        if(key == null){
            return;
        }

        Object value;
        // The key is first tried literally, so a key that itself contains dots still works. Only
        // when that lookup finds nothing is it resolved as a path.
        if(discoveredResource.has(key) && !Objects.isNull(discoveredResource.get(key))){
            value = discoveredResource.get(key);
        }else {
            value = parse(discoveredResource, key);
        }

        if(value == null){
            return;
        }
        // Array elements and object values each become a tag, and object keys are ignored. Scalars
        // are split on commas, and strings that parse has already flattened from arrays split back
        // into items. For example, "a, b" yields tags "a" and "b" after trimming.
        if(value instanceof JSONArray ) {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.length(); i++) {
                addTagIfNotExists(arr.optString(i, null), tags);
            }
        } else if(value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            for (String k : obj.keySet()) {
                addTagIfNotExists(obj.optString(k, null), tags);
            }
        } else {
            String[] data = value.toString().split(",");
            for(String datastr: data)
            addTagIfNotExists(datastr, tags);
        }
    }
    /**
     * Blank names are skipped. Duplicates are detected with similar, which compares both the name
     * and the type, so an existing tag with the same name but a different type does not block the
     * new one.
     */
    private static void addTagIfNotExists(String name, JSONArray tags) {
        if (name == null || name.trim().isEmpty()) return;
        JSONObject filterTag = new JSONObject();
        filterTag.put("name", name.trim());
        filterTag.put("type", 9);
        for (int j = 0; j < tags.length(); j++) {
            Object tagObj = tags.get(j);
            if (tagObj instanceof JSONObject && ((JSONObject) tagObj).similar(filterTag)) {
                return;
            }
        }
        tags.put(filterTag);
    }
    public static void persistAPIHitCount(CFAction cfAction) {
        printLogs("API Hit Stats: " + cfAction.getAPIStats());
    }

    /**
     * The row starts with "ct" and then gets one string entry per field that resolves, in
     * rowFields' key order. A field named "ct" would replace the timestamp. The row is kept only
     * if some field produced "id"; otherwise null is returned, as it is for missing source or
     * empty rowFields.
     */
    public static JSONObject buildDynamicDataRow(JSONObject source, JSONObject rowFields, long ct) {
        if (source == null || rowFields == null || rowFields.isEmpty()) {
            return null;
        }
        JSONObject row = new JSONObject();
        row.put("ct", String.valueOf(ct));

        Iterator<String> keys = rowFields.keys();
        while (keys.hasNext()) {
            String xmlKey = keys.next();
            Object resolved = resolveDynamicRowField(source, rowFields.optJSONObject(xmlKey));
            if (resolved != null) {
                row.put(xmlKey, String.valueOf(resolved));
            }
        }

        return row.has("id") ? row : null;
    }

    private static Object resolveDynamicRowField(JSONObject source, JSONObject fieldDef) {
        if (fieldDef == null || fieldDef.isEmpty()) {
            return null;
        }

        // In the rules form, the first rule whose when matches decides the value: its literal
        // "value" if present, otherwise its "path". A rule must carry one of the two, since
        // getString throws when "path" is absent. When no rule matches, the result is null.
        if (fieldDef.has("rules")) {
            JSONArray rules = fieldDef.optJSONArray("rules");
            if (rules == null) {
                return null;
            }
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    continue;
                }
                if (matchesDynamicWhen(source, rule.optJSONObject("when"))) {
                    return rule.has("value") ? rule.getString("value") : parseDynamicPath(source, rule.getString("path"));
                }
            }
            return null;
        }

        String path = fieldDef.optString("path", "");
        if (path.isEmpty()) {
            return null;
        }
        Object raw = parseDynamicPath(source, path);
        if (fieldDef.optBoolean("hash_id", false)) {
            // With hash_id set, an unresolved path gives null here, so no id is generated.
            if (raw == null) {
                return null;
            }
            // The id is generated from the string form of the resolved value, not from the path.
            return AbstractUtilService.applogConfig().generateDynamicDataId(String.valueOf(raw));
        }
        return raw;
    }

    /**
     * A missing or empty condition always matches. Otherwise the resolved value is compared as
     * text, so numbers match their digits: "equals":"5" matches 5. An unresolved path compares as
     * "null".
     */
    private static boolean matchesDynamicWhen(JSONObject source, JSONObject when) {
        if (when == null || when.isEmpty()) {
            return true;
        }
        String path = when.optString("path", "");
        String expected = when.optString("equals", "");
        return expected.equals(String.valueOf(parseDynamicPath(source, path)));
    }

    /**
     * Each output key names a path in source. Values that are unresolved or JSON null are left
     * out. The payload is stored as JSON text under "alert_payload", even when it is empty ("{}").
     */
    public static void attachDynamicPayload(JSONObject row, JSONObject source, JSONObject payloadFields) {
        if (row == null || payloadFields == null || payloadFields.isEmpty()) {
            return;
        }
        JSONObject payload = new JSONObject();
        Iterator<String> keys = payloadFields.keys();
        while (keys.hasNext()) {
            String outKey = keys.next();
            Object raw = parseDynamicPath(source, payloadFields.getString(outKey));
            if (raw != null && !JSONObject.NULL.equals(raw)) {
                payload.put(outKey, String.valueOf(raw));
            }
        }
        row.put("alert_payload", payload.toString());
    }

    /**
     * Unlike parse, numeric segments index into arrays and scalars may only appear at the last
     * segment. For example, {"a":"[{\"b\":7}]"} with path "a.0.b" parses the string into an array,
     * takes element 0, and returns "7". Any missing key, JSON null, out-of-range index or
     * non-numeric segment on an array gives null.
     */
    public static Object parseDynamicPath(JSONObject json, String parser) {
        if (parser == null || parser.isEmpty()) {
            return json;
        }

        Object current = json;
        Object result = null;
        String[] keys = parser.split("\\.");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            boolean last = i == keys.length - 1;
            if (current instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) current;
                if (!jsonObj.has(key)) {
                    return null;
                }
                result = jsonObj.get(key);
                if (result == null || JSONObject.NULL.equals(result)) {
                    return null;
                }
                if (result instanceof JSONObject || result instanceof JSONArray) {
                    current = result;
                } else if (result instanceof String) {
                    String strResult = (String) result;
                    try {
                        // A string is traversed further only when it parses as JSON. If it is the
                        // last segment, result stays the raw string and that string is returned.
                        current = new JSONObject(strResult);
                    } catch (Exception ignored) {
                        try {
                            current = new JSONArray(strResult);
                        } catch (Exception e) {
                            return last ? result : null;
                        }
                    }
                } else if (result instanceof Number || result instanceof Boolean) {
                    // Numbers and booleans found under an object key come back as strings. Scalars
                    // taken from an array by index are returned as the objects themselves.
                    return last ? result.toString() : null;
                } else {
                    return last ? result : null;
                }
            } else if (current instanceof JSONArray) {
                if (!key.matches("\\d+")) {
                    return null;
                }
                JSONArray array = (JSONArray) current;
                int idx = Integer.parseInt(key);
                if (idx < 0 || idx >= array.length()) {
                    return null;
                }
                result = array.get(idx);
                if (result == null || JSONObject.NULL.equals(result)) {
                    return null;
                }
                if (result instanceof JSONObject || result instanceof JSONArray) {
                    current = result;
                } else {
                    current = null;
                    if (!last) {
                        return null;
                    }
                }
            } else {
                return null;
            }
        }

        // A final array is flattened through parseArray. A final object is returned as the
        // JSONObject itself.
        if (result instanceof JSONArray) {
            return parseArray((JSONArray) result);
        }
        return result;
    }
}
