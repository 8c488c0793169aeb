/*
 * Static data-access helpers for custom monitor types. They read type, table and attribute rows
 * from the monitor-type, resource-type, script-table and attribute tables, and write delimiter,
 * display-name, attribute-type and report-enable changes back. Database access goes through
 * AMConnectionPool, and the methods that open statements or result sets close them in finally
 * blocks. Several lookups ask AttributesGlobalCache first and query the database only for ids the
 * cache does not hold, then merge both results. Several write paths also pass their SQL to
 * EnterpriseUtil.addUpdateQueryToFile, and composite methods such as getAttributeIdsNotInType and
 * executeMonitorTypeDeleteBatch build their results from other methods here.
 */
package com.me.apm.custommonitortypes.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.custommonitortypes.server.exception.APMCustomMonitorTypesException;
import com.me.apm.custommonitortypes.server.model.MonitorMetric;
import com.me.apm.custommonitortypes.server.response.CustomMonitorTypesErrorCodesImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state and every member is static, so callers share only the database and the attribute
 * and configuration caches.
 */
public class APMCustomMonitorTypesDao {

	/**
	 * Lists every type whose AMCREATED is not 'YES' and whose resource group is outside NWD, EMO
	 * and SAN, one map per type. The left join with COUNT(mo.RESOURCEID) yields 0 for a type with
	 * no managed objects, because COUNT skips the nulls an unmatched left join produces; an inner
	 * join would drop such types altogether. Any failure, driver errors included, is rethrown as
	 * MONITOR_TYPE_RETRIEVAL_ERROR.
	 */
	public static List<Map<String, Object>> getAllCustomMonitorTypes() throws APMCustomMonitorTypesException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Map<String, Object>> results = new ArrayList<>();

