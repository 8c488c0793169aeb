package com.me.apm.dynamicmonitors.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.me.apm.dynamicmonitors.model.CloudAccountRow;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;
import com.me.apm.dynamicmonitors.provider.CloudTypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers used by the Dynamic Cloud Monitor subsystem to build the
 * CONFIG_DATA JSON and to map between framework types, monitor type ids and
 * attribute names.
 *
 * <p>Nothing here references a specific cloud. The provider-specific pieces,
 * such as which properties carry the credentials, tag filters and project id,
 * come from the {@link CloudTypeDescriptor}.</p>
 */
public final class DynamicCloudUtil {

    private static final String CLASS = "DynamicCloudUtil";

    private DynamicCloudUtil() {
        // utility class
    }

    // -------------------------------------------------------------------------
    // CONFIG_DATA top-level keys
    // -------------------------------------------------------------------------

    public static final String KEY_MONITOR_ID            = "MONITOR_ID";
    public static final String KEY_TYPE                  = "TYPE";
    public static final String KEY_AUTH_TYPE             = "AUTH_TYPE";
    public static final String KEY_AUTH_DATA             = "AUTH_DATA";
    public static final String KEY_MONITORED_SERVICES    = "MONITORED_SERVICES";
    public static final String KEY_CONFIG                = "CONFIG";
    public static final String KEY_USER_CONFIG_DATA      = "USER_CONFIG_DATA";

    // -------------------------------------------------------------------------
    // Credential + config JSON keys
    // -------------------------------------------------------------------------

    /** Tag-filter keys inside CONFIG. */
    public static final String KEY_INCLUDE_TAGS          = "include_tags";
    public static final String KEY_EXCLUDE_TAGS          = "exclude_tags";
    /** Project id filter key inside CONFIG; written only when a non-blank project id is present. */
    public static final String KEY_PROJECT_ID            = "project_id";
    /**
     * AUTH_DATA credential keys. Values are trimmed and a missing value becomes an
     * empty string.
     */
    public static final String KEY_ACCESS_KEY            = "access_key";
    public static final String KEY_SECRET_KEY            = "secret_key";

    /** Attribute name carrying the total discovered-resource count (provider-agnostic). */
    public static final String ATTR_TOTAL_DISCOVERED     = "NumOfResourcesDiscovered";

    /** Property carrying the monitor id. */
    private static final String PROP_RESOURCE_ID         = "resourceid";

    // -------------------------------------------------------------------------
    // Build CONFIG_DATA JSONObject
    // -------------------------------------------------------------------------

    /**
     * Assemble the CONFIG_DATA JSONObject from the submitted properties, using the
     * columns named by the descriptor.
     *
     * @param monitoredServices the MONITORED_SERVICES JSONArray, stored as its string form
     */
    public static JSONObject buildConfigData(CloudTypeDescriptor d, Properties pr, JSONArray monitoredServices) {
        // The JSON key order does not matter; each put returns the same object so the chain builds
        // one CONFIG_DATA.
        return new JSONObject()
                .put(KEY_MONITOR_ID,         getMonitorId(pr))
                .put(KEY_TYPE,               d.getFrameworkType())
                .put(KEY_AUTH_TYPE,          d.getAuthType())
                .put(KEY_AUTH_DATA,          buildAuthData(d, pr))
                .put(KEY_MONITORED_SERVICES, monitoredServices.toString())
                .put(KEY_CONFIG,             buildConfig(d, pr))
                .put(KEY_USER_CONFIG_DATA,   new JSONObject());
    }

    /**
     * Assemble the CONFIG_DATA JSONObject from a CloudAccountRow. Missing credentials
     * become an empty AUTH_DATA object.
     *
     * @param row the row for the account being dispatched
     */
    public static JSONObject buildConfigData(CloudTypeDescriptor d, CloudAccountRow row) {
        return new JSONObject()
                .put(KEY_MONITOR_ID,         row.getMonitorId())
                .put(KEY_TYPE,               d.getFrameworkType())
                .put(KEY_AUTH_TYPE,          row.getAuthType())
                .put(KEY_AUTH_DATA,          row.getCredentials() == null
                                                 ? new JSONObject() : row.getCredentials())
                .put(KEY_MONITORED_SERVICES,
                        buildMonitoredServices(d, row.getMonitoredServicesCsv()).toString())
                .put(KEY_CONFIG,             buildConfig(row))
                .put(KEY_USER_CONFIG_DATA,   new JSONObject());
    }

