/*
 * Enumerates widget categories and the widget types under them, each keyed by a unique integer
 * that doubles as the JSON form. Category constants carry a typeDisplayName key, while subtype
 * constants carry a parent category and a displayName key. fromTypeId turns an incoming integer
 * back into a constant, and WidgetTypeIdResolver relies on it to choose a config subclass.
 */
package com.me.apm.dashboard.server.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum WidgetTypes {
    /**
     * Category constants: parent and displayName stay null, and only typeDisplayName is set.
     */
    PERFORMANCE_WIDGETS(1001, "am.mypage.widgettypes.performancewidgets.text"),
    AVAILABILITY_AND_HEALTH_WIDGETS(1002, "am.mypage.widgettypes.availandhealth.text"),
    ALARMS(1004, "am.mypage.widgettypes.alerts.text"),
    MONITOR_GROUP_WIDGETS(1005, "am.mypage.widgettypes.monitorgroups.text"),
    UTILITY_WIDGETS(1006, "am.mypage.widgettypes.general.text"),

    /**
     * Subtypes name their category as a constructor argument, so each category must be declared
     * above any subtype that refers to it.
     */
    TOP_N_MONITORS(PERFORMANCE_WIDGETS, 1, "am.mypage.widgettypes.topn.monitors.text"),
    PERFORMANCE_METRIC(PERFORMANCE_WIDGETS, 2, "am.mypage.widgettypes.snapshot.single.monitor.text"),
    TABULAR_DATA(PERFORMANCE_WIDGETS, 3, "am.mypage.widgettypes.configurationdata.text"),
    THRESHOLD_BREAKERS(PERFORMANCE_WIDGETS, 4, "am.mypage.widgettypes.thresholdbreaker.text"),
    METRIC_VIZ(PERFORMANCE_WIDGETS, 5, "am.mypage.widgettypes.metricviz.text"),

    AVAILABILITY_HEALTH_MULTIPLE_MONITORS(AVAILABILITY_AND_HEALTH_WIDGETS, 102, "am.mypage.widgettypes.availhealth.multiple.text"),
    INFRASTRUCTURE_SNAPSHOT(AVAILABILITY_AND_HEALTH_WIDGETS, 104, "am.mypage.widgettypes.infrastructure.snapshot.text"),
    AVAILABILITY_HISTORY(AVAILABILITY_AND_HEALTH_WIDGETS, 105, "am.mypage.monitors.available.history.text"),
    HEALTH_HISTORY(AVAILABILITY_AND_HEALTH_WIDGETS, 106, "am.mypage.widgettypes.healthhistory.text"),
    AVAILABILITY_HEALTH_AND_ALARM_SUMMARY(AVAILABILITY_AND_HEALTH_WIDGETS, 107, "am.mypage.widgettypes.monitorsnapshot.text"),
    HEAT_MAP_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS, 108, "am.mypage.widgettypes.heatmap.text"),
    ADDM_DEPENDENCY_MAP(AVAILABILITY_AND_HEALTH_WIDGETS, 109, "am.mypage.widgettypes.ADDMDependencyMap.text"),
    MONITOR_STATUS_OVERVIEW(AVAILABILITY_AND_HEALTH_WIDGETS, 110, "am.mypage.widgettypes.monitorstatusoverview.text"),
    DOWNTIME_SCHEDULES_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS, 111, "am.mypage.widgettypes.monitors.downtime.schedule.unmanaged.title.text"),
    /**
     * Ids do not follow category ranges, as 304 here and 21 under monitor groups show, so derive
     * the category from getParent, not from the number.
     */
    SERVER_UPTIME_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS, 304, "am.mypage.widgettypes.serveruptime.text"),

    MG_AVAILABILITY_AND_HEALTH_STATUS(MONITOR_GROUP_WIDGETS, 201, "am.mypage.widgettypes.mg.availhealth.snaphot.text"),
    MG_AVAILABILITY_HISTORY(MONITOR_GROUP_WIDGETS, 202, "am.mypage.widgettypes.mg.availhistory.displayname.text"),
    MG_HEALTH_HISTORY(MONITOR_GROUP_WIDGETS, 203, "am.mypage.widgettypes.mg.healthhistory.text"),
    BUSINESS_VIEW_WIDGET(MONITOR_GROUP_WIDGETS, 21, "am.mypage.widgettypes.businesswidget.text"),
    TOPOLOGY_MAP_VIEW(MONITOR_GROUP_WIDGETS, 204, "am.mypage.widgettypes.topologymapwidget.text"),
    MONITOR_GROUPS_TREE_VIEW(MONITOR_GROUP_WIDGETS, 205, "am.mypage.widgettypes.mgtreeview.text"),
    WORLD_MAP_VIEW_WIDGET(MONITOR_GROUP_WIDGETS, 206, "am.mypage.widgettypes.worldmapview.text"),

    LAST_N_ALARMS(ALARMS, 51, "am.mypage.widgettypes.recent.alerts.text"),
    MONITORS_BY_STATUS_AND_DOWNTIME_WIDGET(ALARMS, 52, "am.mypage.widgettypes.alertdowntime.text"),
    ALARM_SUMMARY_WIDGET(ALARMS, 53, "am.mypage.widgettypes.alarmsummary.text"),
    MONITOR_ERRORS_SUMMARY_WIDGET(ALARMS, 54, "am.mypage.widgettypes.monitorerrorstatus.text"),
    ATTRIBUTES_ALARM_WIDGET(ALARMS, 55, "am.mypage.widgettypes.attributesalarm.text"),
    APPLICATION_ERRORS_WIDGET(ALARMS, 56, "am.mypage.widgettypes.alarms.application.errors.widget.title"),

    /**
     * Every id in the list is distinct, which fromTypeId depends on to map each number to a single
     * constant.
     */
    HELP_CARD(UTILITY_WIDGETS, 300, "am.mypage.healp.card.text"),
    EMBED_WEB_PAGE(UTILITY_WIDGETS, 301, "am.mypage.widgettypes.url.include.text"),
    BOOKMARKS(UTILITY_WIDGETS, 302, "am.mypage.widgettypes.bookmark.text"),
    CUSTOM_HTML_OR_TEXT(UTILITY_WIDGETS, 303, "am.mypage.widgettypes.customhtml.text");

    /**
     * Only typeId is final; the others are assigned solely in constructors and have no setters.
     */
    private final int typeId;
    private WidgetTypes parent;
    private String displayName;
    private String typeDisplayName;

    // Top-level category
    WidgetTypes(int typeId, String typeDisplayName) {
        // Leaves displayName null, so getDisplayName returns null for categories.
        this.typeId = typeId;
        this.typeDisplayName = typeDisplayName;
    }

    // Subcategory with parent and display name
    WidgetTypes(WidgetTypes parent, int typeId, String displayName) {
        // Leaves typeDisplayName null, so getTypeDisplayName returns null for subtypes.
        this.parent = parent;
        this.typeId = typeId;
        this.displayName = displayName;
    }

    // Top-level category (no display name)
    WidgetTypes(int typeId) {
        this.typeId = typeId;
    }

    // Subcategory (no display name)
    WidgetTypes(WidgetTypes parent, int typeId) {
        this.parent = parent;
        this.typeId = typeId;
    }

    /**
     * Jackson writes the constant as this bare integer, for example METRIC_VIZ as 5.
     */
    @JsonValue
    public int getType() {
        return typeId;
    }

    /** Lookup enum by type integer; returns null if no match. */
    @JsonCreator
    public static WidgetTypes fromTypeId(int typeId) {
        // Linear scan in declaration order, so 304 returns SERVER_UPTIME_WIDGET and 1003 returns
        // null. Jackson also calls this as the creator when reading an integer.
        for (WidgetTypes type : WidgetTypes.values()) {
            if (type.getType() == typeId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Null for the five category constants.
     */
    public WidgetTypes getParent() {
        return parent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTypeDisplayName() {
        return typeDisplayName;
    }
}
