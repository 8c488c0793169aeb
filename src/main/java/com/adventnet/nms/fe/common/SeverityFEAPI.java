package com.adventnet.nms.fe.common;

import com.adventnet.nms.severity.SeverityAPI;

/**
 * The severity API as the front end's session beans get it (bound as "SeverityFEAPI"): the
 * server's SeverityInfo.
 */
public interface SeverityFEAPI extends SeverityAPI
{
}
