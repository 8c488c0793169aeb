/*
 * Stops the NMS server in a fixed sequence: schedulers first, then each element of the observer
 * vector that is a ShutDownObserver, then three RMI API objects are unexported, then the
 * run-process modules named in the static shutdownOrder list are stopped from last added to first.
 * After that the database is disconnected, logging stopped, the MySQL daemon stopped and the SNMP
 * target released. Each stage catches its own failures, logs them and appends text to the instance
 * field errMsg so the sequence goes on, and errMsg is written to the shutdown action file near the
 * end. The web server is stopped only on request, and a nonzero exit code ends the JVM, with a
 * timed halt as a backstop.
 */
package com.adventnet.nms.admin;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.ShutDownObserver;

import java.io.File;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jdbc.CreateWebNmsDB;

/**
 * Provides methods to shut down the Server cleanly
 */
public class ShutDownServer {

    /**
     * Module keys in registration order, filled by addToShutDownList without duplicates and walked
     * from last to first during shutdown, so a module added later is stopped earlier.
     */
    private static Vector shutdownOrder = new Vector(); // To store the process names

    /**
     * Collects failure text across the whole shutdown, including from printStoppedMessage,
     * checkForDaemon and shutDownWebServer; if it is still empty at the end, nothing is written to
     * the shutdown action file.
     */
    String errMsg = "";

    /**
     * With exit code 0 the JVM keeps running after the sequence unless the web server is shut down
     * and ShutDownHook.exitJVM is set.
     */
    public void shutDownNMSServer(boolean shutdownWebServer) {
        shutDownNMSServer(shutdownWebServer, 0);
    }

    public void shutDownNMSServer(boolean shutdownWebServer, int exitCode) {
        long startTime = System.currentTimeMillis();
        System.out.println(NmsUtil.GetString("ShutDown called"));
        System.gc();

        // Set before any teardown begins, so the flag is already true while every later stage
        // runs.
        ShutDownHook.properShutDown = true;

        SystemUtil.cout.println("");
        SystemUtil.cout.println("");
        SystemUtil.cout.println(MessageFormat.format(NmsUtil.GetString("am.product.gettingstarted.shutdown.text"), System.getProperty("product.name")));

        // stop TimerScheduler 
        if (!Scheduler.stopAll()) {
            // A false result from stopAll is only logged, and the success message below is printed
            // either way.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("problem stopping Scheduler"), null);
        }
        SystemUtil.cout.println("");
        SystemUtil.cout.println(NmsUtil.GetString("Schedulers Stopped successfully"));

        // A null vector skips the observer stage entirely.
        Vector v = PureServerUtils.getAllShutDownObservers();
        if (v != null) {
            Enumeration en = v.elements();
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                try {
                    if (obj instanceof com.adventnet.nms.util.ShutDownObserver) {
                        ((ShutDownObserver) obj).shutDown();
                    }
                } catch (Exception e) {
                    // Each observer has its own try block, so one failing shutDown does not keep
                    // the rest from being notified; the log receives the whole errMsg so far, and
                    // the exception text is appended only afterwards.
                    errMsg += " " + NmsUtil.GetString("Exception caught in ShutDown of ShutDownObserver ") + obj;
                    NmsLogMgr.MISCERR.fail(errMsg, e);
                    errMsg += " Exception: " + e.getMessage();
                    e.printStackTrace();
                }
            }
        }

        SystemUtil.cout.println("");
        SystemUtil.cout.println(NmsUtil.GetString("All Shut Down Observers Notified"));
        SystemUtil.cout.println("");

        // The three unexports are independent try blocks with force set to true, which unexports
        // even while remote calls are pending; a failure in one still lets the next one run.
        try { //unexport ShutDownAPI remote object
            CommonModuleAPI shutAPI = NmsUtil.getAPI("ShutDownAPI");
            if (shutAPI != null) {
                UnicastRemoteObject.unexportObject((Remote) shutAPI, true);
            }
        } catch (Exception e) {
            errMsg += " " + NmsUtil.GetString("Exception in unexporting ShutDownAPI :");
            NmsLogMgr.MISCERR.fail(errMsg, e);
            errMsg += " Exception : " + e.getMessage();
        }

