package com.adventnet.logsearch.index.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleDocValuesField;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatDocValuesField;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.util.BytesRef;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the appropriate Lucene Field(s) for a given field name/value pair,
 * based on the FieldConfig resolved for that field.
 */
public final class FieldFactory {

    private static final Logger LOGGER = Logger.getLogger(FieldFactory.class.getName());

    /**
     * Lookups lower-case the field name, so the keys must be lower case, as FieldConfigLoader
     * produces them.
     */
    private final Map<String, FieldConfig> configMap;

    public FieldFactory(Map<String, FieldConfig> configMap) {
        this.configMap = configMap;
    }

    /**
     * Adds one or more Field instances to the Document for the given field name/value pair.
     *
     * @param doc       target Lucene Document
     * @param fieldName field name as it appears in the raw data
     * @param value     raw string value
     */
    public void addField(Document doc, String fieldName, String value) {
        // Null or empty values add nothing at all, not even the fallback text field.
        if (value == null || value.isEmpty()) return;

        // Config keys are lower case
        FieldConfig config = configMap.get(fieldName.toLowerCase());
        // An unconfigured field keeps its original name and case and is stored as tokenized text.
        if (config == null) {
            LOGGER.log(Level.FINE, "addField: no FieldConfig for ''{0}'' - falling back to plain TextField (no ''{0}.key''/''{0}.value'' sub-fields will be created)", fieldName);
            doc.add(new TextField(fieldName, value, Field.Store.YES));
            return;
        }
        LOGGER.log(Level.FINEST, "addField: fieldName={0} resolvedConfigType={1}", new Object[]{fieldName, config.getType()});
        switch (config.getType()) {
            case LONG:
                addLongField(doc, fieldName, value, config);
                break;
            case INT:
                addIntField(doc, fieldName, value, config);
                break;
            case DOUBLE:
                addDoubleField(doc, fieldName, value, config);
                break;
            case FLOAT:
                addFloatField(doc, fieldName, value, config);
                break;
            case DATE:
                addDateField(doc, fieldName, value, config);
                break;
            // STRING and KEYWORD are indexed identically.
            case STRING:
            case KEYWORD:
                addKeywordField(doc, fieldName, value, config);
                break;
            case TEXT:
                addTextField(doc, fieldName, value, config);
                break;
            case JSON_OBJECT:
                addJsonObjectField(doc, fieldName, value, config);
                break;
            case JSON_ARRAY:
                addJsonArrayField(doc, fieldName, value, config);
                break;
            // Any Type constant without its own case is indexed as a keyword.
            default:
                addKeywordField(doc, fieldName, value, config);
                break;
        }
    }

    // ------------------------------------------------------------------
    // Numeric types
    // ------------------------------------------------------------------

    private void addLongField(Document doc, String fieldName, String value, FieldConfig config) {
        try {
            // Trimming lets " 42 " parse. An unparseable value is logged and this field is
            // skipped, but the rest of the document is still built.
            long longVal = Long.parseLong(value.trim());
            // A point field supports only exact and range queries. Retrieval and sorting need the
            // separate stored and doc-values fields below.
            doc.add(new LongPoint(fieldName, longVal));
            if (config.isStored()) {
                doc.add(new StoredField(fieldName, longVal));
            }
            // Either flag turns on numeric doc values.
            if (config.isNumericDocValues() || config.isDocValues()) {
                doc.add(new NumericDocValuesField(fieldName, longVal));
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "Cannot parse LONG value for field {0}: {1}", new Object[]{fieldName, value});
        }
    }

    private void addIntField(Document doc, String fieldName, String value, FieldConfig config) {
        try {
            // Values outside the int range fail to parse and are skipped, the same as non-numbers.
            int intVal = Integer.parseInt(value.trim());
            doc.add(new IntPoint(fieldName, intVal));
            if (config.isStored()) {
                doc.add(new StoredField(fieldName, intVal));
            }
            if (config.isNumericDocValues() || config.isDocValues()) {
                // Widened because NumericDocValuesField takes a long. Ints sort the same way as
                // longs.
                doc.add(new NumericDocValuesField(fieldName, (long) intVal));
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "Cannot parse INT value for field {0}: {1}", new Object[]{fieldName, value});
        }
    }

    private void addDoubleField(Document doc, String fieldName, String value, FieldConfig config) {
        try {
            // Double.parseDouble also accepts "NaN" and "Infinity", which are indexed as-is.
            double dVal = Double.parseDouble(value.trim());
            doc.add(new DoublePoint(fieldName, dVal));
            if (config.isStored()) {
                doc.add(new StoredField(fieldName, dVal));
            }
            if (config.isDocValues() || config.isNumericDocValues()) {
                doc.add(new DoubleDocValuesField(fieldName, dVal));
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "Cannot parse DOUBLE value for field {0}: {1}", new Object[]{fieldName, value});
        }
    }

