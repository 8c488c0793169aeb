/*
 * Connects the monitoring product to ServiceDesk Plus Cloud as a help-desk mediator. It builds
 * connection settings from the stored integration properties and serves cached ticket and CI
 * settings. When the help desk goes down it saves pending alerts and CI changes, and when the help
 * desk comes back it replays them. Its main job is getRelationShips: it reads a resource's
 * neighbours from the relationship service, turns neighbours not yet covered into add operations
 * using CMDB CI ids and types from the database, then compares stored CMDB relationships against
 * that result to delete the stale ones. Resource pairs are matched through order-independent keys,
 * so a relationship reached from either end counts once.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.me.apm.cmdb.cisync.TypeUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.parser.HelpDeskConfParser;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.joor.Reflect;

public class SDPODAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

	/**
	 * Set by hdSettingsChanged and read by isHDSettingsChanged; nothing in this class sets it back
	 * to false.
	 */
	private boolean hdSettingsChanged;
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("CMDB");

	public SDPODAPMMediator(HandlerConf handlerConf) {
		super(handlerConf, null);
	}
	public SDPODAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
		super(handlerConf, hdFactory);
	}

	@Override
	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		Properties prop = SDPODIntegConfig.getInstance().getSdpOdConfig();

		SDPODConnectionSettings helpDeskConnectionSettings = null;

		String url = prop.getProperty("url");
		boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
		// Boolean.valueOf on a missing property gives false, so without an isOAuth entry the
		// technician-key constructor is used.
		if(isOAuth) {
			helpDeskConnectionSettings = new SDPODConnectionSettings(url, prop.getProperty("accessToken"), true);
		} else { //TechnicianFlow
			helpDeskConnectionSettings = new SDPODConnectionSettings(url, prop.getProperty("technKey"));
		}

		String instance = url.substring(url.indexOf("://") + 3);
		if(url.indexOf("/app") != -1) {
			instance = url.substring(url.indexOf("://") + 3, url.indexOf("/app"));
		}
		String fqdnHostName = instance;
		// If name resolution fails the exception is printed and the raw host is kept, so the proxy
		// check below still has a name to test.
		try {
			fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		// Proxy properties are applied when either the configured host or its canonical name needs
		// a proxy.
		if(ProxyUtil.isProxyRequired(instance) || ProxyUtil.isProxyRequired(fqdnHostName)){
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			helpDeskConnectionSettings.setProxyProperties(true,proxyprop);
		}
		helpDeskConnectionSettings.setApmVersion(AppManagerUtil.getAPMBuildNumber());
		return helpDeskConnectionSettings;
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}

	@Override
	public void hdDown() {
		ActionsUtil.pushCriticalHelpDeskNotification("ServiceDesk Plus Cloud");
		TicketSettings ticketSettings = this.getTicketSettings();
		// Pending alerts are saved only when ticketing is enabled, and CI details and update times
		// only when CI sync is enabled; hdUp reads them back.
		if(ticketSettings.isTicketingEnabled()) {
			APMHDSettingsUtil.persistAlertDetails();
			AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE " + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
		}

		if(this.getCISettings().iscISyncEnabled()) {
			Map<Integer, List<String>> ciDetails = APMHDSettingsUtil.persistCIDetails();
			AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE: ciDetails: " + ciDetails);
			Map<Integer, List<String>> ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
			AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE: ciUpdateDetails: " + ciUpdateDetails);
		}
	}

	@Override
	public void hdUp() {
		// The alerts are read first and tickets are raised from them before setting 3 is deleted,
		// so the saved alerts are used before they are removed.
		Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		AMLog.debug("CMDB NOTIFICATION:SDPOD IS REACHABLE " + alertDetails);
		ActionsUtil.pushClearHelpDeskNotification("ServiceDesk Plus Cloud");
		APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
		APMHDSettingsUtil.deleteSettings(3);

		// CI replay runs off the calling thread and nothing waits on the future, so hdUp returns
		// before syncing ends and any exception from the task stays in the future; settings 4 and
		// 5 are deleted only after both syncs return.
		CompletableFuture.runAsync(() -> {
			AMLog.debug("------------- Async thread starts --------------------");
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIDetailsDuringHDDown());
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown(),true);
			AMLog.debug("------------- Async thread ends --------------------");
			APMHDSettingsUtil.deleteSettings(4);
			APMHDSettingsUtil.deleteSettings(5);
		});
	}

	@Override
	public void hdSettingsChanged() {
		this.hdSettingsChanged = true;
	}

	public boolean isHDSettingsChanged() {
		return hdSettingsChanged;
	}

	public boolean isAllowed(ConfigurationItemComposite arg0) {
		return false;
	}

	@Override
	public com.me.helpdesk.object.CISettings getCISettings() {
		return APMHDSettingsUtil.getCiSettingsCache();
	}

	@Override
	public com.me.helpdesk.object.ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComp) {
		return TypeUtil.getConfigurationItemType(ciComp.getCiType());
	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite arg0) {
		return null;
	}

	@Override
	public com.me.helpdesk.object.ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType arg0) {
		return null;
	}

	@Override
    public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
	    List<CIRelationShip> toReturn = new ArrayList<>();
	    try {
	        if (ci != null) {
	            // The attribute is cast to a primitive long, so a missing or non-Long value throws
	            // here and the outer catch returns the empty list.
	            long resourceId = (long) ci.getAttribute("RESOURCEID");
	            // The relationship service is reached by reflection through getInstance and
	            // getRdbService; a null service means no relationships are produced.
	            RDBService rdbService = Reflect.on("com.me.apm.tpiservice.RDBHandler").call("getInstance").call("getRdbService").<RDBService>get();
				if (rdbService != null) {
					ElementNode node = rdbService.getRelationshipsForNode(String.valueOf(resourceId), RDBConstants.ITOMApplication.APM, 1);
					Set<Long> nodeResourceIds = getAllResourceIds(node);
					List<CIRelationShip> relationshipsToAdd = new ArrayList<>();

					// These are the MO ids of the returned node itself; with none, no add
					// operations are built, and the stale check below compares against an empty
					// result, so every stored relationship of the resource counts as stale.
					if (!nodeResourceIds.isEmpty()) {
						// toReturn is still empty here, so buildExistingPairs finds no pairs and
						// every neighbour with CMDB details is proposed.
						relationshipsToAdd = prepareExtraRelationships(resourceId, ci, node, toReturn);
					}
					toReturn.addAll(relationshipsToAdd);
					try {
						// Stale relationships are the stored CMDB rows touching this resource
						// whose CI pair is missing from the add operations just built.
						List<CMDBRelationship> staleRelationships = prepareRelationshipsForDeletion(resourceId, toReturn);
						for (CMDBRelationship staleRel : staleRelationships) {
							// Relationships created by this integration become delete operations
							// returned to the caller; any other stale row is removed directly
							// through the console CMDB DAO.
							if (staleRel.createdByApm) {
								// The delete is keyed by the source resource id and the ITSM
								// relationship id, and names the destination CI with its CI id as
								// the related entry.
								CIRelationShip cir = new CIRelationShip(String.valueOf(staleRel.sourceResourceId), staleRel.itsmRelationshipId, HelpDeskConstants.Operation.delete);
								cir.setCiID(staleRel.sourceCIId);
								Map<String, String> additionalAttributes = new HashMap<>();
								additionalAttributes.put("CIID", staleRel.destCIId);
								RelatedCIs relatedCIs = new RelatedCIs(null);
								relatedCIs.addRelatedCI(staleRel.destCIName, additionalAttributes);
								cir.setRelatedCIs(relatedCIs.getCiType(), relatedCIs);
								Map<String, String> ciProps = APMHelpDeskUtil.getCIMandatoryFields(staleRel.sourceResourceId.intValue());
								// A delete is dropped when the source resource lacks a monitor
								// type or subgroup, because its CITYPE is derived from those two
								// values.
								if (ciProps.isEmpty() || ciProps.get("MONITORTYPE") == null || ciProps.get("SUBGROUP") == null) {
									continue;
								}
								cir.setAttribute("CITYPE", getSdpodCIType(ciProps.get("MONITORTYPE"),ciProps.get("SUBGROUP")));
								toReturn.add(cir);
							} else {
								HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getConsoleCMDBDAO().deleteRelationship(staleRel.sourceCIId, staleRel.destCIId);
							}
						}
					} catch (Exception e) {
						// A failure during the stale check is logged, and the add operations
						// already in toReturn are still returned.
						logger.log(Level.WARNING, "Exception while preparing relationships for deletion: {0}", e);
					}
				}
	        }
	    } catch (Exception e) {
	        logger.log(Level.WARNING, "Exception while getting relationships from APM: {0}", e);
	    }
	    return toReturn;
	}

	@Override
    public void setAdditionalMap(Map<String, String> map) {
	}

	@Override
    public Map<String, String> getAdditionalMap() {
	    return null;
	}

	/**
	 * Returns true as soon as one host needs a proxy; null or no hosts give false.
	 */
	public boolean isProxyRequired(String... hosts){
		boolean isProxyRequired = false;
		if(hosts != null && hosts.length > 0){
			for(String host : hosts){
				if (ProxyUtil.isProxyRequired(host)){
					isProxyRequired = true;
					break;
				}
			}
		}
		return isProxyRequired;
	}

	/**
	 * Parses each MO id of the node into a Long; duplicate ids collapse in the set, and a null
	 * node gives an empty set.
	 */
	private Set<Long> getAllResourceIds(ElementNode node) {
	    Set<Long> ids = new HashSet<>();
	    if (node != null) {
	        node.getMOIDs().forEach(mo -> ids.add(AMSecurityUtil.parseLong(mo.getMoID())));
	    }
	    return ids;
	}

	/**
	 * Collects an unordered pair key for each primary resource and each related CI's RESOURCEID.
	 * Relationships without a primary id, related entries without a RESOURCEID, and non-numeric
	 * ids are skipped; the non-numeric ones are also logged.
	 */
	private Set<String> buildExistingPairs(List<CIRelationShip> existingCIRels) {
	    Set<String> existingPairs = new HashSet<>();
	    if (existingCIRels == null || existingCIRels.isEmpty()) {
	        return existingPairs;
	    }
	    for (CIRelationShip ciRel : existingCIRels) {
	        Long primaryId = ciRel.getResourceID();
	        if (primaryId == null) {
	            logger.log(Level.WARNING, "CIRelationShip missing primary resource ID: {0}", ciRel);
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
	                if (relatedResourceId == null) {
	                    continue;
	                }
	                try {
	                    Long relatedId = Long.valueOf(relatedResourceId);
	                    String key = createPairKey(primaryId, relatedId);
	                    existingPairs.add(key);
	                } catch (NumberFormatException e) {
	                	e.printStackTrace();
	                    logger.log(Level.WARNING, "Invalid resource ID in related CI attributes: {0}", relatedResourceId);
	                }
	            }
	        }
	    }
	    return existingPairs;
	}

	/**
	 * Orders the two ids numerically so both directions give one key; for example 42 and 7 give
	 * "7-42".
	 */
	private String createPairKey(Long id1, Long id2) {
	    long min = Math.min(id1, id2);
	    long max = Math.max(id1, id2);
	    return min + "-" + max;
	}

	/**
	 * Finds neighbour pairs not already in existingCIRels, looks up the details of every id
	 * involved in one query, and turns the pairs into add operations.
	 */
	public List<CIRelationShip> prepareExtraRelationships(Long resourceId, ConfigurationItem ci, ElementNode elementNode,
	        List<CIRelationShip> existingCIRels) {
	    // buildExistingPairs returns a new set, which collectGroupedRelationships then extends, so
	    // the caller's list is left unchanged.
	    Set<String> existingPairs = buildExistingPairs(existingCIRels);
	    GroupedRelationships grouped = collectGroupedRelationships(resourceId, elementNode, existingPairs);
	    // The ids from both map sides are joined, so the current resource, which is the childMap
	    // key and every parentMap value, is looked up along with its neighbours.
	    Set<Long> allIds = new HashSet<>();
	    allIds.addAll(grouped.childMap.keySet());
	    allIds.addAll(grouped.parentMap.keySet());
	    allIds.addAll(flatten(grouped.childMap.values()));
	    allIds.addAll(flatten(grouped.parentMap.values()));

	    Map<Long, Map<String, String>> resourceInfo = getResourceDetails(resourceId, ci, allIds);
	    return buildCIRelationships(grouped, resourceInfo);
	}

	/**
	 * Turns the grouped pairs into add operations, one per parent ID (and, on the child side, per
	 * relationship type), with the related CIs bucketed by CI type. Parents or related resources
	 * that have no details, usually because they
	 * have no CMDB CI, are left out. A parent is still emitted when all of its related entries
	 * were skipped, because the emptiness check looks at the raw ID list.
	 */
	private List<CIRelationShip> buildCIRelationships(GroupedRelationships grouped, Map<Long, Map<String, String>> resourceInfo) {
	    List<CIRelationShip> result = new ArrayList<>();

	    for (Map.Entry<Long, List<Long>> entry : grouped.childMap.entrySet()) {
	        Long parentId = entry.getKey();
	        Map<String, String> parentData = resourceInfo.get(parentId);
	        if (parentData == null) continue; // skip if parent not found

	        CIRelationShip rel = new CIRelationShip(String.valueOf(parentId), null, HelpDeskConstants.Operation.add);
	        rel.setResourceID(parentId);
	        rel.setCiID(parentData.get("CIID"));

	        Map<String, CIRelationShip> relsByType = new HashMap<>();

	        // All children relationships
	        for (Long childId : entry.getValue()) {
	            Map<String, String> childData = resourceInfo.get(childId);
	            if (childData == null) continue; // skip if child not found

	            String key = createPairKey(parentId, childId);
	            // Children are grouped by relationship type, so each type gets its own
	            // relationship; the first type found uses the relationship created above.
	            String relType = grouped.relationshipTypes.get(key);
	            relType = RelationshipTypeMapper.getInstance().getITSMRelationshipName(relType);
	            // collectGroupedRelationships stored each type as seen from the smaller id of the
	            // pair; when the parent is the larger id (the key does not start with it), the
	            // type is switched to its inverse by display name.
	            relType = key.startsWith(parentId + "-") ? relType : RDBConstants.ITOMRelationshipType.fromDisplayName(relType).getInverseRelationship().getDisplayName();
	            CIRelationShip typedRel = relsByType.get(relType);
	            if (typedRel == null) {
	                // Only the first type reuses rel; each further type gets a new relationship
	                // with the same parent id and CI id.
	                typedRel = relsByType.isEmpty() ? rel : new CIRelationShip(String.valueOf(parentId), null, HelpDeskConstants.Operation.add);
	                typedRel.setResourceID(parentId);
	                typedRel.setCiID(parentData.get("CIID"));
	                typedRel.setRelationShiptype(relType);
	                typedRel.setAttribute("inverse_name", RDBConstants.ITOMRelationshipType.fromDisplayName(relType).getInverseRelationship().getDisplayName());
	                typedRel.setAttribute("CITYPE", parentData.get("CITYPE"));
	                relsByType.put(relType, typedRel);
	            }

	            String ciType = childData.get("CITYPE");
	            RelatedCIs relatedCIs = typedRel.getRelatedCIs(ciType);
	            if (relatedCIs == null) {
	                relatedCIs = new RelatedCIs(ciType);
	                typedRel.setRelatedCIs(ciType, relatedCIs);
	            }

	            Map<String, String> additionalAttributes = new HashMap<>();
	            additionalAttributes.put("CIID", childData.get("CIID"));
	            additionalAttributes.put("RESOURCEID", String.valueOf(childId));
	            additionalAttributes.put("CITYPE", childData.get("CITYPE"));

	            relatedCIs.addRelatedCI(String.valueOf(childId), additionalAttributes);
	            // Rewritten for every child, so it ends as the parent CIID joined to the last
	            // added child's CIID, for example "p_c" when c is added last.
	            typedRel.setAttribute("JSON_NAME", parentData.get("CIID") + "_" + childData.get("CIID"));
	        }

	        if (!entry.getValue().isEmpty()) {
	            result.add(rel);
	        }
	        // rel was added just above when the raw list is non-empty, so it is filtered out here
	        // to avoid adding it twice.
	        relsByType.values().stream().filter(r -> r != rel).forEach(result::add);
	    }

	    // Each parentMap list holds only the current resource, and only once, because
	    // collectGroupedRelationships records a pair key as soon as it groups that pair.
	    for (Map.Entry<Long, List<Long>> entry : grouped.parentMap.entrySet()) {
	        Long parentId = entry.getKey();
	        Map<String, String> parentData = resourceInfo.get(parentId);
	        if (parentData == null) continue; // skip if parent not found

	        CIRelationShip rel = new CIRelationShip(String.valueOf(parentId), null, HelpDeskConstants.Operation.add);
	        rel.setResourceID(parentId);
	        rel.setCiID(parentData.get("CIID"));
	        rel.setAttribute("CITYPE", parentData.get("CITYPE"));

	        for (Long currentId : entry.getValue()) {
	            Map<String, String> currentData = resourceInfo.get(currentId);
	            if (currentData == null) continue; // skip if current node not found

	            String key = createPairKey(parentId, currentId);
	            // The type is set from the first usable entry and kept for the rest of the list,
	            // using the same switch to the inverse as the child loop.
	            if (rel.getRelationShiptype() == null) {
	                String relType = grouped.relationshipTypes.get(key);
	                relType = RelationshipTypeMapper.getInstance().getITSMRelationshipName(relType);
	                relType = key.startsWith(parentId + "-") ? relType : RDBConstants.ITOMRelationshipType.fromDisplayName(relType).getInverseRelationship().getDisplayName();
					rel.setRelationShiptype(relType);
	                rel.setAttribute("inverse_name", RDBConstants.ITOMRelationshipType.fromDisplayName(relType).getInverseRelationship().getDisplayName());
	            }

	            String ciType = currentData.get("CITYPE");
	            RelatedCIs relatedCIs = rel.getRelatedCIs(ciType);
	            if (relatedCIs == null) {
	                relatedCIs = new RelatedCIs(ciType);
	                rel.setRelatedCIs(ciType, relatedCIs);
	            }

	            Map<String, String> additionalAttributes = new HashMap<>();
	            additionalAttributes.put("CIID", currentData.get("CIID"));
	            additionalAttributes.put("RESOURCEID", String.valueOf(currentId));
	            additionalAttributes.put("CITYPE", currentData.get("CITYPE"));

	            relatedCIs.addRelatedCI(String.valueOf(currentId), additionalAttributes);
	            rel.setAttribute("JSON_NAME", parentData.get("CIID") + "_" + currentData.get("CIID"));
	        }

	        if (!entry.getValue().isEmpty()) {
	            result.add(rel);
	        }
	    }

	    return result;
	}

	/**
	 * Groups the node's direct neighbours into pairs not yet present in existingPairs. childMap
	 * only ever gets currentId as its key, and parentMap only ever gets currentId as a value. The
	 * child loop runs first and records each key, so a resource that is both child and parent is
	 * kept as a child only. Types are stored as seen from the smaller id: for currentId 42 and
	 * child 7 of type T, the key is "7-42", which does not start with "42-", so the inverse of T
	 * is stored.
	 */
	private GroupedRelationships collectGroupedRelationships(Long currentId, ElementNode node, Set<String> existingPairs) {
	    GroupedRelationships grouped = new GroupedRelationships();

	    for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getChildNodes().entrySet()) {
	        ElementNode childNode = entry.getKey();
	        String relType = entry.getValue().getDisplayName();
	        Set<Long> childIds = getAllResourceIds(childNode);
	        for (Long childId : childIds) {
	            String key = createPairKey(currentId, childId);
	            if (!existingPairs.contains(key)) {
	                grouped.childMap.computeIfAbsent(currentId, k -> new ArrayList<>()).add(childId);
	                String pairRelType = key.startsWith(currentId + "-") ? relType : entry.getValue().getInverseRelationship().getDisplayName();
	                grouped.relationshipTypes.put(key, pairRelType);
	                existingPairs.add(key);
	            }
	        }
	    }

	    for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : node.getParentNodes().entrySet()) {
	        ElementNode parentNode = entry.getKey();
	        String relType = entry.getValue().getDisplayName();
	        Set<Long> parentIds = getAllResourceIds(parentNode);
	        for (Long parentId : parentIds) {
	            String key = createPairKey(parentId, currentId);
	            if (!existingPairs.contains(key)) {
	                grouped.parentMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(currentId);
	                String pairRelType = key.startsWith(parentId + "-") ? relType : entry.getValue().getInverseRelationship().getDisplayName();
	                grouped.relationshipTypes.put(key, pairRelType);
	                existingPairs.add(key);
	            }
	        }
	    }
	    return grouped;
	}

	/**
	 * Loads every stored relationship touching the resource, keys the current operations by CI-id
	 * pair, and returns the stored rows whose pair key is absent.
	 */
	public List<CMDBRelationship> prepareRelationshipsForDeletion(long resourceId, List<CIRelationShip> currentRelationships) throws Exception {
		List<CMDBRelationship> dbRelationships = getExistingRelationshipsForResource(resourceId);

		Set<String> currentKeys = getCurrentRelationshipKeys(currentRelationships);

		List<CMDBRelationship> staleRelationships = findStaleRelationships(dbRelationships, currentKeys);

		return staleRelationships;
	}

	/**
	 * Matching relies on CMDBRelationship.getPairKey and normalizeKey building the same string for
	 * a pair.
	 */
	private List<CMDBRelationship> findStaleRelationships(List<CMDBRelationship> dbRelationships, Set<String> currentKeys) {
		return dbRelationships.stream()
				.filter(rel -> !currentKeys.contains(rel.getPairKey()))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the rows where either endpoint's CI belongs to the resource; the WHERE clause on the
	 * joined columns drops rows where neither side matches.
	 */
	private List<CMDBRelationship> getExistingRelationshipsForResource(long resourceId) throws Exception {
		List<CMDBRelationship> relationships = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = null;
			// CI ids are kept as text in the relationship table, so CIID is cast to text before
			// the join; PostgreSQL uses the :: form and other databases use CAST.
			if(DBQueryUtil.isPgsql()) {
				query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
						"srcCI.RESOURCEID AS SOURCE_RESOURCEID, destCI.RESOURCEID AS DEST_RESOURCEID " +
						",srcCI.CINAME AS SOURCE_CINAME, destCI.CINAME AS DEST_CINAME " +
						"FROM AM_CMDB_RELATIONSHIPS rel " +
						"LEFT JOIN AM_CMDB_CI srcCI ON srcCI.CIID::TEXT = rel.SOURCE_CI_ID " +
						"LEFT JOIN AM_CMDB_CI destCI ON destCI.CIID::TEXT = rel.DEST_CI_ID " +
						"WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
			} else {
				query = "SELECT rel.SOURCE_CI_ID, rel.DEST_CI_ID, rel.ITSM_RELATIONSHIP_ID, rel.ITSM_RELATIONSHIP_NAME, rel.CREATED_BY_APM, " +
						"srcCI.RESOURCEID AS SOURCE_RESOURCEID, destCI.RESOURCEID AS DEST_RESOURCEID " +
						",srcCI.CINAME AS SOURCE_CINAME, destCI.CINAME AS DEST_CINAME " +
						"FROM AM_CMDB_RELATIONSHIPS rel " +
						"LEFT JOIN AM_CMDB_CI srcCI ON CAST(srcCI.CIID AS VARCHAR) = rel.SOURCE_CI_ID " +
						"LEFT JOIN AM_CMDB_CI destCI ON CAST(destCI.CIID AS VARCHAR) = rel.DEST_CI_ID " +
						"WHERE (srcCI.RESOURCEID = ? OR destCI.RESOURCEID = ?)";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			ps.setLong(2, resourceId);


			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				CMDBRelationship rel = new CMDBRelationship();
				rel.sourceCIId = rs.getString("SOURCE_CI_ID");
				rel.destCIId = rs.getString("DEST_CI_ID");
				rel.itsmRelationshipId = rs.getString("ITSM_RELATIONSHIP_ID");
				rel.itsmRelationshipName= rs.getString("ITSM_RELATIONSHIP_NAME");
				rel.createdByApm = rs.getBoolean("CREATED_BY_APM");
				// JDBC getLong returns 0 for SQL NULL, so an endpoint with no CI row gets resource
				// id 0 here.
				rel.sourceResourceId = rs.getLong("SOURCE_RESOURCEID");
				rel.destResourceId = rs.getLong("DEST_RESOURCEID");
				rel.sourceCIName = rs.getString("SOURCE_CINAME");
				rel.destCIName = rs.getString("DEST_CINAME");
				relationships.add(rel);
			}

		} finally {
			// The result set and statement are closed even when the query throws; the exception
			// itself still goes to the caller.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return relationships;
	}

	private Set<String> getCurrentRelationshipKeys(List<CIRelationShip> ciRelationships) {
		Set<String> currentKeys = new HashSet<>();
		for (CIRelationShip rel : ciRelationships) {
			// Relationships without a primary CI id add no keys.
			if (rel.getCiID() == null) {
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
	 * Orders the ids as strings, not as numbers, in the same way as getPairKey; for example "9"
	 * and "10" give "10-9", because '1' sorts before '9'.
	 */
	private String normalizeKey(String id1, String id2) {
		return id1.compareTo(id2) < 0 ? id1 + "-" + id2 : id2 + "-" + id1;
	}

	/**
	 * Returns a map from resource id to its name, type, CI type, group, subgroup and CI id. An
	 * empty or null id set skips the query. Errors are logged and yield a partial or empty map,
	 * never an exception.
	 */
	public Map<Long, Map<String, String>> getResourceDetails(Long resourceId, ConfigurationItem ci, Set<Long> resourceIds) {
	    Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
	    if (resourceIds == null || resourceIds.isEmpty()) {
	        return resourceDetails;
	    }
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    try {
	        // One placeholder is generated per id, and the ids are then bound in the set's
	        // iteration order.
	        String placeholders = DBQueryUtil.getInPreparedStmt(resourceIds.size());
	        // For rows of type 'HAI', the TYPE and CITYPE columns come from the monitor group
	        // type, except when ha.TYPE is 0 and GROUPTYPE is 1, which keeps 'HAI'. Every other
	        // row uses its own type and the display name of its resource type.
	        String query = "SELECT mo.RESOURCEID, mo.RESOURCENAME, cmdb.CIID, cmdb.CINAME, mo.DISPLAYNAME, " +
	                "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN 'HAI' ELSE mgt.TYPE END) ELSE mgt.TYPE END) ELSE mo.TYPE END AS TYPE, " +
	                "CASE mo.TYPE WHEN 'HAI' THEN (CASE ha.TYPE WHEN 0 THEN (CASE ha.GROUPTYPE WHEN 1 THEN COALESCE(mrt.DISPLAYNAME, mo.TYPE) ELSE mgt.DISPLAYNAME END) ELSE mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME, mo.TYPE) END AS CITYPE, " +
	                "mrt.RESOURCEGROUP, mrt.SUBGROUP FROM AM_ManagedObject mo " +
	                "LEFT JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = mo.TYPE " +
	                "LEFT JOIN AM_HOLISTICAPPLICATION ha ON ha.HAID = mo.RESOURCEID " +
	                "LEFT JOIN AM_MONITORGROUP_TYPES mgt ON mgt.TYPEID = ha.GROUPTYPE " +
	                "LEFT JOIN AM_CMDB_CI cmdb ON cmdb.RESOURCEID = mo.RESOURCEID " +
	                "WHERE mo.RESOURCEID " + placeholders;
	        ps = AMConnectionPool.getPreparedStatement(query);
	        int index = 1;
	        for (Long id : resourceIds) {
	            ps.setLong(index++, id);
	        }
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            try {
	                Map<String, String> resourceInfo = new HashMap<>();
	                String resId = rs.getString("RESOURCEID");
					String resName = rs.getString("CINAME");
	                String ciId = rs.getString("CIID");
					// Resources without a CMDB CI are left out, except the resource being synced,
					// which takes its CI id and name from the passed CI.
					if (ciId == null || ciId.isEmpty() || "0".equals(ciId)) {
						if (AMSecurityUtil.parseLong(resId) == resourceId) {
							ciId = (String) ci.getAttribute("CIID");
							resName = ci.getCiName();
						} else {
							continue;
						}
	                }
	                String displayName = rs.getString("DISPLAYNAME");
	                String type = rs.getString("TYPE");
	                rs.getString("CITYPE");
					String group = rs.getString("RESOURCEGROUP");
					String subGroup = rs.getString("SUBGROUP");
	                resourceInfo.put("RESOURCEID", resId);
	                // RESOURCENAME holds the CI name, not the monitor's resource name.
	                resourceInfo.put("RESOURCENAME", resName);
	                resourceInfo.put("DISPLAYNAME", displayName);
					resourceInfo.put("TYPE", type);
	                // The CI type stored is the ServiceDesk type name found by getSdpodCIType, and
	                // is null when no mapping row matches.
	                resourceInfo.put("CITYPE", getSdpodCIType(type, subGroup));
					resourceInfo.put("RESOURCEGROUP", group);
					resourceInfo.put("SUBGROUP", subGroup);
					resourceInfo.put("CIID", ciId);

	                // A row that fails to parse is logged and skipped, and the other rows are
	                // still read.
	                resourceDetails.put(Long.parseLong(resId), resourceInfo);
	            } catch (Exception ex) {
	                logger.log(Level.WARNING, "Exception in getResourceDetails inner loop: {0}", ex);
	            }
	        }
	    } catch (Exception e) {
	        logger.log(Level.WARNING, "Exception in getResourceDetails: {0}", e);
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return resourceDetails;
	}

	private Collection<Long> flatten(Collection<List<Long>> lists) {
	    List<Long> flat = new ArrayList<>();
	    for (List<Long> l : lists) flat.addAll(l);
	    return flat;
	}

	/**
	 * Maps a monitor type or subgroup to a CMDB type name. Either value may match either the APM
	 * type column or the display name column.
	 */
	private String getSdpodCIType(String type, String subgroup) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String itsmTypeName = null;
		try {
			String query = "SELECT TYPE_INTERNAL_NAME FROM CMDB_TYPE_DETAILS WHERE APM_TYPE IN (?,?) OR DISPLAY_NAME IN (?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			ps.setString(2, subgroup);
			ps.setString(3, type);
			ps.setString(4, subgroup);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first returned row is used; with no ORDER BY, the row picked among several
			// matches is not fixed. No match or an error returns null.
			if (rs.next()) {
				itsmTypeName = rs.getString("TYPE_INTERNAL_NAME");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in getSdpodCIType while preparing statement: {0}", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return itsmTypeName;
	}

	/**
	 * Holds the pairs found by collectGroupedRelationships: childMap maps the current resource to
	 * its children, parentMap maps each parent to the current resource, and relationshipTypes maps
	 * each pair key to its type.
	 */
	class GroupedRelationships {
	    Map<Long, List<Long>> childMap = new HashMap<>();
	    Map<Long, List<Long>> parentMap = new HashMap<>();
	    Map<String, String> relationshipTypes = new HashMap<>();
	}

	/**
	 * One stored CMDB relationship row with the resource ids and CI names of both endpoints, as
	 * read by getExistingRelationshipsForResource.
	 */
	class CMDBRelationship {
		String sourceCIId;//ci id in cmdb
		String destCIId;
		String itsmRelationshipId;
		String itsmRelationshipName;
	    boolean createdByApm;
	    Long sourceResourceId;
	    Long destResourceId;
		String sourceCIName;
		String destCIName;

		/**
		 * Must produce the same string as normalizeKey for the same two CI ids, or every stored
		 * relationship would look stale.
		 */
		public String getPairKey() {
			return sourceCIId.compareTo(destCIId) < 0 ? sourceCIId + "-" + destCIId : destCIId + "-" + sourceCIId;
		}

		/**
		 * Leaves out the CI names and the relationship name.
		 */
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
}
