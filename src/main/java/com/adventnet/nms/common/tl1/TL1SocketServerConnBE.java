/*
 * Registers itself with the shared server socket when constructed; each init call builds a TL1
 * session handler for the given session, which registers itself there; close does nothing.
 */
package com.adventnet.nms.common.tl1;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

public class TL1SocketServerConnBE implements SocketServerConnectionBE
{
    public TL1SocketServerConnBE()
    {
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
    }

    public void init(MainSocketSessionBE mssbe)
    {
        new TL1SocketSessionConnBE(mssbe);
    }
    
    public void close()
    {
    }
}
