/*
 * Lists monitor type names from AM_ManagedResourceType for process or service templates,
 * optionally limited to one resource group. getMonitorTypesByCategory picks the query by the
 * supportedFor value. Process queries return distinct SUBGROUP values not already in
 * AM_MONITOR_TYPES, and service queries return distinct DISPLAYNAME values of Windows, AIX and
 * Linux types. Each query is built with placeholders, bound in the same order, run through the
 * connection pool and closed in a finally block, and results come back sorted.
 */
package com.me.apm.monitortypes.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public final class APMMonitorTypesDAO {
    public static final String SUPPORTED_FOR_PROCESS = "process";
    public static final String SUPPORTED_FOR_SERVICE = "service";

    private APMMonitorTypesDAO() {
    }

    /**
     * A null category means the process query reads group SYS and the service query reads every
     * group.
     */
    public static List<String> getMonitorTypes(String supportedFor) throws Exception {
        return getMonitorTypesByCategory(null, supportedFor);
    }

    public static List<String> getMonitorTypesByCategory(String category, String supportedFor) throws Exception {
        if (SUPPORTED_FOR_SERVICE.equals(supportedFor)) {
            return getServiceMonitorTypes(category);
        }
        if (SUPPORTED_FOR_PROCESS.equals(supportedFor)) {
            return getProcessMonitorTypes(category);
        }
        // Any other value, including null, is rejected.
        throw new IllegalArgumentException("Unsupported template context: " + supportedFor);
    }

    private static List<String> getProcessMonitorTypes(String category) throws Exception {
        boolean hasCategory = category != null;
        boolean isCloud = "CLOUD".equals(Constants.getCategorytype());
        // Only the cloud edition fetches the unsupported types, so the list is null and unused
        // otherwise.
        List<String> unSupported = isCloud ? Constants.getUnSupportedAsList() : null;

        StringBuilder query = new StringBuilder(
                "select DISTINCT SUBGROUP from AM_ManagedResourceType where RESOURCEGROUP = ");
        // A null category falls back to the literal group SYS instead of a placeholder, which
        // shifts the parameter indexes below.
        query.append(hasCategory ? "?" : "'SYS'");
        query.append(" and SUBGROUP NOT IN ('Unknown','AS400/iSeries')");
        // Excludes subgroups that already have an entry in AM_MONITOR_TYPES.
        query.append(" and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES)");
        if (isCloud) {
            // One placeholder per unsupported type; the count must match the strings bound in the
            // loop below.
            query.append(" AND RESOURCETYPE").append(DBQueryUtil.getNotInPreparedStmt(unSupported.size()));
        }
        query.append(" order by SUBGROUP");

        List<String> result = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // Parameters bind in clause order: category first when present, then the unsupported
            // types.
            int idx = 1;

            if (hasCategory) {
                ps.setString(idx++, category);
            }
            if (isCloud) {
                for (String type : unSupported) {
                    ps.setString(idx++, type);
                }
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } finally {
            // Runs even when preparation or execution throws, and the exception still reaches the
            // caller.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    private static List<String> getServiceMonitorTypes(String category) throws Exception {
        boolean hasCategory = category != null;

        StringBuilder query = new StringBuilder(
                "select DISTINCT DISPLAYNAME from AM_ManagedResourceType where (SUBGROUP='Windows' OR SUBGROUP='AIX' OR SUBGROUP='Linux') and RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server')");
        if (hasCategory) {
            // With a category this is the only placeholder, so it is bound at index 1.
            query.append(" and RESOURCEGROUP = ?");
        }
        query.append(" order by DISPLAYNAME");

        List<String> result = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (hasCategory) {
                ps.setString(1, category);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }
}
