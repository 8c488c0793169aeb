/*
 * Keeps relationships between local elements in step with an external service chosen by a product
 * key, "SDPOP" or "SDPOD". connectionTypeMapping runs first: it matches the external relationship
 * types to local type display names and stores type-ID mappings through RDBDao.
 * addRelationshipstoTPI and deleteRelationshipfromTPI then turn local element IDs into CI IDs
 * through TPIRelationshipProcessor's static maps, call the service, and add, update or remove the
 * stored relationship-ID mappings. "SDPOP" relationships are sent one call at a time, in a payload
 * shape chosen by SDPConstants.isSDPCMDBApiV3. "SDPOD" relationships are written as JSON files,
 * zipped and bulk-loaded, and a Timer polls the job and reads its import history to store the new
 * IDs. Every method reads the static tpiService, integratedProductID, rdbService and element maps
 * on TPIRelationshipProcessor, so those must be set before any call here.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODInputData;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipNode;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.util.logging.Level.INFO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* Handles relationship related operation with TPI.
**/
public class TPIRelationshipTypesProcessor
{
    /**
     * The entry's key is the product name and its value is the product ID under which type
     * mappings are stored. The two checks are independent, so any other key does nothing.
     * Exceptions from the two conversions are caught and logged inside them, so this method does
     * not throw them.
     */
    public void connectionTypeMapping(Map.Entry<String, Long> entry) throws TPIException
    {
        RDBConstants.rdbLogOut.log(INFO, "connectionTypeMapping ................");
        RDBConstants.rdbLogOut.log(INFO, "product Name: {0}", entry.getKey());
        // Under the V3 API the add path sends the relationship type by its display name, not by a
        // mapped ID, so no type-ID mapping is fetched for "SDPOP" in that mode.
        if(entry.getKey().equals("SDPOP") && !SDPConstants.isSDPCMDBApiV3)
        {
            SDPOPConnectionTypeConversion(entry);
        }
        if(entry.getKey().equals("SDPOD"))
        {
            SDPODConnectionTypeConversion(entry);
        }
    }

