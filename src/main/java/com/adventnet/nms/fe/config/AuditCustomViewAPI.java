package com.adventnet.nms.fe.config;

import com.adventnet.nms.fe.common.ServerCustomViewAPI;

/**
 * The custom view API of the configuration audit module (the calls of ServerCustomViewAPI on its views).
 */
public interface AuditCustomViewAPI extends ServerCustomViewAPI
{
}
