package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads and writes the trap configuration files of the event manager: conf/trap.parsers (root
 * TRAP_PARSERS, a TRAP_PARSER element for each parser with its properties as attributes),
 * conf/trap.filters (root TRAP_FILTERS, a TRAP_FILTER element for each filter with its
 * properties as attributes) and conf/trapport.conf (root TRAP_PORT, a child with the attribute trapport).
 */
public class TrapConfReader
{
	private final TrapInput trapInput;

	public TrapConfReader(TrapInput trapInput)
	{
		this.trapInput = trapInput;
	}

	/** The trap parsers of the file (empty when it is missing or unreadable). */
	public Vector loadParsers(String fileName)
	{
		// A missing file is not an error. It yields no parsers.
		if (!new File(fileName).exists())
		{
			return new Vector();
		}
		try
		{
			// Parsing is left to CommonTrapInput. A null from it counts as no parsers, so callers
			// always get a Vector.
			Vector parsers = new CommonTrapInput().loadParsers(fileName);
			return parsers == null ? new Vector() : parsers;
		}
		catch (IOException ioe)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Cannot read the trap parsers of ") + fileName + ": " + ioe, null); // No I18N
			return new Vector();
		}
	}

	/** Writes the parsers to the file, in the form loadParsers reads. The password is not checked here. */
	public void saveParsers(String fileName, String password, Vector parsers) throws IOException
	{
		XMLNode root = new XMLNode();
		root.setNodeName("TRAP_PARSERS"); // No I18N
		root.setNodeType(XMLNode.ELEMENT);
		for (int i = 0; i < parsers.size(); i++)
		{
			Properties p = ((TrapParser) parsers.elementAt(i)).getProperties();
			XMLNode node = new XMLNode();
			node.setNodeName("TRAP_PARSER"); // No I18N
			node.setNodeType(XMLNode.ELEMENT);
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				String value = p.getProperty(key);
				// Only the text definition goes through replaceNewlineByUnderscore before it
				// becomes an attribute.
				if (key.equals("textDefn")) // No I18N
				{
					node.setAttribute(key, FaultUtil.replaceNewlineByUnderscore(value));
				}
				else if (key.length() > 0 && key.charAt(0) == '%')
				{
					node.setAttribute("_" + key.substring(1), value); // No I18N
				}
				else if (key.length() > 0 && key.charAt(0) == '@')
				{
					node.setAttribute("-" + key.substring(1), value); // No I18N
				}
				else
				{
					node.setAttribute(key, value);
				}
			}
			root.addChildNode(node);
		}
		// Fails before writing when the file exists but cannot be written.
		write(fileName, root);
	}

	/** The trap filters of the file (empty when it is missing or unreadable). */
	public Vector getTheTrapFilters(String fileName)
	{
		if (!new File(fileName).exists())
		{
			return new Vector();
		}
		try
		{
			XMLDataReader reader = new XMLDataReader(fileName, false);
			Vector filters = getFiltersFromNode(reader.getRootNode());
			return filters == null ? new Vector() : filters;
		}
		catch (Exception e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Cannot read the trap filters of ") + fileName + ": " + e, null); // No I18N
			return new Vector();
		}
	}

	/** The trap filters of a TRAP_FILTERS tree; null when the tree is not one. */
	public Vector getFiltersFromNode(XMLNode root)
	{
		// Null rather than empty when the root is not TRAP_FILTERS, so a wrong tree can be told
		// from an empty one. getTheTrapFilters turns null into empty.
		if (root == null || !"TRAP_FILTERS".equals(root.getNodeName())) // No I18N
		{
			return null;
		}
		Vector filters = new Vector();
		for (Enumeration e = root.getChildNodes().elements(); e.hasMoreElements();)
		{
			XMLNode node = (XMLNode) e.nextElement();
			Hashtable attrs = node.getAttributeList();
			// Non-element nodes and elements without a name are skipped, since the name is what
			// identifies a filter.
			if (node.getNodeType() != XMLNode.ELEMENT || attrs == null || attrs.get("name") == null)
			{
				continue;
			}
			Properties p = new Properties();
			// All attributes are copied. setProperties keeps the keys it knows and makes the
			// missing ones empty.
			p.putAll(attrs);
			TrapFilterHolder holder = new TrapFilterHolder();
			holder.setProperties(p);
			filters.addElement(holder);
		}
		return filters;
	}

	/** The filters as a TRAP_FILTERS tree. */
	public XMLNode addToXMLTree(Vector filters)
	{
		XMLNode root = new XMLNode();
		root.setNodeName("TRAP_FILTERS"); // No I18N
		root.setNodeType(XMLNode.ELEMENT);
		for (int i = 0; filters != null && i < filters.size(); i++)
		{
			Properties p = ((TrapFilterHolder) filters.elementAt(i)).getProperties();
			// A holder without a name gives empty properties (see getProperties) and is not
			// written.
			if (p.isEmpty())
			{
				continue;
			}
			XMLNode node = new XMLNode();
			node.setNodeName("TRAP_FILTER"); // No I18N
			node.setNodeType(XMLNode.ELEMENT);
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				node.setAttribute(key, p.getProperty(key));
			}
			root.addChildNode(node);
		}
		return root;
	}

	public boolean saveFiltersToFile(String fileName, Vector filters) throws IOException
	{
		write(fileName, addToXMLTree(filters));
		return true;
	}

	/** Reads conf/trap.filters again into the trap input. */
	public void reloadTrapFilters()
	{
		// Replaces the input's whole filter list. A missing or unreadable file leaves the list
		// empty.
		trapInput.setTrapFilters(getTheTrapFilters(PureUtils.rootDir + "conf/trap.filters")); // No I18N
	}

	/** Writes the trap ports (comma separated) to the file. */
	public void saveTrapPort(String fileName, String portString) throws IOException
	{
		XMLNode root = new XMLNode();
		root.setNodeName("TRAP_PORT"); // No I18N
		root.setNodeType(XMLNode.ELEMENT);
		XMLNode node = new XMLNode();
		node.setNodeName("PORT"); // No I18N
		node.setNodeType(XMLNode.ELEMENT);
		// A null port string is written as an empty attribute.
		node.setAttribute("trapport", portString == null ? "" : portString); // No I18N
		root.addChildNode(node);
		write(fileName, root);
	}

	private static void write(String fileName, XMLNode root) throws IOException
	{
		File file = new File(fileName);
		// A missing file is passed on to XMLDataWriter. Only an existing read-only file is
		// refused.
		if (file.exists() && !file.canWrite())
		{
			throw new IOException("Cannot write " + fileName); // No I18N
		}
		new XMLDataWriter(fileName, root);
	}
}
