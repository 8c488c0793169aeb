package com.me.apm.reports.db;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-access helpers for the report-builder tables
 * ({@code AM_REPORT_DETAILS_*}, {@code AM_PREBUILT_REPORTS}, {@code AM_REPORT_FILES_1003},
 * {@code AM_REPORT_PARAMS_*}, {@code AM_REPORT_TAGS}, {@code AM_REPORT_TAGS_MAPPING}).
 *
 * <p>These methods neither begin nor commit a transaction; that is left to the caller.
 */
public class ReportBuilderDAOUtil
{

    private ReportBuilderDAOUtil()
    {
        // Utility class - no instances.
    }

    // ------------------------------------------------------------------
    // AM_REPORT_DETAILS_* - top-level report book row.
    // ------------------------------------------------------------------

    /**
     * Creates a new editable report book (row in {@code AM_REPORT_DETAILS_{reportType}}).
     * Assumes the caller's transaction is active.
     *
     * @return the generated report id.
     */
    public static synchronized Long createReportBook(String name, String description, int reportTypeId)
            throws UserTransactionException, SQLException, NmsStorageException
    {
        return createReportBook(name, description, reportTypeId, true);
    }

    /**
     * Creates a new report book.
     * Assumes the caller's transaction is active.
     *
     * @param isEditable value stored in the {@code EDITABLE} column.
     * @return the generated report id.
     */
    public static synchronized Long createReportBook(String name, String description, int reportTypeId, boolean isEditable)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            // The new id is the current maximum plus one; if the table's maximum is 41, the new
            // book gets 42. The table name is built from reportTypeId, so each type has its own id
            // sequence.
            Long reportid = ReportUtil.getMaxID("REPORTID", "AM_REPORT_DETAILS_" + reportTypeId) + 1L;
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_REPORT_DETAILS_" + reportTypeId
                            + "(NAME,DESCRIPTION,REPORTID,EDITABLE) VALUES(?,?,?,?)");
            ps.setString(1, name);
            ps.setString(2, description);
            ps.setLong(3, reportid);
            ps.setBoolean(4, isEditable);
            AMConnectionPool.executeUpdateStmt(ps);
            return reportid;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates the display name and description of an existing report book and marks it editable.
     * Assumes the caller's transaction is active. See {@link #updateReportBook(Long, String, String, int, boolean)}.
     */
    public static void updateReportBook(Long reportid, String name, String description, int reportTypeId)
            throws UserTransactionException, SQLException, NmsStorageException
    {
        updateReportBook(reportid, name, description, reportTypeId, true);
    }

    /**
     * Updates the display name, description and the {@code EDITABLE} flag of an
     * existing report book.
     * Assumes the caller's transaction is active.
     *
     * @param isEditable value stored in the {@code EDITABLE} column.
     */
    public static void updateReportBook(Long reportid, String name, String description, int reportTypeId,
            boolean isEditable)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_REPORT_DETAILS_" + reportTypeId
                            + " SET NAME = ?, DESCRIPTION = ?,EDITABLE = ? "
                            + " WHERE REPORTID = ?");
            ps.setString(1, name);
            ps.setString(2, description);
            // Parameter indexes follow the SQL placeholders, not the order of these calls:
            // EDITABLE is the third placeholder and REPORTID the fourth.
            ps.setLong(4, reportid);
            ps.setBoolean(3, isEditable);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------
    // AM_REPORT_PARAMS_* - config / template file pointers for a report book.
    // ------------------------------------------------------------------

    /**
     * Replaces the configuration/template file pointers for a report book.
     * Assumes the caller's transaction is active. Delete-then-insert semantics.
     */
    public static void saveReportBookParams(Long reportid, String configFileName,
                                            String templateFileName, int reportTypeId)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            // The id is concatenated into the SQL text instead of bound; a null reportid yields
            // "REPORTID = null", which matches no rows.
            AMConnectionPool.executeUpdateStmt(
                    "DELETE FROM AM_REPORT_PARAMS_" + reportTypeId + " WHERE REPORTID = " + reportid);

            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_REPORT_PARAMS_" + reportTypeId
                            + "(REPORTID,KEYCOLUMN,VALUECOLUMN) VALUES(?,?,?)");

            if (configFileName != null)
            {
                ps.setLong(1, reportid);
                ps.setString(2, "CONFIGURATION_FILE_PATH");
                ps.setString(3, configFileName);
                ps.addBatch();
            }

            if (templateFileName != null)
            {
                ps.setLong(1, reportid);
                ps.setString(2, "TEMPLATE_FILE_PATH");
                ps.setString(3, templateFileName);
                ps.addBatch();
            }

            // The batch runs only when at least one row was added, since running an empty batch
            // has nothing to do.
            if (configFileName != null || templateFileName != null)
            {
                AMConnectionPool.executeBatch(ps);
            }
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------
    // AM_REPORT_FILES_1003 - files attached to a report book.
    // ------------------------------------------------------------------

    /**
     * Saves a file for a report book (after delete-by-filename, always insert).
     * Assumes the caller's transaction is active.
     */
    public static void saveReportFile(long reportid, String fileName, String fileType,
                                      String mimeType, long fileSize, byte[] fileData)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement deletePs = null;
        PreparedStatement insertPs = null;
        try
        {
            deletePs = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_REPORT_FILES_1003 WHERE REPORTID = ? AND FILE_NAME = ?");
            deletePs.setLong(1, reportid);
            deletePs.setString(2, fileName);
            AMConnectionPool.executeUpdateStmt(deletePs);

            insertPs = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_REPORT_FILES_1003"
                            + "(REPORTID,FILE_NAME,FILE_TYPE,MIME_TYPE,FILE_SIZE,FILE_DATA) VALUES(?,?,?,?,?,?)");
            insertPs.setLong(1, reportid);
            insertPs.setString(2, fileName);
            insertPs.setString(3, fileType);
            insertPs.setString(4, mimeType);
            insertPs.setLong(5, fileSize);
            insertPs.setBytes(6, fileData);
            AMConnectionPool.executeUpdateStmt(insertPs);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(deletePs);
            // Both statements are closed, including when the insert fails after the delete has
            // run.
            AMConnectionPool.closePreparedStatement(insertPs);
        }
    }

    /**
     * Deletes all rows of a given file name for a report book.
     * Assumes the caller's transaction is active. No-op when the file name is null.
     */
    public static void deleteReportFile(long reportid, String fileName)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        if (fileName == null)
        {
            return;
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_REPORT_FILES_1003 WHERE REPORTID = ? AND FILE_NAME = ?");
            ps.setLong(1, reportid);
            ps.setString(2, fileName);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------
    // AM_PREBUILT_REPORTS - mapping between a built-in default report id and
    // the user-facing report id, with a definition version number.
    // ------------------------------------------------------------------

    /**
     * Value holder for a prebuilt-report mapping row.
     */
    public static final class PrebuiltReportMapping
    {
        public final long reportId;
        public final int version;

        public PrebuiltReportMapping(long reportId, int version)
        {
            this.reportId = reportId;
            this.version = version;
        }
    }

    /**
     * Looks up an existing mapping for a prebuilt reportTypeId/defaultId pair.
     * Returns {@code null} if none exists. Does not open or commit a transaction.
     */
    public static PrebuiltReportMapping findPrebuiltReportMapping(int reportTypeId, long defaultId)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT REPORTID, VERSION FROM AM_PREBUILT_REPORTS"
                            + " WHERE REPORTTYPEID = ? AND DEFAULTID = ?");
            // reportTypeId is bound with setLong here, whereas the tag-mapping queries bind it
            // with setInt.
            ps.setLong(1, reportTypeId);
            ps.setLong(2, defaultId);
            rs = AMConnectionPool.executeQuery(ps);
            // A null result set is treated the same as no matching row.
            if (rs == null || !rs.next())
            {
                return null;
            }
            return new PrebuiltReportMapping(rs.getLong(1), rs.getInt(2));
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a prebuilt-report mapping row. Assumes the caller's transaction is active.
     */
    public static void insertPrebuiltReportMapping(int reportTypeId, long defaultId,
                                                   long reportId, int version)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_PREBUILT_REPORTS(REPORTTYPEID,DEFAULTID,REPORTID,VERSION) VALUES(?,?,?,?)");
            ps.setLong(1, reportTypeId);
            ps.setLong(2, defaultId);
            ps.setLong(3, reportId);
            ps.setInt(4, version);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates an existing prebuilt-report mapping row. Assumes the caller's transaction is active.
     */
    public static void updatePrebuiltReportMapping(int reportTypeId, long defaultId,
                                                   long reportId, int version)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_PREBUILT_REPORTS SET REPORTID = ?, VERSION = ?"
                            + " WHERE REPORTTYPEID = ? AND DEFAULTID = ?");
            ps.setLong(1, reportId);
            ps.setInt(2, version);
            ps.setLong(3, reportTypeId);
            ps.setLong(4, defaultId);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------
    // AM_REPORT_TAGS - tag definitions (shared across report types, keyed by name).
    // ------------------------------------------------------------------

    /**
     * Looks up a tag id by tag name. Returns {@code null} if no such tag exists.
     */
    public static Long findReportTagIdByName(String tagName) throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TAGID FROM AM_REPORT_TAGS WHERE TAGNAME = ?");
            ps.setString(1, tagName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs != null && rs.next())
            {
                return rs.getLong(1);
            }
            return null;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the id of the tag with the given name, creating the tag if it does not exist.
     * Assumes the caller's transaction is active. This is {@code synchronized} so that
     * two concurrent calls for the same tag cannot both see "no existing tag"
     * and then run {@code MAX(...) + 1} concurrently and insert duplicate rows.
     */
    public static synchronized Long findOrCreateReportTag(String tagName) throws SQLException, NmsStorageException, UserTransactionException
    {
        Long tagId = findReportTagIdByName(tagName);
        if (tagId != null)
        {
            return tagId;
        }
        PreparedStatement ps = null;
        try
        {
            // Tag ids are shared by all report types; if the highest TAGID is 7, the new tag gets
            // 8.
            tagId = ReportUtil.getMaxID("TAGID", "AM_REPORT_TAGS") + 1L;
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_REPORT_TAGS(TAGID,TAGNAME) VALUES(?,?)");
            ps.setLong(1, tagId);
            ps.setString(2, tagName);
            AMConnectionPool.executeUpdateStmt(ps);
            return tagId;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------
    // AM_REPORT_TAGS_MAPPING - which tags are attached to which report book.
    // ------------------------------------------------------------------

    /**
     * Returns the list of tag ids currently linked with (reportId, reportTypeId).
     */
    public static List<Long> getReportTagIds(long reportId, int reportTypeId)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        // An empty list, never null, is returned when the book has no tags.
        List<Long> tagIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT TAGID FROM AM_REPORT_TAGS_MAPPING WHERE REPORTID = ? AND REPORTTYPEID = ?");
            ps.setLong(1, reportId);
            ps.setInt(2, reportTypeId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs != null && rs.next())
            {
                tagIds.add(rs.getLong(1));
            }
            return tagIds;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes all tag mappings for a report book. Assumes the caller's transaction is active.
     */
    public static void deleteReportTagMappings(long reportId, int reportTypeId)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_REPORT_TAGS_MAPPING WHERE REPORTID = ? AND REPORTTYPEID = ?");
            ps.setLong(1, reportId);
            ps.setInt(2, reportTypeId);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a single tag mapping row. Assumes the caller's transaction is active.
     */
    public static void insertReportTagMapping(long reportId, long tagId, int reportTypeId)
            throws SQLException, NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_REPORT_TAGS_MAPPING(REPORTID,TAGID,REPORTTYPEID) VALUES(?,?,?)");
            ps.setLong(1, reportId);
            ps.setLong(2, tagId);
            ps.setInt(3, reportTypeId);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
