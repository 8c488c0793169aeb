/*
 * Turns a report-book XML document into a ReportBook model: root attributes, an optional output
 * format, a list of filters, and a list of placeholders whose fetchers may carry arguments and a
 * custom-config block. The three public overloads chain from a path string to a File to an
 * InputStream, and all parsing happens in the stream version. Custom-config parsing is chosen by
 * the type of object CustomConfigFactory returns for the fetcher's class name, and the
 * attribute-summary branch fans out into hierarchy, timeSplit and layout helpers. The class is
 * stateless: every helper builds a fresh model object from the element it is given and keeps
 * nothing between calls.
 */
package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.DataSource;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.Filter;
import com.adventnet.appmanager.reportbook.model.Placeholder;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.config.CustomConfig;
import com.adventnet.appmanager.reportbook.model.config.CustomConfigFactory;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.textfetcher.TextDataCustomConfig;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class to parse ReportBook configuration from XML
 */
public class ReportBookConfigParser {

    /**
     * Opens the file and hands it to the stream overload; the stream is closed on every exit path,
     * including when parsing throws, so callers never own it.
     */
    public static ReportBook parseReportConfig(File configFile) throws ParserConfigurationException, SAXException, IOException {
        // Use try-with-resources to ensure the InputStream is closed
        try (InputStream is = new FileInputStream(configFile)) {
            return parseReportConfig(is);
        }
    }

