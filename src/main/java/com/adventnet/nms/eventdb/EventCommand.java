/*
 * Runs one external command on its own thread through RunCmd and relays its output to a client
 * session. run() polls the command every 100 ms until it ends or the timeout passes. It then sends
 * stdout and stderr as separate messages through mainSessionSend, tagged with the uid set by
 * setUID. Each message is a type code from EventConstants followed by the text. setUID should be
 * called before start(), or the field uid stays null.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

class EventCommand extends Thread
{

	int TIMEOUT = 60000;
	
	String command = null;
	RunCmd runc = null;
	String uid;
	EventSessionBE session;
    boolean DEBUG = false;
	public EventCommand(String cmd,EventSessionBE session,int timeout)
	{
		// The constructor takes seconds and stores milliseconds, so 30 becomes 30000; this always
		// replaces the 60000 default.
		TIMEOUT = timeout * 1000;
		this.session = session;
		command = cmd;
	}

	public void run()
	{
		Date d1 = new Date();
		if(DEBUG)
                  NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Free Memory:")+""+Runtime.getRuntime().freeMemory(), 1);
		// A null or blank command is rejected with an error message and RunCmd is never started.
		if (command == null || command.trim().equals(""))
		{
			error(NmsUtil.GetString("Empty or null command specified.Cannot execute."));
			return;
		} 

		runc = new RunCmd(command);
		runc.start();
		// Elapsed time is measured from d1, taken when run() began. With TIMEOUT 60000, the
		// command is stopped on the first check more than 60 s after start.
		while(runc.isAlive())
		{
			try{Thread.sleep(100);}catch(Exception e){}
			Date d2 = new Date();
			if(d2.getTime() > (d1.getTime() + TIMEOUT))
			{
				runc.stopCommand();
				error(NmsUtil.GetString("Timed out after")+" "+TIMEOUT/1000+" "+NmsUtil.GetString("secs")+": "+command);
			}
		}
		
		// Output is sent only after the command has finished or been stopped, and stdout is always
		// sent before stderr.
		if(runc.stdout != null)
		{
			String strRunCmd = runc.stdout.toString();
			// A single-character output with no error text is reported as a finished print job
			if(strRunCmd.length() == 1 && (runc.stderr == null || runc.stderr.toString().trim().equals("")))
			{
				strRunCmd = "Print job completed Successfully";
			}
			
			stdout(strRunCmd);
		}
		if(runc.stderr != null)
		{
			error(runc.stderr.toString());
		}
		if(DEBUG)
                  NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Execution completed. Command:")+command+"\nSTDOUT: "+runc.stdout+"\nSTDERR: "+runc.stderr, 1);
		return;
	}
	
	
	public void setUID(Object id) 
	{
		try{
			// A non-String id falls back to "0"; a null id passes the cast and leaves uid null.
			uid = (String) id;
		}
		catch (ClassCastException e) {
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while setting unique id : Setting uid to 0: "),e);
			uid = "0";
		}
	}

	/**
	 * Sends a 4-byte big-endian EAS_STDERR code and then writeUTF text, which is a 2-byte length
	 * plus modified UTF-8. Text over 65535 encoded bytes throws an IOException, which is only
	 * logged.
	 */
	void error(String mesg) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(EventConstants.EAS_STDERR);
			dos.writeUTF(mesg);
			dos.flush();
			byte[] b = baos.toByteArray();
			session.mainSessionSend(EventSessionBE.EVENTID,uid,b);
		}
		catch (IOException ioe) {
                        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending message to applet.")+mesg+" : "+ioe, 2);
		} 
		finally
		{
			try {
			baos.reset();
			baos.close();
			dos.close();
               		}catch(IOException e)
                { 
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
                }
		} 
	}


	/**
	 * Sends the same frame layout as error(), but led by EAS_STDOUT so the receiver can tell the
	 * two streams apart.
	 */
	void stdout(String mesg)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(EventConstants.EAS_STDOUT);
			dos.writeUTF(mesg);
			dos.flush();
			byte[] b = baos.toByteArray();
			session.mainSessionSend(EventSessionBE.EVENTID,uid,b);
		}
		catch (IOException ioe) {
                        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error sending message to applet.")+mesg+" : "+ioe, 2);
		} 
		finally
		{
			try {
			baos.reset();
			baos.close();
			dos.close();
               		}catch(IOException e)
                { 
                        CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+e);
                }
		} 
	}
	}
