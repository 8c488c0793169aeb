package com.adventnet.nms.config;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * The configuration process of the server: waits for the topology store and keeps its TopoAPI
 * for the configuration and provisioning requests (NmsRequestHandler, ProvisioningAPIImpl wait for
 * isInitialized).
 */
public class NmsConfigurationServer implements RunProcessInterface
{
	/**
	 * Volatile, so waiting threads see the flag once it is set.
	 */
	public static volatile boolean isInitialized = false;
	public static TopoAPI topoapi = null;

	public void callMain(String[] args)
	{
		try
		{
			TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// Polls every 2 s, with no limit, until the TopoAPI exists and reports itself
			// initialized.
			while(api == null || !api.isInitialized())
			{
				Thread.sleep(2000);
				api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			}
			topoapi = api;
			// Set after topoapi, so a thread that reads true also sees topoapi.
			isInitialized = true;
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("NmsConfigurationServer initialized"), 2);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsConfigurationServer: cannot get the TopoAPI"), e);
		}
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	public void shutDown()
	{
		// Only the flag is cleared; topoapi keeps its value.
		isInitialized = false;
	}
}
