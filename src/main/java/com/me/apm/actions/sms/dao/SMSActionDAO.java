/*
 * Stores and reads SMS alert action settings in three tables, one per delivery mode: gateway
 * (action type 20), modem (type 5) and mail (type 2). Each add, update and get method works on one
 * table keyed by the action ID. It binds DTO fields to a prepared statement from the shared
 * connection pool, runs it and closes the statement in a finally block, wrapping any failure in an
 * ActionException tagged with the action ID. The mode strings that the getters put into each DTO
 * are the keys that the delete method switches on. The list query joins the action profile table
 * with all three mode tables and the business-hour mapping to build many DTOs in one pass, logging
 * errors instead of throwing them.
 */
package com.me.apm.actions.sms.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.sms.model.SMSActionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO Class for SMS Action.
 */
public class SMSActionDAO {

    /**
     * Inserts the gateway-mode row for an action whose ID is already set on the DTO, including the
     * provider column that only this mode has.
     */
    public void addSMSGateWayActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;

        try {
            ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SMSGATEWAYACTION (ID,MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE) VALUES (?,?,?,?,?)");

            ps.setLong(1, smsAction.getActionId());
            ps.setString(2, smsAction.getMobileNo());
            ps.setString(3, smsAction.getMessage());
            ps.setString(4, smsAction.getProvider());
            // The boolean is stored as the integer 1 or 0; every reader in this class treats only
            // 1 as true.
            ps.setInt(5, smsAction.isAppendRCA() ? 1 : 0);

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {

            // Any exception, including SQL errors, is wrapped with the action ID in the error info
            // and keeps the original as its cause, so callers only see ActionException.
            throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_INSERT_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);

        } finally {
            // Runs on success and on failure, so the statement is released even when the insert
            // throws; the pooled connection itself is not closed here.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts the modem-mode row. It has the same columns as the gateway row except the provider.
     */
    public void addSMSModemActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SMSMODEMACTION (ID,MOBILENO, MESSAGE, APPENDMESSAGE) VALUES (?,?,?,?)");

            ps.setLong(1, smsAction.getActionId());
            ps.setString(2, smsAction.getMobileNo());
            ps.setString(3, smsAction.getMessage());
            ps.setInt(4, smsAction.isAppendRCA() ? 1 : 0);

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_ACTION_INSERT_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts the mail-mode row, copying the current global SMTP server name and port into it, so
     * later changes to the global settings reach this row only when it is updated.
     */
    public void addSMSEmailModeActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;

        try {
            ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SMSACTION (ID, FROMADDRESS, TOADDRESS, MESSAGE, SMTPSERVER, SMTPPORT, APPENDMESSAGE) VALUES (?,?,?,?,?,?,?)");

            ps.setLong(1, smsAction.getActionId());
            ps.setString(2, smsAction.getFromEmail());
            ps.setString(3, smsAction.getToEmail());
            ps.setString(4, smsAction.getMessage());
            ps.setString(5, DBUtil.getGlobalConfigValue("SMTPName"));
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric port
            // setting; the catch below turns that into the insert error, and nothing is written.
            ps.setInt(6, Integer.parseInt(DBUtil.getGlobalConfigValue("SMTPPort")));
            ps.setInt(7, smsAction.isAppendRCA() ? 1 : 0);

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_EMAIL_MODE_ACTION_INSERT_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates the gateway row matched by ID, which is bound last to suit the placeholder order.
     * The number of changed rows is not checked, so an ID with no row changes nothing and raises
     * no error.
     */
    public void updateSMSGateWayActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_SMSGATEWAYACTION SET MOBILENO=?, MESSAGE=?, PROVIDER=?, APPENDMESSAGE=? WHERE ID = ?");

            ps.setString(1, smsAction.getMobileNo());
            ps.setString(2, smsAction.getMessage());
            ps.setString(3, smsAction.getProvider());
            ps.setInt(4, smsAction.isAppendRCA() ? 1 : 0);
            ps.setLong(5, smsAction.getActionId());

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_UPDATE_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Modem counterpart of the gateway update; parameters 1 to 3 are the data and 4 is the ID.
     */
    public void updateSMSModemActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_SMSMODEMACTION SET MOBILENO=?, MESSAGE=?, APPENDMESSAGE=? WHERE ID = ?");

            ps.setString(1, smsAction.getMobileNo());
            ps.setString(2, smsAction.getMessage());
            ps.setInt(3, smsAction.isAppendRCA() ? 1 : 0);
            ps.setLong(4, smsAction.getActionId());

            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_ACTION_UPDATE_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Rewrites the mail-mode row and refreshes its SMTP server and port from the current global
     * configuration, which can fail the update in the same way as the insert.
     */
    public void updateSMSEmailModeActionEntry(SMSActionDTO smsAction) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_SMSACTION SET FROMADDRESS= ?, TOADDRESS=? ,MESSAGE=?,SMTPSERVER = ?,SMTPPORT=?, APPENDMESSAGE=? WHERE ID = ?");

            ps.setString(1, smsAction.getFromEmail());
            ps.setString(2, smsAction.getToEmail());
            ps.setString(3, smsAction.getMessage());
            ps.setString(4, DBUtil.getGlobalConfigValue("SMTPName"));
            ps.setInt(5, Integer.parseInt(DBUtil.getGlobalConfigValue("SMTPPort")));
            ps.setInt(6, smsAction.isAppendRCA() ? 1 : 0);
            ps.setLong(7, smsAction.getActionId());
            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_EMAIL_MODE_ACTION_UPDATE_DB_ERROR.setInfo("Action ID:", smsAction.getActionId()), e);

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds a gateway-mode DTO for one action ID.
     */
    public SMSActionDTO getSMSGateWayActionDetails(Long actionID) throws ActionException {
        SMSActionDTO actionDetails = new SMSActionDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The ID, type and mode are set before the query, so an ID with no row still returns a
            // DTO carrying these three fields and empty content rather than null.
            actionDetails.setActionId(actionID);
            actionDetails.setType(20);
            actionDetails.setMode("gateway");

            ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_SMSGATEWAYACTION WHERE ID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            // At most one row is expected per ID; if several match, the loop lets the last row's
            // values win.
            while (rs.next()) {
                int appendRCA = rs.getInt("APPENDMESSAGE");
                actionDetails.setProvider(rs.getString("PROVIDER"));
                actionDetails.setMobileNo(rs.getString("MOBILENO"));
                actionDetails.setMessage(rs.getString("MESSAGE"));
                actionDetails.setAppendRCA(appendRCA == 1);
            }
        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID), e);

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionDetails;
    }

    /**
     * Modem counterpart of the gateway lookup, setting type 5 and mode "modem" before the query so
     * that they are present even without a row.
     */
    public SMSActionDTO getSMSModemActionDetails(Long actionID) throws ActionException {
        SMSActionDTO actionDetails = new SMSActionDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            actionDetails.setActionId(actionID);
            actionDetails.setType(5);
            actionDetails.setMode("modem");

            ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_SMSMODEMACTION WHERE ID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                int appendRCA = rs.getInt("APPENDMESSAGE");
                actionDetails.setMobileNo(rs.getString("MOBILENO"));
                actionDetails.setMessage(rs.getString("MESSAGE"));
                actionDetails.setAppendRCA(appendRCA == 1);
            }
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_ACTION_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionDetails;
    }

    /**
     * Mail counterpart, setting type 2 and mode "mail". The SMTP columns are not read back into
     * the DTO.
     */
    public SMSActionDTO getSMSEmailModeActionDetails(Long actionID) throws ActionException {
        SMSActionDTO actionDetails = new SMSActionDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            actionDetails.setActionId(actionID);
            actionDetails.setType(2);
            actionDetails.setMode("mail");

            ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_SMSACTION WHERE ID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                int appendRCA = rs.getInt("APPENDMESSAGE");
                actionDetails.setFromEmail(rs.getString("FROMADDRESS"));
                actionDetails.setToEmail(rs.getString("TOADDRESS"));
                actionDetails.setMessage(rs.getString("MESSAGE"));
                actionDetails.setAppendRCA(appendRCA == 1);
            }
        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_EMAIL_MODE_ACTION_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID), e);

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionDetails;
    }

    /**
     * Deletes an action's row from the table chosen by mode, using the same mode strings that the
     * getters set: "mail", "modem" and "gateway".
     */
    public void deleteSMSActionModeConfigDetails(Long actionID, String mode) throws ActionException {
        PreparedStatement ps = null;
        try {
            String query = "";
            // Switching on a null mode throws NullPointerException, which the catch below wraps
            // like a database error.
            switch (mode) {
                case "mail":
                    query = "DELETE FROM AM_SMSACTION WHERE ID = ? ";
                    break;
                case "modem":
                    query = "DELETE FROM AM_SMSMODEMACTION WHERE ID = ? ";
                    break;
                case "gateway":
                    query = "DELETE FROM AM_SMSGATEWAYACTION WHERE ID = ? ";
                    break;
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, actionID);

            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {

            throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_DELETE_DB_ERROR.setInfo("Action ID:", actionID), e);

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Passes an empty list, which skips the ID filter and returns every action of types 20, 5 and
     * 2.
     */
    public List<SMSActionDTO> getSMSActionDetails() {
        return getSMSActionDetails(new ArrayList());
    }

    /**
     * Reads many SMS actions in one query. The LEFT JOINs give each profile row the columns of all
     * three mode tables, and only the table matching its type is expected to have data. An action
     * with more than one business-hour mapper row comes back once per such row.
     */
    public List<SMSActionDTO> getSMSActionDetails(List<Long> actionID) {
        List<SMSActionDTO> actions = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT AM_ACTIONPROFILE.ID, AM_ACTIONPROFILE.NAME, AM_ACTIONPROFILE.TYPE AS ACTION_TYPE, AM_ACTIONPROFILE.ENABLE, ")
                    .append("AM_SMSACTION.FROMADDRESS, AM_SMSACTION.TOADDRESS, AM_SMSACTION.MESSAGE AS EMAIL_BASED_SMS_MESSAGE, AM_SMSACTION.APPENDMESSAGE AS EMAIL_BASED_SMS_APPEND_MESSAGE, ")
                    .append("AM_SMSGATEWAYACTION.MOBILENO AS SMS_GATEWAY_MOBILE_NO, AM_SMSGATEWAYACTION.MESSAGE AS SMS_GATEWAY_MESSAGE, AM_SMSGATEWAYACTION.PROVIDER AS SMS_GATEWAY_PROVIDER, AM_SMSGATEWAYACTION.APPENDMESSAGE AS SMS_GATEWAY_APPEND_MESSAGE, ")
                    .append("AM_SMSMODEMACTION.MOBILENO AS SMS_MODEM_MOBILE_NO, AM_SMSMODEMACTION.MESSAGE AS SMS_MODEM_MESSAGE, AM_SMSMODEMACTION.APPENDMESSAGE AS SMS_MODEM_APPEND_MESSAGE, ")
                    .append("AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID, AM_ACTION_BUSINESSHOURMAPPER.TYPE AS BH_TYPE ")
                    .append("FROM AM_ACTIONPROFILE ")
                    .append("LEFT JOIN AM_SMSACTION ON AM_SMSACTION.ID = AM_ACTIONPROFILE.ID ")
                    .append("LEFT JOIN AM_SMSGATEWAYACTION ON AM_SMSGATEWAYACTION.ID = AM_ACTIONPROFILE.ID ")
                    .append("LEFT JOIN AM_SMSMODEMACTION ON AM_SMSMODEMACTION.ID = AM_ACTIONPROFILE.ID ")
                    .append("LEFT JOIN AM_ACTION_BUSINESSHOURMAPPER ON AM_ACTION_BUSINESSHOURMAPPER.ACTIONID = AM_ACTIONPROFILE.ID ")
                    .append("WHERE AM_ACTIONPROFILE.TYPE IN (")
                    .append(20)
                    .append(",")
                    .append(5)
                    .append(",")
                    .append(2)
                    .append(")");
            // A null or empty list means no ID filter. Otherwise the IN clause needs one
            // placeholder per ID, because the loop below binds parameters 1 to n in list order:
            // for IDs [7, 9], 7 goes to parameter 1 and 9 to parameter 2.
            if(actionID!=null && !actionID.isEmpty()) {
                query.append(" AND AM_ACTIONPROFILE.ID ").append(DBQueryUtil.getInPreparedStmt(actionID.size()));
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // This guard must match the one above; if they differed, the statement's placeholder
            // count and the bound parameters would no longer agree.
            if(actionID!=null && !actionID.isEmpty()) {
                for( int i = 0; i < actionID.size(); i++) {
                    ps.setLong(i+1, actionID.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                SMSActionDTO actionDetails = new SMSActionDTO();
                actionDetails.setType(2);
                actionDetails.setActionId(rs.getLong("ID"));
                actionDetails.setDisplayName(rs.getString("NAME"));

                // The profile type picks which joined column group is read. The WHERE clause
                // limits rows to types 20, 5 and 2, so each returned row matches one of the cases.
                int type = rs.getInt("ACTION_TYPE");
                actionDetails.setType(type);
                switch(type) {
                    case 2:
                        actionDetails.setMode("mail");
                        actionDetails.setFromEmail(rs.getString("FROMADDRESS"));
                        actionDetails.setToEmail(rs.getString("TOADDRESS"));
                        actionDetails.setMessage(rs.getString("EMAIL_BASED_SMS_MESSAGE"));
                        // getInt returns 0 for SQL NULL, so a missing flag reads as false.
                        actionDetails.setAppendRCA(rs.getInt("EMAIL_BASED_SMS_APPEND_MESSAGE") == 1);
                        break;

                    // The gateway case reads the aliased gateway columns, including the provider
                    // that the other modes lack.
                    case 20:
                        actionDetails.setMode("gateway");
                        actionDetails.setMobileNo(rs.getString("SMS_GATEWAY_MOBILE_NO"));
                        actionDetails.setMessage(rs.getString("SMS_GATEWAY_MESSAGE"));
                        actionDetails.setProvider(rs.getString("SMS_GATEWAY_PROVIDER"));
                        actionDetails.setAppendRCA(rs.getInt("SMS_GATEWAY_APPEND_MESSAGE") == 1);
                        break;

                    // The modem case reads the aliased modem columns; the provider, from and to
                    // fields stay unset.
                    case 5:
                        actionDetails.setMode("modem");
                        actionDetails.setMobileNo(rs.getString("SMS_MODEM_MOBILE_NO"));
                        actionDetails.setMessage(rs.getString("SMS_MODEM_MESSAGE"));
                        actionDetails.setAppendRCA(rs.getInt("SMS_MODEM_APPEND_MESSAGE") == 1);
                        break;
                }

                // With no mapper row, the joined BUSINESSHOURID is NULL and getLong returns 0, so
                // 0 means business hours are off; a stored ID of 0 would also read as off.
                boolean bhEnabled = rs.getLong("BUSINESSHOURID") != 0;
                actionDetails.setBHEnabled(bhEnabled);
                if(bhEnabled) {
                    ActionBHConfig businessHourConfig = new ActionBHConfig();
                    businessHourConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
                    // BH_TYPE is the mapper's own TYPE column, aliased to avoid a clash with the
                    // profile type, and becomes the executeWhen setting.
                    businessHourConfig.setExecuteWhen(rs.getInt("BH_TYPE"));
                    actionDetails.setBusinessHourConfig(businessHourConfig);
                }
                actions.add(actionDetails);
            }
        } catch (Exception e) {
            // Errors are logged at debug level and are not thrown. DTOs built before the failure
            // are returned, so a caller cannot tell a failed query from a short or empty result.
            AMLog.debug("SMSActionDAO :: getSMSActionDetails :: Exception occurred while fetching SMS actions.", e);
            // Returning inside catch still runs the finally block, so the result set and statement
            // are closed on this path too.
            return actions;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actions;
    }
}
