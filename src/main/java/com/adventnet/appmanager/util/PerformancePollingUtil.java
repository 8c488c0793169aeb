/*
 * Keeps the data-collection (DC) settings of monitor types: which metric components are collected,
 * how often, and the extra per-type options. Two static maps turn server OS type names and
 * component names into message keys for display, and a per-type cache holds component names read
 * from AM_GLOBAL_DISABLECOLLECTION. The construct methods fill two caller-owned Properties maps
 * (component to status, and component to resource id to Status and PollingInterval), which
 * DifferentialPollingUtil then applies; on an admin server they also queue sync tasks to the
 * managed servers. Other methods read stored settings back as JSON for the UI, and one-time
 * migrations copy global config values into per-type DC settings keyed by the type's template id.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class PerformancePollingUtil {
	
	public static final int OPTIMIZE_DATA_COLLECTION_OPERATIONS_AUDIT_KEY = 215;
	/**
	 * Keyed by server OS type name exactly as written, so lookups are case-sensitive; the key set
	 * is also the list of server types that performance polling supports. The map is public and
	 * mutable, so any entry added elsewhere changes both lookups below.
	 */
	public static Map<String, String> serverMonitorTypeENKeys = new HashMap<String, String>();
	
	static {
		serverMonitorTypeENKeys.put("AIX", "am.webclient.hostdiscovery.aix");
		serverMonitorTypeENKeys.put("FreeBSD / OpenBSD", "am.webclient.hostdiscovery.freebsd");
		serverMonitorTypeENKeys.put("HP-UX / Tru64", "am.webclient.hostdiscovery.hp");
		serverMonitorTypeENKeys.put("Linux", "am.webclient.hostdiscovery.linux");
		serverMonitorTypeENKeys.put("Mac OS", "am.webclient.hostdiscovery.mac");
		serverMonitorTypeENKeys.put("Novell", "am.webclient.hostdiscovery.novell");
		serverMonitorTypeENKeys.put("Sun Solaris", "am.webclient.hostdiscovery.sunsolaris");
		serverMonitorTypeENKeys.put("Windows", "am.webclient.hostdiscovery.guestos.windows");
		serverMonitorTypeENKeys.put("AS400", "am.webclient.hostdiscovery.as400");
	}
	
	/**
	 * True only for an exact key match; "linux" in lower case gives false, and a null type gives
	 * false because HashMap accepts null in containsKey.
	 */
	public static Boolean isPerformancePollingSupportServerMonitorType(String monitorType) {
		return serverMonitorTypeENKeys.containsKey(monitorType);
	}
	
	/**
	 * Falls back to the type name itself, so "AIX" yields its message key while an unlisted type
	 * such as "KVM" comes back as "KVM" and is shown as given.
	 */
	public static String getServerMonitorTypeENKeys(String monitorType) {
		return serverMonitorTypeENKeys.getOrDefault(monitorType, monitorType);
	}

	/**
	 * Maps metric component names to message keys; the same names appear as COMPONENTNAME values
	 * and as prefixes of DC setting keys such as "Disk_Delete". The entries after the common ones
	 * apply to Sun Solaris and AS400 servers.
	 */
	private static HashMap<String, String> serverMonitorENKeys = new HashMap<String, String>();
	
	static {
		serverMonitorENKeys.put("CPUCore", "am.webclient.ovm.server.cpucount");
		serverMonitorENKeys.put("Disk", "am.webclient.cluster.windows.tab.Disks");
		serverMonitorENKeys.put("DiskIOStatics", "am.webclient.hostResource.servers.diskiostat");
		serverMonitorENKeys.put("Errpt", "am.webclient.server.aix.errpt.monitoring.text");
		serverMonitorENKeys.put("Hardware", "am.hardware.configuration.text");
		serverMonitorENKeys.put("InodeUsage", "am.webclient.hostResource.servers.inode");
		serverMonitorENKeys.put("KernelStatistics", "am.webclient.kernel.statistics.tableheading");
		serverMonitorENKeys.put("LPARCPUStatics", "am.webclient.lpar.tableheading");
		serverMonitorENKeys.put("Memory", "am.vm.listview.memutil.text");
		serverMonitorENKeys.put("NetworkAdapter", "am.webclient.netadapter.tableheading");
		serverMonitorENKeys.put("NetworkInterface", "am.webclient.netinterface.tableheading");
		serverMonitorENKeys.put("NLBStatus", "am.webclient.hostinnertabs.nlb");
		serverMonitorENKeys.put("PrintQueue", "am.webclient.server.win.pq.tabname");
		serverMonitorENKeys.put("NTPStatus", "am.webclient.ntp.tableheading");
		serverMonitorENKeys.put("GPUStats", "am.webclient.common.server.gpu.stat");
		serverMonitorENKeys.put("ProcessService", "am.admin.dcComponent.server.PP.Process.Service.text");	
		serverMonitorENKeys.put("ErrorAlert", "am.admin.dcComponent.server.PP.Error.Settings.text");
		// Sun Solaris		
		serverMonitorENKeys.put("DiskErrors", "am.webclient.disk.heading.disk.errors");
		serverMonitorENKeys.put("IPAddress", "am.webclient.server.sun.ipaddress.heading.ipaddress.status");
		serverMonitorENKeys.put("IPMPGroup", "am.webclient.server.sun.ipmpgroup.heading.ipmpgroup.status");
		serverMonitorENKeys.put("Multipath", "am.webclient.server.sun.heading.multipath.status");
		serverMonitorENKeys.put("HBAPort", "am.webclient.server.sun.heading.hbaport.status");
		serverMonitorENKeys.put("Zpool", "am.webclient.hostinnertabs.storage.zpool.header");
		serverMonitorENKeys.put("ServiceFault", "am.webclient.server.sun.system.service");
		serverMonitorENKeys.put("SystemFault", "am.webclient.server.sun.system.fault.status.topheader");
		serverMonitorENKeys.put("Chassis", "am.webclient.server.sun.chassis.topheader");
		// Sun Solaris		
		// AS400
		serverMonitorENKeys.put("MailQueue", "am.webclient.server.heading.mailq");
		serverMonitorENKeys.put("Permission", "am.webclient.useradministration.permission.text");
		// AS400
	}
	
	/**
	 * Same fallback as the type lookup: an unknown component name is returned unchanged, e.g.
	 * "Foo" gives "Foo".
	 */
	public static String getServerMonitorENKeys(String metricsType) {
		return serverMonitorENKeys.getOrDefault(metricsType, metricsType);
	}

	/**
	 * Writes one global enable/disable row for a type and component; status is passed as the text
	 * "true" or "false". Returns true once the update runs, false on any exception, and the
	 * statement is closed in every case.
	 */
	public static Boolean insertGlobalDisableDC(String resourceType, String metricType, String status, String componentDetails) {
		PreparedStatement ps = null;
		try {
			// The statement text comes from DifferentialPollingUtil; its four placeholders are
			// bound here in the order type, component, status, details, so a change to either side
			// must keep that order.
			String query = DifferentialPollingUtil.getStatement("Insert", "GLOBAL");
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, metricType);
			ps.setString(3, status);
			ps.setString(4, componentDetails);
			AMConnectionPool.executeUpdateStmt(ps);
			return true;
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertGlobalDisableDC() :: Error while inserting the global dc data collection details in AM_GLOBAL_DISABLECOLLECTION table. Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	/**
	 * Reads the global status of one component of one type and returns the STATUS of the first
	 * matching row. A missing row and a query error both give false, so callers cannot tell
	 * "disabled" from "never stored".
	 */
	public static Boolean getGlobalDisableDCStatus(String resourceType, String metricType) {
		PreparedStatement ps = null ; ResultSet rs = null;
		try {
			String query = "SELECT STATUS FROM AM_GLOBAL_DISABLECOLLECTION WHERE MONITORTYPE = ? AND COMPONENTNAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, metricType);
			rs = AMConnectionPool.executeQuery(ps);
			// The loop returns on its first pass, so it acts as a single if; any further rows for
			// the same pair are ignored.
			while(rs.next()) {
				return rs.getBoolean("STATUS");
			}
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: getGlobalDisableDCStatus() :: Error while getting the global disable data collection details in AM_GLOBAL_DISABLECOLLECTION table. Resource Type: "+resourceType+" :: Metric Type: "+metricType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

    /**
     * Cache from monitor type to its component names, filled lazily by
     * getGlobalDisableDCProperties; nothing in this class removes entries, so rows added later for
     * an already cached type are not seen here.
     */
    private static HashMap<String,ArrayList<String>> monitorVSComponentsMapper = new HashMap<String,ArrayList<String>>();
    /**
     * Returns the component names stored for a type, sorted ascending by the query, and serves
     * repeat calls from the cache. The returned list is the cached instance itself, so a caller
     * that modifies it changes what every later caller gets.
     */
    public static ArrayList<String> getGlobalDisableDCProperties(String resourceType) {
		//Check if mapper contains monitor type details
    	if (monitorVSComponentsMapper.containsKey(resourceType)){ return monitorVSComponentsMapper.get(resourceType);	}
    	ArrayList<String> metircDetaills = new ArrayList<String>();
    	ResultSet rs = null; PreparedStatement ps = null;
		try {
			String query = "SELECT COMPONENTNAME FROM AM_GLOBAL_DISABLECOLLECTION WHERE MONITORTYPE = ? ORDER BY COMPONENTNAME ASC";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				metircDetaills.add(rs.getString("COMPONENTNAME"));
			}
			//Put the list in Mapper
			monitorVSComponentsMapper.put(resourceType, metircDetaills);
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: getGlobalDisableDCProperties() :: Error while getting the global dc data collection details in AM_GLOBAL_DISABLECOLLECTION table. Resource Type: "+resourceType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return metircDetaills;
	}
	
	/**
	 * Derives the polling interval from the status: true gives 0 and false gives -1, e.g. status
	 * false stores PollingInterval -1 for every monitor of the type. The same 0 / -1 convention is
	 * what the readers below decode as "follow type default" and "disabled".
	 */
	public static void constructDataCollectionPropsForAllMonitor(String resourceType, String metricType, Boolean status, Properties dcComponentVsStatus, Properties dcComponentPropsVsIds) {
		constructDataCollectionPropsForAllMonitor(resourceType,metricType,status,status ? 0 : -1,dcComponentVsStatus,dcComponentPropsVsIds);
	}
	
	/**
	 * Fills the caller's maps for one component across every monitor of a type plus the type's
	 * template id. The caller must pass non-null Properties, since both are written at once;
	 * results only take effect when the caller hands them on, as insertGlobalDCMetricsForServer
	 * does.
	 */
	public static void constructDataCollectionPropsForAllMonitor(String resourceType, String metricType, Boolean status, Integer pollInterval, Properties dcComponentVsStatus, Properties dcComponentPropsVsIds) {
		try {
			// Status is stored as the string form of the Boolean, so later readers must compare
			// text, not a Boolean object.
			dcComponentVsStatus.put(metricType, String.valueOf(status));
			Properties resIdProps = new Properties();
			// The inner map is registered before it is filled, so any earlier entry for this
			// component in the same call chain is replaced, not merged.
			dcComponentPropsVsIds.put(metricType, resIdProps);
			ArrayList<Long> monitorList = DBQueryUtil.getMonitorListForSubGroupType(resourceType);
			// The template id is added so the type-level template carries the same values as the
			// monitors; updateDCPollingIntervalForMonitor copies the template's
			// AM_MONITOR_DISABLECOLLECTION rows to each newly added monitor.
			monitorList.add(DBQueryUtil.getMonitorTypeTemplateId(resourceType));
			for(Long resourceId : monitorList) {
				Properties dcComponentPropsVsresId = new Properties();
				dcComponentPropsVsresId.put("Status", String.valueOf(status));
				// PollingInterval is stored as an Integer object, not text;
				// getDCComponentStatusForMonitorType casts the stored value straight to Integer,
				// so storing a string here would make that cast throw.
				dcComponentPropsVsresId.put("PollingInterval",pollInterval);
				resIdProps.put(String.valueOf(resourceId), dcComponentPropsVsresId);
			}
			// On an admin server the same change is queued for every managed server, with
			// configureBy "Monitor Type" telling the receiver to apply it to the whole type.
			if(EnterpriseUtil.isAdminServer()) {
				HashMap<String,String> params = new HashMap<>();
				params.put("configureBy","Monitor Type");
				params.put("Monitortype",resourceType);
				params.put("dcComponentsSelect",metricType);
				params.put("status",String.valueOf(status));
				params.put("pollingInterval",String.valueOf(pollInterval));
				Vector serverids = MASSyncUtil.getallServerIDS();
				for(int i =0;i<serverids.size();i++){
					// One task per server id; the method, endpoint and the two trailing numbers
					// are passed to MASSyncUtil as they stand.
					MASSyncUtil.addTasktoSync(params,"/AppManager/xml/dcComponentsConfigs/update",serverids.get(i).toString(),"POST",12,2);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: constructDataCollectionPropsForAllMonitor() :: Error while constructing data collection props for all monitors. Resource Type: "+resourceType+" :: Metric Type: "+metricType+"  ::Error message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Like the all-monitor variant but only for the given resource ids, and without the template
	 * id. On an admin server each resource is synced only to the managed server that owns it.
	 */
	public static void constructDataCollectionPropsForSelectedMonitor(String resourceType, String metricType, Boolean status,Integer pollInterval,  List<String> selectedMonitorsList, Properties dcComponentVsStatus, Properties dcComponentPropsVsIds) {
		try {
			dcComponentVsStatus.put(metricType, String.valueOf(status));
			Properties resIdProps = new Properties();
			dcComponentPropsVsIds.put(metricType, resIdProps);
			// Ids are used as map keys exactly as given, so "0123" and "123" would be separate
			// entries.
			for(String resourceId : selectedMonitorsList) {
				Properties dcComponentPropsVsresId = new Properties();
				dcComponentPropsVsresId.put("Status", String.valueOf(status));
				dcComponentPropsVsresId.put("PollingInterval",pollInterval);
				resIdProps.put(resourceId, dcComponentPropsVsresId);
				if(EnterpriseUtil.isAdminServer()) {
					HashMap<String,String> params = new HashMap<>();
					params.put("Monitortype",resourceType);
					params.put("dcComponentsSelect",metricType);
					params.put("status",String.valueOf(status));
					params.put("pollingInterval",String.valueOf(pollInterval));
					params.put("configureBy","Monitors");
					Vector serverids = MASSyncUtil.getallServerIDS();
					// The owning server is the resource id divided by EnterpriseUtil.RANGE, using
					// integer division; with RANGE written as R, an id of 3*R+42 belongs to server
					// 3. A non-numeric id throws here, and the outer catch stops the remaining
					// ids.
					long id =  (Long.valueOf(resourceId))/EnterpriseUtil.RANGE;
					for(int i =0;i<serverids.size();i++){
						// Server ids are compared after parsing their string form, so each Vector
						// element must print as a whole number.
						if(id==Long.parseLong(String.valueOf(serverids.get(i)))){
							// The params map is built fresh for each resource, so resourceIds
							// holds only the current id when the task is queued.
							params.put("resourceIds",resourceId);
							MASSyncUtil.addTasktoSync(params, "/AppManager/xml/dcComponentsConfigs/update", serverids.get(i).toString(), "POST", 12, 2);
						}
					}
				}
			}
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: constructDataCollectionPropsForSelectedMonitor() :: Error while constructing data collection props for all monitors. Resource Type: "+resourceType+" :: Metric Type: "+metricType+"  ::Error message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the UI view of a type-level component setting from the stored props of the type's
	 * template id. A null props object yields only PollingIntervalStatus "0"; otherwise
	 * PollingInterval and SelectedTimeUnit are added as well. On any error the returned object is
	 * empty, since the status is added last.
	 */
	public static JsonObject getDCComponentStatusForMonitorType(String resourceType, String metricType, Long monitorTypeTemplateId) {
		JsonObject performancePollingValue = new JsonObject();
		try {
			Properties props = DifferentialPollingUtil.getDCComponentProps(String.valueOf(monitorTypeTemplateId),  metricType);
			String pollingIntervalStatus = String.valueOf(0);	
			if(props != null) {
				// The stored value must be an Integer, as the construct methods put it; the cast
				// is applied directly to the result.
				Integer pollingInterval = (Integer) props.getOrDefault("PollingInterval", "0");
				String selectedTimeUnit = "minutes";
				// Negative means disabled ("-1"), 0 means the default poll ("0"), and positive
				// means "custom". A custom value over 60 that divides evenly by 60 is shown in
				// hours: 120 becomes 2 hours; 90 stays 90 minutes; exactly 60 stays 60 minutes
				// because the test is strictly greater.
				if(pollingInterval < 0) {
					pollingIntervalStatus = String.valueOf(-1);
				} else if(pollingInterval > 0) {
					pollingIntervalStatus = "custom";
					if(pollingInterval > 60) {
						int pollingIntervalHours = pollingInterval/60;
						int pollingIntervalMinutus = pollingInterval%60;
						if(pollingIntervalMinutus == 0) {
							selectedTimeUnit = "hours";
							pollingInterval = pollingIntervalHours;
						}
					}
				}
				performancePollingValue.addProperty("PollingInterval", pollingInterval);
				performancePollingValue.addProperty("SelectedTimeUnit",selectedTimeUnit);
			} 
			performancePollingValue.addProperty("PollingIntervalStatus",pollingIntervalStatus);
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: getDCComponentStatusForMonitorType() :: Error while getting Monitor DC Setting for Individula Monitors data collection props for all monitors. Resource Type: "+resourceType+" :: Metric Type: "+metricType+"  ::Error message: "+ex.getMessage());
			ex.printStackTrace();
		} 
		return performancePollingValue;
	}
	
 	/**
 	 * Returns one JSON object per monitor with its component status, polling interval and DC
 	 * settings. A null resourceId lists every monitor of the type with a readable polling label
 	 * and short setting keys; a given id returns at most one monitor with edit-form fields and
 	 * full setting keys. Errors are logged and the objects built so far are returned.
 	 */
 	public static JsonArray getDCComponentStatusForMonitor(String resourceType, String metricType,  Long resourceId) {
		PreparedStatement ps = null; ResultSet rs = null;
		JsonArray monitorDCDetails = new JsonArray();
		try {
			Long monitorTemplateId = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
			// The setting keys shown for this type and component come from the settings cache; a
			// null list simply adds no setting fields.
			List<String> settingsList = MonitorDCSettingsCacheHandler.getMonitorDCSettingsMapping(resourceType, metricType);
			String query ;
			if(resourceId == null) {
				// The component filter is in the ON clause of the outer join, so monitors with no
				// stored row still appear, and COALESCE reads them as frequency 0 and status
				// 'true', i.e. enabled and polled at the default interval.
				query = "SELECT AMO.RESOURCEID, AMO.DISPLAYNAME, AMO.RESOURCENAME, COALESCE(MDC.POLL_FREQUENCY, 0 ) POLL_FREQUENCY,COALESCE(MDC.STATUS, 'true' ) STATUS FROM AM_ManagedResourceType AMR, AM_ManagedObject AMO LEFT OUTER JOIN AM_MONITOR_DISABLECOLLECTION MDC ON AMO.RESOURCEID=MDC.RESOURCEID AND COMPONENTNAME = ? WHERE AMO.TYPE=AMR.RESOURCETYPE AND AMR.SUBGROUP = ?";
			} else {
				query = "SELECT AMO.RESOURCEID, AMO.DISPLAYNAME, AMO.RESOURCENAME, COALESCE(MDC.POLL_FREQUENCY, 0 ) POLL_FREQUENCY,COALESCE(MDC.STATUS, 'true' ) STATUS FROM AM_ManagedResourceType AMR, AM_ManagedObject AMO LEFT OUTER JOIN AM_MONITOR_DISABLECOLLECTION MDC ON AMO.RESOURCEID=MDC.RESOURCEID AND COMPONENTNAME = ? WHERE AMO.TYPE=AMR.RESOURCETYPE AND AMR.SUBGROUP = ? AND AMO.RESOURCEID = ?";	
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// Placeholder 3 exists only in the single-monitor query, so it is bound only when an
			// id is given; JDBC binds by index, so setting it before 1 and 2 does not matter.
			if(resourceId != null) {
				ps.setLong(3, resourceId);
			}
			ps.setString(1, metricType);
			ps.setString(2, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			JsonObject individualMonitorDetails = null;
			while(rs.next()) {
				individualMonitorDetails = new JsonObject();
				Long resId = rs.getLong("RESOURCEID");
				individualMonitorDetails.addProperty("ResourceId", String.valueOf(resId));
				individualMonitorDetails.addProperty("MonitorName", rs.getString("DISPLAYNAME"));
				individualMonitorDetails.addProperty("ResourceName", rs.getString("RESOURCENAME"));
				individualMonitorDetails.addProperty("Status", rs.getString("STATUS"));
				int pollingInterval = rs.getInt("POLL_FREQUENCY");
				// List mode builds a translated label: negative shows the disabled text and 0
				// shows the default-poll text. For positive values, 150 minutes becomes "2 <hours>
				// 30 <Minutes>" and 120 becomes "2 <hours> " with a trailing space, because the
				// minutes part is skipped when it is 0.
				if(resourceId == null) {
					String pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitorType.every.title");
					if(pollingInterval < 0) {
						pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitor.dcDisabled.title");
					} else if(pollingInterval == 0) {
						pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitorType.every.title");
					} else {
						pollingStatus = "";
						int pollingHours = pollingInterval/60;
						int pollingMinutes = pollingInterval%60;
						if(pollingHours > 0) {
							pollingStatus =  pollingHours+" "+FormatUtil.getString("am.admin.dcComponent.monitorType.hours.text")+" ";
						}
						if(pollingMinutes > 0) {
							pollingStatus += pollingMinutes+" "+FormatUtil.getString("am.admin.dcComponent.monitorType.Minutes.text");
						}
					}
					individualMonitorDetails.addProperty("PollingStatus", pollingStatus);
				} else {
					// Single-monitor mode uses the same rules as
					// getDCComponentStatusForMonitorType, except that PollingInterval and
					// SelectedTimeUnit are added only for custom (positive) values; for 0 or -1
					// only the status string is sent.
					String pollingIntervalStatus = String.valueOf(0);
					String selectedTimeUnit ="minutes";
					if(pollingInterval < 0) {
						pollingIntervalStatus = String.valueOf(-1);
					} else if(pollingInterval > 0) {
						pollingIntervalStatus = "custom";
						if(pollingInterval > 60) {
							int pollingIntervalHours = pollingInterval/60;
							int pollingIntervalMinutes = pollingInterval%60;
							if(pollingIntervalMinutes == 0) {
								selectedTimeUnit = "hours";
								pollingInterval = pollingIntervalHours;
							}
						}
						individualMonitorDetails.addProperty("PollingInterval",pollingInterval);
						individualMonitorDetails.addProperty("SelectedTimeUnit",selectedTimeUnit);
					}						
					individualMonitorDetails.addProperty("PollingIntervalStatus",pollingIntervalStatus);
				}
				if(settingsList != null) {
					// In list mode the final flag passed is false and the key loses every
					// occurrence of the component name plus underscore, e.g. "Disk_Delete" for
					// component "Disk" becomes "Delete". In single mode the flag is true and the
					// full key is kept, so UI code must expect different key names in the two
					// modes.
					for(String settingsKey : settingsList) {
						String settingsValue ; 
						if(resourceId == null) {
							settingsValue = MonitorDCSettingsUtil.getMonitorDCSettingsForUI(resId, resourceType, monitorTemplateId, settingsKey, false);
							settingsKey = settingsKey.replace(metricType+"_", "");
						} else {
							settingsValue = MonitorDCSettingsUtil.getMonitorDCSettingsForUI(resId, resourceType, monitorTemplateId,  settingsKey, true);
						}
						individualMonitorDetails.addProperty(settingsKey, settingsValue);
					}
				}
				monitorDCDetails.add(individualMonitorDetails);
			}		
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: getDCComponentStatusForMonitor() :: Error while getting Monitor DC Setting for Individula Monitors data collection props for all monitors. Resource Type: "+resourceType+" :: Metric Type: "+metricType+"  ::Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitorDCDetails;
	}
   
	/**
	 * Seeds the global DC rows and the per-monitor DC maps for one server OS type. Every type gets
	 * CPUCore and Disk; the listed OS types add their own components, either inserting a fresh
	 * global row or reusing the status already stored. Both maps are then handed to
	 * DifferentialPollingUtil in one call.
	 */
	public static Boolean insertGlobalDCMetricsForServer(String resourceType){
		try {
			Properties dcComponentVsStatus = new Properties(); 
			Properties dcComponentPropsVsIds = new Properties();
			// Global Entry - Start
			insertGlobalDisableDC(resourceType, "CPUCore", "true", "");
			constructDataCollectionPropsForAllMonitor(resourceType, "CPUCore", true, dcComponentVsStatus, dcComponentPropsVsIds);
			insertGlobalDisableDC(resourceType, "Disk", "true", "");
			constructDataCollectionPropsForAllMonitor(resourceType, "Disk", true, dcComponentVsStatus, dcComponentPropsVsIds);
			String hardwareMonitoring = DBUtil.getGlobalConfigValue("am.server.hardware.health.monitoring");
			// Hardware collection is on only when the global config value is valid and equals
			// "enable" ignoring case; any other value, or none, turns it off for Linux, Novell and
			// Windows.
			Boolean hardwareMonitoringStatus = SecurityUtil.isValid(hardwareMonitoring) && "enable".equalsIgnoreCase(hardwareMonitoring);
			// Type names are compared ignoring case here, unlike the map lookups above; FreeBSD /
			// OpenBSD, HP-UX / Tru64, Mac OS and AS400 fall through with only CPUCore and Disk.
			if("AIX".equalsIgnoreCase(resourceType)) {
				insertGlobalDisableDC(resourceType, "KernelStatistics", "true", "");
				constructDataCollectionPropsForAllMonitor(resourceType, "KernelStatistics", true, dcComponentVsStatus, dcComponentPropsVsIds);
				// Components built from getGlobalDisableDCStatus get no new global row here; with
				// no stored row the status reads false, so they are built as disabled with
				// interval -1.
				constructDataCollectionPropsForAllMonitor(resourceType, "DiskIOStatics", getGlobalDisableDCStatus(resourceType, "DiskIOStatics"), dcComponentVsStatus, dcComponentPropsVsIds);
				constructDataCollectionPropsForAllMonitor(resourceType, "Errpt", getGlobalDisableDCStatus(resourceType, "Errpt"), dcComponentVsStatus, dcComponentPropsVsIds);		
				constructDataCollectionPropsForAllMonitor(resourceType, "InodeUsage", getGlobalDisableDCStatus(resourceType, "InodeUsage"), dcComponentVsStatus, dcComponentPropsVsIds);		
				constructDataCollectionPropsForAllMonitor(resourceType, "LPARCPUStatics", getGlobalDisableDCStatus(resourceType, "LPARCPUStatics"), dcComponentVsStatus, dcComponentPropsVsIds);		
				// The AIX adapter setting is read twice from the same server config key, once for
				// the global row and once for the per-monitor entries, so both use the same value
				// as long as the config is unchanged between the reads.
				insertGlobalDisableDC(resourceType, "NetworkAdapter", String.valueOf(DBUtil.getServerConfigValueasBoolean("am.server.aix.network.adapter.monitoring")), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkAdapter", DBUtil.getServerConfigValueasBoolean("am.server.aix.network.adapter.monitoring"), dcComponentVsStatus, dcComponentPropsVsIds);	
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", getGlobalDisableDCStatus(resourceType, "NetworkInterface"), dcComponentVsStatus, dcComponentPropsVsIds);		
				constructDataCollectionPropsForAllMonitor(resourceType, "NTPStatus", getGlobalDisableDCStatus(resourceType, "NTPStatus"), dcComponentVsStatus, dcComponentPropsVsIds);		
			} else if("Linux".equalsIgnoreCase(resourceType)) {
				insertGlobalDisableDC(resourceType, "KernelStatistics", "true", "");
				constructDataCollectionPropsForAllMonitor(resourceType, "KernelStatistics", true, dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "Hardware", String.valueOf(hardwareMonitoringStatus), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "Hardware", hardwareMonitoringStatus, dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "Memory", "true", "");
				constructDataCollectionPropsForAllMonitor(resourceType, "Memory", true, dcComponentVsStatus, dcComponentPropsVsIds);
				constructDataCollectionPropsForAllMonitor(resourceType, "DiskIOStatics", getGlobalDisableDCStatus(resourceType, "DiskIOStatics"), dcComponentVsStatus, dcComponentPropsVsIds);
				constructDataCollectionPropsForAllMonitor(resourceType, "InodeUsage", getGlobalDisableDCStatus(resourceType, "InodeUsage"), dcComponentVsStatus, dcComponentPropsVsIds);		
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", getGlobalDisableDCStatus(resourceType, "NetworkInterface"), dcComponentVsStatus, dcComponentPropsVsIds);		
				constructDataCollectionPropsForAllMonitor(resourceType, "NTPStatus", getGlobalDisableDCStatus(resourceType, "NTPStatus"), dcComponentVsStatus, dcComponentPropsVsIds);		
			} else if("Novell".equalsIgnoreCase(resourceType)) {
				insertGlobalDisableDC(resourceType, "NetworkInterface", "false", "");
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", false, dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "Hardware", String.valueOf(hardwareMonitoringStatus), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "Hardware", hardwareMonitoringStatus, dcComponentVsStatus, dcComponentPropsVsIds);
			} else if("Sun Solaris".equalsIgnoreCase(resourceType)) {
				constructDataCollectionPropsForAllMonitor(resourceType, "DiskIOStatics", getGlobalDisableDCStatus(resourceType, "DiskIOStatics"), dcComponentVsStatus, dcComponentPropsVsIds);		
			} else if("Windows".equalsIgnoreCase(resourceType)) {
				constructDataCollectionPropsForAllMonitor(resourceType, "DiskIOStatics", getGlobalDisableDCStatus(resourceType, "DiskIOStatics"), dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "Hardware", String.valueOf(hardwareMonitoringStatus), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "Hardware", hardwareMonitoringStatus, dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "NetworkAdapter", String.valueOf(DBUtil.getServerConfigValueasBoolean("am.server.network.adapter.monitoring")), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkAdapter", DBUtil.getServerConfigValueasBoolean("am.server.network.adapter.monitoring"), dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "NLBStatus", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.windows.server.nlb.dc")), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "NLBStatus", DBUtil.getGlobalConfigValueasBoolean("am.windows.server.nlb.dc"), dcComponentVsStatus, dcComponentPropsVsIds);
				constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", getGlobalDisableDCStatus(resourceType, "NetworkInterface"), dcComponentVsStatus, dcComponentPropsVsIds);
				insertGlobalDisableDC(resourceType, "PrintQueue", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.windows.server.printqueue.dc")), "");
				constructDataCollectionPropsForAllMonitor(resourceType, "PrintQueue", DBUtil.getGlobalConfigValueasBoolean("am.windows.server.printqueue.dc"), dcComponentVsStatus, dcComponentPropsVsIds);
				// For NTPStatus on Windows the global row is written as false before the stored
				// status is read, so the per-monitor value comes from whichever row the read finds
				// first.
				insertGlobalDisableDC(resourceType, "NTPStatus", "false", "");
				constructDataCollectionPropsForAllMonitor(resourceType, "NTPStatus", getGlobalDisableDCStatus(resourceType, "NTPStatus"), dcComponentVsStatus, dcComponentPropsVsIds);
			}
			// Global Entry - End
			if(!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()) {
				DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
			}
			// Returns true even if some inserts or constructs failed, since those helpers log and
			// swallow their own errors; false only means something outside them threw.
			return true;
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertGlobalDCMetricsForServer() :: Error while inserting the global dc data collection details in AM_GLOBAL_DISABLECOLLECTION table for server Monitor. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Copies the fourteen IBM i permission flags from global config into DC settings of the AS400
	 * template, then removes those config keys. Each value is copied as stored, so a missing key
	 * passes on whatever DBUtil returns for it.
	 */
	public static Boolean insertIBMiServerMonitorDCSettings() {
		try {
			String resourceType = "AS400";
			Long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_MessageLogging", DBUtil.getGlobalConfigValue("allowML"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_NetworkAttributes", DBUtil.getGlobalConfigValue("allowNA"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_DateTime", DBUtil.getGlobalConfigValue("allowDT"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_SystemControl", DBUtil.getGlobalConfigValue("allowSC"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_LibraryList", DBUtil.getGlobalConfigValue("allowLL"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Storage", DBUtil.getGlobalConfigValue("allowCS"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_ControlAllocation", DBUtil.getGlobalConfigValue("allowAL"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Security", DBUtil.getGlobalConfigValue("allowCSU"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_NonInteractiveCommand", DBUtil.getGlobalConfigValue("allowCMD"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Jobs", DBUtil.getGlobalConfigValue("allowJOB"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Messages", DBUtil.getGlobalConfigValue("allowMSG"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Spool", DBUtil.getGlobalConfigValue("allowSPL"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_Subsystem", DBUtil.getGlobalConfigValue("allowSUB"));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Permission_ExcuteOperations", DBUtil.getGlobalConfigValue("allowAS400"));
			//Delete the allow* keys for IBMi permission
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME IN ('allowML', 'allowNA', 'allowDT', 'allowSC', 'allowLL', 'allowCS', 'allowAL', 'allowCSU', 'allowCMD', 'allowJOB', 'allowMSG', 'allowSPL', 'allowSUB', 'allowAS400')");
			return true;
		} catch (Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertIBMiServerMonitorDCSettings() :: Error while inserting the Monitor dc settings. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Writes the type-level DC settings of a server OS type onto its template id: common delete,
	 * ignore, process and error-alert options, then OS-specific ones, then hardware options for
	 * Linux, Novell and Windows. Returns false only if something here throws.
	 */
	public static Boolean insertServerMonitorDCSettings(String resourceType) {
		try {
			// On a fresh start the delete-after counts are "3"; otherwise they are "1".
			Boolean isFirstStartup = NmsUtil.isFreshStart();
			Long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
			// Server Monitor Common Setting
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CPUCore_Delete", String.valueOf(!DBUtil.getGlobalConfigValueasBoolean("am.server.cpucore.deletion.disable")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CPUCore_Delete_Count", isFirstStartup ? "3" : "1" );		
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Delete", String.valueOf(DBUtil.getServerConfigValueasBoolean("am.host.deleteDisk")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Delete_Count", String.valueOf(DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.disks.ignore")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_Down_Status_Behavior", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.show.process.down.if.server.down")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_Instance", String.valueOf(DBUtil.getServerConfigValueasBoolean("am.processinstance.equals")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_ListAll", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.server.dc.process.listall")));
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_store", "false");
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_store_limit", "10");
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Process_Data_Retention", "30");
			String errorAlert = DBUtil.getGlobalConfigValue("am.server.error.alert.settings");
			// When no valid setting exists, a pipe-separated default enables every alert flag
			// below; each flag is a plain substring test on this string.
			errorAlert = SecurityUtil.isValid(errorAlert) ? errorAlert : "DISK|NETINTER|NETADAPTER|RESTART|SCHEDULEDTASK|SCHTASKALERTEVERYPOLL|PROCESSRESTART";
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Disk_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("DISK") != -1));
			// The leading pipe keeps "PROCESSRESTART" from matching; as a result RESTART counts
			// only when another token comes before it, as in the default list.
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Server_Restart", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("|RESTART") != -1));
			// Server Monitor Based on OSType
			if("AIX".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete", isFirstStartup ? "true" : "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete_Count", isFirstStartup ? "3" : "1");		
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkAdapter_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkAdapter_Delete_Count", isFirstStartup ? "3" : "1");				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count", isFirstStartup ? "3" : "1");			
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.networks.ignore")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Errpt_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.errpt.hardware.ignore")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETINTER") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkAdapter_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETADAPTER") != -1));
			} else if("Linux".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete", isFirstStartup ? "true" : "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete_Count", isFirstStartup ? "3" : "1");		
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete_Count", isFirstStartup ? "3" : "1");		
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count", isFirstStartup ? "3" : "1");			
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.networks.ignore")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETINTER") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NTPStatus_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Ignore", "");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_GPUStats_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Ignore", "");
				// Linux additionally derives its Memory_Cache setting from the older buffer-cache
				// config.
				migrateLinuxBufferCache(monitorBaseID, resourceType);
			} else if("Novell".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete_Count", isFirstStartup ? "3" : "1");		
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count", isFirstStartup ? "3" : "1");			
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.networks.ignore")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETINTER") != -1));
			} else if("Sun Solaris".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete", isFirstStartup ? "true" : "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete_Count", isFirstStartup ? "3" : "1");	
			} else if("Windows".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskIOStatics_Delete_Count", isFirstStartup ? "3" : "1");	
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Delete_Count", isFirstStartup ? "3" : "1");		
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count", isFirstStartup ? "3" : "1");			
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore", String.valueOf(DBUtil.getServerConfigValue("am.networks.ignore")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkAdapter_Delete", "false");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkAdapter_Delete_Count", isFirstStartup ? "3" : "1");
				// Windows disk options are substring tests on one config value, e.g.
				// "MOUNT,NETWORK" turns on both and "MOUNT" only volume mounts.
				String diskType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Volume_Mount", String.valueOf(SecurityUtil.isValid(diskType) && diskType.indexOf("MOUNT") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Network_Drives", String.valueOf(SecurityUtil.isValid(diskType) && diskType.indexOf("NETWORK") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ProcessService_Service_Down_Status_Behavior", String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.show.windows.service.down.if.server.down")));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETINTER") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkAdapter_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("NETADAPTER") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Process_Restart", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("PROCESSRESTART") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Scheduled_Task_Removed", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("SCHEDULEDTASK") != -1));	
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Scheduled_Task_Status", String.valueOf(SecurityUtil.isValid(errorAlert) && errorAlert.indexOf("SCHTASKALERTEVERYPOLL") != -1));	
			}
			// Hardware options are written only for these three types; the severity lists fall
			// back to fixed comma-separated defaults when the config value is not valid.
			if("Linux".equalsIgnoreCase(resourceType) || "Novell".equalsIgnoreCase(resourceType) || "Windows".equalsIgnoreCase(resourceType)) {
				insertHardwaredConfigDetails(monitorBaseID, resourceType, DBUtil.getGlobalConfigValue("am.server.enable.hardware"));
				// Hardware severity status messages
				String hwCriticalStatusMessages =  DBUtil.getGlobalConfigValue("am.server.hardware.critical.status.messages");
				hwCriticalStatusMessages = SecurityUtil.isValid(hwCriticalStatusMessages) ? hwCriticalStatusMessages : "failed,error,failure,nonRecoverable,criticalUpper,criticalLower,nonRecoverableLower,critical";
				String hwWarningStatusMessages =  DBUtil.getGlobalConfigValue("am.server.hardware.warning.status.messages");
				hwWarningStatusMessages = SecurityUtil.isValid(hwWarningStatusMessages) ? hwWarningStatusMessages : "degraded,warning,nonCritical,nonCriticalUpper,nonRecoverableUpper,nonCriticalLower";
				String hwClearStatusMessages =  DBUtil.getGlobalConfigValue("am.server.hardware.clear.status.messages");
				hwClearStatusMessages = SecurityUtil.isValid(hwClearStatusMessages) ? hwClearStatusMessages : "ok";
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Critical_Severity", hwCriticalStatusMessages);
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Warning_Severity", hwWarningStatusMessages);
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Clear_Severity", hwClearStatusMessages);
				// Migrate Hardware Config Details for Monitor
				migrateHardwareConfigForMonitor();
			}
			return true;
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertServerMonitorDCSettings() :: Error while insertig the Monitor DC Settings. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Turns a hardware list string into one true/false setting per sensor group by substring test,
	 * e.g. "Temperature,Fan" sets Temperature and Fan true and every other group false. Sun
	 * Solaris uses five groups, all other types ten. Errors are logged and the remaining keys are
	 * skipped.
	 */
	private static void insertHardwaredConfigDetails(Long resourceId, String resourceType, String hardware) {
		try {
			if("Sun Solaris".equalsIgnoreCase(resourceType)) {
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Temperature", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Temperature") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Fan", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Fan") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Voltage", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Voltage") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Leds", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Leds") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Current", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Current") != -1));
			} else {
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Temperature", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Temperature") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_PowerSupply", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("PowerSupply") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Fan", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Fan") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Cpu", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Cpu") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Disk", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Disk") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Array", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Array") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Chassis", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Chassis") != -1));
				// The token searched is "Memorydevice" while the setting key is
				// Hardware_Memory_Device, so the input string must use that exact spelling.
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Memory_Device", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Memorydevice") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Voltage", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Voltage") != -1));
				MonitorDCSettingsUtil.insertMonitorDCSettings(resourceId, resourceType, "Hardware_Battery", String.valueOf(SecurityUtil.isValid(hardware) && hardware.indexOf("Battery") != -1));
			} 
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertHardwaredConfigDetails() :: Error while insertig the Monitor DC Settings for Resource Type: "+resourceType+" :: ResourceId: "+resourceId+". Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} 
	}
	
	/**
	 * Moves older per-monitor hardware choices into DC settings: rows of Windows, Linux and Novell
	 * monitors whose COMPONENTNAME is not a known component name are taken to hold a hardware list
	 * and are applied to that monitor's own id.
	 */
	private static void migrateHardwareConfigForMonitor() {
		ResultSet rs = null;
		try {
			// The NOT IN list holds the current component names and older spaced names such as
			// 'Inode Usage'; a new component name must be added here or its rows would be read as
			// hardware lists.
			rs = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCEID AS ResourceId, AMR.SUBGROUP AS MonitorType, MDC.COMPONENTNAME as Hardware FROM AM_ManagedObject AMO, AM_ManagedResourceType AMR, AM_MONITOR_DISABLECOLLECTION MDC WHERE AMO.TYPE=AMR.RESOURCETYPE AND AMO.RESOURCEID = MDC.RESOURCEID AND AMR.SUBGROUP IN ('Windows', 'Linux', 'Novell') AND MDC.COMPONENTNAME NOT IN ('CPUCore','Disk','DiskIOStatics','Errpt','Hardware','InodeUsage','KernelStatistics','LPARCPUStatics','Memory','NetworkAdapter','NetworkInterface','NLBStatus','PrintQueue','NTPStatus','GPUStats','ProcessService','ErrorAlert','DISK IO STATS','Inode Usage','LPAR CPU STAT','Network Interface','NTP Status')");
			while(rs.next()) {
				String hardware = rs.getString("Hardware");
				// Rows are handled one at a time, so a monitor with several such rows has its
				// hardware settings written once per row, in result order.
				if(SecurityUtil.isValid(hardware)) {
					insertHardwaredConfigDetails(rs.getLong("ResourceId"), rs.getString("MonitorType"), hardware);
				}
			}
		}  catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Derives Memory_Cache for Linux from the buffer-cache config. With the skip flag off, the
	 * template gets false. With it on and no excluded-host key, or with the value "ALL", the
	 * template gets true. Otherwise the template gets false and only listed hosts get true on
	 * their own monitor id.
	 */
	private static void migrateLinuxBufferCache(Long monitorBaseID, String resourceType) {
		ResultSet rs = null;
		try {
			Boolean SkipBufferCacheTemplateStatus = false;
			// Global Buffer cache Entry - Start
			if( DBUtil.getGlobalConfigValueasBoolean("am.physicalmemory.buffer.cache.skip") ){ 
				if(DBUtil.hasGlobalConfigValue("am.host.excluded.cachebuff.mem.snmp.linux")){
					String excludedHost = DBUtil.getGlobalConfigValue("am.host.excluded.cachebuff.mem.snmp.linux");
					if("ALL".equalsIgnoreCase(excludedHost)) {
						SkipBufferCacheTemplateStatus = true;
					} else {					
						// Hosts are matched exactly against RESOURCENAME of Linux managed objects,
						// after FormatUtil.getIgnoredDisks splits the config value into a list.
						ArrayList<String> excludedCacheBufferServerList = FormatUtil.getIgnoredDisks(excludedHost);
						rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE='Linux'");
						while(rs.next()){
							String hostname=rs.getString("RESOURCENAME");
							if( excludedCacheBufferServerList.contains(hostname) ){
								MonitorDCSettingsUtil.insertMonitorDCSettings(rs.getLong("RESOURCEID"), resourceType, "Memory_Cache", String.valueOf(true));
							}
						}
					}
				} else {
					SkipBufferCacheTemplateStatus = true;
				}
			} // Global Buffer cache Entry - End
			// Written in every branch that completes, including after per-host entries; if
			// anything above throws, this write is skipped.
			MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Memory_Cache", String.valueOf(SkipBufferCacheTemplateStatus));
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
		
	/**
	 * Adds one {label, value} entry for a drop-down; the label is a message key translated here,
	 * while the value is passed through unchanged.
	 */
	public static void addDropDownLabelDetails(JsonArray availableMetricsDetails, String label, String value) {
		JsonObject metricDetails = new JsonObject();
		metricDetails.addProperty("label", FormatUtil.getString(label));
		metricDetails.addProperty("value", value);
		availableMetricsDetails.add(metricDetails);
	}
	
	/**
	 * With the default of 3 days this is 3 * 24 * 60 = 4320 minutes.
	 */
	public static Integer getPollingIntervalMaxMinutes() {
		return getPollingIntervalMaxDays() * 24 * 60;
	}
	
	/**
	 * Defaults to 3 days when the server config key is absent; a value that fails to parse also
	 * leaves 3, because the assignment never happens.
	 */
	public static Integer getPollingIntervalMaxDays() {
		Integer pollingIntervalLimit = 3;
		try {
			if(DBUtil.hasServerConfigValue("am.pollinterval.days.limit")) {
				pollingIntervalLimit = Integer.parseInt(DBUtil.getServerConfigValue("am.pollinterval.days.limit"));
			}
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: getPollingIntervalMaxDays() :: Error while getting the Polling Interval Maximum Days. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return pollingIntervalLimit;
	}
	
	/**
	 * Looks up the monitor's subgroup type, then copies that type's template settings to the
	 * monitor.
	 */
	public static Boolean updateDCPollingIntervalForMonitor(Long resourceId) {
		return updateDCPollingIntervalForMonitor(resourceId, DBQueryUtil.getMonitorSubGroupType(resourceId));
	}
	
	/**
	 * Copies every component row of the type's template to one monitor: status and poll frequency
	 * become a single-entry map keyed by the monitor id, and DifferentialPollingUtil applies the
	 * whole set. A template with no rows still passes an empty map on and returns true.
	 */
	public static Boolean updateDCPollingIntervalForMonitor(Long resourceId, String resourceType) {
		ResultSet rs = null;
		try {
			Long monitorTypeTemplateId = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
			String query = "SELECT COMPONENTNAME, STATUS, POLL_FREQUENCY FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID = "+monitorTypeTemplateId;
			rs= AMConnectionPool.executeQueryStmt(query);
			Properties dcComponentPropsVsIds = new Properties();
			while(rs.next()) {
				// A row that fails is skipped, so one bad row does not stop the others from being
				// copied.
				try {
					String metricType = rs.getString("COMPONENTNAME");
					String pollingStatus = rs.getString("STATUS");
					int pollInterval = rs.getInt("POLL_FREQUENCY");
					Properties resIdProps = new Properties();
					Properties dcComponentStatus = new Properties();
					// Status is passed as the text stored in the table, while PollingInterval is
					// boxed as an Integer to match the construct methods.
					dcComponentStatus.put("Status", pollingStatus);
					dcComponentStatus.put("PollingInterval",pollInterval);
					resIdProps.put(String.valueOf(resourceId), dcComponentStatus);
					dcComponentPropsVsIds.put(metricType, resIdProps);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}		
			DifferentialPollingUtil.updatedcComponentInMonitorsTable(dcComponentPropsVsIds, resourceType);
			return true;
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: updateDCPollingIntervalForMonitor() :: Error while updating the Polling Interval for the newly added monitor. Resource Type: "+resourceType+" :: Resource Id: "+resourceId+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}
	
	/**
	 * One-time migration of SSH/CLI server config values into DC settings of each CLI-based
	 * monitor type. The global flag stops later runs, and it is written only after the loop, even
	 * if some types failed and were only logged.
	 */
	public static Boolean insertSSHSettingsKeyForMonitor() {
		try {
			// The guard matters because the telnet timeout below is divided in place; a second
			// pass would divide the already converted value again.
			if(DBUtil.hasGlobalConfigValue("am.ssh.setting.migration.status")) {
				return true;
			}
			String cliExecuteBulkCommand = String.valueOf(DBUtil.getServerConfigValueasBoolean("am.cli.command.bulk.execute"));
			String cliLoginPrefix = String.valueOf(DBUtil.getServerConfigValueasBoolean("am.cli.loginprefix"));
			String cliSessionCache = String.valueOf(DBUtil.getServerConfigValueasBoolean("am.cliSession.caching"));
			String bulkCommandTimeout = DBUtil.getServerConfigValue("am.cli.bulkcmd.exec.responsetimeout");
			String executionResponseTimeout = DBUtil.getServerConfigValue("am.server.command.responsetimeout");
			// Migrate Login Timeout as seconds
			Long telnetloginTimeout = 30L;
			try {
				// Stored in milliseconds and rewritten in seconds using integer division, e.g.
				// 30000 gives 30 and 45500 gives 45. A missing or unparsable value falls back to
				// 30 seconds and is not rewritten.
				telnetloginTimeout = Long.valueOf(DBUtil.getServerConfigValue("am.telnet.loginTimeOut"));
				telnetloginTimeout = telnetloginTimeout / 1000;
				DBUtil.updateServerConfigValue("am.telnet.loginTimeOut",String.valueOf(telnetloginTimeout));
			}catch (Exception ex) {
				ex.printStackTrace();
				telnetloginTimeout = 30L;
			}
			EnterpriseUtil.settelnetLoginTimeout(telnetloginTimeout.intValue());
			// Migrate SSH DC Settings for Monitor
			String monitorType[] = {"AIX", "Ceph Storage", "File System Monitor", "FreeBSD / OpenBSD", "HP-UX / Tru64", "Istio", "Kubernetes", "KVM", "Linux", "Mac OS", "OpenShift", "Script Monitors", "SiebelEnterpriseServer", "Sun Solaris", "SiebelServer"};
			for(String resourceType : monitorType) {
				try {
					Long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
					// DC Settings - Common Setting
					MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Login_Prefix", cliLoginPrefix);
					MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Session_Cache", cliSessionCache);
					MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Response_Timeout", executionResponseTimeout);
					MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Telnet_Login_Timeout", String.valueOf(telnetloginTimeout));
					// DC Settings - Other Than File System Monitor
					if(!"File System Monitor".equalsIgnoreCase(resourceType)) {
						MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Execute_Bulk_Command", cliExecuteBulkCommand);
						MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "CLI_Execute_Bulk_Command_Timeout", bulkCommandTimeout);
					}
				}catch (Exception ex) {
					AMLog.debug("PerformancePollingUtil :: insertSSHSettingsKeyForMonitor() :: Error while insertig the SSH DC Settings. Resource Type: "+resourceType+"Error message :: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			DBUtil.insertIntoGlobalConfig("am.ssh.setting.migration.status", "true");
			return true;
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertSSHSettingsKeyForMonitor() :: Error while insertig the SSH DC Settings. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * One-time migration of the WMI script re-execute flag onto each listed Windows-based monitor
	 * type, guarded by its own global flag in the same way as the SSH migration.
	 */
	public static Boolean insertWMISettingsKeyForMonitor() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.wmi.setting.migration.status")) {
				return true;
			}
			String wmiScriptReExecute = String.valueOf(DBUtil.getServerConfigValueasBoolean("am.server.windows.resend.vbscripts"));
			// Migrate WMI DC Settings for Monitor
			String monitorType[] = {"ActiveDirectory", "BizTalkServer", "File System Monitor", "LyncServer", "MSDynamicsAX", "Microsoft Dynamics CRM", "NetworkPolicyServer", "Script Monitors", "Windows", "XenApp"};
			for(String resourceType : monitorType) {
				try {
					Long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
					// DC Settings - Common Setting
					MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "WMI_Script_ReExecute", wmiScriptReExecute);
				}catch (Exception ex) {
					AMLog.debug("PerformancePollingUtil :: insertWMISettingsKeyForMonitor() :: Error while insertig the WMI DC Settings. Resource Type: "+resourceType+"Error message :: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			// Written after the loop even if some types failed, so failed types are not retried on
			// a later call.
			DBUtil.insertIntoGlobalConfig("am.wmi.setting.migration.status", "true");
			return true;
		} catch(Exception ex) {
			AMLog.debug("PerformancePollingUtil :: insertWMISettingsKeyForMonitor() :: Error while insertig the WMI DC Settings. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Maps an OS type string to the resource type name used for performance polling by substring
	 * tests in a fixed order, e.g. "Windows 2019" gives "Windows" and "Linux" is returned
	 * unchanged.
	 */
	public static String getPerforamceResourceTypeForOS(String osType) {
		String performanceResourceType = osType;
		// Tests are case-sensitive and checked in this order, so "SUN" matches but "SunOS" does
		// not, and a string holding both "Free" and "HP" maps to FreeBSD / OpenBSD. A null osType
		// throws here.
		if(performanceResourceType.contains("Free")){
			performanceResourceType = "FreeBSD / OpenBSD";
		} else if(osType.contains("HP")){
			performanceResourceType = "HP-UX / Tru64";
		} else if(osType.contains("SUN")){
			performanceResourceType = "Sun Solaris";
		} else if(osType.contains("Windows")){
			performanceResourceType = "Windows";
		}
		return performanceResourceType;
	}
}
