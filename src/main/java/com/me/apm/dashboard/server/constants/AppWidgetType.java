/*
 * Enumerates the application dashboard widget kinds, each with a numeric ID, a display name key
 * and an AppWidgetCategory that places it in the top band or the other area; getDisplayNameByID
 * maps a stored numeric ID back to its key.
 */
package com.me.apm.dashboard.server.constants;

public enum AppWidgetType {

    APDEX_SCORE(400, "am.webclient.dashboard.application.apdex.widget.title", AppWidgetCategory.APPDASHBOARD_TOPBAND),
    INCOMING_USERS(401, "am.webclient.dashboard.application.usersession.widget.title", AppWidgetCategory.APPDASHBOARD_TOPBAND),
    FAILED_REQUESTS(402, "am.webclient.dashboard.application.failedrequest.widget.title", AppWidgetCategory.APPDASHBOARD_TOPBAND),
    PROBLEMATIC_PLATFORM(403, "am.webclient.dashboard.application.problematicplatform.widget.title", AppWidgetCategory.APPDASHBOARD_TOPBAND),

    TOP_N_SLOW_TRANSACTIONS(404, "am.webclient.dashboard.application.topslowtransac.widget.title", AppWidgetCategory.APPDASHBOARD_OTHER),
    TOP_N_ERRORS(405, "am.webclient.dashboard.application.toperrors.widget.title", AppWidgetCategory.APPDASHBOARD_OTHER),
    TOP_N_SLOW_QUERIES(406, "am.webclient.dashboard.application.slowqueries.widget.title", AppWidgetCategory.APPDASHBOARD_OTHER),
    REQUEST_PROCESSING_PIPELINE(407, "am.webclient.dashboard.application.request.successrate.widget.title", AppWidgetCategory.APPDASHBOARD_OTHER),
    GEO_MAP_APDEX(408, "am.webclient.dashboard.application.user.satisfaction.widget.title", AppWidgetCategory.APPDASHBOARD_OTHER);

    /**
     * IDs run from 400 to 408 with no repeats, which lets the ID lookup stop at the first match.
     */
    private int id;
    private String displayName;
    private AppWidgetCategory category;

    AppWidgetType(int id, String displayName, AppWidgetCategory category) {
        this.id = id;
        this.displayName = displayName;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppWidgetCategory getCategory() {
        return category;
    }

    /**
     * Scans the constants in declaration order and returns the key of the first one whose ID
     * matches, so 405 yields the toperrors title key; an unknown ID such as 999 falls through the
     * loop and returns the initial empty string, not null.
     */
    public static String getDisplayNameByID(int id) {
        String displayName = "";
        for (AppWidgetType widgetType : values()) {
            if (widgetType.getId() == id) {
                displayName = widgetType.getDisplayName();
                break;
            }
        }
        return displayName;
    }


}
