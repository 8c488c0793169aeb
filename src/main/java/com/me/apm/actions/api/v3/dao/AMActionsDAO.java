/*
 * Stores and reads action profiles, their business-hour mappings and the audit records of executed
 * actions, all through JDBC statements from AMConnectionPool. Profile writes go to
 * AM_ACTIONPROFILE, with email details in AM_EMAILACTION. Audit reads build SQL text in frameQuery
 * and the matching bind values in buildQueryParamList; the two must add placeholders and values in
 * the same order, so both take the same ResolvedResourceTypeFilter. Rows are then either turned
 * into per-type DTOs, or streamed page by page to an ExportRowProcessor using a keyset cursor on
 * execution time and mapping ID. Profile listings start from one batched query, and the populate
 * helpers add type-specific details in one IN-list query per group of types.
 */
package com.me.apm.actions.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.DaoException;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.actions.api.v3.model.AMActionAuditRequestDTO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.AMAnsibleActionDTO;
import com.me.apm.actions.api.v3.model.AMCustomIntegrationActionDTO;
import com.me.apm.actions.api.v3.model.AMEmailActionDTO;
import com.me.apm.actions.api.v3.model.AMEmailAuditDTO;
import com.me.apm.actions.api.v3.model.AMExecprogActionDTO;
import com.me.apm.actions.api.v3.model.AMRestAPIActionDTO;
import com.me.apm.actions.api.v3.model.AMSIEMActionDTO;
import com.me.apm.actions.api.v3.model.AMSlackActionDTO;
import com.me.apm.actions.api.v3.model.AMTicketActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.api.v3.model.ActionProfileDTO;
import com.me.apm.actions.api.v3.model.ActionRecord;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AMActionsDAO {

	/**
	 * Returns the position of a column name in the caller's export column list, or -1 when it is
	 * absent. streamExportData treats -1 as "not requested" and skips writing that slot, so a
	 * caller's column list decides which values are read from each row.
	 */
	private static int getColumnIndex(Map<String, Integer> map, String key) {
		Integer v = map.get(key);
		return v != null ? v.intValue() : -1;
	}

	/**
	 * One bind value together with the setter kind that setPreparedStatementParams uses for it. A
	 * value's position in a QueryParam list is its placeholder index minus one, so lists must be
	 * built in the same order that frameQuery emits "?" marks.
	 */
	static class QueryParam {

		DataType type;
		Object value;

		QueryParam(DataType type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Setter kinds that setPreparedStatementParams can bind. A new constant also needs a case
	 * there, or binding falls through to the default and throws SQLException.
	 */
	public enum DataType {
		STRING, INT, BOOLEAN, LONG
	}

	/**
	 * Writes the email-specific row first and then the matching AM_ACTIONPROFILE row with type 1,
	 * which is the type getEmailActionsList joins on. The display name is stored only in the
	 * profile row. The profile insert runs only after the email insert returned, and any failure
	 * from either step, including the ActionException from the profile insert, is logged and
	 * replaced by a DaoException with a fixed message, so callers see no cause.
	 */
	public void insertEmailActionDataIntoDB(long id, String displayName, String fromAddress, String toAddress, String subject, String message, String smtpServer, long smtpPort, int mailFormat, int appendMessage) throws DaoException {
		String query = "INSERT INTO AM_EMAILACTION(ID, FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, SMTPSERVER, SMTPPORT, MAILFORMAT, APPENDMESSAGE) VALUES (?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			ps.setString(2, fromAddress);
			ps.setString(3, toAddress);
			ps.setString(4, subject);
			ps.setString(5, message);
			ps.setString(6, smtpServer);
			ps.setLong(7, smtpPort);
			// mailFormat is an int but is bound with setLong; the int widens to long without loss.
			ps.setLong(8, mailFormat);
			ps.setInt(9, appendMessage);

			AMConnectionPool.executeUpdateStmt(ps);
			// The hard-coded type 1 ties this profile to the email join in getEmailActionsList;
			// changing it would hide the action from that list.
			insertIntoActionProfileTable(id, displayName, 1);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occurred while adding new action!!." + e.getMessage());
			throw new DaoException("DaoException");
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Convenience overload that takes the ID, display name and type from the DTO; the DTO's other
	 * fields are not stored here.
	 */
	public void insertIntoActionProfileTable(AMActionDTO actionDetails) throws ActionException {
		insertIntoActionProfileTable(actionDetails.getActionId(), actionDetails.getDisplayName(), actionDetails.getType());
	}

	/**
	 * Inserts one AM_ACTIONPROFILE row. Any failure, including SQL errors from the insert, is
	 * wrapped in an ActionException that carries the action ID and keeps the original exception as
	 * its cause.
	 */
	public void insertIntoActionProfileTable(long id, String name, long type) throws ActionException {
		String query = "INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES(?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			ps.setString(2, name);
			ps.setLong(3, type);
			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR.setInfo("Action ID:", id), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Changes only NAME and TYPE of an existing profile. It returns false when the update count is
	 * 0, meaning no row had that ID, and true otherwise; it never inserts a missing row, so
	 * callers decide what a false result means.
	 */
	public boolean updateActionProfileTable(AMActionDTO actionDetails) throws ActionException {
		String query = "UPDATE AM_ACTIONPROFILE SET NAME=?, TYPE = ? WHERE ID = ?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, actionDetails.getDisplayName());
			ps.setInt(2, actionDetails.getType());
			ps.setLong(3, actionDetails.getActionId());
			if (0 == AMConnectionPool.executeUpdateStmt(ps)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR.setInfo("Action ID:", actionDetails.getActionId()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Lists email actions as DTOs that carry only ID, display name and to-address, from a join of
	 * AM_ACTIONPROFILE and AM_EMAILACTION on type 1. Delegated admins get an extra ID restriction,
	 * and on an admin server the profile named 'ADMINEMAIL' is left out. Any failure while
	 * querying is logged and turned into a DaoException("DAO_EXCEPTION").
	 */
	public List<AMActionDTO> getEmailActionsList(APMUser user) throws DaoException {
		String userName = user.getName();
		long userID = user.getUserID();
		ResultSet rs = null;
		Vector<String> actionIdList = new Vector<>();
		String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
		boolean isDelegatedAdmin = DBUtil.isDelegatedAdmin(userName);
		List<AMActionDTO> actionsList = new ArrayList<>();
		if (isDelegatedAdmin) {
			// Resource IDs this delegated admin holds privileges on; they feed the mapper subquery
			// below, not the final ID condition directly.
			Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
			// A global config flag chooses between action IDs the user may view and only the IDs
			// the user owns; the second argument 2 is passed unchanged to both
			// DelegatedUserRoleUtil calls.
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
				actionIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm((int) userID, 2);
			} else {
				actionIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser((int) userID, 2);
			}
			// This prefix is left open at "not in " and handed to
			// DelegatedUserRoleUtil.getCompleteConfigIds together with the ID list; the list it
			// returns replaces actionIdList and becomes the only ID condition on
			// AM_EMAILACTION.ID.
			String qry = "select ACTIONID from AM_ATTRIBUTEACTIONMAPPER where " + DBUtil.getCondition("AM_ATTRIBUTEACTIONMAPPER.ID", resIds) + " and AM_ATTRIBUTEACTIONMAPPER.ACTIONID not in ";
			actionIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry, actionIdList);
			// DBUtil.getCondition produces the condition text for the ID list, and it is joined
			// with "and" because the base query already has a WHERE clause.
			query += " and " + DBUtil.getCondition("AM_EMAILACTION.ID", actionIdList);
		}
		// The ADMINEMAIL exclusion is appended after any delegated-admin condition, so both
		// restrictions apply together on an admin server.
		if (EnterpriseUtil.isAdminServer()) {
			query += " and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
				// Columns are read by position, matching the SELECT order: profile ID, profile
				// name, then TOADDRESS.
				emailActionDTO.setActionId(rs.getLong(1));
				emailActionDTO.setDisplayName(rs.getString(2));
				emailActionDTO.setToAddress(rs.getString(3));
				actionsList.add(emailActionDTO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occurred while fetching Email actions list..." + e.getMessage());
			throw new DaoException("DAO_EXCEPTION");
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return actionsList;
	}

	/**
	 * Retrieves action profile details by action ID.
	 *
	 * @param actionID The action profile ID
	 * @return AMActionDTO with action profile details, or null if the profile is not present locally and runs on the admin server
	 * @throws ActionException if database error occurs or the ID is invalid
	 */
	public AMActionDTO getActionProfileDetails(Long actionID) throws ActionException {
		AMActionDTO actionProfile = new AMActionDTO();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT NAME, TYPE FROM AM_ACTIONPROFILE WHERE ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, actionID);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first matching row is used; the ID is copied from the argument rather than
			// read from the row.
			if (rs.next()) {
				actionProfile.setActionId(actionID);
				actionProfile.setDisplayName(rs.getString("NAME"));
				actionProfile.setType(rs.getInt("TYPE"));
			}
			else{
				// A missing row is not an error when the resource runs on the admin server and
				// this is a managed server: null tells the caller the profile lives elsewhere.
				// Every other missing ID is reported as INVALID_ACTION_ID.
				if(EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(actionID)) && EnterpriseUtil.isManagedServer()) {
					// remote profile details.
					return null;
				}
				// This exception is thrown inside the try, so the catch below catches it as well
				// and wraps it in a second INVALID_ACTION_ID exception with this one as its cause.
				throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID));
			}
		}
		catch (Exception e){
			throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actionProfile;
	}

	/**
	 * Retrieves business hour configuration for an action.
	 *
	 * @param actionID The action profile ID
	 * @return ActionBHConfig with business hour settings, or null if not configured
	 * @throws ActionException if database error occurs
	 */
	public ActionBHConfig getBusinessHourConfigForAction(long actionID) throws ActionException {
		ActionBHConfig bhConfig = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The statement is prepared directly on the connection from
			// AMConnectionPool.getConnection(), and the finally block closes it together with the
			// result set.
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID = ?");
			ps.setLong(1, actionID);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first mapping row is read, and null is returned when there is none, which
			// callers can treat as "no business-hour rule".
			if (rs.next()) {
				bhConfig = new ActionBHConfig();
				bhConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
				// TYPE holds the value that insert and update derive from getExecuteWhen: 1 for
				// "duringBH", 0 for anything else.
				bhConfig.setExecuteWhen(rs.getInt("TYPE"));
			}
		} catch (Exception e) {
			// bhConfig may still be null here, so it is logged through String.valueOf, which gives
			// "null" instead of throwing.
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", String.valueOf(bhConfig)), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return bhConfig;
	}

	/**
	 * Inserts business hour configuration for an action.
	 *
	 * @param actionID The action profile ID
	 * @param bhConfig Business hour configuration to insert
	 * @throws ActionException if database error occurs
	 */
	public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
			ps.setLong(1, actionID);
			// A missing business-hour ID is stored as -1 rather than as a database null.
			ps.setLong(2, (bhConfig.getBusinessHourId() == null) ? -1 : bhConfig.getBusinessHourId());
			// The literal is compared on the left, so a null getExecuteWhen() stores 0 without
			// throwing; any value other than exactly "duringBH" also stores 0.
			ps.setInt(3, "duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e){
			// bhConfig.toString() is called in the error path, so a null bhConfig argument would
			// throw a NullPointerException from this catch instead of the ActionException.
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_INSERT_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates business hour configuration for an action.
	 *
	 * @param actionID The action profile ID
	 * @param bhConfig Business hour configuration to update
	 * @throws ActionException if database error occurs
	 */
	public void updateBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
		PreparedStatement ps = null;
		try {
			// Updates every mapping row for the action. The update count is ignored, so an action
			// without a mapping row is left unchanged and no row is created; callers that may face
			// a missing row need insertBusinessHourConfigForAction.
			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?");
			// The same null-to-minus-one and "duringBH"-to-1 rules as the insert are used, so a
			// row written by either method reads back the same way.
			ps.setLong(1, (bhConfig.getBusinessHourId() == null) ? -1 : bhConfig.getBusinessHourId());
			ps.setInt(2, "duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0);
			ps.setLong(3, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e){
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_UPDATE_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deletes business hour configuration for an action.
	 *
	 * @param actionID The action profile ID
	 * @throws ActionException if database error occurs
	 */
	public void deleteBusinessHourConfigForAction(long actionID) throws ActionException {
		PreparedStatement ps = null;
		try {
			// Removes all mapping rows for the action; deleting when no row exists raises no
			// error.
			ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
			ps.setLong(1, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e){
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_DELETE_DB_ERROR.setInfo("Action ID:", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns the audit records of one action type for the given filters, built by frameQuery with
	 * pagination and turned into DTOs by the ResultSet overload. A null request or a negative
	 * action type throws IllegalArgumentException. A failure while running the query is only
	 * logged, and the caller gets whatever rows were added to the list before it.
	 */
	public List<ActionRecord> getTriggeredActionDetails(AMActionAuditRequestDTO filterParams) {
		List<ActionRecord> actionsList = new ArrayList<>();
		if (filterParams == null || filterParams.getActionType() < 0) {
			throw new IllegalArgumentException("Filter parameters or action type cannot be null");
		}
		String tableName = ActionsConstants.ActionTable.getActionTableName(filterParams.getActionType());
		// The resource-type filter is resolved once and shared, because resolving runs its own
		// query and both frameQuery and buildQueryParamList must see the same number of display
		// names, or placeholders and bind values would no longer line up.
		ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
		// applyPagination is true and countOnly is false, so the SQL carries ORDER BY plus the
		// fixed page of 1000 rows starting at params.getOffset().
		String query = frameQuery(filterParams, tableName, true, false, resourceTypeFilter);
		PreparedStatement ps = null;
		// This call sits outside the try, so a NumberFormatException from a non-numeric
		// response-code filter reaches the caller instead of being logged.
		List<QueryParam> paramList = buildQueryParamList(filterParams, tableName, resourceTypeFilter);
		ResultSet rs = null;
		String severity = filterParams.getSeverity();
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			setPreparedStatementParams(ps, paramList);

			rs = AMConnectionPool.executeQuery(ps);
			// The overload appends to the list it receives and returns the same list, so rows
			// added before an exception stay in actionsList.
			actionsList = getTriggeredActionDetails(rs, tableName, actionsList, severity);
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actionsList;
	}

	/**
	 * Shorthand for a non-count query; the resource-type filter is resolved inside the call chain.
	 */
	private String frameQuery(AMActionAuditRequestDTO params, String tableName, boolean applyPagination) {
		return frameQuery(params, tableName, applyPagination, false);
	}

	/**
	 * Resolves the resource-type filter itself; callers that also build a parameter list should
	 * use the five-argument form so both sides share one resolution.
	 */
	private String frameQuery(AMActionAuditRequestDTO params, String tableName, boolean applyPagination, boolean countOnly) {
		return frameQuery(params, tableName, applyPagination, countOnly, resolveResourceTypeFilter(params));
	}

	/**
	 * Builds the SQL for the list or count of audit rows. Placeholders appear in this fixed order:
	 * the execution-time pair, to-addresses, from-addresses, two per resource-type display name,
	 * channel names, host names, categories, then for the custom-integration table integration
	 * types, operation types, integration names, response codes and statuses. buildQueryParamList
	 * adds values in exactly that order. Attribute type, send-as, send-to and severity are written
	 * into the SQL as literals and take no bind values.
	 */
	private String frameQuery(AMActionAuditRequestDTO params, String tableName, boolean applyPagination, boolean countOnly,
			ResolvedResourceTypeFilter resourceTypeFilter) {
		// A null filter is resolved here, but then buildQueryParamList must be given an equal
		// resolution or the bind counts may differ.
		if (resourceTypeFilter == null) {
			resourceTypeFilter = resolveResourceTypeFilter(params);
		}
		StringBuilder sql;
		String emailAuditTableName = ActionsConstants.ActionTable.EMAIL_AUDIT.getName();
		String emailActionTableName = ActionsConstants.ActionTable.EMAIL_ACTION.getName();
		// The email audit table is queried alone; every other table is joined to
		// AM_ACTION_EXECUTION_AUDIT, aliased action, on MAPPINGID, with the per-type table aliased
		// audit.
		boolean isEmailAuditTable = emailAuditTableName.equals(tableName);
		boolean isCITable = ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName().equals(tableName);
		int actionType = params.getActionType();
		// A count query selects COUNT(*) and, further down, skips ORDER BY and paging, which
		// streamExportData relies on when it cuts the FROM/WHERE part out of this text.
		if (countOnly) {
			if (isEmailAuditTable) {
				sql = new StringBuilder("SELECT COUNT(*) FROM ").append(emailAuditTableName)
						.append(" audit WHERE EXECUTIONTIME BETWEEN ? AND ? ");
			} else {
				sql = new StringBuilder("SELECT COUNT(*) FROM AM_ACTION_EXECUTION_AUDIT action JOIN ");
			}
		} else {
			if (isEmailAuditTable) {
				// Execution time is also exposed as AT_EXECUTIONTIME so that ORDER BY
				// AT_EXECUTIONTIME works for both the single-table and the joined form.
				sql = new StringBuilder("SELECT *, EXECUTIONTIME AS AT_EXECUTIONTIME FROM ")
						.append(emailAuditTableName).append(" audit WHERE EXECUTIONTIME BETWEEN ? AND ? ");
			} else {
				// In the join both sides may have an EXECUTIONTIME column; the alias pins the
				// audit table's value for sorting.
				sql = new StringBuilder("SELECT audit.*, action.*, audit.EXECUTIONTIME AS AT_EXECUTIONTIME FROM AM_ACTION_EXECUTION_AUDIT action JOIN ");
			}
		}

		if (!isEmailAuditTable) {
			sql.append(tableName).append(" audit ON action.MAPPINGID = audit.MAPPINGID")
					.append(" WHERE audit.EXECUTIONTIME BETWEEN ? AND ? ");

			// The table that type 1 maps to also holds rows of other action types, told apart by
			// ACTIONTYPE: type 1 keeps only its own rows, and another type that maps to the same
			// table excludes type-1 rows.
			if (actionType == 1) {
				sql.append(" AND audit.ACTIONTYPE = ").append(1).append(" ");
			} else if (emailActionTableName.equals(tableName) && actionType != 1) {
				sql.append(" AND audit.ACTIONTYPE != ").append(1).append(" ");
			}
		}

		// Attribute-type codes become a literal IN or NOT IN list on action.ATTRIBUTENAME; see
		// frameAttributeTypeFilterQuery.
		if(params.getAttributeType() != null){
			sql.append(frameAttributeTypeFilterQuery(params));
		}

		// Each comma-separated address becomes one placeholder; for example "a@x,b@y" yields two.
		// The values are not trimmed here or in buildQueryParamList, so spaces after commas become
		// part of the bound value. Fragments start with "AND" and no leading space, so the text
		// before them must end in a space, as the WHERE clause does.
		if (params.getToAddress() != null && !params.getToAddress().isEmpty()) {
			sql.append("AND audit.TOADDRESS");
			List<String> toAddressList = new ArrayList<>(Arrays.asList(params.getToAddress().split(",")));
			sql.append(DBQueryUtil.getInPreparedStmt(toAddressList.size()));
		}

		if (params.getFromAddress() != null && !params.getFromAddress().isEmpty()) {
			sql.append("AND audit.FROMADDRESS");
			List<String> fromAddressList = new ArrayList<>(Arrays.asList(params.getFromAddress().split(",")));
			sql.append(DBQueryUtil.getInPreparedStmt(fromAddressList.size()));
		}

		// When a resource-type filter was requested but no display name resolved, "1 = 0" makes
		// the query return nothing instead of silently dropping the filter. Otherwise each name
		// adds a pair of LIKE tests on RESOURCETYPE and MONITORRESOURCETYPE joined by OR; two
		// names give four placeholders.
		if (resourceTypeFilter.requested) {
			sql.append("AND ( ");
			if (resourceTypeFilter.displayNames.isEmpty()) {
				sql.append("1 = 0");
			} else {
				for (int i = 0; i < resourceTypeFilter.displayNames.size(); i++) {
					if (i > 0) {
						sql.append("OR ");
					}
					sql.append("action.RESOURCETYPE LIKE ? OR action.MONITORRESOURCETYPE LIKE ? ");
				}
			}
			sql.append(" ) ");
		}
		// Send-as and send-to labels are turned into numeric literals by frameSendFilterQuery and
		// add no bind values.
		if (params.getSendAs() != null && !params.getSendAs().isEmpty()) {
			sql.append(frameSendFilterQuery("SendAs", params.getSendAs()));
		}
		if (params.getSendTo() != null && !params.getSendTo().isEmpty()) {
			sql.append(frameSendFilterQuery("SendTo", params.getSendTo()));
		}
		if (params.getChannelName() != null && !params.getChannelName().isEmpty()) {
			sql.append("AND audit.CHANNELNAME");
			List<String> channelNameList = new ArrayList<>(Arrays.asList(params.getChannelName().split(",")));
			sql.append(DBQueryUtil.getInPreparedStmt(channelNameList.size()));
		}
		if (params.getHostName() != null && !params.getHostName().isEmpty()) {
			sql.append("AND audit.HOSTNAME");
			List<String> hostNameList = new ArrayList<>(Arrays.asList(params.getHostName().split(",")));
			sql.append(DBQueryUtil.getInPreparedStmt(hostNameList.size()));
		}
		// CATEGORY is not qualified with a table alias, so it resolves to whichever table in the
		// FROM clause has that column.
		if (params.getCategory() != null && !params.getCategory().isEmpty()) {
			sql.append("AND CATEGORY");
			List<String> category = new ArrayList<>(Arrays.asList(params.getCategory().split(",")));
			sql.append(DBQueryUtil.getInPreparedStmt(category.size()));

		}
		String severity = params.getSeverity();
		// A null or "ALL" severity adds no SQL condition; otherwise the names are turned into
		// SeverityInfo values inside a literal IN list. The same request is filtered again by name
		// in the ResultSet overload.
		if (severity != null && !"ALL".equalsIgnoreCase(severity)) {
			sql.append(frameSeverityFilterQuery(severity));
		}
		// The custom-integration filters count values with splitFilterValues, which trims and
		// drops blank tokens; buildQueryParamList uses the same helper, so both sides agree on
		// counts, for example "a, ,b" gives two placeholders and two values.
		if (isCITable) {
			int integrationTypeCount = splitFilterValues(params.getIntegrationType()).size();
			if (integrationTypeCount > 0) {
				sql.append("AND audit.INTEGRATIONTYPE ");
				sql.append(DBQueryUtil.getInPreparedStmt(integrationTypeCount));
			}
			int operationTypeCount = splitFilterValues(params.getOperationType()).size();
			if (operationTypeCount > 0) {
				sql.append("AND audit.OPERATIONTYPE ");
				sql.append(DBQueryUtil.getInPreparedStmt(operationTypeCount));
			}
			int integrationNameCount = splitFilterValues(params.getIntegrationName()).size();
			if (integrationNameCount > 0) {
				sql.append("AND audit.INTEGRATIONNAME ");
				sql.append(DBQueryUtil.getInPreparedStmt(integrationNameCount));
			}
			int responseCodeCount = splitFilterValues(params.getResponseCode()).size();
			if (responseCodeCount > 0) {
				sql.append("AND audit.RESPONSECODE ");
				sql.append(DBQueryUtil.getInPreparedStmt(responseCodeCount));
			}
			int statusCount = splitFilterValues(params.getStatus()).size();
			if (statusCount > 0) {
				sql.append("AND audit.STATUS ");
				sql.append(DBQueryUtil.getInPreparedStmt(statusCount));
			}
		}
		if (!countOnly) {
			// Any sort direction other than "ASC", ignoring case, becomes DESC. getSortByType() is
			// dereferenced without a null check, so the request must carry a sort type.
			String sortByType = params.getSortByType().equalsIgnoreCase("ASC") ? "ASC " : "DESC ";
			// Only known sort columns map to fixed ORDER BY text; an unknown name sorts by
			// SEVERITY and then ATTRIBUTETYPE. For example sort column "STATUS" with type "asc"
			// gives " ORDER BY STATUS ASC ".
			if (params.getSortByColumn() != null) {
				String sortBy = params.getSortByColumn();
				if (sortBy.equals("DISPLAYNAME")) {
					sql.append(" ORDER BY UPPER(DISPLAYNAME) ");
				} else if (sortBy.equalsIgnoreCase("EXECUTIONTIME")) {
					sql.append(" ORDER BY AT_EXECUTIONTIME ");
				} else if (sortBy.equalsIgnoreCase("RESOURCETYPE")) {
					sql.append(" ORDER BY RESOURCETYPE ");
				}else if (sortBy.equalsIgnoreCase("MONITORRESOURCETYPE")) {
					sql.append(" ORDER BY MONITORRESOURCETYPE ");
				} else if (sortBy.equalsIgnoreCase("STATUS")) {
					sql.append(" ORDER BY STATUS ");
				} else if (sortBy.equals("MONITORDISPLAYNAME")) {
					sql.append(" ORDER BY UPPER(MONITORDISPLAYNAME) ");
				} else {
					// For this fallback the direction is written after SEVERITY here and again
					// after ATTRIBUTETYPE by the append below.
					sql.append("ORDER BY SEVERITY ").append(sortByType).append(", ATTRIBUTETYPE ");
				}
				sql.append(sortByType);
			}
			// Page size is fixed at 1000 rows and the start row comes from params.getOffset();
			// count queries never reach this point.
			if (applyPagination) {
				// When DBQueryUtil.isPgsql() is true, LIMIT/OFFSET is used; otherwise OFFSET ...
				// FETCH NEXT is used, which is given a neutral ORDER BY (SELECT NULL) when no sort
				// column appended one.
				if (DBQueryUtil.isPgsql()) {
					sql.append(" LIMIT " + 1000 + " OFFSET " + params.getOffset());
				} else {
					if (params.getSortByColumn() == null) {
						sql.append(" ORDER BY (SELECT NULL) ");
					}
					sql.append("OFFSET " + params.getOffset() + " ROWS FETCH NEXT " + 1000 + " ROWS ONLY");
				}
			}
		}
		return sql.toString();
	}

	/**
	 * Builds the bind values for frameQuery in the same order as its placeholders: time range,
	 * to-addresses, from-addresses, resource-type LIKE pairs, channel names, host names,
	 * categories and, for the custom-integration table, the five extra lists. Any change to the
	 * order or conditions in one method must be made in the other.
	 */
	private List<QueryParam> buildQueryParamList(AMActionAuditRequestDTO filterParams, String tableName,
			ResolvedResourceTypeFilter resourceTypeFilter) {
		List<QueryParam> paramList = new LinkedList<>();
		Long startTime = 0L, endTime = 0L;
		// Explicit start and end are used only when both are present; if either is null, the
		// duration code decides the range.
		if (filterParams.getStartTime() != null && filterParams.getEndTime() != null) {
			startTime = filterParams.getStartTime();
			endTime = filterParams.getEndTime();
		} else {
			long[] timeRange;
			try {
				// An unknown duration makes getTimeRangeInMillis throw; the fallback code "H6" is
				// then used so the query still has a time range.
				timeRange = getTimeRangeInMillis(filterParams.getDuration());
			} catch (Exception ex) {
				AMLog.debug("Invalid duration for actions export. Falling back to H6. Value: " + filterParams.getDuration());
				timeRange = getTimeRangeInMillis("H6");
			}
			startTime = timeRange[0];
			endTime = timeRange[1];
		}
		// The two time values are always the first bind values, matching the "EXECUTIONTIME
		// BETWEEN ? AND ?" that every frameQuery result starts with.
		paramList.add(new QueryParam(DataType.LONG, startTime));
		paramList.add(new QueryParam(DataType.LONG, endTime));

		if (filterParams.getToAddress() != null && !filterParams.getToAddress().isEmpty()) {
			List<String> toAddressList = new ArrayList<>(Arrays.asList(filterParams.getToAddress().split(",")));
			for(int i = 0; i < toAddressList.size(); i++) {
				paramList.add(new QueryParam(DataType.STRING, toAddressList.get(i)));
			}
		}

		if (filterParams.getFromAddress() != null && !filterParams.getFromAddress().isEmpty()) {
			List<String> fromAddressList = new ArrayList<>(Arrays.asList(filterParams.getFromAddress().split(",")));
			for(int i = 0; i < fromAddressList.size(); i++) {
				paramList.add(new QueryParam(DataType.STRING, fromAddressList.get(i)));
			}

		}

		// LIKE values are added only when names were resolved; the "1 = 0" case in frameQuery has
		// no placeholders, so nothing is bound for it.
		if (resourceTypeFilter != null && resourceTypeFilter.requested && !resourceTypeFilter.displayNames.isEmpty()) {
			addLikeParams(paramList, resourceTypeFilter.displayNames);
		}

		if (filterParams.getChannelName() != null && !filterParams.getChannelName().isEmpty()) {
			List<String> channelNameList = new ArrayList<>(Arrays.asList(filterParams.getChannelName().split(",")));
			for(String s: channelNameList){
				paramList.add(new QueryParam(DataType.STRING, s));
			}
		}

		if(filterParams.getHostName() != null && !filterParams.getHostName().isEmpty()){
			List<String> hostNameList = new ArrayList<>(Arrays.asList(filterParams.getHostName().split(",")));
			for(String s: hostNameList){
				paramList.add(new QueryParam(DataType.STRING, s));
			}
		}

		if(filterParams.getCategory() != null && !filterParams.getCategory().isEmpty()) {
			List<String> category = new ArrayList<>(Arrays.asList(filterParams.getCategory().split(",")));
			for(String s: category){
				paramList.add(new QueryParam(DataType.STRING, s));
			}
		}

		// Must match the isCITable block in frameQuery, both in the table check and in the order
		// of the five lists.
		if (ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName().equals(tableName)) {
			addStringParams(paramList, splitFilterValues(filterParams.getIntegrationType()));
			addStringParams(paramList, splitFilterValues(filterParams.getOperationType()));
			addStringParams(paramList, splitFilterValues(filterParams.getIntegrationName()));
			// Response codes are bound as ints; a token such as "abc" throws NumberFormatException
			// out of this method.
			for (String s : splitFilterValues(filterParams.getResponseCode())) {
				paramList.add(new QueryParam(DataType.INT, Integer.parseInt(s)));
			}
			// Boolean.parseBoolean yields true only for "true" in any letter case; every other
			// token, such as "yes", binds false.
			for (String s : splitFilterValues(filterParams.getStatus())) {
				paramList.add(new QueryParam(DataType.BOOLEAN, Boolean.parseBoolean(s)));
			}
		}

		return paramList;
	}

	/**
	 * Splits on commas, trims each token and drops empty ones; null or empty input gives an empty
	 * list. For example " 200, ,404 " becomes ["200", "404"].
	 */
	private static List<String> splitFilterValues(String raw) {
		List<String> values = new ArrayList<>();
		if (raw == null || raw.isEmpty()) {
			return values;
		}
		for (String token : raw.split(",")) {
			String trimmed = token.trim();
			if (!trimmed.isEmpty()) {
				values.add(trimmed);
			}
		}
		return values;
	}

	private void addStringParams(List<QueryParam> paramList, List<String> values) {
		for (String value : values) {
			paramList.add(new QueryParam(DataType.STRING, value));
		}
	}

	/**
	 * Each value is wrapped in % wildcards and added twice, once for RESOURCETYPE and once for
	 * MONITORRESOURCETYPE, matching the pair of LIKE tests frameQuery writes per name. For example
	 * "abc" adds "%abc%" twice.
	 */
	private void addLikeParams(List<QueryParam> paramList, List<String> values) {
		for (String value : values) {
			String likeValue = "%" + value + "%";
			paramList.add(new QueryParam(DataType.STRING, likeValue));
			paramList.add(new QueryParam(DataType.STRING, likeValue));
		}
	}

	/**
	 * Turns comma-separated resource-type codes into display names by querying
	 * AM_ManagedResourceType, localizing each name through FormatUtil.getString and passing it
	 * through AMSecurityUtil.matchResourceTypeNamePattern. Names that come back null or empty are
	 * dropped. A database failure is only logged and still returns a requested filter, which then
	 * has no names and makes the audit query match nothing.
	 */
	private ResolvedResourceTypeFilter resolveResourceTypeFilter(AMActionAuditRequestDTO params) {
		if (params == null || params.getResourceType() == null || params.getResourceType().isEmpty()) {
			return ResolvedResourceTypeFilter.notRequested();
		}
		List<String> resourceTypeList = new ArrayList<>(Arrays.asList(params.getResourceType().split(",")));
		// One placeholder per code; each code is trimmed when bound, so "a, b" looks up "a" and
		// "b".
		StringBuilder queryResourceType = new StringBuilder("SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPE IN (");
		for (int i = 0; i < resourceTypeList.size(); i++) {
			queryResourceType.append(i > 0 ? "," : "").append(" ? ");
		}
		queryResourceType.append(")");
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> resolvedDisplayNames = new ArrayList<>();
		try {
			ps = AMConnectionPool.getPreparedStatement(queryResourceType.toString());
			for (int i = 0; i < resourceTypeList.size(); i++) {
				ps.setString(i + 1, resourceTypeList.get(i).trim());
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String resourceType = rs.getString("DISPLAYNAME");
				if (resourceType != null && !resourceType.isEmpty()) {
					String normalizedType = AMSecurityUtil.matchResourceTypeNamePattern(FormatUtil.getString(resourceType).trim());
					if (normalizedType != null && !normalizedType.isEmpty()) {
						resolvedDisplayNames.add(normalizedType);
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching resource type: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return ResolvedResourceTypeFilter.requested(resolvedDisplayNames);
	}

	/**
	 * Binds each QueryParam at index position plus one using the setter for its type. Each value
	 * must really be of the Java class its type names, or the cast throws ClassCastException.
	 */
	private void setPreparedStatementParams(PreparedStatement ps, List<QueryParam> paramList) throws SQLException {
		for (int i = 0; i < paramList.size(); i++) {
			QueryParam queryParam = paramList.get(i);
			int index = i + 1;
			switch (queryParam.type) {
				case STRING:
					ps.setString(index, (String) queryParam.value);
					break;
				case INT:
					ps.setInt(index, (Integer) queryParam.value);
					break;
				case LONG:
					ps.setLong(index, (Long) queryParam.value);
					break;
				case BOOLEAN:
					ps.setBoolean(index, (Boolean) queryParam.value);
					break;
				default:
					throw new SQLException("Unsupported data type: " + queryParam.type);
			}
		}
	}

	/**
	 * Tells "no resource-type filter asked for" apart from "asked for, but nothing matched"; the
	 * second case must still restrict results, which frameQuery does with "1 = 0".
	 */
	private static final class ResolvedResourceTypeFilter {

		/**
		 * True when the request carried a non-empty resource-type value, whether or not any
		 * display name resolved.
		 */
		private final boolean requested;
		/**
		 * Resolved display names; their count decides how many LIKE pairs frameQuery writes and
		 * how many values addLikeParams adds.
		 */
		private final List<String> displayNames;

		private ResolvedResourceTypeFilter(boolean requested, List<String> displayNames) {
			this.requested = requested;
			this.displayNames = displayNames;
		}

		private static ResolvedResourceTypeFilter notRequested() {
			return new ResolvedResourceTypeFilter(false, new ArrayList<>());
		}

		private static ResolvedResourceTypeFilter requested(List<String> displayNames) {
			return new ResolvedResourceTypeFilter(true, displayNames);
		}
	}

	/**
	 * Returns [start, end] in epoch milliseconds for a duration code, using the system default
	 * time zone. End is the current local time except for YESTERDAY, which runs from the start of
	 * yesterday to the start of today. For example at 14:30 with LAST_6_HOURS the start is 08:30
	 * today. An unknown period throws IllegalArgumentException, and a null period from
	 * TimePeriod.getTimePeriod makes the switch throw NullPointerException.
	 */
	public static long[] getTimeRangeInMillis(String duration) {
		long[] timeRange = new long[2];
		LocalDateTime start;
		LocalDateTime end = LocalDateTime.now();
		TimePeriod period = TimePeriod.getTimePeriod(duration);
		switch (period) {
		case LAST_30_MINUTES: start = end.minusMinutes(30); break;
		case LAST_1_HOUR: start = end.minusHours(1); break;
		case LAST_3_HOURS: start = end.minusHours(3); break;
		case LAST_6_HOURS: start = end.minusHours(6); break;
		case LAST_12_HOURS: start = end.minusHours(12); break;
		case LAST_24_HOURS: start = end.minusHours(24); break;
		// TODAY starts at local midnight of the current date and ends now.
		case TODAY:	start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN); break;
		case YESTERDAY:	start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN); end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN); break;
		case LAST_7_DAYS: start = end.minusDays(7); break;
		case LAST_30_DAYS: start = end.minusDays(30); break;
		default: throw new IllegalArgumentException("Invalid duration: " + duration);
		}
		timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return timeRange;
	}


	/**
	 * Turns comma-separated severity names into SeverityInfo values, trimming each name and
	 * mapping "UP" to "clear" and "DOWN" to "critical" in any letter case first. A null input
	 * gives an empty array.
	 */
	public static int[] getSeverityArray(String severity) {
		if (severity != null) {
			String[] severities = severity.split(",");
			int[] severityValueArray = new int[severities.length];
			for (int i = 0; i < severities.length; i++) {
				String singleSeverity = severities[i].trim();

				if (singleSeverity.equalsIgnoreCase("UP")) {
					singleSeverity = "clear";
				} else if (singleSeverity.equalsIgnoreCase("DOWN")) {
					singleSeverity = "critical";
				}

				severityValueArray[i] = SeverityInfo.getInstance().getValue(singleSeverity);
			}
			return severityValueArray;
		}
		return new int[0];
	}

	/**
	 * Turns audit rows into DTOs chosen by the table name, applying the severity filter in Java by
	 * substring match on lowercase text. For example with filter "Down", an Availability row with
	 * severity critical is named "Down" by getSeverity and kept, while another attribute at
	 * critical is named "critical" and dropped. Table names that match no case only log a message
	 * and return the list unchanged.
	 */
	public List<ActionRecord> getTriggeredActionDetails(ResultSet rs, String tableName, List<ActionRecord> actionsList, String filterSeverity) throws ActionException, SQLException {
		switch (tableName) {
			case "AM_EMAIL_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					// getSeverity maps clear and critical to "Up" and "Down" for Availability, so
					// the name compared with the filter is the one shown to users.
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();

						// getDisplayName appends the resource ID in brackets, or gives " - " when
						// the name is null.
						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
						String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
						long monitorResourceId = rs.getLong("MONITORRESOURCEID");
						// A monitor resource ID of -1 means the row has no monitor, so no ID
						// suffix is added.
						if(monitorResourceId != -1) {
							monitorDisplayName += " [" + monitorResourceId + "]";
						}

						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) {
							statusMessage = " - ";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
						String actMessage = rs.getString("MESSAGE");
						// Only the text from "Additional information" onwards goes through
						// AMSecurityUtil.encodeHTML; the part before it is kept as stored. A null
						// MESSAGE would throw NullPointerException here.
						int index = actMessage.indexOf("Additional information");
						StringBuilder message = new StringBuilder();

						if (index != -1) {
							String firstMessage = actMessage.substring(0, index);
							String secondMessage = actMessage.substring(index);

							message.append(firstMessage);
							message.append(AMSecurityUtil.encodeHTML(secondMessage));
						} else {
							message.append(actMessage);
						}

						// Removes a leading run of asterisks together with the whitespace around
						// it; for example "  ** Alert raised" becomes "Alert raised".
						String mess = message.toString().replaceFirst("^\\s*\\*+\\s*", "");

						// Manual execution is "true" or "false" only when the column holds text; a
						// null or empty value shows "-".
						String isManual = (rs.getString("ISMANUALEXECUTION") != null && !rs.getString("ISMANUALEXECUTION").isEmpty()) ? String.valueOf(rs.getBoolean("ISMANUALEXECUTION")) : "-";

						emailActionDTO.setType(rs.getInt("ACTIONTYPE"));
						emailActionDTO.setActionId(actionId);
						emailActionDTO.setActionName(actionName);
						emailActionDTO.setToAddress(rs.getString("TOADDRESS"));
						emailActionDTO.setFromAddress(rs.getString("FROMADDRESS"));
						emailActionDTO.setMessage(mess);
						emailActionDTO.setStatus(rs.getBoolean("STATUS"));
						emailActionDTO.setStatusMessage(statusMessage);
						emailActionDTO.setResourceId(rs.getLong("RESOURCEID"));
						emailActionDTO.setDisplayName(displayName);
						emailActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						emailActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						emailActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
						emailActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						emailActionDTO.setMonitorDisplayName(monitorDisplayName);
						emailActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						emailActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						emailActionDTO.setAttributeName(attributeName);
						emailActionDTO.setSeverity(severity);
						emailActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));
						emailActionDTO.setManualExecution(isManual);
						emailActionDTO.setHasAttachment(rs.getBoolean("HASATTACHMENT"));

						actionsList.add(emailActionDTO);
					}
				}
				break;

			case "AM_TICKET_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMTicketActionDTO ticketActionDTO = new AMTicketActionDTO();

						long resId = rs.getLong("RESOURCEID");
						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), resId);
						// A negative resource ID replaces the display name with the localized
						// manual-execution label.
						if (resId < 0) {
							displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
						}
						String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
						Long monitorResId = rs.getLong("MONITORRESOURCEID");
						if (monitorResId != -1) {
							monitorDisplayName += " [" + monitorResId + "]";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";

						ticketActionDTO.setResourceId(resId);
						ticketActionDTO.setHttpMethod(rs.getString("HTTPMETHOD"));
						ticketActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						ticketActionDTO.setDisplayName(displayName);
						ticketActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						ticketActionDTO.setMonitorResourceId(monitorResId);
						ticketActionDTO.setMonitorDisplayName(monitorDisplayName);
						ticketActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						ticketActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						ticketActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						ticketActionDTO.setAttributeName(attributeName);
						ticketActionDTO.setSeverity(severity);
						// This branch reads the AT_EXECUTIONTIME alias that frameQuery adds, while
						// most other branches read the EXECUTIONTIME column itself.
						ticketActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("AT_EXECUTIONTIME")));
						ticketActionDTO.setActionId(actionId);
						ticketActionDTO.setActionName(actionName);
						ticketActionDTO.setType(rs.getInt("ACTIONTYPE"));
						ticketActionDTO.setEndpointUrl(rs.getString("ENDPOINTURL"));
						ticketActionDTO.setRequestPayLoad(rs.getString("REQUESTPAYLOAD"));
						ticketActionDTO.setResponseCode(rs.getInt("RESPONSECODE"));
						ticketActionDTO.setResponseBody(rs.getString("RESPONSEBODY"));
						ticketActionDTO.setStatusMessage(rs.getString("MESSAGE"));
						ticketActionDTO.setStatus(rs.getBoolean("STATUS"));
						// CIT helpdesk metadata
						ticketActionDTO.setTemplateId(rs.getLong("TEMPLATEID"));
						ticketActionDTO.setIntegrationName(AMSecurityUtil.encodeHTML(rs.getString("INTEGRATIONNAME")));
						ticketActionDTO.setIntegrationType(rs.getString("INTEGRATIONTYPE"));
						ticketActionDTO.setOperationType(rs.getString("OPERATIONTYPE"));
						actionsList.add(ticketActionDTO);
					}
				}
				break;

			case "AM_SLACK_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMSlackActionDTO slackActionDTO = new AMSlackActionDTO();

						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
						String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
						long monitorResourceId = rs.getLong("MONITORRESOURCEID");
						if (monitorResourceId != -1) {
							monitorDisplayName += " [" + monitorResourceId + "]";
						}
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) {
							statusMessage = " - ";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
						String titleMessage = rs.getString("TITLEMESSAGE");
						String detailMessage = rs.getString("DETAILMESSAGE");
						StringBuilder message = new StringBuilder();
						// Title and detail are joined with the platform line separator.
						message.append(titleMessage).append(System.lineSeparator());
						message.append(detailMessage);
						// Send-as and send-to codes 1 and 2 map to fixed labels; every other code
						// shows " - ". frameSendFilterQuery uses the same codes in the opposite
						// direction.
						String sendAs = (rs.getInt("SENDAS") == 1) ? "Applications Manager" : (rs.getInt("SENDAS") == 2) ? "Slack User" : " - ";
						String sendTo = (rs.getInt("SENDTO") == 1) ? "Channel" : (rs.getInt("SENDTO") == 2) ? "Member" : " - ";

						String isManual = (rs.getString("ISMANUALEXECUTION") != null && !rs.getString("ISMANUALEXECUTION").isEmpty()) ? String.valueOf(rs.getBoolean("ISMANUALEXECUTION")) : "-";

						slackActionDTO.setActionId(actionId);
						slackActionDTO.setActionName(actionName);
						slackActionDTO.setSendAS(sendAs);
						slackActionDTO.setSendTO(sendTo);
						slackActionDTO.setMessage(message.toString());
						slackActionDTO.setChannelName(rs.getString("CHANNELNAME"));
						slackActionDTO.setStatus(rs.getBoolean("STATUS"));
						slackActionDTO.setStatusMessage(statusMessage);
						slackActionDTO.setResourceId(rs.getLong("RESOURCEID"));
						slackActionDTO.setDisplayName(displayName);
						slackActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						slackActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						slackActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
						slackActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						slackActionDTO.setMonitorDisplayName(monitorDisplayName);
						slackActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						slackActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						slackActionDTO.setAttributeName(attributeName);
						slackActionDTO.setSeverity(severity);
						slackActionDTO.setManualExecution(isManual);
						slackActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));

						actionsList.add(slackActionDTO);
					}
				}
				break;

			case "AM_RESTAPI_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMRestAPIActionDTO restAPIActionDTO = new AMRestAPIActionDTO();

						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
						String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
						long monitorResourceId = rs.getLong("MONITORRESOURCEID");
						if (monitorResourceId != -1) {
							monitorDisplayName += " [" + monitorResourceId + "]";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
						String message = rs.getString("MESSAGE");
						String isManual = (rs.getString("ISMANUALEXECUTION") != null && !rs.getString("ISMANUALEXECUTION").isEmpty()) ? String.valueOf(rs.getBoolean("ISMANUALEXECUTION")) : "-";
						restAPIActionDTO.setActionId(actionId);
						restAPIActionDTO.setActionName(actionName);
						restAPIActionDTO.setEndPointUrl(rs.getString("ENDPOINTURL"));
						restAPIActionDTO.setFormMethod(rs.getString("FORMMETHOD"));
						restAPIActionDTO.setMessage(message);
						restAPIActionDTO.setPayLoadType(rs.getString("PAYLOADTYPE"));
						restAPIActionDTO.setResponseCode(rs.getInt("RESPONSECODE"));
						restAPIActionDTO.setResponseMessage(rs.getString("RESPONSEBODY"));
						restAPIActionDTO.setStatus(rs.getBoolean("STATUS"));
						restAPIActionDTO.setResourceId(rs.getLong("RESOURCEID"));
						restAPIActionDTO.setDisplayName(displayName);
						restAPIActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						restAPIActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						restAPIActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
						restAPIActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						restAPIActionDTO.setMonitorDisplayName(monitorDisplayName);
						restAPIActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						restAPIActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						restAPIActionDTO.setAttributeName(attributeName);
						restAPIActionDTO.setSeverity(severity);
						restAPIActionDTO.setManualExecution(isManual);
						restAPIActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));

						actionsList.add(restAPIActionDTO);
					}
				}
				break;

			case "AM_EXECPROGRAM_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMExecprogActionDTO execprogActionDTO = new AMExecprogActionDTO();

						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
						String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
						long monitorResourceId = rs.getLong("MONITORRESOURCEID");
						if (monitorResourceId != -1) {
							monitorDisplayName += " [" + monitorResourceId + "]";
						}
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) {
							statusMessage = " - ";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
						String message = rs.getString("MESSAGE");

						String isManual = (rs.getString("ISMANUALEXECUTION") != null && !rs.getString("ISMANUALEXECUTION").isEmpty()) ? String.valueOf(rs.getBoolean("ISMANUALEXECUTION")) : "-";

						execprogActionDTO.setActionId(actionId);
						execprogActionDTO.setActionName(actionName);
						execprogActionDTO.setDirectory(rs.getString("DIRECTORY"));
						execprogActionDTO.setProgram(rs.getString("PROGRAM"));
						execprogActionDTO.setMessage(message);
						execprogActionDTO.setHostName(rs.getString("HOSTNAME"));
						execprogActionDTO.setStatus(rs.getBoolean("STATUS"));
						execprogActionDTO.setStatusMessage(statusMessage);
						execprogActionDTO.setResourceId(rs.getLong("RESOURCEID"));
						execprogActionDTO.setDisplayName(displayName);
						execprogActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						execprogActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						execprogActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
						execprogActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						execprogActionDTO.setMonitorDisplayName(monitorDisplayName);
						execprogActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						execprogActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						execprogActionDTO.setAttributeName(attributeName);
						execprogActionDTO.setSeverity(severity);
						execprogActionDTO.setManualExecution(isManual);
						execprogActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));

						actionsList.add(execprogActionDTO);
					}
				}
				break;

			case "AM_ANSIBLE_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						AMAnsibleActionDTO ansibleActionDTO = new AMAnsibleActionDTO();

						String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
						String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
						long monitorResourceId = rs.getLong("MONITORRESOURCEID");
						if (monitorResourceId != -1) {
							monitorDisplayName += " [" + monitorResourceId + "]";
						}
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) {
							statusMessage = " - ";
						}
						long actionId = rs.getLong("ACTIONID");
						String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";

						String isManual = (rs.getString("ISMANUALEXECUTION") != null && !rs.getString("ISMANUALEXECUTION").isEmpty()) ? String.valueOf(rs.getBoolean("ISMANUALEXECUTION")) : "-";

						ansibleActionDTO.setActionId(actionId);
						ansibleActionDTO.setActionName(actionName);
						ansibleActionDTO.setControlNode(rs.getString("CONTROLNODE"));
						ansibleActionDTO.setPlaybook(rs.getString("PLAYBOOK"));
						ansibleActionDTO.setArguments(rs.getString("ARGUMENTS"));
						ansibleActionDTO.setStatus(rs.getBoolean("STATUS"));
						ansibleActionDTO.setStatusMessage(statusMessage);
						ansibleActionDTO.setResourceId(rs.getLong("RESOURCEID"));
						ansibleActionDTO.setDisplayName(displayName);
						ansibleActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
						ansibleActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
						ansibleActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
						ansibleActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
						ansibleActionDTO.setMonitorDisplayName(monitorDisplayName);
						ansibleActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
						ansibleActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
						ansibleActionDTO.setAttributeName(attributeName);
						ansibleActionDTO.setSeverity(severity);
						ansibleActionDTO.setManualExecution(isManual);
						ansibleActionDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));

						actionsList.add(ansibleActionDTO);
					}
				}
				break;

			// Both SIEM-style tables share one DTO builder and the same columns.
			case "AM_SIEM_ACTION_EXECUTION":
			case "AM_SPLUNK_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					// Rows that fail the severity filter are skipped with continue instead of
					// being wrapped in an if.
					if (!filterSeverity.equalsIgnoreCase("ALL") && !filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						continue;
					}

					long resId = rs.getLong("RESOURCEID");
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), resId);
					if (resId < 0) {
						displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
					}
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResId = rs.getLong("MONITORRESOURCEID");
					if (monitorResId != -1) {
						monitorDisplayName += " [" + monitorResId + "]";
					}
					long actionId = rs.getLong("ACTIONID");

					AMSIEMActionDTO dto = new AMSIEMActionDTO.Builder()
							.resourceId(resId)
							.displayName(displayName)
							.resourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")))
							.resourceType(rs.getString("RESOURCETYPE"))
							.monitorResourceId(monitorResId)
							.monitorDisplayName(monitorDisplayName)
							.monitorResourceType(rs.getString("MONITORRESOURCETYPE"))
							.resourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")))
							.attributeId(rs.getLong("ATTRIBUTEID"))
							.attributeName(attributeName)
							.severity(severity)
							.executionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")))
							.actionId(actionId)
							.actionName(rs.getString("ACTIONNAME") + " [" + actionId + "]")
							.type(rs.getInt("ACTIONTYPE"))
							.siemProfileId(rs.getLong("SIEMPROFILEID"))
							.format(rs.getString("FORMAT"))
							.protocol(rs.getString("PROTOCOL"))
							.destinationHost(rs.getString("DESTINATIONHOST"))
							.destinationPort(rs.getInt("DESTINATIONPORT"))
							.status(rs.getBoolean("STATUS"))
							.message(rs.getString("MESSAGE"))
							.build();
					actionsList.add(dto);
				}
				break;

			case "AM_CIT_ACTION_EXECUTION":
				while (rs.next()) {
					String attributeName = rs.getString("ATTRIBUTENAME");
					String severity = getSeverity(rs, attributeName);

					if (!filterSeverity.equalsIgnoreCase("ALL") && !filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
						continue;
					}

					long resId = rs.getLong("RESOURCEID");
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), resId);
					if (resId < 0) {
						displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
					}
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResId = rs.getLong("MONITORRESOURCEID");
					if (monitorResId != -1) {
						monitorDisplayName += " [" + monitorResId + "]";
					}
					long actionId = rs.getLong("ACTIONID");
					String citMessage = rs.getString("MESSAGE");
					// This stored message is a resource key rather than text, so it is replaced by
					// its localized string; every other message is shown as stored.
					if ("am.webclient.actionView.customintegration.nowebhookmatched".equals(citMessage)) {
						citMessage = FormatUtil.getString(citMessage);
					}

					AMCustomIntegrationActionDTO dto = new AMCustomIntegrationActionDTO.Builder()
							.resourceId(resId)
							.displayName(displayName)
							.resourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")))
							.resourceType(rs.getString("RESOURCETYPE"))
							.monitorResourceId(monitorResId)
							.monitorDisplayName(monitorDisplayName)
							.monitorResourceType(rs.getString("MONITORRESOURCETYPE"))
							.resourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")))
							.attributeId(rs.getLong("ATTRIBUTEID"))
							.attributeName(attributeName)
							.severity(severity)
							.executionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")))
							.actionId(actionId)
							.actionName(rs.getString("ACTIONNAME") + " [" + actionId + "]")
							.type(rs.getInt("ACTIONTYPE"))
							.templateId(rs.getLong("TEMPLATEID"))
							.integrationName(AMSecurityUtil.encodeHTML(rs.getString("INTEGRATIONNAME")))
							.integrationType(rs.getString("INTEGRATIONTYPE"))
							.operationType(rs.getString("OPERATIONTYPE"))
							.endPointUrl(rs.getString("ENDPOINTURL"))
							.httpMethod(rs.getString("HTTPMETHOD"))
							.requestPayLoad(rs.getString("REQUESTPAYLOAD"))
							.responseCode(rs.getInt("RESPONSECODE"))
							.responseBody(rs.getString("RESPONSEBODY"))
							.status(rs.getBoolean("STATUS"))
							.message(citMessage)
							.build();
					actionsList.add(dto);
				}
				break;

			// Email audit rows carry no severity, so the severity filter is not applied in this
			// branch.
			case "AM_EMAIL_AUDIT":
				while (rs.next()){
					AMEmailAuditDTO emailAuditDTO = new AMEmailAuditDTO();

					emailAuditDTO.setFromAddress(rs.getString("FROMADDRESS"));
					emailAuditDTO.setToAddress(rs.getString("TOADDRESS"));
					emailAuditDTO.setCcAddress(rs.getString("CCADDRESS"));
					emailAuditDTO.setSubject(rs.getString("SUBJECT"));
					emailAuditDTO.setHasAttachment(rs.getBoolean("HASATTACHMENT"));
					emailAuditDTO.setCategory(rs.getString("CATEGORY"));
					emailAuditDTO.setStatus(rs.getBoolean("STATUS"));
					emailAuditDTO.setExecutionTime(getExecutionTimeString(rs.getLong("EXECUTIONTIME")));
					emailAuditDTO.setModule(rs.getString("MODULE"));
					emailAuditDTO.setModuleName(rs.getString("MODULENAME"));

					String statusMessage = rs.getString("STATUSMESSAGE");

					// Only a null status message becomes " - "; an empty string is kept as it is.
					emailAuditDTO.setStatusMessage(statusMessage != null ? statusMessage : " - ");
					actionsList.add(emailAuditDTO);
				}
				break;

			default:
				AMLog.logActionInfo("No matching module found for triggered action details.");
		}
		return actionsList;
	}

	/**
	 * Gives " - " for a null name, otherwise "name [id]"; for example "web01" with ID 42 becomes
	 * "web01 [42]".
	 */
	private static String getDisplayName(String name, long resourceId) {
		if (name == null) {
			return " - ";
		}
		return name + " [" + resourceId + "]";
	}

	/**
	 * Looks up the severity name for the numeric SEVERITY column; for an attribute named
	 * Availability, "clear" becomes "Up" and "critical" becomes "Down", in any letter case, and
	 * other names pass through.
	 */
	private static String getSeverity(ResultSet rs, String attributeName) throws SQLException {
		String severity = SeverityInfo.getInstance().getName(rs.getInt("SEVERITY"));
		if ("Availability".equalsIgnoreCase(attributeName) && "clear".equalsIgnoreCase(severity)) {
			severity = "Up";
		} else if ("Availability".equalsIgnoreCase(attributeName) && "critical".equalsIgnoreCase(severity)) {
			severity = "Down";
		}
		return severity;
	}

	/**
	 * Converts a raw epoch-millisecond execution time to a human-readable date string.
	 * Returns " - " when {@code executionTime <= 0}.
	 */
	private static String getExecutionTimeString(long executionTime) {
		if (executionTime <= 0L) {
			return " - ";
		}
		// The date pattern is read from a localized setting on every call and applied in the
		// system default time zone.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FormatUtil.getString("am.webclient.globalsettings.customdate")).withZone(ZoneId.systemDefault());
		return formatter.format(Instant.ofEpochMilli(executionTime));
	}

	/**
	 * Strategy interface for processing a single row of export data.
	 * The streaming loop calls {@link #processRow} once per row with
	 * a reused {@code String[]} buffer; the implementation must not
	 * retain a reference to {@code rowData} across calls.
	 */
	@FunctionalInterface
	public interface ExportRowProcessor {
		void processRow(String[] rowData) throws Exception;
	}

	/**
	 * Streams action audit data row-by-row to the supplied {@link ExportRowProcessor}
	 * using keyset pagination ({@code ORDER BY EXECUTIONTIME DESC, MAPPINGID DESC}).
	 * Memory consumption is O(pageSize) regardless of total row count.
	 *
	 * @param type         action type constant
	 * @param filterParams optional filter (may be {@code null} to export all rows)
	 * @param pageSize     number of rows to fetch per DB round-trip
	 * @param columns      ordered list of column names that callers want in each row
	 * @param processor    receives each row as a {@code String[]} (buffer is reused)
	 * @param jobId        job identifier (not used)
	 * @throws Exception on SQL or IO error
	 */
	public void streamExportData(int type, AMActionAuditRequestDTO filterParams,
			int pageSize, List<String> columns,
			ExportRowProcessor processor, String jobId) throws Exception {

		// The formatter is built once per export and reused for every row, unlike
		// getExecutionTimeString, which builds one per call.
		final String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		final DateTimeFormatter formatter = DateTimeFormatter
				.ofPattern(FormatUtil.getString("am.webclient.globalsettings.customdate"))
				.withZone(ZoneId.systemDefault());

		// Build O(1) column-to-index map once
		final Map<String, Integer> colIndex = new HashMap<>(columns.size() * 2);
		// If a column name is listed twice, the later position wins and the earlier slot is never
		// written.
		for (int i = 0; i < columns.size(); i++) {
			colIndex.put(columns.get(i), i);
		}
		// Each index is looked up once before the loop; -1 means the caller did not ask for that
		// column and the row code skips it.
		final int iDISPLAYNAME = getColumnIndex(colIndex, "DISPLAYNAME");
		final int iRESOURCENAME = getColumnIndex(colIndex, "RESOURCENAME");
		final int iRESOURCETYPE = getColumnIndex(colIndex, "RESOURCETYPE");
		final int iMONITORDISPLAYNAME = getColumnIndex(colIndex, "MONITORDISPLAYNAME");
		final int iMONITORRESOURCETYPE = getColumnIndex(colIndex, "MONITORRESOURCETYPE");
		final int iRESOURCEPATH = getColumnIndex(colIndex, "RESOURCEPATH");
		final int iATTRIBUTEID = getColumnIndex(colIndex, "ATTRIBUTEID");
		final int iATTRIBUTENAME = getColumnIndex(colIndex, "ATTRIBUTENAME");
		final int iACTIONNAME = getColumnIndex(colIndex, "ACTIONNAME");
		final int iSEVERITY = getColumnIndex(colIndex, "SEVERITY");
		final int iSTATUS = getColumnIndex(colIndex, "STATUS");
		final int iEXECUTIONTIME = getColumnIndex(colIndex, "EXECUTIONTIME");
		final int iSTATUSMESSAGE = getColumnIndex(colIndex, "STATUSMESSAGE");
		final int iMESSAGE = getColumnIndex(colIndex, "MESSAGE");
		final int iTOADDRESS = getColumnIndex(colIndex, "TOADDRESS");
		final int iFROMADDRESS = getColumnIndex(colIndex, "FROMADDRESS");
		final int iCCADDRESS = getColumnIndex(colIndex, "CCADDRESS");
		final int iSUBJECT = getColumnIndex(colIndex, "SUBJECT");
		final int iHASATTACHMENT = getColumnIndex(colIndex, "HASATTACHMENT");
		final int iCATEGORY = getColumnIndex(colIndex, "CATEGORY");
		final int iMODULE = getColumnIndex(colIndex, "MODULE");
		final int iMODULENAME = getColumnIndex(colIndex, "MODULENAME");
		final int iSENDAS = getColumnIndex(colIndex, "SENDAS");
		final int iSENDTO = getColumnIndex(colIndex, "SENDTO");
		final int iCHANNELNAME = getColumnIndex(colIndex, "CHANNELNAME");
		final int iFORMMETHOD = getColumnIndex(colIndex, "FORMMETHOD");
		final int iHTTPMETHOD = getColumnIndex(colIndex, "HTTPMETHOD");
		final int iENDPOINTURL = getColumnIndex(colIndex, "ENDPOINTURL");
		final int iPAYLOADTYPE = getColumnIndex(colIndex, "PAYLOADTYPE");
		final int iREQUESTPAYLOAD = getColumnIndex(colIndex, "REQUESTPAYLOAD");
		final int iRESPONSEBODY = getColumnIndex(colIndex, "RESPONSEBODY");
		final int iRESPONSECODE = getColumnIndex(colIndex, "RESPONSECODE");
		final int iHOSTNAME = getColumnIndex(colIndex, "HOSTNAME");
		final int iPROGRAM = getColumnIndex(colIndex, "PROGRAM");
		final int iDIRECTORY = getColumnIndex(colIndex, "DIRECTORY");
		final int iSIEMPROFILEID = getColumnIndex(colIndex, "SIEMPROFILEID");
		final int iFORMAT = getColumnIndex(colIndex, "FORMAT");
		final int iPROTOCOL = getColumnIndex(colIndex, "PROTOCOL");
		final int iDESTINATIONHOST = getColumnIndex(colIndex, "DESTINATIONHOST");
		final int iDESTINATIONPORT = getColumnIndex(colIndex, "DESTINATIONPORT");
		final int iTEMPLATEID = getColumnIndex(colIndex, "TEMPLATEID");
		final int iINTEGRATIONNAME = getColumnIndex(colIndex, "INTEGRATIONNAME");
		final int iINTEGRATIONTYPE = getColumnIndex(colIndex, "INTEGRATIONTYPE");
		final int iOPERATIONTYPE = getColumnIndex(colIndex, "OPERATIONTYPE");
		final int iCONTROLNODE = getColumnIndex(colIndex, "CONTROLNODE");
		final int iPLAYBOOK = getColumnIndex(colIndex, "PLAYBOOK");
		final int iARGUMENTS = getColumnIndex(colIndex, "ARGUMENTS");

		// Row buffer reused across all rows
		final String[] rowData = new String[columns.size()];

		// Base SQL body (FROM/WHERE without ORDER BY or pagination)
		String sqlBodyNoOrderBy;    // body WITHOUT ORDER BY
		// Stays null when there is no filter; then only keyset cursor values are bound, starting
		// at index 1.
		List<QueryParam> paramList = null; // null = no user filter
		// TEMPLATEID in the requested columns is the signal to also select the template and
		// integration columns for the ticket table; getColumns adds it only when CIT metadata is
		// asked for.
		boolean includeCITExportMetadata = columns.contains("TEMPLATEID");

		boolean hasWhereClause; // true = "WHERE clause present"

		// Without a filter, the body is built here with no time range and the same ACTIONTYPE
		// rules that frameQuery applies.
		if (filterParams == null) {
			StringBuilder sb = new StringBuilder(buildStreamSelectClause(tableName, includeCITExportMetadata));
			if ("AM_EMAIL_AUDIT".equals(tableName)) {
				sb.append(" FROM AM_EMAIL_AUDIT audit");
			} else {
				sb.append(" FROM AM_ACTION_EXECUTION_AUDIT action JOIN ");
				sb.append(tableName).append(" audit ON action.MAPPINGID = audit.MAPPINGID");
			}
			// Tracks whether the body already has a WHERE, so buildKeysetPageSql knows to join the
			// cursor predicate with AND or WHERE.
			hasWhereClause = false;
			if (type == 1) {
				sb.append(" WHERE audit.ACTIONTYPE = ").append(1);
				hasWhereClause = true;
			} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))
					&& type != 1) {
				sb.append(" WHERE audit.ACTIONTYPE != ").append(1);
				hasWhereClause = true;
			}
			sqlBodyNoOrderBy = sb.toString();
		} else {
			// The caller's request object is changed so frameQuery and buildQueryParamList see the
			// type being exported.
			filterParams.setActionType(type);
			ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
			// Use the existing frameQuery with applyPagination=false and countOnly=true
			// to get the FROM/WHERE section without ORDER BY / OFFSET / FETCH NEXT.
			String rawSql = frameQuery(filterParams, tableName, false, true, resourceTypeFilter);
			// The count query's "SELECT COUNT(*)" is cut off at its FROM keyword and replaced by
			// the export column list, so the FROM and WHERE text is shared with the list path.
			if (!"AM_EMAIL_AUDIT".equals(tableName)) {
				int fromIdx = rawSql.indexOf(" FROM AM_ACTION_EXECUTION_AUDIT");
				sqlBodyNoOrderBy = buildStreamSelectClause(tableName, includeCITExportMetadata) + rawSql.substring(fromIdx);
			} else {
				int fromIdx = rawSql.indexOf(" FROM AM_EMAIL_AUDIT");
				sqlBodyNoOrderBy = buildStreamSelectClause(tableName, includeCITExportMetadata) + rawSql.substring(fromIdx);
			}
			// Built with the same resource-type filter as the SQL above, so the filter bind values
			// line up before the cursor values are added.
			paramList = buildQueryParamList(filterParams, tableName, resourceTypeFilter);
			hasWhereClause = true; // frameQuery always produces "WHERE ... EXECUTIONTIME BETWEEN ? AND ?"
		}

		// Long.MAX_VALUE marks the first page: buildKeysetPageSql then adds no cursor predicate
		// and no cursor values are bound.
		long lastSeenExecutionTime = Long.MAX_VALUE;
		long lastSeenMappingId = Long.MAX_VALUE;

		while (true) {
			boolean isFirstPage = (lastSeenExecutionTime == Long.MAX_VALUE);

			String pagedSql = buildKeysetPageSql(sqlBodyNoOrderBy, hasWhereClause,
					lastSeenExecutionTime, lastSeenMappingId, pageSize);

			ResultSet rs = null;
			PreparedStatement ps = null;
			int rowsInPage = 0;
			long pageLastExecTime = Long.MAX_VALUE;
			long pageLastMappingId = Long.MAX_VALUE;


			try {
				ps = AMConnectionPool.getPreparedStatement(pagedSql);

				// Bind the user filter params (time range + optional filter fields)
				if (paramList != null) {
					setPreparedStatementParams(ps, paramList);
				}

				// Bind keyset cursor parameters when not on the first page
				if (!isFirstPage) {
					// Cursor values follow all filter values. For example with only the time range
					// bound (two values), the cursor takes indexes 3, 4 and 5: execution time
					// twice, then mapping ID.
					int baseIdx = (paramList != null) ? paramList.size() : 0;
					ps.setLong(baseIdx + 1, lastSeenExecutionTime);
					ps.setLong(baseIdx + 2, lastSeenExecutionTime);
					ps.setLong(baseIdx + 3, lastSeenMappingId);
				}

				rs = AMConnectionPool.executeQuery(ps);

				while (rs.next()) {
					// Each table fills only its own requested slots. The same table is used for
					// every row, so a branch writes the same slots each time, and requested
					// columns that no branch writes stay null in every row.
					if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())) {
						long resId = rs.getLong("RESOURCEID");
						// A negative resource ID shows the localized manual-execution label
						// instead of "name [id]".
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = (resId < 0)
								? FormatUtil.getString("am.webclient.viewaction.manualexecution")
								: rs.getString("DISPLAYNAME") + " [" + resId + "]";
						if (iENDPOINTURL >= 0) rowData[iENDPOINTURL] = rs.getString("ENDPOINTURL");
						if (iREQUESTPAYLOAD >= 0) rowData[iREQUESTPAYLOAD] = rs.getString("REQUESTPAYLOAD");
						if (iRESPONSECODE >= 0) rowData[iRESPONSECODE] = String.valueOf(rs.getInt("RESPONSECODE"));
						if (iRESPONSEBODY >= 0) rowData[iRESPONSEBODY] = rs.getString("RESPONSEBODY");
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = rs.getString("MESSAGE");
						if (iHTTPMETHOD >= 0) rowData[iHTTPMETHOD] = rs.getString("HTTPMETHOD");
						if (iTEMPLATEID >= 0) rowData[iTEMPLATEID] = String.valueOf(rs.getLong("TEMPLATEID"));
						if (iINTEGRATIONNAME >= 0) rowData[iINTEGRATIONNAME] = rs.getString("INTEGRATIONNAME");
						if (iINTEGRATIONTYPE >= 0) rowData[iINTEGRATIONTYPE] = rs.getString("INTEGRATIONTYPE");
						if (iOPERATIONTYPE >= 0) rowData[iOPERATIONTYPE] = rs.getString("OPERATIONTYPE");
					} else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())) {
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) statusMessage = " - ";
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = statusMessage;

						String titleMessage = rs.getString("TITLEMESSAGE");
						String detailMessage = rs.getString("DETAILMESSAGE");
						StringBuilder message = new StringBuilder();
						// Unlike the list path, only non-empty parts are joined, and the separator
						// is added only when both exist; for example a title with an empty detail
						// gives just the title, and both empty give " - ".
						if (titleMessage != null && !titleMessage.isEmpty()) message.append(titleMessage);
						if (detailMessage != null && !detailMessage.isEmpty()) {
							if (message.length() > 0) message.append(System.lineSeparator());
							message.append(detailMessage);
						}
						if (iMESSAGE >= 0) rowData[iMESSAGE] = (message.length() > 0) ? message.toString() : " - ";
						if (iSENDAS >= 0) rowData[iSENDAS] = (rs.getInt("SENDAS") == 1) ? "Applications Manager"
								: (rs.getInt("SENDAS") == 2) ? "Slack User" : " - ";
						if (iSENDTO >= 0) rowData[iSENDTO] = (rs.getInt("SENDTO") == 1) ? "Channel"
								: (rs.getInt("SENDTO") == 2) ? "Member" : " - ";
						if (iCHANNELNAME >= 0) rowData[iCHANNELNAME] = rs.getString("CHANNELNAME");
					} else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())) {
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
						String actMessage = rs.getString("MESSAGE");
						if (actMessage == null || actMessage.isEmpty()) actMessage = " - ";
						if (iMESSAGE >= 0) rowData[iMESSAGE] = actMessage;
						if (iFORMMETHOD >= 0) rowData[iFORMMETHOD] = rs.getString("FORMMETHOD");
						if (iENDPOINTURL >= 0) rowData[iENDPOINTURL] = rs.getString("ENDPOINTURL");
						if (iPAYLOADTYPE >= 0) rowData[iPAYLOADTYPE] = rs.getString("PAYLOADTYPE");
						if (iRESPONSECODE >= 0) rowData[iRESPONSECODE] = String.valueOf(rs.getInt("RESPONSECODE"));
						if (iRESPONSEBODY >= 0) rowData[iRESPONSEBODY] = rs.getString("RESPONSEBODY");
					} else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())) {
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) statusMessage = " - ";
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = statusMessage;
						String actMessage = rs.getString("MESSAGE");
						if (actMessage == null || actMessage.isEmpty()) actMessage = " - ";
						if (iMESSAGE >= 0) rowData[iMESSAGE] = actMessage;
						if (iHOSTNAME >= 0) rowData[iHOSTNAME] = rs.getString("HOSTNAME");
						if (iPROGRAM >= 0) rowData[iPROGRAM] = rs.getString("PROGRAM");
						if (iDIRECTORY >= 0) rowData[iDIRECTORY] = rs.getString("DIRECTORY");
					} else if (tableName.equals(ActionsConstants.ActionTable.ANSIBLE_ACTION.getName())) {
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) statusMessage = " - ";
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = statusMessage;
						if (iCONTROLNODE >= 0) rowData[iCONTROLNODE] = rs.getString("CONTROLNODE");
						if (iPLAYBOOK >= 0) rowData[iPLAYBOOK] = rs.getString("PLAYBOOK");
						if (iARGUMENTS >= 0) rowData[iARGUMENTS] = rs.getString("ARGUMENTS");
					} else if (tableName.equals(ActionsConstants.ActionTable.SIEM_ACTION.getName())
							|| tableName.equals(ActionsConstants.ActionTable.SPLUNK_ACTION.getName())) {
						long resId = rs.getLong("RESOURCEID");
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = (resId < 0)
								? FormatUtil.getString("am.webclient.viewaction.manualexecution")
								: rs.getString("DISPLAYNAME") + " [" + resId + "]";
						String actMessage = rs.getString("MESSAGE");
						if (actMessage == null || actMessage.isEmpty()) actMessage = " - ";
						if (iMESSAGE >= 0) rowData[iMESSAGE] = actMessage;
						if (iSIEMPROFILEID >= 0) rowData[iSIEMPROFILEID] = String.valueOf(rs.getLong("SIEMPROFILEID"));
						if (iFORMAT >= 0) rowData[iFORMAT] = rs.getString("FORMAT");
						if (iPROTOCOL >= 0) rowData[iPROTOCOL] = rs.getString("PROTOCOL");
						if (iDESTINATIONHOST >= 0) rowData[iDESTINATIONHOST] = rs.getString("DESTINATIONHOST");
						if (iDESTINATIONPORT >= 0) rowData[iDESTINATIONPORT] = String.valueOf(rs.getInt("DESTINATIONPORT"));
					} else if (tableName.equals(ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName())) {
						long resId = rs.getLong("RESOURCEID");
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = (resId < 0)
								? FormatUtil.getString("am.webclient.viewaction.manualexecution")
								: rs.getString("DISPLAYNAME") + " [" + resId + "]";
						String actMessage = rs.getString("MESSAGE");
						if (actMessage == null || actMessage.isEmpty()) {
							actMessage = " - ";
						} else if ("am.webclient.actionView.customintegration.nowebhookmatched".equals(actMessage)) {
							actMessage = FormatUtil.getString(actMessage);
						}
						if (iMESSAGE >= 0) rowData[iMESSAGE] = actMessage;
						if (iTEMPLATEID >= 0) rowData[iTEMPLATEID] = String.valueOf(rs.getLong("TEMPLATEID"));
						if (iINTEGRATIONNAME >= 0) rowData[iINTEGRATIONNAME] = rs.getString("INTEGRATIONNAME");
						if (iINTEGRATIONTYPE >= 0) rowData[iINTEGRATIONTYPE] = rs.getString("INTEGRATIONTYPE");
						if (iOPERATIONTYPE >= 0) rowData[iOPERATIONTYPE] = rs.getString("OPERATIONTYPE");
						if (iENDPOINTURL >= 0) rowData[iENDPOINTURL] = rs.getString("ENDPOINTURL");
						if (iHTTPMETHOD >= 0) rowData[iHTTPMETHOD] = rs.getString("HTTPMETHOD");
						if (iREQUESTPAYLOAD >= 0) rowData[iREQUESTPAYLOAD] = rs.getString("REQUESTPAYLOAD");
						if (iRESPONSECODE >= 0) rowData[iRESPONSECODE] = String.valueOf(rs.getInt("RESPONSECODE"));
						if (iRESPONSEBODY >= 0) rowData[iRESPONSEBODY] = rs.getString("RESPONSEBODY");
					} else if (tableName.equals(ActionsConstants.ActionTable.EMAIL_AUDIT.getName())){
						if (iTOADDRESS >= 0) rowData[iTOADDRESS] = rs.getString("TOADDRESS");
						if (iFROMADDRESS >= 0) rowData[iFROMADDRESS] = rs.getString("FROMADDRESS");
						if (iCCADDRESS >= 0) rowData[iCCADDRESS] = rs.getString("CCADDRESS");
						if (iSUBJECT >= 0) rowData[iSUBJECT] = rs.getString("SUBJECT");
						if (iHASATTACHMENT >= 0) rowData[iHASATTACHMENT] = String.valueOf(rs.getBoolean("HASATTACHMENT"));
						if (iCATEGORY >= 0) rowData[iCATEGORY] = rs.getString("CATEGORY");
						if (iMODULE >= 0) rowData[iMODULE] = rs.getString("MODULE");
						if (iMODULENAME >= 0) rowData[iMODULENAME] = rs.getString("MODULENAME");
						if (iSTATUS >= 0) rowData[iSTATUS] = String.valueOf(rs.getBoolean("STATUS"));
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = rs.getString("STATUSMESSAGE");
					} else {
						// Email-style actions
						if (iDISPLAYNAME >= 0) rowData[iDISPLAYNAME] = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
						String statusMessage = rs.getString("STATUSMESSAGE");
						if (statusMessage == null || statusMessage.isEmpty()) statusMessage = " - ";
						if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = statusMessage;
						String actMessage = rs.getString("MESSAGE");
						if (actMessage == null || actMessage.isEmpty()) actMessage = " - ";
						// The marker searched for is the localized additional-info text, and only
						// the text from that marker onwards goes through
						// AMSecurityUtil.encodeHTML.
						int index = actMessage.indexOf(FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
						if (iMESSAGE >= 0) rowData[iMESSAGE] = (index != -1)
								? actMessage.substring(0, index) + AMSecurityUtil.encodeHTML(actMessage.substring(index))
								: actMessage;
						if (iTOADDRESS >= 0) rowData[iTOADDRESS] = rs.getString("TOADDRESS");
						if (iFROMADDRESS >= 0) rowData[iFROMADDRESS] = rs.getString("FROMADDRESS");
					}

					// Every table except the email audit table comes from the join with
					// AM_ACTION_EXECUTION_AUDIT, so the resource, monitor and attribute columns
					// are filled here once for all those branches.
					if (!tableName.equals(ActionsConstants.ActionTable.EMAIL_AUDIT.getName()))
					{
						// Common fields shared by most branches
						String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
						long monitorResId = rs.getLong("MONITORRESOURCEID");
						// A monitor resource ID of -1 means no monitor, so no ID suffix is added.
						if (monitorResId != -1) monitorDisplayName += " [" + monitorResId + "]";
						String attributeName = rs.getString("ATTRIBUTENAME");

						if (iMONITORDISPLAYNAME >= 0) rowData[iMONITORDISPLAYNAME] = monitorDisplayName;
						if (iRESOURCENAME >= 0) rowData[iRESOURCENAME] = rs.getString("RESOURCENAME");
						if (iRESOURCETYPE >= 0) rowData[iRESOURCETYPE] = rs.getString("RESOURCETYPE");
						if (iMONITORRESOURCETYPE >= 0) rowData[iMONITORRESOURCETYPE] = rs.getString("MONITORRESOURCETYPE");
						if (iRESOURCEPATH >= 0) rowData[iRESOURCEPATH] = rs.getString("RESOURCEPATH");
						if (iATTRIBUTEID >= 0) rowData[iATTRIBUTEID] = String.valueOf(rs.getLong("ATTRIBUTEID"));
						if (iATTRIBUTENAME >= 0) rowData[iATTRIBUTENAME] = attributeName;
						if (iACTIONNAME >= 0) rowData[iACTIONNAME] = rs.getString("ACTIONNAME") + " [" + rs.getLong("ACTIONID") + "]";
						if (iSEVERITY >= 0) rowData[iSEVERITY] = getSeverity(rs, attributeName);
						if (iSTATUS >= 0) rowData[iSTATUS] = String.valueOf(rs.getBoolean("STATUS"));
					}
					// Cursor fields for the next page
					long rawMappingId = rs.getLong("AT_MAPPINGID");
					long rawExecTime = rs.getLong("AT_EXECUTIONTIME");
					// EXECUTIONTIME is formatted with no check for zero or negative values, unlike
					// getExecutionTimeString in the list path.
					if (iEXECUTIONTIME >= 0) rowData[iEXECUTIONTIME] = formatter.format(Instant.ofEpochMilli(rawExecTime));
					pageLastExecTime = rawExecTime;
					pageLastMappingId = rawMappingId;

					rowsInPage++;
					// The processor receives the same array on every call, so it must copy or
					// write out the values before returning.
					processor.processRow(rowData);
				}

			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}

			// A page shorter than pageSize ends the export. When the total is an exact multiple of
			// pageSize, one more query returns zero rows: 1000 rows with pageSize 500 run three
			// queries.
			if (rowsInPage < pageSize) {
				break;
			}
			// The cursor moves to the last row of the page; with ordering by execution time and
			// then mapping ID, both descending, the next page holds strictly older rows, or rows
			// with the same time and a smaller mapping ID, so ties are neither repeated nor
			// skipped.
			lastSeenExecutionTime = pageLastExecTime;
			lastSeenMappingId = pageLastMappingId;
		}
	}

	/**
	 * Wraps the given SQL body (which contains FROM/WHERE but no ORDER BY) with
	 * a keyset cursor clause and appends ORDER BY + DB-specific limit.
	 *
	 * <p>Non-PostgreSQL databases: uses {@code TOP N} after "SELECT ".
	 * PostgreSQL: appends {@code LIMIT N} after ORDER BY.</p>
	 *
	 * <p>The cursor WHERE clause binds {@code lastSeenExecutionTime} twice and
	 * {@code lastSeenMappingId} once – the caller must bind 3 extra parameters
	 * after the filter parameters when {@code lastSeenExecutionTime != Long.MAX_VALUE}.</p>
	 *
	 * @param sqlBodyNoOrderBy SQL from first keyword through WHERE clause (no ORDER BY)
	 * @param hasWhereClause   {@code true} if sqlBodyNoOrderBy already includes a WHERE predicate
	 * @param lastExec         last EXECUTIONTIME seen (pass {@link Long#MAX_VALUE} for first page)
	 * @param lastMappingId    last MAPPINGID seen (pass {@link Long#MAX_VALUE} for first page)
	 * @param pageSize         number of rows per page
	 * @return complete paginated SQL string
	 */
	private static String buildKeysetPageSql(String sqlBodyNoOrderBy, boolean hasWhereClause,
			long lastExec, long lastMappingId, int pageSize) {
		// When DBQueryUtil.isPgsql() is true, the row limit is appended as LIMIT after ORDER BY;
		// otherwise TOP N is inserted after the first SELECT.
		if (DBQueryUtil.isPgsql()) {
			StringBuilder sb = new StringBuilder(sqlBodyNoOrderBy);
			if (lastExec != Long.MAX_VALUE) {
				sb.append(hasWhereClause ? " AND " : " WHERE ");
				// The cursor predicate is in parentheses so it combines with any existing WHERE
				// conditions through a single AND.
				sb.append("(audit.EXECUTIONTIME < ? OR (audit.EXECUTIONTIME = ? AND audit.MAPPINGID < ?))");
			}
			sb.append(" ORDER BY audit.EXECUTIONTIME DESC, audit.MAPPINGID DESC");
			sb.append(" LIMIT ").append(pageSize);
			return sb.toString();
		} else {
			// Other databases: TOP N right after SELECT
			String sqlWithTop = sqlBodyNoOrderBy.replaceFirst("(?i)SELECT\\s+", "SELECT TOP " + pageSize + " ");
			StringBuilder sb = new StringBuilder(sqlWithTop);
			if (lastExec != Long.MAX_VALUE) {
				sb.append(hasWhereClause ? " AND " : " WHERE ");
				sb.append("(audit.EXECUTIONTIME < ? OR (audit.EXECUTIONTIME = ? AND audit.MAPPINGID < ?))");
			}
			sb.append(" ORDER BY audit.EXECUTIONTIME DESC, audit.MAPPINGID DESC");
			return sb.toString();
		}
	}

	/**
	 * Builds the export column list for a table: shared action and audit columns plus the per-type
	 * audit columns that streamExportData reads by name. Every branch selects AT_EXECUTIONTIME and
	 * AT_MAPPINGID, which the keyset cursor needs.
	 */
	private static String buildStreamSelectClause(String tableName, boolean includeCITExportMetadata) {
		boolean isTicket = ActionsConstants.ActionTable.TICKET_ACTION.getName().equals(tableName);
		boolean isSlack = ActionsConstants.ActionTable.SLACK_ACTION.getName().equals(tableName);
		boolean isRestApi = ActionsConstants.ActionTable.REST_API_ACTION.getName().equals(tableName);
		boolean isExecProgram = ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName().equals(tableName);
		boolean isSiem = ActionsConstants.ActionTable.SIEM_ACTION.getName().equals(tableName);
		boolean isSplunk = ActionsConstants.ActionTable.SPLUNK_ACTION.getName().equals(tableName);
		boolean isCustomIntegration = ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName().equals(tableName);
		boolean isAnsible = ActionsConstants.ActionTable.ANSIBLE_ACTION.getName().equals(tableName);
		boolean isEmailAudit = ActionsConstants.ActionTable.EMAIL_AUDIT.getName().equals(tableName);

		StringBuilder cols = new StringBuilder("SELECT ");

		// The email audit table is selected alone with no alias prefix, so it returns early with
		// only its own columns.
		if(isEmailAudit) {
			cols.append("TOADDRESS,FROMADDRESS, CCADDRESS, SUBJECT, HASATTACHMENT, CATEGORY, STATUS, MODULE, MODULENAME, STATUSMESSAGE, ");
			cols.append("EXECUTIONTIME AS AT_EXECUTIONTIME, MAPPINGID AS AT_MAPPINGID");
			return cols.toString();
		}
		cols.append("action.DISPLAYNAME, action.RESOURCEID, action.RESOURCENAME, action.RESOURCETYPE, ");
		cols.append("action.MONITORRESOURCEID, action.MONITORDISPLAYNAME, action.MONITORRESOURCETYPE, ");
		cols.append("action.RESOURCEPATH, action.ATTRIBUTEID, action.ATTRIBUTENAME, action.SEVERITY, ");
		cols.append("audit.ACTIONID, audit.ACTIONNAME, audit.STATUS, ");
		// extra fields always added: cursor uses these aliases, so they must always be present
		cols.append("audit.EXECUTIONTIME AS AT_EXECUTIONTIME, audit.MAPPINGID AS AT_MAPPINGID");

		if (isTicket) {
			cols.append(", audit.MESSAGE, audit.HTTPMETHOD, audit.ENDPOINTURL");
			cols.append(", audit.REQUESTPAYLOAD, audit.RESPONSEBODY, audit.RESPONSECODE");
			// The template and integration columns are added for the ticket table only on request,
			// matching the TEMPLATEID check in streamExportData.
			if (includeCITExportMetadata) {
				cols.append(", audit.TEMPLATEID, audit.INTEGRATIONNAME, audit.INTEGRATIONTYPE, audit.OPERATIONTYPE");
			}
		} else if (isSlack) {
			cols.append(", audit.SENDAS, audit.SENDTO, audit.CHANNELNAME, audit.TITLEMESSAGE, audit.DETAILMESSAGE, audit.STATUSMESSAGE, audit.ISMANUALEXECUTION");
		} else if (isRestApi) {
			cols.append(", audit.FORMMETHOD, audit.ENDPOINTURL, audit.PAYLOADTYPE, audit.RESPONSECODE, audit.RESPONSEBODY, audit.MESSAGE, audit.ISMANUALEXECUTION");
		} else if (isExecProgram) {
			cols.append(", audit.HOSTNAME, audit.PROGRAM, audit.DIRECTORY, audit.MESSAGE, audit.STATUSMESSAGE, audit.ISMANUALEXECUTION");
		} else if (isAnsible) {
			cols.append(", audit.CONTROLNODE, audit.PLAYBOOK, audit.ARGUMENTS, audit.STATUSMESSAGE, audit.ISMANUALEXECUTION");
		} else if (isSiem || isSplunk) {
			cols.append(", audit.SIEMPROFILEID, audit.FORMAT, audit.PROTOCOL, audit.DESTINATIONHOST, audit.DESTINATIONPORT, audit.MESSAGE");
		} else if (isCustomIntegration) {
			cols.append(", audit.TEMPLATEID, audit.INTEGRATIONNAME, audit.INTEGRATIONTYPE, audit.OPERATIONTYPE, audit.ENDPOINTURL, audit.HTTPMETHOD, audit.REQUESTPAYLOAD, audit.RESPONSECODE, audit.RESPONSEBODY, audit.MESSAGE");
		} else {
			cols.append(", audit.TOADDRESS, audit.FROMADDRESS, audit.MESSAGE, audit.HASATTACHMENT, audit.ISMANUALEXECUTION, audit.STATUSMESSAGE");
		}
		return cols.toString();
	}

	/**
	 * True when Constants reports a configured CIT help-desk product name, false when it reports
	 * null.
	 */
	public boolean isCITHelpDeskConfigured() {
		return Constants.getConfiguredCITHelpDeskProductName() != null;
	}

	/**
	 * Counts matching audit rows with the same query builder as the list path in count mode, or
	 * with a plain join count when there is no filter. Errors are only logged, so a failed count
	 * returns 0.
	 */
	public long getFilteredRecordCount(int type, AMActionAuditRequestDTO filterParams) {
		long count = 0;
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		ResultSet rs = null;
		PreparedStatement ps = null;
		long startTs = System.currentTimeMillis();
		try {
			if (filterParams == null){
				StringBuilder sb = null;
				if(tableName.equals(ActionsConstants.ActionTable.EMAIL_AUDIT.getName())){
					sb = new StringBuilder("SELECT COUNT(*) FROM AM_EMAIL_AUDIT audit");
				} else{
					sb = new StringBuilder("SELECT COUNT(*) FROM AM_ACTION_EXECUTION_AUDIT action JOIN ");
					sb.append(tableName).append(" audit ON action.MAPPINGID = audit.MAPPINGID");
				}

				// Type 1 counts only its own rows, and another type that maps to the type-1 table
				// excludes them, as in frameQuery.
				if (type == 1) {
					sb.append(" WHERE audit.ACTIONTYPE = ").append(1);
				} else if (type != 1 && tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
					sb.append(" WHERE audit.ACTIONTYPE != ").append(1);
				}
				String countQuery = sb.toString();
				ps = AMConnectionPool.getPreparedStatement(countQuery);
			} else {
				// The caller's filter object is updated with the type, as in streamExportData.
				filterParams.setActionType(type);
				ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
				String countQuery = frameQuery(filterParams, tableName, false, true, resourceTypeFilter);
				ps = AMConnectionPool.getPreparedStatement(countQuery);
				setPreparedStatementParams(ps, buildQueryParamList(filterParams, tableName, resourceTypeFilter));
			}
			rs = AMConnectionPool.executeQuery(ps);
			if (rs != null && rs.next()) {
				count = rs.getLong(1);
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}

	/**
	 * Returns the export column names in output order as an unmodifiable list. These names are the
	 * keys streamExportData looks up, and EXECUTIONTIME is always last. Adding TEMPLATEID for the
	 * ticket table also makes streamExportData select the extra template and integration columns.
	 */
	public List<String> getColumns(int type, boolean includeCITMetadata) {
		ArrayList<String> columns = new ArrayList<>();
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		if(tableName.equals(ActionsConstants.ActionTable.EMAIL_AUDIT.getName())){
			columns.add("TOADDRESS");
			columns.add("FROMADDRESS");
			columns.add("CCADDRESS");
			columns.add("SUBJECT");
			columns.add("HASATTACHMENT");
			columns.add("CATEGORY");
			columns.add("MODULE");
			columns.add("MODULENAME");
			columns.add("STATUS");
			columns.add("STATUSMESSAGE");
			columns.add("EXECUTIONTIME");
			return Collections.unmodifiableList(columns);
		}
		columns.add("DISPLAYNAME");
		columns.add("RESOURCENAME");
		columns.add("RESOURCETYPE");
		columns.add("MONITORDISPLAYNAME");
		columns.add("MONITORRESOURCETYPE");
		columns.add("RESOURCEPATH");
		columns.add("ATTRIBUTEID");
		columns.add("ATTRIBUTENAME");
		columns.add("ACTIONNAME");
		columns.add("SEVERITY");
		columns.add("STATUS");

		// The table that type 1 maps to gets the email-style columns.
		if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
			columns.add("TOADDRESS");
			columns.add("FROMADDRESS");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		}
		else if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())) {
			columns.add("HTTPMETHOD");
			columns.add("ENDPOINTURL");
			columns.add("REQUESTPAYLOAD");
			columns.add("RESPONSEBODY");
			columns.add("RESPONSECODE");
			columns.add("STATUSMESSAGE");
			if (includeCITMetadata) {
				columns.add("TEMPLATEID");
				columns.add("INTEGRATIONNAME");
				columns.add("INTEGRATIONTYPE");
				columns.add("OPERATIONTYPE");
			}
		}
		else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())) {
			columns.add("SENDAS");
			columns.add("SENDTO");
			columns.add("CHANNELNAME");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		}
		else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())) {
			columns.add("FORMMETHOD");
			columns.add("ENDPOINTURL");
			columns.add("PAYLOADTYPE");
			columns.add("RESPONSECODE");
			columns.add("RESPONSEBODY");
			columns.add("MESSAGE");
		}
		else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())) {
			columns.add("HOSTNAME");
			columns.add("PROGRAM");
			columns.add("DIRECTORY");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		}
		else if(tableName.equals(ActionsConstants.ActionTable.SIEM_ACTION.getName()) ||
				tableName.equals(ActionsConstants.ActionTable.SPLUNK_ACTION.getName())){
			columns.add("SIEMPROFILEID");
			columns.add("FORMAT");
			columns.add("PROTOCOL");
			columns.add("DESTINATIONHOST");
			columns.add("DESTINATIONPORT");
			columns.add("MESSAGE");
		}
		else if (tableName.equals(ActionsConstants.ActionTable.ANSIBLE_ACTION.getName())) {
			columns.add("CONTROLNODE");
			columns.add("PLAYBOOK");
			columns.add("ARGUMENTS");
			columns.add("STATUSMESSAGE");
		}
		else if (tableName.equals(ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName())) {
			columns.add("TEMPLATEID");
			columns.add("INTEGRATIONNAME");
			columns.add("INTEGRATIONTYPE");
			columns.add("OPERATIONTYPE");
			columns.add("ENDPOINTURL");
			columns.add("HTTPMETHOD");
			columns.add("REQUESTPAYLOAD");
			columns.add("RESPONSECODE");
			columns.add("RESPONSEBODY");
			columns.add("MESSAGE");
		}
		columns.add("EXECUTIONTIME");
		return Collections.unmodifiableList(columns);
	}

	/**
	 * Returns the distinct non-empty values of one column of the type's table, sorted ascending,
	 * for use as filter choices. The name goes through AMSecurityUtil.matchTableNamePattern before
	 * it is concatenated into the SQL, while values are read back with the name as passed in.
	 * Query errors are only logged and return the values collected so far.
	 */
	public List<String> getActionFilterData(int type, String columnName) throws ActionException {
		if (columnName == null || columnName.isEmpty()) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_COLUMN_NAME.setInfo("Column Name:", columnName));
		}
		String columnname = AMSecurityUtil.matchTableNamePattern(columnName);

		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		List<String> filterData = new ArrayList<>();
		StringBuilder query = new StringBuilder().append("SELECT DISTINCT ");
		query.append(columnname).append(" FROM ").append(tableName);
		// The type-1 table is narrowed by ACTIONTYPE in the same way as the audit queries; the
		// column is not qualified because only one table is queried.
		if (type == 1) {
			query.append(" WHERE ACTIONTYPE = ").append(1).append(" ");
		} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
			query.append(" WHERE ACTIONTYPE != ").append(1).append(" ");
		}
		query.append(" ORDER BY ").append(columnname).append(" ASC");
		boolean isCITable = ActionsConstants.ActionTable.CUSTOM_INTEGRATION_ACTION.getName().equals(tableName);

		ResultSet rs = null;

		try {
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				String val = rs.getString(columnName);
				// In the custom-integration table a null response code is offered as "0" instead
				// of being skipped.
				if (val == null && isCITable && columnName.equalsIgnoreCase("RESPONSECODE")) {
					val = "0";
				}
				if (val == null || val.equalsIgnoreCase("")) {
					continue;
				}
				filterData.add(val);
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching action filter details: " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return filterData;
	}

	/**
	 * Turns the attribute-type codes into a literal condition on action.ATTRIBUTENAME; duplicates
	 * collapse in the set, and three or more distinct codes add no condition. With "OTHERS", the
	 * names not chosen are excluded, for example {OTHERS, HEALTH} gives NOT IN ('Availability').
	 * Without it, each code becomes one name, and any code other than HEALTH maps to
	 * 'Availability'.
	 */
	private String frameAttributeTypeFilterQuery(AMActionAuditRequestDTO params){
		StringBuilder sql = new StringBuilder();
		Set<String> attributeTypes = new HashSet<>(Arrays.asList(params.getAttributeType().split(",")));
		if(attributeTypes.size() < 3){
			if(attributeTypes.contains("OTHERS")){
				sql.append("AND ");
				sql.append("action.ATTRIBUTENAME NOT IN (");
				if(attributeTypes.contains("HEALTH")){
					sql.append("'Availability'");
				} else if(attributeTypes.contains("AVAILABILITY")){
					sql.append("'Health'");
				} else {
					sql.append("'Availability'").append(",").append("'Health'");
				}
				sql.append(") ");
			}
			else{
				sql.append("AND ");
				sql.append("action.ATTRIBUTENAME IN (");
				int i = 0;
				for (String type : attributeTypes){
					// The names follow HashSet iteration order, which has no effect on an IN list.
					sql.append(i > 0 ? "," : "").append(type.equals("HEALTH") ? "'Health'" : "'Availability'");
					i++;
				}
				sql.append(") ");
			}
		}
		return sql.toString();
	}



	/**
	 * Maps send labels to the stored codes, 1 and 2, and writes them into a literal IN list;
	 * unrecognised labels are left out. For example send "SendTo" with "Channel,Member" gives "AND
	 * audit.SENDTO IN ( 1,2 ) ".
	 */
	private String frameSendFilterQuery(String send, String sendFilter) {
		StringBuilder sql = new StringBuilder();

		sql.append("AND ");
		List<String> sendFilterList = new ArrayList<>(Arrays.asList(sendFilter.split(",")));

		if (send.equalsIgnoreCase("SendAs")) {
			sql.append("audit.SENDAS IN ( ");
		} else if (send.equalsIgnoreCase("SendTo")) {
			sql.append("audit.SENDTO IN ( ");
		}

		for(int i = 0; i < sendFilterList.size(); i++) {
			int value = 0;

			if (sendFilterList.get(i).equals("ApplicationsManager")) {
				value = 1;
			} else if (sendFilterList.get(i).equals("SlackUser")) {
				value = 2;
			} else if (sendFilterList.get(i).equals("Channel")) {
				value = 1;
			} else if (sendFilterList.get(i).equals("Member")) {
				value = 2;
			}
			if(value != 0) {
				sql.append(i > 0 ? "," : "").append(value);
			}
		}
		sql.append(" ) ");

		return sql.toString();
	}

	/**
	 * Writes the numeric severity values from getSeverityArray into a literal IN list on the
	 * unqualified SEVERITY column; for example two names that map to 1 and 4 give " AND SEVERITY
	 * IN (1,4) ".
	 */
	private String frameSeverityFilterQuery(String severity) {
		StringBuilder sql = new StringBuilder();
		int[] severities = getSeverityArray(severity);
		sql.append(" AND SEVERITY IN (");
		for (int i = 0 ; i < severities.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(severities[i]);
		}
		sql.append(") ");
		return sql.toString();
	}

	/**
	 * Returns the base profile rows from getBaseProfiles for the given type IDs and optional ID
	 * filter.
	 */
	public static List<ActionProfileDTO> getActionProfiles(List<Integer> dbTypeIds, List<String> actionIdFilter, boolean detail) throws Exception {
		List<ActionProfileDTO> results = getBaseProfiles(dbTypeIds, actionIdFilter);
		return results;
	}

	/**
	 * Get action name and type by ID.
	 *
	 * @param actionId Action profile ID
	 * @return String array [name, type] or null if not found
	 */
	public static String[] getActionInfo(long actionId) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			String query = "SELECT NAME, TYPE FROM AM_ACTIONPROFILE WHERE ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, actionId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				// TYPE is returned as decimal text in the second slot.
				return new String[]{rs.getString("NAME"), String.valueOf(rs.getInt("TYPE"))};
			}
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Persist action mapping for entity severity. Inserts into AM_ATTRIBUTEACTIONMAPPER
	 * for severities 1 and 5, and also for severity 4 unless the attribute is an availability attribute.
	 */
	public static void persistActionForEntity(long resourceId, int attrId, long actionId) throws Exception {
		// One prepared statement is rebound and executed up to three times; the rows go in one by
		// one, so a failure part way leaves the rows already inserted.
		java.sql.PreparedStatement ps = null;
		try {
			String insertSql = "INSERT INTO AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) VALUES (?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(insertSql);
			ps.setLong(1, resourceId);
			ps.setInt(2, attrId);
			ps.setInt(3, 1);
			ps.setLong(4, actionId);
			ps.executeUpdate();

			// Availability attributes skip severity 4
			if (!FaultUtil.isAvailabilityId(String.valueOf(attrId))) {
				ps.setLong(1, resourceId);
				ps.setInt(2, attrId);
				ps.setInt(3, 4);
				ps.setLong(4, actionId);
				ps.executeUpdate();
			}

			ps.setLong(1, resourceId);
			ps.setInt(2, attrId);
			ps.setInt(3, 5);
			ps.setLong(4, actionId);
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Initialize action status for health attributes
		if (FaultUtil.isHealthId(String.valueOf(attrId))) {
			DBUtil.insertValuesForAttributeActionStatus(resourceId, attrId, 1, 0);
			DBUtil.insertValuesForAttributeActionStatus(resourceId, attrId, 4, 0);
		}
	}

	/**
	 * Reads profiles of the given types, leaving out two fixed profile names, and adds how many
	 * AM_ATTRIBUTEACTIONMAPPER rows use each action and whether a business-hour mapping exists.
	 * Type placeholders are bound first and ID placeholders after them. Each ID filter entry is
	 * parsed as a long, so non-numeric text throws NumberFormatException. Results are sorted by
	 * name.
	 */
	private static List<ActionProfileDTO> getBaseProfiles(List<Integer> dbTypeIds, List<String> actionIdFilter) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<ActionProfileDTO> results = new ArrayList<>();
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT AP.ID, AP.NAME, AP.TYPE, AP.ENABLE");
			query.append(", (SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER AAM WHERE AAM.ACTIONID = AP.ID) AS USED_BY_COUNT");
			query.append(", CASE WHEN EXISTS (SELECT 1 FROM AM_ACTION_BUSINESSHOURMAPPER BH WHERE BH.ACTIONID = AP.ID) THEN 1 ELSE 0 END AS HAS_BH");
			query.append(" FROM AM_ACTIONPROFILE AP");
			query.append(" WHERE AP.NAME NOT IN ('Marker', 'Restart The Service')");
			query.append(" AND AP.TYPE").append(DBQueryUtil.getInPreparedStmt(dbTypeIds.size()));

			if (actionIdFilter != null && !actionIdFilter.isEmpty()) {
				query.append(" AND AP.ID").append(DBQueryUtil.getInPreparedStmt(actionIdFilter.size()));
			}
			query.append(" ORDER BY AP.NAME");

			ps = AMConnectionPool.getPreparedStatement(query.toString());
			int idx = 1;
			for (Integer typeId : dbTypeIds) {
				ps.setInt(idx++, typeId);
			}

			if (actionIdFilter != null && !actionIdFilter.isEmpty()) {
				for (String actionId : actionIdFilter) {
					ps.setLong(idx++, Long.parseLong(actionId));
				}
			}

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = new ActionProfileDTO();
				dto.setActionId(rs.getLong("ID"));
				dto.setDisplayName(rs.getString("NAME"));
				dto.setType(rs.getInt("TYPE"));
				// ENABLE and HAS_BH become booleans only when they equal 1.
				dto.setEnabled(rs.getInt("ENABLE") == 1);
				dto.setUsedByCount(rs.getInt("USED_BY_COUNT"));
				dto.setUseBH(rs.getInt("HAS_BH") == 1);
				results.add(dto);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return results;
	}

	/**
	 * Indexes profiles by ID, collects the types present, and runs each detail loader whose types
	 * appear. Each loader issues one IN-list query for its IDs. All loaders share one try, so the
	 * first failure is logged and every later loader is skipped.
	 */
	private static void populateTypeSpecificDetails(List<ActionProfileDTO> profiles, List<Integer> dbTypeIds) {
		Map<Long, ActionProfileDTO> profileMap = new HashMap<>();
		Set<Integer> typeSet = new HashSet<>();
		for (ActionProfileDTO dto : profiles) {
			profileMap.put(dto.getActionId(), dto);
			typeSet.add(dto.getType());
		}
		try {
			if (typeSet.contains(1)) populateEmailDetails(profileMap);
			if (typeSet.contains(2) || typeSet.contains(5) || typeSet.contains(20)) populateSmsDetails(profileMap);
			if (typeSet.contains(3)) populateProgramDetails(profileMap);
			if (typeSet.contains(11) || typeSet.contains(12) || typeSet.contains(13)) populateTrapDetails(profileMap);
			if (typeSet.contains(6) || typeSet.contains(17) || typeSet.contains(19) || typeSet.contains(28)) populateTicketDetails(profileMap);
			if (hasJreType(typeSet)) populateJreBasedDetails(profileMap);
			if (typeSet.contains(501)) populateRestApiDetails(profileMap);
			if (typeSet.contains(21)) populateSlackDetails(profileMap);
			if (typeSet.contains(30)) populateSiemSplunkDetails(profileMap, 30);
			if (typeSet.contains(31)) populateSiemSplunkDetails(profileMap, 31);
		} catch (Exception e) {
			AMLog.debug("AMActionsDAO :: populateTypeSpecificDetails() :: Error: " + e.getMessage());
		}
	}

	/**
	 * True when any collected type is one of the types listed in isJreBasedType.
	 */
	private static boolean hasJreType(Set<Integer> typeSet) {
		// JRE-based types: cloud/hypervisor/windows-service actions that use AM_JREACTIONS table
		for (int t : typeSet) {
			if (isJreBasedType(t)) return true;
		}
		return false;
	}

	/**
	 * Binds every profile ID in the map, not just type-1 IDs, and keeps only rows whose profile
	 * has type 1.
	 */
	private static void populateEmailDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			String inClause = DBQueryUtil.getInPreparedStmt(profileMap.size());
			String query = "SELECT EA.ID, EA.TOADDRESS, EA.FROMADDRESS, EA.SUBJECT FROM AM_EMAILACTION EA WHERE EA.ID" + inClause;
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : profileMap.keySet()) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null && dto.getType() == 1) {
					dto.addDetail("fromAddress", rs.getString("FROMADDRESS"));
					dto.addDetail("toAddress", rs.getString("TOADDRESS"));
					dto.addDetail("subject", rs.getString("SUBJECT"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Collects the IDs of types 2, 5 and 20 and queries three tables in turn. populateSmsByTable
	 * skips a profile whose getDetails() is already non-null, so the order of these calls decides
	 * which table is used first.
	 */
	private static void populateSmsDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		List<Long> smsIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			int t = entry.getValue().getType();
			if (t == 2 || t == 5 || t == 20) smsIds.add(entry.getKey());
		}
		if (smsIds.isEmpty()) return;

		// Try AM_SMSACTION first
		populateSmsByTable(profileMap, "SELECT ID, FROMADDRESS, TOADDRESS, MESSAGE FROM AM_SMSACTION WHERE ID", smsIds, true);
		// For modem/gateway
		populateSmsByTable(profileMap, "SELECT ID, '-' AS FROMADDRESS, MOBILENO AS TOADDRESS, MESSAGE FROM AM_SMSMODEMACTION WHERE ID", smsIds, false);
		populateSmsByTable(profileMap, "SELECT ID, '-' AS FROMADDRESS, MOBILENO AS TOADDRESS, MESSAGE FROM AM_SMSGATEWAYACTION WHERE ID", smsIds, false);
	}

	/**
	 * queryBase must end right before the IN list; the two later queries select a constant '-' as
	 * FROMADDRESS so all three give the same column names.
	 */
	private static void populateSmsByTable(Map<Long, ActionProfileDTO> profileMap, String queryBase, List<Long> ids, boolean hasFromAddr) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			String query = queryBase + DBQueryUtil.getInPreparedStmt(ids.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : ids) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null && dto.getDetails() == null) {
					dto.addDetail("fromAddress", rs.getString("FROMADDRESS"));
					dto.addDetail("toAddress", rs.getString("TOADDRESS"));
					dto.addDetail("message", rs.getString("MESSAGE"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Only type-3 profiles are queried. LEFT JOINs keep programs with no status row or linked
	 * email profile, and the success and error email names then come back null.
	 */
	private static void populateProgramDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			List<Long> progIds = new ArrayList<>();
			for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
				if (entry.getValue().getType() == 3) progIds.add(entry.getKey());
			}
			if (progIds.isEmpty()) return;

			String inClause = DBQueryUtil.getInPreparedStmt(progIds.size());
			String query = "SELECT SC.ID, SC.COMMAND, SC.DIRTOEXECUTE, SC.TYPE AS SERVER_SITE, SC.ABORTAFTER, SC.APPROVED," +
				" SA.NAME AS SUCCESS_EMAIL, EA.NAME AS ERROR_EMAIL" +
				" FROM AM_SERVERCMDACTION SC" +
				" LEFT JOIN AM_EXECUTE_ACTION_STATUS EAS ON EAS.ID = SC.ID" +
				" LEFT JOIN AM_ACTIONPROFILE SA ON SA.ID = EAS.SUCCESS_EMAIL_ACTION_ID" +
				" LEFT JOIN AM_ACTIONPROFILE EA ON EA.ID = EAS.ERROR_EMAIL_ACTION_ID" +
				" WHERE SC.ID" + inClause;
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : progIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("command", rs.getString("COMMAND"));
					dto.addDetail("dirToExecute", rs.getString("DIRTOEXECUTE"));
					dto.addDetail("serverSite", rs.getString("SERVER_SITE"));
					dto.addDetail("abortAfter", rs.getString("ABORTAFTER"));
					dto.addDetail("approved", rs.getInt("APPROVED") == 1);
					dto.addDetail("successEmailAction", rs.getString("SUCCESS_EMAIL"));
					dto.addDetail("errorEmailAction", rs.getString("ERROR_EMAIL"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Each version table is queried only for profiles of its own type, 11, 12 or 13, and every
	 * detail map gets a fixed version label.
	 */
	private static void populateTrapDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		// V1 traps
		populateTrapByVersion(profileMap, "AM_V1_TRAPACTION", "v1", 11);
		// V2c traps
		populateTrapByVersion(profileMap, "AM_V2_TRAPACTION", "v2c", 12);
		// V3 traps
		populateTrapByVersion(profileMap, "AM_V3_TRAPACTION", "v3", 13);
	}

	private static void populateTrapByVersion(Map<Long, ActionProfileDTO> profileMap, String table, String version, int typeId) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> trapIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			if (entry.getValue().getType() == typeId) trapIds.add(entry.getKey());
		}
		if (trapIds.isEmpty()) return;
		try {
			// The table name is passed through AMSecurityUtil.matchTableNamePattern before being
			// concatenated into the SQL.
			String query = "SELECT ID, DESTINATIONHOST, DESTINATIONPORT FROM " + AMSecurityUtil.matchTableNamePattern(table) + " WHERE ID" + DBQueryUtil.getInPreparedStmt(trapIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : trapIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("version", version);
					dto.addDetail("destinationHost", rs.getString("DESTINATIONHOST"));
					dto.addDetail("destinationPort", rs.getString("DESTINATIONPORT"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Covers types 6, 17, 19 and 28; the subject comes from a LEFT JOIN to AM_EMAILACTION and is
	 * null when no email row shares the ID.
	 */
	private static void populateTicketDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> tktIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			int t = entry.getValue().getType();
			if (t == 6 || t == 17 || t == 19 || t == 28) tktIds.add(entry.getKey());
		}
		if (tktIds.isEmpty()) return;
		try {
			String query = "SELECT TD.ID, TD.CATEGORY, TD.PRIORITY, TD.TECHNICIAN, EA.SUBJECT" +
				" FROM AM_SDESK_TICKET_DETAILS TD" +
				" LEFT JOIN AM_EMAILACTION EA ON EA.ID = TD.ID" +
				" WHERE TD.ID" + DBQueryUtil.getInPreparedStmt(tktIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : tktIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("category", rs.getString("CATEGORY"));
					dto.addDetail("priority", rs.getString("PRIORITY"));
					dto.addDetail("technician", rs.getString("TECHNICIAN"));
					dto.addDetail("subject", rs.getString("SUBJECT"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Adds delay, count, target and linked email details for JRE-based types, and derives host
	 * type and action subtype from the profile type read through the joined AM_ACTIONPROFILE. The
	 * inner join on AP drops rows with no profile. Service names are filled afterwards by a
	 * separate query.
	 */
	private static void populateJreBasedDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> jreIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			if (isJreBasedType(entry.getValue().getType())) jreIds.add(entry.getKey());
		}
		if (jreIds.isEmpty()) return;

		try {
			String query = "SELECT JR.ID, JR.DELAY, JR.COUNT, JR.TYPE AS APPLY_TO," +
				" MO.DISPLAYNAME AS TARGET_RESOURCE," +
				" ACTION.NAME AS LINKED_EMAIL," +
				" AP.TYPE AS ACTION_TYPE" +
				" FROM AM_JREACTIONS JR" +
				" LEFT JOIN AM_ManagedObject MO ON MO.RESOURCEID = JR.TARGET_RESID" +
				" LEFT JOIN AM_ACTIONPROFILE ACTION ON ACTION.ID = JR.EMAIL_ACTION_ID" +
				" JOIN AM_ACTIONPROFILE AP ON AP.ID = JR.ID" +
				" WHERE JR.ID" + DBQueryUtil.getInPreparedStmt(jreIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : jreIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					int actionType = rs.getInt("ACTION_TYPE");
					dto.addDetail("delay", rs.getString("DELAY"));
					dto.addDetail("count", rs.getString("COUNT"));
					dto.addDetail("applyTo", rs.getString("APPLY_TO"));
					dto.addDetail("targetResource", rs.getString("TARGET_RESOURCE"));
					dto.addDetail("linkedEmailAction", rs.getString("LINKED_EMAIL"));
					// Both resolvers return null for types 7, 8 and 9, which isJreBasedType still
					// accepts.
					dto.addDetail("hostType", resolveHostType(actionType));
					dto.addDetail("actionSubType", resolveActionSubType(actionType));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// Populate Windows service names for service-specific action types
		populateWinServiceNames(profileMap);
	}

	/**
	 * Populates Windows service display names for the Windows service start (301),
	 * stop (302) and restart (303) action types.
	 * Service data is stored in AM_WINSERVICEACTION_SERVICE_SELECTED, keyed by
	 * the action profile ID.
	 */
	private static void populateWinServiceNames(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> wsIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			int t = entry.getValue().getType();
			if (t == 301 || t == 302 || t == 303) {
				wsIds.add(entry.getKey());
			}
		}
		if (wsIds.isEmpty()) return;
		try {
			// STRING_AGG joins all selected service display names of one action into a single
			// comma-separated value, one row per ID.
			String query = "SELECT ID, STRING_AGG(SERVICE_DISPNAME, ',') AS SERVICE_NAMES" +
				" FROM AM_WINSERVICEACTION_SERVICE_SELECTED" +
				" WHERE ID" + DBQueryUtil.getInPreparedStmt(wsIds.size()) +
				" GROUP BY ID";
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : wsIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("serviceDisplayNames", rs.getString("SERVICE_NAMES"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Only type-501 profiles are queried; LEFT JOINs give null names when no success or error
	 * email profile is linked.
	 */
	private static void populateRestApiDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> apiIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			if (entry.getValue().getType() == 501) apiIds.add(entry.getKey());
		}
		if (apiIds.isEmpty()) return;
		try {
			String query = "SELECT RA.ID, RA.URL, RA.TIMEOUT, SA.NAME AS SUCCESS_EMAIL, EA.NAME AS ERROR_EMAIL" +
				" FROM AM_RESTAPI_ACTION RA" +
				" LEFT JOIN AM_ACTIONPROFILE SA ON SA.ID = RA.SUCCESS_EMAIL_ACTION_ID" +
				" LEFT JOIN AM_ACTIONPROFILE EA ON EA.ID = RA.ERROR_EMAIL_ACTION_ID" +
				" WHERE RA.ID" + DBQueryUtil.getInPreparedStmt(apiIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : apiIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("url", rs.getString("URL"));
					dto.addDetail("timeout", rs.getString("TIMEOUT"));
					dto.addDetail("successEmailAction", rs.getString("SUCCESS_EMAIL"));
					dto.addDetail("errorEmailAction", rs.getString("ERROR_EMAIL"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Only type-21 profiles are queried. SEND_TO and SEND_AS are raw stored values read as text,
	 * not the labels used in audit records.
	 */
	private static void populateSlackDetails(Map<Long, ActionProfileDTO> profileMap) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> slackIds = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			if (entry.getValue().getType() == 21) slackIds.add(entry.getKey());
		}
		if (slackIds.isEmpty()) return;
		try {
			String query = "SELECT SA.ID, SA.TYPE AS SEND_TO, SA.EXECUTIONTYPE AS SEND_AS," +
				" SA.USER_CHANNEL_NAME, SA.TITLE_MESSAGE" +
				" FROM AM_SLACK_ACTION SA" +
				" WHERE SA.ID" + DBQueryUtil.getInPreparedStmt(slackIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : slackIds) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("sendTo", rs.getString("SEND_TO"));
					dto.addDetail("sendAs", rs.getString("SEND_AS"));
					dto.addDetail("userChannelName", rs.getString("USER_CHANNEL_NAME"));
					dto.addDetail("titleMessage", rs.getString("TITLE_MESSAGE"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Populates SIEM/Splunk external system details from the NP SIEM mapping tables.
	 * Links action profiles through NPSIEMMapping -> SIEMPROFILE -> TPISettings.
	 */
	private static void populateSiemSplunkDetails(Map<Long, ActionProfileDTO> profileMap, int actionType) throws Exception {
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		for (Map.Entry<Long, ActionProfileDTO> entry : profileMap.entrySet()) {
			if (entry.getValue().getType() == actionType) {
				ids.add(entry.getKey());
			}
		}
		if (ids.isEmpty()) return;
		try {
			// Inner joins mean a profile lacking any link in the mapping, profile or settings
			// chain gets no details from this query.
			String query = "SELECT a.ID, sp.FORMAT, ts.OPMINSTANCEID AS PROTOCOL," +
				" ts.SERVERURL AS DEST_HOST, ts.OPMHOSTURL AS DEST_PORT" +
				" FROM AM_ACTIONPROFILE a" +
				" INNER JOIN NPSIEMMapping m ON m.PROFILEID = a.ID" +
				" INNER JOIN SIEMPROFILE sp ON sp.ID = m.SIEMPROFILEID" +
				" INNER JOIN TPISettings ts ON ts.PRODUCTNAME = sp.TPINAME" +
				" WHERE a.ID" + DBQueryUtil.getInPreparedStmt(ids.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			int idx = 1;
			for (Long id : ids) ps.setLong(idx++, id);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ActionProfileDTO dto = profileMap.get(rs.getLong("ID"));
				if (dto != null) {
					dto.addDetail("format", rs.getString("FORMAT"));
					dto.addDetail("protocol", rs.getString("PROTOCOL"));
					dto.addDetail("destinationHost", rs.getString("DEST_HOST"));
					dto.addDetail("destinationPort", rs.getString("DEST_PORT"));
				}
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * The type list must agree with resolveHostType and resolveActionSubType; types 7, 8 and 9 are
	 * listed here but neither resolver maps them.
	 */
	private static boolean isJreBasedType(int type) {
		// Types that use AM_JREACTIONS table
		return type == 7 || type == 8 || type == 9 ||
			type == 14 || type == 15 || type == 16 ||    // Amazon start/stop/restart
			type == 22 || type == 23 || type == 24 ||    // Azure start/stop/restart
			type == 26 || type == 27 ||                   // Nutanix start/stop
			type == 101 || type == 102 || type == 103 ||  // ESX
			type == 201 || type == 202 || type == 203 ||  // Hyper-V
			type == 601 || type == 602 || type == 603 ||  // OracleVM Server
			type == 701 || type == 702 || type == 703 ||  // KVM
			type == 801 || type == 802 || type == 803 ||  // XenServer
			type == 301 || type == 302 || type == 303 ||  // Windows service start/stop/restart
			type == 850 || type == 851 || type == 852;    // Docker start/stop/restart
	}

	/**
	 * Groups the type codes into fixed host labels; any unlisted type, including 7, 8 and 9, gives
	 * null.
	 */
	private static String resolveHostType(int actionType) {
		switch (actionType) {
			case 14: case 15: case 16: return "Amazon";
			case 22: case 23: case 24: return "Azure";
			case 26: case 27:          return "Nutanix";
			case 101: case 102: case 103: return "ESX";
			case 201: case 202: case 203: return "Hyper-V";
			case 301: case 302: case 303: return "Windows";
			case 601: case 602: case 603: return "OracleVM Server";
			case 701: case 702: case 703: return "KVM";
			case 801: case 802: case 803: return "XenServer";
			case 850: case 851: case 852: return "Docker";
			default: return null;
		}
	}

	/**
	 * Maps each type code to start, stop or restart. Codes 26 and 27 have no restart entry, and
	 * unlisted codes give null.
	 */
	private static String resolveActionSubType(int actionType) {
		switch (actionType) {
			case 14: case 22: case 26: case 101: case 201: case 301: case 601: case 701: case 801: case 850:
				return "start";
			case 15: case 23: case 27: case 102: case 202: case 302: case 602: case 702: case 802: case 851:
				return "stop";
			case 16: case 24: case 103: case 203: case 303: case 603: case 703: case 803: case 852:
				return "restart";
			default: return null;
		}
	}

}
