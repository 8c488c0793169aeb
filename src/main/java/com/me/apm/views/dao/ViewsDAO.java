package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.views.model.ViewMetaDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database dao to handle all view-related database operations.
 */
public class ViewsDAO {
    
    // Table name
    private static final String TABLE_VIEWS_META = "AM_VIEWS_META";
    
    // Column names
    private static final String COL_VIEW_ID = "VIEW_ID";
    private static final String COL_VIEW_TYPE = "VIEW_TYPE";
    private static final String COL_NAME = "NAME";
    private static final String COL_OWNER = "OWNER";
    private static final String COL_DESCRIPTION = "DESCRIPTION";
    private static final String COL_CREATED_TIME = "CREATED_TIME";
    private static final String COL_MODIFIED_TIME = "MODIFIED_TIME";
    private static final String COL_ISDEFAULT = "IS_DEFAULT";
    
    /**
     * Creates a new view with a unique ID in the database.
     * @param viewMetaDTO ViewMetaDTO containing view details
     * @return long The generated view ID
     * @throws Exception if database operation fails
     */
    public synchronized long createViewWithId(ViewMetaDTO viewMetaDTO) throws Exception {
        // Generate view ID by incrementing the ID
        long viewId = getNextViewId();
        // The generated ID is written back into the caller's DTO, so the caller sees it after this
        // returns.
        viewMetaDTO.setViewId(viewId);
        
        // Insert the view record
        createView(viewMetaDTO);
        
        return viewId;
    }
    
