/*
 * A scheduled Runnable that runs one discovery pass for an integration and then schedules itself
 * again. Each pass reloads the Prometheus record, discovers monitors per type, and adds those not
 * yet added as the discovery type allows. Configured ADDED monitors that were not found are then
 * passed to the integration's down action. setEnabled(false) ends the chain, because a disabled
 * run returns before rescheduling.
 */
package com.me.apm.core.prometheus.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusConfUtil;
import com.me.apm.core.prometheus.PrometheusDownAction;
import com.me.apm.core.prometheus.PrometheusMOStatus;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrometheusDiscoveryTask implements Runnable {

    long prometheusId;
	/**
	 * Loaded on every run by discover, and null until the first load succeeds.
	 */
	Prometheus prometheus;
	PrometheusManagerAPI promManager;
	PrometheusDiscoveryType discoveryType;
	boolean isEnabled = true;
	
    public PrometheusDiscoveryTask(long prometheusId) {
    	this.prometheusId = prometheusId;
    	promManager = CoreAPIFactory.getPrometheusManagerAPI();
	}

	@Override
	public void run() {
		
		// Returning here skips the reschedule below, which is what ends the chain.
		if(!isEnabled) {
			return;
		}
		String defaultThreadName = Thread.currentThread().getName();
		try {
			// The thread carries the integration's name during the pass and gets its own name back
			// at the end.
			Thread.currentThread().setName(PromUtils.getThreadNameForIntegration(prometheusId));
	    	discover();
	    	prometheus.setLastDc(System.currentTimeMillis());
	    	promManager.updatePrometheus(prometheus);
	        AMLog.debug("Prometheus discovery done for " + prometheus.getServerUrl() + " :: discovery type : " + prometheus.getDiscoveryType());
		}catch(Exception e ) {
			e.printStackTrace();
		}
    	// This always reschedules, even after a failure. If prometheus was never loaded it is
    	// still null here, and the next run is a minute on, as the first run is.
    	long when = System.currentTimeMillis() + (prometheus != null ? prometheus.getPollInterval()*60000L : 60000L);
    	// A poll interval of 5 gives 5 × 60000 = 300000 ms, so the next run is five minutes away.
    	Scheduler.getScheduler("PrometheusDiscovery").scheduleTask(this, when);
    	AMLog.debug("Prometheus rescheduling done for " + prometheusId + " at " + when);
    	Thread.currentThread().setName(defaultThreadName);
	}
	
	public void discover() {
		
		try {
			// Reloaded each time, so changes to the discovery type, poll interval or down action
			// take effect on the next run.
			prometheus = promManager.getPrometheus(prometheusId);
			Map<String, List<PrometheusMonitor>> discoveredMos = PrometheusDiscoveryExecutor.discoverMonitors(prometheus);
			for(String monitortype : discoveredMos.keySet()) {
				// Types left out of the map because their parse gave null never reach
				// parseAndInsert, so their missing monitors are not passed to the down action on
				// that run.
				parseAndInsert(discoveredMos.get(monitortype), monitortype);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void parseAndInsert(List<PrometheusMonitor> monitors, String motype) {
		
		try {
		 // An empty list still goes on to handleDiscoveredMonitorsAddedtoAPM, so every ADDED
		 // monitor of that type counts as not found.
		 if(monitors.isEmpty()) 
			 AMLog.debug("No prometheus mo's discovered for type "+motype+" for prometheus id "+prometheusId);
		 List<String> discoveredMOs = new ArrayList<>();
		 for(PrometheusMonitor monitor : monitors) {
			 // The name is recorded before the already-added check, so existing monitors count as
			 // found.
			 discoveredMOs.add(monitor.getMOName());
			 if(PrometheusCacheHandler.isJobInstanceAddedAsMonitor(prometheusId,monitor.getJob(),monitor.getInstance(),monitor.getEndpoint())) {
                 continue;
             }
			 discoveryType = prometheus.getDiscoveryTypeEnum();
			 // Both manage modes add every new monitor; DISCOVER_AND_UNMANAGE adds it unmanaged.
			 if(discoveryType.isEligibleForMOAddition()) {
				 PrometheusConfUtil.addConfMonitor(monitor, discoveryType.isMonitorToBeUnManaged());
			 }
			 // In SELECT_MONITORS mode only monitors cached as chosen for specific monitoring are
			 // added.
			 if(discoveryType == PrometheusDiscoveryType.SELECT_MONITORS && PrometheusCacheHandler.isAddedForSpecificMonitoring(prometheusId, monitor.getJob(), monitor.getInstance(), monitor.getEndpoint(), monitor.getApmfilter())) {
				 PrometheusConfUtil.addConfMonitor(monitor);
			 }
		 }
         handleDiscoveredMonitorsAddedtoAPM(motype, discoveredMOs);

		}catch(Exception e) {
			AMLog.debug("PrometheusDiscoveryTask : Exception in parseAndInsert() :"+e.getMessage());
			e.printStackTrace();
		}
	}

    private void handleDiscoveredMonitorsAddedtoAPM(String motype, List<String> discoveredMOs) throws Exception {
        List<PrometheusMonitor> confMonitors = promManager.getMonitorsOfTypeAndStatus(prometheusId, motype, PrometheusMOStatus.ADDED);
        List<String> notFoundMOResIds = new ArrayList<>();
        for (PrometheusMonitor confMO : confMonitors) {
            // Matching is by MO name alone.
            if (!discoveredMOs.contains(confMO.getMOName())) {
                notFoundMOResIds.add(String.valueOf(confMO.getResourceid()));
            }
        }
        if (!notFoundMOResIds.isEmpty()) {
            // The stored action name must match a PrometheusDownAction constant; otherwise valueOf
            // throws, and parseAndInsert logs the error.
            PrometheusDownAction downAction = PrometheusDownAction.valueOf(prometheus.getMonitorDownAction());
            downAction.performAction(notFoundMOResIds, motype, prometheusId, "DISCOVERY");
        }
    }

	public void setEnabled(boolean value) {
		this.isEnabled = value;
	}
}
