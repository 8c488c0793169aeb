package com.adventnet.nms.tftp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The TFTP server's remote interface (bound as TftpAPI): where it serves files from and on which
 * port.
 */
public interface TftpAPI extends Remote
{
	/**
	 * The directory that the file names of read and write requests are resolved against.
	 */
	public String getRootDirectory() throws RemoteException;

	/**
	 * The UDP port that takes requests; each transfer then moves to a port of its own.
	 */
	public int getPort() throws RemoteException;
}
