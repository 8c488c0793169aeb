/*
 * Persists and reads webhook action settings in AM_RESTAPI_ACTION, joining AM_ACTIONPROFILE on ID
 * when reading. Insert and update bind the same fields in the same order with the same null
 * defaults. The password placeholder is wrapped with DBQueryUtil.encode on write, and the column
 * is unwrapped with DBQueryUtil.decode on read. Write failures are rethrown as ActionException
 * carrying the action id, while read failures are only printed.
 */
package com.me.apm.actions.webhook.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.webhook.model.WebHookActionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class WebHookActionDAO {

	/**
	 * The row ID is the DTO's action id. An AM_ACTIONPROFILE row with the same ID is needed for
	 * the reader's join to return this entry.
	 */
	public void addWebHookActionEntry(WebHookActionDTO webHookAction) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection()
					.prepareStatement("INSERT INTO AM_RESTAPI_ACTION(ID, URL, FORM_SUBMISSION_METHOD, PAYLOAD, "
							+ "CUSTOM_PARAMETERS, REQUEST_HEADERS, USER_AGENT, USERNAME, PASSWORD,"
							+ "OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, SEND_SUCCESS_RESPONSETYPE, TIMEOUT) "
							+ "VALUES(?,?,?,?,?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?)");
			ps.setLong(1, webHookAction.getActionId());
			ps.setString(2, webHookAction.getUrl());
			ps.setString(3, webHookAction.getMethod());
			// Null text fields are stored as empty strings. The reader treats empty credentials as
			// absent, so an empty username means no basic auth.
			ps.setString(4, webHookAction.getPayLoadType() == null ? "" : webHookAction.getPayLoadType());
			ps.setString(5, webHookAction.getParams() == null ? "" : webHookAction.getParams());
			ps.setString(6, webHookAction.getHeaders() == null ? "" : webHookAction.getHeaders());
			ps.setString(7, webHookAction.getUserAgent() == null ? "" : webHookAction.getUserAgent());
			ps.setString(8, webHookAction.getUserName() == null ? "" : webHookAction.getUserName());
			ps.setString(9, webHookAction.getPassword() == null ? "" : webHookAction.getPassword());
			// -1 marks no OAuth provider, and 0 marks no success or failure notification. The
			// reader relies on -1 to pick the auth type.
			ps.setLong(10, webHookAction.getOauthProviderId() == null ? -1 : webHookAction.getOauthProviderId());
			ps.setLong(11, webHookAction.getSuccessNotificationId() == null ? 0 : webHookAction.getSuccessNotificationId());
			ps.setLong(12, webHookAction.getFailureNotificationId() == null ? 0 : webHookAction.getFailureNotificationId());
			// Stores 2 for "inline" and 1 for anything else, including null, so a null type reads
			// back as "link".
			ps.setInt(13, "inline".equals(webHookAction.getSuccessResponseType()) ? 2 : 1);
			ps.setInt(14, webHookAction.getTimeout());

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {

			// Every failure while preparing or executing the insert surfaces as one error code
			// tagged with the action id.
			throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_INSERT_DB_ERROR.setInfo("actionID", webHookAction.getActionId()), e);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Overwrites every column except ID from the DTO, so fields left null are reset to the insert
	 * defaults rather than kept. The row is chosen by the actionID argument, not by the DTO's own
	 * id.
	 */
	public void updateWebHookActionEntry(long actionID, WebHookActionDTO webHookAction) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection()
					.prepareStatement("UPDATE AM_RESTAPI_ACTION SET URL=?, FORM_SUBMISSION_METHOD=?, "
							+ "PAYLOAD=?, CUSTOM_PARAMETERS=?, REQUEST_HEADERS=?, USER_AGENT=?, USERNAME=?, PASSWORD="
							+ DBQueryUtil.encode("?") + ", OAUTH_PROVIDERID=?, SUCCESS_EMAIL_ACTION_ID=?,"
									+ "ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=?, TIMEOUT=? WHERE ID=?");
			ps.setString(1, webHookAction.getUrl());
			ps.setString(2, webHookAction.getMethod());
			ps.setString(3, webHookAction.getPayLoadType() == null ? "" : webHookAction.getPayLoadType());
			ps.setString(4, webHookAction.getParams() == null ? "" : webHookAction.getParams());
			ps.setString(5, webHookAction.getHeaders() == null ? "" : webHookAction.getHeaders());
			ps.setString(6, webHookAction.getUserAgent() == null ? "" : webHookAction.getUserAgent());
			ps.setString(7, webHookAction.getUserName() == null ? "" : webHookAction.getUserName());
			ps.setString(8, webHookAction.getPassword() == null ? "" : webHookAction.getPassword());
			ps.setLong(9, webHookAction.getOauthProviderId() == null ? -1 : webHookAction.getOauthProviderId());
			ps.setLong(10, webHookAction.getSuccessNotificationId() == null ? 0 : webHookAction.getSuccessNotificationId());
			ps.setLong(11, webHookAction.getFailureNotificationId() == null ? 0 : webHookAction.getFailureNotificationId());
			ps.setInt(12, "inline".equals(webHookAction.getSuccessResponseType()) ? 2 : 1);
			ps.setInt(13, webHookAction.getTimeout());
			ps.setLong(14, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_UPDATE_DB_ERROR.setInfo("actionID",actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public List<WebHookActionDTO> getWebHookActionDetails() {
		// Passes an empty list, which the filter check treats as no filter, so every joined
		// webhook row is returned.
		return getWebHookActionDetails(new ArrayList<Long>());
	}

	public List<WebHookActionDTO> getWebHookActionDetails(List<Long> actionID) {

		List<WebHookActionDTO> actions = new ArrayList<>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT AM_ACTIONPROFILE.ID, NAME, AM_ACTIONPROFILE.TYPE, URL, FORM_SUBMISSION_METHOD,"
					+ " PAYLOAD, CUSTOM_PARAMETERS, REQUEST_HEADERS, USER_AGENT, USERNAME, ").append(DBQueryUtil.decode("PASSWORD")).append("AS"
					+ " PASSWORD, OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,SEND_SUCCESS_RESPONSETYPE,TIMEOUT"
					+ " FROM AM_RESTAPI_ACTION, AM_ACTIONPROFILE WHERE AM_RESTAPI_ACTION.ID=AM_ACTIONPROFILE.ID");
			// A null or empty id list leaves the query unfiltered. Otherwise an IN clause sized to
			// the list is appended.
			if (actionID != null && !actionID.isEmpty()) {
				query.append(" AND AM_ACTIONPROFILE.ID " + DBQueryUtil.getInPreparedStmt(actionID.size()));
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			if (actionID != null && !actionID.isEmpty()) {
				for (int i = 0; i < actionID.size(); i++) {
					// Parameters are 1-based. For example, ids [5, 9] bind 5 to parameter 1 and 9
					// to parameter 2.
					ps.setLong(i+1, actionID.get(i));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {

				WebHookActionDTO actionDetails = new WebHookActionDTO();

				actionDetails.setActionId(rs.getLong("ID"));
				actionDetails.setDisplayName(rs.getString("NAME"));
				actionDetails.setType(rs.getInt("TYPE"));
				actionDetails.setUrl(rs.getString("URL"));
				actionDetails.setMethod(rs.getString("FORM_SUBMISSION_METHOD"));
				actionDetails.setPayLoadType(rs.getString("PAYLOAD"));
				actionDetails.setParams(rs.getString("CUSTOM_PARAMETERS"));
				actionDetails.setUserAgent(rs.getString("USER_AGENT"));
				String username = rs.getString("USERNAME");
				String password = rs.getString("PASSWORD");
				long oAuthProvider = rs.getLong("OAUTH_PROVIDERID");
				// A provider id other than -1 means OAuth, and the credentials are not copied.
				// Otherwise both username and password must be non-empty for basic auth, or no
				// auth type is set. getLong returns 0 for SQL NULL, which is not -1, so such a row
				// counts as OAuth.
				if (oAuthProvider != -1) {
					actionDetails.setAuthType("oauth");
					actionDetails.setOauthProviderId(oAuthProvider);
				} else if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
					actionDetails.setAuthType("basic");
					actionDetails.setUserName(username);
					actionDetails.setPassword(password);
				}
				actionDetails.setSuccessNotificationId(rs.getLong("SUCCESS_EMAIL_ACTION_ID"));
				actionDetails.setFailureNotificationId(rs.getLong("ERROR_EMAIL_ACTION_ID"));
				// Only a stored 1 maps to "link"; 2 or any other value reads as "inline", matching
				// the write-side mapping.
				actionDetails.setSuccessResponseType("1".equals(rs.getString("SEND_SUCCESS_RESPONSETYPE")) ? "link" : "inline");
				actionDetails.setTimeout(rs.getInt("TIMEOUT"));
				String headersJson = rs.getString("REQUEST_HEADERS");
				actionDetails.setHeaders(headersJson);
				actions.add(actionDetails);
			}
		} catch (Exception e) {
			// Errors are printed rather than thrown, so callers receive the rows collected so far,
			// possibly none.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actions;
	}
}
