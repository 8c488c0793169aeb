/*
 * Accepts MSP configuration sync requests and returns at once, scheduling no task.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.interfaces.MSPConfigurationProvider;

public class MSPConfigurationProviderImpl implements MSPConfigurationProvider {

	@Override
	public void scheduleMSPConfigurationSyncTask(Long userId, Long resourceId, String configType, String configAction,
			String resourceName) {
	}

}
