package com.adventnet.nms.util;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads conf/transportProvider.conf, which names, per protocol, the transport classes of the
 * server and client sides of the FE-BE connection and the arguments they are started with:
 * <pre>
 * &lt;TRANSPORT_PROVIDERS&gt;
 *   &lt;PROTOCOL NAME="TCP" SERVER_CLASS="com.adventnet.management.transport.TcpServerTransportImpl"
 *             CLIENT_CLASS="com.adventnet.management.transport.TcpSessionTransportImpl"&gt;
 *     &lt;ARGUMENT VALUE="..."/&gt;
 *   &lt;/PROTOCOL&gt;
 * &lt;/TRANSPORT_PROVIDERS&gt;
 * </pre>
 * A protocol that the file does not name gives empty class names and no arguments.
 */
public class TransportXMLReader
{
	private String serverClassName = "";
	private String clientClassName = "";
	private String[] arguments = new String[0];

	public TransportXMLReader(InputStream in, String protocol) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		// A DOCTYPE makes the parse fail, so the file cannot pull in external entities. The
		// constructor throws if the factory's parser does not know this feature.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(in);
		NodeList protocols = doc.getElementsByTagName("PROTOCOL");
		for(int i = 0; i < protocols.getLength(); i++)
		{
			Element p = (Element)protocols.item(i);
			// Compared ignoring case, so "tcp" finds "TCP". A null protocol matches nothing.
			if(!p.getAttribute("NAME").equalsIgnoreCase(protocol))
				continue;
			// getAttribute gives "" for a missing attribute, never null.
			serverClassName = p.getAttribute("SERVER_CLASS");
			clientClassName = p.getAttribute("CLIENT_CLASS");
			// Collects ARGUMENT elements at any depth under this PROTOCOL, in document order.
			NodeList args = p.getElementsByTagName("ARGUMENT");
			Vector v = new Vector();
			for(int j = 0; j < args.getLength(); j++)
				v.addElement(((Element)args.item(j)).getAttribute("VALUE"));
			arguments = (String[])v.toArray(new String[v.size()]);
			// The first matching PROTOCOL wins, and later ones with the same name are ignored.
			break;
		}
	}

	public String getServerClassName()
	{
		return serverClassName;
	}

	public String getClientClassName()
	{
		return clientClassName;
	}

	public String[] getArguments()
	{
		// The internal array itself is returned, so a caller's changes are seen by later calls.
		return arguments;
	}
}
