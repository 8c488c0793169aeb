/*
 * Holds configuration attribute names for monitored hosts, grouped by category, and picks the
 * subset each monitoring mode (wmi, telnet, ssh, snmp) can collect for a given operating system
 * type. getAttributesList merges those subsets over every mode a resource type allows.
 * getServerConfigurationAttributes turns the merged names into attribute IDs and display names
 * from the database and caches the result per resource type in AttributesGlobalCache. The
 * remaining helpers clean up single values from command output, spot error text in that output,
 * and decide whether a host restarted by comparing a new uptime with the last stored one.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance state: the instance helpers only read their arguments, and all shared data sits
 * in public static fields.
 */
public class HostConfInfoGeneric {

	/**
	 * The getSupported* selectors read these arrays by fixed index, so inserting, removing or
	 * reordering an entry silently changes what every selector returns.
	 */
	public static String sysAttrbs[] = { "CONF_SYS_HOSTNAME", "CONF_SYS_MANUFAC", "CONF_SYS_MODEL", "CONF_SYS_DOMAIN", "CONF_SYS_BIOSVER", "CONF_SYS_LOCATION", "CONF_SYS_CONTACT", "System_Uptime", "CONF_SYS_SERIAL_NO", "CONF_SYS_HOST_ID", "CONF_SYS_ARCHITECTURE", "CONF_SYS_BUS_TYPE", "CONF_SYS_OEM", "CONF_SYS_PROCESSOR_TYPE", "CONF_SYS_SOCKETS", "CONF_SYS_CORE", "CONF_SYS_LOGICAL_PROCESSOR", "CONF_SYS_IPADDR" };
	public static String osAttrbs[] = { "CONF_OS_NAME", "CONF_OS_VER", "CONF_OS_REL", "CONF_OS_MANUFAC", "CONF_OS_INSTDATE", "CONF_OS_REGUSER", "CONF_OS_WINDIR", "CONF_OS_LANG", "CONF_OS_PRODID", "CONF_OS_TECH_LEVEL", "CONF_SERVICE_PACK" };
	public static String memAttrbs[] = { "CONF_MEM_TOTPHYS", "CONF_MEM_AVAPHYS", "CONF_MEM_TOTVIR", "CONF_MEM_AVAVIR", "CONF_AIX_MEM_SIZE", "CONF_AIX_GOOD_MEM_SIZE" };
	public static String procAttrbs[] = { "CONF_CPU_ID", "CONF_CPU_MODEL", "CONF_CPU_IMPL", "CONF_CPU_VENDOR", "CONF_CPU_SPEED", "CONF_CPU_CACHE", "CONF_CPU_STATUS", "CONF_PROCESSOR_TYPE", "CONF_PROCESSOR_IMPLEMENT_MODE", "CONF_PROCESSOR_VERSION", "CONF_PROCESSOR_COUNT", "CONF_PROCESSOR_CLOCK_SPEED", "CONF_PROCESSOR_CPU_TYPE" };
	public static String netInterAttrbs[] = { "CONF_NETADAP_NAME", "CONF_NETADAP_IPADDR", "CONF_NETADAP_MTU", "CONF_NETADAP_TYPE", "CONF_NETADAP_MACADDR", "CONF_NETADAP_MANUFAC", "CONF_NETADAP_STATUS", "CONF_NETADAP_BCASTADDR" };
	public static String prntAttrbs[] = { "CONF_PRNT_NAME", "CONF_PRNT_SERVER", "CONF_PRNT_TYPE", "CONF_PRNT_DEFAULT", "CONF_PRNT_STATUS", "CONF_PRNT_LOCATION" };
	public static String firmwareAttrbs[] = { "CONF_FIRMWARE_PLATFORM_LEVEL", "CONF_FIRMWARE_VERSION" };
	public static String pagespaceAttrbs[] = { "CONF_PAGESPACE_PAGING_SIZE", "CONF_PAGESPACE_USED_PERCENT" };
	public static String volumeGrpAttrbs[] = { "CONF_VG_NAME", "CONF_VG_STATE", "CONF_VG_PERMISSION", "CONF_VG_TOTAL_PPS", "CONF_VG_FREE_PPS", "CONF_VG_USED_PPS", "CONF_VG_MAX_PPS_PER_VG", "CONF_VG_LVS", "CONF_VG_OPEN_LVS", "CONF_VG_TOTAL_PVS", "CONF_VG_TOTAL_STALE_PVS", "CONF_VG_ACTIVE_PVS", "CONF_VG_PV_RESTRICTION", "CONF_VG_QUORUM" };
	public static String physicalVolumeGrpAttrbs[] = { "CONF_PHYSICAL_VOLUME_GROUP_NAME", "CONF_PHYSICAL_VOLUME_GROUP_STATE", "CONF_PHYSICAL_VOLUME_GROUP_TOTAL_PPS", "CONF_PHYSICAL_VOLUME_GROUP_FREE_PPS", "CONF_PHYSICAL_VOLUME_GROUP_FREE_DISTRIBUTION" };
	public static String logicalVolumeGrpAttrbs[] = { "CONF_LV_GROUP_NAME", "CONF_LV_GROUP_TYPE", "CONF_LV_GROUP_LPS", "CONF_LV_GROUP_PPS", "CONF_LV_GROUP_PVS", "CONF_LV_GROUP_STATE", "CONF_LV_GROUP_MOUNTPOINT" };
	/**
	 * Placeholder returned by the parse helpers whenever no usable value is found.
	 */
	public static String hyphen = "-";
	public static final int ATTR_AIX_DISK_MIRRORING = 10203;
	public static final int ATTR_AIX_DISK_MULTIPATHING = 10204;

