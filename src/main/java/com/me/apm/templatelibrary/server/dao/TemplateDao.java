/*
 * Runs single-purpose lookups against the template, threshold and monitor tables through the
 * shared connection pool. Each method prepares one parameterized statement, binds its arguments,
 * reads only the rows it needs, and closes the result set and statement in a finally block. That
 * cleanup runs on a normal return, an early return or an exception. A missing row gives -1, false
 * or an empty string instead of an exception, while SQL and parsing errors pass up to the caller.
 */
package com.me.apm.templatelibrary.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

public class TemplateDao {
    public static long findTemplateByName(String templateName, int templateType) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT TEMPLATEID FROM AM_PROCESS_TEMPLATE WHERE TEMPLATENAME = ? AND TEMPLATETYPE = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, templateName);
            ps.setInt(2, templateType);
            rs = AMConnectionPool.executeQuery(ps);
            // The query has no ORDER BY, so if several templates share a name and type, which ID
            // comes back depends on the database. -1 means no match.
            if (rs.next()) {
                return rs.getLong(1);
            }
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static long findThresholdIdByName(String thresholdName) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, thresholdName);
            rs = AMConnectionPool.executeQuery(ps);
            // As with templates, the first matching ID is returned and -1 means no threshold has
            // that name.
            if (rs.next()) {
                return rs.getLong(1);
            }
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static boolean templateExists(long templateId, int templateType) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT COUNT(1) FROM AM_PROCESS_TEMPLATE WHERE TEMPLATEID = ? AND TEMPLATETYPE = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, templateId);
            ps.setInt(2, templateType);
            rs = AMConnectionPool.executeQuery(ps);
            // COUNT(1) returns one row even when nothing matches, so the answer normally comes
            // from count > 0. The false below is reached only if no row comes back at all.
            if (rs.next()) {
                int count = rs.getInt(1);
                return count > 0;
            }
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static String getCommonSubgroupForMonitors(Collection<String> resIds) throws Exception {
        // A null or empty collection returns "" before any query is built or the pool is touched.
        if (resIds == null || resIds.isEmpty()) {
            return "";
        }

        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            // query to get the subgroup
            String query = "SELECT DISTINCT amrt.SUBGROUP FROM AM_ManagedObject amo, AM_ManagedResourceType amrt WHERE amo.TYPE=amrt.RESOURCETYPE AND amo.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);

            // bind resource ids
            int idx = 1;
            for (String id : resIds) {
                // Placeholders are numbered from 1 in the collection's iteration order. Each id
                // must be a numeric string; surrounding whitespace is trimmed, and anything else
                // makes Long.parseLong throw NumberFormatException, which propagates.
                ps.setLong(idx++, Long.parseLong(id.trim()));
            }

            rs = AMConnectionPool.executeQuery(ps);

            String subgroup = null;

            // if resource ids belong to more than one subgroup, return ""
            while (rs.next()) {
                String sg = rs.getString("SUBGROUP");

                // treat every Windows subgroup as Windows
                if (sg != null && sg.indexOf("Windows") != -1) {
                    sg = "Windows";
                }

                // no subgroup seen yet, so take the current one
                if (subgroup == null) {
                    subgroup = sg;
                }
                // a subgroup was seen already, so compare with the current one.
                else {
                    // if the current one is different, return ""
                    if (sg != null && !subgroup.equals(sg)) {
                        return "";
                    }
                }
            }

            // resource ids belong to only one subgroup
            return subgroup != null ? subgroup : "";

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
