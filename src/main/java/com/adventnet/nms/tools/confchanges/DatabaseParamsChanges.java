package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DatabaseParamsChanges implements ConfChanges
{
	String fileName = null;
	String home  = null;
	File backupDir = null;

	public  boolean updateChanges(XMLNode node,String argHome,File targetDir)
	{
		fileName = (String) node.getAttribute("name");
		home  = argHome  + File.separator;
		backupDir = targetDir;
		Vector children = node.getChildNodes();
		Hashtable databases = new Hashtable();

		// Element children with the same DATABASENAME end up in one Vector, in document order.
		// Each element must carry DATABASENAME, because a missing one makes Hashtable.get(null)
		// throw NullPointerException, which is not caught here.
		for(int index = 0; index < children.size() ; index ++)
		{
			XMLNode aChild = (XMLNode)children.elementAt(index);

			if(aChild.getNodeType() == XMLNode.ELEMENT)
			{
				String databaseName = (String)aChild.getAttribute("DATABASENAME");

				if(databases.get(databaseName) != null)
				{
					Vector databaseAList = (Vector)databases.get(databaseName);
					databaseAList.addElement(aChild);
				}
				else{
					Vector databaseAList = new Vector();
					databaseAList.addElement(aChild);
					databases.put(databaseName,databaseAList );
				}
			}
		}
		// If DatabaseSchema.conf is missing or unreadable, the exception is printed and the type
		// stays "". A null result is also turned into "", so no group counts as the current
		// database.
		String currentSchemaType = "";
		try{
			currentSchemaType = getCurrentSchemaType();
		}catch(Exception ex){
			System.out.println(ex);
		}
		if(currentSchemaType == null)
		{
			currentSchemaType = "";
		}
		// Hashtable key order is unspecified, so databases are processed in no fixed order.
		Enumeration databaseNames = databases.keys();
		while(databaseNames.hasMoreElements())
		{
			String databaseName = (String)databaseNames.nextElement();
			Vector changesVector = (Vector)databases.get(databaseName);
			if(currentSchemaType.equalsIgnoreCase(databaseName))
			{
				System.out.println("updating current DB :"+databaseName);
				updateDatabaseConf(changesVector,databaseName,targetDir,true);
			}
			updateDatabaseConf(changesVector,databaseName,targetDir,false);
		}
		return true;
	}

	private boolean updateDatabaseConf(Vector changesVector,String databaseName,File targetDir,boolean isCurrentDB)
	{
		String databaseFolderName = null;


		// Maps known names to fixed folder spellings; any other name falls back to lower case. For
		// example, "mysql" gives "MySQL" and "Postgres" gives "postgres".
		if(databaseName.equalsIgnoreCase("MSSQL"))
		{
			databaseFolderName = "MSSQL";
		}

		if(databaseName.equalsIgnoreCase("MYSQL"))
		{
			databaseFolderName = "MySQL";
		}

		if(databaseName.equalsIgnoreCase("ORACLE"))
		{
			databaseFolderName = "Oracle";
		}

		if(databaseName.equalsIgnoreCase("SOLID"))
		{
			databaseFolderName = "solid";
		}

		if(databaseName.equalsIgnoreCase("SYBASE"))
		{
			databaseFolderName = "sybase";
		}

		if(databaseFolderName == null)
		{
			databaseFolderName = databaseName.toLowerCase();
		}
		String fileLoc = null;
		if(isCurrentDB)
{
			fileLoc = home + File.separator + "conf" + File.separator + fileName;
}
		else
{
			fileLoc = home + File.separator + "conf" + File.separator + databaseFolderName + File.separator + fileName;
}
		File receivingFile = new File(fileLoc);
		File targetFolder = new File(targetDir.getPath()+File.separator);
		if(!isCurrentDB)
{
		new File(targetDir.getPath()+File.separator+"conf"+File.separator+databaseFolderName ).mkdirs();
}
		// A missing source file returns false and nothing is written for that database.
		if(receivingFile.exists() == false)
		{
			System.err.println(" No Configuration Information to update "+fileLoc);
			return false;
		}
		Vector buffer = null;
		try{
			buffer = ConfChangeUtil.getLinesInVector(receivingFile);
			if(buffer == null)
			{
				return false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		// Only additions are applied here; no update pass runs on this buffer.
		ConfChangeUtil.addChangesIntoBuffer(changesVector,buffer);

		if(databaseName.equalsIgnoreCase("MYSQL"))
		{
			buffer = checkConnectionURL(buffer);
		}

		if(isCurrentDB)
{
			return ConfChangeUtil.updateConfFile(buffer,targetDir,fileName,home,"conf");
}
		else
{
			return ConfChangeUtil.updateConfFile(buffer,targetDir,databaseFolderName+File.separator+fileName,home,"conf");
}
		}

	private Vector checkConnectionURL(Vector lines)
	{

		String fileEncoding = System.getProperty("file.encoding");
		if (fileEncoding == null)
		{
			System.err.println(" [ "+"Database_params"+" ] "+"System Property *file.encoding* is null");
			return lines;
		}
		Vector returnLines = new Vector();

		Enumeration lineEnum = lines.elements();
		while(lineEnum.hasMoreElements())
		{
			String nextLine = (String) lineEnum.nextElement();
			// Only lines containing both "jdbc:mysql" and "AppModules" change. The split is at the
			// first "AppModules", and any whitespace before it collapses to a single space.
			if(nextLine.trim().indexOf("jdbc:mysql") != -1 && nextLine.indexOf("AppModules") != -1)
			{
				String connectionURL = nextLine.substring(0,nextLine.indexOf("AppModules")).trim();
				// Each parameter is appended only if absent, so running this again on an already
				// rewritten line leaves it the same.
				if(connectionURL.indexOf("useUnicode=true")==-1)
				{
					if(connectionURL.indexOf("?")==-1)
					{
						connectionURL = connectionURL + "?useUnicode=true";
					}
					else
					{
						connectionURL = connectionURL + "&useUnicode=true";
					}
				}
				if(connectionURL.indexOf("characterEncoding=")==-1)
				{
					connectionURL = connectionURL+"&characterEncoding="+fileEncoding;
				}

				String restStr = nextLine.substring(nextLine.indexOf("AppModules"));
				nextLine = connectionURL+" "+restStr;
			}
			returnLines.addElement(nextLine);
		}
		return returnLines;
	}


	/**
	 * Reverts the file for every element child. Individual failures are only printed, and true is
	 * always returned.
	 */
	public  boolean  revertChanges(XMLNode node,String home)
	{
		Vector knownDatabases = node.getChildNodes();

		for(int index  = 0; index < knownDatabases.size(); index++)
		{
			if(((XMLNode)knownDatabases.elementAt(index)).getNodeType() != XMLNode.ELEMENT)
			{
				continue;
			}
			String databaseName = (String)((XMLNode)knownDatabases.elementAt(index)).getAttribute("DATABASENAME");
			revertChanges(databaseName,home);
		}
		return true;
	}


	private boolean revertChanges(String databaseName,String home)
	{
		// MSSQL, MySQL and Oracle map to fixed folder spellings; any other name falls back to its
		// lower-case form, as in update.
		String database = null;

		if(databaseName.equalsIgnoreCase("MSSQL") )
		{
			database = "MSSQL";
		}

		if(databaseName.equalsIgnoreCase("MYSQL"))
		{
			database = "MySQL";
		}
		if(databaseName.equalsIgnoreCase("ORACLE"))
		{
			database = "Oracle";
		}
		if(database == null)
		{
			database = databaseName.toLowerCase();
		}

		String fileLoc = home + File.separator + "conf" + File.separator + database + File.separator + fileName;
		// The copy updateChanges on this instance wrote under <backupDir>/conf/<database>.
		String backup = backupDir + File.separator + "conf"+File.separator+database+File.separator+fileName;
		File confFile = new File(fileLoc);
		File backupFile = new File(backup);

		if(backupFile.exists())
		{
			if(confFile.exists() == true)
			{
				boolean deleteFile = confFile.delete();

				if(deleteFile == false)
				{
					System.err.println(" Cannot Revert the file "+fileName);
					System.err.println("File "+fileLoc+"may be in use");
					return false;
				}

			}
			if(backupFile.renameTo(new File(fileLoc)))
			{
				System.out.println("Succes fully reverted the file "+fileLoc);
				return true;
			}
			else
			{
				System.err.println(" Cannot Revert the file "+fileLoc);
				System.err.println("Back up file may be in use");
				return false;
			}
		}
		else
		{
			System.err.println(" Back up File doesnot exists cannot revert the file "+fileLoc);
			return false;
		}
	}
	/**
	 * Returns the third whitespace token of the last line starting with "#Schema for", so "#Schema
	 * for MySQL" yields "MySQL". If no line matches, it returns null. A matching line with fewer
	 * than three tokens throws NoSuchElementException, which the caller's catch(Exception)
	 * absorbs.
	 */
	private String getCurrentSchemaType() throws IOException
	{
		File databaseSchemaFile = new File(home+File.separator+"conf"+File.separator+"DatabaseSchema.conf");
		BufferedReader br = new BufferedReader(new FileReader(databaseSchemaFile));
		String line = null;
		String schemaType = null;
		while((line = br.readLine()) != null)
		{
			if(line.trim().startsWith("#Schema for"))
			{
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				st.nextToken();
				schemaType = st.nextToken();
			}
		}
		br.close();
		return schemaType;
	}
}
