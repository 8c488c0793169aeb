/*
 * Reads the advanced search XML files from the configuration folder, turns them into filter model
 * objects and stores them in FilterConfigurationCache; it also builds filter criteria for user
 * custom fields and resource attributes on request. initializeConfigurations runs once under
 * INIT_LOCK and parses, in order, the module and component definitions, then the per-property
 * operators and value settings, then the views, whose criteria are filled from the two earlier
 * caches, and finally validates custom functions. The static conditionTemplates map and
 * isInitialized flag hold state between calls, and clearCache resets both together with the cache
 * so the next initialization starts from scratch.
 */
package com.me.apm.advancedsearch.service;

import com.adventnet.appmanager.attributes.AttributeListDTO;
import com.adventnet.appmanager.attributes.AttributeListUtil;
import com.adventnet.appmanager.customfields.MyFieldService;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.me.apm.advancedsearch.cache.FilterConfigurationCache;
import com.me.apm.advancedsearch.model.FilterComponent;
import com.me.apm.advancedsearch.model.FilterComponentProperty;
import com.me.apm.advancedsearch.model.FilterCriteria;
import com.me.apm.advancedsearch.model.FilterModule;
import com.me.apm.advancedsearch.model.FilterOptions;
import com.me.apm.advancedsearch.model.FilterValuesConfig;
import com.me.apm.usermanagement.model.APMUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Service class responsible for loading and parsing filter configurations from the
 * advanced search XML files and caching them for efficient access.
 */
public class FilterConfigurationLoader {

   
    /**
     * Template elements from the metadata file keyed by their id attribute, filled by
     * parseConditionTemplates and read by parseFilterOptions, so templates must be parsed before
     * any module properties. Entries are DOM elements of the parsed document. The map is written
     * only during initialization and in clearCache, both of which hold INIT_LOCK.
     */
    private static Map<String, Element> conditionTemplates = new HashMap<>();
    
    // Synchronization lock for initialization
    private static volatile boolean isInitialized = false;
    /**
     * Monitor shared by initializeConfigurations and clearCache, so a clear cannot interleave with
     * a parse run and leave isInitialized true over emptied caches.
     */
    private static final Object INIT_LOCK = new Object();
    
    /**
     * Initializes all filter configurations from the advanced search XML files.
     * Thread-safe implementation that prevents multiple initializations.
     */
    public static void initializeConfigurations() throws Exception {
        // Check if already initialized to prevent multiple initialization
        if (isInitialized) {
            // Fast path that reads the volatile flag without taking the lock; once the flag is
            // true, every later call returns here until clearCache resets it.
            AMLog.debug("FilterConfigurationLoader::initializeConfigurations::Configurations already initialized, skipping");
            return;
        }
       try {
        synchronized (INIT_LOCK) {
            // Double-check locking pattern
            if (isInitialized) {
                // Second check inside the lock: a thread that waited while another finished
                // initializing returns here instead of parsing all files again.
                return;
            }
            
            // The steps run in dependency order: views need the module models and the per-property
            // caches, and custom function validation walks the module models, so moving
            // parseFilterViewConfiguration earlier would leave view criteria without keys, options
            // or values.
            AMLog.debug("FilterConfigurationLoader::initializeConfigurations::Starting initialization of filter configurations...");
            
            
            // Parse search configuration
            parseSearchConfiguration();
            
            // Parse metadata configuration
            parseMetaDataConfiguration();
            
            // Parse filter view configuration
            parseFilterViewConfiguration();
            
            // Validate custom functions if required
            validateCustomFunctions();
            
            // Set only after all four steps return; if any step throws, the flag stays false and
            // the next call reruns every step on top of whatever entries the cache already
            // received.
            isInitialized = true;
            
            AMLog.debug("FilterConfigurationLoader::initializeConfigurations::Filter configurations initialized successfully");
        }
       } catch (Exception ex) {
            // Logs and rethrows the original exception, so callers of initializeConfigurations and
            // reloadConfigurations see the failure; the synchronized block has already been left
            // when this runs.
            ex.printStackTrace();
            AMLog.debug("FilterConfigurationLoader::initializeConfigurations::Error initializing configurations: " + ex.getMessage());
            throw ex;
        }
    }

    
    /**
     * Parse the FilterPropertiesConfiguration.xml file and cache configurations
     */
    private static void parseMetaDataConfiguration() throws Exception {
        // Loading happens outside the try, so a missing or unreadable file reaches the caller as
        // FileNotFoundException, while errors inside the try are wrapped in a generic Exception
        // with the cause attached.
        Document document = loadMetaDataConfigurationDocument();
        
        // Templates are parsed before module properties because parseFilterOptions resolves
        // templateId against conditionTemplates; with the calls reversed, every templated property
        // would fall back to its inline conditions element.
        try {
            // Parse condition templates first
            parseConditionTemplates(document);
            // Parse and cache the module filter properties
            parseAndCacheModuleConfigurations(document);
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::parseMetaDataConfiguration::Error processing metadata configuration: " + e.getMessage(), e);
            throw new Exception("Failed to process metadata configuration", e);
        }
    }
    
    /**
     * Load and parse the FilterPropertiesConfiguration.xml document
     */
    private static Document loadMetaDataConfigurationDocument() throws Exception {
        // The builder comes from AMSecurityUtil with the same four flags used for the other two
        // configuration files, and the SAXErrorHandler is attached before any parse.
        DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
        builder.setErrorHandler(new SAXErrorHandler());
        
        // Get secure file with path traversal prevention
        File configFile = AMSecurityUtil.getSecureFile(
            AMSecurityUtil.AMFolders.APM_ADV_SEARCH_CONF,
            "FilterPropertiesConfiguration.xml"
        );
        
        // Checked before parsing so a missing file gives a FileNotFoundException naming the file;
        // the other two configuration files are parsed without this check.
        if (!configFile.exists() || !configFile.canRead()) {
            throw new FileNotFoundException("Configuration file not found or not readable: FilterPropertiesConfiguration.xml");
        }
        
        Document document = builder.parse(configFile);
        
        if (document == null) {
            throw new IllegalStateException("Failed to parse configuration document");
        }
        
        return document;
    }
    
