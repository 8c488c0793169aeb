/*
 * Patches the front-end start script (startnmsFE.bat on Windows, startnmsFE.sh elsewhere) so that
 * it puts the SUM class path variables on the class path and runs the Java launch line inside a
 * loop that starts UpdateManager and then relaunches. updateChanges must run first, because it
 * fills the OS-specific search and insert strings that the other private methods read from fields.
 * It then skips scripts that already mention SUM_SERVER_CLASSPATH, copies the script to upHome/bin
 * as a backup, and rewrites it through a "_tmp" file. If the rewrite fails, it copies the backup
 * back. revertChanges does nothing and returns true.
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
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class StartnmsFEScriptChanges implements ConfChanges {
    /**
     * Set by updateChanges to the script's Java launch prefix; lines starting with it are wrapped
     * in the restart loop.
     */
    private String searchString = null;
    /**
     * Set by updateChanges to the prefix of the class path assignment that receives addString3.
     */
    private String searchString1 = null;
    private String addString = null;
    private String fileName = null;
    private String addString1 = null;
    private String addString2 = null;
    private String addString3 = null;

    /**
     * Copies the file line by line, so line endings become the platform's. Returns false on an
     * IOException or when the writer reports an error.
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
            // PrintWriter swallows IOExceptions, so checkError is the only sign that a write
            // failed.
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
     * Rewrites the script into actualFileName + "_tmp", then deletes the original and renames the
     * temp file over it. Returns true only if every step succeeds; any exception, including a
     * tokenizer running out of tokens, gives false.
     */
    private boolean modifyOldFile(String fileDirectory , String actualFileName) {
        PrintWriter filePW = null;
        String newLine = null;
        try {
            Vector lineVec = ConfChangeUtil.getLinesInVector(new File(fileDirectory + File.separator + actualFileName));
            File tempFile = new File(fileDirectory + File.separator + actualFileName + "_tmp");
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            filePW = new PrintWriter(new BufferedWriter(new FileWriter(tempFile.getAbsolutePath())));
            // The update clause resets newLine to null after each line, so a value built for one
            // line never leaks into the next. Each line is trimmed, so indentation is dropped from
            // the output.
            for (Enumeration e = lineVec.elements(); e.hasMoreElements(); newLine = null) {
                String readLine = (String) e.nextElement();
                readLine = readLine.trim();
                if (readLine.startsWith(searchString1) && readLine.indexOf("NMS_CLASSES") >= 0) {
                    int pos = readLine.indexOf("NMS_CLASSES");
                    String part1 = null, part2 = null;
                    // "NMS_CLASSES" is 11 characters long. On Windows, pos + 12 also keeps the
                    // next character, so for "set CLASS_PATH=%NMS_CLASSES%;x" the SUM entries go
                    // after "%NMS_CLASSES%". Elsewhere, pos + 11 places them straight after
                    // "$NMS_CLASSES".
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
                // Lines that start InitWebSvr are left unchanged. Any other launch line gets
                // addString (unless it already has -Dwebserver.port) and is then wrapped between
                // addString1 and addString2.
                if (readLine.startsWith(searchString) && readLine.indexOf("com.adventnet.nms.util.InitWebSvr") < 0) {
                    if (readLine.indexOf("-Dwebserver.port") >= 0) {
                        readLine = addString1+readLine+addString2;
                    }
                    else {
                        // With -cp, the first four whitespace tokens are skipped and addString
                        // goes before the fifth token. For "$JAVA_HOME/bin/java -cp $CP -Da=1
                        // -Db=2 Main", it lands before "-Db=2". Without -cp, it goes before the
                        // second token. The insert point is where that token's text first occurs
                        // in the line.
                        if (readLine.indexOf("-cp") >= 0) {
                            StringTokenizer st = new StringTokenizer(readLine);
                            for (int i = 1; (i <= 4) && st.hasMoreTokens(); i++) {
                                st.nextToken();
                            }
                            String classPathStr = st.nextToken();
                            int pos = readLine.indexOf(classPathStr);

                            String part1 = readLine.substring(0, pos);
                            String part2 = readLine.substring(pos);
                            newLine = part1 + addString + part2;
                        }
                        else {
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

            // If the delete fails, the temp file stays and false is returned, so updateChanges
            // restores the backup.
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
     * templateConfBean is not read. The result is true when the script was already modified or was
     * edited successfully.
     */
    public boolean updateChanges(XMLNode templateConfBean , String nmsHome , File upHome) {
        String osName = System.getProperty("os.name");
        String binPathName = nmsHome + File.separator + "bin";
        if (osName.toUpperCase().startsWith("WINDOWS")) {
            searchString = "%JAVA_HOME%\\bin\\java";
            searchString1 = "set CLASS_PATH";
            addString = "-Dwebserver.port=%WEBSERVER_PORT% ";
            fileName = "startnmsFE.bat";
            addString1 = ":start1\n";
            // On Windows, an exit code of 126 from Java runs UpdateManager, and an UpdateManager
            // exit code of 0 jumps back to :start1 to relaunch. Any other result goes to :end.
            addString2 = "\nset serverexit="+"%errorlevel%\n"+"if %serverexit% NEQ 126 goto end \n"+"%JAVA_HOME%\\bin\\java -cp %UPDATE_MANAGER_CLASSPATH% com.adventnet.tools.update.installer.UpdateManager -u conf -h %NMS_HOME% -c \n"+"set umexit="+"%errorlevel%\nif %umexit% EQU 0 goto start1 \n"+":end\n";
            addString3 = ";%SUM_CLIENT_CLASSPATH%;%SUM_SERVER_CLASSPATH%";
        }
        else{
            searchString = "$JAVA_HOME/bin/java";
            searchString1 = "CLASS_PATH";
            addString = "-Dwebserver.port=$WEBSERVER_PORT ";
            fileName = "startnmsFE.sh";
            addString1 = "while(true) \n do\n";
            // In the shell loop, exit status 126 or an existing Patch/smarttmp.txt runs
            // UpdateManager. A non-zero UpdateManager status exits; success repeats the loop. Any
            // other Java exit also exits.
            addString2 = "\n if [ $? -eq 126 -o -f Patch/smarttmp.txt ]; then \n   $JAVA_HOME/bin/java -cp $UPDATE_MANAGER_CLASSPATH com.adventnet.tools.update.installer.UpdateManager -u conf -h $NMS_HOME -c \n"+"if [ $? -ne 0 ]; then \n"+"exit \n"+"fi \n"+"else \n" +"    exit;\n"+"fi \n"+"done\n";
            addString3 = ":$SUM_CLIENT_CLASSPATH:$SUM_SERVER_CLASSPATH";
        }
        boolean alreadyModified = checkAlreadyModified(binPathName , fileName);
        if (!alreadyModified) {
            File targetFile = new File(upHome.getAbsolutePath() + File.separator + "bin");
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // The backup must be written before the script is edited, because it is the only
            // source for restoring the script after a failed edit.
            boolean copied = copyFile(binPathName + File.separator + fileName , upHome.getAbsolutePath() + File.separator + "bin"+ File.separator + fileName);
            if (!copied) {
                return false;
            }
            boolean modified = modifyOldFile(binPathName , fileName);
            if (!modified) {
                //Revert any changes done. Ignore failure for revert
                copyFile(upHome.getAbsolutePath() + File.separator + "bin" + File.separator + fileName , binPathName + File.separator + fileName);
                return false;
            }
        }
        return true;
    }

    public boolean revertChanges(XMLNode confBean , String nmsHome) {
        return true;
    }

    /**
     * Treats any line that contains SUM_SERVER_CLASSPATH as proof of an earlier run. A read
     * failure also returns true, so an unreadable script is left alone.
     */
    private boolean checkAlreadyModified(String nmsPath , String fileName) {
        try {
            Vector lineVec = ConfChangeUtil.getLinesInVector(new File(nmsPath + File.separator + fileName));
            for (Enumeration e = lineVec.elements(); e.hasMoreElements();) {
                String readLine = (String) e.nextElement();
                if (readLine.indexOf("SUM_SERVER_CLASSPATH") >= 0) {
                    return true;
                }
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
