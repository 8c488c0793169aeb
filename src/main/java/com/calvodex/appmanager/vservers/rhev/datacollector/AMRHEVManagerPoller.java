/*
 * Polls an oVirt engine through the oVirt Java SDK and adds newly found data centers, clusters and
 * hosts as groups and monitors beneath the manager resource set by setResID. initiateDC connects,
 * then runs the three fetch methods in order. Data centers fill dataCenterList, clusters are
 * matched against it and fill clusterList, and hosts are matched against clusterList. Both lists
 * hold flat pairs: an engine UUID followed by the id of the group created for it. The poll's
 * outcome is recorded as one success or failure status together with the next poll time.
 */
package com.calvodex.appmanager.vservers.rhev.datacollector;

import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.vservers.util.VirtualizationMGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.ovirt.engine.sdk4.Connection;
import org.ovirt.engine.sdk4.ConnectionBuilder;
import org.ovirt.engine.sdk4.services.ClustersService;
import org.ovirt.engine.sdk4.services.DataCentersService;
import org.ovirt.engine.sdk4.services.HostsService;
import org.ovirt.engine.sdk4.services.SystemService;
import org.ovirt.engine.sdk4.types.Cluster;
import org.ovirt.engine.sdk4.types.DataCenter;
import org.ovirt.engine.sdk4.types.Host;

public class AMRHEVManagerPoller extends VirtualizationMGUtil implements MGMoPollerInf
{
	/**
	 * Id of the manager resource; it stays 0 until setResID runs. It is the parent of new
	 * data-center groups and the resource whose status initiateDC updates.
	 */
	public  long resourceID = 0;
	/**
	 * Pairs of UUID and group id for data centers created in the current poll; rebuilt after each
	 * successful connection probe.
	 */
	private List<String> dataCenterList;
	/**
	 * Pairs of UUID and group id for clusters created in the current poll; hosts are matched only
	 * against these.
	 */
	private List<String> clusterList;
	
	/**
	 * Reads HOSTNAME, PORT, USERNAME, PASSWORD, TIMEOUT and pollinterval (both in seconds) from
	 * props. Any exception while connecting or fetching marks the poll as failed, and the status
	 * update after the try runs in both cases.
	 */
	public void initiateDC(HashMap props) {
		long collectiontime = System.currentTimeMillis();
		AMLog.debug("RHEV Polling initiated for hostname ==> "+props.get("HOSTNAME"));
		SystemService serviceRef = null;
		String hostname = (String) props.get("HOSTNAME");
		Integer port = Integer.parseInt(String.valueOf(props.get("PORT")));
		String username = (String) props.get("USERNAME");
		String password = (String) props.get("PASSWORD");
		Integer timeout = Integer.parseInt(String.valueOf(props.get("TIMEOUT")));
		String url = "https://" + hostname + ":" + port + "/ovirt-engine/api";
		timeout = timeout * 1000;
		String type = "information";
		String message = "am.datacollection.success";

		// insecure(false) keeps TLS certificate checking on; timeout is already in milliseconds
		// here.
		ConnectionBuilder myBuilder = ConnectionBuilder.connection().url(url).user(username).password(password).insecure(false).timeout(timeout);

		// try-with-resources closes the connection after the fetches, including on failure.
		try (Connection conn = myBuilder.build()) {
			serviceRef = conn.systemService();
			// Fetches the API root once, so an unreachable engine or a rejected login fails here,
			// before the lists are reset.
			serviceRef.get().send();
			dataCenterList = new ArrayList<String>();
			clusterList = new ArrayList<String>();
			// Order matters: each fetch reads the list filled by the one before it.
			fetchAndUpdateDCDetails(serviceRef);
			fetchAndUpdateClusterDetails(serviceRef);
			fetchAndUpdateHostDetails(serviceRef, props);
			AMLog.debug("AMRHEVManagerPoller :: RHEV Polling Completed for resourceID ==> "+resourceID);
		} catch (Exception e) {
			AMLog.debug(" AMRHEVManagerPoller : initiateDC => Exception ocurred while getting connection with remote virtual environment with Host Name => "+props.get("HOSTNAME")+" and Error Message : "+e.getMessage());
			e.printStackTrace();
			type = "error";
			message = "am.datacollection.failure";
		}
		Integer pollinterval = (Integer)props.get("pollinterval");
			// For example, a pollinterval of 300 sets nextPoll 300000 ms after collectiontime.
			long nextPoll = collectiontime + pollinterval*1000;
			Constants.updateErrors((int)resourceID, type, message, collectiontime, nextPoll, -1, collectiontime);
	}


