/*
 * Applies a change description to conf/Polling.conf. PARAMETER_ADDED entries with PROTOCOL
 * children are added to PROVIDER elements, and PARAMETER_DELETED entries remove matching
 * POLLING_OBJECT elements or provider children. The file is copied to backupDir/conf/Polling.conf
 * and rewritten only when at least one insertion or deletion took place. main runs the update
 * standalone: it reads conf/ConfChanges.xml and applies each child named Polling.conf against the
 * current directory, with ./backup as the backup directory.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PollingDotConfUpdater implements ConfChanges
{

	public PollingDotConfUpdater()
	{
	}
	public static void main(String[] args)
	{
		PollingDotConfUpdater pduo = new PollingDotConfUpdater();
		 
		File f = new File("conf"+File.separator+"ConfChanges.xml");
		XMLDataReader xdr = new XMLDataReader(f.toString(),false);
		XMLNode rootNode = xdr.getRootNode();
		Vector vec = rootNode.getChildNodes();
		XMLNode childNode = null;
	
		for(int t = 0;t < vec.size(); t++)
		{	
			childNode = (XMLNode)vec.elementAt(t);
			if((String)childNode.getAttribute("name") != null)
				if(((String)childNode.getAttribute("name")).trim().equals("Polling.conf"))
					pduo.updateChanges(childNode,".",new File("./backup"));
		}
	}
	
	/**
	 * Returns false, with no backup and no write, when installNode is not named Polling.conf, when
	 * the file is missing, when an insertion fails, or when nothing changed. Otherwise it returns
	 * true after the backup and the write.
	 */
	public boolean updateChanges(XMLNode installNode, String sourceDir, File backupDir) 
	{
		int insertionFlag = 0;
		boolean delFlag = false;
		String targfileName = null;
		
		File f;
		targfileName = sourceDir+File.separator+"conf"+File.separator+"Polling.conf";
		f  = new File(targfileName);
		File backupFile;
		
		// The backup target is backupDir/conf/Polling.conf, and its directories are created on
		// first use; f keeps the source path.
		backupFile = new File(backupDir.toString()+File.separator+"conf");
		if(!backupFile.exists())
			backupFile.mkdirs();
		
		
		targfileName = backupFile.toString()+File.separator+"Polling.conf";
		backupFile = new File(targfileName);
		
		if((String)installNode.getAttribute("name")!=null)
			if(((String)installNode.getAttribute("name")).trim().equals("Polling.conf"))
			{
				String Filename = sourceDir+File.separator+"conf"+File.separator+"Polling.conf";
				File file = new File(Filename);
				XMLDataReader xdr = new XMLDataReader(Filename,false);
				XMLNode rootNode = xdr.getRootNode();	
				if(!file.exists())
				{
					System.out.println(Filename+ " Not Found !!!");
					return false;
				}
				else			
				{
					Vector childNodes = installNode.getChildNodes();
					int size = childNodes.size();
					for(int t = 0;t < size; t++)
					{	
						XMLNode childNode = (XMLNode)childNodes.elementAt(t);
						
						
						// Child nodes with any other name are ignored.
						if((childNode.getNodeName().trim()).equals("PARAMETER_ADDED"))
						{
							Vector pChilds = childNode.getChildNodes();
							int subSize = pChilds.size();
							for(int i = 0;i < subSize; i++)
							{
								
								XMLNode parameterNode = (XMLNode)pChilds.elementAt(i);
								if((parameterNode.getNodeName().trim()).equals("PROTOCOL"))
								{							
									try
									{
										// A PROTOCOL node is added to a PROVIDER only if no child
										// of that provider has an attribute whose name matches,
										// ignoring case, any attribute name of the PROTOCOL node.
										// Despite its name, protocolNotFound becomes true when
										// such a match is found.
										Vector newChilds = rootNode.getChildNodes();
										int newSize = newChilds.size();
										for(int j = 0; j < newSize; j++)
										{
											XMLNode newnode = (XMLNode)newChilds.elementAt(j);
											if(newnode.getNodeType() != XMLNode.COMMENT)
												if((newnode.getNodeName().trim()).equals("PROVIDER"))
												{
													XMLNode newchild = null;
													boolean protocolNotFound = false;
													
													
													Vector nchild = newnode.getChildNodes();
													for(int k = 0;k<nchild.size();k++)
													{
														
														newchild = (XMLNode)nchild.elementAt(k);
														if(newnode.getNodeType() == XMLNode.ELEMENT)
														{
															Hashtable attr = newchild.getAttributeList();
														
															Enumeration keyNames = parameterNode.getAttributeList().keys();
															
															while(keyNames.hasMoreElements())
															{
																String key = (String)keyNames.nextElement();
																boolean keyFound = false; 
																Enumeration attrKeyNames = attr.keys();
																
																while(attrKeyNames.hasMoreElements())
																{
																	String atrkeyName = (String)attrKeyNames.nextElement();
																	if(key.equalsIgnoreCase(atrkeyName))
																	{
																		keyFound = true;
																		protocolNotFound = true;
																		break;
																	}
																}
																
																if(keyFound)
																	break;
															}
														}
														
													}
										
													if(!protocolNotFound)
													{
														newnode.addChildNode(parameterNode);
														insertionFlag = 1;
													}
												}
										}
									}
									catch(Exception exe)
									{
										// Aborting here returns before the backup and the write,
										// so in-memory edits made so far are dropped.
										exe.printStackTrace();
										return false;
									}
								}
								
							}
						}
						else if((childNode.getNodeName().trim()).equals("PARAMETER_DELETED"))
						{
							if(handleParameterDeleted(rootNode,childNode))
								delFlag = true;
						}
					}
					
					
					// With neither an insertion nor a deletion, the file is left untouched and no
					// backup is made.
					if(insertionFlag == 0 && !delFlag)
						return false;
				}
				
				// The copy is made before the writer is created, so the backup holds the file as
				// it was before the in-memory edits.
				NarUtils.copyFile(f,backupFile);			
				XMLDataWriter dataWriter=new XMLDataWriter(Filename,rootNode);	
			}
			else
				return false;
		else
			return false;	
		return true;
			

	}

	/**
	 * Sends each POLLING_OBJECT child and each PROVIDER child to its own handler, and reports true
	 * if either handler deleted anything.
	 */
	private boolean handleParameterDeleted (XMLNode parentNode, XMLNode elementNode)
	{
		boolean status = false;
		Vector pChilds = elementNode.getChildNodes();
		for(int i = 0; i < pChilds.size(); i++)
		{	
			XMLNode parameterNode = (XMLNode)pChilds.elementAt(i);
			if((parameterNode.getNodeName()).equals("POLLING_OBJECT"))
			{
				if(handlePollingObjectDeletion(parentNode,parameterNode))
					status = true;
			}
			else if((parameterNode.getNodeName()).equals("PROVIDER"))
			{
				if(handleProviderDeletion(parentNode,parameterNode))
					status = true;		
			}
		}
		return status;
	}
	
	/**
	 * Removes only the first top-level POLLING_OBJECT whose name equals the removal node's name;
	 * the removal node must have a name attribute, or the comparison throws.
	 */
	private boolean handlePollingObjectDeletion (XMLNode parentNode, XMLNode removeNode)
	{
		boolean status = false;
		String name = (String)removeNode.getAttribute("name");
		Vector pChilds = parentNode.getChildNodes();
		for(int i = 0; i < pChilds.size() ; i++)
		{
			XMLNode childNode = (XMLNode)pChilds.elementAt(i);
			if(childNode.getNodeType() != XMLNode.COMMENT)
				if((childNode.getNodeName()).equals("POLLING_OBJECT"))
				{
					String toCompare =(String)childNode.getAttribute("name");
					if(name.equals(toCompare))
					{
						parentNode.deleteChildNode(childNode);
						status = true;
						break;
					}	
				}
		}
		return status;	
	
	}
	
	/**
	 * Treats each child of removeNode as an attribute pattern and deletes every child of every
	 * top-level PROVIDER whose attributes equal each pattern value. A provider left with no
	 * children is removed from the root. For example, the pattern {name="x"} deletes all provider
	 * children named x.
	 */
	private boolean handleProviderDeletion (XMLNode parentNode, XMLNode removeNode)
	{
		boolean status = false;
		Vector pChilds = removeNode.getChildNodes();
		for(int i = 0;i < pChilds.size(); i++)
		{
			XMLNode deleteNode = (XMLNode)pChilds.elementAt(i);
			Hashtable keyHash  = deleteNode.getAttributeList();
			Vector pRootChilds = parentNode.getChildNodes();

			
			
			for(int j = 0; j < pRootChilds.size(); j++)
			{
				XMLNode iterateNode = (XMLNode)pRootChilds.elementAt(j);
				if(iterateNode.getNodeType() != XMLNode.COMMENT)
					if((iterateNode.getNodeName()).equals("PROVIDER"))
					{
						Vector searchNodes = iterateNode.getChildNodes();
						
						for (int k = 0; k < searchNodes.size(); k++)
						{
							XMLNode searchNode = (XMLNode)searchNodes.elementAt(k);
							Hashtable h = searchNode.getAttributeList();
							Enumeration e  = keyHash.keys();
							// the entry is removed only when every key and its value matches
							boolean nF = !keyHash.isEmpty();
							while(e.hasMoreElements())
							{
								String key = (String)e.nextElement();
								if(!keyHash.get(key).equals(h.get(key)))
								{
									nF = false;
									break;
								}
							}
		
							
							if(nF == true)
							{
								// The index steps back so the element that moves into
								// position k is examined next.
								iterateNode.deleteChildNode(searchNode);
								k--;
								if(iterateNode.getChildNodes().size() == 0)
								{
									iterateNode.removeFromParent();
									// Removing the provider shifts the next root child into
									// position j, so j steps back just as k does.
									j--;
								}
								status = true;
							}
						}
					}
			}
		}
		return status;	
	
	
	}

}
