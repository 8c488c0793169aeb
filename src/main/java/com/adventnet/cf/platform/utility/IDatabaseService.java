package com.adventnet.cf.platform.utility;

import com.adventnet.cf.core.action.util.CFSettings;
import com.adventnet.cf.core.auth.CFAuthType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Provides all database lookups, mutations, and credential resolution required
 * by the platform during monitor lifecycle operations.
 *
 */
public interface IDatabaseService {

	// ─────────────────────────────────────────────────────────────────────────────
	// RESOURCE & CONFIGURATION LOOKUPS
	// ─────────────────────────────────────────────────────────────────────────────

	// Fetches the configuration record for the given resource.
	JSONObject fetchCloudConfigRow(Long resourceId);

	/**
	 * Fetches the configuration record for the given resource.
	 */
	JSONObject fetchCloudConfigRow(Long resourceId, boolean fetchAll);

	// Fetches the resource configuration record for a resource.
	JSONObject fetchResourceConfigRow(Long resourceId);

	// Fetches all associated configuration rows for a resource.
	JSONObject fetchAllConfigRows(Long keyId, Long resourceId);

	// Retrieves IDs of active child monitors of the given resource.
	Set<Long> getActiveChildMonitorIds(Long resourceId);

	// Retrieves configured advanced settings for a resource and key.
	CFSettings fetchAdvancedConfigSettings(Long resourceId, String key);

	// ─────────────────────────────────────────────────────────────────────────────
	// AUTHENTICATION & CREDENTIAL RESOLUTION
	// ─────────────────────────────────────────────────────────────────────────────
	
	// Retrieves decrypted authentication data for the given authentication ID.
	JSONObject getDecryptedAuthData(Long authId);

	// Resolves the monitor key for the given monitor and resource.
	String getMonitorKey(Long monitorId, Long resourceId);

	// Resolves the strongly-typed authentication object for the given authentication ID.
	CFAuthType getCFAuthObject(Long authId);

	// Queries resource configuration details for the given columns.
	HashMap<String, JSONObject> getResourceConfigs(Long resourceId, String resKey, String[] columns);

	// ─────────────────────────────────────────────────────────────────────────────
	// RESOURCE MUTATION — DISPLAY NAME, GROUPS, PARENT MAPPING
	// ─────────────────────────────────────────────────────────────────────────────

	// Updates the display name of the specified resource configuration.
	void updateDisplayName(Long resourceId, String displayName);

	// Inserts or updates monitor group mappings derived from configuration settings.
	void createUpdateMonitorGroup(CFSettings cfSettings, Long authId, Set<Long> monitors);

	// Removes system-generated groups.
	void deleteSystemGeneratedGroups(Long monId, HashMap<String, HashSet<String>> groupMap, Boolean deleteAll);

	// Executes a query and returns the resulting record ID.
	Long queryDataBase(JSONObject query);

	// Assigns the parent details to the specified configuration record.
	void getAndUpdateParentDetailsToConfigRow(Long parentId, JSONObject confRow);
	
	/**
	 * Arguments go child first, then parent; both are configuration IDs, not resource IDs.
	 */
	void updateParentChildMapping(Long childConfigId, Long parentConfigId);

	// ─────────────────────────────────────────────────────────────────────────────
	// INVENTORY & ACTIONS
	// ─────────────────────────────────────────────────────────────────────────────

	// Persists inventory data for the given resource.
	void persistInventoryData(Long resourceId, HashMap<String, Object> inventoryData, Set<String> additionalMetricsToGet);

	// Checks the conditions and executes corresponding actions if matched.
	void checkForAction(JSONObject advanceConfigInfo);

	// ─────────────────────────────────────────────────────────────────────────────
	// CLOUD-SPECIFIC QUERIES & OPERATIONS
	// ─────────────────────────────────────────────────────────────────────────────

	/**
	 * Generates an access token for the given authentication details and configuration.
	 */
	String generateAccessToken(JSONObject cfAuth, JSONObject cfSettings, CFAuthType authType);

	/**
	 * Returns the Cloud Provider details for the given id.
	 */
	Map<String, Object> getProviderById(Long id) throws Exception;
}
