/*
 * Declares one void operation that receives the monitor object to act on.
 */
package com.adventnet.cf.platform.service;

import com.adventnet.cf.core.objects.CFMonitorObject;

public interface IStepActionService {
    public void execute(CFMonitorObject monitorObject);

}
