package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.File;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the security data of conf/securitydbData.xml (as RelationalAuthObject writes it: an
 * AUTHORIZATION-DATA root with one section a table, each row a DATA element) into the security
 * tables. Each table the file holds a section for is emptied first, so the file is the whole copy.
 */
public class SecurityConfReader
{
	/** Section, table, columns, the DATA attributes they come from, and the columns that are numbers ('i' int, 'l' long). */
	private static final Object[][] TABLES = {
		{"USER-PASSWD", "UserPasswordTable", new String[]{"USERNAME", "PASSWORD", "OWNERNAME"}, new String[]{"username", "password", "ownername"}, "sss"},
		{"USER-GROUP", "UserGroupTable", new String[]{"USERNAME", "GROUPNAME", "OWNERNAME"}, new String[]{"username", "groupname", "ownername"}, "sss"},
		{"VIEW-GROUP", "ViewsToGroupTable", new String[]{"VIEWNAME", "GROUPNAME", "OWNERNAME"}, new String[]{"viewname", "groupname", "ownername"}, "sss"},
		{"VIEW-OPERATION", "ViewToOperationsTable", new String[]{"VIEWNAME", "OPERATIONSNAME", "OPERATIONSTYPE"}, new String[]{"viewname", "operationname", "operationtype"}, "ssi"},
		{"OPERATION-TREE", "OperationsTreeTable", new String[]{"PARENTOPERATION", "CHILDOPERATION", "LEAFNODE"}, new String[]{"parent", "child", "leaf"}, "ssi"},
		{"NAMED-AUTH", "NamedViewToAuthorizedViewTable", new String[]{"NAMEDVIEWNAME", "AUTHORIZEDVIEWNAME"}, new String[]{"namedview", "authorizedview"}, "ss"},
		{"USER-CONF", "UserConfTable", new String[]{"USERNAME", "OWNERNAME", "STATUS", "PASSWORDEXPIRYTIME", "USEREXPIRYTIME", "PASSWORDAGE", "USERAGE"},
			new String[]{"username", "ownername", "status", "passwordexpirytime", "userexpirytime", "passwordage", "userage"}, "sssllii"},
	};

	/** Reads rootDir/conf/securitydbData.xml into the tables of relapi. */
	public void process(RelationalAPI relapi, String rootDir) throws AuthorizationException
	{
		// The same relative path the writer uses, so rootDir here plays the part of the writer's
		// security conf path.
		File file = new File(rootDir, RelationalAuthObject.SECURITY_DATA_FILE);
		if(!file.exists())
			throw new AuthorizationException("Security conf file not found: " + file);
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			for(int t = 0; t < TABLES.length; t++)
			{
				// getElementsByTagName searches the whole document at any depth. Only the first
				// section of each name is loaded.
				NodeList sections = doc.getElementsByTagName((String) TABLES[t][0]);
				// A table the file has no section for keeps its rows; only the tables the file
				// covers are emptied.
				if(sections.getLength() == 0)
					continue;
				load(relapi, (Element) sections.item(0), (String) TABLES[t][1], (String[]) TABLES[t][2], (String[]) TABLES[t][3], (String) TABLES[t][4]);
			}
			// VIEW-PROPERTY rows nest PROPERTY elements, one table row each, so it cannot be
			// described by the flat TABLES layout.
			NodeList sections = doc.getElementsByTagName("VIEW-PROPERTY");
			if(sections.getLength() > 0)
				loadViewProperties(relapi, (Element) sections.item(0));
		}
		catch(AuthorizationException ae)
		{
			// Passed on unchanged, without the log line and wrapping of the catch below.
			throw ae;
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("SecurityConfReader: cannot load " + file + " : " + e, null);
			// Any parse, number or SQL failure reaches the caller as an AuthorizationException,
			// with the cause kept.
			throw new AuthorizationException(e.getMessage(), e);
		}
	}

	private void load(RelationalAPI relapi, Element section, String table, String[] columns, String[] attrs, String types) throws Exception
	{
		// Emptied first so that the file's rows replace the table's rows instead of adding to
		// them.
		relapi.executeUpdate(relapi.getPreparedStatement("delete from " + table));
		StringBuffer sql = new StringBuffer("insert into ").append(table).append(" (");
		StringBuffer marks = new StringBuffer();
		for(int i = 0; i < columns.length; i++)
		{
			// For USER-PASSWD this builds "insert into UserPasswordTable
			// (USERNAME,PASSWORD,OWNERNAME) values (?,?,?)".
			sql.append(i == 0 ? "" : ",").append(columns[i]);
			marks.append(i == 0 ? "?" : ",?");
		}
		sql.append(") values (").append(marks).append(")");
		PreparedStatement ps = relapi.getPreparedStatement(sql.toString());
		// DATA elements are found at any depth under the section.
		NodeList rows = section.getElementsByTagName("DATA");
		for(int r = 0; r < rows.getLength(); r++)
		{
			Element row = (Element) rows.item(r);
			for(int i = 0; i < columns.length; i++)
			{
				// A missing attribute reads as "", which the branches below treat as empty.
				String value = row.getAttribute(attrs[i]);
				char type = types.charAt(i);
				// types.charAt(i) belongs to columns[i]; "ssi" makes the third column an int. An
				// empty number becomes 0, and a non-number throws NumberFormatException.
				if(type == 'i')
					ps.setInt(i + 1, value.length() == 0 ? 0 : Integer.parseInt(value.trim()));
				else if(type == 'l')
					ps.setLong(i + 1, value.length() == 0 ? 0 : Long.parseLong(value.trim()));
				else
					ps.setString(i + 1, value.length() == 0 && attrs[i].equals("ownername") ? "NULL" : value);
			}
			// One statement serves every row; each row sets all of its parameters before running
			// it.
			relapi.executeUpdate(ps);
		}
		ps.close();
	}

	private void loadViewProperties(RelationalAPI relapi, Element section) throws Exception
	{
		relapi.executeUpdate(relapi.getPreparedStatement("delete from ViewPropertiesTable"));
		PreparedStatement ps = relapi.getPreparedStatement("insert into ViewPropertiesTable (VIEWNAME,PROPERTYNAME,PROPERTYVALUE) values (?,?,?)");
		NodeList rows = section.getElementsByTagName("DATA");
		for(int r = 0; r < rows.getLength(); r++)
		{
			Element row = (Element) rows.item(r);
			NodeList props = row.getElementsByTagName("PROPERTY");
			for(int p = 0; p < props.getLength(); p++)
			{
				Element prop = (Element) props.item(p);
				ps.setString(1, row.getAttribute("viewname"));
				ps.setString(2, prop.getAttribute("propname"));
				ps.setString(3, prop.getAttribute("propvalue"));
				relapi.executeUpdate(ps);
			}
		}
		ps.close();
	}
}
