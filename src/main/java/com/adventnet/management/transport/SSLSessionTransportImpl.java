/*
 * Sends and receives length-prefixed byte messages over one SSL socket that is already connected.
 * open wraps the socket's streams and must be called before read or write. Each message is a
 * four-byte big-endian length followed by that many bytes. close releases the streams and the
 * socket and clears the fields, and errors of any kind reach callers as TransportException.
 */
package com.adventnet.management.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.net.ssl.SSLSocket;

public class SSLSessionTransportImpl implements SessionTransportProvider
{
    private SSLSocket m_sslSocket = null;
    private DataOutputStream m_doStream = null;
    private DataInputStream m_dinStream = null;

    /**
     * The log interface argument is not kept.
     */
    public SSLSessionTransportImpl(SSLSocket p_socket, LogInterface li)
    {
	m_sslSocket = p_socket;
    }

    public int open(String[] args) throws TransportException
    {
	try
	{
	    m_doStream = new DataOutputStream(m_sslSocket.getOutputStream());
	    m_dinStream = new DataInputStream(m_sslSocket.getInputStream());
	    return 0;
	}
	catch (Exception ex)
	{
	    throw (new TransportException(ex.getMessage()));
	}
    }

    public int close() throws TransportException
    {
	try
	{
	    if (m_dinStream != null)
	    {
		m_dinStream.close();
	    }
	    if (m_doStream != null)
	    {
		m_doStream.close();
	    }
	    if (m_sslSocket != null)
	    {
		m_sslSocket.close();
	    }

	    m_sslSocket = null;
	    m_doStream = null;
	    m_dinStream = null;

	    return 0;
	}
	catch (Exception ex)
	{
	    throw (new TransportException(ex.getMessage()));
	}
    }

    /**
     * The second argument is the byte count: write(data, 10) sends the int 10 and then data[0..9].
     * A count larger than the array fails and is reported as a TransportException. The method is
     * synchronized so that concurrent writers cannot interleave one message's prefix with
     * another's bytes.
     */
    public synchronized int write(byte[] data, int send_timeout) throws TransportException
    {
	try
	{
	    m_doStream.writeInt(send_timeout);
	    m_doStream.write(data, 0, send_timeout);
	    m_doStream.flush();
	    return 0;
	}
	catch (Exception ex)
	{
	    throw (new TransportException(ex.getMessage()));
	}
    }

    public byte[] read() throws TransportException
    {
	int dataSize = -1;
	byte[] data = null;

	try
	{
	    dataSize = m_dinStream.readInt();
	    // A negative prefix is rejected. The catch below wraps it again with the same message.
	    if (dataSize < 0)
	    {
		throw (new TransportException("Invalid data size: " + dataSize));
	    }
	    data = readData(dataSize);

	    return data;
	}
	catch (Exception ex)
	{
	    throw (new TransportException(ex.getMessage()));
	}
    }

    private byte[] readData(int dataSize) throws IOException
    {
	// Reads in chunks of at most 8192 bytes, and the output buffer grows only as bytes arrive. For
	// a size of 20000 the loop reads 8192, 8192 and 3616 bytes, or more passes if the stream
	// returns fewer. A size of zero skips the loop and yields an empty array.
	int chunkSize = Math.min(dataSize, 8192);
	ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
	byte[] chunk = new byte[chunkSize];
	int remaining = dataSize;
	while (remaining > 0)
	{
	    int n = m_dinStream.read(chunk, 0, Math.min(chunk.length, remaining));
	    // If the stream ends before the declared size is reached, that is an error rather than a
	    // short message.
	    if (n < 0)
	    {
		throw (new EOFException());
	    }
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }
}
