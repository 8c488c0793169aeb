package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;

public class ReportUtil {

    /**
     * Recursively adds every regular file under sourceDir to the zip. sourceDir must end with a
     * separator, because child paths are built by plain concatenation. Entry names swap the
     * rootDir prefix for folderName plus a separator, so the archive has a single top-level
     * folder.
     */
    private static void compressDirectoryToZipfile(final String rootDir, final String sourceDir, final ZipOutputStream out, final String folderName) throws IOException, FileNotFoundException {
        final File sourceFile = new File(sourceDir);
        for (final File file : sourceFile.listFiles()) {
            if (file.isDirectory()) {
                compressDirectoryToZipfile(rootDir, String.valueOf(sourceDir) + file.getName() + File.separator, out, folderName);
            }
            else {
                // The entry is opened before the file is read. If the size check or the copy
                // fails, the entry stays in the archive with no data or partial data.
                final ZipEntry entry = new ZipEntry(String.valueOf(sourceDir.replace(rootDir, String.valueOf(folderName) + File.separator)) + file.getName());
                out.putNextEntry(entry);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(String.valueOf(sourceDir) + file.getName());
                    // 50 * 1024 * 1024 = 52,428,800 bytes. The file is rejected only when it is
                    // strictly larger than this, so a file of exactly 50MB is still copied.
                    final long MAX_FILE_SIZE = 50 * 1024 * 1024;
                    final long fileSize = file.length();
                    if (MAX_FILE_SIZE < fileSize) {
                        throw new Exception("File size exceeds maximum allowed limit of 50MB: " + fileSize + " bytes");
                    }
                    IOUtils.copy(in, out);
                }
                catch (Exception e) {
                    // Failures are only printed, so one unreadable or oversized file does not stop
                    // the rest of the directory from being zipped.
                    e.printStackTrace();
                }
                finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
    }
    
    /**
     * Builds a map from MODULENAME to a pair of (decoded KEYNAME as "password", "true"/"false"
     * enabled flag). Returns an empty map if the query fails. Duplicate module names keep the last
     * row read.
     */
    public static Map<String, AbstractMap.SimpleEntry<String, String>> getReportsExportSettings() {
        final Map<String, AbstractMap.SimpleEntry<String, String>> settings = new HashMap<String, AbstractMap.SimpleEntry<String, String>>();
        ResultSet result = null;
        AbstractMap.SimpleEntry<String, String> moduleSettings = null;
        String passStatus;
        try {
            AMConnectionPool.getInstance();
            result = AMConnectionPool.executeQueryStmt("SELECT *," + DBQueryUtil.decodeToString("KEYNAME") + " as password FROM AM_EXPORTINFO");
            while (result.next()) {
                // The boolean column can come back as "t" or "1" depending on the database. Any
                // other value, including null, counts as disabled.
                passStatus = (!"t".equals(result.getString("ENABLED")) && !"1".equals(result.getString("ENABLED"))) ? "false" : "true";
                moduleSettings = new AbstractMap.SimpleEntry<String, String>(result.getString("password"), passStatus);
                settings.put(result.getString("MODULENAME"), moduleSettings);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(result);
        }
        return settings;
    }
    
    /**
     * Resources of type DataBase keep downtime in the tabular table; everything else uses the
     * default table. A lookup error falls through to the default.
     */
    public static String getDowntimeTableForResource(final long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'DataBase' AND RESOURCEID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return "AM_Tabular_MO_DowntimeData";
            }
        }
        catch (Exception e) {
            AMLog.debug("ReportUtil::getDowntimeTableForResource():: Exception while checking resource type for resourceId=" + resourceId + " : " + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "AM_MO_DowntimeData";
    }
    
    /**
     * If reasonId is not -1, only the short description of that existing reason is updated.
     * Otherwise a new reason row is inserted and linked to the resource's downtime record.
     */
    public static int insertDowntimeNote(final String reason, int reasonId, final long resourceId, final long downtime) {
        String downtimeEqualQuery = null;
        String newupdateQuery = null;
        String SubQuery = null;
        ResultSet rsDowntime = null;
        if (reason != null) {
            final String shortMessage = FormatUtil.getTrimmedText(reason, 250, true);
            if (reasonId != -1) {
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement("update AM_DOWNTIMEREASON set SHORT_DESCRIPTION = ? where REASONID = ?");
                    ps.setString(1, shortMessage);
                    ps.setInt(2, reasonId);
                    ps.executeUpdate();
                    // Returns the given id whether or not the update succeeds.
                    return reasonId;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return reasonId;
                }
                finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            PreparedStatement ps = null;
            // The new id is taken before the insert runs. If the insert fails, the downtime row
            // still gets this id.
            final int reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values (?,?,?)");
                ps.setInt(1, reasonID);
                ps.setString(2, shortMessage);
                ps.setString(3, reason);
                ps.executeUpdate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Links the new reason to the downtime entry at exactly this timestamp. If there is
            // none, it links to the latest earlier entry for the resource.
            final String downtimeTable = getDowntimeTableForResource(resourceId);
            downtimeEqualQuery = "select DOWNTIME from " + downtimeTable + " where RESID = " + resourceId + " and DOWNTIME = " + downtime + " order by DOWNTIME desc";
            try {
                rsDowntime = AMConnectionPool.executeQueryStmt(downtimeEqualQuery);
                if (rsDowntime.next()) {
                    newupdateQuery = "update " + downtimeTable + " set REASONID = " + reasonID + " where RESID = " + resourceId + " and DOWNTIME = " + downtime;
                }
                else if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {
                    // On PostgreSQL and SQL Server, the single latest earlier row is chosen in a
                    // derived table and joined by DOWNTIME. The join matches on DOWNTIME only, not
                    // RESID.
                    SubQuery = DBQueryUtil.getTopNValues("select RESID,DOWNTIME from " + downtimeTable + " where RESID = " + resourceId + " and DOWNTIME < " + downtime + " order by DOWNTIME desc", "1");
                    AMConnectionPool.executeQueryStmt(SubQuery);
                    newupdateQuery = "update " + downtimeTable + " set REASONID = " + reasonID + " from ( " + SubQuery + ") B where " + downtimeTable + ".DOWNTIME = B.DOWNTIME";
                }
                else if (DBQueryUtil.isMysql()) {
                    // MySQL takes the row limit directly on the UPDATE statement with its ORDER
                    // BY.
                    newupdateQuery = DBQueryUtil.getTopNValues("update " + downtimeTable + " set REASONID = " + reasonID + " where RESID = " + resourceId + " and DOWNTIME < " + downtime + " order by DOWNTIME desc", "1");
                }
                AMConnectionPool.executeUpdateStmt(newupdateQuery);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSet(rsDowntime);
            }
            // Returns the caller's reasonId, which here is -1, not the newly created reasonID.
            // Callers cannot learn the new id from this value.
            return reasonId;
        }
        return reasonId;
    }
    
    public static List<Integer> unsupportedWidgets = new ArrayList<Integer>();
    public static boolean isCounterAttributesDisabled = false;
    
    /**
     * Returns the localized names of widget types on the given dashboards whose type id is in
     * unsupportedWidgets. Any failure returns an empty array.
     */
    public static JsonArray getUnSupportedWidgetTypes(final long[] dashboardIDs) {
        final JsonArray widgets = new JsonArray();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The IN list is filled from unsupportedWidgets. If that list is empty, "IN ()" is
            // invalid SQL, the query fails and an empty array is returned.
            ps = AMConnectionPool.getPreparedStatement("select distinct type.NAME from AM_MYPAGE_WIDGET_MAPPING map INNER JOIN AM_MYPAGE_WIDGETS widg ON map.WIDGETID = widg.WIDGETID AND map.PAGEID " + DBQueryUtil.getInPreparedStmt(dashboardIDs.length) + " INNER JOIN AM_MYPAGE_WIDGET_TYPES type ON type.TYPEID = widg.WIDGETTYPE AND type.TYPEID IN (" + StringUtils.join(ReportUtil.unsupportedWidgets, ",") + ") ORDER BY 1");
            // Placeholders are bound in the order of dashboardIDs, starting at index 1, matching
            // the count passed to getInPreparedStmt.
            int i = 1;
            for (final long id : dashboardIDs) {
                ps.setLong(i++, id);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                widgets.add(new JsonPrimitive(FormatUtil.getString(rs.getString(1))));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return widgets;
    }
    
    /**
     * Maps the names of the fields declared on the runtime class to their values. Fields declared
     * only in superclasses are not included, and null values are left out.
     */
    public static <T> Map<String, Object> convertToMap(final T object) throws IllegalAccessException {
        final Map<String, Object> map = new HashMap<String, Object>();
        final Class<?> clazz = object.getClass();
        for (final Field field : clazz.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                final String fieldName = field.getName();
                final Object fieldValue = field.get(object);
                if (fieldValue != null) {
                    map.put(fieldName, fieldValue);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    
    /**
     * Returns the configured value when present and non-blank. Otherwise, or if it does not parse,
     * it returns 2160.
     */
    public static long checkHourlyScheduleInterval() {
        long HourlyScheduleInterval = 2160L;
        String HrsScheduleInterval = "";
        try {
            HrsScheduleInterval = DBUtil.getGlobalConfigValue("HourlyScheduleInterval");
            if (HrsScheduleInterval != null && !HrsScheduleInterval.trim().equals("")) {
                HourlyScheduleInterval = Long.parseLong(HrsScheduleInterval);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return HourlyScheduleInterval;
    }
    
    /**
     * Same fallback rule as the hourly interval, with a default of 8760.
     */
    public static long checkDailyScheduleInterval() {
        long DailyScheduleInterval = 8760L;
        String DlyScheduleInterval = "";
        try {
            DlyScheduleInterval = DBUtil.getGlobalConfigValue("DailyScheduleInterval");
            if (DlyScheduleInterval != null && !DlyScheduleInterval.trim().equals("")) {
                DailyScheduleInterval = Long.parseLong(DlyScheduleInterval);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return DailyScheduleInterval;
    }
    
    /**
     * The config value is a period in days, and the result is in hours. For example, 30 days gives
     * 30 * 24 = 720, which is also the default.
     */
    public static long checkreplAgentHistoryScheduleInterval() {
        long replAgentHistoryScheduleInterval = 720L;
        String MaintenancePeriod = "";
        try {
            MaintenancePeriod = DBUtil.getGlobalConfigValue("replAgentHistoryMaintenancePeriod");
            if (MaintenancePeriod != null && !MaintenancePeriod.trim().equals("")) {
                replAgentHistoryScheduleInterval = Long.parseLong(MaintenancePeriod) * 24L;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return replAgentHistoryScheduleInterval;
    }
    
    /**
     * Days are converted to hours the same way, with a default of 720.
     */
    public static long checksqlJobsHistoryScheduleInterval() {
        long sqlJobsHistoryScheduleInterval = 720L;
        String MaintenancePeriod = "";
        try {
            MaintenancePeriod = DBUtil.getGlobalConfigValue("sqlJobsHistoryMaintenancePeriod");
            if (MaintenancePeriod != null && !MaintenancePeriod.trim().equals("")) {
                sqlJobsHistoryScheduleInterval = Long.parseLong(MaintenancePeriod) * 24L;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sqlJobsHistoryScheduleInterval;
    }
    
    private static Set<Integer> rumCounterAttributes = new HashSet<Integer>();
    
    /**
     * When the global flag disables counter attributes, the set is left empty and
     * isCounterAttribute always returns false. Calling this again only re-adds the same ids,
     * because the set removes duplicates.
     */
    public static void loadCounterAttributes() {
        if (DBUtil.getGlobalConfigValueasBoolean("am.reports.counterattributes.disable")) {
            ReportUtil.isCounterAttributesDisabled = true;
        }
        else {
            ReportUtil.rumCounterAttributes.add(73114);
            ReportUtil.rumCounterAttributes.add(73115);
            ReportUtil.rumCounterAttributes.add(73132);
            ReportUtil.rumCounterAttributes.add(73133);
            ReportUtil.rumCounterAttributes.add(73141);
            ReportUtil.rumCounterAttributes.add(73144);
            ReportUtil.rumCounterAttributes.add(73148);
            ReportUtil.rumCounterAttributes.add(73173);
            ReportUtil.rumCounterAttributes.add(73186);
            ReportUtil.rumCounterAttributes.add(73187);
            ReportUtil.rumCounterAttributes.add(73188);
            ReportUtil.rumCounterAttributes.add(73189);
            ReportUtil.rumCounterAttributes.add(73190);
            ReportUtil.rumCounterAttributes.add(73207);
            ReportUtil.rumCounterAttributes.add(73205);
            ReportUtil.rumCounterAttributes.add(73203);
            ReportUtil.rumCounterAttributes.add(73201);
            ReportUtil.rumCounterAttributes.add(73199);
            ReportUtil.rumCounterAttributes.add(73197);
            ReportUtil.rumCounterAttributes.add(73194);
            ReportUtil.rumCounterAttributes.add(73211);
            ReportUtil.rumCounterAttributes.add(73213);
            ReportUtil.rumCounterAttributes.add(73214);
            ReportUtil.rumCounterAttributes.add(73215);
            ReportUtil.rumCounterAttributes.add(73216);
            ReportUtil.rumCounterAttributes.add(73217);
            ReportUtil.rumCounterAttributes.add(73269);
            ReportUtil.rumCounterAttributes.add(73275);
        }
    }
    
    /**
     * Returns true only for a single numeric id that is in the loaded set. Comma-separated lists
     * always give false.
     */
    public static boolean isCounterAttribute(final String attributeID) {
        boolean isCounterAttribute = false;
        try {
            if (ReportUtil.isCounterAttributesDisabled) {
                return isCounterAttribute;
            }
            if (attributeID != null && attributeID.contains(",")) {
                return isCounterAttribute;
            }
            // A null or non-numeric id throws here. The exception is logged and false is returned.
            final int attributeid = Integer.parseInt(attributeID);
            if (!ReportUtil.rumCounterAttributes.contains(attributeid)) {
                return isCounterAttribute;
            }
            isCounterAttribute = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ReportUtil : Exception occurred while checking whether it is RUM counter attribute");
        }
        return isCounterAttribute;
    }
    
    /**
     * Calls the static method by reflection on the named class. Returns an empty string if the
     * class or call fails.
     */
    public static String parseRootCauseMsg(final String msg) {
        String parsedMessage = "";
        try {
            final String className = "com.adventnet.appmanager.fault.AMActionExecuter";
            final Class cls = Class.forName(className);
            parsedMessage = (String)Reflect.on(cls).call("parseRootCauseMsg", new Object[] { msg }).get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return parsedMessage;
    }
    
    /**
     * Returns the display name of the primary column of the attribute's script table. It falls
     * back to the cached resource type when there is no mapping, and returns an empty string when
     * the query fails.
     */
    public static String getResourceTypeNameForAttribute(final long attributeID) {
        final String resourceType = AttributesGlobalCache.getResourceType(attributeID);
        final String query = "SELECT b.DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES a INNER JOIN AM_SCRIPT_TABLES  ON a.GROUPID=AM_SCRIPT_TABLES.TABLEID AND a.ATTRIBUTEID = ? INNER JOIN AM_CAM_DC_ATTRIBUTES b ON AM_SCRIPT_TABLES.PRIMARY_COLUMN = b.ATTRIBUTENAME  AND a.GROUPID = b.GROUPID";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, attributeID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString(1);
            }
            // No script table mapping: fall back to the cached resource type
            return resourceType;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "";
    }
    
    /**
     * Builds a name of the form name_time plus an extension, with spaces replaced by underscores.
     * A blank name uses a localized default. A blank extension becomes ".xls", and a leading dot
     * is added if missing, so "pdf" becomes ".pdf".
     */
    public static String getStandardReportName(String reportName, String extension) {
        final StringBuilder reportNameBuilder = new StringBuilder();
        try {
            reportName = (StringUtils.isBlank(reportName) ? FormatUtil.getString("am.sap.work.report") : reportName.replace(' ', '_'));
            reportNameBuilder.append(reportName).append('_');
            reportNameBuilder.append(FormatUtil.getCurrentTimeForFileName());
            final String currentTime = FormatUtil.getCurrentTimeForReportName();
            // When the report-time helper returns blank, a "-HH-mm-ss" suffix from the local clock
            // is appended instead.
            if (StringUtils.isBlank(currentTime)) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("-HH-mm-ss");
                final Date curDate = new Date(System.currentTimeMillis());
                reportNameBuilder.append(dateFormat.format(curDate));
            }
            extension = (StringUtils.isBlank(extension) ? ".xls" : extension);
            extension = (extension.startsWith(".") ? extension : ("." + extension));
            reportNameBuilder.append(extension);
        }
        catch (Exception e) {
            AMLog.debug("ReportUtil::getStandardReportName()::Exception occurred while generating report name::" + e.getMessage());
        }
        return reportNameBuilder.toString();
    }
}
