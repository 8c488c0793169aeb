/*
 * Saves custom field values for monitors (one field on one resource, or values across many
 * resources) and reads grouped field definitions. Single saves branch on field type to the list or
 * text handlers in MyFieldUtil. Bulk saves decode a "column$value" request parameter, resolve the
 * target data table through MyFields.customCondition, and route to label, list or entity storage.
 * The per-resource bulk path prepares six statements, queues a delete before each insert, runs
 * every batch at the end, and closes all statements in finally. Bulk errors are printed and become
 * a false return rather than being thrown.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MyFieldService {

	/**
	 * Loads the field definition and dispatches on its type. Types that are neither list nor text
	 * are ignored. Any failure is logged and swallowed, so callers cannot tell it from success;
	 * this includes a null value for a list field or a non-numeric list value.
	 */
	public static void saveSingleField(int resourceID, int fieldID,
			String fieldValue) {
		try {
			SingleMyField myField = MyFieldUtil.getMyField(fieldID);
			int fieldType = myField.getFieldType();
			if (MyFieldUtil.isListTypeField(fieldType)) {
				fieldValue = fieldValue.trim();
				// For list fields the trimmed value "-" means remove the resource's assignment.
				// Any other value is parsed as the chosen option's value ID, so " 5 " selects
				// value ID 5.
				if ("-".equals(fieldValue)) {
					MyFieldUtil.unAssignListField(resourceID, myField);

				} else {
					myField.setValueid(Integer.parseInt(fieldValue));
					MyFieldUtil.saveListField(resourceID, myField);
				}
			} else if (MyFieldUtil.isTextTypeField(fieldType)) {
				// Text fields store the submitted string untrimmed.
				myField.setValue(fieldValue);
				MyFieldUtil.saveTextField(resourceID, myField);
			} 
			}catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("MyFieldService::saveSingleField::Error::"+e.getMessage());
		}

	}

	public static void saveFields(Map<Integer, String> fieldDetails,
			int resourceID) {
		MyFieldUtil.saveFields(fieldDetails, resourceID);
	}

	/**
	 * Applies the one value in "fieldValbulkassign" to every resource in resIdArr. Returns true
	 * even when no branch below matches and nothing is written. It returns false only on an
	 * exception, such as a missing parameter.
	 */
	public static boolean bulkAssignAllMonitors(HttpServletRequest request,
			String[] resIdArr) {
		try {
			String customFieldValue = request.getParameter("fieldValbulkassign");
			String customCol = null;
			String columnValue = null;
			// The value is split at the first '$', so "col$ 42" gives customCol "col" and, after
			// the trim below, columnValue "42". Without a '$', both stay null, fieldID and
			// fieldType stay -1, and customCondition is called with nulls.
			if(customFieldValue.contains("$")){
				customCol = customFieldValue.substring(0, customFieldValue.indexOf('$'));
				columnValue = customFieldValue.substring(customFieldValue.indexOf('$')+1);
			}
			int fieldType = -1;
			int fieldID = -1;
			if (columnValue != null) {
				columnValue = columnValue.trim();
				// The value ID is the key for everything else: the field ID is looked up from it,
				// and the type is looked up from that field ID.
				fieldID = MyFieldUtil.getFieldIDByValueID(Integer.parseInt(columnValue));
				fieldType = MyFieldUtil.getFieldType(fieldID);
			}
			HashMap<String,String> customCondition = MyFields.customCondition(customCol, columnValue,null,true);
			String dataTable = customCondition.get("groupTable");
			// A list field whose condition does not name the entity table is redirected to the
			// list type's own table.
			if(fieldType == MyFieldUtil.FieldMETA.LIST.getTypeId()&&!dataTable.equals("AM_MYFIELDS_ENTITYDATA") ){
			    dataTable = MyFieldUtil.FieldMETA.LIST.getTableName();
			}
			String entityDataTable = customCondition.get("fieldsDataTable");
			List<String> customFieldDataTable = new ArrayList<String>(Arrays.asList(MyFields.customFieldDataTables));
			SingleMyField myField = new SingleMyField();
			myField.setFieldid(fieldID);
			myField.setFieldType(fieldType);
			myField.setValue(columnValue);
			myField.setDataTable(dataTable);
			// Writes happen only when the data table is one of MyFields.customFieldDataTables or
			// the entity table, and the entity data table is empty or also listed. Otherwise
			// nothing is written.
			if(customFieldDataTable.contains(dataTable)||"AM_MYFIELDS_ENTITYDATA".equals(dataTable)){
				if(entityDataTable == null ||entityDataTable.isEmpty()||customFieldDataTable.contains(entityDataTable)){
					// Label and list fields go to their own bulk helpers. Every other type, and
					// any field whose table is the entity table, goes through the entity helper
					// together with entityDataTable.
					if((fieldType==MyFieldUtil.FieldMETA.LABEL.getTypeId()||fieldType==MyFieldUtil.FieldMETA.LIST.getTypeId())&&!dataTable.equals("AM_MYFIELDS_ENTITYDATA")){
						if(fieldType==MyFieldUtil.FieldMETA.LIST.getTypeId()){
							MyFieldUtil.bulkAssignAllMonitorsListField(resIdArr,
									myField);
						}else{
							MyFieldUtil.bulkAssignAllMonitorsLabelField(resIdArr,myField);
						}
					}else{
						MyFieldUtil.bulkAssignAllMonitorsEntityField(resIdArr,
								myField,entityDataTable);
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Assigns a possibly different value to each resource, read from two parameters per resource.
	 * "fieldVal<id>" holds "column$valueID" and "<id>" holds text ending in "$fieldID". A resource
	 * missing either parameter, or a '$' in it, is skipped.
	 */
	public static boolean bulkAssignIndividualMonitors(String residArr[],
			HttpServletRequest request) {
		PreparedStatement labelPs = null;
		PreparedStatement entityPs=null;
		PreparedStatement listPs=null;
		PreparedStatement deleteLabelPs = null;
		PreparedStatement deleteListPs = null;
		PreparedStatement deleteEntityPs = null;
		String customFieldValue = null;
		String columnName = "";
		String columnValue = null;
		String dataTable = null;
		String entityTable = null;
		try {
			// Each counter starts one below what getIncrementedID returns and is incremented
			// before each use. If it returns 10, the first label row gets RELATIONID 10 and the
			// second gets 11.
			int labelRelationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LABELDATA") - 1;
			int entityId = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA") - 1;
			int listRelationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LISTDATA") - 1;
				String labelQuery = "INSERT INTO AM_MYFIELDS_LABELDATA VALUES(?, ?, ?)";
				labelPs = AMConnectionPool.getPreparedStatement(labelQuery);

				String entityQuery = "INSERT INTO AM_MYFIELDS_ENTITYDATA VALUES(?,?,?,?)";
				entityPs = AMConnectionPool.getPreparedStatement(entityQuery);

				String listQuery = "INSERT INTO AM_MYFIELDS_LISTDATA VALUES(?, ?, ?, ?)";
				listPs = AMConnectionPool.getPreparedStatement(listQuery);
				
				String deleteLabelQuery = "DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID = ? AND VALUEID = ? ";
				deleteLabelPs = AMConnectionPool.getPreparedStatement(deleteLabelQuery);
				
				String deleteListQuery = "DELETE FROM AM_MYFIELDS_LISTDATA WHERE RESOURCEID = ? AND FIELDID = ? ";
				deleteListPs = AMConnectionPool.getPreparedStatement(deleteListQuery);
				
				String deleteEntityQuery = "DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID = ? AND DATATABLE = ?";
				deleteEntityPs = AMConnectionPool.getPreparedStatement(deleteEntityQuery);
			
			for (int i = 0; i < residArr.length; i++) {
				// A non-numeric resource ID throws here, so the method returns false before any
				// batch has run.
				int resourceid = Integer.parseInt( residArr[i].trim());
				customFieldValue = request.getParameter("fieldVal" +	resourceid);
				if (customFieldValue != null&& customFieldValue.contains("$")) {
					columnName = customFieldValue.substring(0,customFieldValue.indexOf('$'));
					columnValue = customFieldValue.substring(customFieldValue.indexOf('$')+1);
					// A column part that fails the table/alias pattern throws and aborts the whole
					// call. Since batches only run after the loop, nothing queued so far is
					// executed.
					if(!SecurityUtil.isValidPattern(columnName, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)){
						throw new Exception("The column value is not valid::"+columnName);
					}
					String temp = request.getParameter(String.valueOf(resourceid));
  					if(temp != null&& temp.contains("$")){
  						int fieldID = Integer.parseInt(temp.substring(temp.indexOf("$")+1).trim());
  						HashMap<String,String> customFieldCondition = MyFields.customCondition(columnName,columnValue,null,true,fieldID);
  						// An empty condition map means the column was not recognised. Only this
  						// resource is skipped and the loop continues.
  						if(customFieldCondition.isEmpty()){
  							AMLog.debug("Bulk Assign Custom Fields: Invalid Column name:"+columnName);
  						}else{
  							dataTable = customFieldCondition.get("groupTable");
  							entityTable = customFieldCondition.get("fieldsDataTable");
  							int valueID = Integer.parseInt(columnValue.trim());
  							// Label deletes match on resource and value ID, so only the same label
  							// is replaced. List deletes match on resource and field ID, so the
  							// resource's earlier option for that field is removed. Every delete is
  							// also passed to EnterpriseUtil.addUpdateQueryToFile with its
  							// parameter types.
  							if(dataTable.equals("AM_MYFIELDS_LABELDATA")){
  								labelRelationID++;
  								deleteLabelPs.setInt(1, resourceid);
  								deleteLabelPs.setInt(2, valueID);
  								deleteLabelPs.addBatch();
  								EnterpriseUtil.addUpdateQueryToFile(deleteLabelQuery, new String[]{String.valueOf(resourceid),columnValue.trim()}, new String[]{"int","int"});
  								labelPs.setInt(1, labelRelationID);
  								labelPs.setInt(2, resourceid);
  								labelPs.setInt(3, valueID);
  								labelPs.addBatch();
  							}else if(dataTable.equals("AM_MYFIELDS_LISTDATA")){
  								listRelationID++;
  								deleteListPs.setInt(1, resourceid);
  								deleteListPs.setInt(2, fieldID);
  								deleteListPs.addBatch();
  								EnterpriseUtil.addUpdateQueryToFile(deleteListQuery, new String[]{String.valueOf(resourceid),String.valueOf(fieldID)}, new String[]{"int","int"});
  								listPs.setInt(1, listRelationID);
  								listPs.setInt(2, resourceid);
  								listPs.setInt(3, fieldID);
  								listPs.setInt(4, valueID);
  								listPs.addBatch();
  							}else{
  								if(!SecurityUtil.isValidPattern(dataTable, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)){
  									AMLog.debug("MyFieldService::bulkAssignIndividualMonitors::Invalid table name::"+dataTable);
  		  							throw new Exception("The datatable value is not valid::"+dataTable);
  		  						}
  								// For the user table no delete is queued. When
  								// isUserOwnerFieldAlreadyAssigned reports true, the resource is
  								// skipped entirely; otherwise a row is added next to the existing
  								// ones. For every other entity table, all of the resource's rows
  								// for that table are deleted first.
  								if("AM_UserPasswordTable".equals(entityTable))
  								{
  								    if(MyFieldUtil.isUserOwnerFieldAlreadyAssigned(resourceid,valueID))
  								    {
  								        continue;
  								    }
  								}
  								else
  								{
  								    deleteEntityPs.setInt(1, resourceid);
  		  							deleteEntityPs.setString(2, entityTable);
  		  							deleteEntityPs.addBatch();
  		  							EnterpriseUtil.addUpdateQueryToFile(deleteEntityQuery, new String[]{String.valueOf(resourceid),entityTable}, new String[]{"int","string"});
  								
  								}
  								entityId++;
  								entityPs.setInt(1, entityId);
  								entityPs.setInt(2, resourceid);
  								entityPs.setString(3, entityTable);
  								entityPs.setInt(4, valueID);	
  								entityPs.addBatch();
						}
  						}	
  					}
				}
				
			}
				
				// Each delete batch runs before its insert batch, so old rows are removed before
				// new ones with the same keys are added. A failing batch throws out of
				// executeBatch, which skips the later batches and makes the method return false.
				executeBatch(deleteListPs);
				executeBatch(listPs);
				executeBatch(deleteLabelPs);
				executeBatch(labelPs);
				executeBatch(deleteEntityPs);
				executeBatch(entityPs);
		
			return true;
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(labelPs);
			AMConnectionPool.closePreparedStatement(listPs);
			AMConnectionPool.closePreparedStatement(entityPs);
			AMConnectionPool.closePreparedStatement(deleteLabelPs);
			AMConnectionPool.closePreparedStatement(deleteListPs);
			AMConnectionPool.closePreparedStatement(deleteEntityPs);
		}
	}
	/**
	 * Runs the batch only if the statement exists. Failures are printed and rethrown, so later
	 * batches do not run and the caller returns false.
	 */
	private static void executeBatch(PreparedStatement ps){
		try{
			if(ps!=null){
				AMConnectionPool.executeBatch(ps);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// Collects field details grouped by lower-case type name.
	// LOCATION and USER are fetched separately; other types go through the field meta.
	public static Map getCustomFields(ArrayList<String> fieldTypes,
			String userName, boolean showMappedFields) {
		// Keys are "location", "user", and the lower-cased type names. A requested type that
		// produces no meta details gets no key.
		Map<String, ArrayList> fieldData = new HashMap<String, ArrayList>();
		ArrayList<Integer> typeIds = new ArrayList<Integer>();
		boolean isLocationExist = false;
		boolean isUserExist = false;
		for (int i = 0; i < fieldTypes.size(); i++) {
			if (fieldTypes.get(i).equals("LOCATION")) {
				isLocationExist = true;
			} else if (fieldTypes.get(i).equals("USER")) {
				isUserExist = true;
			} else {
				// Names unknown to FieldMETA (getTypeId returns -1) are dropped without notice.
				int type = MyFieldUtil.FieldMETA.getTypeId(fieldTypes.get(i));
				if (type != -1) {
					typeIds.add(type);
				}
			}
		}
		
		if (isLocationExist) {
			fieldData.put("location", MyFieldUtil.getLocationDetails(showMappedFields));
		}
		if (isUserExist) {
			fieldData.put("user", MyFieldUtil.getUserDetails(userName,showMappedFields));
		}
		
		AMLog.debug("MyFieldService::getCustomFields::typeIds::"+typeIds.toString());
		
		// For each type ID returned, the inner map's keys are discarded. Its detail maps become a
		// list in the map's iteration order, stored under the lower-cased name that
		// FieldMETA.getTypeName gives for the ID.
		if (typeIds.size() > 0) {
			Map<Integer, HashMap<String, HashMap>> data = MyFieldUtil.getMetaDetails(typeIds,showMappedFields);
			for (Integer typeId : data.keySet()) {
				HashMap<String, HashMap> details = data.get(typeId);
				ArrayList dataMap = new ArrayList();
				for (String key : details.keySet()) {
					HashMap metadetails = details.get(key);
					dataMap.add(metadetails);
				}
				fieldData.put(MyFieldUtil.FieldMETA.getTypeName(typeId).toLowerCase(), dataMap);
			}
		}


		return fieldData;
	}
}
