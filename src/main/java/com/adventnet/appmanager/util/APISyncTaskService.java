/*
 * Converts API sync task metadata to and from a JSON record for storage, and rebuilds the request
 * body when the task runs. serializeTaskMeta turns the payload into a string through
 * serializePayload, which chooses by content type: XML is parsed to validate it, JSON is written
 * by Jackson after fields marked @EncryptedKey are encrypted in place, and form data is joined
 * into key=value pairs. That string is stored with the content type, the whole-payload encryption
 * flag and the list of encrypted values. deserializeTaskMeta reads the record back into a meta
 * marked pre-serialized, so serializing it again keeps params as stored. getDecryptedPayload then
 * either decrypts the whole params string or swaps each recorded ciphertext for its plain text.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Multimap;
import com.me.apm.common.annotations.EncryptedKey;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Centralized service for APISyncTaskMeta serialization and deserialization
 * Handles XML, JSON, plain text and form payloads with encryption support
 */
public class APISyncTaskService {

    /**
     * Shared Jackson mapper, used only to write JSON payloads after their annotated fields are
     * encrypted.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();


    /**
     * Serializes meta to a compact JSON string for persistence.
     * Stores contentType, the encryption flag, params and the list of encrypted values.
     * Inverse of {@link #deserializeTaskMeta(String)}.
     */
    public static String serializeTaskMeta(APISyncTaskMeta meta) {
        if (meta == null) {
            throw new IllegalArgumentException("APISyncTaskMeta cannot be null");
        }

        try {
            JSONObject taskJson = new JSONObject();
            taskJson.put("contentType", meta.getContentType());
            taskJson.put("allDataEncrypted", meta.isEncryptAllData());

            // Null when the meta has no payload; in that case neither params nor encryptedValues
            // is written to the record.
            String payloadString = serializePayload(meta);
            if (payloadString != null) {
                // When the whole-payload flag is set, params holds the encrypted form of the
                // serialized string and getDecryptedPayload decrypts it as one value. Pre-serialized
                // params were read back as stored, so they are already encrypted.
                taskJson.put("params", meta.isEncryptAllData() && !meta.isPreSerialized() ? DBQueryUtil.getEncryptedValue(payloadString) : payloadString);

                if (meta.getEncryptedValues() != null) {
                    // deserializeTaskMeta splits on the same comma to restore the array.
                    taskJson.put("encryptedValues", String.join(",", meta.getEncryptedValues()));
                }
            }
            return taskJson.toString();
        } catch (Exception e) {
            // Any failure, such as malformed XML or a payload Jackson cannot write, reaches the
            // caller as an unchecked exception.
            throw new RuntimeException("Error serializing task meta", e);
        }
    }


    /**
     * Deserializes stored metadata from JSON string to APISyncTaskMeta Object.
     * Inverse of {@link #serializeTaskMeta(APISyncTaskMeta)}
     */
    public static APISyncTaskMeta deserializeTaskMeta(String storedMeta) {
        if (storedMeta == null || storedMeta.trim().isEmpty()) {
            throw new IllegalArgumentException("Stored metadata string cannot be null or empty");
        }

        try {
            JSONObject taskJson = new JSONObject(storedMeta);

            // Missing keys fall back to defaults: contentType becomes application/json, the flag
            // becomes false, and params and encryptedValues become null.
            String contentType = taskJson.optString("contentType", "application/json");
            String rawParams = taskJson.optString("params", null);
            String encryptedValuesString = taskJson.optString("encryptedValues", null);
            boolean allDataEncrypted = taskJson.optBoolean("allDataEncrypted", false);

            APISyncTaskMeta meta = new APISyncTaskMeta();
            meta.setContentType(contentType);
            meta.setRawParams(rawParams);
            // Pre-serialized tells serializePayload to return this string untouched, so it is
            // neither re-encoded nor re-encrypted; payload and rawParams hold the same string.
            meta.setPreSerialized(true);
            meta.setPayload(rawParams); // Raw params is already serialized
            meta.setEncryptAllData(allDataEncrypted);

            if (encryptedValuesString != null) {
                // For example, "a,b" becomes ["a","b"], and the order matches the stored order.
                String[] encryptedValues = encryptedValuesString.split(",");
                meta.setEncryptedValues(encryptedValues);
            }

            return meta;

        } catch (Exception e) {
            throw new RuntimeException("Error deserializing task meta", e);
        }
    }

