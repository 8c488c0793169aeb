/*
 * Adds FILTER entries from a patch node to NMS_HOME/conf/map.filters, skipping any whose className
 * is already listed, and copies the original file to the backup directory's conf folder before the
 * first change. main runs the same update for every node named map.filters in
 * conf/ConfChanges.xml, relative to the working directory, using "." as the home and ./backup as
 * the backup directory.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

class MapFiltersUpdater implements ConfChanges
{		
		public   MapFiltersUpdater()
		{
			
		}

	public static void main(String[] rg)
	{
		MapFiltersUpdater mfu = new MapFiltersUpdater();
		File f = new File("conf"+File.separator+"ConfChanges.xml");		
		Vector vect = (new XMLDataReader(f.toString(),false)).getRootNode().getChildNodes();
		XMLNode tempNode = null;
		for(int i=0;i <vect.size(); i++)
		{
			tempNode = (XMLNode)vect.elementAt(i);
			if((String)tempNode.getAttribute("name") != null && ((String)tempNode.getAttribute("name")).trim().equals("map.filters"))
			{
				mfu.updateChanges(tempNode, "." ,new File("./backup"));
			}
		}

		
	}

	public boolean updateChanges(XMLNode existingData ,  String nmsHome , File backupDir)
	{
		// Local, so the backup is copied at most once per call, just before the first write that
		// changes the file.
		boolean firstTimeInsert = true;

		String mapFilters = nmsHome+File.separator+"conf"+File.separator+"map.filters";
		File mapsBackUpFilesDir = new File(backupDir.toString()+File.separator+"conf");
		if(!mapsBackUpFilesDir.exists())
		{	
			mapsBackUpFilesDir.mkdirs();
		}
		String mapsBackupFilesPath = nmsHome+File.separator+"conf"+File.separator+"backup";
		File mapFiltersFile = new File(mapFilters);
		File backupFile = null;
		String backupFilterFile = null;
		

		backupFilterFile = mapsBackUpFilesDir.toString()+File.separator+"map.filters";
		backupFile = new File(backupFilterFile);

		if((String)existingData.getAttribute("name") != null && ((String)existingData.getAttribute("name")).trim().equals("map.filters"))
		{		
			Vector childds = existingData.getChildNodes();
			int nChildNodes = childds.size();
			// Only PARAMETER_ADDED children are processed, and FILTER nodes inside them are
			// applied one by one.
			for(int i = 0 ; i< nChildNodes; i++)
			{
				XMLNode child = (XMLNode) childds.elementAt(i);
				if(child.getNodeName().trim().equals("PARAMETER_ADDED"))
				{
					Vector nodess = child.getChildNodes();
					int nodeslength = nodess.size();
					
					XMLNode filterNode = null;
					for(int j = 0 ; j<nodeslength ; j++)
					{
						filterNode = (XMLNode)nodess.elementAt(j);
						if(filterNode.getNodeName().trim().equals("FILTER"))
						{
							//Modify map.filters file and add the FILTER entry
							
							//Get map.filters file for performing xml operations on that file
							File file = new File(mapFilters);
							// The file is read again for every FILTER, so each one is checked
							// against what the previous iteration wrote.
							XMLDataReader reader = new XMLDataReader(mapFilters, false);
							if(!file.exists())
							{
								System.out.println(mapFilters+" Not Found !!!");
								return false;
							}
							try
							{
								XMLNode root = reader.getRootNode();
								boolean isChanged = false;
								if(root.getNodeName().trim().equals("FILTER_LIST"))
								{
									boolean present = false;
									Vector vec = root.getChildNodes();
									for(int k=0;k<vec.size(); k++)
									{
										XMLNode rr = (XMLNode)vec.elementAt(k);
										// Other node kinds are
										// never treated as a match.
										if(rr.getNodeType()==XMLNode.ELEMENT)
										{
											Hashtable t = rr.getAttributeList();
											Hashtable key = filterNode.getAttributeList();
											// The match ignores case, e.g. a new className
											// "x.Filter" counts as present when the file already
											// has "X.FILTER".
											if(((String)key.get("className")).equalsIgnoreCase((String)t.get("className")))
											{	
													present= true;
													break;
											}
										}
									}
									if(!present)
									{
										root.addChildNode(filterNode); 
										isChanged = true;
									}
								}
								// The copy runs before the writer below, so the file copied is
								// still the unmodified one even though the tree already holds the
								// new filter.
								if(firstTimeInsert && isChanged)
								{
									NarUtils.copyFile(mapFiltersFile , backupFile );
									System.out.println("Backup created successfully");
									firstTimeInsert = false;
								}
								// The file is rewritten for every FILTER, even when nothing was
								// added.
								XMLDataWriter writer = new XMLDataWriter(mapFilters,root); 
								System.out.println("FILTER entry in map.filters UPDATED");
							}
							catch(Exception e)
							{
								// An exception is printed and the loop moves on, so the method can
								// still return true.
								e.printStackTrace();
							}
						}
						//end of if FILTER
					}// end of every FILTER node update (i.e in map.filters file)
					
				}//end of if (i.e if <PARAMETER ADDED>
					
			}//end of for (till childds length)
			
		
		
		}
		else
		{
			// Any node not named map.filters is rejected with false.
			return false;
		}
		return true;

	}
}
