package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.XMLNode;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A listener, local or remote, that the fault manager tells of alert changes as XML nodes and of
 * the actions taken on alerts (pick up, clear, delete, annotate).
 */
public interface AlertListener extends Remote
{
	/**
	 * Gets each alert change as an XML node; a RemoteException here makes AlertMessanger drop this
	 * listener.
	 */
	public void update(XMLNode node) throws RemoteException;

	public void listenAlert(AlertActionInformer informer) throws RemoteException;
}
