package com.me.apm.views.service;

import com.adventnet.appmanager.dbcache.MOGraphCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.views.constants.ViewsConstants;
import com.me.apm.views.dao.AMViewsColumnConfigDAO;
import com.me.apm.views.dao.ViewsDAO;
import com.me.apm.views.dao.ViewsFiltersDAO;
import com.me.apm.views.dao.ViewsUserMappingDAO;
import com.me.apm.views.model.ViewConfigDTO;
import com.me.apm.views.model.ViewMetaDTO;
import com.me.apm.views.model.ViewUserMappingDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service class for managing Views with user mappings.
 * Handles view creation, retrieval, updates and deletion operations.
 */
public class ViewsService {

    private final ViewsDAO viewsDAO;
    private final ViewsUserMappingDAO mappingDAO;

    public ViewsService() {
        this.viewsDAO = new ViewsDAO();
        this.mappingDAO = new ViewsUserMappingDAO();
    }

    /**
     * Creates a single view with the provided configuration.
     *
     * @param viewConfigDTO The view configuration to create
     * @param currentUserId The ID of the currently logged-in user for ownership
     * @return The created view configuration, or null if creation failed
     */
    public ViewConfigDTO createView(ViewConfigDTO viewConfigDTO,Long currentUserId) throws Exception {
        List<ViewConfigDTO> createdViews=createViews(Arrays.asList(viewConfigDTO), currentUserId);
        // Null means the view was skipped, either as a duplicate name or because creation failed,
        // not necessarily that an error occurred.
        return createdViews.isEmpty() ? null : createdViews.get(0);
    }

    /**
     * Creates multiple views with the provided configurations.
     * Sets the current user as the owner for all views regardless of DTO values.
     * If a view name already exists for the same user, skips it and continues with others.
     *
     * @param viewConfigDTOs List of view configurations to create
     * @param currentUserId The ID of the currently logged-in user for ownership
     * @return List of successfully created view configurations
     */
    public List<ViewConfigDTO> createViews(List<ViewConfigDTO> viewConfigDTOs, Long currentUserId) throws Exception {
        List<ViewConfigDTO> createdViews = new ArrayList<>();

        if (viewConfigDTOs == null || viewConfigDTOs.isEmpty()) {
            return createdViews;
        }

        for (ViewConfigDTO viewConfigDTO : viewConfigDTOs) {
            try {
                ViewMetaDTO viewMetaDTO = viewConfigDTO.getViewMeta();
                if (viewMetaDTO == null) {
                    AMLog.debug("ViewsService :: createViews() :: View metadata is null, skipping");
                    continue;
                }

                // Check for duplicate view name for the same user
                if (viewsDAO.isViewNameExists(viewMetaDTO.getName(), currentUserId, null)) {
                    AMLog.debug("ViewsService :: createViews() :: View name '" + viewMetaDTO.getName() +
                                "' already exists, skipping");
                    continue;
                }

                // Set current user as owner for this view
                viewMetaDTO.setOwner(currentUserId);

                // Set timestamps
                long currentTime = System.currentTimeMillis();
                viewMetaDTO.setCreatedTime(currentTime);
                viewMetaDTO.setModifiedTime(currentTime);

                // Create view metadata
                Long viewId= viewsDAO.createViewWithId(viewMetaDTO);

                // Save filters
                if(viewMetaDTO.getFilters()!=null && !viewMetaDTO.getFilters().trim().isEmpty()){
                    ViewsFiltersDAO FilterDAO= new ViewsFiltersDAO();
                    FilterDAO.saveOrUpdateFilters(viewId, viewMetaDTO.getFilters());
                }

                // Create user mappings if provided
                if(viewConfigDTO.getUserMappings() != null && !viewConfigDTO.getUserMappings().isEmpty()){
                    List<ViewUserMappingDTO> validMappings = new ArrayList<>();

                    for(ViewUserMappingDTO mapping :viewConfigDTO.getUserMappings()){
                        // The view ID is stamped on every mapping, including invalid ones that are
                        // then dropped.
                        mapping.setViewId(viewId);

                        if(mapping.isValidTargetType()){
                            validMappings.add(mapping);
                        } else {
                            AMLog.debug("ViewsService :: createViews() :: Invalid target type: " + mapping.getTargetType());
                        }
                    }

                    if(!validMappings.isEmpty()){
                        mappingDAO.addMappings(validMappings);
                    }
                }

                AMLog.info("ViewsService :: createViews() :: Successfully created view with ID=" + viewId + " for user=" + currentUserId);

                // Add audit log for view creation
                String filters = (viewMetaDTO.getFilters() != null && !viewMetaDTO.getFilters().trim().isEmpty())
                                ? viewMetaDTO.getFilters() : "-";
                new AuditUtil().addChangestoAudit(
                    342,
                    viewId,
                    "am.view.create.audit",
                    new String[]{viewMetaDTO.getName(), String.valueOf(viewId), viewMetaDTO.getViewType(), filters},
                    System.currentTimeMillis()
                );

                // The input DTO itself is returned, now carrying owner and timestamps but not the
                // generated view ID.
                createdViews.add(viewConfigDTO);

            } catch (Exception e) {
                AMLog.debug("ViewsService :: createViews() :: Error creating view: " + e.getMessage(), e);
            }
        }

        return createdViews;
    }