    /**
     * Builds the whole model in one pass over the DOM; the caller owns the stream and it is not
     * closed here, and any parse failure surfaces as SAXException or IOException with no partial
     * ReportBook returned.
     */
    public static ReportBook parseReportConfig(InputStream configStream) throws ParserConfigurationException, SAXException, IOException {
        ReportBook reportBook = new ReportBook();

        DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
        Document doc = dBuilder.parse(configStream);
        // Normalising merges adjacent text nodes, so later getTextContent calls see one contiguous
        // value rather than fragments split by the parser.
        doc.getDocumentElement().normalize();

        Element root = doc.getDocumentElement();
        if (root == null) {
            throw new SAXException("XML document does not have a root element.");
        }

        // By the DOM contract getAttribute returns an empty string, not null, for a missing
        // attribute, so absent name, version or description become empty strings on the model.
        reportBook.setName(root.getAttribute("name"));
        reportBook.setVersion(root.getAttribute("version"));
        reportBook.setDescription(root.getAttribute("description"));

        // Parse output format first (global level)
        NodeList outputFormatNodes = root.getElementsByTagName("outputFormat");
        // getElementsByTagName searches all descendants in document order, so the first
        // outputFormat anywhere under the root wins, even one nested inside a filter or
        // placeholder; when none exists the ReportBook keeps whatever default it was constructed
        // with.
        if (outputFormatNodes.getLength() > 0) {
            reportBook.setOutputFormat(outputFormatNodes.item(0).getTextContent());
        }

        // Parse filters
        NodeList filtersNode = root.getElementsByTagName("filters");
        if (filtersNode.getLength() > 0) {
            // Only the first filters block is read, but every filter element beneath it is
            // collected, nested ones included, in document order.
            NodeList filterNodes = ((Element) filtersNode.item(0)).getElementsByTagName("filter");
            for (int i = 0; i < filterNodes.getLength(); i++) {
                Element filterElement = (Element) filterNodes.item(i);
                Filter filter = new Filter();

                filter.setName(filterElement.getAttribute("name"));
                filter.setType(filterElement.getAttribute("type"));
                // Boolean.parseBoolean yields true only for the text true in any letter case, so a
                // missing attribute, "yes" or "1" all make the filter optional.
                filter.setRequired(Boolean.parseBoolean(filterElement.getAttribute("required")));
                filter.setFormParamName(filterElement.getAttribute("formParamName"));

                // Parse data source
                NodeList dataSourceNodes = filterElement.getElementsByTagName("data-source");
                // A filter without a data-source element is added with no DataSource set; when
                // several exist only the first is used and only its className is read.
                if (dataSourceNodes.getLength() > 0) {
                    Element dataSourceElement = (Element) dataSourceNodes.item(0);
                    DataSource dataSource = new DataSource();
                    dataSource.setClassName(dataSourceElement.getAttribute("className"));
                    filter.setDataSource(dataSource);
                }

                reportBook.addFilter(filter);
            }
        }

        // Parse placeholders
        NodeList placeholdersNode = root.getElementsByTagName("placeholders");
        if (placeholdersNode.getLength() > 0) {
            // Placeholders are parsed after filters, so by the time an argument's filterParamRef
            // is stored, every filter of the document has already been added to the ReportBook.
            NodeList placeholderNodes = ((Element) placeholdersNode.item(0)).getElementsByTagName("placeholder");
            for (int i = 0; i < placeholderNodes.getLength(); i++) {
                Element placeholderElement = (Element) placeholderNodes.item(i);
                Placeholder placeholder = new Placeholder();

                placeholder.setName(placeholderElement.getAttribute("name"));
                placeholder.setType(placeholderElement.getAttribute("type"));
                placeholder.setLabel(placeholderElement.getAttribute("label"));

                // Parse fetcher
                NodeList fetcherNodes = placeholderElement.getElementsByTagName("fetcher");
                // A placeholder with no fetcher element is still added, just without a Fetcher.
                if (fetcherNodes.getLength() > 0) {
                    Element fetcherElement = (Element) fetcherNodes.item(0);
                    Fetcher fetcher = new Fetcher();

                    fetcher.setClassName(fetcherElement.getAttribute("className"));

                    // Parse arguments
                    NodeList argumentsNode = fetcherElement.getElementsByTagName("arguments");
                    // Arguments are appended in document order, which is the order the fetcher
                    // sees them; every attribute is copied verbatim, so an argument without
                    // defaultValue carries an empty string.
                    if (argumentsNode.getLength() > 0) {
                        NodeList argumentNodes = ((Element) argumentsNode.item(0)).getElementsByTagName("argument");
                        for (int j = 0; j < argumentNodes.getLength(); j++) {
                            Element argumentElement = (Element) argumentNodes.item(j);
                            Argument argument = new Argument();

                            argument.setName(argumentElement.getAttribute("name"));
                            argument.setSource(argumentElement.getAttribute("source"));
                            argument.setFilterParamRef(argumentElement.getAttribute("filterParamRef"));
                            argument.setDefaultValue(argumentElement.getAttribute("defaultValue"));

                            fetcher.addArgument(argument);
                        }
                    }

                    // Parse custom-config if it exists
                    NodeList customConfigNodes = fetcherElement.getElementsByTagName("custom-config");
                    // The fetcher's className must already be set at this point because it selects
                    // which custom config type is created; a null result from parseCustomConfig is
                    // stored as-is.
                    if (customConfigNodes.getLength() > 0) {
                        Element customConfigElement = (Element) customConfigNodes.item(0);
                        CustomConfig customConfig = parseCustomConfig(customConfigElement, fetcher.getClassName());
                        fetcher.setCustomConfig(customConfig);
                    }

                    placeholder.setFetcher(fetcher);
                }

                // Every placeholder element is added, so a document with two placeholders sharing
                // a name yields two entries, subject to whatever addPlaceholder does with them.
                reportBook.addPlaceholder(placeholder);
            }
        }

        // With no filters or placeholders blocks the result is a ReportBook holding only root
        // attributes and the optional output format.
        return reportBook;
    }

