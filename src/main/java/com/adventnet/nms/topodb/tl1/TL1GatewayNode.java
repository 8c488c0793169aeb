/*
 * A TL1Node subclass that sets its type and classname to TL1GatewayNode at construction and passes
 * properties, cloning and status checks straight to TL1Node.
 */
package com.adventnet.nms.topodb.tl1;

import java.rmi.RemoteException;
import java.util.Properties;

public class TL1GatewayNode extends TL1Node {

    public TL1GatewayNode() {
        super();
        setType("TL1GatewayNode");
        setClassname("TL1GatewayNode");
    }

    public Properties getProperties() {
	return (super.getProperties());
    }

    public Object clone() {
        return super.clone();
    }

    public int checkStatus() throws RemoteException {
        return super.checkStatus();
    }

}
