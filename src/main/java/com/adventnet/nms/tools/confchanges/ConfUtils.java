package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers of the configuration-change handlers.
 */
public class ConfUtils
{
	/**
	 * Copies the file src to dest, creating dest's parent folders when missing.
	 */
	public static void copyFile(String src, String dest) throws IOException
	{
		File destFile = new File(dest);
		// An existing dest is overwritten.
		createParentDirsIfNeeded(destFile);
		InputStream in = new FileInputStream(src);
		try
		{
			// Opened inside the first try so that in is closed when dest can't be opened.
			OutputStream out = new FileOutputStream(destFile);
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

	/**
	 * Creates the parent folders of file when they don't exist.
	 */
	public static void createParentDirsIfNeeded(File file)
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent != null && !parent.exists())
		{
			// The result of mkdirs isn't checked; a folder that can't be made shows up when the
			// file is opened.
			parent.mkdirs();
		}
	}

	/**
	 * Deletes src once its copy exists with the same length; returns whether src was deleted.
	 */
	public static boolean deleteFile(String src, String copy)
	{
		File srcFile = new File(src);
		File copyFile = new File(copy);
		// Only the lengths are compared, not the contents.
		if(!copyFile.exists() || copyFile.length() != srcFile.length())
		{
			System.err.println("The file " + src + " is not deleted: its copy " + copy + " is missing or incomplete");
			return false;
		}
		return srcFile.delete();
	}

	/**
	 * Writes contents to the file at path, replacing what it held.
	 */
	public static void generateFile(String path, String contents) throws IOException
	{
		File file = new File(path);
		createParentDirsIfNeeded(file);
		OutputStream out = new FileOutputStream(file);
		try
		{
			// Encoded in the platform's default charset, the one getContentsAsString decodes with.
			out.write(contents.getBytes());
		}
		finally
		{
			out.close();
		}
	}

	public static String getContentsAsString(String path) throws IOException
	{
		// Decoded with the platform's default charset.
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	/**
	 * Replaces every occurrence of oldStr in line by newStr.
	 */
	public static String replaceStringBySpecifiedString(String line, String oldStr, String newStr)
	{
		// An empty oldStr would match at every position without advancing, so the line comes back
		// unchanged.
		if(line == null || oldStr == null || oldStr.length() == 0)
		{
			return line;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int index;
		while((index = line.indexOf(oldStr, from)) != -1)
		{
			sb.append(line.substring(from, index)).append(newStr);
			// Searching resumes after the match: "aaa" with "aa" replaced by "x" gives "xa".
			from = index + oldStr.length();
		}
		sb.append(line.substring(from));
		return sb.toString();
	}
}
