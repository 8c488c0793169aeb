package com.adventnet.nms.fe.utils;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.db.SQLUtility;
import com.adventnet.nms.db.util.NodeInterface;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.util.CommonAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The custom views of one front-end module (alerts, events, topology, stats): it keeps each
 * user's views (name, columns, criteria, saved state) in the CustomView, CustomViewColumns and
 * CustomViewProps tables, as the module's handler of its panel-tree nodes (DBXmlUtility), and
 * fetches a view's page of objects through the module's SQL helpers. Subclasses set sqlUtil,
 * queryGen and userPropertyTable in their constructor.
 */
public abstract class CustomViewUtility implements NodeInterface
{
	/** View properties that hold the view itself and not its criteria. */
	public static final String TABLE_COLUMNS = "TABLE-COLUMNS";
	public static final String VIEW_NAME = "TREE-NAME";

	protected String moduleName;
	protected Connection conn;
	protected SQLUtility sqlUtil;
	protected SQLQueryGenerator queryGen;
	protected String userPropertyTable;
	protected CommonAPI commonAPI;

	public CustomViewUtility(String moduleName, Connection conn)
	{
		this.moduleName = moduleName;
		this.conn = conn;
	}

	/** The columns a view shows when none were chosen. */
	protected abstract TableColumn[] getDefaultColumns();

	public SQLQueryGenerator getSQLQueryGenerator()
	{
		return queryGen;
	}

	public SQLUtility getSQLUtility()
	{
		return sqlUtil;
	}

	public void setJDBCAPI(JdbcAPI api)
	{
		if(sqlUtil != null)
		{
			sqlUtil.setJdbcAPI(api);
		}
	}

	public void setCommonAPI(CommonAPI api)
	{
		commonAPI = api;
	}

	/** True when the criteria name the whole set of tables to read (see getTablesToQuery). */
	protected boolean canYouGetAllProps(ViewCriteria viewCriteria, Properties props)
	{
		return false;
	}

	/** The tables to read for the criteria; null: the module's tables as needed. */
	protected Vector getTablesToQuery(ViewCriteria viewCriteria, Properties props) throws CustomViewException
	{
		return null;
	}

	/** Adds the module's own properties to a view's criteria before a query. */
	protected void addSpecialProperties(Properties props)
	{
	}

	// ----------------------------- data of a view ----------------------------------- //

	/**
	 * One page of the view's objects: the rows (Properties of the required columns) from the
	 * criteria's from index, the keys of the rows and the paging state.
	 */
	public ViewData getTheDataForCustomView(ViewCriteria viewCriteria, boolean getLatestData) throws CustomViewException
	{
		if(viewCriteria.getFromIndex() < 0 && viewCriteria.getFromIndex() != -99)
		{
			throw new CustomViewException("From Index is negative while getting the data for the custom view " + viewCriteria.getViewId());
		}
		if(viewCriteria.getViewLength() < 0)
		{
			throw new CustomViewException("View length is negative while getting the data for the custom view " + viewCriteria.getViewId());
		}
		Properties criteriaToUse = viewCriteria.isTemporaryCustomView() ? new Properties() : getCriteriaProps(viewCriteria.getUserName(), viewCriteria.getViewId(), null);
		String[] cols = getRequiredColumnNames(viewCriteria);
		int total = ((Integer) getAllDataForCustomView(viewCriteria, criteriaToUse, cols, getLatestData, true).firstElement()).intValue();
		ViewData viewData = getViewData(null, total, viewCriteria, getLatestData, criteriaToUse);
		if(total == 0)
		{
			viewData.setData(new Vector());
			viewData.setKeys(new Vector());
			return viewData;
		}
		int origFrom = viewCriteria.getFromIndex();
		int origLength = viewCriteria.getViewLength();
		int from = viewData.getFromIndex();
		if(getLatestData && viewCriteria.getOrderbyColumn() == null)
		{
			// the latest objects are the last rows: read the page counted from the end
			int lastElement = from + viewData.getViewLength() - 1;
			from = Math.max(1, total - lastElement + 1);
		}
		viewCriteria.setFromIndex(from);
		viewCriteria.setViewLength(viewData.getViewLength());
		Vector rows = getAllDataForCustomView(viewCriteria, criteriaToUse, cols, getLatestData, false);
		viewCriteria.setFromIndex(origFrom);
		viewCriteria.setViewLength(origLength);
		if(rows.size() > 0 && rows.lastElement() instanceof Integer)
		{
			rows.remove(rows.size() - 1);
		}
		if(getLatestData && viewCriteria.getOrderbyColumn() == null)
		{
			java.util.Collections.reverse(rows);
		}
		String[] primaryKeys = sqlUtil.getPrimaryKeys();
		Vector keys = new Vector(rows.size());
		for(int i = 0; i < rows.size(); i++)
		{
			Object row = rows.elementAt(i);
			keys.addElement((row instanceof Properties) ? getKey((Properties) row, primaryKeys) : String.valueOf(row));
		}
		viewData.setData(rows);
		viewData.setKeys(keys);
		return viewData;
	}

