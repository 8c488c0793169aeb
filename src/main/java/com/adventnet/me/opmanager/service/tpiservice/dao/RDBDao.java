package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CategoryVsElementsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsKey;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementInfo;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementVsApplicationsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.RelationshipCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.MOIDDetails;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.RelationshipTypeCache;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPIRelationshipCache;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPIRelationshipTypeCache;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Tables of the relationship database (elements, their names, categories and details, the
 * relationships and the modules that report them) and of its sync to the integrated products
 * (TPIRelationship, TPIRelationshipTypeMapping, TPICISYNCREPORT). Every write keeps the caches in
 * step. A failed statement is logged and reads as no rows.
 */
public class RDBDao {

    private static final RDBDao INSTANCE = new RDBDao();
    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

    private RDBDao() {
    }

    public static RDBDao getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- cache loading

    public void populateElementsCache(RDBService service, ElementsCache cache) {
        // The LEFT JOIN keeps names that no module maps, so their module id reaches the cache as
        // null. Rows whose identifier type the data store cannot name, or that have no value, are
        // skipped. valueOf throws if the name is not a UniqueIdentifier constant.
        for (Map<String, Object> row : query("SELECT EN.IDENTIFIERVALUE, EN.IDENTIFIERTYPE, EUM.ELEMENTID, EMM.MODULEID FROM ITOM_ELEMENT_NAMES EN "
                + "JOIN ITOM_ELEMENT_UNIQUEID_MAPPER EUM ON EN.UNIQUEIDENTIFIERID = EUM.UNIQUEIDENTIFIERID "
                + "LEFT JOIN ITOM_ELEMENT_MODULE_MAPPING EMM ON EUM.UNIQUEIDMAPPINGID = EMM.UNIQUEIDMAPPINGID")) {
            String typeName = RDBDataStore.getInstance().getUniqueIdentifierName(toLong(row.get("IDENTIFIERTYPE")));
            if (typeName != null && row.get("IDENTIFIERVALUE") != null) {
                ElementInfo info = new ElementInfo(row.get("IDENTIFIERVALUE").toString(), RDBConstants.UniqueIdentifier.valueOf(typeName));
                cache.put(info, toLong(row.get("ELEMENTID")), toLong(row.get("MODULEID")));
            }
        }
    }

    public void populateCategoryVsElementsCache(RDBService service, CategoryVsElementsCache cache) {
        // The LEFT JOIN keeps category mappings that have no module row; for those the module id
        // is null.
        for (Map<String, Object> row : query("SELECT CM.ITOMCATEGORYID, CM.ELEMENTID, CMM.MODULEID FROM ITOM_ELEMENT_CATEGORY_MAPPING CM "
                + "LEFT JOIN ITOM_ELEMENT_CATEGORY_MODULE_MAPPING CMM ON CM.CATEGORYMAPPINGID = CMM.CATEGORYMAPPINGID")) {
            cache.put(toLong(row.get("ITOMCATEGORYID")), toLong(row.get("ELEMENTID")), toLong(row.get("MODULEID")));
        }
    }

    public void populateElementDetailsCache(RDBService service, ElementDetailsCache cache, ElementVsApplicationsCache applicationsCache) {
        for (Map<String, Object> row : query("SELECT ED.ELEMENTID, ED.CATEGORYID, ED.APPLICATIONID, ED.APPUNIQUEID, ED.TABLE_NAME, ED.COLUMN_NAME, "
                + "ED.ADDITIONALINFO, RMM.MODULEID FROM ITOM_ELEMENT_DETAILS ED "
                + "LEFT JOIN ITOM_ELEMENT_RESOURCE_MODULE_MAPPING RMM ON ED.MAPPINGID = RMM.MAPPINGID")) {
            Long elementId = toLong(row.get("ELEMENTID"));
            Long applicationId = toLong(row.get("APPLICATIONID"));
            // String.valueOf turns a null APPUNIQUEID into the text "null", so the key never holds
            // a null resource id.
            ElementDetailsKey key = new ElementDetailsKey(elementId, applicationId, String.valueOf(row.get("APPUNIQUEID")));
            cache.put(key, toLong(row.get("CATEGORYID")), toLong(row.get("MODULEID")), (String) row.get("TABLE_NAME"),
                    (String) row.get("COLUMN_NAME"), toJSON(row.get("ADDITIONALINFO")));
            // The element is added under the application once for each details row.
            applicationsCache.put(elementId, applicationId);
        }
    }

