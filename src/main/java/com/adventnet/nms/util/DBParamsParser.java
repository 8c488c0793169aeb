package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Reads conf/database_params.conf: one "key value" (or "key=value") a line, '#' starts a comment.
 * Keys: url, drivername, username, password, databasename (pgsql, mysql or mssql), schemaname,
 * rousername/ropassword (read-only user), suusername/supassword (superuser),
 * TRANS_CONNECTIONS and NON_TRANS_CONNECTIONS.
 */
public class DBParamsParser
{
	private String url = null;
	private String driverName = null;
	private String userName = null;
	private String password = null;
	private String databaseName = null;
	private String schemaName = null;
	private String roUserName = null;
	private String roPassword = null;
	private String suUserName = null;
	private String suPassword = null;
	/**
	 * Both counts stay 0 when the file does not set them or never gives a valid number.
	 */
	private int transactionalConnections = 0;
	private int nonTransactionalConnections = 0;

	/**
	 * Shared by all callers; both getters set it under the class lock.
	 */
	private static DBParamsParser parser = null;

	public DBParamsParser()
	{
	}

	/**
	 * The parser of the first file asked for; later calls return it without reading their file.
	 */
	public static synchronized DBParamsParser getInstance(File file) throws IOException
	{
		// The first file read wins: a later call with another file still gets this parser.
		if (parser == null)
		{
			// Built fully before it is stored, so a failed read leaves parser null and the next
			// call reads again.
			DBParamsParser p = new DBParamsParser();
			p.getDatabaseParams(file);
			parser = p;
		}
		return parser;
	}

	/** Reads the file again and makes the result the instance that getInstance returns. */
	public static synchronized DBParamsParser getLatestInstance(File file) throws IOException
	{
		// If the read throws, the instance that getInstance returns stays the previous one.
		DBParamsParser p = new DBParamsParser();
		p.getDatabaseParams(file);
		parser = p;
		return parser;
	}

	private void getDatabaseParams(File file) throws IOException
	{
		BufferedReader din = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try
		{
			String line = null;
			while ((line = din.readLine()) != null)
			{
				line = line.trim();
				// Lines are trimmed first, so an indented '#' line is still a comment.
				if (line.equals("") || line.startsWith("#"))
				{
					continue;
				}
				getData(line);
			}
		}
		finally
		{
			din.close();
		}
	}

	private void getData(String line)
	{
		// Only the first word after the key is taken, so a value cannot hold spaces and any
		// further words are dropped.
		StringTokenizer stok = new StringTokenizer(line);
		String key = stok.nextToken();
		String value = null;
		// The "key=value" form must have no spaces around '=': "username=admin" gives admin, but
		// "username= admin" leaves an empty value and the line is ignored.
		int eq = key.indexOf('=');
		if (eq != -1)
		{
			value = key.substring(eq + 1);
			key = key.substring(0, eq);
		}
		else if (stok.hasMoreTokens())
		{
			value = stok.nextToken();
		}
		// A key without a value leaves its field as it was (null or the count read before).
		if (value == null || value.length() == 0)
		{
			return;
		}
		// Keys are case-sensitive and unknown keys are skipped; a key given twice keeps its last
		// value.
		if (key.equals("url"))//No I18N
		{
			url = value;
		}
		else if (key.equals("drivername"))//No I18N
		{
			driverName = value;
		}
		else if (key.equals("username"))//No I18N
		{
			userName = value;
		}
		else if (key.equals("password"))//No I18N
		{
			password = value;
		}
		else if (key.equals("databasename"))//No I18N
		{
			databaseName = value;
		}
		else if (key.equals("schemaname"))//No I18N
		{
			schemaName = value;
		}
		else if (key.equals("rousername"))//No I18N
		{
			roUserName = value;
		}
		else if (key.equals("ropassword"))//No I18N
		{
			roPassword = value;
		}
		else if (key.equals("suusername"))//No I18N
		{
			suUserName = value;
		}
		else if (key.equals("supassword"))//No I18N
		{
			suPassword = value;
		}
		else if (key.equals("TRANS_CONNECTIONS"))//No I18N
		{
			transactionalConnections = parseCount(key, value, transactionalConnections);
		}
		else if (key.equals("NON_TRANS_CONNECTIONS"))//No I18N
		{
			nonTransactionalConnections = parseCount(key, value, nonTransactionalConnections);
		}
	}

	/**
	 * A count that is not a number keeps the previous one, e.g. "TRANS_CONNECTIONS ten" leaves 0.
	 */
	private static int parseCount(String key, String value, int current)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			System.err.println("DBParamsParser : " + key + " is not a number in database_params.conf : " + value); // NO I18N
			return current;
		}
	}

	public String getURL(){return url;}

	public String getDriverName(){return driverName;}

	public String getUserName(){return userName;}

	public String getPassword(){return password;}

	public String getDatabaseName(){return databaseName;}

	public String getSchemaName(){return schemaName;}

	public String getROUserName(){return roUserName;}

	public String getROPassword(){return roPassword;}

	public String getSUUserName(){return suUserName;}

	public String getSUPassword(){return suPassword;}

	public int getNumberOfTransactionalConnections(){return transactionalConnections;}

	public int getNumberOfNonTransactionalConnections(){return nonTransactionalConnections;}
}
