/*
 * Binds a TelnetProxyClientAPIImpl in the RMI registry under "TELNET", and also an
 * SshProxyClientAPIImpl under "SSH" when the SSH_SUPPORT_REQUIRED option equals "true". The
 * sshSupport field carries that choice from callMain to shutDown, which unbinds the same names.
 * Errors are logged rather than thrown, and isInitialized becomes true either way.
 */
package com.adventnet.nms.telnet.telnetwindow;

import com.adventnet.cli.ssh.sshwindow.SshProxyClientAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.telnet.telnetwindow.TelnetProxyClientAPIImpl;

public class StartTelnetClient implements RunProcessInterface{

	private boolean isInitialized = false;
	/**
	 * Stays false unless callMain reads exactly "true", so values such as "TRUE" or "yes" leave
	 * SSH unbound.
	 */
	private boolean sshSupport=false;


	public void callMain(String[] args)
	{
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("callMain called for StartTelnetClient") , 1);
		try {
			String Usage =
				"java com.adventnet.nms.telnet.telnetwindow.StartTelnetClient [SSH_SUPPORT_REQUIRED true/false]";

			String[] opt = new String[]  { "SSH_SUPPORT_REQUIRED" };
			// value[0] starts as null and is read back after ParseOptions, so the null check
			// covers the case where no option value is set.
			String[] value = new String[] { null };
			new ParseOptions(args, opt, value, Usage);
			if(value[0]!=null && value[0].equals("true") )
				sshSupport = true;
			RMIUtil.bindObjectInRegistry(new TelnetProxyClientAPIImpl(), "TELNET", true);
			// If binding "TELNET" throws, control jumps to the catch block and the SSH binding is
			// never attempted.
			if(sshSupport)
				RMIUtil.bindObjectInRegistry(new SshProxyClientAPIImpl(), "SSH", true);
		}
		catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem in instantiating and registering Telnet/SshProxyClientAPIImpl") , e);
		}
		isInitialized = true;
	}

	public void shutDown()
	{
		try {
			NmsUtil.unbindObjectFromRegistry("TELNET");
		        // A failure while unbinding "TELNET" likewise skips unbinding "SSH".
		        if(sshSupport)
                                NmsUtil.unbindObjectFromRegistry("SSH");
		}
		catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unbinding telnet/SSH api : ")+ e, null);
		}
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	public static void main(String[] args) 
	{
       		StartTelnetClient obj = new StartTelnetClient();
			obj.callMain(args);
	}
}
