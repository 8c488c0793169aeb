/*
 * Validates incoming heartbeat pings and counts heartbeat monitors for licensing. The static block
 * first reads the licence ratio from global config, then fills hbmMonitorPropertiesMap with each
 * heartbeat monitor's ping name, resource ID and auth key, so validateHBMKey can check a request
 * against memory instead of the database. updateMonitorPropertiesMap and removeMonitorKey keep
 * that shared map in step as monitors change. regenerateHBMAPIKey replaces the global key that
 * validateHBMKey also accepts. Licence counts divide the number of managed or suppressed heartbeat
 * monitors by the ratio, per probe group on an admin server.
 */
package com.calvodex.appmanager.util.heartbeat;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class HeartbeatMonitorUtil 
{
	/**
	 * Monitor type name, also used to look up the type ID that names the AM_ARGS table read by
	 * updateMonitorPropertiesMap.
	 */
	public static final String HEARTBEAT_MONITOR = "Heartbeat";
	public static final String HBM_KEY = "HBMKey"; //No I18N
	
	/**
	 * String and double forms of how many heartbeat monitors count as one licence; the static
	 * block sets both together, and they must stay in agreement.
	 */
	public static String hbmLicensedMonitorRatio = "25";
	public static double hbmLicensedMonitorRatioInDouble = 25;
	
	/**
	 * Properties map which holds pingName : (resourceId, authKey)
	 */
	public static Map<String, Properties> hbmMonitorPropertiesMap = new ConcurrentHashMap<String, Properties>();
	
	/**
	 * The ratio is loaded before the map so both are ready on first use. A failure to read or
	 * parse the configured value resets both forms to 25, and map loading handles its own errors.
	 */
	static
	{
		try 
		{
			hbmLicensedMonitorRatio = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.heartbeat.monitor.license.ratio", hbmLicensedMonitorRatio);
			hbmLicensedMonitorRatioInDouble = Double.parseDouble(hbmLicensedMonitorRatio);
		} 
		catch (Exception e) 
		{
			hbmLicensedMonitorRatio = "25"; //No I18N
			hbmLicensedMonitorRatioInDouble = 25;
		}
		updateMonitorPropertiesMap(-1L);
	}
	
	/**
	 * To verify whether HeartbeatMonitor is supported or not in current running environment.
	 * @return
	 */
	public static boolean isHBMSupported() {
		// Heartbeat monitoring is unsupported when either OPM Plus licensing mode is active, and
		// supported otherwise.
		boolean supported = true;
		if(PluginUtil.isOPMPlus() || PluginUtil.isOPMPlusElBasedLic()){
			supported = false;
		}
		return supported;
	}
	
	/**
	 * To validate the HBM pinging request from the respective agents.
	 * @param request
	 * @return
	 */
	public static boolean validateHBMKey(HttpServletRequest request)
	{
		// The request is accepted if apikey matches either the global HBM API key or the auth key
		// stored for its ping name. Admin servers and requests without pingName are refused
		// outright.
		boolean validKey = false;
		
		if(EnterpriseUtil.isAdminServer())
		{
			return validKey;
		}
		
		String pingName = request.getParameter("pingName");
		if(StringUtils.isEmpty(pingName))
		{
			return validKey;
		}
		
		String apikey = request.getParameter("apikey");
		
		// The global key is honoured only when the server config value is exactly the string
		// "false". Any other value, including a missing one, leaves only the per-monitor key
		// check.
		if("false".equals(DBUtil.getServerConfigValue("am.hbm.disable.api.key.authentication")) && apikey != null && apikey.equals(Constants.getHBMAPIKey()))
		{
			validKey = true;
			request.setAttribute("request.apm.usernameforaccesslogs", "HBM_ADMIN");
		}
		
		try 
		{
			// Names are cut to 250 characters before the lookup, so a longer ping name matches the
			// entry whose key equals its first 250 characters.
			pingName = pingName.length()>250 ? pingName.substring(0, 250) : pingName;
			request.setAttribute("pingName", pingName);
			
			Properties props = hbmMonitorPropertiesMap.get(pingName);
			
			if(props != null)
			{
				// The resource ID is attached whenever the ping name is known, even if the key
				// check on the next line fails.
				request.setAttribute("resourceID", props.getProperty("resourceId"));
				validKey = (validKey || apikey.equals(props.getProperty("authKey")));
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("HeartbeatMonitorUtil :: validateHBMKey() :: Request validation failed :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		
		return validKey;
	}
	
	/**
	 * Re-generates the HBM Key without modifying any monitor set-ups
	 */
	public static String regenerateHBMAPIKey()
	{
		// The new key is "HBM" followed by 32 alphanumeric characters, 35 characters in total.
		String HBMAPIKey = null;
		PreparedStatement ps = null;
		
		try 
		{
			HBMAPIKey = "HBM".concat(AMSecurityUtil.getAlphaNumericValue(32));
			
			// The placeholder goes through DBQueryUtil.encode, so the key is stored in that
			// encoded form in the DBPOLL row keyed 'HBM'.
			String query = "UPDATE DBPOLL SET VALUESTRING = "+DBQueryUtil.encode("?")+" WHERE KEYSTRING='HBM'";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, HBMAPIKey);
			AMConnectionPool.executeUpdateStmt(ps);
			// The in-memory key changes only after the database update returns, so validateHBMKey
			// keeps accepting the old key until then.
			Constants.setHBMAPIKey(HBMAPIKey);
		} 
		catch (Exception e) 
		{
			AMLog.debug("HeartbeatMonitorUtil :: regenerateHBMAPIKey() :: Exception occured while regenerating the HBM key :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		return HBMAPIKey;
	}
	
	/**
	 * To retrieve total number of licensed heart-beat monitors.
	 * licensed-monitors = Math.ceil(Total monitors created/licensed monitor ratio) 
	 * @return int
	 */
	public static int getLicensedHeartBeatMonitors()
	{
		if(EnterpriseUtil.isAdminServer())
		{
			return getLicensedHeartBeatMonitorsForCentral();
		}
		
		int count = getTotalHeartBeatMonitors();
		// Rounds up: 60 monitors at ratio 25 give ceil(2.4) = 3 licences, and zero monitors give
		// 0.
		count = (int) Math.ceil(count / hbmLicensedMonitorRatioInDouble);
		return count;
	}
	
	private static int getLicensedHeartBeatMonitorsForCentral()
	{
		ResultSet rs = null;
		int count = 0;
		try 
		{
			// Resource IDs are grouped by their value divided by 10000000, so IDs 10000005 and
			// 19999999 share group 1. Unmanaged rows are counted only if their suppresstype is 1.
			String query = 
					"SELECT FLOOR(AM_ManagedObject.resourceid / 10000000) AS PROBEID,"+
					" COUNT(DISTINCT AM_ManagedObject.resourceid) AS COUNT "+
					"FROM AM_ManagedObject "+
					"LEFT OUTER JOIN AM_UnManagedNodes ON AM_ManagedObject.resourceid=AM_UnManagedNodes.resid "+
					"WHERE AM_ManagedObject.type = 'Heartbeat' AND (AM_UnManagedNodes.resid IS NULL OR AM_UnManagedNodes.suppresstype = 1) "+
					"GROUP BY FLOOR(AM_ManagedObject.resourceid / 10000000)";
			
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next())
			{
				int probeCount = rs.getInt("COUNT");
				// Rounding is done per group before summing, so groups of 30 and 10 need 2 + 1 = 3
				// licences, where a single count of 40 would need only 2.
				count += (int) Math.ceil(probeCount / hbmLicensedMonitorRatioInDouble);
			}
		} 
		catch (Exception e) 
		{
			// Errors are swallowed, so the method returns the licences summed from the groups read
			// before the failure.
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
		return count;
	}
	
	
	/**
	 * To retrieve total number of heart beat monitors for local probe(/central)
	 * @return
	 */
	public static int getTotalHeartBeatMonitors()
	{
		// Counts distinct heartbeat resources that are absent from AM_UnManagedNodes or present
		// there with suppresstype 1, with no probe grouping.
		String checkquery = "SELECT COUNT(DISTINCT AM_ManagedObject.resourceid) AS COUNT FROM AM_ManagedObject LEFT OUTER JOIN AM_UnManagedNodes ON "+
		"AM_ManagedObject.resourceid=AM_UnManagedNodes.resid WHERE AM_ManagedObject.type = 'Heartbeat' AND (AM_UnManagedNodes.resid is null or AM_UnManagedNodes.suppresstype=1)";
		
		return (int) DBQueryUtil.getCountValue(checkquery);
	}
	
	/**
	 * This method will load/update authKey for pingName and corresponding resourceID<br>
	 * Pass -1 to load all heartbeat monitors.
	 * @param resourceid
	 */
	public static void updateMonitorPropertiesMap(long resourceid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try 
		{
			// The argument table name is built from the heartbeat type ID, so type ID 12 reads
			// AM_ARGS_12. authKey is read through DBQueryUtil.decodeToString.
			int typeId = Integer.parseInt(Constants.getTypeId(HeartbeatMonitorUtil.HEARTBEAT_MONITOR));
			String qry = "select RESOURCEID, "+DBQueryUtil.escapeDBColumn("pingName")+", "+
							DBQueryUtil.decodeToString(DBQueryUtil.escapeDBColumn("authKey"))+
							" from AM_ARGS_"+typeId;
			
			// With -1 every row is read; any other ID adds a RESOURCEID filter, and the matching
			// check below binds it.
			if(resourceid!=-1L)
			{
				qry = qry + " where RESOURCEID = ?";
			}
			
			ps = AMConnectionPool.getPreparedStatement(qry);
			
			if(resourceid != -1L)
			{
				ps.setLong(1, resourceid);
			}
			
			rs = AMConnectionPool.executeQuery(ps);
			
			while(rs.next())
			{
				// The parameter is reused to hold each row's ID; this is harmless only because the
				// filter value was already bound.
				resourceid = rs.getLong(1);
				String pingName = rs.getString(2);
				String authKey = rs.getString(3);
				
				// Monitors without a ping name or key are left out, so their pings can never match
				// a stored auth key.
				if(StringUtils.isEmpty(pingName) || StringUtils.isEmpty(authKey))
				{
					AMLog.debug("HeartbeatMonitorUtil :: updateMonitorPropertiesMap() :: "
							+ "Skipping monitor with empty pingName or authKey for resource ID :: "+resourceid);
					continue;
				}
				
				Properties hbmProperties = new Properties();
				hbmProperties.setProperty("resourceId", String.valueOf(resourceid));
				hbmProperties.setProperty("authKey", authKey);
				// Entries are added or replaced but never cleared here, so a renamed ping keeps
				// its old name in the map. When two rows share a ping name, the last row read
				// wins.
				hbmMonitorPropertiesMap.put(pingName, hbmProperties);
				AMLog.debug("HeartbeatMonitorUtil :: updateMonitorPropertiesMap() :: "
						+ "Added monitor key for resource ID :: "+resourceid+" with pingName :: "+pingName);
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("HeartbeatMonitorUtil :: updateMonitorPropertiesMap() :: Failed to update cache :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
	}
	
	/**
	 * This method will remove monitor corresponding to specific resourceID in pingname-properties map
	 * @param resourceid
	 */
	public static void removeMonitorKey(int resourceid)
	{
		// Finds the entry by comparing resourceId as a string, removes only the first match and
		// stops. ConcurrentHashMap allows removal while iterating its entry set.
		for(Map.Entry<String, Properties> entry : hbmMonitorPropertiesMap.entrySet()) 
		{
			Properties properties = entry.getValue();
			
			if(properties.getProperty("resourceId").equals(String.valueOf(resourceid)))
			{
				hbmMonitorPropertiesMap.remove(entry.getKey());
				AMLog.debug("HeartbeatMonitorUtil :: removeMonitorKey() :: Removed monitor key for resource ID :: "+resourceid);
				break;
			}
		}
	}
}
