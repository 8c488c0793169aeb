package com.adventnet.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs every query and update through one shared Statement, so running a new statement closes the
 * ResultSet of the previous one. Callers get plain Vectors and Properties, never a live ResultSet.
 */
public class NmsLookup {
    Statement statement = null;
    Connection connection = null;
    String[] columnNames = null;
    
    /**
     * Creates NmsLookup object which used to perform Database operation.
     * @param driverClass The Driver Class name used for Connection to DB.
     * @param dbURL The Data base URL.
     * @param userName The user Name needed to connect to DB.
     * @param passwd The password needed to connect to Db.
     */   

    public NmsLookup(String driverClass, String dbURL, String userName, String passwd)
    {
	// Each setup step only prints its failure and construction goes on. If the connection cannot
	// be opened, createStatement throws, that is caught too, and statement stays null.
	try{
	    Class.forName(driverClass);
	}catch(ClassNotFoundException e)
	{
	    System.err.println(" Error while loading Driver");
	    e.printStackTrace();
	}   
	try{
	    connection = DriverManager.getConnection(dbURL, userName, passwd);
	}catch(Exception e)
	{
	    System.err.println(" Error while getting Connection ");
	    e.printStackTrace();
	}

	try{
	    statement = connection.createStatement();
	}catch(Exception e)
	{
	    System.err.println(" Error while creating statement");
	    e.printStackTrace();
	}
	// Column names of USERTABLE are read once here, and are null if that query fails.
	columnNames = getColumnNames("USERTABLE");
    }
    
    /**
     * Gets the ColumnNames for the given table Name. 
     * @param table
     * @return String[] containing Column Names of the given table, or null on error.
     */

    public String[] getColumnNames( String table )
    {
	String[] columnNames = null;
	ResultSet results = null;
	ResultSetMetaData metadata;
	Vector columnNameVector=null;
	try{
	    // Only the metadata of this result is used; no rows are fetched.
	    String selectString = "select * from "+table;
	    results = statement.executeQuery(selectString);
	    metadata = results.getMetaData();
	    int colcount = metadata.getColumnCount();
	    columnNameVector = new Vector();
	    for(int i = 0; i < colcount; i++)
	    {
		// JDBC column indexes start at 1.
		columnNameVector.addElement(metadata.getColumnName(i+1));
	    }
	}catch(Exception e)
	{
	    System.err.println(" Error while getting columnnames ==");
	    e.printStackTrace();
	    // Returns null rather than a partial list; the finally block still closes the result.
	    return null;
	}finally{if(results!=null)try{results.close();}catch(Exception e){}}

	int size = columnNameVector.size();
	columnNames = new String[size];
	for(int  i = 0; i < size; i++)
	{
	    columnNames[i] = (String)columnNameVector.elementAt(i);
	}
	return columnNames;
    }

    /**
    * Deletes the entries of the given table whose column has the given value.
    * @return int, the number of deleted rows, or -1 if the operation fails.
    */

    public int delete(String table, String hostname, String value)
    {
	// Only the value is quoted and escaped, so table and column must already be valid identifiers.
	// For example, O'Brien is sent as 'O''Brien'.
	String deleteString = "DELETE FROM "+table+" WHERE "+hostname+" = '"+escape(value)+"'";
	return executeUpdate(deleteString);
    }

    /**
    * Deletes all the entries from the given table.
    * @return int, the number of deleted rows, or -1 if the operation fails.
    */

    public int deleteAll(String table)
    {
	String deleteString = "DELETE FROM "+table;
	return executeUpdate(deleteString);
    }

    /**
    * Inserts a new Row in the DB.
    * @param parameters,the elements of the Vector must be in the order of the table columns.
    * @return int, the number of inserted rows, or -1 on failure.
    */

