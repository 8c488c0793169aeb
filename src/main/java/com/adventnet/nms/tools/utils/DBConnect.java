package com.adventnet.nms.tools.utils;

import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * The database connection of the command-line tools: the driver, URL and account come from
 * conf/database_params.conf, table definitions from conf/DatabaseSchema.conf beside it.
 */
public class DBConnect
{
	private File configFile;
	private String driverName = null;
	private String url = null;
	private String userName = null;
	private String passwd = null;
	private Connection connection = null;

	public DBConnect(String configFile)
	{
		this.configFile = new File(configFile);
		try
		{
			DBParamsParser params = DBParamsParser.getInstance(this.configFile);
			driverName = params.getDriverName();
			url = params.getURL();
			userName = params.getUserName();
			passwd = params.getPassword();
		}
		catch(IOException e)
		{
			// Unreadable parameters leave the driver, URL and account null, so later calls fail
			// rather than this constructor.
			System.err.println("Cannot read the database parameters from " + configFile + " : " + e.getMessage());
		}
	}

	public String getDriverName()
	{
		return driverName;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPasswd()
	{
		return passwd;
	}

	/**
	 * Loads the JDBC driver.
	 */
	public void createConnection() throws ClassNotFoundException
	{
		// Only loads the driver class; getConnection opens the connection.
		Class.forName(driverName);
	}

	/**
	 * The connection to the database, opened on the first call.
	 */
	public Connection getConnection() throws SQLException
	{
		// One connection is kept and reused; a closed one is replaced on the next call.
		if(connection == null || connection.isClosed())
		{
			connection = DriverManager.getConnection(url, userName, passwd);
		}
		return connection;
	}

	/**
	 * True when the database holds the table (in any letter case); false also when the database
	 * can't be reached.
	 */
	public boolean isTablePresent(String tableName)
	{
		try
		{
			DatabaseMetaData meta = getConnection().getMetaData();
			// The name is tried as given, in upper case and in lower case, since a database may
			// store it in either case.
			String[] names = {tableName, tableName.toUpperCase(), tableName.toLowerCase()};
			for(int i = 0; i < names.length; i++)
			{
				ResultSet rs = meta.getTables(null, null, names[i], new String[]{"TABLE"});
				try
				{
					if(rs.next())
					{
						return true;
					}
				}
				finally
				{
					rs.close();
				}
			}
		}
		catch(SQLException e)
		{
			System.err.println("Cannot check the table " + tableName + " : " + e.getMessage());
		}
		return false;
	}

	/**
	 * The "create table" statement of the table in DatabaseSchema.conf (its
	 * BeginCreateSchema/EndCreateSchema block), or null when the file doesn't define it.
	 */
	public String getTableDefinition(String tableName) throws IOException
	{
		// DatabaseSchema.conf is looked for in the folder of the parameters file; a missing file
		// throws FileNotFoundException.
		File schema = new File(configFile.getAbsoluteFile().getParentFile(), "DatabaseSchema.conf");
		BufferedReader reader = new BufferedReader(new FileReader(schema));
		try
		{
			// block is non-null between BeginCreateSchema and EndCreateSchema; wanted says whether
			// that block defines tableName.
			StringBuffer block = null;
			boolean wanted = false;
			String line;
			while((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				if(trimmed.equals("BeginCreateSchema"))
				{
					block = new StringBuffer();
					// A second BeginCreateSchema before EndCreateSchema starts over, dropping the
					// unfinished block.
					wanted = false;
				}
				else if(trimmed.equals("EndCreateSchema"))
				{
					if(wanted && block != null)
					{
						// The whole block is returned, the create line and every line after it,
						// with surrounding whitespace trimmed.
						return block.toString().trim();
					}
					block = null;
				}
				else if(block != null)
				{
					// Only the block's first line is examined, so "create table NAME" must
					// directly follow BeginCreateSchema.
					if(block.length() == 0)
					{
						// Spaces and "(" both split, so "create table Foo(" and "create table Foo
						// (" both yield Foo, matched in any letter case.
						StringTokenizer st = new StringTokenizer(trimmed, " (");
						if(st.countTokens() >= 3 && st.nextToken().equalsIgnoreCase("create") && st.nextToken().equalsIgnoreCase("table"))
						{
							wanted = st.nextToken().equalsIgnoreCase(tableName);
						}
					}
					block.append(line).append('\n');
				}
			}
			return null;
		}
		finally
		{
			reader.close();
		}
	}
}
