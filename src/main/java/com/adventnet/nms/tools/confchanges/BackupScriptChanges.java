/*
 * Patches the database backup script under targetDir/bin/backup so that its java launch line
 * passes a mysql.home system property, and keeps an untouched copy under the ffile directory.
 * updateChanges picks the Windows batch or shell variant from os.name and stores the search text,
 * inserted text and file name in fields that modifyOldFile later reads, so updateChanges must set
 * them first. It skips the change when the script already mentions -Dmysql.home. Otherwise it
 * saves a copy, rewrites the script through a _tmp file, and copies the saved version back if the
 * rewrite fails. revertChanges does nothing.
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

public class BackupScriptChanges implements ConfChanges
{

    private String searchString = null;
    private String addString = null;
    private String fileName = null;

			/**
			 * Copies text line by line; println rewrites each line ending with the platform
			 * separator, and an IOException or a writer error gives false.
			 */
			private boolean copyFile(String fromFile, String toFile){
		BufferedReader br = null;
		PrintWriter pr = null;
		try{
		
			File inFile = new File(toFile);			
			if(!inFile.exists())
			{
				inFile.createNewFile();
			}
			br = new BufferedReader(new FileReader(new File(fromFile)));
			pr = new PrintWriter(new BufferedWriter (new FileWriter (inFile)));
			String ibuf = null;
			ibuf = br.readLine();
			while(ibuf != null)
			{
				pr.println(ibuf);
				ibuf = br.readLine();
			}
			pr.flush();
			if(pr.checkError()){
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(pr != null){
					pr.close();
				}
				if(br != null){
					br.close();
				}
			}catch(Exception ex){}
		}
		return true;
	}

	//Doesn't modify any files other than the OldFile. 
			private boolean modifyOldFile(String path, String oldFilename){
		PrintWriter pw = null;	
		try{
			Vector inputVector = ConfChangeUtil.getLinesInVector(new File(path + File.separator + oldFilename));
			File newFile = new File(path +File.separator+ oldFilename+"_tmp");
			if(!newFile.exists())
			{
				newFile.createNewFile();
			}
			pw = new PrintWriter(new BufferedWriter (new FileWriter (newFile.getAbsolutePath())));

			Enumeration enumrow = inputVector.elements();
			while(enumrow.hasMoreElements())
			{
				// Every line is trimmed before it is written, so leading indentation is dropped
				// from the whole script, not only from the matched line.
				String tempLine = ((String)enumrow.nextElement()).trim();
				String strToBeAdded=null;
				if (tempLine.startsWith(searchString))
				{	
					StringTokenizer st = new StringTokenizer(tempLine);
					st.nextToken();
					// The text is inserted before the second token, e.g. "$JAVA_HOME/bin/java -cp
					// x Main" becomes "$JAVA_HOME/bin/java -Dmysql.home=$MYSQL_HOME -cp x Main". A
					// matched line with no second token makes nextToken throw, which the generic
					// catch turns into false.
					int index = tempLine.indexOf(st.nextToken());
					tempLine = tempLine.substring(0,index) + addString + tempLine.substring(index);
					if (strToBeAdded != null)
					{
						tempLine=strToBeAdded;	
					}
				}
				pw.println(tempLine);
			}
			pw.flush();
			if(pw.checkError()){
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			if(pw != null){
				pw.close();
			}
		}
		// The original is deleted before the _tmp file is renamed onto it. If the delete fails,
		// the _tmp file is left in place and false is returned.
		try{				
			File oldFile = new File(path+File.separator+oldFilename);
			boolean deleted = false;
			boolean done = false;

			if(oldFile.exists())
			{
				deleted  = oldFile.delete();
			}
			if(deleted)
			{
				File newFile = new File(path +File.separator+ oldFilename +"_tmp");
				done = newFile.renameTo(oldFile);
			}
			return done;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}		
	}
	public boolean updateChanges(XMLNode modSeg, String targetDir, File ffile)
	{

        String OsName  = System.getProperty("os.name");
		
		String siteScriptDir = targetDir + File.separator +"bin" +File.separator +"backup";
        if(OsName.toUpperCase().startsWith("WINDOWS"))
        {
			searchString = "%JAVA_HOME%\\bin\\java";
            addString = "-Dmysql.home=%MYSQL_HOME% ";
            fileName = "BackupDB.bat";
        }
        else
        {
			searchString = "$JAVA_HOME/bin/java";
            addString = "-Dmysql.home=$MYSQL_HOME "; 
            fileName = "BackupDB.sh";             
        }  
		// A script that cannot be read also counts as already modified, so updateChanges then
		// reports success without changing anything.
		if(checkAlreadyModified(siteScriptDir,fileName)) {
			return true;
		}
			
		// The saved copy goes under ffile at the same bin/backup relative path; missing
		// directories are created first.
		File siteDir = new File(ffile.getAbsolutePath()+File.separator+"bin"+File.separator+"backup");
		if(!siteDir.exists()){
			siteDir.mkdirs();
		}
		boolean copied=copyFile(siteScriptDir +File.separator+ fileName , ffile.getAbsolutePath() +File.separator+ "bin" + File.separator + "backup" + File.separator + fileName);
		if(!copied){
			return false;
		}
		copied = modifyOldFile(siteScriptDir,fileName);
		if(!copied){
			// restore the original script from the backup copy
			copyFile(ffile.getAbsolutePath() +File.separator+ "bin" + File.separator + "backup" + File.separator + fileName, siteScriptDir +File.separator+ fileName);
			return false;
		}
		return true;
	}

	                 
	public boolean revertChanges(XMLNode modSeg, String targetDir)
	{
		return true;
		
	}

	/**
	 * The check matches -Dmysql.home anywhere in the file, not only on the java launch line.
	 */
	private boolean checkAlreadyModified(String path, String oldFilename){
		try{
			Vector inputVector = ConfChangeUtil.getLinesInVector(new File(path + File.separator + oldFilename));
			Enumeration enumrow = inputVector.elements();
			while(enumrow.hasMoreElements())
			{
				String tempLine = (String)enumrow.nextElement();
				if (tempLine.indexOf("-Dmysql.home") >= 0 )
				{
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return true;
		}
		return false;
	}
	
	
}