	/** The number of objects the view (its criteria, with the criteria of viewCriteria) holds. */
	public int getTotalCount(ViewCriteria viewCriteria) throws CustomViewException
	{
		Properties criteriaToUse = viewCriteria.isTemporaryCustomView() ? new Properties() : getCriteriaProps(viewCriteria.getUserName(), viewCriteria.getViewId(), null);
		return ((Integer) getAllDataForCustomView(viewCriteria, criteriaToUse, getRequiredColumnNames(viewCriteria), false, true).firstElement()).intValue();
	}

	/**
	 * Runs the view's query. With countOnly the result holds one Integer, the number of matching
	 * objects. Otherwise it holds the rows of the page given by the criteria's from index (from 1)
	 * and view length (0: all rows): for one column its values, for several columns one Properties
	 * per row followed by an Integer, the number of all matching objects.
	 */
	protected Vector getAllDataForCustomView(ViewCriteria viewCriteria, Properties customViewCriteria, String[] cols, boolean getLatestData, boolean countOnly) throws CustomViewException
	{
		Properties criteria = mergeCriteria(viewCriteria, customViewCriteria);
		boolean or = viewCriteria.isPerformOR() && !(viewCriteria.isAppendCriteria() && customViewCriteria != null && !customViewCriteria.isEmpty());
		String distinct = (String) criteria.remove("DistinctColumn");
		Vector tables = canYouGetAllProps(viewCriteria, customViewCriteria) ? getTablesToQuery(viewCriteria, customViewCriteria) : null;
		Vector result = new Vector();
		try
		{
			String[] selectCols = (distinct != null) ? new String[] {distinct} : cols;
			String order = (distinct == null) ? viewCriteria.getOrderbyColumn() : null;
			String sql = queryGen.getSqlString(selectCols, criteria.isEmpty() ? null : criteria, viewCriteria.getScopeCriteria(), order, tables, or);
			if(distinct != null)
			{
				sql = "select distinct" + sql.substring("select".length());
			}
			else if(order != null && !viewCriteria.isAscendingOrder())
			{
				sql += " desc";
			}
			int count = queryGen.executeAndGetCount("select count(*) from (" + sql + ") cvcount");
			if(countOnly)
			{
				result.addElement(Integer.valueOf(count));
				return result;
			}
			Vector rows = queryGen.executeQuery(sql, selectCols, null, false);
			int from = Math.max(1, viewCriteria.getFromIndex());
			int length = viewCriteria.getViewLength();
			int end = (length <= 0) ? rows.size() : Math.min(rows.size(), from - 1 + length);
			for(int i = from - 1; i < end; i++)
			{
				Properties row = (Properties) rows.elementAt(i);
				result.addElement((selectCols.length == 1) ? (Object) row.getProperty(selectCols[0]) : row);
			}
			if(selectCols.length > 1)
			{
				result.addElement(Integer.valueOf(count));
			}
		}
		catch(SQLException e)
		{
			throw new CustomViewException("SQLException occured while getting the data for the custom view " + viewCriteria.getViewId(), e);
		}
		return result;
	}

	/** The stored criteria of the view together with the search criteria of the request. */
	private Properties mergeCriteria(ViewCriteria viewCriteria, Properties customViewCriteria)
	{
		Properties criteria = new Properties();
		Properties search = viewCriteria.getCriteria();
		if(customViewCriteria != null && (search == null || viewCriteria.isAppendCriteria()))
		{
			criteria.putAll(customViewCriteria);
		}
		if(search != null)
		{
			criteria.putAll(search);
		}
		return criteria;
	}

