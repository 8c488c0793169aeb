/*
 * Connects to one vCenter server with the stored address and credentials, and collects two kinds
 * of data. fetchInventory opens its own ServiceInstance and walks each datacenter, then its
 * clusters, their hosts, top-level resource pools and one level of child pools, then standalone
 * hosts. It flattens them into NAME/TYPE/PARENT/PARENTTYPE/UUID maps grouped by type, and logs out
 * when done. getDataFromVCenter uses the shared VMWareSessionHandler session and one
 * property-collector query to read datacenter, cluster and resource pool properties, adding
 * last-hour performance counters through getCounterValues and getResourcePoolCounterValues; both
 * of those build their query with getPerfQuerySpec. Most methods print and swallow errors and
 * return partial or empty results; getDataFromVCenter lets session and retrieval failures
 * propagate.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.PerfSampleInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VCenterDataCollector {

	/**
	 * Connection settings read by every collection method. The single constructor overwrites all
	 * five, so these initial values never survive construction.
	 */
	String hostname = null;
	String port = "443";
	String username = "administrator";
	String password = "password";
	/**
	 * Passed through to VMWareSessionHandler.getVimService; fetchInventory and getCounterValues do
	 * not use it.
	 */
	String sslVersion = "SSL";

	/**
	 * Stores the arguments as given with no validation; port stays a string and is concatenated
	 * into the SDK URL by fetchInventory.
	 */
	public VCenterDataCollector(String hostname, String port, String username, String password, String sslVersion) {
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.sslVersion = sslVersion;
	}

	/**
	 * Looks up a cluster by name, starting the search at the root folder, then lists every
	 * HostSystem found recursively beneath it. Each host becomes a map with NAME and the hardware
	 * system UUID. If no cluster has that name, the result is an empty list. Any exception is
	 * printed and the hosts gathered before it are returned.
	 */
	public ArrayList<HashMap<String, String>> getHostsInCluster(String clusterName, Folder rootFolder) {

		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
		try {

			// The name search returns one entity, so two clusters with the same name in different
			// datacenters resolve to whichever the navigator finds first.
			ManagedEntity cluster = new InventoryNavigator(rootFolder).searchManagedEntity("ClusterComputeResource",
					clusterName);
			if (cluster != null) {
				ManagedEntity[] hosts = new InventoryNavigator(cluster)
						.searchManagedEntities(new String[][] { { "HostSystem", "name" }, }, true);
				if (hosts != null) {
					for (ManagedEntity host : hosts) {
						String name = host.getName();
						// The cast holds because the search above asked only for HostSystem
						// entities.
						HostSystem hostSystem = (HostSystem) host;
						HostHardwareInfo hardwareInfo = hostSystem.getHardware();

						// Hosts that report no hardware info are left out of the result, not added
						// with a null UUID.
						if (hardwareInfo != null) {
							// This is the host's hardware UUID, not its managed object id;
							// clusters and pools elsewhere in this class use the MOR value as UUID
							// instead.
							String uuid = hardwareInfo.getSystemInfo().getUuid();
							HashMap<String, String> map = new HashMap<>();
							map.put("NAME", name);
							map.put("UUID", uuid);
							retList.add(map);
						}
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retList;
	}

	/**
	 * Returns the standalone hosts of a datacenter, i.e. hosts whose parent entity carries the
	 * same name as the host. In vSphere a standalone host sits under a ComputeResource named after
	 * it, while a clustered host's parent is the cluster. For example, host "esx01" under compute
	 * resource "esx01" is kept, and host "esx02" under cluster "Prod" is dropped. An exception on
	 * any host stops the loop and returns what was collected so far.
	 */
	public ArrayList<HashMap<String, String>> getHostInDC(String dcName, Folder rootFolder) {
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
		try {
			ManagedEntity meDC = new InventoryNavigator(rootFolder).searchManagedEntity("Datacenter", dcName);
			if (meDC != null) {
				ManagedEntity[] hosts = new InventoryNavigator(meDC)
						.searchManagedEntities(new String[][] { { "HostSystem", "name" }, }, true);
				if (hosts != null) {
					for (ManagedEntity host : hosts) {
						// Fetching the parent costs an extra server round trip per host; its name
						// is the only value used.
						String parentName = host.getParent().getName();
						HostSystem hostSystem = (HostSystem) host;
						HostHardwareInfo hardwareInfo = hostSystem.getHardware();
						// The comparison ignores case, so a parent named "ESX01" still matches
						// host "esx01".
						if (parentName != null && parentName.equalsIgnoreCase(host.getName())) {
							String uuid = hardwareInfo.getSystemInfo().getUuid();
							HashMap<String, String> map = new HashMap<>();
							map.put("NAME", host.getName());
							map.put("UUID", uuid);
							retList.add(map);
						}
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retList;
	}

	/**
	 * Reads the AboutInfo of the server through the shared session and returns a map holding only
	 * "instanceUuid". If the session or the call fails, the exception is logged and an empty map
	 * is returned.
	 */
	public HashMap<String, String> getVCenterConfigInfo() {
		HashMap<String, String> vcenterConfigs = new HashMap<>();
		try {
			VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
			VimPortType vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password,
					sslVersion, false);
			// Service content is fetched from the fixed service-instance reference kept by
			// VMWareSessionHandler.
			ServiceContent sc = vimService.retrieveServiceContent(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
			AboutInfo info = sc.getAbout();
			vcenterConfigs.put("instanceUuid", info.getInstanceUuid());

			AMLog.debug(
					"[VCenterDataCollector:fetchInventory] : Vcenter configurations " + hostname + " is " + vcenterConfigs);

		} catch (Exception e) {
			AMLog.debug(
					"[VCenterDataCollector:fetchInventory] : getting exception when collecting VCenter About info data from remote for vcenter -- "
							+ hostname + ", ExMsg:" + e.getMessage());
			e.printStackTrace();
		}
		return vcenterConfigs;
	}

	/**
	 * Builds the full inventory tree in one pass. It returns "InventoryData", a LinkedHashMap from
	 * entity type to a list of entity maps, and "totalComponentCount", the number of maps added.
	 * Each map's PARENT holds the UUID of its parent entry, so a caller can rebuild the tree. The
	 * LinkedHashMap keeps type keys in first-seen order, normally Datacenter,
	 * ClusterComputeResource, HostSystem, ResourcePool. Entities are located again by name in
	 * every helper call, so duplicate names across datacenters can mix results.
	 */
	public HashMap<String, Object> fetchInventory() {

		HashMap<String, Object> toReturn = new HashMap<>();
		LinkedHashMap<String, ArrayList<HashMap<String, String>>> inventoryList = new LinkedHashMap<String, ArrayList<HashMap<String, String>>>();
		ServiceInstance serviceInstance = null;
		int totalComponentCount = 0;
		try {
			// A separate login is opened here instead of reusing the shared session, which is why
			// the finally block must log it out.
			serviceInstance = new ServiceInstance(new URL("https://" + hostname + ":" + port + "/sdk"), username,
					password, false);

			Folder rootFolder = serviceInstance.getRootFolder();
			// The recursive search also finds datacenters nested inside folders.
			ManagedEntity[] managedEntities = new InventoryNavigator(rootFolder)
					.searchManagedEntities(new String[][] { { "Datacenter", "name" }, }, true);
			for (ManagedEntity manageEntity : managedEntities) {
				// Collects the names of clustered hosts in this datacenter so the standalone-host
				// pass below can skip them; it is reset for each datacenter.
				ArrayList<String> hostsUnderClusters = new ArrayList<>();
				String dataCenterName = manageEntity.getName();
				// The managed object id is used as the datacenter's UUID, and every cluster and
				// standalone host below refers to it through PARENT.
				String dataCenterUuid = manageEntity.getMOR().getVal();
				@SuppressWarnings("unchecked")
				HashMap<String, String> dcDetailsHash = new HashMap<String, String>();
				// The counter goes up once for every map added to the inventory, so it equals the
				// total size of all lists when the walk finishes.
				totalComponentCount++;
				dcDetailsHash.put("NAME", dataCenterName);
				dcDetailsHash.put("TYPE", "Datacenter");
				// "-1" in PARENT and PARENTTYPE marks a root entry with no parent.
				dcDetailsHash.put("PARENT", "-1");
				dcDetailsHash.put("PARENTTYPE", "-1");
				dcDetailsHash.put("UUID", dataCenterUuid);

				// Each type list is created the first time that type is seen. The same
				// get-or-create step repeats for every type below.
				ArrayList<HashMap<String, String>> dataCenterList = inventoryList.get("Datacenter");
				if (dataCenterList == null) {
					dataCenterList = new ArrayList<HashMap<String, String>>();
					inventoryList.put("Datacenter", dataCenterList);
				}
				dataCenterList.add(dcDetailsHash);

				// Only ClusterComputeResource entities are returned here; standalone hosts are
				// picked up after the cluster loop.
				ArrayList<HashMap<String, String>> clusterList = getComputeResourceInDC(dataCenterName, rootFolder);
				for (HashMap<String, String> clusterMap : clusterList) {
					String clusterName = clusterMap.get("NAME");
					String clusterUUID = clusterMap.get("UUID");

					@SuppressWarnings("unchecked")
					HashMap<String, String> clusterDetailsHash = new HashMap<String, String>();
					totalComponentCount++;
					clusterDetailsHash.put("NAME", clusterName);
					clusterDetailsHash.put("TYPE", "ClusterComputeResource");
					clusterDetailsHash.put("PARENT", dataCenterUuid);
					clusterDetailsHash.put("PARENTTYPE", "Datacenter");
					clusterDetailsHash.put("UUID", clusterUUID);

					ArrayList<HashMap<String, String>> clusterComputeResourceList = inventoryList
							.get("ClusterComputeResource");
					if (clusterComputeResourceList == null) {
						clusterComputeResourceList = new ArrayList<HashMap<String, String>>();
						inventoryList.put("ClusterComputeResource", clusterComputeResourceList);
					}
					clusterComputeResourceList.add(clusterDetailsHash);
					// Cluster hosts get the cluster's MOR value as PARENT, while their own UUID is
					// the hardware UUID from getHostsInCluster.
					ArrayList<HashMap<String, String>> hostInClusters = getHostsInCluster(clusterName, rootFolder);

					for (HashMap<String, String> hostInClusterMap : hostInClusters) {
						String hostName = hostInClusterMap.get("NAME");
						String hostUuid = hostInClusterMap.get("UUID");

						@SuppressWarnings("unchecked")
						HashMap<String, String> hostDetailsHash = new HashMap<String, String>();
						totalComponentCount++;
						hostDetailsHash.put("NAME", hostName);
						hostDetailsHash.put("TYPE", "HostSystem");
						hostDetailsHash.put("PARENT", clusterUUID);
						hostDetailsHash.put("PARENTTYPE", "ClusterComputeResource");
						hostDetailsHash.put("UUID", hostUuid);

						ArrayList<HashMap<String, String>> hostList = inventoryList.get("HostSystem");
						if (hostList == null) {
							hostList = new ArrayList<HashMap<String, String>>();
							inventoryList.put("HostSystem", hostList);
						}
						hostList.add(hostDetailsHash);
						// Names, not UUIDs, are recorded, so the later duplicate check matches by
						// host name only.
						hostsUnderClusters.add(hostName);
					}

					// Returns only the direct children of the cluster's root pool; the root pool
					// itself is not listed.
					ArrayList<HashMap<String, String>> resourcePoolInCluster = getResourcePoolInCluster(clusterName,
							rootFolder);
					for (HashMap<String, String> resourcePoolMap : resourcePoolInCluster) {
						String resourcePoolName = resourcePoolMap.get("NAME");
						String resourcePoolUUID = resourcePoolMap.get("UUID");

						@SuppressWarnings("unchecked")
						HashMap<String, String> resourcePoolDetailsHash = new HashMap<String, String>();
						totalComponentCount++;
						resourcePoolDetailsHash.put("NAME", resourcePoolName);
						resourcePoolDetailsHash.put("TYPE", "ResourcePool");
						resourcePoolDetailsHash.put("PARENT", clusterUUID);
						resourcePoolDetailsHash.put("PARENTTYPE", "ClusterComputeResource");
						resourcePoolDetailsHash.put("UUID", resourcePoolUUID);

						ArrayList<HashMap<String, String>> resourcePoolList = inventoryList.get("ResourcePool");
						if (resourcePoolList == null) {
							resourcePoolList = new ArrayList<HashMap<String, String>>();
							inventoryList.put("ResourcePool", resourcePoolList);
						}
						resourcePoolList.add(resourcePoolDetailsHash);

						// Only direct children of each top-level pool are added, with the parent
						// pool's UUID as PARENT; grandchild pools are never visited.
						ArrayList<HashMap<String, String>> resourcePoolInRPS = getResourcePoolInRP(resourcePoolName,
								rootFolder);
						for (HashMap<String, String> resourcePoolInRPMap : resourcePoolInRPS) {
							String childRPName = resourcePoolInRPMap.get("NAME");
							String childRPUUID = resourcePoolInRPMap.get("UUID");

							@SuppressWarnings("unchecked")
							HashMap<String, String> childRPDetailsHash = new HashMap<String, String>();
							totalComponentCount++;
							childRPDetailsHash.put("NAME", childRPName);
							childRPDetailsHash.put("TYPE", "ResourcePool");
							childRPDetailsHash.put("PARENT", resourcePoolUUID);
							childRPDetailsHash.put("PARENTTYPE", "ResourcePool");
							childRPDetailsHash.put("UUID", childRPUUID);

							// Child pools go into the same ResourcePool list as their parents and
							// are told apart only by PARENTTYPE.
							resourcePoolList = inventoryList.get("ResourcePool");
							if (resourcePoolList == null) {
								resourcePoolList = new ArrayList<HashMap<String, String>>();
								inventoryList.put("ResourcePool", resourcePoolList);
							}
							resourcePoolList.add(childRPDetailsHash);
						}
					}
				}
				// Standalone hosts directly under the datacenter (not already listed under a cluster)
				ArrayList<HashMap<String, String>> hostsInDC = getHostInDC(dataCenterName, rootFolder);
				for (HashMap<String, String> hostInDC : hostsInDC) {
					String hostName = hostInDC.get("NAME");
					String hostnameUUID = hostInDC.get("UUID");

					// A host with the same name as one already listed under a cluster is skipped.
					// For example, if cluster "Prod" has "esx02", a datacenter-level "esx02" is
					// not added a second time.
					boolean isHostAlreadyExistsInCluster = hostsUnderClusters.contains(hostName);
					if (!isHostAlreadyExistsInCluster) {

						@SuppressWarnings("unchecked")
						HashMap<String, String> hostDetailsHash = new HashMap<String, String>();
						totalComponentCount++;
						hostDetailsHash.put("NAME", hostName);
						hostDetailsHash.put("TYPE", "HostSystem");
						hostDetailsHash.put("PARENT", dataCenterUuid);
						hostDetailsHash.put("PARENTTYPE", "Datacenter");
						hostDetailsHash.put("UUID", hostnameUUID);

						ArrayList<HashMap<String, String>> hostList = inventoryList.get("HostSystem");
						if (hostList == null) {
							hostList = new ArrayList<HashMap<String, String>>();
							inventoryList.put("HostSystem", hostList);
						}
						hostList.add(hostDetailsHash);
					}
				}
			}
		} catch (Exception ee) {
			// A failure anywhere stops the walk, but the lists and count built so far are still
			// returned below.
			ee.printStackTrace();
			AMLog.debug(
					"[VCenterDataCollector:fetchInventory] : getting exception when collecting components data from remote for vcenter -- "
							+ hostname);
		} finally {
			// serviceInstance stays null if the URL or login failed, so there is no session to
			// close; otherwise logout runs on both success and failure.
			if (serviceInstance != null) {
				serviceInstance.getServerConnection().logout();
			}
		}

		// The result is returned even after an exception, so an empty InventoryData with count 0
		// can mean either an empty vCenter or a failed connection.
		toReturn.put("InventoryData", inventoryList);
		toReturn.put("totalComponentCount", totalComponentCount);

		return toReturn;
	}

	/**
	 * Lists every ClusterComputeResource found recursively under the named datacenter as NAME plus
	 * MOR value as UUID. An unknown datacenter name gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getComputeResourceInDC(String dcName, Folder rootFolder) {
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();

		try {
			ManagedEntity meDC = new InventoryNavigator(rootFolder).searchManagedEntity("Datacenter", dcName);

			if (meDC != null) {
				ManagedEntity[] clusters = new InventoryNavigator(meDC)
						.searchManagedEntities(new String[][] { { "ClusterComputeResource", "name" }, }, true);

				if (clusters != null) {
					for (ManagedEntity cluster : clusters) {
						HashMap<String, String> map = new HashMap<>();
						String uuid = cluster.getMOR().getVal();
						String name = cluster.getName();
						map.put("NAME", name);
						map.put("UUID", uuid);
						retList.add(map);
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retList;
	}

	/**
	 * Lists the top-level resource pools of a named cluster. It searches all pools recursively and
	 * keeps those whose parent is a ResourcePool named "Resources".
	 */
	public ArrayList<HashMap<String, String>> getResourcePoolInCluster(String clusterName, Folder rootFolder) {
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();

		try {
			ManagedEntity cluster = new InventoryNavigator(rootFolder).searchManagedEntity("ClusterComputeResource",
					clusterName);

			if (cluster != null) {
				ManagedEntity[] resourcePools = new InventoryNavigator(cluster)
						.searchManagedEntities(new String[][] { { "ResourcePool", "name" }, }, true);

				if (resourcePools != null) {
					for (ManagedEntity resourcePool : resourcePools) {
						ResourcePool pool = (ResourcePool) resourcePool;

						// In vSphere the cluster's own root pool has the cluster as parent, so it
						// fails this type test and is not returned.
						boolean isResourcePool = pool.getParent().getMOR().getType().equals("ResourcePool");

						// Only top-level pools, i.e. direct children of the cluster's root "Resources" pool
						if (isResourcePool && "Resources".equals(pool.getParent().getName())) {
							String uuid = pool.getMOR().getVal();
							String name = pool.getName();
							HashMap<String, String> map = new HashMap<>();
							map.put("UUID", uuid);
							map.put("NAME", name);
							retList.add(map);
						}
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retList;
	}

	/**
	 * Finds a resource pool by name anywhere under the root folder and lists its direct child
	 * pools as UUID and NAME. A name used by pools in several clusters resolves to whichever pool
	 * the search returns first, so the children may belong to a different cluster than the caller
	 * expects.
	 */
	public ArrayList<HashMap<String, String>> getResourcePoolInRP(String parentRPName, Folder rootFolder) {
		ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();

		try {

			// A failed search gives null, and casting null is allowed, so an unknown name leads to
			// an empty list rather than an exception.
			ResourcePool parentRP = (ResourcePool) new InventoryNavigator(rootFolder).searchManagedEntity("ResourcePool",
					parentRPName);
			if (parentRP != null) {
				ResourcePool[] resourcePools = parentRP.getResourcePools();
				if (resourcePools != null) {
					for (ManagedEntity resourcePool : resourcePools) {
						String poolName = resourcePool.getName();
						String parentType = resourcePool.getParent().getMOR().getType();
						// A child is kept only when its parent's managed object type is exactly
						// "ResourcePool".
						if ("ResourcePool".equals(parentType)) {
							String poolUuid = resourcePool.getMOR().getVal();
							HashMap<String, String> map = new HashMap<>();
							map.put("UUID", poolUuid);
							map.put("NAME", poolName);
							retList.add(map);
						}
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retList;
	}

	/**
	 * Reads properties for the entity types configured in the database using a single
	 * property-collector call over the shared session. It returns a Hashtable with keys
	 * "datacenter", "cluster" and "resourcepool", each holding one Hashtable per entity. Cluster
	 * and pool entries also receive their performance counter values. Session and retrieval
	 * failures are thrown to the caller; counter failures are only logged inside the counter
	 * methods.
	 */
	public Hashtable<String, ArrayList<Hashtable<String, Object>>> getDataFromVCenter() throws Exception {
		AMLog.debug("[VCenterDataCollector : getDataFromVCenter] hostname=" + hostname + " port=" + port);
		Hashtable<String, ArrayList<Hashtable<String, Object>>> retHash = new Hashtable<>();
		ArrayList<Hashtable<String, Object>> dcRetList = new ArrayList<Hashtable<String, Object>>();
		ArrayList<Hashtable<String, Object>> clusterRetList = new ArrayList<Hashtable<String, Object>>();
		ArrayList<Hashtable<String, Object>> resourcePoolRetList = new ArrayList<Hashtable<String, Object>>();
		VimPortType vimService = null;
		ObjectContent[] objectContents = null;
		VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
		// The database map decides which types and properties the filter spec asks for, and so
		// which keys appear in each element map.
		Map vmwareEntityProps = VMMonitorDBUtil.getVCenterPropsForDiscovery();
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
		tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(hostname));
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
		vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password, sslVersion, false);
		ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(hostname);

		objectContents = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[] { pfSpec });
		if (objectContents != null) {
			for (ObjectContent objectContent : objectContents) {
				Hashtable<String, Object> elementDetails = new Hashtable<>();
				ManagedObjectReference entityRef = objectContent.getObj();
				if (entityRef != null) {
					// "name" holds the managed object id; the display name, when requested,
					// arrives as "<type>.name".
					elementDetails.put("name", entityRef.getVal());
					String objectType = entityRef.getType();
					for (DynamicProperty property : objectContent.getPropSet()) {
						// Keys are the lower-cased type plus the property path; for example type
						// ClusterComputeResource and property "name" give
						// "clustercomputeresource.name".
						String propName = objectType.toLowerCase() + "." + property.getName();
						AMLog.info("[AMVCenterPoller:getDataFromVCenter] MOR.type :" + objectType + " MOR.val :"
								+ entityRef.getVal() + " MOR.getClass :" + entityRef.getClass() + "propName :" + propName);
						Object val = property.getVal();
						// Properties with null values are left out of the map entirely, so callers
						// must expect missing keys.
						if (val != null) {
							if ("clustercomputeresource.network".equals(propName)
									|| "clustercomputeresource.datastore".equals(propName)) {
								// Only the number of networks / datastores is kept
								ArrayOfManagedObjectReference aMOR = (ArrayOfManagedObjectReference) val;
								ManagedObjectReference[] morArray = aMOR.getManagedObjectReference();
								elementDetails.put(propName, (morArray != null ? morArray.length : 0));
							} else if ("resourcepool.vm".equals(propName)) {
								ArrayOfManagedObjectReference aMOR = (ArrayOfManagedObjectReference) val;
								ManagedObjectReference[] morArray = aMOR.getManagedObjectReference();
								if (morArray != null) {
									// VM references are turned into ManagedEntity objects on the
									// cached server connection for this host. When the pool has no
									// VMs, the key is not set.
									ServerConnection sc = vcSession.getServerConnection(hostname);
									ManagedEntity mos[] = MorUtil.createManagedEntities(sc, morArray);
									elementDetails.put(propName, mos);
								}
							} else if ("resourcepool.parent".equals(propName)) {
								// The parent reference is split into its type and its MOR value;
								// "resourcepool.parent.name" therefore holds an id, not a display
								// name.
								elementDetails.put("resourcepool.parent.type",
										((ManagedObjectReference) val).getType());
								elementDetails.put("resourcepool.parent.name",
										((ManagedObjectReference) val).getVal());
							} else {
								// Any other value is stored as its toString() text.
								elementDetails.put(propName, val.toString());
							}
						}
					}
					// Entities of types other than the three handled here are read but not
					// returned.
					if ("datacenter".equals(objectType.toLowerCase())) {
						dcRetList.add(elementDetails);
					} else if ("clustercomputeresource".equals(objectType.toLowerCase())
							|| "computecesource".equals(objectType.toLowerCase())) {
						// Counters are looked up by the cluster's display name, which is present
						// only if "name" is among the configured cluster properties.
						String clusterName = (String) elementDetails.get("clustercomputeresource.name");
						elementDetails.putAll(getCounterValues(clusterName, entityRef));
						clusterRetList.add(elementDetails);
					} else if (objectType.equals("ResourcePool")) {
						// The fallback to "resourcepool.name" is the key actually filled for
						// pools, since pool properties are prefixed with "resourcepool.".
						String rpName = (String) elementDetails.get("clustercomputeresource.name");
						if (rpName == null) {
							rpName = (String) elementDetails.get("resourcepool.name");
						}
						elementDetails.putAll(getResourcePoolCounterValues(rpName, entityRef));
						resourcePoolRetList.add(elementDetails);
					}
				}
			}
		}
		// All three keys are always present, each with a possibly empty list.
		retHash.put("datacenter", dcRetList);
		retHash.put("cluster", clusterRetList);
		retHash.put("resourcepool", resourcePoolRetList);
		// The full result is dumped only at log level 4 because it can be large.
		if(AMLog.getLogLevel() == 4) {
			AMLog.info("[AMVCenterPoller:getDataFromVCenter] vcenter hostname --" + hostname + " and retHash -- " + retHash);
		}
		return retHash;
	}

	/**
	 * Collects last-hour performance values for one resource pool. It resolves the pool by name
	 * through the shared connection, fetches the counter catalog, builds one query, and reduces
	 * each returned series to a single long. The map holds, for each counter name, a list of
	 * values, a parallel "<counter>.instances" list of instance names, and collection and server
	 * timestamps. Errors are printed and whatever was gathered is returned, possibly an empty map.
	 */
	public Map getResourcePoolCounterValues(String rpName, ManagedObjectReference resourcePoolManagedObjectReference) {

		ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(hostname);
		ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(hostname);
		Map<String, List> entityTypeVsPerfProp = new HashMap<>();
		Map vmwareEntityProps;
		vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
		// "ResourcePool_Perf" lists the counter names to query; if it is absent, no query spec is
		// built and queryPerf is sent an empty array.
		entityTypeVsPerfProp.put("ResourcePool", (List) vmwareEntityProps.get("ResourcePool_Perf"));
		VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
		VimPortType vimService = null;
		try {
			vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password, sslVersion,
					false);
			ServiceInstance si = new ServiceInstance(vcSession.getServerConnection(hostname));
			Folder rootFolder = si.getRootFolder();
			ResourcePool rpool = (ResourcePool) new InventoryNavigator(rootFolder).searchManagedEntity("ResourcePool",
					rpName);
			// The reference passed in is replaced by the one found by name, so the argument is
			// used only if the lookup fails before this line.
			resourcePoolManagedObjectReference = rpool.getMOR();

			// The PerfManager reference from the live service content replaces the one taken from
			// VMWareAPIUtil above.
			perfManager = si.getServiceContent().getPerfManager();
			AMLog.debug("[VCenterDataCollector :getResourcePoolCounterValues] Type= "
					+ resourcePoolManagedObjectReference.getType() + " Val="
					+ resourcePoolManagedObjectReference.getVal() + " Class="
					+ resourcePoolManagedObjectReference.getClass());
			AMLog.debug("[VCenterDataCollector :getResourcePoolCounterValues] PerfManager Type= "
					+ perfManager.getType() + " Val=" + perfManager.getVal() + " Class="
					+ perfManager.getClass());
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// The same map is looked up by counter name when the query is built and by the decimal
		// counter id when results are read, so it must answer both kinds of key.
		Map counterInfoMap = VMWareESXDataCollector.getPerfCounters(vimService, propCollector, perfManager);

		Map entityPerfPropMap = new Hashtable();
		PerfEntityMetricBase[] retVal = null;
		try {
			// The server clock, not the local one, sets the query window and the servertime stamp.
			Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
			AMLog.debug(" [VCenterDataCollector :getResourcePoolCounterValues]  Server Current Time "
					+ serverCurrenttime.getTime().toString());
			List perfQuerySpecList = new ArrayList();
			PerfQuerySpec[] perfQuerySpecArr;
			Map returnMap = new HashMap();

			perfQuerySpecList = new ArrayList();
			List perfPropList = entityTypeVsPerfProp.get("ResourcePool");
			if (perfPropList != null) {

				String[] entityPropPathArr = (String[]) perfPropList.toArray(new String[perfPropList.size()]);
				perfQuerySpecList.add(getPerfQuerySpec(resourcePoolManagedObjectReference, entityPropPathArr,
						serverCurrenttime, counterInfoMap, 300));
			}

			AMLog.debug(" AMVCenterPoller :getRPCounterValues: perfQuerySpecList.size()=================>"
					+ perfQuerySpecList.size());
			perfQuerySpecArr = (PerfQuerySpec[]) perfQuerySpecList
					.toArray(new PerfQuerySpec[perfQuerySpecList.size()]);

			// All metric ids go into a single query for the one pool entity.
			retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
			// Collection time is the local clock right after the query returns.
			long collectiontime = System.currentTimeMillis();

			int resultSize = 0;
			if (retVal != null) {
				AMLog.debug("============AMVCenterPoller :getRPCounterValues: (retVal != null)=================");
				resultSize = retVal.length;
			}
			AMLog.debug(" AMVCenterPoller :getRPCounterValues: resultSize=================>" + resultSize);

			for (int i = 0; i < resultSize; i++) {
				String objectType = retVal[i].getEntity().getType();
				String objTypeLowerCase = objectType.toLowerCase() + ".";
				PerfEntityMetricBase perfEntity = retVal[i];
				PerfMetricSeries[] vals = ((PerfEntityMetric) retVal[i]).value;
				PerfSampleInfo[] infos = ((PerfEntityMetric) retVal[i]).sampleInfo;
				// An entity with no samples adds nothing, not even timestamps.
				if ((infos == null) || (infos.length == 0)) {
					AMLog.debug("Error :AMVCenterPoller :getRPCounterValues: no samples found. val -> " + vals);
				} else {
					int metricSize = vals.length;
					AMLog.debug(" AMVCenterPoller :getRPCounterValues: metricSize=================>" + metricSize);
					for (int vi = 0; vi < metricSize; vi++) {
						// Counter ids are turned into strings to match the keys of counterInfoMap.
						String counterId = "" + vals[vi].getId().getCounterId();
						VICounterInfo cinfo = (VICounterInfo) counterInfoMap.get(counterId);
						String counterName = cinfo.name;
						String instanceLabel = counterName + ".instances";
						String instanceName = vals[vi].id.instance;
						// -1 remains the value for series that are not integer series.
						long val = -1;
						if (vals[vi] instanceof PerfMetricIntSeries) {
							PerfMetricIntSeries metricInt = (PerfMetricIntSeries) vals[vi];
							long[] longs = metricInt.value;
							String metricRollupType = cinfo.rollupType;
							int valSize = longs.length;
							// Usage percentages come in hundredths; memory counters are scaled down by 1024
							long devideWith = 1;
							// Usage percentages come back in hundredths, so an average of 2537
							// becomes 25 after integer division. Memory counters other than the
							// two excluded ones are divided by 1024, so 2097152 becomes 2048.
							if (("cpu.usage.average".equals(counterName)) || ("mem.usage.average".equals(counterName))) {
								devideWith = 100;
							} else if ((counterName.startsWith("mem."))
									&& (!"mem.reservedCapacity.average".equals(counterName))
									&& (!"mem.totalmb.average".equals(counterName))) {
								devideWith = 1024;
							}
							// The reduction follows the counter's rollup type; any other type
							// takes the last sample. With no samples and an unknown rollup, val
							// stays -1, and dividing by 100 or 1024 then truncates it to 0.
							if (metricRollupType.equals("average")) {
								val = MathUtil.average(longs);
							} else if (metricRollupType.equals("summation")) {
								val = MathUtil.sum(longs);
							} else if (metricRollupType.equals("maximum")) {
								val = MathUtil.max(longs);
							} else if (metricRollupType.equals("minimum")) {
								val = MathUtil.min(longs);
							} else if (valSize > 0) {
								val = longs[(valSize - 1)];
							}
							val /= devideWith;
						}
						// Instance names and values are appended together on each pass, so index n
						// of "<counter>.instances" belongs to index n of the value list. The
						// aggregate series, with an empty instance name, sits next to per-instance
						// ones.
						List counterInstanceList = (List) entityPerfPropMap.get(instanceLabel);
						if (counterInstanceList == null) {
							counterInstanceList = new ArrayList();
							entityPerfPropMap.put(instanceLabel, counterInstanceList);
						}
						counterInstanceList.add(instanceName);
						List counterValList = (List) entityPerfPropMap.get(counterName);
						if (counterValList == null) {
							counterValList = new ArrayList();
							entityPerfPropMap.put(counterName, counterValList);
						}
						counterValList.add(new Long(val));
					}
					// Keys take the entity's type prefix, e.g. "resourcepool.collectiontime", and
					// are rewritten for every entity in the result.
					entityPerfPropMap.put(objTypeLowerCase + "collectiontime", new Timestamp(collectiontime));
					entityPerfPropMap.put(objTypeLowerCase + "servertime",
							new Timestamp(serverCurrenttime.getTimeInMillis()));
					Map propvalMap = new HashMap();
				}
			}
		} catch (Exception e) {
			AMLog.debug("Error: [vmmonitor] while collect data for ==> " + rpName);
			e.printStackTrace();
		}
		return entityPerfPropMap;
	}

	/**
	 * Collects cluster counters in the same way as getResourcePoolCounterValues. It reads
	 * "Cluster_Perf", resolves the entity by name as a ComputeResource, and opens the session
	 * without the sslVersion argument. The result map has the same layout: per-counter value
	 * lists, parallel ".instances" lists, and type-prefixed timestamps. Query and parsing errors
	 * are caught by an inner handler, while failures reading the server time are caught by the
	 * outer one.
	 */
	public Map getCounterValues(String clusterName, ManagedObjectReference clusterMOR) {

		ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(hostname);
		ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(hostname);
		Map<String, List> entityTypeVsPerfProp = new HashMap<>();
		Map vmwareEntityProps;
		vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
		entityTypeVsPerfProp.put("Cluster", (List) vmwareEntityProps.get("Cluster_Perf"));
		VMWareSessionHandler vcSession = VMWareSessionHandler.getInstance();
		VimPortType vimService = null;
		try {
			// This overload of getVimService leaves out sslVersion, unlike the other calls in this
			// class.
			vimService = vcSession.getVimService(hostname, String.valueOf(port), username, password, false);
			ServiceInstance si = new ServiceInstance(vcSession.getServerConnection(hostname));
			Folder rootFolder = si.getRootFolder();

			ComputeResource cluster = (ComputeResource) new InventoryNavigator(rootFolder)
					.searchManagedEntity("ComputeResource", clusterName);
			// The reference passed in is replaced by the one found by name; if the lookup fails,
			// the passed reference and the PerfManager from VMWareAPIUtil are kept.
			clusterMOR = cluster.getMOR();

			perfManager = si.getServiceContent().getPerfManager();
			AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getType()= " + clusterMOR.getType()
					+ " perfManager.getType()=" + perfManager.getType());
			AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getVal()= " + clusterMOR.getVal()
					+ " perfManager.getVal()=" + perfManager.getVal());
			AMLog.debug(" AMVCenterPoller :getCounteValues: clusterMOR.getClass()= " + clusterMOR.getClass()
					+ " perfManager.getClass()=" + perfManager.getClass());
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		Map counterInfoMap = VMWareESXDataCollector.getPerfCounters(vimService, propCollector, perfManager);

		Map entityPerfPropMap = new Hashtable();
		PerfEntityMetricBase[] retVal = null;
		try {
			Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
			AMLog.debug(" AMVCenterPoller :getCounteValues:  Server Current Time "
					+ serverCurrenttime.getTime().toString());
			List perfQuerySpecList = new ArrayList();
			PerfQuerySpec[] perfQuerySpecArr;
			Map returnMap = new HashMap();

			// Failures while querying or parsing are logged here, and the map filled so far is
			// still returned.
			try {
				String entityName = clusterName;
				String entityType = "Cluster";
				List perfPropList = entityTypeVsPerfProp.get(entityType);
				perfQuerySpecList = new ArrayList();
				if (perfPropList != null) {
					String[] entityPropPathArr = (String[]) perfPropList.toArray(new String[perfPropList.size()]);
					ManagedObjectReference entityRef = clusterMOR;
					perfQuerySpecList.add(getPerfQuerySpec(entityRef, entityPropPathArr, serverCurrenttime,
							counterInfoMap, 300));
				}
				perfQuerySpecArr = (PerfQuerySpec[]) perfQuerySpecList
						.toArray(new PerfQuerySpec[perfQuerySpecList.size()]);

				// One query spec for the cluster entity returns one result per entity, with one
				// series per counter and instance.
				retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
				long collectiontime = System.currentTimeMillis();

				int resultSize = 0;
				if (retVal != null) {
					resultSize = retVal.length;
				}

				for (int i = 0; i < resultSize; i++) {
					String morName = entityName;

					String objectType = retVal[i].getEntity().getType();
					String objTypeLowerCase = objectType.toLowerCase() + ".";
					PerfEntityMetricBase perfEntity = retVal[i];
					PerfMetricSeries[] vals = ((PerfEntityMetric) retVal[i]).value;
					PerfSampleInfo[] infos = ((PerfEntityMetric) retVal[i]).sampleInfo;
					if ((infos == null) || (infos.length == 0)) {
						AMLog.debug("Error [vmmonitor]: no samples found. val -> " + vals);
					} else {
						int metricSize = vals.length;
						for (int vi = 0; vi < metricSize; vi++) {
							String counterId = "" + vals[vi].getId().getCounterId();
							VICounterInfo cinfo = (VICounterInfo) counterInfoMap.get(counterId);
							String counterName = cinfo.name;
							String instanceLabel = counterName + ".instances";
							String instanceName = vals[vi].id.instance;
							long val = -1;
							if (vals[vi] instanceof PerfMetricIntSeries) {
								PerfMetricIntSeries metricInt = (PerfMetricIntSeries) vals[vi];
								long[] longs = metricInt.value;
								String metricRollupType = cinfo.rollupType;
								int valSize = longs.length;
								// Usage percentages come in hundredths; memory counters are scaled down by 1024
								long devideWith = 1;
								// Same scaling as for pools: for example, cpu.usage.average 4210
								// becomes 42, and memory counters are divided by 1024 except
								// reservedCapacity and totalmb.
								if (("cpu.usage.average".equals(counterName))
										|| ("mem.usage.average".equals(counterName))) {
									devideWith = 100;
								} else if ((counterName.startsWith("mem."))
										&& (!"mem.reservedCapacity.average".equals(counterName))
										&& (!"mem.totalmb.average".equals(counterName))) {
									devideWith = 1024;
								}
								// Same reduction as for pools; with an empty series and an unknown
								// rollup, val stays -1 before the integer division.
								if (metricRollupType.equals("average")) {
									val = MathUtil.average(longs);
								} else if (metricRollupType.equals("summation")) {
									val = MathUtil.sum(longs);
								} else if (metricRollupType.equals("maximum")) {
									val = MathUtil.max(longs);
								} else if (metricRollupType.equals("minimum")) {
									val = MathUtil.min(longs);
								} else if (valSize > 0) {
									val = longs[(valSize - 1)];
								}
								val /= devideWith;
							}
							// Values and instance names are appended in step so their indexes line
							// up.
							List counterInstanceList = (List) entityPerfPropMap.get(instanceLabel);
							if (counterInstanceList == null) {
								counterInstanceList = new ArrayList();
								entityPerfPropMap.put(instanceLabel, counterInstanceList);
							}
							counterInstanceList.add(instanceName);
							List counterValList = (List) entityPerfPropMap.get(counterName);
							if (counterValList == null) {
								counterValList = new ArrayList();
								entityPerfPropMap.put(counterName, counterValList);
							}
							counterValList.add(new Long(val));
						}
						// Keys take the entity's type prefix, e.g.
						// "clustercomputeresource.servertime".
						entityPerfPropMap.put(objTypeLowerCase + "collectiontime", new Timestamp(collectiontime));
						entityPerfPropMap.put(objTypeLowerCase + "servertime",
								new Timestamp(serverCurrenttime.getTimeInMillis()));
						Map propvalMap = new HashMap();
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				AMLog.debug("=========== Exception =======> " + ee.toString());
			}
		} catch (Exception e) {
			AMLog.debug("Error: [vmmonitor] while collect data for ==> " + clusterName);
			e.printStackTrace();
		}
		return entityPerfPropMap;
	}

	/**
	 * Builds one PerfQuerySpec for an entity from counter names. Each name known in counterIdMap
	 * becomes a metric id for all instances; unknown names are logged and skipped. The window ends
	 * at the given server time. It returns null if building the spec throws.
	 */
	private PerfQuerySpec getPerfQuerySpec(ManagedObjectReference entityMor, String[] perfCounterArr,
			Calendar serverCurrtime, Map counterIdMap, int interval) {
		PerfQuerySpec pqSpec = null;
		int counterId = -1;
		PerfMetricId[] perfMetricIdArr = new PerfMetricId[perfCounterArr.length];
		try {
			int i = 0;
			for (String perfCounter : perfCounterArr) {
				VICounterInfo cinfo = (VICounterInfo) counterIdMap.get(perfCounter);

				if (cinfo == null) {
					AMLog.debug(
							"[VCenterDataCollector : getPerfQuerySpec] Error counter id is not present for " + perfCounter + "\n");
					continue;
				}
				perfMetricIdArr[i] = new PerfMetricId();
				// "*" asks for every instance of the counter, including the aggregate series.
				perfMetricIdArr[i].setInstance("*");
				perfMetricIdArr[i].setCounterId(cinfo.id);
				AMLog.debug("[VCenterDataCollector : getPerfQuerySpec] Counter id " + counterId + " ----------- " + perfCounter);
				i++;
			}
			// Trims the unused slots left by skipped names; for example, five names with two
			// unknown give an array of three ids.
			perfMetricIdArr = Arrays.copyOf(perfMetricIdArr, i);
			Calendar eTime = null;
			Calendar sTime = null;

			// 5-minute interval queries the last hour, anything else the last day
			Calendar last_week = (Calendar) serverCurrtime.clone();
			if (interval == 300) {
				last_week.add(Calendar.MINUTE, -60);
			} else {
				last_week.add(Calendar.DAY_OF_MONTH, -1);
			}
			eTime = serverCurrtime;
			sTime = last_week;

			// The interval is used only to pick the window; no sampling interval is set on the
			// spec.
			pqSpec = new PerfQuerySpec();
			pqSpec.setEntity(entityMor);
			pqSpec.setMetricId(perfMetricIdArr);

			pqSpec.setStartTime(sTime);
			pqSpec.setEndTime(eTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pqSpec;
	}

}
