/*
 * Builds the relationship data that a help-desk CMDB sync needs for one monitored resource, and
 * handles the help desk going down and coming back up. getRelationShips gathers child, parent,
 * dependent-device, SYS-host monitor and RDB-service relationships, mostly from SQL joins over the
 * managed-object, parent-child and AM_CMDB_CI tables. It then compares them with rows in
 * AM_CMDB_RELATIONSHIPS and adds delete entries for pairs that are no longer present. Static maps
 * hold alert and CI details that hdDown persists and hdUp replays, and additionalMap passes flags
 * such as hdDown, apiVersion and taskName between components. MigrationTask runs on the
 * "MigrateSDPV3Task" scheduler to probe the help-desk API, retrying every 30 seconds, and may
 * switch cmdb.xml.path between the v1 and v3 configuration files.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.scheduler.CMDBActivityManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.joor.Reflect;
import org.json.JSONObject;

/**
 * Apart from the two per-instance fields, the state of the alert, CI and additional maps is
 * static, so every instance reads and replaces the same maps.
 */
public class DefaultAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

    /**
     * Set to true by hdSettingsChanged(), which MigrationTask.changeXmlPath also calls after
     * switching the configuration file; read through isHDSettingsChanged().
     */
    private boolean hdSettingsChanged = false;
    /**
     * Relationship name used for child, parent and SYS-monitor relationships when the relevant
     * resource group is not HAI.
     */
    private static final String DEFAULTRELATIONSHIP = "Uses";
    /**
     * Relationship name used when the resource group is HAI, and for every delete built by
     * getDeleteRelationShips.
     */
    private static final String BSGRELATIONSHIP = "Hosted on";
    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * Put into the type CASE of the parent and child queries when a monitor group with a non-zero
     * ha.TYPE has a group type whose TYPE is 'HAI', so it can be told apart from a top-level 'HAI'
     * group.
     */
    private static final String HAI_SUB = "HAI_SUB"; // No I18N
    /**
     * Alert details kept while the help desk is unreachable; loaded by the constructor, replaced
     * by hdDown when ticketing is enabled, replayed and set to null by hdUp.
     */
    private static Map<Integer, List<String>> alertDetails = null;
    /**
     * CI details kept while the help desk is down; hdUp syncs and clears them on a background
     * thread.
     */
    private static Map<Integer, List<String>> ciDetails = null;
    /**
     * CI update-time details kept while the help desk is down; they are synced after ciDetails in
     * the same background task, using the overload with the extra true argument.
     */
    private static Map<Integer, List<String>> ciUpdateDetails = null;
    /**
     * Shared key-value map read by MigrationTask for "apiVersion" and "taskName" and written by
     * hdDown and hdUp under "hdDown"; setAdditionalMap can replace it with another
     * ConcurrentHashMap.
     */
    private static Map<String, String> additionalMap = new ConcurrentHashMap<String, String>();

    /**
     * Tells MigrationTask which transition queued it: DOWN allows the v1 probe path, and UP allows
     * the early return when v3 is already confirmed.
     */
    protected enum HdState {
        DOWN, UP
    }

    ;

    /**
     * Upper bound on retries_elapsed; with the 30-second reschedule delay, ten retries span
     * roughly five minutes before a decided version is applied without a 200 response.
     */
    private static int retries = 10;
    /**
     * Retry count for MigrationTask, shared by all tasks created from this instance; hdUp resets
     * it to zero and incrementAndGetRetries raises it.
     */
    private volatile int retries_elapsed = 0;

    /**
     * Each construction reloads the three static detail maps, so the most recently built instance
     * determines what every instance later replays.
     */
    public DefaultAPMMediator(HandlerConf handlerConf) {
        super(handlerConf, null);
        alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
        ciDetails = APMHDSettingsUtil.getCIDetailsDuringHDDown();
        ciUpdateDetails = APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown();
    }

    /**
     * Reuses the scheduler registered as "MigrateSDPV3Task" and only creates and starts one when
     * none exists; if an exception is thrown before either call returns, the result is null.
     */
    private static Scheduler startMigrateSDPV3TaskScheduler() {
        Scheduler schedular = null;
        try {
            schedular = Scheduler.getScheduler("MigrateSDPV3Task");
            if (schedular == null) {
                schedular = Scheduler.createScheduler("MigrateSDPV3Task");
                schedular.start();
            }
        } catch (Exception e) {
            e.printStackTrace(); //NOID:No I18N
        }
        return schedular;
    }

    public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComposite) {
        return CITypeUtil.getConfigurationItemType(ciComposite);
    }

    /**
     * Resolves the parent type from the string PARENTMONITORTYPE attribute of the given type; a
     * non-String value would fail the cast.
     */
    public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType) {
        return CITypeUtil.getConfigurationItemType((String) ciType.getAttribute("PARENTMONITORTYPE"));
    }

    @Override
    public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        if (ci != null) {
            // RESOURCEID must be an Integer attribute; unboxing throws if it is absent.
            int resourceId = (Integer) ci.getAttribute("RESOURCEID");
            if (resourceId > 0) {
                CIRelationShip ciRel = getChildRelationShips(ci);
                if(ciRel != null) {
                    toReturn.add(ciRel);
                }
                toReturn.addAll(getParentRelationShips(ci));
                CIRelationShip depCiRel = APMHelpDeskUtil.getDependentDeviceCIRelationShipObject(resourceId);
                if (depCiRel != null) {
                    // Copies the CI's own CIID when the dependency lacks one, because
                    // getCurrentRelationshipKeys skips relationships without a CI ID, so the pair
                    // would otherwise be treated as stale.
                    if(depCiRel.getCiID() == null && ci.getAttribute("CIID") != null) {
                        depCiRel.setCiID(String.valueOf(ci.getAttribute("CIID")));
                    }
                    toReturn.add(depCiRel);
                }
                if ("SYS".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP"))) {
                    CIRelationShip temp = getMonitorsRunning(ci);
                    if (temp != null) {
                        toReturn.add(temp);
                    }
                }
                
                // TPI Service relationship handling
                RDBService rdbService = (RDBService) Reflect.on("com.me.apm.tpiservice.RDBHandler").call("getInstance").call("getRdbService").get(); // No I18N
                if (rdbService != null) {
                    // Asks the service for the relationships of this resource's node, passing the
                    // resource ID as a string and 1 as the last argument.
                    ElementNode node = rdbService.getRelationshipsForNode(String.valueOf(resourceId), RDBConstants.ITOMApplication.APM, 1);
                    Set<Long> nodeResourceIds = getAllResourceIds(node);
                    List<CIRelationShip> extraRelationships = new ArrayList<>();
                    if (!nodeResourceIds.isEmpty()) {
                        // Passes the relationships found so far so that pairs already present, in
                        // either direction, are not emitted a second time.
                        extraRelationships = prepareExtraRelationships((long) resourceId, ci, node, toReturn);
                    }
                    toReturn.addAll(extraRelationships);
                }

                try {
                    // Prepare relationships for deletion
                    List<CMDBRelationship> staleRelationships = prepareRelationshipsForDeletion(resourceId, toReturn);
                    for (CMDBRelationship staleRel : staleRelationships) {
                        // Rows created by this side become delete relationships so the help desk
                        // removes its copy as well; any other row is only removed from the local
                        // table.
                        if (staleRel.createdByApm) { // Generate relationship to delete relationship on mirrored CI also
                            // Relationship creation
                            CIRelationShip cir = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(staleRel.destResourceId) : staleRel.sourceCIName, staleRel.itsmRelationshipName, HelpDeskConstants.Operation.delete);
                            cir.setCiID(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(staleRel.destCIId) : staleRel.sourceCIId);
                            Map<String, String> additionalAttributes = new HashMap<>();
                            additionalAttributes.put("CIID", APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(staleRel.sourceCIId) : staleRel.destCIId);
                            RelatedCIs relatedCIs = new RelatedCIs(null);
                            relatedCIs.addRelatedCI( APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(staleRel.sourceResourceId) : staleRel.destCIName, additionalAttributes);
                            // The RelatedCIs group was created with a null type, so the delete is
                            // keyed under whatever type that object reports.
                            cir.setRelatedCIs(relatedCIs.getCiType(), relatedCIs);
                            toReturn.add(cir);
                        } else { // Just delete from CMDB table
                            // Removes only the local mapping between the two CI IDs; nothing is
                            // sent to the help desk for this row.
                            HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getConsoleCMDBDAO().deleteRelationship(staleRel.sourceCIId, staleRel.destCIId);
                        }
                    }
                } catch (Exception e) {
                    // A failure while computing or applying deletions is logged and does not
                    // discard the relationships already gathered.
                    logger.log(Level.WARNING,"Exception while preparing relationships for deletion: {0}",e); // No I18N
                }

                // Monitor groups also get their dependent-group relationship, added after the
                // stale check.
                if ("HAI".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP"))) {
                    CIRelationShip depMGCiRel = APMHelpDeskUtil.getDependentMonitorGroupCIRelationShipObject(resourceId);
                    if (depMGCiRel != null) {
                        toReturn.add(depMGCiRel);
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Collects the parsed MO IDs of a node into a set, so repeated IDs collapse; a null node
     * yields an empty set.
     */
    private Set<Long> getAllResourceIds(ElementNode node) {
        Set<Long> ids = new HashSet<>();
        if (node != null) {
            node.getMOIDs().forEach(mo -> ids.add(AMSecurityUtil.parseLong(mo.getMoID())));
        }
        return ids;
    }

    /**
     * Creates a normalized pair key for two resource IDs to ensure uniqueness regardless of order.
     * 
     * @param id1 First resource ID
     * @param id2 Second resource ID
     * @return A normalized pair key in the format "smaller_id-larger_id"
     */
    private String createPairKey(Long id1, Long id2) {
        // Orders the two IDs numerically so both directions map to one key; for 42 and 7 the key
        // is "7-42". A null argument throws on unboxing.
        long min = Math.min(id1, id2);
        long max = Math.max(id1, id2);
        return min + "-" + max; // No I18N
    }

    /**
     * Converts a Collection of Long values to a Set of Integer values for use in SQL queries.
     * 
     * @param longs Collection of Long values
     * @return Set of Integer values
     */
    private Set<Integer> toIntSet(Collection<Long> longs) {
        // intValue keeps only the low 32 bits, so a resource ID outside the int range would map to
        // a different number.
        Set<Integer> ints = new HashSet<>();
        for (Long l : longs) {
            ints.add(l.intValue());
        }
        return ints;
    }

    /**
     * Flattens a collection of lists into a single list.
     * 
     * @param lists Collection of lists to flatten
     * @return A single list containing all elements from the input lists
     */
    private Collection<Long> flatten(Collection<List<Long>> lists) {
        // Keeps duplicates; the caller adds the result to a set, which removes them.
        List<Long> flat = new ArrayList<>();
        for (List<Long> l : lists) {
            flat.addAll(l);
        }
        return flat;
    }

    /**
     * Retrieves detailed information about a set of resource IDs from the database.
     * 
     * @param resourceId The current resource ID being processed
     * @param ci The configuration item being processed, used when the current resource has no stored CI ID
     * @param resourceIds Set of resource IDs to retrieve details for
     * @return Map of resource details with resource ID as key
     */
    public Map<Integer, Map<String, String>> getResourceDetails(Long resourceId, ConfigurationItem ci, Set<Integer> resourceIds) {
        // Fetches every requested resource in one query and returns details keyed by resource ID;
        // a null or empty set returns an empty map without touching the database.
        Map<Integer, Map<String, String>> resourceDetails = new HashMap<>();
        if (resourceIds != null && !resourceIds.isEmpty()) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // The placeholder fragment is sized to the set and appended right after
                // mo.RESOURCEID; the loop below binds one ID per placeholder in the set's
                // iteration order.
                String placeholders = DBQueryUtil.getInPreparedStmt(resourceIds.size());
                // TYPE and CITYPE fall back through the monitor-group tables: for an 'HAI' row
                // with ha.TYPE 0 and GROUPTYPE 1 the values are 'HAI' and the resource-type
                // display name; for other groups they are the group type's TYPE and DISPLAYNAME.
                // Non-group rows use mo.TYPE and its display name, or mo.TYPE itself when no
                // display name exists.
                String query = "SELECT mo.RESOURCEID, mo.RESOURCENAME, cmdb.CIID, cmdb.CINAME, mo.DISPLAYNAME, " +
                        "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN 'HAI' ELSE mgt.TYPE END) ELSE mgt.TYPE END) " +
                        "ELSE mo.TYPE END AS TYPE, " +
                        "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN COALESCE(mrt.DISPLAYNAME, mo.TYPE) ELSE mgt.DISPLAYNAME END) ELSE mgt.DISPLAYNAME END) " +
                        "ELSE COALESCE(mrt.DISPLAYNAME, mo.TYPE) END AS CITYPE, " + // NO I18N
                        "mrt.RESOURCEGROUP, mrt.SUBGROUP " +
                        "FROM AM_ManagedObject mo " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = mo.TYPE " +
                        "LEFT JOIN AM_HOLISTICAPPLICATION ha ON ha.HAID = mo.RESOURCEID " +
                        "LEFT JOIN AM_MONITORGROUP_TYPES mgt ON mgt.TYPEID = ha.GROUPTYPE " +
                        "LEFT JOIN AM_CMDB_CI cmdb ON cmdb.RESOURCEID = mo.RESOURCEID " +
                        "WHERE mo.RESOURCEID " + placeholders; // NO I18N

                ps = AMConnectionPool.getPreparedStatement(query);
                int index = 1;
                for (Integer id : resourceIds) {
                    // Each Integer ID is widened to long for binding.
                    ps.setLong(index++, id);
                }
                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    try {
                        Map<String, String> resourceInfo = new HashMap<>();
                        String resId = rs.getString("RESOURCEID"); //NO I18N
                        String resName = rs.getString("CINAME"); //NO I18N
                        String ciId = rs.getString("CIID"); //NO I18N
                        // A null, empty or "0" CIID means the resource has no CI. Only the
                        // resource being processed is kept in that case, taking CIID and name from
                        // the passed CI, so a new CI can still appear in its own relationships.
                        if (ciId == null || ciId.isEmpty() || "0".equals(ciId)) {
                            // parseLong returns a primitive, so the comparison with the Long
                            // parameter unboxes and compares values rather than references.
                            if (AMSecurityUtil.parseLong(resId) == resourceId) {
                                ciId = (String) ci.getAttribute("CIID");
                                resName = ci.getCiName();
                            }
                            else {
                                // Dropping the row means buildCIRelationships later finds no
                                // details for this ID and skips it.
                                continue;
                            }
                        }
                        String displayName = rs.getString("DISPLAYNAME"); //NO I18N
                        String type = rs.getString("TYPE"); //NO I18N
                        String ciType = rs.getString("CITYPE"); //NO I18N
                        String group = rs.getString("RESOURCEGROUP"); //NO I18N
                        String subGroup = rs.getString("SUBGROUP"); //NO I18N

                        resourceInfo.put("RESOURCEID", resId); //NO I18N
                        resourceInfo.put("RESOURCENAME", resName); //NO I18N
                        resourceInfo.put("DISPLAYNAME", displayName); //NO I18N
                        resourceInfo.put("TYPE", type); //NO I18N
                        resourceInfo.put("CITYPE", ciType); //NO I18N
                        resourceInfo.put("RESOURCEGROUP", group); //NO I18N
                        resourceInfo.put("SUBGROUP", subGroup); //NO I18N
                        resourceInfo.put("CIID", ciId); //NO I18N
                        // Keyed by Integer so lookups with intValue() in buildCIRelationships
                        // match.
                        resourceDetails.put(Integer.valueOf(resId), resourceInfo);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Exception in getResourceDetails inner loop: {0}", ex);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception in getResourceDetails: {0}", e);
            } finally {
                // Closes the result set and statement on both the success and the failure path.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }

        return resourceDetails;
    }

    /**
     * Builds a set of existing relationship pairs from a list of CIRelationShip objects.
     * 
     * @param existingCIRels List of existing CIRelationShip objects
     * @return Set of normalized pair keys representing existing relationships
     */
    private Set<String> buildExistingPairs(List<CIRelationShip> existingCIRels) {
        // Builds "min-max" keys from each relationship's resource ID and the RESOURCEID attribute
        // of each related CI. Example: a relationship with resource 10 and a related CI with
        // RESOURCEID "3" gives "3-10". Relationships without a resource ID are logged and skipped.
        Set<String> existingPairs = new HashSet<>();
        if (existingCIRels != null && !existingCIRels.isEmpty()) {
            for (CIRelationShip ciRel : existingCIRels) {
                // Get primary resource ID from the CIRelationShip
                Long primaryId = ciRel.getResourceID();
                if (primaryId == null) {
                    logger.log(Level.WARNING, "CIRelationShip missing primary resource ID: {0}", ciRel);
                    continue;
                }

                // Get related CIs map
                Map<String, RelatedCIs> relatedCIsMap = ciRel.getRelatedCIsMap();
                if (relatedCIsMap == null || relatedCIsMap.isEmpty()) {
                    continue;
                }

                // Process each set of related CIs
                for (RelatedCIs relatedCIs : relatedCIsMap.values()) {
                    if (relatedCIs == null || relatedCIs.getRelatedCIs() == null) {
                        continue;
                    }

                    // Process each related CI
                    for (Map<String, String> relatedCIAttrs : relatedCIs.getRelatedCIs().values()) {
                        String relatedResourceId = relatedCIAttrs.get("RESOURCEID");
                        if (relatedResourceId != null) {
                            try {
                                Long relatedId = Long.valueOf(relatedResourceId);
                                String key = createPairKey(primaryId, relatedId);
                                existingPairs.add(key);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
        
        return existingPairs;
    }

    /**
     * Prepares additional relationship information for a given resource based on its element node.
     * This includes child and parent relationships, with details like CI IDs and related CI types.
     * It also filters out duplicate relationships from existing relationships and other nodes.
     * 
     * @param resourceId The current resource ID being processed
     * @param ci The configuration item being processed, used when the current resource has no stored CI ID
     * @param elementNode ElementNode containing relationship information
     * @param existingCIRels List of existing CIRelationShip objects
     * @return List of CIRelationShip objects with extra relationship information
     */
    public List<CIRelationShip> prepareExtraRelationships(Long resourceId, ConfigurationItem ci, ElementNode elementNode, List<CIRelationShip> existingCIRels) {

        // Build set of existing relationship pairs
        Set<String> existingPairs = buildExistingPairs(existingCIRels);

        // Group relationships by resource ID
        GroupedRelationships grouped = collectGroupedRelationships(resourceId, elementNode, existingPairs);

        // Build a set of all resource IDs that need details
        Set<Integer> allIds = new HashSet<>();
        // Both map keys and map values are included so that both ends of each pair have details
        // available when the objects are built.
        allIds.addAll(toIntSet(grouped.childMap.keySet()));
        allIds.addAll(toIntSet(grouped.parentMap.keySet()));
        allIds.addAll(toIntSet(flatten(grouped.childMap.values())));
        allIds.addAll(toIntSet(flatten(grouped.parentMap.values())));

        // Rows for IDs without a CI, other than the current resource, are missing from this map,
        // and those pairs are dropped later.
        Map<Integer, Map<String, String>> resourceInfo = getResourceDetails(resourceId, ci, allIds);
        
        // Now use this information to build our result objects directly
        List<CIRelationShip> result = buildCIRelationships(grouped, resourceInfo);
        return result;
    }

    /**
     * Collects relationship information from an ElementNode and groups it by resource ID.
     * This method extracts unique relationships that don't already exist in the provided set of pairs.
     * 
     * @param currentId The current resource ID being processed
     * @param node The ElementNode containing relationship information
     * @param existingPairs Set of existing relationship pairs to avoid duplicates
     * @return GroupedRelationships containing the extracted relationship information
     */
    private GroupedRelationships collectGroupedRelationships(Long currentId, ElementNode node, Set<String> existingPairs) {
        // Child pairs are stored under the current ID with children as values; parent pairs are
        // stored under each parent with the current ID as the value. The first occurrence of a
        // pair decides its type. Example: current 5, a child node with MO IDs {8, 9} gives
        // childMap {5: [8, 9]} and keys "5-8" and "5-9"; a parent node with MO 8 then hits "5-8"
        // and is skipped.
        GroupedRelationships grouped = new GroupedRelationships();

        // Process child relationships - current node is parent, children are destinations
        for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getChildNodes().entrySet()) {
            ElementNode childNode = entry.getKey();
            // The inverse relationship's display name is recorded, to be mapped to an ITSM name
            // when the objects are built.
            String relType = entry.getValue().getInverseRelationship().getDisplayName();
            Set<Long> childIds = getAllResourceIds(childNode);

            for (Long childId : childIds) {
                String key = createPairKey(currentId, childId);
                if (!existingPairs.contains(key)) {
                    grouped.childMap.computeIfAbsent(currentId, k -> new ArrayList<>()).add(childId);
                    grouped.relationshipTypes.put(key, relType);
                    // This mutates the set passed in, so a pair seen under a child node is not
                    // added again under a parent node.
                    existingPairs.add(key); // Add to avoid processing duplicates in other nodes
                }
            }
        }

        // Process parent relationships - current node is child, parents are sources
        for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getParentNodes().entrySet()) {
            ElementNode parentNode = entry.getKey();
            String relType = entry.getValue().getInverseRelationship().getDisplayName();
            Set<Long> parentIds = getAllResourceIds(parentNode);

            for (Long parentId : parentIds) {
                String key = createPairKey(parentId, currentId);
                if (!existingPairs.contains(key)) {
                    // Each parent list receives the current ID at most once, since the pair key
                    // blocks any repeat.
                    grouped.parentMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(currentId);
                    grouped.relationshipTypes.put(key, relType);
                    existingPairs.add(key); // Add to avoid processing duplicates in other nodes
                }
            }
        }

        return grouped;
    }

    /**
     * Builds CIRelationShip objects from grouped relationship information and resource details.
     * This method creates both parent and child relationships and populates them with the appropriate
     * resource information from the resourceInfo map.
     * 
     * @param grouped GroupedRelationships containing the relationship information
     * @param resourceInfo Map of resource details with resource ID as key
     * @return List of CIRelationShip objects representing all relationships
     */
    private List<CIRelationShip> buildCIRelationships(GroupedRelationships grouped, Map<Integer, Map<String, String>> resourceInfo) {
        // Child entries become one relationship per parent for each mapped ITSM type, with related
        // CIs grouped by CITYPE. Parent entries become one relationship per parent whose type
        // comes from its pair. Any ID without details is skipped.
        List<CIRelationShip> result = new ArrayList<>();

        // Process child relationships - current node is parent, children are destinations
        for (Map.Entry<Long, List<Long>> entry : grouped.childMap.entrySet()) {
            Long parentId = entry.getKey();
            // A parent with no resolved details drops its whole group of children.
            Map<String, String> parentData = resourceInfo.get(parentId.intValue());
            if (parentData == null) {
                continue;
            }

            // Create CIRelationShip for the parent
            CIRelationShip rel = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(parentId) : parentData.get("RESOURCENAME"), null, HelpDeskConstants.Operation.add);
            rel.setResourceID(parentId);
            rel.setCiID(parentData.get("CIID")); //NO I18N
            Map<String, CIRelationShip> relsByType = new HashMap<>();

            // Process each child
            for (Long childId : entry.getValue()) {
                Map<String, String> childData = resourceInfo.get(childId.intValue());
                if (childData == null) {
                    continue;
                }

                String key = createPairKey(parentId, childId); // Use normalized key

                // Children are grouped by relationship type, so each type gets its own
                // relationship; the first type found uses the relationship created above.
                String relType = grouped.relationshipTypes.get(key);
                // Converts the stored inverse display name into the ITSM relationship name through
                // the shared mapper; children whose names map to the same ITSM name share one
                // relationship object.
                relType = RelationshipTypeMapper.getInstance().getITSMRelationshipName(relType);
                CIRelationShip typedRel = relsByType.get(relType);
                if (typedRel == null) {
                    // The first type found reuses rel so that no extra object is created in the
                    // common single-type case; each further type gets its own object with the same
                    // parent ID and CI ID.
                    typedRel = relsByType.isEmpty() ? rel : new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(parentId) : parentData.get("RESOURCENAME"), null, HelpDeskConstants.Operation.add);
                    typedRel.setResourceID(parentId);
                    typedRel.setCiID(parentData.get("CIID")); //NO I18N
                    typedRel.setRelationShiptype(relType);
                    relsByType.put(relType, typedRel);
                }

                // Add child to appropriate RelatedCIs group
                String ciType = childData.get("CITYPE"); //NO I18N
                // Related CIs are grouped under the child's CITYPE, creating the group the first
                // time a type appears.
                RelatedCIs relatedCIs = typedRel.getRelatedCIs(ciType);
                if (relatedCIs == null) {
                    relatedCIs = new RelatedCIs(ciType);
                    typedRel.setRelatedCIs(ciType, relatedCIs);
                }

                Map<String, String> additionalAttributes = new HashMap<>();
                additionalAttributes.put("CIID", childData.get("CIID"));
                // RESOURCEID is stored with each related CI because buildExistingPairs and callers
                // of this method read it to form pair keys.
                additionalAttributes.put("RESOURCEID", String.valueOf(childId));

                relatedCIs.addRelatedCI(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(childId) : childData.get("RESOURCENAME"), additionalAttributes);
            }

            if (!entry.getValue().isEmpty()) {
                result.add(rel);
            }
            // rel is also stored in relsByType, so the identity filter keeps it from being added
            // twice while adding every other typed relationship.
            relsByType.values().stream().filter(r -> r != rel).forEach(result::add);
        }

        // Process parent relationships - current node is child, parents are sources
        for (Map.Entry<Long, List<Long>> entry : grouped.parentMap.entrySet()) {
            Long parentId = entry.getKey();
            Map<String, String> parentData = resourceInfo.get(parentId.intValue());
            if (parentData == null) {
                continue;
            }

            // Create CIRelationShip for the parent
            CIRelationShip rel = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(parentId) : parentData.get("RESOURCENAME"), null, HelpDeskConstants.Operation.add);
            rel.setResourceID(parentId);
            rel.setCiID(parentData.get("CIID")); //NO I18N

            // Process each child
            for (Long currentId : entry.getValue()) {
                // Each list holds only the current resource, so this loop runs once per parent.
                Map<String, String> currentData = resourceInfo.get(currentId.intValue());
                if (currentData == null) {
                    continue;
                }

                String key = createPairKey(parentId, currentId); // Use normalized key

                // Set relationship type if not already set
                if (rel.getRelationShiptype() == null) {
                    String relType = grouped.relationshipTypes.get(key);
                    relType = RelationshipTypeMapper.getInstance().getITSMRelationshipName(relType);
                    rel.setRelationShiptype(relType);
                }

                // Add child to appropriate RelatedCIs group
                String ciType = currentData.get("CITYPE"); //NO I18N
                RelatedCIs relatedCIs = rel.getRelatedCIs(ciType);
                if (relatedCIs == null) {
                    relatedCIs = new RelatedCIs(ciType);
                    rel.setRelatedCIs(ciType, relatedCIs);
                }
                Map<String, String> additionalAttributes = new HashMap<>();
                additionalAttributes.put("CIID", currentData.get("CIID"));
                additionalAttributes.put("RESOURCEID", String.valueOf(currentId));

                relatedCIs.addRelatedCI(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(currentId) : currentData.get("RESOURCENAME"), additionalAttributes);
            }

            if (!entry.getValue().isEmpty()) {
                result.add(rel);
            }
        }

        return result;
    }

    /**
     * Represents a relationship stored in the CMDB database between two CI IDs
     */
    class CMDBRelationship {
        String sourceCIId;
        String destCIId;
        String itsmRelationshipId;
        String itsmRelationshipName;
        boolean createdByApm;
        Long sourceResourceId;
        Long destResourceId;
        String sourceCIName;
        String destCIName;

        public String getPairKey() {
            // Orders the two CI ID strings lexically, the same rule normalizeKey uses, so keys
            // from the database and from the current relationships can be compared. For "100" and
            // "99" the key is "100-99", because '1' sorts before '9'. A null CI ID throws here.
            return sourceCIId.compareTo(destCIId) < 0 ? sourceCIId + "-" + destCIId : destCIId + "-" + sourceCIId;
        }

        @Override
        public String toString() {
            return "CMDBRelationship{" +
                    "sourceCIId=" + sourceCIId +
                    ", destCIId=" + destCIId +
                    ", itsmRelationshipId=" + itsmRelationshipId +
                    ", createdByApm=" + createdByApm +
                    ", sourceResourceId=" + sourceResourceId +
                    ", destResourceId=" + destResourceId +
                    '}';
        }
    }

    /**
     * Fetches all existing relationships from the database for a resource
     * 
     * @param resourceId The current resource ID being processed
     * @return List of relationships stored in the database
     * @throws Exception if there's an error while executing the query
     */
    private List<CMDBRelationship> getExistingRelationshipsForResource(long resourceId) throws Exception {
        // Returns every relationship row in which either end's CI belongs to the resource. The
        // relationship table holds CI IDs as text, so the join casts the numeric CIID, using
        // PostgreSQL's ::TEXT syntax or CAST AS VARCHAR on other databases.
        List<CMDBRelationship> relationships = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = null;
            if (DBQueryUtil.isPgsql()) {
                query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
                "srcCI.RESOURCEID AS SOURCE_RESOURCEID, destCI.RESOURCEID AS DEST_RESOURCEID ,srcCI.CINAME AS SOURCE_CINAME, destCI.CINAME AS DEST_CINAME " +
                "FROM AM_CMDB_RELATIONSHIPS rel " +
                "LEFT JOIN AM_CMDB_CI srcCI ON srcCI.CIID::TEXT = rel.SOURCE_CI_ID " +
                "LEFT JOIN AM_CMDB_CI destCI ON destCI.CIID::TEXT = rel.DEST_CI_ID " +
                "WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
            } else {
                query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
                "srcCI.RESOURCEID AS SOURCE_RESOURCEID, destCI.RESOURCEID AS DEST_RESOURCEID ,srcCI.CINAME AS SOURCE_CINAME, destCI.CINAME AS DEST_CINAME " +
                "FROM AM_CMDB_RELATIONSHIPS rel " +
                "LEFT JOIN AM_CMDB_CI srcCI ON CAST(srcCI.CIID AS VARCHAR) = rel.SOURCE_CI_ID " +
                "LEFT JOIN AM_CMDB_CI destCI ON CAST(destCI.CIID AS VARCHAR) = rel.DEST_CI_ID " +
                "WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            // The same resource ID is bound to both the source and the destination condition.
            ps.setLong(1, resourceId);
            ps.setLong(2, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                CMDBRelationship rel = new CMDBRelationship();
                rel.sourceCIId = rs.getString("SOURCE_CI_ID");
                rel.destCIId = rs.getString("DEST_CI_ID");
                rel.itsmRelationshipId = rs.getString("ITSM_RELATIONSHIP_ID");
                rel.itsmRelationshipName = rs.getString("ITSM_RELATIONSHIP_NAME");
                // getBoolean returns false for SQL NULL, so rows with no flag are treated as not
                // created by this side.
                rel.createdByApm = rs.getBoolean("CREATED_BY_APM");
                // getLong returns 0 for SQL NULL, so an end with no matching CI row carries
                // resource ID 0 rather than null.
                rel.sourceResourceId = rs.getLong("SOURCE_RESOURCEID");
                rel.destResourceId = rs.getLong("DEST_RESOURCEID");
                rel.sourceCIName = rs.getString("SOURCE_CINAME");
                rel.destCIName = rs.getString("DEST_CINAME");
                relationships.add(rel);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return relationships;
    }

    /**
     * Extracts normalized pair keys from the current relationships
     * @param ciRelationships List of current CIRelationShip objects
     * @return Set of normalized pair keys
     */
    private Set<String> getCurrentRelationshipKeys(List<CIRelationShip> ciRelationships) {
        // Keys are built from CI IDs, not resource IDs, to match the keys of the database rows;
        // relationships without a CI ID contribute nothing.
        Set<String> currentKeys = new HashSet<>();
        for (CIRelationShip rel : ciRelationships) {
            if (rel.getCiID() == null) { // skip relationships without a CI ID
                continue;
            }
            String primaryCI = rel.getCiID();
            for (RelatedCIs relatedCIs : rel.getRelatedCIsMap().values()) {
                for (Map attributes : relatedCIs.getRelatedCIs().values()) {
                    String relatedCIId = (String) attributes.get("CIID");
                    currentKeys.add(normalizeKey(primaryCI, relatedCIId));
                }
            }
        }
        return currentKeys;
    }

    /**
     * Creates a normalized key for a pair of CI IDs
     */
    private String normalizeKey(String id1, String id2) {
        // Lexical ordering matching CMDBRelationship.getPairKey: for "12" and "3" the key is
        // "12-3", because '1' sorts before '3'.
        return id1.compareTo(id2) < 0 ? id1 + "-" + id2 : id2 + "-" + id1;
    }

    /**
     * Determines which relationships are stale
     * @param dbRelationships List of relationships from database
     * @param currentKeys Set of current relationship keys
     * @return List of stale relationships to be removed
     */
    private List<CMDBRelationship> findStaleRelationships(List<CMDBRelationship> dbRelationships, Set<String> currentKeys) {
        // Direction is ignored, because both sides use order-independent keys; a row is stale when
        // neither orientation of its CI pair is among the current relationships.
        return dbRelationships.stream()
                .filter(rel -> !currentKeys.contains(rel.getPairKey()))
                .collect(Collectors.toList());
    }

    /**
     * Prepares relationships for deletion by comparing current relationships with those in the database.
     * 
     * @param resourceId The current resource ID being processed
     * @param currentRelationships The current relationships
     * @return List of stale relationships to be removed
     * @throws Exception if there's an error during the process
     */
    public List<CMDBRelationship> prepareRelationshipsForDeletion(long resourceId, List<CIRelationShip> currentRelationships) throws Exception {
        // Exceptions from the query propagate; getRelationShips catches and logs them.
        List<CMDBRelationship> dbRelationships = getExistingRelationshipsForResource(resourceId);
        Set<String> currentKeys = getCurrentRelationshipKeys(currentRelationships);
        List<CMDBRelationship> staleRelationships = findStaleRelationships(dbRelationships, currentKeys);
        return staleRelationships;
    }

    private CIRelationShip getMonitorsRunning(ConfigurationItem ci) {
        // Builds a single relationship from a SYS host to the monitors running on it, grouped by
        // each monitor's "CI Type" field; returns null when no monitor has a positive CI ID.
        CIRelationShip toReturn = null;
        if (ci.getAttribute("RESOURCEGROUP").toString().equals("SYS")) {
            Long parentCiiD = null;
            List parentCiDetails = APMHelpDeskUtil.getCiidAndNameForResource((Integer) ci.getAttribute("RESOURCEID"));
            if (parentCiDetails != null && !parentCiDetails.isEmpty()) {
                // Element 0 of the lookup result is treated as the CI ID only when it is a Long
                // greater than zero; otherwise the CI's own CIID attribute is used.
                if (parentCiDetails.get(0) instanceof Long && (Long) parentCiDetails.get(0) > 0L) {
                    parentCiiD = (Long) parentCiDetails.get(0);
                }
            }
            if (parentCiiD == null && ci.getAttribute("CIID") != null) {
                parentCiiD = Long.valueOf((String) ci.getAttribute("CIID"));
            }
            try {
                // Monitors are listed for the CI name and resource ID as the "admin" user.
                List<Map<String, String>> list1 = RelationShipUtil.getAllMonitors(ci.getCiName(), Integer.toString((Integer) ci.getAttribute("RESOURCEID")), "admin");
                for (Map<String, String> temp : list1) {
                    try {
                        String resourceId = temp.get("RESOURCEID");
                        Map<String, String> fieldsMap = APMHelpDeskUtil.getCIMandatoryFields(Integer.parseInt(resourceId));
                        String childCIType = fieldsMap.get("CI Type");
                        String childCIName = fieldsMap.get("Name");
                        Long ciId = null;
                        List ciDetails = APMHelpDeskUtil.getCiidAndNameForResource(Integer.parseInt(resourceId));
                        if (ciDetails != null && !ciDetails.isEmpty()) {
                            if (ciDetails.get(0) instanceof Long && (Long) ciDetails.get(0) > 0L) {
                                ciId = (Long) ciDetails.get(0);
                            }
                        }
                        // Monitors not yet in the CMDB are left out, since a related CI needs a CI
                        // ID.
                        if (ciId == null) {
                            continue;
                        }
                        // The relationship object is created lazily, on the first monitor that has
                        // a CI ID, which is why null is returned when there is none.
                        if (toReturn == null) {
                            toReturn = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(ci.getAttribute("RESOURCEID")) : ci.getCiName(), DEFAULTRELATIONSHIP, HelpDeskConstants.Operation.add);
                            toReturn.setCiID(String.valueOf(parentCiiD));
                            toReturn.setResourceID((long) (Integer) ci.getAttribute("RESOURCEID"));
                        }
                        RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                        if (relCIs == null) {
                            relCIs = new RelatedCIs(childCIType);
                            toReturn.setRelatedCIs(childCIType, relCIs);
                        }
                        Map<String, String> additionalAttributes = new HashMap<String, String>();
                        additionalAttributes.put("CIID", ciId.toString());
                        additionalAttributes.put("RESOURCEID", resourceId);
                        relCIs.addRelatedCI(APMHelpDeskUtil.isSdpIntegV3CMDB ? resourceId : childCIName, additionalAttributes);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occured {0}", e);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }
        }
        return toReturn;
    }

    private List<CIRelationShip> getParentRelationShips(ConfigurationItem ci) {
        // Produces one relationship per parent that already has a positive CIID, each listing this
        // CI as its single related CI under this CI's type.
        List<CIRelationShip> toReturn = new ArrayList<>();
        int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {
            Long ciId = null;
            String ciName = null;
            List ciDetails = APMHelpDeskUtil.getCiidAndNameForResource(resourceId);
            if (ciDetails != null && !ciDetails.isEmpty()) {
                // Element 1 of the lookup result is read as the CI name only when element 0 is a
                // positive Long.
                if (ciDetails.get(0) instanceof Long && (Long) ciDetails.get(0) > 0L) {
                    ciId = (Long) ciDetails.get(0);
                    ciName = (String) ciDetails.get(1);
                }
            }
            if (ciId == null && ci.getAttribute("CIID") != null) {
                ciId = Long.valueOf((String) ci.getAttribute("CIID"));
            }
            // The resource ID is an int appended directly into the SQL; the inner join on
            // AM_CMDB_CI with CIID > 0 keeps only parents that already exist as CIs.
            String query = new StringBuilder("select parent.RESOURCEID, cmdb.CIID, cmdb.CINAME as RESOURCENAME,parent.DISPLAYNAME,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then '").append(HAI_SUB).append("'" ).append(" else mgt.TYPE end) END) ELSE parent.TYPE END as PARENTRESTYPE,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(parentType.DISPLAYNAME,parent.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(parentType.DISPLAYNAME,parent.TYPE) END PARENTCITYPE,parentType.RESOURCEGROUP,parentType.SUBGROUP from AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID left join AM_ManagedResourceType parentType  on child.TYPE=parentType.RESOURCETYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=parent.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE join AM_CMDB_CI cmdb on cmdb.RESOURCEID = parent.RESOURCEID where child.RESOURCEID=").append(resourceId).append(" and cmdb.CIID > 0").toString();
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String parentResId = rs.getString("RESOURCEID");
                    String parentDisplayName = rs.getString("DISPLAYNAME");
                    String parentCiName = rs.getString("RESOURCENAME");
                    String parentCIType = rs.getString("PARENTCITYPE");
                    String parentResGrp = rs.getString("RESOURCEGROUP");
                    String parentResType = rs.getString("PARENTRESTYPE");
                    String parentSubGrp = rs.getString("SUBGROUP");
                    CIManagedObject parCiMo = new CIManagedObject(parentCiName, parentDisplayName, Integer.parseInt(parentResId), parentResType);
                    parCiMo.setResGrp(parentResGrp);
                    parCiMo.setResSubGrp(parentSubGrp);
                    parCiMo.setResTypeDisplayName(parentCIType);
                    // Uses "Hosted on" when the row's RESOURCEGROUP column is HAI and "Uses"
                    // otherwise.
                    String relationshiptype = "HAI".equalsIgnoreCase(parentResGrp) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
                    CIRelationShip rel = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? parentResId : parentCiName, relationshiptype, HelpDeskConstants.Operation.add);
                    rel.setCiID(String.valueOf(rs.getLong("CIID")));
                    rel.setResourceID(AMSecurityUtil.parseLong(parentResId));
                    toReturn.add(rel);
                    RelatedCIs relCIs = rel.getRelatedCIs(ci.getCiType());
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(ci.getCiType());
                        rel.setRelatedCIs(ci.getCiType(), relCIs);
                    }
                    // In v3 mode the related CI is named by resource ID. Otherwise CIDISPLAYNAME,
                    // when present, overrides MGDISPLAYNAME, which overrides the CI name; the
                    // looked-up name is used only when the CI name is null.
                    String fromCI = "";
                    if (APMHelpDeskUtil.isSdpIntegV3CMDB) {
                        fromCI = String.valueOf(ci.getAttribute("RESOURCEID"));
                    }
                    else {
                        fromCI = ci.getCiName() == null ? ciName : ci.getCiName();
                        if (ci.getFields().containsKey("MGDISPLAYNAME")) {
                            fromCI = ci.getFields().get("MGDISPLAYNAME");
                            logger.log(Level.FINE, "Setting MGDISPLAYNAME {0} in getParentRelationships ", fromCI);
                        }
                        if (ci.getFields().containsKey("CIDISPLAYNAME")) {
                            fromCI = ci.getFields().get("CIDISPLAYNAME");
                            logger.log(Level.FINE, "Setting CIDISPLAYNAME {0} in getParentRelationships ", fromCI);
                        }
                    }
                    Map<String, String> additionalAttributes = new HashMap<>();
                    // When both lookups fail, ciId stays null and valueOf produces the text
                    // "null".
                    additionalAttributes.put("CIID", String.valueOf(ciId));
                    additionalAttributes.put("RESOURCEID", String.valueOf(resourceId));
                    relCIs.addRelatedCI(fromCI, additionalAttributes);
                }
            }catch (SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);            }finally{
                // Closes the statement behind the result set whether or not the query failed.
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toReturn;
    }

    private CIRelationShip getChildRelationShips(ConfigurationItem ci) {
        // Builds a single relationship from this CI to all of its children that already have a
        // positive CIID, with the children grouped by CI type; returns null when there are none.
        CIRelationShip toReturn = null;
        int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {
            Long ciId = null;
            String ciName = null;
            List ciDetails = APMHelpDeskUtil.getCiidAndNameForResource(resourceId);
            if (ciDetails != null && !ciDetails.isEmpty()) {
                if (ciDetails.get(0) instanceof Long && (Long) ciDetails.get(0) > 0L) {
                    ciId = (Long) ciDetails.get(0);
                    ciName = (String) ciDetails.get(1);
                }
            }
            if (ciId == null && ci.getAttribute("CIID") != null) {
                ciId = Long.valueOf((String) ci.getAttribute("CIID"));
            }
            StringBuilder query = new StringBuilder("select child.RESOURCEID, cmdb.CIID, cmdb.CINAME as RESOURCENAME,child.DISPLAYNAME,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then '").append(HAI_SUB).append("'").append(" else mgt.TYPE end) END) ELSE child.TYPE END as CHILDRESTYPE,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(childType.DISPLAYNAME,child.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(childType.DISPLAYNAME,child.TYPE) END CHILDCITYPE,childType.RESOURCEGROUP,childType.SUBGROUP from AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID ");
            // When second-level monitor types are configured, the resource-type join becomes a
            // left join, so children whose type has no AM_ManagedResourceType row are still
            // returned; otherwise such children are excluded.
            if (APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty()) {
                query.append(" left ");
            }
            query.append(" join AM_ManagedResourceType childType on child.TYPE=childType.RESOURCETYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=child.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE join AM_CMDB_CI cmdb on cmdb.RESOURCEID = child.RESOURCEID where parent.RESOURCEID=").append(resourceId).append(" and cmdb.CIID > 0");
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query.toString());
                while (rs.next()) { 
                    String childResId = rs.getString("RESOURCEID");
                    String childCiName = rs.getString("RESOURCENAME");
                    String childDispName = rs.getString("DISPLAYNAME");
                    String childCIType = rs.getString("CHILDCITYPE");
                    String childResType = rs.getString("CHILDRESTYPE");
                    String childResGrp = rs.getString("RESOURCEGROUP");
                    String childSubGrp = rs.getString("SUBGROUP");
                    CIManagedObject childCiMo = new CIManagedObject(childCiName, childDispName, Integer.parseInt(childResId), childResType);
                    childCiMo.setResGrp(childResGrp);
                    childCiMo.setResSubGrp(childSubGrp);
                    childCiMo.setResTypeDisplayName(childCIType);
                    // The group key is the type reported by the CIManagedObject built from the
                    // row, not the raw CHILDCITYPE column.
                    childCIType = childCiMo.getCItype();
                    if (toReturn == null) {
                         // The relationship type is decided from this CI's RESOURCEGROUP
                         // attribute, once, on the first child row.
                         String relationshiptype = "HAI".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP")) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
                        logger.log(Level.INFO, "MGDISPLAYNAME in getChildRelationShips? {0}", ci.getFields().containsKey("MGDISPLAYNAME"));
                        // Source name precedence when not in v3 mode: MGDISPLAYNAME, then the CI
                        // name, then the name from the lookup.
                        String toCI = APMHelpDeskUtil.isSdpIntegV3CMDB ? String.valueOf(ci.getAttribute("RESOURCEID")) : (ci.getFields().containsKey("MGDISPLAYNAME") ? ci.getFields().get("MGDISPLAYNAME") : (ci.getCiName() == null ? ciName : ci.getCiName()));
                        toReturn = new CIRelationShip(toCI, relationshiptype, HelpDeskConstants.Operation.add);
                        toReturn.setCiID(String.valueOf(ciId));
                        toReturn.setResourceID((long) resourceId);
                    }
                    RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(childCIType);
                        toReturn.setRelatedCIs(childCIType, relCIs);
                    }
                    Map<String, String> additionalAttributes = new HashMap<>();
                    additionalAttributes.put("CIID", String.valueOf(rs.getLong("CIID")));
                    additionalAttributes.put("RESOURCEID", childResId);
                    relCIs.addRelatedCI(APMHelpDeskUtil.isSdpIntegV3CMDB ? childResId : childCiName, additionalAttributes);
                }
            }catch (SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);            }finally{
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toReturn;
    }

    // For monitor groups, removes the "Hosted on" relationship of each member CI
    public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite ciComposite) {
        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        // Composites outside the HAI group get an empty list; the delete entries carry neither a
        // CI ID nor related CIs.
        if ("HAI".equalsIgnoreCase((String) ciComposite.getAttribute("RESOURCEGROUP"))) {
            toReturn = new ArrayList<>();
            for (ConfigurationItem ci : ciComposite.getCis()) {
                CIRelationShip rel = new CIRelationShip(APMHelpDeskUtil.isSdpIntegV3CMDB ? Integer.toString((Integer) ci.getAttribute("RESOURCEID")) : ci.getCiName(), BSGRELATIONSHIP, HelpDeskConstants.Operation.delete);
                toReturn.add(rel);
            }
        }
        return toReturn;
    }

    public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        return APMHelpDeskUtil.getHelpDeskConnectionSettings();
    }

    public boolean isAllowed(ConfigurationItemComposite ciComposite) {
        // Rules: a "Node" type is never allowed. Level "1" is allowed unless the exclude list
        // contains the type, and a null list allows it. Level "2" is allowed only when the include
        // list contains the type. Any other level is refused. Example: type "X", level "2",
        // include list ["X"] returns true. Missing MONITORTYPE or LEVEL throws.
        boolean toReturn = true;
        if (ciComposite.getAttribute("MONITORTYPE") != null && ciComposite.getAttribute("LEVEL") != null) { //No i18N
            String monitorType = (String) ciComposite.getAttribute("MONITORTYPE"); //NO I18N
            try {
                if ("Node".equalsIgnoreCase(monitorType)) {
                    toReturn = false;
                } else {
                    String level = (String) ciComposite.getAttribute("LEVEL"); //NO I18N
                    CISettings ciSettings = getCISettings();
                    if ("1".equals(level)) { //NO I18N
                        List<String> excludeFirstLevelMonitorTypes = ciSettings.getExcludeFirstLevelMonitorTypes();
                        if (excludeFirstLevelMonitorTypes != null) {
                            toReturn = !excludeFirstLevelMonitorTypes.contains(monitorType);
                        }
                    } else if ("2".equals(level)) { //No i18N
                        List<String> includeSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();
                        toReturn = (includeSecondLevelMonitorTypes == null) ? false : includeSecondLevelMonitorTypes.contains(monitorType);
                    } else {
                        toReturn = false;
                    }
                }
            } catch (Exception e) {
                // If reading the settings throws, the value set so far is returned, which is true
                // unless a branch had already set it.
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }
        } else {
            throw new RuntimeException(" Manadatory Attributes MONITORTYPE/LEVEL  missing in ciComposite");
        }
        return toReturn;
    }

    public CISettings getCISettings() {
        return APMHDSettingsUtil.getCiSettingsCache();
    }

    public TicketSettings getTicketSettings() {
        return APMHDSettingsUtil.getTicketSettingsCache();
    }

    public void hdDown() {
        // Chooses the product name for the notification by checking whether the desk is an MSP
        // edition.
        String hdProductName = APMHDSettingsUtil.isMSPDesk() ? "ServiceDesk Plus-MSP" : "ServiceDesk Plus";
        ActionsUtil.pushCriticalHelpDeskNotification(hdProductName);
        // Alert details are persisted only when ticketing is enabled, and CI details only when CI
        // sync is enabled; otherwise the static maps keep their earlier contents.
        if (getTicketSettings().isTicketingEnabled()) {
            alertDetails = APMHDSettingsUtil.persistAlertDetails();
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: alertDetails:" + alertDetails);
        }

        if (getCISettings().iscISyncEnabled()) {
            ciDetails = APMHDSettingsUtil.persistCIDetails();
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: ciDetails: " + ciDetails);

            ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: ciUpdateDetails: " + ciUpdateDetails);
        }
        // The API-version probe is queued only for a non-MSP desk whose stored flag does not yet
        // confirm v3.
        if (!APMHDSettingsUtil.isMSPDesk() && !DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3")) {
            Scheduler scheduler = Scheduler.getScheduler("MigrateSDPV3Task");
            // The returned scheduler runs the DOWN task immediately, because the scheduled time is
            // the current time.
            scheduler = startMigrateSDPV3TaskScheduler();
            scheduler.scheduleTask(new MigrationTask(HdState.DOWN), System.currentTimeMillis());
        }

        // Publishes the outage through the shared map so code reading "hdDown" can see it.
        if (additionalMap != null) {
            additionalMap.put("hdDown", "true");
        }

        APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true);

    }

    public void hdUp() {
        // Logs before replaying alerts.
        logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:alertDetails: " + alertDetails);
        String hdProductName = APMHDSettingsUtil.isMSPDesk() ? "ServiceDesk Plus-MSP" : "ServiceDesk Plus";
        ActionsUtil.pushClearHelpDeskNotification(hdProductName);

        // Alerts are replayed before the stored settings are deleted and the map cleared, so
        // nothing is dropped if the replay runs to completion.
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);
        alertDetails = null;

        if (!APMHDSettingsUtil.isMSPDesk() && !DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3")) {
            Scheduler scheduler = Scheduler.getScheduler("MigrateSDPV3Task");
            scheduler = startMigrateSDPV3TaskScheduler();
            // Queues the UP probe, which may return early when v3 is already confirmed.
            scheduler.scheduleTask(new MigrationTask(HdState.UP), System.currentTimeMillis());
        }

        APMHelpDeskUtil.stopMailerTask();

        APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false);

        if (additionalMap != null) {
            additionalMap.put("hdDown", "false");
        }
        
        // CI syncing runs on a background thread from the common pool, so hdUp returns before it
        // finishes. The new-CI details are synced before the update-time details, and each map is
        // cleared only after its settings are deleted.
        CompletableFuture.runAsync(() -> {
            logger.log(Level.INFO, "------------- Async thread starts --------------------");
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:ciDetails: " + ciDetails);
            APMHelpDeskUtil.syncCIsDuringHDDown(ciDetails);
            APMHelpDeskUtil.syncCIsDuringHDDown(ciUpdateDetails, true);
            logger.log(Level.INFO, "------------- Async thread ends --------------------");
            APMHDSettingsUtil.deleteSettings(4);
            ciDetails = null;
            APMHDSettingsUtil.deleteSettings(5);
            ciUpdateDetails = null;
        });
        // Resets the retry budget immediately, without waiting for the background sync, so the
        // next MigrationTask starts from zero.
        retries_elapsed = 0;
    }

    public void hdSettingsChanged() {
        this.hdSettingsChanged = true;
    }

    public boolean isHDSettingsChanged() {
        return hdSettingsChanged;
    }

    @Override
    public synchronized void setAdditionalMap(Map<String, String> map) {
        // The incoming map is cast to ConcurrentHashMap, so any other Map implementation throws
        // ClassCastException; the replacement is static and therefore seen by every instance.
        additionalMap = (ConcurrentHashMap) map;
    }

    @Override
    public synchronized Map<String, String> getAdditionalMap() {
        return additionalMap;
    }

    public boolean isProxyRequired(String... hosts) {
        // Returns true as soon as any host needs a proxy; null or no hosts return false.
        boolean isProxyRequired = false;
        if (hosts != null && hosts.length > 0) {
            for (String host : hosts) {
                if (ProxyUtil.isProxyRequired(host)) {
                    isProxyRequired = true;
                    break;
                }
            }
        }
        return isProxyRequired;
    }

    /**
     * Inner class bound to the enclosing mediator, so it shares that instance's retry counter and
     * settings-changed flag. Each run probes one API path and may reschedule itself, switch the
     * configuration file, or stop the monitor task.
     */
    class MigrationTask implements Runnable {

        HdState hdState = HdState.DOWN;
        boolean testForV1 = false;

        public MigrationTask(HdState state) {
            this.hdState = state;
        }

        public MigrationTask(HdState state, boolean testForV1) {
            this.hdState = state;
            this.testForV1 = testForV1;
        }

        int statusCode = 0;

        @Override
        public void run() {
            testAndMigrateApiVersion(hdState);
        }

        /**
         * Compares the version in use with the version the monitor task reported, probes one
         * endpoint, and either confirms v3, retries, or switches versions.
         */
        private void testAndMigrateApiVersion(HdState hdState) {

            int respCode = 0;
            String versionFromTask = additionalMap.get("apiVersion"); //NO I18N
            // The version in use counts as v3 when the integration config says so or when
            // cmdb.xml.path points at the v3 file.
            String version = (SDPIntegConfig.isUseV3Api() || "./conf/CMDB_SDPV3.xml".equals(System.getProperty("cmdb.xml.path"))) ? "v3" : "v1"; //NO I18N
            // When the task reported no version, the version in use is assumed, so both agree.
            if (versionFromTask == null) {
                versionFromTask = version;
            }
            logger.log(Level.INFO, "apiVersion: {0}, taskName: {1}, versionFromTask: {2}, version saved in APM: {3}", new String[]{additionalMap.get("apiVersion"), additionalMap.get("taskName"), versionFromTask, version}); //NO I18N
            // On UP, no probe is needed when v3 is in use and agreed, or when the v3 monitor task
            // reports v3; the flag is stored and the method returns.
            if ((hdState == HdState.UP && ((version.equals("v3") && version.equals(versionFromTask)) || ("SDPV3MonitorTask").equals(additionalMap.get("taskName")) && versionFromTask.equals("v3")))) { //NO I18N
                logger.log(Level.FINE, "[From SDPV3MonitorTask] SDP API Version used is v3 and integration is working fine. No need to make a switch to a lower version.");
                try {
                    DBUtil.insertOrUpdateGlobalConfigValue("sdpApiVersionIsV3", "true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(true);
            Properties sdpConfig = SDPIntegConfig.getInstance().getSDeskInfo();
            String protocol = sdpConfig.getProperty("protocol");
            String hostName = sdpConfig.getProperty("host");
            String portNo = sdpConfig.getProperty("port");
            String migrateToVersion = "";
            Properties proxyprop = ProxyUtil.getProxyProps();
            boolean isProxyReqd = DBUtil.getGlobalConfigValueasBoolean("useproxy");
            // The default probe is the v3 priority endpoint with the API key in the Authtoken
            // header.
            String urlPath = "/api/v3/requests/priority";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authtoken", SDPIntegConfig.getInstance().getSdpRestApiKey());
            urlUtil.setHeaders(headers);

            // On DOWN, when this task is testing v1 or config says v3 while the task reports v1,
            // the probe switches to the v1 admin endpoint with form parameters; the Authtoken
            // header set above stays on the request.
            if ((hdState == HdState.DOWN) && (isTestForV1() || (("v3".equals(version) && "v1".equals(versionFromTask))))) { //NO I18N
                logger.log(Level.INFO, "setting v1 params");
                urlPath = "/sdpapi/admin/priority";
                HashMap<String, String> inputParams = new HashMap<String, String>();
                inputParams.put("TECHNICIAN_KEY", SDPIntegConfig.getInstance().getSdpRestApiKey());
                inputParams.put("format", "xml");
                inputParams.put("OPERATION_NAME", "GET_ALL");
                urlUtil.setFormSubmissionData("GET", inputParams);
            }
            // HTTPS is used whenever the configured protocol string contains "https".
            boolean isSslEnabled = protocol != null && protocol.indexOf("https") != -1;
            logger.log(Level.INFO, "requestURL - "  + urlPath);
            // A non-numeric port throws NumberFormatException out of run().
            HashMap<String, Object> responseMap = urlUtil.getData(hostName, Integer.parseInt(portNo), isSslEnabled, "", "", urlPath, isProxyReqd, proxyprop);

            respCode = Integer.parseInt((String) responseMap.get("responsecode"));
            logger.log(Level.INFO, "respCode : {0}, response: {1}", new String[]{"" + respCode, responseMap.toString()});

            String status = null;
            // If the JSON cannot be parsed, status stays null, statusCode stays "4000" and message
            // null, so the decision below comes out "v3".
            String statusCode = "4000";
            String message = null;
            int retriesValue = getRetries_elapsed();
            logger.log(Level.INFO, "retries_elapsed {0}", retriesValue);
            boolean stopMonitorTask = false;
            if (respCode == 200) {
                try {
                    String reponse = (String) responseMap.get("htmlresponse");
                    // The v3 reply is expected to carry response_status; when it has messages, the
                    // code and text come from the first message.
                    JSONObject resp = new JSONObject(reponse);
                    logger.log(Level.INFO, "response object: " + resp.toString()); //NO I18N
                    JSONObject responseObj = resp.getJSONObject("response_status");
                    status = responseObj.getString("status");
                    if (responseObj.has("messages")) {
                        JSONObject messageObj = responseObj.getJSONArray("messages").getJSONObject(0);
                        statusCode = messageObj.getString("status_code");
                        message = messageObj.getString("message");
                    } else {
                        statusCode = responseObj.getString("status_code");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A 200 response leads to v1 when status is "failed", the code is "400", or the
                // message starts with "URL is invalid", and to v3 otherwise. Example: status
                // "failed" gives "v1".
                migrateToVersion = "failed".equalsIgnoreCase(status) || "400".equals(statusCode) || (message != null && message.startsWith("URL is invalid")) ? "v1" : "v3"; //NO I18N
                stopMonitorTask = true;
                // The v3 flag is written only when it was not already set and v3 was chosen.
                if(!DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3") && "v3".equals(migrateToVersion)) { //NO I18N
                    logger.log(Level.FINE, "[After checking v3 API] SDP API Version used is v3 and integration is working fine. No need to make a switch to a lower version.");
                    try {
                        DBUtil.insertOrUpdateGlobalConfigValue("sdpApiVersionIsV3", "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (respCode > 200) {
                // Evaluates to true only for 404: every other code makes "respCode != 404" true
                // and yields false. Example: 404 gives true, 500 gives false.
                boolean testForV1 = (respCode == 613 || respCode == 500 || respCode != 404) ? false : true;
                logger.log(Level.INFO, "Before testAndMigrateApiVersion - testForV1 {0}", testForV1);
                // v1 is decided here only when this task was already testing v1 and both versions
                // are v1; otherwise the decision stays empty.
                migrateToVersion = (this.testForV1 && (version).equals(versionFromTask) && (version).equals("v1")) ? "v1" : migrateToVersion; //NO I18N
                try {
                    retriesValue = incrementAndGetRetries();
                    // While the count is within the limit and this task is not already testing v1,
                    // the same task is rescheduled 30 seconds later. Its testForV1 flag is first
                    // set from the response code, so after a 404 the next DOWN run probes the v1
                    // endpoint. Example: the first failure makes the count 1 and reschedules.
                    if (retriesValue <= retries && !this.testForV1) {
                        logger.log(Level.INFO, "Start MigrateSDPV3Task in scheduler with retry: {0}", retriesValue);
                        Scheduler schedule = Scheduler.getScheduler("MigrateSDPV3Task");
                        setTestForV1(testForV1);
                        schedule.scheduleTask(this, System.currentTimeMillis() + (30 * 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The XML path is switched only on a 200 response or after the retries are used up, and
            // only to a version that was decided; an empty migrateToVersion keeps the configuration.
            if (!migrateToVersion.isEmpty() && !migrateToVersion.equals(version) && (retriesValue > retries || respCode == 200)) {
                changeXmlPath(migrateToVersion);
            }

            // The monitor job named by "taskName" is stopped only after a 200 response; a failure
            // to stop is logged.
            if (stopMonitorTask) {
                try {
                    CMDBActivityManager.stopJob(additionalMap.get("taskName")); //NO I18N
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Monitor task {0} could not be stopped - ", new String[]{additionalMap.get("taskName")});//NO I18N
                }
            }

        }

        private boolean isTestForV1() {
            return testForV1;
        }

        private void setTestForV1(boolean testForV1) {
            this.testForV1 = testForV1;
        }

        /**
         * Any value other than "v1" is treated as v3. Each branch updates the system property,
         * marks the settings as changed, persists the path in server config and updates the
         * integration's v3 flag.
         */
        private void changeXmlPath(String migrateToVersion) {
            if ("v1".equals(migrateToVersion)) { //NO I18N
                System.setProperty("cmdb.xml.path", "./conf/CMDB.xml"); //NO I18N
                logger.log(Level.FINE, "SDP API changed to V1 - cmdb.xml.path: {0}", System.getProperty("cmdb.xml.path")); //NO I18N
                hdSettingsChanged();
                DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB.xml", 1);
                SDPIntegConfig.setUseV3Api(false);
            } else {
                System.setProperty("cmdb.xml.path", "./conf/CMDB_SDPV3.xml"); //NO I18N
                logger.log(Level.FINE, "SDP API changed to V3 - cmdb.xml.path: {0}", System.getProperty("cmdb.xml.path")); //NO I18N
                hdSettingsChanged();
                DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB_SDPV3.xml", 1);
                SDPIntegConfig.setUseV3Api(true);
            }
        }

        /**
         * These methods synchronize on the task object, not on the mediator, so different tasks
         * use different locks; the counter field itself is volatile.
         */
        public synchronized int getRetries_elapsed() {
            return retries_elapsed;
        }

        public synchronized void setRetries_elapsed(int retries_elapsed) {
            DefaultAPMMediator.this.retries_elapsed = retries_elapsed;
        }

        /**
         * Increments, writes the same value back through the setter and returns it; from 3 the
         * result is 4.
         */
        public synchronized int incrementAndGetRetries() {
            DefaultAPMMediator.this.retries_elapsed++;
            setRetries_elapsed(DefaultAPMMediator.this.retries_elapsed);
            return DefaultAPMMediator.this.retries_elapsed;
        }

    }

    /**
     * Intermediate result of collectGroupedRelationships that buildCIRelationships reads. childMap
     * maps the current resource ID to the child IDs of its new pairs.
     */
    class GroupedRelationships {
        // Map of resource IDs to their related destination IDs
        Map<Long, List<Long>> childMap = new HashMap<>();
        /**
         * Maps each new parent's resource ID to a list holding the current resource ID.
         */
        Map<Long, List<Long>> parentMap = new HashMap<>();
        /**
         * Maps each "min-max" pair key to the inverse relationship display name recorded for that
         * pair.
         */
        Map<String, String> relationshipTypes = new HashMap<>();
    }
}
