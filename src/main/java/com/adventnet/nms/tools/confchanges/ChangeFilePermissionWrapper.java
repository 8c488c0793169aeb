/*
 * Adapts ChangeFilePermission to the update tool's pre/post-process interface: install passes the
 * "command" and "filename" properties through and returns its 1 or 3 code, revert reports 1
 * without acting, and no files are declared for change or backup.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.tools.update.PrePostProcessInterface;

import java.util.Properties;

public class ChangeFilePermissionWrapper implements PrePostProcessInterface 
{
	public int install(Properties properties)
	{
		String command = properties.getProperty("command");
		String fileName = properties.getProperty("filename");

		return new ChangeFilePermission().changePermission(fileName, command);
	}

	public int revert(Properties properties)
	{
		return 1;
	}

	public String getErrorMsg() 
	{
		return null;
	}

	public Object[] getFilesToModify()
	{
		return null;
	}

	public boolean isFilesToBeBackedUp()
	{
		return false;
	}
}
