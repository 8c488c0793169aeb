package com.adventnet.nms.alertdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * An observer, local or remote, that the fault manager tells of every alert added or changed.
 */
public interface AlertObserver extends Remote
{
	/** Invoked for a single alert. */
	public void update(Alert alert) throws RemoteException;

	/** Invoked for a Vector of alerts. */
	public void update(Vector alerts) throws RemoteException;
}
