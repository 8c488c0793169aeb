package com.adventnet.nms.store.serialize;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The files of the serialized stores, under the state directory of the home: saveState and
 * getState take a path without its ".state" suffix, deleteFile the file's whole name.
 */
public class SerializeUtil
{
	/**
	 * Resolved once, when the class loads.
	 */
	public static String statedir = new File(PureUtils.rootDir, NmsUtil.STATEDIR).getPath();

	/** Writes the bytes to statedir/path.state, creating its folders. */
	public static void saveState(String path, byte[] bytes) throws NmsStorageException
	{
		File file = new File(statedir, path + ".state");
		File parent = file.getParentFile();
		if(parent != null)
			parent.mkdirs();
		// Any existing file is overwritten. The stream is closed even when the write fails.
		try(FileOutputStream out = new FileOutputStream(file))
		{
			out.write(bytes);
		}
		catch(IOException e)
		{
			throw new NmsStorageException("Cannot save state file " + file + ": " + e.getMessage(), e);
		}
	}

	/** The bytes of statedir/path.state; null if there is no such file. */
	public static byte[] getState(String path) throws NmsStorageException
	{
		File file = new File(statedir, path + ".state");
		// A missing file gives null rather than an exception.
		if(!file.exists())
			return null;
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch(IOException e)
		{
			throw new NmsStorageException("Cannot read state file " + file + ": " + e.getMessage(), e);
		}
	}

	public static void deleteFile(String name)
	{
		// The name is used as given, with no ".state" added. The result of delete is ignored.
		new File(statedir, name).delete();
	}

	public static void makeDirectory(String path)
	{
		new File(statedir, path).mkdirs();
	}

	/** Deletes statedir/path with everything in it. */
	public static void deleteDirectory(String path)
	{
		delete(new File(statedir, path));
	}

	/** The names of the files in statedir/path; null if it is no folder. */
	public static String[] listDirectory(String path)
	{
		return new File(statedir, path).list();
	}

	private static void delete(File file)
	{
		// listFiles gives null for a plain file, which ends the recursion. Children go first
		// because a folder that is not empty cannot be deleted.
		File[] children = file.listFiles();
		if(children != null)
		{
			for(int i = 0; i < children.length; i++)
				delete(children[i]);
		}
		file.delete();
	}
}
