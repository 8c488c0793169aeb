package com.me.apm.msdynamics.crm.util;

/**
 * Names of the Microsoft Dynamics CRM monitor.
 */
public class MSDynamicsCRMUtil {
    /**
     * This text is returned as is, and changing it changes every lookup keyed by the resource
     * type.
     */
    private static final String RESOURCE_TYPE_NAME = "Microsoft Dynamics CRM";

    /** The monitor's resource type, which also names its WMI configuration in the attribute cache. */
    public static String getResourceTypeName() {
        return RESOURCE_TYPE_NAME;
    }
}
