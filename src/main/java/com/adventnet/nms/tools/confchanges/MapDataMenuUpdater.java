package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

/**
 * This class handles the client menu file updates. For now this provides
 * functionalities to update menu items and also remove menu items.
 */

public class MapDataMenuUpdater implements ConfChanges 
{
	/**
	 * Reused across calls, so its first-time backup flag is set only once for this updater.
	 */
	MenuFileUpdater mfu = null;
	boolean firstTime = true;

    public MapDataMenuUpdater()
    {
        mfu = new MenuFileUpdater();
    }
	
	/**
	 * This method is responsible for calling the respective handler methods 
	 * of the class <blockquote><code>MenuFileUpdater</code></blockquote>.
	 * (namely <blockquote><code>removeMenuItem</code></blockquote> 
	 * and <blockquote><code>updateMenuItem</code></blockquote>)
	 * 
	 * @param menuNode  XMLNode that holds the data of a patch
	 * @param nmsHome	Location of <blockquote><code>NMS_HOME</code></blockquote> folder
	 * @return boolean Whether the updation was successful or not 
	 */
	public boolean updateChanges(XMLNode menuNode , String nmsHome , File backupDir)
	{
		String attr = (String) menuNode.getAttribute("name");
		// Keeps only the part after the last '/', so a name without a slash is used whole.
		String menuFileName = attr.substring(attr.lastIndexOf('/')+1);
		String filePath = nmsHome+File.separator+"mapdata"+File.separator+"menus"+File.separator+menuFileName;
		File currentMenu = new File(filePath);
		String target = null;
		File backupdir = null;
		File backupfile = null;
		boolean flag = true;

		backupdir = new File(backupDir.toString()+File.separator+"mapdata"+File.separator+"menus");
		if(!backupdir.exists())
		{
			backupdir.mkdirs();
		}
		target = backupdir.toString()+File.separator+menuFileName;
		backupfile = new File(target);

		try
		{
			Vector childs = menuNode.getChildNodes();
			int nChild = childs.size();
			// Stays false when no MENU child has a remove or update action.
			flag = false;
			for(int i =0;i< nChild; i++)
			{
				XMLNode menuNodeChild = (XMLNode)childs.elementAt(i);
				// Every child is assumed to be a MENU element with an action attribute; a missing
				// action throws and the method returns false.
				if(menuNodeChild.getNodeName().trim().equals("MENU") && menuNodeChild.getAttribute("action").equals("remove"))
				{
					flag = mfu.removeMenuItem(menuNodeChild, filePath, currentMenu, backupfile); 
					// Only the first MENU child with a recognised action is applied; the rest are
					// ignored.
					break;
				}
				else if(menuNodeChild.getNodeName().trim().equals("MENU") && menuNodeChild.getAttribute("action").equals("update"))
				{
					flag = mfu.updateMenuItem(menuNodeChild, filePath, currentMenu, backupfile); 
					break;
				}
			}
			return flag;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
}
