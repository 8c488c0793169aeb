/*
 * Starts the SNMP applet server inside the front end on its own thread. callMain resolves each
 * option from the command line or else from NmsUtil parameters, turns the options into SAServer
 * flags, stores them and starts the thread. run passes the database connection details to SAServer
 * and then calls its main with those flags. SASProxyUtility and SAServerFE read the static running
 * flag that run sets to decide whether a local server exists.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.management.log.LogMgr;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.sas.SAServer;

import java.util.Vector;

public class NmsSAServerFE extends Thread implements RunProcessInterface
{
	  private boolean initialized = false;
  	private SAServer saserver = null;
  	/**
  	 * Static, so one instance's run is visible to every caller of isSAServerRunning; nothing shown
  	 * resets it.
  	 */
  	private static boolean isSAServerFERunning =  false;
  	private String[] sasArgs = null;

  	public void callMain(String[] args)
  	{

  		// When the NMSSAServer module is already registered in single-JVM mode, no thread is
  		// started and the module only reports itself initialized.
  		if(NmsMainFE.singleJVM)
  		{
  			if(NmsUtil.runProcessModules.containsKey("com.adventnet.nms.sas.NMSSAServer"))
  			{
  				initialized = true;
  				return;
  			}
  		}

  		LogMgr.MISCUSER.log("Main called : SAS Server",1);
  		
			String useMsg = "SAServer [SAS_DEBUG true/false] [SAS_PORT port] [APPLET_DIRECTORY applet_directory] [WEBSERVER_ROOT directory] [RESTRICT_SOCKETS true/false] [FILE_OUTPUT true/false] [SERVER_CLIENT class] [SESSION_CLIENT class] [LOG_CLASS class]";
			
			String [] inkey = {"SAS_DEBUG", "SAS_PORT", "APPLET_DIRECTORY", "WEBSERVER_ROOT", "RESTRICT_SOCKETS", "FILE_OUTPUT", "SERVER_CLIENT", "SESSION_CLIENT", "LOG_CLASS"};
			
			String [] outkey = {null, null, null, null, null, null, null, null, null};

			ParseOptions po = new ParseOptions(args, inkey, outkey, useMsg);

			if (po.remArgs.length > 0){
				po.usage_error();
			}

			String [] theArgs = null;
			Vector v = new Vector();

			// Command-line values win; only keys still null after parsing fall back to the NmsUtil
			// parameter of the same name.
			for (int i = 0; i < inkey.length; i++){
				if (outkey[i] == null){
					outkey[i] = NmsUtil.getParameter(inkey[i]);
				}
			}

			// Example: SAS_DEBUG=true and SAS_PORT=8282 with nothing else set gives -D -p 8282; a
			// boolean key set to anything but "true" adds nothing.
			if (outkey[0] != null){
				if (outkey[0].equals("true")){
					v.addElement("-D");
				}
			}
			if (outkey[1] != null){
				v.addElement("-p");
				v.addElement(outkey[1]);
			}
			if (outkey[2] != null){
				v.addElement("-d");
				v.addElement(outkey[2]);
			}
			if (outkey[3] != null){
				v.addElement("-webserver_root");
				v.addElement(outkey[3]);
			}
			if (outkey[4] != null){
				if (outkey[4].equals("true")){
					v.addElement("-restrict_sockets");
				}
			}
			if (outkey[5] != null){
				if (outkey[5].equals("true")){
					v.addElement("-no_file_output");
				}
			}
			if (outkey[6] != null){
				v.addElement("-server_client");
				v.addElement(outkey[6]);
			}
			if (outkey[7] != null){
				v.addElement("-session_client");
				v.addElement(outkey[7]);
			}
			if (outkey[8] != null){
				v.addElement("-log_class");
				v.addElement(outkey[8]);
			}

			theArgs = new String[v.size()];
			for (int i = 0; i < v.size(); i++){
				theArgs[i] = (String) v.elementAt(i);
			}

			// Stored before start so run sees the flags.
			sasArgs = theArgs;
			
			this.start();
			
			this.initialized = true;
			
			LogMgr.MISCUSER.log("NmsSAServerFE module Initialized",1);
	}

  public boolean isInitialized(){
   return this.initialized;
  }

  public static void main(String[] args){
   new NmsSAServerFE().callMain(args);
  }

  public void run()
	{
		String dbURL = NmsUtil.relapi.url;
		String dbUserName = NmsUtil.relapi.userName;
		String dbDriverName = NmsUtil.relapi.driverName;
		String dbPassword = NmsUtil.relapi.password;
		System.out.println("Inside NmsSAServerFE run : calling SAServer's initJdbc");
		try
		{
			SAServer.initJdbcParams(dbDriverName, dbURL,dbUserName,dbPassword);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Set even when initJdbcParams failed and before SAServer.main runs, so it reports that
		// startup began, not that the server is listening.
		isSAServerFERunning = true;
		SAServer.main(sasArgs);
  	}


	public void shutDown()
	{
		//empty implementation
	}

	public static boolean isSAServerRunning()
	{
		return isSAServerFERunning;
	}

}
