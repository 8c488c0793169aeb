/*
 * Filter hook in which only the Event overload acts, matching the category without regard to case;
 * the Alert overload and init do nothing.
 */
package com.adventnet.nms.eventdb.tl1;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.FilterClient;

/**
 * Removes the raw autonomous message property from TL1 autonomous message events.
 */
public class TL1EventFilter4AutoMess implements FilterClient
{
    public void init () {}

    public Alert filter ( Alert event )
    {
        return event;
    }

    public Event filter ( Event event )
    {
        if (event.getCategory().equalsIgnoreCase( "TL1AutonomousMessage") ) {
           Object rawAutoMessage = event.getUserProperty("rawAutoMessage");
           // The property is removed only when it is present; the same event object is returned
           // either way.
           if ( rawAutoMessage != null)
              event.removeUserProperty("rawAutoMessage");

        }
        return event;
    }
}
