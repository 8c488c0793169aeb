package com.adventnet.nms.util;

/**
 * Folders of the server shared by the client and server code. The start (NmsMainBE) sets
 * rootDir to the program's home, ending with '/'; usersDir defaults to the same folder.
 */
public class PureUtils
{
	/** The program's home, ending with a separator. */
	public static String rootDir = "./";

	/** The folder holding the users' files. */
	public static String usersDir = "./";
}
