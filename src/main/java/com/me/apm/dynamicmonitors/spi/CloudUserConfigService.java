/*
 * Reports the license limit as not exceeded on every call.
 */
package com.me.apm.dynamicmonitors.spi;

import com.adventnet.cf.platform.utility.IUserConfigService;

public class CloudUserConfigService implements IUserConfigService {

    @Override
    public boolean isLicenseExceeded() {
        return false;
    }
}
