/*
 * Stores, caches and removes one SDPOD integration record per server in AM_INTEGRATEDPRODUCTS,
 * keyed by product name and masId. A single shared instance is built by getInstance, and its
 * constructor reads the database once to set isIntegrated, which isSdpOdConfigured then returns
 * cheaply. Saving inserts the row the first time and updates it later, and in both cases it links
 * or unlinks an OAuth provider under SDPOD_INTEGRATION. getSdpOdConfig and getSdpOdUrl serve the
 * static sdpOdInfo cache and reload it from the table when it is empty. Removal clears the cache
 * and the singleton, so the next getInstance call rebuilds the state from the database.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.scheduler.CMDBActivityManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SDPODIntegConfig {

	/**
	 * Set to null by removeSdpOdConfiguration, which makes the next getInstance call build a fresh
	 * instance and recheck the database.
	 */
	private static SDPODIntegConfig sdpOdIntegConfig = null;

	/**
	 * Static cache of the URL and key, shared by all callers; it stays null while no row exists.
	 */
	private static Properties sdpOdInfo = null;
	/**
	 * Holds the value set by the most recent getInstance call and is -1 before any call; the
	 * static removal methods use whatever value is current.
	 */
	private static int masId = -1;
	private static final String SDPOD = "SDPOD";
	
	private static volatile boolean isIntegrated = false;
	
	private static String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=? and MASID=?";

	/**
	 * For example, the admin server gets 101, and managed server index 3 gives the string "3101",
	 * which parses to 3101, so each server maps its OAuth link under its own id.
	 */
	public static final long SDPOD_INTEGRATION = EnterpriseUtil.isAdminServer ? 101 : Long.parseLong((EnterpriseUtil.getManagedServerIndex()+"101"));

	public static SDPODIntegConfig getInstance() {
		// masId is refreshed on every call, not only on first creation, so later queries use the
		// current server index.
		masId = EnterpriseUtil.getManagedServerIndex();
		if (sdpOdIntegConfig == null) {
			sdpOdIntegConfig = new SDPODIntegConfig();
		}
		return sdpOdIntegConfig;
	}

	private SDPODIntegConfig(){
		isIntegrated = checkSdpODConfigurationStatus();
	}

	public void saveSdpOdConfig(Properties prop) throws Exception {
		String url = prop.getProperty("url");
		// The "isOAuth" key must be present, because toString on a missing value throws; in OAuth
		// mode an empty string is stored in place of the technician key.
		boolean isOAuth = Boolean.valueOf(prop.get("isOAuth").toString());
		String technkey = isOAuth ? "" : prop.getProperty("technKey");
		// An existing row (in the cache or in the database) is updated in place and the caller's
		// Properties become the cache, so a second save never inserts a duplicate row.
		if (getSdpOdConfig() != null) { 
			updateSdpOdConfig(prop);
			sdpOdInfo = prop;
			return;
		}
		PreparedStatement ps = null;
		try {
			// The APIKEY placeholder is wrapped by DBQueryUtil.encode with Constants.ENCODEKEY, so
			// the key is encoded by the database as it is stored.
			String insertQuery = "INSERT INTO  AM_INTEGRATEDPRODUCTS (ID ,PRODUCT_NAME, URL, MASID, APIKEY) values (?, ?, ?, ?, "
					+ DBQueryUtil.encode("?", Constants.ENCODEKEY) + ")";

			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1, new Integer(DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS")).longValue());
			ps.setString(2, SDPOD);
			ps.setString(3, url);
			ps.setLong(4, new Integer(masId).longValue());
			ps.setString(5, technkey);
			ps.execute();

			// The OAuth link is written only after the row insert succeeds, and the cache and
			// isIntegrated change only if every step succeeds.
			if(isOAuth) {
				OAuthProviderUtil.mapOAuthToResource(Long.parseLong(prop.get("ProviderId").toString()), SDPOD_INTEGRATION);
			} else {
				OAuthProviderUtil.deleteOAuthMappingtoResource(SDPOD_INTEGRATION);
			}
			SDPODIntegUtil.getInstance().setOAuthModel(isOAuth);

			sdpOdInfo = prop;
			isIntegrated = true;
		} catch(SQLException se){
			se.printStackTrace();
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Does not refresh sdpOdInfo itself; saveSdpOdConfig does this after the call returns.
	 */
	public void updateSdpOdConfig(Properties prop) throws Exception {
		String url = prop.getProperty("url");
		boolean isOAuth = Boolean.valueOf(prop.get("isOAuth").toString());
		String technkey = isOAuth ? "" : prop.getProperty("technKey");
		PreparedStatement ps = null;
		try {
			String updateQuery = "UPDATE AM_INTEGRATEDPRODUCTS set URL= ?, APIKEY = "
					+ DBQueryUtil.encode("?", Constants.ENCODEKEY)
					+ " WHERE PRODUCT_NAME = ? AND MASID= ?";

			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setString(1, url);
			ps.setString(2, technkey);
			ps.setString(3, SDPOD);
			ps.setLong(4, new Integer(masId).longValue());
			ps.execute();
			if(isOAuth) {
				// A value above -1 means a provider is already linked to SDPOD_INTEGRATION, so
				// that link is changed; otherwise a new link is created.
				if(OAuthProviderUtil.getOAuthForResId(SDPOD_INTEGRATION) > -1) {
					OAuthProviderUtil.updateOAuthMapping(Long.parseLong(prop.get("ProviderId").toString()), SDPOD_INTEGRATION);
				}else {
					OAuthProviderUtil.mapOAuthToResource(Long.parseLong(prop.get("ProviderId").toString()), SDPOD_INTEGRATION);
				}
			} else {
				OAuthProviderUtil.deleteOAuthMappingtoResource(SDPOD_INTEGRATION);
			}
			SDPODIntegUtil.getInstance().setOAuthModel(isOAuth);
		} catch(SQLException se){
			se.printStackTrace();
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns null when no row exists. In OAuth mode, each call writes "isOAuth" and a freshly
	 * fetched access token into the shared cached Properties, so later readers of sdpOdInfo see
	 * them as well.
	 */
	public Properties getSdpOdConfig() {
		if ( sdpOdInfo == null || sdpOdInfo.isEmpty()) { 
			setSdpOdConfigInCache();
		}
		if(SDPODIntegUtil.getInstance().isOAuthModel() && sdpOdInfo != null) {
			sdpOdInfo.setProperty("isOAuth", "true");
			sdpOdInfo.setProperty("accessToken", SDPODIntegUtil.getInstance().getAccessToken(SDPODIntegUtil.getInstance().getSDPODOAuthProviderId()));
		}
		return sdpOdInfo;
	}
	
	public boolean isSdpOdConfigured()
	{
		return isIntegrated;
	}

	/**
	 *
	 * @return true - If SDP OD product is configured from AppManager else false
	 *
	 * Note: DON'T use this function to display WHETHER product is configured on UI.
	 * Function is costly. To display SDP OD configuration status on UI use isSdpOdConfigured()
	 */
	private boolean checkSdpODConfigurationStatus()
	{

		// Called only from the constructor; it fills sdpOdInfo as a side effect of getSdpOdConfig.
		Properties sdpOdInfoProps = getSdpOdConfig();
		boolean isSdpOdConfigured = false;
		if(sdpOdInfoProps != null && !sdpOdInfoProps.isEmpty())
		{
			isSdpOdConfigured = true;
		}
		else
		{
			isSdpOdConfigured = false;
		}

		return isSdpOdConfigured;
	}

	public void setSdpOdConfigInCache(){
		// APIKEY is decoded in SQL by decodeToString; only the first matching row is read.
		String query = "SELECT URL, " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='SDPOD' and MASID=" + masId;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// When no row matches, sdpOdInfo keeps its previous value; query errors are printed
			// and swallowed, so callers only see the missing data.
			if(rs.next()){
				sdpOdInfo = new Properties();
				sdpOdInfo.setProperty("url", rs.getString("URL"));
				sdpOdInfo.setProperty("technKey", rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	public String getSdpOdUrl(){
		String url=null;
		// It reloads only while a singleton exists, so after removeSdpOdConfiguration this returns
		// null until getInstance is called again.
		if ( sdpOdInfo == null && sdpOdIntegConfig != null) {
			sdpOdIntegConfig.getSdpOdConfig();
		}
		if(sdpOdInfo != null && !sdpOdInfo.isEmpty()) {
			url = sdpOdInfo.getProperty("url");
		}
		return url;
	}

	public static void  removeSdpOdConfiguration(){
		PreparedStatement ps = null;
		try {
			// In-memory state is cleared first, so the integration reads as not configured even if
			// the later database steps fail.
			sdpOdInfo = null;
			sdpOdIntegConfig = null; 
			isIntegrated = false;
			SDPODIntegUtil.getInstance().setSdpOd(false);
			// A failure to stop the job is logged on its own, so the notification and row deletion
			// still run.
			try {
				CMDBActivityManager.stopJob("SDPODMonitorTask");
			}catch(Exception e) {
				AMLog.warning("Exception occured while stopping job from while deleting SDPOD integration - ",e);
			}
			AMLog.debug("Before calling deleteAddOnsNotification - SDPODIntegConfig - product: "+SDPOD);
			AddOnsNotificationUtil.deleteAddOnsNotification(SDPOD);
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setString(1, SDPOD);
			ps.setInt(2, masId);
			ps.executeUpdate();
			// The OAuth model flag is read before it is reset here, so the provider link is
			// removed only when OAuth was in use.
			if(SDPODIntegUtil.getInstance().isOAuthModel()) {
				OAuthProviderUtil.deleteOAuthMappingtoResource(SDPOD_INTEGRATION);
				SDPODIntegUtil.getInstance().setSDPODOAuthProviderId(0);
				SDPODIntegUtil.getInstance().setOAuthModel(false);
			}
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CMDB_RELATIONSHIPS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CMDB_CI");
		} catch (Exception e) {
			// No exception leaves this method; failures are only logged.
			AMLog.warning("Exception while removing SdpOd config:",e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}


	/**
	 * Tickets and actions are removed only when deleteSDPTickets is exactly "true". Returns true
	 * only when every step, including the final notification push, completes without an exception.
	 */
	public static boolean removeSdpOdConfigurationWithTickets(String deleteSDPTickets){
		boolean toReturn = false;
		Statement s = null;
		try {
			s = AMConnectionPool.getConnection().createStatement();
			AMLog.logCiSync("Truncating CMDB_TYPE_DETAILS and CMDB_FIELDS tables during delete SDPCloud Integ");
			s.addBatch("TRUNCATE TABLE AM_CMDB_RELATIONSHIPS");
			s.addBatch("TRUNCATE TABLE AM_CMDB_CI");
			s.addBatch("TRUNCATE TABLE CMDB_TYPE_DETAILS");
			s.addBatch("TRUNCATE TABLE CMDB_FIELDS");
			s.addBatch("TRUNCATE TABLE AM_CMDB_TOSYNC_IDS");
			s.addBatch("UPDATE AM_HD_SETTINGS SET VALUE='false' where TYPE=1 and ID=1");
			// These deletes select their rows by the TYPE=17 action profile ids, so they must run
			// before those profiles are deleted after the batch.
			if("true".equals(deleteSDPTickets)) {
				s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
				s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17)");
			}
			s.executeBatch();
			s.clearBatch();
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(131, 0L, "am.webclient.addonDeletion.audit.deleteProduct.message",
					new String[] { FormatUtil.getString("am.webclient.admin.consent.SDPOD.title") },
					System.currentTimeMillis());
			if("true".equals(deleteSDPTickets)) {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=17");
				au.addChangestoAudit(143, 0L, "am.webclient.addonDeletion.audit.deleteTickectActions.message",
						new String[] { FormatUtil.getString("am.webclient.admin.consent.SDPOD.title") },
						System.currentTimeMillis());
			}
			DBUtil.deleteGlobalConfigValue("CISYNC.XML.VERSION");
			DBUtil.deleteGlobalConfigValue("cisync.xml.path");
			// Runs after the table cleanup, so the row removal and cache reset happen only once
			// the batch has succeeded.
			removeSdpOdConfiguration();
			toReturn = true;
			
			ActionsUtil.pushDeleteSuccessHelpDeskNotification("ServiceDesk Plus Cloud");

		} catch (SQLException e) {
			AMLog.debug("Exception in executing queries:"+e.getMessage());
			toReturn = false;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.warning("Exception while removing SDPOD config:",e);
			toReturn = false;
		}finally {
			try {
				if (s != null)
				{
					s.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toReturn;
	}


}
