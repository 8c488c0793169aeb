/*
 * Applies configuration changes to the platform's setEnv script in a given directory: setEnv.bat
 * when os.name starts with Windows in any letter case, otherwise setEnv.sh. updateChanges first
 * adds or extends each PARAMETER_ADDED entry through checkAndIncludeValue. It then scans the
 * script once and, only for the pieces still missing, inserts a MYSQL_HOME definition and appends
 * the jta.jar location to CODEBASE_LIST values. The script path, the OS flag and the two found
 * flags are instance fields shared by these steps, and backupIsTaken makes every change after the
 * first reuse one backup copy, so that copy holds the script as it was before this instance edited
 * it.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SetEnvUpdater implements ConfChanges{
    
    private String osName          = null;
    private String setEnvPath      = null;
    private String replaceString   = null;
    private String searchString    = null;
    private String tempFilePath    = null;

    private boolean isWindows      = false;
    /**
     * Set once a backup copy succeeds; after that, backUpTheFile returns true without copying
     * again.
     */
    private boolean backupIsTaken  = false;
    /**
     * Set by checkForAlreadyUpdated when some line already contains replaceString; like
     * mysqlChecker, it is only ever set to true.
     */
    private boolean jtaChecker	   = false;
    /**
     * Set when any line mentions MYSQL_HOME, which makes updateChanges skip addAndModifyMysqlHome.
     */
    private boolean mysqlChecker   = false;
    
    public SetEnvUpdater(){
    }
    /**
     * Returns false only when the backup fails; other failures are only printed. setEnvPath is the
     * directory, the file name is chosen from os.name.
     */
    public boolean updateChanges(XMLNode node, String setEnvPath, File backUpDir) {
	osName = System.getProperty("os.name");
	String confName = null;
	Vector confV = null;
	if((osName.toUpperCase()).startsWith("WINDOWS"))
	    isWindows = true;
	if(isWindows){
	    this.setEnvPath = setEnvPath+File.separator+"setEnv.bat";
	    confName = "setEnv.bat";
	}else{
	    this.setEnvPath = setEnvPath+File.separator+"setEnv.sh";
	    confName = "setEnv.sh";
	} 
	confV = node.getChildNodes();

	if(confV != null){
	    XMLNode tempNode = null;
	    for (Enumeration en = confV.elements(); en.hasMoreElements();){
		tempNode = (XMLNode)en.nextElement();
		// Only PARAMETER_ADDED children are handled; a generic KEY attribute wins over the
		// OS-specific WINDOWS_KEY or LINUX_KEY, while the value always comes from the OS-specific
		// attribute.
		if("PARAMETER_ADDED".equals(tempNode.getNodeName())){
		    String key = (String)tempNode.getAttribute("KEY");
		    String parValue = null;
		    if(isWindows){
			if(key == null)
			    key = (String)tempNode.getAttribute("WINDOWS_KEY"); 
			parValue = (String)tempNode.getAttribute("VALUE_FOR_BATCH_FILE"); 
		    }else{
			if(key == null)
			    key = (String)tempNode.getAttribute("LINUX_KEY");
			parValue = (String)tempNode.getAttribute("VALUE_FOR_SHELL_SCRIPT");
		    }
		    // Passes both the directory (the backup source) and the full script path; a null key
		    // makes the call do nothing.
		    checkAndIncludeValue(setEnvPath,this.setEnvPath,key,parValue,backUpDir);
		}
	    }
	}
	
	if(isWindows){
	    replaceString  = "http://localhost:%WEBSERVER_PORT%/classes/jta.jar";
	}else{
	    replaceString = "file:///$NMS_HOME/classes/jta.jar\\";
	}
	searchString   = "CODEBASE_LIST"; 
	
	// replaceString must be assigned before this scan, because the scan searches for it to decide
	// whether the jta.jar step is already done.
	checkForAlreadyUpdated();
	if(!mysqlChecker || !jtaChecker){
	    // A failed backup stops before either edit; a backup already taken by checkAndIncludeValue
	    // is reused here.
	    if(!backUpTheFile(backUpDir,confName,setEnvPath))
		return false;
	    if(!mysqlChecker)
		addAndModifyMysqlHome();
	    if(!jtaChecker){
		// updateConfFile reads the temp copy and writes the setEnv file under setEnvPath; the
		// temp copy is then deleted.
		if(!copyTheFile(new File(this.setEnvPath),new File (setEnvPath + File.separator + "tempfile.tmp")))
		    return false;
		tempFilePath = setEnvPath + File.separator + "tempfile.tmp";
		updateConfFile(tempFilePath,searchString,replaceString); 
		removeTempFile(setEnvPath);
		return true;
	    }
	}
	return true;
    }// end of method updateChanges

    /**
     * Copies char by char with platform encoding. Errors are printed and false is returned.
     */
    private boolean copyTheFile(File sourcefile, File destfile){
	try{
	    FileReader in = new FileReader(sourcefile);
	    FileWriter out = new FileWriter(destfile);
	    int c;
	    
	    while((c = in.read()) != -1)
		out.write(c);
	    
	    (in).close();
	    (out).close();
	}catch(Exception e){
	    System.err.println("DEBUG From "+this.getClass().getName()+"FATAL ERROR: Unable to take BackUP");
	    e.printStackTrace();
	    return false;
	}
	return true;
    }
    
    /**
     * Sets mysqlChecker and jtaChecker from lines containing MYSQL_HOME or replaceString; a read
     * error is printed and leaves both flags as they were.
     */
    private void checkForAlreadyUpdated(){
	try{
	    Vector temp = ConfChangeUtil.getLinesInVector(new File(setEnvPath));
	    for(Enumeration en = temp.elements();en.hasMoreElements();){
		String key = (String)en.nextElement();
		if(key.indexOf("MYSQL_HOME")>=0)
		    mysqlChecker = true;
		if(key.indexOf(replaceString)>=0)
		    jtaChecker = true;
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
    }

    /**
     * Writes a rewritten copy to setEnvPath plus _tmp, then swaps it in. Each line containing
     * DB_CLASSPATH gets the MYSQL_HOME definition and a blank line before it, and its first
     * literal mysql directory is replaced by the variable. For example, on Unix
     * DB_CLASSPATH=$NMS_HOME/mysql/lib/a.jar becomes MYSQL_HOME=$NMS_HOME/mysql, an empty line,
     * then DB_CLASSPATH=$MYSQL_HOME/lib/a.jar. Returns true only if writing, deleting and renaming
     * all succeed.
     */
    private boolean addAndModifyMysqlHome() {
	String lineToAdd      = null;
	String lineToModify   = null;
	String lineToReplace  = null;
	PrintWriter tmpWriter = null;
	String NEWLINE        = System.getProperty("line.separator");
	if(osName.startsWith("Windows")){
		lineToAdd     = "set MYSQL_HOME=%NMS_HOME%\\mysql";
		lineToModify  = "%NMS_HOME%\\mysql";
		lineToReplace = "%MYSQL_HOME%";
	}else{
	    lineToAdd     = "MYSQL_HOME=$NMS_HOME/mysql";
	    lineToModify  = "$NMS_HOME/mysql";
	    lineToReplace = "$MYSQL_HOME";
	}
	try {
	    Vector content  = ConfChangeUtil.getLinesInVector(new File(setEnvPath));
	    File tmpFile = new File(setEnvPath+"_tmp");
	    if(!tmpFile.exists())
		tmpFile.createNewFile();
	    tmpWriter    = new PrintWriter(new BufferedWriter(new FileWriter(tmpFile.getAbsolutePath())));
	    for(Enumeration en = content.elements(); en.hasMoreElements();){
		String line = (String)en.nextElement();
		// Every line is trimmed, so leading indentation is lost in the rewritten file.
		line = line.trim();
		if(line.indexOf("DB_CLASSPATH")>=0) {
		    String header = lineToAdd+NEWLINE+NEWLINE;
		    int sttIndex = line.indexOf(lineToModify);
		    if(sttIndex>=0) {
			String s1 = line.substring(0, sttIndex);
			sttIndex  = sttIndex+lineToModify.length();
			String s2 = line.substring(sttIndex);
			line = s1+lineToReplace+s2;
		    }
		    line = header+line;
		}
		tmpWriter.println(line);
            }
	    tmpWriter.flush();
	    // PrintWriter does not throw on write failures, so checkError is the only sign of an
	    // incomplete copy; the original then stays in place.
	    if(tmpWriter.checkError())
		return false;
	}catch(IOException e){
	    e.printStackTrace();
	    return false;
	}catch(Exception e1){
	    e1.printStackTrace();
	    return false;
	}finally{
	    if(tmpWriter != null)
		tmpWriter.close();
	}
	try{
	    File tmp1 = new File(setEnvPath);
	    boolean del = false;
	    boolean ren = false;
	    if(tmp1.exists()) 
		del = tmp1.delete();
	    // The rename is tried only after the original was deleted; if the delete fails, the _tmp
	    // file stays beside the original and false is returned.
	    if(del){
		tmp1 = new File(setEnvPath+"_tmp");
		ren = tmp1.renameTo(new File(setEnvPath));
	    }
	    return ren;
	}catch(Exception e){
	    e.printStackTrace();
	    return false;
	}
    }
    /**
    * Copies the given file to the setEnv.sh or setEnv.bat file chosen by updateChanges,
    * appending replaceString to the values of the lines that contain searchString.
    * setEnvPath    : Path of the file to be read.
    * searchString  : String to be searched.
    * replaceString : String to be appended.
    * Returns true if any value was updated.
    */

    public boolean updateConfFile(String setEnvPath, String searchString, String replaceString){
	String currentLine      = null;
	String tempString       = null;
	BufferedReader bReader  = null;
	PrintWriter tmpWriter   = null;
	boolean isUpdated       = false;
	try{
	    // Reads the parameter path, which is the temp copy in updateChanges, but writes to the
	    // setEnvPath field, which updateChanges must already have set. Opening the FileWriter
	    // empties its target, which is why the script is copied first.
	    bReader = new BufferedReader(new InputStreamReader(new FileInputStream(setEnvPath)));
	    
	    tmpWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.setEnvPath)));
		tempString = "";

	    while((currentLine = bReader.readLine()) != null) {
		// Only lines containing searchString are rebuilt; others are written unchanged, and
		// println ends every line with the platform separator.
		if(currentLine.indexOf(searchString) > -1) {
		    StringBuffer sBuff  = new StringBuffer();
		    StringTokenizer st1 = new StringTokenizer(currentLine, "=", true);
		    String tempString1  = null;
		    while(st1.hasMoreTokens()){
			tempString = st1.nextToken();
			if(tempString.equals("="))
			    sBuff.append("=");
			else {
			    if(tempString.indexOf(searchString) == -1) {
				StringTokenizer st2 = new StringTokenizer(tempString, "\"", true);
				while(st2.hasMoreTokens()){
				    // A piece that is a lone backslash, as in "a.jar"\ after the closing quote, is
				    // kept without the suffix.
				    tempString1  = st2.nextToken();
				    if(tempString1.equals("\""))
					sBuff.append("\"");
				    else if(tempString1.equals("\\"))
					sBuff.append("\\");
				    else {
					sBuff.append(tempString1+" "+replaceString);
					isUpdated = true;
				    }
				}
			    } else
				sBuff.append(tempString);
			}
		    }
		    tmpWriter.write(sBuff.toString(), 0, sBuff.toString().length());
		}else
		    tmpWriter.write(currentLine, 0, currentLine.length());      
		tmpWriter.println();
	    }
	    tmpWriter.close();
	    return isUpdated;
	}catch(Exception e) {
	    System.out.println("Error while updating the setEnv.sh/bat file "+e);
	    e.printStackTrace();
	    return false;
	} finally {
	    if(bReader !=null) {
		try{
		    bReader.close();
		} catch(IOException e) {
		    System.err.println(" Exception while closing BufferedReader of tmp file.");
		    e.printStackTrace();
		}
	    }
	}
    }


    /**
    * This method will backup the given file.
    * @param targetDir       --> Target directory to which the replace file is to be backedup. 
    * @param replaceFileName --> Filename for the file which needs to be replace.
    * @param sourceDir       --> Source directory for the file replace file.
    **/

    private boolean backUpTheFile(File targetDir,String replaceFileName,String sourceDir){ 
	if(backupIsTaken)
	    return true;
	try{
	    
	    if(!targetDir.exists())
		targetDir.mkdirs();
	    File f = new File(targetDir.toString(), replaceFileName);
	    // The copy keeps the file name and lands directly in targetDir, which is created if
	    // missing; a failed copy leaves backupIsTaken false, so a later call retries.
	    backupIsTaken = this.copyTheFile(new File(sourceDir+File.separator+replaceFileName),f);
	}catch(Exception e){
	    System.err.println("Exception while taking the backup");
	    e.printStackTrace();
	}
	return backupIsTaken;
    }
    
    /**
     * A failed delete is ignored.
     */
    private void removeTempFile(String path){
	File fl = new File(path + File.separator + "tempfile.tmp");
	if(fl.exists())
	    fl.delete();
    }

    public static void main(String args[]){
	SetEnvUpdater sev = new SetEnvUpdater();
    }

    /**
     * If the key is already present in a form that counts as done, adjustmentNeeded is set and the
     * file is left untouched. Otherwise a backup is taken and the file is rewritten with the new
     * or extended line. A read error leaves the file untouched; write errors are silently ignored.
     */
    private void checkAndIncludeValue(String backupPath, String replaceFile,String key, String value,File qualificationDir){
	if(key == null || replaceFile == null)
	    return;
	File aFile = new File(replaceFile);
	// Nothing happens when the script is missing or is not a regular file.
	if(aFile.isFile()){
	    boolean adjustmentNeeded = false;
	    Vector allLines = new Vector();
	    try{
		FileReader fr = new FileReader(aFile);
		BufferedReader br = new BufferedReader(fr); 
		// One line is read ahead so the LD_LIBRARY_PATH case can inspect the line after a match.
		String currentLine = br.readLine();
		String nextLine = br.readLine();
		while(currentLine != null){
		    if(!adjustmentNeeded && currentLine.indexOf(key) != -1){
			if(key.equals("FTP_CLASSPATH")){
			    int index = currentLine.indexOf(key);
			    if(index > 0){
				// Counts as done only when the key follows whitespace or starts the line. For set
				// FTP_CLASSPATH=x, the text from one character before the key trims to
				// FTP_CLASSPATH=x. In CLASSPATH=$FTP_CLASSPATH it starts with $, so that line is
				// kept as a mere reference.
				if(currentLine.substring(index -1).trim().startsWith(key)){
				    adjustmentNeeded = true;
				}else{
				    allLines.addElement(currentLine);
				}
			    }else if(index == 0){
				adjustmentNeeded = true;
			    }
			}else if(key.equals("LD_LIBRARY_PATH")){
			    // nextLine is null when the key is on the last line; the value and export are
			    // then added as well.
			    if(nextLine == null || !(nextLine.startsWith("export"))){
				// The matching line itself is dropped and replaced by key=value followed by an
				// export line.
				allLines.addElement(key + "=" + value);
				allLines.addElement("export " +key);
			    }else{
				adjustmentNeeded = true;
			    }	
			}else if((key.equals("OTHER_CLASSPATH") && currentLine.indexOf(value) == -1) || (key.equals("CLI_CLIENT_CLASSPATH=") && currentLine.indexOf(value) == -1)){
			    currentLine = currentLine + value;
			    allLines.addElement(currentLine);
			}else{
			    adjustmentNeeded =  true;
			}	
		    }else{
			allLines.addElement(currentLine);
		    }
		    currentLine = nextLine;
		    nextLine = br.readLine();
		}
		fr.close();
	    }catch(Exception e){
		e.printStackTrace();
		return;
	    }
	    
	    if(!adjustmentNeeded){
		if(!backUpTheFile(qualificationDir,aFile.getName(),backupPath))
		    return;
		// Other keys get a new definition at the end, followed by an empty line; on Windows, key
		// KEY with value v becomes set KEY=v, and the key " PATH" already carries its space. The
		// three special keys are never appended, so if no line matched them, the file is rewritten
		// unchanged after the backup.
		if(!(key.equals("OTHER_CLASSPATH")) && !(key.equals("LD_LIBRARY_PATH")) && !(key.equals("CLI_CLIENT_CLASSPATH="))){
		    if(isWindows){
			if(!key.equals(" PATH")){		
			    key = " " + key;
			}
			allLines.addElement("set" + key + "=" + value);
		    }else{
			allLines.addElement(key + "=" + value);
		    }
		    allLines.addElement("");
		}
		try{
		    FileWriter fw = new FileWriter(aFile);
		    BufferedWriter bw = new BufferedWriter(fw);
		    PrintWriter pw = new PrintWriter(bw);
		    while(allLines.size() > 0){
			bw.write((String)allLines.remove(0));
			bw.newLine();
		    }
		    pw.flush();
		    pw.close();
		    bw.close();
		}catch(Exception e){}
	    }	
	}
    }
}// end of class SetEnvUpdater
