/*
 * Polls one RHEV VM through the oVirt engine API and returns its data as newline-separated
 * key=value text, with network and disk rows framed by table start and end markers. callMain
 * connects using the monitor properties and finds the VM by display name. Only when the VM's
 * status is UP does it gather memory/CPU, network, disk and configuration lines through
 * RHEVServerConnection, record the guest OS, and, if guest configuration is present, run the
 * RHEVVMDataFetcher collections. discover and CheckAuthentication only test whether the engine
 * answers a system request, and report passed or failed.
 */
package com.calvodex.appmanager.vservers.rhev.datacollector;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.ovirt.engine.sdk4.Connection;
import org.ovirt.engine.sdk4.ConnectionBuilder;
import org.ovirt.engine.sdk4.services.DisksService;
import org.ovirt.engine.sdk4.services.SystemService;
import org.ovirt.engine.sdk4.services.VmsService;
import org.ovirt.engine.sdk4.types.Vm;

public class RHEVVMDataCollector implements CustomDCInf,DiscoveryInterface
{
	/**
	 * Codes written to script_availability: 0 for up and 1 for down, so callMain starts every poll
	 * as down until the VM's status proves otherwise.
	 */
	public int availability_up = 0,//setting the value of availability_up to 0
	availability_down=1;
	//setting the value of availability_down to 1
	@Override
	public String callMain(Properties props)
	{
		StringBuilder toReturn = new StringBuilder();
		String vmName = props.getProperty("displayname");
		String vmResourceName=props.getProperty("resourcename");
		// A missing or non-numeric resourceid throws here, before the try block, so the exception
		// leaves callMain instead of producing the error output below.
		long vmResourceid = Long.valueOf(props.getProperty("resourceid"));
		int availability = availability_down;//setting the value of availability to availability_down
		String guestConfig =  props.getProperty("GuestConfig");
		try {
			RHEVServerConnection sc = new RHEVServerConnection();
			SystemService services = null;
			String hostname = props.getProperty("HostName");
			Integer port = Integer.parseInt(props.getProperty("Port"));
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			Integer timeout = Integer.parseInt(props.getProperty("timeout"));
			String url = "https://"+hostname+":"+port+"/ovirt-engine/api";
			// The property is in seconds and the builder takes milliseconds, so a timeout of 30
			// becomes 30000.
			timeout = timeout*1000;
			ConnectionBuilder someBuilder = ConnectionBuilder.connection()
					.url(url)
					.user(username)
					.password(password)
					.timeout(timeout);
			try(Connection conn = someBuilder.build())
			{
				services = conn.systemService();// Gets the reference of the System Service, The entry point to receive the top Services.
				// Fetching the system object forces a round trip, so bad credentials or an
				// unreachable engine fail here, before any VM lookup.
				services.get().send();
				VmsService vmServiceList = services.vmsService();
				DisksService diskService=services.disksService();//To Get the Disk Service
				//getting the VM from the VM list through the vm name
				Vm currentVM=vmServiceList.list().search(vmName).send().vms().get(0);
				//to get the status of the VM
				String status = currentVM.status().toString();
				// Any status whose text is not exactly UP leaves availability at down.
				if("UP".equals(status))
				{
					availability = availability_up;
				}

				if(availability == availability_up)
				{
					toReturn.append("script_availability="+availability+"\n");

					// Helper strings are appended unchanged with no separator added here, so each
					// must already end in its own newline.
					ArrayList<String> memProps=sc.getVMMemCPUDetails(vmServiceList,currentVM);
					for(String memCPUListString:memProps)
					  {
						  toReturn.append(memCPUListString);
					 }

					  toReturn.append("<--table NetworkDetails starts-->\n");
					  ArrayList<String> networkDetails=sc.getVMNetworkDetails(vmServiceList,currentVM);
					 for(String networkListString:networkDetails)
					  {
						  toReturn.append(networkListString);
					  }
					  toReturn.append("<--table NetworkDetails ends-->\n");


					  toReturn.append("<--table DiskDetails starts-->\n");
					  ArrayList<String> diskDetails=sc.getVMDiskDetails(diskService,vmServiceList,currentVM);
					 for(String diskListString:diskDetails)
					  {
						  toReturn.append(diskListString);
					  }
					  toReturn.append("<--table DiskDetails ends-->\n");

					  //to get the OS
					  HashMap<String,String> configList = sc.getVMConfigDetails(currentVM);
					  // The OS name is stored against the resource id before the map's entries are
					  // written out, and the same key also appears among the emitted lines.
					  String osname=configList.get("OSName");
	                  VMMonitorDBUtil util = new VMMonitorDBUtil();
					  util.addinVMGuestOSMapper(String.valueOf(vmResourceid), osname);

					 // Entries come out in HashMap iteration order, which is not fixed between
					 // runs.
					 for(Map.Entry<String,String> configListString:configList.entrySet())
					  {
						 StringBuilder sb = new StringBuilder();
						 sb.append(configListString.getKey());
						 sb.append("=");
						 sb.append(configListString.getValue());
						 sb.append("\n");
						 toReturn.append(sb);
					  }
					
                   if(availability == availability_up)
				   {
					// Guest-level process, service and event-log collection runs only when a
					// GuestConfig property exists; its exceptions are printed and swallowed, so
					// the VM data already built is still returned.
					if(guestConfig != null)
				   {
					  try {
				  		RHEVVMDataFetcher vmCollector = new RHEVVMDataFetcher(String.valueOf(vmResourceid),vmResourceName);
			            if (vmCollector!=null) {
							vmCollector.fetchProcessData();
							vmCollector.fetchServiceData();
							vmCollector.fetchEventLogData();
							vmCollector.handlePerformancePollingConfig((int)vmResourceid, vmResourceName);
					    }
					  } catch(Exception e) {
						e.printStackTrace();
					  }
				   }
				   }
				}
				else
				{
					toReturn.append("script_message="+FormatUtil.getString("am.fault.rca.resourceisdown.text")+"\n");
					toReturn.append("script_availability="+availability+"\n");
				}
			}
			catch(Error e)
			{
				//errors are deliberately ignored
			}
		}
		catch(Exception e) {
			// availability keeps whatever was set before the failure, so an exception after the VM
			// was found UP appends a second script_availability line after any partial data.
			toReturn.append("script_availability="+availability+"\n");
			toReturn.append("script_message="+FormatUtil.getString("am.rhev.host.discovery.errormsg")+"\n");
			e.printStackTrace();
			return toReturn.toString();
			
		}
		return toReturn.toString();
	}

