package com.adventnet.appmanager.util;

import java.util.HashMap;
import java.util.Properties;

import org.snmp4j.smi.OctetString;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;

/**
 * Checks whether the SNMP agent of a host answers (with the host properties of the SNMP
 * monitors, as SNMPUtil.initializeSnmpTargetAsPerSNMPVersion takes them) and forgets the SNMPv3
 * users kept for a host, so that they are discovered again.
 * The results are maps: isRunning ("true"/"false"), errorString when the agent does not answer,
 * snmpOriginalVersion (the version that answered: 0 v1, 1 v2c, 3 v3) and, when asked, sysOID,
 * sysDescr and sysName.
 */
public class DiagnosticsUtil {

	private static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0";
	private static final String SYS_OID = ".1.3.6.1.2.1.1.2.0";
	private static final String SYS_NAME = ".1.3.6.1.2.1.1.5.0";

	public static HashMap isSNMPDeviceRunning(Properties hostProperties) {
		return check(hostProperties, false);
	}

	public static HashMap checkAgentRunningAndGetSystemValues(Properties hostProperties) {
		return check(hostProperties, true);
	}

	private static HashMap check(Properties hostProperties, boolean systemValues) {
		HashMap result = new HashMap();
		// Starting with "false" means every early return and every exception reports the agent as
		// not running.
		result.put("isRunning", "false");
		try {
			SnmpTarget target = SNMPUtil.initializeSnmpTargetAsPerSNMPVersion(hostProperties);
			target.setObjectID(SYS_OID);
			// sysOID is asked first; a null answer is taken to mean the agent did not answer.
			String sysOID = target.snmpGet();
			// An agent that does not answer v2c may still answer v1 (unless v2c or v3 was asked for).
			if (sysOID == null && target.getSnmpVersion() == SnmpTarget.VERSION2C && hostProperties.get("snmpOriginalVersion") == null) {
				// The target keeps v1, so snmpOriginalVersion below reports 0 when only v1
				// answered.
				target.setSnmpVersion(SnmpTarget.VERSION1);
				sysOID = target.snmpGet();
			}
			if (sysOID == null) {
				result.put("errorString", String.valueOf(target.getErrorString()));
				return result;
			}
			result.put("isRunning", "true");
			result.put("snmpOriginalVersion", String.valueOf(target.getSnmpVersion()));
			if (systemValues) {
				result.put("sysOID", sysOID);
				target.setObjectID(SYS_DESCR);
				// String.valueOf turns a missing answer into the text "null".
				result.put("sysDescr", String.valueOf(target.snmpGet()));
				target.setObjectID(SYS_NAME);
				result.put("sysName", String.valueOf(target.snmpGet()));
			}
		} catch (Exception e) {
			AMLog.debug("DiagnosticsUtil :: SNMP check failed :: " + e.getMessage());
			// An exception without a message is stored as "null".
			result.put("errorString", String.valueOf(e.getMessage()));
		}
		return result;
	}

	/** The SNMP error of an agent that did not answer, with the version it was asked with. */
	public static String getReadableSNMPErrorMessage(String errorString, String snmpVersion) {
		// A null or blank error reads "no response"; for example, ("", "v2c") gives "SNMP v2c : no
		// response".
		String error = errorString == null || errorString.trim().isEmpty() ? "no response" : errorString.trim();
		return "SNMP " + (snmpVersion != null ? snmpVersion : "") + " : " + error;
	}

	/** Forgets the SNMPv3 user in every engine, so that its keys are localized again. */
	public static void clearUSMEntry(String userName) {
		if (userName != null) {
			SnmpAPI.getUSM().removeAllUsers(new OctetString(userName));
		}
	}

	/**
	 * Forgets the SNMPv3 users kept for the agent at host:port. The users are not kept by agent,
	 * so all are forgotten; each target registers its user again with its next request.
	 */
	public void clearUSMEntry(String host, int port) {
		AMLog.debug("DiagnosticsUtil :: clearing the SNMPv3 users of " + host + ":" + port);
		// removeAllUsers with no argument does not use host or port; every engine's users go.
		SnmpAPI.getUSM().removeAllUsers();
	}
}