    // Custom configuration parsing helpers
    private static CustomConfig parseCustomConfig(Element customConfigElement, String fetcherClassName) {
        // Create appropriate custom config based on fetcher class name
        CustomConfig customConfig = CustomConfigFactory.createCustomConfig(fetcherClassName);

        // The factory decides the config type from the fetcher class name alone; an unknown or
        // empty name gives null, which is logged and returned so the fetcher simply has no custom
        // config rather than failing the whole parse.
        if (customConfig == null) {
            AMLog.warning("Could not create custom config for fetcherClassName: " + fetcherClassName + ". Skipping custom configuration parsing.");
            return null;
        }

        // Parse based on custom config type
        if (customConfig instanceof AttributeSummaryCustomConfig) {
            parseAttributeSummaryConfig((AttributeSummaryCustomConfig) customConfig, customConfigElement);
        } else if (customConfig instanceof QueryExecutionCustomConfig) {
            parseQueryExecutionConfig((QueryExecutionCustomConfig) customConfig, customConfigElement);
        } else if (customConfig instanceof TextDataCustomConfig) {
            parseTextDataConfig((TextDataCustomConfig) customConfig, customConfigElement);
        } else {
            // For other custom config types, use default parsing
            AMLog.debug("Using default parsing for custom config type: " + fetcherClassName);
        }

        return customConfig;
    }

    /**
     * Parse attribute summary specific configuration
     */
    private static void parseAttributeSummaryConfig(AttributeSummaryCustomConfig config, Element customConfigElement) {
        // The three parts read independent child elements of custom-config, so their order does
        // not affect the result; each part is skipped silently when its element is absent.
        parseHierarchyLevels(config, customConfigElement);
        parseTopLevelTimeSplit(config, customConfigElement);
        parseLayout(config, customConfigElement);
    }

    /**
     * Reads only the first query element; its queryString text becomes the query, and each param
     * beneath the first parameters block is registered under its name attribute.
     */
    private static void parseQueryExecutionConfig(QueryExecutionCustomConfig config, Element customConfigElement) {
        NodeList queryNodes = customConfigElement.getElementsByTagName("query");
        if (queryNodes.getLength() > 0) {
            Element queryElement = (Element) queryNodes.item(0);

            // Parse query string
            NodeList queryStringNodes = queryElement.getElementsByTagName("queryString");
            if (queryStringNodes.getLength() > 0) {
                // getTextContent concatenates all text beneath queryString, including whitespace
                // and CDATA, so the query is stored untrimmed.
                String queryString = queryStringNodes.item(0).getTextContent();
                config.setQueryString(queryString);
            }

            // Parse parameters
            NodeList parametersNodes = queryElement.getElementsByTagName("parameters");
            if (parametersNodes.getLength() > 0) {
                Element parametersElement = (Element) parametersNodes.item(0);
                NodeList paramNodes = parametersElement.getElementsByTagName("param");

                for (int i = 0; i < paramNodes.getLength(); i++) {
                    Element paramElement = (Element) paramNodes.item(i);
                    String paramName = paramElement.getAttribute("name");
                    String paramType = paramElement.getAttribute("type");

                    QueryExecutionCustomConfig.QueryParameter parameter =
                        new QueryExecutionCustomConfig.QueryParameter(paramName, paramType);
                    // Parameters are keyed by name, so whether a repeated name replaces or adds to
                    // an earlier one depends on addParameter.
                    config.addParameter(paramName, parameter);
                }
            }
        }
    }

    /**
     * Reads the first data element and copies its three attributes into a single DataElement;
     * without a data element the config keeps its constructor defaults.
     */
    private static void parseTextDataConfig(TextDataCustomConfig config,
                                                Element customConfigElement) {
        NodeList dataNodes = customConfigElement.getElementsByTagName("data");
        if (dataNodes.getLength() > 0) {
            Element dataElement = (Element) dataNodes.item(0);
            // XML attribute names are case-sensitive, so these must be written in upper case in
            // the document; a lower-case type attribute would read as empty here.
            String type = dataElement.getAttribute("TYPE");
            String source = dataElement.getAttribute("SOURCE");
            String format = dataElement.getAttribute("FORMAT");

            TextDataCustomConfig.DataElement dataConfig =
                new TextDataCustomConfig.DataElement(type, source, format);
            config.setDataElement(dataConfig);
        }
    }

