package com.adventnet.appmanager.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * The OAuth providers (AM_OAUTHPROVIDER: PROVIDERID, PROVIDERNAME, GRANTTYPE, the encrypted
 * ACCESSTOKEN and REFRESHTOKEN, ACCESSTOKENEXP, REQAUTHMETHOD, REQAUTHPARAMS, STATUS), the settings
 * of their grant (AM_OAUTH_AUTHCODEGRANT, AM_OAUTH_CLIENTCREDGRANT, AM_OAUTH_RESOWNERGRANT, one row a
 * provider) and the resources that use them (AM_OAUTHTORESOURCEMAPPING: PROVIDERID, RESOURCEID).
 * A provider is given as a JSON object: ProviderID, ProviderName, GrantType, AccessToken,
 * AccessTokenExp (a Timestamp), RefreshToken, ReqAuthMethod, ReqAuthParams, Status, and the
 * settings of its grant (ClientID, ClientSecret, AuthUrl, TokenUri, RedirectUri, Scope, ...).
 */
public class OAuthProviderUtil {

	/** JSON keys of the grant tables' columns; any other column keeps its own name. */
	private static final Map<String, String> GRANT_KEYS = new HashMap<>();
	static {
		GRANT_KEYS.put("CLIENTID", "ClientID");
		GRANT_KEYS.put("CLIENTSECRET", "ClientSecret");
		GRANT_KEYS.put("AUTHURL", "AuthUrl");
		GRANT_KEYS.put("TOKENENDPOINTURI", "TokenUri");
		GRANT_KEYS.put("REDIRECTURI", "RedirectUri");
		GRANT_KEYS.put("SCOPE", "Scope");
		GRANT_KEYS.put("AUTHREQMETHOD", "AuthReqMethod");
		GRANT_KEYS.put("AUTHCODEREQPARAMS", "AuthCodeReqParams");
		GRANT_KEYS.put("ACCTOKENREQMETHOD", "AccTokenReqMethod");
		GRANT_KEYS.put("ACCTOKENREQHEADERS", "AccTokenReqHeaders");
		GRANT_KEYS.put("USERNAME", "UserName");
		GRANT_KEYS.put("PASSWORD", "Password");
	}

	/**
	 * Any other type, null included, maps to the resource owner table.
	 */
	private static String grantTable(String grantType) {
		if ("authCode".equalsIgnoreCase(grantType)) {
			return "AM_OAUTH_AUTHCODEGRANT";
		}
		if ("clientCred".equalsIgnoreCase(grantType)) {
			return "AM_OAUTH_CLIENTCREDGRANT";
		}
		return "AM_OAUTH_RESOWNERGRANT";
	}

	/** The first id of the resources (and providers) created on this server. */
	public static long getStartResID() {
		// Throws NumberFormatException when the configured start id is not a number.
		return Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
	}

	/** Whether the id was given out by this server (in an enterprise setup each server has its own range). */
	public static boolean isProviderFromCurrentInstance(long id) {
		long start = getStartResID();
		// Half-open range: with start 5000 and RANGE 1000, ids 5000 to 5999 pass and 6000 does
		// not.
		return id >= start && id < start + EnterpriseUtil.RANGE;
	}

