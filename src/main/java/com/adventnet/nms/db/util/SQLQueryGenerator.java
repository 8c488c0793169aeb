package com.adventnet.nms.db.util;

import com.adventnet.management.transaction.TransactionException;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Turns the property criteria of a module's objects (name=value pairs, with the filter syntax of
 * RelationalUtil.getCriterion: "*" wildcards, comma separated alternatives, "!" negation) into SQL
 * over the module's tables, and runs it. The base table is that of the module's base class; the
 * other tables of the module are joined to it on its primary keys. A property that is no column
 * of these tables is looked up as a user property in the module's user-property table
 * (object name, ..., PROPNAME, PROPVAL).
 */
public class SQLQueryGenerator
{
	private Connection connection;
	private String module;
	private String baseClass;
	private String userPropTable;
	private RelationalInterface relIfc;
	/**
	 * -1 until getDatabaseProduct has asked the connection.
	 */
	private int dbProduct = -1;

	public SQLQueryGenerator(Connection connection, String module, String baseClass, String userPropTable)
	{
		this(connection, module, baseClass, userPropTable, new RelationalInterfaceImpl());
	}

	public SQLQueryGenerator(Connection connection, String module, String baseClass, String userPropTable, RelationalInterface relIfc)
	{
		this.connection = connection;
		this.module = module;
		this.baseClass = baseClass;
		this.userPropTable = userPropTable;
		this.relIfc = relIfc;
	}

	public void setConnection(Connection connection) throws TransactionException
	{
		if(connection == null)
			throw new TransactionException("No database connection", null);
		this.connection = connection;
	}

	/**
	 * The kind of database: 1 MySQL, 2 PostgreSQL, 3 Oracle, 4 HSQL, 5 Sybase, 6 SQL Server,
	 * 7 DB2, 8 Solid, 10 Derby; 0 when it is not known (the stores then filter in memory).
	 * Products 2 and 6 get their joins written with JOIN ... ON, the others in the WHERE clause.
	 */
	public int getDatabaseProduct()
	{
		// The answer is kept for later calls, also 0 from a null connection, and setConnection
		// does not reset it. Only a SQLException leaves it unset, so the next call asks again.
		if(dbProduct >= 0)
			return dbProduct;
		String name = "";
		try
		{
			if(connection != null)
				name = connection.getMetaData().getDatabaseProductName().toLowerCase();
		}
		catch(SQLException e)
		{
			return 0;
		}
		if(name.indexOf("mysql") >= 0) dbProduct = 1;
		else if(name.indexOf("postgres") >= 0) dbProduct = 2;
		else if(name.indexOf("oracle") >= 0) dbProduct = 3;
		else if(name.indexOf("hsql") >= 0) dbProduct = 4;
		else if(name.indexOf("sybase") >= 0 || name.indexOf("adaptive server") >= 0) dbProduct = 5;
		else if(name.indexOf("microsoft") >= 0) dbProduct = 6;
		else if(name.indexOf("db2") >= 0) dbProduct = 7;
		else if(name.indexOf("solid") >= 0) dbProduct = 8;
		else if(name.indexOf("derby") >= 0) dbProduct = 10;
		else dbProduct = 0;
		return dbProduct;
	}

	public String getTableNameForClass(String className)
	{
		return relIfc.getTableNameForClass(className);
	}

	public Vector getTablesBelongingToThisModule()
	{
		Vector v = relIfc.getTablesBelongingToModule(module);
		// A copy, so adding to it leaves the vector relIfc returned unchanged.
		return (v == null) ? new Vector() : (Vector)v.clone();
	}

	/** The primary key columns of the base table. */
	public String[] getPrimaryKeys()
	{
		Vector v = relIfc.getPrimaryKeysOfTable(getBaseTable());
		String[] keys = new String[(v == null) ? 0 : v.size()];
		for(int i = 0; i < keys.length; i++)
			keys[i] = (String)v.elementAt(i);
		return keys;
	}

	/** The columns on which the module's tables are joined to the base table. */
	public String[] getCommonKeys()
	{
		// Each joined table is matched on those of these columns it has.
		return getPrimaryKeys();
	}

	private String getBaseTable()
	{
		String t = relIfc.getTableNameForClass(baseClass);
		// Without a mapping the base class name itself serves as the table name.
		return (t == null) ? baseClass : t;
	}

	private String column(String prop)
	{
		return relIfc.getAlias(prop);
	}

