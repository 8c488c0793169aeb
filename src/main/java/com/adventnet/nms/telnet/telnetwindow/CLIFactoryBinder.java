/*
 * Binds a new CLIFactoryImpl in the RMI registry under the name "AdventnetCLIFactory" when
 * callMain runs, and shutDown removes that same name. Any failure while binding is only logged, so
 * isInitialized still becomes true and reports that callMain has finished, not that binding
 * succeeded.
 */
package com.adventnet.nms.telnet.telnetwindow;

import com.adventnet.cli.rmi.CLIFactoryImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

public class CLIFactoryBinder implements RunProcessInterface
{
    private boolean isInitialized = false;

    public void callMain(String[] args)
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("callMain called for CLIFactoryBinder") , 1);
        try
        {
            // The name given here must match the one that shutDown unbinds.
            RMIUtil.bindObjectInRegistry(new CLIFactoryImpl(), "AdventnetCLIFactory", true);
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem in instantiating and registering AdventnetCLIFactory") , e);
        }
        isInitialized = true;
    }

    public void shutDown()
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("ShutDown called for CLIFactoryBinder") ,1);
        try
        {
            NmsUtil.unbindObjectFromRegistry("AdventnetCLIFactory");
        }
        catch (Exception e)
        {
            // Here the exception is added to the message text and no throwable is passed, unlike
            // the failure logged in callMain.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unbinding AdventnetCLIFactory : ")+ e, null);
        }
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public static void main(String[] args)
    {
        CLIFactoryBinder obj = new CLIFactoryBinder();
        obj.callMain(args);
    }
}
