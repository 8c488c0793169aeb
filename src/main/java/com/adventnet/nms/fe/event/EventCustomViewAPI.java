package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.ServerCustomViewAPI;

/**
 * The custom view API of the events module (the calls of ServerCustomViewAPI on its views).
 */
public interface EventCustomViewAPI extends ServerCustomViewAPI
{
}
