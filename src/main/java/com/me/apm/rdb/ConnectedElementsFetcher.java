package com.me.apm.rdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the connections between monitored elements that this application hands to the
 * relationship database, per module: the dependent devices (AM_DEPENDENTMONITOR) and the APM
 * Insight service map (instances to the database and cache components they call).
 */
public class ConnectedElementsFetcher {

    /**
     * Module -> (source resource id -> target ids). A module whose lookup fails is left out, so the
     * others are still handed on.
     */
    public static Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> getAllRelationships() {
        // EnumMap keeps its keys in the enum's declaration order and rejects null keys.
        Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> relationships = new EnumMap<>(RDBConstants.ITOMModule.class);
        // A failure here is logged with its message and leaves ITOM_APM_DEPENDENT_DEVICES out of
        // the map.
        try {
            relationships.put(RDBConstants.ITOMModule.ITOM_APM_DEPENDENT_DEVICES, RelationshipDAO.getRelationshipsFromDependentDevices());
        } catch (Exception e) {
            AMLog.logAddOnIntegration("ConnectedElementsFetcher :: getAllRelationships() :: dependent devices skipped : " + e.getMessage());
        }
        relationships.put(RDBConstants.ITOMModule.ITOM_APM_APMINSIGHT_SERVICE_MAP, RelationshipDAO.getRelationshipsFromAPMInsightServiceMap());
        return relationships;
    }
}
