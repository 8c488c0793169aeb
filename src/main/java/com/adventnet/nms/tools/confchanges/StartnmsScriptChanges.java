/*
 * Patches the main start script (startnms.bat on Windows, startnms.sh elsewhere). It appends an
 * FTP class path entry to the first CLASS_PATH= line, adds the SUM class path variables, adds
 * mysql.home and webserver.port properties to the Java launch line, and wraps that line in a loop
 * that runs UpdateManager and relaunches. updateChanges fills the OS-specific strings into fields,
 * then checkAlreadyModified fills isFTPEntryAdded, which updateChanges then reads, so the call
 * order matters. The script is backed up to upHome/bin before any edit and copied back if
 * modifyOldFile fails. revertChanges does nothing and returns true.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class StartnmsScriptChanges implements ConfChanges {
    private String searchString = null;
    private String searchString1 = null;
    private String addString = null;
    private String addString1 = null;
    private String addString2 = null;
    private String addString3 = null;
    private String fileName = null;
    /**
     * The OS-specific class path suffix added by addFTPEntry and searched for by
     * checkAlreadyModified; it is null until updateChanges sets it.
     */
    private String ftpEntry = null;
    /**
     * Set only by checkAlreadyModified and never cleared, so once a check finds the entry, later
     * calls on the same instance skip addFTPEntry.
     */
    private boolean isFTPEntryAdded = false;

    /**
     * Copies the file line by line and returns false on an IOException or a writer error, which
     * PrintWriter reports only through checkError.
     */
    private boolean copyFile(String sourceFileName , String targetFileName) {
        BufferedReader sourceFileReader = null;
        PrintWriter targetFileWriter = null;
        try {
            File targetFile = new File(targetFileName);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            sourceFileReader = new BufferedReader(new FileReader(new File(sourceFileName)));
            targetFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(targetFile)));
            String line = sourceFileReader.readLine();
            while (line != null) {
                targetFileWriter.println(line);
                line = sourceFileReader.readLine();
            }
            targetFileWriter.flush();
            return !targetFileWriter.checkError();
        }
        catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (targetFileWriter != null) {
                    targetFileWriter.close();
                }
                if (sourceFileReader != null) {
                    sourceFileReader.close();
                }
            }
            catch( Exception e) {
                //Ignore the exception
            }
        }
    }

    /**
     * Rewrites the script through a "_tmp" file and replaces the original by delete and then
     * rename. Unlike the front-end version, it first scans for the markers of each edit, so an
     * edit that is already present is not applied twice when the script is processed again.
     */
    private boolean modifyOldFile(String fileDirectory , String actualFileName) {
        PrintWriter filePW = null;
        String newLine = null;
        try {
            Vector lineVec = ConfChangeUtil.getLinesInVector(new File(fileDirectory + File.separator + actualFileName));
            // isLoopAdded is set when UpdateManager appears anywhere in the script, and isSUMAdded
            // when SUM_SERVER_CLASSPATH appears. Each flag switches off its edit for every line.
            boolean isLoopAdded = false, isSUMAdded = false;
            for (Enumeration e = lineVec.elements(); e.hasMoreElements();) {
                String line = (String) e.nextElement();
                if (line.indexOf("com.adventnet.tools.update.installer.UpdateManager") >= 0) {
                    isLoopAdded = true;
                }
                if (line.indexOf("SUM_SERVER_CLASSPATH") >= 0) {
                    isSUMAdded = true;
                }
            }
            File tempFile = new File(fileDirectory + File.separator + actualFileName + "_tmp");
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            filePW = new PrintWriter(new BufferedWriter(new FileWriter(tempFile.getAbsolutePath())));
            for (Enumeration e = lineVec.elements(); e.hasMoreElements(); newLine = null) {
                String readLine = (String) e.nextElement();
                readLine = readLine.trim();
                // "NMS_CLASSES" is 11 characters long. On Windows, pos + 12 inserts after the
                // closing character, as in "%NMS_CLASSES%". Elsewhere, pos + 11 inserts right
                // after "$NMS_CLASSES".
                if (!isSUMAdded && readLine.startsWith(searchString1) && readLine.indexOf("NMS_CLASSES") >= 0) {
                    int pos = readLine.indexOf("NMS_CLASSES");
                    String part1 = null, part2 = null;
                    if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
                        part1 = readLine.substring(0, pos + 12);
                        part2 = readLine.substring(pos + 12);
                    }
                    else {
                        part1 = readLine.substring(0, pos + 11);
                        part2 = readLine.substring(pos + 11);
                    }
                    newLine = part1 + addString3 + part2;
                    if (newLine != null) {
                        readLine = newLine;
                    }
                }
                if (!isLoopAdded && readLine.startsWith(searchString) && readLine.indexOf("com.adventnet.nms.util.InitWebSvr") < 0) {
                    // A launch line that already carries -Dmysql.home is only wrapped, so the
                    // properties are not inserted a second time.
                    if (readLine.indexOf("-Dmysql.home") >= 0) {
                        readLine = addString1+readLine+addString2;
                    }
                    else {
                        if (readLine.indexOf("-cp") >= 0) {
                            StringTokenizer st = new StringTokenizer(readLine);
                            // The first three tokens are skipped and addString goes before the
                            // fourth. For "$JAVA_HOME/bin/java -cp $CP -Dx=1 Main", it is inserted
                            // before "-Dx=1". If the line has too few tokens, nextToken throws,
                            // the method returns false, and the backup is restored.
                            for (int i = 1; (i <= 3) && st.hasMoreTokens(); i++) {
                                st.nextToken();
                            }
                            String classPathStr = st.nextToken();
                            int pos = readLine.indexOf(classPathStr);

                            String part1 = readLine.substring(0, pos);
                            String part2 = readLine.substring(pos);
                            newLine = part1 + addString + part2;
                        }
                        else {
                            // Without -cp, the properties go before the second token, at the first
                            // place its text occurs in the line.
                            StringTokenizer st = new StringTokenizer(readLine);
                            st.nextToken();
                            String classPathStr = st.nextToken();
                            int pos = readLine.indexOf(classPathStr);
                            String part1 = readLine.substring(0, pos);
                            String part2 = readLine.substring(pos);
                            newLine = part1 + addString + part2;
                        }
                        if (newLine != null) {
                            readLine = addString1+newLine+addString2;
                        }
                    }
                }
                filePW.println(readLine);
            }
            filePW.flush();
            if (filePW.checkError()) {
                return false;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (filePW != null) {
                filePW.close();
            }
        }
        try {
            File oldFile = new File(fileDirectory + File.separator + actualFileName);
            boolean deleteStatus = false, renameStatus = false;
            // A failed delete leaves the "_tmp" file in place and returns false.
            if (oldFile.exists()) {
                deleteStatus = oldFile.delete();
            }
            if (deleteStatus) {
                File newFile = new File(fileDirectory + File.separator + actualFileName + "_tmp");
                renameStatus = newFile.renameTo(oldFile);
            }
            return renameStatus;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * confBean is not read. The result is true when nothing needed doing or the edit succeeded. A
     * failure in addFTPEntry is only printed and does not change the result.
     */
    public boolean updateChanges(XMLNode confBean , String nmsHome , File upHome) {
        String osName = System.getProperty("os.name");
        String binPathName = nmsHome + File.separator + "bin";
        if (osName.toUpperCase().startsWith("WINDOWS")) {
            searchString = "%JAVA_HOME%\\bin\\java";
            searchString1 = "set CLASS_PATH";
            addString = "-Dmysql.home=%MYSQL_HOME% -Dwebserver.port=%WEBSERVER_PORT% ";
            fileName = "startnms.bat";
            addString1 = ":start1\n";
            // The Windows restart loop: an exit code of 126 runs UpdateManager, and an
            // UpdateManager exit code of 0 returns to :start1.
            addString2 = "\nset serverexit="+"%errorlevel% \n"+"if %serverexit% NEQ 126 goto end \n"+"%JAVA_HOME%\\bin\\java -cp %UPDATE_MANAGER_CLASSPATH% com.adventnet.tools.update.installer.UpdateManager -u conf -h %NMS_HOME% -c \n"+"set umexit="+"%errorlevel%\nif %umexit% EQU 0 goto start1 \n"+":end\n";
            addString3 = ";%SUM_CLIENT_CLASSPATH%;%SUM_SERVER_CLASSPATH%";
            ftpEntry = ";%FTP_CLASSPATH%";
        }
        else{
            searchString = "$JAVA_HOME/bin/java";
            searchString1 = "CLASS_PATH";
            addString = "-Dmysql.home=$MYSQL_HOME -Dwebserver.port=$WEBSERVER_PORT ";
            fileName = "startnms.sh";
            addString1 = "while(true) \n do\n";
            // The shell loop reruns Java only after UpdateManager succeeds, following an exit
            // status of 126 or an existing Patch/smarttmp.txt. All other outcomes exit.
            addString2 = "\n"+"if [ $? -eq 126 -o -f Patch/smarttmp.txt ]; then \n   $JAVA_HOME/bin/java -cp $UPDATE_MANAGER_CLASSPATH com.adventnet.tools.update.installer.UpdateManager -u conf -h $NMS_HOME -c \n"+"if [ $? -ne 0 ]; then \n"+"exit \n"+"fi \n"+"else \n   exit;\n"+"fi \n"+"done\n";
            addString3 = ":$SUM_CLIENT_CLASSPATH:$SUM_SERVER_CLASSPATH";
            ftpEntry = ":$FTP_CLASSPATH";
        }
        // The script counts as done only when all three markers are present. If any one is
        // missing, the whole edit runs again. In that case, lines that already carry -Dmysql.home
        // are only wrapped in the loop, unless the loop is already present.
        boolean alreadyModified = checkAlreadyModified(binPathName , fileName);
        if (!alreadyModified) {
            File targetFile = new File(upHome.getAbsolutePath() + File.separator + "bin");
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            boolean copied = copyFile(binPathName + File.separator + fileName , upHome.getAbsolutePath() + File.separator + "bin"+ File.separator + fileName);
            if (!copied) {
                return false;
            }
            // addFTPEntry runs after the backup copy, so a later restore also undoes the FTP
            // entry.
            if (!isFTPEntryAdded) {
                addFTPEntry(binPathName + File.separator + fileName);
            }
            boolean modified = modifyOldFile(binPathName , fileName);
            if (!modified) {
                //Revert any changes done. Ignore failure for revert
                copyFile(upHome.getAbsolutePath() + File.separator + "bin"+File.separator + fileName , binPathName + File.separator + fileName);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the script with RandomAccessFile.readLine, appends ftpEntry to the first line
     * containing "CLASS_PATH=", and rewrites the whole file in place with '\n' endings. The file
     * is truncated with setLength(0) before the write. Later CLASS_PATH= lines are unchanged
     * because isAdded turns false after the first match.
     */
    private void addFTPEntry(String fileName) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            StringBuffer data=new StringBuffer();
            String line=file.readLine();
            boolean isAdded = true;
            while(line!=null) {
            	if(isAdded && line.indexOf("CLASS_PATH=")!=-1){
            		line = line + ftpEntry;
            		isAdded = false;
            	}
                data.append(line);
                data.append('\n');
                line=file.readLine();
            }
            file.setLength(0);	
            // getBytes uses the platform default charset.
            file.write(data.toString().getBytes());
            file.close();
        }
        catch(Exception e) {
        	System.err.println("Exception occured while adding the FTP_CLASSPATH "+e.getMessage());
        }
    }

    public boolean revertChanges(XMLNode confBean , String nmsHome) {
        return true;
    }

    /**
     * Returns true only when -Dmysql.home, ftpEntry and SUM_SERVER_CLASSPATH all appear somewhere
     * in the script. As a side effect, it records the FTP marker in isFTPEntryAdded. A read
     * failure returns true, so the script is not edited.
     */
    private boolean checkAlreadyModified(String nmsPath , String fileName) {
        try {
            Vector lineVec = ConfChangeUtil.getLinesInVector(new File(nmsPath + File.separator + fileName));
            boolean isMysqlHomeAdded = false;
            boolean isSUMLibraryAdded = false;

            for (Enumeration e = lineVec.elements(); e.hasMoreElements();) {
                String readLine = (String) e.nextElement();
                if (readLine.indexOf("-Dmysql.home") >= 0) {
                    isMysqlHomeAdded = true;
                }
                // ftpEntry must already be set by updateChanges; otherwise indexOf(null) throws
                // and the catch block returns true.
                if (readLine.indexOf(ftpEntry) != -1) {
                    isFTPEntryAdded = true;
                }
                if (readLine.indexOf("SUM_SERVER_CLASSPATH") >= 0) {
                    isSUMLibraryAdded = true;
                }
            }
            if (isMysqlHomeAdded && isFTPEntryAdded && isSUMLibraryAdded) {
                return true;
            }
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
