/*
 * Stores, locates and migrates Report Builder configuration and template files, and builds names
 * and links for generated reports. Report metadata comes from AM_REPORT_DETAILS_1003 and
 * AM_REPORT_PARAMS_1003, while file contents live in AM_REPORT_FILES_1003 keyed by report id and
 * base file name. The migration copies files found under the reportbook directory into that table
 * and rewrites each params value to the base name, so later readReportFileBytes lookups by that
 * name match. isReportAccessAvailable compares the same encoded download URL that
 * constructReportDownloadUrl produces against stored notification URLs mapped to a user.
 * generateUniqueFilePath picks an output name that does not yet exist by adding a counter.
 */
package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportBookConfigurationDTO;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.io.File;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportBuilderUtils {

    /**
     * Root of the per-report folders, laid out as root/reportbook/reportid/fileName; it has no
     * trailing separator, so callers add one before the report id.
     */
    public static final String REPORT_BOOK_CONFIG_FILE_PATH = System.getProperty("webnms.rootdir") + File.separator + "reportbook";
    /**
     * Output directory for generated reports; it ends with a separator because
     * generateUniqueFilePath appends relative names to it directly.
     */
    public static final String REPORT_BOOK_OP_FILE_PATH = System.getProperty("webnms.rootdir") + File.separator+"ReportFiles"+File.separator;
    /**
     * The URL-encoded file path is appended to this prefix, and the access check rebuilds the same
     * string to find a matching notification, so both must build it the same way.
     */
    public static final String REPORT_DOWNLOAD_URL = "/client/api/v3/reports/download?filePath=";
    public static final String REPORT_BOOK_FOLDER_NAME = "Report Builder";
    public static final String DOCX_FILE_EXTENSION = ".docx";
    public static final String XLSX_FILE_EXTENSION = ".xlsx";



    /**
     * Reads the name and description first and throws SQLException when no detail row exists. Only
     * CONFIGURATION_FILE_PATH and TEMPLATE_FILE_PATH params are used; other keys are ignored, and
     * if a key repeats, the last row read wins. A report with no such params returns a DTO whose
     * file names were never set.
     */
    public static ReportBookConfigurationDTO getReportConfigDetails(long reportBuilderId) throws SQLException {
        ReportBookConfigurationDTO reportBookConfigurationDTO;
        ResultSet rs = null;
        try {
            reportBookConfigurationDTO = new ReportBookConfigurationDTO();
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,DESCRIPTION FROM AM_REPORT_DETAILS_1003 WHERE REPORTID = " + reportBuilderId);
            if (rs.next()) {
                reportBookConfigurationDTO.setName(rs.getString("NAME"));
                reportBookConfigurationDTO.setDescription(rs.getString("DESCRIPTION"));
            } else {
                throw new SQLException("Report ID does not exist: "+reportBuilderId);
            }
            // The first result set is closed here before rs is reused; the finally block closes
            // only whichever set rs holds last.
            AMConnectionPool.closeResultSet(rs);
            rs = AMConnectionPool.executeQueryStmt("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_REPORT_PARAMS_1003 WHERE REPORTID = " + reportBuilderId);
            while (rs.next()) {
                String keyColumn = rs.getString("KEYCOLUMN");
                String valueColumn = rs.getString("VALUECOLUMN");
                if ("CONFIGURATION_FILE_PATH".equals(keyColumn)) {
                    reportBookConfigurationDTO.setConfigurationFileName(valueColumn);
                } else if ("TEMPLATE_FILE_PATH".equals(keyColumn)) {
                    reportBookConfigurationDTO.setTemplateFileName(valueColumn);
                }
            }
            return reportBookConfigurationDTO;
        } catch (Exception e) {
            e.printStackTrace();
            // The try block only throws SQLException, so this rethrow keeps the method's declared
            // checked type.
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    /**
     * A blank template name yields null because a template is optional, whereas the configuration
     * variant below has no blank check and always builds a path.
     */
    public static String getTemplateFilePath(String templateFileName, long reportBuilderId) {
        return StringUtils.isNotBlank(templateFileName)
                ? REPORT_BOOK_CONFIG_FILE_PATH + File.separator + reportBuilderId + File.separator + templateFileName
                : null;
    }

    public static String getConfigurationFilePath(String configurationFileName, long reportBuilderId) {
        return REPORT_BOOK_CONFIG_FILE_PATH + File.separator + reportBuilderId + File.separator + configurationFileName;
    }

    /**
     * Reads a report book file (configuration / template) directly from
     * the AM_REPORT_FILES_1003 table by (reportid, fileName).
     *
     * @param reportid  report book id (REPORTID column)
     * @param fileName  file base name (matched against FILE_NAME column)
     * @return file content as byte[], or null when the name is blank or no row matches
     * @throws SQLException when the DB read fails
     */
    public static byte[] readReportFileBytes(long reportid, String fileName) throws SQLException {
        // Returns before any database work, so a blank name never reaches the query.
        if (StringUtils.isBlank(fileName)) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT FILE_DATA FROM AM_REPORT_FILES_1003 WHERE REPORTID = ? AND FILE_NAME = ?");
            ps.setLong(1, reportid);
            ps.setString(2, fileName);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read; the migration deletes before inserting, which
            // keeps one row per report id and file name.
            if (rs.next()) {
                return rs.getBytes("FILE_DATA");
            }
            return null;
        } catch (Exception e) {
            AMLog.debug("Failed to read report file bytes for reportid=" + reportid + ", fileName=" + fileName, e);
            // Every failure, including an unchecked one, is logged at debug level and surfaced to
            // callers as SQLException.
            throw new SQLException("Failed to read AM_REPORT_FILES_1003", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes the AM_REPORT_FILES_1003 rows (config/template files) for the
     * given list of report book ids.
     */
    public static void deleteReportBookConfigFiles(String[] reportBuilderIds) throws SQLException {
        // A null or empty array is a no-op, which also avoids building an IN clause with no
        // placeholders.
        if(reportBuilderIds == null || reportBuilderIds.length==0){
            return;
        }
        PreparedStatement ps = null;
        try {
            // The loop binds indexes 1 to n, one per id. Each id must parse as a long; a
            // NumberFormatException is wrapped in the SQLException below.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_REPORT_FILES_1003 WHERE REPORTID "+ DBQueryUtil.getInPreparedStmt(reportBuilderIds.length));
            for(int i=0; i<reportBuilderIds.length;i++){
                ps.setLong(i+1,Long.parseLong(reportBuilderIds[i]));
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new SQLException("Failed to delete report book files from AM_REPORT_FILES_1003",e);
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Uses the current date in the JVM default time zone, formatted as four-digit year, month and
     * day joined by dashes, zero-padded.
     */
    public static String getFormattedDateForFolderName() {
        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return currentDate.format(formatter);
    }

    public static String constructReportDownloadUrl(String filePath) {
        // Adds a leading separator when absent, so on Unix "out.docx" and "/out.docx" both give
        // "/out.docx", encoded as "%2Fout.docx" after the prefix. A null path throws
        // NullPointerException.
        filePath = filePath.startsWith(File.separator) ? filePath : File.separator + filePath;
        return REPORT_DOWNLOAD_URL + URLEncoder.encode(filePath);
    }

    public static boolean isReportAccessAvailable(String filePath, long userId, String role) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // ADMIN and ENTERPRISEADMIN return true without a database lookup; every other role needs
        // a notification for this URL mapped to the user.
        if ("ADMIN".equals(role) || "ENTERPRISEADMIN".equals(role)) {
            return true;
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT um.NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_DETAILS nd inner join AM_INAPP_NOTIFICATION_USER_MAPPING um on um.NOTIFICATIONID = nd.NOTIFICATIONID and nd.URL =? and um.USERID = ?");
            // Unlike constructReportDownloadUrl, no leading separator is added here, so the caller
            // must pass the path in the form the notification URL was built from, or no row
            // matches.
            filePath = REPORT_DOWNLOAD_URL + URLEncoder.encode(filePath);
            ps.setString(1, filePath);
            ps.setLong(2, userId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            // Any failure is printed and falls through to false, so access is refused when the
            // lookup cannot run.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Treats filePath as absolute; both overloads lock on the class, so only one uniqueness search
     * runs at a time in this JVM.
     */
    public static synchronized String generateUniqueFilePath(String filePath, String format) {
        return generateUniqueFilePath(filePath, format, true);
    }
    public static synchronized String generateUniqueFilePath(String filePath, String format, boolean isAbsolutePath) {
        String extension = DOCX_FILE_EXTENSION;
        String defaultReportDirectory;
        String uniqueFilePath;
        try {
            // A format ending in "xlsx" or "excel" selects .xlsx; any other format, including
            // null, keeps .docx.
            extension = (format != null && (format.endsWith("xlsx")||format.endsWith("excel"))) ? XLSX_FILE_EXTENSION : extension;
            String basePathWithoutExtension = filePath;
            // Strips an existing .docx or .xlsx so the chosen extension replaces it, e.g. "r.docx"
            // with format "excel" becomes "r.xlsx". Any other extension is kept and the new one
            // appended: "r.pdf" becomes "r.pdf.docx".
            if (filePath.endsWith(DOCX_FILE_EXTENSION) || filePath.endsWith(XLSX_FILE_EXTENSION)) {
                int lastDotIndex = filePath.lastIndexOf('.');
                basePathWithoutExtension = filePath.substring(0, lastDotIndex);
            }

            defaultReportDirectory = "";
            // In relative mode the existence checks use the output directory, but the return value
            // is only the relative name.
            if(!isAbsolutePath){
                defaultReportDirectory = REPORT_BOOK_OP_FILE_PATH;
            }
            uniqueFilePath = basePathWithoutExtension + extension;
            File file = new File(defaultReportDirectory + uniqueFilePath);
            // reject paths that resolve elsewhere (e.g. via "..")
            if(!file.getAbsolutePath().equals(file.getCanonicalPath())){
                // The canonical form also resolves symbolic links, so a path through a link yields
                // null too; callers must handle a null result.
                return null;
            }
            if (file.exists()) {
                int counter = 1;
                // Counts up from 1 until a name is free; if "r.docx" and "r(1).docx" exist, the
                // result is "r(2).docx".
                while (true) {
                    uniqueFilePath = basePathWithoutExtension + "(" + counter + ")" + extension;
                    File newFile = new File(defaultReportDirectory + uniqueFilePath);
                    if (!newFile.exists()) {
                        break;
                    }
                    counter++;
                }
                return isAbsolutePath ? defaultReportDirectory + uniqueFilePath : uniqueFilePath;
            }
        }catch (Exception e){
            e.printStackTrace();
            // On any exception, returns the given path with a .docx or .xlsx ending ensured, with
            // no directory prefix and no uniqueness check.
            return (filePath.endsWith(DOCX_FILE_EXTENSION) || filePath.endsWith(XLSX_FILE_EXTENSION)) ? filePath : filePath+extension;
        }
        return isAbsolutePath ? defaultReportDirectory + uniqueFilePath : uniqueFilePath;
    }

    /**
     * Migration of Report Book configuration / template files from disk
     * (under {@code webnms.rootdir/reportbook/<reportid>/}) into the
     * AM_REPORT_FILES_1003 table, with the corresponding VALUECOLUMN
     * rewritten to the file's basename.
     * <p>
     * Walks AM_REPORT_PARAMS_1003 for every row whose KEYCOLUMN is
     * CONFIGURATION_FILE_PATH / TEMPLATE_FILE_PATH. For each row, opens the
     * on-disk file named by the basename of the existing VALUECOLUMN,
     * inserts a row into AM_REPORT_FILES_1003 keyed by (reportid, basename),
     * and rewrites VALUECOLUMN to the basename. The INSERT is preceded by a
     * DELETE of the same (reportid, fileName) row to avoid a PK violation
     * when a row already exists.
     * <p>
     * Per-row failures are logged and skipped so one corrupt entry cannot
     * block migration of the rest. After enumeration, the on-disk
     * reportbook directory is removed only when every row succeeded;
     * failure to remove it is only logged.
     *
     * @return number of report files migrated to DB
     */
    public static int migrateReportBookFilesToDB() {
        int migrated = 0;
        // Cleared by any row or enumeration failure, and it alone decides whether the directory on
        // disk is deleted.
        boolean allMigrated = true;
        ResultSet rs = null;
        PreparedStatement selectPs = null;
        PreparedStatement deletePs = null;
        PreparedStatement insertPs = null;
        PreparedStatement updatePs = null;
        try {
            // The four statements are prepared once and rebound for each row inside
            // migrateSingleReportFile.
            selectPs = AMConnectionPool.getPreparedStatement(
                    "SELECT REPORTID, KEYCOLUMN, VALUECOLUMN FROM AM_REPORT_PARAMS_1003 "
                            + "WHERE KEYCOLUMN IN ('CONFIGURATION_FILE_PATH','TEMPLATE_FILE_PATH') "
                            + "ORDER BY REPORTID");
            deletePs = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_REPORT_FILES_1003 WHERE REPORTID = ? AND FILE_NAME = ?");
            insertPs = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_REPORT_FILES_1003(REPORTID,FILE_NAME,FILE_TYPE,MIME_TYPE,FILE_SIZE,FILE_DATA) VALUES(?,?,?,?,?,?)");
            updatePs = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_REPORT_PARAMS_1003 SET VALUECOLUMN = ? WHERE REPORTID = ? AND KEYCOLUMN = ?");

            rs = AMConnectionPool.executeQuery(selectPs);
            while (rs.next()) {
                long reportid = rs.getLong("REPORTID");
                String keyColumn = rs.getString("KEYCOLUMN");
                String valueColumn = rs.getString("VALUECOLUMN");
                // Blank values are skipped without counting as failures.
                if (StringUtils.isBlank(valueColumn)) {
                    continue;
                }
                try {
                    // A false result, for instance when the file is missing on disk, leaves
                    // allMigrated set, so it does not stop the directory from being deleted.
                    if (migrateSingleReportFile(reportid, keyColumn, valueColumn, deletePs, insertPs, updatePs)) {
                        migrated++;
                    }
                } catch (Exception perRow) {
                    allMigrated = false;
                    AMLog.debug("Report book file migration failed for reportid=" + reportid
                            + ", key=" + keyColumn + ", value=" + valueColumn, perRow);
                }
            }
        } catch (Exception enumerationFailure) {
            // Rows handled before the enumeration failed stay migrated; only the directory cleanup
            // is prevented.
            allMigrated = false;
            AMLog.debug("Failed to enumerate AM_REPORT_PARAMS_1003 for report book file migration",
                    enumerationFailure);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
            AMConnectionPool.closePreparedStatement(deletePs);
            AMConnectionPool.closePreparedStatement(insertPs);
            AMConnectionPool.closePreparedStatement(updatePs);
        }

        // The folder is removed only when every row was migrated, so files from failed rows are
        // kept on disk.
        File reportBookDir = new File(REPORT_BOOK_CONFIG_FILE_PATH);
        if (allMigrated && reportBookDir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(reportBookDir);
            } catch (Exception cleanupFailure) {
                AMLog.debug("Failed to remove legacy report book directory: "
                        + reportBookDir.getAbsolutePath(), cleanupFailure);
            }
        }
        return migrated;
    }

    /**
     * Migrates a single (reportid, key, value) tuple. Returns true when a
     * row was moved into the DB and the VALUECOLUMN was rewritten to the
     * basename; false when the basename is blank or the on-disk file is
     * missing (in which case VALUECOLUMN is still rewritten to the basename
     * if it differs).
     */
    private static boolean migrateSingleReportFile(long reportid, String keyColumn, String valueColumn,
            PreparedStatement deletePs, PreparedStatement insertPs, PreparedStatement updatePs)
            throws Exception {
        // Keeps only the base name, so a stored full path such as "/root/reportbook/7/cfg.xml"
        // becomes "cfg.xml", and a value that is already a base name stays unchanged.
        String fileName = new File(valueColumn).getName();
        if (StringUtils.isBlank(fileName)) {
            return false;
        }

        // The source file is resolved from the report id folder and the base name, not from the
        // stored value, through the security helper for the report book folder.
        File source = AMSecurityUtil.getSecureFile(
                AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER,
                REPORT_BOOK_CONFIG_FILE_PATH + File.separator + reportid + File.separator + fileName,
                true);

        if (!source.isFile()) {
            // The value is rewritten only when it differs from the base name, so a rerun on an
            // already migrated row issues no update.
            if (!fileName.equals(valueColumn)) {
                runUpdate(updatePs, fileName, reportid, keyColumn);
            }
            return false;
        }

        byte[] data;
        try {
            data = Files.readAllBytes(source.toPath());
        } catch (Exception readFailure) {
            // A read failure becomes SQLException, so the caller marks the row failed and keeps
            // the directory on disk.
            throw new SQLException("Failed to read report book file: " + source.getAbsolutePath(), readFailure);
        }

        // Deleting the existing row first lets the migration run again without a primary key
        // violation.
        deletePs.setLong(1, reportid);
        deletePs.setString(2, fileName);
        AMConnectionPool.executeUpdateStmt(deletePs);

        // Takes the text after the last dot: "cfg.xml" gives "xml", while "README" or "name." give
        // an empty type.
        int dot = fileName.lastIndexOf('.');
        String fileType = (dot >= 0 && dot < fileName.length() - 1)
                ? fileName.substring(dot + 1) : "";
        String mimeType;
        try {
            // The guessed content type is null for unknown extensions, and null is then stored in
            // MIME_TYPE.
            mimeType = URLConnection.guessContentTypeFromName(fileName);
        } catch (Exception mimeFailure) {
            mimeType = null;
        }
        insertPs.setLong(1, reportid);
        insertPs.setString(2, fileName);
        insertPs.setString(3, fileType);
        insertPs.setString(4, mimeType);
        insertPs.setLong(5, data.length);
        insertPs.setBytes(6, data);
        AMConnectionPool.executeUpdateStmt(insertPs);

        // The update runs after the insert, so if the insert fails the param keeps its old value
        // and a later run retries this row.
        runUpdate(updatePs, fileName, reportid, keyColumn);
        return true;
    }

    /**
     * Binds the new value, report id and key, rewriting every params row for that report and key.
     */
    private static void runUpdate(PreparedStatement updatePs, String fileName, long reportid, String keyColumn)
            throws SQLException, UserTransactionException, NmsStorageException {
        updatePs.setString(1, fileName);
        updatePs.setLong(2, reportid);
        updatePs.setString(3, keyColumn);
        AMConnectionPool.executeUpdateStmt(updatePs);
    }
}
