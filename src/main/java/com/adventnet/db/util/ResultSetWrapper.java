/*
 * Wraps a JDBC ResultSet and turns column values into strings whose format depends on the database
 * product and the column's SQL type. Each constructor call re-derives the product from the name
 * that PureServerUtils reports and stores it in a static field that every instance shares.
 * getString then uses that product and the type to choose how to read the column. Cursor moves,
 * close and metadata queries pass straight to the wrapped result set and to the metadata captured
 * at construction.
 */
package com.adventnet.db.util;

import com.adventnet.nms.util.PureServerUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetWrapper
{
	public  static final int NOT_SUPPORTED = 0;
	public  static final int ORACLE = 1;
	public  static final int MYSQL = 2;
	public  static final int MSSQL = 3;
	public  static final int HSQL = 4;
	public  static final int SYBASE = 5;
	public  static final int SOLID = 6;
	public  static final int TIMESTEN = 7;
	public  static final int POSTGRESQL = 10;
	public  static final int INFORMIX = 8;
	/**
	 * Starts as MYSQL, and keeps its last value when no name pattern matches, because initDBName
	 * only assigns on a match.
	 */
	private  static int databaseProduct = MYSQL;
	
	protected boolean closed = false;
	protected ResultSet rs = null;
	protected ResultSetMetaData rsmd = null;
	boolean dbNameInit = false;



	public ResultSetWrapper(java.sql.ResultSet rs) throws SQLException
	{
		if ( !dbNameInit )
		{
			initDBName();
		}
		this.rs = rs;
		// Metadata is fetched once here, so every column-type lookup in getString reads this
		// object rather than querying the result set again.
		rsmd = rs.getMetaData();
	}
	
	private static void initDBName()
	{
	   	String lowerDbProduct=PureServerUtils.getDatabaseName().toLowerCase();
		
		// Branches run in order and match by substring, so the first pattern found wins; for
		// example "Microsoft SQL Server" lowercases to a string containing "microsoft sql server"
		// and selects MSSQL.
		if(lowerDbProduct.indexOf("oracle")!=-1)
			 databaseProduct=ORACLE;
		else if((lowerDbProduct.indexOf("mssql")!=-1)||(lowerDbProduct.indexOf("microsoft sql server")!=-1))
			 databaseProduct=MSSQL;
		else if(lowerDbProduct.indexOf("mysql")!=-1)
			 databaseProduct=MYSQL;
		else if(lowerDbProduct.indexOf("hypersonicsql")!=-1)
			 databaseProduct=HSQL;
		else if((lowerDbProduct.indexOf("sybase")!=-1)||(lowerDbProduct.indexOf("adaptive")!=-1))
			 databaseProduct=SYBASE;
		else if((lowerDbProduct.indexOf("solid")!=-1)|| (lowerDbProduct.indexOf("flowengine")!=-1))
			 databaseProduct=SOLID;
		else if(lowerDbProduct.indexOf("timesten")!=-1)
			 databaseProduct=TIMESTEN;
        else if(lowerDbProduct.indexOf("informix")!=-1)
			 databaseProduct=INFORMIX;
		else if(lowerDbProduct.indexOf("postgresql")!=-1)
			 databaseProduct=POSTGRESQL;	 
	}

	

	public boolean next() throws SQLException
	{
		return rs.next();
	}
	
	public int  getRow() throws SQLException
	{
		return rs.getRow();
	}
	
	public boolean relative(int rows) throws SQLException
	{
		return rs.relative(rows);
	}
	
	public void  close() throws SQLException
	{
		// The flag makes repeated close calls a no-op after the first.
		if ( closed )
			return;
		else 
		{
			rs.close();
			closed = true;
		}
	}
	
	public boolean wasNull() throws SQLException
	{
		return rs.wasNull();
	}

	public int getColumnCount() throws SQLException
	{
		return rsmd.getColumnCount();
	}
	
	public String getColumnName(int columnIndex) throws SQLException
	{
		return rsmd.getColumnName( columnIndex );
	}

	public String getString(String columnName) throws SQLException
	{
		// findColumn resolves the label to its 1-based index, so lookups by name and by index go
		// through the same conversion.
		int columnIndex = rs.findColumn( columnName );
		return getString( columnIndex );
	}
	
	public String getString(int columnIndex) throws SQLException
	{
		String value = null;
		int type = rsmd.getColumnType(columnIndex);
		if(databaseProduct == ORACLE )
		{
			value = rs.getString(columnIndex);
		}
		else if(databaseProduct == TIMESTEN )
		{
			// TimesTen integer types are read as int and printed in plain decimal; a SQL NULL
			// reads as 0 here but is turned back into null by the wasNull check at the end.
			if ( type == java.sql.Types.INTEGER || type == java.sql.Types.TINYINT || type == java.sql.Types.SMALLINT )
			{
				int integer = rs.getInt(columnIndex);
				value = String.valueOf( integer );
			}
			else if ( type == java.sql.Types.DOUBLE )
			{
				value = String.valueOf(rs.getDouble(columnIndex));
			}
			else if ( type == java.sql.Types.BIGINT)
			{
				value = String.valueOf(rs.getLong(columnIndex));
			}
			else 
			{
				value = rs.getString(columnIndex);
			}
		}
		else if(databaseProduct == MYSQL && type == java.sql.Types.DECIMAL)
		{
			double doubleValue = rs.getDouble(columnIndex);
			value = String.valueOf(doubleValue);
		}
		else if (type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL )
		{
			java.math.BigDecimal bd = rs.getBigDecimal( columnIndex );
			// Whole values print without a fraction: 42.000 compares equal to 42 (compareTo
			// ignores scale) and yields "42", while 3.14 differs from 3 and goes through
			// toPlainString, which avoids exponent form. Values outside the long range fail the
			// comparison and also take the plain-string path.
			if ( bd == null || bd.compareTo( java.math.BigDecimal.valueOf( bd.longValue() ) ) == 0 )
				value = String.valueOf( bd == null ? 0L : bd.longValue() );
			else
				value = bd.toPlainString();
		}
		else if ( type == java.sql.Types.DOUBLE || rsmd.getColumnType( columnIndex ) == java.sql.Types.FLOAT )
		{
			double dd = rs.getDouble( columnIndex );
			value = String.valueOf( dd );
		}
		else
		{
			value = rs.getString( columnIndex );
		}
		// wasNull reflects the last getter call, which in every branch reads this column, so SQL
		// NULL yields null whatever placeholder the branch produced.
		if ( rs.wasNull() )
			return null;
		return value;
	}
	
	
}