    private void addFloatField(Document doc, String fieldName, String value, FieldConfig config) {
        try {
            float fVal = Float.parseFloat(value.trim());
            doc.add(new FloatPoint(fieldName, fVal));
            if (config.isStored()) {
                doc.add(new StoredField(fieldName, fVal));
            }
            if (config.isDocValues() || config.isNumericDocValues()) {
                doc.add(new FloatDocValuesField(fieldName, fVal));
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "Cannot parse FLOAT value for field {0}: {1}", new Object[]{fieldName, value});
        }
    }

    // ------------------------------------------------------------------
    // Date -- epoch millis indexed as LongPoint
    // ------------------------------------------------------------------

    /**
     * Fallback date formats tried (in order) when no explicit dateFormat is configured.
     * Covers ISO-8601 and common log styles ({@code MMM d HH:mm:ss} / {@code MMM dd HH:mm:ss});
     * epoch millis are handled separately.
     *
     * <p>For month-day-only patterns ({@code MMM d HH:mm:ss}), {@code java.text.SimpleDateFormat}
     * defaults the missing year to 1970 -- use an explicit {@code dateFormat} attribute
     * for logtypes where the year matters for sorting/range queries.
     */
    private static final String[] FALLBACK_DATE_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss",
        "MMM dd HH:mm:ss",
        "MMM d HH:mm:ss",
    };

    private void addDateField(Document doc, String fieldName, String value, FieldConfig config) {
        String trimmed = value.trim();
        try {
            long epochMillis;
            if (config.getDateFormat() != null && !config.getDateFormat().isEmpty()) {
                // A new SimpleDateFormat is made per call because the class is not thread-safe. A
                // ParseException from an explicit format is caught below and the field is skipped.
                SimpleDateFormat sdf = new SimpleDateFormat(config.getDateFormat());
                epochMillis = sdf.parse(trimmed).getTime();
            } else {
                // 1. Try the value as epoch millis first
                Long parsed = parseAsEpochMillis(trimmed);
                // 2. Fall back to common date/time format patterns
                if (parsed == null) {
                    // Reached only when the value is not a plain long. Any all-digit value such as
                    // "12345" is always read as epoch millis, never as a formatted date.
                    parsed = parseWithFallbackFormats(trimmed);
                }
                // 3. If nothing worked, skip this field
                if (parsed == null) {
                    LOGGER.log(Level.WARNING, "Cannot parse DATE value for field {0}: {1}", new Object[]{fieldName, value});
                    return;
                }
                epochMillis = parsed;
            }
            // The same millisecond value feeds the point, stored and doc-values fields, so range
            // queries and sorting agree.
            doc.add(new LongPoint(fieldName, epochMillis));
            if (config.isStored()) {
                doc.add(new StoredField(fieldName, epochMillis));
            }
            if (config.isDocValues() || config.isNumericDocValues()) {
                doc.add(new NumericDocValuesField(fieldName, epochMillis));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot parse DATE value for field {0}: {1}", new Object[]{fieldName, value});
        }
    }

    /**
     * Tries to parse the value as a raw epoch-millis long; returns {@code null} if it is not a number.
     */
    private Long parseAsEpochMillis(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Attempts to parse the value using each format in {@link #FALLBACK_DATE_FORMATS},
     * in order. Returns the first successful result, or {@code null} if all fail.
     */
    private Long parseWithFallbackFormats(String value) {
        // ISO-8601 values with an offset or 'Z' are read first with their own zone and full
        // fractional precision.
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {
            // fall through to the pattern list
        }
        // Order matters because parse needs to match only a prefix of the text. A shorter pattern
        // listed earlier would accept a longer value and drop its tail, so fuller patterns come
        // first. The first match wins.
        for (String format : FALLBACK_DATE_FORMATS) {
            try {
                // Patterns without an offset are read in the JVM default time zone, including
                // those whose 'Z' is quoted as a literal.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                sdf.setLenient(true);
                return sdf.parse(value).getTime();
            } catch (ParseException ignored) {
                // try next format
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Keyword / Text / String
    // ------------------------------------------------------------------

    private void addKeywordField(Document doc, String fieldName, String value, FieldConfig config) {
        // The value is lower-cased before indexing and storing. Exact-match queries must use lower
        // case, and the stored value comes back lower case.
        String lowerValue = value.toLowerCase();
        doc.add(new StringField(fieldName, lowerValue, config.isStored() ? Field.Store.YES : Field.Store.NO));
        if (config.isDocValues()) {
            // SortedDocValuesField allows only one value per field per document.
            doc.add(new SortedDocValuesField(fieldName, new BytesRef(lowerValue)));
        }
    }

    private void addTextField(Document doc, String fieldName, String value, FieldConfig config) {
        String lowerValue = value.toLowerCase();
        // The field is tokenized. The doc value holds the whole lower-cased string as a single
        // entry.
        doc.add(new TextField(fieldName, lowerValue, config.isStored() ? Field.Store.YES : Field.Store.NO));
        if (config.isDocValues()) {
            doc.add(new SortedDocValuesField(fieldName, new BytesRef(lowerValue)));
        }
    }

    // ------------------------------------------------------------------
    // JSON_OBJECT – a value that is actually a JSON array is handed to array handling
    // ------------------------------------------------------------------

    private void addJsonObjectField(Document doc, String fieldName, String value, FieldConfig config) {
        LOGGER.log(Level.FINE, "addJsonObjectField: fieldName={0} rawValue={1}", new Object[]{fieldName, value});
        String trimmed = value.trim();
        // Each JSON handler hands off only on the other's opening bracket, so the two never call
        // each other back and forth.
        if (trimmed.startsWith("[")) {
            LOGGER.log(Level.FINE, "addJsonObjectField: field {0} is configured as JSON_OBJECT but value is a JSON array - delegating to array handling", fieldName);
            addJsonArrayField(doc, fieldName, value, config);
            return;
        }
        // Store full JSON text if configured
        if (config.isStored()) {
            doc.add(new StoredField(fieldName, value));
        }

        // Index the full JSON text as a searchable TEXT field (tokenized)
        doc.add(new TextField(fieldName, value, Field.Store.NO));

        // Recursively flatten nested objects into dotted sub-fields
        try {
            JSONObject jsonObj = new JSONObject(value);
            String lowerRoot = fieldName.toLowerCase();
            // root and prefix start out equal. root stays fixed for the .key and .value fields
            // while prefix grows with each nesting level.
            flattenJsonObject(doc, lowerRoot, lowerRoot, jsonObj);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot parse JSON_OBJECT for field {0}: {1}", new Object[]{fieldName, e.getMessage()});
        }
    }

    /**
     * Recursively flattens a JSONObject into dotted-path Lucene fields (lower-cased).
     * E.g. fieldName "foo" with {"request":{"method":"GET"}} yields foo.request.method = "get".
     * Every scalar leaf is also indexed as {@code <root>.key} / {@code <root>.value}.
     *
     * <p>Special case: if the object has exactly {@code key} and {@code value} properties
     * (regardless of nesting level), only that pair is indexed as {@code <root>.key} /
     * {@code <root>.value}.
     */
    private void flattenJsonObject(Document doc, String root, String prefix, JSONObject jsonObj) {
        // For example, {"key":"Host","value":"A"} under root "tags" yields only tags.key=host and
        // tags.value=a, with no tags.key.* or tags.value.* path fields.
        String[] canonicalKv = asKeyValuePair(jsonObj);
        if (canonicalKv != null) {
            LOGGER.log(Level.FINE, "flattenJsonObject: {0} is a canonical key/value pair -> key={1} value={2}",
                    new Object[]{prefix, canonicalKv[0], canonicalKv[1]});
            addGenericKeyValuePair(doc, root, canonicalKv[0], canonicalKv[1]);
            return;
        }

        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = jsonObj.opt(key);
            // For example, prefix "foo" and key "Method" give "foo.method".
            String flatKey = prefix + "." + key.toLowerCase();
            // Null members add no fields.
            if (val == null || JSONObject.NULL.equals(val)) {
                continue;
            }
            if (val instanceof JSONObject) {
                flattenJsonObject(doc, root, flatKey, (JSONObject) val);
            } else if (val instanceof JSONArray) {
                flattenJsonArray(doc, root, flatKey, (JSONArray) val);
            } else {
                String strVal = val.toString();
                String lowerVal = strVal.toLowerCase();
                LOGGER.log(Level.FINE, "flattenJsonObject: field={0} value={1}", new Object[]{flatKey, strVal});
                doc.add(new TextField(flatKey, lowerVal, Field.Store.NO));
                // SortedSetDocValuesField allows several values per document, which is needed
                // because arrays and repeated paths add the same field name more than once.
                doc.add(new SortedSetDocValuesField(flatKey, new BytesRef(lowerVal)));
                // Passes the leaf's own key, not its dotted path. A leaf at foo.request.method
                // adds foo.key=method.
                addGenericKeyValuePair(doc, root, key, strVal);
            }
        }
    }

    /**
     * Returns {@code [keyString, valueString]} when the given {@link JSONObject} has
     * exactly two properties named {@code key} and {@code value} (case-insensitive),
     * both of which are scalar (string/number/boolean). Returns {@code null} for any
     * other shape, so generic object handling is used instead.
     */
    private String[] asKeyValuePair(JSONObject jsonObj) {
        // Exactly two properties are required, so {"key":..,"value":..,"x":..} is flattened the
        // generic way.
        if (jsonObj.length() != 2) {
            return null;
        }
        String keyPropName = null;
        String valuePropName = null;
        Iterator<String> it = jsonObj.keys();
        while (it.hasNext()) {
            String k = it.next();
            if ("key".equalsIgnoreCase(k)) {
                keyPropName = k;
            } else if ("value".equalsIgnoreCase(k)) {
                valuePropName = k;
            }
        }
        if (keyPropName == null || valuePropName == null) {
            return null;
        }
        Object keyVal = jsonObj.opt(keyPropName);
        Object valueVal = jsonObj.opt(valuePropName);
        // Both sides must be non-null scalars. Otherwise the object is flattened as an ordinary
        // object.
        if (keyVal == null || JSONObject.NULL.equals(keyVal)
                || valueVal == null || JSONObject.NULL.equals(valueVal)
                || keyVal instanceof JSONObject || keyVal instanceof JSONArray
                || valueVal instanceof JSONObject || valueVal instanceof JSONArray) {
            return null;
        }
        return new String[]{keyVal.toString(), valueVal.toString()};
    }

    /**
     * Adds a {@code key=value} pair under the given root field using the generic
     * {@code <root>.key} / {@code <root>.value} convention.
     */
    private void addGenericKeyValuePair(Document doc, String root, String key, String value) {
        String keyField = root + ".key";
        String valueField = root + ".value";
        String lowerKey = key.toLowerCase();
        String lowerVal = value.toLowerCase();
        doc.add(new TextField(keyField, lowerKey, Field.Store.NO));
        doc.add(new SortedSetDocValuesField(keyField, new BytesRef(lowerKey)));
        doc.add(new TextField(valueField, lowerVal, Field.Store.NO));
        doc.add(new SortedSetDocValuesField(valueField, new BytesRef(lowerVal)));
        LOGGER.log(Level.FINE, "addGenericKeyValuePair: {0}={1}  {2}={3}",
                new Object[]{keyField, lowerKey, valueField, lowerVal});
    }

    // ------------------------------------------------------------------
    // JSON_ARRAY – a value that is actually a JSON object is handed to object handling
    // ------------------------------------------------------------------

    private void addJsonArrayField(Document doc, String fieldName, String value, FieldConfig config) {
        LOGGER.log(Level.FINE, "addJsonArrayField: fieldName={0} rawValue={1}", new Object[]{fieldName, value});
        String trimmed = value.trim();
        if (trimmed.startsWith("{")) {
            LOGGER.log(Level.FINE, "addJsonArrayField: field {0} is configured as JSON_ARRAY but value is a JSON object - delegating to object handling", fieldName);
            addJsonObjectField(doc, fieldName, value, config);
            return;
        }
        // Store full JSON text if configured
        if (config.isStored()) {
            doc.add(new StoredField(fieldName, value));
        }

        // Index the full JSON text as a searchable TEXT field (tokenized)
        doc.add(new TextField(fieldName, value, Field.Store.NO));

        // Index each array element as a searchable field and SortedSetDocValues for faceting
        try {
            // If the JSON is malformed, the full-text field added above is still kept. Only the
            // flattened fields are missing.
            JSONArray jsonArr = new JSONArray(value);
            String lowerRoot = fieldName.toLowerCase();
            flattenJsonArray(doc, lowerRoot, lowerRoot, jsonArr);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot parse JSON_ARRAY for field {0}: {1}", new Object[]{fieldName, e.getMessage()});
        }
    }

    /**
     * Recursively flattens a JSONArray into Lucene fields.
     * Scalar elements are indexed directly under {@code fieldName}.
     * Nested JSONObject elements are flattened as {@code fieldName.subKey}
     * via {@link #flattenJsonObject}. Nested JSONArray elements recurse.
     */
    private void flattenJsonArray(Document doc, String root, String fieldName, JSONArray jsonArr) {
        LOGGER.log(Level.FINE, "flattenJsonArray: fieldName={0} elementCount={1}", new Object[]{fieldName, jsonArr.length()});
        for (int i = 0; i < jsonArr.length(); i++) {
            Object elem = jsonArr.opt(i);
            if (elem == null || JSONObject.NULL.equals(elem)) {
                continue;
            }
            if (elem instanceof JSONObject) {
                // Objects inside an array are flattened under the array's own path, with no
                // element index, so values from all elements share the same field names.
                flattenJsonObject(doc, root, fieldName, (JSONObject) elem);
            } else if (elem instanceof JSONArray) {
                flattenJsonArray(doc, root, fieldName, (JSONArray) elem);
            } else {
                String strVal = elem.toString();
                String lowerVal = strVal.toLowerCase();
                doc.add(new TextField(fieldName, lowerVal, Field.Store.NO));
                doc.add(new SortedSetDocValuesField(fieldName, new BytesRef(lowerVal)));
            }
        }
    }
}
