/*
 * Reconciles a module's latest scan against stored ITOM element records and the in-memory caches,
 * deleting rows and cache entries the module no longer reports; it also removes whole elements and
 * reads element detail rows grouped per element. removeStrayEntries works in three passes: it
 * builds detail keys from the scan, walks the category-to-elements cache, then walks the
 * identifier-keyed elements cache. Where other modules still map a record, only this module's
 * mapping row is deleted; where this module is the only one, the parent row goes. Each database
 * delete through the service's DB handler is paired with the matching cache update.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CategoryVsElementsCache;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementDetailsKey;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.ElementInfo;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.MOIDDetails;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class RDBElementsDao {
	
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static RDBElementsDao handle=null;
	
	/**
	 * Returns the shared instance, constructing it on the first call while handle is still null.
	 */
	public static RDBElementsDao getInstance() {
		if(handle==null) {
			synchronized(RDBElementsDao.class) {
				handle=new RDBElementsDao();
			}
		}
		return handle;
	}
	
	/**
	 * Records cached as belonging to moduleId but absent from the scan are removed.
	 * elementCategoryVsElementIDs maps category id to the element ids the scan saw, and
	 * elementIdsVsElements maps element id to the scanned elements used to build detail keys.
	 */
	public void removeStrayEntries(Long moduleId, Map<Long, Set<Long>> elementCategoryVsElementIDs, Map<Long, Set<ITOMElement>> elementIdsVsElements, RDBService service) {
		CategoryVsElementsCache categoryVsElementsCache=CacheManager.getInstance().getCategoryVsElementsCache();
		// Shape: category id to element id to the set of module ids mapping that element in that
		// category.
		ConcurrentMap<Long, ConcurrentMap<Long, Set<Long>>> cache=categoryVsElementsCache.getCache();
		// Scan-side detail keys per element, built from element id, the application id resolved by
		// name, and resource id; they are compared with cached keys in the second loop below.
		Map<Long, Set<ElementDetailsKey>> elementIdVselementDetails=new HashMap<>();
		for(Entry<Long, Set<ITOMElement>> entry: elementIdsVsElements.entrySet()) {
			Long elementId=entry.getKey();
			Set<ITOMElement> elements=entry.getValue();
			for(ITOMElement element: elements) {
				long appId=RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
				ElementDetailsKey elementDetailsKey=new ElementDetailsKey(element.getElementID(), appId, element.getResourceID());
				elementIdVselementDetails.computeIfAbsent(elementId, k-> new HashSet<>()).add(elementDetailsKey);
			}
		}
		for(Entry<Long, ConcurrentMap<Long, Set<Long>>> categoryEntry: cache.entrySet()) {
			Long categoryID=categoryEntry.getKey();
			ConcurrentMap<Long, Set<Long>> elementMap=categoryEntry.getValue();
			// Elements in this category that the cache attributes to moduleId.
			Set<Long> elementIDs=elementMap.keySet().stream().filter(elementID-> elementMap.get(elementID).contains(moduleId)).collect(Collectors.toSet());
			Set<Long> elementsFromScan=elementCategoryVsElementIDs.get(categoryID);
			// A category missing from the scan makes every element of this module in it stray. For
			// example, if category 5 caches elements {10, 11} for module 3 and the scan has no
			// category 5, both are removed.
			if(elementsFromScan==null) {
				elementsFromScan=new HashSet<>();
			}
			elementIDs.removeAll(elementsFromScan);
			for(Long elementID: elementIDs) {
				// With more than one module, only this module's links are removed and the element
				// stays. For example, modules {3, 7} with moduleId 3 leave {7}.
				Set<Long> modules=elementMap.get(elementID);
				//Update Element mapping
				if(modules.size()>1) {
					//Update ITOM_ELEMENT_CATEGORY_MODULE_MAPPING
					Map<String, Object> criteriaMap=new HashMap<>();
					criteriaMap.put("ELEMENTID", elementID);
					criteriaMap.put("ITOMCATEGORYID", categoryID);
					// The category mapping row is looked up only for its CATEGORYMAPPINGID, which
					// keys the module mapping row deleted below.
					List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
					if(!queryRecord.isEmpty()) {
						long mappingID = (long) queryRecord.get(0).get("CATEGORYMAPPINGID");
						Map<String, Object> record=new HashMap<>();
						record.put("CATEGORYMAPPINGID", mappingID);
						record.put("MODULEID", moduleId);
						service.getDBHandler().deleteRecord("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING", record, service);
					}
					// Removing the module from the shared cached set keeps the re-filter after
					// this loop from counting the element for this module.
					modules.remove(moduleId);
					
					//Update ITOM_ELEMENT_RESOURCE_MODULE_MAPPING
					List<Object> params=new ArrayList<>();
					params.add(elementID);
					params.add(moduleId);
					params.add(categoryID);
					// Finds every detail mapping row of this element in this category linked to
					// moduleId; each is deleted for this module only.
					List<Map<String, Object>> qRecord=service.getDBHandler().getQueryOutput("SELECT IED.MAPPINGID FROM ITOM_ELEMENT_DETAILS IED JOIN ITOM_ELEMENT_RESOURCE_MODULE_MAPPING IERM ON IED.MAPPINGID = IERM.MAPPINGID WHERE IED.ELEMENTID = ? AND IERM.MODULEID = ? AND IED.CATEGORYID = ?", params, service);
					for(Map<String, Object> row: qRecord) {
						long mappingID = (long) row.get("MAPPINGID");
						Map<String, Object> record=new HashMap<>();
						record.put("MAPPINGID", mappingID);
						record.put("MODULEID", moduleId);
						service.getDBHandler().deleteRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", record, service);
					}
					CacheManager.getInstance().getElementDetailsCache().removeElementCategoryModule(elementID, categoryID, moduleId);
				}
				else {
					//Check if the same element mapped to diff category
					if(cache.entrySet().stream().noneMatch(entry-> entry.getKey()!=categoryID && entry.getValue().containsKey(elementID))) {
						// No other category in the cache holds the element, so removeElement
						// deletes it from all tables and caches.
						removeElement(elementID, service);
					}
					else {
						//Delete mapping
						Map<String, Object> criteriaMap=new HashMap<>();
						criteriaMap.put("ELEMENTID", elementID);
						criteriaMap.put("ITOMCATEGORYID", categoryID);
						service.getDBHandler().deleteRecord("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
						criteriaMap.remove("ITOMCATEGORYID");
						// The details table names the category column CATEGORYID rather than
						// ITOMCATEGORYID, so the key is swapped.
						criteriaMap.put("CATEGORYID", categoryID);
						service.getDBHandler().deleteRecord("ITOM_ELEMENT_DETAILS", criteriaMap, service);
						CacheManager.getInstance().getElementDetailsCache().removeElementCategory(elementID, categoryID);
						Set<Long> currentlyMapped=CacheManager.getInstance().getElementDetailsCache().getApplicationsMappedForElement(elementID);
						Set<Long> applicationsFromCache=CacheManager.getInstance().getElementVsApplicationsCache().getApplications(elementID);
						// Applications still reached through remaining details are kept. For
						// example, cached {1, 2} with {2} still mapped removes only 1. If nothing
						// remains mapped, every cached application is removed.
						if(currentlyMapped!=null) {
							applicationsFromCache.removeAll(currentlyMapped);
						}
						CacheManager.getInstance().getElementVsApplicationsCache().removeApplications(elementID, applicationsFromCache);
						// Dropping the element from this category's map keeps it out of the
						// re-filter below.
						elementMap.remove(elementID);
					}
				}
			}
			// Recomputed after the removals, so it holds only elements still attributed to
			// moduleId in this category.
			elementIDs=CacheManager.getInstance().getCategoryVsElementsCache().getCache().get(categoryID).keySet().stream().filter(elementID-> elementMap.get(elementID).contains(moduleId)).collect(Collectors.toSet());
			Set<Long> commonElements=new HashSet<>(elementIDs);
			// These elements are kept, so only their individual detail rows are checked against
			// the scan.
			commonElements.retainAll(elementsFromScan);
			
			//Remove stale element details from the mapping tables
			for(Long elementId: commonElements) {
				// Cached detail keys for this element, category and module; any key that the scan
				// did not produce is stale.
				Set<ElementDetailsKey> elementDetailsKeys=CacheManager.getInstance().getElementDetailsCache().getElementDetails(elementId, categoryID, moduleId);
				Set<ElementDetailsKey> elementDetailsKeysFromScan=elementIdVselementDetails.get(elementId);
				// An element with no scanned details makes every cached key stale.
				if(elementDetailsKeysFromScan==null) {
					elementDetailsKeysFromScan=new HashSet<>();
				}
				for(ElementDetailsKey elementDetailsKey: elementDetailsKeys) {
					if(!elementDetailsKeysFromScan.contains(elementDetailsKey)) {
						// Modules that map this detail key in the category. If there are several,
						// only this module's resource mapping row and cache entry are dropped.
						Set<Long> modules=CacheManager.getInstance().getElementDetailsCache().getModules(elementDetailsKey, categoryID);
						if(modules.size()>1) {
							//Update ITOM_ELEMENT_RESOURCE_MODULE_MAPPING
							List<Object> params=new ArrayList<>();
							params.add(elementDetailsKey.getElementId());
							params.add(moduleId);
							params.add(categoryID);
							params.add(elementDetailsKey.getApplicationId());
							params.add(elementDetailsKey.getAppUniqueId());
							// Narrowed by application and unique id so that only this detail's
							// mapping row matches.
							List<Map<String, Object>> qRecord=service.getDBHandler().getQueryOutput("SELECT IED.MAPPINGID FROM ITOM_ELEMENT_DETAILS IED JOIN ITOM_ELEMENT_RESOURCE_MODULE_MAPPING IERM ON IED.MAPPINGID = IERM.MAPPINGID WHERE IED.ELEMENTID = ? AND IERM.MODULEID = ? AND IED.CATEGORYID = ? AND IED.APPLICATIONID = ? AND IED.APPUNIQUEID = ?", params, service);
							if(!qRecord.isEmpty()) {
								long mappingID = (long) qRecord.get(0).get("MAPPINGID");
								Map<String, Object> record=new HashMap<>();
								record.put("MAPPINGID", mappingID);
								record.put("MODULEID", moduleId);
								service.getDBHandler().deleteRecord("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING", record, service);
								CacheManager.getInstance().getElementDetailsCache().removeModule(elementDetailsKey, categoryID, moduleId);
							}
						}
						else {
							// This module is the only one mapping the detail, so the detail row
							// itself and its cached key are deleted.
							Map<String, Object> criteriaMap=new HashMap<>();
							criteriaMap.put("ELEMENTID", elementDetailsKey.getElementId());
							criteriaMap.put("CATEGORYID", categoryID);
							criteriaMap.put("APPLICATIONID", elementDetailsKey.getApplicationId());
							criteriaMap.put("APPUNIQUEID", elementDetailsKey.getAppUniqueId());
							service.getDBHandler().deleteRecord("ITOM_ELEMENT_DETAILS", criteriaMap, service);
							CacheManager.getInstance().getElementDetailsCache().removeElementDetails(elementDetailsKey);
						}
					}
				}
			}
		}
		// Union of every scanned element id across all categories; the third pass matches by
		// element only, not by category.
		Set<Long> elementIds=elementCategoryVsElementIDs.values().stream().reduce(new HashSet<Long>(), (a, b)->{a.addAll(b); return a;});
		// Shape: identifier info to element id to the module ids mapping that element under the
		// identifier.
		ConcurrentMap<ElementInfo, ConcurrentMap<Long, Set<Long>>> elementsCache=CacheManager.getInstance().getElementsCache().getCache();
		for(Entry<ElementInfo, ConcurrentMap<Long, Set<Long>>> elementEntry: elementsCache.entrySet()) {
			ElementInfo elementInfo=elementEntry.getKey();
			ConcurrentMap<Long, Set<Long>> elementMap=elementEntry.getValue();
			Set<Long> elementIDs=elementMap.keySet().stream().filter(elementID -> elementMap.get(elementID).contains(moduleId)).collect(Collectors.toSet());
			// Elements under this identifier attributed to moduleId but not seen in the scan.
			elementIDs.removeAll(elementIds);
			for(Long elementID: elementIDs) {
				Set<Long> modules=elementMap.get(elementID);
				if(modules.size()>1) {
					Map<String, Object> criteriaMap=new HashMap<>();
					criteriaMap.put("IDENTIFIERVALUE", elementInfo.getUniqueIdentifierValue());
					// The identifier type is stored as an id resolved from the enum constant's
					// name.
					criteriaMap.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(elementInfo.getUniqueIdentifierType().name()));
					List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_NAMES", criteriaMap, service);
					if(!queryRecord.isEmpty()) {
						long mappingID = (long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
						Map<String, Object> record=new HashMap<>();
						record.put("UNIQUEIDENTIFIERID", mappingID);
						record.put("ELEMENTID", elementID);
						// The mapper row linking this identifier to the element supplies the
						// UNIQUEIDMAPPINGID that keys the per-module row.
						List<Map<String, Object>> uniqueIdMapper=service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service);
						if(!uniqueIdMapper.isEmpty()) {
							long uniqueIdMapperID = (long) uniqueIdMapper.get(0).get("UNIQUEIDMAPPINGID");
							Map<String, Object> mappingRemoval=new HashMap<>();
							mappingRemoval.put("UNIQUEIDMAPPINGID", uniqueIdMapperID);
							mappingRemoval.put("MODULEID", moduleId);
							service.getDBHandler().deleteRecord("ITOM_ELEMENT_MODULE_MAPPING", mappingRemoval, service);
							CacheManager.getInstance().getElementsCache().removeModuleMapping(elementInfo, elementID, moduleId);
						}
					}
				}
				else {
					// This module is the only one mapping the element. While other elements share
					// the identifier, only this element's mapper row and cache entry are removed.
					if(elementMap.size()>1) {
						Map<String, Object> criteriaMap=new HashMap<>();
						criteriaMap.put("IDENTIFIERVALUE", elementInfo.getUniqueIdentifierValue());
						criteriaMap.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(elementInfo.getUniqueIdentifierType().name()));
						List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_NAMES", criteriaMap, service);
						if(!queryRecord.isEmpty()) {
							long mappingID = (long) queryRecord.get(0).get("UNIQUEIDENTIFIERID");
							Map<String, Object> record=new HashMap<>();
							record.put("UNIQUEIDENTIFIERID", mappingID);
							record.put("ELEMENTID", elementID);
							service.getDBHandler().deleteRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", record, service);
							elementMap.remove(elementID);
						}
					}
					else {
						//Delete from ITOM_ELEMENT_NAMES
						Map<String, Object> criteriaMap=new HashMap<>();
						// The element was the last one under this identifier, so the identifier
						// itself leaves both the table and the cache.
						criteriaMap.put("IDENTIFIERVALUE", elementInfo.getUniqueIdentifierValue());
						criteriaMap.put("IDENTIFIERTYPE", RDBDataStore.getInstance().getUniqueIdentifierID(elementInfo.getUniqueIdentifierType().name()));
						service.getDBHandler().deleteRecord("ITOM_ELEMENT_NAMES", criteriaMap, service);
						elementsCache.remove(elementInfo);
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the element's category links, detail rows, identifier names, mapper rows and element
	 * row, then purges it from all five caches.
	 */
	public void removeElement(Long elementId, RDBService service) {
		Map<String, Object> criteriaMap=new HashMap<>();
		criteriaMap.put("ELEMENTID", elementId);
		service.getDBHandler().deleteRecord("ITOM_ELEMENT_CATEGORY_MAPPING", criteriaMap, service);
		service.getDBHandler().deleteRecord("ITOM_ELEMENT_DETAILS", criteriaMap, service);
		// Must run before the mapper rows are deleted, since the identifier ids are read from
		// those rows.
		List<Long> nameIds=getUniqueIdentifierIds(elementId, service);
		for(Long nameId: nameIds) {
			Map<String, Object> identifierMap=new HashMap<>();
			identifierMap.put("UNIQUEIDENTIFIERID", nameId);
			service.getDBHandler().deleteRecord("ITOM_ELEMENT_NAMES", identifierMap, service);
		}
		service.getDBHandler().deleteRecord("ITOM_ELEMENT_UNIQUEID_MAPPER", criteriaMap, service);
		service.getDBHandler().deleteRecord("ITOM_ELEMENTS", criteriaMap, service);
		CacheManager.getInstance().getElementsCache().removeElement(elementId);
		CacheManager.getInstance().getElementVsApplicationsCache().removeElement(elementId);
		CacheManager.getInstance().getCategoryVsElementsCache().removeElement(elementId);
		CacheManager.getInstance().getElementDetailsCache().removeElement(elementId);
		CacheManager.getInstance().getRelationshipCache().removeElement(elementId);
	}
	
	/**
	 * Collects UNIQUEIDENTIFIERID from each mapper row of the element; the list is empty when it
	 * has none.
	 */
	private List<Long> getUniqueIdentifierIds(Long elementId, RDBService service) {
		List<Long> nameIds=new ArrayList<>();
		Map<String, Object> criteriaMap = new HashMap<>();
		criteriaMap.put("ELEMENTID", elementId);
		List<Map<String, Object>> queryRecord=service.getDBHandler().queryRecordWithCriteria("ITOM_ELEMENT_UNIQUEID_MAPPER", criteriaMap, service);
		for(Map<String, Object> record: queryRecord) {
			nameIds.add((Long) record.get("UNIQUEIDENTIFIERID"));
		}
		return nameIds;
	}
	
	/**
	 * The IN list comes from the set's toString, so [4, 9] becomes (4, 9) ORDER BY ELEMENTID; no
	 * bind parameters are passed.
	 */
	public Map<Long, List<MOIDDetails>> getMODetails(Set<Long> elementIds, RDBService service) {
		String query="SELECT ELEMENTID, APPLICATIONID, APPUNIQUEID, ADDITIONALINFO, TABLE_NAME, COLUMN_NAME FROM ITOM_ELEMENT_DETAILS WHERE ELEMENTID IN "+elementIds.toString().replace("[", "(").replace("]",") ORDER BY ELEMENTID");
		List<Map<String, Object>> queryOutput=service.getDBHandler().getQueryOutput(query, new ArrayList<>(), service);
		Map<Long, List<MOIDDetails>> elementDetails=new HashMap<>();
		for(Map<String, Object> record: queryOutput) {
			Long elementId=(Long) record.get("ELEMENTID");
			Long applicationId=(Long) record.get("APPLICATIONID");
			// String.valueOf turns a null column into the text "null" rather than a null
			// reference.
			String appUniqueId=String.valueOf(record.get("APPUNIQUEID"));
			String additionalInfo=record.get("ADDITIONALINFO")==null?null:record.get("ADDITIONALINFO").toString();
			// A null or empty ADDITIONALINFO gives an empty JSON object; other text is parsed as
			// JSON.
			JSONObject additionalInfoJson=additionalInfo!=null && !additionalInfo.isEmpty()?new JSONObject(additionalInfo):new JSONObject();
			String tableName=record.get("TABLE_NAME")==null?null:record.get("TABLE_NAME").toString();
			String columnName=record.get("COLUMN_NAME")==null?null:record.get("COLUMN_NAME").toString();
			// Maps the stored application id back to its enum constant through the data store.
			RDBConstants.ITOMApplication application=RDBDataStore.getInstance().getApplicationName(applicationId);
			MOIDDetails moidDetails=new MOIDDetails(appUniqueId, application, tableName, columnName, additionalInfoJson);
			// Rows are grouped per element in query order; element ids with no rows are absent
			// from the result.
			elementDetails.computeIfAbsent(elementId, k-> new ArrayList<>()).add(moidDetails);
		}
		return elementDetails;
	}
}
