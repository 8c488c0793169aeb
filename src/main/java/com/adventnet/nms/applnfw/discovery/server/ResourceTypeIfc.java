package com.adventnet.nms.applnfw.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

/**
 * Checks whether the application of one resource type runs at a discovery target (its address
 * and port in the DiscoveryInfo); the check may add what it finds to the DiscoveryInfo.
 */
public interface ResourceTypeIfc
{
	/**
	 * The timeout bounds the check of a single target.
	 */
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout);
}
