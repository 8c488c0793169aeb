/*
 * Keeps a process-wide registry of cloud type descriptors and indexes each one three ways: by its
 * framework type, by its framework type or any child type, and by the conf type names of the
 * descriptor and its children. Framework and child type keys are upper-cased with Locale.ROOT, and
 * conf type names are lower-cased. register writes the framework-type map last, so lookups by
 * framework type and getAll see only descriptors that are fully registered. confTypeNameFor logs
 * each framework type that has no conf type name only once.
 */
package com.me.apm.dynamicmonitors.provider;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudTypeRegistry {

    /**
     * Keyed by the upper-cased framework type; it is used for duplicate checks and as the source
     * of getAll.
     */
    private static final Map<String, CloudTypeDescriptor> BY_FRAMEWORK_TYPE = new ConcurrentHashMap<>();
    /**
     * Holds the framework type and every child type, all upper-cased, so that a child type
     * resolves to its parent descriptor.
     */
    private static final Map<String, CloudTypeDescriptor> BY_ANY_TYPE = new ConcurrentHashMap<>();
    /**
     * Keyed by the lower-cased conf type names of the descriptor and of each child type.
     */
    private static final Map<String, CloudTypeDescriptor> BY_CONF_TYPE = new ConcurrentHashMap<>();
    /**
     * The Set.add result guards the log, so an unmapped type is logged on its first call only.
     */
    private static final Set<String> UNMAPPED_LOGGED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private CloudTypeRegistry() {}

    /**
     * A null descriptor is ignored, and the first descriptor registered for a framework type wins.
     * The check outside the lock is cheap and is repeated inside it, so when two threads race on
     * the same type only one of them writes.
     */
    public static void register(CloudTypeDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        // A descriptor whose framework type is null throws a NullPointerException here, before any
        // map is changed.
        String frameworkType = typeKey(descriptor.getFrameworkType());
        if (BY_FRAMEWORK_TYPE.containsKey(frameworkType)) {
            return;
        }
        synchronized (CloudTypeRegistry.class) {
            if (BY_FRAMEWORK_TYPE.containsKey(frameworkType)) {
                return;
            }
            BY_ANY_TYPE.put(frameworkType, descriptor);
            BY_CONF_TYPE.put(descriptor.getConfTypeName().toLowerCase(), descriptor);
            for (Map.Entry<String, String> child : descriptor.getChildTypes().entrySet()) {
                BY_ANY_TYPE.put(typeKey(child.getKey()), descriptor);
                BY_CONF_TYPE.put(child.getValue().toLowerCase(), descriptor);
            }
            // The framework-type entry is added last; it marks the descriptor as fully registered.
            BY_FRAMEWORK_TYPE.put(frameworkType, descriptor);
        }
    }

    public static CloudTypeDescriptor getByFrameworkType(String frameworkType) {
        return frameworkType == null ? null : BY_FRAMEWORK_TYPE.get(typeKey(frameworkType));
    }

    public static CloudTypeDescriptor getByAnyType(String type) {
        return type == null ? null : BY_ANY_TYPE.get(typeKey(type));
    }

    public static CloudTypeDescriptor getByConfTypeName(String confTypeName) {
        return confTypeName == null ? null : BY_CONF_TYPE.get(confTypeName.toLowerCase());
    }

    /**
     * Returns null when neither the framework type nor any child type matches, or when the
     * descriptor has no name for this type. For example, the first call with an unmapped "X" logs
     * a message, and later calls with "X" return null without logging.
     */
    public static String confTypeNameFor(String frameworkType) {
        CloudTypeDescriptor descriptor = getByAnyType(frameworkType);
        String confTypeName = descriptor == null ? null : descriptor.confTypeNameFor(frameworkType);
        if (confTypeName == null && frameworkType != null && UNMAPPED_LOGGED.add(frameworkType)) {
            AMLog.logCloudMonitorDebug("CloudTypeRegistry::confTypeNameFor::No APM monitor type mapped for framework type "
                    + frameworkType + "; it will be excluded from discovery");
        }
        return confTypeName;
    }

    /**
     * Locale.ROOT keeps the keys independent of the default locale; under a Turkish locale, for
     * example, "i" would otherwise upper-case to a dotted capital.
     */
    private static String typeKey(String frameworkType) {
        return frameworkType.toUpperCase(Locale.ROOT);
    }

    /**
     * Returns a read-only live view, so descriptors registered later also appear in it.
     */
    public static Collection<CloudTypeDescriptor> getAll() {
        return Collections.unmodifiableCollection(BY_FRAMEWORK_TYPE.values());
    }
}
