/*
 * Replaces the CORBANode table definition in the database schema files under the server's conf
 * directory, after running the inherited update. updateChanges fills in the MySQL and Oracle
 * definitions and rewrites conf/DatabaseSchema.conf with the one its "#Schema for" header names.
 * It then rewrites the conf/MySQL and conf/Oracle copies with their own definitions. It stops at
 * the first failure, and files rewritten before that stay changed. updateSchema reads each file
 * line by line, swaps the block using checkLine and getFormatedDef, and writes the whole result
 * back. getCurrentDBName and updateSchema share the reader and writer fields, so calls must not
 * overlap.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class ChangeSchema extends UpdateSchemaChanges implements ConfChanges
{

	/**
	 * Set by initialize, which updateChanges must call before any schema method; until then these
	 * are null.
	 */
	private String confDir = null;
	private String mysqlSchema = null;
	private String oracleSchema = null;

	/**
	 * Reassigned by each file operation and closed in its finally block, so one instance must not
	 * run two updates at once.
	 */
	private BufferedReader reader = null;
	private BufferedWriter writer = null;

	public boolean updateChanges(XMLNode xn, String serverHome, File backUpDir)
	{
		super.updateChanges(xn, serverHome, backUpDir);
		initialize(xn, serverHome);

		if(!updateCurrentSchema(confDir))
		{
			System.err.println(" Exception while updating the Schema file present in " +confDir);
			return false;
		}
		else
		{
			// update for MySQL
			String mysqlSchemaFile = confDir + File.separator +"MySQL"+ File.separator +"DatabaseSchema.conf";
			if(!updateSchema(mysqlSchemaFile, mysqlSchema))
			{
				System.err.println(" Exception while updating the MySQL Schema file present in " +confDir);
				return false;
			}
			//update for Oracle
			String oracleSchemaFile = confDir + File.separator +"Oracle"+ File.separator +"DatabaseSchema.conf";
			if(!updateSchema(oracleSchemaFile, oracleSchema))
			{
				System.err.println(" Exception while updating the Oracle Schema file present in " +confDir);
				return false;
			}
		}
		System.out.println(" Successfully updated CorbaNode Table Defnition ");
		return true;
	}

	private boolean updateCurrentSchema(String confDir)
	{
		File currentSchemaFile = new File(confDir +File.separator + "DatabaseSchema.conf");
		String currentDB = getCurrentDBName(currentSchemaFile);
		if( currentDB == null)
		{
			System.out.println(" Unable to read the name of the current Schema ");
			return false;
		}
		else
		{
			// Only the exact names MYSQL and ORACLE trigger a rewrite; any other name leaves the
			// file unchanged and still returns true.
			if(currentDB.trim().equals("MYSQL")) //Update for  mysql
			{
				if(!updateSchema(currentSchemaFile.toString(), mysqlSchema))
				{
					System.err.println(" Exception while updating the MySQL Schema file present in " +confDir);
					return false;
				}
			}
			else if(currentDB.trim().equals("ORACLE")) // Update for Oracle
			{
				if(!updateSchema(currentSchemaFile.toString(), oracleSchema))
				{
					System.err.println(" Exception while updating the Oracle Schema file present in " +confDir);
					return false;
				}
			}
		}
		return true;
	}

	
	private String getCurrentDBName(File schemaFile)
	{
		String line = null;
		String currentSchema  = null; 

		try
		{
			reader = new BufferedReader(new FileReader(schemaFile));
			// The third whitespace token of a header is taken, so "#Schema for MYSQL" gives
			// "MYSQL"; if there are several header lines the last one wins, and if there are none
			// the result is null.
			while( (line=reader.readLine())!= null)
			{
				if(line.trim().startsWith("#Schema for"))
				{
					StringTokenizer st = new StringTokenizer(line);
					st.nextToken();                 // Ignore #
					st.nextToken();                 // Ignore Schema
					currentSchema = st.nextToken(); // Contains the database name.
				}
			}
			reader.close();
			return currentSchema;
		}
		catch(IOException ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if(reader != null)
				{
					reader.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}


	/**
	 * Only a CORBANode statement that is the first line after a BeginCreateSchema marker is
	 * replaced; the rest of that block up to EndCreateSchema is dropped, and the formatted
	 * definition plus a new EndCreateSchema line take its place.
	 */
	private boolean updateSchema(String fileName, String toBeAdded)
	{
		File schemaFile = new File(fileName);
		try
		{
			reader  = new BufferedReader(new FileReader(schemaFile));
			String line = null;
			StringBuffer defn = new StringBuffer();
			int done = 0;
			
			System.out.println(" The File Name is : " + fileName);
			while(( line = reader.readLine()) != null)
			{
				if(line.indexOf("BeginCreateSchema") != -1)
				{
					defn.append(line);
					defn.append(System.getProperty("line.separator"));
					while((line = reader.readLine()) != null)
					{
						// Once done is 1, this inner loop copies every remaining line up to end of
						// file, so the outer loop then reads null and stops; no later block is
						// examined.
						if(done == 0)
						{
							if(checkLine(line, "CORBANode"))
							{
								while(!((reader.readLine()).trim().equals("EndCreateSchema")));
								line = getFormatedDef(toBeAdded);
								line += System.getProperty("line.separator") + "EndCreateSchema";
								done = 1;
							}
							else
							{
								// A first line that is not CORBANode ends the inner loop with that
								// line still held, and the outer null check below appends it.
								break;
							}
						}
						defn.append(line);
						defn.append(System.getProperty("line.separator"));
					}
				}
				if(line != null)
				{
					defn.append(line);
					defn.append(System.getProperty("line.separator"));
				}
			}
			// The file is rebuilt entirely in defn before being truncated here, and every line
			// ends with the platform line separator whatever the original endings were.
			writer = new BufferedWriter(new FileWriter(new File(fileName)));
			writer.write(defn.toString());
			reader.close();
			writer.flush();
			writer.close();

		}
		catch(IOException ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if(reader!= null)
				{
					reader.close();
				}
				if(writer != null)
				{
					writer.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Puts the prefix up to the first "(" on its own line, then each comma-separated column on its
	 * own line with its comma restored. A token holding PRIMARY KEY is joined with the next token,
	 * so ` PRIMARY KEY ("NAME","OWNERNAME")` stays on one line instead of splitting between the
	 * key columns. Tokens are not trimmed, so leading spaces are kept.
	 */
	private String getFormatedDef(String defn)
	{
		// this method is for converting the table definition to a formated form to maintain 
		// the same convention present in the file
		StringBuffer formatedDef = new StringBuffer();
		int startOfparan = defn.indexOf("(");

		formatedDef.append(defn.substring(0, startOfparan));  //table name
		formatedDef.append("(");
		formatedDef.append(System.getProperty("line.separator"));
		String toTokenize = defn.substring(startOfparan+1);
		StringTokenizer st = new StringTokenizer(toTokenize, ",");
		while(st.hasMoreTokens())
		{
			String str = st.nextToken();
			if(str.trim().indexOf("PRIMARY KEY") != -1)
			{
				formatedDef.append(str);
				formatedDef.append(",");
				formatedDef.append(st.nextToken());
			}
			else
			{
				formatedDef.append(str);
			}
			if(st.hasMoreTokens())
			{
				formatedDef.append(",");
			}
			formatedDef.append(System.getProperty("line.separator"));
		}
		return formatedDef.toString();
	}

	/**
	 * Matches only lines of exactly three whitespace tokens whose third token, cut at "(", equals
	 * the table name: "create table CORBANode(" matches, but a whole statement on one line does
	 * not.
	 */
	private boolean checkLine(String line, String tableName)
	{
		StringTokenizer st = new StringTokenizer(line);
		if(st.countTokens() != 3)
		{
			return false;
		}
		st.nextToken();
		st.nextToken();
		String name = st.nextToken();
		if(name.indexOf("(") != -1)
		{
			name = name.substring(0, name.indexOf("("));
		}
		if(!((name.trim()).equals(tableName.trim())))
		{
			return false;
		}
		return true;
	}

	private void initialize(XMLNode xn, String serverHome)
	{
		// The MySQL definition has two index clauses that the Oracle one lacks; each definition is
		// written with one column per line.
		mysqlSchema = "create table CORBANode(\"NAME\" varchar(100) NOT NULL, \"OWNERNAME\" varchar(100) NOT NULL,\"ORBCLASSNAME\" varchar(100)," +
						"\"NAMESERVICEHOST\" varchar(100) NOT NULL,\"NAMESERVICEPORT\" INTEGER, \"NAMEREF\" VARCHAR(100), \"INTERFACENAME\" VARCHAR(100), " +
						"\"DICTIONARY\" VARCHAR(100), \"STATUSPOLLCOMMAND\" VARCHAR(100), \"STATUSPOLLIOR\" BLOB, \"DATAPOLLIOR\" BLOB , PRIMARY KEY " +
						"(\"NAME\",\"OWNERNAME\"), index CORBANode0_ndx(\"NAME\"), index CORBANode1_ndx (\"OWNERNAME\"))";


		oracleSchema = "create table CORBANode(\"NAME\" varchar(100) NOT NULL, \"OWNERNAME\" varchar(100) NOT NULL,\"ORBCLASSNAME\" VARCHAR(100)," +
						" \"NAMESERVICEHOST\" varchar(100) NOT NULL, \"NAMESERVICEPORT\" INTEGER, \"NAMEREF\" VARCHAR(100), " +
						"\"INTERFACENAME\" VARCHAR(100), \"DICTIONARY\" VARCHAR(100), \"STATUSPOLLCOMMAND\" VARCHAR(100), " +
						"\"STATUSPOLLIOR\" BLOB, \"DATAPOLLIOR\" BLOB, PRIMARY KEY (\"NAME\",\"OWNERNAME\"))";

		confDir = serverHome+File.separator+"conf";
	
	}
	
	/**
	 * Runs the update with the working directory as server home, "." as backup directory and an
	 * empty XMLNode.
	 */
	public static void main(String args[])
	{
		new ChangeSchema().updateChanges(new XMLNode(), System.getProperty("user.dir"), new File("."));
	}
}