    public void populateRelationshipCache(RDBService service, RelationshipCache cache) {
        for (Map<String, Object> row : query("SELECT RELATIONSHIPID, PARENTELEMENTID, CHILDELEMENTID FROM ITOM_RELATIONSHIPS")) {
            cache.put(toLong(row.get("RELATIONSHIPID")), toLong(row.get("PARENTELEMENTID")), toLong(row.get("CHILDELEMENTID")));
        }
    }

    public void populateTPIRelationshipCache(RDBService service, TPIRelationshipCache cache) {
        for (Map<String, Object> row : query("SELECT TPIID, RELATIONSHIPID, RELATIONSHIPTYPEID, TPIRELATIONSHIPID FROM TPIRelationship")) {
            cache.put(toLong(row.get("TPIID")), toLong(row.get("RELATIONSHIPID")), toLong(row.get("RELATIONSHIPTYPEID")), toLong(row.get("TPIRELATIONSHIPID")));
        }
    }

    public void populateRelationshipTypeCache(RDBService service, RelationshipTypeCache cache) {
        for (Map<String, Object> row : getRelationshipTypes()) {
            cache.put(toLong(row.get("ID")), (String) row.get("TYPE"), toLong(row.get("INVERSE_ID")), toLong(row.get("PRIORITY")));
        }
    }

    public void populateTPIRelationshipTypeCache(RDBService service, TPIRelationshipTypeCache cache) {
        for (Map<String, Object> row : query("SELECT TPIID, RELATIONSHIPTYPEID, TPIRELATIONSHIPTYPEID, TPIINVERSEID FROM TPIRelationshipTypeMapping")) {
            cache.put(toLong(row.get("TPIID")), toLong(row.get("RELATIONSHIPTYPEID")), (String) row.get("TPIRELATIONSHIPTYPEID"), (String) row.get("TPIINVERSEID"));
        }
    }

    // ---------------------------------------------------------------- elements

    /**
     * Adds the element's row and sets its id on it; false when the store gave no id.
     */
    public boolean addElement(ITOMElement element, RDBService service) {
        Long elementId = insert("ITOM_ELEMENTS", "ELEMENTID", new String[] {"TYPEID"},
                RDBDataStore.getInstance().getElementTypeId(element.getElementType()));
        // The id is set even when it is null, overwriting any id the element already had.
        element.setElementID(elementId);
        return elementId != null;
    }

    /**
     * Maps the name to the element for the module, adding the name and its mapping where missing.
     */
    public void addElementName(long moduleId, Long elementId, ElementInfo info, RDBService service) {
        Long identifierType = RDBDataStore.getInstance().getUniqueIdentifierID(info.getUniqueIdentifierType().name());
        // Names are shared: one ITOM_ELEMENT_NAMES row per value and type, reused across elements.
        // Only the mapper row ties a name to one element.
        Long nameId = findId("SELECT UNIQUEIDENTIFIERID FROM ITOM_ELEMENT_NAMES WHERE IDENTIFIERVALUE = ? AND IDENTIFIERTYPE = ?", info.getUniqueIdentifierValue(), identifierType);
        if (nameId == null) {
            nameId = insert("ITOM_ELEMENT_NAMES", "UNIQUEIDENTIFIERID", new String[] {"IDENTIFIERVALUE", "IDENTIFIERTYPE"}, info.getUniqueIdentifierValue(), identifierType);
        }
        Long mapperId = findId("SELECT UNIQUEIDMAPPINGID FROM ITOM_ELEMENT_UNIQUEID_MAPPER WHERE UNIQUEIDENTIFIERID = ? AND ELEMENTID = ?", nameId, elementId);
        if (mapperId == null) {
            mapperId = insert("ITOM_ELEMENT_UNIQUEID_MAPPER", "UNIQUEIDMAPPINGID", new String[] {"UNIQUEIDENTIFIERID", "ELEMENTID"}, nameId, elementId);
        }
        // If either insert gave no id, nothing is mapped to the module and the cache is not
        // touched.
        if (nameId != null && mapperId != null) {
            addMapping("ITOM_ELEMENT_MODULE_MAPPING", "UNIQUEIDMAPPINGID", mapperId, moduleId);
            CacheManager.getInstance().getElementsCache().put(info, elementId, moduleId);
        }
    }

