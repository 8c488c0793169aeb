package com.adventnet.nms.tftp;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

/**
 * A TFTP server (RFC 1350) serving the files under a root directory: devices read (RRQ) and write
 * (WRQ) their configuration files through it. Each transfer runs in its own thread on its own
 * port; a block is sent again up to RETRIES times when its acknowledgement doesn't come.
 */
class TftpServer implements Runnable
{
	private static final int TIMEOUT = 5000;
	private static final int RETRIES = 3;

	private String rootDirectory;
	private int port;
	private TFTP listener = null;
	private volatile boolean running = false;

	TftpServer(String rootDirectory, int port)
	{
		this.rootDirectory = rootDirectory;
		this.port = port;
	}

	String getRootDirectory()
	{
		return rootDirectory;
	}

	int getPort()
	{
		return port;
	}

	/**
	 * Opens the server's port and starts serving requests in a thread; false when the port can't
	 * be opened.
	 */
	boolean call(String[] args)
	{
		listener = new TFTP();
		try
		{
			listener.open(port);
			// the listener waits for a request as long as none comes; each transfer has its own timeout
			listener.setSoTimeout(java.time.Duration.ZERO);
		}
		catch(SocketException e)
		{
			NmsLogMgr.MISCERR.fail("Tftp Server : cannot open the port " + port, e);
			listener = null;
			return false;
		}
		running = true;
		Thread t = new Thread(this, "TftpServer");
		t.setDaemon(true);
		t.start();
		NmsLogMgr.MISCUSER.log("Tftp Server started on port " + port + " serving " + rootDirectory, 1);
		return true;
	}

	void stop()
	{
		running = false;
		if(listener != null)
		{
			listener.close();
		}
	}

	public void run()
	{
		while(running)
		{
			final TFTPPacket request;
			try
			{
				request = listener.receive();
			}
			catch(TFTPPacketException e)
			{
				continue;
			}
			catch(InterruptedIOException e)
			{
				// no request within the socket's timeout
				continue;
			}
			catch(IOException e)
			{
				if(running)
				{
					NmsLogMgr.MISCERR.fail("Tftp Server : error receiving a request", e);
				}
				continue;
			}
			Thread transfer = new Thread(new Runnable()
			{
				public void run()
				{
					serve(request);
				}
			}, "TftpTransfer");
			transfer.setDaemon(true);
			transfer.start();
		}
	}

	private void serve(TFTPPacket request)
	{
		TFTP tftp = new TFTP();
		try
		{
			tftp.open();
			tftp.setSoTimeout(TIMEOUT);
			if(request instanceof TFTPReadRequestPacket)
			{
				sendFile(tftp, (TFTPReadRequestPacket)request);
			}
			else if(request instanceof TFTPWriteRequestPacket)
			{
				receiveFile(tftp, (TFTPWriteRequestPacket)request);
			}
			else
			{
				tftp.send(new TFTPErrorPacket(request.getAddress(), request.getPort(), TFTPErrorPacket.ILLEGAL_OPERATION, "Unexpected request"));
			}
		}
		catch(IOException e)
		{
			NmsLogMgr.MISCERR.fail("Tftp Server : transfer failed", e);
		}
		finally
		{
			tftp.close();
		}
	}

	/**
	 * The file named by a request, or null when the name leads outside the root directory.
	 */
	private File resolve(String fileName) throws IOException
	{
		File root = new File(rootDirectory).getCanonicalFile();
		File file = new File(root, fileName).getCanonicalFile();
		if(!file.toPath().startsWith(root.toPath()))
		{
			return null;
		}
		return file;
	}

	private void sendFile(TFTP tftp, TFTPReadRequestPacket request) throws IOException
	{
		InetAddress address = request.getAddress();
		int clientPort = request.getPort();
		File file = resolve(request.getFilename());
		if(file == null || !file.isFile())
		{
			tftp.send(new TFTPErrorPacket(address, clientPort, TFTPErrorPacket.FILE_NOT_FOUND, "File not found: " + request.getFilename()));
			return;
		}
		InputStream in = new FileInputStream(file);
		try
		{
			byte[] buf = new byte[TFTPDataPacket.MAX_DATA_LENGTH];
			int block = 1;
			while(true)
			{
				int len = readBlock(in, buf);
				TFTPDataPacket data = new TFTPDataPacket(address, clientPort, block, buf, 0, len);
				if(!sendAndWaitAck(tftp, data, block))
				{
					return;
				}
				if(len < TFTPDataPacket.MAX_DATA_LENGTH)
				{
					return;
				}
				block = (block + 1) & 0xFFFF;
			}
		}
		finally
		{
			in.close();
		}
	}

	private static int readBlock(InputStream in, byte[] buf) throws IOException
	{
		int total = 0;
		while(total < buf.length)
		{
			int n = in.read(buf, total, buf.length - total);
			if(n < 0)
			{
				break;
			}
			total += n;
		}
		return total;
	}

	private boolean sendAndWaitAck(TFTP tftp, TFTPPacket packet, int block) throws IOException
	{
		for(int attempt = 0; attempt < RETRIES; attempt++)
		{
			tftp.send(packet);
			try
			{
				while(true)
				{
					TFTPPacket reply = tftp.receive();
					if(reply instanceof TFTPAckPacket && ((TFTPAckPacket)reply).getBlockNumber() == block)
					{
						return true;
					}
					if(reply instanceof TFTPErrorPacket)
					{
						return false;
					}
				}
			}
			catch(InterruptedIOException timeout)
			{
				// sent again
			}
			catch(TFTPPacketException e)
			{
				// a bad packet counts as no answer
			}
		}
		return false;
	}

	private void receiveFile(TFTP tftp, TFTPWriteRequestPacket request) throws IOException
	{
		InetAddress address = request.getAddress();
		int clientPort = request.getPort();
		File file = resolve(request.getFilename());
		if(file == null)
		{
			tftp.send(new TFTPErrorPacket(address, clientPort, TFTPErrorPacket.ACCESS_VIOLATION, "Access violation: " + request.getFilename()));
			return;
		}
		File parent = file.getParentFile();
		if(parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		File temp = File.createTempFile("tftp", ".tmp", file.getParentFile());
		boolean complete = false;
		OutputStream out = new FileOutputStream(temp);
		try
		{
			TFTPAckPacket ack = new TFTPAckPacket(address, clientPort, 0);
			int expected = 1;
			while(true)
			{
				TFTPDataPacket data = null;
				for(int attempt = 0; attempt < RETRIES && data == null; attempt++)
				{
					tftp.send(ack);
					try
					{
						TFTPPacket reply = tftp.receive();
						if(reply instanceof TFTPDataPacket && ((TFTPDataPacket)reply).getBlockNumber() == expected)
						{
							data = (TFTPDataPacket)reply;
						}
						else if(reply instanceof TFTPErrorPacket)
						{
							return;
						}
					}
					catch(InterruptedIOException timeout)
					{
						// the acknowledgement is sent again
					}
					catch(TFTPPacketException e)
					{
						// a bad packet counts as no answer
					}
				}
				if(data == null)
				{
					return;
				}
				out.write(data.getData(), data.getDataOffset(), data.getDataLength());
				ack = new TFTPAckPacket(address, clientPort, expected);
				if(data.getDataLength() < TFTPDataPacket.MAX_DATA_LENGTH)
				{
					out.close();
					Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					complete = true;
					tftp.send(ack);
					return;
				}
				expected = (expected + 1) & 0xFFFF;
			}
		}
		finally
		{
			out.close();
			if(!complete)
			{
				temp.delete();
			}
		}
	}
}
