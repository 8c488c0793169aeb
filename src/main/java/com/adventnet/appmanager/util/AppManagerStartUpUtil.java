/*
 * Holds start-up and restart helpers for the server: heap resizing, RAM and disk checks,
 * config-file validation, and OS process lookups. restartAppManagerServer reads the current -Xmx
 * from the start script, derives a new heap size from the detected RAM, edits the script (and
 * wrapper.conf on Windows), records a flag and mails the admin, then calls executeRestartScript.
 * The singleton instance fixes the OS flag and RAM size at construction, and the static JVM-size
 * fields hold the last sizes computed. The static process helpers each run one shell pipeline
 * through ProcessBuilderUtil and return a three-slot array: first output line, exit code,
 * exception text.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 * Used to restart the ApplicationsManager after making the changes in the JVMSize.
 */
public class AppManagerStartUpUtil {

    /**
     * Upper bound in MB for a computed heap size; a previously configured size above it is kept
     * unchanged instead.
     */
    public static final int MEMORY_LIMIT_IN_MB = 1000;
    /**
     * -1 marks "not yet measured"; the constructor fills it once, and later instances reuse the
     * static value. It holds 0 when neither the database nor the OS command gave a value.
     */
    public static int ramSize = -1;
    /**
     * Both sizes are static and written only by restartAppManagerServer, so the getters return 0
     * until that method has run.
     */
    public static int previousJVMSizeInMB = 0;
    public static int newJVMSizeInMB = 0;

    /**
     * Singleton created on the first getInstance call and returned on every later call.
     */
    public static AppManagerStartUpUtil handler = null;

    /**
     * Set once in the constructor from the os.name property; it picks .bat against .sh scripts and
     * cscript/cmd against /bin/sh commands.
     */
    boolean isWindows = false;

    /**
     * While true, setNewHeapSizeInStartUpFile returns true without touching any file, so a restart
     * still proceeds with the computed size.
     */
    boolean disableScriptFileEditing = true;

    /**
     * Filled by checkspaceforlinux from the second column of the df output, in df's own units.
     */
    private static long totalDiskSpace = 0;

    /**
     * Creates a new instance of AppManagerStartUpUtil
     */
    private AppManagerStartUpUtil() {
        String osName = System.getProperty("os.name");

        // Only the leading word of os.name is checked, in either capitalisation.
        isWindows = osName.startsWith("Windows")||osName.startsWith("windows");

        // Measuring RAM can query the database and spawn a process, so it is done only when no
        // earlier instance has stored a value.
        if(ramSize == -1) {
            ramSize = getSystemRamSizeInMB();
        }
    }

    public static AppManagerStartUpUtil getInstance() {
        if(handler == null) {
            handler = new AppManagerStartUpUtil();
        }
        return handler;
    }

    /**
     * Scans the start script for -Xmx and returns the number between it and the next "m"; with
     * several matching lines the last one wins, and -1 is returned when none match or the file
     * cannot be read.
     */
    private int getPreviousConfiguredJVMSizeInMB() {
        int toRetVal = -1;
        FileReader inputFileReader = null;
        String scriptFileName = null;
        if(isWindows) {
            // The path is relative to the working directory, one level up from it.
            scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.bat";
        }
        else {
            scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.sh";
        }
        try {
            File processFile = new File(scriptFileName);
            inputFileReader = new FileReader(processFile);
            BufferedReader reader = new BufferedReader(inputFileReader);
            String inLine = "";
            while ((inLine = reader.readLine()) != null) {
                if (inLine.contains("-Xmx")) {
                    int startIndex = inLine.indexOf("-Xmx");
                    int endIndex = inLine.indexOf("m", startIndex + 4);
                    // For a line containing "-Xmx512m", startIndex points at '-', the search for
                    // "m" begins just after "-Xmx", and the substring is "512"; a value with no
                    // following "m" makes substring throw, which the catch turns into the -1
                    // result.
                    toRetVal = Integer.parseInt(inLine.substring(startIndex + 4, endIndex));
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputFileReader != null) {
                    inputFileReader.close();
                }
            } catch(Exception e) {
            }
        }
        return toRetVal;

    }//END: getPreviousConfiguredJVMSizeInMB()

    public int getPreviousJVMSizeInMB(){
        return previousJVMSizeInMB;
    }

    public int getNewJVMSizeInMB(){
        return newJVMSizeInMB;
    }

