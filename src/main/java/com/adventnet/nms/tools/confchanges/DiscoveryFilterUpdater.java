/*
 * Reads discovery.filters as XML and appends each FILTER under a PARAMETER_ADDED child whose
 * className is not already under the DISCOVERY_FILTERS root. The tree is then passed to
 * XMLDataWriter for the same file. The file is re-read for every FILTER, so each duplicate check
 * sees the entries handed to the writer for earlier ones. Before the first entry is added, the
 * current file is copied to <newHome>/conf/discovery.filters, which leaves the backup holding the
 * content from before any additions.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Adds new FILTER entries to discovery.filters. Called from the conf
 * changes when there are changes in discovery.filters.
 */
class DiscoveryFilterUpdater implements ConfChanges
{
	/**
	 * Default constructor.
	 */
	public DiscoveryFilterUpdater()
	{
	}

	/**
	 * Runs against conf/ConfChanges.xml relative to the working directory, with home "." and
	 * backup "./backup", for every top-level child named discovery.filters.
	 */
	public static void main(String[] args)
	{
		DiscoveryFilterUpdater dfu = new DiscoveryFilterUpdater();
		File file = new File("conf"+File.separator+"ConfChanges.xml");
		XMLDataReader xdr = new XMLDataReader(file.toString(),false);
		XMLNode rootNode = xdr.getRootNode();
		Vector childVector = rootNode.getChildNodes();
		XMLNode child = null;
		for(int i=0;i<childVector.size();i++)
		{
			child = (XMLNode) childVector.elementAt(i);
			String fileName = (String) child.getAttribute("name");
			if(fileName != null && fileName.trim().equals("discovery.filters"))
				dfu.updateChanges(child,".",new File("./backup"));
		}
	}
	public boolean updateChanges(XMLNode node, String home, File newHome)
	{
		boolean isBkpCreated = true;
		String filterFileName = home+File.separator+"conf"+File.separator+"discovery.filters";
		String backupFileName = home+File.separator+"conf"+File.separator+"backup";
		File file = new File(filterFileName);
		File bkpPath = new File(newHome.toString()+File.separator+"conf");
		// The backup conf folder is created before the name check, so even a node that is rejected
		// below leaves it behind.
		if(!bkpPath.exists())
		{
			bkpPath.mkdirs();
		}
		String newFileName = bkpPath.toString()+File.separator+"discovery.filters";
		File newFile = new File(newFileName);
		String fileName = (String) node.getAttribute("name");
		// Only a node named discovery.filters is handled; any other name returns false with no
		// changes.
		if(fileName == null || !fileName.trim().equals("discovery.filters"))
			return false;

		Vector childVector = node.getChildNodes();
		int size = childVector.size();
		for(int i=0;i<size;i++)
		{
			XMLNode paramNode = (XMLNode) childVector.elementAt(i);
			if(paramNode.getNodeName().trim().equals("PARAMETER_ADDED"))
			{
				Vector paramVector = paramNode.getChildNodes();
				int paramSize = paramVector.size();
				for(int j=0;j<paramSize;j++)
				{
					XMLNode aChild = (XMLNode) paramVector.elementAt(j);
					if(aChild.getNodeName().trim().equals("FILTER"))
					{
						File existFile = new File(filterFileName);
						XMLDataReader xdr = new XMLDataReader(filterFileName,false);
						if(!existFile.exists())
						{
							System.out.println(filterFileName + " Not Found !!!");
							return false;
						}
						try{
							XMLNode rootNode = xdr.getRootNode();
							boolean isEntryAdd = false;
							if(rootNode.getNodeName().trim().equals("DISCOVERY_FILTERS"))
							{
								boolean isFound = false;
								Vector filterVector = rootNode.getChildNodes();
								for(int k=0;k<filterVector.size();k++)
								{
									XMLNode bChild = (XMLNode) filterVector.elementAt(k);
									if(bChild.getNodeType() == XMLNode.ELEMENT)
									{
										Hashtable props = bChild.getAttributeList();
										String newClassName = (String)(aChild.getAttributeList()).get("className");
										String existClassName = (String)props.get("className");
										// Matching is case-insensitive. An existing filter without
										// className never matches, while a new FILTER without one
										// throws NullPointerException, which the catch below
										// prints before skipping that FILTER.
										if(newClassName.equalsIgnoreCase(existClassName))
										{
											isFound = true;
											break;
										}
									}
								}

								if(isFound == false)
								{
									rootNode.addChildNode(aChild);
									isEntryAdd = true;
								}
							}
							// The flag stays true until the backup is copied, so only the first
							// added entry triggers a copy.
							if(isBkpCreated && isEntryAdd)
							{
								NarUtils.copyFile(file,newFile);
								System.out.println("Backup created successfully");
								isBkpCreated = false;
							}
							// This runs for every FILTER, including when nothing was added or the
							// root was not DISCOVERY_FILTERS, and the message prints either way.
							XMLDataWriter xwd = new XMLDataWriter(filterFileName,rootNode);
							System.out.println("FILTER entry in discovery.filters UPDATED");
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// True is returned even if exceptions were caught and printed for some FILTER entries.
		return true;
	}
}
