package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The poll store of the server (the PersistenceAPI of CommonPollAPI): the PolledData table and
 * the per-day stats tables of PollerToRelational, plus the queries the server's poll manager
 * needs (names by properties, agents, schemas of user stats tables, report times).
 */
public class CommonPollToRelational extends PollerToRelational implements PersistenceAPI
{
	/** User stats table schemas added at run time, by schema name. */
	private final Hashtable userSchemas = new Hashtable();
	private String defaultCreateSchema = null;
	private boolean recoverOldData = false;
	private Date reportLastRunTime = null;

	public CommonPollToRelational() throws NmsStorageException
	{
		super();
		if (commonRel == null || commonRel.relapi == null)
			throw new NmsStorageException(NmsUtil.GetString("Could not open the poll database"), null);
		if (objectType == null)
		{
			try
			{
				objectType = new NameToClassName("DBPOLL", commonRel.relapi.getConnection());
			}
			catch (Exception e)
			{
				throw new NmsStorageException(NmsUtil.GetString("Could not open the object types of the poll database"), e);
			}
		}
	}

	private static String col(String property)
	{
		return RelationalUtil.getAlias(property);
	}

	private static void close(ResultSet rs, PreparedStatement ps)
	{
		try
		{
			if (rs != null) rs.close();
		}
		catch (SQLException e)
		{
		}
		try
		{
			if (ps != null) ps.close();
		}
		catch (SQLException e)
		{
		}
	}

	/** The property of a column of the poll tables, whatever case the database gives the column name in. */
	private static String propertyName(String column)
	{
		Vector tables = RelationalUtil.getTablesBelongingToModule("polldb");
		for (int t = 0; tables != null && t < tables.size(); t++)
		{
			Vector columns = RelationalUtil.getColumnNamesOfTable((String) tables.elementAt(t));
			for (int i = 0; i < columns.size(); i++)
				if (((String) columns.elementAt(i)).equalsIgnoreCase(column))
					return RelationalUtil.getAntiAlias((String) columns.elementAt(i));
		}
		return RelationalUtil.getAntiAlias(column);
	}

	/**
	 * The server's own list of the stats tables: STATSDATA% and STRINGDATA%, then the other stats
	 * tables that the stored PolledData name.
	 */
	public Vector getStatsTableNames()
	{
		Vector names = new Vector();
		names.addElement("STATSDATA%");
		names.addElement("STRINGDATA%");
		try
		{
			for (Enumeration e = query("select distinct " + col("statsDataTableName") + " from PolledData", null).elements(); e.hasMoreElements();)
			{
				String name = ((Properties) e.nextElement()).getProperty("statsDataTableName");
				if (name != null && !names.contains(name))
					names.addElement(name);
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the stats table names"), e);
		}
		return names;
	}

	/** Rows of the query (values bound in order) as properties named by the anti-aliased columns. */
	private Vector query(String sql, Object[] args) throws NmsStorageException, UserTransactionException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector rows = new Vector();
		try
		{
			ps = commonRel.getPreparedStatement(sql, false);
			for (int i = 0; args != null && i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			rs = commonRel.executeQuery(ps);
			java.sql.ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				Properties p = new Properties();
				for (int c = 1; c <= md.getColumnCount(); c++)
				{
					String v = rs.getString(c);
					if (v != null && !v.equalsIgnoreCase("NULL"))
						p.put(propertyName(md.getColumnName(c)), v);
				}
				rows.addElement(p);
			}
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(rs, ps);
		}
		return rows;
	}

