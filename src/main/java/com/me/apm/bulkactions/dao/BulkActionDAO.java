/*
 * Reads and writes rows of the AM_BULK_ACTIONS table, one row per bulk action keyed by
 * BULKACTIONID. An insert records the start and sets STATUS to IN_PROGRESS, an update sets the
 * final STATUS and stamps ENDTIME, and two readers rebuild either the action's metadata or its
 * status from a row. Each method takes a prepared statement from AMConnectionPool and closes it in
 * finally, and it wraps any failure in a BulkActionException carrying DATABASE_ERROR with the
 * operation name. The exception is a missing row on update, which is reported as ACTION_NOT_FOUND.
 */
package com.me.apm.bulkactions.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.core.BulkActionContext;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionMetadata;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BulkActionDAO {
    
    /**
     * Inserts a new bulk action into the database
     * 
     * @param meta The bulk action metadata to insert
     * @throws BulkActionException
     */
    public void insertBulkAction(final BulkActionContext meta) throws BulkActionException {
        // ENDTIME is not set here and is filled only by updateBulkActionStatus.
        final String sql = "INSERT INTO AM_BULK_ACTIONS (BULKACTIONID, ACTIONTYPE, OPERATION, STARTTIME, USERID, STATUS) " +
                          "VALUES (?, ?, ?, ?, ?, ?)";
        
        PreparedStatement ps = null;
        
        try {
        
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, meta.getActionId());
            ps.setString(2, meta.getMetadata().getActionType());
            ps.setString(3, meta.getMetadata().getOperation());
            // The start time comes from the context's live status, so that status must already be
            // set; if it is null, the NullPointerException is caught below and reported as
            // DATABASE_ERROR.
            ps.setLong(4, meta.getLiveStatus().getStartTime());
            ps.setLong(5, meta.getMetadata().getUserId());
            // The row always starts as IN_PROGRESS, whatever the live status currently holds.
            ps.setString(6, BulkActionState.IN_PROGRESS.toString());
            
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logBulkActionDebug("BulkActionDAO::insertBulkAction::Successfully inserted bulk action: " + meta.getActionId());
            
        } catch (Exception ex) {
            throw new BulkActionException(
                BulkActionErrorCode.DATABASE_ERROR
                    .setInfo("operation", "insertBulkAction")
                    .setInfo("actionId", meta.getActionId())
                    .setInfo("reason", ex.getMessage()),
                ex
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Updates the status of an existing bulk action
     * 
     * @param actionId The bulk action ID
     * @param status The new status
     * @throws BulkActionException
     */
    public void updateBulkActionStatus(final long actionId, final String status) throws BulkActionException {
        final String sql = "UPDATE AM_BULK_ACTIONS SET STATUS = ?, ENDTIME = ? WHERE BULKACTIONID = ?";
        PreparedStatement ps = null;
        
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, status);
            // ENDTIME is the time of this call, so a repeated update moves the end time forward.
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, actionId);
            
            final int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
            // A missing action is reported as an error rather than ignored, because the statement
            // itself succeeds when no row matches.
            if (rowsUpdated == 0) {
                AMLog.logBulkActionDebug("BulkActionDAO::updateBulkActionStatus::No rows updated for action ID: " + actionId);
                throw new BulkActionException(
                    BulkActionErrorCode.ACTION_NOT_FOUND
                        .setInfo("actionId", actionId)
                );
            }
            AMLog.logBulkActionDebug("BulkActionDAO::updateBulkActionStatus::Successfully updated status for action ID: " + actionId);
            
        } catch (BulkActionException ex) {
            // Rethrown as it is so that ACTION_NOT_FOUND is not rewrapped as DATABASE_ERROR by the
            // general catch below.
            throw ex;
        } catch (Exception ex) {
            throw new BulkActionException(
                BulkActionErrorCode.DATABASE_ERROR
                    .setInfo("operation", "updateBulkActionStatus")
                    .setInfo("actionId", actionId)
                    .setInfo("reason", ex.getMessage()),
                ex
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
   
    /**
     * Fetches bulk action metadata from database.
     *
     * @param actionId The bulk action ID
     * @return The bulk action metadata, or null if not found
     * @throws BulkActionException
     */
    public BulkActionMetadata getActionMeta(long actionId) throws BulkActionException {
        String sql = "SELECT BULKACTIONID, ACTIONTYPE, OPERATION, USERID, STATUS FROM AM_BULK_ACTIONS WHERE BULKACTIONID = ?";
        // The value -1 means the most recent action: rows are sorted by descending BULKACTIONID
        // and the query is passed through DBQueryUtil.getTopNValues with 1.
        if(actionId == -1) {
            sql = "SELECT BULKACTIONID, ACTIONTYPE, OPERATION, USERID, STATUS FROM AM_BULK_ACTIONS ORDER BY BULKACTIONID DESC";
            sql = DBQueryUtil.getTopNValues(sql, 1);
        }
        java.sql.PreparedStatement ps = null;
        java.sql.ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            // The -1 query has no placeholder, so no parameter is bound for it.
            if(actionId != -1) {
                ps.setLong(1, actionId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first row is read; STATUS is selected but not copied into the metadata.
            if (rs.next()) {
                long foundActionId = rs.getLong("BULKACTIONID");
                String actionType = rs.getString("ACTIONTYPE");
                String operation = rs.getString("OPERATION");
                long userId = rs.getLong("USERID");
                BulkActionMetadata meta = new BulkActionMetadata(foundActionId, actionType, operation, userId);
                meta.setOperation(operation);
                AMLog.logBulkActionInfo("BulkActionDAO::getActionMeta::Action meta is " + foundActionId);
                return meta;
            } 
            
            AMLog.logBulkActionInfo("BulkActionDAO::getActionMeta::No actions found" );
            // A missing action returns null rather than throwing, so callers must check for null.
            return null;
        } catch (Exception ex) {
            throw new BulkActionException(
                BulkActionErrorCode.DATABASE_ERROR
                    .setInfo("operation", "getActionMeta")
                    .setInfo("reason", ex.getMessage()),
                ex
            );
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    } 
    
    public BulkActionStatus getActionStatusFromDB(long actionId) throws BulkActionException {
        final String sql = "SELECT BULKACTIONID, STARTTIME, ENDTIME, STATUS FROM AM_BULK_ACTIONS WHERE BULKACTIONID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, actionId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                BulkActionStatus status = new BulkActionStatus();
                status.setStartTime(rs.getLong("STARTTIME"));
                // getLong returns 0 for a SQL NULL, so wasNull is what tells an unfinished action
                // apart.
                long endTime = rs.getLong("ENDTIME");
                if (!rs.wasNull()) {
                    status.setEndTime(endTime);
                    // For example, STARTTIME 1000 and ENDTIME 4500 give a duration of 3500.
                    status.setDuration(endTime - status.getStartTime());
                } else {
                    // An action still running (no ENDTIME yet) reports zero for both end time and
                    // duration.
                    status.setEndTime(0L);
                    status.setDuration(0L);
                }
                String statusStr = rs.getString("STATUS");
                // A STATUS text that matches no BulkActionState name makes valueOf throw, and the
                // catch below reports it as DATABASE_ERROR.
                status.setOverallState(BulkActionState.valueOf(statusStr));
                // lastUpdated is the time of this read, not a value stored in the row.
                status.setLastUpdated(System.currentTimeMillis());
                AMLog.logBulkActionDebug("BulkActionDAO::getActionStatusFromDB::Retrieved bulk action status from DB for action ID: " + actionId);
                return status;
            } else {
                AMLog.logBulkActionDebug("BulkActionDAO::getActionStatusFromDB::No bulk action found in DB for action ID: " + actionId);
                return null;
            }
        } catch (Exception ex) {
            throw new BulkActionException(
                BulkActionErrorCode.DATABASE_ERROR
                    .setInfo("operation", "getActionStatusFromDB")
                    .setInfo("actionId", actionId)
                    .setInfo("reason", ex.getMessage()),
                ex
            );
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    } 

}
