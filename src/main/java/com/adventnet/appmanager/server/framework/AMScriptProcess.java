/*
 * Starts the script-based monitoring machinery when the server starts, and kills external
 * processes started by script data collection when it shuts down. callMain starts the
 * KeyValue_Monitor, MQSeries, QueryMonitor and ApplogQueryMonitor schedulers, the heartbeat check
 * and the Prometheus filter column only when Constants.sqlManager is false. Prometheus caching,
 * discovery and data-collection threads start only on a server that is not the admin server. The
 * CustomMonitor scheduler starts in both modes. isInitialized turns true only after every step of
 * callMain has completed; an exception leaves it false.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.NoSQLRediscoveryScheduler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.server.heartbeat.datacollection.HeartBeatStatusCheck;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryManager;

import java.util.Collection;
import java.util.HashMap;

public class AMScriptProcess implements RunProcessInterface{

    public static HashMap resid_instance = new HashMap();
    private boolean initialized = false;
    public void callMain(String[] args)
    {
        try
        {
            if(!Constants.sqlManager)
            {
                Scheduler schedular = Scheduler.createScheduler("KeyValue_Monitor");
                schedular.start();
                Scheduler schedularMQ = Scheduler.createScheduler("MQSeries");
                schedularMQ.start();
                Scheduler schedularQM = Scheduler.createScheduler("QueryMonitor");
                schedularQM.start();
                Scheduler schedularALQM = Scheduler.createScheduler("ApplogQueryMonitor");
                schedularALQM.start();
                HeartBeatStatusCheck hbmStatusCheck = new HeartBeatStatusCheck();
                hbmStatusCheck.initHBMThread();
                AMServicePackFixes18.addPrometheusFilterColumn();
                if(!EnterpriseUtil.isAdminServer()){
                	PrometheusCacheHandler.initializePrometheusCache();
					PrometheusDiscoveryManager.initializePrometheusDiscovery();
                	// Data collection and NoSQL rediscovery run on their own threads, so callMain
                	// returns without waiting for them.
                	Thread dcthread = new Thread(new StartData_Collection());
	                dcthread.start();

					Thread t = new Thread( new NoSQLRediscoveryScheduler(),"NOSQLREDISCOVERY");
					t.start();
                }
                
            }
            Scheduler camSche = Scheduler.createScheduler("CustomMonitor");
            camSche.start();

            initialized = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean isInitialized() {

      return initialized;
    }
    /**
     * Copies AMScriptDataCollector.process_mem's values into an array and destroys each one as a
     * Process; an exception stops the loop and is printed.
     */
    public void shutDown(){
        try{
            Collection col = AMScriptDataCollector.process_mem.values();
            int size = col.size();
            Object[] ob = col.toArray();
            System.out.println("The size of the process_mem===>"+AMScriptDataCollector.process_mem.size());
            for(int i=0;i<size;i++){
                Process p = (Process)ob[i];
                p.destroy();
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
    }
}
