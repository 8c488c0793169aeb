/*
 * Pushes CI relationships to the configured help desk one resource at a time, through a single
 * shared instance. pushRelationships does nothing when CI sync is disabled, a sync is already
 * marked in progress, or the resync thread is in FULL mode. Otherwise it marks itself in progress
 * and fetches the resource ids. For each resource it asks the mediator for that resource's
 * relationships and sends each one to the help desk as an add or a delete. A failure on one
 * relationship or one resource is logged and the loop moves on, and the status returns to
 * NOT_RUNNING in every case.
 */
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

public class ServiceNowRelationshipSyncHandler extends CIRelationshipSyncHandler {

	private static final ServiceNowRelationshipSyncHandler INSTANCE = new ServiceNowRelationshipSyncHandler();
	/**
	 * Pause after each resource, so a run over 5 resources spends about 5 seconds sleeping on top
	 * of the help desk calls.
	 */
	private static final long RELATIONSHIP_SYNC_DELAY_MS = 1000;

	private ServiceNowRelationshipSyncHandler() {
	}

	public static ServiceNowRelationshipSyncHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public void pushRelationships() {
		if (!APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() || isSyncInProgress() || CISyncHandler.SYNC_MODE.FULL == CMDBResyncThread.getInstance().getCurrentSyncMode()) {
			return;
		}
		try {
			// Set before the fetch so that the finally block also resets it when no ids come back
			// and the method returns early.
			setSyncStatus(SyncStatus.IN_PROGRESS);
			Set<Long> resourceIds = RelationshipSyncUtil.getResourceIdsForRelationshipSync();
			if (resourceIds == null) {
				return;
			}
			Mediator mediator = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator();
			for (Long resourceId : resourceIds) {
				try {
					// A CI with null constructor arguments whose only content is RESOURCEID; it
					// serves as the lookup key the mediator receives.
					ConfigurationItem mockCI = new ConfigurationItem(null, null, null);
					mockCI.setAttribute("RESOURCEID", resourceId);
					List<CIRelationShip> relationships = mediator.getRelationShips(mockCI);
					for (CIRelationShip relationship : relationships) {
						try {
							// Only the delete operation removes; every other operation, including
							// a null one, is sent as an add.
							if(relationship.getOperation() == HelpDeskConstants.Operation.delete) {
								HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationship);
							}
							else {
								HelpDeskConfParser.getHelpDesk().addCIRelationShip(relationship);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logCiSync("ServiceNowRelationshipSyncHandler.pushRelationships() | Exception processing relationship for resourceId " + resourceId + ": " + e.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCiSync("ServiceNowRelationshipSyncHandler.pushRelationships() | Exception building relationships for resourceId " + resourceId + ": " + e.getMessage());
				}
				// Runs after every resource, failed or not; an interrupt throws here, is caught by
				// the outer handler and ends the whole run.
				Thread.sleep(RELATIONSHIP_SYNC_DELAY_MS);
			}
			AMLog.logCiSync("ServiceNowRelationshipSyncHandler.pushRelationships() | Successfully pushed relationships");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("ServiceNowRelationshipSyncHandler.pushRelationships() | Exception occurred while pushing relationships: " + e.getMessage());
		} finally {
			setSyncStatus(SyncStatus.NOT_RUNNING);
		}
	}
}
