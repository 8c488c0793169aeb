package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Line-based helpers for "NAME value" configuration files: read the lines, apply the
 * PARAMETER_ADDED / PARAMETER_UPDATED nodes (KEY, VALUE attributes) of a changes node, and write
 * the file back after keeping a backup copy.
 */
public class ConfChangeUtil
{
	/**
	 * Returns the lines of file.
	 */
	public static Vector getLinesInVector(File file) throws IOException
	{
		Vector lines = new Vector();
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(file));
			String line;
			while((line = br.readLine()) != null)
			{
				// Line terminators are dropped; updateConfFile adds them back with println, in the
				// platform's form.
				lines.addElement(line);
			}
		}
		finally
		{
			if(br != null)
			{
				br.close();
			}
		}
		return lines;
	}

	/**
	 * Appends a "KEY VALUE" line for each PARAMETER_ADDED node whose KEY no uncommented line of
	 * buffer holds yet.
	 */
	public static void addChangesIntoBuffer(Vector changes, Vector buffer)
	{
		for(int i = 0; i < changes.size(); i++)
		{
			XMLNode change = (XMLNode)changes.elementAt(i);
			// Only PARAMETER_ADDED elements count, so one changes list can carry both kinds of
			// node.
			if(change.getNodeType() != XMLNode.ELEMENT || !"PARAMETER_ADDED".equals(change.getNodeName()))
			{
				continue;
			}
			String key = (String)change.getAttribute("KEY");
			String value = (String)change.getAttribute("VALUE");
			if(key == null || key.trim().equals(""))
			{
				continue;
			}
			// Checked against the growing buffer, so of two PARAMETER_ADDED nodes with one KEY
			// only the first is added. Example: KEY "PORT", VALUE " 80 " appends "PORT 80".
			if(indexOfKey(key.trim(), buffer) == -1)
			{
				buffer.addElement(key.trim() + " " + (value == null ? "" : value.trim()));
			}
		}
	}

	/**
	 * Replaces the value of the uncommented line holding KEY for each PARAMETER_UPDATED node.
	 */
	public static void updateChangesIntoBuffer(Vector changes, Vector buffer)
	{
		for(int i = 0; i < changes.size(); i++)
		{
			XMLNode change = (XMLNode)changes.elementAt(i);
			if(change.getNodeType() != XMLNode.ELEMENT || !"PARAMETER_UPDATED".equals(change.getNodeName()))
			{
				continue;
			}
			String key = (String)change.getAttribute("KEY");
			String value = (String)change.getAttribute("VALUE");
			if(key == null || key.trim().equals(""))
			{
				continue;
			}
			int index = indexOfKey(key.trim(), buffer);
			// A key absent from the file is not added by an update.
			if(index != -1)
			{
				// Everything after the key on that line is replaced; a missing VALUE leaves "KEY "
				// with a trailing space.
				buffer.setElementAt(key.trim() + " " + (value == null ? "" : value.trim()), index);
			}
		}
	}

	/**
	 * Index of the first uncommented, non-blank line whose first word equals key (letter case
	 * counts), or -1. Example: "#PORT 80" is skipped, "PORT 8080" matches PORT, "PORTS 1" doesn't.
	 */
	private static int indexOfKey(String key, Vector buffer)
	{
		for(int i = 0; i < buffer.size(); i++)
		{
			String line = ((String)buffer.elementAt(i)).trim();
			if(line.startsWith("#") || line.equals(""))
			{
				continue;
			}
			StringTokenizer st = new StringTokenizer(line);
			// The line is non-blank here, so nextToken always has a token.
			if(st.nextToken().equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies home/dir/fileName to backupDir/dir/fileName, then writes buffer's lines to
	 * home/dir/fileName. Returns false when either step fails.
	 */
	public static boolean updateConfFile(Vector buffer, File backupDir, String fileName, String home, String dir)
	{
		// Example: home "/opt/nms", dir "conf", fileName "a.conf" writes /opt/nms/conf/a.conf
		// after copying it to backupDir/conf/a.conf.
		String confFile = home + File.separator + dir + File.separator + fileName;
		try
		{
			if(new File(confFile).exists())
			{
				// A failed backup throws before the file is opened for writing, so the file is
				// left as it was; with no file yet, nothing is backed up and the file is created.
				ConfUtils.copyFile(confFile, backupDir.getPath() + File.separator + dir + File.separator + fileName);
			}
			PrintWriter pw = new PrintWriter(new FileWriter(confFile));
			try
			{
				for(int i = 0; i < buffer.size(); i++)
				{
					pw.println((String)buffer.elementAt(i));
				}
			}
			finally
			{
				pw.close();
			}
			return true;
		}
		catch(IOException ex)
		{
			System.err.println("Cannot update the file " + confFile + " : " + ex.getMessage());
			return false;
		}
	}
}
