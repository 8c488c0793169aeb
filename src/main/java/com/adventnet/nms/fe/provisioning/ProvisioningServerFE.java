package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;

/**
 * Hooks provisioning into the front-end socket server.
 */
public class ProvisioningServerFE implements SocketServerConnectionFE {

    /**
     * Registers with the front-end socket server and starts a
     * ProvisioningSessionFE for each client session.
     */

    public ProvisioningServerFE() {
	// Registering from the constructor means each new ProvisioningServerFE adds another listener.
	PureServerUtilsFE.serverSocketFE.registerForResponses(this);
    }

    /**
     * Called once per client connection. The session object is created here and no reference to it
     * is kept.
     */
    public void init(MainSocketSessionFE client){
	new ProvisioningSessionFE(client);
    }
}
