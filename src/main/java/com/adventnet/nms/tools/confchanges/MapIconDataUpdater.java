/*
 * Appends DATA elements from a patch's NODES_TO_ADD section to NMS_HOME/conf/mapIcon.data when no
 * DATA element with the same TYPE exists yet. updateChanges stores nmsHome and backupDir in fields
 * because addNodeIfNotExist reads them through backUpTheFile, which copies the file before the
 * first addition. The merged list is then written back over the file.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

public class MapIconDataUpdater implements ConfChanges
{
	String fileName = "conf"+File.separator+"mapIcon.data";
	File backupDir;
	String nmsHome ;
	/**
	 * Kept per instance, so the backup is taken at most once per instance, even across several
	 * updateChanges calls.
	 */
	boolean firstTime = true;
	
	public MapIconDataUpdater ()
    {   
    }
	
	public boolean updateChanges(XMLNode mapIconNode ,  String nmsHome , File backupDir)
	{	
		this.backupDir = backupDir;
		this.nmsHome = nmsHome;
		XMLDataReader reader  ;
		Vector childNodes ;
		try
		{
			reader = new XMLDataReader( "file:"+ nmsHome+File.separator+fileName);
			
			XMLNode root = reader.getRootNode();
			childNodes = root.getChildNodes();
	
			Vector mapIconNodeChilds = mapIconNode.getChildNodes();
			int nChild = mapIconNodeChilds.size();
			
			for(int i =0 ; i < nChild;i++)
			{
				XMLNode tempNode = (XMLNode)mapIconNodeChilds.elementAt(i);
				// Only element children of NODES_TO_ADD are added.
				if(tempNode.getNodeType() ==XMLNode.ELEMENT && tempNode.getNodeName().equals("NODES_TO_ADD"))
				{
					Vector mapIconNodeChild = tempNode.getChildNodes();
					int nodesToAddLength = mapIconNodeChild.size();
					for(int j=0;j< nodesToAddLength; j++)
					{
						XMLNode data = (XMLNode)mapIconNodeChild.elementAt(j);
						if(data.getNodeType() == XMLNode.ELEMENT )
						{
							// New nodes are appended to childNodes itself, so a later entry with
							// the same TYPE in the same patch is skipped.
							addNodeIfNotExist(childNodes,data);	
						}
					}
				}			
			}
			
			
			root.setChildNodes(childNodes);
			// The file is rewritten even when nothing was added.
			XMLDataWriter  xdw = new XMLDataWriter(nmsHome+File.separator+fileName, root);
			return true;   //successful updation
		}
		catch(Exception e)
		{
			System.out.println("Exception while getting the Updating the conf file mapIcon.data: "+e);
		}
		return false ;
	
	}
	
	private void backUpTheFile( File backupTo , String fileName ,String nmsHome)
	{
		try
		{
			if( !backupTo.exists() )
			{
				backupTo.mkdirs();
			}
			// fileName already includes the conf folder, so the copy lands in
			// backupTo/conf/mapIcon.data.
			File targetFile = new File(backupTo.toString() , fileName);	
			NarUtils.copyFile(new File(nmsHome+File.separator+ fileName)  ,  targetFile);
		}
		catch(Exception e)
		{
			System.err.println("Exception while taking the backup: "+e);
		}
	}
	
	//Writing the data if it is not already existing
	private void  addNodeIfNotExist(Vector childNodes , XMLNode data )
	{
		boolean addNode = true;
		int nChild = childNodes.size();
		for(int k = 0;k<nChild;k++)
		{
			XMLNode tempNode = (XMLNode)childNodes.elementAt(k);
			if(tempNode.getNodeType() == XMLNode.ELEMENT)
			{
				if("DATA".equals(tempNode.getNodeName()))
				{					
					if( tempNode.getAttribute("TYPE").equals(data.getAttribute("TYPE")))
					{
						addNode = false;
						break;
					}	
				}
			}
		}
		if(addNode)
		{
			if(firstTime)
			{
				// Runs before the entry is appended and before the file is written, so the copy
				// holds the original contents.
				backUpTheFile(backupDir,fileName,nmsHome);
				firstTime = false;
			}
			childNodes.addElement(data);
		}		
	}
	

}