	/**
	 * Lists every data center and creates a group only when isNewElement returns -1 for its name
	 * and UUID. Only groups created with an id other than -1 are recorded. Data centers already
	 * known are therefore absent from dataCenterList, and their clusters are not visited this
	 * poll.
	 */
	public void fetchAndUpdateDCDetails(SystemService systemService) {
		DataCentersService DCList = systemService.dataCentersService();
		Iterator dcListItr  = DCList.list().send().dataCenters().iterator();
		while(dcListItr.hasNext()){
			DataCenter currentDC = (DataCenter)dcListItr.next();
			HashMap  subGroupProps = new HashMap();
			subGroupProps.put("name" , currentDC.name());
			subGroupProps.put("description" ,"RHEV-Datacenter");
			subGroupProps.put("locationid" , "-1");
			subGroupProps.put("parentID" ,resourceID);
			subGroupProps.put("owners",  new String[0]);
			subGroupProps.put("subgrouptype" , "1015");
			subGroupProps.put("resourcename" , currentDC.id()); // It will store UUID
			long chID = isNewElement(currentDC.name(), currentDC.id(), "HAI");
			if (chID == -1) {
				chID = createSubGroup(subGroupProps);
				if (chID != -1) {
					AMLog.debug("AMRHEVManagerPoller : fetchAndUpdateDCDetails ==> New Datacenter Found :"+currentDC.name()+" with UUID :"+currentDC.id());
					dataCenterList.add(currentDC.id());
					dataCenterList.add(String.valueOf(chID));
				}
			}
		}

	}

	/**
	 * Walks dataCenterList two entries at a time (UUID at i, group id at i+1) and lists all
	 * clusters again for each data center, keeping those whose data-center UUID matches. New
	 * clusters go under that data-center group and are recorded in clusterList the same way.
	 */
	public void fetchAndUpdateClusterDetails(SystemService systemService) {
		ClustersService ClusterDetailsList = systemService.clustersService();	
		for(int i = 0;i<dataCenterList.size() ;i+=2){
			Iterator clusterListItr  = ClusterDetailsList.list().send().clusters().iterator();
			while(clusterListItr.hasNext()){
				Cluster currentCluster = (Cluster)clusterListItr.next();
				if(dataCenterList.get(i).equals(currentCluster.dataCenter().id())) {
					HashMap  subGroupProps = new HashMap();
					subGroupProps.put("name" , currentCluster.name());
					subGroupProps.put("description" ,"RHEV-Cluster");
					subGroupProps.put("locationid" , "-1");
					subGroupProps.put("parentID" ,dataCenterList.get(i+1) );
					subGroupProps.put("owners",  new String[0]);
					subGroupProps.put("subgrouptype" , "1016");
					subGroupProps.put("resourcename" , currentCluster.id()); // It will store UUID
					long chID = isNewElement(currentCluster.name(), currentCluster.id(), "HAI");
					if (chID == -1) {
						chID = createSubGroup(subGroupProps);
						if (chID != -1) {
							AMLog.debug("AMRHEVManagerPoller : fetchAndUpdateClusterDetails ==> New Cluster Found :"+currentCluster.name()+" with UUID :"+currentCluster.id());
							clusterList.add(currentCluster.id());
							clusterList.add(String.valueOf(chID));
						}
					}
				}
			}
		}		
	}

