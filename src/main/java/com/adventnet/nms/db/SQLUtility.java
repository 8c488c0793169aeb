/*
 * Runs SQL on the connection that getConnection fetches from NmsUtil.relapi and shapes the results
 * into Vectors: single values, one Vector per column, or Properties rows keyed by anti-aliased
 * column names. The delimiter-based executeQuery splits a request into several statements through
 * query and parseAndGetTheTokens, turns each result set into Properties rows, and joins them
 * pairwise with getIntersectionOfPropertyVectors. Column metadata, meaning aliases, module tables,
 * numeric and primary-key columns, comes from the JdbcAPI given to setJdbcAPI, which must be set
 * before any result conversion because getAntiAlias calls it. When setConnection detects a
 * Solid-family database, each execution is followed by an explicit commit if autocommit is on.
 */
package com.adventnet.nms.db;

import com.adventnet.db.util.ResultSetWrapper;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public abstract class SQLUtility
{
	private String userPropTableName;
	/**
	 * Replaced by getConnection on each call, so queries run on the connection that getConnection
	 * returns; the one passed to setConnection only feeds the product check.
	 */
	private java.sql.Connection conn;
	private JdbcAPI jdbcAPI;
	String baseTableClassName;
	private String moduleDB;
	/**
	 * Only setConnection sets this, and only to true, so a later call with another product leaves
	 * it as it was.
	 */
	private boolean isSolidDB = false;

	public SQLUtility(java.sql.Connection conn)
	{
		this.setConnection(conn);
	}

	public void init(String moduleName,String baseTableClassName,String userPropTableName)
	{
		this.moduleDB = moduleName;
		this.baseTableClassName = baseTableClassName;
		this.userPropTableName = userPropTableName;
	}

	public void setConnection(java.sql.Connection conn)
	{
		try
		{
			// Any failure here, including a null connection, is swallowed: the flag keeps its
			// value and the connection is still stored.
			String dbName = conn.getMetaData().getDatabaseProductName();
			dbName = dbName.trim().toLowerCase();
			// Matched as a substring of the trimmed, lowercased product name, so any name
			// containing "solid" or "flowengine" counts.
			if(dbName.indexOf("solid") != -1 || dbName.indexOf("flowengine") != -1)
			{
				isSolidDB = true;
			}
		}
		catch(Exception e)
		{
		}
		this.conn = conn;
	}

	public void setJdbcAPI(JdbcAPI jdbcAPI)
	{
		this.jdbcAPI = jdbcAPI;
	}

	public Connection getConnection()
	{
		// Fetches a connection from NmsUtil.relapi every time and overwrites the field with it.
		return conn = com.adventnet.nms.util.NmsUtil.relapi.getConnection();
	}

	/**
	 * Subclasses supply these; none of the methods shown here call them.
	 */
	public abstract Vector getSpecialKeys();
	public abstract String[] getPrimaryKeys();
	public abstract String getOrderByColumn();

	/**
	 ** This is the method which executes the query and returns the ResultSet as a Vector of Properties
	 ALGORITHM
		 * 1	Parse and get the delimited tokens from this input Query String
		 *
		 * 2 For all tokens,execute the statement, and combine the results
		 *
		 */
	public Vector executeQuery(String request,String delimiter) throws SQLException
	{
		Vector returnVector = new Vector();
		Statement statement = null;
		ResultSet resultSet = null;

		boolean firstTime = true;
		Vector resultList = new Vector(); //.........List of Statement objects

		// Holds only the statements whose execution produced a result set, in request order; each
		// still has its result set open.
		resultList = this.query(request,delimiter); // ................Parse the given string and execute the Statements

		Enumeration eNum = resultList.elements();
		try{
			while(eNum.hasMoreElements())
			{
				try{
					statement = (Statement)eNum.nextElement();
					resultSet = statement.getResultSet();
					Vector v = this.getVectorOfProperties(resultSet);

					// The first result becomes the base, and each later one is joined into the
					// running result, so a row survives only if every query has a matching row.
					if(firstTime)
					{
						returnVector = v;
						firstTime = false;
					}
					else
					{
						returnVector = this.getIntersectionOfPropertyVectors(returnVector,v);
					}


				}
				catch(SQLException e){
					throw e;
				}finally{
					// Each statement is closed right after its rows are read, so a later failure
					// closes it again; closing an already closed JDBC statement does nothing.
					try{
						if(resultSet != null){
							resultSet.close();
							resultSet = null;
						}
						if(statement != null){
							statement.close();
							statement =  null;
						}
					}catch(Exception e){}
				}
			}

		}catch(SQLException e){
			// Closes every statement from the list, including those not yet read, before
			// rethrowing.
			int size = resultList.size();
			for(int c = 0;c < size; c++){
				try{
					statement = (Statement)resultList.elementAt(c);
					if(statement != null){
						statement.close();
						statement = null;
					}
				}catch(Exception ex){}
			}
			throw e;
		}
		statement = null;
		return returnVector;
	}

	// Merges the rows of both vectors whose common keys hold equal values
	public Vector getIntersectionOfPropertyVectors(Vector leftVector, Vector rightVector)
	{
		// A null side leaves the other side unchanged, while an empty side empties the result.
		if(leftVector == null)
		{
			return rightVector;
		}
		if(rightVector == null)
		{
			return leftVector;
		}
		Vector returnVector = new Vector();

		if((leftVector.size() == 0) || (rightVector.size() == 0))
		{
			return returnVector;
		}

		Vector commonKeys = new Vector();

		// Common keys are taken only from the first row of each side.
		Properties prop1 = (Properties)leftVector.firstElement();
		Properties prop2 = (Properties)rightVector.firstElement();

		String prop1Key = null;
		boolean equalValues = false;

		Enumeration propKeys = prop1.keys();
		while(propKeys.hasMoreElements())
		{
			prop1Key = (String)propKeys.nextElement();
			if(prop2.containsKey(prop1Key))
			{
				commonKeys.add(prop1Key);
			}
		}

		Enumeration propVector1 = leftVector.elements();
		while(propVector1.hasMoreElements())
		{
			// Each left row is merged into the first matching right row's values, with right
			// values overwriting, and is changed in place; left rows without a match are dropped.
			// Example: left {id=1,name=a}, right {id=1,state=up},{id=2,state=down} gives
			// {id=1,name=a,state=up}. With no common keys, every left row matches the first right
			// row.
			Properties p1 = (Properties)propVector1.nextElement();
			Enumeration propVector2 = rightVector.elements();
			while(propVector2.hasMoreElements())
			{
				Properties p2 = (Properties)propVector2.nextElement();
				equalValues = true;
				Enumeration propKeys1 = commonKeys.elements();
				while(propKeys1.hasMoreElements())
				{
					prop1Key = (String)propKeys1.nextElement();

					// A common key missing on both sides counts as equal, on one side as unequal;
					// the first rows of each vector decide which keys count as common.
					if( p1.getProperty(prop1Key) == null ? p2.getProperty(prop1Key) != null : !p1.getProperty(prop1Key).equals(p2.getProperty(prop1Key)) )
					{
						equalValues = false;
						break;
					}
				}
				if(equalValues)
				{
					Enumeration propKeyList = p2.propertyNames();
					while(propKeyList.hasMoreElements())
					{
						String propKey = (String) propKeyList.nextElement();
						p1.setProperty(propKey,p2.getProperty(propKey));
					}
					returnVector.addElement(p1);
					break;
				}
			}
		}
		return returnVector;
	}

	public Vector executeQuery(String request, boolean isQueryPlainColumn, boolean hasResultOnlyOneRow) throws SQLException
	{
		Statement stmt = null;
		ResultSet rs = null;
		String columnAliases[];
		Vector returnValue = new Vector();
		try
		{
			// A null statement means no connection, and the caller gets an empty Vector.
			stmt = this.query(request);
			if(stmt == null){
				return returnValue;
			}
			rs = stmt.getResultSet( );
			ResultSetWrapper rwrapper = new ResultSetWrapper(rs);
			int columnCount = rwrapper.getColumnCount( );
			columnAliases = new String[columnCount];
			for(int i = 1; i <= columnCount; i++)
			{
				columnAliases[i-1] = this.getAntiAlias( rwrapper.getColumnName( i ) );
			}
			// Returns the first column of every row as a flat Vector of strings.
			if(isQueryPlainColumn && (columnCount > 0))
			{
				while(rwrapper.next())
				{
					returnValue.add( rwrapper.getString(1) );
				}
			}
			else if(hasResultOnlyOneRow)
			{
				// Only the first row is read, giving its column values in column order.
				if(rs.next())
				{
					for(int i = 1; i <= columnCount; i++)
					{
						returnValue.add( rwrapper.getString(i) );
					}
				}
			}
			else
			{
				// Builds the result column by column: for two columns and three rows it holds two
				// Vectors of three strings each.
				for(int i = 1; i <= columnCount; i++)
				{
					returnValue.add (new Vector());
				}
				while(rwrapper.next())
				{
					for(int i = 1; i <= columnCount; i++)
					{
						((Vector)returnValue.elementAt(i-1)).add(rwrapper.getString(i));
					}
				}
			}
		}
		finally
		{
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){}
		}
		return returnValue;
	}

	/** This method constructs a Vector based on the columns and start count passed
	  * @param   request Select query
	  * @param   isQueryPlainColumn true if it's query for plain column
	  * @param   hasResultOnlyOneRow true if query result has only one row
	  * @param   startRow start row
	  * @param   interval interval of data
	  * @return  returnValue Vector with data incase of resolve column
	  *			 else with Vector of Vectors with each Vector containing columns data
	  * @exception   SQLException if any
	  */
	public Vector executeQuery(String request, boolean isQueryPlainColumn, boolean hasResultOnlyOneRow,int startRow,int interval) throws SQLException
	{
		Vector returnValue = new Vector();
		Statement stmt = null;
		ResultSet rs = null;
		String columnAliases[];
		// Counts rows read so far; rows are numbered from 1.
		int inc = 0; // no of rows
		try
		{
			stmt = this.query(request);
			rs = stmt.getResultSet();
			ResultSetWrapper rwrapper = new ResultSetWrapper(rs);
			int columnCount = rwrapper.getColumnCount();
			columnAliases = new String[columnCount];
			for(int i = 1; i <= columnCount; i++)
			{
				columnAliases[i-1] = this.getAntiAlias(rwrapper.getColumnName(i));
			}
			if(isQueryPlainColumn && (columnCount > 0))
			{
				// Reads up to row startRow+interval-1 and skips rows before startRow. Example:
				// startRow 3 and interval 2 give limit 4, so rows 1 and 2 are skipped and rows 3
				// and 4 are returned.
				while(rwrapper.next() && (inc < startRow+interval-1))
				{
					inc++;
					if(inc < startRow)
					{
						continue;
					}
					returnValue.add(rwrapper.getString(1));
				}
			}
			else if(hasResultOnlyOneRow)
			{
				if(rwrapper.next())
				{
					for(int i = 1; i <= columnCount; i++)
					{
						returnValue.add( rs.getString(i) );
					}
				}
			}
			else
			{
				// Same column-major shape as the unpaged overload, but holding only the rows in
				// the requested window.
				for(int i = 1; i <= columnCount; i++)
				{
					returnValue.add (new Vector());
				}
				while(rs.next() && (inc < startRow + interval -1))
				{
					inc++;
					if(inc < startRow)
					{
						continue;
					}
					for(int i = 1; i <= columnCount; i++)
					{
						((Vector)returnValue.elementAt(i-1)).add(rs.getString(i));
					}
				}
			}
		}
		finally
		{
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){}
		}
		return returnValue;
	}

	/**
	 * This method executes the query supplied and returns the result as an int.
	 * @param sqlQuery the query to be executed on the database.
	 * @return any int value to indicate the result of the execution of the query.
	 * @exception SQLException
	 */
	public int executeUpdate(String sqlQuery) throws SQLException
	{
		// Holds the update count returned by the driver.
		int value;
		Statement stmt = null;
		try{
			java.sql.Connection conn = this.getConnection();
			stmt = conn.createStatement();
			value = stmt.executeUpdate(sqlQuery);
			// On Solid-family databases, a commit is issued whenever autocommit is on.
			if(isSolidDB)
			{
				if(conn.getAutoCommit())
				{
					conn.commit();
				}
			}
		}
		finally
		{
			// A failure while closing is swallowed, while an SQLException from the update itself
			// propagates.
			try{
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){}
		}

		return value;
	}

	private void log(String message)
	{
		// Writes to standard output.
		System.out.println(message);
	}

	/**
	 * This method executes the query passed (single or complex),
	 * and returns the statements that produced result sets
	 * @param sqlQuery SQL request String which can be simple or complex
	 * @exception SQLException
	 */
	public Vector query(String sqlQuery, String delimiter) throws SQLException
	{
		java.sql.Connection conn = this.getConnection();
		// Returns null for no connection, a null or empty request, or a request made only of
		// delimiters, so no statement is run in those cases.
		if(conn==null)
		{
			return null;
		}

		// Parse and get the delimited tokens from this input Query String
		Vector sqlStrings = parseAndGetTheTokens(sqlQuery, delimiter);
		if(sqlStrings==null)
		{
			return null;
		}
		int noOfTokens = sqlStrings.size();
		if(noOfTokens == 0)
		{
			return null;
		}
		Statement stmt = null;
		String tokenString;

		// For all tokens ... execute the statement, and combine the results
		Vector resultList = new Vector();

		try
		{
			for(int i=0;i<noOfTokens;i++)
			{
				boolean retVal = false;
				// Each token gets its own statement, because a kept statement keeps its result set
				// open.
				stmt = conn.createStatement();
				tokenString = (String)sqlStrings.elementAt(i);
				// Tokens run in order, so statements before a failing token have already run, and
				// on Solid they have also been committed.
				retVal = stmt.execute(tokenString);
				if(isSolidDB)
				{
					if(conn.getAutoCommit())
					{
						conn.commit();
					}
				}
				// Statements with no result set, such as updates, are closed here and left out
				// of the list.
				if(retVal)
				{
					resultList.addElement(stmt);
				}
				else
				{
					stmt.close();
				}
				// Clearing this stops the catch block from closing a statement that is already
				// closed or now owned by the list.
				stmt = null;
			}
		}

		catch (SQLException e)
		{
			// Closes the failing statement and every kept one, so the caller gets the exception
			// and no open statements.
			System.err.println(" [ SQLUtility ] : SQL String Failed to Execute(1) : "+sqlQuery);
			e.printStackTrace();
			try{
				if(stmt != null){
					stmt.close();
				}
			}catch(Exception ex){}
			int size = resultList.size();
			for(int c = 0;c < size; c++){
				try{
					stmt = (Statement)resultList.elementAt(c);
					if(stmt != null){
						stmt.close();
						stmt = null;
					}
				}catch(Exception ex){}
			}

			throw e;
		}

		return resultList;
	}

	public Statement query(String sqlQuery) throws SQLException
	{
		java.sql.Connection conn = this.getConnection();
		if(conn==null)
			return null;

		// The statement is returned with its result still open; the caller must close it.
		Statement stmt = conn.createStatement();
		boolean retVal = false;

		try
		{
			retVal = stmt.execute(sqlQuery);
		}
		catch (SQLException e)
		{
			System.err.println(" [ SQLUtility ] : SQL String Failed to Execute : "+sqlQuery);
			e.printStackTrace();
			throw e;
		}
		if(isSolidDB)
		{
			if(conn.getAutoCommit())
			{
				conn.commit();
			}
		}
		return stmt;
	}

	private Vector parseAndGetTheTokens(String sqlQuery,String delimiter)
	{
		try
		{
			// A null or empty request yields null rather than an empty list.
			if((sqlQuery == null) || (sqlQuery.equals("")))
			{
				return null;
			}

			String tokenString = null;
			Vector tokens = new Vector();
			String tempString = new String(sqlQuery);

			int position = 0;
			int delimLength = 0;
			delimLength = delimiter.length();
			// An empty delimiter keeps the whole request as one token.
			if(delimLength == 0)
			{
				tokens.addElement(tempString);
				return tokens;
			}

			// Text before each delimiter becomes a token, and empty pieces are dropped, so "a;;b;"
			// with ";" gives "a" and "b". Tokens are not trimmed: "a; b" gives " b".
			while( tempString.equals("") == false)
			{
				position = tempString.indexOf(delimiter);
				if(position < 0)
				{
					tokens.addElement(tempString);
					break;
				}

				tokenString = tempString.substring(0,position);
				if((tokenString != null) && (tokenString.equals("") == false) )
				{
					tokens.addElement(tokenString);
				}

				position = position+delimLength;
				// A trailing delimiter ends the loop without adding an empty token.
				if ( position >= tempString.length() )
				{
					break;
				}
				tempString = tempString.substring(position);
			}
			return tokens;
		}

		catch(Exception e)
		{
			// Any exception, such as a null delimiter, is logged and turns into a null result.
			this.log(" Error trying to tokenize complex Statement :"+sqlQuery);
		}
		return null;
	}

	public String getAntiAlias(String value)
	{
		String antiAlias = "";
		try {
			// On a RemoteException the trace is printed and an empty string is returned, so the
			// column falls under an empty key.
			antiAlias = jdbcAPI.getAntiAlias(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return antiAlias;
	}

	public String getAlias(String value)
	{
		String alias = "";
		try {
			alias = jdbcAPI.getAlias(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return alias;

	}

	public Vector getTablesBelongingToThisModule()
	{
		Vector tableNames = null;
		try {
			// Returns null if the remote lookup fails.
			tableNames = jdbcAPI.getTablesBelongingToModule(moduleDB);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return tableNames;
	}

	public boolean doesThisColumnExist(String tName,String fieldName)
	{
		Vector tables = null;
		try {
			tables = jdbcAPI.getColumnNamesOfTable(tName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(tables != null)
		{
			// The field name is turned into its alias before it is compared with the table's
			// column names; a failed lookup returns false.
			String field = getAlias(fieldName);
			return tables.contains(field);
		}
		return false;
	}

	public boolean isNumericField(String fieldName)
	{
		Vector tables = getTablesBelongingToThisModule();
		String currentTable = null;
		for(Enumeration e = tables.elements(); e.hasMoreElements();)
		{
			currentTable = (String)e.nextElement();
			// The first module table holding the column decides the answer, and no other tables
			// are checked.
			if(doesThisColumnExist(currentTable,fieldName))
			{
				Vector fields = getNumericColumnsOfTable(currentTable);
				if(fields.contains(getAlias(fieldName)))
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

	public boolean isNumericField(String tableName, String fieldName)
	{
		Vector tables = getNumericColumnsOfTable(tableName);
		if(tables!=null)
		{
			// A failed lookup of numeric columns gives false.
			return tables.contains(getAlias(fieldName));
		}
		return false;
	}

	public Vector getNumericColumnsOfTable(String tName)
	{
		Vector tablesAndColumns = null;
		try {
			tablesAndColumns = jdbcAPI.getNumericColumnsOfTable(tName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return tablesAndColumns;
	}

	public Vector getPrimaryKeysOfTable(String tName)
	{
		Vector tablesAndColumns = null;
		try {
			tablesAndColumns = jdbcAPI.getPrimaryKeysOfTable(tName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return tablesAndColumns;
	}

	private Vector getVectorOfProperties( ResultSet resultSet ) throws SQLException
	{
		ResultSetWrapper rs = new ResultSetWrapper(resultSet);
		Vector returnVector = new Vector();

		String columnAliases[];
		int columnCount = rs.getColumnCount( );
		columnAliases = new String[columnCount];

		for(int i = 1; i <= columnCount; i++)
		{
			columnAliases[i-1] = this.getAntiAlias( rs.getColumnName( i ) );
		}

		while( rs.next( ) )
		{
			// One Properties per row, keyed by anti-aliased column name; a later column with the
			// same alias overwrites an earlier one.
			Properties tempProp = new Properties();
			String tempValue = null;
			for( int j=1; j <= columnCount ; j++ )
			{
				tempValue = resultSet.getString(j);
				// SQL NULL values are left out, since Properties cannot hold null, and a literal
				// "NULL" string is stored as an empty string.
				if( tempValue == null)
				{
					continue;
				}
				if(tempValue.equals("NULL"))
				{
					tempValue = "";
				}
				tempProp.setProperty(columnAliases[j-1],tempValue);
			}
			returnVector.addElement(tempProp);
		}
		return returnVector;
	}

}
