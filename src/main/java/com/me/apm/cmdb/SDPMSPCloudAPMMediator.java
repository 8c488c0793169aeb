/*
 * Connects the helpdesk framework to ServiceDesk Plus MSP Cloud. Connection settings are built
 * from the stored MSP cloud config, and ticket and CI settings are served from the
 * APMHDSettingsUtil caches. hdDown persists pending alert and CI details while the service is
 * unreachable; hdUp replays them, raising tickets synchronously and syncing CIs on a background
 * task, then deletes the persisted rows. Relationship lookup reuses SDPODAPMMediator and keeps
 * only relationships whose resources all belong to the CI's customer, as reported by
 * CustomerResourceResolver. The remaining Mediator hooks are fixed stubs returning false or null
 * or doing nothing.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.cmdb.cisync.CustomerResourceResolver;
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

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class SDPMSPCloudAPMMediator extends AbstractHelpDeskHandler implements Mediator,HelpDeskConstants{
	
	
	/**
	 * Set by hdSettingsChanged(); nothing in this class resets it, so isHDSettingsChanged() stays
	 * true from then on.
	 */
	private boolean hdSettingsChanged;
    
    public SDPMSPCloudAPMMediator(HandlerConf handlerConf) {
        super(handlerConf, null);
    }
    
    public SDPMSPCloudAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
        super(handlerConf, hdFactory);
    }

	
	
	/**
	 * Builds SDPODConnectionSettings from the MSP cloud URL and OAuth access token, attaches proxy
	 * properties when the host needs a proxy, and stamps the APM build number. The settings object
	 * is only constructed when the isOAuth property reads as true.
	 */
	@Override
	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		Properties prop=SDPMSPCloudIntegConfig.getInstance().getMspCloudConfig();
		SDPODConnectionSettings helpDeskConnectionSettings=null;
		String url= SDPMSPCloudIntegConfig.getInstance().getMspCloudUrl();
		boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
		if(isOAuth){
			helpDeskConnectionSettings = new SDPODConnectionSettings(url,prop.getProperty("accessToken"),true);
		}
		String instance;
		try {
			URL parsedUrl = new URL(url);
			instance = parsedUrl.getHost();
		} catch (MalformedURLException e) {
			AMLog.info("Failed to parse SDP MSP Cloud URL, falling back to substring: " + e.getMessage());
			instance = url.substring(url.indexOf("://")+3);
			if(url.indexOf("/app")!=-1){
				instance = url.substring(url.indexOf("://")+3,url.indexOf("/app"));
			}
		}
		String fqdnHostName = instance;
		// Canonical-name lookup is best effort; on failure fqdnHostName keeps the bare host, so
		// the proxy check below still has a value to test.
		try {
			fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();
		} catch (Exception ee) {
			AMLog.info("Failed to resolve FQDN for SDP MSP Cloud host: " + ee.getMessage());
		}
		// A match on either the configured name or its resolved canonical name is enough to route
		// through the proxy.
		if (ProxyUtil.isProxyRequired(instance) || ProxyUtil.isProxyRequired(fqdnHostName)) {
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			helpDeskConnectionSettings.setProxyProperties(true, proxyprop);
		}
		helpDeskConnectionSettings.setApmVersion(AppManagerUtil.getAPMBuildNumber());
		return helpDeskConnectionSettings;
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}
	
	@Override
    public CISettings getCISettings(){
        return APMHDSettingsUtil.getCiSettingsCache();
    }

	/**
	 * Raises the critical console notification and status mail first, then snapshots pending state
	 * for hdUp to replay. Alert details are stored only when ticketing is enabled; CI details and
	 * CI update times are stored only when CI sync is enabled.
	 */
	@Override
	public void hdDown() {
		ActionsUtil.pushCriticalHelpDeskNotification("ServiceDesk Plus MSP Cloud");
		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true);

		if(getTicketSettings().isTicketingEnabled()) {
			APMHDSettingsUtil.persistAlertDetails();
        	AMLog.debug("CMDB NOTIFICATION:SDP MSP Cloud IS NOT REACHABLE " + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
		}
		if(getCISettings().iscISyncEnabled()){
			Map<Integer, List<String>> ciDetails = APMHDSettingsUtil.persistCIDetails();
			AMLog.debug("CMDB NOTIFICATION:SDP MSP Cloud IS NOT REACHABLE: ciDetails: "+ ciDetails);
			Map<Integer, List<String>> ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
			AMLog.debug("CMDB NOTIFICATION:SDP MSP Cloud IS NOT REACHABLE: ciUpdateDetails: "+ ciUpdateDetails);
		}
	}

	/**
	 * The alert snapshot is read before deleteSettings(3) removes it, so tickets for alerts raised
	 * during the outage come from that copy. CI replay runs asynchronously, so hdUp returns before
	 * it finishes, and settings 4 and 5 are deleted only after both replay passes, inside the
	 * task.
	 */
	@Override
	public void hdUp() {
		Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		AMLog.debug("CMDB NOTIFICATION:SDP MSP Cloud IS REACHABLE " + alertDetails);
    	ActionsUtil.pushClearHelpDeskNotification("ServiceDesk Plus MSP Cloud");
    	APMHelpDeskUtil.stopMailerTask();
		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false);
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);

		CompletableFuture.runAsync(() -> {
			AMLog.debug("------------- Async thread starts --------------------");
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIDetailsDuringHDDown());
			APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown(), true);
			AMLog.debug("------------- Async thread ends --------------------");
			APMHDSettingsUtil.deleteSettings(4);
        	APMHDSettingsUtil.deleteSettings(5);
		});
	}

	@Override
	public void hdSettingsChanged() {
		this.hdSettingsChanged=true;
	}

	@Override
	public boolean isHDSettingsChanged() {
		return hdSettingsChanged;
	}


	@Override
	public boolean isAllowed(ConfigurationItemComposite arg0) {
		return false;
	}

	@Override
	public ConfigurationItemType getConfigurationItemType(
			ConfigurationItemComposite ciComp) {
		return TypeUtil.getConfigurationItemType(ciComp.getCiType());
	}

	/**
	 * Returns null rather than an empty list, so callers have to handle null here.
	 */
	@Override
	public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite arg0) {
		return null;
	}

	@Override
	public ConfigurationItemType getParentConfigurationItemType(
			ConfigurationItemType arg0) {
		return null;
	}

	/**
	 * Filters SDPODAPMMediator's relationships down to the CI's customer. It finds the customer
	 * owning the CI's RESOURCEID and loads that customer's resource set, returning empty if either
	 * is missing or the set lacks the CI itself. Any exception is logged and leaves the list as
	 * collected so far, including a RESOURCEID attribute that is absent or not a Long.
	 */
	@Override
	public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
		List<CIRelationShip> toReturn = new ArrayList<>();
		try {
			if (ci == null) {
				return toReturn;
			}
			long resourceId = (long) ci.getAttribute("RESOURCEID");
			String customerId = CustomerResourceResolver.getCustomerForResource(resourceId);
			if (customerId == null) {
				AMLog.logCiSync("SDPMSPCloudAPMMediator.getRelationShips() | Resource " + resourceId + " not mapped to any customer, skipping relationships");
				return toReturn;
			}
			Set<Long> customerResources = CustomerResourceResolver.resolve().get(customerId);
			if (customerResources == null || !customerResources.contains(resourceId)) {
				return toReturn;
			}
			// A new delegate is built on each call with this handler's HandlerConf and factory, to
			// produce the full, unfiltered relationship list.
			SDPODAPMMediator delegate = new SDPODAPMMediator(getHandlerConf(), hdFactory);
			List<CIRelationShip> allRelationships = delegate.getRelationShips(ci);
			for (CIRelationShip rel : allRelationships) {
				if (isWithinCustomerBoundary(rel, customerResources)) {
					toReturn.add(rel);
				}
			}
		} catch (Exception e) {
			AMLog.logCiSync("SDPMSPCloudAPMMediator.getRelationShips() | Exception: " + e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Passes only if the primary resource (when set) and every related CI's RESOURCEID are in the
	 * customer's set. Null maps and null RelatedCIs entries are skipped, but a related CI with a
	 * missing or non-numeric RESOURCEID rejects the whole relationship. Example: set {10, 20},
	 * primary 10, related "20" and "30" gives false because 30 is outside.
	 */
	private boolean isWithinCustomerBoundary(CIRelationShip rel, Set<Long> customerResources) {
		Long primaryId = rel.getResourceID();
		if (primaryId != null && !customerResources.contains(primaryId)) {
			return false;
		}
		Map<String, RelatedCIs> relatedCIsMap = rel.getRelatedCIsMap();
		if (relatedCIsMap == null) {
			return true;
		}
		for (RelatedCIs relatedCIs : relatedCIsMap.values()) {
			if (relatedCIs == null || relatedCIs.getRelatedCIs() == null) {
				continue;
			}
			for (Map<String, String> attrs : relatedCIs.getRelatedCIs().values()) {
				String resIdStr = attrs.get("RESOURCEID");
				if (resIdStr == null) {
					return false;
				}
				try {
					long relatedId = Long.parseLong(resIdStr);
					if (!customerResources.contains(relatedId)) {
						return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return true;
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
	  * getHelpDeskConnectionSettings tests its two hosts directly instead of calling this.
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
