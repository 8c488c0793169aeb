/*
 * Starts and stops a set of companion services by running wrapper executables found relative to
 * the working directory, and reports through isInitialized whether startup succeeded. callMain
 * takes the startup path only when the isConsole system property is "true"; otherwise it just
 * marks the class initialized. Startup and shutdown both go through runCommand, which launches a
 * RunCmd and polls it until it ends. Both choose which services to touch from
 * EnterpriseUtil.getServerType(). shutDown also stops the main wrapper and, for a "mysql"
 * database, the database server using the command built by getShutdownDBServerCommand.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;

public class StartRelatedServices implements RunProcessInterface {

    /**
     * Static, so the startup result set by callMain is shared by every instance and read back by
     * isInitialized; it stays false until callMain runs.
     */
    static boolean initialized = false;
    /**
     * Base directory for every command here, two levels above user.dir; for example, a working
     * directory of /opt/a/b/c resolves to /opt/a/b/c/../.., which is /opt/a.
     */
    static String it360Home=System.getProperty("user.dir") + File.separator + ".." + File.separator + "..";
    public void callMain(String[] args) {
        System.out.println("isConsole? "+System.getProperty("isConsole"));
        if ("true".equalsIgnoreCase(System.getProperty("isConsole"))) {
            System.out.println("This is IT360 Server.Starting associated services...");
            initialized = startIT360Services();
        }else{
            initialized = true;
        }
    }

    /**
     * Services start in a fixed order: Networks, Traffic, Servicedesk. The method returns false at
     * the first failure, so later services are never attempted. Networks and Traffic are skipped
     * on an admin server and Servicedesk on a managed server, and a skipped service counts as
     * success.
     */
    public static boolean startIT360Services() {
        String cmd1 = it360Home+File.separator+"networks"+File.separator+"wrapper.exe -t "+it360Home+File.separator+"networks"+File.separator+"conf"+File.separator+"wrapper.conf";
        String cmd2 = it360Home+File.separator+"traffic"+File.separator+"bin"+File.separator+"wrapper.exe -t "+it360Home+File.separator+"traffic"+File.separator+"conf"+File.separator+"wrapper.conf";
        String cmd3 = it360Home+File.separator+"servicedesk"+File.separator+"bin"+File.separator+"wrapper.exe -t "+it360Home+File.separator+"servicedesk"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
        boolean status1 = false, status2 = false, status3 = false;
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
            status1 = runCommand(cmd1, "Networks", "Starting");
            if (!status1) {
                System.out.println("Could not start IT360 Networks Service");
                return false;
            }
        }
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)) {
            status2 = runCommand(cmd2, "Traffic", "Starting");
            if (!status2) {
                System.out.println("Could not start IT360 Traffic Service");
                return false;
            }
        }
        if (!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER)) {
            status3 = runCommand(cmd3, "Servicedesk", "Starting");
            if (!status3) {
                System.out.println("Could not start IT360 Servicedesk Service");
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks the caller while polling isFinished every 100 ms and printing "..." on each poll. The
     * loop exits only after isFinished() has reported true, and that check is what gets returned.
     * False comes back when the sleep throws, which abandons the wait while the command may still
     * be running. The service and process arguments only feed the console messages.
     */
    public static boolean runCommand(String cmd, String service, String process) {
        RunCmd runc = new RunCmd(cmd);
        runc.start();
        System.out.println(process+" IT360 " + service + " Service....");
        while (!runc.isFinished()) {
            try {
                Thread.sleep(100);
                System.out.println("...");
            } catch (Exception e) {
                System.out.println("Exception while " + process + " IT360 " + service + " Service " + e);
                return false;
            }
        }
        System.out.println("...Done.");
        return runc.isFinished();
    }

     public  String getShutdownDBServerCommand() {
        String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" +File.separator+
                "database_params.conf";
        DBParamsParser dbparamparser = new DBParamsParser();
        String cmd = "";
        try {
            dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
            String uName = dbparamparser.getUserName();
            String password = dbparamparser.getPassword();
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getDBPort());
            cmd = it360Home + File.separator + "bin" + File.separator + "stopDB.bat" + " " + dbPort + " " + uName + " "+ password;
            // Without a password, the command ends after the user name instead of ending in the
            // text "null" that string concatenation would produce.
            if(password==null)
            {
               cmd = it360Home + File.separator + "bin" + File.separator + "stopDB.bat" + " " + dbPort + " " + uName;
            }
            // The password is left out of the logged command
            System.out.println("StopDBServer command is "+it360Home + File.separator + "bin" + File.separator + "stopDB.bat" + " " + dbPort + " " + uName);
        } catch (Exception ex) {
            // Any failure, such as an unreadable conf file or a non-numeric port, is only printed.
            // cmd then stays "", and shutDown skips the database stop.
            ex.printStackTrace();
        }
        return cmd;


    }
    /**
     * Acts only in console mode and only while the IT360Configured.lock file one level above
     * webnms.rootdir is absent. The same server-type rules as startup decide which service
     * wrappers get -p. runCommand results are ignored, so one failed stop does not prevent the
     * next.
     */
    public void shutDown() {
        String stpcmd1 = it360Home+File.separator+"networks"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"networks"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd2 = it360Home+File.separator+"traffic"+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"traffic"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd3 = it360Home+File.separator+"servicedesk"+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"servicedesk"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd4 = it360Home+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"conf"+File.separator+"wrapper.conf";
        File it360ConfLock = new File(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"IT360Configured.lock");
        if ("true".equalsIgnoreCase(System.getProperty("isConsole")) && !it360ConfLock.exists()) {
            System.out.println("Stopping Services related to IT360");
            if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER))
                runCommand(stpcmd1, "Networks", "Stopping");
            if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER))
                runCommand(stpcmd2, "Traffic", "Stopping");
            if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER))
                runCommand(stpcmd3, "Servicedesk", "Stopping");
            // The main wrapper under bin is stopped on every server type, after the service
            // wrappers and before the database.
            runCommand(stpcmd4, "IT360", "Stopping");
            String dbtype=DBQueryUtil.getDBType();
            AMLog.debug("DBType is "+dbtype);

            if (dbtype!=null && dbtype.equalsIgnoreCase("mysql")){
                String stpcmd5 = getShutdownDBServerCommand();
                if (stpcmd5!=null && stpcmd5!="")
                    runCommand(stpcmd5, "DBServer", "Stopping");
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

}
