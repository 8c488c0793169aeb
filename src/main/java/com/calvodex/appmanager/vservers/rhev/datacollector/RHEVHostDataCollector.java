/*
 * Collects monitoring data for one RHEV host through the oVirt engine REST API, and checks
 * credentials during discovery. callMain connects, looks the host up by its resource name and
 * marks it up or down. It then validates an optional regex discovery filter and writes the host's
 * virtual machines into a child-resource block. It passes the listed VMs to VMMonitorDBUtil and
 * appends memory, CPU, network and configuration text built by RHEVServerConnection.
 * CheckAuthentication asks the engine's system service for itself and reports passed or failed
 * with a message, and discover returns that result unchanged.
 */
package com.calvodex.appmanager.vservers.rhev.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.ovirt.engine.sdk4.Connection;
import org.ovirt.engine.sdk4.ConnectionBuilder;
import org.ovirt.engine.sdk4.services.HostsService;
import org.ovirt.engine.sdk4.services.SystemService;
import org.ovirt.engine.sdk4.services.VmsService;
import org.ovirt.engine.sdk4.types.Host;
import org.ovirt.engine.sdk4.types.Vm;

public class RHEVHostDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Compared with the AddVMS property: 2 writes three-column rows for discovery, 1 writes rows
	 * with availability and RCA message; any other value, 0 included, writes no header or rows,
	 * though the VMs still go into the migration map.
	 */
	public static int discoverVM = 2;
	public static int undiscoverVM = 1;
	/**
	 * Values written as script_availability; callMain starts at DOWN and switches to UP only when
	 * the host status string is exactly "UP".
	 */
	public static int availability_UP = 0;
	public static int availability_DOWN = 1;
	/**
	 * Index 0 is paired with the VM name and index 1 with the VM status when matching, so the
	 * order must stay.
	 */
	public static final String[] RHEVVM_FILTER_ARGS = { "VIRTUALMACHINE_NAME", "VIRTUALMACHINE_STATE" };

	@Override
	public String callMain(Properties props) {
		StringBuilder toReturn = new StringBuilder();// vm detail on single node return in one string
		// This runs before the try, so a missing or non-numeric resourceid throws
		// NumberFormatException to the caller instead of producing a report.
		long resourceid = Long.valueOf(props.getProperty("resourceid"));
		String resourcename = props.getProperty("resourcename");
		Map<String, String> vmUUIDNameMap = new HashMap<String, String>();

		RHEVServerConnection sc = new RHEVServerConnection();
		int availability = availability_DOWN;
		try {
			SystemService serviceRef = null;
			DiscoveryFilters filter = null;

			String hostname = props.getProperty("HostName");
			// A missing or non-numeric Port or timeout throws here and lands in the outer catch,
			// which reports the host as down with the generic discovery error.
			Integer port = Integer.parseInt(props.getProperty("Port"));
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			Integer timeout = Integer.parseInt(props.getProperty("timeout"));
			String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
			// url is built as https://<host>:<port>/ovirt-engine/api
			String url = "https://" + hostname + ":" + port + "/ovirt-engine/api";
			// Build the connection to the OvirtServer with certificate and host name validation
			timeout = timeout * 1000; // connection timeout must be in milliseconds
			// The timeout property is in seconds, so "30" becomes 30000 here.
			ConnectionBuilder myBuilder = ConnectionBuilder.connection().url(url).user(username).password(password).insecure(false).timeout(timeout);
			// Only Error is caught at this level; exceptions close the connection and then reach
			// the outer catch.
			try (Connection conn = myBuilder.build()) {
				// System service
				serviceRef = conn.systemService();
				serviceRef.get().send();// after geting the system service should send to get the system reference to
										// create other services
				// services for hosts and vms
				HostsService hostService = serviceRef.hostsService();
				VmsService vmService = serviceRef.vmsService();
				// The first search result is used; if no host matches, get(0) throws and the outer
				// catch reports the failure.
				Host currentHost = hostService.list().search(resourcename).send().hosts().get(0);
				String status = currentHost.status().toString();
				int monitorVMStatus = 0;
				// Read only after the host lookup, so a missing AddVMS fails the whole collection
				// through the outer catch.
				monitorVMStatus = Integer.parseInt(props.getProperty("AddVMS"));
				if ("UP".equals(status)) {// Check host status before start vm discovery
					availability = availability_UP;
				}

				// A blank pattern skips validation and leaves filter null; a bad pattern returns
				// only the error lines and availability, with no VM or host sections even when the
				// host is up.
				if (!discoveryRegPattern.trim().isEmpty()) { // Validate the discovery filter regex pattern; if invalid,
																// return script availability details
					filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(RHEVVM_FILTER_ARGS));
					Properties prop = filter.isValidRegexPattern();
					String regexStatus = prop.getProperty("Status");
					if ("failed".equalsIgnoreCase(regexStatus)) { // if the regex pattern is wrong then no further
																	// processing is needed
						AMLog.debug("RHEVHostDataCollector :: callMain() :: Discovery filter regex pattern validation result: " + prop);
						StringBuffer regexError = new StringBuffer();

						regexError.append("custom_dc_error_message=" + prop.getProperty("ErrorMessage") + "\n");
						regexError.append("custom_dc_error_code=" + "error" + "\n");
						regexError.append("script_availability" + "=" + availability + "\n");
						return regexError.toString();
					}

				}
				// A down host gets only the resource-down message and availability, with no VM
				// block or host details.
				if (availability == availability_UP) {// collect the vm list and host details
					toReturn.append("<--childresource RHEVVirtualMachine starts-->" + "\n");
					// A null list still yields the start and end markers with nothing between
					// them.
					HashMap<String, String> vmList = sc.getVMsList(vmService, currentHost.name());// vm id to vm name
					if (vmList != null) {

						if (monitorVMStatus == discoverVM) {
							toReturn.append("Resource Name|Display Name|Monitor VMS").append("\n");
						} else if (monitorVMStatus == undiscoverVM) {
							toReturn.append("Resource Name|Display Name|Monitor VMS|Availability|RCA Message").append("\n");
						}
						for (Map.Entry<String, String> vmEntry : vmList.entrySet()) {
							String vmID = vmEntry.getKey();
							String vmName = vmEntry.getValue();
							// The VM status comes from the first result of a search by the VM's
							// name.
							Vm tempVM = vmService.list().search(vmName).send().vms().get(0);
							String currVMStatus = tempVM.status().toString();
							boolean skip = false;
							// When AddVMS is nonzero and the pattern is non-blank, filter was
							// built above from the same pattern, so it is not null here.
							if (monitorVMStatus == 0 || discoveryRegPattern.trim().length() <= 0) {
								skip = false;
							} else {
								// Discovery filter regex pattern match or not
								HashMap<String, String> attributeValues = new HashMap<String, String>();
								attributeValues.put(RHEVVM_FILTER_ARGS[0], vmName);
								attributeValues.put(RHEVVM_FILTER_ARGS[1], currVMStatus);
								if (!filter.doesDiscoveryPatternMatches("VIRTUALMACHINE", attributeValues)) {
									skip = true;
								}
							}
							if (!skip) {
								if (monitorVMStatus == discoverVM) {// vms are to be monitored: list them for discovery
									toReturn.append(vmID).append("|").append(vmName).append("|").append("true").append("\n");
								} else if (monitorVMStatus == undiscoverVM) {// vms are not monitored: list them with availability and RCA message
									int vmAvail = availability_DOWN;
									String vmRCAMessage = null;
									// Any status other than exactly "UP" gives availability 1.
									if (currVMStatus != null && "UP".equals(currVMStatus)) {
										vmAvail = availability_UP;
									}
									if (currVMStatus != null) {
										vmRCAMessage = FormatUtil.getString("am.vm.availability.msg", new String[] { currVMStatus });
									}
									// For id "a1", name "web" and status UP the row is
									// "a1|web|false|0|" followed by the formatted RCA message.
									toReturn.append(vmID).append("|").append(vmName).append("|").append("false").append("|").append(vmAvail).append("|").append(vmRCAMessage).append("\n");
								}
								// Only VMs that passed the filter are recorded for
								// handleVMMigration.
								vmUUIDNameMap.put(vmID, vmName);

							}
						}
					}
					toReturn.append("<--childresource RHEVVirtualMachine ends-->" + "\n");

					VMMonitorDBUtil util = new VMMonitorDBUtil();
					HashMap<String, String> attribDetails = new HashMap<String, String>();
					attribDetails.put("CHILDTYPE", "RHEVVirtualMachine");
					attribDetails.put("PARENTTYPE", "RHEV Host");
					attribDetails.put("PARENT_HEALTH_ID", "77002");
					attribDetails.put("CHILD_HEALTH_ID", "77501");
					util.handleVMMigration(String.valueOf(resourceid), vmUUIDNameMap, attribDetails);
					// Helper results are appended verbatim with no separator, so each returned
					// string must carry its own line ending; memory, CPU, network and
					// configuration keep this order.
					ArrayList<String> memProps = sc.getHostMemoryDetails(hostService, currentHost.id(), currentHost);
					for (String memListString : memProps) {
						toReturn.append(memListString);
					}
					ArrayList<String> cpuProps = sc.getHostCPUDetails(hostService, currentHost.id(), currentHost);
					for (String cpuListString : cpuProps) {
						toReturn.append(cpuListString);
					}
					toReturn.append("<--table NetworkDetails starts-->" + "\n");
					ArrayList<String> networkDetails = sc.getHostNetworkDetails(hostService, currentHost);
					for (String networkListString : networkDetails) {
						toReturn.append(networkListString);
					}
					toReturn.append("<--table NetworkDetails ends-->" + "\n");
					ArrayList<String> configList = sc.getHostConfigDetails(currentHost, vmService);
					for (String configListString : configList) {
						toReturn.append(configListString);
					}
					// Reached only on the UP path, so this always writes 0.
					toReturn.append("script_availability" + "=" + availability + "\n");
				} else {
					toReturn.append("script_message" + "=" + FormatUtil.getString("am.fault.rca.resourceisdown.text") + "\n");
					toReturn.append("script_availability" + "=" + availability + "\n");
				}

			} catch (Error e) {
			}
		} catch (Exception e) {
			// Output already appended before the failure is kept, and availability keeps the value
			// it had, so a host found UP that fails later is reported as 0 together with the error
			// message.
			toReturn.append("script_availability" + "=" + availability + "\n");
			toReturn.append("script_message" + "=" + FormatUtil.getString("am.rhev.host.discovery.errormsg") + "\n");
			e.printStackTrace();
		}

		return toReturn.toString();
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		String hostname = props.getProperty("HostName");
		String port = props.getProperty("Port");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
		String url = "https://" + hostname + ":" + port + "/ovirt-engine/api";
		// The message stays "success" unless an exception or a bad regex replaces it;
		// authentication starts as failed until the engine answers.
		String authMessage = "success";
		String authenticated = "failed";
		Properties authresultProp = new Properties();
		// Build the connection to the OvirtServer with certificate and host name
		// validation
		ConnectionBuilder myBuilder = ConnectionBuilder.connection().url(url).user(username).password(password).insecure(false);
		try (Connection conn = myBuilder.build()) {
			SystemService services = conn.systemService();
			// A failure in building the connection or sending the request goes to the catch,
			// leaving authentication failed and the exception text as the error.
			SystemService.GetResponse res = services.get().send();
			if (res != null) {// a response from the system service means the credentials were accepted
				authenticated = "passed";
			}
			if (!discoveryRegPattern.trim().isEmpty()) {
				DiscoveryFilters filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(RHEVVM_FILTER_ARGS));
				Properties prop = filter.isValidRegexPattern();
				String status = prop.getProperty("Status");
				AMLog.debug("RHEVHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: " + prop);
				// A bad regex overrides an accepted login, so valid credentials still report
				// failed.
				if ("failed".equalsIgnoreCase(status)) {
					authMessage = prop.getProperty("ErrorMessage");
					authenticated = "failed";
				}
			}

		} catch (Exception e) {
			// Falls back to toString when the exception has no message, so the error property is
			// never set to null.
			authMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			e.printStackTrace();
		}
		authresultProp.setProperty("authentication", authenticated);
		authresultProp.setProperty("error", authMessage);
		return authresultProp;
	}

	@Override
	public Properties discover(Properties config) {
		// Discovery only checks credentials and the filter pattern; no hosts or VMs are listed
		// here.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

}
