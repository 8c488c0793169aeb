/*
 * Connects the helpdesk framework to ServiceNow. Connection settings come from the stored
 * ServiceNow config using either an access token or a username and password, and ticket and CI
 * settings come from the APMHDSettingsUtil caches. Outage handling persists alerts and CI changes
 * in hdDown and replays them in hdUp. Relationship sync reads a resource's neighbours from the RDB
 * service, compares them through CIRelationshipSourceUtil with the relationships already recorded
 * for that resource, and returns additions plus delete operations for stale ones. The remaining
 * hooks are fixed stubs.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncUtil;
import com.me.apm.cmdb.cisync.relationship.CIRelationshipSourceUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joor.Reflect;

public class ServiceNowAPMMediator extends AbstractHelpDeskHandler implements Mediator,HelpDeskConstants {

	private boolean hdSettingsChanged;
	/**
	 * Used only by getRelationShips; the other methods log through AMLog.
	 */
	private static final Logger LOGGER = Logger.getLogger("CMDB");

	public ServiceNowAPMMediator(HandlerConf handlerConf) {
		super(handlerConf, null);
	}

	public ServiceNowAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
		super(handlerConf, hdFactory);
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}

	/**
	 * Alert details are persisted whether or not ticketing is enabled, while CI snapshots are
	 * still gated on CI sync. The status mail goes out last, after the snapshots are stored.
	 */
	@Override
	public void hdDown() {
		ActionsUtil.pushCriticalHelpDeskNotification("ServiceNow");

		APMHDSettingsUtil.persistAlertDetails();
		AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS DOWN" + APMHDSettingsUtil.getAlertDetailsDuringHDDown());

		if(getCISettings().iscISyncEnabled()){
			Map<Integer, List<String>> ciDetails = APMHDSettingsUtil.persistCIDetails();
			AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS NOT REACHABLE: ciDetails: "+ ciDetails);
			Map<Integer, List<String>> ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
			AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS NOT REACHABLE: ciUpdateDetails: "+ ciUpdateDetails);
		}

		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true);
	}

	/**
	 * The alert snapshot is read before deleteSettings(3) clears it, so tickets can still be
	 * raised from it. CI replay and deletion of settings 4 and 5 run in a background task. The
	 * mailer stop and recovery mail run right after that task is scheduled, so the mail can go out
	 * before CI replay finishes.
	 */
	@Override
	public void hdUp() {
		Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		AMLog.debug("CMDB NOTIFICATION:SERVICENOW IS RUNNING" + alertDetails);
		ActionsUtil.pushClearHelpDeskNotification("ServiceNow");
		APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
		APMHDSettingsUtil.deleteSettings(3);

		CompletableFuture.runAsync(() -> {
			AMLog.logCiSync("------------- Async thread starts --------------------");
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIDetailsDuringHDDown());
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown(), true);
			AMLog.logCiSync("------------- Async thread ends --------------------");

			APMHDSettingsUtil.deleteSettings(4);
			APMHDSettingsUtil.deleteSettings(5);
		});

		APMHelpDeskUtil.stopMailerTask();
		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false);
	}

	@Override
	public void hdSettingsChanged() {
		this.hdSettingsChanged = true;
	}

	@Override
	public boolean isHDSettingsChanged() {
		return hdSettingsChanged;
	}

	/**
	 * Chooses token credentials when isOAuth reads "true" ignoring case; any other value,
	 * including a missing one, selects username and password.
	 */
	@Override
	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		Properties prop=ServiceNowIntegConfig.getInstance().getServiceNowConfig();
		String instance = prop.getProperty("instance");
		String protocol=prop.getProperty("protocol");
		ServiceNowConnectionSettings helpDeskConnectionSettings=null;
		boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
		if(isOAuth){
			helpDeskConnectionSettings = new ServiceNowConnectionSettings(protocol,instance,prop.getProperty("accessToken"));
		}
		else{
			helpDeskConnectionSettings = new ServiceNowConnectionSettings(protocol,instance,prop.getProperty("username"),prop.getProperty("password"));
		}
		String fqdnHostName = instance;
		// Resolution is best effort; on failure the stack trace is printed and the configured
		// instance name stays in use.
		try {
			fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Both names are trimmed and lower-cased before the check, so a configured " MyInst.Local
		// " is tested as "myinst.local".
		if (ProxyUtil.isProxyRequired(instance.trim().toLowerCase()) || ProxyUtil.isProxyRequired(fqdnHostName.trim().toLowerCase())) {
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			helpDeskConnectionSettings.setProxyProperties(true, proxyprop);
		}
		return helpDeskConnectionSettings;
	}

	@Override
	public CISettings getCISettings() {
		return APMHDSettingsUtil.getCiSettingsCache();
	}

	/**
	 * The type depends on both the composite's CI type and the APM-TYPE attribute of its first CI,
	 * so the composite must hold at least one CI.
	 */
	@Override
	public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComp) {
		return ServiceNowCISyncUtil.getConfigurationItemType(ciComp.getCiType(), (String)ciComp.getCis().get(0).getAttribute("APM-TYPE"));
	}

	/**
	 * Returns an empty list; stale relationships are instead handled inside getRelationShips.
	 */
	@Override
	public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite arg0) {
		return new ArrayList<CIRelationShip>();
	}

	@Override
	public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType arg0) {
		return null;
	}

	/**
	 * Builds the relationship list for one CI in three stages. It reads the CI's neighbours from
	 * the RDB service, prepares additions against what is already recorded, then turns stale
	 * recorded relationships into deletions. A failure in the existing-relationship lookup or in
	 * preparing additions returns the empty list for this cycle, so the deletion step never runs
	 * on partial data.
	 */
	@Override
	public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
		List<CIRelationShip> toReturn = new ArrayList<>();
		try {
			if (ci != null) {
				long resourceId = (long) ci.getAttribute("RESOURCEID");
				// RDBHandler is reached by reflection. If the class is absent, the outer catch
				// logs and the empty list is returned; a null service also returns empty.
				RDBService rdbService = Reflect.on("com.me.apm.tpiservice.RDBHandler").call("getInstance").call("getRdbService").get();
				if (rdbService != null) {
					ElementNode node = rdbService.getRelationshipsForNode(String.valueOf(resourceId), RDBConstants.ITOMApplication.APM, 1);
					Set<Long> nodeResourceIds = CIRelationshipSourceUtil.getAllResourceIds(node);
					List<CIRelationshipSourceUtil.CMDBRelationship> existingDbRelationships;
					try {
						existingDbRelationships = CIRelationshipSourceUtil.getExistingRelationshipsForResource(resourceId);
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,
							"Skipping relationship sync for resourceId " + resourceId + " this cycle, existing relationships lookup failed", e);
						return toReturn;
					}
					List<CIRelationShip> relationshipsToAdd = new ArrayList<>();
					Set<String> retainedPairKeys = new HashSet<>();
					// With no related resource ids the addition step is skipped, but the deletion
					// step below still runs against an empty toReturn.
					if (!nodeResourceIds.isEmpty()) {
						try {
							// toReturn and retainedPairKeys are passed in, and retainedPairKeys is
							// then shared with prepareRelationshipsForDeletion below.
							relationshipsToAdd = CIRelationshipSourceUtil.prepareExtraRelationships(resourceId, ci, node, toReturn, existingDbRelationships, retainedPairKeys);
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Skipping relationship sync for resourceId " + resourceId + " this cycle", e);
							return toReturn;
						}
					}
					toReturn.addAll(relationshipsToAdd);
					try {
						// Stale relationships are split by origin. Those APM created become delete
						// operations returned with the result, addressed by source resource, ITSM
						// relationship id, source CI id, and the destination CI's name and CIID.
						// The others are deleted directly through the console CMDB DAO and are not
						// returned.
						List<CIRelationshipSourceUtil.CMDBRelationship> staleRelationships = CIRelationshipSourceUtil.prepareRelationshipsForDeletion(existingDbRelationships, toReturn, retainedPairKeys);
						for (CIRelationshipSourceUtil.CMDBRelationship staleRel : staleRelationships) {
							if (staleRel.createdByApm) {
								CIRelationShip cir = new CIRelationShip(String.valueOf(staleRel.sourceResourceId), staleRel.itsmRelationshipId, HelpDeskConstants.Operation.delete);
								cir.setCiID(staleRel.sourceCIId);
								Map<String, String> additionalAttributes = new HashMap<>();
								additionalAttributes.put("CIID", staleRel.destCIId);
								RelatedCIs relatedCIs = new RelatedCIs(null);
								relatedCIs.addRelatedCI(staleRel.destCIName, additionalAttributes);
								cir.setRelatedCIs(relatedCIs.getCiType(), relatedCIs);
								toReturn.add(cir);
							} else {
								HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getConsoleCMDBDAO().deleteRelationship(staleRel.sourceCIId, staleRel.destCIId);
							}
						}
					} catch (Exception e) {
						// Returns the list built so far, which holds the additions and possibly
						// only some of the deletions.
						LOGGER.log(Level.WARNING, "Exception while preparing relationships for deletion: {0}", e);
						return toReturn;
					}
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting relationships from APM: {0}", e);
		}
		return toReturn;
	}

	@Override
	public boolean isAllowed(ConfigurationItemComposite arg0) {
		return false;
	}

	@Override
	public void setAdditionalMap(Map<String, String> map) {

	}

	@Override
	public Map<String, String> getAdditionalMap() {
		return null;
	}

	/**
	 * Returns true as soon as any given host needs a proxy; null or no hosts gives false.
	 */
	public boolean isProxyRequired(String ...hosts) {
		boolean isProxyRequired = false;
		if(hosts != null && hosts.length > 0) {
			for (String host : hosts) {
				if (ProxyUtil.isProxyRequired(host)) {
					isProxyRequired = true;
					break;
				}
			}
		}
		return isProxyRequired;
	}
}
