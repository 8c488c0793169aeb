package com.adventnet.cf.platform.utilityhandler;

import com.adventnet.cf.platform.utility.IApplogConfigService;

/**
 * Abstract base for implementations of {@link IApplogConfigService}.
 */
abstract public class ApplogConfigServiceHandler implements IApplogConfigService {

}