        try {//unexport SeverityAPI remote object
            CommonModuleAPI seveAPI = NmsUtil.getAPI("SeverityAPI");
            if (seveAPI != null) {
                UnicastRemoteObject.unexportObject((Remote) seveAPI, true);
            }
        } catch (Exception e) {
            errMsg += " " + NmsUtil.GetString("Exception in unexporting SeverityAPI :");
            NmsLogMgr.MISCERR.fail(errMsg, e);
            errMsg += " Exception : " + e.getMessage();
        }

        try { //unexport GenericBEAPI remote object
            // This API comes from its singleton instead of the NmsUtil registry used for the two
            // above.
            GenericBEAPI geneAPI = GenericBEAPIImpl.getInstance();
            if (geneAPI != null) {
                UnicastRemoteObject.unexportObject(geneAPI, true);
            }
        } catch (Exception e) {
            errMsg += " " + NmsUtil.GetString("Exception in unexporting GenericBEAPI :");
            NmsLogMgr.MISCERR.fail(errMsg, e);
            errMsg += " Exception : " + e.getMessage();
        }

        RunProcessInterface rpi = null;
        String key = null;
        // Walks shutdownOrder backwards: with keys added as A, B, C, module C stops first and A
        // last.
        for (int i = shutdownOrder.size() - 1; i >= 0; i--) {
            key = (String) shutdownOrder.elementAt(i);
            rpi = (RunProcessInterface) NmsUtil.runProcessModules.get(key);
            if (rpi != null) {
                shutDownRunProcessModule(key, rpi);
            } else {
                // A key with no entry in runProcessModules is skipped, and the text printed to
                // stderr is the whole accumulated errMsg, not just this entry.
                errMsg += " " + NmsUtil.GetString("RunProcessInterface reference for the key ") + key + NmsUtil.GetString(" is null. Can not shutdown the module with the key ") + key;
                System.err.println(errMsg);
            }
        }
        try {
            // checkForDaemon queries through the connection pool, so it has to run before
            // RelationalAPI.disconnect, and it may clear CreateWebNmsDB.isDemonstarted ahead of
            // stopMysqld; on Linux it is skipped.
            if (!System.getProperty("os.name").startsWith("Linux")) {
                checkForDaemon();
            }
            RelationalAPI.disconnect();
            SystemUtil.cout.println("");
            SystemUtil.cout.println(NmsUtil.GetString("All Database connections disconnected"));
        } catch (Exception ex) {
            errMsg += " " + NmsUtil.GetString("ShutDown :Exception in disconnecting database");
            NmsLogMgr.MISCERR.fail(errMsg, ex);
            errMsg += " Exception : " + ex.getMessage();
        }

        SystemUtil.cout.println("");


        String message = MessageFormat.format(NmsUtil.GetString("am.product.shutdown.sucess.text"), System.getProperty("product.name"));
        SystemUtil.cout.println(message);

        // Records the milliseconds since this method began; a start at 1000 and this line at 6200
        // writes ShutdownTakenTime(ms):5200.
        AMErrorPage.writeShutdownInfoAction("ShutdownTakenTime(ms):"+(System.currentTimeMillis() - startTime));
        LogMgr.stop();
        CreateWebNmsDB.stopMysqld(); // stops the MySql Daemon

        // Closing a local SNMP target
        
        PureServerUtils.getSnmpTarget().releaseResources();
        
        /* the below flag indicates whether the webserver needs to be shutdown or not */
        if (shutdownWebServer) {
            // shutDownWebServer can call System.exit itself, and in that case the errMsg write and
            // the success append below are never reached.
            shutDownWebServer(exitCode);
        }
        
        // writes the shutdown action messages to file
        if(!"".equals(errMsg)) {
            // Written only when some stage added failure text.
            AMErrorPage.writeShutdownAction(errMsg);
        }
        
