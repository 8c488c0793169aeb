/*
 * Collects one poll of a single cluster's configuration, performance stats, alerts and events over
 * the v4 REST API of a central management host, and returns them as formatted text for the
 * monitoring framework. callMain first sets up the shared HTTP client through initV4Connection,
 * resolves the cluster extId, and fetches the cluster config, returning an error output or
 * rerunning the poll through the v2 collector when that fails. It then lists hosts, storage
 * containers, optional VMs and disks, makes one stats request per entity, and appends each section
 * in a fixed order. Two static maps keyed by resource id keep the resolved extId and the last
 * event poll time across instances and polls. checkAuthentication reuses the same connection setup
 * to probe a single endpoint.
 */
package com.calvodex.appmanager.vservers.nutanix.v4;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixDataCollector;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields hold per-poll connection state set by initV4Connection; get, getJson and
 * getPaginated all read it, so initV4Connection must succeed before any of them run.
 */
public class NutanixV4ClusterCollector {

	// Nutanix v4 cluster monitor data collector, polling the cluster through its Prism Central.

	private static final ConcurrentHashMap<Long, Long> LAST_EVENT_POLL_TIME = new ConcurrentHashMap<>();
	// Per-resourceid cache of the resolved clusterExtId, so the full cluster list isn't fetched every poll.
	private static final ConcurrentHashMap<Long, String> CLUSTER_EXT_ID_CACHE = new ConcurrentHashMap<>();
	/**
	 * Size cap shared by both static maps: once a map holds this many entries it is cleared
	 * completely before the next put, rather than having single entries evicted.
	 */
	private static final int STATIC_CACHE_MAX_ENTRIES = 10000;

	private String hostName;
	/**
	 * Stays -1 when checkAuthentication runs without a resourceid property, so cache lookups then
	 * use -1 as the key.
	 */
	private long resourceId = -1;
	/**
	 * One client per collector instance; initV4Connection configures its headers and options, and
	 * every request this instance makes goes through it.
	 */
	private final URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
	private String pcHost;
	private int pcPort;
	private boolean isProxyRequired;
	private Properties proxyProperty;

	public String callMain(Properties props) {

		long startTime = System.currentTimeMillis();
		// A missing or non-numeric resourceid throws here, before any request is made.
		this.resourceId = Long.parseLong(props.getProperty("resourceid"));
		this.hostName = props.getProperty("HostName");
		StringBuilder out = new StringBuilder();

		if (!initV4Connection(props)) {
			return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("eum.dc.errorcode.7006"));
		}

