/*
 * Runs one discovery job on its own thread; the caller sets networkDetails and discoveryID before
 * start. run reads the category, name and type, waits until the scheduled time for scheduled
 * rediscoveries, and registers a Discovery with its details in DiscoveryUtil under the discovery
 * id. It then performs the discovery and writes debug data.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StartDiscovery extends Thread
{
	public JSONObject networkDetails = new JSONObject();
	public long discoveryID = -1L;

	Discovery disc = null;
	DiscoveryUtil discUtil = new DiscoveryUtil();
	ADDMVMDiscovery vmDisc = new ADDMVMDiscovery();

	@Override
	public void run()
	{
		try
		{
			AMLog.debug("discoveryID in StartDiscovery::" + this.discoveryID);
			AMLog.debug("networkDetails in StartDiscovery::" + this.networkDetails);

			// getString throws if any key is missing, ending the run before anything is
			// registered.
			String discoveryCateg = networkDetails.getString("discoveryCateg");
			String discoveryName = networkDetails.getString("discoveryName");
			String discoveryType = networkDetails.getString("discoveryType");

			long scheduledTime = -1L;
			// Waits only for a non-"discovery" category whose rediscoveryType is "scheduled".
			// Example: scheduledTime 60,000 ms ahead sleeps about 60 s; a past time runs at once.
			if(!"discovery".equalsIgnoreCase(discoveryCateg) && networkDetails.has("rediscoveryType"))
			{
				String rediscoveryType = networkDetails.getString("rediscoveryType");
				if("scheduled".equalsIgnoreCase(rediscoveryType) && networkDetails.has("scheduleDetails"))
				{
					JSONObject scheduleDetails = (JSONObject) networkDetails.get("scheduleDetails");
					if(scheduleDetails.has("scheduledTime"))
					{
						scheduledTime = Long.parseLong(scheduleDetails.get("scheduledTime").toString());
						long currentTime = System.currentTimeMillis();
						if(currentTime < scheduledTime)
						{
							Thread.sleep(scheduledTime - currentTime);
						}
					}
				}
			}

			disc = new Discovery(this.discoveryID,vmDisc);

			Map discDetails = new HashMap();
			discDetails.put("discInstance", disc);
			discDetails.put("discoveryCateg", discoveryCateg);
			discDetails.put("discoveryName", discoveryName);
			discDetails.put("discoveryType",discoveryType);
			
			// Registered before the discovery starts, under the same id passed to it.
			discUtil.setInstanceMap(discoveryID, discDetails);
			
			disc.performDiscoveryForDevices(this.discoveryID,this.networkDetails);	
			
			disc.writeAddmDebugDataToFile(this.discoveryID);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
