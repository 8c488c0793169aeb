/*
 * Runs virsh and shell commands on a KVM host through a CLI session and turns their text output
 * into newline-separated key=value strings and tab-pipe tables bracketed by start and end marker
 * lines. initializeSession must run first, because it creates the collector and the login
 * properties that executeCommands reuses for every batch. executeCommands returns a table that
 * maps each command string to a Vector of output lines, and the parse methods read that table.
 * Some parse methods build nested maps that later methods enrich and the getXxxForReturn methods
 * format. Instance fields carry one VM's name, UUID, state, MAC, CPU count and previous CPU sample
 * between calls, so VM CPU usage needs saveVMCpuDataAsPrevData in an earlier poll and
 * parseVMsConfigData before parseVMsCPUData. The static per-core history is shared by all
 * instances and keyed by resource id.
 */
package com.calvodex.appmanager.vservers.kvm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * An instance is bound to one host session and, once setVMDetails has run, to one VM; the only
 * state shared across instances is the static per-core CPU history.
 */
public class KVMUtil {

	public static final int KVM_HOST_CPU_CORE_DC_PER_CMD = 16;
	
	/**
	 * Created by initializeSession; executeCommands dereferences it, so calling executeCommands
	 * before initializeSession throws NullPointerException.
	 */
	CLIPerformDataCollectionIfcImpl cliDC = null;
	/**
	 * Set as a side effect of getPropertiesForAuth and used here only to label log messages.
	 */
	String hostName = null;
	/**
	 * Filled when parseHostConfigData reads the nodeinfo "CPU(s):" line; it stays 0 until that
	 * happens.
	 */
	int hostCPUCount = 0;
	/**
	 * The login properties built by getPropertiesForAuth, plus MONITORTYPE, passed unchanged to
	 * every doAndGetResult call.
	 */
	Properties devProps = null;

	public static final int KVM_VM_AVAILABILITY_ATTRIBID = 78301;
	public static final int KVM_VM_HEALTH_ATTRIBID = 78302;
	public static final int KVM_VM_STATE_ATTRIBID = 78307;
	public static final int KVM_VM_OS_NAME = 78360;
	/**
	 * Holds "prevCPUTime" as a Float and "prevTimeStamp" as a Long in epoch seconds;
	 * saveVMCpuDataAsPrevData writes it and getVMCPUUsage reads it, and an empty map means no
	 * earlier sample, so usage is reported as 0.
	 */
	private Map vmCPUDetails = new HashMap();
	/**
	 * Updated from the dominfo "State:" line in parseVMsConfigData.
	 */
	private String vmState = "";
	private String vmName = "";
	private String vmUUID = "";
	/**
	 * Taken from the dumpxml output in parseVMsConfigData.
	 */
	private String macAddr = "";
	/**
	 * Set from the dominfo "CPU(s):" line; getVMCPUUsage divides by it, so it must be parsed
	 * before parseVMsCPUData.
	 */
	private int cpuCount = 0;
	/**
	 * Memory-stat names that parseVMsMemData matches against the start of each output line; each
	 * call works on a copy, so this shared list is never changed after class load.
	 */
	private static List<String> vmMemStats = null;
	// Per-core CPU counters from the previous poll, keyed by resourceId + "_CPU" + core index
	private static Hashtable<String, Hashtable<String, Long>> previousCPUCoreDetails;

	public static final String[] KVM_VM_FILTER_ARGS = {
		"VIRTUALMACHINE_NAME",
		"VIRTUALMACHINE_STATE"
	};
	
	static {
		// The list is filled once when the class loads; parseVMsMemData copies it before removing
		// entries.
		vmMemStats = new ArrayList<String>();
		vmMemStats.add("actual");
		vmMemStats.add("available");
		vmMemStats.add("unused");
		vmMemStats.add("swap_in");
		vmMemStats.add("swap_out");
		vmMemStats.add("major_fault");
		vmMemStats.add("minor_fault");
		vmMemStats.add("rss");
		// As a Hashtable, each get and put is synchronized, but a read followed by a put in
		// parsePerCPUDetails is not atomic.
		previousCPUCoreDetails = new Hashtable<>();
	}

	/**
	 * Initializes the session to be used for the hypervisor
	 * @param props
	 */
	public void initializeSession(Properties props) {
		// Converts the caller's keys into the collector's keys and records hostName as a side
		// effect.
		Properties prop = getPropertiesForAuth(props);
		cliDC = new CLIPerformDataCollectionIfcImpl();
		cliDC.initialize(prop);
		// Added after initialize has run; devProps keeps the same object, so MONITORTYPE reaches
		// every later doAndGetResult call.
		prop.put("MONITORTYPE", "KVM");
		devProps = prop;
	}

	/**
	 * Sets the VM related details prior to performing any data collection
	 * @param vmDetails
	 */
	public void setVMDetails(Map<String, String> vmDetails) {
		// If a key is missing the field becomes null; vmUUID must be set before
		// getVMInterfaceMetrics, which finds the interface name by searching for the UUID inside
		// each command.
		vmName = vmDetails.get("VMNAME");
		vmUUID = vmDetails.get("UUID");
	}

	/**
	 * Return the VM UUID
	 * @return
	 */
	public String getVMUuid() {
		return vmUUID;
	}

	/**
	 * Return the vm name
	 * @return
	 */
	public String getVMName() {
		return vmName;
	}
	
	/**
	 * Return the vm state
	 * @return
	 */
	public String getVMState() {
		return vmState;
	}

	/**
	 * Returns the VM MACAddress
	 * @return
	 */
	public String getVMMacAddr() {
		return macAddr;
	}

	/**
	 * Retrun the Host CPU count
	 * @return
	 */
	public int getHostCPUCount() {
		return hostCPUCount;
	}

	/**
	 * Returns the properties required for logging into the Hyper visor
	 * @param props
	 * @return
	 */
	public Properties getPropertiesForAuth(Properties props) {
		// Properties is a Hashtable and rejects null values, so each value put below must be
		// present in the input or the put throws NullPointerException.
		Properties returnProps = new Properties();
		hostName = props.getProperty("HostName");
		String port = props.getProperty("snmptelnetport");
		String prompt = props.getProperty("prompt");
		String timeout = props.getProperty("timeout");
		String username = props.getProperty("username");
		String mode = props.getProperty("mode");
		String password = props.getProperty("password");
		returnProps.put("password", password);
		String keyBasedAuth = props.getProperty("sshPKAuth");
		// The private key text is read from the "description" key; on key authentication an empty
		// value falls back to the "privateKey" key.
		String privateKey = props.getProperty("description");
		String passphrase = props.getProperty("passphrase");
		String snmpCommunity = "";

		// Key authentication is on only for "yes" or "true" in any letter case; SNMPCOMMUNITY is
		// then set to the marker "keyBasedAuth" and the password slot is overwritten with the
		// passphrase.
		if ("yes".equalsIgnoreCase(keyBasedAuth) || "true".equalsIgnoreCase(keyBasedAuth)) {
			snmpCommunity = "keyBasedAuth";
			returnProps.put("SNMPCOMMUNITY", snmpCommunity);
			returnProps.put("privateKey", privateKey.isEmpty()? props.getProperty("privateKey"): privateKey);
			returnProps.put("password", passphrase);
		}
		returnProps.put("userName", username);
		returnProps.put("targetAddress", hostName);
		returnProps.put("MODE", mode);
		returnProps.put("port", port);
		// Login and password prompts are fixed strings; only the shell prompt comes from the
		// caller.
		returnProps.put("loginPrompt", "login:");
		returnProps.put("prompt", prompt);
		returnProps.put("passwordPrompt", "Password:");
		returnProps.put("TIMEOUT", timeout);
		// The output is requested without the command prompt, so the parsers below see only
		// command output lines.
		returnProps.put("removeCmdPrompt", "true");
		return returnProps;
	}
	
	/**
	 * Returns the command output after executing command in hypervisor
	 * @param cmdVsOutputVec defines key as cmd to be executed and value as vector which has to store output
	 * @throws Exception
	 */
	public Hashtable<String, Vector> executeCommands(Hashtable<String, Vector> cmdVsOutputVec) throws Exception {
		// The timing wraps only the remote call, and the whole batch is sent in a single
		// doAndGetResult call.
		long startTime = System.currentTimeMillis();
		Hashtable cmdOutput = cliDC.doAndGetResult(devProps, cmdVsOutputVec);
		long endTime = System.currentTimeMillis();
		// Integer division gives whole seconds, so 2500 ms is logged as 2sec.
		AMLog.info("KVMUtil: executeCommands: " + hostName + ":" + cmdOutput+" Time taken to execute these commands:"+((endTime - startTime) / 1000)+"sec");
		if (cmdOutput == null) {
			AMLog.debug("Received output object as null for " + cmdVsOutputVec);
			throw new Exception("Null object received as output");
		}

		// One ErrorMsg entry fails the whole batch with that text, and the output of any command
		// that did succeed is lost to the caller.
		if (cmdOutput.get("ErrorMsg") != null) {
			throw new Exception((String) cmdOutput.get("ErrorMsg"));
		}
		return cmdOutput;
	}

