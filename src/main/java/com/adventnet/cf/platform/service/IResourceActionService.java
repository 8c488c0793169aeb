/*
 * Declares one void operation applied to a monitor object; implementers define its effect.
 */
package com.adventnet.cf.platform.service;

import com.adventnet.cf.core.objects.CFMonitorObject;

public interface IResourceActionService {
    public void execute(CFMonitorObject argument);

}
