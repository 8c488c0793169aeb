package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.cmdb.cisync.SDPMSP.SDPMSPCloudCISyncHandler;
import com.me.helpdesk.object.CISettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Observer for monitor group events that forwards MG deletions and edits to CI sync, for SDP REST
 * API and MSP cloud integrations, whichever have CI sync enabled.
 */
public class CMDBMGListener implements Observer {
	@Override
	public void update(Observable o, Object arg) {
		try {
			if (FreeEditionCheckUtil.isFreeEdition()) {
	            AMLog.logCiSync("CMDBMGListener :: CI Sync skipped: not supported in the Free Edition.");
	            return;
	        }

			Hashtable evtProperties = (Hashtable) arg;
			String eventType = (String) evtProperties.get("EventType");
			// Both flags can be true at once, so each integration is handled independently below
			// rather than as alternatives.
			boolean isSDPRestAPIwithCMDBEnabled = SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled() && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();
			boolean isMspCloudWithCMDBEnabled = SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured() && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();

			if (isSDPRestAPIwithCMDBEnabled || isMspCloudWithCMDBEnabled) {
				// The null check covers only this branch; a null EventType reaches the UPDATED
				// test and throws, which the outer catch prints.
				if (eventType != null && eventType.equalsIgnoreCase("DELETED")) {
					String[] mgNames = (String[]) (evtProperties.get("CINames"));
					String[] mgIds = (String[]) (evtProperties.get("MGIDs"));
					if (isSDPRestAPIwithCMDBEnabled) {
						if (APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) { // Check the CMDB setting for whether
																						// CI is to be deleted.
							for (int i = 0; i < mgNames.length; i++) {
								DBUtil.deleteCIUsingScheduler(Integer.parseInt(mgIds[i]), "HAI");
							}
						}
					}
					if (isMspCloudWithCMDBEnabled) {
						// Clean up deleted MGs from customer mapping before scheduling sync
						cleanupDeletedMGsFromMapping(mgIds);
						SDPMSPCloudCISyncHandler.scheduleSmartSync();
					}
				} else if (eventType.equalsIgnoreCase("UPDATED") || eventType.equalsIgnoreCase("Modified")) {
					String mgId = (String) (evtProperties.get("MGID"));
					ArrayList<String> mgIdList = new ArrayList<>();
					if (evtProperties.get("subGrpMGID") != null) {
						String subGrpMgId = (String) evtProperties.get("subGrpMGID");
						mgIdList.add(subGrpMgId);
					}
					// The sub group id, when present, goes first, followed by the edited group's
					// own id.
					mgIdList.add(mgId);
					if (isSDPRestAPIwithCMDBEnabled) {
						DBUtil.updateCIUsingScheduler(mgIdList);
					}
					if (isMspCloudWithCMDBEnabled) {
						// Use the resource ids carried by the event payload (ADDED_RESIDS/REMOVED_RESIDS);
						// fall back to the MG's member resources when none are present.
						List<Long> targetedIds = collectTargetedResIds(evtProperties);
						if (!targetedIds.isEmpty()) {
							SDPMSPCloudCISyncHandler.enqueueResourcesForSync(targetedIds);
						} else {
							// Enqueue the MG's member resources; if the MG is empty, schedule a smart sync instead.
							List<Long> memberResIds = fetchDirectMemberResourceIds(mgIdList);
							// An MG with no member resources gives nothing to enqueue, so a
							// broader smart sync is scheduled instead.
							if (!memberResIds.isEmpty()) {
								SDPMSPCloudCISyncHandler.enqueueResourcesForSync(memberResIds);
							} else {
								SDPMSPCloudCISyncHandler.scheduleSmartSync();
							}
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes deleted Monitor Group IDs from the customer-to-MG mapping
	 * and persists the updated mapping to the database
	 */
	private void cleanupDeletedMGsFromMapping(String[] deletedMgIds) {
		try {
			CISettings ciSettings = APMHDSettingsUtil.getCiSettingsCache();
			if (ciSettings == null) {
				return;
			}
			
			Map<String, List<String>> originalMapping = ciSettings.getMonitorGroupToCustomerMapping();
			if (originalMapping == null || originalMapping.isEmpty()) {
				return;
			}
			
			// Work on a copy so the original mapping lists are not modified in place.
			Map<String, List<String>> mgMapping = new HashMap<>();
			for (Map.Entry<String, List<String>> entry : originalMapping.entrySet()) {
				mgMapping.put(entry.getKey(), new ArrayList<>(entry.getValue()));
			}
			
			// Remove each deleted MG ID from the mapping
			boolean changed = false;
			// A deleted id is removed from every customer that lists it, not only the first one;
			// customers left with no groups are dropped through the iterator so the map is not
			// modified while being iterated.
			for (String deletedId : deletedMgIds) {
				Iterator<Map.Entry<String, List<String>>> iter = mgMapping.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<String>> entry = iter.next();
					List<String> mgIds = entry.getValue();
					if (mgIds != null && mgIds.remove(deletedId)) {
						changed = true;
						AMLog.logCiSync("CMDBMGListener :: Removed deleted MG " + deletedId + 
								" from customer " + entry.getKey() + " mapping");
						
						// Remove customer entry if it has no more MG mappings
						if (mgIds.isEmpty()) {
							iter.remove();
							AMLog.logCiSync("CMDBMGListener :: Customer " + entry.getKey() + 
									" has no more MGs mapped, removing entry");
						}
					}
				}
			}
			
			// Persisting only when something was removed avoids writing unchanged settings on
			// every deletion event.
			if (changed) {
				// Persist the updated mapping
				ciSettings.setMonitorGroupToCustomerMapping(mgMapping);
				APMHDSettingsUtil.persistCIsettings(ciSettings);
				AMLog.logCiSync("CMDBMGListener :: Persisted updated customer-to-MG mapping after MG deletion");
			}
		} catch (Exception e) {
			AMLog.logCiSync("CMDBMGListener :: Exception cleaning up deleted MGs from mapping: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Merges ADDED_RESIDS and REMOVED_RESIDS from the MG-edit event payload into a single
	 * List&lt;Long&gt;.
	 *
	 * Returns an empty list when neither key is present. Non-numeric resIds are logged and skipped.
	 */
	private List<Long> collectTargetedResIds(Hashtable evtProperties) {
		List<Long> ids = new ArrayList<>();
		if (evtProperties == null) {
			return ids;
		}
		// Added and removed ids are merged with no de-duplication; an id present in both arrays
		// appears twice.
		String[][] sources = new String[][] {
			(String[]) evtProperties.get("ADDED_RESIDS"),
			(String[]) evtProperties.get("REMOVED_RESIDS")
		};
		for (String[] src : sources) {
			if (src == null) {
				continue;
			}
			for (String raw : src) {
				if (raw == null || raw.isEmpty()) {
					continue;
				}
				try {
					// Values are trimmed before parsing, so " 123 " is accepted; a whitespace-only
					// string is not empty, so it reaches the parse, fails and is logged.
					ids.add(Long.parseLong(raw.trim()));
				} catch (NumberFormatException nfe) {
					AMLog.logCiSync("CMDBMGListener :: Skipping non-numeric targeted resId: " + raw);
				}
			}
		}
		return ids;
	}

	/**
	 * Fetches the member resourceIds of the given Monitor Groups via
	 * DBUtil.getChildMonitors and converts them to List&lt;Long&gt;. Used as a fallback for
	 * MG edit events that do not carry an explicit ADDED_RESIDS/REMOVED_RESIDS diff.
	 * Non-numeric ids are logged and skipped.
	 */
	private List<Long> fetchDirectMemberResourceIds(List<String> mgIdList) {
		List<Long> resIds = new ArrayList<>();
		try {
			// Any exception here yields whatever ids were collected so far, possibly an empty
			// list, which the caller treats as "schedule a smart sync".
			Vector<String> parentVec = new Vector<>(mgIdList);
			Vector<String> children = DBUtil.getChildMonitors(parentVec, true);
			if (children == null || children.isEmpty()) {
				return resIds;
			}
			for (String childId : children) {
				try {
					resIds.add(Long.parseLong(childId));
				} catch (NumberFormatException nfe) {
					AMLog.logCiSync("CMDBMGListener :: Skipping non-numeric child id: " + childId);
				}
			}
		} catch (Exception e) {
			AMLog.logCiSync("CMDBMGListener :: Exception fetching member resource IDs: " + e.getMessage());
		}
		return resIds;
	}

}
