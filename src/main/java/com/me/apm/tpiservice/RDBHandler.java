/*
 * Provides APM's element relationships to the relationship-database scheduler and passes
 * relationship changes on to the CMDB sync, through a lazily created singleton.
 * collectRelationships gets module-wise parent-to-children ID maps from ConnectedElementsFetcher
 * and converts them with RDBHelper into ITOMRelationship lists. notifyRelationshipsChange queues a
 * relationship push on the handler's single background thread when a relationship sync handler
 * exists and is not already syncing. Several interface methods return null or empty maps, or do
 * nothing. The RDBService is held in a static field set through setService.
 */
package com.me.apm.tpiservice;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.cmdb.cisync.CIRelationshipSyncHandler;
import com.me.apm.rdb.ConnectedElementsFetcher;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDBHandler implements RDBSchedulerInterface, TPIHandlerInterface {

    private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");

    /**
     * volatile is needed by the double-checked locking in getInstance, so other threads never see
     * a partly built handler.
     */
    private volatile static RDBHandler handler = null;
    static RDBService rdbService = null;

    /**
     * Single-threaded, so pushes submitted through one instance run one at a time, in the order
     * they were submitted.
     */
    private ExecutorService executorService;

    /**
     * Each RDBHandler built with this public constructor creates its own executor, separate from
     * the one owned by the singleton.
     */
    public RDBHandler() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static RDBHandler getInstance() {
        if (handler == null) {
            synchronized (RDBHandler.class) {
                if (handler == null) {
                    handler = new RDBHandler();
                }
            }
        }
        return handler;
    }

    @Override
    public void setService(TPIService service) {
        // The cast throws ClassCastException unless the service is an RDBService. The static field
        // is shared by all instances.
        rdbService = (RDBService) service;
    }

    @Override
    public TPIService getService() {
        return rdbService;
    }

    public RDBService getRdbService() {
        return rdbService;
    }

    @Override
    public Object collectRelationships() {
        RDBLOGOUT.log(Level.INFO, "RDBHandler.collectRelationships() | Collecting relationships");
        Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> relationships = ConnectedElementsFetcher.getAllRelationships();
        return RDBHelper.convertRelationships(relationships);
    }

    @Override
    public Object integratedTPIProductID() {
        return null;
    }

    @Override
    public Object integratedProductServiceClass() {
        return null;
    }

    @Override
    public Map<RDBConstants.ITOMApplication, Map<Object, Object>> appUniqueIDtoCIIDConversion(Map<RDBConstants.ITOMApplication, Set<Long>> applicationVsResIdMap) {
        return Collections.emptyMap();
    }

    @Override
    public Map<Object, Object> unmappedElements(Map<RDBConstants.ITOMApplication, Map<String, Set<Object>>> unmappedElements, boolean isDelete, Map<String, Long> deleteVariables, String tpiIntegrationName) {
        return Collections.emptyMap();
    }

    @Override
    public void auditEntry(String operationStatus, String message) {

    }

    @Override
    public Map<RDBConstants.ITOMApplication, Boolean> modulevsUserAccess() {
        return Collections.emptyMap();
    }

    @Override
    public void notifyRelationshipsChange() {
        CIRelationshipSyncHandler relationshipHandler = CMDBResyncThread.getInstance().getRelationshipHandler();
        // Nothing is queued when there is no handler or a sync is already running. Otherwise the
        // method returns before the push has finished.
        if (relationshipHandler != null && !relationshipHandler.isSyncInProgress()) {
            executorService.submit(() -> {
                relationshipHandler.pushRelationships();
            });
        }
    }
}
