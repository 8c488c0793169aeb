package com.me.apm.cmdb.cisync.SDPMSP;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.cmdb.cisync.CIRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.CustomerResourceResolver;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.parser.HelpDeskConfParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pushes CI relationships to ServiceDesk Plus MSP Cloud customer by customer: the mediator keeps
 * each relationship inside its customer's resources, and every relationship carries the
 * CUSTOMER_ID its CIs were synced under.
 */
public class SDPMSPCloudRelationshipSyncHandler extends CIRelationshipSyncHandler {

	/**
	 * One eagerly built instance, so every caller shares the same run status that
	 * pushRelationships checks and sets.
	 */
	private static final SDPMSPCloudRelationshipSyncHandler INSTANCE = new SDPMSPCloudRelationshipSyncHandler();
	/**
	 * Slept after every resource, including one whose relationships failed, so a customer with 300
	 * resources takes at least 300 seconds.
	 */
	private static final long RELATIONSHIP_SYNC_DELAY_MS = 1000;

	private SDPMSPCloudRelationshipSyncHandler() {
	}

	public static SDPMSPCloudRelationshipSyncHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Read anew on every call, so switching sync off or starting a full resync stops the customers
	 * still to come in a run, but not the resources of the customer in progress.
	 */
	private static boolean isSyncAllowed() {
		return APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && CISyncHandler.SYNC_MODE.FULL != CMDBResyncThread.getInstance().getCurrentSyncMode();
	}

	/**
	 * Pushes the relationships of every customer's resources.
	 */
	@Override
	public void pushRelationships() {
		// A refused call returns before touching the status, so a run already going keeps its
		// IN_PROGRESS.
		if (!isSyncAllowed() || isSyncInProgress()) {
			return;
		}
		try {
			setSyncStatus(SyncStatus.IN_PROGRESS);
			// An exception escaping one customer's push, such as an interrupted sleep, leaves this
			// loop. The later customers are then skipped in this run and the success line is not
			// logged.
			for (Map.Entry<String, Set<Long>> entry : CustomerResourceResolver.resolve().entrySet()) {
				pushRelationshipsForCustomer(entry.getKey(), entry.getValue());
			}
			AMLog.logCiSync("SDPMSPCloudRelationshipSyncHandler.pushRelationships() | Successfully pushed relationships");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("SDPMSPCloudRelationshipSyncHandler.pushRelationships() | Exception occurred while pushing relationships: " + e.getMessage());
		} finally {
			// Cleared on failure as well, so a failed run does not block the next one.
			setSyncStatus(SyncStatus.NOT_RUNNING);
		}
	}

	/**
	 * Pushes the relationships of one customer's resources, e.g. once that customer's CI upload
	 * has been imported. Runs for several customers at the same time, so it takes no run status.
	 */
	public void pushRelationshipsForCustomer(String customerId, Set<Long> resourceIds) throws Exception {
		// A null set pushes nothing and logs nothing. An empty set still fetches the mediator and
		// logs 0 resources.
		if (!isSyncAllowed() || resourceIds == null) {
			return;
		}
		Mediator mediator = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator();
		for (Long resourceId : resourceIds) {
			try {
				// The CI carries only RESOURCEID, set as a Long, which is the key the mediator
				// looks relationships up by.
				ConfigurationItem mockCI = new ConfigurationItem(null, null, null);
				mockCI.setAttribute("RESOURCEID", resourceId);
				List<CIRelationShip> relationships = mediator.getRelationShips(mockCI);
				for (CIRelationShip relationship : relationships) {
					try {
						// Stamped before the add or delete, so both calls carry the customer.
						relationship.setAttribute("CUSTOMER_ID", customerId);
						if (relationship.getOperation() == HelpDeskConstants.Operation.delete) {
							HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationship);
						} else {
							HelpDeskConfParser.getHelpDesk().addCIRelationShip(relationship);
						}
					} catch (Exception e) {
						AMLog.logCiSync("SDPMSPCloudRelationshipSyncHandler.pushRelationshipsForCustomer() | Exception processing relationship for resourceId " + resourceId + ": " + e.getMessage());
					}
				}
			} catch (Exception e) {
				AMLog.logCiSync("SDPMSPCloudRelationshipSyncHandler.pushRelationshipsForCustomer() | Exception building relationships for resourceId " + resourceId + ": " + e.getMessage());
			}
			// InterruptedException is not caught per resource; it ends this customer's push and
			// reaches the caller.
			Thread.sleep(RELATIONSHIP_SYNC_DELAY_MS);
		}
		// The customer appears only as the hex of its String hashCode, e.g. "abc" has hash 96354
		// and logs as 17862.
		AMLog.logCiSync("SDPMSPCloudRelationshipSyncHandler.pushRelationshipsForCustomer() | Pushed relationships of " + resourceIds.size() + " resource(s) for customer_hash=" + Integer.toHexString(customerId.hashCode()));
	}
}
