package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;

import java.util.Properties;

/**
 * Starts the data collection of a monitor that a discovery has just added: the collector class
 * of its type (dcClassName) checks the discovered properties (host, port, credentials, ...) and,
 * when they pass, schedules it with them. Discovery runs it on its data collection scheduler.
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
		// Prefers monitorResourceId, then resourceID, and falls back to "-1", so the log lines
		// always show an id and the parse below gets a number when neither key is set.
		String resourceID = props.getProperty("monitorResourceId", props.getProperty("resourceID", "-1"));
		if (dcClassName == null || dcClassName.length() == 0)
		{
			AMLog.logDiscoveryInfo("PerformDataCollection : no collector class for resource " + resourceID + ", data collection not scheduled");
			return;
		}
		try
		{
			// as the add pages do: a passed check stores the monitor's collect data, which the
			// scheduling then finds
			Properties auth = ((AMDCInf) Class.forName(dcClassName).newInstance()).CheckAuthentication(props);
			// The comparison ignores case, and a missing authentication property counts as a
			// failure too. Only "passed" lets the scheduling go ahead.
			if (!"passed".equalsIgnoreCase(auth.getProperty("authentication")))//No I18N
			{
				AMLog.logDiscoveryInfo("PerformDataCollection : resource " + resourceID + " : " + auth.getProperty("error") + ", data collection not scheduled");
				return;
			}
		}
		catch (Exception e)
		{
			// Any exception ends the run here, such as an unknown class, a class that is not an
			// AMDCInf, or a failing check. It is logged, and no scheduling happens.
			AMLog.logDiscoveryInfo("PerformDataCollection : resource " + resourceID + " (" + dcClassName + ") : " + e + ", data collection not scheduled");
			return;
		}
		// resourceID must be numeric here. This parse sits outside the try above, so a non-numeric
		// id ends run with a NumberFormatException.
		boolean scheduled = CredentialManagerUtil.getInstance().scheduleDataCollectionAsPerType(dcClassName, props, Integer.parseInt(resourceID));
		AMLog.logDiscoveryInfo("PerformDataCollection : resource " + resourceID + " (" + dcClassName + ") data collection scheduled : " + scheduled);
	}
}
