/*
 * Reads and writes the in-app notification tables through prepared statements from
 * AMConnectionPool. The tables hold a header row per notification, a details row with its title,
 * url, image and content, role and user-id mappings that decide who sees it, and per-user
 * operation rows with read, deleted and turned-off flags. The notification id comes from the
 * caller rather than being generated here, and the header, details and mapping inserts are
 * separate statements, each opening and closing its own statement. The read side joins headers to
 * the role-or-user mappings and left-joins the calling user's operation row, so a notification
 * with no operation row counts as unread and not deleted. Marking read or deleted updates that
 * row, or inserts one when none exists yet. Most readers, the deletes and the flag updaters log
 * failures and return empty, false or -1, while the inserts, the header, detail and role-mapping
 * updates and getMaxNotificationID rethrow them.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserOperation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so the instance methods behave the same on any new instance; static and
 * instance methods share only the connection pool and the table layout.
 */
public class InAppNotificationDAO {

    public InAppNotificationDAO() {}

    /**
     * Builds the notification list for one user and groups it by CATEGORY: each row becomes a map
     * of string values and is appended to the list for its category, so within a category the
     * order follows CREATEDTIME descending. On a query failure the error is logged and whatever
     * was grouped before it is returned, which may be an empty map.
     */
    public Map<Integer, List<Map<String, String>>> getInAppUserNotifications(String userRole, long userId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, String>> notifications = new ArrayList<>();
        Map<Integer, List<Map<String, String>>> notificationsMap = new HashMap<>();
        try {
            StringBuilder query = new StringBuilder();
            // The CASE turns a missing operation row (NULL ISREAD after the left join) into 0, so
            // notifications the user never touched read as unread.
            query.append("SELECT A.NOTIFICATIONID, A.NOTIFICATION_CODE, A.CATEGORY, A.UI_TEMPLATE, A.CREATEDTIME, B.TITLE, B.IMAGEPATH, B.URL, B.CONTENT, CASE WHEN D.ISREAD IS NULL THEN 0 ELSE D.ISREAD END AS ISREAD ");
            query.append("FROM AM_INAPP_NOTIFICATION AS A ");
            query.append("INNER JOIN AM_INAPP_NOTIFICATION_DETAILS AS B ON A.NOTIFICATIONID = B.NOTIFICATIONID ");
            // UNION removes duplicate ids, so a notification mapped both to the user's role and to
            // the user id is joined once and not listed twice.
            query.append("INNER JOIN (select NOTIFICATIONID  from AM_INAPP_NOTIFICATION_USERROLE_MAPPING WHERE USERGROUP = ? UNION SELECT  NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE USERID = ?) C ON A.NOTIFICATIONID = C.NOTIFICATIONID ");
            // The user id test sits in the ON clause rather than in WHERE so that notifications
            // with no operation row for this user survive the left join; the WHERE then drops only
            // those the user marked deleted.
            query.append("LEFT JOIN AM_INAPP_NOTIFICATION_USER_OPERATION AS D ON A.NOTIFICATIONID = D.NOTIFICATIONID AND D.USERID = ? WHERE (D.ISDELETED != 1 or D.ISDELETED IS NULL) ORDER BY CREATEDTIME DESC");
            String notificationQuery = DBQueryUtil.getTopNValues(query.toString(), 100);
            ps = AMConnectionPool.getPreparedStatement(notificationQuery);
            // Placeholders bind in text order: 1 is the role in the role mapping subquery, 2 the
            // user id in the user mapping subquery, 3 the user id in the left join.
            ps.setString(1, userRole);
            ps.setLong(2, userId);
            ps.setLong(3, userId);
            // The logged query text holds placeholders only; the bound user id and role are logged
            // on the next line.
            AMLog.info("InAppNotificationDAO::getInAppUserNotifications::Query is " + notificationQuery);
            AMLog.info("InAppNotificationDAO::getInAppUserNotifications::Query data is userid::" + userId+"::userRole::"+userRole);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, String> notification = new HashMap<>();
                notification.put("notificationId", String.valueOf(rs.getLong("NOTIFICATIONID")));
                // CREATEDTIME holds epoch milliseconds, formatted in the JVM default locale and time zone.
                String createdTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM).format(new Date(rs.getLong("CREATEDTIME")));
                notification.put("createdTime", createdTime);
                // The category is kept as an int for the map key and also stored as a string
                // inside the row map.
                int category = rs.getInt("CATEGORY");
                notification.put("category",String.valueOf(category));
                notification.put("uiTemplate", rs.getString("UI_TEMPLATE"));
                notification.put("notificationCode", String.valueOf(rs.getLong("NOTIFICATION_CODE")));
                notification.put("title", FormatUtil.getString(rs.getString("TITLE")));
                notification.put("content", FormatUtil.getString(rs.getString("CONTENT")));
                notification.put("imagePath", rs.getString("IMAGEPATH"));
                notification.put("url", FormatUtil.getString(rs.getString("URL")));
                // ISREAD is either the stored flag or the 0 from the CASE, so this value is "0"
                // for notifications the user never touched.
                notification.put("isRead", String.valueOf(rs.getInt("ISREAD")));
                notifications.add(notification);
                // The first row of a category creates its list and later rows append to it.
                // Example: rows with categories 2, 5, 2 give {2=[first, third], 5=[second]}.
                if (notificationsMap.get(category) != null) {
                    notificationsMap.get(category).add(notification);
                } else {
                    List<Map<String, String>> temp = new ArrayList<>();
                    temp.add(notification);
                    notificationsMap.put(category, temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::getInAppUserNotifications::Something went wrong fetching notifications "  + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return notificationsMap;
    }

    /**
     * Inserts the header row with id, code, category, template and creation time taken from the
     * bean. It returns true once the insert runs; any failure is logged and rethrown, so the
     * caller gets either true or an exception.
     */
    public static boolean persistInAppNotification(InAppNotification notification) throws Exception {
        boolean isPersisted = false;
        PreparedStatement ps = null;
        int psCounter = 1;
        try {
            String query = "INSERT INTO AM_INAPP_NOTIFICATION (NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, CREATEDTIME ) VALUES (?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(psCounter++, notification.getNotificationId());
            ps.setLong(psCounter++, notification.getNotificationcode());
            ps.setInt(psCounter++, notification.getNotificationCategory());
            ps.setString(psCounter++, notification.getNotificationTemplate());
            // The list and interval methods read CREATEDTIME back as epoch milliseconds, so the
            // bean's value must use that unit.
            ps.setLong(psCounter++, notification.getCreatedTime());
            AMConnectionPool.executeUpdateStmt(ps);
            isPersisted = true;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::persistInAppNotification::Problem persisting details "  + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isPersisted;
    }

    /**
     * Rewrites code, category and template for an existing id and leaves CREATEDTIME unchanged, so
     * list ordering and checkIfTimeIntervalPermitsToNotify still see the original creation time.
     * Returns false when no header row has the id.
     */
    public static boolean updateInAppNotification(InAppNotification notification) throws Exception {
        boolean isUpdated = false;
        PreparedStatement ps = null;
        int psCounter = 1;
        try {
            String query = "UPDATE AM_INAPP_NOTIFICATION SET NOTIFICATION_CODE = ?, CATEGORY = ?, UI_TEMPLATE = ? WHERE NOTIFICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(psCounter++, notification.getNotificationcode());
            ps.setInt(psCounter++, notification.getNotificationCategory());
            ps.setString(psCounter++, notification.getNotificationTemplate());
            ps.setLong(psCounter, notification.getNotificationId());
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            isUpdated = rowsAffected > 0;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::updateInAppNotification::Problem updating details "  + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isUpdated;
    }

    /**
     * Inserts the single details row keyed by the same id as the header. Because this is a
     * separate statement from persistInAppNotification, a header can exist without details if this
     * call fails.
     */
    public static boolean persistInAppNotificationDetails(long notificationId,InAppNotificationDetails notificationDetails) throws Exception {
        boolean isPersisted = false;
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_INAPP_NOTIFICATION_DETAILS (NOTIFICATIONID, TITLE, URL, IMAGEPATH, CONTENT) VALUES (?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            ps.setString(2, notificationDetails.getTitle());
            ps.setString(3, notificationDetails.getUrl());
            ps.setString(4, notificationDetails.getImagePath());
            ps.setString(5, notificationDetails.getContent());
            AMConnectionPool.executeUpdateStmt(ps);
            isPersisted = true;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::persistInAppNotificationDetails::Problem persisting details "  + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isPersisted;
    }

    /**
     * Overwrites all four detail fields for the id from the bean and returns false when no details
     * row matches.
     */
    public static boolean updateInAppNotificationDetails(long notificationId,InAppNotificationDetails notificationDetails) throws Exception {
        boolean isUpdated = false;
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_INAPP_NOTIFICATION_DETAILS SET TITLE = ?, URL = ?, IMAGEPATH = ?, CONTENT = ? WHERE NOTIFICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, notificationDetails.getTitle());
            ps.setString(2, notificationDetails.getUrl());
            ps.setString(3, notificationDetails.getImagePath());
            ps.setString(4, notificationDetails.getContent());
            ps.setLong(5, notificationId);
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            isUpdated = rowsAffected > 0;
        } catch (Exception e) {
            AMLog.debug("InAppNotificationDAO::updateInAppNotificationDetails::Problem updating details "  + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isUpdated;
    }

    /**
     * Adds one role mapping row per entry in roles, each carrying the notification id and code,
     * and sends them as one batch. A null roles list fails on size() and that exception is logged
     * and rethrown.
     */
    public static boolean persistUserMappingForNotification(long notificationId, long notificationCode, List<String> roles) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_INAPP_NOTIFICATION_USERROLE_MAPPING (NOTIFICATIONID, NOTIFICATION_CODE, USERGROUP) VALUES (?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < roles.size(); i++) {
                ps.setLong(1, notificationId);
                ps.setLong(2, notificationCode);
                ps.setString(3, roles.get(i));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::persistUserMappingForNotification::Problem persisting details "  + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /**
     * Maps individual users to the notification, one batched row per user id, so those users see
     * it whatever their role. A null or empty list returns false before any statement is prepared.
     */
    public static boolean persistUserIDMappingForNotification(long notificationId, List<Long> userIds) throws Exception {
        PreparedStatement ps = null;
        try {
            if(userIds == null || userIds.isEmpty()) {
                AMLog.debug("InAppNotificationDAO::persistUserIDMappingForNotification::No user IDs provided for notification ID " + notificationId);
                return false;
            }
            // The insert names no columns, so the table's first two columns receive the
            // notification id and the user id, in that order.
            String query = "INSERT INTO AM_INAPP_NOTIFICATION_USER_MAPPING VALUES (?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < userIds.size(); i++) {
                ps.setLong(1, notificationId);
                ps.setLong(2, userIds.get(i));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::persistUserIDMappingForNotification::Problem persisting details "  + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /**
     * Clears every user's read, deleted and turned-off flags for one notification, so it shows
     * again as unread and undeleted to everyone it is mapped to. Failures are logged and not
     * rethrown, so the caller gets no signal.
     */
    public static void deleteUserOperationsForNotification(long notificationId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_INAPP_NOTIFICATION_USER_OPERATION WHERE NOTIFICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::deleteUserOperationsForNotification::Problem deleting user operations for notification ID " + notificationId + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Replaces the role mappings of a notification. Old rows are deleted first, then the new roles
     * are inserted in one batch, so roles missing from the list lose their rows. A failure in
     * either step is logged and rethrown.
     */
    public static boolean updateUserMappingForNotification(long notificationId, long notificationCode, List<String> roles) throws Exception {
        PreparedStatement psDelete = null, psInsert = null;
        boolean isUpdated = false;
        try {
            String deleteQuery = "DELETE FROM AM_INAPP_NOTIFICATION_USERROLE_MAPPING WHERE NOTIFICATIONID = ?";
            psDelete = AMConnectionPool.getPreparedStatement(deleteQuery);
            psDelete.setLong(1, notificationId);
            // Deleting before inserting makes the stored roles equal the given list instead of
            // adding it to the rows already there.
            AMConnectionPool.executeUpdateStmt(psDelete);
            String insertQuery = "INSERT INTO AM_INAPP_NOTIFICATION_USERROLE_MAPPING (NOTIFICATIONID, NOTIFICATION_CODE, USERGROUP) VALUES (?,?,?)";
            psInsert = AMConnectionPool.getPreparedStatement(insertQuery);
            for (int i = 0; i < roles.size(); i++) {
                psInsert.setLong(1, notificationId);
                psInsert.setLong(2, notificationCode);
                psInsert.setString(3, roles.get(i));
                psInsert.addBatch();
            }
            AMConnectionPool.executeBatch(psInsert);
            isUpdated = true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::updateUserMappingForNotification::Problem updating details "  + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(psDelete);
            AMConnectionPool.closePreparedStatement(psInsert);
        }
        return isUpdated;
    }

    /**
     * Inserts a complete operation row for one user and notification from the bean's flags.
     * updateMarkAsReadUserOperation and updateIsDeletedUserOperation call it when their update
     * matches no row. Failures are rethrown, and those callers catch them.
     */
    public void persistUserOperation(InAppNotificationUserOperation userOperation)throws Exception {
        PreparedStatement ps = null;

        try {
            String query = "INSERT INTO AM_INAPP_NOTIFICATION_USER_OPERATION (NOTIFICATIONID, NOTIFICATION_CODE, USERID, ISREAD, ISDELETED, ISTURNEDOFF) VALUES(?,?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userOperation.getNotificationId());
            ps.setLong(2, userOperation.getNotificationCode());
            ps.setLong(3, userOperation.getUserId());
            ps.setInt(4, userOperation.getIsRead());
            ps.setInt(5, userOperation.getIsDeleted());
            ps.setInt(6, userOperation.getIsTurnedOff());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::persistUserOperation::Problem persisting details" + e.getMessage());
            throw e;
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Returns the highest stored notification id, read as a string and parsed to int; failures are
     * logged and rethrown.
     */
    public static int getMaxNotificationID() throws Exception{
        int maxId = 0;
        String query = "SELECT MAX(NOTIFICATIONID) AS ID FROM AM_INAPP_NOTIFICATION";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                // On an empty table MAX still returns one row, holding NULL, and this check leaves
                // the result at 0.
                if(rs.getString("ID") != null){
                    maxId = Integer.parseInt(rs.getString("ID"));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::getMaxNotificationID::Problem generating NotificationId "+e.getMessage());
            throw e;
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return maxId;
    }

    /**
     * Returns true when at least one notification visible to the user is neither deleted nor read
     * by them. Visibility uses the same role-or-user union and left join as
     * getInAppUserNotifications, with an added unread filter. Errors are logged and give false.
     */
    public boolean checkForNewNotifications(String userRole, long userId){
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isNewNotificationAvailable = false;
        try{
            StringBuilder query = new StringBuilder();
            query.append("SELECT A.NOTIFICATIONID, A.NOTIFICATION_CODE FROM AM_INAPP_NOTIFICATION AS A ");
            query.append("INNER JOIN (select NOTIFICATIONID from AM_INAPP_NOTIFICATION_USERROLE_MAPPING WHERE USERGROUP = ?  UNION SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE USERID = ? ) as C ON A.NOTIFICATIONID = C.NOTIFICATIONID ");
            // Both flag tests accept NULL, so a notification with no operation row counts as new.
            // Example: a notification mapped to the user's role with an operation row where ISREAD
            // = 1 is excluded; one with no row is included and makes the result true.
            query.append("LEFT JOIN AM_INAPP_NOTIFICATION_USER_OPERATION AS D ON A.NOTIFICATIONID = D.NOTIFICATIONID  AND D.USERID = ? WHERE (D.ISDELETED != 1 OR D.ISDELETED IS NULL) AND (D.ISREAD !=1 OR D.ISREAD IS NULL) ORDER BY CREATEDTIME DESC");
            String notificationQuery= DBQueryUtil.getTopNValues(query.toString(), 1);
            ps = AMConnectionPool.getPreparedStatement(notificationQuery);
            ps.setString(1, userRole);
            ps.setLong(2, userId);
            ps.setLong(3, userId);
            // This logs the statement object itself, so what the text shows depends on the
            // driver's toString.
            AMLog.info("InAppNotificationDAO::checkForNewNotification::Query is " + ps);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                isNewNotificationAvailable = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::checkForNewNotification::Problem generating NotificationId "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isNewNotificationAvailable;
    }

    /**
     * Sets ISREAD from the bean for this user and notification. When no operation row exists yet,
     * it inserts one with all the bean's flags instead, so ISDELETED and ISTURNEDOFF in the bean
     * must hold the values wanted for a first row. Returns true unless the update or the insert
     * throws; then the error is logged and false is returned.
     */
    public boolean updateMarkAsReadUserOperation(InAppNotificationUserOperation userOperation) {
        PreparedStatement ps = null;
        boolean isMarkAsReadUpdated = false;
        try {
            String query = "UPDATE AM_INAPP_NOTIFICATION_USER_OPERATION SET ISREAD = ? WHERE NOTIFICATIONID = ? AND USERID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, userOperation.getIsRead());
            ps.setLong(2, userOperation.getNotificationId());
            ps.setLong(3, userOperation.getUserId());
            int updated = AMConnectionPool.executeUpdateStmt(ps);
            // No operation row yet for this user, so create one
            if (updated == 0) {
                this.persistUserOperation(userOperation);
            }
            isMarkAsReadUpdated = true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::updateMarkAsReadUserOperation::Problem updating MarkAsRead operation for the user" + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isMarkAsReadUpdated;
    }

    /**
     * Marks the notification deleted for this user; the update always writes 1 and ignores the
     * bean's ISDELETED. The fallback insert copies all flags from the bean, so the bean needs
     * ISDELETED set to 1 for a first-time delete to hide the notification from
     * getInAppUserNotifications. Returns false only when a step throws.
     */
    public boolean updateIsDeletedUserOperation(InAppNotificationUserOperation userOperation) {
        PreparedStatement ps = null;
        boolean isDeleted = false;
        try {
            String query = "UPDATE AM_INAPP_NOTIFICATION_USER_OPERATION SET ISDELETED = ? WHERE NOTIFICATIONID = ? AND USERID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, 1);
            ps.setLong(2, userOperation.getNotificationId());
            ps.setLong(3, userOperation.getUserId());
            int deleted = AMConnectionPool.executeUpdateStmt(ps);
            // No operation row yet for this user, so create one
            if (deleted == 0) {
                this.persistUserOperation(userOperation);
            }
            isDeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::updateMarkAsReadUserOperation::Problem updating delete notification flag for the user" + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDeleted;
    }

    /**
     * Removes every operation row of one user, across all notifications. The notifications and
     * their mappings stay, so after this call they appear to that user again as unread and not
     * deleted.
     */
    public static boolean deleteNotificationForUser(long userId) {
        boolean isDeleted = false;
        PreparedStatement ps = null;
        try {
            String delQuery = "DELETE FROM AM_INAPP_NOTIFICATION_USER_OPERATION WHERE USERID = ? ";
            ps = AMConnectionPool.getPreparedStatement(delQuery);
            ps.setLong(1, userId);
            int deleted = AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            if (deleted == 1) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::deleteNotificationForUser::Problem deleting notification for the user" + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDeleted;
    }

    /**
     * Deletes only the header row for the id and leaves details, mappings and operation rows in
     * place, unlike deleteNotificationByIds. Returns true only when exactly one row was removed,
     * and false for an unknown id or an error.
     */
    public static boolean deleteNotificationById(long notificationId) {
        boolean isDeleted = false;
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATIONID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            int isUpdated = AMConnectionPool.executeUpdateStmt(ps);
            isDeleted = isUpdated == 1;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::deleteNotificationById::Problem deleting notification" + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDeleted;
    }

    /**
     * Looks up the code of one notification. It returns -1 both when the id is not found and when
     * the query fails, so callers cannot tell those cases apart.
     */
    public long getNotificationCodeById(long notificationId) {
        long notificationCode = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT NOTIFICATION_CODE AS CODE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                notificationCode = rs.getLong("CODE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::getNotificationCodeById::Problem fetching" + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return notificationCode;
    }

    /**
     * Returns true when any header row carries this code, whatever its age or mapping. Errors are
     * logged and give false, which reads the same as not yet notified.
     */
    public static boolean isNotificationAlreadyNotified(long notificationCode) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isAlreadyNotified = false;
        try {
            String query = "SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationCode);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isAlreadyNotified = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::isNotificationAlreadyNotified::Problem checking " + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isAlreadyNotified;
    }

    /**
     * Returns true when more than presumedTtimeInterval milliseconds have passed since the newest
     * notification with this code. Example: an interval of 3600000 and a row created 600000 ms ago
     * gives 600000 <= 3600000, which returns false.
     */
    public static boolean checkIfTimeIntervalPermitsToNotify(long notificationCode, long presumedTtimeInterval) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long createdTime = 0;
        try {
            // The order is descending, so the first row is the latest CREATEDTIME for the
            // code.
            String query = "SELECT NOTIFICATION_CODE, CREATEDTIME FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE = ? ORDER BY CREATEDTIME DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationCode);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                createdTime = rs.getLong("CREATEDTIME");
            }
            // When no row has the code, createdTime stays 0 and the difference equals the current
            // epoch milliseconds, so any interval smaller than that returns true.
            long currentTime = System.currentTimeMillis();
            long timediff = currentTime - createdTime;
            if (timediff <= presumedTtimeInterval) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::checkIfTimeIntervalPermitsToNotify::Problem checking" + e.getMessage());
            // A query failure returns false, which blocks the notification rather than letting it
            // through.
            return false;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Checks whether the notification is mapped to the user's role or directly to the user id. It
     * uses the same union as the list query but not the operation table, so a notification the
     * user marked deleted still counts as theirs. Errors give false.
     */
    public static boolean isNotificationForUser(long notificationId, String userRole, long userId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The notification id is bound twice, at placeholders 1 and 3, once for each side of
            // the union.
            String query = "SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USERROLE_MAPPING WHERE NOTIFICATIONID = ? AND USERGROUP = ?  UNION SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE NOTIFICATIONID = ? AND USERID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            ps.setString(2, userRole);
            ps.setLong(3, notificationId);
            ps.setLong(4, userId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::isNotificationForUser::Problem checking" + e.getMessage());
            return false;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Collects every header id stored under the code, and the loop reads all matching rows, so the
     * list can hold several ids. Returns an empty list when none match or the query fails.
     */
    public static List<Long> getNotificationIds(long notificationCode) {
        List<Long> notificationIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE = ?");
            ps.setLong(1, notificationCode);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                notificationIds.add(rs.getLong("NOTIFICATIONID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::getNotificationIds::Problem fetching notification ids" + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return notificationIds;
    }

    /**
     * Binds each id into five statements and sends one batch per table. The batches run in order:
     * header, details, role mappings, user operations, then user id mappings. If one batch fails, the batches
     * already executed are not undone here and the method returns false.
     */
    public static boolean deleteNotificationByIds(List<Long> notificationIds)  {
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null, ps5 = null;
        boolean isdeleted = false;
        try {
            ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATIONID = ?");
            ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INAPP_NOTIFICATION_DETAILS WHERE NOTIFICATIONID = ?");
            ps3 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INAPP_NOTIFICATION_USERROLE_MAPPING WHERE NOTIFICATIONID = ?");
            ps4 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INAPP_NOTIFICATION_USER_OPERATION WHERE NOTIFICATIONID = ?");
            ps5 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INAPP_NOTIFICATION_USER_MAPPING WHERE NOTIFICATIONID = ?");
            // Each id adds one entry to every batch, so three ids queue three deletes per table,
            // fifteen in all. A null list fails here and returns false before anything is deleted;
            // an empty list leaves all five batches empty.
            for (Long id : notificationIds) {
                ps1.setLong(1, id);
                ps2.setLong(1, id);
                ps3.setLong(1, id);
                ps4.setLong(1, id);
                ps5.setLong(1, id);
                ps1.addBatch();
                ps2.addBatch();
                ps3.addBatch();
                ps4.addBatch();
                ps5.addBatch();
            }
            AMConnectionPool.executeBatch(ps1);
            AMConnectionPool.executeBatch(ps2);
            AMConnectionPool.executeBatch(ps3);
            AMConnectionPool.executeBatch(ps4);
            AMConnectionPool.executeBatch(ps5);
            isdeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::deleteNotification::Error deleting notification" + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps3);
            AMConnectionPool.closePreparedStatement(ps4);
            AMConnectionPool.closePreparedStatement(ps5);
        }
        return isdeleted;
    }

    /**
     * Returns true when a header row has the id. Details and mappings are not checked, and errors
     * give false.
     */
    public static boolean isNotificationExists(long notificationId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isExists = false;
        try {
            String query = "SELECT NOTIFICATIONID FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATIONID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, notificationId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("InAppNotificationDAO::isNotificationExists::Problem checking notification existence" + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isExists;
    }
}