    /**
     * Computes a new heap size, writes it to the start files, flags the change and mails the
     * admin, then restarts the server. Nothing is recorded or restarted when the file update
     * reports failure.
     */
    public void restartAppManagerServer() {
        previousJVMSizeInMB = getPreviousConfiguredJVMSizeInMB();
        int memValue = 0;
        // A heap already above the limit is reused as is rather than shrunk.
        if(previousJVMSizeInMB > MEMORY_LIMIT_IN_MB) {
            memValue = previousJVMSizeInMB;
        } else {
            // Worked case: ramSize 2048, previous 128 gives newSize 512 and oldSize 128; 512-128
            // is below 500, so memValue is 640. With ramSize 8192 and previous 512, oldSize is 0,
            // the gap 1536 selects 8192/6 = 1365, and the cap then reduces it to 1000.
            int newSize = ramSize/4;
            // Only a previous size of at most 200 MB is added on top of the RAM-derived share;
            // larger ones contribute 0.
            int oldSize = previousJVMSizeInMB > 200 ? 0 : previousJVMSizeInMB;
            memValue = newSize - previousJVMSizeInMB < 500 ? (newSize + oldSize) : ((ramSize/6) + oldSize);
            if(memValue > MEMORY_LIMIT_IN_MB ) {
                memValue = MEMORY_LIMIT_IN_MB;
            }
        }

        newJVMSizeInMB = memValue;
        // The DB flag, mail and restart all depend on this returning true, which it always does
        // while disableScriptFileEditing is set.
        if(setNewHeapSizeInStartUpFile(memValue)) {
            try {
                DBUtil.insertIntoGlobalConfig("jvm_size_reconfigured","true");
                // A null or blank cached address triggers a reload before the non-empty check
                // below decides whether to mail.
                if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1) {
                    Constants.initAdminEmailID();
                }
                if(Constants.ADMIN_EMAIL_ADDRESS != null && !(Constants.ADMIN_EMAIL_ADDRESS.equals(""))) {
                    String host = InetAddress.getLocalHost().getHostName();
                    // The link in the mail uses the SSL port system property when SSL is enabled,
                    // otherwise the web server port property.
                    String port = EnterpriseUtil.isSslEnabled ? System.getProperty("ssl.port") : System.getProperty("webserver.port");

                    String fromAddress = Constants.ADMIN_EMAIL_ADDRESS;
                    // The mail is sent from the admin address to the same address.
                    String toAddress = fromAddress;
                    String subject = FormatUtil.getString("product.name") + " " + FormatUtil.getString("Error");
                    String message = getHTMLMailTemplate();
                    message = FormatUtil.findReplace(message, "~title~", FormatUtil.getString("am.webclient.managermail.heading.text") );
                    message = FormatUtil.findReplace(message, "~message~", FormatUtil.getString("am.webclient.oomErrorOccured.linkMessage", new String[]{"http://"+host+":"+port}) );

                    Properties prop = new Properties();
                    prop.setProperty("fromAddress", fromAddress);
                    prop.setProperty("toAddress", toAddress);
                    prop.setProperty("subject", subject);
                    prop.setProperty("message", message);
                    // The same HTML string is passed as both the plain and HTML bodies.
                    prop.setProperty("htmlMessage", message);
                    prop.setProperty("successMsg", "SUCCESS");

                    MailToSendUtil.sendEmailMessage(prop);
                }
            } catch(Exception e) {
                // A failure in the DB insert or the mail is only logged; the restart below still
                // runs.
                AMLog.fatal("Error while setting jvm_size_reconfigured status in AM_GLOBALCONFIG and sending mail to the admin email address"+e.getMessage());
            }
            executeRestartScript();
        }
    }//END: restartAppManagerServer()

    /**
     * Returns a fixed one-column HTML table whose ~title~ and ~message~ tokens
     * restartAppManagerServer replaces via FormatUtil.findReplace.
     */
    public  String getHTMLMailTemplate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        buffer.append("<body bgcolor=\"#ffffff\" text=\"#000000\" link=\"#0000ff\" vlink=\"#0000ff\" alink=\"#0000ff\">");
        buffer.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" width=\"100%\">");
        buffer.append("<tr>");
        buffer.append("<td width=\"698\" bgcolor=\"#AAAAAA\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#FFFFFF\"><b>~title~</b></font></td>");
        buffer.append("</tr>");
        buffer.append("<tr>");
        buffer.append("<td width=\"698\" bgcolor=\"#F9F9F5\"><font face=\"verdana, helvetica, arial\" size=\"2\" >~message~</font></td>");
        buffer.append("</tr>");
        buffer.append("</table>");
        buffer.append("</body>");
        buffer.append("</html>");
        return buffer.toString();
    }


    /**
     * Records the shutdown in the server start-up history (start time, now as end time, type 1 and
     * a fatal-error message) before restarting, so the record is written while the process is
     * still up.
     */
    public void executeRestartScript() {
        long serverStartTime = AMDiagnoseUtil.getServerStartTime();
        long serverEndTime = System.currentTimeMillis();
        int type = 1;
        String message = "AppManager Server shutdowned due to fatal errors.";

        DBUtil.updateServerStartUpInfo(serverStartTime, serverEndTime, type, message);
        restartAM();
    }//END: executeRestartScript()
    
    public void restartAM() {
    	// Prints the current stack to standard error so the log shows which caller triggered the
    	// restart.
    	Thread.dumpStack();
        AMLog.debug("AppManagerStartUpUtil : Restarting the Applications Manager...");
        SWMgmtUtil.restartService();
    }

    /**
     * Rewrites the -Xmx value in the start script and, on Windows, the maxmemory line in
     * wrapper.conf; returns whether the edits succeeded.
     */
    private boolean setNewHeapSizeInStartUpFile(int heapSize) {
        if(disableScriptFileEditing){
           return true; 
        }
        String scriptFileName = null;

        //Changing the JVM Size in the startApplicationsManager script file
        if(isWindows) {
            scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.bat";
        }
        else {
            scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.sh";
        }
        String containsStr = "-Xmx";
        // For heapSize 1000 the inserted token is "-Xmx1000m".
        String replaceStr = "-Xmx"+heapSize+"m";


        boolean memoryChangedSuccessStatus = changeMemoryInFile(scriptFileName,containsStr,replaceStr,false);

        if(memoryChangedSuccessStatus) {
            AMLog.debug("JVM Size configured sucessfully in the startApplicationsManager script file.");
        }
        else {
            AMLog.debug("JVM Size configured failed in the startApplicationsManager script file.");
        }

        //Change the JVM size in the Wrapper.conf file only if its a windows server.
        if(isWindows) {
            String containStr1 = "wrapper.java.maxmemory";
            // Whole-line replacement: every line containing the key becomes
            // "wrapper.java.maxmemory = N".
            String replaceStr1 = "wrapper.java.maxmemory = "+heapSize;
            String wrapperFileName = NmsUtil.AIM_ROOT +File.separator+"conf"+File.separator+"wrapper.conf";
            if(memoryChangedSuccessStatus) {
                memoryChangedSuccessStatus = changeMemoryInFile(wrapperFileName, containStr1, replaceStr1, true);
            }
        }
        return memoryChangedSuccessStatus;
    }//END: setNewHeapSizeInStartUpFile()

    /**
     * Copies the file into conf/backup under AIM_ROOT, then rewrites every line that contains
     * containsStr and writes the whole file back. The rewrite is skipped, and false returned,
     * unless the backup copy succeeded.
     */
    private boolean changeMemoryInFile(String fileName, String containsStr, String replaceStr,boolean isWrapperFile) {
        boolean toRet  =false;
        File processFile = new File(fileName);
        FileReader inputFileReader = null;
        boolean backUp= false;
        String backUpDirStr = NmsUtil.AIM_ROOT +File.separator+"conf"+File.separator+"backup";
        File backUpDir  = new File(backUpDirStr);
        if(!backUpDir.exists()) {
            // mkdir creates only the last directory level, so AIM_ROOT/conf has to exist already.
            backUpDir.mkdir();
        }
        String backUpFileName  = fileName.substring(fileName.lastIndexOf(File.separator)+1, fileName.length());
        // From here backUpDirStr holds the full path of the backup copy, not the directory.
        backUpDirStr  = backUpDirStr+File.separator+backUpFileName;
        if(FileUtil.checkValidFile(backUpDir) && FileUtil.checkValidFile(processFile)){
            if(FileUtil.doFileCopy(fileName, backUpDirStr)){
                backUp= true;
            }
        }
        // Without a successful backup the file is left alone and false is returned.
        if(backUp && FileUtil.checkValidFile(processFile)) {
            try {
                inputFileReader = new FileReader(processFile);
                BufferedReader reader = new BufferedReader(inputFileReader);
                String inLine = "";
                StringBuffer wholeLines = new StringBuffer();
                while ((inLine = reader.readLine()) != null) {
                    if (inLine.contains(containsStr)) {
                        if(isWrapperFile) {
                            inLine = replaceStr;
                        }
                        else {
                            // For "java -Xms256m -Xmx512m -cp x", the search for "m" starts at the
                            // 'x' of -Xmx, finds the "m" after 512, and the line becomes "java
                            // -Xms256m -Xmx1000m -cp x".
                            int totalLen  = inLine.length();
                            int startIndex = inLine.indexOf("-Xmx");
                            int endIndex = inLine.indexOf("m", startIndex + 3);
                            inLine = inLine.substring(0, startIndex) + replaceStr +inLine.substring(endIndex+1, totalLen);
                        }
                    }
                    // Lines are rejoined with "\n" whatever their original line ending was, and a
                    // final newline is always added.
                    wholeLines.append(inLine + "\n");
                }
                reader.close();
                // The writer truncates the original only after the whole file has been read into
                // memory.
                FileWriter outFileWriter = new FileWriter(processFile);
                outFileWriter.write(wholeLines.toString());
                outFileWriter.close();
                toRet = true;
            } catch(Exception e) {
                e.printStackTrace();
                // On any read or write failure it attempts to copy a backup back next to the
                // original and logs only if FileUtil reports the copy succeeded; the method still
                // returns false.
                String source  = backUpDirStr+File.separator+processFile.getName();
                String dest = processFile.getParent();
                if(FileUtil.doFileCopy(source, dest)){
                    AMLog.debug("Sucessfully Restored");
                }
            } finally {
                try {
                    if(inputFileReader != null) {
                        inputFileReader.close();
                    }
                } catch(Exception e) {
                }
            }

        }

        return toRet;
    }

    /**
     * Returns the RAM size collected by the localhost monitor, or reads it from the system when none was collected.
     * @return RAM size in MB, 0 if it could not be determined
     */
    public int getSystemRamSizeInMB() {
        // A nonzero value already collected in the database wins; the OS command runs only when
        // that lookup gives 0.
        int sizeInMB = getSystemRamSizeFromCollectedValue();
        String commandPath = null;
        List<String> scriptArgs=new ArrayList<String>();
        if(sizeInMB != 0) {
            return sizeInMB;
        }
        try {
            if(isWindows) {
                commandPath = "cscript.exe";
                // The AIM_ROOT part is wrapped in quotes so a path with spaces stays one argument
                // to cscript.
                String scriptfile = "\"" +NmsUtil.AIM_ROOT + "\""+File.separator+"conf"+ File.separator + "application" + File.separator+"scripts" +
                        File.separator + "conf-mem-info.vbs";
                scriptArgs.add(scriptfile);
                scriptArgs.add("localhost");
            }
            else {
                commandPath = "/bin/sh";
                scriptArgs.add("-c");
                // Sent to /bin/sh -c as a single command string, so sh runs grep on the file.
                scriptArgs.add("grep -E MemTotal /proc/meminfo");
            }

            // ProcessBuilderUtil is given 300 as its last argument.
            ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, scriptArgs,null, 300);

            if(isWindows){
                pbu.setAddWindowsPath(true);
            }

            StringBuilder sb = new StringBuilder();

            if (pbu.runProcess()) {
                if (pbu.getOutputBuff() != null) {
                    Scanner sc = new Scanner(pbu.getOutputBuff().toString());
                    String s = "";
                    // Output lines are concatenated without separators before parsing.
                    while (sc.hasNextLine())
                    {
                        s = sc.nextLine();
                        sb.append(s);
                    }
                    sc.close();
                }
            }

            String value = sb.toString().trim();
            int endIndex = -1;
            int startIndex = 0;


            if(isWindows){
                endIndex = value.indexOf("KB")+2;
                // Takes the text from 18 characters past the start of the CONF_MEM_TOTPHYS: marker
                // up to and including "KB"; the lowercase " kb" is stripped below.
                startIndex = value.indexOf("CONF_MEM_TOTPHYS:")+18;
                value = value.substring(startIndex,endIndex).trim().toLowerCase();
            }else {
                // A /proc/meminfo line "MemTotal:  16318412 kB" becomes "16318412 kb", then
                // "16318412", which divided by 1024 gives 15935 MB.
                value = value.substring(value.indexOf(":") + 1).trim().toLowerCase();
            }

            int idx;
            value = (idx = value.indexOf(" kb")) != -1 ? value.substring(0, idx) : value;
            sizeInMB = Integer.parseInt(value) / 1024;
        } catch (Exception e) {
            // Missing or unparsable output (for example an absent marker making substring fail)
            // yields 0 instead of an exception.
            sizeInMB = 0;
        }
        return sizeInMB;
    }

    /**
     * This returns the space available for a specific directory
     * @param path
     * @return boolean value, true for enough space, false for lack of space
     */
    public static boolean checkspaceforlinux(String path) throws Exception {
        StartUtil.printStr("Checking whether the minimal space is available");
        long bytesFree = -1;

        // The path is appended after a leading "/", so callers pass it without one.
        Process p = Runtime.getRuntime().exec("df /" + path);
        InputStream reader = new BufferedInputStream(p.getInputStream());
        StringBuffer buffer = new StringBuffer();
        for (;;)
        {
            int c = reader.read();
            if (c == -1)
                break;
            buffer.append((char)c);
        }

        String outputText = buffer.toString();

        reader.close();

        StringTokenizer	tokenizer = new StringTokenizer(outputText, "\n");
        // An empty df output makes this first nextToken throw NoSuchElementException to the
        // caller.
        tokenizer.nextToken(); // skip header line

        if (tokenizer.hasMoreTokens())
        {
            // line 2 has size, used, avail, etc
            String line2 = tokenizer.nextToken();

            // The output might be wrapped to a 3rd line, check
            if (tokenizer.hasMoreTokens()) {
                // A long device name can push the figures onto a third line; it is joined directly
                // to the second before tokenising.
                line2 += tokenizer.nextToken();
            }

            StringTokenizer	tokenizer2 = new StringTokenizer(line2, " ");
            if (tokenizer2.countTokens() >= 4)
            {
                tokenizer2.nextToken(); // skip device
                // The second column is stored as the total disk space; the fourth, read below, is
                // the available amount.
                setTotalDiskSpace(Long.parseLong(tokenizer2.nextToken()));
                tokenizer2.nextToken();; // skip used
                bytesFree = Long.parseLong(tokenizer2.nextToken());
                // The available figure divided by 1024 must exceed 200 for the check to pass;
                // 204800 gives 200 and fails, 205824 gives 201 and passes.
                if (bytesFree/1024 > 200 ) {
                	StartUtil.printStr("The space is available");
                	StartUtil.printStr("The disk has :" + bytesFree/1024 + " MB");
                	return true;
                } else {
                	StartUtil.printStr("The disk has only " + bytesFree/1024 + " MB");
                    return false;
                }
            }
            else
            {
                // With fewer than four columns bytesFree is still -1, so -1/1024 is 0 and the
                // check reports too little space.
                if (bytesFree/1024 > 200 ) {
                	StartUtil.printStr("The space is available");
                    return true;
                } else {
                	StartUtil.printStr("The disk has only:" + bytesFree/1024 + " MB");
                    return false;
                }
            }
        }
        else {
            throw new Exception("Can not read the free space of "+path+" path");
        }
    }

    public static void setTotalDiskSpace(long space) {
        totalDiskSpace  = space;
    }

    public static long getTotalDiskSpace() {
        return totalDiskSpace;
    }

    /* Checks for about file exists or not and copies from backup if there is no(or) invalid file  */
    public static void checkAboutPropsFile(String key, String nmshome) {
        // Validates conf/About.properties (one level above nmshome) against the key: a valid file
        // is copied to backup/configfiles under nmshome, an invalid one is restored from that copy
        // when the copy is valid. When both are invalid the failure is recorded for the startup
        // page and the JVM exits with status 0.
        String ROOTDIR = nmshome;
        String BACKUP_DIR = ROOTDIR + File.separator + "backup" + File.separator + "configfiles" + File.separator;
        File file = new File(ROOTDIR + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties");
        File bkpFile = new File(BACKUP_DIR + "About.properties");
        try {
            if (!validateAboutProps(file, key)) {
                if (validateAboutProps(bkpFile, key)) {
                    FileUtils.copyFile(bkpFile, file);
                    StartUtil.printStr("AppManagerStartUpUtil -> Copied from backup done for " + file.getName());
                } else {
                    String message = "AppManagerStartUpUtil :  File " + file.getName() + " is not valid, Please check the file located in " + file.getCanonicalPath() ;
                    AMErrorPage.writeStartupAction("AppManagerStartUpUtil :  File " + file.getName() + " is not valid");
                    AMErrorPage.updateAPMStartupDetailsFile(message);
                    StartUtil.printStr(message);
                    StartUtil.printStr("Exiting Applications Manager...");
                    // Exits with status 0 even though start-up is abandoned.
                    System.exit(0);
                }
            } else {
                FileUtils.copyFile(file, bkpFile);
                StartUtil.printStr("AppManagerStartUpUtil -> backup done for " + file.getName());
            }
        } catch (Exception e) {
            StartUtil.printStr("Exception while Configfile validation => " + file.getName() + ": Message:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /* Checks that the file exists and has a non-empty value for the given key  */
    public static boolean validateAboutProps(File file, String key) {
        // Returns false for a missing file, a null key, or a key that is absent or set to an empty
        // string.
        try {
            Properties props = new Properties();
            if (!file.exists()) {
                return false;
            }
            // The file is loaded before the key is checked, so an unreadable file also yields
            // false through the catch.
            props.load(new FileReader(file));
            if (key == null) {
                return false;
            }
            return props.getProperty(key) != null && !props.getProperty(key).equals("");
        } catch (Exception e) {
            StartUtil.printStr("Exception in AppManagerStartUpUtil : Message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public int getSystemRamSizeFromCollectedValue() {
        int toRet = 0;
        // Joins the localhost monitor's resource id (stored as text in the global config, hence
        // the varchar cast) to its host config rows and takes the value of one fixed attribute.
        String query = "SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO,AM_GLOBALCONFIG "
            + "WHERE AM_GLOBALCONFIG.VALUE="+DBQueryUtil.castasVarchar("AM_HOST_CONFIG_INFO.RESOURCEID")
            + "  AND AM_GLOBALCONFIG.NAME='am.diagnostics.localhost' AND ATTRIBUTEID='10061'";
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            if(rs.next()) {
                // Only the first row is read; no row or a SQL error leaves the result 0, which
                // getSystemRamSizeInMB treats as "not collected".
                toRet = rs.getInt(1);
            }
        } catch (SQLException e) {
            AMLog.fatal("Exception occured while getting the RAM size from the localhost monitor.\n Error Message:"+e.getMessage());
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch ( Exception e ) {
                }
            }
        }
        return toRet;
    }

    /**
     * Stand-alone harness: fills a Hashtable with ten million entries on a worker thread while the
     * main thread waits in one-second joins.
     */
    public static void main(String[] args) throws Exception {
        Thread t = new Thread(new Runnable() {
                public void run() {
                    Hashtable t = new Hashtable();
                    for(int i = 0 ; i < 10000000 ; i++) {
                        t.put(""+i,""+i);
                    }
                }
            });

        t.start();
        long patience = 3600*1000; // one hour

        long startTime = System.currentTimeMillis();
        while(t.isAlive()) {
            t.join(1000);

            // After an hour the worker is interrupted and the main thread then joins with no
            // timeout.
            if(System.currentTimeMillis()-startTime > patience && t.isAlive()) { // Check for timeout
                t.interrupt();
                t.join();
            }
        }

    }

    /**
     * Starts a background thread that writes up to three thread dumps while start-up runs long. It
     * wakes every 30 seconds and writes a dump each time 300 seconds have built up, so dumps
     * appear at about 5, 10 and 15 minutes. It stops after the third dump or once the system
     * property isProductStartedSuccessfully is "true".
     */
    public static void checkAndGenerateThreadDump() {
        new Thread(() -> {
            try {
                int intervalInSec = 5 * 60;
                int maxDumps = 3;
                int dumpCount = 0;
                int sleepSec = 0;

                while (true) {
                    Thread.sleep(30000);
                    sleepSec += 30;

                    if (sleepSec >= intervalInSec) {
                        dumpCount++;
                        AMLog.debug("AppManagerStartupUtil :: checkAndGenerateThreadDump() :: Startup taking long. Generating Thread Dump #" + dumpCount);
                        ThreadDumpBean dump = new ThreadDumpBean();
                        dump.printStackTrace("ThreadDump_Startup_Delay_" + dumpCount + "_");
                        // Resetting the counter restarts the five-minute interval for the next
                        // dump.
                        sleepSec = 0;
                    }

                    if (dumpCount >= maxDumps) {
                        AMLog.debug("AppManagerStartupUtil :: checkAndGenerateThreadDump() :: Maximum Thread Dumps generated. Stopping further dumps.");
                        break;
                    }

                    // Boolean.getBoolean reads a JVM system property, so start-up code has to set
                    // it for this loop to end early.
                    if (Boolean.getBoolean("isProductStartedSuccessfully")) {
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

	/**
	 * Runs a netstat pipeline filtered on the port and returns {first output line, exit code,
	 * exception text}; the first two stay empty when runProcess returns false.
	 */
	public static String[] getProcessDetails(String portName, int portNumber, String appHost, boolean isWindows) {
		List<String> scriptArgs = new ArrayList<String>();
		String[] command = null;
		String cmdPath = null;
		if (isWindows) {
			cmdPath = "cmd.exe";
			scriptArgs.add("/C");
			command = new String[] {"netstat -ano | findstr :"+portNumber };
			// The trap listener port is matched as UDP; every other port is matched as TCP, and on
			// Windows only lines in LISTEN state are kept.
			if( portName.equals("am.traplistener.port")) {
				command[0] +=  " | findstr /I UDP"; 
			}else {
				command[0] +=  " | findstr /I TCP | findstr /I LISTEN";
			}
		} else {
			cmdPath = "/bin/sh";
			scriptArgs.add("-c");
			// grep -w keeps only lines where the port number is a whole word; "grep -v -" drops
			// lines that contain a hyphen, and unix socket lines are dropped too.
			command = new String[] {"netstat -anp | grep -v - | grep -v unix | grep -w "+portNumber};
			if(portName.equals("am.traplistener.port")) {
				command[0] += " | grep -i "+"udp";
			}else {
				command[0] += " | grep -i "+"tcp";
			}
		}
		StringBuilder sb = new StringBuilder();
		// The array has one element, so this loop just copies the pipeline into a single string
		// passed after /C or -c.
		for (String string : command) {
			sb.append(string);
		}

		String str = sb.toString();

		scriptArgs.add(str);
		String[] result = { "", "", "" };
		StartUtil.printStr("Command going to execute : "+scriptArgs);
		ProcessBuilderUtil pbu = new ProcessBuilderUtil(cmdPath, scriptArgs, null, 300);
		pbu.setHost(appHost);
		if (isWindows) {
			pbu.setAddWindowsPath(true);
		}

		try {
			if (pbu.runProcess()) {
				result[0] = pbu.getOutputBuff().toString();
				StartUtil.printStr("Complete command output : "+result[0]);
				if (result[0] != null) {
					// split on \R with limit 2 keeps only the first line, whatever the line
					// ending.
					result[0] = result[0].split("\\R", 2)[0];
					StartUtil.printStr("Required command output : "+result[0]);	
				}
				result[1] = String.valueOf(pbu.getExitValue());

			}
		} catch (Exception e) {
			result[2] += "StartProcess exception:" + e.getMessage();
			e.printStackTrace();
		}
		scriptArgs.clear();
		return result;
	}
    /**
     * Looks up the executable of a PID and returns the same three-slot array as getProcessDetails.
     */
    public static String[] getExecutablePath(String pid, String appHost, boolean isWindows) {
        List<String> scriptArgs=new ArrayList<String>();
        String cmdPath = null;
        String cmd = null;
        String path[] = {"","",""};

        if (isWindows) {
            cmdPath = "cmd.exe";
            scriptArgs.add("/C");
            // findstr /V drops the ExecutablePath header line so the first output line is the
            // path.
            cmd = "wmic process where \"ProcessID="+pid+"\" get ExecutablePath | findstr /V ExecutablePath";
        } else {
            cmdPath = "/bin/sh";
            scriptArgs.add("-c");
            // On Linux the first line is the ls listing of the /proc exe link, not a bare path.
            cmd = "ls -al /proc/"+pid+"/exe";
        }

        scriptArgs.add(cmd);
        StartUtil.printStr("Command going to execute : "+scriptArgs);
        ProcessBuilderUtil pbu1 = new ProcessBuilderUtil(cmdPath, scriptArgs, null, 300);
        pbu1.setHost(appHost);
        if(isWindows) {
            pbu1.setAddWindowsPath(true);
        }
        try {
            if (pbu1.runProcess()) {
            	path[0] = pbu1.getOutputBuff().toString();
            	StartUtil.printStr("Complete command output : "+path[0]);
            	if (path[0] != null) {
            		path[0] = path[0].split("\\R", 2)[0];
            		StartUtil.printStr("Required command output : "+path[0]);
                }              
                path[1] = String.valueOf(pbu1.getExitValue());               
            }
        } catch (Exception e) {
        	path[2] += "StartProcess exception:"+e.getMessage();
            e.printStackTrace();
        }
        scriptArgs.clear();
        return path;
    }
    /**
     * Returns {process name, exit code, exception text} for a PID; the name is the first
     * space-separated token of the trimmed output.
     */
    public static String[] getProcessName(String pid, String appHost, boolean isWindows) {
    	List<String> scriptArgs=new ArrayList<String>();
    	String cmdPath=null;
    	String[] output = {"","",""};
    	
    	String pNameCmd = "";
    	 if (isWindows) {
             cmdPath = "cmd.exe";
             scriptArgs.add("/C");
             pNameCmd = "tasklist /svc /NH /FI \"PID eq "+pid+"\"";
         } else {
             cmdPath = "/bin/sh";
             scriptArgs.add("-c");
             // awk keeps the fourth ps column and grep removes its header line.
             pNameCmd = "ps -p "+pid+" | awk '{print $4}' | grep -v CMD";
         }
         
         scriptArgs.add(pNameCmd);
         StartUtil.printStr("Command going to execute : "+scriptArgs);
         ProcessBuilderUtil pbu2 = new ProcessBuilderUtil(cmdPath, scriptArgs, null, 300);
         pbu2.setHost(appHost);
         if(isWindows) {
             pbu2.setAddWindowsPath(true);
         }
         try {
             if (pbu2.runProcess()) {
            	 
                  output[0] = pbu2.getOutputBuff().toString();
            	 StartUtil.printStr("Complete command output : "+output[0]);
                  if (output[0] != null) {
                	  // On Windows this takes the image name, the first column of the headerless
                	  // tasklist row.
                	  output[0] = output[0].trim().split(" ",2)[0];
                	  StartUtil.printStr("Required command output : "+output[0]);
                  }
                  output[1] = String.valueOf(pbu2.getExitValue());                   
             }
         } catch (Exception e) {
        	 output[2] += "StartProcess exception:"+e.getMessage();
             e.printStackTrace();
         }
         scriptArgs.clear();         
     return output;      
    }
    
    /**
     * Force-kills a PID and returns the same three-slot array; unlike the other helpers it checks
     * for a null output buffer before reading it.
     */
    public static String[] killProcessID(String pID, String appHost, boolean isWindows) {
    	List<String> scriptArgs=new ArrayList<String>();    	
    	String cmdPath = null;
    	String[] result = { "", "", "" };
    	String killCmd = null;
    	if (isWindows) {
            cmdPath = "cmd.exe";
            scriptArgs.add("/C");
            killCmd = "taskkill /pid "+pID+" /f";
        } else {
            cmdPath = "/bin/sh";
            scriptArgs.add("-c");
            // kill -9 and taskkill /f both terminate the process without letting it shut down
            // cleanly.
            killCmd = "kill -9 "+pID;
        }
    	scriptArgs.add(killCmd);
    	StartUtil.printStr("Command going to execute : "+scriptArgs);
    	ProcessBuilderUtil pbu1 = new ProcessBuilderUtil(cmdPath, scriptArgs, null, 300);
    	pbu1.setHost(appHost);
    	if(isWindows) {
    		pbu1.setAddWindowsPath(true);
    	}
    	try {
    		if(pbu1.runProcess()) {
    			if(pbu1.getOutputBuff() != null) {
    				result[0] = pbu1.getOutputBuff().toString();
    				StartUtil.printStr("Complete command output : "+result[0]);
    				result[0] = result[0].split("\\R", 2)[0];
    				StartUtil.printStr("Required command output : "+result[0]);
    			}
    			result[1] = String.valueOf(pbu1.getExitValue());
    		}
    	}catch(Exception e) {
    		result[2] += "StartProcess exception:"+e.getMessage();
    		e.printStackTrace();
    	}
    	scriptArgs.clear();
    	return result;
    }
    
    /**
     * Returns the value of the first line whose trimmed text starts with "url", or null when no
     * such line exists or reading fails.
     */
    public static String getUrlFromDbParams(String filePath) {
    	String url = null;
    	BufferedReader paramreader = null;
    	String line = null;
    	try{
    		File paramFile = new File(filePath);
    		paramreader = new BufferedReader(new FileReader(paramFile));
    		while((line=paramreader.readLine())!=null) {
    			if(line.trim().startsWith("url")) {
    				// For "url = jdbc:x" the split leaves "jdbc:x" at index 1; a line starting
    				// with "url" but lacking "=" has no index 1, and the resulting exception is
    				// caught so null is returned.
    				url = line.trim().split("url\\s*=\\s*")[1];
    				break;
    			}
    		}
    	}catch(Exception e) {
    		StartUtil.printErrStr("StartServer :: getUrlFromDbParams() :: Exception : "+ e.getMessage());
            e.printStackTrace();
    	}finally {
    		try {
    			if(paramreader != null){
                    paramreader.close();
                }
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return url; 
    }
}
