/*
 * Home interface whose create call gives clients a new AlertSessionRemote reference.
 */
package com.adventnet.nms.fe.alert.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AlertSessionHome extends EJBHome {

	public AlertSessionRemote create()
		throws RemoteException, CreateException;
		
}