    /**
     * Asks SDPService for its relationship types and matches each one by name against the local
     * relationship type cache, storing (local type ID, external ID, external inverse ID) for each
     * match. Any exception, including a ClassCastException when tpiService is not an SDPService,
     * is logged and swallowed, so mappings stored before the failure stay in place.
     */
    private void SDPOPConnectionTypeConversion(Map.Entry<String, Long> entry)
    {
        try
        {
            Long tpiID = entry.getValue();
            RDBConstants.rdbLogOut.log(INFO, " SDPOPConnectionTypeConversion ::::::::::");
            JSONObject input = new JSONObject();
            JSONObject row_count = new JSONObject();
            // The request asks for 100 rows, and only the types returned by this one call are
            // mapped.
            row_count.put("row_count",100);
            input.put("list_info",row_count);
            SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
            JSONArray sdpRelTypes = sdpService.getRelationshipTypes(input);
            for (Object relTypeObj : sdpRelTypes)
            {
                JSONObject relObj = (JSONObject) relTypeObj;
                // A missing "name" becomes "" and is still checked against the cache. A missing
                // "id" or "inverse_type" becomes null, and sdpRelationshipIDMapping then stores
                // nothing for this type.
                String sdpRelTypeName = relObj.has("name") ? ((JSONObject) relTypeObj).getString("name"): "";
                String tpi_relID= relObj.has("id") ? relObj.getString("id"): null;
                // The inverse ID is read as an int and turned into text, so
                // {"inverse_type":{"id":7}} gives "7".
                String invere_ID = relObj.has("inverse_type") ? String.valueOf(relObj.getJSONObject("inverse_type").getInt("id")) : null;
                // An external type named "Used by" is mapped onto the local "Depended on by" type.
                // This branch is tested before the direct name match so it wins, and
                // removeDisplayNames is called with that name once the mapping is written.
                if(TPICacheManager.getInstance().getRelationshipTypeCache().isDisplayNamePresent("Depended on by") && sdpRelTypeName.equals("Used by"))
                {
                    Long opm_relID = TPICacheManager.getInstance().getRelationshipTypeCache().getIdByDisplayName("Depended on by");
                    sdpRelationshipIDMapping("Depended on by",tpi_relID,invere_ID,opm_relID,entry);
                    TPICacheManager.getInstance().getRelationshipTypeCache().removeDisplayNames("Depended on by");
                }
                else if(TPICacheManager.getInstance().getRelationshipTypeCache().isDisplayNamePresent(sdpRelTypeName))
                {
                    Long opm_relID = TPICacheManager.getInstance().getRelationshipTypeCache().getIdByDisplayName(sdpRelTypeName);
                    sdpRelationshipIDMapping(sdpRelTypeName,tpi_relID,invere_ID,opm_relID,entry);
                }
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found while fetching connection Type for SDPOP :: {0}", e.getMessage());
        }

    }

    /**
     * Writes one type mapping row for the product ID in entry.getValue(). It writes only when all
     * three IDs are non-null and the type cache does not already hold opm_relID for that product,
     * so running the mapping again does not add a second row for the same local type.
     */
    private void sdpRelationshipIDMapping(String relationshipType, String tpi_relID, String invere_ID, Long opm_relID, Map.Entry<String, Long> entry)
    {
        if((opm_relID != null) && (tpi_relID != null) && (invere_ID != null))
        {
            if(!TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(entry.getValue(), opm_relID))
            {
                RDBDao.getInstance().addTPIRelationshipTypeMapping(entry.getValue(), opm_relID, tpi_relID, invere_ID, TPIRelationshipProcessor.rdbService);
            }
        }
    }

    /**
     * Works like the SDPOP conversion but goes through the SDPOD service and portal. It differs in
     * two ways: a missing inverse is stored as "-1" instead of dropping the type, and each matched
     * type's inverse name is mapped too. Exceptions are logged and swallowed.
     */
    private void SDPODConnectionTypeConversion(Map.Entry<String, Long> entry)
    {
        SDPODInputData input = new SDPODInputData();
        SDPODListInfo listInfo = new SDPODListInfo();
        try
        {
            RDBConstants.rdbLogOut.log(INFO, " SDPODConnectionTypeConversion ::::::::::");
            SDPODService sdpodService = (SDPODService) TPIRelationshipProcessor.tpiService;
            listInfo.setRow_count(100);
            input.setList_info(listInfo);
            // The portal name comes from the TPI settings under "OnDemandPortal" and is passed to
            // each SDPOD call, here and in the bulk-load, polling and history methods.
            String portalName = sdpodService.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            JSONArray sdpRelTypes = sdpodService.getRelationshipTypes(portalName,input);
            RDBConstants.rdbLogOut.log(INFO, " \n SDPOD  RELATIONSHIP TYPES : "+sdpRelTypes);
            for(Object relTypeObj : sdpRelTypes)
            {
                JSONObject relObj = (JSONObject) relTypeObj;
                String sdpRelTypeName = relObj.has("name") ? ((JSONObject) relTypeObj).getString("name"): "";
                String tpi_relID= relObj.has("id") ?((JSONObject) relTypeObj).getString("id"): null;
                if(tpi_relID != null)
                {
                    if(TPICacheManager.getInstance().getRelationshipTypeCache().isDisplayNamePresent(sdpRelTypeName))
                    {
                        String inverse_ID = relObj.has("inverse_type") ? String.valueOf(relObj.getJSONObject("inverse_type").getInt("id")) : null;
                        if(tpi_relID != null)
                        {
                            // "-1" gets past the null check in sdpRelationshipIDMapping, so a type
                            // with no inverse is still stored. addRelationshiptoSDPOD reads "-1"
                            // back as "no inverse" and keeps the parent-to-child direction.
                            inverse_ID = inverse_ID == null ? "-1" : inverse_ID;
                            Long opm_relID = TPICacheManager.getInstance().getRelationshipTypeCache().getIdByDisplayName(sdpRelTypeName);
                            sdpRelationshipIDMapping(sdpRelTypeName,tpi_relID,inverse_ID,opm_relID,entry);

                            // Map the inverse type name as well, using the same TPI type ID.
                            String inverse_RelTypeName = relObj.has("inverse_name") ? ((JSONObject) relTypeObj).getString("inverse_name"): "";
                            // The inverse name is looked up as its own local type. A missing
                            // "inverse_name" is looked up as "", and when the lookup gives null,
                            // sdpRelationshipIDMapping stores nothing.
                            Long inverse_opm_relID = TPICacheManager.getInstance().getRelationshipTypeCache().getIdByDisplayName(inverse_RelTypeName);
                            // The inverse type is stored with the forward type's external ID as
                            // both its ID and its inverse, never "-1". Example: external type "5"
                            // named "Runs on" with inverse_name "Hosts" and no inverse_type stores
                            // "Runs on" as ("5","-1") and "Hosts" as ("5","5"). Relationships of
                            // local type "Hosts" are then sent by addRelationshiptoSDPOD with the
                            // nodes swapped, under type 5.
                            inverse_ID = tpi_relID;
                            sdpRelationshipIDMapping(inverse_RelTypeName,tpi_relID,inverse_ID,inverse_opm_relID,entry);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found while fetching connection Type for SDPOD :: {0}", e.getMessage());
        }
    }

    /**
     * Turns a local relationship type ID into the external type ID stored for
     * TPIRelationshipProcessor.integratedProductID. The result is null when no mapping exists or
     * when the cache throws. The add and delete paths that call this treat null as "skip this
     * relationship", except where the value is only used for lookup.
     */
    public String convertOPMRelTypeIDtoTPIRelID(Long opmRelTypeID)
    {
        String tpiRelID = null;

        try
        {
            RDBConstants.rdbLogOut.log(INFO,"DEBUG :: opmRelTypeID: {0}", opmRelTypeID);
            RDBConstants.rdbLogOut.log(INFO,"DEBUG :: TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(TPIRelationshipProcessor.integratedProductID,opmRelTypeID): {0}", TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(TPIRelationshipProcessor.integratedProductID,opmRelTypeID));
            RDBConstants.rdbLogOut.log(INFO,"DEBUG :: TPIRelationshipProcessor.integratedProductID: {0}", TPIRelationshipProcessor.integratedProductID);
            // The presence check runs before the lookup, so an unmapped type gives null instead of
            // whatever the lookup would return for a missing key.
            if(TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(TPIRelationshipProcessor.integratedProductID,opmRelTypeID))
            {
                tpiRelID = TPICacheManager.getInstance().getTpiRelationshipTypeCache().getTpiRelationshipTypeIdForOpmRelationshipTypeId(TPIRelationshipProcessor.integratedProductID,opmRelTypeID);
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in convertConnectionTypetoTPIRelID: {0}", e.getMessage());
        }
        return tpiRelID;
    }

    /**
     * Turns a local relationship ID into the external relationship ID stored when it was synced.
     * It returns null when the relationship was never synced for integratedProductID or the cache
     * throws, and both delete paths skip such entries.
     */
    public Long convertOPMRelIDtoTPIRelID(Long opmRelID)
    {
        Long tpiRelID = null;

        try
        {
            if(TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,opmRelID))
            {
                tpiRelID = TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID,opmRelID);
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in convertElementIDtoCIID:  {0}", e.getMessage());
        }
        return tpiRelID;
    }

    /**
     * In relationshipsToAdd, each key is a local relationship ID and each value is its local
     * relationship type ID. The product key picks the SDPOP or SDPOD path, and any other key adds
     * nothing.
     */
    public void addRelationshipstoTPI(Map<Long, Long> relationshipsToAdd, Map.Entry<String, Long> tpiProductInfo) throws TPIException
    {
        if(tpiProductInfo.getKey().equals("SDPOP"))
        {
            addRelationshiptoSDPOP(relationshipsToAdd);
        }
        if(tpiProductInfo.getKey().equals("SDPOD"))
        {
            addRelationshiptoSDPOD(relationshipsToAdd);
        }
    }

    /**
     * For each relationship, this finds the parent and child element IDs, turns them into CI IDs
     * and sends one add call through addRelationshipstoSDPOP. Relationships whose parent or child
     * has no CI ID, or whose type cannot be resolved for the active API mode, are skipped and
     * nothing is stored for them.
     */
    public void addRelationshiptoSDPOP(Map<Long, Long> relationshipsToAdd) throws TPIException
    {
        RDBConstants.rdbLogOut.log(INFO, "addRelationshipstoSDPOP list : {0}", relationshipsToAdd);
        String tpiRelTypeID = null;
        SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
        for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet())
        {
            // The cache returns the two element IDs joined by "_". For example "101_202" splits
            // into parent 101 and child 202, and each part is parsed as a Long and looked up in
            // elementIDvsCIID.
            String parentvsChildID = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(entry.getKey());
            String[] parentchildID = parentvsChildID.split("_");
            String parentCIID = null;
            String childCIID = null;
            if (TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0])) != null) {
                parentCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0])).toString();
            }
            if (TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1])) != null) {
                childCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1])).toString();
            }
            // The mapped type ID is looked up in both API modes but is only used when V3 is off.
            // Under V3 it is just logged.
            tpiRelTypeID = convertOPMRelTypeIDtoTPIRelID(entry.getValue());
            RDBConstants.rdbLogOut.log(INFO, "Relationship ID: {0}",entry.getKey());
            RDBConstants.rdbLogOut.log(INFO, "parentCIID: {0}",parentCIID);
            RDBConstants.rdbLogOut.log(INFO, "childCIID: {0}",childCIID);
            RDBConstants.rdbLogOut.log(INFO, "tpiRelTypeID: {0}",tpiRelTypeID);
            if(parentCIID==null || childCIID==null)
            {
                continue;
            }
            if(SDPConstants.isSDPCMDBApiV3)
            {
                // Under V3 the local type's display name is sent, so a type without a display name
                // is skipped even if a type-ID mapping exists.
                String tpiRelType = TPICacheManager.getInstance().getRelationshipTypeCache().getDisplayNameById(entry.getValue());
                if(tpiRelType != null)
                {
                    addRelationshipstoSDPOP(parentCIID, childCIID, tpiRelType, entry);
                }
            }
            else
            {
                if(tpiRelTypeID!=null)
                {
                    addRelationshipstoSDPOP(parentCIID, childCIID, tpiRelTypeID, entry);
                }
            }
        }
    }

    /**
     * Finds an existing relationship from parentCIID to childCIID at the service. getRelationships
     * returns entries keyed "childCIID_typeID", for example "300_4", with the relationship ID as
     * the value. The result is "relID: flag", where the flag tells whether an entry with the same
     * type was seen, or null when none matched or a TPIException was caught. Other exceptions are
     * not caught here.
     */
    public String getRelationshipstoSDPOP(String parentCIID, String childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException 
    {   

        String relID = null;
        boolean isRelTypeSame = false;
        try
        {
            SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
            Map<String, String> getapiresponse = sdpService.getRelationships(parentCIID);
            RDBConstants.rdbLogOut.log(INFO, "getapiresponse: {0}",getapiresponse);
            if(getapiresponse.size()>0)
            {
                for(Map.Entry<String, String> getrelationship : getapiresponse.entrySet())
                {
                    String[] newchildCIID = getrelationship.getKey().split("_");
                    // Only the part before the first "_" is compared with the child. If several
                    // entries share this child, the last one in iteration order sets relID.
                    if(childCIID.equals(newchildCIID[0]))
                    {
                        relID = getrelationship.getValue();
                    }

                    // The type check uses the whole key, so child "300" and type "4" match key
                    // "300_4" and set the flag even when a different entry supplied relID.
                    if(getrelationship.getKey().equals(childCIID+"_"+tpiRelTypeID))
                    {
                        isRelTypeSame = true;
                    }
                }
            }
            RDBConstants.rdbLogOut.log(INFO, "getapiresponse RelID : {0}  Is same RelationshipType : {1}",new Object[]{relID,isRelTypeSame});
        }
        catch (TPIException e)
        {

            RDBConstants.rdbLogOut.log(INFO, "SDPOP GET RELATIONSHIP SYNC --- ERROR : {0}",e.getMessage());
        }
        // Relationship 88 with a matching type gives "88: true". Callers split on ":" and trim
        // both parts, and a null stays null so they can tell that nothing was found.
        return relID == null ? relID : relID + ":" + " " + isRelTypeSame;
    }

    /**
     * Sends one relationship to SDPService and records the ID the service returns. Under V3 the
     * payload is {"integration_relationship":[{source_device, destination_device,
     * relationship_type:{name}}]}. Otherwise it is {"ci_relationships":[{parent_ci, child_ci,
     * type}]}, with each part built as {"id":...}. After a successful add, the mapping for
     * entry.getKey() is added if absent, updated if it holds a different ID, and left alone if it
     * already matches.
     */
    public void addRelationshipstoSDPOP(String parentCIID, String childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException
    {
        SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
        JSONObject obj = new JSONObject();
        String relName = "";
        if(SDPConstants.isSDPCMDBApiV3)
        {
            obj.put("source_device",getJSONObject("ciid",parentCIID));
            obj.put("destination_device",getJSONObject("ciid",childCIID));
            JSONObject relationshipType = new JSONObject();
            // In V3 mode the caller passes the local type's display name in tpiRelTypeID, so the
            // type is sent by name here.
            relationshipType.put("name", tpiRelTypeID);
            obj.put("relationship_type", relationshipType);
            relName = "integration_relationship";
        }
        else
        {
            obj.put("parent_ci",getJSONObject("id",parentCIID));
            obj.put("child_ci",getJSONObject("id",childCIID));
            obj.put("type",getJSONObject("id",tpiRelTypeID));
            relName = "ci_relationships";
        }
        JSONArray relArray = new JSONArray();
        relArray.put(obj);
        JSONObject outputJson = getJSONObject(relName,relArray);
        JSONObject response = new JSONObject();
        String responsecontent = sdpService.addRelationship(outputJson, parentCIID.toString());
        // The service's reply must be JSON object text. Anything else makes the constructor throw,
        // and nothing in this method catches it, so it reaches the caller.
        response = new JSONObject(responsecontent);
        RDBConstants.rdbLogOut.log(INFO,"add relationship response:  {0}",responsecontent);
        String relID = null;
        if(SDPConstants.isSDPCMDBApiV3)
        {
            // V3 replies carry response_status as an object. A relationship ID is taken only when
            // its status is "success" and it has an "id", which is read as an int.
            if(response.has("response_status") &&(response.get("response_status") instanceof JSONObject))
            {
                if(response.getJSONObject("response_status").has("status") && response.getJSONObject("response_status").getString("status").equalsIgnoreCase("success"))
                {
                    if(response.getJSONObject("response_status").has("id"))
                    {
                        relID = String.valueOf(response.getJSONObject("response_status").getInt("id"));
                    }
                    if(relID !=null)
                    {
                        // The mapping stores the local relationship ID, its type ID and the
                        // external relationship ID under integratedProductID.
                        // parseBulkLoadResponse and the older-API branch below follow the same
                        // add, update or skip rule.
                        if(!TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,entry.getKey()))
                        {
                            RDBConstants.rdbLogOut.log(INFO,"Adding new relationship mapping in TPI table for OPM Rel ID: {0} with TPI Rel ID: {1} ",new Object[]{entry.getKey(),relID});
                            RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID,entry.getKey(), entry.getValue(),TPIRelationshipProcessor.rdbService,relID);
                        }
                        else
                        {
                            // The stored external ID is compared numerically with the parsed reply
                            // ID. For example, a stored 41 and a returned "57" lead to an update
                            // to 57.
                            if(TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID,entry.getKey()) != Long.parseLong(relID))
                            {
                                RDBConstants.rdbLogOut.log(INFO,"Updating existing relationship ID in TPI table for OPM Rel ID: {0} with TPI Rel ID: {1} ",new Object[]{entry.getKey(),relID});
                                RDBDao.getInstance().updateTPIRelationshipID(TPIRelationshipProcessor.integratedProductID,entry.getKey(), entry.getValue(), TPIRelationshipProcessor.rdbService,relID);
                            }
                            else
                            {
                                RDBConstants.rdbLogOut.log(INFO,"Relationship already exists in TPI Table. No operation performed.............");
                            }

                        }
                    }
                    else
                    {
                        RDBConstants.rdbLogOut.log(INFO,"RelationshipID not returned. So skipped the operation.");
                    }
                }
            }
        }
        else
        {
            // Older API replies carry response_status as an array, and only its first element is
            // read. A "success" status supplies the ID. A "failed" status may still recover an
            // existing ID through the 4001 branch. Any other reply leaves relID null and only
            // logs.
            if(response != null && !response.isEmpty())
            {
                if(response.has("response_status") && (response.get("response_status") instanceof JSONArray) && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success"))
                {
                    JSONObject relObj = response.getJSONArray("response_status").getJSONObject(0);
                    relID = relObj.has("id") ? relObj.getString("id"): null;
                }
                else if(response.has("response_status") && (response.get("response_status") instanceof JSONArray) && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed"))
                {
                    String statusCode = "";
                    if(response.has("response_status") && response.getJSONArray("response_status").length() > 0) 
                    {
                        JSONObject responseStatus = response.getJSONArray("response_status").getJSONObject(0);
                        if(responseStatus.has("messages") && responseStatus.getJSONArray("messages").length() > 0)
                        {
                            // Only the first message is read: its status_code, turned into text,
                            // and its message, which is logged.
                            statusCode = String.valueOf(responseStatus.getJSONArray("messages").getJSONObject(0).getInt("status_code"));
                            String errMsg = responseStatus.getJSONArray("messages").getJSONObject(0).getString("message");
                            RDBConstants.rdbLogOut.log(INFO,"SDP RELATIONSHIP SYNC --- ERROR : {0}",errMsg);
                        }
                    }
                    // For status code 4001 the relationship is looked up in the parent CI's list,
                    // so an ID that already exists at the service can still be stored locally.
                    if(statusCode.equals("4001"))
                    {
                        String result = getRelationshipstoSDPOP(parentCIID, childCIID, tpiRelTypeID, entry);
                        boolean isRelTypeSame = false;
                        if(result == null)
                        {
                            relID = result;
                            RDBConstants.rdbLogOut.log(INFO,"Relationship not returned from Get call. But Add call returns relationship exists. So skipped the operation.");
                        }
                        else
                        {
                            // "88: true" splits into "88" and " true", and trimming gives relID
                            // "88" and flag true. The flag is only logged; the ID is stored
                            // whether or not the type matched.
                            String parts[] = result.split(":");
                            relID = parts[0].trim();
                            isRelTypeSame = Boolean.parseBoolean(parts[1].trim());
                        }
                        RDBConstants.rdbLogOut.log(INFO, "relID: {0}",relID);
                        RDBConstants.rdbLogOut.log(INFO, "isRelTypeSame: {0}",isRelTypeSame);
                    }  
                }
                if(relID !=null)
                {
                    if(!TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,entry.getKey()))
                    {
                        RDBConstants.rdbLogOut.log(INFO,"CMDB V1/V2 :: Adding new relationship mapping in TPI table for OPM Rel ID: {0} with TPI Rel ID: {1} ",new Object[]{entry.getKey(),relID});
                        RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID,entry.getKey(), entry.getValue(),TPIRelationshipProcessor.rdbService,relID);
                    }
                    else
                    {
                        if(TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID,entry.getKey()) != Long.parseLong(relID))
                        {
                            RDBConstants.rdbLogOut.log(INFO,"CMDB V1/V2 :: Updating existing relationship ID in TPI table for OPM Rel ID: {0} with TPI Rel ID: {1} ",new Object[]{entry.getKey(),relID});
                            RDBDao.getInstance().updateTPIRelationshipID(TPIRelationshipProcessor.integratedProductID,entry.getKey(), entry.getValue(), TPIRelationshipProcessor.rdbService,relID);
                        }
                        else
                        {
                            RDBConstants.rdbLogOut.log(INFO,"CMDB V1/V2 :: Relationship already exists in TPI Table. No operation performed.............");
                        }

                    }
                }
                else
                {
                    RDBConstants.rdbLogOut.log(INFO,"RelationshipID not returned. So skipped the operation.");
                }
            }
        }
    }

    /**
     * Builds a one-key object, for example getJSONObject("id","42") gives {"id":"42"}. A null key
     * or value gives an empty object instead of throwing, so a payload part may be {} when an ID
     * is missing.
     */
    public static JSONObject getJSONObject(String key,Object value){

        JSONObject retObj = new JSONObject(); 
        if(key != null && value != null)
        {
          return retObj.put(key,value);  
        }
        else
        {
            return retObj;
        }
    }

    /**
     * In relationshiptoDelete, each key is a local relationship ID and each value is its type ID.
     * The product key picks the delete path, and any other key deletes nothing.
     */
    public void deleteRelationshipfromTPI(Map<Long, Long> relationshiptoDelete, Map.Entry<String, Long> tpiProductInfo) throws TPIException
    {
        if(tpiProductInfo.getKey().equals("SDPOP"))
        {
            deleteRelationshipfromSDPOP(relationshiptoDelete);
        }
        if(tpiProductInfo.getKey().equals("SDPOD"))
        {
            deleteRelationshipfromSDPOD(relationshiptoDelete);
        }
    }

    /**
     * Deletes synced relationships from SDPService and removes their stored mappings. The parent
     * and child element IDs come from RDBService.relationshipsIDsToDeleteinTPI, not from the
     * relationship cache, so entries missing from that map are ignored. The whole loop sits in one
     * try, so an exception ends the remaining deletes and is only logged.
     */
    public void deleteRelationshipfromSDPOP(Map<Long, Long> relationshiptoDelete) throws TPIException
    {
        try
        {
            RDBConstants.rdbLogOut.log(INFO, "relationshiptoDelete::: {0} ",relationshiptoDelete);
            RDBConstants.rdbLogOut.log(INFO, "deleteRelationshipfromTPI::::::::::::::::::::::::::::::");
            for(Map.Entry<Long, Long> entry : relationshiptoDelete.entrySet())
            {
                RDBConstants.rdbLogOut.log(INFO,"Entry -> key -> {0}",entry.getKey());
                RDBConstants.rdbLogOut.log(INFO,"Entry -> Value -> {0}",entry.getValue());
                if(RDBService.relationshipsIDsToDeleteinTPI.containsKey(entry.getKey())){
                    String parentvsChildID = RDBService.relationshipsIDsToDeleteinTPI.get(entry.getKey());
                    // The value uses the same "parent_child" form as the relationship cache, for
                    // example "101_202".
                    String[] parentchildID = parentvsChildID.split("_");
                    String parentCIID = null;
                    String childCIID = null;
                    if (TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0])) != null) {
                        parentCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0])).toString();
                    }
                    if (TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1])) != null) {
                        childCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1])).toString();
                    }
                   // The mapped type ID is used only for the fallback lookup in
                   // getRelationshipstoSDPOP, where it sets the match flag.
                   String tpiRelTypeID = convertOPMRelTypeIDtoTPIRelID(entry.getValue());
                   Long tpiRelID = convertOPMRelIDtoTPIRelID(entry.getKey());
                   RDBConstants.rdbLogOut.log(INFO, "Relationship ID : {0}",entry.getKey());
                   RDBConstants.rdbLogOut.log(INFO, "parentCIID : {0}",parentCIID);
                   RDBConstants.rdbLogOut.log(INFO, "childCIID : {0}",childCIID);
                   RDBConstants.rdbLogOut.log(INFO, "tpiRelID : {0}",tpiRelID);
                   // A missing stored external ID means the relationship was never recorded as
                   // synced, so there is no ID to delete by and the entry is skipped.
                   if(parentCIID==null || childCIID==null || tpiRelID==null)
                   {
                    continue;
                   }
                   SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
                   String tpiRelType = TPICacheManager.getInstance().getRelationshipTypeCache().getDisplayNameById(entry.getValue());
                   RDBConstants.rdbLogOut.log(INFO, "deleteRelationshipfromSDPOP: tpiRelType:",tpiRelType);
                   // The V3 delete runs only when the type has a display name. Otherwise the
                   // ID-based delete below runs, even in V3 mode.
                   if(SDPConstants.isSDPCMDBApiV3 && tpiRelType != null)
                   {
                        JSONObject obj = new JSONObject();
                        obj.put("source_device",getJSONObject("ciid",parentCIID));
                        obj.put("destination_device",getJSONObject("ciid",childCIID));
                        // The V3 delete identifies the relationship by source CI, destination CI
                        // and type name, the same shape the add call sends, not by the stored
                        // external ID.
                        obj.put("relationship_type",getJSONObject("name",tpiRelType));
                        JSONArray relArray = new JSONArray();
                        relArray.put(obj);
                        JSONObject outputJson = getJSONObject("integration_relationship",relArray);
                        String responseData = sdpService.deleteV3Releationship(outputJson);
                        JSONObject response = new JSONObject(responseData);
                        if(response.has("response_status") && (response.get("response_status") instanceof JSONObject))
                        {
                            if(response.getJSONObject("response_status").getString("status").equalsIgnoreCase("success"))
                            {
                                // The mapping row is removed only after the service reports
                                // "success". Any other reply leaves the row, so the entry keeps
                                // its stored external ID.
                                RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,String.valueOf(tpiRelID),TPIRelationshipProcessor.rdbService);
                                RDBConstants.rdbLogOut.log(INFO, "Relationship deleted from SDP..........",tpiRelID);
                            }
                        }
                   }
                   else
                   {
                    // Deletes by the stored external ID under the parent CI with an empty CI type.
                    // The SDPOD path passes the parent's CI type here instead.
                    String returnRelID = sdpService.deleteRelationship(String.valueOf(tpiRelID),parentCIID.toString(),"");
                    RDBConstants.rdbLogOut.log(INFO, "returnRelID : {0}",returnRelID);
                    boolean isOPMRelIDpresents = TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,entry.getKey());
                    
                    // A non-null reply removes the mapping row by the returned ID. If the reply is
                    // non-null but no mapping exists, nothing more is done.
                    if(returnRelID != null && isOPMRelIDpresents)
                    {
                        RDBConstants.rdbLogOut.log(INFO, "Relationship deleted from SDP.............");
                        RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,returnRelID,TPIRelationshipProcessor.rdbService);
                    }
                    else if(returnRelID == null)
                    {
                        // A null reply means the delete by the stored ID did not succeed. The
                        // relationship is then looked up by parent and child. If the service has
                        // none, the stale mapping row is removed. If it has one, it is deleted by
                        // the ID the service reports, and the row is removed under the stored ID.
                        String result = getRelationshipstoSDPOP(parentCIID, childCIID, tpiRelTypeID, entry);
                        if(result == null)
                        {
                           RDBConstants.rdbLogOut.log(INFO, "Relationship not present in SDP also. So deleted the ID details from DB.............");
                           RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,String.valueOf(tpiRelID),TPIRelationshipProcessor.rdbService); 
                        }
                        else
                        {
                            // "88: true" gives relID "88". The flag part is not used when
                            // deleting.
                            String parts[] = result.split(":");
                            String relID = parts[0].trim();
                            String returnRelIDfromsdp = sdpService.deleteRelationship(relID,parentCIID.toString(),"");
                            if(returnRelIDfromsdp != null && isOPMRelIDpresents)
                            {
                                RDBConstants.rdbLogOut.log(INFO, "SDP Relationship ID differs from OPM Stored Rel ID. Relationship deleted from SDP.............");
                                RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,String.valueOf(tpiRelID),TPIRelationshipProcessor.rdbService);
                            }
                        }
                    }
                   }
                }
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in deleteRelationshipfromTPI: {0}", e.getMessage());
        }
    }

    /**
     * Builds a RelationshipData for each relationship that has CI IDs and CI types for both ends
     * and a mapped type, then bulk-loads them all in one job. Alongside, it builds a map from
     * "parentId-childId" to "relID_typeID", which parseBulkLoadResponse later uses to store the
     * external IDs. When every entry is skipped, it returns without creating any files.
     */
    public void addRelationshiptoSDPOD(Map<Long, Long> relationshipsToAdd) throws TPIException
    {
        RDBConstants.rdbLogOut.log(INFO, "addRelationshipstoSDPOD list : {0}", relationshipsToAdd);
        SDPODService sdpodService = (SDPODService) TPIRelationshipProcessor.tpiService;
        List reldataList = new ArrayList();
        HashMap<String,String> parentchildciidvsOPMRelID = new HashMap();

        for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet())
        {
            String parentvsChildID = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(entry.getKey());
            String[] parentchildID = parentvsChildID.split("_");
            Long parentCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
            Long childCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
            // The CI types come from the static elementIDvsCITYPE map and are carried in each
            // RelationshipNode. A missing type on either end skips the relationship.
            String parentCIType = TPIRelationshipProcessor.elementIDvsCITYPE.get(Long.parseLong(parentchildID[0]));
            String childCIType = TPIRelationshipProcessor.elementIDvsCITYPE.get(Long.parseLong(parentchildID[1]));
            RDBConstants.rdbLogOut.log(INFO, "DEBUG :: entry.getValue(): {0}",entry.getValue());
            String tpiRelTypeID = convertOPMRelTypeIDtoTPIRelID(entry.getValue());
            // This is the inverse stored by connectionTypeMapping: "-1" when the external type had
            // no inverse, or a real ID, which for an inverse-name mapping is the type's own
            // external ID.
            String tpiInverseID = TPICacheManager.getInstance().getTpiRelationshipTypeCache().getTpiInverseRelationshipTypeIdForOpmRelationshipTypeId(TPIRelationshipProcessor.integratedProductID,entry.getValue());
            RDBConstants.rdbLogOut.log(INFO, "Relationship ID: {0}",entry.getKey());
            RDBConstants.rdbLogOut.log(INFO, "parentCIID: {0}",parentCIID);
            RDBConstants.rdbLogOut.log(INFO, "childCIID: {0}",childCIID);
            RDBConstants.rdbLogOut.log(INFO, "parentCIType: {0}",parentCIType);
            RDBConstants.rdbLogOut.log(INFO, "childCIType: {0}",childCIType);
            RDBConstants.rdbLogOut.log(INFO, "tpiRelTypeID: {0}",tpiRelTypeID);
            RDBConstants.rdbLogOut.log(INFO, "tpiInverseID: {0}",tpiInverseID);
            if(parentCIID==null || childCIID==null || tpiRelTypeID==null || (parentCIType==null) || (childCIType==null))
            {
                continue;
            }
            RelationshipNode parentNode = new RelationshipNode(parentCIID.toString(),parentCIType);
            RelationshipNode childNode = new RelationshipNode(childCIID.toString(),childCIType);
            if(parentNode != null && childNode != null)
            {
                RelationshipData inputData = null;
                // Any real stored inverse makes the child node the parent of the sent
                // relationship. With the "Runs on"/"Hosts" mapping, a local "Hosts" relationship
                // from element A to element B is sent as B to A under type 5, and the key below
                // becomes "B-A".
                if(tpiInverseID != null && !tpiInverseID.isEmpty() && !tpiInverseID.equals("-1"))
                {
                    inputData = new RelationshipData(childNode, parentNode, tpiRelTypeID, "false");
                }
                else
                {
                    inputData = new RelationshipData(parentNode, childNode, tpiRelTypeID, "false");
                }
                if(inputData !=null)
                {
                    reldataList.add(inputData);
                    // The key is the RelationshipData "parentId-childId" and the value is "opmRelID_opmTypeID", for
                    // example "12_3". parseBulkLoadResponse looks this key up by the imported file
                    // name stem and splits the value on "_".
                    parentchildciidvsOPMRelID.put(inputData.getParent().getId()+"-"+inputData.getChild().getId(), entry.getKey()+"_"+entry.getValue());
                }
            }
        }
        // An empty list stops here, so no folder, zip or job is created when nothing can be sent.
        if(reldataList.size() == 0)
        {
            RDBConstants.rdbLogOut.log(INFO, "No relationship data to sync with SDPOD");
            return;
        }
        else
        {
            bulkLoadRelationshipData(reldataList, sdpodService, parentchildciidvsOPMRelID);
        }
    }

    /**
     * Writes each relationship's bulk-load JSON to "<parentId>-<childId>.json" in the
     * SDPOD-RELATIONSHIP folder under the server home. It adds files_list.txt listing those names
     * one per line, zips the folder, uploads the zip with bulkLoadCI, starts polling and then
     * deletes the folder and the zip. Any exception is logged and not rethrown.
     */
    private void bulkLoadRelationshipData(List relModelList, SDPODService sdpodService, HashMap<String,String> parentchildciidvsOPMRelID) throws TPIException
    {
        try
        {
            String serverHome = System.getProperty("user.dir")+ File.separator;
            // The server home is the part of the working directory before "/bin/", after a
            // separator is appended. For example "/srv/x/bin" becomes "/srv/x/bin/" and then
            // "/srv/x". A working directory without a bin segment gives indexOf -1, and substring
            // throws, which the catch below logs.
            serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
            String portalName = sdpodService.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            File relationshipSynctFolder = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP");
            // mkdir's result is ignored, so an existing folder is reused as is.
            relationshipSynctFolder.mkdir();
            StringBuffer files_list = new StringBuffer();
            File zip = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP"+File.separator+"SDPOD-RELATIONSHIP.zip");
            if(!zip.exists())
            {
                zip.createNewFile();
            }
            // FileOutputStream truncates any zip left from an earlier run before entries are
            // written. The stream is closed inside createZipFileforSDPOD.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            for(Object relModel : relModelList)
            {
                RelationshipData newObj = (RelationshipData) relModel;
                RDBConstants.rdbLogOut.log(INFO, " All Data sync  : INPUT {0} ",newObj.getBulkLoadObject().toString());
                // The file name stem, for example "300-400", equals the key stored in
                // parentchildciidvsOPMRelID. parseBulkLoadResponse strips the extension from the
                // reported file name to find the relationship again. Two relationships with the
                // same node pair write the same file, and the later one overwrites it.
                File relfile = createFileforSDPOD(newObj.getBulkLoadObject().toString(),relationshipSynctFolder.getCanonicalPath()+File.separator+newObj.getParent().getId()+"-"+newObj.getChild().getId(),"json");
                files_list.append(relfile.getName());
                files_list.append('\n');
            }
            // files_list.txt is written after every JSON file, so it lists them all and is in the
            // folder when the zip is built.
            createFileforSDPOD(files_list.toString(),relationshipSynctFolder.getCanonicalPath()+File.separator+"files_list","txt");
            createZipFileforSDPOD(out,relationshipSynctFolder);
            // The second argument is a fixed string passed unchanged. The returned job ID is
            // handed to pollJOBID even when it is null or empty, and in the null case the polling
            // task cancels its timer on its first run.
            String jobid = sdpodService.bulkLoadCI(portalName,"%7Bimport%3A%20%7Bmode%3A%20%22INTEGRATION%22%2Cmodule%3A%20%22CMDB_INTEGRATION%22%2C%20addl_job_details%3A%7B%22data_source_name%22%3A%22OPM%22%7D%7D%7D",zip.getCanonicalPath());
            // pollJOBID only schedules a timer task and returns, so the deletes below run right
            // after the upload, while the job may still be running.
            pollJOBID(jobid, sdpodService, parentchildciidvsOPMRelID);
            if(jobid != null && !jobid.isEmpty())
            {
                RDBConstants.rdbLogOut.log(INFO, "***** SDPOD - ALL DATA - RELATIONSHIP SYNC -SUCCESFULL  ******** JOB ID : {0} ",jobid);
            }
            // The zip lies inside the folder, so this call already deletes it with the other
            // files. The next call then finds nothing to remove.
            deleteSDPODFile(relationshipSynctFolder.getCanonicalPath());
            deleteSDPODFile(zip.getCanonicalPath());
            }
        catch(Exception ee)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in bulkLoadRelationshipData: {0}", ee.getMessage());
        }
    }

    /**
     * Writes ciObj to "<filename>.<fileType>" and returns that File. The content is written only
     * when the file's parent folder has the same canonical path as the SDPOD or SDPOD-RELATIONSHIP
     * folder under the server home, compared without regard to case. Any failure is logged and
     * rethrown as an IOException with a fixed message.
     */
    private File createFileforSDPOD(String ciObj, String filename, String fileType) throws IOException
    {
        String serverHome = System.getProperty("user.dir")+File.separator;
        serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
        File ciFile = new File(filename+"."+fileType);
        FileWriter writer = new FileWriter(ciFile);
        File ciSyncFolder = new File(serverHome+File.separator+"SDPOD");
        File relationshipSyncFolder = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP");
        try
        {
            // Canonical paths resolve "." and ".." parts before comparing, so a filename that
            // leads out of the two folders fails this check.
            if((ciFile.getParentFile().getCanonicalPath()).equalsIgnoreCase(ciSyncFolder.getCanonicalPath()) || ciFile.getParentFile().getCanonicalPath().equalsIgnoreCase(relationshipSyncFolder.getCanonicalPath()))
            {
                ciFile.createNewFile();
                writer.write(ciObj);
                // The writer is closed here and again in finally. Closing a FileWriter that is
                // already closed has no effect.
                writer.close();
            }
        }
        catch (Exception e){
            RDBConstants.rdbLogErr.log(INFO, "Exception found in createFileforSDPOD: {0}", e.getMessage());
            throw new IOException("Error while creating file for SDPOD");
        }
        finally {
            try
            {
                if( writer != null )
                {
                    writer.close();
                }
            }
            catch (IOException io)
            {
                RDBConstants.rdbLogErr.log(INFO, "Exception found in createFileforSDPOD: {0}", io.getMessage());
                throw new IOException("Error while creating file for SDPOD");
            }

        }
        return ciFile;
    }


    /**
     * Adds each .json and .txt file directly inside inputFolder to the zip stream as an entry
     * named by the bare file name, copying 3072 bytes at a time. It then closes the stream, which
     * finishes the archive. It acts only on the SDPOD or SDPOD-RELATIONSHIP folder. Any failure is
     * logged and not passed on, so bulkLoadRelationshipData goes on to upload the file.
     */
    private void createZipFileforSDPOD(ZipOutputStream out, File inputFolder)
    {
        String serverHome = System.getProperty("user.dir")+ File.separator;
        serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
        File defaultFolder = new File(serverHome+File.separator+"SDPOD");
        File relationshipSyncFolder = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP");
        try{
            if(inputFolder.getCanonicalPath().equalsIgnoreCase(defaultFolder.getCanonicalPath()) || inputFolder.getCanonicalPath().equalsIgnoreCase(relationshipSyncFolder.getCanonicalPath()))
            {
                byte[] bytes = new byte[3072];
                // listFiles returns null when the path is not a readable directory. The loop then
                // throws a NullPointerException, which the outer catch logs.
                File[] listOfFiles = inputFolder.listFiles();
                for (int i = 0; i < listOfFiles.length; i++) {
                    FileInputStream fis = null;
                    try {
                        String fileName = listOfFiles[i].getName();
                        if(fileName.endsWith(".json") || fileName.endsWith(".txt"))
                        {
                            // This relative File is used only for its name. The stream is opened
                            // from inputFolder's absolute path, so the entry ends up flat, for
                            // example "300-400.json".
                            File inputFile = new File(fileName);
                            fis = new FileInputStream(inputFolder.getAbsolutePath()+File.separator+inputFile);
                            ZipEntry entry = new ZipEntry(inputFile.getName());
                            out.putNextEntry(entry);
                            int length;
                            // read returns -1 only at the end of the file, which stops the loop. A
                            // full 3072-byte read is written in full, and the last read writes the
                            // remainder.
                            while ((length = fis.read(bytes)) >= 0) {
                                out.write(bytes, 0, length);
                            }
                            fis.close();
                        }
                    }
                    catch (Exception e){
                    RDBConstants.rdbLogErr.log(INFO, "Exception found in createZipFileforSDPOD: {0}", e.getMessage());
                    // Rethrowing here ends the loop over files, and the outer catch then logs the
                    // failure a second time.
                    throw new IOException("Error while creating zip file for SDPOD");
                    }
                    finally {
                        if(fis != null){
                            fis.close();
                        }
                    }
                }
                out.close();
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in createZipFileforSDPOD: {0}", e.getMessage());
        }
    }

    /**
     * Polls a bulk-load job on a new non-daemon Timer thread named "Timer" and returns at once.
     * The first poll runs after 1 second, then every 30 seconds. When the job stays RUNNING, the
     * counter goes from 20 to 0 over the first 20 polls and the 21st poll cancels the timer, about
     * 601 seconds after the start. The outer catch only covers scheduling.
     */
    public void pollJOBID(String jobid, SDPODService service, HashMap<String,String> parentchildciidvsOPMRelID) throws TPIException
    {
        try
        {
            RDBConstants.rdbLogOut.log(INFO, "**** bulkLoadCI  Polling JOB ID "+jobid);
            String portalName = service.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
            // This is a one-element array so the anonymous task can change the counter. It starts
            // at 20 and drops on each RUNNING or SCHEDULED poll or failed poll. At 0 the timer is
            // cancelled.
            final int retry[]={20};
            Timer timer = new Timer("Timer");
            TimerTask repeatedTask = new TimerTask() {
                public void run() {
                    String status = null ;
                    try
                    {
                        // A null job ID means there is nothing to poll, so the timer is cancelled
                        // on the first run.
                        if(jobid != null)
                        {
                            // A null status without an exception changes neither the counter nor
                            // the timer, and the next poll runs on schedule.
                            status = pollJOBID(jobid,portalName,service);
                            if(status!=null && (status.equalsIgnoreCase("RUNNING")||status.equalsIgnoreCase("SCHEDULED")))
                            {
                                if(retry[0] !=0 )
                                {
                                    RDBConstants.rdbLogOut.log(INFO, "**** bulkLoadCI  Polling JOB ID - RE-try "+retry[0]+" STATUS "+status);
                                    retry[0]= retry[0] - 1;
                                }
                                else
                                {
                                    // Cancelling the timer stops later runs. The current run still
                                    // reaches the status checks below, which do nothing for
                                    // RUNNING or SCHEDULED.
                                    timer.cancel();
                                }
                            }
                        }
                        else{
                            timer.cancel();
                        }
                     }
                    catch(TPIException e)
                    {
                        RDBConstants.rdbLogErr.log(INFO, "Exception found in pollJOBID: {0}", e.getMessage());
                        // A failed poll only cancels the timer once the counter is already 0, so
                        // failures and RUNNING polls share one budget of 20.
                        if(retry[0] <= 0)
                        {
                            timer.cancel();
                        }
                        else
                        {
                            retry[0]= retry[0] - 1;
                        }
                    }
                    // On COMPLETED the result is parsed and the timer cancelled. Any other final
                    // status, such as a failure, also cancels the timer.
                    if(status!=null && status.equalsIgnoreCase("COMPLETED"))
                    {
                        try
                        {
                            // The import history is parsed on the timer thread. The timer is
                            // cancelled whether or not parsing throws, so a failed parse is not
                            // tried again.
                            parseBulkLoadResponse(jobid,service,parentchildciidvsOPMRelID);
                            cancel();
                        }
                        catch(TPIException e)
                        {
                            RDBConstants.rdbLogErr.log(INFO, "Exception found in pollJOBID: {0}", e.getMessage());
                        }
                        timer.cancel();
                    }
                    else if(status!=null && !status.equalsIgnoreCase("RUNNING") && !status.equalsIgnoreCase("SCHEDULED"))
                    {
                        timer.cancel();
                    }
                }
            };
            // The first poll comes 1000 ms after scheduling and then one every 30000 ms.
            // scheduleAtFixedRate keeps to that rate even if one poll runs long.
            long delay = 1000L;
            long period = 30000L;
            timer.scheduleAtFixedRate(repeatedTask, delay, period);
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in pollJOBID: {0}", e.getMessage());
        }

    }

    /**
     * Makes a single status request for the job under the given portal and returns the status text
     * unchanged. The timer task compares it with RUNNING, SCHEDULED and COMPLETED, ignoring case.
     */
    public String pollJOBID(String jobid,String portalName,SDPODService service) throws TPIException
    {
        String status = service.pollJobId(jobid,portalName);
        RDBConstants.rdbLogOut.log(INFO, "Status value after synced OPM details to SDP CLoud : "+status);
        return status;
    }

    /**
     * Reads the portal name and delegates to the four-argument parser. A failure to read the
     * portal name propagates, while anything the parser throws is logged here.
     */
    public void parseBulkLoadResponse(String jobid, SDPODService service,HashMap<String,String> parentchildciidvsOPMRelID) throws TPIException
    {
        String portalName = service.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal");
        try
        {
            parseBulkLoadResponse(portalName, jobid, service,parentchildciidvsOPMRelID);
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in parseBulkLoadResponse: {0}", e.getMessage());
        }
    }

    /**
     * Pages through the job's import history 100 rows at a time. For each successful "Add" or
     * "Update" row, it finds the relationship by the stem of the reported file name and stores the
     * row's entity_id as the external relationship ID. It follows the same rule as
     * addRelationshipstoSDPOP: add when no mapping exists, and update when the stored ID differs.
     * Failed rows are only logged, and any exception ends the paging and is logged.
     */
    public void parseBulkLoadResponse(String portalName, String jobid, SDPODService service,HashMap<String,String> parentchildciidvsOPMRelID) throws TPIException
    {
        RDBConstants.rdbLogOut.log(INFO, "***** parseBulkLoadResponse -> Stared ********");
        // Paging starts at index 1.
        int startindex=1;
        boolean has_more_rows = true;
        JSONArray import_history = new JSONArray();
        try
        {
            while(has_more_rows)
            {
            JSONObject importResponse = getDevicesHistory(portalName, startindex, jobid, service);
            import_history = importResponse.has("import_history") ? importResponse.getJSONArray("import_history"): null;
            // A missing "list_info" or "has_more_rows" counts as no more rows, so the current page
            // is the last one.
            has_more_rows = importResponse.has("list_info") ? (importResponse.getJSONObject("list_info").has("has_more_rows")? importResponse.getJSONObject("list_info").getBoolean("has_more_rows"):false):false;
            startindex = importResponse.has("list_info") ? (importResponse.getJSONObject("list_info").has("start_index")? importResponse.getJSONObject("list_info").getInt("start_index"):-1):-1;
            // The next start is the reported start_index plus 100. For example a page with
            // start_index 1 and has_more_rows true gives 101. The -1 set on the last page is never
            // sent, because the loop ends first.
            startindex = has_more_rows ? startindex+100 : -1;
            // A reply without "import_history" stops paging even when more rows are reported.
            if(import_history == null)
            {
                break;
            }
            for(int i=0; i<import_history.length(); i++)
            {
                JSONObject obj = import_history.getJSONObject(i);
                // response_status arrives as JSON text inside the row, so it is parsed a second
                // time to read its status.
                String status = new JSONObject(obj.getString("response_status")).getString("status");
                RDBConstants.rdbLogOut.log(INFO, " Status value in  parseBulkLoadResponse: "+status);
                String operation = obj.getString("operation");
                String filename = obj.has("file_name") ? obj.getString("file_name") : null;
                if(filename != null && !filename.isEmpty())
                {
                    // The stem is the text before the first ".", so "300-400.json" gives
                    // "300-400". The files_list.txt row gives "files_list", which is not a key and
                    // is ignored. A name with no "." makes substring throw, which ends parsing
                    // through the catch.
                    String ciids = filename.substring(0, filename.indexOf("."));
                    if(status.equalsIgnoreCase("success"))
                    {
                        if(operation.equalsIgnoreCase("Update") || operation.equalsIgnoreCase("Add"))
                        {
                            // Rows for relationships not sent in this job, or whose key was
                            // replaced by a later relationship with the same node pair, find no
                            // entry here and are skipped.
                            String relationshipIDvsTypeID = parentchildciidvsOPMRelID.get(ciids);
                            if(relationshipIDvsTypeID != null)
                            {
                                // The stored value "12_3" splits into local relationship ID 12 and
                                // type ID 3.
                                String[] relationshipIDvsTypeIDArray = relationshipIDvsTypeID.split("_");
                                String entityID = null;
                                if(obj.has("entity_id"))
                                {
                                    entityID = obj.getString("entity_id");
                                }
                                if(entityID != null)
                                {
                                    if(TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,Long.parseLong(relationshipIDvsTypeIDArray[0])))
                                    {
                                        // The parsed entity ID is compared numerically with the
                                        // stored external ID, so a matching ID writes nothing.
                                        if(Long.parseLong(entityID) != TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID,Long.parseLong(relationshipIDvsTypeIDArray[0])))
                                        {
                                            RDBDao.getInstance().updateTPIRelationshipID(TPIRelationshipProcessor.integratedProductID,Long.parseLong(relationshipIDvsTypeIDArray[0]), Long.parseLong(relationshipIDvsTypeIDArray[1]), TPIRelationshipProcessor.rdbService,entityID);
                                        }
                                    }
                                    else
                                    {
                                        RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID,Long.parseLong(relationshipIDvsTypeIDArray[0]), Long.parseLong(relationshipIDvsTypeIDArray[1]),TPIRelationshipProcessor.rdbService,entityID);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Failed rows log their response_status. Every non-success row, failed or
                        // not, is logged, and no mapping is written for it.
                        if(status.equalsIgnoreCase("failed"))
                        {
                            JSONObject responseStatus = new JSONObject(obj.getString("response_status"));
                            RDBConstants.rdbLogOut.log(INFO, "parseBulkLoadResponse: response_status:"+responseStatus);
                        }
                    RDBConstants.rdbLogOut.log(INFO, "UNABLE TO ADD / UPDATE DEVICE TO SDPOD "+obj.toString());
                    }
                }
            }
        }
            RDBConstants.rdbLogOut.log(INFO, "***** parseBulkLoadResponse -> Completed ********");
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, " Exception found in parseBulkLoadResponse : "+e.getMessage());
        }
        RDBConstants.rdbLogOut.log(INFO, "***** BULK LOAD CI -> Ended ********");
    }

    /**
     * Requests one page of import history for the job: rows whose "job_id.id" is jobid, at most
     * 100 of them, starting at startindex, with the fields listed in
     * SDPODConstants.SDPOD_FIELDS_REQUIRED. The reply JSON is returned unchanged for the caller to
     * page through.
     */
    public JSONObject getDevicesHistory(String portalName, int startindex, String jobid, SDPODService service) throws TPIException
    {
        SDPODInputData input_data = new SDPODInputData();
        SDPODListInfo info = new SDPODListInfo();
        SDPODSearchCriteria criteria = new SDPODSearchCriteria("job_id.id","is",jobid);
        TPIModelList<SDPODSearchCriteria> critList = new TPIModelList<SDPODSearchCriteria>();
        critList.add(criteria);
        info.setCriteriaList(critList);
        ArrayList fields_required = new ArrayList();
        fields_required.addAll(Arrays.asList(SDPODConstants.SDPOD_FIELDS_REQUIRED));
        info.setRow_count(100);
        info.setStart_index(startindex);
        info.setFields_required(fields_required);
        input_data.setList_info(info);
        JSONObject import_history = service.importUploadHistory(input_data,portalName);
        RDBConstants.rdbLogOut.log(INFO, "Import upload import_history: "+import_history);
        return import_history;
    }

    /**
     * Deletes the SDPOD-RELATIONSHIP folder or its zip, and only when filepath is exactly the
     * canonical path of one of them. Callers pass canonical paths so the equality check can match.
     * Unlike the file and zip helpers, this comparison is case-sensitive. Failures are logged and
     * rethrown as an IOException with a fixed message.
     */
    private void deleteSDPODFile(String filepath) throws IOException
    {
        File inputfolder = new File(filepath);
        String serverHome = System.getProperty("user.dir")+File.separator;
        serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
        try
        {
            if(new File(serverHome+File.separator+"SDPOD-RELATIONSHIP").getCanonicalPath().equals(filepath) || new File(serverHome+File.separator+"SDPOD-RELATIONSHIP"+File.separator+"SDPOD-RELATIONSHIP.zip").getCanonicalPath().equals(filepath))
            {
                if(inputfolder.isDirectory())
                {
                    File[] fileslist = inputfolder.listFiles();
                    // Only direct children are deleted. File.delete returns false instead of
                    // throwing when it cannot remove something, and those results are not checked
                    // here.
                    for(File f : fileslist)
                    {
                        f.delete();
                    }
                    inputfolder.delete();
                    TPIConstants.getDebugLogger().debugLog("TPIRelationshipTypesProcessor.deleteSDPODFile :: Deleted the SDPOD files from server location : "+filepath);
                }
                else
                {
                    // For the zip path this removes the file if it still exists. After the folder
                    // call has run it usually no longer does, and delete just returns false.
                    inputfolder.delete();
                }
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in deleteSDPODFile: {0}", e.getMessage());
             throw new IOException("Error while deleting file for SDPOD");
        }
    }

    /**
     * Deletes synced relationships from SDPODService and removes their mapping rows. The parent
     * and child come from RDBService.relationshipsIDsToDeleteinTPI, as in the SDPOP path, but
     * there is no fallback lookup. The parent's CI type must be known, since it is passed with the
     * delete call. The whole loop sits in one try, so one exception ends the remaining deletes.
     */
    public void deleteRelationshipfromSDPOD(Map<Long, Long> relationshiptoDelete) throws TPIException
    {
        try
        {
            RDBConstants.rdbLogOut.log(INFO, "relationshiptoDelete::: {0} ",relationshiptoDelete);
            RDBConstants.rdbLogOut.log(INFO, "deleteRelationshipfromSDPOD ::::::::::::::::::::::::::::::");
            for(Map.Entry<Long, Long> entry : relationshiptoDelete.entrySet())
            {
                RDBConstants.rdbLogOut.log(INFO,"Entry -> key -> {0}",entry.getKey());
                RDBConstants.rdbLogOut.log(INFO,"Entry -> Value -> {0}",entry.getValue());
                if(RDBService.relationshipsIDsToDeleteinTPI.containsKey(entry.getKey())){
                    String parentvsChildID = RDBService.relationshipsIDsToDeleteinTPI.get(entry.getKey());
                    String[] parentchildID = parentvsChildID.split("_");
                    Long parentCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
                    Long childCIID = TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
                   convertOPMRelTypeIDtoTPIRelID(entry.getValue());
                   String parentCIType = TPIRelationshipProcessor.elementIDvsCITYPE.get(Long.parseLong(parentchildID[0]));
                   Long tpiRelID = convertOPMRelIDtoTPIRelID(entry.getKey());
                   RDBConstants.rdbLogOut.log(INFO, "Relationship ID : {0}",entry.getKey());
                   RDBConstants.rdbLogOut.log(INFO, "parentCIID : {0}",parentCIID);
                   RDBConstants.rdbLogOut.log(INFO, "childCIID : {0}",childCIID);
                   RDBConstants.rdbLogOut.log(INFO, "tpiRelID : {0}",tpiRelID);
                   RDBConstants.rdbLogOut.log(INFO, "parentCIType : {0}",parentCIType);
                   // The child's CI type is not needed for a delete, so only the parent's type is
                   // checked.
                   if(parentCIID==null || childCIID==null || tpiRelID==null || parentCIType==null)
                   {
                    continue;
                   }
                   SDPODService sdpodService = (SDPODService) TPIRelationshipProcessor.tpiService;
                   // The delete is addressed by the stored external relationship ID together with
                   // the parent CI ID and its CI type.
                   String returnRelID = sdpodService.deleteRelationship(String.valueOf(tpiRelID),String.valueOf(parentCIID),parentCIType);
                   RDBConstants.rdbLogOut.log(INFO, "returnRelID : {0}",returnRelID);
                   boolean isOPMRelIDpresents = TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,entry.getKey());
                   RDBConstants.rdbLogOut.log(INFO, "isOPMRelIDpresents : {0}",isOPMRelIDpresents);
                   // A non-null reply removes the mapping row under the returned ID. A null reply
                   // is only logged and the row is kept, so the stored ID stays in place.
                   if(returnRelID != null && isOPMRelIDpresents)
                   {
                       RDBConstants.rdbLogOut.log(INFO, "Relationship deleted from SDPOD.............");
                       RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,returnRelID,TPIRelationshipProcessor.rdbService);
                   }
                   else if(returnRelID == null)
                   {
                       RDBConstants.rdbLogOut.log(INFO, "Relationship failed to delete from SDPOD.............");
                   }
                }
            }
        }
        catch(Exception e)
        {
            RDBConstants.rdbLogErr.log(INFO, "Exception found in deleteRelationshipfromTPI for SDPOD: {0}", e.getMessage());
        }
    }


}
