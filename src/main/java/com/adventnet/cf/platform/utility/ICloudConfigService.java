package com.adventnet.cf.platform.utility;

import java.util.HashMap;

/**
 * Provides cloud/namespace-specific configuration used during monitor CRUD operations.
 *
 */
public interface ICloudConfigService {

	/**
	 * Returns the error code configuration map for the given namespace (cloud type).
	 *
	 * @param namespace the cloud namespace string.
	 * @return a map of category → error codes.
	 */
	HashMap<String, String> getCloudErrorCodes(String namespace);
}
