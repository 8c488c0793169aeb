/*
 * Service entry that, when not running in a single JVM, creates a telnet proxy object and, if
 * asked, an SSH one, and binds them in the RMI registry under TELNET and SSH. callMain reads the
 * SSH option and does the binding. shutDown checks each name's bind status and unbinds the names
 * that are bound. main runs callMain directly for a standalone start.
 */
package com.adventnet.nms.fe.telnet.telnetwindow;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * Starts Telnet Client in a seperate process from telnet NMS middle Tier .
 */
public class StartTelnetClientFE implements RunProcessInterface
{
    private static TelnetProxyClientAPIFEImpl telnetproxy  = null;
    private  TelnetProxyClientAPIFEImpl sshproxy          = null;

	private boolean isInitialized	= false;

	private static boolean boundProxy 	= false;

    private boolean sshSupport           = false;
    private boolean boundSshProxy       = false;

    public void callMain (String argv [])
	{
        NmsLogMgr.MISCUSER.log("callMain called for StartTelnetClient", 1);
        String usage = "java com.adventnet.nms.telnet.telnetwindow.StartTelnetClient [SSH_SUPPORT_REQUIRED true/false]";
        String[] inputOptions={"SSH_SUPPORT_REQUIRED"};
        String[] inputOptionValues={null};
        // The parsed value is read back from inputOptionValues. Only the exact string true turns
        // SSH on, so True, yes or a missing option leave it off.
        new ParseOptions(argv,inputOptions,inputOptionValues,usage);
        if(inputOptionValues[0]!=null){
            if( inputOptionValues[0].equals("true")){
                sshSupport=true;
            }
        }

		// In a single JVM no proxy is created or bound.
		if(!NmsMainFE.singleJVM)
		{
			try
			{
				telnetproxy = new TelnetProxyClientAPIFEImpl();
                RMIUtil.bindObjectInRegistry( telnetproxy, "TELNET", false );
                if(sshSupport){
                    sshproxy = new TelnetProxyClientAPIFEImpl("SSH");
                    RMIUtil.bindObjectInRegistry( sshproxy, "SSH", false );
                }
									
			}
			catch( Exception ex0 )
			{
				NmsLogMgr.MISCERR.fail("Problem in instantiating and registering Telnet/SshProxyClientAPIFEImpl",ex0);
			}
		}
		// Set even when creating or binding failed, so it reports that callMain ran, not that
		// binding worked.
		isInitialized=true;
	}

	public void shutDown()
	{
		try
		{
            // Bound state is read from the registry rather than taken from callMain, and a status
            // of 1 counts as bound.
            boundProxy = RMIUtil.getRMIBindStatus("TELNET") == 1;
			if(!NmsMainFE.singleJVM && boundProxy)
			{
				NmsUtil.unbindObjectFromRegistry("TELNET");
				NmsLogMgr.MISCUSER.log("TELNET api  successfully unbound from registry",1);
			}
            boundSshProxy = RMIUtil.getRMIBindStatus("SSH") == 1;
            if(!NmsMainFE.singleJVM && boundSshProxy)
            {
                NmsUtil.unbindObjectFromRegistry("SSH");
                NmsLogMgr.MISCUSER.log("SSH api successfully unbound from registry",1);
            }
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Exception in unbinding TELNET/SSH api : "+e,null);
		}
	}
	
	public boolean isInitialized()
	{
		return isInitialized;
	}

	public static void main(String[] argv)
	{
		StartTelnetClientFE telnet = new StartTelnetClientFE();
		telnet.callMain(argv);
	}

}