	@Override
	public Properties discover(Properties config)
	{
		// Performs no discovery of its own; the result is exactly the two properties from the
		// authentication check.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props)
	{
		// These keys are upper case, unlike the mixed-case keys callMain reads, so the two methods
		// need differently shaped property sets.
		String hostname = props.getProperty("HOSTNAME");
		String port = props.getProperty("PORT");
		String username = props.getProperty("USERNAME");
		String password = props.getProperty("PASSWORD");

		String url = "https://"+hostname+":"+port+"/ovirt-engine/api";
		// The error key keeps "success" unless an exception replaces it with its message, or with
		// the exception text when it has no message.
		String authMessage = "success";
		String authenticated = "failed";
		Properties authresultProp = new Properties();
		ConnectionBuilder someBuilder = ConnectionBuilder.connection()
				.url(url)
				.user(username)
				.password(password);

	    try(Connection conn = someBuilder.build())
		{

	    	SystemService services = conn.systemService();// Gets the reference of the System Service, The entry point to receive the top Services.
		   	// Only a non-null reply sets passed; a thrown exception keeps failed and fills the
		   	// error text instead.
		   	if(services.get().send() != null){
		    	authenticated = "passed";
		    }
		}
	    catch(Exception e) {
			authMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			e.printStackTrace();
		}

		authresultProp.setProperty("authentication", authenticated);
		authresultProp.setProperty("error", authMessage);
		return authresultProp;
	}
}
