package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class handles client menu file updations. Actually, three things 
 * are handled in this class. 1) Removal of a menu item 2) Updation of menu items. 
 * 3) Updation of menu items for a particular OS.
 */
public class MenuFileUpdater
{
	String menuItemName = null;
	/**
	 * Shared by remove and update, so only the first change made by this instance takes a backup.
	 */
	boolean firstTime = true;
	/**
	 * removes particular menu(s) from current menu file
	 * 
	 * @param menuItem	XMLNode that holds the menu item to be removed
	 * @param filePath	Path of the menu file
	 * @param currentMenuFile File obgect of the menu file
	 * @param backupFile 	File objcet to take backup
	 * @return boolean whether removal was successful or not
	 */

	public boolean removeMenuItem(XMLNode menuItem, String filePath, File currentMenuFile, File backupFile)
	{
		try
		{
			XMLDataReader reader = new XMLDataReader(filePath, false);
			XMLNode root  = reader.getRootNode();
			if(root == null)
			{
				return false;
			}
			Vector rootChilds = root.getChildNodes();

			// Only the first child of the MENU node is read; if it is not a MENU-ITEM, the name
			// left over from the previous call is used.
			XMLNode child1 = (XMLNode)(menuItem.getChildNodes()).elementAt(0);

			if(child1.getNodeName().trim().equals("MENU-ITEM"))
			{
				menuItemName = (String)child1.getAttribute("name");
			}
			
			Enumeration ecs = rootChilds.elements();
			while(ecs.hasMoreElements())
			{
				XMLNode Node = (XMLNode)ecs.nextElement();
				Hashtable Node_h = Node.getAttributeList();

				if(Node_h != null)
				{
					// Entries with attributes but no name attribute throw here, and the method
					// returns false.
					if((Node_h.get("name")).equals(menuItemName)) 
					{
						if(firstTime)
						{
							NarUtils.copyFile(currentMenuFile,backupFile);
							System.out.println("Backup created successfully" + currentMenuFile.toString());
							firstTime = false;
						}
						// This deletes while the Enumeration over the same Vector is still
						// running, so the element after a removed one can be skipped.
						root.deleteChildNode(Node);
					}
				}
			}
			XMLDataWriter writer = new XMLDataWriter(filePath,root);
			return true;
		}
		catch(Exception exe)
		{
			exe.printStackTrace();
			return false;
		}

	}
	/**
	 * updates the matching menu items by replacing their attributes with the new values.
	 * 
	 * @param node XMLNode that holds the menu item to be updated
	 * @param filePath	Path of the menu file
	 * @param currentMenuFile File obgect of the menu file
	 * @param backupFile	File object to take backup
	 * @return boolean whether updation was successful or not
	*/

	public boolean updateMenuItem(XMLNode node, String filePath, File currentMenuFile, File backupFile)
	{
		try
		{
			XMLDataReader reader = new XMLDataReader(filePath, false);
			XMLNode root  = reader.getRootNode();
			if(root == null)
			{
				return false;
			}
			Vector rootChilds = root.getChildNodes();

			Vector vec = node.getChildNodes();
			int len = vec.size();
			for(int i=0;i<len ;i++)
			{
				XMLNode menuItemNode = (XMLNode)vec.elementAt(i);
				if(menuItemNode.getNodeName().trim().equals("MENU-ITEM"))
				{
					Vector attrNode = menuItemNode.getChildNodes();
					// Each MENU-ITEM must hold at least two children: first the match keys, then
					// the new attribute values.
					XMLNode attrkeysNode = (XMLNode)attrNode.elementAt(0);
					XMLNode attrnVals = (XMLNode)attrNode.elementAt(1);
					Hashtable menuItemKey = attrkeysNode.getAttributeList();
					Hashtable menuItemValue = attrnVals.getAttributeList();
					Vector attrKeysVector = attrnVals.getAttrKeysVector();

					int size = attrKeysVector.size();

					Enumeration ecs = rootChilds.elements();
					while(ecs.hasMoreElements())
					{
						XMLNode Node = (XMLNode)ecs.nextElement();
						Hashtable Node_h = Node.getAttributeList();

						if(Node_h != null)
						{
							String validation = (String)Node_h.get("action_type");
							String value = (String)Node_h.get("action_value");
							String osKey = (String)menuItemKey.get("os_name");
							if(osKey != null)
							{
								osKey = osKey.toUpperCase();
							}
							String validateOs = System.getProperty("os.name").toUpperCase();

							// An entry is matched on action_type and action_value; when os_name is
							// given, the OS name must start with it, compared in upper case, e.g.
							// os_name windows matches Windows XP.
							if((validation != null && value != null) &&  
									((validation.equals(menuItemKey.get("action_type"))) && (value.equals(menuItemKey.get("action_value"))))
									&& (osKey == null || (validateOs.startsWith(osKey))))
							{
								if(firstTime)
								{
									NarUtils.copyFile(currentMenuFile,backupFile);
									System.out.println("Backup created successfully" + currentMenuFile.toString());
									firstTime = false;
								}
								for(int k=0;k<size;k++) 
								{
									String attrName = (String)attrKeysVector.elementAt(k);
									// The attribute is removed before it is set again; a name with
									// no value in the new set ends up as a null value.
									Node.removeAttribute(attrName);
									Node.setAttribute(attrName,(String)menuItemValue.get(attrName));
								}

							}
						}
					}

				}
			}

			XMLDataWriter writer = new XMLDataWriter(filePath,root);
			return true;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
