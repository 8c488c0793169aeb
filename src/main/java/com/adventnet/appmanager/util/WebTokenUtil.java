package com.adventnet.appmanager.util;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.jayway.jsonpath.JsonPath;

/**
 * The web tokens (AM_WEB_TOKEN_DETAILS, one row a token: TOKENID, TOKENNAME, the request that gets
 * the token, how to read it from the response, the token itself, REFRESHINTERVAL, LASTUPDATEDTIME)
 * and the monitors that send them (AM_WEB_TOKEN_RESOURCE_MAPPER: TOKENID, RESOURCEID). A token is
 * given as a JSON object of its columns, the encrypted ones decrypted.
 */
public class WebTokenUtil {

	/**
	 * Table name concatenated into every statement below. Values are bound, except in the mapper
	 * statements, which take numbers only.
	 */
	private static final String TABLE = "AM_WEB_TOKEN_DETAILS";

	/** The tokens: "ALL", or "SPECIFIC" with the token id. */
	public JSONArray getWebTokenList(String type, long... tokenId) {
		JSONArray tokens = new JSONArray();
		// Filters only for "SPECIFIC" with at least one id, and then only by the first id.
		// "SPECIFIC" with no id lists every token.
		boolean specific = "SPECIFIC".equalsIgnoreCase(type) && tokenId.length > 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM " + TABLE + (specific ? " WHERE TOKENID=?" : " ORDER BY TOKENID"));
			if (specific) {
				ps.setLong(1, tokenId[0]);
			}
			rs = AMConnectionPool.executeQuery(ps);
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JSONObject token = new JSONObject();
				// The id is read before the columns because each encrypted column needs a query of
				// its own by TOKENID.
				long id = rs.getLong("TOKENID");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String column = md.getColumnName(i).toUpperCase();
					// Binary columns hold encrypted values. They are read decrypted by a second
					// query, and an unreadable one gives "".
					if (isBinary(md.getColumnType(i))) {
						token.put(column, decodeColumn(column, id));
					} else {
						String value = rs.getString(i);
						// SQL NULL becomes "", so every column of the table is a key of each token
						// object.
						token.put(column, value != null ? value : "");
					}
				}
				tokens.put(token);
			}
		} catch (Exception e) {
			// On a failure the tokens read up to that row are still returned, and the error is
			// only logged at debug level.
			AMLog.debug("WebTokenUtil :: getWebTokenList(" + type + ") :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tokens;
	}

	private static boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	/**
	 * The column name comes from the result set metadata, so it always names a column of TABLE.
	 */
	private static String decodeColumn(String column, long tokenId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.decodeToString(column) + " FROM " + TABLE + " WHERE TOKENID=?");
			ps.setLong(1, tokenId);
			rs = AMConnectionPool.executeQuery(ps);
			// "" both when the row is gone and when the decrypted value is NULL.
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: cannot decrypt " + column + " :: " + e.getMessage());
			return "";
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Stores a token got again (action UpdateWebToken): WEBTOKEN (encrypted when its column is)
	 * and LASTUPDATEDTIME of the token TOKENID.
	 * @return whether the row was updated
	 */
	public boolean insertWebTokenData(Map<String, String> values) {
		// TOKENID must be present and numeric. This parse is outside the try blocks, so a bad
		// value throws NumberFormatException to the caller.
		long tokenId = Long.parseLong(values.get("TOKENID"));
		boolean encrypted = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Only the column type of WEBTOKEN is wanted here. The metadata is there even when no
			// row matches, so no row is read.
			ps = AMConnectionPool.getPreparedStatement("SELECT WEBTOKEN FROM " + TABLE + " WHERE TOKENID=?");
			ps.setLong(1, tokenId);
			rs = AMConnectionPool.executeQuery(ps);
			encrypted = isBinary(rs.getMetaData().getColumnType(1));
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: insertWebTokenData :: " + e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Already closed in the finally above, so the finally below must not be handed the same
		// statement.
		ps = null;
		try {
			// When WEBTOKEN is a binary column, the placeholder is wrapped so the database encodes
			// the bound text on write.
			ps = AMConnectionPool.getPreparedStatement("UPDATE " + TABLE + " SET WEBTOKEN=" + (encrypted ? DBQueryUtil.encode("?") : "?") + ", LASTUPDATEDTIME=? WHERE TOKENID=?");
			ps.setString(1, values.getOrDefault("WEBTOKEN", ""));
			// LASTUPDATEDTIME defaults to now in ms. A non-numeric value ends in the catch below
			// and returns false.
			ps.setLong(2, Long.parseLong(values.getOrDefault("LASTUPDATEDTIME", String.valueOf(System.currentTimeMillis()))));
			ps.setLong(3, tokenId);
			// False also when no row has this TOKENID.
			return ps.executeUpdate() > 0;
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: insertWebTokenData(" + tokenId + ") :: " + e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** The name of the token; "" for an unknown token. */
	public static String getWebTokenName(long tokenId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT TOKENNAME FROM " + TABLE + " WHERE TOKENID=?");
			ps.setLong(1, tokenId);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: getWebTokenName(" + tokenId + ") :: " + e.getMessage());
			return "";
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** The token the monitor sends, or -1. */
	public static long getWebTokenIDForResourceID(long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT TOKENID FROM AM_WEB_TOKEN_RESOURCE_MAPPER WHERE RESOURCEID=?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			// A monitor with several mapped tokens gives only the first row returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: getWebTokenIDForResourceID(" + resourceId + ") :: " + e.getMessage());
			return -1;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * On the admin server, queues the token's values (action: e.g. UpdateWebToken) for the managed
	 * servers (serverIds: "all" or ids) as a sync task; task 1 add, 2 update, 3 delete, as for credentials.
	 */
	public static void syncWebToken(HashMap<String, String> values, String action, int task, String serverIds) {
		// Only the admin server queues sync tasks. Elsewhere this does nothing.
		if (!EnterpriseUtil.isAdminServer()) {
			return;
		}
		// The caller's map is copied, so the action and apicallfrom keys are not added to it.
		HashMap<String, String> params = new HashMap<>(values);
		params.put("action", action);
		params.put("apicallfrom", "admin");
		// The managed servers' web-token endpoint is not in the tree; the path follows the credential sync's.
		MASSyncUtil.addTasktoSync(params, "/AppManager/xml/webtoken", serverIds, "POST", 2, task);
	}

	/** Maps the token to the monitor; with addToSyncFile the insert is also queued for the other servers. */
	public static void mapWebTokenToResource(long tokenId, long resourceId, Boolean addToSyncFile) {
		// update executes one plain statement text and also queues that same text, so the ids are
		// written into it. Being longs, they carry only digits and a sign.
		update("INSERT INTO AM_WEB_TOKEN_RESOURCE_MAPPER (TOKENID, RESOURCEID) VALUES (" + tokenId + "," + resourceId + ")", addToSyncFile);
	}

	/** Removes the mapping of the token (every token for -1) to the monitor. */
	public static void deleteTokenResourceMapping(long tokenId, long resourceId, Boolean addToSyncFile) {
		// tokenId -1 drops the TOKENID condition and removes every token mapping of the monitor.
		update("DELETE FROM AM_WEB_TOKEN_RESOURCE_MAPPER WHERE RESOURCEID=" + resourceId + (tokenId != -1 ? " AND TOKENID=" + tokenId : ""), addToSyncFile);
	}

	private static void update(String query, Boolean addToSyncFile) {
		try {
			AMConnectionPool.executeUpdateStmt(query);
			// A null flag counts as false. A statement that failed is never queued, since the
			// exception skips this step.
			if (Boolean.TRUE.equals(addToSyncFile)) {
				EnterpriseUtil.addUpdateQueryToFile(query);
			}
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: " + query + " :: " + e.getMessage());
		}
	}

	/**
	 * The values of a JSON response picked by a schema: one "NAME::JSONPath" entry a line
	 * (e.g. "WEBTOKEN::$.access_token"); a path that matches nothing gives no entry.
	 */
	public static HashMap<String, String> parseJSON(String json, String schema) {
		HashMap<String, String> values = new HashMap<>();
		// The response is parsed once and every path reads the same document. This is outside the
		// try, so invalid JSON throws to the caller.
		Object document = com.jayway.jsonpath.Configuration.defaultConfiguration().jsonProvider().parse(json);
		// Entries split at "\n" or "\r\n".
		for (String entry : schema.split("\\r?\\n")) {
			int sep = entry.indexOf("::");
			// Lines without "::" or with nothing before it (sep 0) are skipped.
			if (sep <= 0) {
				continue;
			}
			String name = entry.substring(0, sep).trim();
			String path = entry.substring(sep + 2).trim();
			try {
				// A bare path gets "$." in front, so "access_token" reads as "$.access_token".
				Object value = JsonPath.read(document, path.startsWith("$") ? path : "$." + path);
				// A path matching nothing throws and is caught below. A JSON null gives no entry,
				// and other non-string values are stored as their String.valueOf text.
				if (value != null) {
					values.put(name, String.valueOf(value));
				}
			} catch (Exception e) {
				AMLog.debug("WebTokenUtil :: parseJSON :: no value at " + path + " : " + e.getMessage());
			}
		}
		return values;
	}

	/** The text at the XPath in an XML response; "" when there is none. */
	public static String parseXMLResponse(String xml, String xpath) {
		try {
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			// XPath string evaluation gives "" when no node matches, so "" means either no match
			// or a parse failure.
			return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
		} catch (Exception e) {
			AMLog.debug("WebTokenUtil :: parseXMLResponse :: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The tokens a delegated admin may use: those of AM_CONFIGTOUSER_MAPPING (type
	 * WEB_TOKEN_CONFIG) the user owns (or may view, with allowDAdminViewAllCredentials), those of
	 * this server mapped to no user and, on a monitor's edit page, those the user's monitors (or
	 * their children) send.
	 */
	public static Vector<Long> getWebTokenIDsForDelegatedAdmin(HttpServletRequest request, boolean isMonitorEditPage) {
		// Keeps the order ids were first added and drops ids found by more than one of the three
		// lookups.
		LinkedHashSet<Long> ids = new LinkedHashSet<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Vector<String> owned;
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")) {
				owned = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request), DelegatedUserRoleUtil.WEB_TOKEN_CONFIG);
			} else {
				owned = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request, DelegatedUserRoleUtil.WEB_TOKEN_CONFIG);
			}
			for (String id : owned) {
				ids.add(AMSecurityUtil.parseLong(id));
			}
			// Tokens no user is mapped to, kept below only when they belong to this server.
			ps = AMConnectionPool.getPreparedStatement("SELECT TOKENID FROM " + TABLE + " WHERE TOKENID NOT IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE=?)");
			ps.setInt(1, DelegatedUserRoleUtil.WEB_TOKEN_CONFIG);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				if (OAuthProviderUtil.isProviderFromCurrentInstance(rs.getLong(1))) {
					ids.add(rs.getLong(1));
				}
			}
			// Closed and nulled here so the variables can take the next query and the finally does
			// not close these twice.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			if (isMonitorEditPage) {
				Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForUser(request);
				// No monitors means no query, since an IN list of zero placeholders would not be
				// valid SQL.
				if (!resIds.isEmpty()) {
					ps = AMConnectionPool.getPreparedStatement("SELECT TOKENID FROM AM_WEB_TOKEN_RESOURCE_MAPPER WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resIds.size())
							+ " OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID" + DBQueryUtil.getInPreparedStmt(resIds.size()) + ")");
					// Each id is bound twice, once per IN list. For 3 ids: positions 1 to 3, then
					// 4 to 6.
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
			// On a failure the ids gathered so far are still returned.
			AMLog.debug("WebTokenUtil :: getWebTokenIDsForDelegatedAdmin :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return new Vector<>(ids);
	}
}
