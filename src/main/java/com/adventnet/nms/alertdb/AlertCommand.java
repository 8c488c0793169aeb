package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs a command for an alert client (the server's print command) with a time limit and sends its
 * standard output and error to the client through the session.
 */
class AlertCommand extends Thread implements AlertConstants
{
	int TIMEOUT = 60000;
	String command = null;
	RunCmd runc = null;
	String uid;
	AlertSessionBE session;
	boolean DEBUG = false;

	public AlertCommand(String cmd, AlertSessionBE session, int timeout)
	{
		// The timeout is given in seconds and kept in milliseconds; 30 becomes 30000. This always
		// replaces the 60000 default.
		TIMEOUT = timeout * 1000;
		this.session = session;
		command = cmd;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		if (command == null || command.trim().equals(""))
		{
			send(ALS_STDERR, NmsUtil.GetString("Empty or null command specified.Cannot execute."));
			return;
		}
		runc = new RunCmd(command);
		runc.start();
		while (runc.isAlive())
		{
			try
			{
				// Polled every 100 ms, so a timeout is noticed up to about 100 ms late.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt stops the command and sends the client nothing.
				runc.stopCommand();
				return;
			}
			if (System.currentTimeMillis() > start + TIMEOUT)
			{
				runc.stopCommand();
				send(ALS_STDERR, NmsUtil.GetString("Timed out after") + " " + TIMEOUT / 1000 + " " + NmsUtil.GetString("secs") + ": " + command);
				// After a timeout, whatever output was gathered is still sent below.
				break;
			}
		}
		if (runc.stdout != null)
		{
			send(ALS_STDOUT, runc.stdout.toString());
		}
		// Standard error is sent only when it is not blank; standard output is sent even when
		// empty.
		if (runc.stderr != null && runc.stderr.toString().trim().length() > 0)
		{
			send(ALS_STDERR, runc.stderr.toString());
		}
		if (DEBUG)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Execution completed. Command:") + command + "\nSTDOUT: " + runc.stdout + "\nSTDERR: " + runc.stderr, 1);
		}
	}

	public void setUID(String id)
	{
		uid = id;
	}

	private void send(int type, String mesg)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeInt(type);
			// Output over 65535 encoded bytes makes writeUTF fail; the error is logged and nothing
			// is sent.
			dos.writeUTF(mesg);
			dos.flush();
			// Addressed with uid, so setUID must run before the thread starts.
			session.mainSessionSend(AlertSessionBE.ALERTID, uid, baos.toByteArray());
		}
		catch (IOException ioe)
		{
			NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("IO Error sending message to applet.") + mesg + " : " + ioe, 2);
		}
		finally
		{
			try
			{
				dos.close();
			}
			catch (IOException e)
			{
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + e);
			}
		}
	}
}