	public HostConfInfoGeneric() {

	}

	/**
	 * Treats both a null vector and an empty one as having no output.
	 */
	public boolean isValid(Vector v) {
		if (v == null || v.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects null, blank or whitespace-only text, and also the literal word null in any letter
	 * case, which can arrive as text from output or storage.
	 */
	public boolean isValidStr(String val) {
		if (val == null || val.trim().length() == 0) {
			return false;
		} else if (val.equalsIgnoreCase("null")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true when the output holds a known shell or connection error phrase; null or empty
	 * output also counts as an error. The text is trimmed and lowercased first, so matching
	 * ignores case. The process case needs both process and bus_connection_close somewhere in the
	 * text, so either word alone does not match.
	 */
	public static boolean checkErrorMsg(String output) {
		if (output == null || output.length() == 0) {
			return true;
		}
		boolean isErrMsg = false;

		output = output.trim().toLowerCase();
        if(output.indexOf("command not found")!=-1
           ||output.indexOf("not found")!=-1
           ||output.indexOf("illegal") !=-1
           ||output.indexOf("ambiguous output redirect")!=-1
           ||output.indexOf("no such file")!=-1
           ||output.indexOf("invalid option")!=-1
           ||output.indexOf("no such file or directory")!=-1
           ||output.indexOf("unable to connect to server: connection refused")!=-1
           || ((output.indexOf("process")!=-1) && (output.indexOf("bus_connection_close")!=-1))){

			isErrMsg = true;
		}

		return isErrMsg;
	}

	/**
	 * If u want get a single value from output vector u can use this api
	 */
	public String parseSingleValue(Vector output) {
		// Only the first element is read; any further lines in the vector are ignored.
		if (!isValid(output)) {
			return hyphen;
		}

		String result = null;

		try {
			// A non-String first element throws on the cast and a null one throws on trim; either
			// way the exception is printed, result stays null, and the validity check below turns
			// it into the hyphen.
			result = (String) output.get(0);
			result = result.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!isValidStr(result)) {
			return hyphen;
		}

		return result;
	}

	/**
	 * If u want get a single value from output string u can use this api
	 */
	public String parseSingleValue(String output) {
		String result = null;

		try {
			// A null output throws here, is caught and printed, and leaves result null, so the
			// caller gets the hyphen rather than an exception.
			result = output.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Any value containing <unknown>, in any letter case, is also treated as missing.
		if (!isValidStr(result) || result.toLowerCase().contains("<UNKNOWN>".toLowerCase())) {
			return hyphen;
		}

		return result;
	}

	/**
	 * Splits a line into lowercased, trimmed tokens. StringTokenizer treats every character of
	 * separator as a delimiter and never yields empty tokens, and tokens that are only whitespace
	 * are dropped after trimming. For example, "A, b , ,C" with "," gives [a, b, c].
	 */
	public ArrayList<String> convertIntoList(String line, String separator) {

		ArrayList<String> returnList = new ArrayList<String>();
		StringTokenizer token = new StringTokenizer(line, separator);
		while (token.hasMoreTokens()) {
			String tok = token.nextToken().trim();
			if (tok.length() == 0) {
				continue;
			}
			returnList.add(tok.toLowerCase());
		}
		return returnList;
	}

	/**
	 * Reports a restart when the stored uptime is larger than the new one, since uptime only grows
	 * while a host stays up. Missing, blank or hyphen values on either side give false, as does
	 * any uptime that converts to zero or less.
	 */
	public static boolean isSystemRestarted(int resourceId, String strCurrUptime, long currDataCollTime) {

		AMLog.serverOut("HostConfInfoGeneric::isSystemRestarted:Check System Restarted for resourceId: " + resourceId + ":current uptime: " + strCurrUptime);
		if (strCurrUptime == null || strCurrUptime.trim().length() == 0 || strCurrUptime.equals("-")) {
			return false;
		} else {
			String strPrevUptime = getPrevUptimeVal(resourceId);
			AMLog.serverOut("HostConfInfoGeneric::isSystemRestarted:Check System Restarted resourceId: " + resourceId + ":previous uptime: " + strPrevUptime);
			if (strPrevUptime == null || strPrevUptime.length() == 0 || strPrevUptime.equals("-")) {
				return false;
			} else {
				// Both strings go through the same conversion so they compare in one unit; for
				// example, a stored value worth 86,400,000 ms against a new value worth 3,600,000
				// ms returns true.
				long prevUptime = FormatUtil.convertIntoMilliSecs(strPrevUptime);
				long currUptime = FormatUtil.convertIntoMilliSecs(strCurrUptime);

				if (prevUptime > 0 && currUptime > 0 && prevUptime > currUptime) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Expects the new uptime to equal the old uptime plus the time between the two collections. If
	 * it falls short, the counter restarted. Example: lastdcTime 1,000 and currdcTime 61,000 give
	 * a gap of 60,000. With prevUptime 300,000, any currUptime below 360,000 returns true, and
	 * 360,000 or more returns false.
	 */
	public static boolean isResourceRestarted(long lastdcTime, long currUptime, long prevUptime, long currdcTime) {

		// A negative current uptime is clamped to zero, so it can only make the result true.
		currUptime = currUptime < 0 ? 0 : currUptime;
		// The value -1 means there was no earlier collection, so there is nothing to compare
		// against.
		if (lastdcTime == -1) {
			return false;
		}

		long dcTimeDiff = currdcTime - lastdcTime;
		// If the clock moved backwards, the gap counts as zero instead of shrinking the expected
		// uptime.
		dcTimeDiff = dcTimeDiff < 0 ? 0 : dcTimeDiff;

		if ((prevUptime + dcTimeDiff) > currUptime) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads the stored CONFVALUE of the row flagged LATEST=1 for this resource and attribute
	 * 10008. Returns null when no row exists or the query fails.
	 */
	public static String getPrevUptimeVal(int resourceId) {

		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where");
		queryBuf.append(" RESOURCEID=");
		queryBuf.append(resourceId);
		queryBuf.append(" and ATTRIBUTEID=");
		queryBuf.append(10008);
		queryBuf.append(" and LATEST=");
		queryBuf.append(1);

		String preUptime = null;

		ResultSet rs = null;

		try {

			// The query is built by string concatenation; this only works because resourceId is an
			// int and cannot carry text.
			rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());

			// If several rows match, each one overwrites the last, so the final row read wins.
			while (rs.next()) {
				preUptime = rs.getString("CONFVALUE");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return preUptime;
	}

	/**
	 * Returns the system attribute names a mode can collect for a resource type. Resource type is
	 * matched ignoring case. If either argument is null, the whole shared sysAttrbs array comes
	 * back as is, so writing into it changes it for every caller. Any other mode returns null.
	 */
	public static String[] getSupportedSystemInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;

		if (modeOfMon != null && resourceType != null) {
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				supportedInfos = new String[11];
				supportedInfos[0] = sysAttrbs[0];
				supportedInfos[1] = sysAttrbs[1];
				supportedInfos[2] = sysAttrbs[2];
				supportedInfos[3] = sysAttrbs[3];
				supportedInfos[4] = sysAttrbs[4];
				supportedInfos[5] = sysAttrbs[7];
				supportedInfos[6] = sysAttrbs[8];
				supportedInfos[7] = sysAttrbs[14];
				supportedInfos[8] = sysAttrbs[15];
				supportedInfos[9] = sysAttrbs[16];
				supportedInfos[10] = sysAttrbs[17];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[4];
				supportedInfos[0] = sysAttrbs[0];
				supportedInfos[1] = sysAttrbs[2];
				supportedInfos[2] = sysAttrbs[8];
				supportedInfos[3] = sysAttrbs[17];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "SUN".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[8];
				supportedInfos[0] = sysAttrbs[0];
				supportedInfos[1] = sysAttrbs[8];
				supportedInfos[2] = sysAttrbs[9];
				supportedInfos[3] = sysAttrbs[10];
				supportedInfos[4] = sysAttrbs[11];
				supportedInfos[5] = sysAttrbs[12];
				supportedInfos[6] = sysAttrbs[13];
				supportedInfos[7] = sysAttrbs[17];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				supportedInfos = new String[8];
				supportedInfos[0] = sysAttrbs[0];
				supportedInfos[1] = sysAttrbs[1];
				supportedInfos[2] = sysAttrbs[2];
				supportedInfos[3] = sysAttrbs[3];
				supportedInfos[4] = sysAttrbs[4];
				supportedInfos[5] = sysAttrbs[7];
				supportedInfos[6] = sysAttrbs[8];
				supportedInfos[7] = sysAttrbs[17];
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				// An SNMP resource type containing windows gets one extra slot for the serial
				// number, so the IP address moves to index 5. Indices 0 to 3 are filled after this
				// branch for both cases.
				if (resourceType.toLowerCase().indexOf("windows") != -1) {
					supportedInfos = new String[6];
					supportedInfos[4] = sysAttrbs[8];
					supportedInfos[5] = sysAttrbs[17];
				} else {
					supportedInfos = new String[5];
					supportedInfos[4] = sysAttrbs[17];
				}
				supportedInfos[0] = sysAttrbs[0];
				supportedInfos[1] = sysAttrbs[5];
				supportedInfos[2] = sysAttrbs[6];
				supportedInfos[3] = sysAttrbs[7];

			}
		} else {
			supportedInfos = sysAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * Works like getSupportedSystemInfos, but for the OS attribute names. A null argument returns
	 * the shared osAttrbs array and an unknown mode returns null.
	 */
	public static String[] getSupportedOSInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				supportedInfos = new String[8];
				supportedInfos[0] = osAttrbs[0];
				supportedInfos[1] = osAttrbs[1];
				supportedInfos[2] = osAttrbs[2];
				supportedInfos[3] = osAttrbs[3];
				supportedInfos[4] = osAttrbs[4];
				supportedInfos[5] = osAttrbs[5];
				supportedInfos[6] = osAttrbs[6];
				supportedInfos[7] = osAttrbs[7];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[4];
				supportedInfos[0] = osAttrbs[1];
				supportedInfos[1] = osAttrbs[2];
				supportedInfos[2] = osAttrbs[9];
				supportedInfos[3] = osAttrbs[10];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "SUN".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[2];
				supportedInfos[0] = osAttrbs[0];
				supportedInfos[1] = osAttrbs[2];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				supportedInfos = new String[5];
				supportedInfos[0] = osAttrbs[0];
				supportedInfos[1] = osAttrbs[1];
				supportedInfos[2] = osAttrbs[2];
				supportedInfos[3] = osAttrbs[3];
				supportedInfos[4] = osAttrbs[4];
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				supportedInfos = new String[2];
				supportedInfos[0] = osAttrbs[0];
				supportedInfos[1] = osAttrbs[1];
			}
		} else {
			supportedInfos = osAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * Selects processor attribute names by mode and resource type. The resource type is lowercased
	 * first, which the windows substring check in the SNMP branch needs.
	 */
	public static String[] getSupportedProcInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				supportedInfos = new String[6];
				supportedInfos[0] = procAttrbs[0];
				supportedInfos[1] = procAttrbs[1];
				supportedInfos[2] = procAttrbs[2];
				supportedInfos[3] = procAttrbs[3];
				supportedInfos[4] = procAttrbs[4];
				supportedInfos[5] = procAttrbs[5];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[6];
				supportedInfos[0] = procAttrbs[7];
				supportedInfos[1] = procAttrbs[8];
				supportedInfos[2] = procAttrbs[9];
				supportedInfos[3] = procAttrbs[10];
				supportedInfos[4] = procAttrbs[11];
				supportedInfos[5] = procAttrbs[12];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "SUN".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[5];
				supportedInfos[0] = procAttrbs[0];
				supportedInfos[1] = procAttrbs[1];
				supportedInfos[2] = procAttrbs[2];
				supportedInfos[3] = procAttrbs[3];
				supportedInfos[4] = procAttrbs[4];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				supportedInfos = new String[6];
				supportedInfos[0] = procAttrbs[0];
				supportedInfos[1] = procAttrbs[1];
				supportedInfos[2] = procAttrbs[2];
				supportedInfos[3] = procAttrbs[3];
				supportedInfos[4] = procAttrbs[4];
				supportedInfos[5] = procAttrbs[5];
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				supportedInfos = new String[4];
				// The two SNMP lists differ only at index 2: Windows types get CONF_CPU_IMPL, all
				// others get CONF_CPU_VENDOR.
				if (resourceType.indexOf("windows") != -1) {
					supportedInfos[0] = procAttrbs[0];
					supportedInfos[1] = procAttrbs[1];
					supportedInfos[2] = procAttrbs[2];
					supportedInfos[3] = procAttrbs[6];
				} else {
					supportedInfos[0] = procAttrbs[0];
					supportedInfos[1] = procAttrbs[1];
					supportedInfos[2] = procAttrbs[3];
					supportedInfos[3] = procAttrbs[6];
				}

			}
		} else {
			supportedInfos = procAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * Selects network interface attribute names. WMI skips the MTU and broadcast address, and the
	 * SUN shell branch also leaves out the broadcast address.
	 */
	public static String[] getSupportedNetInterInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				supportedInfos = new String[6];
				supportedInfos[0] = netInterAttrbs[0];
				supportedInfos[1] = netInterAttrbs[1];
				supportedInfos[2] = netInterAttrbs[3];
				supportedInfos[3] = netInterAttrbs[4];
				supportedInfos[4] = netInterAttrbs[5];
				supportedInfos[5] = netInterAttrbs[6];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "SUN".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[7];
				supportedInfos[0] = netInterAttrbs[0];
				supportedInfos[1] = netInterAttrbs[1];
				supportedInfos[2] = netInterAttrbs[2];
				supportedInfos[3] = netInterAttrbs[3];
				supportedInfos[4] = netInterAttrbs[4];
				supportedInfos[5] = netInterAttrbs[6];
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				supportedInfos = new String[7];
				supportedInfos[0] = netInterAttrbs[0];
				supportedInfos[1] = netInterAttrbs[1];
				supportedInfos[2] = netInterAttrbs[2];
				supportedInfos[3] = netInterAttrbs[3];
				supportedInfos[4] = netInterAttrbs[4];
				supportedInfos[5] = netInterAttrbs[6];
				supportedInfos[6] = netInterAttrbs[7];
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				supportedInfos = new String[7];
				supportedInfos[0] = netInterAttrbs[0];
				supportedInfos[1] = netInterAttrbs[1];
				supportedInfos[2] = netInterAttrbs[2];
				supportedInfos[3] = netInterAttrbs[3];
				supportedInfos[4] = netInterAttrbs[4];
				supportedInfos[5] = netInterAttrbs[6];
				supportedInfos[6] = netInterAttrbs[7];
			}
		} else {
			supportedInfos = netInterAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * WMI returns the shared prntAttrbs array itself instead of a copy. Shell modes drop the
	 * printer type and location, and SNMP keeps only name and status.
	 */
	public static String[] getSupportedPrntInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				supportedInfos = prntAttrbs;
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				supportedInfos = new String[4];
				supportedInfos[0] = prntAttrbs[0];
				supportedInfos[1] = prntAttrbs[1];
				supportedInfos[2] = prntAttrbs[3];
				supportedInfos[3] = prntAttrbs[4];
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				supportedInfos = new String[2];
				supportedInfos[0] = prntAttrbs[0];
				supportedInfos[1] = prntAttrbs[4];
			}
		} else {
			supportedInfos = prntAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * AIX over telnet or ssh gets all five physical volume group names. Every other non-null
	 * combination returns null, which addAttributesToList skips.
	 */
	public static String[] getSupportedPhysicalVolumeGroupInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[5];
				supportedInfos[0] = physicalVolumeGrpAttrbs[0];
				supportedInfos[1] = physicalVolumeGrpAttrbs[1];
				supportedInfos[2] = physicalVolumeGrpAttrbs[2];
				supportedInfos[3] = physicalVolumeGrpAttrbs[3];
				supportedInfos[4] = physicalVolumeGrpAttrbs[4];
			}
		} else {
			supportedInfos = physicalVolumeGrpAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * The same AIX-only rule applies to the logical volume group names: all seven for AIX shell
	 * modes, null for anything else with non-null arguments.
	 */
	public static String[] getSupportedLogicalVolumeGroupInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[7];
				supportedInfos[0] = logicalVolumeGrpAttrbs[0];
				supportedInfos[1] = logicalVolumeGrpAttrbs[1];
				supportedInfos[2] = logicalVolumeGrpAttrbs[2];
				supportedInfos[3] = logicalVolumeGrpAttrbs[3];
				supportedInfos[4] = logicalVolumeGrpAttrbs[4];
				supportedInfos[5] = logicalVolumeGrpAttrbs[5];
				supportedInfos[6] = logicalVolumeGrpAttrbs[6];
			}
		} else {
			supportedInfos = logicalVolumeGrpAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * AIX shell modes get both firmware names; other non-null combinations get null.
	 */
	public static String[] getSupportedFirmwareInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[2];
				supportedInfos[0] = firmwareAttrbs[0];
				supportedInfos[1] = firmwareAttrbs[1];
			}
		} else {
			supportedInfos = firmwareAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * The AIX result has 16 entries: the 14 from volumeGrpAttrbs plus the two disk mirroring and
	 * multipathing names, written as literals. The null-argument path returns only the 14 array
	 * entries, without those two.
	 */
	public static String[] getSupportedVolumeGroupInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[16];
				supportedInfos[0] = volumeGrpAttrbs[0];
				supportedInfos[1] = volumeGrpAttrbs[1];
				supportedInfos[2] = volumeGrpAttrbs[2];
				supportedInfos[3] = volumeGrpAttrbs[3];
				supportedInfos[4] = volumeGrpAttrbs[4];
				supportedInfos[5] = volumeGrpAttrbs[5];
				supportedInfos[6] = volumeGrpAttrbs[6];
				supportedInfos[7] = volumeGrpAttrbs[7];
				supportedInfos[8] = volumeGrpAttrbs[8];
				supportedInfos[9] = volumeGrpAttrbs[9];
				supportedInfos[10] = volumeGrpAttrbs[10];
				supportedInfos[11] = volumeGrpAttrbs[11];
				supportedInfos[12] = volumeGrpAttrbs[12];
				supportedInfos[13] = volumeGrpAttrbs[13];
				supportedInfos[14] = "CONF_AIX_DISK_MIRRORING";
				supportedInfos[15] = "CONF_AIX_DISK_MULTIPATHING";
			}
		} else {
			supportedInfos = volumeGrpAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * AIX shell modes get both paging space names; other non-null combinations get null.
	 */
	public static String[] getPageSpaceInfos(String resourceType, String modeOfMon) {
		String[] supportedInfos = null;
		if (modeOfMon != null && resourceType != null) {
			resourceType = resourceType.toLowerCase();
			if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh")) && "AIX".equalsIgnoreCase(resourceType)) {
				supportedInfos = new String[2];
				supportedInfos[0] = pagespaceAttrbs[0];
				supportedInfos[1] = pagespaceAttrbs[1];
			}
		} else {
			supportedInfos = pagespaceAttrbs;
		}
		return supportedInfos;
	}

	/**
	 * Returns a comma-separated list of attribute IDs for the mode, an empty string for an unknown
	 * mode, and null when either argument is null.
	 */
	public static String getNotSupportedAttrbs(String resourceType, String modeOfMon) {
		if (modeOfMon != null && resourceType != null) {
			String attrbsIds = "";
			modeOfMon = modeOfMon.toLowerCase();
			resourceType = resourceType.toLowerCase();
			if (modeOfMon.equalsIgnoreCase("wmi")) {
				attrbsIds = "10006,10007,10097,10123,10128";
			} else if ((modeOfMon.equalsIgnoreCase("telnet") || modeOfMon.equalsIgnoreCase("ssh"))) {
				attrbsIds = "10006,10007,10036,10037,10038,10039,10097,10128,10153,10156";
			} else if (modeOfMon.equalsIgnoreCase("snmp")) {
				attrbsIds = "10002,10003,10004,10005,10033,10034,10035,10036,10037,10038,10039,10126,10128,10152,10153,10154,10156";
				// The SNMP suffix depends on whether the lowercased resource type contains
				// windows. For example, a type named "Windows 2019" gets the base list followed by
				// ",10094,10095,10096".
				if (resourceType.indexOf("windows") != -1) {
					attrbsIds = attrbsIds + ",10094,10095,10096";
				} else {
					attrbsIds = attrbsIds + ",10093,10095,10096";
				}
			}
			return attrbsIds;
		}
		return null;
	}

	/**
	 * Appends each category's names once per monitoring mode, so duplicates are expected. AIX, for
	 * example, has telnet and ssh, which produce identical lists, so each name appears twice. A
	 * type with no modes gives an empty list.
	 */
	public static List<String> getAttributesList(String resourceType) {
		List<String> attributeNames = new ArrayList<>();
		String[] modesOfMonitoring = getModesOfMonitoring(resourceType);

		for (String mode : modesOfMonitoring) {
			addAttributesToList(attributeNames, getSupportedSystemInfos(resourceType, mode), getSupportedOSInfos(resourceType, mode), getSupportedProcInfos(resourceType, mode), getSupportedPrntInfos(resourceType,
					mode), getSupportedPhysicalVolumeGroupInfos(resourceType, mode), getSupportedLogicalVolumeGroupInfos(resourceType, mode), getSupportedFirmwareInfos(resourceType, mode), getSupportedVolumeGroupInfos(resourceType, mode), getPageSpaceInfos(resourceType,
					mode));
		}

		return new ArrayList<>(attributeNames);
	}

	/**
	 * Null arrays are skipped, because the selectors return null for combinations they do not
	 * support. Null elements inside an array are still added.
	 */
	private static void addAttributesToList(List<String> attributeNames, String[]... attributeArrays) {
		for (String[] attrArray : attributeArrays) {
			if (attrArray != null) {
				attributeNames.addAll(Arrays.asList(attrArray));
			}
		}
	}

	/**
	 * Builds the lookup table fresh on every call, and the lookup is an exact, case-sensitive key
	 * match. An unknown type gets an empty array.
	 */
	private static String[] getModesOfMonitoring(String resourceType) {
		Map<String, String[]> resourceTypeToModesMap = new HashMap<>();
		resourceTypeToModesMap.put("AIX", new String[] { "telnet", "ssh" });
		resourceTypeToModesMap.put("FreeBSD", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("OpenBSD", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("HP-UX", new String[] { "telnet", "ssh" });
		resourceTypeToModesMap.put("Tru64", new String[] { "telnet", "ssh" });
		resourceTypeToModesMap.put("IBM i", new String[0]);
		resourceTypeToModesMap.put("Linux", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("Mac OS X", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("Solaris", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("Windows", new String[] { "wmi", "snmp" });
		resourceTypeToModesMap.put("Novell", new String[] { "snmp" });
		resourceTypeToModesMap.put("Windows cluster", new String[] { "wmi" });
		// This check runs before the map lookup. So any type containing "Windows"
		// (case-sensitive), or any text found inside Constants.server_windows ignoring case, gets
		// wmi and snmp. That includes "Windows cluster", whose own wmi-only entry is therefore
		// never returned.
		if (StringUtils.containsIgnoreCase(Constants.server_windows, resourceType) || resourceType.contains("Windows")) {
			return new String[] { "wmi", "snmp" };
		}

		// These entries are added only after the Windows early return, so they take effect for
		// non-Windows types only.
		resourceTypeToModesMap.put("SUN", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("SUN PC", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("Sun Solaris", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("HP-UX / Tru64", new String[] { "telnet", "ssh" });
		resourceTypeToModesMap.put("FreeBSD / OpenBSD", new String[] { "telnet", "ssh", "snmp" });
		resourceTypeToModesMap.put("AS400/iSeries", new String[0]);
		return resourceTypeToModesMap.getOrDefault(resourceType, new String[0]);
	}

	/**
	 * Resolves the merged attribute names for the type into a map. Each key is an ATTRIBUTEID, and
	 * each value is an inner map holding that ID and its DISPLAYNAME. The map is stored in the
	 * global cache once the query completes.
	 */
	public static HashMap<Long, Object> getServerConfigurationAttributeDetails(String resourceType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Long, Object> attributeMap = new HashMap<>();
		try {
			List<String> attributes = getAttributesList(resourceType);
			if (attributes.isEmpty()) {
				// An empty name list returns early without caching. A later
				// getServerConfigurationAttributes call for the same type will therefore recompute
				// it.
				return attributeMap;
			}
			// DBQueryUtil.getInPreparedStmt supplies one placeholder per name, so the binding loop
			// below must use the same list size. Duplicate names only repeat values inside the IN
			// clause. Rows whose RESOURCETYPE contains HOST_CONF_ are excluded.
			String query = "SELECT ATTR.ATTRIBUTEID, DISPLAYNAME FROM AM_ATTRIBUTES AS ATTR INNER JOIN AM_ATTRIBUTES_EXT AS EXT ON ATTR.ATTRIBUTEID = EXT.ATTRIBUTEID WHERE RESOURCETYPE NOT LIKE '%HOST_CONF_%' AND ATTRIBUTE " + DBQueryUtil.getInPreparedStmt(attributes.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < attributes.size(); i++) {
				// JDBC parameters are 1-based, hence i + 1.
				ps.setString(i + 1, attributes.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				Map<String, Object> map = new HashMap();
				Long attributeID = rs.getLong("ATTRIBUTEID");
				map.put("ATTRIBUTEID", attributeID);
				map.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				// If the same ATTRIBUTEID appears in more than one row, the later row overwrites
				// the earlier one.
				attributeMap.put(attributeID, map);
			}
			// This is the last step in the try block. A failure anywhere above skips it, so the
			// partial map is returned but not cached, and the next call queries again.
			setServerConfigurationAttributes(resourceType, attributeMap);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("HostConfInfoGeneric::getServerConfigurationAttributeDetails::Exception in fetching server configuration attributes for resource type: " + resourceType +" - "+  e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attributeMap;
	}

	/**
	 * Replaces any cached entry for this exact resourceType string.
	 */
	public static void setServerConfigurationAttributes(String resourceType, HashMap<Long, Object> attrDetails) {
		AttributesGlobalCache.serverConfigurationAttributes.put(resourceType, attrDetails);
	}

	/**
	 * Lazy entry point: on a cache miss it runs the database lookup, which also fills the cache.
	 * Keys are compared exactly, so resource types that differ only in letter case are cached
	 * separately.
	 */
	public static HashMap<Long, Object> getServerConfigurationAttributes(String resourceType) {
		if (!AttributesGlobalCache.serverConfigurationAttributes.containsKey(resourceType)) {
			return getServerConfigurationAttributeDetails(resourceType);
		}
		return AttributesGlobalCache.serverConfigurationAttributes.get(resourceType);
	}
}
