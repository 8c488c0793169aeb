/*
 * Builds the built-in default views from a fixed table of definitions, one row per view type, each
 * owned by the system owner and marked as default. Both public methods walk the table in the same
 * order and assign ids that start at -1 and count down. A type's default view therefore gets the
 * same negative id whether all views or a filtered subset are requested. Both methods return
 * unmodifiable lists.
 */
package com.me.apm.views.constants;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.views.model.ViewMetaDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewsConstants {
	
	public static final String VIEW_TYPE_ALARMS_VIEW = "ALARMS_VIEW";
    public static final String VIEW_TYPE_CONFIGURED_TRAPS = "CONFIGURED_TRAPS";
    public static final String VIEW_TYPE_UNSOLICITED_TRAPS = "UNSOLICITED_TRAPS";
    public static final String VIEW_TYPE_JMX_NOTIFICATIONS = "JMX_NOTIFICATIONS";
    public static final String VIEW_TYPE_DIAGNOSTIC_ALERTS = "DIAGNOSTIC_ALERTS";

    public static final Long SYSTEM_OWNER_ID = 1L;

    /**
     * Each row holds a name key, a view type, a description key and a filter string, which is null
     * where there is none. Row order fixes the ids, so inserting a row shifts the ids of every
     * later row.
     */
    private static final String[][] DEFAULT_VIEW_DEFINITIONS = {
            {"am.webclient.alerttab.topleft.allalerts.text", VIEW_TYPE_ALARMS_VIEW, "am.alarms.default.view.description", "attributeType=HEALTH&severity=warning,critical"},
            {"am.webclient.alerttab.leftlink.configuretrap.text", VIEW_TYPE_CONFIGURED_TRAPS, "am.configuredtraps.default.view.description", null},
            {"am.webclient.alerttab.leftlink.unsolicitatedtrap.text", VIEW_TYPE_UNSOLICITED_TRAPS, "am.unsolicited.default.view.description", null},
            {"am.webclient.alerttab.leftlink.jmxnotification.text", VIEW_TYPE_JMX_NOTIFICATIONS, "am.jmx.notifications.default.view.description", null},
            {"am.webclient.diagnostic.jsp.DiagnosticsAlert.text", VIEW_TYPE_DIAGNOSTIC_ALERTS, "am.diagnostic.alerts.view.description", null}
    };

    /**
     * Columns 0 and 2 are resolved through FormatUtil.getString on every call, while the filter
     * string is stored as is.
     */
    private static ViewMetaDTO createDefaultView(String[] definition, long viewId) {
        ViewMetaDTO view = new ViewMetaDTO();
        view.setViewId(viewId);
        view.setName(FormatUtil.getString(definition[0]));
        view.setViewType(definition[1]);
        view.setDescription(FormatUtil.getString(definition[2]));
        view.setOwner(SYSTEM_OWNER_ID);
        view.setCreatedTime(System.currentTimeMillis());
        view.setModifiedTime(System.currentTimeMillis());
        view.setIsDefault(true);
        view.setFilters(definition[3]);
        return view;
    }

    public static List<ViewMetaDTO> getAllDefaultViews() {
        List<ViewMetaDTO> defaultViews = new ArrayList<>();
        // Ids count down by row, for example -1 for the alarms view through -5 for diagnostic
        // alerts.
        long viewIdCounter = -1L;
        for (String[] definition : DEFAULT_VIEW_DEFINITIONS) {
            defaultViews.add(createDefaultView(definition, viewIdCounter--));
        }
        return Collections.unmodifiableList(defaultViews);
    }

    public static List<ViewMetaDTO> getDefaultViewsByTypes(String[] viewTypes) {
        // A null or empty array means no filtering, so every default view is returned.
        if (viewTypes == null || viewTypes.length == 0) {
            return getAllDefaultViews();
        }

        List<ViewMetaDTO> defaultViews = new ArrayList<>();
        long viewIdCounter = -1L;
        for (String[] definition : DEFAULT_VIEW_DEFINITIONS) {
            for (String type : viewTypes) {
                // Matching ignores case and surrounding spaces, and null entries are skipped. The
                // break stops a type listed twice from adding its view twice.
                if (type != null && definition[1].equalsIgnoreCase(type.trim())) {
                    defaultViews.add(createDefaultView(definition, viewIdCounter));
                    break;
                }
            }
            // The counter drops for every row, matched or not, so a request for
            // "JMX_NOTIFICATIONS" alone still gets -4, the same id getAllDefaultViews gives it.
            viewIdCounter--;
        }
        return Collections.unmodifiableList(defaultViews);
    }
}
