/*
 * Exposes a local RemoteMO to remote callers by forwarding each interface call unchanged to the
 * wrapped instance and returning its result. Extending UnicastRemoteObject means construction
 * exports the wrapper, which is why the constructor declares RemoteException.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.provisioning.ext.RemoteMO;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

public class RemoteMOProxyImpl extends UnicastRemoteObject implements RemoteMO
{
	/**
	 * Set once by the constructor; every method delegates to it, and any RemoteException it throws
	 * reaches the caller.
	 */
	private RemoteMO remoteMO = null;

	public RemoteMOProxyImpl(RemoteMO remoteMO) throws RemoteException
	{
		this.remoteMO = remoteMO;
	}

	public java.util.Properties getProperties() throws RemoteException
	{
		return remoteMO.getProperties();
	}

	public void setProperties(java.util.Properties param) throws RemoteException
	{
		remoteMO.setProperties(param);
	}

	public void update() throws RemoteException
	{
		remoteMO.update();
	}

	public java.lang.String getProperty(java.lang.String param) throws RemoteException
	{
		return remoteMO.getProperty(param);
	}

	public void setProperty(java.lang.String param0,java.lang.String param1) throws RemoteException
	{
		remoteMO.setProperty(param0,param1);
	}

	public java.lang.Object invokeMethod(java.lang.String param0,java.lang.Object[] param1) throws RemoteException
	{
		return remoteMO.invokeMethod(param0,param1);
	}
}