    /**
     * Only the first hierarchy element is read, and its top-level levels are added in document
     * order.
     */
    private static void parseHierarchyLevels(AttributeSummaryCustomConfig config, Element customConfigElement) {
        NodeList hierarchyNodes = customConfigElement.getElementsByTagName("hierarchy");
        if (hierarchyNodes.getLength() > 0) {
            Element hierarchyElement = (Element) hierarchyNodes.item(0);
            NodeList levelNodes = hierarchyElement.getElementsByTagName("level");

            for (int i = 0; i < levelNodes.getLength(); i++) {
                // Only process direct child levels of the hierarchy element
                if (levelNodes.item(i).getParentNode() == hierarchyElement) {
                    Element levelElement = (Element) levelNodes.item(i);
                    HierarchyLevel level = parseHierarchyLevel(levelElement);
                    config.addHierarchyLevel(level);
                }
            }
        }
    }

    /**
     * Builds one level and, recursively, all its nested levels; recursion depth equals the nesting
     * depth of level elements, and each call reads fields, attributes and levelFilters only from
     * its own direct children so nested levels do not leak their settings upward.
     */
    private static HierarchyLevel parseHierarchyLevel(Element levelElement) {
        HierarchyLevel level = new HierarchyLevel();

        level.setId(levelElement.getAttribute("id"));
        level.setName(levelElement.getAttribute("name"));

        // Parse fields
        NodeList fieldsNodes = levelElement.getElementsByTagName("fields");
        if (fieldsNodes.getLength() > 0) {
            for (int i = 0; i < fieldsNodes.getLength(); i++) {
                Element fieldsElement = (Element) fieldsNodes.item(i);
                // Check if this fields element is a direct child of the current level element
                if (fieldsElement.getParentNode() == levelElement) {
                    NodeList fieldNodes = fieldsElement.getElementsByTagName("field");

                    for (int j = 0; j < fieldNodes.getLength(); j++) {
                        Element fieldElement = (Element) fieldNodes.item(j);
                        AttributeSummaryCustomConfig.Field field =
                            new AttributeSummaryCustomConfig.Field();

                        field.setName(fieldElement.getAttribute("name"));
                        field.setSource(fieldElement.getAttribute("source"));
                        level.addField(field);
                    }
                }
            }
        }

        // Parse attributes
        NodeList attributesNodes = levelElement.getElementsByTagName("attributes");
        if (attributesNodes.getLength() > 0) {
            for (int i = 0; i < attributesNodes.getLength(); i++) {
                Element attributesElement = (Element) attributesNodes.item(i);
                // Check if this attributes element is a direct child of the current level element
                if (attributesElement.getParentNode() == levelElement) {
                    NodeList attributeNodes = attributesElement.getElementsByTagName("attribute");

                    for (int j = 0; j < attributeNodes.getLength(); j++) {
                        Element attributeElement = (Element) attributeNodes.item(j);
                        AttributeSummaryCustomConfig.Attribute attribute =
                            new AttributeSummaryCustomConfig.Attribute();

                        attribute.setName(attributeElement.getAttribute("name"));
                        attribute.setId(attributeElement.getAttribute("id"));

                        // Parse stats
                        NodeList statsNodes = attributeElement.getElementsByTagName("stats");
                        if (statsNodes.getLength() > 0) {
                            Element statsElement = (Element) statsNodes.item(0);
                            NodeList statNodes = statsElement.getElementsByTagName("stat");

                            for (int k = 0; k < statNodes.getLength(); k++) {
                                Element statElement = (Element) statNodes.item(k);
                                AttributeSummaryCustomConfig.Stat stat =
                                    new AttributeSummaryCustomConfig.Stat();

                                stat.setName(statElement.getAttribute("name"));
                                stat.setType(statElement.getAttribute("type"));
                                attribute.addStat(stat);
                            }
                        }

                        // Parse conversion
                        NodeList conversionNodes = attributeElement.getElementsByTagName("conversion");
                        if (conversionNodes.getLength() > 0) {
                            Element conversionElement = (Element) conversionNodes.item(0);
                            AttributeSummaryCustomConfig.Conversion conversion =
                                new AttributeSummaryCustomConfig.Conversion();

                            conversion.setType(conversionElement.getAttribute("type"));
                            conversion.setBy(conversionElement.getAttribute("by"));
                            attribute.setConversion(conversion);
                        }

                        level.addAttribute(attribute);
                    }
                }
            }
        }

        // Parse level filters
        NodeList levelFiltersNodes = levelElement.getElementsByTagName("levelFilters");
        for (int i = 0; i < levelFiltersNodes.getLength(); i++) {
            Element levelFiltersElement = (Element) levelFiltersNodes.item(i);
            // Only process if this levelFilters element is a direct child of the current level element
            if (levelFiltersElement.getParentNode() == levelElement) {
                // Filters are ignored unless enabled reads as true; a missing enabled attribute
                // therefore disables every levelFilter in the block.
                boolean areFiltersEnabled = Boolean.parseBoolean(levelFiltersElement.getAttribute("enabled"));
                if (areFiltersEnabled) {
                    NodeList levelFilterNodes = levelFiltersElement.getElementsByTagName("levelFilter");
                    for (int k = 0; k < levelFilterNodes.getLength(); k++) {
                        Element levelFilterElement = (Element) levelFilterNodes.item(k);
                        LevelFilter levelFilter = new LevelFilter();
                        levelFilter.setType(levelFilterElement.getAttribute("TYPE"));
                        levelFilter.setValues(levelFilterElement.getAttribute("VALUES"));
                        level.addLevelFilter(levelFilter);
                    }
                }
                break;
            }
        }

        // Parse child levels recursively
        NodeList childLevelNodes = levelElement.getElementsByTagName("level");
        for (int i = 0; i < childLevelNodes.getLength(); i++) {
            // Only process direct child levels of the current level element
            Element childLevelElement = (Element) childLevelNodes.item(i);
            if (childLevelElement.getParentNode() == levelElement) {
                HierarchyLevel childLevel = parseHierarchyLevel(childLevelElement);
                level.addChildLevel(childLevel);
            }
        }

        return level;
    }

