/*
 * Accepts applog configuration changes and agent-install requests for a monitor and agent UID.
 * Each of its four methods returns at once, so no configuration is sent or stored and no agent is
 * installed.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.config.LogProfileSettings;
import com.site24x7.applog.wrapper.interfaces.ApplogWmsProvider;

public class ApplogWmsProviderImpl implements ApplogWmsProvider {

	@Override
	public void addAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings) {
	}

	@Override
	public void deleteAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings) {
	}

	@Override
	public void updateAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings) {
	}
	@Override
	public void installAppLogAgent(Long monitorId, String agentuid, String serverType) {
	}
}
