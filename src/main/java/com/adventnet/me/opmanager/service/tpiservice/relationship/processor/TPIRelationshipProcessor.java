/*
 * Syncs the relationships between elements stored in the RDB with each integrated TPI product, and
 * separately builds a node-and-link JSON view of those relationships. processRDBvsTPIData stores
 * the service and handler in static fields and reads the RDB relationship list once. For each
 * integrated product it then sorts those relationships into adds and deletes against the product's
 * cached TPI relationships, reloads that product's sync report rows into lookup maps, and hands
 * both sets to TPIRelationshipTypesProcessor. Before each hand-off, every parent and child element
 * ID is resolved to a CIID and CI type, first from the sync report and otherwise through the
 * handler's unmappedElements call, and the results are left in static maps. integratedProductID
 * must be set before the sync report is read, and the lookups must be loaded before any conversion
 * runs.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIRelationshipProcessor {

    /**
     * Relationship ID to relationship type ID for every RDB relationship. It is rebuilt once per
     * processRDBvsTPIData run and shared by all products in that run.
     */
    private Map<Long, Long> rdbList = null;
    /**
     * Per product: relationships new to TPI plus, after the merge, those already known to it.
     * addRelationships reads this map.
     */
    public Map<Long, Long> relationshipsToAdd = null;
    /**
     * Per product: RDB relationships that already appear in the product's TPI relationship cache.
     */
    private Map<Long, Long> relationshipsToUpdate = null;
    /**
     * Per product: relationships in the product's TPI cache that no longer appear in rdbList.
     */
    private Map<Long, Long> relationshipsToDelete = null;
    /**
     * This map and the six below are sync report lookups. initializeDataCacheforTPI clears and
     * reloads them for each product, and tpisyncReportData fills each one first-row-wins; this one
     * maps element ID to unique ID.
     */
    private Map<Long, String> tpiElementIDvsappUniqueID = new HashMap<>();
    private Map<String, Long> tpiappUniqueIDvsCIID = new HashMap<>();
    private Map<Long, Long> tpiElementIDvsCIID = new HashMap<>();
    /**
     * Keyed by "elementID_uniqueID". convertElementIDintoCIID checks this map first before queuing
     * an element for the handler.
     */
    private Map<String, Long> tpiElementIDUniqueIDvsCIID = new HashMap<>();
    private Map<String, String> tpiappUniqueIDvsCIType = new HashMap<>();
    private Map<Long, String> tpiElementIDvsCIType = new HashMap<>();
    private Map<String, String> tpiElementIDUniqueIDvsCIType = new HashMap<>();
    /**
     * Relationship ID to an underscore-joined "parent_child" element ID string. Only
     * getAllRelationshipMappingtoJsonArray uses it.
     */
    private Map<Long, String> relationshipIDvsParentChildElementId = null;
    /**
     * Element ID to CIID results, static so they are shared by every instance.
     * convertElementIDintoCIID replaces this map, while the delete conversion only adds to it.
     */
    public static Map<Long, Long> elementIDvsCIID = new HashMap<>();
    /**
     * Filled alongside elementIDvsCIID, but this class never replaces or clears it, so its entries
     * carry over between products and runs.
     */
    public static Map<Long, String> elementIDvsCITYPE = new HashMap<>();
    private Map<String, String> elementidapplicationIDVstableName = new HashMap<>();
    private Map<RDBConstants.ITOMApplication, Set<Long>> unmappedApplicationIDvsappUniqueIDsList = new HashMap<>();
    /**
     * Static fields set by processRDBvsTPIData and read by the other methods, including the static
     * mapElementIDinTPISyncReport. getAllRelationshipMappingtoJsonArray also sets rdbService.
     */
    public static RDBService rdbService = null;
    public static RDBSchedulerInterface rdbHandler = null;
    public static TPIService tpiService = null;
    /**
     * TPI ID of the product currently being processed; tpisyncReportData reads the sync report for
     * this ID.
     */
    public static Long integratedProductID = null;
    public static TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor = null;
    /**
     * Application to table name to the unique IDs that still lack a CIID. It is reset before each
     * conversion and passed to rdbHandler.unmappedElements.
     */
    public Map<RDBConstants.ITOMApplication, Map<String, Set<Object>>> unmappedElementIDvsCIIDDetails = new HashMap<>();
    /**
     * Element ID to the unique ID chosen for it. It is replaced at the start of each add
     * conversion.
     */
    public static Map<Long, String> elementIDvsAppUniqueID = new HashMap<>();

    /**
     * Rebuilds rdbList from the DAO's map of relationship ID to connection type, keeping only the
     * part before the first underscore; for example, a value "3_2" stores 3. A first part that is
     * not a number throws NumberFormatException, which reaches the catch in processRDBvsTPIData
     * and ends the run. The first log line shows the previous list, or null on the first call.
     */
    private void retrieveRDBList() {
        RDBConstants.rdbLogOut.log(Level.INFO, "RDBList :  {0}", rdbList);
        rdbList = new HashMap<>();
        Map<Long, String> rdbCacheList = RDBDao.getInstance().getRelationshipIDVsConnectionType(rdbService);
        for (Map.Entry<Long, String> entry : rdbCacheList.entrySet()) {
            String[] relationshipTypeVspriority = entry.getValue().split("_");
            rdbList.put(entry.getKey(), Long.parseLong(relationshipTypeVspriority[0]));
        }
        RDBConstants.rdbLogOut.log(Level.INFO, "RDBList :  {0}", rdbList);
    }

    public void initializeTPISyncReport() {
        tpisyncReportData();
    }

    /**
     * Reads the sync report rows for the current integratedProductID, so that static field must be
     * set first. Empty column values are treated as null. Every map uses putIfAbsent, so when rows
     * share a key the first row returned wins. Rows whose RESOURCEID is "-1" are left out of all
     * the maps.
     */
    public void tpisyncReportData() {
        List<Map<String, Object>> queryRecord = RDBDao.getInstance().getTPISyncReportData(rdbService, integratedProductID);
        for (Map<String, Object> rowList : queryRecord) {
            // ELEMENTID is cast straight to Long, while CIID is parsed from its string form, so
            // any CIID value whose text is a number is accepted.
            Long elementid = (rowList.get("ELEMENTID") != null && (!rowList.get("ELEMENTID").toString().isEmpty())) ? (Long) rowList.get("ELEMENTID") : null;
            String appuniqueid = (rowList.get("RESOURCEID") != null && (!rowList.get("RESOURCEID").toString().isEmpty())) ? rowList.get("RESOURCEID").toString() : null;
            Long ciid = (rowList.get("CIID") != null && (!rowList.get("CIID").toString().isEmpty())) ? Long.parseLong(rowList.get("CIID").toString()) : null;
            String citype = (rowList.get("CITYPE") != null && (!rowList.get("CITYPE").toString().isEmpty())) ? rowList.get("CITYPE").toString() : null;

            if (((elementid != null) && (appuniqueid != null)) && (!appuniqueid.equals("-1"))) {
                tpiElementIDvsappUniqueID.putIfAbsent(elementid, appuniqueid);
            }
            if (((appuniqueid != null) && (ciid != null)) && (!appuniqueid.equals("-1"))) {
                tpiappUniqueIDvsCIID.putIfAbsent(appuniqueid, ciid);
                if (citype != null) {
                    tpiappUniqueIDvsCIType.putIfAbsent(appuniqueid, citype);
                }
            }
            // Unlike the two checks above, this one allows a null RESOURCEID, because
            // "-1".equals(null) is false. An element with a CIID but no unique ID is therefore
            // still mapped by its element ID.
            if (((elementid != null) && (ciid != null)) && (!"-1".equals(appuniqueid))) {
                tpiElementIDvsCIID.putIfAbsent(elementid, ciid);
                if (citype != null) {
                    tpiElementIDvsCIType.putIfAbsent(elementid, citype);
                }
            }
            if (((elementid != null) && (ciid != null)) && (!"-1".equals(appuniqueid))) {
                // Joins element ID and unique ID with an underscore: element 101 with RESOURCEID
                // "77" gives "101_77". With a null RESOURCEID the key becomes "101_null".
                tpiElementIDUniqueIDvsCIID.putIfAbsent(elementid + "_" + appuniqueid, ciid);
                if (citype != null) {
                    tpiElementIDUniqueIDvsCIType.putIfAbsent(elementid + "_" + appuniqueid, citype);
                }
            }
        }

        RDBConstants.rdbLogOut.log(Level.INFO, "tpiElementIDvsappUniqueID: {0}", tpiElementIDvsappUniqueID);
        RDBConstants.rdbLogOut.log(Level.INFO, "tpiappUniqueIDvsCIID:  {0}", tpiappUniqueIDvsCIID);
        RDBConstants.rdbLogOut.log(Level.INFO, "tpiElementIDvsCIID: {0}", tpiElementIDvsCIID);
        RDBConstants.rdbLogOut.log(Level.INFO, "tpiElementIDUniqueIDvsCIID: {0}", tpiElementIDUniqueIDvsCIID);
    }

    public void processRDBElementvsApplicationRelatedEntries() {
        loadElementvsApplicationvsTableDetails();
    }

    /**
     * Replaces the map of "elementID_applicationID" to table name that convertElement uses. It is
     * loaded once per processRDBvsTPIData run, not once per product.
     */
    public void loadElementvsApplicationvsTableDetails() {
        elementidapplicationIDVstableName = RDBDao.getInstance().getElementIDVsApplicationsvsTableDetails(rdbService);
        RDBConstants.rdbLogOut.log(Level.INFO, "elementidapplicationIDVstableName: {0}", elementidapplicationIDVstableName);
    }

    /**
     * Entry point for a sync run. It stores the service and handler in the static fields read by
     * the other methods, loads the RDB relationship list and table details once, then processes
     * each integrated product in turn. The try wraps the whole loop, so an exception for one
     * product is logged and every later product is skipped.
     */
    public void processRDBvsTPIData(RDBSchedulerInterface rdbHandlerInstance, RDBService service) {
        try {
            rdbService = service;
            rdbHandler = rdbHandlerInstance;
            tpiRelationshipTypesProcessor = new TPIRelationshipTypesProcessor();
            HashMap<String, Long> integratedTPIProductID = new HashMap<>();
            String productName = null;
            Long intergratedTPIID =  null;
            // Product name to TPI ID. The same names key the service-class map, so a product
            // without a service entry runs with tpiService left null.
            integratedTPIProductID = (HashMap) rdbHandler.integratedTPIProductID();
            HashMap<String, Object> integratedTPIProductService = (HashMap) rdbHandler.integratedProductServiceClass();
            retrieveRDBList();
            processRDBElementvsApplicationRelatedEntries();
            tpiRelationshipTypesProcessor = new TPIRelationshipTypesProcessor();
            RDBConstants.rdbLogOut.log(Level.INFO, "integratedTPIProductID : {0}", integratedTPIProductID);
            for (Map.Entry<String, Long> entry : integratedTPIProductID.entrySet()) {
                productName = entry.getKey();
                intergratedTPIID = entry.getValue();
                // Must be set before initializeDataCacheforTPI, because tpisyncReportData reads
                // the sync report for this ID.
                integratedProductID = intergratedTPIID;
                tpiService = null;
                if (integratedTPIProductService.containsKey(productName)) {
                    tpiService = (TPIService) integratedTPIProductService.get(productName);
                }
                // Fresh maps for each product; relationshipsToDelete is assigned in each branch
                // below.
                relationshipsToUpdate = new HashMap<>();
                relationshipsToAdd = new HashMap<>();
                // A product with no cached TPI relationships gets every RDB relationship as an
                // add, and nothing to delete.
                if (TPICacheManager.getInstance().getTpiRelationshipCache().containsTpiID(intergratedTPIID)) {
                    List<Long> integratedproductSpecificTPIList = TPICacheManager.getInstance().getTpiRelationshipCache().getRelationshipIDs(intergratedTPIID);
                    relationshipsToDelete = TPICacheManager.getInstance().getTpiRelationshipCache().getRelationshipIDToTypeMap(intergratedTPIID);
                    // Each RDB relationship already in this product's TPI cache becomes an update
                    // and is removed from the delete candidates. Whatever remains there is known
                    // to TPI but gone from the RDB. With cache {10,11} and RDB {10,12}, the result
                    // is update {10}, add {12}, delete {11}.
                    for (Map.Entry<Long, Long> entryset : rdbList.entrySet()) {
                        Long RDBRelationshipID = entryset.getKey();
                        Long RDBRelationshipTypeID = entryset.getValue();
                        if (integratedproductSpecificTPIList.contains(RDBRelationshipID)) {
                            relationshipsToUpdate.put(RDBRelationshipID, RDBRelationshipTypeID);
                            relationshipsToDelete.remove(RDBRelationshipID);
                        } else {
                            relationshipsToAdd.put(RDBRelationshipID, RDBRelationshipTypeID);
                        }
                    }

                } else {
                    relationshipsToDelete = new HashMap<>();
                    for (Map.Entry<Long, Long> entryset : rdbList.entrySet()) {
                        Long RDBRelationshipID = entryset.getKey();
                        Long RDBRelationshipTypeID = entryset.getValue();
                        relationshipsToAdd.put(RDBRelationshipID, RDBRelationshipTypeID);
                    }
                }
                // Updates are merged into the adds, so addRelationships sends both new and
                // existing relationships; in the example above it receives {10,12}. After this
                // line relationshipsToUpdate is only logged.
                relationshipsToAdd.putAll(relationshipsToUpdate);
                RDBConstants.rdbLogOut.log(Level.INFO, "****************************************************************************************************");
                RDBConstants.rdbLogOut.log(Level.INFO, "relationshipsToAdd:  {0}", relationshipsToAdd);
                RDBConstants.rdbLogOut.log(Level.INFO, "relationshipsToUpdate: {0}", relationshipsToUpdate);
                RDBConstants.rdbLogOut.log(Level.INFO, "relationshipsToDelete:  {0}", relationshipsToDelete);
                RDBConstants.rdbLogOut.log(Level.INFO, "****************************************************************************************************");
                service.getTpilogout().log(Level.INFO, "Integrated Product Name:  {0} ", service.getIntegratedProduct());

                // Reset for each product so unmapped details from the previous product are not
                // sent again.
                unmappedElementIDvsCIIDDetails = new HashMap<>();
                unmappedApplicationIDvsappUniqueIDsList = new HashMap<>();

                // Loads this product's sync report lookups and connection-type mapping before any
                // element conversion reads them.
                initializeDataCacheforTPI(entry);

                // Adds run before deletes. addRelationships logs its own exceptions, so a failed
                // add still lets the delete step run, while an exception from deleteRelationships
                // reaches the catch below.
                addRelationships(relationshipsToAdd, tpiRelationshipTypesProcessor, entry);
                deleteRelationships(relationshipsToDelete, tpiRelationshipTypesProcessor, entry);

            }
        } catch (Exception e) {
            RDBConstants.rdbLogErr.log(Level.SEVERE, "Exception getting in TPIRelationshipProcessor -> processRDBvsTPIData | Exception message : ", e);
        }
    }

    /**
     * The sync report is loaded before the connection types are mapped. The tpi* lookup maps are
     * instance fields that are cleared here, so each product starts from its own sync report rows.
     */
    public void initializeDataCacheforTPI(Map.Entry<String, Long> tpiProductInfo) throws TPIException {
        tpiElementIDvsappUniqueID.clear();
        tpiappUniqueIDvsCIID.clear();
        tpiElementIDvsCIID.clear();
        tpiElementIDUniqueIDvsCIID.clear();
        tpiappUniqueIDvsCIType.clear();
        tpiElementIDvsCIType.clear();
        tpiElementIDUniqueIDvsCIType.clear();
        initializeTPISyncReport();
        tpiRelationshipTypesProcessor.connectionTypeMapping(tpiProductInfo);
    }

    /**
     * Resolves the parent and child element IDs to CIIDs, then passes the whole add map to the
     * types processor. Only relationship IDs found in the relationship cache are converted; IDs
     * missing from it are still passed to addRelationshipstoTPI without being resolved here. Any
     * exception is logged at INFO on the output log and not rethrown.
     */
    public void addRelationships(Map<Long, Long> relationshipsToAdd, TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor, Map.Entry<String, Long> tpiProductInfo) throws Exception {
        try {
            if (!relationshipsToAdd.isEmpty()) {
                Map<Long, String> relationshipVsParentChild = new HashMap<>();
                RDBConstants.rdbLogOut.log(Level.INFO, "relationshipsToAdd:  {0}", relationshipsToAdd);
                for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet()) {
                    Long relationshipID = entry.getKey();
                    if (CacheManager.getInstance().getRelationshipCache().isRelationshipIdPresent(relationshipID)) {
                        // The value is an underscore-joined string of element IDs, which
                        // convertElementIDintoCIID splits apart.
                        relationshipVsParentChild.put(relationshipID, CacheManager.getInstance().getRelationshipCache().getParentChildDetails(relationshipID));
                    }
                }
                // Reset so the conversion starts with no leftover unmapped entries;
                // convertElementIDintoCIID and convertElement add to this field.
                unmappedElementIDvsCIIDDetails = new HashMap<>();
                convertElementIDintoCIID(relationshipVsParentChild, tpiProductInfo);
                tpiRelationshipTypesProcessor.addRelationshipstoTPI(relationshipsToAdd, tpiProductInfo);
            }
            else
              RDBConstants.rdbLogOut.log(Level.INFO, "No Relationships to Add for Product : {0}", tpiProductInfo.getKey());
            } catch(Exception e) {
                RDBConstants.rdbLogOut.log(Level.INFO, "Exception found in addRelationships ... {0}", e.getMessage());
            }
        }
    /**
     * Resolves the elements of relationships being removed, then passes the delete map to the
     * types processor. The conversion reads element IDs from
     * RDBService.relationshipsIDsToDeleteinTPI rather than from the relationship cache. Exceptions
     * are not caught here and propagate to processRDBvsTPIData.
     */
    public void deleteRelationships(Map<Long, Long> relationshipsToDelete, TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor, Map.Entry<String, Long> tpiProductInfo) throws Exception {

        if (!relationshipsToDelete.isEmpty()) {
            Map<Long, String> relationshipVsParentChild = new HashMap<>();
            for (Map.Entry<Long, Long> entry : relationshipsToDelete.entrySet()) {
                Long relationshipID = entry.getKey();
                if (CacheManager.getInstance().getRelationshipCache().isRelationshipIdPresent(relationshipID)) {
                    relationshipVsParentChild.put(relationshipID, CacheManager.getInstance().getRelationshipCache().getParentChildDetails(relationshipID));
                }
            }
            unmappedElementIDvsCIIDDetails = new HashMap<>();
            convertElementIDintoCIIDforDelete(relationshipsToDelete, tpiProductInfo);
            tpiRelationshipTypesProcessor.deleteRelationshipfromTPI(relationshipsToDelete, tpiProductInfo);
        } else {
            RDBConstants.rdbLogOut.log(Level.INFO, "No Relationships to Delete for Product : {0}", tpiProductInfo.getKey());
        }
    }

    /**
     * For each relationship ID found in RDBService.relationshipsIDsToDeleteinTPI, splits its
     * underscore-joined element IDs and looks up each element in elementDetailsDeleteCache. Unlike
     * convertElementIDintoCIID, it does not reset elementIDvsCIID, so delete results are added to
     * the entries left by the add step. A relationship ID missing from the delete cache
     * contributes nothing.
     */
    public void convertElementIDintoCIIDforDelete(Map<Long, Long> relationshipsToDelete, Map.Entry<String, Long> tpiProductInfo) throws Exception {
        Map<String, Long> applicationvsappuniqueID = new HashMap<>();
        for (Map.Entry<Long, Long> entry : relationshipsToDelete.entrySet()) {

            if (RDBService.relationshipsIDsToDeleteinTPI.containsKey(entry.getKey())) {

                String[] parentChildIds = RDBService.relationshipsIDsToDeleteinTPI.get(entry.getKey()).split("_");
                for (String elementID : parentChildIds) {
                    Long elementId = Long.valueOf(elementID);
                    // Parts are read by position, so each details string needs at least three
                    // underscore-separated parts; for example, "3_77_T" gives application 3,
                    // unique ID "77" and table "T".
                    String[] elementDetails = RDBService.elementDetailsDeleteCache.get(elementId).split("_");
                    Long applicationId = Long.parseLong(elementDetails[0]);
                    String appuniqueid = elementDetails[1];
                    String tableName = elementDetails[2];
                    // Unique IDs that are empty or "-5" are not queued for lookup, but are still
                    // recorded in applicationvsappuniqueID below.
                    if((appuniqueid != null) && (!appuniqueid.isEmpty()) && (!appuniqueid.equals("-5"))) {
                        unmappedElementIDvsCIIDDetails.computeIfAbsent(RDBDataStore.getInstance().getApplicationName(applicationId), k -> new HashMap<>())
                                .computeIfAbsent(tableName, k -> new HashSet<>())
                                .add(appuniqueid);
                        
                    }
                    // Maps "applicationID_uniqueID" back to the element ID for the OPM pass below,
                    // and is also passed to unmappedElements; application 3 with "77" for element
                    // 101 gives "3_77" to 101.
                    applicationvsappuniqueID.put(applicationId+"_"+appuniqueid,elementId);
                }
            }
        }
        // OPM unique IDs already in the sync report get their CIID and CI type from it directly,
        // and their element IDs are written back through mapElementIDinTPISyncReport. These IDs
        // stay in unmappedElementIDvsCIIDDetails and are still sent to the handler.
        Map<Long, Long> unmappedElementIDsInTPISyncReport = new HashMap<>();
        if (unmappedElementIDvsCIIDDetails.containsKey(RDBConstants.ITOMApplication.OPM)) {
            Map<String, Set<Object>> opmRelatedElementDetails = unmappedElementIDvsCIIDDetails.get(RDBConstants.ITOMApplication.OPM);
            for (Map.Entry<String, Set<Object>> tableNameVsappUniqueID : opmRelatedElementDetails.entrySet()) {

                for (Object appUniqueID : tableNameVsappUniqueID.getValue()) {

                    if ((appUniqueID != null) && (tpiappUniqueIDvsCIID.containsKey(appUniqueID.toString()))) {
                        Long mappedElementID = applicationvsappuniqueID.get(RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM)+"_"+appUniqueID);
                        // The unique ID is parsed as a Long, so a non-numeric OPM unique ID throws
                        // here.
                        unmappedElementIDsInTPISyncReport.put(mappedElementID, Long.parseLong(appUniqueID.toString()));
                        elementIDvsCIID.put(mappedElementID, tpiappUniqueIDvsCIID.get(appUniqueID.toString()));
                        elementIDvsCITYPE.put(mappedElementID, tpiappUniqueIDvsCIType.get(appUniqueID.toString()));
                    }
                }
            }
            RDBConstants.rdbLogOut.log(Level.INFO, "unmappedElementIDsInTPISyncReport: {0}", unmappedElementIDsInTPISyncReport);
            mapElementIDinTPISyncReport(unmappedElementIDsInTPISyncReport);
        }
        RDBConstants.rdbLogOut.log(Level.INFO, "Final unmappedElementIDvsCIIDDetails: {0}", unmappedElementIDvsCIIDDetails);
        // true marks the delete path. The handler returns element ID keys with values whose format
        // depends on the product name.
        Map<Object, Object> returnData = rdbHandler.unmappedElements(unmappedElementIDvsCIIDDetails, true, applicationvsappuniqueID,tpiProductInfo.getKey());
        RDBConstants.rdbLogOut.log(Level.INFO, "Final ReturnData: {0}", returnData);
        if (!returnData.isEmpty()) {
            for (Map.Entry<Object, Object> data : returnData.entrySet()) {
                if ((data.getKey() != null) && (data.getValue() != null)) {
                    // Only the product names "SDPOP" and "SDPOD" are handled; returned entries for
                    // any other product are ignored. SDPOP values are a bare CIID.
                    if (tpiProductInfo.getKey().equals("SDPOP")) {
                        elementIDvsCIID.put(Long.parseLong(data.getKey().toString()), Long.parseLong(data.getValue().toString()));
                    }else if (tpiProductInfo.getKey().equals("SDPOD")) {
                        // value is "<ciid>_sep_<ciType>"
                        String ciidvsdeviceType = data.getValue().toString();
                        String[] parts = ciidvsdeviceType.split("_sep_");
                        // For example, "4500_sep_Switch" gives CIID 4500 and CI type "Switch".
                        elementIDvsCIID.put(Long.parseLong(data.getKey().toString()), Long.parseLong(parts[0].toString()));
                        elementIDvsCITYPE.put(Long.parseLong(data.getKey().toString()), parts[1].toString());
                    }
                }

            }
        }
        RDBConstants.rdbLogOut.log(Level.INFO, "elementIDvsCIID:: {0}", elementIDvsCIID);
    }

    /**
     * Replaces elementIDvsCIID and elementIDvsAppUniqueID, then resolves every parent and child
     * element ID. An element is resolved from the sync report when its element ID and chosen
     * unique ID match a row and its application is not OPU; otherwise convertElement queues it for
     * the handler. Exceptions are logged at INFO on the error log, so addRelationships still calls
     * addRelationshipstoTPI with whatever was mapped so far.
     */
    public void convertElementIDintoCIID(Map<Long, String> relationshipVsParentChild, Map.Entry<String, Long> tpiProductInfo) throws Exception {
        try {
            // Declared outside the loops, so an element with no applications in the cache keeps
            // the application chosen for the previous element, or null if none was chosen yet.
            Long priorityApplicationID = null;
            // New map instances rather than clear(), so code still holding the old static
            // reference keeps the previous contents.
            elementIDvsCIID = new HashMap<>();
            elementIDvsAppUniqueID = new HashMap<>();
            RDBConstants.rdbLogOut.log(Level.INFO, "relationshipVsParentChild:: {0}", relationshipVsParentChild);
            for (Map.Entry<Long, String> entry : relationshipVsParentChild.entrySet()) {
                String[] parentChildIds = entry.getValue().split("_");
                for (String elementID : parentChildIds) {
                    Long elementIDLong = Long.parseLong(elementID);
                    ArrayList<Long> applicationDetails = new ArrayList(CacheManager.getInstance().getElementVsApplicationsCache().getApplications(elementIDLong));
                    // A single application is used as is. With several, an OpManager integration
                    // picks the OPM application when it is present; otherwise the first one in the
                    // cache's order is taken.
                    if (applicationDetails.size() == 1) {
                        priorityApplicationID = applicationDetails.get(0);
                    } else if (applicationDetails.size() > 1) {
                        if (rdbService.getIntegratedProduct().equals(TPIConstants.SupportedProducts.OpManager.toString())) {
                            Long opmApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM);
                            if (applicationDetails.contains(opmApplicationID)) {
                                priorityApplicationID = opmApplicationID;
                            } else {
                                priorityApplicationID = applicationDetails.get(0);
                            }
                        } else {
                            priorityApplicationID = applicationDetails.get(0);
                        }
                    }
                    // The element's unique ID within the chosen application. It is recorded in
                    // elementIDvsAppUniqueID even when no CIID is found.
                    String appuniqueid = CacheManager.getInstance().getElementDetailsCache().getAppUniqueId(elementIDLong, priorityApplicationID);
                    Long OPUApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPU);
                    elementIDvsAppUniqueID.put(elementIDLong, appuniqueid);
                    // For example, element "101" with unique ID "77" looks up "101_77", and a
                    // match supplies the CIID and CI type from the sync report. Elements under OPU
                    // always go to convertElement, even when the sync report has a match.
                    if ((tpiElementIDUniqueIDvsCIID.containsKey(elementID + "_" + appuniqueid)) && !(priorityApplicationID.equals(OPUApplicationID))) {
                        elementIDvsCIID.put(elementIDLong, tpiElementIDUniqueIDvsCIID.get(elementID + "_" + appuniqueid));
                        elementIDvsCITYPE.put(elementIDLong , tpiElementIDUniqueIDvsCIType.get(elementID + "_" + appuniqueid));
                    } else {
                        convertElement(elementIDLong, priorityApplicationID);
                    }
                }
            }
            RDBConstants.rdbLogOut.log(Level.INFO, "elementIDvsCIID :: {0} ", elementIDvsCIID);
            RDBConstants.rdbLogOut.log(Level.INFO, "unmappedElementIDvsCIIDDetails :: {0} ", unmappedElementIDvsCIIDDetails);
            RDBConstants.rdbLogOut.log(Level.INFO, "unmappedApplicationIDvsappUniqueIDsList :: {0}", unmappedApplicationIDvsappUniqueIDsList);
            // Same OPM pass as the delete path, except the element ID comes from the element
            // details cache for the OPM application and unique ID. The String cast relies on
            // convertElement having queued unique IDs as strings.
            Map<Long, Long> unmappedElementIDsInTPISyncReport = new HashMap<>();
            if (unmappedElementIDvsCIIDDetails.containsKey(RDBConstants.ITOMApplication.OPM)) {
                Map<String, Set<Object>> opmRelatedElementDetails = unmappedElementIDvsCIIDDetails.get(RDBConstants.ITOMApplication.OPM);
                for (Map.Entry<String, Set<Object>> tableNameVsappUniqueID : opmRelatedElementDetails.entrySet()) {

                    for (Object appUniqueID : tableNameVsappUniqueID.getValue()) {

                        if ((appUniqueID != null) && (tpiappUniqueIDvsCIID.containsKey(appUniqueID.toString()))) {
                            Long mappedElementID = CacheManager.getInstance().getElementDetailsCache().getElementId(RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM), (String) appUniqueID);
                            unmappedElementIDsInTPISyncReport.put(mappedElementID, Long.parseLong((String) appUniqueID));
                            elementIDvsCIID.put(mappedElementID, tpiappUniqueIDvsCIID.get(appUniqueID.toString()));
                            elementIDvsCITYPE.put(mappedElementID, tpiappUniqueIDvsCIType.get(appUniqueID.toString()));
                        }
                    }
                }
                RDBConstants.rdbLogOut.log(Level.INFO, "unmappedElementIDsInTPISyncReport: {0} ", unmappedElementIDsInTPISyncReport);
                mapElementIDinTPISyncReport(unmappedElementIDsInTPISyncReport);
            }

            RDBConstants.rdbLogOut.log(Level.INFO, "Final unmappedElementIDvsCIIDDetails: {0}", unmappedElementIDvsCIIDDetails);
            // false marks the add path, with an empty map in place of the delete path's
            // application-and-unique-ID lookup.
            Map<Object, Object> returnData = rdbHandler.unmappedElements(unmappedElementIDvsCIIDDetails, false, new HashMap<>(),tpiProductInfo.getKey());
            RDBConstants.rdbLogOut.log(Level.INFO, "Final ReturnData: {0}", returnData);
            if (!returnData.isEmpty()) {
                for (Map.Entry<Object, Object> data : returnData.entrySet()) {
                    if ((data.getKey() != null) && (data.getValue() != null)) {
                        // Same SDPOP and SDPOD handling as the delete path; for any other product
                        // the returned entries are left unused.
                        if (tpiProductInfo.getKey().equals("SDPOP")) {
                            elementIDvsCIID.put(Long.parseLong(data.getKey().toString()), Long.parseLong(data.getValue().toString()));
                        }
                        else if (tpiProductInfo.getKey().equals("SDPOD")) {
                            // value is "<ciid>_sep_<ciType>"
                            String ciidvsdeviceType = data.getValue().toString();
                            String[] parts = ciidvsdeviceType.split("_sep_");
                            elementIDvsCIID.put(Long.parseLong(data.getKey().toString()), Long.parseLong(parts[0].toString()));
                            elementIDvsCITYPE.put(Long.parseLong(data.getKey().toString()), parts[1].toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            RDBConstants.rdbLogErr.log(Level.INFO, "Exception found in convertElementIDintoCIID ... {0}", e.getMessage());
        }
    }

    /**
     * Queues one element's unique ID under its application name and table name, re-reading the
     * unique ID for the given application. The element is skipped when the unique ID is null,
     * empty or "-5", or when no table name is known for the "elementID_applicationID" key, such as
     * "101_3". Duplicate unique IDs collapse into the table's set.
     */
    private void convertElement(Long elementId, Long applicationId) {
        String appuniqueid = CacheManager.getInstance().getElementDetailsCache().getAppUniqueId(elementId, applicationId);
        if ((appuniqueid != null) && (!appuniqueid.isEmpty()) && (!appuniqueid.equals("-5")) && (elementidapplicationIDVstableName.get(elementId + "_" + applicationId) != null)) {
            unmappedElementIDvsCIIDDetails.computeIfAbsent(RDBDataStore.getInstance().getApplicationName(applicationId), k -> new HashMap<>())
                    .computeIfAbsent(elementidapplicationIDVstableName.get(elementId + "_" + applicationId), k -> new HashSet<>())
                    .add(appuniqueid);
        }
    }

    /**
     * Writes each element ID against its numeric unique ID in the sync report through the DAO, one
     * call per entry, using the static rdbService. An empty map makes no calls.
     */
    public static void mapElementIDinTPISyncReport(Map<Long, Long> unmappedElementIDsInTPISyncReport) {
        for (Map.Entry<Long, Long> entry : unmappedElementIDsInTPISyncReport.entrySet()) {
            RDBDao.getInstance().updateElementIDinTPISyncReport(entry, rdbService);
        }
    }

    /**
     * Builds {"nodes":[...],"links":[...]} for the relationships visible under filterType and the
     * user's module access. Each node carries elementID, isParent, type and a data object. Each
     * link carries source, target and data holding LinkName and linkStatusFrom.
     */
    public JSONObject getAllRelationshipMappingtoJsonArray(String filterType, RDBService service) {
    
         // Loggers are taken from the service when either one is missing; the single | evaluates
         // both checks and gives the same result as ||.
         if(RDBConstants.rdbLogErr==null | RDBConstants.rdbLogOut==null) {
            RDBConstants.rdbLogErr=service.getTpilogerr();
            RDBConstants.rdbLogOut=service.getTpilogout();
        } 
        List<Long> elementsList = new ArrayList<>();
        RDBConstants.rdbLogOut.log(Level.INFO, "Getting Relationship Details....");
        rdbService = service;
        JSONObject completeRelationshipObject = new JSONObject();
        Map<Long, Boolean> elementsInfo = new HashMap<>();
        // A local variable taken from the service. It shadows the static rdbHandler, which this
        // method neither reads nor changes.
        RDBSchedulerInterface rdbHandler = service.getRDBHandler();
        Map<RDBConstants.ITOMApplication, Boolean> applicationUserAccess = rdbHandler.modulevsUserAccess();
        // The unfiltered query is used only for "all" when the user has both APM and OPU access;
        // every other case goes through the module-filtered ID list. For "all", the access map
        // must contain both keys, because unboxing a missing Boolean throws.
        if ("all".equalsIgnoreCase(filterType) && applicationUserAccess.get(RDBConstants.ITOMApplication.APM) && applicationUserAccess.get(RDBConstants.ITOMApplication.OPU)) {
            relationshipIDvsParentChildElementId = RDBDao.getInstance().getrelationshipIDvsParentChildElementId(rdbService);
        } else {
            List<Long> relationshipIDList = RDBDao.getInstance().getFilteredRelationshipIDsForModuleIDList(filterType, rdbService, applicationUserAccess);
            relationshipIDvsParentChildElementId = RDBDao.getInstance().getrelationshipIDvsParentChildElementId(rdbService, relationshipIDList);
        }
        RDBConstants.rdbLogOut.log(Level.INFO, "relationshipIDvsParentChildElementId ... {0}", relationshipIDvsParentChildElementId);
        Map<String, Map<Long, String>> elementIDProps = RDBDao.getInstance().getElementIDVsElementNameDetails(rdbService);
        Map<Long, String> otherDetails = elementIDProps.get("elementvsElementDetails");
        Map<Long, Long> status = RDBDao.getInstance().getManagedObjectStatus(rdbService);
        Map<Long, Long> stackSwitchstatus = RDBDao.getInstance().getStackSwitchStatus(rdbService);
        Map<Long, String> connectedInfo = RDBDao.getInstance().getConnectedViaInfo(rdbService);
        // Self-relationships, where parent and child are the same element, are skipped. Using put
        // for the parent and putIfAbsent for the child makes isParent true for any element that is
        // a parent in at least one relationship, whatever the order in which it appears.
        for (Map.Entry<Long, String> entry : relationshipIDvsParentChildElementId.entrySet()) {

            String[] parts = entry.getValue().split("_");
            Long parentElement = Long.parseLong(parts[0]);
            Long childElement = Long.parseLong(parts[1]);
            if ((!parentElement.equals(childElement))) {
                elementsInfo.put(parentElement, true);
                elementsInfo.putIfAbsent(childElement, false);
            }

        }
        JSONArray nodesArray = new JSONArray();
        for (Map.Entry<Long, Boolean> entry : elementsInfo.entrySet()) {
            Long elementID = entry.getKey();
            Boolean isParent = entry.getValue();
            JSONObject nodesObject = new JSONObject();
            nodesObject.put("elementID", elementID);
            nodesObject.put("isParent", isParent);
            // Elements without a details JSON get no node and are not added to elementsList, which
            // later drops their links too.
            String otherDetailsValue = otherDetails.get(elementID);
            if ((otherDetailsValue != null) && (!otherDetailsValue.isEmpty())) {
                JSONObject otherInfo = new JSONObject(otherDetailsValue);
                JSONObject dataObject = new JSONObject();
                // displayname falls back to displayName, then to an empty string.
                dataObject.put("displayname", otherInfo.optString("displayname", otherInfo.optString("displayName", "")));
                dataObject.put("ipAddress", otherInfo.optString("ipAddress", ""));
                // Status is looked up by the details' moid, first in the stack-switch map and then
                // in the managed-object map. Otherwise it is 7, which is also used when there is
                // no moid.
                if (otherInfo.has("moid")) {
                    Long moid = Long.parseLong(otherInfo.get("moid").toString());
                    if (stackSwitchstatus.containsKey(moid)) {
                        dataObject.put("status", stackSwitchstatus.get(moid));
                    } else if (status.containsKey(moid)) {
                        dataObject.put("status", status.get(moid));
                    } else {
                        dataObject.put("status", 7);
                    }
                } else {
                    dataObject.put("status", 7);
                }
                if (otherInfo.has("noRedirectionRequired")) {
                    dataObject.put("noRedirectionRequired", otherInfo.get("noRedirectionRequired"));
                }
                dataObject.put("MoName", otherInfo.optString("MoName", ""));
                nodesObject.put("type", otherInfo.optString("category", ""));
                nodesObject.put("data", dataObject);
                elementsList.add(elementID);
                nodesArray.put(nodesObject);
            }

        }
        completeRelationshipObject.put("nodes", nodesArray);

        // Links are built in a second pass so that node membership is known. A link is kept only
        // when both ends have nodes, so 101 to 205 is dropped if 205 had no details JSON.
        // elementsList.contains scans the list once for each end.
        JSONArray linksArray = new JSONArray();
        for (Map.Entry<Long, String> entry : relationshipIDvsParentChildElementId.entrySet()) {
            String[] parts = entry.getValue().split("_");
            Long parentElement = Long.parseLong(parts[0]);
            Long childElement = Long.parseLong(parts[1]);
            if ((!parentElement.equals(childElement))) {
                JSONObject linksObject = new JSONObject();
                linksObject.put("source", parentElement);
                linksObject.put("target", childElement);
                JSONObject linkdataObject = new JSONObject();
                // LinkName is looked up by relationship ID and defaults to an empty string;
                // linkStatusFrom is always the parent element ID.
                linkdataObject.put("LinkName", connectedInfo.getOrDefault(entry.getKey(), ""));
                linkdataObject.put("linkStatusFrom", parentElement);
                linksObject.put("data", linkdataObject);
                if ((elementsList.contains(parentElement)) && (elementsList.contains(childElement))) {
                    linksArray.put(linksObject);
                }
            }

        }
        completeRelationshipObject.put("links", linksArray);
        return completeRelationshipObject;
    }
}
