package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The provisioning server's helpers: its log (out, err, error), reading and saving template
 * files, listing a folder's templates and parsing XML (the template reading of
 * management.config.xml.SAP).
 */
public class SAP extends com.adventnet.management.config.xml.SAP
{
	private static boolean debugAll = false;

	public static void out(String message)
	{
		NmsLogMgr.MISCUSER.log(message, 3);
	}

	public static void err(String message)
	{
		NmsLogMgr.MISCERR.fail(message, null);
	}

	public static void err(Throwable t, String message)
	{
		NmsLogMgr.MISCERR.fail(message, t);
	}

	public static void error(String message)
	{
		NmsLogMgr.MISCERR.fail(message, null);
	}

	public static void error(Throwable t, String message)
	{
		NmsLogMgr.MISCERR.fail(message, t);
	}

	/**
	 * True when every provisioning result is also to be saved for debugging.
	 */
	public static boolean getDebugAll()
	{
		return debugAll;
	}

	public static String getFileAsString(String fileName) throws IOException
	{
		// Decoded with the platform default charset, as saveTemplate encodes; a file written under
		// another charset may not read back the same.
		return new String(Files.readAllBytes(new File(fileName).toPath()));
	}

	/**
	 * Writes the template to the file, creating its folder when missing.
	 */
	public static void saveTemplate(String fileName, String content) throws IOException
	{
		File file = new File(fileName);
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent != null && !parent.exists())
		{
			// mkdirs' result is ignored; if the folder can't be made, the FileOutputStream below
			// throws FileNotFoundException.
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(content.getBytes());
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * The names of the folder's files that end with extension, sorted; empty when the folder
	 * doesn't exist.
	 */
	public static String[] getListofFiles(String dir, final String extension)
	{
		String[] names = new File(dir).list(new FilenameFilter()
		{
			public boolean accept(File d, String name)
			{
				return name.endsWith(extension);
			}
		});
		// File.list returns null when dir is not a folder or cannot be read.
		if(names == null)
		{
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	/**
	 * Parses xml and returns its root element, which must be named rootName (any name when
	 * rootName is null).
	 */
	public static Element loadXML(String xml, String rootName) throws InvalidTemplateException
	{
		return loadTemplate(xml, rootName);
	}

	/**
	 * Removes every PlaceHolder element under node (node is changed) and returns it.
	 */
	public static Element removePlaceHolders(Element node)
	{
		NodeList holders = node.getElementsByTagName("PlaceHolder");
		// Walked from the end because the list is live: removing an element shifts those after it,
		// so a forward loop would skip every other PlaceHolder.
		for(int i = holders.getLength() - 1; i >= 0; i--)
		{
			Node holder = holders.item(i);
			holder.getParentNode().removeChild(holder);
		}
		return node;
	}
}
