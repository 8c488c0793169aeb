package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicClusterBean;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicClusterDC;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicServerBean;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.management.MBeanServer;

/**
 * The data collector of the WebLogic servers: the framework schedules it for each WebLogic resource
 * (the dcClass WLS12DataCollectionHandler sets) and it hands each poll on to WLS12DataCollector,
 * which extends it for the lookup, rediscovery, cluster and threshold steps below.
 *
 * This tree holds no fixed attribute ids for the WebLogic metrics, so a collected value is checked
 * against the thresholds of the attribute that bears its name among the attributes configured for
 * the monitor's type (AttributesGlobalCache); values with no such attribute get no threshold.
 */
public class AMDataCollector implements ApplnDataCollectionInf {

	/** Resource ids (as strings) whose web applications, servlets or EJBs are not collected. */
	public static final List<String> disablewebapplist = new CopyOnWriteArrayList<String>();
	public static final List<String> disableServletlist = new CopyOnWriteArrayList<String>();
	public static final List<String> disableEjblist = new CopyOnWriteArrayList<String>();

	/** The component name of the WebLogic data collection. */
	private static final String COMPONENT = "WLS";

	/** The reason of the last failed MBean server lookup, set by the lookup. */
	protected String errorMessage = null;

	@Override
	public void initialize(String xmlName) {
	}

