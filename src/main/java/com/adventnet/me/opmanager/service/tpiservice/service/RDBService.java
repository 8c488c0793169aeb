/*
 * Collects the integrated product's element relationships and keeps them in the relationship
 * store. construct loads the store and cache once, then schedules startRelationshipDataScheduler
 * on the shared TPITaskScheduler: the first run is after one hour, then one every six hours. Each
 * run picks a product-specific handler by reflection, passes each module's relationships to
 * ITOMRelationshipProcessor and records an audit entry. Its finally block then optionally syncs to
 * TPI, empties three static maps and deletes orphaned elements. The flags and maps are static, so
 * every instance and scheduler thread shares them.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIRelationshipConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.processor.ITOMRelationshipProcessor;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.RetrievalService;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.processor.TPIRelationshipProcessor;
import com.adventnet.me.opmanager.service.tpiservice.scheduler.TPITaskScheduler;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class RDBService extends TPIService {

    /**
     * Set only by initialize after both the store and the cache load. It is volatile so that
     * scheduler threads see the update made by construct.
     */
    private static volatile boolean relationshipStoreInitialized = false;
    /**
     * These three maps are emptied at the end of every scheduler run, including failed or skipped
     * runs.
     */
    public static Map<String, String> tableNameInfo = new HashMap<>();
    public static Map<Long, String> relationshipsIDsToDeleteinTPI = new HashMap<>();
    public static Map<Long, String> elementDetailsDeleteCache = new HashMap<>();
    /**
     * Set once TPICacheManager is initialized by the first non-AppManager sync, so later syncs
     * skip that load.
     */
    private static volatile boolean tpiRelationshipInitialized = false;

    static RDBDataStore dataStoreInstance = null;

    static {
        // The data store singleton is captured when the class loads. It is used to turn each
        // module into its numeric ID.
        dataStoreInstance = RDBDataStore.getInstance();
    }

    public RDBService(TPIServiceFactoryModel initialModel) {
        super(initialModel);
    }

    @Override
    protected void construct() {
        try {
            // initialize() logs and swallows its own errors and sets the flag only after a
            // successful load, so a failed load is retried on the next run.
            if (!relationshipStoreInitialized) {
                getTpilogout().log(Level.INFO, "Initializing the relationship store and loading the cache");
                RDBConstants.rdbLogErr = getTpilogerr();
                RDBConstants.rdbLogOut = getTpilogout();
                initialize();
            }
            // 3_600_000 ms is a one-hour initial delay and 21_600_000 ms is a six-hour interval;
            // each run also syncs to TPI. Each call to construct schedules another periodic task.
            TPITaskScheduler.getInstance().scheduleTask(() -> startRelationshipDataScheduler(true),
                    3_600_000,21_600_000, "RDB");

        } catch (Exception e) {
            // Failures here are logged, not rethrown, so construct always returns normally.
            getTpilogerr().log(Level.SEVERE, "Exception while scheduling the task in RDBService - " + e.getMessage());
        }
    }
    @Override
    protected void destroy() {

    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }

    public static RDBDataStore getDataStoreInstance() {
        return dataStoreInstance;
    }

    /**
     * Runs a single collection pass; the scheduler calls it, and it can also be called directly.
     */
    public void startRelationshipDataScheduler(boolean synctoTPI) {

        RDBSchedulerInterface rdbHandler = null;
        try {

            // Repeated here so that a run retries the load if it failed during construct.
            if (!relationshipStoreInitialized) {
                getTpilogout().log(Level.INFO, "Initializing the relationship store and loading the cache");
                RDBConstants.rdbLogErr = getTpilogerr();
                RDBConstants.rdbLogOut = getTpilogout();
                initialize();
            }
            // Null when the product is neither OpManager nor AppManager, or when reflection fails.
            // In that case collection is skipped, but the finally block still runs.
            rdbHandler = getRDBHandler();
            // For an OpManager online demo this returns early. The finally block still empties the
            // maps and deletes orphans, while the sync is skipped because isOnlineDemo is true.
            if (TPIConstants.SupportedProducts.OpManager.toString().equals(getIntegratedProduct()) && TPIRelationshipConstants.isOnlineDemo) {
                getTpilogout().log(Level.INFO, "Skipping the relationship data collection as it is an online demo for OpManager");
                return;
            }
            if(rdbHandler!=null) {
                getTpilogout().log(Level.INFO, "Proceeding to collect relationship data from the Application");
                // The handler's result must be a HashMap for this raw cast. Otherwise the
                // ClassCastException is caught below as a failed run.
                HashMap<RDBConstants.ITOMModule, List<ITOMRelationship>> relationshipData = (HashMap) rdbHandler.collectRelationships();
                getTpilogout().log(Level.INFO, "relationshipData  {0}", relationshipData);
                if (relationshipData != null) {
                    for (Map.Entry<RDBConstants.ITOMModule, List<ITOMRelationship>> entry : relationshipData.entrySet()) {
                        getTpilogout().log(Level.INFO, "Module Name  {0} -> Count {1}", new Object[]{entry.getKey(), entry.getValue().size()});
                        RDBConstants.ITOMModule module = entry.getKey();
                        List<ITOMRelationship> relationships = entry.getValue();
                        long moduleID = dataStoreInstance.getModuleId(module);
                        if (relationships != null) {
                            // Each module's relationships are stored under the ID that the data
                            // store assigns to that module.
                            ITOMRelationshipProcessor.processRelationships(moduleID, relationships, this);
                        }
                    }
                }
                getTpilogout().log(Level.INFO, "Relationship data updated");
                // A success audit is written only when a handler was found and every module was
                // processed.
                rdbHandler.auditEntry("success", "");
            }

        } catch (Exception e) {
            rdbHandler.auditEntry("failure", e.getMessage());
            getTpilogerr().log(Level.SEVERE, "Exception while adding elements in RDBService :: ", e);

        }finally {

            // This runs after a success, a failure or an early return. The sync happens before the
            // maps are emptied, so this run's entries are still present while it runs.
            if(synctoTPI && !TPIRelationshipConstants.isOnlineDemo) {
                notifyToTPIforRelationshipSync(rdbHandler);
            }
            relationshipsIDsToDeleteinTPI.clear();
            elementDetailsDeleteCache.clear();
            tableNameInfo.clear();
            // Orphan deletion is always the last step of every run.
            RDBDao.getInstance().deleteOrphanedElements(this);


        }
    }

    public void notifyToTPIforRelationshipSync( RDBSchedulerInterface rdbHandler) {

        // AppManager is told through its own handler that relationships changed. Every other
        // product compares the store against TPI here, loading the TPI cache first if needed.
        if(TPIConstants.SupportedProducts.AppManager.toString().equals(getIntegratedProduct())) {
            rdbHandler.notifyRelationshipsChange();
        } else {

            TPIRelationshipProcessor processorInstance = new TPIRelationshipProcessor();
            if (!tpiRelationshipInitialized) {
                getTpilogout().log(Level.INFO, "Initializing the relationship store and loading the cache");
                TPICacheManager.getInstance().initialize(this);
                tpiRelationshipInitialized = true;
            }
            processorInstance.processRDBvsTPIData(rdbHandler, this);

            getTpilogout().log(Level.INFO, " At last.............");
        }

    }

    /**
     * Store first, then cache. Marks the store initialized only on success. Any exception is
     * logged with its stack trace and is not rethrown.
     */
    private void initialize(){
        try{
            RDBDataStore.getInstance().initialize(this);
            CacheManager.getInstance().initialize(this);
            relationshipStoreInitialized = true;    }
        catch (Exception e){
            getTpilogerr().log(Level.SEVERE, "Exception while initializing the relationship store and while loading the cache", e);
        }

    }

    /**
     * Handler classes are loaded by name, so only the running product's class has to be on the
     * classpath. Each call builds a new instance, and it returns null for an unknown product or on
     * any reflection error.
     */
    public RDBSchedulerInterface getRDBHandler() {
        RDBSchedulerInterface rdbHandler = null;
        try {
            if (TPIConstants.SupportedProducts.OpManager.toString().equals(getIntegratedProduct())) {


                rdbHandler = (RDBSchedulerInterface) Class.forName("com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler").
                        getDeclaredConstructor().newInstance();

            }else if (TPIConstants.SupportedProducts.AppManager.toString().equals(getIntegratedProduct())) {
                rdbHandler = (RDBSchedulerInterface) Class.forName("com.me.apm.tpiservice.RDBHandler").
                        getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.SEVERE, "Exception while getting the RDBHandler instance" ,e.getMessage());

        }
        return rdbHandler;
    }

    /**
     * Each query builds a new RetrievalService and passes this service to it.
     */
    public ElementNode getRelationshipsForNode(String appUniqueId, RDBConstants.ITOMApplication application) {
        return new RetrievalService().getRelationshipsForNode(appUniqueId, application, this);

    }

    /**
     * Same as the two-argument form, but the walk stops at maxDepth.
     */
    public ElementNode getRelationshipsForNode(String appUniqueId, RDBConstants.ITOMApplication application, int maxDepth) {
        return new RetrievalService().getRelationshipsForNode(appUniqueId, application, maxDepth, this);
    }

    public List<ElementNode> getAllRelationships() {
        return new RetrievalService().getAllRelationships(this);
    }

}
