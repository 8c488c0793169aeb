package com.adventnet.cf.platform.utilityhandler;

import com.adventnet.cf.platform.utility.IUserConfigService;

/**
 * Abstract base for implementations of {@link IUserConfigService}.
 */
abstract public class UserConfigServiceHandler implements IUserConfigService {

}
