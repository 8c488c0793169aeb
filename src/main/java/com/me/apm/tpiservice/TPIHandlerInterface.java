package com.me.apm.tpiservice;

import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

/**
 * Contract for handlers that receive a TPI service once it has been built.
 */
public interface TPIHandlerInterface {
    /**
     * This is the method used to set the formed Service object to the corresponding TPI Handler
     * @param tpiService - Current TPI Service object.
     */
    void setService(TPIService tpiService);
    
    /**
     * Returns the service last passed to setService, or null if none.
     */
    TPIService getService();
}
