package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalCollectData;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The storage and observer part of the data collection handler: CollectData entries are kept in
 * memory and written through to the CollectData table (conf/DatabaseSchema.conf), a host's login to
 * its HostDetails row, when the database is up (NmsUtil.relapi); CollectData observers hear of adds (1), updates (2) and deletes (3), and
 * ApplnData observers get every collected ApplnData.
 */
public abstract class AbstractApplnDataCollectionHandler extends UnicastRemoteObject implements ApplnDataCollectionAPI
{
	protected CollectDataStore applnAPI = new CollectDataStore();

	private Vector collectDataObservers = new Vector();
	private Vector applnDataObservers = new Vector();

	protected AbstractApplnDataCollectionHandler() throws RemoteException
	{
		super();
	}

	public boolean addCollectData(CollectData data) throws RemoteException
	{
		if(data == null)
		{
			return false;
		}
		try
		{
			applnAPI.addCollectData(data);
		}
		catch(Exception ex)
		{
			throw new RemoteException("Could not add " + data.getKey(), ex);
		}
		notifyCollectDataObservers(1, data);
		return true;
	}

	public CollectData getCollectData(String resourceName, String componentName) throws RemoteException
	{
		return applnAPI.getCollectData(resourceName, componentName);
	}

	/** All entries, memory and table together. */
	public List getAllCollectData()
	{
		return applnAPI.getAllCollectData();
	}

