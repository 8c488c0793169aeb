package com.adventnet.nms.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML file (or stream, or parsed document) into a tree of XMLNode: elements with
 * their attributes, comments and non-blank text. A file that can't be read or parsed gives
 * a null root node; the reason is printed to the error stream.
 */
public class XMLDataReader
{
	private XMLNode rootNode = null;
	private String encoding = "UTF-8";
	private String nodeClassName = null;

	public XMLDataReader(String fileName)
	{
		this(fileName, false);
	}

	/** @param validate whether to validate the file against the DTD it names */
	public XMLDataReader(String fileName, boolean validate)
	{
		this(fileName, validate, true);
	}

	/** @param keepComments whether comments come into the tree as nodes of type 4 */
	public XMLDataReader(String fileName, boolean validate, boolean keepComments)
	{
		this(fileName, validate, keepComments, false);
	}

	/** @param keepWhitespace whether text nodes holding only white space come into the tree */
	public XMLDataReader(String fileName, boolean validate, boolean keepComments, boolean keepWhitespace)
	{
		if (fileName == null)
		{
			// A null name leaves the root null and prints nothing.
			return;
		}
		InputSource source;
		// A plain path becomes a file URI, so relative system ids in the file (its DTD) resolve
		// against the file's own directory.
		if (fileName.startsWith("file:") || fileName.startsWith("http:") || fileName.startsWith("https:"))
		{
			source = new InputSource(fileName);
		}
		else
		{
			source = new InputSource(new File(fileName).toURI().toString());
		}
		parse(source, validate, keepComments, keepWhitespace, fileName);
	}

	/** @param nodeClassName a subclass of XMLNode whose instances make up the tree */
	public XMLDataReader(String fileName, String nodeClassName)
	{
		this.nodeClassName = nodeClassName;
		if (fileName != null)
		{
			boolean url = fileName.startsWith("file:") || fileName.startsWith("http:") || fileName.startsWith("https:");
			parse(new InputSource(url ? fileName : new File(fileName).toURI().toString()), false, true, false, fileName);
		}
	}

	public XMLDataReader(InputStream in)
	{
		if (in != null)
		{
			parse(new InputSource(in), false, true, false, "stream");
		}
	}

	/** @param nodeClassName a subclass of XMLNode whose instances make up the tree */
	public XMLDataReader(InputStream in, String nodeClassName)
	{
		this.nodeClassName = nodeClassName;
		if (in != null)
		{
			parse(new InputSource(in), false, true, false, "stream");
		}
	}

	public XMLDataReader(Document document)
	{
		if (document != null)
		{
			// A given document keeps its comments and drops text that is only white space.
			build(document, true, false);
		}
	}

	private void parse(InputSource source, boolean validate, boolean keepComments, boolean keepWhitespace, String name)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validate);
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			// Turns on the parser's limits on entity expansion and similar processing.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			if (!validate)
			{
				// Without validation the named DTD is not loaded, so a missing DTD does not stop
				// the read; attribute defaults it declares are then not filled in.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// a DTD the file names but the home lacks is taken as empty
			builder.setEntityResolver((publicId, systemId) -> {
				// An existing local DTD is left for the parser to read. Any other id, http ones
				// included, is answered with an empty DTD, so nothing is fetched.
				if (systemId != null && systemId.startsWith("file:") && new File(java.net.URI.create(systemId)).exists())
				{
					return null;
				}
				return new InputSource(new StringReader(""));
			});
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
			{
				public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
				{
					// Validation errors are thrown so that a file invalid against its DTD fails
					// the whole read; the default handler would pass over them.
					throw e;
				}
			});
			build(builder.parse(source), keepComments, keepWhitespace);
		}
		catch (Exception e)
		{
			System.err.println("XMLDataReader: cannot read " + name + " : " + e);
			// A failed read leaves no partial tree behind.
			rootNode = null;
		}
	}

	private void build(Document document, boolean keepComments, boolean keepWhitespace)
	{
		// This is null when no encoding is declared, or for a document built in memory; UTF-8 then
		// stays.
		if (document.getXmlEncoding() != null)
		{
			encoding = document.getXmlEncoding();
		}
		if (document.getDocumentElement() != null)
		{
			rootNode = convert(document.getDocumentElement(), keepComments, keepWhitespace);
		}
	}

	private XMLNode newNode()
	{
		if (nodeClassName != null)
		{
			try
			{
				// On any failure a plain XMLNode is used, and the reason is printed again for
				// every node created.
				return (XMLNode) Class.forName(nodeClassName).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				System.err.println("XMLDataReader: cannot create a node of " + nodeClassName + " : " + e);
			}
		}
		return new XMLNode();
	}

	private XMLNode convert(Node domNode, boolean keepComments, boolean keepWhitespace)
	{
		XMLNode node = newNode();
		node.setNodeType(XMLNode.ELEMENT);
		node.setNodeName(domNode.getNodeName());
		NamedNodeMap attrs = domNode.getAttributes();
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getLength(); i++)
			{
				Attr attr = (Attr) attrs.item(i);
				node.setAttribute(attr.getName(), attr.getValue());
			}
		}
		NodeList children = domNode.getChildNodes();
		// an element holding only text carries that text as its value too (AgentUtil reads a
		// result row's cells, <Row><Value>text</Value>...</Row>, by getNodeValue)
		StringBuilder leafText = new StringBuilder();
		boolean leaf = true;
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Text is gathered before the whitespace filter, so a leaf's value keeps its
			// surrounding white space.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				leafText.append(child.getNodeValue());
			}
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE:
					// Once an element child appears, the node gets no value (it stays null).
					// Comments do not count, so <a>x<!--c-->y</a> gets "xy".
					leaf = false;
					node.addChildNode(convert(child, keepComments, keepWhitespace));
					break;
				case Node.COMMENT_NODE:
					if (keepComments)
					{
						XMLNode comment = newNode();
						comment.setNodeType(XMLNode.COMMENT);
						comment.setNodeName("#comment");
						comment.setNodeValue(child.getNodeValue());
						node.addChildNode(comment);
					}
					break;
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					String text = child.getNodeValue();
					if (keepWhitespace || (text != null && text.trim().length() > 0))
					{
						XMLNode textNode = newNode();
						textNode.setNodeType(XMLNode.TEXT);
						textNode.setNodeName("#text");
						textNode.setNodeValue(text);
						node.addChildNode(textNode);
					}
					break;
				default:
					break;
			}
		}
		if (leaf)
		{
			// An empty element gets "" as its value, not null.
			node.setNodeValue(leafText.toString());
		}
		return node;
	}

	public XMLNode getRootNode()
	{
		return rootNode;
	}

	/** The children of the root node, or an empty vector when nothing was read. */
	public Vector getRootChildNodes()
	{
		// Otherwise this is the root's own vector, as XMLNode returns it, not a copy.
		return rootNode == null ? new Vector() : rootNode.getChildNodes();
	}

	/** The encoding the file declares (UTF-8 when it declares none). */
	public String getEncoding()
	{
		return encoding;
	}

	public void close()
	{
		rootNode = null;
	}

	/** The attributes of a DOM node (name to value). */
	public static Hashtable getAttributeList(Node node)
	{
		Hashtable list = new Hashtable();
		NamedNodeMap attrs = node == null ? null : node.getAttributes();
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getLength(); i++)
			{
				list.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		}
		return list;
	}

	/** The attributes of the node (name to value). */
	public static Hashtable getAttributeList(XMLNode node)
	{
		return node == null ? new Hashtable() : node.getAttributeList();
	}
}
