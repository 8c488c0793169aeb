/*
 * Runs configured power actions (start, stop, restart) on virtual machines and reports the outcome
 * by mail. It also counts virtualization monitor groups for category views. An action id is
 * resolved through getActionDetails into a selection type, a target resource, a power-type code
 * and a name. collectVirtualServers and collectVServerDetails then walk AM_PARENTCHILDMAPPER
 * through getAllChildsinTree to build a map from host resource id to {login credentials, VM map}.
 * triggerVMAction dispatches on the power-type code to the matching host-type branch and collects
 * a per-VM status and message. buildHtmlResult renders those results into an HTML template, which
 * sendEMail mails after expanding $-tags.
 */
package com.adventnet.appmanager.vserver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.appmanager.vservers.hyperv.HyperVExecuteActionUtil;
import com.calvodex.appmanager.vservers.kvm.KVMUtil;
import com.calvodex.appmanager.vservers.kvm.VirshCommands;
import com.calvodex.appmanager.xen.xenserver.operation.XenServerVMOperations;
import com.calvodex.eum.oraclevm.datacollector.OracleVMConnectionHandler;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.me.apm.server.audit.AuditUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.IntStream;

import org.joor.Reflect;
import org.w3c.dom.Element;

/**
 * Holds only static members; the Integer code constants below are always compared by value,
 * through intValue in triggerVMAction and through toString in buildHtmlResult and
 * collectAssociatedVms.
 */
public class VMUtil {

	private static final String VIRTUAL_MACHINE = "VirtualMachine";
	/**
	 * Power-type codes read from the POWERTYPE alias of AM_ACTIONPROFILE.TYPE, slot 3 of
	 * getActionDetails. Apart from the two NUTANIX codes, each host family owns one hundreds block
	 * with start, stop and restart as 1, 2 and 3. triggerVMAction picks the branch by code, and
	 * buildHtmlResult maps each code to a start, stop or restart label. This block is passed to
	 * VMWareUtil.takeAction.
	 */
	public static final Integer START = 101;
	public static final Integer STOP = 102;
	public static final Integer RESTART = 103;

	/**
	 * These codes go unchanged, together with the collected host map, to
	 * HyperVExecuteActionUtil.takeAction.
	 */
	public static final Integer HYPERSTART = 201;
	public static final Integer HYPERSTOP = 202;
	public static final Integer HYPERRESTART = 203;

	/**
	 * triggerVMAction translates these codes into XenServerVMOperations STOP_VM or RESTART_VM. 801
	 * reaches the final else branch and so becomes START_VM.
	 */
	public static final Integer XENSTART = 801;
	public static final Integer XENSTOP = 802;
	public static final Integer XENRESTART = 803;

	/**
	 * Each code selects both the request path (of the OVM_VM_* shape) and the success and failure
	 * message keys. STOP and RESTART share the already-stopped failure text.
	 */
	public static final Integer OVMSTART = 601;
	public static final Integer OVMSTOP = 602;
	public static final Integer OVMRESTART = 603;

	/**
	 * Each code selects the command string handed to VirshCommands.getCommandForMutipleVMs (its
	 * start, shutdown or reboot form) and the action word used when parsing the output.
	 */
	public static final Integer KVMSTART = 701;
	public static final Integer KVMSTOP = 702;
	public static final Integer KVMRESTART = 703;

	/**
	 * These two codes sit outside the hundreds blocks and have no restart counterpart, so the
	 * restart label in buildHtmlResult never applies to them. They choose the ON or OFF state sent
	 * through the reflective changeVMState call.
	 */
	public static final Integer NUTANIXVMSTART_ACTION = 26;
	public static final Integer NUTANIXVMSTOP_ACTION = 27;

	/**
	 * Attribute id under which a VM's power state is stored. updateVmPowerInDb writes the same
	 * number, 7613, as a literal key.
	 */
	public static final int VM_POWER_ATTRIBID = 7613;

	/**
	 * These strings are compared with equals against AM_ManagedObject.TYPE and passed as
	 * vServerType to collectVServerDetails, which maps each host type to its VM type. They must
	 * match the stored TYPE text exactly, including case.
	 */
	public static final String ESX_RESOURCETYPE = "VMWare ESX/ESXi";
	/**
	 * TYPE of monitor-group nodes. getAllChildsinTree adds this same text as an extra IN value and
	 * recurses into rows of that type instead of returning them.
	 */
	public static final String MONITOR_GROUP_TYPE = "HAI";
	public static final String HYPERV_VIRTUAL_MACHINE = "HyperVVirtualMachine";
	public static final String HYPERV_SERVER = "Hyper-V-Server";
	public static final String XENSERVER_RESOURCETYPE = "XenServerHost";
	public static final String XENSERVER_VIRTUAL_MACHINE = "XenServerVM";
	public static final String KVM_RESOURCETYPE = "KVM";
	public static final String KVM_VIRTUAL_MACHINE = "KVMVirtualMachine";
	public static final String NUTANIX_RESOURCETYPE = "Nutanix";
	public static final String NUTANIX_VIRTUAL_MACHINE = "NutanixVirtualMachine";
	/**
	 * State words for the reflective changeVMState call. triggerVMAction repeats the literals "ON"
	 * and "OFF" rather than referring to these constants.
	 */
	public static final String NUTANIX_VM_START = "ON";
	public static final String NUTANIX_VM_STOP = "OFF";
	/**
	 * Request path shapes for the OVM actions. triggerVMAction passes the same literal strings,
	 * still holding <VmID>, to getResponseForVMAction together with the VM id.
	 */
	public static final String OVM_VM_START = "/Vm/<VmID>/start";
	public static final String OVM_VM_STOP = "/Vm/<VmID>/stop";
	public static final String OVM_VM_RESTART = "/Vm/<VmID>/restart";
	public static final int RHV_MIN_TIMEOUT = 180;
	public static final String[] OVMVM_FILTER_ARGS = { "VIRTUALMACHINE_NAME" };

	/**
	 * Virtualization monitor-group kinds. Each ties a GROUPTYPE number from AM_HOLISTICAPPLICATION
	 * to a display name and an icon path. The display name is the map key in
	 * getVMGroupDetailsForCategoryView and the lookup key for getGroupByName, so changing a
	 * constant's name text affects both.
	 */
	public static enum VIRGroup {

		VCenter(3, "VCenter", "/images/icon_vcenter.gif"),
		HorizonView(4, "VMware Horizon View", "/images/icon_monitor_vmwareview.gif"),
		OVM(5, "Oracle VM Manager", "/images/monitors/icon_ovm_manager.svg"),
		CitrixPool(1013, "Citrix Pool", "/images/monitors/Citrix.svg"),
		RHV(1014, "RHV Manager", "/images/monitors/rhevM.svg"),
		HyperVCluster(1020, "Hyper-V Cluster", "/images/monitors/icon_hyper_vhost.svg");

		/**
		 * Set once by the constructor and only read afterwards, through the getters.
		 */
		private int groupType;

		private String name;

		private String imgPath;

		public int getGroupType() {
			return groupType;
		}

		public String getName() {
			return name;
		}

		public String getImgPath() {
			return imgPath;
		}

		private VIRGroup(int groupType, String name, String imgPath) {
			this.groupType = groupType;
			this.name = name;
			this.imgPath = imgPath;
		}

		/**
		 * Matches on the display name, not on the enum constant name, and is case-sensitive. For
		 * example "RHV Manager" returns RHV, while "RHV" returns null; a null argument also
		 * returns null.
		 */
		public static VIRGroup getGroupByName(String name) {
			if (name != null) {
				for (VIRGroup obj : VIRGroup.values()) {
					if (name.equals(obj.name)) {
						return obj;
					}
				}
			}
			return null;
		}

