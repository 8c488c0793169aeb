/*
 * Stores program (server command) actions across several tables and reads them back as
 * ProgramActionDTO objects. Each write method prepares one statement on a pooled connection, wraps
 * any failure in an ActionException carrying the action ID, and closes the statement in finally.
 * Writes by a user who is not a super admin leave the action unapproved and its profile disabled.
 * The reader inner-joins AM_SERVERCMDACTION and AM_EXECUTE_ACTION_STATUS, so an action is returned
 * only after both addProgramActionEntry and addProgramNotificationDetails have stored rows for it.
 */
package com.me.apm.actions.program.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramActionDAO {

	/**
	 * Inserts the command row for a new action and sets its approval from the caller's role. A
	 * super admin's action is stored with APPROVED 1. For anyone else, the profile's ENABLE flag
	 * is cleared first and APPROVED stays 0.
	 */
	public void addProgramActionEntry(ProgramActionDTO programAction, APMUser userDetails) throws ActionException {
		String userName = userDetails.getName();
		int approved = 0;
		PreparedStatement ps =null;
		try {
			if (!(DBUtil.isSuperAdmin(userName))) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ACTIONPROFILE SET ENABLE = 0 WHERE ID = "+programAction.getActionId());
			} else {
				approved = 1;
			}
			// The insert lists no columns, so the eight values must follow the table's column
			// order. Slots 3 and 4 are fixed at 0, matching APPENDERROR and APPENDOUT as the
			// update statement names them.
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SERVERCMDACTION VALUES (?,?,?,?,?,?,?,?)");
			ps.setLong(1, programAction.getActionId());
			ps.setString(2, programAction.getCommand());
			ps.setInt(3, 0);
			ps.setInt(4, 0);
			ps.setInt(5, programAction.getTimeout()); 
			ps.setString(6, FormatUtil.decodeSplCharacters(programAction.getDirectory()));
			ps.setInt(7, programAction.getTargetHostsAsInt());
			ps.setInt(8, approved);

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Adds one AM_ACTIONHOST_MAPPER row per host ID, in list order, as a single batch. A null list
	 * makes the loop throw, and that error is wrapped into the ActionException.
	 */
	public void addProgramActionHostMapping(long actionID, List<Long> hostID) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTIONHOST_MAPPER (ACTIONID, HOSTID) VALUES (?,?)");
			for (long id : hostID) {
				ps.setLong(1, actionID);
				ps.setLong(2, id);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Like the host mapping, but stores resource IDs in AM_ACTION_ASSOCIATED_RESOURCES, keyed by
	 * column ID rather than ACTIONID.
	 */
	public void addProgramActionResourceMapping(long actionID, List<Long> resourceID) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_ASSOCIATED_RESOURCES (ID,RESOURCEID) VALUES (?,?)");
			for (long id : resourceID) {
				ps.setLong(1, actionID);
				ps.setLong(2, id);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Creates the AM_EXECUTE_ACTION_STATUS row that getProgramActionDetails needs for its inner
	 * join.
	 */
	public void addProgramNotificationDetails(ProgramActionDTO programAction) throws ActionException	{
		PreparedStatement ps = null;
		try {

			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_EXECUTE_ACTION_STATUS(ID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE) VALUES(?, ?, ?, ?)");

			ps.setLong(1, programAction.getActionId());
			// A missing success or failure notification is stored as 0, not NULL.
			ps.setLong(2 ,(programAction.getSuccessNotificationId() == null ? 0 : programAction.getSuccessNotificationId()));
			ps.setLong(3, (programAction.getFailureNotificationId() == null ? 0 : programAction.getFailureNotificationId()));
			// RESPONSETYPE is always written as 2 here and in updateProgramNotificationDetails.
			ps.setInt(4, 2);

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Rewrites the command row and recomputes approval. Three cases follow. A super admin always
	 * gets APPROVED 1, and ENABLE is set to 1. Another user who keeps an already approved command
	 * unchanged keeps APPROVED 1, and ENABLE is not touched. Any other change by that user gives
	 * APPROVED 0 and ENABLE 0.
	 */
	public void updateProgramActionEntry(ProgramActionDTO programAction, APMUser userDetails) throws ActionException {
		int approved = 0;
		String userName = userDetails.getName();
		PreparedStatement ps = null;
		ResultSet commandRs = null;
		try {
			commandRs = AMConnectionPool.executeQueryStmt("SELECT COMMAND FROM AM_SERVERCMDACTION WHERE ID="+programAction.getActionId());
			// The && checks run in order. If no row exists, approved stays 0 and neither the
			// comparison nor the status check runs. A NULL stored command makes equals throw,
			// which becomes an update error.
			if (commandRs.next() && commandRs.getString("COMMAND").equals(programAction.getCommand())
					&& ActionsUtil.isExecProgramActionStatusApproved(new String[] {String.valueOf(programAction.getActionId())})){ // unchanged command that is already approved keeps its approval
				approved = 1;
			}
			if(!(DBUtil.isSuperAdmin(userName))) {
				if(!(approved == 1)) {
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ACTIONPROFILE SET ENABLE = 0 WHERE ID = "+programAction.getActionId());
				}
			} else {
				approved = 1;
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ACTIONPROFILE SET ENABLE = 1 WHERE ID = "+programAction.getActionId());
			}

			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_SERVERCMDACTION SET COMMAND=? , APPENDERROR=? , APPENDOUT=?, ABORTAFTER=? , DIRTOEXECUTE=?, TYPE=?, APPROVED=? WHERE ID = ?");

			ps.setString(1, programAction.getCommand());
			ps.setInt(2, 0);
			ps.setInt(3, 0);
			ps.setInt(4, programAction.getTimeout()); 
			ps.setString(5, FormatUtil.decodeSplCharacters(programAction.getDirectory()));
			ps.setInt(6, programAction.getTargetHostsAsInt());
			ps.setInt(7, approved);
			ps.setLong(8, programAction.getActionId());		

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_UPDATE_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(commandRs, ps);
		}

	}

	/**
	 * Deletes every host mapping of the action. Calling this before addProgramActionHostMapping
	 * replaces the whole set rather than adding to it.
	 */
	public void deleteProgramActionHostMappings(Long actionID) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTIONHOST_MAPPER WHERE ACTIONID = ?");
			ps.setLong(1, actionID);

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_DELETE_DB_ERROR.setInfo("actionID", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}	
	}

	/**
	 * Same as the host delete, for resource mappings.
	 */
	public void deleteProgramActionResourceMappings(Long actionID) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_ASSOCIATED_RESOURCES WHERE ID =  ?");
			ps.setLong(1, actionID);

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_DELETE_DB_ERROR.setInfo("actionID", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}	
	}

	/**
	 * Updates only an existing status row. If addProgramNotificationDetails never ran for this ID,
	 * no row changes.
	 */
	public void updateProgramNotificationDetails(ProgramActionDTO programAction) throws ActionException {
		PreparedStatement ps = null;
		try {

			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_EXECUTE_ACTION_STATUS SET SUCCESS_EMAIL_ACTION_ID = ?, ERROR_EMAIL_ACTION_ID = ?, RESPONSETYPE = ? WHERE ID = ?");

			ps.setLong(1 ,(programAction.getSuccessNotificationId() == null ? 0 : programAction.getSuccessNotificationId()));
			ps.setLong(2, (programAction.getFailureNotificationId() == null ? 0 : programAction.getFailureNotificationId()));
			ps.setInt(3, 2);
			ps.setLong(4, programAction.getActionId());

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_UPDATE_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * An empty ID list means no filter, so this returns every program action.
	 */
	public List<ProgramActionDTO> getProgramActionDetails() {
		return getProgramActionDetails(new ArrayList<>());
	}

	/**
	 * Builds one DTO per action from a joined query. Each action can yield several rows, one per
	 * combination of host, resource and business hour mapping. The first row fills the DTO, and
	 * later rows only append a host or resource ID. On any exception the error is printed and the
	 * empty list is returned. The result comes from HashMap values, so its order is undefined.
	 */
	public List<ProgramActionDTO> getProgramActionDetails(List<Long> actionID) {
		List<ProgramActionDTO> actions = new ArrayList<ProgramActionDTO>();
		Map<Long,ProgramActionDTO> actionMap = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT AM_ACTIONPROFILE.ID AS ACTION_ID, ")
			.append("AM_ACTIONPROFILE.NAME, AM_ACTIONPROFILE.ENABLE, AM_ACTIONPROFILE.TYPE AS ACTION_TYPE, ")
			.append("AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.ABORTAFTER, AM_SERVERCMDACTION.DIRECTORYTOEXECUTE, ")
			.append("AM_SERVERCMDACTION.TYPE AS SERVER_CMD_TYPE, ")
			.append("AM_ACTIONHOST_MAPPER.HOST_SELECTION_TYPE, AM_ACTIONHOST_MAPPER.HOSTID, ")
			.append("AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID, ")
			.append("AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID, AM_ACTION_BUSINESSHOURMAPPER.TYPE AS BH_TYPE ")
			.append("FROM AM_ACTIONPROFILE ")
			.append("INNER JOIN AM_SERVERCMDACTION ON AM_SERVERCMDACTION.ID = AM_ACTIONPROFILE.ID ")
			.append("LEFT JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID ")
			.append("LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = AM_ACTIONPROFILE.ID ")
			.append("INNER JOIN AM_EXECUTE_ACTION_STATUS ON AM_EXECUTE_ACTION_STATUS.ID = AM_ACTIONPROFILE.ID ")
			.append("LEFT JOIN AM_ACTION_BUSINESSHOURMAPPER ON AM_ACTION_BUSINESSHOURMAPPER.ACTIONID = AM_ACTIONPROFILE.ID");

			// Adds an IN clause with one placeholder per ID. The same null-or-empty test is
			// repeated when binding, so the placeholders and the bound values always match.
			if(actionID != null && !actionID.isEmpty()) {
				query.append(" WHERE AM_ACTIONPROFILE.ID ").append(DBQueryUtil.getInPreparedStmt(actionID.size()));
			}

			ps = AMConnectionPool.getPreparedStatement(query.toString());
			if(actionID != null && !actionID.isEmpty()) {
			for (int i = 0; i < actionID.size(); i++) {
				// JDBC parameters are 1-based, so ID i binds to slot i+1.
				ps.setLong(i+1, actionID.get(i));
			}
		}

		rs = AMConnectionPool.executeQuery(ps);
		while(rs.next())
		{	
			// A later row for an action seen before reuses the DTO from actionMap, so the fields
			// copied only on the first row are never overwritten.
			long currentActionID = rs.getLong("ACTION_ID");
			ProgramActionDTO actionDetails = new ProgramActionDTO();

			// host selection type 3 targets monitor groups, otherwise hosts
			int hostSelectionType = rs.getInt("SERVER_CMD_TYPE");
			if(actionMap.containsKey(currentActionID)) {
				actionDetails = actionMap.get(currentActionID);
				if(hostSelectionType == 3) {
					List<Long> resourceID = actionDetails.getMonitorGroupId();
					// With the LEFT JOIN, a missing mapping yields SQL NULL, which getLong reads
					// as 0, so such a row appends 0.
					resourceID.add(rs.getLong("RESOURCEID"));
					actionDetails.setMonitorGroupId(resourceID);
				} else {
					List<Long> hostID = actionDetails.getHostId();
					hostID.add(rs.getLong("HOSTID"));
					// The host list is stored through setHostId, just as on the first row,
					// so these rows append to the list read by getHostId and store it under the
					// host field.
					actionDetails.setHostId(hostID);
				}
			} else {
				actionDetails.setActionId(currentActionID);
				// Every DTO built here gets type 3, whatever ACTION_TYPE the profile row holds.
				actionDetails.setType(3);
				actionDetails.setDisplayName(rs.getString("NAME"));
				actionDetails.setCommand(rs.getString("COMMAND"));
				actionDetails.setTimeout(rs.getInt("ABORTAFTER"));
				actionDetails.setDirectory(rs.getString("DIRECTORYTOEXECUTE"));
				// Target selection comes from AM_SERVERCMDACTION.TYPE, the same value
				// addProgramActionEntry stores from getTargetHostsAsInt.
				actionDetails.setTargetHosts(hostSelectionType);
				if(hostSelectionType == 3) {
					List<Long> resourceID = new ArrayList<>();
					resourceID.add(rs.getLong("RESOURCEID"));
					actionDetails.setMonitorGroupId(resourceID);
				} else {
					List<Long> hostID = new ArrayList<>();
					hostID.add(rs.getLong("HOSTID"));
					actionDetails.setHostId(hostID);
				}
				// Business hours are read only from the first row of an action. A NULL
				// BUSINESSHOURID reads as 0, so business hours count as disabled.
				boolean bhEnabled = rs.getLong("BUSINESSHOURID") == 0 ? false : true;
				actionDetails.setBHEnabled(bhEnabled);
				if(bhEnabled) {
					ActionBHConfig businessHourConfig = new ActionBHConfig();
					businessHourConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
					businessHourConfig.setExecuteWhen(rs.getInt("BH_TYPE"));
					actionDetails.setBusinessHourConfig(businessHourConfig);
				}
			}
			actionMap.put(currentActionID, actionDetails);
		}
		// Copied only after the loop finishes, so a failure partway through still returns the
		// empty list.
		actions = new ArrayList<>(actionMap.values());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actions;
	}
}