    /**
     * Serializes the payload based on content type
     */
    private static String serializePayload(APISyncTaskMeta meta) throws Exception {
        if (meta == null) {
            throw new IllegalArgumentException("APISyncTaskMeta cannot be null");
        }

        // No payload means nothing to store, and the caller then omits params.
        if (meta.getPayload() == null) {
            return null;
        }

        // The content type is required only when there is a payload to encode.
        if (meta.getContentType() == null || meta.getContentType().trim().isEmpty()) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }

        Object payload = meta.getPayload();
        String contentType = meta.getContentType();

        // A pre-serialized payload (params read back by deserializeTaskMeta) is kept as it is.
        if (meta.isPreSerialized()) {
            return payload.toString();
        }

        if ("application/xml".equalsIgnoreCase(contentType)) {
            // XML validation
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            InputSource is = new InputSource(new StringReader(payload.toString()));
            // The parse only validates: it throws on malformed XML, the parsed document is
            // discarded, and the original text is returned unchanged.
            builder.parse(is);
            return payload.toString();
        } 
        else if ("application/json".equalsIgnoreCase(contentType)) {
            // JSON serialization with encryption
            encryptAnnotatedFields(payload, meta);
            return JSON_MAPPER.writeValueAsString(payload);
        } 
        else if ("text/plain".equalsIgnoreCase(contentType)) {
            // Plain text
            return payload.toString();
        } 
        else if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType)) {
            // URL encoded form
            if (payload instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> paramMap = (Map<String, String>) payload;
                // A form payload that is neither a Map nor a Multimap falls through to the final
                // return null, so no params are stored.
                return convertToUrlString(paramMap);
            } else if (payload instanceof Multimap) {
                @SuppressWarnings("unchecked")
                Multimap<String, String> multimap = (Multimap<String, String>) payload;
                return convertToUrlString(multimap);
            }
        } else {
            throw new IllegalArgumentException("Unsupported content type: " + contentType);
        }
        return null;
    }

    /**
     * Encrypts fields annotated with @EncryptedKey
     */
    private static void encryptAnnotatedFields(Object payload, APISyncTaskMeta meta) throws IllegalAccessException {
        if (payload == null) {
            return;
        }

        // Collects each ciphertext produced, so that getDecryptedPayload can later find it in the
        // serialized text and replace it.
        Set<String> encryptedValues = new HashSet<>();
        encryptFieldsRecursively(payload, encryptedValues);

        // A list the meta already carries is kept; the newly collected values are used only when
        // none was set.
        if (meta.getEncryptedValues() == null && !encryptedValues.isEmpty()) {
            meta.setEncryptedValues(encryptedValues.toArray(new String[0]));
        }
    }

    /**
     * Recursively encrypts fields annotated with @EncryptedKey
     */
    private static void encryptFieldsRecursively(Object obj, Set<String> encryptedValues) throws IllegalAccessException {
        if (obj == null) {
            return;
        }
        
        // Lists are walked element by element. Any other object has only its own declared fields
        // checked, so superclass fields and nested non-list objects are not descended into.
        if (obj instanceof List) {
            for (Object element : (List<?>) obj) {
                encryptFieldsRecursively(element, encryptedValues);
            }
        } else {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(EncryptedKey.class)) {
                    field.setAccessible(true);
                    Object fieldValue = field.get(obj);
                    // Null or empty values are skipped. An annotated field must accept a String,
                    // because its ciphertext is written back into it.
                    if (fieldValue != null && !fieldValue.toString().isEmpty()) {
                        String encryptedValue = DBQueryUtil.getEncryptedValue(fieldValue.toString());
                        field.set(obj, encryptedValue);
                        encryptedValues.add(encryptedValue);
                    }
                }
            }
        }
    }

    /**
     * Gets the decrypted payload for actual API execution
     */
    public static String getDecryptedPayload(APISyncTaskMeta meta) {
        if (meta == null) {
            throw new IllegalArgumentException("APISyncTaskMeta cannot be null");
        }

        try {
            // In whole-payload mode, rawParams is one ciphertext of the entire serialized payload
            // and is decrypted in a single call.
            if (meta.isEncryptAllData()) {
                String encryptedValue = meta.getRawParams();
                return DBQueryUtil.getDecryptedValues(Collections.singletonList(encryptedValue)).get(0);
            }

            String rawParams = meta.getRawParams();
            if (rawParams == null || rawParams.isEmpty()) {
                return null;
            }
            
            String[] encryptedValues = meta.getEncryptedValues();
            // With no recorded ciphertexts, the stored text is already plain and is returned as
            // is.
            if (encryptedValues == null || encryptedValues.length == 0) {
                return rawParams;
            }
            
            // Index i of the result is paired with encryptedValues[i] in the loop below.
            List<String> decryptedValues = DBQueryUtil.getDecryptedValues(Arrays.asList(encryptedValues));
            
            // Replace encrypted values with decrypted ones
            for (int i = 0; i < encryptedValues.length; i++) {
                String toBeReplaced = encryptedValues[i];

                // On PostgreSQL with JSON content, each ciphertext is matched together with one
                // leading backslash, and that backslash is replaced as well; for example, "\X" is
                // replaced by the plain text of X.
                if (DBQueryUtil.isPgsql() && "application/json".equals(meta.getContentType())) {
                    toBeReplaced = "\\" + toBeReplaced;
                }
                // String.replace replaces every occurrence, so a ciphertext that appears twice is
                // decrypted in both places.
                rawParams = rawParams.replace(toBeReplaced, decryptedValues.get(i));
            }
            
            return rawParams;
            
        } catch (Exception e) {
            // On any failure the stored params are returned undecrypted instead of throwing.
            AMLog.debug("APISyncTaskService :: getDecryptedPayload() :: Error decrypting payload", e);
            return meta.getRawParams();
        }
    }

    
    /**
     * Joins a Map<String, String> into a key=value string separated by '&'
     */
    public static String convertToUrlString(Map<String, String> paramMap) {
        if (paramMap == null) {
            throw new IllegalArgumentException("Parameter map cannot be null");
        }

        StringBuilder urlString = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (urlString.length() > 0) {
                urlString.append("&");
            }
            // Keys and values are appended as given, with no escaping; {a=1, b=2} gives "a=1&b=2"
            // in the map's iteration order.
            urlString.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return urlString.toString();
    }

    /**
     * Joins a Multimap<String, String> into a key=value string separated by '&'
     */
    public static String convertToUrlString(Multimap<String, String> params) {
        if (params == null) {
            throw new IllegalArgumentException("Multimap cannot be null");
        }

        StringBuilder urlString = new StringBuilder();
        // Each value of a key produces its own pair, so a→[1,2] gives "a=1&a=2".
        params.asMap().forEach((key, values) -> {
            for (String value : values) {
                if (urlString.length() > 0) {
                    urlString.append("&");
                }
                urlString.append(key).append("=").append(value);
            }
        });
        return urlString.toString();
    }
    
    /**
     * Converts HTTP method to short token
     */
    public static String getMethodToken(String method) {
        // Matching is case-sensitive, and unknown methods are returned unchanged, so both "PATCH"
        // and "get" pass through as they are.
        if ("GET".equals(method)) {
            return "G";
        } 
        else if ("POST".equals(method)) {
            return "P";
        } 
        else if ("PUT".equals(method)) {
            return "U";
        }
        else if ("DELETE".equals(method)) {
            return "D";
        }
        return method;
    }

    /**
     * Gets method token based on method and content type
     */
    public static String getMethodToken(String method, String contentType) {
        // Only PUT or POST with a JSON or XML body gets a prefixed token, for example POST with
        // application/json gives "J_POST"; POST with text/plain falls back to "P".
        if ("PUT".equals(method) || "POST".equals(method)) {
            if ("application/json".equals(contentType)) {
                return "J_" + method;
            } 
            else if ("application/xml".equals(contentType)) {
                return "X_" + method;
            }
        }
        return getMethodToken(method);
    }
}
