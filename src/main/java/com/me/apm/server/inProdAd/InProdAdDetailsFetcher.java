/*
 * Turns a named condition key into a string that describes the running product, such as license
 * type, build, edition, add-on state, language or a monitor count. fetchProductDetails answers its
 * keys from the free-edition details and static utility state. Keys it does not know pass to
 * fetchDetailsFromAppManager for monitor counts. Keys neither method knows pass to
 * queryDetailsFromServer, which gets a query through readServerQuery and runs it as a count
 * against the local database. One shared instance comes from getInstance.
 */
package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InProdAdDetailsFetcher {
    /**
     * Created lazily on the first getInstance call; the method is synchronized, so concurrent
     * first calls still build only one instance.
     */
    private static InProdAdDetailsFetcher detailsFetcher = null;
    public static synchronized InProdAdDetailsFetcher getInstance() {
        if (detailsFetcher == null) {
            detailsFetcher = new InProdAdDetailsFetcher();
        }
        return detailsFetcher;
    }
    /**
     * conditionValue is read only by the AddOn case. A null conditionKey makes the String switch
     * throw NullPointerException.
     */
    public String fetchProductDetails(String conditionKey,String conditionValue){
        String queriedValue = "";
        FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
        switch(conditionKey)
        {   
            case InProdAdNotificationConstants.LICENSE_TYPE: {
                // Maps the user type codes T, R and F to labels; any other code leaves the empty
                // string.
                if("T".equals(fd.getUserType())){
                    queriedValue = "Evaluation";
                }else if("R".equals(fd.getUserType())){
                    queriedValue = "Registered";
                }else if("F".equals(fd.getUserType())){
                    queriedValue = "Free";
                }
                break;
            }
            case InProdAdNotificationConstants.BUILD_NUMBER: {
                queriedValue = AppManagerUtil.getAPMBuildNumber(); 
                break;
            }
            case InProdAdNotificationConstants.TYPE: {
                queriedValue = fd.getUserType();
                break;
            }
            case InProdAdNotificationConstants.EVAL_REMAINING_DAYS: {
                queriedValue = String.valueOf(fd.getEvaluationDays());
                break;
            }
            case InProdAdNotificationConstants.AMS_EXPIRY: {
                boolean isAMSExpired = Constants.isAMSExpired();
                // Turns the boolean into the literal text "true" or "false".
                queriedValue = isAMSExpired == true ? "true" : "false";
                break;
            }
            case InProdAdNotificationConstants.PRODUCT_EDITION: {
                queriedValue = "Professional Edition";
                // The order of checks decides ties: enterprise servers win over cloud, and cloud
                // wins over free. A free user on a managed server is reported as "Enterprise
                // Edition". Anything unmatched stays "Professional Edition".
                if(EnterpriseUtil.isManagedServer || EnterpriseUtil.isAdminServer){
                    queriedValue = "Enterprise Edition";
                }else if(EnterpriseUtil.isCloudEdition()){
                    queriedValue = "Cloud Edition";
                }else if("F".equalsIgnoreCase(fd.getUserType())){
                    queriedValue = "Free Edition";
                }
                break;
            }
            case InProdAdNotificationConstants.ADDON: {
                queriedValue = InProdAdNotificationConstants.DISABLED;
                // This is a substring test. If the add-on string is "ABC,DEF" and conditionValue
                // is "DEF", the result is enabled. A value that is only part of a longer add-on
                // name also counts as enabled.
                if(fd.getAddonsEnabledAsString() != null && fd.getAddonsEnabledAsString().indexOf(conditionValue) != -1){
                    queriedValue = InProdAdNotificationConstants.ENABLED;
                }
                break;
            }
            case InProdAdNotificationConstants.LANGUAGE: {
                queriedValue = NmsUtil.language;
                break;
            }
            default: {
                // Unknown keys are resolved by the monitor-count lookup and then by the remote
                // query.
                queriedValue = fetchDetailsFromAppManager(conditionKey);
            }
        }
        AMLog.info("InProdAdDetailsFetcher :: fetchProductDetails :: The value of "+conditionKey+" taken from OpManager is:"+queriedValue);
        return queriedValue;
    }
    public String fetchDetailsFromAppManager(String conditionKey){
                String queriedValue="";
                switch (conditionKey)
                {                    
                    case InProdAdNotificationConstants.APM_ADDEDMONITORS_COUNT:
                    {
                        queriedValue = String.valueOf(DBUtil.getNumberOfMonitors());
                        break;
                    }
                    case InProdAdNotificationConstants.APM_MONITORS_UNDERLICENSE_COUNT:
                    {
                         queriedValue= String.valueOf(Constants.getNoofMonitors_withoutnatives());
                        break;
                    }
                    case InProdAdNotificationConstants.APM_TOTAL_LICENSEDMONITORS_COUNT:
                    {
                        queriedValue = String.valueOf(Constants.getNoofMonitors_withoutnatives());
                        break;
                    }
                    default:
                    {
                        // Any key not listed here is treated as the name of a remotely defined
                        // query.
                        queriedValue = queryDetailsFromServer(conditionKey);
                    }
                }
                return queriedValue;
    }
    
    // Runs the count query configured remotely for the given key against the local database
    public String queryDetailsFromServer(String conditionKey){
        String queriedValue = "";
        try{
            JSONObject inputJSON = readServerQuery(conditionKey);
            if(inputJSON != null){
                // Expects a "data" array whose first element holds a "Query" string, and only that
                // first entry is used. A missing key or a wrong type throws, the catch below
                // handles it, and the method returns an empty string.
                JSONArray array = (JSONArray)inputJSON.get("data");
               if(array.length() > 0)
               {
                JSONObject queryMap =(JSONObject) array.get(0);
                String query = (String) queryMap.get("Query");
                  // queriedValue is set only after getCount returns, so a failure in the query
                  // leaves it empty.
                  queriedValue = String.valueOf(DBUtil.getCount(query));
               }
            }
            AMLog.info("InProdAdDetailsFetcher :: queryDetailsFromServer ::QueriedValue of "+conditionKey+ " is:"+queriedValue);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return queriedValue;
    }
    public JSONObject readServerQuery(String conditionKey){
      String inputAPIUrl= "/publishapi/v2/exampleowner/apm/report/Query_AppManagerDB_Report?privatelink=PRIVATE_LINK_PLACEHOLDER";
       // When this global config flag is true, the QA report path replaces the default one.
       if(DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.qaForm")){
                    inputAPIUrl = "/publishapi/v2/exampleowner/apm/report/Query_AppManagerDB_QA_Report?privatelink=QA_PRIVATE_LINK_PLACEHOLDER";
       }
           // Passes conditionKey along with the path. A null result makes queryDetailsFromServer
           // return an empty string.
           JSONObject queryJSON = InProdAdNotificationUtil.getInstance().readFormJSON(inputAPIUrl, null,conditionKey);
        return queryJSON;
    }
  
}
