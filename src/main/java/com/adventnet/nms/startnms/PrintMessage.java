package com.adventnet.nms.startnms;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Prints "Process : &lt;name&gt; [ Started ]" on the console for each process of
 * NmsProcessesBE.conf once it is initialized; when all are, records the successful start in the
 * startup details file and runs the first synchronisation of a plug-in installation.
 */
class PrintMessage extends Thread
{
    /** The processes already reported as started. */
    static Vector startedModulesList = new Vector();

    /**
     * The thread starts itself as soon as it is constructed.
     */
    PrintMessage()
    {
        super("PrintMessage");
        start();
    }

    public void run()
    {
        for (;;)
        {
            // The check starts from the modules flag, so the loop never ends while that flag is
            // false, even when every listed process is initialized.
            boolean allStarted = NmsUtil.webNMSModulesStarted;
            for (Enumeration e = NmsUtil.runProcessModules.keys(); e.hasMoreElements();)
            {
                String key = (String) e.nextElement();
                RunProcessInterface rpi = (RunProcessInterface) NmsUtil.runProcessModules.get(key);
                if (!rpi.isInitialized())
                {
                    allStarted = false;
                }
                else if (!startedModulesList.contains(key))
                {
                    startedModulesList.addElement(key);
                    StringBuffer sb = new StringBuffer();
                    // Only the part after the last dot is printed; a key with no dot is printed
                    // whole.
                    sb.append(NmsUtil.GetString("Process : ") + key.substring(key.lastIndexOf(".") + 1));
                    // Pads to 40 characters so the "[ Started ]" tags line up; longer names get no
                    // padding.
                    for (int i = sb.length(); i < 40; i++)
                    {
                        sb.append(" ");
                    }
                    sb.append(" " + NmsUtil.GetString("[ Started ]") + " ");
                    SystemUtil.cout.println(sb.toString());
                }
            }
            if (allStarted)
            {
                // the start's end: recorded for the tools that run only after a first start
                AMErrorPage.updateAPMStartupDetailsFile(NmsUtil.GetString("All the processes of the server are started"), true);
                break;
            }
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ie)
            {
                // An interrupt ends the thread without recording the start and without the first
                // synchronisation.
                return;
            }
        }
        // Reached only once, after every process has been reported started.
        new PluginUtil().firstTimeSync();
    }
}
