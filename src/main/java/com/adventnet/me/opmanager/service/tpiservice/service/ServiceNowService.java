/*
 * Turns ServiceNow REST calls made through ServiceNowAPIHandler into typed model objects or
 * TPIException failures for the TPI service layer. Each request method takes the shared HTTP
 * client from getHttpClient() and uses either the url, user and password it is given or the
 * credentials in getTpiSettings(). It then checks the HTTP status: a success body becomes a model
 * through that model's responseToObject or responseToList, and a failure body is mostly read as a
 * JSON "error" object whose "message" and "detail" form the exception text. The CMDB add, update
 * and delete methods also write each outcome to TPICISyncReportHandler. loadCache fills TPICache
 * with incident custom fields and their choices, and getSelectedCustomFields reads those same
 * cache keys back when caching is enabled.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.ServiceNowAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.cache.TPICache;
import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICustomFieldsDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPICustomFieldChoices;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAsset;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowEvents;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowField;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowHostDetails;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowItem;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowMIDServer;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowRequestParams;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowScript;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowUserRoles;

import java.beans.PropertyChangeEvent;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; the HTTP client, loggers and settings all come from TPIService,
 * so the methods that take no connection arguments depend on getTpiSettings() already holding a
 * server URL, user name and password.
 */
public class ServiceNowService extends TPIService {

