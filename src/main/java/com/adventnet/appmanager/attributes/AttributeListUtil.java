/*
 * Builds attribute lists for a monitor resource type in two ways. The one-argument overload
 * returns fixed health and availability entries for "all", or else the cached availability and
 * health IDs followed by the report attribute list. The three-argument overload loads the type's
 * Health and Availability attributes, then getchildAttributes walks the dependency table
 * depth-first, filling one shared ID-to-attribute map and one list of parent-child mappings. Those
 * mappings are then applied either as nesting (Hierarchy) or as parent-ID lists (Linear). For four
 * resource types, a fixed set of extra metrics is fetched by ID and appended last.
 */
package com.adventnet.appmanager.attributes;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class AttributeListUtil {
  
	/**
	 * Resource types treated as servers; for them, getchildAttributes skips child attributes whose
	 * type is in URL_MONITORS.
	 */
	private static final List<String> SERVER_RESOURCE_TYPES = Arrays.asList(Constants.SAM_SERVERS_SYS);
	private static final List<String> URL_MONITORS = new ArrayList<>(Arrays.asList("UrlMonitor",
			"UrlSeq",
			"SAP-CCMS",
			"UrlEle"));
      
	/**
	 * Flat list with string IDs and no nesting.
	 */
	public static AttributeListDTO getAttributesData(String resourceType) {
		AttributeListDTO.Builder attributeDataBuilder = new AttributeListDTO.Builder();;
      
		// A case-insensitive "all" returns two entries keyed by the words health and availability,
		// with localized names; availabilityKey points at that word rather than at a numeric ID.
		if ("all".equalsIgnoreCase(resourceType)){
			attributeDataBuilder.addAttribute(new AttributeListDTO.Attribute("health", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health")));
			attributeDataBuilder.addAttribute(new AttributeListDTO.Attribute("availability", FormatUtil.getString("am.webclient.hometab.monitorgroups.columnheader.availability")));
			attributeDataBuilder.addProperty("availabilityKey", "availability");
          
			return attributeDataBuilder.build();
		}
      
		// The cache signals a missing ID with -1. A found ID is used both as the entry's key and
		// as availabilityKey, so clients can pick out the availability row.
		long availabilityID = AttributesGlobalCache.getAvailabilityId(resourceType);
      
		if(availabilityID != -1) {
			attributeDataBuilder.addAttribute(new AttributeListDTO.Attribute(String.valueOf(availabilityID), "Availability"));
			attributeDataBuilder.addProperty("availabilityKey", String.valueOf(availabilityID));
		}
      
		long healthID = AttributesGlobalCache.getHealthId(resourceType);
      
		if(healthID != -1) {
			attributeDataBuilder.addAttribute(new AttributeListDTO.Attribute(String.valueOf(healthID), "Health"));
		}
      
		// Each entry is a string "id#name" or "id#name#group"; for example "501#Response
		// Time#Disk" becomes ID 501 named "Response Time (Disk)". A null or empty result adds
		// nothing.
		List attributesList = ReportUtil.getAttributesForResourcetype(resourceType, false, true, true, false);
      
		if (attributesList != null && attributesList.size() > 0) {
			for (int i = 0; i < attributesList.size(); i++) {
				String tempAttributeString = (String)attributesList.get(i);
				String[] tempAttributeArray = tempAttributeString.split("#");
				String attributeID = tempAttributeArray[0];
				String attributeName = tempAttributeArray[1];
              
				if(tempAttributeArray.length > 2){
					String groupName = tempAttributeArray[2];
					attributeName = attributeName.concat(" (").concat(groupName).concat(")");
				}
              
				attributeDataBuilder.addAttribute(new AttributeListDTO.Attribute(attributeID, attributeName));
			}
		}
      
		return attributeDataBuilder.build();
	}
  
	/**
	 * A viewType of "Hierarchy" (any case) selects nesting; any other value, including null, gives
	 * the flat Linear view. An attributeTypeFilter that is set and not ALL must parse as a long,
	 * and it keeps only attributes whose TYPE equals it; a non-numeric value fails on the first
	 * checked row and surfaces as a RuntimeException.
	 */
	public static AttributeListDTO getAttributesData(String resourceType, String viewType, String attributeTypeFilter) {
		AttributeListDTO.Builder attributeDataBuilder = new AttributeListDTO.Builder();
		Boolean isServer = SERVER_RESOURCE_TYPES.contains(resourceType);
		PreparedStatement ps = null;
		ResultSet rs = null;
      
		try {
			Map<Long, AttributeListDTO.Attribute> attributeMap = new HashMap<>();
			List<AttributeListDTO.DependencyMapping> dependencyMappings = new ArrayList<>();

			// The join on CHILDID keeps only Health and Availability attributes of this type that
			// appear as a child in the dependency table. One listed under several parents yields
			// repeated rows, which the map and set below collapse by ID.
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT am.ATTRIBUTEID AS ATTRIBUTEID, am.RESOURCETYPE AS RESOURCETYPE, am.ATTRIBUTE AS ATTRIBUTE, " +
							"am.TYPE AS ATTRIBUTETYPE, am.DISPLAYNAME AS DISPLAYNAME, am.UNITS AS UNITS, ex.ATTRIBUTE_LEVEL AS ATTRIBUTELEVEL " +
							"FROM AM_ATTRIBUTES am " +
							"JOIN AM_ATTRIBUTESDEPENDENCY ad ON ad.CHILDID = am.ATTRIBUTEID AND am.RESOURCETYPE = ? " +
							"AND am.ATTRIBUTE IN (?,?) " +
							"LEFT JOIN AM_ATTRIBUTES_EXT ex ON am.ATTRIBUTEID = ex.ATTRIBUTEID");

			ps.setString(1, resourceType);
			ps.setString(2,"Health");
			ps.setString(3,"Availability");
			rs = AMConnectionPool.executeQuery(ps);
			// Roots of the walk. Being a HashSet, it collapses duplicates, and the order of
			// top-level entries in the Hierarchy view is not fixed.
			Set<Long> parentAttributeIDList = new HashSet<>();
          
			while (rs.next()){
				Long amAttributeID = rs.getLong("ATTRIBUTEID");
				String amResourceType = rs.getString("RESOURCETYPE");
				String amAttribute = rs.getString("ATTRIBUTE");
				Long amType = rs.getLong("ATTRIBUTETYPE");
				String displayName = rs.getString("DISPLAYNAME");
				String amDisplayName = displayName != null ? FormatUtil.getString(displayName) : null;
				String amUnits = rs.getString("UNITS");
				// JDBC getLong returns 0 for SQL NULL, so a missing AM_ATTRIBUTES_EXT row gives
				// level 0, never null.
				Long attributeLevel = rs.getLong("ATTRIBUTELEVEL");
				attributeMap.put(amAttributeID, new AttributeListDTO.Attribute(amAttributeID, amResourceType, amType, amAttribute, amDisplayName, amUnits, attributeLevel));
				parentAttributeIDList.add(amAttributeID);
			}
          
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
          
			if(!parentAttributeIDList.isEmpty()) {
				// Each root starts a depth-first walk that fills attributeMap and
				// dependencyMappings in place; the walk returns nothing, so its results arrive
				// only through these shared collections.
				parentAttributeIDList.forEach(id -> getchildAttributes(id, dependencyMappings, attributeMap, attributeTypeFilter, isServer));
			}
          
			if("Hierarchy".equalsIgnoreCase(viewType)) {
				attributeDataBuilder.addProperty("viewType", "Hierarchy");
              
				// Each mapping whose parent and child both survived filtering links the child
				// object into its parent's list. Because the same objects are shared, nesting
				// works at any depth. Mappings to filtered-out children find null and are dropped.
				dependencyMappings.forEach(dependency -> {
					AttributeListDTO.Attribute child = attributeMap.get(dependency.getChildAttributeID());
					AttributeListDTO.Attribute parent = attributeMap.get(dependency.getParentAttributeID());
					if(parent != null && child != null){
						parent.getChildAttribute().add(child);
					}
				});
              
				// Only roots go into the top-level list; every other attribute is reached through
				// its parents' childAttribute lists.
				parentAttributeIDList.forEach(id -> {
					AttributeListDTO.Attribute attr = attributeMap.get(id);
                  
					if(attr != null){
						attributeDataBuilder.addAttribute(attr);
					}
				});
			}else{
				attributeDataBuilder.addProperty("viewType", "Linear");
              
				// Flat view: instead of nesting, each child records every parent ID it was found
				// under.
				dependencyMappings.forEach(dependency -> {
					AttributeListDTO.Attribute child = attributeMap.get(dependency.getChildAttributeID());
                  
					if(child != null) {
						child.addParentAttributeID(dependency.getParentAttributeID());
					}
				});
              
				// All collected attributes, roots and descendants alike, are added in HashMap
				// order.
				attributeMap.values().forEach(attributeDataBuilder::addAttribute);
			}
      
			// Add Fixed Metrics List
			List<Long> attrIDList = new ArrayList<>();
          
			// Fixed metrics are looked up by ID only for these four types (case-insensitive). They
			// are appended after the dependency-derived entries and are not linked to any parent.
			if("Linux".equalsIgnoreCase(resourceType)){
				attrIDList.add(Constants.LINUX_METRICS);
			}else if("AIX".equalsIgnoreCase(resourceType)){
				attrIDList.add(Constants.AIX_METRICS);
			}else if("MAIL-server".equalsIgnoreCase(resourceType)){
				attrIDList.addAll(Constants.MAILSERVER_METRICS);
			}else if("WindowsNT".equalsIgnoreCase(resourceType)){
				attrIDList.addAll(Constants.WINDOWS_NT_METRICS);
			}
          
			if(!attrIDList.isEmpty()) {
				Optional.ofNullable(getAttributesData(attrIDList, attributeTypeFilter)).ifPresent(attributeDataBuilder::addAttributesList);
			}
		} catch (Exception e) {
			// Logged at debug level and rethrown unchecked; the finally block still closes the
			// result set and statement.
			AMLog.debug("AttributeListUtil.getHierarchicalAttributesData() - Exception while fetching hierarchical attributes data for resource type: " + resourceType, e);
			throw new RuntimeException(e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
      
		return attributeDataBuilder.build();
	}
  
	/**
	 * Loads attributes by ID, applies the same type filter as the walk, and sets isMO on every row
	 * it returns.
	 */
	private static List<AttributeListDTO.Attribute> getAttributesData(List<Long> attrID, String attributeTypeFilter){
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<AttributeListDTO.Attribute> attributeList = new ArrayList<>();
      
		try{
			// The IN clause is sized to the list, and its placeholders are bound in list order
			// from index 1. IDs with no AM_ATTRIBUTES row are simply absent from the result.
			ps = AMConnectionPool.getPreparedStatement("SELECT am.ATTRIBUTEID AS ATTRIBUTEID, am.RESOURCETYPE AS RESOURCETYPE, am.ATTRIBUTE AS ATTRIBUTE, am.TYPE AS ATTRIBUTETYPE, am.DISPLAYNAME AS DISPLAYNAME, am.UNITS AS UNITS, ex.ATTRIBUTE_LEVEL AS ATTRIBUTELEVEL,  ast.CREATEMO_FOR_ROWS as ISMO " +
					"FROM AM_ATTRIBUTES am " +
					"LEFT JOIN AM_ATTRIBUTES_EXT ex ON am.ATTRIBUTEID = ex.ATTRIBUTEID " +
					"LEFT JOIN AM_CAM_DC_ATTRIBUTES dc ON dc.ATTRIBUTEID = am.ATTRIBUTEID " +
					"LEFT JOIN AM_SCRIPT_TABLES ast ON ast.TABLEID = dc.GROUPID " +
					"WHERE am.ATTRIBUTEID" + DBQueryUtil.getInPreparedStmt(attrID.size()));
          
			for(int i=0; i < attrID.size(); i++){
				ps.setLong(i+1, attrID.get(i));
			}
          
			rs = AMConnectionPool.executeQuery(ps);
          
			while (rs.next()){
				Long amAttributeID = rs.getLong("ATTRIBUTEID");
				String amResourceType = rs.getString("RESOURCETYPE");
				String amAttribute = rs.getString("ATTRIBUTE");
				Long amType = rs.getLong("ATTRIBUTETYPE");

				// A filter that is null, empty or ALL passes every row; otherwise the row's TYPE
				// must equal the filter parsed as a long, so filter "1" skips a row with TYPE 2.
				if(attributeTypeFilter != null && !attributeTypeFilter.isEmpty()
						&& !"ALL".equalsIgnoreCase(attributeTypeFilter)
						&& (amType == null || amType != Long.parseLong(attributeTypeFilter))){
					continue;
				}
              
				String displayName = rs.getString("DISPLAYNAME");
				String amDisplayName = displayName != null ? FormatUtil.getString(displayName) : null;
				String amUnits = rs.getString("UNITS");
				Long amAttributeLevel = rs.getLong("ATTRIBUTELEVEL");
				String isMO = rs.getString("ISMO");
				AttributeListDTO.Attribute attributeDTO = new AttributeListDTO.Attribute(amAttributeID, amResourceType, amType, amAttribute, amDisplayName, amUnits, amAttributeLevel);

				// isMO is false only for a non-empty CREATEMO_FOR_ROWS other than YES; a missing
				// script-table row, read as null, counts as true.
				if(null != isMO && !isMO.isEmpty() && !"YES".equalsIgnoreCase(isMO)){
					attributeDTO.setIsMO(false);
				}else{
					attributeDTO.setIsMO(true);
				}
              
				attributeList.add(attributeDTO);
			}
		}catch (Exception e) {
			AMLog.debug("AttributeListUtil.getAttributesData() - Exception while fetching attributes data for attribute ID: " + attrID, e);
			throw new RuntimeException(e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
      
		return attributeList;
	}
  
	/**
	 * Fetches the direct children of one parent, adds each kept child to attributeMap and an edge
	 * to dependencyMappings, and recurses into children named Health or Availability. The walk
	 * therefore descends only through those two kinds of attribute. All state lives in the
	 * caller's collections.
	 */
	private static void getchildAttributes(Long parentAttributeID, List<AttributeListDTO.DependencyMapping> dependencyMappings, Map<Long,AttributeListDTO.Attribute> attributeMap, String attributeTypeFilter, Boolean isServer) {
		PreparedStatement ps = null;
		ResultSet rs = null;
      
		if (parentAttributeID == null) {
			AMLog.info("AttributeListUtil.getchildAttributes() - Invalid parent attribute ID: " + parentAttributeID);
			return;
		}

		// Null when the parent is not in the map; in that case child levels are taken from the
		// database unchanged.
		Long parentAttributeLevel = attributeMap.get(parentAttributeID) != null ? attributeMap.get(parentAttributeID).getAttributeLevel() : null;
      
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT am.ATTRIBUTEID AS ATTRIBUTEID, am.RESOURCETYPE AS RESOURCETYPE, am.ATTRIBUTE AS ATTRIBUTE," +
					" am.TYPE AS ATTRIBUTETYPE, am.DISPLAYNAME AS DISPLAYNAME, am.UNITS AS UNITS, ex.ATTRIBUTE_LEVEL AS ATTRIBUTELEVEL, ast.CREATEMO_FOR_ROWS as ISMO" +
					" FROM AM_ATTRIBUTESDEPENDENCY aad " +
					"JOIN AM_ATTRIBUTES am ON am.ATTRIBUTEID = aad.CHILDID AND aad.PARENTID = ? " +
					"LEFT JOIN AM_ATTRIBUTES_EXT ex ON am.ATTRIBUTEID = ex.ATTRIBUTEID " +
					"LEFT JOIN AM_CAM_DC_ATTRIBUTES dc ON dc.ATTRIBUTEID = am.ATTRIBUTEID " +
					"LEFT JOIN AM_SCRIPT_TABLES ast ON ast.TABLEID = dc.GROUPID");
          
			ps.setLong(1, parentAttributeID);
			rs = AMConnectionPool.executeQuery(ps);
			List<Long> parentAttributeIdList = new ArrayList<>();
          
			while (rs.next()) {
				Long amAttributeID = rs.getLong("ATTRIBUTEID");
				String amResourceType = rs.getString("RESOURCETYPE");
              
				// For server types, children of URL_MONITORS types are dropped before any edge is
				// recorded, so neither view sees them.
				if(isServer && amResourceType != null && URL_MONITORS.contains(amResourceType)) {
					continue;
				}
              
				String amAttribute = rs.getString("ATTRIBUTE");
				Long amType = rs.getLong("ATTRIBUTETYPE");
				String displayName = rs.getString("DISPLAYNAME");
				String amDisplayName = displayName != null ? FormatUtil.getString(displayName) : null;
				String amUnits = rs.getString("UNITS");
				Long amAttributeLevel = rs.getLong("ATTRIBUTELEVEL");
              
				// Children not at level 1 are renumbered one below their parent: a parent at level
				// 2 makes a child stored as 5, or as 0 for a missing row, level 3. A child at
				// level 1 keeps 1.
				if(parentAttributeLevel != null && amAttributeLevel != null && amAttributeLevel != 1) {
					amAttributeLevel = parentAttributeLevel + 1;
				}
              
				String isMO = rs.getString("ISMO");
				AttributeListDTO.Attribute attributeDTO = new AttributeListDTO.Attribute(amAttributeID, amResourceType, amType, amAttribute, amDisplayName, amUnits, amAttributeLevel);
              
				// Level-1 children get no isMO, so it stays null and NON_EMPTY leaves it out of
				// the JSON. For other children it is true unless CREATEMO_FOR_ROWS holds a
				// non-empty value other than YES.
				if(amAttributeLevel == null || amAttributeLevel != 1){
					attributeDTO.setIsMO(isMO == null || isMO.isEmpty() || "YES".equalsIgnoreCase(isMO));
				}
              
				// The edge is recorded before the type filter, so a filtered-out child still has a
				// mapping; the assembly step drops it because the map lookup returns null.
				if(parentAttributeID != null) {
					dependencyMappings.add(new AttributeListDTO.DependencyMapping(parentAttributeID, amAttributeID));
				}
              
				// Health and Availability children bypass the type filter and become parents for
				// the next round of the walk.
				if ("Health".equalsIgnoreCase(amAttribute) || "Availability".equalsIgnoreCase(amAttribute)) {
					attributeMap.put(amAttributeID, attributeDTO);
					parentAttributeIdList.add(amAttributeID);
					continue;
				}
              
				if(attributeTypeFilter != null && !attributeTypeFilter.isEmpty()
						&& !"ALL".equalsIgnoreCase(attributeTypeFilter)
						&& (amType == null || amType != Long.parseLong(attributeTypeFilter))){
					continue;
				}
              
				attributeMap.put(amAttributeID, attributeDTO);
			}
          
			// Recursion starts only after this result set has been fully read, with one query per
			// Health or Availability child.
			if(!parentAttributeIdList.isEmpty()) {
				parentAttributeIdList.stream().forEach(amAttributeID -> getchildAttributes(amAttributeID, dependencyMappings, attributeMap, attributeTypeFilter, isServer));
			}
		} catch (Exception e) {
			AMLog.debug("AttributeListUtil.getchildAttributes() - Exception while fetching child attributes for attribute ID: " + parentAttributeID, e);
			throw new RuntimeException(e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
