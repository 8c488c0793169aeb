package com.adventnet.nms.client;

import com.adventnet.nms.fe.common.ClientSession;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The client's exported session object: the front end sends it the messages about the client's
 * session, and it hands each to the client's own (local) session handler.
 */
public class ClientSessionImpl extends UnicastRemoteObject implements ClientSession
{
	private ClientSession session;

	public ClientSessionImpl(ClientSession session) throws RemoteException
	{
		// super() exports this object on an anonymous port, so the front end can call it remotely.
		super();
		this.session = session;
	}

	public void send(String message) throws RemoteException
	{
		// Runs on an RMI thread, not on the client's own thread.
		session.send(message);
	}
}
