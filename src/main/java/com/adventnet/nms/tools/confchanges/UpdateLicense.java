/*
 * Installs the license data file under nmsHome/classes: an existing one is kept and backed up,
 * otherwise the shipped petinfo.dat_new is promoted to it.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLNode;

import java.io.File;

/**
 * Handles the license file classes/petinfo.dat.
 * If petinfo.dat exists it is backed up and petinfo.dat_new is removed,
 * otherwise petinfo.dat_new is renamed to petinfo.dat.
 *
 */

public class UpdateLicense implements ConfChanges {
	
	public UpdateLicense() {
	}
	
	public boolean updateChanges(XMLNode node, String nmsHome, File backUpDir) {
		String repFile = nmsHome+File.separator+"classes"+File.separator+"petinfo.dat";
		String newFile = nmsHome+File.separator+"classes"+File.separator+"petinfo.dat_new";
		File repFileClass = new File(repFile);
		File newFileClass = new File(newFile);
		if(repFileClass.exists()) {
			File backUpClasses = new File(backUpDir+File.separator+"classes");
			if(!backUpClasses.exists())
				backUpClasses.mkdirs();
			// The backup copy lands at backUpDir/classes/petinfo.dat, after that directory is
			// created if missing.
			createBackup(repFileClass,backUpClasses);
			if(newFileClass.exists())
				newFileClass.delete();
		} else if(newFileClass.exists()) 
			newFileClass.renameTo(repFileClass);
		// Always returns true, even when neither file exists and nothing changed.
		return true;
	}
	
	public void createBackup(File file, File backUpdir)
	{
		// The target name is fixed to petinfo.dat whatever the source file is called.
		String fileName = backUpdir.toString() +File.separator+"petinfo.dat";
		NarUtils.copyFile(file, new File(fileName));
		System.out.println("Backup of UpdateLicense created successfully");
	}

}
