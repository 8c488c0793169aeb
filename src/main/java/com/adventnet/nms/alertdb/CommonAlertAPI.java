package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.CommonDBStore;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonAlertToRelational;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The alert store: the cached front (memory table of CommonDBStore) over the relational store
 * comtorel, with the alert history and annotations. FaultMgr, AlertLog, AlertAPIImpl and the
 * alert custom views reach the stored alerts through it.
 */
public class CommonAlertAPI extends CommonDBStore
{
	public CommonAlertToRelational comtorel = null;
	private final boolean isDB;

	/**
	 * @param alertsInMemory size of the memory table (ALERT_OBJECTS_IN_MEMORY)
	 * @param useJDBC true for the relational store; the serialized store is not available
	 */
	public CommonAlertAPI(int alertsInMemory, boolean useJDBC) throws NmsStorageException
	{
		super(alertsInMemory);
		// isDB must be set before setPersistenceAPI, which reads it.
		isDB = useJDBC;
		setPersistenceAPI();
	}

	protected void setPersistenceAPI() throws NmsStorageException
	{
		if (!isDB)
		{
			// Only the relational store exists, so useJDBC false makes construction fail.
			throw new NmsStorageException("Alert store needs the database (ALERT_JDBC true): no serialized alert store", null); //NO I18N
		}
		comtorel = new CommonAlertToRelational();
		storage = comtorel;
	}

	public boolean isDatabaseMode()
	{
		return isDB;
	}

	/** Sets the auto-commit mode of the store's connection; the mode it had before. */
	public boolean setAutoCommit(boolean autoCommit) throws SQLException
	{
		// The old mode is returned so that a caller can put it back.
		Connection con = comtorel.relapi.getConnection();
		boolean old = con.getAutoCommit();
		con.setAutoCommit(autoCommit);
		return old;
	}

	public void setBatchUpdate(boolean value)
	{
		comtorel.setBatchUpdate(value);
	}

	public void setAlertProperties(Hashtable propsTab)
	{
		comtorel.setAlertProperties(propsTab);
	}

	public Properties getBatchUpdateSeverity(Vector sourceList) throws NmsStorageException
	{
		return comtorel.getBatchUpdateSeverity(sourceList);
	}

	public int getUpdateSeverity(String source, String ownerName, boolean summary) throws NmsStorageException
	{
		return comtorel.getUpdateSeverity(source, ownerName, summary);
	}

	public Hashtable getBatchAlerts(Vector keyList)
	{
		return comtorel.getBatchAlerts(keyList);
	}

	public void deleteAllAlerts(String history) throws NmsStorageException, UserTransactionException
	{
		// The memory table is cleared first, so no cached alert outlives its deleted row.
		wipeOutThingsFromMemoryTable();
		comtorel.deleteAllAlerts(history);
	}