	/**
	 * This method parses the output of basic commands and returns the details as a string.
	 * These output will be stored in Host in model. Host name, OS, CPU count and other
	 * host details are returned as a string
	 * @param cmdOutput
	 * @return
	 */
	public String parseHostConfigData(Hashtable cmdOutput) {
		// Appends one "Key=value" line per recognised item, in the order the Hashtable enumerates
		// commands, which is not defined.
		StringBuffer hostConfigDetails = new StringBuffer();
		Enumeration en = cmdOutput.keys();
		while (en.hasMoreElements()) {
			String cmd = "";
			// The try sits inside the loop, so an exception while parsing one command skips only
			// the rest of that command's output.
			try {
				cmd = (String) en.nextElement();
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				if (cmd.contains("hostname")) {
					// Only the first output line is used; an empty output vector throws and is
					// caught below.
					String hostname = (String) cmdOutputVector.get(0);
					hostConfigDetails.append("HostName="+hostname+"\n");
				}
				if (cmd.contains("sysinfo") && cmdOutputVector.size() > 0) {
					String line = (String) cmdOutputVector.get(0);
					// The line is expected to hold the uuid entry as the first element closed by
					// "</entry>" on that line.
					int startInd = line.indexOf("uuid"), endInd = line.indexOf("</entry>");
					if (startInd != -1 && endInd != -1) {
						// The offset 6 skips "uuid" and the two characters after it; for a line
						// with <entry name='uuid'>abc</entry>, indexOf("uuid") points at the first
						// u and +6 lands on 'a', so "abc" is returned.
						String uuid = line.substring(startInd + 6, endInd);
						hostConfigDetails.append("UUID="+uuid+"\n");
					} else {
						AMLog.debug("KVMUtil: parseHostConfigData: sysinfo: unexpected output:" + cmdOutputVector);
					}
				}
				// Only lines starting with "Using library:" or "Running hypervisor:" are kept; the
				// value runs from just after the colon to the end of the line and keeps its
				// leading space.
				if (cmd.contains("version")) {
					Iterator it = cmdOutputVector.iterator();
					String output = "";
					int startInd = 0, endInd = 0;
					String hypervisorVer = "";
					String libvirtVer = "";
					while(it.hasNext()) {
						output = ((String)it.next()).trim();
						if(output.equals(""))
							continue;
						// A non-empty line without a colon is only logged and does not stop
						// parsing.
						startInd = output.indexOf(":");
						if(startInd != -1) {
							startInd++;
							endInd = output.length();
							if(output.startsWith("Using library:")) {
								libvirtVer = output.substring(startInd, endInd);
								hostConfigDetails.append("LibvirtVer="+libvirtVer+"\n");
							}
							else if(output.startsWith("Running hypervisor:")) {
								hypervisorVer = output.substring(startInd, endInd);
								hostConfigDetails.append("hypervisorVer="+hypervisorVer+"\n");
							}
						}
						else
							AMLog.info("KVMUtil: parseHostConfigData: version: unexpected output:"+output);							
					}
				}
				// Reads os-release style lines; startsWith on "NAME=" does not match
				// "PRETTY_NAME=", so only the plain name line is used.
				if (cmd.contains("os-release")) {
					Iterator it = cmdOutputVector.iterator();
					String output = "";
					int startInd = 0, endInd = 0;
					String hostos = "";
					while(it.hasNext()) {
						output = ((String)it.next()).trim();
						startInd = output.indexOf("=");
						if(startInd != -1) {
							// Skipping two characters passes the '=' and the opening quote, and
							// length-1 drops the closing quote, so NAME="Foo" gives Foo; values
							// are assumed to be quoted.
							startInd += 2;
							endInd = output.length() -1;
							if(output.startsWith("NAME=")) 
								hostos = output.substring(startInd, endInd).trim();
							// VERSION_ID is appended after a space, so it needs NAME to come
							// first; NAME="Foo" and VERSION_ID="12" give "Foo 12".
							if(output.startsWith("VERSION_ID=")) 
								hostos += " " + output.substring(startInd, endInd).trim();
						}
					}
					// HostOS is written even when neither line was found, in which case the value
					// is empty.
					hostConfigDetails.append("HostOS="+hostos+"\n");
				}
				if (cmd.contains("nodeinfo")) {
					Iterator it = cmdOutputVector.iterator();
					String output = "";
					int startInd = 0, endInd = 0;
					while(it.hasNext()) {
						output = ((String)it.next()).trim();
						// When there is no colon, indexOf returns -1, so startInd becomes 0; such
						// lines match none of the prefixes below and are ignored.
						startInd = output.indexOf(":") + 1;
						endInd = output.length();
						if(output.startsWith("CPU model:")) 
							hostConfigDetails.append("CpuModel="+output.substring(startInd, endInd).trim()+"\n");
						if(output.startsWith("CPU(s):")) {
							// Besides the output string, this updates the hostCPUCount field; a
							// non-numeric value throws and ends parsing for the rest of the
							// nodeinfo output.
							hostCPUCount = Integer.parseInt(output.substring(startInd, endInd).trim());
							hostConfigDetails.append("AvailableCPUs="+hostCPUCount+"\n");
						}
						if(output.startsWith("CPU frequency:")) {
							// The frequency value stops before the unit, so "CPU frequency: 2400
							// MHz" gives 2400.
							endInd = output.indexOf("MHz");
							hostConfigDetails.append("CpuFrequency="+output.substring(startInd, endInd).trim()+"\n");
						}
						if(output.startsWith("CPU socket(s):")) 
							hostConfigDetails.append("CPUSockets="+output.substring(startInd, endInd).trim()+"\n");
						if(output.startsWith("Core(s) per socket:")) 
							hostConfigDetails.append("CoresPerSocket="+output.substring(startInd, endInd).trim()+"\n");
						if(output.startsWith("Thread(s) per core:")) 
							hostConfigDetails.append("ThreadsPerCore="+output.substring(startInd, endInd).trim()+"\n");
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseHostConfigData for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return hostConfigDetails.toString();
	}
	
	/**
	 * Parse host cpu details and store as string
	 * @param cmdOutput
	 * @return
	 */
	public String parseHostCPUData(Hashtable cmdOutput) {
		// Only the first command in the table is read, so callers pass a table that holds just the
		// nodecpustats command.
		StringBuffer hostCPUDetails = new StringBuffer();
		Enumeration en = cmdOutput.keys();
		String cmd = "";
		if (en.hasMoreElements()) {
			try {
				cmd = (String) en.nextElement();
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				if (cmd.contains("nodecpustats")) {
					// A label missing from the output makes cpuData.get return null, which is
					// written as the text "null".
					Map<String, String> cpuData = getCPUUtilData(cmdOutputVector);
					hostCPUDetails.append("CPUUtil="+cpuData.get("CPUUtil")+"\n");
					hostCPUDetails.append("User="+cpuData.get("User")+"\n");
					hostCPUDetails.append("System="+cpuData.get("System")+"\n");
					hostCPUDetails.append("Idle="+cpuData.get("Idle")+"\n");
					hostCPUDetails.append("IOWait="+cpuData.get("IOWait")+"\n");
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseHostCPUData for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return hostCPUDetails.toString();
	}

	/**
	 * Parases the memory details for host and stores them as string
	 * @param cmdOutput
	 * @return
	 */
	public String parseHostMemoryData(Hashtable<String, Vector> cmdOutput) {
		String cmd = "";
		StringBuffer hostMemoryDetails = new StringBuffer();
		// Every command is parsed, and each line has its own try so that one bad line skips only
		// that line.
		for(Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
			cmd = entry.getKey();
			Vector cmdOutputVector = entry.getValue();
			Iterator it = cmdOutputVector.iterator();
			String output = "";
			int startInd = 0, endInd = 0;
			while(it.hasNext()) {
				try {
					output = ((String)it.next()).trim();
					startInd = output.indexOf(":");
					endInd = 0;
					if(startInd != -1) {
						startInd++;
						endInd = output.length();
						// The value ends one character before the unit, which drops the space
						// between them; "total : 16384000 KiB" yields 16384000, which
						// calculateValueInGB turns into 15.625.
						String unit = getUnitFromOutputLine(output);
						if(unit.length() > 0) {
							endInd = output.indexOf(unit) - 1;
						}
						// endInd is 0 only when the unit sits right after the start, and such a
						// line is skipped instead of being parsed as an empty number.
						if(endInd > 0) {
							float memoryValue = Float.parseFloat(output.substring(startInd, endInd).trim());
							memoryValue = calculateValueInGB(memoryValue, unit);
							// Labels are matched by prefix, so each line can feed at most one of
							// the four keys.
							if(output.startsWith("total")) 
								hostMemoryDetails.append("TotalMem="+memoryValue+"\n");
							if(output.startsWith("free")) 
								hostMemoryDetails.append("FreeMem="+memoryValue+"\n");
							if(output.startsWith("buffers")) 
								hostMemoryDetails.append("BufferMemory="+memoryValue+"\n");
							if(output.startsWith("cached")) 
								hostMemoryDetails.append("CacheMemory="+memoryValue+"\n");
						}
					}	
					else
						AMLog.info("KVMUtil: parseHostMemoryData: host memory stats: unexpected output:" + output + " while parsing command: "+cmd);
				} catch (Exception e) {
					AMLog.debug("KVMUtil : Error occurred in parseHostMemoryData for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return hostMemoryDetails.toString();			
	}
	
	/**
	 * Returns the unit from the line passed
	 * @param line
	 * @return
	 */
	public String getUnitFromOutputLine(String line) {
		// KiB, GiB, MiB and TiB all contain "B", so they are checked first and a bare "B" is the
		// fallback; the search covers the whole line, not just the unit column, and an empty
		// string means no unit.
		String unit = "";
		if(line.contains("KiB"))
			unit = "KiB";
		else if(line.contains("GiB"))
			unit = "GiB";
		else if(line.contains("MiB"))
			unit = "MiB";
		else if(line.contains("TiB"))
			unit = "TiB";
		else if(line.contains("B"))
			unit = "B";
		return unit;
	}
	
	/**
	 * Converts the value related to unit and returns float value in GB
	 * @param value
	 * @param unit
	 * @return
	 */
	public float calculateValueInGB(float value, String unit) {
		// Uses binary multiples: 512 MiB gives 0.5 and 2 TiB gives 2048; a GiB value, an empty
		// unit or an unknown unit is returned unchanged.
		float gbValue = value;
			if(unit.equalsIgnoreCase("TiB"))
				gbValue = value * 1024;
			else if(unit.equalsIgnoreCase("MiB"))
				gbValue = value / 1024 ;
			else if(unit.equalsIgnoreCase("KiB"))
				gbValue = value / (1024 * 1024);
			else if(unit.equalsIgnoreCase("B"))
				gbValue = value / (1024 * 1024 * 1024);
		return gbValue;
	}
	
	/**
	 * Returns the details of the networks available in host as string
	 * @param cmdOutput
	 * @return
	 */
	public Map<String, Map> parseHostNetworkData(Hashtable cmdOutput) {
		// Turns a whitespace-aligned table into a map keyed by the first column, with each row
		// stored under its header words; only the first command in the table is read.
		Map<String, Map> hostNetworksDetails = new HashMap();
		StringBuffer hostConfigData = new StringBuffer();
		Enumeration en = cmdOutput.keys();
		String cmd = "";
		if (en.hasMoreElements()) {
			try {
				cmd = (String) en.nextElement();
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				Iterator it = cmdOutputVector.iterator();
				String output = "";
				int counter = 0;
				Map detMap = null;
				List<String> headerList = new ArrayList<String>();
				while (it.hasNext()) {
					output = ((String) it.next()).trim();
					// The first line, even if blank, supplies the column names; later separator
					// lines of dashes and blank lines are skipped.
					if (counter == 0) {
						String[] header = output.split("\\s+");
						for (int i = 0; i < header.length; i++) {
							headerList.add(header[i]);
						}
						counter++;
						continue;
					}
					if (output.contains("-------------") || output.length() <= 0) {
						continue;
					}
					// A value that contains spaces splits into extra fields; a row with more
					// fields than header words throws IndexOutOfBoundsException, which ends
					// parsing of the remaining rows.
					String[] networkDetails = output.split("\\s+");
					detMap = new HashMap();
					for (int i = 0; i < networkDetails.length; i++) {
						if (i == 0) {
							// The row map is registered under its first field before it is filled,
							// so a duplicate name replaces the earlier row.
							hostNetworksDetails.put(networkDetails[i], detMap);
						}
						detMap.put(headerList.get(i), networkDetails[i]);
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseHostNetworkData for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return hostNetworksDetails;
	}

	/**
	 * Retruns the network details as string 
	 * @param hostNetworks
	 * @return
	 */
	public String getNetworkDetails(Map<String, Map> hostNetworks) {
		// Reads the Name, State and Autostart header columns that parseHostNetworkData stored; a
		// missing column prints as "null".
		StringBuffer returnString = new StringBuffer();
		returnString.append("<--table NetworkDetails starts-->\n");
		returnString.append("NetworkName\t|NetworkState\t|NetworkAutoStart\n");
		for(String networkName: hostNetworks.keySet()) {
			Map detMap = hostNetworks.get(networkName);
			if (detMap != null) {
				returnString.append(detMap.get("Name") + "\t|" + detMap.get("State") + "\t|" + detMap.get("Autostart") + "\n");
			}
		}
		returnString.append("<--table NetworkDetails ends-->\n");
		return returnString.toString();
	}
	
	/**
	 * Returns a map with pool name as key and value as another map which contains details
	 * @param cmdOutput
	 * @return
	 */
	public Map<String, Map> parseStoragePools(Hashtable cmdOutput) {
		// Uses the same header-driven parsing as parseHostNetworkData, so the pool name in the
		// first column becomes the key.
		Map<String, Map> storagePools = new HashMap();
		Enumeration en = cmdOutput.keys();
		String cmd = "";
		if (en.hasMoreElements()) {
			try {
				cmd = (String) en.nextElement();
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				Iterator it = cmdOutputVector.iterator();
				String output = "";
				int counter = 0;
				Map detMap = null;
				List<String> headerList = new ArrayList<String>();
				while (it.hasNext()) {
					output = ((String) it.next()).trim();
					if (counter == 0) {
						String[] header = output.split("\\s+");
						for (int i = 0; i < header.length; i++) {
							headerList.add(header[i]);
						}
						counter++;
						continue;
					}
					if (output.contains("-------------") || output.length() <= 0) {
						continue;
					}
					String[] poolDetails = output.split("\\s+");
					detMap = new HashMap();
					for (int i = 0; i < poolDetails.length; i++) {
						if (i == 0) {
							storagePools.put(poolDetails[i], detMap);
						}
						detMap.put(headerList.get(i), poolDetails[i]);
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseStoragePools for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return storagePools;
	}

	/**
	 * Parse different commands for each pool and add the details to storage pool Map
	 * @param storagePools
	 * @param cmdOutput
	 */
	public void parsePoolInfoAndVolumns(Map<String, Map> storagePools, Hashtable<String, Vector> cmdOutput) {
		// Adds pool-info details and vol-list volumes to pools already found by parseStoragePools;
		// empty outputs are skipped.
		for(Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
			String cmd = entry.getKey();
			if (cmd.contains("pool-info") && entry.getValue().size() > 0) {
					parseStoragePoolInfo(entry.getValue(), storagePools);
			} else if (cmd.contains("vol-list") && entry.getValue().size() > 0) {
					// The pool name lies between "--pool " and "--details", so "vol-list --pool
					// default --details" gives "default"; the command must contain both options.
					String poolName = cmd.substring(cmd.indexOf("--pool")+7, cmd.indexOf("--details")).trim();
					parseStorageVollist(entry.getValue(), poolName, storagePools);
			}
		}
	}
	
	/**
	 * Parse pool info details and add them to Storage pool Map
	 * @param cmdOutputVector
	 * @param storagePools
	 */
	public void parseStoragePoolInfo(Vector cmdOutputVector, Map<String, Map> storagePools) {
		// One output may describe several pools: a "Name:" line selects the pool map, and later
		// lines fill it until the next "Name:" line.
		Iterator it = cmdOutputVector.iterator();
		String output = "";
		int startInd = 0, endInd = 0;
		String unit = "";
		String poolName = "";
		Map poolDet = null;
		try {
			while(it.hasNext()) {
				output = ((String)it.next()).trim();
				if(output.equals(""))
					continue;
				startInd = output.indexOf(":");
				// The unit is reset for every line, so a line without a unit is not converted
				// using the previous line's unit.
				unit = "";
				if(startInd != -1) {
					startInd++;
					endInd = output.length();
					unit = getUnitFromOutputLine(output);
					if(unit.length() > 0) {
						// As in parseHostMemoryData, the value ends one character before the unit.
						endInd = output.indexOf(unit) -1;
					}
					if(output.startsWith("Name:")) {
						poolName = output.substring(startInd, endInd).trim();
						// A name not found by parseStoragePools leaves poolDet null, so that
						// pool's lines are ignored.
						poolDet = storagePools.get(poolName);
					}
					if(poolDet != null) {
						if(output.startsWith("UUID:")) {
							poolDet.put("UUID", output.substring(startInd, endInd).trim());
						}
						if(output.startsWith("State:")) {
							poolDet.put("State", output.substring(startInd, endInd).trim());
						}
						if(output.startsWith("Capacity:")) {
							// Sizes are stored as Float in GB; "Capacity: 100.00 GiB" stays 100.0
							// and "Allocation: 512.00 MiB" becomes 0.5.
							float capacity = Float.parseFloat(output.substring(startInd, endInd).trim());
							capacity = calculateValueInGB(capacity, unit);
							poolDet.put("Capacity", capacity);
						}
						if(output.startsWith("Allocation:")) {
							float used = Float.parseFloat(output.substring(startInd, endInd).trim());
							used = calculateValueInGB(used, unit);
							poolDet.put("UsedSpace", used);
						}
						if(output.startsWith("Available:")) {
							float free = Float.parseFloat(output.substring(startInd, endInd).trim());
							free = calculateValueInGB(free, unit);
							poolDet.put("FreeSpace", free);
						}
					}
				}
				else
					AMLog.info("KVMUtil: parseStoragePoolInfo: poolinfo : unexpected output:"+output);
			}
		} catch (Exception e) {
			// A single try covers the whole output, so one bad number stops parsing for every pool
			// after it.
			AMLog.debug("KVMUtil : Error occurred in parseStoragePoolInfo for KVM Host: " +hostName + ", command output: "+cmdOutputVector+"  Error Message : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the command output related to vol-list and parses the output and store the details
	 * in to the storage pool Map
	 * @param cmdOutputVector
	 * @param poolName
	 * @param storagePools
	 */
	public void parseStorageVollist(Vector cmdOutputVector, String poolName, Map<String, Map> storagePools) {
		try {
			String volName = "", volumnType = "";
			String path = "", output = "";
			float capacityValue = 0, alloationValue = 0;
			String capacityUnit = "", allocationUnit = "";
			// Starts at index 2 to skip the header and the dashed separator.
			for (int lineCount = 2; lineCount < cmdOutputVector.size(); lineCount++) {
				output = ((String) cmdOutputVector.get(lineCount)).trim();
				path = "";
				volName = "";
				// Only rows that contain a '/' are treated as volumes, since the path column is
				// the one this parsing anchors on.
				if (output.length() <= 0 || !output.toLowerCase().contains("/")) {
					continue;
				}
				// The volume name is the text before the first '/', less the separating space.
				volName = output.substring(0, output.indexOf("/") - 1).trim();
				// The path runs from the first '/' through the next occurrence of the volume name,
				// so it must end with that name; for "disk1  /images/disk1  file  10.00 GiB  2.50
				// GiB" the path is "/images/disk1".
				path = output.substring(output.indexOf("/"), output.indexOf(volName, output.indexOf("/")) + volName.length());
				output = output.substring(output.indexOf(path) + path.length(), output.length()).trim();
				// The remainder splits into type, capacity, unit, allocation and unit, which gives
				// "file", 10.0 GiB and 2.5 GiB in the example above.
				String[] volDetails = output.split("\\s+");
				volumnType = volDetails[0];
				capacityValue = Float.parseFloat(volDetails[1]);
				capacityUnit = volDetails[2];
				alloationValue = Float.parseFloat(volDetails[3]);
				allocationUnit = volDetails[4];
				// The pool must already exist in storagePools; if it does not, the
				// NullPointerException is caught and the remaining rows are not parsed.
				Map<String, Map> storagePoolDet = storagePools.get(poolName);
				// The "Volumns" sub-map and each volume map are created on first use, so a
				// repeated vol-list updates the same entries.
				if (storagePoolDet.get("Volumns") == null) {
					storagePoolDet.put("Volumns", new HashMap());
				}
				if (storagePoolDet.get("Volumns").get(volName) == null) {
					storagePoolDet.get("Volumns").put(volName, new HashMap());
				}
				Map volMap = (HashMap) storagePoolDet.get("Volumns").get(volName);
				volMap.put("Name", volName);
				volMap.put("Path", path);
				volMap.put("Type", volumnType);
				volMap.put("Capacity", calculateValueInGB(capacityValue, capacityUnit));
				volMap.put("Allocation", calculateValueInGB(alloationValue, allocationUnit));
			}
		} catch (Exception e) {
			AMLog.debug("KVMUtil : Error occurred in parseStorageVollist for KVM Host: " +hostName + ", command output: "+cmdOutputVector+"  Error Message : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns available CPU data
	 * @param cmdOutputVector
	 * @return
	 */
	public Map<String, String> getCPUUtilData(List cmdOutputVector) {
		// Accepts any List of "label: value" lines and returns string values under CPUUtil, User,
		// System, Idle and IOWait; labels that are absent leave their keys out.
		Map<String, String> cpuData = new HashMap();
		String output = "";
		int startInd = 0, endInd = 0;
		Iterator it = cmdOutputVector.iterator();
		while (it.hasNext()) {
			output = ((String) it.next()).trim();
			if (output.equals("")) {
				continue;
			}
			startInd = output.indexOf(":");
			if(startInd != -1) {
				startInd++;
				endInd = output.length();
				// A trailing percent sign is dropped, so "usage: 12.5%" gives "12.5".
				if (output.endsWith("%")) {
					endInd = output.length() -1;
				}
				if (output.startsWith("usage:")) {
					cpuData.put("CPUUtil", output.substring(startInd, endInd).trim());
				}
				if (output.startsWith("user:")) {
					cpuData.put("User", output.substring(startInd, endInd).trim());
				}
				if (output.startsWith("system:")) {
					cpuData.put("System", output.substring(startInd, endInd).trim());
				}
				if (output.startsWith("idle:")) {
					cpuData.put("Idle", output.substring(startInd, endInd).trim());
				}
				if (output.startsWith("iowait:")) {
					cpuData.put("IOWait", output.substring(startInd, endInd).trim());
				}
			}
			else
				AMLog.info("KVMUtil: getCPUUtilData: unexpected output:"+output);
		}
	return cpuData;
	}

	/**
	 * Return the pool details as string 
	 * @param storagePools
	 * @return
	 */
	public String getStroagePoolDetailsForReturn(Map<String, Map> storagePools) {
		// Builds a pool table and a volume table and returns them joined, pools first.
		String returnString = "";
		StringBuffer poolDetails = new StringBuffer();
		StringBuffer volDetails = new StringBuffer();
		poolDetails.append("<--table StorageDetails starts-->\n");
		poolDetails.append("Name\t|UUID\t|State\t|Capacity\t|UsedSpace\t|FreeSpace\t|Autostart\n");
		volDetails.append("<--table VolumnDetails starts-->\n");
		volDetails.append("PoolAndVolNames\t|PoolName\t|VolName\t|Path\t|Type\t|VolCapacity\t|VolUsedSpace\t|VolFreeSpace\n");
		for(String poolName: storagePools.keySet()) {
			// The try is per pool, so one malformed pool drops only its own rows; rows already
			// appended for that pool stay in the buffer.
			try {
				Map detMap = storagePools.get(poolName);
				poolDetails.append(detMap.get("Name") + "\t|" + detMap.get("UUID") + "\t|" + detMap.get("State") + "\t|");
				poolDetails.append(detMap.get("Capacity") + "\t|" + detMap.get("UsedSpace") + "\t|" + detMap.get("FreeSpace") + "\t|" + detMap.get("Autostart") + "\n");
				Map<String, Map> volsMap = (HashMap) detMap.get("Volumns");
				if (volsMap != null) {
					for(String volName: volsMap.keySet()) {
						Map volDetMap = volsMap.get(volName);
						// The cast unboxes the Float values stored by parseStorageVollist; any
						// other type throws ClassCastException.
						float volCapacity = (float) volDetMap.get("Capacity");
						float volAllocation = (float) volDetMap.get("Allocation");
						// Free space is capacity minus allocation, floored at 0; 10.0 and 2.5 give
						// 7.5, while 2.0 and 3.0 give 0.
						float volFreeSpace = volCapacity - volAllocation;
						volFreeSpace = volFreeSpace > 0 ? volFreeSpace : 0;
						// The first column joins pool and volume names with an underscore, for
						// example "default_disk1".
						volDetails.append(detMap.get("Name") + "_" + volDetMap.get("Name") + "\t|" + detMap.get("Name") + "\t|" + volDetMap.get("Name") + "\t|" + volDetMap.get("Path") + "\t|" + volDetMap.get("Type") + "\t|");
						volDetails.append(volDetMap.get("Capacity") + "\t|" + volDetMap.get("Allocation") + "\t|" + volFreeSpace + "\n");
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in getStroagePoolDetailsForReturn for KVM Host: " +hostName+ ", poolName: "+poolName +" and data: "+storagePools+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		poolDetails.append("<--table StorageDetails ends-->\n");
		volDetails.append("<--table VolumnDetails ends-->\n");
		returnString = poolDetails.toString() + volDetails.toString();
		return returnString.toString();
	}
	
	/**
	 * Parses the interface metrics for each interface and adds the details to the existing interface Map 
	 * @param hostInterfaces
	 * @param cmdOutput
	 */
	public void parseIfaceMetrics(Map<String, Map> hostInterfaces, Hashtable cmdOutput) {
		String output = "", ifaceName = "", cmd = "", metricType = "";
		int counter = 0;
		String[] metrics;
		String[] header;
		List<String> headerList;
		Map ifaceDetMap;
		Iterator it;
		// Output of this command gives per-interface counters; the interface name is read from the
		// command text itself.
		String ifCmd = "ip -s link show";
		// The extra 1 skips the space after the command, so "ip -s link show eth0;echo KVM_..."
		// gives "eth0".
		int len = ifCmd.length()+1;
		Enumeration en = cmdOutput.keys();
		while(en.hasMoreElements()) {
			cmd = (String)en.nextElement();
			try {
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				if (cmd.contains(ifCmd)) { // check whether it is ifstat related command for a network
					ifaceName = cmd.substring(cmd.indexOf(ifCmd)+len, cmd.indexOf(";echo KVM_"));
					it = cmdOutputVector.iterator();
					counter = 0;
					// The interface must already be a key in hostInterfaces, from
					// parseInterfaceInfo; otherwise the put throws, and the error is caught and
					// logged for this command.
					ifaceDetMap = hostInterfaces.get(ifaceName);
					headerList = new ArrayList<String>();
					metricType = "rx-";
					while(it.hasNext()) {
						output = ((String)it.next()).trim(); // output can contain empty lines; a values line follows each RX:/TX: header line
						// counter greater than 0 means the previous non-blank line was an RX: or
						// TX: header, so this line holds the values; the last value is skipped to
						// match the header words taken.
						if(output.length() > 0 && counter > 0) {
							metrics = output.split("\\s+");
							for (int i = 0; i < metrics.length - 1; i++) {
								ifaceDetMap.put(metricType + headerList.get(i), metrics[i]);
							}
							counter = 0;
						}
						// Header words are taken without the leading "RX:" or "TX:" and without
						// the last word, so "RX: bytes packets errors dropped missed mcast" adds
						// bytes, packets, errors, dropped and missed.
						if(output.startsWith("RX:") || output.startsWith("TX:") ) {
							header = output.split("\\s+");
							for (int i = 1; i < header.length - 1; i++) {
								headerList.add(header[i]);
							}
							// headerList is not cleared here, so TX values are labelled with the
							// RX header words by position; bytes and packets, which
							// getInterfaceDetails reads, are first in both headers.
							if(output.startsWith("TX:"))
								metricType = "tx-";
							counter++;
						}
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseIfaceMetrics for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		AMLog.debug("Host Interface Details:"+hostInterfaces);
	}

	/**
	 * Returns the interface metric details as formatted string
	 * @param hostInterfaceDetails
	 * @return
	 */
	public String getInterfaceDetails(Map<String, Map> hostInterfaceDetails) {
		// Combines the Name, State and MAC columns from parseInterfaceInfo with the rx- and tx-
		// counters from parseIfaceMetrics; missing values print as "null".
		StringBuffer returnString = new StringBuffer();
		returnString.append("<--table NetworkIntf starts-->\n");
		returnString.append("InfName\t|InfState\t|MACAddress\t|rx_Bytes\t|rx_Packets\t|tx_Bytes\t|tx_Packets\n");
		for(String name: hostInterfaceDetails.keySet()) {
			Map detMap = hostInterfaceDetails.get(name);
			if (detMap != null) {
				returnString.append(detMap.get("Name") + "\t|" + detMap.get("State") + "\t|" + detMap.get("MAC") + "\t|");
				returnString.append(detMap.get("rx-bytes") + "\t|" + detMap.get("rx-packets") + "\t|" + detMap.get("tx-bytes") + "\t|" + detMap.get("tx-packets") + "\n");
			}
		}
		returnString.append("<--table NetworkIntf ends-->\n");
		return returnString.toString();
	}
	
	/**
	 * Parse the output of vm list from pass it as a map with VM name as key and value as map details
	 * @param cmdOutput
	 * @return
	 */
	public Map<String, Map> parseVMsList(Hashtable<String, Vector> cmdOutput) {
		// Each output starts reading at index 2, past the header and separator; each row is
		// expected to be Id, Name and a one- or two-word State.
		Map<String, Map> hostVMList = new HashMap();
		Vector cmdOutputVector = null;
		for (Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
			Map detMap = null;
			try {
					cmdOutputVector = entry.getValue();
					String output = "";
					for (int lineCount = 2; lineCount < cmdOutputVector.size(); lineCount++) {
						output = ((String) cmdOutputVector.get(lineCount)).trim();
						if (output.length() <= 0) {
							continue;
						}
						String[] vmList = output.split("\\s+");
						detMap = new HashMap();
						// Rows with fewer than three fields are dropped; four fields mean a
						// two-word state such as "shut off".
						if (vmList.length >= 3) {
							hostVMList.put(vmList[1], detMap);
							detMap.put("Name", vmList[1]);
							if (vmList.length == 4) {
								detMap.put("State", vmList[2] + " " + vmList[3]);
							} else {
								detMap.put("State", vmList[2]);
							}
							// Availability is "0" only for a state that equals "running" in any
							// letter case, and "1" for any other state.
							if (detMap.get("State") != null && ((String) detMap.get("State")).equalsIgnoreCase("running")) {
								detMap.put("Availability", "0");
							} else {
								detMap.put("Availability", "1");
							}
						}
					}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseVMsList for KVM Host: " +hostName+ " while parsing virsh list --all command, in data: "+cmdOutputVector+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return hostVMList;
	}
	
	/**
	 * Parses the uuid of VM from the output of virsh dominfo command and updates matching Map
	 * @param vmsList
	 * @param cmdOutput
	 * @return map with key as uuid and value as VM name
	 */
	public Map<String, String> parseUUIDofVMs(Map<String, Map> vmsList, Hashtable cmdOutput) {
		// Writes each found UUID into the matching vmsList entry and also returns a map from UUID
		// to VM name.
		Map<String, String> uuidVsName = new HashMap();	
		Enumeration en = cmdOutput.keys();
		String cmd = "";
		Vector cmdOutputVector;
		String vmName = "", output = "";
		int startInd = 0, endInd = 0;
		Map detMap = null;
		String uuid = "";
		try {
			while(en.hasMoreElements()) {
				cmd = (String)en.nextElement();
				// The VM name lies between "dominfo " and ";echo KVM_", so "virsh dominfo vm1;echo
				// KVM_..." gives "vm1".
				vmName = cmd.substring(cmd.indexOf("dominfo")+8, cmd.indexOf(";echo KVM_"));
				detMap = null;
				// A name missing from vmsList leaves detMap null, and the put below then throws;
				// since the try covers the whole loop, the remaining commands are not parsed.
				detMap = vmsList.get(vmName);
				cmdOutputVector = (Vector) cmdOutput.get(cmd);
				if(cmdOutputVector != null) {
					// The UUID is expected on the third output line; a shorter output throws and,
					// as above, ends the loop.
					output = (String)cmdOutputVector.get(2);
					startInd = output.indexOf(":") +1;
					endInd = output.length();
					if(output.startsWith("UUID:")) {
						uuid = output.substring(startInd, endInd).trim();
						detMap.put("UUID", uuid);
						uuidVsName.put(uuid, vmName);
					}
					else
						AMLog.debug("KVMUtil: parseUUIDofVMs: unexpected output for virsh dominfo command:"+output);
				}
			}
		} catch (Exception e) {
			AMLog.debug("KVMUtil : Error occurred in parseUUIDofVMs for KVM Host: " +hostName+ " while parsing cmd:"+cmd+", in data: "+cmdOutput+". Error Message : " + e.getMessage());
			e.printStackTrace();
		}
		return uuidVsName;
	}
	
	/**
	 * Based on the parameter passed and map, it returns the details as formatted string
	 * @param addVMs
	 * @param hostVMListDetails
	 * @return
	 */
	public String getVMDetailsForReturn(int addVMs, Map<String, Map> hostVMListDetails) {
		// addVMs selects the layout: 2 gives name and monitor-flag rows set to true, 1 adds
		// Availability and a state message with the flag set to false, and any other value yields
		// only the two marker lines.
		StringBuffer returnString = new StringBuffer();
		returnString.append("<--childresource KVMVirtualMachine starts-->\n");
		if (addVMs == 2) {
			returnString.append("Resource Name|Display Name|Monitor VMS\n");
		} else if(addVMs == 1) {
			returnString.append("Resource Name|Display Name|Monitor VMS|Availability|RCA Message\n");
		}
		for(String name: hostVMListDetails.keySet()) {
			Map detMap = hostVMListDetails.get(name);
			String uuid = (String) detMap.get("UUID");
			// VMs without a UUID, or whose UUID is the text "null", are left out, because the UUID
			// is used as the resource name.
			if(uuid == null || "null".equals(uuid.trim())) {
				continue;
			}
			if (addVMs == 2) {
				returnString.append(detMap.get("UUID") + "\t|" + detMap.get("Name") + "\t|" + "true\n");
			} else if(addVMs == 1) {
				String state = (String) detMap.get("State");
				// The message text is looked up by key, with the VM state as its only argument.
				String vmRCAMessage = FormatUtil.getString("am.vm.availability.msg", new String[] { state });
				returnString.append(detMap.get("UUID") + "\t|" + detMap.get("Name") + "\t|" + "false\t|");
				returnString.append(detMap.get("Availability") + "\t|" + vmRCAMessage + "\n");
			}

		}
		returnString.append("<--childresource KVMVirtualMachine ends-->\n");
		return returnString.toString();
	}
	
	/**
	 * Parses the output of virsh nodecpustats (with --percent option) command. Responsible for 
	 * retrieving per CPU details from virsh nodecpustats output & delta values are retrieved & utilized for
	 * all percentage calculations.
	 * 
	 * @param cmdOutput
	 * @return
	 */
	public String parsePerCPUDetails(Hashtable<String, Vector> cmdOutput, String resourceId) {
		// Each core block is a line starting "coreIndex" with the index after the colon, followed
		// by counter lines; the result is a table of percentages computed from the change since
		// the previous poll for the same resourceId and core.
		StringBuffer coreDetails = new StringBuffer();
		int coreIndex = -1;
		int subVectorStart, subVectorEnd;
		String cmd = "";
		String outputLine;
		String prevPollDetailsKey;
		double totalTime;

		for (String kvmcmd : cmdOutput.keySet()) {
			try {
				cmd = kvmcmd;
				Vector cmdOutputVector = cmdOutput.get(cmd);
				for (int i = 0; i < cmdOutputVector.size(); i++) {
					outputLine = (String) cmdOutputVector.get(i);
					if (outputLine.startsWith("coreIndex")) {
						coreIndex = Integer.parseInt(outputLine.substring(outputLine.indexOf(":") + 1));
						// The four lines after the marker become the sub-list, and the loop's own
						// i++ then moves one more line on, so each block takes six lines including
						// the marker.
						subVectorStart = ++i;
						subVectorEnd = i += 4;
						// subList throws when fewer than four lines remain; the error is caught
						// and parsing of this command stops.
						List eachCoreUsageDetailsOutput = cmdOutputVector.subList(subVectorStart, subVectorEnd);
						if (eachCoreUsageDetailsOutput.size() > 0) {
							prevPollDetailsKey = resourceId + "_CPU" + coreIndex;
							// A core with no history gets an empty table, which skips the delta
							// step and only stores this poll's counters.
							Hashtable<String, Long> previousDetails = previousCPUCoreDetails.getOrDefault(prevPollDetailsKey, new Hashtable<>());
							Map<String, String> cpuData = getCPUUtilData(eachCoreUsageDetailsOutput);
							// The values must be whole numbers; a decimal or a missing label makes
							// Long.parseLong throw NumberFormatException and ends this command's
							// parsing.
							long system = Long.parseLong(cpuData.get("System"));
							long user = Long.parseLong(cpuData.get("User"));
							long idle = Long.parseLong(cpuData.get("Idle"));
							long iowait = Long.parseLong(cpuData.get("IOWait"));
							if (!previousDetails.isEmpty()) {
								long prevSystem = previousDetails.get("System");
								long prevUser = previousDetails.get("User");
								long prevIdle = previousDetails.get("Idle");
								long prevIOWait = previousDetails.get("IOWait");

								long diffSystem = system - prevSystem;
								long diffUser = user - prevUser;
								long diffIdle = idle - prevIdle;
								long diffIOWait = iowait - prevIOWait;
								// Only the system counter is checked for going backwards; if it
								// has, the core is reported as 100 percent idle for this poll.
								if (diffSystem >= 0) {
									// System deltas of 20, user 30, idle 140 and iowait 10 give a
									// total of 200, so usage is 25, user 15, system 10, idle 70
									// and iowait 5; if every delta is 0, the double divisions give
									// NaN.
									totalTime = (double) (diffSystem + diffUser + diffIdle + diffIOWait);
									double usagePercentage = (diffSystem + diffUser) / totalTime * 100.0;
									double systemPercentage = diffSystem / totalTime * 100.0;
									double userPercentage = diffUser / totalTime * 100.0;
									double idlePercentage = diffIdle / totalTime * 100.0;
									double iowaitPercentage = diffIOWait / totalTime * 100.0;
									coreDetails.append("CPU" + coreIndex + "\t|" + usagePercentage + "\t|" + userPercentage + "\t|");
									coreDetails.append(systemPercentage + "\t|" + idlePercentage + "\t|" + iowaitPercentage + "\n");
								}
								else{
									coreDetails.append("CPU" + coreIndex + "\t|0\t|0\t|0\t|100\t|0\n");
								}
							}
							// The current counters always replace the stored ones, including after
							// a negative delta, so the next poll measures from this one.
							previousDetails.put("System", system);
							previousDetails.put("User", user);
							previousDetails.put("Idle", idle);
							previousDetails.put("IOWait", iowait);
							previousCPUCoreDetails.put(prevPollDetailsKey, previousDetails);
						}
					}
				}
			} catch (Exception e) {
				AMLog.debug(
						"KVMUtil : Error occurred in parsePerCPUDetails for KVM Host: " + hostName + " while parsing command: " + cmd + " in data: " + cmdOutput + ". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		StringBuilder hostPerCPUDetails = new StringBuilder();
		// The first poll for a core adds no row, so on a first poll the method returns an empty
		// string without table markers.
		if (coreDetails.length() != 0) {

			hostPerCPUDetails.append("<--table CPUs starts-->\n");
			hostPerCPUDetails.append("CPUName\t|PerCPUUtil\t|PerCPUUser\t|PerCPUSystem\t|PerCPUIdle\t|PerCPUIOWait\n");
			hostPerCPUDetails.append(coreDetails.toString());
			hostPerCPUDetails.append("<--table CPUs ends-->\n");
		}
		return hostPerCPUDetails.toString();
	}

	/**
	 * Responsible for validating an output of virsh nodecpustats -percent command.
	 * It checks whether all expected parameters are presents in the returned output.
	 * 
	 * @param cmdOutput
	 * @param hostCPUCount
	 * @return
	 */
	public boolean isValidCPUCoreDetails(Hashtable<String, Vector> cmdOutput, int hostCPUCount) {
		// Counts lines starting with "iowait:" across every command; each core block has one such
		// line, so 8 cores must give exactly 8 matches, and 7 returns false.
		String paramToCheck = "iowait:";
		int paramCount = 0;
		Vector cmdOutputVector;
		for (String cmd : cmdOutput.keySet()) {
			cmdOutputVector = cmdOutput.get(cmd);
			for (int i = 0; i < cmdOutputVector.size(); i++) {
				String outputLine = (String) cmdOutputVector.get(i);
				if (outputLine.startsWith(paramToCheck)) {
					paramCount++;
				}
			}
		}
		if (paramCount == hostCPUCount) {
			return true;
		}
		return false;
	}
	/**
	 * Returns a map for interface of Host. Output of virsh command will be stored in proper 
	 * Map based on the header of table shown and return the Map with key as interface name, value as inner details Map
	 * @param cmdOutput
	 * @return
	 */
	public Map<String, Map> parseInterfaceInfo(Hashtable cmdOutput) {
		// Uses the same header-driven table parsing as parseHostNetworkData on the first command
		// only, keyed by the first column; parseIfaceMetrics and getInterfaceDetails rely on these
		// keys and columns.
		Map<String, Map> hostInterfaces = new HashMap();
		String output = "";
		int counter = 0;
		String[] header;
		Map detMap = null;
		List<String> headerList = new ArrayList<String>();
		Iterator it;
		Enumeration en = cmdOutput.keys();
		String cmd = "";
		if(en.hasMoreElements()) {	
			try {
				cmd = (String)en.nextElement();
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				it = cmdOutputVector.iterator();
				while(it.hasNext()) {
					output = ((String)it.next()).trim();
					if(counter == 0) {
						header = output.split("\\s+");
						for(int i= 0;i<header.length;i++) {
							headerList.add(header[i]);
						}
						counter++;
						continue;
					}
					if(output.contains("-------------") || output.length()<=0)
						continue;
					String[] interfaceDetails = output.split("\\s+");
					detMap = new HashMap();
					for(int i=0;i<interfaceDetails.length;i++) {
						if(i == 0) {
							hostInterfaces.put(interfaceDetails[i], detMap);
						}
						detMap.put(headerList.get(i), interfaceDetails[i]);
					}
				}
			} catch (Exception e) {
				AMLog.debug("KVMUtil : Error occurred in parseInterfaceInfo for KVM Host: " +hostName+ " while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return hostInterfaces;
	}

	/**
	 * Parses the vm config output. Based on the available details store them in formatted string and
	 * return that as part of response
	 * @param cmdOutput
	 * @return
	 */
	public String parseVMsConfigData(Hashtable cmdOutput) {
		int startInd = 0, endInd = 0;
		StringBuffer vmConfigDetails = new StringBuffer();
		// One try covers every command, so an exception, such as a non-numeric CPU(s) value, stops
		// parsing for all commands after it.
		try {
			Iterator it;
			Enumeration e = cmdOutput.keys();
			while(e.hasMoreElements()) {
			String cmd = (String)e.nextElement();
			Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				// A dumpxml command sets only the macAddr field, taken from its first output line
				// as the text between the first '=' and the first '/'.
				if (cmd.contains("dumpxml")) {
					if (cmdOutputVector.size() > 0) {
					String output = ((String) cmdOutputVector.get(0)).trim();
						if (output.equals("")) {
							continue;
						}
						if (output != null && output.indexOf("=") != -1 && output.indexOf("/") != -1) {
							macAddr = output.substring(output.indexOf("=") + 1, output.indexOf("/"));
						} else {
							AMLog.info("KVMUtil: ParseVMsConfigData: dumpxml: unexpected output:" + output);
						}
					}
				} else {
					// Any other command is read as "Label: value" lines; only the labels listed
					// below are kept.
					it = cmdOutputVector.iterator();
					while (it.hasNext()) {
						String output = ((String) it.next()).trim();
						if (output.equals("")) {
							continue;
						}
						startInd = output.indexOf(":");

						if (startInd != -1) {
							startInd++;
							endInd = output.length();
							if (output.startsWith("Id:")) {
								vmConfigDetails.append("Id=" + output.substring(startInd, endInd).trim() + "\n");
							}
							if (output.startsWith("Name:")) {
								vmConfigDetails.append("Name=" + output.substring(startInd, endInd).trim() + "\n");
							}
							if (output.startsWith("UUID:")) {
								vmConfigDetails.append("UUID=" + output.substring(startInd, endInd).trim() + "\n");
							}
							if (output.startsWith("OS Type:")) {
								vmConfigDetails.append("OSType=" + output.substring(startInd, endInd).trim() + "\n");
							}
							if (output.startsWith("State:")) {
								// Also sets the vmState field, which getVMState returns.
								vmState = output.substring(startInd, endInd).trim();
								vmConfigDetails.append("State=" + vmState + "\n");
							}
							if (output.startsWith("CPU(s):")) {
								// Also sets cpuCount, the divisor used by getVMCPUUsage, so this
								// must run before parseVMsCPUData in the same poll.
								cpuCount = Integer.parseInt(output.substring(startInd, endInd).trim());
								vmConfigDetails.append("CPUs=" + cpuCount + "\n");
							}
							if (output.startsWith("Autostart:")) {
								vmConfigDetails.append("Autostart=" + output.substring(startInd, endInd).trim() + "\n");
							}
						} else {
							AMLog.info("KVMUtil: ParseVMsConfigData: dominfo: unexpected output:" + output);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("KVMUtil: parseVMsConfigData " + vmName + " error==> " + e.getMessage());
			e.printStackTrace();
		}
		return vmConfigDetails.toString();
	}
	
	/**
	 * This is used to get first sample of cpu data from VM and stored in map as previous time
	 * Then in next polling it is used to take second sample and get the cpu details for that cycle
	 * @param cmdOutput
	 */
	public void saveVMCpuDataAsPrevData(Hashtable<String, Vector> cmdOutput) {
		// Stores the cumulative CPU time and the current time in seconds as the baseline for the
		// next getVMCPUUsage call; with several commands, the last one parsed wins.
		try {
			Vector cmdOutputVector = null;
			String vmCPUTimeLine = "";
			float cputime = (float) 0.0;
			int startInd = 0, endInd = 0;
			for (Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
					String cmd = entry.getKey();
					cmdOutputVector = cmdOutput.get(cmd);
					// The cpu_time line is expected at index 1; a shorter output throws and is
					// caught below.
					vmCPUTimeLine = ((String)cmdOutputVector.get(1)).trim();
					startInd = vmCPUTimeLine.indexOf("cpu_time"); 
					endInd = vmCPUTimeLine.indexOf("seconds");
					if(endInd != -1 && startInd != -1) {
						// Adding 8 skips the "cpu_time" label, so "cpu_time 123.4 seconds" gives
						// 123.4.
						startInd += 8;
						cputime = Float.parseFloat(vmCPUTimeLine.substring(startInd, endInd).trim());
						vmCPUDetails.put("prevCPUTime", cputime);
						// The timestamp is a Long, because the division is on a long;
						// getVMCPUUsage casts it back with (long).
						vmCPUDetails.put("prevTimeStamp", System.currentTimeMillis() / 1000);
					}
					else
						AMLog.info("KVMUtil: saveVMCpuDataAsPrevData: unexpected output:"+vmCPUTimeLine);
			}
		}  
		catch (Exception e) {
			AMLog.debug("KVMUtil: VMCPUData SAMPLE1 for VM: " +vmName+" while saving cpu data: "+cmdOutput+". Error Message : " + e.getMessage());
			e.printStackTrace();			
		}
	}
		
	/**
	 * Parses the output of vm cpu details and Calculates the cpu usage based on the first sample retrieved and returns
	 * details as formatted string
	 * @param cmdOutput
	 * @return
	 */
	public String parseVMsCPUData(Hashtable cmdOutput) {
		// Reads only the first command; lines without "seconds" are logged and ignored.
		float cputime = (float) 0.0, cpuUtil = 0, user = 0, system = 0;
		int endInd = 0;
		StringBuffer vmConfigDetails = new StringBuffer();
		Enumeration e = cmdOutput.keys();
		if (e.hasMoreElements()) {
			String cmd = (String) e.nextElement();
			Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
			Iterator it = cmdOutputVector.iterator();
			while(it.hasNext()) {
				String output = ((String)it.next()).trim();
				if(output.equals(""))
					continue;				

				endInd = output.indexOf("seconds");
				if(endInd != -1) {
					if (output.startsWith("cpu_time")) {
						cputime = Float.parseFloat(output.substring(output.indexOf("cpu_time")+8, endInd).trim());
						// cpu_time drives the usage figure from the change since the stored
						// baseline; user_time and system_time are used only for the split below.
						cpuUtil = getVMCPUUsage(cputime);
					}
					if (output.startsWith("user_time")) {
						user = Float.parseFloat(output.substring(output.indexOf("user_time")+9, endInd).trim());
					}
					if (output.startsWith("system_time")) {
						system = Float.parseFloat(output.substring(output.indexOf("system_time")+11, endInd).trim());
					}
				}
				else
					AMLog.info("KVMUtil: parseVMsCPUData: unexpected output:"+output);
			}
			// User and system are shares of the cumulative cpu_time, not of the change since the
			// last poll; cpu_time 200 with user_time 150 gives 75, and a missing cpu_time line
			// leaves 0, so float division yields NaN or Infinity.
			float userPer = user / cputime * 100;
			float systemPer = system / cputime * 100;
			vmConfigDetails.append("CPUTime="+cputime+"\n");
			vmConfigDetails.append("CPUUtil="+cpuUtil+"\n");
			vmConfigDetails.append("user="+userPer+"\n");
			vmConfigDetails.append("system="+systemPer+"\n");
		}
		return vmConfigDetails.toString();
	}
	
	/**
	 * Returns the vm cpu usage based on the cpu time passed
	 * @param latestCpuTime
	 * @return
	 */
	public float getVMCPUUsage(float latestCpuTime) {
		// Usage equals CPU seconds used times 100, divided by elapsed wall seconds and then by
		// cpuCount; 30 CPU seconds over 60 seconds on 2 CPUs gives 50, then 25.
		float prevCpuTime = 0, cpuTime = 0, timediff = 0, percentbase = 0, cpuUsage = 0;
		long prevTimeStamp = 0;
		// With no baseline, 0 is returned; the baseline is not updated here, so every call
		// measures from the last saveVMCpuDataAsPrevData.
		if (vmCPUDetails.size() > 0) {
			// The casts unbox a Float and a Long, matching the types saveVMCpuDataAsPrevData
			// stores.
			prevCpuTime = (float) vmCPUDetails.get("prevCPUTime");
			prevTimeStamp = (long) vmCPUDetails.get("prevTimeStamp");
			cpuTime = latestCpuTime - prevCpuTime;
			timediff = (System.currentTimeMillis() / 1000) - prevTimeStamp;
			AMLog.info("KVMUtil: getVMCPUUsage for VM "+vmName+" cputime difference from two samples:" + cpuTime + " timediff:" + timediff +" cpuCount:"+cpuCount);
			// A zero time difference or a cpuCount of 0 makes the float division yield Infinity or
			// NaN instead of throwing.
			percentbase = (cpuTime * 100) / timediff;
			cpuUsage = percentbase / cpuCount;
			//cpu usage calculate = (difference of (cpu time) *100) / (difference of (timestamp)*number of CPUs)
			AMLog.info("KVMUtil: getVMCPUUsage for VM "+vmName+" percentbase:" + percentbase +" cpuCount:"+cpuCount);
			AMLog.info("KVMUtil: getVMCPUUsage for VM "+vmName+" cpuUsage:" + cpuUsage);
		}
		return cpuUsage;
	}
	
	/**
	 * Parses the virsh memstat for vm. Based on the VM status running or not it creates memory details
	 * Returns memory details as formatted string
	 * @param cmdOutput
	 * @return
	 */
	public String parseVMsMemData(Hashtable cmdOutput) {
		StringBuffer vmMemoryDetails = new StringBuffer();
		Enumeration e = cmdOutput.keys();
		Iterator it;
		while (e.hasMoreElements()) {
			 String cmd = (String) e.nextElement();
			// A fresh copy is made per command, and a matched name is removed, so each stat is
			// reported at most once per command and the first matching line wins.
			List<String> vmMemoryStats = new ArrayList<String>();
			vmMemoryStats.addAll(KVMUtil.vmMemStats);
			try {
				Vector cmdOutputVector = (Vector) cmdOutput.get(cmd);
				// The output of this command is skipped entirely, and only the other memstat
				// commands are parsed.
				if(cmd.contains("virsh dommemstat --period 10 --live")) {
					continue; // no need to process the cmd
				}
				if (cmdOutputVector.size() <= 0) {
					continue;
				}
				it = cmdOutputVector.iterator();
				while (it.hasNext()) {
					String output = ((String) it.next()).trim();
					for (int i = 0; i < vmMemoryStats.size(); i++) {
						String attr = vmMemoryStats.get(i);
						if (output.startsWith(attr)) {
							// The value starts one character after the name and is passed through
							// without unit conversion, so "actual 2097152" becomes
							// "actual=2097152".
							String val = output.substring(attr.length()+1, output.length()).trim();
							vmMemoryDetails.append(attr+"="+val+"\n");
							vmMemoryStats.remove(i);
							break;
						}
					}
				}
			} catch (Exception ex) {
				AMLog.debug("KVMUtil : Error occurred in parseVMsMemData for VM " +vmName+" while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return vmMemoryDetails.toString();
	}
	
	/**
	 * Processes the output of virsh domblklist command and creates map for disks available in the
	 * VM
	 * @param cmdOutput
	 * @return
	 */
	public Map<String, Map> getListOfDisks(Hashtable<String, Vector> cmdOutput) {
		// Builds a map keyed by disk target, with Target and Source entries; the source path is
		// later matched against commands in getVMDiskMetrics.
		Map<String, Map> vmDiskDetails = new HashMap();
		Vector cmdOutputVector;
		for (Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
			String cmd = entry.getKey();
			cmdOutputVector = entry.getValue();
			String output = "", diskName = "", diskSourcePath = "";
			for (int i = 0; i < cmdOutputVector.size(); i++) {
				Map detMap = new HashMap();
				output = (String) cmdOutputVector.get(i);
				output = output.trim();
				String[] details = output.split("\\s+");
				if (details.length == 4) { // ignoring unncessary details if new
											// line encountered
					diskName = details[2];
					// With four fields the third is the target and the fourth the source, so "file
					// disk vda /images/a.qcow2" stores vda with that path.
					diskSourcePath = details[3];
					detMap.put("Target", diskName);
					detMap.put("Source", diskSourcePath);
					vmDiskDetails.put(diskName, detMap);
				} else {
					AMLog.info("KVMUtil: getListOfDisks: unexpected output while executing cmd " + cmd + " , output:" + output + " outputVector:" + cmdOutputVector);
				}
			}
		}
		return vmDiskDetails;
	}
	
	/**
	 * Processes the virt-df, domblkstat, domblkinfo command outputs for each disk within the VM
	 * and stores details in disk Map
	 * @param vmDiskDetails
	 * @param cmdOutput
	 * @param sourceDiskMap
	 */
	public void getVMDiskMetrics(Map<String, Map> vmDiskDetails, Hashtable cmdOutput, Map<String, String> sourceDiskMap) {
		//virt-df: This shows the details for disks attached to VM. The details will be disk name, capacity, used and free of disk used in VM
		//domblkstat: This shows disk stats details for VM 
		//domblkinfo: This shows the information about the given block device of VM. 
		Enumeration e = cmdOutput.keys();
		Map detMap = null;
		Vector cmdOutputVector;
		String cmd = "", output = "", blkName = "";
		String[] diskDetails;
		float blockCapacity = 0, blockUsedSpace = 0, blockFreeSpace = 0;
		float diskCapacity = 0, diskUsed = 0, diskAvailable = 0;
		String capacity = "", used = "", free = "", capacityStr = "";
		String usedStr = "";
		while (e.hasMoreElements()) {
			cmd = (String) e.nextElement();
			detMap = null;
			cmdOutputVector = (Vector) cmdOutput.get(cmd);
			// For virt-df, the disk is found by the source path that sits directly before ";echo
			// KVM_", so a path that is only a prefix of another path does not match.
			if (cmd.contains("virt-df")) {
				try {
					diskCapacity = 0;
					diskUsed = 0;
					diskAvailable = 0;
					capacity = "";
					used = "";
					free = "";
					int sourcePathIndex = 0;
					for(Map.Entry<String, String> entry: sourceDiskMap.entrySet()) {
						String path = entry.getKey();
						sourcePathIndex = cmd.indexOf(path);
						if(sourcePathIndex != -1) {
							if(cmd.substring(sourcePathIndex + path.length()).startsWith(";echo KVM_")) {
								detMap = vmDiskDetails.get(entry.getValue());
								break;
							}
						}
					}
					// Index 0 is the header; each five-field row adds its size, used and available
					// columns, read as KiB and converted to GB, so 1048576 adds 1.0.
					for (int i = 1; i < cmdOutputVector.size(); i++) {
						output = (String) cmdOutputVector.get(i);
						diskDetails = output.split("\\s+");
						if(diskDetails.length == 5) {
							capacity = diskDetails[1]; used = diskDetails[2]; free = diskDetails[3];
							diskCapacity += calculateValueInGB(Float.parseFloat(capacity), "KiB");
							diskUsed += calculateValueInGB(Float.parseFloat(used), "KiB");
							diskAvailable += calculateValueInGB(Float.parseFloat(free), "KiB");
						}
						else
							AMLog.debug("KVMUtil: getVMDiskMetrics: unexpected output while executing cmd "+cmd+" , output:"+output+" outputVector:"+cmdOutputVector);
					}
					// If no source path matched, detMap is null, and this put throws; the error is
					// logged and no virt-df values are stored for that command.
					detMap.put("Capacity",diskCapacity); detMap.put("Used",diskUsed); detMap.put("Free",diskAvailable);
				}
				catch (Exception ex) {
					AMLog.debug("KVMUtil : Error occurred in getVMDiskMetrics for VM " + vmName + " while parsing command: " + cmd + " in data: " + cmdOutput + ". Error Message : " + ex.getMessage());
				}
			}
			// For domblkstat, a "Device:" line selects the disk map by target name, and the later
			// lines fill it with counter strings; a counter before any Device line throws and
			// stops this command.
			if(cmd.contains("domblkstat")) {
			try {
				Iterator it = cmdOutputVector.iterator();
				while(it.hasNext()) {
					output = ((String)it.next()).trim();
					if(output.equals(""))
						continue;
					int startInd = output.indexOf(":"), endInd = 0;
					if(output.contains("error:") || startInd == -1) {
						AMLog.info("KVMUtil: getVMDiskMetrics: VMname "+vmName+" cmd:"+cmd+" unexpected output:"+output);
					} else {
						startInd++;
						endInd = output.length();
						if(output.startsWith("Device:")) {
							blkName = output.substring(startInd, endInd).trim();
							detMap = vmDiskDetails.get(blkName);
						}
						if(output.contains("bytes read:")) {
							detMap.put("RecBytes", output.substring(startInd, endInd).trim()); 
						}
						if(output.contains("bytes written:")) {
							detMap.put("TransBytes", output.substring(startInd, endInd).trim()); 
						}
						if(output.contains("read operations:")) {
							detMap.put("ReadOpCount", output.substring(startInd, endInd).trim()); 
						}
						if(output.contains("write operations:")) {
							detMap.put("WriteOpCount", output.substring(startInd, endInd).trim()); 
						}
						if(output.contains("reads (ns):")) {
							detMap.put("ReadOpTime", output.substring(startInd, endInd).trim()); 
						}
						if(output.contains("writes (ns):")) {
							detMap.put("WriteOpTime", output.substring(startInd, endInd).trim()); 
						}
					}
				}
			} catch (Exception ex) {
				AMLog.debug("KVMUtil : Error occurred in getVMDiskMetrics for VM " +vmName+" while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + ex.getMessage());
				}
			}
			// For domblkinfo, the disk is matched by source path as for virt-df; Capacity and
			// Allocation are in bytes, so 10737418240 becomes 10.0.
			if(cmd.contains("domblkinfo")) {
				try {
					int sourcePathIndex = 0;
					for(Map.Entry<String, String> entry: sourceDiskMap.entrySet()) {
						String path = entry.getKey();
						sourcePathIndex = cmd.indexOf(path);
						if(sourcePathIndex != -1) {
							if(cmd.substring(sourcePathIndex + path.length()).startsWith(";echo KVM_")) {
								detMap = vmDiskDetails.get(entry.getValue());
								blockCapacity = 0; blockUsedSpace = 0; blockFreeSpace = 0;
								Iterator it = cmdOutputVector.iterator();
								while(it.hasNext()) {
									output = ((String)it.next()).trim();
									if(output.equals(""))
										continue;
									int startInd = output.indexOf(":"), endInd = 0;
									if(output.contains("error:") || startInd == -1) {
										AMLog.debug("KVMUtil: getVMDiskMetrics: VMname "+vmName+" cmd:"+cmd+" unexpected output:"+output);
									} else {
										startInd++;
										endInd = output.length();
										if(output.contains("Capacity")) { 
											capacityStr = output.substring(startInd, endInd).trim();
											blockCapacity = calculateValueInGB(Float.parseFloat(capacityStr),"B");
										}
										if(output.contains("Allocation")) { 
											usedStr = output.substring(startInd, endInd).trim();
											blockUsedSpace = calculateValueInGB(Float.parseFloat(usedStr),"B");
										}
									}
								}
								// used size is capped at the total size
								blockUsedSpace = blockUsedSpace > blockCapacity ? blockCapacity : blockUsedSpace;
								detMap.put("BlockCapacity", blockCapacity); detMap.put("BlockUsed", blockUsedSpace);
								// Free space cannot be negative because of the cap above; a
								// capacity of 10.0 with 4.0 used gives 6.0.
								blockFreeSpace = (blockCapacity - blockUsedSpace);
								detMap.put("BlockFree", blockFreeSpace);
								// Stops after the first source path that matches, so one command
								// updates only one disk.
								break;
							}
						}
					}					
				}
				catch (Exception exc) {
					AMLog.debug("KVMUtil : Error occurred in getVMDiskMetrics for VM " +vmName+" while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + exc.getMessage());
				}
			}
		}
	}
	
	/**
	 * Retruns the VM disk details as formatted string from the map passed
	 * @param vmDiskDetails
	 * @return
	 */
	public String getVMDiskDetilsForReturn(Map<String, Map> vmDiskDetails) { 
		// Prints one row per disk, with columns from getListOfDisks and getVMDiskMetrics; any
		// metric not gathered prints as "null".
		StringBuffer returnString = new StringBuffer();
	 returnString.append("<--table DiskDetails starts-->\n"); 
	 returnString.append("diskName\t|Source\t|Capacity\t|Used\t|Free\t|ReadOpCount\t|");
	 returnString.append("ReadOpTime\t|WriteOpCount\t|WriteOpTime\t|RecBytes\t|TransBytes\t|");
	 returnString.append("BlockCapacity\t|BlockUsed\t|BlockFree\n"); 
	 for(String name: vmDiskDetails.keySet()) {
		Map detMap = vmDiskDetails.get(name); 
		if (detMap != null) {
			returnString.append(detMap.get("Target") + "\t|" + detMap.get("Source") + "\t|" + detMap.get("Capacity") + "\t|");
			returnString.append(detMap.get("Used") + "\t|" + detMap.get("Free") + "\t|" + detMap.get("ReadOpCount") + "\t|" + detMap.get("ReadOpTime") + "\t|");
			returnString.append(detMap.get("WriteOpCount") + "\t|" + detMap.get("WriteOpTime") + "\t|" + detMap.get("RecBytes") + "\t|" + detMap.get("TransBytes") + "\t|");
			returnString.append(detMap.get("BlockCapacity") + "\t|" + detMap.get("BlockUsed") + "\t|" + detMap.get("BlockFree") + "\n") ; 
		}
	 }
	 returnString.append("<--table DiskDetails ends-->\n");
	return returnString.toString();
	}
	
	/**
	 * Prepares the interface details map based on the commands output passed
	 * @param cmdOutput
	 * @return map with inteface name as key and value as another Map containing details as values
	 */
	public Map<String, Map> getListOfInterfaces(Hashtable cmdOutput) {
		// Uses the same header-driven table parsing as parseHostNetworkData on the first command
		// only, keyed by the first column; the Interface, Type, Source, Model and MAC header
		// columns are read later for output.
		Map<String, Map> returnMap = new HashMap();
		Enumeration e = cmdOutput.keys();
		String cmd = "", output = "";
		int counter = 0;
		Map detMap = null;
		List<String> headerList;
		Iterator it;
		Vector cmdOutputVector;
		String[] details, header;
		if(e.hasMoreElements()) {
			cmd = (String)e.nextElement();
			try {
				cmdOutputVector = (Vector) cmdOutput.get(cmd);
				counter = 0;
				detMap = null;
				headerList = new ArrayList<String>();
				it = cmdOutputVector.iterator();
				while(it.hasNext()) {
					output = ((String)it.next()).trim();
					if(counter == 0) {
						header = output.split("\\s+");
						for(int i= 0;i<header.length;i++) {
							headerList.add(header[i]);
						}
						counter++;
						continue;
					}
					if(output.contains("-------------") || output.length()<=0)
						continue;
					details = output.split("\\s+");
					detMap = new HashMap();
					for(int i=0;i<details.length;i++) {
						if(i == 0) {
							returnMap.put(details[i], detMap);
						}
						detMap.put(headerList.get(i), details[i]);
					}
				}
				
			} catch (Exception ex) {
				AMLog.debug("KVMUtil : Error occurred in getListOfInterfaces for VM " +vmName+" while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + ex.getMessage());	
				ex.printStackTrace();
			}
		}
		
		return returnMap;
	}
	
	/**
	 * Process the virsh domifstat command for each interface and saves them as part of interfacedetails map
	 * @param vmInterfaceDetails
	 * @param cmdOutput
	 */
	public void getVMInterfaceMetrics(Map<String, Map> vmInterfaceDetails, Hashtable cmdOutput) {
		Enumeration e = cmdOutput.keys();
		String cmd, output;
		Map detMap;
		Iterator it;
		Vector cmdOutputVector;
		while(e.hasMoreElements()) {
			cmd = (String)e.nextElement();
			try {
				cmdOutputVector = (Vector) cmdOutput.get(cmd);
				if(cmd.contains("domifstat")) {
					// The interface name is the text between the VM UUID and ";echo KVM_", so the
					// command must name the VM by the UUID set in setVMDetails.
					int vmNameStartInd = cmd.indexOf(vmUUID),  echoEndCmdStartInd = cmd.indexOf(";echo KVM_");
					if(vmNameStartInd != -1 && echoEndCmdStartInd != -1) {
						String ifName = cmd.substring(vmNameStartInd + vmUUID.length(), echoEndCmdStartInd).trim();
						// The name must already be a key from getListOfInterfaces; otherwise the
						// puts below throw, and the error is caught for this command.
						detMap = vmInterfaceDetails.get(ifName);
						it = cmdOutputVector.iterator();
						while(it.hasNext()) {
							output = ((String)it.next()).trim(); 
							if(output.equals(""))
								continue;
							if(!output.contains("error:")) {
								int endInd = output.length();
								// Each counter is the text after its label up to the end of the
								// line, so "vnet0 rx_bytes 1234" stores "1234".
								if(output.contains("rx_bytes")) {
									detMap.put("rx_bytes", output.substring(output.indexOf("rx_bytes")+8, endInd).trim());
								}
								if(output.contains("rx_packets")) {
									detMap.put("rx_packets", output.substring(output.indexOf("rx_packets")+10, endInd).trim());
								}
								if(output.contains("tx_bytes")) {
									detMap.put("tx_bytes", output.substring(output.indexOf("tx_bytes")+8, endInd).trim());
								}
								if(output.contains("tx_packets")) {
									detMap.put("tx_packets", output.substring(output.indexOf("tx_packets")+10, endInd).trim());
								}
							}
							else
								AMLog.info("KVMUtil: getVMInterfaceMetrics: VMname "+vmName+" cmd:"+cmd+" unexpected output:" + output);
						}
					}
					else
						AMLog.debug("KVMUtil: getVMInterfaceMetrics: VMname "+vmName+" not found in cmd:"+cmd);
				}
			} catch (Exception ex) {
				AMLog.debug("KVMUtil : Error occurred in getVMInterfaceMetrics for VM " +vmName+" while parsing command: "+cmd+" in data: "+cmdOutput+". Error Message : " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Retrives the details from interfaceMap and builds the formatted string to be returned for VM
	 * @param vmInterfaceDetails
	 * @return
	 */
	public String getVMInterfaceDetilsForReturn(Map<String, Map> vmInterfaceDetails) {
		// The column names match the header words read by getListOfInterfaces, followed by the
		// four counters from getVMInterfaceMetrics.
		StringBuffer returnString = new StringBuffer(); 
		returnString.append("<--table NetworkIntf starts-->\n"); 
		returnString.append("InterfaceName\t|Type\t|InterfaceSource\t|Model\t|MAC\t|rx_bytes\t|rx_packets\t|");
		returnString.append("tx_bytes\t|tx_packets\n");
		
		for(String name: vmInterfaceDetails.keySet()) {
			Map detMap = vmInterfaceDetails.get(name);
			if (detMap != null) {
				returnString.append(detMap.get("Interface") + "\t|" + detMap.get("Type") + "\t|" + detMap.get("Source") + "\t|");
				returnString.append(detMap.get("Model") + "\t|" + detMap.get("MAC") + "\t|" + detMap.get("rx_bytes") + "\t|");
				returnString.append(detMap.get("rx_packets") + "\t|");
				returnString.append(detMap.get("tx_bytes") + "\t|" + detMap.get("tx_packets") + "\n");
			}
		}
		returnString.append("<--table NetworkIntf ends-->\n");
		return returnString.toString();
	}
	
	/**
	 * Parses the output of the start, reboot or shutdown commands executed on VMs
	 * @param cmdOutput
	 * @param action
	 * @param selectedVMMOsDetails
	 * @return Map
	 */
	public Map<String, Map<String, String>> parseActionCmdsOutput(Hashtable<String, Vector> cmdOutput, String action, Map<String, Map<String, String>> selectedVMMOsDetails) {
		Map<String, Map<String, String>> returnMap = new HashMap<>();
		// Start messages and audit id 164 are the defaults; Stop and Reboot, in any letter case,
		// replace them, and any other action keeps the start values.
		String successMsg = FormatUtil.getString("am.vm.startaction.success");
		String failureMsg = FormatUtil.getString("am.vm.action.alreadystarted");
		int auditOperationId = 164;
		if("Stop".equalsIgnoreCase(action)) {
			successMsg = FormatUtil.getString("am.vm.stopaction.success");
			failureMsg = FormatUtil.getString("am.vm.action.alreadystoped");
			auditOperationId = 165;
		}
		else if("Reboot".equalsIgnoreCase(action)) {
			successMsg = FormatUtil.getString("am.vm.restartaction.success");
			failureMsg = FormatUtil.getString("am.vm.action.alreadystoped");
			auditOperationId = 166;
		} 
		for(Map.Entry<String, Vector> entry: cmdOutput.entrySet()) {
			String cmd = entry.getKey();
			String vmname = getVMNameFromActionCmd(cmd);
			// This lookup is outside the try, so a VM name from the command that is missing from
			// selectedVMMOsDetails throws out of the whole method.
			String dispName = selectedVMMOsDetails.get(vmname).get("DISPLAYNAME");
			// Results are keyed as "DisplayName(vmname)", so two commands for the same VM share
			// one result map.
			vmname = dispName + "(" + vmname + ")";
			if(returnMap.get(vmname) == null) {
				returnMap.put(vmname, new HashMap<>());
			} 
			Vector cmdOutputVector = entry.getValue();
			try {
				String output = (String) cmdOutputVector.get(0);
				AMLog.info("KVMUtil: parseActionCmdsOutput: Action Result for VM:"+vmname+" is :"+cmdOutputVector);
				Map<String, String> resultDetails = returnMap.get(vmname);
				// The first output line decides the result: if it contains "error:", the result is
				// FAILED, and with more than two lines the second line becomes the message.
				if (output.contains("error:")) {
					resultDetails.put("Icon", "FAILED");
					if(cmdOutputVector.size()>2) {
						resultDetails.put("Message", (String) cmdOutputVector.get(1));
					} else {
						resultDetails.put("Message", failureMsg);
					}
				} else {
					String state = "";
					// The new state comes from words in the output: "shutdown" gives "shut off",
					// "started" or "rebooted" gives "running", and anything else leaves it empty.
					if (output.contains("shutdown")) {
						state = "shut off";
					} else if (output.contains("started") || output.contains("rebooted")) {
						state = "running";
					}
					resultDetails.put("Icon", "SUCCESS");
					resultDetails.put("Message", successMsg);
					resultDetails.put("vmState", state);
				}
				resultDetails.put("auditID", String.valueOf(auditOperationId));
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("KVMUtil: parseActionCmdsOutput: Error occurred while parsing action command output for vm:"+vmname+e.getMessage());
			}
		}
		return returnMap;
	}

	/**
	 * Returns the vm name from the command passed
	 * @param cmd
	 * @return
	 */
	public String getVMNameFromActionCmd(String cmd) {
		String vmName = "";
		// Without the ";echo KVM_" marker, or without a known keyword, an empty name is returned.
		int endInd = cmd.indexOf(";echo KVM_");
		if (endInd != -1) {
			// Each offset skips the keyword and one space, so "virsh reboot vm1;echo KVM_..."
			// gives "vm1"; the checks run in order, so a later match overrides an earlier one.
			if (cmd.contains("shutdown")) {
				vmName = cmd.substring(cmd.indexOf("shutdown") + 9, endInd).trim();
			}
			if (cmd.contains("start")) {
				vmName = cmd.substring(cmd.indexOf("start") + 6, endInd).trim();
			}
			if (cmd.contains("reboot")) {
				vmName = cmd.substring(cmd.indexOf("reboot") + 7, endInd).trim();
			}
		}
		return vmName;
	}

}
