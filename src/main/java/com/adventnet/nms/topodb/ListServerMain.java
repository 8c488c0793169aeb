package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The list server of the topology module: gives every front-end session a list session
 * (ListSessionBE by default), which answers the list (LIST_CLIENT) and runtime-admin requests of
 * that session. The session class is loaded by name, like the other modules' session classes, so
 * that it can be replaced. It also keeps the TopoSubscribers, each with the container object whose
 * tree it mirrors.
 */
public class ListServerMain
{
    static final String LIST_SESSION_CLASS = "com.adventnet.nms.topodb.ListSessionBE"; //NO I18N

    private final Hashtable sessions = new Hashtable();
    /** The container object's key of each TopoSubscriber. */
    private final Hashtable subscribers = new Hashtable();
    /** How far up the parent keys of an object the search for a container goes. */
    static final int MAX_CONTAINER_DEPTH = 32;

    public ListServerMain()
    {
        // Only sessions known now get a list session; later ones need another attachSessions call.
        attachSessions();
    }

    /** Gives each front-end session known now that has none yet its list session. */
    public synchronized void attachSessions()
    {
        for (Enumeration e = UpdateMaintainer.getAllMssbe().elements(); e.hasMoreElements();) {
            MainSocketSessionBE mssbe = (MainSocketSessionBE)e.nextElement();
            // Keyed by front-end session, so each one gets a single list session.
            if (sessions.containsKey(mssbe)) continue;
            try {
                // The class needs a public constructor taking MainSocketSessionBE. If creation
                // fails, the session stays absent and is tried again on the next call.
                Object session = Class.forName(LIST_SESSION_CLASS)
                    .getDeclaredConstructor(MainSocketSessionBE.class).newInstance(mssbe);
                sessions.put(mssbe, session);
            } catch (Exception ex) {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot create the list session for a front end"), ex);
            }
        }
    }

    /**
     * Hands the subscriber the tree under the container object (holding the objects themselves)
     * and keeps it to tell of later changes; false when the container is not stored.
     */
    public synchronized boolean addTopoSubscriber(TopoSubscriber toposbs, String containerObjectName) throws RemoteException
    {
        TopoAPI api = (TopoAPI)NmsUtil.getAPI("TopoAPI"); //NO I18N
        ManagedObject container = null;
        try {
            // A missing API, subscriber or name gives false, just like an unknown container.
            container = (api == null || toposbs == null || containerObjectName == null) ? null : api.getByName(containerObjectName);
        } catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read the container object ") + containerObjectName, ex);
        }
        if (container == null) return false;
        // The tree is handed over before registration, so no change reaches the subscriber ahead
        // of it.
        toposbs.initialize(new NmsTreeNode(container, api, true));
        // Adding a subscriber again replaces its container key.
        subscribers.put(toposbs, container.getKey());
        return true;
    }

    public synchronized boolean removeTopoSubscriber(TopoSubscriber toposbs) throws RemoteException
    {
        return toposbs != null && subscribers.remove(toposbs) != null;
    }

    /** Tells the change to each subscriber whose container holds the object; one that fails is dropped. */
    synchronized void notifySubscribers(String notType, ManagedObject obj)
    {
        if (obj == null || subscribers.isEmpty()) return;
        // Iterates a clone because unreachable subscribers are removed inside the loop.
        for (Enumeration e = ((Hashtable)subscribers.clone()).keys(); e.hasMoreElements();) {
            TopoSubscriber toposbs = (TopoSubscriber)e.nextElement();
            if (!isInContainer(obj, (String)subscribers.get(toposbs))) continue;
            try {
                toposbs.update(notType, obj, new String[0]);
            } catch (RemoteException re) {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Removing a TopoSubscriber that cannot be reached"), re);
                subscribers.remove(toposbs);
            }
        }
    }

    /** Whether the object lies below the container, following its parent keys. */
    private static boolean isInContainer(ManagedObject obj, String containerKey)
    {
        TopoAPI api = (TopoAPI)NmsUtil.getAPI("TopoAPI"); //NO I18N
        String parentKey = obj.getParentKey();
        // The depth limit ends a cycle of parent keys. An object more than 32 levels below the
        // container counts as outside, and the container itself counts as outside too.
        for (int depth = 0; parentKey != null && depth < MAX_CONTAINER_DEPTH; depth++) {
            if (parentKey.equals(containerKey)) return true;
            try {
                ManagedObject parent = (api == null) ? null : api.getByName(parentKey);
                parentKey = (parent == null) ? null : parent.getParentKey();
            } catch (Exception ex) {
                // A failed parent lookup counts as outside the container.
                return false;
            }
        }
        return false;
    }
}
