/*
 * Holds shared string constants for the filter parsing code: the three XML configuration file
 * names, the tag and attribute names read from them, and the default and boolean strings compared
 * against parsed values. Also fixes two filter id ranges, one for custom fields and one for
 * attributes, the component id used for attributes, and the fully qualified name of the custom
 * function class. It has no behaviour or state of its own; every member is a compile-time
 * constant.
 */
package com.me.apm.advancedsearch.constants;

/**
 * Constants used across filter parsing utilities for XML element names and
 * attributes.
 */
public class FilterParsingConstants {

    /**
     * The private constructor stops instantiation, since the class only carries static constants.
     */
    private FilterParsingConstants() {
    }

    // XML Configuration file names
    public static final String SEARCH_CONFIG_XML = "SearchConfiguration.xml";

    /**
     * Each file name is a bare name with no directory part, so the code that opens it supplies the
     * location.
     */
    public static final String FILTER_VIEWS_XML = "FilterViews.xml";

    public static final String META_DATA_CONFIG_XML = "FilterPropertiesConfiguration.xml";

    // XML tag names

    public static final String TAG_CONDITION_TEMPLATES = "conditionTemplates";

    /**
     * Tag and attribute values are case-sensitive XML names and must match the configuration files
     * exactly.
     */
    public static final String TAG_TEMPLATE = "template";

    public static final String TAG_MODULE_FILTER_PROPERTIES = "moduleFilterProperties";

    public static final String TAG_COMPONENT_FILTER_PROPERTIES = "componentFilterProperties";

    public static final String TAG_FILTER_PROPERTY = "filterProperty";

    public static final String TAG_CONFIG = "config";

    public static final String TAG_API_CONFIG = "apiConfig";

    public static final String TAG_PARAMS = "params";

    public static final String TAG_PARAM = "param";

    public static final String TAG_DATA_MAPPING = "dataMapping";

    public static final String TAG_CONDITIONS = "conditions";

    public static final String TAG_CONDITION = "condition";

    public static final String TAG_VALUE = "value";

    public static final String TAG_PREDEFINED_FILTER_VALUES = "predefinedFilterValues";

    public static final String TAG_VIEW = "view";

    public static final String TAG_MODULE = "module";

    public static final String TAG_COMPONENT = "component";

    public static final String TAG_DYNAMIC_PROPERTY = "dynamicProperty";

    public static final String TAG_PROPERTY = "property";

    /**
     * TAG_MODULE_XML has the same value as TAG_MODULE. They are separate constants, so changing
     * one does not change the other.
     */
    public static final String TAG_MODULE_XML = "module";

    public static final String TAG_BASE_QUERY = "basequery";

    /**
     * TAG_COMPONENT_XML repeats the value of TAG_COMPONENT.
     */
    public static final String TAG_COMPONENT_XML = "component";

    public static final String TAG_QUERY = "query";

    /**
     * TAG_PROPERTY_XML repeats the value of TAG_PROPERTY.
     */
    public static final String TAG_PROPERTY_XML = "property";

    // XML attribute names
    public static final String ATTR_TEMPLATE_ID = "templateId";

    public static final String ATTR_MODULE_ID = "moduleId";

    public static final String ATTR_MODULE_NAME = "moduleName";

    public static final String ATTR_COMPONENT_ID = "componentId";

    public static final String ATTR_COLUMN_ID = "columnId";

    public static final String ATTR_VALUE_TYPE = "valueType";

    public static final String ATTR_PLACEHOLDER = "placeholder";

    public static final String ATTR_FUNCTION_NAME = "functionName";

    public static final String ATTR_URL = "url";

    public static final String ATTR_METHOD = "method";

    public static final String ATTR_DATA_ACCESS_KEY = "dataAccessKey";

    public static final String ATTR_NAME = "name";

    /**
     * ATTR_VALUE has the same text as TAG_VALUE, but one names an attribute and the other an
     * element.
     */
    public static final String ATTR_VALUE = "value";

