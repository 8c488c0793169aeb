/*
 * Holds the three threshold status labels as string constants; the private constructor blocks
 * instantiation.
 */
package com.me.apm.dashboard.server.constants;

public final class WidgetConstants {

    private WidgetConstants() {
    }

    public static final String THRESHOLD_STATUS_CRITICAL = "CRITICAL";
    public static final String THRESHOLD_STATUS_WARNING = "WARNING";
    public static final String THRESHOLD_STATUS_NORMAL = "NORMAL";

}
