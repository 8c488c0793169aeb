/*
 * Maps between the Filter model and two DAO records keyed by filter name: a list of per-resource
 * monitor rows, and one element row holding the attribute, severity and all-monitors flags.
 * Loading reads both records and lets FilterHelper turn the stored ids into monitor objects.
 * Saving looks up the numeric filter id, rebuilds the rows from the selected ids and type names,
 * then writes both records. Rule checks are passed on to FilterRules.
 */
package com.me.apm.core.filters.common;

import com.me.apm.core.filters.common.dao.ViewFiltersDAO;
import com.me.apm.core.filters.common.dto.FilterElementDTO;
import com.me.apm.core.filters.common.dto.ViewFilterMonitorDTO;
import com.me.apm.core.filters.common.model.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterAPIImpl implements FilterAPI {

	private ViewFiltersDAO filtersDAO = new ViewFiltersDAO();

	public Filter getFilter(String filterName) {
		List<ViewFilterMonitorDTO> monitorFilters = filtersDAO.getMonitorFilter(filterName);
		FilterElementDTO filterElement = filtersDAO.getFilterElement(filterName);
		Filter filter = new Filter();
		filter.setGlobal(filterElement.isAllMonitors());
		filter.setAttributes(filterElement.getAttributes());
		filter.setSeverity(filterElement.getSeverity());
		FilterHelper.setMonitorFiltersToFilter(monitorFilters, filter);
		return filter;
	}

	public void saveFilter(Filter filter, String filterName) {
		// The numeric id is fetched first because every monitor row built below carries it.
		int filterId = filtersDAO.getFilterId(filterName);
		List<ViewFilterMonitorDTO> monitorFilters = new ArrayList<>();
		List<Long> monitorIds = filter.getSelectedMonitors();
		List<Long> monitorGroupIds = filter.getSelectedMonitorGroups();
		List<String> resourceTypes = filter.getSelectedMonitorTypes();

		monitorFilters.addAll(FilterHelper.createFilters(monitorIds, FilterType.MONITOR, null, filterId));
		monitorFilters.addAll(FilterHelper.createFilters(monitorGroupIds, FilterType.MONITOR_GROUP, null, filterId));
		// Type rows are built from names rather than ids, and FilterHelper converts those names to
		// resource type ids.
		monitorFilters.addAll(FilterHelper.createFilters(null, FilterType.MONITOR_TYPE, resourceTypes, filterId));

		filtersDAO.saveMonitorFilter(filterId, monitorFilters);

		FilterElementDTO filterElement = new FilterElementDTO(filter.getAttributes(), filter.getSeverity(),
				filter.getGlobal());
		filtersDAO.saveFilterElement(filterName, filterElement);
	}

	public boolean isRulesApplicable(Filter filter, int severity, long attributeId, long resourceId) {
		return FilterRules.isApplicable(filter, severity, attributeId, resourceId);
	}

}
