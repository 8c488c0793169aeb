package com.me.apm.dynamicmonitors.provider;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a monitor type to its {@link CloudTypeDescriptor}.
 *
 * <p>A type joins the framework by implementing {@link CloudProvider} at
 * {@code com.me.apm.cloudproviders.<ConfMonitorType>Provider}.</p>
 *
 * <p>Child types without a provider of their own are resolved through the
 * {@code DependentType} of their type description, walking up to the parent.</p>
 */
public final class CloudProviderResolver {

    private static final String CLASS = "CloudProviderResolver";
    private static final String PROVIDER_CLASS_FORMAT = "com.me.apm.cloudproviders.%sProvider";
    private static final String ATTR_DEPENDENT_TYPE = "DependentType";

    /** Where the monitor type is recorded, checked in this order. */
    private static final String[] MONITOR_TYPE_KEYS = {
        "RESOURCETYPE", "Adding_RESOURCETYPE", "Updating_RESOURCETYPE", "Testing_RESOURCETYPE"};

    /**
     * Keyed by the trimmed CONF type name. Child types map to their parent's descriptor, so one
     * descriptor may appear under several keys. Only successful resolutions are cached, so a type
     * that resolves to null is looked up again on every call.
     */
    private static final ConcurrentHashMap<String, CloudTypeDescriptor> CACHE = new ConcurrentHashMap<>();

    private CloudProviderResolver() {}

    /**
     * The monitor type recorded in these arguments, from the first key that holds a non-blank value.
     */
    public static String resolveMonitorType(Properties props) {
        if (props == null) {
            return null;
        }
        for (String key : MONITOR_TYPE_KEYS) {
            String type = props.getProperty(key);
            if (type != null && !type.trim().isEmpty()) {
                return type.trim();
            }
        }
        return null;
    }

    /** Which of the keys holds the type. */
    public static String resolvePhaseKey(Properties props) {
        if (props == null) {
            return null;
        }
        for (String key : MONITOR_TYPE_KEYS) {
            String type = props.getProperty(key);
            if (type != null && !type.trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    /** Resolves the descriptor for the monitor being added or edited, or null if it is not a dynamic monitors type. */
    public static CloudTypeDescriptor resolve(Properties props) {
        String monitorType = resolveMonitorType(props);
        if (monitorType == null) {
            AMLog.logCloudMonitorDebug(CLASS + "::resolve::No monitor type in the properties (looked for RESOURCETYPE, Adding_/Updating_/Testing_RESOURCETYPE)");
            return null;
        }
        return resolve(monitorType);
    }

    /**
     * Resolves and registers the descriptor for a {@code CONFTYPENAME}, or null when the type
     * is not part of the framework. Resolved descriptors are cached.
     */
    public static CloudTypeDescriptor resolve(String confTypeName) {
        if (confTypeName == null || confTypeName.trim().isEmpty()) {
            return null;
        }
        String type = confTypeName.trim();

        CloudTypeDescriptor cached = CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        // Prefer an already registered descriptor over reflecting into a provider class.
        CloudTypeDescriptor registered = CloudTypeRegistry.getByConfTypeName(type);
        if (registered != null) {
            // putIfAbsent keeps whichever descriptor another thread stored first; this call still
            // returns the registry's.
            CACHE.putIfAbsent(type, registered);
            return registered;
        }

        String providerClassName = String.format(PROVIDER_CLASS_FORMAT, type);
        CloudTypeDescriptor descriptor = instantiate(type, providerClassName);

        if (descriptor == null) {
            String parent = parentConfType(type);
            if (parent == null) {
                AMLog.logCloudMonitorDebug(CLASS + "::resolve::" + type + "::No provider class " + providerClassName + " and no " + ATTR_DEPENDENT_TYPE + "; this monitor type is not driven by the dynamic monitors framework");
                return null;
            }
            // Recursive: a chain of DependentType entries is walked until some ancestor has a
            // provider or registered descriptor. A parent equal to the type itself is rejected in
            // parentConfType, but a longer cycle is not.
            descriptor = resolve(parent);
            if (descriptor == null) {
                return null;
            }
            // The child is cached but not registered under its own name; the parent's descriptor
            // was registered when the parent was resolved.
            CACHE.putIfAbsent(type, descriptor);
            return descriptor;
        }

        CloudTypeRegistry.register(descriptor);
        CACHE.putIfAbsent(type, descriptor);
        return descriptor;
    }

    /**
     * The parent this type depends on according to its CONF type description, or null.
     * Only called when the provider class is absent.
     */
    private static String parentConfType(String confTypeName) {
        Properties typeDetails;
        try {
            typeDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(confTypeName);
        } catch (LinkageError | Exception t) {
            AMLog.logCloudMonitorDebug(CLASS + "::parentConfType::" + confTypeName + "::Could not read the type description - " + t.getMessage());
            return null;
        }
        if (typeDetails == null) {
            AMLog.logCloudMonitorDebug(CLASS + "::parentConfType::" + confTypeName + "::No CONF type description; is the monitor XML loaded?");
            return null;
        }
        String parent = typeDetails.getProperty(ATTR_DEPENDENT_TYPE);
        return (parent == null || parent.trim().isEmpty() || parent.trim().equals(confTypeName))
            ? null
            : parent.trim();
    }

    private static CloudTypeDescriptor instantiate(String confTypeName, String providerClassName) {
        try {
            Object instance = CloudUtility.getClassObject(providerClassName);
            if (!(instance instanceof CloudProvider)) {
                AMLog.logCloudMonitorDebug(CLASS + "::instantiate::" + confTypeName + "::" + providerClassName + " does not implement CloudProvider");
                return null;
            }
            CloudTypeDescriptor descriptor = ((CloudProvider) instance).getDescriptor();
            if (descriptor == null) {
                AMLog.logCloudMonitorDebug(CLASS + "::instantiate::" + confTypeName + "::" + providerClassName + " returned a null descriptor");
            }
            return descriptor;
        } catch (LinkageError | Exception t) {
            // An ordinary monitor type simply has no provider class - not worth logging.
            if (isClassNotFound(t)) {
                return null;
            }
            // Anything else means a provider is present but broken, which is worth seeing.
            AMLog.logCloudMonitorDebug(CLASS + "::instantiate::" + confTypeName + "::" + providerClassName + " exists but could not be used - " + t.getMessage());
            return null;
        }
    }

    private static boolean isClassNotFound(Throwable t) {
        // Walks the cause chain because the class-not-found may arrive wrapped by the reflection
        // utility.
        for (Throwable cur = t; cur != null; cur = cur.getCause()) {
            if (cur instanceof ClassNotFoundException) {
                return true;
            }
            // Guards against a throwable that names itself as its cause, which would otherwise
            // loop forever.
            if (cur == cur.getCause()) {
                break;
            }
        }
        return false;
    }

}
