package com.adventnet.logsearch.index.api;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a field configuration XML file and returns a map of field name -> FieldConfig.
 *
 * XML format:
 * <pre>
 * &lt;fields&gt;
 *   &lt;logtype name="VMWare"&gt;
 *     &lt;field name="SourcePort" type="LONG" stored="false" docValues="true" numericDocValues="true"/&gt;
 *     &lt;field name="SourceIP" type="KEYWORD" stored="false" docValues="true"/&gt;
 *   &lt;/logtype&gt;
 *   &lt;logtype name="message"&gt;
 *     &lt;field name="FIELD" type="TEXT" stored="false" docValues="false"/&gt;
 *     &lt;field name="HOST" type="STRING" stored="false" docValues="true"/&gt;
 *   &lt;/logtype&gt;
 * &lt;/fields&gt;
 * </pre>
 *
 * Supported type values: LONG, INT, DOUBLE, FLOAT, KEYWORD, STRING, TEXT, DATE, JSON_OBJECT, JSON_ARRAY
 *
 * stored:           set to true to retrieve the raw original value from the index.
 * indexed:          optional, defaults to true.
 * docValues:        set to true for sorting, grouping, and aggregations on this field.
 * numericDocValues: for numeric/date types has the same effect as docValues.
 * dateFormat:       optional SimpleDateFormat pattern for DATE fields.
 *
 * <p>All field names are stored in lower case regardless of how they appear in the
 * XML {@code name} attribute, so all lookups must pass a lower-case field name.
 */
public final class FieldConfigLoader {

    /**
     * Load field configs as a flat map keyed by field name only.
     *
     * <p><b>Warning:</b> when the same field name appears under more than one logtype
     * (e.g. both {@code applog} and {@code VMWare}), only the <em>last</em> logtype
     * processed wins in the flat map. This can cause incorrect type/config resolution.
     * Prefer {@link #loadByLogtype(Path)} for any logtype-aware indexing path.
     */
    public static Map<String, FieldConfig> load(Path xmlPath) throws Exception {
        // Keyed by the lower-cased field name only, so a later logtype's definition of the same
        // field replaces the earlier one.
        Map<String, FieldConfig> map = new HashMap<>();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(xmlPath.toFile());

        // getElementsByTagName searches all descendants. A logtype nested in another logtype is
        // visited on its own, and its fields are also picked up by the outer logtype.
        NodeList logtypes = doc.getElementsByTagName("logtype");
        for (int lt = 0; lt < logtypes.getLength(); lt++) {
            Element logtypeEl = (Element) logtypes.item(lt);
            String logtypeName = logtypeEl.getAttribute("name");
            NodeList fields = logtypeEl.getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element e = (Element) fields.item(i);
                FieldConfig fc = parseFieldElement(e, logtypeName);
                map.put(fc.getName().toLowerCase(), fc);
            }
        }
        // Callers get a read-only view. Putting into it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Loads field configurations keyed first by logtype name (lower-cased), then by field name (lower-cased).
     * This prevents collisions when different logtypes define the same field name with different types/options.
     */
    public static Map<String, Map<String, FieldConfig>> loadByLogtype(Path xmlPath) throws Exception {
        // LinkedHashMap keeps document order. Two logtypes whose names match after lower-casing
        // leave only the later field map.
        Map<String, Map<String, FieldConfig>> result = new LinkedHashMap<>();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(xmlPath.toFile());

        NodeList logtypes = doc.getElementsByTagName("logtype");
        for (int lt = 0; lt < logtypes.getLength(); lt++) {
            Element logtypeEl = (Element) logtypes.item(lt);
            // Lower-cased so "VMWare" and "vmware" resolve to the same entry. The same lower-cased
            // name is recorded as the FieldConfig logtype.
            String logtypeName = logtypeEl.getAttribute("name").toLowerCase();
            Map<String, FieldConfig> fieldMap = new LinkedHashMap<>();
            NodeList fields = logtypeEl.getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element e = (Element) fields.item(i);
                FieldConfig fc = parseFieldElement(e, logtypeName);
                fieldMap.put(fc.getName().toLowerCase(), fc);
            }
            result.put(logtypeName, Collections.unmodifiableMap(fieldMap));
        }
        return Collections.unmodifiableMap(result);
    }

    private static FieldConfig parseFieldElement(Element e, String logtypeName) {
        String name = e.getAttribute("name");
        // The type is matched case-insensitively. A missing or unknown type makes valueOf throw
        // IllegalArgumentException, which aborts the whole load.
        FieldConfig.Type type = FieldConfig.Type.valueOf(e.getAttribute("type").toUpperCase());
        // An absent attribute or any value other than "true" (ignoring case) gives false.
        boolean stored = Boolean.parseBoolean(e.getAttribute("stored"));
        // Defaults to true only when the attribute is absent. Present but empty gives false.
        boolean indexed = !e.hasAttribute("indexed") || Boolean.parseBoolean(e.getAttribute("indexed"));
        boolean docValues = Boolean.parseBoolean(e.getAttribute("docValues"));
        boolean numericDocValues = Boolean.parseBoolean(e.getAttribute("numericDocValues"));
        // An absent attribute gives null. A present but empty one is kept as "", which
        // addDateField treats the same as null.
        String dateFormat = e.hasAttribute("dateFormat") ? e.getAttribute("dateFormat") : null;
        return new FieldConfig(name, type, stored, indexed, docValues, numericDocValues, logtypeName, dateFormat);
    }
}
