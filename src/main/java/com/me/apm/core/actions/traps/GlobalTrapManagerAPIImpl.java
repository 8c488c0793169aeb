/*
 * Assembles the global trap configuration from the v1, v2 and v3 trap settings, all read under the
 * global trap ID, and the filter stored as "globalTrapAction". Saving writes each trap setting,
 * its global status row and the cached enable flag, then saves the filter.
 * GlobalTrapActionExecuter reads those cached flags and the same filter when sending.
 */
package com.me.apm.core.actions.traps;

import com.me.apm.core.actions.traps.dao.TrapActionsDAO;
import com.me.apm.core.actions.traps.model.GlobalTrapConfig;
import com.me.apm.core.actions.traps.model.TrapConfig;
import com.me.apm.core.filters.common.FilterAPI;

import java.util.Arrays;
import java.util.List;

public class GlobalTrapManagerAPIImpl implements GlobalTrapManagerAPI {

	private FilterAPI filterAPI;

	public GlobalTrapManagerAPIImpl(FilterAPI filterAPI) {
		this.filterAPI = filterAPI;
	}

	@Override
	public GlobalTrapConfig getGlobalTrapConfig() {

		TrapActionsDAO trapActionsDAO = new TrapActionsDAO();

		GlobalTrapConfig globalTrapConfig = new GlobalTrapConfig();

		TrapConfig v1TrapConfig = trapActionsDAO.getv1TrapAction(TrapConstants.GLOBAL_TRAP_ID);
		TrapConfig v2TrapConfig = trapActionsDAO.getv2TrapAction(TrapConstants.GLOBAL_TRAP_ID);
		TrapConfig v3TrapConfig = trapActionsDAO.getv3TrapAction(TrapConstants.GLOBAL_TRAP_ID);

		// List order is v1, v2, v3.
		globalTrapConfig.setTrapConfig(Arrays.asList(v1TrapConfig, v2TrapConfig, v3TrapConfig));
		globalTrapConfig.setFilter(filterAPI.getFilter("globalTrapAction"));

		return globalTrapConfig;
	}

	@Override
	public void saveGlobalTrapConfig(GlobalTrapConfig globalTrapConfig) {
		
		saveTrapConfig(globalTrapConfig.getTrapConfig());
		// The filter is saved only after every trap setting is saved; an exception while saving
		// the trap settings skips it.
		filterAPI.saveFilter(globalTrapConfig.getFilter(), "globalTrapAction");	
	}

	/**
	 * Saves each trap configuration along with its global status and updates the cached status.
	 * @param trapConfigs
	 */

	private void saveTrapConfig (List<TrapConfig> trapConfigs) {

		TrapActionsDAO trapActionsDAO = new TrapActionsDAO();
		
		// Entries are saved in list order. Each status goes to both the table and the Constants
		// cache, so the executer sees it without a reload. Versions other than v1–v3 leave the
		// cache untouched.
		for (TrapConfig trapConfig : trapConfigs) {

			trapActionsDAO.saveTrapAction(trapConfig, true);
			trapActionsDAO.saveGlobalTrapStatus(trapConfig.getVersion(), trapConfig.getStatus());
			//keep the cached status in sync with the saved one.
			TrapHelper.saveTrapActionStatusInCache(trapConfig.getVersion(), trapConfig.getStatus());
		}
	}
	
}