		/**
		 * Linear scan of the six constants: returns true for 3, 4, 5, 1013, 1014 or 1020 and false
		 * for any other value.
		 */
		public static boolean isVirtualizationMG(int groupType) {
			for (VIRGroup obj : VIRGroup.values()) {
				if (groupType == obj.getGroupType()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Flattens the full group map into positional rows of six strings. fetchOnlyAdded is false
	 * here, so zero-count groups are kept. Indexes 0, 1, 4 and 5 hold the group display name,
	 * index 2 the count and index 3 the icon path. Row order follows HashMap key order and is
	 * unspecified.
	 */
	public static ArrayList getVMGroupsForShowAllMonitorsView(int userID) {
		ArrayList listOfVMGroups = new ArrayList();
		Map<String, Hashtable> allVmGroups = VMUtil.getVMGroupDetailsForCategoryView(false, userID);
		for (String groupName : allVmGroups.keySet()) {
			ArrayList<String> vmGroupsInfo = new ArrayList<String>();
			vmGroupsInfo.add(groupName);
			vmGroupsInfo.add(groupName);
			// The count was already stored as a String. A group absent from the counts query shows
			// "0".
			vmGroupsInfo.add(String.valueOf(allVmGroups.get(groupName).get("count")));
			vmGroupsInfo.add(allVmGroups.get(groupName).get("img").toString());
			vmGroupsInfo.add(groupName);
			vmGroupsInfo.add(groupName);
			listOfVMGroups.add(vmGroupsInfo);
		}
		return listOfVMGroups;
	}

	/**
	 * Counts groups per type in one query, then walks every VIRGroup so that types with no rows
	 * still appear, unless fetchOnlyAdded is true. The result maps display name to a Hashtable
	 * with displayname, img and count. Example: counts {3=2, 1014=1} with fetchOnlyAdded true give
	 * two entries, "VCenter" with count "2" and "RHV Manager" with count "1". With fetchOnlyAdded
	 * false all six appear, and the other four show "0".
	 */
	public static Map<String, Hashtable> getVMGroupDetailsForCategoryView(boolean fetchOnlyAdded, int userID) {
		Map<String, Hashtable> vmGroups = new HashMap<String, Hashtable>();
		// The array lists all six group types, so the IN clause covers every enum constant. userID
		// is forwarded unchanged, and -1 means no per-user filter.
		Map<Integer, Integer> mgTypeVsCount = getMGCountsByType(new int[] { VIRGroup.VCenter.getGroupType(),
				VIRGroup.HorizonView.getGroupType(), VIRGroup.OVM.getGroupType(), VIRGroup.RHV.getGroupType(),
				VIRGroup.CitrixPool.getGroupType(), VIRGroup.HyperVCluster.getGroupType() }, userID);
		for (VIRGroup vmGrp : VIRGroup.values()) {
			int groupType = vmGrp.getGroupType();
			// getOrDefault turns a type missing from the query result into 0, which is what lets
			// fetchOnlyAdded drop it.
			int monitorGroupAddedCount = mgTypeVsCount.getOrDefault(Integer.valueOf(groupType), Integer.valueOf(0))
					.intValue();
			if (monitorGroupAddedCount != 0 || !fetchOnlyAdded) {
				Hashtable<String, String> vmGroup = new Hashtable<String, String>();
				vmGroup.put("displayname", vmGrp.getName());
				vmGroup.put("img", vmGrp.getImgPath());
				vmGroup.put("count", String.valueOf(monitorGroupAddedCount));
				vmGroups.put(vmGrp.getName(), vmGroup);
			}
		}
		AMLog.debug("VMUtil :: getVMGroupDetailsForCategoryView :: VMGroups to return " + String.valueOf(vmGroups));
		return vmGroups;
	}

	/**
	 * Builds one GROUP BY query and returns GROUPTYPE mapped to its row count. A null or empty
	 * groupTypes drops the IN filter, so every type is counted. userID -1 counts all groups. Any
	 * other value joins either the user-resource table or the owners and users tables, as
	 * Constants.isUserResourceEnabled() decides. On any exception the map holds whatever rows were
	 * read before it, often none.
	 */
	public static Map<Integer, Integer> getMGCountsByType(int[] groupTypes, int userID) {
		Map<Integer, Integer> typeVsCountMap = new HashMap<Integer, Integer>();
		ResultSet rs = null;
		try {
			String criteria = "";
			if (groupTypes != null && groupTypes.length > 0) {
				StringJoiner joiner = new StringJoiner(",", "(", ")");
				// Example: {3, 4} joins to "(3,4)", giving "AND GROUPTYPE IN (3,4)". The values
				// are ints, so only digits, minus signs and commas enter the SQL text.
				IntStream.of(groupTypes).forEach(value -> joiner.add(String.valueOf(value)));
				criteria = "AND GROUPTYPE IN " + joiner.toString();
			}
			String query = "SELECT GROUPTYPE, COUNT(*) FROM AM_HOLISTICAPPLICATION, AM_ManagedObject WHERE RESOURCEID = HAID "
					+ criteria + " GROUP BY GROUPTYPE";
			// The user-filtered variants replace the base query completely rather than appending
			// to it. They keep the criteria in the same place and add the user id as a literal.
			if (userID != -1) {
				if (Constants.isUserResourceEnabled()) {
					query = "SELECT GROUPTYPE, COUNT(*) FROM AM_HOLISTICAPPLICATION HA, AM_ManagedObject AMO, AM_USERRESOURCESTABLE USERRES WHERE AMO.RESOURCEID=HA.HAID AND HA.HAID=USERRES.RESOURCEID "
							+ criteria + " AND USERRES.USERID=" + userID + " GROUP BY GROUPTYPE";
				} else {
					query = "SELECT GROUPTYPE, COUNT(*) FROM AM_HOLISTICAPPLICATION HA, AM_ManagedObject AMO, AM_HOLISTICAPPLICATION_OWNERS HAOWNERS, AM_UserPasswordTable USERS WHERE AMO.RESOURCEID=HA.HAID AND HA.HAID=HAOWNERS.HAID AND HAOWNERS.OWNERID=USERS.USERID "
							+ criteria + " AND USERS.USERID=" + userID + " GROUP BY GROUPTYPE";
				}
			}
			AMLog.debug("VMUtil :: getMGCountsByType :: Query to execute =>" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				typeVsCountMap.put(Integer.valueOf(rs.getInt(1)), Integer.valueOf(rs.getInt(2)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return typeVsCountMap;
		} finally {
			// Runs on both the normal and the exception path, so the result set is released even
			// when the catch returns early.
			AMConnectionPool.closeResultSet(rs);
		}
		return typeVsCountMap;
	}

	/**
	 * Records a power state as a configuration value for the resource, timestamped with the
	 * current time. vmResourceId must parse as an int. A non-numeric id, or any failure inside
	 * insertConfigurationDetails, is printed and yields false, so true means only that the insert
	 * call returned normally.
	 */
	public static boolean updateVmPowerInDb(String vmResourceId, String currPowerState) {
		new AMConnectionPool();
		boolean result = false;
		try {
			HashMap configMap = new HashMap();
			// 7613 is the value of VM_POWER_ATTRIBID. The map holds only this one attribute.
			configMap.put(Integer.valueOf(7613), currPowerState);

			DBUtil.insertConfigurationDetails(configMap, Integer.parseInt(vmResourceId), System.currentTimeMillis(),
					false);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Entry point for an alert payload. The calling resource id and the action id come from the
	 * "replacevalues" map. The action runs, and its HTML table replaces ~VM_ACTION_RESULTS~ in
	 * "htmlMess", changing the payload in place. Unlike the (int, Hashtable) overload, this one
	 * always mails and sets no initiatedBy, so no module name is attached. Mail errors are printed
	 * and swallowed, and the VM action has already run by then.
	 */
	public static void triggerVMAction(Hashtable additionalInfo) {
		System.out.println("additional Info ===" + additionalInfo);
		HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
		String callingMonitrResId = (String) replacevalues.get("resId");
		// actionID must be stored as an Integer. Any other type raises ClassCastException here,
		// before any action runs.
		int actionID = ((Integer) replacevalues.get("actionID")).intValue();
		System.out.println("actionID==" + actionID);
		String resultHtmlFormat = triggerVMAction(actionID, callingMonitrResId);
		String htmlMess = (String) additionalInfo.get("htmlMess");
		// The results are substituted before sendEMail, whose own $-tag pass then runs on this
		// already-filled text.
		htmlMess = FormatUtil.findReplace(htmlMess, "~VM_ACTION_RESULTS~", resultHtmlFormat);
		additionalInfo.put("htmlMess", htmlMess);
		try {
			sendEMail(additionalInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant that takes the action id as a parameter. It runs the action and mails only when
	 * "htmlMess" is present. The returned success flag and localized message say only that no
	 * exception escaped this path. Per-VM failures appear only in the HTML, because the String
	 * overload absorbs its own errors. A null additionalInfo skips everything and returns the
	 * failure pair.
	 */
	public static Hashtable<String, String> triggerVMAction(int actionID, Hashtable additionalInfo) {
		Hashtable<String, String> actionResult = new Hashtable<String, String>();
		String success = "false";
		String message = FormatUtil.getString("am.vm.action.trigger.failed.msg");
		if (additionalInfo != null) {
			try {
				AMLog.logActionInfo("VMUtil :: triggerVMAction() :: additionalInfo : " + String.valueOf(additionalInfo));
				HashMap replaceValues = (HashMap) additionalInfo.get("replacevalues");
				String callingMonitorResId = (String) replaceValues.get("resId");
				String resultHtmlFormat = triggerVMAction(actionID, callingMonitorResId);
				if (additionalInfo.get("htmlMess") != null) {
					String htmlMess = (String) additionalInfo.get("htmlMess");
					htmlMess = FormatUtil.findReplace(htmlMess, "~VM_ACTION_RESULTS~", resultHtmlFormat);
					additionalInfo.put("htmlMess", htmlMess);
					// Setting initiatedBy makes sendEMail label the mail module. The name comes
					// from "actionName" when present, otherwise from AM_ACTIONPROFILE.
					additionalInfo.put("initiatedBy", "VM Action");
					sendEMail(additionalInfo);
				}
				success = "true";
				message = FormatUtil.getString("am.vm.action.trigger.success.msg");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("VMUtil :: triggerVMAction() :: Exception while sending email : " + e.getMessage());
			}
		}
		actionResult.put("success", success);
		actionResult.put("message", message);
		return actionResult;
	}

	/**
	 * Core dispatcher. getActionDetails supplies the timeout in seconds, the selection type, the
	 * target resource id, the power-type code and the action name. The code picks one branch,
	 * which collects hosts with collectVirtualServers and fills vmsResults. Any exception is
	 * printed and yields an empty string rather than a partial table. Example: DELAY 120 gives
	 * timeOut 120000 ms, and the OVM and KVM branches pass "120" back as the timeout property.
	 */
	public static String triggerVMAction(int actionID, String callingMonitrResId) {
		String resultHtmlFormat = "";
		try {
			// Maps VM display name to {status, message}. Two VMs sharing a display name leave only
			// the later result.
			HashMap vmsResults = new HashMap();
			String[] actionDetails = getActionDetails(actionID);
			// An action id with no matching row leaves these slots null. Parsing then throws, and
			// the method returns "".
			long timeOut = (new Long(actionDetails[0])).longValue() * 1000L;
			int vmsSelectionType = (new Integer(actionDetails[1])).intValue();
			String targetResourceId = actionDetails[2];
			Integer vmActionType = Integer.valueOf((new Integer(actionDetails[3])).intValue());
			System.out.println(actionID + "==vmActionType ==" + vmActionType);

			HashMap virtualServersDetails = new HashMap();
			// 101 is START's value, so this branch handles START, STOP and RESTART.
			if (vmActionType.intValue() == 101 || vmActionType.intValue() == STOP.intValue()
					|| vmActionType.intValue() == RESTART.intValue()) {
				// VMWareUtil.takeAction receives the timeout in milliseconds. The other branches
				// either ignore it or convert it back to seconds.
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "VMWare ESX/ESXi");
				if (virtualServersDetails != null) {
					vmsResults = VMWareUtil.takeAction(virtualServersDetails, vmActionType, timeOut);
				}
				System.out.println("vmsResults==" + vmsResults);
			} else if (vmActionType.intValue() == HYPERSTART.intValue() || vmActionType.intValue() == HYPERSTOP.intValue()
					|| vmActionType.intValue() == HYPERRESTART.intValue()) {
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "Hyper-V-Server");
				if (virtualServersDetails != null) {
					vmsResults = HyperVExecuteActionUtil.takeAction(virtualServersDetails, vmActionType);
				}
			} else if (vmActionType.intValue() == XENSTART.intValue() || vmActionType.intValue() == XENSTOP.intValue()
					|| vmActionType.intValue() == XENRESTART.intValue()) {
				XenServerVMOperations actionType = XenServerVMOperations.START_VM;
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "XenServerHost");
				if (vmActionType.intValue() == XENSTOP.intValue()) {
					actionType = XenServerVMOperations.STOP_VM;
				} else if (vmActionType.intValue() == XENRESTART.intValue()) {
					actionType = XenServerVMOperations.RESTART_VM;
				} else {
					actionType = XenServerVMOperations.START_VM;
				}
				if (virtualServersDetails != null) {
					AMLog.debug("virtualServersDetails ==== " + virtualServersDetails);
					for (Object resourceID : virtualServersDetails.keySet()) {
						Object[] tempArr = (Object[]) virtualServersDetails.get(resourceID);
						HashMap xenServerMap = (HashMap) tempArr[0];
						HashMap xenVMDetails = (HashMap) tempArr[1];
						if (xenServerMap != null && xenVMDetails != null) {
							AMLog.debug("xenServerMap :" + String.valueOf(xenServerMap));
							// Opens one connection per host with that host's credentials, uses it
							// for all its VMs, and closes it in finally. An exception on one VM
							// ends that host's remaining VMs but not the other hosts.
							XenConnection connection = null;
							String hostName = (String) xenServerMap.get("hostname");
							// The port arrives as text in the credential map. getLoginCredentials
							// sets "port" only when the PORT column is non-null.
							int port = Integer.parseInt((String) xenServerMap.get("port"));
							String userName = (String) xenServerMap.get("userName");
							String password = (String) xenServerMap.get("password");
							try {
								connection = new XenConnection(hostName, port, userName, password);
								for (Object temp : xenVMDetails.keySet()) {
									String key = (String) temp;
									// The VM map holds two keys per VM: the resource id mapped to
									// its resource name, and the id plus "Displayname" mapped to
									// its display name. Skipping the "Displayname" keys visits
									// each VM once, and this branch sends the resource name as the
									// VM uuid.
									if (key.indexOf("Displayname") == -1) {
										String vmUuid = (String) xenVMDetails.get(key);
										String displayName = (String) xenVMDetails.get(key + "Displayname");
										AMLog.debug("[VMUtil] triggerVMAction :: calling performAction type :"
												+ actionType.getOperationType() + " for vmUuid:" + vmUuid);
										HashMap<String, String> vmResult = XenServerVMOperations.performAction(actionType,
												connection, vmUuid);
										AMLog.debug("[VMUtil] VM Action Result :" + vmResult.toString() + " for uuid :"
												+ vmUuid);
										String[] statusArr = new String[2];
										// A "Status" of "true" in any letter case counts as
										// success. The mail shows the localized Success or Failed
										// text, not the raw value.
										statusArr[0] = vmResult.get("Status").equalsIgnoreCase("true")
												? FormatUtil.getString("Success")
												: FormatUtil.getString("Failed");
										statusArr[1] = vmResult.get("message");
										vmsResults.put(displayName, statusArr);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (connection != null) {
									connection.close();
								}
							}
						}
					}
				}
			} else if (vmActionType.intValue() == OVMSTART.intValue() || vmActionType.intValue() == OVMSTOP.intValue()
					|| vmActionType.intValue() == OVMRESTART.intValue()) {
				// Uses the same host map shape as the other branches. The VM resource name serves
				// as the manager-side VM id.
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "OracleVM Server");
				// The defaults describe a start. The checks below replace all four values for stop
				// or restart.
				String action = "Start";
				String ovmActionCmd = "/Vm/<VmID>/start";
				String successMsg = FormatUtil.getString("am.vm.startaction.success");
				String failureMsg = FormatUtil.getString("am.vm.action.alreadystarted");
				if (vmActionType.intValue() == OVMSTOP.intValue()) {
					action = "Stop";
					successMsg = FormatUtil.getString("am.vm.stopaction.success");
					failureMsg = FormatUtil.getString("am.vm.action.alreadystoped");
					ovmActionCmd = "/Vm/<VmID>/stop";
				} else if (vmActionType.intValue() == OVMRESTART.intValue()) {
					action = "Reboot";
					successMsg = FormatUtil.getString("am.vm.restartaction.success");
					failureMsg = FormatUtil.getString("am.vm.action.alreadystoped");
					ovmActionCmd = "/Vm/<VmID>/restart";
				}
				if (virtualServersDetails != null) {
					for (Object resourceID : virtualServersDetails.keySet()) {
						Object[] serverDetails = (Object[]) virtualServersDetails.get(resourceID);
						HashMap serverDetailsMap = (HashMap) serverDetails[0];
						HashMap vmDetails = (HashMap) serverDetails[1];
						if (serverDetailsMap != null && vmDetails != null) {
							try {
								// Keyed by resource name, the id sent to the manager, so that each
								// result can be traced back to a display name. Two VMs with the
								// same resource name on one host collapse to one entry.
								Map<String, Map<String, String>> uuidVsResNameDispName = new HashMap<String, Map<String, String>>();
								for (Object temp : vmDetails.keySet()) {
									String key = (String) temp;
									if (key.indexOf("Displayname") == -1) {
										String resourceName = (String) vmDetails.get(key);
										String displayName = (String) vmDetails.get(key + "Displayname");
										Map<String, String> resIDVsDispName = new HashMap<String, String>();
										resIDVsDispName.put("DISPLAYNAME", displayName);
										resIDVsDispName.put("RESOURCEID", key);
										uuidVsResNameDispName.put(resourceName, resIDVsDispName);
									}
								}
								List<String> vmUuids = new ArrayList<String>(uuidVsResNameDispName.keySet());
								Properties props = new Properties();
								// The credential map becomes connection properties, with the
								// timeout converted back to seconds.
								props.putAll(serverDetailsMap);
								props.setProperty("timeout", (timeOut / 1000L) + "");
								OracleVMConnectionHandler connHandler = new OracleVMConnectionHandler();
								Hashtable resultTable = connHandler.connectToOVMManager(props);
								// AUTHPASSED must be a Boolean in the result table. When
								// authentication fails, none of this host's VMs get a row in
								// vmsResults.
								boolean isAuthPassed = ((Boolean) resultTable.get("AUTHPASSED")).booleanValue();
								if (isAuthPassed) {
									for (int i = 0; i < vmUuids.size(); i++) {
										String vmId = vmUuids.get(i);
										String vmName = (uuidVsResNameDispName.get(vmId)).get("DISPLAYNAME");
										String[] statusArr = new String[2];
										// Each action request returns a job description. The job
										// URI, taken from the "uri" child of the first "id"
										// element, is fetched once to read jobRunState. The state
										// is read once rather than polled, and only "FAILURE" is
										// treated as an error, so any other non-empty state is
										// reported as SUCCESS.
										org.w3c.dom.Element actionResElement = connHandler.getResponseForVMAction(ovmActionCmd, vmId);
										if (actionResElement != null &&
												actionResElement.getElementsByTagName("id") != null) {
												org.w3c.dom.Element jobIdEle = (org.w3c.dom.Element) actionResElement.getElementsByTagName("id").item(0);
												String jobURI = (jobIdEle.getElementsByTagName("uri").item(0) != null)
														? (jobIdEle.getElementsByTagName("uri").item(0).getTextContent())
														: "";
												if (jobURI.length() > 0) {
													org.w3c.dom.Element jobStatusElement = connHandler.getResponseForURI(jobURI);
													if (jobStatusElement != null) {
														String actionStatus = (jobStatusElement.getElementsByTagName("jobRunState").item(0) != null)
																? ((org.w3c.dom.Element) jobStatusElement
																		.getElementsByTagName("jobRunState").item(0))
																		.getTextContent()
																: "";
														if (actionStatus.length() > 0) {
															// On FAILURE, the text of the "message" child of the
															// first "error" element becomes this VM's message.
															if ("FAILURE".equalsIgnoreCase(actionStatus)) {
																if (jobStatusElement.getElementsByTagName("error") != null) {
																	failureMsg = ((org.w3c.dom.Element) jobStatusElement
																			.getElementsByTagName("error").item(0))
																			.getElementsByTagName("message").item(0)
																			.getTextContent();
																	statusArr[0] = "Failed";
																	statusArr[1] = failureMsg;
																}
															} else {
																statusArr[0] = "SUCCESS";
																statusArr[1] = successMsg;
															}
														} else {
															AMLog.debug("Unable to get JOB RunState while performing OVM action : "
																	+ action);
														}
													}
												} else {
													AMLog.debug(
															"Unable to find JOB URI in response while performing OVM action :"
																	+ action);
												}
											} else {
												statusArr[0] = "Failed";
												statusArr[1] = failureMsg;
											}
											// The row is added even when the job URI or run state
											// could not be read; in that case both status and
											// message are null.
											vmsResults.put(vmName, statusArr);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (vmActionType.intValue() == NUTANIXVMSTART_ACTION.intValue()
					|| vmActionType.intValue() == NUTANIXVMSTOP_ACTION.intValue()) {
				// Sends all of a host's VMs in one reflective call, as a comma-separated id list.
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "Nutanix");
				if (virtualServersDetails != null) {
					String setAction = (vmActionType.intValue() == NUTANIXVMSTART_ACTION.intValue()) ? "ON" : "OFF";
					for (Object resourceID : virtualServersDetails.keySet()) {
						Object[] tempArr = (Object[]) virtualServersDetails.get(resourceID);
						HashMap nutanixVMDetails = (HashMap) tempArr[1];
						if (nutanixVMDetails != null) {
							StringBuffer vmResIds = new StringBuffer();
							for (Object temp : nutanixVMDetails.keySet()) {
								String vmResourceId = (String) temp;
								if (vmResourceId.indexOf("Displayname") == -1) {
									vmResIds.append(vmResourceId).append(",");
								}
							}
							try {
								// Example: ids 12 and 13 build "12,13,", and cutting at the last
								// comma gives "12,13". A host with no VMs gives lastIndexOf -1, so
								// substring throws, the catch below logs it, and that host adds no
								// rows.
								String vmResourceIds = vmResIds.toString().substring(0, vmResIds.lastIndexOf(","));
								// jOOR Reflect loads NutanixUtil by name, creates an instance
								// through its no-argument constructor and calls changeVMState with
								// the id list and "ON" or "OFF". Each entry's value in the
								// response must hold Result, Message and DisplayName, which become
								// the row.
								HashMap<String, HashMap<String, String>> nutanixVMActionResponse = (HashMap<String, HashMap<String, String>>) Reflect
										.on("com.calvodex.appmanager.vservers.nutanix.NutanixUtil").create()
										.call("changeVMState", new Object[] { vmResourceIds, setAction }).get();
								for (Map.Entry<String, HashMap<String, String>> entry : nutanixVMActionResponse
										.entrySet()) {
									HashMap<String, String> vmDetails = entry.getValue();
									String[] statusArr = new String[2];
									statusArr[0] = vmDetails.get("Result");
									statusArr[1] = vmDetails.get("Message");
									vmsResults.put(vmDetails.get("DisplayName"), statusArr);
								}
							} catch (Exception ex) {
								AMLog.debug("VMUtil :: triggerVMAction :: Nutanix Action :: "
										+ "Exception while performing nutanix action. Error Message :: "
										+ ex.getMessage());
								ex.printStackTrace();
							}
						}
					}
				}
			} else if (vmActionType.intValue() == KVMSTART.intValue() || vmActionType.intValue() == KVMSTOP.intValue()
					|| vmActionType.intValue() == KVMRESTART.intValue()) {
				// Commands for all VMs of a host run in one session. action is the word
				// parseActionCmdsOutput uses to interpret the output.
				virtualServersDetails = collectVirtualServers(targetResourceId, vmsSelectionType, "KVM");
				String action = "";
				String virshActionCmds = "";
				if (vmActionType.intValue() == KVMSTART.intValue()) {
					action = "Start";
					virshActionCmds = "virsh start";
				} else if (vmActionType.intValue() == KVMSTOP.intValue()) {
					action = "Stop";
					virshActionCmds = "virsh shutdown";
				} else {
					action = "Reboot";
					virshActionCmds = "virsh reboot";
				}
				if (virtualServersDetails != null) {
					for (Object resourceID : virtualServersDetails.keySet()) {
						Object[] serverDetails = (Object[]) virtualServersDetails.get(resourceID);
						HashMap serverDetailsMap = (HashMap) serverDetails[0];
						HashMap vmDetails = (HashMap) serverDetails[1];
						if (serverDetailsMap != null && vmDetails != null) {
							try {
								KVMUtil util = new KVMUtil();
								Map<String, Map<String, String>> uuidVsResNameDispName = new HashMap<String, Map<String, String>>();
								for (Object temp : vmDetails.keySet()) {
									String key = (String) temp;
									if (key.indexOf("Displayname") == -1) {
										String resourceName = (String) vmDetails.get(key);
										String displayName = (String) vmDetails.get(key + "Displayname");
										Map<String, String> resIDVsDispName = new HashMap<String, String>();
										resIDVsDispName.put("DISPLAYNAME", displayName);
										resIDVsDispName.put("RESOURCEID", key);
										uuidVsResNameDispName.put(resourceName, resIDVsDispName);
									}
								}
								List<String> vmUuids = new ArrayList<String>(uuidVsResNameDispName.keySet());
								Properties props = new Properties();
								props.putAll(serverDetailsMap);
								props.setProperty("timeout", (timeOut / 1000L) + "");
								// The session must be initialized before executeCommands. The
								// properties carry the KVM credential keys from
								// getLoginCredentials plus the timeout in seconds.
								util.initializeSession(props);
								List<String> actionCmds = VirshCommands.getCommandForMutipleVMs(vmUuids, virshActionCmds);
								Hashtable cmdOutput = util.executeCommands(VirshCommands.getCommandsForDC(actionCmds));
								Map<String, Map<String, String>> result = util.parseActionCmdsOutput(cmdOutput, action,
										uuidVsResNameDispName);
								Map<String, String> vmResIds = new HashMap<String, String>();
								new AuditUtil();
								for (Map.Entry<String, Map<String, String>> entry : uuidVsResNameDispName.entrySet()) {
									String vmUuid = entry.getKey();
									String vmDispName = entry.getValue().get("DISPLAYNAME");
									String vmResourceID = entry.getValue().get("RESOURCEID");
									// parseActionCmdsOutput keys its results as
									// "displayName(uuid)", for example "web(abc-1)", so the same
									// key is rebuilt here for the lookup.
									String dispName_uuid = vmDispName + "(" + vmUuid + ")";
									vmResIds.put(dispName_uuid, vmResourceID);
									String[] statusArr = new String[2];
									// A missing or empty entry is reported as Success with the
									// timeout message, not as a failure. Only an Icon of "FAILED"
									// marks the VM as Failed.
									if (result.get(dispName_uuid) == null || ((Map) result.get(dispName_uuid)).isEmpty()) {
										statusArr[0] = "Success";
										statusArr[1] = FormatUtil.getString("am.vm.action.kvm.timeout.msg");
									} else {
										statusArr[0] = "FAILED"
												.equals((result.get(dispName_uuid)).get("Icon")) ? "Failed" : "Success";
										statusArr[1] = (result.get(dispName_uuid)).get("Message");
									}
									vmsResults.put(vmDispName, statusArr);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// Slot 5 is ACTIONNAME. A non-empty calling resource id sets fromActionExec, which
			// blanks the report-by footer in the HTML.
			String actionName = actionDetails[5];
			boolean fromActionExec = (callingMonitrResId != null && callingMonitrResId.length() > 0);
			// If no branch matched the code, virtualServersDetails is still the empty map created
			// above, so the table shows the no-VM message.
			resultHtmlFormat = buildHtmlResult(actionName, vmActionType.toString(), virtualServersDetails, vmsResults,
					fromActionExec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultHtmlFormat;
	}

	/**
	 * Selection type 1 returns an empty map. Every other type is delegated to
	 * collectVServerDetails for the single given host type.
	 */
	public static HashMap collectVirtualServers(String targetResourceId, int vmSelectionType, String resourceType) {
		HashMap vServerDetails = new HashMap();
		if (vmSelectionType == 1) {
			System.out.println("");
		} else {
			vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, resourceType);
		}
		System.out.println(" vServerDetails ===" + vServerDetails + "vmtype==" + vmSelectionType);
		return vServerDetails;
	}

	/**
	 * Two-level form covering the ESX_RESOURCETYPE and HYPERV_SERVER host types. The result maps
	 * "vserver" and "hyperv" to collectVServerDetails results, and an empty per-type result leaves
	 * its key out. Type 2 collects both, 3 only ESX_RESOURCETYPE and 5 only HYPERV_SERVER. Type 4
	 * tries ESX_RESOURCETYPE first and falls back to HYPERV_SERVER only when nothing was found.
	 * Type 1 and any other value return an empty map.
	 */
	public static HashMap collectVirtualServers(String targetResourceId, int vmSelectionType) {
		System.out.println("(*) collectVirtualServers_" + targetResourceId + "_" + vmSelectionType);
		HashMap virtualServers = new HashMap();
		if (vmSelectionType == 1) {
			System.out.println("");
		} else if (vmSelectionType == 2) {
			HashMap esxServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "VMWare ESX/ESXi");
			if (!esxServerDetails.isEmpty()) {
				virtualServers.put("vserver", esxServerDetails);
			}
			HashMap hyperVServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "Hyper-V-Server");
			if (!hyperVServerDetails.isEmpty()) {
				virtualServers.put("hyperv", hyperVServerDetails);
			}
		} else if (vmSelectionType == 3) {
			HashMap vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "VMWare ESX/ESXi");
			if (!vServerDetails.isEmpty()) {
				virtualServers.put("vserver", vServerDetails);
			}
		} else if (vmSelectionType == 4) {
			HashMap vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "VMWare ESX/ESXi");
			if (!vServerDetails.isEmpty()) {
				virtualServers.put("vserver", vServerDetails);
			} else {
				// Type 4 names a single VM, so when it is not found under an ESX_RESOURCETYPE host
				// it is looked up under HYPERV_SERVER hosts.
				vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "Hyper-V-Server");
				if (!vServerDetails.isEmpty()) {
					virtualServers.put("hyperv", vServerDetails);
				}
			}
		} else if (vmSelectionType == 5) {
			HashMap vServerDetails = collectVServerDetails(targetResourceId, vmSelectionType, "Hyper-V-Server");
			if (!vServerDetails.isEmpty()) {
				virtualServers.put("hyperv", vServerDetails);
			}
		}
		System.out.println("(*) virtualServers is." + virtualServers);
		return virtualServers;
	}

	/**
	 * Builds a map from host resource id to Object[2]. Slot 0 holds the credential map from
	 * getLoginCredentials; slot 1 maps each VM id to its resource name and id plus "Displayname"
	 * to its display name. Type 2 walks the target's group tree for both VMs and hosts. Types 3,
	 * 5, 6, 10, 11 and 12 treat the target as a host, and type 4 treats it as one VM. Listed VMs
	 * not found under a collected host are attached to their parent host. Exceptions are printed,
	 * and the map built so far is returned.
	 */
	public static HashMap<String, Object[]> collectVServerDetails(String targetResourceId, int vmSelectionType,
			String vServerType) {
		System.out.println("(*) collectVServerDetails fn." + vmSelectionType);
		String vmType = "";
		// Maps the host type to its VM type. Any unlisted host type, including HYPERV_SERVER,
		// falls through to HYPERV_VIRTUAL_MACHINE.
		if (vServerType.equals("VMWare ESX/ESXi")) {
			vmType = "VirtualMachine";
		} else if (vServerType.equals("XenServerHost")) {
			vmType = "XenServerVM";
		} else if (vServerType.equals("OracleVM Server")) {
			vmType = "OVMVirtualMachine";
		} else if (vServerType.equals("KVM")) {
			vmType = "KVMVirtualMachine";
		} else if (vServerType.equals("Nutanix")) {
			vmType = "NutanixVirtualMachine";
		} else {
			vmType = "HyperVVirtualMachine";
		}
		HashMap<String, Object[]> vServerDetails = new HashMap<String, Object[]>();
		HashMap<String, String> vmResIds = new HashMap<String, String>();
		// Records VM ids already attached through a host, so the per-VM pass further down does not
		// add them a second time.
		ArrayList<String> avoidDuplicateVMs = new ArrayList<String>();
		try {
			if (vmSelectionType == 1) {
				System.out.println("Dummy. have to update.");
			}
			// Type 2 runs two tree walks from the target. The first collects VMs of vmType as keys
			// of vmResIds, so repeated ids collapse. The second collects hosts of vServerType,
			// each given an empty Object[2] that the loop below fills.
			if (vmSelectionType == 2) {
				String[] resourceType = { vmType };
				StringBuilder monitrGrpChildIds = new StringBuilder();
				getAllChildsinTree(targetResourceId, resourceType, monitrGrpChildIds);
				String mGrpChildIds = monitrGrpChildIds.toString();
				for (String vmResId : mGrpChildIds.split(",")) {
					if (!vmResId.equals("")) {
						vmResIds.put(vmResId, null);
					}
				}
				resourceType = new String[] { vServerType };
				monitrGrpChildIds = new StringBuilder();
				getAllChildsinTree(targetResourceId, resourceType, monitrGrpChildIds);
				mGrpChildIds = monitrGrpChildIds.toString();
				for (String vServerResourceId : mGrpChildIds.split(",")) {
					if (!vServerResourceId.equals("")) {
						vServerDetails.put(vServerResourceId, new Object[2]);
					}
				}
			}
			// These types take the target id itself as the only host.
			if (vmSelectionType == 3 || vmSelectionType == 5 || vmSelectionType == 6 || vmSelectionType == 10
					|| vmSelectionType == 11 || vmSelectionType == 12) {
				vServerDetails.put(targetResourceId, new Object[2]);
			}
			// Type 4 takes the target id as a single VM, which the per-VM pass resolves to its
			// host.
			if (vmSelectionType == 4) {
				vmResIds.put(targetResourceId, null);
			}
			System.out.println("(*) vServerDetails=" + vServerDetails);
			System.out.println("(*) vmResIds=" + vmResIds);
			// Each collected host gets its credentials and every VM of vmType found below it,
			// including VMs inside nested groups.
			for (String resId : vServerDetails.keySet()) {
				Object[] esxValues = vServerDetails.get(resId);
				esxValues[0] = getLoginCredentials(resId, vServerType);
				System.out.println("(*) esxValues[0]=" + esxValues[0]);
				StringBuilder vServerChildIds = new StringBuilder();
				String[] resTypes = { vmType };
				getAllChildsinTree(resId, resTypes, vServerChildIds);
				String chldIds = vServerChildIds.toString();
				// Drops the trailing comma that getAllChildsinTree appends, for example "12,13,"
				// becomes "12,13". A host with no child VMs gets an empty VM map.
				if (!chldIds.isEmpty()) {
					chldIds = chldIds.substring(0, chldIds.length() - 1);
				}
				System.out.println("(*) vServerChildIds:" + vServerChildIds);
				HashMap<String, String> vms = new HashMap<String, String>();
				for (String vServerChildId : chldIds.split(",")) {
					if (vServerChildId.isEmpty()) {
						continue;
					}
					String[] mObjDetails = getManagedObjectDetails(vServerChildId);
					// Example: VM 12 with resource name "vm-12" and display name "Web" adds
					// {"12"="vm-12", "12Displayname"="Web"}.
					vms.put(vServerChildId, mObjDetails[1]);
					vms.put(vServerChildId + "Displayname", mObjDetails[2]);
					avoidDuplicateVMs.add(vServerChildId);
				}
				esxValues[1] = vms;
			}
			// Handles VMs not reached through a collected host. The first parent of vServerType in
			// AM_PARENTCHILDMAPPER supplies the credentials, and the VM joins that host's entry,
			// which is created if needed.
			for (String vmResId : vmResIds.keySet()) {
				if (!avoidDuplicateVMs.contains(vmResId)) {
					PreparedStatement ps = null;
					ResultSet rs = null;
					String vmParentIds = "";
					try {
						ps = AMConnectionPool.getPreparedStatement(
								"select pcm.PARENTID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.PARENTID AND mo.TYPE=? AND pcm.CHILDID=?");
						ps.setString(1, vServerType);
						ps.setLong(2, AMSecurityUtil.parseLong(vmResId));
						rs = AMConnectionPool.executeQuery(ps);
						AMLog.debug("vmresid query==" + ps.toString());
						if (rs.next()) {
							// Only the first parent row is used. The comma added here is stripped
							// again before getLoginCredentials, which splits its input on commas.
							vmParentIds = rs.getString("PARENTID") + ",";
						}
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					}
					HashMap<String, String> vServerLoginDetails = getLoginCredentials(
							vmParentIds.substring(0, vmParentIds.length() - 1), vServerType);
					// The host id is read back from the RESOURCEID of the credential row and used
					// as the map key.
					String resourceId = vServerLoginDetails.get("resourceid");
					String[] mObjDetails = getManagedObjectDetails(vmResId);
					if (vServerDetails.get(resourceId) == null) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put(vmResId, mObjDetails[1]);
						hashMap.put(vmResId + "Displayname", mObjDetails[2]);
						Object[] mapValues = new Object[2];
						mapValues[1] = hashMap;
						mapValues[0] = vServerLoginDetails;
						vServerDetails.put(resourceId, mapValues);
						continue;
					}
					// The host is already present, so the VM joins its existing map. That map is
					// the same object held in slot 1, so the reassignments only restate it.
					Object[] mapValues = vServerDetails.get(resourceId);
					HashMap vms = (HashMap) mapValues[1];
					vms.put(vmResId, mObjDetails[1]);
					vms.put(vmResId + "Displayname", mObjDetails[2]);
					mapValues[1] = vms;
					vServerDetails.put(resourceId, mapValues);
				}
			}
		} catch (Exception e) {
			System.out.println("(*) Exception.");
			e.printStackTrace();
		}
		return vServerDetails;
	}

	/**
	 * The resource type picks the host type: XENSERVER_VIRTUAL_MACHINE selects
	 * XENSERVER_RESOURCETYPE hosts, and any other value selects ESX_RESOURCETYPE hosts. The target
	 * id is passed on as a decimal string.
	 */
	public static HashMap collectESXs(long targetResourceId, int vmSelectionType, String resourceType) {
		if (XENSERVER_VIRTUAL_MACHINE.equals(resourceType)) {
			return collectVServerDetails(String.valueOf(targetResourceId), vmSelectionType,
					XENSERVER_RESOURCETYPE);
		}
		return collectVServerDetails(String.valueOf(targetResourceId), vmSelectionType,
				ESX_RESOURCETYPE);
	}

	/**
	 * Test-mail shortcut. It hands the action id and the extra HTML to MailToSendUtil with module
	 * label "Test VM Action" and returns its result map unchanged.
	 */
	public static HashMap sendEMail(int actionId, String additionalHtmlMessage) {
		HashMap<String, String> result = MailToSendUtil.sendEMail(actionId, additionalHtmlMessage, "Test VM Action");
		return result;
	}

	/**
	 * Sends an action mail built from the alert payload. $-tags in the message, HTML and subject
	 * are expanded with "replacevalues" through FaultUtil.replaceAllDollarTags, which jOOR Reflect
	 * calls by name. The mail goes to the from, to and cc addresses in the payload. Returns null
	 * when sendMessage reports no error and otherwise its error text. Exceptions in the send path
	 * are printed and also leave null, so a null return alone does not show that the mail was
	 * sent.
	 */
	public static String sendEMail(Hashtable additionalInfo) throws SQLException, Exception {
		new AMConnectionPool();
		HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
		int actionID = ((Integer) replacevalues.get("actionID")).intValue();
		String referenceID = (String) replacevalues.get("entityId");
		String returnVal = null;
		if (additionalInfo != null) {
			SmtpEMailer mailer = null;
			try {
				String htmlMessage = (String) additionalInfo.get("htmlMess");
				String message = (String) additionalInfo.get("mess");
				String subject = (String) additionalInfo.get("subject");

				// ~MAIN_HEADING~ is blanked before tag expansion, so VM action mails carry no main
				// heading.
				htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~", "");
				Reflect faultUtil = Reflect.on("com.adventnet.appmanager.fault.FaultUtil");
				if (replacevalues != null) {
					if (message != null) {
						message = String.valueOf(faultUtil.call("replaceAllDollarTags",
								new Object[] { message, replacevalues }));
					}
					if (htmlMessage != null) {
						htmlMessage = String.valueOf(faultUtil.call("replaceAllDollarTags",
								new Object[] { htmlMessage, replacevalues }));
					}
					if (subject != null) {
						subject = String.valueOf(faultUtil.call("replaceAllDollarTags",
								new Object[] { subject, replacevalues }));
					}
				}
				mailer = new SmtpEMailer((String) additionalInfo.get("fromAddress"),
						(String) additionalInfo.get("toAddress"), (String) additionalInfo.get("ccAddress"), subject);
				// The module is labelled only when initiatedBy is set. The name comes from
				// "actionName" or, failing that, from AM_ACTIONPROFILE as "NAME [ id ]", for
				// example "Restart web [ 42 ]". A failed lookup is logged, and the mail still goes
				// out without a module name.
				if (additionalInfo.containsKey("initiatedBy")) {
					mailer.setModule((String) additionalInfo.get("initiatedBy"));
					if (additionalInfo.containsKey("actionName")) {
						mailer.setModuleName((String) additionalInfo.get("actionName"));
					} else {
						ResultSet rs = null;
						try {
							rs = AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_ACTIONPROFILE WHERE ID=" + actionID);
							if (rs.next()) {
								mailer.setModuleName(rs.getString("NAME") + " [ " + actionID + " ]");
							}
						} catch (Exception e) {
							AMLog.debug("Exception while fetching module name for id : " + actionID);
						} finally {
							AMConnectionPool.closeResultSet(rs);
						}
					}
				}
				// "mailformat" must be an Integer in the payload. The plain message and the
				// expanded HTML are passed together, and SmtpEMailer uses them according to that
				// format value.
				returnVal = mailer.sendMessage(message, null, true, htmlMessage,
						((Integer) additionalInfo.get("mailformat")).intValue(), null);
				if (returnVal == null) {
					AMLog.debug("Action Mail Successfully triggered for the Reference ID:" + referenceID + " @ :"
							+ System.currentTimeMillis() + " Action ID" + actionID);
				} else {
					AMLog.debug("Error Triggering Action Mail for the Reference ID:" + referenceID + " @ :"
							+ System.currentTimeMillis() + " Action ID" + actionID);
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mailer.close();
		}
		return returnVal;
	}

	/**
	 * Renders the results into ./conf/ManualVMActionTestingMail.html, read relative to the working
	 * directory. Power-type codes become localized start, stop or restart labels. 850, 851 and 852
	 * are treated as container start, stop and restart, which also switches the VM-name label and
	 * the empty message. Each result becomes one row of name, action label, status and message.
	 * Any failure returns the text built so far, possibly "".
	 */
	public static String buildHtmlResult(String actionName, String vmActionType, HashMap virtualServersDetails,
			HashMap<String, String[]> actionResults, boolean fromActionExec) {
		String htmlResult = "";
		boolean isContainerAction = false;
		try {
			if (vmActionType.equals(START.toString()) || vmActionType.equals(HYPERSTART.toString())
					|| vmActionType.equals(XENSTART.toString()) || vmActionType.equals(KVMSTART.toString())
					|| vmActionType.equals(OVMSTART.toString()) || vmActionType.equals(String.valueOf(NUTANIXVMSTART_ACTION))) {
				vmActionType = FormatUtil.getString("am.vm.action.startvm");
			} else if (vmActionType.equals(STOP.toString()) || vmActionType.equals(HYPERSTOP.toString())
					|| vmActionType.equals(XENSTOP.toString()) || vmActionType.equals(KVMSTOP.toString())
					|| vmActionType.equals(OVMSTOP.toString()) || vmActionType.equals(String.valueOf(NUTANIXVMSTOP_ACTION))) {
				vmActionType = FormatUtil.getString("am.vm.action.stopvm");
			} else if (vmActionType.equals(RESTART.toString()) || vmActionType.equals(HYPERRESTART.toString())
					|| vmActionType.equals(XENRESTART.toString()) || vmActionType.equals(KVMRESTART.toString())
					|| vmActionType.equals(OVMRESTART.toString())) {
				// A code that matches none of these lists keeps its raw digits as the label, for
				// example "999".
				vmActionType = FormatUtil.getString("am.vm.action.restartvm");
			} else if (vmActionType.equals("850") || vmActionType.equals("851") || vmActionType.equals("852")) {
				isContainerAction = true;
				vmActionType = vmActionType.equals("850") ? FormatUtil.getString("am.docker.container.action.start")
						: (vmActionType.equals("851") ? FormatUtil.getString("am.docker.container.action.stop")
								: FormatUtil.getString("am.docker.container.action.restart"));
			}
			String filePath = "./conf/ManualVMActionTestingMail.html";
			htmlResult = FormatUtil.getContentsAsString(filePath);
			htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~",
					FormatUtil.getString("am.vm.executed.action.details"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~",
					FormatUtil.getString("am.vm.action.name"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_TYPE_LABEL~",
					FormatUtil.getString("am.actiontype"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", actionName);
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_TYPE_VALUE~", vmActionType);

			htmlResult = FormatUtil.findReplace(htmlResult, "~VM_NAME_LABEL~",
					(isContainerAction) ? FormatUtil.getString("am.container.action.name")
							: FormatUtil.getString("am.webclient.esx.tab.overview.table.vms"));

			htmlResult = FormatUtil.findReplace(htmlResult, "~VM_ACTION_LABEL~",
					FormatUtil.getString("am.vm.action.text"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~VM_RESULT_LABEL~",
					FormatUtil.getString("am.vm.action.result"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~VM_ACTION_MESSAGE_LABEL~",
					FormatUtil.getString("am.vm.message"));

			htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~",
					FormatUtil.getString("am.webclient.managermail.reportby.text"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
			String htmlVMActionResult = "";
			String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";
			String closeFontStyle = "</font>";
			// The empty check tests the host map, not actionResults. With no hosts, a single
			// four-column cell carries the no-VM or no-container message; hosts that produced no
			// results give an empty table body.
			if (virtualServersDetails.isEmpty()) {
				htmlVMActionResult = htmlVMActionResult + "<td colspan='4'>" + fontStyle;
				htmlVMActionResult = htmlVMActionResult + ((isContainerAction)
						? FormatUtil.getString("am.container.action.noContianer.msg")
						: FormatUtil.getString("am.vm.action.novm.error"));
				htmlVMActionResult = htmlVMActionResult + closeFontStyle + "</td>";
			} else {
				// Row order follows HashMap iteration and is unspecified. values[0] is the status
				// and values[1] the message, both inserted as they are.
				for (String vmName : actionResults.keySet()) {
					htmlVMActionResult = htmlVMActionResult + "<tr><td width=\"15%\">" + fontStyle + vmName
							+ closeFontStyle + "</td>";
					htmlVMActionResult = htmlVMActionResult + "<td width=\"10%\">" + fontStyle + vmActionType
							+ closeFontStyle + "</td>";
					String[] values = actionResults.get(vmName);
					htmlVMActionResult = htmlVMActionResult + "<td width=\"10%\">" + fontStyle + values[0]
							+ closeFontStyle + "</td>";
					htmlVMActionResult = htmlVMActionResult + "<td width=\"15%\">" + fontStyle + values[1]
							+ closeFontStyle + "</td>";
					htmlVMActionResult = htmlVMActionResult + "</tr>";
				}
			}
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTIONS_RESULTS~", htmlVMActionResult);
			if (fromActionExec) {
				htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_REPORT_BY~", "");
			} else {
				StringBuffer reportBy = new StringBuffer();
				String host = Constants.getAppHostName();
				String port = System.getProperty("webserver.port");
				String sslPort = System.getProperty("ssl.port");
				reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
				reportBy.append(
						"<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
				reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
				reportBy.append(" : ");
				reportBy.append("<a href=\"");
				if (EnterpriseUtil.isSslEnabled) {
					reportBy.append("https://");
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(sslPort);
					reportBy.append("\">");
				} else {
					reportBy.append("http://");
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(port);
					reportBy.append("\">");
				}
				reportBy.append(OEMUtil.getOEMString("product.name"));
				reportBy.append("</a></b></font></td></tr></table>");
				htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_REPORT_BY~", reportBy.toString());
			}
		} catch (Exception ex) {
			System.out.println("(*) Err in fn buildHtmlResult.");
			ex.printStackTrace();
		}
		return htmlResult;
	}

	/**
	 * Reads host login data for one or more comma-separated resource ids from the AM_ARGS_<typeId>
	 * table for hostType. The password column is wrapped by DBQueryUtil.decode, and column names
	 * are wrapped in the character from getSpecialCharToAppend. Each row overwrites the same keys,
	 * so with several ids the last row returned wins. Every row sets hostname, userName, password
	 * and resourceid; the extra keys depend on the type. Errors are printed, and the map keeps
	 * whatever was read.
	 */
	public static HashMap<String, String> getLoginCredentials(String resourceIds, String hostType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, String> esxCredentials = new HashMap<String, String>();
		try {
			String[] resouceIDArr = resourceIds.split(",");
			// Constants.getTypeId supplies the table suffix. It is concatenated after
			// AMSecurityUtil.parseLong turns it into a long, so the table name always ends in
			// digits.
			String hostAttributeType = Constants.getTypeId(hostType);
			String query = "";
			String charToappend = DBQueryUtil.getSpecialCharToAppend();
			if (hostType.equals("Hyper-V-Server")) {
				query = "select " + DBQueryUtil.decode(charToappend + "Password" + charToappend)
						+ "as PASSWORD," + charToappend + "HostName" + charToappend + " as HOSTNAME," + charToappend
						+ "UserName" + charToappend + " as USERNAME," + charToappend + "Version" + charToappend
						+ " as VERSION," + charToappend + "Kerberos" + charToappend + " as KERBEROS,RESOURCEID from AM_ARGS_"
						+ AMSecurityUtil.parseLong(hostAttributeType) + "  where RESOURCEID"
						+ DBQueryUtil.getInPreparedStmt(resouceIDArr.length);
			} else if (hostType.equals("OracleVM Server")) {
				query = "select " + DBQueryUtil.decode(charToappend + "Password" + charToappend)
						+ " as PASSWORD," + charToappend + "HostName" + charToappend + " as HOSTNAME," + charToappend
						+ "UserName" + charToappend + " as USERNAME," + charToappend + "Port" + charToappend
						+ ",RESOURCEID from AM_ARGS_" + AMSecurityUtil.parseLong(hostAttributeType) + " where RESOURCEID"
						+ DBQueryUtil.getInPreparedStmt(resouceIDArr.length);
			} else if (hostType.equals("KVM")) {
				query = "select " + DBQueryUtil.decode(charToappend + "password" + charToappend) + " as PASSWORD,"
						+ DBQueryUtil.decode(charToappend + "passphrase" + charToappend) + " as passphrase,"
						+ charToappend + "HostName" + charToappend + " as HOSTNAME," + charToappend + "username"
						+ charToappend + " as USERNAME," + charToappend + "sshPKAuth" + charToappend + ","
						+ charToappend + "SSHCredentialDetails" + charToappend + "," + charToappend + "prompt"
						+ charToappend + "," + charToappend + "AddVMS" + charToappend + "," + charToappend + "snmptelnetport"
						+ charToappend + "," + charToappend + "mode" + charToappend + "," + charToappend + "cmSSHValue"
						+ charToappend + "," + charToappend + "TelnetCredentialDetails" + charToappend + ","
						+ charToappend + "description" + charToappend + "," + charToappend + "cmTelnetValue" + charToappend
						+ ",RESOURCEID from AM_ARGS_" + AMSecurityUtil.parseLong(hostAttributeType) + " where RESOURCEID"
						+ DBQueryUtil.getInPreparedStmt(resouceIDArr.length);
			} else {
				query = "select " + DBQueryUtil.decode(charToappend + "Password" + charToappend) + " as PASSWORD,"
						+ charToappend + "HostName" + charToappend + " as HOSTNAME," + charToappend + "Port"
						+ charToappend + " as PORT," + charToappend + "UserName" + charToappend
						+ " as USERNAME,RESOURCEID from AM_ARGS_" + AMSecurityUtil.parseLong(hostAttributeType)
						+ "  where RESOURCEID" + DBQueryUtil.getInPreparedStmt(resouceIDArr.length);
			}
			System.out.println("(*) query:" + query);
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			for (int i = 0; i < resouceIDArr.length; i++) {
				// Ids are bound as ints, so each must be numeric. An empty or non-numeric id
				// raises NumberFormatException, which the catch prints, leaving the map empty.
				ps.setInt(i + 1, Integer.parseInt(resouceIDArr[i]));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				esxCredentials.put("hostname", rs.getString("HOSTNAME"));
				// triggerVMAction copies the KVM map whole into java.util.Properties. Properties,
				// being a Hashtable, rejects null values, so checkForNullColumn turns each null
				// column into "". The host name is copied under several keys.
				if (hostType.equals("KVM")) {
					esxCredentials.put("sshPKAuth", checkForNullColumn(rs.getString("sshPKAuth")));
					esxCredentials.put("SSHCredentialDetails", checkForNullColumn(rs.getString("SSHCredentialDetails")));
					esxCredentials.put("prompt", checkForNullColumn(rs.getString("prompt")));
					esxCredentials.put("AddVMS", checkForNullColumn(rs.getString("AddVMS")));
					esxCredentials.put("snmptelnetport", checkForNullColumn(rs.getString("snmptelnetport")));
					esxCredentials.put("mode", checkForNullColumn(rs.getString("mode")));
					esxCredentials.put("cmSSHValue", checkForNullColumn(rs.getString("cmSSHValue")));
					esxCredentials.put("TelnetCredentialDetails",
							checkForNullColumn(rs.getString("TelnetCredentialDetails")));
					esxCredentials.put("a", checkForNullColumn(rs.getString("HOSTNAME")));
					esxCredentials.put("HostName", checkForNullColumn(rs.getString("HOSTNAME")));
					esxCredentials.put("description", checkForNullColumn(rs.getString("description")));
					esxCredentials.put("cmTelnetValue", checkForNullColumn(rs.getString("cmTelnetValue")));
					esxCredentials.put("host", checkForNullColumn(rs.getString("HOSTNAME")));
					esxCredentials.put("passphrase", checkForNullColumn(rs.getString("passphrase")));
					esxCredentials.put("username", checkForNullColumn(rs.getString("USERNAME")));
				} else if (hostType.equals("OracleVM Server")) {
					esxCredentials.put("HostName", rs.getString("HOSTNAME"));
					esxCredentials.put("Port", rs.getString("Port"));
					esxCredentials.put("UserName", rs.getString("USERNAME"));
					esxCredentials.put("Password", rs.getString("PASSWORD"));
				} else if (!hostType.equals("Hyper-V-Server") && rs.getString("PORT") != null) {
					esxCredentials.put("port", rs.getString("PORT"));
				} else if (hostType.equals("Hyper-V-Server") && rs.getString("VERSION") != null) {
					esxCredentials.put("version", rs.getString("VERSION"));
					esxCredentials.put("kerberos_status", rs.getString("KERBEROS"));
				}
				esxCredentials.put("userName", rs.getString("USERNAME"));
				esxCredentials.put("password", rs.getString("PASSWORD"));
				esxCredentials.put("resourceid", rs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			System.out.println("(*) Exception in fn, getEsxCredentials(" + resourceIds + ").");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return esxCredentials;
	}

	private static String checkForNullColumn(String col) {
		return (col != null) ? col : "";
	}

	/**
	 * Returns {TYPE, RESOURCENAME, DISPLAYNAME} for one resource. A missing row, or an id that
	 * Long.parseLong rejects, leaves all three null, and collectVServerDetails then stores null
	 * names for that VM.
	 */
	public static String[] getManagedObjectDetails(String resourceId) {
		ResultSet rs = null;
		String[] mObjDetails = new String[3];
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"select TYPE,RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			while (rs.next()) {
				mObjDetails[0] = rs.getString("TYPE");
				mObjDetails[1] = rs.getString("RESOURCENAME");
				mObjDetails[2] = rs.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			System.out.println("(*) Exception in fn, getManagedObjectDetails(" + resourceId + ").");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return mObjDetails;
	}

	/**
	 * Joins AM_JREACTIONS with AM_ACTIONPROFILE for one action and returns six strings. [0] is
	 * DELAY, in seconds, used as the timeout; [1] the reaction TYPE, used as the VM selection
	 * type; [2] TARGET_RESID; [3] POWERTYPE; [4] EMAIL_ACTION_ID; [5] ACTIONNAME. Integer columns
	 * go through getInt, so SQL NULL there becomes "0". No matching row leaves every slot null.
	 */
	public static String[] getActionDetails(int actionId) {
		ResultSet rs = null;
		String[] actionDetails = new String[6];
		try {
			String query = "select DELAY,EMAIL_ACTION_ID,AM_JREACTIONS.TYPE,TARGET_RESID,AM_ACTIONPROFILE.TYPE as POWERTYPE,AM_ACTIONPROFILE.NAME as ACTIONNAME from AM_JREACTIONS inner join AM_ACTIONPROFILE on AM_JREACTIONS.ID=AM_ACTIONPROFILE.ID where AM_JREACTIONS.ID =" + actionId;
			System.out.println(query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				actionDetails[0] = String.valueOf(rs.getInt("DELAY"));
				// The label TYPE resolves to AM_JREACTIONS.TYPE, because the profile's TYPE is
				// selected under the POWERTYPE alias.
				actionDetails[1] = String.valueOf(rs.getInt("TYPE"));
				actionDetails[2] = rs.getString("TARGET_RESID");
				actionDetails[3] = String.valueOf(rs.getInt("POWERTYPE"));
				actionDetails[4] = String.valueOf(rs.getInt("EMAIL_ACTION_ID"));
				actionDetails[5] = rs.getString("ACTIONNAME");
			}
		} catch (Exception e) {
			System.out.println("(*) Exception in fn, getJreTable(" + actionId + ").");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return actionDetails;
	}

	/**
	 * Lists the VMs an action would touch, as "VMDisplayName(HostDisplayName)" strings such as
	 * "Web(host-a)". The power-type code picks the host type as triggerVMAction does, but is
	 * compared as text. An unknown code yields no VMs, and a target id of "0" skips the lookup and
	 * returns an empty list. No action is executed.
	 */
	public static ArrayList<String> collectAssociatedVms(int actionId, String vmWarePowerType) {
		System.out.println("(*) fn. collectAssociatedVms_" + actionId);
		ArrayList<String> vms = new ArrayList<String>();
		String[] actionDetails = getActionDetails(actionId);
		String targetResourceId = actionDetails[2];
		Integer vmSelectionType = Integer.valueOf((new Integer(actionDetails[1])).intValue());
		if (!targetResourceId.equals("0")) {
			try {
				HashMap<String, Object[]> vServerDetail;
				if (vmWarePowerType.equals(START.toString()) || vmWarePowerType.equals(STOP.toString())
						|| vmWarePowerType.equals(RESTART.toString())) {
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(),
							"VMWare ESX/ESXi");
				} else if (vmWarePowerType.equals(HYPERSTART.toString()) || vmWarePowerType.equals(HYPERSTOP.toString())
						|| vmWarePowerType.equals(HYPERRESTART.toString())) {
					System.out.println(
							"targetResourceID==" + targetResourceId + "vmSelectionType==" + vmSelectionType);
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(),
							"Hyper-V-Server");
				} else if (vmWarePowerType.equals(XENSTART.toString()) || vmWarePowerType.equals(XENSTOP.toString())
						|| vmWarePowerType.equals(XENRESTART.toString())) {
					AMLog.debug(
							"targetResourceID==" + String.valueOf(targetResourceId) + "vmSelectionType==" + String.valueOf(vmSelectionType));
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(),
							"XenServerHost");
				} else if (vmWarePowerType.equals(OVMSTART.toString()) || vmWarePowerType.equals(OVMSTOP.toString())
						|| vmWarePowerType.equals(OVMRESTART.toString())) {
					AMLog.debug(
							"targetResourceID==" + String.valueOf(targetResourceId) + "vmSelectionType==" + String.valueOf(vmSelectionType));
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(),
							"OracleVM Server");
				} else if (vmWarePowerType.equals(String.valueOf(NUTANIXVMSTART_ACTION))
						|| vmWarePowerType.equals(String.valueOf(NUTANIXVMSTOP_ACTION))) {
					AMLog.debug(
							"targetResourceID==" + String.valueOf(targetResourceId) + "vmSelectionType==" + String.valueOf(vmSelectionType));
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(),
							"Nutanix");
				} else if (vmWarePowerType.equals(KVMSTART.toString()) || vmWarePowerType.equals(KVMSTOP.toString())
						|| vmWarePowerType.equals(KVMRESTART.toString())) {
					AMLog.debug(
							"targetResourceID==" + String.valueOf(targetResourceId) + "vmSelectionType==" + String.valueOf(vmSelectionType));
					vServerDetail = collectVServerDetails(targetResourceId, vmSelectionType.intValue(), "KVM");
				} else {
					vServerDetail = new HashMap<String, Object[]>();
				}
				System.out.println("(*) vServerDetail @ 1 is." + vServerDetail);
				if (vServerDetail != null) {
					for (String esxResourceId : vServerDetail.keySet()) {
						String[] esxManagedObjectDetails = getManagedObjectDetails(esxResourceId);
						String esxDisplayName = esxManagedObjectDetails[2];
						Object[] mapValues = vServerDetail.get(esxResourceId);
						HashMap<String, String> esxVms = (HashMap<String, String>) mapValues[1];
						for (String vmResourceId : esxVms.keySet()) {
							// Takes only the "<id>Displayname" keys, the reverse of the action
							// branches, because the list shows display names.
							if (vmResourceId.contains("Displayname")) {
								vms.add(esxVms.get(vmResourceId) + "(" + esxDisplayName +
										")");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("(*) fn collectAssociatedVms(" + actionId + ") returning " + vms);
		}
		return vms;
	}

	/**
	 * Reads ./conf/ManualEmailActionTestingMail.html relative to the working directory and returns
	 * "" if reading fails.
	 */
	public static String getTestEmailActionTemplate() {
		String htmlResult = "";
		try {
			String filePath = "./conf/ManualEmailActionTestingMail.html";
			htmlResult = FormatUtil.getContentsAsString(filePath);
			System.out.println("(*) fn getTestEmailActionTemplate getContentsAsString=" + htmlResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return htmlResult;
	}

	/**
	 * Sends a test mail for one email action. It loads the action's addresses, subject, message,
	 * format, name and ENABLE flag, fills the test template and sends it. A disabled action
	 * returns success "false" with a fixed message and sends nothing. When no row matches, the
	 * defaults stay (null addresses, format 1, enabled) and sending is still attempted. An
	 * exception leaves the result with whatever keys were already set.
	 */
	public static HashMap sendTestEmail(String emailActionId, String vmActionName) {
		HashMap result = new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String fromAddress = null;
			String toAddress = null;
			String subject = null;
			String message = null;
			int mailformat = 1;
			String actionName = "";
			boolean isEnable = true;
			ps = AMConnectionPool.getPreparedStatement(
					"select ea.FROMADDRESS frmaddr, ea.TOADDRESS toaddr, ea.SUBJECT subj, ea.MESSAGE mess, ea.MAILFORMAT mailfmt, ea.APPENDMESSAGE appendmsg,ap.NAME actionname, ENABLE from AM_EMAILACTION ea,AM_ACTIONPROFILE ap where ea.ID=ap.ID and ea.ID=?");
			ps.setLong(1, Long.parseLong(emailActionId));
			rs = ps.executeQuery();
			if (rs.next()) {
				fromAddress = rs.getString("frmaddr");
				toAddress = rs.getString("toaddr");
				subject = rs.getString("subj");
				mailformat = rs.getInt("mailfmt");
				message = rs.getString("mess");
				actionName = rs.getString("actionname");
				isEnable = rs.getBoolean("ENABLE");
			}
			if (!isEnable) {
				AMLog.logActionInfo(
						"VMUtil: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "
								+ actionName + " (" + emailActionId + ")");
				result.put("success", "false");
				result.put("name", actionName);
				result.put("message", "EMail Action is Disabled");
				return result;
			}
			String htmlResult = getTestEmailActionTemplate();
			htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~",
					FormatUtil.getString("am.webclient.managermail.testing.heading.text"));

			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~",
					FormatUtil.getString("am.vm.action.name"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", actionName);

			htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.vm.message"));

			htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", message);
			// Unlike buildHtmlResult, the host here is the local machine name from InetAddress,
			// and only webserver.port is used, whatever the SSL setting.
			String host = InetAddress.getLocalHost().getHostName();
			htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
			String port = System.getProperty("webserver.port");
			htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
			htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~",
					FormatUtil.getString("am.webclient.managermail.reportby.text"));
			htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));

			SmtpEMailer mailer = new SmtpEMailer(fromAddress, toAddress, "", subject);
			mailer.setModule("Test VM Action");
			if (vmActionName != null && !vmActionName.trim().isEmpty()) {
				mailer.setModuleName(vmActionName);
			}
			// The filled template is passed as both the plain and the HTML body. A null from
			// sendMessage means the send reported no error.
			String sendError = mailer.sendMessage(htmlResult, null, true, htmlResult, mailformat, null);
			result.put("success", (sendError == null) ? "true" : "false");
			if (sendError != null) {
				result.put("message", sendError);
			}
			result.put("name", actionName);
			mailer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return result;
	}

	/**
	 * Appends to childIds, each followed by a comma, the ids of children of parentId whose TYPE is
	 * in resourceTypes. Children of type "HAI" are searched depth-first instead of being listed.
	 * Example: group 5 holding VM 12 and group 6, with group 6 holding VM 13, yields "12,13," in
	 * query order. A child reached through two groups is appended twice. Errors are printed, and
	 * ids already appended stay.
	 */
	public static void getAllChildsinTree(String parentId, String[] resourceTypes, StringBuilder childIds) {
		System.out.println("(*) fn getAllChildsinTree ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.TYPE "
							+ DBQueryUtil.getInPreparedStmt(resourceTypes.length + 1));
			// Parameter 1 is the parent id, and the types are bound from position 2 onward.
			ps.setLong(1, Long.parseLong(parentId));
			int position = 2;
			for (String resourceType : resourceTypes) {
				ps.setString(position, resourceType);
				position++;
			}
			ps.setString(position, "HAI");
			rs = ps.executeQuery();
			while (rs.next()) {
				String type = rs.getString("TYPE");
				if (type.equals("HAI")) {
					getAllChildsinTree(rs.getString("CHILDID"), resourceTypes, childIds);
					continue;
				}
				childIds.append(rs.getString("CHILDID")).append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Counts all managed objects whose TYPE equals the ESX_RESOURCETYPE text. Returns 0 when the
	 * query fails or returns no row.
	 */
	public static int getESXCount() {
		String query = "select count(*) as ESXCount from AM_ManagedObject where TYPE = 'VMWare ESX/ESXi'";
		ResultSet rs = null;
		int esxCount = 0;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				esxCount = rs.getInt("ESXCount");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return esxCount;
	}
}
