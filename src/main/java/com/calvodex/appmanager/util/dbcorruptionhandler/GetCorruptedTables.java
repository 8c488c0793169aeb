package com.calvodex.appmanager.util.dbcorruptionhandler;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class GetCorruptedTables {
	
	public static void main(String args[])
	{
		String userdir = args[0];
		// args[1] picks the table filter. Anything other than all, dailytables or archivetables
		// exits before the database is touched.
		if(!setUsage(args[1]))
		{
			StartUtil.printStr("Please select correct usage to run the script");
			System.exit(-1);
		}
		try {
			StandaloneDBUtil.getInstance().setDefaultProps(userdir);
			// Pre-checks must come before startDBServer, because they also set socketFile, which
			// checkDBStatus reads.
			if (!StandaloneDBUtil.getInstance().doPreChecks()) {
				System.exit(1); 
			}
			StandaloneDBUtil.getInstance().startDBServer();
			// This only prints a warning. Analysis still proceeds on a fresh start.
			if (StandaloneDBUtil.getInstance().isFreshStart()) {
				StartUtil.printStr("This script cannot be executed in fresh start of APM");
			}
			conn = StandaloneDBUtil.getInstance().getConnection();
			if (conn != null) {
				GetCorruptedTables getCorruptedTables = new GetCorruptedTables();
				getCorruptedTables.analyzeTables(args);
			} else {
				StartUtil.printStr("Could not connect to database.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				StandaloneDBUtil.getInstance().stopDBServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	List<String> tables = new ArrayList<String>();
	List<String> corruptedTables = new ArrayList<String>();
	private static CustomDBConnectionUtil conn;
	private static String tablequery;
	
	private static boolean setUsage(String usage)
	{
		if(usage.equalsIgnoreCase("all"))
			tablequery = "Select relname from pg_stat_user_tables";
		else if(usage.equalsIgnoreCase("dailytables"))
			tablequery = "select relname from pg_stat_user_tables where relname !~ '^.*[\\d][a-z]{3}[0-9]{2}$'";
		else if(usage.equalsIgnoreCase("archivetables"))
			tablequery = "select relname from pg_stat_user_tables where relname not like '%minmax%'";
		else
			return false;
		return true;
	}

	public void analyzeTables(String[] args)
	{
		getTablesList();
		int size = tables.size();
		String tableName;
		for(int i=0; i<tables.size(); i++)
		{
			tableName = tables.get(i);
			checkTable(tableName, false);
			// Progress is printed at i = 0, 100, 200 and so on, which includes the very first
			// table.
			if(i%100==0)
			{
				StartUtil.printStr("Processed "+i+" tables");
			}
		}
		if(!corruptedTables.isEmpty())
		{
			StandaloneDBUtil.getInstance().writeToFile(corruptedTables, "removeTables");
		}
	}
	
	public void getTablesList()
	{
		ResultSet resultSet 	= null;
		try
		{
			resultSet = conn.createStatement().executeQuery(tablequery);
			while( resultSet.next() )
			{
				String relname = resultSet.getString("relname");
				tables.add(relname);	
			}
		}
		catch ( Exception ex )
		{
			StartUtil.printStr("Exception occurred while getting the tables list..!");
			ex.printStackTrace();
			return;
		} finally {
			CustomDBConnectionUtil.closeResultSet(resultSet);
		}
	}

	
	public void checkTable(String tablename, boolean flag)
	{
		// A table whose count fails lands in the catch below with count still 0, so the row-by-row
		// scan that follows reads no rows.
		String query = "Select count(*) from "+tablename;
		int count = 0;
		String message = "";
		ResultSet resultSet 	= null;
		try
		{
			
			resultSet = conn.createStatement().executeQuery(query);
			if( resultSet.next() )
			{
				count =  resultSet.getInt(1); 
			}
			// Only tables under 100000 rows get a full read. Larger ones are judged by the count
			// query alone.
			if(count>=0 && count<100000)
			{
				String tableQye = "Select * from "+tablename;
				conn.createStatement().executeQuery(tableQye);
			}
		}
		catch ( Exception ex )
		{
			
			message = ex.getMessage();
			corruptedTables.add(tablename+" : "+message);
		
			// Only UTF8 and "missing chunk number" errors trigger the per-row scan. Other failures
			// are just recorded in corruptedTables.
			if(message.contains("UTF8") || message.contains("missing chunk number"))
			{
				ArrayList<String> list = new ArrayList<String>();
				// If no primary key is found this stays empty, and query3 is built without an
				// order by clause.
				String primaryKey = "";
				String query1="SELECT c.column_name FROM information_schema.table_constraints tc JOIN information_schema.constraint_column_usage AS ccu USING (constraint_schema, constraint_name) JOIN information_schema.columns AS c ON c.table_schema = tc.constraint_schema AND tc.table_name = c.table_name AND ccu.column_name = c.column_name WHERE constraint_type = 'PRIMARY KEY' and tc.table_name = '"+tablename+"'";
				ResultSet resultSet1 	= null;
				try
				{
					resultSet1 = conn.createStatement().executeQuery(query1);
					if( resultSet1.next() )
					{
						primaryKey = resultSet1.getString(1); 
					}
				}catch ( Exception ex1 )
				{
					StartUtil.printStr("Unable to get primary keys for table : "+tablename);
				} finally {
					CustomDBConnectionUtil.closeResultSet(resultSet1);
				}
				
				// Read the table row by row to find the offsets that fail
				String query3 = "Select * from "+tablename+(primaryKey.isEmpty() ? "" : " order by "+primaryKey)+" limit 1 offset ";
				String query4 = null;
				// The loop is bounded by the count from the first query, so it runs only when that
				// count succeeded and the full read failed.
				for(int i=0; i<count; i++)
				{
					query4 = query3+i;
					try
					{
						conn.createStatement().executeQuery(query4);
					}
					catch ( Exception ex2 )
					{
						// The failing query text itself is recorded, so each line of the output
						// file names one bad offset, e.g. "... limit 1 offset 42".
						list.add(query4);
					}
				}
				
				StandaloneDBUtil.getInstance().writeToFile(list, tablename);
			}
		} finally {
			CustomDBConnectionUtil.closeResultSet(resultSet);
		}
	}

}
