package com.adventnet.cf.platform.utility;

/**
 * Provides user and license management operations.
 */
public interface IUserConfigService {

	/**
	 * Takes no arguments, so the licence check applies to the whole application, not to a single
	 * resource.
	 */
	boolean isLicenseExceeded();

}
