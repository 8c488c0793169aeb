/*
 * Home interface whose create call yields the remote map session used by EJBMapSessionNarrower.
 */
package com.adventnet.nms.fe.map.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MapSessionHome extends EJBHome
{
	public com.adventnet.nms.fe.map.ejb.MapSessionRemote create() throws RemoteException,CreateException;
}