    /**
     * Maps the element to the category for the module, adding the category mapping where missing.
     */
    public void addElementCategory(long moduleId, Long elementId, long categoryId, RDBService service) {
        Long mappingId = findId("SELECT CATEGORYMAPPINGID FROM ITOM_ELEMENT_CATEGORY_MAPPING WHERE ELEMENTID = ? AND ITOMCATEGORYID = ?", elementId, categoryId);
        if (mappingId == null) {
            mappingId = insert("ITOM_ELEMENT_CATEGORY_MAPPING", "CATEGORYMAPPINGID", new String[] {"ELEMENTID", "ITOMCATEGORYID"}, elementId, categoryId);
        }
        if (mappingId != null) {
            addMapping("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", "CATEGORYMAPPINGID", mappingId, moduleId);
            CacheManager.getInstance().getCategoryVsElementsCache().put(categoryId, elementId, moduleId);
        }
    }

    /**
     * Records where the element's application keeps it, in the category, for the module.
     */
    public void addElementDetails(long moduleId, ITOMElement element, long categoryId, Long applicationId, RDBService service) {
        Long elementId = element.getElementID();
        // There is one details row per element, category, application and resource id. A repeat
        // call only adds the module mapping, and the existing row keeps its ADDITIONALINFO and
        // TABLE_NAME.
        Long mappingId = findId("SELECT MAPPINGID FROM ITOM_ELEMENT_DETAILS WHERE ELEMENTID = ? AND CATEGORYID = ? AND APPLICATIONID = ? AND APPUNIQUEID = ?",
                elementId, categoryId, applicationId, element.getResourceID());
        if (mappingId == null) {
            mappingId = insert("ITOM_ELEMENT_DETAILS", "MAPPINGID", new String[] {"ELEMENTID", "CATEGORYID", "APPLICATIONID", "APPUNIQUEID", "ADDITIONALINFO", "TABLE_NAME"},
                    elementId, categoryId, applicationId, element.getResourceID(), element.getAdditionalInfo(), element.getTableName());
        }
        if (mappingId != null) {
            addMapping("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", "MAPPINGID", mappingId, moduleId);
            // The cache gets the element's own table and info, not the stored row's, and a null
            // column name.
            CacheManager.getInstance().getElementDetailsCache().put(new ElementDetailsKey(elementId, applicationId, element.getResourceID()), categoryId, moduleId,
                    element.getTableName(), null, toJSON(element.getAdditionalInfo()));
            CacheManager.getInstance().getElementVsApplicationsCache().put(elementId, applicationId);
        }
    }

    /**
     * Removes the elements that are in no relationship any more.
     */
    public void deleteOrphanedElements(RDBService service) {
        // These are elements that are neither parent nor child of any stored relationship.
        // Elements freed by deleteRelationships are found here only after its deletes are done.
        List<Long> orphans = ids(query("SELECT ELEMENTID FROM ITOM_ELEMENTS WHERE ELEMENTID NOT IN (SELECT PARENTELEMENTID FROM ITOM_RELATIONSHIPS) "
                + "AND ELEMENTID NOT IN (SELECT CHILDELEMENTID FROM ITOM_RELATIONSHIPS)"), "ELEMENTID");
        for (Long elementId : orphans) {
            RDBElementsDao.getInstance().removeElement(elementId, service);
        }
    }

    /**
     * "elementvsElementDetails": element id -> its additional information (JSON text), the first
     * non-empty one of its details.
     */
    public Map<String, Map<Long, String>> getElementIDVsElementNameDetails(RDBService service) {
        Map<Long, String> elementDetails = new HashMap<>();
        // ORDER BY MAPPINGID together with putIfAbsent makes the earliest non-empty details row
        // win. For example, rows 5 and 9 for element 3 give row 5's text.
        for (Map<String, Object> row : query("SELECT ELEMENTID, ADDITIONALINFO FROM ITOM_ELEMENT_DETAILS ORDER BY MAPPINGID")) {
            Object info = row.get("ADDITIONALINFO");
            if (info != null && !info.toString().isEmpty()) {
                elementDetails.putIfAbsent(toLong(row.get("ELEMENTID")), info.toString());
            }
        }
        Map<String, Map<Long, String>> result = new HashMap<>();
        result.put("elementvsElementDetails", elementDetails);
        return result;
    }

