package com.adventnet.appmanager.server.db2.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Entry point of the DB2 monitors (type DB2-server, collect data component "DB2"): checks the
 * JDBC login, schedules DB2DataCollector and deletes a monitor with its database children.
 */
public class ScheduleDB2DataCollection implements AMDCInf
{
	private static final String DRIVER_NAME = "com.ibm.db2.jcc.DB2Driver";
	private static final String COMPONENT = "DB2";

	@Override
	public boolean ScheduleDataCollection(Properties p)
	{
		// Throws NumberFormatException, outside any try, when pollinterval is missing or not a
		// number.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String name = p.getProperty("name");
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		CollectData col = null;
		try
		{
			// Waits until the collect data of the new monitor is registered.
			while (col == null)
			{
				// A lookup error counts as not registered yet. The wait has no upper bound: each
				// pass sleeps 200 ms.
				try
				{
					col = api.getCollectData(name, COMPONENT);
				}
				catch (Exception e)
				{
					//do nothing
				}
				if (col == null)
				{
					// An interrupt during the sleep lands in the outer catch, which returns false
					// without scheduling.
					Thread.sleep(200);
				}
			}
			// Runs before the collect data is scheduled below. A failure here or in the id update
			// returns false and schedules nothing.
			AMDataCollectionHandler.getInstance().updateCollectData(name, COMPONENT, poll, true);
			if (p.getProperty("id") != null)
			{
				// Parsed only when present; a non-numeric id throws and ends in the catch below.
				NewMonitorUtil.updateDCStarted(2, Integer.parseInt(p.getProperty("id")));
			}
		}
		catch (Exception e)
		{
			AMLog.debug("DB2 : Datacollection scheduling failed for " + name + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		// Reached only when col was found and both updates above succeeded.
		AMDataCollectionHandler.scheduleDataCollection(col, true);
		AMLog.debug("DB2 : Datacollection scheduled for " + name);
		return true;
	}

	/**
	 * Connects with HOST, PORT, instance (the database), username, password and useSSL. A caller
	 * that passes Call=QueryMonitor gets the open connection back under "Connection"; otherwise
	 * it is closed.
	 */
	@Override
	public Properties CheckAuthentication(Properties p)
	{
		Properties toreturn = new Properties();
		String url = "jdbc:db2://" + p.getProperty("HOST") + ":" + p.getProperty("PORT") + "/" + p.getProperty("instance");
		Properties dbConProp = new Properties();
		dbConProp.setProperty("driverName", DRIVER_NAME);
		dbConProp.setProperty("url", url);
		// A missing username or password is sent as an empty string.
		dbConProp.setProperty("userName", p.getProperty("username", ""));
		dbConProp.setProperty("passWord", p.getProperty("password", ""));
		if ("true".equalsIgnoreCase(p.getProperty("useSSL")))
		{
			dbConProp.setProperty("ssl", "true");
		}
		Connection con = null;
		try
		{
			// A missing DB2 driver class is reported as a failed authentication, like any other
			// exception.
			Class.forName(DRIVER_NAME);
			con = new DBSocketConnection().connect(dbConProp);
			toreturn.setProperty("authentication", "passed");
			// The caller now owns the connection and must close it. Nulling con keeps the finally
			// block from closing it.
			if ("QueryMonitor".equals(p.getProperty("Call")))
			{
				toreturn.put("Connection", con);
				con = null;
			}
		}
		catch (Exception e)
		{
			AMLog.debug("DB2 : Authentication failed for " + url + " : " + e.getMessage());
			toreturn.setProperty("authentication", "failed");
			// String.valueOf turns a null message into "null", because Properties.setProperty
			// rejects null values.
			toreturn.setProperty("error", String.valueOf(e.getMessage()));
		}
		finally
		{
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (Exception e)
				{
					// A failing close is ignored; the result already says passed or failed.
					con = null;
				}
			}
		}
		return toreturn;
	}

	@Override
	public boolean deleteDataCollection(int resourceid, Properties p)
	{
		String resourcename = p.getProperty("RESOURCENAME");
		String resourcetype = p.getProperty("RESOURCETYPE");
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector childIds = new Vector();
		try
		{
			// The stored name and type replace the ones passed in p. An id with no row stops the
			// delete, and the method returns false.
			ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID=?");
			ps.setInt(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next())
			{
				return false;
			}
			resourcename = rs.getString("RESOURCENAME");
			resourcetype = rs.getString("TYPE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		try
		{
			// The child databases are read before anything is deleted. A failure here only leaves
			// childIds short, and the delete goes on.
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_DB2DATABASEDETAILS where PARENTRESOURCEID=?");
			ps.setInt(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				childIds.add(String.valueOf(rs.getInt("RESOURCEID")));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		try
		{
			if (resourcename != null)
			{
				// Removes only the server's own collect data; its databases go through
				// deleteChildDataCollection below.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, COMPONENT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (!childIds.isEmpty())
		{
			deleteChildDataCollection(childIds);
		}
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		boolean isMonitorDeleted = DBUtil.isValidMonitorType(resourcetype);
		AMLog.debug("DB2 : deleting monitor " + resourcename + "(" + resourceid + ")");
		// The server itself is deleted last, after its children.
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true, isMonitorDeleted);
	}

	/**
	 * Deletes the databases (resource ids) a DB2 server no longer reports, with their data and
	 * alerts.
	 */
	public static boolean deleteChildDataCollection(Vector childIds)
	{
		try
		{
			AMLog.debug("DB2 : deleting databases no longer present : " + childIds);
			// Any exception is logged and reported as false.
			return DataCollectionControllerUtil.deleteMO("000", childIds, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
