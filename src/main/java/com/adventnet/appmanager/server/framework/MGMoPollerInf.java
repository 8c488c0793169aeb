/*
 * Poller contract: set a resource ID, then start data collection from a map.
 */
package com.adventnet.appmanager.server.framework;

import java.util.HashMap;

public interface MGMoPollerInf {
    public void setResID(String resourceid);
    public void initiateDC(HashMap resMap);
}
