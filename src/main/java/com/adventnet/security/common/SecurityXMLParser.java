package com.adventnet.security.common;

import com.adventnet.security.authorization.Coding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The security data kept in conf/securitydbData.xml (as RelationalAuthObject writes it: an
 * AUTHORIZATION-DATA root with USER-PASSWD and USER-GROUP sections of DATA rows), used for the user
 * accounts when the server runs without its database.
 */
public class SecurityXMLParser
{
	private static final String USER_PASSWD = "USER-PASSWD";
	private static final String USER_GROUP = "USER-GROUP";

	private Document doc = null;

	public static InputStream openFile(File file) throws IOException
	{
		return new FileInputStream(file);
	}

	public void parseInputStream(InputStream in) throws Exception
	{
		try
		{
			// Replaces any earlier document. The stream is closed even when parsing fails.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Adds the user (password coded as the database keeps it) to the group and writes the file;
	 * false if the user already exists.
	 */
	public synchronized boolean createUser(String userName, String password, String group, String fileName) throws Exception
	{
		// A null name or an existing user changes nothing. Passing no owner makes a user with any
		// owner count as present.
		if(userName == null || isUserNamePresent(userName, null))
			return false;
		// With no file parsed, a new document is started with the root element the writer uses.
		if(doc == null)
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("AUTHORIZATION-DATA"));
		}
		Element data = doc.createElement("DATA");
		data.setAttribute("username", userName);
		// The password is stored coded by Coding.convertToNewBase, never as given.
		data.setAttribute("password", Coding.convertToNewBase(password));
		// "NULL" is the no-owner text that SecurityConfReader also uses.
		data.setAttribute("ownername", "NULL");
		getSection(USER_PASSWD).appendChild(data);
		// With a null group the user gets no USER-GROUP row.
		if(group != null)
		{
			data = doc.createElement("DATA");
			data.setAttribute("username", userName);
			data.setAttribute("groupname", group);
			data.setAttribute("ownername", "NULL");
			getSection(USER_GROUP).appendChild(data);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The whole document overwrites fileName. The in-memory document keeps the new user even
		// if this write fails.
		try(OutputStream out = new FileOutputStream(fileName))
		{
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
		return true;
	}

	/** The groups the user belongs to. */
	public Vector getGroupsForUser(String userName)
	{
		return values(USER_GROUP, "username", userName, "groupname");
	}

	/** The users of the group; all users when group is null. */
	public Vector getUserForGroup(String group)
	{
		if(group == null)
			return values(USER_PASSWD, null, null, "username");
		return values(USER_GROUP, "groupname", group, "username");
	}

	/** Whether the user exists (with the given owner name, when one is given). */
	public boolean isUserNamePresent(String userName, String ownerName)
	{
		Vector owners = values(USER_PASSWD, "username", userName, "ownername");
		return ownerName == null ? !owners.isEmpty() : owners.contains(ownerName);
	}

	public Vector getAllGroups()
	{
		return values(USER_GROUP, null, null, "groupname");
	}

	/** The distinct values of attribute attr of the section's rows whose key attribute equals value. */
	private Vector values(String section, String key, String value, String attr)
	{
		// Empty while no document has been parsed or created.
		Vector result = new Vector();
		if(doc == null)
			return result;
		NodeList sections = doc.getElementsByTagName(section);
		// Reads every section of that name, whereas getSection only adds to the first.
		for(int i = 0; i < sections.getLength(); i++)
		{
			NodeList rows = ((Element) sections.item(i)).getElementsByTagName("DATA");
			for(int j = 0; j < rows.getLength(); j++)
			{
				Element row = (Element) rows.item(j);
				// Missing attributes read as "", so a null value with a key matches no row.
				if(key != null && !row.getAttribute(key).equals(value))
					continue;
				String v = row.getAttribute(attr);
				// Keeps distinct values in first-seen order.
				if(!result.contains(v))
					result.addElement(v);
			}
		}
		return result;
	}

	private Element getSection(String name)
	{
		NodeList sections = doc.getElementsByTagName(name);
		if(sections.getLength() > 0)
			return (Element) sections.item(0);
		Element section = doc.createElement(name);
		// A missing section is created under the root element.
		doc.getDocumentElement().appendChild(section);
		return section;
	}
}