	/**
	 * Fills viewData (a new ViewData when null) with the paging state: total length, from index
	 * (from 1, within the total), view length, next/previous, order and criteria.
	 */
	protected ViewData getViewData(ViewData viewData, int totalLen, ViewCriteria viewCriteria, boolean getLatestData, Properties customViewCriteria) throws CustomViewException
	{
		if(viewData == null)
		{
			viewData = new ViewData();
		}
		int length = viewCriteria.getViewLength();
		int from = viewCriteria.getFromIndex();
		if(from == -99 || from > totalLen)
		{
			// -99 (or past the end): the last page
			from = (length > 0) ? Math.max(1, totalLen - length + 1) : 1;
		}
		if(from < 1)
		{
			from = 1;
		}
		if(length == 0)
		{
			length = totalLen;
		}
		int end = Math.min(totalLen, from + length - 1);
		viewData.setTotalLength(totalLen);
		viewData.setFromIndex(from);
		viewData.setViewLength(length);
		viewData.setEndIndex(end);
		viewData.setEnablePrevious(from > 1);
		viewData.setEnableNext(end < totalLen);
		viewData.setOrderBy(viewCriteria.getOrderbyColumn());
		viewData.setAscendingOrder(viewCriteria.isAscendingOrder());
		viewData.setCriteriaProperties(customViewCriteria);
		viewData.setAdditionalCriteria(viewCriteria.getCriteria());
		viewData.setAppendCriteria(viewCriteria.isAppendCriteria());
		viewData.setPerformOR(viewCriteria.isPerformOR());
		viewData.setScopeCriteria(viewCriteria.getScopeCriteria());
		if(viewCriteria.getOrderbyColumn() != null)
		{
			viewData.setSortFieldType(sqlUtil.isNumericField(viewCriteria.getOrderbyColumn()));
		}
		return viewData;
	}

	/**
	 * The criteria stored for the user's view, with the module's special properties; an empty set
	 * for a view without criteria. Properties of extra are added.
	 */
	protected Properties getCriteriaProps(String userName, String viewId, Properties extra) throws CustomViewException
	{
		Properties props = new Properties();
		try
		{
			props = readProps(userName, viewId, "C");
		}
		catch(SQLException e)
		{
			throw new CustomViewException("SQLException occured while reading the criteria of the custom view " + viewId, e);
		}
		// <PARENT> names the view this one narrows: its criteria hold where this view sets none
		String parent = (String) props.remove("<PARENT>");
		if(parent != null && !parent.equals(viewId))
		{
			Properties inherited = getCriteriaProps(userName, parent, null);
			inherited.putAll(props);
			props = inherited;
		}
		if(extra != null)
		{
			props.putAll(extra);
		}
		addSpecialProperties(props);
		return props;
	}

