/*
 * Decides whether an event, given by its severity, attribute id and resource id, passes a Filter.
 * The checks run in order and stop at the first failure: severity flag, attribute category flag,
 * then scope. Trap attribute events and global filters skip the scope check. Otherwise the
 * resource must be a selected monitor, be of a selected type, or sit under a selected group.
 */
package com.me.apm.core.filters.common;

import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.filters.common.model.Filter;
import com.me.apm.core.filters.common.model.FilterAttributes;
import com.me.apm.core.filters.common.model.Severity;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

public class FilterRules {

	public static boolean isApplicable(Filter filter, int severity, long attributeId, long resourceId) {
		if (!isSeverityApplicable(filter.getSeverity(), severity)) {
			return false;
		}
		if (!isAttributeApplicable(filter.getAttributes(), attributeId)) {
			return false;
		}
		if (FilterConstants.TRAP_TYPE == attributeId) {
			return true;
		}
		if (filter.getGlobal()) {
			return true;
		}
		// Model objects are reduced to ids and type names so that the scope checks become plain
		// list lookups.
		List<Long> monitors = filter.getMonitors().stream().map(x -> x.getResourceId()).collect(Collectors.toList());
		List<Long> monitorGroups = filter.getMonitorGroups().stream().map(x -> x.getGroupId())
				.collect(Collectors.toList());
		List<String> monitorTypes = filter.getMonitorTypes().stream().map(x -> x.getResourceType())
				.collect(Collectors.toList());

		if (!isResourceIdApplicable(monitors, monitorGroups, monitorTypes, resourceId)) {
			return false;
		}
		return true;
	}

	public static boolean isSeverityApplicable(Severity severityFilter, int monitorSeverity) {
		// Severity codes map to flags: 5 to clear, 4 to warning and 1 to critical; any other code,
		// such as 2, falls through to the unknown flag.
		if (monitorSeverity == 5) {
			return severityFilter.getClear();
		} else if (monitorSeverity == 4) {
			return severityFilter.getWarning();

		} else if (monitorSeverity == 1) {
			return severityFilter.getCritical();
		} else {
			return severityFilter.getUnknown();
		}
	}

	public static boolean isAttributeApplicable(FilterAttributes filterAttributes, long attributeId) {
		HashMap<String, String> attributes = FilterHelper.getAttributeDetails(attributeId);
		// The attribute's TYPE entry from the global cache is parsed as an integer: 1 selects
		// availability, 2 selects health, and any other value selects others.
		int attributeType = Integer.parseInt(attributes.get("TYPE"));
		if (attributeType == 1) {
			return filterAttributes.getAvailability();
		} else if (attributeType == 2) {
			return filterAttributes.getHealth();
		} else {
			return filterAttributes.getOthers();
		}
	}

	public static boolean isResourceIdApplicable(List<Long> monitors, List<Long> monitorGroups,
			List<String> monitorTypes, long resourceId) {
		MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
		Monitor monitor = manager.getMonitorDetails(resourceId);
		// A resource whose type matches the group type, ignoring case, is checked only against the
		// selected groups, with itself counted as a candidate.
		if (FilterConstants.MONITOR_GROUP_TYPE.equalsIgnoreCase(monitor.getType())) {
			return isMonitorGroupApplicable(resourceId, monitorGroups, true);
		}

		// Any other resource is resolved to its parent monitor, and that monitor's id and type are
		// matched against the selections before its parent groups are tried.
		monitor = FilterHelper.getResourceParentProperties(resourceId);
		if (monitors.contains(monitor.getResourceId())) {
			return true;
		}

		if (monitorTypes.contains(monitor.getType())) {
			return true;
		}

		return isMonitorGroupApplicable(monitor.getResourceId(), monitorGroups, false);
	}

	public static boolean isMonitorGroupApplicable(long resourceId, List<Long> monitorGroups,
			boolean isResIdMonitorGroup) {
		Vector<String> parentMonitorGroupIds = new Vector<>();
		// A group resource adds its own id, so selecting that group directly counts as a match.
		if (isResIdMonitorGroup) {
			parentMonitorGroupIds.add(Long.toString(resourceId));
		}

		com.adventnet.appmanager.util.ParentChildRelationalUtil.getParentMGs(parentMonitorGroupIds,
				Long.toString(resourceId));
		// The candidate ids are parsed to longs and intersected with the selected groups, and any
		// overlap means a match.
		List<Long> tempList = parentMonitorGroupIds.stream().map(x -> Long.parseLong(x)).collect(Collectors.toList());
		tempList.retainAll(monitorGroups);
		if (!tempList.isEmpty()) {
			return true;
		}
		return false;
	}

}
