package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * Map back-end module: builds the map store (comapi), reads the map filters and the type-to-icon
 * data (filterList), and takes the topology API (api) that the map objects follow. The map
 * operations hand on to the MapCustomController (mapcc), which keeps the maps in step with the
 * topology changes it is told of; the module exports them as the MapAPI. Its argument
 * (ARGS in NmsProcessesBE.conf) is [MAP_OBJECTS_IN_MEMORY n]; a missing one is read from the
 * server parameters.
 */
public class MapManager implements RunProcessInterface, TopoActionListener
{
	/** The map store. */
	public static CommonMapAPI comapi = null;

	/** The running module. */
	public static MapManager mapmgr = null;

	/** The map API of this server (what NmsUtil.getAPI("MapAPI") gives). */
	public static MapAPI mapapi = null;

	/** The map filters and the type-to-icon data (conf/map.filters, conf/mapIcon.data). */
	public static MapFilterList filterList = null;

	/** The topology API: the managed objects the map symbols stand for. */
	TopoAPI api = null;

	/** Does the map work: maps, symbols, containers, groups, links and the topology changes. */
	MapCustomController mapcc = null;

	/**
	 * Number of map objects the store keeps in memory. The argument or the server parameter
	 * MAP_OBJECTS_IN_MEMORY replaces it.
	 */
	private static int objectsInMemory = 100;
	private boolean initialized = false;

	public void callMain(String[] args)
	{
		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Main called : MapManager"), 3); //NO I18N
		String usage = "java com.adventnet.nms.mapdb.MapManager [MAP_OBJECTS_IN_MEMORY number]"; //NO I18N
		String[] options = {"MAP_OBJECTS_IN_MEMORY"}; //NO I18N
		String[] values = {null};
		new ParseOptions(args, options, values, usage);
		// A command-line value wins over the server parameter.
		if(values[0] == null)
		{
			values[0] = NmsUtil.getParameter(options[0]);
		}
		if(values[0] != null)
		{
			try
			{
				objectsInMemory = Integer.parseInt(values[0].trim());
			}
			catch(NumberFormatException e)
			{
				// A value that is not a number is logged, and start continues with the current
				// count.
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Invalid integer argument:") + values[0], null); //NO I18N
			}
		}
		// mapmgr is set before the store is built, so it is set even when a store failure ends the
		// start.
		mapmgr = this;
		try
		{
			// If the store cannot be built, start ends here: no controller, no MapAPI, no topology
			// registration, and initialized stays false.
			comapi = new CommonMapAPI(objectsInMemory);
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error in initializing relational classes in Map Module."), e); //NO I18N
			return;
		}
		filterList = new MapFilterList(PureUtils.rootDir + "/conf/map.filters"); //NO I18N
		// This blocks until the topology module publishes its API. It gives null only when
		// interrupted, and then no topology listener is registered.
		api = waitForTopoAPI();
		mapcc = new MapCustomController();
		// The controller is set up and the configured maps are added before the socket server, the
		// MapAPI and the topology listener exist. No client request or topology change can reach
		// it before that.
		mapcc.init(this);
		try
		{
			mapcc.initializeTransientFields();
			mapcc.addConfiguredMaps();
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error in initializing the map controller."), e); //NO I18N
			return;
		}
		new MapServerBE(this);
		new MapUpdate(this);
		publishMapAPI();
		// A failed topology registration is only logged. The module still starts and is marked
		// initialized.
		try
		{
			if(api != null)
			{
				api.register((TopoActionListener) this);
			}
		}
		catch(RemoteException e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot register with the topology module."), e); //NO I18N
		}
		new MapSync(this).start();
		initialized = true;
		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Module MAP (BE) Initialised."), 3); //NO I18N
	}

