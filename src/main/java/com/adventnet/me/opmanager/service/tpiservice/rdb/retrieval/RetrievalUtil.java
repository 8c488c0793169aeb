/*
 * Static helpers that resolve elements and load their details, from caches or DAOs, for the
 * retrieval classes.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBElementsDao;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetrievalUtil {
    /**
     * The application is converted to its numeric ID first, since the element details cache is
     * looked up by application ID together with the application's unique ID.
     */
    public static Long getElementId(String appUniqueId, RDBConstants.ITOMApplication application) {
        Long applicationId = RDBDataStore.getInstance().getApplicationID(application);
        return CacheManager.getInstance().getElementDetailsCache().getElementId(applicationId, appUniqueId);
    }

    /**
     * Reads one element's details from the cache, whereas the set overload below asks the DAO for
     * many elements in one call.
     */
    public static List<MOIDDetails> getMOIDDetails(Long elementId) {
        return CacheManager.getInstance().getElementDetailsCache().getMOIDDetails(elementId);
    }

    public static Map<Long, RDBConstants.ITOMRelationshipType> getRelationshipNames(Set<Long> relationshipIds, RDBService rdbService) {
        return RDBDao.getInstance().getRelationshipNames(relationshipIds, rdbService);
    }

    public static Map<Long, List<MOIDDetails>> getMOIDDetails(Set<Long> elementIds, RDBService rdbService) {
        return RDBElementsDao.getInstance().getMODetails(elementIds, rdbService);
    }
}
