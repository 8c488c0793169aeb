/*
 * Collects one run of metrics for a single Hyper-V virtual machine by running a remote script
 * through HyperVUtil and turning its JSON reply into newline-separated key=value text, with
 * tab-and-pipe tables for disks and network interfaces. callMain drives the run. On a script error
 * it maps the message to availability and health keys and returns early. Otherwise
 * getScalarAttributes writes identity, state, CPU and memory lines, and the disk and network
 * tables follow while the VM counts as available. The availablity field is shared state:
 * getVMDetails sets it to "1" for stopped states, and later steps read it to skip detail
 * collection. CheckAuthentication, reached through discover, tests WMI access to the host
 * separately.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class HyperVirtualMachineDataCollector implements CustomDCInf, DiscoveryInterface {

	WMIDataCollector wl = new WMIDataCollector();
    HyperVHostDataCollector hl = new HyperVHostDataCollector();
    /**
     * Both are filled from the resourcename and displayname properties at the start of callMain;
     * getVMDetails later replaces vmName with the ElementName the script reports, so localized
     * messages use the reported name.
     */
    String guid = "";
    String vmName = "";
    /**
     * "0" means the VM is treated as running; getVMDetails sets "1" when the enabled state is off,
     * paused, saved or unrecognised, which makes getScalarAttributes and callMain skip CPU,
     * memory, disk and network collection.
     */
    String availablity = "0";
    /**
     * Parsed from resourceid in callMain; used as the key for previous-sample lookups in the rate
     * calculations and in log messages.
     */
    int resid;
    int typeid;
    HyperVUtil util = new HyperVUtil();

    /**
     * Passed as the first script argument, ahead of version, guid, VM name and the Kerberos flag.
     */
    private static final String GETALLDATA = "0";

    public static void main(String[] args) {
    	Properties props = new Properties();
    	props.setProperty("HostName", args[0]);
    	props.setProperty("UserName", args[1]);
    	props.setProperty("Password", args[2]);
    	props.setProperty("resourceid", "10000051");
	}

    @Override
	public String callMain(Properties props) {
    	
    	// The start time is stored back into props so getHyperVMemoryDetails can use the same
    	// timestamp when turning raw counters into per-second rates.
    	long dcStartTime = System.currentTimeMillis();
    	props.setProperty("dcStartTime" , dcStartTime+"");
        StringBuffer toReturn = new StringBuffer();
        String fileName = "HyperVVMDC.vbs";
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        String version = props.getProperty("Version","");
        String resID = props.getProperty("resourceid");
        // Integer.parseInt throws if resourceid is missing or not numeric, and nothing here
        // catches it, so the whole call fails.
        resid = Integer.parseInt(resID);
        String isKerberos = props.getProperty("Kerberos", "false");
        guid = props.getProperty("resourcename");
        vmName = props.getProperty("displayname");

        // The script reads these arguments by position, so their order must not change: mode,
        // version, GUID, display name, Kerberos flag.
        Vector args = new Vector();
        args.add(GETALLDATA);
        args.add(version);
        args.add(guid);
        args.add(vmName);
        args.add(isKerberos);
        // The response time covers only the script round trip, not the parsing below, and is
        // emitted as script_responsetime.
        long initTime = System.currentTimeMillis();
        JsonObject output = util.getHyperVScirptOutput(Hostname, Username, Password, args, fileName, resID);
        long respTime = System.currentTimeMillis() - initTime;
        //Returning in case of any error
        if(output.has("ErrorMsg")){
            String errorMsg = output.getAsJsonPrimitive("ErrorMsg").getAsString();
            String availmess = "";
            String availability = "0";
            if(errorMsg.indexOf("The RPC server is unavailable") != -1) {
            	availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
            	availability = "1";
            }else if(errorMsg.indexOf("Access is denied") != -1) {
            	availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
            }else {
            	availmess = errorMsg;
            }
            toReturn.append("script_availability="+availability+"\n");
            toReturn.append("script_message="+availmess+"\n");
            toReturn.append("script_code=error"+"\n");
            toReturn.append("custom_dc_error_message="+availmess+"\n");
            toReturn.append("custom_dc_error_code=error"+"\n");
            // Health keys are added unless the message contains the script-timeout text. The two
            // known errors use localized text instead, so this check can only match a raw error
            // message.
            if(!availmess.contains("Script execution time was exceeded")) {
	            toReturn.append("script_health=1").append("\n");
	            toReturn.append("script_health_message=").append(availmess).append("\n");
            }
            return toReturn.toString();
        }
        // The script may wrap its data in a HyperVVMInventory object; when it does, the rest of
        // the parsing works on that inner object.
        if (output.has("HyperVVMInventory")) {
			output = output.getAsJsonObject("HyperVVMInventory");
		}
        //Availability check
        
        toReturn.append("script_responsetime="+respTime+"\n");
        // This must run before the availability check below, because getVMDetails, reached from
        // here, is what may set availablity to "1".
        getScalarAttributes(props, output, toReturn);
        if(availablity.equals("0")) {
            // The disk table is not collected for version "2008"; the network table is collected
            // for every version.
            if(!version.equals("2008")) {
                try{
                    StringBuffer diskDetails = getHyperVVMDiskDetails(output);
                    toReturn.append(diskDetails);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            try{
                StringBuffer networkDetails = getHyperVVMNetworkDetails(output);
                toReturn.append(networkDetails);
            }catch(Exception e){
                e.printStackTrace();
            }
            toReturn.append("");
        }
    	return toReturn.toString();
	}
    
    /**
     * If ScalarData is absent or empty, nothing is appended, not even script_availability, and
     * availablity keeps its value. Each section runs in its own try so that one failure does not
     * drop the others.
     */
    private void getScalarAttributes(Properties props, JsonObject scriptOut, StringBuffer hyperVVMData) {
    	  HashMap<String, String> scalarAttrMap = util.getJsonObject(scriptOut, "ScalarData");
    	  if(scalarAttrMap == null || scalarAttrMap.isEmpty()) {
    		  return;
    	  }
          try{
              StringBuffer VMDetails = getVMDetails(props, scalarAttrMap);
              hyperVVMData.append(VMDetails+"\n");
              hyperVVMData.append("script_availability="+availablity+"\n");
          }catch(Exception e){
              e.printStackTrace();
          }
          // After the state lines are written, a VM that is not running gets no processor, CPU or
          // memory lines.
          if(!"0".equals(availablity))return;
          try{
              getHyperVVMDetails(scalarAttrMap, hyperVVMData);
          }catch(Exception e){
              e.printStackTrace();
          }
          try{
              String CpuDetails = getVMCPUData(scalarAttrMap);
              hyperVVMData.append(CpuDetails+"\n");
          }catch(Exception e){
              e.printStackTrace();
          }
          try{
              // The map holds the "toappend" text only when getHyperVMemoryDetails finished its
              // main block without an exception.
              HashMap MemoryDetails = getHyperVMemoryDetails(props, scalarAttrMap);
              String Memory = (String)MemoryDetails.get("toappend");
              hyperVVMData.append(Memory+"\n");
          }catch(Exception e){
              e.printStackTrace();
          }
    }
    
    /**
     * Every counter defaults to 0.0 and every text value to "-", so keys missing from the script
     * output still produce lines. The assembled text is returned under the single key "toappend".
     */
    public HashMap getHyperVMemoryDetails(Properties props, HashMap<String, String> scriptOut){
        HashMap toReturn = new HashMap();
        StringBuffer MemoryDetails = new StringBuffer();
        try{
            double Value1GGPApages = 0.0;
            double Value2MGPApages = 0.0;
            double Value4KGPApages = 0.0;
            double DepositedPages = 0.0;
            double VirtualTLBPages = 0.0;
            double GPASpaceModificationsPersec_rw = 0.0;
			double VirtualTLBFlushEntiresPersec_rw = 0.0;
			// MaxMemory stays -1 when the block count or size cannot be parsed, which tells that
			// case apart from a real zero.
			double MaxMemory = -1;
			// dcStartTime is set by callMain; without it parseLong throws, the outer catch runs,
			// and an empty map is returned.
			long DataCollectionTime = Long.parseLong(props.getProperty("dcStartTime"));
            String AddressSpaces = "-";
            String GPAPages = "-";
            String PhysicalPagesAllocated = "-";
            String PreferredNUMANodeIndex = "-";
            String RemotePhysicalPages = "-";
            String RecommendedVirtualTLBSize = "-";
            try{
                double numberOfBlocks = Double.parseDouble(scriptOut.getOrDefault("NumberOfBlocks", "0.0"));//Blocks
                double BlockSize = Double.parseDouble(scriptOut.getOrDefault("BlockSize", "0.0"));//Bytes
                // Blocks times block size gives bytes, and two divisions by 1024 give MiB; for
                // example 4096 blocks of 1048576 bytes give 4096.0.
                MaxMemory = ((numberOfBlocks*BlockSize)/1024)/1024;
            }catch(Exception e){
                e.printStackTrace();
            }
			String MaxMemoryallocated = "MaxMemory=" + MaxMemory + "\n";
			MemoryDetails.append(MaxMemoryallocated);
            // One try covers all these parses, so a bad value stops the fields after it, and those
            // keep their defaults.
            try{
                if (scriptOut.get("Value1GGPApages") != null) {
                    Value1GGPApages = Double.parseDouble(scriptOut.get("Value1GGPApages"));
                }
                if (scriptOut.get("Value2MGPApages") != null) {
                    Value2MGPApages = Double.parseDouble(scriptOut.get("Value2MGPApages"));
                }
                if (scriptOut.get("Value4KGPApages") != null) {
                    Value4KGPApages = Double.parseDouble(scriptOut.get("Value4KGPApages"));
                }                
                if (scriptOut.get("DepositedPages") != null) {
                    DepositedPages = Double.parseDouble(scriptOut.get("DepositedPages"));
                }
                if (scriptOut.get("AddressSpaces") != null) {
                    AddressSpaces = scriptOut.get("AddressSpaces");
                }
                if (scriptOut.get("GPAPages") != null) {
                    GPAPages = scriptOut.get("GPAPages");
                }
                if (scriptOut.get("RecommendedVirtualTLBSize") != null) {
                    RecommendedVirtualTLBSize = scriptOut.get("RecommendedVirtualTLBSize");
                }
                if (scriptOut.get("VirtualTLBPages") != null) {
                    VirtualTLBPages = Double.parseDouble(scriptOut.get("VirtualTLBPages"));
                }
                
                if (scriptOut.get("GPASpaceModificationsPersec") != null) {
					GPASpaceModificationsPersec_rw = Double.parseDouble(scriptOut.get("GPASpaceModificationsPersec"));
				}

				if (scriptOut.get("VirtualTLBFlushEntiresPersec") != null) {
					VirtualTLBFlushEntiresPersec_rw = Double.parseDouble(scriptOut.get("VirtualTLBFlushEntiresPersec"));
				}
            }catch(Exception e){
                e.printStackTrace();
            }
            double Memused = 0.0;
            // Only the sum of 4K and deposited pages is divided by 256. For example 1 one-GB page,
            // 10 two-MB pages and 512 4K pages with no deposited pages give 1024+20+2 = 1046,
            // printed as 1046.0 because the rounded long is stored in a double.
            Memused = Math.round((Value1GGPApages*1024)+(Value2MGPApages*2)+(Value4KGPApages+DepositedPages)/256);
            String MemoryUsed = "MemoryUsed="+Memused+"\n";
            MemoryDetails.append(MemoryUsed);
            MemoryDetails.append("DepositedPages="+DepositedPages+"\n");
            MemoryDetails.append("AddressSpaces="+AddressSpaces+"\n");
            MemoryDetails.append("GPAPages="+GPAPages+"\n");
            MemoryDetails.append("RecommendedVirtualTLBSize="+RecommendedVirtualTLBSize+"\n");
            MemoryDetails.append("VirtualTLBPages="+VirtualTLBPages+"\n");
           
			MemoryDetails.append("GPASpaceModificationsPersec_rw=" + GPASpaceModificationsPersec_rw + "\n");
			// The raw counter and the previous sample stored for this resource under the given id
			// go to calculatePerformattedValues, which derives the rate over the interval ending
			// at DataCollectionTime.
			Properties GPAProps = util.givePreviousValues(4227, "HyperVVirtualMachine", resid);
			double GPASpaceModificationsPersec = util.calculatePerformattedValues(GPAProps, (GPASpaceModificationsPersec_rw+""), DataCollectionTime);
			MemoryDetails.append("GPASpaceModificationsPersec=" + GPASpaceModificationsPersec + "\n");

			MemoryDetails.append("VirtualTLBFlushEntiresPersec_rw=" + VirtualTLBFlushEntiresPersec_rw + "\n");
			Properties MemProps = util.givePreviousValues(4228, "HyperVVirtualMachine", resid);
			double VirtualTLBFlushEntiresPersec = util.calculatePerformattedValues(MemProps, (VirtualTLBFlushEntiresPersec_rw+""), DataCollectionTime);
			// A negative computed rate is written as "-". The GPA rate above is written as
			// computed.
			if (VirtualTLBFlushEntiresPersec < 0) {
				MemoryDetails.append("VirtualTLBFlushEntiresPersec=-" + "\n");
			} else
				MemoryDetails.append("VirtualTLBFlushEntiresPersec=" + VirtualTLBFlushEntiresPersec + "\n");
            
            // These three keys are emitted only when the script supplies them, unlike the lines
            // above, which always appear.
            if(scriptOut.get("PhysicalPagesAllocated") != null){
                PhysicalPagesAllocated = scriptOut.get("PhysicalPagesAllocated");
                MemoryDetails.append("PhysicalPagesAllocated="+PhysicalPagesAllocated+"\n");
            }
            if(scriptOut.get("PreferredNUMANodeIndex") != null){
                PreferredNUMANodeIndex = scriptOut.get("PreferredNUMANodeIndex");
                MemoryDetails.append("PreferredNUMANodeIndex="+PreferredNUMANodeIndex+"\n");
            }
            if(scriptOut.get("RemotePhysicalPages") != null){
                RemotePhysicalPages = scriptOut.get("RemotePhysicalPages");
                MemoryDetails.append("RemotePhysicalPages="+RemotePhysicalPages+"\n");
            }

            String guestVisibleMem = scriptOut.getOrDefault("GuestVisiblePhysicalMemory", "0");
            long phyMemAlloc = Long.parseLong(scriptOut.getOrDefault("PhysicalMemory", "0"));
            long curPressure = Long.parseLong(scriptOut.getOrDefault("CurrentPressure", "0"));
            long avgPressure = Long.parseLong(scriptOut.getOrDefault("AveragePressure", "0"));
            // The division happens first in integer arithmetic, so 4050 with 75% pressure gives
            // 40*75 = 3000. A non-integer value throws here, and the outer catch then leaves the
            // result map empty.
            long demandMem = ((phyMemAlloc/100)*curPressure);
            long avgDemandMem = ((phyMemAlloc/100)*avgPressure);
            MemoryDetails.append("GuestVisiblePhysicalMemory="+guestVisibleMem+"\n");
            MemoryDetails.append("DemandMemory="+demandMem+"\n");
            MemoryDetails.append("AverageDemandMemory="+avgDemandMem+"\n");
            long guestAvailableMem = 0;
            // This parse has its own guard, so a bad GuestAvailableMemory only logs at debug;
            // MemoryAvailable is emitted only for a positive value.
            try {
            	guestAvailableMem = Long.parseLong(scriptOut.getOrDefault("GuestAvailableMemory", "0"));
			} catch (Exception e) {
				AMLog.debug("HyperVirtualMachineDataCollector :: getHyperVMemoryDetails() :: Exception while parsing GuestAvailableMemory: "+e.getMessage()+" for resource: "+resid+". Value received: '"+scriptOut.get("GuestAvailableMemory")+"'");
			}
            
            if(guestAvailableMem > 0) {
                MemoryDetails.append("MemoryAvailable="+guestAvailableMem+"\n");
            }
            
            toReturn.put("toappend", MemoryDetails.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /**
     * Appends the virtual processor count, or "0" when the script did not report it.
     */
    public void getHyperVVMDetails(HashMap<String,String> scriptOut, StringBuffer hyperVVMData){
    	hyperVVMData.append("NumofVPs="+scriptOut.getOrDefault("NumofVPs","0")+"\n");
    }
    
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }
    // Check the Authentication
    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String authentication = "passed";
        try {
            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");
            String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wl = new WMIDataCollector();
            Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
            // Retrying once if the RPC server is reported unavailable
            if(output.get("ErrorMsg") != null && ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")  != -1) {
            	Thread.sleep(1000L);
            	output = new Properties();
            	output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
            	AMLog.debug("HyperVirtualMachineDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);
            }
            if (output.get("ErrorMsg") != null) {
            	authentication = "failed";
            	 if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
            		 availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
            		 authresult.setProperty("availablity", "1");
            	 }else if(((String)output.get("ErrorMsg")).indexOf("Access is denied") != -1) {
             		availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
             		authresult.setProperty("availablity", "0");
             	 }else if(((String)output.get("ErrorMsg")).indexOf("Script execution time was exceeded") != -1) {
            		availmess = (String) output.get("ErrorMsg");
            		authresult.setProperty("availablity", "0");
                 }else {
             		availmess = (String)output.get("ErrorMsg");
             	 }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    /**
     * Passes the script's CPUUtilization value through unchanged as one line.
     */
    public String getVMCPUData(HashMap<String, String> scriptOut) {
        
        String CpuUtilization = "CPUUtilization="+scriptOut.get("CPUUtilization")+"\n";
        return CpuUtilization;
    }

    /**
     * Writes identity and state lines, and both HealthState and EnabledState are mapped through
     * returnHealthState. It has side effects: it overwrites vmName and may set availablity to "1".
     * A stopped VM gets empty boot and up times and returns before configuration, the OS mapping
     * and guest data fetching.
     */
    public StringBuffer getVMDetails(Properties props, HashMap<String, String> scriptOut) {
        StringBuffer VMDetails = new StringBuffer();
        String version = props.getProperty("Version");
        String vmresID = props.getProperty("resourceid");
        String VMDisplayName = scriptOut.getOrDefault("ElementName", vmName);
        vmName = VMDisplayName;
        String HealthState = util.returnHealthState(scriptOut.getOrDefault("HealthState",""));
        String EnabledState = util.returnHealthState(scriptOut.getOrDefault("EnabledState",""));
        //Availability check for EnabledState
        if(EnabledState.equalsIgnoreCase("Turned Off") || EnabledState.equalsIgnoreCase("Paused") || EnabledState.equalsIgnoreCase("Saved") || EnabledState.equalsIgnoreCase("Code not recognized")){
            availablity="1";
            VMDetails.append("script_message="+FormatUtil.getString("am.webclient.hyperv.enalestate.text", new String[]{vmName,EnabledState})+"\n");
        }
        String guidstr = scriptOut.get("GUID");
        VMDetails.append("Guid="+guidstr+"\n");
        VMDetails.append("VMName="+VMDisplayName+"\n");
        VMDetails.append("VMHealth="+HealthState+"\n");
        VMDetails.append("VMState="+EnabledState+"\n");
        VMDetails.append("VMVersion="+version+"\n");
        if(availablity.equals("1")){
            VMDetails.append("VMBootTime="+"\n");
            VMDetails.append("VMUpTime="+"\n");
            return VMDetails;
        }
        // Only non-empty configuration values are written. Properties enumeration order is not
        // defined, so the order of these lines can vary between runs.
        Properties configData = getConfigurationDetails(scriptOut);
        Enumeration configKeys = configData.keys();
        while(configKeys.hasMoreElements()){
            String key = (String)configKeys.nextElement();
            String value = configData.getProperty(key, "");
            if(!value.isEmpty()){
                VMDetails.append(key+"="+value+"\n");
            }
        }
        String osName = configData.getProperty("OSName","");
        String ipAddress = configData.getProperty("IPAddress","");
        // getProperty was given a default of "", so osName is never null and the mapping is
        // checked on every run that reaches here.
        if(osName != null){
            addinVMGuestOSMapper(vmresID, osName);
        }
        // Guest service, process, event log and disk data are fetched only when an IP is known and
        // the GuestConfig property exists. An exception in any step skips the remaining steps and
        // is logged at debug.
        boolean isGuestOSConfigured = (props.getProperty("GuestConfig") != null);
        if((!ipAddress.isEmpty()) && isGuestOSConfigured){
            try{
                VMDataFetcher hyperVVMDataFetcher = new VMDataFetcher(vmresID, guidstr);
                hyperVVMDataFetcher.fetchServiceData();
                hyperVVMDataFetcher.fetchProcessData();
                hyperVVMDataFetcher.fetchEventLogData();
                hyperVVMDataFetcher.fetchDiskDetails();
            }catch(Exception e){
            	AMLog.debug("[HyperVVMDataCollector] resourceID : "+resid+"\n"+e);
            }
        }
        return VMDetails;
    }

    /**
     * Derives boot time as now minus the reported uptime in milliseconds. For example 9,000,000 ms
     * gives 2 hours and 150-120 = 30 minutes, shown as "02 Hrs 30 Mins". An uptime of 0 leaves
     * boot time "-" and uptime empty.
     */
    private Properties getConfigurationDetails(HashMap<String, String> scriptOut) {
        Properties toRet = new Properties();
        String osName = scriptOut.getOrDefault("GuestOperatingSystem", "");
        long upTime = Long.parseLong(scriptOut.getOrDefault("UpTime","0"));
        String bootTimeStr = "-";
        String upTimeStr ="";
        if(upTime != 0){
            long bootTime = System.currentTimeMillis() - upTime;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            bootTimeStr = sdf.format(new Date(bootTime));
            upTimeStr = String.format("%02d Hrs %02d Mins",
							    TimeUnit.MILLISECONDS.toHours(upTime),
							    TimeUnit.MILLISECONDS.toMinutes(upTime) -
							    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(upTime))
							);

        }
        String ipAddress = scriptOut.getOrDefault("IPAddresses", "");
        String vmHostName = "";
        try {
            if(!ipAddress.isEmpty()){
                // A reverse lookup is attempted on the reported address. getCanonicalHostName
                // returns the address text when no name is found, so that case is cleared to an
                // empty host name.
                InetAddress addr = InetAddress.getByName(ipAddress);
                vmHostName = addr.getCanonicalHostName();
                if(vmHostName.equals(ipAddress)){
                    vmHostName = "";
                }
            }
        } catch (UnknownHostException ex) {
            AMLog.info("[HyperVVMDataCollector] resourceID : "+resid+" unable to get hostname");
        }
        String configurationDataRoot = scriptOut.getOrDefault("ConfigurationDataRoot", "");
        String configurationFile = scriptOut.getOrDefault("ConfigurationFile", "");
        String configurationFilePath = configurationDataRoot+"\\"+configurationFile;
        // The joined path is a lone backslash only when both parts are empty, and then no
        // configuration path is reported.
        if(!configurationFilePath.equals("\\")){
            toRet.setProperty("ConfigurationFilePath", configurationFilePath);
        }
        toRet.setProperty("OSName", osName);
        toRet.setProperty("IPAddress", ipAddress);
        toRet.setProperty("VMHostName", vmHostName);
        toRet.setProperty("VMBootTime", bootTimeStr);
        toRet.setProperty("VMUpTime", upTimeStr);
        return toRet;
    }

    /**
     * DBUtil.vmOSMapping caches the guest OS per resource id to avoid database writes. If the OS
     * is unchanged, nothing is written. If it changed, the row is updated. If the id is absent, a
     * row is inserted. The cache is updated only after the statement runs without an exception,
     * and the statement is closed in finally on every path, including the early returns.
     */
    private void addinVMGuestOSMapper(String resID, String osname) {
        PreparedStatement prepStmt = null;
        try{
            if(DBUtil.vmOSMapping.get(resID) != null){
                String storedOS = DBUtil.vmOSMapping.get(resID).toString();
                if(osname.equals(storedOS)){
                    return;
                }else{
                    String updateQuery = "update AM_VM_GUESTOSMAPPING set GUESTOS=? where RESID=?";
                    prepStmt = AMConnectionPool.getPreparedStatement(updateQuery);
                    prepStmt.setString(1, osname);
                    prepStmt.setInt(2, Integer.parseInt(resID));
                    AMConnectionPool.executeUpdateStmt(prepStmt);
                    DBUtil.vmOSMapping.put(resID,osname);
                    return;
                }
            }
            // The insert gives no column names, so it relies on the table's column order being
            // resource id, then guest OS.
            prepStmt = AMConnectionPool.getPreparedStatement("insert into AM_VM_GUESTOSMAPPING values (?,?)");
            prepStmt.setInt(1, Integer.parseInt(resID));
            prepStmt.setString(2, osname);
            AMConnectionPool.executeUpdateStmt(prepStmt);
            DBUtil.vmOSMapping.put(resID,osname);
        }catch(Exception ee){
            ee.printStackTrace();
        }finally{
            AMConnectionPool.closePreparedStatement(prepStmt);
        }
    }

    /**
     * The start and end markers and the header are always written, even when there are no rows or
     * the script reported an Error entry, so the table is present but empty.
     */
    private StringBuffer getHyperVVMDiskDetails(JsonObject scriptOut) {
        StringBuffer toReturn = new StringBuffer();

        HashMap rawDetail = null;
		try {
			rawDetail = util.getJsonArray(scriptOut, "VM Disk Details");
		} catch (Exception e) {
			e.printStackTrace();
		}
        toReturn.append("<--table VM Disk Details starts-->\n");
        toReturn.append("HardDiskName\t|ReadBytesPersec\t|ReadCount\t|WriteBytesPersec\t|WriteCount\t|DifferencingHardDisk\t|HardDiskSize\t|FileSize\t|FragmentationPercentage\n");
        if((rawDetail != null) && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            for (Object obj : rawDetail.values()) {
            	Properties dataProp = (Properties)obj;
            	String vhdxFileName = dataProp.getProperty("HardDiskName", "");
                String readBytesPerSec = dataProp.getProperty("ReadBytesPersec", "0");
                String readCount = dataProp.getProperty("ReadCount", "0");
                String writeBytesPerSec = dataProp.getProperty("WriteBytesPersec", "0");
                String writeCount = dataProp.getProperty("WriteCount", "0");
                String avhdxFileName = "";
                String parentPath = "";
                //Bytes to GB
                double bytesTogb = Math.pow(1024, 3);
                Double diskSize = null;
                Double fileSize = null;
                // For a differencing disk, the reported name becomes the parent file's name (for
                // example "base.vhdx" from "C:\VMs\base.vhdx"), and the disk's own name moves to
                // the DifferencingHardDisk column.
                if(dataProp.getProperty("ParentPath") != null){
                    avhdxFileName = vhdxFileName;
                    parentPath = dataProp.getProperty("ParentPath");
                    vhdxFileName = parentPath.substring(parentPath.lastIndexOf("\\")+1);
                }
                if(dataProp.getProperty("MaxInternalSize") != null){
                    // Sizes are converted from bytes to GB using 1024 cubed, so 10737418240 bytes
                    // gives 10.0. When the size is absent, the null Double is formatted by %s as
                    // "null".
                    diskSize = Double.parseDouble(dataProp.getProperty("MaxInternalSize"))/bytesTogb;
                }
                if(dataProp.getProperty("FileSize") != null){
                    fileSize = Double.parseDouble(dataProp.getProperty("FileSize"))/bytesTogb;
                }
                String fragmentedPercentage = dataProp.getProperty("FragmentationPercentage", "-");
                toReturn.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", vhdxFileName, readBytesPerSec, readCount, writeBytesPerSec, writeCount, avhdxFileName, diskSize, fileSize,fragmentedPercentage));
            }
        }
        toReturn.append("<--table VM Disk Details ends-->\n");
        return toReturn;
    }

    /**
     * Uses the same table format as the disk details. The script's per-second byte and packet
     * counters are written as text under the rate column names, and missing fields are left empty.
     */
    private StringBuffer getHyperVVMNetworkDetails(JsonObject scriptOut) {
        StringBuffer toReturn = new StringBuffer();
        HashMap rawDetail = null;
		try {
			rawDetail = util.getJsonArray(scriptOut, "Network Interface Utilization");
		} catch (Exception e) {
			e.printStackTrace();
		}
        toReturn.append("<--table Network Interface Utilization starts-->\n");
        toReturn.append("Name\t|NetworkDataReceiveRate\t|NetworkDataTransmitRate\t|NetworkPacketsReceived\t|NetworkPacketsTransmitted\n");
        if((rawDetail != null) && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            for (Object obj : rawDetail.values()) {
				Properties dataProp = (Properties)obj;
                toReturn.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\n",  dataProp.getProperty("Name", ""),
                        dataProp.getProperty("BytesReceivedPersec", ""), dataProp.getProperty("BytesSentPersec", ""), dataProp.getProperty("PacketsReceivedPersec", ""), dataProp.getProperty("PacketsSentPersec", "")));
            }
        }
        toReturn.append("<--table Network Interface Utilization ends-->\n");
        return toReturn;
    }

}