        // Appends the success message when the shutdown log file already exists

        File shutdownLogFile = new File(AMErrorPage.SHUTDOWN_LOGACTION_FILE);
        // The success message is appended only when the file is already there, for example after
        // the failure write just above.
        if (shutdownLogFile.exists()) {
            AMErrorPage.writeShutdownAction(message, true);
        }

        // Exit code 0 returns normally to the caller, and any other code ends the JVM.
        if(exitCode != 0){
            try {
                // new Timer() starts a non-daemon thread that fires after 30000 ms (3000 * 10); if
                // System.exit has not completed by then, for example because a shutdown hook
                // blocks, halt ends the process without running hooks.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                        public void run() {
                            Runtime.getRuntime().halt(exitCode);
                        }
                    }, 3000 * 10);
                System.exit(exitCode);
            } catch (Throwable ex) {
                // If scheduling or exit itself throws, halt is used at once.
                Runtime.getRuntime().halt(exitCode);
            }
        }
    }

    /**
     * Shared between shutDownRunProcessModule and printStoppedMessage, and holds the console
     * prefix for the module currently being stopped.
     */
    String printString = null;

    private void shutDownRunProcessModule(String modulekey, RunProcessInterface runprocess) {
        // Shows a timestamp and only the last dotted segment of the key, so
        // com.adventnet.nms.af.AlertManager appears as AlertManager.
        printString = "[" + new Date() + "] " + NmsUtil.GetString("Process : ") + modulekey.substring(modulekey.lastIndexOf(".") + 1);
        try {
            // print without a newline, so the padded status from printStoppedMessage finishes the
            // same console line.
            SystemUtil.cout.print(printString);
            runprocess.shutDown();
            printStoppedMessage(printString, NmsUtil.GetString("Stopped"));
        } catch (Exception e1) {
            // The failure is logged and shown as Failed, which also appends the line to errMsg,
            // and the caller's loop still stops the remaining modules.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception caught in ShutDown of  RunProcessInterface ") + modulekey, e1);
            printStoppedMessage(printString, NmsUtil.GetString("Failed"));
        }
    }

    /**
     * Same as shutDownWebServer(0).
     */
    public void shutDownWebServer() {
        shutDownWebServer(0);
    }

    public void shutDownWebServer(int exitCode) {
        // The root directory of WebServer is obtained from the System Property "webserver.rootdir". If the property
        // is not set, the apache directory under the product root directory is used.

        String websvrdir = System.getProperty("webserver.rootdir");
        if (websvrdir == null) {
            // Removes the last character of rootDir before appending apache, so a rootDir of
            // /opt/app/ yields /opt/app/apache.
            String nmsdir = PureUtils.rootDir.substring(0, PureUtils.rootDir.length() - 1);
            websvrdir = nmsdir + File.separator + "apache";
        }
        System.out.println(NmsUtil.GetString("webserver directory is ")  + websvrdir);

        String osName = System.getProperty("os.name");

        try {
            // Any of these OS name fragments, or a name starting with Windows, selects the batch
            // script, and every other OS uses the shell script.
            if (osName.indexOf("95") >= 0 || osName.indexOf("98") >= 0 || osName.indexOf("NT") >= 0 || osName.indexOf("2000") >= 0 || osName.indexOf("XP") >= 0 || osName.indexOf("2003") >= 0 || osName.startsWith("Windows")) {
                String batScript = PureUtils.rootDir + "apache/ShutdownWebSvr.bat";
                String command = batScript.replace('/', '\\');
                // Every listed Windows version except 95 and 98 gets a cmd /c wrapper whose
                // doubled opening quote pairs with the closing quote appended along with the
                // directory argument.
                if (osName.indexOf("NT") >= 0 || osName.indexOf("2000") >= 0 || osName.indexOf("XP") >= 0 || osName.indexOf("2003") >= 0
                        || (osName.startsWith("Windows") && osName.indexOf("95") < 0 && osName.indexOf("98") < 0)) {
                    command = "cmd /c \"\"" + command + "\"";
                }

                File file = new File(batScript);
                // When the script is missing nothing is run, and the method still goes on to the
                // exit checks.
                if (file.exists()) {
                    websvrdir = websvrdir.replace('/', '\\');
                    // With rootDir C:/app/ and websvrdir C:/app/apache on XP, the command becomes
                    // cmd /c ""C:\app\apache\ShutdownWebSvr.bat" "C:\app\apache"".
                    command += (" \"" + websvrdir + "\"\"");
                    Process process = Runtime.getRuntime().exec(command);
                    // waitFor blocks until the script ends, so the exit checks below run only
                    // after the script has finished.
                    process.waitFor();
                }
            } else {
                String shellScript = PureUtils.rootDir + "apache/ShutdownWebSvr.sh";
                File file = new File(shellScript);
                String command = shellScript;

                if (file.exists()) {
                    websvrdir = websvrdir.replace('\\', '/');
                    command += (" " + websvrdir);
                    Process process = Runtime.getRuntime().exec("sh " + command);
                    process.waitFor();
                }

            }
        } catch (Exception ex) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("ShutDown :Exception in shutting down WebServer"), ex);
            // Only the fixed text goes into errMsg here, not the exception message.
            errMsg += " " + NmsUtil.GetString("ShutDown :Exception in shutting down WebServer");
        }
        // Either the exitJVM flag or a nonzero code exits here, and with the flag set the given
        // code is used even when it is 0.
        if (ShutDownHook.exitJVM) {
            System.exit(exitCode);
        }
        if(exitCode != 0) {
                System.exit(exitCode);
        }

    }

    private void printStoppedMessage(String firstString, String secondString) {
        StringBuffer sb = new StringBuffer();
        // Pads with spaces so the status starts at column 72: a 30-character prefix gets 42
        // spaces, and a prefix of 72 or more gets none.
        for (int i = firstString.length(); i < 72; i++) {
            sb.append(" ");
        }
        sb.append("[ " + secondString + " ]");
        SystemUtil.cout.println(sb);
        // Only lines whose status equals the localized Failed text are added to errMsg.
        if(NmsUtil.GetString("Failed").equals(secondString))  {
            errMsg += " " + sb.toString();
        }

    }

    /**
     * If relapi or its pool is missing, this returns without checking anything, and query errors
     * are only printed, so shutdown goes on either way.
     */
    private void checkForDaemon() {
        String query = "select * from BEFailOver where SERVERROLE = 'STANDBY'";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            if (NmsUtil.relapi == null) {
                System.out.println("DEBUG: NmsUtil.relapi is null");
                return;
            }
            if (NmsUtil.relapi.getConnectionPool() == null) {
                System.out.println("DEBUG: ConnectionPool from relapi is null");
                return;
            }
            // Passing true makes query return the Statement; the result set is read from it, and
            // both are closed in the finally block.
            stmt = NmsUtil.relapi.getConnectionPool().query(query, true);
            rs = stmt.getResultSet();
            // Only the first STANDBY row is used, and its first column is reported as the standby
            // server.
            if (rs.next()) {
                System.out.println("Standby Server " + rs.getString(1) + " running. So mysql daemon is not stopped");
                errMsg += " Standby Server " + rs.getString(1) + " running. So mysql daemon is not stopped";
                CreateWebNmsDB.isDemonstarted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a particular process in the shutdown list Example : addToShutDownList ("com.adventnet.nms.af.AlertManager");
     *
     * @param cmd the process class name
     */
    public static void addToShutDownList(String cmd) {
        // Duplicates are ignored, so a key keeps the position of its first addition and is stopped
        // only once.
        if (!shutdownOrder.contains(cmd)) {
            shutdownOrder.addElement(cmd);
        }
    }

    public static void removeFromShutDownList(String cmd){
        // Removes the matching entry, and a key that is not in the list leaves it unchanged.
        shutdownOrder.removeElement(cmd);
    }
}
