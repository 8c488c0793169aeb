/*
 * Keeps the latest error code per resource and attribute group in AM_ATTRIBUTE_ERROR_RESPONSE, and
 * keeps the group definitions (attribute ids under a resource type and mode) in
 * AM_ATTRIBUTE_GROUP_MAPPER. getGroupId looks up the single group matching an attribute list,
 * checkAttributeIdInDbSameAsListPassed brings a known group's stored attributes in line with the
 * list, and insertOrUpdateInAmAttributeErrorResponseTable records the error code for that group.
 * Reconciliation is throttled through the static groupValidationMap, which every instance shares.
 * The database methods catch their storage and SQL exceptions, print and log them, and return
 * normally, so callers get no failure signal. getAllErrorAttributeGroups dumps all group
 * definitions to JSON and to a file under conf.
 */
package com.adventnet.appmanager.errorframework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorMessageDbUtil{

	/**
	 * Sentinel meaning no single group matched in getGroupId; getErrorMessageCode also returns it,
	 * cast to int -1, when no code row exists.
	 */
	public static final Long NO_DATA_AVAILABLE = -1L;

	public static final String INSERT_IN_AMATTRIBUTE_ERROR_RESPONSE_QRY = "INSERT INTO AM_ATTRIBUTE_ERROR_RESPONSE(GROUPID,RESOURCEID,ERROR_CODE,COLLECTION_TIME) VALUES(?,?,?,?)";

	public static final String DELETE_RECORD_IN_AMATTRIBUTE_ERROR_RESPONSE = "DELETE FROM AM_ATTRIBUTE_ERROR_RESPONSE WHERE RESOURCEID = ?";

	public static final String UPDATE_IN_AMATTRIBUTE_ERROR_RESPONSE_QRY = "UPDATE AM_ATTRIBUTE_ERROR_RESPONSE SET ERROR_CODE=?,COLLECTION_TIME=? WHERE GROUPID=? AND RESOURCEID=?";

	public static final String GET_AM_ATTRIBUTE_ERROR_RESPONSE_QRY = "SELECT * FROM AM_ATTRIBUTE_ERROR_RESPONSE WHERE GROUPID=? AND RESOURCEID=?";

	public static final String INSERT_IN_ATTRIBUTE_GROUP_MAPPER_QRY = "INSERT INTO AM_ATTRIBUTE_GROUP_MAPPER(ATTRIBUTEID,GROUPID,RESOURCETYPE,MODE) VALUES (?,?,?,?)";

	public static final String GET_ERROR_MESSAGE_CODE = "SELECT ERROR_CODE FROM AM_ATTRIBUTE_ERROR_RESPONSE WHERE RESOURCEID=? AND GROUPID=?";

	public static final String GET_ATTRIBUTE_IDS_IN_DB = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTE_GROUP_MAPPER WHERE GROUPID = ? AND RESOURCETYPE = ? AND MODE = ?";

	public static final String GET_ALL_AM_ATTRIBUTE_GROUP_MAPPER_RECORDS = "SELECT * FROM AM_ATTRIBUTE_GROUP_MAPPER ORDER BY GROUPID";

	/**
	 * Key is a group id. false means the group was seen once but not yet reconciled, and true
	 * means it has been reconciled. Entries are only ever added, so each group is reconciled at
	 * most once while this class stays loaded.
	 */
	private static HashMap<Long,Boolean> groupValidationMap = new HashMap<Long,Boolean>();

	/**
	 * This method will insert or update data to AM_ATTRIBUTE_ERROR_RESPONSE table
	 * @param errorCode
	 * @param resourceId
	 * @param groupId
	 * @param dcTime
	 */
	public void insertOrUpdateInAmAttributeErrorResponseTable(Long errorCode,long resourceId,long groupId,long dcTime){

		PreparedStatement ps = null; 
		ResultSet rs = null;
		try {
			// The row for this group and resource is looked up first, so repeated collections for
			// the same pair overwrite the code and time rather than adding rows.
			ps = AMConnectionPool.getPreparedStatement(GET_AM_ATTRIBUTE_ERROR_RESPONSE_QRY);
			ps.setLong(1,groupId);
			ps.setLong(2,resourceId);
			rs = ps.executeQuery();
			if(rs.next()){
				updateEntryInAmAttributeErrorResponseTable(errorCode, resourceId, groupId,dcTime);
			}else{
				insertInAmAttributeErrorResponseTable(groupId,resourceId,errorCode,dcTime); 
			}
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: isEntryPresentInErrorResponseTable :: Exception occured "
					+ "while getting count from AM_ATTRIBUTE_ERROR_RESPONSE table" +e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * The parameter order here (group, resource, code, time) differs from
	 * insertOrUpdateInAmAttributeErrorResponseTable, which passes the error code first. Because
	 * setLong unboxes the Long arguments, a null throws NullPointerException before the insert.
	 */
	public void insertInAmAttributeErrorResponseTable(Long groupId,Long resourceId,Long errorMessageCode,Long dcTime){
		PreparedStatement ps = null;
		
		try {
			ps = AMConnectionPool.getPreparedStatement(INSERT_IN_AMATTRIBUTE_ERROR_RESPONSE_QRY);
			ps.setLong(1,groupId);
			ps.setLong(2,resourceId);
			ps.setLong(3, errorMessageCode);
			ps.setLong(4, dcTime);
			ps.executeUpdate();
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: insertIntoErrorResponseTable :: "
					+ "Exception occured while inserting into AM_ATTRIBUTE_ERROR_RESPONSE table :: "+e.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Removes this resource's error rows for every group at once.
	 */
	public void deleteRecordInAttributeErrorResponseTable(long resourceId){
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(DELETE_RECORD_IN_AMATTRIBUTE_ERROR_RESPONSE);
			ps.setString(1,String.valueOf(resourceId));
			ps.executeUpdate();
		}catch(NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: deleteRecordInAttributeErrorResponseTable :: Exception occured while deleting in "
					+ "AM_ATTRIBUTE_ERROR_RESPONSE table :: "+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method will update an entry in AM_ATTRIBUTE_ERROR_RESPONSE
	 * @param errorMessage
	 * @param resourceId
	 * @param groupId
	 * @param dcTime
	 */
	public void updateEntryInAmAttributeErrorResponseTable(Long errorMessage,long resourceId,long groupId,long dcTime){
		PreparedStatement ps = null;
		try {
			// The error code and time fill the SET placeholders, and the group and resource fill
			// the WHERE placeholders, in that bind order.
			ps = AMConnectionPool.getPreparedStatement(UPDATE_IN_AMATTRIBUTE_ERROR_RESPONSE_QRY);
			ps.setLong(1,errorMessage);
			ps.setLong(2,dcTime);
			ps.setLong(3,groupId);
			ps.setLong(4,resourceId);
			ps.executeUpdate();
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: updateEntryInErrorResponseTable :: "
					+ "Exception occured while updating in AM_ATTRIBUTE_ERROR_RESPONSE table :: "+e.getMessage());

		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This method will add the given attribute to group mappings to AM_ATTRIBUTE_GROUP_MAPPER table
	 * @param attributeGroupMapperObjects - List<AttributeGroupMapperObject>
	 */
	public void insertIntoAttributeGroupMapperTable(List<AttributeGroupMapperObject>attributeGroupMapperObjects){

		PreparedStatement ps = null; 
		try {
			// One prepared statement is reused and all mappings are sent in a single batch. An
			// empty list executes an empty batch and inserts nothing.
			ps = AMConnectionPool.getPreparedStatement(INSERT_IN_ATTRIBUTE_GROUP_MAPPER_QRY);
			for(AttributeGroupMapperObject attributeGroupMapperObject : attributeGroupMapperObjects){
				ps.setLong(1, attributeGroupMapperObject.getAttributeId());
				ps.setLong(2,attributeGroupMapperObject.getGroupId());
				ps.setString(3, attributeGroupMapperObject.getResourceType());
				ps.setString(4, attributeGroupMapperObject.getMode());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.clearBatch();
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: insertIntoAttributeGroupMapperTable :: "
					+ "Exception occured while getting count from AM_ATTRIBUTE_GROUP_MAPPER table",e);
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void deleteRecordInAmAttributeGroupMapper(String resourceType,String mode,long groupId,List<Long> attributeIdsList){
		PreparedStatement ps = null;
		// Parameters 1 to 3 are the group, type and mode. The attribute ids of the IN list follow
		// from index 4, so two ids bind to indexes 4 and 5.
		String query = "DELETE FROM AM_ATTRIBUTE_GROUP_MAPPER WHERE "
				+ "GROUPID=? AND RESOURCETYPE=? AND MODE=? AND ATTRIBUTEID "+DBQueryUtil.getInPreparedStmt(attributeIdsList.size());
		try {
		ps = AMConnectionPool.getPreparedStatement(query);
		ps.setLong(1,groupId);
		ps.setString(2, resourceType);
		ps.setString(3, mode);
		int paramIndex = 4;
		for(Long attributeId : attributeIdsList) {
			ps.setLong(paramIndex++, attributeId);
		}
		ps.executeUpdate();
		}catch(NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: deleteRecordInAttributeErrorResponseTable :: Exception occured while deleting in "
					+ "AM_ATTRIBUTE_ERROR_RESPONSE table :: "+e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}		
	}
	
	/**
	 * This method check the attribute id's under a group in db same as attributeids as list passed as args
	 * if attributes are not same : have to delete or update the attributes associated under a group id
	 * @param groupId
	 * @param attributeIds
	 * @param resourceType
	 * @param mode
	 * @throws ErrorApiException
	 */
	public void checkAttributeIdInDbSameAsListPassed(Long groupId,List<Long> attributeIds,String resourceType,String mode)throws ErrorApiException{
		//feature : to avoid update operation every time when a data is collected
		if(groupValidationMap.containsKey(groupId)) {
			// The first call for a group only records false (the else branch), so comparison
			// against the database happens on the second call. For example, the calls for group 10
			// go: first call stores false; second call compares, writes changes and stores true;
			// later calls do nothing.
			Boolean isValidated = groupValidationMap.get(groupId);
			if(!isValidated) {
				// This reads the stored attribute ids for this group, resource type and mode. On a
				// database error the list comes back empty, so every passed id would be treated as
				// an addition.
				List<Long> attributeIdsInTable = getAttributesIdAssociatedUnderGroupId(groupId, resourceType, mode);
				//Add if new element is added Remove if element is removed
				HashMap<String,List<Long>> resultMap = compareAttributes(attributeIds, attributeIdsInTable);
				AMLog.debug("resultMap : "+resultMap);
				// When NO_DIFF is absent, both ADD and REMOVE are present, and one of them may be
				// empty.
				if(!resultMap.containsKey("NO_DIFF")) {
					List<Long> elementsToAdd = resultMap.get("ADD");
					List<Long> elementsToRemove = resultMap.get("REMOVE");
					if(elementsToAdd.size() > 0) {
						List<AttributeGroupMapperObject> attributeGroupMapperObjectList = new ArrayList<>();
						for(Long element : elementsToAdd) {
							AttributeGroupMapperObject attributeGroupMapperObject = new AttributeGroupMapperObject();
							attributeGroupMapperObject.setMode(mode);
							attributeGroupMapperObject.setResourceType(resourceType);
							attributeGroupMapperObject.setGroupId(groupId);
							attributeGroupMapperObject.setAttributeId(element);
							attributeGroupMapperObjectList.add(attributeGroupMapperObject);
						}
						insertIntoAttributeGroupMapperTable(attributeGroupMapperObjectList);
					}
					if(elementsToRemove.size() > 0) {
						deleteRecordInAmAttributeGroupMapper(resourceType, mode, groupId, elementsToRemove);
					}
				}
				// The group is marked validated even when no difference was found, so the database
				// read is not repeated for it.
				groupValidationMap.put(groupId, true);
			}
		}else {
			// First sighting of this group only marks it, with no database access.
			groupValidationMap.put(groupId, false);
		}
	}
	
	private List<Long> getAttributesIdAssociatedUnderGroupId(long groupId,String resourceType,String mode){
		List<Long> attributeIds = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(GET_ATTRIBUTE_IDS_IN_DB);
			ps.setLong(1, groupId);
			ps.setString(2, resourceType);
			ps.setString(3, mode);
			rs = ps.executeQuery();
			while(rs.next()) {
				attributeIds.add(rs.getLong(1));
			}
			AMLog.debug("getAttributesIdAssociatedUnderGroupId :: attributeIds :: "+attributeIds);
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("ErrorMessageDbUtil :: isEntryPresentInErrorResponseTable :: Exception occured "
					+ "while getting count from AM_ATTRIBUTE_ERROR_RESPONSE table" +e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attributeIds;
	}
	
	/**
	 * ADD holds the ids passed in but not stored, and REMOVE holds the stored ids not passed in.
	 * For example, passed [1,2,3] against stored [2,3,4] gives ADD [1] and REMOVE [4]. When both
	 * are empty, only NO_DIFF is set, mapped to an empty list.
	 */
	private static HashMap<String,List<Long>> compareAttributes(List<Long> list1, List<Long> list2) {
		HashMap<String,List<Long>> toReturn = new HashMap<>();
		List<Long> difference = findDifference(list1, list2);
		List<Long> difference1 = findDifference(list2, list1);
		if (difference.size() == 0 && (difference1.size()) == 0) {
			toReturn.put("NO_DIFF", difference);
		} else {
			AMLog.debug("List elements differ ");
			toReturn.put("ADD", difference);
			toReturn.put("REMOVE", difference1);
		} 
		return toReturn;
	}

	private static <T> List<T> findDifference(List<T> first, List<T> second) {
		// The copy leaves the caller's list unchanged. removeAll drops every element equal to one
		// in second, so duplicates not in second remain: [5,5,6] minus [6] gives [5,5].
		List<T> diff = new ArrayList<>(first);
		diff.removeAll(second);
		return diff;
	}


	/**
	 * This method returns group id for the particular attributes selected
	 * @param attributeIds
	 * @param resourceType
	 * @param mode
	 * @return the group id, or NO_DATA_AVAILABLE if none or more than one group matches
	 * @throws ErrorApiException 
	 */
	public Long getGroupId(List<Long>attributeIds,String resourceType, String mode) throws ErrorApiException {
		Long grpId = NO_DATA_AVAILABLE;
		List<Long> grpIds = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		int paramIndex = 3;//1-Resource type, 2-Mode,another for loops iterates it
		int count = 0;
		// IN matches groups holding any one of the ids, not all of them. For example, passed [1,2]
		// with group 10 holding [1,2] and group 11 holding [2,7] returns both groups, so both are
		// deleted and -1 comes back, and the caller then builds a fresh group.
		String query = "SELECT DISTINCT GROUPID FROM AM_ATTRIBUTE_GROUP_MAPPER "
				+ "WHERE RESOURCETYPE=? AND MODE=?  AND ATTRIBUTEID "+DBQueryUtil.getInPreparedStmt(attributeIds.size());
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, mode);
			for(Long i:attributeIds){
				ps.setLong(paramIndex++, i);
			}
			rs = ps.executeQuery();
			while(rs.next()){
				// grpId ends as the last row read, which matters only when exactly one row exists.
				grpId = rs.getLong(1);
				grpIds.add(grpId);
				count++;
			}
			/**
			 * count > 1 means group ids are partial with attributes selected
			 * these groups and related entries have to be deleted
			 * else return the group id and later updation/deletion of rows shoud be performed
			 * 
			 */
			if(count <= 1){
				// With zero rows, grpId is still NO_DATA_AVAILABLE. With one row, it is that
				// group's id.
				return grpId;
			}
			else{
				// Only mapper rows for this type and mode are deleted. Error-response rows that
				// carry these group ids stay in AM_ATTRIBUTE_ERROR_RESPONSE.
				deleteByGroupId(grpIds,resourceType,mode);
				return NO_DATA_AVAILABLE;
			}
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("Error while getting group id from db :: "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}			
		// This is reached only after a caught exception, and returns whatever was read before it
		// or -1.
		return grpId;
	}

	public int getErrorMessageCode(long resourceid, long groupid) {
		// The double cast unboxes the Long and narrows it, giving -1 as the value returned when no
		// row exists or the query fails.
		int errorMsgCode = (int)(long)NO_DATA_AVAILABLE;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(GET_ERROR_MESSAGE_CODE);
			ps.setLong(1, resourceid);
			ps.setLong(2,groupid);
			rs = ps.executeQuery();
			if(rs.next()){
				// Only the first matching row's code is used.
				errorMsgCode = rs.getInt(1);
			}
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("Error while getting error message code from db :: "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return errorMsgCode;
	}

	public  void deleteByGroupId(List<Long>groupIds,String resourceType,String mode) throws ErrorApiException{
		PreparedStatement ps = null;
		int paramIndex = 3;//1-Resource type, 2-Mode,another for loops iterates it
		String query = "DELETE FROM AM_ATTRIBUTE_GROUP_MAPPER WHERE RESOURCETYPE=? "
				+ "AND MODE=? AND GROUPID "+DBQueryUtil.getInPreparedStmt(groupIds.size());
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1,resourceType);
			ps.setString(2,mode);
			for(Long i:groupIds){
				ps.setLong(paramIndex++, i);
			}
			ps.executeUpdate();
			AMLog.debug("Inside deleteByGroupId : groupIds deleted : "+groupIds);
		} catch (NmsStorageException | SQLException | UserTransactionException e) {
			e.printStackTrace();
			AMLog.debug("Error while deleting group ids from db :: "+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}			
	}


	/**
	 * Builds an object keyed by group id string, each value holding ResourceType, Mode and an
	 * AttributeIds array. Rows come ordered by GROUPID, so each group's attributes are appended as
	 * the database returns them.
	 */
	public JSONObject getAllErrorAttributeGroups() {
		JSONObject jsonObj = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(GET_ALL_AM_ATTRIBUTE_GROUP_MAPPER_RECORDS);
			rs = ps.executeQuery();

			while(rs.next()) {
				Long groupId = rs.getLong("GROUPID");
				String groupIdStr = String.valueOf(groupId);
				Long attributeId = rs.getLong("ATTRIBUTEID");
				String mode = rs.getString("MODE");
				String resourceType = rs.getString("RESOURCETYPE");

				// The first row seen for a group creates its entry, so the type and mode shown are
				// taken from that row only.
				JSONObject attrObj = jsonObj.optJSONObject(groupIdStr, null);
				if(attrObj == null){
					attrObj = new JSONObject();
					attrObj.put("ResourceType", resourceType);
					attrObj.put("Mode", mode);
					jsonObj.put(groupIdStr, attrObj);
				}

				JSONArray attrListArr = attrObj.optJSONArray("AttributeIds", null);
				if(attrListArr == null){
					attrListArr = new JSONArray();
					attrObj.put("AttributeIds", attrListArr);
				}
				attrListArr.put(attributeId);

				AMLog.debug("Json Object for every loop :: "+attrObj);
			} 
		} catch (NmsStorageException | UserTransactionException | SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// The file is written even after a query failure, in which case it receives whatever was
		// built so far, possibly an empty object.
		writeToJsonFile(jsonObj);
		return jsonObj;
	}

	private void writeToJsonFile(JSONObject list){

		// The path is resolved from the process working directory, and FileWriter replaces any
		// existing file. A write error is only printed, so getAllErrorAttributeGroups still
		// returns its object.
		String path=System.getProperty("user.dir")+File.separator+"conf"+File.separator+"AttributeErrorGroups.json";
		try (FileWriter file = new FileWriter(path)) {
			file.write(list.toString());
			file.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
