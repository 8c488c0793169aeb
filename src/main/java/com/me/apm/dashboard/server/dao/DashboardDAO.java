/*
 * Static data-access methods that read and write dashboard pages and their related rows through
 * pooled prepared statements. Pages live in AM_MYPAGES, and per-user and per-role visibility lives
 * in two association tables. The create and update methods write those rows. The user-listing
 * methods read them back to mark which users and role groups are selected. The check methods
 * combine the association rows, the page's USER_SELECTION_TYPE and role lookups from DBUtil to
 * decide visibility, editing and ownership. Deleting a page clears its widget, layout, template,
 * page, tab and association rows in a fixed order, and publish-key rows are removed or queried
 * with dynamically built IN and equality filters.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.DashboardErrorCode;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.model.DashboardModel;
import com.me.apm.dashboard.server.model.DashboardUserModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields and only static methods, so callers use it without an instance and no state is
 * shared between calls.
 */
public class DashboardDAO {

    /**
     * Inserts a new AM_MYPAGES row and returns its page id, computed as
     * DashboardUtil.getMaxPageId() plus one before the insert runs. The user selection type is
     * stored as given; elsewhere in this class, 1 is read as assigned to all users and 2 is
     * matched by role in getAvailableDashboardsForUser. Any failure, including a parse error, is
     * wrapped in DashboardException with the internal DAO error code, and no id is returned.
     */
    public static int persistDashboard(DashboardModel dashboardModel) throws DashboardException {
        int dashboardID = DashboardUtil.getMaxPageId() + 1;
        PreparedStatement ps = null;
        try {
            int alluserselected = dashboardModel.getUserSelectionType();
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE) VALUES(?,?,?,?,?,?)");
            ps.setInt(1, dashboardID);
            // The user id goes through its string form and Integer.parseInt, so getUserID must
            // print as a plain integer within int range. For example, 42L becomes "42" and then
            // 42, while a value above Integer.MAX_VALUE throws NumberFormatException and ends as
            // DashboardException.
            ps.setInt(2, Integer.parseInt(String.valueOf(dashboardModel.getUserID())));
            // The name is bound with DBQueryUtil.setNString while description and type use
            // setString; updateDashboardProperties binds the same columns the same way.
            DBQueryUtil.setNString(ps, 3, dashboardModel.getName());
            ps.setString(4, dashboardModel.getDescription());
            ps.setString(5, dashboardModel.getType());
            ps.setInt(6, alluserselected);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return dashboardID;
    }

