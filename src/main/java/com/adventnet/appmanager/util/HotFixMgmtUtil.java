/*
 * Tracks hotfix packages for each server in the AM_HOTFIXDETAILS table and takes each one through
 * download and extraction. insertHotfixDetails and updateHotfixDetails create or change rows.
 * doHotfixDownloadCheck picks rows whose download is not finished, marks version mismatches
 * INCOMPATIBLE, runs an external download script for the rest and checks the fetched file against
 * the stored checksum. doHotfixUpgradeCheck then takes rows with a completed download, unzips each
 * archive into the parent of the home directory, copies it to appliedHotfixes and restarts the
 * service when at least one package was applied. The DOWNLOADSTATUS and UPGRADESTATUS columns
 * carry state between these steps, so a row must reach download COMPLETED before the upgrade check
 * selects it.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class HotFixMgmtUtil{

    /**
     * Process working directory, read once when the class loads; the download script location and
     * the appliedHotfixes folder used for downloads are both built from it.
     */
    private static final String WORKING_DIR = System.getProperty("user.dir");

    /**
     * To insert hotfix details for each serverID, PKGName in AM_HOTFIXDETAILS table.
     * @param props
     */
    public static void insertHotfixDetails(Properties props){
        // Without a serverId nothing is written; every other key falls back to a fixed default,
        // NONE for the statuses and 0 for the timestamp.
        String serverId = props.getProperty("serverId");
        String hotfixDetailsQry = "";
        if(serverId != null){
            String packageName = props.getProperty("packageName", "NONE");
            String downloadStatus = props.getProperty("downloadStatus", "NONE");
            String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
            String checkSum = props.getProperty("checkSum", "abcdefgh");
            String timeStamp = props.getProperty("timeStamp", "0");
            hotfixDetailsQry = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values (?,?,?,?,?,?)";
            PreparedStatement psQuery = null;
            try{
                AMLog.logUpgradeDebug("AM_HOTFIXDETAILS insert Query == "+hotfixDetailsQry);
                psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                // A serverId or timeStamp that is not numeric throws NumberFormatException, which
                // the catch below prints, so no row is inserted.
                psQuery.setInt(1, Integer.parseInt(serverId));
                psQuery.setString(2, packageName);
                psQuery.setString(3, downloadStatus);
                psQuery.setString(4, upgradeStatus);
                psQuery.setString(5, checkSum);
                psQuery.setLong(6, Long.parseLong(timeStamp));
                psQuery.executeUpdate();
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
    }

    /**
     * Overwrites status, checksum and timestamp of the row matched by serverId and packageName,
     * using the same defaults as insertHotfixDetails; a missing packageName matches only a row
     * literally named NONE, and when no row matches executeUpdate affects zero rows and nothing is
     * created.
     */
    public static void updateHotfixDetails(Properties props){
        String serverId = props.getProperty("serverId");
        String hotfixDetailsQry = "";
        if(serverId != null){
            String packageName = props.getProperty("packageName", "NONE");
            String downloadStatus = props.getProperty("downloadStatus", "NONE");
            String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
            String checkSum = props.getProperty("checkSum", "abcdefgh");
            String timeStamp = props.getProperty("timeStamp", "0");
            hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS=?, UPGRADESTATUS=?, CHECKSUM=?, UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
            PreparedStatement psQuery = null;
            try{
                AMLog.logUpgradeDebug("AM_HOTFIXDETAILS update Query == "+hotfixDetailsQry);
                psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                psQuery.setString(1, downloadStatus);
                psQuery.setString(2, upgradeStatus);
                psQuery.setString(3, checkSum);
                psQuery.setLong(4, Long.parseLong(timeStamp));
                // The WHERE parameters come last, so their indexes follow the four SET values.
                psQuery.setInt(5, Integer.parseInt(serverId));
                psQuery.setString(6, packageName);
                psQuery.executeUpdate();
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
    }

    /**
     * This function is to check each packageName in the AM_HOTFIXDETAILS table if it is correct, if then start download process
     * @param runningVersion
     * @param serverID
     */
    public static void doHotfixDownloadCheck(String runningVersion,String serverID){
        // serverID is parsed to an int before concatenation, so only a number reaches the SQL text
        // and a non-numeric id throws before any query runs; rows already COMPLETED or
        // INCOMPATIBLE are skipped, while FAILED and other states are tried again.
        String hotfixDetailsSelectQuery = "select PACKAGENAME,CHECKSUM from AM_HOTFIXDETAILS"+" where serverID="+
                Integer.parseInt(serverID)+" and DOWNLOADSTATUS NOT IN ('COMPLETED','INCOMPATIBLE')";
        ResultSet rs=null;
        PreparedStatement psQuery = null;
        try{
            AMLog.logUpgradeDebug("doHotfixDownloadCheck");
            rs =AMConnectionPool.executeQueryStmt(hotfixDetailsSelectQuery);
            while(rs.next()){
                String currentPackageName = rs.getString(1);
                String currentChecksum = rs.getString(2);
                // The version is the text before the first underscore, e.g. 12000_HF1.zip gives
                // 12000, compared with runningVersion ignoring case; a name without an underscore
                // makes substring throw.
                String versionNumber = currentPackageName.substring(0,currentPackageName.indexOf("_"));
                if(versionNumber.equalsIgnoreCase(runningVersion)){
                    // Each matching row is handled in turn and synchronously, because
                    // doHotfixDownloadEach waits for the script to exit.
                    doHotfixDownloadEach("STARTED",currentChecksum,currentPackageName,serverID);
                }else{
                    //incompatible version, hence updating status.
                    String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='INCOMPATIBLE' where SERVERID=? and PACKAGENAME=?";
                    try{
                        // psQuery is shared across loop iterations and closed after each update.
                        psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                        psQuery.setInt(1, Integer.parseInt(serverID));
                        psQuery.setString(2, currentPackageName);
                        psQuery.executeUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally{
                         AMConnectionPool.closePreparedStatement(psQuery);
                    }
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * This function is start download process with the hotfix downloadable link from the file server.
     * @param status
     * @param checksum
     * @param packageName
     * @param serverID
     */
    private static void doHotfixDownloadEach(String status,String checksum,String packageName, String serverID){
        // The path names appliedHotfixes, the folder the package is fetched from; the download
        // script saves it under hotfixes, where the checksum is read.
        String ppmname_with_location = WORKING_DIR + File.separator + "appliedHotfixes" + File.separator + packageName;
        // The canonical path of this folder is the prefix the package path must keep before the
        // script is allowed to run.
        File hotFixPPMFileFolder = new File(WORKING_DIR + File.separator + "appliedHotfixes");
        // The only caller in this class passes STARTED, so the whole body runs; any other status
        // does nothing.
        if ("STARTED".equals(status)){
            /**
             * Before starting download, checking if it was already done before.
             */
            String preDownloadStatusQry = "select DOWNLOADSTATUS from AM_HOTFIXDETAILS where SERVERID=? and PACKAGENAME=?";
            LinkedList<Map<String, String>> linkedlist = new LinkedList<>();
            Map<String, String> psQueryMap1 = new HashMap<>();
            psQueryMap1.put("I", serverID);
            Map<String, String> psQueryMap2 = new HashMap<>();
            psQueryMap2.put("S", packageName);
            linkedlist.add(psQueryMap1);
            linkedlist.add(psQueryMap2);
            String preDownloadStatus = SWMgmtUtil.getSingleDataFromDB(preDownloadStatusQry, linkedlist);
            preDownloadStatusQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS where SERVERID=? and PACKAGENAME=?";
            LinkedList<Map<String, String>> linkedlist1 = new LinkedList<>();
            Map<String, String> psQueryMap3 = new HashMap<>();
            psQueryMap3.put("I", serverID);
            Map<String, String> psQueryMap4 = new HashMap<>();
            psQueryMap4.put("S", packageName);
            linkedlist1.add(psQueryMap3);
            linkedlist1.add(psQueryMap4);
            // The timestamp already stored for the row; the final status update writes it back
            // unchanged instead of the current time.
            String timeStamp = SWMgmtUtil.getSingleDataFromDB(preDownloadStatusQry, linkedlist1);
            // An IN_PROGRESS or COMPLETED row returns early without running the script; null,
            // empty or any other status continues to the download.
            if(preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("IN_PROGRESS")){
                AMLog.logUpgradeDebug("DOWNLOAD Download is already in progress. Check whether synch is happening properly");
                return;
            }else if(preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("COMPLETED")){
                AMLog.logUpgradeDebug("DOWNLOAD Download was already completed for PACKAGENAME :"+packageName);
                return;
            }
            String webSiteLocation =  "http://HOTFIX";
            String os = System.getProperty("os.name");
            String[] commandPath = null;
            // The shell comes from os.name: cmd.exe under SystemRoot on Windows, /bin/sh
            // elsewhere; it becomes the first element of the command.
            if( os != null && os.trim().toLowerCase().indexOf( "windows" ) != -1 ) {
                commandPath =  new String[] { System.getenv( "SystemRoot" ) + File.separator + "System32" + File.separator + "cmd.exe" };
            } else {
                commandPath = new String[] { "/bin/sh" };
            }

            List<String> scriptArgs = new ArrayList<>();
                /*
                * add the arguments for the Download script
                */
            //use the admin server, or the active server when this one is a standby
            String fileServerHost =  EnterpriseUtil.getAdminServerHost();
            String fileServerPort =  EnterpriseUtil.getAdminServerPort();
            String fileServerProtocol = "https";
            // On a standby server, host, port and protocol all come from the active server's
            // properties, including the protocol that the https test below requires.
            if(HAMgmtUtil.isCurrentStandby()){
                Map<String, String> swProps = HAMgmtUtil.getActiveHostProps();
                fileServerHost = swProps.get("host");
                fileServerPort = swProps.get("port");
                fileServerProtocol = swProps.get("protocol");
            }
            String downloadPath = "";
            // On Windows cmd.exe runs the batch file through /C with a path relative to
            // WORKING_DIR, which is also set as the process directory below; elsewhere the script
            // path is absolute.
            if( os != null && os.trim().toLowerCase().indexOf( "windows" ) != -1 ) {
                downloadPath = "bin" + File.separator + "download.bat";
                scriptArgs.add("/C");
                scriptArgs.add(downloadPath);
            } else {
                downloadPath = WORKING_DIR + File.separator + "bin" + File.separator + "download.sh";
                scriptArgs.add(downloadPath);
            }
            // Positional script arguments follow: site location, file server host, port and
            // protocol, then the target package path.
            scriptArgs.add(webSiteLocation);
            scriptArgs.add(fileServerHost);
            scriptArgs.add(fileServerPort);
            scriptArgs.add(fileServerProtocol);
            scriptArgs.add(ppmname_with_location);
            AMLog.logUpgradeDebug("HotFixMgmtUtil | doHotfixDownloadEach | Download Path ::"+downloadPath);
            AMLog.logUpgradeDebug("HotFixMgmtUtil | doHotfixDownloadEach | PPM Location ::"+ppmname_with_location);
            // A literal true and five NONE values fill the next fixed positions, so the optional
            // proxy values start right after them.
            scriptArgs.add("true");
            scriptArgs.add("NONE");
            scriptArgs.add("NONE");
            scriptArgs.add("NONE");
            scriptArgs.add("NONE");
            scriptArgs.add("NONE");
            // position of the proxy password in scriptArgs, masked when the command is logged
            int proxyPwdIndex = -1;
            // Proxy values are appended only when the host needs a proxy and this server is not a
            // standby.
            if(ProxyUtil.isProxyRequired(fileServerHost) && !HAMgmtUtil.isCurrentStandby()){
                Properties props = ProxyUtil.getProxyProps();
                String proxyHost = props.getProperty("host");
                String proxyPort = props.getProperty("port");
                String proxyUserName = props.getProperty("username");
                String proxyPwd = props.getProperty("password");
                scriptArgs.add(proxyHost);
                scriptArgs.add(proxyPort);
                scriptArgs.add(proxyUserName);
                // Index taken before the password is added; on a non-Windows system scriptArgs
                // holds the script, five positional values, true and five NONE, 12 entries, then
                // proxy host, port and user at 12 to 14, so the password lands at 15.
                proxyPwdIndex = scriptArgs.size();
                scriptArgs.add(proxyPwd);
            }
            Process downloadProcess = null;
            try
            {
                        /*
                         * Check "port" if it holds the valid value. If we pass it directly into PB as args then,
                         * port may have the caracters which can be executed as commands
                         * so by using the below statement we can ensure it holds only valid values.
                         */
                if(!"N.A".equals(fileServerPort)){
                    // Throws on a non-numeric port, which the generic catch logs, and the script
                    // does not start; the value N.A is passed through unchecked.
                    AMSecurityUtil.parseLong(fileServerPort);
                }

						/*
                         * Check "ppmname_with_location" if it points to appliedHotfixes folder.
                         * We don't want to download the hotfixes into some other directory.
						 */
                String ppmFileCanonicalPath = new File(ppmname_with_location).getCanonicalPath();
                // The script runs only for https and for a package path whose canonical form stays
                // inside appliedHotfixes; a package name with .. segments resolving elsewhere
                // fails this test.
                if ("https".equals(fileServerProtocol) && ppmFileCanonicalPath.startsWith(hotFixPPMFileFolder.getCanonicalPath())) {
                    ProcessBuilder pb = new ProcessBuilder(commandPath);
                    pb.directory( new File( WORKING_DIR ) );
                    if( scriptArgs != null ) {
                        pb.command().addAll( scriptArgs );
                    }
                    // A copy of the command is logged, so masking leaves the real argument list
                    // unchanged.
                    List<String> loggedCommand = new ArrayList<>(pb.command());
                    if (proxyPwdIndex >= 0) {
                        // pb.command() begins with commandPath, so its length is added; in the
                        // non-Windows example the masked element is 1 + 15 = 16.
                        loggedCommand.set(commandPath.length + proxyPwdIndex, "*****");
                    }
                    AMLog.logUpgradeDebug("HotFixMgmtUtil | doHotfixDownloadEach | PB Command Arguments :: " + String.join("++", loggedCommand));
                    downloadProcess = pb.start();
                } else {
                    AMLog.logUpgradeDebug("HotFixMgmtUtil | doHotfixDownloadEach | Arguments security validation failed " + "hence DOWNLOAD PROCESS will throw exception after it started and won't complete");
                }
            } catch(IOException e) {
                AMLog.logUpgradeErr("DOWNLOAD Problem in executing download.bat script ",e);
            } catch(Exception e) {
                            /*
                            covers a port value rejected by the validation above
                             */
                AMLog.logUpgradeErr("DOWNLOAD Problem in executing download.bat script because of Invaild Arguments : Port -"+ fileServerPort, e);
            }
            // This block runs even when no process was started; downloadProcess is then null, the
            // call below throws and the generic catch logs it, after which the checksum step still
            // runs.
            try {
                AMLog.logUpgradeDebug("DOWNLOAD PROCESS Started\n\n");
                InputStream is=null;
                InputStream es=null;
                is= downloadProcess.getInputStream();
                es = downloadProcess.getErrorStream();
                // Both output streams are handed to ReaderThread instances started before waitFor,
                // since a child process whose output pipes are not read can block.
                ReaderThread inpThread = new ReaderThread(is);
                ReaderThread errThread = new ReaderThread(es);
                inpThread.start();
                errThread.start();
                downloadProcess.waitFor();
                AMLog.logUpgradeDebug("\n\nDOWNLOAD PROCESS Completed");
            }catch(InterruptedException e) {
                AMLog.logUpgradeErr("DOWNLOAD Problem in reading download.bat  script output/error ",e);
            } catch(Exception e) {
                AMLog.logUpgradeErr("DOWNLOAD Problem in downloading PPM ",e);
            }
            PreparedStatement psQuery = null;
            String hotfixDetailsQry = "";
            try {
                // The file is taken from the hotfixes folder through AMSecurityUtil and its
                // checksum is compared with the CHECKSUM stored for the row.
                File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HOTFIXES_FOLDER, packageName);
                String latestChkSum = SWMgmtUtil.fileChecksum(ppmFile);
                // A match sets download COMPLETED and upgrade STARTED, which doHotfixUpgradeCheck
                // later selects; a mismatch sets only DOWNLOADSTATUS to FAILED, so the next
                // download check tries it again.
                if(checksum.equals(latestChkSum)){
                    /**
                     * After Download of Hotfix package, update status to AM_HOTFIXDETAILS table as COMPLETED and Upgradestatus to STARTED and update TimeStamp
                     */
                    hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='COMPLETED', "
                            + "UPGRADESTATUS='STARTED', "
                            + "UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                    AMLog.logUpgradeDebug(FormatUtil.getString("am.download.success.messages"));
                }else{
                    /**
                     * After Download of Hotfix package, checksum did not match, update status to AM_HOTFIXDETAILS table as FAILED and update TimeStamp
                     */
                    hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set DOWNLOADSTATUS='FAILED', "
                            + "UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                    AMLog.logUpgradeDebug(FormatUtil.getString("am.download.failed.checksum.message"));
                }
                // Both statement variants have the same three placeholders in the same order, so
                // one binding serves either branch.
                psQuery.setLong(1, Long.parseLong(timeStamp));
                psQuery.setInt(2, Integer.parseInt(serverID));
                psQuery.setString(3, packageName);
                psQuery.executeUpdate();
            }catch (Exception e) {
                e.printStackTrace();
            } finally{
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
    }

    /**
     * This function is to check for the hotfixes with download completed status and version number
     * @param runningVersion
     * @param serverID
     */
    public static void doHotfixUpgradeCheck(String runningVersion,String serverID){
        // Picks rows whose download finished but whose upgrade did not, so FAILED upgrades are
        // tried again.
        String hotfixDetailsSelectQuery = "select PACKAGENAME from AM_HOTFIXDETAILS where serverID="+Integer.parseInt(serverID)+" and "
                + "DOWNLOADSTATUS='COMPLETED' and "
                + "UPGRADESTATUS!='COMPLETED'";
        ResultSet rs = null;
        boolean restartRequired = false;
        try{
            rs =AMConnectionPool.executeQueryStmt(hotfixDetailsSelectQuery);
            // Names are gathered first, so every extraction and its status update runs after the
            // result set is fully read; the version filter matches the one in
            // doHotfixDownloadCheck.
            ArrayList<String> packages = new ArrayList<>();
            while (rs.next()) {
                String currentPackageName = rs.getString(1);
                String versionNumber = currentPackageName.substring(0,currentPackageName.indexOf("_"));
                if(versionNumber.equalsIgnoreCase(runningVersion)){
                    packages.add(currentPackageName);
                }
            }
            int size = packages.size();
            for (int i = 0; i<size; i++) {
                String packageName = packages.get(i);
                boolean returnValue = hotfixUnzipEachPackage(serverID, packageName);
                if(returnValue) {
                    restartRequired = true;
                }

            }
            // One applied package is enough to restart the service; when packages were found but
            // none succeeded, only a log line is written.
            if(restartRequired) {
                AMLog.logUpgradeDebug("HOTFIX Restart script called");
                SWMgmtUtil.restartService();
            } else if(size>0) {
                AMLog.logUpgradeDebug("HOTFIX Restart script not called, sending mail to admin");
            }
        }catch(SQLException e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Extracts one package from hotfixes under the home directory property into that directory's
     * parent, copies it to appliedHotfixes and records UPGRADESTATUS; returns true only when
     * extraction, copy and the COMPLETED update all succeed, and a missing file returns false
     * without touching the table.
     */
    private static boolean hotfixUnzipEachPackage(String serverID, String packageName) { // unzip each file in the path
        boolean toRet = false;
        String homeDir = System.getProperty("webnms.rootdir");
        String ppmname_with_location =homeDir+File.separator+"hotfixes"+ File.separator + packageName;
        PreparedStatement psQuery = null;
        File ppmFile = new File(ppmname_with_location);
        if ((!ppmFile.exists())) {
            AMLog.logUpgradeDebug("UPGRADE Following Package is not available in hotfixes folder "+ppmname_with_location);
            return toRet;
        }

        String archive = ppmname_with_location;
        String outputDir = homeDir+File.separator+".."; // parent of the home dir
        File outputDirFile = null;
        try {
            outputDirFile = new File(outputDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ZipFile zipfile = new ZipFile(archive);
            for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // The canonical output path is passed so the prefix test in unzipEntry compares
                // resolved paths; an entry resolving outside stops the remaining entries and
                // reaches the outer catch, which records FAILED.
                unzipEntry(zipfile, entry, outputDirFile !=null ? outputDirFile.getCanonicalPath() : outputDir);
            }
            zipfile.close();
            File src = new File(archive);
            // replace changes every occurrence of the separator plus hotfixes, e.g.
            // /home/hotfixes/p.zip becomes /home/appliedHotfixes/p.zip.
            File dest = new File(archive.replace(File.separator+"hotfixes", File.separator+"appliedHotfixes"));
            try {
                FileUtils.copyFile(src, dest);
                // The source is removed only when the JVM exits, such as on the restart the caller
                // triggers.
                src.deleteOnExit();
                AMLog.logUpgradeDebug(packageName+" Copied to appliedHotfixes");
                Long timestamp = System.currentTimeMillis();
                String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='COMPLETED', "
                        + "UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
                try {
                    // An SQLException here leaves toRet false and reaches the outer catch, which
                    // records FAILED.
                    psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                    psQuery.setLong(1, timestamp);
                    psQuery.setInt(2, Integer.parseInt(serverID));
                    psQuery.setString(3, packageName);
                    psQuery.executeUpdate();
                    toRet = true;
                }
                finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            } catch (IOException e) {
                // A copy failure records FAILED even though the entries were already extracted.
                AMLog.logUpgradeErr("HOTFIX Could not move to appliedHotfixes", e);
                e.printStackTrace();
                Long timestamp = System.currentTimeMillis();
                String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='FAILED', "
                        + "UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
                try {
                    psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                    psQuery.setLong(1, timestamp);
                    psQuery.setInt(2, Integer.parseInt(serverID));
                    psQuery.setString(3, packageName);
                    psQuery.executeUpdate();
                }
                finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr("HOTFIX Problem in extracting zip file.", e);
            e.printStackTrace();
            Long timestamp = System.currentTimeMillis();
            String hotfixDetailsQry = "UPDATE AM_HOTFIXDETAILS set UPGRADESTATUS='FAILED', "
                    + "UPGRADE_TIMESTAMP=? where SERVERID=? and PACKAGENAME=?";
            try {
                psQuery = AMConnectionPool.getPreparedStatement(hotfixDetailsQry);
                psQuery.setLong(1, timestamp);
                psQuery.setInt(2, Integer.parseInt(serverID));
                psQuery.setString(3, packageName);
                psQuery.executeUpdate();
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            finally {
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
        return toRet;
    }

    /**
     * Creates dir and any missing parents when its canonical path lies under outputDir; a path
     * outside it is printed and skipped without creating anything or throwing, while a failed
     * mkdirs throws RuntimeException.
     */
    private static void createDir(String outputDir, File dir) { // Create a directory if it is not present
        AMLog.logUpgradeDebug("Creating dir "+dir.getName());
        // refuse directories that resolve outside the output directory
        try {
            String destFilePath = dir.getCanonicalPath();
            // The trailing separator keeps out siblings that share the prefix: with outputDir
            // /opt/app, /opt/app/lib passes but /opt/appx/lib fails.
            if (!destFilePath.startsWith(outputDir+ File.separator)) {
                throw new Exception("Entry is outside of the target dir: "
                        + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // if the directory does not exist, create it
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
                                   String outputDir) throws Exception {


        // Directory entries only create the folder; file entries continue below.
        if (entry.isDirectory()) { // Create directory for corresponding zip entry
            createDir(outputDir,AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, entry.getName()));
            return;
        }
        // The path comes from AMSecurityUtil.getSecureFile relative to its home folder, then is
        // checked against outputDir, the canonical parent of the home directory.
        File outputFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, entry.getName());
        /*
         * The output directory is passed as a canonical path, so the output file's canonical path
         * is compared against it to reject entries that resolve outside of it.
         */
        String destFilePath = outputFile.getCanonicalPath();
        if (!destFilePath.startsWith(outputDir+ File.separator)) {
            throw new Exception("Entry is outside of the target dir: "
                    + outputFile.getAbsolutePath());
        }

		/*
		 * Create the parent directory of the file if it does not exist
		 */

        if (!outputFile.getParentFile().exists()) {
            // Missing parents go through the same prefix test in createDir, so the
            // FileOutputStream below has a folder to write into.
            createDir(outputDir,outputFile.getParentFile());
        }

        AMLog.logUpgradeDebug("Extracting: " + entry);
        // The entry is streamed into outputFile, replacing any existing file; copy errors are
        // logged and rethrown, so the caller records the package as FAILED.
        BufferedInputStream  is = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            IOUtils.copy(is, os);
        } catch(Exception e) {
            AMLog.logUpgradeErr("HOTFIX Problem in IOUtils.copy(is, os) ", e);
            e.printStackTrace();
            throw e;
        } finally {
            os.close();
            is.close();
        }
    }
}