    /**
     * "elementId_applicationId" -> the table the application keeps the element in.
     */
    public Map<String, String> getElementIDVsApplicationsvsTableDetails(RDBService service) {
        Map<String, String> tables = new HashMap<>();
        for (Map<String, Object> row : query("SELECT ELEMENTID, APPLICATIONID, TABLE_NAME FROM ITOM_ELEMENT_DETAILS WHERE TABLE_NAME IS NOT NULL")) {
            // The key is elementId_applicationId; for example, element 12 in application 3 gives
            // "12_3". A later row for the same pair overwrites the earlier one.
            tables.put(toLong(row.get("ELEMENTID")) + "_" + toLong(row.get("APPLICATIONID")), row.get("TABLE_NAME").toString());
        }
        return tables;
    }

    /**
     * Status of each monitored object by its id (AM_ManagedObject.RESOURCEID), from the
     * object's row in ManagedObject.
     */
    public Map<Long, Long> getManagedObjectStatus(RDBService service) {
        Map<Long, Long> status = new HashMap<>();
        // The two tables are joined by name, so an object whose ManagedObject row has a different
        // name gets no status.
        for (Map<String, Object> row : query("SELECT AMO.RESOURCEID, MO.STATUS FROM AM_ManagedObject AMO JOIN ManagedObject MO ON AMO.RESOURCENAME = MO.NAME WHERE MO.STATUS IS NOT NULL")) {
            status.put(toLong(row.get("RESOURCEID")), toLong(row.get("STATUS")));
        }
        return status;
    }

    /**
     * Status of stack switches by id. This product keeps no stack switches, so there is none.
     */
    public Map<Long, Long> getStackSwitchStatus(RDBService service) {
        return new HashMap<>();
    }

    // ---------------------------------------------------------------- relationships

    public List<Long> getRelationshipIDsForModuleID(long moduleId, RDBService service) {
        return ids(query("SELECT RELATIONSHIPID FROM ITOM_RELATIONSHIP_MODULEMAPPING WHERE MODULEID = ?", moduleId), "RELATIONSHIPID");
    }

    /**
     * Adds the relationship (unless the pair is already related either way) and maps it to the
     * module; sets its id on it.
     */
    public void addRelationshipAndModuleMapping(long moduleId, ITOMRelationship relationship, RDBService service) {
        Long parentId = relationship.getParentElement().getElementID();
        Long childId = relationship.getChildElement().getElementID();
        RelationshipCache cache = CacheManager.getInstance().getRelationshipCache();
        // The cache keys relationships as "parentId_childId". Both orders are looked up so that
        // A->B and B->A share one ITOM_RELATIONSHIPS row, which keeps the parent/child order it
        // was first added with.
        Long relationshipId = cache.getRelationshipID(parentId + "_" + childId);
        if (relationshipId == null) {
            relationshipId = cache.getRelationshipID(childId + "_" + parentId);
        }
        if (relationshipId == null) {
            relationshipId = insert("ITOM_RELATIONSHIPS", "RELATIONSHIPID", new String[] {"PARENTELEMENTID", "CHILDELEMENTID", "RELATIONSHIPTYPEID"},
                    parentId, childId, getRelationshipTypeId(relationship.getRelationshipType()));
            // A failed insert leaves the relationship with no id and no module mapping.
            if (relationshipId == null) {
                return;
            }
            // The cache is filled before the module mapping because that mapping reads the stored
            // parent/child order from the cache.
            cache.put(relationshipId, parentId, childId);
        }
        relationship.setRelationshipID(relationshipId);
        addOrUpdateRelationshipModuleMapping(moduleId, relationship, service);
    }

