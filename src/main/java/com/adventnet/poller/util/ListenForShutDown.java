package com.adventnet.poller.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Lets a stand-alone Poller be stopped from its own host: listens on the loopback port and ends
 * the process when a connection sends the line "shutdown".
 */
public class ListenForShutDown extends Thread
{
	private final int port;

	public ListenForShutDown(int port)
	{
		super("ListenForShutDown");
		this.port = port;
		// Daemon, so the listener never keeps the process alive on its own.
		setDaemon(true);
	}

	public void run()
	{
		// Bound to the loopback address with a backlog of 1, so only connections from this host
		// reach it.
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
			while (true)
			{
				try (Socket s = server.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line = in.readLine();
					// Only the first line is read, ignoring case and surrounding white space.
					if (line != null && line.trim().equalsIgnoreCase("shutdown"))
					{
						System.out.println("Poller shut down through port " + port);
						System.exit(0);
					}
				}
				catch (Exception e)
				{
					// A failed connection is logged and the loop keeps listening.
					System.err.println("ListenForShutDown: " + e);
				}
			}
		}
		catch (Exception e)
		{
			// If the port cannot be bound, the thread ends and the Poller cannot be stopped
			// through the port.
			System.err.println("ListenForShutDown: cannot listen on port " + port + ": " + e);
		}
	}
}
