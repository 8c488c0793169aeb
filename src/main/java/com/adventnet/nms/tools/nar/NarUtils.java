package com.adventnet.nms.tools.nar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the module (NAR) installation tools.
 */
public class NarUtils
{
	/**
	 * Copies src to dest, creating dest's parent folders when missing. Returns false (and prints
	 * why) when the copy fails.
	 */
	public static boolean copyFile(File src, File dest)
	{
		try
		{
			// IOExceptions become false, so callers check the result.
			copy(src, dest);
			return true;
		}
		catch(IOException ex)
		{
			System.err.println("Cannot copy " + src + " to " + dest + " : " + ex.getMessage());
			return false;
		}
	}

	private static void copy(File src, File dest) throws IOException
	{
		File parent = dest.getAbsoluteFile().getParentFile();
		if(parent != null && !parent.exists())
		{
			// The result of mkdirs isn't checked; a folder that can't be made fails at the open
			// below as an IOException.
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try
		{
			// Opened inside the first try so that src is closed when dest can't be opened.
			OutputStream out = new FileOutputStream(dest);
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
}
