package com.adventnet.management.transport;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The plain TCP server transport: init takes the port as its first argument; each open waits for
 * the next connection.
 */
public class TcpServerTransportImpl implements TransportProvider
{
	private ServerSocket serverSocket = null;

	public void init(Object[] args) throws TransportException
	{
		try
		{
			// args[0] must be a String holding the port, spaces allowed around it; a missing,
			// non-numeric or busy port becomes a TransportException.
			int port = Integer.parseInt(((String)args[0]).trim());
			serverSocket = new ServerSocket(port);
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	public SessionTransportProvider open(String[] args) throws TransportException
	{
		try
		{
			// Blocks until a client connects; open before init fails because serverSocket is still
			// null.
			Socket socket = serverSocket.accept();
			TcpSessionTransportImpl session = new TcpSessionTransportImpl(socket);
			session.open(args);
			return session;
		}
		catch(TransportException ex)
		{
			// Rethrown as it is, so the session's own message is not wrapped a second time.
			throw ex;
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	public void close() throws TransportException
	{
		try
		{
			if(serverSocket != null)
			{
				serverSocket.close();
				// Set to null so a second close does nothing.
				serverSocket = null;
			}
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	public void setLogInterface(LogInterface logInterface)
	{
	}
}
