/*
 * Looks up a cloud monitor's account data in two gates and then maps it. findByMonitorId calls
 * readArgs, which first asks isTypeLoaded whether the CONF monitor type has a positive type id,
 * and then loads the monitor's arguments through NewMonitorUtil; if either gate fails the result
 * is null. fromArgs turns the loaded Properties into a CloudAccountRow, using the column names
 * from the descriptor. It is public and static, so callers that already hold the args can build a
 * row without a second read.
 */
package com.me.apm.dynamicmonitors.dao.impl;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.me.apm.dynamicmonitors.dao.CloudAccountDao;
import com.me.apm.dynamicmonitors.model.CloudAccountRow;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;
import com.me.apm.dynamicmonitors.util.DynamicCloudUtil;

import java.util.Properties;

/**
 * {@link CloudAccountDao} backed by {@link NewMonitorUtil}, which reads the monitor's
 * configuration row.
 */
public class AMCloudAccountDao implements CloudAccountDao {

    private static final String CLASS = "AMCloudAccountDao";

    @Override
    public CloudAccountRow findByMonitorId(CloudTypeDescriptor descriptor, long monitorId) {
        Properties args = readArgs(descriptor, "findByMonitorId", monitorId);
        // A null result here covers three cases the caller cannot tell apart: an unloaded type, a
        // missing row, and a row without the access key.
        return args == null ? null : fromArgs(descriptor, monitorId, args);
    }

    /**
     * Builds a row from an already-loaded args map.
     */
    public static CloudAccountRow fromArgs(CloudTypeDescriptor descriptor, long monitorId, Properties args) {
        // servicesColumn is always read because the descriptor's build() requires it. The optional
        // columns are copied only when the descriptor names them, so unnamed ones keep the field
        // defaults. For example, with no stop discovery column stopDiscovery stays false, even if
        // the args hold a true value.
        CloudAccountRow row = new CloudAccountRow();
        row.setMonitorId(monitorId);
        row.setFrameworkType(descriptor.getFrameworkType());
        row.setAuthType(descriptor.getAuthType());
        row.setCredentials(DynamicCloudUtil.buildAuthData(descriptor, args));
        row.setMonitoredServicesCsv(args.getProperty(descriptor.getServicesColumn()));
        if (descriptor.getStopDiscoveryColumn() != null) {
            row.setStopDiscovery(DynamicCloudUtil.isTrue(args.getProperty(descriptor.getStopDiscoveryColumn())));
        }
        if (descriptor.getIncludeTagsColumn() != null) {
            row.setIncludeTags(args.getProperty(descriptor.getIncludeTagsColumn()));
        }
        if (descriptor.getExcludeTagsColumn() != null) {
            row.setExcludeTags(args.getProperty(descriptor.getExcludeTagsColumn()));
        }
        if (descriptor.getProjectIdColumn() != null) {
            row.setProjectId(args.getProperty(descriptor.getProjectIdColumn()));
        }
        return row;
    }

    private Properties readArgs(CloudTypeDescriptor descriptor, String method, long monitorId) {
        if (!isTypeLoaded(descriptor, method, monitorId)) {
            return null;
        }
        // The monitor id is passed as its decimal string, so 42 becomes "42".
        Properties args = NewMonitorUtil.getArgsasProps(descriptor.getConfTypeName(), String.valueOf(monitorId));
        // A row without the access key column is treated as not configured.
        if (args == null || args.getProperty(descriptor.getAccessKeyColumn()) == null) {
            AMLog.logCloudMonitorDebug(CLASS + "::" + method + "::[" + monitorId + "]::No " + descriptor.getConfTypeName() + " config row");
            return null;
        }
        return args;
    }

    /**
     * Whether the APM monitor type is loaded yet; lets callers skip a read that would find nothing.
     */
    private boolean isTypeLoaded(CloudTypeDescriptor descriptor, String method, long monitorId) {
        // A type id of zero or less means not loaded. This check runs before the args read, so an
        // unloaded type never reaches NewMonitorUtil.
        if (DynamicCloudUtil.getConfMonitorTypeId(descriptor.getConfTypeName()) <= 0) {
            AMLog.logCloudMonitorDebug(CLASS + "::" + method + "::[" + monitorId + "]::APM monitor type "
                + descriptor.getConfTypeName() + " is not loaded yet");
            return false;
        }
        return true;
    }
}
