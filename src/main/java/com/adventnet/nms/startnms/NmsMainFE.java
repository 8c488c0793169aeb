package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.IOException;
import java.util.Properties;

/**
 * The front end server. In this installation the front-end modules run in the back end's JVM
 * (singleJVM); main starts a separate front end that connects to a back end:
 * NmsMainFE [BE_HOST host] [BE_PORT port] [BE_REG_PORT port] [BE_FE TCP|RMI]
 * [RETRY_PERIOD_FOR_FAILOVER millis] [NAME value ...]. It then accepts clients and runs the
 * processes of conf/NmsProcessesFE.conf.
 */
public class NmsMainFE
{
	public static boolean singleJVM = true;
	public static String proto = "TCP";
	public static boolean isStarted = false;
	/** How long (ms) the front end tries to reach a new back end after a fail over; 0 means always. */
	public static long retry_period_for_failover = 0;

	private static Properties commandLineProps = new Properties();

	/**
	 * The name/value pairs the front end was started with.
	 */
	public static Properties getCommandLineProps()
	{
		return commandLineProps;
	}

	/**
	 * A separate front end would fetch the database's client files from the back end; this
	 * installation has no such transfer.
	 */
	public static void downloadClientFilesFromBE(String dbname) throws IOException
	{
		throw new IOException("The client files of " + dbname + " can't be downloaded from the back end");
	}

	public static void main(String[] args)
	{
		// Arguments are read as name/value pairs; a final name with no value is ignored. For
		// example, "BE_HOST h BE_PORT" sets only BE_HOST.
		for(int i = 0; i + 1 < args.length; i += 2)
		{
			commandLineProps.setProperty(args[i], args[i + 1]);
		}
		// Only this entry point clears singleJVM; while it stays true, the front-end modules run
		// in the back end's JVM.
		singleJVM = false;
		PureServerUtilsFE.be_host = commandLineProps.getProperty("BE_HOST", PureServerUtilsFE.be_host);
		// A port value that is not a number throws NumberFormatException and ends main before any
		// socket is opened.
		PureServerUtilsFE.be_port = Integer.parseInt(commandLineProps.getProperty("BE_PORT", String.valueOf(PureServerUtilsFE.be_port)));
		PureServerUtilsFE.be_registry_port = Integer.parseInt(commandLineProps.getProperty("BE_REG_PORT", String.valueOf(PureServerUtilsFE.be_registry_port)));
		proto = commandLineProps.getProperty("BE_FE", proto);
		retry_period_for_failover = Long.parseLong(commandLineProps.getProperty("RETRY_PERIOD_FOR_FAILOVER", "0"));
		// Only the exact, case-sensitive value "RMI" selects the RMI client socket. The server
		// socket is given proto as it is.
		if(proto.equals("RMI"))
		{
			PureServerUtilsFE.initializeClientSocketFE("RMI");
		}
		else
		{
			PureServerUtilsFE.initializeClientSocketFE();
		}
		PureServerUtilsFE.initializeServerSocketFE(proto);
		new BeginSmallProcess("NmsProcessesFE.conf");
		// Set only after the front-end processes have been begun.
		isStarted = true;
		NmsLogMgr.MISCUSER.log("WebNMS Front End Server started", 1);
	}
}