    /**
     * Creates a new view record in the database.
     * @param viewMetaDTO ViewMetaDTO containing view details
     * @throws Exception if database operation fails
     */
    private void createView(ViewMetaDTO viewMetaDTO) throws Exception {
        PreparedStatement ps = null;
        try {
            String sql = "INSERT INTO " + TABLE_VIEWS_META + " (" +
                    COL_VIEW_ID + ", " +
                    COL_VIEW_TYPE + ", " +
                    COL_NAME + ", " +
                    COL_OWNER + ", " +
                    COL_DESCRIPTION + ", " +
                    COL_CREATED_TIME + ", " +
                    COL_MODIFIED_TIME + ", " +
                    COL_ISDEFAULT + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, viewMetaDTO.getViewId());
            ps.setString(2, viewMetaDTO.getViewType());
            ps.setString(3, viewMetaDTO.getName());
            ps.setLong(4, viewMetaDTO.getOwner());
            ps.setString(5, viewMetaDTO.getDescription());
            ps.setLong(6, viewMetaDTO.getCreatedTime());
            // A missing modified time falls back to the created time, so a new row starts with
            // both equal.
            ps.setLong(7, viewMetaDTO.getModifiedTime() != null ? viewMetaDTO.getModifiedTime() : viewMetaDTO.getCreatedTime());
            // A null default flag is stored as false.
            ps.setBoolean(8, viewMetaDTO.getIsDefault() != null ? viewMetaDTO.getIsDefault() : false);
            
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.info("ViewsDAO :: createView() :: Successfully created view with ID=" + viewMetaDTO.getViewId());
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: createView() :: Error creating view: " + e.getMessage(), e);
            throw new Exception("Failed to create view in database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Retrieves a view by its ID.
     * @param viewId The view ID to retrieve
     * @return ViewMetaDTO if found, null otherwise
     * @throws Exception if database operation fails
     */
    public ViewMetaDTO getViewById(Long viewId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM " + TABLE_VIEWS_META + " WHERE " + COL_VIEW_ID + " = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, viewId);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next()) {
                return extractViewFromResultSet(rs);
            }
            
            AMLog.debug("ViewsDAO :: getViewById() :: View not found with ID=" + viewId);
            return null;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: getViewById() :: Error retrieving view with ID=" + viewId + ": " + e.getMessage(), e);
            throw new Exception("Failed to retrieve view from database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Retrieves all views for a user (by owner).
     * @param userId The owner user ID
     * @return List of ViewMetaDTO objects
     * @throws Exception if database operation fails
     */
    public List<ViewMetaDTO> getViewsByOwner(Long userId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ViewMetaDTO> views = new ArrayList<>();
        
        try {
            // Newest views first, by creation time.
            String sql = "SELECT * FROM " + TABLE_VIEWS_META + " WHERE " + COL_OWNER + " = ? ORDER BY " + COL_CREATED_TIME + " DESC";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, userId);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            while (rs.next()) {
                views.add(extractViewFromResultSet(rs));
            }
            
            AMLog.debug("ViewsDAO :: getViewsByOwner() :: Found " + views.size() + " views for user=" + userId);
            return views;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: getViewsByOwner() :: Error retrieving views for userId=" + userId + ": " + e.getMessage(), e);
            throw new Exception("Failed to retrieve views by owner from database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Retrieves all views of a specific type.
     * @param viewType The view type to filter by
     * @return List of ViewMetaDTO objects
     * @throws Exception if database operation fails
     */
    public List<ViewMetaDTO> getViewsByType(String viewType) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ViewMetaDTO> views = new ArrayList<>();
        
        try {
            String sql = "SELECT * FROM " + TABLE_VIEWS_META + " WHERE " + COL_VIEW_TYPE + " = ? ORDER BY " + COL_CREATED_TIME + " DESC";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, viewType);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            while (rs.next()) {
                views.add(extractViewFromResultSet(rs));
            }
            
            AMLog.debug("ViewsDAO :: getViewsByType() :: Found " + views.size() + " views for type=" + viewType);
            return views;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: getViewsByType() :: Error retrieving views for type=" + viewType + ": " + e.getMessage(), e);
            throw new Exception("Failed to retrieve views by type from database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Updates an existing view in the database.
     * @param viewMetaDTO ViewMetaDTO containing updated view details
     * @return boolean indicating success
     * @throws Exception if database operation fails
     */
    public boolean updateView(ViewMetaDTO viewMetaDTO) throws Exception {
        PreparedStatement ps = null;
        try {
            String sql = "UPDATE " + TABLE_VIEWS_META + " SET " +
                    COL_VIEW_TYPE + " = ?, " +
                    COL_NAME + " = ?, " +
                    COL_DESCRIPTION + " = ?, " +
                    COL_MODIFIED_TIME + " = ?, " +
                    COL_ISDEFAULT + " = ? WHERE " +
                    COL_VIEW_ID + " = ?";
            
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, viewMetaDTO.getViewType());
            ps.setString(2, viewMetaDTO.getName());
            ps.setString(3, viewMetaDTO.getDescription());
            ps.setLong(4, viewMetaDTO.getModifiedTime() != null ? viewMetaDTO.getModifiedTime() : System.currentTimeMillis());
            ps.setBoolean(5, viewMetaDTO.getIsDefault() != null ? viewMetaDTO.getIsDefault() : false);
            ps.setLong(6, viewMetaDTO.getViewId());
            
            int affectedRows = AMConnectionPool.executeUpdateStmt(ps);
            
            // Zero affected rows means the ID was not found. That gives a false result, not an
            // exception.
            if (affectedRows > 0) {
                AMLog.info("ViewsDAO :: updateView() :: Successfully updated view with ID=" + viewMetaDTO.getViewId());
                return true;
            }
            
            AMLog.debug("ViewsDAO :: updateView() :: No view found to update with ID=" + viewMetaDTO.getViewId());
            return false;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: updateView() :: Error updating view with ID=" + viewMetaDTO.getViewId() + ": " + e.getMessage(), e);
            throw new Exception("Failed to update view in database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Deletes a view from the database.
     * @param viewId The view ID to delete
     * @return boolean indicating success
     * @throws Exception if database operation fails
     */
    public boolean deleteView(Long viewId) throws Exception {
        PreparedStatement ps = null;
        try {
            String sql = "DELETE FROM " + TABLE_VIEWS_META + " WHERE " + COL_VIEW_ID + " = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, viewId);
            
            int affectedRows = AMConnectionPool.executeUpdateStmt(ps);
            
            if (affectedRows > 0) {
                AMLog.info("ViewsDAO :: deleteView() :: Successfully deleted view with ID=" + viewId);
                return true;
            }
            
            AMLog.debug("ViewsDAO :: deleteView() :: No view found to delete with ID=" + viewId);
            return false;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: deleteView() :: Error deleting view with ID=" + viewId + ": " + e.getMessage(), e);
            throw new Exception("Failed to delete view from database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Retrieves all views.
     * @return List of ViewMetaDTO objects
     * @throws Exception if database operation fails
     */
    public List<ViewMetaDTO> getAllViews() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ViewMetaDTO> views = new ArrayList<>();
        
        try {
            String sql = "SELECT * FROM " + TABLE_VIEWS_META + " ORDER BY " + COL_CREATED_TIME + " DESC";
            ps = AMConnectionPool.getPreparedStatement(sql);
            
            rs = AMConnectionPool.executeQuery(ps);
            
            while (rs.next()) {
                views.add(extractViewFromResultSet(rs));
            }
            
            AMLog.debug("ViewsDAO :: getAllViews() :: Found " + views.size() + " views");
            return views;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: getAllViews() :: Error retrieving all views: " + e.getMessage(), e);
            throw new Exception("Failed to retrieve all views from database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Checks if a view name already exists for a user.
     * @param name View name to check
     * @param owner Owner user ID
     * @param excludeViewId View ID to exclude from check (for updates)
     * @return boolean indicating if name exists
     * @throws Exception if database operation fails
     */
    public boolean isViewNameExists(String name, Long owner, Long excludeViewId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            String sql;
            if (excludeViewId != null) {
                // Name comparison is whatever equality the database applies to the NAME column.
                sql = "SELECT COUNT(" + COL_VIEW_ID + ") FROM " + TABLE_VIEWS_META + " WHERE " + 
                      COL_NAME + " = ? AND " + COL_OWNER + " = ? AND " + COL_VIEW_ID + " != ?";
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setString(1, name);
                ps.setLong(2, owner);
                ps.setLong(3, excludeViewId);
            } else {
                sql = "SELECT COUNT(" + COL_VIEW_ID + ") FROM " + TABLE_VIEWS_META + " WHERE " + 
                      COL_NAME + " = ? AND " + COL_OWNER + " = ?";
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setString(1, name);
                ps.setLong(2, owner);
            }
            
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
            
            return false;
            
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: isViewNameExists() :: Error checking view name existence for name=" + name + 
                       ": " + e.getMessage(), e);
            throw new Exception("Failed to check view name existence in database: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Extracts ViewMetaDTO from ResultSet.
     * @param rs ResultSet containing view data
     * @return ViewMetaDTO object
     * @throws SQLException if extraction fails
     */
    private ViewMetaDTO extractViewFromResultSet(ResultSet rs) throws SQLException {
        ViewMetaDTO viewMetaDTO = new ViewMetaDTO();
        
        Long viewId = rs.getLong(COL_VIEW_ID);
        viewMetaDTO.setViewId(viewId);
        viewMetaDTO.setViewType(rs.getString(COL_VIEW_TYPE));
        viewMetaDTO.setName(rs.getString(COL_NAME));
        viewMetaDTO.setOwner(rs.getLong(COL_OWNER));
        viewMetaDTO.setDescription(rs.getString(COL_DESCRIPTION));
        viewMetaDTO.setCreatedTime(rs.getLong(COL_CREATED_TIME));
        viewMetaDTO.setModifiedTime(rs.getLong(COL_MODIFIED_TIME));
        viewMetaDTO.setIsDefault(rs.getBoolean(COL_ISDEFAULT));
        
        try {
            // Runs a separate filters query for each row, so list reads issue one extra query per
            // view.
            String filters = new ViewsFiltersDAO().getFilters(viewId);
            viewMetaDTO.setFilters(filters);
        } catch (Exception e) {
            AMLog.debug("ViewsDAO :: extractViewFromResultSet() :: Error loading filters: " + e.getMessage(), e);
        }
        
        return viewMetaDTO;
    }
    
    /**
     * Generate and retrieve the next view ID.
     * @return Next ID for a new view
     */
    public synchronized long getNextViewId() {
        long nextId = 1L;
        
        long viewId = DBQueryUtil.getIncrementedID(COL_VIEW_ID, TABLE_VIEWS_META);
        
        if (viewId != nextId && viewId != -1L) {
            return viewId; // Return the generated ID from DBQueryUtil
        }
        
        // The admin server starts at 10000. Other servers start from the distributed start
        // resource ID, which must parse as a long or this throws NumberFormatException.
        if (EnterpriseUtil.isAdminServer()) {
            // The starting id will be 10000
            nextId = 10000L;
        }
        else {
            // Unique starting id in distributed mode
            nextId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        }
        return nextId;
    }
}