		try {
			String query = "SELECT TYPEID, mrt.DISPLAYNAME, BASETYPE, TYPENAME, RESOURCEGROUP, count(mo.RESOURCEID) as monitorCount " +
					"FROM AM_MONITOR_TYPES mt " +
					"join AM_ManagedResourceType mrt ON mt.TYPENAME = mrt.RESOURCETYPE " +
					"left join AM_ManagedObject mo ON mt.TYPENAME = mo.TYPE " +
					"WHERE mt.AMCREATED <> 'YES' and mrt.RESOURCEGROUP NOT IN('NWD','EMO','SAN') " +
					"group by TYPENAME, mt.TYPEID,mrt.DISPLAYNAME, BASETYPE, TYPENAME, RESOURCEGROUP";

			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				Map<String, Object> item = new HashMap<>();
				item.put("id", rs.getLong("TYPEID"));
				String displayName = rs.getString("DISPLAYNAME");
				// The display name goes through FormatUtil.getString before it is stored, whereas
				// getCustomMonitorTypeById returns the raw column value.
				item.put("displayName", FormatUtil.getString(displayName));
				item.put("typeName", rs.getString("TYPENAME"));
				item.put("baseType", rs.getString("BASETYPE"));
				item.put("resourceGroup", rs.getString("RESOURCEGROUP"));
				item.put("monitorCount", rs.getInt("monitorCount"));
				results.add(item);
			}
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to list custom monitor types", e);
		} finally {
			// Runs on success and on failure alike, so the statement is released even when the
			// wrapped exception is thrown.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return results;
	}

	/**
	 * Returns null when the configuration cache says the id is not a custom monitor, and in that
	 * case no query runs. Returns an empty map when the cache accepts the id but the join finds no
	 * row, so callers must check for both null and isEmpty.
	 */
	public static Map<String, Object> getCustomMonitorTypeById(long typeId) throws APMCustomMonitorTypesException {
		ResultSet rs = null;
		try {
			if (!ConfMonitorConfiguration.getInstance().isCustomMonitor(typeId)) {
				return null;
			}
			AMLog.debug("APMCustomMonitorTypesDao :: getCustomMonitorTypeById :: typeId: "+typeId+" is a custom monitor type");
			
			String query = "SELECT mt.TYPEID, mrt.DISPLAYNAME, mt.TYPENAME, mt.BASETYPE, mrt.RESOURCEGROUP, mt.OPDELIMITER " +
					"FROM AM_MONITOR_TYPES mt " +
					"join AM_ManagedResourceType mrt ON mt.TYPENAME = mrt.RESOURCETYPE " +
					"WHERE mt.TYPEID = "+ typeId;

			rs = AMConnectionPool.executeQueryStmt(query);

			Map<String, Object> result = new HashMap<>();
			if (rs.next()) {
				result.put("id", typeId);
				result.put("displayName", rs.getString("DISPLAYNAME"));
				result.put("resourceGroup", rs.getString("RESOURCEGROUP"));
				String opdelimiter = rs.getString("OPDELIMITER");
				// A null delimiter or the stored value "s" comes back as an empty string, so the
				// map never holds a null delimiter; any other value passes through unchanged.
				if(opdelimiter == null || "s".equals(opdelimiter)) {
					opdelimiter = "";
				}
				result.put("delimiter", opdelimiter);
				result.put("baseType", rs.getString("BASETYPE"));
				result.put("typeName", rs.getString("TYPENAME"));
			}

			return result;
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to fetch custom monitor type " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Returns one map per script table whose SCRIPTID equals the type id, with tableId stored as a
	 * Long; an empty list means the type has no tables. SQL errors propagate unwrapped here, while
	 * most sibling readers wrap them.
	 */
	public static List<Map<String, Object>> getTablesForType(long typeId) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Map<String, Object>> tables = new ArrayList<>();
		try {
			String query = "SELECT TABLEID, TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				Map<String, Object> table = new HashMap<>();
				table.put("tableId", rs.getLong("TABLEID"));
				table.put("tableName", rs.getString("TABLENAME"));
				tables.add(table);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tables;
	}

	/**
	 * Scalar attributes are those linked to the type through AM_Script_Resource_Attributes_Mapper,
	 * whose RESOURCEID holds the type id. Rows are ordered by ATTRIBUTEID, so the list order stays
	 * the same across calls.
	 */
	public static List<MonitorMetric> getScalarAttributesForType(long typeId) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<MonitorMetric> attributes = new ArrayList<>();

		try {
			String query = "SELECT a.ATTRIBUTEID, a.ATTRIBUTE, a.DISPLAYNAME, a.UNITS, a.RESOURCETYPE, a.TYPE " +
					"FROM AM_ATTRIBUTES a " +
					"JOIN AM_Script_Resource_Attributes_Mapper m ON m.ATTRIBUTEID = a.ATTRIBUTEID " +
					"WHERE m.RESOURCEID = ? " +
					"ORDER BY a.ATTRIBUTEID";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				MonitorMetric attr = new MonitorMetric();
				attr.setAttributeId(rs.getLong("ATTRIBUTEID"));
				attr.setName(rs.getString("ATTRIBUTE"));
				attr.setDisplayName(rs.getString("DISPLAYNAME"));
				attr.setUnits(rs.getString("UNITS"));
				attr.setResourceType(rs.getString("RESOURCETYPE"));
				attr.setAttributeType(rs.getInt("TYPE"));
				attributes.add(attr);
			}
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.SCALAR_ATTRIBUTE_RETRIEVAL_ERROR,
					"Failed to fetch scalar attributes for type " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return attributes;
	}

	/**
	 * Builds every table together with its attributes from a single query. The ORDER BY on TABLEID
	 * and then ATTRIBUTEID lets the loop group rows: all rows of one table arrive together, so a
	 * change of TABLEID marks a new table. Without that ordering, the same table would be emitted
	 * more than once.
	 */
	public static List<MonitorMetric.Table> getTablesWithAttributesForType(long typeId) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<MonitorMetric.Table> tables = new ArrayList<>();

		try {
			// Get all tables for this type with their attributes
			String query = "SELECT t.TABLEID, t.TABLENAME, t.PRIMARY_COLUMN, t.COL_DELIMITER, " +
					"a.ATTRIBUTEID, a.ATTRIBUTENAME, a.DISPLAYNAME, a.TYPE " +
					"FROM AM_SCRIPT_TABLES t " +
					"LEFT JOIN AM_CAM_DC_ATTRIBUTES a ON a.GROUPID = t.TABLEID " +
					"WHERE t.SCRIPTID = ? " +
					"ORDER BY t.TABLEID, a.ATTRIBUTEID";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);

			MonitorMetric.Table currentTable = null;
			// -1 means "no table yet", so the first row always opens a table; no real TABLEID may
			// equal -1.
			long currentTableId = -1;

			while (rs.next()) {
				long tableId = rs.getLong("TABLEID");

				// New table encountered
				if (tableId != currentTableId) {
					currentTable = new MonitorMetric.Table();
					currentTable.setTableId(tableId);
					currentTable.setName(rs.getString("TABLENAME"));
					currentTable.setPrimaryColumn(rs.getString("PRIMARY_COLUMN"));
					String colDelimiter = rs.getString("COL_DELIMITER");
					// Unlike the type delimiter, a null COL_DELIMITER stays null here; only "s"
					// becomes an empty string.
					currentTable.setColumnDelimiter("s".equals(colDelimiter) ? "" : colDelimiter);
					currentTable.setAttributes(new ArrayList<>());
					tables.add(currentTable);
					currentTableId = tableId;
				}

				// Add attribute if present
				long attributeId = rs.getLong("ATTRIBUTEID");
				// getLong returns 0 for SQL NULL, so wasNull must be checked right after it. A
				// table with no attributes yields one left-joined row with a null ATTRIBUTEID, and
				// that table is kept with an empty attribute list.
				if (!rs.wasNull()) {
					MonitorMetric col = new MonitorMetric();
					col.setAttributeId(attributeId);
					col.setName(rs.getString("ATTRIBUTENAME"));
					col.setDisplayName(rs.getString("DISPLAYNAME"));
					col.setAttributeType(rs.getInt("TYPE"));
					currentTable.getAttributes().add(col);
				}
			}
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.TABLE_ATTRIBUTE_RETRIEVAL_ERROR,
					"Failed to fetch tables for type " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return tables;
	}

	/**
	 * Looks up a type id by display name through an implicit join on RESOURCETYPE = TYPENAME and
	 * returns -1 when nothing matches. If several types share the display name, the first row the
	 * database returns wins, and no ORDER BY fixes which row that is.
	 */
	public static int getBaseIdForDisplayName(String displayName) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT TYPEID FROM AM_MONITOR_TYPES, AM_ManagedResourceType WHERE RESOURCETYPE = TYPENAME AND DISPLAYNAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, displayName);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("TYPEID");
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * The type id is matched against RESOURCETYPEID in AM_ManagedResourceType; returns null when
	 * no row matches.
	 */
	public static String getDisplayNameForTypeId(long typeId) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return null;
			}
			return rs.getString("DISPLAYNAME");
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to fetch display name for type " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Returns the RESOURCETYPE string for the id, matched against RESOURCETYPEID, or null when
	 * absent; getOwnedAttributeIds treats that null as a reason to skip its cache lookup.
	 */
	public static String getResourceTypeForId(long typeId) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCETYPEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return null;
			}
			return rs.getString("RESOURCETYPE");
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to fetch resource type for id " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Adds one NAME-to-TABLENAME row to the archival mapping. executeMonitorTypeDeleteBatch later
	 * removes such rows by exact NAME and by the '<resourceType>#' prefix. Insert failures surface
	 * as MONITOR_TYPE_CREATE_ERROR.
	 */
	public static void insertArchivalMapping(String resourceType, String archivalTable) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		try {
			String query = "INSERT INTO AM_Custom_Archival_Mapping(NAME, TABLENAME) VALUES(?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, archivalTable);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_CREATE_ERROR,
					"Failed to insert archival mapping for " + resourceType, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns two lists under scalarAttributes and tableAttributes, and each entry carries
	 * attributeId, name and reportEnabled. reportEnabled is true only when an AM_ATTRIBUTES_EXT
	 * row with ISARCHIVEING = 1 supplies a non-null DATATABLE; COALESCE turns a missing match or a
	 * null DATATABLE into 'NOTABLE'. Both queries keep only attribute TYPE 0 or 7.
	 */
	public static Map<String, Object> getAttributesForReports(long typeId) throws Exception {

		Map<String, Object> result = new HashMap<>();
		ResultSet rs = null;
		//Scalar Attributes
		AMConnectionPool.getInstance();
		String query = "SELECT DISPLAYNAME, COALESCE(DATATABLE,'NOTABLE'), AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID " +
				"FROM AM_ATTRIBUTES " +
				"LEFT JOIN AM_Script_Resource_Attributes_Mapper ON AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID " +
				"LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON AM_ATTRIBUTES_EXT.ATTRIBUTEID = AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID " +
				"AND AM_ATTRIBUTES_EXT.ISARCHIVEING = 1 " +
				"WHERE RESOURCEID = " + typeId + " AND (TYPE = 0 OR TYPE = 7)";

		List<Map<String, Object>> scalarAttrs = new ArrayList<>();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Map<String, Object> attr = new HashMap<>();
				// Columns are read by position: 1 is DISPLAYNAME, 2 is the coalesced DATATABLE and
				// 3 is the mapper ATTRIBUTEID. Reordering the SELECT list breaks these reads.
				attr.put("attributeId", rs.getLong(3));
				attr.put("name", rs.getString(1));
				attr.put("reportEnabled", !"NOTABLE".equals(rs.getString(2)));
				scalarAttrs.add(attr);
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		result.put("scalarAttributes", scalarAttrs);

		// The a.TYPE IN (0, 7) test sits in WHERE, not in the join. A table with no attributes,
		// whose left-joined TYPE is null, is therefore dropped entirely instead of being listed
		// empty.
		String tableQuery = "SELECT t.TABLEID, t.TABLENAME, a.ATTRIBUTEID, a.ATTRIBUTENAME, " +
				"COALESCE(x.DATATABLE, 'NOTABLE') " +
				"FROM AM_SCRIPT_TABLES t " +
				"LEFT JOIN AM_CAM_DC_ATTRIBUTES a ON a.GROUPID = t.TABLEID " +
				"LEFT JOIN AM_ATTRIBUTES_EXT x ON x.ATTRIBUTEID = a.ATTRIBUTEID AND x.ISARCHIVEING = 1 " +
				"WHERE t.SCRIPTID = ? AND a.TYPE IN (0, 7) " +
				"ORDER BY t.TABLEID, a.ATTRIBUTEID";

		List<Map<String, Object>> tableAttrs = new ArrayList<>();
		PreparedStatement psTable = null;
		try {
			psTable = AMConnectionPool.getPreparedStatement(tableQuery);
			psTable.setLong(1, typeId);

			// rs is reused from the scalar query, and that earlier result set was already closed
			// in the first finally block.
			rs = AMConnectionPool.executeQuery(psTable);

			while (rs.next()) {
				Map<String, Object> attr = new HashMap<>();
				attr.put("attributeId", rs.getLong(3));
				attr.put("name", rs.getString(4));
				attr.put("tableName", rs.getString(2));
				// Position 5 is the coalesced DATATABLE. The table name from position 2 is copied
				// onto each attribute row: table CPU with attributes 11 and 12 gives two entries,
				// each with tableName CPU.
				attr.put("reportEnabled", !"NOTABLE".equals(rs.getString(5)));
				tableAttrs.add(attr);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psTable);
		}
		result.put("tableAttributes", tableAttrs);

		return result;
	}

	/**
	 * Reads only the mapper table, unlike getScalarAttributesForType, so it returns ids even when
	 * AM_ATTRIBUTES has no row for them. Order is whatever the database returns.
	 */
	public static List<Long> getScalarAttributeIdsForType(long typeId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		try {
			String query = "SELECT ATTRIBUTEID FROM AM_Script_Resource_Attributes_Mapper WHERE RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}

	/**
	 * Returns the input ids the type does not own, in input order and with duplicates kept. For
	 * example, owned {5, 6} and ids [5, 9, 9] give [9, 9]. Null or empty input returns an empty
	 * list before any ownership lookup, so no query runs.
	 */
	public static List<Long> getAttributeIdsNotInType(long typeId, List<Long> ids) throws Exception {
		List<Long> foreign = new ArrayList<>();
		if (ids == null || ids.isEmpty()) {
			return foreign;
		}
		Set<Long> owned = getOwnedAttributeIds(typeId);
		for (Long id : ids) {
			if (!owned.contains(id)) {
				foreign.add(id);
			}
		}
		return foreign;
	}

	/**
	 * Ownership is the union of the scalar ids and every table's attribute ids, and each source
	 * tries AttributesGlobalCache before the database. For scalar ids, an empty cached list also
	 * triggers the database fallback. For a table, only a null list does, so an empty cached table
	 * list is used as is.
	 */
	private static Set<Long> getOwnedAttributeIds(long typeId) throws Exception {
		Set<Long> owned = new HashSet<>();

		String resType = getResourceTypeForId(typeId);
		// A null resource type skips the cache and sends the scalar lookup straight to the mapper
		// query.
		List<Long> scalar = resType != null ? AttributesGlobalCache.getAttributeIdsOfResType(resType) : null;
		if (scalar == null || scalar.isEmpty()) {
			scalar = getScalarAttributeIdsForType(typeId);
		}
		owned.addAll(scalar);

		for (Map<String, Object> table : getTablesForType(typeId)) {
			Long tableId = (Long) table.get("tableId");
			if (tableId == null) {
				continue;
			}
			List<Long> tabAttrs = AttributesGlobalCache.getAttributesinTable(tableId);
			if (tabAttrs == null) {
				tabAttrs = getTabularAttributeIdsForTable(tableId);
			}
			owned.addAll(tabAttrs);
		}

		return owned;
	}

	/**
	 * Database fallback for getOwnedAttributeIds when the cache has no list for a table; GROUPID
	 * in AM_CAM_DC_ATTRIBUTES holds the table id.
	 */
	private static List<Long> getTabularAttributeIdsForTable(long tableId) throws Exception {
		List<Long> ids = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID = ?");
			ps.setLong(1, tableId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}


	/**
	 * Builds label/value pairs of the requested attribute type: scalar attributes keep their
	 * display name, and tabular ones are labelled 'TABLENAME:DISPLAYNAME'. UNION removes rows
	 * identical in both label and id, and the final ORDER BY sorts the combined rows by label. For
	 * example, table Disk with attribute Used and id 42 gives label 'Disk:Used' and value 42.
	 */
	public static List<Map<String, Object>> getAttributeListForType(long typeId, int attributeType) throws Exception {

		ResultSet rs = null;

		List<Map<String, Object>> attributes = new ArrayList<>();

		String query = "SELECT att.DISPLAYNAME, att.ATTRIBUTEID FROM AM_Script_Resource_Attributes_Mapper sra, AM_ATTRIBUTES att " +
						"WHERE sra.ATTRIBUTEID = att.ATTRIBUTEID " + 
						"AND sra.RESOURCEID = "+typeId + " " +
						"AND TYPE = "+attributeType + " "+		
						"UNION " +
						"SELECT CONCAT(st.TABLENAME, ':', att.DISPLAYNAME) AS DISPLAYNAME, att.ATTRIBUTEID  " +
						"FROM AM_SCRIPT_TABLES st, AM_CAM_DC_ATTRIBUTES cda, AM_ATTRIBUTES att " + 
						"WHERE st.TABLEID = cda.GROUPID " + 
						"AND cda.ATTRIBUTEID = att.ATTRIBUTEID " + 
						"AND att.TYPE = "+attributeType + " "+
						"AND st.SCRIPTID = "+typeId + " "+
						"ORDER BY DISPLAYNAME ASC";

		try {
		  	rs = AMConnectionPool.executeQueryStmt(query);
		  	while(rs.next()) {
				Map<String, Object> attr = new HashMap<>();
				attr.put("label", rs.getString("DISPLAYNAME"));
				attr.put("value", rs.getLong("ATTRIBUTEID"));
				attributes.add(attr);
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		return attributes;
	}

	/**
	 * Returns a two-element array of [type id, type name] as strings for the type that owns the
	 * table, or two nulls when the table is unknown; the array itself is never null.
	 */
	public static String[] getResourceDetailsForTable(int tableId) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] result = new String[2];
		try {
			String query = "SELECT TYPEID, TYPENAME FROM AM_SCRIPT_TABLES, AM_MONITOR_TYPES WHERE TABLEID = ? AND SCRIPTID = TYPEID";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, tableId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				result[0] = rs.getString(1);
				result[1] = rs.getString(2);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return result;
	}

	/**
	 * Returns null for an unknown table id.
	 */
	public static String getTableNameById(long tableId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE TABLEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, tableId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("TABLENAME");
			}
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Returns the ids whose attribute type is neither 0 nor 7. Cached ids are judged from
	 * AttributesGlobalCache, and the rest are checked with one IN query that returns only the
	 * non-numeric rows. Ids found nowhere are dropped without an error. Cached hits come first in
	 * input order, followed by database rows in database order.
	 */
	public static List<Long> getNonNumericAttributeIds(List<Long> ids) throws Exception {
		List<Long> nonNumeric = new ArrayList<>();
		if (ids == null || ids.isEmpty()) {
			return nonNumeric;
		}
		List<Long> uncached = new ArrayList<>();
		for (Long attrId : ids) {
			if (AttributesGlobalCache.isValidAttributeId(attrId)) {
				int type = AttributesGlobalCache.getAttributeType(attrId);
				if (type != 0 && type != 7) {
					nonNumeric.add(attrId);
				}
			} else {
				uncached.add(attrId);
			}
		}
		if (uncached.isEmpty()) {
			return nonNumeric;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// getInPreparedStmt builds one placeholder per uncached id, so the loop below must
			// bind exactly uncached.size() parameters, numbered from 1.
			String inClause = DBQueryUtil.getInPreparedStmt(uncached.size());
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTEID" + inClause
					+ " AND TYPE NOT IN (0, 7)";
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < uncached.size(); i++) {
				ps.setLong(i + 1, uncached.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				nonNumeric.add(rs.getLong(1));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return nonNumeric;
	}

	/**
	 * When no row has this TABLEID, the update changes nothing and no error is raised.
	 */
	public static void updateTableNameById(long tableId, String newName) throws Exception {
		PreparedStatement ps = null;
		try {
			String query = "UPDATE AM_SCRIPT_TABLES SET TABLENAME = ? WHERE TABLEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, newName);
			ps.setLong(2, tableId);
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns null for an unknown type id.
	 */
	public static String getTypeNameForId(long typeId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE TYPEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return null;
			}
			return rs.getString("TYPENAME");
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Returns true at once when the configuration cache marks the id as custom; otherwise it
	 * queries for a type row not flagged AMCREATED = 'YES'. A cache hit therefore returns true
	 * without any database row being checked.
	 */
	public static boolean isValidTypeId(long typeId) throws APMCustomMonitorTypesException {
		if (ConfMonitorConfiguration.getInstance().isCustomMonitor(typeId)) {
			return true;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPEID = ? AND AMCREATED <> 'YES'";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next();
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to validate monitor type id " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * True only when the table exists and belongs to this type; a table id that belongs to another
	 * type returns false.
	 */
	public static boolean isValidTableId(long typeId, long tableId) throws APMCustomMonitorTypesException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE TABLEID = ? AND SCRIPTID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, tableId);
			ps.setLong(2, typeId);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next();
		} catch (Exception e) {
			throw new APMCustomMonitorTypesException(
					CustomMonitorTypesErrorCodesImpl.MONITOR_TYPE_RETRIEVAL_ERROR,
					"Failed to validate table id " + tableId + " for type " + typeId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}


	/**
	 * Queues every deletion for the type on one Statement and runs them in a single executeBatch
	 * at the end. The database is not changed until all statements are queued, so reads made while
	 * queuing, such as the table list and attribute ids, still see the old rows. typeRes is
	 * matched against TYPENAME, RESOURCETYPE and archival NAME. Returns the attribute ids, as
	 * strings, that were queued for deletion.
	 */
	public static ArrayList executeMonitorTypeDeleteBatch(long typeId, String typeRes) throws Exception {
		AMConnectionPool.getInstance();
		Statement delqry = AMConnectionPool.getConnection().createStatement();
		try {
			ResultSet rsTableQry = null;
			try {
				//Removing the dependent archival tables from AM_Custom_Archival_Mapping
				String tableQry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID = "+typeId;
				rsTableQry = AMConnectionPool.executeQueryStmt(tableQry);
				while(rsTableQry.next()){
					// Each stored table name passes matchTableNamePattern before it is placed into
					// the NAME literal '<typeRes>#<table>'.
					String tableName = AMSecurityUtil.matchTableNamePattern(rsTableQry.getString("TABLENAME"));
					delqry.addBatch("DELETE FROM AM_Custom_Archival_Mapping WHERE NAME = '"+typeRes +"#"+tableName+"'");
				}
			} finally {
				AMConnectionPool.closeResultSet(rsTableQry);
			}
			delqry.addBatch("DELETE FROM AM_Script_Resource_Attributes_Mapper WHERE RESOURCEID = "+typeId);
			// Only part of the batch is passed to addUpdateQueryToFile: the archival-mapping
			// deletes, the group deletes, the AM_TABLE_ATTRIBUTES, AM_ATTRIBUTESDEPENDENCY and
			// AM_MGVIEW deletes, and the table drops are only batched.
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_Script_Resource_Attributes_Mapper WHERE RESOURCEID = "+typeId);
			delqry.addBatch("DELETE FROM AM_MONITOR_TYPES WHERE TYPENAME = '"+typeRes+"'");
			// The prefix LIKE also catches mapping names that the per-table loop above did not
			// produce, since any NAME equal to typeRes or starting with "<typeRes>#" matches.
			String likeRes = typeRes.replace("!", "!!").replace("_", "!_").replace("%", "!%");
			delqry.addBatch("DELETE FROM AM_Custom_Archival_Mapping WHERE NAME = '"+typeRes+"' OR NAME LIKE '"+likeRes+"#%' ESCAPE '!'");
			delqry.addBatch("DELETE FROM AM_CUSTOM_MONITOR_GROUPS_DEFINITION WHERE TYPEID = "+typeId);
			delqry.addBatch("DELETE FROM AM_CUSTOM_MONITOR_GROUPS_CAPTION WHERE TYPEID = "+typeId);
			delqry.addBatch("DELETE FROM AM_SCHEDULER_RESOURCETYPE WHERE RESOURCETYPE = '"+typeRes+"'");
			delqry.addBatch("DELETE FROM AM_ManagedObject WHERE RESOURCEID = "+typeId);

			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_MONITOR_TYPES WHERE TYPENAME = '"+typeRes+"'");
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_SCHEDULER_RESOURCETYPE WHERE RESOURCETYPE = '"+typeRes+"'");
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ManagedObject WHERE RESOURCEID = "+typeId);

			// Attribute ids are gathered both by resource type and through the type's tables, and
			// each id gets deletes in every attribute-related table. The list holds strings, so a
			// non-numeric entry would throw NumberFormatException before executeBatch runs.
			ArrayList attlist = getAttributesListForType(typeId, typeRes);
			for (int i = 0; i < attlist.size(); i++) {
				long attrId = Long.parseLong((String)attlist.get(i));
				delqry.addBatch("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID = "+attrId);
				delqry.addBatch("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = "+attrId);
				delqry.addBatch("DELETE FROM AM_ArchiverConfig WHERE ATTRIBUTEID = "+attrId);
				delqry.addBatch("DELETE FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID = "+attrId);
				delqry.addBatch("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID = "+attrId+" OR CHILD_RESOURCEATTRIBUTEMAPPERID = "+attrId);
				delqry.addBatch("DELETE FROM AM_TABLE_ATTRIBUTES WHERE ATTRIBUTEID = "+attrId);
				delqry.addBatch("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID = "+attrId+" OR CHILDID = "+attrId);
				delqry.addBatch("DELETE FROM AM_MGVIEW WHERE ATTRIBUTEID = "+attrId);

				EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = "+attrId);
				EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ArchiverConfig WHERE ATTRIBUTEID = "+attrId);
				EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID = "+attrId);
				EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID = "+attrId);
				EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID = "+attrId+" OR CHILD_RESOURCEATTRIBUTEMAPPERID = "+attrId);
			}
			delqry.addBatch("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE = '"+typeRes+"'");

			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE = '"+typeRes+"'");
			// The table drops and the AM_SCRIPT_TABLES delete are appended after the attribute
			// deletes, so they run last within executeBatch.
			dropTablesForType(typeId, delqry);

			// If a batched statement fails, executeBatch throws and the id list is not returned;
			// the finally block still closes the statement.
			delqry.executeBatch();
			return attlist;
		} finally {
			if (delqry != null) {
				delqry.close();
			}
		}
	} 

	/**
	 * Collects attribute ids as strings from two sources: AM_ATTRIBUTES rows whose RESOURCETYPE
	 * equals type, then the tabular attributes of the type's tables. Any exception is logged at
	 * debug level and the ids gathered so far are returned, so a partial or empty list can come
	 * back without an error. An id returned by both queries appears twice.
	 */
	public static ArrayList getAttributesListForType(long baseid, String type) {
		ArrayList al = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE = ?");
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				al.add(String.valueOf(rs.getLong(1)));
			}
			// The first statement and result set are closed before the variables are reused, so
			// the finally block only has to close the second pair.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_SCRIPT_TABLES, AM_CAM_DC_ATTRIBUTES WHERE SCRIPTID = ? AND TABLEID = GROUPID");
			ps.setLong(1, baseid);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				al.add(String.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			AMLog.debug("APMCustomMonitorTypesDao :: getAttributesListForType() :: Error: " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return al;
	}

	/**
	 * Queues on the caller's Statement a drop for each per-table MinMaxAvg table, then the delete
	 * of the type's AM_SCRIPT_TABLES rows, then drops for five per-type data tables. Nothing
	 * executes here; the caller's executeBatch runs it all. For example, type 10 with table 3
	 * gives AM_10_3_MinMaxAvgData.
	 */
	public static void dropTablesForType(long baseid, Statement delqry) throws Exception {
		ResultSet rs = null;
		String dbType = DBQueryUtil.getDBType();
		boolean isMssql = "mssql".equalsIgnoreCase(dbType);
		// PostgreSQL gets IF EXISTS, SQL Server gets the OBJECT_ID check in addDropTableBatch, and
		// other databases get a plain DROP TABLE.
		String dropPrefix = DBQueryUtil.isPgsql() ?
				"DROP TABLE IF EXISTS " :
				"DROP TABLE ";
		try {
			rs=AMConnectionPool.executeQueryStmt("SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID = "+baseid);
			while(rs.next()) {
				String temp = "AM_" + baseid + "_" +rs.getInt(1)+"_MinMaxAvgData";
				temp = AMSecurityUtil.matchTableNamePattern(temp);
				addDropTableBatch(delqry, dropPrefix, temp, isMssql);
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		// This delete is queued after the SELECT above has already read the table ids, and it runs
		// only when the caller executes the batch.
		delqry.addBatch("DELETE FROM AM_SCRIPT_TABLES WHERE SCRIPTID = " +baseid);
		addDropTableBatch(delqry, dropPrefix, "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid, isMssql);
		addDropTableBatch(delqry, dropPrefix, "AM_Script_Numeric_Data_"+baseid, isMssql);
		addDropTableBatch(delqry, dropPrefix, "AM_Script_String_Data_"+baseid, isMssql);
		addDropTableBatch(delqry, dropPrefix, "AM_CAM_COLUMNAR_DATA_"+baseid, isMssql);
		addDropTableBatch(delqry, dropPrefix, "AM_"+baseid+"_MinMaxAvgData", isMssql);
	}

	/**
	 * Checks the name with matchTableNamePattern before building the statement. Any exception,
	 * including one from that check, is logged at debug level and the drop is left out, while the
	 * caller's batch carries on without it. On SQL Server, the drop runs only when OBJECT_ID finds
	 * a user table ('U') of that name.
	 */
	private static void addDropTableBatch(Statement stmt, String dropPrefix, String tableName, boolean isMssql) {
		try {
			tableName = AMSecurityUtil.matchTableNamePattern(tableName);
			if (isMssql) {
				stmt.addBatch("IF OBJECT_ID('" + tableName + "', 'U') IS NOT NULL DROP TABLE " + tableName);
			} else {
				stmt.addBatch(dropPrefix + tableName);
			}
		} catch(Exception e) {
			AMLog.debug("APMCustomMonitorTypesDao :: addDropTableBatch() :: Error: " + e.getMessage());
		}
	}


	/**
	 * Writes the delimiter to the type row, then copies it to AM_ScriptArgs for each managed
	 * object whose TYPE equals the type's TYPENAME, reusing one prepared update for every object.
	 * The two steps are separate statements, so a failure inside the loop leaves the type row
	 * already updated.
	 */
	public static void updateDelimiterInDb(int typeId, String delimiter) throws Exception {
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "UPDATE AM_MONITOR_TYPES SET OPDELIMITER = ? WHERE TYPEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, delimiter);
			ps.setInt(2, typeId);
			ps.executeUpdate();
			// Closed here because ps is reassigned below; the finally block closes only the second
			// statement.
			AMConnectionPool.closePreparedStatement(ps);

			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject, AM_MONITOR_TYPES WHERE TYPEID = "+typeId+" AND TYPE = TYPENAME");
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ScriptArgs SET OPDELIMITER = ? WHERE RESOURCEID = ?");
			while(rs.next()) {
				ps.setString(1, delimiter);
				ps.setInt(2, rs.getInt(1));
				ps.executeUpdate();
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Sets the display name and writes '<newName>_<serverid>' into both SHORTNAME and DESCRIPTION;
	 * for example, newName 'Disk' with serverid 2 gives 'Disk_2'. The parameterised query is
	 * logged to the update file with its values and their types, with the id tagged as long.
	 */
	public static void updateDisplayNameInDb(int typeId, String newName, int serverid) throws Exception {
		PreparedStatement ps = null;
		try {
			String nameWithId = newName+"_"+serverid;
			String q1 = "UPDATE AM_ManagedResourceType SET DISPLAYNAME = ?, SHORTNAME = ?, DESCRIPTION = ? WHERE RESOURCETYPEID = ?";
			ps = AMConnectionPool.getPreparedStatement(q1);
			ps.setString(1, newName);
			ps.setString(2, nameWithId );
			ps.setString(3, nameWithId);
			ps.setInt(4,typeId);
			ps.executeUpdate();
			EnterpriseUtil.addUpdateQueryToFile(q1,
					new String[]{newName,nameWithId,nameWithId, String.valueOf(typeId)},
					new String[]{"string", "string", "string", "long"});
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	
	/**
	 * Resolves an attribute name from the cache first, then from AM_ATTRIBUTES. A non-numeric id
	 * returns null at once, and a cache hit returns the cached name. Otherwise the database is
	 * read, and null comes back for an unknown id or for any error, which is logged. id must not
	 * be null, because toString is called on it before any check.
	 */
	public static String getAttributeNameById(Object id)
	{
		try {
			long attrId = Long.parseLong(id.toString());
			if (AttributesGlobalCache.isValidAttributeId(attrId)) {
				return AttributesGlobalCache.getAttributeName(attrId);
			}
		} catch (NumberFormatException ignored) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID = ?");
			ps.setLong(1, Long.parseLong(id.toString()));
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next())
			{
				return null;
			}
			return rs.getString(1);
		}
		catch(Exception e)
		{
			AMLog.debug("APMCustomMonitorTypesDao :: getAttributeNameById() :: Error: " + e.getMessage());
			return null;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}


	/**
	 * For each attribute id, deletes its group definition and caption rows. When the caption had a
	 * group, it then shifts every higher GROUPID of the type down by one to close the gap: groups
	 * 1, 2, 3 with group 2 removed leave 1, 2. Each id runs in its own try, so a failure is logged
	 * and the loop moves on to the next id.
	 */
	public static void removeAttributeUISettings(ArrayList todelete, int resourceid)
	{
		PreparedStatement ps=null, ps1=null;
		ResultSet rs= null;
		String sel1 = "SELECT GROUPID FROM AM_CUSTOM_MONITOR_GROUPS_CAPTION WHERE TYPEID = ? AND CAPTION = ?";
		String del2 = "DELETE FROM AM_CUSTOM_MONITOR_GROUPS_CAPTION WHERE TYPEID = ? AND CAPTION = ?";

		for (int i = 0; i < todelete.size(); i++) {
			try
			{
				// The caption is found by attribute name; if that name is null, the bound
				// comparison CAPTION = NULL matches no caption.
				String attribute = getAttributeNameById(todelete.get(i));
				ps = AMConnectionPool.getPreparedStatement(sel1);
				ps.setInt(1, resourceid);
				ps.setString(2, attribute);
				rs = AMConnectionPool.executeQuery(ps);
				int gcount = 0;
				String del1, upd1, upd2;
				if(rs.next())
					gcount = rs.getInt(1);
				// The definition row is deleted by attribute id alone, with no TYPEID condition.
				del1 = "DELETE FROM AM_CUSTOM_MONITOR_GROUPS_DEFINITION WHERE ATTRIBUTEID = "+Long.parseLong(todelete.get(i).toString());
				// upd1 and upd2 shift the caption and definition tables by the same amount, which
				// keeps their GROUPID numbering aligned.
				upd1 = "UPDATE AM_CUSTOM_MONITOR_GROUPS_CAPTION SET GROUPID = GROUPID - 1 WHERE TYPEID = "+resourceid+" AND GROUPID > "+gcount;
				upd2 = "UPDATE AM_CUSTOM_MONITOR_GROUPS_DEFINITION SET GROUPID = GROUPID - 1 WHERE TYPEID = "+resourceid+" AND GROUPID > "+gcount;

				AMConnectionPool.executeUpdateStmt(del1);
				ps1 = AMConnectionPool.getPreparedStatement(del2);
				ps1.setInt(1, resourceid);
				ps1.setString(2, attribute);
				AMConnectionPool.executeUpdateStmt(ps1);
				if(gcount!=0)
				{
					AMConnectionPool.executeUpdateStmt(upd1);
					AMConnectionPool.executeUpdateStmt(upd2);
				}
				
			}
			catch(Exception exc)
			{
				AMLog.debug("APMCustomMonitorTypesDao :: removeAttributeUISettings() :: Error: " + exc.getMessage());
			}
			finally
			{
				// Closing inside the loop releases each pass's statements before the variables are
				// reused in the next pass.
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps1);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Finds attributes whose stored type differs from the requested one: numeric requests match
	 * type 7 and float requests match type 0. Returns index-aligned changeList (id strings) and
	 * changeListWithName ('name(id)') lists. Cached ids are judged from AttributesGlobalCache and
	 * the rest from one SQL query. Ids already of the requested type are left out, as are uncached
	 * ids missing from AM_ATTRIBUTES. A query error is logged and the cached results are still
	 * returned.
	 */
	public static HashMap getAttributesToBeChanged(ArrayList numericAttributes, ArrayList floatAttributes) {
		HashMap toReturn = new HashMap();
		ArrayList changeList = new ArrayList();
		ArrayList changeListWithName = new ArrayList();
		ArrayList uncachedNumeric = new ArrayList();
		ArrayList uncachedFloat = new ArrayList();

		//Requested as numeric but currently of type 7
		for(Object attrObj : numericAttributes){
			long attrId = Long.parseLong(attrObj.toString());
			if (AttributesGlobalCache.isValidAttributeId(attrId)) {
				if (AttributesGlobalCache.getAttributeType(attrId) == 7) {
					changeList.add(String.valueOf(attrId));
					changeListWithName.add(AttributesGlobalCache.getAttributeName(attrId) + "(" + attrId + ")");
				}
			} else {
				uncachedNumeric.add(attrObj);
			}
		}

		//Requested as float but currently of type 0
		for(Object attrObj : floatAttributes){
			long attrId = Long.parseLong(attrObj.toString());
			if (AttributesGlobalCache.isValidAttributeId(attrId)) {
				if (AttributesGlobalCache.getAttributeType(attrId) == 0) {
					changeList.add(String.valueOf(attrId));
					changeListWithName.add(AttributesGlobalCache.getAttributeName(attrId) + "(" + attrId + ")");
				}
			} else {
				uncachedFloat.add(attrObj);
			}
		}

		// The query is built from whichever halves have uncached ids, with UNION added only when
		// both do; an empty string means no database round trip.
		String selectQuery = "";
		if (!uncachedNumeric.isEmpty()) {
			selectQuery = "SELECT ATTRIBUTE, ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE = 7 AND "
					+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTEID", uncachedNumeric);
		}
		if (!uncachedNumeric.isEmpty() && !uncachedFloat.isEmpty()) {
			selectQuery+=" UNION ";
		}
		if (!uncachedFloat.isEmpty()) {
			selectQuery+="SELECT ATTRIBUTE, ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE = 0 AND "
					+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTEID", uncachedFloat);
		}
		if (!selectQuery.isEmpty()) {
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(selectQuery);
				while (rs.next()) {
					int attId = rs.getInt("ATTRIBUTEID");
					String attribute = rs.getString("ATTRIBUTE");
					changeList.add(String.valueOf(attId));
					changeListWithName.add(new StringBuilder(attribute).append("(").append(attId).append(")").toString());
				}
			} catch (Exception e) {
				AMLog.debug("APMCustomMonitorTypesDao :: getAttributesToBeChanged() :: Error: " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		toReturn.put("changeList", changeList);
		toReturn.put("changeListWithName", changeListWithName);
		return toReturn;
	}

	/**
	 * Sets numericList ids to TYPE 0 and floatList ids to TYPE 7 in one batch, and the TYPE !=
	 * test leaves rows already at the target untouched. Returns false with no database work when
	 * both lists are empty, and true after the batch runs. Each query is also passed to
	 * addUpdateQueryToFile as it is queued. Null lists throw NullPointerException at the first
	 * check.
	 */
	public static boolean updateAttributeTypes(ArrayList<String> numericList, ArrayList<String> floatList) throws Exception{
		if (numericList.isEmpty() && floatList.isEmpty()) {
			return false;
		}
		Statement statement =null;
		try {
			statement = AMConnectionPool.getConnection().createStatement();
			if (!numericList.isEmpty()) {
				String numAttQuery = "UPDATE AM_ATTRIBUTES SET TYPE = 0"+
						" WHERE "+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTEID",numericList)+" AND TYPE != 0";
				statement.addBatch(numAttQuery);
				EnterpriseUtil.addUpdateQueryToFile(numAttQuery);
			}
			if (!floatList.isEmpty()) {
				String floatAttQuery = "UPDATE AM_ATTRIBUTES SET TYPE = 7"+
						" WHERE "+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTEID",floatList)+" AND TYPE != 7";
				statement.addBatch(floatAttQuery);
				EnterpriseUtil.addUpdateQueryToFile(floatAttQuery);
			}
			statement.executeBatch();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		return true;
	}

	/**
	 * Removes threshold and action mappings for the ids using two parameterised deletes that share
	 * one IN clause, then logs unparameterised equivalents built by getConditionWithoutQuotes.
	 * Elements go through String.valueOf and then parseLong, so Strings, Longs and Integers all
	 * work. A non-numeric element throws NumberFormatException while the first delete's parameters
	 * are being bound, before either delete runs.
	 */
	public static void deleteAttributeThresholds(ArrayList changingAttributes) throws Exception {
		String inClause = DBQueryUtil.getInPreparedStmt(changingAttributes.size());
		PreparedStatement ps1 = null , ps2 = null;
		try{
			ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE"+inClause);
			for(int i = 0 ; i < changingAttributes.size() ; i++)
				ps1.setLong(i+1, Long.parseLong(String.valueOf(changingAttributes.get(i))));
			AMConnectionPool.executeUpdateStmt(ps1);


			ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE"+inClause);
			for(int i = 0 ; i < changingAttributes.size() ; i++)
				ps2.setLong(i+1, Long.parseLong(String.valueOf(changingAttributes.get(i))));
			AMConnectionPool.executeUpdateStmt(ps2);

			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE "+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTE",changingAttributes));
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE "+DBQueryUtil.getConditionWithoutQuotes("ATTRIBUTE",changingAttributes));
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	/**
	 * Returns the distinct (ID, ATTRIBUTE) pairs from the threshold mapper for the ids, both as
	 * strings and in no fixed order; ids are bound with the same String.valueOf-then-parse
	 * conversion.
	 */
	public static List<Map<String, String>> getThresholdRowsForAttributes(ArrayList changingAttributes) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Map<String, String>> rows = new ArrayList<>();
		try {
			String selectQuery = "SELECT DISTINCT ID, ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE "
				+"ATTRIBUTE"+DBQueryUtil.getInPreparedStmt(changingAttributes.size());
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			for(int i = 0 ; i < changingAttributes.size() ; i++)
			ps.setLong(i+1, Long.parseLong(String.valueOf(changingAttributes.get(i))));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				Map<String, String> row = new HashMap<>();
				row.put("id", rs.getString(1));
				row.put("attribute", rs.getString(2));
				rows.add(row);
			}
		} finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return rows;
	}
	/**
	 * True when at least one action mapping references any of the ids; null or empty input returns
	 * false without running a query.
	 */
	public static boolean hasActionMappingsForAttributes(ArrayList changingAttributes) throws Exception
	{
		if(changingAttributes == null || changingAttributes.isEmpty())
		{
			return false;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String selectQuery = "SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE"+DBQueryUtil.getInPreparedStmt(changingAttributes.size());
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			for(int i = 0 ; i < changingAttributes.size() ; i++)
				ps.setLong(i+1, Long.parseLong(String.valueOf(changingAttributes.get(i))));
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return false;
			}
			return rs.getInt(1) > 0;
		} finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Same logic as hasActionMappingsForAttributes, but it counts AM_ATTRIBUTETHRESHOLDMAPPER
	 * rows.
	 */
	public static boolean hasThresholdMappingsForAttributes(ArrayList changingAttributes) throws Exception
	{
		if(changingAttributes == null || changingAttributes.isEmpty())
		{
			return false;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String selectQuery = "SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE"+DBQueryUtil.getInPreparedStmt(changingAttributes.size());
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			for(int i = 0 ; i < changingAttributes.size() ; i++)
				ps.setLong(i+1, Long.parseLong(String.valueOf(changingAttributes.get(i))));
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
				return false;
			}
			return rs.getInt(1) > 0;
		} finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Inserts report-enable rows for to-be-enabled attributes.
	 * Scalar attributes use AM_Script_Resource_Attributes_Mapper; tabular use AM_CAM_DC_ATTRIBUTES.
	 */
	public static void insertReportEnableRows(List<Long> attributeIds, List<Long> scalarAttrIds,
			List<Long> alreadyEnabled) throws Exception {
		// The sets give constant-time membership checks. Ids in alreadyEnabled are skipped
		// entirely, and any id not in scalarAttrIds is handled as tabular.
		Set<Long> alreadyEnabledSet = new HashSet<>(alreadyEnabled);
		Set<Long> scalarAttrIdSet = new HashSet<>(scalarAttrIds);

		PreparedStatement psScalarInsert = null;
		PreparedStatement psScalarUpdate = null;
		PreparedStatement psTabularInsert = null;
		PreparedStatement psTabularUpdate = null;
		PreparedStatement psExt = null;
		try {
			// The AM_ArchiverConfig inserts give values for all columns by position, so they
			// depend on that table's column order. Scalar rows name AM_Script_Numeric_Data with
			// key column RESOURCEID, and tabular rows name AM_SCRIPT_TABULAR_NUMERIC_DATA with
			// RESID.
			psScalarInsert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ArchiverConfig VALUES ('AM_Script_Numeric_Data','VALUE','RESOURCEID',?)");
			psScalarUpdate = AMConnectionPool.getPreparedStatement("UPDATE AM_Script_Resource_Attributes_Mapper SET REPORTS='1' WHERE ATTRIBUTEID=?");
			psTabularInsert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ArchiverConfig VALUES ('AM_SCRIPT_TABULAR_NUMERIC_DATA','VALUE','RESID',?)");
			psTabularUpdate = AMConnectionPool.getPreparedStatement("UPDATE AM_CAM_DC_ATTRIBUTES SET DISPLAYTYPE=1 WHERE ATTRIBUTEID=?");
			psExt = AMConnectionPool.getPreparedStatement("UPDATE AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID=?");
			boolean hasScalar = false;
			boolean hasTabular = false;
			for (Long attrId : attributeIds) {
				if (alreadyEnabledSet.contains(attrId)) {
					continue;
				}
				String qry1;
				if (scalarAttrIdSet.contains(attrId)) {
					//Scalar data enable
					psScalarInsert.setLong(1, attrId);
					psScalarInsert.addBatch();
					psScalarUpdate.setLong(1, attrId);
					psScalarUpdate.addBatch();
					hasScalar = true;
					qry1 = "UPDATE AM_Script_Resource_Attributes_Mapper SET REPORTS='1' WHERE ATTRIBUTEID="+attrId;
				} else {
					//Tabular data enable
					psTabularInsert.setLong(1, attrId);
					psTabularInsert.addBatch();
					psTabularUpdate.setLong(1, attrId);
					psTabularUpdate.addBatch();
					hasTabular = true;
					qry1 = "UPDATE AM_CAM_DC_ATTRIBUTES SET DISPLAYTYPE=1 WHERE ATTRIBUTEID="+attrId;
				}

				psExt.setLong(1, attrId);
				psExt.addBatch();
				String qry2 = "UPDATE AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID="+attrId;
				// Only the mapper or DC update and the AM_ATTRIBUTES_EXT update are written to the
				// update file; the AM_ArchiverConfig insert is not.
				EnterpriseUtil.addUpdateQueryToFile(qry1);
				EnterpriseUtil.addUpdateQueryToFile(qry2);
			}
			// A batch runs only when something was added to it, in this order: scalar insert and
			// update, tabular insert and update, then the shared ext update. For example, ids [1,
			// 2, 3] with scalar {1} and already enabled {3} give a scalar batch for 1, a tabular
			// batch for 2, and ext updates for 1 and 2.
			if (hasScalar) {
				psScalarInsert.executeBatch();
				psScalarUpdate.executeBatch();
			}
			if (hasTabular){
				psTabularInsert.executeBatch();
				psTabularUpdate.executeBatch();
			}
			if (hasScalar || hasTabular) {
				psExt.executeBatch();
			}
		}finally {
			// A null result set is passed, so each call closes only the statement.
			AMConnectionPool.closeResultSetandPrepStmt(null, psScalarInsert);
			AMConnectionPool.closeResultSetandPrepStmt(null, psScalarUpdate);
			AMConnectionPool.closeResultSetandPrepStmt(null, psTabularInsert);
			AMConnectionPool.closeResultSetandPrepStmt(null, psTabularUpdate);
			AMConnectionPool.closeResultSetandPrepStmt(null, psExt);
		}
	}

	/**
	 * Returns the subset of attributeIds that already have reports enabled,
	 * using the attribute cache where possible and AM_ArchiverConfig otherwise.
	 */
	public static List<Long> getAlreadyEnabledAttributeIds(List<Long> attributeIds) throws Exception {
		// Cached ids use AttributesGlobalCache.isReportsEnabled, and uncached ids count as enabled
		// when AM_ArchiverConfig has a row for them. Null or empty input returns a new empty list.
		// Cached hits come first, then database rows, and an uncached id with several archiver
		// rows appears once per row.
		if (attributeIds == null || attributeIds.isEmpty()) {
			return new ArrayList<>();
		}
		List<Long> enabled = new ArrayList<>();
		List<Long> uncached = new ArrayList<>();
		for (Long attrId : attributeIds) {
			if (AttributesGlobalCache.isValidAttributeId(attrId)) {
				if (AttributesGlobalCache.isReportsEnabled(attrId)) {
					enabled.add(attrId);
				}
			} else {
				uncached.add(attrId);
			}
		}
		if (uncached.isEmpty()) {
			return enabled;
		}
		String[] applications = new String[uncached.size()];
		for (int i = 0; i < uncached.size(); i++) {
			applications[i] = String.valueOf(uncached.get(i));
		}
		// The Long values are joined with commas to form the IN list, so [4, 9] gives IN (4,9);
		// uncached is non-empty at this point, so the list is never empty.
		String appAttrIds = String.join(",", applications);
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(
					"SELECT ATTRIBUTEID FROM AM_ArchiverConfig WHERE ATTRIBUTEID IN ("+appAttrIds+")");
			while (rs.next()) {
				enabled.add(rs.getLong(1));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return enabled;
	}

	/**
	 * Deletes report-enable rows for to-be-disabled attributes.
	 */
	public static void deleteReportEnableRows(List<Long> attributeIds, List<Long> scalarAttrIds) throws Exception {
		// Queues three statements for every id without checking whether it was enabled: delete its
		// AM_ArchiverConfig rows, clear the AM_ATTRIBUTES_EXT flags, and reset REPORTS on the
		// mapper for scalar ids or DISPLAYTYPE on AM_CAM_DC_ATTRIBUTES otherwise. Only the last
		// two go to the update file. An empty id list still runs an empty batch.
		Set<Long> scalarAttrIdSet = new HashSet<>(scalarAttrIds);

		AMConnectionPool.getInstance();
		Statement todelete = AMConnectionPool.getConnection().createStatement();
		try {
			for (Long attrId : attributeIds) {
				String qry = "DELETE FROM AM_ArchiverConfig WHERE ATTRIBUTEID="+attrId;
				String qry1 = "UPDATE AM_ATTRIBUTES_EXT SET ISARCHIVEING=0, REPORTS_ENABLED=0 WHERE ATTRIBUTEID="+attrId;
				String qry2 = scalarAttrIdSet.contains(attrId) ?
					"UPDATE AM_Script_Resource_Attributes_Mapper SET REPORTS='0' WHERE ATTRIBUTEID="+attrId :
					"UPDATE AM_CAM_DC_ATTRIBUTES SET DISPLAYTYPE=0 WHERE ATTRIBUTEID="+attrId;
				todelete.addBatch(qry);
				todelete.addBatch(qry1);
				todelete.addBatch(qry2);
				EnterpriseUtil.addUpdateQueryToFile(qry1);
				EnterpriseUtil.addUpdateQueryToFile(qry2);
			}
			todelete.executeBatch();
		} finally {
			// todelete is created before the try, so it is never null here.
			todelete.close();
		}
	}

}
