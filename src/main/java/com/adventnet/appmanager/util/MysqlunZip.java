/*
 * Extracts backup zip archives named on the command line into the installation folder one level
 * above the working directory, then runs a database restore script on the backup entries it finds.
 * Each archive is read twice. The first pass writes the entries to disk under entry-count and size
 * limits, and any limit breach or read failure skips the second pass for that archive. The second
 * pass scans the entries again and launches the restore script through sh or cmd.exe. The static
 * isPluginBackup flag is set per archive and read by NeedToRestoreConfig and by the final
 * postgres_ext.conf copy.
 */
package com.adventnet.appmanager.util;

import com.adventnet.utilities.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MysqlunZip {
    /**
     * Reset for every zip argument, so after the loop it holds the value from the last zip
     * processed.
     */
    public static boolean isPluginBackup = false;
    public static Logger logger = Logger.getLogger(MysqlunZip.class.getName());
   
    public static void main (String args[]) {
        try {
            logger.log(Level.INFO, "Before Restoring DB :: Started to unzip the backup file...");
            ZipInputStream inzip;
            BufferedOutputStream outzip = null;
            String AM_HOME = "..";
            AM_HOME = new File(AM_HOME).getCanonicalPath()+File.separator;
            byte[] buf = new byte[1024];
            String restoreScriptName = "RestorePGSQLDB";
            // Only the second argument selects the MySQL script; any other value keeps the
            // PostgreSQL one. That argument is skipped by the loop below because it does not end
            // in "zip".
            if(args.length > 1 && args[1].equalsIgnoreCase("MySql")){
                restoreScriptName = "RestoreMysqlDB";
            }
            for(String zipLocation : args){
                if (zipLocation.endsWith("zip")){
                    isPluginBackup = zipLocation.toLowerCase().contains("plugin")?true:false;
                    boolean isLinux = System.getProperty("os.name").toLowerCase().startsWith("linux");
                    File zipFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER,zipLocation,true);
                    // Zip bomb protection
                    long MAX_TOTAL_UNCOMPRESSED_SIZE = Math.max(0, new File(AM_HOME).getUsableSpace() - 1024L * 1024L * 1024L); // 1GB buffer
                    // The per-entry limit equals the total limit: usable space minus 1 GB, clamped
                    // at zero. For example, 5 GB free gives 4 GB, while under 1 GB free gives 0,
                    // so the first byte read already exceeds it.
                    long MAX_ENTRY_UNCOMPRESSED_SIZE = Math.max(0, new File(AM_HOME).getUsableSpace() - 1024L * 1024L * 1024L); // 1GB buffer
                    // Nested .zip entries are skipped before the counter is incremented, so they
                    // never count toward this cap.
                    int MAX_ENTRY_COUNT = 10_000;
                    int entryCount = 0;
                    long totalBytesWritten = 0;
                    
                    //first pass - to see if there is zip bomb and for zip bomb for each entry
                    boolean zipBombDetected = false;
                    
                    inzip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                    
                    
                    ZipEntry zipEntry;
                    String fileName;
                    while ((zipEntry = inzip.getNextEntry()) != null) {
                        if (zipEntry.getName().endsWith(".zip")){
                             logger.log(Level.WARNING, "Skipping nested zip file: " + zipEntry.getName());
                             continue;
                        }
                        
                        if (++entryCount > MAX_ENTRY_COUNT) {
                            logger.log(Level.WARNING, "Zip entry count exceeded limit: "+MAX_ENTRY_COUNT);
                            zipBombDetected = true;
                            break;
                        }
                        
                        // AM_HOME already ends with a separator, and the result is resolved
                        // through getSecureFile against the APM home folder before use.
                        fileName = AM_HOME+"/"+zipEntry.getName();
                        File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, fileName,true);
                        
                        // Only the last path component is checked, so an excluded name is skipped
                        // in any directory, directory entries included.
                        if(!NeedToRestoreConfig(file.getName())) continue; //check if config to be restored
                        
                        if (zipEntry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        // An existing file is not recreated here; the FileOutputStream below
                        // truncates and overwrites it.
                        if (!file.exists()){
                            File parentDir = file.getParentFile(); 
                            if (!parentDir.exists()) {
                                parentDir.mkdirs();
                            }
                            file.createNewFile();
                        }
                        outzip = new BufferedOutputStream(new FileOutputStream(file));
                        long entryBytesWritten = 0;
                        try{
                            int len;
                            while ((len = inzip.read(buf)) != -1) {
                                entryBytesWritten += len;
                                totalBytesWritten += len;
                                // The check runs before the write, so the 1024-byte chunk that
                                // crosses a limit is not written, but earlier chunks of that entry
                                // stay on disk.
                                if (entryBytesWritten > MAX_ENTRY_UNCOMPRESSED_SIZE || totalBytesWritten > MAX_TOTAL_UNCOMPRESSED_SIZE) {
                                    logger.log(Level.WARNING, "Zip bomb detected: size limit exceeded for entry: " + zipEntry.getName());
                                    zipBombDetected = true;
                                    break;
                                }
                                outzip.write(buf, 0, len);
                            }
                        }catch(Exception e){
                            // A read failure leaves the entry incomplete, so this zip does not reach the restore pass
                            logger.log(Level.WARNING, "Failed to extract entry: " + zipEntry.getName(), e);
                            zipBombDetected = true;
                        }
                        // Runs after a size break or a read error too, so the partial file is
                        // closed before the loop stops.
                        outzip.flush();
                        outzip.close();
                        
                        if (zipBombDetected) {
                            break;
                        }

                    }
                    inzip.close();
                    //stop the second pass if zip bomb detected
                    if(zipBombDetected){
                        // Moves on to the next command-line argument without running any restore
                        // for this archive.
                        continue;
                    }
                    
                    //second pass - for restore data triggering
                    entryCount = 0;
                    // The second pass only reads the declared sizes; getSize returns -1 when the
                    // size is unknown, and such entries add nothing to the total.
                    totalBytesWritten = 0;
                    inzip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                    boolean restoretriggered = false;
                    
                    String[] commandPath;
                    String os = System.getProperty("os.name");
                    // Chooses the interpreter from os.name containing "windows", while the script
                    // arguments below are chosen from isLinux, which needs os.name to start with
                    // "linux".
                    if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                        commandPath = new String[]{System.getenv("SystemRoot")+File.separator+"System32"+File.separator+"cmd.exe"};
                    } else {    
                        commandPath = new String[]{"/usr/bin/sh"};
                    }
                    while ((zipEntry = inzip.getNextEntry()) != null){
                        if (zipEntry.getName().endsWith(".zip")){
                             logger.log(Level.WARNING, "Skipping nested zip file: " + zipEntry.getName());
                             continue;
                        }
                        
                        if (++entryCount > MAX_ENTRY_COUNT) {
                            logger.log(Level.WARNING, "Zip entry count exceeded limit in second pass: "+MAX_ENTRY_COUNT);
                            break;
                        }
                        
                        long entrySize = zipEntry.getSize();
                        if (entrySize != -1) {
                            totalBytesWritten += entrySize;
                            if (entrySize > MAX_ENTRY_UNCOMPRESSED_SIZE || totalBytesWritten > MAX_TOTAL_UNCOMPRESSED_SIZE){
                                logger.log(Level.WARNING, "Zip bomb detected: size limit exceeded in second pass for entry: " + zipEntry.getName());
                                break;
                            }
                        }
                    
                        // Check if it's a backup file
                        String entry = " "+zipEntry;
                        // ZipEntry.toString gives the entry name, so this matches names ending in
                        // "sql" or containing "AM_back_up_"; the leading space shifts every index
                        // in entry by one.
                        if (entry.endsWith("sql") || entry.indexOf("AM_back_up_") != -1) {
                            if (!restoretriggered) {
                                // On non-Linux systems the entry name is passed on the cmd.exe
                                // command line, so names containing cmd metacharacters are skipped
                                // without launching anything.
                                if (!isLinux && hasCmdMetaChars(zipEntry.getName())) {
                                    logger.log(Level.WARNING, "Skipping backup entry with unsupported characters in its name: " + zipEntry.getName());
                                    continue;
                                }
                                try {
                                    ProcessBuilder pb = new ProcessBuilder(commandPath);

                                    //get the entry_name from the zip entry
                                    entry = " "+zipEntry;
                                    String tempEntry = AM_HOME+zipEntry;
                                    // Drops the leading space plus the first 15 characters of the
                                    // name; for example, "AM_back_up_1234567/" gives "567/", and
                                    // names of 15 characters or fewer give "".
                                    String argument = entry.length() > 16 ? entry.substring(16) : "";

                                    if (entry.indexOf("AM_back_up_") != -1 && !entry.endsWith("sql")) {
                                        // A non-sql backup entry loses its last two characters
                                        // from both the argument and the path. Only this branch
                                        // sets restoretriggered, so each earlier sql entry
                                        // launches the script, and later matches do not.
                                        argument = argument.substring(0, Math.max(0, argument.length()-2));
                                        restoretriggered = true;
                                        tempEntry = tempEntry.substring(0, tempEntry.length()-2);
                                    }
                                    List<String> arg = new ArrayList<String>();
                                    // Linux runs "sh <script>.sh <path> restore". Other systems
                                    // run "cmd.exe /C <script>.bat "<path>" restored <argument>",
                                    // with the path converted to backslashes and quoted.
                                    if (isLinux) {
                                        arg.add(restoreScriptName+".sh");
                                        arg.add(tempEntry);
                                        arg.add("restore");
                                    } else {
                                        tempEntry = tempEntry.replace("/", "\\");
                                        arg.add("/C");
                                        arg.add(restoreScriptName+".bat");
                                        arg.add("\"" + tempEntry + "\"");
                                        arg.add("restored");
                                        arg.add(argument);
                                    }
                                    logger.log(Level.INFO, "Database will be restored from backup file.." + tempEntry);
                                    logger.log(Level.INFO, "Command will be: " + arg);
                                    pb.command().addAll(arg); //add the filepath and database name as arg
                                    Process proc = pb.start();

                                    // The process output is read only after this fixed 10-second
                                    // wait; an interrupt is printed and reading continues.
                                    try {
                                        // Wait 10 seconds before reading the process output
                                        Thread.sleep(10000);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }

                                    //Used below codes to verify that restore is completed by reading the process-output
                                    InputStream err = proc.getInputStream();
                                    InputStreamReader in = new InputStreamReader(err);
                                    BufferedReader br = new BufferedReader(in);
                                    String line = null;
                                    logger.log(Level.INFO, "Restoring DB...");
                                    // Reads stdout until the exact line "Database stopped !",
                                    // quotes included, or until the stream ends; the process is
                                    // not waited on beyond that.
                                    while ((line = br.readLine()) != null) {
                                        String stopDatabase = "\"Database stopped !\"";
                                        logger.log(Level.INFO, line);
                                        if (line.equals(stopDatabase)) {
                                            logger.log(Level.INFO, "Data restored successfully!");
                                            break;
                                        }
                                    }
                                } catch (IOException e) {
                                    logger.log(Level.INFO, "error is"+e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    inzip.close();
                }
            }

            // Lastly copy postgres_ext.conf file if its a plugin backup zip.
            if (isPluginBackup) {
                // The copy runs only when the data folder exists and the destination file is
                // absent, so an existing postgres_ext.conf is never overwritten; a failed copy is
                // only printed.
                File destFolder = new File(AM_HOME+"working" + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb");
                File destFile = new File(destFolder.getAbsolutePath() + File.separator + "postgres_ext.conf");
                File srcFile = new File(AM_HOME+"working" + File.separator + "conf" + File.separator + "PGSQL" + File.separator + "postgres_ext.conf");
                if (destFolder.exists() && !destFile.exists()) {
                    try {
                        FileUtils.copyFile(srcFile, destFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            // Any unhandled failure, such as an unreadable zip, stops the whole run at this point.
            e.printStackTrace();
            logger.log(Level.INFO, "check the path speciied");
        }
    }
    
    /**
     ** Checks whether the given name contains characters that cmd.exe interprets on its command line.
    **/
    private static boolean hasCmdMetaChars(String name) {
        // Example: "a&b.sql" returns true at the '&', while a plain name returns false after
        // scanning every character.
        for (char c : name.toCharArray()) {
            if ("&|<>^%\"\r\n".indexOf(c) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     ** This will check whether to restore a explicitly omitted config or not.
    **/
    private static boolean NeedToRestoreConfig(String name){
        // Non-plugin backups restore every file.
        if(!isPluginBackup) return true;
        // Matching is a case-insensitive substring test on the comma-joined list, so a name such
        // as "server.properties" is also excluded.
        if(isPluginBackup && "AMServer.properties,postgres_ext.conf,database_params.conf".toLowerCase().contains(name.toLowerCase()))  return false;
        return true;
    }
}