    /**
     * Maps the stored relationship to the module with the type the module gives it, read from the
     * stored parent's side.
     */
    public void addOrUpdateRelationshipModuleMapping(long moduleId, ITOMRelationship relationship, RDBService service) {
        Long relationshipId = relationship.getRelationshipID();
        RDBConstants.ITOMRelationshipType type = relationship.getRelationshipType();
        String stored = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(relationshipId);
        // When the module reports the pair the other way round from the stored row, its type is
        // inverted so that it reads from the stored parent's side. For example, with stored "4_7"
        // and a report of parent 7, child 4, the inverse type is stored. A null type stays null
        // and is stored as a null type id.
        if (type != null && (relationship.getChildElement().getElementID() + "_" + relationship.getParentElement().getElementID()).equals(stored)) {
            type = type.getInverseRelationship();
        }
        Long typeId = getRelationshipTypeId(type);
        // There is one mapping row per relationship and module; a repeat report only changes the
        // type.
        if (findId("SELECT RELATIONSHIPID FROM ITOM_RELATIONSHIP_MODULEMAPPING WHERE RELATIONSHIPID = ? AND MODULEID = ?", relationshipId, moduleId) == null) {
            update("INSERT INTO ITOM_RELATIONSHIP_MODULEMAPPING (RELATIONSHIPID, MODULEID, RELATIONSHIPTYPEID) VALUES (?, ?, ?)", relationshipId, moduleId, typeId);
        } else {
            update("UPDATE ITOM_RELATIONSHIP_MODULEMAPPING SET RELATIONSHIPTYPEID = ? WHERE RELATIONSHIPID = ? AND MODULEID = ?", typeId, relationshipId, moduleId);
        }
    }

    /**
     * Unmaps the relationships from the module. A relationship no module reports any more is
     * deleted; it and its elements' details are kept in RDBService's delete caches for the sync.
     */
    public void deleteRelationships(long moduleId, List<Long> relationshipIds, RDBService service) {
        RelationshipCache cache = CacheManager.getInstance().getRelationshipCache();
        for (Long relationshipId : relationshipIds) {
            // This module's mapping goes first, so the check below sees only the other modules
            // that still report the relationship.
            update("DELETE FROM ITOM_RELATIONSHIP_MODULEMAPPING WHERE RELATIONSHIPID = ? AND MODULEID = ?", relationshipId, moduleId);
            if (findId("SELECT RELATIONSHIPID FROM ITOM_RELATIONSHIP_MODULEMAPPING WHERE RELATIONSHIPID = ?", relationshipId) != null) {
                continue;
            }
            // The parent/child text and the elements' details are read from the caches before the
            // row and its cache entry are removed. Afterwards the sync could no longer tell what
            // to delete in the integrated products.
            String parentChild = cache.getParentChildDetails(relationshipId);
            if (parentChild != null) {
                RDBService.relationshipsIDsToDeleteinTPI.put(relationshipId, parentChild);
                // "parentId_childId" splits into the two element ids. putIfAbsent keeps only the
                // first details entry seen per element, as "applicationId_moId_tableName".
                for (String elementId : parentChild.split("_")) {
                    for (MOIDDetails details : CacheManager.getInstance().getElementDetailsCache().getMOIDDetails(Long.valueOf(elementId))) {
                        RDBService.elementDetailsDeleteCache.putIfAbsent(Long.valueOf(elementId), RDBDataStore.getInstance().getApplicationID(details.getApplicationName())
                                + "_" + details.getMoID() + "_" + details.getTableName());
                    }
                }
            }
            update("DELETE FROM ITOM_RELATIONSHIPS WHERE RELATIONSHIPID = ?", relationshipId);
            cache.removeRelationship(relationshipId);
        }
    }

    public Map<Long, RDBConstants.ITOMRelationshipType> getRelationshipNames(Set<Long> relationshipIds, RDBService service) {
        Map<Long, RDBConstants.ITOMRelationshipType> names = new HashMap<>();
        // An empty or null set returns an empty map without a query.
        if (relationshipIds == null || relationshipIds.isEmpty()) {
            return names;
        }
        Map<Long, String> typeNames = new HashMap<>();
        for (Map<String, Object> row : getRelationshipTypes()) {
            typeNames.put(toLong(row.get("ID")), (String) row.get("TYPE"));
        }
        for (Map<String, Object> row : query("SELECT RELATIONSHIPID, RELATIONSHIPTYPEID FROM ITOM_RELATIONSHIPS WHERE RELATIONSHIPID"
                + DBQueryUtil.getInPreparedStmt(relationshipIds.size()), relationshipIds.toArray())) {
            String typeName = typeNames.get(toLong(row.get("RELATIONSHIPTYPEID")));
            if (typeName != null) {
                // Relationships with no type, or whose type id has no RELATIONSHIP_TYPE row, are
                // left out.
                names.put(toLong(row.get("RELATIONSHIPID")), RDBConstants.ITOMRelationshipType.fromName(typeName));
            }
        }
        return names;
    }

