/*
 * Implements the Dashboard contract for application dashboards by coordinating
 * ApplicationDashboardDAO, DashboardDAO and WidgetDAO. Creation persists the dashboard, then
 * creates and maps one widget per selected type, saves the selected users and user roles, and
 * writes an audit entry. Reading loads the stored model, attaches its users and selected widgets,
 * and builds a widget catalogue grouped by category with each entry flagged as associated or not.
 * Failures surface as DashboardException carrying APP_DASHBOARD_INTERNAL_SERVER_ERROR, and a
 * one-time default dashboard can be created for an application, guarded by a global config flag.
 */
package com.me.apm.dashboard.server;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.constants.AppWidgetCategory;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.model.DashboardModel;
import com.me.apm.dashboard.server.model.DashboardUserModel;
import com.me.apm.dashboard.server.model.DashboardWidgetModel;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDashboard implements Dashboard {

    @Override
    public ApplicationDashboardModel getDashboard(int dashboardID, long userID) {
        ApplicationDashboardModel dashboardModel = null;
        Map<String, DashboardUserModel> userData = new HashMap<String, DashboardUserModel>();
        try {
            dashboardModel = ApplicationDashboardDAO.getApplicationDashboard(dashboardID);
            // The id is copied from the argument onto the loaded model, so the returned model
            // carries the requested id.
            dashboardModel.setId(dashboardID);

            // Id 0 takes the lookup that also receives the requesting userID; for other ids,
            // selection type 1 (all users) reads every associated user, while any other type reads
            // only the users saved for this dashboard.
            if (dashboardID == 0) {
                userData = DashboardDAO.getUsersForDashboard(dashboardModel, userID);
            } else {
                if (dashboardModel.getUserSelectionType() == 1) {//AllUsersCase
                    userData = DashboardDAO.getAssociatedUsersForDashboardIfAllUsersSelected();
                } else {
                    userData = DashboardDAO.getUsersForDashboard(dashboardModel);
                }
            }

            List<DashboardUserModel> userDetails = new ArrayList<>();
            // The map key is the user group, which is written onto each user model before
            // flattening, so group information survives the conversion to a list.
            for (Map.Entry<String, DashboardUserModel> entry : userData.entrySet()) {
                entry.getValue().setUserGroup(entry.getKey());
                userDetails.add(entry.getValue());
            }

            dashboardModel.setUserDetails(userDetails);
            dashboardModel.setSelectedWidgets(DashboardDAO.getSelectedWidgets(dashboardID));

            // This second list, from ApplicationDashboardDAO, is used only to set the associated
            // flag in the widget catalogue; the list set on the line above is what the model
            // reports as selected.
            List<Integer> selectedWidgets = ApplicationDashboardDAO.getSelectedWidgetsForApplicationDashboard(dashboardID);
            dashboardModel.setWidgets(getWidgetsForApplicationDashboard(selectedWidgets));
        } catch (DashboardException de) {
            de.logException();
            throw de;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
        }
        return dashboardModel;
    }

    /**
     * Updates an application dashboard: clears its selected users, stores
     * the new dashboard properties and records the change in the audit log.
     *
     * @param dashboardModel
     */
    @Override
    public void updateDashboard(DashboardModel dashboardModel) {
        try {
            // Callers must pass an ApplicationDashboardModel; any other type throws
            // ClassCastException, which passes through because only DashboardException is caught.
            ApplicationDashboardModel data = (ApplicationDashboardModel) dashboardModel;
            DashboardDAO.deleteSelectedUsersForDashboard(data.getId());

            ApplicationDashboardDAO.updateApplicationDashboardProperties(data);
            // The audit entry records the dashboard id and the current time and is written only
            // after both DAO calls complete without throwing.
            new AuditUtil().addChangestoAudit(297, data.getUserID(), "am.audit.mypage.edit", new String[]{String.valueOf(data.getId())}, System.currentTimeMillis());
        } catch (DashboardException de) {
            de.logException();
            // Unlike getDashboard and createDashboard, update and delete wrap the caught exception
            // in a new one, so callers always see APP_DASHBOARD_INTERNAL_SERVER_ERROR with the
            // original as its cause.
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
        }
    }

    @Override
    public void deleteDashboard(int dashboardID) throws DashboardException {
        try {
            // The application-specific record is removed first, then the generic dashboard row
            // with its mappings.
            ApplicationDashboardDAO.deleteApplicationDashboard(dashboardID);
            DashboardDAO.deleteDashboardAndMappings(dashboardID);
        } catch (DashboardException de) {
            de.logException();
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
        }
    }

    /**
     * Dashboard creation requires multiple operations like dashboard creation
     * based on different types of dashboard followed by widget association.
     * Every instance of dashboard(see dashboard type e.g.
     * UserDashboard,ApplicationDashboard) will have obliviously different
     * create process.
     *
     * @param dashboardModel This gives access th all the data related to the
     * dashboard which is to be created.
     *
     * @return dahsboardID
     * @throws DashboardException
     */
    @Override
    public int createDashboard(DashboardModel dashboardModel) throws DashboardException {
        // -1 is the value createDefaultApplicationDashboardForInsightApp compares against to
        // decide whether creation succeeded.
        int dashboardID = -1;
        try {
            ApplicationDashboardModel appDashboardModel = (ApplicationDashboardModel) dashboardModel;

            dashboardID = ApplicationDashboardDAO.persistApplicationDashboard(appDashboardModel);

            // The generated id is set on the model before widgets and users are saved against it.
            dashboardModel.setId(dashboardID);
            List<Integer> selectedWidgets = appDashboardModel.getSelectedWidgets();
            // Each selected widget type id gets a new widget row that is then mapped to this
            // dashboard; an empty list maps no widgets.
            for (int i = 0; i < selectedWidgets.size(); i++) {
                int widgetID = WidgetDAO.createWidget(selectedWidgets.get(i));
                WidgetDAO.mapWidgets(dashboardID, widgetID);
            }
            DashboardDAO.saveSelectedUsersForDashboard(dashboardID, appDashboardModel.getSelectedUsers());

            DashboardDAO.saveSelectedUserRolesForDashboard(dashboardID, appDashboardModel.getSelectedUserGroups());
            new AuditUtil().addChangestoAudit(314, appDashboardModel.getUserID(), "am.audit.mypage.new", new String[]{String.valueOf(dashboardID)}, System.currentTimeMillis());
        } catch (DashboardException de) {
            de.logException();
            throw de;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
        }
        return dashboardID;
    }

    /**
     * Builds the catalogue from every AppWidgetType in the two application dashboard categories,
     * giving each a localised name, its type id and an associated flag taken from selectedWidgets.
     * A DashboardWidgetModel is created per category on the first widget seen for it and reused
     * for the rest, so the result holds at most two groups, and widgets inside a group keep enum
     * declaration order.
     */
    private static List<DashboardWidgetModel> getWidgetsForApplicationDashboard(List<Integer> selectedWidgets) {
        List<DashboardWidgetModel> dashboardWidgets = new ArrayList<>();

        Map<AppWidgetCategory, DashboardWidgetModel> temp = new HashMap<>();

        AppWidgetType[] widgets = AppWidgetType.values();

        for (final AppWidgetType widgetType : widgets) {
            if (widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_TOPBAND || widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_OTHER) {
                final DashboardWidgetModel.Widget widget = new DashboardWidgetModel.Widget();
                widget.setName(FormatUtil.getString(widgetType.getDisplayName()));
                widget.setTypeID(widgetType.getId());
                // For example, if selectedWidgets holds the id of a type in either category, that
                // widget is marked associated; types absent from the list are listed but
                // unassociated.
                widget.setAssociated(selectedWidgets.contains(widgetType.getId()));
                if (temp.get(widgetType.getCategory()) != null) {
                    temp.get(widgetType.getCategory()).getWidgets().add(widget);
                } else {
                    DashboardWidgetModel widgetModel = new DashboardWidgetModel();
                    widgetModel.setName(FormatUtil.getString(widgetType.getCategory().getDisplayName()));
                    widgetModel.getWidgets().add(widget);
                    temp.put(widgetType.getCategory(), widgetModel);
                }
            }
        }
        // Group order follows HashMap iteration, so the position of the two categories in the
        // returned list is not fixed.
        for (Map.Entry<AppWidgetCategory, DashboardWidgetModel> entry : temp.entrySet()) {
            dashboardWidgets.add(entry.getValue());
        }
        return dashboardWidgets;
    }

    public void createDefaultApplicationDashboardForInsightApp(long appID) {
        try {
            // The global config flag limits creation to one default dashboard; once set, later
            // calls return immediately.
            if (DBUtil.hasGlobalConfigValue("am.dashboard.default.appdashboard.created")) {
                return;
            }
            ApplicationDashboardModel appDashboardModel = new ApplicationDashboardModel();
            appDashboardModel.setName("APM Dashboard");
            List<Integer> widgets = new ArrayList<>();
            // Every widget type except these three is selected, including types outside the two
            // catalogue categories.
            List<AppWidgetType> skipRumWidgets = Arrays.asList(AppWidgetType.INCOMING_USERS, AppWidgetType.PROBLEMATIC_PLATFORM, AppWidgetType.GEO_MAP_APDEX);
            for (AppWidgetType entry : AppWidgetType.values()) {
                if (!skipRumWidgets.contains(entry)) {
                    widgets.add(entry.getId());
                }
            }
            appDashboardModel.setSelectedWidgets(widgets);
            appDashboardModel.setAppID(appID);
            appDashboardModel.setRumID(-1L);
            // Selection type 1 is the all-users case that getDashboard checks, and user id 1 is
            // the user recorded in the creation audit entry.
            appDashboardModel.setUserSelectionType(1);
            appDashboardModel.setUserID(1L);
            int dashboardID = this.createDashboard(appDashboardModel);
            // The flag is written only after a successful create, so a failed attempt leaves it
            // unset and a later call tries again.
            if (dashboardID != -1) {
                DBUtil.insertIntoGlobalConfig("am.dashboard.default.appdashboard.created", "true");
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers cannot tell whether the default
            // dashboard was created.
            e.printStackTrace();
            AMLog.debug("DashboardServer::createDefaultApplicationDashboardForInsightApp::Something went wrong create default application dashboard::" + e.getMessage());
        }
    }
}
