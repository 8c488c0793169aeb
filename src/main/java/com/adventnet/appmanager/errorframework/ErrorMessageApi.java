package com.adventnet.appmanager.errorframework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessageApi {

	private static ErrorMessageDbUtil errorMessageDbUtil = new ErrorMessageDbUtil();


	/**
	 * This method will insert grouping data into db
	 * @param resourceId - long
	 * @param errorCode - long
	 * @param resourceType - (String)
	 * @param attributeIds - (List<Long>)
	 * @param mode - (String)
	 * @param dcTime - long
	 * @throws ErrorApiException
	 */
	public static synchronized void insertIntoErrorResponseTable(long resourceId, long errorCode, String resourceType, List<Long> attributeIds, long dcTime, String mode) throws ErrorApiException{
		// For server resource types, SSH and TELNET collections share one mode, so both look up
		// and store the same group rows under "SSH".
		if(Constants.serverTypes.contains(resourceType)){
			if(mode.equalsIgnoreCase("SSH") || mode.equalsIgnoreCase("TELNET")) {
				mode = "SSH";
			}
		}
		Long groupId = errorMessageDbUtil.getGroupId(attributeIds, resourceType, mode);

		// Both sides are Long here, so this compares by reference to the -1L constant; it works
		// because getGroupId returns that same object when no single group matches.
		if(groupId == ErrorMessageDbUtil.NO_DATA_AVAILABLE) {
			// A new group is created when none or more than one group matched; in the latter case
			// getGroupId has already deleted the partial groups.
			groupId = getIncrementedGroupId();
			List<AttributeGroupMapperObject> attributeGroupMapperObjects =new ArrayList<>();
			for(Long attributeId : attributeIds){
				AttributeGroupMapperObject attributeGroupMapperObject = new AttributeGroupMapperObject(groupId, attributeId, resourceType, mode);
				attributeGroupMapperObjects.add(attributeGroupMapperObject);
			}
			errorMessageDbUtil.insertIntoAttributeGroupMapperTable(attributeGroupMapperObjects);
		}else {
			// An existing group may hold a different attribute set than this call; this reconciles
			// the stored rows, at most once per group per run.
			errorMessageDbUtil.checkAttributeIdInDbSameAsListPassed(groupId, attributeIds, resourceType, mode);
		}
		AMLog.info("Resource id :: "+resourceId+" attributeIds :: "+attributeIds+" Group Id :: "+groupId+" dcTime :: "+dcTime+" error code :: "+errorCode);
		// The error code is stored per resource and group, so each resource keeps one row per
		// attribute group.
		errorMessageDbUtil.insertOrUpdateInAmAttributeErrorResponseTable(errorCode, resourceId, groupId, dcTime);
	}


	/**
	 * Computes the next free group id. A result of 1 means the table is empty, so numbering starts
	 * at the distributed start id instead.
	 */
	private static long getIncrementedGroupId() {
		long groupIdForAttribute = DBQueryUtil.getIncrementedID("GROUPID", "AM_ATTRIBUTE_GROUP_MAPPER");
		if(groupIdForAttribute == 1){
			groupIdForAttribute = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
		}
		//To limit group ids in local server if it is acting as admin server
		if(EnterpriseUtil.isAdminServer()){
			groupIdForAttribute = DBQueryUtil.getIncrementedID("GROUPID", "AM_ATTRIBUTE_GROUP_MAPPER", "GROUPID < 10000000");
			if(groupIdForAttribute == 1){
				groupIdForAttribute = 10000;
			}
		}
		return groupIdForAttribute;
	}

	/**
	 * This method returns group id
	 * @param attributeIds - List<Long>
	 * @param resourceType
	 * @param mode
	 * @return the group id, or NO_DATA_AVAILABLE if no single group matches
	 * @throws ErrorApiException
	 */
	public Long getGroupId(List<Long>attributeIds,String resourceType, String mode) throws ErrorApiException{
		return errorMessageDbUtil.getGroupId(attributeIds,resourceType,mode);
	}

	public int getErrorMessageCode(long resourceId, long groupId) {
		return errorMessageDbUtil.getErrorMessageCode(resourceId, groupId);
	}

}
