/*
 * Serves error codes for a cloud type from its registered descriptor. The lookup is by any type,
 * so a child type gets its parent's codes. The codes come back as a new HashMap, so callers can
 * change it without affecting the descriptor. An unknown type or an exception yields an empty map
 * after a debug log; for an unknown type the log lists the registered framework types.
 */
package com.me.apm.dynamicmonitors.spi;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cf.platform.utility.ICloudConfigService;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;
import com.me.apm.dynamicmonitors.provider.CloudTypeRegistry;

import java.util.HashMap;

public class CloudConfigService implements ICloudConfigService {

    private static final String CLASS = "CloudConfigService";

    @Override
    public HashMap<String, String> getCloudErrorCodes(String cloudtype) {
        try {
            CloudTypeDescriptor descriptor = CloudTypeRegistry.getByAnyType(cloudtype);
            if (descriptor == null) {
                // Builds a comma-separated list, for example "A,B", with no separator before the
                // first entry.
                StringBuilder registered = new StringBuilder();
                for (CloudTypeDescriptor known : CloudTypeRegistry.getAll()) {
                    registered.append(registered.length() == 0 ? "" : ",").append(known.getFrameworkType());
                }
                AMLog.logCloudMonitorDebug(CLASS + "::getCloudErrorCodes::No descriptor for cloudtype="
                        + cloudtype + "::registered=[" + registered + "]::returning empty error code map");
                return new HashMap<>();
            }
            return new HashMap<>(descriptor.getErrorCodes());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(CLASS + "::getCloudErrorCodes::" + cloudtype + "::Error - " + e.getMessage());
            return new HashMap<>();
        }
    }
}
