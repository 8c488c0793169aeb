/*
 * Reads and writes saved view filters, which are looked up by name in AM_VIEW_FILTERS and own rows
 * in two child tables: a list of monitor rows and one row of boolean element flags. Read methods
 * join the child table to AM_VIEW_FILTERS on FILTERID, so callers pass only the filter name. Save
 * methods work by id, either passed in or resolved with getFilterId, and replace the stored data
 * by deleting all rows for that id before inserting the new ones. Every method takes its statement
 * from AMConnectionPool and closes it in finally. Any exception is printed and rethrown as a
 * FilterException whose error code carries the name or id.
 */
package com.me.apm.core.filters.common.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.core.filters.common.FilterException;
import com.me.apm.core.filters.common.dto.FilterElementDTO;
import com.me.apm.core.filters.common.dto.ViewFilterMonitorDTO;
import com.me.apm.core.filters.common.model.FilterAttributes;
import com.me.apm.core.filters.common.model.Severity;
import com.me.apm.core.filters.common.response.FilterErrorCode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ViewFiltersDAO {

    /**
     * A name with no matching row returns -1 rather than throwing. Only the first matching row is
     * read. Any failure, not just a missing name, is reported as FILTER_NOT_FOUND.
     */
    public int getFilterId(String filterName) {
        int filterId = -1;
        String query = "SELECT FILTERID FROM AM_VIEW_FILTERS WHERE FILTERNAME = ? ";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, filterName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                filterId = rs.getInt("FILTERID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_NOT_FOUND.setInfo("filterName", filterName), ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filterId;
    }

    /**
     * Each joined row becomes one DTO holding FILTERID, TYPE and RESOURCEID. An unknown name or a
     * filter with no monitors gives an empty list, not null.
     */
    public List<ViewFilterMonitorDTO> getMonitorFilter(String filterName) {
        List<ViewFilterMonitorDTO> monitorFilters = new ArrayList<ViewFilterMonitorDTO>();
        String query = "SELECT FM.* from AM_VIEW_FILTERS_MONITOR FM, AM_VIEW_FILTERS VF WHERE FM.FILTERID = VF.FILTERID AND VF.FILTERNAME= ?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, filterName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ViewFilterMonitorDTO filterMonitor = new ViewFilterMonitorDTO();
                filterMonitor.setFilterId(rs.getInt("FILTERID"));
                filterMonitor.setType(rs.getInt("TYPE"));
                filterMonitor.setResourceId(rs.getLong("RESOURCEID"));
                monitorFilters.add(filterMonitor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_NOT_FOUND.setInfo("filterName", filterName), ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorFilters;
    }

    /**
     * Replaces the monitor set for filterId: existing rows are deleted first, so an empty list
     * just clears the filter. The delete and the inserts run as separate statements.
     */
    public void saveMonitorFilter(int filterId, List<ViewFilterMonitorDTO> monitorFilters) {
        deleteMonitorFilter(filterId);
        PreparedStatement insertPs = null;
        // There is no column list, so the three parameters fill the table's columns in declared
        // order.
        String insertQuery = "INSERT INTO AM_VIEW_FILTERS_MONITOR VALUES (?, ?, ?)";
        try {
            int count = 0;
            insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
            for (ViewFilterMonitorDTO monitorFilter : monitorFilters) {
                insertPs.setInt(1, filterId);
                insertPs.setInt(2, monitorFilter.getType());
                insertPs.setLong(3, monitorFilter.getResourceId());
                insertPs.addBatch();
                count++;
                // flush every 100 rows and once at the end
                if (count % 100 == 0 || count == monitorFilters.size()) {
                    AMConnectionPool.executeBatch(insertPs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_NOT_SAVED.setInfo("filterName", filterId), ex);
        } finally {
            AMConnectionPool.closePreparedStatement(insertPs);
        }
    }

    /**
     * Removes every monitor row for the id. saveMonitorFilter calls this before inserting.
     */
    public void deleteMonitorFilter(int filterId) {
        String deleteQuery = "DELETE FROM AM_VIEW_FILTERS_MONITOR WHERE FILTERID = ?";
        PreparedStatement deletePs = null;
        try {
            deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
            deletePs.setInt(1, filterId);
            AMConnectionPool.executeUpdateStmt(deletePs);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_NOT_DELETED.setInfo("filterId", filterId), ex);
        } finally {
            AMConnectionPool.closePreparedStatement(deletePs);
        }
    }

    /**
     * Only the first joined row is used. If none matches, the returned DTO has allMonitors false
     * and null attributes and severity, because the no-argument constructor sets nothing.
     */
    public FilterElementDTO getFilterElement(String filterName) {
        FilterElementDTO filterElement = new FilterElementDTO();
        String query = "SELECT FE.* FROM AM_VIEW_FILTER_ELEMENTS FE, AM_VIEW_FILTERS VF WHERE FE.FILTERID = VF.FILTERID AND VF.FILTERNAME = ?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, filterName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                filterElement.setAllMonitors(rs.getBoolean("ALL_MONITORS"));

                FilterAttributes attributes = new FilterAttributes();
                attributes.setAvailability(rs.getBoolean("ATTRIBUTES_AVAILABILITY"));
                attributes.setHealth(rs.getBoolean("ATTRIBUTES_HEALTH"));
                attributes.setOthers(rs.getBoolean("ATTRIBUTES_OTHERS"));
                filterElement.setAttributes(attributes);

                Severity severity = new Severity();
                severity.setCritical(rs.getBoolean("SEVERITY_CRITICAL"));
                severity.setClear(rs.getBoolean("SEVERITY_CLEAR"));
                severity.setWarning(rs.getBoolean("SEVERITY_WARNING"));
                severity.setUnknown(rs.getBoolean("SEVERITY_UNKNOWN"));
                filterElement.setSeverity(severity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_ELEMENT_NOT_FOUND.setInfo("filterName", filterName), ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filterElement;
    }

    /**
     * The id is resolved by name first, so an unknown name gives -1, which is then used for both
     * the delete and the insert. The DTO's attributes and severity must be non-null, since their
     * getters are dereferenced directly.
     */
    public void saveFilterElement(String filterName, FilterElementDTO filterElement) {
        int filterId = getFilterId(filterName);
        deleteFilterElement(filterId);
        String query = "INSERT INTO AM_VIEW_FILTER_ELEMENTS (FILTERID, ALL_MONITORS, ATTRIBUTES_HEALTH, ATTRIBUTES_AVAILABILITY, ATTRIBUTES_OTHERS, SEVERITY_CRITICAL, SEVERITY_WARNING, SEVERITY_CLEAR, SEVERITY_UNKNOWN) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, filterId);
            ps.setBoolean(2, filterElement.isAllMonitors());

            // Parameter positions follow the explicit column list above, which puts HEALTH before
            // AVAILABILITY and WARNING before CLEAR, unlike the order getFilterElement reads them.
            ps.setBoolean(3, filterElement.getAttributes().getHealth());
            ps.setBoolean(4, filterElement.getAttributes().getAvailability());
            ps.setBoolean(5, filterElement.getAttributes().getOthers());

            ps.setBoolean(6, filterElement.getSeverity().getCritical());
            ps.setBoolean(7, filterElement.getSeverity().getWarning());
            ps.setBoolean(8, filterElement.getSeverity().getClear());
            ps.setBoolean(9, filterElement.getSeverity().getUnknown());

            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_ELEMENT_NOT_SAVED.setInfo("filterName", filterName), ex);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Clears the single element row kept per filter so that saveFilterElement's insert replaces it
     * rather than adding a second row.
     */
    public void deleteFilterElement(int filterId) {
        String deleteQuery = "DELETE FROM AM_VIEW_FILTER_ELEMENTS WHERE FILTERID = ?";
        PreparedStatement deletePs = null;
        try {
            deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
            deletePs.setInt(1, filterId);
            AMConnectionPool.executeUpdateStmt(deletePs);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FilterException(FilterErrorCode.FILTER_ELEMENT_NOT_DELETED.setInfo("filter", filterId), ex);
        } finally {
            AMConnectionPool.closePreparedStatement(deletePs);
        }
    }


}
