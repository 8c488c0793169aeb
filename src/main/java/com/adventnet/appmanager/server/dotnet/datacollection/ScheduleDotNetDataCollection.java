/*
 * Manages one DOTNET-type monitor: it checks a host's credentials, waits for the monitor's collect
 * data to be registered and then schedules its polling, stores the username and password in
 * AM_RESOURCECONFIG, and on removal deletes its collector entry, database rows and topology
 * object. Both scheduling paths end in updateCredentials, which reads the resource id from the
 * properties key "id".
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class ScheduleDotNetDataCollection implements AMDCInf
{

	/**
	 * Overwritten on each CheckAuthentication call, so they hold the latest credentials given to
	 * this instance.
	 */
	private String UserName = null;
	private String PassWord = null;

	/**
	 * pollinterval must be a decimal integer string, or Integer.parseInt throws. When
	 * updateOnlyCredentials is "true" in any case, only the credentials are stored, so the caller
	 * must already supply "id". Otherwise the full path runs and returns false if the topology
	 * lookup or scheduling throws.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String name = p.getProperty("name");
		boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		if (updateOnlyCredentials) {
			return updateCredentials(p);
		}
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col = null;
		// Blocks until the collect data is registered. There is no retry limit, and the 300 ms
		// pause comes before each read, so a read that throws waits too.
		while (col == null)
		{
			try
			{
				Thread.sleep(300);
				col = (ResourceConfig) api.getCollectData(name, "DOTNET");
			}
			catch (Exception e)
			{
				AMLog.fatal("DotNet : Collect Data is not added for this resource:" + name, e);
			}
		}
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		InetService tomcatobject = null;
		try
		{
			tomcatobject = (InetService) tapi.getByName(col.getResourceName());
		}
		catch (Exception e)
		{
			AMLog.fatal("DotNet : Datacollection scheduling failed for " + name, e);
			e.printStackTrace();
			return false;
		}

		// Copied into the properties first because updateCredentials reads "id". Its result is not
		// checked, so a failed credential write does not stop scheduling.
		p.setProperty("id", String.valueOf(col.getresourceID()));
		updateCredentials(p);
		AMConnectionPool.getInstance();
		AMDataCollectionHandler.getInstance().updateCollectData(name, "DOTNET", poll, true);
		try
		{
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='" + col.getresourceID() + "'");
			// Fetched again after updateCollectData rather than reusing col, so the object
			// scheduled is read after the poll interval was stored.
			CollectData col1 = api.getCollectData(name, "DOTNET");
			AMDataCollectionHandler.getInstance();
			AMDataCollectionHandler.scheduleDataCollection(col1, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.fatal("DotNet : Datacollection scheduling failed for " + name, e);
			return false;
		}
		AMLog.debug("DotNet : Datacollection scheduling completed for " + name);
		return true;
	}

	/**
	 * Sets "authentication" to "passed" only when the collector's result has no ErrorMsg entry.
	 * "error" carries a localized message in both cases.
	 */
	public Properties CheckAuthentication(Properties p)
	{
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		p.getProperty("PORT");
		UserName = p.getProperty("username");
		PassWord = p.getProperty("password");
		String error = null;
		Properties output = DotNetDataCollector.checkExchange(host, UserName, PassWord);
	    error = output.getProperty("ErrorMsg");
		System.out.println("Inside CheckAuthntication is "+output);
		if (error == null)
		{
			toreturn.setProperty("authentication", "passed");
			toreturn.setProperty("error", "Monitoring Initiated Successfully.");
		}
		else
		{
			toreturn.setProperty("authentication", "failed");

			// RPC failures and access-denied or missing-privilege messages map to fixed texts. Any
			// other text falls through to the generic connection-failure message.
			if (error.contains("The RPC server is unavailable") || error.contains("The remote procedure call failed"))
			{
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"));
			}
			else if (error.contains("Access is denied") || error.contains("Access denied") || error.contains("required privilege is not held by the client"))
			{
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"));

			}
			else
			{
				// replace removes every "Error #", not only the leading one, so "Error # timed
				// out" becomes "timed out".
				if (error.trim().startsWith("Error #")) {
					error = error.replace("Error #", "").trim();
				}
				// A 200-character error is cut to its first 150 characters plus "...", 153 in all.
				// One of exactly 150 characters is kept whole.
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[] { error.length() > 150 ? error.substring(0, 150) + "..." : error }));
			}

		}
		AMLog.debug("Exchange : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error"));
		return toreturn;
	}

	/**
	 * Returns false if the AM_ManagedObject row is missing, its query fails or TopoAPI can't be
	 * obtained. Later failures in collector, EAR or performance cleanup are only printed, and the
	 * teardown goes on.
	 */
	public boolean deleteDataCollection(int resourceid, java.util.Properties p)
	{
		TopoAPI tapi = null;
		String resourcedetails = null;
		String resourcename = null;
		String type = null;
		AMConnectionPool.getInstance();
		resourcename = p.getProperty("RESOURCENAME");
		type = p.getProperty("RESOURCETYPE");
		resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
		boolean isMonitorDeleted = false;
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(resourcedetails);
			if (rs.next())
			{
				// Because a missing row returns false, the name and type passed in p are always
				// replaced by the stored ones.
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		isMonitorDeleted = DBUtil.isValidMonitorType(type);
		try
		{
			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		try
		{
			DotNetDataCollector DotNetDC = new DotNetDataCollector();
			DotNetDC.conftable.remove(resourcename);
			if (resourcename != null)
			{
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "DOTNET");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Child EAR ids join the resource id in v before AM_EAR rows are deleted, so their
			// AM_DOTNET_APPSTATS rows can still be found. For resource 7 with EARs 11 and 12, v is
			// [7, 11, 12].
			rs = AMConnectionPool.executeQueryStmt("select EARID  from AM_EAR where PARENTID=" + resourceid);
			while (rs.next())
			{
				long earid = rs.getLong("EARID");
				v.add(String.valueOf(earid));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}

		try
		{
			AMConnectionPool.executeUpdateStmt("delete from AM_EAR where PARENTID=" + resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_PERFORMANCE where RESOURCEID=" + resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_APPSTATS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			InetService mo = (InetService) tapi.getByName(resourcename);
			if (mo != null)
			{
				tapi.deleteObject(mo, false, false);
			}
			// deleteMO's result is returned. If the topology delete or deleteMO throws, the method
			// still reports true.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true, isMonitorDeleted);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Returns false if "id" is not a number or the update fails.
	 */
	public boolean updateCredentials(Properties p)
	{
		String username = p.getProperty("username");
		String password = p.getProperty("password");
		String resourceid  =  p.getProperty("id");
		
		if(DBQueryUtil.getDBType().equals("mysql"))
		{
			username = username.replaceAll("\\\\", "\\\\\\\\");
		}
		String updatequery = "update AM_RESOURCECONFIG set USERNAME=? , PASSWORD="+DBQueryUtil.encode("?")+" where RESOURCEID=?";
		PreparedStatement ps = null;
		try {
			ps =AMConnectionPool.getPreparedStatement(updatequery);
			ps.setString(1, username);
			ps.setString(2, password);
			ps.setLong(3, Long.parseLong(resourceid));
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}

}
