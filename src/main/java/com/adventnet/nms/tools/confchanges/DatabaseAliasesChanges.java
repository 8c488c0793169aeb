/*
 * Merges the node's child entries into the named conf file's lines through ConfChangeUtil and
 * writes the result with updateConfFile, passing the backup directory it was given. updateChanges
 * stores home, file name and backup directory in fields, so revertChanges on the same instance
 * only finds the right files after updateChanges has run.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Applies one XML change node to a single file under home/conf, named by the node's "name"
 * attribute, and can restore it from the backup copy that the update wrote under <backup folder>/conf.
 */
public class DatabaseAliasesChanges implements ConfChanges
{
	String fileName = null;
	String home = "";
	File backupDir = null;

	public boolean updateChanges(XMLNode node, String argHome, File targetDir)
	{
		home = argHome  + File.separator;
		fileName = (String)node.getAttribute("name");
		backupDir = targetDir;
		Vector changesVector = node.getChildNodes();
		return updateDatabaseConf(changesVector, targetDir);
	}

	private boolean updateDatabaseConf(Vector changesVector,File targetDir)
	{
		String fileLoc = home + File.separator + "conf" + File.separator + fileName;
		File confFile = new File(fileLoc);	

		Vector buffer = null;
		try
		{
			// If the file can't be read into lines, or reading throws, the method returns false
			// and nothing is written.
			buffer = ConfChangeUtil.getLinesInVector(confFile);
			if(buffer == null)
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		// Both passes work on the same buffer. New entries are added first, then existing ones are
		// updated.
		ConfChangeUtil.addChangesIntoBuffer(changesVector,buffer);
		ConfChangeUtil.updateChangesIntoBuffer(changesVector,buffer);				
		return ConfChangeUtil.updateConfFile(buffer,targetDir,fileName,home,"conf");
	}

	/**
	 * Returns true at the first non-comment line whose trimmed text starts with paramName. The
	 * match is a prefix test, so "db" also matches a line starting "dbuser".
	 */
	private boolean checkParamPresent(String paramName, Vector confVector )
	{
		Enumeration confAll = confVector.elements();

		while(confAll.hasMoreElements())
		{
			String line = (String)confAll.nextElement();

			if(line.trim().startsWith("#") )
			{
				continue;
			}

			if(line.trim().startsWith(paramName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the fileName and backupDir set by updateChanges; if that never ran, the paths end in "null".
	 */
	public boolean  revertChanges(XMLNode node,String home)
	{
		String fileLoc = home + File.separator + "conf" + File.separator + fileName;
		String backup = backupDir + File.separator + "conf"+File.separator+fileName;
		File confFile = new File(fileLoc);
		File backupFile = new File(backup);

		// The current file is deleted before the backup is moved over it. If the delete fails,
		// nothing is moved.
		if(backupFile.exists())
		{
			if(confFile.exists() == true)
			{
				boolean deleteFile = confFile.delete();

				if(deleteFile == false)
				{
					System.err.println(" Cannot Revert the file "+fileName);
					System.err.println("File "+fileLoc+"may be in use");
					return false;
				}

			}

			// renameTo moves the backup rather than copying it, so after a successful revert the
			// backup is gone and a second revert reports it missing.
			if(backupFile.renameTo(new File(fileLoc)))
			{
				System.out.println("Success fully reverted the file "+fileName);
				return true;
			}
			else
			{
				System.err.println(" Cannot Revert the file "+fileName);
				System.err.println("Back up file may be in use");
				return false;
			}
		}
		else
		{
			System.out.println(" Back up File doesnot exists cannot revert the file "+fileName);
			return false;
		}	
	}
}
