/*
 * Reads and writes application dashboards, each stored as a general row in AM_MYPAGES plus a row
 * in AM_MYPAGE_APPLICATION_DASHBOARD with the same PAGEID that holds the application and RUM IDs.
 * Base rows and the user and role selections go through DashboardDAO, and widget links go through
 * WidgetDAO; this class handles the application table and the joins with AM_MYPAGE_WIDGET_MAPPING
 * and AM_MYPAGE_WIDGETS. Write methods wrap any failure in a DashboardException with
 * APP_DASHBOARD_INTERNAL_DAO_ERROR. Read methods print the stack trace and return whatever they
 * had filled so far.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.DashboardErrorCode;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.model.WidgetModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ApplicationDashboardDAO {

    public ApplicationDashboardDAO() {

    }

    /**
     * The base dashboard must be persisted first, because the ID it returns becomes the PAGEID of
     * the application row and is also this method's result.
     */
    public static int persistApplicationDashboard(ApplicationDashboardModel appDashboardModel)
            throws DashboardException {
        int dashboardID = -1;
        PreparedStatement ps = null;
        try {
            dashboardID = DashboardDAO.persistDashboard(appDashboardModel);
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_MYPAGE_APPLICATION_DASHBOARD(PAGEID,APPID,RUMID) VALUES(?,?,?)");
            ps.setInt(1, dashboardID);
            ps.setLong(2, appDashboardModel.getAppID());
            ps.setLong(3, appDashboardModel.getRumID());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return dashboardID;
    }

    /**
     * Runs five writes in a fixed order: base properties, the application row, selected users,
     * selected user roles, then widget mapping. If one fails, the later ones are not attempted and
     * the caller gets a DashboardException.
     */
    public static void updateApplicationDashboardProperties(ApplicationDashboardModel dashboardModel)
            throws DashboardException {
        PreparedStatement ps = null;
        try {
            DashboardDAO.updateDashboardProperties(dashboardModel);
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_MYPAGE_APPLICATION_DASHBOARD SET APPID=?, RUMID=? WHERE PAGEID=?");
            ps.setLong(1, dashboardModel.getAppID());
            ps.setLong(2, dashboardModel.getRumID());
            ps.setInt(3, dashboardModel.getId());
            AMConnectionPool.executeUpdateStmt(ps);
            DashboardDAO.saveSelectedUsersForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUsers());
            DashboardDAO.saveSelectedUserRolesForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUserGroups());
            WidgetDAO.updateWidgetMapping(dashboardModel);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Removes the AM_MYPAGES row first and then the application row for the same PAGEID.
     */
    public static void deleteApplicationDashboard(int dashboardID) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_MYPAGES WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            AMConnectionPool.executeUpdateStmt(ps);
            // The first statement is closed here because ps is reassigned next, and the finally
            // block only closes the statement that ps refers to at that point.
            AMConnectionPool.closePreparedStatement(ps);
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID=?");
            ps.setInt(1, dashboardID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the WIDGETTYPE of each widget mapped to the dashboard. The inner join drops mappings
     * that have no matching widget row, and a dashboard with no widgets or a failed query gives an
     * empty or partial list.
     */
    public static List<Integer> getSelectedWidgetsForApplicationDashboard(int dashboardID) {
        List<Integer> selectedWidgets = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS AS WIDGET_TABLE INNER JOIN AM_MYPAGE_WIDGET_MAPPING AS MAPPING_TABLE ON WIDGET_TABLE.WIDGETID = MAPPING_TABLE.WIDGETID WHERE MAPPING_TABLE.PAGEID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                selectedWidgets.add(rs.getInt("WIDGETTYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return selectedWidgets;
    }

    /**
     * Builds the model from two separate lookups. The ID is set before any query, so the result
     * carries the requested ID even when neither row exists and the other fields keep the model's
     * defaults.
     */
    public static ApplicationDashboardModel getApplicationDashboard(int dashboardID) {
        ApplicationDashboardModel dashboardData = new ApplicationDashboardModel();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            dashboardData.setId(dashboardID);
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE FROM AM_MYPAGES WHERE PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dashboardData.setName(rs.getString("PAGENAME"));
                dashboardData.setType(rs.getString("PAGETYPE"));
                dashboardData.setDescription(rs.getString("DESCRIPTION"));
                dashboardData.setUserSelectionType(rs.getInt("USER_SELECTION_TYPE"));
                dashboardData.setUserID(rs.getInt("USERID"));
            }
            // Closes the first query's result set and statement before ps and rs are reused, since
            // the finally block only sees the second pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT APPID,RUMID FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID = ? ");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            // When the dashboard has no application row, APPID and RUMID are left unset.
            if (rs.next()) {
                dashboardData.setAppID(rs.getLong("APPID"));
                dashboardData.setRumID(rs.getLong("RUMID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return dashboardData;
    }

    /**
     * Unlike getApplicationDashboard, this reads the name, description, type and the two IDs in
     * one inner join. Those fields stay unset unless both the AM_MYPAGES row and the application
     * row exist. It then attaches one WidgetModel per mapping row.
     */
    public static ApplicationDashboardModel getAppDashboardProfile(int dashboardID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ApplicationDashboardModel appModel = new ApplicationDashboardModel();
        List<WidgetModel> widgetProfiles = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT PAGENAME, DESCRIPTION, PAGETYPE, RUMID, APPID FROM AM_MYPAGES AS DASHBOARDS INNER JOIN AM_MYPAGE_APPLICATION_DASHBOARD AS APP_DASHBOARD ON DASHBOARDS.PAGEID = APP_DASHBOARD.PAGEID WHERE DASHBOARDS.PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                appModel.setName(rs.getString("PAGENAME"));
                appModel.setType(rs.getString("PAGETYPE"));
                appModel.setDescription(rs.getString("DESCRIPTION"));
                appModel.setRumID(rs.getInt("RUMID"));
                appModel.setAppID(rs.getInt("APPID"));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            // The left join keeps mapping rows that have no widget row; for those, WIDGETID reads
            // as 0 because getInt returns 0 for SQL NULL.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT WIDGETS.WIDGETID, WIDGETTYPE, DISPLAYNAME, DESCRIPTION FROM AM_MYPAGE_WIDGET_MAPPING AS MAPPER LEFT JOIN AM_MYPAGE_WIDGETS AS WIDGETS ON MAPPER.WIDGETID = WIDGETS.WIDGETID WHERE PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                WidgetModel widget = new WidgetModel();
                widget.setId(rs.getInt("WIDGETID"));
                widget.setName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
                widget.setDescription(rs.getString("DESCRIPTION"));
                widget.setType(rs.getString("WIDGETTYPE"));
                widgetProfiles.add(widget);
            }
            appModel.setWidgetProfiles(widgetProfiles);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return appModel;
    }

}