	private boolean hasColumn(String table, String col)
	{
		Vector cols = relIfc.getColumnNamesOfTable(table);
		if(cols == null)
			return false;
		for(int i = 0; i < cols.size(); i++)
			if(col.equalsIgnoreCase((String)cols.elementAt(i)))
				return true;
		return false;
	}

	private boolean isNumeric(String table, String col)
	{
		Vector cols = relIfc.getNumericColumnsOfTable(table);
		if(cols == null)
			return false;
		for(int i = 0; i < cols.size(); i++)
			if(col.equalsIgnoreCase((String)cols.elementAt(i)))
				return true;
		return false;
	}

	/** The table (base table first, then the given or the module's tables) holding the column; null if none. */
	private String tableOf(String col, Vector tables)
	{
		// The base table is tried first, so a column it shares with another table always resolves
		// to the base table.
		for(int i = 0; i < tables.size(); i++)
			if(hasColumn((String)tables.elementAt(i), col))
				return (String)tables.elementAt(i);
		return null;
	}

	private Vector candidateTables(Vector given)
	{
		Vector tables = new Vector();
		// Given tables replace the module's tables. The base table always comes first, and
		// duplicates are dropped.
		tables.addElement(getBaseTable());
		Vector more = (given != null) ? given : getTablesBelongingToThisModule();
		for(int i = 0; i < more.size(); i++)
			if(!tables.contains(more.elementAt(i)))
				tables.addElement(more.elementAt(i));
		return tables;
	}

	/** The condition on one property, and the table it needs in used (null for a user property). */
	private String condition(String prop, String value, Vector tables, Vector used)
	{
		// a severity name is matched on the number the tables hold, as the stores' own filters do
		if(prop.equals("stringseverity") || prop.equals("stringpreviousseverity"))
		{
			value = RelationalUtil.convertStatusPropToInt(value);
			prop = prop.equals("stringseverity") ? "severity" : "previousSeverity";
		}
		String col = column(prop);
		String table = tableOf(col, tables);
		if(table != null)
		{
			if(!used.contains(table))
				used.addElement(table);
			return RelationalUtil.getCriterion(table + "." + col, value, isNumeric(table, col));
		}
		// A property with no column in the candidate tables is a user property. Without a
		// user-property table it adds no condition and filters nothing.
		if(userPropTable == null || userPropTable.equals(""))
			return "";
		Vector upCols = relIfc.getColumnNamesOfTable(userPropTable);
		String[] keys = getPrimaryKeys();
		// There is also no condition when the table's columns or the base keys are unknown.
		if(upCols == null || upCols.size() == 0 || keys.length == 0)
			return "";
		String crit = RelationalUtil.getCriterion(userPropTable + ".PROPVAL", value, false);
		String base = getBaseTable();
		if(!used.contains(base))
			used.addElement(base);
		// The user-property table's first column is matched against the base table's first key.
		// Example: owner=admin gives BASE.KEY IN (select UP.C1 from UP where UP.PROPNAME = 'owner'
		// AND (crit)). A quote in the name is doubled, so o'x becomes 'o''x'.
		return base + "." + keys[0] + " IN (select " + userPropTable + "." + upCols.elementAt(0) + " from " + userPropTable
			+ " where " + userPropTable + ".PROPNAME = '" + prop.replace("'", "''") + "'"
			+ (crit.equals("") ? "" : " AND (" + crit + ")") + ")";
	}

