/*
 * Registers with the front-end socket server for responses, loads the list icon data once at
 * construction, and starts a TopoSessionForwarder for each session, sharing that one converter.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

/**
 * This class is the Server Side Class that handles all the messages
 * from the Clients.
 */
public class ListServerFE implements SocketServerConnectionFE
{
    ListXMLConverter listXML;

    public ListServerFE()
    {
        PureServerUtilsFE.serverSocketFE.registerForResponses( this );
        listXML = new ListXMLConverter();
        // Parsing happens once here, so every forwarder created later in initSession reads the
        // same icon and menu tables.
        listXML.parseListIconFile();
    }

    public void init( MainSocketSessionFE mainSessionObject )
    {
        initSession( mainSessionObject );
    }

    public void initSession( MainSocketSessionFE mainSession )
    {
        new TopoSessionForwarder( mainSession , listXML );
    }
    static void error(String msg)
    {
        NmsLogMgr.TOPOERR.fail(msg,null);
    }
}
