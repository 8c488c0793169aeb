/*
 * Merges logging entries from a patch node into NMS_HOME/conf/logging_parameters.conf and can
 * restore the earlier copy. updateChanges parses the file with readTheConfFile, which stores the
 * reader in the xmlReader field. takeBackUp and the final write both use that reader, so the parse
 * must come first. The unmodified tree is written to the backup directory before anything is
 * added. Each FILENAME child of the patch then passes its first child to addKey and
 * checkAndAddEntry, which attach it under a matching FileName entry only when that entry has no
 * child with the same Name. revertChanges restores from the backup directory recorded by the last
 * updateChanges on this instance.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LoggingFileChanges implements ConfChanges
{
	boolean changes = false;
	/**
	 * Set by updateChanges so that revertChanges on the same instance restores from the same
	 * backup directory; it stays null on a fresh instance.
	 */
	private File lastBackupSubDir = null;

	public boolean updateChanges(XMLNode existingData , String nmsHome , File backupDir)
	{
		// Guarantees a trailing separator before paths are built, e.g. "/opt/nms" becomes
		// "/opt/nms/".
		if(!nmsHome.endsWith(File.separator))
		{
			nmsHome = nmsHome + File.separator;
		}
		if(existingData == null || !existingData.getNodeName().trim().equals("CONF-FILE"))
		{
			System.err.println("Wrong data Node received ");
			return false;
		}

		Hashtable h = existingData.getAttributeList();
		String confFileName = (String)existingData.getAttribute("name");
		// Any other file name falls through to return true without touching disk.
		if(confFileName.trim().equals("logging_parameters.conf"))
		{
			String confFilePath = nmsHome+File.separator+"conf"+File.separator+confFileName;
			System.out.println("Updating Configuration Information in file"+confFilePath);
			XMLNode root = readTheConfFile(confFilePath);
			if(root == null)
			{
				return false;
			}
			//Take BackUp 
			File BackupSubDir = new File(backupDir.toString()+File.separator+"conf");
			if(!BackupSubDir.exists()) 
			{
				BackupSubDir.mkdirs();
			}
			lastBackupSubDir = BackupSubDir;
			// The backup is written after parsing but before addKey changes the tree, so it holds
			// the file as it was on disk.
			takeBackUp(nmsHome,"logging_parameters.conf",BackupSubDir);
			//Get the child for existingData
			Vector childVect = existingData.getChildNodes();
			if(childVect == null)
			{
				System.err.println(" Error in getting information to update Configuration file");
				return false;
			}
			for(int i=0;i<childVect.size();i++)
			{
				XMLNode tempNode = (XMLNode)childVect.elementAt(i);		
				// Text and other node kinds among the children are skipped.
				if(tempNode.getNodeType() == XMLNode.ELEMENT)
				{
					String strIndicator = tempNode.getNodeName();
					if(strIndicator != null && strIndicator.equals("FILENAME"))
					{
						String fileName = (String)tempNode.getAttribute("FileName");
						if(fileName != null && !fileName.trim().equals(""))
						{
							// Only the first child of the FILENAME node is inserted, and
							// elementAt(0) needs that node to have at least one child.
							addKey(fileName.trim(),root,(XMLNode)tempNode.getChildNodes().elementAt(0));
						}
					}
				}
			}
	    	// The whole tree, new entries included, is written back in the encoding the file was
	    	// read with.
	    	new XMLDataWriter(confFilePath,root,null,xmlReader.getEncoding());
		
		}
		return true;
		
			
	}

	/**
	 * Returns false when the root is not LOGGING_PARAMETERS_CONF; otherwise returns true whether
	 * or not any child's FileName matched, and an unmatched name is only reported.
	 */
	private boolean addKey(String fileName,XMLNode root,XMLNode element)
	{
		if(root.getNodeName().equals("LOGGING_PARAMETERS_CONF"))
		{
			Vector childNodes = root.getChildNodes();
			if(childNodes != null)
			{
				Enumeration ecs = childNodes.elements();
				boolean shallAdd = false;
				while(ecs.hasMoreElements())
				{
					XMLNode temp = (XMLNode)ecs.nextElement();
					String fName = (String)temp.getAttribute("FileName");
					// Every child with the same FileName is visited, so duplicate entries each
					// receive the element.
					if(fName.equals(fileName))
					{
						shallAdd = true;
						checkAndAddEntry(fileName, temp, element );
					}
				}//while ends
				if(!shallAdd)
				{
					System.out.println(" Entry for "+fileName+" not present");
				}
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Here root is one FileName entry, and element is appended only if none of its children
	 * already has the same Name, so applying a patch again leaves the file unchanged.
	 */
	private void checkAndAddEntry(String fileName,XMLNode root,XMLNode element)
	{
		String name = (String)element.getAttribute("Name");//getKey
		Vector childNodes = root.getChildNodes();
		Enumeration ecs = childNodes.elements();
		boolean shallAdd1 = true;
		while(ecs.hasMoreElements())
		{
			XMLNode cn = (XMLNode)ecs.nextElement();
			String existingName = (String)cn.getAttribute("Name");
			if( existingName.equals(name) )
			{					
				shallAdd1 = false;
				System.out.println(" Entry for "+name+" already present");
				break;	
			}
		}//While ends
		if(shallAdd1)
		{
			root.addChildNode(element);
		}
	}


	public boolean revertChanges(XMLNode existingData , String nmsHome )
	{
		if(!nmsHome.endsWith(File.separator))
		{
			nmsHome = nmsHome + File.separator;
		}

		String fileCnt =  (String)existingData.getAttributeList().get("name");
		if("logging_parameters.conf".equalsIgnoreCase(fileCnt))
		{
			// The file is restored from the backupDir used by updateChanges when known, else from conf/backup.
			File backupFile = (lastBackupSubDir != null) ? new File(lastBackupSubDir, "logging_parameters.conf") : new File(nmsHome+File.separator+"conf"+File.separator+"backup"+File.separator+"logging_parameters.conf");
			if(!backupFile.exists())
			{
				System.err.println("DEBUG From "+this.getClass().getName()+"FileNotFoundException : BackUP File logging_parameters.bak is not found in "+nmsHome+"/conf directory");
				return false;
			}
			// The live file is deleted first and the backup is then moved into its place, so after
			// a successful rename the backup file is gone.
			new File(nmsHome+File.separator+"conf"+File.separator+"logging_parameters.conf").delete();
			backupFile.renameTo(new File(nmsHome+File.separator+"conf"+File.separator+"logging_parameters.conf"));
		}
		return true;
		
	}

	private void takeBackUp(String nmsHome, String fileName ,File backupDir)
	{
		try
		{
			File f = new File(backupDir ,fileName);
			System.out.println("DEBUG From "+this.getClass().getName()+" Taking BackUP for "+fileName);		
			String filePath = f.getAbsolutePath();
			// Writes the reader's current tree, so this must run after readTheConfFile and before
			// the tree is modified.
			new XMLDataWriter(filePath,xmlReader.getRootNode(),null,xmlReader.getEncoding());
		}
		catch(Exception e)
		{
				System.err.println("DEBUG From "+this.getClass().getName()+"FATAL ERROR: Unable to take BackUP");
				e.printStackTrace();
		}
		
	}

	/**
	 * Shared by readTheConfFile, takeBackUp and the final write in updateChanges, and holds the
	 * most recent parse.
	 */
	XMLDataReader xmlReader = null;
	private XMLNode readTheConfFile(String filePath)
	{
		File existingConfFile = new File(filePath);
		// A missing or unreadable file yields null, which makes updateChanges return false before
		// any backup is taken.
		if(!existingConfFile.exists())
		{
			System.err.println("DEBUG From "+this.getClass().getName()+"Unable to find the file :"+filePath+" !!! ");
			return null;
		}
		try
		{
			xmlReader = new XMLDataReader(filePath, false,true,true); 
		}
		catch(Exception e)
		{
			System.err.println("DEBUG From "+this.getClass().getName()+"Unable to read the file :"+filePath+" !!! ");
			return null;
		}	
		return (xmlReader.getRootNode());
	}

}
