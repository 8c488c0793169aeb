package com.adventnet.nms.mapdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Converts a menu file of the old text form (x.menu) into the XML form the clients read
 * (x.menu.xml, beside it): a MENU root with one MENU-ITEM a line. Each line of the old file holds
 * the item's attributes as key=value pairs separated by blanks (a value with blanks in quotes);
 * blank lines and lines starting with # are skipped. A menu already converted is left alone.
 */
public class XMLConv
{
	/**
	 * @param fileName name of the old menu file, e.g. "node.menu"
	 * @param dir its folder under the home, e.g. "mapdata/menus/"
	 */
	public XMLConv(String fileName, String dir)
	{
		File oldFile = new File(PureUtils.rootDir + dir, fileName);
		File xmlFile = new File(PureUtils.rootDir + dir, fileName + ".xml");
		// Runs at most once per menu: an existing XML file is never overwritten, and a missing old
		// file means nothing to convert.
		if(!oldFile.isFile() || xmlFile.exists())
		{
			return;
		}
		XMLNode root = new XMLNode();
		root.setNodeName("MENU"); //NO I18N
		root.setNodeType(XMLNode.ELEMENT);
		try(BufferedReader r = new BufferedReader(new FileReader(oldFile)))
		{
			String line;
			while((line = r.readLine()) != null)
			{
				line = line.trim();
				if(line.equals("") || line.startsWith("#"))
				{
					continue;
				}
				XMLNode item = new XMLNode();
				item.setNodeName("MENU-ITEM"); //NO I18N
				item.setNodeType(XMLNode.ELEMENT);
				addAttributes(item, line);
				root.addChildNode(item);
			}
		}
		catch(IOException e)
		{
			NmsLogMgr.MAPERR.fail("Cannot convert the menu file " + oldFile + " to XML", e); //NO I18N
			// Nothing is written on a read failure, so the next call tries the whole file again.
			return;
		}
		// Written only after the whole file was read, so a partial XML file is never left.
		new XMLDataWriter(xmlFile.getPath(), root);
	}

	/** Sets each key=value pair of the line on the node; quotes around a value are dropped. */
	private static void addAttributes(XMLNode node, String line)
	{
		int i = 0;
		int n = line.length();
		while(i < n)
		{
			while(i < n && Character.isWhitespace(line.charAt(i)))
			{
				i++;
			}
			int eq = line.indexOf('=', i);
			// Text after the last pair that holds no '=' is dropped.
			if(i >= n || eq == -1)
			{
				return;
			}
			String key = line.substring(i, eq).trim();
			i = eq + 1;
			String value;
			// Either quote kind opens a value, and only the same kind closes it; e.g. name="Ping
			// Node" cmd=ping sets "Ping Node" and "ping".
			if(i < n && (line.charAt(i) == '"' || line.charAt(i) == '\''))
			{
				int close = line.indexOf(line.charAt(i), i + 1);
				if(close == -1)
				{
					// An unclosed quote takes the rest of the line as the value.
					close = n;
				}
				value = line.substring(i + 1, close);
				// May pass n by one when the quote is unclosed, which ends the loop.
				i = close + 1;
			}
			else
			{
				int end = i;
				while(end < n && !Character.isWhitespace(line.charAt(end)))
				{
					end++;
				}
				value = line.substring(i, end);
				i = end;
			}
			// A pair like "=x" has an empty key and is skipped.
			if(!key.equals(""))
			{
				node.setAttribute(key, value);
			}
		}
	}
}