	public boolean deleteCollectData(int type, CollectData data) throws RemoteException
	{
		if(data == null)
		{
			return false;
		}
		try
		{
			applnAPI.deleteCollectData(data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		notifyCollectDataObservers(type, data);
		return true;
	}

	public boolean registerCollectDataObserver(CollectDataObserver observer) throws RemoteException
	{
		if(observer == null || collectDataObservers.contains(observer))
		{
			return false;
		}
		collectDataObservers.add(observer);
		return true;
	}

	public void notifyCollectDataObservers(int type, CollectData data)
	{
		Object[] observers = collectDataObservers.toArray();
		for(int i = 0; i < observers.length; i++)
		{
			try
			{
				((CollectDataObserver)observers[i]).update(type, data);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public boolean registerApplnDataObserver(ApplnDataObserver observer)
	{
		if(observer == null || applnDataObservers.contains(observer))
		{
			return false;
		}
		applnDataObservers.add(observer);
		return true;
	}

	public void notifyApplnData(ApplnData applnData, CollectData data) throws RemoteException
	{
		storeApplnData(applnData, data);
		Object[] observers = applnDataObservers.toArray();
		for(int i = 0; i < observers.length; i++)
		{
			try
			{
				((ApplnDataObserver)observers[i]).update(applnData, data);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/** The relational classes that store collected data, by name. */
	private Hashtable applnDataStores = new Hashtable();

	/**
	 * Stores the data of an entry that keeps its data (storeData) through the relational class that
	 * conf/relationalclasses.conf names for the data's class; data of a class it names none for is not stored.
	 */
	private void storeApplnData(ApplnData applnData, CollectData data)
	{
		String relClass = applnData == null || data == null || !data.getStoreData() ? null : RelationalUtil.getRelationalObjectNameForClass(applnData.getClass().getName());
		if(relClass == null || NmsUtil.relapi == null)
		{
			return;
		}
		try
		{
			RelationalCollectData rel = (RelationalCollectData)applnDataStores.get(relClass);
			if(rel == null)
			{
				rel = (RelationalCollectData)Class.forName(relClass).newInstance();
				rel.init(NmsUtil.relapi);
				applnDataStores.put(relClass, rel);
			}
			Vector v = new Vector();
			v.add(applnData);
			rel.addObjects(v);
		}
		catch(Exception ex)
		{
			ApplnLogManager.APPLNERR.log("Could not store the data of " + data.getKey() + ": " + ex, 1);
		}
	}

	/**
	 * The CollectData entries, keyed by "resourceName\tcomponentName". Reads fall back to the
	 * CollectData table for entries not yet in memory; writes go to both.
	 */
	protected static class CollectDataStore
	{
		private static final String COLUMNS = "RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS"; // NO I18N

		private Hashtable cache = new Hashtable();

		/** The relational class of each config class that has one, by name. */
		private Hashtable relationalObjects = new Hashtable();

		public synchronized void addCollectData(CollectData data) throws Exception
		{
			RelationalAPI relapi = NmsUtil.relapi;
			if(relapi != null)
			{
				delete(relapi, data);
				PreparedStatement ps = relapi.getPreparedStatement("insert into CollectData (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				try
				{
					ps.setString(1, data.getResourceName());
					ps.setString(2, data.getComponentName());
					ps.setString(3, data.getDisplayName());
					ps.setString(4, data.getTargetAddress());
					ps.setString(5, data.getResourceType());
					ps.setString(6, data.getConfigClass());
					ps.setString(7, data.getDcClass());
					ps.setString(8, data.getDcXmlName());
					ps.setString(9, data.getDcDtdName());
					ps.setString(10, String.valueOf(data.getActive()));
					ps.setString(11, String.valueOf(data.getStoreData()));
					String configured = data.getProperties().getProperty("configured");
					ps.setString(12, configured == null ? "false" : configured);
					ps.setInt(13, data.getPollInterval());
					ps.setInt(14, data.getApplnDiscPort());
					ps.setString(15, data.getWebNMS());
					relapi.executeUpdate(ps);
				}
				finally
				{
					ps.close();
				}
				if(data instanceof HostDetails)
				{
					addHostDetails(relapi, (HostDetails)data);
				}
			}
			cache.put(data.getKey(), data);
		}

		/** The login of a host, in its HostDetails row (read back by fill). */
		private void addHostDetails(RelationalAPI relapi, HostDetails host) throws Exception
		{
			PreparedStatement ps = relapi.getPreparedStatement("insert into HostDetails (RESOURCENAME, COMPONENTNAME, USERNAME, PASSWORD, PROMPT, CATEGORY, LOGINPROMPT, PASSWORDPROMPT) values (?, ?, ?, " + DBQueryUtil.encode("?") + ", ?, ?, ?, ?)");
			try
			{
				ps.setString(1, host.getResourceName());
				ps.setString(2, host.getComponentName());
				ps.setString(3, host.getUserName());
				ps.setString(4, host.getPassword() == null ? "" : host.getPassword());
				ps.setString(5, host.getPrompt());
				ps.setString(6, host.getCategory());
				ps.setString(7, host.getLoginPrompt());
				ps.setString(8, host.getPasswordPrompt());
				relapi.executeUpdate(ps);
			}
			finally
			{
				ps.close();
			}
		}

		public synchronized void updateCollectData(CollectData data) throws Exception
		{
			addCollectData(data);
		}

		public synchronized void deleteCollectData(CollectData data) throws Exception
		{
			RelationalAPI relapi = NmsUtil.relapi;
			if(relapi != null)
			{
				delete(relapi, data);
			}
			cache.remove(data.getKey());
		}

		public synchronized CollectData getCollectData(String resourceName, String componentName)
		{
			CollectData data = (CollectData)cache.get(resourceName + "\t" + componentName);
			if(data != null)
			{
				fill(data);
				return data;
			}
			List rows = load("RESOURCENAME = ? and COMPONENTNAME = ?", new String[]{resourceName, componentName});
			if(rows.isEmpty())
			{
				return null;
			}
			data = (CollectData)rows.get(0);
			cache.put(data.getKey(), data);
			return data;
		}

		public synchronized List getAllCollectData()
		{
			List rows = load(null, new String[0]);
			for(int i = 0; i < rows.size(); i++)
			{
				CollectData data = (CollectData)rows.get(i);
				if(!cache.containsKey(data.getKey()))
				{
					cache.put(data.getKey(), data);
				}
				else
				{
					fill((CollectData)cache.get(data.getKey()));
				}
			}
			return new ArrayList(cache.values());
		}

		private void delete(RelationalAPI relapi, CollectData data) throws Exception
		{
			String[] tables = data instanceof HostDetails ? new String[]{"CollectData", "HostDetails"} : new String[]{"CollectData"};
			for(int i = 0; i < tables.length; i++)
			{
				PreparedStatement ps = relapi.getPreparedStatement("delete from " + tables[i] + " where RESOURCENAME = ? and COMPONENTNAME = ?");
				try
				{
					ps.setString(1, data.getResourceName());
					ps.setString(2, data.getComponentName());
					relapi.executeUpdate(ps);
				}
				finally
				{
					ps.close();
				}
			}
		}

		/** An empty list when the database is not up or the query fails (logged). */
		private List load(String where, String[] args)
		{
			List rows = new ArrayList();
			RelationalAPI relapi = NmsUtil.relapi;
			if(relapi == null)
			{
				return rows;
			}
			PreparedStatement ps = null;
			try
			{
				ps = relapi.getPreparedStatement("select " + COLUMNS + " from CollectData" + (where == null ? "" : " where " + where));
				for(int i = 0; i < args.length; i++)
				{
					ps.setString(i + 1, args[i]);
				}
				ResultSet rs = relapi.executeQuery(ps);
				while(rs != null && rs.next())
				{
					CollectData data = newCollectData(rs.getString(6));
					Properties p = new Properties();
					put(p, "resourceName", rs.getString(1));
					put(p, "componentName", rs.getString(2));
					put(p, "displayName", rs.getString(3));
					put(p, "targetAddress", rs.getString(4));
					put(p, "resourceType", rs.getString(5));
					put(p, "configClass", rs.getString(6));
					put(p, "dcClass", rs.getString(7));
					put(p, "dcXmlName", rs.getString(8));
					put(p, "dcDtdName", rs.getString(9));
					put(p, "active", rs.getString(10));
					put(p, "storeData", rs.getString(11));
					put(p, "configured", rs.getString(12));
					p.put("pollInterval", String.valueOf(rs.getInt(13)));
					p.put("applnDiscPort", String.valueOf(rs.getInt(14)));
					put(p, "webNMS", rs.getString(15));
					data.setProperties(p);
					rows.add(data);
				}
				if(rs != null)
				{
					rs.close();
				}
				for(int i = 0; i < rows.size(); i++)
				{
					fill((CollectData)rows.get(i));
				}
			}
			catch(Exception ex)
			{
				ApplnLogManager.APPLNERR.log("Could not read the CollectData table: " + ex, 1);
			}
			finally
			{
				try
				{
					if(ps != null)
					{
						ps.close();
					}
				}
				catch(Exception ignore)
				{
				}
			}
			return rows;
		}

		/** An object of the entry's CONFIGCLASS (a CollectData such as ResourceConfig or HostDetails), else a CollectData. */
		static CollectData newCollectData(String configClass)
		{
			try
			{
				if(configClass != null && configClass.trim().length() > 0)
				{
					return (CollectData)Class.forName(configClass.trim()).newInstance();
				}
			}
			catch(Exception ex)
			{
				ApplnLogManager.APPLNERR.log("No config class " + configClass + ": " + ex, 1);
			}
			return new CollectData();
		}

		/**
		 * Reads an entry's own tables again at each read, so that its login and DCSTARTED are never
		 * stale: those of the relational class that conf/relationalclasses.conf names for its class
		 * (RelationalResourceConfig: AM_RESOURCECONFIG, AM_ManagedObject, InetService), and the
		 * HostDetails row of a host.
		 */
		private void fill(CollectData data)
		{
			RelationalAPI relapi = NmsUtil.relapi;
			String relClass = RelationalUtil.getRelationalObjectNameForClass(data.getClass().getName());
			if(relapi == null)
			{
				return;
			}
			PreparedStatement ps = null;
			try
			{
				if(relClass != null)
				{
					RelationalCollectData rel = (RelationalCollectData)relationalObjects.get(relClass);
					if(rel == null)
					{
						rel = (RelationalCollectData)Class.forName(relClass).newInstance();
						rel.init(relapi);
						relationalObjects.put(relClass, rel);
					}
					rel.getObject(data, new String[]{data.getResourceName(), data.getComponentName()});
				}
				else if(data instanceof HostDetails)
				{
					ps = relapi.getPreparedStatement("select USERNAME, " + DBQueryUtil.decode("PASSWORD") + ", PROMPT, CATEGORY from HostDetails where RESOURCENAME = ? and COMPONENTNAME = ?");
					ps.setString(1, data.getResourceName());
					ps.setString(2, data.getComponentName());
					ResultSet rs = relapi.executeQuery(ps);
					if(rs.next())
					{
						Properties p = new Properties();
						put(p, "userName", rs.getString(1));
						put(p, "password", rs.getString(2));
						put(p, "prompt", rs.getString(3));
						put(p, "category", rs.getString(4));
						data.setProperties(p);
					}
					rs.close();
				}
			}
			catch(Exception ex)
			{
				ApplnLogManager.APPLNERR.log("Could not read the tables of " + data.getKey() + ": " + ex, 1);
			}
			finally
			{
				try
				{
					if(ps != null)
					{
						ps.close();
					}
				}
				catch(Exception ignore)
				{
				}
			}
		}

		private static void put(Properties p, String key, String value)
		{
			if(value != null)
			{
				p.put(key, value);
			}
		}
	}
}
