/*
 * Declares one action callback that takes alert details, a reason, and lists of volume resource
 * IDs, attribute IDs and region codes.
 */
package com.adventnet.appmanager.fault;

import java.util.Hashtable;
import java.util.List;

public interface InvokeCallForCloudVM {
	

	public void performAction(int actionId, Hashtable alertDetails, final String reason, final List<String> volumeResIds, final List<Integer> attributeIds, final List<String> regionCodes);

	
}