    /**
     * Gets a view by its ID.
     *
     * @param viewId The ID of the view to retrieve
     * @return ViewMetaDTO containing the view metadata including filters
     * @throws Exception if view not found or retrieval fails
     */
    public ViewMetaDTO getViewById(Long viewId, APMUser user) throws Exception {
        try {
            ViewMetaDTO viewMetaDTO = viewsDAO.getViewById(viewId);
            if (viewMetaDTO == null) {
                throw new Exception("View not found with ID: " + viewId);
            }
            applyAccessFilterToViewMeta(viewMetaDTO, user);
            return viewMetaDTO;
        } catch (Exception e) {
            AMLog.debug("ViewsService :: getViewById() :: Error retrieving view: " + e.getMessage(), e);
            throw new Exception("Failed to retrieve view: " + e.getMessage(), e);
        }
    }

    /**
     * Gets all views matching the specified view types, querying each type in turn.
     * Falls back to default views if database query returns no results or fails.
     *
     * @param viewTypes Array of view type strings
     * @return List of ViewMetaDTO objects matching the specified view types
     * @throws Exception if retrieval fails (though fallback should prevent this)
     */
    public List<ViewMetaDTO> getViewsByTypes(String[] viewTypes, APMUser user) throws Exception {
        try {
            if (viewTypes == null || viewTypes.length == 0) {
                return new ArrayList<>();
            }

            List<ViewMetaDTO> allViews = new ArrayList<>();
            for (String viewType : viewTypes) {
                if (viewType != null && !viewType.trim().isEmpty()) {
                    List<ViewMetaDTO> views = viewsDAO.getViewsByType(viewType);
                    if (views != null) {
                        allViews.addAll(views);
                    }
                }
            }

            // If no views found in database, return default views as fallback
            if (allViews.isEmpty()) {
                AMLog.info("ViewsService :: getViewsByTypes() :: No views found for types, returning default views as fallback");
                return ViewsConstants.getDefaultViewsByTypes(viewTypes);
            }

            // The access filter is applied only to views loaded from the database.
            allViews.forEach(v -> applyAccessFilterToViewMeta(v, user));
            return allViews;

        } catch (Exception e) {
            AMLog.debug("ViewsService :: getViewsByTypes() :: Error retrieving views for types: " + e.getMessage() + ", returning default views as fallback", e);
            return ViewsConstants.getDefaultViewsByTypes(viewTypes);
        }
    }

