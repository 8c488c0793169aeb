package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DiagnosticsUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SNMP side of the server monitors: the agent check made when a server is added in SNMP mode, and
 * the Windows version of a server read from its sysObjectID and sysDescr.
 */
public class HostSnmpDataCollector
{
	/**
	 * Windows agents answer with an object id under Microsoft's enterprise 311: ...1.1.3.1.1 for
	 * a workstation, ...1.1.3.1.2 for a server and ...1.1.3.1.3 for a domain controller.
	 */
	private static final String MS_WORKSTATION_OID = "1.3.6.1.4.1.311.1.1.3.1.1";//No I18N

	/**
	 * The Windows agent's sysDescr reads e.g. "Hardware: ... Software: Windows Version 6.3 (Build
	 * 9600 Multiprocessor Free)".
	 */
	private static final Pattern VERSION = Pattern.compile("Version\\s+(\\d+)\\.(\\d+)(?:\\s*\\(Build\\s+(\\d+))?", Pattern.CASE_INSENSITIVE);//No I18N

	/**
	 * Asks the agent of params (HOST, SNMPPORT, SNMPVERSION and the community or SNMPv3 user
	 * settings) for its system values. The result holds "authentication" ("passed" or "failed"),
	 * "error" on failure, and sysOID / sysDescr on success; os, when given, is the type the
	 * server is checked as and is kept as "os".
	 */
	public static Properties checkAgent(Properties params, String os)
	{
		Properties result = new Properties();
		HashMap snmpResult = DiagnosticsUtil.checkAgentRunningAndGetSystemValues(params);
		if ("true".equals(snmpResult.get("isRunning")))
		{
			result.setProperty("authentication", "passed");//No I18N
			result.setProperty("sysOID", String.valueOf(snmpResult.get("sysOID")));
			result.setProperty("sysDescr", String.valueOf(snmpResult.get("sysDescr")));
			if (os != null)
			{
				result.setProperty("os", os);
			}
		}
		else
		{
			result.setProperty("authentication", "failed");//No I18N
			result.setProperty("error", DiagnosticsUtil.getReadableSNMPErrorMessage((String) snmpResult.get("errorString"), params.getProperty("SNMPVERSION")));//No I18N
		}
		AMLog.debug("HostSnmpDataCollector :: checkAgent :: " + params.getProperty("HOST") + " :: " + result.getProperty("authentication"));//No I18N
		return result;
	}

	/**
	 * The monitor type of a Windows server ("Windows 2000" ... "Windows 2025", "Windows XP" ...
	 * "Windows 11") from its sysObjectID (workstation or server) and the version and build in
	 * its sysDescr; null when the version is not known.
	 */
	public static String getWindowsVersion(String sysOID, String sysDescr)
	{
		if (sysDescr == null)
		{
			return null;
		}
		Matcher m = VERSION.matcher(sysDescr);
		if (!m.find())
		{
			return sysDescr.toLowerCase().contains("windows nt") ? "Windows NT" : null;//No I18N
		}
		int major = Integer.parseInt(m.group(1));
		int minor = Integer.parseInt(m.group(2));
		int build = m.group(3) != null ? Integer.parseInt(m.group(3)) : -1;
		String oid = sysOID == null ? "" : sysOID.trim();
		if (oid.startsWith("."))
		{
			oid = oid.substring(1);
		}
		boolean workstation = oid.equals(MS_WORKSTATION_OID);
		if (major < 5)
		{
			return "Windows NT";//No I18N
		}
		if (major == 5)
		{
			return minor == 0 ? "Windows 2000" : (minor == 1 ? "Windows XP" : "Windows 2003");//No I18N
		}
		if (major == 6 && build < 10240)
		{
			switch (minor)
			{
				case 0:
					return workstation ? "Windows Vista" : "Windows 2008";//No I18N
				case 1:
					return workstation ? "Windows 7" : "Windows 2008";//No I18N
				default:
					return workstation ? "Windows 8" : "Windows 2012";//No I18N
			}
		}
		if (major == 10 || (major == 6 && build >= 10240))
		{
			if (workstation)
			{
				return build >= 22000 ? "Windows 11" : "Windows 10";//No I18N
			}
			if (build >= 26100)
			{
				return "Windows 2025";//No I18N
			}
			if (build >= 20348)
			{
				return "Windows 2022";//No I18N
			}
			if (build >= 17763)
			{
				return "Windows 2019";//No I18N
			}
			return "Windows 2016";//No I18N
		}
		return null;
	}
}
