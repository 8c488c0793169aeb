/*
 * Synchronises one module's reported relationships with the relationship database.
 * processRelationships checks that both ends of each relationship exist, adding them or their
 * details through ITOMElementProcessor, and then sorts the relationship into an add list or an
 * update list. isRelationshipPresent decides between the two using only the relationship cache,
 * and it copies the cached ID onto the relationship. The module's current relationship IDs start
 * out as a delete list, which shrinks as relationships are confirmed. After the loop the lists are
 * applied in a fixed order: add, update, delete, and finally stray element cleanup using the maps
 * collected along the way.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBElementsDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.RelationshipCache;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class ITOMRelationshipProcessor {

    /**
     * The relationships list must be non-null. An empty list still passes the module's full
     * relationship ID list to deleteRelationships, and stray cleanup then runs with empty maps.
     */
    public static void processRelationships(long moduleID, List<ITOMRelationship> relationships, RDBService service) {

        /*
         * 1. Check type of relationship is old or new
         *  a. If New, then add the relationship, element and mapping to the DB
         *  b. If old, then check if it is a new relationship
         *      If it is new relationship, then add the relationship, element and mapping to the DB
         *      else, only add module mapping for the relationship
         * 2. Remove the not referred relationship-module mapping from DB
         * 3. Remove strays from elements table
         * */
        RDBConstants.rdbLogOut.log(Level.INFO, "Processing relationships for module ID: {0} | Number of relationships: {1}", new String[] {String.valueOf(moduleID), String.valueOf(relationships.size())});

        List<ITOMRelationship> relationshipsToAdd = new ArrayList<>();
        List<ITOMRelationship> relationshipsToUpdate = new ArrayList<>();
        // Starts as every relationship ID mapped to the module. IDs are removed only for
        // relationships found in the cache, so whatever is left after the loop goes to
        // deleteRelationships.
        List<Long> relationshipsToDelete = RDBDao.getInstance().getRelationshipIDsForModuleID(moduleID, service);

        Map<Long, Set<Long>> elementCategoryVsElementIDs = new HashMap<>();
        Map<Long, Set<ITOMElement>> elementIdsVsElements = new HashMap<>();

        for (ITOMRelationship relationship : relationships) {
            ITOMElement parentElement = relationship.getParentElement();
            ITOMElement childElement = relationship.getChildElement();

            // A relationship missing either end is skipped entirely and reaches no list and no
            // map.
            if(parentElement != null && childElement != null) {
                Boolean isParentPresent = null, isChildPresent = null;

                // Both lookups share one try, so an invalid name on either end skips the whole
                // relationship before any element is written.
                try {
                    isParentPresent = ITOMElementProcessor.isElementPresent(parentElement, service);
                    isChildPresent = ITOMElementProcessor.isElementPresent(childElement, service);
                } catch (TPIException e) {
                    RDBConstants.rdbLogErr.log(Level.SEVERE, "Invalid element name received : {0}", e.getMessage());
                    continue;
                }
                if(isParentPresent == null || isChildPresent == null) {
                    continue;
                }

                // The child is written before the parent. An existing element only has its details
                // checked, while a missing one is added under this module's ID.
                if(isChildPresent) {
                    ITOMElementProcessor.checkAndAddElementDetails(moduleID, childElement, service);
                } else {
                    ITOMElementProcessor.addElement(moduleID, childElement, service);
                }

                if(isParentPresent) {
                    ITOMElementProcessor.checkAndAddElementDetails(moduleID, parentElement, service);
                    // The cache is consulted only when both ends already existed. A new element on
                    // either end always makes the relationship an add.
                    if(isChildPresent) {
                        // This call also sets the cached relationship ID on the relationship, and
                        // the removal from the delete list just below relies on that ID.
                        boolean isRelationshipPresent = isRelationshipPresent(relationship, service);
                        if(isRelationshipPresent) {
                            // Add or update the relationship module mapping
                            relationshipsToUpdate.add(relationship);
                            // The relationship is still referred, so it must not be deleted
                            relationshipsToDelete.remove(relationship.getRelationshipID());
                        } else {
                            // Add relationship with mapping
                            relationshipsToAdd.add(relationship);
                        }
                    } else {
                        // Add relationship with mapping
                        relationshipsToAdd.add(relationship);
                    }
                } else {
                    ITOMElementProcessor.addElement(moduleID, parentElement, service);
                    //Add relationship
                    relationshipsToAdd.add(relationship);
                }

                // Category names are turned into numeric identifiers so stray cleanup can group
                // element IDs by category. For example, two relationships sharing one parent add
                // that element ID only once to its category's set.
                long parentCategoryID = RDBDataStore.getInstance().getRdbElementIdentifier(parentElement.getElementCategory());
                long childCategoryID = RDBDataStore.getInstance().getRdbElementIdentifier(childElement.getElementCategory());

                elementCategoryVsElementIDs.computeIfAbsent(parentCategoryID, k -> new HashSet<>()).add(parentElement.getElementID());
                elementCategoryVsElementIDs.computeIfAbsent(childCategoryID, k -> new HashSet<>()).add(childElement.getElementID());

                elementIdsVsElements.computeIfAbsent(parentElement.getElementID(), k -> new HashSet<>()).add(parentElement);
                elementIdsVsElements.computeIfAbsent(childElement.getElementID(), k -> new HashSet<>()).add(childElement);
            }
        }
        RDBConstants.rdbLogOut.log(Level.INFO, "Number of relationships to add: {0} | Number of relationships to update: {1} | Number of relationships to delete: {2}", new String[] {String.valueOf(relationshipsToAdd.size()), String.valueOf(relationshipsToUpdate.size()), String.valueOf(relationshipsToDelete.size())});
        // Stray element cleanup is issued last, after all relationship inserts, mapping updates
        // and deletions for the module.
        addRelationships(moduleID, relationshipsToAdd, service);
        updateRelationships(moduleID, relationshipsToUpdate, service);
        RDBDao.getInstance().deleteRelationships(moduleID, relationshipsToDelete, service);
        RDBElementsDao.getInstance().removeStrayEntries(moduleID, elementCategoryVsElementIDs, elementIdsVsElements, service);
    }

    public static void addRelationships(long moduleID, List<ITOMRelationship> relationships, RDBService service)  {
        for (ITOMRelationship relationship : relationships) {
            RDBDao.getInstance().addRelationshipAndModuleMapping(moduleID, relationship, service);
        }
    }

    /**
     * Each relationship here already carries the ID set by isRelationshipPresent. Only its mapping
     * to this module is added or refreshed.
     */
    public static void updateRelationships(long moduleID, List<ITOMRelationship> relationships, RDBService service) {
        for (ITOMRelationship relationship : relationships) {
            RDBDao.getInstance().addOrUpdateRelationshipModuleMapping(moduleID, relationship, service);
        }
    }

    /**
     * Reads only the relationship cache, never the database, and sets the argument's ID when a
     * match is found.
     */
    public static boolean isRelationshipPresent(ITOMRelationship relationship, RDBService service) {

        //  Check if the relationship is already present in the relationship cache
        //  If yes, then set the cached relationship ID on the relationship
        boolean isRelationshipPresent = false;

        ITOMElement parentElement = relationship.getParentElement();
        ITOMElement childElement = relationship.getChildElement();

//        The parent and child element IDs form the key of the relationship.
//        Both directions are checked, since parent -> child is the same relationship as child -> parent.
        String relationshipKey = parentElement.getElementID() + "_" + childElement.getElementID();
        // For parent ID 5 and child ID 9 the keys are 5_9 and 9_5. The forward key is checked
        // first, so if both were cached, the forward entry's ID wins.
        String inverseRelationshipKey = childElement.getElementID() + "_" + parentElement.getElementID();

        RelationshipCache cache = CacheManager.getInstance().getRelationshipCache();

        if(cache.isRelationshipPresent(relationshipKey)) {
            isRelationshipPresent = true;
            relationship.setRelationshipID(cache.getRelationshipID(relationshipKey));
        } else if(cache.isRelationshipPresent(inverseRelationshipKey)) {
            isRelationshipPresent = true;
            relationship.setRelationshipID(cache.getRelationshipID(inverseRelationshipKey));
        }

        RDBConstants.rdbLogOut.log(Level.INFO, "Checking if the relationship is already present: " +
                "relationshipKey : {0} | inverseRelationshipKey : {1} | isRelationshipPresent : {2}", new String[] {relationshipKey, inverseRelationshipKey, String.valueOf(isRelationshipPresent)});

        return isRelationshipPresent;
    }
}
