/*
 * Keeps CI relationship pairs in the AM_CMDB_RELATIONSHIPS table through the application's
 * connection pool. A pair matches in either direction, so (A,B) and (B,A) are the same
 * relationship for select, update and delete. addOrUpdateRelationship first looks up the pair,
 * then either updates the matched rows or inserts a new one, storing the ITSM relationship id and
 * name, a CREATED_BY_APM flag and the sync time. deleteRelationship removes the rows for a pair.
 * SQL errors are printed and swallowed, so callers get no failure signal.
 */
package com.me.apm.cmdb.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.interfaces.ConsoleCMDBDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConsoleCMDBDAOImpl extends AbstractHelpDeskHandler implements ConsoleCMDBDAO {

    public ConsoleCMDBDAOImpl(HandlerConf handlerConf) {
        super(handlerConf, null);
    }
    
    /**
     * CREATED_BY_APM is derived from relationshipExists: a new row gets its inverse, so
     * relationshipExists=false inserts true. An existing flag of true is kept as is, and a false
     * flag turns true only when relationshipExists is false.
     */
    public void addOrUpdateRelationship(String source, String target, String itsmRelationshipId, String itsmRelationshipName, boolean relationshipExists) {

        // Rejects null ids, the text "null" in any case, and "0"; the call is logged and the table
        // is left untouched.
        if (source == null || target == null || "null".equalsIgnoreCase(source) || "null".equalsIgnoreCase(target) || "0".equals(source) || "0".equals(target)) {
            AMLog.logCiSync("ConsoleCMDBDAOImpl.addOrUpdateRelationship() - Invalid parameters: source=" + source + ", target=" + target + ", itsmRelationshipId=" + itsmRelationshipId);
            return;
        }
        // Source and target are bound in both orders so a row stored in reverse is still found.
        String selectQuery = "SELECT CREATED_BY_APM FROM AM_CMDB_RELATIONSHIPS WHERE (SOURCE_CI_ID = ? AND DEST_CI_ID = ?) OR (SOURCE_CI_ID = ? AND DEST_CI_ID = ?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {       
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setString(1, source);
            ps.setString(2, target);
            ps.setString(3, target);
            ps.setString(4, source);
            rs = AMConnectionPool.executeQuery(ps);

            String updateQuery;
            // If several rows match, only the first row's flag is read, but the update below
            // rewrites all matching rows.
            if (rs.next()) {
                boolean relationshipCreatedByAPM = rs.getBoolean("CREATED_BY_APM");
                if(!relationshipCreatedByAPM && !relationshipExists ) {
                    //an entry not created by APM whose relationship no longer exists is marked as created by APM
                    relationshipCreatedByAPM = true;
                }
                // SOURCE_CI_ID and DEST_CI_ID are rewritten to the orientation of this call, so a
                // row stored as (B,A) becomes (A,B).
                updateQuery = "UPDATE AM_CMDB_RELATIONSHIPS SET SOURCE_CI_ID = ?, DEST_CI_ID = ?, ITSM_RELATIONSHIP_ID = ?, ITSM_RELATIONSHIP_NAME = ?, CREATED_BY_APM = ?, LAST_SYNCED_TIME = ? WHERE (SOURCE_CI_ID = ? AND DEST_CI_ID = ?) OR (SOURCE_CI_ID = ? AND DEST_CI_ID = ?)";
                // The select statement is closed before the statement for the write is prepared
                // into the same variable.
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, source);
                ps.setString(2, target);
                ps.setString(3, itsmRelationshipId);
                ps.setString(4, itsmRelationshipName);
                ps.setBoolean(5, relationshipCreatedByAPM);
                // Sync time is stored as epoch milliseconds.
                ps.setLong(6, System.currentTimeMillis());
                ps.setString(7, source);
                ps.setString(8, target);
                ps.setString(9, target);
                ps.setString(10, source);
            } else {
                updateQuery = "INSERT INTO AM_CMDB_RELATIONSHIPS (SOURCE_CI_ID, DEST_CI_ID, ITSM_RELATIONSHIP_ID, ITSM_RELATIONSHIP_NAME, CREATED_BY_APM, LAST_SYNCED_TIME) VALUES (?, ?, ?, ?, ?, ?)";
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, source);
                ps.setString(2, target);
                ps.setString(3, itsmRelationshipId);
                ps.setString(4, itsmRelationshipName);
                // A relationship reported as not existing is recorded as created by APM, and an
                // existing one as not.
                ps.setBoolean(5, !relationshipExists);
                ps.setLong(6, System.currentTimeMillis());
            }
            
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the result set and whichever statement ps holds last, the update or the
            // insert.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
}
    
    
    @Override
    public void deleteRelationship(String source, String target) {

        // Only null is checked here; unlike the add path, the text "null" or "0" reaches the
        // query.
        if (source == null || target == null) {
            AMLog.logCiSync("ConsoleCMDBDAOImpl.deleteRelationship() - Invalid parameters: source=" + source + ", target=" + target);
            return;
        }

        String deleteQuery = "DELETE FROM AM_CMDB_RELATIONSHIPS WHERE (SOURCE_CI_ID = ? AND DEST_CI_ID = ?) OR (SOURCE_CI_ID = ? AND DEST_CI_ID = ?)";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, source);
            ps.setString(2, target);
            ps.setString(3, target);
            ps.setString(4, source);

            // Removes the rows matching the pair in either direction.
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
