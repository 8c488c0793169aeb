package com.adventnet.cf.platform.utilityhandler;

import com.adventnet.cf.platform.utility.ICloudConfigService;

/**
 * Abstract base for implementations of {@link ICloudConfigService}.
 */
abstract public class CloudConfigServiceHandler implements ICloudConfigService {

}
