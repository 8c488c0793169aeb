package com.adventnet.nms.startclient.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The front end's callback when it talks to the back end over RMI: the back end delivers each
 * serialized NmsPDU through it.
 */
public interface RMICallbackInterface extends Remote
{
	/**
	 * One whole serialized NmsPDU, without the 4-byte length that socket mode puts before it.
	 */
	public void receiveServerData(byte[] serverData) throws RemoteException;
}
