package com.adventnet.nms.topodb.tl1;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * One access session (an access port) of a TL1 gateway: the TL1 connection through which the
 * TL1Nodes behind the gateway (its group members, by target id) are reached. TL1GatewayFilter
 * makes one per port of a gateway, TL1GatewayProcess connects, reconnects and polls them.
 */
public class TL1GatewayAccessSession extends TL1Node {

    /** Fixes type and classname; TL1GatewayFilter may set the type the gateway's conf gives. */
    public TL1GatewayAccessSession() {
        // Type and classname are set after super(), so they override whatever the TL1Node
        // constructor sets.
        super();
        setType("TL1GatewayAccessSession");
        setClassname("TL1GatewayAccessSession");
    }

    public Properties getProperties() {
        return (super.getProperties());
    }

    /**
     * Returns whatever TL1Node.clone gives; this class has no fields of its own to copy.
     */
    public Object clone() {
        return super.clone();
    }

    public int checkStatus() throws RemoteException {
        return super.checkStatus();
    }
}
