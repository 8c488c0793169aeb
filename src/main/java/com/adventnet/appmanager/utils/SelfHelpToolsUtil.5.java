package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelfHelpToolsUtil {

	/**
	 * Every method below reads this document, so it must be assigned before any of them runs.
	 * checkDCType and the form methods catch the resulting NullPointerException, but getArguments
	 * passes it to its caller.
	 */
	private static Document urlDebugDoc = null;
	/**
	 * Shared by all callers. It is replaced with a new map each time a credential list is loaded,
	 * so it holds only the list for the most recent credential type.
	 */
	private static HashMap<Long, String> urlCredential = new LinkedHashMap<Long, String>();

	/**
	 * When isType is true, monitorName is already a type name. Otherwise it is a resource id that
	 * must parse as a long. The first MONITOR-TYPE whose Name matches decides the result. An
	 * unknown type, a failed lookup or a missing document all give false.
	 */
	public static Boolean checkDCType(String monitorName, Boolean isType) {
		String typeName = null;
		String query = "select TYPE from AM_ManagedObject where RESOURCEID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (isType) {
			typeName = monitorName;
		} else {
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, Long.parseLong(monitorName));
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					typeName = rs.getString("TYPE");
				}
			} catch (Exception e) {
				AMLog.debug("URL Debug Tool: error in getting type name for monitor: checkDCType: " + e.getMessage());
			}
		}
		try {
			urlDebugDoc.getDocumentElement().normalize();
			NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Node node = typeNodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					if (element.getAttribute("Name").equals(typeName)) {
						if (element.getAttribute("isAPI").equals("true")) {
							return true;
						}
						return false;
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool: error is parsing xml document: checkDCType: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	public static String initilizeUrlDebugFormData(String resourceId, String monitorType, Boolean dcType, Boolean isNew) {
		String formField = null;
		formField = getFormField(resourceId, monitorType, dcType, isNew);
		return formField;
	}

	/**
	 * Returns the attributes of the first ARGUMENTS element under the matching MONITOR-TYPE.
	 * getFormData uses the values as column names. If several types share a Name, later ones
	 * overwrite earlier keys. A matching type with no ARGUMENTS throws to the caller.
	 */
	public static Map<String, String> getArguments(String monitorType) {
		Map<String, String> args = new HashMap<String, String>();
		urlDebugDoc.getDocumentElement().normalize();
		NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
		for (int i = 0; i < typeNodes.getLength(); i++) {
			Node typeNode = typeNodes.item(i);
			if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
				Element typeElement = (Element) typeNode;
				String name = typeElement.getAttribute("Name");
				if (monitorType.equals(name)) {
					NodeList argNodes = typeElement.getElementsByTagName("ARGUMENTS");
					Element argElement = (Element) argNodes.item(0);
					NamedNodeMap nmap = argElement.getAttributes();
					for (int j = 0; j < nmap.getLength(); j++) {
						Node attrNode = nmap.item(j);
						args.put(attrNode.getNodeName(), attrNode.getNodeValue());
					}
				}
			}
		}
		return args;
	}

	/**
	 * argName, argType and idName are parallel arrays, and an index in one must refer to the same
	 * field in the others. data is filled in the order getFormData reads values, which must match
	 * that field order. Any exception is logged and null is returned.
	 */
	public static String getFormField(String resourceId, String monitorType, Boolean dcType, Boolean isNew) {
		NodeList typeNodes = null, argNodes = null;
		Node typeNode = null, argNode = null;
		JSONArray argName = new JSONArray();
		JSONArray argType = new JSONArray();
		JSONArray idName = new JSONArray();
		JSONArray data = new JSONArray();
		JSONArray apiId = new JSONArray();
		JSONObject credentials = new JSONObject();
		List<String> apiName = new ArrayList<String>();
		JSONObject formData = new JSONObject();
		String formField = null;
		String typeName = null;
		String nullString = null;
		try {
			// In this branch a JSON result is built only when the type's ARGUMENTS has Host or
			// Port. If not, nothing is put in formField and the method returns null.
			if (dcType) {
				urlDebugDoc.getDocumentElement().normalize();
				typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
				for (int i = 0; i < typeNodes.getLength(); i++) {
					typeNode = typeNodes.item(i);
					if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
						Element typeElement = (Element) typeNode;
						typeName = typeElement.getAttribute("Name");
						if (monitorType.equals(typeName)) {
							argNodes = typeElement.getElementsByTagName("ARGUMENTS");
							argNode = argNodes.item(0);
							Element argElement = (Element) argNode;
							// Host must be added before Port, because getFormData returns host
							// first and port second for these types.
							if (argElement.hasAttribute("Host") || argElement.hasAttribute("Port")) {
								if (argElement.hasAttribute("Host")) {
									argName.put("hostname*");
									argType.put("input-text");
									idName.put("Host");
								}
								if (argElement.hasAttribute("Port")) {
									argName.put("port*");
									argType.put("input-text");
									idName.put("Port");
								}
								if (argElement.hasAttribute("SSL")) {
									argName.put("ssl");
									argType.put("input-checkbox");
									idName.put("ssl");
								}
								if (argElement.hasAttribute("CredType")) {
									argName.put("credential");
									argType.put("amcredential");
									idName.put("credname");
									CredentialManagerUtil credUtil = new CredentialManagerUtil();
									JSONArray credDetails = credUtil.getCredentialsOfType(argElement.getAttribute("CredType"));
									// The shared map is replaced rather than cleared, so
									// credentials from an earlier type do not leak into this form.
									urlCredential = new HashMap<>();
									for (int j = 0; j < credDetails.length(); j++) {
										JSONObject obj = (JSONObject) credDetails.get(j);
										urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
									}
									credentials = new JSONObject(getCredentialNames());
								} else if (argElement.hasAttribute("Username") && argElement.hasAttribute("Password")) {
									argName.put("username");
									argType.put("input-text");
									idName.put("Username");
									argName.put("password");
									argType.put("input-password");
									idName.put("Password");
								}
								if (!isNew) {
									data = getFormData(resourceId, dcType);
								}
								// Fills apiId as a side effect. apiNames may begin with the
								// AllowCustomAPI entry, which has no apiId, so the two lists can
								// be offset by one.
								apiName = getAPIDisplayNamesAndId(monitorType, apiId);
								// pad data so every form field has a value
								while (data.length() < argName.length()) {
									data.put(nullString);
								}
								formData.put("argName", argName);
								formData.put("argType", argType);
								formData.put("idName", idName);
								formData.put("data", data);
								formData.put("apiNames", apiName);
								formData.put("apiId", apiId);
								formData.put("credential", credentials);
								formField = formData.toString();
								return formField;
							}
						}
					}
				}
			} else if (monitorType.equals("UrlMonitor") && resourceId.equals("#") || "UrlMonitor".equalsIgnoreCase(getMonitorType(resourceId))) {
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("argType", argType);
				formData.put("idName", idName);
				formData.put("apiNames", apiName);
				formData.put("data", data);
				formField = formData.toString();
			} else if (monitorType.equals("RESTAPIMonitor") && resourceId.equals("#") || "RESTAPIMonitor".equalsIgnoreCase(getMonitorType(resourceId))) {
				idName.put("RESTAPIURL");
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("idName", idName);
				formData.put("data", data);
				formData.put("formDivId", "RestAPINewPageDIV");
				formData.put("oauthDetails", getOAUTHNamesAndIDs());
				formData.put("webtokenDetails", getWebTokenNamesAndIDs());
				formData.put("oauthKey", "restapioauthlist");
				formData.put("webtokenKey","restapiwebtokenlist");
				formData.put("helpcardid","restapihelpcard");
				CredentialManagerUtil credUtil = new CredentialManagerUtil();
				JSONArray credDetails = credUtil.getCredentialsOfType("RESTAPIMonitor");
				urlCredential = new HashMap<>();
				for (int j = 0; j < credDetails.length(); j++) {
					JSONObject obj = (JSONObject) credDetails.get(j);
					urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
				}
				// Sent as the raw id-to-name map, unlike the other branches, which send the result
				// of getCredentialNames.
				formData.put("credDetails", urlCredential);
				formData.put("credKey", "restapicredlist");
				formField = formData.toString();
			} else {
				String type = null;
				// A saved monitor uses its stored type rather than the type passed in. If the
				// lookup returns null, type.equals throws and the form result is null.
				if (isNew) {
					type = monitorType;
				} else {
					type = getMonitorType(resourceId);
				}
				urlDebugDoc.getDocumentElement().normalize();
				typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
				for (int i = 0; i < typeNodes.getLength(); i++) {
					typeNode = typeNodes.item(i);
					if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
						Element typeElement = (Element) typeNode;
						typeName = typeElement.getAttribute("Name");
						if (type.equals(typeName)) {
							argNodes = typeElement.getElementsByTagName("ARGUMENTS");
							argNode = argNodes.item(0);
							Element argElement = (Element) argNode;
							if (argElement.hasAttribute("URL")) {
								argName.put("urlAddress*");
								argType.put("textarea-null");
								idName.put("UrlAddress");
							}
							if (argElement.hasAttribute("CredType")) {
								argName.put("credential");
								argType.put("amcredential");
								idName.put("credname");
								CredentialManagerUtil credUtil = new CredentialManagerUtil();
								JSONArray credDetails = credUtil.getCredentialsOfType(argElement.getAttribute("CredType"));
								urlCredential = new HashMap<>();
								for (int j = 0; j < credDetails.length(); j++) {
									JSONObject obj = (JSONObject) credDetails.get(j);
									urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
								}
								credentials = new JSONObject(getCredentialNames());
							} else if (argElement.hasAttribute("Username") && argElement.hasAttribute("Password")) {
								argName.put("username");
								argType.put("input-text");
								idName.put("Username");
								argName.put("password");
								argType.put("input-password");
								idName.put("Password");
							}
						}
					}
				}
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("argType", argType);
				formData.put("idName", idName);
				formData.put("data", data);
				formData.put("apiNames", apiName);
				formData.put("apiId", apiId);
				formData.put("credential", credentials);
				formField = formData.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: Error in getting form data: " + e);
		}
		return formField;
	}

	/**
	 * Returns values in the order the form fields are built. Types with Host or Port give [host,
	 * port]. UrlMonitor gives eleven values. Other types give [url]. An unknown resource gives an
	 * empty array.
	 */
	public static JSONArray getFormData(String resourceId, Boolean dcType) {
		String query = "select RESOURCETYPEID,RESOURCEID,TYPE from AM_ManagedResourceType,AM_ManagedObject where AM_ManagedObject.RESOURCEID = ? AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
		String hostName = null, port = null, typeName = null, tableName = "AM_ARGS_";
		String URL = null, hostorip = null;
		int portaddress = -1;
		ResultSet rs1 = null, rs2 = null;
		JSONArray formData = new JSONArray();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceId));
			rs1 = AMConnectionPool.executeQuery(ps);
			if (rs1.next()) {
				int typeId = rs1.getInt("RESOURCETYPEID");
				int monitorId = rs1.getInt("RESOURCEID");
				typeName = rs1.getString("TYPE");
				Map<String, String> args = getArguments(typeName);
				// For these types the arguments map a logical name to a column name in the
				// per-type table. They are not values themselves.
				if (dcType) {
					hostName = args.get("Host");
					port = args.get("Port");
				} else {
					URL = args.get("URL");
				}
				// The per-type table is AM_ARGS_ followed by the type id, so type id 12 gives
				// AM_ARGS_12.
				tableName = tableName + typeId;
				// Column names from the XML are wrapped in this character to quote them as
				// identifiers.
				String chartoappend = DBQueryUtil.getSpecialCharToAppend();
				if (dcType) {
					query = "Select " + chartoappend + hostName + chartoappend + ", " + chartoappend + port + chartoappend + " from " + tableName + " where RESOURCEID = " + monitorId;
					rs2 = AMConnectionPool.executeQueryStmt(query);
					if (rs2.next()) {
						hostorip = rs2.getString(1);
						portaddress = rs2.getInt(2);
					}
					// When no row is found, portaddress keeps its starting value and the form
					// shows "-1". A null column reads as 0.
					port = String.valueOf(portaddress);
					formData.put(hostorip);
					formData.put(port);
				} else if (typeName.equalsIgnoreCase("UrlMonitor")) {
					query = "Select URL,TIMEOUT,METHOD,QUERYSTRING,HEADERS,PAYLOADTYPE,SSLVERSION,USERID,CMVALUE,CREDENTIALDETAILS,CLIENTCERTNAME from AM_URL where URLID = ?";
					AMConnectionPool.closePreparedStatement(ps);
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, monitorId);
					rs2 = AMConnectionPool.executeQuery(ps);
					if (rs2.next()) {
						// URL here holds the column name taken from the XML URL attribute, and the
						// value is read by that name.
						formData.put(rs2.getString(URL));
						formData.put(rs2.getInt("TIMEOUT"));
						formData.put(rs2.getString("METHOD"));
						// PAYLOADTYPE is placed before QUERYSTRING and HEADERS, which is not the
						// SELECT order. The form relies on this put order.
						formData.put(rs2.getString("PAYLOADTYPE"));
						formData.put(rs2.getString("QUERYSTRING"));
						formData.put(rs2.getString("HEADERS"));
						formData.put(rs2.getString("SSLVERSION"));
						formData.put(rs2.getString("CMVALUE"));
						formData.put(rs2.getString("CLIENTCERTNAME"));
						// Throws if CMVALUE is null or not numeric. Because it happens after the
						// earlier puts, the array is returned partly filled.
						long cmvalue = Long.parseLong(rs2.getString("CMVALUE"));
						// The username comes from the credential manager only when a credential id
						// is set and the details are marked "cm". Otherwise the stored USERID is
						// used.
						if (cmvalue > 0 && rs2.getString("CREDENTIALDETAILS").equals("cm")) {
							Properties credDetails = getCredentialDetails(cmvalue);
							formData.put(credDetails.getProperty("username"));
						} else {
							formData.put(rs2.getString("USERID"));
						}
						formData.put(rs2.getString("CREDENTIALDETAILS"));
					}
				} else {
					query = "select " + chartoappend + URL + chartoappend + " from " + tableName + " where RESOURCEID = " + monitorId;
					rs2 = AMConnectionPool.executeQueryStmt(query);
					if (rs2.next()) {
						URL = rs2.getString(1);
					}
					formData.put(URL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting monitor data: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
			AMConnectionPool.closeResultSet(rs2);
		}
		return formData;
	}

	public static String getMonitorType(String resourceId) {
		String typeName = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("Select TYPE from AM_ManagedObject where RESOURCEID = ?");
			ps.setLong(1, Long.parseLong(resourceId));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				typeName = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error in getting typeName for monitor " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return typeName;
	}

	/**
	 * Only the first MONITOR-TYPE with a matching Name is read. Display names are localized
	 * through FormatUtil, but apiId gets the raw key, so the two can differ in text.
	 */
	public static List<String> getAPIDisplayNamesAndId(String monitorType, JSONArray apiId) {
		List<String> apiName = new ArrayList<String>();
		NodeList argNodes = null;
		Node argNode = null;
		String api = null;
		try {
			urlDebugDoc.getDocumentElement().normalize();
			NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Node typeNode = typeNodes.item(i);
				if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
					Element typeElement = (Element) typeNode;
					if (monitorType.equals(typeElement.getAttribute("Name"))) {
						argNodes = typeElement.getElementsByTagName("ARGUMENTS");
						argNode = argNodes.item(0);
						Element argElement = (Element) argNode;
						// The AllowCustomAPI value is added to the names with no matching id,
						// which shifts apiName one place ahead of apiId.
						if (argElement.hasAttribute("AllowCustomAPI")) {
							api = argElement.getAttribute("AllowCustomAPI");
							apiName.add(api);
						}
						argNodes = typeElement.getElementsByTagName("API");
						for (int j = 0; j < argNodes.getLength(); j++) {
							argNode = argNodes.item(j);
							argElement = (Element) argNode;
							if (argElement.hasAttribute("DisplayName")) {
								api = argElement.getAttribute("DisplayName");
								apiName.add(FormatUtil.getString(api));
								apiId.put(api);
							}
						}
						return apiName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting API Display names: " + e.getMessage());
		}
		return apiName;
	}

}
