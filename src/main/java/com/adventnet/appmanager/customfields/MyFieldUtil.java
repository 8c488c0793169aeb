/*
 * Reads and writes per-resource values of user-defined fields. Label, text, list and large-text
 * values live in separate data tables, chosen through the FieldMETA enum from the numeric
 * FIELDTYPE stored in AM_MYFIELDS_METADATA. Save paths look up a resource's existing RELATIONID
 * for a field, delete that row, insert fresh rows numbered from MyFields.getIncrementedID, and
 * replay the deletes through EnterpriseUtil.addUpdateQueryToFile. PII text values pass through
 * DBQueryUtil encode and decode SQL expressions, whose data type comes from
 * getDataTypeForTextFields. Read paths fill SingleMyField objects from a resource and then its
 * parents, while getMetaDetails, getLocationDetails and getUserDetails build map-based listings
 * with an optional mapped flag.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class MyFieldUtil {

	/**
	 * Maps each FieldMETA typeId (0 to 3) to its constant and is filled in the static block. A get
	 * with any other type returns null, so the helpers that dereference it throw
	 * NullPointerException for such types.
	 */
	private static Map<Integer, FieldMETA> fieldsMeta = new HashMap<Integer, FieldMETA>();

	/**
	 * Maps a default field's resource key to the resource keys of its preset values;
	 * getEtoNKeyNameFromDisplayName searches it to turn localized display names back into keys.
	 */
	private static Map<String, String[]> defaultFields = new HashMap<String, String[]>();
	/**
	 * Cached SQL data type for text values, set once in the static block; getDataTypeForTextFields
	 * returns it whenever it is non-empty.
	 */
	private static String dataType = null;

	/**
	 * Column name that validateFieldMetadata treats as a field's display name; it is also one of
	 * the names in the regex below.
	 */
	private static final String FIELDNAME_COLUMNNAME = "DISPLAYNAME";
	/**
	 * Anchored alternation of the data table names, id columns, value columns and alias names
	 * known here, plus several fixed column names. A string matches only if it equals one of them
	 * exactly.
	 */
	public static final String TABLENAME_ALIASNAME_REGEX = "^(" + MyFields.EntityFieldMeta.USER.getTableName() + "|" + MyFields.EntityFieldMeta.USER.getIdColumn() + "|"
			+ MyFields.EntityFieldMeta.USER.getValueColumn() + "|" + MyFields.EntityFieldMeta.LOCATION.getTableName() + "|" + MyFields.EntityFieldMeta.LOCATION.getIdColumn() + "|"
			+ MyFields.EntityFieldMeta.LOCATION.getValueColumn() + "|" + FieldMETA.LABEL.getTableName() + "|" + FieldMETA.LABEL.getValueAliasName() + "|" + FieldMETA.LIST.getTableName() + "|"
			+ FieldMETA.TEXT.getTableName() + "|" + FieldMETA.TEXT.getValueAliasName() + "|" + FIELDNAME_COLUMNNAME + "|DESCRIPTION|AM_MYFIELDS_ENTITYDATA|USERNAME|EMAILID|LOCATION_NAME|LOCATION_FLOOR|LOCATION_BUILDING|LOCATION_CITY|LOCATION_STATE|LOCATION_COUNTRY|LOCATION_POSTALCODE|"
			+MyFields.EntityFieldMeta.LOCATION.getTableName()+")$";

	/**
	 * Constant names are used verbatim as SQL table names through FieldMETA.getTableName.
	 */
	public enum FieldDataTable {
		AM_MYFIELDS_LABELDATA, AM_MYFIELDS_LISTDATA, AM_MYFIELDS_TEXTDATA
	}

	/**
	 * Names used verbatim as the value column of each data table: VALUEID for label and list rows,
	 * VALUE for text rows.
	 */
	public enum FieldValueAlias {
		VALUEID, VALUE;
	}

	/**
	 * Describes each field type by four things: the numeric id stored in FIELDTYPE, the data table
	 * holding its values, the value column, and the column that getQuery joins on. TEXT and
	 * LARGE_TEXT share AM_MYFIELDS_TEXTDATA, so a text-table delete or insert serves both types.
	 */
	public enum FieldMETA {

		LABEL(0, FieldDataTable.AM_MYFIELDS_LABELDATA, FieldValueAlias.VALUEID, "VALUEID"), TEXT(1, FieldDataTable.AM_MYFIELDS_TEXTDATA, FieldValueAlias.VALUE, "FIELDID"), LIST(2,
				FieldDataTable.AM_MYFIELDS_LISTDATA, FieldValueAlias.VALUEID, "VALUEID"), LARGE_TEXT(3, FieldDataTable.AM_MYFIELDS_TEXTDATA, FieldValueAlias.VALUE, "FIELDID");

		private int typeId;
		private FieldDataTable tableName;
		private FieldValueAlias valueAlias;
		/**
		 * Data-table column that getQuery joins on. For label and list it is VALUEID, matched with
		 * the template VALUEID; for the text types it is FIELDID, matched with the metadata
		 * FIELDID.
		 */
		private String mappedColumn;

		private FieldMETA(int typeId, FieldDataTable tableName, FieldValueAlias valueAlias, String mappedColumn) {
			this.typeId = typeId;
			this.tableName = tableName;
			this.valueAlias = valueAlias;
			this.mappedColumn = mappedColumn;
		}

		public int getTypeId() {
			return this.typeId;
		}

		public String getTableName() {
			return this.tableName.name();
		}

		public String getMappedColumn() {
			return this.mappedColumn;
		}

		/**
		 * Matches constant names case-insensitively after trimming the input. Returns null for an
		 * unknown name and throws NullPointerException for a null one.
		 */
		public static String getTableName(String typeName) {
			for (FieldMETA entry : FieldMETA.values()) {
				if (entry.name().equalsIgnoreCase(typeName.trim())) {
					return entry.getTableName();
				}
			}
			return null;
		}

		public String getValueAliasName() {
			return this.valueAlias.name();
		}

		/**
		 * Same matching as getTableName(String): " list " trims to "list" and yields 2, while an
		 * unknown name such as "DATE" yields -1.
		 */
		public static int getTypeId(String typeName) {
			for (FieldMETA entry : FieldMETA.values()) {
				if (entry.name().equalsIgnoreCase(typeName.trim())) {
					return entry.getTypeId();
				}
			}
			return -1;
		}

		/**
		 * Reverse of getTypeId; any id outside 0 to 3 yields null.
		 */
		public static String getTypeName(int typeId) {
			for (FieldMETA entry : FieldMETA.values()) {
				if (entry.getTypeId() == typeId) {
					return entry.name();
				}
			}
			return null;
		}

		/**
		 * Returns the constant names in declaration order: LABEL, TEXT, LIST, LARGE_TEXT.
		 */
		public static List<String> getValues() {
			List<String> values = new ArrayList<String>();
			for (FieldMETA value : FieldMETA.values()) {
				values.add(value.name());
			}
			return values;
		}
	}

	static {
		// Keyed by typeId so that a FIELDTYPE integer read from the database maps straight to its
		// FieldMETA.
		for (FieldMETA fieldDetails : FieldMETA.values()) {
			fieldsMeta.put(fieldDetails.getTypeId(), fieldDetails);
		}

		// Both keys and values are resource keys, not display text; FormatUtil.getString resolves
		// them when a display name is needed.
		defaultFields.put("am.myfield.label", new String[] { "am.myfields.label.master", "am.myfields.label.file", "am.myfields.label.slave", "am.myfields.label.production", "am.myfields.label.stage","am.myfields.label.qa" });

		defaultFields.put("am.myfield.impact", new String[] { "am.myfields.impact.user", "am.myfields.impact.business", "am.myfields.impact.department", "am.myfields.impact.usergroup","am.myfields.impact.customers"});

		defaultFields.put("am.myfield.urgency", new String[] { "am.myfields.urgency.High", "am.myfields.urgency.Medium", "am.myfields.urgency.Low","am.myfields.urgency.Normal"});
		// The field is still null at this point, so the call falls through to the database check,
		// and its result is cached for later calls.
		if (dataType == null) {
			dataType = getDataTypeForTextFields();
		}
	}

	/**
	 * Returns the FIELDTYPE of the metadata row for fieldID, or -1 when there is no such row or
	 * the query fails. The error is logged, not thrown.
	 */
	public static int getFieldType(int fieldID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int fieldType = -1;
		try {
			String query = "SELECT FIELDTYPE FROM AM_MYFIELDS_METADATA WHERE FIELDID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, fieldID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				fieldType = rs.getInt("FIELDTYPE");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getFieldType::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return fieldType;
	}

	/**
	 * Returns null rather than false when the field has no metadata row or the query fails, so
	 * callers must check for null before unboxing.
	 */
	public static Boolean getPIIState(int fieldID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Boolean piiState =null;
		try {
			String query = "SELECT ISPII FROM AM_MYFIELDS_METADATA WHERE FIELDID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, fieldID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				piiState = rs.getBoolean("ISPII");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getFieldType::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return piiState;
	}

	/**
	 * Finds the field that owns a template value; returns -1 when the value id is unknown or the
	 * query fails.
	 */
	public static int getFieldIDByValueID(int valueID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int fieldID = -1;
		try {
			String query = "SELECT FIELDID FROM AM_MYFIELDS_TEMPLATEDATA WHERE VALUEID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, valueID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				fieldID = rs.getInt("FIELDID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getFieldIDByValueID::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return fieldID;
	}

	/**
	 * Maps localized display names back to resource keys for default fields. The result starts as
	 * the two inputs unchanged. A default field whose localized key equals fieldName replaces the
	 * first element, and a value key of that field whose localized text equals valueName replaces
	 * the second. Names that match nothing are returned as given, so {"Urgency", "Low"} becomes
	 * {"am.myfield.urgency", "am.myfields.urgency.Low"} only if those keys localize to exactly
	 * those strings.
	 */
	public static String[] getEtoNKeyNameFromDisplayName(String fieldName, String valueName) {
		String[] displayNames = { fieldName, valueName };
		for (String key : defaultFields.keySet()) {
			if (FormatUtil.getString(key).equals(fieldName)) {
				displayNames[0] = key;
				String[] valueNames = defaultFields.get(key);
				for (String name : valueNames) {
					if (FormatUtil.getString(name).equals(valueName)) {
						displayNames[1] = name;
					}
				}
			}
		}
		return displayNames;
	}

	/**
	 * Resolves a template value's data table by joining its template row to the field's metadata.
	 * Falls back to the label table when the value is unknown or the query fails.
	 */
	public static String getTableNameByValueID(int valueID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "SELECT FIELDTYPE FROM AM_MYFIELDS_METADATA AS META INNER JOIN AM_MYFIELDS_TEMPLATEDATA AS TEMPLATE ON META.FIELDID = TEMPLATE.FIELDID WHERE VALUEID = ? ";
		String tableName = FieldMETA.LABEL.getTableName();
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, valueID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				int fieldType = rs.getInt("FIELDTYPE");
				FieldMETA fieldMeta = fieldsMeta.get(fieldType);
				// A FIELDTYPE outside 0 to 3 gives a null FieldMETA here; the NullPointerException
				// is caught below, and the label table default is returned.
				tableName = fieldMeta.getTableName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getTableNameByValueID::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tableName;
	}

	public static boolean isListTypeField(int fieldType) {
		return fieldType == FieldMETA.LIST.getTypeId();
	}

	public static boolean isTextTypeField(int fieldType) {
		return fieldType == FieldMETA.TEXT.getTypeId() || fieldType == FieldMETA.LARGE_TEXT.getTypeId();
	}

	/**
	 * True for the user-entered types: text, list and large text. Label type 0 is excluded.
	 */
	public static boolean isDefinedCustomFields(int fieldType) {
		return fieldType == FieldMETA.TEXT.getTypeId() || fieldType == FieldMETA.LIST.getTypeId() || fieldType == FieldMETA.LARGE_TEXT.getTypeId();
	}

	/**
	 * Throws NullPointerException for a type missing from fieldsMeta, such as the -1 that
	 * getFieldType returns for an unknown field.
	 */
	public static String getTableNameByFieldType(int fieldType) {
		FieldMETA fieldMetaDetails = fieldsMeta.get(fieldType);
		return fieldMetaDetails.getTableName();
	}

	public static String getAliasNameByFieldType(int fieldType) {
		FieldMETA fieldMetaDetails = fieldsMeta.get(fieldType);
		return fieldMetaDetails.getValueAliasName();
	}

	/**
	 * Builds a SingleMyField from the metadata row only, with no resource value. Returns null when
	 * the field does not exist or reading fails. ISPII is read as text and parsed, so only "true"
	 * in any letter case becomes true.
	 */
	public static SingleMyField getMyField(int fieldID) {
		SingleMyField myField = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT DISPLAYNAME, DESCRIPTION, FIELDTYPE, ENABLED, ISPII FROM AM_MYFIELDS_METADATA WHERE FIELDID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, fieldID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				myField = new SingleMyField();
				myField.setFieldid(fieldID);
				myField.setDisplayName(rs.getString("DISPLAYNAME"));
				myField.setDescription(rs.getString("DESCRIPTION"));
				myField.setFieldType(rs.getInt("FIELDTYPE"));
				int enabled = rs.getInt("ENABLED");
				myField.setEnabled(enabled == 1);
				String isPII = rs.getString("ISPII");
				myField.setIsPii(Boolean.parseBoolean(isPII.trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getMyField::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return myField;
	}

	/**
	 * Looks up the field's FIELDTYPE in the database, then maps the type to its table. An unknown
	 * field id throws, because -1 has no FieldMETA.
	 */
	public static String getFieldTableName(int fieldId) {
		int fieldType = getFieldType(fieldId);
		return getTableNameByFieldType(fieldType);
	}

	public static String getFieldValueAliasName(int fieldId) {
		int fieldType = getFieldType(fieldId);
		return getAliasNameByFieldType(fieldType);
	}

	/**
	 * Finds the row id linking resourceId and fieldId in the type's data table. Returns -1 without
	 * querying for label or unknown types, and -1 when no row exists. If several rows match, the
	 * last one read wins.
	 */
	private static int getRelationID(int resourceId, int fieldId, int fieldType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int relationId = -1;
		String tableName = "";
		try {
			if (!isListTypeField(fieldType) && !isTextTypeField(fieldType)) {
				return relationId;
			}
			tableName = getTableNameByFieldType(fieldType);
			// The table name comes from the enum constant rather than from the caller; the two ids
			// are bound parameters.
			String query = "SELECT RELATIONID FROM " + tableName + " WHERE RESOURCEID = ? AND FIELDID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, resourceId);
			ps.setInt(2, fieldId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				relationId = rs.getInt("RELATIONID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::getRelationId::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return relationId;
	}

	/**
	 * Saves many field values for one resource. One IN query reads metadata for all given field
	 * ids, and each field is sorted into a list, plain text or PII text map. Deletes of the
	 * resource's existing rows are batched, and then the new rows are inserted. New RELATIONIDs
	 * are fetched before the deletes run. Text and PII inserts share one id sequence, with the PII
	 * rows starting after the last id used by plain text.
	 */
	public static void saveFields(Map<Integer, String> fieldDetails, int resourceID) {
		PreparedStatement metaPs = null, deleteListPs = null, deleteTextPs = null;
		ResultSet metaRs = null;
		Map<Integer, Integer> listFieldDetails = new HashMap<Integer, Integer>();
		Map<Integer, String> pIITextFieldDetails = new HashMap<Integer, String>();
		Map<Integer, String> textFieldDetails = new HashMap<Integer, String>();
		try {

			String listTableName = FieldMETA.LIST.getTableName();
			String textTableName = FieldMETA.TEXT.getTableName();
			String listDeleteQuery = "DELETE FROM " + listTableName + " WHERE RELATIONID = ? ";
			deleteListPs = AMConnectionPool.getPreparedStatement(listDeleteQuery);
			String textDeleteQuery = "DELETE FROM " + textTableName + " WHERE RELATIONID = ? ";
			deleteTextPs = AMConnectionPool.getPreparedStatement(textDeleteQuery);
			// One placeholder per map entry. The loop below binds them in the map's iteration
			// order, which does not matter for an IN list.
			String metaQuery = "SELECT FIELDID, FIELDTYPE, ISPII FROM AM_MYFIELDS_METADATA WHERE FIELDID " + DBQueryUtil.getInPreparedStmt(fieldDetails.size());
			metaPs = AMConnectionPool.getPreparedStatement(metaQuery);
			int metaCounter = 1;
			for (Map.Entry<Integer, String> entry : fieldDetails.entrySet()) {
				int fieldId = entry.getKey();
				metaPs.setInt(metaCounter, fieldId);
				metaCounter++;
			}
			metaRs = AMConnectionPool.executeQuery(metaPs);
			while (metaRs.next()) {
				SingleMyField myField = new SingleMyField();
				int fieldID = metaRs.getInt("FIELDID");
				int fieldType = metaRs.getInt("FIELDTYPE");
				boolean isPII = Boolean.parseBoolean(metaRs.getString("ISPII").trim());
				// Skips a field whose map value is null, so no existing row for it is deleted and
				// nothing is inserted.
				if (fieldDetails.get(fieldID) == null) {
					continue;
				}
				String fieldValue = fieldDetails.get(fieldID).trim();
				myField.setFieldid(fieldID);
				myField.setFieldType(fieldType);
				myField.setIsPii(isPII);
				myField.setValue(fieldValue);
				// Read before the deletes run. When the resource has no row yet, this is -1, and
				// the batched delete below is bound to -1.
				int relationID = getRelationID(resourceID, fieldID, fieldType);
				if (isListTypeField(fieldType)) {
					// An empty or "-" value removes the assignment at once instead of adding to
					// listFieldDetails, and the old row is also queued for delete below.
					checkAndHandleListTypeFields(resourceID, myField, listFieldDetails);
					deleteListPs.setInt(1, relationID);
					deleteListPs.addBatch();
					EnterpriseUtil.addUpdateQueryToFile(listDeleteQuery, new String[] { String.valueOf(relationID) }, new String[] { "int" });
				}
				if (isTextTypeField(fieldType)) {
					checkAndHandleTextTypeFields(myField, textFieldDetails, pIITextFieldDetails);
					deleteTextPs.setInt(1, relationID);
					deleteTextPs.addBatch();
					EnterpriseUtil.addUpdateQueryToFile(textDeleteQuery, new String[] { String.valueOf(relationID) }, new String[] { "int" });
				}
			}

			// Next free ids are fetched per table; each insert method then increments its own copy
			// for every row it writes.
			int listRelationId = MyFields.getIncrementedID("RELATIONID", listTableName);
			int textRelationId = MyFields.getIncrementedID("RELATIONID", textTableName);

			AMConnectionPool.executeBatch(deleteListPs);
			AMConnectionPool.executeBatch(deleteTextPs);

			saveListFields(listFieldDetails, listRelationId, resourceID);
			// Returns the id after the last plain-text row written, so the PII batch does not
			// reuse an id. For example, starting at 50 with two non-empty plain values, the plain
			// rows get 50 and 51 and the PII rows start at 52.
			int latestTextRelationID = saveTextFields(textFieldDetails, textRelationId, resourceID);
			savePIITextFields(pIITextFieldDetails, latestTextRelationID, resourceID);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::saveFields::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(metaRs, metaPs);
			AMConnectionPool.closePreparedStatement(deleteListPs);
			AMConnectionPool.closePreparedStatement(deleteTextPs);
		}
	}

	/**
	 * Puts the parsed value id into listFieldDetails for the later batch insert. A non-numeric
	 * value throws NumberFormatException, which is logged, and the field is left out.
	 */
	private static void checkAndHandleListTypeFields(int resourceID, SingleMyField myField, Map<Integer, Integer> listFieldDetails) {
		try {

			int fieldID = myField.getFieldid();
			String fieldValue = myField.getValue();
			int valueID = -1;
			// saveFields has already trimmed the value, so an empty string or a lone "-" means
			// clear the field.
			if (fieldValue.trim().isEmpty() || "-".equals(fieldValue)) {
				unAssignListField(resourceID, myField);
				return;
			}
			valueID = Integer.parseInt(fieldValue);
			if (valueID != -1) {
				listFieldDetails.put(fieldID, valueID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::checkAndHandleListTypeFields::Error::" + e.getMessage());
		}
	}

	/**
	 * Routes a text value to the PII map or the plain map by the field's ISPII flag. Empty values
	 * are kept here and skipped at insert time, which leaves the field cleared because its old row
	 * was deleted.
	 */
	private static void checkAndHandleTextTypeFields(SingleMyField myField, Map<Integer, String> textFieldDetails, Map<Integer, String> pIITextFieldDetails) {
		try {
			int fieldID = myField.getFieldid();
			String fieldValue = myField.getValue();
			boolean isPII = myField.getIsPii();
			if (isPII) {
				pIITextFieldDetails.put(fieldID, fieldValue);
			} else {
				textFieldDetails.put(fieldID, fieldValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::checkAndHandleTextTypeFields::Error::" + e.getMessage());
		}
	}

	/**
	 * Inserts one list row per entry, numbering RELATIONIDs upward from relationId; starting at 10
	 * with three entries gives 10, 11 and 12. The caller is not told the next free id.
	 */
	public static void saveListFields(Map<Integer, Integer> fields, int relationId, int resourceId) {
		PreparedStatement ps = null;
		try {
			String tableName = FieldMETA.LIST.getTableName();
			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUEID) values(?, ?, ?, ?) ";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			for (Map.Entry<Integer, Integer> entry : fields.entrySet()) {
				Integer fieldId = entry.getKey();
				Integer valueId = entry.getValue();
				ps.setInt(1, relationId);
				ps.setInt(2, fieldId);
				ps.setInt(3, resourceId);
				ps.setInt(4, valueId);
				ps.addBatch();
				relationId++;
			}
			AMConnectionPool.executeBatch(ps);
			AMLog.logClientCustomFieldsInfo("MyFieldUtil::saveListFields::Query::" + insertQuery);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::saveListFields::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Numbers rows like saveListFields, but a null or blank value is skipped without using up an
	 * id. Returns the next unused id, which is still relationId when no row was added.
	 */
	public static int saveTextFields(Map<Integer, String> fields, int relationId, int resourceId) {
		PreparedStatement ps = null;
		try {
			String tableName = FieldMETA.TEXT.getTableName();
			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUE) values(?, ?, ?, ?) ";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			for (Map.Entry<Integer, String> entry : fields.entrySet()) {
				Integer fieldId = entry.getKey();
				String value = entry.getValue();
				if (value == null || value.trim().isEmpty()) {
					continue;
				}
				ps.setInt(1, relationId);
				ps.setInt(2, fieldId);
				ps.setInt(3, resourceId);
				DBQueryUtil.setNString(ps, 4, value);
				ps.addBatch();
				relationId++;
			}
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::saveTextFields::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return relationId;
	}

	/**
	 * Works like saveTextFields, but the VALUE placeholder is wrapped in the SQL expression from
	 * DBQueryUtil.encode. The database therefore encodes the value during the insert, using
	 * Constants.ENCODEKEY and the text data type.
	 */
	public static void savePIITextFields(Map<Integer, String> fields, int relationId, int resourceId) {
		PreparedStatement ps = null;
		try {
			String tableName = FieldMETA.TEXT.getTableName();
			String dataType = getDataTypeForTextFields();
			String encodeValueQuery = DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, dataType);
			// The value placeholder sits inside the encode expression. The four parameters bind in
			// the same order as in the plain insert.
			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUE) values(?, ?, ?, " + encodeValueQuery + ") ";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			for (Map.Entry<Integer, String> entry : fields.entrySet()) {
				Integer fieldId = entry.getKey();
				String value = entry.getValue();
				if (value == null || value.trim().isEmpty()) {
					continue;
				}
				ps.setInt(1, relationId);
				ps.setInt(2, fieldId);
				ps.setInt(3, resourceId);
				DBQueryUtil.setNString(ps, 4, value);
				ps.addBatch();
				relationId++;
			}
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::savePIITextFields::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deletes the resource's existing row for this field, found through getRelationID, and does
	 * nothing when there is none. The delete is replayed through EnterpriseUtil only when exactly
	 * one row was removed.
	 */
	public static void unAssignListField(int resourceID, SingleMyField myField) {
		PreparedStatement deletePs = null;
		try {
			int fieldID = myField.getFieldid();
			int fieldType = myField.getFieldType();
			int deletionRelationId = getRelationID(resourceID, fieldID, fieldType);
			FieldMETA fieldMetaDetails = fieldsMeta.get(fieldType);
			String tableName = fieldMetaDetails.getTableName();
			if (deletionRelationId != -1) {
				String deleteQuery = "DELETE FROM " + tableName + " WHERE RELATIONID = ? ";
				deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
				deletePs.setInt(1, deletionRelationId);
				int isDeleted = AMConnectionPool.executeUpdateStmt(deletePs);
				if (isDeleted == 1) {
					EnterpriseUtil.addUpdateQueryToFile(deleteQuery, new String[] { String.valueOf(deletionRelationId) }, new String[] { "int" });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("");
		} finally {
			AMConnectionPool.closePreparedStatement(deletePs);
		}
	}

	/**
	 * Replaces the resource's list assignment with myField.getValueid(). The old row is deleted if
	 * one exists, then a new row is inserted under a fresh RELATIONID, which is fetched before the
	 * delete runs. Errors are printed, not logged or thrown.
	 */
	public static void saveListField(int resourceID, SingleMyField myField) {
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		try {
			int fieldID = myField.getFieldid();
			int valueID = myField.getValueid();
			int fieldType = myField.getFieldType();
			int deletionRelationId = getRelationID(resourceID, fieldID, fieldType);
			// The table comes from the field's own type, so a myField whose FIELDTYPE is not a
			// known type fails here with NullPointerException.
			FieldMETA fieldMetaDetails = fieldsMeta.get(fieldType);
			String tableName = fieldMetaDetails.getTableName();
			int relationID = MyFields.getIncrementedID("RELATIONID", tableName);

			if (deletionRelationId != -1) {
				String deleteQuery = "DELETE FROM " + tableName + " WHERE RELATIONID = ? ";
				deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
				deletePs.setInt(1, deletionRelationId);
				AMConnectionPool.executeUpdateStmt(deletePs);
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery, new String[] { String.valueOf(deletionRelationId) }, new String[] { "int" });
			}

			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUEID) VALUES(?, ?, ?, ?) ";
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			insertPs.setInt(1, relationID);
			insertPs.setInt(2, fieldID);
			insertPs.setInt(3, resourceID);
			insertPs.setInt(4, valueID);
			AMConnectionPool.executeUpdateStmt(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closePreparedStatement(deletePs);
		}
	}

	/**
	 * Replaces the resource's text value for this field; PII fields are handed to
	 * savePIITextField. The old row is removed first, so a null or blank value leaves the field
	 * with no row, which is how a text value is cleared.
	 */
	public static void saveTextField(int resourceID, SingleMyField myField) {
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		try {
			boolean isPII = myField.getIsPii();
			if (isPII) {
				savePIITextField(resourceID, myField);
				return;
			}
			int fieldID = myField.getFieldid();
			String fieldValue = myField.getValue();
			int fieldType = myField.getFieldType();
			FieldMETA fieldMETA = fieldsMeta.get(fieldType);
			int deletionRelationId = getRelationID(resourceID, fieldID, myField.getFieldType());
			String tableName = fieldMETA.getTableName();
			int relationId = MyFields.getIncrementedID("RELATIONID", tableName);
			if (relationId != -1) {
				String deleteQuery = "DELETE FROM " + tableName + " WHERE RELATIONID = ? ";
				deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
				deletePs.setInt(1, deletionRelationId);
				AMConnectionPool.executeUpdateStmt(deletePs);
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery, new String[] { String.valueOf(deletionRelationId) }, new String[] { "int" });
			}

			// Returning after the delete clears the field: an empty value leaves no row behind.
			if (fieldValue == null || fieldValue.trim().isEmpty()) {
				return;
			}

			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUE) VALUES(?, ?, ?, ?) ";
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			insertPs.setInt(1, relationId);
			insertPs.setInt(2, fieldID);
			insertPs.setInt(3, resourceID);
			DBQueryUtil.setNString(insertPs, 4, fieldValue);
			AMConnectionPool.executeUpdateStmt(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(deletePs);
			AMConnectionPool.closePreparedStatement(insertPs);
		}
	}

	/**
	 * Follows the same delete-then-insert sequence as saveTextField. VALUE is wrapped in the
	 * DBQueryUtil.encode expression, so the database stores the encoded value.
	 */
	private static void savePIITextField(int resourceID, SingleMyField myField) {
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		try {
			int fieldID = myField.getFieldid();
			String fieldValue = myField.getValue();
			int fieldType = myField.getFieldType();
			FieldMETA fieldMETA = fieldsMeta.get(fieldType);
			int deletionRelationId = getRelationID(resourceID, fieldID, myField.getFieldType());
			String tableName = fieldMETA.getTableName();
			int relationId = MyFields.getIncrementedID("RELATIONID", tableName);
			if (relationId != -1) {
				String deleteQuery = "DELETE FROM " + tableName + " WHERE RELATIONID = ? ";
				deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
				deletePs.setInt(1, deletionRelationId);
				AMConnectionPool.executeUpdateStmt(deletePs);
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery, new String[] { String.valueOf(deletionRelationId) }, new String[] { "int" });
			}

			if (fieldValue == null || fieldValue.trim().isEmpty()) {
				return;
			}

			String dataType = getDataTypeForTextFields();
			String encodeValueQuery = DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, dataType);
			String insertQuery = "INSERT INTO " + tableName + " (RELATIONID, FIELDID, RESOURCEID, VALUE) VALUES(?, ?, ?, " + encodeValueQuery + ") ";
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			insertPs.setInt(1, relationId);
			insertPs.setInt(2, fieldID);
			insertPs.setInt(3, resourceID);
			DBQueryUtil.setNString(insertPs, 4, fieldValue);
			AMConnectionPool.executeUpdateStmt(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(deletePs);
			AMConnectionPool.closePreparedStatement(insertPs);
		}
	}

	/**
	 * Collects every text, list and large-text field (types 1 to 3, labels excluded) with its
	 * value for one resource. Values are read first from the resource itself and then from each
	 * parent id returned by ParentChildRelationalUtil.getAllParentIds. Text fields keep the first
	 * value found. List fields keep a value id and collect parent values as a comma-separated list
	 * marked with "*".
	 */
	public static List<SingleMyField> getMyFields(long resourceId) {
		ResultSet metaRs = null;
		List<SingleMyField> fields = new ArrayList<SingleMyField>();
		Vector<String> parentIds = new Vector<String>();
		try {
			ParentChildRelationalUtil.getAllParentIds(parentIds, String.valueOf(resourceId));
			String metaQuery = "SELECT FIELDID,FIELDTYPE,DISPLAYNAME,DESCRIPTION,ISPII,ENABLED FROM AM_MYFIELDS_METADATA WHERE FIELDTYPE = 1 OR FIELDTYPE = 2 OR FIELDTYPE = 3";
			metaRs = AMConnectionPool.executeQueryStmt(metaQuery);
			while (metaRs.next()) {
				SingleMyField field = new SingleMyField();
				field.setFieldid(metaRs.getInt("FIELDID"));
				field.setFieldType(metaRs.getInt("FIELDTYPE"));
				field.setDisplayName(FormatUtil.getString(metaRs.getString("DISPLAYNAME")));
				field.setDescription(metaRs.getString("DESCRIPTION"));
				field.setIsPii(metaRs.getBoolean("ISPII"));
				field.setEnabled(metaRs.getBoolean("ENABLED"));
				fields.add(field);
			}
			Collator displayNameCollator = Collator.getInstance();
			// SECONDARY strength treats names that differ only in letter case as equal but keeps
			// accent differences. "abc" and "ABC" therefore tie and are ordered by field id.
			displayNameCollator.setStrength(Collator.SECONDARY);
			fields.sort(Comparator.comparing(SingleMyField::getDisplayName, displayNameCollator).thenComparingInt(SingleMyField::getFieldid));
			// The resource's own values are read only when its id fits in an int, because the
			// data-table queries bind RESOURCEID with setInt; Math.toIntExact would otherwise
			// throw.
			if(resourceId <= Integer.MAX_VALUE) {
			setValueToFields(fields, Math.toIntExact(resourceId), false);
			}
			for (int i = 0; i < parentIds.size(); i++) {
				// Parent ids arrive as strings. A non-numeric one throws, which ends the loop and
				// leaves later parents unread, but the fields gathered so far are still returned.
				setValueToFields(fields, Integer.parseInt(parentIds.get(i).trim()), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(metaRs);
		}
		return fields;
	}

	/**
	 * Fills each field in place from resourceID. fromParent marks values inherited from a parent,
	 * which only list fields treat differently. Label-type fields match neither branch and are
	 * left untouched.
	 */
	public static void setValueToFields(List<SingleMyField> fields, int resourceID, boolean fromParent) {
		try {
			for (int i = 0; i < fields.size(); i++) {
				SingleMyField myField = fields.get(i);
				if (isTextTypeField(myField.getFieldType())) {
					setValueToTextField(myField, resourceID);
				}
				if (isListTypeField(myField.getFieldType())) {
					setValueToListField(myField, resourceID, fromParent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::setValueToFields::Error" + e.getMessage());
		}
	}

	/**
	 * Reads the first list assignment for this field and resource. For the resource itself, the
	 * value id is stored directly. For a parent, the value id is set only if none is set yet (0
	 * means unset), and the parent's value text is merged into the field's display value.
	 */
	public static void setValueToListField(SingleMyField myField, int resourceID, boolean fromParent) {
		PreparedStatement listPs = null;
		ResultSet listRs = null;
		String listQuery = "SELECT VALUEID FROM AM_MYFIELDS_LISTDATA WHERE FIELDID = ? AND RESOURCEID = ? ";
		try {
			listPs = AMConnectionPool.getPreparedStatement(listQuery);
			listPs.setInt(1, myField.getFieldid());
			listPs.setInt(2, resourceID);
			listRs = AMConnectionPool.executeQuery(listPs);
			if (listRs.next()) {
				String existingValue = myField.getValue() != null ? myField.getValue() : "";
				// Resolved before the branch because the parent path needs the display text; the
				// own-resource path does not use it.
				String value = getTemplateDataValue(listRs.getInt("VALUEID"));
				if (!fromParent) {
					myField.setValueid(listRs.getInt("VALUEID"));
				} else {
					if (myField.getValueid() == 0) {
						myField.setValueid(listRs.getInt("VALUEID"));
					}
					setParentAssignedListField(myField, existingValue, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::setValueToListField::Error::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(listRs, listPs);
		}
	}

	/**
	 * Adds the parent's value with a "*" suffix to the comma-separated display value unless it is
	 * already present. The entry for the field's own value id (also with "*") is then removed. For
	 * example, with the value id already set to Gold's and parents holding Silver then Bronze, the
	 * value becomes "Silver*" and then "Silver*" and "Bronze*" joined in HashSet order. A parent
	 * holding Gold leaves no lasting entry, because "Gold*" is removed again.
	 */
	private static void setParentAssignedListField(SingleMyField myField, String existingValue, String value) {
		int valueID = myField.getValueid();
		String templateValue = getTemplateDataValue(valueID) + "*";
		Set<String> duplicateRemovalSet = new HashSet<>(Arrays.asList(existingValue.split(",")));
		// Splitting "" yields one empty string, which is dropped here so it is not counted as a
		// value.
		duplicateRemovalSet.removeIf(element -> element == null || element.isEmpty());
		if (duplicateRemovalSet.add(value + "*")) {
			if (existingValue.trim().isEmpty()) {
				existingValue = existingValue + value + "*";
			} else {
				existingValue = existingValue + "," + value + "*";
			}
			myField.setValue(existingValue);
		}
		// A lookup that finds no template row gives "", and so "*", in which case nothing is
		// removed.
		if (!"*".equals(templateValue.trim())) {
			Set<String> set = new HashSet<>(Arrays.asList(existingValue.split(",")));
			set.removeIf(element -> element == null || element.isEmpty());
			set.remove(templateValue);
			String updatedValue = String.join(",", set);
			myField.setValue(updatedValue);
		}
		AMLog.logClientCustomFieldsInfo("MyFieldUtil::setParentAssignedListField::valueID::" + valueID + "::value" + myField.getValue());
	}

	/**
	 * Text fields keep the first non-empty value they receive. getMyFields reads the resource
	 * before its parents, so the resource's own value hides any inherited one; otherwise the first
	 * parent with a value wins.
	 */
	public static void setValueToTextField(SingleMyField myField, int resourceID) {
		int fieldID = myField.getFieldid();
		String existingValue = myField.getValue();
		if (existingValue != null && !existingValue.isEmpty()) {
			return;
		}
		PreparedStatement textPs = null;
		ResultSet textRs = null;
		if (myField.getIsPii()) {
			setValueToPIITextField(myField, resourceID);
		} else {
			String textQuery = "SELECT VALUE FROM AM_MYFIELDS_TEXTDATA WHERE FIELDID = ? AND RESOURCEID = ? ";
			try {
				textPs = AMConnectionPool.getPreparedStatement(textQuery);
				textPs.setInt(1, fieldID);
				textPs.setInt(2, resourceID);
				textRs = AMConnectionPool.executeQuery(textPs);
				if (textRs.next()) {
					String value = textRs.getString("VALUE");
					myField.setValue(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("MyFieldUtil::setValueToTextField::Error::" + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(textRs, textPs);
			}
		}
	}

	/**
	 * Selects VALUE through the DBQueryUtil.decodeToString expression, so the database returns the
	 * decoded text under the alias VALUE.
	 */
	private static void setValueToPIITextField(SingleMyField myField, int resourceID) {
		int fieldID = myField.getFieldid();
		PreparedStatement textPs = null;
		ResultSet textRs = null;
		String dataType = getDataTypeForTextFields();
		String decodeColumnQuery = DBQueryUtil.decodeToString("VALUE", dataType);
		String textQuery = "SELECT " + decodeColumnQuery + " AS VALUE FROM AM_MYFIELDS_TEXTDATA WHERE FIELDID = ? AND RESOURCEID = ? ";
		try {
			textPs = AMConnectionPool.getPreparedStatement(textQuery);
			textPs.setInt(1, fieldID);
			textPs.setInt(2, resourceID);
			textRs = AMConnectionPool.executeQuery(textPs);
			if (textRs.next()) {
				String value = textRs.getString("VALUE");
				myField.setValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MyFields::PIITextDataIteration::Something went wrong::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(textRs, textPs);
		}
	}

	/**
	 * Returns the localized text of a template value, or "" when the id is unknown or the query
	 * fails. With several rows, the last one wins.
	 */
	public static String getTemplateDataValue(int valueId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = "";
		try {
			String query = "SELECT VALUE FROM AM_MYFIELDS_TEMPLATEDATA WHERE VALUEID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, valueId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String comboValue = rs.getString("VALUE");
				value = FormatUtil.getString(comboValue.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return value;
	}

	/**
	 * Assigns one label value, field.getValue() parsed as its id, to every resource in resIdArr.
	 * Existing rows pairing those resources with that value are deleted, then one row per resource
	 * is batch-inserted with consecutive RELATIONIDs. A non-numeric value throws before the try
	 * block, so the caller sees the exception.
	 */
	public static void bulkAssignAllMonitorsLabelField(String[] resIdArr, SingleMyField field) {
		String resIDs = String.join(",", resIdArr);
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		int valueID = Integer.parseInt(field.getValue());
		String dataTable = FieldMETA.LABEL.getTableName();
		String deleteQuery = "DELETE FROM " + dataTable + " WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdArr.length) + " AND VALUEID = ? ";
		// Positional insert with no column list; it depends on the label table's columns being
		// RELATIONID, RESOURCEID and VALUEID, in the order bound below.
		String insertQuery = "INSERT INTO " + dataTable + " VALUES(?, ?, ?)";
		try {
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
			int relationID = -1;
			// Subtracting one lets the loop increment first, so the first resource gets exactly
			// the fetched id. With next id 20 and three resources, the rows get 20, 21 and 22.
			relationID = MyFields.getIncrementedID("RELATIONID", dataTable) - 1;
			int deleteCounter = 1;
			for (int i = 0; i < resIdArr.length; i++) {
				deletePs.setInt(deleteCounter, Integer.parseInt(resIdArr[i]));
				relationID++;
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, Integer.parseInt(resIdArr[i].trim()));
				insertPs.setInt(3, valueID);
				insertPs.addBatch();
				deleteCounter++;
			}
			// The value id binds to the placeholder after the last resource id, matching the
			// query's order: the IN list first, then VALUEID.
			deletePs.setInt(deleteCounter, valueID);
			AMConnectionPool.executeUpdateStmt(deletePs);
			// The replayed statement is rebuilt as plain SQL, with the id list passed through
			// AMSecurityUtil.getLongArrayasString.
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM " + dataTable + " WHERE RESOURCEID IN (" + AMSecurityUtil.getLongArrayasString(resIDs) + ") AND VALUEID = " + valueID);
			AMConnectionPool.executeBatch(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::blukAssignAllMonitorsLabelField::Something went wrong::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closePreparedStatement(deletePs);
		}
	}

	/**
	 * Keyed by field rather than by value, unlike the label version. It deletes every list row for
	 * these resources and this field, whatever its value, then inserts the new value for each
	 * resource. The value is parsed inside the loop, so a non-numeric value is caught and logged
	 * before any statement runs.
	 */
	public static void bulkAssignAllMonitorsListField(String[] resIdArr, SingleMyField field) {
		String resids = String.join(",", resIdArr);
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		String dataTable = FieldMETA.LIST.getTableName();
		int fieldID = field.getFieldid();
		String deleteQuery = "DELETE FROM " + dataTable + " WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdArr.length) + " AND FIELDID = ? ";
		// Positional insert; the bound order assumes the columns RELATIONID, RESOURCEID, FIELDID
		// and VALUEID.
		String insertQuery = "INSERT INTO " + dataTable + " VALUES(?, ?, ?, ?)";
		try {
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
			int relationID = -1;
			relationID = MyFields.getIncrementedID("RELATIONID", dataTable) - 1;
			int deletePsCounter = 1;
			for (int i = 0; i < resIdArr.length; i++) {
				relationID++;
				deletePs.setInt(deletePsCounter, Integer.parseInt(resIdArr[i]));
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, Integer.parseInt(resIdArr[i].trim()));
				insertPs.setInt(3, fieldID);
				insertPs.setInt(4, Integer.parseInt(field.getValue()));
				insertPs.addBatch();
				deletePsCounter++;
			}
			deletePs.setInt(deletePsCounter, fieldID);
			AMConnectionPool.executeUpdateStmt(deletePs);
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM " + dataTable + " WHERE RESOURCEID IN (" + AMSecurityUtil.getLongArrayasString(resids) + ") AND FIELDID = " + fieldID);
			AMConnectionPool.executeBatch(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::bulkAssignAllMonitorsListField::Something went wrong::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closePreparedStatement(deletePs);
		}
	}

	/**
	 * Assigns an entity value id (a user or a location) to many resources in field.getDataTable(),
	 * tagging each row with entityDataTable. For the user table, existing rows are not deleted and
	 * resources that already have this user are skipped, so a resource can hold several users. For
	 * other entity tables, the resource's existing rows for that table are deleted first, so only
	 * the new assignment remains.
	 */
	public static void bulkAssignAllMonitorsEntityField(String[] resIdArr, SingleMyField field, String entityDataTable) throws Exception {

		String dataTable = field.getDataTable();
		String fieldValue = field.getValue();
		String resids = String.join(",", resIdArr);
		PreparedStatement insertPs = null;
		PreparedStatement deletePs = null;
		String deleteQuery = "DELETE FROM " + dataTable + " WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdArr.length) + " and DATATABLE='" + entityDataTable + "'";
		String insertQuery = "INSERT INTO " + dataTable + " VALUES(?, ?, ?, ?)";

		try {
			deletePs = AMConnectionPool.getPreparedStatement(deleteQuery);
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			// RELATIONIDs come from the AM_MYFIELDS_ENTITYDATA sequence. A skipped resource still
			// uses up an id, because the increment comes before the check.
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA") - 1;
			for (int i = 0; i < resIdArr.length; i++) {
				relationID++;
				int resourceID = Integer.parseInt(resIdArr[i].trim());
				int valueID = Integer.parseInt(fieldValue);
				if (!"AM_UserPasswordTable".equals(entityDataTable) || !isUserOwnerFieldAlreadyAssigned(resourceID, valueID)) {
					deletePs.setInt(i + 1, resourceID);
					insertPs.setInt(1, relationID);
					insertPs.setInt(2, resourceID);
					insertPs.setString(3, entityDataTable);
					insertPs.setInt(4, valueID);
					insertPs.addBatch();
				}
			}
			if (!"AM_UserPasswordTable".equals(entityDataTable)) {
				AMConnectionPool.executeUpdateStmt(deletePs);
				EnterpriseUtil.addUpdateQueryToFile("delete from " + dataTable + " where RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resids) + ") and DATATABLE='" + entityDataTable + "'");
			}
			AMConnectionPool.executeBatch(insertPs);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::bulkAssignAllMonitorsEntityField::Something went wrong::" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closePreparedStatement(deletePs);
		}
	}

	/**
	 * True when the resource already has a user row with this value id; false when it has none or
	 * the query fails.
	 */
	public static boolean isUserOwnerFieldAlreadyAssigned(int resourceID, int valueID) {
		PreparedStatement entitySelectPs = null;
		ResultSet entityRs = null;
		try {
			String query = "SELECT RESOURCEID FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID = ? AND DATATABLE = 'AM_UserPasswordTable' AND VALUEID = ? ";
			entitySelectPs = AMConnectionPool.getPreparedStatement(query);
			entitySelectPs.setInt(1, resourceID);
			entitySelectPs.setInt(2, valueID);
			entityRs = AMConnectionPool.executeQuery(entitySelectPs);
			if (entityRs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldUtil::isUserOwnerFieldAlreadyAssigned::Something went wrong::" + e.getMessage());

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(entityRs, entitySelectPs);
		}
		return false;
	}

	/**
	 * Converts every stored value of one field between encoded and plain form in place. It reads
	 * the field's data table, value column and data type from metadata and checks the names with
	 * AMSecurityUtil. It then runs one UPDATE setting the column to the encode expression of
	 * itself (isPii true) or the decode expression (false). Each call applies the expression to
	 * the current contents again, so two calls with the same flag transform the values twice.
	 */
	public static void updatePIIValues(boolean isPii, int fieldId) {
		PreparedStatement tableNamePS = null;
		ResultSet tableNameRS = null;
		String aliasname = null;
		String datatable = null;
		String dataType = null;
		try {
			String query = "select ALIASNAME,DATATABLE,DATATYPE from AM_MYFIELDS_METADATA where FIELDID=?";
			tableNamePS = AMConnectionPool.getPreparedStatement(query);
			tableNamePS.setInt(1, fieldId);
			tableNameRS = AMConnectionPool.executeQuery(tableNamePS);
			if (tableNameRS.next()) {
				aliasname = AMSecurityUtil.matchColumnNamePattern(tableNameRS.getString("ALIASNAME"));
				datatable = AMSecurityUtil.matchTableNamePattern(tableNameRS.getString("DATATABLE"));
				dataType = tableNameRS.getString("DATATYPE");
			}
			StringBuilder updateQry = new StringBuilder("update ");
			updateQry.append(datatable).append(" set ").append(aliasname).append(" = ");
			String columnValue = isPii ? DBQueryUtil.encode(aliasname, Constants.ENCODEKEY, null, true, dataType) : DBQueryUtil.decodeToString(aliasname, dataType);
			String updateQuery = updateQry.append(columnValue).append(" WHERE FIELDID = ? ").toString();
			// The lookup statement is closed and the variables set to null before reuse, so the
			// finally block closes only the update statement.
			AMConnectionPool.closeResultSetandPrepStmt(tableNameRS, tableNamePS);
			tableNameRS = null;
			tableNamePS = null;
			tableNamePS = AMConnectionPool.getPreparedStatement(updateQuery);
			tableNamePS.setInt(1, fieldId);
			tableNamePS.executeUpdate();
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(tableNameRS, tableNamePS);
		}
	}

	/**
	 * Rewrites one text row's value, encoded in SQL. The value binds to the placeholder inside the
	 * encode expression, and the relation id to the last placeholder.
	 */
	public static void updatePIIValue(Long relationid, String fieldValue) {
		PreparedStatement ps = null;
		try {
			String dataType = getDataTypeForTextFields();
			String encodeValueQuery = DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, dataType);
			String query = "update AM_MYFIELDS_TEXTDATA set VALUE = " + encodeValueQuery + " where RELATIONID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			DBQueryUtil.setNString(ps, 1, fieldValue);
			ps.setLong(2, relationid);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MyFieldUtil :: updatePIIValue :: Unknown exception occurred : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Accepts only "true" or "false" in any letter case; null, empty or any other text such as
	 * "yes" gives false.
	 */
	public static boolean isValidPIIBooleanString(String isPII) {
		boolean isValid = false;
		try {
			if (StringUtils.isNotEmpty(isPII) && ("true".equalsIgnoreCase(isPII) || "false".equalsIgnoreCase(isPII))) {
				isValid = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Returns the cached type when it is set. Otherwise returns NVARCHAR on MSSQL and TEXT on
	 * other databases, or TEXT if the database check throws. The result is not stored here; only
	 * the static block stores it.
	 */
	public static String getDataTypeForTextFields() {
		if (StringUtils.isNotEmpty(dataType)) {
			return dataType;
		}
		String datatype = "TEXT";
		try {
			if (DBQueryUtil.isMssql()) {
				datatype = "NVARCHAR";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datatype;
	}

	/**
	 * Checks the "value" parameter only when "columnname" is DISPLAYNAME. The value must be one or
	 * more letters, digits, dots, hyphens, underscores or spaces: "Disk usage-1" passes and
	 * "Disk/usage" fails. Any other column name passes, and any exception makes the request
	 * invalid.
	 */
	public static boolean validateFieldMetadata(HttpServletRequest request) {
		boolean isValid = true;
		try {
			String metadatatype = request.getParameter("columnname");
			if (FIELDNAME_COLUMNNAME.equals(metadatatype)) {
				String datavalue = request.getParameter("value");
				if (!SecurityUtil.isValidPattern(datavalue, "^[\\p{L}\\p{N}\\.\\-\\_\\ ]+$")) {
					isValid = false;
				}
			}
		} catch (Exception e) {
			isValid = false;
			e.printStackTrace();
			AMLog.debug("CustomFieldsPrivilegeHandler :: validateFieldMetadata :: Exception has occurred : " + e.getMessage());
		}
		return isValid;
	}

	/**
	 * Builds a map for each requested field type, from field id to a map of that field's metadata;
	 * list and label fields also get a "values" list with one entry per template value. Results
	 * are keyed by the FIELDTYPE read from each row. When showMappedFields is false, each field
	 * and value carries an isMapped flag telling whether any data row uses it. When it is true,
	 * getQuery's inner join keeps only used fields and no flag is added. typeIds is changed in
	 * place.
	 */
	public static Map<Integer, HashMap<String, HashMap>> getMetaDetails(ArrayList<Integer> typeIds, boolean showMappedFields) {
		ResultSet rs = null;
		Map<Integer, HashMap<String, HashMap>> toReturn = new HashMap<Integer, HashMap<String, HashMap>>();
		boolean isBothTextExist = false;
		// When both text types are requested, LARGE_TEXT is removed from the caller's list and the
		// TEXT query fetches both types at once; each row still lands under its own FIELDTYPE key.
		if (typeIds.contains(FieldMETA.TEXT.getTypeId()) && (typeIds.contains(FieldMETA.LARGE_TEXT.getTypeId()))) {
			isBothTextExist = true;
			typeIds.remove(Integer.valueOf(FieldMETA.LARGE_TEXT.getTypeId()));
		}

		for (int i = 0; i < typeIds.size(); i++) {
			String qry = getQuery(typeIds.get(i), isBothTextExist, showMappedFields);
			AMLog.debug("MyFieldUtil::getMetaDetails::Query to get the custom field type " + typeIds.get(i) + " data is ::" + qry);
			if (qry == null || qry.trim().isEmpty()) {
				continue;
			}
			try {
				rs = AMConnectionPool.executeQueryStmt(qry);
				HashMap metaData = null;
				ArrayList<HashMap> valueList = null;
				HashMap metadetails = null;

				while (rs.next()) {
					int fieldTypeId = rs.getInt("FIELDTYPE");
					String fieldId = rs.getString("FIELDID");

					// Reusing the type's map lets rows accumulate across queries, and for text
					// across both types, under one key.
					if (toReturn.containsKey(fieldTypeId)) {
						metadetails = toReturn.get(fieldTypeId);
					} else {
						metadetails = new HashMap<String, HashMap>();
					}

					// Text rows rebuild the field entry from scratch, so when a field id appears
					// on several rows, the last row's isMapped flag is kept.
					if ((fieldTypeId != FieldMETA.LIST.getTypeId()) && (fieldTypeId != FieldMETA.LABEL.getTypeId())) {
						metaData = new HashMap();
						metaData.put("fieldid", rs.getString("FIELDID"));
						metaData.put("displayname", rs.getString("DISPLAYNAME"));
						metaData.put("description", rs.getString("DESCRIPTION"));
						metaData.put("enabled", rs.getString("ENABLED"));
						metaData.put("ispii", rs.getString("ISPII"));
						if (!showMappedFields) {
							if (rs.getString("MAPPEDCOLUMN") != null) {
								metaData.put("isMapped", "true");
							} else {
								metaData.put("isMapped", "false");
							}
						}
					} else {
						// List and label rows repeat once per template value, so the field entry
						// is created the first time the field appears and then extended with more
						// values.
						if (metadetails.containsKey(fieldId)) {
							metaData = (HashMap) metadetails.get(fieldId);
						} else {
							metaData = new HashMap();
							metaData.put("fieldid", rs.getString("FIELDID"));
							metaData.put("displayname", rs.getString("DISPLAYNAME"));
							metaData.put("description", rs.getString("DESCRIPTION"));
							metaData.put("enabled", rs.getString("ENABLED"));
							metaData.put("ispii", rs.getString("ISPII"));
							if (!showMappedFields) {
								metaData.put("isMapped", "false");
							}
						}
						if (metaData.containsKey("values")) {
							valueList = (ArrayList<HashMap>) metaData.get("values");
						} else {
							valueList = new ArrayList<HashMap>();
						}

						HashMap valueData = new HashMap();
						valueData.put("valueid", rs.getString("VALUEID"));
						valueData.put("value", rs.getString("VALUE"));
						if (!showMappedFields) {
							if (rs.getString("MAPPEDCOLUMN") != null) {
								valueData.put("isMapped", "true");
								// One mapped value marks the whole field as mapped, and a later
								// unmapped value does not reset it.
								metaData.put("isMapped", "true");
							} else {
								valueData.put("isMapped", "false");
							}
						}
						valueList.add(valueData);
						metaData.put("values", valueList);
					}
					metadetails.put(fieldId, metaData);
					toReturn.put(fieldTypeId, metadetails);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Builds the metadata query for one type. Label and list fields join template values to the
	 * data table on VALUEID; text fields join metadata to the text table on FIELDID. LEFT JOIN
	 * keeps unused fields with a null MAPPEDCOLUMN, while JOIN (when showMappedFields is true)
	 * keeps only used ones. DISTINCT collapses the duplicate rows that arise when many resources
	 * use the same field or value.
	 */
	private static String getQuery(int typeId, boolean isBothTextExist, boolean showMappedFields) {
		String dataTableName = null;
		String mappedColumn = null;
		StringBuilder query = null;
		String joinType = "LEFT JOIN";
		if (showMappedFields) {
			joinType = "JOIN";
		}
		// typeId must be a FieldMETA id; any other value leaves meta null and throws
		// NullPointerException on the next line.
		FieldMETA meta = fieldsMeta.get(typeId);
		dataTableName = meta.getTableName();
		mappedColumn = meta.getMappedColumn();
		if ((typeId == FieldMETA.LABEL.getTypeId()) || (typeId == FieldMETA.LIST.getTypeId())) {
			query = new StringBuilder(
					"SELECT distinct(l." + mappedColumn + ") as MAPPEDCOLUMN,m.FIELDID, m.FIELDTYPE, DISPLAYNAME, DESCRIPTION,ENABLED,ISPII,t.VALUEID,t.VALUE FROM AM_MYFIELDS_METADATA m LEFT JOIN AM_MYFIELDS_TEMPLATEDATA t ON m.FIELDID=t.FIELDID "
							+ joinType + " " + dataTableName + " l on t.VALUEID=l." + mappedColumn + " where m.FIELDTYPE in (" + typeId + ")  ORDER by m.FIELDID");
		} else if ((typeId == FieldMETA.TEXT.getTypeId()) || (typeId == FieldMETA.LARGE_TEXT.getTypeId())) {
			if (isBothTextExist == true) {
				query = new StringBuilder(
						"SELECT distinct(l." + mappedColumn + ") as MAPPEDCOLUMN,m.FIELDID, m.FIELDTYPE, DISPLAYNAME, DESCRIPTION,ENABLED,ISPII,t.VALUEID,t.VALUE FROM AM_MYFIELDS_METADATA m LEFT JOIN AM_MYFIELDS_TEMPLATEDATA t ON m.FIELDID=t.FIELDID "
								+ joinType + " " + dataTableName + " l on m.FIELDID=l." + mappedColumn + " where m.FIELDTYPE in (" + FieldMETA.TEXT.getTypeId() + ","
								+ FieldMETA.LARGE_TEXT.getTypeId() + ") ORDER BY m.FIELDID");
			} else {
				query = new StringBuilder(
						"SELECT distinct(l." + mappedColumn + ") as MAPPEDCOLUMN,m.FIELDID, m.FIELDTYPE, DISPLAYNAME, DESCRIPTION,ENABLED,ISPII,t.VALUEID,t.VALUE FROM AM_MYFIELDS_METADATA m LEFT JOIN AM_MYFIELDS_TEMPLATEDATA t ON m.FIELDID=t.FIELDID "
								+ joinType + " " + dataTableName + " l on m.FIELDID=l." + mappedColumn + " where m.FIELDTYPE in (" + typeId + ") ORDER BY m.FIELDID");
			}
		}
		return query.toString();
	}

	/**
	 * Lists every location with its address columns decoded in SQL by DBQueryUtil.decodeToString,
	 * ordered by name. The join to entity data rows tagged with the location table supplies
	 * isMapped when showMappedFields is false; when it is true, the inner join keeps only assigned
	 * locations. DISTINCT collapses the repeated rows produced when a location is assigned to
	 * several resources.
	 */
	public static ArrayList getLocationDetails(boolean showMappedFields) {
		ResultSet rs = null;
		ArrayList locdetails = new ArrayList();
		String dataTableName = MyFields.EntityFieldMeta.LOCATION.getDataTable();
		String metaTableName = MyFields.EntityFieldMeta.LOCATION.getTableName();
		String mappedColumn = MyFields.EntityFieldMeta.LOCATION.getMappedColumn();
		String joinType = "LEFT JOIN";
		if (showMappedFields) {
			joinType = "JOIN";
		}
		StringBuilder query = new StringBuilder("SELECT distinct(LOCATIONID), LOCATION_NAME,");
		query.append(DBQueryUtil.decodeToString("LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_CITY")).append(" AS LOCATION_CITY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_STATE")).append(" AS LOCATION_STATE, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_COUNTRY")).append(" LOCATION_COUNTRY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_POSTALCODE"));
		query.append("AS LOCATION_POSTALCODE, e." + mappedColumn + " from " + metaTableName + " l " + joinType + " " + dataTableName + " e on l.LOCATIONID=e." + mappedColumn
				+ " and e.DATATABLE='" + metaTableName + "' ");
		query.append(" ORDER BY LOCATION_NAME");
		AMLog.debug("MyFieldUtil::getLocationDetails::query to get location details ::" + query.toString());
		try {
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				HashMap locMetaData = new HashMap();
				locMetaData.put("locationId", rs.getString("LOCATIONID"));
				locMetaData.put("locationName", rs.getString("LOCATION_NAME"));
				locMetaData.put("locationFloor", rs.getString("LOCATION_FLOOR"));
				locMetaData.put("locationBuilding", rs.getString("LOCATION_BUILDING"));
				locMetaData.put("locationCity", rs.getString("LOCATION_CITY"));
				locMetaData.put("locationState", rs.getString("LOCATION_STATE"));
				locMetaData.put("locationCountry", rs.getString("LOCATION_COUNTRY"));
				locMetaData.put("locationPostalCode", rs.getString("LOCATION_POSTALCODE"));

				if (!showMappedFields) {
					if (StringUtils.isNotBlank(rs.getString(mappedColumn))) {
						locMetaData.put("isMapped", "true");
					} else {
						locMetaData.put("isMapped", "false");
					}
				}

				locdetails.add(locMetaData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return locdetails;
	}

	/**
	 * Lists users with their group as the role, ordered by group name. Email and user id are
	 * included only when requestUserName has an admin role. isMapped is computed as for locations.
	 */
	public static ArrayList getUserDetails(String requestUserName, boolean showMappedFields) {
		ResultSet rs = null;
		ArrayList userDetails = new ArrayList();
		boolean isAdminUser = DBUtil.isAdminRole(requestUserName);
		try {
			String dataTableName = MyFields.EntityFieldMeta.USER.getDataTable();
			String metaTableName = MyFields.EntityFieldMeta.USER.getTableName();
			String mappedColumn = MyFields.EntityFieldMeta.USER.getMappedColumn();
			String joinType = "LEFT JOIN";
			if (showMappedFields) {
				joinType = "JOIN";
			}
			StringBuilder query = new StringBuilder(
					"select distinct(USERID),AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,RESTRICTEDADMIN,d." + mappedColumn + " from AM_UserGroupTable join AM_UserPasswordTable on AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME "
							+ joinType + " " + dataTableName + " d on AM_UserPasswordTable.USERID=d." + mappedColumn + " and d.DATATABLE='" + metaTableName + "' ORDER BY GROUPNAME");

			AMLog.debug("MyFieldUtil::getUserDetails::query to get user details ::" + query.toString());
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			// Ordering by GROUPNAME puts ADMIN and ENTERPRISEADMIN rows before USERS rows, so an
			// admin's name is already in this list by the time that admin's USERS row is read.
			ArrayList<String> adminUsers = new ArrayList<>();
			while (rs.next()) {
				HashMap<String, String> toReturn = new HashMap<>();
				if ("ADMIN".equals(rs.getString("ROLE")) || "ENTERPRISEADMIN".equals(rs.getString("ROLE"))) {
					adminUsers.add(rs.getString("USERNAME"));
				}
				// Admin users also listed under the USERS group are reported only once, with their admin role
				if (!adminUsers.contains(rs.getString("USERNAME")) || (adminUsers.contains(rs.getString("USERNAME")) && !"USERS".equals(rs.getString("ROLE")))) {
					toReturn.put("username", rs.getString("USERNAME"));
					toReturn.put("role", rs.getString("ROLE"));
					if (isAdminUser) {
						// A null or blank email is reported as "".
						toReturn.put("emailid", rs.getString("EMAILID") != null && !"".equals(rs.getString("EMAILID").trim()) ? rs.getString("EMAILID") : "");
						toReturn.put("userid", rs.getString("USERID"));
					}
					if (!showMappedFields) {
						if (StringUtils.isNotBlank(rs.getString(mappedColumn))) {
							toReturn.put("isMapped", "true");
						} else {
							toReturn.put("isMapped", "false");
						}
					}
					userDetails.add(toReturn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return userDetails;
	}
}