    /**
     * Parse top-level timeSplit configuration
     */
    private static void parseTopLevelTimeSplit(AttributeSummaryCustomConfig config, Element customConfigElement) {
        // Reads timeSplit settings that apply to the whole attribute-summary config, as opposed to
        // anything inside a level.
        NodeList timeSplitNodes = customConfigElement.getElementsByTagName("timeSplit");
        if (timeSplitNodes.getLength() > 0) {
            // Take the first timeSplit that is a direct child
            for (int i = 0; i < timeSplitNodes.getLength(); i++) {
                Element timeSplitElement = (Element) timeSplitNodes.item(i);
                // Only process timeSplit elements that are direct children of customConfigElement
                if (timeSplitElement.getParentNode() == customConfigElement) {
                    AttributeSummaryCustomConfig.TimeSplit timeSplit = new AttributeSummaryCustomConfig.TimeSplit();
                    // Parse attributes from the timeSplit element
                    String enabledAttr = timeSplitElement.getAttribute("enabled");
                    // Each setter is called only for a non-empty attribute, so omitted attributes
                    // leave the TimeSplit at its constructor defaults rather than forcing false or
                    // empty values.
                    if (enabledAttr != null && !enabledAttr.isEmpty()) {
                        timeSplit.setEnabled(Boolean.parseBoolean(enabledAttr));
                    }
                    String unitAttr = timeSplitElement.getAttribute("unit");
                    if (unitAttr != null && !unitAttr.isEmpty()) {
                        timeSplit.setUnit(unitAttr);
                    }
                    String dateFormat = timeSplitElement.getAttribute("dateFormat");
                     if (dateFormat != null && !dateFormat.isEmpty()) {
                        timeSplit.setDateFormat(dateFormat);
                    }
                    String maxUnitsAttr = timeSplitElement.getAttribute("maxUnits");
                    if (maxUnitsAttr != null && !maxUnitsAttr.isEmpty()) {
                        // For maxUnits="12" the limit becomes 12; for "ten" or "1.5" parseInt
                        // fails, nothing is logged and the default stays in place.
                        try {
                            timeSplit.setMaxUnits(Integer.parseInt(maxUnitsAttr));
                        } catch (NumberFormatException e) {
                            // Invalid maxUnits value is ignored
                        }
                    }

                    config.setTimeSplit(timeSplit); // Set the timeSplit object in the config
                    // Once a qualifying timeSplit is stored, later direct-child timeSplit elements
                    // have no effect.
                    break; // Process only the first timeSplit found
                }
            }
        }
    }

