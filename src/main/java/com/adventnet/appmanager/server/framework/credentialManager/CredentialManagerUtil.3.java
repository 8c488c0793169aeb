package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class CredentialManagerUtil {
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

	/**
	 * Deletes a credential together with its details and its resource and
	 * discovery mappings.
	 */
	public boolean deleteCredential(long credentialID, String callFrom) {
		// Get the details of the full Record as Property object.
		Properties prop = getDetailsForACredential(Long.toString(credentialID));
		String credentialType = prop.getProperty("credentialType");
		String credentialName = prop.getProperty("credentialName");
		if ("ssh".equalsIgnoreCase(credentialType)) {
			// The SSH key is removed first, even if a later delete fails.
			SSHKeyHandlerUtil.deleteSSHkey(credentialID);
		}
		// Prepare delete queries
		String deleteQueryForCredentialToResourceMapping = "delete from CREDENTIALTORESOURCEMAPPING where CREDENTIALID="
				+ credentialID;
		String queryToDeleteFromCredentialDetails = "delete from CREDENTIALDETAILS where CREDENTIALID=" + credentialID;
		String queryToDeleteFromCredentialManager = "delete from CREDENTIALMANAGER where CREDENTIALID=" + credentialID;
		String deleteQueryForDiscoveryToCredentialTable = "delete from DISCOVERYTOCREDENTIALMAPPING where CREDENTIALID="
				+ credentialID;
		String credType = getCredentialTypeFromCredentialID(String.valueOf(credentialID));
		// Monitor-specific cleanup runs before the rows are deleted. It runs whether or not the
		// deletes below succeed.
		if ("UrlMonitor".equalsIgnoreCase(credType)) {
			removeCredFromUrlMon(credentialID, null);
		} else if ("SAP".equalsIgnoreCase(credType)) {
			removeCredFromSAPMonitors(credentialID, null);
		} else if ("RBM".equalsIgnoreCase(credType)) {
			removeCredFromRBMMonitors(credentialID, null);
		}

		// Each delete runs only if the one before it succeeded, in this order: CREDENTIALMANAGER,
		// CREDENTIALDETAILS, resource mapping, discovery mapping. The first failure skips the rest
		// and makes status false.
		boolean status = executeDeleteQuery(queryToDeleteFromCredentialManager)
				? executeDeleteQuery(queryToDeleteFromCredentialDetails)
						? executeDeleteQuery(deleteQueryForCredentialToResourceMapping)
								? executeDeleteQuery(deleteQueryForDiscoveryToCredentialTable) : false
						: false
				: false;

		getCredentialList();
		if (status) {
			AuditUtil auditUtil = new AuditUtil();
			String auditmsg = "am.auditlog.message.credentialmanager.delete";
			// An empty callFrom keeps the base message. "AdminServer" adds ".fromadmin", and any
			// other value, null included, adds ".usingapi".
			if (!"".equals(callFrom))
				auditmsg = auditmsg
						+ ("AdminServer".equals(callFrom) ? ".fromadmin"
								: ".usingapi");
			auditUtil.addChangestoAudit(284, credentialID, auditmsg,
					new String[] { credentialName, credentialType, String.valueOf(credentialID) },
					System.currentTimeMillis());
			AMLog.debug("CredentialManagerAction :: deleteCredential : Going to delete credential from DB : "
					+ credentialID);
			// The cast keeps only the low 32 bits of the ID.
			DelegatedUserRoleUtil.deleteEntryFromConfigUserTable((int) credentialID, 4);
		}

		return status;
	}

	/**
	 * Returns true only when the update raised no exception. Any failure is logged with the query
	 * and reported as false.
	 */
	public boolean executeDeleteQuery(String query) {
		ResultSet rs = null;
		try {
			AMConnectionPool.executeUpdateStmt(query);
			return true;
		} catch (Exception ex) {
			AMLog.debug("Problem while executing delete query : " + query);
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

	/**
	 * Method to update a credential details for a set of resources.
	 */
	public boolean updateACredential(HttpServletRequest request, HashMap credentialToUpdateAsMap) {
		String credentialID = (String) credentialToUpdateAsMap.get("credentialID");
		// A missing or non-numeric ID throws here, before the name or the details are touched.
		long credID = new Long(credentialID);
		String credentialType = (String) credentialToUpdateAsMap.get("credentialType");
		updateCredentialName(credentialToUpdateAsMap);
		// Store the updated credential values.
		if (addToCredentialDetails(credID, credentialToUpdateAsMap, true)) {
			// Get the resourceIDs associated to the credential
			ArrayList resourceIDList = getResourceIdsAssociatedToCredential(credID);
			if (resourceIDList.size() > 0) {
				updateResourceIDsAsPerCredentials(request, resourceIDList, credID, credentialType);
			}
			String credentialName = (String) credentialToUpdateAsMap.getOrDefault("credentialName", "");
			AuditUtil auditUtil = new AuditUtil();
			String auditMsg = "am.auditlog.message.credentialmanager.update";
			// Without the operationdonefrom key, the base audit message is used.
			if (credentialToUpdateAsMap.containsKey("operationdonefrom"))
				auditMsg = auditMsg + ("AdminServer"
						.equals((String) credentialToUpdateAsMap.get("operationdonefrom")) ? ".fromadmin" : ".usingapi");
			auditUtil.addChangestoAudit(285, credID, auditMsg,
					new String[] { credentialName, credentialType, credentialID }, System.currentTimeMillis());
		}
		// true is returned whether or not the details were stored.
		return true;
	}

	/**
	 * Changes the name only when a non-blank name is given. The NAME <> ? clause makes an
	 * unchanged name a no-op. Errors are printed and swallowed, so the caller's update goes on.
	 */
	private void updateCredentialName(HashMap credentialToUpdateAsMap) {
		PreparedStatement ps = null;
		try {
			int credentialid = Integer.parseInt((String) credentialToUpdateAsMap.get("credentialID"));
			String name = (String) credentialToUpdateAsMap.getOrDefault("credentialName", "");
			if (name == null || "".equals(name.trim()))
				return;
			ps = AMConnectionPool.getPreparedStatement(
					"update CREDENTIALMANAGER set NAME = ? where CREDENTIALID = ? and NAME <> ?");
			ps.setString(1, name);
			ps.setInt(2, credentialid);
			ps.setString(3, name);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Keeps only the given IDs that belong to Siebel Enterprise Server monitors whose mode column
	 * equals the upper-cased type. Null or empty input gives an empty list. On an error, the IDs
	 * collected so far are returned.
	 */
	public List<String> getListOfSiebelResourceIDs(String monitorList, String type) {
		List<String> resourceIDs = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (monitorList == null || monitorList.isEmpty()) {
			return resourceIDs;
		}
		try {
			monitorList = AMSecurityUtil.getLongArrayasString(monitorList);
			String[] monitorArr = monitorList.split(",");
			if (!StringUtils.isBlank(monitorList)) {
				String typeID = Constants.getTypeId("SiebelEnterpriseServer");
				String tableName = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + typeID);
				String query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject JOIN "
						+ tableName + " on AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID where " + tableName
						+ "." + DBQueryUtil.escapeDBColumn("mode") + " = ? and AM_ManagedObject.RESOURCEID "
						+ DBQueryUtil.getInPreparedStmt(monitorArr.length);
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, type.toUpperCase());
				for (int i = 0; i < monitorArr.length; i++) {
					// Parameter 1 is the mode, so the IDs start at index 2. Three IDs fill
					// parameters 2, 3 and 4.
					ps.setLong((i + 2), Long.parseLong(monitorArr[i]));
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					resourceIDs.add(String.valueOf(rs.getLong("RESOURCEID")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"getListOfSiebelResourceIDs | Error in getting resourceIDs of iebel monitors::" + monitorList);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIDs;
	}

	/**
	 * Method is used to update resourceIDs for the credentialType specified.
	 */
	public boolean updateResourceIDsAsPerCredentials(HttpServletRequest request, ArrayList resourceIDList,
			long credentialID, String credType) {
		// Sends the update to type-specific handlers. Server types, UrlMonitor, OracleVM, SAP and
		// RBM return early. Every other type is handled per resource in the loop.
		try {
			AMLog.debug("Update credential called for Type: " + credType + "credentialID:" + credentialID
					+ " No.Of Monitors:" + resourceIDList.size());
			Properties credProps = getPropertiesFromCMSelected(credentialID + "");

			// Get list of existing Arguments for the selected monitor.
			ArrayList args = NewMonitorUtil.getArgsforConfMon(credType);
			Properties deviceProps;
			String dcClassName = "";
			// The check below is a substring match on this comma list. "ssh", "snmp" and even an
			// empty type count as server types and take the server branch.
			String serverCredTypes = "telnet,ssh,snmp v1v2,snmp v3,wmi,powershell";
			String wmiCredMonitors = "activedirectory, iis-server, msdynamicsax, microsoft dynamics crm, windows cluster";
			String sshCredMonitors = "kvm, ceph storage, istio, kubernetes, openshift";
			String telnetCredMonitors = "ceph storage, kvm";
			String snmpCredMonitors = "oracle tuxedo";

			// SNMP constants are merged into the credential properties before the server update
			// reads them.
			if (credType.toLowerCase().indexOf("snmp") != -1) {
				// Update Credential Constant values.
				Properties snmpProps = getSnmpProps(request, credentialID + "");
				credProps.putAll(snmpProps);
			} else if (credType.equalsIgnoreCase("SSH")
					&& (credProps.getOrDefault("sshPKAuth", "false")).equals("true")) {
				// Associate Credential with resources if SSH Has Key based Authentication.
				associateSSHCredentialwithResource(credentialID, resourceIDList);
			} else if (credType.equalsIgnoreCase("SSH"))
			{
				// Username/password based SSH: drop any key mapping of the resources.
				deleteSSHKeyAndMapping(resourceIDList);
			}
			// This type is not in the server list and does not return here. After the connections
			// are closed and the arguments updated, it still runs the per-resource loop below.
			if ("VMWare ESX/ESXi".equalsIgnoreCase(credType)) {
				VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
				sessionMgr.closeExistingVMWareConnections();
				updateArgsValueofHAI_Virtualization(credProps, resourceIDList, credentialID, credType);
			}
			if (serverCredTypes.indexOf(credType.toLowerCase()) >= 0) {
				updateCredentialsForServers(credProps, resourceIDList, credentialID, credType);
				if ("wmi".equalsIgnoreCase(credType)
						|| "ssh".equalsIgnoreCase(credType)) {
					updateCredentialsForSiebel(credProps, resourceIDList, credentialID, credType);
					updateCredentialsForAppMonitors(resourceIDList, "wmi"
							.equalsIgnoreCase(credType) ? wmiCredMonitors : sshCredMonitors, credProps);
				} else if ("telnet".equalsIgnoreCase(credType)
						|| "snmp v1v2".equalsIgnoreCase(credType)
						|| "snmp v3".equalsIgnoreCase(credType)) {
					updateCredentialsForAppMonitors(resourceIDList, "telnet"
							.equalsIgnoreCase(credType) ? telnetCredMonitors : snmpCredMonitors, credProps);
				}
				return true; // Return from Here. No need to execute the below
				// statments if its a server monitor.
			} else if ("UrlMonitor".equalsIgnoreCase(credType)) {
				UpdateCredsForUrlMonitor(credentialID, resourceIDList);
				return true;
			} else if ("OracleVM".equalsIgnoreCase(credType)) {
				UpdateCredsForOVM_MG(credProps, resourceIDList, credentialID, credType);
				return true;
			} else if ("SAP".equalsIgnoreCase(credType)) {
				UpdateCredsForSAPMonitors(credentialID, resourceIDList);
				return true;
			} else if ("RBM".equalsIgnoreCase(credType)) {
				updateCredsForRBMMonitor(credentialID, resourceIDList);
				return true;
			}
			// An exception for one resource returns false at once, and the remaining resources are
			// not updated.
			for (int i = 0; i < resourceIDList.size(); i++) {
				// Get the ResourceID from the List.
				boolean queryMonitor = false;
				int resID = getResID(resourceIDList, i);
				String type = DBUtil.getResourceType(String.valueOf(resID));
				if (type.equals("QueryMonitor")) {
					queryMonitor = true;
				}
				try {
					// Pre-configured monitor types take the new data-collection path. All other
					// types only get their arguments table updated.
					if (preConfMap.containsKey(credType)) // For PreConf
					// Monitors.
					{
						// Pass and Invoke DC by populating all the set of
						// Property Values.
						credProps.setProperty("updateOnlyCredentials", "true");
						// credProps is one object shared by every resource in the loop. Values put
						// into it for one resource, such as id, name or device properties, stay
						// for later resources unless they are overwritten.
						if (getTypeFromResourceID(resID).toLowerCase().indexOf("snmp") != -1) {
							dcClassName = "com.adventnet.appmanager.cam.CAMDataCollectionController";
							// Update Credential Constant values.
							Properties snmpProps = getSnmpProps(request, credentialID + "");
							credProps.putAll(snmpProps);
							// For SNMP by passing varibale "type" and "port" we
							// can update credentials.
							credProps.setProperty("name", getResourceNameFromResourceID(resID + ""));
							credProps.setProperty("resourceType", "SNMP:161");
							credProps.setProperty("id", resID + "");
						}
						else {
							dcClassName = (String) populateClassMap().get(credType);
							deviceProps = getGeneralPropsForResource(resID);
							credProps.setProperty("id", resID + "");
							credProps.putAll(deviceProps);
							// Update New DataCollection
							int pollInterval = Integer
									.parseInt(credProps.getProperty("pollinterval", "5"));
							// Values below 60 are taken as minutes and values of 60 or more as
							// seconds. For example, the default 5 becomes 300, while 120 stays
							// 120.
							pollInterval = pollInterval < 60 ? pollInterval * 60 : pollInterval;// Converting
							// minutes
							// to
							// seconds
							credProps.setProperty("pollinterval", pollInterval + "");
							scheduleDataCollectionAsPerType(dcClassName, credProps, resID);
						}
						// For QueryMonitor, Username, SecretKey needs to be
						// updated.
						if (queryMonitor) {
							updateArgumentsforResource(request, args, resID, credType, credProps);
						}
					} else {
						// Update Arguments Table with set of properties getting
						// from
						// CredentialManager Table
						updateArgumentsforResource(request, args, resID, credType, credProps);
					}
				} catch (Exception ex) {
					AMLog.fatal("Performing update for monitor type " + credType
							+ ".Error while updating for resourceID " + resID + ".");
					ex.printStackTrace();
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception outside the loop is printed and still reported as true.
		return true;
	}

	/**
	 * Writes the credential only to the Siebel monitors among the resources whose mode matches
	 * credType. The credential type not in use is stored as "nocm..." with the value -1.
	 */
	private void updateCredentialsForSiebel(Properties credProps, ArrayList resourceIDList, long credentialID,
			String credType) {
		PreparedStatement ps = null;
		try {
			String resIDs = StringUtils.join(resourceIDList, ',');
			String typeID = Constants.getTypeId("SiebelEnterpriseServer");
			String tableName = "AM_ARGS_" + typeID;

			List<String> siebelList = getListOfSiebelResourceIDs(resIDs, credType);

			boolean isSSHKey = false;
			if (siebelList.size() > 0) {

				int paramsCount = 1;

				// These IDs are inlined into the IN clause. They are numeric strings built from
				// getLong in getListOfSiebelResourceIDs.
				String siebelResIDStr = StringUtils.join(siebelList, ',');
				String username = credProps.getProperty("username", "");
				String password = credProps.getProperty("password", "");
				String prompt = credProps.getProperty("prompt", "");
				String sshPKAuth = credProps.getProperty("sshPKAuth", "false");
				String passphrase = credProps.getProperty("passphrase", "");

				String wmiCM = "nocmWMI";
				String sshCM = "nocmSSH";
				String cmWMIvalue = "-1";
				String cmSSHvalue = "-1";

				if ("wmi".equalsIgnoreCase(credType)) {
					wmiCM = "cmWMI";
					cmWMIvalue = String.valueOf(credentialID);
				} else if (credType.toLowerCase().indexOf("ssh") != -1) {
					sshCM = "cmSSH";
					cmSSHvalue = String.valueOf(credentialID);
				}

				StringBuilder updateQuery = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("userName")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("password")).append("=")
						.append(DBQueryUtil.encode("?")).append(", ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("passphrase")).append("=")
						.append(DBQueryUtil.encode("?")).append(", ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("prompt")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("WMICredentialDetails")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("cmWMIValue")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("SSHCredentialDetails")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("cmSSHValue")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("sshPKAuth")).append("=? ");
				updateQuery.append(" WHERE RESOURCEID in (").append(siebelResIDStr).append(")");
				
				ps = AMConnectionPool.getPreparedStatement(updateQuery.toString());
				
				// Parameter order must match the SET order built above, from userName through
				// sshPKAuth.
				ps.setString(1, username);
				ps.setString(2, password);
				ps.setString(3, passphrase);
				ps.setString(4, prompt);
				ps.setString(5, wmiCM);
				ps.setString(6, cmWMIvalue);
				ps.setString(7, sshCM);
				ps.setString(8, cmSSHvalue);
				ps.setString(9, sshPKAuth);

				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception ex) {
			AMLog.debug("Error occured while update Siebel Credentials: "
					+ (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Writes one credential to HostDetails for every resource. SNMP and SSH types also write to
	 * AM_HOSTINFO. File/directory and script monitors that use credential manager resolve their
	 * host name through their own details.
	 */
	private boolean updateCredentialsForServers(Properties credProps, ArrayList resourceIDList, long credentialID,
			String credType) {
		try {
			HashMap fdUsingCMList = getFileDirAndScriptMonListUsingCMs(resourceIDList, credentialID);
			String username = credProps.getProperty("username", "");
			String password = credProps.getProperty("password", "");
			String prompt = credProps.getProperty("prompt", "");
			String snmpUserName = "";
			String snmpContextName = "";
			String snmpSecurityLevel = "";
			String snmpAuthProtocol = "";
			String snmpAuthPassword = "";
			String snmpPrivProtocol = "";
			String snmpPrivPassword = "";
			String snmpcommunity = "";
			String snmpVersion = credProps.getProperty("SNMPVERSION", "V1V2");
			// V3 fills the user-based fields and leaves community empty. Any other version fills
			// only the community.
			if (snmpVersion.equalsIgnoreCase("v3")) {
				snmpUserName = credProps.getProperty("SNMPUserName", "");
				snmpContextName = credProps.getProperty("contextName", "");
				snmpSecurityLevel = credProps.getProperty("securityLevel", "");
				snmpAuthProtocol = credProps.getProperty("authProtocol", "");
				snmpAuthPassword = credProps.getProperty("authPassword", "");
				snmpPrivProtocol = credProps.getProperty("privProtocol", "");
				snmpPrivPassword = credProps.getProperty("privPassword", "");
			} else {
				snmpcommunity = credProps.getProperty("SNMPCOMMUNITY", "");
			}
			// Key-based SSH stores the marker "keyBasedAuth" in SNMPCOMMUNITY in place of a
			// community.
			if (credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true"))
			{ snmpcommunity = "keyBasedAuth";}
			Properties credentialDetails = getDetailsForACredential(credentialID + "");
			String credentialName = credentialDetails.getProperty("credentialName", "");
			// update for host details
			String updateHostDetails = "Update HostDetails set "
					+ "USERNAME" + " = ? ,"
					+ "PASSWORD" + " = " + DBQueryUtil.encode("?") + " ,"
					+ "PROMPT" + "=? " + " where RESOURCENAME = ?";
			// update for ams community and snmp detils
			String updateHostInfo = "Update AM_HOSTINFO set "
					+ "SNMPCOMMUNITY" + "=" + DBQueryUtil.encode("?") + ","
					+ "USERNAME" + "=?,"
					+ "CONTEXTNAME" + "=?,"
					+ "SECURITYLEVEL" + "=?,"
					+ "AUTHPROTOCOL" + "=?,"
					+ "AUTHPASSWORD" + "=" + DBQueryUtil.encodetoBytes("?")
					+ "," + "PRIVPROTOCOL" + "=?,"
					+ "PRIVPASSWORD" + "=" + DBQueryUtil.encodetoBytes("?")
					+ " where " + "RESOURCEID" + "=?";
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(updateHostDetails);
			PreparedStatement ps2 = AMConnectionPool.getPreparedStatement(updateHostInfo);
			int count = 0;
			for (int i = 0; i < resourceIDList.size(); i++) {
				try {
					count++;
					int resID = getResID(resourceIDList, i);
					String name = "";
					if (fdUsingCMList.containsKey("" + resID))// file and
					// directory or
					// script
					// monitors
					// using cms
					{
						// Update the credentials in old file and get related
						// hostname
						// as well.
						name = updateScriptHostDetailsAndGetHostname(credProps, resID, credType);
					} else {
						name = getResourceNameFromResourceID(resID + "");
					}
					// With key-based SSH the passphrase is stored as the password. If no
					// passphrase is set, the password stays.
					if(credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
						password = credProps.getProperty("passphrase", password);
					}
					ps1.setString(1, username);
					ps1.setString(2, password);
					ps1.setString(3, prompt);
					ps1.setString(4, name);
					ps1.addBatch();

					// Quotes are doubled so that the values stay SQL string literals.
					EnterpriseUtil.addUpdateQueryToFile(("update HostDetails set " + "USERNAME"
							+ " = '" + StringUtils.replace(username, "'", "''") + "' ," + "PROMPT" + "='"
							+ StringUtils.replace(prompt, "'", "''") + "' where " + "RESOURCENAME" + " = '"
							+ StringUtils.replace(name, "'", "''") + "'"));

					// The batch is flushed every 1000 resources. count goes up before any work in
					// the iteration, so an iteration that throws still counts toward the 1000.
					if (count % 1000 == 0) {
						ps1.executeBatch();
						ps1.clearBatch();
					}

					if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) {
						ps2.setString(1, snmpcommunity);
						ps2.setString(2, snmpUserName);
						ps2.setString(3, snmpContextName);
						ps2.setString(4, snmpSecurityLevel);
						ps2.setString(5, snmpAuthProtocol);
						ps2.setBytes(6, snmpAuthPassword.getBytes());
						ps2.setString(7, snmpPrivProtocol);
						ps2.setBytes(8, snmpPrivPassword.getBytes());
						ps2.setInt(9, resID);
						ps2.addBatch();
						if (count % 1000 == 0) {
							ps2.executeBatch();
							ps2.clearBatch();
						}
						String tempUpdateDetails = updateHostDetails.replace("?", resID + "");
						EnterpriseUtil.addUpdateQueryToFile(tempUpdateDetails);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Flushes what is left after the last full thousand. With 2500 resources the loop
			// flushes at 1000 and 2000, and the last 500 go here. With an exact multiple, or an
			// empty list, nothing runs here.
			if (count % 1000 != 0) {
				ps1.executeBatch();
				if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) ps2.executeBatch();
			}
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
}