    /**
     * Parse and cache module configurations using NodeList iteration
     */
    private static void parseAndCacheModuleConfigurations(Document document) throws Exception {
        // getElementsByTagName searches all descendants, so moduleFilterProperties elements are
        // found at any depth, in document order.
        NodeList moduleNodes = document.getElementsByTagName("moduleFilterProperties");
        
        if (moduleNodes == null || moduleNodes.getLength() == 0) {
            AMLog.debug("FilterConfigurationLoader::parseAndCacheModuleConfigurations::No module filter properties found in configuration");
            return;
        }

        for (int i = 0; i < moduleNodes.getLength(); i++) {
            Element moduleElement = (Element) moduleNodes.item(i);
            
            if (moduleElement == null) {
                AMLog.debug("FilterConfigurationLoader::parseAndCacheModuleConfigurations::Null module element at index " + i);
                continue;
            }
            
            // getAttribute returns an empty string when the attribute is absent, so a missing
            // moduleId and a blank one are both skipped by the trim check.
            String moduleId = moduleElement.getAttribute("moduleId");
            if (moduleId.trim().isEmpty()) {
                AMLog.debug("FilterConfigurationLoader::parseAndCacheModuleConfigurations::Empty module ID found, skipping module");
                continue;
            }
            
            try {
                // Failures are isolated per module: a module that throws is logged and skipped,
                // while later modules are still parsed and cached.
                parseAndCacheModuleConfiguration(moduleElement, moduleId);
            } catch (Exception e) {
                AMLog.debug("FilterConfigurationLoader::parseAndCacheModuleConfigurations::Error parsing module " + moduleId + ": " + e.getMessage(), e);
                // Continue with other modules instead of failing completely
            }
        }

    }

    /**
     * Collects all filterProperty entries of one module into two maps keyed by columnId, then
     * caches both under moduleId. The caches are written only after every component has been
     * visited, so if an exception escapes before that, nothing is cached for this module.
     */
    private static void parseAndCacheModuleConfiguration(Element moduleElement, String moduleId) throws Exception {
        NodeList componentNodes = moduleElement.getElementsByTagName("componentFilterProperties");
        
        // Shared across all components of the module, so two components with the same columnId
        // leave only the later property's options and values.
        Map<String, FilterOptions> filterOptionsMap = new HashMap<>();
        Map<String, FilterValuesConfig> filterValuesConfigMap = new HashMap<>();
        
        for (int j = 0; j < componentNodes.getLength(); j++) {
            Element componentElement = (Element) componentNodes.item(j);
            if (componentElement == null) {
                AMLog.debug("FilterConfigurationLoader::parseAndCacheModuleConfiguration::Null component element at index " + j);
                continue;
            }
            
            parseComponentProperties(componentElement, filterOptionsMap, filterValuesConfigMap);
        }
        
        // Cache the results
        FilterConfigurationCache.cacheFilterOptions(moduleId, filterOptionsMap);
        // parseCriteria later reads these caches with the view's module id string and property id,
        // so the view file's ids must match the moduleId and columnId used here.
        FilterConfigurationCache.cacheFilterConfiguration(moduleId, filterValuesConfigMap);
    }