    /**
     * Relationship id -> "typeId_priority" of its type.
     */
    public Map<Long, String> getRelationshipIDVsConnectionType(RDBService service) {
        Map<Long, Long> priorities = new HashMap<>();
        for (Map<String, Object> row : getRelationshipTypes()) {
            priorities.put(toLong(row.get("ID")), toLong(row.get("PRIORITY")));
        }
        Map<Long, String> types = new HashMap<>();
        for (Map<String, Object> row : query("SELECT RELATIONSHIPID, RELATIONSHIPTYPEID FROM ITOM_RELATIONSHIPS WHERE RELATIONSHIPTYPEID IS NOT NULL")) {
            Long typeId = toLong(row.get("RELATIONSHIPTYPEID"));
            // Example: type 2 with priority 10 gives "2_10". A type id with no RELATIONSHIP_TYPE
            // row gives "2_null".
            types.put(toLong(row.get("RELATIONSHIPID")), typeId + "_" + priorities.get(typeId));
        }
        return types;
    }

    /**
     * Relationship id -> "parentElementId_childElementId".
     */
    public Map<Long, String> getrelationshipIDvsParentChildElementId(RDBService service) {
        return parentChild(query("SELECT RELATIONSHIPID, PARENTELEMENTID, CHILDELEMENTID FROM ITOM_RELATIONSHIPS"));
    }

    public Map<Long, String> getrelationshipIDvsParentChildElementId(RDBService service, List<Long> relationshipIds) {
        if (relationshipIds == null || relationshipIds.isEmpty()) {
            return new HashMap<>();
        }
        return parentChild(query("SELECT RELATIONSHIPID, PARENTELEMENTID, CHILDELEMENTID FROM ITOM_RELATIONSHIPS WHERE RELATIONSHIPID"
                + DBQueryUtil.getInPreparedStmt(relationshipIds.size()), relationshipIds.toArray()));
    }

    /**
     * Relationships of the modules whose application the user may see; for a filter other than
     * "all", only those of the application the filter names.
     */
    public List<Long> getFilteredRelationshipIDsForModuleIDList(String filterType, RDBService service, Map<RDBConstants.ITOMApplication, Boolean> applicationUserAccess) {
        List<Object> moduleIds = new ArrayList<>();
        for (Map<String, Object> row : query("SELECT MODULEID, APPLICATIONID FROM RELATIONSHIP_MODULES")) {
            RDBConstants.ITOMApplication application = RDBDataStore.getInstance().getApplicationName(toLong(row.get("APPLICATIONID")));
            // A module is kept only when its application is known and the access map holds TRUE
            // for it (a missing entry counts as no access). The filter must also be "all" or the
            // application's name, ignoring case.
            if (application != null && Boolean.TRUE.equals(applicationUserAccess.get(application))
                    && ("all".equalsIgnoreCase(filterType) || application.name().equalsIgnoreCase(filterType))) {
                moduleIds.add(toLong(row.get("MODULEID")));
            }
        }
        if (moduleIds.isEmpty()) {
            return new ArrayList<>();
        }
        return ids(query("SELECT DISTINCT RELATIONSHIPID FROM ITOM_RELATIONSHIP_MODULEMAPPING WHERE MODULEID" + DBQueryUtil.getInPreparedStmt(moduleIds.size()),
                moduleIds.toArray()), "RELATIONSHIPID");
    }

    /**
     * Relationship id -> the link it runs over, where one is known.
     */
    public Map<Long, String> getConnectedViaInfo(RDBService service) {
        Map<Long, String> connectedVia = new HashMap<>();
        for (Map<String, Object> row : query("SELECT RELATIONSHIPID, CONNECTEDVIA FROM ITOM_RELATIONSHIPS WHERE CONNECTEDVIA IS NOT NULL")) {
            connectedVia.put(toLong(row.get("RELATIONSHIPID")), row.get("CONNECTEDVIA").toString());
        }
        return connectedVia;
    }

    // ---------------------------------------------------------------- sync to the integrated products

