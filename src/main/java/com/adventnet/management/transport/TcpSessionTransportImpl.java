package com.adventnet.management.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * One TCP connection carrying whole messages, each as a 4-byte length followed by its bytes.
 */
public class TcpSessionTransportImpl implements SessionTransportProvider
{
	private Socket socket;
	private DataInputStream in = null;
	private DataOutputStream out = null;

	public TcpSessionTransportImpl(Socket socket)
	{
		this.socket = socket;
	}

	public int open(String[] args) throws TransportException
	{
		try
		{
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			// Both streams are buffered, so every write must flush before the peer sees the
			// message.
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			return 0;
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	/**
	 * Synchronized so the length and bytes of two writers never interleave on the stream.
	 */
	public synchronized int write(byte[] data, int length) throws TransportException
	{
		try
		{
			// DataOutputStream writes the length big-endian: a 5-byte message goes out as 00 00 00
			// 05 followed by its 5 bytes.
			out.writeInt(length);
			out.write(data, 0, length);
			out.flush();
			return 0;
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	public byte[] read() throws TransportException
	{
		try
		{
			// Blocks for the 4 length bytes; a peer that closes first gives an EOFException,
			// reported as a TransportException.
			int size = in.readInt();
			// A negative length would fail the array allocation, so it is reported here with its
			// value instead.
			if(size < 0)
			{
				throw new TransportException("Invalid data size: " + size);
			}
			byte[] data = new byte[size];
			// Blocks until all size bytes have arrived or the stream ends.
			in.readFully(data);
			return data;
		}
		catch(TransportException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}

	public int close() throws TransportException
	{
		try
		{
			// Closing the socket also closes both of its streams.
			socket.close();
			return 0;
		}
		catch(Exception ex)
		{
			throw new TransportException(ex.getMessage());
		}
	}
}
