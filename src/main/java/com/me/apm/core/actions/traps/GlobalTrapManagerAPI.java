/*
 * Reads and saves the global trap configuration: per-version trap settings plus their filter.
 */
package com.me.apm.core.actions.traps;

import com.me.apm.core.actions.traps.model.GlobalTrapConfig;

public interface GlobalTrapManagerAPI {
	
	GlobalTrapConfig getGlobalTrapConfig();
	
	void saveGlobalTrapConfig(GlobalTrapConfig globalTrapConfig);
	
}
