/*
 * Contract for loading and saving a named filter and for testing whether an alert event passes it.
 */
package com.me.apm.core.filters.common;

import com.me.apm.core.filters.common.model.Filter;

public interface FilterAPI {

	public Filter getFilter(String filterName);

	public void saveFilter(Filter filter, String filterName);

	public boolean isRulesApplicable(Filter filter, int severity, long attributeId, long resourceId);
}
