package com.me.apm.core.common.monitors;

/**
 * Views of the monitor related models
 *
 */
public class MonitorView {
	
    /**
     * Basic view needed for lists
     *
     */
    public static class Basic {}

    /**
     * Extended view needed for lists
     *
     */
    public static class Extended extends Basic{}
     
    /**
     * GroupTree view for Trees
     *
     */
    public static class GroupTree extends Basic{}

    /**
     * Monitor Groups Details
     *
     */
    public static class MonitorGroup extends Extended{}

    /**
     * Monitor Type Details
     *
     */
    public static class MonitorType extends Extended{}

    /**
     * Monitor Table View Details
     *
     */
    public static class MonitorTableView {}
    
    /**
     * All Details
     *
     */
    public static class ALL extends Extended{}

    /**
     * New Monitor Details
     *
     */
    public static class NewMonitor{}
}
