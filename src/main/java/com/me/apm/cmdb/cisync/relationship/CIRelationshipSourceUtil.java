package com.me.apm.cmdb.cisync.relationship;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.RelationshipTypeMapper;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class CIRelationshipSourceUtil {

    private static final Logger LOGGER = Logger.getLogger("CMDB");

    private CIRelationshipSourceUtil() {
    }

    /**
     * Collects the resource IDs of the monitored objects of an ElementNode.
     */
    public static Set<Long> getAllResourceIds(ElementNode node) {
        Set<Long> ids = new HashSet<>();
        if (node != null) {
            // Duplicate MO ids collapse in the set, and a null node gives an empty set rather than
            // an error.
            node.getMOIDs().forEach(mo -> ids.add(AMSecurityUtil.parseLong(mo.getMoID())));
        }
        return ids;
    }

    /**
     * Creates a normalized pair key for a bidirectional relationship.
     * Ensures consistent ordering regardless of parent/child positions.
     */
    public static String createPairKey(Long id1, Long id2) {
        // Ordering by numeric value gives (7, 12) and (12, 7) the same key "7-12"; both arguments
        // must be non-null or unboxing throws.
        long min = Math.min(id1, id2);
        long max = Math.max(id1, id2);
        return min + "-" + max;
    }

    /**
     * Builds a set of existing relationship pair keys from the CIRelationship objects.
     * Used to prevent adding duplicate relationships during APM-to-SN sync.
     */
    private static Set<String> buildExistingPairs(List<CIRelationShip> existingCIRels) {
        Set<String> existingPairs = new HashSet<>();
        if (existingCIRels == null || existingCIRels.isEmpty()) {
            return existingPairs;
        }

        for (CIRelationShip ciRel : existingCIRels) {
            Long primaryId = ciRel.getResourceID();
            // A relationship with no primary resource id cannot form a numeric pair key and adds
            // nothing to the lookup set.
            if (primaryId == null) {
                continue;
            }
            Map<String, RelatedCIs> relatedCIsMap = ciRel.getRelatedCIsMap();
            if (relatedCIsMap == null || relatedCIsMap.isEmpty()) {
                continue;
            }
            for (RelatedCIs relatedCIs : relatedCIsMap.values()) {
                if (relatedCIs == null || relatedCIs.getRelatedCIs() == null) {
                    continue;
                }
                for (Map<String, String> relatedCIAttrs : relatedCIs.getRelatedCIs().values()) {
                    String relatedResourceId = relatedCIAttrs.get("RESOURCEID");
                    if (relatedResourceId != null) {
                        try {
                            Long relatedId = Long.valueOf(relatedResourceId);
                            // Keys are numeric resource-id pairs, the same format
                            // collectResolvedEdges checks, so existing CMDB links block new edges
                            // regardless of direction.
                            existingPairs.add(createPairKey(primaryId, relatedId));
                        } catch (NumberFormatException e) {
                            LOGGER.log(Level.WARNING, "Invalid resource ID in related CI attributes: {0}", relatedResourceId);
                        }
                    }
                }
            }
        }
        return existingPairs;
    }

    /**
     * Identifies RDB relationships not present in existing CIRelationship data.
     */
    public static List<CIRelationShip> prepareExtraRelationships(
            Long resourceId, 
            ConfigurationItem ci, 
            ElementNode elementNode, 
            List<CIRelationShip> existingCIRels, List<CMDBRelationship> existingDbRelationships,
            Set<String> retainedPairKeys) throws Exception {

        // Fail fast: without the cmdb_rel_type catalog APM relationship types cannot be mapped
        if (!RelationshipTypeMapper.getInstance().isServiceNowCatalogAvailable()) {
            // Thrown before any work, so a missing catalog yields no payloads at all rather than a
            // partial set with every type unmapped.
            throw new IllegalStateException("ServiceNow cmdb_rel_type catalog not loaded");
        }

        // Build set of existing relationship pairs for fast lookup
        Set<String> existingPairs = buildExistingPairs(existingCIRels);

        // Phase 1: resolve RDB node relationships into (parent, child, type) edges
        List<ResolvedEdge> edges = collectResolvedEdges(resourceId, elementNode, existingPairs);

        // Phase 2: bulk-fetch ServiceNow-shaped resource metadata for all endpoints
        Set<Long> allIds = new HashSet<>();
        for (ResolvedEdge edge : edges) {
            allIds.add(edge.snParentId);
            allIds.add(edge.snChildId);
        }
        Map<Long, Map<String, String>> resourceInfo = getResourceDetails(resourceId, ci, allIds);

        // Phase 3: map edges to ServiceNow payloads, respecting established direction
        Map<String, CMDBRelationship> existingByPairKey = existingDbRelationships == null
                ? new HashMap<>()
                : existingDbRelationships.stream()
                    .collect(Collectors.toMap(CMDBRelationship::getPairKey, r -> r, (a, b) -> a));
        // retainedPairKeys is filled in here as a side effect and should be passed to
        // prepareRelationshipsForDeletion afterwards.
        return buildCIRelationships(edges, resourceInfo, existingByPairKey, retainedPairKeys);
    }

    /**
     * Walks the RDB relationship graph (children and parents of the given resource) and
     * resolves each new, unique edge into a (snParent, snChild, rdbType) tuple. Edges
     * already present in existingPairs are skipped; existingPairs is updated in place.
     */
    private static List<ResolvedEdge> collectResolvedEdges(Long currentId, ElementNode node,
            Set<String> existingPairs) {
        List<ResolvedEdge> edges = new ArrayList<>();

        for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getChildNodes().entrySet()) {
            RDBConstants.ITOMRelationshipType type = entry.getValue();
            for (Long childId : getAllResourceIds(entry.getKey())) {
                String key = createPairKey(currentId, childId);
                // The key is unordered, so an edge reached from both the child side and the parent
                // side, or already present in ServiceNow, is emitted at most once.
                if (existingPairs.contains(key)) {
                    continue;
                }
                // Marking the key here mutates the caller's set, so later loops and the
                // parent-node pass see it as taken.
                existingPairs.add(key);
                if (isParentRole(type)) {
                    edges.add(new ResolvedEdge(currentId, childId, type.getDisplayName()));
                }
                // current is the child here; store from the related (parent) resource's perspective
                else {
                    // The stored edge is turned around and labelled with the inverse type, so
                    // every edge reads from its ServiceNow parent's side.
                    edges.add(new ResolvedEdge(childId, currentId, type.getInverseRelationship().getDisplayName()));
                }
            }
        }

        for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getParentNodes().entrySet()) {
            RDBConstants.ITOMRelationshipType type = entry.getValue();
            for (Long rdbParentId : getAllResourceIds(entry.getKey())) {
                String key = createPairKey(rdbParentId, currentId);
                if (existingPairs.contains(key)) {
                    continue;
                }
                existingPairs.add(key);
                if (isParentRole(type)) {
                    // Here the current resource is the RDB child, so a parent-role type makes it
                    // the ServiceNow parent of the related resource.
                    edges.add(new ResolvedEdge(currentId, rdbParentId, type.getDisplayName()));
                }
                // current is the RDB-parent here; store from the related (child) resource's perspective
                else {
                    edges.add(new ResolvedEdge(rdbParentId, currentId, type.getInverseRelationship().getDisplayName()));
                }
            }
        }

        return edges;
    }

    /**
     * Parent-perspective role for a RDB ITOM relation type, via the live cmdb_rel_type
     * catalog with the static model as a fallback when the catalog has no role for the type.
     */
    private static boolean isParentRole(RDBConstants.ITOMRelationshipType type) {
        Boolean liveRole = RelationshipTypeMapper.getInstance().getServiceNowParentRole(type.getDisplayName());
        // A null from the live catalog means it has no role for this type, not that the role is
        // false; only then does the static switch decide.
        return liveRole != null ? liveRole : isParentRoleFallback(type);
    }

    private static boolean isParentRoleFallback(RDBConstants.ITOMRelationshipType type) {
        switch (type) {
            // Types listed here put the RDB "from" side in the ServiceNow parent role; any other
            // constant is treated as child-role.
            case DependsOn, Contains, Uses, HostedOn, VirtualizedBy, ManagedBy, RunsOn -> {
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Maps resolved edges into CIRelationShip payloads using CI identifiers from
     * resourceInfo. When an edge has an existing ServiceNow relationship record, the
     * established direction is preserved; otherwise the edge keeps the perspective
     * chosen from the RDB type's parent-role model.
     */
    private static List<CIRelationShip> buildCIRelationships(List<ResolvedEdge> edges,
            Map<Long, Map<String, String>> resourceInfo,
            Map<String, CMDBRelationship> existingByPairKey,
            Set<String> retainedPairKeys) {

        List<CIRelationShip> result = new ArrayList<>();
        for (ResolvedEdge edge : edges) {
            Map<String, String> parentData = resourceInfo.get(edge.snParentId);
            Map<String, String> childData = resourceInfo.get(edge.snChildId);
            // An endpoint without details had no CMDB CI and was not the current resource, so the
            // edge cannot be sent and is dropped silently.
            if (parentData == null || childData == null) {
                continue;
            }

            String parentCIID = parentData.get("CIID");
            String childCIID = childData.get("CIID");

            // Map the RDB type through the live ServiceNow catalog; skip edge when unmapped
            String sysId = RelationshipTypeMapper.getInstance()
                    .getServiceNowRelationshipTypeSysId(edge.relType);
            if (sysId == null) {
                LOGGER.log(Level.WARNING, "No ServiceNow relationship type for {0}, skipping edge {1} -> {2}",
                        new Object[]{edge.relType, parentCIID, childCIID});
                // Keep the already-synced CMDB row out of the delete-stale phase
                if (parentCIID != null && childCIID != null) {
                    // The unmapped edge is still current, so its CI pair is recorded in the
                    // caller's set to keep the deletion pass from dropping it.
                    retainedPairKeys.add(normalizeKey(parentCIID, childCIID));
                }
                continue;
            }

            // Preserve an existing ServiceNow relationship's established direction
            CMDBRelationship existing = (parentCIID != null && childCIID != null)
                    ? existingByPairKey.get(normalizeKey(parentCIID, childCIID))
                    : null;
            // Flip only when the stored record's source is the child CI, i.e. ServiceNow already
            // holds this pair the other way round; the record is matched by unordered CI pair, so
            // either orientation finds it.
            boolean keepExistingDirection = existing != null && childCIID.equals(existing.sourceCIId);
            // When flipped, ids and data maps swap together so the payload's parent id, CI ID and
            // CITYPE always describe the same resource.
            Long snParentId = keepExistingDirection ? edge.snChildId : edge.snParentId;
            Map<String, String> snParentData = keepExistingDirection ? childData : parentData;
            Long snChildId = keepExistingDirection ? edge.snParentId : edge.snChildId;
            Map<String, String> snChildData = keepExistingDirection ? parentData : childData;

            CIRelationShip rel = new CIRelationShip(String.valueOf(snParentId), sysId, HelpDeskConstants.Operation.add);
            rel.setResourceID(snParentId);
            rel.setCiID(snParentData.get("CIID"));
            rel.setAttribute("CITYPE", snParentData.get("CITYPE"));
            // Carries the stored flag forward for pairs already in the table; a pair with no
            // stored record is created by this sync and sent as true.
            rel.setAttribute("CREATED_BY_APM", existing == null || existing.createdByApm);

            String ciType = snChildData.get("CITYPE");
            RelatedCIs relatedCIs = new RelatedCIs(ciType);
            Map<String, String> additionalAttributes = new HashMap<>();
            additionalAttributes.put("CIID", snChildData.get("CIID"));
            additionalAttributes.put("RESOURCEID", String.valueOf(snChildId));
            additionalAttributes.put("CITYPE", snChildData.get("CITYPE"));
            relatedCIs.addRelatedCI(String.valueOf(snChildId), additionalAttributes);
            rel.setRelatedCIs(ciType, relatedCIs);

            result.add(rel);
        }
        return result;
    }

    /**
     * Prepares list of relationships to delete based on current RDB relationship data.
     * Compares existing DB relationships with current RDB/APM relationships to find stale entries.
     *
     * @param existingDbRelationships List of relationships currently in AM_CMDB_RELATIONSHIPS
     * @param currentRelationships    List of current relationships from RDB/APM
     * @param retainedPairKeys        Pair keys that must not be deleted
     * @return List of CMDBRelationship objects to delete
     */
    public static List<CMDBRelationship> prepareRelationshipsForDeletion(
            List<CMDBRelationship> existingDbRelationships,
            List<CIRelationShip> currentRelationships, Set<String> retainedPairKeys) {

        // Build set of current relationship pairs for fast lookup
        Set<String> currentKeys = getCurrentRelationshipKeys(currentRelationships);
        // Relationships with unmapped types still legitimately exist; never delete them
        currentKeys.addAll(retainedPairKeys);

        return findStaleRelationships(existingDbRelationships, currentKeys);
    }

    /**
     * Identifies stale relationships by comparing DB relationships against current relationships.
     * Returns relationship records (with IDs) for deletion.
     *
     * @param dbRelationships Existing relationships from database
     * @param currentKeys     Set of current relationship pair keys
     * @return List of relationships to delete
     */
    private static List<CMDBRelationship> findStaleRelationships(
            List<CMDBRelationship> dbRelationships, Set<String> currentKeys) {
        // A stored row is stale exactly when its unordered CI pair is absent from currentKeys; the
        // direction of the row is ignored.
        return dbRelationships.stream()
                .filter(rel -> !currentKeys.contains(rel.getPairKey()))
                .collect(Collectors.toList());
    }

    /**
     * Retrieves all existing relationships from AM_CMDB_RELATIONSHIPS for a specific resource.
     * Includes relationships where the resource is either the source or destination.
     * Uses JOIN to fetch resource details in the same query.
     *
     * @param resourceId The resource ID to find relationships for
     * @return List of CMDBRelationship objects involving this resource (with resource details)
     * @throws Exception
     */
    public static List<CMDBRelationship> getExistingRelationshipsForResource(long resourceId) throws Exception {
        List<CMDBRelationship> relationships = new ArrayList<>();

        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String query;
            if (DBQueryUtil.isPgsql()) {
                query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, " +
                        "rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
                        "srcCI.RESOURCEID AS SOURCE_RESOURCEID, " +
                        "destCI.RESOURCEID AS DEST_RESOURCEID, " +
                        "srcCI.CINAME AS SOURCE_CINAME, " +
                        "destCI.CINAME AS DEST_CINAME " +
                        "FROM AM_CMDB_RELATIONSHIPS rel " +
                        "LEFT JOIN AM_CMDB_CI srcCI ON srcCI.SYSID = rel.SOURCE_CI_ID " +
                        "LEFT JOIN AM_CMDB_CI destCI ON destCI.SYSID = rel.DEST_CI_ID " +
                        "WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
            } else {
                query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, " +
                        "rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
                        "srcCI.RESOURCEID AS SOURCE_RESOURCEID, " +
                        "destCI.RESOURCEID AS DEST_RESOURCEID, " +
                        "srcCI.CINAME AS SOURCE_CINAME, " +
                        "destCI.CINAME AS DEST_CINAME " +
                        "FROM AM_CMDB_RELATIONSHIPS rel " +
                        "LEFT JOIN AM_CMDB_CI srcCI ON srcCI.SYSID = rel.SOURCE_CI_ID " +
                        "LEFT JOIN AM_CMDB_CI destCI ON destCI.SYSID = rel.DEST_CI_ID " +
                        "WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
            }

            ps = AMConnectionPool.getPreparedStatement(query);
            // The same id is bound twice so that rows where the resource is either the source or
            // the destination are returned.
            ps.setLong(1, resourceId);
            ps.setLong(2, resourceId);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                CMDBRelationship rel = new CMDBRelationship();
                rel.sourceCIId = rs.getString("SOURCE_CI_ID");
                rel.destCIId = rs.getString("DEST_CI_ID");
                rel.itsmRelationshipId = rs.getString("ITSM_RELATIONSHIP_ID");
                rel.itsmRelationshipName = rs.getString("ITSM_RELATIONSHIP_NAME");
                rel.createdByApm = rs.getBoolean("CREATED_BY_APM");
                // getLong returns 0 when the LEFT JOIN found no CI, so an unmatched side appears
                // as 0 rather than null.
                rel.sourceResourceId = rs.getLong("SOURCE_RESOURCEID");
                rel.destResourceId = rs.getLong("DEST_RESOURCEID");
                rel.sourceCIName = rs.getString("SOURCE_CINAME");
                rel.destCIName = rs.getString("DEST_CINAME");
                relationships.add(rel);
            }
        } finally {
            // Runs on the exception path as well, so the statement is released even when reading a
            // row fails.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return relationships;
    }

    /**
     * Extracts normalized pair keys from current relationship objects.
     * Iterates through all related CIs and creates bidirectional relationship keys.
     *
     * @param ciRelationships List of current CIRelationShip objects
     * @return Set of normalized relationship pair keys
     */
    private static Set<String> getCurrentRelationshipKeys(List<CIRelationShip> ciRelationships) {
        Set<String> currentKeys = new HashSet<>();

        for (CIRelationShip rel : ciRelationships) {
            // A payload with no primary CI ID cannot form a key and so never protects a stored row
            // from deletion.
            if (rel.getCiID() ==null){
                continue;
            }
            String primaryCI = rel.getCiID();

            for (RelatedCIs relatedCIs : rel.getRelatedCIsMap().values()) {
                for (Map<String, String> attributes : relatedCIs.getRelatedCIs().values()) {
                    // A null related CIID would make normalizeKey throw, so every payload built
                    // for deletion matching needs a CIID on each related entry.
                    String relatedCIId = attributes.get("CIID");
                    currentKeys.add(normalizeKey(primaryCI, relatedCIId));
                }
            }
        }

        return currentKeys;
    }

    /**
     * Creates a normalized key for a CI pair.
     * Ensures consistent ordering: A-B and B-A produce the same key.
     */
    private static String normalizeKey(String id1, String id2) {
        // The order is lexicographic, not numeric, which is enough for equality matching; this key
        // must agree with CMDBRelationship.getPairKey, since they are compared.
        return (id1.compareTo(id2) < 0) ? id1 + "-" + id2 : id2 + "-" + id1;
    }

    /**
     * Fetches resource details for multiple resource IDs in bulk.
     * Resources without a CMDB CI are skipped, except the current resource, which
     * takes its CI ID and name from the given ConfigurationItem.
     *
     * @param resourceId The current resource being processed
     * @param ci         Fallback ConfigurationItem for current resource
     * @param resourceIds Set of resource IDs to fetch details for
     * @return Map of resourceId to resource details map
     * @throws Exception
     */
    private static Map<Long, Map<String, String>> getResourceDetails(Long resourceId, 
            ConfigurationItem ci, Set<Long> resourceIds) throws Exception {
        Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
        
        if (resourceIds == null || resourceIds.isEmpty()) {
            return resourceDetails;
        }

        // Query in chunks of 900 IDs per IN clause
        for (List<Long> chunk : APMHelpDeskUtil.partitionList(new ArrayList<>(resourceIds), 900)) {
            ResultSet rs = null;
            PreparedStatement ps = null;

            try {
                // The placeholder count follows the size of this chunk, and the binding loop below
                // fills exactly that many.
                String placeholders = DBQueryUtil.getInPreparedStmt(chunk.size());
                String query = "SELECT mo.RESOURCEID, mo.RESOURCENAME, cmdb.SYSID, cmdb.CINAME, mo.DISPLAYNAME, " +
                        "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN 'HAI' ELSE mgt.TYPE END) ELSE mgt.TYPE END) ELSE mo.TYPE END AS TYPE, " +
                        "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN COALESCE(mrt.DISPLAYNAME, mo.TYPE) ELSE mgt.DISPLAYNAME END) ELSE mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME, mo.TYPE) END AS CITYPE, " +
                        "mrt.RESOURCEGROUP, mrt.SUBGROUP " +
                        "FROM AM_ManagedObject mo " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = mo.TYPE " +
                        "LEFT JOIN AM_HOLISTICAPPLICATION ha ON ha.HAID = mo.RESOURCEID " +
                        "LEFT JOIN AM_MONITORGROUP_TYPES mgt ON mgt.TYPEID = ha.GROUPTYPE " +
                        "LEFT JOIN AM_CMDB_CI cmdb ON cmdb.RESOURCEID = mo.RESOURCEID " +
                        "WHERE mo.RESOURCEID " + placeholders;
                ps = AMConnectionPool.getPreparedStatement(query);
                int index = 1;
                for (Long id : chunk) {
                    ps.setLong(index++, id);
                }
                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    try {
                        Map<String, String> resourceInfo = new HashMap<>();
                        String resId = rs.getString("RESOURCEID");
                        String resName = rs.getString("CINAME");
                        String sysId = rs.getString("SYSID");
                        if (sysId == null || sysId.isEmpty()) {
                            // Only the current resource may lack a stored CI; it falls back to the
                            // given ConfigurationItem's CIID and name, while other CI-less
                            // resources are left out of the map.
                            if(AMSecurityUtil.parseLong(resId) != resourceId) {
                                continue;
                            }
                            else{
                                sysId = (String) ci.getAttribute("CIID");
                                resName = ci.getCiName();
                            }
                        }
                        String displayName = rs.getString("DISPLAYNAME");
                        String type = rs.getString("TYPE");
                        String group = rs.getString("RESOURCEGROUP");
                        String subGroup = rs.getString("SUBGROUP");
                        
                        resourceInfo.put("RESOURCEID", resId);
                        resourceInfo.put("RESOURCENAME", resName);
                        resourceInfo.put("DISPLAYNAME", displayName);
                        resourceInfo.put("TYPE", type);
                        // Runs one extra query per row; a null result means no CMDB_TYPE_DETAILS
                        // match, and CITYPE is then null.
                        resourceInfo.put("CITYPE", getItsmCIType(type, subGroup));
                        resourceInfo.put("RESOURCEGROUP", group);
                        resourceInfo.put("SUBGROUP", subGroup);
                        resourceInfo.put("CIID", sysId);
                        
                        // A bad row is logged and skipped by the inner catch, so one unparsable id
                        // does not lose the rest of the chunk.
                        resourceDetails.put(Long.parseLong(resId), resourceInfo);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Exception in getResourceDetails inner loop: {0}", ex);
                    }
                }
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }

        return resourceDetails;
    }


    /**
     * Gets ITSM CI type name for a given APM resource type.
     *
     * @param type     APM resource type constant
     * @param subgroup APM resource subgroup
     * @return ITSM CI type name, or null if not found
     */
    private static String getItsmCIType(String type, String subgroup) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        String query;
        String itsmTypeName = null;

        try {
            query = "SELECT TYPE_INTERNAL_NAME FROM CMDB_TYPE_DETAILS WHERE APM_TYPE IN (?,?) OR DISPLAY_NAME IN (?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            ps.setString(2, subgroup);
            ps.setString(3, type);
            ps.setString(4, subgroup);
            rs = AMConnectionPool.executeQuery(ps);

            // Only the first matching row is read, so with several matches the chosen type depends
            // on the database's row order.
            if (rs.next()) {
                itsmTypeName = rs.getString("TYPE_INTERNAL_NAME");
            }
        } catch (Exception e) {
            // Lookup failures are logged and reported as null instead of propagating to the
            // caller.
            LOGGER.log(Level.WARNING, "Exception in getItsmCIType while preparing statement: {0}", e);
            return itsmTypeName;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return itsmTypeName;
    }


    /**
     * An RDB relationship edge resolved into ServiceNow perspective: from its id,
     * to its id, and the RDB ITOM type display name.
     */
    private static class ResolvedEdge {

        final Long snParentId;
        final Long snChildId;
        final String relType;

        ResolvedEdge(Long snParentId, Long snChildId, String relType) {
            this.snParentId = snParentId;
            this.snChildId = snChildId;
            this.relType = relType;
        }
    }

    /**
     * Represents a CMDB relationship record from the database.
     */
    public static class CMDBRelationship {

        public String sourceCIId;
        public String destCIId;
        public String itsmRelationshipId;
        public String itsmRelationshipName;
        public boolean createdByApm;

        // Resource details from JOIN
        public Long sourceResourceId;

        public Long destResourceId;
        public String sourceCIName;
        public String destCIName;

        /**
         * Returns normalized pair key for this relationship.
         * Ensures consistent key regardless of source/dest order.
         * Uses efficient string ordering without boxing/parsing.
         */
        public String getPairKey() {
            // Built the same way as normalizeKey so that stored rows and outgoing payloads meet on
            // the same key; both CI IDs must be non-null.
            return (sourceCIId.compareTo(destCIId) < 0)
                    ? sourceCIId + "-" + destCIId
                    : destCIId + "-" + sourceCIId;
        }

        @Override
        public String toString() {
            return "CMDBRelationship{" + "sourceCIId=" + sourceCIId + ", destCIId=" + destCIId +
                    ", itsmRelationshipId=" + itsmRelationshipId +
                    ", createdByApm=" + createdByApm + ", sourceResourceId=" + sourceResourceId +
                    ", destResourceId=" + destResourceId + '}';
        }
    }
}
