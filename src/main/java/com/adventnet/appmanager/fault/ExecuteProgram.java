/*
 * Runs a configured command line for an alert under a timeout and can append the command's stdout
 * and stderr to the alert message. Without append flags the command runs on a new thread; with
 * either flag it runs on the caller's thread. Settings round-trip through Properties under the
 * keys name, command, append, errappend and timeout.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import static com.adventnet.nms.util.NmsUtil.getBooleanProp;
import static com.adventnet.nms.util.NmsUtil.putBooleanProp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class ExecuteProgram extends FilterAction implements Runnable
{
    String command = "";
    String parsed_cmd="";
    boolean append = false;
    boolean errappend=false;
    int timeout;
    /**
     * Raw timeout text, parsed for each alert and read as seconds.
     */
    String time ="60000";
    Alert alt = null;

	
    public Alert runAction(Alert a)
    { 
		alt = a;
		parsed_cmd = parseStr(command,alt); 
		try
		{
			String temp = parseStr(time,alt);
			timeout = Integer.parseInt(temp);
			// Converts seconds to milliseconds; for example, "30" becomes 30000.
			timeout *= 1000;
		}
		catch (NumberFormatException nfe)
		{
			System.out.println(" "+NmsUtil.GetString("Number Format Exception in Run Command - Alert Administration" + nfe.getMessage()));
			// A non-numeric timeout returns the alert without running the command.
			return a;
		}
		if ((append==false) && (errappend==false))
		{
			// The fresh job copies only the command, timeout and alert; its append flags stay
			// false, so it never edits the message with output.
			ExecuteProgram job = new ExecuteProgram();
			job.parsed_cmd = parsed_cmd;
			job.timeout = timeout;
			job.alt = alt;
			Thread t = new Thread(job);
			t.start();
		}
		else
		{
			// Runs on the caller's thread, so any output is on the alert before it is returned.
			this.run();
		}
        return a;
    }

    @Override
	public void run()
    {
        Date d0 = new Date();
        RunCmd runc = null;
		
	if (parsed_cmd != null && !parsed_cmd.trim().equals("")){
		runc = new RunCmd(parsed_cmd);
		runc.start();
		// Polls every 100 ms and compares elapsed time with the deadline measured from d0.
		while (runc.isAlive()){
			try { Thread.sleep(100); }catch(Exception e){}
			Date d1 = new Date();
			long l0 = d1.getTime();
			long l1 = d0.getTime() + timeout;
			if (l0 > l1){
				runc.stopCommand();
				if (alt!= null) 
				{
					alt.setMessage(alt.getMessage()+NmsUtil.GetString("Error Executing Program : Timed out after")+(timeout/1000)+ " "+NmsUtil.GetString("secs")+"<br>");
				}
			}
		}
		// Empty stdout still adds a note saying the output was empty.
		if (append && runc.stdout != null && alt !=null) 
		{
			if (alt.getMessage()==null) 
			{ 
				alt.setMessage("");
			}
			String output=runc.stdout.toString();
			if(!output.equals(""))
			alt.setMessage(alt.getMessage()+NmsUtil.GetString(" <br> 'Execute Program' Output : ")+output);
			else
			alt.setMessage(alt.getMessage()+NmsUtil.GetString(" <br> 'Execute Program' output is empty"));
		}
		if (errappend && runc.stderr != null && !runc.stderr.toString().trim().equals("") && alt !=null) 
		{
			alt.setMessage(alt.getMessage()+NmsUtil.GetString("<br>'Execute Program' error --> ")+runc.stderr.toString()+"\n");
		}
	}
	else{
		// A null or blank command is reported in the alert message instead of being run.
		if(alt!=null) alt.setMessage(alt.getMessage()+NmsUtil.GetString(" Empty command specified. Cannot Execute Program") + parsed_cmd);
	}
	
    }//run()
    
    @Override
	public Properties getProperties(){
        Properties p = new Properties();
        p.put("name",name);
        p.put("command",command);
        putBooleanProp(p,"append",append);
        putBooleanProp(p,"errappend",errappend);
        p.put("timeout",time);
        return(p);
    }
    
	/**
	 * Keys other than the five known ones are ignored. "name" also falls through the else chain,
	 * where no other key matches it.
	 */
	public void setProperties(Properties p){
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()){
            String nam = (String) e.nextElement();
            String val = (String) p.get(nam);
            
            if ( nam.equals("name") )
                name = val;
            if ( nam.equals("command") ) command = val;
            else {
                if ( nam.equals("append") )
                  append = getBooleanProp(val);
                else {
                  if ( nam.equals("errappend") )
                    errappend = getBooleanProp(val);
                  else {
                    if ( nam.equals("timeout") ) time = val;
                  }
                }
            }
        }
    }//setProperties
    
}//ExecuteProgram
