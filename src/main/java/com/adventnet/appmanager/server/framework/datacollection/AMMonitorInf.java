/*
 * Declares a single data-collection call that maps a request HashMap to a result HashMap.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import java.util.HashMap;

public interface AMMonitorInf {
 public HashMap getData(HashMap toSend);
}
