/*
 * Stores and reads add-on notification settings in the AM_ADDONS_NOTIFICATION table, one row per
 * product name and notification type pair. Saving first looks for a row with the shared select
 * query, then updates that row or inserts a new one with a fresh ID. Reading builds an
 * AddOnsNotification from the first matching row. Narrower updaters change only the mail recipient
 * columns or the last mail and product status, and deletes remove one notification type or every
 * row for a product. Each database method catches its exceptions, prints the stack trace and
 * closes its statements in finally, so callers never receive a failure.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class AddOnsNotificationUtil {

	/**
	 * Shared instance returned by getAddOnsNotifObject; it is built once with the no-argument
	 * constructor and is never reassigned in this class.
	 */
	private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
	/**
	 * Process-wide flag that is read and written only through isDeleteMspDesk and
	 * setDeleteMspDesk; nothing in this class acts on its value.
	 */
	private static boolean isDeleteMspDesk = false;
	
	/**
	 * Used by both the reader and the save method; both bind the product name first and the
	 * notification type second.
	 */
	private static String selectQuery = "select ISADMINMAIL, EMAIL_ACTION_ID, CUSTOM_MESSAGE, MAIL_STATUS, PRODUCT_STATUS, REPEAT_UNTIL_UP, REPEAT_INTERVAL from AM_ADDONS_NOTIFICATION where PRODUCT_NAME=? and NOTIFICATION_TYPE = ?";

	/**
	 * A null message is bound as an empty string. On MSSQL without NVARCHAR support, the callers'
	 * queries wrap this placeholder in CONVERT(NVARCHAR(1000), ?), so a plain string is bound;
	 * otherwise setNString is used.
	 */
	private static void setCustomMessageParameter(PreparedStatement ps, int index, String customMsg) throws Exception {
		if (DBQueryUtil.isMssqlNoNVarcharSupport()) {
			ps.setString(index, customMsg == null ? "" : customMsg);
		}
		else {
			DBQueryUtil.setNString(ps, index, customMsg == null ? "" : customMsg);
		}
	}

	public static enum Product {
		SDP, MSPDESK, SDPOD, SDPMSPCLOUD, SERVICENOW, ALARMSONE, SLACK, OPM
	}
	
	public static enum NotificationType {
		HD_PRODUCT_STATUS,
		API_KEY_INCORRECT,
		ALARMS_ONE_SYNC_STATUS,
		SLACK_COMM_STATUS,
		OPM_CONN_STATUS,
		SMS_GATEWAY_STATUS;
	}

	public static enum ProductStatus {
		UP, DOWN
	}
	
	public static enum MailStatus {
		SUCCESS, FAILED
	}

	public static AddOnsNotification getAddOnsNotifObject() {
		return addOnsNotifObject;
	}

	/**
	 * Returns null when no row matches or when the query throws. Only the first row is read, so
	 * duplicate rows for the same pair are ignored.
	 */
	public static AddOnsNotification getAddOnsNotificationObject(final String productName, final String notificationType) {

		AMLog.debug("AddOnsNotificationUtil - getAddOnsNotificationObject - productName - "+productName+" notificationType - "+notificationType);

		ResultSet rs = null;
		PreparedStatement ps = null;
		AddOnsNotification addOnsObj = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(selectQuery);

			ps.setString(1, productName);
			ps.setString(2, notificationType);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {

				final boolean isAdmin = rs.getBoolean("ISADMINMAIL");
				final int actionId = rs.getInt("EMAIL_ACTION_ID");
				final String customMessage = rs.getString("CUSTOM_MESSAGE");
				final boolean isRepeat = rs.getBoolean("REPEAT_UNTIL_UP");
				final int repeatInterval = rs.getInt("REPEAT_INTERVAL");
				String mailStatus = rs.getString("MAIL_STATUS");
				String productStatus = rs.getString("PRODUCT_STATUS");

				addOnsObj = new AddOnsNotification(productName, isAdmin, customMessage);
				addOnsObj.setActionId(actionId);
				addOnsObj.setRepeat(isRepeat);
				addOnsObj.setRepeatInterval(repeatInterval);
				// This is true only when MAIL_STATUS is exactly "SUCCESS"; a null value or
				// "FAILED" both give false.
				addOnsObj.setSuccessMail(MailStatus.SUCCESS.toString().equals(mailStatus));

				// A null status is skipped so the object keeps whatever product status its
				// constructor set.
				if (productStatus != null) {
					addOnsObj.setProductStatus(productStatus);
				}

				AMLog.debug("AddOnsNotification  object from DB- " + addOnsObj.toString());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return addOnsObj;
	}

	/**
	 * The map is read by the keys productName, notificationType, isAdminMail, actionId,
	 * customMessage, isRepeat and repeatInterval. The boolean flags count as true only for the
	 * exact string "true".
	 */
	public static void saveAddOnsNotificationDetails(final HashMap<String, String> addOnsNotification) {

		AMLog.debug("Inside saveAddOnsNotificationDetails - addOnsNotification:"+addOnsNotification);

		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(selectQuery);

			ps.setString(1,addOnsNotification.get("productName"));
			ps.setString(2,addOnsNotification.get("notificationType"));

			AMLog.debug("AddOnsNotificationUtil - customMessage:"+addOnsNotification.get("customMessage"));
			rs = AMConnectionPool.executeQuery(ps);
			// If a row already exists for this product and type, the update replaces its settings
			// and no second row is inserted.
			if (rs.next()) {
				updateAddOnsNotificationDetails(addOnsNotification);
			} else {

				// The new primary key is derived from the table's current ID column through
				// DBQueryUtil.
				final int id = DBQueryUtil.getIncrementedID("ID", "AM_ADDONS_NOTIFICATION");

				final String customMessage = addOnsNotification.get("customMessage") != null ? addOnsNotification.get("customMessage") : "";
				String insertQuery = "insert into AM_ADDONS_NOTIFICATION (ID, PRODUCT_NAME, NOTIFICATION_TYPE, ISADMINMAIL, EMAIL_ACTION_ID, CUSTOM_MESSAGE, REPEAT_UNTIL_UP, REPEAT_INTERVAL) values (?,?,?,?,?,?,?,?)";
				if (DBQueryUtil.isMssqlNoNVarcharSupport()) {
					insertQuery = "insert into AM_ADDONS_NOTIFICATION "
							+ "(ID, PRODUCT_NAME, NOTIFICATION_TYPE, ISADMINMAIL, EMAIL_ACTION_ID, CUSTOM_MESSAGE, REPEAT_UNTIL_UP, REPEAT_INTERVAL) "
							+ "values (?,?,?,?,?,CONVERT(NVARCHAR(1000), ?),?,?)";
				}
				ps1 = AMConnectionPool.getPreparedStatement(insertQuery);
				ps1.setInt(1,id);
				ps1.setString(2,addOnsNotification.get("productName"));
				ps1.setString(3,addOnsNotification.get("notificationType"));
				ps1.setBoolean(4,"true".equals(addOnsNotification.get("isAdminMail")));
				// A missing actionId is stored as -1. A non-numeric value makes parseInt throw,
				// which the catch below swallows, so no row is inserted.
				ps1.setInt(5,addOnsNotification.get("actionId") != null ? Integer.parseInt(addOnsNotification.get("actionId")) : -1);
				setCustomMessageParameter(ps1, 6, customMessage);
				ps1.setBoolean(7,"true".equals(addOnsNotification.get("isRepeat")));
				// A missing repeatInterval is stored as 5 on insert. MAIL_STATUS, PRODUCT_STATUS
				// and MAILSENTTIME are not set here.
				ps1.setInt(8,addOnsNotification.get("repeatInterval") != null ? Integer.parseInt(addOnsNotification.get("repeatInterval")) : 5);
				ps1.execute();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * Overwrites the five setting columns of the matching row and leaves the status and sent-time
	 * columns untouched. The running index i binds values in the same order as the placeholders,
	 * so reordering the setters means reordering the query.
	 */
	private static void updateAddOnsNotificationDetails(final HashMap<String, String> addOnsNotification) {

		AMLog.debug("Inside updateAddOnsNotificationDetails");

		PreparedStatement ps = null;

		try {

			final String customMessage = addOnsNotification.get("customMessage") != null ? addOnsNotification.get("customMessage") : "";
			String updateQuery = "update AM_ADDONS_NOTIFICATION set ISADMINMAIL=?, EMAIL_ACTION_ID=?, CUSTOM_MESSAGE=?, REPEAT_UNTIL_UP=?, REPEAT_INTERVAL=? where PRODUCT_NAME=? and NOTIFICATION_TYPE=?";
			if (DBQueryUtil.isMssqlNoNVarcharSupport()) {
				updateQuery = "update AM_ADDONS_NOTIFICATION set ISADMINMAIL=?, EMAIL_ACTION_ID=?, CUSTOM_MESSAGE=CONVERT(NVARCHAR(1000), ?), REPEAT_UNTIL_UP=?, REPEAT_INTERVAL=? where PRODUCT_NAME=? and NOTIFICATION_TYPE=?";
			}
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			int i = 1;
			ps.setBoolean(i++,"true".equals(addOnsNotification.get("isAdminMail")));
			ps.setInt(i++,addOnsNotification.get("actionId") != null ? Integer.parseInt(addOnsNotification.get("actionId")):-1);
			setCustomMessageParameter(ps, i++, customMessage);
			ps.setBoolean(i++,"true".equals(addOnsNotification.get("isRepeat")));
			// A missing repeatInterval becomes 300 on update.
			ps.setInt(i++,addOnsNotification.get("repeatInterval") != null ? Integer.parseInt(addOnsNotification.get("repeatInterval")):300);
			ps.setString(i++,addOnsNotification.get("productName"));
			ps.setString(i++, addOnsNotification.get("notificationType"));
			ps.execute();

		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Changes only the recipient columns. When no row matches, nothing is updated and no row is
	 * created.
	 */
	public static void updateMail(final String productName, final String notificationType, final boolean isAdminMail, final int actionId){
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ADDONS_NOTIFICATION SET ISADMINMAIL=?, EMAIL_ACTION_ID=? WHERE PRODUCT_NAME=? AND NOTIFICATION_TYPE=?");
			ps.setBoolean(1, isAdminMail);
			ps.setInt(2, actionId);
			ps.setString(3, productName);
			ps.setString(4, notificationType);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Records the outcome of the last notification send without touching the stored settings. For
	 * example, calling it with "FAILED", product, type, "DOWN" and a time value updates just those
	 * three columns.
	 */
	public static void updateMailAndProductStatus(final String mailStatus, final String productName,
			final String notificationType,final String productStatus, final long mailSentTime) {
		String query = "update AM_ADDONS_NOTIFICATION set MAIL_STATUS=?, PRODUCT_STATUS=?, MAILSENTTIME=? where PRODUCT_NAME=? and NOTIFICATION_TYPE=?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, mailStatus);
			ps.setString(2, productStatus);
			ps.setLong(3, mailSentTime);
			ps.setString(4, productName);
			ps.setString(5, notificationType);
			ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Passes a null type, which makes the overload delete every notification row for the product.
	 */
	public static void deleteAddOnsNotification(final String productName) {
		AMLog.debug("deleteAddOnsNotification called for product:"+productName);
		deleteAddOnsNotification(productName, null);
	}

	public static void deleteAddOnsNotification(final String productName, final String notificationType) {

		AMLog.debug("Inside deleteAddOnsNotification for product: "+productName);
		final StringBuilder deleteQuery = new StringBuilder("delete from AM_ADDONS_NOTIFICATION where PRODUCT_NAME=?");
		// The second placeholder is added only when a type is given, and the same null check below
		// guards its binding, so the two must stay in step.
		if (notificationType != null) {
			deleteQuery.append(" and NOTIFICATION_TYPE=?");
		}

		PreparedStatement ps = null;

		try {
			ps = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
			ps.setString(1,productName);
			if (notificationType != null) {
				ps.setString(2, notificationType);
			}
			ps.execute();
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reports the flag last set through setDeleteMspDesk, which is false until then.
	 */
	public static boolean isDeleteMspDesk() {
		return isDeleteMspDesk;
	}

	public static void setDeleteMspDesk(final boolean isDeleteMspDesk) {
		AddOnsNotificationUtil.isDeleteMspDesk = isDeleteMspDesk;
	}
}
