/*
 * Lists the tags that constants classes use to say where a value comes from or how a response is
 * parsed, such as JSON_PATH or LIST_JSON_OBJECTS.
 */
package com.calvodex.appmanager.amazon.constants;

public enum AmazonCustomTypes {
    XML_PATH,
    MONITOR_PROPS,
    CONSTANT,
    GET_API,
    LIST_API,
    LIST_METRICS,
    CUSTOM,
    CHILD_XML_NODE,
    RESOURCE_NAME_FROM_ARN,
    REGION,
    NODE_SET,
    ARN,
    MONITOR_PRIMARY_ARGUMENT,
    LIST_JSON_OBJECTS,
    JSON_ARRAY_LIST,
    JSON_ARRAY_UNIQUE_VALUES,
    JSON_PATH,
    JSON_ARRAY_OR_JSON_OBJECT,
    DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON,
    DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON
}
