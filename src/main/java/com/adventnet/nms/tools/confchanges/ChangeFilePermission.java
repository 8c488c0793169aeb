/*
 * Runs a caller-supplied command on a file on non-Windows systems and maps the outcome to 1 for
 * success or skip and 3 for failure, printing each failure reason to standard error.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;

public class ChangeFilePermission
{
	/**
	 * On Windows this returns 1 before any checks, even for a null or missing file name.
	 */
	public int changePermission(String fileName, String command)
	{
		Process p = null;
		
		if(System.getProperty("os.name").toLowerCase().startsWith("win"))
		{
			//if windows, pass the permission changes
			return 1;
		}
		else
		{
			if(fileName == null || fileName.trim().equals(""))
			{
				System.err.println(" No File specified to change the permission ");
				return 3;
			}
			else
			{
				File f = new File(fileName);
				if(!f.exists())
				{
					System.err.println("File " +fileName +" does not exist. File permission not changed" );
					return 3;
				}
			}
		}

		
		// Runtime.exec splits this string on whitespace, so a file name containing spaces reaches
		// the command as several arguments.
		String changePermCommand = command + " " +fileName;
		try
		{
			p=Runtime.getRuntime().exec(changePermCommand);
			p.getErrorStream();
			p.waitFor();
		}
		catch(Exception e)
		{
			System.err.println("Exception in changing permission for file : " + fileName);
			return 3;
		}
		finally
		{
			if(p !=null)
			{
				p.destroy();
			}
		}

		// Reached only after waitFor has returned, so the exit value is available even though the
		// process was destroyed in finally.
		if(p.exitValue() != 0)
		{
			System.err.println(" File permission not changed for the file "+fileName);
			return 3;
		}
		
		return 1;
	}
}
