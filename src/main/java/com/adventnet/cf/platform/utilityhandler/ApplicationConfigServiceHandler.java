package com.adventnet.cf.platform.utilityhandler;

import com.adventnet.cf.platform.utility.IApplicationConfigService;

/**
 * Abstract base for implementations of {@link IApplicationConfigService}.
 */
abstract public class ApplicationConfigServiceHandler implements IApplicationConfigService {

}
