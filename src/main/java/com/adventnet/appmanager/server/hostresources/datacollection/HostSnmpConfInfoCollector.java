/*
 * Collects a host's configuration over SNMP and returns it as a map from attribute key to a vector
 * of strings. getData first asks DiagnosticsUtil whether the agent answers and stores the returned
 * sysOID and sysDescr in fields. It then fills one shared map by calling getSystemInfo,
 * getCPUandPrinterInfo, getNetInterInfo and getMemInfo in that order, each opening its own
 * SnmpTarget from the same Properties. The order matters because getSystemInfo leaves a temporary
 * hardImpl entry that getCPUandPrinterInfo consumes and removes. Per-device rows are single
 * strings with fields joined by ^, and missing fields are written as the inherited hyphen value.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.cam.CAMSNMPUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class HostSnmpConfInfoCollector extends HostConfInfoGeneric {

    /**
     * Both fields are set by getData from the agent check and read by
     * getAPMSpecificMonitorTypeName. They stay null until a getData call finds the agent running.
     */
    private String sysOID;
    private String sysDescr;
    
	/**
	 * Returns null unless getData has already stored both values. Each value is cut after its
	 * first colon and trimmed, so "x: 1.2" becomes "1.2". With no colon, indexOf gives -1, the cut
	 * starts at 0 and the whole string is kept. Any exception from the lookup is printed and null
	 * is returned.
	 */
	public String getAPMSpecificMonitorTypeName() {
		String monitorTypeName = null;
		try{
			if(sysOID != null && sysDescr != null) {
				String parsedOID = sysOID.substring(sysOID.indexOf(":") + 1).trim();
				String parsedDesc = sysDescr.substring(sysDescr.indexOf(":") + 1).trim();
				monitorTypeName = HostSnmpDataCollector.getWindowsVersion(parsedOID, parsedDesc);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return monitorTypeName;
	}

    public HashMap<String,Vector<String>> getData(Properties h) {
        // The log receives a clone passed through EnterpriseUtil.temporaryProperties, so h itself
        // is not handed to that call.
        AMLog.serverOut("Host Properties in HostSnmpConfInfoCollector ===>"+EnterpriseUtil.temporaryProperties((Properties) h.clone()));
        //check if agent is running
        String host = h.getProperty("resourceName");
        // The result map carries isRunning as a string, and a missing or non-"true" value parses
        // to false. In that case the method returns null, so callers must handle a null map rather
        // than an empty one.
        HashMap snmpResultHashMap = DiagnosticsUtil.checkAgentRunningAndGetSystemValues(h); 
		if(!Boolean.parseBoolean((String)snmpResultHashMap.get("isRunning"))) {
			AMLog.serverOut("Server Configuration Info: Resource   "+host+"   SNMP Agent is not running.");
			return null;
		}
		// Stored on the instance for getAPMSpecificMonitorTypeName; a later call on the same
		// object overwrites them.
		sysOID = (String) snmpResultHashMap.get("sysOID");
		sysDescr = (String) snmpResultHashMap.get("sysDescr");
        HashMap<String,Vector<String>> snmpData = new HashMap<String,Vector<String>>();
        // getSystemInfo must run before getCPUandPrinterInfo, which reads and removes the hardImpl
        // entry it adds.
        getSystemInfo(h, snmpData);
        getCPUandPrinterInfo(h, snmpData);
        getNetInterInfo(h, snmpData);
        getMemInfo(h, snmpData);
        return snmpData;
    }

    /**
     * Reads description, name, location and contact, probes two vendor MIBs for a serial number,
     * and parses the description into hardware, OS name and version. Each value is put under its
     * key only when isValidStr accepts it, so an absent value leaves no key rather than a hyphen.
     */
    public void getSystemInfo(Properties h, HashMap data) {
        SnmpTarget target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(h);
        target.setObjectID(".1.3.6.1.2.1.1.1.0");  //sysDescr
        String desc = target.snmpGet();
        target.setObjectID(".1.3.6.1.2.1.1.5.0"); //sysName
        String hostName = target.snmpGet();
        target.setObjectID(".1.3.6.1.2.1.1.6.0"); //sysLocation
        String location = target.snmpGet();
        target.setObjectID(".1.3.6.1.2.1.1.4.0"); //sysContact
        String contact = target.snmpGet();
	// 0 = unknown, 1 = Dell, 2 = HP
	int manufacturer = 0;
	
	target.setObjectID(HardwareConstants.getDellHostMib()); 
        // A non-null answer to the first vendor probe selects code 1 and the second probe is
        // skipped. The second probe is tried only when the first answer is null.
        if((target.snmpGet() != null)) {   
                manufacturer = 1; 
	}else {
        	target.setObjectID(HardwareConstants.getHpHostMib()); 
        	if((target.snmpGet() != null)) {
                	manufacturer = 2; 
		}
        }

	AMLog.serverOut("HostSnmpConfInfoCollector : For hostName "+hostName+" , manufacturer::::" + manufacturer);	
	String serialNumber = null;

	// Code 0 skips the serial lookup; codes 1 and 2 each read the serial from their own vendor
	// OID.
	if (manufacturer != 0) {

		if(manufacturer == 1){
			target.setObjectID(".1.3.6.1.4.1.674.10892.1.300.10.1.11.1");
		}
		else if(manufacturer == 2){
			target.setObjectID(".1.3.6.1.4.1.232.2.2.2.6.0");
		}

		serialNumber = target.snmpGet();
		AMLog.serverOut("serialNumber::::" + serialNumber);

		if(isValidStr(serialNumber)) {
			Vector<String> v = new Vector<String>();
			v.add(serialNumber);
			// The serial goes under the superclass key sysAttrbs[8].
			data.put(sysAttrbs[8], v);
		}
	}
        
        // Hardware text runs from just after "Hardware:" to one character before the first hyphen,
        // so "Hardware: X86 Family 6 - Software: ..." gives "X86 Family 6". Without a hyphen, the
        // end becomes one before "Software:", and the extra -1 in substring drops one more
        // character.
        String hardImpl = "";
        if(isValidStr(desc)) {
            int index = desc.indexOf("Hardware:");
            if(index != -1) {
                index += "Hardware:".length();
                int endIndex = desc.indexOf("-",index);
                if(endIndex == -1)
                    endIndex = desc.indexOf("Software:") - 1;
                // If neither a hyphen nor "Software:" is present, no hardware text is taken.
                if(endIndex - 1 >= index)
                    hardImpl = desc.substring(index,endIndex-1).trim();
            }
        }

        String osName = "";
        String version = "";
        try {
            if(isValidStr(desc)) {
                int index = desc.indexOf("Software:");
                if(index != -1) {
                    // From here desc is cut to start at "Software:", so both indexOf calls below
                    // are relative to that cut.
                    desc = desc.substring(index).trim();
                    int lastIndex = desc.indexOf("Version");
                    if(lastIndex != -1) {
                        index = "Software:".length();
                        // Example: "Software: Foo Version 1.2 (Build 7)" yields osName "Foo".
                        // Because lastIndex++ includes the closing parenthesis, version becomes
                        // "1.2 (Build 7)". With no ")", the version runs to the end of the string.
                        osName = desc.substring(index,lastIndex).trim();
                        index = lastIndex + "Version".length();
                        lastIndex = desc.indexOf(")");
                        if(lastIndex < 0)
                            lastIndex = desc.length();
                        else
                            lastIndex++; 
                        version = desc.substring(index,lastIndex).trim();
                    }
                }
                else {
                    // A quoted description loses its first and last characters.
                    if(desc.startsWith("\"")) {
                        desc = desc.substring(1,desc.length()-1); 
                    }
                    index = desc.indexOf(" ");
                    if(index != -1) {
                        // Without "Software:", the first word is the OS name. The version is the
                        // first word of the rest after the host name is removed, so "Abc host1 2.6
                        // x" with hostName "host1" gives "Abc" and "2.6".
                        osName = desc.substring(0,index);
                        version = desc.substring(index + 1);
                        if(version != null && hostName != null)
                            version = version.replace(hostName,"");
                        version = version.trim(); 
                        index = version.indexOf(" ");
                        if(index != -1)
                            version = version.substring(0,index);
                    }
                }
            }
        }
        catch(Exception ex) {
            // A parse failure is printed and leaves osName and version as whatever was set before
            // the exception.
            ex.printStackTrace();
        }
		// Values parsed above are stored under keys inherited from the superclass, except
		// hardImpl, which getCPUandPrinterInfo later removes.
		Vector<String> v = null;
        if(isValidStr(hostName)) {
            v = new Vector<String>();
            v.add(hostName);
            data.put(sysAttrbs[0], v);
        }
        if(isValidStr(location)) {
            v = new Vector<String>();
            v.add(location);
            data.put(sysAttrbs[5], v);
        }
        if(isValidStr(contact)) {
            v = new Vector<String>();
            v.add(contact);
            data.put(sysAttrbs[6], v);
        } 
        if(isValidStr(hardImpl)) {
            v = new Vector<String>();
            v.add(hardImpl);
            data.put("hardImpl", v);
        }
        if(isValidStr(osName)) {
            v = new Vector<String>();
            v.add(osName);
            data.put(osAttrbs[0], v);
        }
        if(isValidStr(version)) {
            v = new Vector<String>();
            v.add(version);
            data.put(osAttrbs[1], v);
        }
    }    

    /**
     * Walks the device-type column once and sorts each row's index into a processor or printer
     * list by the value's prefix OID or trailing type name. It then reads description and status
     * for each index. An empty walk returns before anything is put, and any exception is printed,
     * leaving only the entries already stored.
     */
    public void getCPUandPrinterInfo(Properties h, HashMap<String,Vector<String>> data) {
        SnmpTarget target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(h);
        try {
            Vector<String> procInfos = new Vector<String>();

            Vector<String> prntInfos = new Vector<String>();

            ArrayList<String> cpuIndexlist = new ArrayList<String>();
            ArrayList<String> prnIndexlist = new ArrayList<String>();

            target.setObjectID(".1.3.6.1.2.1.25.3.2.1.2");
            SnmpVarBind s[][] = target.snmpGetAllVariableBindings();
            if(s == null || s.length == 0)
                return;
            for(int i=0; i < s.length; i++) {
                // Each binding prints as "oid: value", and the index is the last dot-separated
                // part of the oid. For example, "...25.3.2.1.2.3: ...hrDeviceProcessor" adds "3"
                // to the processor list.
                String value = s[i][0].toString();
                if(isValidStr(value)) {
                    int idx = value.indexOf(": ");
                    if(idx != -1) {
                        String oid = (value.substring(0,idx)).trim();
                        String val = (value.substring(idx+1)).trim();
                        if(val.startsWith(".1.3.6.1.2.1.25.3.1.3") || val.endsWith("hrDeviceProcessor")) {
                            idx = oid.lastIndexOf(".");
                            cpuIndexlist.add(oid.substring(idx+1));
                        }
                        else if(val.startsWith(".1.3.6.1.2.1.25.3.1.5") || val.endsWith("hrDevicePrinter")) {
                            idx = oid.lastIndexOf(".");
                            prnIndexlist.add(oid.substring(idx+1));
                        }
                    }
                }
            }

            String impl = "-";
            // The hardware text from getSystemInfo is shared by every CPU row and then removed, so
            // it is not returned as its own attribute. Without it, each row gets "-".
            Vector<String> v = data.get("hardImpl");
            if(v != null) {
                impl = v.get(0);
                data.remove("hardImpl");
            }
            String deviceDescOID =".1.3.6.1.2.1.25.3.2.1.3.";
            String deviceStatusOID = ".1.3.6.1.2.1.25.3.2.1.5.";
            //For CPU
            if(cpuIndexlist != null && cpuIndexlist.size() > 0) {
                StringBuffer b = new StringBuffer();
                for(int i=0; i < cpuIndexlist.size(); i++) {
                    String idx = cpuIndexlist.get(i);
                    target.setObjectID(deviceDescOID+idx);
                    String model = target.snmpGet();
                    target.setObjectID(deviceStatusOID+idx);
                    String status = target.snmpGet();
                    // getCPUStatus maps codes 1 to 5 to words, so "2" becomes "running". Any other
                    // text, including a null reply, comes back unchanged.
                    status = getCPUStatus(status);
                    String vendor = hyphen;
                    // A null model from the get leaves the vendor as a hyphen.
                    int index = model != null ? model.indexOf(": ") : -1;
                    // A model such as "VendorX: Model Y" is split at the first ": " into vendor
                    // "VendorX" and model "Model Y". Without that separator, the whole text stays
                    // the model.
                    if(index != -1) {
                        vendor = model.substring(0,index);
                        model = model.substring(index+1).trim();
                    }
                    // Each CPU row has seven ^-separated fields: the CPU name joined to its index
                    // by the inherited core separator, model, hardware, vendor, two fixed hyphens,
                    // and status.
                    b.append("CPU").append(HostAttrbOutputParser.cpuCoreSeparator).append(idx);
                    b.append("^");
                    if (isValidStr(model)) 
                        b.append(model);
                    else
                        b.append(hyphen);
                    b.append("^");
                    if (isValidStr(impl)) 
                        b.append(impl);
                    else
                        b.append(hyphen);
                    b.append("^");
                    if (isValidStr(vendor))
                        b.append(vendor);
                    else
                        b.append(hyphen);        
                    b.append("^");
                    b.append(hyphen);
                    b.append("^");
                    b.append(hyphen);
                    b.append("^");
                    if (isValidStr(status))
                        b.append(status);
                    else
                        b.append(hyphen);        
                    procInfos.add(b.toString());
                    // The buffer is cleared so the next index starts a fresh row.
                    b.delete(0, b.length());
                }
                data.put("PROC_INFO", procInfos);
            }
            //For Printer
            if(prnIndexlist != null && prnIndexlist.size() > 0) {
                StringBuffer b = new StringBuffer();
                // Printer status comes from a different table column keyed by the same device
                // index, so the status OID is replaced before the printer loop.
                deviceStatusOID = ".1.3.6.1.2.1.25.3.5.1.1.";
                for(int i=0; i < prnIndexlist.size(); i++) {
                    String idx = prnIndexlist.get(i);
                    target.setObjectID(deviceDescOID+idx); 
                    String prntName = target.snmpGet();
                    target.setObjectID(deviceStatusOID+idx);
                    String status = target.snmpGet();
                    status = getPrntStatus(status);
                    // Each printer row has six fields: name, three hyphens, status and a trailing
                    // hyphen.
                    if (isValidStr(prntName))
                        b.append(prntName);
                    else
                        b.append(hyphen);
                    b.append("^");
                    b.append(hyphen); 
                    b.append("^");
                    b.append(hyphen);
                    b.append("^");
                    b.append(hyphen);
                    b.append("^");
                    if (isValidStr(status)) 
                        b.append(status);
                    else
                        b.append(hyphen);
                    b.append("^");
                    b.append(hyphen);
                    prntInfos.add(b.toString());
                    b.delete(0, b.length());
                }
                data.put("PRINT_INFO", prntInfos);
            }
            cpuIndexlist = null;
            prnIndexlist = null;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one row per interface from three walks (interface index, address table, broadcast
     * table) plus individual gets per index. If any of the three walks returns nothing, the method
     * returns without storing NET_ADAP_INFO.
     */
    public void getNetInterInfo(Properties h, HashMap<String,Vector<String>> data) {
        SnmpTarget target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(h);
        try {
            Vector<String> netInfos = new Vector<String>();

            ArrayList<String> netIndexList = new ArrayList<String>();
            target.setObjectID(".1.3.6.1.2.1.2.2.1.1");
            SnmpVarBind s[][] = target.snmpGetAllVariableBindings();
            if(s == null || s.length == 0)
                return;
            for(int i=0; i < s.length; i++) {
                String value = s[i][0].toString();
                if(isValidStr(value)) {
                    int idx = value.indexOf(": ");
                    if(idx != -1) {
                        String val = (value.substring(idx+1)).trim();
                        // The value after ": " is the interface index used to build the per-column
                        // OIDs below.
                        netIndexList.add(val);
                    }
                }
            }

            if(netIndexList == null || netIndexList.size() == 0)
                return;

            String ifIpAddrOID =".1.3.6.1.2.1.4.20.1.2";
            target.setObjectID(ifIpAddrOID);
            s = target.snmpGetAllVariableBindings();
            if(s == null || s.length == 0)
                return;
            HashMap<String,String> ipAddr = new HashMap<String,String>();
            for(int i=0; i < s.length; i++) {
                String value = s[i][0].toString();
                if(isValidStr(value)) {
                    int idx = value.indexOf(": ");
                    if(idx != -1) {
                        // In the address table, the address is the OID suffix after the base and
                        // its dot, and the value is the interface index. For example,
                        // "<base>.<addr>: 2" maps "2" to "<addr>". An interface with several
                        // addresses keeps the last one walked.
                        String ip = value.substring(ifIpAddrOID.length()+1,idx).trim();
                        String ifIdx = value.substring(idx+1).trim();
                        ipAddr.put(ifIdx, ip);
                    }
                }
            }
            String ifBcastAddrOID =".1.3.6.1.2.1.4.20.1.4";
            target.setObjectID(ifBcastAddrOID);
            s = target.snmpGetAllVariableBindings();
            if(s == null || s.length == 0)
                return;
            HashMap<String,String> bcastAddr = new HashMap<String,String>();
            for(int i=0; i < s.length; i++) {
                String value = s[i][0].toString();
                if(isValidStr(value)) {
                    int idx = value.indexOf(": ");
                    if(idx != -1) {
                        // The broadcast base has the same length as the address base, so the same
                        // prefix length extracts the address. This map goes from address to
                        // broadcast value.
                        String ip = value.substring(ifIpAddrOID.length()+1,idx).trim();
                        String bcast = value.substring(idx+1).trim();
                        bcastAddr.put(ip, bcast);
                    }
                }
            }

            String ifNameOID = ".1.3.6.1.2.1.2.2.1.2.";
            String ifTypeOID = ".1.3.6.1.2.1.2.2.1.3.";
            String ifMtuOID = ".1.3.6.1.2.1.2.2.1.4.";
            String ifStatOID = ".1.3.6.1.2.1.2.2.1.7.";
            String ifPhysAddrOID = ".1.3.6.1.2.1.2.2.1.6.";
            StringBuffer buf = new StringBuffer();
            for(int i=0; i < netIndexList.size(); i++) {
                String idx = netIndexList.get(i);
                target.setObjectID(ifNameOID+idx); //ifDesc
                String ifName = target.snmpGet();
                target.setObjectID(ifTypeOID+idx); //ifType
                String ifType = target.snmpGet();
                target.setObjectID(ifPhysAddrOID+idx); //ifPhysAddress
                String ifPhys = target.snmpGet();
                target.setObjectID(ifMtuOID+idx); //ifMtu
                String ifMtu = target.snmpGet();
                target.setObjectID(ifStatOID+idx); //ifAdminStatus
                String ifStatus = target.snmpGet();
                ifStatus = getNetAdapStatus(ifStatus);
                String IPAddr = ipAddr.get(idx);
                // Broadcast is found by way of the interface's address. With no address,
                // bcastAddr.get(null) returns null, because no null key is ever stored.
                String bcast = bcastAddr.get(IPAddr);

                // Each row has eight fields: name, address, MTU, type, physical address, a fixed
                // hyphen, status and broadcast.
                if (isValidStr(ifName))
                    buf.append(ifName);
                else
                    buf.append(hyphen);
                buf.append("^");
                if (isValidStr(IPAddr))
                    buf.append(IPAddr);
                else
                    buf.append(hyphen);
                buf.append("^"); 
                if (isValidStr(ifMtu))
                    buf.append(ifMtu);
                else
                    buf.append(hyphen);
                buf.append("^");
                if (isValidStr(ifType))
                    buf.append(ifType);
                else
                    buf.append(hyphen);
                buf.append("^");
                if (isValidStr(ifPhys))
                    buf.append(ifPhys);
                else
                    buf.append(hyphen);
                buf.append("^");
                buf.append(hyphen);
                buf.append("^");
                // Appended without a check because getNetAdapStatus already substitutes a hyphen
                // for an invalid status.
                buf.append(ifStatus);
                buf.append("^");
                if (isValidStr(bcast))
                    buf.append(bcast);
                else
                    buf.append(hyphen);

                netInfos.add(buf.toString());
                buf.delete(0, buf.length());
            }
            netIndexList = null;
            data.put("NET_ADAP_INFO", netInfos);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

        /**
         * Standalone reachability test that builds its own target from host, port and community
         * rather than from Properties. It returns true only when both the description get and the
         * second get return non-null. The version is set to 1 only when the global setting is
         * "v2c"; otherwise the bean default is used.
         */
        public boolean checkIfAgentRunning(String host, int port, String commun) {
                SnmpTarget target = new SnmpTarget();
                target.setTargetHost(host);
                target.setTargetPort(port);
                target.setCommunity(commun);
                if(Constants.snmpVersion.equals("v2c"))
                    target.setSnmpVersion(1);
                target.setObjectID(".1.3.6.1.2.1.1.1.0");
                String result = target.snmpGet();
                if(result == null)
                    return false;
                target.setObjectID(".1.3.6.1.2.1.25.1.1.0");
                String result1 = target.snmpGet();
                if(result1 == null)
                    return false;
                return true;
        }

    /**
     * Non-numeric status is returned unchanged, and a numeric code outside 1 to 5 is returned as
     * its digits.
     */
    private String getCPUStatus(String status) {
        String statusDisp = status;
        try {
            int st = Integer.parseInt(status);
            if(st == 1)
                statusDisp = "unknown";
            else if(st == 2)
                statusDisp = "running";
            else if(st == 3)
                statusDisp = "warning";
            else if(st == 4)
                statusDisp = "testing";
            else if(st == 5)
                statusDisp = "down";
        }
        catch(Exception e) {
            // non-numeric status is shown as returned
        }
        return statusDisp;
    }

    /**
     * Codes 1 to 5 map to words, and a non-numeric reply such as "idle(3)" is cut before its
     * parenthesis to "idle". An input that isValidStr rejects gives a hyphen.
     */
    private String getPrntStatus(String status) {
        if(!isValidStr(status))
            return hyphen;
        String statusDisp = status;
        try {
            int st = Integer.parseInt(status);
            if(st == 1)
                statusDisp = "other";
            else if(st == 2)
                statusDisp = "unknown";
            else if(st == 3)
                statusDisp = "idle";
            else if(st == 4)
                statusDisp = "printing";
            else if(st == 5)
                statusDisp = "warmup";
        }
        catch(Exception ex) {
            int idx = statusDisp.indexOf("(");
            if(idx != -1)
                statusDisp = statusDisp.substring(0, idx).trim();
        }
        return statusDisp;
    }

    /**
     * Uses the same scheme as getPrntStatus with codes 1 to 3, so "1" gives "up" and "down(2)"
     * gives "down".
     */
    private String getNetAdapStatus(String status) {
        if(!isValidStr(status))
            return hyphen;
        String statusDisp = status;
        try {
            int st = Integer.parseInt(status);
            if(st == 1)
                statusDisp = "up";
            else if(st == 2)
                statusDisp = "down";
            else if(st == 3)
                statusDisp = "testing";
        }
        catch(Exception ex) {
            int idx = statusDisp.indexOf("(");
            if(idx != -1)
                statusDisp = statusDisp.substring(0, idx).trim();
        } 
        return statusDisp;
    }

    /**
     * Chooses the branch from resourceType: a value containing "windows" in any case reads the
     * storage table, and anything else reads scalar memory OIDs. A missing resourceType throws on
     * toLowerCase, and the catch leaves no memory keys.
     */
    public void getMemInfo(Properties h, HashMap<String,Vector<String>> data) {
        SnmpTarget target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(h);
        try {
            //for windows                 
            String type = h.getProperty("resourceType");
            type = type.toLowerCase();
            if(type.indexOf("windows") != -1) {
                String physMemIdx = "";
                String virtMemIdx = "";
                target.setObjectID(".1.3.6.1.2.1.25.2.3.1.2"); //hrStorageType
                SnmpVarBind s[][] = target.snmpGetAllVariableBindings();
                if(s == null || s.length == 0)
                    return;
                for(int i=0; i < s.length; i++) {
                    String value = s[i][0].toString();
                    if(isValidStr(value)) {
                        int idx = value.indexOf(": ");
                        if(idx != -1) {
                            String oid = (value.substring(0,idx)).trim();
                            String val = (value.substring(idx+1)).trim();
                            idx = oid.lastIndexOf(".");
                            // If several rows match, the last one walked wins. If none matches,
                            // the index stays empty and getStorageDetails_1 returns hyphens.
                            if(val.equalsIgnoreCase(".1.3.6.1.2.1.25.2.1.2") || val.endsWith("hrStorageRam"))
                                physMemIdx = oid.substring(idx+1);
                            else if(val.equalsIgnoreCase(".1.3.6.1.2.1.25.2.1.3") || val.endsWith("hrStorageVirtualMemory")) {
                                virtMemIdx = oid.substring(idx+1);
                            }
                        }
                    }
                }
                ArrayList<Vector<String>> al = getStorageDetails_1(physMemIdx, target);
                // memAttrbs 0 and 1 get the total and available physical values, and 2 and 3 the
                // virtual ones, each as a one-element vector.
                data.put(memAttrbs[0],al.get(0));
                data.put(memAttrbs[1],al.get(1));
                al = getStorageDetails_1(virtMemIdx, target); 
                data.put(memAttrbs[2],al.get(0));
                data.put(memAttrbs[3],al.get(1));
            }
            //for linux 
            else {
                // If getStorageDetails_2 caught an exception, it returns an empty list, al.get(0)
                // throws, and the catch below ends the method with no memory keys.
                ArrayList<Vector<String>> al = getStorageDetails_2(target);
                data.put(memAttrbs[0],al.get(0));
                data.put(memAttrbs[1],al.get(1));
                data.put(memAttrbs[2],al.get(2));
                data.put(memAttrbs[3],al.get(3));
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns two one-element vectors, total and available, for one storage index, each computed
     * as a count times the allocation unit divided by 1024. An empty index, a missing reply or a
     * sizes parse failure yields hyphens.
     */
    private ArrayList<Vector<String>> getStorageDetails_1(String index, SnmpTarget target) {
        String totMem = "";
        String avaiMem = "";
        String storageUnitOID =".1.3.6.1.2.1.25.2.3.1.4";
        String storageSizeOID =".1.3.6.1.2.1.25.2.3.1.5";
        String storageUsedOID =".1.3.6.1.2.1.25.2.3.1.6";
        if(isValidStr(index)){
            String oid = storageSizeOID+"."+index;
            target.setObjectID(oid); 
            totMem = target.snmpGet();
            oid = storageUsedOID+"."+index;
            target.setObjectID(oid); 
            String usedMem = target.snmpGet();
            oid = storageUnitOID+"."+index;
            target.setObjectID(oid); 
            String unit = target.snmpGet();
            // Only the leading token of the unit reply is kept so it can be parsed as an integer.
            int idx = unit != null ? unit.indexOf(" ") : -1;
            if(idx != -1)
                unit = unit.substring(0,idx).trim();
            if(isValidStr(totMem) && isValidStr(usedMem)){
                try {
                    long tot = Long.parseLong(totMem);
                    long used = Long.parseLong(usedMem);
                    // counters reported as negative 32-bit values are mapped back to their unsigned range
                    if(tot < 0)
                        tot =  Integer.MAX_VALUE - Math.abs(tot) + Integer.MAX_VALUE;
                    if(used < 0)
                        used =  Integer.MAX_VALUE - Math.abs(used) + Integer.MAX_VALUE;
                    int u =  Integer.parseInt(unit);
                    // Example: size 262144, used 131072 and unit 4096 give total 262144*4096/1024
                    // = 1048576 and available (262144-131072)*4096/1024 = 524288. If parsing the
                    // unit fails after the sizes parse, totMem keeps the raw size string and only
                    // the available value becomes a hyphen.
                    totMem = ""+((tot * u)/1024);
                    avaiMem =""+(((tot - used) * u)/1024);
                }
                catch(Exception ex){
                    avaiMem =""; 
                }
            }
        }
        if(!isValidStr(totMem))
            totMem = hyphen;
        if(!isValidStr(avaiMem))
            avaiMem = hyphen;

        Vector<String> v1 =  new Vector<String>();
        v1.add(totMem);
        Vector<String> v2 =  new Vector<String>();
        v2.add(avaiMem);
        ArrayList<Vector<String>> al = new ArrayList<Vector<String>>();
        al.add(v1);
        al.add(v2);
        return al;
    }

    /**
     * Returns four vectors: total, available including buffer and cache, swap total and swap
     * available. Each is read from a fixed OID with any text after the first space dropped. Any
     * exception, such as a non-numeric total, is printed and an empty list is returned, because
     * the vectors are only added at the end.
     */
    private ArrayList<Vector<String>> getStorageDetails_2(SnmpTarget target) { 
        ArrayList<Vector<String>> al = new ArrayList<Vector<String>>();   
        try {
            long l_totMem = 0l;
            long l_avaMem = 0l;
            long l_buffMem = 0l;
            long l_cacheMem = 0l;
            Vector<String> v1 =  new Vector<String>();
            Vector<String> v2 =  new Vector<String>();
            Vector<String> v3 = new Vector<String>();
            Vector<String> v4 = new Vector<String>();
            String oid =".1.3.6.1.4.1.2021.4.5.0"; 
            target.setObjectID(oid);
            String totMem = target.snmpGet();
            if(isValidStr(totMem)){
                int idx = totMem.indexOf(" ");
                if(idx != -1)
                    totMem = totMem.substring(0,idx).trim();
                l_totMem = Long.parseLong(totMem);
                // A missing total leaves v1 empty rather than holding a hyphen.
                v1.add(l_totMem+"");
            }
            oid =".1.3.6.1.4.1.2021.4.6.0";
            target.setObjectID(oid);
            String avaMem = target.snmpGet();
            if(isValidStr(avaMem)){
                int idx = avaMem.indexOf(" ");
                if(idx != -1)
                    avaMem = avaMem.substring(0,idx).trim();
                l_avaMem = Long.parseLong(avaMem);
            }
            oid =".1.3.6.1.4.1.2021.4.14.0";
            target.setObjectID(oid);
            String buffMem = target.snmpGet();
            if(isValidStr(buffMem)){
                int idx = buffMem.indexOf(" ");
                if(idx != -1)
                    buffMem = buffMem.substring(0,idx).trim();
                l_buffMem = Long.parseLong(buffMem);
            }
            oid =".1.3.6.1.4.1.2021.4.15.0";
            target.setObjectID(oid);
            String cacheMem = target.snmpGet();
            if(isValidStr(cacheMem)){
                int idx = cacheMem.indexOf(" ");
                if(idx != -1)
                    cacheMem = cacheMem.substring(0,idx).trim();
                l_cacheMem = Long.parseLong(cacheMem);
            }
            // Missing parts count as zero; for example, 1000 available, 200 buffer and 300 cache
            // report 1500.
            l_avaMem = l_avaMem + l_buffMem + l_cacheMem;
            v2.add(l_avaMem+"");
            oid =".1.3.6.1.4.1.2021.4.3.0";
            target.setObjectID(oid);
            String totSwapMem = target.snmpGet();
            if(isValidStr(totSwapMem)){
                int idx = totSwapMem.indexOf(" ");
                if(idx != -1)
                    totSwapMem = totSwapMem.substring(0,idx).trim();
                // Swap values are kept as text without numeric parsing.
                v3.add(totSwapMem);
            }
            else
                v3.add(hyphen);

            oid =".1.3.6.1.4.1.2021.4.4.0";
            target.setObjectID(oid);
            String avaSwapMem = target.snmpGet();
            if(isValidStr(avaSwapMem)){
                int idx = avaSwapMem.indexOf(" ");
                if(idx != -1)
                    avaSwapMem = avaSwapMem.substring(0,idx).trim();
                v4.add(avaSwapMem);
            }
            else
                v4.add(hyphen);
            al.add(v1);
            al.add(v2);
            al.add(v3);
            al.add(v4);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return al;
    }

    /**
     * Runs getData with sample properties and discards the result, so any output comes from the
     * logging calls.
     */
    public static void main(String a[])
    {
        Properties h = new Properties();
        h.setProperty("resourceName", "sample-host");
        h.setProperty("componentName", "Host");
        h.setProperty("SNMPCOMMUNITY", "public");
        h.setProperty("SNMPPORT", "161");
        HostSnmpConfInfoCollector s = new HostSnmpConfInfoCollector();
        s.getData(h);
    }
}
