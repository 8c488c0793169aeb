/*
 * A Thread subclass held as a single lazily created instance, which is configured with a
 * GenericBEAPI, a standby ID and an optional skip flag before it runs. When run, it stops the hot
 * standby run-process modules from the end of their list to the start, then reads the primary
 * server's web details through BEFailOverManager and posts an unregisterstandby request there. If
 * any of that throws, it falls back to unregistering through GenericBEAPI. All the work happens on
 * a worker thread that run() waits on for at most 15 seconds.
 */
package com.adventnet.nms.admin;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Properties;
import java.util.Vector;

public class StandbyShutDownHook extends Thread {

    private GenericBEAPI genapi = null;

    private String standbyID = null;

    String printString;

    private static StandbyShutDownHook standbyHook = null;

    private StandbyShutDownHook() {
        super("StandbyShutDownHook");
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so setters
     * applied to it earlier take effect when it runs.
     */
    public static StandbyShutDownHook getInstance() {
        if (standbyHook == null) {
            standbyHook = new StandbyShutDownHook();
        }
        return standbyHook;
    }

    public void setGenericBEAPI(GenericBEAPI genapi) {
        this.genapi = genapi;
    }

    public void setStandbyId(String standbyID) {
        this.standbyID = standbyID;
    }

    /**
     * volatile so that a value set from another thread is seen when run() starts; true makes run()
     * return at once.
     */
    private volatile boolean skipUnregister = false;

    public void setSkipUnregister(boolean skip) {
        this.skipUnregister = skip;
    }

    public void run() {
        if (skipUnregister) return;

        // The work runs on its own thread so that run() can stop waiting after a bounded time
        // instead of blocking for as long as the unregister takes.
        Thread worker = new Thread(() -> {
            try {
                SystemUtil.cout.println("\n\n" + NmsUtil.GetString("Interrupt signal received unregistering Standby Web NMS Server from the Primary Server."));
                SystemUtil.cerr.println("\n\n" + NmsUtil.GetString("Interrupt signal received unregistering Standby Web NMS Server from the Primary Server."));

                Vector vector = BEFailOverManager.getInstance().getHotStandbyProcesses();
                RunProcessInterface runprocessinterface = null;
                // Reverse order: the last process in the hot standby list stops first.
                for (int i = vector.size() - 1; i >= 0; i--) {
                    String s = (String) vector.elementAt(i);
                    runprocessinterface = (RunProcessInterface) NmsUtil.runProcessModules.get(s);
                    if (runprocessinterface != null) {
                        shutDownRunProcessModule(s, runprocessinterface);
                    } else {
                        SystemUtil.cerr.println(NmsUtil.GetString("RunProcessInterface reference for the key ") + s + NmsUtil.GetString(" is null. Can not shutdown the module with the key ") + s);
                    }
                }

                BEFailOverManager beFailOverManager = BEFailOverManager.getInstance();
                Properties primaryDetails = beFailOverManager.getPrimaryDetailsFromDB();
                String webServerHost = primaryDetails.getProperty("webserverhost");
                String webServerPort = primaryDetails.getProperty("webserverport");
                // A missing webprotocol property throws a NullPointerException here, which sends
                // control to the fallback unregister.
                boolean isHttps = primaryDetails.getProperty("webprotocol").equalsIgnoreCase("https");
                String[] params = {"operation=unregisterstandby", "standbyID=" + standbyID};
                beFailOverManager.sendRequestToRemoteWebServer(webServerHost, webServerPort, params, "POST", isHttps);

            } catch (Exception e) {
                try {
                    // genapi must have been set through setGenericBEAPI, otherwise this call
                    // throws as well and the error is only printed.
                    genapi.unregisterForStandByServer(standbyID);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                SystemUtil.cerr.println("Exception while unregister Standby server.");
                e.printStackTrace();
            }
        }, "StandbyShutDownHookWorker");
        worker.start();
        try {
            // If the worker needs more than 15000 ms, run() returns while the worker keeps going.
            worker.join(15000); // wait up to 15 seconds
        } catch (InterruptedException ie) {
        	AMLog.logUpgradeDebug("Interrupted while waiting for standby unregister to complete.");
        }
    }


    private void shutDownRunProcessModule(String modulekey, RunProcessInterface runprocess) {
        // Unlike the server version, no timestamp is placed before the process name.
        printString = NmsUtil.GetString("Process : ") + modulekey.substring(modulekey.lastIndexOf(".") + 1);
        try {
            SystemUtil.cout.print(printString);
            runprocess.shutDown();
            printStoppedMessage(printString, NmsUtil.GetString("Stopped"));
        } catch (Exception e1) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception caught in ShutDown of  RunProcessInterface ") + modulekey, e1);
            printStoppedMessage(printString, NmsUtil.GetString("Failed"));
        }
    }

    private void printStoppedMessage(String firstString, String secondString) {
        StringBuffer sb = new StringBuffer();
        // Pads the status to column 40 instead of 72, and failures are only printed, not
        // collected.
        for (int i = firstString.length(); i < 40; i++) {
            sb.append(" ");
        }
        sb.append("[ " + secondString + " ]");
        SystemUtil.cout.println(sb);
    }

}
