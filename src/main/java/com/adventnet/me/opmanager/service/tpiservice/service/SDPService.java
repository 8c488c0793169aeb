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

public class SDPService extends TPIService implements PushRelationshipData {

    private static TPIModelList<SDPCategory> categoryList;
    private static TPIModelList<SDPSubCategory> subcategoryList;
    private static TPIModelList<SDPItem> itemsList;
    private static TPIModelList<SDPStatus> statusList;
    private static TPIModelList<SDPPriority> priorityList;
    private static TPIModelList<SDPV3Technician> techniciansList;

    private static TPIModelList<SDPMSPAccount> accountList;
    private static TPIModelList<SDPMSPSite> siteList;
    private static TPIModelList<SDPGroup> groupList;
    private static Map<String,String> relationshipList;

    public static JSONArray templatesList;

    private static int groupCallCount = 0;

    private int groupsSkippedCount = 0;
    
    public SDPService(TPIServiceFactoryModel servicemodel) {
        super(servicemodel);
    }

    public SDPService() {

    }

    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }




    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
       
    }

    public boolean isSDPConnected () {
        try {
        	
			OpManagerResponse response = SDPAPIHandler.isSDPConnected(this.getHttpClient(),getTpiSettings().getServerURL());
                         
            // Any HTTP status other than 200 counts as not connected, and any exception during the
            // check is logged and also reported as not connected.
            if(response.getStatusLine().getStatusCode() != 200) { // connectivity check fails
                return false;
            }

        } catch (Exception e) {
            this.getTpilogerr().log(Level.INFO,"SDP :: Connectivity check" + e.getMessage());
            return false;
        }

        return true;
    }

    public Map<String, String> getCiDetailsFromDB(String moId) {
        return TPICISyncReportHandler.getInstance().getCiDetailsFromDB(moId, this);
    }

    /**
     * Wraps the report rows under the key ReportsJSONArray so the caller receives one JSON object.
     */
    public JSONObject getCISyncReportData(Map<String, Map<String, Object>> opmDeviceDetails, String timeFormat, Locale locale) throws Exception {
        JSONObject reportJsonObject = new JSONObject();
        reportJsonObject.put("ReportsJSONArray", TPICISyncReportHandler.getInstance().getCISyncReportData(opmDeviceDetails, timeFormat, locale, this));
        return reportJsonObject;
    }
    
    
	/* Add Category */
	public SDPAddCategory addSDPCategory(SDPAddCategory sdpAddCategoryData,String url,String authToken) throws TPIException {
		OpManagerResponse response 	= null;
		try {
				String productName = getTpiSettings().getProductName();
				
				// The product name picks the handler: SDPRESTAPI and SDPMSPRESTAPI are the only
				// values served, compared case-insensitively.
				if(productName.equalsIgnoreCase("SDPRESTAPI")){
					response = SDPAPIHandler.addSDPCategory(this.getHttpClient(), sdpAddCategoryData,url,authToken);
				} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
					response = SDPMSPAPIHandler.addSDPCategory(this.getHttpClient(), sdpAddCategoryData,url,authToken);
				}
				
				TPIConstants.getDebugLogger().log("SDP addSDPCategory : INPUT_DATA:  " +sdpAddCategoryData.toXMLString());
				if(response != null) {
					TPIConstants.getDebugLogger().log("SDP addSDPCategory Response  :: "+response.getContent());
				}
				
				// If the product name matches neither REST API, the response stays null and this
				// call throws NullPointerException, which the catch below turns into error 7020;
				// the catch then fails again on the null response.
				if(response.isSuccess()) {
					sdpAddCategoryData.setAdded(true);
				}
				return sdpAddCategoryData;
			} catch (Exception e) {
				this.getTpilogerr().log(Level.INFO,"SDP addSDPCategory:: "+ e.getMessage());
				this.getTpilogerr().log(Level.INFO,"SDP addSDPCategory Response  :: "+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
			}
		}
		
	
	
	/* List Category */
	public JSONObject getAllCategories(String url,String authToken) throws TPIException {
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
			// A null response, from an unmatched product name, throws NullPointerException here;
			// only JSONException is caught, so it reaches the caller unwrapped.
			if(response.isSuccess()) {
				JSONObject jsonobject = new JSONObject(response.getContent());
				return jsonobject;
			}
		} catch (JSONException e) {
			this.getTpilogerr().log(Level.INFO,"SDP :: "+ e.getMessage());
			this.getTpilogerr().log(Level.INFO,"Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		// A non-success response yields an empty JSON object rather than an exception, so callers
		// must treat an empty object as "nothing returned".
		return new JSONObject();
	}
	
	
	/* Get the CI Fields*/
	public JSONObject getCITypeFields(String category,String url,String authToken) throws TPIException, UnsupportedEncodingException{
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
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
			}
			return new JSONObject();
		}
	
	/* Add Attributes to CI*/
	public JSONObject addAttributesCI(SDPAssetAttributes input,String url,String authToken) throws TPIException{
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
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return new JSONObject();
	}

	/**
	 * Add CI to SDP
	 */
	  public SDPAssetRecord addCI(SDPAssetRecord input,String url,String authToken) throws TPIException{
			OpManagerResponse response = null;
			String productName = getTpiSettings().getProductName();
			try {
				TPIConstants.getDebugLogger().log("SDP ::ADD CI :  Device Name ->  " +input.getCiName() + " Type -> "+input.getCiType() );
				if(productName.equalsIgnoreCase("SDPRESTAPI")){					
					response 	= SDPAPIHandler.addCI(this.getHttpClient(),input,url,authToken);
				} else if(productName.equalsIgnoreCase("SDPMSPRESTAPI")){
					response 	= SDPMSPAPIHandler.addCI(this.getHttpClient(),input,url,authToken);
				}
				// Only here is a null response turned into a TPIException; a product name other
				// than the two REST APIs leaves the response null and ends up on this path.
				if (response == null) {
                    String ciAddMsr = TPIConstants.TPI_CISYNC_REPORT.get("add")+" CI "+TPIConstants.TPI_CISYNC_REPORT.get("failed")+":: response-null"; 
                    throw new TPIException(ciAddMsr,7020);
                }
				String statusCode = this.getResponseCode(response.getContent());
				// These listed status codes and any other non-200 code both become a TPIException
				// carrying the server message and the code as the error code; Integer.valueOf
				// throws NumberFormatException for a non-numeric code, which reaches the generic
				// catch below.
				if(statusCode.equals("2005") || statusCode.equals("2082") || statusCode.equals("2003") || statusCode.equals("2006") ||
						statusCode.equals("2067") || statusCode.equals("4002") ){	

					throw new TPIException(this.getResponseMessage(response.getContent()),Integer.valueOf(statusCode));
				} else if (!statusCode.equals("200")) {
					throw new TPIException(this.getResponseMessage(response.getContent()),Integer.valueOf(statusCode));
				}
				
				JSONObject jObj = new JSONObject(response.getContent());
				JSONArray successArray = jObj.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details").getJSONObject("records").getJSONArray("success");
				// The CI id is read from index 1 of the success array, not index 0; a success
				// array with fewer than two entries throws JSONException, which is logged and
				// recorded as a failed add.
				int ciId = successArray.getJSONObject(1).getJSONObject("ci").getInt("id");

				input.setCiId("" + ciId);
                            
				// The success record is written only after the CI id is set on the input, so the
				// report stores the id returned by the server.
				TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName(), input.getCiId(), input.getCiType(), TPICISyncReportHandler.CI_Action.ADD, true, TPIConstants.TPI_CISYNC_REPORT.get("add_success"), input.getElementid(), null, input.getApplicationID().toString(), input.getTableName(), this);
				return input;
			} catch (JSONException e) {
				this.getTpilogerr().log(Level.INFO,"SDPOP addCI:: "+ e.getMessage());
				this.getTpilogerr().log(Level.INFO,"Response addCI:: "+response.getContent());
				TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), "", "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+e.getMessage(), null, null, input.getApplicationID().toString(), input.getTableName(), this);
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
			}catch(TPIException ex){
                String message = ex.getMessage();
                int errorCode = ex.getErrorCode();
                
                // Error code 5404 is reported as an I/O failure against the given URL instead of
                // the server message, so the sync report names the endpoint.
                if (errorCode == 5404) {
                    message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
                }
             // Every failure path writes a failed ADD record to the CI sync report before
             // rethrowing, so the report shows one entry per attempt whether it succeeded or not.
             TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName(), "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+ " - "+message, null, null, input.getApplicationID().toString(), input.getTableName(), this);
             throw ex;
            }
			catch(Exception ee){	
             TPICISyncReportHandler.getInstance().updateCISyncRecord(input.getMoID(), input.getCiName() , "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+ee.getMessage(), null, null, input.getApplicationID().toString(), input.getTableName(), this);
                throw ee;
            }

	}
			
	/**
	 * Looks up a CI by DNS and display name through the SDP REST handler only, whatever the
	 * product name, and returns a map with any of the keys name, citype and ciId it could read.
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
	            if (statusCode != null && !statusCode.isEmpty() && statusCode.equals("200")) {
	                JSONObject entitydetailsResponse = new JSONObject(response.getContent());
	                JSONObject detailsObj = entitydetailsResponse.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details");

	                // fetching the field names
	                JSONArray fieldName = null;
	                TPIConstants.getDebugLogger().log("-----GET CI Details: SDP version: 14506");
	                TPIConstants.getDebugLogger().log("-----GET CI Details: isCIIdEnabled: "+SDPConstants.isCIIDUpdateEnabled);
	                // Field names are read only when CI id updating is on; without them the values
	                // are read by position below.
	                if(SDPConstants.isCIIDUpdateEnabled){
	                	if(detailsObj.has("field-names") && detailsObj.getJSONObject("field-names").has("name")){
	                		fieldName = detailsObj.getJSONObject("field-names").getJSONArray("name");
	                	}	                	
	                }

	                if(detailsObj.has("field-values")){
	                	JSONObject fieldvalueobj = detailsObj.getJSONObject("field-values");

	                	JSONObject valueObj = null;
	                	
	                	// The record may come back as an array or a single object; for an array
	                	// only the first record is used. If neither form is present, valueObj
	                	// stays null and the check below throws NullPointerException.
	                	if(fieldvalueobj.has("record") && fieldvalueobj.get("record").toString().startsWith("[")){
	                		valueObj = fieldvalueobj.getJSONArray("record").getJSONObject(0);
	                	} else if(fieldvalueobj.has("record") && fieldvalueobj.get("record").toString().startsWith("{")){
	                		valueObj = fieldvalueobj.getJSONObject("record");
	                	}


	                	if(valueObj.has("value") && valueObj.get("value") instanceof JSONArray && fieldName != null){ 

	                		JSONArray valueArray = valueObj.getJSONArray("value");
	                		// Names and values are paired by index, so they are mapped only when
	                		// both arrays have the same length; otherwise the map stays empty.
	                		if(fieldName.length() == valueArray.length()){
	                			TPIConstants.getDebugLogger().log("-----GET CI Details ---- field name: "+fieldName);
	                			String content = "";
	                			for(int count=0; count <fieldName.length();count++){
	                				JSONObject field = new JSONObject(fieldName.get(count).toString());
	                				// Spaces are removed before matching, so a field named "CI
	                				// Name" matches "ciname".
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
	                		// Without field names the value array is read by position: index 0 is
	                		// taken as the CI name and index 1 as the CI type.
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

}
