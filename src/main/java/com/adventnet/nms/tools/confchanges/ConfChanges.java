package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;

/**
 * A configuration-change handler for one node of ConfChanges.xml: applies the changes that the
 * node lists to the files under the given home, keeping backups under the given folder.
 */
public interface ConfChanges
{
	/**
	 * Returns true when the changes were applied.
	 */
	public boolean updateChanges(XMLNode node, String home, File backupDir);
}
