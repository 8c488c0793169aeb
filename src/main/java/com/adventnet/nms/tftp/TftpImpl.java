package com.adventnet.nms.tftp;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The remote face of a running TftpServer.
 */
class TftpImpl extends UnicastRemoteObject implements TftpAPI
{
	private TftpServer tftpServer;

	/**
	 * The UnicastRemoteObject constructor exports this object for RMI, hence the RemoteException.
	 */
	TftpImpl(TftpServer tftpServer) throws RemoteException
	{
		this.tftpServer = tftpServer;
	}

	public String getRootDirectory() throws RemoteException
	{
		return tftpServer.getRootDirectory();
	}

	public int getPort() throws RemoteException
	{
		return tftpServer.getPort();
	}
}
