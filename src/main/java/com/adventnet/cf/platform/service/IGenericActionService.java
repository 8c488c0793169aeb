/*
 * Declares one operation that acts on a given monitor object and returns nothing.
 */
package com.adventnet.cf.platform.service;

import com.adventnet.cf.core.objects.CFMonitorObject;

public interface IGenericActionService {
    public void execute(CFMonitorObject argument);
}
