/*
 * Groups report constants: string identifiers for resource groups and an enum of filter
 * categories.
 */
package com.me.apm.reporting.server.api.v3.constants;

public class ReportConstants
{
    /**
     * Values are literal strings with mixed case, hyphens and spaces, so each one must be matched
     * exactly as written.
     */
    public static class ResourceGroup
    {
        public static final String WEB_SERVERS = "WEB-server";
        public static final String URL_MONITOR = "UrlMonitor";
        public static final String WEB_SERVICE = "Web Service";
        public static final String HAI = "HAI";
        public static final String TREND_ANALYSIS = "TREND_ANALYSIS";
        public static final String EUM = "EUM";
        public static final String FORECAST = "FORECAST";
        public static final String CAPACITY_PLANNING = "CAPACITY_PLANNING";
        public static final String CUSTOM_TYPES = "CustomMOType";
        public static final String INVENTORY = "INVENTORY";
    }

    /**
     * Package-private, so it is visible only within this constants package.
     */
    enum FilterCategory
    {
        MONITORS,
        MONITOR_TYPE,
        MONITOR_GROUP
    }
}
