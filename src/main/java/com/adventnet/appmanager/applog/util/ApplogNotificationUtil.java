/*
 * Tracks each log type's applog storage usage against its limit and raises admin alerts only when
 * the usage band moves between clear, warning and critical. checkAndNotifyForLogType turns the
 * usage into a rounded percentage and maps it to a severity using a configurable warning
 * threshold. It compares that severity with the last one recorded for the log type, read from an
 * in-memory map or else from the WM_APPLOG_LOGS_USAGE table. When the severity differs, it sends
 * an email and an in-app notification for the new severity, then stores it in the map and the
 * table. Email needs applog properties that name an email action; the action's addresses come from
 * AM_EMAILACTION, and the HTML body is filled from a template and sent through a mailer class
 * loaded by reflection.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ApplogNotificationUtil {
    
    /**
     * Shared across threads and filled lazily: a log type's first lookup copies its stored status
     * from the table, and each severity change overwrites the entry, so a missing entry only means
     * the next lookup goes back to the database.
     */
    private static ConcurrentHashMap<Long, Integer> logTypeNotificationStatusCache = new ConcurrentHashMap<>(); // caches the last notification status per log type id.
    
    /**
     * These codes are also the integers written to LAST_NOTIFICATION_STATUS. CLEAR is the fallback
     * whenever no row exists or reading fails.
     */
    public static final int SEVERITY_CLEAR = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_CRITICAL = 2;
   
    /**
     * Used whenever the configured threshold is missing, not a number, or outside 1..99.
     */
    private static final int DEFAULT_WARNING_THRESHOLD_PERCENTAGE = 80;
    private static final String WARNING_THRESHOLD_CONFIG_KEY = "applogWarningThreshold";
    /**
     * Global config flag. When it is absent, isNotificationEnabled treats notifications as on.
     */
    private static final String NOTIFICATION_ENABLED_CONFIG_KEY = "am.applog.limit.notification.enabled";
    private static final String EMAIL_NOTIFICATION_ENABLED_KEY = "enableEmailNotification";
    private static final String ACTION_ID_CONFIG_KEY = "actionID";

    /**
     * Entry point for one usage reading. Example: 850 MB used of 1000 MB gives 85%, which is
     * WARNING under the default threshold of 80. If the stored status was CLEAR, a warning goes
     * out and WARNING is saved. A later call at 86% returns early because the band is unchanged.
     */
    public static void checkAndNotifyForLogType(Long logTypeId, String logType, long currentUsageInBytes,
            long maxUsageInBytes) {

        try {
            // Checked first, so a disabled feature touches neither the cache nor the database.
            if (!isNotificationEnabled()) {
                AMLog.logApplogAgent(
                    "ApplogNotificationUtil :: Applog limit breach notifications are disabled.");
                return;
            }

            // A null id would fail in the ConcurrentHashMap lookup. A zero or negative limit would
            // make the percentage meaningless, so both cases are rejected here.
            if (logTypeId == null || maxUsageInBytes <= 0) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: Invalid logTypeId or max usage value");
                return;
            }

            int warningThreshold = getWarningThresholdPercentage();
            // Rounds to the nearest whole percent. So 799 of 1000 becomes 80 and already counts as
            // WARNING, and 995 of 1000 becomes 100 and counts as CRITICAL. Negative usage yields a
            // negative percentage, which falls into CLEAR.
            long usagePercentage = Math.round((double) currentUsageInBytes / maxUsageInBytes * 100);

            int currentSeverity = determineSeverity(usagePercentage, warningThreshold);
            // The first call for a log type may run a database query; later calls are served from
            // the map.
            int previousSeverity = getLogTypeNotificationStatusFromCache(logTypeId);
          
            // This early return is what suppresses repeated alerts while usage stays in one band.
            if (currentSeverity == previousSeverity) {
                return;
            }

            // Fire notification only when severity level changes for this log type
                sendLogTypeNotification(logType, currentSeverity, usagePercentage, warningThreshold);
    
                // The status is saved after sending regardless of whether sending worked, because
                // the send methods catch and log their own errors. A lost alert is therefore not
                // resent while the band stays the same.
                updateLogTypeNotificationStatus(logTypeId, currentSeverity);
    
                AMLog.logApplogAgent("ApplogNotificationUtil :: Severity changed for logType: " + logType +
                        " (ID: " + logTypeId + ") from " + getSeverityName(previousSeverity) + 
                        " to " + getSeverityName(currentSeverity) + 
                        ". Usage: " + String.format("%d", usagePercentage) + "%");
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error checking notification for logType: " + logType, e);
        }
    }

    /**
     * Drops only the in-memory entry, so the next check reloads the status from the table; the
     * stored status itself is unchanged. A null id throws from ConcurrentHashMap.
     */
    public static void invalidateLogTypeNotificationCache(Long logTypeId) {
        logTypeNotificationStatusCache.remove(logTypeId);
    }

    /**
     * Two threads missing at the same time may both query the table. Each then stores the same
     * database value, so the race does not change the result.
     */
    private static int getLogTypeNotificationStatusFromCache(Long logTypeId) {
        Integer cachedStatus = logTypeNotificationStatusCache.get(logTypeId);
        if (cachedStatus != null) {
            return cachedStatus;
        }
        
        // If not in cache, query database
        int status = getLogTypeNotificationStatusFromDB(logTypeId);
        logTypeNotificationStatusCache.put(logTypeId, status);
        return status;
    }

    /**
     * A log type with no usage row starts as CLEAR, so a first reading of, say, 50% sends nothing.
     * A read error also yields CLEAR, so a high reading right after such an error is treated as a
     * change and alerts again.
     */
    private static int getLogTypeNotificationStatusFromDB(Long logTypeId) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "SELECT LAST_NOTIFICATION_STATUS FROM WM_APPLOG_LOGS_USAGE WHERE LOGTYPE_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, logTypeId);
            rs = ps.executeQuery();

            if (rs.next()) {
                // JDBC getInt returns 0 for SQL NULL, which maps to CLEAR.
                int status = rs.getInt("LAST_NOTIFICATION_STATUS");
                return status;
            } else {
                return SEVERITY_CLEAR; // Default state is CLEAR
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error reading notification status for logTypeId: " + logTypeId, e);
            return SEVERITY_CLEAR;
        } finally {
            // Runs on both the early returns and the error path, releasing the result set and
            // statement in each case.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The map is updated before the table. If the database write fails, the in-memory status still
     * suppresses repeats until the entry is invalidated.
     */
    private static void updateLogTypeNotificationStatus(Long logTypeId, int severity) {
        logTypeNotificationStatusCache.put(logTypeId, severity);
        updateLogTypeNotificationStatusInDB(logTypeId, severity);
    }

    private static void updateLogTypeNotificationStatusInDB(Long logTypeId, int severity) {
        PreparedStatement ps = null;
        
        try {
            // NOTIFICATION_TIME is stored as epoch milliseconds. The statement only updates
            // existing rows; when no row matches, nothing is inserted and the status lives only in
            // the map.
            String query = "UPDATE WM_APPLOG_LOGS_USAGE SET LAST_NOTIFICATION_STATUS = ?, NOTIFICATION_TIME = ? WHERE LOGTYPE_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, severity);
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, logTypeId);
            
            int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
            // Logs only when a row actually matched the log type id.
            if (rowsUpdated > 0) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: Updated notification status for logTypeId: " + logTypeId + " to " + getSeverityName(severity));
            }
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error updating notification status for logTypeId: " + logTypeId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Dispatches on the new severity; a value outside the three codes sends nothing. A move from
     * CRITICAL down to the warning band sends a warning, not a clear.
     */
    private static void sendLogTypeNotification(String logType, int severity, long usagePercentage,
            int warningThreshold) {
        
        switch (severity) {
            case SEVERITY_CLEAR:
                sendLogTypeClearNotification(logType, usagePercentage);
                break;
            case SEVERITY_WARNING:
                sendLogTypeWarningNotification(logType, usagePercentage, warningThreshold);
                break;
            case SEVERITY_CRITICAL:
               // Takes only the log type, because the critical message always reports a fixed 100
               // rather than the measured percentage.
               sendLimitExceededNotification(logType);
                break;
        }
    }

    /**
     * With a threshold of 80: 100 or above (including 150) is CRITICAL, 80 to 99 is WARNING, and
     * below 80 is CLEAR. The threshold is kept below 100, so the warning band is never empty.
     */
    private static int determineSeverity(long usagePercentage, int warningThreshold) {
        if (usagePercentage >= 100) {
            return SEVERITY_CRITICAL;
        } else if (usagePercentage >= warningThreshold) {
            return SEVERITY_WARNING;
        } else {
            return SEVERITY_CLEAR;
        }
    }

    /**
     * Builds a localized title and content, sends the email first, then posts an in-app notice
     * addressed to the ADMIN role. The log type, the percentage and the threshold fill the content
     * placeholders.
     */
    private static void sendLogTypeWarningNotification(String logType, long usagePercentage, int warningThreshold) {
        try {
            String title = FormatUtil.getString("am.webclient.applog.in.app.notification.logtype.title");
            String content = FormatUtil.getString("am.webclient.applog.logtype.notification.warning.content",
                    new String[] {logType, String.format("%d", usagePercentage), String.valueOf(warningThreshold)});

            // Send email alert first
            sendEmailAlert(title, content, SEVERITY_WARNING);

            // Only the warning uses this code; the critical and clear paths share the monitoring
            // code. All three use the LICENSE category and the no-link template.
            InAppNotificationCode notificationCode = InAppNotificationCode.APPLOG_LIMIT_BREACH_WARNING_NOTIFICATION;
            List<String> userRoles = new ArrayList<>();
            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            String imagePath = "/images/console_warning.gif";
            InAppNotificationDetails warningNotification = new InAppNotificationDetails();
            warningNotification.setTitle(title);
            warningNotification.setContent(content);
            warningNotification.setImagePath(imagePath);

            // The returned status is only logged; a false result does not stop the severity from
            // being saved.
            boolean notificationStatus = InAppNotificationService.notifyAPM(notificationCode,InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                      InAppNotificationUtil.InAppNotificationCategory.LICENSE,warningNotification,userRoles,0L);

            AMLog.logApplogAgent("ApplogNotificationUtil :: Warning notification sent for logType: " + logType +
                    ". Status: " + notificationStatus + ". Usage: " + String.format("%d", usagePercentage) + "%");
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error sending warning notification for logType: " + logType, e);
        }
    }

    /*
     * Sends limit exceeded in-app notification and email alert for a LogType
     */

    private static void sendLimitExceededNotification(String logType) {
        try {
            String title = FormatUtil.getString("am.webclient.applog.in.app.notification.logtype.title");
            // The content gets the literal "100" whatever the real usage is, so a reading of 130%
            // is reported the same as one of 100%.
            String content = FormatUtil.getString("am.webclient.applog.logtype.notification.critical.content",new String[] {logType, "100"});

            // Send email alert first
            sendEmailAlert(title, content, SEVERITY_CRITICAL);

            // Send in-app notification
            InAppNotificationCode notificationCode = InAppNotificationCode.APPLOG_MONITORING_NOTIFICATION;
            List<String> userRoles = new ArrayList<>();
            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            String imagePath = "/images/console_cricitical.gif";
            InAppNotificationDetails limitExceededNotification = new InAppNotificationDetails();
            limitExceededNotification.setTitle(title);
            limitExceededNotification.setContent(content);
            limitExceededNotification.setImagePath(imagePath);

            boolean notificationStatus = InAppNotificationService.notifyAPM(notificationCode,InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                    InAppNotificationUtil.InAppNotificationCategory.LICENSE,limitExceededNotification,userRoles,0L);

            AMLog.logApplogAgent("ApplogNotificationUtil :: Critical notification sent for logType: " + logType +
                    ". Status: " + notificationStatus);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error sending limit exceeded notification for logType: " + logType,e);
        }
    }

    /*
     * Sends clear in-app notification and email alert for a LogType when usage drops below warning threshold
     */
    private static void sendLogTypeClearNotification(String logType, long usagePercentage) {
        try {
            String title = FormatUtil.getString("am.webclient.applog.in.app.notification.logtype.title");
            // Unlike the critical message, this one carries the measured percentage. It is reached
            // when usage falls below the threshold from either WARNING or CRITICAL.
            String content = FormatUtil.getString("am.webclient.applog.logtype.notification.clear.content",
                    new String[] {logType, String.format("%d", usagePercentage)});
           
            // Send email alert first
            sendEmailAlert(title, content, SEVERITY_CLEAR);

            // In app clear notification
            InAppNotificationCode notificationCode = InAppNotificationCode.APPLOG_MONITORING_NOTIFICATION;
            List<String> userRoles = new ArrayList<>();
            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            String imagePath = "/images/icon_legend_clear.gif";
            InAppNotificationDetails clearNotification = new InAppNotificationDetails();
            clearNotification.setTitle(title);
            clearNotification.setContent(content);
            clearNotification.setImagePath(imagePath);

            boolean notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                    InAppNotificationUtil.InAppNotificationCategory.LICENSE, clearNotification, userRoles, 0L);

            AMLog.logApplogAgent("ApplogNotificationUtil :: Clear notification sent for logType: " + logType + ". Status: " + notificationStatus);

        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error sending clear notification for logType: " + logType, e);
        }
    }

    /**
     * Examples: "90" gives 90; "0" or "100" gives 80; "abc" throws NumberFormatException, which is
     * caught, logged, and gives 80. A missing config object or key also gives 80.
     */
    public static int getWarningThresholdPercentage() {
        try {
            Properties applogConfig = AMLuceneIndexUtil.getApplogConfig();
            if (applogConfig == null) {
                return DEFAULT_WARNING_THRESHOLD_PERCENTAGE; // Default is 80
            }
            
            String thresholdValue = applogConfig.getProperty(WARNING_THRESHOLD_CONFIG_KEY);
            if (thresholdValue == null || thresholdValue.isEmpty()) {
                return DEFAULT_WARNING_THRESHOLD_PERCENTAGE; // Default
            }
            int threshold = Integer.parseInt(thresholdValue);
            if (threshold <= 0 || threshold >= 100) {
                return DEFAULT_WARNING_THRESHOLD_PERCENTAGE; // Default if invalid value
            }
            return threshold;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error reading warning threshold config, using default: " + DEFAULT_WARNING_THRESHOLD_PERCENTAGE, e);
            return DEFAULT_WARNING_THRESHOLD_PERCENTAGE;
        }
    }

    /**
     * Notifications are opt-out: they stay on when the key is absent or reading it fails, and are
     * off only when the stored value reads as false.
     */
    public static boolean isNotificationEnabled() {
        try {
            if (!DBUtil.hasGlobalConfigValue(NOTIFICATION_ENABLED_CONFIG_KEY)) {
                return true; // If config not set, default is true
            }
            return DBUtil.getGlobalConfigValueasBoolean(NOTIFICATION_ENABLED_CONFIG_KEY);
        } catch (Exception e) {
           AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error reading notification enabled config, defaulting to true", e);
           return true;
        }
    }

    /**
     * Any other code, such as an unexpected stored value, shows up as UNKNOWN in logs and email
     * subjects.
     */
    private static String getSeverityName(int severity) {
        switch (severity) {
            case SEVERITY_CLEAR:
                return "CLEAR";
            case SEVERITY_WARNING:
                return "WARNING";
            case SEVERITY_CRITICAL:
                return "CRITICAL";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Sends email alert for log type limit breach notifications
     */
    private static void sendEmailAlert(String title, String content, int severity) {
        try {
            // Guards run in order: email enabled, a positive action id, an existing action row,
            // and non-empty from and to addresses. The first one that fails logs and returns
            // without throwing, so the in-app notice is still sent afterwards.
            if (!isEmailNotificationEnabled()) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: Email notification is disabled.");
                return;
            }
            
            Long actionId = getConfiguredActionId();
            if (actionId == null || actionId <= 0) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: No valid action ID configured for email notification.");
                return;
            }
            
            // Get email action details from database
            Hashtable<String, String> emailDetails = getEmailActionDetails(actionId);
            // getEmailActionDetails never returns null. It returns an empty table when no row is
            // found or the query fails, so the isEmpty check covers both.
            if (emailDetails == null || emailDetails.isEmpty()) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: Email action details not found for actionId: " + actionId);
                return;
            }
            
            String fromAddress = emailDetails.get("FROMADDRESS");
            String toAddress = emailDetails.get("TOADDRESS");
            // For example, the subject becomes "<title> - WARNING".
            String subject = title + " - " + getSeverityName(severity);
            
            // Hashtable rejects null values, so a NULL address column aborts the copy partway
            // through. The address that was never stored reads back as null here and is rejected.
            if (fromAddress == null || toAddress == null || 
                fromAddress.isEmpty() || toAddress.isEmpty()) {
                AMLog.logApplogAgent("ApplogNotificationUtil :: Invalid email addresses in action configuration.");
                return;
            }
            
            // Build HTML email body
            String htmlBody = buildEmailBody(title, content, severity);
            
            // Send email
            sendMail(fromAddress, toAddress, subject, htmlBody);
            
            AMLog.logApplogAgent("ApplogNotificationUtil :: Email alert sent successfully. Subject : " + subject);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error sending email alert", e);
        }
    }
    
    /**
     * Check if email notification is enabled in configuration
     */
    private static boolean isEmailNotificationEnabled() {
        try {
            // Email is opt-in, unlike the global notification flag. It is on only for "true" in
            // any case or "1"; a missing config object or key means off.
            Properties applogConfig = AMLuceneIndexUtil.getApplogConfig();
            if (applogConfig == null) {
                return false;
            }
            
            String enableEmail = applogConfig.getProperty(EMAIL_NOTIFICATION_ENABLED_KEY);
            return "true".equalsIgnoreCase(enableEmail) || "1".equals(enableEmail);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error checking email notification enabled status", e);
            return false;
        }
    }
    
    /**
     * Get configured email action ID from applog configuration
     */
    private static Long getConfiguredActionId() {
        try {
            // Empty, missing or "-1" means no action. A non-numeric value throws, is caught, and
            // also yields null. Zero and negative numbers pass here but are rejected by the
            // caller's <= 0 check.
            Properties applogConfig = AMLuceneIndexUtil.getApplogConfig();
            if (applogConfig == null) {
                return null;
            }
            
            String actionIdStr = applogConfig.getProperty(ACTION_ID_CONFIG_KEY);
            if (actionIdStr == null || actionIdStr.isEmpty() || "-1".equals(actionIdStr)) {
                return null;
            }
            
            return Long.parseLong(actionIdStr);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error getting configured action ID", e);
            return null;
        }
    }
    
    /**
     * Get email action details from database
     */
    private static Hashtable<String, String> getEmailActionDetails(Long actionId) {
        Hashtable<String, String> emailDetails = new Hashtable<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // Only the first matching row is copied. Its columns are stored under keys equal to
            // the column names.
            String query = "SELECT FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE FROM AM_EMAILACTION WHERE ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, actionId);
            rs = ps.executeQuery();
            
            if (rs.next()) {
                emailDetails.put("FROMADDRESS", rs.getString("FROMADDRESS"));
                emailDetails.put("TOADDRESS", rs.getString("TOADDRESS"));
                emailDetails.put("SUBJECT", rs.getString("SUBJECT"));
                emailDetails.put("MESSAGE", rs.getString("MESSAGE"));
            }
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error getting email action details for actionId: " + actionId, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        
        return emailDetails;
    }
    
    /**
     * Build HTML email body using the SchedulerMail.html template
     */
    private static String buildEmailBody(String title, String content, int severity) {
        try {
            
            // The template path is relative to the process working directory. If reading it or any
            // later step throws, the catch block returns a minimal HTML page instead.
            String htmlmess = FormatUtil.getContentsAsString("./conf/SchedulerMail.html");
            
            String severityColor = getSeverityColor(severity);
            String severityName = getSeverityName(severity);
            
            // An unset webserver.port defaults to "0", which is taken to mean HTTPS only, so
            // ssl.port supplies the port. For example, with webserver.port unset and ssl.port set
            // to 8443, the protocol becomes https and the port 8443.
            String port = System.getProperty("webserver.port", "0");
            boolean isHTTPS = false;
            String protocol = "http";
            if ("0".equals(port)) {
                    protocol = "https";
                    isHTTPS = true;
                    port = System.getProperty("ssl.port");
            }
            
            String host = AppManagerInetAddress.getInstance().getLocalHostName();
            String timeFormatted = new Date().toString();
            
            // Each replacement works on the previous result, so the template's placeholders are
            // filled in one pass down the chain. A placeholder missing from the template is simply
            // left out.
            String fline = FormatUtil.findReplace(htmlmess, "~topheading~", FormatUtil.getString("am.webclient.managermail.schedulemail.topheading.text"));
            String mailheading = FormatUtil.findReplace(fline, "~Name~", FormatUtil.getString("am.webclient.applog.email.alert.title"));
            
            String startmail = FormatUtil.findReplace(mailheading, "~source~", title);
            
            String attr = FormatUtil.findReplace(startmail, "~Report~", FormatUtil.getString("am.webclient.applog.email.alert.severity"));
            String messa = FormatUtil.findReplace(attr, "~attribute~", "<font color='" + severityColor + "'><b>" + severityName + "</b></font>");
            
            String schper = FormatUtil.findReplace(messa, "~Period~", FormatUtil.getString("am.webclient.applog.email.alert.message"));
           
            String schmess = FormatUtil.findReplace(schper, "~message~", content);
            String schgen = FormatUtil.findReplace(schmess, "~Time~", FormatUtil.getString("am.webclient.applog.email.alert.time"));
            String genat = FormatUtil.findReplace(schgen, "~date~", timeFormatted);

            // The table and user-info sections are blanked because this alert has no tabular data
            // or user details.
            String mytab = FormatUtil.findReplace(genat, "~mytable~", "");
            String user = FormatUtil.findReplace(mytab, "~userinfo~", "");
            String addinfo = FormatUtil.findReplace(user, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
            String repby = FormatUtil.findReplace(addinfo, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
           
            String protocolFilled = FormatUtil.findReplace(repby, "~protocol~", protocol);
            String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", host);
            String nameFilled = null;
            // The rebranded product name is used only when the OEM flag is exactly "true";
            // otherwise the default product name is used.
            if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
                nameFilled = FormatUtil.findReplace(hostFilled, "~product name~", OEMUtil.getOEMString("rebrand.product.name"));
            } else {
                nameFilled = FormatUtil.findReplace(hostFilled, "~product name~", OEMUtil.getOEMString("product.name"));
            }
            String portFilled = FormatUtil.findReplace(nameFilled, "~port~", port);
            // Under HTTPS, every literal "http:" in the body is rewritten, including links
            // hard-coded in the template outside ~protocol~. Existing "https:" text does not
            // contain "http:", so it is left as is.
            if(isHTTPS) {
                portFilled = FormatUtil.findReplace(portFilled, "http:", "https:");
            }
            
            return portFilled;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error building email body", e);
            // The fallback embeds the title and content directly, without the template.
            return "<html><body><h3>" + title + "</h3><p>" + content + "</p></body></html>";
        }
    }
    
    /**
     * Get severity color for email alerts
     */
    private static String getSeverityColor(int severity) {
        // This color styles the severity name in the email body's attribute cell.
        switch (severity) {
            case SEVERITY_CRITICAL:
                return "#CC0000";
            case SEVERITY_WARNING:
                return "#FF9900";
            case SEVERITY_CLEAR:
                return "#009900";
            default:
                return "#666666";
        }
    }
    
    /**
     * Sends Mail through SmtpMailer, loaded by reflection
     */
    private static void sendMail(String fromAddress, String toAddress, String subject, String htmlBody) {
        try {

            // The mailer is resolved by name at run time. If the class or method is missing, the
            // reflective exception is caught and logged, and no email is sent.
            Class<?> mailerClass = Class.forName("com.adventnet.appmanager.fault.SmtpMailer");

            // Create mailer: SmtpMailer(from, to, "", subject)
            Constructor<?> constructor = mailerClass.getConstructor(
                String.class, String.class, String.class, String.class);
            // The constructor receives the from and to addresses, an empty third string, and the
            // subject.
            Object mailer = constructor.newInstance(fromAddress, toAddress, "", subject);

            // Get and invoke sendMessage(String, String, String) with the HTML body as last argument
            Method sendMsg = mailerClass.getMethod("sendMessage", String.class, String.class, String.class);
            // The HTML body is passed as the last argument of sendMessage, and the returned string
            // is only logged.
            String result = (String) sendMsg.invoke(mailer, "", null, htmlBody);
            
            AMLog.logApplogAgent("ApplogNotificationUtil :: Mail send result: " + result);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogNotificationUtil :: Error sending mail to " + toAddress, e);
        }
    }
}
