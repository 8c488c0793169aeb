/*
 * Adds a -Dmysql.home option to the java command line of the restore script (RestoreDB.bat or
 * RestoreDB.sh under the install's bin/backup). updateChanges picks the platform strings and
 * stores them in the fields, and returns early if the script already has the option. It then
 * copies the script into the destination's bin/backup and rewrites the original through a temp
 * file. If the rewrite fails, the saved copy is written back. modifyOldFile reads searchString,
 * addString and isWindows, so updateChanges must set them before it runs. revertChanges undoes
 * nothing and reports success.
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

public class RestoreScriptChanges implements ConfChanges
{
    /**
     * Set by updateChanges: a trimmed line starting with this prefix gets addString inserted after
     * its first token.
     */
    private String searchString = null;
    private String addString = null;
    private String fileName = null;
    /**
     * Only when this is false are export lines that mention CLASSPATH rewritten.
     */
    private boolean isWindows = false;
    
    /**
     * This method assumes that the from path given is the absolute path of Restore Script.
     * @param fromFile
     * @param toFile
     * @return boolean indication success of failure of the copy process.
     */
    private boolean copyFile(final String fromFile, final String toFile)
    {
        final File f = new File(toFile);
        boolean flag = false;
        BufferedReader bReader = null;        
		PrintWriter pWriter = null;
        try
		{
            if(!f.exists())
            {
                f.createNewFile();
            }
            bReader = new BufferedReader(new FileReader(new File(fromFile)));            
			// FileWriter truncates the target, so an earlier copy is replaced rather than appended
			// to.
			pWriter = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			// readLine strips line terminators and println writes the host's separator, so the
			// copy gets the host's line endings.
			String currentLine = bReader.readLine();
            while(currentLine != null)
            {
                pWriter.println(currentLine);
                currentLine = bReader.readLine();
            }
            pWriter.flush();
            flag = true;
        }
		catch(IOException ex)
		{
            ex.printStackTrace();
            flag = false;
        }
		finally
		{
			try
			{
				if(pWriter != null){
					pWriter.close();
				}
				if(bReader != null){
					bReader.close();
				}
			}
			catch(Exception ex){
				//Nothing to do.
			}
		}
        return flag;
    }
    /**
     * Writes each trimmed line of filePath/mappedModel to mappedModel_tmp, then deletes the
     * original and renames the temp file over it. Indentation in the script is lost by the trim.
     */
    private boolean modifyOldFile(final String filePath, String mappedModel)
    {
        PrintWriter pWriter = null;
        try
        {
            Vector fileContentVec = ConfChangeUtil.getLinesInVector(new File(filePath + File.separator + mappedModel));
            File tmpFile = new File(filePath + File.separator + mappedModel + "_tmp");            
            if(!tmpFile.exists())
            {
                tmpFile.createNewFile();
            }
            pWriter = new PrintWriter(new BufferedWriter(new FileWriter(tmpFile.getAbsolutePath())));
            for(Enumeration e = fileContentVec.elements() ; e.hasMoreElements(); ){
				String currentElement = ((String) e.nextElement()).trim();
				String requiredLine = null;
				if(!isWindows){
					// Any line starting with export and containing CLASSPATH is cut down to the
					// text from CLASSPATH on, with a separate "export CLASSPATH" line added after
					// it. Other export lines are left as they are.
					if (currentElement.startsWith("export") && currentElement.indexOf("CLASSPATH") >= 0) {
						int index = currentElement.indexOf("CLASSPATH");
						String requiredString = currentElement
								.substring(index);
						// Example: "export CLASSPATH=$A:$B" becomes "CLASSPATH=$A:$B\nexport
						// CLASSPATH", which println writes as two lines.
						currentElement = requiredString + "\n"
								+ "export CLASSPATH";
					}
				}
				if(currentElement.startsWith(searchString))
				{
					StringTokenizer stringTokenizer = new StringTokenizer(currentElement);
					stringTokenizer.nextToken();
					// A matching line with only one token makes nextToken throw, which the catch
					// below turns into false.
					String secondToken = stringTokenizer.nextToken();
					int index = currentElement.indexOf(secondToken);
					String stringBeforeScriptName = currentElement.substring(0, index);
					String scriptName = currentElement.substring(index);
					// Example: "$JAVA_HOME/bin/java -cp x Foo" has second token "-cp" at index 20,
					// giving "$JAVA_HOME/bin/java -Dmysql.home=$MYSQL_HOME -cp x Foo".
					String modifiedString = stringBeforeScriptName + addString + scriptName;
					if(modifiedString != null){
						requiredLine = modifiedString;
					}
				}
				// Lines that do not match are written unchanged apart from the trim.
				if(requiredLine == null){
					requiredLine = currentElement;
				}
				pWriter.println(requiredLine);
			}
            pWriter.flush();            
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally{
			if(pWriter != null){
				pWriter.close();
			}
		}
        try
        {
            File toDelete = new File(filePath + File.separator + mappedModel);
            boolean deleted = false;
            boolean renamedSuccessful = false;
            // The rename is tried only after a successful delete. If the original is missing or
            // either step fails, false is returned and the _tmp file stays in place.
            if(toDelete.exists())
            {
                deleted = toDelete.delete();
            }
            if(deleted)
            {
                renamedSuccessful = new File(filePath + File.separator + mappedModel + "_tmp").renameTo(toDelete);
            }
            return renamedSuccessful;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    
    public boolean updateChanges(XMLNode xMLForScriptFIles, final String installDir, final File destinationFolder) 
    {
        String osname = System.getProperty("os.name");
    	String restoreScriptAbsolutePath = installDir + File.separator + "bin" + File.separator + "backup";
        // The prefix test is case-insensitive, so "Windows 10" selects the .bat strings.
        if((osname.toUpperCase()).startsWith("WINDOWS")){
        	isWindows = true;
        	searchString = "%JAVA_HOME%\\bin\\java";
        	addString = "-Dmysql.home=%MYSQL_HOME% ";
        	this.fileName = "RestoreDB.bat";
        }
        else{
			searchString = "$JAVA_HOME/bin/java";
			addString = "-Dmysql.home=$MYSQL_HOME ";
			this.fileName = "RestoreDB.sh";
		}
        // A script that already contains the option is left alone and counts as success.
        if(checkAlreadyModified(restoreScriptAbsolutePath, this.fileName)){
			return true;
		}
        File destinationFile = new File(destinationFolder.getAbsolutePath() + File.separator + "bin" + File.separator + "backup");
        if(!destinationFile.exists()){
			destinationFile.mkdirs();
		}
        String fromFile = restoreScriptAbsolutePath + File.separator + this.fileName;
        String toFile = destinationFolder.getAbsolutePath() + File.separator + "bin" + File.separator + "backup" + File.separator + this.fileName;
        // A failed backup copy returns false before the original script is touched.
        boolean backupFileCopiedToBackup = copyFile(fromFile, toFile);
        if(!backupFileCopiedToBackup)
        {
            return false;
        }
        // On a failed rewrite the saved copy is copied back over the original. The result of that
        // copy is ignored, and false is returned.
        if(!modifyOldFile(restoreScriptAbsolutePath, this.fileName)){
        	copyFile(destinationFolder.getAbsolutePath() + File.separator + "bin" + File.separator + "backup" + File.separator + this.fileName,
        			restoreScriptAbsolutePath + File.separator + this.fileName);
        	return false;
        }
        return true;
    }

    public boolean revertChanges(XMLNode node, final String installDir) 
    {
    	return true;
    }
    
    /**
     * Any line containing "-Dmysql.home" counts as already modified. A read failure also returns
     * true, so updateChanges then leaves the script untouched.
     */
    private boolean checkAlreadyModified(String backupPath, String fileName){
    	try{
			Vector scriptData = ConfChangeUtil.getLinesInVector(new File(backupPath+File.separator+fileName));
			for(Enumeration e = scriptData.elements();e.hasMoreElements();){
				String currentLine = ((String) e.nextElement());
				int index = currentLine.indexOf("-Dmysql.home");
				if(index >= 0){
					return true;
				}
			}
			return false;
		}catch(IOException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
    }
}