    /**
     * Rows of the product's CI sync report (ELEMENTID, RESOURCEID, CIID, CITYPE).
     */
    public List<Map<String, Object>> getTPISyncReportData(RDBService service, Long tpiId) {
        return query("SELECT ELEMENTID, RESOURCEID, CIID, CITYPE FROM TPICISYNCREPORT WHERE TPIID = ?", tpiId);
    }

    /**
     * Entry: element id -> the resource id it is kept under; sets the element on the resource's
     * sync report rows.
     */
    public void updateElementIDinTPISyncReport(Map.Entry<Long, Long> elementIdVsResourceId, RDBService service) {
        // RESOURCEID is matched as text, so the resource id is passed as its decimal string.
        update("UPDATE TPICISYNCREPORT SET ELEMENTID = ? WHERE RESOURCEID = ?", elementIdVsResourceId.getKey(), String.valueOf(elementIdVsResourceId.getValue()));
    }

    public void addTPIRelationshipTypeMapping(Long tpiId, Long relationshipTypeId, String tpiRelationshipTypeId, String tpiInverseId, RDBService service) {
        if (update("INSERT INTO TPIRelationshipTypeMapping (TPIID, RELATIONSHIPTYPEID, TPIRELATIONSHIPTYPEID, TPIINVERSEID) VALUES (?, ?, ?, ?)",
                tpiId, relationshipTypeId, tpiRelationshipTypeId, tpiInverseId) > 0) {
            TPICacheManager.getInstance().getTpiRelationshipTypeCache().put(tpiId, relationshipTypeId, tpiRelationshipTypeId, tpiInverseId);
        }
    }

    public void addTPIRelationshipMapping(Long tpiId, Long relationshipId, Long relationshipTypeId, RDBService service, String tpiRelationshipId) {
        // A null or non-numeric product id throws NumberFormatException before anything is
        // written.
        Long tpiRelId = Long.valueOf(tpiRelationshipId);
        if (update("INSERT INTO TPIRelationship (TPIID, RELATIONSHIPID, RELATIONSHIPTYPEID, TPIRELATIONSHIPID) VALUES (?, ?, ?, ?)",
                tpiId, relationshipId, relationshipTypeId, tpiRelId) > 0) {
            TPICacheManager.getInstance().getTpiRelationshipCache().put(tpiId, relationshipId, relationshipTypeId, tpiRelId);
        }
    }

    public void updateTPIRelationshipID(Long tpiId, Long relationshipId, Long relationshipTypeId, RDBService service, String tpiRelationshipId) {
        Long tpiRelId = Long.valueOf(tpiRelationshipId);
        if (update("UPDATE TPIRelationship SET TPIRELATIONSHIPID = ?, RELATIONSHIPTYPEID = ? WHERE TPIID = ? AND RELATIONSHIPID = ?",
                tpiRelId, relationshipTypeId, tpiId, relationshipId) > 0) {
            TPIRelationshipCache cache = TPICacheManager.getInstance().getTpiRelationshipCache();
            // The old product id is removed from the cache before the new one is put, so the cache
            // never holds two product ids for one relationship.
            Long oldTpiRelId = cache.getTpiRelIDByOPMRelID(tpiId, relationshipId);
            if (oldTpiRelId != null) {
                cache.removeRelationship(tpiId, oldTpiRelId);
            }
            cache.put(tpiId, relationshipId, relationshipTypeId, tpiRelId);
        }
    }

    /**
     * Forgets the product's relationship (by the product's id of it).
     */
    public void deleteRelationshipfromTPI(Long tpiId, String tpiRelationshipId, RDBService service) {
        // Surrounding spaces are trimmed here, unlike in the add and update methods.
        Long tpiRelId = Long.valueOf(tpiRelationshipId.trim());
        update("DELETE FROM TPIRelationship WHERE TPIID = ? AND TPIRELATIONSHIPID = ?", tpiId, tpiRelId);
        // The cache entry is removed even when the delete changed no row.
        TPICacheManager.getInstance().getTpiRelationshipCache().removeRelationship(tpiId, tpiRelId);
    }

    // ---------------------------------------------------------------- helpers

    private List<Map<String, Object>> getRelationshipTypes() {
        return query("SELECT ID, TYPE, INVERSE_ID, PRIORITY FROM RELATIONSHIP_TYPE");
    }

