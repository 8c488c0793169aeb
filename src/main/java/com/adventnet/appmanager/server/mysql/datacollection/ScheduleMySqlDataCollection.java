package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mysql.util.MySQLServerUtil;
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
 * Entry point of the MySQL monitors (type MYSQL-DB-server, collect data component "MYSQL"):
 * checks the JDBC login, schedules MySqlDataCollector and deletes a monitor.
 */
public class ScheduleMySqlDataCollection implements AMDCInf
{
	private static final String COMPONENT = "MYSQL";

	@Override
	public boolean ScheduleDataCollection(Properties p)
	{
		// This is parsed outside the try, so a missing or non-numeric pollinterval throws to the
		// caller instead of returning false.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String name = p.getProperty("name");
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		CollectData col = null;
		try
		{
			// Waits until the collect data of the new monitor is registered.
			while (col == null)
			{
				try
				{
					// A failing lookup counts as not yet registered. The loop retries every 200 ms
					// with no limit on tries.
					col = api.getCollectData(name, COMPONENT);
				}
				catch (Exception e)
				{
					//do nothing
				}
				if (col == null)
				{
					// An interrupt here lands in the catch below, which returns false.
					Thread.sleep(200);
				}
			}
			// started before the first poll, which the update runs at once: it does the full check, not the port's
			if (p.getProperty("id") != null)
			{
				NewMonitorUtil.updateDCStarted(2, Integer.parseInt(p.getProperty("id")));
			}
			// Any failure up to here returns false with nothing scheduled.
			AMDataCollectionHandler.getInstance().updateCollectData(name, COMPONENT, poll, true);
		}
		catch (Exception e)
		{
			AMLog.debug("MySQL : Datacollection scheduling failed for " + name + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		// This is outside the try, so an exception here reaches the caller. col is never null
		// here, since the loop only exits with a value.
		AMDataCollectionHandler.scheduleDataCollection(col, true);
		AMLog.debug("MySQL : Datacollection scheduled for " + name);
		return true;
	}

	/**
	 * Connects with HOST, PORT, instance (the database), username, password, useSSL and
	 * mysqlDriverType ("mysqldriver" for the MySQL connector, otherwise MariaDB's). With
	 * retainConnection=true the open connection is handed back under "Connection"; otherwise it
	 * is closed.
	 */
	@Override
	public Properties CheckAuthentication(Properties p)
	{
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String dbName = p.getProperty("instance", "");
		String url = "jdbc:mariadb://" + host + ":" + port + "/?characterEncoding=UTF-8";
		Properties dbConProp = new Properties();
		Connection con = null;
		try
		{
			String driverName = MySQLServerUtil.MARIADB_DRIVER_CLASS;
			if (MySQLServerUtil.MYSQL_DRIVER_TYPE.equals(p.getProperty("mysqlDriverType")))
			{
				driverName = MySQLServerUtil.getMySQLDriverClassName();
				url = "jdbc:mysql://" + host + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
			}
			else
			{
				dbConProp.setProperty("databaseName", dbName);
			}
			dbConProp.setProperty("driverName", driverName);
			dbConProp.setProperty("url", url);
			dbConProp.setProperty("userName", p.getProperty("username", ""));
			String password = p.getProperty("password");
			// A missing password, or the literal "NULL", logs in with an empty password.
			dbConProp.setProperty("passWord", password == null || "NULL".equals(password) ? "" : password);
			if ("true".equalsIgnoreCase(p.getProperty("useSSL")))
			{
				dbConProp.setProperty("ssl", "true");
			}
			con = new DBSocketConnection().connect(dbConProp);
			toreturn.setProperty("authentication", "passed");
			// This is an exact, case-sensitive match, unlike useSSL above.
			if ("true".equals(p.getProperty("retainConnection")))
			{
				toreturn.put("Connection", con);
				// Cleared so the finally block leaves the connection open; the caller then owns
				// closing it.
				con = null;
			}
		}
		catch (Exception e)
		{
			AMLog.debug("MySQL : Authentication failed for " + url + " : " + e.getMessage());
			toreturn.setProperty("authentication", "failed");
			// String.valueOf keeps a null message from failing setProperty; it is stored as
			// "null".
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
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID=?");
			ps.setInt(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			// For an unknown resource id nothing is deleted and false is returned.
			if (!rs.next())
			{
				return false;
			}
			// The stored name and type replace those passed in p.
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
			if (resourcename != null)
			{
				// A failure here is only logged; the managed object is still deleted below.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, COMPONENT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		boolean isMonitorDeleted = DBUtil.isValidMonitorType(resourcetype);
		AMLog.debug("MySQL : deleting monitor " + resourcename + "(" + resourceid + ")");
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true, isMonitorDeleted);
	}
}
