package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

/**
 * Links the hosts and services of the topology to their monitors (AM_ManagedObject).
 */
public class HostDiscoveryHandler
{
	/**
	 * Resource id of the monitor of a topology object, found by its name and type (any type when
	 * type is null); -1 when there is none.
	 */
	public long getAMMID(String name, String type)
	{
		// Stays -1 both when no monitor matches and when the query fails; a failure is only
		// logged, never thrown.
		long id = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			if (type == null)
			{
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?");//No I18N
				ps.setString(1, name);
			}
			else
			{
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?");//No I18N
				ps.setString(1, name);
				ps.setString(2, type);
			}
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read. With type null, several monitors of that name may match,
			// and which one comes first is not fixed.
			if (rs.next())
			{
				id = rs.getLong(1);
			}
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("HostDiscoveryHandler :: getAMMID :: " + name + " (" + type + ") :: " + e.getMessage());//No I18N
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}

	public boolean discoverHost(Hashtable discovery, Properties dcprop)
	{
		return discoverHost(discovery, dcprop, false);
	}

	/**
	 * Adds the services of discovery's HOST_CONFIG (each a Properties with HOST_IP, SERVER_TYPE,
	 * PORT and SUBNET_MASK) as monitors with the collection settings of dcprop; the resource id
	 * of the last one added comes back as dcprop's "id". True when all were added; with
	 * testAvailability the service must also answer on its port.
	 */
	public boolean discoverHost(Hashtable discovery, Properties dcprop, boolean testAvailability)
	{
		Hashtable hostConfig = (Hashtable) discovery.get("HOST_CONFIG");//No I18N
		// A missing or empty HOST_CONFIG counts as a failure, not as nothing to do.
		if (hostConfig == null || hostConfig.isEmpty())
		{
			return false;
		}
		boolean success = true;
		DiscoveryUtil discUtil = new DiscoveryUtil();
		for (Enumeration e = hostConfig.elements(); e.hasMoreElements();)
		{
			Properties service = (Properties) e.nextElement();
			String host = service.getProperty("HOST_IP");
			// The port comes from the service's PORT, else dcprop's PORT, else "-1".
			String port = service.getProperty("PORT", dcprop.getProperty("PORT", "-1"));//No I18N
			// With no port, "-1" is out of range, the connect throws, and the service is skipped
			// as not answering.
			if (testAvailability && !isPortOpen(host, port))
			{
				AMLog.logDiscoveryInfo("HostDiscoveryHandler :: discoverHost :: " + host + ":" + port + " does not answer");//No I18N
				success = false;
				// A skipped service makes the result false, but the remaining services are still
				// added.
				continue;
			}
			Properties props = new Properties();
			props.putAll(service);
			props.setProperty("ipAddress", host);
			props.setProperty("portList", port);
			props.setProperty("resourceType", discUtil.getResourceTypeAsPerReqFormat(service.getProperty("SERVER_TYPE", "")));//No I18N
			// &= rather than && so that addMO runs for every service even after an earlier
			// failure. An unset mask defaults to a /24.
			success &= addMO(props, dcprop, service.getProperty("SUBNET_MASK", "255.255.255.0"), testAvailability);//No I18N
		}
		return success;
	}

	private static boolean isPortOpen(String host, String port)
	{
		// Gives up after 5000 ms. A non-numeric or out-of-range port, an unresolvable host or a
		// refusal all count as closed.
		try (java.net.Socket socket = new java.net.Socket())
		{
			socket.connect(new java.net.InetSocketAddress(host, Integer.parseInt(port)), 5000);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Adds the service of discProps (ipAddress, portList, resourceType, DISPLAYNAME, dcclass) as a
	 * monitor named host_port, records it as an InetService of the host's interface and starts
	 * its data collection (dcclass) with dcprop; the new resource id comes back as dcprop's "id".
	 */
	public boolean addMO(Properties discProps, Properties dcprop, String subnetMask, boolean testAvailability)
	{
		String host = discProps.getProperty("ipAddress");
		// Only the first of a comma-separated list is used, e.g. "8080, 8443" gives "8080".
		String port = discProps.getProperty("portList", dcprop.getProperty("PORT", "-1")).split(",")[0].trim();//No I18N
		String type = discProps.getProperty("resourceType");
		String resourceName = host + "_" + port;
		String displayName = discProps.getProperty("DISPLAYNAME", resourceName);//No I18N
		// An existing monitor of the same name and type is reused, so rediscovering a service
		// creates no duplicate.
		long id = getAMMID(resourceName, type);
		if (id == -1)
		{
			id = NewMonitorUtil.mocreate(displayName, resourceName, type);
		}
		if (id == -1)
		{
			AMLog.logDiscoveryInfo("HostDiscoveryHandler :: addMO :: unable to add " + type + " " + resourceName);//No I18N
			return false;
		}
		PreparedStatement ps = null;
		try
		{
			// the topology's owner of a service is 'NULL'; its target name is the host the collectors connect to
			ps = AMConnectionPool.getPreparedStatement("insert into InetService (NAME, OWNERNAME, TARGETADDRESS, TARGETNAME, PORTNO, INTERFACENAME) select ?,'NULL',?,?,?,? where not exists (select 1 from InetService where NAME=?)");//No I18N
			ps.setString(1, resourceName);
			ps.setString(2, host);
			ps.setString(3, host);
			ps.setInt(4, Integer.parseInt(port));
			ps.setString(5, discProps.getProperty("ifcName", "IF-" + host));//No I18N
			ps.setString(6, resourceName);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("HostDiscoveryHandler :: addMO :: InetService of " + resourceName + " :: " + e.getMessage());//No I18N
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The default interface is made only when the caller named none, matching the "IF-"
		// fallback used for INTERFACENAME above.
		if (discProps.getProperty("ifcName") == null)
		{
			new DiscoveryUtil().addDefaultInterface(host, host, subnetMask);
		}
		// Set even without dcclass. In discoverHost each service overwrites it, so the last one
		// wins.
		dcprop.setProperty("id", String.valueOf(id));
		String dcClass = discProps.getProperty("dcclass");
		if (dcClass != null)
		{
			Properties dc = new Properties();
			// Works on a copy so resourceid and resourcename do not leak into dcprop, which is
			// shared across services.
			dc.putAll(dcprop);
			dc.setProperty("resourceid", String.valueOf(id));
			dc.setProperty("resourcename", resourceName);
			CredentialManagerUtil.getInstance().scheduleDataCollectionAsPerType(dcClass, dc, (int) id);
		}
		return true;
	}

	/**
	 * Adds the service of discInfo (target address, port, user properties) found on the
	 * interface ifcName as a monitor of type, polled by userTestClass; the new resource id comes
	 * back as dcprop's "id".
	 */
	public boolean addInetService(DiscoveryInfo discInfo, String ifcName, String type, String port, String userTestClass, Properties dcprop)
	{
		Properties discProps = new Properties();
		discProps.putAll(discInfo.getUserProperties());
		discProps.setProperty("ipAddress", discInfo.getTargetAddress());
		discProps.setProperty("portList", port);
		discProps.setProperty("resourceType", type);
		discProps.setProperty("userTestClass", userTestClass);
		if (ifcName != null)
		{
			discProps.setProperty("ifcName", ifcName);
		}
		// The mask is read from dcprop's lowercase "subnetmask" key, defaulting to a /24.
		return addMO(discProps, dcprop, dcprop.getProperty("subnetmask", "255.255.255.0"), false);//No I18N
	}
}
