/*
 * Keeps archiving and reporting state for attribute IDs across two tables: AM_ArchiverCAMConfig
 * rows are inserted or deleted, and AM_ATTRIBUTES_EXT flags are set to 1 or 0, with each update's
 * text also passed to EnterpriseUtil.addUpdateQueryToFile. Every method catches its own
 * exceptions, so callers get no failure signal.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

public class ReportCustomAttributeUtil {
    public static void addToArchiverConfig(String attributeid) {
        PreparedStatement ps = null;

        try {
            // Builds one placeholder per ID for a single row: for "5,7,9", nCopies(3,
            // "?").toString() is "[?, ?, ?]" and the substring drops the brackets. An empty string
            // splits to one empty element, and Long.parseLong then throws, which is swallowed.
            String[] attributeids = attributeid.split(",");
            String temp = Collections.nCopies(attributeids.length, "?").toString();
            temp = temp.substring(1, temp.length() - 1);
            ps = AMConnectionPool.getPreparedStatement("insert into AM_ArchiverCAMConfig values (" + temp + ")");

            for (int i = 0; i < attributeids.length; ++i) {
                ps.setLong(i + 1, Long.parseLong(attributeids[i]));
            }

            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            // insert failures are ignored
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    public static void addToArchiverConfig(List<String> attributeidsList) {
        try {
            // The joined ID text goes into the statement unchanged; the insert runs only if
            // parseLongArray returns without throwing.
            String attributeids = ReportDataUtilities.getCommaSeparatedIds(attributeidsList);
            AMSecurityUtil.parseLongArray(attributeids);
            AMConnectionPool.executeUpdateStmt("insert into AM_ArchiverCAMConfig values " + attributeids);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeFromArchiverConfig(String attributeid) {
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_ArchiverCAMConfig where ATTRIBUTEID = " + AMSecurityUtil.parseLong(attributeid));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeFromArchiverConfig(List<String> attributeidsList) {
        PreparedStatement ps = null;

        try {
            // Parameters are bound 1-based in list order; a non-numeric entry throws before
            // anything is deleted, and the statement is closed in finally either way.
            ps = AMConnectionPool.getPreparedStatement("delete from AM_ArchiverCAMConfig where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attributeidsList.size()));

            for (int i = 0; i < attributeidsList.size(); ++i) {
                ps.setLong(i + 1, Long.parseLong(attributeidsList.get(i)));
            }

            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }


    }

    public static void enableReportsInAttributesExt(String attributeids) {
        PreparedStatement ps = null;

        try {
            String[] attributeIds = attributeids.split(",");
            String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in (" + attributeids + ")";
            ps = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attributeIds.length));

            for (int i = 0; i < attributeIds.length; ++i) {
                ps.setLong(i + 1, Long.parseLong(attributeIds[i]));
            }

            AMConnectionPool.executeUpdateStmt(ps);
            EnterpriseUtil.addUpdateQueryToFile(query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Each entry goes through the single-string method, so an entry such as "3,4" is split and
     * updated in one statement, and a bad entry does not stop the rest.
     */
    public static void enableReportsInAttributesExt(List<String> attributeidsList) {
        for (String attributeid : attributeidsList) {
            enableReportsInAttributesExt(attributeid);
        }

    }

    public static void disableReportsInAttributesExt(String attributeid) {
        try {
            String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=0, REPORTS_ENABLED=0 where ATTRIBUTEID = " + AMSecurityUtil.parseLong(attributeid);
            // The same text is executed and then recorded, so the file entry is written only after
            // the update returns.
            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    public static void disableReportsInAttributesExt(List<String> attributeidsList) {
        for (String attributeid : attributeidsList) {
            disableReportsInAttributesExt(attributeid);
        }

    }
}
