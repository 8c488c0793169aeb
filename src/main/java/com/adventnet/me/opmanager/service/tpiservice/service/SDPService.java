/*
 * Bridges this integration to SDP servers in three API styles: SDPAPIHandler for the older reply
 * with an API/operation tree, SDPMSPAPIHandler for the multi-account MSP server, and
 * SDPV3APIHandler for the newer JSON with response_status. The product name in the settings
 * (SDPRESTAPI or SDPMSPRESTAPI) and flags in SDPConstants choose which handler each public method
 * calls. CI sync methods push devices, updates, deletions and relationships, and log every outcome
 * through TPICISyncReportHandler. Ticket methods add, note, close and reopen requests, and
 * processMSPRequest drives the whole MSP alert flow through them. Paged V3 fetches gather results
 * in static lists that a first call resets and later calls append to, recursing while a page comes
 * back full.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPAccount;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSite;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Technician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;

import java.beans.PropertyChangeEvent;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPGroups;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import java.util.List;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetOthers;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipNode;
import java.util.ArrayList;
import java.util.HashSet;
import com.adventnet.me.opmanager.service.tpiservice.dao.SDPOnPremiseDao;
import java.util.Arrays;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;

public class SDPService extends TPIService implements PushRelationshipData {

    /**
     * Page accumulators for the V3 list fetchers below. They are static, so every SDPService
     * instance shares them. Each fetcher replaces its list when called with isFirstTime true,
     * appends one page per recursive call, derives the next start row from the list size, and
     * returns this same list object to its caller.
     */
    private static TPIModelList<SDPCategory> categoryList;
    private static TPIModelList<SDPSubCategory> subcategoryList;
    private static TPIModelList<SDPItem> itemsList;
    private static TPIModelList<SDPStatus> statusList;
    private static TPIModelList<SDPPriority> priorityList;
    private static TPIModelList<SDPV3Technician> techniciansList;

    /**
     * Filled by getAllMSPAccountList in pages of 100 sorted by name; the next page starts at its
     * size plus one.
     */
    private static TPIModelList<SDPMSPAccount> accountList;

    /**
     * Filled by getAllMSPV3Sites for one account ID; a later first call for another account
     * replaces it.
     */
    private static TPIModelList<SDPMSPSite> siteList;
    /**
     * Groups kept by getAllV3grpTechList. Only groups that pass its site filter are added, so its
     * size can be smaller than the number of rows already read.
     */
    private static TPIModelList<SDPGroup> groupList;
    /**
     * Relationships of one parent CI, keyed childCiId_typeId with the relationship ID as the
     * value; filled by getAllRelationships in pages of 50.
     */
    private static Map<String,String> relationshipList;

    /**
     * Incident templates as name/id objects. The field is public, so callers can read the last
     * fetched list without sending another request.
     */
    public static JSONArray templatesList;

    /**
     * Pages already read by the non-MSP group fetch. That fetch drops groups, so the next start
     * row is 100 times this count plus one rather than the list size. Static, and reset on each
     * first call.
     */
    private static int groupCallCount = 0;

    /**
     * Groups dropped by the site filter during the current group fetch; the count is only logged.
     */
    private int groupsSkippedCount = 0;
    
    /**
     * Hands the factory model to TPIService.
     */
    public SDPService(TPIServiceFactoryModel servicemodel) {
        super(servicemodel);
    }

    public SDPService() {

    }

    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }




    /**
     * Property change events need no handling here, so this hook does nothing.
     */
    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
       
    }

    /**
     * Counts the server as reachable only when SDPAPIHandler's check answers with HTTP status 200.
     * Any other status, or any exception, is logged and read as not connected; a null response
     * also ends here, because the status lookup on it throws inside the try. The check always uses
     * SDPAPIHandler and the configured server URL, even for MSP.
     */
    public boolean isSDPConnected () {
        try {
        	
			OpManagerResponse response = SDPAPIHandler.isSDPConnected(this.getHttpClient(),getTpiSettings().getServerURL());
                         
            if(response.getStatusLine().getStatusCode() != 200) { // connectivity check fails
                return false;
            }

        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO,"SDP :: Connectivity check" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Delegates to the report handler, passing this service along with the MO ID.
     */
    public Map<String, String> getCiDetailsFromDB(String moId) {
        return TPICISyncReportHandler.getInstance().getCiDetailsFromDB(moId, this);
    }

    /**
     * Wraps the handler's report rows under the key ReportsJSONArray; the device details, time
     * format and locale pass through unchanged.
     */
    public JSONObject getCISyncReportData(Map<String, Map<String, Object>> opmDeviceDetails, String timeFormat, Locale locale) throws Exception {
        JSONObject reportJsonObject = new JSONObject();
        reportJsonObject.put("ReportsJSONArray", TPICISyncReportHandler.getInstance().getCISyncReportData(opmDeviceDetails, timeFormat, locale, this));
        return reportJsonObject;
    }
    
    
	/* Add Category */
	public SDPAddCategory addSDPCategory(SDPAddCategory sdpAddCategoryData,String url,String authToken) throws TPIException {
		// The product name, compared ignoring case, chooses the handler: SDPRESTAPI goes to
		// SDPAPIHandler and SDPMSPRESTAPI to SDPMSPAPIHandler. The same input object comes back,
		// and its added flag is set only when the response reports success. Any exception is
		// logged and replaced by the generic unexpected_error TPIException with the common SDP
		// code.
		OpManagerResponse response 	= null;
		try {
				String productName = getTpiSettings().getProductName();
				
				if(productName.equalsIgnoreCase("SDPRESTAPI")){
					response = SDPAPIHandler.addSDPCategory(this.getHttpClient(), sdpAddCategoryData,url,authToken);
				} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
					response = SDPMSPAPIHandler.addSDPCategory(this.getHttpClient(), sdpAddCategoryData,url,authToken);
				}
				
				// The input is written to the debug log as XML whether or not the call succeeded.
				TPIConstants.getDebugLogger().log("SDP addSDPCategory : INPUT_DATA:  " +sdpAddCategoryData.toXMLString());
				if(response != null) {
					TPIConstants.getDebugLogger().log("SDP addSDPCategory Response  :: "+response.getContent());
				}
				
				if(response.isSuccess()) {
					sdpAddCategoryData.setAdded(true);
				}
				return sdpAddCategoryData;
			} catch (Exception e) {
				this.getTpilogerr().log(Level.INFO,"SDP addSDPCategory:: "+ e.getMessage());
				this.getTpilogerr().log(Level.INFO,"SDP addSDPCategory Response  :: "+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
			}
		}
		
	
	
	/* List Category */
	public JSONObject getAllCategories(String url,String authToken) throws TPIException {
		// Returns the category listing as parsed JSON on success and an empty JSONObject when the
		// response failed. Only a JSON parse failure becomes unexpected_error, so callers detect a
		// failed fetch by the empty object.
		OpManagerResponse response 	= null;
		try {       	
			String productName = getTpiSettings().getProductName();   		
			if(productName.equalsIgnoreCase("SDPRESTAPI")){
				response 	= SDPAPIHandler.getAllCategories(this.getHttpClient(),url,authToken);
			} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
				response 	= SDPMSPAPIHandler.getAllCategories(this.getHttpClient(),url,authToken);
			}
			TPIConstants.getDebugLogger().log("SDP getAllCategories :::: ");			
			if(response != null) {
				TPIConstants.getDebugLogger().log("SDP getAllCategories Response  :: "+response.getContent());
			}
			if(response.isSuccess()) {
				JSONObject jsonobject = new JSONObject(response.getContent());
				return jsonobject;
			}
		} catch (JSONException e) {
			this.getTpilogerr().log(Level.INFO,"SDP :: "+ e.getMessage());
			this.getTpilogerr().log(Level.INFO,"Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return new JSONObject();
	}
	
	
	/* Get the CI Fields*/
	public JSONObject getCITypeFields(String category,String url,String authToken) throws TPIException, UnsupportedEncodingException{
		// Looks up the field definitions of one CI type with the same dispatch. A failed response
		// yields an empty JSONObject, and only a parse failure raises unexpected_error.
		OpManagerResponse response 	= null;
		try {
				String productName = getTpiSettings().getProductName();
				if(productName.equalsIgnoreCase("SDPRESTAPI")){
					response 	= SDPAPIHandler.getCITypeFields(this.getHttpClient(),category,url,authToken);
				} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
					response 	= SDPMSPAPIHandler.getCITypeFields(this.getHttpClient(),category,url,authToken);
				}
				TPIConstants.getDebugLogger().log("SDP getCITypeFields -> Category  " +category);
				if(response != null) {
					TPIConstants.getDebugLogger().log("SDP getCITypeFields Response  :: "+response.getContent());
				}
				if(response.isSuccess()) {
					JSONObject jsonobject = new JSONObject(response.getContent());
					return jsonobject;
				}
			} catch (JSONException e) {
				this.getTpilogerr().log(Level.INFO,"SDP :: "+ e.getMessage());
				this.getTpilogerr().log(Level.INFO,"Response  :: "+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
			}
			return new JSONObject();
		}
	
	/* Add Attributes to CI*/
	public JSONObject addAttributesCI(SDPAssetAttributes input,String url,String authToken) throws TPIException{
		// Sends the attribute definitions, logged as XML, to the handler picked by product name.
		// Returns the parsed reply on success and an empty object otherwise; JSON errors become
		// unexpected_error.
		OpManagerResponse response = null;
		try {
			String productName = getTpiSettings().getProductName();			
			if(productName.equalsIgnoreCase("SDPRESTAPI")){
				response 	= SDPAPIHandler.addAttributes(this.getHttpClient(),input,url,authToken);
			} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
				response 	= SDPMSPAPIHandler.addAttributes(this.getHttpClient(),input,url,authToken);
			}
			TPIConstants.getDebugLogger().log("SDP ::Add Attributes Input "+input.toXMLString());
			if(response != null) {
				TPIConstants.getDebugLogger().log("SDP ::Add Attribute Response  "+response.getContent());
			}
			if(response.isSuccess()) {
				JSONObject jsonobject = new JSONObject(response.getContent());
				return jsonobject;
			}
		} catch (JSONException e) {
			this.getTpilogerr().log(Level.INFO,"SDP addAttributesCI:: "+ e.getMessage());
			this.getTpilogerr().log(Level.INFO,"Response addAttributesCI :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return new JSONObject();
	}

	/**
	 * Add CI to SDP
	 */
	  public SDPAssetRecord addCI(SDPAssetRecord input,String url,String authToken) throws TPIException{
			// Adds one CI through the older CMDB API and returns the input with its new CI ID set.
			// Every outcome is written to the CI sync report: success with the ID, element,
			// application and table, or failure with the error text. Errors are rethrown after
			// they are recorded.
			OpManagerResponse response = null;
			String productName = getTpiSettings().getProductName();
			try {
				TPIConstants.getDebugLogger().log("SDP ::ADD CI :  Device Name ->  " +input.getCiName() + " Type -> "+input.getCiType() );
				if(productName.equalsIgnoreCase("SDPRESTAPI")){					
					response 	= SDPAPIHandler.addCI(this.getHttpClient(),input,url,authToken);
				} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
					response 	= SDPMSPAPIHandler.addCI(this.getHttpClient(),input,url,authToken);
				}
				// A null reply becomes a TPIException so the catch below records a failed ADD. An
				// unknown product name picks no handler and also ends here.
				if (response == null) {
                    String ciAddMsr = TPIConstants.TPI_CISYNC_REPORT.get("add")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+":: response-null"; 
                    throw new TPIException(ciAddMsr,TPIConstants.SDP_COMMON_ERROR_CODE);
                }
				// The code comes from getResponseCode. The listed codes and any other non-200 code
				// both throw with the server's message and the code as an int, so the report shows
				// the server's own reason. A non-numeric code makes Integer.valueOf throw
				// NumberFormatException, which the last catch records.
				String statusCode = this.getResponseCode(response.getContent());
				if(statusCode.equals("2005") || statusCode.equals("2082") || statusCode.equals("2003") || statusCode.equals("2006") ||
						statusCode.equals("2067") || statusCode.equals("4002") ){	

					throw new TPIException(this.getResponseMessage(response.getContent()),Integer.valueOf(statusCode));
				} else if (!statusCode.equals("200")) {
					throw new TPIException(this.getResponseMessage(response.getContent()),Integer.valueOf(statusCode));
				}
				
				JSONObject jObj = new JSONObject(response.getContent());
				// The reply nests the new CI under API.response.operation.Details.records.success.
				// The ID is read from the entry at index 1 of that array, so the array must hold
				// at least two entries or a JSONException follows.
				JSONArray successArray = jObj.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details").getJSONObject("records").getJSONArray("success");
				int ciId = successArray.getJSONObject(1).getJSONObject("ci").getInt("id");

				input.setCiId("" + ciId);
                            
				// Success is recorded with the ADD action before the record is returned. The
				// application ID must be non-null, because toString is called on it.
				TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName(), input.getCiId(), input.getCiType(), TPICISyncReportHandler.CI_Action.ADD, true, TPIConstants.TPI_CISYNC_REPORT.get("add_success"), input.getElementid(), null, input.getApplicationID().toString(), input.getTableName(), this);
				return input;
			} catch (JSONException e) {
				this.getTpilogerr().log(Level.INFO,"SDPOP addCI:: "+ e.getMessage());
				this.getTpilogerr().log(Level.INFO,"Response addCI:: "+response.getContent());
				// A parse failure is recorded with empty name, ID and type, then replaced by the
				// generic unexpected_error TPIException.
				TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), "", "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+e.getMessage(), null, null, input.getApplicationID().toString(), input.getTableName(), this);
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
			}catch(TPIException ex){
                String message = ex.getMessage();
                int errorCode = ex.getErrorCode();
                
                if (errorCode == TPIConstants.TPI_CONN_ERROR_CODE) {
                    message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
                }
             TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName(), "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+ " - "+message, null, null, input.getApplicationID().toString(), input.getTableName(), this);
             throw ex;
            }
			catch(Exception ee){	
             // Any other exception is recorded as a failed ADD and rethrown unchanged.
             TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName() , "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+ee.getMessage(), null, null, input.getApplicationID().toString(), input.getTableName(), this);
                throw ee;
            }

	}
			
	/**
	 * Reads one CI's name, type and ID from the older API into a map with the keys name, citype
	 * and ciId; only keys that are found get set. It always uses SDPAPIHandler, whatever the
	 * product name. A null reply, or a non-200 code other than the no-rows case, returns an empty
	 * map. The no-rows case (code 3000 with that message) throws TPIException with code 3000 to
	 * the caller.
	 */
	public HashMap getCIDetails (String dnsName, String displayName , Properties ciAttriburemap, String url, String authToken) throws TPIException {	        
		OpManagerResponse response = null;
	    HashMap resourceDetails = new HashMap();
	    try {
	        new SDPAssetRecord();
	        response = SDPAPIHandler.getCIDetails(this.getHttpClient(), dnsName, displayName, ciAttriburemap, url, authToken);
	                
	        if (response != null) {
	        	TPIConstants.getDebugLogger().log("-----GET CI Details ---- response: "+response.getContent());
	            
	            String statusCode = this.getResponseCode(response.getContent());
	            String messagecontent = this.getResponseMessage(response.getContent());
	            // Only code 200 is parsed, and the code must be non-null and non-empty for that.
	            if (statusCode != null && !statusCode.isEmpty() && statusCode.equals("200")) {
	                JSONObject entitydetailsResponse = new JSONObject(response.getContent());
	                // Details holds field-names (column headings) and field-values (one or more
	                // records). The loops below match them up by position.
	                JSONObject detailsObj = entitydetailsResponse.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details");

	                // fetching the field names
	                JSONArray fieldName = null;
	                TPIConstants.getDebugLogger().log("-----GET CI Details: SDP version: 14506");
	                TPIConstants.getDebugLogger().log("-----GET CI Details: isCIIdEnabled: "+SDPConstants.isCIIDUpdateEnabled);
	                // Column headings are read only when SDPConstants.isCIIDUpdateEnabled is set;
	                // without them the positional fallback below is used.
	                if(SDPConstants.isCIIDUpdateEnabled){
	                	if(detailsObj.has("field-names") && detailsObj.getJSONObject("field-names").has("name")){
	                		fieldName = detailsObj.getJSONObject("field-names").getJSONArray("name");
	                	}	                	
	                }

	                if(detailsObj.has("field-values")){
	                	JSONObject fieldvalueobj = detailsObj.getJSONObject("field-values");

	                	JSONObject valueObj = null;
	                	
	                	// A single record arrives as an object and several arrive as an array. The
	                	// first character of the string form tells which, and for an array only
	                	// the first record is used.
	                	if(fieldvalueobj.has("record") && fieldvalueobj.get("record").toString().startsWith("[")){
	                		valueObj = fieldvalueobj.getJSONArray("record").getJSONObject(0);
	                	} else if(fieldvalueobj.has("record") && fieldvalueobj.get("record").toString().startsWith("{")){
	                		valueObj = fieldvalueobj.getJSONObject("record");
	                	}


	                	// When there are headings and they match the values in length, each
	                	// heading has its spaces removed and is compared ignoring case. Example:
	                	// headings [CI Name, CI Type, CI ID] with values [web01, Server, 42] give
	                	// name=web01, citype=Server, ciId=42. A length mismatch leaves the map
	                	// empty.
	                	if(valueObj.has("value") && valueObj.get("value") instanceof JSONArray && fieldName != null){ 

	                		JSONArray valueArray = valueObj.getJSONArray("value");
	                		if(fieldName.length() == valueArray.length()){
	                			TPIConstants.getDebugLogger().log("-----GET CI Details ---- field name: "+fieldName);
	                			String content = "";
	                			for(int count=0; count <fieldName.length();count++){
	                				JSONObject field = new JSONObject(fieldName.get(count).toString());
	                				content = field.getString("content").replace(" ", "");
	                				
	                				if(content.equalsIgnoreCase("ciname")){
	    	                			resourceDetails.put("name", valueArray.get(count).toString());
	    	                		} else if(content.equalsIgnoreCase("citype")){
	    	                			resourceDetails.put("citype", valueArray.get(count).toString());
	    	                		} else if(content.equalsIgnoreCase("ciid")){
	    	                			resourceDetails.put("ciId", valueArray.get(count).toString());
	    	                		}	
	                			}	
	                		}



	                	} else if(valueObj.has("value") && valueObj.get("value") instanceof JSONArray && fieldName == null){
	                		JSONArray valueArray = valueObj.getJSONArray("value");
	                		String ciName = valueArray.getString(0);
	                		String ciType = valueArray.getString(1);

	                		resourceDetails.put("citype", ciType);
	                		resourceDetails.put("name", ciName);

	                	} else if(valueObj.has("value") && valueObj.get("value") instanceof String){
	                		String ciName = valueObj.getString("value");
	                		resourceDetails.put("name", ciName);
	                	}
	                }

	            } else if (statusCode.equals("3000") && messagecontent.contains("No rows found for the specified criteria")) {
	            	this.getTpilogout().log(Level.INFO, "-----GET CI Details ---- Exception for status 3000");
	                throw new TPIException("GET CI Failed", 3000);
	            }
	        } else {
	        	TPIConstants.getDebugLogger().log("-----GET CI Details ---- Issue in getting CI Details. Response null");
	        }
	    } catch (TPIException ex) {
	        this.getTpilogerr().log(Level.INFO, " TPI Exception in Get CI Details "+ ex.getMessage());
	        throw ex;
	    } 

	    TPIConstants.getDebugLogger().log("-----GET CI Details ---- return map: "+resourceDetails);
	    TPIConstants.getDebugLogger().log("-----SDPService - GET CI Details ENDS----");
	    return resourceDetails;
	}



    /**
     * Deletes a CI through the older or MSP API and returns the record, with its deleted flag set
     * on success. Records not synced from here are skipped with no call and no report entry. Every
     * other outcome is written to the sync report with the DELETE action under the MANAGEDOBJECT
     * table, and failures are rethrown.
     */
    public SDPAssetRecord deleteCI(SDPAssetRecord deleteObject , String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        deleteObject.getCiId();
        String addedTime = deleteObject.getAddedTime();
        TPIConstants.getDebugLogger().log("SDP ::Delete CI ---->  CI Name "+deleteObject.getCiName() +":  CI Type:  "+deleteObject.getCiType());    
        try {
            // A CI counts as synced from here only when its added time is non-null, non-empty and
            // not the text null, and its CI type is non-empty. For example, addedTime 12345 with
            // type Server passes, while an addedTime of the text null does not.
            boolean isCISyncedfromOPM = (addedTime != null && !(addedTime.equals("null")) && !(addedTime.isEmpty()) && deleteObject.getCiType() != null && !(deleteObject.getCiType().isEmpty()));
                
            if(productName.equalsIgnoreCase("SDPRESTAPI")){
                if(!isCISyncedfromOPM){
                    getTpilogout().log(Level.INFO, "CI not added / synced from OpManager. Hence skipping delete call to SDP for the device: "+deleteObject.getCiName()+", MOID: "+deleteObject.getMoID()+", Category: "+deleteObject.getCiType()+"; CI added time:"+addedTime);
                    return deleteObject;
                }
                // The delete is sent only when the existence check returns content. An empty
                // result means the server reported no rows, and the CI is recorded as not present.
                String ci = isCIPresent(deleteObject.getCiName(), url, authToken);
                if(ci != null && !ci.isEmpty()){
                    response = SDPAPIHandler.deleteCI(this.getHttpClient(), deleteObject, url, authToken);
                }
                else{
                    String message = TPIConstants.TPI_CISYNC_REPORT.get("ci_not_present") + " ServiceDesk Plus";
                    TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", this);
                }
            } else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
                if(!isCISyncedfromOPM){
                    getTpilogout().log(Level.INFO, "CI not added / synced from OpManager. Hence skipping delete call to SDPMSP for the device: "+deleteObject.getCiName()+", MOID: "+deleteObject.getMoID()+", Category: "+deleteObject.getCiType()+"; CI added time:"+addedTime);
                    return deleteObject;
                }

                // The MSP existence check takes the whole record rather than only the name.
                String ci = isCIPresentInMSP(deleteObject, url, authToken);
                if(ci != null && !ci.isEmpty()){
                    response = SDPMSPAPIHandler.deleteCI(this.getHttpClient(), deleteObject, url, authToken);
                }
                else{
                    String message = TPIConstants.TPI_CISYNC_REPORT.get("ci_not_present") + " ServiceDesk Plus MSP";
                    TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", this);
                }
            }
            // A null reply fails with the common SDP code, and the catch below records it.
            if(response == null){
                String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("delete")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+" response-null";
                throw new TPIException(errorMessage, Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
            }
            String statusCode = getResponseCode(response.getContent());
            // Only code 200 marks the record as deleted. Any other code is thrown with the
            // server's message and the code as a string.
            if(statusCode.equals("200")){
                deleteObject.setDeleted(true);
                TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, true, TPIConstants.TPI_CISYNC_REPORT.get("delete_success"), null, null, null, "MANAGEDOBJECT", this);
            }
            else{
                throw new TPIException(getResponseMessage(response.getContent()), statusCode);
            }                
        }
        catch (TPIException ex) {
            // A connection failure is reported as the server URL plus the I/O text from the report
            // strings.
            String message = ex.getMessage();
            if (ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)) {
                message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
            }
            TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null, null, "MANAGEDOBJECT", this);            
            throw ex;
        }
        catch (Exception e) {
            TPICISyncReportHandler.getInstance().updateCISyncRecord(deleteObject.getMoID(), deleteObject.getCiName(), deleteObject.getCiId(), deleteObject.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, null, "MANAGEDOBJECT", this);
            throw e;
        }
        return deleteObject;
    }

    /**
     * Updates a CI and returns the record with its CI ID replaced by the one the server reports
     * and its type restored to the requested type. Success and most failures go to the sync report
     * with the UPDATE action. Code 3019 only tags the record through setresponseCode and returns
     * without a report entry. A null reply is recorded but not thrown.
     */
    public SDPAssetRecord updateCI(SDPAssetRecord updateObject , String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        String assetName = updateObject.getCiName();
        String assetType = updateObject.getCiType();
        // Copies used for the report. ciName may be replaced by the name the server returns, while
        // ciType always stays the requested type.
        String ciType = assetType;
        String ciName = assetName;
        try {
            TPIConstants.getDebugLogger().log("SDP ::Update CI CI Name "+ assetName +":  CI Type:  " + updateObject.getCiType());
            if(productName.equalsIgnoreCase("SDPRESTAPI")){
                response = SDPAPIHandler.updateCI(this.getHttpClient(), updateObject, url, authToken);
            }
            else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
                response = SDPMSPAPIHandler.updateCI(this.getHttpClient(), updateObject, url, authToken);
            }
            if (response != null) {
                String statusCode = getResponseCode(response.getContent());
                String messagecontent = getResponseMessage(response.getContent());
                    
                if(statusCode.equals("200")){
                    updateObject.setUpdated(true);
                    // The updated count decides how the CI ID is found: one record gives a single
                    // ci object, several give a ci array.
                    int updateRecordCount = 0;
                    int assetID = 0;
                    if (response != null && response.getContent() != null) {
                        if (new JSONObject(response.getContent()).has("API")) {
                            JSONObject responseContent = new JSONObject(response.getContent()).getJSONObject("API");
                            // Each nesting level is checked before it is read. A reply without
                            // records leaves the ID unchanged and still counts as a success.
                            if (responseContent.has("response") && responseContent.getJSONObject("response").has("operation") && responseContent.getJSONObject("response").getJSONObject("operation").has("Details") && responseContent.getJSONObject("response").getJSONObject("operation").getJSONObject("Details").has("records")) {
                                JSONObject records = new JSONObject(response.getContent()).getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details").getJSONObject("records");
                                if (records.has("updated")) {
                                    updateRecordCount = records.getInt("updated");
                                }
                                if (updateRecordCount == 1) {
                                    if (records.has("ci") && records.getJSONObject("ci").has("id")) {
                                        assetID = records.getJSONObject("ci").getInt("id");
                                        ciName = (String) records.getJSONObject("ci").get("content");
                                        updateObject.setCiId(String.valueOf(assetID));
                                    }
                                } else if (updateRecordCount > 1) {
                                    JSONArray arr = new JSONArray();
                                    if (records.has("ci")) {
                                        arr = records.getJSONArray("ci");
                                    }
                                    for (int i = 0; i < arr.length(); i++) {
                                        if (i == 0) {
                                            assetID = arr.getJSONObject(i).getInt("id");
                                            ciName = (String) arr.getJSONObject(i).get("content");
                                        }
                                        if (arr.getJSONObject(i).get("content").equals(assetName)) {
                                            assetID = arr.getJSONObject(i).getInt("id");
                                            ciName = (String) arr.getJSONObject(i).get("content");
                                        }
                                    }
                                    // An ID of 0 means no entry was read, so the record keeps its
                                    // existing ID.
                                    if (assetID != 0) {
                                        updateObject.setCiId(String.valueOf(assetID));
                                    }
                                }
                            }
                        }
                    }

                    // The report uses the name from the server but the requested type.
                    TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, true, TPIConstants.TPI_CISYNC_REPORT.get("update_success"), updateObject.getElementid(), null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
                }
                else if(statusCode.equals("3019")){
                    updateObject.setresponseCode("3019");
                
                } else{
                    getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed Response :: " + response.getContent() + ", Status Code : " + statusCode);
                    // Code 3025, and code 3021 when the message mentions CI Type, are thrown with
                    // int codes. Every other code is thrown with the code as a string. The catch
                    // below records all of them.
                    if (statusCode.equals("3025")) {
                        throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(3025));
                    }
                    else if (statusCode.equals("3021") && messagecontent.contains("CI Type")) {
                        throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(3021));
                    }
                    else if(statusCode != null) {
                        throw new TPIException(getResponseMessage(response.getContent()), statusCode);
                    }
                    else{
                        TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + response.getContent(), null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
                    }
                }
            }
            else {
                getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed response null");
                String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("update")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+" response-null";                   
                TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), updateObject.getCiName(), updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + errorMessage, null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
            }
        } 
        catch (TPIException ex) {
            String message = ex.getMessage();
            if (ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)) {
                message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
            }
            TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);            
            throw ex;
        } 
        catch (Exception e) {
            TPICISyncReportHandler.getInstance().updateCISyncRecord(updateObject.getMoID(), ciName, updateObject.getCiId(), ciType, TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, updateObject.getApplicationID().toString(), updateObject.getTableName(), this);
            throw e;
        }
        // Restores the type the caller asked for before returning.
        updateObject.setCiType(assetType);
        return updateObject;

    }

    /**
     * Returns the raw reply when the CI exists, and an empty string when the server answers code
     * 3000 with the no-rows message; it throws for any other code. Only SDPRESTAPI sends a
     * request. For other products the reply stays null and the method throws with the common SDP
     * code.
     */
    public String isCIPresent(String nameOfCI, String url, String authToken) throws TPIException {
        String productName = this.getTpiSettings().getProductName();
        OpManagerResponse response = null;
        if (productName.equalsIgnoreCase("SDPRESTAPI")) {
            response = SDPAPIHandler.isCIPresent(this.getHttpClient(), nameOfCI, url, authToken);
        }
        String responseString = "";
        if (response != null) {
            String statusCode = getResponseCode(response.getContent());
            String messagecontent = getResponseMessage(response.getContent());
            if (statusCode.equals("200")) {
                responseString = response.getContent();
            } 
            else if (statusCode.equals("3000") && messagecontent.contains("No rows found for the specified criteria")) { // No i18N
                //pass without throwing error
                responseString = "";
            } 
            else {
                // Any other code is thrown with the server's message and the code as a string.
                throw new TPIException(messagecontent, statusCode);
            }
        } else {
            throw new TPIException("Error while checking whether the CI is present in SDP - response null.", Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        
        return responseString;
    }
    
    /**
     * MSP counterpart of isCIPresent, with the same three outcomes, but it always calls
     * SDPMSPAPIHandler and passes the whole record.
     */
    public String isCIPresentInMSP(SDPAssetRecord nameOfCI, String url, String authToken) throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.isCIPresent(this.getHttpClient(), nameOfCI, url, authToken);

        String responseString = "";
        if (response != null) {
            String statusCode = getResponseCode(response.getContent());
            String messagecontent = getResponseMessage(response.getContent());
            if (statusCode.equals("200")) {
                responseString = response.getContent();
            } 
            else if (statusCode.equals("3000") && messagecontent.contains("No rows found for the specified criteria")) { // No i18N
                //pass without throwing error
                responseString = "";
            } 
            else {
                throw new TPIException(messagecontent, statusCode);
            }
        } else {
            throw new TPIException("Error while checking whether the CI is present in SDP MSP - response null.", Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        
        return responseString;
    }
    
    /**
     * Pulls the status code out of whichever reply format is used, trying in order:
     * API.response.operation.result.statuscode (older API),
     * response_status.messages[0].status_code, response_status.message[0].status_code, then
     * response_status.status_code. Example: {response_status:{status_code:2000}} gives 2000. A
     * reply matching none gives an empty string, and unparsable JSON becomes unexpected_error.
     */
    private String getResponseCode(String response) throws TPIException {
        String responseCode = "";
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
                responseCode = String.valueOf(object.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("result").get("statuscode"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("messages")){
                responseCode = String.valueOf(object.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("status_code"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("message")){
                responseCode = String.valueOf(object.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).get("status_code"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("status_code")){
                responseCode = String.valueOf(object.getJSONObject("response_status").get("status_code"));
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return responseCode;
    }

    /**
     * Pulls a readable message out of the reply. In the older API format, a failed-records block
     * wins, read from the ci error of the entry at index 1; otherwise result.message is used. In
     * the V3 format, the whole messages (or message) array is returned as JSON text rather than a
     * single message. No match gives an empty string, and unparsable JSON becomes
     * unexpected_error.
     */
    private String getResponseMessage(String response) throws TPIException {
        String responseMessage = "";
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
                JSONObject internalObject = object.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
                if (internalObject.has("Details") && internalObject.getJSONObject("Details").has("records") && internalObject.getJSONObject("Details").getJSONObject("records").has("failed")) {
                    responseMessage = String.valueOf(internalObject.getJSONObject("Details").getJSONObject("records").getJSONArray("failed").getJSONObject(1).getJSONObject("ci").getString("error"));
                } 
                else {
                    if (internalObject.has("result") && internalObject.getJSONObject("result").has("message")) {
                        responseMessage = String.valueOf(internalObject.getJSONObject("result").getString("message"));
                    }
                }
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("messages")){
                responseMessage = String.valueOf(object.getJSONObject("response_status").getJSONArray("messages"));
            }
            else if(object.has("response_status") && object.getJSONObject("response_status").has("message")){
                responseMessage = String.valueOf(object.getJSONObject("response_status").getJSONArray("message"));
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return responseMessage;
    }

    /**
     * Gives the error text for the V3 shape, meaning any reply with request or response_status,
     * from response_status.messages; the loop leaves the last entry's message. Other replies are
     * read from operation.result.message. A missing key or a non-JSON body becomes
     * unexpected_error.
     */
    private String getErrorMessage(String response) throws TPIException {
        String message = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if(sdpresponse.has("request") || sdpresponse.has("response_status")){
                JSONArray messages = sdpresponse.getJSONObject("response_status").getJSONArray("messages");
                for(int i=0;i<messages.length();i++){
                    message = (String) messages.getJSONObject(i).get("message");
                }
            
            }else{
                message = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("message");
            }
        }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response); 
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return message;
    }

    private String getResponseStatus(String response) throws TPIException {
        String status = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if(sdpresponse.has("request")){
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
            }else if(sdpresponse.has("technicians")){
                JSONArray responseStatus = sdpresponse.getJSONArray("response_status");
                status = (String) responseStatus.getJSONObject(0).get("status");
            }
            else if(sdpresponse.has("response_status")){
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
             }else{
               status = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("status");
            }
       }
        catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);            
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return status;
    }
    
    /**
     * Creates a request through the older API. SDPRequest.responseToObject turns the reply into
     * the result and decides whether it failed. On failure the server's error text and body are
     * logged, and the message is rethrown with the common SDP code.
     */
    public SDPRequest addRequest(SDPRequest request) throws TPIException{

        OpManagerResponse response = null;
        SDPRequest retObj = new SDPRequest();
        response = SDPAPIHandler.addRequest(request, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        try {
            retObj = SDPRequest.responseToObject(response);
        }
        catch(TPIException ex){
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP ADD REQUEST RESPONSE  :: " + response.getContent());
            throw new TPIException(ex.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return retObj;
    }

    /**
     * Creates a request through the V3 API, first applying the SDPOPRequestTemplate setting as the
     * template name when it is set.
     */
    public SDPV3Request addV3Request(SDPV3Request request) throws TPIException{

        OpManagerResponse response = null;
        SDPV3Request retObj = new SDPV3Request();
        if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate").equals("")) {
            request.setTemplateName(this.getTpiSettings().getTPIPropValueWithKey("SDPOPRequestTemplate"));
        }
        response = SDPV3APIHandler.addRequest(request, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        try {
            // responseToObject throws TPIException for a failed reply; the handler below reads the
            // reply's messages to decide whether a retry can help.
            retObj = SDPV3Request.responseToObject(response);
        }
        catch(TPIException ex){
                getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
                getTpilogerr().log(Level.INFO, "SDP ADD V3 REQUEST RESPONSE  :: " + response.getContent());
                JSONObject sdpresponse = new JSONObject(response.getContent());
                String message="";
                String field="";
                if (sdpresponse.has("response_status")) {
                    // The loop runs over all messages, so the last message and the last field
                    // present are the ones compared.
                    JSONArray messages = sdpresponse.getJSONObject("response_status").getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        if (messages.getJSONObject(i).has("message")) {
                            message = (String) messages.getJSONObject(i).get("message");
                        }
                        if (messages.getJSONObject(i).has("field")) {
                            field = (String) messages.getJSONObject(i).get("field");
                        }
                    }
                }
                // A stale linked CI makes the request invalid: drop its sync record and retry without it
                if ((field.equalsIgnoreCase("assets") || field.equalsIgnoreCase("configuration_items")) && message.equalsIgnoreCase("Invalid Input")) {
                    Map<String, Object> map = new HashMap<>();
                    // The request's source holds the linked CI ID, and the sync report row with
                    // that CIID is deleted.
                    if (request.getSource() != null && !request.getSource().isEmpty()) {
                        map.put("CIID", request.getSource());
                        getDBHandler().deleteRecord("TPICISYNCREPORT", map, this);
                    }
                    // The retry is a full recursive call, so the template setting is applied again
                    // and its own failure handling runs; its result replaces retObj.
                    request.setSource("");
                    retObj = addV3Request(request);
                } else {
                    // Any other validation failure is rethrown with the common SDP code.
                    throw new TPIException(ex.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
                }
            }
        return retObj;
    }

    /**
     * Adds notes to a request in SDP v3.
     *
     * @throws TPIException
     */
    public SDPV3Notes updateV3Request(SDPV3Notes notes, Long request_id, long sdpversion) throws TPIException {
        // Adds notes to request request_id through the V3 API. sdpversion goes to the handler
        // unchanged, and SDPV3Notes.responseToObject turns the reply into the returned notes or
        // throws.
        OpManagerResponse response = null;
        response = SDPV3APIHandler.addNotes(notes, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), sdpversion);
        SDPV3Notes retObj = SDPV3Notes.responseToObject(response);
        return retObj;
    }

    /**
     * Closes request for SDP v3.
     *
     * @throws TPIException
     */
    public String closeV3Request(Long requestId, String sdpopStatusChangeComment, String sdpopClosureComment, String sdpopResolutionNotes) throws TPIException {
        // Closing always sets the status name Closed; the three optional texts are added only when
        // allowed.
        SDPV3Request request = new SDPV3Request();
        request.setCloseStatus("Closed");

        // Comments are sent only when SDPOPCommentsEnabled parses as true. Each text is then
        // included only when its own setting (SDPOPClosureComment, SDPOPResolutionNotes,
        // SDPOPStatusChangeComment) is non-empty and the passed text is non-empty, so a caller's
        // text is dropped when its setting is blank.
        if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").isEmpty()
                && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").equals("")
                && Boolean.parseBoolean(this.getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled"))) {
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPClosureComment").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPClosureComment").equals("")) {
                if (!sdpopClosureComment.equalsIgnoreCase("")) {
                    request.setClosureComments(sdpopClosureComment);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPClosureComment: " + sdpopClosureComment);
                }
            }
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPResolutionNotes").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPResolutionNotes").equals("")) {
                if (!sdpopResolutionNotes.equalsIgnoreCase("")) {
                    request.setResolutionNotes(sdpopResolutionNotes);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPResolutionNotes: " + sdpopResolutionNotes);
                }
            }
            if (!this.getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").isEmpty() && !this.getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").equals("")) {
                if (!sdpopStatusChangeComment.equalsIgnoreCase("")) {
                    request.setStatusChangeComments(sdpopStatusChangeComment);
                    this.getTpilogout().log(Level.INFO, "closeV3Request: SDPOPStatusChangeComment: " + sdpopStatusChangeComment);
                }
            }
        }
        OpManagerResponse response = SDPV3APIHandler.closeRequest(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), request);
        // A failed close logs the error text and throws the raw reply body as the message, with
        // the common SDP code. Success returns the raw body.
        if (!response.isSuccess()) {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(response.getContent(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return response.getContent();
    }

    /**
     * Closes request for SDP v1/v2.
     *
     * @throws TPIException
     */
    public String closeRequest(SDPRequest request) throws TPIException {
        // Closes through the older API with the same failure handling as closeV3Request: the raw
        // body becomes the message, with the common SDP code.
        OpManagerResponse response = SDPAPIHandler.closeRequest(getHttpClient(), request, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess()) {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(response.getContent(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return response.getContent();
    }

    /**
     * Closes request for SDP-MSP integration.
     *
     * @throws TPIException
     */
    public String closeMSPRequest(SDPRequest request) throws TPIException {
        String response = "";
        // MSP close. On failure the raw body is thrown with the fixed code 7040 instead of the
        // common SDP code.
        OpManagerResponse opmResponse = SDPMSPAPIHandler.closeRequest(getHttpClient(), request, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        response = opmResponse.getContent();
        if (!opmResponse.isSuccess()) {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response));
            this.getTpilogerr().log(Level.INFO, "SDP-MSP Close Request Repsonse :: " + response);
            throw new TPIException(response, Integer.valueOf(7040));
        }
        return response;
    }

    /**
     * Adds MSP request.
     *
     * @throws TPIException
     */
    public SDPRequest addMSPRequest(SDPRequest request) throws TPIException {
        // Creates an MSP request with the configured server URL and API key. The catch rewraps the
        // TPIException with the same message and code, so callers see the same failure.
        OpManagerResponse response = null;
        try {
            response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            SDPRequest retObj = SDPRequest.responseToObject(response);
            return retObj;
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    /**
     * Same as addMSPRequest, but with the server URL and API key given by the caller instead of
     * taken from the settings.
     */
    public SDPRequest addMSPRequest(SDPRequest request, String apiKey, String serverUrl) throws TPIException {
        try {
            OpManagerResponse response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), serverUrl, apiKey);
            SDPRequest retObj = SDPRequest.responseToObject(response);
            return retObj;
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    /**
     * Returns ticket categories as a JSON array from one of three sources. The test reads as
     * (SDPRESTAPI and isSDPAdminApiV3) or (SDPMSPRESTAPI and isLatestSDPMSP), which selects the
     * paged V3 fetch. Plain SDPRESTAPI uses the older category list. Any other product goes to the
     * MSP API with the account and site names from the mspAccountName and mspSiteName settings.
     * The account and site arguments reach only the V3 branch. TPIExceptions pass through;
     * anything else becomes gen_err.
     */
    public JSONArray getAllCategoryList(final String accountName, final String siteName) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {


            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllCategoriesV3(accountName, siteName)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                responseArray = (getCategoryList()).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    /**
     * Same three-way choice as getAllCategoryList, for priorities; the MSP branch again reads the
     * account and site from the settings.
     */
    public JSONArray getAllPriorityList() throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {

            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllPriorityV3()).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                responseArray = (getPriorityList()).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPPriority(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    /**
     * Subcategories of one category through the same three-way choice. The older API takes the ID
     * wrapped in an SDPCategory, and the MSP input carries it as categoryid.
     */
    public JSONArray getSubCategoryArray(String categoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {

            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllSubcategoriesV3(categoryID)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                SDPCategory catObj = new SDPCategory(categoryID);
                responseArray = (getSubCategory(catObj)).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("categoryid", categoryID);
                obj.setInput_data(toPut);
                responseArray = getMSPSubCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    /**
     * Items of one subcategory through the same three-way choice; the MSP input carries the ID as
     * subcategoryid.
     */
    public JSONArray getItemArray(String subCategoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {


            if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI")) && SDPConstants.isSDPAdminApiV3 || (this.getTpiSettings().getProductName()).equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP) {
                responseArray = (getAllItemsV3(subCategoryID)).toJSONArray();

            } else if (((this.getTpiSettings().getProductName()).equals("SDPRESTAPI"))) {
                SDPSubCategory sdpSubCategory = new SDPSubCategory();
                sdpSubCategory.setId(subCategoryID);
                responseArray = (getItem(sdpSubCategory)).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("subcategoryid", subCategoryID);
                inputObject.setInput_data(toPut);
                responseArray = getMSPItem(inputObject).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getItemArray Exception :: " + e.getMessage());
            this.getTpilogerr().log(Level.INFO, "SDP getItemArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    /**
     * Deletes a ticket using the product name, URL and key given by the caller rather than the
     * settings. An unknown product does nothing, and every failure is only logged.
     */
    public void deleteSDPRequest(Long woID, String serverUrl, String key, String proName) {
        try {
            if (proName.equals("SDPRESTAPI")) {
                SDPAPIHandler.deleteRequest(getHttpClient(), woID, serverUrl, key);
            } else if (proName.equals("SDPMSPRESTAPI")) {
                SDPMSPAPIHandler.deleteMSPRequest(getHttpClient(), woID, serverUrl, key);
            }
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP deleteSDPRequest Exception in Service :: " + e.getMessage());
        }
    }

    /**
     * Closes a ticket and reports the outcome through the report interface. SDPRESTAPI closes
     * through the older API when SDPRestApiVersion is v1/v2 and through V3 otherwise;
     * SDPMSPRESTAPI uses the MSP close. A TPIException is reported as a failed Close with the
     * ticket ID and rethrown. Any other exception is reported but swallowed, and the method then
     * returns an empty string.
     */
    public String docloseRequest(SDPRequest req, Long woID, String reopenFlag, Properties reportProps, String sdpopStatusChangeComment, String sdpopClosureComment, String sdpopResolutionNotes) throws TPIException {
        String responseString = "";
        // Label placed at the start of every report message: SDP_MSP for the MSP product and SDP
        // for all others.
        String Integration = this.getTpiSettings().getProductName().equalsIgnoreCase("SDPMSPRESTAPI") ? "SDP_MSP" : "SDP";
        try {

            String productName = this.getTpiSettings().getProductName();
            // Product names are compared exactly here, case included, while the label above
            // ignores case.
            if (productName.equals("SDPRESTAPI")) {
                if (this.getTpiSettings().getTPIPropValueWithKey("SDPRestApiVersion").equalsIgnoreCase("v1/v2")) {
                    responseString = closeRequest(req);
                } else {
                    responseString = closeV3Request(woID, sdpopStatusChangeComment, sdpopClosureComment, sdpopResolutionNotes);
                }
            } else if (productName.equals("SDPMSPRESTAPI")) {
                responseString = closeMSPRequest(req);
            }
            // The success message carries the ticket ID after the clear-action and success texts.
            String message = Integration + " : " + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE") + "| ID: " + woID;
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(true, reportProps);

        } catch (TPIException ex) {

            // The failure message also carries the error code after a double colon.
            String message = Integration + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + ex.getMessage() + ":: " + ex.getErrorCode();
            reportProps.put("requestType", "Close");
            reportProps.put("woID", woID);
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(false, reportProps);
            throw ex;

        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP CloseSDPRequest Exception in Service :: " + e.getMessage());
            String message = Integration + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ": " + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + e.getMessage();
            reportProps.put("requestType", "Close");
            reportProps.put("woID", woID);
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(false, reportProps);
        }
        return responseString;
    }

    /**
     * To Get Group List
     * @return JSONARRAY
     * @throws TPIException
     */
    public JSONArray getgrpTechList() throws TPIException {
        // Older API: groups with technicians, fetched with an empty input object. MSP: groups for
        // the account and site from the settings. TPIExceptions pass through; other errors are
        // logged and the empty array is returned.
        JSONArray responseArray = new JSONArray() ;
        try {
            SDPInputObject obj = new SDPInputObject();
            if (this.getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                responseArray = getgrpTechList(obj).toJSONArray();
            } else {
                JSONObject toPut = new JSONObject();
                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);
                responseArray = getMSPGroups(obj).toJSONArray();
            }
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getgrpTechList Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * To Get technician from mapped site ( Group )
     * @throws TPIException
     */
    public JSONArray getTechnician(String groupid) throws TPIException {
        // Technicians of one group. The older API expects the key GROUPID in upper case; the MSP
        // API expects groupid in lower case, together with the account and site from the settings.
        // Only JSON errors are swallowed, giving an empty array.
        JSONArray responseArray = new JSONArray();
        try {
            if (this.getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();
                toPut.put("GROUPID", groupid);  //No I18n
                inputObject.setInput_data(toPut);
                responseArray = getTechnician(inputObject).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();
                toPut.put("accountname", this.getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", this.getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("groupid", groupid);
                inputObject.setInput_data(toPut);
                responseArray = getMSPTechnician(inputObject).toJSONArray();
            }
        } catch (TPIException ex) {
            throw ex;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP getTechnician Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * @return JSONObject with the category, priority, group and status lists
     * @throws TPIException
     */
    public JSONObject getMSPDefaultLogATicketValues(String accountId, String accountName, String siteName, String siteId) throws TPIException {
        // Collects the lists needed to log an MSP ticket under categoryList, priorityList,
        // groupList and statusList. Latest MSP servers use the V3 fetches, with the account ID
        // passed where getAllCategoryList takes an account name; older servers use the MSP calls
        // by name.
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isLatestSDPMSP) {
                object.put("categoryList", getAllCategoryList(accountId,siteName));
                object.put("priorityList", getAllPriorityList());
            } else {
                object.put("categoryList", this.getMSPCategories(accountName, siteName).toJSONArray());
                object.put("priorityList", this.getMSPPriorities().toJSONArray());
            }
            // With isSDPMSPGroupsAPIV3 set, groups come from the V3 group fetch filtered by site
            // ID. That fetch logs and swallows its own errors, so it never raises here.
            if (SDPConstants.isSDPMSPGroupsAPIV3) {
                object.put("groupList", getAllV3grpTechList(true, siteId));
            } else {
                object.put("groupList", this.getMSPGroups(accountName, siteName).toJSONArray());
            }
            // Statuses always come from getMSPStatus, which itself picks the reply format by
            // isLatestSDPMSP.
            object.put("statusList", this.getMSPStatus().toJSONArray());
            return object;
        } catch (Exception e) {
            // Account and site lookup failures keep their original exception and text, which
            // processMSPRequest matches to refresh account names. Every other failure becomes
            // ticket_fields_fetch_fail.
            if (e.getMessage().contains("Account with the specified name not found") || e.getMessage().contains("is not found in the account")) {
                throw e;
            } else {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
            }
        }
    }

    //method to fetch the subcategory lists
    public JSONObject getMSPSubCategoriesList(String accountName, String siteName, String categoryName, String categoryId) throws TPIException {
        // Subcategories for an MSP ticket form. The V3 fetch by category ID is used only when both
        // isOPMMSPCentral and isLatestSDPMSP hold; otherwise the MSP call by category name is
        // used. Any failure is logged and becomes ticket_fields_fetch_fail.
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("subCategoryList", getAllSubcategoriesV3(categoryId));
            } else {
                object.put("subCategoryList", this.getMSPSubCategories(accountName, siteName, categoryName));
            }
            return object;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getMSPSubCategoriesList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    //method to fetch the item lists
    public JSONObject getMSPItemsList(String accountName, String siteName, String subcategoryID) throws TPIException {
        // Items for an MSP ticket form, chosen the same way as in getMSPSubCategoriesList; both
        // branches return a JSON array under itemList.
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("itemList", getAllItemsV3(subcategoryID).toJSONArray());
            } else {
                object.put("itemList", this.getMSPItems(accountName, siteName, subcategoryID).toJSONArray());
            }

            return object;
        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO, "SDP getMSPItemsList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    //To get the list of categories in the SDP.
    public TPIModelList<SDPCategory> getCategoryList() throws TPIException {
        // Reads categories through the older API, sending GET first.
        TPIModelList<SDPCategory> categorylist = new TPIModelList<SDPCategory>();
        OpManagerResponse response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "GET");
        // Only a reply that looks like JSON is parsed. When it carries the exact message about a
        // missing operation name, the same call is repeated with POST, and the second reply is not
        // checked this way.
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "POST");
            }
        }
        // A failure throws with the server's own error text, unlike the other older-API list
        // reads, which throw gen_err.
        if (response.isSuccess()) {
            categorylist = SDPCategory.responseToList(response);
            return categorylist;
        } else {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: " + response.getContent());
            throw new TPIException(getErrorMessage(response.getContent()), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
    }

    public TPIModelList<SDPPriority>  getPriorityList() throws TPIException
    {
        TPIModelList<SDPPriority> itemsList = new TPIModelList<SDPPriority>();
        JSONObject responseObj ;
        // The handler takes the API key before the server URL here, the reverse of
        // getCategoryList. A failure is logged with the server's text and thrown as gen_err.
        OpManagerResponse response = SDPAPIHandler.getPriorityList(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),"GET");

        // Retry with POST when the server rejects the GET request
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getPriorityList(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPPriority.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET PRIORITY Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    public TPIModelList<SDPGroup>  getgrpTechList(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPGroup> itemsList = new TPIModelList<SDPGroup>();
        JSONObject responseObj ;
        // Groups with their technicians through the older API, with the same GET-then-POST
        // handling. A failure throws gen_err after the server's text is logged.
        OpManagerResponse response = SDPAPIHandler.getGroupTechnicianList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), obj,"GET");

        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getGroupTechnicianList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), obj,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPGroup.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET GROUP TECHNICIAN Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    /**
     * Always starts a fresh group fetch.
     */
    public JSONArray getAllV3grpTechList(String siteID) throws TPIException {
		return getAllV3grpTechList(true, siteID);
	}

	/**
	 * Collects support groups page by page into the static groupList and returns it as a JSON
	 * array. A first call resets the counters and the list; each later page is a recursive call
	 * with isFirstTime false. Every exception, including the TPIExceptions raised inside the try,
	 * is caught at the end and only logged, so callers get whatever was gathered and never see a
	 * failure.
	 */
	public JSONArray getAllV3grpTechList(boolean isFirstTime, String siteID) throws TPIException
	{

		JSONObject responseObj;
		try {
			TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: current groupCallCount :: " + groupCallCount+ " :: isFirstTime :: "+isFirstTime);
			SDPListInfo listInfo;
			if(isFirstTime) {
				groupCallCount = 0;
				groupsSkippedCount = 0;
				groupList = new TPIModelList<SDPGroup>();
				TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: Groups fetch for 1st 100 groups");
				listInfo = new SDPListInfo(100, 1, "", "", true);
			} else {
				if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
						"SDPMSPRESTAPI")) {
					this.getTpilogout().log(Level.INFO, "SDPService.getAllV3grpTechList() :: SDP MSP Groups for next 100 groups from groups");
					// MSP keeps every group that has an ID and a name, so the list size tracks the
					// rows read and the next page starts right after them.
					listInfo = new SDPListInfo(100, 1+groupList.size(), "", "", true);
				} else {
					this.getTpilogout().log(Level.INFO, "SDPService.getAllV3grpTechList() :: SDP OP Groups for next 100 groups from " + ((100 * groupCallCount) + 1) + " groups");
					// The non-MSP fetch drops groups, so the start row comes from the pages
					// already read. Example: the first page of 100 keeps 70 groups, so
					// groupCallCount becomes 1 and the next page starts at row 101; the list size
					// would have restarted at row 71 and reread rows.
					listInfo = new SDPListInfo(100, ((100 * groupCallCount) + 1), "", "", true);
				}
			}

			// MSP: filter groups by the given site. Otherwise, optionally restrict to groups without a site.
			if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
					"SDPMSPRESTAPI")) {
				// With no site ID no criteria is set, and the loop below then keeps none of the
				// returned groups for MSP, so paging stops after the first page.
				if(siteID != null && !siteID.isEmpty()) {
					// MSP asks the server only for groups whose site is the given ID.
					SDPSearchCriteria criteria = new SDPSearchCriteria("site",
							"is", siteID);
					listInfo.setCriteria(criteria);
				}
			} else {
				// With isGroupDefaultSettingsEnabled set, the server is asked only for groups
				// whose site is null.
				if(SDPConstants.isGroupDefaultSettingsEnabled) {
					SDPSearchCriteria defaultSettingsCriteria = new SDPSearchCriteria("site",
							"eq", null, "and");
					listInfo.setCriteria(defaultSettingsCriteria);
				}
			}

			OpManagerResponse response = SDPV3APIHandler.getGroupList(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), listInfo);

			// A missing or empty reply raises gen_err, and the final catch logs it.
			if( response == null || response.getContent().isEmpty())
			{
				this.getTpilogerr().log(Level.INFO, "SDPV3 error while getting groups");
				throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
			}
			else if (response.isSuccess())
			{
				// A successful reply may still carry a failure status in "response_status"
				responseObj = new JSONObject(response.getContent());
				if(responseObj.has("response_status"))
				{
					// Only the first entry of the response_status array is checked. Its messages
					// object becomes both the message and the code of the TPIException.
					JSONObject responseSatusObj = new JSONObject(responseObj.getJSONArray("response_status").get(0).toString());
					if(responseSatusObj.has("status") && !responseSatusObj.getString("status").equalsIgnoreCase("success"))
					{
						throw new TPIException(responseSatusObj.getJSONObject("messages").toString(), responseSatusObj.getJSONObject("messages").toString());
					}
				}

				// Groups arrive under support_groups; a reply without that key ends the fetch with
				// the list unchanged.
				if(responseObj.has("support_groups"))
				{
					JSONArray groupsObj = responseObj.getJSONArray("support_groups");
					for(int i=0; i<groupsObj.length(); i++)
					{
						JSONObject itemObj = groupsObj.getJSONObject(i);
						if(this.getTpiSettings()!=null && this.getTpiSettings().getProductName()!=null && this.getTpiSettings().getProductName().equals(
								"SDPMSPRESTAPI")) {
							if(siteID != null && !siteID.isEmpty()) {
								if(itemObj.has("id") && itemObj.has("name")) {
									SDPGroup itemModel = new SDPGroup(Long.parseLong(itemObj.getString("id")), itemObj.getString("name"));
									groupList.add(itemModel);
								}
							}
						} else {
							// Non-MSP keeps a group only when its site key is present and holds
							// null, an empty value or NA; all other groups are counted as skipped.
							// A group with no site key at all is therefore skipped as well.
							if (itemObj.has("id") && itemObj.has("name") && itemObj.has("site") && (itemObj.isNull("site") || itemObj.get("site").toString().isEmpty() || itemObj.get("site").toString().equals("") || itemObj.get("site").toString().equals("NA"))) {
								SDPGroup itemModel = new SDPGroup(Long.parseLong(itemObj.getString("id")), itemObj.getString("name"));
								groupList.add(itemModel);
							} else {
								groupsSkippedCount++;
								if (itemObj.has("name")) {
									TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: Skipping the group :: " + itemObj.get("name") + " as it is not in the default site");
								}
							}
						}
					}

					// has_more_rows defaults to false when list_info or the flag itself is absent.
					boolean has_more_rows = responseObj.has("list_info") ? responseObj.getJSONObject("list_info").has("has_more_rows") ? responseObj.getJSONObject("list_info").getBoolean("has_more_rows"):false:false;
					// For non-MSP, and for MSP with a site ID, has_more_rows alone decides whether
					// another page follows.
					if(has_more_rows && !("SDPMSPRESTAPI".equals(this.getTpiSettings().getProductName()) && (siteID == null || siteID.isEmpty())))
					{
						groupCallCount++;
						// The recursive call's return value is not needed, because it appends to
						// the same static groupList.
						getAllV3grpTechList(false, siteID);
					}
				}
			}
			else
			{
				
				this.getTpilogerr().log(Level.INFO, "SDPV3 :: " + getErrorMessage(response.getContent()));
				this.getTpilogerr().log(Level.INFO, "SDPV3 GET GROUP Response :: "+response.getContent());
				throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
			}
		} catch (Exception e) {
			this.getTpilogerr().log(Level.INFO, "SDPV3 GET GROUPS ERROR MESSAGE :: "+e.getMessage());
		}

		// The counts logged here cover every page, since the recursive calls share the same
		// fields.
		TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: FINAL :: groupList size :: "+groupList.size());
		TPIConstants.getDebugLogger().log("SDPService.getAllV3grpTechList() :: FINAL :: groups skippedCount :: "+groupsSkippedCount);
		return groupList.toJSONArray();
	}
    /**
     * Subcategories of one category through the older API, with the same GET-then-POST retry; a
     * failure throws gen_err.
     */
    public TPIModelList<SDPSubCategory>  getSubCategory(SDPCategory category) throws TPIException
    {
        TPIModelList<SDPSubCategory> itemsList = new TPIModelList<SDPSubCategory>();
        JSONObject responseObj;
        OpManagerResponse response = SDPAPIHandler.getSubCategory(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), category,"GET");
	
        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getSubCategory(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), category,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPSubCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    public TPIModelList<SDPTechnician>  getTechnician(SDPInputObject obj) throws TPIException
    {

        TPIModelList<SDPTechnician> itemsList = new TPIModelList<SDPTechnician>();

        // Technicians for the input through the older API; this call has no POST retry.
        OpManagerResponse response = SDPAPIHandler.getTechnician(this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL(),obj);

        if(response.isSuccess())
        {
            itemsList = SDPTechnician.responseToObject(response);
        }
        else
        {

            // A failure body that does not start with {"operation": is logged raw and replaced by
            // unexpected_error. Only an operation reply has its text read by getErrorMessage and
            // thrown.
            boolean val = response.getContent().startsWith("{\"operation\":") ? true : false;
            if(!val){
                this.getTpilogerr().log(Level.INFO, "SDP Repsonse :: "+response.getContent());
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
            }
            String errMsg = getErrorMessage(response.getContent());
            this.getTpilogerr().log(Level.INFO, "SDP Get Technician Response Message:: " + errMsg);
            this.getTpilogerr().log(Level.INFO, "SDP Response :: "+response.getContent());
            throw new TPIException(errMsg, TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    public TPIModelList<SDPItem>   getItem(SDPSubCategory subCategory) throws TPIException
    {
        TPIModelList<SDPItem> itemsList = new TPIModelList<SDPItem>();
        JSONObject responseObj;
        // Items of one subcategory through the older API: GET first, then POST on the
        // missing-operation reply.
        OpManagerResponse response = SDPAPIHandler.getItem(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), subCategory,"GET");

        if(response.getContent().startsWith("{")){
            responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getItem(this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(), subCategory,"POST");
            }
        }

        if(response.isSuccess())
        {
            itemsList = SDPItem.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET ITEM Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    /**
     * The MSP list readers from here on share one pattern: one call with the prepared input, the
     * matching model's responseToList on success, and gen_err after the server's text is logged on
     * failure. None of them retries with POST.
     */
    public TPIModelList<SDPMSPItem>   getMSPItem(SDPInputObject inputObject) throws TPIException
    {
    	TPIModelList<SDPMSPItem> itemsList = new TPIModelList<SDPMSPItem>();
    	String sdpresponse = null;
        OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject, this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());
        sdpresponse = response.getContent();
        if(response.isSuccess())
        {
            itemsList = SDPMSPItem.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(sdpresponse));
            this.getTpilogerr().log(Level.INFO, "SDP GET ITEM (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return itemsList;
    }

    /**
     * The input carries accountname and sitename, as built by the callers above.
     */
    public TPIModelList<SDPMSPCategory> getMSPCategory(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPCategory> categoryList = new TPIModelList<SDPMSPCategory>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(obj,this.getHttpClient(), this.getTpiSettings().getApikey(), this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            categoryList = SDPMSPCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET CATEGORY (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return categoryList;
    }

    /**
     * The input adds categoryid to the account and site.
     */
    public TPIModelList<SDPMSPSubCategory>  getMSPSubCategory(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPSubCategory> subcategorylist = new TPIModelList<SDPMSPSubCategory>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            subcategorylist = SDPMSPSubCategory.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET SUB CATEGORY (MSP) Repsonse :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }

        return subcategorylist;
    }

    /**
     * Priorities for the account and site given in the input.
     */
    public TPIModelList<SDPMSPPriority>   getMSPPriority(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPPriority> priorityList = new TPIModelList<SDPMSPPriority>();

        OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(obj, this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());
        if(response.isSuccess())
        {
            priorityList = SDPMSPPriority.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET PRIORITY (MSP)Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }

		return priorityList;
    }

    /**
     * The input carries the account, site and groupid; see getTechnician.
     */
    public TPIModelList<SDPMSPTechnician> getMSPTechnician(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPTechnician> techList = new TPIModelList<SDPMSPTechnician>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {
            techList = SDPMSPTechnician.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET TECHNICIAN (MSP) Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return techList;
    }

    /**
     * Groups for the account and site in the input; getgrpTechList uses this for MSP.
     */
    public TPIModelList<SDPMSPGroups> getMSPGroups(SDPInputObject obj) throws TPIException
    {
        TPIModelList<SDPMSPGroups> grouplist = new TPIModelList<SDPMSPGroups>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(obj,this.getHttpClient(), this.getTpiSettings().getApikey(),this.getTpiSettings().getServerURL());

        if(response.isSuccess())
        {

            grouplist = SDPMSPGroups.responseToList(response);
        }
        else
        {
            this.getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            this.getTpilogerr().log(Level.INFO, "SDP GET GROUP(MSP) Response :: "+response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }

		return grouplist;
    }
    
    /**
     * Checks through the older API whether a request is closed and stores the answer on the passed
     * model, which is returned. GET is sent first, and POST is sent after a missing-operation
     * reply.
     */
    public SDPRequest checkrequestClosed(SDPRequest model) throws TPIException
	{
		JSONObject responseObj;
		boolean requestStatus=false;
		OpManagerResponse response=null;
		try 
		{
			response = SDPAPIHandler.isRequestClosed(model.getwoId(),this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey(),"GET");
			// A reply that does not start with { is replaced by an empty string, which the JSON
			// parser rejects. That JSONException is reported as unexpected_error.
			responseObj = new JSONObject(response.getContent().startsWith("{") ? response.getContent(): "");
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
	            response = SDPAPIHandler.isRequestClosed(model.getwoId(),this.getHttpClient(), this.getTpiSettings().getServerURL(), this.getTpiSettings().getApikey() , "POST");
				responseObj = new JSONObject(response.getContent().startsWith("{") ? response.getContent(): "");
			}
			// Closed means a top-level STATUS equal to Closed, ignoring case; a missing STATUS
			// counts as open.
			if (responseObj.has("STATUS") && responseObj.getString("STATUS").equalsIgnoreCase("Closed")) {
				requestStatus = true;
			}
			model.setisClosed(requestStatus);
		}

		catch (JSONException e) {
			this.getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			this.getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
		} 

		return model;
	}



	/*Function Description : Check whether the server request still exists
	 */
	public boolean isrequestPresent(Long woid) throws TPIException{
		// Presence defaults to true and turns false only for the two server messages checked
		// below. Any other reply, an error reply included, leaves the request counted as present.
		boolean requestStatus = true;
		OpManagerResponse response = null;

		try{
			response = SDPAPIHandler.isRequestClosed(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"GET");
			JSONObject responseObj = new JSONObject((response.getContent().startsWith("{") ? response.getContent():""));
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")){
				response = SDPAPIHandler.isRequestClosed(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"POST");
				// After the POST retry the body is parsed as it is, without the leading-brace
				// check used on the first read.
				responseObj = new JSONObject(response.getContent());
			}
			// Reply from the older API for an unknown request ID.
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("Invalid requestID in given URL")){
				requestStatus = false;
			}
			// Reply in the API format whose operation status says no rows matched.
			if(responseObj.has("API") && responseObj.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getString("status").equalsIgnoreCase("No rows matched to update.")){
				requestStatus = false;
			}
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return requestStatus;
	}


	/*Function Description : Check whether the server request is closed
	 */
	public SDPV3Request checkrequestClosed(SDPV3Request model) throws TPIException{
		// The model is a V3 request, but the check still goes through the older API's
		// isRequestClosed with GET and reads a top-level STATUS. A reply without STATUS raises
		// JSONException, which is reported as unexpected_error.
		boolean requestStatus = false;
		OpManagerResponse response = null;
		try{
			response = SDPAPIHandler.isRequestClosed(model.getWoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"GET");
			JSONObject sdpResponse = new JSONObject(response.getContent());

			if(((String) sdpResponse.get("STATUS")).equalsIgnoreCase("Closed")){
				requestStatus = true;
			}           

			model.setisClosed(requestStatus);
			return model;

		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response  -- Check request Closed (V3)::  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
	}

	/*
	 * Checks whether the SDP MSP request is closed.
	 */
	public SDPRequest checkMSPrequestClosed(SDPRequest model) throws TPIException{
		// MSP closed check. A failed reply returns null. A successful reply is converted to an
		// SDPRequest, and any status other than Open, ignoring case, counts as closed.
		OpManagerResponse response = null;
		SDPRequest retObj = null;
		try {

			response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			if(response.isSuccess()) {
				retObj = SDPRequest.responseToObject(response);
				if(retObj.getStatus().equalsIgnoreCase("Open")){
					retObj.setisClosed(false);
				}else {
					retObj.setisClosed(true);
				}
			}
		}catch(TPIException e) {
			// Connection errors are rethrown unchanged; every other TPIException becomes
			// unexpected_error.
			if(e.getErrorCode() == TPIConstants.TPI_CONN_ERROR_CODE) {
				throw e;
			}else {
				getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
				if(response != null) {
					getTpilogerr().log(Level.INFO,"Response  -- Check request Closed (MSP):: "+response.getContent());
				}
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
		}
		return retObj;
	}

	public boolean isMSPRequestPresent(SDPRequest model) throws TPIException{
		// A request counts as present only when the reply's operation.result.status is success. On
		// latest MSP servers the first details entry must also carry is_trashed false; a reply
		// without details or without that flag counts as absent.
		OpManagerResponse response = null;
		boolean isPresent = false;
		try {
			response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			if(response.isSuccess()) {
				JSONObject responseObj = new JSONObject(response.getContent());
				if(responseObj.has("operation") && responseObj.getJSONObject("operation").has("result") && responseObj.getJSONObject("operation").getJSONObject("result").has("status") 
						&& responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
					if(SDPConstants.isLatestSDPMSP) {
						if(responseObj.getJSONObject("operation").has("details")) {
							JSONArray details = responseObj.getJSONObject("operation").getJSONArray("details");

							JSONObject itemObj = details.getJSONObject(0);
							if(itemObj.has("is_trashed") && !itemObj.getBoolean("is_trashed")) {
								isPresent = true;
							}
						}
					}else {
						isPresent = true;
					}
				}
			}
		}catch(TPIException e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response != null) {
				getTpilogerr().log(Level.INFO,"Response  -- Check MSP request Present:: "+response.getContent());
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return isPresent;
	}

	/*Function Description : reopen the closed ticket in SDP V2.
	 */
	public OpManagerResponse reopenTicket(SDPRequest obj, Long request_id) throws TPIException {
		// Reopens through the older API and returns the raw reply for the caller to inspect.
		OpManagerResponse response=null;
		response =SDPAPIHandler.reopenRequest(obj,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		return response;
	}

	public OpManagerResponse reopenMSPTicket(SDPRequest obj, Long request_id) throws TPIException {
		// Reopens through the MSP API, with the ticket identified by the request object, and
		// returns the raw reply.
		OpManagerResponse response = null;
		response = SDPMSPAPIHandler.reopenMSPRequest(obj,getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		return response;
	}

	/*Function Description : reopen the closed ticket in SDP V3
	 */
	public OpManagerResponse reopenV3Ticket(SDPV3Request request, Long request_id, String sdpopStatusChangeComment) throws TPIException {
		// The status change comment is attached only when SDPOPCommentsEnabled parses as true,
		// SDPOPStatusChangeComment is non-empty and the passed comment is non-empty.
		if (!(getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").isEmpty() || getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").equals("")) && Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled"))) {
			if (!(getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").isEmpty() || getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").equals("")) && !(sdpopStatusChangeComment.equalsIgnoreCase(""))) {
				request.setStatusChangeComments(sdpopStatusChangeComment);
				getTpilogout().log(Level.INFO, "reopenV3Ticket: SDPOPStatusChangeComment: "+sdpopStatusChangeComment);
			}
		}
		OpManagerResponse response =SDPV3APIHandler.reopenRequest(request,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		return response;
	}

	/*Function Description : Check whether the server (v3) request still exists
	 */
	public boolean isV3requestPresent(Long woid) throws TPIException{
		// Reads the request through the V3 API. It counts as absent when response_status reports
		// failed or the request is trashed. A failed reply whose first message has status_code 401
		// instead raises TPIException with that message and code, rather than returning false.
		boolean requestStatus = true;
		OpManagerResponse response = null;
		try{
			response = SDPV3APIHandler.getRequestDetails(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			JSONObject sdpResponse = new JSONObject(response.getContent());

			if((sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) || (sdpResponse.has("request") && sdpResponse.getJSONObject("request").getBoolean("is_trashed"))){
				if(sdpResponse.getJSONObject("response_status").has("messages") && sdpResponse.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && sdpResponse.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code")==401) {
					JSONObject obj = new JSONObject((sdpResponse.getJSONObject("response_status").getJSONArray("messages").get(0).toString()));
					throw new TPIException(obj.get("message").toString(),obj.get("status_code").toString());
				}
				requestStatus=false;
			}
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return requestStatus;
	}

	/*Function Description : Get All status of SDP V3 Request
	 */
	public JSONArray getAllStatus(JSONObject input, String serverUrl, String apikey) throws TPIException{
		// Lists V3 request statuses using the given URL and key. A null URL or key, a reply not
		// starting with {, or a non-success status returns an empty array, as does a success reply
		// without statuses.
		JSONArray statuses = new JSONArray();
		JSONObject obj = null;
		OpManagerResponse response = null;
		try{
			if(serverUrl == null || apikey == null){
				return statuses;
			}

			response = SDPV3APIHandler.getAllStatus(getHttpClient(),serverUrl,apikey,input);
			String content = response.getContent().startsWith("{") ? response.getContent() : "";
			if(content.isEmpty() || content.equals("")) return statuses;

			obj = new JSONObject(content);
			// Only the first response_status entry is checked.
			if(obj.has("response_status") && obj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")){
				if(obj.has("statuses")){
					statuses = obj.getJSONArray("statuses");
				}
			}

		}catch(JSONException e){
			// For JSON errors, the server's first message is carried through getErrorMsg when a
			// reply exists; otherwise the result is unexpected_error with the parser text.
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response != null){
				getTpilogerr().log(Level.INFO,"Response -- getAllStatus :: "+response.getContent());
				throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+" "+e.getMessage(),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return statuses;
	}

	/**
	 * Returns the first message of response_status.messages, or an empty string when
	 * response_status is absent. The body must be valid JSON and, when response_status is present,
	 * must hold a messages array.
	 */
	public String getErrorMsg(String response) {
		JSONObject responseObj = new JSONObject(response);
		return responseObj.has("response_status") ? responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"):"";
	}

	/**
	 * Returns the server build number from result.build_number, or an empty string when it is
	 * absent. As a side effect for SDPRESTAPI, it sets the shared SDPConstants.isSDPCMDBApiV3 flag
	 * from the mere presence of is_asset_cmdb_v3_api_available. That flag later chooses the CMDB
	 * V3 paths in addUnknownDevice, addRelationship and getRelInputObject.
	 */
	public String getSDPVersion(String serverUrl, String apiKey,String productName) throws TPIException {
		String version = new String();

		JSONObject obj;
		OpManagerResponse response = null;

		try{
			response =SDPV3APIHandler.getSDPversion(getHttpClient(),serverUrl,apiKey);
			 // A null or non-JSON reply is parsed as an empty object, so the checks below find no
			 // keys.
			 obj = new JSONObject(((response != null) && response.getContent().startsWith("{") ) ? response.getContent() : "{}");
			if(response.isSuccess()){
				if(obj.has("response_status")  && obj.getJSONObject("response_status").has("status")  && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")) {
					version = (obj.has("result")) ? ((obj.getJSONObject("result").has("build_number")) ? obj.getJSONObject("result").getString("build_number") : "") : "";
					if("SDPRESTAPI".equalsIgnoreCase(productName)) {
						if(obj.has("result") && obj.getJSONObject("result").has("is_asset_cmdb_v3_api_available")) {
							SDPConstants.isSDPCMDBApiV3 = true;
							TPIConstants.getDebugLogger().log(" SDPOP| SDPService | getSDPVersion | SDPOP CMDBV3 |isSDPAdminApiV3 set as true");

						}
						else {
							SDPConstants.isSDPCMDBApiV3 = false;
							TPIConstants.getDebugLogger().log(" SDPOP| SDPService | getSDPVersion | SDPOP CMDBV3 |isSDPAdminApiV3 set as false");

						}
					}	
				}

			}else {
				// A failed reply raises the upgrade message for status_code 4007 and the server's
				// first message otherwise. A failed reply without that shape returns an empty
				// version.
				if(obj != null && obj.isEmpty() == false && obj.has("response_status")  && obj.getJSONObject("response_status").has("status")  && obj.getJSONObject("response_status").getString("status") !=null  && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed") ) {
					if(obj.getJSONObject("response_status").has("messages") && obj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && obj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code")== 4007) {
						throw new TPIException("Please upgrade Servicedesk Plus to version 11.0 or above ",Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
					}else {
						throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
					}
				}
			}
		}catch(Exception e){
			// When a reply exists, the original exception is rethrown with its code; without a
			// reply it is wrapped with the common SDP code.
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response!=null){
				getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
				throw e;
			}
			throw new TPIException(e.getMessage(),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}

		return version;
	}

	/**
	 * Returns the MSP build number from operation.Details.BuildNumber when the result status is
	 * success. A null status returns an empty string. Any other status raises the server's message
	 * with GENERAL_ERROR_CODE, whether or not the HTTP reply succeeded. Parse errors and other
	 * errors become unexpected_error.
	 */
	public String getSDPMSPVersion(String serverUrl,String apiKey) throws TPIException {
		String versionNumber = "";
		JSONObject object;
		OpManagerResponse response = null;
		try {
			
			response = SDPMSPAPIHandler.getSDPMSPVersion(getHttpClient(),serverUrl,apiKey);
			object = new JSONObject(response.getContent());
			
			if(response.isSuccess() 
					&& object.has("operation") && object.getJSONObject("operation").has("result") && object.getJSONObject("operation").getJSONObject("result").has("status")) {
				if(object.getJSONObject("operation").getJSONObject("result").isNull("status")) {
					//Do Nothing
				}
				else if(object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success") ) {
					if(object.getJSONObject("operation").has("Details") && object.getJSONObject("operation").getJSONObject("Details").has("BuildNumber") && 
							!object.getJSONObject("operation").getJSONObject("Details").isNull("BuildNumber")){
						versionNumber = object.getJSONObject("operation").getJSONObject("Details").getString("BuildNumber");
					}
				}else if(object.has("operation") && object.getJSONObject("operation").has("result") && !object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
					throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
				}
			}
			else if(object.has("operation") && object.getJSONObject("operation").has("result") && !object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
			}
		}catch(TPIException ex) {
			throw ex;
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return versionNumber;
	}

	/**
	 * Returns the raw reply body when the key lookup succeeds and an empty string otherwise.
	 * Exceptions carry the server's message when a reply exists.
	 */
	public String getUserNameForAPIKey(String serverUrl, String apiKey) throws TPIException {
		OpManagerResponse response = null;
		try {
			response = SDPV3APIHandler.getUserNameForAPIKey(getHttpClient(),serverUrl,apiKey);
			if(!response.isSuccess()) {
				return "";
			}else {
				return response.getContent();
			}
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response!=null) {
				getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
				throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
			throw new TPIException(e.getMessage(),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
	}

	/**
	 * A V3 request counts as closed when its status ID appears in closedStatusId, compared as
	 * strings. Example: closedStatusId [2, 5] with status.id 5 marks it closed, while status.id 3
	 * leaves it open. The answer is stored on the model, which is returned.
	 */
	public SDPV3Request checkV3requestClosed(SDPV3Request model, List<String> closedStatusId) throws TPIException{
		boolean requestStatus = false;
		OpManagerResponse response = null;
		try{
			response = SDPV3APIHandler.getRequestDetails(model.getWoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			JSONObject sdpResponse = new JSONObject(response.getContent());
			String ticketStatus = "";

			if(sdpResponse.has("request") && sdpResponse.getJSONObject("request").has("status") && sdpResponse.getJSONObject("request").getJSONObject("status").has("id")) {
				ticketStatus = sdpResponse.getJSONObject("request").getJSONObject("status").getString("id"); 
			}
			TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| ticketStatus: "+ticketStatus);
			TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| closeStatusID list: "+closedStatusId);

			if(closedStatusId!=null && closedStatusId.contains(ticketStatus)) {
				TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| ticket status present in list: "+ticketStatus);
				requestStatus = true;
			}

			model.setisClosed(requestStatus);

		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| getisClosed: "+model.getisClosed());
		return model;
	}

	/*
	 * This method is used for adding notes to a request.
	 */
	public SDPNotes updateRequest(SDPNotes notes) throws TPIException {
		// Adds notes through the older API. A failed reply returns an empty SDPNotes instead of
		// throwing.
		OpManagerResponse response = null;
		SDPNotes retObj = new SDPNotes();
		response = SDPAPIHandler.updateRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		if(response.isSuccess()) {
			retObj = SDPNotes.responseToObject(response);
		}
		return retObj;
	}

	/*
	 * Adds notes to an SDP MSP request.
	 */
	public SDPNotes updateMSPRequest(SDPNotes notes) throws TPIException {
		// MSP counterpart of updateRequest, with the same empty-notes result on failure.
		OpManagerResponse response = null;
		SDPNotes retObj = new SDPNotes();
		response = SDPMSPAPIHandler.updateMSPRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		if(response.isSuccess()) {
			retObj = SDPNotes.responseToObject(response);
		}
		return retObj;
	}

	public TPIModelList<SDPMSPAccount> getMSPAccounts(String url, String apiKey) throws TPIException{
		// Returns every MSP account. With isSDPMSPAccountAPIV3 set it uses the paged V3 fetch;
		// otherwise it makes one call whose operation.result.status must be success. A non-success
		// status throws accountsite_fetch_failure with the server's message.
		TPIModelList<SDPMSPAccount> accounts = new TPIModelList<SDPMSPAccount>();
		OpManagerResponse response = null;
		if(SDPConstants.isSDPMSPAccountAPIV3) {
			accounts = getAllMSPAccountList(true, url, apiKey);
		}else {
			response =SDPMSPAPIHandler.getMSPAccounts(url,apiKey,getHttpClient());
			// The older reply must be JSON with operation.result.status, or a JSONException
			// escapes unwrapped.
			JSONObject responseObj = new JSONObject(response.getContent());
			if(response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
				accounts = SDPMSPAccount.responseToList(response);
			}
			else if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure")+" ."+responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
			}
		}
		return accounts;
	}

  /**
   * Pages through V3 accounts sorted by name, 100 at a time, into the static accountList, which is
   * returned. Each page starts at the list size plus one. Example: 250 accounts are read from rows
   * 1, 101 and 201; the third page holds 50, so paging stops. Any failure, including the
   * TPIExceptions raised here, is logged and rethrown as error_fetching_accounts with the original
   * text.
   */
  private TPIModelList<SDPMSPAccount> getAllMSPAccountList(boolean isFirstTime, String url, String apiKey) throws TPIException {
        SDPListInfo listInfo;
        try {
            TPIModelList<SDPMSPAccount> accounts = new TPIModelList<>();
            if(isFirstTime) {
                accountList = new TPIModelList<>();
                listInfo = new SDPListInfo(100, 1, "name", "asc", false);
            } else {
                listInfo = new SDPListInfo(100, accountList.size() + 1, "name", "asc", false);
            }
            OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Accounts(url, apiKey, getHttpClient(), listInfo);
            if (v3response != null) {
                JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                accounts = new TPIModelList<>();
                // A reply without response_status is an error. A message about the page's access
                // limit gets the contact-support text appended.
                if (!responseObjforV3.has("response_status")) {
                    getTpilogerr().log(Level.INFO, "SDP MSP V3 Accounts: Error: " + responseObjforV3);
                    String message = getErrorMessage(v3response.getContent());
                    if (message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                        throw new TPIException(message + " " + TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support"), TPIConstants.SDP_COMMON_ERROR_CODE);
                    } else {
                        throw new TPIException(getErrorMessage(v3response.getContent()), TPIConstants.SDP_COMMON_ERROR_CODE);
                    }
                }
                // Accounts are read only when the first response_status entry says success;
                // otherwise this page adds nothing.
                if (responseObjforV3.get("response_status") instanceof JSONArray
                        && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                        && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                        && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
                    accounts = SDPMSPAccount.responseToListV3(v3response);
                }
                accountList.addAll(accounts);
                // Another page is requested only after a full page of 100 and a true
                // has_more_rows.
                if (accounts.size() == 100) {
                    if (responseObjforV3.has("list_info")
                            && responseObjforV3.getJSONObject("list_info").has("has_more_rows")) {
                        boolean moreRecordPresent = responseObjforV3.getJSONObject("list_info").getBoolean("has_more_rows");
                        if (moreRecordPresent) {
                            getAllMSPAccountList(false, url, apiKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_accounts") + "-V3 :: " + e.getMessage();
            getTpilogerr().log(Level.INFO, message);
            throw new TPIException(message, TPIConstants.SDP_COMMON_ERROR_CODE);
        }

        return accountList;
    }
    public TPIModelList<SDPMSPSite> getMSPV3Sites(String url, String apiKey,long accountID) throws TPIException {


        // Always starts a fresh site fetch for the account.
        return getAllMSPV3Sites(true,url,apiKey,accountID);
    }

  /**
   * Pages through one account's V3 sites, using the criteria account.id is the ID, sorted by name,
   * into the static siteList, 100 rows at a time after the rows already held. A response_status
   * that is not success raises the server's message, with the contact-support text added for the
   * access-limit message. A reply without response_status adds nothing and stops paging. Errors
   * are rewrapped as error_fetching_sites.
   */
  private TPIModelList<SDPMSPSite> getAllMSPV3Sites(boolean isFirstTime,String url, String apiKey,long accountID) throws TPIException {


      TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
        try {
                 SDPListInfo listInfo =  null;
                 if(isFirstTime) {
                     siteList = new TPIModelList<>();
                     listInfo = new SDPListInfo(100, 1 , "name", "asc", false);
                 } else {
                     listInfo =  new SDPListInfo(100, siteList.size() + 1 , "name", "asc", false);
                }
                 TPIModelList<SDPSearchCriteria> searchCriteria = new TPIModelList<>();
                 SDPSearchCriteria sdpsiteInfo = new SDPSearchCriteria("account.id", "is", String.valueOf(accountID));
                 searchCriteria.add(sdpsiteInfo);
                listInfo.setMultipleCriteria(searchCriteria);

                OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Sites(url, apiKey, getHttpClient(), listInfo);
                if (v3response != null) {
                   JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                   sites = new TPIModelList<>();
                    if (responseObjforV3.has("response_status")) {
                       if ( responseObjforV3.get("response_status") instanceof JSONArray
                                && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                                && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                                && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")
                            ) {
                           sites = SDPMSPSite.responseToListV3(v3response);
                        }
                        else {
                            getTpilogerr().log(Level.INFO, "SDP MSP V3 Sites: Error: " + responseObjforV3);
                            String message = getErrorMessage(v3response.getContent());
                            if(message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                                throw new TPIException(message+" "+TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support") , TPIConstants.SDP_COMMON_ERROR_CODE);
                            }
                            else {
                                throw new TPIException(getErrorMessage(v3response.getContent()), TPIConstants.SDP_COMMON_ERROR_CODE);
                            }
                        }
                    }
                    siteList.addAll(sites);
                    if(sites.size() ==  100) {
                        if(responseObjforV3.has("list_info") && responseObjforV3.getJSONObject("list_info").has("has_more_rows")) {
                            boolean moreRecordPresent = responseObjforV3.getJSONObject("list_info").getBoolean("has_more_rows");
                            if(moreRecordPresent) {
                                getAllMSPV3Sites(false,url,apiKey,accountID);
                            }
                        }
                    }
                }
             }
             catch (Exception e) {
               String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_sites") + "-V3 :: " + e.getMessage();
               getTpilogerr().log(Level.INFO, message);
               throw new TPIException(message, TPIConstants.SDP_COMMON_ERROR_CODE);
          }

     return siteList;
    }

  /**
   * Looks up sites matching both the account name and the site name, both joined with and, in one
   * page of up to 100. It returns the matching sites themselves. Failures are handled as in
   * getAllMSPV3Sites.
   */
  public TPIModelList<SDPMSPSite> getMSPV3SiteIdForSiteName(String accountName, String siteName ,String url, String apiKey) throws TPIException {

         TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
       try {
           TPIConstants.getDebugLogger().debugLog("SDP MSP : SDPService : getMSPV3SiteIdForSiteName : accountName : "+accountName+" siteName : "+siteName);

               SDPListInfo listInfo =  null;

               listInfo = new SDPListInfo(100, 1 , "name", "asc", false);

               TPIModelList<SDPSearchCriteria> searchCriteria = new TPIModelList<>();
               SDPSearchCriteria sdpAccountInfo = new SDPSearchCriteria("account.name", "is", accountName, "and");
               searchCriteria.add(sdpAccountInfo);
               SDPSearchCriteria sdpsiteInfo = new SDPSearchCriteria("name", "is", siteName, "and");
               searchCriteria.add(sdpsiteInfo);
               listInfo.setMultipleCriteria(searchCriteria);

              OpManagerResponse v3response = SDPMSPAPIHandler.getMSPV3Sites(url, apiKey, getHttpClient(), listInfo);
              if (v3response != null) {
                 JSONObject responseObjforV3 = new JSONObject(v3response.getContent());
                 sites = new TPIModelList<>();
                  if (responseObjforV3.has("response_status")) {
                     if ( responseObjforV3.get("response_status") instanceof JSONArray
                              && responseObjforV3.getJSONArray("response_status").get(0) instanceof JSONObject
                              && responseObjforV3.getJSONArray("response_status").getJSONObject(0).has("status")
                              && responseObjforV3.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")
                          ) {
                         sites = SDPMSPSite.responseToListV3(v3response);
                      }
                      else {
                          getTpilogerr().log(Level.INFO, "SDP MSP V3 Sites: Error: " + responseObjforV3);
                          String message = getErrorMessage(v3response.getContent());
                          if(message.contains("URL blocked as maximum access limit for the page is exceeded.")) {
                              throw new TPIException(message+" "+TPIConstants.SDP_MSP_ERROR_CODES.get("contact_sdpmsp_support") , TPIConstants.SDP_COMMON_ERROR_CODE);
                          }
                          else {
                              throw new TPIException(getErrorMessage(v3response.getContent()), TPIConstants.SDP_COMMON_ERROR_CODE);
                          }
                      }
                  }
               }
           return sites;
           }
           catch (Exception e) {
             String message = "SDP MSP:: " + TPIConstants.SDP_MSP_ERROR_CODES.get("error_fetching_sites") + "-V3 :: " + e.getMessage();
             getTpilogerr().log(Level.INFO, message);
             throw new TPIException(message, TPIConstants.SDP_COMMON_ERROR_CODE);
        }
  }

    /**
     * Older MSP site list for one account name, sent under the account key. A non-success status
     * throws accountsite_fetch_failure joined to the server's message with no separator.
     */
    public TPIModelList<SDPMSPSite> getMSPSites(String url, String apiKey,String accountName) throws TPIException {
        TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
        JSONObject object = new JSONObject();
        object.put("account", accountName);
        SDPInputObject inputObject = new SDPInputObject(object);
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSites(url,apiKey,getHttpClient(), inputObject);
        JSONObject responseObj = new JSONObject(response.getContent());

        if (response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status")
                .equalsIgnoreCase("success")) {
            sites = SDPMSPSite.responseToList(response);
        } else if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status")
                .equalsIgnoreCase("success"))
        {
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure")
                    + responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
        }
        return sites;
    }

    /**
     * Builds the MSP input with accountname and sitename, then copies extraParams over it, so an
     * extra entry with the same key replaces them. extraParams must not be null.
     */
    private SDPInputObject getSDPInputObject(String accountName, String siteName, Map<String, String> extraParams) {
        JSONObject object = new JSONObject();
        object.put("accountname", accountName);
        object.put("sitename", siteName);
        for(Map.Entry<String, String> entry: extraParams.entrySet()) {
            object.put(entry.getKey(),entry.getValue());
        }
        return new SDPInputObject(object);
    }

    /**
     * Categories for the given account and site through the MSP API. A non-success status and any
     * other error both end as ticket_fields_fetch_fail.
     */
    public TPIModelList<SDPMSPCategory> getMSPCategories(String accountName, String siteName) throws TPIException {

        TPIModelList<SDPMSPCategory> categories = new TPIModelList<>();
        try {
            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
            OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());

            JSONObject responseObject = new JSONObject(response.getContent());

            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                categories = SDPMSPCategory.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
            }
            return categories;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

    /**
     * MSP request statuses. Latest MSP servers reply with a response_status array, read through
     * responseToListV3; older ones reply with an operation.result block. Every failure ends as
     * ticket_fields_fetch_fail with the common SDP code.
     */
    public TPIModelList<SDPMSPStatus> getMSPStatus() throws TPIException {

        TPIModelList<SDPMSPStatus> statuses = new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPStatus(getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if(SDPConstants.isLatestSDPMSP){
                if (response.isSuccess() && responseObject.getJSONArray("response_status").getJSONObject(0).getString("status")
                        .equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToListV3(response);
                } else if (responseObject.has("response_status") && !responseObject.getJSONObject("response_status").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"), TPIConstants.GENERAL_ERROR_CODE);
                }
            }else {
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
                }
            }

            return statuses;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

    /**
     * Priorities through the MSP call that takes no account or site input; failures end as
     * ticket_fields_fetch_fail.
     */
    public TPIModelList<SDPMSPPriority> getMSPPriorities() throws TPIException {

        TPIModelList<SDPMSPPriority> priorities= new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                priorities = SDPMSPPriority.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                    .equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
            }
            return priorities;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

    /**
     * MSP groups for an account and site. With no site name nothing is requested, and an empty
     * list is returned.
     */
    public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName,String siteName) throws TPIException {

        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            if(siteName!= null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
                }
            }
            return groups;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: "+e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

     /**
      * Same as the two-argument getMSPGroups, but with a key and URL given by the caller and
      * null-safe checks on the reply. Account or site not-found messages are rethrown with their
      * text; other messages are appended to ticket_fields_fetch_fail.
      */
     public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName,String siteName, String apikey ,String serverUrl) throws TPIException {

        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            TPIConstants.getDebugLogger().debugLog("SDPService : getMSPGroups : accountName : " + accountName+" siteName : "+siteName);

            if(siteName!= null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName,siteName,new HashMap<>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(),apikey,serverUrl);

                if(response != null) {
                    TPIConstants.getDebugLogger().debugLog("SDPService : getMSPGroups : response : " + response.getContent());
                }
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess()  && responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status")  && responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status")
                        .equalsIgnoreCase("success")) {
                    throw new TPIException(responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), TPIConstants.GENERAL_ERROR_CODE);
                }
            }
            return groups;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO,"SDP MSP :: getMSPGroups :: "+e);
            if(e.getMessage() != null && (e.getMessage().contains("Account with the specified name not found") || e.getMessage().contains("is not found in the account"))) {
                throw new TPIException(e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
            }
            else {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") +e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
            }
        }
    }

	/**
	 * MSP subcategories of a category given by name, sent under categoryname; any failure ends as
	 * ticket_fields_fetch_fail.
	 */
	public TPIModelList<SDPMSPSubCategory> getMSPSubCategories(String accountName, String siteName,String categoryName) throws TPIException
	{
		TPIModelList<SDPMSPSubCategory> subCategories = new TPIModelList<>();
	        try 
			{
	            HashMap<String,String> extraParams = new HashMap<String, String>();
	            extraParams.put("categoryname", categoryName);
	            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
	            OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
				JSONObject responseObject = new JSONObject(response.getContent());

				if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
				{
					subCategories = SDPMSPSubCategory.responseToList(response);
				}
				else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
				{
					throw new TPIException(
							TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
							Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
				}
			} 
			catch (Exception e) 
			{
				getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
				throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
	        return subCategories;
	}
	
	/**
	 * MSP items of a subcategory, sent under subcategoryid; failures are handled as above.
	 */
	public TPIModelList<SDPMSPItem> getMSPItems(String accountName,String siteName,String subcategoryID) throws TPIException
	{
		TPIModelList<SDPMSPItem> items = new TPIModelList<>();
        try 
		{
            HashMap<String,String> extraParams = new HashMap<String, String>();
            extraParams.put("subcategoryid", subcategoryID);
            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
            OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
			JSONObject responseObject = new JSONObject(response.getContent());

			if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
			{
				items = SDPMSPItem.responseToList(response);
			}
			else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
			{
				throw new TPIException(
						TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
						Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
			}
		} 
		catch (Exception e) 
		{
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		
		return items;
	}
	
	/**
	 * MSP technicians of a group for a site. With no site name, an empty list is returned without
	 * a call.
	 */
	public TPIModelList<SDPMSPTechnician> getMSPTechnicians(String accountName,String siteName,String groupid) throws TPIException
	{
		TPIModelList<SDPMSPTechnician> technicians = new TPIModelList<>();
        try 
		{
        	if(siteName!=null && !siteName.isEmpty())
        	{
        		HashMap<String,String> extraParams = new HashMap<String, String>();
	            extraParams.put("groupid", groupid);
	            SDPInputObject inputObject = getSDPInputObject(accountName,siteName,extraParams);	
	            OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(inputObject,getHttpClient(),getTpiSettings().getApikey(),getTpiSettings().getServerURL());
				JSONObject responseObject = new JSONObject(response.getContent());

				if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) 
				{
					technicians = SDPMSPTechnician.responseToList(response);
				}
				else if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))
				{
					throw new TPIException(
							TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ."+responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),
							Integer.valueOf(TPIConstants.GENERAL_ERROR_CODE));
				}	
        	}
		} 
		catch (Exception e) 
		{
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		
		return technicians;
	}

	/**
	 * Returns the MSP request, or null when there is no reply or the reply failed.
	 */
	public SDPRequest getMSPRequestDetails(long requestId) throws TPIException
	{
		SDPRequest requestDetails=null;
		OpManagerResponse response = SDPMSPAPIHandler.getMSPRequestDetails(requestId,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		if(response!=null && response.isSuccess())
		{
			requestDetails = SDPRequest.responseToObject(response);
		}
		return requestDetails;
	}

	/**
	 * Sets an MSP request's status by name. For status Closed the body is
	 * {operation:{details:{status:Closed}}}. A failed reply returns null, and any exception
	 * becomes request_update_failed.
	 */
	public SDPRequest updateRequestStatus(long requestId,String status) throws TPIException {
		SDPRequest request=null;
		try {
			JSONObject statusObject = new JSONObject();
			statusObject.put("status", status);

			JSONObject details = new JSONObject().put("details", statusObject);
			JSONObject operation = new JSONObject().put("operation", details);

                        OpManagerResponse response = SDPMSPAPIHandler.updateRequestDetails(operation,requestId, getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());

			if (response.isSuccess()) {
				request =SDPRequest.responseToObject(response);
			}
		} catch (Exception e) {
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return request;
	}

	
	/**
	 * Lists V3 relationship types. A reply without success in its first response_status entry, or
	 * without relationship_types, gives an empty array.
	 */
	public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
		OpManagerResponse response = null;
		JSONArray types = new JSONArray();
		try {
			getTpilogout().log(Level.INFO, "GET RELATIONSHIP TYPES ::");
			response = SDPV3APIHandler.getRelationshipTypes(getHttpClient(),input,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			JSONObject respObj = new JSONObject(response.getContent());
			if (respObj.getJSONArray("response_status") != null&& respObj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success") && respObj.has("relationship_types")) {
				types = respObj.getJSONArray("relationship_types");
			}
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		return types;
	}

	/**
	 * Sends one relationship record and returns the raw reply. With SDPConstants.isSDPCMDBApiV3
	 * set it uses the CMDB V3 call with the shared referer URL and probe name; otherwise it uses
	 * the CI relationship call under the parent CI ID.
	 */
	public String addRelationship(JSONObject relRecord,String parentciid) throws TPIException {
		OpManagerResponse response = null;
		try {
			TPIConstants.getDebugLogger().log("*** SDPService: addRelationship starts ***");
			if(SDPConstants.isSDPCMDBApiV3)
			{
				response=SDPV3APIHandler.addV3Relationship(getHttpClient(),relRecord,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),SDPConstants.refererURL,SDPConstants.sdpCIProbName);
			}
			else
			{
				response = SDPV3APIHandler.addRelationship(getHttpClient(), relRecord,parentciid,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			}
			TPIConstants.getDebugLogger().log("*** SDPService: addRelationship ends ***");
			return response.getContent();
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
	}

	/**
	 * Adds an Unknown CI for each device name in currentNonMOList that is not yet in
	 * syncedNonMOdevices, compared by toString. Each added device contributes a map with CIID and
	 * NAME, or an empty map when no ID came back. The first TPIException stops the loop and is
	 * rethrown, so devices after it are not added.
	 */
	public ArrayList syncAllnonMODevices(List syncedNonMOdevices, HashSet currentNonMOList) throws TPIException {
		ArrayList successList=new ArrayList();
		try{
			for(Object nonMODevice : currentNonMOList)
			{
				if(syncedNonMOdevices.isEmpty() || !syncedNonMOdevices.contains(nonMODevice.toString())){
					String ciid = addUnknownDevice(nonMODevice.toString(),null);
					Map ciidDeatails=new HashMap();
					if(ciid!=null && !ciid.isEmpty())
					{
						ciidDeatails.put("CIID",ciid);
						ciidDeatails.put("NAME",nonMODevice);
					}
					successList.add(ciidDeatails);
				}
			}
		}catch(TPIException e){
			getTpilogerr().log(Level.INFO, "ERROR IN NON MO DEVICE SYNC :: "+e.getMessage());
			throw e;
		}
		return successList;
	}

	/**
	 * Creates a CI of type Unknown for a device without its own managed object and returns the new
	 * CI ID, or an empty string when none is set. The MO ID defaults to the device name. CMDB V3
	 * servers go through addOrUpdateCIV3 and others through addCI; both record the outcome in the
	 * sync report.
	 */
	public String addUnknownDevice(String deviceName, String moid)throws TPIException {
		TPIConstants.getDebugLogger().log("*** addUnknownDevice starts ***");
		try{
                Map<String,String> additionalPropsMap = new HashMap<String, String>();
                SDPAssetRecord unknownCI = null;
                // All descriptive fields are blank; only the name, type and MO ID are filled in
                // below.
                unknownCI = new SDPAssetOthers("Unknown","","","","","","","","","","","","",additionalPropsMap,"","");
                unknownCI.setCiName(deviceName);
                unknownCI.setCiType("Unknown");
                if (moid == null || moid.isEmpty())
                {
                    moid = deviceName;
                }

                unknownCI.setMoID(moid);
                SDPAssetRecord retObj =new SDPAssetRecord();
                if(SDPConstants.isSDPCMDBApiV3)
                {
                    retObj =addOrUpdateCIV3(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
                }
                else
                {
                    retObj =addCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());

                }
                if(retObj.getCiId()!= null) {
                    TPIConstants.getDebugLogger().log("*** addUnknownDevice ends ***");
                    return retObj.getCiId();
                }
            }catch(Exception e){
                getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: "+e.getMessage());
                throw e;
            }
            TPIConstants.getDebugLogger().log("*** addUnknownDevice ends ***");
            return "";
        }

    /**
     * Removes the Unknown CI for a device name, through deleteCIV3 on CMDB V3 servers and deleteCI
     * otherwise, and returns the record's CI ID or an empty string. The record carries only a name
     * and type, so deleteCI applies its synced-from-here check to it.
     */
    public String deleteUnkownDevice(String deviceName)throws TPIException
    {
        TPIConstants.getDebugLogger().log("*** deleteUnkownDevice starts ***");
        try
        {
            SDPAssetRecord unknownCI=new SDPAssetRecord();
            unknownCI.setCiType("Unknown");
            unknownCI.setCiName(deviceName);

            SDPAssetRecord retObj =new SDPAssetRecord();
            if(SDPConstants.isSDPCMDBApiV3)
            {
                retObj=deleteCIV3(unknownCI,getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            }
            else
            {
                retObj =deleteCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            }
            if(retObj.getCiId()!= null) 
            {
                TPIConstants.getDebugLogger().log("*** deleteUnkownDevice ends ***");
                return retObj.getCiId();
            }	
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: "+e.getMessage());
            throw e;
        }
        TPIConstants.getDebugLogger().log("*** deleteUnkownDevice ends ***");
        return "";
    }

    /**
     * Wraps one relationship for the add call. For CMDB V3 on SDPRESTAPI the shape is
     * {integration_relationship:[{source_device:{ciid:P}, destination_device:{ciid:C},
     * relationship_type:{name:Connected to}}]}. Otherwise it is
     * {ci_relationships:[{parent_ci:{id:P}, child_ci:{id:C}, type:{id:linkType}}]}. When either
     * node ID is null, no fields are filled in.
     */
    private JSONObject getRelInputObject(RelationshipData model) {
        JSONObject obj = new JSONObject();
        String relName = "";
        if(model.getParent().getId()!=null && model.getChild().getId()!=null){
        	if(getTpiSettings()!=null && "SDPRESTAPI".equals(getTpiSettings().getProductName()) && SDPConstants.isSDPCMDBApiV3)
        	{
        		obj.put("source_device", getJSONObject("ciid", model.getParent().getId()));/* No I18N */
        		obj.put("destination_device", getJSONObject("ciid", model.getChild().getId()));/* No I18N */
        		
        		JSONObject relationship_type=new JSONObject();
        		relationship_type.put("name", "Connected to");/* No I18N */
        		
        		obj.put("relationship_type", relationship_type);/* No I18N */
        		relName = "integration_relationship";/* No I18N */
        	}
        	else
        	{
        		obj.put("parent_ci", getJSONObject("id", model.getParent().getId()));/* No I18N */
        		obj.put("child_ci", getJSONObject("id", model.getChild().getId()));/* No I18N */
        		obj.put("type", getJSONObject("id", model.getLinkType()));/* No I18N */
        		relName = "ci_relationships";/* No I18N */
        	}
        	
        }
        JSONArray relArray = new JSONArray();
        relArray.put(obj);
        return getJSONObject(relName, relArray);
    }

    /**
     * Returns {key: value}, or an empty object when either the key or the value is null.
     */
    private JSONObject getJSONObject(String key, Object value) {
        JSONObject retObj = new JSONObject();
        if (key != null && value != null) {
            return retObj.put(key, value);
        }
        return retObj;
    }

    /**
     * Adds each relationship in order and returns only those the server accepted; failures are
     * logged inside and dropped here.
     */
    public List<RelationshipData> addRelationship(List<RelationshipData> modelList) {
        List returnList = new ArrayList();
        for (RelationshipData relModel : modelList) {
            RelationshipData retObj = addRelationship(relModel);
            if (retObj != null) {
                returnList.add(retObj);
            }
        }
        return returnList;
    }

    /**
     * Adds one relationship and returns it with the server's relationship ID, or null on any
     * failure. The reply shape depends on SDPConstants.isSDPCMDBApiV3. V3 replies carry a
     * response_status object that holds the ID. Others carry a response_status array and a
     * ci_relationships object, and the parent, child and type IDs are taken from the server.
     */
    @Override
    public RelationshipData addRelationship(RelationshipData model) {
        RelationshipData retObj = null;
        JSONObject response = new JSONObject();
        try {
            getRelationshipStore().getCiid_vs_DeviceDetails().get("ciid");
            String responseStr = addRelationship(getRelInputObject(model),model.getParent().getId());
            response = new JSONObject(responseStr);
            // An empty reply object is skipped, and null is returned.
            if (response != null && !response.isEmpty()) {
            	TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | SDPConstants.isSDPCMDBApiV3 ::  " +SDPConstants.isSDPCMDBApiV3);
            	TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | response ::  " + response);
            	if(SDPConstants.isSDPCMDBApiV3)
            	{
            		if (response.has("response_status") && response.getJSONObject("response_status").getString("status").equalsIgnoreCase("success"))
                    {
            			// Without an ID in response_status the add counts as failed, and null is
            			// returned.
            			String relID=response.getJSONObject("response_status").has("id") ? response.getJSONObject("response_status").get("id").toString() :null;
            			TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | relID ::  " + relID);
            			if(relID != null)
                        {
                            retObj = new RelationshipData(relID,new RelationshipNode(model.getParent().getId()),new RelationshipNode(model.getChild().getId()),model.getLinkType());
                        }
            			
                    }
            		
            		else if(response.has("response_status") && response.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed"))
            		{
            			// V3 failures carry their text in a message array; the text is only
            			// logged.
            			String errMsg =response.has("response_status") ? response.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).getString("message"):"";
                        TPIConstants.getDebugLogger().log(" SDPOP| SDPService | addRelationship | fail message ::  " + errMsg);
                        getTpilogerr().log(Level.INFO, "SDP RELATIONSHIP V3 SYNC --- ERROR " + errMsg);

                    }
            	}
            	else
            	{
            		 if (response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success"))
		                    {
		                        JSONObject relObj=response.has("ci_relationships") ? response.getJSONObject("ci_relationships") : null;
		                        retObj = new RelationshipData(relObj.getString("id"),new RelationshipNode(relObj.getJSONObject("parent_ci").getString("id")),new RelationshipNode(relObj.getJSONObject("child_ci").getString("id")),relObj.getJSONObject("type").getString("id"));
		                    }
            		 	else if(response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed"))
            		 	{
        					// Non-V3 failures carry their text in the first entry's messages
        					// array; it is only logged.
        					String errMsg =response.has("response_status") ? response.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"):"";
        					getTpilogerr().log(Level.INFO, "SDP RELATIONSHIP SYNC --- ERROR " + errMsg);
        				}
            	}
                
            }
        } catch (JSONException je) 
        {
            // A JSON error is logged together with the input only when a reply with
            // response_status was parsed; otherwise it passes silently.
            if(response.has("response_status") && response.get("response_status") != null)
            {
            	getTpilogerr().log(Level.INFO,  "ERROR RESPONSE IN ADD RELATIONSHIP::: INPUT : "+getRelInputObject(model)+" RESPONSE : "+response);
            }
        } 
        catch (TPIException ex)
        {
            getTpilogerr().log(Level.INFO,  "ERROR IN ADD RELATIONSHIP::: "+response);
        }
        return retObj;
    }
    
    public String deleteV3Releationship(JSONObject relRecord) 
	{
		OpManagerResponse response = null;
		String returnData = null;
		try 
		{
			// Deletes a CMDB V3 relationship and returns the raw reply, or null after logging when
			// the call throws.
			response = SDPV3APIHandler.deleteV3Relationship(getHttpClient(),relRecord,getTpiSettings().getServerURL(),getTpiSettings().getApikey(),SDPConstants.refererURL,SDPConstants.sdpCIProbName);
			returnData = response.getContent();
		} 
		catch (Exception e) 
		{
			TPIConstants.getDebugLogger().log(" SDPOP| SDPService | deleteV3Releationship | SDPOP CMDBV3 |"+"Exception occured while deleting CI relationship. Error: "+e.getMessage());
		}
		return returnData;
	}
    
    /**
     * Deletes a relationship under its parent CI and returns relID when the reply succeeded,
     * otherwise null; errors are logged, not thrown.
     */
    @Override
    public String deleteRelationship(String relID,String parenCiid,String apiName)
    {
    	OpManagerResponse response = null;
		String returnRelID = null;
		try {
			response = SDPV3APIHandler.deleteRelationship(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),relID,parenCiid);
			if (response.isSuccess()) {
				returnRelID=relID;
				getTpilogout().log(Level.INFO, "DELETED"+" RELATIONSHIP IN SDP - PARENT CI "+parenCiid+ "REL_ID  : " + relID);
			}
		} 
		catch (Exception e)
		{
			getTpilogerr().log(Level.INFO, "SDP DELETE RELATIONSHIP SYNC --- ERROR "+e.getMessage());
		}
		return returnRelID;
    }
    
    /**
     * Get the Account ID for the given Account Name.
     */
    public String getAccountId(String accountName, String serverURL, String apiKey) throws TPIException {
    	// Finds an MSP account ID by name through a V3 search of up to 10 rows, taking the first
    	// match. An empty or null name, a failed reply or no match returns an empty string. Parse
    	// errors and handler TPIExceptions become accountsite_fetchfail_checkconnection.
    	String accountId = "";
    	try 
    	{
    		Map<String, String> searchFields = new HashMap<>();
    		if(accountName != null && !accountName.isEmpty()) 
    		{
    			searchFields.put("name", accountName);
    			SDPListInfo listInfo = new SDPListInfo(10, 1, "name", "asc", false, searchFields);
    			OpManagerResponse response = SDPV3APIHandler.getAccountId(serverURL, apiKey, getHttpClient(), listInfo);

    			if(response != null && response.isSuccess()) 
    			{
    				try
    				{
						JSONObject object = new JSONObject(response.getContent());
						if(object.has("accounts") && object.getJSONArray("accounts").length() > 0) 
						{
							JSONObject accountObject = object.getJSONArray("accounts").getJSONObject(0);
							if(accountObject.has("id") && !accountObject.getString("id").isEmpty()) 
							{
								accountId = accountObject.getString("id");
							}
						}
					} 
    				catch (JSONException e) 
					{
						getTpilogerr().log(Level.INFO,"SDP :: JSON parsing error while getting Account Id: " + e.getMessage());
						throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetchfail_checkconnection"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
					}
    			}
    		}
    		return accountId;
		} 
    	catch (TPIException e) 
		{
			getTpilogerr().log(Level.INFO,"SDP :: Error while getting Account Id " + e.getMessage());
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetchfail_checkconnection"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
	}


    public Map<String, String> getRelationships(String parentciid) throws TPIException {
        // Always starts a fresh relationship fetch for the parent.
        return getAllRelationships(true, parentciid);
    }

    /**
     * Pages through a parent CI's relationships, 50 at a time, into the static relationshipList
     * keyed childCiId_typeId. Example: child 301 linked by type 2 through relationship 9001 gives
     * 301_2 mapped to 9001. Each page starts at the map size plus one. The next page is requested
     * only when this page produced exactly 50 keys and has_more_rows is true.
     */
    private Map<String,String> getAllRelationships(boolean isFirstTime, String parentciid) throws TPIException {
        OpManagerResponse v3response = null;
        try{
            HashMap<String,String> successmap = new HashMap<String,String>();
            SDPListInfo listInfo = null;
            if(isFirstTime){
                relationshipList = new HashMap<String,String>();
                listInfo = new SDPListInfo(50, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(50, 1 + relationshipList.size(), "", "", false);
            }
            v3response = SDPV3APIHandler.getRelationships(getHttpClient(), parentciid, getTpiSettings().getServerURL(), getTpiSettings().getApikey(), listInfo);
            if(v3response!=null){
                JSONObject jsonObject = new JSONObject(v3response.getContent());
                // Success needs response_status to be an array whose first entry says success. A
                // failed status arrives as an object instead and is raised with its first message.
                if(jsonObject.has("response_status") && jsonObject.get("response_status") instanceof JSONArray && jsonObject.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success") && jsonObject.has("ci_relationships")){
                    JSONArray ciRelationships = jsonObject.getJSONArray("ci_relationships");
                    for (int i = 0; i < ciRelationships.length(); i++) {
                        JSONObject relationship = ciRelationships.getJSONObject(i);
                        // Entries missing any of the four keys are skipped.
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
                    if(successmap.size() == 50 && jsonObject.has("list_info") && jsonObject.getJSONObject("list_info").has("has_more_rows") && jsonObject.getJSONObject("list_info").getBoolean("has_more_rows")){
                        getAllRelationships(false, parentciid);
                    }
                } else if (jsonObject.has("response_status") && jsonObject.get("response_status") instanceof JSONObject && jsonObject.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) {
                    String errMsg = jsonObject.has("response_status") ? jsonObject.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"):"";
                    getTpilogerr().log(Level.INFO, "SDP GET RELATIONSHIP STATUS --- ERROR : {0}", errMsg);
                    throw new TPIException(errMsg,Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: "+e.getMessage());
            // When a reply exists, the exception's own message is kept; otherwise the error is
            // unexpected_error.
            if (v3response != null) {
                getTpilogerr().log(Level.INFO, "Response  :: "+v3response.getContent());
                if(e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                    throw new TPIException( e.getMessage() , Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE) );
                }
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return relationshipList;
    }

    public TPIModelList<SDPCategory> getAllCategoriesV3(String accountName,String siteName) throws TPIException{
        // Always starts a fresh V3 category fetch. siteName is passed along, but only accountName
        // filters the results.
        return getAllCategories(true,accountName,siteName);
    }

    /**
     * Pages through V3 categories, 100 at a time, into the static categoryList. For MSP, the
     * criteria ask for categories with no associated account or associated with accountName, and
     * not deleted. These criteria are built when isOPMMSPCentral is set or the mspAccountName
     * setting is non-empty; otherwise an empty criteria list is set. A page counts only when the
     * first response_status entry has status_code 2000.
     */
    private TPIModelList<SDPCategory> getAllCategories(boolean isFirstTime, String accountName, String siteName) throws TPIException {
        try{
        	SDPListInfo listInfo;
        	if(isFirstTime){
				categoryList = new TPIModelList<>();
				listInfo = new SDPListInfo(100, 1, "", "", false);
			}
			else{
				listInfo = new SDPListInfo(100, 1 + categoryList.size(), "", "", false);
			}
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
                // optJSONObject returns null for a first entry that is not an object, so such a
                // reply is skipped rather than failing.
                if(object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("categories")){
                    JSONArray categories = object.getJSONArray("categories");
                    for (int i=0; i<categories.length(); i++)
                    {
                        JSONObject categoryObject = categories.getJSONObject(i);
                        // Entries whose name or ID is empty or absent are left out.
                        if(categoryObject.has("name") && !categoryObject.getString("name").equals("") && categoryObject.has("id") && !categoryObject.get("id").equals("")){
                            // The id is taken as given, whether number or string.
                            SDPCategory category = new SDPCategory( String.valueOf( categoryObject.get("id") ), categoryObject.getString("name") );
                            categoryList.add(category);
                        }
                    }
                    // The next-page test counts the raw entries on the page, not the ones kept.
                    if(categories.length() == 100){
                        getAllCategories(false,accountName,siteName);
                    }
                }
            }
        }
        catch(Exception e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching category - V3 "+e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return categoryList;
    }

    public TPIModelList<SDPSubCategory> getAllSubcategoriesV3(String categoryId) throws TPIException{
        return getAllSubcategories(true,categoryId);
    }

    /**
     * Pages through the V3 subcategories of one category into the static subcategoryList, 100 at a
     * time, keeping entries that have a name and an ID. status_code 2000 is required, and a full
     * page triggers the next.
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
                            SDPSubCategory subCategory = new SDPSubCategory(String.valueOf(subCategoryObject.get("id")),subCategoryObject.getString("name"));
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
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return subcategoryList;
    }

    public TPIModelList<SDPStatus> getAllStatusV3() throws TPIException{
        // Statuses from the configured server.
        return getAllStatus(true, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    public TPIModelList<SDPStatus> getAllStatusV3(String url, String apiKey) throws TPIException {
        // Statuses from a server URL and API key given by the caller.
        return getAllStatus(true, url, apiKey);
    }

    /**
     * Pages through V3 statuses into the static statusList. Every entry is kept and built by
     * SDPStatus from its JSON. Any failure becomes unexpected_error.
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
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return statusList;
    }

    public TPIModelList<SDPPriority> getAllPriorityV3() throws TPIException{
        return getAllPriority(true);
    }

    /**
     * Pages through V3 priorities into the static priorityList with the same rules as categories:
     * status_code 2000, a name and an ID required, and the next page after a full 100.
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
                            SDPPriority priority = new SDPPriority( String.valueOf( priorityObject.get("id") ), priorityObject.getString("name"));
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
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return priorityList;
    }

    public TPIModelList<SDPV3Technician> getAllTechniciansV3(String groupId) throws TPIException{
        return getAllTechnicians(true,groupId);
    }

    /**
     * Pages through the technicians of one support group into the static techniciansList. The
     * method is public, so a call with isFirstTime false continues from whatever the list already
     * holds.
     */
    public TPIModelList<SDPV3Technician> getAllTechnicians(boolean isFirstTime,String groupId) throws TPIException {
        try{
            // Every page uses the same support_group criteria.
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
                            SDPV3Technician technician = new SDPV3Technician(technicianObject.getString("name"),String.valueOf(technicianObject.get("id")));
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
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return techniciansList;
    }

    public JSONArray getIncidentTemplatesV3() throws TPIException{
        return getIncidentTemplates(true);
    }

    /**
     * Pages through V3 incident templates into the public static templatesList as {name, id}
     * objects, with the ID kept as a string. Here success is status_code 200 in the first
     * response_status.messages entry. Any failure is logged, and a {name: No values} entry is
     * appended instead of an exception being thrown.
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
                if(object.has("response_status") && object.getJSONObject("response_status") != null && object.getJSONObject("response_status").has("messages") && object.getJSONObject("response_status").getJSONArray("messages").optJSONObject(0).has("status_code") && object.getJSONObject("response_status").getJSONArray("messages").optJSONObject(0).getInt("status_code") == 200
                        && object.has("request_templates")){
                    JSONArray requestTemplates = object.getJSONArray("request_templates");
                    for(int i=0; i<requestTemplates.length(); i++)
                    {
                        JSONObject templateObject = requestTemplates.getJSONObject(i);
                        if(templateObject.has("name") && !templateObject.getString("name").equals("") && templateObject.has("id") && !templateObject.get("id").equals("")){
                            JSONObject template = new JSONObject();
                            template.put("name", templateObject.getString("name"));
                            template.put("id", String.valueOf(templateObject.get("id")));
                            // The template named Default Request always gets the ID -1.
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
            templatesList.put(new JSONObject("{\"name\":\"No values\"}"));
        }
        return templatesList;
    }

    public TPIModelList<SDPItem> getAllItemsV3(String subCategoryId) throws TPIException{
        return getAllItems(true,subCategoryId);
    }

    /**
     * Pages through the V3 items of one subcategory into the static itemsList with the same rules
     * as categories.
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
                            SDPItem item = new SDPItem(String.valueOf(itemObject.get("id")),itemObject.getString("name"));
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
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return itemsList;
    }

    /**
     * Returns the parsed reply listing the applications tied to the technician key, or null on a
     * failed reply; any exception becomes err_associated_applications.
     */
    public JSONObject getAssociatedApplications(String url, String technicianKey) throws TPIException {
        JSONObject object  = null;
        try{
            OpManagerResponse response = SDPMSPAPIHandler.getAssociatedApplications(getHttpClient(),url,technicianKey);
            if(response.isSuccess()){
                object = new JSONObject(response.getContent());
            }
        } catch(Exception e){
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("err_associated_applications"),Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return object;
    }

    /**
     * Lifecycle hooks with nothing to set up or tear down.
     */
    protected void construct(){
    }

    protected void destroy(){
    }

    /**
     * Tells whether a closed ticket may be reopened: the gap between the two modification times,
     * in milliseconds, must not exceed ReopenTicketDays days. Example: 3 days give 3*24*60*60*1000
     * = 259200000 ms, so a gap of 200000000 ms reopens and a gap of 300000000 does not. Without
     * the setting the answer is false, and a non-numeric setting throws NumberFormatException.
     */
    public boolean checkWithinReopenDays(Long lastModTime, Long newModTime){

        boolean reopen = false;
        if(getTpiSettings().getTPIPropWithKey("ReopenTicketDays") != null){

            Long reopendays = Long.parseLong(getTpiSettings().getTPIPropWithKey("ReopenTicketDays").getValue());
            Long ticketReopenDays = reopendays * 24 * 60 * 60 * 1000;

            long differenceMilli = newModTime - lastModTime;
            if(differenceMilli <= ticketReopenDays){
                reopen = true;
                getTpilogout().log(Level.INFO,"-----SDPService : checkWithinReopenDays() ---- Threshold------> True");
            }
            else{
                getTpilogout().log(Level.INFO, "-----SDPService : checkWithinReopenDays() ---- Threshold------> False");
            }
    }
        return reopen;
    }

    /**
     * Turns one alert into MSP ticket actions and reports the outcome. A non-Clear alert adds a
     * request, adds notes to the open one, or reopens a closed one within the reopen window,
     * creating a fresh request otherwise. A Clear alert closes the mapped request. Latest MSP
     * servers use the V3 calls and older ones the MSP API. Failures are reported as failed and
     * rethrown, with account and site lookup failures handled first as below.
     */
    public JSONObject processMSPRequest(Properties props, SDPService service) throws TPIException {

        JSONObject object = null;
        Long profileID = Long.valueOf(0);
        String Entity = "";
        String RequestType = ""; 
        Long woID = 0l;
        // An empty severity marks a test action; real alerts must carry a numeric profileId.
        if(props.getProperty("severity").equals("")){
            Entity = "Test Action";
        }
        else {
            profileID = Long.parseLong(props.getProperty("profileId"));
            Entity = props.getProperty("entity");
        }
        // The report properties travel inside props as an object value.
        Properties reportProps = (Properties) props.get("reportProps");
        try{
            SDPV3Request responseObject = null;
            SDPRequest model = null, response = null;
            Long requestId = Long.parseLong("0");
            // woID is the ticket already mapped to this alert; 0 means there is none, so a new
            // request is added.
            if(props.getProperty("woID")!=null){
                requestId = Long.parseLong(props.getProperty("woID"));
            } 
            props.setProperty("requestId", String.valueOf(requestId));
            // Fills accountName and siteName into props, and also the Open and Closed status names
            // for older servers outside central mode.
            props = toFetchTicketDetails(props);
            woID = requestId;
            if(SDPConstants.isLatestSDPMSP){
                SDPV3Request modelV3 = new SDPV3Request(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"),props.getProperty("ticketItem"),props.getProperty("ticketTechnician"),props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"),getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"),"","","");

                modelV3.setAccountName(props.getProperty("accountName"));
                modelV3.setSiteName(props.getProperty("siteName"));
                modelV3.setStatus(props.getProperty("openStatusName"));
                modelV3.setCloseStatus(props.getProperty("closeStatusName"));

                // Closed-state IDs come from a comma list that is not trimmed. Example: 3,7 gives
                // [3, 7], while 3, 7 keeps the leading space in its second ID.
                List<String> statusList = new ArrayList();
                String multipleCloseRequestStatusIDWithComma = "";
                multipleCloseRequestStatusIDWithComma = props.getProperty("multipleCloseRequestStatusID");
                if(multipleCloseRequestStatusIDWithComma != null){
                    String[] status = multipleCloseRequestStatusIDWithComma.split(",");
                    statusList = Arrays.asList(status);                    
                }
                if(!(props.getProperty("severity").equalsIgnoreCase("Clear"))) {
                    if(!(requestId == 0l)) {
                        if(isMSPV3requestPresent(requestId)) {
                            // By operator precedence this reads (isOPMMSPCentral and closed by
                            // name) or closed by status ID. Outside central mode only the ID list
                            // decides; in central mode the ID list is also checked when the name
                            // check says open.
                            if(SDPConstants.isOPMMSPCentral && checkMSPV3requestClosed(modelV3, modelV3.getCloseStatus()).getisClosed() || checkV3requestClosed(modelV3,statusList).getisClosed()) {
                                // Reopening needs the ReopenTicket setting and a gap within
                                // ReopenTicketDays. The reopened ticket gets the alert description
                                // as a note, and the stored modification time is updated.
                                if(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))){
                                    if(checkWithinReopenDays(Long.parseLong(props.getProperty("oldModTime")), Long.parseLong(props.getProperty("newModTime")))){
                                        RequestType = "Reopen";
                                        reopenMSPV3Ticket(modelV3, requestId);
                                        SDPV3Notes notes = new SDPV3Notes(modelV3.getDescription());
                                        updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                        SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket reopened and notes added - "+requestId);
                                    }           
                                    else {
                                        // Outside the window the old mapping is removed (the
                                        // NewProcessTicket row in central mode, the DAO mapping
                                        // otherwise), and a new request replaces it.
                                        if(SDPConstants.isOPMMSPCentral) {
                                            deleteWOIDDetailsInDB(requestId);
                                        }
                                        else {
                                            SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                        }
                                        RequestType = "Add";
                                        // addMSPV3Request throws on a failed reply, so the mapping
                                        // is written only for a request that was created.
                                        responseObject = addMSPV3Request(modelV3);
                                        object = responseObject.toJSONObject();
                                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                            addWOIDDetailsInDB(props, responseObject.getWoId());
                                        }
                                    }
                                }
                                else{
                                    if(SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    else {
                                        SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                    }
                                    RequestType = "Add";
                                    responseObject = addMSPV3Request(modelV3);
                                    object = responseObject.toJSONObject();
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                        addWOIDDetailsInDB(props, responseObject.getWoId());
                                    }
                                }
                            }
                            else {
                                RequestType = "Update";
                                boolean updateNotes = true; 
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  Update Notes Values - "+ SDPConstants.sdpmsp_update_notes);
                                // Notes are added unless SDPConstants.sdpmsp_update_notes is
                                // false; in that case each repeat alert creates a new request.
                                if(!(SDPConstants.sdpmsp_update_notes)){
                                    updateNotes = Boolean.valueOf(SDPConstants.sdpmsp_update_notes);
                                }
                                if(updateNotes){
                                    SDPV3Notes notes = new SDPV3Notes(modelV3.getDescription());
                                    updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                    SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                    getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket notes added - "+requestId);
                                }
                                else{
                                    responseObject = addMSPV3Request(modelV3);
                                    object = responseObject.toJSONObject();
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("time")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                        addWOIDDetailsInDB(props, responseObject.getWoId());
                                    }
                                }
                            }
                        }
                        else {
                            // A missing or trashed ticket loses its mapping, and a new request is
                            // added.
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket has been removed in SDP MSP. Hence removing mapping - "+requestId);
                                deleteWOIDDetailsInDB(requestId);
                            } else {
                                SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                            }
                            RequestType = "Add";
                            responseObject = addMSPV3Request(modelV3);
                            object = responseObject.toJSONObject();
                            object.put("woid",responseObject.getWoId());
                            if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                                addWOIDDetailsInDB(props, responseObject.getWoId());
                            }
                        }
                    }
                    else {
                        RequestType = "Add";
                        responseObject = addMSPV3Request(modelV3);
                        object = responseObject.toJSONObject();
                        object.put("woid",responseObject.getWoId());
                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ) {
                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  New Request has been added - "+ responseObject.getWoId());
                            addWOIDDetailsInDB(props, responseObject.getWoId());
                        }
                    }
                }
                else {
                    RequestType = "Close";
                    // Clear closes only an existing mapping, setting the close status through
                    // updateV3RequestStatus.
                    if(requestId != 0l){
                        SDPV3Request closedRequest = updateV3RequestStatus(requestId, modelV3.getCloseStatus());
                        if(closedRequest.getStatus() != null && closedRequest.getStatus().equals(modelV3.getCloseStatus())){
                            getTpilogout().log(Level.INFO,"SDP-MSP V3::  Ticket has been closed in SDP MSP - "+ closedRequest.getWoId());
                            // With ReopenTicket off, a closed ticket is always replaced rather
                            // than reused, so in central mode the mapping is dropped once the
                            // close is confirmed.
                            if(!(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) && SDPConstants.isOPMMSPCentral) {
                                deleteWOIDDetailsInDB(closedRequest.getWoId());
                            }
                        }
                    }
                }
            }
            else {
                // Older MSP servers make the same decisions through the V1-style MSP calls, where
                // closed means the request status equals closeStatusName.
                SDPRequest modelV1 = new SDPRequest(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"),props.getProperty("ticketItem"),props.getProperty("ticketTechnician"),props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"),getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"),"","");
                modelV1.setAccountName(props.getProperty("accountName"));
                modelV1.setSiteName(props.getProperty("siteName"));
                modelV1.setStatus(props.getProperty("openStatusName"));
                modelV1.setCloseStatus(props.getProperty("closeStatusName"));
                if(!(props.getProperty("severity").equalsIgnoreCase("Clear"))) {
                    if(!(requestId == 0l)) {
                        if(isMSPRequestPresent(modelV1)) {
                            boolean isRequestClosed = getMSPRequestDetails(requestId).getStatus().equals(modelV1.getCloseStatus());
                            if(isRequestClosed) {
                                if(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                    if(checkWithinReopenDays(Long.parseLong(props.getProperty("oldModTime")), Long.parseLong(props.getProperty("newModTime")))) {
                                        RequestType = "Reopen";
                                        reopenMSPTicket(modelV1, requestId);
                                        SDPNotes notes = new SDPNotes();
                                        notes.setWoID(Long.toString(modelV1.getwoId()));
                                        notes.setNotesText(modelV1.getDescription());

                                        updateMSPRequest(notes);   
                                        SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket reopened and notes added - "+requestId);
                                    }           
                                    else {
                                        if(SDPConstants.isOPMMSPCentral) {
                                            deleteWOIDDetailsInDB(requestId);
                                        }
                                        else {
                                            SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                        }
                                        RequestType = "Add";
                                        response = addMSPRequest(modelV1);
                                        object = response.toJSONObject();
                                        object.put("woid",response.getwoId());
                                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                            getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                                            addWOIDDetailsInDB(props, response.getwoId());
                                        }
                                    }
                                }
                                else {
                                    if(SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    else {
                                        SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                                    }
                                    RequestType = "Add";
                                    response = addMSPRequest(modelV1);
                                    object = response.toJSONObject();
                                    object.put("woid",response.getwoId());
                                    if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null ){
                                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                                        addWOIDDetailsInDB(props, response.getwoId());
                                    }
                                }
                            }
                            else {
                                RequestType = "Update";
                                SDPNotes notes = new SDPNotes();
                                notes.setWoID(Long.toString(modelV1.getwoId()));
                                notes.setNotesText(modelV1.getDescription());
                                updateMSPRequest(notes);
                                SDPOnPremiseDao.getInstance().updateModTime(props, service);
                                getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket notes added - "+requestId);
                            }
                        }
                        else {
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket has been removed in SDP MSP. Hence removing mapping - "+requestId);
                                deleteWOIDDetailsInDB(requestId);
                            } else {
                                SDPOnPremiseDao.getInstance().deleteTicketMapping(requestId, service);
                            }
                            RequestType = "Add";
                            response = addMSPRequest(modelV1);
                            object = response.toJSONObject();
                            object.put("woid",response.getwoId());
                            if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                                getTpilogout().log(Level.INFO,"SDP-MSP V1 ::  New Request has been added - "+ response.getwoId());
                                addWOIDDetailsInDB(props, response.getwoId());
                            }
                        }
                    }
                    else {
                        RequestType = "Add";
                        response = addMSPRequest(modelV1);
                        object = response.toJSONObject();
                        object.put("woid",response.getwoId());
                        if(props.getProperty("entity")!=null && !props.getProperty("entity").isEmpty() && props.getProperty("newModTime")!=null) {
                            getTpilogout().log(Level.INFO,"SDP-MSP V1::  New Request has been added - "+ response.getwoId());
                            addWOIDDetailsInDB(props, response.getwoId());
                        }
                    }
                }
                else if(requestId != 0l){
                    RequestType = "Close";
                    // The close for older servers goes through updateRequestStatus with the close
                    // status name.
                    model = updateRequestStatus(requestId, modelV1.getCloseStatus());
                    if(model.getStatus() != null && model.getStatus().equals(modelV1.getCloseStatus())){
                        getTpilogout().log(Level.INFO,"SDP-MSP V1::  Ticket has been closed in SDP MSP - "+ model.getwoId());
                        if(!(Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) && SDPConstants.isOPMMSPCentral) {
                            deleteWOIDDetailsInDB(model.getwoId());
                        }
                    }
                }
            }
            // Only a V3 add response replaces woID. In every other path woID keeps the incoming
            // request ID, and the success report below is sent only when it is non-zero.
            if((responseObject!=null) && (responseObject.getWoId()!=0l)) {
                woID = responseObject.getWoId();
            }
        } catch(TPIException ex) {
            // A failed add has no ticket, so the report shows ID 0.
            if(RequestType.equals("Add")){
                woID = 0l;
            }
            // Unknown account or site: refresh the account names and retry the request
            if(SDPConstants.isOPMMSPCentral && ex.getMessage() != null && ex.getMessage().contains("Account with the specified name not found") || ex.getMessage() != null && ex.getMessage().contains("is not found in the account")){
                try{
                    boolean areAccountNamesRefreshed = refreshAccountNames();
                    if(areAccountNamesRefreshed){
                        // The whole request is retried once the account names are refreshed. If
                        // the refresh returns false, the original exception is reported as failed
                        // and rethrown.
                        processMSPRequest(props,service);
                    } else {
                        throw ex;
                    }
                } catch (Exception e) {
                    String message = "SDP MSP: "+TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ e.getMessage();
                    reportProps.put("requestType", RequestType);
                    reportProps.put("woID", String.valueOf(woID));
                    reportProps.put("message", message);
                    TPIConstants.getTpiReportInterface().report(false, reportProps);	
                    throw e;
                }
            } else if((ex.getMessage() != null) && SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral){
                // Here the exception text is expected to be the raw V3 reply, as thrown by
                // updateV3RequestStatus. A status_code of 4000 with the field account or site
                // leads to the same refresh and retry.
                JSONObject responseObj = new JSONObject(ex.getMessage());
                if(responseObj.has("response_status") && 
                        responseObj.getJSONObject("response_status").has("status_code") && 
                        responseObj.getJSONObject("response_status").get("status_code").toString().equals("4000") && 
                        responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && 
                        responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("field")){
                    if(responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("account") ||
                            responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("site")) {
                        try{
                            boolean areAccountNamesRefreshed = refreshAccountNames();
                            if(areAccountNamesRefreshed){
                                processMSPRequest(props,service);
                            } else {
                                throw ex;
                            }
                        } catch (Exception e) {
                            String message = "SDP MSP: "+TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ e.getMessage();
                            reportProps.put("requestType", RequestType);
                            reportProps.put("woID", String.valueOf(woID));
                            reportProps.put("message", message);
                            TPIConstants.getTpiReportInterface().report(false, reportProps);	
                            throw e;
                        }
                    }
                    else{
                        String message = "SDP MSP: "+TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                        reportProps.put("requestType", RequestType);
                        reportProps.put("woID", String.valueOf(woID));
                        reportProps.put("message", message);
                        TPIConstants.getTpiReportInterface().report(false, reportProps);
                        throw ex;
                    }
                }
                else{
                    String message = "SDP MSP: "+TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                    reportProps.put("requestType", RequestType);
                    reportProps.put("woID", String.valueOf(woID));
                    reportProps.put("message", message);
                    TPIConstants.getTpiReportInterface().report(false, reportProps);
                    throw ex;
                }
            }
            else{
                String message = "SDP MSP: "+TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE")+ ex.getMessage() +"::"+ ex.getErrorCode();
                reportProps.put("requestType", RequestType);
                reportProps.put("woID", String.valueOf(woID));
                reportProps.put("message", message);
                TPIConstants.getTpiReportInterface().report(false, reportProps);
                throw ex;
            }
        }
        // Success is reported with the ticket ID and the action taken.
        if(woID!=0) {
            String message = "SDP MSP:"+TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE")+"|ID:"+woID+"|"+RequestType;
            reportProps.put("message", message);
            TPIConstants.getTpiReportInterface().report(true, reportProps);
        }
        return object;
    }



    /**
     * Updates the stored MSP account names from the server's accounts and refreshes their site names.
     */
    public boolean refreshAccountNames() throws TPIException
    {
        // Refreshes the stored MSP account and site names from the server. Returns true when at
        // least one stored account ID matched a server account, and each match has its
        // SDPACCOUNTNAME updated. The sites of every fetched account are refreshed, whether the
        // account matched or not. Any failure becomes a single generic TPIException.
        boolean isAccountPresent=false;
        try
        {
            // Each row of OPMSDPMSPCustomerAccountMapping holds the SDPACCOUNTID and
            // SDPACCOUNTNAME columns.
            List<Map<String, Object>> accountList = getDBHandler().queryRecord("OPMSDPMSPCustomerAccountMapping", this);

            // Only the key set of this map is consulted below, as a lookup of stored account IDs.
            Map<String,String> accountid = new HashMap<>();
            String accountID="";
            String accountName="";
            for(Map<String, Object> row : accountList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null)
                    {
                        if(column.getKey().equals("SDPACCOUNTID"))
                        {
                            accountID=column.getValue().toString();
                        }
                        if(column.getKey().equals("SDPACCOUNTNAME"))
                        {
                            accountName=column.getValue().toString();
                        }
                    }
                    accountid.put(accountID, accountName);
                }
            }
            TPIModelList<SDPMSPAccount> accounts = getMSPAccounts(getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            // Site lists are fetched for all accounts before any update: by ID on V3 servers and
            // by name otherwise.
            for(TPIModelInterface iterator : accounts)
            {
                SDPMSPAccount account=(SDPMSPAccount) iterator;
                if(SDPConstants.isSDPMSPAccountAPIV3)
                {
                    account.setSiteList(getMSPV3Sites(getTpiSettings().getServerURL(),getTpiSettings().getApikey(),account.getAccountId()));
                }
                else
                {
                    account.setSiteList(getMSPSites(getTpiSettings().getServerURL(), getTpiSettings().getApikey(),account.getAccountName()));
                }
            }

            for(TPIModelInterface iterator : accounts)
            {
                SDPMSPAccount account=(SDPMSPAccount) iterator;
                // Server account IDs are compared as strings against the stored IDs.
                if(accountid.containsKey(String.valueOf(account.getAccountId())))
                {
                    Map<String,Object> updateAccount = new HashMap<>();
                    Map<String,Object> criteria = new HashMap<>();
                    updateAccount.put("SDPACCOUNTNAME", account.getAccountName());
                    criteria.put("SDPACCOUNTID", account.getAccountId());
                    getDBHandler().updateRecord("OPMSDPMSPCustomerAccountMapping", updateAccount, criteria, this);
                    isAccountPresent=true;
                }

                // Sites are refreshed for every account that has sites, stored or not.
                if(account.getSiteList() != null && !account.getSiteList().isEmpty())
                {
                    refreshSiteNames(account.getSiteList());
                }
            }

        }
        catch(Exception e)
        {
            throw new TPIException("Error while updating the account and site names", Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        return isAccountPresent;
    }

    /**
     * Updates SDPSITENAME for every stored site whose ID appears among the given sites, and
     * returns true when any of them matched.
     */
    public boolean refreshSiteNames(TPIModelList<SDPMSPSite> sites) throws TPIException
    {
        boolean isSitePresent=false;


        try
        {
            // Stored site rows come from OPMSDPMSPProbeSiteMapping, with the SDPSITEID and
            // SDPSITENAME columns.
            List<Map<String, Object>> siteList = getDBHandler().queryRecord("OPMSDPMSPProbeSiteMapping", this);

            Map<String,String> siteid = new HashMap<>();
            String siteID="";
            String siteName="";
            for(Map<String, Object> row : siteList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null)
                    {
                        if(column.getKey().equals("SDPSITEID"))
                        {
                            siteID=column.getValue().toString();
                        }
                        if(column.getKey().equals("SDPSITENAME"))
                        {
                            siteName=column.getValue().toString();
                        }
                    }
                    siteid.put(siteID, siteName);
                }
            }

            for(TPIModelInterface iterator : sites)
            {
                SDPMSPSite site=(SDPMSPSite) iterator;
                if(siteid.containsKey(String.valueOf(site.getSiteId())))
                {
                    Map<String,Object> updateSite = new HashMap<>();
                    Map<String,Object> criteria = new HashMap<>();
                    updateSite.put("SDPSITENAME", site.getSiteName());
                    criteria.put("SDPSITEID", site.getSiteId());
                    getDBHandler().updateRecord("OPMSDPMSPProbeSiteMapping", updateSite, criteria, this);
                    isSitePresent=true;
                }
            }
        }
        catch(Exception e)
        {
            throw new TPIException("Error while updating the account and site names", Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        return isSitePresent;
    }


    /**
     * Records the new ticket ID with the alert's entity and modification time. Central mode writes
     * NewProcessTicket with PROFILEID, ENTITY and TIME; otherwise it writes ProcessTicket with
     * Entity and Time. props must hold a numeric newModTime, and in central mode a numeric
     * profileId as well.
     */
    public void addWOIDDetailsInDB(Properties props,Long woid)
    {
        List<Map<String, Object>> dataList = new ArrayList<>();
        Map<String,Object> map =new HashMap<String,Object>();
        map.put("ID",woid);

        if(SDPConstants.isOPMMSPCentral){
            map.put("PROFILEID",Long.parseLong(props.getProperty("profileId")));
            map.put("ENTITY",props.getProperty("entity"));
            map.put("TIME",Long.parseLong(props.getProperty("newModTime")));
            getDBHandler().addRecord("NewProcessTicket",map,this);
        }
        else{
            map.put("Entity",props.getProperty("entity"));
            map.put("Time",Long.parseLong(props.getProperty("newModTime")));
            getDBHandler().addRecord("ProcessTicket",map,this);
        }
    }
    /**
     * Removes a ticket mapping by ID from NewProcessTicket, the central-mode table.
     */
    public void deleteWOIDDetailsInDB(Long woid)
    {
        Map<String,Object> map =new HashMap<String,Object>();
        map.put("ID",woid);

        getDBHandler().deleteRecord("NewProcessTicket",map,this);
    }

    /**
     * Fills props with the account and site names the ticket is raised under, and returns the same
     * object. Central mode looks them up by the numeric accountId and siteId, with the last
     * non-null matching column winning. Otherwise they come from the mspAccountName and
     * mspSiteName settings.
     */
    public Properties toFetchTicketDetails(Properties props)
    {
        if(SDPConstants.isOPMMSPCentral) {
            Map<String,Object> accountname = new HashMap<>();
            accountname.put("SDPACCOUNTID",Long.parseLong(props.getProperty("accountId")));
            List<Map<String, Object>> accountList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPCustomerAccountMapping", accountname,this);
            for(Map<String, Object> row : accountList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null && column.getKey().equals("SDPACCOUNTNAME"))
                    {
                        props.put("accountName", column.getValue());
                    }
                }
            }
            Map<String,Object> sitename = new HashMap<>();
            sitename.put("SDPSITEID",Long.parseLong(props.getProperty("siteId")));
            List<Map<String, Object>> probeList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPProbeSiteMapping", sitename,this);
            for(Map<String, Object> row : probeList)
            {
                for(Map.Entry<String, Object> column : row.entrySet())
                {
                    if(column.getValue() != null && column.getKey().equals("SDPSITENAME"))
                    {
                        props.put("siteName", column.getValue());
                    }
                }
            }

        }
        else
        {

            // Older MSP servers outside central mode use the fixed status names Open and Closed.
            if(!SDPConstants.isLatestSDPMSP)
            {
                props.put("openStatusName", "Open");
                props.put("closeStatusName", "Closed");
            }
            for(TPIProps iter : getTpiSettings().getTpiProps())
            {
                if(iter.getProperty().equals("mspAccountName"))
                {
                    props.put("accountName", iter.getValue());
                }
                else if(iter.getProperty().equals("mspSiteName"))
                {
                    props.put("siteName", iter.getValue());
                }
            }
        }
        return props;
    }



    /**
     * Adds an MSP request through the V3 call with the configured URL and key; responseToObject
     * throws on failure.
     */
    public SDPV3Request addMSPV3Request(SDPV3Request request) throws TPIException {
        OpManagerResponse response = null;

        response = SDPMSPAPIHandler.addMSPV3Request(request,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
        SDPV3Request retObj=SDPV3Request.responseToObject(response);
        return retObj;
    }

    /**
     * Same as above, with the key and URL given by the caller.
     */
    public SDPV3Request addMSPV3Request(SDPV3Request request,String apiKey,String serverUrl) throws TPIException {
        OpManagerResponse response = null;

        response = SDPMSPAPIHandler.addMSPV3Request(request,getHttpClient(),serverUrl,apiKey);
        SDPV3Request retObj=SDPV3Request.responseToObject(response);
        return retObj;
    }

    /**
     * Closes a V3 MSP request; a failure throws gen_err after the server's text is logged.
     */
    public String closeMSPV3Request(Long requestId) throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.closeV3Request(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess())
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return response.getContent();
    }

    /**
     * Reopens a V3 MSP request and returns the raw reply without checking it.
     */
    public OpManagerResponse reopenMSPV3Ticket(SDPV3Request request, Long request_id) throws TPIException
    {
        OpManagerResponse response = SDPMSPAPIHandler.reopenV3Request(request, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        return response;
    }

    /**
     * Sets a V3 MSP request's status and the optional closing texts held in SDPConstants, and
     * returns the updated request. Example with every text set and status Closed in central mode:
     * {request:{status:{name:Closed}, status_change_comments:..., resolution:{content:...},
     * closure_info:{closure_code:{name:...}, closure_comments:...}}}.
     */
    public SDPV3Request updateV3RequestStatus(long requestId, String status) throws TPIException {

		SDPV3Request request = null;

		try {
			JSONObject statusObject = new JSONObject();
			// A latest MSP server in central mode gets the status by name; otherwise the value is
			// sent as its ID.
			if (SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
				statusObject.put("name", status);
			} else {
				statusObject.put("id", status);
			}
			JSONObject operation = new JSONObject().put("status", statusObject);

			// Each optional text is read from the shared SDPConstants fields and included only
			// when it is non-null and non-empty.
			if (SDPConstants.statusChangeComment != null && !SDPConstants.statusChangeComment.isEmpty()) {
				operation.put("status_change_comments", SDPConstants.statusChangeComment);
			}

			if (SDPConstants.resolutionNotes != null && !SDPConstants.resolutionNotes.isEmpty()) {
				JSONObject resolutionNotes = new JSONObject().put("content", SDPConstants.resolutionNotes);
				operation.put("resolution", resolutionNotes);
			}
		    
		    if(SDPConstants.closureCode != null && !SDPConstants.closureCode.isEmpty()) {
		    	JSONObject closureCode = new JSONObject().put("name", SDPConstants.closureCode);
		    	JSONObject closureInfo = new JSONObject().put("closure_code",closureCode);
			    operation.put("closure_info",closureInfo);
		    }
		    
		    // The closure comment joins an existing closure_info, so any closure code already
		    // there is kept.
		    if(SDPConstants.closureComment != null && !SDPConstants.closureComment.isEmpty()) {
                JSONObject closureInfo;
                if(operation.has("closure_info") && !operation.getJSONObject("closure_info").isEmpty()){
                    closureInfo = operation.getJSONObject("closure_info");
                }
                else{
                    closureInfo = new JSONObject();
                }
                closureInfo.put("closure_comments",SDPConstants.closureComment);
				operation.put("closure_info",closureInfo);
			}

			// The request object is wrapped under the request key before sending.
			JSONObject details = new JSONObject().put("request", operation);
			OpManagerResponse response = SDPMSPAPIHandler.updateV3RequestDetails(details, requestId,
					getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
			if (!response.isSuccess()) {
				getTpilogerr().log(Level.INFO, "SDP MSP :: " + getErrorMessage(response.getContent()));
				getTpilogerr().log(Level.INFO, "SDP MSP updateV3RequestStatus Response :: " + response.getContent());
				// The raw reply becomes the message, and the catch below keeps it, which lets
				// processMSPRequest parse it as JSON.
				throw new TPIException(response.getContent(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
			request = SDPV3Request.responseToObject(response);
			return request;
		} catch (Exception e) {
			getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
			throw new TPIException(e.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
	}

    /**
     * Presence defaults to true and turns false when response_status says failed or the request is
     * trashed; parse errors become unexpected_error.
     */
    public boolean isMSPV3requestPresent(Long woid) throws TPIException
    {
        boolean requestStatus = true;
        OpManagerResponse response = null;
        try
        {
            response=SDPMSPAPIHandler.getMSPV3RequestDetails(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            JSONObject sdpResponse = new JSONObject(response.getContent());
            if(sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")
                    || sdpResponse.has("request") && sdpResponse.getJSONObject("request").getBoolean("is_trashed"))
            {
                requestStatus = false;

            }
        }
        catch(JSONException e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return requestStatus;
    }

    /**
     * A request counts as closed when its status name equals closedStatusName exactly, case
     * included; a reply without request counts as open.
     */
    public SDPV3Request checkMSPV3requestClosed(SDPV3Request model,String closedStatusName) throws TPIException
    {
        boolean requestStatus = false;
        OpManagerResponse response = null;
        try
        {
            response=SDPMSPAPIHandler.getMSPV3RequestDetails(model.getWoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());

            JSONObject sdpResponse = new JSONObject(response.getContent());
            if(sdpResponse.has("request") &&  sdpResponse.getJSONObject("request").getJSONObject("status").getString("name").equals(closedStatusName))
            {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
        }
        catch(JSONException e)
        {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return model;
    }

    /**
     * Adds notes to a V3 MSP request; sdpversion goes to the handler unchanged.
     */
    public SDPV3Notes updateMSPV3Request(SDPV3Notes notes, Long request_id,long sdpversion)throws TPIException {
        OpManagerResponse response = null;
        response = SDPMSPAPIHandler.addV3Notes(notes,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),sdpversion);
        SDPV3Notes retObj=SDPV3Notes.responseToObject(response);
        return retObj;
    }

    /**
     * A null store is ignored, and the current one is kept.
     */
    public void loadRelationshipStore(RelationshipDataStore relationshipDataStore) {
        if(relationshipDataStore != null)
        {
            setRelationshipStore(relationshipDataStore);
        }
    }


    /**
	 * SDP V3 api CMDBV3
	 * @param asset
	 * @param url
	 * @param key
	 * @return SDPAssetRecord
	 * @throws TPIException
	 */
	public SDPAssetRecord addOrUpdateCIV3(SDPAssetRecord asset, String url, String key) throws TPIException{
		// Adds or updates one CI through the CMDB V3 call and returns the record updated from the
		// reply. The reply carries either ciid, stored as the CI ID with the shared
		// isCISyncedAsAsset flag cleared, or asset_id, stored as the asset ID with the flag set.
		// The name and module display name from the server replace the record's name and type.
		// Failures are recorded against the name and type stored in the database, then rethrown.
		OpManagerResponse response = null;
		try {
			TPIConstants.getDebugLogger().log("SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 |  OPM Device Name ->  "   + asset.getCiName() + "; OPM CIType -> " + asset.getCiType() + "; DB CI Name -> " + asset.getDBCIName() + "; DB CIType -> " + asset.getDBCIType() + "; CIID -> " + asset.getCiId());

			// The shared referer URL and probe name go with every CMDB V3 call.
			response=SDPV3APIHandler.addUpdateCI(getHttpClient(),asset,url,key,SDPConstants.refererURL, SDPConstants.sdpCIProbName);
			
			if(response == null){
				String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("add") + " CI " + TPIConstants.TPI_CISYNC_REPORT.get("failed") + ":: response-null";
				throw new TPIException(errorMessage,Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}

			String statusCode = getResponseCode(response.getContent());
			// Any code other than 2000 is thrown with the server's message and the code as an int.
			if(!statusCode.equals("2000")){
				throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(statusCode));
			}
			JSONObject object = new JSONObject(response.getContent());
				
			if(object.has("response_status") && object.getJSONObject("response_status").has("ciid")){
				SDPConstants.isCISyncedAsAsset = false;
				int ciID = object.getJSONObject("response_status").getInt("ciid");
				asset.setCiId(String.valueOf(ciID));
			}
			else if(object.has("response_status") && object.getJSONObject("response_status").has("asset_id")){
				SDPConstants.isCISyncedAsAsset = true;
				int assetId = object.getJSONObject("response_status").getInt("asset_id");
				asset.setAssetId(String.valueOf(assetId));
			}
				
			if(object.has("device_info") && object.getJSONObject("device_info").has("name")){
				String retCIName = object.getJSONObject("device_info").getString("name");
				asset.setCiName(retCIName);
			}

			if(object.has("device_info") && object.getJSONObject("device_info").has("module") && object.getJSONObject("device_info").getJSONObject("module").has("display_name")){
				String retCIType = object.getJSONObject("device_info").getJSONObject("module").getString("display_name");
				asset.setCiType(retCIType);
			}
			// Success is recorded with both the CI ID and the asset ID; either of them may be
			// unset.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.ADD, true, TPIConstants.TPI_CISYNC_REPORT.get("sync_success"), asset.getElementid(), asset.getAssetId(), asset.getApplicationID().toString(),asset.getTableName(), this);
			return asset;
		}catch(JSONException e) {
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | JSONException message: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | Response :: " + response.getContent());
			// Failure records use the name and type stored in the database, because the
			// server-side ones were not read.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + e.getMessage(), null, null, asset.getApplicationID().toString(), asset.getTableName(), this);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		catch(TPIException ex) {
			String message = ex.getMessage();
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | TPIException message: " + message);
			if(ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)){
				message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + message, null, null,asset.getApplicationID().toString(),asset.getTableName(), this);
			throw ex;
		}
		catch(Exception ee) { 
			getTpilogerr().log(Level.INFO, "SDPOP| SDPService | addOrUpdateCIV3 | SDPOP CMDBV3 | Exception message: " + ee.getMessage());
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getDBCIName(), asset.getCiId(), asset.getDBCIType(), TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") + " - " + ee.getMessage() , null, null,asset.getApplicationID().toString(),asset.getTableName(), this);
			throw ee;
		}
	}

	
	
	/**
	 * Deletes a CI through the CMDB V3 call; success needs status code 2000 as read by
	 * getV3ResponseCode. The report message is the server's own text when there is one, else
	 * delete_success. Failures are recorded with the DELETE action and rethrown, with connection
	 * errors shown as the URL plus the I/O text.
	 */
	public SDPAssetRecord deleteCIV3(SDPAssetRecord asset, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 |  " + "CI Name "+asset.getCiName() + ":  CI Type:  "+ asset.getCiType() ); 
		try
		{
			response = SDPV3APIHandler.deleteCIV3(getHttpClient(), asset, url, key, SDPConstants.refererURL, SDPConstants.sdpCIProbName);
			if (response == null)
			{
				String errorMessage = TPIConstants.TPI_CISYNC_REPORT.get("delete")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed") + " response-null";
				throw new TPIException( errorMessage, TPIConstants.SDP_COMMON_ERROR_CODE );
			}
			String statusCode = getV3ResponseCode(response.getContent());
			if( !statusCode.equals( "2000" ) ) 
			{
					String errorMessage = getResponseMessage( response.getContent() );
					throw new TPIException(errorMessage , statusCode);
			}

			asset.setDeleted(true);
			String message = getV3ResponseMessage(response.getContent());
			if(message == null || message.isEmpty()){
				message = TPIConstants.TPI_CISYNC_REPORT.get("delete_success"); //No I18N
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, true, message,null,null,null, "MANAGEDOBJECT", this);
			return asset;

		}
		catch (TPIException ex)
		{
			String error = ex.getMessage();
			TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 | TPIException while deleting CI: "+ asset.getCiName() +"; Error: " + error );
			if(ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
			{
				error = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");	
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+error,null,null,null, "MANAGEDOBJECT", this);
			throw ex;
		}
		catch (Exception e) 
		{
			TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 | Exception while deleting CI: "+ asset.getCiName() +"; Error: " + e.getMessage() );
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+e.getMessage(),null,null,null, "MANAGEDOBJECT", this);
			throw e;
		}
	}
	
	/**
	 * Works like getResponseCode, but tries response_status.status_code before the message array.
	 * Example: {response_status:{status_code:2000, message:[{status_code:4000}]}} gives 2000 here,
	 * while getResponseCode would give 4000.
	 */
	private String getV3ResponseCode(String response) throws TPIException {
		String responseCode = "";
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
				responseCode = String.valueOf(object.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("result").get("statuscode"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("messages")) {
				responseCode =  String.valueOf(object.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("status_code"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("status_code")) {
				responseCode =  String.valueOf(object.getJSONObject("response_status").get("status_code"));
			} else if(object.has("response_status") && object.getJSONObject("response_status").has("message")) {
				responseCode =  String.valueOf(object.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).get("status_code"));
			}
			return responseCode;
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP CMDB V3:: " + e.getMessage()); 
			getTpilogerr().log(Level.INFO, "SDP CMDB V3 Response  :: " + response); 
			throw new TPIException( TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE );
		}
	}
	
	/**
	 * Works like getResponseMessage, but also accepts response_status.message as a plain string
	 * and returns it as is; arrays are returned as JSON text.
	 */
	private String getV3ResponseMessage(String response) throws TPIException {
		String responseMessage = "";
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
				JSONObject internalObject = object.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
				if(internalObject.has("Details") && internalObject.getJSONObject("Details").has("records") && internalObject.getJSONObject("Details").getJSONObject("records").has("failed")) {
					responseMessage = String.valueOf(internalObject.getJSONObject("Details").getJSONObject("records").getJSONArray("failed").getJSONObject(1).getJSONObject("ci").getString("error"));
				} else if(internalObject.has("result") && internalObject.getJSONObject("result").has("message")) {
					responseMessage = String.valueOf(internalObject.getJSONObject("result").getString("message"));
				}
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("messages")) {
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getJSONArray("messages"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("message") && object.getJSONObject("response_status").get("message") instanceof JSONArray ) {
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getJSONArray("message"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("message") && object.getJSONObject("response_status").get("message") instanceof String ) {
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getString("message"));
			}
			return responseMessage;
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP CMDBV3 :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "SDP CMDV V3 Response  :: " + response); 
			throw new TPIException( TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE );
		}
	}

}