	/**
	 * For each cluster pair, lists all hosts again and creates a monitor for each host that
	 * belongs to that cluster and for which isNewElement returns -1. A missing base-type
	 * definition or any failure while creating a host skips only that host.
	 */
	public void fetchAndUpdateHostDetails(SystemService systemService,HashMap<String, Object> props) {
		DiscoveryUtil discUtil = new DiscoveryUtil();
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		HostsService hostsList = systemService.hostsService();
		HashMap hostDetailsMap = new HashMap();
		for(int i = 0;i<clusterList.size() ;i+=2){
			Iterator hostListItr  = hostsList.list().send().hosts().iterator();
			while(hostListItr.hasNext()){
			Host currentHost = (Host)hostListItr.next();
			// isNewElement runs for every host on every cluster pass, before the cluster match is
			// checked.
			long resID = isNewElement(currentHost.name(), currentHost.id(), "RHEV Host");
			if(clusterList.get(i).equals(currentHost.cluster().id()) && resID == -1) {
					String childmonitortype ="RHEV Host";
					Map baseTypeDetails = discUtil.getBaseTypeDetailsForHost(childmonitortype);
					if (baseTypeDetails == null) {
						AMLog.debug("AMRHEVManagerPoller : fetchAndUpdateHostDetails => Unable to add child resources for type " +childmonitortype);
						continue;
					}
					AMLog.debug("");
					int baseid = (Integer) baseTypeDetails.get("baseId");
					String amcreated = (String) baseTypeDetails.get("amCreated");
					String dctype = (String) baseTypeDetails.get("dcType");
					String dcclass = (String) baseTypeDetails.get("dcClass");
					String basetype = (String) baseTypeDetails.get("baseType");
					try {
						NewMonitorUtil newMonObj = new NewMonitorUtil();
						// Creates the host monitor under the cluster group id stored at i+1.
						int childresourceid = NewMonitorUtil.mocreate(currentHost.name(), currentHost.id(), "RHEV Host", Integer.parseInt(clusterList.get(i+1)), 2);
						discUtil.insertHostDetailsInAMScriptArgsTable(childresourceid, currentHost.name(), (Integer)props.get("pollinterval"));
						adder.addInterDependentAttributes(childresourceid);
						ArrayList args = NewMonitorUtil.getArgsforConfMon(childmonitortype);
						// Host monitors reuse the manager's connection settings, copied from props
						// as strings.
						Properties argsprops  = new Properties();
                            		argsprops.setProperty("montype",childmonitortype);
                            		argsprops.setProperty("HostName", (String)props.get("HOSTNAME"));
                            		argsprops.setProperty("Port",  String.valueOf(props.get("PORT")));
                    			argsprops.setProperty("UserName",   (String)props.get("USERNAME"));
                    			argsprops.setProperty("Password",  (String)props.get("PASSWORD"));
                    			argsprops.setProperty("AddVMS",  String.valueOf(props.get("DISCOVERANDMONITORVM")));
                    			argsprops.setProperty("timeout",  String.valueOf(props.get("TIMEOUT")));
                    			argsprops.setProperty("DiscoveryFilterRegex",  String.valueOf(props.get("DISCOVERYFILTERREGEX")));
                            		newMonObj.insertArgumentsforResource(args, childresourceid, baseid, argsprops, true);
						Map<String, String> esxHostDetails = new HashMap<String, String>();
						esxHostDetails.put("resourceid",String.valueOf( childresourceid));
						esxHostDetails.put("HostName", currentHost.name());
						esxHostDetails.put("HostType", childmonitortype);
						esxHostDetails.put("baseType", basetype);
						esxHostDetails.put("baseId", String.valueOf(baseid));
						esxHostDetails.put("amcreated",amcreated);
						esxHostDetails.put("dcClass", dcclass);
						esxHostDetails.put("dcType", dctype);
						// Schedules data collection for the new monitor using its base-type
						// details.
						discUtil.scheduleDCForHost(esxHostDetails, true);
						// The parent-child mapping is written only when creation returned an id
						// other than -1.
						if (childresourceid != -1) {
							DBUtil.insertParentChildMapper(Integer.parseInt(clusterList.get(i+1)), childresourceid);
						}
					} catch (Exception e) {
						AMLog.debug("AMRHEVManagerPoller : fetchAndUpdateHostDetails => Cannot create the host properly :"+currentHost.name()+" and Error Message : "+e.getMessage());
						e.printStackTrace();
						continue;
					}
				}
			}
		}
	}

	/**
	 * Stores the manager resource id for initiateDC; the string must parse as a long, or a
	 * NumberFormatException is thrown.
	 */
	@Override
	public void setResID(String resID) {
		resourceID = Long.valueOf(resID);
	}

}
