package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The ServiceNow integration of this server: its AM_INTEGRATEDPRODUCTS row (PRODUCT_NAME
 * 'ServiceNow' for this managed server index) read into "url", "protocol", "instance",
 * "username" and "password", and, in the OAuth model, "isOAuth" and "accessToken".
 */
public class ServiceNowIntegConfig {

	/**
	 * The single instance, created on the first call to getInstance and kept for the life of the
	 * class.
	 */
	private static ServiceNowIntegConfig serviceNowIntegConfig = null;
	private static final String SERVICENOW = "ServiceNow"; //No I18N

	/**
	 * The id that keys the OAuth provider mapping of this integration, numbered after SDPOD (101)
	 * and SDP MSP cloud (102).
	 */
	public static final long SERVICENOW_INTEGRATION = EnterpriseUtil.isAdminServer ? 103 : Long.parseLong(EnterpriseUtil.getManagedServerIndex() + "103");

	private ServiceNowIntegConfig() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still end up with
	 * one instance.
	 */
	public static synchronized ServiceNowIntegConfig getInstance() {
		if (serviceNowIntegConfig == null) {
			serviceNowIntegConfig = new ServiceNowIntegConfig();
		}
		return serviceNowIntegConfig;
	}

	/**
	 * The stored settings; null when ServiceNow is not configured.
	 */
	public Properties getServiceNowConfig() {
		Properties props = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The password is decoded inside the query with EXTPRODENCODEKEY and aliased back to
			// PASSWORD, so the read below gets the decoded text.
			ps = AMConnectionPool.getPreparedStatement("SELECT URL, PROTOCOL, HOST, USERNAME, " + DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") //No I18N
					+ " as PASSWORD FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME=? AND MASID=?"); //No I18N
			ps.setString(1, SERVICENOW);
			ps.setInt(2, EnterpriseUtil.getManagedServerIndex());
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first matching row is read. When there is no row the result stays null,
			// which is how callers tell "not configured".
			if (rs.next()) {
				props = new Properties();
				putIfNotNull(props, "url", rs.getString("URL"));
				putIfNotNull(props, "protocol", rs.getString("PROTOCOL"));
				putIfNotNull(props, "instance", rs.getString("HOST"));
				putIfNotNull(props, "username", rs.getString("USERNAME"));
				putIfNotNull(props, "password", rs.getString("PASSWORD"));
				// The OAuth keys are added only in the OAuth model. An access token that comes
				// back null is left out rather than stored.
				if (ServiceNowIntegUtil.getInstance().isOAuthModel()) {
					props.setProperty("isOAuth", "true");
					putIfNotNull(props, "accessToken", ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId()));
				}
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed. If it happens after props was created, the
			// partly filled props is returned, not null.
			AMLog.debug("ServiceNowIntegConfig : unable to read the ServiceNow settings : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	/**
	 * Properties rejects null values, because Hashtable throws on them, so null columns are simply
	 * left out.
	 */
	private static void putIfNotNull(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	/**
	 * Every call runs the query again, and so does getServiceNowUrl; nothing is cached.
	 */
	public boolean isServiceNowConfigured() {
		Properties props = getServiceNowConfig();
		return props != null && !props.isEmpty();
	}

	public String getServiceNowUrl() {
		Properties props = getServiceNowConfig();
		return props == null ? null : props.getProperty("url");
	}
}
