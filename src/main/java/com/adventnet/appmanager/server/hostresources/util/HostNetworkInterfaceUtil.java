/*
 * Turns network interface data collected from hosts into AM_NETWORKINTERFACE rows and threshold
 * checks. JSON or indented text output is normalised to a JSONArray by parseAndGetAllInterface,
 * which picks the parser from a static per-resource mode flag the caller sets. getAllInterfaceDAO
 * then turns that array into NetworkInterfaceDTO objects, which persistNetworkInterface stores.
 * Tab-separated rows from getNetworkInterfaceWMI go to getNetworkInterface, and per-interface key
 * maps go to updateNetworkInfoDetailsForAIX. Each storing path first loads stored interfaces and
 * their last raw counters through getinterfaceInDB, derives rates from counter differences, and
 * sends stored interfaces not matched this poll to removeOrIgnoreNetInterface.
 * getNetworkInterface(long) reads the latest rows back.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostNetworkInterfaceUtil {
	
	/**
	 * Keys of the map returned by getinterfaceInDB. The first maps interface name to its stored MO
	 * resource id; the second maps interface name to that interface's last raw counter values.
	 */
	private static final String STR_NETIF_MO_DETAILS = "ExistingNetIntMODetails";
    private static final String STR_NETIF_MO_PREV_DATA = "ExistingNetIntMOPreviousRawData";
    /**
     * JSON keys read from each interface object. The text parser writes its output under these
     * same keys, so getAllInterfaceDAO can read both formats.
     */
    private static final String STR_IFC_NAME = "ifname";
    private static final String STR_IFC_STATUS = "operstate";
    private static final String STR_IFC_MTU = "mtu";
    private static final String STR_IFC_ID = "ifindex";
    private static final String STR_IFC_STATS = "stats64";
    private static final String STR_IFC_FAMILY_ADDI = "family";
    private static final String STR_IFC_IP_ADDI = "local";
    /**
     * Declared as Object, yet equals on it still compares correctly with a String family value.
     * Concatenating it with a space gives the "inet " prefix that the text parser tests for.
     */
    private static final Object STR_IP_INET = "inet";
    private static final String STR_IFC_IP = "addr_info";
    private static final String STR_RX = "rx";
    private static final String STR_TX = "tx";
    private static final String STR_BYTES = "bytes";
    private static final String STR_PKTS = "packets";
    private static final String STR_ERRORS = "errors";
	/**
	 * Per-resource parsing mode shared by all callers: true means text output, false means JSON. A
	 * resource with no entry is treated as JSON by isTextCommandExecutionAndParsingSupported and
	 * as not yet polled by isFirstPoll.
	 */
	private static Map<Long, Boolean> networkInterfaceIsTextCmdBasedResource = new HashMap<>();
	/**
	 * Filled on the first call to getBondingInterfacesList and kept for the life of the class.
	 */
	private static  List<String> bondingInterfacesList = null;

    /**
     * To identify whether we are fetching network interface information for a resource for the first time
     * @param resourceId
     * @return true if it is the first time information is being fetched else false.
     */
    public static boolean isFirstPoll(Long resourceId) {
    	// Only the presence of a key matters here, so a resource marked either as JSON or as text
    	// is no longer a first poll.
    	return !networkInterfaceIsTextCmdBasedResource.containsKey(resourceId);
    }
    
    /**
     * To mark network interface information fetching for a resource using JSON format
     * @param resourceId
     */
    public static void setResourceAsJSONBased(Long resourceId) {
    	networkInterfaceIsTextCmdBasedResource.put(resourceId, false);
    }
    
    /**
     * To mark network interface information fetching for a resource using text format
     * @param resourceId
     */
    public static void setResourceAsTextBased(Long resourceId) {
    	networkInterfaceIsTextCmdBasedResource.put(resourceId, true);
    }
    
    /**
     * To identify whether application fetches network interface information for a resource using text format.
     * @param resourceId
     * @return true if resource is marked as text format else false.
     */
    public static boolean isTextCommandExecutionAndParsingSupported(Long resourceId) {
    	// Missing entries default to false, so a resource that was never marked is parsed as JSON.
    	return networkInterfaceIsTextCmdBasedResource.getOrDefault(resourceId, false);
    }
    
    /**
     * To get the bond interface name list
     * 
     * @return bond interface name list
     */
    private static List<String> getBondingInterfacesList() {
		// Lazy load: the global config value is read only once, so later changes to the setting
		// are not seen by this list.
		if (bondingInterfacesList == null) {
			String bondNames = DBUtil.getGlobalConfigValue("am.server.linux.netinterface.bond.list");
			// A comma-separated value such as "bond,team" gives the prefixes ["bond", "team"], and
			// the entries are not trimmed. Without a valid value, the single prefix "bond" is
			// used.
			if (SecurityUtil.isValid(bondNames)) {
				bondingInterfacesList = Arrays.asList(bondNames.split(","));
			} else {
				bondingInterfacesList = Arrays.asList("bond");
			}
			AMLog.serverOut("HostNetworkInterfaceUtil :: Bond interface name list initialized. List : "+bondingInterfacesList);
		}
		return bondingInterfacesList;
	}
	
	/**
     * To check whether the interface is a bond interface or not
     * 
     * @param ifcName
     * @return true : if the interface is a bond interface. 
     * 		   false : if the interface is not a bond interface.
     */
    public static boolean isPresentInBond(String ifcName) {
		if (ifcName != null) {
			for (String bondName : getBondingInterfacesList()) {
				// This is a prefix match, so with the default list both "bond0" and "bond1.100"
				// match. Empty entries, as produced by ",," in the setting, are skipped because an
				// empty prefix would match every name.
				if (!bondName.isEmpty() && ifcName.startsWith(bondName)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Converts each object of the parsed array into a NetworkInterfaceDTO. Numeric fields that are
     * missing or unreadable become -1, and a missing status becomes "UNKNOWN". Each element is
     * handled in its own try, so a failing element is logged and left out while the rest are kept.
     */
    public static List<NetworkInterfaceDTO> getAllInterfaceDAO(JSONArray jsonResponse, String resourceName,
            Long resourceID) {
        List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<>();
        // Chooses the status key. JSON output carries "operstate", while the text parser only
        // copies header key/value pairs, which include "state".
        boolean isJSONCommand = !isTextCommandExecutionAndParsingSupported(resourceID);
        for (int index = 0; index < jsonResponse.length(); index++) {
            try {
                NetworkInterfaceDTO eachInterfaceDAO = new NetworkInterfaceDTO();
                JSONObject eachInterfaceJSONObj = jsonResponse.getJSONObject(index);
                String interfaceName = getOrDefault(eachInterfaceJSONObj, STR_IFC_NAME, "");
                // Objects without a name are dropped here, such as one created for a header that
                // the text parser failed on partway.
                if (!interfaceName.trim().isEmpty()) {
                    eachInterfaceDAO.setInterfaceName(interfaceName);
                    // In text mode, mtu and ifindex are stored as strings. getLong in org.json
                    // parses numeric strings, and anything it cannot read falls back to -1 through
                    // getOrDefault.
                    eachInterfaceDAO.setMtu(getOrDefault(eachInterfaceJSONObj, STR_IFC_MTU, -1l));
                    eachInterfaceDAO.setIfIndex(getOrDefault(eachInterfaceJSONObj, STR_IFC_ID, -1l));
                    eachInterfaceDAO.setStatus(getOrDefault(eachInterfaceJSONObj, isJSONCommand ? STR_IFC_STATUS : "state", "UNKNOWN"));

                    // Missing stats or rx/tx sections are replaced by empty objects, so every
                    // counter below takes -1 instead of throwing.
                    JSONObject stats = eachInterfaceJSONObj.has(STR_IFC_STATS) ? eachInterfaceJSONObj.getJSONObject(STR_IFC_STATS) : new JSONObject();

                    JSONObject rxTxObject = stats.has(STR_RX) ? stats.getJSONObject(STR_RX) : new JSONObject();
                    eachInterfaceDAO.setReceivedPackets(getOrDefault(rxTxObject, STR_PKTS, -1l));
                    eachInterfaceDAO.setReceivedBytes(getOrDefault(rxTxObject, STR_BYTES, -1l));
                    eachInterfaceDAO.setReceivedErrors(getOrDefault(rxTxObject, STR_ERRORS, -1l));

                    rxTxObject = stats.has(STR_TX) ? stats.getJSONObject(STR_TX) : new JSONObject();
                    eachInterfaceDAO.setTransmittedPackets(getOrDefault(rxTxObject, STR_PKTS, -1l));
                    eachInterfaceDAO.setTransmittedBytes(getOrDefault(rxTxObject, STR_BYTES, -1l));
                    eachInterfaceDAO.setTransmittedErrors(getOrDefault(rxTxObject, STR_ERRORS, -1l));

                    JSONArray addrInfo = eachInterfaceJSONObj.has(STR_IFC_IP) ? eachInterfaceJSONObj.getJSONArray(STR_IFC_IP) : new JSONArray();
                    // Only the first address whose family equals "inet" is kept. "inet6" entries
                    // do not match, so an interface with only IPv6 addresses gets no IP set here.
                    for (int addrIndex = 0; addrIndex < addrInfo.length(); addrIndex++) {
                        JSONObject addrObj = addrInfo.getJSONObject(addrIndex);
                        String type = getOrDefault(addrObj, STR_IFC_FAMILY_ADDI, "");
                        if (STR_IP_INET.equals(type)) {
                            String ipAddr = getOrDefault(addrObj, STR_IFC_IP_ADDI, null);
                            eachInterfaceDAO.setIpAddress(ipAddr);
                            break;
                        }
                    }
                    // The optional "master" key is copied as is and is null when absent.
                    eachInterfaceDAO.setMaster(getOrDefault(eachInterfaceJSONObj, "master", null));
                    overallNetworkList.add(eachInterfaceDAO);
                }

            } catch (Exception e) {
                AMLog.serverErr("HostNetworkInterfaceUtil : getAllInterfaceDAO : Exception occurred for resourceid : " + resourceID +
                        ", while parsing JSON array. Exception is " + e.getMessage() + ", JSON Response : " + jsonResponse);
                e.printStackTrace();
            }
        }


        return overallNetworkList;
    }
    
	/**
	 * Dispatches on the per-resource mode set earlier through setResourceAsTextBased or
	 * setResourceAsJSONBased. Both branches return a JSONArray in the shape that
	 * getAllInterfaceDAO reads.
	 */
	public static JSONArray parseAndGetAllInterface(Vector output, String resourceName, Long resourceId) throws JSONException {
		if (isTextCommandExecutionAndParsingSupported(resourceId)) {
			return parseAndGetAllInterfaceFromStringResponse(output, resourceName, resourceId);
		} else {
			return parseAndGetAllInterfaceFromJSONResponse(output, resourceName, resourceId);
		}
	}
    
    /**
     * Expects the whole JSON document in the first element of the vector, and further elements are
     * ignored. An empty or null vector yields an empty array, while malformed JSON raises
     * JSONException to the caller.
     */
    private static JSONArray parseAndGetAllInterfaceFromJSONResponse(Vector output, String resourceName, Long resourceId) throws JSONException {
    	JSONArray interfaceList = new JSONArray();
    	if (output != null && !output.isEmpty()) {
    	   interfaceList = new JSONArray((String)output.get(0));
    	}
    	return interfaceList;
    }
    	
    /**
     * Line-by-line parser for the text form. A line that does not start with a space opens a new
     * interface object, and the indented lines that follow add addresses or statistics to the most
     * recent one. interfaceObj, ipAddrInfo, transferStatsObject, rxtxObject and rxtxKeyName carry
     * that context from line to line, so line order matters.
     */
    private static JSONArray parseAndGetAllInterfaceFromStringResponse(Vector output, String resourceName, Long resourceId) {
    	
    	JSONArray interfaceList = new JSONArray();
    	JSONObject interfaceObj = null, ipAddrObject, transferStatsObject = null, rxtxObject = null;
    	JSONArray ipAddrInfo = null;
    	ArrayList<String> rxtxKeyName = null;
    	// Set after an "RX:" or "TX:" header so that exactly the next line is read as the value
    	// row for those column names.
    	boolean parseStatsInfo = false;
    	int vectorSize = output.size();
		try {
			for (int lineNo = 0; lineNo < vectorSize; lineNo++) {
				String line = (String) output.get(lineNo);
				// Errors are caught per line: a bad line is logged and skipped while parsing
				// continues with the next one.
				try {
					// The indentation test must run before trim, because trim removes the leading
					// spaces it depends on.
					boolean isNewIntefaceDetailsStart = !line.startsWith(" ");
					line = line.trim();
					ArrayList<String> splittedValues = HostAttrbOutputParser.convertIntoList(line, " ", false);
					// Example, assuming the line "2: eth0: <BROADCAST,UP> mtu 1500 state UP"
					// splits into its space-separated tokens. It gives ifindex "2", ifname "eth0"
					// and flags ["BROADCAST","UP"], then from token 3 the pairs mtu=1500 and
					// state=UP.
					if (isNewIntefaceDetailsStart) {
						interfaceObj = new JSONObject();
						// The object is added to the list before its fields are read, so a header
						// that throws midway still leaves a partly filled object. Without an
						// ifname, that object is later dropped by getAllInterfaceDAO.
						interfaceList.put(interfaceObj);
						String interfaceID = removeLastMatchingChar(splittedValues.get(0), ":");
						interfaceObj.put(STR_IFC_ID, interfaceID);
						String interfaceName = removeLastMatchingChar(splittedValues.get(1), ":");
						interfaceObj.put(STR_IFC_NAME, interfaceName);
						String[] flagsArr = getFlags(splittedValues.get(2));
						interfaceObj.put("flags", new JSONArray(flagsArr));
						getKeyValueInSameLine(interfaceObj, splittedValues, 3);
						// Each interface gets fresh address and statistics containers. Indented
						// lines that come before any header find these null and fail inside the
						// per-line catch.
						ipAddrInfo = new JSONArray();
						interfaceObj.put(STR_IFC_IP, ipAddrInfo);
						transferStatsObject = new JSONObject();
						interfaceObj.put(STR_IFC_STATS, transferStatsObject);
					} else if (line.startsWith(STR_IP_INET + " ")) {
						String ipAddr = splittedValues.get(1);
						ipAddrObject = new JSONObject();
						ipAddrObject.put(STR_IFC_FAMILY_ADDI, STR_IP_INET);
						ipAddrObject.put(STR_IFC_IP_ADDI, ipAddr);
						ipAddrInfo.put(ipAddrObject);
					} else if (line.startsWith("RX:") || line.startsWith("TX:")) {
						// Each "RX:" or "TX:" header replaces the rx or tx object in the current
						// interface's stats64.
						String statsType = line.startsWith("RX:") ? STR_RX : STR_TX;
						rxtxObject = new JSONObject();
						transferStatsObject.put(statsType, rxtxObject);
						// The header tokens are kept as key names. Token 0 is "RX:" or "TX:"
						// itself, which is why the value loop starts at key index 1.
						rxtxKeyName = splittedValues;
						parseStatsInfo = true;
					} else if (parseStatsInfo) {
						parseStatsInfo = false;
						// Pairs key i with value i-1. Header "RX: bytes packets errors" with
						// values "500 7 0" gives bytes=500, packets=7 and errors=0, all as
						// strings. A value row shorter than the header throws, but only after the
						// earlier pairs are stored.
						for (int keyIndex = 1, size = rxtxKeyName.size(); keyIndex < size; keyIndex++) {
							rxtxObject.put(rxtxKeyName.get(keyIndex), splittedValues.get(keyIndex-1));
						}
					}
				} catch (Exception e) {
					AMLog.serverErr("HostNetworkInterfaceUtil : parseAndGetAllInterfaceFromStringResponse : Exception occurred while parsing line for resourceid : " + resourceId
							+ " , Failed line is  : [" + line + "] Exception is " + e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.serverErr("HostNetworkInterfaceUtil : parseAndGetAllInterfaceFromStringResponse : Exception occurred for resourceid : " + resourceId
					+ " , while fetching network interface for Output : " + output + " Exception is " + e.getMessage());
			e.printStackTrace();
		}
    	return interfaceList;
    }
	
	/**
	 * Stores one AM_NETWORKINTERFACE row per reported, non-ignored interface and applies
	 * thresholds. Rates need the last stored raw counters from getinterfaceInDB, so on an
	 * interface's first poll only raw counters are written and rate columns get -1. isNotBulkData
	 * gates the traffic and status alerts. Interfaces still left in the stored-name map after the
	 * loop are handed to removeOrIgnoreNetInterface.
	 */
	public static void persistNetworkInterface(List<NetworkInterfaceDTO> networkInterface, int resourceId, String resourceType,
            Properties hostProps, long coltime, StringBuffer hostErrorMsg, boolean isNotBulkData) {
        HostResourceMonitor hrm = new HostResourceMonitor();
        AMThresholdApplier apply = new AMThresholdApplier();
        String resourceName = hostProps.getProperty("resourceName");
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
        // The ignore setting is looked up per resource, and FormatUtil.getIgnoredDisks turns it
        // into the list of patterns matched below.
        String ignoreNetwork = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "NetworkInterface_Ignore");
        ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(ignoreNetwork);
        // Both inner maps may be absent when the resource has no stored interfaces, so each is
        // replaced by an empty map to keep the loop free of null checks.
        HashMap<String, HashMap<String, Object>> exisitngNetInterfacesDetails = getinterfaceInDB(resourceId);
        boolean isMonitoringUsingAgent = DBUtil.isAgent(String.valueOf(resourceId));
        if (exisitngNetInterfacesDetails == null) {
            exisitngNetInterfacesDetails = new HashMap<>();
        }
        HashMap<String, Object> existingnetInterfaces = exisitngNetInterfacesDetails.get(STR_NETIF_MO_DETAILS);
        if (existingnetInterfaces == null) {
            existingnetInterfaces = new HashMap();
        }
        HashMap<String, Object> existingNetIntMOPrevRawData = exisitngNetInterfacesDetails.get(STR_NETIF_MO_PREV_DATA);
        if (existingNetIntMOPrevRawData == null) {
            existingNetIntMOPrevRawData = new HashMap<>();
        }
        try {
            for (NetworkInterfaceDTO interfaceDAO : networkInterface) {
                String interfaceName = interfaceDAO.getInterfaceName();
                // Ignore rule: a pattern containing "*" drops its last character and is used as a
                // case-insensitive prefix, so "veth*" skips "veth12ab". Other patterns need a
                // case-insensitive exact match. An ignored interface is not removed from
                // existingnetInterfaces, so if it was stored before, removeOrIgnoreNetInterface
                // ends up deleting it.
                if (ignoreNetworks.stream().anyMatch(s -> s.contains("*") ?
                        interfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0, s.length() - 1)) :
                        s.equalsIgnoreCase(interfaceName.trim()))) {
                    continue;
                }
                // Removing the reported names leaves only interfaces that were stored before but
                // are missing from this poll.
                if (existingnetInterfaces != null && existingnetInterfaces.containsKey(interfaceName)) {
                    existingnetInterfaces.remove(interfaceName);
                }
                String moResourceName = resourceName + ":NetInterface -" + interfaceName;
                // The MO name format "<resource>:NetInterface -<name>" is what
                // getNetworkInterface(long) later cuts back to the interface name.
                long netInterfaceId = ServerMOUtil.createMO(resourceId, resourceType, "NetInterface", moResourceName, true);
                PreparedStatement ni = null;
                try {
                    // Agent-monitored resources always alert; otherwise
                    // checkIfApplyThresholdNeeded decides. A false result also clears existing
                    // alerts after the insert.
                    boolean isValidForAlerting = isMonitoringUsingAgent || checkIfApplyThresholdNeeded(interfaceDAO, resourceType);
                    HashMap<String, Object> previousRawDataForNetInterfaces = (HashMap<String, Object>) existingNetIntMOPrevRawData.get(interfaceName);
                    if (previousRawDataForNetInterfaces == null) {
                        previousRawDataForNetInterfaces = new HashMap<>();
                    }
                    // Defaults of -1 mark "no previous value" and disable the rate calculations
                    // below. BYTESRAW_TX is read as a double because
                    // getPreviosRawDataforNetworkInterfaces stores it as a Double, and the casts
                    // must match the stored types.
                    long bytesraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_RX", -1l);
                    long pktsraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_RX", -1l);
                    long errorraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_RX", -1l);
                    double bytesraw_tx = (double) previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_TX", -1.0d);
                    long pktsraw_tx = (long) previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_TX", -1l);
                    long errorraw_tx = (long) previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_TX", -1l);
                    // Defaults to 0, but only paths with a stored raw counter use it, and
                    // getPreviosRawDataforNetworkInterfaces always stores the time together with
                    // the counters.
                    long collectiontime = (long) previousRawDataForNetInterfaces.getOrDefault("COLLECTIONTIME", 0l);
                    // The insert fills all 30 columns by position, so every parameter below must
                    // be set on every path. That is why unused parameters are set to -1 or to
                    // empty strings; an unset parameter makes execution fail.
                    ni = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKINTERFACE values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    ni.setLong(1, netInterfaceId);
                    ni.setLong(2, coltime);
                    ni.setString(3, interfaceName);
                    // Elapsed seconds since the stored row: a coltime of 1,000,300,000 ms and a
                    // stored time of 1,000,000,000 ms give 300. Equal times give 0, and the long
                    // divisions below then throw ArithmeticException. The per-interface catch
                    // handles it, so that interface's row is not inserted.
                    collectiontime = coltime - collectiontime;
                    collectiontime /= 1000;
                    // Speed and queue length are only recorded for SUN; other types store -1.
                    if ("SUN".equalsIgnoreCase(resourceType)) {
                        ni.setLong(4, interfaceDAO.getSpeed());
                        ni.setLong(24, interfaceDAO.getQueueLength());
                    } else {
                        ni.setLong(4, -1);
                        ni.setLong(24, -1);
                    }
                    ni.setLong(25, interfaceDAO.getMtu());

                    // Received bytes: parameter 6 takes the raw counter, and with a previous value
                    // the result of HostUtil.Delta is converted to bits per second. If Delta
                    // yields 3,000,000 over 300 s, the rate is 3,000,000*8/300 = 80,000, and the
                    // threshold check gets 80,000/1000 = 80.
                    long bytes_rx = interfaceDAO.getReceivedBytes();
                    if (bytes_rx != -1) {
                        ni.setLong(6, bytes_rx);
                        if (bytesraw_rx != -1) {
                            bytes_rx = HostUtil.Delta(bytes_rx, bytesraw_rx);
                            bytes_rx = bytes_rx * 8 / collectiontime;
                            ni.setLong(7, bytes_rx);
                            if (isNotBulkData && isValidForAlerting) {
                                apply.applyThreshold((int) netInterfaceId, 732, bytes_rx / 1000, coltime);
                            }
                        } else {
                            ni.setLong(7, -1);
                        }
                    } else {
                        ni.setLong(6, bytes_rx);
                        ni.setLong(7, bytes_rx);
                    }

                    long pkts_rx = interfaceDAO.getReceivedPackets();
                    if (pkts_rx != -1) {
                        ni.setLong(8, pkts_rx);
                        if (pktsraw_tx != -1) {
                            pkts_rx = HostUtil.Delta(pkts_rx, pktsraw_rx);
                            // Only for SUN is the packet value turned into a per-second rate and
                            // checked against attribute 1117. Other types store the HostUtil.Delta
                            // result as is.
                            if ("SUN".equalsIgnoreCase(resourceType)) {
                                pkts_rx = pkts_rx / collectiontime;
                                apply.applyThreshold((int) netInterfaceId, 1117, pkts_rx, coltime);
                            }
                            ni.setLong(9, pkts_rx);
                        } else {
                            ni.setLong(9, -1);
                        }
                    } else {
                        ni.setLong(8, -1);
                        ni.setLong(9, -1);
                    }
                    // The DTO carries no discard counters, so both discard columns are -1.
                    ni.setLong(10, -1);
                    ni.setLong(11, -1);
                    long error_rx = interfaceDAO.getReceivedErrors();
                    if (error_rx != -1) {
                        ni.setLong(12, error_rx);
                        if (errorraw_rx != -1) {
                            error_rx = HostUtil.Delta(errorraw_rx, error_rx);
                            ni.setLong(13, error_rx);
                            if ("SUN".equalsIgnoreCase(resourceType)) {
                                apply.applyThreshold((int) netInterfaceId, 657, error_rx, coltime);
                            }
                        } else {
                            ni.setLong(13, -1);
                        }
                    } else {
                        ni.setLong(12, -1);
                        ni.setLong(13, -1);
                    }

                    // Parameter 14 is -1 here; only the WMI path stores a utilization in it.
                    ni.setDouble(14, -1.0d);
                    // Transmitted bytes use double arithmetic, matching the Double stored for
                    // BYTESRAW_TX. Dividing by 0 elapsed seconds here gives Infinity or NaN rather
                    // than an exception.
                    double bytes_tx = interfaceDAO.getTransmittedBytes();
                    if (bytes_tx != -1) {
                        ni.setDouble(15, bytes_tx);
                        if (bytesraw_tx != -1.0d) {
                            bytes_tx = HostUtil.Delta(bytes_tx, bytesraw_tx);
                            bytes_tx = bytes_tx * 8.0d / collectiontime;
                            ni.setDouble(16, bytes_tx);
                            if (isNotBulkData && isValidForAlerting) {
                                apply.applyThreshold((int) netInterfaceId, 733, (bytes_tx / 1000.0d), coltime);
                            }
                        } else {
                            ni.setDouble(16, -1.0d);
                        }
                    } else {
                        ni.setDouble(15, -1.0d);
                        ni.setDouble(16, -1.0d);
                    }

                    long pkts_tx = interfaceDAO.getTransmittedPackets();
                    if (pkts_tx != -1) {
                        ni.setDouble(17, pkts_tx);
                        if (pktsraw_tx != -1) {
                            pkts_tx = HostUtil.Delta(pkts_tx, pktsraw_tx);
                            if ("SUN".equalsIgnoreCase(resourceType)) {
                                pkts_tx = pkts_tx / collectiontime;
                                apply.applyThreshold((int) netInterfaceId, 1118, pkts_tx, coltime);
                            }
                            ni.setDouble(18, pkts_tx);
                        } else {
                            ni.setDouble(18, -1.0d);
                        }

                    } else {
                        ni.setDouble(17, -1.0d);
                        ni.setDouble(18, -1.0d);
                    }
                    ni.setLong(19, -1);
                    ni.setLong(20, -1);

                    long errors_tx = interfaceDAO.getTransmittedErrors();
                    if (errors_tx != -1) {
                        ni.setLong(21, errors_tx);
                        if (errorraw_tx != -1) {
                            errors_tx = HostUtil.Delta(errorraw_tx, errors_tx);
                            ni.setLong(22, errors_tx);
                            if ("SUN".equalsIgnoreCase(resourceType)) {
                                apply.applyThreshold((int) netInterfaceId, 660, errors_tx, coltime);
                            }
                        } else {
                            ni.setLong(22, -1);
                        }
                    } else {
                        ni.setLong(21, -1);
                        ni.setLong(22, -1);
                    }

                    // A null status is treated as "down"; any other status is lower-cased. So "UP"
                    // becomes "up", and the pattern check on attribute 690 sees text like "eth0 is
                    // up".
                    String status = interfaceDAO.getStatus();
                    status = status == null ? "down" : status.toLowerCase();
                    // Status alerts pass the same gates as the traffic alerts: the data must not
                    // be bulk data and the interface must be valid for alerting.
                    if (isNotBulkData && isValidForAlerting) {
                        apply.applyPatternMatcher((int) netInterfaceId, 690, status, coltime, interfaceName + " is " + status);
                    }
                    ni.setString(5, status);

                    ni.setDouble(23, -1.0d);
                    ni.setLong(26, -1);
                    ni.setLong(27, -1);
                    ni.setLong(28, -1);
                    ni.setString(29, "");
                    ni.setString(30, "");

                    // The row is inserted before alerts are cleared, so clearing only happens when
                    // the insert succeeded.
                    AMConnectionPool.executeUpdateStmt(ni);
                    if (!isValidForAlerting) {
                        clearNetInterfaceMOAlerts(netInterfaceId);
                    }
                } catch (Exception e) {
                    AMLog.serverErr("HostNetworkInterfaceUtil : persistNetworkInterface : Exception occurred for resourceid : "
                            + resourceId + ",while persisting network interface  " + interfaceDAO + ".Exception is " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Closed per interface in finally, so a failing interface does not leave its
                    // statement open.
                    AMConnectionPool.closePreparedStatement(ni);
                }
            }
            // Runs only after the loop completes. An exception outside the per-interface try, for
            // instance from createMO, goes to the outer catch and skips this cleanup.
            removeOrIgnoreNetInterface(resourceId, existingnetInterfaces, ignoreNetworks, hostErrorMsg, performanceResourceType);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostNetworkInterfaceUtil : persistNetworkInterface : Exception occurred for resourceid : " + resourceId +
                    ",while persisting network interface. Exception is " + e.getMessage());
        }
    }
    
    /**
     * Decides whether a non-agent interface takes part in alerting. Only an osType exactly equal
     * to "Linux" is filtered; every other type returns true. For Linux the checks run in order: a
     * bond interface alerts, and one linked to a bond follows the setting
     * "am.server.linux.netinterface.alert.for.slave". An interface with an IP alerts, and anything
     * else does not.
     */
    private static boolean checkIfApplyThresholdNeeded(NetworkInterfaceDTO ifc, String osType) {
		boolean toReturn = true;
		// Only Linux interfaces are checked before applying thresholds.
		if (osType.equals("Linux")) {
			if (ifc.isBondInterface()) {
				toReturn = true;
			} else if (ifc.isLinkedToBond()) {
				toReturn = DBUtil.getGlobalConfigValueasBoolean("am.server.linux.netinterface.alert.for.slave");
			} else if (ifc.isIPConfigured()) {
				toReturn = true;
			} else {
				toReturn = false;
			}
			// Detailed decision logging happens only at log level 4.
			if (AMLog.getLogLevel() == 4) {
				AMLog.serverOut("HostNetworkInterfaceUtil :: ApplyThreshold status for interface '" + ifc.getInterfaceName() + "', ifindex:"
						+ ifc.getIfIndex() + ", ipAddr:" + ifc.getIpAddress() + ", master:" + ifc.getMaster() + ", status:" + toReturn);
			}
		}
		return toReturn;
	}

    /**
     * Clear the raised traffic and status alerts of a network interface MO by id
     * @param moID
     */
    private static void clearNetInterfaceMOAlerts(long moID) {
        // Checks attributes 732, 733 and 690, the ones persistNetworkInterface feeds, and only
        // those with a threshold configured in the cache. An alert is cleared only when the latest
        // event's SEVERITY is 1 or 4. A missing event or severity counts as 5 and is left alone.
        int[] attrs = new int[]{732, 733, 690};
        for (int attributeID : attrs) {
            if (AMCacheHandler.getThresholdConfiguration(moID + "_" + attributeID) != null) {
                String entity = moID + "_" + attributeID;
                HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
                int currentSeverity = 5;
                if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                if (4 == currentSeverity || 1 == currentSeverity) {
                    FaultUtil.clearAlert(entity, true, "",
                            FaultUtil.getString("am.webclient.server.aix.errpt.clear.alert"));
                    AMLog.serverOut("HostNetworkInterfaceUtil :: clearNetInterfaceMOAlerts :: Cleared alert for entity: " + entity);
                }
            }
        }
    }

    /**
     * Reads a long and returns the default both for a missing key and for a value that cannot be
     * read as a long; the latter case is logged.
     */
    private static long getOrDefault(JSONObject jsonObject, String key, long defaultValue) {
        try {
            return jsonObject.has(key) ? jsonObject.getLong(key) : defaultValue;
        } catch (JSONException e) {
            AMLog.serverErr("HostNetworkInterfaceUtil : getOrDefault : Exception occurred while getting value from the JSON. " +
                    "Exception is " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * String counterpart of the long overload. With null as the default, a missing key yields
     * null, as used for the IP address and master.
     */
    private static String getOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
        } catch (JSONException e) {
            AMLog.serverErr("HostNetworkInterfaceUtil : getOrDefault : Exception occurred while getting value from JSON. " +
                    "Exception is " + e.getMessage());
            return defaultValue;
        }
    }

	/**
	 * Strips one trailing occurrence only: "eth0:" becomes "eth0", and "eth0" is returned
	 * unchanged. Exactly one character is removed, so matchingChar is expected to be a single
	 * character.
	 */
	private static String removeLastMatchingChar(String value, String matchingChar) {
		// To remove the last character if it ends with a particular character
		return value.endsWith(matchingChar) ? value.substring(0, value.length() - 1) : value;
	}
	
	/**
	 * Drops the first and last characters, normally the angle brackets, then splits on commas:
	 * "<UP,LOWER_UP>" gives ["UP","LOWER_UP"]. A token shorter than two characters throws, which
	 * the caller's per-line catch absorbs.
	 */
	private static String[] getFlags(String flag) {
		flag = flag.substring(1, flag.length() - 1);
		return flag.split(",");
	}
	
	/**
	 * Reads alternating key/value tokens starting at startFromIndex. A lone trailing key without a
	 * value is dropped, and a repeated key keeps its last value.
	 */
	private static void getKeyValueInSameLine(JSONObject jsonObject, ArrayList<String> splittedValues, int startFromIndex) {
		for (int index = startFromIndex; index + 1 < splittedValues.size(); index += 2) {
			try {
				jsonObject.put(splittedValues.get(index), splittedValues.get(index + 1));
			} catch (JSONException e) {
				AMLog.serverErr(
						"HostNetworkInterfaceUtil : getKeyValueInSameLine : Exception occurred while getting value from the JSON. "
								+ "Exception is " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

    /**
     * Returns an empty map when the resource has no stored interfaces or the query fails, since
     * the two keys are only added after all rows are read. Callers must therefore expect get() to
     * return null for both keys.
     */
    public static HashMap<String, HashMap<String, Object>> getinterfaceInDB(int resourceId) {
        HashMap<String, HashMap<String, Object>> toReturn = new HashMap<>();
        HashMap<String, Object> existingNetworkIntMODetails = new HashMap<>();
        ResultSet result = null;
        try {
            // The grouping collapses repeated rows to one per name and resource id pair. If a name
            // occurs with two ids, the id read last wins in the map.
            result = AMConnectionPool.executeQueryStmt(
                    "select resid,name from AM_NETWORKINTERFACE,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceId +
                            " and AM_NETWORKINTERFACE.resid=AM_PARENTCHILDMAPPER.childid group by name,resid");
            while (result.next()) {
                existingNetworkIntMODetails.put(result.getString("name"), result.getLong("resid"));
            }
            if (!existingNetworkIntMODetails.isEmpty()) {
                toReturn.put(STR_NETIF_MO_DETAILS, existingNetworkIntMODetails);
                toReturn.put(STR_NETIF_MO_PREV_DATA, getPreviosRawDataforNetworkInterfaces(existingNetworkIntMODetails));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        return toReturn;
    }

    /**
     * Loads the last raw counters for the given interface ids, keyed by interface name. The IN
     * list has one placeholder per id, filled in the map's iteration order. Rows are ordered
     * newest first and limited to as many rows as there are interfaces, so when each interface has
     * a row at the latest time, those rows are the ones read.
     */
    private static HashMap<String, Object> getPreviosRawDataforNetworkInterfaces(HashMap<String, Object> existingNetMoDetails) {
        HashMap<String, Object> toReturn = new HashMap<>();
        ResultSet rawData = null;
        PreparedStatement ps = null;
        int i = 1;
        try {
            String query = "SELECT NAME,BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX, " +
                    " DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME FROM AM_NETWORKINTERFACE WHERE AM_NETWORKINTERFACE.RESID " +
                    DBQueryUtil.getInPreparedStmt(existingNetMoDetails.size()) + " ORDER BY COLLECTIONTIME DESC";
            query = DBQueryUtil.getTopNValues(query, existingNetMoDetails.size());
            ps = AMConnectionPool.getPreparedStatement(query);
            for (Map.Entry<String, Object> entrySet : existingNetMoDetails.entrySet()) {
                ps.setLong(i, (long) entrySet.getValue());
                i++;
            }
            rawData = ps.executeQuery();
            while (rawData.next()) {
                HashMap<String, Object> eachNetIntPreviosData = new HashMap<>();
                // Callers depend on these types: every value is stored as a Long except
                // BYTESRAW_TX, which is a Double, and the readers cast accordingly.
                eachNetIntPreviosData.put("BYTESRAW_RX", rawData.getLong("BYTESRAW_RX"));
                eachNetIntPreviosData.put("PKTSRAW_RX", rawData.getLong("PKTSRAW_RX"));
                eachNetIntPreviosData.put("DISCARDEDRAW_RX", rawData.getLong("DISCARDEDRAW_RX"));
                eachNetIntPreviosData.put("ERRORRAW_RX", rawData.getLong("ERRORRAW_RX"));
                eachNetIntPreviosData.put("BYTESRAW_TX", rawData.getDouble("BYTESRAW_TX"));
                eachNetIntPreviosData.put("PKTSRAW_TX", rawData.getLong("PKTSRAW_TX"));
                eachNetIntPreviosData.put("DISCARDEDRAW_TX", rawData.getLong("DISCARDEDRAW_TX"));
                eachNetIntPreviosData.put("ERRORRAW_TX", rawData.getLong("ERRORRAW_TX"));
                eachNetIntPreviosData.put("COLLECTIONTIME", rawData.getLong("COLLECTIONTIME"));
                toReturn.put(rawData.getString("NAME"), eachNetIntPreviosData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the map holds whatever rows were read before the error, and callers use
            // those as previous data.
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rawData, ps);
        }
        return toReturn;
    }
	
	/**
	 * Splits the "NetworkInterface.vbs" output into one list of fields per interface for
	 * getNetworkInterface. The output's string form has all square brackets removed and is split
	 * on commas. The first two elements are skipped, each remaining element is split on tabs,
	 * empty fields become "-1", and "1" is appended. Interfaces whose first field contains
	 * "Loopback" or "loopback" are left out.
	 */
	public static Vector<ArrayList<String>> getNetworkInterfaceWMI(Hashtable output) {

		Vector<ArrayList<String>> networkinterfaceVector = new Vector<ArrayList<String>>();
		try {
			Object netinterfaceObject = output.get("NetworkInterface.vbs");
			String[] NetInterface = new String[] {};

			if (netinterfaceObject != null) {
				String netinterfaceString = netinterfaceObject.toString();
				netinterfaceString = netinterfaceString.replace("[", "");
				netinterfaceString = netinterfaceString.replace("]", "");

				NetInterface = netinterfaceString.split(",");
			}

			// Starting at 2 skips the first two comma-separated elements. A comma inside any field
			// would split that row into two elements.
			for (int i = 2; i < NetInterface.length; i++) {
				ArrayList<String> temp = new ArrayList<>();
				String[] netinterfaceSplit = NetInterface[i].split("\t");

				for (int j = 0; j < (netinterfaceSplit.length); j++) {
					if (netinterfaceSplit[j] != null && !netinterfaceSplit[j].equals("")) {
						temp.add(removeSpecialChar(netinterfaceSplit[j]));
					} else {
						temp.add("-1");
					}
				}
				// Appended after the parsed fields. When a row has exactly twelve fields, this "1"
				// lands at index 12, which getNetworkInterface reads as the status and maps to
				// "up".
				temp.add("1");
				String interfaceName = temp.get(0);
				if(interfaceName.contains("Loopback") || interfaceName.contains("loopback")){
					continue;
				}else{
					networkinterfaceVector.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkinterfaceVector;

	}
	
	/**
	 * Copies characters until the first control character (codes 0 to 31) or one in the range 161
	 * to 255, and drops everything after it. An apostrophe (code 39) becomes a space. So
	 * "eth0\r\n" becomes "eth0", and a null input is caught and gives an empty string.
	 */
	public static String removeSpecialChar(String tempStr) {

		StringBuffer sbf = new StringBuffer();
		try {
			for (int j = 0; j < tempStr.length(); j++) {
				if (tempStr.charAt(j) == 39) {
					sbf.append(" ");
					continue;
				}
				else if (tempStr.charAt(j) >= 0 && tempStr.charAt(j) <= 31 || tempStr.charAt(j) >= 161 && tempStr.charAt(j) <= 255 ) {
					break;
				}
				else{
					sbf.append(tempStr.charAt(j));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (sbf.toString());
	}
	
	/**
	 * Persists the field lists from getNetworkInterfaceWMI. Field 0 is the name, 1 the speed in
	 * bits per second, and 2 and 7 the received and transmitted bytes. Fields 3+4 are summed into
	 * parameter 8 and 8+9 into parameter 17; 5 and 10 are discards, 6 and 11 errors, and 12 the
	 * status. A non-numeric field makes parseLong throw, and the per-interface catch then skips
	 * that interface. Thresholds here are applied without the alerting filter used by
	 * persistNetworkInterface.
	 */
	public static void getNetworkInterface(Vector<ArrayList<String>> networkInterface, int resourceId, Properties hostProps, HostDetails hostDetails,
			long coltime, StringBuffer hostErrorMsg) {

		HostResourceMonitor hrm = new HostResourceMonitor();
		String resourceType = (String) hostProps.get("OSTYPE");
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
		String ignoreNetwork = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),
				performanceResourceType, "NetworkInterface_Ignore");
		ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(ignoreNetwork);

		// Unlike persistNetworkInterface, this method null-checks the previous-data map at each
		// use instead of replacing it with an empty map.
		HashMap<String, HashMap<String, Object>> exisitngNetInterfacesDetails = getinterfaceInDB(resourceId);
		HashMap<String, Object> existingnetInterfaces = exisitngNetInterfacesDetails.get(STR_NETIF_MO_DETAILS);

		try {
			AMThresholdApplier apply = new AMThresholdApplier();

			for (int i = 0; i < networkInterface.size(); i++) {
				ArrayList<String> temp = networkInterface.get(i);
				String interfaceName = "" + temp.get(0);
				if (ignoreNetworks.stream().anyMatch(s -> s.contains("*")
						? interfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0, s.length() - 1))
						: s.equalsIgnoreCase(interfaceName.trim()))) {
					continue;
				}

				if (existingnetInterfaces != null && existingnetInterfaces.containsKey(interfaceName)) {
					existingnetInterfaces.remove(interfaceName);
				}
				String moResourceName = hostProps.getProperty("resourceName") + ":NetInterface -" + interfaceName;
				long NetInterfaceId = ServerMOUtil.createMO(resourceId, resourceType, "NetInterface", moResourceName,
						true);
				PreparedStatement ni = null;
				try {
					HashMap<String, Object> previousRawDataForNetInterfaces = null;
					if (exisitngNetInterfacesDetails.get(STR_NETIF_MO_PREV_DATA) != null) {
						previousRawDataForNetInterfaces = (HashMap<String, Object>) exisitngNetInterfacesDetails.get(STR_NETIF_MO_PREV_DATA)
								.get(interfaceName);
					}
					if (previousRawDataForNetInterfaces == null) {
						previousRawDataForNetInterfaces = new HashMap<>();
					}
					long bytesraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_RX", -1l);
					long pktsraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_RX", -1l);
					long discardedraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("DISCARDEDRAW_RX", -1l);
					long errorraw_rx = (long) previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_RX", -1l);
					double bytesraw_tx = (double) previousRawDataForNetInterfaces.getOrDefault("BYTESRAW_TX", -1.0d);
					long pktsraw_tx = (long) previousRawDataForNetInterfaces.getOrDefault("PKTSRAW_TX", -1l);
					long discardedraw_tx = (long) previousRawDataForNetInterfaces.getOrDefault("DISCARDEDRAW_TX", -1l);
					long errorraw_tx = (long) previousRawDataForNetInterfaces.getOrDefault("ERRORRAW_TX", -1l);
					// Here the default is -1, so with no stored row the elapsed time would be
					// (coltime+1)/1000. It is only used when a raw baseline exists.
					long collectiontime = (long) previousRawDataForNetInterfaces.getOrDefault("COLLECTIONTIME", -1l);

					double rx_utilization = 0.0;
					double tx_utilization = 0.0;
					String unicastPktsTX = "";
					String nonUnicastPktsTX = "";
					String unicastPktsRX = "";
					String nonUnicastPktsRX = "";

					ni = AMConnectionPool.getConnection().prepareStatement(
							"insert into AM_NETWORKINTERFACE values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					ni.setLong(1, NetInterfaceId);
					ni.setLong(2, coltime);
					ni.setString(3, interfaceName);
					collectiontime = coltime - collectiontime;
					collectiontime /= 1000;
					// A speed_raw of 100,000,000 gives a speed of 100. Values below 1,000,000,
					// including -1, give 0 through integer division, and the speed == 0 checks
					// below rely on that.
					long speed_raw = Long.parseLong(temp.get(1));
					long speed = speed_raw / (1000 * 1000); // converting the speed of the network in Mbps
					ni.setLong(4, speed);
					ni.setLong(24, -1);
					ni.setLong(25, -1);
					long bytes_rx = Long.parseLong(temp.get(2));
					if (bytes_rx != -1) {
						ni.setLong(6, bytes_rx);
						if (bytesraw_rx != -1) {
							bytes_rx = HostUtil.Delta(bytes_rx, bytesraw_rx);
							bytes_rx = (bytes_rx * 8) / collectiontime;
							ni.setLong(7, bytes_rx);
							apply.applyThreshold((int) NetInterfaceId, 732, bytes_rx / 1000, coltime);
						} else {
							ni.setLong(7, -1);
						}
					} else {
						ni.setLong(6, bytes_rx);
						ni.setLong(7, bytes_rx);
					}

					unicastPktsTX = temp.get(3);
					nonUnicastPktsTX = temp.get(4);
					// Both fields -1 means no data. Otherwise a -1 field counts as 0, so "120" and
					// "-1" store 120.
					if (unicastPktsTX.equals("-1") && nonUnicastPktsTX.equals("-1")) {
						ni.setLong(8, -1);
						ni.setLong(9, -1);
					} else {
						if (unicastPktsTX.equals("-1")) {
							unicastPktsTX = "0";
						}
						if (nonUnicastPktsTX.equals("-1")) {
							nonUnicastPktsTX = "0";
						}
						long pkts_rx = Long.parseLong(unicastPktsTX) + Long.parseLong(nonUnicastPktsTX);
						ni.setLong(8, pkts_rx);

						if (pktsraw_tx != -1) {
							pkts_rx = HostUtil.Delta(pkts_rx, pktsraw_rx);
							ni.setLong(9, pkts_rx);
						} else {
							ni.setLong(9, -1);
						}
					}

					long discards_rx = Long.parseLong(temp.get(5));
					if (discards_rx != -1) {
						ni.setLong(10, discards_rx);
						if (discardedraw_tx != -1) {
							discards_rx = HostUtil.Delta(discards_rx, discardedraw_rx);
							ni.setLong(11, discards_rx);
						} else {
							ni.setLong(11, -1);
						}
					} else {
						ni.setLong(10, -1);
						ni.setLong(11, -1);
					}

					long error_rx = Long.parseLong(temp.get(6));
					if (error_rx != -1) {
						ni.setLong(12, error_rx);
						if (errorraw_rx != -1) {
							error_rx = HostUtil.Delta(errorraw_rx, error_rx);
							ni.setLong(13, error_rx);
						} else {
							ni.setLong(13, -1);
						}
					} else {
						ni.setLong(12, -1);
						ni.setLong(13, -1);
					}

					// When a baseline existed, bytes_rx now holds bits per second; otherwise it
					// still holds the raw counter. A rate of 25,000,000 on a speed_raw of
					// 100,000,000 gives 25.0, and anything outside 0 to 100 is stored as 0.
					if (speed == 0) {
						rx_utilization = 0.0;
					} else {
						rx_utilization = ((bytes_rx * 100) / (double) speed_raw);
					}
					if (rx_utilization > 100 || rx_utilization < 0) { // utilization outside 0-100% is stored as 0
						rx_utilization = 0;
					}
					// Rounds to two decimals: 33.3333 becomes 3333/100.0 = 33.33.
					rx_utilization = (Math.round((rx_utilization) * 100)) / 100.000;
					apply.applyThreshold((int) NetInterfaceId, 734, rx_utilization, coltime);

					// An unknown speed stores -1 in the column, although the threshold check above
					// has already received 0.
					if (speed_raw == -1) {
						ni.setDouble(14, -1);
					} else {
						ni.setDouble(14, rx_utilization);
					}

					double bytes_tx = Double.parseDouble(temp.get(7));
					if (bytes_tx != -1) {
						ni.setDouble(15, bytes_tx);
						if (bytesraw_tx != -1) {
							bytes_tx = HostUtil.Delta(bytes_tx, bytesraw_tx);
							bytes_tx = (bytes_tx * 8) / collectiontime;
							ni.setDouble(16, bytes_tx);
							apply.applyThreshold((int) NetInterfaceId, 733, bytes_tx / 1000, coltime);
						} else {
							ni.setDouble(16, -1);
						}

					} else {
						ni.setDouble(15, -1);
						ni.setDouble(16, -1);
					}

					unicastPktsRX = temp.get(8);
					nonUnicastPktsRX = temp.get(9);
					if (unicastPktsRX.equals("-1") && nonUnicastPktsRX.equals("-1")) {
						ni.setDouble(17, -1);
						ni.setDouble(18, -1);
					} else {
						if (unicastPktsRX.equals("-1")) {
							unicastPktsRX = "0";
						}
						if (nonUnicastPktsRX.equals("-1")) {
							nonUnicastPktsRX = "0";
						}
						long pkts_tx = Long.parseLong(unicastPktsRX) + Long.parseLong(nonUnicastPktsRX);
						ni.setDouble(17, pkts_tx);

						if (pktsraw_tx != -1) {
							pkts_tx = HostUtil.Delta(pkts_tx, pktsraw_tx);
							ni.setDouble(18, pkts_tx);
						} else {
							ni.setDouble(18, -1);
						}
					}

					long discards_tx = Long.parseLong(temp.get(10));
					if (discards_tx != -1) {
						ni.setLong(19, discards_tx);
						if (discardedraw_tx != -1) {
							discards_tx = HostUtil.Delta(discards_tx, discardedraw_tx);
							ni.setLong(20, discards_tx);
						} else {
							ni.setLong(20, -1);
						}
					} else {
						ni.setLong(19, -1);
						ni.setLong(20, -1);
					}

					long errors_tx = Long.parseLong(temp.get(11));
					if (errors_tx != -1) {
						ni.setLong(21, errors_tx);
						if (errorraw_tx != -1) {
							errors_tx = HostUtil.Delta(errorraw_tx, errors_tx);
							ni.setLong(22, errors_tx);
						} else {
							ni.setLong(22, -1);
						}
					} else {
						ni.setLong(21, -1);
						ni.setLong(22, -1);
					}

					// for applying thresholds according to interface status
					String status = temp.get(12);
					// Accepts both the "up(1)" text form and bare numbers. Any unrecognised value
					// is treated as down.
					if (status.equals("up(1)") || "1".equals(status) || "5".equals(status)) {
						status = "up";
					} else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status)
							|| "7".equals(status)) {
						status = "down";
					} else if (status.equals("testing(3)") || "3".equals(status)) {
						status = "testing";
					} else {
						status = "down";
					}
					
					apply.applyPatternMatcher((int) NetInterfaceId, 690, status, coltime,
							interfaceName + " is " + status);
					ni.setString(5, status);

					if (speed == 0) {
						tx_utilization = 0.0;
					} else {
						// Uses bytes_tx after the rate conversion when a baseline existed, as on
						// the received side, so the same 0 to 100 clamp applies.
						tx_utilization = (bytes_tx * 100.0) / speed_raw;
					}
					if (tx_utilization > 100 || tx_utilization < 0) // utilization outside 0-100% is stored as 0
					{
						tx_utilization = 0;
					}
					tx_utilization = (Math.round((tx_utilization) * 100)) / 100.000;
					apply.applyThreshold((int) NetInterfaceId, 735, tx_utilization, coltime);

					if (speed_raw == -1) {
						ni.setDouble(23, -1);
					} else {
						ni.setDouble(23, tx_utilization);
					}
					ni.setLong(26, -1);
					ni.setLong(27, -1);
					ni.setLong(28, -1);
					ni.setString(29, "");
					ni.setString(30, "");
					ni.executeUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ni);
				}
			}
			// Runs after all interfaces, with the names left unmatched in existingnetInterfaces.
			// That map may be null when nothing was stored before.
			removeOrIgnoreNetInterface(resourceId, existingnetInterfaces, ignoreNetworks, hostErrorMsg,
					performanceResourceType);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("HostNetworkInterfaceUtil : getNetworkInterface : Exception occurred for resourceid : " + resourceId
					+ ". Exception is " + e.getMessage());
		}
	}

	/**
	* Purpose : Update the network interface details for AIX
	* @param resourceId
	* @param resourceName
	* @param resourceType
	* @param output
	* @param dataCollectTime
	* @param hostErrorMsg
	* */
	public static void updateNetworkInfoDetailsForAIX(int resourceId, String resourceName, String resourceType,
													  HashMap<String, HashMap<String, Object>> output, String dataCollectTime, StringBuffer hostErrorMsg)
	{
		// Stores AIX interface data given as a map from interface name to collected key/value
		// pairs. Counter values must be Longs and link states Strings, or the casts throw.
		// Interfaces without stored raw data get an insert with raw values only, while those with
		// data also get received and transmitted bit rates. After each insert, discard, error,
		// queue, DMA, alignment and CRC values are checked against thresholds whose attribute ids
		// are looked up by name, and link states go through the pattern matcher.
		AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetailsForAIX : for resourceid : " + resourceId + ", output is " + output.toString());
		PreparedStatement psQuery = null;
		HostResourceMonitor hrm = new HostResourceMonitor();
		AMThresholdApplier apply = new AMThresholdApplier();
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);
		String ignoreNetwork = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId),performanceResourceType, "NetworkInterface_Ignore");
		ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(ignoreNetwork);
		Long collectionTimeLong = 0L;
		// Declared outside the loop but assigned again in both insert branches, so the threshold
		// calls after each insert see the current interface's values. An insert failure has no
		// catch of its own; it ends the whole loop through the outer catch, and
		// removeOrIgnoreNetInterface is then skipped.
		Long inputDiscarded = -1L, inputError = -1L,
				outputDiscarded = -1L, outputError = -1L, outputQueueLen = -1L, DMAOverrun  = -1L, alignmentError = -1L, CRCError = -1L ;
		Long bytes_rx = -1L;
		double bytes_tx = -1.0;
		String physicalPortLinkState = "-1", logicalPortLinkState = "-1";
		long collectiontime = 0L;
		// dataCollectTime must be a decimal string. A parse failure here runs before the try and
		// propagates to the caller.
		collectionTimeLong = Long.parseLong(dataCollectTime);
		HashMap<String, HashMap<String, Object>> exisitngNetInterfacesDetailswithValues = getinterfaceInDB(resourceId);
		HashMap<String, Object> previousRawDataForNetInterfaces = null;
		HashMap<String, Object> existingnetInterfacesNames = exisitngNetInterfacesDetailswithValues.get("ExistingNetIntMODetails");
		previousRawDataForNetInterfaces = exisitngNetInterfacesDetailswithValues.get("ExistingNetIntMOPreviousRawData");
		try {
			for (Map.Entry<String, HashMap<String,Object>> netInt : output.entrySet()) {
				String networkInterfaceName = netInt.getKey();
				if (ignoreNetworks.stream().anyMatch(
						s -> s.contains("*") ? networkInterfaceName.toLowerCase().trim().startsWith(
								s.toLowerCase().trim().substring(0, s.length() - 1)) : s.equalsIgnoreCase(networkInterfaceName.trim()))) {
					continue;
				}

				HashMap<String, Object> netIntDataCollected = netInt.getValue();
				if (existingnetInterfacesNames != null && existingnetInterfacesNames.containsKey(networkInterfaceName)) {
					existingnetInterfacesNames.remove(networkInterfaceName);
				}
				String moResourceName = resourceName + ":NetInterface -" + networkInterfaceName;
				long netInterfaceId = ServerMOUtil.createMO(resourceId, resourceType, "NetInterface", moResourceName, true);
				// An interface whose MO could not be created (-1) is skipped, with no row and no
				// threshold check.
				if (netInterfaceId != -1) {
					HashMap<String, Object> previousRawDataForInterface = null;
					if (previousRawDataForNetInterfaces != null) {
						previousRawDataForInterface = (HashMap<String, Object>) previousRawDataForNetInterfaces
								.get(networkInterfaceName);
					}
					if (previousRawDataForInterface == null) {
						try {
							// Literal -1 values fill the columns this path has no data for, so
							// placeholders shift. The 4th placeholder lands in column 6, where
							// persistNetworkInterface stores the received byte counter, and the
							// 7th lands in column 15, its transmitted byte counter. Column 5,
							// which holds the status elsewhere, gets -1.
							psQuery = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKINTERFACE " +
									"values (?, ?, ?, -1, -1, ?, -1, -1, -1, -1, ?, -1, ?, -1, ?, -1, -1, -1, -1, ?, -1, ?, -1, ?, -1,?,?,?,?,?)");
							// for the discarded packets for interface
							outputDiscarded = (Long) netIntDataCollected.getOrDefault("Transmit Dropped", -1L);
							// for error of the interface
							outputError = (Long) netIntDataCollected.getOrDefault("Transmit Errors", -1L);
							// for the discarded packets for interface
							inputDiscarded = (Long) netIntDataCollected.getOrDefault("Packets Dropped", -1L);
							// for error of the interface
							inputError = (Long) netIntDataCollected.getOrDefault("Receive Errors", -1L);
							// for output queue length
							outputQueueLen = (Long) netIntDataCollected.getOrDefault("Current S/W+H/W Transmit Queue Length", -1L);
							// for DMA overrun
							DMAOverrun = (Long) netIntDataCollected.getOrDefault("DMA Overrun", -1L);
							// for Alignment Errors
							alignmentError = (Long) netIntDataCollected.getOrDefault("Alignment Errors", -1L);
							// for CRC Errors
							CRCError = (Long) netIntDataCollected.getOrDefault("CRC Errors", -1L);
							// received bytes
							bytes_rx = (Long)netIntDataCollected.getOrDefault("bytes_received", -1L);
							// transmitted bytes
							bytes_tx = (Long)netIntDataCollected.getOrDefault("bytes_transmitted", -1L);
							physicalPortLinkState = ((String) netIntDataCollected.getOrDefault("Physical Port Link State","-1")).trim()
									.toUpperCase();
							logicalPortLinkState = ((String) netIntDataCollected.getOrDefault("Logical Port Link State","-1")).trim().toUpperCase();
							psQuery.setLong(1, netInterfaceId);
							psQuery.setLong(2, collectionTimeLong);
							psQuery.setString(3, networkInterfaceName);
							// for received bytes
							psQuery.setLong(4, bytes_rx);
							// for the discarded packets for interface
							psQuery.setLong(5, inputDiscarded);
							// for error of the interface
							psQuery.setLong(6, inputError);
							// for bytes_tx
							psQuery.setDouble(7, bytes_tx);
							// for the discarded packets for interface
							psQuery.setLong(8, outputDiscarded);
							// for error of the interface
							psQuery.setLong(9, outputError);
							// for output queue length
							psQuery.setLong(10, outputQueueLen);
							// for DMA overrun
							psQuery.setLong(11, DMAOverrun);
							// for Alignment Errors
							psQuery.setLong(12, alignmentError);
							// for CRC Errors
							psQuery.setLong(13, CRCError);
							//Physical Port Link State
							psQuery.setString(14, physicalPortLinkState);
							//Logical Port Link State
							psQuery.setString(15, logicalPortLinkState);
							AMConnectionPool.executeUpdateStmt(psQuery);
						} finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					} else {
						long bytesraw_rx = (long) previousRawDataForInterface.getOrDefault("BYTESRAW_RX", -1l);
						// BYTESRAW_TX comes back from getPreviosRawDataforNetworkInterfaces as a
						// Double, which this double cast needs.
						double bytesraw_tx = (double) previousRawDataForInterface.getOrDefault("BYTESRAW_TX", -1l);
						collectiontime = (long) previousRawDataForInterface.getOrDefault("COLLECTIONTIME", 0l);

						// Elapsed seconds are computed as in persistNetworkInterface. Equal times
						// give 0, and the long division below then throws and ends the loop.
						collectiontime = collectionTimeLong - collectiontime;
						collectiontime /= 1000;

						try {
							// Same layout as the first insert, plus rate placeholders in columns 7
							// and 16, giving 17 parameters. The parameter numbers below follow
							// that order.
							psQuery = AMConnectionPool.getPreparedStatement("insert into AM_NETWORKINTERFACE " +
									"values (?, ?, ?, -1, -1, ?, ?, -1, -1, -1, ?, -1, ?, -1, ?, ?, -1, -1, -1, ?, -1, ?, -1, ?, -1,?,?,?,?,?)");
							// for the discarded packets for interface
							outputDiscarded = (Long) netIntDataCollected.getOrDefault("Transmit Dropped", -1L);
							// for error of the interface
							outputError = (Long) netIntDataCollected.getOrDefault("Transmit Errors", -1L);
							// for the discarded packets for interface
							inputDiscarded = (Long) netIntDataCollected.getOrDefault("Packets Dropped", -1L);
							// for error of the interface
							inputError = (Long) netIntDataCollected.getOrDefault("Receive Errors", -1L);
							// for output queue length
							outputQueueLen = (Long) netIntDataCollected.getOrDefault("Current S/W+H/W Transmit Queue Length", -1L);
							// for DMA overrun
							DMAOverrun = (Long) netIntDataCollected.getOrDefault("DMA Overrun", -1L);
							// for Alignment Errors
							alignmentError = (Long) netIntDataCollected.getOrDefault("Alignment Errors", -1L);
							// for CRC Errors
							CRCError = (Long) netIntDataCollected.getOrDefault("CRC Errors", -1L);
							// received bytes
							bytes_rx = (Long)netIntDataCollected.getOrDefault("bytes_received", -1L);
							// transmitted bytes
							bytes_tx = (Long)netIntDataCollected.getOrDefault("bytes_transmitted", -1L);
							physicalPortLinkState = ((String) netIntDataCollected.getOrDefault("Physical Port Link State","-1")).trim()
									.toUpperCase();
							logicalPortLinkState = ((String) netIntDataCollected.getOrDefault("Logical Port Link State","-1")).trim().toUpperCase();
							psQuery.setLong(1, netInterfaceId);
							psQuery.setLong(2, collectionTimeLong);
							psQuery.setString(3, networkInterfaceName);
							// for received bytes
							if (bytes_rx != -1) {
								psQuery.setLong(4, bytes_rx);
								if (bytesraw_rx != -1) {
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetails : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> previous value "+bytesraw_rx+" current value "+bytes_rx);
									// bytes_rx is a Long, so each arithmetic result below is boxed
									// back into it.
									bytes_rx = HostUtil.Delta(bytes_rx.longValue(), bytesraw_rx);
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetails : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> difference (current value -previous value)-->"+bytes_rx);
									bytes_rx = (bytes_rx * 8) / collectiontime; // bits per second
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetails : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> value --> (bytes_rx*8)/collectiontime "+bytes_rx+" BYTES");
									psQuery.setLong(5, bytes_rx);
									apply.applyThreshold((int) netInterfaceId, 732, bytes_rx / 1000, collectionTimeLong.longValue());
								} else {
									psQuery.setLong(5, -1);
								}
							} else {
								psQuery.setLong(4, bytes_rx);
								psQuery.setLong(5, bytes_rx);
							}
							// for the discarded packets for interface
							psQuery.setLong(6, inputDiscarded);
							// for error of the interface
							psQuery.setLong(7, inputError);

							if (bytes_tx != -1) {
								psQuery.setDouble(8, bytes_tx);
								if (bytesraw_tx != -1) {
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetailsForAIX : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> previous value "+bytesraw_tx+" current value "+bytes_tx);
									bytes_tx = HostUtil.Delta(bytes_tx, bytesraw_tx);
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetailsForAIX : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> difference (current value-previous value)-->"+bytes_tx);
									bytes_tx = (bytes_tx * 8) / collectiontime;
									AMLog.serverOut("HostNetworkInterfaceUtil : updateNetworkInfoDetailsForAIX : for resourceid : " + resourceId+" Network interface "+networkInterfaceName+"--> value --> (bytes_tx*8)/collectiontime --> "+bytes_tx+" BYTES");
									psQuery.setDouble(9, bytes_tx);
									apply.applyThreshold((int) netInterfaceId, 733, bytes_tx / 1000, collectionTimeLong.longValue());
								} else {
									psQuery.setDouble(9, -1);
								}

							} else {
								psQuery.setDouble(8, -1);
								psQuery.setDouble(9, -1);
							}
							// for the discarded packets for interface
							psQuery.setLong(10, outputDiscarded);
							// for error of the interface
							psQuery.setLong(11, outputError);
							// for output queue length
							psQuery.setLong(12, outputQueueLen);
							// for DMA overrun
							psQuery.setLong(13, DMAOverrun);
							// for Alignment Errors
							psQuery.setLong(14, alignmentError);
							// for CRC Errors
							psQuery.setLong(15, CRCError);
							//Physical Port Link State
							psQuery.setString(16, physicalPortLinkState);
							//Logical Port Link State
							psQuery.setString(17, logicalPortLinkState);
							AMConnectionPool.executeUpdateStmt(psQuery);
						} finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					}
					// These checks use the values as collected, not differences from the previous
					// poll.
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Input Discards", "NetInterface")),
							inputDiscarded.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Input Errors", "NetInterface")),
							inputError.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Output Discards", "NetInterface")),
							outputDiscarded.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Output Errors", "NetInterface")),
							outputError.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Output Queue Length", "NetInterface")),
							outputQueueLen.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("DMA Overrun", "NetInterface")),
							DMAOverrun.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("Alignment Errors", "NetInterface")),
							alignmentError.longValue(), collectionTimeLong.longValue());
					apply.applyThreshold((int) netInterfaceId,
							Integer.parseInt(AMAttributesCache.getAttributeId("CRC Errors", "NetInterface")),
							CRCError.longValue(), collectionTimeLong.longValue());
					// "-1" marks a state missing from the collected data, so no pattern check runs
					// for it.
					if (!"-1".equals(physicalPortLinkState)) {
						apply.applyPatternMatcher((int) netInterfaceId,
								Integer.parseInt(
										AMAttributesCache.getAttributeId("Physical Port Link State", "NetInterface")),
								physicalPortLinkState, collectionTimeLong.longValue(),"");
					}
					if (!"-1".equals(logicalPortLinkState)) {
						apply.applyPatternMatcher((int) netInterfaceId,
								Integer.parseInt(
										AMAttributesCache.getAttributeId("Logical Port Link State", "NetInterface")),
								logicalPortLinkState, collectionTimeLong.longValue(),"");
					}
				}
			}
			// Receives the names not seen in this poll. The map is null when the resource had no
			// stored interfaces.
			removeOrIgnoreNetInterface(resourceId, existingnetInterfacesNames, ignoreNetworks,
					hostErrorMsg, performanceResourceType);
		}
		catch(Exception e){
			AMLog.serverErr("HostNetworkInterfaceUtil : updateNetworkInfoDetails : Exception occurred for resourceid : " + resourceId
					+ ", while inserting the data into AM_NETWORKINTERFACE. Exception is " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Reads back the latest stored values for every NetInterface child of a resource, as lists of
	 * 21 strings in the column order of the select. Returns an empty list when NetworkInterface
	 * data collection is disabled for the resource. Interfaces with no row at the latest
	 * collection time get a placeholder list with the name, the resource id at index 6 and "-1"
	 * elsewhere, which keeps the indices aligned.
	 */
	public static ArrayList<ArrayList<String>> getNetworkInterface(long resourceid) {
		ArrayList<ArrayList<String>> netinterface = new ArrayList<ArrayList<String>>();
		boolean netInterfaceDisableStatus = DifferentialPollingUtil.isDCComponentDisabledForId(String.valueOf(resourceid),
				"NetworkInterface");
		if (netInterfaceDisableStatus) {
			return netinterface;
		}
		ResultSet rs = null;
		
		ResultSet psMapperRS = null;
		PreparedStatement psMapper = null;
		
		try {

			String Interfacequery = "SELECT RESOURCEID, RESOURCENAME FROM AM_Secondary_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and "
					+ "AM_Secondary_ManagedObject.RESOURCEID =AM_PARENTCHILDMAPPER.CHILDID and TYPE='NetInterface'";

			psMapper = AMConnectionPool.getPreparedStatement(Interfacequery);

			psMapper.setLong(1, resourceid);
			psMapperRS = AMConnectionPool.executeQuery(psMapper);
			HashMap<Long, String> interfaceDetails = new HashMap<Long, String>();
			ArrayList<Long> net_resid = new ArrayList<Long>();
			while (psMapperRS.next()) {
				net_resid.add(psMapperRS.getLong("RESOURCEID"));
				String name = psMapperRS.getString("RESOURCENAME");
				// Cuts the MO name built by the persisting methods back to the interface name:
				// "host1:NetInterface -eth0" gives "eth0".
				name = name.substring(name.indexOf("NetInterface -") + "NetInterface -".length());
				interfaceDetails.put((Long)psMapperRS.getLong("RESOURCEID"), name);
			}

			if (!net_resid.isEmpty()) {
				// List.toString gives "[11, 12]", and dropping the brackets yields "11, 12" for
				// the IN clauses.
				String interfaceIDs = net_resid.toString().substring(1, net_resid.toString().length() - 1);
				// COLLECTIONTIME must equal the single maximum across all these interfaces. An
				// interface not stored in the latest poll therefore returns no row and is padded
				// below.
				Interfacequery = "SELECT NAME,SPEED,BYTES_RX,BYTES_TX,ERROR_RX,ERROR_TX,RESID,STATUS,RX_UTILIZATION,TX_UTILIZATION"
						+ ",DISCARDED_RX,DISCARDED_TX,QUEUELEN_TX,MTU,DMA_OVERRUN,ALIGNMENT_ERRORS,CRC_ERRORS,PHYS_PORT_STATE,LOGIC_PORT_STATE"
						+ ",RESID,PKTS_RX,PKTS_TX "
						+ "FROM AM_NETWORKINTERFACE WHERE RESID in "
						+ "(" + interfaceIDs + ") AND COLLECTIONTIME =(SELECT MAX(COLLECTIONTIME) FROM AM_NETWORKINTERFACE WHERE RESID IN (" + interfaceIDs + "))";
				rs = AMConnectionPool.executeQueryStmt(Interfacequery);
				while (rs.next()) {
					ArrayList<String> networkinterface = new ArrayList<String>();
					networkinterface.add(rs.getString("NAME"));
					networkinterface.add(rs.getString("SPEED"));
					networkinterface.add(rs.getString("BYTES_RX"));
					networkinterface.add(rs.getString("BYTES_TX"));
					networkinterface.add(rs.getString("ERROR_RX"));
					networkinterface.add(rs.getString("ERROR_TX"));
					networkinterface.add(rs.getString("RESID"));
					networkinterface.add(rs.getString("STATUS"));
					// Utilizations are read as floats and turned into strings by concatenation, so
					// 25 becomes "25.0".
					networkinterface.add(""+rs.getFloat("RX_UTILIZATION"));
					networkinterface.add(""+rs.getFloat("TX_UTILIZATION"));
					networkinterface.add(rs.getString("DISCARDED_RX"));
					networkinterface.add(rs.getString("DISCARDED_TX"));
					networkinterface.add(rs.getString("QUEUELEN_TX"));
					networkinterface.add(rs.getString("MTU"));
					networkinterface.add(rs.getString("DMA_OVERRUN"));
					networkinterface.add(rs.getString("ALIGNMENT_ERRORS"));
					networkinterface.add(rs.getString("CRC_ERRORS"));
					networkinterface.add(rs.getString("PHYS_PORT_STATE"));
					networkinterface.add(rs.getString("LOGIC_PORT_STATE"));
					networkinterface.add(rs.getString("PKTS_RX"));
					networkinterface.add(rs.getString("PKTS_TX"));
					netinterface.add(networkinterface);
					// Removing the matched ids leaves only interfaces without a latest row, which
					// the padding loop then handles.
					if(interfaceDetails.containsKey(rs.getLong("RESID"))) {
						interfaceDetails.remove(rs.getLong("RESID"));
					}
				}
				for (Map.Entry<Long, String> entry : interfaceDetails.entrySet()) {
					ArrayList<String> networkinterface = new ArrayList<String>();
					networkinterface.add(entry.getValue());
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add(""+entry.getKey());
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					networkinterface.add("-1");
					netinterface.add(networkinterface);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			
			AMConnectionPool.closeResultSet(psMapperRS);
			AMConnectionPool.closePreparedStatement(psMapper);
			AMConnectionPool.closeResultSet(rs);
		}
		return netinterface;
	}
	
	 /**
	  * Deletes interfaces still left in existingnetInterfaces: ones stored for the resource but
	  * not reported, or skipped as ignored, in this poll. Entries that match an ignore pattern
	  * also have their alerts deleted first. The interfaces are passed to HostUtil.deleteMODetails
	  * as one flat list of alternating resource id and name, for example [101, "eth1", 102,
	  * "eth2"].
	  */
	 public static void removeOrIgnoreNetInterface(int resourceId, HashMap<String, Object> existingnetInterfaces, ArrayList<String> ignoreNetworks, StringBuffer hostErrorMsg, String performanceResourceType) {
	        ArrayList<Object> deleteInterface = new ArrayList<>();
	        // Callers may pass null here. The method returns early whenever
	        // SecurityUtil.isValidMap rejects the map.
	        if (!SecurityUtil.isValidMap(existingnetInterfaces))
	            return;
	        Iterator<Map.Entry<String, Object>> it = existingnetInterfaces.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry eachUnpluggedInterface = it.next();
	            if (eachUnpluggedInterface.getKey() != null) {
	                String interfaceName = (String) eachUnpluggedInterface.getKey();
	                if (ignoreNetworks.stream().anyMatch(s -> s.contains("*") ?
	                        interfaceName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0, s.length() - 1)) :
	                        s.equalsIgnoreCase(interfaceName.trim()))) {
	                    FaultUtil.deleteAlertsForResource(String.valueOf(eachUnpluggedInterface.getValue()));
	                }
	                deleteInterface.add(eachUnpluggedInterface.getValue());
	                deleteInterface.add(eachUnpluggedInterface.getKey());
	            }
	        }
	        if (SecurityUtil.isValidList(deleteInterface)) {
	            HostUtil.deleteMODetails(resourceId, deleteInterface, true, "NetworkInterface", performanceResourceType, hostErrorMsg);
	        }
	    }
}
