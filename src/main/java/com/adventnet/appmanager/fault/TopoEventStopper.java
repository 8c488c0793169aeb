package com.adventnet.appmanager.fault;

import com.adventnet.nms.eventdb.EventGenerator;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * Replaces EventGenerator with methods that do nothing, so topology code calling these gets no
 * events raised.
 */
public class TopoEventStopper extends EventGenerator
{
    /**
     * Generates no event.
     * @param eventName
     * @param message
     */
    public void genEvent(String eventName,String message)
    {

    }//genEvent ends here
    
    /**
      * Generates no managed event.
      * @param eventType
      * @param mo
      */
    public void genEvent(String eventType, ManagedObject mo)
    {

    }
    
    
    /**
     * Generates no input event.
     * @param type
     * @param source
     * @param severity
     * @param info
     * @param source1
     * @param severity1
     * @param userId
     */
    public void genInputEvent(String type, String source, String severity, String info, String source1, String severity1, String userId)
    {

    }
    
}