	private String conditions(Properties props, boolean any, Vector tables, Vector used)
	{
		if(props == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for(Enumeration en = props.propertyNames(); en.hasMoreElements();)
		{
			String prop = (String)en.nextElement();
			String cond = condition(prop, props.getProperty(prop), tables, used);
			// Empty conditions are skipped so no dangling AND or OR is written. The conditions
			// follow the Properties enumeration, whose order is not fixed.
			if(cond == null || cond.trim().equals(""))
				continue;
			if(sb.length() > 0)
				sb.append(any ? " OR " : " AND ");
			sb.append("(").append(cond).append(")");
		}
		return sb.toString();
	}

	/** FROM and WHERE of a query on the used tables, joined to the first one on the common keys. */
	private String fromAndWhere(Vector used, String criteria)
	{
		String base = (String)used.elementAt(0);
		String[] keys = getCommonKeys();
		// Only products 2 and 6 get ANSI joins.
		boolean ansi = (getDatabaseProduct() == 2 || getDatabaseProduct() == 6);
		StringBuffer from = new StringBuffer(" from ").append(base);
		StringBuffer where = new StringBuffer();
		for(int i = 1; i < used.size(); i++)
		{
			String t = (String)used.elementAt(i);
			StringBuffer join = new StringBuffer();
			for(int k = 0; k < keys.length; k++)
			{
				// A key column the joined table lacks is left out of its join.
				if(!hasColumn(t, keys[k]))
					continue;
				if(join.length() > 0)
					join.append(" AND ");
				join.append(base).append(".").append(keys[k]).append(" = ").append(t).append(".").append(keys[k]);
			}
			if(ansi)
			{
				// With no shared key the table is joined on 1=1, pairing every row with every row.
				// The comma form below does the same by adding no condition.
				from.append(" INNER JOIN ").append(t).append(" ON (").append(join.length() > 0 ? join.toString() : "1=1").append(")");
			}
			else
			{
				from.append(", ").append(t);
				if(join.length() > 0)
				{
					if(where.length() > 0)
						where.append(" AND ");
					where.append(join);
				}
			}
		}
		if(criteria != null && !criteria.equals(""))
		{
			if(where.length() > 0)
				where.append(" AND ");
			where.append("(").append(criteria).append(")");
		}
		// Example with used [A, B] and key ID: " from A, B where A.ID = B.ID AND (crit)", or "
		// from A INNER JOIN B ON (A.ID = B.ID) where (crit)" with ANSI joins.
		if(where.length() > 0)
			from.append(" where ").append(where);
		return from.toString();
	}

	private String selectList(String[] cols, Vector tables, Vector used)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < cols.length; i++)
		{
			String col = column(cols[i]);
			String table = tableOf(col, tables);
			// A column found in no table is read from the base table.
			if(table == null)
				table = getBaseTable();
			if(!used.contains(table))
				used.addElement(table);
			if(i > 0)
				sb.append(", ");
			sb.append(table).append(".").append(col);
		}
		return sb.toString();
	}

	private String scopeConditions(Properties[] scope, Vector tables, Vector used)
	{
		if(scope == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < scope.length; i++)
		{
			// Within one scope entry all properties must match; the entries are alternatives
			// joined with OR.
			String c = conditions(scope[i], false, tables, used);
			if(c.equals(""))
				continue;
			if(sb.length() > 0)
				sb.append(" OR ");
			sb.append("(").append(c).append(")");
		}
		return sb.toString();
	}

	private static String and(String a, String b)
	{
		// An empty side drops out, so two empty sides give "" and no where clause is written.
		if(a.equals(""))
			return b;
		if(b.equals(""))
			return a;
		return "(" + a + ") AND (" + b + ")";
	}

	/** The query selecting the columns of the objects whose properties match all of props. */
	public String getSqlString(String[] cols, Properties props) throws SQLException
	{
		return getSqlString(cols, props, null, null, null, false);
	}

	public String getSqlString(String[] cols, Properties criteria, Properties[] scopeCriteria, String orderBy, boolean eachPropertySeparately) throws SQLException
	{
		return getSqlString(cols, criteria, scopeCriteria, orderBy, null, eachPropertySeparately);
	}

	/**
	 * The query selecting cols from the given tables (null: the module's tables as needed), on
	 * the objects matching criteria (all of them, or any with eachPropertySeparately) and one of
	 * the scope criteria; ordered by orderBy when given.
	 */
	public String getSqlString(String[] cols, Properties criteria, Properties[] scopeCriteria, String orderBy, Vector tableNames, boolean eachPropertySeparately) throws SQLException
	{
		// An empty select list cannot make valid SQL, so it fails here.
		if(cols == null || cols.length == 0)
			throw new SQLException("No columns to select");
		Vector tables = candidateTables(tableNames);
		Vector used = new Vector();
		// The base table goes first because fromAndWhere joins everything to used's first element.
		used.addElement(tables.elementAt(0));
		// Given tables are joined even when no column or condition needs them.
		if(tableNames != null)
			for(int i = 0; i < tableNames.size(); i++)
				if(!used.contains(tableNames.elementAt(i)))
					used.addElement(tableNames.elementAt(i));
		String select = selectList(cols, tables, used);
		String where = and(conditions(criteria, eachPropertySeparately, tables, used), scopeConditions(scopeCriteria, tables, used));
		String sql = "select " + select + fromAndWhere(used, where);
		// The order column is not qualified by a table, so it must be unambiguous across the
		// joined tables.
		if(orderBy != null && !orderBy.equals(""))
			sql += " order by " + column(orderBy);
		return sql;
	}

	public String getSqlStringForCount(Properties criteria, String orderBy, boolean eachPropertySeparately) throws SQLException
	{
		return getSqlStringForCount(criteria, null, orderBy, eachPropertySeparately);
	}

	/** The query counting the objects that getSqlString would select. */
	public String getSqlStringForCount(Properties criteria, Properties[] scopeCriteria, String orderBy, boolean eachPropertySeparately) throws SQLException
	{
		// A count always searches the module's tables; no select list is built.
		Vector tables = candidateTables(null);
		Vector used = new Vector();
		used.addElement(tables.elementAt(0));
		String where = and(conditions(criteria, eachPropertySeparately, tables, used), scopeConditions(scopeCriteria, tables, used));
		return "select count(*)" + fromAndWhere(used, where);
	}

	public Vector getData(String[] cols, Properties props, boolean asKeys) throws SQLException
	{
		return getData(cols, props, asKeys, false);
	}

	/**
	 * The objects whose properties match props (all of them; any one with
	 * eachPropertySeparately). With asKeys each row is one String, its non-null values joined with
	 * a tab (the object's key); else a Properties of the columns.
	 */
	public Vector getData(String[] cols, Properties props, boolean asKeys, boolean eachPropertySeparately) throws SQLException
	{
		String sql = getSqlString(cols, props, null, null, null, eachPropertySeparately);
		return executeQuery(sql, cols, props, asKeys);
	}

	/** Runs a query made by getSqlString and returns its rows as getData does. */
	public Vector executeQuery(String sql, String[] cols, Properties unused, boolean asKeys) throws SQLException
	{
		Vector result = new Vector();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			int n = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				if(asKeys)
				{
					StringBuffer key = new StringBuffer();
					for(int i = 1; i <= n; i++)
					{
						String v = rs.getString(i);
						if(v == null || v.equals("NULL"))
							continue;
						if(key.length() > 0)
							key.append("\t");
						key.append(v);
					}
					if(!result.contains(key.toString()))
						result.addElement(key.toString());
				}
				else
				{
					// Columns beyond cols are named by the anti-alias of their column name.
					Properties row = new Properties();
					for(int i = 1; i <= n; i++)
					{
						String v = rs.getString(i);
						if(v != null)
							row.setProperty((cols != null && i <= cols.length) ? cols[i - 1] : relIfc.getAntiAlias(rs.getMetaData().getColumnName(i)), v);
					}
					result.addElement(row);
				}
			}
		}
		finally
		{
			close(rs, stmt);
		}
		return result;
	}

	/** The rows, with all their columns, of the given tables joined on the common keys, that match all of props. */
	public Vector getDataWithAllProps(Properties props, Vector tableNames) throws SQLException
	{
		Vector tables = candidateTables(tableNames);
		Vector used = new Vector();
		// With given tables, every one is selected and joined, and the first is the base of the
		// join.
		if(tableNames != null && tableNames.size() > 0)
			used.addAll(tableNames);
		else
			used.addElement(tables.elementAt(0));
		String where = conditions(props, false, tables, used);
		StringBuffer select = new StringBuffer();
		for(int i = 0; i < used.size(); i++)
		{
			if(i > 0)
				select.append(", ");
			select.append(used.elementAt(i)).append(".*");
		}
		Vector result = new Vector();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery("select " + select + fromAndWhere(used, where));
			int n = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				Properties row = new Properties();
				for(int i = 1; i <= n; i++)
				{
					// A column name present in several tables keeps the value of the last of them.
					String v = rs.getString(i);
					if(v != null)
						row.setProperty(relIfc.getAntiAlias(rs.getMetaData().getColumnName(i)), v);
				}
				result.addElement(row);
			}
		}
		finally
		{
			close(rs, stmt);
		}
		return result;
	}

	/** Runs a count query and returns the count. */
	public int executeAndGetCount(String sql) throws SQLException
	{
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			// A query that returns no row counts as 0.
			return rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			close(rs, stmt);
		}
	}

	private static void close(ResultSet rs, Statement stmt)
	{
		// Close errors are swallowed so they cannot replace the query's own result or exception.
		try
		{
			if(rs != null)
				rs.close();
		}
		catch(SQLException e)
		{
		}
		try
		{
			if(stmt != null)
				stmt.close();
		}
		catch(SQLException e)
		{
		}
	}
}
