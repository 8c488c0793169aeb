/*
 * Turns a map of source ids to target-id lists into labelled source/target/relationship records.
 * getRelationships gathers the distinct ids and looks up each one's type and category in batches
 * through getTypeAndCategory. getPossibleRelationships then runs a single parameterized query,
 * built by getQueryToFetchRelationships, over the defined-relationship tables and keys each result
 * as "from_sep_to". Each pair is matched against those keys in a fixed order of preference.
 * Building the query also strips ids with no known type from the caller's map, which the final
 * loop in getRelationships depends on. The dependent-devices path skips the database and gives
 * every pair one fixed label.
 */
package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationshipUtil {
	
	/**
	 * Caps how many ids are bound into one IN list. For example, 4500 ids are split into three
	 * queries covering indexes 0–2000, 2000–4000 and 4000–4500.
	 */
	private static final int BATCH_SIZE = 2000;
	
	/**
	 * Returns id → {"TYPE", "CATEGORY"} for each id that matched a row, and leaves out ids that
	 * matched nothing. The flag picks between the managed-object query and the APM Insight
	 * component query. Null or empty input returns an empty map without touching the database.
	 */
	public static Map<Long, Map<String, String>> getTypeAndCategory(List<Long> resourceIds, boolean isAPMInsightServiceMapModule) {
		Map<Long, Map<String, String>> typeAndCategory = new HashMap<>();
		if (resourceIds == null || resourceIds.isEmpty()) {
			return typeAndCategory;
		}
		
		int totalSize = resourceIds.size();
		for (int startIndex = 0; startIndex < totalSize; startIndex += BATCH_SIZE) {
			int endIndex = Math.min(startIndex + BATCH_SIZE, totalSize);
			// subList is a view over resourceIds, so the caller's list must not be changed while
			// the batches run.
			List<Long> batchIds = resourceIds.subList(startIndex, endIndex);
			fetchTypeAndCategoryForBatch(batchIds, isAPMInsightServiceMapModule, typeAndCategory);
		}
		
		return typeAndCategory;
	}
	
	/**
	 * Adds its results to the shared map, so a later row with the same id overwrites an earlier
	 * one. Exceptions are printed and swallowed, which leaves that batch's ids out of the result.
	 */
	private static void fetchTypeAndCategoryForBatch(List<Long> batchIds, boolean isAPMInsightServiceMapModule, Map<Long, Map<String, String>> typeAndCategory) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// For virtual machines the concrete mo.TYPE is reported instead of the generic
			// subgroup. The left join still returns objects that have no resource-type row, with
			// null TYPE and CATEGORY.
			String query = "SELECT mo.RESOURCEID, (CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) as TYPE, mrt.RESOURCEGROUP as CATEGORY FROM AM_ManagedObject mo left join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt(batchIds.size());
			if (isAPMInsightServiceMapModule) {
				// The inner joins drop any component whose name has no type mapping or category. A
				// component with several categories yields several rows, and the last row read
				// wins.
				query = "SELECT ci.COMPONENTID as RESOURCEID, ci.COMPONENTNAME as TYPE, ac.CATEGORY_NAME as CATEGORY  from apm_componentsinfo ci join AM_RDB_TYPE_MAPPING tm on ci.COMPONENTNAME = tm.APM_TYPE join AM_NO_MO_CATEGORY_MAPPING nmcm on tm.ID = nmcm.NO_MO_TYPE_ID join AM_CATEGORIES ac on nmcm.CATEGORY_ID = ac.CATEGORY_ID where ci.COMPONENTID" + DBQueryUtil.getInPreparedStmt(batchIds.size());
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// Binds the ids starting at parameter 1, matching the placeholder count produced from
			// the same batchIds.size().
			DBQueryUtil.setLongListInPrepStmt(ps, batchIds, 1);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				long resourceId = rs.getLong("RESOURCEID");
				String type = rs.getString("TYPE");
				String category = rs.getString("CATEGORY");
				Map<String, String> typeCategoryMap = new HashMap<>();
				typeCategoryMap.put("TYPE", type);
				typeCategoryMap.put("CATEGORY", category);
				typeAndCategory.put(resourceId, typeCategoryMap);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns an open statement that the caller must close. Each value in prepStmtValues is
	 * appended in the same order as its "?" in whereClause, so the two must stay in step. Side
	 * effect: ids missing from typeAndCategory are removed from residMapping, both as keys and as
	 * targets, so its lists must be mutable.
	 */
	public static PreparedStatement getQueryToFetchRelationships(Map<Long, List<Long>> residMapping, Map<Long, Map<String, String>> typeAndCategory) throws Exception {
		StringBuilder query = new StringBuilder();
		query.append("SELECT fromType.APM_TYPE AS fromType, toType.APM_TYPE AS toType, fromCat.category_name AS fromCat, ");
		query.append("toCat.category_name AS toCat, rt.relationship_type_name AS relationshipName,irt.relationship_type_name as inverseName FROM ");
		query.append("AM_DEFINED_RELATIONSHIPS dr ");
		query.append("LEFT OUTER JOIN AM_RDB_TYPE_MAPPING fromType ON dr.from_type_id = fromType.ID ");
		query.append("LEFT OUTER JOIN AM_RDB_TYPE_MAPPING toType ON dr.to_type_id = toType.ID ");
		query.append("LEFT OUTER JOIN AM_CATEGORIES fromCat ON dr.from_category_id = fromCat.category_id ");
		query.append("LEFT OUTER JOIN AM_CATEGORIES toCat ON dr.to_category_id = toCat.category_id ");
		// The irt join picks the relationship type that names this row's type as its inverse,
		// giving the reverse label; it is null when no such type exists.
		query.append("LEFT OUTER JOIN AM_RELATIONSHIP_TYPES rt ON dr.relationship_type_id = rt.relationship_type_id LEFT OUTER JOIN AM_RELATIONSHIP_TYPES irt ON dr.relationship_type_id=irt.INVERSE_RELATIONSHIP_TYPE_ID where ");
		
		List<String> prepStmtValues = new ArrayList<>();
		// Records every direction key already written into the WHERE clause, so pairs A→B and B→A
		// produce their conditions only once.
		List<String> valuesAddedToCondition = new ArrayList<>();
		StringBuilder whereClause = new StringBuilder();
		
		Set<Long> strayIds = new HashSet<>();
		
		for (Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
		    long fromResourceId = entry.getKey();
		    List<Long> toResourceIds = entry.getValue();
		    Map<String, String> fromTypeCategory = typeAndCategory.get(fromResourceId);
		    if (fromTypeCategory == null) {
		    	strayIds.add(fromResourceId);
		    	continue;
		    }
		    String fromType = fromTypeCategory.get("TYPE");
		    String fromCategory = fromTypeCategory.get("CATEGORY");
		    for (long toResourceId : toResourceIds) {
		        Map<String, String> toTypeCategory = typeAndCategory.get(toResourceId);
		        if (toTypeCategory == null) {
		        	strayIds.add(toResourceId);
			    	continue;
			    }
		        String toType = toTypeCategory.get("TYPE");
		        String toCategory = toTypeCategory.get("CATEGORY");
		        
		        // For example, types A and B give the keys "A_sep_B" and "A_sep_B"'s mirror
		        // "B_sep_A"; both are recorded below, so a later B→A pair is skipped.
		        String fromTypeKey = fromType + "_sep_" + toType;
		        String toTypeKey = toType + "_sep_" + fromType;
		        
				// A type pair that was already seen also skips the type/category and
				// category/category conditions below for this target.
				if (valuesAddedToCondition.contains(fromTypeKey)) {
					continue;
				}
				
				whereClause.append("(fromType.APM_TYPE=? and  toType.APM_TYPE=?) or (fromType.APM_TYPE=?  and  toType.APM_TYPE=?) or ");
				prepStmtValues.add(fromType);
				prepStmtValues.add(toType);
				prepStmtValues.add(toType);
				prepStmtValues.add(fromType);
				valuesAddedToCondition.add(fromTypeKey);
				valuesAddedToCondition.add(toTypeKey);
				
				// fetch relationships between types and categories
				if (!valuesAddedToCondition.contains(fromType+ "_sep_"+toCategory)) {
					whereClause.append("(fromType.APM_TYPE=? and toCat.category_name=?) or ");
					valuesAddedToCondition.add(fromType+ "_sep_"+toCategory);
					prepStmtValues.add(fromType);
					prepStmtValues.add(toCategory);
				}
				
				if (!valuesAddedToCondition.contains(toType+ "_sep_"+fromCategory)) {
					whereClause.append("(fromType.APM_TYPE=? and toCat.category_name=?) or ");
					valuesAddedToCondition.add(toType+ "_sep_"+fromCategory);
					prepStmtValues.add(toType);
					prepStmtValues.add(fromCategory);
				}
		        
		        
		        // Category pairs are removed from duplicates separately, so resources of different
		        // types that share categories add the category condition only once.
		        String fromCategoryKey = fromCategory + "_sep_" + toCategory;
		        String toCategoryKey = toCategory + "_sep_" + fromCategory;
		        
				if (valuesAddedToCondition.contains(fromCategoryKey)) {
					continue;
				}
				
				whereClause.append("(fromCat.category_name=? and toCat.category_name=?) or (fromCat.category_name=? and toCat.category_name=?) or ");
				prepStmtValues.add(fromCategory);
				prepStmtValues.add(toCategory);
				prepStmtValues.add(toCategory);
				prepStmtValues.add(fromCategory);
				valuesAddedToCondition.add(fromCategoryKey);
				valuesAddedToCondition.add(toCategoryKey);
		    }
		}	
		
		// drop ids without a known type/category from the caller's mapping
		for (long strayId : strayIds) {
			residMapping.remove(strayId);
			for (Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
				List<Long> toResourceIds = entry.getValue();
				toResourceIds.remove(strayId);
			}
		}
		
		// Removes the trailing " or " (4 characters) left by the last appended condition.
		if (whereClause.toString().endsWith(" or ")) {
			whereClause.delete(whereClause.length() - 4, whereClause.length());
		}
		
		query.append(whereClause);
		
		PreparedStatement ps = AMConnectionPool.getPreparedStatement(query.toString());
		// JDBC parameters are numbered from 1, so value i binds to position i + 1.
		for (int i = 0; i < prepStmtValues.size(); i++) {
			ps.setString(i + 1, prepStmtValues.get(i));
		}
		return ps;
	}
	
	/**
	 * Maps "from_sep_to" keys to relationship names, with each endpoint being a type or a
	 * category. Any exception is printed and whatever was collected so far is returned, possibly
	 * an empty map. The statement is always closed in finally.
	 */
	public static Map<String, String> getPossibleRelationships(Map<Long, List<Long>> residMapping, Map<Long, Map<String, String>> typeAndCategory) {
		Map<String, String> relationships = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getQueryToFetchRelationships(residMapping, typeAndCategory);
			AMLog.info("RelationshipUtil.getPossibleRelationships() | Query to fetch relationships: " + ps.toString());
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String fromType = rs.getString("fromType");
				String toType = rs.getString("toType");
				String fromCat = rs.getString("fromCat");
				String toCat = rs.getString("toCat");
				String relationshipName = rs.getString("relationshipName");
				// When no inverse relationship type is defined, the same name is used in both
				// directions.
				String inverseName=rs.getString("inverseName")==null ? relationshipName :rs.getString("inverseName");
				
				String fromKey = null;
		        String toKey = null;
		        
		        
		        // Each endpoint uses its type when present and falls back to its category
		        // otherwise. For example, a row with fromType A and toCat C is stored as "A_sep_C"
		        // → relationshipName and "C_sep_A" → inverseName.
		        if (fromType != null) {
		        	fromKey = fromType;
		        } else if (fromCat != null) {
		        	fromKey = fromCat;
		        }
		        
		        if (toType != null) {
		        	toKey = toType;
		        } else if (toCat != null) {
		        	toKey = toCat;
		        }
		        
		        String key = fromKey + "_sep_" + toKey;
		        String inverseKey = toKey + "_sep_" + fromKey;
		        
		        String value = relationshipName;
		        String inverseValue = inverseName;
		        
		        // Rows that produce the same key overwrite each other, so the last row read wins.
		        relationships.put(key, value);
		        relationships.put(inverseKey, inverseValue);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return relationships;
	}
	
	/**
	 * In APM Insight mode, sources are always looked up as managed objects and targets as
	 * components. In every other mode, all ids are looked up as managed objects. The caller's
	 * residMapping is trimmed of unknown ids as a side effect.
	 */
	public static List<Map<String, String>> getRelationships(Map<Long, List<Long>> residMapping, boolean isAPMInsightServiceMapModule) {
		if (residMapping == null || residMapping.isEmpty()) {
	        return new ArrayList<>();
	    }
	
	    List<Long> resIds = new ArrayList<>();
	    List<Long> componentIds = new ArrayList<>();
	    for (Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
	        long fromResourceId = entry.getKey();
	        if (!resIds.contains(fromResourceId)) {
	        	resIds.add(fromResourceId);
	        }
	        List<Long> toResourceIds = entry.getValue();
	        for (long toResourceId : toResourceIds) {
	        	if(isAPMInsightServiceMapModule) {
	        		if(!componentIds.contains(toResourceId)) {
	        			componentIds.add(toResourceId);
	        		}
	        	}else if(!resIds.contains(toResourceId)){
	        		resIds.add(toResourceId);
	        	}
	        }
	    }
	    
	    // Component results are merged in after the resource lookups, so a component entry
	    // replaces a resource entry that has the same id.
	    Map<Long, Map<String, String>> typeAndCategory = getTypeAndCategory(resIds, false);
	    if(isAPMInsightServiceMapModule) {
	    	Map<Long, Map<String, String>> apmInsightTypeAndCategory = getTypeAndCategory(componentIds, true);
	    	typeAndCategory.putAll(apmInsightTypeAndCategory);
	    }
	    Map<String, String> relationships = getPossibleRelationships(residMapping, typeAndCategory);
	    List<Map<String, String>> relationshipList = new ArrayList<>();
	    for (Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
	        long fromResourceId = entry.getKey();
	        List<Long> toResourceIds = entry.getValue();
	        // By this point residMapping holds only ids that are present in typeAndCategory,
	        // because getQueryToFetchRelationships removed the others.
	        Map<String, String> fromTypeCategory = typeAndCategory.get(fromResourceId);
	        String fromType = fromTypeCategory.get("TYPE");
	        String fromCategory = fromTypeCategory.get("CATEGORY");
	        for (long toResourceId : toResourceIds) {
	            Map<String, String> toTypeCategory = typeAndCategory.get(toResourceId);
	            String toType = toTypeCategory.get("TYPE");
	            String toCategory = toTypeCategory.get("CATEGORY");
	            
	            String typeVsTypeKey = fromType + "_sep_" + toType;
	            String inverseTypevsTypeKey = toType + "_sep_" + fromType;
	            String typeVsCategoryKey = fromType + "_sep_" + toCategory;
	            String categoryVsCategoryKey = fromCategory + "_sep_" + toCategory;
	            String inverseCategoryVsCategoryKey = toCategory + "_sep_" + fromCategory;

	            // Tries type→type, the reversed type pair, type→category, category→category and
	            // the reversed category pair, in that order. For example, if A→B is defined as
	            // "Hosts" with inverse "Hosted by", a source of type B and a target of type A
	            // match "B_sep_A" → "Hosted by".
	            String relationship = null;
	            if (relationships.containsKey(typeVsTypeKey)) {
	                relationship = relationships.get(typeVsTypeKey);
	            } else if (relationships.containsKey(inverseTypevsTypeKey)) {
	                relationship = relationships.get(inverseTypevsTypeKey);
	            } else if(relationships.containsKey(typeVsCategoryKey)) {
	            	relationship = relationships.get(typeVsCategoryKey);
	            } else if (relationships.containsKey(categoryVsCategoryKey)) {
	                relationship = relationships.get(categoryVsCategoryKey);
	            } else if (relationships.containsKey(inverseCategoryVsCategoryKey)) {
	            	relationship = relationships.get(inverseCategoryVsCategoryKey);
	            }
	            
	            // Pairs with no matching relationship are left out of the result.
	            if (relationship != null) {
	                Map<String, String> relationshipMap = new HashMap<>();
	                relationshipMap.put("source", String.valueOf(fromResourceId));
	                relationshipMap.put("target", String.valueOf(toResourceId));
	                relationshipMap.put("relationship", relationship);
	                relationshipList.add(relationshipMap);
	            }
	        }
	    }

	    return relationshipList;
	}
	
	/**
	 * The dependent-devices module bypasses all lookups. The APM Insight service map module
	 * switches the target lookup to components, and every other module uses managed objects.
	 */
	public static List<Map<String, String>> getRelationships(Map<Long, List<Long>> residMapping, RDBConstants.ITOMModule module) {
		if(module == RDBConstants.ITOMModule.ITOM_APM_DEPENDENT_DEVICES) {
			return getRelationshipsForDependentDevices(residMapping);
		}
		boolean isAPMInsightServiceMapModule = module == RDBConstants.ITOMModule.ITOM_APM_APMINSIGHT_SERVICE_MAP;
		return getRelationships(residMapping, isAPMInsightServiceMapModule);
	}
	
	/**
	 * Makes no database calls. Each source/target pair, duplicates included, becomes one record
	 * with the fixed label "Depended on by", in the same shape that getRelationships returns.
	 */
	public static List<Map<String, String>> getRelationshipsForDependentDevices(Map<Long, List<Long>> residMapping) {
		List<Map<String, String>> relationshipList = new ArrayList<>();
	    for (Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
	        long fromResourceId = entry.getKey();
	        List<Long> toResourceIds = entry.getValue();
	        for (long toResourceId : toResourceIds) {
	            Map<String, String> relationshipMap = new HashMap<>();
	            relationshipMap.put("source", String.valueOf(fromResourceId));
	            relationshipMap.put("target", String.valueOf(toResourceId));
	            relationshipMap.put("relationship", "Depended on by");
	            relationshipList.add(relationshipMap);
	        }
	    }
	    return relationshipList;
	}
}
