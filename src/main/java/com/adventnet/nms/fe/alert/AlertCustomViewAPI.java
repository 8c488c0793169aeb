package com.adventnet.nms.fe.alert;

import com.adventnet.nms.fe.common.ServerCustomViewAPI;

/**
 * The custom view API of the alarms module (the calls of ServerCustomViewAPI on its views).
 */
public interface AlertCustomViewAPI extends ServerCustomViewAPI
{
}
