package com.adventnet.nms.commonbe;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.PureServerUtilsBE;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Passes the notifications that one front end sends (NOTIFICATION_CLIENT: a change of a
 * user's custom views) on to every front end connected to the back end; each front end drops
 * the ones it sent itself.
 */
public class NotificationBEServer implements SocketServerConnectionBE
{
    static final String ID = "NOTIFICATION_CLIENT";

    public NotificationBEServer()
    {
        // Registration happens in the constructor, so the object is live as soon as it is made.
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
    }

    public void init(MainSocketSessionBE session)
    {
        // The new session object is kept only by the registration it makes in its constructor.
        new NotificationSessionBE(session);
    }

    static class NotificationSessionBE implements SocketSessionConnectionBE
    {
        NotificationSessionBE(MainSocketSessionBE session)
        {
            session.registerForResponses(this, ID);
        }

        public void receive(String from, byte[] data)
        {
            // Sent to every session, the sender's included; each front end drops its own
            // notifications.
            Vector sessions = UpdateMaintainer.getAllMssbe();
            for (Enumeration e = sessions.elements(); e.hasMoreElements();)
            {
                ((MainSocketSessionBE) e.nextElement()).send(ID, "0", data);
            }
        }

        /**
         * Nothing to release.
         */
        public void close()
        {
        }
    }
}
