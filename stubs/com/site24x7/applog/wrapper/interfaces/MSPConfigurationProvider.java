// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the product's MSP configuration sync.
package com.site24x7.applog.wrapper.interfaces;

public interface MSPConfigurationProvider {

    void scheduleMSPConfigurationSyncTask(Long userId, Long resourceId, String configType, String configAction, String resourceName);
}