    /**
     * Build AUTH_DATA using the access/secret key columns named by the descriptor.
     * A missing property is treated as an empty string.
     */
    public static JSONObject buildAuthData(CloudTypeDescriptor d, Properties pr) {
        return buildAuthData(pr.getProperty(d.getAccessKeyColumn(), ""),
                             pr.getProperty(d.getSecretKeyColumn(), ""));
    }

    /**
     * Build AUTH_DATA from credential strings. The access key lands in
     * {@code access_key} and the secret in {@code secret_key}; null values become
     * empty strings and all values are trimmed.
     *
     * @param accessKey the access key; may be null / blank
     * @param secret    the secret key; may be null / blank
     * @return AUTH_DATA JSONObject
     */
    public static JSONObject buildAuthData(String accessKey, String secret) {
        return new JSONObject()
                .put(KEY_ACCESS_KEY, normaliseCredential(accessKey))
                .put(KEY_SECRET_KEY, normaliseCredential(secret));
    }

    private static String normaliseCredential(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Build a MONITORED_SERVICES JSON array from the comma-separated list of framework
     * types by translating each one to its APM monitor type id.
     *
     * @param selectedServicesCsv comma-separated list of framework types
     * @return JSONArray of integer monitor type ids (possibly empty)
     */
    public static JSONArray buildMonitoredServices(CloudTypeDescriptor d, String selectedServicesCsv) {
        JSONArray out = new JSONArray();
        if (isBlank(selectedServicesCsv)) {
            return out;
        }
        List<String> skipped = new ArrayList<String>();
        // A token such as "a,,b" or a trailing comma yields empty entries; these are dropped below
        // without being logged as skipped.
        String[] tokens = selectedServicesCsv.split(",");
        for (String raw : tokens) {
            String id = raw.trim();
            if (id.isEmpty()) {
                continue;
            }
            String confTypeName = d.confTypeNameFor(id);
            // -1 marks both an unknown service and one whose conf type has no positive monitor
            // type id, so both land in the skipped list below.
            int mtId = (confTypeName == null) ? -1 : getConfMonitorTypeId(confTypeName);
            if (mtId > 0) {
                out.put(mtId);
            } else {
                skipped.add(confTypeName == null
                        ? id + " (not in the provider's childTypes)"
                        : id + " -> " + confTypeName + " (no APM monitor type id)");
            }
        }
        // A selected service is excluded either because the provider has no conf type for it
        // or because that conf type has no monitor type id; log it so it doesn't vanish silently.
        if (!skipped.isEmpty()) {
            AMLog.logCloudMonitorDebug(CLASS + "::buildMonitoredServices::" + d.getConfTypeName()
                    + "::" + skipped.size() + " selected service(s) excluded from discovery "
                    + skipped + "::" + out.length() + " included");
        }
        return out;
    }

    /**
     * Resolve the APM monitor type id for a framework type. The framework type is mapped
     * to its conf type name via {@link CloudTypeRegistry}, then resolved through
     * {@link #getConfMonitorTypeId}.
     *
     * @param frameworkType framework type token
     * @return the monitor type id, or {@code -1} when the type or its monitor type is
     *         not registered
     */
    public static int getMonitorTypeId(String frameworkType) {
        String confTypeName = CloudTypeRegistry.confTypeNameFor(frameworkType);
        return confTypeName == null ? -1 : getConfMonitorTypeId(confTypeName);
    }

    /**
     * Resolve an APM monitor type id by conf type name; returns {@code -1} when the id
     * is missing, not numeric or not positive.
     */
    public static int getConfMonitorTypeId(String confTypeName) {
        String typeId = Constants.getTypeId(confTypeName);
        if (isBlank(typeId)) {
            return -1;
        }
        try {
            // Whitespace around a stored id like " 12 " is tolerated; zero or a negative value is
            // treated the same as a missing id.
            int id = Integer.parseInt(typeId.trim());
            return id > 0 ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Resolve the per-service discovered-resource count attribute name,
     * {@code NumOf<confTypeName>Count}. The conf type name comes from
     * {@link CloudTypeRegistry}; for unknown types the framework type with underscores
     * stripped is used instead.
     *
     * <p>Returns {@code null} when the framework type is blank.
     */
    public static String getCountAttributeName(String frameworkChildType) {
        if (isBlank(frameworkChildType)) return null;
        String confTypeName = CloudTypeRegistry.confTypeNameFor(frameworkChildType);
        if (confTypeName == null) {
            // Not in the provider's childTypes — fall back to the default strip rule.
            confTypeName = frameworkChildType.replace("_", "");
        }
        return "NumOf" + confTypeName + "Count";
    }

    // -------------------------------------------------------------------------
    // Attribute naming convention.
    // -------------------------------------------------------------------------
    //
    // An attribute name is the metric name prefixed with <confTypeName>_. The few
    // metrics listed in METRIC_NAME_OVERRIDES map to a different attribute name;
    // ATTRIBUTE_NAME_OVERRIDES is the inverse lookup.

    /** Prefixed attribute name -> metric name, for metrics that don't follow the convention. */
    private static final Map<String, String> METRIC_NAME_OVERRIDES = new HashMap<>();

    /** Prefixed metric name -> attribute name, the inverse of {@link #METRIC_NAME_OVERRIDES}. */
    private static final Map<String, String> ATTRIBUTE_NAME_OVERRIDES = new HashMap<>();

    static {
        METRIC_NAME_OVERRIDES.put("AlibabaCloudOSS_OSSAvailability", "Availability");
        // The inverse map is derived here, so a new override needs only a METRIC_NAME_OVERRIDES
        // entry, and its key must contain an underscore or substring fails at class load.
        for (Map.Entry<String, String> e : METRIC_NAME_OVERRIDES.entrySet()) {
            // The prefix runs up to and including the first underscore, so
            // "AlibabaCloudOSS_OSSAvailability" gives "AlibabaCloudOSS_" and the inverse key
            // "AlibabaCloudOSS_Availability".
            String prefix = e.getKey().substring(0, e.getKey().indexOf('_') + 1);
            ATTRIBUTE_NAME_OVERRIDES.put(prefix + e.getValue(), e.getKey());
        }
    }

    /**
     * Convert a metric name to its attribute name.
     *
     * <p>For {@code AlibabaCloudOSS}, {@code metricName=CPUUtilization} yields
     * {@code AlibabaCloudOSS_CPUUtilization}. A name that already carries the prefix is
     * returned unchanged; overridden metrics resolve to their mapped attribute.
     */
    public static String attributeNameFor(String confTypeName, String metricName) {
        String prefix = confTypeName + "_";
        // This check runs before the override lookup, so a name already prefixed is never remapped
        // even when it is an overridden metric.
        if (metricName.startsWith(prefix)) {
            return metricName; // already the attribute name
        }
        String override = ATTRIBUTE_NAME_OVERRIDES.get(prefix + metricName);
        return override != null ? override : prefix + metricName;
    }

    /**
     * Convert an attribute name to its metric name: the prefix is stripped, and
     * overridden attributes resolve to their mapped metric name.
     *
     * <p>For {@code AlibabaCloudOSS} this is {@code CPUUtilization} for
     * {@code AlibabaCloudOSS_CPUUtilization} and {@code Availability} for
     * {@code AlibabaCloudOSS_OSSAvailability}.
     */
    public static String metricNameFor(String confTypeName, String attributeName) {
        String bare = bareAttributeName(confTypeName, attributeName);
        // The lookup key is rebuilt with the prefix because the override map is keyed by the full
        // attribute name.
        String override = METRIC_NAME_OVERRIDES.get(confTypeName + "_" + bare);
        return override != null ? override : bare;
    }

    /**
     * Attribute name for a metric with the {@code <confTypeName>_} prefix stripped
     * (e.g. {@code OSSAvailability} for {@code Availability} on {@code AlibabaCloudOSS}).
     */
    public static String bareAttributeNameFor(String confTypeName, String metricName) {
        return bareAttributeName(confTypeName, attributeNameFor(confTypeName, metricName));
    }

    /**
     * Strip the {@code <confTypeName>_} prefix from an attribute name; an unprefixed
     * name is returned unchanged.
     */
    private static String bareAttributeName(String confTypeName, String attributeName) {
        String prefix = confTypeName + "_";
        return attributeName.startsWith(prefix)
                ? attributeName.substring(prefix.length()) : attributeName;
    }

    // -------------------------------------------------------------------------
    // Tiny helpers
    // -------------------------------------------------------------------------

    public static long getMonitorId(Properties pr) {
        try {
            // A missing resourceid falls back to "0", so absent and non-numeric ids both yield 0.
            return Long.parseLong(pr.getProperty(PROP_RESOURCE_ID, "0").trim());
        } catch (NumberFormatException nfe) {
            return 0L;
        }
    }

    public static boolean isTrue(String value) {
        if (isBlank(value)) {
            return false;
        }
        String s = value.trim();
        // Only "true", "yes" (any case) and exactly "1" count as true; everything else, including
        // "Y" or "on", is false.
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "1".equals(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Assemble the CONFIG JSONObject from properties. The tag filters are read only when
     * the descriptor names both tag columns; {@code project_id} is written only when the
     * descriptor names a project id column and its value is non-blank.
     */
    public static JSONObject buildConfig(CloudTypeDescriptor d, Properties pr) {
        // If either tag column is unnamed, both filters are skipped even when the other column has
        // a value.
        JSONObject tagFilters = d.getIncludeTagsColumn() == null || d.getExcludeTagsColumn() == null
                ? new JSONObject()
                : buildTagFilterConfig(
                        pr.getProperty(d.getIncludeTagsColumn()),
                        pr.getProperty(d.getExcludeTagsColumn())
                );
        return addProjectIdFilter(tagFilters,
                d.getProjectIdColumn() == null ? null : pr.getProperty(d.getProjectIdColumn()));
    }

    /**
     * Assemble the CONFIG JSONObject from a CloudAccountRow's tag filters and project id.
     */
    public static JSONObject buildConfig(CloudAccountRow row) {
        JSONObject tagFilters = buildTagFilterConfig(row.getIncludeTags(), row.getExcludeTags());
        return addProjectIdFilter(tagFilters, row.getProjectId());
    }

    private static JSONObject addProjectIdFilter(JSONObject tagFilters, String projectId) {
        // The project id is added to the same object returned by the tag-filter build, so CONFIG
        // may hold only project_id when no tags are given.
        if (!isBlank(projectId)) {
            tagFilters.put(KEY_PROJECT_ID, projectId.trim());
        }
        return tagFilters;
    }

    /**
     * Both tag keys are written as soon as either filter is given; the missing side
     * gets an empty filter.
     */
    private static JSONObject buildTagFilterConfig(String include, String exclude) {
        JSONObject config = new JSONObject();
        // With neither filter present, CONFIG stays free of both tag keys rather than carrying two
        // empty filters.
        if (isBlank(include) && isBlank(exclude)) {
            return config;
        }
        config.put(KEY_INCLUDE_TAGS, isBlank(include)
                ? emptyTagFilter()
                : include.trim());
        config.put(KEY_EXCLUDE_TAGS, isBlank(exclude)
                ? emptyTagFilter()
                : exclude.trim());
        return config;
    }

    /**
     * Serialised tag filter with no tags and {@code type=1}.
     */
    private static String emptyTagFilter() {
        // Returned as a string so the placeholder matches the form of a user-supplied filter,
        // which is stored as trimmed text.
        return new JSONObject()
                .put("tags", new JSONObject())
                .put("type", 1)
                .toString();
    }
}
