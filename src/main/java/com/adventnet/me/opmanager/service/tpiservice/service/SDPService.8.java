package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Technician;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches lookup data from the SDP V3 API (relationships, categories, subcategories, items,
 * statuses, priorities, technicians, request templates) for the service's settings. Each list is a
 * static field rebuilt on the first page of a fetch, so all instances share it and the latest
 * fetch of a kind replaces the previous result.
 */
public class SDPService extends TPIService implements PushRelationshipData {

    private static TPIModelList<SDPCategory> categoryList;
    private static TPIModelList<SDPSubCategory> subcategoryList;
    private static TPIModelList<SDPItem> itemsList;
    private static TPIModelList<SDPStatus> statusList;
    private static TPIModelList<SDPPriority> priorityList;
    private static TPIModelList<SDPV3Technician> techniciansList;
    private static Map<String,String> relationshipList;
    public static JSONArray templatesList = null;

    @Override
    public Map<String, String> getRelationships(String parentciid) throws TPIException {
        return getAllRelationships(true, parentciid);
    }

    /**
     * Collects child relationships of parentciid one page of 50 at a time, recursing while a page
     * is full and the server reports more rows. The map key is childCiId + "_" + typeId and the
     * value is the relationship id, so a second relationship with the same child and type
     * overwrites the first.
     */
    private Map<String,String> getAllRelationships(boolean isFirstTime, String parentciid) throws TPIException {
        OpManagerResponse v3response = null;
        try{
            HashMap<String,String> successmap = new HashMap<String,String>();
            SDPListInfo listInfo = null;
            // Only the first call resets the shared map, and later pages add to it; calling with
            // false before any true call would hit a null map.
            if(isFirstTime){
                relationshipList = new HashMap<String,String>();
                listInfo = new SDPListInfo(50, 1, "", "", false);
            } else {
                // The next start index is derived from entries already held. After one full page
                // of 50, relationshipList.size() is 50, so the next page starts at 51. Duplicate
                // keys reduce the size and shift the start index back.
                listInfo = new SDPListInfo(50, 1 + relationshipList.size(), "", "", false);
            }
            v3response = SDPV3APIHandler.getRelationships(getHttpClient(), parentciid, getTpiSettings().getServerURL(), getTpiSettings().getApikey(), listInfo);
            if(v3response!=null){
                JSONObject jsonObject = new JSONObject(v3response.getContent());
                // Success is recognised only when response_status is an array whose first entry
                // reports "success"; the failure branch below expects it as a single object
                // instead.
                if(jsonObject.has("response_status") && jsonObject.get("response_status") instanceof JSONArray && jsonObject.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success") && jsonObject.has("ci_relationships")){
                    JSONArray ciRelationships = jsonObject.getJSONArray("ci_relationships");
                    for (int i = 0; i < ciRelationships.length(); i++) {
                        JSONObject relationship = ciRelationships.getJSONObject(i);
                        if(relationship.has("child_ci") && relationship.has("parent_ci") && relationship.has("type") && relationship.has("id")){
                            JSONObject childCi =  relationship.getJSONObject("child_ci");
                            String childCiId = childCi.getString("id");
                            JSONObject parentCi =  relationship.getJSONObject("parent_ci");
                            String parentId = parentCi.getString("id");
                            JSONObject type =  relationship.getJSONObject("type");
                            String typeId = type.getString("id");
                            String relationshipID = relationship.getString("id");
                            successmap.put(childCiId+"_"+typeId, relationshipID);
                        }
                    }
                    relationshipList.putAll(successmap);
                    // Counts stored map entries rather than array length, so a page with 50 rows
                    // of which some were skipped or collapsed stops the paging even if more rows
                    // exist.
                    if(successmap.size() == 50 && jsonObject.has("list_info") && jsonObject.getJSONObject("list_info").has("has_more_rows") && jsonObject.getJSONObject("list_info").getBoolean("has_more_rows")){
                        getAllRelationships(false, parentciid);
                    }
                } else if (jsonObject.has("response_status") && jsonObject.get("response_status") instanceof JSONObject && jsonObject.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) {
                    // A failed status without a messages array throws a JSONException here, which
                    // the catch below turns into a TPIException carrying that parser message.
                    String errMsg = jsonObject.has("response_status") ? jsonObject.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"):"";
                    getTpilogerr().log(Level.INFO, "SDP GET RELATIONSHIP STATUS --- ERROR : {0}", errMsg);
                    throw new TPIException(errMsg,Integer.valueOf(7020));
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including the TPIException thrown just above, ends up here and is
            // rethrown with code 7020. The original message survives only when a response was
            // received and the message is non-empty; otherwise the generic unexpected_error text
            // is used.
            getTpilogerr().log(Level.INFO, "SDP :: "+e.getMessage());
            if (v3response != null) {
                getTpilogerr().log(Level.INFO, "Response  :: "+v3response.getContent());
                if(e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                    throw new TPIException( e.getMessage() , Integer.valueOf(7020) );
                }
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        // When the response is null or matches neither status form, the map from earlier pages (or
        // an empty map) is returned without an error.
        return relationshipList;
    }

    public TPIModelList<SDPCategory> getAllCategoriesV3(String accountName,String siteName) throws TPIException{
        return getAllCategories(true,accountName,siteName);
    }

    /**
     * Pages through categories 100 at a time; a page with exactly 100 rows triggers the next
     * request starting after the rows already kept. siteName is passed along but not used in the
     * request.
     */
    private TPIModelList<SDPCategory> getAllCategories(boolean isFirstTime, String accountName, String siteName) throws TPIException {
        try{
        	SDPListInfo listInfo;
        	if(isFirstTime){
				categoryList = new TPIModelList<>();
				listInfo = new SDPListInfo(100, 1, "", "", false);
			}
			else{
				// Start index is 1 plus the number of categories kept so far. Rows skipped for a
				// missing or empty name or id are not counted, so the next page starts earlier and
				// can repeat rows.
				listInfo = new SDPListInfo(100, 1 + categoryList.size(), "", "", false);
			}
            // For the MSP product, categories are limited to those with no associated account or
            // associated with accountName, and not deleted. This applies when running as MSP
            // central or when an MSP account name is configured; otherwise no criteria are set.
            if(getTpiSettings().getProductName().equals("SDPMSPRESTAPI")) {
                TPIModelList<SDPSearchCriteria> mspCriterias = new TPIModelList<>();
                if (SDPConstants.isOPMMSPCentral) {
                    SDPSearchCriteria mspCriteria1 = new SDPSearchCriteria("associated_accounts", "is", null, "and");
                    mspCriterias.add(mspCriteria1);
                    SDPSearchCriteria mspCriteria2 = new SDPSearchCriteria("associated_accounts", "is", accountName, "or");
                    mspCriterias.add(mspCriteria2);
                    SDPSearchCriteria mspCriteria3 = new SDPSearchCriteria("deleted", "is", "false", "and");
                    mspCriterias.add(mspCriteria3);
                } else if(!getTpiSettings().getTPIPropValueWithKey("mspAccountName").equals("")){
                    SDPSearchCriteria mspCriteria1 = new SDPSearchCriteria("associated_accounts", "is", null, "and");
                    mspCriterias.add(mspCriteria1);
                    SDPSearchCriteria mspCriteria2 = new SDPSearchCriteria("associated_accounts", "is", accountName, "or");
                    mspCriterias.add(mspCriteria2);
                    SDPSearchCriteria mspCriteria3 = new SDPSearchCriteria("deleted", "is", "false", "and");
                    mspCriterias.add(mspCriteria3);
                }
                listInfo.setMultipleCriteria(mspCriterias);
            }
            OpManagerResponse response = SDPV3APIHandler.getCategories(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                // Success here is a status_code of 2000 in the first response_status entry; a
                // non-success response or any other code returns the list gathered so far without
                // raising.
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("categories")){
                    JSONArray categories = object.getJSONArray("categories");
                    for (int i=0; i<categories.length(); i++)
                    {
                        JSONObject categoryObject = categories.getJSONObject(i);
                        if(categoryObject.has("name") && !categoryObject.getString("name").equals("") && categoryObject.has("id") && !categoryObject.get("id").equals("")){
                            // getInt requires the id to be numeric; a non-numeric id throws and
                            // aborts the whole fetch with code 7020.
                            SDPCategory category = new SDPCategory( String.valueOf( categoryObject.getInt("id") ), categoryObject.getString("name") );
                            categoryList.add(category);
                        }
                    }
                    // Paging is decided by raw page length, not by rows kept, so a last page of
                    // exactly 100 costs one extra request that returns fewer rows.
                    if(categories.length() == 100){
                        getAllCategories(false,accountName,siteName);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching category - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return categoryList;
    }

    public TPIModelList<SDPSubCategory> getAllSubcategoriesV3(String categoryId) throws TPIException{
        return getAllSubcategories(true,categoryId);
    }

    /**
     * Same paging scheme as categories, restricted to one category and without MSP criteria.
     */
    private TPIModelList<SDPSubCategory> getAllSubcategories(boolean isFirstTime,String categoryId) throws TPIException {
        try{
        	SDPListInfo listInfo;
        	if(isFirstTime){
				subcategoryList = new TPIModelList<>();
				listInfo = new SDPListInfo(100, 1, "", "", false);
			}
			else{
				listInfo = new SDPListInfo(100, 1 + subcategoryList.size(), "", "", false);
			}
            OpManagerResponse response = SDPV3APIHandler.getSubcategories(categoryId,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000
                        && object.has("subcategories")){
                    JSONArray subcategories = object.getJSONArray("subcategories");
                    for(int i=0;i<subcategories.length();i++)
                    {
                        JSONObject subCategoryObject = subcategories.getJSONObject(i);
                        if(subCategoryObject.has("name") && !subCategoryObject.getString("name").equals("") && subCategoryObject.has("id") && !subCategoryObject.get("id").equals("")){
                            SDPSubCategory subCategory = new SDPSubCategory(String.valueOf(subCategoryObject.getInt("id")),subCategoryObject.getString("name"));
                            subcategoryList.add(subCategory);
                        }
                    }
                    if(subcategories.length() == 100){
                        getAllSubcategories(false,categoryId);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Subcategory - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return subcategoryList;
    }

    public TPIModelList<SDPStatus> getAllStatusV3() throws TPIException{
        return getAllStatus(true, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    public TPIModelList<SDPStatus> getAllStatusV3(String url, String apiKey) throws TPIException {
        return getAllStatus(true, url, apiKey);
    }

    /**
     * The url and apiKey are passed down explicitly so statuses can be fetched from a server other
     * than the configured one, such as before settings are saved. Each row is parsed whole by
     * SDPStatus with no name or id filtering, so the start index tracks the raw row count.
     */
    private TPIModelList<SDPStatus> getAllStatus(boolean isFirstTime, String url, String apiKey) throws TPIException {
        try{
        	SDPListInfo listInfo;
        	if(isFirstTime){
				statusList = new TPIModelList<>();
				listInfo = new SDPListInfo(100, 1, "", "", false);
			}
			else{
				listInfo = new SDPListInfo(100, 1 + statusList.size(), "", "", false);
			}
            OpManagerResponse response = SDPV3APIHandler.getStatus(url,apiKey,getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000
                        && object.has("statuses")){
                    JSONArray statuses = object.getJSONArray("statuses");
                    for(int i=0; i<statuses.length(); i++)
                    {
                        statusList.add(new SDPStatus(statuses.getJSONObject(i)));
                    }
                    // A full page means more statuses may follow
                    if(statuses.length() == 100){
                        getAllStatus(false, url, apiKey);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Status - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return statusList;
    }

    public TPIModelList<SDPPriority> getAllPriorityV3() throws TPIException{
        return getAllPriority(true);
    }

    /**
     * Same paging scheme; unlike the other fetches, response_status is read without a has check,
     * so a response lacking it throws and becomes a 7020 error.
     */
    private TPIModelList<SDPPriority> getAllPriority(boolean isFirstTime) throws TPIException {
        try{
            SDPListInfo listInfo;
            if(isFirstTime){
                priorityList = new TPIModelList<>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            }
            else{
                listInfo = new SDPListInfo(100, 1 + priorityList.size(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getPriorities(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                if(object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000
                        && object.has("priorities")){
                    JSONArray priorities = object.getJSONArray("priorities");
                    for(int i=0; i<priorities.length(); i++)
                    {
                        JSONObject priorityObject = priorities.getJSONObject(i);
                        if(priorityObject.has("name") && !priorityObject.getString("name").equals("") && priorityObject.has("id") && !priorityObject.get("id").equals("")){
                            SDPPriority priority = new SDPPriority( String.valueOf( priorityObject.getInt("id") ), priorityObject.getString("name"));
                            priorityList.add(priority);
                        }
                    }
                    if(priorities.length() == 100){
                        getAllPriority(false);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Priorities - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return priorityList;
    }

    public TPIModelList<SDPV3Technician> getAllTechniciansV3(String groupId) throws TPIException{
        return getAllTechnicians(true,groupId);
    }

    /**
     * Public so callers can continue paging, but passing false without a prior true call uses a
     * null or stale list. The support_group criterion is reapplied on every page so later pages
     * stay within groupId.
     */
    public TPIModelList<SDPV3Technician> getAllTechnicians(boolean isFirstTime,String groupId) throws TPIException {
        try{
            SDPSearchCriteria criteria = new SDPSearchCriteria("support_group", "is", groupId);
            SDPListInfo listInfo;
            if(isFirstTime){
                techniciansList = new TPIModelList<>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            }
            else{
                listInfo = new SDPListInfo(100, 1 + techniciansList.size(), "", "", false);
            }
            listInfo.setCriteria(criteria);
            OpManagerResponse response = SDPV3APIHandler.getTechnicians(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000
                        && object.has("technicians")){
                    JSONArray technicians = object.getJSONArray("technicians");
                    for(int i=0; i<technicians.length(); i++)
                    {
                        JSONObject technicianObject = technicians.getJSONObject(i);
                        if(technicianObject.has("name") && !technicianObject.getString("name").equals("") && technicianObject.has("id") && !technicianObject.get("id").equals("")){
                            // The SDPV3Technician constructor takes name before id, the reverse of
                            // the other models here.
                            SDPV3Technician technician = new SDPV3Technician(technicianObject.getString("name"),String.valueOf(technicianObject.getInt("id")));
                            techniciansList.add(technician);
                        }
                    }
                    if(technicians.length() == 100){
                        getAllTechnicians(false,groupId);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching technicians - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return techniciansList;
    }

    public JSONArray getIncidentTemplatesV3() throws TPIException{
        return getIncidentTemplates(true);
    }

    /**
     * Builds a JSON array of {name, id} template entries, paged 100 at a time. Unlike the other
     * fetches, errors are not thrown.
     */
    public JSONArray getIncidentTemplates(boolean isFirstTime) throws TPIException {
        try{
            SDPListInfo listInfo;
            if(isFirstTime){
                templatesList = new JSONArray();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            }
            else{
                listInfo = new SDPListInfo(100, 1 + templatesList.length(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getIncidentTemplates(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                // Template responses are checked differently: response_status is a single object
                // and success is status_code 200 in its first message.
                if(object.has("response_status") && object.getJSONObject("response_status") != null && object.getJSONObject("response_status").has("messages") && object.getJSONObject("response_status").getJSONArray("messages").optJSONObject(0).has("status_code") && object.getJSONObject("response_status").getJSONArray("messages").optJSONObject(0).getInt("status_code") == 200
                        && object.has("request_templates")){
                    JSONArray requestTemplates = object.getJSONArray("request_templates");
                    for(int i=0; i<requestTemplates.length(); i++)
                    {
                        JSONObject templateObject = requestTemplates.getJSONObject(i);
                        if(templateObject.has("name") && !templateObject.getString("name").equals("") && templateObject.has("id") && !templateObject.get("id").equals("")){
                            JSONObject template = new JSONObject();
                            template.put("name", templateObject.getString("name"));
                            template.put("id", String.valueOf(templateObject.getInt("id")));
                            // The template named "Default Request", matched ignoring case, is
                            // given the id "-1" in place of its real id.
                            if(templateObject.getString("name").equalsIgnoreCase("Default Request")){
                                template.put("id", "-1");
                            }
                            templatesList.put(template);
                        }
                    }
                    if(requestTemplates.length() == 100){
                        getIncidentTemplates(false);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Incident Templates - V3 "+e.getMessage());
            // On failure a placeholder entry named "No values" is appended to whatever was already
            // gathered and returned, so callers see a result rather than an exception. If the
            // failure happens before the array is created, this line throws a NullPointerException
            // instead.
            templatesList.put(new JSONObject("{\"name\":\"No values\"}"));
        }
        return templatesList;
    }

    public TPIModelList<SDPItem> getAllItemsV3(String subCategoryId) throws TPIException{
        return getAllItems(true,subCategoryId);
    }

    /**
     * Same paging scheme as categories, restricted to one subcategory.
     */
    private TPIModelList<SDPItem> getAllItems(boolean isFirstTime,String subcategoryId) throws TPIException {
        try{
        	SDPListInfo listInfo;
        	if(isFirstTime){
				itemsList = new TPIModelList<>();
				listInfo = new SDPListInfo(100, 1, "", "", false);
			}
			else{
				listInfo = new SDPListInfo(100, 1 + itemsList.size(), "", "", false);
			}
            OpManagerResponse response = SDPV3APIHandler.getItems(subcategoryId,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),getHttpClient(),listInfo);
            if(response.isSuccess())
            {
                JSONObject object = new JSONObject(response.getContent());
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000
                        && object.has("items")){
                    JSONArray items = object.getJSONArray("items");
                    for(int i=0; i<items.length(); i++)
                    {
                        JSONObject itemObject = items.getJSONObject(i);
                        if(itemObject.has("name") && !itemObject.getString("name").equals("") && itemObject.has("id") && !itemObject.get("id").equals("")){
                            SDPItem item = new SDPItem(String.valueOf(itemObject.getInt("id")),itemObject.getString("name"));
                            itemsList.add(item);
                        }
                    }
                    if(items.length() == 100){ getAllItems(false,subcategoryId); }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching items - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
        }
        return itemsList;
    }

    /**
     * Returns the parsed response body, or null when the call reports no success; any exception
     * becomes err_associated_applications with code 7020.
     */
    public JSONObject getAssociatedApplications(String url, String technicianKey) throws TPIException {
        JSONObject object  = null;
        try{
            OpManagerResponse response = SDPMSPAPIHandler.getAssociatedApplications(getHttpClient(),url,technicianKey);
            if(response.isSuccess()){
                object = new JSONObject(response.getContent());
            }
        } catch(Exception e){
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("err_associated_applications"),Integer.valueOf(7020));
        }
        return object;
    }

}
