/*
 * Carries out a caller-named lifecycle action on Oracle Cloud compute instances or autonomous
 * databases that are stored as monitored resources. manageInstances reads the rows for the given
 * resource ids and keys each one by its RESOURCENAME, which serves as the cloud OCID. It then
 * hands the map to triggerInstances. That method builds one request signer, sends a signed HTTPS
 * POST per instance to a regional endpoint chosen by monitorType, and writes Result and Status
 * into each record. A failure for one instance is recorded in its Status and does not stop the
 * others.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class OracleCloudManageInstanceUtil {

	/**
	 * Shared helper that supplies the request signer and runs the HTTP calls.
	 */
	private OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
	
	/**
	 * resourceids is a comma-separated id list. The result is keyed by RESOURCENAME and is empty
	 * when the list is rejected or matches no rows.
	 */
	public HashMap<String, HashMap<String, String>> manageInstances(String resourceids, String action, String monitorType){
		
		HashMap<String, HashMap<String, String>> selectedInstances = new HashMap<String, HashMap<String, String>>();
		
		ResultSet rsObj = null;
		String query = null;
		// The IN clause below is built by concatenation, so the ids pass through this call first,
		// and a null result skips the query.
		resourceids = AMSecurityUtil.getLongArrayasString(resourceids);
		try {
			AMLog.logCloudMonitorInfo("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::manageInstances()::Action::["+action+"]::ResourceIds::["+resourceids+"]::Execution Started");
			if(resourceids != null) {
				query = "select RESOURCEID, DISPLAYNAME, RESOURCENAME from AM_ManagedObject where RESOURCEID in (" + resourceids + ")";
				rsObj = AMConnectionPool.executeQueryStmt(query);
				
				String instanceId = null;
				HashMap<String, String> record = null;
				
				while(rsObj.next())
				{
					// This value is used later as the OCID in the request URL. A second row with
					// the same name replaces the earlier record.
					instanceId = rsObj.getString("RESOURCENAME");
					
					record = new HashMap<String, String>();
					record.put("RESOURCEID", rsObj.getString("RESOURCEID"));
					record.put("DISPLAYNAME", rsObj.getString("DISPLAYNAME"));
					
					selectedInstances.put(instanceId, record);
				}
				
				// Only rows that were found trigger calls. With none, an empty map is returned and
				// the completion line is not logged.
				if(selectedInstances != null && selectedInstances.size() > 0) {
					Set<String> instanceIds = selectedInstances.keySet();
					// The records inside the returned map are the same objects, now holding Result
					// and Status. If triggerInstances fails before its loop, this becomes an empty
					// map.
					selectedInstances = triggerInstances(resourceids, instanceIds, action, selectedInstances, monitorType);
					
					AMLog.logCloudMonitorInfo("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::manageInstances()::Action::["+action+"]::ResourceIds::["+resourceids+"]::Execution Completed");
				}
			}
		}
		catch(Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::manageInstances()::Action=["+action+"]::ResourceIds=["+resourceids+"]::Error executing action::Error - " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			// The result set is closed on every path, including after an exception in the query or
			// in the loop.
			AMConnectionPool.closeResultSet(rsObj);
		}
		
		return selectedInstances;
	}
	
	/**
	 * Returns one entry per instance it reached, each with Result SUCCESS or FAILURE and a Status
	 * message or lifecycle state.
	 */
	private HashMap<String, HashMap<String, String>> triggerInstances(String resourceId, Set<String> instanceIds, String action, HashMap<String, HashMap<String, String>> selectedInstances, String monitorType) throws IOException, ServletException {
		
		HashMap<String, HashMap<String, String>> triggeredInstances = new HashMap<String, HashMap<String, String>>();
		
		try {
			AMLog.logCloudMonitorInfo("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceIds::["+resourceId+"]::Execution Started");
			
			HashMap<String, Properties> tempMap = new HashMap<String, Properties>();
			RequestSigner signer = null;
			
			// The request signer is built from the first resource's arguments and reused for all instances
			String resId = resourceId.split(",")[0];
			Properties properties = NewMonitorUtil.getArgsasProps(monitorType, resId);
			// The first resource's arguments are cached so the loop does not load them again. For
			// "101,102", instance 101 reuses this entry and 102 loads its own.
			tempMap.put(resId, properties);
			signer= cloudUtil.getRequestSigner(properties);
			
			String instanceOCID = null, resourceID = null, result = null, status = null;
			String hostName = null, path = null, region = null, url = null;
			HttpRequestBase nReq = null;
			
			Properties errorProps = null;
			Properties childProps = null;
			HashMap<String, String> record = null;
			Iterator<String> iterator = instanceIds.iterator();
			
			HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
			while(iterator.hasNext()) {
				instanceOCID = iterator.next();
				
				record = selectedInstances.get(instanceOCID);
				
				// Reset on each pass so one instance's outcome never carries into the next.
				result = "FAILURE";
				status = null;
				resourceID = record.get("RESOURCEID");
				
				try {
					if(signer != null) {
						
						// The region comes from each instance's own arguments, so instances in
						// different regions get different hosts.
						childProps = (tempMap.containsKey(resourceID) ? tempMap.get(resourceID) : NewMonitorUtil.getArgsasProps(monitorType, resourceID));
						
						region = childProps.getProperty("Region");
						
						if(region != null && !"".equals(region)) {
							
							hostName = path = null;
							
							if("OracleCloudInstance".equals(monitorType)) {
								// For region "r1", OCID "X" and action "A", this yields host
								// iaas.r1.oraclecloud.com and path
								// /20160918/instances/X?instanceId=X&action=A.
								hostName = "iaas.".concat(region).concat(".oraclecloud.com");
								path = new StringBuilder()
										.append("/20160918/instances/").append(instanceOCID)
										.append("?").append("instanceId").append("=").append(instanceOCID)
										.append("&action").append("=").append(action).toString();
							}
							else if("OracleCloudAutonomousDatabase".equals(monitorType)) {
								// Here the action becomes a lowercased path segment: "ACT" gives
								// /20160918/autonomousDatabases/X/actions/act.
								hostName = "database.".concat(region).concat(".oraclecloud.com");
								path = new StringBuilder()
										.append("/20160918/autonomousDatabases/").append(instanceOCID).append("/actions/")
										.append(action.toLowerCase()).toString();
							}
							
							// The proxy lookup runs once per host, and the whole map is passed to
							// getResponse.
							if(!proxyChecks.containsKey(hostName)) {
								proxyChecks.put(hostName, ProxyUtil.proxyCheck(hostName));
							}
							
							url = "https://" + hostName + path;
							nReq = new HttpPost(url);
							
							errorProps = new Properties();
							// A null response means failure, and any error text is left in
							// errorProps under "error".
							String response = cloudUtil.getResponse(nReq, errorProps, proxyChecks, hostName, "P", path, null, signer, false);
							
							if(response != null) {
								
								JSONObject jsonObject = new JSONObject(response);
							
								// If the reply has no lifecycleState, this default message becomes
								// the Status, while the result is still SUCCESS.
								String lifecycleState = FormatUtil.getString("am.webclient.role.notavailable");
								try
								{
									lifecycleState = jsonObject.getString("lifecycleState");
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								
								result = "SUCCESS";
								status = lifecycleState;
							}
							else {
								String error = errorProps.getProperty("error");
								
								// When no error text was captured, a generic failure message
								// naming the action is used.
								if(error == null || error.trim().equals("")) {
									error = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.failure", new String[] { action });
								}
								
								status = error;
							}
						}
						else {
							status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.region.unknown");
						}
					}
					else {
						status = FormatUtil.getString("am.oraclecloud.compute.request.notsigned");
					}
				}
				catch(Exception e) {
					// An exception here affects only this instance: Result stays FAILURE and the
					// loop continues.
					AMLog.logCloudMonitorDebug("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::triggerInstances()::Action=["+action+"]::ResourceId=["+resourceID+"]::Error executing action::Error - " + e.getMessage());
					
					status = FormatUtil.getString("am.oraclecloud.compute.triggerinstance.exception", new String[] { action });
					e.printStackTrace();
				}
				
				// The record is changed in place, so the caller's map sees the same values.
				record.put("Result", result);
				record.put("Status", status);
				
				AMLog.logCloudMonitorInfo("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::triggerInstances()::Action::["+action+"]::ResourceId::["+resourceId+"]::Result::"+result+"::Status::"+status);
				
				triggeredInstances.put(instanceOCID, record);
			}
		}
		catch(Exception e) {
			// Reached when the signer or the first resource's arguments fail. The instances
			// triggered up to that point are still returned.
			AMLog.logCloudMonitorDebug("OracleCloudActions::" + monitorType + "::OracleCloudManageInstanceUtil::triggerInstances()::Action=["+action+"]::ResourceIds=["+resourceId+"]::Error executing action::Error - " + e.getMessage());
			e.printStackTrace();
		}
		
		return triggeredInstances;
	}
}
