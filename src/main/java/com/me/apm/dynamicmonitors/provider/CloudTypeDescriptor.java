/*
 * Immutable description of one cloud monitor type, created only through Builder.build(), which
 * checks the mandatory fields before calling the private constructor. The constructor copies the
 * builder's list and maps into unmodifiable collections, so later builder calls do not change a
 * descriptor already built. confTypeNameFor and frameworkChildTypeFor translate between framework
 * child types and CONF argument names, ignoring case. The first uses a precomputed upper-case map;
 * the second scans the children in insertion order.
 */
package com.me.apm.dynamicmonitors.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the dynamic monitors framework needs to run one cloud monitor type: the
 * framework and CONF type names, the configuration columns holding credentials and filters,
 * the child types and the error code mapping.
 */
public final class CloudTypeDescriptor {

    private final String frameworkType;
    private final String confTypeName;
    /**
     * Always 1 to 4: the builder defaults it to 1 and build() rejects values outside that range.
     */
    private final int authType;
    private final String accessKeyColumn;
    private final String secretKeyColumn;
    private final String servicesColumn;
    /**
     * This and the tag and project id columns are optional; null tells AMCloudAccountDao to skip
     * that setting.
     */
    private final String stopDiscoveryColumn;
    private final String servicesToStopDiscoveryColumn;
    private final String includeTagsColumn;
    private final String excludeTagsColumn;
    private final String projectIdColumn;
    private final String projectIdInputColumn;
    private final List<String> authProbeSteps;
    // Keyed by the framework's child type, valued by the CONF argument on the parent monitor
    // that advertises the service.
    private final Map<String, String> childTypes;
    /**
     * Upper-cased copy of childTypes, so confTypeNameFor needs a single lookup. If two keys differ
     * only in case, such as "Lambda" and "LAMBDA", the one added later wins, because the source
     * map is iterated in insertion order.
     */
    private final Map<String, String> childTypesByUpperCase;
    private final Map<String, String> errorCodes;
    /**
     * Argument name to JSON property, kept in the order argumentJsonProperty was called.
     */
    private final Map<String, String> argumentJsonProperties;