    /**
     * Updates an existing view.
     *
     * @param viewId The ID of the view to update
     * @param viewConfigDTO The updated view configuration
     * @param userDetails The details of the user performing the update
     * @return The updated view configuration
     * @throws Exception if view not found, validation fails, or update fails
     */
    public ViewConfigDTO updateView(Long viewId, ViewConfigDTO viewConfigDTO,APMUser userDetails) throws Exception {
        try {
            ViewMetaDTO viewMetaDTO = viewConfigDTO.getViewMeta();
            if (viewId == null || viewId <= 0) {
                throw new IllegalArgumentException("Invalid view ID");
            }

            // Check if view exists
            ViewMetaDTO existingView = viewsDAO.getViewById(viewId);
            if (existingView == null) {
                throw new IllegalStateException("View not found with ID: " + viewId);
            }

            if (!computeIsEditable(existingView, userDetails.getUserID(), userDetails.getRole())) {
                throw new SecurityException("You do not have permission to update this view");
            }

            if(viewMetaDTO.getViewType() != null && !viewMetaDTO.getViewType().trim().isEmpty()){
                existingView.setViewType(viewMetaDTO.getViewType());
            }

            // Validate and set new name if provided
            if (viewMetaDTO.getName() != null && !viewMetaDTO.getName().trim().isEmpty()) {
                // Check if another view with the same name exists for the user
                if (viewsDAO.isViewNameExists(viewMetaDTO.getName(), existingView.getOwner(), viewId)) {
                    throw new IllegalArgumentException("A view with the name '" + viewMetaDTO.getName() + "' already exists");
                }
                existingView.setName(viewMetaDTO.getName());
            }

            // A non-null description, including an empty string, overwrites the stored one,
            // whereas name and type are only replaced when non-blank.
            if (viewMetaDTO.getDescription() != null) {
                existingView.setDescription(viewMetaDTO.getDescription());
            }

            // Update filters if provided
            if (viewMetaDTO.getFilters() != null) {
                // Filters are saved to the filter store before updateView runs, so a failed update
                // can still leave new filters saved.
                existingView.setFilters(viewMetaDTO.getFilters());
                ViewsFiltersDAO viewsFiltersDAO = new ViewsFiltersDAO();
                viewsFiltersDAO.saveOrUpdateFilters(viewId, viewMetaDTO.getFilters());
            }

            existingView.setModifiedTime(System.currentTimeMillis());

            // Save updated view
            boolean updated = viewsDAO.updateView(existingView);
            if (!updated) {
                throw new Exception("Failed to update view with ID: " + viewId);
            }

            // Reset and update mappings
            if (viewConfigDTO.getUserMappings() != null) {
                // A non-null list replaces all mappings, and an empty list clears them. A null
                // list leaves the existing mappings untouched.
                mappingDAO.deleteMappingsByViewId(viewId);
                if (!viewConfigDTO.getUserMappings().isEmpty()) {
                    List<ViewUserMappingDTO> validMappings = new ArrayList<>();
                    for(ViewUserMappingDTO mapping : viewConfigDTO.getUserMappings()){
                        mapping.setViewId(viewId);
                        if(mapping.isValidTargetType()){
                            validMappings.add(mapping);
                        }
                    }
                    if(!validMappings.isEmpty()){
                        mappingDAO.addMappings(validMappings);
                    }
                }
            }

            AMLog.info("ViewsService :: updateView() :: Successfully updated view with ID=" + viewId);

            // Add audit log for view update
            String filters = (existingView.getFilters() != null && !existingView.getFilters().trim().isEmpty())
                            ? existingView.getFilters() : "-";
            new AuditUtil().addChangestoAudit(
                343,
                viewId,
                "am.view.update.audit",
                new String[]{existingView.getName(), String.valueOf(viewId), existingView.getViewType(), filters},
                System.currentTimeMillis()
            );

            // The returned DTO carries the stored view's full metadata, not just the fields sent
            // in the request.
            viewConfigDTO.setViewMeta(existingView);
            return viewConfigDTO;

        } catch (Exception e) {
            AMLog.debug("ViewsService :: updateView() :: Error updating view: " + e.getMessage(), e);
            // Every failure, including SecurityException and IllegalArgumentException, is
            // rewrapped as a plain Exception, so callers cannot tell them apart by type.
            throw new Exception("Failed to update view: " + e.getMessage(), e);
        }
    }

