package com.adventnet.nms.fe.topo.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home looked up by the narrower under "TopoSessionBean"; create() returns the remote session.
 */
public interface TopoSessionHome extends EJBHome {

	// create() - return object type should be Remote interface
	public TopoSessionRemote create () throws RemoteException,CreateException;
}