	private int update(String sql, Object[] args) throws NmsStorageException, UserTransactionException
	{
		PreparedStatement ps = null;
		try
		{
			ps = commonRel.getPreparedStatement(sql, false);
			for (int i = 0; args != null && i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return commonRel.executeUpdate(ps);
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(null, ps);
		}
	}

	private static String keyOf(Properties p)
	{
		String owner = p.getProperty("ownerName");
		String key = p.getProperty("name") + "\t" + p.getProperty("agent") + "\t" + p.getProperty("oid");
		return (owner == null || owner.equals("NULL")) ? key : key + "\t" + owner;
	}

	private PolledData toPolledData(Properties p)
	{
		try
		{
			return (PolledData) getObject(keyOf(p));
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in reading the PolledData ") + keyOf(p), e);
			return null;
		}
	}

	// ---- PersistenceAPI ----

	public boolean canYouDoThisFilteringFast(Properties props)
	{
		return true;
	}

	/** The keys of the PolledData whose properties equal the given ones (all PolledData for none). */
	public Vector getObjectNamesWithProps(Properties props) throws NmsStorageException, UserTransactionException
	{
		StringBuffer sql = new StringBuffer("select ").append(col("name")).append(", ").append(col("agent")).append(", ")
				.append(col("oid")).append(", ").append(col("ownerName")).append(" from PolledData");
		Vector args = new Vector();
		if (props != null && !props.isEmpty())
		{
			String sep = " where ";
			for (Enumeration e = props.keys(); e.hasMoreElements();)
			{
				String k = (String) e.nextElement();
				sql.append(sep).append(col(k)).append(" = ?");
				args.addElement(String.valueOf(props.get(k)));
				sep = " and ";
			}
		}
		Vector keys = new Vector();
		for (Enumeration e = query(sql.toString(), args.toArray()).elements(); e.hasMoreElements();)
			keys.addElement(keyOf((Properties) e.nextElement()));
		return keys;
	}

	public void saveData(CollectedInfo info)
	{
		throw new IllegalStateException("the server's collected data is stored by its poll manager");
	}

	// ---- stats data ----

	public void saveData(long time, String val, long pid, String inst, String table, String insertSuffix, boolean bulk) throws NmsStorageException
	{
		saveData(time, val, pid, inst, table, insertSuffix);
	}

	public void saveData(long time, long val, long pid, String inst, String table, String insertSuffix, boolean bulk) throws NmsStorageException
	{
		saveData(time, val, pid, inst, table, insertSuffix);
	}

	/** Rows are written as they come, so there is nothing queued. */
	public void saveBulkData()
	{
	}

	/** The values of the instance on the day, given as M_d_yyyy (the stats tables' suffix) or milliseconds. */
	public Vector getData(long id, String instance, String day, String table) throws NmsStorageException
	{
		Date date;
		try
		{
			date = new SimpleDateFormat("M_d_yyyy").parse(day);
		}
		catch (Exception e)
		{
			try
			{
				date = new Date(Long.parseLong(day));
			}
			catch (NumberFormatException ne)
			{
				throw new NmsStorageException(NmsUtil.GetString("Invalid day: ") + day, ne);
			}
		}
		return getData(id, instance, date, table);
	}

	public Vector getAllStatsDataTableNames()
	{
		Vector names = new Vector();
		try
		{
			ResultSet rs = commonRel.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
			try
			{
				while (rs.next())
				{
					String t = rs.getString("TABLE_NAME");
					String u = t.toUpperCase();
					if (u.startsWith("STATSDATA") || u.startsWith("STRINGDATA")) names.addElement(t);
				}
			}
			finally
			{
				rs.close();
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the stats table names"), e);
		}
		return names;
	}

	/** Drops the stats tables of the day (suffix M_d_yyyy). */
	public void deleteOldLogs(String day)
	{
		for (Enumeration e = getAllStatsDataTableNames().elements(); e.hasMoreElements();)
		{
			String t = (String) e.nextElement();
			String u = t.toUpperCase(), d = day.toUpperCase();
			if (!u.endsWith(d) || (u.length() > d.length() && Character.isDigit(u.charAt(u.length() - d.length() - 1)))) continue;
			try
			{
				Statement st = commonRel.query("drop table " + t, false);
				if (st != null) st.close();
			}
			catch (Exception ex)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in dropping ") + t, ex);
			}
		}
	}

	public void setRecoverOldData(boolean b)
	{
		recoverOldData = b;
	}

	// ---- PolledData queries ----

	public Vector getObjects(String type, Properties props) throws NmsStorageException, UserTransactionException
	{
		Vector pds = new Vector();
		for (Enumeration e = getObjectNamesWithProps(props).elements(); e.hasMoreElements();)
		{
			Object o = getObject((String) e.nextElement());
			if (o != null && (type == null || type.equals("") || o.getClass().getName().endsWith(type))) pds.addElement(o);
		}
		return pds;
	}

	/** The PolledData of the ManagedObjects of the vector (their keys or names). */
	public Vector getObjects(Vector mos) throws NmsStorageException, UserTransactionException
	{
		Vector pds = new Vector();
		for (Enumeration e = mos.elements(); e.hasMoreElements();)
		{
			Properties p = new Properties();
			p.put("parentObj", String.valueOf(e.nextElement()));
			pds.addAll(getObjects(null, p));
		}
		return pds;
	}

	public Vector getObjectsForAgent(String agent) throws NmsStorageException, UserTransactionException
	{
		Properties p = new Properties();
		p.put("agent", agent);
		return getObjects(null, p);
	}

	public Vector getAllAgents() throws NmsStorageException, UserTransactionException
	{
		Vector agents = new Vector();
		for (Enumeration e = query("select distinct " + col("agent") + " from PolledData", null).elements(); e.hasMoreElements();)
		{
			String a = ((Properties) e.nextElement()).getProperty("agent");
			if (a != null) agents.addElement(a);
		}
		return agents;
	}

	/** Marks the polls of the agent active or not and moves their next poll time (with dns, also their DNS name). */
	public void updateStatus(String agent, boolean status, long timeval, String dns, boolean setDns) throws NmsStorageException, UserTransactionException
	{
		if (setDns)
			update("update PolledData set " + col("active") + " = ?, " + col("timeVal") + " = ?, " + col("dnsName") + " = ? where " + col("agent") + " = ?",
					new Object[] { String.valueOf(status), Long.valueOf(timeval), dns, agent });
		else
			update("update PolledData set " + col("active") + " = ?, " + col("timeVal") + " = ? where " + col("agent") + " = ?",
					new Object[] { String.valueOf(status), Long.valueOf(timeval), agent });
	}

	public long getMaxId()
	{
		try
		{
			Vector v = query("select max(" + col("id") + ") as " + col("id") + " from PolledData", null);
			String s = v.isEmpty() ? null : ((Properties) v.elementAt(0)).getProperty("id");
			return s == null ? 0 : (long) Double.parseDouble(s);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the largest PolledData id"), e);
			return 0;
		}
	}

	/** The shortest poll period (seconds) of the active polls; 0 when none. */
	public long getMinPeriod()
	{
		try
		{
			Vector v = query("select min(" + col("period") + ") as " + col("period") + " from PolledData where " + col("active") + " = 'true'", null);
			String s = v.isEmpty() ? null : ((Properties) v.elementAt(0)).getProperty("period");
			return s == null ? 0 : (long) Double.parseDouble(s);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** Deletes the PolledData of the ManagedObject and returns them. */
	public Vector deletePDForMO(String moKey) throws NmsStorageException, UserTransactionException
	{
		Properties p = new Properties();
		p.put("parentObj", moKey);
		return deletePDs(getObjects(null, p));
	}

	private Vector deletePDs(Vector pds) throws NmsStorageException
	{
		for (Enumeration e = pds.elements(); e.hasMoreElements();)
			deleteObject(e.nextElement());
		return pds;
	}

	/** Deletes the PolledData the where-condition selects and returns them. */
	public Vector deletePoll(String condition) throws NmsStorageException, UserTransactionException
	{
		Vector pds = new Vector();
		for (Enumeration e = query(getQuery("PolledData", condition), null).elements(); e.hasMoreElements();)
		{
			PolledData pd = toPolledData((Properties) e.nextElement());
			if (pd != null) pds.addElement(pd);
		}
		return deletePDs(pds);
	}

	/** The select of the rows of the table that meet the condition (all rows for none). */
	public String getQuery(String table, String condition)
	{
		String sql = "select * from " + table;
		if (condition != null && condition.trim().length() > 0) sql += " where " + condition;
		return sql;
	}

	/** Deletes the PolledData of the ManagedObjects the query selects (their parentObj is the criteria column's value). */
	public void bulkDelete(String moQuery, String parentColumn) throws NmsStorageException, UserTransactionException
	{
		if (moQuery == null || moQuery.trim().length() == 0) return;
		String column = (parentColumn == null || parentColumn.equals("")) ? "name" : parentColumn;
		ResultSet rs = null;
		Statement st = null;
		Vector parents = new Vector();
		try
		{
			rs = commonRel.executeQueryStmt(moQuery);
			while (rs.next())
				parents.addElement(rs.getString(col(column)));
			st = rs.getStatement();
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (st != null) st.close();
			}
			catch (SQLException e)
			{
			}
		}
		for (Enumeration e = parents.elements(); e.hasMoreElements();)
			deletePDForMO((String) e.nextElement());
	}

	// ---- user stats tables ----

	public void modifyDefaultCreateSchema(String schema)
	{
		defaultCreateSchema = schema;
	}

	/** Keeps the create statement of a user stats table; the table is "name%" (one table a day) or a plain name. */
	public void addCreateSchema(String name, String createStatement)
	{
		userSchemas.put(name, createStatement);
	}

	public String getCreateSchema(String name)
	{
		String s = (String) userSchemas.get(name);
		return s != null ? s : defaultCreateSchema;
	}

	public void createDynamicTable(String name) throws NmsStorageException, UserTransactionException
	{
		createTable(name);
	}

	/** Creates the user stats table from its kept schema (for today's table when the name ends with %). */
	public void createTable(String name) throws NmsStorageException, UserTransactionException
	{
		String schema = getCreateSchema(name);
		if (schema == null)
			throw new NmsStorageException(NmsUtil.GetString("No schema for the table ") + name, null);
		String table = name;
		if (name.endsWith("%"))
		{
			java.util.Calendar cal = java.util.Calendar.getInstance();
			table = name.substring(0, name.length() - 1) + (cal.get(java.util.Calendar.MONTH) + 1) + "_" + cal.get(java.util.Calendar.DATE) + "_" + cal.get(java.util.Calendar.YEAR);
		}
		String sql = schema.indexOf(name) >= 0 ? schema.replace(name, table) : schema;
		Statement st = commonRel.query(sql, false);
		try
		{
			if (st != null) st.close();
		}
		catch (SQLException e)
		{
		}
	}

	// ---- the PolledData of a PollingObject (policy) ----

	private String poWhere(String pdName)
	{
		return " where " + col("policyName") + " = ?" + (pdName == null ? "" : " and " + col("name") + " = ?");
	}

	private static Object[] poArgs(Object first, String po, String pdName)
	{
		Vector v = new Vector();
		if (first != null) v.addElement(first);
		v.addElement(po);
		if (pdName != null) v.addElement(pdName);
		return v.toArray();
	}

	/** Activates or suspends the polls of the policy. */
	public void updateStatusForPO(String po, boolean status) throws NmsStorageException, UserTransactionException
	{
		update("update PolledData set " + col("active") + " = ?" + poWhere(null), poArgs(String.valueOf(status), po, null));
	}

	/** Sets the next poll time of the policy's polls (of the name only, when given). */
	public void updateTimevalForPO(String po, String pdName, long time) throws NmsStorageException, UserTransactionException
	{
		update("update PolledData set " + col("timeVal") + " = ?" + poWhere(pdName), poArgs(Long.valueOf(time), po, pdName));
	}

	/** Applies the set-list (column=value pairs, each followed by a comma, built by PollingObject) to the policy's polls. */
	public void modifyPropsForPO(String po, String pdName, String setList) throws NmsStorageException, UserTransactionException
	{
		String sets = setList.trim();
		if (sets.endsWith(",")) sets = sets.substring(0, sets.length() - 1);
		if (sets.length() == 0) return;
		update("update PolledData set " + sets + poWhere(pdName), poArgs(null, po, pdName));
	}

	/** The ManagedObjects that already have polls of the policy. */
	public Vector getParentObjsForPO(String po, boolean first) throws NmsStorageException, UserTransactionException
	{
		Vector parents = new Vector();
		for (Enumeration e = query("select distinct " + col("parentObj") + " from PolledData" + poWhere(null), poArgs(null, po, null)).elements(); e.hasMoreElements();)
		{
			String p = ((Properties) e.nextElement()).getProperty("parentObj");
			if (p != null) parents.addElement(p);
		}
		return parents;
	}

	/** Deletes the policy's polls of the name. */
	public void deletePDsForPO(String po, String pdName) throws NmsStorageException, UserTransactionException
	{
		Properties p = new Properties();
		p.put("policyName", po);
		if (pdName != null) p.put("name", pdName);
		deletePDs(getObjects(null, p));
	}

	/** Deletes all the polls of the policy. */
	public void deletePolledDatas(String po) throws NmsStorageException, UserTransactionException
	{
		deletePDsForPO(po, null);
	}

	// ---- reports ----

	public void saveReportLastRunTime(Date date)
	{
		reportLastRunTime = date;
	}

	public Date getReportLastRunTime()
	{
		return reportLastRunTime != null ? reportLastRunTime : new Date();
	}
}
