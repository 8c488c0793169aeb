package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

/**
 * Owns the caches of the relationship database; they are filled from its tables when the RDB
 * service starts and kept in step by every write.
 */
public class CacheManager {

    /**
     * One instance holds the caches for the life of the process. They are never replaced, so
     * references taken from the getters stay current.
     */
    private static final CacheManager INSTANCE = new CacheManager();

    private final ElementsCache elementsCache = new ElementsCache();
    private final CategoryVsElementsCache categoryVsElementsCache = new CategoryVsElementsCache();
    private final ElementDetailsCache elementDetailsCache = new ElementDetailsCache();
    private final ElementVsApplicationsCache elementVsApplicationsCache = new ElementVsApplicationsCache();
    private final RelationshipCache relationshipCache = new RelationshipCache();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the elements (names, categories, details) and then the relationships.
     */
    public void initialize(RDBService service) {
        // Each populate call fills the cache it is given; the details call fills both the element
        // details cache and the element-versus-applications cache.
        RDBDao dao = RDBDao.getInstance();
        dao.populateElementsCache(service, elementsCache);
        dao.populateCategoryVsElementsCache(service, categoryVsElementsCache);
        dao.populateElementDetailsCache(service, elementDetailsCache, elementVsApplicationsCache);
        dao.populateRelationshipCache(service, relationshipCache);
    }

    /**
     * The getters hand out the live caches, so a write through any of them is seen by every user.
     */
    public ElementsCache getElementsCache() {
        return elementsCache;
    }

    public CategoryVsElementsCache getCategoryVsElementsCache() {
        return categoryVsElementsCache;
    }

    public ElementDetailsCache getElementDetailsCache() {
        return elementDetailsCache;
    }

    public ElementVsApplicationsCache getElementVsApplicationsCache() {
        return elementVsApplicationsCache;
    }

    public RelationshipCache getRelationshipCache() {
        return relationshipCache;
    }
}
