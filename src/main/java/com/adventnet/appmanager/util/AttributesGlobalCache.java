package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AttributesGlobalCache {

	private static AttributesGlobalCache attrCache = null;

	private static ConcurrentHashMap<Long, ArrayList<String>> attributeDetails = null;

	private static ConcurrentHashMap<Long, String> archivedTables = null;

	private static Set<Long> secondaryLevelHealthAndAvailability = null;
	private static Set<Long> thirdLevelHealthAndAvailability = null;

	private static Set<Long> secondaryLevelAttributeIds = null;

	private static Set<Long> thirdLevelAttributeIds = null;

	private static Set<Long> nomoTableAttributes = null;

	private static final int SECOND_LEVEL = 2;

	private static final int THIRD_LEVEL = 3;

	private static final int HEALTH = 2;

	private static final int AVAILABILITY = 1;

	private static Table<String, Integer, Long> commonAttributes = null;

	private static ConcurrentHashMap<Long, ArrayList<Long>> tableVsattributes = null;

	public static ConcurrentHashMap<String, HashMap<Long, Object>> serverConfigurationAttributes = new ConcurrentHashMap<>();

	/**
	 * initialize
	 */
	public static void initialize() {
		// The loaders run once, on the first call. Later calls do nothing while attrCache is set.
		if (attrCache == null) {
			attrCache = new AttributesGlobalCache();
		}
	}

	/**
	 * new instance of AttributesGlobalCache is created
	 */
	private AttributesGlobalCache() {
		// The static block has already created all the collections before this constructor runs.
		// The full detail load comes first, so later lookups start from a populated cache.
		loadAttributeDetailsCache(null, false);
		loadAllSecondLevelAttribute();
		loadAllNOMOAttributes();
		loadCAMAttributes();
		loadTabularHealthAndAvailabilityAttribute();
	}

	static {
		attributeDetails = new ConcurrentHashMap<>();
		archivedTables = new ConcurrentHashMap<>();
		tableVsattributes = new ConcurrentHashMap<>();
		secondaryLevelAttributeIds = ConcurrentHashMap.newKeySet();
		thirdLevelAttributeIds = ConcurrentHashMap.newKeySet();
		nomoTableAttributes = ConcurrentHashMap.newKeySet();
		commonAttributes = Tables.newCustomTable(new ConcurrentHashMap<String, Map<Integer, Long>>(), ConcurrentHashMap<Integer, Long>::new);
		secondaryLevelHealthAndAvailability = ConcurrentHashMap.newKeySet();
		thirdLevelHealthAndAvailability = ConcurrentHashMap.newKeySet();
	}

	private static void loadAttributeDetailsCache(long attrId) {
		Long[] attrIds = new Long[1]; // No I18N
		attrIds[0] = attrId;
		loadAttributeDetailsCache(attrIds, false);
	}

	private static void loadAttributeDetailsCache(Long[] attrList,
			boolean isDynamicAttr) {
		loadAttributeDetailsCache(attrList, isDynamicAttr, false);
	}

	private static void loadAttributeDetailsCache(Long[] attrList,
			boolean isDynamicAttr, boolean isUpdate) {

		ResultSet set = null;
		try {
			/*
			 * we are using outer join, in case DATATABLE or ARCHIVEDDATA_TABLENAME or ARCHIVED is having null values
			 */
			String cacheQuery = "select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.ATTRIBUTE, AM_ATTRIBUTES.TYPE, "
					+ "AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS, "
					+ " AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.EXPRESSION, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL, "
					+ "AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_ATTRIBUTES_EXT.ATTRIBUTE_LEVEL, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME, "
					+ "AM_ATTRIBUTES_EXT.CONDITIONS, AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING "
					+ "from AM_ATTRIBUTES left outer join AM_ATTRIBUTES_EXT on "
					+ "AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";// No I18N
			StringBuffer attrIds = null;
			String condition = "";
			// With a null or empty list no condition is added, and every attribute is loaded.
			if (attrList != null && attrList.length > 0) {
				// For dynamic attributes the condition selects every id from the start id upward.
				// On the admin server, when an end id is given, the range is half open: start 1000
				// and end 2000 load ids 1000 to 1999.
				if (isDynamicAttr) {
					condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "
							+ attrList[0];
					// On the admin server an end id limits the range
					if (EnterpriseUtil.isAdminServer() && attrList.length == 2
							&& attrList[1] != null) {
						condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "
								+ attrList[0]
								+ " and AM_ATTRIBUTES.ATTRIBUTEID < "
								+ attrList[1];
					}
				} else if (!isDynamicAttr && attrList.length == 1) {
					condition = " where AM_ATTRIBUTES.ATTRIBUTEID = "
							+ attrList[0];
				} else {
					// Builds a comma list such as "5,7,9" with no trailing comma, for the IN
					// clause.
					attrIds = new StringBuffer();
					for (int i = 0; i < attrList.length; i++) {
						attrIds = attrIds.append(attrList[i]);
						if (i + 1 != attrList.length) {
							attrIds = attrIds.append(",");
						}
					}

					condition = " where AM_ATTRIBUTES.ATTRIBUTEID in ("
							+ attrIds.toString() + ")";
				}
			}
			cacheQuery = cacheQuery + condition;
			AMLog.logSyncDebug("AttributesGlobalCache :: loadAttributeDetailsCache :: Cache query :: "
					+ cacheQuery);
			long time = System.currentTimeMillis();
			set = AMConnectionPool.executeQueryStmt(cacheQuery);
			while (set.next()) {
				// Unless this is an update, an id that is already cached is skipped, so a plain
				// lookup never overwrites a row that an update has already refreshed. Only the
				// isUpdate paths replace existing rows and re-run the side caches below.
				if (!isUpdate
						&& (attributeDetails != null && (attributeDetails
								.containsKey(set.getLong("ATTRIBUTEID")))) // NO
																			// I18N
				) {
					continue;
				}

				// Each cached row is a list of 14 strings in a fixed order: 0 RESOURCETYPE, 1
				// ATTRIBUTE, 2 TYPE, 3 DISPLAYNAME, 4 UNITS, 5 DATATABLE, 6
				// ARCHIVEDDATA_TABLENAME, 7 ATTRIBUTE_LEVEL, 8 EXPRESSION, 9 RESID_COL, 10
				// ATTID_COL, 11 VALUE_COL, 12 COLTIME_VAL, 13 CONDITIONS. Every getter and updater
				// in this class reads by these indexes, so the add order must not change.
				ArrayList<String> columns = new ArrayList<String>(14);
				columns.add(set.getString("RESOURCETYPE")); // NO I18N
				columns.add(set.getString("ATTRIBUTE")); // NO I18N
				columns.add(set.getString("TYPE")); // NO I18N
				columns.add(set.getString("DISPLAYNAME")); // NO I18N
				String units = set.getString("UNITS");
				// A stored text value of "null" is treated the same as a missing unit and cached
				// as an empty string.
				if (units == null || units.equals("null")) // NO I18N
				{
					units = "";
				}
				columns.add(units);
				columns.add(set.getString("DATATABLE")); // NO I18N
				columns.add(set.getString("ARCHIVEDDATA_TABLENAME")); // NO I18N
				columns.add(set.getString("ATTRIBUTE_LEVEL")); // NO I18N
				columns.add(set.getString("EXPRESSION")); // NO I18N
				columns.add(set.getString("RESID_COL")); // NO I18N
				columns.add(set.getString("ATTID_COL")); // NO I18N
				columns.add(set.getString("VALUE_COL")); // NO I18N
				columns.add(set.getString("COLTIME_VAL")); // NO I18N
				columns.add(set.getString("CONDITIONS")); // NO I18N
				attributeDetails.put(set.getLong("ATTRIBUTEID"), columns); // NO
																			// I18N
				if (set.getInt("ISARCHIVEING") == 1 && set.getInt("REPORTS_ENABLED") == 1) {
					archivedTables.put(set.getLong("ATTRIBUTEID"),
							set.getString("ARCHIVEDDATA_TABLENAME")); // NO I18N
				}
				// Only types 1 and 2 (availability and health) go into commonAttributes. The table
				// holds one id per resource type and type, so a later row for the same pair
				// replaces the earlier one.
				if (set.getInt("TYPE") == 1 || set.getInt("TYPE") == 2) {
					commonAttributes.put(set.getString("RESOURCETYPE"),
							set.getInt("TYPE"), set.getLong("ATTRIBUTEID"));
				}
				// Response time attributes go into commonAttributes under their own TYPE value, so
				// they can be found by resource type and type like health and availability.
				// getCommonAttributeID looks them up with type 0.
				if ("AM_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME"))
				     || "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME"))) { // NO I18N
				    if ("ResponseTime".equals(set.getString("ATTRIBUTE"))) { // NO I18N
				        commonAttributes.put(set.getString("RESOURCETYPE"), set.getInt("TYPE"), set.getLong("ATTRIBUTEID"));
				    }
                }
				if (set.getInt("ATTRIBUTE_LEVEL") == THIRD_LEVEL) {
					thirdLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
				}

				// Second level ids are added here only for targeted loads. On the full load
				// (attrList null), secondaryLevelAttributeIds is filled by
				// loadAllSecondLevelAttribute from the dependency tables instead.
				if (attrList != null && attrList.length > 0
						&& set.getInt("ATTRIBUTE_LEVEL") == SECOND_LEVEL) {
					secondaryLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
				}
			}
			AMLog.logSyncDebug("loadAttributeDetailsCache :: loading ends at  : "
					+ System.currentTimeMillis()
					+ " Time taken to load : "
					+ (System.currentTimeMillis() - time));
		} catch (Exception ex) {
			// Any failure ends the load early. Rows read before the failure stay in the cache.
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * This method is load all the second level attribute Id to the cache
	 */
	private static void loadAllSecondLevelAttribute() {

		ResultSet rs = null;
		Vector<Long> healthAttributeIds = new Vector<Long>();

		try {

			// Step one collects the top level health attribute ids, meaning health attributes of
			// managed resource types.
			String first_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";// NO
																																															// I18N
			rs = AMConnectionPool.executeQueryStmt(first_Query);
			while (rs.next()) {
				healthAttributeIds.add(rs.getLong("ATTRIBUTEID"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		Vector<Long> childAttributeIds = new Vector<Long>();

		try {
			String second_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "
					+ DBUtil.getCondition(
							"AM_ATTRIBUTESDEPENDENCY.parentid",
							healthAttributeIds)
					+ "  and ATTRIBUTE  in ('Health')";
			rs = AMConnectionPool.executeQueryStmt(second_Query);

			while (rs.next()) {

				// Children that are themselves top level health ids are left out, so only second
				// level health ids remain as parents for the next query.
				if (!healthAttributeIds.contains(rs.getLong("ATTRIBUTEID"))) {
					childAttributeIds.add(rs.getLong("ATTRIBUTEID"));
				}

			}
			// This id is always added as a parent, whether or not the query returned it.
			childAttributeIds.add(Long.valueOf(2624L));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		try {
			// Step three: the non-health, non-availability children of the second level health ids
			// become the second level attribute ids.
			String third_Query = "select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "
					+ DBUtil.getCondition(
							"AM_ATTRIBUTESDEPENDENCY.parentid",
							childAttributeIds)
					+ "   and ATTRIBUTE not in ('Availability','Health')";

			rs = AMConnectionPool.executeQueryStmt(third_Query);

			while (rs.next()) {
				long tempId = rs.getLong("ATTRIBUTEID");
				secondaryLevelAttributeIds.add(tempId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		AMLog.logSyncDebug("loadAttributeDetailsCache : Cache size : Second level attribute ids list size : "
				+ secondaryLevelAttributeIds.size());
	}

	/**
	 * This method loads all attributes of tables whose rows do not create monitor objects to the cache
	 */
	private static void loadAllNOMOAttributes() {
		ResultSet rs = null;
		try {

			// Only attributes of tables whose CREATEMO_FOR_ROWS is 'NO' are collected.
			rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.CREATEMO_FOR_ROWS='NO'");
			while (rs.next()) {
				nomoTableAttributes.add(rs.getLong("ATTRIBUTEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("AttributesGlobalCache :: loadAllNOMOAttributes: Exception occur in loading all NOMO table attributes in cache");
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.logSyncDebug("loadAllNOMOAttributes : Cache size : NOMO attribute ids list size : "
				+ nomoTableAttributes.size());
	}
	
	/**
	 * This method loads all the CAM Attributes & their respective TableIds to cache.
	 */
	private static void loadCAMAttributes() {
		ResultSet rs = null;
		try {

			rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID,GROUPID from AM_CAM_DC_ATTRIBUTES");
			while (rs.next()) {
				ArrayList<Long> temp = null;
				// Groups attribute ids by GROUPID, for example rows (11,3), (12,3) give 3 -> [11,
				// 12]. The list is modified in place, and the put stores it again under the same
				// key.
				if (tableVsattributes.containsKey(rs.getLong("GROUPID"))) {
					temp = tableVsattributes.get(rs.getLong("GROUPID"));
					temp.add(rs.getLong("ATTRIBUTEID"));
				} else {
					temp  = new ArrayList<Long>();
					temp.add(rs.getLong("ATTRIBUTEID"));
				}
				if (temp != null) {
					tableVsattributes.put(rs.getLong("GROUPID"), temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("AttributesGlobalCache :: loadCAMAttributes: Exception occur in loading all table attributes with its table id in cache "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.logSyncDebug("loadCAMAttributes : Cache size : table id mapped to second level attribute ids : "
				+ tableVsattributes.size());
	}

	/**
	 * Loads the health and availability attribute ids of second and third level (tabular) attributes
	 * 
	 */
	public static void loadTabularHealthAndAvailabilityAttribute() {
		// Second level health: health children of a top level health attribute whose own resource
		// type is not a managed resource type. The left join with IS NULL keeps only children with
		// no AM_ManagedResourceType row.
		final String queryToLoadHealthOfSecondLevelAttributes = "SELECT DISTINCT Child_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att "+
						"JOIN AM_ATTRIBUTESDEPENDENCY ad ON Child_Att.ATTRIBUTEID = ad.CHILDID "+
						"JOIN AM_ATTRIBUTES Parent_Att ON ad.PARENTID = Parent_Att.ATTRIBUTEID "+
						"JOIN AM_ManagedResourceType Parent_MRT ON Parent_Att.RESOURCETYPE = Parent_MRT.RESOURCETYPE "+
						"LEFT JOIN AM_ManagedResourceType Child_MRT ON Child_Att.RESOURCETYPE = Child_MRT.RESOURCETYPE "+
						"WHERE Child_Att.ATTRIBUTE IN ('Health') AND Parent_Att.ATTRIBUTE IN ('Health') AND Child_MRT.RESOURCETYPE IS NULL";

        // Second level availability: availability children of the second level health ids found by
        // the query above.
        final String queryToLoadAvailabilityOfSecondLevelAttributes = "SELECT DISTINCT Child_Att2.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att2 " +
							"JOIN AM_ATTRIBUTESDEPENDENCY ad ON Child_Att2.ATTRIBUTEID = ad.CHILDID " +
							"JOIN " +
							"( " +
							"SELECT DISTINCT Child_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att " +
							"JOIN AM_ATTRIBUTESDEPENDENCY ad2 ON Child_Att.ATTRIBUTEID = ad2.CHILDID " +
							"JOIN AM_ATTRIBUTES Parent_Att ON ad2.PARENTID = Parent_Att.ATTRIBUTEID " +
							"JOIN AM_ManagedResourceType Parent_MRT ON Parent_Att.RESOURCETYPE = Parent_MRT.RESOURCETYPE " +
							"LEFT JOIN AM_ManagedResourceType Child_MRT ON Child_Att.RESOURCETYPE = Child_MRT.RESOURCETYPE " +
							"WHERE Child_Att.ATTRIBUTE IN ('Health') AND Parent_Att.ATTRIBUTE IN ('Health') AND Child_MRT.RESOURCETYPE IS NULL " +
							") subquery ON ad.PARENTID = subquery.ATTRIBUTEID " +
							"WHERE Child_Att2.ATTRIBUTE IN ('Availability')";

        // Third level health: health children of the second level health ids.
        final String queryToLoadHealthOfThirdLevelAttributes = "SELECT DISTINCT Third_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Third_Att " +
						"JOIN AM_ATTRIBUTESDEPENDENCY ad ON Third_Att.ATTRIBUTEID = ad.CHILDID " +
						"JOIN " +
						"( " +
						"SELECT DISTINCT Child_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att " +
						"JOIN AM_ATTRIBUTESDEPENDENCY ad2 ON Child_Att.ATTRIBUTEID = ad2.CHILDID " +
						"JOIN AM_ATTRIBUTES Parent_Att ON ad2.PARENTID = Parent_Att.ATTRIBUTEID " +
						"JOIN AM_ManagedResourceType Parent_MRT ON Parent_Att.RESOURCETYPE = Parent_MRT.RESOURCETYPE " +
						"LEFT JOIN AM_ManagedResourceType Child_MRT ON Child_Att.RESOURCETYPE = Child_MRT.RESOURCETYPE " +
						"WHERE Child_Att.ATTRIBUTE IN ('Health') AND Parent_Att.ATTRIBUTE IN ('Health') AND Child_MRT.RESOURCETYPE IS NULL " +
						") subquery ON ad.PARENTID = subquery.ATTRIBUTEID " +
						"WHERE Third_Att.ATTRIBUTE IN ('Health')";

        // Third level availability: availability children of the third level health ids, nested
        // one level deeper than the query above.
        final String queryToLoadAvailabilityOfThirdLevelAttributes = "SELECT DISTINCT Third_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Third_Att " +
						"JOIN AM_ATTRIBUTESDEPENDENCY ad ON Third_Att.ATTRIBUTEID = ad.CHILDID " +
						"JOIN " +
						"(" +
						"SELECT DISTINCT Child_Att2.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att2 " +
						"JOIN AM_ATTRIBUTESDEPENDENCY ad2 ON Child_Att2.ATTRIBUTEID = ad2.CHILDID " +
						"JOIN " +
						"(" +
						"SELECT DISTINCT Child_Att.ATTRIBUTEID FROM AM_ATTRIBUTES Child_Att " +
						"JOIN AM_ATTRIBUTESDEPENDENCY ad3 ON Child_Att.ATTRIBUTEID = ad3.CHILDID " +
						"JOIN AM_ATTRIBUTES Parent_Att ON ad3.PARENTID = Parent_Att.ATTRIBUTEID " +
						"JOIN AM_ManagedResourceType Parent_MRT ON Parent_Att.RESOURCETYPE = Parent_MRT.RESOURCETYPE " +
						"LEFT JOIN AM_ManagedResourceType Child_MRT ON Child_Att.RESOURCETYPE = Child_MRT.RESOURCETYPE " +
						"WHERE Child_Att.ATTRIBUTE IN ('Health') AND Parent_Att.ATTRIBUTE IN ('Health') AND Child_MRT.RESOURCETYPE IS NULL" +
						") subquery ON ad2.PARENTID = subquery.ATTRIBUTEID " +
						"WHERE Child_Att2.ATTRIBUTE IN ('Health')" +
						") subquery2 ON ad.PARENTID = subquery2.ATTRIBUTEID " +
						"WHERE Third_Att.ATTRIBUTE IN ('Availability')";
		loadAttributeIdCacheForQuery(secondaryLevelHealthAndAvailability, queryToLoadHealthOfSecondLevelAttributes);
		loadAttributeIdCacheForQuery(secondaryLevelHealthAndAvailability, queryToLoadAvailabilityOfSecondLevelAttributes);
		loadAttributeIdCacheForQuery(thirdLevelHealthAndAvailability, queryToLoadHealthOfThirdLevelAttributes);
		loadAttributeIdCacheForQuery(thirdLevelHealthAndAvailability, queryToLoadAvailabilityOfThirdLevelAttributes);
	}
	
	/**
	 * Adds every ATTRIBUTEID the query returns to the given set. Ids already present stay, so
	 * running this twice adds nothing new.
	 */
	private static void loadAttributeIdCacheForQuery(final Set<Long> attributeCache, final String query) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				attributeCache.add(rs.getLong("ATTRIBUTEID"));

			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * load the availability, health and response time ids for the given monitortype
	 * 
	 * @param type
	 */
	private static void loadAllCommonAttributeIDs(String type) {
		// For one resource type this loads types 1 and 2, plus the type 0 ResponseTime attribute
		// stored in one of the two response time archive tables. This matches the filter used in
		// the detail load.
		final String query = "Select a.ATTRIBUTEID,a.TYPE from AM_ATTRIBUTES a join AM_ATTRIBUTES_EXT b on a.ATTRIBUTEID=b.ATTRIBUTEID and a.RESOURCETYPE=? "
		                        + "and (a.TYPE in (1,2) or (a.Type=0 and a.ATTRIBUTE='ResponseTime' and b.ARCHIVEDDATA_TABLENAME in ('AM_RESPONSETIME_MinMaxAvgData','AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')))";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				commonAttributes.put(type, rs.getInt("TYPE"),
						rs.getLong("ATTRIBUTEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * get the availability, health or response time id for the given monitortype and load that id to the cache
	 * 
	 * @param type
	 * @param attrType
	 *            like 0- ResponseTime 1-Avail 2- Health
	 * @return
	 */
	private static long getCommonAttributeID(String type, int attrType) {
		String query = "Select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE = ?";
		// Type 0 is narrowed to the ResponseTime attribute archived in a response time table,
		// because a resource type can have other type 0 attributes.
		if (attrType == 0) {
		    query = "Select a.ATTRIBUTEID from AM_ATTRIBUTES a join AM_ATTRIBUTES_EXT b on a.ATTRIBUTEID=b.ATTRIBUTEID and a.RESOURCETYPE=? and a.TYPE = ? " +
		            "and a.ATTRIBUTE='ResponseTime' and b.ARCHIVEDDATA_TABLENAME in ('AM_RESPONSETIME_MinMaxAvgData','AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')";
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		// -1 is returned when no row matches or the query fails.
		long attrId = -1l;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			ps.setInt(2, attrType);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first matching row is used and cached.
			if (rs.next()) {
				attrId = rs.getLong("ATTRIBUTEID");
				commonAttributes.put(type, attrType, rs.getLong("ATTRIBUTEID"));
			}
			return attrId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attrId;
	}

	public static void updateReportEnabledAttributes() {
		updateReportEnabledAttributes("");
	}

	/*
	 * reloads the report enabled attributes into the cache, all of them if no ids are given
	 */
	public static void updateReportEnabledAttributes(final String attributeIds) {
		ResultSet rs = null;
		String query = "";
		// Given ids are only added or replaced. With no ids the map is cleared first, so
		// attributes whose reports were disabled drop out.
		if (attributeIds != null && (!"".equals(attributeIds))) {
		    // The id string is converted by AMSecurityUtil before it is put into the IN clause.
		    final String tempAttributeIds = AMSecurityUtil.getLongArrayasString(attributeIds);
		    query = "Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (" + tempAttributeIds + ") and ISARCHIVEING=1 and REPORTS_ENABLED=1";
		} else {
		    query = "Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1";
		    archivedTables.clear();
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				archivedTables.put(rs.getLong("ATTRIBUTEID"),
						rs.getString("ARCHIVEDDATA_TABLENAME"));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/*
	 * reloads the details of the given attributes into the cache
	 */
	public static void updateAttributesDetailsinCache(String attributeIds) {
		loadAttributeDetailsCache(
				AMSecurityUtil.getLongArray(attributeIds), false, true);
		AMLog.logSyncDebug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache update for attributeids "
				+ attributeIds);
	}

	/*
	 * reloads the details of the given attribute, or of all ids from it on for dynamic attributes, into the cache
	 */
	public static void updateAttributesDetailsinCache(long attributeId,
			boolean isDynamicAttribute) {
		final Long[] attrId = new Long[1]; // No I18N
		attrId[0] = attributeId;
		loadAttributeDetailsCache(attrId, isDynamicAttribute, true);
		AMLog.logSyncDebug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for dynamic attributeid range >= : "
				+ attributeId);
	}

	/*
	 * reloads the details of the attributes from the start id up to the end id into the cache
	 */
	public static void updateAttributesDetailsinCache(long attributeId,
			long endId, boolean isDynamicAttribute) {
		final Long[] attrId = new Long[2]; // No I18N
		attrId[0] = attributeId;
		attrId[1] = endId;
		loadAttributeDetailsCache(attrId, isDynamicAttribute, true);
		AMLog.logSyncDebug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for dynamic attributeid for Managed server with start id > : "
				+ attributeId + " and end id as " + endId);
	}

	/*
	 * sets the attribute type in the cache, or loads the attribute if it is not cached
	 */
	public static void updateAttributesTypeinCache(long attributeId, int type) {
		// An existing row is changed in place at index 2 (TYPE). The side caches such as
		// commonAttributes are not recomputed here.
		if (attributeDetails.containsKey(attributeId)) {
			ArrayList<String> columns = attributeDetails.get(attributeId);
			columns.set(2, String.valueOf(type));
			attributeDetails.put(attributeId, columns);
		} else {
			loadAttributeDetailsCache(AMSecurityUtil.getLongArray(String
					.valueOf(attributeId)), false, true);
		}
		AMLog.logSyncDebug("loadAttributeDetailsCache : updateAttributesTypeinCache : Attribute type update in cache for attributeid "
				+ attributeId);
	}

	/*
	 * sets the attribute type in the cache, or loads the attributes that are not cached
	 */
	public static void updateAttributesTypeinCache(
			ArrayList<String> attributeIds, int type) {
		if (attributeIds.size() > 0) {
			// The ids are joined with ", " so AMSecurityUtil can parse them again as one list.
			final String ids = String.join(", ", attributeIds);
			Long[] attrids = AMSecurityUtil.getLongArray(ids);
			// Uncached ids are packed at the front, and j counts them. Slots past j stay null.
			Long[] newattrids = new Long[attrids.length];
			boolean newIdExist = false;
			int j = 0;
			for (int i = 0; i < attrids.length; i++) {
				if (attributeDetails.containsKey(attrids[i])) {
					ArrayList<String> columns = attributeDetails
							.get(attrids[i]);
					columns.set(2, String.valueOf(type));
					attributeDetails.put(attrids[i], columns);
				} else {
					newattrids[j] = attrids[i];
					newIdExist = true;
					j++;
				}
			}
			if (newIdExist) {
				loadAttributeDetailsCache(newattrids, false, true);
			}
			AMLog.logSyncDebug("loadAttributeDetailsCache : updateAttributesTypeinCache : Attribute type update in cache for attributeid "
					+ attributeIds);
		}
	}

	/*
	 * refreshes DATATABLE in the cache for archived attributes other than types 5 & 6
	 */
	public static void updateDataTableInCache() {

		ResultSet set = null;
		try {
			// Types 5 and 6 are left out, the same types isConfigurationAttribute reports.
			String cacheQuery = "select AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.DATATABLE from AM_ATTRIBUTES_EXT "
					+ "join AM_ATTRIBUTES on AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID "
					+ "join AM_ATTRIBUTES_ARCHIVAL on AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID "
					+ "AND AM_ATTRIBUTES.TYPE <> 5 AND AM_ATTRIBUTES.TYPE <> 6"; // No I18N
			long time = System.currentTimeMillis();
			AMLog.logSyncDebug("AttributesGlobalCache :: updateDataTableInCache started at "
					+ time);
			set = AMConnectionPool.executeQueryStmt(cacheQuery);
			while (set.next()) {
				if ((attributeDetails != null && (attributeDetails
						.containsKey(set.getLong("ATTRIBUTEID")))) // NO
																	// I18N
				) {
					ArrayList<String> columns = attributeDetails.get(set
							.getLong("ATTRIBUTEID"));
					// Only attributes already cached are touched, and only index 5 (DATATABLE)
					// changes.
					columns.set(5, set.getString("DATATABLE"));
					attributeDetails.put(set.getLong("ATTRIBUTEID"), columns); // NO
																				// I18N
				}
			}
			AMLog.logSyncDebug("AttributesGlobalCache :: updateDataTableInCache :: loading data table for CONF attributes ends at  : "
					+ System.currentTimeMillis()
					+ " Time taken to load : "
					+ (System.currentTimeMillis() - time) + "ms");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
	}

	/*
	 * returns the data table of the attribute, reloading it when missing or not set in the cache
	 */
	public static String getDataTable(long attributeId) {
		// The id is loaded when it is not cached at all. It is reloaded with update semantics when
		// its row is empty or its data table is null or the text "null".
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		} else if (attributeDetails.get(attributeId) == null
				|| attributeDetails.get(attributeId).isEmpty()
				|| (attributeDetails.get(attributeId).size() > 5 && (attributeDetails
						.get(attributeId).get(5) == null || "null"
						.equals(attributeDetails.get(attributeId).get(5))))) { // No I18N
			final Long[] attrId = new Long[1]; // No I18N
			attrId[0] = attributeId;
			AttributesGlobalCache
					.loadAttributeDetailsCache(attrId, false, true);
		}
		// Returns null unless index 5 holds a real value. The text "null" counts as absent.
		return (attributeDetails != null
				&& attributeDetails.containsKey(Long.valueOf(attributeId))
				&& attributeDetails.get(Long.valueOf(attributeId)) != null
				&& !attributeDetails.get(Long.valueOf(attributeId)).isEmpty()
				&& attributeDetails.get(Long.valueOf(attributeId)).size() > 5
				&& attributeDetails.get(Long.valueOf(attributeId)).get(5) != null && !"null"
				.equals(attributeDetails.get(Long.valueOf(attributeId)).get(5))) ? attributeDetails.get(
				Long.valueOf(attributeId)).get(5)
				: null;
	}

	public static int getAttributeLevel(final long attributeId) {
		// Same reload rule as getDataTable, but keyed on index 7 (ATTRIBUTE_LEVEL).
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		} else if (attributeDetails.get(attributeId) == null
				|| attributeDetails.get(attributeId).isEmpty()
				|| (attributeDetails.get(attributeId).size() > 7 && (attributeDetails
						.get(attributeId).get(7) == null || "null"
						.equals(attributeDetails.get(attributeId).get(7))))) { // No I18N
			final Long[] attrId = new Long[1]; // No I18N
			attrId[0] = attributeId;
			AttributesGlobalCache
					.loadAttributeDetailsCache(attrId, false, true);
		}
		return (attributeDetails != null
				&& attributeDetails.containsKey(attributeId)
				&& attributeDetails.get(attributeId) != null
				&& !attributeDetails.get(attributeId).isEmpty()
				&& attributeDetails.get(attributeId).size() > 7
				&& attributeDetails.get(attributeId).get(7) != null && !"null"
				.equals(attributeDetails.get(attributeId).get(7))) ? Integer
				.parseInt(attributeDetails
						.get(Long.valueOf(attributeId)).get(7)) : -1;
	}

	/**
	 * This method returns the ResourceType of the attribute
	 * 
	 * @param attributeId
	 * @return String if valid attributeId is passed else returns null
	 */
	public static String getResourceType(long attributeId) {
		// A lookup miss triggers a single-id database load. If the id still is not cached
		// afterwards, null is returned.
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(Long.valueOf(attributeId)) ? attributeDetails
				.get(Long.valueOf(attributeId)).get(0)
				: null;
	}

	public static int getAttributeType(long attributeId) {
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		// Returns -1 for an id that cannot be loaded.
		return attributeDetails.containsKey(Long.valueOf(attributeId)) ? Integer
				.parseInt(attributeDetails.get(Long.valueOf(attributeId)).get(2))
				: -1;

	}

	/*
	 * returns the unit of the attribute from the cache
	 */
	public static String getAttributeUnit(long attributeId) {
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(Long.valueOf(attributeId)) ? attributeDetails
				.get(Long.valueOf(attributeId)).get(4)
				: null;
	}

	public static String getAttributeName(long attributeId) {
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(Long.valueOf(attributeId)) ? attributeDetails
				.get(Long.valueOf(attributeId)).get(1)
				: null;
	}
	
	/**
	 * This method is used to get the attribute names for the attribute IDs
	 */
	public static ArrayList getAttrNamesForAttrids(ArrayList<Long> attrIds) {
		ArrayList attrNames = new ArrayList();
		String temp = null;
		// Null ids and ids without a cached name are skipped, so the result can be shorter than
		// the input.
		for (int i = 0; i < attrIds.size(); i++) {
			if (attrIds.get(i) != null) {
				temp = getAttributeName(attrIds.get(i));
				if (temp != null) {
					attrNames.add(temp);
				}
			}
		}
		return attrNames;
	}

	public static String getAttributeDisplayName(long attributeId) {
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(Long.valueOf(attributeId)) ? attributeDetails
				.get(Long.valueOf(attributeId)).get(3)
				: null;
	}

	public static long getHealthId(String resourceType) {
		long healthId = -1;
		// A cache miss falls back to the database, which also caches the result. The result is -1
		// if the resource type has no health attribute.
		if (!commonAttributes.isEmpty()
				&& commonAttributes.contains(resourceType, HEALTH)) {
			healthId = commonAttributes.get(resourceType, HEALTH);
		} else {
			healthId = getCommonAttributeID(resourceType, HEALTH);
		}
		return healthId;
	}

	/**
	 * get the availability id for the given resource type
	 * 
	 * @param resourceType
	 * @return
	 */
	public static long getAvailabilityId(String resourceType) {
		long availabilityId = -1;
		if (!commonAttributes.isEmpty()
				&& commonAttributes.contains(resourceType, AVAILABILITY)) {
			availabilityId = commonAttributes
					.get(resourceType, AVAILABILITY);
		} else {
			availabilityId = getCommonAttributeID(resourceType, AVAILABILITY);
		}
		return availabilityId;
	}
	
	public static long getResponseTimeId(String resourceType) {
	    long responseTimeId = -1;
	    // Type 0 is the response time slot in commonAttributes.
	    if (!commonAttributes.isEmpty() && commonAttributes.contains(resourceType, 0)) {
	        responseTimeId = commonAttributes.get(resourceType, 0);
	    } else {
	        responseTimeId = getCommonAttributeID(resourceType, 0);
	    }
	    return responseTimeId;
	}

	public static Map<String, Long> getHealthIds() {
		if (!commonAttributes.isEmpty()) {
			// The returned map is the table's column view for health, keyed by resource type. It
			// is null when nothing is cached.
			return commonAttributes.column(HEALTH);
		}
		return null;
	}

	public static Map<String, Long> getAvailabilityIds() {
		if (!commonAttributes.isEmpty()) {
			return commonAttributes.column(AVAILABILITY);
		}
		return null;
	}

	/**
	 * return resource type name, attribute name, attribute type, displayname, units by querying from cache
	 * 
	 * @param attributeId
	 * @return
	 */
	public static HashMap<String, String> getAttributeDetails(long attributeId) {

		HashMap<String, String> attributes = new HashMap<String, String>(5);
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		}
		if (!attributeDetails.isEmpty()
				&& attributeDetails.containsKey(attributeId)) {
			attributes.put("RESOURCETYPE", // No I18N
					attributeDetails.get(attributeId).get(0));
			attributes.put("ATTRIBUTE", // No I18N
					attributeDetails.get(attributeId).get(1));
			attributes.put("TYPE", // No I18N
					attributeDetails.get(attributeId).get(2));
			attributes.put("DISPLAYNAME", // No I18N
					attributeDetails.get(attributeId).get(3));
			attributes.put("UNITS", // No I18N
					attributeDetails.get(attributeId).get(4));
		}
		return attributes;
	}

	/**
	 * get attribute ids based on their type
	 * 
	 * @param type
	 *            0- Responsetime, 1- Availability, 2- Health
	 * @return
	 */
	private static ArrayList<Long> getAttributeIds(int type) {
		// The result is a copied list of ids across all resource types for the given type. Each
		// isXxxId call rebuilds it.
		Map<String, Long> map = commonAttributes.column(type);
		return new ArrayList<Long>(map.values());
	}

	/**
	 * return the common attribute ids (by type) of the given monitortype by querying from cache
	 * 
	 * @param monType
	 * @return
	 */
	public static HashMap<Integer, Long> getAllCommonAttributeIds(String monType) {
		HashMap<Integer, Long> toReturn = new HashMap<Integer, Long>();
		// A resource type with no cached row is loaded from the database first. If it has no
		// common attributes, the returned map is empty.
		if (commonAttributes.isEmpty() || !commonAttributes.containsRow(monType)) {
		    loadAllCommonAttributeIDs(monType);
		}
		// Copies the row so callers cannot change the cache through the result.
		toReturn = new HashMap<Integer, Long>(commonAttributes.row(monType));
		return toReturn;
	}

	/**
	 * get all table names for which archiving is enabled
	 * 
	 * @return
	 */
	public static ArrayList<String> getArchievedTableNames() {
		ArrayList<String> list = new ArrayList<String>();
		if (archivedTables != null) {
			list = new ArrayList<String>(archivedTables.values());
		}
		return list;
	}

	public static ArrayList<Long> getReportsEnabledAttributes() {
		ArrayList<Long> list = new ArrayList<>();
		if (archivedTables != null) {
		    list = new ArrayList<>(archivedTables.keySet());
		}
		return list;
	}

	/**
	 * get table name for the given attribute if archiving is enabled
	 * 
	 * @return
	 */
	public static String getArchievedTableName(long attributeId) {
		// The key is spelled "ARCHIEVEDTABLENAME" to match getAttributeExtDetails.
		return getAttributeExtDetails(attributeId).get("ARCHIEVEDTABLENAME"); // No I18N
	}
	
	/**
	 * get calculation expression for the given attribute 
	 * 
	 * @return
	 */
	public static String getExpression(long attributeId) {
		String expression = getAttributeExtDetails(attributeId).get("EXPRESSION"); // No I18N
		// A missing expression, or the text "null", gives an empty string.
		if (expression != null && !"null".equals(expression)) {
			return expression;
		} 
		return "";
	}

	/*
	 * returns whether reports are enabled for the attribute
	 */
	public static boolean isReportsEnabled(long attributeId) {
		// The single-id load runs only when both caches are empty. Otherwise the answer comes from
		// archivedTables alone.
		if (archivedTables.isEmpty() && attributeDetails.isEmpty()) {
			loadAttributeDetailsCache(attributeId);
		}
		return archivedTables.containsKey(attributeId);
	}

	public static HashMap<String, String> getAttributeExtDetails(
			long attributeId) {
		// The keys map to row indexes 5 to 12. The result is empty when the id cannot be loaded.
		HashMap<String, String> list = new HashMap<String, String>(7);
		if (attributeDetails.isEmpty()
				|| !attributeDetails.containsKey(attributeId)) {
			loadAttributeDetailsCache(attributeId);
		} else if (attributeDetails.get(attributeId) == null
				|| attributeDetails.get(attributeId).isEmpty()
				|| (attributeDetails.get(attributeId).size() > 5 && (attributeDetails
						.get(attributeId).get(5) == null || "null"
						.equals(attributeDetails.get(attributeId).get(5))))) { // No I18N
			final Long[] attrId = new Long[1]; // No I18N
			attrId[0] = attributeId;
			loadAttributeDetailsCache(attrId, false, true);
		}
		if (!attributeDetails.isEmpty()
				&& attributeDetails.containsKey(attributeId)) {
			list.put("DATATABLE", attributeDetails.get(attributeId).get(5)); // No
																				// I18N
			list.put("ARCHIEVEDTABLENAME", attributeDetails.get(attributeId).get(6)); // No I18N
			list.put("RESID_COL", attributeDetails.get(attributeId).get(9)); // No I18N
			list.put("EXPRESSION", attributeDetails.get(attributeId).get(8)); // No I18N
			list.put("VALUE_COL", attributeDetails.get(attributeId).get(11)); // No I18N
			list.put("COLTIME_VAL", attributeDetails.get(attributeId).get(12)); // No I18N
			list.put("ATTID_COL", attributeDetails.get(attributeId).get(10)); // No I18N
			list.put("ATTRIBUTE_LEVEL", attributeDetails.get(attributeId).get(7)); // No I18N
		}

		return list;
	}

	/**
	 * returns true if the given attribute id is availability id false otherwise
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isAvailabilityId(long attributeId) {
		return (getAttributeIds(AVAILABILITY).contains(attributeId));
	}

	/**
	 * returns true if the given attribute id is health id false otherwise
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isHealthId(long attributeId) {
		return (getAttributeIds(HEALTH).contains(attributeId));
	}

	/**
	 * return true if the attribute id is Health Id and the monitor type calculates base health
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isPrimaryHealthAttribute(long attributeId) {
		String resourceType = getResourceType(attributeId);
		// Only attributes whose resource type passes DBUtil.isValidMonitorType count as primary.
		if (resourceType != null && DBUtil.isValidMonitorType(resourceType)) {
			return isHealthId(attributeId);
		}
		return false;
	}

	/**
	 * returns true if the attribute id is Availability Id and the monitor type calculates base availability
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isPrimaryAvailabilityAttribute(long attributeId) {
		String resourceType = getResourceType(attributeId);
		if (resourceType != null && DBUtil.isValidMonitorType(resourceType)) {
			return isAvailabilityId(attributeId);
		}
		return false;
	}
	
	/**
	 * checks whether attribute id belongs to NO_MO_ROWS
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isNOMOTableAttribute(long attributeId) {
		return nomoTableAttributes.contains(attributeId);
	}

	/**
	 * Returns true if the attribute id is ResponseTime id
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isResponseTimeId(long attributeId) {
		return (getAttributeIds(0).contains(attributeId));

	}

	/**
	 * Returns true if the attribute id is Second Level attribute id
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isSecondLevelAttribute(long attributeId) {
		return (secondaryLevelAttributeIds.contains(attributeId));
	}
	
	/**
	 * Returns true if the attribute id is Third Level attribute id
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isThirdLevelAttribute(long attributeId) {
		return (thirdLevelAttributeIds.contains(attributeId));
	}
	
	/**
	 * Returns true if the attribute id is second level health or availability id
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isSecondLevelAttributeHealthAndAvailability(
			long attributeId) {
		return (secondaryLevelHealthAndAvailability.contains(attributeId));
	}
	
	/**
	 * Returns true if the attribute id is third level health or availability id
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isThirdLevelAttributeHealthAndAvailability(
			long attributeId) {
		return (thirdLevelHealthAndAvailability.contains(attributeId));
	}

	/**
	 * returns true if the given attribute id is valid and false if not valid
	 * 
	 * @param attributeId
	 * @return
	 */
	public static boolean isValidAttributeId(long attributeId) {
		return attributeDetails.containsKey(attributeId);
	}

	/**
	 * returns list of all attribute ids from cache
	 * @return
	 */
	public static ArrayList<Long> getAllAttributeIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (attributeDetails != null) {
			ids = new ArrayList<Long>(attributeDetails.keySet());
		}
		return ids;
	}

	/**
	 * get collection time column name for the given script attribute id
	 * @param attributeid
	 * @return
	 */
	public static String getCollectionTimeColumnName(long attributeid) {
		return getAttributeExtDetails(attributeid).get("COLTIME_VAL"); // No I18N
	}
	
	/**
	 * get resource id column name for the given script attribute id
	 * @param attributeid
	 * @return
	 */
	public static String getResidColumnName(long attributeid) {
		return getAttributeExtDetails(attributeid).get("RESID_COL"); // No I18N
	}
	
	/**
	 * get value column name name for the given script attribute id
	 * @param attributeid
	 * @return
	 */
	public static String getValueColumnName(long attributeid) {
		return getAttributeExtDetails(attributeid).get("VALUE_COL"); // No I18N
	}
	
	/*
	 * returns all attribute ids from cache for the 'resource type'
	 * 
	 */
	public static ArrayList<Long> getAttributeIdsOfResType(String resourceType) {
		ArrayList<Long> attributeIds = new ArrayList<Long>();
		try {
			if (attributeDetails != null) {
				for(Map.Entry<Long, ArrayList<String>> columns: attributeDetails.entrySet()) {
					Long attributeId = columns.getKey();
					ArrayList<String> column = columns.getValue();
					// contains checks every column of the row, so it is only a quick prefilter.
					// The exact RESOURCETYPE comparison follows.
					if (column.contains(resourceType)) {
						if (getAttributeDetails(attributeId).get("RESOURCETYPE").equals(resourceType)) {
							attributeIds.add(attributeId);
						}
					}
				}
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeIds;
	}

    public static void removeAttributesFromCache(String attributeIds) {
        try {
            AMLog.debug("Removing Attributes in cache " + attributeIds);
            final Long[] attrIds = AMSecurityUtil.getLongArray(attributeIds);
            for (int i = 0; i < attrIds.length; i++) {
                // The commonAttributes key is read from the cached row, so this removal has to
                // happen before attributeDetails.remove below.
                if (commonAttributes.containsValue(attrIds[i])) {
                    // common attributes are keyed by resource type and attribute type
                    commonAttributes.remove(attributeDetails.get(attrIds[i]).get(0),
                            Integer.valueOf(attributeDetails.get(attrIds[i]).get(2)));
                }

                // Every per-id cache shown here is cleared for the id except nomoTableAttributes,
                // tableVsattributes and the health and availability level sets.
                archivedTables.remove(attrIds[i]);
                secondaryLevelAttributeIds.remove(attrIds[i]);
                thirdLevelAttributeIds.remove(attrIds[i]);
                attributeDetails.remove(attrIds[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeReportDisabledAttributes(final long attrId) {
        AMLog.debug("Removing Attributes on disabling report cache " + attrId);
        if (archivedTables.containsKey(attrId)) {
            archivedTables.remove(Long.valueOf(attrId));
        }
    }

    public static void removeReportDisabledAttributes(final String attrIds) {
        AMLog.debug("Removing Attributes on disabling report cache " + attrIds);
        final Long[] attributeIds = AMSecurityUtil.getLongArray(attrIds);
        for (int i = 0; i < attributeIds.length; i++) {
            archivedTables.remove(Long.valueOf(attributeIds[i]));
        }
    }
	/**
	 * Returns the attribute ids of the given table id
	 * 
	 * @param tableId
	 * @return ArrayList if valid table id, else null
	 */
	public static ArrayList<Long> getAttributesinTable(Long tableId) {
		
		// Returns the cached list itself, not a copy, or null for an unknown table id.
		if (!tableVsattributes.isEmpty() && tableVsattributes.containsKey(tableId)) {
			return tableVsattributes.get(tableId);
		} else {
			return null;
		}
	}

	public static ArrayList<Long> getAttributesIds(String[] attrbsName,
			String resourceType) {
		ArrayList<Long> attributeIds = new ArrayList<Long>();
		String attrbName = null;
		if (attrbsName == null || attrbsName.length == 0) {
			return attributeIds;
		}
		try {
			//Create a new set to have only attribute ids which of required resource type.
			Set<Long> attributeIdsOfResType = new HashSet<Long>(getAttributeIdsOfResType(resourceType));
			
			for (int i = 0; i < attrbsName.length; i++) {
				attrbName = attrbsName[i];
				// For each name only the first matching id is added. A name with no match adds
				// nothing.
				for (Long attributeId : attributeIdsOfResType) {
					if (getAttributeName(attributeId).equals(attrbName)) {
						attributeIds.add(attributeId);
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeIds;
	}

    public static int getAttributeId(String attributeName, String resourceType) {
        try {
            List<Long> attributeIds = getAttributeIdsOfResType(resourceType);
            // The first id with a matching name is returned, narrowed to int. The result is -1
            // when there is no match or on any exception.
            return attributeIds.stream().filter(attributeId -> getAttributeName(attributeId).equals(attributeName))
                    .findFirst().map(Long::intValue).orElse(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Retrieves the attribute ID based on the display name for a given resource type.
     *
     * @param displayName  The display name of the attribute for which the ID is needed.
     * @param resourceType The type of resource to which the attribute belongs.
     * @return The ID of the attribute if found, otherwise -1.
     */
    public static int getAttributeIdUsingDisplayName(String displayName, String resourceType) {
        try {
            List<Long> attributeIds = getAttributeIdsOfResType(resourceType);
            return attributeIds.stream().filter(attributeId -> getAttributeDisplayName(attributeId).equals(displayName))
                    .findFirst().map(Long::intValue).orElse(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Types 5 and 6 are the configuration types. updateDataTableInCache excludes the same types.
     */
    public static boolean isConfigurationAttribute(int attributeType) {
        return attributeType == 5 || attributeType == 6;
    }

	/**
	 * Maps each attribute display name to its attribute ids for the given resource types
	 *
	 * @param resourceTypes Comma separated resource types string
	 * @return List of attribute IDs for each display name
	 */
	public static Map<String, List<Long>> getDisplayNameToAttributeIdsMap(String resourceTypes) {
		Map<String, List<Long>> displayNameToIds = new HashMap<>();
		if(resourceTypes == null || resourceTypes.trim().isEmpty()) {
			return displayNameToIds;
		}

		// Input such as "A, B" is split on commas and each part is trimmed, giving A and B.
		String[] types = resourceTypes.split(",");

		for(String type : types) {
			String trimmedType = type.trim();
			List<Long> attributeIds = getAttributeIdsOfResType(trimmedType);
			for (Long attributeId : attributeIds) {
				String displayName = getAttributeDisplayName(attributeId);
				if (displayName != null) {
					// One display name can map to several ids, across resource types and within
					// one.
					displayNameToIds.computeIfAbsent(displayName, k -> new ArrayList<>()).add(attributeId);
				}
			}
		}
		return displayNameToIds;
	}
}
