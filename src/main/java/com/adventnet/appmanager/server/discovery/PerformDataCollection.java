package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;

import java.util.Properties;

/**
 * Starts the data collection of a monitor that a discovery has just added: the collector class
 * of its type (dcClassName) schedules it with the discovered properties (host, port,
 * credentials, ...). Discovery runs it on its data collection scheduler.
 */
public class PerformDataCollection implements Runnable
{
	private final Properties props;

	public PerformDataCollection(Properties props)
	{
		this.props = props;
	}

	public void run()
	{
		String dcClassName = props.getProperty("dcClassName");
		String resourceID = props.getProperty("monitorResourceId", props.getProperty("resourceID", "-1"));
		if (dcClassName == null || dcClassName.length() == 0)
		{
			AMLog.logDiscoveryInfo("PerformDataCollection : no collector class for resource " + resourceID + ", data collection not scheduled");
			return;
		}
		boolean scheduled = CredentialManagerUtil.getInstance().scheduleDataCollectionAsPerType(dcClassName, props, Integer.parseInt(resourceID));
		AMLog.logDiscoveryInfo("PerformDataCollection : resource " + resourceID + " (" + dcClassName + ") data collection scheduled : " + scheduled);
	}
}
