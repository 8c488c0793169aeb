/*
 * Converts between stored filter rows and the contents of a Filter, and looks up resource details
 * through the monitor manager. Loading sorts rows by type code into monitor, group and type id
 * lists, then resolves each list with one batch call. Saving turns id lists, or type names
 * resolved to type ids, into rows tagged with the filter id and type code. It also supplies the
 * attribute and parent lookups that FilterRules uses.
 */
package com.me.apm.core.filters.common;

import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.filters.common.dto.ViewFilterMonitorDTO;
import com.me.apm.core.filters.common.model.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class FilterHelper {

	public static void setMonitorFiltersToFilter(List<ViewFilterMonitorDTO> monitorFilters, Filter filter) {
		List<Long> monitors = new ArrayList<>();
		List<Long> monitorGroups = new ArrayList<>();
		List<MonitorType> monitorTypeList = new ArrayList<>();
		List<Long> resTypeIds = new ArrayList<>();

		// Any type code other than monitor or group is treated as a monitor type id, not just code
		// 3.
		for (ViewFilterMonitorDTO monitorFilter : monitorFilters) {
			if (monitorFilter.getType() == FilterType.MONITOR.getValue()) {
				monitors.add(monitorFilter.getResourceId());
			} else if (monitorFilter.getType() == FilterType.MONITOR_GROUP.getValue()) {
				monitorGroups.add(monitorFilter.getResourceId());
			} else {
				resTypeIds.add(monitorFilter.getResourceId());
			}
		}

		// The manager is only queried when there are ids; otherwise the empty list created above
		// is kept.
		if (!resTypeIds.isEmpty()) {
			MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
			monitorTypeList = manager.getMonitorTypesDetails(resTypeIds);
		}

		filter.setMonitors(constructMonitorList(monitors));
		filter.setMonitorGroups(constructMonitorGroupList(monitorGroups));
		filter.setMonitorTypes(monitorTypeList);
	}

	public static HashMap<String, String> getAttributeDetails(long attributeID) {
		return AttributesGlobalCache.getAttributeDetails(attributeID);
	}

	public static List<ViewFilterMonitorDTO> createFilters(List<Long> ids, FilterType type, List<String> resourceTypes,
			int filterId) {

		List<ViewFilterMonitorDTO> monitorFilters = new ArrayList<>();

		// For type rows the ids argument is ignored and replaced by the type ids of the named
		// types; null or empty names give no rows.
		if (type == FilterType.MONITOR_TYPE) {
			if (resourceTypes == null || resourceTypes.isEmpty()) {
				return monitorFilters;
			}
			MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
			List<MonitorType> monitorTypes = manager.getMonitorTypesFromTypeNames(resourceTypes);
			ids = monitorTypes.stream().map(x -> x.getResourceTypeId()).collect(Collectors.toList());
		}

		// A null id list yields no rows rather than failing.
		if (ids == null) {
			return monitorFilters;
		}

		// One row is made per id; for example, ids [7, 9] with MONITOR and filter id 4 give rows
		// (filter 4, type 1, resource 7) and (filter 4, type 1, resource 9).
		for (Long id : ids) {
			ViewFilterMonitorDTO filter = new ViewFilterMonitorDTO();
			filter.setFilterId(filterId);
			filter.setType(type.getValue());
			filter.setResourceId(id);
			monitorFilters.add(filter);
		}
		return monitorFilters;
	}

	/**
	 * Returns the resource itself when its type is in the manager's full list of monitor types;
	 * otherwise it returns the manager's parent monitor for that resource.
	 */
	public static Monitor getResourceParentProperties(long resourceId) {
		MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
		Monitor monitor = manager.getMonitorDetails(resourceId);
		Monitor parentMonitor = null;
		if (manager.getAllMonitorTypes().contains(monitor.getType())) {
			parentMonitor = monitor;
		} else {
			parentMonitor = manager.getParentMonitor(resourceId);
		}
		return parentMonitor;
	}

	private static List<Monitor> constructMonitorList(List<Long> monitorIds) {
		List<Monitor> monitors = new ArrayList<>();
		if (monitorIds.size() > 0) {
			MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
			monitors = manager.getMonitorsDetails(monitorIds);
		}
		return monitors;
	}

	/**
	 * Groups are fetched as monitors and then rebuilt from each monitor's display name and
	 * resource id.
	 */
	private static List<MonitorGroup> constructMonitorGroupList(List<Long> monitorGroupIds) {
		List<MonitorGroup> monitorGroups = new ArrayList<>();
		if (monitorGroupIds.size() > 0) {
			MonitorManagerAPI manager = CoreAPIFactory.getMonitorManagerAPI();
			List<Monitor> monitors = manager.getMonitorsDetails(monitorGroupIds);
			for (Monitor monitor : monitors) {
				monitorGroups.add(new MonitorGroup(monitor.getDisplayName(), monitor.getResourceId()));
			}
		}
		return monitorGroups;
	}

}