    /**
     * Collects every entity element under the row axis, nested ones included, in document order,
     * which is the order rows are defined in.
     */
    private static LayoutModel.RowAxis parseRowAxis(Element rowAxisElement) {
        LayoutModel.RowAxis rowAxis = new LayoutModel.RowAxis();
        NodeList entityNodes = rowAxisElement.getElementsByTagName("entity");

        for (int i = 0; i < entityNodes.getLength(); i++) {
            Node entityNode = entityNodes.item(i);
             if (entityNode.getNodeType() == Node.ELEMENT_NODE) {
                Element entityElement = (Element) entityNode;
                String type = entityElement.getAttribute("type");
                String name = entityElement.getAttribute("name");
                String dimension = entityElement.getAttribute("dimension");
                // An empty or missing dimension is passed as null, while empty type and name stay
                // empty strings.
                LayoutModel.Entity entity = new LayoutModel.Entity(type, name, dimension.isEmpty() ? null : dimension);
                rowAxis.addEntity(entity);
             }
        }
        return rowAxis;
    }

    /**
     * Builds a column from its attributes, then its own thresholds and every subColumn beneath it;
     * an empty level attribute becomes null.
     */
    private static LayoutModel.Column parseColumn(Element columnElement) {
        String key = columnElement.getAttribute("key");
        String label = columnElement.getAttribute("label");
        String level = columnElement.getAttribute("level");
        String type = columnElement.getAttribute("type");

        LayoutModel.Column column = new LayoutModel.Column(key, label, level.isEmpty() ? null : level, type);

        String dynamicAttr = columnElement.getAttribute("dynamic");
        // The flag is only ever switched on; any value other than true in any case leaves the
        // column at its default.
        if ("true".equalsIgnoreCase(dynamicAttr)) {
            column.setDynamic(true);
        }
        String dynamicByAttr = columnElement.getAttribute("dynamicBy");
        if (dynamicByAttr != null && !dynamicByAttr.isEmpty()) {
            column.setDynamicBy(dynamicByAttr);
        }
        // Parse thresholds for the column
        parseThresholds(columnElement, column);

        NodeList subColumnNodes = columnElement.getElementsByTagName("subColumn");
        // Every subColumn descendant is attached to this column, in document order.
        for (int i = 0; i < subColumnNodes.getLength(); i++) {
            Node subColumnNode = subColumnNodes.item(i);
            if (subColumnNode.getNodeType() == Node.ELEMENT_NODE) {
                Element subColumnElement = (Element) subColumnNode;
                String subKey = subColumnElement.getAttribute("key");
                String subLabel = subColumnElement.getAttribute("label");
                String subType = subColumnElement.getAttribute("type");
                String subLevel = subColumnElement.getAttribute("level");

                LayoutModel.SubColumn subColumn = new LayoutModel.SubColumn(subKey, subLabel, subType);

                // Unlike a column's level, an empty subColumn level is not passed as null but left
                // unset, so the SubColumn default applies.
                if (subLevel != null && !subLevel.isEmpty()) {
                    subColumn.setLevel(subLevel);
                }
                String subDynamicAttr = subColumnElement.getAttribute("dynamic");
                if ("true".equalsIgnoreCase(subDynamicAttr)) {
                    subColumn.setDynamic(true);
                }
                String subDynamicByAttr = subColumnElement.getAttribute("dynamicBy");
                if (subDynamicByAttr != null && !subDynamicByAttr.isEmpty()) {
                    subColumn.setDynamicBy(subDynamicByAttr);
                }
                // Parse thresholds for the subColumn
                parseThresholds(subColumnElement, subColumn);
                column.addSubColumn(subColumn);
            }
        }
        return column;
    }

