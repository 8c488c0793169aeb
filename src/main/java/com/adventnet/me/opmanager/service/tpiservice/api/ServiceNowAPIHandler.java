package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.ServiceNowConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAsset;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowEvents;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowHostDetails;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowRequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowAPIHandler {

  /**
   * Allow-list of table names that deleteRecord may delete from. It is filled once in the static
   * block and never changed afterwards, so widening deletes means adding a name here.
   */
  private static final Set<String> DELETE_ALLOWED_TABLES = new HashSet<String>();

  static {
    // This is the only table deleteRecord accepts, and it is the same table that addInstance,
    // updateInstanceID and updateRegeneratedApiKey write host records to.
    DELETE_ALLOWED_TABLES.add("u_opmhostdetails");
  }

  /**
   * This method is used to get a basic Authentication encoded header.
   *
   * @param username : The username for Authentication
   * @param password : password for Authentication
   * @return Header[] : this array contains a single header with the encoded
   * auth header
   * @throws TPIException thrown if any exception occurs
   */
  private static Header[] getBasicAuthAsEncodedHeader(String username, String password) throws TPIException {

    /**
     * We get an encoder to encode our auth details using Basic Auth Scheme.
     */
    Base64.Encoder encoder = Base64.getEncoder();
    /**
     * The Auth Details (username, password) in this format for Basic Auth
     *
     * Eg : "Admin:Admin"
     */
    String actualData = username + ":" + password;

    // A null username or password does not fail here. String concatenation turns it into the text
    // "null", and that text gets encoded.
    try {
      /**
       * Encoding the auth details to a string using the specifed encoder above
       */
      String encodedString = encoder.encodeToString(actualData.getBytes("UTF-8"));

      /**
       * Forming the authorization header string.
       * The Basic prefix is important here.
       *
       * Eg: Authorization : Basic Encoded(username + ":" + passowrd)
       */
      String authorizationHeaderString = "Basic " + encodedString;
      /**
       * Creating the Basic Header to send in request object which contains the authorization header
       */
      Header[] headerList = new Header[]{new BasicHeader("Authorization", authorizationHeaderString)};

      return headerList;
    } catch (UnsupportedEncodingException e) {
      // The message is the internal_error text with the encoder's message appended, and the code
      // is 7030. UTF-8 is a charset Java always supports, so this branch is not expected to run.
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error") + e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to check the connection to the ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse canConnectToServiceNow(OpManagerHTTPClient httpclient,String url,String userName,String password) throws TPIException{
    OpManagerResponse response;

    /**
     * Applying the request params, headers, auth using the HttpMethodBuilder
     */
    response = new HttpMethodBuilder(httpclient, url)
                .createGet()
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to get user role from ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param params : information about servicenow params.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getUserRoleList(OpManagerHTTPClient httpclient, ServiceNowRequestParams params,String url,String userName,String password) throws TPIException{

    /**
     * creating request path with URI.
     */
    String api = url+ "/api/now/table/sys_user_has_role";

    OpManagerResponse response;

    /**
     * Applying the request params, headers, auth using the HttpMethodBuilder
     */
    response = new HttpMethodBuilder(httpclient, api)
                .createGet()
                .setQueryParams(params.getParamsAsList())
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to get checkForScript from ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param params : information about servicenow params.
   * @param tablename : table name
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse checkForScript(OpManagerHTTPClient httpclient, ServiceNowRequestParams params,String tablename,String url,String userName,String password) throws TPIException{
    /**
     * creating request path with URI.
     */
    String api = url+"/api/now/table/"+tablename;

    OpManagerResponse response;

    /**
     * Applying the request params, headers, auth using the HttpMethodBuilder
     */
    response = new HttpMethodBuilder(httpclient, api)
                .createGet()
                .setQueryParams(params.getParamsAsList())
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to get add Script in  ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param scriptJSON : information about servicenow params.
   * @param tablename : table name
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addScript(OpManagerHTTPClient httpclient, JSONObject scriptJSON,String tablename,String url,String userName,String password) throws TPIException{
    HttpEntity entity = null;

    OpManagerResponse response = null;
    try{
      /**
       * creating request path with URI.
       */
      String api = url+"/api/now/table/"+tablename;
      entity = new StringEntity(scriptJSON.toString(),"UTF-8");

      /**
       * Applying the request params, headers, auth using the HttpMethodBuilder
       */
      response = new HttpMethodBuilder(httpclient, api)
                  .createPost()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      return response;
    }
    catch (Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to check build the request to get update Script in  ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param scriptJSON : information about servicenow params.
   * @param tablename : table name
   * @param sys_id : sys id of opm instance
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateScript(OpManagerHTTPClient httpclient, JSONObject scriptJSON,String tablename,String sys_id,String url,String userName,String password) throws TPIException{
    HttpEntity entity = null;

    OpManagerResponse response = null;
    try{
      /**
       * creating request path with URI.
       */
      String api = url+"/api/now/table/"+tablename+"/"+sys_id;
      entity = new StringEntity(scriptJSON.toString(),"UTF-8");

      /**
       * Applying the request params, headers, auth using the HttpMethodBuilder
       */
      response = new HttpMethodBuilder(httpclient, api)
                  .createPut()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      return response;
    }
    catch (Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to check build the request to get connect to ServiceNow instance or not
   *
   * ServiceNow API call
   *
   * @param httpclient  : The HTTPClient Object executing the Request
   * @param connectScriptURI : URI of the connector script
   * @param url : the url of servicenow instance
   * @param params : the param for connecting script
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse canConnectFromServiceNow(OpManagerHTTPClient httpclient,String connectScriptURI,ServiceNowRequestParams params,String url,String userName,String password) throws TPIException{
    /**
     * creating request path with URI.
     */
    if(url.endsWith("\\")){
      url = url.substring(0, url.length()-1);
    }
    String api = url+connectScriptURI;

    OpManagerResponse response;

    /**
     * Applying the request params, headers, auth using the HttpMethodBuilder
     */
    response = new HttpMethodBuilder(httpclient, api)
                .createPost()
                .setQueryParams(params.getParamsAsList())
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to get midserver details if not
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param url : URI of servicenow instance
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getMidServerDetails(OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {

    // The path after the base url begins with "//". Other methods here use a single slash, so the
    // two forms produce different request paths.
    String midServerAPI = url+"//api/now/table/ecc_agent";
    OpManagerResponse response;

    /**
     * Applying the request method, params & headers to server which does the core integration.
     *
     */
    response = new HttpMethodBuilder(httpClient, midServerAPI)
                .createGet()
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to clear data from servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param instanceSysId : sys id of instance
   * @param api : URI of servicenow instance to clear data
   * @param apiKey : apiKey of that instance
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse clearData(OpManagerHTTPClient httpClient, String instanceSysId, String api, String apiKey, String url, String userName, String password) throws TPIException {

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;

    // The instance ID and API key are placed straight into the query string with no URL-encoding.
    // The url and api are joined without adding a separator, so api needs to start with "/".
    String query = "?instanceID="+instanceSysId+"&apikey="+apiKey;

    String clearDataApi = url+api+query;

    /**
     * Applying the request method, params & headers to server which does the core integration.
     */
    response = new HttpMethodBuilder(httpClient, clearDataApi)
                .createPost()
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to check build the request to update regenrated key in servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param opmInstanceID : sys id of opm instance
   * @param key : apiKey of that instance
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateRegeneratedApiKey(OpManagerHTTPClient httpClient, String opmInstanceID, String key, String url, String userName, String password) throws TPIException{

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;

    List<NameValuePair> postParams=new ArrayList<NameValuePair>();
    // The new key is sent as a form parameter named u_apiKey through setPostParams, not as a JSON
    // body. Also, setHeaders is called before createPut here, while most other methods call it
    // after create.
    postParams.add(new BasicNameValuePair("u_apiKey",key));

    String api =  url+"/api/now/table/u_opmhostdetails/"+opmInstanceID;

    /**
     * Applying the request method, post params & headers to the server url.
     */
    response = new HttpMethodBuilder(httpClient,api)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .createPut()
                .setPostParams(postParams)
                .execute();

    return response;
  }

  /**
   * This method is used to build request to get all request fields from servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param ticketAPI : the api for ticket
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAllRequestFields(OpManagerHTTPClient httpClient,String ticketAPI, String url, String userName, String password) throws TPIException{

    String api = url+"/"+ticketAPI;
    OpManagerResponse response = new HttpMethodBuilder(httpClient, api)
                                  .createGet()
                                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                                  .execute();

    return response;
  }

  /**
   * This method is used to build request to get all Items from servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param searchTerm : search term about which item needs to be fetched.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getItems(OpManagerHTTPClient httpClient,String searchTerm,String offset,int limit, String url, String userName, String password) throws Exception{

    OpManagerResponse response = null;
    String api = "";

    try{

      api = url+"//api/now/table/cmdb_ci";

      List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
      // Uses a prefix match on the name. An empty searchTerm gives "nameSTARTSWITH", and
      // limit/offset control the paging: for example, limit 10 with offset "20" asks for rows 21
      // to 30.
      queryParams.add(new BasicNameValuePair("sysparm_query", "nameSTARTSWITH"+searchTerm));
      queryParams.add(new BasicNameValuePair("sysparm_limit", String.valueOf(limit)));
      queryParams.add(new BasicNameValuePair("sysparm_offset", offset));

      response = new HttpMethodBuilder(httpClient, api)
                  .createGet()
                  .setQueryParams(queryParams)
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      // Every failure, including a TPIException from execute, is turned into the
      // error_getting_subcategory code with 7030.
      throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_subcategory"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to build request to get all Fields of an Item from servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param itemSysID : sys id of the item
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getItemDetails(OpManagerHTTPClient httpClient,String itemSysID, String url, String userName, String password) throws TPIException{
    OpManagerResponse response = null;
    String api = "";

    try{

      api = url+"//api/now/table/cmdb_ci/"+itemSysID;
      response = new HttpMethodBuilder(httpClient, api)
                  .createGet()
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();
    }
    catch(Exception e){
      // Exceptions are only logged here. The method then returns null, or whatever response was
      // already set, instead of throwing.
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
    }
    return response;
  }

  /**
   * This method is used to build request to get all Categories associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAllCategories(OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {

    OpManagerResponse response = null;

    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    queryParams.add(new BasicNameValuePair("sysparm_query", "element=category^name=incident"));

    // request the sys_choice table for the categories of incidents.
    response = new HttpMethodBuilder(httpClient, url+"//api/now/table/sys_choice")
                .createGet()
                .setQueryParams(queryParams)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to build request to get all Groups associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAllGroups(OpManagerHTTPClient httpClient,String url, String userName, String password) throws TPIException{
    OpManagerResponse response = null;

    // sysparm_query orders the groups by name, filtered by the configured group query if present.
    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    // When a group query is configured, it is joined ahead of the sort with "^". For example,
    // "active=true" becomes "active=true^ORDERBYname".
    if(ServiceNowConstants.snow_np_grp_Query!=null){
      queryParams.add(new BasicNameValuePair("sysparm_query", ServiceNowConstants.snow_np_grp_Query+"^ORDERBYname"));
    }
    else{
      queryParams.add(new BasicNameValuePair("sysparm_query", "ORDERBYname"));
    }

    // request server URL with table = sys_user_group to get all groups.
    response = new HttpMethodBuilder(httpClient, url+"//api/now/table/sys_user_group")
                .createGet()
                .setQueryParams(queryParams)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to build request to get all Prioroties associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAllPriorities(OpManagerHTTPClient httpClient,String url, String userName, String password) throws TPIException {

    OpManagerResponse response = null;

    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    queryParams.add(new BasicNameValuePair("sysparm_query", "element=priority^name=task"));
    // needed fields are label,value
    queryParams.add(new BasicNameValuePair("sysparm_fields", "label,value"));

    // request the sys_choice table for the priorities of tasks.
    response = new HttpMethodBuilder(httpClient, url+"//api/now/table/sys_choice")
                .createGet()
                .setQueryParams(queryParams)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to build request to get all SubCategories associated with servicenow instance with categories
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param category : category from which sub category needs to be fetched.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getSubCategory(OpManagerHTTPClient httpClient, ServiceNowCategory category, String url, String userName, String password) throws TPIException{

    OpManagerResponse response = null;

    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    // Sub-categories are chosen by the category ID through dependent_value. category must be
    // non-null, or a NullPointerException is thrown here.
    queryParams.add(new BasicNameValuePair("sysparm_query", "name=incident^element=subcategory^dependent_value="+category.getID()));

    // calling request from http client
    String api = url+"//api/now/table/sys_choice";
    response = new HttpMethodBuilder(httpClient, api)
                .createGet()
                .setQueryParams(queryParams)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return response;
  }

  /**
   * This method is used to build request to get all Technicians associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAllTechnicians(OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {
    // http client header response is retrieved with the table sys_user and fiels name and sys_id to get all details.
    OpManagerResponse resposne = null;

    String api = url+"//api/now/table/sys_user";

    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    queryParams.add(new BasicNameValuePair("sysparm_query", "ORDERBYname"));
    // needed fields are name and sys_id
    queryParams.add(new BasicNameValuePair("sysparm_fields", "name,sys_id"));

    // request server URL with table = sys_user to get all technicians.
    resposne = new HttpMethodBuilder(httpClient, api)
                .createGet()
                .setQueryParams(queryParams)
                .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                .execute();

    return resposne;
  }

  /**
   * This method is used to build request to get all Technicians associated with servicenow instance with groups
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param groupID : the id of group from which technicians need to be fetched.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getTechniciansByGroup(OpManagerHTTPClient httpClient, String groupID, String url, String userName, String password) throws TPIException {

    OpManagerResponse response = null;

    String groupApi = url+"//api/now/table/sys_user_grmember" ;
    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    // Members of the given group are ordered by user name. Dot-walked fields return the user's
    // sys_id and name.
    queryParams.add(new BasicNameValuePair("sysparm_query", "group.sys_id="+groupID+"^ORDERBYuser.name"));
    queryParams.add(new BasicNameValuePair("sysparm_fields", "user.sys_id, user.name"));

    response = new HttpMethodBuilder(httpClient, groupApi)
    .setQueryParams(queryParams)
    .createGet()
    .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
    .execute();

    return response;
  }

  /**
   * This method is used to build request to delete a CI associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param asset : ServiceNowAsset which needs to be deleted.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse deleteCI(OpManagerHTTPClient httpClient, ServiceNowAsset asset, String url, String userName, String password) throws TPIException{

    OpManagerResponse response = null;

    TPIConstants.getDebugLogger().log("************** SNOWAPI: deleteCI starts **************");
    // The target record is given by the asset's sys_class_name and sys_id. If either one is null,
    // the literal text "null" ends up in the path.
    String api = url + "/api/now/table/" +asset.getSys_class_name()+ "/"+asset.getSys_id();
    TPIConstants.getDebugLogger().debugLog("SNOWAPI: deleteCI: api: " + api);

    //Request to delete ci corresponding to given api
    response = new HttpMethodBuilder(httpClient, api)
            .createDelete()
            .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
            .execute();

    // This reads the response to log it, so it assumes execute never returns null. A null response
    // would throw a NullPointerException at this point.
    TPIConstants.getDebugLogger().debugLog("SNOWAPI: deleteCI: repsonse: " + response.getContent() +"; isDeleteSuccess: "+response.isSuccess()+"; Status code:"+response.getStatusLine().getStatusCode());
    TPIConstants.getDebugLogger().log("************** SNOWAPI: deleteCI ends **************");
    return response;
  }

  /**
   * This method is used to build request to update a CI associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param asset : ServiceNowAsset which needs to be updated.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateCI(OpManagerHTTPClient httpClient, ServiceNowAsset asset, String url, String userName, String password) throws TPIException {

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;

    try {
      /**
       * API path of the asset which will be updated.
       */
      String api = url+"/api/now/table/" +asset.getSys_class_name()+ "/"+asset.getSys_id();

      /**
       * String entity will be prepared with the json object of asset and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(asset.toJSONObject().toString(),"UTF-8");

      /**
       * Post params, headers, auth are sent to Service Now Server to update data.
       */
      response = new HttpMethodBuilder(httpClient, api)
                  .createPut()
                  .setEntity(entity)
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .setContentType("application/json")
                  .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to build request to add a CI associated with servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param asset : ServiceNowAsset which needs to be added.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addCI(OpManagerHTTPClient httpClient, ServiceNowAsset asset, String url, String userName, String password) throws TPIException {

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      // Here "table//" puts a double slash before the class name, while updateCI and deleteCI use
      // a single slash.
      String api = url+"/api/now/table//" + asset.getSys_class_name();
      /**
       * String entity will be prepared with the json object of asset and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(asset.toJSONObject().toString(),"UTF-8");

      /**
       * Post params, headers, auth are sent to Service Now Server to add data.
       */
      response =  new HttpMethodBuilder(httpClient, api)
                  .setEntity(entity)
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .createPost()
                  .setContentType("application/json")
                  .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to get the ASset details with condition map
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param asset (Class_name) : ServiceNowAsset needed to be returned here.
   * @param conditionsMap : conditions applied to servicenow for returning.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getAssetDetails(OpManagerHTTPClient httpClient, ServiceNowAsset asset, Map<String,String> conditionsMap, String url, String userName, String password) throws TPIException {

    TPIConstants.getDebugLogger().log("****************SNOWAPI getAssetDetails starts *******************");
    String api = url+"/api/now/table//" + asset.getSys_class_name();
    TPIConstants.getDebugLogger().debugLog("SNOWAPI getAssetDetails: input: conditionmap: "+conditionsMap);
    TPIConstants.getDebugLogger().debugLog("SNOWAPI getAssetDetails: input: api: "+api);
    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

    // Each map entry becomes its own query parameter, in the order the map iterates. An empty map
    // sends no filters, and a null map throws a NullPointerException.
    Iterator<?> it = conditionsMap.entrySet().iterator();
    while(it.hasNext()){
      Map.Entry pair = (Map.Entry)it.next();
      //add each pair from conditions map into query parameters
      queryParams.add(new BasicNameValuePair((String)pair.getKey(), (String)pair.getValue()));
    }

    OpManagerResponse response = new HttpMethodBuilder(httpClient, api)
    .createGet()
    .setQueryParams(queryParams)
    .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
    .execute();
    
    TPIConstants.getDebugLogger().debugLog("SNOWAPI getAssetDetails: response: "+response.getContent());
    TPIConstants.getDebugLogger().log("****************SNOWAPI getAssetDetails ends *******************");
    return response;
  }

  /**
   * Fetches a single record by class name and sys_id, where getAssetDetails above filters a whole
   * table by conditions instead.
   */
  public static OpManagerResponse getAssetDetails(OpManagerHTTPClient httpClient, String sysId, String className, String url, String userName, String password) throws TPIException {

    TPIConstants.getDebugLogger().log("****************SNOWAPI getAssetDetails starts *******************");
    String api = url+"/api/now/table/" + className +"/"+ sysId;
    TPIConstants.getDebugLogger().debugLog("SNOWAPI getAssetDetails: input: api: "+api);
    OpManagerResponse response = new HttpMethodBuilder(httpClient, api)
    .createGet()
    .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
    .execute();
    
    TPIConstants.getDebugLogger().debugLog("SNOWAPI getAssetDetails: response: "+response.getContent());
    TPIConstants.getDebugLogger().log("****************SNOWAPI getAssetDetails ends *******************");
    return response;
  }

  /**
   * This method is used to close the requests
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param request (getCloseJSONObject) : ServiceNowRequest needed to close
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse closeRequest(OpManagerHTTPClient httpClient, ServiceNowRequest request,String url, String userName, String password) throws TPIException {

    // The debug flag is read once, at the start. All the logging in this call follows that one
    // value, even if the setting changes partway through.
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    /**
     * Constructing API to the servicenow instance.
     */
    String api = url+"/api/now/table/incident/" + request.getSys_id();

    if(isDebugLogsEnabled) {
      TPIConstants.getDebugLogger().log("*** ServiceNow API closeRequest Starts ***");
      TPIConstants.getDebugLogger().log("ServiceNow API closeRequest: api: "+api);
    }

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;

    try {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API closeRequest: request-getCloseJSONObject : "+request.getCloseJSONObject());
      }
      /**
       * String entity will be prepared with the json object of requests and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(request.getCloseJSONObject().toString(),"UTF-8");

      /*
       * Updation occurs with post params, headers, auth are sent to Service Now Server.
       */
      response = new HttpMethodBuilder(httpClient, api)
                  .createPut()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API closeRequest: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API closeRequest ends ***");
      }
      return response;
    }
    catch (TPIException ex) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API closeRequest: TPIException: "+ ex.getMessage()+", Error Code: "+ex.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API closeRequest TPIException ends ***");
      }
      throw ex;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API closeRequest: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API closeRequest Exception ends ***");
      }
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error")+e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to get the details of a request
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param ticketSysID : sys id of the request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getRequestDetails(OpManagerHTTPClient httpClient, String ticketSysID, String url, String userName, String password) throws TPIException {
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    OpManagerResponse response = null;

    try {
      /**
       * Constructing API to the servicenow instance.
       */
      String api = url+"/api/now/table/incident/" + ticketSysID;
      
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API getRequestDetails Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API getRequestDetails: api: " + api);
      }
      
      /*
       * The request details are fetched by applying headers and auth.
       */
      response = new HttpMethodBuilder(httpClient, api).createGet()
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API getRequestDetails: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API getRequestDetails ends ***");
      }
      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API getRequestDetails: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API getRequestDetails TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API getRequestDetails: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API getRequestDetails Exception ends ***");
      }
      // Unlike the similar methods, other exceptions here are thrown again as they are, not
      // wrapped, and they are not sent to the error log.
      throw e;
    }
  }

  /**
   * This method is used to update the requests
   *
   * ServiceNow API call
   *
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param request (toJSONObject) : ServiceNowRequest need to be updated.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateRequest(OpManagerHTTPClient httpClient,ServiceNowRequest request, String url, String userName, String password) throws TPIException{
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

    String api = "";
    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {

      /*
       * API path of the request which will be updated.
       */
      api = url+"/api/now/table/incident/" + request.getSys_id();

      /*
       * String entity will be prepared with the json object of requests and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(request.toJSONObject().toString(),"UTF-8");

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API updateRequest Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API updateRequest: api: "+api);
        // toJSONObject is called a second time just for logging. The body that is sent is the one
        // built above.
        TPIConstants.getDebugLogger().log("ServiceNow API updateRequest: request-toJSONObject(): "+request.toJSONObject());
      }

      /*
       * Updation occurs with post params, headers, auth are sent to Service Now Server.
       */
      response = new HttpMethodBuilder(httpClient, api)
                  .createPut()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API updateRequest: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API updateRequest ends ***");
      }

      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API updateRequest: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API updateRequest TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API updateRequest: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API updateRequest Exception ends ***");
      }
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error")+e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }

  }

  /**
   * This method is used to addNotes to the requests
   *
   * ServiceNow API call
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param request (getNotesUpdateJSONObject) : ServicenowRequest object to get connected with servicenow instance for add notes.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addNotesToRequest(OpManagerHTTPClient httpClient, ServiceNowRequest request,String url, String userName, String password) throws TPIException{
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

    // The HttpMethod which does this specific outgoing HTTP request.
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      // API path of the incident with the request's sys id.
      String api = url+"/api/now/table/incident/" + request.getSys_id();

      // the updated request params in JSON as a string
      entity = new StringEntity(request.getNotesUpdateJSONObject().toString(),"UTF-8");

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API addNotesToRequest Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API addNotesToRequest: api: "+api);
        TPIConstants.getDebugLogger().log("ServiceNow API addNotesToRequest: request-getNotesUpdateJSONObject(): "+request.getNotesUpdateJSONObject());
      }
      // http request executed with header auth details all provided api path and Content JSON
      response = new HttpMethodBuilder(httpClient, api)
                  .createPut()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addNotesToRequest: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addNotesToRequest ends ***");
      }

      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addNotesToRequest: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addNotesToRequest TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addNotesToRequest: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addNotesToRequest Exception ends ***");
      }
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error")+e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }

  }

  /**
   * This method is used to build request to add events in  servicenow instance
   *
   * ServiceNow API call
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param event (toJSONObject) : ServicenowEvent object to get connected with servicenow instance for adding event.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addEvent(OpManagerHTTPClient httpClient, ServiceNowEvents event,String url, String userName, String password) throws TPIException{
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

    // The HttpMethod which does this specific outgoing HTTP request.
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      // build path with URL and the event table endpoint.
      String api = url+"/api/now/table/em_event";

      // Event object is created here and string entity is prepared.
      entity = new StringEntity(event.toJSONObject().toString(),"UTF-8");

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API addEvent Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API addEvent: api: "+api);
        TPIConstants.getDebugLogger().log("ServiceNow API addEvent: event-toJSONObject(): "+event.toJSONObject());
      }

      // http request executed.
      response = new HttpMethodBuilder(httpClient, api)
                  .createPost()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addEvent: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addEvent ends ***");
      }

      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addEvent: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addEvent TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addEvent: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addEvent Exception ends ***");
      }
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error")+e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }

  }

  /**
   * This method is used to build request to add events in  servicenow instance with accesstoken
   *
   * ServiceNow API call
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param event (toJSONObject) : ServicenowEvent object to get connected with servicenow instance for adding event.
   * @param url : url of servicenow instance.
   * @param accessToken : the access token for serviceNow instance.
   * @return the response of the servicenow instance, or null if the request failed
   */
  public static OpManagerResponse addEvent(OpManagerHTTPClient httpClient, ServiceNowEvents event, String url, String accessToken) {

    // The HttpMethod which does this specific outgoing HTTP request.
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {

      // build path with URL and the event table endpoint.
      String api = url+"/api/now/table/em_event";

      // Event object is created here and string entity is prepared.
      entity = new StringEntity(event.toJSONObject().toString(),"UTF-8");

      // Auth details prepared with accesstoken
      Header [] headers = {new BasicHeader("Authorization", "Bearer "+accessToken)};

      // http request executed.
      response = new HttpMethodBuilder(httpClient, api)
                  .createPost()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(headers)
                  .execute();

    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      // In every catch block of this form, response is non-null only when the exception came after
      // execute returned. In practice this is the one case where logging the response content
      // tells you something.
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
    }

    return response;
  }

  /**
   * This method is used to build request to create incidents in servicenow instance
   *
   * ServiceNow API call.
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param request (toJSONObject) : ServicenowRequest object to get connected with servicenow instance for creating incidents.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addRequest(OpManagerHTTPClient httpClient, ServiceNowRequest request, String url, String userName, String password) throws TPIException{
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      /**
       * Constructing API to the servicenow instance.
       */
      String api = url + "/api/now/table/incident";

      /**
       * String entity will be prepared with the json object of requests and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(request.toJSONObject().toString(),"UTF-8");

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API addRequest Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API addRequest: api: "+api);
        TPIConstants.getDebugLogger().log("ServiceNow API addRequest: request-toJSONObject(): "+request.toJSONObject());
      }

      // Building request with URI and send request to service now.
      response = new HttpMethodBuilder(httpClient, api)
                  .createPost()
                  .setEntity(entity)
                  .setContentType("application/json")
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addRequest: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addRequest ends ***");
      }

      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addRequest: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addRequest TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API addRequest: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API addRequest ends ***");
      }
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error")+e.getMessage(), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to build request to delete incidents in servicenow instance
   *
   * ServiceNow API call.
   * @param httpClient  : The HTTPClient Object executing the Request
   * @param sysId : SysId of request to delete.
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse deleteRequest(OpManagerHTTPClient httpClient, String sysId, String url, String userName, String password) throws TPIException {
    boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
    OpManagerResponse response = null;

    try {
      /**
       * Constructing API to the servicenow instance.
       */
      String api = url+"/api/now/table/incident/" + sysId;
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("*** ServiceNow API deleteRequest Starts ***");
        TPIConstants.getDebugLogger().log("ServiceNow API deleteRequest: api: " + api);
      }

      /*
       * The requests is deleted by  applying headers and auth.
       */
      response = new HttpMethodBuilder(httpClient, api).createDelete()
                  .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                  .execute();

      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API deleteRequest: Response: "+response.getContent());
        TPIConstants.getDebugLogger().log("*** ServiceNow API deleteRequest ends ***");
      }

      // A 204 status is logged as a successful delete. Any other status is still returned to the
      // caller, who must decide what it means.
      if(response.getStatusCode() == 204){
        Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).info("Request deleted successfully - ID : "+sysId);
      }

      return response;
    }
    catch (TPIException ee) {
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API deleteRequest: TPIException: "+ ee.getMessage()+", Error Code: "+ee.getErrorCode());
        TPIConstants.getDebugLogger().log("*** ServiceNow API deleteRequest TPIException ends ***");
      }
      throw ee;
    }
    catch(Exception e){
      if(isDebugLogsEnabled) {
        TPIConstants.getDebugLogger().log("ServiceNow API deleteRequest: Exception: "+ e.getMessage());
        TPIConstants.getDebugLogger().log("*** ServiceNow API deleteRequest Exception ends ***");
      }
      // Non-TPI exceptions are thrown again without being wrapped or logged, which matches
      // getRequestDetails.
      throw e;
    }
  }

  /**
   * This method is used to get table SysId
   *
   * ServiceNow API call
   *
   * @param httpclient   : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse getTableSysID(OpManagerHTTPClient httpclient, String name, String sysDBName, boolean isTable,String url,String userName,String password) throws TPIException {

    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    OpManagerResponse response = null;
    String api;
    // When isTable is true, the sys_id of the table definition is looked up by name. Otherwise the
    // column is looked up by element name inside table sysDBName, which is only used on that path.
    if(isTable == true) {
    //get sysId of the table with the given name
      api = url+"//api/now/table/sys_db_object"; 
      queryParams.add(new BasicNameValuePair("sysparm_query", "name="+name));
      queryParams.add(new BasicNameValuePair("sysparm_fields", "sys_id"));
    }
    else {
    //get sysId of the column with the given name in the given table
      api = url+"//api/now/table/sys_dictionary";
      queryParams.add(new BasicNameValuePair("sysparm_query", "element="+name+"^name="+sysDBName));
      queryParams.add(new BasicNameValuePair("sysparm_fields", "sys_id"));
    }

    response = new HttpMethodBuilder(httpclient, api)
      .createGet()
      .setQueryParams(queryParams)
      .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
      .execute();

    return response;
  }

  /**
   * This method is used to build request to create OPM Details table in servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpclient   : The HTTPClient Object executing the Request
   * @param object : JSONObject for table opm details
   * @param url : url of servicenow instance.
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse createOpmDetailsTable(OpManagerHTTPClient httpclient, JSONObject object,String url,String userName,String password) throws TPIException {

    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      String api = url+"//api/now/table/sys_db_object";
      entity = new StringEntity(object.toString(),"UTF-8");
      response = new HttpMethodBuilder(httpclient, api)
        .createPost()
        .setEntity(entity)
        .setContentType("application/json")
        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
        .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to build request to add columns in servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpclient   : The HTTPClient Object executing the Request
   * @param columnObject : JSONObject for columns which needs to be added
   * @param url : url of servicenow instance.
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addSNColumn(OpManagerHTTPClient httpclient, JSONObject columnObject,String url,String userName,String password) throws TPIException {

    String api = url+"//api/now/table/sys_dictionary";
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {
      entity = new StringEntity(columnObject.toString(),"UTF-8");
      response =  new HttpMethodBuilder(httpclient, api)
        .createPost()
        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
        .setEntity(entity)
        .setContentType("application/json")
        .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to build request to update columns in servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpclient   : The HTTPClient Object executing the Request
   * @param columnObject : JSONObject for columns which needs to be updated.
   * @param url : url of servicenow instance.
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateSNColumn(OpManagerHTTPClient httpclient,String colSysId, JSONObject columnObject,String url,String userName,String password) throws TPIException {

    OpManagerResponse response = null;
    HttpEntity entity = null;
    String api = url+"//api/now/table/sys_dictionary/"+colSysId;

    try {
      entity = new StringEntity(columnObject.toString(),"UTF-8");
      response =  new HttpMethodBuilder(httpclient, api)
        .createPut()
        .setEntity(entity)
        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
        .setContentType("application/json")
        .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to update the host details record of the servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient   : The HTTPClient Object executing the Request
   * @param hostDetails : servicenow host details which are updated
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse updateInstanceID(OpManagerHTTPClient httpClient, ServiceNowHostDetails hostDetails,String url,String userName,String password) throws TPIException {

    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;

    try {

      /*
       * API prepared with URI path
       */
      String api ;
      // Updates the host record named by hostDetails' sys_id in u_opmhostdetails, which is the
      // same table deleteRecord is allowed to delete from.
      api = url + "//api/now/table/u_opmhostdetails/" + hostDetails.getSys_id();

      /*
       * String entity will be prepared with the JSON object of of servicenow host details and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(hostDetails.toJSONObject().toString(),"UTF-8");

      /*
       * Updation occurs with post params, headers, auth are sent to Service Now Server.
       */
      response = new HttpMethodBuilder(httpClient, api)
        .createPut()
        .setEntity(entity)
        .setContentType("application/json")
        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
        .execute();

      return response;
    }
    catch(JSONException e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to add a servicenow instance
   *
   * ServiceNow API call
   *
   * @param httpClient   : The HTTPClient Object executing the Request
   * @param hostDetails : servicenow host details which are added
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse addInstance(OpManagerHTTPClient httpClient, ServiceNowHostDetails hostDetails,String url,String userName,String password) throws TPIException {
    /**
     * The HttpMethod which does this specific outgoing HTTP request.
     */
    OpManagerResponse response = null;
    HttpEntity entity = null;
    try {

      /*
       * API prepared with URI path
       */
      String api = url + "//api/now/table/u_opmhostdetails";

      /*
       * String entity will be prepared with the JSON object of of servicenow host details and HTTP method with request headers & params are applied & sent to the server
       */
      entity = new StringEntity(hostDetails.toJSONObject().toString(),"UTF-8");
      response = new HttpMethodBuilder(httpClient, api)
        .createPost()
        .setEntity(entity)
        .setContentType("application/json")
        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
        .execute();

      return response;
    }
    catch(Exception e){
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
      if(response != null)
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent()+" ,Entity :"+entity.toString());
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  /**
   * This method is used to search a table
   *
   * ServiceNow API call
   *
   * @param searchTerm : the name to search for.
   * @param tableName  : tablename needed to search.
   * @param httpClient   : The HTTPClient Object executing the Request
   * @param url : url of servicenow instance.
   * @param userName : serviceNow instance username
   * @param password : serviceNow instance password
   * @return the response of the servicenow instance
   * @throws TPIException
   */
  public static OpManagerResponse searchTableForName(String searchTerm,String tableName,OpManagerHTTPClient httpClient,String url,String userName,String password) throws TPIException {
    /**
     * Making condition according to the searchTerm based on which the search will be done. here apply query name with search name
     */
    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    // Exact name match. Whatever is in searchTerm goes into the query unescaped, so any "^" in it
    // would start another condition.
    queryParams.add(new BasicNameValuePair("sysparm_query", "name=" + searchTerm));

    /**
     * Applying the request params, headers, auth using the HttpMethodBuilder
     */
    OpManagerResponse response =  new HttpMethodBuilder(httpClient, url + "/api/now/table/"+tableName)
      .setQueryParams(queryParams)
      .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
      .createGet()
      .execute();

    return response;
  }

  public static OpManagerResponse addCIinServiceNow(ServiceNowAssetModel asset,OpManagerHTTPClient httpClient,String url,String userName,String password) throws TPIException{
    TPIConstants.getDebugLogger().log("************SNOWAPI: addCIinServiceNow Starts ************");
     OpManagerResponse response;
    try{
      String input = asset.toJSONObject().toString();
      // This entity is built from the UTF-8 bytes of the input, like the UTF-8 entities used
      // elsewhere in the class.
      HttpEntity entity = new ByteArrayEntity(input.getBytes("UTF-8"));
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: addCIinServiceNow: input: "+input);
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: addCIinServiceNow: api: "+url+ "/api/now/table/"+asset.getClassName());
      response = new HttpMethodBuilder(httpClient, url + "/api/now/table/"+asset.getClassName())
      .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
      .setContentType("application/json")
      .setEntity(entity)
      .createPost()
      .execute();
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: addCIinServiceNow: response: "+response.getContent());
    }
    catch(UnsupportedEncodingException e){
      // Only encoding failures are converted here. A TPIException from execute passes straight
      // through to the caller.
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
    TPIConstants.getDebugLogger().log("************SNOWAPI: addCIinServiceNow ends ************");
    return response;
   }

   public static OpManagerResponse updateCIinServiceNow(ServiceNowAssetModel asset,OpManagerHTTPClient httpClient,String url,String userName,String password) throws TPIException{
    TPIConstants.getDebugLogger().log("************SNOWAPI: updateCIinServiceNow Starts ************");
     OpManagerResponse response;
    try{
      String input = asset.toJSONObject().toString();
      HttpEntity entity = new ByteArrayEntity(input.getBytes("UTF-8"));
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: updateCIinServiceNow: input: "+input);
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: updateCIinServiceNow: api: "+url+ "/api/now/table/"+asset.getClassName()+"/"+asset.getSysId());
      response = new HttpMethodBuilder(httpClient, url + "/api/now/table/"+asset.getClassName()+"/"+asset.getSysId())
      .setContentType("application/json")
      .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
      .setEntity(entity)
      .createPut()
      .execute();
      TPIConstants.getDebugLogger().debugLog("SNOWAPI: updateCIinServiceNow: response: "+response.getContent());
    }
    catch(UnsupportedEncodingException e){
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
    TPIConstants.getDebugLogger().log("************SNOWAPI: updateCIinServiceNow ends ************");
    return response;
  }

  /**
   * Builds the query list for queryTable. sysparm_query and sysparm_fields are added only when
   * their value is non-null and non-empty. If both are empty the list is empty and the table is
   * read without any filter or field limit.
   */
  private static List<NameValuePair> getParamsList(String query, String fields) {
    
    List<NameValuePair> returnList = new ArrayList<NameValuePair>();

    if(query!=null && !query.isEmpty()) {
      returnList.add(new BasicNameValuePair("sysparm_query", query));
    }

    if(fields!=null && !fields.isEmpty()) {
      returnList.add(new BasicNameValuePair("sysparm_fields", fields));
    }

    return returnList;
  }

  /**
   * Reads a table using Basic Auth. The table name and query go into the request exactly as given,
   * with no checks on them.
   */
  public static OpManagerResponse queryTable(String query, String fields, String table, OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {
    
    OpManagerResponse response =  new HttpMethodBuilder(httpClient, url+"/api/now/table/"+table)
                                    .setQueryParams(getParamsList(query,fields))
                                    .createGet()
                                    .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                                    .execute();

    return response;
  }

  /**
   * Same query as the Basic Auth overload, except the request carries an "Authorization: Bearer
   * <token>" header. For example, the token "abc" gives the header value "Bearer abc".
   */
  public static OpManagerResponse queryTable(String query, String fields, String table, OpManagerHTTPClient httpClient, String url, String accessToken) throws TPIException {
    
    Header [] headers = {new BasicHeader("Authorization", "Bearer "+accessToken)};
    
    OpManagerResponse response =  new HttpMethodBuilder(httpClient, url+"/api/now/table/"+table)
                                    .setQueryParams(getParamsList(query,fields))
                                    .createGet()
                                    .setHeaders(headers)
                                    .execute();

    return response;
  }

  public static OpManagerResponse addRecordInTable(JSONObject object, String table, OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {

    try {
      // Uses the UTF-8 bytes of the body, as in addCIinServiceNow. The caller picks the table, with no
      // allow-list check like the one deleteRecord has.
      HttpEntity entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));

      OpManagerResponse response =  new HttpMethodBuilder(httpClient, url+"/api/now/table/"+table)
                        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                        .setContentType("application/json")
                        .setEntity(entity)
                        .createPost()
                        .execute();

      return response;
    }
    catch(UnsupportedEncodingException e) {
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  public static OpManagerResponse updateRecordInTable(JSONObject object, String table, String sysId, OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException{

    try {

      // Updates the record at table/sysId with the UTF-8 JSON body. There is no table
      // check here.
      HttpEntity entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));

      OpManagerResponse response =  new HttpMethodBuilder(httpClient, url+"/api/now/table/"+table+"/"+sysId)
                        .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
                        .setContentType("application/json")
                        .setEntity(entity)
                        .createPut()
                        .execute();

      return response;
    }
    catch(UnsupportedEncodingException e) {
      throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);
    }
  }

  public static OpManagerResponse deleteRecord(String table, String sysId, OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException{

    // Deletes go through only for tables in DELETE_ALLOWED_TABLES, which the static block fills
    // with u_opmhostdetails alone. Any other table name, including null, ends in a TPIException
    // with code 5000 and no request is sent. The isEmpty check adds nothing, since an empty set
    // also fails contains.
    if(!DELETE_ALLOWED_TABLES.isEmpty() && DELETE_ALLOWED_TABLES.contains(table)) {

      OpManagerResponse response = null;
      String apiUrl = url+"/api/now/table/"+table+"/"+sysId;
      /**
       * Applying the request params, headers, auth using the HttpMethodBuilder
       */
      response = new HttpMethodBuilder(httpClient, apiUrl)
      .createDelete()
      .setHeaders(getBasicAuthAsEncodedHeader(userName, password))
      .execute();

      return response;
    }
    else {
      // Code 5000 marks a rejected table name, which is different from the 7030 transport and
      // internal errors.
      throw new TPIException("Delete record operation performed on forbidden table "+table, TPIConstants.GENERAL_ERROR_CODE);
    }
  }

  public static OpManagerResponse getCMDBDevices(String category, OpManagerHTTPClient httpClient, String url, String userName, String password) throws Exception {
		
		OpManagerResponse response = null;
		String api = "";

		try {
			
			api = url+"//api/now/table/cmdb_ci";

			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			// The category is sent as its own query parameter named "category", not inside
			// sysparm_query.
			queryParams.add(new BasicNameValuePair("category", category));

			response = new HttpMethodBuilder(httpClient, api)
								.createGet()
								.setQueryParams(queryParams)
								.setHeaders(getBasicAuthAsEncodedHeader(userName, password))
								.execute();
			
			return response;
		}
		catch(Exception e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			// Every failure, including a TPIException, is wrapped as internal_error with code 7030
			// after being logged.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), TPIConstants.SN_COMMON_ERROR_CODE);	
    }
  }
}
