/*
 * Appends toolbar entries to html/defaultsToAllUsers/toolbar.xml under the install root.
 * updateChanges first checks that the file exists and backs it up to the same relative path inside
 * the backup directory. It then gathers the children of every PARAMETER_ADDED child of the given
 * node and adds them under the root of the parsed toolbar file, which it hands to XMLDataWriter.
 * Any exception, including a failed backup, makes updateChanges return false.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

public class ClientToolBarUpdater implements ConfChanges
{

	/**
	 * Relative to the install root, and reused as the relative path inside the backup directory.
	 */
	String fileName = "html"+File.separator+ "defaultsToAllUsers"+ File.separator+"toolbar.xml";
	String fileNameDir = "html"+File.separator+ "defaultsToAllUsers";


	public boolean updateChanges(XMLNode xn,String appRootInstall,File backupDir)
	{
		try
		{
			File parametersXML = new File(appRootInstall,fileName);
			if(!parametersXML.exists())
			{
				System.err.println(fileName+" is not found");
				return false;
			}
			// The backup is taken before the update list is inspected, so a copy is made even when
			// there is nothing to add.
			backUpTheFile(backupDir,fileName,appRootInstall);

			// fetch the parameter-updates
			Vector groupVector = xn.getChildNodes();
			if(groupVector == null || groupVector.size()==0)
			{
				//No updates required
				return true;
			}
			Vector paramUpdates = new Vector();

			for( int i=0; i<groupVector.size(); i++)
			{
				XMLNode child = (XMLNode)groupVector.elementAt(i);
				// Children with other names are ignored; children of several PARAMETER_ADDED nodes
				// are merged in document order.
				if( child.getNodeName().equals("PARAMETER_ADDED"))
				{
					Vector tmpParamUpdates = child.getChildNodes();
					for(int j = 0; j < tmpParamUpdates.size(); j++)
					{
						paramUpdates.addElement(tmpParamUpdates.elementAt(j));
					}
				}
			}
			addTreeNodes(paramUpdates, appRootInstall);
		}
		catch(Exception ex)
		{
			System.out.println("Exception while updating the toolbar.xml");
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	private void addTreeNodes(Vector paramUpdates, String appRootInstall)throws Exception
	{
		String fileStr = (appRootInstall+File.separator+fileName);
		XMLDataReader xmldr = new XMLDataReader(fileStr, false);
		XMLNode rootNode = xmldr.getRootNode();	
		XMLNode tmpNode;
		for(int i = 0; i < paramUpdates.size(); i++)
		{
			tmpNode = (XMLNode)paramUpdates.elementAt(i);
			// Nodes are appended after the existing children without being compared to them, so
			// running the same update twice adds its entries twice.
			rootNode.addChildNode(tmpNode);
		}
		XMLDataWriter xmlwr = null;

		xmlwr = new XMLDataWriter(appRootInstall+File.separator+fileName, rootNode);	
		System.out.println("Successfully updated -> "+appRootInstall+File.separator+fileName) ;
			

	}

	/**
	 * Creates the backup folder tree first, then passes the installed file and its backup path to
	 * NarUtils.copyFile; the exception is printed and rethrown, so toolbar.xml is not edited after
	 * a failed backup.
	 */
	private void backUpTheFile(File backUpDir, String rawRelativePath, String appRootInstall)throws Exception
	{
		try
		{
			File backTo = new File( backUpDir.toString(),fileNameDir);
			if(!backTo.exists())
			{
				backTo.mkdirs();
			}	
			File backFrom = new File(backUpDir.toString(), rawRelativePath);
			File fileToBeBacked = new File(appRootInstall+File.separator+rawRelativePath);
			NarUtils.copyFile(fileToBeBacked,backFrom);
	
		}	
		catch(Exception ex)
		{
			System.err.println("Exception while taking the backup of toolbar.xml file "+ex);
			throw ex;	
		}
	}
}
