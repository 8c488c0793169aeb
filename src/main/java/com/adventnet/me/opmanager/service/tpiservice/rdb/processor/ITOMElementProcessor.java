package com.adventnet.me.opmanager.service.tpiservice.rdb.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsKey;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementInfo;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Finds a module's elements in the store by their names (the values of their category's unique
 * identifier) and adds them, or what the store lacks of them for the module: names, category and
 * the application's details.
 */
public class ITOMElementProcessor {

    /**
     * True when an element of one of the names is stored (its id is then set on the element),
     * false when none is; null when the element's category or application is not in the store,
     * so it cannot be kept.
     *
     * @throws TPIException when a name does not fit the unique identifier's pattern
     */
    public static Boolean isElementPresent(ITOMElement element, RDBService service) throws TPIException {
        // Returns null rather than false so that callers can tell "cannot be kept" apart from "not
        // stored yet". A negative category identifier means the category is unknown to the store.
        RDBDataStore store = RDBDataStore.getInstance();
        if (store.getRdbElementIdentifier(element.getElementCategory()) < 0 || store.getApplicationID(element.getApplicationName()) == null) {
            RDBConstants.rdbLogOut.log(Level.INFO, "Element skipped, its category or application is not in the store : {0}", element);
            return null;
        }
        // Names are tried in the element's order, and the first name with a cached id decides. The
        // remaining names are not checked against that id.
        for (ElementInfo info : getElementInfos(element)) {
            Set<Long> elementIds = CacheManager.getInstance().getElementsCache().getElementIds(info);
            if (!elementIds.isEmpty()) {
                // When the set holds several ids, any one of them is taken.
                element.setElementID(elementIds.iterator().next());
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the element and maps it to the module.
     */
    public static void addElement(long moduleID, ITOMElement element, RDBService service) {
        // Names, category and details are mapped only when the DAO reports the add succeeded.
        // Otherwise nothing is mapped to the module.
        if (RDBDao.getInstance().addElement(element, service)) {
            checkAndAddElementDetails(moduleID, element, service);
        }
    }

    /**
     * Adds, for the module, the element's names, category and details that the store lacks.
     */
    public static void checkAndAddElementDetails(long moduleID, ITOMElement element, RDBService service) {
        Long elementId = element.getElementID();
        long categoryId = RDBDataStore.getInstance().getRdbElementIdentifier(element.getElementCategory());
        Long applicationId = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
        CacheManager caches = CacheManager.getInstance();
        try {
            // getElementInfos throws on the first invalid name before returning a list, so no name
            // at all is added then. The category and details below are still added.
            for (ElementInfo info : getElementInfos(element)) {
                if (!caches.getElementsCache().isModuleMapped(info, elementId, moduleID)) {
                    RDBDao.getInstance().addElementName(moduleID, elementId, info, service);
                }
            }
        } catch (TPIException e) {
            RDBConstants.rdbLogErr.log(Level.SEVERE, "Invalid element name received : {0}", e.getMessage());
        }
        if (!caches.getCategoryVsElementsCache().isModuleMapped(categoryId, elementId, moduleID)) {
            RDBDao.getInstance().addElementCategory(moduleID, elementId, categoryId, service);
        }
        ElementDetailsKey key = new ElementDetailsKey(elementId, applicationId, element.getResourceID());
        if (!caches.getElementDetailsCache().getModules(key, categoryId).contains(moduleID)) {
            RDBDao.getInstance().addElementDetails(moduleID, element, categoryId, applicationId, service);
        }
    }

    /**
     * The element's names as values of its category's unique identifier (NAME when the category
     * names none).
     */
    private static List<ElementInfo> getElementInfos(ITOMElement element) throws TPIException {
        RDBConstants.UniqueIdentifier identifier = RDBDataStore.getInstance().getUniqueIdentifier(element.getElementCategory());
        // A category without its own unique identifier is matched by NAME.
        if (identifier == null) {
            identifier = RDBConstants.UniqueIdentifier.NAME;
        }
        String regex = RDBDataStore.getInstance().getUniqueIdentifierRegex(identifier);
        List<ElementInfo> infos = new ArrayList<>();
        for (String name : element.getElementNames()) {
            // A null regex lets any non-blank name through. String.matches must match the whole
            // name, not just a part of it.
            if (name == null || name.trim().isEmpty() || (regex != null && !name.matches(regex))) {
                throw new TPIException("Element name '" + name + "' is no valid " + identifier, "INVALID_ELEMENT_NAME");
            }
            infos.add(new ElementInfo(name, identifier));
        }
        return infos;
    }
}
