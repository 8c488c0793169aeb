package com.me.apm.cmdb.cisync.relationship;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.cmdb.cisync.CIRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.parser.HelpDeskConfParser;

import java.util.List;
import java.util.Set;

/**
 * Pushes the CI relationships of the synced resources to ServiceDesk Plus (on premise), one
 * resource at a time, through the help desk's mediator, using a single shared instance.
 */
public class SDPOPRelationshipSyncHandler extends CIRelationshipSyncHandler {

	/**
	 * One eagerly built instance, so the in-progress check guards every caller that goes through
	 * getInstance.
	 */
	private static final SDPOPRelationshipSyncHandler INSTANCE = new SDPOPRelationshipSyncHandler();
	private static final long RELATIONSHIP_SYNC_DELAY_MS = 1000;

	private SDPOPRelationshipSyncHandler() {
	}

	public static SDPOPRelationshipSyncHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public void pushRelationships() {
		// Skipped while CI sync is off, while a run is going, or during a full resync.
		if (!APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() || isSyncInProgress() || CISyncHandler.SYNC_MODE.FULL == CMDBResyncThread.getInstance().getCurrentSyncMode()) {
			return;
		}
		try {
			// Set only after the guards pass. The finally block clears it even when the run fails.
			setSyncStatus(SyncStatus.IN_PROGRESS);
			// Read once at the start, so resources that become eligible mid-run wait for the next
			// run. An empty set only logs success.
			Set<Long> resourceIds = RelationshipSyncUtil.getResourceIdsForRelationshipSync();
			Mediator mediator = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator();
			// A failure on one resource or relationship is logged and the loop goes on. An
			// interrupted sleep ends the whole run.
			for (Long resourceId : resourceIds) {
				try {
					// The on-premise mediator reads RESOURCEID as an Integer.
					ConfigurationItem mockCI = new ConfigurationItem(null, null, null);
					// intValue keeps only the low 32 bits, so ids hold only up to 2147483647;
					// 2147483648 becomes -2147483648.
					mockCI.setAttribute("RESOURCEID", resourceId.intValue());
					List<CIRelationShip> relationships = mediator.getRelationShips(mockCI);
					for (CIRelationShip relationship : relationships) {
						try {
							// Only delete removes; any other operation, including null, is added.
							if (relationship.getOperation() == HelpDeskConstants.Operation.delete) {
								HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationship);
							} else {
								HelpDeskConfParser.getHelpDesk().addCIRelationShip(relationship);
							}
						} catch (Exception e) {
							AMLog.logCiSync("SDPOPRelationshipSyncHandler.pushRelationships() | Exception processing relationship for resourceId " + resourceId + ": " + e.getMessage());
						}
					}
				} catch (Exception e) {
					AMLog.logCiSync("SDPOPRelationshipSyncHandler.pushRelationships() | Exception building relationships for resourceId " + resourceId + ": " + e.getMessage());
				}
				// One second after every resource, so 120 resources take at least two minutes.
				Thread.sleep(RELATIONSHIP_SYNC_DELAY_MS);
			}
			AMLog.logCiSync("SDPOPRelationshipSyncHandler.pushRelationships() | Successfully pushed relationships");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("SDPOPRelationshipSyncHandler.pushRelationships() | Exception occurred while pushing relationships: " + e.getMessage());
		} finally {
			setSyncStatus(SyncStatus.NOT_RUNNING);
		}
	}
}
