package com.calvodex.appmanager.vservers.vmware;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.HostService;
import com.vmware.vim25.HostServiceInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.mo.HostServiceSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;

/**
 * vSphere helpers of the VMware monitors over the sessions VMWareSessionHandler keeps per host
 * (ESX/ESXi or vCenter): the service content references, entity look-up by name, the NTP state
 * of a host, the resource name of a VM, and the vCenter that an ESX host monitor stands under.
 */
public class VMWareAPIUtil {

	private static final String NTP_SERVICE = "ntpd";

	private static ServiceContent getServiceContent(String host) {
		VMWareSessionHandler handler = VMWareSessionHandler.getInstance();
		// getVimService is called before the service content is read. Its return value is not
		// used.
		handler.getVimService(host);
		return handler.getServiceContent(host);
	}

	public static ManagedObjectReference getRootFolderRef(String host) {
		ServiceContent sc = getServiceContent(host);
		return sc != null ? sc.getRootFolder() : null;
	}

	/** The host system of that name, or the root folder when it is not found. */
	public static ManagedObjectReference getRootFolderRef(String host, String hostSystemName) {
		return getRootFolderRef(host, hostSystemName, "HostSystem");
	}

	/** The entity of the type and name, or the root folder when it is not found. */
	public static ManagedObjectReference getRootFolderRef(String host, String entityName, String entityType) {
		ManagedEntity entity = getMORByName(host, entityName, entityType);
		// On a miss the root folder comes back and not null, so a caller cannot tell a miss from
		// the root without comparing the two.
		return entity != null ? entity.getMOR() : getRootFolderRef(host);
	}

	public static ManagedObjectReference getPropCollectorRef(String host) {
		ServiceContent sc = getServiceContent(host);
		return sc != null ? sc.getPropertyCollector() : null;
	}

	public static ManagedObjectReference getPerfMgr(String host) {
		return VMWareSessionHandler.getPerfMgr(host);
	}

	/** Whether the session is to an ESX/ESXi host itself (API type HostAgent) rather than a vCenter. */
	public static boolean isESXAPI(String host) {
		ServiceContent sc = getServiceContent(host);
		// Matched without regard to case. A missing service content or about info counts as a
		// vCenter session.
		return sc != null && sc.getAbout() != null && "HostAgent".equalsIgnoreCase(sc.getAbout().getApiType());
	}

	private static InventoryNavigator getNavigator(String host) {
		VMWareSessionHandler handler = VMWareSessionHandler.getInstance();
		handler.getVimService(host);
		ServerConnection connection = handler.getServerConnection(host);
		if (connection == null) {
			return null;
		}
		// The search starts at the root folder, so it spans the whole inventory of the session.
		return new InventoryNavigator(connection.getServiceInstance().getRootFolder());
	}

