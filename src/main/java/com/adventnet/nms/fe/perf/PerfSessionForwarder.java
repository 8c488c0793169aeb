/*
 * Socket-session forwarder for the Stats Admin module, registered under POLL_CLIENT. It uses
 * "poll" for update events and agent as the primary key. It fetches the session bean from PollFE,
 * reads object properties through PollFE's common API, and builds a PerfUpdateHandlerImpl for live
 * updates.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomSessionForwarder;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.DataInputStream;
import java.util.Properties;

/**
 * This is the class that facilitates the APIs to get/set the properties of the
 * objects related to Perstats(Performance) module.
 */
public class PerfSessionForwarder extends CustomSessionForwarder
{
    private static final String PERFID="POLL_CLIENT";
    private static PerfSessionBean perfSession = null;

    public PerfSessionForwarder(MainSocketSessionFE sessionFE )
    {
        super(sessionFE,PERFID);
        moduleId = "Stats Admin";
        updateModuleId = "poll";
        primaryKey = "agent";
    }

    /**
     * If the module is not initialised, the exception is swallowed and null is returned.
     */
    protected CustomSessionBean getSession()
    {
        PerfSessionBean session = null;
        try
        {
            session = PollFE.getPerfSession();
        }
        catch (ModuleNotInitializedException mme)
        {
            mme.getMessage();
        }
        return session;
    }

    /**
     * Returns false for every incoming data event.
     */
    public boolean receiveTheData(String data, int eventType, DataInputStream din)
    {
        return false;
    }

    protected void log(String s)
    {
        // Messages go to the POLLUSER log at level 3.
        NmsLogMgr.POLLUSER.log(s, 3);
    }


/**
 * Gets the properties of a Poll Object specified using the name.
 *
 * @param objectName    Name of the Poll Object.
 */
    public Properties getPropertiesOfObject(String objectName)
    {
        // The object name is added under pname to any properties found; any failure is logged and
        // returns null.
        try
        {
             Properties props = PollFE.getCommonAPI().getPropertiesOfObject(objectName);
            if(props != null)
            {
                props.setProperty("pname",objectName);
            }
            return props;
        }
        catch(Exception ex)
        {
            log("error getting properties of object " + objectName + " " + ex);
            return null;
        }
    }
 	protected UpdateHandlerImpl getUpdateHandler()
     { 
        // Passes the inherited session, user name, module id and latest flag to the handler.
        return new PerfUpdateHandlerImpl(this,session,userName,moduleId,latest); 
    } 
    
}