    private Long getRelationshipTypeId(RDBConstants.ITOMRelationshipType type) {
        if (type != null) {
            // RELATIONSHIP_TYPE is read on every call and matched by name, ignoring case. A null
            // or unknown type gives null.
            for (Map<String, Object> row : getRelationshipTypes()) {
                if (type.name().equalsIgnoreCase(String.valueOf(row.get("TYPE")))) {
                    return toLong(row.get("ID"));
                }
            }
        }
        return null;
    }

    private void addMapping(String table, String idColumn, Long id, long moduleId) {
        // Table and column names go into the SQL text, so only the fixed names used in this class
        // are passed.
        if (findId("SELECT " + idColumn + " FROM " + table + " WHERE " + idColumn + " = ? AND MODULEID = ?", id, moduleId) == null) {
            update("INSERT INTO " + table + " (" + idColumn + ", MODULEID) VALUES (?, ?)", id, moduleId);
        }
    }

    private static Map<Long, String> parentChild(List<Map<String, Object>> rows) {
        Map<Long, String> result = new HashMap<>();
        for (Map<String, Object> row : rows) {
            result.put(toLong(row.get("RELATIONSHIPID")), toLong(row.get("PARENTELEMENTID")) + "_" + toLong(row.get("CHILDELEMENTID")));
        }
        return result;
    }

    private static List<Long> ids(List<Map<String, Object>> rows, String column) {
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Long id = toLong(row.get(column));
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static Long findId(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        // Takes the first value of the first row. Row maps are HashMaps with no defined order, so
        // the SQL must select exactly one column.
        return rows.isEmpty() ? null : toLong(rows.get(0).values().iterator().next());
    }

    /**
     * Rows keyed by upper-case column name.
     */
    private static List<Map<String, Object>> query(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            setParams(ps, params);
            rs = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Labels are upper-cased so that callers can read columns by upper-case names,
                    // whatever case the database returns.
                    row.put(metaData.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            logError(sql, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return rows;
    }

    /**
     * Rows changed; 0 when the statement failed.
     */
    private static int update(String sql, Object... params) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            setParams(ps, params);
            return AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            logError(sql, e);
            return 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts a row and returns the id the table generated for it; null when the insert failed.
     */
    private static Long insert(String table, String idColumn, String[] columns, Object... values) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (").append(String.join(", ", columns)).append(")");
        // MSSQL returns the new id through OUTPUT INSERTED, placed before VALUES; other databases
        // return it through RETURNING, placed after. Either way the id comes back as a result row,
        // so the insert runs through query. Example: table ITOM_ELEMENTS with columns {"TYPEID"}
        // on MSSQL gives "INSERT INTO ITOM_ELEMENTS (TYPEID) OUTPUT INSERTED.ELEMENTID VALUES
        // (?)".
        if (DBQueryUtil.isMssql()) {
            sql.append(" OUTPUT INSERTED.").append(idColumn);
        }
        sql.append(" VALUES (").append(String.join(", ", Collections.nCopies(columns.length, "?"))).append(")");
        if (!DBQueryUtil.isMssql()) {
            sql.append(" RETURNING ").append(idColumn);
        }
        List<Map<String, Object>> rows = query(sql.toString(), values);
        // The row is read by idColumn. That works because query upper-cases labels and every id
        // column passed here is upper-case.
        return rows.isEmpty() ? null : toLong(rows.get(0).get(idColumn));
    }

    private static void setParams(PreparedStatement ps, Object... params) throws Exception {
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1.
            ps.setObject(i + 1, params[i]);
        }
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Blank text reads as null. Text that is not a whole number throws NumberFormatException.
        // Thrown from a caller's row loop, it is not caught here, since query only catches its own
        // work.
        return value == null || value.toString().trim().isEmpty() ? null : Long.valueOf(value.toString().trim());
    }

    private static JSONObject toJSON(Object value) {
        try {
            // Empty or unparsable text gives an empty object instead of an error.
            return value == null || value.toString().isEmpty() ? new JSONObject() : new JSONObject(value.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void logError(String sql, Exception e) {
        // The shared error logger is used when it is set; otherwise the class's own logger is
        // used.
        Logger logger = RDBConstants.rdbLogErr != null ? RDBConstants.rdbLogErr : RDBLOGERR;
        logger.log(Level.SEVERE, "RDBDao | Exception while executing " + sql + " : " + e.getMessage());
    }
}