	/** The providers (id -> name). */
	public static Map<Long, String> getAllOAuthProviders() {
		Map<Long, String> providers = new LinkedHashMap<>();
		ResultSet rs = null;
		try {
			// ORDER BY with the LinkedHashMap keeps ids ascending; on error the providers read so
			// far are returned.
			rs = AMConnectionPool.executeQueryStmt("SELECT PROVIDERID, PROVIDERNAME FROM AM_OAUTHPROVIDER ORDER BY PROVIDERID");
			while (rs.next()) {
				providers.put(rs.getLong(1), rs.getString(2));
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: getAllOAuthProviders :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return providers;
	}

	/** The provider with the id, or every provider for -1, with the settings of its grant. */
	public static JSONArray getOAuthProviderDetails(long providerId) {
		JSONArray providers = new JSONArray();
		// The token columns are decrypted in SQL and aliased back to their names so getString
		// finds them; only the id is a bound value.
		String query = "SELECT PROVIDERID, PROVIDERNAME, GRANTTYPE, " + DBQueryUtil.decodeToString("ACCESSTOKEN") + " AS ACCESSTOKEN, ACCESSTOKENEXP, "
				+ DBQueryUtil.decodeToString("REFRESHTOKEN") + " AS REFRESHTOKEN, REQAUTHMETHOD, REQAUTHPARAMS, STATUS FROM AM_OAUTHPROVIDER"
				+ (providerId != -1 ? " WHERE PROVIDERID=?" : "");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			if (providerId != -1) {
				ps.setLong(1, providerId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				JSONObject provider = new JSONObject();
				long id = rs.getLong("PROVIDERID");
				String grantType = rs.getString("GRANTTYPE");
				provider.put("ProviderID", String.valueOf(id));
				provider.put("ProviderName", nvl(rs.getString("PROVIDERNAME")));
				provider.put("GrantType", nvl(grantType));
				provider.put("AccessToken", nvl(rs.getString("ACCESSTOKEN")));
				provider.put("AccessTokenExp", toTimestamp(rs.getObject("ACCESSTOKENEXP")));
				provider.put("RefreshToken", nvl(rs.getString("REFRESHTOKEN")));
				provider.put("ReqAuthMethod", nvl(rs.getString("REQAUTHMETHOD")));
				provider.put("ReqAuthParams", nvl(rs.getString("REQAUTHPARAMS")));
				provider.put("Status", nvl(rs.getString("STATUS")));
				JSONObject grant = getOAuthProviderFormValues(id, grantType);
				// A grant key that is already a provider key is dropped; the provider's own value
				// wins.
				for (String key : grant.keySet()) {
					if (!provider.has(key)) {
						provider.put(key, grant.get(key));
					}
				}
				providers.put(provider);
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: getOAuthProviderDetails(" + providerId + ") :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return providers;
	}

	/** The settings of the provider's grant ("authCode", "clientCred", else resource owner); encrypted columns are decrypted. */
	public static JSONObject getOAuthProviderFormValues(long providerId, String grantType) {
		JSONObject values = new JSONObject();
		String table = grantTable(grantType);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The table name is always one of the three constants of grantTable.
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM " + table + " WHERE PROVIDERID=?");
			ps.setLong(1, providerId);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read; a provider has one grant row.
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Upper-cased so GRANT_KEYS matches whatever case the database reports.
					String column = md.getColumnName(i).toUpperCase();
					if ("PROVIDERID".equals(column)) {
						continue;
					}
					String key = GRANT_KEYS.getOrDefault(column, column);
					int type = md.getColumnType(i);
					// Binary columns hold encrypted values and are read again, decrypted, by one
					// extra query each; a failure there yields "".
					if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB) {
						values.put(key, decodeColumn(table, column, providerId));
					} else {
						values.put(key, nvl(rs.getString(i)));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: getOAuthProviderFormValues(" + providerId + ", " + grantType + ") :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return values;
	}

	private static String decodeColumn(String table, String column, long providerId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.decodeToString(column) + " FROM " + table + " WHERE PROVIDERID=?");
			ps.setLong(1, providerId);
			rs = AMConnectionPool.executeQuery(ps);
			// "" both when no row exists and when the value is null.
			return rs.next() ? nvl(rs.getString(1)) : "";
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: cannot decrypt " + table + "." + column + " :: " + e.getMessage());
			return "";
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * How a request sends the provider's access token: AccessToken, RequestMethod (an Integer:
	 * 1 a header, 2 a POST parameter, REQAUTHMETHOD) and RequestParams (the header or parameter,
	 * REQAUTHPARAMS) and isOAuth (true); empty for an unknown provider.
	 */
	public Properties getOAuthProps(long providerId) {
		// Instance method, unlike the rest of this class.
		Properties props = new Properties();
		JSONArray providers = getOAuthProviderDetails(providerId);
		if (providers.length() > 0) {
			JSONObject provider = providers.getJSONObject(0);
			props.put("AccessToken", provider.getString("AccessToken"));
			// The key is always present: getOAuthProviderDetails stores "" for null.
			String method = provider.getString("ReqAuthMethod").trim();
			// Empty or non-numeric values fall back to 1 (a header); a digit string beyond int
			// range makes Integer.valueOf throw.
			props.put("RequestMethod", method.matches("\\d+") ? Integer.valueOf(method) : Integer.valueOf(1));
			props.put("RequestParams", provider.getString("ReqAuthParams"));
			props.put("isOAuth", Boolean.TRUE);
		}
		return props;
	}

	/**
	 * The providers a delegated admin may use: those of AM_CONFIGTOUSER_MAPPING (type
	 * OAUTH_PROVIDER_CONFIG) the user owns (or may view, with allowDAdminViewAllCredentials),
	 * those of this server mapped to no user and, on a monitor's edit page, those the user's
	 * monitors (or their children) use.
	 */
	public static Vector<Long> getOAuthIDsForDelegatedAdmin(HttpServletRequest request, boolean isMonitorEditPage) {
		LinkedHashSet<Long> ids = new LinkedHashSet<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Vector<String> owned;
			// With view-all on, the user's viewable providers are taken instead of the owned ones.
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")) {
				owned = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), DelegatedUserRoleUtil.OAUTH_PROVIDER_CONFIG);
			} else {
				owned = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, DelegatedUserRoleUtil.OAUTH_PROVIDER_CONFIG);
			}
			for (String id : owned) {
				ids.add(AMSecurityUtil.parseLong(id));
			}
			ps = AMConnectionPool.getPreparedStatement("SELECT PROVIDERID FROM AM_OAUTHPROVIDER WHERE PROVIDERID NOT IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE=?)");
			ps.setInt(1, DelegatedUserRoleUtil.OAUTH_PROVIDER_CONFIG);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// Unmapped providers count only when this server gave out their id.
				if (isProviderFromCurrentInstance(rs.getLong(1))) {
					ids.add(rs.getLong(1));
				}
			}
			// Closed and nulled here so ps and rs can be reused without the finally closing them
			// twice.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			if (isMonitorEditPage) {
				Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForUser(request);
				// An empty id list is skipped, as it would give an empty IN list.
				if (!resIds.isEmpty()) {
					ps = AMConnectionPool.getPreparedStatement("SELECT PROVIDERID FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resIds.size())
							+ " OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID" + DBQueryUtil.getInPreparedStmt(resIds.size()) + ")");
					// The two IN lists take the same ids: with 3 ids, RESOURCEID binds 1 to 3 and
					// PARENTID binds 4 to 6.
					for (int i = 0; i < resIds.size(); i++) {
						ps.setLong(i + 1, AMSecurityUtil.parseLong(resIds.get(i)));
						ps.setLong(resIds.size() + i + 1, AMSecurityUtil.parseLong(resIds.get(i)));
					}
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: getOAuthIDsForDelegatedAdmin :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// The set drops duplicates and keeps order: owned or viewable first, then unmapped, then
		// those used by monitors.
		return new Vector<>(ids);
	}

	/** The provider the resource uses, or -1. */
	public static long getOAuthForResId(long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PROVIDERID FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID=?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			// The first mapping only, if a resource has several.
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: getOAuthForResId(" + resourceId + ") :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	public static void mapOAuthToResource(long providerId, long resourceId) {
		update("INSERT INTO AM_OAUTHTORESOURCEMAPPING (PROVIDERID, RESOURCEID) VALUES (?,?)", providerId, resourceId);
	}

	public static void updateOAuthMapping(long providerId, long resourceId) {
		// Changes nothing when the resource has no mapping row; no row is inserted.
		update("UPDATE AM_OAUTHTORESOURCEMAPPING SET PROVIDERID=? WHERE RESOURCEID=?", providerId, resourceId);
	}

	public static void deleteOAuthMappingtoResource(long resourceId) {
		update("DELETE FROM AM_OAUTHTORESOURCEMAPPING WHERE RESOURCEID=?", resourceId);
	}

	/**
	 * Values bind to placeholders 1..n in order; failures are only logged, so callers get no sign
	 * of them.
	 */
	private static void update(String query, long... values) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < values.length; i++) {
				ps.setLong(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil :: " + query + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** The name=value pairs of a form payload ("a=1&b=2"), URL-decoded. */
	public static Multimap<String, String> getParamsPairs(String payload) {
		Multimap<String, String> params = ArrayListMultimap.create();
		if (payload == null) {
			return params;
		}
		// Empty pairs ("a=1&&b=2") and trailing "&" are skipped.
		for (String pair : payload.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			// Only the first '=' splits: "a=b=c" gives a with value "b=c"; a pair without '=' gets
			// "".
			String name = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			// '+' decodes to a space; a malformed %-escape throws IllegalArgumentException to the
			// caller.
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String nvl(String value) {
		return value != null ? value : "";
	}

	/** ACCESSTOKENEXP as a Timestamp, whether the column holds a timestamp or the time in ms. */
	private static Timestamp toTimestamp(Object value) {
		if (value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof Number) {
			return new Timestamp(((Number) value).longValue());
		}
		try {
			// Null becomes Timestamp(0); a digit string is read as ms.
			return value != null ? new Timestamp(Long.parseLong(value.toString().trim())) : new Timestamp(0);
		} catch (NumberFormatException e) {
			// Otherwise the JDBC timestamp text form is required; any other text throws
			// IllegalArgumentException.
			return Timestamp.valueOf(value.toString().trim());
		}
	}
}
