package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The list server of the topology module: gives every front-end session a list session
 * (ListSessionBE by default), which answers the list (LIST_CLIENT) and runtime-admin requests of
 * that session. The session class is loaded by name, like the other modules' session classes, so
 * that it can be replaced.
 */
public class ListServerMain
{
    static final String LIST_SESSION_CLASS = "com.adventnet.nms.topodb.ListSessionBE"; //NO I18N

    private final Hashtable sessions = new Hashtable();

    public ListServerMain()
    {
        attachSessions();
    }

    /** Gives each front-end session known now that has none yet its list session. */
    public synchronized void attachSessions()
    {
        for (Enumeration e = UpdateMaintainer.getAllMssbe().elements(); e.hasMoreElements();) {
            MainSocketSessionBE mssbe = (MainSocketSessionBE)e.nextElement();
            if (sessions.containsKey(mssbe)) continue;
            try {
                Object session = Class.forName(LIST_SESSION_CLASS)
                    .getDeclaredConstructor(MainSocketSessionBE.class).newInstance(mssbe);
                sessions.put(mssbe, session);
            } catch (Exception ex) {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot create the list session for a front end"), ex);
            }
        }
    }
}
