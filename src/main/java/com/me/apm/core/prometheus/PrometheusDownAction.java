/*
 * Actions applied to Prometheus monitors, with numeric codes 0 to 2. performAction first drops ids
 * already in the target state, removing them from the caller's list. It returns without acting
 * when nothing remains or when monitorAction is neither DISCOVERY nor POLLING. Otherwise it
 * unmanages, marks down or deletes the monitors, then writes an audit entry that lists each
 * monitor by name and id.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum PrometheusDownAction {
	
	DELETE_MONITOR(0),
	UNMANAGE_MONITOR(1),
	DOWN_MONITOR(2),
	;
	
private int moDownActionType;
/**
 * Filled once in the static block; get returns null for a code with no constant.
 */
private static Map<Integer, PrometheusDownAction> lookup = new HashMap<Integer, PrometheusDownAction>();

static {
    for (PrometheusDownAction option : values()) { lookup.put(option.getValue(), option); }
} 

PrometheusDownAction(int moDownActionType) { 
 this.moDownActionType = moDownActionType;
}

public int getValue() { return moDownActionType; }

public static PrometheusDownAction get(int option) { return lookup.get(new Integer(option)); } 

/**
 * Enum.valueOf throws IllegalArgumentException for an unknown name.
 */
public static int getValue(String type) {
	return PrometheusDownAction.valueOf(type).getValue();
}
	
	public void performAction(List<String> resourceIds, String monitorType, long prometheusId, String monitorAction) throws Exception {
		// Must run first, so monitors already unmanaged or already down are neither acted on again
		// nor audited.
		removeResourceIdBasedonItsExistingState(resourceIds, monitorType);
		if (resourceIds.size() == 0) {
			return;
		}
		AuditUtil auditUtil = new AuditUtil();
		AMLog.debug("Prometheus("+monitorType+") : Applying action "+this.name() + " for MO's : "+resourceIds);
		String polling_type = null;
		// A null monitorAction makes this string switch throw NullPointerException.
		switch (monitorAction) {
		case "DISCOVERY":
			polling_type = FormatUtil.getString("am.auditlog.operation.monitor.actions.discovery");
			break;
		case "POLLING":
			polling_type = FormatUtil.getString("am.auditlog.operation.monitor.actions.polling");
			break;
		}
		if(polling_type == null) {
			return;
		}
		List<String> moNameList = getMONameListForAuditLog(resourceIds);
		String msg[] = { polling_type, String.valueOf(prometheusId), monitorType, moNameList.toString() };
		switch (this) {
			case UNMANAGE_MONITOR:
				DataCollectionControllerUtil.updateUnManageMonitors(resourceIds.toArray(new String[resourceIds.size()]), null);
				auditUtil.addChangestoAudit(268, 0L,
						"am.auditlog.operation.prometheus.monitor.unmanage", msg, System.currentTimeMillis());
				break;
			case DOWN_MONITOR:
				PrometheusConfUtil.applyThresholdForAvailability(resourceIds);
				auditUtil.addChangestoAudit(268, 0L,
						"am.auditlog.operation.prometheus.monitor.affect.availability", msg, System.currentTimeMillis());
				break;
			case DELETE_MONITOR:
				DataCollectionDBUtil.deleteMonitors(resourceIds,monitorType);
				auditUtil.addChangestoAudit(268, 0L,
						"am.auditlog.operation.prometheus.monitor.deletion.bulk", msg, System.currentTimeMillis());
				break;
		}
	}
	
	/**
	 * DELETE_MONITOR keeps every id, because deletion applies whatever the monitor's current
	 * state.
	 */
	private void removeResourceIdBasedonItsExistingState(List<String> resourceIdList, String monitorType) {
		if (this == DELETE_MONITOR) {
			return;
		}
		for (Iterator<String> iterator = resourceIdList.iterator(); iterator.hasNext();) {
			final String resourceid = iterator.next();
			switch (this) {
			case UNMANAGE_MONITOR:
				if (DataCollectionControllerUtil.isUnManaged(resourceid)) {
					iterator.remove();
				}
				break;
			case DOWN_MONITOR:
				// The event cache key is the resource id, an underscore and the availability
				// attribute id, for example 101_5.
				int availabilityID = (int)AttributesGlobalCache.getAvailabilityId(monitorType);
				HashMap eventProperties = FaultUtil.getEventFromCache(resourceid+"_"+availabilityID);
				if(eventProperties != null) {
					int severity = Integer.parseInt(eventProperties.get("SEVERITY").toString());
					// Severity 1: the monitor is already down
					if(1 == severity)
					{
						iterator.remove();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Example entry: 1. (Web, ResourceId=101); the index starts at 1 and follows list order. Each
	 * id costs one monitor lookup.
	 */
	private List<String> getMONameListForAuditLog(List<String> resourceIds){
		List<String> list = new ArrayList<>();
		MonitorManagerAPI monitorManager = CoreAPIFactory.getMonitorManagerAPI();
		int index = 1;
		for (String resourceId : resourceIds) {
			Monitor monitor = monitorManager.getMonitorDetails(Long.parseLong(resourceId));
			String listItem = getFormattedString(monitor.getDisplayName(), resourceId, index++);
			list.add(listItem);
		}
		return list;
	}
	private static String getFormattedString(String displayName, String resourceId, int index){
		return index + ". ("+displayName+", "+"ResourceId="+resourceId+")";
	}
}
