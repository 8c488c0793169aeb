/*
 * Home interface whose create() returns a new EventSessionRemote, which EJBEventSessionNarrower
 * looks up and wraps.
 */
package com.adventnet.nms.fe.event.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EventSessionHome extends EJBHome {

	public EventSessionRemote create() throws RemoteException, CreateException;

}
