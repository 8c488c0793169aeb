package com.adventnet.nms.topodb;

import java.rmi.RemoteException;

/**
  * Contains the stub methods of the interface
  * <code>TopoActionListener</code>. Subclasses
  * should override the required stubs. 
  */
public abstract class AbstractTopoActionListener implements TopoActionListener {

    /**
     * Receives the event notification.
     */
    public void update(TopoNotificationEvent event) throws RemoteException {
    }

}