    /**
     * Attaches only thresholds that are direct children of the element; for a column holding
     * threshold T1 and a subColumn holding T2, the search returns T1 and T2, T2 is skipped here
     * because its parent is the subColumn, and it is attached when that subColumn is parsed.
     */
    private static void parseThresholds(Element parentElement, LayoutModel.Column column) {
        NodeList thresholdNodes = parentElement.getElementsByTagName("threshold");
        for (int i = 0; i < thresholdNodes.getLength(); i++) {
            Node thresholdNode = thresholdNodes.item(i);
            // Ensure it's a direct child of the parentElement (column or subColumn)
            if (thresholdNode.getNodeType() == Node.ELEMENT_NODE && thresholdNode.getParentNode() == parentElement) {
                Element thresholdElement = (Element) thresholdNode;
                LayoutModel.Threshold threshold = parseThresholdElement(thresholdElement);
                if (threshold != null) {
                    column.addThreshold(threshold);
                }
            }
        }
    }

    // Same as above, for sub-columns
    private static void parseThresholds(Element parentElement, LayoutModel.SubColumn subColumn) {
        // Mirrors the column overload with the same direct-child rule; the two differ only in the
        // type they add thresholds to.
        NodeList thresholdNodes = parentElement.getElementsByTagName("threshold");
        for (int i = 0; i < thresholdNodes.getLength(); i++) {
            Node thresholdNode = thresholdNodes.item(i);
            if (thresholdNode.getNodeType() == Node.ELEMENT_NODE && thresholdNode.getParentNode() == parentElement) {
                Element thresholdElement = (Element) thresholdNode;
                LayoutModel.Threshold threshold = parseThresholdElement(thresholdElement);
                if (threshold != null) {
                    subColumn.addThreshold(threshold);
                }
            }
        }
    }

    /**
     * Returns null for any threshold that cannot be used, and both callers drop null results, so
     * one bad threshold does not stop the others from loading.
     */
    private static LayoutModel.Threshold parseThresholdElement(Element thresholdElement) {
        String condition = thresholdElement.getAttribute("condition");
        String valueStr = thresholdElement.getAttribute("value");
        String color = thresholdElement.getAttribute("color");

        // condition and value are required, while color is not checked and may be an empty string.
        if (condition != null && !condition.isEmpty() && valueStr != null && !valueStr.isEmpty()) {
            try {
                // A value such as "80" becomes 80.0 and "-2.5e1" becomes -25.0; parseDouble also
                // accepts "NaN" and "Infinity", which pass through unchanged.
                Double value = Double.parseDouble(valueStr);
                return new LayoutModel.Threshold(condition, value, color);
            } catch (NumberFormatException e) {
                // Text like "high" fails to parse, so a warning is logged and the threshold is
                // skipped.
                AMLog.warning("Invalid threshold value: " + valueStr + ". Skipping threshold.");
                return null; // Skip this threshold
            }
        } else {
            AMLog.warning("Threshold element missing required attributes (condition or value). Skipping.");
            return null; // Skip if essential attributes are missing
        }
    }

