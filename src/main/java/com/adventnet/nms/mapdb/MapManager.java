package com.adventnet.nms.mapdb;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * Map back-end module: builds the map store (comapi), reads the map filters and the type-to-icon
 * data (filterList), and takes the topology API (api) that the map objects follow. Its argument
 * (ARGS in NmsProcessesBE.conf) is [MAP_OBJECTS_IN_MEMORY n]; a missing one is read from the
 * server parameters.
 */
public class MapManager implements RunProcessInterface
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

	private static int objectsInMemory = 100;
	private boolean initialized = false;

	public void callMain(String[] args)
	{
		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Main called : MapManager"), 3); //NO I18N
		String usage = "java com.adventnet.nms.mapdb.MapManager [MAP_OBJECTS_IN_MEMORY number]"; //NO I18N
		String[] options = {"MAP_OBJECTS_IN_MEMORY"}; //NO I18N
		String[] values = {null};
		new ParseOptions(args, options, values, usage);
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
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Invalid integer argument:") + values[0], null); //NO I18N
			}
		}
		mapmgr = this;
		try
		{
			comapi = new CommonMapAPI(objectsInMemory);
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error in initializing relational classes in Map Module."), e); //NO I18N
			return;
		}
		filterList = new MapFilterList(PureUtils.rootDir + "/conf/map.filters"); //NO I18N
		api = waitForTopoAPI();
		initialized = true;
		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Module MAP (BE) Initialised."), 3); //NO I18N
	}

	/** The topology module starts before this one; waits until it has registered its API. */
	private static TopoAPI waitForTopoAPI()
	{
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI"); //NO I18N
		while(topo == null)
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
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
