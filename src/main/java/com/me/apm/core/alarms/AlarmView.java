package com.me.apm.core.alarms;

/**
 * Extended inherits from Basic, so fields tagged with Basic also appear under Extended.
 */
public class AlarmView {
    /**
     * View for Alarm representation.
     *
     */
    public static class Basic{}
    
    /**
     * Extended View for Alarm Representation.
     *
     */
    public static class Extended extends Basic{}
}
