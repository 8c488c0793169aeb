/*
 * On SunOS only, replaces bin/startMySQL.sh under the NMS home with a fixed script. That script
 * starts mysqld from the MySQL home given as its first argument, or from ../mysql. updateChanges
 * first checks for the marker comment the new script carries, then backs up the current script
 * under the version home, and rewrites it only if the backup succeeded. Other systems and already
 * changed scripts count as success, and revertChanges does nothing.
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

public class StartMySQLScriptChanges implements ConfChanges
{
	

	String fileName = null;
	String home = null;

	/**
	 * Copies home/bin/startMySQL.sh to the same place under versionNmsHome as a backup.
	 **/
	private boolean copyBackupFile(String home, File versionNmsHome)
	{
		String oldFile = home+File.separator+"bin"+File.separator+"startMySQL.sh";
		File currentFile = new File(versionNmsHome.toString()+File.separator+"bin"+File.separator+"startMySQL.sh");
		if(! currentFile.exists() )
		{
			try
			{
				currentFile.createNewFile();
			}
			catch(IOException excep)
			{
				excep.printStackTrace();	
				return false;
			}
		}
		try
		{
			BufferedReader br = new BufferedReader( new FileReader(new File(oldFile)));	
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(currentFile)));

			String line=br.readLine();

			while(line!=null)
			{
				out.println(line);
				line=br.readLine();
			}

			out.flush();
			out.close();
			br.close();
			// checkError reports write failures that PrintWriter swallows, so a failed line makes
			// the result false.
			return !out.checkError();
		}
		catch(IOException excep)
		{
			excep.printStackTrace();
		}
		return false;
	}

	private boolean modifyOldFile(String home, File versionNmsHome)
	{
		String path = home+File.separator+"bin"+File.separator+"startMySQL.sh";
		
		try
		{
			// Opening the writer truncates the script, which is why updateChanges calls this only
			// after a successful backup.
			PrintWriter pw = new PrintWriter (new BufferedWriter(new FileWriter(path)));
			String oneCompleteLine = getNewScriptStringBuffer().toString();
			pw.print(oneCompleteLine);
			
			pw.flush();
			pw.close();
			return !pw.checkError();
		}
		catch (IOException excep)
		{
			excep.printStackTrace();
		}	
		return false;
	}
	
	public StringBuffer getNewScriptStringBuffer()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("# !/bin/sh\n");
		sb.append("# \n");
		sb.append("# This script has been changed to get MySQL home instead of NMS home.\n");
		sb.append("#\n\n");
		sb.append("if [ $# -gt 0 ] \n");
		sb.append("then \n");
		sb.append("        MYSQL_HOME=$1\n");
		sb.append("else \n");
		sb.append("        MYSQL_HOME=../mysql \n");
		sb.append("fi\n\n");
		sb.append("cd $MYSQL_HOME \n\n");
		sb.append("bin/safe_mysqld &\n");
		return sb;
	}
	
	private boolean checkAlreadyUpdate(String home)
	{
		String path = home+File.separator+"bin"+File.separator+"startMySQL.sh";
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(new File(path)));
			String line1 = br.readLine();
			while(line1 != null)
			{
				// The marker text comes from the header written by getNewScriptStringBuffer.
				if(line1.indexOf("This script has") >= 0)
				{
					br.close();
					return true;
				}
				line1 = br.readLine();
			}
			br.close();
		}
		catch(IOException excep)
		{
			excep.printStackTrace();
			// An unreadable script counts as already updated, so updateChanges leaves it untouched
			// and reports success.
			return true;
		}
		return false;
	}
	
	public boolean updateChanges(XMLNode node, String NmsHome, File VersionNmsHome)
	{
		// Proceeds only when os.name, upper-cased, contains SUNOS.
		if (System.getProperty("os.name").toUpperCase().indexOf("SUNOS") < 0)
		{
			return true;
		}
		//compare the startMySQL.sh to check the "This script has" message
		if(checkAlreadyUpdate(NmsHome))
		{
			return true;
		}
		if(copyBackupFile(NmsHome, VersionNmsHome))
		{
			return modifyOldFile(NmsHome, VersionNmsHome);
		}
		
		return false;
	}

	public boolean revertChanges(XMLNode node, String NetFlowHome)
	{
		
		return true;
	}

}
