package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

/**
 * Applies the changes listed in an XML node to one file under the conf directory, and can restore
 * it from the backup copy that the update wrote under <backup folder>/conf.
 */
public class ServerParamsChanges implements ConfChanges
{
	String fileName = null;
	String home=null;
	File backupDir=null;

    public boolean updateChanges(XMLNode root,String confPath,File resourcePath)
	{
		home = confPath + File.separator;
		Vector childNodes=root.getChildNodes();
		fileName =(String)root.getAttribute("name");
		backupDir =resourcePath;
		return updateDatabaseConf(childNodes,resourcePath);
    }

    private boolean updateDatabaseConf(Vector childNodes,File resourcePath)
	{
		// home already ends with a separator, so this path contains a doubled separator.
		String fullFileName =home+File.separator+"conf"+File.separator+fileName;
		File configurationFile =new File(fullFileName);
		Vector originalSource=null;

		try
			{
				originalSource=ConfChangeUtil.getLinesInVector(configurationFile);
				// A null line list counts as a failure, the same as an exception.
				if(originalSource==null)
					return false;
		}
		catch(Exception e)
			{
				e.printStackTrace();
				return false;
		}

		ConfChangeUtil.addChangesIntoBuffer(childNodes,originalSource);

		return ConfChangeUtil.updateConfFile(originalSource,resourcePath,fileName,home,"conf");
	}

    /**
     * fileName and backupDir are set only by updateChanges, so revertChanges needs an earlier call
     * on this instance. Otherwise the paths name the file "null".
     */
    public boolean revertChanges(XMLNode root,String confPath)
	{
		String fullFileName =confPath+File.separator+"conf"+File.separator+fileName;
		String backupFile =backupDir+File.separator+"conf"+File.separator+fileName;
		File file =new File(fullFileName);
		File backup =new File(backupFile);

		if(backup.exists())
		{
			if(file.exists())
			{
				// The current file must be deleted first, or renameTo may fail on platforms that
				// do not replace an existing target.
				if(!file.delete())
				{
					System.err.println(" Cannot Revert the file "+fileName);
					System.err.println("File "+fullFileName+ "may be in use");
					return false;
				}
			}

			if(backup.renameTo(new File(fullFileName)))
			{
				System.out.println("Succes fully reverted the file "+fileName);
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
