package com.adventnet.nms.fe.topo;

import com.adventnet.nms.db.SQLUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the topology (networks, nodes, interfaces, groups) straight from the database for the
 * front end, with the query generator and SQL utility passed in when the single instance is first
 * created. Object keys are the names (with the owner after a tab, when there is one).
 */
class TopoAPIDataFetcher
{
	private SQLQueryGenerator queryGen = null;
	private SQLUtility sqlUtil = null;
	private static TopoAPIDataFetcher topoFetch = null;

	private static final String[] KEY_COLUMNS = {"name"}; //NO I18N

	private TopoAPIDataFetcher(SQLQueryGenerator queryGen, SQLUtility sqlUtil)
	{
		this.queryGen = queryGen;
		this.sqlUtil = sqlUtil;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 */
	public static synchronized TopoAPIDataFetcher getInstance(SQLQueryGenerator queryGenerator, SQLUtility sqlUtil)
	{
		if(topoFetch == null)
		{
			topoFetch = new TopoAPIDataFetcher(queryGenerator, sqlUtil);
		}
		return topoFetch;
	}

	private Vector keysWith(Properties props) throws RemoteException
	{
		try
		{
			return queryGen.getData(KEY_COLUMNS, props, true);
		}
		catch(SQLException e)
		{
			throw new RemoteException("Unable to read the topology objects matching " + props, e);
		}
	}

	private Vector keysWith(String flag) throws RemoteException
	{
		Properties p = new Properties();
		p.setProperty(flag, "true"); //NO I18N
		return keysWith(p);
	}

	private int count(String flag) throws RemoteException
	{
		Properties p = null;
		if(flag != null)
		{
			p = new Properties();
			p.setProperty(flag, "true"); //NO I18N
		}
		try
		{
			return queryGen.executeAndGetCount(queryGen.getSqlStringForCount(p, null, false));
		}
		catch(SQLException e)
		{
			throw new RemoteException("Unable to count the topology objects", e);
		}
	}

	public Vector getCompleteList() throws RemoteException
	{
		return keysWith(new Properties());
	}

	public Vector getNetworks() throws RemoteException
	{
		return keysWith("isNetwork"); //NO I18N
	}

	public Vector getNodes() throws RemoteException
	{
		return keysWith("isNode"); //NO I18N
	}

	public Vector getInterfaces() throws RemoteException
	{
		return keysWith("isInterface"); //NO I18N
	}

	public Vector getGroupNames() throws RemoteException
	{
		return keysWith("isGroup"); //NO I18N
	}

	public int getNumObjects() throws RemoteException
	{
		return count(null);
	}

	public int getNumNetworks() throws RemoteException
	{
		return count("isNetwork"); //NO I18N
	}

	public int getNumNodes() throws RemoteException
	{
		return count("isNode"); //NO I18N
	}

	public int getNumInterfaces() throws RemoteException
	{
		return count("isInterface"); //NO I18N
	}

	/** The nodes that have an interface in the network. */
	public Vector getNodesOfNetwork(String networkName) throws RemoteException
	{
		return column("select distinct " + sqlUtil.getAlias("parentNode") + " from IpAddress where " + sqlUtil.getAlias("parentNet") + " = ?", new String[] {networkName}, false); //NO I18N
	}

	public Vector getInterfacesOfNode(String nodeName) throws RemoteException
	{
		return column("select " + sqlUtil.getAlias("name") + " from IpAddress where " + sqlUtil.getAlias("parentNode") + " = ?", new String[] {nodeName}, false); //NO I18N
	}

	public Vector getInterfacesOfNetwork(String networkName) throws RemoteException
	{
		return column("select " + sqlUtil.getAlias("name") + " from IpAddress where " + sqlUtil.getAlias("parentNet") + " = ?", new String[] {networkName}, false); //NO I18N
	}

	/** The members of the group whose key (name, tab, owner) is given. */
	public Vector getMembersOfGroup(String groupKey) throws RemoteException
	{
		String[] key = split(groupKey);
		return column("select " + sqlUtil.getAlias("memberName") + ", " + sqlUtil.getAlias("memberOwnerName") + " from GroupTable where " //NO I18N
				+ sqlUtil.getAlias("name") + " = ? and " + sqlUtil.getAlias("ownerName") + " = ?", key, true); //NO I18N
	}

	/** The groups the object whose key (name, tab, owner) is given belongs to. */
	public String[] getGroupNamesOfMO(String moKey) throws RemoteException
	{
		String[] key = split(moKey);
		Vector groups = column("select " + sqlUtil.getAlias("name") + ", " + sqlUtil.getAlias("ownerName") + " from GroupTable where " //NO I18N
				+ sqlUtil.getAlias("memberName") + " = ? and " + sqlUtil.getAlias("memberOwnerName") + " = ?", key, true); //NO I18N
		return (String[]) groups.toArray(new String[groups.size()]);
	}

	/** Name and owner of a key; the owner of a key without one is stored as "NULL". */
	private static String[] split(String key)
	{
		int tab = key.indexOf('\t');
		if(tab == -1)
		{
			return new String[] {key, "NULL"}; //NO I18N
		}
		return new String[] {key.substring(0, tab), key.substring(tab + 1)};
	}

	/** The first column of the rows; with withOwner the second column (an owner) is added after a tab. */
	private Vector column(String sql, String[] args, boolean withOwner) throws RemoteException
	{
		Vector result = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = sqlUtil.getConnection().prepareStatement(sql);
			for(int i = 0; i < args.length; i++)
			{
				ps.setString(i + 1, args[i]);
			}
			rs = ps.executeQuery();
			while(rs.next())
			{
				String value = rs.getString(1);
				if(value == null)
				{
					continue;
				}
				if(withOwner && rs.getString(2) != null && !rs.getString(2).equalsIgnoreCase("NULL")) //NO I18N
				{
					value = value + "\t" + rs.getString(2);
				}
				result.addElement(value);
			}
		}
		catch(SQLException e)
		{
			throw new RemoteException("Unable to read the topology", e);
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
				if(ps != null)
				{
					ps.close();
				}
			}
			catch(SQLException e)
			{
			}
		}
		return result;
	}
}