	private void publishMapAPI()
	{
		// mapapi is static, so the API is published at most once per JVM. A second MapManager
		// keeps the first one's API.
		if(mapapi != null)
		{
			return;
		}
		try
		{
			mapapi = new MapAPIImpl(this);
			NmsUtil.setAPI("MapAPI", mapapi); //NO I18N
			// The API is bound in the RMI registry only when the server is set to bind. Otherwise
			// it is reachable only through NmsUtil in this process.
			if(PureServerUtilsBE.rmiBind)
			{
				RMIUtil.bindObjectInRegistry(mapapi, "MapAPI", true); //NO I18N
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception publishing the MapAPI ") + e, e); //NO I18N
		}
	}

	/** A change of the topology: the maps follow it. */
	public void update(TopoNotificationEvent event)
	{
		mapcc.update(event);
	}

	/** A change of the managed object with this name (updateType "Added:", "Deleted:", ...). */
	void update(String updateType, String objName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// A name the topology does not know is ignored.
		ManagedObject mo = api.getByName(objName);
		if(mo != null)
		{
			mapcc.update(updateType, mo);
		}
	}

	//--------------------------------------------------------------------------------
	// maps
	//--------------------------------------------------------------------------------

	boolean addMap(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addDefaultMap(mapName, props);
	}

	boolean addMap(String mapName, Properties props, int index) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addDefaultMap(mapName, props, index);
	}

	/** A custom map: mapProps are the map's own properties, criteria pick its managed objects. */
	boolean addCustomMap(String mapName, Properties mapProps, Properties criteria) throws NmsStorageException, UserTransactionException
	{
		// The controller takes the criteria before the map properties, the reverse of this
		// method's order.
		return mapcc.addCustomMap(mapName, criteria, mapProps);
	}

