package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores collected data (an ApplnData of a collector) as one row of the table that
 * conf/relationalclasses.conf names for its class: each property of the object whose name is a
 * column of that table (in any case) goes to that column. Rows are only added; the history is read
 * by the reports with their own queries.
 */
public class RelationalApplnData extends RelationalCollectData
{
	/** Table name, upper case, vs its column names (upper case vs as the table has them). */
	private static Hashtable tableColumns = new Hashtable();

	/**
	 * Builds one insert from the properties that match columns. On any failure it prints the error
	 * and returns an empty vector, so nothing is stored for that object.
	 */
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		Vector v = new Vector();
		String table = RelationalUtil.getTableNameForClass(dbObj.getClass().getName());
		try
		{
			Hashtable columns = getColumns(table);
			Properties p = dbObj.getProperties();
			Vector names = new Vector();
			Vector values = new Vector();
			for(Enumeration e = p.propertyNames(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				// Matching ignores case because the keys are upper case. The column keeps the
				// spelling the table reports.
				String column = (String)columns.get(name.toUpperCase());
				// If two properties differ only in case, only the first one enumerated is kept.
				// Properties gives no fixed order, so which one wins is not fixed.
				if(column != null && !names.contains(column))
				{
					names.add(column);
					values.add(p.getProperty(name));
				}
			}
			StringBuffer sql = new StringBuffer("insert into " + table + " (");
			StringBuffer marks = new StringBuffer();
			for(int i = 0; i < names.size(); i++)
			{
				// Quoting keeps the column's reported case. For example, NAME and Value give
				// insert into T ("NAME", "Value") values (?, ?).
				sql.append(i == 0 ? "" : ", ").append("\"").append(names.get(i)).append("\"");
				marks.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") values (").append(marks).append(")");
			// Each distinct SQL text gets its own statement id, so objects with different property
			// sets use different statements.
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(relapi.getPreparedStatementID(sql.toString()));
			PreparedStatement pst = ps.getPreparedStatement();
			for(int i = 0; i < values.size(); i++)
			{
				// the values are text: the database casts each to its column's type
				pst.setString(i + 1, (String)values.get(i));
			}
			v.addElement(ps);
		}
		catch(Exception ex)
		{
			System.err.println("RelationalApplnData: cannot store " + dbObj.getClass().getName() + " in " + table + ": " + ex);
		}
		return v;
	}

	private Hashtable getColumns(String table) throws Exception
	{
		// Columns are read once per table, keyed in upper case. A later change to the table is not
		// seen while this class stays loaded.
		Hashtable columns = (Hashtable)tableColumns.get(table.toUpperCase());
		if(columns == null)
		{
			columns = new Hashtable();
			// The condition 1=0 returns no rows but still yields the column metadata.
			PreparedStatement ps = relapi.getPreparedStatement("select * from " + table + " where 1=0");
			try
			{
				ResultSetMetaData md = ps.executeQuery().getMetaData();
				for(int i = 1; i <= md.getColumnCount(); i++)
				{
					columns.put(md.getColumnName(i).toUpperCase(), md.getColumnName(i));
				}
			}
			finally
			{
				// The statement is closed even when the query fails.
				ps.close();
			}
			tableColumns.put(table.toUpperCase(), columns);
		}
		return columns;
	}

	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		return obj;
	}

	public DBInterface getObject(DBInterface obj, String[] args)
	{
		return obj;
	}

	public Vector getStatementsForGet(String[] args)
	{
		return new Vector();
	}

	public boolean fillProperties(DBInterface obj, Properties p)
	{
		return false;
	}

	public Vector getCustomStatements(DBInterface obj, String[] args)
	{
		return new Vector();
	}

	public void fillCustomProperties(DBInterface obj, ResultSet rs, int id){}

	public void fillCustomProperties(DBInterface obj, ResultSet rs, PreparedStatement ps){}

	public void fillCustomProperties(DBInterface obj, ResultSet rs, String sql){}
}
