package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ActionsUtil {

	public enum ACTION_TYPE_MODULE {
		AM_EMAIL_ACTION_EXECUTION,
		AM_TICKET_ACTION_EXECUTION,
		AM_SLACK_ACTION_EXECUTION,
		AM_EXECPROGRAM_ACTION_EXECUTION,
		AM_RESTAPI_ACTION_EXECUTION,
		AM_SIEM_ACTION_EXECUTION,
		AM_SPLUNK_ACTION_EXECUTION,
		AM_CIT_ACTION_EXECUTION,
		AM_ANSIBLE_ACTION_EXECUTION,
		AM_EMAIL_AUDIT
	}

	/**
	 * Records a SIEM action execution. It reuses the audit row given by MAPPINGID or creates one,
	 * then adds action and destination details under siemModuleName. Failures are logged and never
	 * thrown.
	 */
	public void addSIEMActionAudit(long resourceID, int attributeId, long actionId, int thresholdSeverity, long triggeringProfileId, boolean status, String message, Properties actionProps, ACTION_TYPE_MODULE siemModuleName){
		try{
			Properties siemAuditDetails = new Properties();
			// A non-numeric MAPPINGID throws here, and the whole audit is skipped by the catch
			// below.
			long mappingId = Long.parseLong(actionProps.getProperty("MAPPINGID","-1"));
			siemAuditDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
			// MAPPINGID -1 means no audit row exists yet for this execution. One is inserted with
			// the resource and attribute details, and its id is used. When a mapping id is passed
			// in, those details are not written again, and only the action-level properties below
			// are added.
			if(mappingId == -1) {
				siemAuditDetails.setProperty("RESOURCEID", String.valueOf(resourceID));
				String resType = DBUtil.getMonitorTypeNameforResourceID(resourceID);
				if(resType == null){
					resType =DBUtil.getChildMoTypeforResourceID(resourceID);
				}

				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
				if(displayName != null){
					siemAuditDetails.setProperty("DISPLAYNAME", displayName);
				}

				String resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceID));
				if(resourceName!=null){
					siemAuditDetails.setProperty("RESOURCENAME",resourceName);
				}

				if(resType != null) {
					siemAuditDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
				}

				HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resourceID), 1);
				// Monitor fields and the resource path are set only when the parent differs from
				// the resource itself, so a top-level monitor gets none of them.
				if (parentinfo != null && parentinfo.get("RESOURCEID") != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resourceID))) {
					siemAuditDetails.setProperty("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
					if (parentinfo.get("DISPLAYNAME") != null) {
						siemAuditDetails.setProperty("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
					}
					siemAuditDetails.setProperty("MONITORRESOURCETYPE", parentinfo.get("TYPE") != null ? FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))) : "");
					String resourcePath = DBUtil.getResourcePath(resourceID, 1, "");
					siemAuditDetails.setProperty("RESOURCEPATH", resourcePath);
				}
				siemAuditDetails.setProperty("ATTRIBUTEID", String.valueOf(attributeId));

				String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
				// This assumes getAttributeDetails returns at least two elements. Otherwise the
				// exception is caught below and nothing is audited.
				String attributeName = attributeDetails[1];
				if(attributeName != null){
					siemAuditDetails.setProperty("ATTRIBUTENAME", attributeName);
				}
				siemAuditDetails.setProperty("SEVERITY",String.valueOf(thresholdSeverity));
				mappingId = ActionsUtil.insertIntoActionExecutionAuditTable(siemAuditDetails);
			}
			// The insert can also yield -1. The audit is then dropped rather than recorded without
			// a mapping.
			if(mappingId == -1){
				AMLog.logActionInfo("ActionsUtil :: addSIEMActionAudit :: MappingId out of range for module: "+ siemModuleName);
				return;
			}
			siemAuditDetails.setProperty("MAPPINGID", String.valueOf(mappingId));
			siemAuditDetails.setProperty("ACTIONID", String.valueOf(actionId));
			siemAuditDetails.setProperty("ACTIONNAME", actionProps.getProperty("name","-"));
			siemAuditDetails.setProperty("ACTIONTYPE", actionProps.getProperty("actiontype","-1"));
			siemAuditDetails.setProperty("SIEMPROFILEID", String.valueOf(triggeringProfileId));
			String fmt = actionProps.getProperty("FORMAT");
			if (fmt != null) siemAuditDetails.setProperty("FORMAT", fmt);
			String proto = actionProps.getProperty("PROTOCOL");
			if (proto != null) siemAuditDetails.setProperty("PROTOCOL", proto);
			String host = actionProps.getProperty("DESTINATIONHOST");
			if (host != null) siemAuditDetails.setProperty("DESTINATIONHOST", host);
			String port = actionProps.getProperty("DESTINATIONPORT");
			if (port != null) siemAuditDetails.setProperty("DESTINATIONPORT", port);
			siemAuditDetails.setProperty("STATUS",String.valueOf(status));
			// A null message is stored as an empty string, so the MESSAGE key is always present.
			siemAuditDetails.setProperty("MESSAGE",message != null ? message : "");
			ActionsUtil.addTriggeredActionDetails(siemAuditDetails, siemModuleName);
		} catch (Exception e){
			e.printStackTrace();
			AMLog.logActionInfo("Exception in addSIEMActionAudit ["+siemModuleName+"]: "+e.getMessage());
		}
	}

	/**
	 * Records a custom-integration action execution in the same way, choosing the module from
	 * whether the template is a help-desk product. Failures are logged and never thrown.
	 */
	public void addCustomIntegrationActionAudit(long resourceID, int attributeId, long actionId, int thresholdSeverity, long templateId, boolean status, String message, Properties actionProps){
		try{
			Properties customIntegrationAuditDetails = new Properties();
			long mappingId = Long.parseLong(actionProps.getProperty("MAPPINGID","-1"));
			customIntegrationAuditDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
			if(mappingId == -1) {
				customIntegrationAuditDetails.setProperty("RESOURCEID", String.valueOf(resourceID));
				String resType = DBUtil.getMonitorTypeNameforResourceID(resourceID);
				if(resType == null){
					resType =DBUtil.getChildMoTypeforResourceID(resourceID);
				}

				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
				if(displayName != null){
					customIntegrationAuditDetails.setProperty("DISPLAYNAME", displayName);
				}

				String resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceID));
				if(resourceName!=null){
					customIntegrationAuditDetails.setProperty("RESOURCENAME",resourceName);
				}

				if(resType != null) {
					customIntegrationAuditDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
				}

				HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resourceID), 1);
				if (parentinfo != null && parentinfo.get("RESOURCEID") != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resourceID))) {
					customIntegrationAuditDetails.setProperty("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
					if (parentinfo.get("DISPLAYNAME") != null) {
						customIntegrationAuditDetails.setProperty("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
					}
					customIntegrationAuditDetails.setProperty("MONITORRESOURCETYPE", parentinfo.get("TYPE") != null ? FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))) : "");
					String resourcePath = DBUtil.getResourcePath(resourceID, 1, "");
					customIntegrationAuditDetails.setProperty("RESOURCEPATH", resourcePath);
				}
				customIntegrationAuditDetails.setProperty("ATTRIBUTEID", String.valueOf(attributeId));

				String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
				String attributeName = attributeDetails[1];
				if(attributeName != null){
					customIntegrationAuditDetails.setProperty("ATTRIBUTENAME", attributeName);
				}
				customIntegrationAuditDetails.setProperty("SEVERITY",String.valueOf(thresholdSeverity));
				mappingId = ActionsUtil.insertIntoActionExecutionAuditTable(customIntegrationAuditDetails);
			}
			if(mappingId == -1){
				AMLog.logActionInfo("ActionsUtil :: addCustomIntegrationActionAudit :: MappingId out of range for actionId: "+ actionId);
				return;
			}
			customIntegrationAuditDetails.setProperty("MAPPINGID", String.valueOf(mappingId));
			customIntegrationAuditDetails.setProperty("ACTIONID", String.valueOf(actionId));
			customIntegrationAuditDetails.setProperty("ACTIONNAME", actionProps.getProperty("name","-"));
			customIntegrationAuditDetails.setProperty("ACTIONTYPE", actionProps.getProperty("actiontype","-1"));
			customIntegrationAuditDetails.setProperty("TEMPLATEID", String.valueOf(templateId));
			String integrationName = actionProps.getProperty("integrationName");
			if (integrationName != null) customIntegrationAuditDetails.setProperty("INTEGRATIONNAME", integrationName);
			String integrationType = actionProps.getProperty("integrationType");
			if (integrationType != null) customIntegrationAuditDetails.setProperty("INTEGRATIONTYPE", integrationType);
			String operationType = actionProps.getProperty("operationType");
			if (operationType != null) customIntegrationAuditDetails.setProperty("OPERATIONTYPE", operationType);
			String requestUrl = actionProps.getProperty("requestUrl");
			if (requestUrl != null) customIntegrationAuditDetails.setProperty("ENDPOINTURL", requestUrl);
			String httpMethod = actionProps.getProperty("httpMethod");
			if (httpMethod != null) customIntegrationAuditDetails.setProperty("HTTPMETHOD", httpMethod);
			String requestPayload = actionProps.getProperty("requestPayload");
			// Payload and response body are masked before storing, because they may carry
			// credentials.
			if (requestPayload != null) customIntegrationAuditDetails.setProperty("REQUESTPAYLOAD", FormatUtil.hideSensitiveDataForLog(requestPayload));
			String responseCode = actionProps.getProperty("responseCode");
			if (responseCode != null) customIntegrationAuditDetails.setProperty("RESPONSECODE", responseCode);
			String responseBody = actionProps.getProperty("responseBody");
			if (responseBody != null) customIntegrationAuditDetails.setProperty("RESPONSEBODY", FormatUtil.hideSensitiveDataForLog(responseBody));
			customIntegrationAuditDetails.setProperty("STATUS",String.valueOf(status));
			customIntegrationAuditDetails.setProperty("MESSAGE",message != null ? message : "");
			// Help-desk templates are audited under the ticket module, and all others under the
			// custom-integration module. A failed lookup returns false, so the audit falls back to
			// AM_CIT_ACTION_EXECUTION.
			ACTION_TYPE_MODULE targetModule = isCITHelpDeskTemplate(templateId) ? ACTION_TYPE_MODULE.AM_TICKET_ACTION_EXECUTION : ACTION_TYPE_MODULE.AM_CIT_ACTION_EXECUTION;
			addTriggeredActionDetails(customIntegrationAuditDetails, targetModule);
		} catch (Exception e){
			e.printStackTrace();
			AMLog.logActionInfo("Exception in addCustomIntegrationActionAudit [actionId=" + actionId + "]: " + e.getMessage());
		}
	}

	/**
	 * Binds the help-desk product names in list order from startIndex on. The IN clause is built
	 * from the size of the same list, so the placeholder count and bound values always match.
	 * Callers bind the id at position 1 and start here at 2.
	 */
	private static void bindCITHelpDeskProducts(PreparedStatement ps, int startIndex) throws Exception {
		int index = startIndex;
		for (String citHelpDeskProduct : CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS) {
			ps.setString(index++, citHelpDeskProduct);
		}
	}

	private static boolean isCITHelpDeskTemplate(long templateId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		// The join to TPISettings means a template counts as help-desk only when a settings row
		// exists whose product name equals the template name.
		String query = "SELECT 1 FROM CITemplate ct JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE ct.TEMPLATEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, templateId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			// Any row means true. Errors are logged and yield false.
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: isCITHelpDeskTemplate :: Exception for templateId=" + templateId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	public static boolean isCITHelpDeskProfile(long profileId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		String query = "SELECT 1 FROM CITemplateVsActionProfileMapping cmap JOIN CITemplate ct ON ct.TEMPLATEID = cmap.TEMPLATEID JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE cmap.TRIGGERINGPROFILEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, profileId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: isCITHelpDeskProfile :: Exception for profileId=" + profileId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	public static Map<String, Object> getCITHelpDeskTemplateForProfile(long profileId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		String query = "SELECT ct.TEMPLATEID, ct.TEMPLATENAME, ct.ADDWEBHOOKID, ct.TEMPLATETYPE FROM CITemplateVsActionProfileMapping cmap JOIN CITemplate ct ON ct.TEMPLATEID = cmap.TEMPLATEID JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE cmap.TRIGGERINGPROFILEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, profileId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is used. With no ORDER BY, which mapping wins when a profile has
			// several is not fixed.
			if (rs != null && rs.next()) {
				Map<String, Object> template = new HashMap<>();
				template.put("templateId", rs.getLong(1));
				template.put("templateName", rs.getString(2));
				long addWebhookId = rs.getLong(3);
				// getLong returns 0 for SQL NULL, so wasNull keeps a missing webhook id as null
				// instead of 0.
				template.put("addWebhookId", rs.wasNull() ? null : addWebhookId);
				template.put("templateType", rs.getString(4));
				return template;
			}
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: getCITHelpDeskTemplateForProfile :: Exception for profileId=" + profileId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Returns null both when no help-desk template is mapped and when the query fails.
		return null;
	}

	private static Boolean faultInAppNotificationsEnabled;
	private static final Map<ServerType, AtomicBoolean> SERVER_INITIALIZATION_STATE;

	private static final Map<ServerType, long[]> SERVER_TYPE_CODES;

	private static final Map<ServerType, AtomicLong> SERVER_TYPE_STATUS;

	public enum Status {
		CRITICAL,
		WARNING,
		CLEAR
	}

	public enum ServerType {
		MAIL_SERVER,
		CLICKATELL_SMS_GATEWAY,
		SINCH_SMS_GATEWAY,
		SMSEAGLE_SMS_GATEWAY,
		TWILIO_SMS_GATEWAY,
		CUSTOM_SMS_GATEWAY,
		HELP_DESK
	}

	private static boolean isFaultInAppNotificationsEnabled() {
        // null means the setting has not been read yet. The first value read is kept until
        // setFaultInAppNotificationsEnabled replaces it.
        if (faultInAppNotificationsEnabled != null) return faultInAppNotificationsEnabled;
        faultInAppNotificationsEnabled = DBUtil.getGlobalConfigValueasBoolean("am.fault.inapp.notifications");
        return faultInAppNotificationsEnabled;
    }

    public static void setFaultInAppNotificationsEnabled(boolean value) {
        faultInAppNotificationsEnabled = value;
    }

	private static AtomicLong getCachedStatus(ServerType serverType) {
		return SERVER_TYPE_STATUS.get(serverType);
	}

	/**
	 * A type with no entry in SERVER_INITIALIZATION_STATE never counts as initialized, so its
	 * status is reloaded from the database on every check.
	 */
	private static boolean isInitialized(ServerType serverType) {
		AtomicBoolean initialized = SERVER_INITIALIZATION_STATE.get(serverType);
		return null != initialized && initialized.get();
	}

	private static void setInitialized(ServerType serverType) {
		AtomicBoolean initialized = SERVER_INITIALIZATION_STATE.get(serverType);
		if (null != initialized) {
			initialized.set(true);
		}
	}

	/**
	 * Any code other than the critical or warning code maps to CLEAR, including 0.
	 */
	private static Status mapStatusCode(long newStatusCode, long criticalCode, long warningCode) {
		if (newStatusCode == criticalCode) {
			return Status.CRITICAL;
		}
		if (newStatusCode == warningCode) {
			return Status.WARNING;
		}
		return Status.CLEAR;
	}

	/**
	 * Reports whether newStatusCode differs from the cached last status for this server type. It
	 * throws if the type is null or has no entry in SERVER_TYPE_STATUS.
	 */
	private static boolean isSeverityChanged(ServerType serverType, long newStatusCode) {
		if (null == serverType) {
			throw new IllegalArgumentException("ServerType cannot be null");
		}

		AtomicLong cachedStatus = getCachedStatus(serverType);
		if (null == cachedStatus) {
			throw new IllegalStateException("Cached status not found for server type: " + serverType);
		}

		// Initialize cache on first use
		if (!isInitialized(serverType)) {
			// The cache is loaded lazily from the newest stored notification, so after a restart
			// the first report is compared with what was last recorded rather than with 0.
			updateCachedStatus(serverType);
		}

		long currentStatus = cachedStatus.get();
		// A cached value of 0 means no status notification was found, or the lookup failed. A
		// clear code arriving then is not treated as a change, so a clear is never reported for a
		// server that never raised a problem.
		if (currentStatus == 0 && isStatusClear(serverType, newStatusCode)) {
			return false;
		}
		// Any difference counts as a change, including a move between critical and warning and a
		// return to clear.
		return currentStatus != newStatusCode;
	}

	private static boolean isStatusClear(ServerType serverType, long statusCode) {
        	return switch (serverType) {
            		case MAIL_SERVER -> statusCode == InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CLEAR.getCode();
            		case CLICKATELL_SMS_GATEWAY -> statusCode == InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case SINCH_SMS_GATEWAY -> statusCode == InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case SMSEAGLE_SMS_GATEWAY -> statusCode == InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case TWILIO_SMS_GATEWAY -> statusCode == InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case CUSTOM_SMS_GATEWAY -> statusCode == InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case HELP_DESK -> statusCode == InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR.getCode();
            		default -> false;
        	};
	}

	private static void updateCachedStatus(ServerType serverType) {
		if (null == serverType) {
			AMLog.debug("ActionsUtil :: updateCachedStatus() :: ServerType cannot be null");
			return;
		}

		long status = getLatestStatusFromDB(serverType);
		getCachedStatus(serverType).set(status);
		setInitialized(serverType);
	}

	/**
	 * Returns the code of the most recent notification among this type's codes. It returns 0 when
	 * none exists or the query fails.
	 */
	public static long getLatestStatusFromDB(ServerType serverType) {
		if (null == serverType) {
			throw new IllegalArgumentException("ServerType cannot be null");
		}

		ResultSet rs = null;
		try {
			long[] codes = SERVER_TYPE_CODES.get(serverType);
			// A type with no code list returns 0, the same value as "nothing found", which
			// isSeverityChanged treats as no prior status.
			if (codes == null) {
				return 0;
			}

			StringBuilder query = new StringBuilder(
				"SELECT NOTIFICATION_CODE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE IN (");

			for (int i = 0; i < codes.length; i++) {
				if (i > 0) {
					query.append(", ");
				}
				query.append(codes[i]);
			}

			query.append(") ORDER BY CREATEDTIME DESC");

			// Only the newest matching notification is read. The codes are longs from the map, so
			// they are appended as numbers rather than bound as parameters.
			rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(query.toString(), 1));
			if (rs.next()) {
				int notificationCode = rs.getInt("NOTIFICATION_CODE");
				return notificationCode;
			}
		} catch (Exception e) {
			AMLog.debug("ActionsUtil :: getLatestStatusFromDB() :: Something went wrong while fetching latest status from DB :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return 0;
	}

}