	boolean addCustomMap(String mapName, Properties mapProps, Properties criteria, int index) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addCustomMap(mapName, criteria, mapProps, index);
	}

	/** Map and criteria properties in one table, as a session sends them. */
	boolean addMapSpecial(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addMapSpecial(mapName, props);
	}

	boolean updateMap(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateMap(mapName, props);
	}

	boolean updateMap(String mapName, Properties props, Properties criteria) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateMap(mapName, props, criteria);
	}

	boolean deleteMap(String mapName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.deleteMap(mapName);
	}

	MapDB getMap(String mapName) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(mapName);
		return (o instanceof MapDB) ? (MapDB) o : null;
	}

	boolean doesTheMapExist(String mapName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.doesTheMapExist(mapName);
	}

	Vector getMapNames() throws NmsStorageException, UserTransactionException
	{
		return mapcc.getAllMapNames();
	}

	Vector getCustomMapNames() throws NmsStorageException, UserTransactionException
	{
		return mapcc.getCustomMapNames();
	}

	Vector getDefaultMapNames() throws NmsStorageException, UserTransactionException
	{
		return mapcc.getDefaultMapNames();
	}

	/** Every change is written to the database at once: the maps.conf entries are the only state kept apart. */
	void saveMapManagerState()
	{
		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Map state is kept in the database; nothing to save."), 3); //NO I18N
	}

	//--------------------------------------------------------------------------------
	// symbols, containers, groups, links
	//--------------------------------------------------------------------------------

	boolean addSymbol(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addSymbol(mapName, props);
	}

	boolean addContainer(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addContainer(mapName, props);
	}

	boolean addGroup(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addGroup(mapName, props);
	}

	boolean addLink(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addLink(mapName, props);
	}

	boolean updateSymbol(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateSymbol(mapName, props);
	}

	boolean updateContainer(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateContainer(mapName, props);
	}

	boolean updateGroup(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateGroup(mapName, props);
	}

	boolean updateLink(String mapName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return mapcc.updateLink(mapName, props);
	}

	boolean deleteSymbol(String mapName, String symbolName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.deleteSymbol(mapName, symbolName);
	}

	boolean deleteContainer(String mapName, String containerName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.deleteContainer(mapName, containerName);
	}

	boolean deleteGroup(String mapName, String groupName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.deleteGroup(mapName, groupName);
	}

	boolean deleteLink(String mapName, String linkName) throws NmsStorageException, UserTransactionException
	{
		return mapcc.deleteLink(mapName, linkName);
	}

	/** key is the symbol's own key; an object not on the map yet is added, else updated. */
	boolean addOrUpdateSymbol(String mapName, Properties props, String key) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addOrUpdateSymbol(mapName, props, key);
	}

	boolean addOrUpdateContainer(String mapName, Properties props, String key) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addOrUpdateContainer(mapName, props, key);
	}

	boolean addOrUpdateGroup(String mapName, Properties props, String key) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addOrUpdateGroup(mapName, props, key);
	}

	boolean addOrUpdateLink(String mapName, Properties props, String key) throws NmsStorageException, UserTransactionException
	{
		return mapcc.addOrUpdateLink(mapName, props, key);
	}

	/** Adds a symbol for each of these managed objects (keys) to the map. */
	void addObjects(String mapName, Vector objects) throws RemoteException, NmsStorageException, UserTransactionException
	{
		mapcc.addObjects(mapName, objects);
	}

	/** The properties of the symbol with this name on this map (a map key), or null. */
	Properties getSymbolProperties(String mapName, String symbolName) throws NmsStorageException, UserTransactionException
	{
		// A symbol's key is its name, a tab, then the map key, as in "router1\tRouters.netmap".
		Object o = comapi.getObject(symbolName + "\t" + mapName);
		return (o instanceof MapSymbol) ? ((MapSymbol) o).getProperties() : null;
	}

	Properties getLinkProperties(String mapName, String linkName) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(linkName + "\t" + mapName);
		return (o instanceof MapLink) ? ((MapLink) o).getProperties() : null;
	}

	/** Keys of the symbols, containers and groups that stand for this managed object on every map. */
	Vector getSymbolNamesAssociatedWithObject(String objName) throws NmsStorageException, UserTransactionException
	{
		return getSymbolNamesAssociatedWithObject(objName, null);
	}

	/** As above, on the map with this key only (all maps when mapName is null). */
	Vector getSymbolNamesAssociatedWithObject(String objName, String mapName) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(objName);
		// A key that holds no ManagedMapObject gives null, not an empty Vector.
		if(!(o instanceof ManagedMapObject))
		{
			return null;
		}
		ManagedMapObject mmo = (ManagedMapObject) o;
		// The two vectors run in step: entry i of maps is the map of symbol key i.
		Vector maps = mmo.getMapNames();
		Vector symbols = mmo.getMapSymbols();
		Vector names = new Vector();
		for(int i = 0; i < symbols.size(); i++)
		{
			if(mapName == null || mapName.equals(maps.elementAt(i)))
			{
				names.addElement(symbols.elementAt(i));
			}
		}
		return names;
	}

	/** The properties of any map object (map, symbol, container, group, link) with this key. */
	public Properties getPropertiesOfObject(String key) throws NmsStorageException, UserTransactionException
	{
		Object o = comapi.getObject(key);
		// A MapLink is a MapSymbol, so links take this first branch.
		if(o instanceof MapSymbol)
		{
			return ((MapSymbol) o).getProperties();
		}
		if(o instanceof MapDB)
		{
			return ((MapDB) o).getProperties();
		}
		if(o instanceof ManagedMapObject)
		{
			return ((ManagedMapObject) o).getProperties();
		}
		return null;
	}

	/** Keys of all the symbols, containers, groups and links. */
	public Vector getCompleteList() throws NmsStorageException, UserTransactionException
	{
		return comapi.getObjectNamesWithProps(new Properties());
	}

	//--------------------------------------------------------------------------------
	// map filters (conf/map.filters) and type-to-icon data (conf/mapIcon.data)
	//--------------------------------------------------------------------------------

	XMLNode getMapFilters()
	{
		return filterList.getMapFilters();
	}

	void setMapFilters(XMLNode node)
	{
		filterList.setMapFilters(node);
	}

	void addMapFilters(XMLNode node)
	{
		filterList.addMapFilters(node);
	}

	void removeMapFilters(XMLNode node)
	{
		filterList.removeMapFilters(node);
	}

	void reloadMapFilters(XMLNode node)
	{
		filterList.reloadMapFilters(node);
	}

	XMLNode getMapIconData()
	{
		return filterList.getMapIconData();
	}

	void setMapIconData(XMLNode node)
	{
		filterList.setMapIconData(node);
	}

	void addMapIconData(XMLNode node)
	{
		filterList.addMapIconData(node);
	}

	void removeMapIconData(XMLNode node)
	{
		filterList.removeMapIconData(node);
	}

	void updateMapIconData(XMLNode node)
	{
		filterList.updateMapIconData(node);
	}

	/** The topology module starts before this one; waits until it has registered its API. */
	private static TopoAPI waitForTopoAPI()
	{
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI"); //NO I18N
		// This polls every 500 ms with no limit, so the module's start waits for as long as the
		// topology module takes.
		while(topo == null)
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				// The interrupt flag is set again so the caller can still see it.
				Thread.currentThread().interrupt();
				return null;
			}
			topo = (TopoAPI) NmsUtil.getAPI("TopoAPI"); //NO I18N
		}
		return topo;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void shutDown()
	{
		initialized = false;
	}

	public static void main(String[] args)
	{
		new MapManager().callMain(args);
	}
}
