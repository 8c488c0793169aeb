package com.adventnet.nms.eventdb.trapstore;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.sas.ProtocolDataUnit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The default trap store: a UDP socket on the trap port, read by its own thread into a queue of
 * ProtocolDataUnits.
 */
public class TrapStore implements TrapStoreIfc, Runnable
{
	/**
	 * The largest length a UDP header allows, so no datagram is cut short.
	 */
	private static final int MAX_DATAGRAM = 65535;
	private static final long WAIT_MILLIS = 1000;

	private final LinkedList queue = new LinkedList();
	private DatagramSocket socket;
	private int port;

	public boolean init(int port)
	{
		this.port = port;
		try
		{
			socket = new DatagramSocket(port);
		}
		catch (IOException ioe)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Cannot open the trap port ") + port + ": " + ioe, ioe); // No I18N
			return false;
		}
		Thread reader = new Thread(this, "TrapStore-" + port); // No I18N
		// A daemon thread, so a reader blocked in receive does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	public void run()
	{
		// One buffer is reused for every receive. Each packet is copied out before queuing, since
		// the next receive overwrites it.
		byte[] buffer = new byte[MAX_DATAGRAM];
		DatagramSocket sock = socket;
		while (sock != null && !sock.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				sock.receive(packet);
			}
			catch (IOException ioe)
			{
				// close() makes receive throw. That is the normal way to stop, so it is not
				// logged, and the loop condition then ends the thread.
				if (!sock.isClosed())
				{
					NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error receiving a trap on port ") + port + ": " + ioe, null); // No I18N
				}
				// On an open socket a receive error is logged and reading goes on.
				continue;
			}
			ProtocolDataUnit pdu = new ProtocolDataUnit(Arrays.copyOf(packet.getData(), packet.getLength()),
				packet.getAddress().getHostAddress(), packet.getPort(), port);
			synchronized (queue)
			{
				queue.addLast(pdu);
				queue.notifyAll();
			}
		}
	}

	public Object getTheTrapPDU()
	{
		synchronized (queue)
		{
			if (queue.isEmpty())
			{
				try
				{
					// Waits at most one second; the notifyAll in run wakes it as soon as a
					// datagram is queued. If the queue is still empty afterwards, null is
					// returned.
					queue.wait(WAIT_MILLIS);
				}
				catch (InterruptedException ie)
				{
					// Keeps the interrupt visible to the caller and falls through to return null
					// or a queued item.
					Thread.currentThread().interrupt();
				}
			}
			return queue.isEmpty() ? null : queue.removeFirst();
		}
	}

	public void close()
	{
		if (socket != null)
		{
			socket.close();
		}
	}

	/** Closes the port; the datagrams already queued stay, for a graceful shut down to drain. */
	public void shutDown()
	{
		close();
	}
}
