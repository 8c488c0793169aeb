/*
 * Deletes the template files named by the node's PARAMETER_REMOVED children from
 * home/provisioningtemplates, with no backup. A missing directory or file counts as success, a
 * failed delete is only printed, and false comes only from an exception.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

public class DeleteProvisioningTemplates implements ConfChanges
{
	public boolean updateChanges(XMLNode node, String home, File targetDir)
	{
		try
		{
			String templateDirPath = home+File.separator+"provisioningtemplates";
			File templateDir = new File(templateDirPath);
			if(!templateDir.isDirectory()){
				return true;
			}
			Vector filesToBeRemoved = node.getChildNodes();
			int size = filesToBeRemoved.size();
			for(int i =0; i< size; i++)
			{
				XMLNode parameterNode = (XMLNode) filesToBeRemoved.elementAt(i);
				if(parameterNode.getNodeName().equals("PARAMETER_REMOVED"))
				{
					String templateName = (String) parameterNode.getAttribute("fileName");
					// A PARAMETER_REMOVED node without fileName makes this File constructor throw
					// NullPointerException, which ends the loop and returns false.
					File f = new File(templateDir, templateName);
					if(f.exists())
					{
						boolean fileDeleted = f.delete();
						if(!fileDeleted)
						{
							System.out.println("Can not delete the Provisioning template : "+templateName);
						}
					}
				}
			}
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
