package com.adventnet.nms.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads a class afresh from its class file under a directory, so that a changed class can be
 * taken into the running server (NmsUtil.reloadClass). Each loader defines the class anew.
 */
public class NmsClassLoader extends ClassLoader
{
	public NmsClassLoader()
	{
		// Classes the loaded class refers to come from this parent; the named class itself is read
		// from the file and never asked of the parent.
		super(NmsClassLoader.class.getClassLoader());
	}

	/**
	 * Reads directory/<name with dots as separators>.class and defines the class from it; null if
	 * the file cannot be read. (This takes the place of ClassLoader.findClass(module, name).)
	 */
	public Class findClass(String directory, String name)
	{
		File file = new File(directory, name.replace('.', File.separatorChar) + ".class");
		try
		{
			byte[] data = Files.readAllBytes(file.toPath());
			// A loader defines a name only once; a second call for the same name throws
			// LinkageError, so each reload needs a new loader.
			return defineClass(name, data, 0, data.length);
		}
		catch(IOException ioe)
		{
			// Any read failure is logged and gives null, so callers must check for it.
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Cannot read class file ") + file, ioe);
			return null;
		}
	}
}
