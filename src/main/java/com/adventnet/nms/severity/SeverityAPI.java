package com.adventnet.nms.severity;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the server's severity configuration, bound as "SeverityAPI".
 */
public interface SeverityAPI extends Remote
{
	/**
	 * A remote call; it fails with RemoteException when the server can't be reached.
	 */
	public SeverityInfo getInstance() throws RemoteException;
}
