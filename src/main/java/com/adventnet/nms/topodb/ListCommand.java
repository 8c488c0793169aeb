package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs a command (ping, traceroute, ...) or starts an application for a list session's client
 * through RunCmd. A command with a timeout is stopped when the time is up and its output is sent
 * to the client; an application runs on without timeout or output.
 */
class ListCommand extends Thread implements TopoConstants
{
	ListSessionBE session;
	String command = null;
	RunCmd runc = null;
	String uid;
	boolean DEBUG = false;
	/** Milliseconds; the timeout of a command. */
	int TIMEOUT = 60 * 1000;
	boolean needTimeoutAndFeedBack = true;

	ListCommand(String command, ListSessionBE session, int timeoutSeconds)
	{
		// Seconds become milliseconds in an int. Above 2147483 seconds this overflows negative,
		// and the command times out at once.
		this.TIMEOUT = timeoutSeconds * 1000;
		this.command = command;
		this.session = session;
	}

	/** An application started for the client: it never times out and sends no output. */
	ListCommand(String command, ListSessionBE session)
	{
		this.needTimeoutAndFeedBack = false;
		this.command = command;
		this.session = session;
	}

	public void run()
	{
		if (command == null || command.trim().equals(""))
		{
			send(LIST_STDERR, NmsUtil.GetString("Empty or null command specified.Cannot execute."));
			return;
		}
		runc = new RunCmd(command);
		runc.start();
		if (!needTimeoutAndFeedBack)
		{
			// An application is started and left running; this thread ends without waiting.
			return;
		}
		long end = System.currentTimeMillis() + TIMEOUT;
		while (runc.isAlive())
		{
			try
			{
				// Polls every 100 ms, so the timeout is noticed up to that late.
				Thread.sleep(100);
			}
			catch (InterruptedException ie)
			{
				// When interrupted, the command is stopped and nothing is sent.
				runc.stopCommand();
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				runc.stopCommand();
				send(LIST_STDERR, NmsUtil.GetString("Timed out after ") + (TIMEOUT / 1000) + " " + NmsUtil.GetString("secs") + ": " + command); //NO I18N
				break;
			}
		}
		if (DEBUG)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Command done: ") + command, 3);
		}
		// This also runs after a timeout and sends the output so far: stdout first, then stderr.
		send(LIST_STDOUT, runc.stdout.toString() + runc.stderr.toString());
	}

	/** The unique id of the client's request, to which the output is sent. */
	void setUID(String uid)
	{
		this.uid = uid;
	}

	private void send(int type, String msg)
	{
		try
		{
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			DataOutputStream outp = new DataOutputStream(baout);
			outp.writeInt(type);
			// writeUTF fails for text over 65535 encoded bytes. The IOException is logged, and the
			// client gets nothing.
			outp.writeUTF(msg);
			outp.flush();
			session.mainSession.send(ListSessionBE.MAPID, uid, baout.toByteArray());
		}
		catch (IOException e)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("IO Error sending message to applet.") + msg + " : " + e, 2);
		}
	}
}