    /**
     * Overwrites name, description, type and user selection type of the page whose id is
     * dashboardModel.getId(). The owning USERID column is not part of this update. Failures are
     * wrapped in DashboardException.
     */
    public static void updateDashboardProperties(DashboardModel dashboardModel) throws DashboardException {
        PreparedStatement ps = null;
        try {
            int alluserselected = dashboardModel.getUserSelectionType();
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGES SET PAGENAME=?, DESCRIPTION=?, PAGETYPE=?, USER_SELECTION_TYPE=? WHERE PAGEID=?");
            DBQueryUtil.setNString(ps, 1, dashboardModel.getName());
            ps.setString(2, dashboardModel.getDescription());
            ps.setString(3, dashboardModel.getType());
            ps.setInt(4, alluserselected);
            ps.setInt(5, dashboardModel.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the largest PAGEID in AM_MYPAGES. When the table is empty, the result is 1 if
     * EnterpriseUtil.isAdminServer() is true. Otherwise it is the distributed start resource id
     * plus one, so a start id of "5000" gives 5001. Query or parse failures are wrapped in
     * DashboardException.
     */
    public static int getMaxPageId() throws DashboardException {
        int maxPageId = 1;
        String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = ps.executeQuery();
            // An aggregate without GROUP BY returns one row even for an empty table, with a NULL
            // value that getString reports as null; the branch below treats null as the
            // empty-table case.
            String maxValue = rs.next() ? rs.getString("maxPageId") : null;
            if (maxValue != null) {
                maxPageId = Integer.parseInt(maxValue);
            } else if (!EnterpriseUtil.isAdminServer()) {
                maxPageId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
            }
        } catch (Exception e) {
            maxPageId = 1;
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return maxPageId;
    }

    /**
     * Adds one AM_MYPAGE_ASSOCIATED_USER_ROLES row per role name for the page, sent as a single
     * batch. The insert names no columns, so values go in the table's column order: page id, then
     * role. Duplicates in the list are inserted as given, and an empty list adds nothing before
     * the batch executes. Returns true on success and otherwise throws DashboardException, never
     * returning false.
     */
    public static boolean saveSelectedUserRolesForDashboard(int pageid, List<String> userroles) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String usersquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USER_ROLES VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            for (int i = 0; i < userroles.size(); i++) {
                // Both parameters are set for each entry before addBatch records that parameter
                // set.
                ps.setInt(1, pageid);
                ps.setString(2, userroles.get(i));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Batch-inserts one AM_MYPAGE_ASSOCIATED_USERS row per user id for the page, in the same way
     * as the role method. Each Long is narrowed through its string form and Integer.parseInt. An
     * id above Integer.MAX_VALUE therefore throws NumberFormatException, and a null element prints
     * as "null" and fails the same way; both end as DashboardException.
     */
    public static boolean saveSelectedUsersForDashboard(int pageid, List<Long> users) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String usersquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USERS VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            for (int i = 0; i < users.size(); i++) {
                ps.setInt(1, pageid);
                ps.setInt(2, Integer.parseInt(String.valueOf(users.get(i))));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Returns the USERID values linked to the page as strings. getUsersForDashboard tests USERID
     * strings read from the user table against this list with List.contains, so both sides must
     * share the same textual form. An unknown page gives an empty list, and errors become
     * DashboardException.
     */
    public static List<String> getSelectedUsersForDashboard(int dashboardID) throws DashboardException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> users = new ArrayList<>();
        try {
            String usersquery = "SELECT USERID FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                users.add(rs.getString("USERID"));
            }
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return users;
    }

    /**
     * Role counterpart of getSelectedUsersForDashboard, returning USERGROUP names. Callers test
     * the role from DBUtil.getUserRole against this list by exact string equality.
     */
    public static List<String> getSelectedUserRolesForDashboard(int pageid) throws DashboardException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> users = new ArrayList<>();
        try {
            String usersquery = "SELECT USERGROUP FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                users.add(rs.getString("USERGROUP"));
            }
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return users;
    }

    /**
     * Returns the WIDGETID of each widget that has a mapping row for the page, since the WHERE
     * clause filters on the mapping table's PAGEID. Errors are printed, and the list collected so
     * far, possibly empty, is returned instead of throwing.
     */
    public static List<Integer> getSelectedWidgets(int dashboardID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> selectedWidgets = new ArrayList<>();
        try {
            String query = "SELECT WIDGET.WIDGETID, WIDGET.DISPLAYNAME, WIDGET.WIDGETTYPE FROM AM_MYPAGE_WIDGETS AS WIDGET"
                    + " LEFT JOIN AM_MYPAGE_WIDGET_MAPPING AS WIDGETMAP ON WIDGET.WIDGETID = WIDGETMAP.WIDGETID WHERE WIDGETMAP.PAGEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                selectedWidgets.add(rs.getInt("WIDGETID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return selectedWidgets;
    }

    /**
     * Builds the user picker for a dashboard. Every user except 'systemadmin_enterprise' whose
     * role is a key of DashboardUtil.dashboardUserGroups goes into a DashboardUserModel keyed by
     * that role and named with the FormatUtil text for it; users with other roles are left out.
     * Within a group, users follow the query's USERID order, but the map is a HashMap, so group
     * order is not fixed. Any error, including one from the two selection lookups, is printed, and
     * the map built so far is returned.
     */
    public static Map<String, DashboardUserModel> getUsersForDashboard(ApplicationDashboardModel dashboardModel, long userID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModel> userDetails = new HashMap<>();
        List<String> selectedusers = new ArrayList<>();
        List<String> selecteduserroles = new ArrayList<>();
        try {
            selectedusers = getSelectedUsersForDashboard(dashboardModel.getId());
            selecteduserroles = getSelectedUserRolesForDashboard(dashboardModel.getId());
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                // The role is looked up once per user row and serves both as the group key and in
                // the role-selection test below.
                String userrole = DBUtil.getUserRole(username);
                if (DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModel userGroup = new DashboardUserModel();
                    DashboardUserModel.User user = new DashboardUserModel.User();
                    // The first user of a role creates the group. Later users of that role reuse
                    // the stored group, so they all accumulate in one users list, and the put
                    // below stores the same object again.
                    if (userDetails.get(userrole) != null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModel.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    // A USERID that is not numeric throws here, and the catch stops the loop,
                    // leaving only the groups read so far.
                    user.setId(Integer.parseInt(userid));
                    // User "1" and the caller's own id are both flagged as owner; with userID 7,
                    // users 1 and 7 get the flag and user 12 does not.
                    if ("1".equals(userid) || userID == Long.parseLong(userid)) {
                        user.setOwner(true);
                    }
                    if (selectedusers.contains(userid)) {
                        user.setSelected(true);
                    }
                    // Selecting a role selects the group and every user of that role, even users
                    // not listed individually. An individually selected user in an unselected role
                    // marks only that user.
                    if (selecteduserroles.contains(userrole)) {
                        user.setSelected(true);
                        userGroup.setSelected(true);
                    }
                    userGroup.getUsers().add(user);
                    userDetails.put(userrole, userGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }

    /**
     * Same grouping and selection marking as the overload taking a user id, except that only user
     * "1" is flagged as owner.
     */
    public static Map<String, DashboardUserModel> getUsersForDashboard(ApplicationDashboardModel dashboardModel) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModel> userDetails = new HashMap<>();
        List<String> selectedusers = new ArrayList<>();
        List<String> selecteduserroles = new ArrayList<>();
        try {
            selectedusers = getSelectedUsersForDashboard(dashboardModel.getId());
            selecteduserroles = getSelectedUserRolesForDashboard(dashboardModel.getId());
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                String userrole = DBUtil.getUserRole(username);
                if (DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModel userGroup = new DashboardUserModel();
                    DashboardUserModel.User user = new DashboardUserModel.User();
                    if (userDetails.get(userrole) != null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModel.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    user.setId(Integer.parseInt(userid));
                    if ("1".equals(userid)) {
                        user.setOwner(true);
                    }
                    if (selectedusers.contains(userid)) {
                        user.setSelected(true);
                    }
                    if (selecteduserroles.contains(userrole)) {
                        user.setSelected(true);
                        userGroup.setSelected(true);
                    }
                    userGroup.getUsers().add(user);
                    userDetails.put(userrole, userGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }

    /**
     * Builds the same role-keyed groups as getUsersForDashboard but reads no association rows.
     * Every included user and every group is marked selected, and user "1" is the only owner.
     * Errors are printed, and the partial map is returned.
     */
    public static Map<String, DashboardUserModel> getAssociatedUsersForDashboardIfAllUsersSelected() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModel> userDetails = new HashMap<>();
        try {
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                String userrole = DBUtil.getUserRole(username);
                if (DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModel userGroup = new DashboardUserModel();
                    DashboardUserModel.User user = new DashboardUserModel.User();
                    if (userDetails.get(userrole) != null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModel.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    user.setId(Integer.parseInt(userid));
                    if ("1".equals(userid)) {
                        user.setOwner(true);
                    }
                    user.setSelected(true);
                    userGroup.setSelected(true);
                    userGroup.getUsers().add(user);
                    userDetails.put(userrole, userGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }

    /**
     * Deletes a page and the rows tied to it one statement at a time, then its user and role
     * associations through deleteSelectedUsersForDashboard. Returns true when every statement
     * runs. The first failure stops the remaining statements and is wrapped in DashboardException.
     */
    public static boolean deleteDashboardAndMappings(int pageId) throws DashboardException {
        PreparedStatement ps = null;
        try {
            // The associated-types rows are found through both the mapping table and
            // AM_MYPAGE_WIDGETS. This delete must run before the next step removes the
            // AM_MYPAGE_WIDGETS rows, or its subquery would match nothing and those rows would
            // stay.
            String removeAssociatedTypesEntries = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID= ? AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
            ps = AMConnectionPool.getPreparedStatement(removeAssociatedTypesEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            // Each statement is closed before ps is reassigned so it is not lost. The finally
            // block closes whichever statement ps holds when the method leaves.
            AMConnectionPool.closePreparedStatement(ps);
            // This delete and the four after it find widgets through AM_MYPAGE_WIDGET_MAPPING, so
            // they must stay ahead of the mapping delete below.
            String removeMyPageWidgetEntries = "DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageWidgetEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeWidgetAttributesEntries = "DELETE FROM AM_MYPAGE_WIDGET_ATTRIBUTES WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetAttributesEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeWidgetAttributeTypeMappingEntries = "DELETE FROM AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetAttributeTypeMappingEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeWidgetMonitorsEntries = "DELETE FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetMonitorsEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeWidgetViewsEntries = "DELETE FROM AM_MYPAGE_WIDGET_FLASHVIEWS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetViewsEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            // Runs only after every widget-scoped delete above, because those subqueries need
            // these mapping rows to find the page's widgets.
            String removeWidgetMappingEntries = "DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetMappingEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeWidgetLayoutEnries = "DELETE FROM AM_MYPAGE_LAYOUT WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetLayoutEnries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeMyPageDashboardEntries = "DELETE FROM AM_DASHBOARDS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageDashboardEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeMgTemplateEntries = "DELETE FROM AM_MYPAGE_TEMPLATE_MGS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMgTemplateEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String removeMyPageEntries = "DELETE FROM AM_MYPAGES WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            // The page id is also matched as the TABID in AM_TABUSERMAPPING.
            String removemaintabentries = "DELETE FROM AM_TABUSERMAPPING WHERE TABID =?";
            ps = AMConnectionPool.getPreparedStatement(removemaintabentries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            // Association rows go last. This call catches its own errors and reports them only
            // through its boolean result.
            deleteSelectedUsersForDashboard(pageId);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Removes the page's individual user and role association rows. Errors are printed and become
     * false instead of an exception, and a failure in the first delete skips the role delete.
     * Returns true otherwise.
     */
    public static boolean deleteSelectedUsersForDashboard(int pageId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID= ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            String rolesquery = "DELETE FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID= ? ";
            ps = AMConnectionPool.getPreparedStatement(rolesquery);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Decides whether a user may see a page. A super admin, or a page whose USER_SELECTION_TYPE is
     * 1, passes at once. Page id 0 passes for admin or delegated-admin users. Otherwise a role row
     * for userrole is looked up, and only if that finds nothing is an individual user row for
     * userid checked. The role lookup applies whatever the page's selection type is. Errors are
     * printed and rethrown.
     */
    public static boolean checkDashboardAssociation(int pageid, int userid, String username, String userrole) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isassociateduser = false;
        try {
            // A page with no AM_MYPAGES row reads as selection type 0 here, so it falls through to
            // the association checks.
            int userSelectionType = getDashboardAssignedToAllUsersValue(pageid);
            if (DBUtil.isSuperAdmin(username) || userSelectionType == 1) {
                isassociateduser = true;
            } else if (pageid == 0 && (DBUtil.isAdminRole(username) || DBUtil.isDelegatedAdmin(username))) {
                isassociateduser = true;
            } else {
                String rolequery = "SELECT USERGROUP FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID= ? AND USERGROUP=?";
                ps = AMConnectionPool.getPreparedStatement(rolequery);
                ps.setInt(1, pageid);
                ps.setString(2, userrole);
                rs = AMConnectionPool.executeQuery(ps);
                if (!rs.next()) {
                    // The role statement and result set are closed before the variables are reused
                    // for the user lookup; the finally block then closes the second pair.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    String query = "SELECT USERID FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID= ? AND USERID=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, pageid);
                    ps.setInt(2, userid);
                    rs = AMConnectionPool.executeQuery(ps);
                    if (rs.next()) {
                        isassociateduser = true;
                    }
                } else {
                    isassociateduser = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isassociateduser;
    }

    /**
     * Returns the page's USER_SELECTION_TYPE, or 0 when the page does not exist; a NULL column
     * also reads as 0 through ResultSet.getInt. Errors are printed and rethrown.
     */
    public static int getDashboardAssignedToAllUsersValue(int pageid) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int toreturn = 0;
        try {
            String usersquery = "SELECT USER_SELECTION_TYPE FROM AM_MYPAGES WHERE PAGEID = ? ";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toreturn = rs.getInt("USER_SELECTION_TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    /**
     * A user can edit a page when they are super admin, or hold the admin role and
     * checkDashboardAssociation finds the page visible to them, or otherwise when checkPageOwner
     * finds they own it. A non-admin user 7 on a page whose USERID is 7 gets true from the owner
     * check. A non-admin user 8 on that page gets false even if the page is shared with them.
     */
    public static boolean checkIfDashboardEditable(int pageId, int userid) throws Exception {
        String username = DBUtil.getUserName(userid);
        boolean isAdmin = DBUtil.isAdminRole(username);
        if (DBUtil.isSuperAdmin(username) || (isAdmin && checkDashboardAssociation(pageId, userid, username, DBUtil.getUserRole(username)))) {
            return true;
        }
        return checkPageOwner(pageId, userid);
    }

    /**
     * True when AM_DEFAULT_DASHBOARDS has any row whose DASHBOARDID equals the page id. Only
     * existence is tested, and no column is read.
     */
    public static boolean checkDefaultDashboard(int pageid) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT * FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID= ? ";
        boolean isDefault = false;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDefault = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isDefault;
    }

    /**
     * Super admins count as owner of every page. Otherwise the USERID stored on the page row must
     * equal userid, and a page with no row gives false. Errors are printed and rethrown.
     */
    public static boolean checkPageOwner(int pageid, int userid) throws Exception {
        if (DBUtil.isSuperAdmin(DBUtil.getUserName(userid))) {
            return true;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT USERID FROM AM_MYPAGES WHERE PAGEID= ? ";
        int ownerid = 1;
        boolean isowner = false;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ownerid = rs.getInt("USERID");
                isowner = (ownerid == userid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isowner;
    }

    /**
     * Deletes publish-key rows for a set of users or pages, then drops the given keys from
     * DashboardUtil's cache. "userDelete" filters USERID by typeIds, optionally narrowed to one
     * PAGEID. "dashboardDelete" filters PAGEID, optionally narrowed to one USERID. A uniqueId of
     * -1 means no narrowing. Errors are printed and logged, never thrown, and in that case the
     * cache call is skipped.
     */
    public static void deletePublishKeyOnDashboard(String type, List<Integer> typeIds, int uniqueId, List<String> publishKeys) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_MYPAGE_PUBLISHKEYS WHERE ";
            switch (type) {
                case "userDelete":
                    if (uniqueId != -1) {
                        deleteQuery += "PAGEID=? AND ";
                    }
                    deleteQuery += "USERID ";
                    break;
                case "dashboardDelete":
                    if (uniqueId != -1) {
                        deleteQuery += "USERID=? AND ";
                    }
                    deleteQuery += "PAGEID ";
                    break;
            }
            // Type "userDelete", uniqueId 5 and typeIds [3, 4] give "PAGEID=? AND USERID "
            // followed by the two-placeholder IN list, bound as 5, 3, 4. With uniqueId -1, only
            // the IN list on USERID remains and binding starts with 3.
            deleteQuery += DBQueryUtil.getInPreparedStmt(typeIds.size());
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            // i counts placeholders in text order, so the optional uniqueId is bound before the id
            // list, matching where its condition was placed.
            int i = 0;
            if(uniqueId != -1) {
                ps.setInt(++i, uniqueId);
            }
            for (int id : typeIds) {
                ps.setInt(++i, id);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            DashboardUtil.deletePublishKeyCache(publishKeys);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("DashboardDAO :: deletePublishKeyOnDashboard() :: Error while executing "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads one column from AM_MYPAGE_PUBLISHKEYS as strings, chosen by selectColumnType: the
     * decoded PUBLISHID aliased PUBLISHKEY, or the distinct PAGEID or USERID values. Each map
     * entry becomes an equality test on the column named by its key, joined with AND in the map's
     * iteration order; the key notInCondition instead excludes a list of USERIDs. A null or empty
     * map selects all rows. Errors are printed and logged, and the rows read so far are returned.
     */
    public static List<String> getPublishKeysOrIds(String selectColumnType, Map<String, Object> whereConditions) {
        List<String> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectColumn = "";
            switch (selectColumnType) {
                case "PUBLISHKEY":
                    selectColumn += DBQueryUtil.decodeToString("PUBLISHID");
                    selectColumn += " as PUBLISHKEY";
                    break;
                case "PAGEID":
                    selectColumn += "DISTINCT PAGEID";
                    break;
                case "USERID":
                    selectColumn += "DISTINCT USERID";
                    break;
            }
            StringBuilder query = new StringBuilder("SELECT ")
                    .append(selectColumn)
                    .append(" FROM AM_MYPAGE_PUBLISHKEYS");
            List<Object> paramValues = new ArrayList<>();
            if (whereConditions != null && !whereConditions.isEmpty()) {
                query.append(" WHERE ");
                List<String> conditions = new ArrayList<>();
                for (Map.Entry<String, Object> entry : whereConditions.entrySet()) {
                    String column = entry.getKey();
                    Object value = entry.getValue();
                    if ("notInCondition".equalsIgnoreCase(column)) {
                        List<Integer> excludedUsers = (List<Integer>) value;
                        // An empty IN list is not valid SQL, so a missing or empty exclusion list
                        // is replaced by [1], excluding user 1; a list such as [4, 9] excludes
                        // users 4 and 9 instead.
                        if (excludedUsers == null || excludedUsers.isEmpty()) {
                            excludedUsers = new ArrayList<>();
                            excludedUsers.add(1);
                        }
                        String inCondition = DBQueryUtil.getInPreparedStmt(excludedUsers.size());
                        conditions.add("USERID NOT" + inCondition);
                        // Values are appended in the same order as their placeholders, so the
                        // binding loop below can number them 1 to n.
                        paramValues.addAll(excludedUsers);
                    } else {
                        conditions.add(column + " = ?");
                        paramValues.add(value);
                    }
                }
                // A map iterating PAGEID=12 then notInCondition=[4] yields WHERE PAGEID = ? AND
                // USERID NOT followed by a one-placeholder IN list, bound as 12 then 4.
                query.append(String.join(" AND ", conditions));
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i = 0; i < paramValues.size(); i++) {
                // setObject lets the driver choose the SQL type, since map values may be any
                // object the caller supplied.
                ps.setObject(i + 1, paramValues.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Index 1 is read because the select list has one column whose name differs by
                // mode: an alias, PAGEID or USERID.
                result.add(rs.getString(1));
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("DashboardDAO :: getPublishKeysOrIds() :: Error while executing "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Returns the page that holds the widget, taking the first mapping row if there are several.
     * The result is -1 when there is no mapping row or the query fails; a failure is only printed.
     */
    public static int getPageIdByWidgetId(int widgetId) {
        String query = "SELECT PAGEID FROM AM_MYPAGE_WIDGET_MAPPING WHERE WIDGETID = ?";
        int pageid = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                pageid = rs.getInt("PAGEID");
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pageid;
    }

    /**
     * Copies the listed AM_MYPAGES columns of one page into a map keyed by column name, each value
     * a string and possibly null. A missing page gives an empty map rather than null. Errors are
     * logged and rethrown.
     */
    public static HashMap getMyPageDetails(int pageId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, String> pageDetails = new HashMap<>();
        try {
            String query = "select * from AM_MYPAGES where PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                pageDetails.put("USERID", rs.getString("USERID"));
                pageDetails.put("PAGENAME", rs.getString("PAGENAME"));
                pageDetails.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                pageDetails.put("PAGETYPE", rs.getString("PAGETYPE"));
                pageDetails.put("NOOFCOLUMNS", rs.getString("NOOFCOLUMNS"));
                pageDetails.put("COLWIDTH_ONE", rs.getString("COLWIDTH_ONE"));
                pageDetails.put("COLWIDTH_TWO", rs.getString("COLWIDTH_TWO"));
                pageDetails.put("COLWIDTH_THREE", rs.getString("COLWIDTH_THREE"));
                pageDetails.put("COLWIDTH_FOUR", rs.getString("COLWIDTH_FOUR"));
                pageDetails.put("ALLMGSELECTED", rs.getString("ALLMGSELECTED"));
                pageDetails.put("UTILCOLUMN1", rs.getString("UTILCOLUMN1"));
                pageDetails.put("UTILCOLUMN2", rs.getString("UTILCOLUMN2"));
                pageDetails.put("UTILCOLUMN3", rs.getString("UTILCOLUMN3"));
                pageDetails.put("UTILCOLUMN4_STRING", rs.getString("UTILCOLUMN4_STRING"));
                pageDetails.put("USER_SELECTION_TYPE", rs.getString("USER_SELECTION_TYPE"));
                pageDetails.put("TIMEPERIOD", rs.getString("TIMEPERIOD"));
            }
        } catch (Exception e) {
            AMLog.debug("DashboardDao :: getMyPageDetails :: " + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pageDetails;
    }

    /**
     * Lists dashboards visible to a user, grouped by PAGETYPE. A page qualifies if the user is in
     * its association rows, if its USER_SELECTION_TYPE is 1, or if it is 2 and one of its role
     * rows matches userRole. Each entry holds "id" as a Long and "name". Errors are logged and
     * rethrown.
     */
    public static Map<String, List<Map<String, Object>>> getAvailableDashboardsForUser(long userid, String userRole) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, List<Map<String, Object>>> dashboards = new LinkedHashMap<>();
        try {
            // The left joins can repeat a page once per associated user or role row, and DISTINCT
            // collapses those repeats back to one row per page.
            String query = "SELECT DISTINCT(AM_MYPAGES.PAGEID),AM_MYPAGES.PAGETYPE,AM_MYPAGES.PAGENAME" +
                    " FROM AM_MYPAGES LEFT JOIN AM_MYPAGE_ASSOCIATED_USERS ON AM_MYPAGE_ASSOCIATED_USERS.PAGEID=AM_MYPAGES.PAGEID" +
                    " LEFT JOIN AM_MYPAGE_ASSOCIATED_USER_ROLES ON AM_MYPAGE_ASSOCIATED_USER_ROLES.PAGEID=AM_MYPAGES.PAGEID" +
                    " WHERE (AM_MYPAGE_ASSOCIATED_USERS.USERID=? OR AM_MYPAGES.USER_SELECTION_TYPE = 1 OR (AM_MYPAGES.USER_SELECTION_TYPE=2 AND " +
                    "AM_MYPAGE_ASSOCIATED_USER_ROLES.USERGROUP=?)) ORDER BY PAGENAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userid);
            ps.setString(2, userRole);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> dashboard = new HashMap<>();
                dashboard.put("id", rs.getLong("PAGEID"));
                dashboard.put("name", rs.getString("PAGENAME"));
                String pageType = rs.getString("PAGETYPE");
                // Rows arrive sorted by PAGENAME, so each type's list stays in name order, and the
                // LinkedHashMap keeps types in the order their first page appears. Pages "Alpha"
                // of type A, "Beta" of type B and "Gamma" of type A give {A: [Alpha, Gamma], B:
                // [Beta]}.
                dashboards.computeIfAbsent(pageType, k -> new ArrayList<>()).add(dashboard);
            }
        } catch (Exception e) {
            AMLog.debug("DashboardDAO :: getAvailableDashboardsForUser() :: Error: " + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dashboards;
    }
}