	@Override
	public ApplnData[] getCollectedData(CollectData collectData) {
		String resourceName = collectData.getResourceName();
		ManagedObject mo = null;
		try {
			TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (tapi != null) {
				mo = tapi.getByName(resourceName);
			}
		} catch (Exception e) {
			AMLog.debug("AMDataCollector :: getCollectedData() :: " + resourceName + " :: " + e.getMessage());
		}
		WLS12DataCollector collector = new WLS12DataCollector(AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName));
		return collector.getCollectedData(collectData, mo, getProtocolVersionforResource(resourceName));
	}

	/** True when the resource is monitored with no user name (anonymous login). */
	public boolean isAnonymous(int resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select USERNAME from AM_RESOURCECONFIG where RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = ps.executeQuery();
			if (rs.next()) {
				String user = rs.getString(1);
				return user == null || user.trim().length() == 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	/**
	 * Schedules the WebLogic data collection of the resource with this collector; dcprop may name
	 * the resource ("name"), else it is read from AM_ManagedObject.
	 */
	public void scheduleDataCollection(int resourceId, int pollInterval, Properties dcprop) {
		try {
			String resourceName = dcprop != null ? dcprop.getProperty("name") : null;
			if (resourceName == null) {
				resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceId));
			}
			CollectData data = null;
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
			try {
				data = api.getCollectData(resourceName, COMPONENT);
			} catch (Exception e) {
			}
			if (data == null) {
				data = new CollectData();
			}
			data.setResourceType(DBUtil.getTypeName(resourceId));
			data.setResourceName(resourceName);
			data.setComponentName(COMPONENT);
			data.setPollInterval(pollInterval);
			data.setDcClass(AMDataCollector.class.getName());
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID=?");
				ps.setInt(1, resourceId);
				ps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			AMDataCollectionHandler.scheduleDataCollection(data, true);
		} catch (Exception e) {
			AMLog.debug("AMDataCollector :: scheduleDataCollection() :: " + resourceId + " :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Looks the MBean server of the resource up with its stored credentials and protocol version
	 * and returns it, or null when the lookup fails (the reason goes to the resource's errors).
	 */
	public static MBeanServer lookupMBeanServerAndDeployAgent(CollectData data, long dcTime, long nextpoll) throws Exception {
		String resourceName = data.getResourceName();
		Properties props = new Properties();
		props.setProperty("resourceName", resourceName);
		props.setProperty("resourceType", data.getResourceType());
		props.setProperty("port", "" + data.getApplnDiscPort());
		String type = "WLS_12_0";
		int id = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID, AM_RESOURCECONFIG.USERNAME, "
					+ DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD") + " as PASSWORD, InetService.PROTOCOLVERSION, InetService.TARGETNAME, TARGETADDRESS"
					+ " from AM_RESOURCECONFIG, InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME and"
					+ " AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID");
			ps.setString(1, resourceName);
			rs = ps.executeQuery();
			if (rs.next()) {
				id = rs.getInt("RESOURCEID");
				type = rs.getString("PROTOCOLVERSION");
				props.setProperty("clientType", type);
				String user = rs.getString("USERNAME");
				props.setProperty("userName", user == null ? "" : user);
				byte[] pwd = rs.getBytes("PASSWORD");
				props.setProperty("password", pwd == null ? "" : new String(pwd));
				props.setProperty("targetName", rs.getString("TARGETNAME"));
				props.setProperty("targetAddress", rs.getString("TARGETADDRESS"));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		List ssl = AMDataCollectionHandler.getInstance().getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid=" + id);
		props.setProperty("sslenabled", ssl.size() > 0 ? String.valueOf(((List) ssl.get(0)).get(0)) : "false");
		ApplicationConfig app = AMDataCollectionHandler.getInstance().getApplicationConfig(data.getResourceType());
		props.setProperty("jarLocation", app.getLookUpObject().getThinJarLocation(type));
		AMMBeanServerCacheHandler.getInstance().lookUp(type, props);
		String exception = props.getProperty("exception");
		if (exception != null) {
			AMLog.debug("AMDataCollector :: lookupMBeanServerAndDeployAgent() :: " + resourceName + " :: " + exception);
			Constants.updateErrors(id, "error", exception, dcTime, nextpoll, -1, dcTime);
			return null;
		}
		return AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
	}

	/** The protocol (client) version stored for the resource, e.g. WLS_12_0; null when unknown. */
	public String getProtocolVersionforResource(String resourceName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select PROTOCOLVERSION from InetService where NAME=?");
			ps.setString(1, resourceName);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Checks that the WebLogic server still answers on its host and port, as discovery does, and
	 * returns the time that took in ms, or -1 when it does not answer.
	 */
	public long rediscoverWLS(AMAdvancedResourceConfig obj, long dcTime, boolean afterFailedLookup) {
		DiscoveryInfo discInfo = new DiscoveryInfo();
		discInfo.setTargetAddress(obj.getHostName());
		discInfo.setPortNo(obj.getApplnDiscPort());
		discInfo.setResourceType(obj.getResourceType());
		discInfo.setUserProperty("protocolVersion", getProtocolVersionforResource(obj.getResourceName()));
		discInfo.setUserProperty("sslenabled", obj.getUserProperty("sslenabled"));
		long start = System.currentTimeMillis();
		try {
			ResourceTypeIfc resTypeIfc = (ResourceTypeIfc) Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery").newInstance();
			if (resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut)) {
				return System.currentTimeMillis() - start;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMDataCollector :: rediscoverWLS() :: " + obj.getResourceName() + " does not answer" + (afterFailedLookup ? " after a failed lookup" : ""));
		return -1;
	}

	/** Checks each collected record against the thresholds of its monitor. */
	public void processForThreshold(ApplnData[] data, AMAdvancedResourceConfig obj, long dcTime) {
		for (ApplnData d : data) {
			applyNamedThresholds(d.getProperties(), getResourceId(d, obj.getResourceID()), d.getCollectionTime() > 0 ? d.getCollectionTime() : dcTime);
		}
	}

	/** A component (child monitor) that reported data in this poll is available. */
	public void processAvailabilityForMO(ApplnData[] data) {
		Set<Long> done = new HashSet<Long>();
		AMThresholdApplier threshold = new AMThresholdApplier();
		for (ApplnData d : data) {
			long id = getResourceId(d, -1);
			if (id == -1 || !done.add(id)) {
				continue;
			}
			long availabilityId = AttributesGlobalCache.getAvailabilityId(DBUtil.getTypeName(id));
			if (availabilityId > 0) {
				threshold.applyThreshold(id, (int) availabilityId, 1L, d.getCollectionTime());
			}
		}
	}

	public void insertAndProcessThresholdforJMS(List data, int resourceId, long dcTime, int pollInterval) {
		insertAndProcess(data, resourceId, dcTime);
	}

	public void insertAndProcessThresholdforSAF(List data, int resourceId, long dcTime, int pollInterval) {
		insertAndProcess(data, resourceId, dcTime);
	}

	/** mo is the component the records belong to (WLSGC, WLSMEMPOOL, WLSDP). */
	public void insertAndProcessThresholdForMO(String mo, List data, int resourceId, long dcTime) {
		insertAndProcess(data, resourceId, dcTime);
	}

	/** The heap figures of the server's JVM: checked against the server's thresholds. */
	public void processNonNMSJVMData(WLSJVMData data, int resourceId) {
		applyNamedThresholds(data.getProperties(), resourceId, data.getCollectionTime());
	}

	/** Server-wide values (state, sockets, buffer pool) checked against the server's thresholds. */
	public void applyThresholdForWeblogicScalar(Properties props, int resourceId, long collectionTime) {
		applyNamedThresholds(props, resourceId, collectionTime);
	}

	/**
	 * On an admin server, reads the domain's clusters and servers and adds the new ones as
	 * monitors (as the resource's discovery option says), then stores the clusters' performance.
	 * childMOmap holds the resource's cluster monitors; it is null for other types.
	 */
	public void collectClustersAndServers(String host, int port, int resourceId, String version, long dcTime, boolean sslEnabled, Map<String, Long> childMOmap) {
		if (childMOmap == null) {
			return;
		}
		Properties props = WeblogicUtil.getWeblogicProperties(DBUtil.getResourceNameFromId(String.valueOf(resourceId)));
		props.setProperty("givenhost", host);
		props.setProperty("PORT", String.valueOf(port));
		if (version != null) {
			props.setProperty("version", version);
		}
		props.setProperty("sslenabled", String.valueOf(sslEnabled));
		WeblogicClusterDC clusterDC = new WeblogicClusterDC(props);
		try {
			if (!clusterDC.isAdminServer()) {
				return;
			}
			Map clustersAndServers = clusterDC.getClustersAndServers();
			WeblogicUtil.WLS_DISCOVER_OPTION option = WeblogicUtil.getDiscoveryStatus(resourceId);
			String displayName = props.getProperty("displayname");
			WeblogicUtil.insertClusterData(resourceId, displayName, (List<WeblogicClusterBean>) clustersAndServers.get("clusters"), dcTime, option, childMOmap);
			WeblogicUtil.insertNonClusteredServerData(resourceId, displayName, (List<WeblogicServerBean>) clustersAndServers.get("nonClusteredServers"), option);
			WeblogicUtil.insertClusterPerfData(resourceId, clusterDC.getClusterPerfData(), dcTime, DBUtil.getChildMOResourceNamesWithResourceId(resourceId, WeblogicUtil.WEBLOGIC_CLUSTER_TYPE));
		} catch (Exception e) {
			AMLog.debug("AMDataCollector :: collectClustersAndServers() :: " + resourceId + " :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			clusterDC.closeConnection();
		}
	}

	/** Stores the records like the poll's own data, then checks them against the thresholds. */
	private void insertAndProcess(List data, int resourceId, long dcTime) {
		if (data == null || data.isEmpty()) {
			return;
		}
		CollectData collectData = null;
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		try {
			collectData = api.getCollectData(DBUtil.getResourceNameFromId(String.valueOf(resourceId)), COMPONENT);
		} catch (Exception e) {
			AMLog.debug("AMDataCollector :: insertAndProcess() :: " + resourceId + " :: " + e.getMessage());
		}
		for (Object o : data) {
			ApplnData d = (ApplnData) o;
			try {
				if (collectData != null) {
					api.notifyApplnData(d, collectData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			applyNamedThresholds(d.getProperties(), getResourceId(d, resourceId), d.getCollectionTime() > 0 ? d.getCollectionTime() : dcTime);
		}
	}

	/** The monitor a record belongs to: its numeric "id", else the given default. */
	private static long getResourceId(ApplnData data, long defaultId) {
		Properties props = data.getProperties();
		String id = props == null ? null : props.getProperty("id");
		try {
			return id == null ? defaultId : Long.parseLong(id.trim());
		} catch (NumberFormatException e) {
			return defaultId;
		}
	}

	/** Checks each numeric value against the attribute of the same name of the monitor's type. */
	private static void applyNamedThresholds(Properties props, long resourceId, long time) {
		if (props == null || resourceId < 0) {
			return;
		}
		String type = DBUtil.getTypeName(resourceId);
		AMThresholdApplier threshold = new AMThresholdApplier();
		for (String name : props.stringPropertyNames()) {
			if ("id".equals(name)) {
				continue;
			}
			double value;
			try {
				value = Double.parseDouble(props.getProperty(name).trim());
			} catch (Exception e) {
				continue;
			}
			int attributeId = AttributesGlobalCache.getAttributeId(name, type);
			if (attributeId > 0) {
				threshold.applyThreshold(resourceId, attributeId, Math.round(value), time);
			}
		}
	}
}