	/** The columns to read: those of the request, else those of the view, else the defaults; with the primary keys. */
	protected String[] getRequiredColumnNames(ViewCriteria viewCriteria) throws CustomViewException
	{
		TableColumn[] cols = viewCriteria.getTableColumns();
		if(cols == null)
		{
			cols = getTableColumns(viewCriteria.getUserName(), viewCriteria.getViewId());
		}
		Vector names = new Vector();
		String[] keys = sqlUtil.getPrimaryKeys();
		for(int i = 0; keys != null && i < keys.length; i++)
		{
			names.addElement(keys[i]);
		}
		for(int i = 0; cols != null && i < cols.length; i++)
		{
			if(cols[i] != null && !names.contains(cols[i].getColumnName()))
			{
				names.addElement(cols[i].getColumnName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The key of a row: the values of the primary keys joined with a tab. */
	protected String getKey(Properties props, String[] primaryKeys)
	{
		StringBuffer key = new StringBuffer();
		for(int i = 0; primaryKeys != null && i < primaryKeys.length; i++)
		{
			String v = props.getProperty(primaryKeys[i]);
			if(v == null)
			{
				continue;
			}
			if(key.length() > 0)
			{
				key.append("\t");
			}
			key.append(v);
		}
		return key.toString();
	}

	// ----------------------------- the stored views ----------------------------------- //

	/** The columns stored for the view; the default columns when it has none. */
	public TableColumn[] getTableColumns(String userName, String viewId) throws CustomViewException
	{
		Vector cols = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement("select COLUMNNAME, DISPLAYNAME, WIDTH from CustomViewColumns where USERNAME=? and VIEWID=? and MODULENAME=? order by COLUMNINDEX");
			ps.setString(1, userName);
			ps.setString(2, viewId);
			ps.setString(3, moduleName);
			rs = ps.executeQuery();
			while(rs.next())
			{
				cols.addElement(new TableColumn(rs.getString(1), rs.getString(2), rs.getInt(3)));
			}
		}
		catch(SQLException e)
		{
			throw new CustomViewException("SQLException occured while reading the columns of the custom view " + viewId, e);
		}
		finally
		{
			close(rs, ps);
		}
		if(cols.size() == 0)
		{
			return getDefaultColumns();
		}
		return (TableColumn[]) cols.toArray(new TableColumn[cols.size()]);
	}

	/** Stores the columns of the view, in place of those it had. */
	public void setTableColumns(String userName, String viewId, TableColumn[] columns) throws SQLException
	{
		if(columns == null)
		{
			return;
		}
		update("delete from CustomViewColumns where USERNAME=? and VIEWID=? and MODULENAME=?", new Object[] {userName, viewId, moduleName});
		for(int i = 0; i < columns.length; i++)
		{
			if(columns[i] == null)
			{
				continue;
			}
			update("insert into CustomViewColumns (USERNAME, VIEWID, MODULENAME, COLUMNINDEX, COLUMNNAME, DISPLAYNAME, WIDTH) values (?,?,?,?,?,?,?)",
					new Object[] {userName, viewId, moduleName, Integer.valueOf(i), columns[i].getColumnName(), columns[i].getDisplayName(), Integer.valueOf(columns[i].getWidth())});
		}
	}

	/** Stores the criteria of the view, in place of those it had. */
	public void setCriteria(String userName, String viewId, Properties criteria) throws SQLException
	{
		writeProps(userName, viewId, "C", criteria);
	}

	/** Saves the state of the view (FROM-INDEX, SORT-COLUMN, ASCENDING). */
	public void setViewState(String userName, String viewId, Properties state) throws SQLException
	{
		writeProps(userName, viewId, "S", state);
	}

	/** The name the view is shown under; the view id when it has none. */
	public String getViewName(String userName, String viewId) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement("select VIEWNAME from CustomView where USERNAME=? and VIEWID=? and MODULENAME=?");
			ps.setString(1, userName);
			ps.setString(2, viewId);
			ps.setString(3, moduleName);
			rs = ps.executeQuery();
			return (rs.next() && rs.getString(1) != null) ? rs.getString(1) : viewId;
		}
		finally
		{
			close(rs, ps);
		}
	}

	public void setViewName(String userName, String viewId, String viewName) throws SQLException
	{
		update("update CustomView set VIEWNAME=? where USERNAME=? and VIEWID=? and MODULENAME=?", new Object[] {viewName, userName, viewId, moduleName});
	}

	// ----------------------------- NodeInterface ----------------------------------- //

	/**
	 * A view node is added to the panel tree: the view props hold its criteria, with TREE-NAME
	 * (its name) and TABLE-COLUMNS (TableColumn[]) apart.
	 */
	public boolean addNode(String nodeID, String userName, String parent, Properties viewProp)
	{
		try
		{
			Properties criteria = (viewProp == null) ? new Properties() : (Properties) viewProp.clone();
			Object cols = criteria.remove(TABLE_COLUMNS);
			String name = (String) criteria.remove(VIEW_NAME);
			update("delete from CustomView where USERNAME=? and VIEWID=? and MODULENAME=?", new Object[] {userName, nodeID, moduleName});
			update("insert into CustomView (USERNAME, VIEWID, MODULENAME, VIEWNAME, PARENTVIEW) values (?,?,?,?,?)",
					new Object[] {userName, nodeID, moduleName, (name == null) ? nodeID : name, parent});
			setCriteria(userName, nodeID, criteria);
			if(cols instanceof TableColumn[])
			{
				setTableColumns(userName, nodeID, (TableColumn[]) cols);
			}
			return true;
		}
		catch(SQLException e)
		{
			System.err.println("Unable to store the custom view " + nodeID + " of " + userName + " : " + e);
			return false;
		}
	}

	public boolean modifyNode(String nodeID, String userName, Properties viewProp)
	{
		if(viewProp == null)
		{
			return true;
		}
		try
		{
			Properties criteria = (Properties) viewProp.clone();
			Object cols = criteria.remove(TABLE_COLUMNS);
			String name = (String) criteria.remove(VIEW_NAME);
			if(name != null)
			{
				setViewName(userName, nodeID, name);
			}
			setCriteria(userName, nodeID, criteria);
			if(cols instanceof TableColumn[])
			{
				setTableColumns(userName, nodeID, (TableColumn[]) cols);
			}
			return true;
		}
		catch(SQLException e)
		{
			System.err.println("Unable to modify the custom view " + nodeID + " of " + userName + " : " + e);
			return false;
		}
	}

	public Properties updateNode(String nodeID, String userName, Properties prop)
	{
		return prop;
	}

	public boolean removeNode(String nodeID, String userName)
	{
		try
		{
			Object[] args = new Object[] {userName, nodeID, moduleName};
			update("delete from CustomViewColumns where USERNAME=? and VIEWID=? and MODULENAME=?", args);
			update("delete from CustomViewProps where USERNAME=? and VIEWID=? and MODULENAME=?", args);
			update("delete from CustomView where USERNAME=? and VIEWID=? and MODULENAME=?", args);
			return true;
		}
		catch(SQLException e)
		{
			System.err.println("Unable to remove the custom view " + nodeID + " of " + userName + " : " + e);
			return false;
		}
	}

	public boolean deleteAllTraces(String moduleName, String userName)
	{
		try
		{
			Object[] args = new Object[] {userName, this.moduleName};
			update("delete from CustomViewColumns where USERNAME=? and MODULENAME=?", args);
			update("delete from CustomViewProps where USERNAME=? and MODULENAME=?", args);
			update("delete from CustomView where USERNAME=? and MODULENAME=?", args);
			return true;
		}
		catch(SQLException e)
		{
			System.err.println("Unable to remove the custom views of " + userName + " : " + e);
			return false;
		}
	}

	/** The criteria of the view. */
	public Properties getNodeAttributes(String nodeID, String userName)
	{
		try
		{
			return readProps(userName, nodeID, "C");
		}
		catch(SQLException e)
		{
			System.err.println("Unable to read the custom view " + nodeID + " of " + userName + " : " + e);
			return new Properties();
		}
	}

	// ----------------------------- storage ----------------------------------- //

	private Properties readProps(String userName, String viewId, String propType) throws SQLException
	{
		Properties props = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement("select PROPNAME, PROPVAL from CustomViewProps where USERNAME=? and VIEWID=? and MODULENAME=? and PROPTYPE=?");
			ps.setString(1, userName);
			ps.setString(2, viewId);
			ps.setString(3, moduleName);
			ps.setString(4, propType);
			rs = ps.executeQuery();
			while(rs.next())
			{
				props.setProperty(rs.getString(1), (rs.getString(2) == null) ? "" : rs.getString(2));
			}
		}
		finally
		{
			close(rs, ps);
		}
		return props;
	}

	private void writeProps(String userName, String viewId, String propType, Properties props) throws SQLException
	{
		update("delete from CustomViewProps where USERNAME=? and VIEWID=? and MODULENAME=? and PROPTYPE=?", new Object[] {userName, viewId, moduleName, propType});
		if(props == null)
		{
			return;
		}
		for(Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			update("insert into CustomViewProps (USERNAME, VIEWID, MODULENAME, PROPTYPE, PROPNAME, PROPVAL) values (?,?,?,?,?,?)",
					new Object[] {userName, viewId, moduleName, propType, name, props.getProperty(name)});
		}
	}

	private int update(String sql, Object[] args) throws SQLException
	{
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement(sql);
			for(int i = 0; i < args.length; i++)
			{
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
		finally
		{
			close(null, ps);
		}
	}

	private static void close(ResultSet rs, PreparedStatement ps)
	{
		try
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		catch(SQLException e)
		{
		}
		try
		{
			if(ps != null)
			{
				ps.close();
			}
		}
		catch(SQLException e)
		{
		}
	}
}
