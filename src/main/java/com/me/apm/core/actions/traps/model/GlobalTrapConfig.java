package com.me.apm.core.actions.traps.model;

import com.me.apm.core.filters.common.model.Filter;

import java.util.List;

/**
 * <code>GlobalTrapConfig</code> holds all necessary informations required for a
 * Global trap append operation
 *
 *
 */
public class GlobalTrapConfig {
	
	/**
	 * The list is held as given, with no copy made, so changes made by the caller after setting
	 * show through here. It stays null until it is set.
	 */
	private List<TrapConfig> trapConfig ;

	private Filter filter;
	
	/**
	 * @return the trapConfig
	 */
	public List<TrapConfig> getTrapConfig() {
		return trapConfig;
	}

	/**
	 * @param trapConfig the trapConfig to set
	 */
	public void setTrapConfig(List<TrapConfig> trapConfig) {
		this.trapConfig = trapConfig;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
}