    public static final String ATTR_ID = "id";

    public static final String ATTR_SELECTED_ID = "selectedId";

    public static final String ATTR_DATA_MAPPING_ID = "dataMappingId";

    public static final String ATTR_DATA_MAPPING_NAME = "dataMappingName";

    public static final String ATTR_ORDER_ID = "orderId";

    public static final String ATTR_COMPONENT_TYPE = "componentType";

    public static final String ATTR_DISPLAY_NAME = "displayName";

    public static final String ATTR_COLUMN_NAME = "columnName";

    public static final String ATTR_TYPE = "type";

    public static final String ATTR_BASE_TABLE = "baseTable";

    public static final String ATTR_BASE_COLUMNS = "baseColumns";

    public static final String ATTR_RESULT_KEYS = "resultKeys";

    public static final String ATTR_DEFAULT_CONDITION_SQL = "defaultConditionSql";

    public static final String ATTR_CUSTOM_FIELDS_NEEDED = "customFieldsNeeded";

    public static final String ATTR_RESULT_MODEL_CLASS = "resultModelClass";

    /**
     * ATTR_QUERY shares its text with TAG_QUERY, with the same split between attribute and
     * element.
     */
    public static final String ATTR_QUERY = "query";

    public static final String ATTR_SOURCE_TABLE = "sourceTable";

    public static final String ATTR_IS_BASE_TABLE = "isBaseTable";

    public static final String ATTR_JOIN = "join";

    public static final String ATTR_REFERRED_NAME = "referredName";

    public static final String ATTR_REFERENCE_NAME = "referenceName";

    public static final String ATTR_INTERNAL_QUERY = "internalQuery";

    public static final String ATTR_DATA = "data";

    public static final String ATTR_KEY = "key";

    public static final String ATTR_KEY_REGEX = "keyRegex";

    public static final String ATTR_IS_DEFAULT_CONDITION = "isDefaultCondition";

    public static final String ATTR_IS_EMPTY_CONDITION = "isEmptyCondition";

    public static final String ATTR_IS_EMPTY_FILTER = "isEmptyFilter";

    public static final String ATTR_CONFIG_TYPE = "configType";

    public static final String ATTR_DEFAULT_FILTER = "defaultFilter";

    public static final String ATTR_CUSTOM_FUNCTION = "customFunction";

    public static final String ATTR_CUSTOM_FUNCTION_CLASS = "customFunctionClass";

    public static final String ATTR_RANGE = "range";

    public static final String ATTR_START_ID = "startId";

    public static final String ATTR_END_ID = "endId";

    // Default values and filter id ranges
    public static final String DEFAULT_TYPE_NUMERIC = "NUMERIC";

    /**
     * Lowercase "true" is the literal flag text compared against attributes such as isBaseTable or
     * customFieldsNeeded.
     */
    public static final String TRUE_VALUE = "true";

    /**
     * The custom fields range runs from 2000 to 2999, the thousand-wide block below the attributes
     * range, so the two ranges never overlap.
     */
    public static final int CUSTOM_FIELDS_START_FILTERID = 2000;

    public static final int CUSTOM_FIELDS_END_FILTERID = 2999;

    /**
     * The attributes range runs from 9000 to 9999, well above the custom fields range.
     */
    public static final int ATTRIBUTES_START_FILTERID = 9000;

    public static final int ATTRIBUTES_END_FILTERID = 9999;

    /**
     * This is kept as the string "90", not an int, so it compares directly with componentId
     * attribute text.
     */
    public static final String ATTRIBUTES_COMPONENT_ID = "90";

    /**
     * The class is named only by a string, so moving or renaming that class is not caught at
     * compile time and this value must be updated by hand.
     */
    public static final String CUSTOM_FUNCTION_CLASS = "com.me.apm.advancedsearch.service.SearchCustomFunctions";
}