		String clusterExtId = resolveClusterExtId(props);
		if (clusterExtId == null) {
			return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("am.webclient.nutanix.cluster.extid.notfound", new String[] { hostName }));
		}

		// The measured time covers only the config request, and it is what the availability tail
		// reports as response time, not the whole poll duration.
		long dcStartTime = System.currentTimeMillis();
		HTTPResponse configResponse = get(NutanixUtil.buildPath("/api/clustermgmt/v4.0/config/clusters/{0}", clusterExtId));
		long responseTime = System.currentTimeMillis() - dcStartTime;

		if (configResponse == null) {
			return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("eum.dc.errorcode.7006"));
		}
		int respcode = configResponse.getResponseCode();
		// A 401 is handled before the fallback check, so rejected credentials are never rerouted
		// to the v2 flow.
		if (respcode == 401) {
			return NutanixUtil.buildDcErrorOutput("0", FormatUtil.getString("eum.dc.openstack.errorcode.401"));
		}
		if (respcode != 200) {
			// Fall back to v2 only when the whole v4 namespace is absent; other failures are reported as they are.
			if (NutanixUtil.isStructuralV4Failure(String.valueOf(respcode))
					&& NutanixUtil.isV4FallbackEnabled()
					&& NutanixUtil.isV4NamespaceAbsent(urlDC, pcHost, pcPort, isProxyRequired, proxyProperty, "/api/clustermgmt/v4.0/config/clusters", resourceId)) {
				// All three conditions must hold and are checked in this order; the namespace
				// probe issues an extra request, so it only runs after the cheaper checks pass.
				return fallbackToV2(props, respcode);
			}
			// Drop any stale resolved extId so the next poll re-resolves it.
			if (NutanixUtil.isStructuralV4Failure(String.valueOf(respcode))) {
				// Removing the entry makes the next resolveClusterExtId call rebuild it from the
				// cluster list instead of retrying the same extId.
				CLUSTER_EXT_ID_CACHE.remove(resourceId);
			}
			return NutanixUtil.buildDcErrorOutput("1", NutanixUtil.getV4ErrorMessage(configResponse, pcHost));
		}

		AMLog.debug("NutanixV4ClusterCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName
				+ " :: ClusterExtId: " + clusterExtId + " :: v4 DataCollection Started.");

		JSONObject config = NutanixUtil.toJson(configResponse);

		// One query string is built per poll and appended to every stats request below: cluster,
		// hosts, containers and disks.
		String statsQuery = NutanixUtil.buildV4StatsQuery();

		JSONObject clusterStatsRoot = getJson(NutanixUtil.buildPath("/api/clustermgmt/v4.0/stats/clusters/{0}", clusterExtId) + "?" + statsQuery);

		// Stays null when the rack listing returns no data, which differs from an empty array that
		// gives 0; parseClusterData receives whichever applies.
		Integer rackCount = null;
		NutanixUtil.V4PaginatedList rackList = getPaginated(NutanixUtil.buildPath("/api/clustermgmt/v4.0/config/clusters/{0}/rackable-units", clusterExtId), null);
		if (rackList.data != null) {
			rackCount = rackList.data.length();
		}

		JSONArray hostArray = getPaginated(NutanixUtil.buildPath("/api/clustermgmt/v4.0/config/clusters/{0}/hosts", clusterExtId), null).data;
		List<NutanixV4Models.HostData> hosts = NutanixV4Parser.parseHosts(hostArray);
		// Stats are fetched one host at a time and only for valid extIds; hosts with an invalid
		// uuid keep only their config fields. Poll time grows with the host count.
		for (NutanixV4Models.HostData host : hosts) {
			if (NutanixUtil.isValidExtId(host.uuid)) {
				JSONObject hostStatsRoot = getJson(NutanixUtil.buildPath("/api/clustermgmt/v4.0/stats/clusters/{0}/hosts/{1}", clusterExtId, host.uuid) + "?" + statsQuery);
				NutanixV4Parser.parseHostStats(host, hostStatsRoot);
			}
		}

		// Hypervisor type is taken from the first host only, and is null when the cluster reports
		// no hosts.
		String hypervisorType = hosts.isEmpty() ? null : hosts.get(0).hypervisorType;
		NutanixV4Models.ClusterData cluster = NutanixV4Parser.parseClusterData(config, clusterStatsRoot, rackCount, hypervisorType);

		// The container listing is not scoped to the cluster path, so filterByCluster narrows it
		// on the client side.
		JSONArray containerArray = filterByCluster(getPaginated("/api/clustermgmt/v4.0/config/storage-containers", null).data, clusterExtId);
		List<NutanixV4Models.StorageContainerData> containers = NutanixV4Parser.parseStorageContainers(containerArray);
		for (NutanixV4Models.StorageContainerData container : containers) {
			if (NutanixUtil.isValidExtId(container.uuid)) {
				JSONObject containerStatsRoot = getJson(NutanixUtil.buildPath("/api/clustermgmt/v4.0/stats/storage-containers/{0}", container.uuid) + "?" + statsQuery);
				NutanixV4Parser.parseStorageContainerStats(container, containerStatsRoot);
			}
		}

		// AddVMS defaults to "0"; any positive value enables the VM section, while a non-numeric
		// value throws out of callMain.
		int includeVms = Integer.parseInt(props.getProperty("AddVMS", "0"));
		List<NutanixV4Models.VmListEntry> vmList = null;
		int vmTotal = 0;
		if (includeVms > 0) {
			// Unlike containers, the VM listing is scoped on the server by a cluster filter
			// parameter.
			NutanixUtil.V4PaginatedList vmResult = getPaginated("/api/vmm/v4.0/ahv/config/vms", NutanixUtil.buildClusterScopeFilter(clusterExtId));
			vmList = NutanixV4Parser.parseVmList(vmResult.data);
			// Uses the server-reported total when it is non-negative, otherwise the parsed count;
			// for example a total of -1 with 40 parsed entries gives 40.
			vmTotal = vmResult.total >= 0 ? vmResult.total : vmList.size();
			for (NutanixV4Models.VmListEntry vmEntry : vmList) {
				// Only entries in a powered-down state get an rcaMessage, built from the VM name
				// and its power state.
				if (NutanixV4ConfFormatter.isPoweredDownState(vmEntry.powerState)) {
					vmEntry.rcaMessage = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[] { vmEntry.name, vmEntry.powerState });
				}
			}
		}

		JSONArray diskArray = getPaginated("/api/clustermgmt/v4.0/config/disks", null).data;
		// Unlike containers, disks are narrowed to this cluster by the parser, which receives
		// clusterExtId.
		List<NutanixV4Models.DiskData> disks = NutanixV4Parser.parseDisks(diskArray, clusterExtId);
		for (NutanixV4Models.DiskData disk : disks) {
			if (NutanixUtil.isValidExtId(disk.uuid)) {
				JSONObject diskStatsRoot = getJson(NutanixUtil.buildPath("/api/clustermgmt/v4.0/stats/disks/{0}", disk.uuid) + "?" + statsQuery);
				NutanixV4Parser.parseDiskStats(disk, diskStatsRoot);
			}
		}

		// The order of these append calls fixes the section order in the output text.
		NutanixV4ConfFormatter.appendHostDetailsTable(out, hosts);

		NutanixV4ConfFormatter.appendClusterScalars(out, cluster);

		NutanixV4ConfFormatter.appendDiskDetailsTable(out, disks);

		// vmList is null when VMs are disabled; the formatter also receives includeVms and the
		// total to tell these cases apart.
		NutanixV4ConfFormatter.appendVmChildResourceBlock(out, vmList, includeVms, vmTotal);

		NutanixV4ConfFormatter.appendStorageContainerTable(out, containers);

		// Alert and event failures are caught inside this call, so they never fail the poll or
		// drop the sections already appended.
		appendAlertAndEventSections(out, props, clusterExtId);

		// Only reached after the config request returned 200, so the tail always carries
		// availability "0" and the running message.
		NutanixV4ConfFormatter.appendAvailabilityTail(out, String.valueOf(responseTime), "0", FormatUtil.getString("am.webclient.nutanix.cluster.running"));

		long totalTimeTaken = System.currentTimeMillis() - startTime;
		AMLog.debug("NutanixV4ClusterCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: v4 DataCollection Completed :: " + totalTimeTaken + "ms");
		// The VM count passed is 0 when the VM section is disabled.
		logSlowPollIfNeeded(props, totalTimeTaken, hosts.size(), containers.size(), disks.size(), vmList != null ? vmList.size() : 0);

		return out.toString();
	}

	// Connectivity/auth test - probes the cached cluster endpoint if an extId is known, otherwise the first page of the cluster list.
	public Properties checkAuthentication(Properties props) {

		// These defaults describe a failed probe and are what is returned when initV4Connection
		// fails or any exception is thrown.
		String authentication = "failed";
		this.hostName = props.getProperty("HostName");
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		Integer availability = Integer.parseInt("1");
		long responseTime = 0L;
		try {
			// resourceid is optional here; without it the cache lookup uses the current
			// resourceId, and initV4Connection applies no retry delay.
			if (props.containsKey("resourceid")) {
				this.resourceId = Long.parseLong(props.getProperty("resourceid"));
			}
			if (initV4Connection(props)) {
				String clusterExtId = CLUSTER_EXT_ID_CACHE.get(resourceId);
				// With a cached valid extId the probe hits that cluster directly; otherwise it
				// requests one cluster of the list, which is enough to test reachability and
				// credentials.
				String authPath = NutanixUtil.isValidExtId(clusterExtId)
						? NutanixUtil.buildPath("/api/clustermgmt/v4.0/config/clusters/{0}", clusterExtId)
						: "/api/clustermgmt/v4.0/config/clusters?$page=0&$limit=1";
				long dcStartTime = System.currentTimeMillis();
				HTTPResponse response = get(authPath);
				responseTime = System.currentTimeMillis() - dcStartTime;
				int respcode = response.getResponseCode();
				if (respcode == 200) {
					authentication = "passed";
					availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
					availability = Integer.parseInt("0");
				} else if (respcode == 401) {
					availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
					availability = Integer.parseInt("0");
				} else {
					availmess = NutanixUtil.getV4ErrorMessage(response, pcHost);
				}
			}
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: checkAuthentication() :: HostName: " + hostName + " :: Exception in v4 availability probe. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return NutanixUtil.buildAuthResult(authentication, availmess, availability, responseTime);
	}

	/**
	 * Returns false when the target host arguments cannot be resolved or any step throws, for
	 * example a non-numeric Port; on success it sets pcHost, pcPort and the proxy fields used by
	 * every later request.
	 */
	private boolean initV4Connection(Properties props) {
		try {
			Properties runtimeProps = NutanixUtil.resolveV4PcArgs(props);
			if (runtimeProps == null) {
				AMLog.debug("NutanixV4ClusterCollector :: initV4Connection() :: ResourceID: " + resourceId + " :: Multi-cluster parent args unresolvable - cannot determine the PC target.");
				return false;
			}
			this.pcHost = runtimeProps.getProperty("HostName");
			this.pcPort = Integer.parseInt(runtimeProps.getProperty("Port"));
			String userName = runtimeProps.getProperty("UserName");
			String password = runtimeProps.getProperty("Password");
			// Builds a Basic authorization header from the encoded user name and password, sent
			// with every request of this client.
			String credential = "Basic " + NutanixUtil.encodePassword(userName, password);
			urlDC.setFormSubmissionData("G");
			urlDC.setHeaders(NutanixUtil.headerValue(credential));
			urlDC.setResponseType("J");
			urlDC.useHTTPClient5();
			urlDC.setMonitorType("Nutanix");
			proxyProperty = ProxyUtil.proxyCheck(pcHost);
			// A proxy is used only when proxyCheck returns a valid, non-empty Properties object.
			isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
			// The retry delay is applied only when a resource id is present.
			if (props.containsKey("resourceid")) {
				NutanixUtil.applyV4RetryDelay(urlDC, props);
			}
			return true;
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: initV4Connection() :: ResourceID: " + resourceId + " :: Exception preparing the PC connection. Error Message: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns whatever the client returns, possibly null; the log line shows code -1 in that case.
	 */
	private HTTPResponse get(String path) {
		long callStart = System.currentTimeMillis();
		HTTPResponse response = urlDC.getResponse(pcHost, pcPort, true, null, null, path, isProxyRequired, proxyProperty);
		AMLog.debug("NutanixV4ClusterCollector :: get() :: ResourceID: " + resourceId + " :: PC: " + pcHost + " :: Path: " + path
				+ " :: Code: " + (response != null ? response.getResponseCode() : -1) + " :: " + (System.currentTimeMillis() - callStart) + "ms");
		return response;
	}

	/**
	 * Returns null for a null response and for any non-200 code, so callers treat missing and
	 * failed stats the same way.
	 */
	private JSONObject getJson(String path) {
		HTTPResponse response = get(path);
		return response != null && response.getResponseCode() == 200 ? NutanixUtil.toJson(response) : null;
	}

	/**
	 * Paging is done by NutanixUtil with this instance's connection; callers read .data, which may
	 * be null, and the VM section also reads .total.
	 */
	private NutanixUtil.V4PaginatedList getPaginated(String basePath, String extraODataParams) {
		return NutanixUtil.getV4PaginatedData(urlDC, pcHost, pcPort, isProxyRequired, proxyProperty, basePath, extraODataParams, resourceId);
	}

	/**
	 * A cache hit skips the network entirely; an invalid cached value falls through to a full
	 * resolution from the cluster list.
	 */
	private String resolveClusterExtId(Properties props) {
		// Serve the extId from cache after the first successful resolution.
		String cachedExtId = CLUSTER_EXT_ID_CACHE.get(resourceId);
		if (NutanixUtil.isValidExtId(cachedExtId)) {
			return cachedExtId;
		}
		try {
			// Resolve by external IP first, then fall back to matching the HostName or the display name as a cluster name.
			JSONArray clusters = getPaginated("/api/clustermgmt/v4.0/config/clusters", null).data;
			if (clusters != null) {
				String displayName = props.getProperty("displayname");
				JSONObject extIpMatch = null;
				JSONObject nameMatch = null;
				// An external IP match wins and ends the loop, while a name match keeps only the
				// first one seen. Example: cluster A matches by name and a later cluster B by
				// external IP, so B is chosen.
				for (int iter = 0; iter < clusters.length(); iter++) {
					JSONObject cluster = clusters.getJSONObject(iter);
					Object externalIp = NutanixUtil.getNestedValue(cluster, "network", "externalAddress", "ipv4", "value");
					if (externalIp != null && externalIp.toString().equalsIgnoreCase(hostName)) {
						extIpMatch = cluster;
						break;
					}
					String clusterName = cluster.optString("name", null);
					// displayName may be null; equalsIgnoreCase then returns false, so only the
					// HostName comparison can match.
					if (nameMatch == null && clusterName != null && (clusterName.equalsIgnoreCase(hostName) || clusterName.equalsIgnoreCase(displayName))) {
						nameMatch = cluster;
					}
				}
				JSONObject matched = extIpMatch != null ? extIpMatch : nameMatch;
				if (matched != null) {
					String resolvedExtId = matched.optString("extId", null);
					// Never cache a non-UUID extId.
					if (!NutanixUtil.isValidExtId(resolvedExtId)) {
						AMLog.debug("NutanixV4ClusterCollector :: resolveClusterExtId() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Resolved extId is not a UUID - rejecting it.");
						return null;
					}
					AMLog.debug("NutanixV4ClusterCollector :: resolveClusterExtId() :: ResourceID: " + resourceId + " :: HostName: " + hostName
							+ " :: Resolved ClusterExtId: " + resolvedExtId + " via " + (extIpMatch != null ? "external IP" : "cluster name") + " match (cached for subsequent polls).");
					// When the map reaches the cap it is emptied first, so other monitors
					// re-resolve their extIds on their next poll.
					if (CLUSTER_EXT_ID_CACHE.size() >= STATIC_CACHE_MAX_ENTRIES) {
						CLUSTER_EXT_ID_CACHE.clear();
					}
					CLUSTER_EXT_ID_CACHE.put(resourceId, resolvedExtId);
					return resolvedExtId;
				}
			}
			// Reached when the list is null, empty or has no match; the null return makes callMain
			// report the extId-not-found error.
			AMLog.info("NutanixV4ClusterCollector :: resolveClusterExtId() :: ResourceID: " + resourceId + " :: HostName: " + hostName
					+ " :: No cluster on this Prism Central matches the monitor's HostName (external IP), HostName as cluster name, or display name - "
					+ "the monitor will report down until the cluster is registered or the HostName is corrected.");
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: resolveClusterExtId() :: ResourceID: " + resourceId + " :: Exception resolving ClusterExtId. Error Message: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Null input returns null. If any entry has clusterExtId, only entries whose value matches are
	 * returned, and entries without the field are dropped; example: [{X},{Y},{}] with X gives
	 * [{X}]. An exception returns the unfiltered array.
	 */
	private JSONArray filterByCluster(JSONArray arrData, String clusterExtId) {
		if (arrData == null) {
			return null;
		}
		try {
			boolean clusterFieldSeen = false;
			JSONArray arrFilteredData = new JSONArray();
			for (int iter = 0; iter < arrData.length(); iter++) {
				JSONObject jsonDataObj = arrData.getJSONObject(iter);
				if (jsonDataObj.has("clusterExtId")) {
					clusterFieldSeen = true;
					if (clusterExtId.equalsIgnoreCase(jsonDataObj.optString("clusterExtId"))) {
						arrFilteredData.put(jsonDataObj);
					}
				}
			}
			if (clusterFieldSeen) {
				return arrFilteredData;
			}
			// No entity carries a clusterExtId, so all entities are kept; on a multi-cluster PC they may belong to other clusters.
			AMLog.info("NutanixV4ClusterCollector :: filterByCluster() :: ResourceID: " + resourceId
					+ " :: No clusterExtId field on storage containers - including all entities. On a multi-cluster Prism Central this section may show entities of other clusters.");
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: filterByCluster() :: ResourceID: " + resourceId + " :: Exception filtering by cluster. Error Message: " + e.getMessage());
		}
		return arrData;
	}

	/**
	 * Each section runs only when its DCComponents flag is Boolean.TRUE. One try block covers
	 * both, so an exception in the alert section also skips events.
	 */
	private void appendAlertAndEventSections(StringBuilder out, Properties props, String clusterExtId) {
		try {
			Properties dcProps = (Properties) props.get("DCComponents");
			if (dcProps != null && Boolean.TRUE.equals(dcProps.get("AlertValues"))) {
				// The count is at least 1: a configured 0 or negative value becomes 1, and a
				// missing or non-numeric one becomes 20.
				int maxCount = Math.max(getServerConfigCount("am.nutanix.alert.count", 20), 1);
				JSONObject alertRoot = fetchServiceability("/api/monitoring/v4.0/serviceability/alerts", "/api/prism/v4.0/serviceability/alerts");
				int retentionDays = NutanixUtil.getIntConfig("am.nutanix.alert.retention.days", 1);
				List<NutanixV4Models.AlertData> alertList = NutanixV4Parser.parseAlerts(alertRoot != null ? alertRoot.optJSONArray("data") : null, retentionDays);
				alertList = filterByClusterUuid(alertList, clusterExtId, alertData -> alertData.clusterUuid, "alerts");
				// Truncation happens after cluster filtering and keeps the first maxCount entries
				// of the filtered list.
				if (alertList.size() > maxCount) {
					alertList = alertList.subList(0, maxCount);
				}
				NutanixV4ConfFormatter.appendAlertDetailsTable(out, alertList);
			}
			if (dcProps != null && Boolean.TRUE.equals(dcProps.get("EventValues"))) {
				int maxCount = Math.max(getServerConfigCount("am.nutanix.event.count", 20), 1);
				long lastEventTime = resolveLastEventTime();
				// Taken before the fetch, so an event created during the request has a later
				// timestamp and is still picked up on the next poll.
				long newLastEventTime = System.currentTimeMillis();
				JSONObject eventRoot = fetchServiceability("/api/monitoring/v4.0/serviceability/events", "/api/prism/v4.0/serviceability/events");
				List<NutanixV4Models.EventData> eventList = NutanixV4Parser.parseEvents(eventRoot != null ? eventRoot.optJSONArray("data") : null);
				eventList = filterByClusterUuid(eventList, clusterExtId, eventData -> eventData.clusterUuid, "events");
				// A value of 0 means no earlier poll is known and disables the time filter; the
				// comparison is strict, so an event stamped exactly at lastEventTime is dropped.
				if (lastEventTime > 0) {
					List<NutanixV4Models.EventData> freshEvents = new ArrayList<>();
					for (NutanixV4Models.EventData eventData : eventList) {
						if (eventData.createdTimeMillis > lastEventTime) {
							freshEvents.add(eventData);
						}
					}
					eventList = freshEvents;
				}
				if (eventList.size() > maxCount) {
					eventList = eventList.subList(0, maxCount);
				}
				NutanixV4ConfFormatter.appendEventDetailsTable(out, eventList);
				// The poll time only advances when the fetch returned data; after a failed fetch
				// the old mark stays, so the next poll still covers the missed window.
				if (eventRoot != null) {
					if (LAST_EVENT_POLL_TIME.size() >= STATIC_CACHE_MAX_ENTRIES) {
						LAST_EVENT_POLL_TIME.clear();
					}
					LAST_EVENT_POLL_TIME.put(resourceId, newLastEventTime);
				}
			}
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: appendAlertAndEventSections() :: ResourceID: " + resourceId + " :: Exception. Error Message: " + e.getMessage());
		}
	}

	private JSONObject fetchServiceability(String monitoringPath, String prismPath) {
		// Each call reads only the first page of 100 entries, newest first; the encoded space in
		// orderby separates the field from the direction.
		String query = "?$page=0&$limit=100&$orderby=creationTime%20desc";
		JSONObject root = getJson(monitoringPath + query);
		if (root == null) {
			AMLog.debug("NutanixV4ClusterCollector :: fetchServiceability() :: ResourceID: " + resourceId + " :: " + monitoringPath + " unavailable - retrying the prism namespace.");
			root = getJson(prismPath + query);
		}
		return root;
	}

	/**
	 * Same rule as filterByCluster for parsed lists: if any entry has a non-null cluster uuid,
	 * entries with a null uuid are dropped; if none does, the original list is returned, logging
	 * only when it is non-empty.
	 */
	private <T> List<T> filterByClusterUuid(List<T> entries, String clusterExtId, Function<T, String> clusterUuidOf, String label) {
		// Keep only the registered cluster's entries - otherwise on a multi-cluster PC each cluster's monitor shows the other clusters' alerts/events too.
		boolean clusterFieldSeen = false;
		List<T> kept = new ArrayList<>();
		for (T entry : entries) {
			String entryUuid = clusterUuidOf.apply(entry);
			if (entryUuid != null) {
				clusterFieldSeen = true;
				if (clusterExtId.equalsIgnoreCase(entryUuid)) {
					kept.add(entry);
				}
			}
		}
		if (clusterFieldSeen) {
			return kept;
		}
		if (!entries.isEmpty()) {
			AMLog.info("NutanixV4ClusterCollector :: filterByClusterUuid() :: ResourceID: " + resourceId + " :: No clusterUUID field on " + label
					+ " - including all entities. On a multi-cluster Prism Central this section may show entries of other clusters.");
		}
		return entries;
	}

	/**
	 * Returns 0 when the framework lookup throws, which makes the caller skip time filtering for
	 * this poll.
	 */
	private long resolveLastEventTime() {
		// In-memory poll time first, then the framework's last collected time.
		Long cached = LAST_EVENT_POLL_TIME.get(resourceId);
		if (cached != null) {
			return cached;
		}
		try {
			return DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceId), "EventValues");
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: resolveLastEventTime() :: ResourceID: " + resourceId + " :: Exception reading last collected time - treating as first poll. Error Message: " + e.getMessage());
			return 0;
		}
	}

	private void logSlowPollIfNeeded(Properties props, long totalTimeTaken, int hostCount, int containerCount, int diskCount, int vmCount) {
		try {
			String pollIntervalInMin = props.getProperty("pollintervalinmin");
			if (SecurityUtil.isValid(pollIntervalInMin)) {
				// Example: pollintervalinmin 5 gives 300000 ms, and a poll is logged as slow above
				// 240000 ms, the 80% threshold; a non-numeric value is caught below.
				long pollIntervalMs = Long.parseLong(pollIntervalInMin) * 60 * 1000;
				if (pollIntervalMs > 0 && totalTimeTaken > pollIntervalMs * 80 / 100) {
					AMLog.info("NutanixV4ClusterCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName
							+ " :: SLOW POLL - v4 collection took " + totalTimeTaken + "ms of a " + pollIntervalMs + "ms interval (per-entity stats fan-out: "
							+ hostCount + " hosts, " + containerCount + " containers, " + diskCount + " disks, " + vmCount + " VMs). Consider a longer poll interval for this monitor.");
				}
			}
		} catch (Exception e) {
			AMLog.debug("NutanixV4ClusterCollector :: logSlowPollIfNeeded() :: ResourceID: " + resourceId + " :: Exception evaluating poll duration. Error Message: " + e.getMessage());
		}
	}

	private static int getServerConfigCount(String key, int defaultValue) {
		try {
			// Any failure reading or parsing the server configuration value returns defaultValue.
			return Integer.parseInt(DBUtil.getServerConfigValue(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// Reruns this poll through the v2 collector against the cluster IP, logging one line per re-routed poll.
	private String fallbackToV2(Properties props, int respcode) {
		AMLog.info("NUTANIX_V4_FALLBACK :: NutanixV4ClusterCollector :: ResourceID: " + resourceId + " :: HostName: " + hostName
				+ " :: v4 endpoints unavailable (HTTP " + respcode + ") - re-running this poll through the v2 flow against the cluster IP.");
		// A new v2 collector runs the whole poll with props converted by toV2FallbackProps, and
		// its output is returned unchanged as this poll's result.
		return new NutanixDataCollector().callMain(NutanixUtil.toV2FallbackProps(props));
	}

}
