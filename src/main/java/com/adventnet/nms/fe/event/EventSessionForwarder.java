package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomSessionForwarder;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.DataInputStream;

/**
 * The custom views of the events (Events) module for one client connection: the requests of the
 * client's Events views go to the module's session bean, and the module's updates come back
 * through an update handler.
 */
public class EventSessionForwarder extends CustomSessionForwarder
{
    private static final String EVENTID = "EVENT_CLIENT"; //NO I18N

    public EventSessionForwarder(MainSocketSessionFE sessionFE)
    {
        super(sessionFE, EVENTID);
        // Set after the super constructor returns, so that constructor does not see these values.
        moduleId = "Events"; //NO I18N
        updateModuleId = "event"; //NO I18N
        primaryKey = "id"; //NO I18N
    }

    /**
     * Returns null when the module has not been initialized.
     */
    protected CustomSessionBean getSession()
    {
        try
        {
            // Throws until EventFE has set isInitialized. A null return tells the caller the
            // module is not up, and the reason is logged.
            return EventFE.getEventSession();
        }
        catch(ModuleNotInitializedException mme)
        {
            log(mme.getMessage());
            return null;
        }
    }

    /**
     * This forwarder handles no request of its own beyond the custom view requests.
     */
    public boolean receiveTheData(String data, int eventType, DataInputStream din)
    {
        return false;
    }

    protected void log(String s)
    {
        NmsLogMgr.EVENTUSER.log(s, 3);
    }

    protected UpdateHandlerImpl getUpdateHandler()
    {
        // A new handler on every call, built from the forwarder's current session, userName and
        // latest.
        return new UpdateHandlerImpl(this, session, userName, moduleId, latest);
    }
}
