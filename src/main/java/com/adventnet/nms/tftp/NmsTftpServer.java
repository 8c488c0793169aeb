package com.adventnet.nms.tftp;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.RunProcessInterface;

/** 
* <code>NmsTftpServer</code> implements the RunProcessInterface.
* The TftpServer is created and started by NmsTftpServer from the callMain method.
* TFTP is invoked internally by StartNms and the parameters supplied in the <I>conf/StartServers.conf</I> will be passed to the TftpServer. 
*Refer to StartNms documentation for more details
*<table border=1>
*<tr  bgcolor=yellow>
*<td><b>Parameter</b></td><td><b>Description</b></td><td><b>Default</b></td>
*</tr>
*<tr>
*<td><b>TFTP_ROOT_DIRECTORY</b> </td> <td> Root directory for tftp path. All file retrieval and downloading are made from this directory </td> <td> / </td>
*</tr>
*<tr>
*<td><b>PORT</b></td><td> tftp Server PORT</td><td> 69 </td>
*</tr>
*</table>
*<code>callMain</code> can take and set the values from the arguments passed and the rest of the values from <I>StartServers.conf</I>.
*<code>StartOptions</code> contains the values to override the configuration file values.
*/

public class NmsTftpServer implements RunProcessInterface
{
    /**
     * TftpImpl object . To support RMI interface
	 */
    public static transient NmsTftpImpl tftpApi = null;

	private boolean isInitialized=false;
	private TftpServer  tftpServer = null;

	/**
	 *<code>callMain</code> will be invoked when you start the Tftp server.
	 *All The startup operations of TFTPServer will be done in this method
     */
	public void callMain(String[] args)
	{
		// Set before any parsing, so it stays true even if the port cannot be opened or the RMI
		// bind fails.
		isInitialized=true;

		//parsing the arguments passed
		int count = 0;
		String ROOT_DIRECTORY = null;
		String portNum = null;
		if(args != null)
		{
			// Arguments come as name/value pairs, names matched case-insensitively; ++count
			// consumes the value, so "PORT 8069" sets portNum to "8069". Unknown tokens are
			// skipped one at a time.
			while(count < args.length)
			{

				if(args[count].equalsIgnoreCase("TFTP_ROOT_DIRECTORY"))
				{
					try
					{
						// A trailing name with no value throws here; the error is printed and the
						// setting falls back to StartServers.conf.
						ROOT_DIRECTORY=args[++count];
					}
					catch (ArrayIndexOutOfBoundsException aioobe)
					{
						System.err.println("Exception in parsing the argument TFTP_ROOT_DIRECTORY " + aioobe.toString());
					}
				}
				else if(args[count].equalsIgnoreCase("PORT"))
				{
					try
					{
						portNum=args[++count];
					}
					catch (ArrayIndexOutOfBoundsException aioobe)
					{
						System.err.println("Exception in parsing the argument PORT " + aioobe.toString());
					}
				}

				count = count + 1;
			}
		}

		//if the parameters are not set from the above parameters, getting the argument values from conf/StartServers.conf through nmsutil
		if(ROOT_DIRECTORY== null)
			ROOT_DIRECTORY=NmsUtil.getParameter("TFTP_ROOT_DIRECTORY");
		// Precedence is command line, then StartServers.conf, then the defaults "/" and 69.
		if(portNum == null)
			portNum=NmsUtil.getParameter("PORT");

		//if the values are null still , setting the default values
		if(ROOT_DIRECTORY==null)
			ROOT_DIRECTORY="/";
		if(portNum==null)
			portNum="69";

		// A non-numeric port becomes 69; the range is not checked here.
		int portNo = getPort(portNum);

		tftpServer = new TftpServer(ROOT_DIRECTORY,portNo);
		// The raw args array is handed on unchanged.
		if(!tftpServer.call(args))
		{
			// No RMI object is created on this path, so tftpApi stays null.
			System.err.println("Tftp Server : cannot open the port " + portNo + "; TftpAPI is not bound");
			return;
		}


		try
		{
			tftpApi = new NmsTftpImpl(tftpServer);
			RMIUtil.bindObjectInRegistry(tftpApi,"TftpAPI",true);
		}
		catch(Exception e)
		{
			System.err.println("Exception in binding TftpAPI in registry " );
			e.printStackTrace();
		}
    }

	/**
	 *returns true if the TFTP Server is initialized
     */
	public boolean isInitialized ()
	{
		return isInitialized;
	}

	/**
     * main method. This will be called when server is started
     */
    public static void main(String args[])
	{
		new NmsTftpServer().callMain(args);
	}

	/**
	 *Implemented method for RunProcessInterface.
	 *For a normal process no need for shutDown, but the TFTPServer has to close the ServerSocket.
	 *So the shutDown is implemented to close the ServerSocket when stop servers is invoked.
     */
	public void shutDown ()
	{
		try
		{
			// Unbinding only applies when RMI binding is enabled; stop only runs if callMain
			// created a server.
			if (PureServerUtilsBE.rmiBind)
				NmsUtil.unbindObjectFromRegistry("TftpAPI");
			if(tftpServer != null)
				tftpServer.stop();
		}
		catch(Exception e)
		{
			System.err.println("Exception in unbinding TftpAPI from registry");
			e.printStackTrace();
		}
	}
	/**
	 * Parses the port text; any NumberFormatException yields 69 after printing a warning.
	 */
	private int getPort(String portNum)
	{
		try
		{
			return Integer.parseInt(portNum);
		}
		catch(NumberFormatException nfe)
		{
			System.err.println ( "Tftp Server : Invalid PORT " +
				 portNum + " , Taking default value " +  69 );

			return 69;

		}
	}
}
