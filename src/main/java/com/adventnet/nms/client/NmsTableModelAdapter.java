package com.adventnet.nms.client;

import com.adventnet.nms.server.NmsTableModelEvent;
import com.adventnet.nms.server.NmsTableModelListener;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The client's exported listener of a custom view: the front end calls it with the changes of the
 * view's rows, and it hands each to the client's own (local) listener.
 */
public class NmsTableModelAdapter extends UnicastRemoteObject implements NmsTableModelListener
{
	private NmsTableModelListener listener;

	public NmsTableModelAdapter(NmsTableModelListener listener) throws RemoteException
	{
		// super() exports this object, so the front end can call tableChanged remotely.
		super();
		this.listener = listener;
	}

	public void tableChanged(NmsTableModelEvent evt) throws RemoteException
	{
		// Runs on an RMI thread, so the local listener must handle its own threading.
		listener.tableChanged(evt);
	}
}