    /**
     * Deletes a view together with its filters and the user's column configuration.
     *
     * @param viewId The ID of the view to delete
     * @return true if the view was deleted successfully
     * @throws Exception if the user may not delete the view or deletion fails
     */
    public boolean deleteView(Long viewId, APMUser userDetails) throws Exception {
        try {
            if (viewId == null || viewId <= 0) {
                throw new IllegalArgumentException("Invalid view ID");
            }

            // Fetch the view to check its details before deletion
            ViewMetaDTO existingView = viewsDAO.getViewById(viewId);

            // existingView is not null-checked here; a missing view makes computeIsEditable return
            // false, so the caller gets a permission error rather than "not found".
            if (!computeIsEditable(existingView, userDetails.getUserID(), userDetails.getRole())) {
                throw new SecurityException("You do not have permission to delete this view");
            }

            // Delete filters associated with the view
            ViewsFiltersDAO viewsFiltersDAO = new ViewsFiltersDAO();
            // Filters and column config are deleted before the view row. If deleteView then
            // returns false, they stay deleted while the view remains.
            viewsFiltersDAO.deleteFilters(viewId);

            // Delete column configs
            new AMViewsColumnConfigDAO().deleteColumnConfig(viewId, userDetails.getUserID());

            // Delete the view
            boolean deleted = viewsDAO.deleteView(viewId);
            if (!deleted) {
                throw new Exception("Failed to delete view with ID: " + viewId);
            }

            AMLog.info("ViewsService :: deleteView() :: Successfully deleted view with ID=" + viewId);

            // Add audit log for view deletion
            new AuditUtil().addChangestoAudit(
                344,
                viewId,
                "am.view.delete.audit",
                new String[]{existingView.getName(), String.valueOf(viewId), existingView.getViewType()},
                System.currentTimeMillis()
            );

            return true;

        } catch (Exception e) {
            AMLog.debug("ViewsService :: deleteView() :: Error deleting view: " + e.getMessage(), e);
            throw new Exception("Failed to delete view: " + e.getMessage(), e);
        }
    }

    /**
     * Gets all views without their user mappings
     * @return List of ViewMetaDTO containing metadata for all views
     */
    public List<ViewMetaDTO> getAllViews(APMUser user) throws Exception {
        try {
            List<ViewMetaDTO> views = viewsDAO.getAllViews();

            // If no views found in database, return default views as fallback
            if (views == null || views.isEmpty()) {
                AMLog.info("ViewsService :: getAllViews() :: No views found in database, returning default views as fallback");
                return ViewsConstants.getAllDefaultViews();
            }

            views.forEach(v -> applyAccessFilterToViewMeta(v, user));
            return views;
        } catch (Exception e) {
            AMLog.debug("ViewsService :: getAllViews() :: Error retrieving all views: " + e.getMessage() + ", returning default views as fallback", e);
            return ViewsConstants.getAllDefaultViews();
        }
    }

    /**
     * Gets user mappings for a specific view
     * @param viewId The view ID
     * @return List of ViewUserMappingDTO
     */
    public List<ViewUserMappingDTO> getUserMappingsByViewId(Long viewId) throws Exception {
        return mappingDAO.getMappingsByViewId(viewId);
    }

    // ======================== Access Control ========================

