/*
 * Keeps one scheduled discovery task per Prometheus integration and offers start, stop, run-now
 * and preview operations. initializePrometheusDiscovery registers the supported type and its
 * query, starts the schedulers, and then lets each stored integration's discovery type choose
 * between start and stop. promidVsTask is the shared record of which integrations are scheduled:
 * start adds a task only when none is recorded, and stop disables and removes it, so a start after
 * a stop builds a fresh task. getDiscoveredMosOnly runs discovery directly, outside the scheduler.
 */
package com.me.apm.core.prometheus.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusErrorCode;
import com.me.apm.core.prometheus.PrometheusException;
import com.me.apm.core.prometheus.PrometheusMOStatus;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PrometheusDiscoveryManager {

    /**
     * An entry stays from startDiscovery until stopDiscovery, including between runs, because the
     * task reschedules itself.
     */
    private static Map<Long, PrometheusDiscoveryTask> promidVsTask = new Hashtable<Long, PrometheusDiscoveryTask>();
    
    public static void initializePrometheusDiscovery() {
    	
    	// The types whose Prometheus collectors the program holds, each discovered by the series
    	// its collector checks a target by (one row a job and instance).
    	PromUtils.setPromethusSupportedTypes("Tomcat-server");
    	// The apm_filter word is a placeholder that PrometheusDiscoveryExecutor replaces with each
    	// integration's custom label name.
    	PromUtils.setDiscoveryPromQLQuery("Tomcat-server", "count by (job, instance, endpoint, apm_filter) (tomcat_info)");
    	Scheduler schedulerPrometheus = Scheduler.createScheduler("Prometheus");
    	schedulerPrometheus.start();
    	Scheduler discoveryScheduler = Scheduler.createScheduler("PrometheusDiscovery", 1);
    	discoveryScheduler.start();
    	
    	AMLog.debug("Scheduling discovery for prometheus");
    	// Both schedulers are already started, so integrations added later can still be scheduled
    	// even when none exist now.
    	if(!PrometheusCacheHandler.isPrometheusIntegrationAdded()) {
    		AMLog.debug("No prometheus integrations found");
    		return;
    	}
    	List<Prometheus> prometheusIntegrationsList = CoreAPIFactory.getPrometheusManagerAPI().getAllPrometheus();
    	for(Prometheus prometheus : prometheusIntegrationsList) {
    		prometheus.getDiscoveryTypeEnum().performDiscoveryScheduleAction(prometheus.getPrometheusId());
    	}
    }
    
    public static void startDiscovery(long prometheusId) {
    	// The first run comes 60000 ms, one minute, after the call.
    	startDiscovery(prometheusId, System.currentTimeMillis()+60000);
    }
    
    public static void startDiscovery(long prometheusId, long when) {
    	try {
    		// A second call for a scheduled integration does nothing, so it cannot move the
    		// existing run time.
    		if(!isDiscoveryScheduledForPrometheus(prometheusId)){
    			PrometheusDiscoveryTask runnable=new PrometheusDiscoveryTask(prometheusId);
    			Scheduler.getScheduler("PrometheusDiscovery").scheduleTask(runnable, when);
    			promidVsTask.put(prometheusId, runnable);
    			AMLog.debug("PrometheusDiscoveryManager : startDiscovery() : Discovery started for Prometheus ID "+prometheusId);
    		}
        }
        catch (Exception e) {
        	AMLog.debug("PrometheusDiscoveryManager : startDiscovery() : Exception :: "+ e.getMessage());
        	e.printStackTrace();
        }
    }
    
    public static void stopDiscovery(long prometheusId) {
    	try {
    		if(isDiscoveryScheduledForPrometheus(prometheusId)){
    			PrometheusDiscoveryTask task = promidVsTask.get(prometheusId);
    			// The task is disabled before removal, so a run that still fires returns at once
    			// without discovering or rescheduling itself.
    			task.setEnabled(false);
    			Scheduler.getScheduler("PrometheusDiscovery").removeTask(task);
    			promidVsTask.remove(prometheusId);
    			AMLog.debug("PrometheusDiscoveryManager : stopDiscovery() : Discovery stopped for Prometheus ID "+prometheusId);
    		}
        }
        catch (Exception e) {
        	AMLog.debug("PrometheusDiscoveryManager : stopDiscovery() : Exception :: "+ e.getMessage());
        	e.printStackTrace();
        }
    }
    
    public static void synchDiscoveryAtCurrentTime(long prometheusId) {
        try {
            // Stop comes first because start does nothing while a task is recorded; the new task
            // is due at once.
            stopDiscovery(prometheusId);
            startDiscovery(prometheusId, System.currentTimeMillis());
        }
        catch (Exception e) {
        	AMLog.debug("PrometheusDiscoveryManager : customDiscovery() : Exception :: "+ e.getMessage());
        	e.printStackTrace();
        }
    }
    
    /**
     * Do not use this call for any add related operations. 
     * This method is only to provide data for the discovery view.
     * */
    public static List<PrometheusMonitor> getDiscoveredMosOnly(Prometheus prometheus) {
    	
    	List<PrometheusMonitor> monitors = new ArrayList<>();
    	long prometheusId = prometheus.getPrometheusId();
    	
    	try {
    		Map<String, List<PrometheusMonitor>> discoveredMos = PrometheusDiscoveryExecutor.discoverMonitors(prometheus);
    		for(String monitortype : discoveredMos.keySet()) {
    			List<PrometheusMonitor> moListOfType = discoveredMos.get(monitortype);
    			if(moListOfType == null) {
    				continue;
    			}
    			for(PrometheusMonitor monitor : moListOfType) {
    				// An id of -1 skips the cache check. Status is set only for monitors cached as
    				// chosen; all others keep the status discovery gave them.
    				if(prometheusId!=-1) {
    					String job = monitor.getJob();
    					String instance= monitor.getInstance();
    					String endpoint = monitor.getEndpoint();
    					if(PrometheusCacheHandler.isAddedForSpecificMonitoring(prometheusId, job, instance, endpoint,monitor.getApmfilter())) {
    						monitor.setStatus(PrometheusMOStatus.CHOSEN_FOR_MONITORING.name());
    					}
    				}
    				monitors.add(monitor);
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_DISCOVERY_ERROR.setInfo("methodName", "getDiscoveredMosOnly").setInfo("PrometheusId", prometheusId), e);
    	}
    	
    	return monitors;
    }
    
    /**
     * True for the whole life of the scheduled chain, not just while a run is executing.
     */
    public static boolean isDiscoveryScheduledForPrometheus(long prometheusId){
		return promidVsTask.containsKey(prometheusId);
	}
}
