/*
 * Loads Prometheus collector definitions from XML, one file per monitor type, into
 * PrometheusFrameworkCache. For each type the per-type method skips types the cache already
 * reports as loaded and resolves the file through AMSecurityUtil. It checks that the root's
 * MONITOR-TYPE matches the requested type, then stores four results in the cache: query names
 * mapped to PromQL strings, scalar attributes grouped by query name, tabular attributes grouped by
 * table and then by query name, and replace-value groups. Each helper catches and logs its own
 * exceptions and returns whatever it had collected, so a bad element usually costs only that
 * element or group rather than the whole file.
 */
package com.me.apm.core.prometheus.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.cache.PrometheusFrameworkCache;
import com.me.apm.core.prometheus.model.PrometheusAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static methods; everything parsed is handed to PrometheusFrameworkCache
 * rather than kept here.
 */
public class PrometheusFrameworkXMLParser {
    /**
     * Exceptions raised while parsing one type are caught inside the per-type overload, so this
     * catch mainly sees a failure to obtain the supported-type list, which stops every type from
     * loading.
     */
    public static void parseFrameworkXMLFile() {
        try {
            List<String> promethusSupportedTypes = PromUtils.getPromethusSupportedTypes();
            for (String monitorType : promethusSupportedTypes) {
                parseFrameworkXMLFile(monitorType);
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseFrameworkXMLFile() :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Results are not returned; they are only stored in the cache, and the four setters run in a
     * fixed order.
     */
    public static void parseFrameworkXMLFile(String monitorType) {
        try {
            //If Already Parsed return;
            if (PrometheusFrameworkCache.isMonitorTypeDetailesLoaded(monitorType)) {
                AMLog.logPrometheusInfoDC("PrometheusFrameworkXMLParser :: parseFrameworkXMLFile :: XML Parsing is Skiped. Due to given Monitor Type: " + monitorType + "  Prometheus Framework XML is already loaded.");
                return;
            }

            //Find the File
            String promethusFrameworkXMLFile = PromUtils.getMonTypeVsPromethusFile(monitorType);
            // The file name comes from PromUtils and is resolved inside the Prometheus framework
            // XML folder instead of being used as a raw path.
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PROMETHEUS_FRAMEWORK_XML_FOLDER, promethusFrameworkXMLFile, false);

            //Read the XML if exist.
            if (!file.exists()) {
                AMLog.logPrometheusInfoDC("PrometheusFrameworkXMLParser :: parseFrameworkXMLFile :: Prometheus Framework XML file is not present for the given Monitor Type: " + monitorType + " :: Prometheus Framework XML: " + promethusFrameworkXMLFile);
                return;
            }
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            Document document = builder.parse(file);
            // Only the first PROMETHEUS-COLLECTOR element is used; if there is none, item(0) is
            // null and the getAttribute call below throws, which the outer catch logs.
            Element collector = (Element) document.getElementsByTagName("PROMETHEUS-COLLECTOR").item(0);
            // DOM getAttribute returns an empty string when the attribute is absent, so a
            // collector without MONITOR-TYPE always fails the match below.
            String monitorTypeInXML = collector.getAttribute("MONITOR-TYPE");

            // If Monitor Type Given by Monitor Created Code and Given by XML does not match. We have to skip the parsing.
            if (!monitorType.equalsIgnoreCase(monitorTypeInXML)) {
                AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseFrameworkXMLFile :: XML Parsing is Skiped. Due to given Monitor Type: " + monitorType + " does not matches with the Monitor Type name mentioned in the Prometheus Framework XML: " + promethusFrameworkXMLFile + " file.");
                return;
            }

            Map<String, String> promQLQuery = parseQueryList(monitorType, collector);
            PrometheusFrameworkCache.setPromQLQuery(monitorType, promQLQuery);

            // If there is no PROMETHEUS-ATTRIBUTES element this is null; each helper below then
            // throws inside its own try, logs, and returns an empty map, so the cache still
            // receives empty scalar, tabular and replace entries.
            Element prometheusAttributeElement = (Element) collector.getElementsByTagName("PROMETHEUS-ATTRIBUTES").item(0);
            Map<String, List<PrometheusAttribute>> sclarAttributesGroupByQueryName = parseScalarAttributeList(monitorType, prometheusAttributeElement);
            PrometheusFrameworkCache.setMonitorSclarAttributes(monitorType, sclarAttributesGroupByQueryName);

            Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributesGroup = parseTabularAttributeList(monitorType, prometheusAttributeElement);
            PrometheusFrameworkCache.setMonitorTabularAttributes(monitorType, tabularAttributesGroup);


            Map<String, Map<String, String>> attributesReplaceMappingTag = attributeReplaceValueGroupList(monitorType, prometheusAttributeElement);
            PrometheusFrameworkCache.setAttributesReplaceTag(monitorType, attributesReplaceMappingTag);
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseFrameworkXMLFile() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * getElementsByTagName searches all descendants, so this takes the first PROMETHEUS-QUERY
     * anywhere under the collector and every PROPERTY at any depth beneath it.
     */
    private static Map<String, String> parseQueryList(String monitorType, Element element) {
        HashMap<String, String> promQLQuery = new HashMap<>();
        try {
            Element queryElement = (Element) element.getElementsByTagName("PROMETHEUS-QUERY").item(0);
            if (queryElement == null) return promQLQuery;
            NodeList queryList = queryElement.getElementsByTagName("PROPERTY");
            for (int i = 0; i < queryList.getLength(); i++) {
                try {
                    Element query = (Element) queryList.item(i);
                    // A PROPERTY such as QueryName="cpu" Value="rate(x[1m])" becomes the entry cpu
                    // -> rate(x[1m]); a repeated QueryName keeps the last value, and a missing
                    // attribute becomes an empty-string key or value.
                    promQLQuery.put(query.getAttribute("QueryName"), query.getAttribute("Value"));
                } catch (Exception ex) {
                    AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseQueryList() :: Monitor Type: " + monitorType + " :: Exception while parsing the specific Prometheus Framework query. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }

            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseQueryList() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return promQLQuery;
    }

    /**
     * Only the first SCALAR element under the attributes element is read; each PROMETHEUS element
     * inside it is one group keyed by its QueryName.
     */
    private static Map<String, List<PrometheusAttribute>> parseScalarAttributeList(String monitorType, Element element) {
        Map<String, List<PrometheusAttribute>> sclarAttributes = new HashMap<>();
        try {
            Element scalarAttributeElement = (Element) element.getElementsByTagName("SCALAR").item(0);
            if (scalarAttributeElement == null) return sclarAttributes;
            NodeList queryGroupList = scalarAttributeElement.getElementsByTagName("PROMETHEUS");
            for (int i = 0; i < queryGroupList.getLength(); i++) {
                try {
                    Element queryElement = (Element) queryGroupList.item(i);

                    // With duplicate QueryName values, the later group's list replaces the earlier
                    // one in the map.
                    String QueryName = queryElement.getAttribute("QueryName");
                    List<PrometheusAttribute> attributecache = new ArrayList<>();
                    NodeList attributeList = queryElement.getElementsByTagName("PROPERTY");
                    for (int j = 0; j < attributeList.getLength(); j++) {
                        // Scalar attributes get no table-level primary column; one can still come
                        // from the PROPERTY's own PrimaryColumn attribute.
                        attributecache.add(constructPrometheusAttribute(monitorType, (Element) attributeList.item(j)));
                    }
                    sclarAttributes.put(QueryName, attributecache);
                } catch (Exception e) {
                    AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseScalarAttributeList() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseScalarAttributeList() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return sclarAttributes;
    }

    /**
     * Covers every TABLE under the first TABLES element, keyed by table Name and then by
     * QueryName.
     */
    private static Map<String, Map<String, List<PrometheusAttribute>>> parseTabularAttributeList(String monitorType, Element element) {
        Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributes = new HashMap<>();
        try {

            Element tablesAttributeElement = (Element) element.getElementsByTagName("TABLES").item(0);
            if (tablesAttributeElement == null) return tabularAttributes;

            NodeList tableGroupList = tablesAttributeElement.getElementsByTagName("TABLE");
            for (int i = 0; i < tableGroupList.getLength(); i++) {
                // putAll merges the single-entry map each table returns, so two tables with the
                // same Name leave only the later one.
                tabularAttributes.putAll(parseSpecificTabularAttributeList(monitorType, (Element) tableGroupList.item(i)));
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseTabularAttributeList() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return tabularAttributes;
    }

    /**
     * Returns a map holding at most one entry, tableName -> its query groups, which lets the
     * caller merge tables with putAll; it is empty if reading the table itself fails.
     */
    private static Map<String, Map<String, List<PrometheusAttribute>>> parseSpecificTabularAttributeList(String monitorType, Element element) {
        Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributes = new HashMap<>();
        try {
            String tableName = element.getAttribute("Name");
            // The table's PrimaryColumn is passed to every attribute in the table as a fallback
            // for attributes that do not set their own.
            String primaryColumn = element.getAttribute("PrimaryColumn");

            NodeList queryGroupList = element.getElementsByTagName("PROMETHEUS");
            Map<String, List<PrometheusAttribute>> queryGroup = new HashMap<>();

            for (int i = 0; i < queryGroupList.getLength(); i++) {
                try {
                    Element queryElement = (Element) queryGroupList.item(i);
                    List<PrometheusAttribute> attributecache = new ArrayList<>();
                    String queryName = queryElement.getAttribute("QueryName");
                    NodeList attributeList = queryElement.getElementsByTagName("PROPERTY");
                    for (int j = 0; j < attributeList.getLength(); j++) {
                        attributecache.add(constructPrometheusAttribute(monitorType, primaryColumn, (Element) attributeList.item(j)));
                    }
                    // A group that throws partway is skipped entirely, because the put only runs
                    // once all of its PROPERTY elements are built.
                    queryGroup.put(queryName, attributecache);
                } catch (Exception ex) {
                    AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseSpecificTabularAttributeList() :: Monitor Type: " + monitorType + " Table Name: " + tableName + " :: Exception while parsing specific Table in the Prometheus Framework XML File. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }

            }
            // Added after the loop, so a table still appears with its remaining groups even when
            // some groups failed.
            tabularAttributes.put(tableName, queryGroup);
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: parseSpecificTabularAttributeList() :: Monitor Type: " + monitorType + " :: Exception while parsing the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return tabularAttributes;
    }


    /**
     * Scalar variant: passes null as the table-level primary column.
     */
    private static PrometheusAttribute constructPrometheusAttribute(String monitorType, Element attribute) {
        return constructPrometheusAttribute(monitorType, null, attribute);
    }

    /**
     * Only attributes present on the element set fields; anything absent keeps whatever
     * PrometheusAttribute holds by default.
     */
    private static PrometheusAttribute constructPrometheusAttribute(String monitorType, String primaryColumn, Element element) {
        PrometheusAttribute attributes = new PrometheusAttribute();
        try {
            attributes.setMonitorType(monitorType);
            attributes.setAttributeName(element.getAttribute("Name"));
            attributes.setSource(element.getAttribute("Source"));
            // An element's own PrimaryColumn overrides the table's; the table value is used only
            // when SecurityUtil.isValid accepts it.
            if (element.hasAttribute("PrimaryColumn"))
                attributes.setPrimaryColumn(element.getAttribute("PrimaryColumn"));
            else if(SecurityUtil.isValid(primaryColumn))attributes.setPrimaryColumn(primaryColumn);
            if (element.hasAttribute("SourceMappingName")) {
                attributes.setMappingName(element.getAttribute("SourceMappingName"));
            }
            // The presence of ConditionName alone turns condition checking on; ConditionValue is
            // read independently and may be absent.
            if (element.hasAttribute("ConditionName")) {
                attributes.setConditionName(element.getAttribute("ConditionName"));
                attributes.setIsConditionCheckNeed(true);
            }

            if (element.hasAttribute("ConditionValue")) {
                attributes.setConditionValue(element.getAttribute("ConditionValue"));
            }
            // An explicit DefaultValue wins; otherwise a Source of "value", in any case, defaults
            // to "0", and other sources get no default.
            if (element.hasAttribute("DefaultValue")) {
                attributes.setDefaultValue(element.getAttribute("DefaultValue"));
            }
            else if ("value".equalsIgnoreCase(element.getAttribute("Source"))) {
                attributes.setDefaultValue("0");
            }
            if (element.hasAttribute("DateConversion")) {
                // Boolean.parseBoolean yields true only for "true", ignoring case, so "yes" or "1"
                // mean false.
                attributes.setIsDateConversionNeeded(Boolean.parseBoolean(element.getAttribute("DateConversion")));
            }
            if (element.hasAttribute("BytesUnitConversionLevel")) {
                // The flag is set before the level is parsed; a non-numeric level makes
                // Integer.parseInt throw, which leaves the flag true with no level and skips every
                // later attribute on this element.
                attributes.setIsBytesUnitConversionNeeded(true);
                attributes.setBytesUnitConversionLevel(Integer.parseInt(element.getAttribute("BytesUnitConversionLevel")));
            }
            if (element.hasAttribute("UptimeConversion")) {
                attributes.setIsUptimeConversionNeeded(Boolean.parseBoolean(element.getAttribute("UptimeConversion")));
            }
            if (element.hasAttribute("DaysConversion")) {
                attributes.setIsDaysConversionNeeded(Boolean.parseBoolean(element.getAttribute("DaysConversion")));
            }
            if (element.hasAttribute("CombineMappingName")) {
                attributes.setIsCombineMappingExist(true);
                attributes.setCombineMappingName(element.getAttribute("CombineMappingName"));
                // CombineOperator is read whenever CombineMappingName exists, so an absent
                // operator is stored as an empty string.
                attributes.setCombineOperator(element.getAttribute("CombineOperator"));
            }
            if (element.hasAttribute("MultipleValues")) {
                attributes.setIsMultipleValues(Boolean.parseBoolean(element.getAttribute("MultipleValues")));
            }
            if (element.hasAttribute("ReplaceMappingName")) {
                attributes.setIsReplaceValuesNeeded(true);
                // This name is looked up among the REPLACE-GROUP names collected by
                // attributeReplaceValueGroupList.
                attributes.setReplaceValueMappingName(element.getAttribute("ReplaceMappingName"));
            }

        } catch (Exception e) {
            // The partly filled attribute is still returned, and the callers add it to their lists
            // as usual.
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: constructPrometheusAttribute() :: Monitor Type: " + monitorType + " :: Exception while constructing Attribute Pojo for the Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return attributes;
    }

    /**
     * @apiNote This will parse the below tag
     * <REPLACE-VALUE-MAPPING>
     * <REPLACE-GROUP ReplaceMappingName="Redis_Available">
     * <PROPERTY Name="0" Value="Down"/>
     * <PROPERTY Name="1" Value="Available"/>
     * </REPLACE-GROUP>
     * </REPLACE-VALUE-MAPPING>
     * into Map.<GroupName, Map<OldValue,NewValue>>
     **/
    private static Map<String, Map<String, String>> attributeReplaceValueGroupList(String monitorType, Element element) {
        // Looks for the first REPLACE-VALUE-MAPPING under the attributes element; an attributes
        // element without one yields an empty map.
        Map<String, Map<String, String>> replaceValueGroup = new HashMap<>();
        try {
            Element replaceValueElement = (Element) element.getElementsByTagName("REPLACE-VALUE-MAPPING").item(0);
            if (replaceValueElement == null) return replaceValueGroup;
            NodeList groupList = replaceValueElement.getElementsByTagName("REPLACE-GROUP");
            for (int i = 0; i < groupList.getLength(); i++) {
                try {
                    Element groupElement = (Element) groupList.item(i);
                    String queryName = groupElement.getAttribute("ReplaceMappingName");
                    NodeList attributeList = groupElement.getElementsByTagName("PROPERTY");
                    // Groups sharing a ReplaceMappingName merge into one map: groups {0=Down} and
                    // then {0=Up, 2=Idle} give {0=Up, 2=Idle}, because later puts overwrite
                    // earlier ones.
                    Map<String, String> specificAttribute = replaceValueGroup.computeIfAbsent(queryName, k -> new HashMap<String, String>());
                    for (int j = 0; j < attributeList.getLength(); j++) {
                        Element attributeElement = (Element) attributeList.item(j);
                        specificAttribute.put(attributeElement.getAttribute("Name"), attributeElement.getAttribute("Value"));
                    }
                } catch (Exception e) {
                    // A failing group is logged and skipped, but entries it had already put into
                    // the shared map remain.
                    AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: attributeReplaceValueGroupList() :: Monitor Type: " + monitorType + " :: Exception while parsing the attribute replace Tag Mapping in Prometheus Framework XML File. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: attributeReplaceValueGroupList() :: Monitor Type: " + monitorType + " :: Exception while parsing the attribute replace Tag Mapping in Prometheus Framework XML File. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        return replaceValueGroup;
    }
}