    private CloudTypeDescriptor(Builder builder) {
        this.frameworkType = builder.frameworkType;
        this.confTypeName = builder.confTypeName;
        this.authType = builder.authType;
        this.accessKeyColumn = builder.accessKeyColumn;
        this.secretKeyColumn = builder.secretKeyColumn;
        this.servicesColumn = builder.servicesColumn;
        this.stopDiscoveryColumn = builder.stopDiscoveryColumn;
        this.servicesToStopDiscoveryColumn = builder.servicesToStopDiscoveryColumn;
        this.includeTagsColumn = builder.includeTagsColumn;
        this.excludeTagsColumn = builder.excludeTagsColumn;
        this.projectIdColumn = builder.projectIdColumn;
        this.projectIdInputColumn = builder.projectIdInputColumn;
        // The copies are taken here so that a builder reused or changed after build() does not
        // alter this descriptor.
        this.authProbeSteps = Collections.unmodifiableList(new ArrayList<>(builder.authProbeSteps));
        this.childTypes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.childTypes));
        // Locale.ROOT keeps the upper-casing independent of the default locale, so letters such as
        // i map the same way in every locale.
        Map<String, String> byUpperCase = new HashMap<>();
        for (Map.Entry<String, String> e : builder.childTypes.entrySet()) {
            byUpperCase.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue());
        }
        this.childTypesByUpperCase = Collections.unmodifiableMap(byUpperCase);
        // Copied into a HashMap, so iterating errorCodes does not follow the order of the
        // errorCode calls.
        this.errorCodes = Collections.unmodifiableMap(new HashMap<>(builder.errorCodes));
        this.argumentJsonProperties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.argumentJsonProperties));
    }

    public String getFrameworkType() {
        return frameworkType;
    }

    public String getConfTypeName() {
        return confTypeName;
    }

    public int getAuthType() {
        return authType;
    }

    public String getAccessKeyColumn() {
        return accessKeyColumn;
    }

    public String getSecretKeyColumn() {
        return secretKeyColumn;
    }

    public String getServicesColumn() {
        return servicesColumn;
    }

    public String getStopDiscoveryColumn() {
        return stopDiscoveryColumn;
    }

    /** The CONF services-to-stop-discovery column; may be null. */
    public String getServicesToStopDiscoveryColumn() {
        return servicesToStopDiscoveryColumn;
    }

    public String getIncludeTagsColumn() {
        return includeTagsColumn;
    }

    public String getExcludeTagsColumn() {
        return excludeTagsColumn;
    }

    public String getProjectIdColumn() {
        return projectIdColumn;
    }

    /** The column the project id is entered under; see {@link Builder#projectIdInputColumn}. */
    public String getProjectIdInputColumn() {
        return projectIdInputColumn;
    }

    /** The ordered step names used to probe authentication. */
    public List<String> getAuthProbeSteps() {
        // The list cannot be modified, so callers cannot reorder or extend the probe steps.
        return authProbeSteps;
    }

    /** Framework child type to the CONF argument advertising it. */
    public Map<String, String> getChildTypes() {
        return childTypes;
    }

    public Map<String, String> getErrorCodes() {
        return errorCodes;
    }

    public Map<String, String> getArgumentJsonProperties() {
        return argumentJsonProperties;
    }

    /**
     * The CONF type name when {@code frameworkType} is this type, otherwise the CONF argument
     * that advertises it as a child of this parent, or null when it is not a known child.
     */
    public String confTypeNameFor(String frameworkType) {
        if (frameworkType == null) {
            return null;
        }
        // build() guarantees frameworkType is non-blank, so this comparison cannot hit a null. The
        // type's own name is checked before its children; asking for "aws" on a type named "AWS"
        // returns confTypeName even if a child is also keyed "AWS".
        if (this.frameworkType.equalsIgnoreCase(frameworkType)) {
            return confTypeName;
        }
        return childTypesByUpperCase.get(frameworkType.toUpperCase(Locale.ROOT));
    }

    /** The framework child type whose CONF argument is {@code confTypeName}, or null. */
    public String frameworkChildTypeFor(String confTypeName) {
        if (confTypeName == null) {
            return null;
        }
        // Linear scan in insertion order, ignoring case: "ec2instance" matches a value
        // "EC2Instance". When two children share one CONF argument, the first one added is
        // returned.
        for (Map.Entry<String, String> e : childTypes.entrySet()) {
            if (confTypeName.equalsIgnoreCase(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String frameworkType;
        private String confTypeName;
        /**
         * Defaults to 1, so a builder that never calls authType still passes the range check in
         * build().
         */
        private int authType = 1;
        private String accessKeyColumn;
        private String secretKeyColumn;
        private String servicesColumn;
        private String stopDiscoveryColumn;
        private String servicesToStopDiscoveryColumn;
        private String includeTagsColumn;
        private String excludeTagsColumn;
        private String projectIdColumn;
        private String projectIdInputColumn;
        private final List<String> authProbeSteps = new ArrayList<>();
        private final Map<String, String> childTypes = new LinkedHashMap<>();
        private final Map<String, String> errorCodes = new HashMap<>();
        private final Map<String, String> argumentJsonProperties = new LinkedHashMap<>();

        public Builder frameworkType(String frameworkType) {
            this.frameworkType = frameworkType;
            return this;
        }

        public Builder confTypeName(String confTypeName) {
            this.confTypeName = confTypeName;
            return this;
        }

        public Builder authType(int authType) {
            this.authType = authType;
            return this;
        }

        public Builder credentialColumns(String accessKeyColumn, String secretKeyColumn) {
            this.accessKeyColumn = accessKeyColumn;
            this.secretKeyColumn = secretKeyColumn;
            return this;
        }

        public Builder servicesColumn(String servicesColumn) {
            this.servicesColumn = servicesColumn;
            return this;
        }

        public Builder stopDiscoveryColumns(String stopDiscoveryColumn, String servicesToStopDiscoveryColumn) {
            this.stopDiscoveryColumn = stopDiscoveryColumn;
            this.servicesToStopDiscoveryColumn = servicesToStopDiscoveryColumn;
            return this;
        }

        public Builder tagFilterColumns(String includeTagsColumn, String excludeTagsColumn) {
            this.includeTagsColumn = includeTagsColumn;
            this.excludeTagsColumn = excludeTagsColumn;
            return this;
        }

        public Builder projectIdColumn(String projectIdColumn) {
            this.projectIdColumn = projectIdColumn;
            return this;
        }

        public Builder projectIdInputColumn(String projectIdInputColumn) {
            this.projectIdInputColumn = projectIdInputColumn;
            return this;
        }

        /**
         * Each call appends to the list and keeps the order, so two calls add up and duplicates
         * are kept.
         */
        public Builder authProbeSteps(String... stepNames) {
            authProbeSteps.addAll(Arrays.asList(stepNames));
            return this;
        }

        /**
         * Calling again with exactly the same child type replaces the earlier argument. Keys that
         * differ only in case are both kept here, but only one survives in the upper-case map.
         */
        public Builder childType(String frameworkChildType, String confTypeName) {
            childTypes.put(frameworkChildType, confTypeName);
            return this;
        }

        public Builder errorCode(String providerError, String apmErrorCode) {
            errorCodes.put(providerError, apmErrorCode);
            return this;
        }

        public Builder argumentJsonProperty(String argumentName, String jsonProperty) {
            argumentJsonProperties.put(argumentName, jsonProperty);
            return this;
        }

        /**
         * The checks run in a fixed order: frameworkType, confTypeName, servicesColumn, both
         * credential columns, probe steps, then authType. The first failure throws, and later
         * messages name frameworkType. Each call builds a separate descriptor with its own copies.
         */
        public CloudTypeDescriptor build() {
            if (isBlank(frameworkType)) {
                throw new IllegalArgumentException("CloudTypeDescriptor::frameworkType is mandatory");
            }
            if (isBlank(confTypeName)) {
                throw new IllegalArgumentException("CloudTypeDescriptor::confTypeName is mandatory for " + frameworkType);
            }
            if (isBlank(servicesColumn)) {
                throw new IllegalArgumentException("CloudTypeDescriptor::servicesColumn is mandatory for "
                    + frameworkType);
            }
            if (isBlank(accessKeyColumn) || isBlank(secretKeyColumn)) {
                throw new IllegalArgumentException("CloudTypeDescriptor::credentialColumns are mandatory for "
                    + frameworkType);
            }
            if (authProbeSteps.isEmpty()) {
                throw new IllegalArgumentException("CloudTypeDescriptor::authProbeSteps is mandatory for "
                    + frameworkType);
            }
            if (authType < 1 || authType > 4) {
                throw new IllegalArgumentException("CloudTypeDescriptor::authType must be 1..4 for " + frameworkType
                    + ", got " + authType);
            }
            return new CloudTypeDescriptor(this);
        }

        /**
         * A value made only of whitespace, such as " ", counts as missing.
         */
        private static boolean isBlank(String value) {
            return value == null || value.trim().isEmpty();
        }

    }

}