    /**
     * Filters the monitorGroupId values in the viewMeta's filters string to only include
     * resource IDs the user can access. Users for whom Constants.isPrivilegedUserV3API
     * returns false are unaffected.
     *
     * Filters format example: "viewType=apm&monitorGroupId=10000043,10000034"
     * Result after filtering: "viewType=apm&monitorGroupId=10000034"  (removed inaccessible IDs)
     */
    private void applyAccessFilterToViewMeta(ViewMetaDTO viewMeta, APMUser user) {
        if (viewMeta == null || viewMeta.getFilters() == null || user == null) {
            return;
        }
        try {
            // Only users for whom isPrivilegedUserV3API returns true get their monitor group IDs
            // narrowed; everyone else sees the stored filters unchanged.
            if (!Constants.isPrivilegedUserV3API(user.getName(), user.getRole())) {
                return;
            }
            String filters = viewMeta.getFilters().trim();
            if (!filters.contains("monitorGroupId")) {
                return;
            }

            MOGraphCache cache = MOGraphCache.getInstance();
            cache.ensureInitialized();
            long[] accessibleIds = cache.getResourceIdentity(user.getName()); // sorted

            String[] parts = filters.split("&");
            StringBuilder rebuilt = new StringBuilder();

            for (String part : parts) {
                int eqIdx = part.indexOf('=');
                if (eqIdx < 0) {
                    // A part with no '=' is kept as is, so only well-formed monitorGroupId pairs
                    // are ever rewritten.
                    appendFilterParam(rebuilt, part);
                    continue;
                }
                String key = part.substring(0, eqIdx).trim();
                String value = part.substring(eqIdx + 1).trim();

                if ("monitorGroupId".equals(key)) {
                    StringBuilder filteredIds = new StringBuilder();
                    for (String idStr : value.split(",")) {
                        idStr = idStr.trim();
                        if (!idStr.isEmpty()) {
                            try {
                                long id = Long.parseLong(idStr);
                                // Arrays.binarySearch is only correct on a sorted array, so this
                                // depends on getResourceIdentity returning its IDs in ascending
                                // order.
                                if (Arrays.binarySearch(accessibleIds, id) >= 0) {
                                    if (filteredIds.length() > 0) filteredIds.append(',');
                                    // The parsed long is appended rather than the original text,
                                    // so "007" is written back as "7".
                                    filteredIds.append(id);
                                }
                            } catch (NumberFormatException ne) {
                                // skip invalid IDs
                            }
                        }
                    }
                    // If none of the listed IDs are accessible, the whole monitorGroupId parameter
                    // is dropped rather than kept with an empty value. For example,
                    // "viewType=apm&monitorGroupId=7" with 7 inaccessible becomes "viewType=apm".
                    if (filteredIds.length() > 0) {
                        appendFilterParam(rebuilt, key + "=" + filteredIds);
                    }
                } else {
                    appendFilterParam(rebuilt, part);
                }
            }
            // This mutates the DTO in place, so the narrowed filters are what the caller sees and
            // would persist if the same object were saved.
            viewMeta.setFilters(rebuilt.toString());
        } catch (Exception e) {
            // Any failure leaves the filters either untouched or partly rewritten, and the view is
            // still returned; the exception never reaches the caller.
            AMLog.debug("ViewsService :: applyAccessFilterToViewMeta() :: Error filtering monitor group IDs: " + e.getMessage(), e);
        }
    }

    private void appendFilterParam(StringBuilder sb, String param) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(param);
    }

    /**
     * Determines if the current user can edit the given view.
     * Not editable if: view is null, user is not identified, or view is a default/system view.
     * Otherwise, editable only for ADMIN, ENTERPRISE ADMIN, or the view owner.
     */
    public boolean computeIsEditable(ViewMetaDTO viewMetaDTO, Long currentUserId, String userRole) {
        if(viewMetaDTO==null || currentUserId == null || viewMetaDTO.getIsDefault()) return false;
        return "ADMIN".equals(userRole)
            || "ENTERPRISEADMIN".equals(userRole)
            || viewMetaDTO.getOwner().equals(currentUserId);
    }
}
