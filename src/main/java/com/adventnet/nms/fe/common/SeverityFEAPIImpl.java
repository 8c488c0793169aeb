package com.adventnet.nms.fe.common;

import com.adventnet.nms.severity.SeverityInfo;

/**
 * The front end's SeverityFEAPI: hands out the SeverityInfo of the running server.
 */
public class SeverityFEAPIImpl implements SeverityFEAPI
{
    private static SeverityFEAPIImpl api = null;

    private SeverityFEAPIImpl()
    {
    }

    /**
     * Makes the one instance lazily; synchronized so that two concurrent first calls cannot create
     * two.
     */
    public static synchronized SeverityFEAPIImpl getAPI()
    {
        if (api == null)
        {
            api = new SeverityFEAPIImpl();
        }
        return api;
    }

    /**
     * Not cached here: each call asks SeverityInfo again.
     */
    public SeverityInfo getInstance()
    {
        return SeverityInfo.getInstance();
    }
}
