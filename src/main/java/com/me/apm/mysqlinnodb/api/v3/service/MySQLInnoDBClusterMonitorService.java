/*
 * Fetches InnoDB cluster monitor data for a resource ID and turns any failure into an HTTP 500
 * APMAPIException. Overview data always comes from the local DAO. For cluster-set, cluster and
 * node data, an admin server looks up the distributed server for the resource and forwards the
 * same v3 route to it. It then rebuilds the DTO with Jackson from the first element of the nested
 * data array, while any other server reads the DAO directly. On the admin path the result stays
 * null when no server entry or no data is found.
 */
package com.me.apm.mysqlinnodb.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.apm.client.util.ApmInsightProxyUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.mysqlinnodb.api.v3.dao.MySQLInnoDBClusterMonitorDAO;
import com.me.apm.mysqlinnodb.api.v3.model.MySQLInnoDBClusterMonitorDTO;

import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySQLInnoDBClusterMonitorService {

    /**
     * Base path for the three forwarded routes: for resourceID 42 and the suffix /clusterset the
     * forwarded URL is /api/v3/monitor-groups/mysqlinnodb/42/clusterset, which mirrors this
     * module's own controller routes.
     */
    private static final String CLUSTERDETAILS_V3_URI= "/api/v3/monitor-groups/mysqlinnodb/";

    /**
     * Unlike the other three methods, this one never checks for an admin server, so it always
     * reads the local DAO.
     */
    public MySQLInnoDBClusterMonitorDTO getInnoDBOverviewDetails(long resourceID) throws APMAPIException {
        try {
            MySQLInnoDBClusterMonitorDTO overviewDetails = new MySQLInnoDBClusterMonitorDAO().getInnoDBOverviewDetails(resourceID);
            return overviewDetails;
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, whatever its cause, reaches the client only as a generic internal
            // server error; the stack trace goes to standard error.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
    
    public MySQLInnoDBClusterMonitorDTO getClusterSetSummary(long resourceID) throws APMAPIException {
    	MySQLInnoDBClusterMonitorDTO clusterDetails = null;
    	try {
    		// On an admin server the data is not held locally, so it is requested from the
    		// distributed server mapped to this resource.
    		if (EnterpriseUtil.isAdminServer()) {
				// The long ID is narrowed to int for the lookup; a null map means there is no
				// server entry, and the method then returns null rather than failing.
				Map masProps = CommDBUtil.getDistributedServer((int) resourceID);
				if (masProps != null) {
					String getAllDataURL =  new StringBuffer(CLUSTERDETAILS_V3_URI).append(resourceID).append("/clusterset").toString();
					// A null reply, or one without a data key, also leaves the result null.
					JSONObject response = ApmInsightProxyUtil.connectToMAS(masProps, getAllDataURL, true, "Get");
					if (response != null && response.has("data") && response.get("data") != null) {
						org.json.JSONObject data = (org.json.JSONObject) response.get("data");
						if(data != null &&  data.has("data") ){
							// The reply is expected to nest an array at data.data whose first
							// element holds the payload. A different type raises
							// ClassCastException and an empty array makes getJSONObject(0) throw;
							// both end in the 500 below.
							org.json.JSONArray infoJSONArray = (org.json.JSONArray) data.get("data");
							org.json.JSONObject clusterDetailsJSONObj = infoJSONArray.getJSONObject(0);
							// The clusterSetDetails value is turned back into a JSON string so
							// Jackson can bind it onto the DTO through its setters.
							clusterDetails = new ObjectMapper().readValue((clusterDetailsJSONObj.get("clusterSetDetails")).toString(), MySQLInnoDBClusterMonitorDTO.class);
						}
					}
				}
				
			} else {
				// Servers that are not admin servers answer from their own DAO.
				clusterDetails = new MySQLInnoDBClusterMonitorDAO().getClusterSetSummary(resourceID);
			}
            return clusterDetails;
        } catch (Exception e) {
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
    
    public MySQLInnoDBClusterMonitorDTO getClusterDetails(long resourceID) throws APMAPIException {
    	MySQLInnoDBClusterMonitorDTO clusterDetails = null;
    	try {
    		if (EnterpriseUtil.isAdminServer()) {
				Map masProps = CommDBUtil.getDistributedServer((int) resourceID);
				if (masProps != null) {
					String getAllDataURL =  new StringBuffer(CLUSTERDETAILS_V3_URI).append(resourceID).append("/clusters").toString();
					JSONObject response = ApmInsightProxyUtil.connectToMAS(masProps, getAllDataURL, true, "Get");
					if (response != null && response.has("data") && response.get("data") != null) {
						org.json.JSONObject data = (org.json.JSONObject) response.get("data");
						if(data != null &&  data.has("data")){
							org.json.JSONArray infoJSONArray = (org.json.JSONArray) data.get("data");
							org.json.JSONObject clusterDetailsJSONObj = infoJSONArray.getJSONObject(0);
							// Same unwrapping as getClusterSetSummary but reading the
							// clusterDetails key; get accepts any JSON value type at this point.
							clusterDetails = new ObjectMapper().readValue(clusterDetailsJSONObj.get("clusterDetails").toString(), MySQLInnoDBClusterMonitorDTO.class);
						}
					}
				}
				
			} else {
				clusterDetails = new MySQLInnoDBClusterMonitorDAO().getClusterDetails(resourceID);
			}
            return clusterDetails;
        } catch (Exception e) {
            e.printStackTrace();
    		// Only this method also logs the failure message through AMLog before rethrowing.
    		AMLog.debug("[MySQLInnoDBClusterMonitorService:getClusterDetails] Error occured while obtaining the cluster details data "
    						+ "from Managed Server:"+e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
    
    public MySQLInnoDBClusterMonitorDTO getNodeDetails(long resourceID) throws APMAPIException {
    	MySQLInnoDBClusterMonitorDTO nodeDetails = null;
        try {
        	if (EnterpriseUtil.isAdminServer()) {
				Map masProps = CommDBUtil.getDistributedServer((int) resourceID);
				if (masProps != null) {
					String getAllDataURL =  new StringBuffer(CLUSTERDETAILS_V3_URI).append(resourceID).append("/nodes").toString();
					JSONObject response = ApmInsightProxyUtil.connectToMAS(masProps, getAllDataURL, true, "Get");
					if (response != null && response.has("data") && response.get("data") != null) {
						org.json.JSONObject data = (org.json.JSONObject) response.get("data");
						if(data != null &&  data.has("data") ){
							org.json.JSONArray infoJSONArray = (org.json.JSONArray) data.get("data");
							org.json.JSONObject nodeDetailsJSONObj = infoJSONArray.getJSONObject(0);
							// getJSONObject requires nodeDetails to be a JSON object; any other
							// type throws and becomes the 500 below.
							nodeDetails = new ObjectMapper().readValue((nodeDetailsJSONObj.getJSONObject("nodeDetails")).toString(), MySQLInnoDBClusterMonitorDTO.class);
						}
					}
				}
				
			}else {
				nodeDetails = new MySQLInnoDBClusterMonitorDAO().getNodeDetails(resourceID);
			}
            return nodeDetails;
        } catch (Exception e) {
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
}
