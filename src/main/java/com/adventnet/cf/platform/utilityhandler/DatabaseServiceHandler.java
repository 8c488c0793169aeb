package com.adventnet.cf.platform.utilityhandler;

import com.adventnet.cf.platform.utility.IDatabaseService;

/**
 * Abstract base for implementations of {@link IDatabaseService}.
 */
abstract public class DatabaseServiceHandler implements IDatabaseService {

}
