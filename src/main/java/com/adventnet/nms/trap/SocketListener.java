package com.adventnet.nms.trap;

import com.adventnet.snmp.sas.ProtocolDataUnit;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A listener, local or remote, that the trap receiver hands each datagram received on the ports
 * it registered for.
 */
public interface SocketListener extends Remote
{
	/**
	 * Called once per datagram; a remote listener can fail with RemoteException.
	 */
	public void receivedData(ProtocolDataUnit pdu) throws RemoteException;
}
