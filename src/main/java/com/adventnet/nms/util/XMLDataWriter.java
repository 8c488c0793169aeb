package com.adventnet.nms.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Writes a tree of XMLNode to a file: the XML declaration, a DOCTYPE when a DTD is given,
 * then the root element with its attributes, children, comments and text, indented by tabs.
 */
public class XMLDataWriter
{
	public XMLDataWriter(String fileName, XMLNode rootNode)
	{
		this(fileName, rootNode, null, null);
	}

	/** @param dtdName the system id of the DTD for the DOCTYPE line, or null for none */
	public XMLDataWriter(String fileName, XMLNode rootNode, String dtdName)
	{
		this(fileName, rootNode, dtdName, null);
	}

	/**
	 * @param dtdName the system id of the DTD for the DOCTYPE line, or null for none
	 * @param encoding the file's encoding (UTF-8 when null)
	 */
	public XMLDataWriter(String fileName, XMLNode rootNode, String dtdName, String encoding)
	{
		// A null file name or root writes nothing and prints nothing.
		if (fileName == null || rootNode == null)
		{
			return;
		}
		if (encoding == null || encoding.trim().length() == 0)
		{
			encoding = "UTF-8";
		}
		File file = new File(fileName);
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		// The declaration names the same encoding the writer encodes with, so the two agree.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), encoding))
		{
			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
			if (dtdName != null && rootNode.getNodeName() != null)
			{
				out.write("<!DOCTYPE " + rootNode.getNodeName() + " SYSTEM \"" + dtdName + "\">\n");
			}
			write(out, rootNode, "");
		}
		catch (Exception e)
		{
			System.err.println("XMLDataWriter: cannot write " + fileName + " : " + e);
		}
	}

	private static void write(Writer out, XMLNode node, String indent) throws java.io.IOException
	{
		if (node.getNodeType() == XMLNode.COMMENT)
		{
			// Comment text is written unescaped.
			out.write(indent + "<!--" + (node.getNodeValue() == null ? "" : node.getNodeValue()) + "-->\n");
			return;
		}
		if (node.getNodeType() == XMLNode.TEXT)
		{
			// Text is trimmed because the writer adds its own indent and newline; re-reading and
			// rewriting then does not pile up white space.
			String text = node.getNodeValue() == null ? "" : node.getNodeValue().trim();
			if (text.length() > 0)
			{
				out.write(indent + escape(text, false) + "\n");
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(indent).append('<').append(node.getNodeName());
		Vector names = node.getAttrKeysVector();
		for (int i = 0; i < names.size(); i++)
		{
			Object name = names.elementAt(i);
			Object value = node.getAttributeList().get(name);
			// Attributes come out in getAttrKeysVector order, which is the order they were set.
			sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value), true)).append('"');
		}
		Vector children = node.getChildNodes();
		if (children.isEmpty())
		{
			// Only child nodes are written. An element's own node value is not, but the reader
			// also keeps that text as a text child.
			sb.append("/>\n");
			out.write(sb.toString());
			return;
		}
		sb.append(">\n");
		out.write(sb.toString());
		for (int i = 0; i < children.size(); i++)
		{
			write(out, (XMLNode) children.elementAt(i), indent + "\t");
		}
		out.write(indent + "</" + node.getNodeName() + ">\n");
	}

	private static String escape(String s, boolean attribute)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// Double quotes are escaped only in attributes, because attribute values are
				// written inside double quotes.
				case '"': sb.append(attribute ? "&quot;" : "\""); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