    public int insert(String table, Vector parameters)
    {
	StringBuffer insertStringBuffer = new StringBuffer();
	insertStringBuffer.append("INSERT INTO "+table+" VALUES (");
	for(int i = 0; i < parameters.size(); i++)
	{
	    String stringElement = (String)parameters.elementAt(i);
	    // A null or empty element is stored as the quoted text 'null', not SQL NULL; executeQuery
	    // reads that text back as "".
	    if(stringElement == null || stringElement.equals(""))
		stringElement = "null";
	    stringElement = escape(stringElement);
	    if(i == parameters.size()-1)
	    {
		insertStringBuffer.append("'"+stringElement+"')");
	    }
	    else
	    {
		insertStringBuffer.append("'"+stringElement+"',");
	    }
	}
	return executeUpdate(insertStringBuffer.toString());
    }

    /**
     * Selects the entries of the table whose keyColumn has keyValue.
     * @param table The table name.
     * @param keyColumn The column the selected entries are matched on.
     * @param keyValue The value of the keyColumn.
     * @return Vector containing entries. 
     */

    public Vector select(String table, String keyColumn, String keyValue)
    {
	Vector columns = new Vector();
	columns.addElement(keyColumn);
	Vector values = new Vector();
	values.addElement(keyValue);
	return select(table, columns, values);
    }

    /**
     * Selects the entries with the given parameter values.
     * @param table The table name.
     * @param parameters the column names to match.
     * @param values vector containing the values for the corresponding columns.
     * @return Vector containing entries. 
     */
    public Vector select(String table, Vector parameters, Vector values)
    {
	// Invalid arguments give null, while a query that matches nothing gives an empty Vector.
	if(parameters == null || values == null || table == null || table.equals(""))
	    return null;

	if(parameters.size() != values.size())
	    return null;
	StringBuffer selectStringBuffer = new StringBuffer("SELECT * FROM "+table+" ");
	selectStringBuffer.append("WHERE");
	// For example, HOST=h1 and PORT=161 give "SELECT * FROM USERTABLE WHERE HOST='h1' AND
	// PORT='161' ".
	for(int j = 0; j < values.size(); j++)
	{
	    String value = escape((String)values.elementAt(j));
	    String column = (String)parameters.elementAt(j);
	    if(j == values.size()-1)
		selectStringBuffer.append(" "+column+"='"+value+"' ");
	    else
	    {
		selectStringBuffer.append(" "+column+"='"+value+"' ");
		selectStringBuffer.append("AND");
	    }
	}
	return executeQuery(selectStringBuffer.toString());	
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value)
    {
	if(value == null)
	    return null;
	// For example, it's becomes it''s.
	return value.replace("'", "''");
    }
    
    /**
     * Inserts/deletes the values into/from the DB.
     * @param updateString, the query string to update/insert the table.
     * @return int, the number of affected rows, or -1 on failure.
     */

    private int executeUpdate(String updateString)
    {
	// -1 marks failure, since a row count is never negative.
	int result = -1;
	try{
	    result = statement.executeUpdate(updateString);
        }catch(Exception e){
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * Excutes query for select statement
     * @param selectString , the query String to select the table.
     * @return Vector, the resultset.
     */

    private Vector executeQuery(String selectString)
    {
	// Each row becomes a Properties keyed by column name. On an error, the rows read so far are
	// returned, so the result is never null.
	Vector finalVector=new Vector();
	String value = null;
	ResultSet results = null;
	try{
	    
	    results=statement.executeQuery(selectString);
	    ResultSetMetaData metadata=results.getMetaData();
	    int size=metadata.getColumnCount();
	    while(results.next()){
			Properties properties=new Properties();
			for(int i=0;i<size;i++){
			    String columnName=metadata.getColumnName(i+1);
			    value=results.getString(columnName);
			    // Properties cannot hold null values, so SQL NULL and the text "null" in any case
			    // both become "".
			    if(value == null || value.equalsIgnoreCase("null"))
			    value="";
			    properties.setProperty(columnName,value);
			}
			finalVector.addElement(properties);
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{if(results!=null)try{results.close();}catch(Exception e){}}
	return finalVector;
    }    
}
