/*
 * Reads and writes the rows of the TPICustomFields table for one profile, turning each row into a
 * TPIRequestCustomFields and back again; all database work goes through the DB handler of the
 * TPIService passed to each method. The two update methods replace a profile's fields: they first
 * delete every row with that PROFILEID, then insert one row per incoming field, from either model
 * objects or JSON. updateCustomFieldDetails brings the stored FIELDLABEL and FIELDTYPE in line
 * with a fresh field list and deletes stored IDs absent from it. Every failure is logged and
 * rethrown as a TPIException with code 7030, so callers see one exception type whatever broke.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* This class is used to interact with the DataBase for TPICustomFields
*/
public class TPICustomFieldsDao  {

	/**
	 * Private so that instances come only from getInstance.
	 */
	private TPICustomFieldsDao() {

	}

	/**
	 * Shared instance, created lazily by getInstance; the class keeps no other state, so each call
	 * works only on its arguments.
	 */
	private static TPICustomFieldsDao handle = null;

	public static TPICustomFieldsDao getInstance() {

		// The null check runs before the lock; the first call that finds handle null creates the
		// instance, and later calls return the stored one.
		if (handle == null) {

			synchronized (TPICustomFieldsDao.class) {
				handle = new TPICustomFieldsDao();

			}
		}

		return handle;
	}

