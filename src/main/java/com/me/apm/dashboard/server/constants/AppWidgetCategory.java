package com.me.apm.dashboard.server.constants;

/**
 * Categories of the application-dashboard widget types; the display name is an i18n key.
 */
public enum AppWidgetCategory {

    APPDASHBOARD_TOPBAND("am.webclient.dashboard.application.topband"),
    APPDASHBOARD_OTHER("am.webclient.dashboard.application.other");

    /**
     * An i18n key, not display text, so resolve it before showing it to a user.
     */
    private final String displayName;

    AppWidgetCategory(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
}
