package com.adventnet.nms.startnms;

import com.adventnet.nms.util.PureServerUtilsBE;

/**
 * Gives every front end that connects to the back end its GenericSessionBE, which answers the
 * requests that belong to no module (class path, shut down, challenge, server type).
 */
class GenericServerBE implements SocketServerConnectionBE
{
    GenericServerBE()
    {
        // Registers at construction, so every later back-end connection gets a GenericSessionBE.
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
    }

    public void init(MainSocketSessionBE session)
    {
        new GenericSessionBE(session);
    }
}