    /**
     * Only delegates to the parent; the settings it returns supply the server URL and credentials
     * for every method here that is not given a url, user and pass.
     */
    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }

	/**
	 * Leaves all setup to TPIService; the overload further down takes a TPIServiceFactoryModel
	 * instead.
	 */
	public ServiceNowService() {
		super();
	}
	
	/**
	 * Tests the given credentials against ServiceNow and returns true on a successful response;
	 * every other outcome ends in a TPIException, so no path in this method returns false.
	 */
	public boolean canConnectToServiceNow(String url, String user, String pass) throws TPIException {
                boolean isConnected = false;
                OpManagerResponse response=null;
		try{
			response = ServiceNowAPIHandler.canConnectToServiceNow(getHttpClient(), url, user, pass);
                        if(response.isSuccess()) {
		        	isConnected = true;
		        } else {
		        	// Logs the raw body before any parsing, which keeps ServiceNow's own reason in
		        	// the error log even when the thrown message ends up generic.
		        	getTpilogerr().log(Level.INFO, "Response  :: "+response.getContent());
		        	if(response != null && response.getContent() != null) {
			        	JSONObject object = new JSONObject(response.getContent());
			        	// Builds the connection_fail text followed by a newline and the
			        	// error.message value from the JSON body; this exception is then caught by
			        	// the TPIException clause below.
			        	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("connection_fail")+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
		        	} else {
		        		throw new TPIException(TPIConstants.SN_ERROR_CODES.get("connection_fail"), TPIConstants.SN_COMMON_ERROR_CODE);
		        	}
		       }
		}catch(TPIException e) {
        	// Every TPIException from the try, including the detailed one built above and any
        	// raised by the API handler, is replaced here by the bare connection_fail message with
        	// the common ServiceNow error code.
        	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("connection_fail"), TPIConstants.SN_COMMON_ERROR_CODE);
		}catch(JSONException e){
		  	// A JSONException means the failure body was not JSON or had no error.message string;
		  	// it is logged and reported as unexpected_error.
		  	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return isConnected;
	}

    /**
     * Deletes a request by sys id and returns the raw response without checking its status, so the
     * caller decides what counts as success; any exception is logged at SEVERE and rethrown
     * unchanged.
     */
    public OpManagerResponse deleteTestRequest(String sysId, String url, String user, String pass) throws Exception {
        OpManagerResponse response=null;
        try{
            response = ServiceNowAPIHandler.deleteRequest(getHttpClient(), sysId, url, user, pass);
        }catch(Exception e){
            getTpilogerr().log(Level.SEVERE, "SN :: Deleting test request failed"+e.getMessage());
            throw e;
        }
        return response;
    }
        
	/**
	 * Creates a request with the given credentials and parses the reply into a ServiceNowRequest;
	 * only HTTP 201 Created counts as success here.
	 */
	public ServiceNowRequest createTestRequest(ServiceNowRequest request, String url, String user, String pass) throws TPIException {
		ServiceNowRequest responseRequest = null; 
		OpManagerResponse response = null;
		try{
			response = ServiceNowAPIHandler.addRequest(getHttpClient(), request, url, user, pass);
		    // The test is on 201 exactly, not isSuccess(), so a 200 reply falls into the else
		    // branch and, not being 403, is parsed as an error body.
		    if(response.getStatusLine().getStatusCode() == 201){
		    	responseRequest = ServiceNowRequest.responseToObject(response);
		    }else{
				// 403 Forbidden is mapped straight to the not_admin message without reading the
				// body.
				if(response.getStatusLine().getStatusCode() == 403){
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
				}
				// Any other status must carry a JSON body with error.message; if it does not, the
				// JSONException branch reports unexpected_error instead.
				JSONObject object = new JSONObject(response.getContent());
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("connection_fail")+"\n"+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
		    }
		}catch(JSONException e){
		  	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return responseRequest;
	}
	
	/**
	 * Reads the roles held by userToCheck while authenticating as user, and returns them parsed
	 * into ServiceNowUserRoles.
	 */
	public ServiceNowUserRoles getUserRoleList(String url, String user, String pass, String userToCheck) throws TPIException {
		ServiceNowUserRoles roles = new ServiceNowUserRoles();
		OpManagerResponse response = null;
		try{
			ServiceNowRequestParams params = new ServiceNowRequestParams();
			// The user name is appended as-is to the encoded query, for example userToCheck
			// "ops_admin" gives "user.user_name=ops_admin"; sysparm_fields limits each returned
			// row to the role name.
			params.setParam("sysparm_query","user.user_name="+userToCheck);
			params.setParam("sysparm_fields", "role.name");
			response = ServiceNowAPIHandler.getUserRoleList(getHttpClient(),params,url, user, pass);
			if(response.isSuccess()){
                            roles = ServiceNowUserRoles.responseToObject(response);
			} else {
				// A 403 keeps 403 as the exception's error code so callers can tell a permission
				// failure apart from other failures, which carry SN_COMMON_ERROR_CODE.
				if(response.getStatusLine().getStatusCode() == 403){
					JSONObject object = new JSONObject(response.getContent());
					object=object.getJSONObject("error");
					throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), 403);
                            
				} else {
                                    JSONObject object = new JSONObject(response.getContent());
                                    object=object.getJSONObject("error");
                                    throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
				}
			}
		}catch(JSONException e){
		  	// Reached when a failure body is not JSON or lacks error.message or error.detail; the
		  	// response is logged through its string form rather than its content.
		  	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return roles;
	}

    /**
     * Looks up a script record by name in the table named by the script's sys_class_name and
     * returns the parsed reply.
     */
    public ServiceNowScript checkForScript(ServiceNowScript script, String url, String user, String pass) throws TPIException {
          OpManagerResponse response = null;
          ServiceNowScript resultScript = null;
          ServiceNowRequestParams params = new ServiceNowRequestParams();
          // The script name goes straight into the encoded query, for example a script named
          // "Sync" gives "name=Sync".
          params.setParam("sysparm_query","name="+script.getName());
          response = ServiceNowAPIHandler.checkForScript(getHttpClient(), params, script.getSys_class_name(), url, user, pass);
          if(response.isSuccess()){
              resultScript = ServiceNowScript.responseToObject(response);
          }else if(response.getStatusLine().getStatusCode() == 403){
                // Same three-way failure split as addScript and updateScript: 403 keeps code 403,
                // a body with error details gets SN_COMMON_ERROR_CODE, and no body gets only the
                // error_checking_script text. There is no try block, so a JSONException from a
                // malformed body reaches the caller as it is.
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_checking_script")+". "+object.getString("message")+"\n"+object.getString("detail"), 403);
          }else if(response!=null && response.getContent()!=null){
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_checking_script")+". "+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
          }else{
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_checking_script"), TPIConstants.SN_COMMON_ERROR_CODE);
          }
          return resultScript;
    }

    /**
     * Inserts the script serialized by toJSONObject into its sys_class_name table; isSuccess() or
     * 201 both count as created, and the object returned is parsed from the response body, not the
     * argument passed in.
     */
    public ServiceNowScript addScript(ServiceNowScript script, String url, String user, String pass) throws TPIException {
          OpManagerResponse response = null;
          response = ServiceNowAPIHandler.addScript(getHttpClient(), script.toJSONObject(), script.getSys_class_name(), url, user, pass);
          if(response.isSuccess() || response.getStatusLine().getStatusCode() == 201){
              script = ServiceNowScript.responseToObject(response);
          }else if(response.getStatusLine().getStatusCode() == 403){
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("addScript_failed")+". "+object.getString("message")+"\n"+object.getString("detail"), 403);
          }else if(response!=null && response.getContent()!=null){
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("addScript_failed")+". "+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
          }else{
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("addScript_failed"), TPIConstants.SN_COMMON_ERROR_CODE);
          }
          return script;
    }

    /**
     * Sends the script to the record named by its sys_id, so the script must already carry the
     * sys_id of an existing record, such as one returned by checkForScript or addScript; failures
     * are split as in checkForScript, using the update_script text.
     */
    public ServiceNowScript updateScript(ServiceNowScript script, String url, String user, String pass) throws TPIException {
          OpManagerResponse response = null;
          response = ServiceNowAPIHandler.updateScript(getHttpClient(), script.toJSONObject(), script.getSys_class_name(), script.getSys_id(), url, user, pass);
          if(response.isSuccess()){
              script = ServiceNowScript.responseToObject(response);
          }else if(response.getStatusLine().getStatusCode() == 403){
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_script")+". "+object.getString("message")+"\n"+object.getString("detail"), 403);
          }else if(response!=null && response.getContent()!=null){
                JSONObject object = new JSONObject(response.getContent());
                object=object.getJSONObject("error");
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_script")+". "+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
          }else{
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_script"), TPIConstants.SN_COMMON_ERROR_CODE);
          }
          return script;
    }

	/**
	 * Calls the script endpoint at connectScriptURI with the target URL, MID server name and API
	 * key as request parameters, and reports whether the script answered with a true result.
	 */
	public boolean canConnectFromServiceNow(String connectScriptURI, String midServerName, String apiKey,String testurl, String url, String user, String pass) throws TPIException {
            OpManagerResponse response = null;
	    boolean isConnected = false;
		try{
			ServiceNowRequestParams params = new ServiceNowRequestParams();
			params.setParam("hostUrl", testurl);
			params.setParam("midserverName", midServerName);
			params.setParam("apikey", apiKey);
			response = ServiceNowAPIHandler.canConnectFromServiceNow(getHttpClient(),  connectScriptURI, params,url, user, pass);
			// A success status alone does not make the result true; the body must also be present
			// and non-empty.
			if(response.isSuccess()){
				if(response.getContent() != null && !response.getContent().equals("")) {
		        	JSONObject object = new JSONObject(response.getContent());
		        	// The "result" value is stringified, trimmed and compared case-insensitively,
		        	// so " TRUE " passes, while "false" or any other text leaves the method
		        	// returning false.
		        	if("true".equalsIgnoreCase(object.get("result").toString().trim()))
		                isConnected = true;
		        }
			} else {
				// 403 keeps code 403; other failures use SN_COMMON_ERROR_CODE, with ServiceNow's
				// message and detail added when a body is present.
				if(response.getStatusLine().getStatusCode() == 403) {
		        	JSONObject object = new JSONObject(response.getContent());
	              	object=object.getJSONObject("error");
	              	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable")+"\n"+object.getString("message")+"\n"+object.getString("detail"), 403);
	            } else {
	            	if(response!=null && response.getContent()!=null) {
		            	JSONObject object = new JSONObject(response.getContent());
	                  	object=object.getJSONObject("error");
	                  	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
	            	} else {
	            		throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable"), TPIConstants.SN_COMMON_ERROR_CODE);
	            	}
	            }
			}
		}catch(JSONException e){
		  	// Also reached when a success body has no "result" key, because JSONObject.get throws
		  	// for a missing key.
		  	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return isConnected;
	}
	
	/**
	 * Same check as the overload above, but the target is sent as separate host, port and protocol
	 * parameters instead of one URL; the result test and the error handling match it step for
	 * step.
	 */
	public boolean canConnectFromServiceNow(String connectScriptURI, String host, String port, String protocol, String midServerName, String apiKey, String url, String user, String pass) throws TPIException {
            OpManagerResponse response=null;
	    	boolean isConnected = false;
		try{
			ServiceNowRequestParams params = new ServiceNowRequestParams();
			params.setParam("host", host);
			params.setParam("port", port);
			params.setParam("protocol", protocol);
			params.setParam("midserverName", midServerName);
			params.setParam("apikey", apiKey);
			response = ServiceNowAPIHandler.canConnectFromServiceNow(getHttpClient(),  connectScriptURI, params,url, user, pass);
			if(response.isSuccess()){
		   		if(response.getContent() != null && !response.getContent().equals("")) {
		        	JSONObject object = new JSONObject(response.getContent());
		        	if("true".equalsIgnoreCase(object.get("result").toString().trim()))
		                isConnected = true;
		        }
		    } else {
		    	if(response.getStatusLine().getStatusCode() == 403){
		        	JSONObject object = new JSONObject(response.getContent());
			        object=object.getJSONObject("error");
			        throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable")+"\n"+object.getString("message")+"\n"+object.getString("detail"), 403);
	      		}else{
			       	if(response!=null && response.getContent()!=null){
			        	JSONObject object = new JSONObject(response.getContent());
				        object=object.getJSONObject("error");
				        throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
	            	}else{
	                	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("rev_conn_unable"), TPIConstants.SN_COMMON_ERROR_CODE);
	            	}
	            }
		    }
		}catch(JSONException e){
		  	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return isConnected;
	}
	
	/**
	 * Registers instance details and returns them as parsed from the reply on isSuccess() or 201;
	 * any other status returns null with no exception and nothing logged, so callers must test for
	 * null.
	 */
	public ServiceNowHostDetails addInstance(ServiceNowHostDetails hostDetails, String url, String user, String pass) throws TPIException {
		ServiceNowHostDetails newDetails=null;
		OpManagerResponse response = ServiceNowAPIHandler.addInstance(getHttpClient(), hostDetails, url, user, pass);
		if(response.isSuccess() || response.getStatusLine().getStatusCode()==201){
			newDetails = ServiceNowHostDetails.responseToObject(response);
		}
		return newDetails;
	}
	
	/**
	 * Delegates to the report handler's singleton, passing the managed object id and this service.
	 */
	public Map<String, String> getCiDetailsFromDB(String moId) {
		return TPICISyncReportHandler.getInstance().getCiDetailsFromDB(moId, this);
	}
	
	/**
	 * Wraps the handler's report rows under the single key "ReportsJSONArray"; exceptions from the
	 * handler propagate unchanged.
	 */
	public JSONObject getCISyncReportData(Map<String, Map<String, Object>> opmDeviceDetails, String timeFormat, Locale locale) throws Exception {
		JSONObject reportsData = new JSONObject();
		reportsData.put("ReportsJSONArray", TPICISyncReportHandler.getInstance().getCISyncReportData(opmDeviceDetails, timeFormat, locale, this));
		return reportsData;
	}
	
	/**
	 * Updates a CI record; isSuccess() or 201 returns the parsed asset, and any other status is
	 * read as a JSON error whose message and detail form the exception text. A failure body that
	 * is not a JSON object surfaces as the parser's JSONException rather than a TPIException.
	 */
	public ServiceNowAsset updateAsset(ServiceNowAsset asset,  String url, String user, String pass) throws TPIException {
		ServiceNowAsset responseAsset = null; 
		OpManagerResponse response  = ServiceNowAPIHandler.updateCI(getHttpClient(), asset, url, user, pass);
		if(response.isSuccess() || response.getStatusLine().getStatusCode() == 201) {
			responseAsset = ServiceNowAsset.responseToObject(response);
		}else{
			JSONObject object = new JSONObject(response.getContent());
			object=object.getJSONObject("error");
			throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return responseAsset;
	}
	
	/**
	 * Fetches an asset using the stored settings, passing conditionMap unchanged to the handler;
	 * only isSuccess() counts, and failures are read the same way as in updateAsset.
	 */
	public ServiceNowAsset getAssetDetails(ServiceNowAsset asset, Map<String,String> conditionMap) throws TPIException {
		ServiceNowAsset responseAsset = null; 
		TPISettings settings=getTpiSettings();
		OpManagerResponse response  = ServiceNowAPIHandler.getAssetDetails(getHttpClient(), asset,conditionMap, settings.getServerURL(), settings.getUserName(), settings.getPassword());
		if(response.isSuccess()) {
			responseAsset = ServiceNowAsset.responseToObject(response);
		}else{
			JSONObject object = new JSONObject(response.getContent());
			object=object.getJSONObject("error");
			throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return responseAsset;
	}
	
	/**
	 * Creates a CI record through addCI; status and error handling match updateAsset.
	 */
	public ServiceNowAsset addAsset(ServiceNowAsset asset,  String url, String user, String pass) throws TPIException {
		ServiceNowAsset responseAsset = null; 
		OpManagerResponse response  = ServiceNowAPIHandler.addCI(getHttpClient(), asset, url, user, pass);
		if(response.isSuccess() || response.getStatusLine().getStatusCode() == 201) {
			responseAsset = ServiceNowAsset.responseToObject(response);
		}else{
			JSONObject object = new JSONObject(response.getContent());
			object=object.getJSONObject("error");
			throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return responseAsset;
	}
	
	/**
	 * Deletes a CI and writes the outcome to the CI sync report either way: success marks the
	 * passed-in asset deleted, records a DELETE success and returns that same asset, while a
	 * failed attempt records a DELETE error entry before the exception is rethrown.
	 */
	public ServiceNowAsset deleteAsset(ServiceNowAsset asset,  String url, String user, String pass) throws TPIException {
		try {
				OpManagerResponse response = ServiceNowAPIHandler.deleteCI(getHttpClient(), asset, url, user, pass);
				// A DELETE commonly answers 204 No Content, so that status is accepted alongside
				// isSuccess().
				if (response.isSuccess() || response.getStatusLine().getStatusCode() == 204) {
					asset.setDeleted(true);
					TPICISyncReportHandler.getInstance().updateCISyncRecord(String.valueOf(asset.getMoid()), asset.getName(), asset.getSys_id(),
							asset.getSys_class_name(), TPICISyncReportHandler.CI_Action.DELETE, true, TPIConstants.TPI_CISYNC_REPORT.get("delete_success"), null, null, null, "MANAGEDOBJECT", this);
					return asset;
				} else if (response != null && response.getContent() != null && !response.getContent().equals("")) {
					// With a non-empty error body, ServiceNow's message and detail become the
					// exception text; with no body, the error_del_asset text is used.
					JSONObject object = new JSONObject(response.getContent());
					object = object.getJSONObject("error");
					throw new TPIException(object.getString("message") + "\n" + object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
				} else {
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_del_asset"), TPIConstants.SN_COMMON_ERROR_CODE);
				}
		}catch (TPIException ex) {
			String message = ex.getMessage();
			// A connection-level failure, marked by TPI_CONN_ERROR_CODE, is recorded as the url
			// followed by the cmdbreports_io_exe text instead of the raw exception message; in
			// both cases the entry starts with the "error" text and " - ".
			if (ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)) {
				message = url + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(String.valueOf(asset.getMoid()), asset.getName(), asset.getSys_id(),
					asset.getSys_class_name(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+message, null, null, null, "MANAGEDOBJECT", this);
			throw ex;
		} catch (Exception e) {
			// Unchecked failures, such as a JSONException from a malformed body, are recorded with
			// their own message and rethrown; precise rethrow lets this compile because
			// TPIException is handled in the clause above.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(String.valueOf(asset.getMoid()), asset.getName(), asset.getSys_id(),
					asset.getSys_class_name(), TPICISyncReportHandler.CI_Action.DELETE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+e.getMessage(), null, null,null, "MANAGEDOBJECT", this);
			throw e;
		}
	}
	
	/**
	 * Fetches a page of items matching searchTerm, starting at offSet and capped at limit, and
	 * returns the raw JSON text of the reply.
	 */
	public String getItems(String searchTerm, String offSet, int limit, String url, String user, String pass) throws TPIException {
            String responseString = "";
            try{
                OpManagerResponse response = ServiceNowAPIHandler.getItems(getHttpClient(), searchTerm, offSet, limit, url, user, pass);
                // Only status 200 counts here, not isSuccess(); 403 becomes not_admin, and other
                // statuses are read as a JSON error body.
                if(response.getStatusLine().getStatusCode()==200){
                	responseString = response.getContent();
                } else {
                        if(response.getStatusLine().getStatusCode() == 403){
                                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
                        } 
                        if(response != null && response.getContent() != null){
                                JSONObject object = new JSONObject(response.getContent());
                                object=object.getJSONObject("error");
                                throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
                        } else{
                                throw new TPIException("Exception while getting ticket details from ServiceNow", TPIConstants.SN_COMMON_ERROR_CODE);
                        }
                }   
          }catch(TPIException ex) {
        	  throw ex;
          }catch(Exception e){
             // Exceptions other than TPIException, such as a JSONException from a malformed error
             // body, are only logged; the method then returns the initial empty string, so "" can
             // mean either an empty 200 reply or a swallowed failure.
             getTpilogerr().log(Level.INFO, "SN :: "+e);
          }
          return responseString;
	}
	
	/**
	 * Same flow as getItems for one item's details by sys id, but the 200 reply is parsed into a
	 * list; a swallowed non-TPI exception leaves the result null.
	 */
	public TPIModelList<ServiceNowItem> getItemDetails(String itemSysID, String url, String user, String pass) throws TPIException {
            OpManagerResponse response = null;
            TPIModelList<ServiceNowItem> retItemList = null;
            try{
                response = ServiceNowAPIHandler.getItemDetails(getHttpClient(), itemSysID, url, user, pass);
                if(response.getStatusLine().getStatusCode()==200){
                	  retItemList = ServiceNowItem.responseToList(response);
                } else {
                        if(response.getStatusLine().getStatusCode() == 403){
                                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
                        } 
                        if(response != null && response.getContent() != null){
                                JSONObject object = new JSONObject(response.getContent());
                                object=object.getJSONObject("error");
                                throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
                        } else{
                                throw new TPIException("Exception while getting ticket details from ServiceNow", TPIConstants.SN_COMMON_ERROR_CODE);
                        }
                }   
          }catch(TPIException ex) {
        	  throw ex;
          }catch(Exception e){
             getTpilogerr().log(Level.INFO, "SN :: "+e);
          }
          return retItemList;
	}
	
	/**
	 * Reads one record by sys id from the className table; a non-success status is not treated as
	 * an error and returns null, and non-TPI exceptions are logged and also give null.
	 */
	public ServiceNowAsset getAssetDetails(String sysId, String className, String url, String user, String pass) throws TPIException {
		OpManagerResponse response = null;
		ServiceNowAsset asset = null;
		try{
			response = ServiceNowAPIHandler.getAssetDetails(getHttpClient(),sysId, className, url, user, pass);
			if(response.isSuccess()){
				asset = ServiceNowAsset.responseToObject(response); 
			}
		}catch(TPIException ex) {
			throw ex;
		}catch(Exception e){
			getTpilogerr().log(Level.INFO, "SN :: "+e);
		}
		return asset;
	}
	
	/**
	 * Lists categories with the stored settings. 403 becomes not_admin; other failures carry the
	 * error_getting_ticket_fields text plus ServiceNow's message and detail when a body exists;
	 * and a malformed body becomes unexpected_error.
	 */
	public TPIModelList<ServiceNowCategory> getAllCategories() throws TPIException {
		TPIModelList<ServiceNowCategory> groupList = null;
		OpManagerResponse response = null;
		try {
			response = ServiceNowAPIHandler.getAllCategories(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
			if(response.isSuccess()){
            	groupList = ServiceNowCategory.responseToList(response);
			} else {
				if(response.getStatusLine().getStatusCode() == 403){
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
				} else if(response != null && response.getContent() != null){
					JSONObject object = new JSONObject(response.getContent());
					object=object.getJSONObject("error");
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
				} else{
		             throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields"), TPIConstants.SN_COMMON_ERROR_CODE);
		        }
			}  
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return groupList;
	}
	
	/**
	 * Same handling as getAllCategories, applied to the group list.
	 */
	public TPIModelList<ServiceNowGroup> getAllGroups() throws TPIException {
		TPIModelList<ServiceNowGroup> groupList = null;
		OpManagerResponse response = null;
		try {
            response = ServiceNowAPIHandler.getAllGroups(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
            if(response.isSuccess()){
            	groupList = ServiceNowGroup.responseToList(response);
            } else {
            	if(response.getStatusLine().getStatusCode() == 403){
            		throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
            	} else if(response != null && response.getContent() != null){
                    JSONObject object = new JSONObject(response.getContent());
                    object=object.getJSONObject("error");
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
                } else{
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields"), TPIConstants.SN_COMMON_ERROR_CODE);
                }
            }  
        }catch(JSONException e){
          	getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: "+response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
          }
          return groupList;
	}
	
	/**
	 * Same handling as getAllCategories, applied to the priority list.
	 */
	public TPIModelList<ServiceNowPriority> getAllPriorities() throws TPIException {
		TPIModelList<ServiceNowPriority> groupList = null;
		OpManagerResponse response = null;
		try {
		response = ServiceNowAPIHandler.getAllPriorities(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.isSuccess()){
			groupList = ServiceNowPriority.responseToList(response);
		} else {
			if(response.getStatusLine().getStatusCode() == 403){
               	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
            } else if(response != null && response.getContent() != null){
            	JSONObject object = new JSONObject(response.getContent());
			  	object=object.getJSONObject("error");
			  	throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}   
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return groupList;
	}
	
	/**
	 * Fetches the subcategories of category using the stored settings; errors use the
	 * error_getting_subcategory text, and with no JSONException guard a malformed error body
	 * reaches the caller as it is.
	 */
	public TPIModelList<ServiceNowSubCategory> getSubCategory(ServiceNowCategory category) throws TPIException {
		TPIModelList<ServiceNowSubCategory> subCategoryList = null;
		TPISettings settings=getTpiSettings();
		OpManagerResponse response = ServiceNowAPIHandler.getSubCategory(getHttpClient(), category, settings.getServerURL(), settings.getUserName(), settings.getPassword());
		if(response.isSuccess()){
			subCategoryList = ServiceNowSubCategory.responseToList(response);
		} else {
			if(response.getStatusLine().getStatusCode() == 403){
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else if(response != null && response.getContent() != null){
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_subcategory")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_subcategory"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}   
		return subCategoryList;
	}
	
	/**
	 * Lists all technicians with the stored settings; 403 becomes not_admin, and other failures
	 * use the error_getting_tech text, with ServiceNow's details when a body exists.
	 */
	public TPIModelList<ServiceNowTechnician> getAllTechnicians() throws TPIException {
		TPIModelList<ServiceNowTechnician> technicianTPIModelList = null;
		TPISettings settings=getTpiSettings();
		OpManagerResponse response = ServiceNowAPIHandler.getAllTechnicians(getHttpClient(), settings.getServerURL(), settings.getUserName(), settings.getPassword());
		if(response.isSuccess()){
			technicianTPIModelList = ServiceNowTechnician.responseToList(response);
		} else {
			if(response.getStatusLine().getStatusCode() == 403){
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else if(response != null && response.getContent() != null){
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_tech")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_tech"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}   
		return technicianTPIModelList;
	}

	/**
	 * Same as getAllTechnicians but filtered by the group's id; group must be non-null because its
	 * id is read before the request.
	 */
	public TPIModelList<ServiceNowTechnician> getTechniciansByGroup(ServiceNowGroup group) throws TPIException {
		TPIModelList<ServiceNowTechnician> technicianTPIModelList = null;
		TPISettings settings=getTpiSettings();
		OpManagerResponse response = ServiceNowAPIHandler.getTechniciansByGroup(getHttpClient(), group.getId(), settings.getServerURL(), settings.getUserName(), settings.getPassword());
		if(response.isSuccess()){
			technicianTPIModelList = ServiceNowTechnician.responseToList(response);
		} else {
			if(response.getStatusLine().getStatusCode() == 403){
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else if(response != null && response.getContent() != null){
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_tech")+"\n"+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_tech"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}   
		return technicianTPIModelList;
	}
	
	/**
	 * Lists MID servers for the given credentials; errors join the midserver_failed text, ". ",
	 * and ServiceNow's message and detail.
	 */
	public TPIModelList<ServiceNowMIDServer> getMidServerDetails(String url, String user, String pass) throws TPIException {
		TPIModelList<ServiceNowMIDServer> midServerList = null;
		OpManagerResponse response = ServiceNowAPIHandler.getMidServerDetails(getHttpClient(), url, user, pass);
		if(response.isSuccess()) {
			midServerList = ServiceNowMIDServer.responseToList(response);
		} else {
			if(response.getStatusLine().getStatusCode() == 403) {
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("not_admin"), TPIConstants.SN_COMMON_ERROR_CODE);
			} else if(response!=null && response.getContent()!=null) {
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("midserver_failed")+". "+object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
			}else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("midserver_failed"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}
		return midServerList;
	}
	/**
	 * Closes the request and returns the parsed reply; success needs both isSuccess() and status
	 * exactly 200, so, for example, a 204 reply is handled as a failure.
	 */
	public ServiceNowRequest closeRequest(ServiceNowRequest request, String url, String user, String pass) throws TPIException{
		ServiceNowRequest responseRequest = null; 
		OpManagerResponse response  = ServiceNowAPIHandler.closeRequest(getHttpClient(), request, url, user, pass);
		if(response.isSuccess() &&  response.getStatusLine().getStatusCode() == 200){
			responseRequest = ServiceNowRequest.responseToObject(response);
		}else{
			// 404 is thrown with code 404 and the incident's sys id so callers can tell a missing
			// incident apart from other close failures.
			if(response.getStatusLine().getStatusCode() == 404 ) {
			    getTpilogerr().log(Level.INFO, "SERVICENOW :: Service Now Request to be closed is not found !!");
				throw new TPIException("ServiceNow Incident is not found - Incident ID "+request.getSys_id(), 404);
			}
			getTpilogerr().log(Level.INFO, "SERVICENOW :: Error occured on closing Service Now Request !!");
			// The raw body is placed in the message as-is rather than parsed, so a non-JSON error
			// body cannot raise a JSONException here.
			if(response.getContent() != null){
				throw new TPIException("Error on closing ServiceNow Incident "+response.getContent()+" Incident ID "+request.getSys_id(), TPIConstants.SN_COMMON_ERROR_CODE);
			}else{
				throw new TPIException("Error on closing ServiceNow Incident - Incident ID "+request.getSys_id(), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}
		return responseRequest;
	}
	
	/**
	 * Reads one incident by sys id; isSuccess() or 201 parses it, and 404 is thrown with code 404.
	 */
	public ServiceNowRequest getRequestDetails(String ticketSysId, String url, String user, String pass) throws TPIException {
		OpManagerResponse response = null;
		ServiceNowRequest request = null;
		try{
		  response = ServiceNowAPIHandler.getRequestDetails(getHttpClient(), ticketSysId, url, user, pass);
		  if(response.isSuccess() || response.getStatusLine().getStatusCode() == 201){
		  	request = ServiceNowRequest.responseToObject(response);
		  }else{
			if(response.getStatusLine().getStatusCode() == 404){
				getTpilogerr().log(Level.INFO, "SERVICENOW :: Service Now Request is not found !!");
				throw new TPIException("ServiceNow Incident is not found - Incident ID "+ticketSysId, 404);
			} else{
				if(response != null && response.getContent() != null){
					JSONObject object = new JSONObject(response.getContent());
					object=object.getJSONObject("error");
					// Here the HTTP status itself becomes the exception's error code, so, for
					// example, a 401 reply gives error code 401 rather than SN_COMMON_ERROR_CODE.
					throw new TPIException("Exception while getting incident details - Incident ID - "+ticketSysId+" "+object.getString("message")+" - "+object.getString("detail"), response.getStatusLine().getStatusCode());
				}else{
					throw new TPIException("Exception while getting incident details - Incident ID - "+ticketSysId, TPIConstants.SN_COMMON_ERROR_CODE);
				}
			}
		  }	
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "Response  :: "+response);
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return request;
	}	
	
	/**
	 * Updates the incident and returns the parsed reply; a failure with a body uses the HTTP
	 * status as error code, one without a body uses SN_COMMON_ERROR_CODE, and no JSONException
	 * guard is present.
	 */
	public ServiceNowRequest updateRequest(ServiceNowRequest request, String url, String user, String pass) throws TPIException { 
		ServiceNowRequest requestResponse = null; 
		OpManagerResponse response  = ServiceNowAPIHandler.updateRequest(getHttpClient(), request, url, user, pass);
		if(response.isSuccess()) {
		   requestResponse = ServiceNowRequest.responseToObject(response);
		} else if(response != null && response.getContent() != null) {
		    JSONObject object = new JSONObject(response.getContent());
		    object=object.getJSONObject("error");
		    throw new TPIException("Exception while updating request - Incident ID "+request.getSys_id()+" "+object.getString("message")+" - "+object.getString("detail"), response.getStatusLine().getStatusCode());
		}else{
		    throw new TPIException("Exception while updating request - Incident ID "+request.getSys_id(), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return requestResponse;
	}
	
	 /**
	  * Posts an event with basic credentials; isSuccess() or 201 parses the reply, and anything
	  * else must carry a JSON error body or the parser's JSONException escapes.
	  */
	 public ServiceNowEvents addEvent(ServiceNowEvents eventModel, String url, String user, String pass) throws TPIException {
	        OpManagerResponse response = null;
                ServiceNowEvents responseObject = null;
	        response = ServiceNowAPIHandler.addEvent(getHttpClient(), eventModel, url, user, pass);
	        if(response.isSuccess() || response.getStatusLine().getStatusCode()==201) {
	            responseObject = ServiceNowEvents.responseToObject(response);
            } else{
                JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException(object.getString("message")+" - "+object.getString("detail"), response.getStatusLine().getStatusCode());
            }
	        return responseObject;
	    }

         /**
          * Token-based overload; it reads error details only when the body is JSON with an "error"
          * key, and otherwise falls through to the generic "Unknown error" exception, though a
          * non-JSON body still raises JSONException from the constructor.
          */
         public ServiceNowEvents addEvent(ServiceNowEvents eventModel, String url, String accessToken) throws TPIException {
	        OpManagerResponse response;
                ServiceNowEvents responseObject = null;
	        response = ServiceNowAPIHandler.addEvent(getHttpClient(), eventModel, url, accessToken);
	        if(response.isSuccess() || response.getStatusLine().getStatusCode()==201) {
	            responseObject = ServiceNowEvents.responseToObject(response);
            } else{
                if(response.getContent()!=null){
                    JSONObject object = new JSONObject(response.getContent());
                    if(object.has("error")){
                        JSONObject errorObject = object.getJSONObject("error");
                        throw new TPIException(errorObject.getString("message")+" - "+errorObject.getString("detail"), response.getStatusLine().getStatusCode());
                    }
                }
                throw new TPIException("Unknown error occurred while adding event", TPIConstants.SN_COMMON_ERROR_CODE);
            }
	        return responseObject;
	    }
	 
	/**
	 * Creates an incident with the given credentials and returns the parsed reply, carrying the
	 * input's creation time.
	 */
	public ServiceNowRequest addRequest(ServiceNowRequest request, String url, String user, String pass) throws TPIException {
		ServiceNowRequest responseObject = null;
		// backupRequest refers to the same object as request, not a copy; it only names the input
		// read below.
		ServiceNowRequest backupRequest = request;
		OpManagerResponse response = ServiceNowAPIHandler.addRequest(getHttpClient(), request, url, user, pass);
		if (response.isSuccess() ||  response.getStatusLine().getStatusCode() == 201) {
			responseObject = ServiceNowRequest.responseToObject(response);
                        // Overwrites whatever creation time responseToObject set with the caller's
                        // value, so the returned request reports the time set on the input.
                        responseObject.setSys_created_on(backupRequest.getSys_created_on());
			
		} else{
			// A failure with a body uses the HTTP status as error code; without a body the common
			// ServiceNow code is used.
			if(response != null && response.getContent() != null){
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException("Exception while creating incident in ServiceNow " + object.getString("message")+" - "+object.getString("detail"), response.getStatusLine().getStatusCode());
			}else{
				throw new TPIException("Exception while creating incident in ServiceNow ", TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}
		return responseObject;
	}
	
	/**
	 * Adds notes to an incident and returns the parsed reply; error handling matches
	 * updateRequest, with the request's sys id in each message.
	 */
	public ServiceNowRequest addNotesToRequest(ServiceNowRequest request, String url, String user, String pass) throws TPIException {
		ServiceNowRequest responseObject = null; 
        OpManagerResponse response = ServiceNowAPIHandler.addNotesToRequest(getHttpClient(), request, url, user, pass);
		if(response.isSuccess()){
			responseObject = ServiceNowRequest.responseToObject(response);
		}else{
			if(response != null && response.getContent() != null){
				JSONObject object = new JSONObject(response.getContent());
				object=object.getJSONObject("error");
				throw new TPIException("Exception while adding notes to ServiceNow Incident "+request.getSys_id()+" "+object.getString("message")+" - "+object.getString("detail"), response.getStatusLine().getStatusCode());
			}else{
				throw new TPIException("Exception while adding notes to ServiceNow Incident "+request.getSys_id(), TPIConstants.SN_COMMON_ERROR_CODE);
			}
		}
		return responseObject;
	}
	
	/**
	 * Stores a regenerated API key for opmInstanceID; returns true only on status 200, and any
	 * other status returns false without reading the body or throwing.
	 */
	public boolean updateRegeneratedApiKey(String opmInstanceID, String key, String url, String user, String pass) throws TPIException {
		boolean isUpdated = false;
		OpManagerResponse response = ServiceNowAPIHandler.updateRegeneratedApiKey(getHttpClient(), opmInstanceID, key, url, user, pass);
		if(response.getStatusLine().getStatusCode()==200){
		    isUpdated = true;
		}
		return isUpdated;
	}
	
	/**
	 * Calls the clear-data endpoint named by api for instanceSysID; a 200 or 201 reply is logged
	 * and returned parsed as a JSON object.
	 */
	public JSONObject clearData(String instanceSysID, String api, String apiKey, String url, String user, String pass) throws TPIException{
		OpManagerResponse response;
		JSONObject responseObject=null;
		response = ServiceNowAPIHandler.clearData(getHttpClient(),instanceSysID, api, apiKey, url, user, pass);
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			getTpilogout().log(Level.INFO, "Clear data rest api executed successfully");
			responseObject=new JSONObject(response.getContent());
		}
		else {
			// A non-empty error body contributes its error.message with the common code; an empty
			// or missing body leaves only the generic text, with the HTTP status as error code.
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject errorObject = new JSONObject(response.getContent());
                throw new TPIException("Error while calling clear data API \n "+errorObject.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
            }
			else{
				throw new TPIException("Error while calling clear data API ", response.getStatusLine().getStatusCode());
			}
		}
		return responseObject;
	}
    /**
     * Lifecycle hooks required by TPIService; this class has no fields to set up or release, so
     * construct and destroy are empty.
     */
    @Override
    protected void construct() {
    }

    @Override
    protected void destroy() {
    }
 
    /**
     * Builds the service from a factory model, leaving the handling of the model entirely to
     * TPIService.
     */
    public ServiceNowService(TPIServiceFactoryModel model){
        super(model);
    }

    /**
     * Property changes need no handling in this service.
     */
    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
    }
    
	/**
	 * Searches the className table for a record with the given name using the stored settings, and
	 * parses a 200 or 201 reply into a ServiceNowAssetModel; debug log lines mark the start, the
	 * raw reply and the end.
	 */
	public ServiceNowAssetModel checkForAssetInServiceNow(String name, String className) throws  TPIException {
		ServiceNowAssetModel assetModel = null;
		TPIConstants.getDebugLogger().debugLog("****************** SNOW Serivce: checkForAssetInServiceNow: Starts for device: "+name+"; class: "+className + " *************");
		OpManagerResponse response  = ServiceNowAPIHandler.searchTableForName(name, className, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		TPIConstants.getDebugLogger().debugLog("SNOW Service: checkForAssetInServiceNow: response: "+response.getContent());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
			assetModel = ServiceNowAssetModel.responseToObject(response);
		}else{
			// A non-empty error body adds ServiceNow's error.message with the common code;
			// otherwise the HTTP status becomes the error code.
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                    JSONObject object = new JSONObject(response.getContent());
                    throw new TPIException("Error while checking asset in ServiceNow" +name+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
                }
			else{
				throw new TPIException("Error while checking asset in ServiceNow " +name, response.getStatusLine().getStatusCode());
			}
		}
		TPIConstants.getDebugLogger().debugLog("****************** SNOW Serivce: checkForAssetInServiceNow: ends *********************");
		return assetModel;
	}
	
	/**
	 * Looks up a CI by serial number in the className table, asking only for sys_id, name and
	 * sys_class_name; for example serial "SN-001" becomes the query "serial_number=SN-001".
	 */
	public ServiceNowAssetModel isCIPresent(String serialNumber, String className) throws  TPIException {
		ServiceNowAssetModel assetModel = null;
		TPIConstants.getDebugLogger().debugLog("**********SNOW Serivce: isCIPResent Starts for serialNo: "+serialNumber+"; class: "+className + " ***********");
		TPIConstants.getDebugLogger().debugLog("SNOW Serivce: isCIPResent: input: query: serial_number="+serialNumber+"; fields: sys_id,name,sys_class_name; table: "+className);
		OpManagerResponse response  = ServiceNowAPIHandler.queryTable("serial_number="+serialNumber,"sys_id,name,sys_class_name",className,getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		TPIConstants.getDebugLogger().debugLog("SNOW Serivce: isCIPResent: response:"+response.getContent());
		// This method only separates HTTP success from failure; whether a match was found is left
		// to the parsed model.
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			assetModel = ServiceNowAssetModel.responseToObject(response);
		}else {
			if(response.getContent() != null && !response.getContent().equals("")){
                    JSONObject object = new JSONObject(response.getContent());
                    throw new TPIException("Error while checking asset in ServiceNow" +serialNumber+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
			else{
				throw new TPIException("Error while checking asset in ServiceNow " +serialNumber, response.getStatusLine().getStatusCode());
			}
		}
		TPIConstants.getDebugLogger().debugLog("**********SNOW Serivce: isCIPResent ends**********");
		return assetModel;
	}
	
	/**
	 * Creates a CI from the model with the stored settings and writes an ADD entry to the CI sync
	 * report for both success and failure.
	 */
	public ServiceNowAssetModel addCIinServiceNow(ServiceNowAssetModel asset) throws  TPIException {
		ServiceNowAssetModel responseAsset = null;
		try{
		OpManagerResponse response = ServiceNowAPIHandler.addCIinServiceNow(asset, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
			responseAsset = ServiceNowAssetModel.responseToObject(response);
			// The added flag is set only when the reply carries a sys id, but the success report
			// entry is written for any 200 or 201 reply.
			if(responseAsset.getSysId() != null){
				responseAsset.setAdded(true);
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), responseAsset.getName(), responseAsset.getSysId(), responseAsset.getClassName(), TPICISyncReportHandler.CI_Action.ADD, true, TPIConstants.TPI_CISYNC_REPORT.get("add_success"), null, null, null, "MANAGEDOBJECT", this);
		}else{
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject object = new JSONObject(response.getContent());
                throw new TPIException("Error while adding asset in ServiceNow" +asset.getName()+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
			else{
				throw new TPIException("Error while adding asset in ServiceNow " +asset.getName() + " - "+TPIConstants.SN_ERROR_CODES.get("error_add_asset"), response.getStatusLine().getStatusCode());
			}
		}
		}catch(TPIException ex){
			String message = ex.getMessage();
			// Connection failures are recorded as the configured server URL followed by the
			// cmdbreports_io_exe text instead of the exception message.
			if(ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)){
				message = getTpiSettings().getServerURL() + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
			}
			// The failure entry carries an empty sys id and class name rather than values from the
			// input or a reply.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), asset.getName(), "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+message,
					null, null, null,"MANAGEDOBJECT", this);
			throw ex;
		}catch(Exception e){
			// Unchecked exceptions are recorded with their own message and rethrown; as in
			// deleteAsset, precise rethrow allows this under the TPIException clause.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), asset.getName(), "", "", TPICISyncReportHandler.CI_Action.ADD, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+e.getMessage(),
					null, null, null,"MANAGEDOBJECT", this);
			throw e;
		}
		return responseAsset;
	}
	
	/**
	 * Updates the CI the model points to and writes an UPDATE entry to the CI sync report, with
	 * the same success and failure logging as addCIinServiceNow.
	 */
	public ServiceNowAssetModel updateCIinServiceNow(ServiceNowAssetModel asset) throws  TPIException {
		ServiceNowAssetModel responseAsset = null; 
		try{
		OpManagerResponse response  = ServiceNowAPIHandler.updateCIinServiceNow(asset, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
			responseAsset = ServiceNowAssetModel.responseToObject(response);
			if(responseAsset.getSysId() != null){
				responseAsset.setUpdated(true);
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), responseAsset.getName(), responseAsset.getSysId(), responseAsset.getClassName(), TPICISyncReportHandler.CI_Action.UPDATE, true, TPIConstants.TPI_CISYNC_REPORT.get("update_success"), null, null, null, "MANAGEDOBJECT", this);
		}else{
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject object = new JSONObject(response.getContent());
                // A 404 keeps its own code so callers can tell a CI that is not found apart from
                // other update failures, which get SN_COMMON_ERROR_CODE.
                if(response.getStatusCode() == 404) {
                	 throw new TPIException("Error while updating asset in ServiceNow" +asset.getName()+"\n "+object.getJSONObject("error").getString("message"), response.getStatusCode());
                }
                throw new TPIException("Error while updating asset in ServiceNow" +asset.getName()+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
			}
			else{
				throw new TPIException("Error while updating asset in ServiceNow " +asset.getName() + " - "+TPIConstants.SN_ERROR_CODES.get("error_update_asset"), response.getStatusLine().getStatusCode());
			}
		}
		}catch(TPIException ex){
			String message = ex.getMessage();
			if(ex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)){
				message = getTpiSettings().getServerURL() + " " + TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");
			}
			// Unlike the add path, the failure entry keeps the input's sys id and class name,
			// since the record being updated is already identified.
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), asset.getName(), asset.getSysId(), asset.getClassName(), TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+message,
					null, null, null,"MANAGEDOBJECT", this);
			throw ex;
		}catch(Exception e){
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoId(), asset.getName(), asset.getSysId(), asset.getClassName(), TPICISyncReportHandler.CI_Action.UPDATE, false, TPIConstants.TPI_CISYNC_REPORT.get("error") +" - "+e.getMessage(),
					null, null, null,"MANAGEDOBJECT", this);
			throw e;
		}
		return responseAsset;
	}
	
	/**
	 * Deletes one record from table by sys id and logs only status 204 as success. Another status
	 * with a non-empty error body throws, while one with an empty or null body returns silently,
	 * so, for example, a 200 with no body passes without a log line or exception.
	 */
	public void deleteRecord(String table, String sysId) throws  TPIException {
		OpManagerResponse response = ServiceNowAPIHandler.deleteRecord(table, sysId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusCode() == 204) {
			getTpilogout().log(Level.INFO, "Deleted record in ServiceNow from table "+table+" for the sys_id "+sysId);
		} else {
			if(response.getContent() != null && !response.getContent().equals("")){
			  JSONObject object = new JSONObject(response.getContent());
			  object=object.getJSONObject("error");
              throw new TPIException(object.getString("message")+"\n"+object.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
            }
		}
	}
	
        /**
         * Runs an encoded query against tableName with explicit credentials and returns the
         * reply's "result" array, or null when a 200 or 201 body has no such key. Failures with a
         * body are logged and use SN_COMMON_ERROR_CODE; without a body, the HTTP status becomes
         * the error code.
         */
        public JSONArray queryTable(String queryString, String fields, String tableName, String url, String user, String pass) throws TPIException{
            OpManagerResponse response;
            JSONObject responseObject = null;
            JSONArray retArray=null;
            response = ServiceNowAPIHandler.queryTable(queryString, fields, tableName, getHttpClient(), url, user, pass);
            if (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
                responseObject = new JSONObject(response.getContent());
                if (responseObject.has("result")) {
                    retArray = responseObject.getJSONArray("result");
                }
            } else {
                if (response != null && response.getContent() != null && !response.getContent().equals("")) {
                    JSONObject object = new JSONObject(response.getContent());
                    getTpilogout().log(Level.INFO, "Error while querying table in ServiceNow" + tableName+" query "+queryString+"\n " + object.getJSONObject("error").getString("message"));
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_query_table")+"\n "+ object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
                } else {
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_query_table"), response.getStatusLine().getStatusCode());
                }
            }
            return retArray;
        }
	
	/**
	 * Same as the overload above, but with the stored settings instead of explicit credentials.
	 */
	public JSONArray queryTable(String queryString, String fields, String tableName) throws TPIException{
		OpManagerResponse response;
		JSONObject responseObject = null;
		JSONArray retArray=null;
		response = ServiceNowAPIHandler.queryTable(queryString, fields, tableName, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			responseObject = new JSONObject(response.getContent());
			if(responseObject.has("result")){
				retArray = responseObject.getJSONArray("result");
			}
		}
		else {
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                    JSONObject object = new JSONObject(response.getContent());
                    getTpilogout().log(Level.INFO, "Error while querying table in ServiceNow" +tableName+" query "+queryString+"\n "+object.getJSONObject("error").getString("message"));
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_query_table")+"\n "+object.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
            }
			else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_query_table"), response.getStatusLine().getStatusCode());
			}
		}
		return retArray;
	}
	
        /**
         * Inserts object into table with explicit credentials and returns the whole reply parsed
         * as a JSONObject; errors use the add_record_failed text, with the code chosen as in
         * queryTable.
         */
        public JSONObject addRecordInTable(JSONObject object, String table, String url, String user, String pass) throws TPIException {
            OpManagerResponse response;
            JSONObject responseObject = null;
            response = ServiceNowAPIHandler.addRecordInTable(object, table, getHttpClient(), url, user, pass);
            if (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
                getTpilogout().log(Level.INFO, "Record added in table : " + table);
                responseObject = new JSONObject(response.getContent());
            } else {
                if (response != null && response.getContent() != null && !response.getContent().equals("")) {
                    JSONObject errorObject = new JSONObject(response.getContent());
                    getTpilogout().log(Level.INFO, "Error while adding record in ServiceNow" + table + "\n " + errorObject.getJSONObject("error").getString("message"));
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("add_record_failed") + "\n " + errorObject.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
                } else {
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("add_record_failed"), response.getStatusLine().getStatusCode());
                }
            }
            return responseObject;
        }

	/**
	 * Same as the overload above, but with the stored settings.
	 */
	public JSONObject addRecordInTable(JSONObject object, String table) throws TPIException{
		OpManagerResponse response;
		JSONObject responseObject=null;
                response = ServiceNowAPIHandler.addRecordInTable(object, table, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			getTpilogout().log(Level.INFO, "Record added in table : "+table);
			responseObject=new JSONObject(response.getContent());
		}
		else {
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject errorObject = new JSONObject(response.getContent());
                getTpilogout().log(Level.INFO, "Error while adding record in ServiceNow" +table+"\n "+errorObject.getJSONObject("error").getString("message"));
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("add_record_failed")+"\n "+errorObject.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
	        }
			else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("add_record_failed"), response.getStatusLine().getStatusCode());
			}
		}
		return responseObject;
	}
	
	/**
	 * Updates the record sysId in table with explicit credentials and returns the parsed reply;
	 * errors use update_record_failed, with the code chosen as in queryTable.
	 */
	public JSONObject updateRecordInTable(JSONObject object, String table, String sysId, String url, String user, String pass) throws TPIException{
		OpManagerResponse response;
		JSONObject responseObject=null;
                response = ServiceNowAPIHandler.updateRecordInTable(object, table, sysId, getHttpClient(), url, user, pass);
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			getTpilogout().log(Level.INFO, "Record updated in table : "+table);
			responseObject=new JSONObject(response.getContent());
		}
		else {
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject errorObject = new JSONObject(response.getContent());
                getTpilogout().log(Level.INFO, "Error while updating record in ServiceNow" +table+"\n "+errorObject.getJSONObject("error").getString("message"));
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_record_failed")+"\n "+errorObject.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
	        }
			else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_record_failed"), response.getStatusLine().getStatusCode());
			}
		}
		return responseObject;
	}
	
	/**
	 * Same as the overload above, but with the stored settings.
	 */
	public JSONObject updateRecordInTable(JSONObject object, String table, String sysId) throws TPIException{
		OpManagerResponse response;
		JSONObject responseObject=null;
                response = ServiceNowAPIHandler.updateRecordInTable(object, table, sysId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
		if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 ) {
			getTpilogout().log(Level.INFO, "Record updated in table : "+table);
			responseObject=new JSONObject(response.getContent());
		}
		else {
			if(response != null && response.getContent() != null && !response.getContent().equals("")){
                JSONObject errorObject = new JSONObject(response.getContent());
                getTpilogout().log(Level.INFO, "Error while updating record in ServiceNow" +table+"\n "+errorObject.getJSONObject("error").getString("message"));
                throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_record_failed")+"\n "+errorObject.getJSONObject("error").getString("message"), TPIConstants.SN_COMMON_ERROR_CODE);
	        }
			else{
				throw new TPIException(TPIConstants.SN_ERROR_CODES.get("update_record_failed"), response.getStatusLine().getStatusCode());
			}
		}
		return responseObject;
	}
        
        /**
         * Returns the raw response for the category's CMDB devices without checking its status;
         * any exception is only logged and yields null, so callers must handle both a null result
         * and an error status.
         */
        public OpManagerResponse getCMDBDevices(String category, String url, String userName, String password) throws TPIException {
           OpManagerResponse response = null;
           try{     
            response = ServiceNowAPIHandler.getCMDBDevices(category, getHttpClient(), url, userName, password);
           }catch(Exception e){
              getTpilogerr().log(Level.INFO, "################NCM SERVICENOW :: Error occured in getting CMDB Devices");
           }
           return response;
        }
        
    /**
     * Preloads custom fields and their choices into TPICache, then passes the fields to
     * refreshSelectedCustomFields; exceptions are only logged, and the cache keeps whatever was
     * stored before the failure.
     */
    public void loadCache() {
        try {
            TPIModelList<TPIRequestCustomFields> fields = getIncidentCustomFields();
            if (fields != null) {
            	// The list is cached under "SNOW_CUSTOM_FIELDS" even when empty; an empty list
            	// skips both the choice lookups and the refresh.
            	TPICache.getInstance().put("SNOW_CUSTOM_FIELDS", fields);
                if (!fields.isEmpty()) {
                    for (TPIModelInterface fieldObject : fields) {
                        // Fields without an element are skipped; for a field whose element is
                        // "urgency", the choices are cached under "SNOW_CHOICES_urgency", the key
                        // getSelectedCustomFields reads back.
                        if(((TPIRequestCustomFields) fieldObject).getElement() != null){
                            TPIModelList<TPICustomFieldChoices> choices = getCustomFieldChoices(((TPIRequestCustomFields) fieldObject).getElement());
    						// A null choice list leaves the field unchanged and uncached;
    						// otherwise the choices are attached to the field and also cached.
    						if(choices!=null) {
    							((TPIRequestCustomFields) fieldObject).setChoices(choices);
    							TPICache.getInstance().put("SNOW_CHOICES_"+((TPIRequestCustomFields) fieldObject).getElement(), choices);
    						}
                        }
                    }
                    // Runs after the loop, so the list handed to the DAO already carries each
                    // field's choices.
                    refreshSelectedCustomFields(fields);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while loading details in cache - ServiceNow "+e.getMessage());
        }
    }
    
    /**
     * Reads column definitions of the incident and task tables from sys_dictionary, keeping only
     * columns with a non-empty label and excluding the sys_id element, and returns them as custom
     * fields. Any failure is logged with the body and reported as custom_fields_fetch_failure.
     */
    public TPIModelList<TPIRequestCustomFields> getIncidentCustomFields() throws TPIException {
        OpManagerResponse response = ServiceNowAPIHandler.queryTable("nameINincident,task^column_label!=^element!=sys_id","sys_id,column_label,element,internal_type,choice","sys_dictionary", getHttpClient(),  getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
        if (response != null && response.isSuccess()) {
        	TPIModelList<TPIRequestCustomFields> customFields = TPIRequestCustomFields.responseToList(response, Integration.ServiceNow);
        	return customFields;
        } else {
            if (response != null && response.getContent() != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching custom fields from ServiceNow - " + response.getContent());
            }
            throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
    }
    
    /**
     * Token-based variant; it queries the incident table only and does not request the choice
     * column.
     */
    public TPIModelList<TPIRequestCustomFields> getIncidentCustomFields(String accessToken) throws TPIException {
        OpManagerResponse response = ServiceNowAPIHandler.queryTable("name=incident^column_label!=^element!=sys_id","sys_id,column_label,element,internal_type","sys_dictionary", getHttpClient(),  getTpiSettings().getServerURL(), accessToken);
        if (response != null && response.isSuccess()) {
        	TPIModelList<TPIRequestCustomFields> customFields = TPIRequestCustomFields.responseToList(response, Integration.ServiceNow);
        	return customFields;
        } else {
            if (response != null && response.getContent() != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching custom fields from ServiceNow - " + response.getContent());
            }
            throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
    }
    
    /**
     * Returns the active choices for element from sys_choice on the incident and task tables,
     * ordered by name; element must be non-null, and an empty element returns null without sending
     * a request.
     */
    public TPIModelList<TPICustomFieldChoices> getCustomFieldChoices(String element)throws TPIException {
    	TPIModelList<TPICustomFieldChoices> choices = null;
    	if(!element.equals("")) {
    		// The element is appended to the encoded query as-is, so an element such as "category"
    		// gives "element=category" followed by the table, inactive and ordering terms.
    		OpManagerResponse response = ServiceNowAPIHandler.queryTable("element="+element+"^nameINincident,task^inactive=false^ORDERBYname", "label,sys_id,value,name", "sys_choice", getHttpClient(),  getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
    		if (response != null && response.isSuccess()) {
    			choices = TPICustomFieldChoices.responseToList(response, Integration.ServiceNow);
    		} else {
    			if (response != null && response.getContent() != null) {
    				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching custom fields from ServiceNow - " + response.getContent());
    			}
    			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), TPIConstants.SN_COMMON_ERROR_CODE);
    		}
    	}
    	return choices;
    }
    
    /**
     * Loads the fields saved for profileID and, for each field of internal type "Choice", attaches
     * choices from TPICache when caching is enabled, or from a fresh lookup otherwise.
     */
    public TPIModelList<TPIRequestCustomFields> getSelectedCustomFields(String profileID) throws TPIException {
        try {
            TPIModelList<TPIRequestCustomFields> customFields = TPICustomFieldsDao.getInstance().getSelectedCustomFields(profileID, this);
            for(TPIModelInterface fieldObject:customFields) {
            	TPIRequestCustomFields field = (TPIRequestCustomFields)fieldObject;
                if(field!=null && field.getInternalType().equalsIgnoreCase("Choice")) {
                	TPIModelList<TPICustomFieldChoices> choices;
                	if(TPIConstants.isCachingEnabled()) {
                		// A cache miss returns null, and the field is then left without choices
                		// instead of being fetched live.
                		choices = (TPIModelList) TPICache.getInstance().get("SNOW_CHOICES_"+field.getElement());
                	}else {
                		choices = getCustomFieldChoices(field.getElement());
                	}
                	if(choices!=null) {
                		field.setChoices(choices);
                	}
                }
            }
            return customFields;
        } catch (Exception e) {
            // Every exception, including a TPIException from a choice lookup or a null internal
            // type, is logged and replaced by custom_fields_fetch_failure.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching custom fields from ServiceNow - " + e.getMessage());
            throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), TPIConstants.SN_COMMON_ERROR_CODE);

        }
    }
    
    /**
     * Saves the chosen fields for profileID through the DAO singleton, passing this service along.
     */
    public void updateSNOWCustomFields(String profileID, TPIModelList<TPIRequestCustomFields> customFields) throws TPIException{
        TPICustomFieldsDao.getInstance().updateSelectedCustomFields(profileID, customFields, this); 
    }
    
    /**
     * Skips the DAO call for a null or empty list.
     */
    public void refreshSelectedCustomFields(TPIModelList<TPIRequestCustomFields> customFields) throws TPIException {
        if (customFields != null && !customFields.isEmpty()) {
            TPICustomFieldsDao.getInstance().updateCustomFieldDetails(customFields, this);
        }
    }

	/**
	 * Reads the impact choices of the task table from sys_choice with the stored settings and
	 * parses them into ServiceNowField entries.
	 */
	public TPIModelList<ServiceNowField> getImpactList() throws TPIException {
		TPIModelList<ServiceNowField> fields = null;
		try {
			OpManagerResponse response = ServiceNowAPIHandler.queryTable("name=task^element=impact", "label,sys_id,value", "sys_choice", getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
			if (response.isSuccess()) {
				fields = ServiceNowField.responseToList(response);
			} else {
				if (response.getContent() != null) {
					JSONObject errorResponse = new JSONObject(response.getContent()).getJSONObject("error");
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Impact. " + errorResponse.getJSONObject("message") + "\n" + errorResponse.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
				}else {
                    throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Impact.", TPIConstants.SN_COMMON_ERROR_CODE);
                }
			}
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Impact." + TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
		return fields;
	}
	/**
	 * Same as getImpactList but for the urgency element; any exception is likewise logged and
	 * replaced by the urgency message with unexpected_error appended.
	 */
	public TPIModelList<ServiceNowField> getUrgencyList() throws TPIException {
		TPIModelList<ServiceNowField> fields = null;
		try {
			OpManagerResponse response = ServiceNowAPIHandler.queryTable("name=task^element=urgency", "label,sys_id,value", "sys_choice", getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getUserName(), getTpiSettings().getPassword());
			if (response.isSuccess()) {
				fields = ServiceNowField.responseToList(response);
			} else {
				if (response.getContent() != null) {
					JSONObject errorResponse = new JSONObject(response.getContent()).getJSONObject("error");
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Urgency. " + errorResponse.getJSONObject("message") + "\n" + errorResponse.getString("detail"), TPIConstants.SN_COMMON_ERROR_CODE);
				} else {
					throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Urgency.", TPIConstants.SN_COMMON_ERROR_CODE);
				}
			}
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO, "SN :: " + e.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields") + " - Urgency." + TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
		}
		return fields;
	}
}
