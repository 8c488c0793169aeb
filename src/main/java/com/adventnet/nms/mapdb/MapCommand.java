package com.adventnet.nms.mapdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Runs one command through RunCmd on its own thread and reports its output to the session, or to
 * the MAPUSER log when there is no session.
 */
class MapCommand extends Thread
{
	DataOutputStream outp;
	MapSessionBE session;
        /**Timeout for commands being executed*/
        int TIMEOUT = 60 * 1000;
	
	String command = null;
        RunCmd runc = null;
	String uid;
	boolean DEBUG=false;
        boolean needTimeoutAndFeedBack = true;

        /**
         * This constructor takes 3 arguments
         *   1) the command to be executed by RunCmd as a string
         *   2) the session to which the outbound messages go  
         *   3) the timeout to kill this thread and hence the command execution
         */
	public MapCommand(String command,MapSessionBE session,int timeoutSeconds)
	{
            // Stored in milliseconds, so 60 seconds becomes 60000. Values above 2147483 seconds
            // overflow the int product.
            this.TIMEOUT = timeoutSeconds*1000;
            this.command = command;
            this.session = session;
	}


        /**
         * This constructor takes 2 arguments.
         * @param command the command to be executed
         * @param timeoutSeconds the timeout for command execution
         */
        public MapCommand(String command,int timeoutSeconds)
	{
            // With no session, error and stdout write to the log instead of sending.
            this.TIMEOUT = timeoutSeconds*1000;
            this.command = command;
	}


        /**
         * This constructor takes 2 arguments.<BR>
         * 1. The command that needs to be executed by RunCmd.<BR>
         * 2. The session to which the called applet belongs.
         *
         * The command set with this constructor never times out at all ever.
         *
         * @param command the command to be executed
         * @param session the session to which the called applet belongs
         */
        public MapCommand(String command,MapSessionBE session)
	{
            // TIMEOUT keeps its 60000 default, but run returns right after starting the command,
            // so no output is ever reported.
            this.needTimeoutAndFeedBack = false;
            this.command        = command;
            this.session        = session;
	}

        /**
         * Executes the command through RunCmd. Unless the command was set
         * to never time out, it waits for the command to finish or time out
         * and sends its output to the session.
         */
	public void run()
	{
            // A blank or whitespace-only command is reported and no RunCmd is created.
            if (command == null || command.trim().equals(""))
            {
                error(NmsUtil.GetString("Empty or null command specified.Cannot execute."));
                return;
            }

            runc = new RunCmd(command);

            //for perpetual commands
            if(needTimeoutAndFeedBack == false)
            {
                //just start without any timer thread
                runc.start();
                return;
            }//else
            
            //for timeoutable and non perpetual commands
            Date startTime = new Date();
            runc.start();
            while(runc.isAlive())
            {
                try
                {
                    //small delay to prevent CPU burning loop
                    Thread.sleep(100);
                }
                catch(Exception e){}
                
                // Checked about every 100 ms, so a kill can come up to one sleep later than
                // TIMEOUT.
                if(new Date().getTime() > ( startTime.getTime()+TIMEOUT ) )
                {
                    //if timedout kill the command
                    runc.stopCommand();
                    error(NmsUtil.GetString("Timed out after ")+(TIMEOUT/1000)+" "+NmsUtil.GetString("secs")+": "+command);
                    // Leaving the loop still reaches the output step, so whatever the command
                    // printed before the kill is sent. Stdout and stderr are joined into one
                    // stdout message, and stderr alone goes out as an error.
                    break;
                }
            }

	    //display the output of the command
	    if(runc.stdout != null && runc.stderr != null)
	            stdout(runc.stdout.toString()+runc.stderr.toString());
	    else if(runc.stdout != null)
	            stdout(runc.stdout.toString());
            else if(runc.stderr != null)
	            error(runc.stderr.toString());

            return;
	}

	/**
	 * Sets the unique id used when sending messages to the applet.
	 */
	public void setUID(Object uid)
	{
                System.out.println("set uid called");
		try
		{
			// A null uid casts fine and stays null; only a non-String falls back to "0".
			this.uid=(String)uid;
		}
		catch(ClassCastException e)
		{
                    NmsLogMgr.MAPERR.fail(
                        NmsUtil.GetString("Exception while setting unique id : Setting uid to 0: "),e);
                    this.uid="0";
		}
	}

	//send error convenience function
	void error(String msg1)
	{
            if(session == null)
            {
                NmsLogMgr.MAPUSER.log(msg1,2);
                return;
            }
            try
            {
                ByteArrayOutputStream baout = new ByteArrayOutputStream();
		DataOutputStream outp=new DataOutputStream(baout);
		String msg = msg1;
			
		outp.writeInt(MapConstants.MAS_STDERR);
		outp.writeUTF(msg);
		outp.flush();
				
		// uid is still null unless setUID was called first.
		session.mainSession.send(MapSessionBE.MAPID,uid,baout.toByteArray());
            }
            catch(IOException e)
            {
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending message to applet.")+msg1+" : "+e,2);
            }
	}

        //send stdout convenience function
	void stdout(String msg1)
	{
            if(session == null)
            {
                NmsLogMgr.MAPUSER.log(msg1,2);
                return;
            }
            try
            {
                ByteArrayOutputStream baout = new ByteArrayOutputStream();
		DataOutputStream outp=new DataOutputStream(baout);
		String msg = msg1;
			
		outp.writeInt(MapConstants.MAS_STDOUT);
		// Output over 65535 encoded bytes makes writeUTF throw; the catch below then only logs it.
		outp.writeUTF(msg);
		outp.flush();
				
		session.mainSession.send(MapSessionBE.MAPID,uid,baout.toByteArray());
            }
            catch(IOException e)
            {
                NmsLogMgr.MAPUSER.log(NmsUtil.GetString("IO Error sending message to applet.")+msg1+" : "+e,2);
            }
	}

}
