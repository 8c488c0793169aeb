/*
 * Gathers per-tenancy counts of several OCI resource types and stores them through
 * CloudInventoryUtil when usage statistics are enabled. checkAndUpdateMeTrack is the entry point:
 * it sets resourceID and checks three global config flags and the admin server setting. It then
 * asks checkCacheAndInsertOrUpdate whether new data is due, and if so has insertOrUpdateData build
 * counts with getResourceCount and save them. The static meTrackerCache is shared by all instances
 * and is replaced after each CloudInventoryUtil call that returns it. The other public methods
 * therefore depend on resourceID and the cache having been set through this path first.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudInventoryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OCIInventory {

	OracleCloudUtil ociUtil = null;
	CloudInventoryUtil cloudInventoryUtil = null;
	private long resourceID;
	/**
	 * Being static, this one cached array serves every instance; it starts null and is loaded
	 * lazily from stored data.
	 */
	private static JSONArray meTrackerCache = null;
	private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
	private static final String OCI_INVENTORY_NAME = "OCIInventory";
	private static final String OCI_METHOD_NAME = "fetchOCIInventoryData";

	public OCIInventory() {
		ociUtil = OracleCloudUtil.getInstance();
		cloudInventoryUtil = CloudInventoryUtil.getInstance();
	}

	public void checkAndUpdateMeTrack(Properties props) {
		// Throws NumberFormatException when resourceid is missing or not numeric, before any flag
		// is checked.
		resourceID = Long.parseLong(props.getProperty("resourceid"));
		if (DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("cloudUsageStatistics") && DBUtil.getGlobalConfigValueasBoolean("am.oci.fetch.inventory") && cloudInventoryUtil.checkUsageStatisticsInAdminServer(resourceID)) {
			if (checkCacheAndInsertOrUpdate()) {
				insertOrUpdateData(props);
			}
			// Runs whenever the gate passes, whether or not data was just inserted.
			meTrackerCache = cloudInventoryUtil.checkPushForAdminServer(meTrackerCache, resourceID, OCI_INVENTORY_NAME, OCI_METHOD_NAME);
		}
	}

	public boolean checkCacheAndInsertOrUpdate() {
		// Only the first call, or a call made while the cache is null, reads the stored data.
		if (meTrackerCache == null) {
			meTrackerCache = cloudInventoryUtil.getLastUpdatedData(OCI_INVENTORY_NAME, resourceID);
		}
		return cloudInventoryUtil.checkCacheAndInsertOrUpdate(meTrackerCache, resourceID);
	}

	public void insertOrUpdateData(Properties props) {
		JSONObject jsonString = getResourceCount(props);
		meTrackerCache = cloudInventoryUtil.insertOrUpdateData(meTrackerCache, resourceID, jsonString, OCI_INVENTORY_NAME, OCI_METHOD_NAME);
	}

	public JSONObject getResourceCount(Properties props) {
		Properties properties = new Properties();
		int countFunctions = 0;
		int countDBSystem = 0;
		int countExternalDB = 0;
		int countNoSqlTables = 0;
		int countStreams = 0;
		int countLoadBalancer = 0;
		int countDataFlow = 0;
		boolean responseAvailable = false;

		try {
			String tenancyOCID = props.getProperty("TenancyOCID");
			String userOCID = props.getProperty("UserID");
			String fingerPrint = props.getProperty("Fingerprint");
			String pemFilePath = props.getProperty("PEMFilePath");
			String regionsToMonitor = props.getProperty("RegionsToMonitor");
			// All five settings must be non-null and non-empty; otherwise no request is made and
			// every count comes out as "-".
			if (tenancyOCID != null && !"".equals(tenancyOCID) && userOCID != null && !"".equals(userOCID) && fingerPrint != null && !"".equals(fingerPrint) && pemFilePath != null && !"".equals(pemFilePath) && regionsToMonitor != null && !regionsToMonitor.equals("")) {
				// The signer key id is tenancyOCID, userOCID and fingerPrint joined by slashes.
				String apiKey = new StringBuffer().append(tenancyOCID).append("/").append(userOCID).append("/").append(fingerPrint).toString();
				RequestSigner signer = ociUtil.getSigner(properties, pemFilePath, apiKey);
				if (signer != null) {
					// Regions are split on bare commas and each one is put into a host name as
					// query.<region>.oraclecloud.com, so the list must hold no spaces.
					String[] regions = regionsToMonitor.split(",");
					// Counts add up across regions: if regions a and b each return two dbsystem
					// items, DBSystems becomes 4. A failing region is caught below, so the
					// remaining regions still run.
					for (String region : regions) {
						try {
							String hostname = "query." + region + ".oraclecloud.com";
							String urlPath = "/20180409/resources";
							String url = "https://" + hostname + urlPath;
							final HttpRequestBase request = new HttpPost(url);
							HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
							JSONObject body = new JSONObject();
							body.put("type", "Structured");
							// One structured query covers all nine resource types; their
							// resourceType values are matched below after trimming and
							// lower-casing.
							body.put("query", "query functionsapplication,dbsystem,nosqltable,externalcontainerdatabase,externalpluggabledatabase,externalnoncontainerdatabase,stream,loadbalancer,dataflowapplication resources");
							HttpEntity entity = new StringEntity(body.toString());
							((HttpPost) request).setEntity(entity);
							String response = ociUtil.getResponse(request, properties, proxyChecks, hostname, "P", urlPath, body, signer, false);
							if (response != null && !"".equals(response)) {
								// Set by any region that returns a non-empty body, even one with
								// no items, so the counts are then reported as numbers rather than
								// "-".
								responseAvailable = true;
								JSONObject jsObj = new JSONObject(response);
								if (jsObj.has("items")) {
									JSONArray items = jsObj.getJSONArray("items");
									// Counts item failures per region; after 20 failures the loop
									// keeps going but skips the rest of that region's items.
									int exceptionCount = 0;
									for (int i = 0; i < items.length(); i++) {
										if(exceptionCount < 20) {
											try {
												JSONObject eachItem = items.getJSONObject(i);
												String resourceType = eachItem.getString("resourceType").trim().toLowerCase();
												switch (resourceType) {
												case "functionsapplication":
													countFunctions++;
													break;
												case "dbsystem":
													countDBSystem++;
													break;
												case "nosqltable":
													countNoSqlTables++;
													break;
												case "stream":
													countStreams++;
													break;
												case "loadbalancer":
													countLoadBalancer++;
													break;
												case "dataflowapplication":
													countDataFlow++;
													break;
												// Three external database types all add to the
												// single countExternalDB.
												case "externalcontainerdatabase":
													countExternalDB++;
													break;
												case "externalpluggabledatabase":
													countExternalDB++;
													break;
												case "externalnoncontainerdatabase":
													countExternalDB++;
													break;
												}
											} catch (Exception e) {
												exceptionCount++;
											}
										}
									}
								} 
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// The date is local time in dd-MMM-yyyy HH:mm:ss; ResourceId is numeric even when the
			// counts are "-".
			jsonObject.put("DateCollected", LocalDateTime.now().format(formatter).toString());
			jsonObject.put("Functions", responseAvailable ? countFunctions : "-");
			jsonObject.put("DBSystems", responseAvailable ? countDBSystem : "-");
			jsonObject.put("NoSQL", responseAvailable ? countNoSqlTables : "-");
			jsonObject.put("ExternalDB", responseAvailable ? countExternalDB : "-");
			jsonObject.put("Stream", responseAvailable ? countStreams : "-");
			jsonObject.put("LoadBalancer", responseAvailable ? countLoadBalancer : "-");
			jsonObject.put("DataFlow", responseAvailable ? countDataFlow : "-");
			jsonObject.put("ResourceId", resourceID);
		} catch (Exception e) {
		}
		return jsonObject;
	}

}
