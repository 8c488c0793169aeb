/*
 * Reads and writes dashboard widget data through JDBC prepared statements from AMConnectionPool:
 * widget rows, dashboard-to-widget mappings, associated monitor types and monitors, layout widths,
 * metric widget builder config, threshold config and a JSON payload column. Each method opens its
 * own statement and closes it in a finally block. updateWidgetMapping rebuilds a dashboard's
 * widgets in a fixed order: drop mappings, delete the old widgets, then create and map new ones.
 * For metric visualization widgets, deleteWidgets also runs cleanupWidgetBuilderData, which
 * removes a shared search criteria only once no builder config row still points at it. Some
 * methods throw to the caller; others log and return false, -1, null, an empty string or an empty
 * map.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.advancedsearch.dao.SearchCriteriaDAO;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorCode;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorContext;
import com.me.apm.dashboard.server.exception.WidgetBuilderException;
import com.me.apm.dashboard.server.model.DashboardModel;
import com.me.apm.dashboard.server.model.MetricVizWidgetConfig;
import com.me.apm.dashboard.server.model.ThresholdConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields. The only lock is the class monitor, taken by the two synchronized methods
 * getWidgetID and createWidget.
 */
public class WidgetDAO {

    /**
     * Starts from DBQueryUtil.getIncrementedID for the WIDGETID column. When that yields 1 on a
     * server that is not the admin server, the id is rebased to the distributed start resource id
     * plus one, so a start id of "5000" gives 5001.
     */
    public static synchronized int getWidgetID() {
        int widgetid = DBQueryUtil.getIncrementedID("WIDGETID", "AM_MYPAGE_WIDGETS");
        if (widgetid == 1 && !EnterpriseUtil.isAdminServer()) {
            try {
                // If the start id is missing or not an integer, parsing throws, the trace is
                // printed, and the id stays 1.
                widgetid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return widgetid;
    }

    /**
     * Synchronized on the class, so in-process callers cannot get an id and insert it in an
     * interleaved way; the nested getWidgetID call re-enters the same monitor.
     */
    public static synchronized int createWidget(int widgetType) {
        int widgetID = getWidgetID();
        PreparedStatement ps = null;
        try {
            String displayName = AppWidgetType.getDisplayNameByID(widgetType);
            String query = "INSERT INTO AM_MYPAGE_WIDGETS (WIDGETID, DISPLAYNAME, WIDGETTYPE) VALUES( ?, ?, ? )";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetID);
            ps.setString(2, displayName);
            ps.setInt(3, widgetType);
            // A failed insert is only printed, and the id is still returned. A caller can
            // therefore map an id that has no widget row.
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return widgetID;
    }


    /**
     * Links one widget to one page; failures are printed and not reported. updateWidgetMapping
     * calls this right after createWidget for each selected type.
     */
    public static void mapWidgets(int dashboardID, int widgetID) {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_MYPAGE_WIDGET_MAPPING (PAGEID, WIDGETID) VALUES( ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            ps.setInt(2, widgetID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Runs in two steps: first it finds which of the given ids are metric visualization widgets,
     * then it deletes every given id from AM_MYPAGE_WIDGETS. The lookup has to come first, because
     * the WIDGETTYPE it filters on is gone once the rows are deleted.
     */
    public static void deleteWidgets(List<Integer> widgetIDsTobeDeleted) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<Integer> metricVizWidgetIds = new ArrayList();
            // The IN clause gets one placeholder per id, after the type placeholder. Parameter 1
            // is the type and parameters 2..n+1 are the ids.
            ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETID FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE = ? AND WIDGETID " + DBQueryUtil.getInPreparedStmt(widgetIDsTobeDeleted.size()));
            int paramIdx = 1;
            // widget type of metric visualization widgets
            ps.setInt(paramIdx++, 5);
            for (int wid : widgetIDsTobeDeleted) {
                ps.setInt(paramIdx++, wid);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                metricVizWidgetIds.add(rs.getInt("WIDGETID"));
            }
            AMConnectionPool.closeResultSet(rs);
            // Set to null so the finally block does not close this result set a second time.
            rs = null;
            AMConnectionPool.closePreparedStatement(ps);

            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID " + DBQueryUtil.getInPreparedStmt(widgetIDsTobeDeleted.size()));
            int idCounter = 1;
            for (int i = 0; i < widgetIDsTobeDeleted.size(); i++) {
                ps.setInt(idCounter++, widgetIDsTobeDeleted.get(i).intValue());
            }
            AMConnectionPool.executeUpdateStmt(ps);

            // Builder cleanup runs only after the widget rows are deleted. Each call catches and
            // logs its own errors, so one failure does not stop the rest.
            for (int widgetId : metricVizWidgetIds) {
                cleanupWidgetBuilderData(widgetId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    } 


    /**
     * Replaces every widget on the dashboard instead of diffing. The old widget ids are collected,
     * their mapping rows are removed, the widgets are deleted, and a fresh widget is created and
     * mapped for each entry of getSelectedWidgets. Widget ids therefore change on every save, even
     * for unchanged selections.
     */
    public static void updateWidgetMapping(DashboardModel dashboardModel) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");
            ps.setInt(1, dashboardModel.getId());
            rs = AMConnectionPool.executeQuery(ps);
            List<Integer> widgetIDsTobeDeleted = new ArrayList<Integer>();
            while (rs.next()) {
                widgetIDsTobeDeleted.add(rs.getInt("WIDGETID"));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");
            ps.setInt(1, dashboardModel.getId());
            // Mappings for the page are removed before deleteWidgets. The new widgets are then
            // mapped to the same PAGEID from an empty set.
            AMConnectionPool.executeUpdateStmt(ps);
            deleteWidgets(widgetIDsTobeDeleted);
            // Each selected entry is passed to createWidget as a widget type. For selections [3,
            // 5], two new widgets are created and each is mapped to the page.
            for (int i=0; i<dashboardModel.getSelectedWidgets().size(); i++) {
                int widgetID = createWidget(dashboardModel.getSelectedWidgets().get(i));
                mapWidgets(dashboardModel.getId(), widgetID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    /**
     * Removes every associated monitor type row for the widget. Returns true on success and false
     * after logging any failure, so callers can clear before calling persistSelectedMonitorTypes.
     */
    public static boolean clearSelectedMonitorTypes(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);

            AMConnectionPool.executeUpdateStmt(ps);
            return true;
        } catch (Exception ex) {
            AMLog.logClientWidgetErr("WidgetDAO::rrorsWidget::clearSelectedMonitorTypes()::Error occurred: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Adds one (widget, resource) row to AM_MYPAGE_WIDGET_MONITORS, the same table that
     * persistWidgetMonitors fills in batches. Errors are logged and reported as false.
     */
    public static boolean persistSelectedMonitorGroupResource(int widgetId, int selectedMgId) {
        PreparedStatement ps = null;
        try {
            String insertQuery = "INSERT INTO AM_MYPAGE_WIDGET_MONITORS(WIDGETID,RESOURCEID) VALUES (?,?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setInt(1, widgetId);
            ps.setInt(2, selectedMgId);

            AMConnectionPool.executeUpdateStmt(ps);
            return true;
        } catch (Exception ex) {
            AMLog.logClientWidgetErr("WidgetDAO::persistSelectedMonitorGroupResource()::Error occurred: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns false for a null list without touching the database. An empty list runs an empty
     * batch and returns true. Rows are added to the existing ones, so a duplicate type already
     * present is inserted again unless a constraint rejects it.
     */
    public static boolean persistSelectedMonitorTypes(int widgetId, List<String> selectedMonitorTypes) {
        PreparedStatement ps = null;
        try {
            if (selectedMonitorTypes == null) {
                return false;
            }
            String insertQuery = "INSERT INTO AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) VALUES (?,?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);

            for (int i = 0; i < selectedMonitorTypes.size(); i++) {
                // The widget id is set again on each row because every addBatch takes the current
                // values of all parameters.
                ps.setInt(1,widgetId );
                ps.setString(2,selectedMonitorTypes.get(i) );
                ps.addBatch();
            }

            ps.executeBatch();
            ps.clearBatch();
            return true;
        } catch (Exception ex) {
            AMLog.logClientWidgetErr("WidgetDAO::persistSelectedMonitorTypes()::Error occurred: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Inserts a widget row that fills the other columns with fixed defaults: empty resource type
     * and URL, "-1" for monitor type and limit type, "1" for report period, 5000 for LIMIT_N and 0
     * for UTILCOLUMN1. A null description is stored as an empty string. Errors go to the caller.
     */
    public static void persistWidget(int widgetId, String displayName, String description, int widgetType)
            throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_MYPAGE_WIDGETS(WIDGETID, DISPLAYNAME, WIDGETTYPE, RESOURCETYPE, SELECTMONITORTYPE, REPORTPERIOD, LIMITTYPE, LIMIT_N, WIDGETURL, DESCRIPTION, UTILCOLUMN1) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            ps.setString(2, displayName);
            ps.setInt(3, widgetType);
            ps.setString(4, "");
            ps.setString(5, "-1");
            ps.setString(6, "1");
            ps.setString(7, "-1");
            ps.setInt(8, 5000);
            ps.setString(9, "");
            ps.setString(10, description != null ? description : "");
            ps.setInt(11, 0);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Sets the same width on every listed widget's position row in one batch. Ids with no position
     * row update nothing and raise no error.
     */
    public static void updateWidgetsPosition(List<Integer> widgetIds, int width) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_WIDGETS_POSITION SET WIDTH = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int widgetId : widgetIds) {
                ps.setInt(1, width);
                ps.setInt(2, widgetId);
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Batches several width groups into one statement. The key is the width and the value lists
     * widget ids, so {6: [1, 2], 12: [3]} produces three updates.
     */
    public static void updateWidgetsPosition(Map<Integer, List<Integer>> widthGroups) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_WIDGETS_POSITION SET WIDTH = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (Map.Entry<Integer, List<Integer>> entry : widthGroups.entrySet()) {
                int width = entry.getKey();
                for (int widgetId : entry.getValue()) {
                    ps.setInt(1, width);
                    ps.setInt(2, widgetId);
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * A null resource type becomes "" and a null time period becomes "1". updateWidgetRow instead
     * defaults the period to "H".
     */
    public static void updateWidgetTypeColumns(int widgetId, String resourceType, String timePeriod) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_WIDGETS SET RESOURCETYPE = ?, REPORTPERIOD = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType != null ? resourceType : "");
            ps.setString(2, timePeriod != null ? timePeriod : "1");
            ps.setInt(3, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    // Widget Builder Config Table Operations

    public static void insertWidgetBuilderConfig(int widgetId, String chartType, String resourceType,
                                                  String graphType, String aggregation, String timePeriod,
                                                  Long criteriaId, long metricId, String metricType, int fontSize) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_METRIC_WIDGET_BUILDER_CONFIG(WIDGET_ID, CHART_TYPE, RESOURCE_TYPE, GRAPH_TYPE, AGGREGATION, TIME_PERIOD, CRITERIA_ID, METRIC, METRIC_TYPE, FONT_SIZE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            ps.setString(2, chartType != null ? chartType : "LINE");
            ps.setString(3, resourceType != null ? resourceType : "");
            ps.setString(4, graphType);
            ps.setString(5, aggregation != null ? aggregation : "AVERAGE");
            ps.setString(6, timePeriod != null ? timePeriod : "H");
            // A null criteriaId is written as SQL NULL and not 0. fetchWidgetBuilderConfig and
            // readExistingCriteriaId rely on wasNull to tell that apart from a real id.
            if (criteriaId != null) {
                ps.setLong(7, criteriaId);
            } else {
                ps.setNull(7, Types.BIGINT);
            }
            ps.setLong(8, metricId);
            ps.setString(9, metricType);
            ps.setInt(10, fontSize);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Uses the same null defaults as the insert but leaves CRITERIA_ID untouched. A criteria
     * change must be handled apart from this update.
     */
    public static void updateWidgetBuilderConfig(int widgetId, String chartType, String resourceType,
                                                  String graphType, String aggregation, String timePeriod,
                                                  long metricId, String metricType, int fontSize) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_METRIC_WIDGET_BUILDER_CONFIG SET CHART_TYPE = ?, RESOURCE_TYPE = ?, GRAPH_TYPE = ?, AGGREGATION = ?, TIME_PERIOD = ?, METRIC = ?, METRIC_TYPE = ?, FONT_SIZE = ? WHERE WIDGET_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, chartType != null ? chartType : "LINE");
            ps.setString(2, resourceType != null ? resourceType : "");
            ps.setString(3, graphType);
            ps.setString(4, aggregation != null ? aggregation : "AVERAGE");
            ps.setString(5, timePeriod != null ? timePeriod : "H");
            ps.setLong(6, metricId);
            ps.setString(7, metricType);
            ps.setInt(8, fontSize);
            ps.setInt(9, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    // Update Widget Row Operations

    public static void updateWidgetRow(int widgetId, String displayName, String description,
                                        String resourceType, String timePeriod) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_WIDGETS SET DISPLAYNAME = ?, DESCRIPTION = ?, RESOURCETYPE = ?, REPORTPERIOD = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, displayName);
            ps.setString(2, description != null ? description : "");
            ps.setString(3, resourceType != null ? resourceType : "");
            ps.setString(4, timePeriod != null ? timePeriod : "H");
            ps.setInt(5, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // Query Operations

    public static MetricVizWidgetConfig fetchWidgetBuilderConfig(int widgetId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT WIDGET_ID, CHART_TYPE, RESOURCE_TYPE, GRAPH_TYPE, AGGREGATION, TIME_PERIOD, CRITERIA_ID, METRIC, METRIC_TYPE, FONT_SIZE FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                MetricVizWidgetConfig config = new MetricVizWidgetConfig();
                config.setChartType(rs.getString("CHART_TYPE"));
                config.setResourceType(rs.getString("RESOURCE_TYPE"));
                config.setGraphType(rs.getString("GRAPH_TYPE"));
                config.setAggregation(rs.getString("AGGREGATION"));
                config.setTimePeriod(rs.getString("TIME_PERIOD"));
                config.setMetricType(rs.getString("METRIC_TYPE"));
                config.setFontSize(rs.getInt("FONT_SIZE"));

                // Single metric → wrap in list
                long metricId = rs.getLong("METRIC");
                List<Long> metricIds = new ArrayList<>();
                metricIds.add(metricId);
                config.setMetricIds(metricIds);

                // getLong returns 0 for a SQL NULL, so wasNull is checked to leave the criteria
                // unset instead of setting it to 0.
                long criteriaId = rs.getLong("CRITERIA_ID");
                if (!rs.wasNull()) {
                    config.setCriteriaId(criteriaId);
                }
                return config;
            } else {
                throw new WidgetBuilderException(
                        new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_CONFIG_NOT_FOUND)
                                .setInfo("className", "WidgetDAO")
                                .setInfo("widgetId", widgetId)
                                .setInfo("reason", "No config found for widget " + widgetId)
                );
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // Criteria Lifecycle Operations

    public static long readExistingCriteriaId(int widgetId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CRITERIA_ID FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                long id = rs.getLong("CRITERIA_ID");
                return rs.wasNull() ? 0 : id;
            }
            return 0;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Never throws. A missing widget or any failure gives an empty map, and a found row can still
     * map either key to null.
     */
    public static Map<String, String> readWidgetMeta(int widgetId) {
        Map<String, String> properties = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT DISPLAYNAME, DESCRIPTION FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                properties.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                properties.put("DESCRIPTION", rs.getString("DESCRIPTION"));
            }
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::readWidgetMeta::Failed for widget " + widgetId + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return properties;
    }


    // Widget Monitors Table Operations

    public static void persistWidgetMonitors(int widgetId, List<Long> resourceIds) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_MYPAGE_WIDGET_MONITORS(WIDGETID, RESOURCEID) VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (Long resourceId : resourceIds) {
                ps.setInt(1, widgetId);
                ps.setLong(2, resourceId);
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns an empty list when the widget has no monitors. Query errors propagate instead of
     * being logged.
     */
    public static List<Long> readWidgetMonitors(int widgetId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> resourceIds = new ArrayList<>();
        try {
            String query = "SELECT RESOURCEID FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resourceIds.add(rs.getLong("RESOURCEID"));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceIds;
    }

    /**
     * Removes every monitor row for the widget, so callers can clear before persistWidgetMonitors
     * and replace the set.
     */
    public static void deleteWidgetMonitors(int widgetId) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteWidgetBuilderConfig(int widgetId) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The criteria id is read before the config row is deleted, because afterwards it can no
     * longer be found. The reference check runs only after the delete, so this widget's own row no
     * longer counts. Failures are logged and never thrown.
     */
    public static void cleanupWidgetBuilderData(int widgetId) {
        try {
            long criteriaId = readExistingCriteriaId(widgetId);
            deleteWidgetBuilderConfig(widgetId);
            // The criteria is kept when the id is 0 (none stored) or when any other config row
            // still uses it.
            if (criteriaId > 0 && !isCriteriaReferencedByOtherWidgets(criteriaId)) {
                try {
                    SearchCriteriaDAO.deleteCriteria(criteriaId);
                } catch (Exception e) {
                    AMLog.logClientWidgetErr("cleanupWidgetBuilderData::Failed to delete criteria "
                            + criteriaId + " for widget " + widgetId + ": " + e.getMessage());
                }
            }
            // This info line is logged even when the criteria was kept or its deletion failed
            // above.
            AMLog.logClientWidgetInfo("cleanupWidgetBuilderData::Cleaned config + criteria for widget " + widgetId);
        } catch (Exception e) {
            AMLog.logClientWidgetErr("cleanupWidgetBuilderData::Failed for widget "
                    + widgetId + ": " + e.getMessage());
        }
    }

    /**
     * Counts config rows that still use the criteria. It is only meaningful after the calling
     * widget's own row is removed, otherwise the widget counts itself. When no count row comes
     * back or the query fails it returns true, which keeps the criteria.
     */
    private static boolean isCriteriaReferencedByOtherWidgets(long criteriaId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT COUNT(*) FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE CRITERIA_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, criteriaId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
            return true;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("isCriteriaReferencedByOtherWidgets::Check failed for criteria "
                    + criteriaId + ": " + e.getMessage());
            return true;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns -1 both for an unknown widget and for a query failure.
     */
    public static int getWidgetType(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?");
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getInt("WIDGETTYPE");
            }
            return -1;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::getWidgetType::Failed for widget "
                    + widgetId + ": " + e.getMessage());
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns null when the widget has no builder config or the query fails.
     */
    public static String getWidgetChartType(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT CHART_TYPE FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?");
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString("CHART_TYPE");
            }
            return null;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::getWidgetChartType::Failed for widget "
                    + widgetId + ": " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Save JSON payload to UTILCOLUMN4 of AM_MYPAGE_WIDGETS.
     */
    public static void updateWidgetUtilColumn4(int widgetId, String json) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_WIDGETS SET UTILCOLUMN4 = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            // A null payload is stored as an empty string, which readWidgetUtilColumn4 also
            // returns for a missing value.
            ps.setString(1, json != null ? json : "");
            ps.setInt(2, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Read UTILCOLUMN4 from AM_MYPAGE_WIDGETS.
     * Returns empty string if column is null.
     */
    public static String readWidgetUtilColumn4(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT UTILCOLUMN4 FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String val = rs.getString("UTILCOLUMN4");
                return val != null ? val : "";
            }
            return "";
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::readWidgetUtilColumn4::Failed for widget " + widgetId + ": " + e.getMessage());
            return "";
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // Threshold Config Table Operations

    public static void insertThresholdConfig(int widgetId, ThresholdConfig threshold) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_MYPAGE_THRESHOLD_CONFIG(WIDGETID, CRITICAL_OPERATOR, CRITICAL_VALUE, WARNING_OPERATOR, WARNING_VALUE) VALUES(?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            ps.setString(2, threshold.getCriticalOperator());
            ps.setObject(3, threshold.getCriticalValue());
            ps.setString(4, threshold.getWarningOperator());
            ps.setObject(5, threshold.getWarningValue());
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logClientWidgetInfo("WidgetDAO::insertThresholdConfig::Inserted threshold for widget " + widgetId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates the existing row only. If the widget has no threshold row, nothing changes and no
     * error is raised.
     */
    public static void updateThresholdConfig(int widgetId, ThresholdConfig threshold) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_MYPAGE_THRESHOLD_CONFIG SET CRITICAL_OPERATOR = ?, CRITICAL_VALUE = ?, WARNING_OPERATOR = ?, WARNING_VALUE = ? WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, threshold.getCriticalOperator());
            ps.setObject(2, threshold.getCriticalValue());
            ps.setString(3, threshold.getWarningOperator());
            ps.setObject(4, threshold.getWarningValue());
            ps.setInt(5, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logClientWidgetInfo("WidgetDAO::updateThresholdConfig::Updated threshold for widget " + widgetId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the row was removed.
     */
    public static void deleteThresholdConfig(int widgetId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::deleteThresholdConfig::Failed for widget " + widgetId + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns null for a missing row and for a failure alike. Inside a found row, wasNull keeps a
     * NULL value as null, so a NULL reads as null and not as 0.0.
     */
    public static ThresholdConfig fetchThresholdConfig(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CRITICAL_OPERATOR, CRITICAL_VALUE, WARNING_OPERATOR, WARNING_VALUE FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ThresholdConfig threshold = new ThresholdConfig();
                threshold.setCriticalOperator(rs.getString("CRITICAL_OPERATOR"));
                double critVal = rs.getDouble("CRITICAL_VALUE");
                threshold.setCriticalValue(rs.wasNull() ? null : critVal);
                threshold.setWarningOperator(rs.getString("WARNING_OPERATOR"));
                double warnVal = rs.getDouble("WARNING_VALUE");
                threshold.setWarningValue(rs.wasNull() ? null : warnVal);
                return threshold;
            }
            return null;
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::fetchThresholdConfig::Failed for widget " + widgetId + ": " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * True only if at least one threshold row exists. A query failure is logged and reported as
     * false, the same as no row.
     */
    public static boolean hasThresholdConfig(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT 1 FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::hasThresholdConfig::Failed for widget " + widgetId + ": " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
