package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.views.model.ColumnConfigDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is responsible for all column configuration related database operations.
 * 
 * The am_views_column_config table stores:
 * - view_id: The unique identifier of the view
 * - user_id: The session owner who modified the column config
 * - column_config: JSON string containing list of visible and hidden columns
 */
public class AMViewsColumnConfigDAO {
    
    private static final String TABLE_NAME = "am_views_column_config";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    
    /**
     * Save or update column configuration for a view and user
     * 
     * @param viewId The unique identifier of the view
     * @param userId The session owner setting the configuration
     * @param columnConfig ColumnConfigDTO containing visible and hidden columns
     * @return true if successful, false otherwise
     * @throws Exception if database operation fails
     */
    public boolean saveOrUpdateColumnConfig(Long viewId, Long userId, ColumnConfigDTO columnConfig) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isSuccess = false;
        
        try {
            // Serialises the config before touching the database. A serialisation failure ends up
            // in the generic catch and is rethrown.
            String columnConfigJson = OBJECT_MAPPER.writeValueAsString(columnConfig);
            // checkRecordExists returns false when its own query fails, so a lookup error sends
            // this method down the insert path.
            boolean recordExists = checkRecordExists(viewId, userId);
            
            if (recordExists) {
                String updateQuery = "UPDATE " + TABLE_NAME + " SET column_config = ? " +
                        " WHERE view_id = ? AND user_id = ?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, columnConfigJson);
                ps.setLong(2, viewId);
                ps.setLong(3, userId);
            } else {
                String insertQuery = "INSERT INTO " + TABLE_NAME + 
                        " (view_id, user_id, column_config) VALUES (?, ?, ?)";
                ps = AMConnectionPool.getPreparedStatement(insertQuery);
                ps.setLong(1, viewId);
                ps.setLong(2, userId);
                ps.setString(3, columnConfigJson);
            }
            
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            // Success means at least one row was written. An update that matches no row returns
            // false without throwing.
            isSuccess = (rowsAffected > 0);
            
            AMLog.info("AMViewsColumnConfigDAO :: saveOrUpdateColumnConfig() :: " + 
                    (recordExists ? "Updated" : "Inserted") + 
                    " column config for viewId=" + viewId + ", userId=" + userId);
            
        } catch (SQLException e) {
            AMLog.debug("AMViewsColumnConfigDAO :: saveOrUpdateColumnConfig() :: SQL Exception :: " + e.getMessage(), e);
            throw new Exception("Error saving column configuration: " + e.getMessage(), e);
        } catch (Exception e) {
            AMLog.debug("AMViewsColumnConfigDAO :: saveOrUpdateColumnConfig() :: Exception :: " + e.getMessage(), e);
            throw new Exception("Error saving column configuration: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        
        return isSuccess;
    }
    
    /**
     * Get column configuration for a specific view and user
     * 
     * @param viewId The unique identifier of the view
     * @param userId The session owner
     * @return ColumnConfigDTO containing column config, or null if not found
     * @throws Exception if database operation fails
     */
    public ColumnConfigDTO getColumnConfig(Long viewId, Long userId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ColumnConfigDTO columnConfig = null;
        
        try {
            String query = "SELECT column_config FROM " + TABLE_NAME + 
                    " WHERE view_id = ? AND user_id = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, viewId);
            ps.setLong(2, userId);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next()) {
                String columnConfigJson = rs.getString("column_config");
                if (columnConfigJson != null && !columnConfigJson.trim().isEmpty()) {
                    // Stored JSON must map onto ColumnConfigDTO. A parse failure is wrapped and
                    // rethrown rather than returning null.
                    columnConfig = OBJECT_MAPPER.readValue(columnConfigJson, ColumnConfigDTO.class);
                    AMLog.debug("AMViewsColumnConfigDAO :: getColumnConfig() :: Retrieved column config for viewId=" + 
                            viewId + ", userId=" + userId);
                }
            } else {
                AMLog.debug("AMViewsColumnConfigDAO :: getColumnConfig() :: No column config found for viewId=" + 
                        viewId + ", userId=" + userId);
            }
        } catch (SQLException e) {
            AMLog.debug("AMViewsColumnConfigDAO :: getColumnConfig() :: SQL Exception :: " + e.getMessage(), e);
            throw new Exception("Error retrieving column configuration: " + e.getMessage(), e);
        } catch (Exception e) {
            AMLog.debug("AMViewsColumnConfigDAO :: getColumnConfig() :: Exception :: " + e.getMessage(), e);
            throw new Exception("Error retrieving column configuration: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        
        return columnConfig;
    }
    
    /**
     * Check if a column config record exists
     * 
     * @param viewId The unique identifier of the view
     * @param userId The session owner
     * @return true if record exists, false otherwise
     * @throws SQLException if database operation fails
     */
    private boolean checkRecordExists(Long viewId, Long userId) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean exists = false;
        
        try {
            String query = "SELECT COUNT(view_id) FROM " + TABLE_NAME + 
                    " WHERE view_id = ? AND user_id = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, viewId);
            ps.setLong(2, userId);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next()) {
                exists = rs.getInt(1) > 0;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AMViewsColumnConfigDAO :: checkRecordExists() :: Exception :: " + e.getMessage(), e);
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        
        return exists;
    }
    
    /**
     * Delete column configuration of all views for a user
     * 
     * @param userId The session owner
     * @return true if successful, false otherwise
     * @throws Exception if database operation fails
     */
    public boolean deleteColumnConfig(Long userId) throws Exception {
    	return deleteColumnConfig(null, userId);
    }
    
    /**
     * Delete column configuration for a view and user
     * 
     * @param viewId The unique identifier of the view
     * @param userId The session owner
     * @return true if successful, false otherwise
     * @throws Exception if database operation fails
     */
    public boolean deleteColumnConfig(Long viewId, Long userId) throws Exception {
        PreparedStatement ps = null;
        boolean isSuccess = false;
        
        try {
            String deleteQuery = "DELETE FROM " + TABLE_NAME + 
                    " WHERE view_id = ? AND user_id = ?";
            
            if(viewId == null) {
            	deleteQuery = "DELETE FROM " + TABLE_NAME + 
                        " WHERE user_id = ?";
            	
            	ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            	ps.setLong(1, userId);
            }
            else {
                ps = AMConnectionPool.getPreparedStatement(deleteQuery);
                ps.setLong(1, viewId);
                ps.setLong(2, userId);            	
            }
            
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            // Returns false when nothing matched, which is not treated as an error.
            isSuccess = (rowsAffected > 0);
            
            AMLog.info("AMViewsColumnConfigDAO :: deleteColumnConfig() :: Deleted column config for " +
                    "viewId=" + viewId + ", userId=" + userId);
            
        } catch (SQLException e) {
            AMLog.debug("AMViewsColumnConfigDAO :: deleteColumnConfig() :: SQL Exception :: " + e.getMessage(), e);
            throw new Exception("Error deleting column configuration: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
        
        return isSuccess;
    }
}
