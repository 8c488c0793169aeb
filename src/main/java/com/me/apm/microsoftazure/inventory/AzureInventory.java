/*
 * Counts resources of selected Azure types in one subscription and stores the counts as an
 * inventory record for usage statistics. updateAzureMETrackDetails gates the work on three global
 * settings and an admin-server check, loads the last stored record into a static cache shared by
 * all instances, and asks CloudInventoryUtil whether a new record is due. If one is due,
 * getJSONObjectData fetches the resource list, tallies it into the instance counters and builds
 * the record, which insertOrUpdateData hands to the helper. The push check runs after that on
 * every call, even when the gates fail.
 */
package com.me.apm.microsoftazure.inventory;

import com.adventnet.appmanager.cloud.utils.CloudInventoryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.microsoftazure.discovery.AzureRequests;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureInventory {
	/**
	 * Last inventory data shared across instances; null until first loaded, then replaced by
	 * whatever each helper call returns.
	 */
	private static JSONArray azureCache = null;
	private Properties props = null;
	private String subscriptionId = null;
	private int resourceId = -1;
	private CloudInventoryUtil cloudInventoryUtil = null;
	private static final String AZURE_INVENTORY_NAME = "AzureInventory";
	private static final String AZURE_METHOD_NAME = "fetchAzureInventoryData";
	/**
	 * Formats DateCollected as a two-digit day, abbreviated month name, four-digit year and
	 * 24-hour time.
	 */
	private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
	/**
	 * Each counter starts at zero for a new instance and is only incremented, by
	 * getResourcesCount.
	 */
	private int appServiceCount = 0;
	private int containerInstancesCount = 0;
	private int cosmosDBAccountNameCount = 0;
	private int functionsCount = 0;
	private int loadBalancersCount = 0;
	private int logicAppsCount = 0;
	private int mariaDBCount = 0;
	private int mySQLCount = 0;
	private int pgSQLCount = 0;
	private int redisCache = 0;
	private int sqlManagedInstancesCount = 0;
	private int virtualNetworkCount = 0;
	private int vmScaleSet = 0;

	public AzureInventory(Properties props, int resourceId, String subscriptionId) {
		super();
		cloudInventoryUtil = CloudInventoryUtil.getInstance();
		this.props = props;
		this.resourceId = resourceId;
		this.subscriptionId = subscriptionId;
	}

	public void updateAzureMETrackDetails() {
		if (DBUtil.getGlobalConfigValueasBoolean("usagestatistics")
				&& DBUtil.getGlobalConfigValueasBoolean("cloudUsageStatistics")
				&& DBUtil.getGlobalConfigValueasBoolean("am.azure.fetch.inventory")
				&& cloudInventoryUtil.checkUsageStatisticsInAdminServer(resourceId)) {
			if (checkCacheAndInsertOrUpdate()) {
				insertOrUpdateData();
			}
		}
		azureCache = cloudInventoryUtil.checkPushForAdminServer(azureCache, resourceId, AZURE_INVENTORY_NAME,AZURE_METHOD_NAME);
	}

	public boolean checkCacheAndInsertOrUpdate() {
		// Loads from storage only once; later calls reuse the cached array, including calls from
		// new instances.
		if (azureCache == null) {
			azureCache = cloudInventoryUtil.getLastUpdatedData(AZURE_INVENTORY_NAME, resourceId);
		}
		return cloudInventoryUtil.checkCacheAndInsertOrUpdate(azureCache, resourceId);
	}

	public void insertOrUpdateData() {
		JSONObject jsonString = getJSONObjectData();
		azureCache = cloudInventoryUtil.insertOrUpdateData(azureCache, resourceId, jsonString, AZURE_INVENTORY_NAME,AZURE_METHOD_NAME);
	}

	/**
	 * Counting runs first so the counters hold current values before they are copied. An exception
	 * is swallowed, and the keys added before it are returned.
	 */
	private JSONObject getJSONObjectData() {
		JSONObject jsonObject = new JSONObject();
		try {
			getResourcesCount();
			jsonObject.put("DateCollected", LocalDateTime.now().format(formatter).toString());
			jsonObject.put("ResourceId", resourceId);
			jsonObject.put("AppService", appServiceCount);
			jsonObject.put("ContainerInstancesGroup", containerInstancesCount);
			jsonObject.put("DatabaseAccounts", cosmosDBAccountNameCount);
			jsonObject.put("Functions", functionsCount);
			jsonObject.put("LoadBalancers", loadBalancersCount);
			jsonObject.put("LogicApps", logicAppsCount);
			jsonObject.put("MariaDBServers", mariaDBCount);
			jsonObject.put("MYSQLServers", mySQLCount);
			jsonObject.put("PGSQLServers", pgSQLCount);
			jsonObject.put("RedisCache", redisCache);
			jsonObject.put("SQLManagedInstances", sqlManagedInstancesCount);
			jsonObject.put("VirtualNetworks", virtualNetworkCount);
			jsonObject.put("VMScaleSets", vmScaleSet);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	private void getResourcesCount() {
		try {
			JSONArray azureResources = AzureRequests.getResourcesList(props, resourceId, subscriptionId);
			// An empty list, which AzureRequests returns on any request failure, leaves every
			// counter at zero. An exception at one entry ends the loop and keeps the counts made
			// before it.
			for (int index = 0; index < azureResources.length(); index++) {
				JSONObject jsonObject = azureResources.getJSONObject(index);
				String type = jsonObject.getString("type");
				if (type != null) {
					// Types are matched exactly, case included, so a type written with other
					// casing falls to default and is not counted.
					switch (type) {
					case "Microsoft.Web/sites":
						// Logic apps and function apps share the sites type; tell them apart by kind
						String kind = jsonObject.getString("kind");
						if (kind != null) {
							// The combined kind is tested first because it also contains
							// functionapp. For example, functionapp,workflowapp counts as a logic
							// app, functionapp,linux as a function and app,linux as an app
							// service.
							if (kind.contains("functionapp,workflowapp")) {
								logicAppsCount++;
							} else if (kind.contains("functionapp")) {
								functionsCount++;
							} else if (kind != null && kind.contains("app")) {
								appServiceCount++;
							}
						}
						break;
					case "Microsoft.ContainerInstance/containerGroups":
						containerInstancesCount++;
						break;
					case "Microsoft.DocumentDb/databaseAccounts":
						cosmosDBAccountNameCount++;
						break;
					case "Microsoft.Network/loadBalancers":
						loadBalancersCount++;
						break;
					case "Microsoft.DBforMariaDB/servers":
						mariaDBCount++;
						break;
					case "Microsoft.DBforMySQL/servers":
						mySQLCount++;
						break;
					case "Microsoft.DBforPostgreSQL/servers":
						pgSQLCount++;
						break;
					case "Microsoft.Cache/Redis":
						redisCache++;
						break;
					case "Microsoft.Sql/managedInstances":
						sqlManagedInstancesCount++;
						break;
					case "Microsoft.Network/virtualNetworks":
						virtualNetworkCount++;
						break;
					case "Microsoft.Compute/virtualMachineScaleSets":
						vmScaleSet++;
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
