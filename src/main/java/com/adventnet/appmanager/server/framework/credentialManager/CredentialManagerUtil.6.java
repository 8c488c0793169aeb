package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.htmlparser.util.Translate;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialManagerUtil {

    private static AMSecurityUtil.AMFolders sshkey_folder = AMSecurityUtil.AMFolders.APM_WORKING_FOLDER;

    /**
     * Generate the SNMP properties for the given credential ID
     *
     * @param request
     * @param credIDValue
     * @return Properties
     */
    public Properties getSnmpProps(HttpServletRequest request, String credIDValue) {
        String credID = "";
        Properties snmpProperties = new Properties();
        credID = credIDValue == null ? request.getParameter("cmSNMPValue") : credIDValue;
        long credentialID = new Long(credID);
        Properties credentialSelectedProperties = rowNameVsValue(credentialID);
        // Without a request the port is 161. A missing or empty snmpPort also falls back to 161.
        String snmpPort = request != null ? request.getParameter("snmpPort") : "161";
        snmpProperties.putAll(credentialSelectedProperties);
        snmpProperties.setProperty("SNMPPORT", ((snmpPort != null) && (!snmpPort.equals(""))) ? snmpPort : "161");
        // A community string means V1V2. Otherwise a security level means V3. With neither,
        // SNMPVERSION is left unset.
        if (credentialSelectedProperties.getProperty("snmpCommunityString") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V1V2");
            snmpProperties.setProperty("SNMPCOMMUNITY", credentialSelectedProperties.getProperty("snmpCommunityString"));
        }
        else if (credentialSelectedProperties.getProperty("snmpSecurityLevel") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V3");
            String snmpSecurityLevel = credentialSelectedProperties.getProperty("snmpSecurityLevel");
            snmpProperties.setProperty("securityLevel", snmpSecurityLevel);
            String snmpUserName = credentialSelectedProperties.getProperty("snmpUserName");
            String snmpContextName = credentialSelectedProperties.getProperty("snmpContextName");

            snmpProperties.setProperty("SNMPUserName", snmpUserName);
            snmpProperties.setProperty("contextName", snmpContextName);

            // Both AUTHNOPRIV and AUTHPRIV need auth settings; the protocol defaults to MD5.
            if (snmpSecurityLevel.equalsIgnoreCase("AUTHNOPRIV") || snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV")) {
                String authProto = credentialSelectedProperties.getProperty("snmpAuthProtocol");
                String authProtocol = "MD5";
                if (authProto != null) {
                    authProtocol = authProto;
                }
                snmpProperties.setProperty("authProtocol", authProtocol);
                String authPwd = credentialSelectedProperties.getProperty("snmpAuthPassword");
                snmpProperties.setProperty("authPassword", authPwd);
            }
            // Only AUTHPRIV adds privacy settings. The protocol defaults to DES, and AES or
            // AES_128 are both stored as AES_128.
            if (snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV")) {
                String privPwd = (credentialSelectedProperties.getProperty("snmpPrivPassword"));
                snmpProperties.setProperty("privPassword", privPwd);

                String privProtocolFromForm = (credentialSelectedProperties.getProperty("snmpPrivProtocol"));
                String privProtocol = "DES";
                if (privProtocolFromForm != null) {
                    if (privProtocolFromForm.equalsIgnoreCase("AES") || privProtocolFromForm.equalsIgnoreCase("AES_128")) {
                        privProtocol = "AES_128";
                    } else {
                        privProtocol = privProtocolFromForm;
                    }
                }
                snmpProperties.setProperty("privProtocol", privProtocol);
            }
        }
        return snmpProperties;
    }

    /**
     * Given a resourceID this will return the credentialID for the resource
     *
     * @param resourceID
     * @return
     */
    public long getCredentialIDForResourceID(String resourceID) {
        // Stays -1 when no mapping exists or the query fails. With several mappings, the last row
        // read wins.
        long credentialID = -1;
        ResultSet rs = null;
        try {
            long resourceIDInLong = new Long(resourceID).longValue();
            String queryToExecute = "select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceIDInLong;
            rs = AMConnectionPool.executeQueryStmt(queryToExecute);
            while (rs.next()) {
                credentialID = rs.getLong("CREDENTIALID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credentialID;
    }

    /**
     * Decrypts srcFile and re-encrypts its content into destFile under the APM working folder.
     * Returns false on any failure.
     */
    public boolean copyFile(String srcFile, String destFile) {
        try {
            String fileContent = FileEncryptUtil.decryptFile(srcFile);
            FileEncryptUtil.encryptFile(fileContent, destFile, sshkey_folder);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType) {
        return this.getJSONArrayToAdd(request, credType, true);
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted) {
        return this.getJSONArrayToAdd(request, credType, isPasswordEncrypted, null);
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted, String credName) {
        boolean checkModifyPasswordFromReq = "true".equals(request.getParameter("checkModifiyPassword"));
        String credIdParam = request.getParameter("credentialID");
        // A missing or blank credentialID means a new credential (-1).
        long credIdArg = (credIdParam != null && !credIdParam.trim().isEmpty()) ? Long.parseLong(credIdParam.trim()) : -1;
		return getJSONArrayToAdd(request, credType, isPasswordEncrypted, credName, credIdArg, checkModifyPasswordFromReq, request.getParameter("modifiedPassRow"));
	}
	/**
	 * Fills the form rows for credType from the request. Row order matters: a checkbox row's
	 * argsToShow only affects rows that come after it, because toHideList and toShowList are
	 * filled while iterating.
	 */
	public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted, String credName, long credentialIDArg, Boolean checkModifyPassword, String modifiedPassRow) {

		JSONArray jsonArrayForType = new JSONArray();
		Boolean isFromOPM = isFromOPM(request);

		Set<String> encryptedFields = isFromOPM ? CREDENTIAL_TYPE_TO_ENCRYPTED_FIELDS_MAP.get(credType) : null;
		try {
			jsonArrayForType = getCredentialAsJSONArrayByType(credType);
			ArrayList<String> toHideList = new ArrayList<String>();
			ArrayList<String> toShowList = new ArrayList<String>();
			Properties credProps = new Properties();
			ArrayList<String> modifiedPasswordArr = new ArrayList<>();
			String credentialID = String.valueOf(credentialIDArg);
			// When checkModifyPassword is null, edit mode is inferred from a credential ID above
			// -1.
			boolean checkModifiyPassword = checkModifyPassword != null ? checkModifyPassword : credentialIDArg > -1;
			if (checkModifiyPassword && credentialIDArg > -1) {
				credProps = rowNameVsValue(credentialIDArg);
				String modifiedRows = modifiedPassRow == null ? "" : modifiedPassRow;
				// modifiedPassRow is a comma list of the password row names the user changed. A
				// missing value splits to [""], so no row matches and every password comes from
				// the stored properties.
				modifiedPasswordArr = new ArrayList<>(Arrays.asList(modifiedRows.split(",")));
			}
			for (int i = 0; i < jsonArrayForType.length(); i++) {

				JSONObject jsonObject = jsonArrayForType.getJSONObject(i);
				// The private key row is stored through insertOrUpdateSSHKey, and the key ID
				// returned replaces the row value. The credential ID is -1 for a new credential.
				if (jsonObject.has("sshKeyID")) {
					long sshKeyID = insertOrUpdateSSHKey(request, Long.parseLong(credentialID), isFromOPM);
					jsonObject.put("sshKeyID", sshKeyID);
				} else {
					String rowType = jsonObject.getString("rowType");
					boolean encryptPassword = false;
					if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						if (toHideList.contains(rowName)) {
							jsonObject.put("display", "display:none");
						}
						if (toShowList.contains(rowName)) {
							jsonObject.put("display", "display:table-row");
						}

						String valueToShowFromRequest = "";

						// On edit, a password row not listed in modifiedPassRow keeps the stored
						// value from rowNameVsValue. encryptPassword then sends it through
						// encryptString below, even when isPasswordEncrypted is true.
						if ("password".equalsIgnoreCase(rowType) && checkModifiyPassword && !modifiedPasswordArr.contains(rowName)) {
							valueToShowFromRequest = credProps.getProperty(rowName);
							encryptPassword = true;
						} else {
							valueToShowFromRequest = request.getParameter(rowName);
							// Only for OPM requests: fields listed for this type in
							// CREDENTIAL_TYPE_TO_ENCRYPTED_FIELDS_MAP arrive encrypted and are
							// decrypted here. Blank values are left alone.
							if (valueToShowFromRequest != null && !valueToShowFromRequest.isBlank() && encryptedFields != null && encryptedFields.contains(rowName)) {
								valueToShowFromRequest = decryptValuesfromOPM(valueToShowFromRequest);
							}
						}
						if (valueToShowFromRequest != null) {
							// Turns the escaped quote, apostrophe, backtick and angle brackets
							// back into literal characters before any encryption.
							valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
						}
						// Encrypts a password here only when the caller says the request value is
						// plain, or when the value came from stored properties. A missing or empty
						// password becomes "" and is not encrypted.
						if ("password".equalsIgnoreCase(rowType) && (!isPasswordEncrypted || encryptPassword)) {
                            if (valueToShowFromRequest != null && !valueToShowFromRequest.isEmpty()) {
                                valueToShowFromRequest = encryptString(valueToShowFromRequest);
                            } else {
                                valueToShowFromRequest = "";
                            }
                        }
						// textarea values are always blanked here.
						if ("textarea".equalsIgnoreCase(rowType)) {
							valueToShowFromRequest = "";
						}

						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest.trim() : "";
						String hiddenValue = request.getParameter("hidden_" + rowName);
						// hidden_<rowName>=decoded marks a value that is unescaped once more and
						// then encrypted. Any other value has its remaining HTML entities decoded
						// with Translate.decode.
						if (hiddenValue != null && hiddenValue.equalsIgnoreCase("decoded")) {
							if (valueToShowFromRequest != null) {
								valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
							}
                            valueToShowFromRequest = encryptString(valueToShowFromRequest);
						} else {
							valueToShowFromRequest = Translate.decode(valueToShowFromRequest);
						}
						// A row hidden by an earlier unchecked checkbox is always saved empty,
						// whatever the request sent.
						if (toHideList.contains(rowName)) {
							valueToShowFromRequest = "";
						}
						jsonObject.put("valueToShow", valueToShowFromRequest);
					}
					if ("radio".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest : "";
						jsonObject.put("radioSelected", valueToShowFromRequest);
					}
					if ("dropdown".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest : "";
						jsonObject.put("dropDownSelected", valueToShowFromRequest);
					}
					if ("checkbox".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						if (valueToShowFromRequest != null) {
							try {
								String checkBoxName = jsonObject.getString("checkBoxName");
								if (checkBoxName != null && checkBoxName.equalsIgnoreCase("sshPKAuth")) {
									// For sshPKAuth only "on" counts as checked. Other checkboxes
									// count any value except "off".
									valueToShowFromRequest = valueToShowFromRequest.equalsIgnoreCase("on") ? "checked" : "";
								} else {
									valueToShowFromRequest = valueToShowFromRequest != null && !"off".equals(valueToShowFromRequest) ? "checked" : "";
								}
							} catch (Exception ex) {
								valueToShowFromRequest = valueToShowFromRequest != null && !"off".equals(valueToShowFromRequest) ? "checked" : "";
								AMLog.debug("Exception while fetching checkBoxName from jsonObject " + ex);
							}
						} else {
							valueToShowFromRequest = "";
						}
						jsonObject.put("checked", valueToShowFromRequest);
						String argsToShow = jsonObject.getString("argsToShow");
						jsonObject.getString("argsToHide");
						if (!argsToShow.equalsIgnoreCase("")) {
							String[] toShowStrings = argsToShow.split(",");
							// argsToShow is a comma list of row names. An unchecked box hides and
							// blanks those rows; a checked box forces them visible.
							if (!valueToShowFromRequest.equalsIgnoreCase("checked")) {
								for (int k = 0; k < toShowStrings.length; k++) {
									toHideList.add(toShowStrings[k].trim());
								}

							} else {
								for (int k = 0; k < toShowStrings.length; k++) {
									toShowList.add(toShowStrings[k].trim());
								}
							}

						}
					}
				}
			}
			return jsonArrayForType;
		} catch (Exception ex) {

			AMLog.debug("CredentialManagerUtil :: getJSONArrayToAdd() :: Exception while preparing credential payload for type '" + credType + "': " + ex.getMessage());
			// Any failure aborts the whole payload and is rethrown unchecked.
			throw new RuntimeException(ex);
        }
    }

	/**
	 * Decrypts an OPM-sent value with AES-CBC, using the plugin auth token EAR key. Throws when
	 * the key is missing or the result is null, so it never returns null.
	 */
	private String decryptValuesfromOPM(String encryptedValue) throws Exception {
		String earKey = PluginUtil.getEARKeyForAuthToken();
		if (earKey == null) {
			AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: EARKey is null. PLUGIN_AUTHTOKEN_EARKEY may be missing or unreadable in DBPOLL.");
			throw new Exception("EARKey for OPM credential decryption is not available. PLUGIN_AUTHTOKEN_EARKEY may be missing or unreadable in DBPOLL.");
		}
		try {
			String decryptedValue = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), encryptedValue);
			if (decryptedValue == null) {
				AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: AES_CBC decryption returned null. Encrypted value may be corrupt or key mismatch.");
				throw new Exception("OPM credential decryption returned null value");
			}
			return decryptedValue;
		} catch (Exception e) {
			AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: Exception during decryption: " + e.getMessage());
			throw new Exception("Error while decrypting OPM credential value: " + e.getMessage(), e);
		}
	}

    /**
     * Returns an SSH key ID: the existing ID when the credential exists, otherwise a newly
     * inserted one. Returns 0 when the key is missing or one character long, after deleting the
     * credential's key, and also on any error. An OPM key is decrypted and then URL-decoded first.
     */
    private static long insertOrUpdateSSHKey(HttpServletRequest request, long credentialID, Boolean isFromOPM) {
        try {
            String privateKey = request.getParameter("description");
            if (isFromOPM) {
                privateKey = getInstance().decryptValuesfromOPM(privateKey);
                privateKey = URLDecoder.decode(privateKey, StandardCharsets.UTF_8);
            }
            if (privateKey != null && privateKey.length() > 1) {
                privateKey = privateKey.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
                long sshKeyId = 0;
                boolean exists = AMConnectionPool.executeQueryStmt("SELECT CREDENTIALID FROM CREDENTIALMANAGER WHERE CREDENTIALID=" + credentialID).next();
                // -1 marks a new credential. An existing credential reuses its key ID, and a new
                // key row is inserted only when it has none (0).
                if (credentialID != -1L && exists) {
                    sshKeyId = SSHKeyHandlerUtil.getSSHKeyIdFromCredentialManager(credentialID);
                    if (sshKeyId == 0) {
                        sshKeyId = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(privateKey);
                    }
                    SSHKeyHandlerUtil.updateSSHKey(sshKeyId, privateKey);
                    return sshKeyId;
                } else {
                    sshKeyId = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(privateKey);
                    return sshKeyId;
                }
            } else {
                SSHKeyHandlerUtil.deleteSSHkeyForCredentialManager(credentialID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean addCredentialTasktoSync(HashMap parameters, String task) {
        return addCredentialTasktoSync(parameters, task, "all");
    }

    /**
     * OPM credentials are not synced and count as success. Returns true in every path, including
     * failures. add, update and delete map to tasks 1, 2 and 3; any other task keeps 0 and an
     * empty URL.
     */
    public static boolean addCredentialTasktoSync(HashMap parameters, String task, String serverIDS) {
        String apiurl = "";
        int taskInt = 0;
        String method = "POST";
        CredentialManagerUtil cmUtil = new CredentialManagerUtil();
        try {
            String credId = String.valueOf(parameters.get("credentialID"));
            Properties prop = getInstance().getDetailsForACredential(credId);
            if (Boolean.parseBoolean(prop.getProperty("isFromOPM", "false"))) {
                AMLog.debug("Skipping sync to managed servers for OPM credential: " + credId);
                prop.remove("isFromOPM");
                return true;
            }
            if (task.equalsIgnoreCase("add")) {
                taskInt = 1;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("update")) {
                taskInt = 2;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("delete")) {
                taskInt = 3;
                apiurl = "/AppManager/xml/credential";
                parameters.put("TO_DELETE", "true");
            }
            // The sync payload carries the type under "type" rather than "credentialType".
            if (parameters.containsKey("credentialType")) {
                parameters.put("type", (String) parameters.get("credentialType"));
                parameters.remove("credentialType");
            }
            String credentialName = prop.getProperty("credentialName").trim();
            parameters.put("credentialName", credentialName);
            parameters.put("apicallfrom", "admin");
            Long credentialID = new Long(parameters.get("credentialID").toString()).longValue();
            parameters.putAll(cmUtil.rowNameVsValue(credentialID, true));
            // For SSH key auth, the private key is encrypted into "description" and appended to
            // encryptedRows. With no prior list this gives ",description". The raw privateKey is
            // removed before queuing.
            if ("SSH".equals(parameters.get("type")) && "on".equals(parameters.get("sshPKAuth"))) {
                parameters.put("description", encryptString(String.valueOf(parameters.get("privateKey"))));
                parameters.put("encryptedRows", parameters.getOrDefault("encryptedRows","") + ",description");
            }
            parameters.remove("privateKey");
            parameters.remove("credentialDetails");
            MASSyncUtil.addTasktoSync(parameters, apiurl, serverIDS, method, 2, taskInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * null becomes the bare NULL keyword. Single quotes are doubled, e.g. it's becomes 'it''s'.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + StrUtil.findReplace(value, "'", "''") + "'";
    }

    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException ne) {
            return false;
        }
    }

    /**
     * Writes the credential's username, password and prompt to the script host mapped to
     * resourceID and returns its hostname, or "" when there is no mapping. Prompt defaults to "$".
     */
    private String updateScriptHostDetailsAndGetHostname(Properties p, int resourceID, String credType) {
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String prompt = p.getProperty("prompt");
        if (prompt == null) {
            prompt = "$";
        }
        String hostname = "";
        PreparedStatement ps = null;
        try {
            ResultSet rs = null;
            String hostid = "-1";
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT sm.HOSTID,sd.HOSTNAME FROM AM_SCRIPTHOSTDETAILS sd, AM_SCRIPTHOST_MAPPER sm WHERE sd.ID=sm.HOSTID and sm.SCRIPTID=" + resourceID);
                if (rs.next()) {
                    hostid = rs.getString("HOSTID");
                    hostname = rs.getString("HOSTNAME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            password = StrUtil.findReplace(password, "'", "''");
            String updateQuery = "";
            if (p.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=?, MODE='SSH_KEY' where ID=?");
                // The literal query passed to addUpdateQueryToFile repeats the update without the
                // password column.
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + ", MODE='SSH_KEY' where ID=" + Integer.parseInt(hostid);
            } else if ("SSH".equalsIgnoreCase(credType)) {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=?, MODE='SSH', SSHKEYID=0 where ID=?");
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + ", MODE='SSH', SSHKEYID=0 where ID=" + Integer.parseInt(hostid);
            } else {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=? where ID=?");
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + " where ID=" + Integer.parseInt(hostid);
            }
            ps.setString(1, username);
            ps.setString(2, password);
            ps.setString(3, Translate.decode(prompt));
            // With no mapping, hostid stays "-1", so the update targets ID -1.
            ps.setInt(4, Integer.parseInt(hostid));
            AMConnectionPool.executeUpdateStmt(ps);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return hostname;
    }
}
