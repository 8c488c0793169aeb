package com.me.apm.dynamicmonitors.dao;

import com.me.apm.dynamicmonitors.model.CloudAccountRow;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;

/**
 * Single seam for reading a cloud monitor's account credentials from its own
 * configuration row.
 */
public interface CloudAccountDao {

    /**
     * Loads the monitor's account data from its configuration row.
     *
     * @param descriptor identifies the CONF table, the credential columns and the framework type
     * @param monitorId the APM resource id
     * @return the account data, or {@code null} when the monitor has no configuration row yet
     */
    CloudAccountRow findByMonitorId(CloudTypeDescriptor descriptor, long monitorId);

}
