package com.adventnet.nms.appln.hostresource.datacollection.server;

/**
 * The constants shared by the host resource data collectors; a collector implements it to use
 * them unqualified.
 */
public interface HostResourceConstants
{
}