	public Vector getObjects(String className, Properties p) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getObjects(className, p);
	}

	public String getAnnotationNotes(String key)
	{
		return comtorel.getAnnotationNotes(key);
	}

	public Vector getHistory(String key) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getHistory(key);
	}

	public Vector getAnnotation(String key) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getAnnotation(key);
	}

	public void deleteAlertAnnotation(String key) throws NmsStorageException, UserTransactionException
	{
		comtorel.deleteAlertAnnotation(key);
	}

	public void deleteAlertHistory(String key) throws NmsStorageException, UserTransactionException
	{
		comtorel.deleteAlertHistory(key);
	}

	public void deleteAlertHistoryAndAnnotation(String key) throws NmsStorageException, UserTransactionException
	{
		comtorel.deleteAlertHistoryAndAnnotation(key);
	}

	public void setAnnotationTableSize(int size) throws NmsStorageException, UserTransactionException
	{
		comtorel.setAnnotationTableSize(size);
	}

	public int getAlertCount(String category, int severity) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getAlertCount(category, severity);
	}

	public ResultSet bulkQuery(String sqlString) throws NmsStorageException, UserTransactionException
	{
		return comtorel.bulkQuery(sqlString);
	}

	public int bulkDeleteQuery(String sqlString) throws NmsStorageException, UserTransactionException
	{
		// The SQL may delete any rows, so the whole memory table is dropped rather than only the
		// keys removed.
		wipeOutThingsFromMemoryTable();
		return comtorel.bulkDeleteQuery(sqlString);
	}

	/** Runs a user's SQL query; the statement holds its result set. */
	public Statement query(String sqlString) throws NmsStorageException, UserTransactionException
	{
		// The statement is left open; the caller must close it after reading its result set.
		return comtorel.relapi.query(sqlString, true);
	}

	/** Runs each query of sqlString (the queries separated by delimiter); their result sets. */
	public ResultSet[] query(String sqlString, String delimiter) throws NmsStorageException, UserTransactionException
	{
		// StringTokenizer skips empty pieces, so there is one result set per non-empty query; e.g.
		// "q1;q2;" with ";" gives two. The first SQLException stops the loop.
		StringTokenizer st = new StringTokenizer(sqlString, delimiter);
		ResultSet[] results = new ResultSet[st.countTokens()];
		for (int i = 0; i < results.length; i++)
		{
			try
			{
				results[i] = query(st.nextToken().trim()).getResultSet();
			}
			catch (SQLException sqle)
			{
				throw new NmsStorageException(sqle.getMessage(), sqle);
			}
		}
		return results;
	}

	/** Runs a user's SQL update statement. */
	public void execute(String sqlString) throws NmsStorageException, UserTransactionException
	{
		comtorel.relapi.execute(sqlString);
	}

	/**
	 * The keys (entity, or entity TAB ownerName) of the alerts modified last at or after the given
	 * time, oldest first.
	 */
	public Vector getOldestAlertEntity(long fromTime) throws NmsStorageException, UserTransactionException
	{
		// Only the time is bound as a parameter; the column names come from RelationalUtil
		// aliases.
		String sql = "select " + RelationalUtil.getAlias("entity") + ", " + RelationalUtil.getAlias("ownerName") //NO I18N
			+ " from Alert where " + RelationalUtil.getAlias("modTime") + " >= ? order by " + RelationalUtil.getAlias("modTime"); //NO I18N
		Vector keys = new Vector();
		PreparedStatement ps = comtorel.relapi.getPreparedStatement(sql);
		ResultSet rs = null;
		try
		{
			ps.setLong(1, fromTime);
			rs = comtorel.relapi.executeQuery(ps);
			while (rs.next())
			{
				keys.addElement(toKey(rs.getString(1), rs.getString(2)));
			}
		}
		catch (SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
		finally
		{
			close(rs, ps);
		}
		return keys;
	}

	/** The number of alerts of each category and severity: a Vector of {category, Integer severity, Integer count}. */
	public Vector getSeverityCountsByCategory() throws NmsStorageException, UserTransactionException
	{
		String category = RelationalUtil.getAlias("category");
		String severity = RelationalUtil.getAlias("severity");
		String sql = "select " + category + ", " + severity + ", count(*) from Alert group by " + category + ", " + severity; //NO I18N
		Vector counts = new Vector();
		PreparedStatement ps = comtorel.relapi.getPreparedStatement(sql);
		ResultSet rs = null;
		try
		{
			rs = comtorel.relapi.executeQuery(ps);
			while (rs.next())
			{
				counts.addElement(new Object[] { rs.getString(1), Integer.valueOf(rs.getInt(2)), Integer.valueOf(rs.getInt(3)) });
			}
		}
		catch (SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
		finally
		{
			close(rs, ps);
		}
		return counts;
	}

	/**
	 * One alert for each group of the Alert table: the most severe one (mode "max") or the one
	 * modified last (mode "latest").
	 */
	public Vector getAlertsBasedOnGroupViewMode(String groupViewMode) throws NmsStorageException, UserTransactionException
	{
		String group = RelationalUtil.getAlias("groupName");
		Vector groups = new Vector();
		// Alerts without a group are left out.
		PreparedStatement ps = comtorel.relapi.getPreparedStatement("select distinct " + group + " from Alert where " + group + " is not null"); //NO I18N
		ResultSet rs = null;
		try
		{
			rs = comtorel.relapi.executeQuery(ps);
			while (rs.next())
			{
				groups.addElement(rs.getString(1));
			}
		}
		catch (SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
		finally
		{
			close(rs, ps);
		}
		Vector alerts = new Vector();
		for (int i = 0; i < groups.size(); i++)
		{
			Vector top = getNextAlertBasedOnGroupViewMode((String) groups.elementAt(i), groupViewMode);
			// A group whose alert left the store between the two queries gives an empty Vector and
			// is skipped.
			if (top != null && top.size() > 0)
			{
				alerts.addElement(top.elementAt(0));
			}
		}
		return alerts;
	}

	/**
	 * The alert that stands for the group now: the most severe one (mode "max") or the one
	 * modified last (mode "latest"), in a Vector that is empty when the group has no alert.
	 */
	public Vector getNextAlertBasedOnGroupViewMode(String groupName, String groupViewMode) throws NmsStorageException, UserTransactionException
	{
		// Any mode other than "latest", null included, sorts by ascending severity number, ties
		// going to the latest modTime.
		String order = "latest".equals(groupViewMode) ? RelationalUtil.getAlias("modTime") + " desc" //NO I18N
			: RelationalUtil.getAlias("severity") + ", " + RelationalUtil.getAlias("modTime") + " desc"; //NO I18N
		String sql = "select " + RelationalUtil.getAlias("entity") + ", " + RelationalUtil.getAlias("ownerName") //NO I18N
			+ " from Alert where " + RelationalUtil.getAlias("groupName") + " = ? order by " + order; //NO I18N
		String key = null;
		PreparedStatement ps = comtorel.relapi.getPreparedStatement(sql);
		ResultSet rs = null;
		try
		{
			ps.setString(1, groupName);
			rs = comtorel.relapi.executeQuery(ps);
			// Only the first row is used.
			if (rs.next())
			{
				key = toKey(rs.getString(1), rs.getString(2));
			}
		}
		catch (SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
		finally
		{
			close(rs, ps);
		}
		Vector result = new Vector();
		// The alert is read by key through the store front, not built from this result set.
		Object alert = key == null ? null : getObject(key);
		if (alert != null)
		{
			result.addElement(alert);
		}
		return result;
	}

	/**
	 * An owner stored as the text "NULL", in any case, counts as no owner. E.g. ("a", "NULL")
	 * gives "a"; ("a", "b") gives "a\tb".
	 */
	private static String toKey(String entity, String ownerName)
	{
		if (ownerName == null || ownerName.equalsIgnoreCase("NULL")) //NO I18N
		{
			return entity;
		}
		return entity + "\t" + ownerName;
	}

	/**
	 * Close errors are ignored so they cannot replace the query's result or its exception.
	 */
	private static void close(ResultSet rs, PreparedStatement ps)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
			if (ps != null)
			{
				ps.close();
			}
		}
		catch (SQLException ignore)
		{
		}
	}
}
