/*
 * Hands out the core API implementations and builds a new instance on every call, so callers share
 * no object through the factory. The global trap manager is the only one here built with a
 * dependency: the filter API it is given.
 */
package com.me.apm.core.common.api;

import com.me.apm.core.actions.traps.GlobalTrapManagerAPI;
import com.me.apm.core.actions.traps.GlobalTrapManagerAPIImpl;
import com.me.apm.core.common.monitors.MonitorManagerAPI;
import com.me.apm.core.common.monitors.MonitorManagerAPIImpl;
import com.me.apm.core.filters.common.FilterAPI;
import com.me.apm.core.filters.common.FilterAPIImpl;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.PrometheusManagerAPIImpl;

/**
 * <code>CoreAPIFactory</code> is to initialize all the required api implementation
 * classes to other modules.
 *
 *
 */
public class CoreAPIFactory {

	public static MonitorManagerAPI getMonitorManagerAPI(){
		MonitorManagerAPI managerAPI = new MonitorManagerAPIImpl();
		return managerAPI;
	}

	public static FilterAPI getFilterAPI() {
		FilterAPI filterAPI = new FilterAPIImpl();
		return filterAPI;
	}

	public static GlobalTrapManagerAPI getGlobalTrapManagerAPI() {
		// A new FilterAPI is made for each trap manager, so two managers from this factory never
		// share a filter instance.
		FilterAPI filterAPI = getFilterAPI();
		GlobalTrapManagerAPI globalTrapManagerAPI = new GlobalTrapManagerAPIImpl(filterAPI);
		return globalTrapManagerAPI;
	}
	
	public static PrometheusManagerAPI getPrometheusManagerAPI() {
		PrometheusManagerAPI prometheusManagerAPI = new PrometheusManagerAPIImpl();
		return prometheusManagerAPI;
	}
}
