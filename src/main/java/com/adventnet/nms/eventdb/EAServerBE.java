/*
 * Registers with the server socket for responses as soon as it is constructed. The EventMgr is
 * kept in a static field, so the latest constructor call sets it for every instance. Each init
 * call creates a new EventSessionBE and copies the debug flag and save directory into it.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsBE;

class EAServerBE implements SocketServerConnectionBE {

    String saveDir=null;
    boolean DEBUG=false;
    boolean NO_FILE_OUTPUT=false;
    String passwd="public";
    static EventMgr emgr = null;
    EventSessionBE session;

    public EAServerBE(EventMgr emgr) {
		EAServerBE.emgr = emgr;
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
    }


    public void init(MainSocketSessionBE parent){
        session = new EventSessionBE(parent);
        session.DEBUG=DEBUG;
        if(saveDir!=null)
            session.dir=saveDir;
    }

    static void error(String msg) {
        NmsLogMgr.EVENTERR.fail(msg, null);
        System.exit(1);
    }

    /**
     * Also updates the live session, if any, so the new directory takes effect without another
     * init.
     */
    void setSaveDirectory(String saveDir){
        this.saveDir=saveDir;
        if(session!=null)
            session.dir = saveDir;
    }
}
