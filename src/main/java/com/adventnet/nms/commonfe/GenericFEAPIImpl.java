package com.adventnet.nms.commonfe;

import com.adventnet.nms.util.NmsLogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The front end's record of the users logged in to it: one entry a client session (web login
 * or socket client), so a user logged in twice is there twice. LoginAction counts the entries
 * against MAX_CLIENT_SESSIONS. Also the front end's error log for the start classes.
 */
public class GenericFEAPIImpl
{
    private static GenericFEAPIImpl api = null;

    /**
     * A list, not a set, so each login is its own entry and duplicates count.
     */
    private final List activeUsers = new ArrayList();

    private GenericFEAPIImpl()
    {
    }

    public static synchronized GenericFEAPIImpl getAPI()
    {
        if (api == null)
        {
            api = new GenericFEAPIImpl();
        }
        return api;
    }

    /**
     * Records a client session of the user.
     */
    public void addActiveUser(String userName)
    {
        synchronized (activeUsers)
        {
            activeUsers.add(userName);
        }
    }

    /**
     * Removes one client session of the user; false when the user had none.
     */
    public boolean removeActiveUser(String userName)
    {
        synchronized (activeUsers)
        {
            // List.remove(Object) drops only the first match, so a user with two sessions keeps
            // one.
            return activeUsers.remove(userName);
        }
    }

    /**
     * The users of the client sessions now open, one entry a session.
     */
    public List getActualUsers()
    {
        synchronized (activeUsers)
        {
            // A copy, so callers can iterate it without holding the lock.
            return new ArrayList(activeUsers);
        }
    }

    /**
     * Writes a front end error message to the error log.
     */
    public static void log(String message)
    {
        // No throwable is passed, so only the message is logged.
        NmsLogMgr.MISCERR.fail(message, null);
    }
}
