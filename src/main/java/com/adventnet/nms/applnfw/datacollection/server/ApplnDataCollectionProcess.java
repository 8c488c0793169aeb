package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * The process of the application data collection (conf/NmsProcessesBE.conf): creates the data
 * collection handler and registers it as "ApplnDataCollectionAPI", the name under which the
 * monitoring framework and the fault actions look it up.
 */
public class ApplnDataCollectionProcess implements RunProcessInterface
{
    private boolean initialized = false;

    public void callMain(String[] args)
    {
        // No API is registered if the handler cannot be created, and isInitialized then stays
        // false.
        ApplnDataCollectionHandler handler = ApplnDataCollectionHandler.getInstance();
        if (handler == null)
        {
            NmsLogMgr.MISCERR.fail("ApplnDataCollectionProcess : the data collection handler could not be created", null);
            return;
        }
        // Registered before initialized is set, so a process that reports as initialized has the
        // API looked up by this name.
        NmsUtil.setAPI("ApplnDataCollectionAPI", handler);
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void shutDown()
    {
    }
}
