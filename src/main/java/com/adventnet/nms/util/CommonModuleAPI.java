package com.adventnet.nms.util;

/**
 * Marks an API object that a module registers in NmsUtil under its name (NmsUtil.setAPI) so that
 * the other modules of the server find it with NmsUtil.getAPI.
 */
public interface CommonModuleAPI
{
}