	/**
	 * Returns an empty list, not null, when the query gives null or no rows; rows come back in the
	 * order the DB handler returns them.
	 */
	public TPIModelList<TPIRequestCustomFields> getSelectedCustomFields(String profileId, TPIService tpiServiceObj) throws TPIException {
		TPIModelList<TPIRequestCustomFields> selectedCustomFieldsList = new TPIModelList<>();
		try {
			TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields starts | profileId : " + profileId);
			Map<String, Object> criteria = new HashMap<>();
			// A null or non-numeric profileId makes parseLong throw, which the catch below turns
			// into a TPIException.
			criteria.put("PROFILEID", Long.parseLong(profileId));
			List<Map<String, Object>> queryResult = tpiServiceObj.getDBHandler().queryRecordWithCriteria("TPICustomFields", criteria, tpiServiceObj);
			if ((queryResult != null) && (!queryResult.isEmpty())) {
				for (Map<String, Object> entry : queryResult) {
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields loop starts | profileId : " + profileId);
					TPIRequestCustomFields customField = new TPIRequestCustomFields();
					customField.setRowId((Long) entry.get("ID"));
					customField.setElement((String) entry.get("FIELDKEY"));
					customField.setSysId((String) entry.get("FIELDID"));
					customField.setColumnLabel((String) entry.get("FIELDLABEL"));
					customField.setValue((String) entry.get("FIELDVALUE"));
					customField.setInternalType((String) entry.get("FIELDTYPE"));
					
					// A null or false CREATE column leaves setCreate uncalled, so the field keeps
					// whatever default TPIRequestCustomFields gives it; the same holds for UPDATE,
					// CLOSE and REOPEN below.
					if(entry.get("CREATE") != null) {
						if((Boolean)entry.get("CREATE")) {
							customField.setCreate(true);
						}
					}
					if(entry.get("UPDATE") != null) {
						if((Boolean)entry.get("UPDATE")) {
							customField.setUpdate(true);
						}
					}
					if(entry.get("CLOSE") != null) {
						if((Boolean)entry.get("CLOSE")) {
							customField.setClose(true);
						}
					}
					if(entry.get("REOPEN") != null) {
						if((Boolean)entry.get("REOPEN")) {
							customField.setReopen(true);
						}
					}
					// Both a missing value and an empty string are skipped here and for VALUETYPE,
					// so the model keeps its default instead of receiving "".
					if(entry.get("APIPARAM_KEYFORMAT") != null) {
						if(!(entry.get("APIPARAM_KEYFORMAT").toString()).equalsIgnoreCase("")) {
							customField.setApiRequestJsonFormatExpression((String)entry.get("APIPARAM_KEYFORMAT"));
						}
					}
					if(entry.get("VALUETYPE") != null) {
						if(!(entry.get("VALUETYPE").toString()).equalsIgnoreCase("")) {
							customField.setValueType((String)entry.get("VALUETYPE"));
						}
					}
					selectedCustomFieldsList.add(customField);
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields ID : " + customField.getRowId());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields FIELDKEY : " + customField.getElement());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields FIELDID : " + customField.getSysId());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields FIELDLABEL : " + customField.getColumnLabel());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields FIELDVALUE : " + customField.getValue());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields FIELDTYPE : " + customField.getInternalType());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields CREATE : " + customField.getCreate());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields UPDATE : " + customField.getUpdate());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields CLOSE : " + customField.getClose());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields REOPEN : " + customField.getReopen());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields APIPARAM_KEYFORMAT : " + customField.getApiRequestJsonFormatExpression());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields VALUETYPE : " + customField.getValueType());
					TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields loop ends | profileId : " + profileId);
				}
			}
			TPIConstants.getDebugLogger().log("CITInternal $$$ TPICustomFieldsDao getSelectedCustomFields ends | profileId : " + profileId);
			return selectedCustomFieldsList;

		} catch (Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getSelectedCustomFields " + exp.getMessage());
			// Parse errors, cast errors on the row values and DB failures all end here; the
			// original message is only logged, and callers receive the fixed code 7030.
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), 7030);
		}

	}

	/**
	 * A null or empty profileId makes this a silent no-op: nothing is deleted and nothing is
	 * inserted.
	 */
	public void updateSelectedCustomFields(String profileId, TPIModelList<TPIRequestCustomFields> selectedCustomFieldList, TPIService tpiServiceObj) throws TPIException {
		try {

			if ((profileId != null) && (!profileId.isEmpty())) {
				Map<String, Object> criteria = new HashMap<>();
				criteria.put("PROFILEID", Long.parseLong(profileId));
				// The delete runs before any row is built, so an empty list leaves the profile
				// with no stored fields, and an insert that fails after this point leaves the rows
				// deleted.
				tpiServiceObj.getDBHandler().deleteRecord("TPICustomFields", criteria, tpiServiceObj);

				List<Map<String, Object>> insertList = new ArrayList<>();
				for (TPIModelInterface citiNP : selectedCustomFieldList) {
					// Null entries are skipped; any entry that is not a TPIRequestCustomFields
					// fails the cast and surfaces as a TPIException.
					if (citiNP != null) {
						TPIRequestCustomFields customField = (TPIRequestCustomFields) citiNP;
						Map<String, Object> customFieldEntry = new HashMap<>();
						customFieldEntry.put("PROFILEID", Long.parseLong(profileId));
						customFieldEntry.put("FIELDID", customField.getSysId());
						customFieldEntry.put("FIELDLABEL", customField.getColumnLabel());
						customFieldEntry.put("FIELDKEY", customField.getElement());
						customFieldEntry.put("FIELDVALUE", customField.getValue());
						customFieldEntry.put("FIELDTYPE", customField.getInternalType());
						// PRODUCTNAME comes from the service settings here, whereas the JSON
						// variant takes it from each element's templateName; the flag,
						// APIPARAM_KEYFORMAT and VALUETYPE columns are not written by this method.
						customFieldEntry.put("PRODUCTNAME", tpiServiceObj.getTpiSettings().getProductName());
						insertList.add(customFieldEntry);
					}
				}

				// Skips the insert call entirely when every entry was null or the list was empty.
				if (!insertList.isEmpty()) {
					tpiServiceObj.getDBHandler().addRecords("TPICustomFields", insertList, tpiServiceObj);
				}
			}
		} catch (Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateSelectedCustomFields " + exp.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_update_failure"), 7030);
		}

	}

	/**
	 * Same delete-then-insert replacement as updateSelectedCustomFields, but each column is filled
	 * only when its JSON key is present and its text is non-empty. For example,
	 * {"id":"f1","selectedValue":""} yields a row with just PROFILEID and FIELDID, and FIELDVALUE
	 * is left out.
	 */
	public void updateCustomFieldsFromJSON(String profileId, JSONArray citiNPArray, TPIService tpiServiceObj) throws TPIException {
		try {

			if ((profileId != null) && (!profileId.isEmpty())) {
				Map<String, Object> criteria = new HashMap<>();
				criteria.put("PROFILEID", Long.parseLong(profileId));
				TPIConstants.getDebugLogger().log("SN | CIT : TPICustomFieldsDao updateCustomFieldsFromJSON  starts| profileID : " + profileId);
				tpiServiceObj.getDBHandler().deleteRecord("TPICustomFields", criteria, tpiServiceObj);
				
				List<Map<String, Object>> insertList = new ArrayList<>();
				// A null citiNPArray throws here and is reported as a TPIException; by then the
				// profile's rows are already deleted.
				for (int index = 0; index < citiNPArray.length(); index++) {
					JSONObject citiNP = citiNPArray.getJSONObject(index);
					if (citiNP != null) {
						Map<String, Object> customFieldEntry = new HashMap<>();
						customFieldEntry.put("PROFILEID", Long.parseLong(profileId));
						if((citiNP.has("templateName")) && (!citiNP.getString("templateName").isEmpty())) {
							customFieldEntry.put("PRODUCTNAME", citiNP.getString("templateName"));
						}
						// The id is stored as a String, as getSelectedCustomFields reads FIELDID
						// back as a String.
						if((citiNP.has("id")) && (!citiNP.getString("id").isEmpty())) {
							customFieldEntry.put("FIELDID", citiNP.getString("id"));
						}
						if((citiNP.has("displayName")) && (!citiNP.getString("displayName").isEmpty())) {
							customFieldEntry.put("FIELDLABEL", citiNP.getString("displayName"));
						}
						if((citiNP.has("key")) && (!citiNP.getString("key").isEmpty())) {
							customFieldEntry.put("FIELDKEY", citiNP.getString("key"));
						}
						if((citiNP.has("selectedValue")) && (!citiNP.getString("selectedValue").isEmpty())) {
							customFieldEntry.put("FIELDVALUE", citiNP.getString("selectedValue"));
						}
						if((citiNP.has("fieldType")) && (!citiNP.getString("fieldType").isEmpty())) {
							customFieldEntry.put("FIELDTYPE", citiNP.getString("fieldType"));
						}
						if((citiNP.has("apiParam_KeyFormat")) && (!citiNP.getString("apiParam_KeyFormat").isEmpty())) {
							customFieldEntry.put("APIPARAM_KEYFORMAT", citiNP.getString("apiParam_KeyFormat"));
						}
						if((citiNP.has("valueType")) && (!citiNP.getString("valueType").isEmpty())) {
							customFieldEntry.put("VALUETYPE", citiNP.getString("valueType"));
						}
						// The flag is tested as non-empty text first, then stored as the Boolean
						// that getBoolean returns.
						if((citiNP.has("isCreate")) && (!citiNP.getString("isCreate").isEmpty())) {
							customFieldEntry.put("CREATE", citiNP.getBoolean("isCreate"));
						}
						if((citiNP.has("isUpdate")) && (!citiNP.getString("isUpdate").isEmpty())) {
							customFieldEntry.put("UPDATE", citiNP.getBoolean("isUpdate"));
						}
						if((citiNP.has("isClose")) && (!citiNP.getString("isClose").isEmpty())) {
							customFieldEntry.put("CLOSE", citiNP.getBoolean("isClose"));
						}
						if((citiNP.has("isReopen")) && (!citiNP.getString("isReopen").isEmpty())) {
							customFieldEntry.put("REOPEN", citiNP.getBoolean("isReopen"));
						}
						insertList.add(customFieldEntry);
					}
				}

				if (!insertList.isEmpty()) {
					tpiServiceObj.getDBHandler().addRecords("TPICustomFields", insertList, tpiServiceObj);
				}
				TPIConstants.getDebugLogger().log("SN | CIT : TPICustomFieldsDao updateCustomFieldsFromJSON ends| profileID : " + profileId);
			}
		} catch (Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateSelectedCustomFields " + exp.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_update_failure"), 7030);
		}

	}
	
	/**
	 * Example: stored IDs {A, B, C} and incoming fields A and D. A gets its label and type
	 * updated, D is ignored because only stored IDs are updated and nothing is inserted, and B and
	 * C are deleted.
	 */
	public void updateCustomFieldDetails(TPIModelList<TPIRequestCustomFields> customFieldList, TPIService tpiServiceObj) throws TPIException {
		try {
			Set<String> selectedCustomFieldIds = getSelectedCustomFieldIDs(tpiServiceObj);
			
			for (TPIModelInterface citObj : customFieldList) {
				// Matching is by sysId against FIELDID only, so the update below touches every row
				// with that FIELDID, whatever its profile.
				if (selectedCustomFieldIds.contains(((TPIRequestCustomFields) citObj).getSysId())) {
					Map<String, Object> updateValues = new HashMap<>();
					updateValues.put("FIELDLABEL", ((TPIRequestCustomFields) citObj).getColumnLabel());
					updateValues.put("FIELDTYPE", ((TPIRequestCustomFields) citObj).getInternalType());
					Map<String, Object> updateValuesCriteriaMap = new HashMap<>();
					updateValuesCriteriaMap.put("FIELDID", ((TPIRequestCustomFields) citObj).getSysId());
					// The ID is removed before the update, so a second incoming field with the
					// same sysId no longer matches and is skipped; whatever is left in the set
					// afterwards holds the stored IDs that had no incoming match.
					selectedCustomFieldIds.remove(((TPIRequestCustomFields) citObj).getSysId());
					tpiServiceObj.getDBHandler().updateRecord("TPICustomFields", updateValues, updateValuesCriteriaMap, tpiServiceObj);
				}
			}

			if(!selectedCustomFieldIds.isEmpty()) {
				for(String customFieldIdToBeRemoved : selectedCustomFieldIds) {
					Map<String, Object> deleteCriteriaMap = new HashMap<>();
					// Deletion is limited to rows whose PRODUCTNAME is SERVICENOW; leftover IDs
					// stored under another product name stay in the table.
					deleteCriteriaMap.put("PRODUCTNAME", "SERVICENOW");
					deleteCriteriaMap.put("FIELDID", customFieldIdToBeRemoved);
					tpiServiceObj.getDBHandler().deleteRecord("TPICustomFields", deleteCriteriaMap, tpiServiceObj);
				}
			}

		} catch (Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateSelectedCustomFields " + exp.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_update_failure"), 7030);
		}
	}

	/**
	 * Passes an empty criteria map rather than a profile filter. Because the result is a Set, an
	 * ID stored under several profiles appears once, and a row with a null FIELDID adds null to
	 * the set.
	 */
	public Set<String> getSelectedCustomFieldIDs(TPIService tpiServiceObj) throws TPIException {
		Set<String> selectedCustomFieldListId = new HashSet<>();
		try {
			List<Map<String, Object>> queryResult = tpiServiceObj.getDBHandler().queryRecordWithCriteria("TPICustomFields", new HashMap<String, Object>(), tpiServiceObj);
			if ((queryResult != null) && (!queryResult.isEmpty())) {
				for (Map<String, Object> entry : queryResult) {
					// Null rows are skipped; a null or empty query result gives an empty set.
					if(entry != null) {
						selectedCustomFieldListId.add((String)entry.get("FIELDID"));
					}
					
				}
			}
			return selectedCustomFieldListId;

		} catch (Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateSelectedCustomFields " + exp.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_update_failure"), 7030);
		}

	}
	
}
