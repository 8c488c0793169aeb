package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.ServerCustomViewAPI;

/**
 * The custom view API of the performance (stats admin) module (the calls of ServerCustomViewAPI on its views).
 */
public interface PerfCustomViewAPI extends ServerCustomViewAPI
{
}
