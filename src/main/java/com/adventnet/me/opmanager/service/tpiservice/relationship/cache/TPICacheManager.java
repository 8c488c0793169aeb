/*
 * Owns one shared set of three caches: TPI relationships, relationship types and TPI relationship
 * types. The caches are created empty with the instance. initialize fills them through RDBDao from
 * the given RDBService, in that order. The getters return the same cache objects for the life of
 * the instance, so callers see empty caches until initialize has run.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

public class TPICacheManager {

    private TPIRelationshipCache tpiRelationshipCache;
    private RelationshipTypeCache relationshipTypeCache;
    private TPIRelationshipTypeCache tpiRelationshipTypeCache;
    private static TPICacheManager instance = null;

    ///Thread safe singleton pattern approach
    public static TPICacheManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if(instance == null) {
            synchronized (TPICacheManager.class) {
                if(instance == null) {
                    instance = new TPICacheManager();
                }
            }
        }
        return instance;
    }

    private TPICacheManager() {
        this.tpiRelationshipCache = new TPIRelationshipCache();
        this.relationshipTypeCache = new RelationshipTypeCache();
        this.tpiRelationshipTypeCache = new TPIRelationshipTypeCache();
    }

    public void initialize(RDBService service) {
        populateTPICache(service);
    }

    private void populateTPICache(RDBService service) {
        RDBDao.getInstance().populateTPIRelationshipCache(service, tpiRelationshipCache);
        RDBDao.getInstance().populateRelationshipTypeCache(service, relationshipTypeCache);
        RDBDao.getInstance().populateTPIRelationshipTypeCache(service, tpiRelationshipTypeCache);
    }

    public TPIRelationshipCache getTpiRelationshipCache() {
        return tpiRelationshipCache;
    }

    public RelationshipTypeCache getRelationshipTypeCache() {
        return relationshipTypeCache;
    }

    public TPIRelationshipTypeCache getTpiRelationshipTypeCache() {
        return tpiRelationshipTypeCache;
    }
}
