package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.SDPMSPCloudIntegUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.scheduler.CMDBActivityManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * SDPMSPCloudIntegConfig - Configuration Manager for SDP MSP Cloud Integration
 * 
 * This class manages the configuration for SDP MSP Cloud integration,
 * stored in the AM_INTEGRATEDPRODUCTS table.
 * 
 * Product Name: SDPMSPCLOUD
 */
public class SDPMSPCloudIntegConfig {
	private static SDPMSPCloudIntegConfig instance = null;
	private static Properties mspCloudInfo = null;
	private static int masId=-1;
	private static final String PRODUCT_NAME = "SDPMSPCLOUD";

	/**
	 * Gets the localized product display name from resource bundle.
	 * 
	 * @return Localized product display name
	 */
	private static String getProductDisplayName() {
		return FormatUtil.getString("am.extprod.sdpMspCloud");
	}

	// Cached integration status to avoid repeated DB queries
	private static volatile boolean isIntegrated = false;

	// Track the last time an on-demand token refresh was triggered to prevent spam
	private static volatile long lastOnDemandRefreshMs = 0L;
	// Guards against scheduling the startup refresh job more than once
	private static volatile boolean startupRefreshScheduled = false;

	
	private static String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=? and MASID=?";
	
	/**
	 * On the admin server the resource id is 102; on a managed server the index is prefixed as
	 * text, so index 3 gives 3102, which keeps mapped ids distinct per server.
	 */
	public static final long SDPMSPCLOUD_INTEGRATION = EnterpriseUtil.isAdminServer?102:Long.parseLong(EnterpriseUtil.getManagedServerIndex()+"102");

	/**
	 * Gets the singleton instance of SDPMSPCloudIntegConfig.
	 * 
	 * @return SDPMSPCloudIntegConfig instance (never null)
	 */
	public static synchronized SDPMSPCloudIntegConfig getInstance() {
		if (instance == null) {
			// masId is read only when the first instance is built, so every query keyed on MASID
			// uses the index of this server; before getInstance() it stays -1 and statics called
			// directly match no row.
			masId = EnterpriseUtil.getManagedServerIndex();
			instance = new SDPMSPCloudIntegConfig();
		}
		return instance;
	}
	
	/**
	 * Private constructor for SDPMSPCloudIntegConfig.
	 * Initializes the isIntegrated flag by checking configuration status.
	 * 
	 * Behavior:
	 * - Calls checkMspCloudConfigurationStatus() to query database for configuration
	 * - Sets isIntegrated flag to true if valid configuration exists
	 * - Sets isIntegrated flag to false if no configuration found or error occurs
	 * 
	 * @see #checkMspCloudConfigurationStatus()
	 */
	private SDPMSPCloudIntegConfig() {		
		// Initialize the integration status flag for performance
		isIntegrated = checkMspCloudConfigurationStatus();
	}
	
