/*
 * Runs one sync pass over announcement records. It reads the form data and turns each record into
 * Properties keyed by record id, then compares each record's modified time with the time the
 * database holds. Eligible records with a newer time are converted by
 * InProdAdNotificationTask.downloadImageOrText and then inserted or updated. Each record that is
 * not skipped then has its display criteria checked against product details. Database ids that no
 * processed record matched are deleted, and unless the pass is disabled up front, the stored
 * announcement properties are reloaded at the end. getInstance hands out one shared instance.
 */
package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InProdAdNotifier {
	private static InProdAdNotifier notifier = null;
	
	InProdAdNotificationUtil util = null;
	InProdAdNotificationDBUtil inProdAdDbUtil = null;

	private InProdAdNotifier() {
		util 			= InProdAdNotificationUtil.getInstance();
		inProdAdDbUtil 	= InProdAdNotificationDBUtil.getInstance();
	}

	public synchronized static InProdAdNotifier getInstance() {
		if (notifier == null) {
			notifier 		= new InProdAdNotifier();
		}
		return notifier;
	}

	public void getInProdAdNotificationsFromCreator() {
		// The pass is skipped when the isDataPrePopulationStart system property is true, or when a
		// loginSlider global config exists and is false; a missing loginSlider does not disable
		// it. Returning here also skips the reload in the finally block.
		if (Boolean.getBoolean("isDataPrePopulationStart") 
			|| (DBUtil.hasGlobalConfigValue("loginSlider") && !DBUtil.getGlobalConfigValueasBoolean("loginSlider"))) {
			AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: In-product Announcements disabled.");
			return;
		}
		try {
			boolean isInternalCheckQA	= DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.internalcheck");
			boolean isAddToDB			= false;
			boolean isConditionsMatched	= Boolean.TRUE;
			JSONObject inputJSON 		= readInputFromCreator();
			if (inputJSON != null) {
				Map<Long, Properties> propsMap 			= getRequiredPropertiesFromCreator(inputJSON);
				// Maps record id to stored modified time. Ids are removed as records are
				// processed, so the ones left over are the ones to delete.
				Map<Long, Long> dbPropsMap 				= inProdAdDbUtil.getAllExistingModifiedTime();
				
				if (propsMap.isEmpty()) {
					AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: No ad found from Creator.");
				} else {
					Iterator<Long> it						= propsMap.keySet().iterator();
					while(it.hasNext()) {
						Long creatorId 						= it.next();
						Properties creatorProps				= propsMap.get(creatorId);
						
						long lastModifiedTimeInCreator		= util.getTimeInMillis((String)creatorProps.get("ModifiedTime"));
						// A new id is compared against 0, so any positive modified time triggers a
						// download. Example: DB 1000 and fetched 2000 lead to an update; with
						// equal times there is no download, but the criteria are still checked
						// below.
						boolean isNewEntry					= dbPropsMap.containsKey(creatorId) ? Boolean.FALSE : Boolean.TRUE ;
						long lastModifiedTimeInDB 			= isNewEntry ? 0 : dbPropsMap.get(creatorId);
						boolean isInternalEntry				= "Yes".equals(creatorProps.get("internalEntry")) ? Boolean.TRUE : Boolean.FALSE;
						// With the internal-check flag on, every record is eligible; with it off,
						// only records whose Internal_purpose is not "Yes" are eligible.
						isAddToDB							= isInternalCheckQA ? isInternalCheckQA : !isInternalEntry;
						AMLog.info("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: isAddToDB="+isAddToDB+" for "+creatorProps);
						
						
						if (isAddToDB && (lastModifiedTimeInCreator > lastModifiedTimeInDB)) {
							
							// Modified time in creator is newer than value stored in DB, needs to download the image.
							
							Properties downloadSuccessProps 	= InProdAdNotificationTask.getInstance().downloadImageOrText(creatorProps);
							if (downloadSuccessProps.isEmpty()) {
								AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: icould not download image for creatorProps: "+creatorProps);
								// The continue skips the criteria update and the removal below, so
								// an id already in the DB stays in dbPropsMap and is passed to
								// deleteOtherExistingAds.
								continue;
							}
							
							if (isNewEntry) {
								AMLog.debug(
										"InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: NewEntry found "
												+ creatorId);
								inProdAdDbUtil.addInProdAdDetailsInDB(downloadSuccessProps);
								
							} else {
								// Entry found in DB and modifiedTime has to be updated.
								AMLog.debug(
										"InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: IUpdating db entry for creatorId "
												+ creatorId);
								inProdAdDbUtil.updateInProdAdDetailsInDB(downloadSuccessProps);
							}
						}
						// Runs for every record that did not hit the continue, including
						// ineligible and unchanged ones, so the show state follows the current
						// criteria on each pass.
						isConditionsMatched		= checkIfCriteriaMatches((String)creatorProps.get("criteria"));
						inProdAdDbUtil.updateReadyToShowAds(creatorId,isConditionsMatched,creatorProps);
						dbPropsMap.remove(creatorId);
					}
				}

				// Whatever is left in the DB map is no longer present in Creator
				inProdAdDbUtil.deleteOtherExistingAds(new ArrayList<>(dbPropsMap.keySet()));
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			// Runs even when an exception ends the pass partway through, so the stored
			// announcement properties are always reloaded.
			inProdAdDbUtil.loadInProdAnnouncementProps();
		}
		AMLog.info("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: Task Completed.");
	}
	public JSONObject readInputFromCreator() throws Exception{
		// A null result makes the caller skip the whole sync, including deletion.
		JSONObject inputJSON=util.readFormJSON(null, "APPLICATIONSMANAGER");
		return inputJSON;
	}

	/**
	 * Every condition must pass. The loop stops at the first failure and returns true only after
	 * the last condition passes. An empty condition array, a missing field, or malformed or
	 * missing criteria yields false.
	 */
	public boolean checkIfCriteriaMatches(String criteria) {

		try {
			JSONObject criteriaObj = new JSONObject(criteria);
			JSONArray conditionArray=(JSONArray)criteriaObj.get("condition");
			for(int i=0;i<conditionArray.length();i++) {
				JSONObject conditionObj = (JSONObject)conditionArray.get(i);
				String conditionKey 	= (String) conditionObj.get("key"); 
				String conditionValue	= (String) conditionObj.get("values"); 
				String comparator		= (String) conditionObj.get("comparator"); 
				String queriedValue 	= InProdAdDetailsFetcher.getInstance().fetchProductDetails(conditionKey,conditionValue);
				String keyDataType 		= util.getConditionDataType(conditionKey);
				// Without a declared type, an all-digit queried value such as "42" is compared as
				// Long, while "4.2" or "" falls back to String.
				String conditionDataType= "notDefined".equals(keyDataType) ? (queriedValue.matches("[0-9]+") ? "Long" : "String"):keyDataType;
				boolean isConditionSuccess = false;
				// Values that contain && or || go to the compound evaluator; plain values are
				// compared directly.
				if(!(conditionValue.contains("&&") || conditionValue.contains("||"))) {
					isConditionSuccess = util.isConditionMatched(comparator, conditionDataType, conditionValue, queriedValue);
				}else {
					isConditionSuccess = util.checkBooleanCondition(comparator, conditionDataType, conditionValue, queriedValue);
				}
				if(!isConditionSuccess) {
					AMLog.info("InProdAdNotifier :: checkIfCriteriaMatches() :: Condition failed for: " + conditionKey);
					break;
				}
				if(i==conditionArray.length()-1) {
					return Boolean.TRUE;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}
	/**
	 * On a parse error the exception is logged and rethrown, so the caller never receives a
	 * partial map.
	 */
	public Map<Long, Properties> getRequiredPropertiesFromCreator(JSONObject inputJSON) throws Exception{
		Map<Long, Properties> returnMap= new HashMap<>();
		try {
			JSONArray jsonArray = (JSONArray)inputJSON.get("data");
			if(jsonArray != null && jsonArray.length() > 0) {
				int length = jsonArray.length();
				for(int i=0;i< length;i++) {
					Properties requiredProps	= new Properties();
					JSONObject jsonObj 			= (JSONObject) jsonArray.get(i);
					// Each record must carry ID, Ad_type, Ad_image, Url, Ad_text, Start_time,
					// End_time, Country and the four localized fields. getString and get throw on
					// a missing key, which abandons the whole map.
					Long creatorIDfromCreator 	= Long.valueOf(jsonObj.getString("ID"));
					requiredProps.put("ModifiedTime" , jsonObj.get("Modified_Time"));
					requiredProps.put("internalEntry" , jsonObj.get("Internal_purpose"));					
					requiredProps.put("creatorID" , creatorIDfromCreator);
					requiredProps.put("criteria" , jsonObj.get("Criteria"));
					requiredProps.put("adType" , jsonObj.getString("Ad_type"));
					requiredProps.put("adImage" , jsonObj.getString("Ad_image"));
					requiredProps.put("hyperLink" , jsonObj.getString("Url"));
					requiredProps.put("AdText" , jsonObj.getString("Ad_text"));
					requiredProps.put("startTime" , jsonObj.getString("Start_time"));
					requiredProps.put("endTime" , jsonObj.getString("End_time"));
					// A missing Ad_Property becomes an empty string, so downloadImageOrText always
					// copies an AD_PROPERTY value.
					requiredProps.put("Ad_Property" , jsonObj.has("Ad_Property") ? jsonObj.getString("Ad_Property") : "");

					List<String> countriesList = new ArrayList<>();
					JSONArray countriesArray 	= (JSONArray) jsonObj.get("Country");
					for(int j=0;j< countriesArray.length();j++) {
						countriesList.add(countriesArray.getString(j));
					}
					// Example: ["IN","US"] is stored as "IN,US"; an empty array gives an empty
					// string.
					requiredProps.put("Country" , (countriesList.size() > 0 ? StringUtils.join(countriesList, ","): ""));
					
					// Localized fields are stored only when non-empty, so the null checks in
					// downloadImageOrText decide whether a translation is used.
					if(!util.isEmpty(jsonObj.getString("Chinese_Url"))) {
						requiredProps.put("ChineseUrl" , jsonObj.getString("Chinese_Url"));
					}
					if(!util.isEmpty(jsonObj.getString("Japanese_Url"))) {
						requiredProps.put("JapaneseUrl" , jsonObj.getString("Japanese_Url"));
					}
					if(!util.isEmpty(jsonObj.getString("Chinese_Text"))) {
						requiredProps.put("ChineseText" , jsonObj.getString("Chinese_Text"));
					}
					if(!util.isEmpty(jsonObj.getString("Japanese_Text"))) {
						requiredProps.put("JapaneseText" , jsonObj.getString("Japanese_Text"));
					}
					
					// A repeated ID replaces the earlier record in the map.
					returnMap.put(creatorIDfromCreator, requiredProps);
				}
			}
			AMLog.info("InProdAdNotifier :: getRequiredPropertiesFromCreator() :: JSONObject fetched from creator is :"+returnMap);
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("InProdAdNotifier :: getRequiredPropertiesFromCreator() :: Error occured converting JSONObject into Map"+ex.getMessage());
			throw ex;
		}
		return returnMap;
	}
}