    /**
     * Builds the pivot settings; enable falls back to false when absent, and type is set only when
     * non-empty.
     */
    private static LayoutModel.Pivot parsePivot(Element pivotElement) {
        LayoutModel.Pivot pivot = new LayoutModel.Pivot();
        String enableAttr = pivotElement.getAttribute("enable");
        if (enableAttr != null && !enableAttr.isEmpty()) {
            pivot.setEnable(Boolean.parseBoolean(enableAttr));
        } else {
            pivot.setEnable(false); // Default to false if attribute is missing
        }
        String typeAttr = pivotElement.getAttribute("type");
        if (typeAttr != null && !typeAttr.isEmpty()) {
            pivot.setType(typeAttr);
        }
        return pivot;
    }

    /**
     * Builds the table layout from the first layout element anywhere under custom-config, taking
     * the first rowAxis, first pivot and first columns block inside it.
     */
    private static void parseLayout(AttributeSummaryCustomConfig config, Element customConfigElement) {
        NodeList layoutNodes = customConfigElement.getElementsByTagName("layout");
        // Only the first layout element is used
        if (layoutNodes.getLength() > 0) {
            Node layoutNode = layoutNodes.item(0);
            // A layout is set on the config even when it holds no rowAxis, pivot or columns, so
            // callers receive an empty Layout rather than none.
            if (layoutNode.getNodeType() == Node.ELEMENT_NODE) {
                Element layoutElement = (Element) layoutNode;
                LayoutModel.Layout layout = new LayoutModel.Layout();

                // Parse RowAxis
                NodeList rowAxisList = layoutElement.getElementsByTagName("rowAxis");
                // Without a rowAxis element the layout keeps whatever row axis its constructor
                // provides.
                if (rowAxisList.getLength() > 0) {
                    Node rowAxisNode = rowAxisList.item(0);
                    if (rowAxisNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rowAxisElement = (Element) rowAxisNode;
                        LayoutModel.RowAxis rowAxis = parseRowAxis(rowAxisElement);
                        layout.setRowAxis(rowAxis);
                    }
                }

                // Parse Pivot
                NodeList pivotList = layoutElement.getElementsByTagName("pivot");
                // A missing pivot leaves the layout's pivot unset here; parsePivot's false default
                // applies only when a pivot element exists without enable.
                if (pivotList.getLength() > 0) {
                    Node pivotNode = pivotList.item(0);
                    if (pivotNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element pivotElement = (Element) pivotNode;
                        LayoutModel.Pivot pivot = parsePivot(pivotElement);
                        layout.setPivot(pivot);
                    }
                }

                // Parse Columns
                NodeList columnsList = layoutElement.getElementsByTagName("columns");
                if (columnsList.getLength() > 0) {
                    Node columnsNode = columnsList.item(0);
                     if (columnsNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element columnsElement = (Element) columnsNode;
                        // Tag matching is exact, so subColumn elements are not returned by this
                        // search and reach the model only through parseColumn.
                        NodeList columnNodes = columnsElement.getElementsByTagName("column");
                        for (int i = 0; i < columnNodes.getLength(); i++) {
                            Node columnNode = columnNodes.item(i);
                            if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element columnElement = (Element) columnNode;
                                LayoutModel.Column parsedColumn = parseColumn(columnElement);
                                layout.addColumn(parsedColumn);
                            }
                        }
                    }
                }
                // Columns are added in document order, which fixes their left-to-right order in
                // the layout.
                config.setLayout(layout);
            }
        }
    }

    /**
     * Checks existence first so a missing path fails with a message naming it, before the File
     * overload would try to open it.
     */
    public static ReportBook parseReportConfig(String configFilePath) throws ParserConfigurationException, SAXException, IOException {
        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            throw new IOException("Configuration file not found: " + configFilePath);
        }
        return parseReportConfig(configFile);
    }
}
