// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): how the product pushes log settings to its agents.
package com.site24x7.applog.wrapper.interfaces;

import com.site24x7.applog.wrapper.config.LogProfileSettings;

public interface ApplogWmsProvider {

    void addAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings);

    void deleteAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings);

    void updateAppLogConfig(Long monitorId, String agentuid, LogProfileSettings logProfileSettings);

    void installAppLogAgent(Long monitorId, String agentuid, String serverType);
}