	/** The managed entity of the type with that name, or null. */
	public static ManagedEntity getMORByName(String host, String name, String type) {
		try {
			InventoryNavigator navigator = getNavigator(host);
			return navigator != null ? navigator.searchManagedEntity(type, name) : null;
		} catch (Exception e) {
			AMLog.debug("VMWareAPIUtil : getMORByName : " + type + " " + name + " on " + host + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * For each entity type and its property list, the named entities among those of the type:
	 * entity name -> its properties (path -> value) and "mor", its managed object reference.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<String, Map> getMORByName(String host, List<String> entityNames, Map entityTypeVsProp) {
		Map<String, Map> result = new HashMap<String, Map>();
		try {
			InventoryNavigator navigator = getNavigator(host);
			if (navigator == null) {
				return result;
			}
			for (Object typeKey : entityTypeVsProp.keySet()) {
				String type = (String) typeKey;
				List props = (List) entityTypeVsProp.get(type);
				ManagedEntity[] entities = navigator.searchManagedEntities(type);
				if (entities == null) {
					continue;
				}
				for (ManagedEntity entity : entities) {
					String name = entity.getName();
					// A null name list keeps every entity of the type.
					if (entityNames != null && !entityNames.contains(name)) {
						continue;
					}
					Map values = new HashMap();
					if (props != null && !props.isEmpty()) {
						// Only the listed property paths are fetched. With no list, or an empty
						// one, the entry holds only "mor".
						Hashtable found = entity.getPropertiesByPaths((String[]) props.toArray(new String[0]));
						if (found != null) {
							values.putAll(found);
						}
					}
					values.put("mor", entity.getMOR());
					// Keyed by name alone, so a second entity of the same name, of this type or
					// another, replaces the first.
					result.put(name, values);
				}
			}
		} catch (Exception e) {
			AMLog.debug("VMWareAPIUtil : getMORByName : " + entityNames + " on " + host + " : " + e.getMessage());
		}
		return result;
	}

	/** The host system of that name; on an ESX/ESXi session, the host itself when the name is not found. */
	public static HostSystem getHostSystemRef(String host, String hostSystemName) throws Exception {
		ManagedEntity entity = getMORByName(host, hostSystemName, "HostSystem");
		// The fallback is taken only on an ESX/ESXi session, where the first HostSystem found is
		// used.
		if (entity == null && isESXAPI(host)) {
			InventoryNavigator navigator = getNavigator(host);
			ManagedEntity[] hosts = navigator != null ? navigator.searchManagedEntities("HostSystem") : null;
			entity = hosts != null && hosts.length > 0 ? hosts[0] : null;
		}
		// A null entity casts to null, so callers must check the result.
		return (HostSystem) entity;
	}

	private static HostService getNtpService(HostSystem hostSystem) throws Exception {
		if (hostSystem == null) {
			return null;
		}
		HostServiceSystem serviceSystem = hostSystem.getHostServiceSystem();
		HostServiceInfo info = serviceSystem != null ? serviceSystem.getServiceInfo() : null;
		if (info == null || info.getService() == null) {
			return null;
		}
		for (HostService service : info.getService()) {
			// The service is matched on its key "ntpd", not on its label.
			if (NTP_SERVICE.equals(service.getKey())) {
				return service;
			}
		}
		return null;
	}

	/** Whether the NTP daemon starts with the host (policy on or automatic). */
	public static boolean isNtpEnabled(HostSystem hostSystem) throws Exception {
		HostService ntp = getNtpService(hostSystem);
		// Compared without regard to case. Any other policy, such as "off", or no NTP service
		// gives false.
		return ntp != null && ("on".equalsIgnoreCase(ntp.getPolicy()) || "automatic".equalsIgnoreCase(ntp.getPolicy()));
	}

	public static boolean isNtpRunning(HostSystem hostSystem) throws Exception {
		HostService ntp = getNtpService(hostSystem);
		return ntp != null && ntp.isRunning();
	}

	/** A VM monitor's resource name: its BIOS UUID and instance UUID, "uuid__instanceUuid". */
	public static String getVMResourceName(String vmUuid, String vmInstanceUuid) {
		// For example "abc" and "def" give "abc__def". A null part appears as "null".
		return vmUuid + "__" + vmInstanceUuid;
	}

	/** Whether a stored resource name is in the old form, the BIOS UUID alone. */
	public static boolean isVMResourceNameInOldFormat(String resourceNameInAPM, String vmUuid) {
		// Matched without regard to case. A null on either side is never the old form.
		return resourceNameInAPM != null && vmUuid != null && resourceNameInAPM.equalsIgnoreCase(vmUuid);
	}

	/** The ESX/ESXi host monitor above a VM monitor, -1 when none. */
	public static int getAssociatedESX(int vmResourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select pcm.PARENTID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.PARENTID and mo.TYPE=? and pcm.CHILDID=?");
			// The TYPE must match the stored type string exactly.
			ps.setString(1, "VMWare ESX/ESXi");
			ps.setInt(2, vmResourceId);
			rs = ps.executeQuery();
			// Only the first ESX parent is returned.
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("VMWareAPIUtil : getAssociatedESX : " + vmResourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	/** The vCenter monitor group (a row of AM_VCENTER_ARGS) that the resource stands under, -1 when none. */
	public static long getAssociatedVcenter(int resourceId) {
		if (resourceId == -1) {
			return -1;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		long current = resourceId;
		try {
			ps = AMConnectionPool.getPreparedStatement("select pcm.PARENTID, (select count(*) from AM_VCENTER_ARGS va where va.RESID=pcm.PARENTID) from AM_PARENTCHILDMAPPER pcm where pcm.CHILDID=?");
			// the vCenter group stands a few levels up (datacenter, cluster, folders)
			for (int depth = 0; depth < 10; depth++) {
				ps.setLong(1, current);
				rs = ps.executeQuery();
				long parent = -1;
				while (rs.next()) {
					// A count above 0 means the parent has an AM_VCENTER_ARGS row, that is, it is
					// the vCenter group.
					if (rs.getInt(2) > 0) {
						return rs.getLong(1);
					}
					// With several parents, the climb goes on only through the first one returned.
					if (parent == -1) {
						parent = rs.getLong(1);
					}
				}
				// The result set is closed at each level before the same statement runs again for
				// the next parent.
				rs.close();
				rs = null;
				if (parent == -1) {
					break;
				}
				current = parent;
			}
		} catch (Exception e) {
			AMLog.debug("VMWareAPIUtil : getAssociatedVcenter : " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Also reached when 10 levels pass with no vCenter found, or after an error.
		return -1;
	}

	/** HOSTNAME, PORT, USERNAME, PASSWORD and HOSTDCVIAVC of a vCenter monitor group; empty when not found. */
	public static Map<String, String> getVcenterDetails(long vcenterId) {
		Map<String, String> details = new HashMap<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The stored password is decoded within the query and aliased back to PASSWORD, so it
			// can be read by that name.
			ps = AMConnectionPool.getPreparedStatement("select HOSTNAME,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD")
					+ " as PASSWORD,HOSTDCVIAVC from AM_VCENTER_ARGS where RESID=?");
			ps.setLong(1, vcenterId);
			rs = ps.executeQuery();
			if (rs.next()) {
				details.put("HOSTNAME", rs.getString("HOSTNAME"));
				details.put("PORT", rs.getString("PORT"));
				details.put("USERNAME", rs.getString("USERNAME"));
				byte[] password = rs.getBytes("PASSWORD");
				// new String uses the platform default charset. A null password becomes "".
				details.put("PASSWORD", password != null ? new String(password) : "");
				details.put("HOSTDCVIAVC", rs.getString("HOSTDCVIAVC"));
			}
		} catch (Exception e) {
			AMLog.debug("VMWareAPIUtil : getVcenterDetails : " + vcenterId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return details;
	}
}
