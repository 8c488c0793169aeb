package com.adventnet.nms.fe.alert;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomSessionForwarder;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.DataInputStream;

/**
 * The custom views of the alarms (Alerts) module for one client connection: the requests of the
 * client's Alerts views go to the module's session bean, and the module's updates come back
 * through an update handler.
 */
public class AlertSessionForwarder extends CustomSessionForwarder
{
    /**
     * This is the forwarder's own id, given to the superclass. It is not the module id.
     */
    private static final String ALERTID = "ALERT_CLIENT"; //NO I18N

    public AlertSessionForwarder(MainSocketSessionFE sessionFE)
    {
        super(sessionFE, ALERTID);
        // moduleId matches the bean's module name. Updates arrive under the lower-case "alert".
        moduleId = "Alerts"; //NO I18N
        updateModuleId = "alert"; //NO I18N
        primaryKey = "entity"; //NO I18N
    }

    /**
     * Returns null when the module has not been initialized.
     */
    protected CustomSessionBean getSession()
    {
        // Callers must handle a null session. The reason is only logged.
        try
        {
            return AlertFE.getAlertSession();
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
        // False means the data was not handled here.
        return false;
    }

    protected void log(String s)
    {
        NmsLogMgr.ALERTUSER.log(s, 3);
    }

    protected UpdateHandlerImpl getUpdateHandler()
    {
        // Builds a new handler on each call, from the forwarder's current session, user, module
        // and latest flag.
        return new UpdateHandlerImpl(this, session, userName, moduleId, latest);
    }
}
