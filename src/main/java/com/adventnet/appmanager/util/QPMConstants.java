package com.adventnet.appmanager.util;

/**
 * Constants of the quick fix packages (QPM).
 */
public class QPMConstants {

	/** The folder the server works in, where the quick fixes are downloaded and applied. */
	public static final String WORKING_DIR = AMSecurityUtil.AMFolders.APM_WORKING_FOLDER.getLocation();
}
