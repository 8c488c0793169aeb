package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A listener, local or remote, to which the event manager hands every trap it receives.
 */
public interface TrapObserver extends Remote
{
	/**
	 * Throwing RemoteException makes TrapObservable remove this observer from its list.
	 */
	public void update(SnmpPDU pdu) throws RemoteException;
}