    /**
     * Each property is parsed on its own; a blank or missing columnId skips the property, and an
     * exception from one property is logged without affecting the others in the same component.
     */
    private static void parseComponentProperties(Element componentElement, 
                                           Map<String, FilterOptions> filterOptionsMap, 
                                           Map<String, FilterValuesConfig> filterValuesConfigMap) {
        NodeList propertyNodes = componentElement.getElementsByTagName("filterProperty");
        
        for (int k = 0; k < propertyNodes.getLength(); k++) {
            Element propertyElement = (Element) propertyNodes.item(k);
            
            if (propertyElement == null) {
                AMLog.debug("FilterConfigurationLoader::parseComponentProperties::Null property element at index " + k);
                continue;
            }
            
            // columnId is the key that parseCriteria later uses as propertyId when looking up
            // options and value settings for a view property.
            String filterId = propertyElement.getAttribute("columnId");
            if (filterId.trim().isEmpty()) {
                AMLog.debug("FilterConfigurationLoader::parseComponentProperties::Empty filter ID found, skipping property");
                continue;
            }
            
            try {
                // Both objects are built before either is stored, so the two maps stay paired per
                // columnId. Both parse methods catch their own errors and return a partly filled
                // object, so missing sections give empty objects rather than skipped entries.
                FilterOptions filterOptions = parseFilterOptions(propertyElement);
                FilterValuesConfig filterValuesConfig = parseFilterValuesConfig(propertyElement);
                
                filterOptionsMap.put(filterId, filterOptions);
                filterValuesConfigMap.put(filterId, filterValuesConfig);
            } catch (Exception e) {
                AMLog.debug("FilterConfigurationLoader::parseComponentProperties::Error parsing property " + filterId + ": " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * Parse condition templates section
     */
    private static void parseConditionTemplates(Document document) {
        try {
            NodeList templateNodes = document.getElementsByTagName("conditionTemplates");
            if (templateNodes == null || templateNodes.getLength() == 0) {
                AMLog.debug("FilterConfigurationLoader::parseConditionTemplates::No condition templates found in configuration");
                return;
            }
            
            // Only the first conditionTemplates element in the document is read; template elements
            // inside any later one are ignored.
            Element templatesElement = (Element) templateNodes.item(0);
            NodeList templateList = templatesElement.getElementsByTagName("template");
            
            for (int i = 0; i < templateList.getLength(); i++) {
                Element templateElement = (Element) templateList.item(i);
                if (templateElement != null) {
                    String templateId = templateElement.getAttribute("id");
                    if (!templateId.trim().isEmpty()) {
                        // Stores the element itself; a repeated id replaces the earlier template,
                        // and templates without an id cannot be referenced and are dropped.
                        conditionTemplates.put(templateId, templateElement);
                        AMLog.debug("FilterConfigurationLoader::parseConditionTemplates::Cached template: " + templateId);
                    }
                }
            }
            
            AMLog.debug("FilterConfigurationLoader::parseConditionTemplates::Parsed " + conditionTemplates.size() + " condition templates");
        } catch (Exception e) {
            // Errors are logged and swallowed so module properties are still parsed; properties
            // whose template was not reached fall back to their own conditions element.
            AMLog.debug("FilterConfigurationLoader::parseConditionTemplates::Error parsing condition templates: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the value-entry settings of one filter property from its first config descendant.
     * Apart from the null check, every failure is caught and logged, so the caller always receives
     * an object, possibly with only some fields set.
     */
    private static FilterValuesConfig parseFilterValuesConfig(Element propertyElement) {
        if (propertyElement == null) {
            throw new IllegalArgumentException("Property element cannot be null");
        }
        
        FilterValuesConfig config = new FilterValuesConfig();
        
        try {
            // item(0) returns null when no config element exists, and casting null is allowed, so
            // the check below covers the absent case.
            Element configElement = (Element) propertyElement.getElementsByTagName("config").item(0);
            if (configElement == null) {
                // The empty config is still returned, so the caller stores an entry for the
                // property rather than leaving it out.
                return config;
            }
            String valueType = configElement.getAttribute("valueType");
            String placeholderKey = configElement.getAttribute("placeholder");
            String functionName = configElement.getAttribute("functionName");

            config.setValueType(valueType);
            // The placeholder attribute is a key passed through FormatUtil.getString, and only the
            // resulting text is kept.
            String placeholder = FormatUtil.getString(placeholderKey);
            config.setPlaceholder(placeholder);
            config.setFunctionName(functionName);

            // Parse data mapping
            Map<String, String> dataMapping = new HashMap<>();
            // Unlike the options mapping in parseFilterOptions, both keys are always set here,
            // with empty strings when the attributes are missing.
            dataMapping.put("label", configElement.getAttribute("dataMappingName"));
            dataMapping.put("value", configElement.getAttribute("dataMappingId"));
            config.setDataMapping(dataMapping);
            
            // Parse API config if present
            Element apiConfigElement = (Element) configElement.getElementsByTagName("apiConfig").item(0);
            // API settings are optional; a failure while reading them is logged, and the rest of
            // the config, including predefined values, is still parsed.
            if (apiConfigElement != null) {
                try {
                    String url = apiConfigElement.getAttribute("url");
                    String method = apiConfigElement.getAttribute("method");
                    String dataAccessKey = apiConfigElement.getAttribute("dataAccessKey");
                    
                    config.setUrl(url);
                    config.setMethod(method);
                    config.setDataAccessKey(dataAccessKey);

                    parseApiParameters(apiConfigElement, config);
                } catch (Exception e) {
                    AMLog.debug("FilterConfigurationLoader::parseFilterValuesConfig::Error parsing API config: " + e.getMessage(), e);
                }
            }
            
            // Parse predefined filter values
            parsePredefinedFilterValues(configElement, config);
            
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::parseFilterValuesConfig::Error parsing filter values config: " + e.getMessage(), e);
        }
        
        return config;
    }

    /**
     * Reads name/value pairs from the first params element under apiConfig. Entries with a blank
     * name are dropped, a repeated name keeps its last value, and a params element with no param
     * children yields an empty map.
     */
    private static void parseApiParameters(Element apiConfigElement, FilterValuesConfig config) {
        Element paramsElement = (Element) apiConfigElement.getElementsByTagName("params").item(0);
        if (paramsElement == null) {
            return;
        }
        
        NodeList paramNodes = paramsElement.getElementsByTagName("param");
        Map<String, String> params = new HashMap<>();
        
        for (int i = 0; i < paramNodes.getLength(); i++) {
            Element paramElement = (Element) paramNodes.item(i);
            if (paramElement != null) {
                String paramName = paramElement.getAttribute("name");
                String paramValue = paramElement.getAttribute("value");
                
                
                if (!paramName.trim().isEmpty()) {
                    params.put(paramName, paramValue);
                }
            }
        }
        
        config.setParams(params);
    }
    
    /**
     * Builds the fixed choice list for the property; if the predefinedFilterValues section is
     * absent, the setter is never called and the config keeps its default.
     */
    private static void parsePredefinedFilterValues(Element configElement, FilterValuesConfig config) {
        Element predefinedValuesElement = (Element) configElement.getElementsByTagName("predefinedFilterValues").item(0);
        if (predefinedValuesElement == null) {
            return;
        }
        
        try {
            NodeList valueNodes = predefinedValuesElement.getElementsByTagName("value");
            List<Map<String, String>> predefinedValues = new ArrayList<>();
            
            for (int i = 0; i < valueNodes.getLength(); i++) {
                Element valueElement = (Element) valueNodes.item(i);
                if (valueElement != null) {
                    Map<String, String> valueMap = new HashMap<>();
                    String valueAttr = valueElement.getAttribute("value");
                    String displayNameKey = valueElement.getAttribute("displayName");
                    
                    // Value elements with a blank value attribute are left out; an element with
                    // value "up" and displayName key k yields the map {value=up,
                    // displayName=FormatUtil.getString(k)}.
                    if (!valueAttr.trim().isEmpty()) {
                        valueMap.put("value", valueAttr);
                        String displayName = FormatUtil.getString(displayNameKey);
                        valueMap.put("displayName", displayName);
                        predefinedValues.add(valueMap);
                    }
                }
            }
            
            config.setPredefinedFilterValues(predefinedValues);
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::parsePredefinedFilterValues::Error parsing predefined values: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the comparison operators for a property. A templateId naming a known template wins;
     * otherwise, including when the templateId is unknown, the property's first conditions
     * descendant is used, and with neither an empty FilterOptions is returned.
     */
    private static FilterOptions parseFilterOptions(Element propertyElement) {
        if (propertyElement == null) {
            throw new IllegalArgumentException("Property element cannot be null");
        }
        
        FilterOptions options = new FilterOptions();
        
        try {
            String templateId = propertyElement.getAttribute("templateId");
            Element optionsElement = null;
            
            if (!templateId.trim().isEmpty() && conditionTemplates.containsKey(templateId)) {
                optionsElement = conditionTemplates.get(templateId);
                AMLog.debug("FilterConfigurationLoader::parseFilterOptions::Using template: " + templateId);
            } else {
                optionsElement = (Element) propertyElement.getElementsByTagName("conditions").item(0);
            }
            
            if (optionsElement == null) {
                return options;
            }

            // Parse options
            String selectedId = optionsElement.getAttribute("selectedId");
            
            options.setSelectedID(selectedId);
            
            Map<String, String> dataMapping = new HashMap<>();
            String mappingId = optionsElement.getAttribute("dataMappingId");
            String mappingName = optionsElement.getAttribute("dataMappingName");
            
            // The mapping is filled only when both attributes are non-empty; otherwise an empty
            // map is set, so consumers see no keys rather than blank ones.
            if (!mappingId.isEmpty() && !mappingName.isEmpty()) {
                dataMapping.put("value", mappingId);
                dataMapping.put("label", mappingName);
            }
            options.setDataMapping(dataMapping);
            
            // Parse values
            List<Map<String, String>> valuesList = new ArrayList<>();
            // Each condition becomes {id, name} with the name key passed through
            // FormatUtil.getString; conditions with a blank id are skipped, and a failing
            // condition is logged without dropping the rest.
            NodeList valueNodes = optionsElement.getElementsByTagName("condition");
            for (int i = 0; i < valueNodes.getLength(); i++) {
                Element valueElement = (Element) valueNodes.item(i);
                if (valueElement != null) {
                    try {
                        Map<String, String> valueMap = new HashMap<>();
                        String id = valueElement.getAttribute("id");
                        String nameKey = valueElement.getAttribute("name");
                        
                        if (!id.trim().isEmpty()) {
                            valueMap.put("id", id);
                            String name = FormatUtil.getString(nameKey);
                            valueMap.put("name", name);
                            valuesList.add(valueMap);
                        } else {
                            AMLog.debug("FilterConfigurationLoader::parseFilterOptions::Empty condition ID found, skipping condition");
                        }
                    } catch (Exception e) {
                        AMLog.debug("FilterConfigurationLoader::parseFilterOptions::Error parsing condition at index " + i + ": " + e.getMessage(), e);
                    }
                }
            }
            options.setValues(valuesList);
                        
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::parseFilterOptions::Error parsing filter options: " + e.getMessage(), e);
        }
        
        return options;
    }
    
    /**
     * Reads FilterViews.xml and caches, per view name, the criteria grouped by component type. It
     * relies on the search configuration and metadata caches already being filled, since
     * parseCriteria reads both; a missing file makes parse throw and fails the whole
     * initialization.
     */
    private static void parseFilterViewConfiguration() throws Exception {
        DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
        builder.setErrorHandler(new SAXErrorHandler());
        Document document = builder.parse(AMSecurityUtil.getSecureFile(
            AMSecurityUtil.AMFolders.APM_ADV_SEARCH_CONF,
            "FilterViews.xml"
        ));
        
        NodeList viewNodes = document.getElementsByTagName("view");
        for (int i = 0; i < viewNodes.getLength(); i++) {
            Element viewElement = (Element) viewNodes.item(i);
            // Any exception from parseView, such as a non-numeric module id, propagates and stops
            // the remaining views from being cached.
            String viewName = viewElement.getAttribute("name");
            LinkedHashMap<String, List<FilterCriteria>> viewProperties = parseView(viewElement);
            FilterConfigurationCache.cacheFilterViewConfiguration(viewName, viewProperties);
        }
    }
    
    /**
     * Groups the view's properties by componentType in a LinkedHashMap, keeping the order in which
     * each type first appears. Components of the same type, even in different modules, are merged:
     * module 1 with two "Basic" properties and module 2 with one gives a single "Basic" entry of
     * three criteria in that order.
     */
    private static LinkedHashMap<String, List<FilterCriteria>> parseView(Element viewElement) {
    
        // Create the map
        LinkedHashMap<String, List<FilterCriteria>> view = new LinkedHashMap<>();
        
        NodeList moduleNodes = viewElement.getElementsByTagName("module");
        for (int i = 0; i < moduleNodes.getLength(); i++) {
            Element moduleElement = (Element) moduleNodes.item(i);
            // moduleId stays a string here; parseCriteria parses it, so a missing or non-numeric
            // id throws NumberFormatException.
            String moduleId = moduleElement.getAttribute("id");
            NodeList componentNodes = moduleElement.getElementsByTagName("component");
            for (int j = 0; j < componentNodes.getLength(); j++) {
                List<FilterCriteria> criteriaList = new ArrayList<>();
                Element componentElement = (Element) componentNodes.item(j);
                // orderId is passed to parseCriteria as the component id to find in the search
                // configuration, and is also stored on each criteria as its componentId.
                String orderId = componentElement.getAttribute("orderId");
                String componentType = componentElement.getAttribute("componentType");
                NodeList propertyNodes = componentElement.getElementsByTagName("property");
                for(int k = 0; k < propertyNodes.getLength(); k++) {
                    Element propertyElement = (Element) propertyNodes.item(k);
                    FilterCriteria criteria = parseCriteria(propertyElement,moduleId,orderId);
                    criteria.setComponentId(orderId);
                    criteria.setComponentGroupId(componentType);
                    criteriaList.add(criteria);
                }

                // Check if the key already exists in the map
                List<FilterCriteria> existingCriteriaList = view.getOrDefault(componentType, new ArrayList<>());
                existingCriteriaList.addAll(criteriaList);
                view.put(componentType, existingCriteriaList);
            }

        }
        return view;
    }

    /**
     * Builds one criteria from a view property and fills key, options and value settings from the
     * earlier caches. If the module or component is unknown, the criteria keeps the type from the
     * view file and gets no key, options or config.
     */
    private static FilterCriteria parseCriteria(Element propertyElement, String moduleId, String componentId) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumnId(propertyElement.getAttribute("id"));
        String columnName = propertyElement.getAttribute("columnName");
        // The column name from the view file goes through AMSecurityUtil.matchColumnNamePattern
        // before it is stored, as parseModule does for base columns.
        AMSecurityUtil.matchColumnNamePattern(columnName);
        criteria.setColumnName(columnName);
        criteria.setColumnDisplayName(propertyElement.getAttribute("displayName"));
        criteria.setType(propertyElement.getAttribute("type"));

        // Both ids must be numeric strings; Integer.parseInt throws NumberFormatException
        // otherwise, and that propagates up through parseView.
        FilterModule moduleDetails = FilterConfigurationCache.getSearchConfiguration(Integer.parseInt(moduleId));
        if(moduleDetails == null){
            AMLog.debug("FilterConfigurationLoader::parseCriteria::Module details not found for moduleId: " + moduleId);
            return criteria;
        }
        FilterComponent componentDetails = moduleDetails.getComponentById(Integer.parseInt(componentId));
        if(componentDetails == null) {
            AMLog.debug("FilterConfigurationLoader::parseCriteria::Component details not found for moduleId: " + moduleId + ", componentId: " + componentId);
            return criteria;
        }
        String propertyId = propertyElement.getAttribute("id");
        // When the component defines this property id, its key and type replace the view file's
        // type; when it does not, the type is forced to NUMERIC even if the view file gave
        // another.
        FilterComponentProperty propertyDetails = componentDetails.getPropertyById(propertyId);
        if(propertyDetails != null){
            criteria.setColumnKey(propertyDetails.getKey());
            criteria.setType(propertyDetails.getType());
        } else {
            // default to numeric
            criteria.setType("NUMERIC");
        }
        // Looked up with the string module id and the property id, matching the moduleId and
        // columnId keys written by parseAndCacheModuleConfiguration.
        FilterOptions filterOptions = FilterConfigurationCache.getFilterOptions(moduleId, propertyId);
        criteria.setOptions(filterOptions);
        FilterValuesConfig filterValuesConfig = FilterConfigurationCache.getFilterValuesConfiguration(moduleId, propertyId);
        criteria.setConfig(filterValuesConfig);
        return criteria;
    }
    
    /**
     * Parse the SearchConfiguration.xml file
     */
    private static void parseSearchConfiguration() throws Exception {
        // Parsed first during initialization because parseCriteria and validateCustomFunctions
        // read the module models cached here.
        DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
        builder.setErrorHandler(new SAXErrorHandler());
        Document document = builder.parse(AMSecurityUtil.getSecureFile(
            AMSecurityUtil.AMFolders.APM_ADV_SEARCH_CONF,
            "SearchConfiguration.xml"
        ));
        
        // Module elements are found at any depth and each is cached under its numeric id; any
        // exception from parseModule stops the loop and fails initialization.
        NodeList moduleNodes = document.getElementsByTagName("module");
        for (int i = 0; i < moduleNodes.getLength(); i++) {
            Element moduleElement = (Element) moduleNodes.item(i);
            FilterModule module = parseModule(moduleElement);
            FilterConfigurationCache.cacheSearchConfiguration(module.getId(), module);
        }
    }
    
    /**
     * Parse a module element
     */
    private static FilterModule parseModule(Element moduleElement) {
        FilterModule module = new FilterModule();
        // A missing or non-numeric id makes parseInt throw, which aborts the whole search
        // configuration parse.
        module.setId(Integer.parseInt(moduleElement.getAttribute("id")));
        module.setDisplayName(moduleElement.getAttribute("displayName"));
        String tableName = moduleElement.getAttribute("baseTable");
        AMSecurityUtil.matchTableNamePattern(tableName);
        module.setBaseTable(tableName);
        
        String baseColumns = moduleElement.getAttribute("baseColumns");
        // Each comma-separated piece is checked on its own, without trimming: "A,B" checks "A" and
        // "B", while "A, B" checks " B" with its leading space. The setter then receives the
        // attribute string unchanged, not the split pieces.
        String[] columns = baseColumns.split(",");
        for (String column : columns) {
            AMSecurityUtil.matchColumnNamePattern(column);
        }
        module.setBaseColumns(moduleElement.getAttribute("baseColumns"));
        
        String resultKeys = moduleElement.getAttribute("resultKeys");
        module.setResultKeys(resultKeys);
        
        module.setDefaultConditionSql(moduleElement.getAttribute("defaultConditionSql"));
        module.setCustomFieldsNeeded(moduleElement.getAttribute("customFieldsNeeded"));
        module.setResultModelClass(moduleElement.getAttribute("resultModelClass"));
        
        // Parse base query
        NodeList baseQueryNodes = moduleElement.getElementsByTagName("basequery");
        // Only the first basequery descendant is used; without one, setBaseQuery is not called.
        if (baseQueryNodes.getLength() > 0) {
            Element baseQueryElement = (Element) baseQueryNodes.item(0);
            module.setBaseQuery(baseQueryElement.getAttribute("query"));
        }
        
        // Parse components
        NodeList componentNodes = moduleElement.getElementsByTagName("component");
        // getElementsByTagName is recursive, so component elements nested at any depth under the
        // module are collected, in document order.
        List<FilterComponent> components = new ArrayList<>();
        for (int i = 0; i < componentNodes.getLength(); i++) {
            Element componentElement = (Element) componentNodes.item(i);
            FilterComponent component = parseComponent(componentElement);
            components.add(component);
        }
        module.setComponents(components);
        
        return module;
    }
    
    /**
     * Parse a component element
     */
    private static FilterComponent parseComponent(Element componentElement) {
        FilterComponent component = new FilterComponent();
        // orderId is required; parseInt throws on a missing or non-numeric value, and the
        // exception propagates through parseModule.
        component.setOrderId(Integer.parseInt(componentElement.getAttribute("orderId")));
        component.setSourceTable(componentElement.getAttribute("sourceTable"));
        component.setIsBaseTable(componentElement.getAttribute("isBaseTable"));
        component.setComponentType(componentElement.getAttribute("componentType"));
        component.setDisplayName(componentElement.getAttribute("displayName"));
        component.setJoin(componentElement.getAttribute("join"));
        component.setReferredName(componentElement.getAttribute("referredName"));
        component.setReferenceName(componentElement.getAttribute("referenceName"));
        // Case-insensitive: "TRUE" or "true" enables it, and any other value or a missing
        // attribute gives false.
        component.setInternalQuery("true".equalsIgnoreCase(componentElement.getAttribute("internalQuery")));
        
        // Parse query if present
        NodeList queryNodes = componentElement.getElementsByTagName("query");
        // Only the first query descendant supplies the query data; without one, setQueryData is
        // not called.
        if (queryNodes.getLength() > 0) {
            Element queryElement = (Element) queryNodes.item(0);
            component.setQueryData(queryElement.getAttribute("data"));
        }
        
        // Parse properties
        NodeList propertyNodes = componentElement.getElementsByTagName("property");
        // Property elements are collected recursively as well, and each becomes a
        // FilterComponentProperty via parseProperty.
        List<FilterComponentProperty> properties = new ArrayList<>();
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            Element propertyElement = (Element) propertyNodes.item(i);
            FilterComponentProperty property = parseProperty(propertyElement);
            properties.add(property);
        }
        component.setProperties(properties);
        
        return component;
    }
    
    /**
     * Parse a property element from its attributes
     */
    private static FilterComponentProperty parseProperty(Element propertyElement) {
        // Copies the property attributes as strings; a missing attribute becomes an empty string,
        // as getAttribute returns for absent attributes.
        FilterComponentProperty property = new FilterComponentProperty();
        
        // Parse basic attributes
        property.setId(propertyElement.getAttribute("id"));
        property.setColumnName(propertyElement.getAttribute("columnName"));
        property.setDisplayName(propertyElement.getAttribute("displayName"));
        property.setKey(propertyElement.getAttribute("key"));
        property.setKeyRegex(propertyElement.getAttribute("keyRegex"));
        property.setType(propertyElement.getAttribute("type"));
        property.setIsDefaultCondition(propertyElement.getAttribute("isDefaultCondition"));
        property.setIsEmptyCondition(propertyElement.getAttribute("isEmptyCondition"));
        property.setIsEmptyFilter(propertyElement.getAttribute("isEmptyFilter"));
        
        // Parse configType attribute
        property.setConfigType(propertyElement.getAttribute("configType"));
        
        // Parse defaultFilter and custom function attributes
        property.setDefaultFilter(propertyElement.getAttribute("defaultFilter"));
        property.setCustomFunction(propertyElement.getAttribute("customFunction"));
        property.setCustomFunctionClass(propertyElement.getAttribute("customFunctionClass"));
        
        // Parse range flag
        property.setKeyRegex(propertyElement.getAttribute("keyRegex"));
        // Compared case-sensitively, unlike internalQuery in parseComponent: only the exact text
        // "true" marks a range.
        property.setRange("true".equals(propertyElement.getAttribute("range")));
        
        // Parse range IDs if range is true
        if (property.isRange()) {
            // Read only for range properties; both must then be present and numeric, or parseInt
            // throws and the search configuration parse fails.
            property.setStartId(Integer.parseInt(propertyElement.getAttribute("startId")));
            property.setEndId(Integer.parseInt(propertyElement.getAttribute("endId")));
        }
        
        return property;
    }
    
   
    /**
     * Get all cached search configurations
     */
    public static Map<Integer, FilterModule> getAllSearchConfigurations() {
        // Used by validateCustomFunctions; returns whatever FilterConfigurationCache currently
        // holds, so its content depends on initialization having run.
        return FilterConfigurationCache.getAllSearchConfigurations();
    }
    
    /**
     * Clear all cached configurations and reset initialization state
     */
    public static void clearCache() {
        // Holding INIT_LOCK keeps a clear from running in the middle of initialization; resetting
        // the flag lets the next initializeConfigurations call parse every file again.
        synchronized (INIT_LOCK) {
            FilterConfigurationCache.clearAllCaches();
            conditionTemplates.clear();
            isInitialized = false;
        }
    }
    
    /**
     * Reload configurations
     */
    public static void reloadConfigurations() throws Exception {
        // Clear and initialize run as two separate locked sections; an initialization failure
        // propagates, and the success log line is then not reached.
        clearCache();
        initializeConfigurations();
        AMLog.debug("FilterConfigurationLoader::reloadConfigurations::Configurations reloaded successfully");
    }

    /**
     * Validate custom function configurations during initialization
     */
    private static void validateCustomFunctions() {
        AMLog.debug("FilterConfigurationLoader::validateCustomFunctions::Validating custom functions...");
        
        // Walks every property of every cached module; each validation failure is logged as a
        // warning and the loop continues, so one bad custom function does not stop initialization.
        for (FilterModule module : getAllSearchConfigurations().values()) {
            if (module.getComponents() != null) {
                for (FilterComponent component : module.getComponents()) {
                    if (component.getProperties() != null) {
                        for (FilterComponentProperty property : component.getProperties()) {
                            try {
                                SearchCustomFunctionService.validateCustomFunction(property);
                            } catch (Exception e) {
                                AMLog.debug("FilterConfigurationLoader::validateCustomFunctions::Custom function validation warning for property " + 
                                          property.getId() + ": " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        
        AMLog.debug("FilterConfigurationLoader::validateCustomFunctions::Custom function validation completed");
    }

    /**
     * Dynamically adds custom fields criteria to the provided filter view
     */
    public static void addCustomFieldsCriteria( Map<String, List<FilterCriteria>> viewProps, APMUser user) {
        // Appends a criteria for each LIST custom field of the given user to the "Custom Fields"
        // group, creating the group if needed. The map is changed in place, so calling this twice
        // on the same map adds the fields twice; any exception, including one from a null user, is
        // logged and swallowed.
        try {
            // Get custom fields data
            ArrayList<String> fieldTypes = new ArrayList<>();
            fieldTypes.add("LIST");
            Map<String, ArrayList> customFieldsData = MyFieldService.getCustomFields(fieldTypes, user.getName(), false);
            
            // Find or create the Custom Fields component
            String customFieldsComponentKey = "Custom Fields";
            if(viewProps == null){
                return;
            }
            List<FilterCriteria> customFieldsCriteria = viewProps.get(customFieldsComponentKey);
            if(customFieldsCriteria == null){
                customFieldsCriteria = new ArrayList<>();
                viewProps.put(customFieldsComponentKey, customFieldsCriteria);
            }
            // Loop through each field type (LIST, etc.)
            for(String fieldType: customFieldsData.keySet()){
                ArrayList<HashMap<String, Object>> fields = customFieldsData.get(fieldType);
                if(fields != null){
                    // Ids restart at 2000 for each field type key returned; within one type the
                    // first field gets "2000" and the next "2001", and a field whose criteria
                    // comes back null still uses up its id.
                    int filterId = 2000;
                    for(HashMap<String, Object> field: fields){
                        FilterCriteria criteria = createFilterCriteriaFromCustomField(field, fieldType, filterId);
                        filterId++;
                        if (criteria != null) {
                            customFieldsCriteria.add(criteria);
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::addCustomFieldsCriteria::Error adding custom fields criteria: " + e.getMessage(), e);
        }
    }
    
    /**
     * Creates a FilterCriteria object from a custom field data
     */
    private static FilterCriteria createFilterCriteriaFromCustomField(HashMap<String, Object> field, String fieldType, int filterId) {
        try {
            FilterCriteria criteria = new FilterCriteria();
            
            // Basic field information
            String fieldId = (String) field.get("fieldid");
            String displayName = (String) field.get("displayname");
        
            
            // Set basic properties
            criteria.setColumnId(String.valueOf(filterId));
            // For fieldid "7" this gives column name CF_LIST_7 and key customField7; the display
            // name is passed through FormatUtil.getString, or replaced by "Custom Field 7" when
            // absent.
            criteria.setColumnName("CF_LIST_" + fieldId);
            criteria.setColumnDisplayName(displayName != null ? 
                FormatUtil.getString(displayName) : 
                "Custom Field " + fieldId);
            
            criteria.setColumnKey("customField" + fieldId);
            criteria.setComponentId("20");
            criteria.setComponentGroupId("Custom Fields");
            // Only LIST fields get a type, options and a value config; for any other type the
            // criteria is returned with only the basic fields set and setType not called.
            if ("LIST".equalsIgnoreCase(fieldType)) {
                 // For LIST type fields
                criteria.setType("TEXT");
                
                // Configure filter options
                FilterOptions options = new FilterOptions();
                List<Map<String, String>> conditions = new ArrayList<>();
                
                // Standard LIST type conditions
                Map<String, String> equalsCondition = new HashMap<>();
                // Two operators, "in" labelled Equals and "ni" labelled Not Equals, with "in"
                // preselected; the data mapping tells consumers to read "id" as value and "name"
                // as label.
                equalsCondition.put("id", "in");
                equalsCondition.put("name", "Equals");
                conditions.add(equalsCondition);
                
                Map<String, String> notEqualsCondition = new HashMap<>();
                notEqualsCondition.put("id", "ni");
                notEqualsCondition.put("name", "Not Equals");
                conditions.add(notEqualsCondition);
                
                options.setValues(conditions);
                options.setSelectedID("in");
                
                // Data mapping for options
                Map<String, String> dataMapping = new HashMap<>();
                dataMapping.put("value", "id");
                dataMapping.put("label", "name");
                options.setDataMapping(dataMapping);
                
                criteria.setOptions(options);
                
                // Configure values config
                FilterValuesConfig config = new FilterValuesConfig();
                config.setValueType("predefined");
                // The placeholder uses the raw display name, not the FormatUtil.getString text
                // used for the column display name.
                config.setPlaceholder("Select " + displayName);
                
                // Data mapping for values
                Map<String, String> valuesDataMapping = new HashMap<>();
                // Both value and label map to "name", so consumers following this mapping use the
                // name text, not the valueid kept under "id", as the value.
                valuesDataMapping.put("value", "name");
                valuesDataMapping.put("label", "name");
                config.setDataMapping(valuesDataMapping);
                
                // Set predefined values
                List<Map<String, String>> predefinedValues = new ArrayList<>();
                // Each entry's "valueid" becomes the id and its "value" is passed through
                // FormatUtil.getString into the name; a missing values list leaves the predefined
                // list empty.
                List<Map<String, String>> values = (List<Map<String, String>>) field.get("values");
                if (values != null) {
                    for (Map<String, String> value : values) {
                        Map<String, String> predefinedValue = new HashMap<>();
                        predefinedValue.put("id", value.get("valueid"));
                        predefinedValue.put("name", FormatUtil.getString(value.get("value")));
                        predefinedValues.add(predefinedValue);
                    }
                }
                config.setPredefinedFilterValues(predefinedValues);
                
                criteria.setConfig(config);
            }
            
            return criteria;
            
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::createFilterCriteriaFromCustomField::Error creating criteria for custom field: " + e.getMessage(), e);
            return null;
        }
    }


    /**
     * Adds numeric criteria for the attributes of a resource type under the "Attributes" group,
     * creating the group if absent and editing the map in place. A null map or blank resource type
     * returns at once; other failures, such as a null result from AttributeListUtil, are logged
     * and swallowed.
     */
    public static void addAttributesCriteria(Map<String, List<FilterCriteria>> viewProps, String resourceType) {
        if (viewProps == null || resourceType == null || resourceType.trim().isEmpty()) {
            return;
        }

        try {
            AttributeListDTO attributeData = AttributeListUtil.getAttributesData(resourceType);
            List<AttributeListDTO.Attribute> attributes = attributeData.getAttributeList();

            if (attributes == null || attributes.isEmpty()) {
                return;
            }

            String attributesComponentKey = "Attributes";
            List<FilterCriteria> attributesCriteria = viewProps.get(attributesComponentKey);
            if (attributesCriteria == null) {
                attributesCriteria = new ArrayList<>();
                viewProps.put(attributesComponentKey, attributesCriteria);
            }

            String transactionSuffix = "(APM-Insight-Transaction)";
            // Ids start at 9000 and advance only for attributes that pass the filters below: if
            // the first attribute is skipped and the next two pass, they get "9000" and "9001".
            int filterId = 9000;

            for (AttributeListDTO.Attribute attribute : attributes) {
                String attrId = attribute.getAttributeID();
                if (attrId == null || attrId.trim().isEmpty()) {
                    continue;
                }

                // Attributes with non-numeric ids are skipped; the parsed value is used only for
                // the exclusion check below.
                long attrIdLong;
                try {
                    attrIdLong = Long.parseLong(attrId);
                } catch (NumberFormatException e) {
                    continue;
                }

                // Attributes with any of these five ids are always left out of the filter list.
                if (attrIdLong == 20002L || attrIdLong == 20001L || attrIdLong == 20006L
                        || attrIdLong == 20005L || attrIdLong == 20101L) {
                    continue;
                }

                String displayName = attribute.getAttributeName();
                // For APM-Insight-Application resources only, attributes whose name ends with the
                // transaction suffix are left out as well.
                if ("APM-Insight-Application".equals(resourceType) && displayName != null && displayName.endsWith(transactionSuffix)) {
                    continue;
                }

                FilterCriteria criteria = createFilterCriteriaFromAttribute(attribute, filterId);
                filterId++;
                if (criteria != null) {
                    attributesCriteria.add(criteria);
                }
            }
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationLoader::addAttributesCriteria::Error adding attributes criteria for resourceType=" + resourceType + ": " + e.getMessage(), e);
        }
    }

    /**
     * Every attribute becomes a NUMERIC criteria; for attribute id 123, both column name and key
     * are ATTR_123, and the display name falls back to "Attribute 123" when absent.
     */
    private static FilterCriteria createFilterCriteriaFromAttribute(AttributeListDTO.Attribute attribute, int filterId) {
        try {
            String attrId = attribute.getAttributeID();
            String displayName = attribute.getAttributeName();

            FilterCriteria criteria = new FilterCriteria();
            criteria.setColumnId(String.valueOf(filterId));
            criteria.setColumnName("ATTR_" + attrId);
            criteria.setColumnDisplayName(displayName != null ? displayName : "Attribute " + attrId);
            criteria.setColumnKey("ATTR_" + attrId);
            criteria.setComponentId("90");
            criteria.setComponentGroupId("Attributes");

            criteria.setType("NUMERIC");

            // Six comparison operators with labels from FormatUtil.getString and "gt" preselected;
            // the mapping reads "id" as value and "name" as label, as in the custom field
            // criteria.
            FilterOptions options = new FilterOptions();
            List<Map<String, String>> conditions = new ArrayList<>();

            Map<String, String> gtCondition = new HashMap<>();
            gtCondition.put("id", "gt");
            gtCondition.put("name", FormatUtil.getString("am.webclient.manager.newsla.greaterthan.text"));
            conditions.add(gtCondition);

            Map<String, String> geCondition = new HashMap<>();
            geCondition.put("id", "ge");
            geCondition.put("name", FormatUtil.getString("am.webclient.manager.newsla.gtequalto.text"));
            conditions.add(geCondition);

            Map<String, String> ltCondition = new HashMap<>();
            ltCondition.put("id", "lt");
            ltCondition.put("name", FormatUtil.getString("am.webclient.manager.newsla.lessthan.text"));
            conditions.add(ltCondition);

            Map<String, String> leCondition = new HashMap<>();
            leCondition.put("id", "le");
            leCondition.put("name", FormatUtil.getString("am.webclient.manager.newsla.lessthanequalto.text"));
            conditions.add(leCondition);

            Map<String, String> eqCondition = new HashMap<>();
            eqCondition.put("id", "eq");
            eqCondition.put("name", FormatUtil.getString("am.webclient.manager.newsla.equalto.text"));
            conditions.add(eqCondition);

            Map<String, String> neCondition = new HashMap<>();
            neCondition.put("id", "ne");
            neCondition.put("name", FormatUtil.getString("am.fault.conditions.string.notequalto"));
            conditions.add(neCondition);

            options.setValues(conditions);
            options.setSelectedID("gt");

            Map<String, String> dataMapping = new HashMap<>();
            dataMapping.put("value", "id");
            dataMapping.put("label", "name");
            options.setDataMapping(dataMapping);

            criteria.setOptions(options);

            // Values are typed freely as text under a prompt from FormatUtil.getString; no
            // predefined values are set.
            FilterValuesConfig config = new FilterValuesConfig();
            config.setValueType("text");
            config.setPlaceholder(FormatUtil.getString("am.webclient.advancedsearch.entervalue.text"));

            criteria.setConfig(config);

            return criteria;
        } catch (Exception e) {
            // A failure returns null, and addAttributesCriteria then skips the attribute after its
            // id has already been consumed.
            AMLog.debug("FilterConfigurationLoader::createFilterCriteriaFromAttribute::Error creating criteria for attribute: " + e.getMessage(), e);
            return null;
        }
    }
}