	/**
	 * Saves MSP Cloud details in AM_INTEGRATEDPRODUCTS, or updates them if a
	 * configuration already exists.
	 *
	 * @param prop - Properties containing dataCenter, portalName, portalDisplayName and ProviderId.
	 *
	 * Throws {@link Exception} if ProviderId is missing or not a positive number,
	 * before any DB write.
	 */
	public void saveMspCloudConfig(Properties prop) throws Exception {
		String portalName = prop.getProperty("portalName");
		String dataCenter = prop.getProperty("dataCenter");

		// A non-null result means a row or a cached config exists, so this path updates instead of
		// inserting a second row for the same product and MASID.
		if (getMspCloudConfig() != null) {
				// Preserve portalDisplayName from existing config if not provided in new properties
				if (prop.getProperty("portalDisplayName") == null && mspCloudInfo != null && mspCloudInfo.getProperty("portalDisplayName") != null) {
					prop.setProperty("portalDisplayName", mspCloudInfo.getProperty("portalDisplayName"));
				}
				updateMspCloudConfig(prop);
				
				// Update cache after successful update
				mspCloudInfo = prop; // Update cache with new properties
				
				return;
			}
			// Validation runs before the INSERT so a bad ProviderId leaves no row without an OAuth
			// mapping.
			long providerId = getRequiredProviderId(prop);
			PreparedStatement ps = null;
			try {
				String insertQuery = "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, HOST, URL, USERNAME, MASID) values (?, ?, ?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);

				ps.setLong(1, DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS"));
				ps.setString(2, PRODUCT_NAME);
				ps.setString(3, dataCenter);
				ps.setString(4, portalName);
				// Use portalDisplayName from properties, fallback to portalName if not provided
				String displayNameForInsert = prop.getProperty("portalDisplayName");
				ps.setString(5, displayNameForInsert != null && !displayNameForInsert.isEmpty() ? displayNameForInsert : portalName);
				ps.setLong(6, masId);
				AMConnectionPool.executeUpdateStmt(ps);

				// OAuth Mapping for the new integration
				OAuthProviderUtil.mapOAuthToResource(providerId, SDPMSPCLOUD_INTEGRATION);

				// Update cache after successful creation
				mspCloudInfo = prop;
				
				// Set integration flag after successful save
				isIntegrated = true;
				AMLog.logAddOnIntegration("SDP MSP Cloud configuration saved successfully");
			} 
			catch (SQLException se) {
				AMLog.warning("SQLException while saving SDP MSP Cloud config:", se);
				throw se;
			} catch (Exception e) {
				AMLog.warning("Exception while saving SDP MSP Cloud config:", e);
				throw e;
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
	}
	
	/**
	 * Updates MSP Cloud details in AM_INTEGRATEDPRODUCTS and the OAuth mapping.
	 *
	 * @param prop - Properties containing dataCenter, portalName, portalDisplayName and ProviderId.
	 *
	 * Throws {@link Exception} if ProviderId is missing or not a positive number,
	 * before any DB write.
	 */
	public void updateMspCloudConfig(Properties prop) throws Exception {
		String portalName = prop.getProperty("portalName");
		String dataCenter = prop.getProperty("dataCenter");
		long providerId = getRequiredProviderId(prop);
			PreparedStatement ps = null;
			try {
				String updateQuery = "UPDATE AM_INTEGRATEDPRODUCTS set HOST= ?, URL= ?, USERNAME= ? WHERE PRODUCT_NAME = ? AND MASID= ?";
				ps = AMConnectionPool.getPreparedStatement(updateQuery);

				ps.setString(1, dataCenter);
				ps.setString(2, portalName);
				// Use portalDisplayName from properties, fallback to portalName if not provided
				String displayNameForUpdate = prop.getProperty("portalDisplayName");
				ps.setString(3, displayNameForUpdate != null && !displayNameForUpdate.isEmpty() ? displayNameForUpdate : portalName);
				ps.setString(4, PRODUCT_NAME);
				ps.setLong(5, masId);
				AMConnectionPool.executeUpdateStmt(ps);
	
				// Update OAuth Mapping
				if(OAuthProviderUtil.getOAuthForResId(SDPMSPCLOUD_INTEGRATION) > -1){
					OAuthProviderUtil.updateOAuthMapping(providerId,SDPMSPCLOUD_INTEGRATION );
				}
				else {
					// OAuth mapping missing — create it
					OAuthProviderUtil.mapOAuthToResource(providerId, SDPMSPCLOUD_INTEGRATION);
				}

				AMLog.logAddOnIntegration("SDP MSP Cloud configuration updated successfully");
			} catch (SQLException se) {
				AMLog.warning("SQLException while updating SDP MSP Cloud config:", se);
				throw se;
			} catch (Exception e) {
				AMLog.warning("Exception while updating SDP MSP Cloud config:", e);
				throw e;
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
	}
	
	/**
	 * Extracts a valid OAuth providerId from the property map passed into
	 * {@link #saveMspCloudConfig(Properties)} or
	 * {@link #updateMspCloudConfig(Properties)}.
	 *
	 * @param prop Caller-supplied property map.
	 * @return Strictly positive {@code ProviderId}.
	 * @throws Exception if the key is missing, empty, non-numeric, or ≤ 0.
	 */
	private static long getRequiredProviderId(Properties prop) throws Exception {
		// get() is used rather than getProperty(), so a non-String value such as a Long also
		// passes; it is checked through toString().
		Object rawProviderId = prop.get("ProviderId");
		if (rawProviderId == null || rawProviderId.toString().trim().isEmpty()) {
			throw new Exception("SDP MSP Cloud: missing OAuth ProviderId — cannot save/update integration");
		}
		long providerId;
		try {
			providerId = Long.parseLong(rawProviderId.toString().trim());
		} catch (NumberFormatException nfe) {
			throw new Exception("SDP MSP Cloud: invalid OAuth ProviderId '" + rawProviderId + "' — cannot save/update integration");
		}
		// Zero and negative ids are rejected; for example "0" parses but still throws here.
		if (providerId <= 0L) {
			throw new Exception("SDP MSP Cloud: invalid OAuth ProviderId '" + providerId + "' — cannot save/update integration");
		}
		return providerId;
	}

	/**
	 * Returns Cloud Configuration as properties.
	 * 
	 * @return Properties object or null if not configured
	 */
	public Properties getMspCloudConfig() {
		// Check instance variable first (for just-saved configurations)
		if (mspCloudInfo != null && !mspCloudInfo.isEmpty()) {
			// For OAuth-based configs, fetch fresh access token dynamically
			if (SDPMSPCloudIntegUtil.getInstance().isOAuthModel()) {
				mspCloudInfo.setProperty("isOAuth", "true");
				long providerId = SDPMSPCloudIntegUtil.getInstance().getMspCloudOAuthProviderId();
				// If the access token is already expired and no refresh has been
				// triggered recently, start an on-demand refresh.
				triggerOnDemandRefreshIfExpired(providerId);
				mspCloudInfo.setProperty("accessToken", SDPMSPCloudIntegUtil.getInstance().getAccessToken(providerId));
			}
			return mspCloudInfo;
		}
		
		// Try to load from DB if not in cache (initial load case)
		setMspCloudConfigInCache();
		
		// For OAuth-based configs, fetch fresh access token
		if (SDPMSPCloudIntegUtil.getInstance().isOAuthModel() && mspCloudInfo != null) {
			mspCloudInfo.setProperty("isOAuth", "true");
			long providerId = SDPMSPCloudIntegUtil.getInstance().getMspCloudOAuthProviderId();
			triggerOnDemandRefreshIfExpired(providerId);
			mspCloudInfo.setProperty("accessToken", SDPMSPCloudIntegUtil.getInstance().getAccessToken(providerId));
		}
		
		return mspCloudInfo;
	}
	
	/**
	 * Returns the cached flag only; it is set at construction, on a successful insert and cleared
	 * on removal, and is never re-read from the DB here.
	 */
	public boolean isMspCloudConfigured() {
		return isIntegrated;
	}
	
	/**
	 * Checks if MSP Cloud is configured and returns configuration status.
	 * 
	 * @return true if MSP Cloud is configured, false otherwise
	 */
	private boolean checkMspCloudConfigurationStatus() {
		// Always check the configuration - don't use isIntegrated flag
		Properties props = getMspCloudConfig();
		return props != null && !props.isEmpty();
	}
	
	/**
	 * Loads the MSP Cloud configuration from the database into the cache.
	 * 
	 * Database query:
	 * - Fetches HOST, URL, USERNAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME = 'SDPMSPCLOUD'
	 * - Populates mspCloudInfo static variable with database values
	 * 
	 * Error handling:
	 * - Logs warning on any exception
	 * - Leaves the cache unchanged if no configuration exists
	 */
	public void setMspCloudConfigInCache() {
		String BaseQuery = "SELECT HOST, URL, USERNAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=? and MASID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(BaseQuery);
			ps.setString(1, PRODUCT_NAME);
			ps.setInt(2, masId);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				mspCloudInfo = new Properties();

				mspCloudInfo.setProperty("dataCenter", rs.getString("HOST") != null ? rs.getString("HOST") : "");
				String storedPortalName = rs.getString("URL") != null ? rs.getString("URL") : "";
				mspCloudInfo.setProperty("portalName", storedPortalName);
				String storedDisplayName = rs.getString("USERNAME");
				// An empty stored display name falls back to the portal name, the same rule used
				// when writing.
				mspCloudInfo.setProperty("portalDisplayName", storedDisplayName != null && !storedDisplayName.isEmpty() ? storedDisplayName : storedPortalName);

				// Schedule one token refresh on first load so an already-expired
				// access token gets renewed.
				if (!startupRefreshScheduled) {
					startupRefreshScheduled = true;
					scheduleStartupTokenRefresh();
				}
			}
		} catch (Exception e) {
			AMLog.warning("Exception while loading SDP MSP Cloud config from DB:", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Looks up the saved providerId, reads the refresh token, and schedules one
	 * OAuthTokenRefreshJob to run immediately (if the token is already expired)
	 * or 10 seconds after the token expires.
	 */
	private static void scheduleStartupTokenRefresh() {
		try {
			long providerId = OAuthProviderUtil.getOAuthForResId(SDPMSPCLOUD_INTEGRATION);
			// No mapping (-1) or an invalid id means there is nothing to refresh.
			if (providerId <= 0) {
				return;
			}
			SDPMSPCloudIntegUtil.getInstance().setMspCloudOAuthProviderId(providerId);
			org.json.JSONObject formValues = OAuthProviderUtil.getOAuthProviderFormValues(providerId, "authCode");
			if (formValues == null || !formValues.has("RefreshToken")) {
				return;
			}
			org.json.JSONObject jobObj = new org.json.JSONObject();
			jobObj.put("ProviderID", providerId);
			jobObj.put("GrantType", "authCode");
			jobObj.put("RefreshToken", formValues.getString("RefreshToken"));
			// If the access token is still valid, defer the refresh to AccessTokenExp + 10s.
			// If already expired, fire immediately.
			long expiryMs = 0L;
			org.json.JSONArray providers = OAuthProviderUtil.getOAuthProviderDetails(providerId);
			if (providers.length() > 0) {
				Object expObj = providers.getJSONObject(0).opt("AccessTokenExp");
				if (expObj instanceof java.sql.Timestamp) {
					expiryMs = ((java.sql.Timestamp) expObj).getTime();
				}
			}
			// A missing or non-Timestamp expiry counts as expired. For example expiry at 12:00:00
			// gives a run at 12:00:10, while an expiry already past runs now.
			long scheduleTime = (expiryMs <= 0L || System.currentTimeMillis() >= expiryMs)
					? System.currentTimeMillis()
					: expiryMs + 10_000L;
			// The shared scheduler is created with one thread and started only if no scheduler of
			// that name exists yet.
			Scheduler oauthRefresh = Scheduler.getScheduler("OAuthTokenRefresh");
			if (oauthRefresh == null) {
				oauthRefresh = Scheduler.createScheduler("OAuthTokenRefresh", 1);
				oauthRefresh.start();
			}
			oauthRefresh.scheduleTask(new OAuthTokenRefreshJob(jobObj), scheduleTime);
			AMLog.logAddOnIntegration("SDP MSP Cloud: startup token refresh scheduled "
					+ (scheduleTime <= System.currentTimeMillis() ? "immediately (token expired)" : "at expiry+10s"));
		} catch (Exception e) {
			// Failures are only logged, so loading the config never fails because of refresh
			// scheduling.
			AMLog.logAddOnIntegration("SDP MSP Cloud: failed to schedule startup token refresh: " + e.getMessage());
		}
	}

	/**
	 * Triggers a background token refresh when an expired access token is detected,
	 * at most once every 30 seconds so a burst of calls does not spawn a burst of
	 * refreshers. The current caller continues with the stale token.
	 *
	 * The refresh runs in a daemon thread named {@code SDP_MSP_Cloud_TokenRefresh_OnDemand}.
	 * The debounce state ({@link #lastOnDemandRefreshMs}) is kept in memory only.
	 */
	private static void triggerOnDemandRefreshIfExpired(long providerId) {
		if (providerId <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		// Debounce window of 30 s: a call at t=10 s after a refresh at t=0 returns at once, a call
		// at t=31 s checks again. The check and update are not atomic, so two threads may both
		// pass.
		if (now - lastOnDemandRefreshMs < 30000L) {
			return;
		}
		try {
			org.json.JSONArray providers = OAuthProviderUtil.getOAuthProviderDetails(providerId);
			if (providers.length() == 0) {
				return;
			}
			Object expObj = providers.getJSONObject(0).opt("AccessTokenExp");
			// Returns unless the expiry is a Timestamp at or before now, so an unknown expiry
			// never triggers an on-demand refresh.
			if (!(expObj instanceof java.sql.Timestamp) || ((java.sql.Timestamp) expObj).getTime() > now) {
				return;
			}
			org.json.JSONObject formValues = OAuthProviderUtil.getOAuthProviderFormValues(providerId, "authCode");
			if (formValues == null || !formValues.has("RefreshToken")) {
				return;
			}
			org.json.JSONObject jobObj = new org.json.JSONObject();
			jobObj.put("ProviderID", providerId);
			jobObj.put("GrantType", "authCode");
			jobObj.put("RefreshToken", formValues.getString("RefreshToken"));
			// The timestamp is recorded only once a job is actually built, so lookups that return
			// early do not start the 30 s window.
			lastOnDemandRefreshMs = now;
			Thread t = new OAuthTokenRefreshJob(jobObj);
			t.setName("SDP_MSP_Cloud_TokenRefresh_OnDemand");
			// Daemon so a pending refresh does not keep the JVM alive at shutdown.
			t.setDaemon(true);
			t.start();
			AMLog.logAddOnIntegration(
					"SDP MSP Cloud: expired token detected — on-demand refresh started for provider " + providerId);
		} catch (Exception e) {
			AMLog.logAddOnIntegration(
					"SDP MSP Cloud: error during on-demand token refresh check: " + e.getMessage());
		}
	}

	/**
	 * Gets the SDP MSP Cloud URL from stored properties.
	 * Prefers deriving URL from dataCenter and portalName, falling back to the stored "url" property.
	 * 
	 * @return The SDP MSP Cloud URL or null if not configured
	 */
	public String getMspCloudUrl() {
		String url = null;

		// Load the configuration if the cache is empty
		if (mspCloudInfo == null && instance != null) {
			instance.getMspCloudConfig();
		}

	        if(mspCloudInfo != null && !mspCloudInfo.isEmpty()){
	                String dataCenter = mspCloudInfo.getProperty("dataCenter");
	                String portalName = mspCloudInfo.getProperty("portalName");
                
                // Derive URL from the stored dataCenter and portalName
	                if(dataCenter != null && !dataCenter.isEmpty() && portalName != null && !portalName.isEmpty()) {
	                        try {
	                                url = SDPMSPCloudIntegUtil.getServiceDeskUrl(dataCenter, portalName);
                        } catch (Exception e) {
                                AMLog.warning("Failed to derive SDP MSP Cloud URL from dataCenter=" + dataCenter + ", portalName=" + portalName, e);
                                // Only use stored URL as last resort if derivation fails
                                url = mspCloudInfo.getProperty("url");
                        }
                } else {
                        // Fallback to stored URL only if portal components are missing
                        url = mspCloudInfo.getProperty("url");
                }
        }

	        return url;
	}
	
	/**
	 * Removes MSP Cloud configuration from the DB and cache.
	 */
	public static void removeMspCloudConfiguration() {
		PreparedStatement ps = null;
		try {
			// Clear instance variable cache
			mspCloudInfo = null;
			instance = null; // Clear singleton instance to force fresh state
			isIntegrated = false; // Clear integration status flag
			startupRefreshScheduled = false; // Allow a fresh scheduling attempt if re-integrated

			SDPMSPCloudIntegUtil.getInstance().setMspCloud(false);
			AMLog.debug("Before calling deleteAddOnsNotification - SDPMSPCloudIntegConfig - product: "+PRODUCT_NAME);
			AddOnsNotificationUtil.deleteAddOnsNotification(PRODUCT_NAME);
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setString(1, PRODUCT_NAME);
			ps.setInt(2, masId);
			AMConnectionPool.executeUpdateStmt(ps);
			try{
				CMDBActivityManager.stopJob("SDPMSPMonitorTask");
			}catch(Exception e){
				AMLog.logAddOnIntegration("Error stopping CI Sync monitor task: "+e.getMessage());
			}
			// Delete OAuth mapping
			OAuthProviderUtil.deleteOAuthMappingtoResource(SDPMSPCLOUD_INTEGRATION);

			// Clear cached providerId in SDPMSPCloudIntegUtil
			SDPMSPCloudIntegUtil.getInstance().setMspCloudOAuthProviderId(0);
			// These tables are emptied in full, not only rows from this integration, and after the
			// mapping is deleted; an error here is logged and swallowed, leaving earlier steps
			// done.
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CMDB_RELATIONSHIPS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CMDB_CI");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_TYPE_DETAILS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_FIELDS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CMDB_TOSYNC_IDS");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_HD_SETTINGS SET VALUE='false' where TYPE=1 and ID=1");
			AMLog.logAddOnIntegration("SDP MSP Cloud configuration removed successfully");
			
			// Push success notification
			ActionsUtil.pushDeleteSuccessHelpDeskNotification("ServiceDesk Plus MSP Cloud");
			
		} catch (Exception e) {
			AMLog.warning("Exception while removing SDP MSP Cloud config:", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Removes the integration, optionally deleting its ticket actions.
	 * 
	 * @param deleteTickets "true" to delete tickets, "false" to keep them
	 * @return true if successful, false otherwise
	 */
	public static boolean removeMspCloudConfigurationWithTickets(String deleteTickets) {
		boolean toReturn = false;
		try {
			AMLog.logAddOnIntegration("Deleting SDP MSP Cloud integration...");
			
			// Action profiles of this type are the ticket actions of this integration; the child
			// tables are cleared before AM_ACTIONPROFILE so the subqueries still find their ids.
			int actionType = 17;
			
			Statement s = null;
			try {
				s = AMConnectionPool.getConnection().createStatement();
				
				if ("true".equals(deleteTickets)) {
					s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE="+actionType+")");
					s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE="+actionType+")");
					s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE="+actionType+")");
					s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE="+actionType+")");
				}
				
				// With deleteTickets not "true" the batch is empty and this does nothing.
				s.executeBatch();
				s.clearBatch();
				
			} finally {
				AMConnectionPool.closeStatement(s);
			}
			
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(131, 0, "am.webclient.addonDeletion.audit.deleteProduct.message", new String[]{getProductDisplayName()}, System.currentTimeMillis());
			
			if ("true".equals(deleteTickets)) {
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=?");
					ps.setInt(1, actionType);
					AMConnectionPool.executeUpdateStmt(ps);
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				au.addChangestoAudit(143, 0, "am.webclient.addonDeletion.audit.deleteTickectActions.message", new String[]{getProductDisplayName()}, System.currentTimeMillis());
			}
			
			// removeMspCloudConfiguration swallows its own errors, so true is returned even if
			// that removal failed.
			removeMspCloudConfiguration();

			DBUtil.deleteGlobalConfigValue("CISYNC.XML.VERSION");
			DBUtil.deleteGlobalConfigValue("cisync.xml.path");

			toReturn = true;
			
		} catch (SQLException e) {
			AMLog.debug("Exception in executing queries:"+e.getMessage());
			toReturn = false;
		} catch (Exception e) {
			AMLog.warning("Exception while removing SDP MSP Cloud config:", e);
			toReturn = false;
		}
		
		return toReturn;
	}
	
	/**
	 * Gets the product name constant
	 */
	public static String getProductName() {
		return PRODUCT_NAME;
	}
	
	/**
	 * Resets the singleton instance and clears all cached data.
	 * 
	 * This removes stale state including:
	 * - Singleton instance
	 * - Cached MSP Cloud configuration properties
	 * - Integration and startup refresh flags
	 */
	public static void resetInstance() {
		// Unlike removal, this clears memory only and touches neither the DB, the OAuth mapping
		// nor masId.
		instance = null;
		mspCloudInfo = null;
		isIntegrated = false;
		startupRefreshScheduled = false;
	}
}
