package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.eventdb.Event;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared parts of the fault handling: the markers and condition names that event texts
 * carry, the flags of action repetition, the mail templates, the per-entity cache of the
 * latest events, and the look-ups of events and alerts (tables Event and Alert, entity
 * "resourceid_attributeid").
 */
public class FaultUtil
{
	/** Marks where the threshold part of an event text starts and ends. */
	public static final String eventTextSplitterString = "<!--AMEVENTTEXT-->";
	public static final String eventTextSplitterEnd = "<!--AMEVENTTEXTEND-->";
	/** Marks where a custom text of an event starts. */
	public static final String customTextSplitterString = "<!--AMCUSTOMTEXT-->";

	/** Threshold condition codes to the signs and words shown in messages. */
	public static final Hashtable<String, String> conditionNumericRepHash = new Hashtable<String, String>();
	static
	{
		conditionNumericRepHash.put("GT", ">");
		conditionNumericRepHash.put("LT", "<");
		conditionNumericRepHash.put("EQ", "=");
		conditionNumericRepHash.put("NE", "!=");
		conditionNumericRepHash.put("GE", ">=");
		conditionNumericRepHash.put("LE", "<=");
		conditionNumericRepHash.put("CT", "contains");
		conditionNumericRepHash.put("DC", "does not contain");
		conditionNumericRepHash.put("QL", "equals");
		conditionNumericRepHash.put("NQ", "not equals");
		conditionNumericRepHash.put("SW", "starts with");
		conditionNumericRepHash.put("EW", "ends with");
	}

	/**
	 * Attribute ids of the server error attributes, of resource type 'Error' (Server Error 721, Server Restart 756),
	 * children of each server's health (AMAttributesDependencyAdder); filled from the database at start: loadErrorIds.
	 */
	public static final List<Integer> ERROR_IDS = new ArrayList<Integer>();
	/** Attributes of Windows print queues whose events are raised when their message changes. */
	public static final List<String> WINDOWS_PRINTQUEUE_ATTRS = new ArrayList<String>();
	/** Availability and health attribute ids of all monitor types, at the same index. */
	public static final Vector<String> allMonitorAvaIDs = new Vector<String>();
	public static final Vector<String> allMonitorHealthIDs = new Vector<String>();

	// settings of the actions: the plainest values (actions run once per change of severity)
	public static boolean ACTIONS_ENABLED = true;
	public static boolean REPEAT_ACTIONS_FOR_HEALTH = false;
	public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES = false;
	public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY = false;
	public static boolean repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH = false;
	public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED = false;
	public static int repeat_ACTIONS_FOR_HEALTH_COUNT = 0;
	public static boolean GATEWAY_CHECK_ENABLED = false;
	public static boolean APPEND_FULL_INFO_TO_SMS = false;

	private static final Map<String, HashMap<String, String>> eventCache = new ConcurrentHashMap<String, HashMap<String, String>>();

	// ------------------------------------------------------------------ database

	/** A connection of the server's pool, reached by name as the util classes reach this class. */
	private static Connection getConnection() throws Exception
	{
		return (Connection) Class.forName("com.adventnet.appmanager.db.AMConnectionPool").getMethod("getConnection").invoke(null);
	}

	/** Fills ERROR_IDS with the ids of the attributes of resource type 'Error'. */
	public static synchronized void loadErrorIds() throws Exception
	{
		ERROR_IDS.clear();
		for (Object[] row : query("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='Error' ORDER BY ATTRIBUTEID"))
		{
			ERROR_IDS.add(((Number) row[0]).intValue());
		}
	}

	private static List<Object[]> query(String sql, Object... params) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
					{
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static int update(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	// ------------------------------------------------------------------ texts

	/** The text of an i18n key in the server's language (the key itself when it has none). */
	public static String getString(String key)
	{
		try
		{
			return (String) Class.forName("com.adventnet.appmanager.util.FormatUtil").getMethod("getString", String.class).invoke(null, key);
		}
		catch (Exception e)
		{
			return key;
		}
	}

	/** The text of an i18n key with its {0}, {1}, ... filled by the arguments. */
	public static String getString(String key, Object[] args)
	{
		String text = getString(key);
		try
		{
			return java.text.MessageFormat.format(text.replace("'", "''"), args);
		}
		catch (IllegalArgumentException e)
		{
			return text;
		}
	}

	/**
	 * Replaces every $TAG of the text by its value in the map (keys with or without the
	 * leading $); longer tags first, so $SEVERITYASNUMBER is not taken for $SEVERITY.
	 */
	public static String replaceAllDollarTags(String text, Map values)
	{
		if (text == null || values == null)
		{
			return text;
		}
		List<String> keys = new ArrayList<String>();
		for (Object k : values.keySet())
		{
			if (k != null)
			{
				keys.add(k.toString());
			}
		}
		Collections.sort(keys, (a, b) -> b.length() - a.length());
		for (String key : keys)
		{
			String tag = key.startsWith("$") ? key : "$" + key;
			Object value = values.get(key);
			text = text.replace(tag, value == null ? "" : value.toString());
		}
		return text;
	}

	/** The sign or words of a threshold condition code (the code itself when unknown). */
	public static String getRealCondition(String condition)
	{
		if (condition == null)
		{
			return "";
		}
		String real = conditionNumericRepHash.get(condition.trim());
		return real != null ? real : condition;
	}

	/** The number of consecutive polls a severity must hold before it is raised: one poll. */
	public static int getConsecutivePollsAllowedForSeverity(int severity)
	{
		return 1;
	}

	/** As getConsecutivePollsAllowedForSeverity, for the keys "min_&lt;severity&gt;" of the minimum polls. */
	public static int getConsecutivePollsAllowedForSeverity(String key)
	{
		return 1;
	}

	public static boolean isRCAEnabled()
	{
		return true;
	}

	private static final String DEFAULT_MAIL_TEMPLATE = "~topheading~\n\n~monitor~ : ~source~\n~attri~ : ~attribute~\n~reason~ : ~rootcause~\n\n~addinfo~\n~userinfo~\n~rc~\n~reportby~ ~product name~ (~host~:~port~) ~serverlink~\n~threaddumpinfo~~VM_ACTION_RESULTS~~CONTAINER_ACTION_RESULTS~~WINSERVICE_ACTION_RESULTS~~SQLJOB_ACTION_RESULTS~~RESTAPI_ACTION_RESULTS~~EXECUTE_PROGRAM_ACTION_RESULT~";

	/** The text of the alarm mails; the ~tags~ are filled in by the action. */
	public static String getDefaultMailTemplate()
	{
		return DEFAULT_MAIL_TEMPLATE;
	}

	/** The text of the short alarm messages (SMS and the like). */
	public static String getDefaultMessageTemplate()
	{
		return "~monitor~ : ~source~ - ~attri~ : ~attribute~ - ~reason~ : ~rootcause~";
	}

	/** The HTML of the alarm mails; the ~tags~ are filled in by the action. */
	public static String getHTMLMailTemplate()
	{
		return "<html><body><h3>~topheading~</h3><table border=\"1\" cellpadding=\"4\">"
			+ "<tr><td>~monitor~</td><td>~source~</td></tr>"
			+ "<tr><td>~attri~</td><td>~attribute~</td></tr>"
			+ "<tr><td>~reason~</td><td>~rootcause~</td></tr></table>"
			+ "<p>~addinfo~<br>~userinfo~</p><p>~rc~</p>"
			+ "<p>~threaddumpinfo~~VM_ACTION_RESULTS~~CONTAINER_ACTION_RESULTS~~WINSERVICE_ACTION_RESULTS~~SQLJOB_ACTION_RESULTS~~RESTAPI_ACTION_RESULTS~~EXECUTE_PROGRAM_ACTION_RESULT~</p>"
			+ "<p>~reportby~ ~product name~ (~host~:~port~) ~serverlink~</p></body></html>";
	}

	public static LinkedHashMap sortPropertiesByValue(Map props)
	{
		List<Map.Entry> entries = new ArrayList<Map.Entry>(props.entrySet());
		Collections.sort(entries, (a, b) -> String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue())));
		LinkedHashMap sorted = new LinkedHashMap();
		for (Map.Entry e : entries)
		{
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	// ------------------------------------------------------------------ attribute ids

	/** Records the availability and health attribute ids of a monitor type (same index). */
	public static synchronized void singleHealthandAvailId(String availabilityId, String healthId)
	{
		if (availabilityId == null || healthId == null || "-1".equals(availabilityId) || "-1".equals(healthId) || allMonitorHealthIDs.contains(healthId))
		{
			return;
		}
		allMonitorAvaIDs.add(availabilityId);
		allMonitorHealthIDs.add(healthId);
	}

	public static boolean isHealthId(String attributeId)
	{
		return allMonitorHealthIDs.contains(attributeId) || mapHolds("healthkeys", attributeId);
	}

	public static boolean isAvailabilityId(String attributeId)
	{
		return allMonitorAvaIDs.contains(attributeId) || mapHolds("availabilitykeys", attributeId);
	}

	private static boolean mapHolds(String name, String value)
	{
		Object map = Constants.getGlobalObject(name);
		return map instanceof Map && ((Map) map).containsValue(value);
	}

	/** Attributes whose events are added even when their severity did not change: none. */
	public static ArrayList<Integer> getAttrbIdsToCallAddEventWhenSameState()
	{
		return new ArrayList<Integer>();
	}

	/** true for a type that is a monitor of its own (not a group, not a child type). */
	public static boolean isMonitorLevelResource(String resourceType)
	{
		return resourceType != null && Constants.getAllMonitorLevelResorceTypes(false).contains(resourceType);
	}

	public static Vector getResourceIdentity(String userName)
	{
		return Constants.getResourceIdentity(userName);
	}

	/** The group an event belongs to by its attribute type: 1 availability, 2 health, else performance. */
	public static String getEventGroup(Object resourceTypeOrId, int attributeType)
	{
		switch (attributeType)
		{
			case 1:
				return "Availability";
			case 2:
				return "Health";
			default:
				return "Performance";
		}
	}

	// ------------------------------------------------------------------ events

	/**
	 * The latest event of the entity: SEVERITY, MESSAGE and TIME. It comes from the cache unless
	 * fromDatabase is set or the cache lacks it (with fromDatabase, a cached event newer than the
	 * stored one is still the latest); null when the entity has no event.
	 */
	public static HashMap<String, String> getLatestEvent(String entity, boolean fromDatabase)
	{
		if (entity == null)
		{
			return null;
		}
		HashMap<String, String> cached = eventCache.get(entity);
		if (!fromDatabase && cached != null)
		{
			return cached;
		}
		try
		{
			List<Object[]> rows = query("SELECT SEVERITY, TEXT, TTIME FROM Event WHERE ENTITY=? ORDER BY TTIME DESC, ID DESC", entity);
			// an event added since the row was stored still waits in the event manager's queue
			if (cached != null && (rows.isEmpty() || Long.parseLong(cached.get("TIME")) > ((Number) rows.get(0)[2]).longValue()))
			{
				return cached;
			}
			if (rows.isEmpty())
			{
				return null;
			}
			Object[] row = rows.get(0);
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("SEVERITY", String.valueOf(row[0]));
			event.put("MESSAGE", row[1] == null ? "" : row[1].toString());
			event.put("TIME", String.valueOf(row[2]));
			eventCache.put(entity, event);
			return event;
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getLatestEvent(" + entity + ") : " + e.getMessage());
			return null;
		}
	}

	public static HashMap<String, String> getLatestEvent(String entity)
	{
		return getLatestEvent(entity, false);
	}

	/** The cached latest event of the entity; null when not cached. */
	public static HashMap<String, String> getEventFromCache(String entity)
	{
		return entity == null ? null : eventCache.get(entity);
	}

	/** The latest event of the entity, read into the cache when it lacks it (getLatestEvent). */
	public static HashMap<String, String> getEventFromCache(String entity, boolean fromDatabase)
	{
		return getLatestEvent(entity, fromDatabase);
	}

	public static void deleteEventFromCache(String entityOrResource)
	{
		if (entityOrResource == null)
		{
			return;
		}
		eventCache.remove(entityOrResource);
		String prefix = entityOrResource + "_";
		eventCache.keySet().removeIf(k -> k.startsWith(prefix));
	}

	public static void removeEntityFromList(String entity)
	{
		if (entity != null)
		{
			eventCache.remove(entity);
		}
	}

	/**
	 * The entities (resourceid_attributeid) that have events of the resource, with those whose first
	 * event still waits in the event manager's queue.
	 */
	public static HashSet<String> getAllEntitys(Object resourceId)
	{
		HashSet<String> entities = new HashSet<String>();
		String prefix = resourceId + "_";
		for (String entity : eventCache.keySet())
		{
			if (entity.startsWith(prefix))
			{
				entities.add(entity);
			}
		}
		try
		{
			for (Object[] row : query("SELECT DISTINCT ENTITY FROM Event WHERE SOURCE=?", String.valueOf(resourceId)))
			{
				if (row[0] != null)
				{
					entities.add(row[0].toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getAllEntitys(" + resourceId + ") : " + e.getMessage());
		}
		return entities;
	}

	// ------------------------------------------------------------------ alerts

	/** Deletes the alert of the entity and forgets its cached event. */
	public static void deleteAlertsForEntity(String entity)
	{
		try
		{
			update("DELETE FROM Alert WHERE ENTITY=?", entity);
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: deleteAlertsForEntity(" + entity + ") : " + e.getMessage());
		}
		removeEntityFromList(entity);
	}

	/** Deletes the alerts of the resource (source) and forgets its cached events. */
	public static void deleteAlertsForResource(String resourceId)
	{
		try
		{
			update("DELETE FROM Alert WHERE SOURCE=?", resourceId);
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: deleteAlertsForResource(" + resourceId + ") : " + e.getMessage());
		}
		deleteEventFromCache(resourceId);
	}

	public static void deleteAlertsForResource(HashSet resourceIds)
	{
		if (resourceIds != null)
		{
			for (Object id : resourceIds)
			{
				deleteAlertsForResource(String.valueOf(id));
			}
		}
	}

	/** The resources and everything under them (AM_PARENTCHILDMAPPER), added to the set given. */
	public static HashSet getAllChildResids(Vector resourceIds, HashSet result)
	{
		HashSet all = result != null ? result : new HashSet();
		List<String> level = new ArrayList<String>();
		for (Object id : resourceIds)
		{
			if (all.add(String.valueOf(id)))
			{
				level.add(String.valueOf(id));
			}
		}
		try
		{
			while (!level.isEmpty())
			{
				List<String> next = new ArrayList<String>();
				for (String parent : level)
				{
					for (Object[] row : query("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?", AMSecurityUtil.parseLong(parent)))
					{
						String child = String.valueOf(row[0]);
						if (all.add(child))
						{
							next.add(child);
						}
					}
				}
				level = next;
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getAllChildResids : " + e.getMessage());
		}
		return all;
	}

	/**
	 * The severities of the alerts of the given resource and attribute pairs (same index in
	 * the two lists), keyed "resourceid#attributeid".
	 */
	public static Properties getStatus(List resourceIds, List attributeIds)
	{
		Properties result = new Properties();
		if (resourceIds == null || attributeIds == null)
		{
			return result;
		}
		int n = Math.min(resourceIds.size(), attributeIds.size());
		try
		{
			for (int i = 0; i < n; i++)
			{
				String entity = resourceIds.get(i) + "_" + attributeIds.get(i);
				for (Object[] row : query("SELECT SEVERITY FROM Alert WHERE ENTITY=?", entity))
				{
					result.setProperty(resourceIds.get(i) + "#" + attributeIds.get(i), String.valueOf(row[0]));
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getStatus : " + e.getMessage());
		}
		return result;
	}

	public static Properties getStatus(List resourceIds, List attributeIds, boolean fromDatabase)
	{
		return getStatus(resourceIds, attributeIds);
	}

	/** true when a user picked up the alarm of the entity (Alert.WHO set). */
	public static boolean isAlarmPicked(String entity)
	{
		try
		{
			for (Object[] row : query("SELECT WHO FROM Alert WHERE ENTITY=?", entity))
			{
				return row[0] != null && row[0].toString().trim().length() > 0;
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: isAlarmPicked(" + entity + ") : " + e.getMessage());
		}
		return false;
	}

	/** The tables that hold the details of an action of each kind, by action id. */
	private static final String[] ACTION_DETAIL_TABLES = { "AM_EMAILACTION", "AM_SMSACTION", "AM_SMSGATEWAYACTION", "AM_SMSMODEMACTION", "AM_SLACK_ACTION", "AM_RESTAPI_ACTION" };
	/** The tables that map an action (ACTIONID) to what it runs for. */
	private static final String[] ACTION_MAPPING_TABLES = { "AM_ATTRIBUTEACTIONMAPPER", "AM_ACTION_BUSINESSHOURMAPPER", "AM_ACTIONHOST_MAPPER", "AM_MAINTENANCE_ACTION_MAPPING" };

	/**
	 * Deletes an action: its mappings, its details and its profile (AM_ACTIONPROFILE). A
	 * failure to delete the profile is thrown.
	 */
	public static void deleteAction(String actionId) throws Exception
	{
		Long id = AMSecurityUtil.parseLong(actionId);
		for (String table : ACTION_MAPPING_TABLES)
		{
			try
			{
				update("DELETE FROM " + table + " WHERE ACTIONID=?", id);
			}
			catch (Exception e)
			{
				AMLog.debug("FaultUtil :: deleteAction(" + actionId + ") : " + table + " : " + e.getMessage());
			}
		}
		for (String table : ACTION_DETAIL_TABLES)
		{
			try
			{
				update("DELETE FROM " + table + " WHERE ID=?", id);
			}
			catch (Exception e)
			{
				AMLog.debug("FaultUtil :: deleteAction(" + actionId + ") : " + table + " : " + e.getMessage());
			}
		}
		update("DELETE FROM AM_ACTIONPROFILE WHERE ID=?", id);
	}

	/**
	 * For each resource id of the list: a map holding its display name (under the id itself)
	 * and, with withHost, the HOSTNAME and HOSTIP of its resource name.
	 */
	public static Properties getMonitorName(List resourceIds, boolean withHost)
	{
		Properties result = new Properties();
		if (resourceIds == null)
		{
			return result;
		}
		for (Object idObj : resourceIds)
		{
			String id = String.valueOf(idObj);
			try
			{
				for (Object[] row : query("SELECT DISPLAYNAME, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID=?", AMSecurityUtil.parseLong(id)))
				{
					HashMap<String, String> info = new HashMap<String, String>();
					info.put(id, row[0] == null ? "" : row[0].toString());
					if (withHost)
					{
						Properties host = getHostAndIp(row[2] == null ? null : row[2].toString(), row[1] == null ? null : row[1].toString(), id);
						if (host.getProperty("HOSTNAME") != null)
						{
							info.put("HOSTNAME", host.getProperty("HOSTNAME"));
							info.put("HOSTIP", host.getProperty("HOSTIP"));
						}
					}
					result.put(id, info);
				}
			}
			catch (Exception e)
			{
				AMLog.debug("FaultUtil :: getMonitorName(" + id + ") : " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * The count of virtual machines that the last alert of the monitor's entity reported
	 * (the text of its &lt;span id='VMCountMsg'&gt;); "" when there is none.
	 */
	public static String getVMCountMsgFromLastAlert(Object monitorId, int attributeId)
	{
		try
		{
			for (Object[] row : query("SELECT MMESSAGE FROM Alert WHERE ENTITY=?", monitorId + "_" + attributeId))
			{
				String message = row[0] == null ? "" : row[0].toString();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("<span id='VMCountMsg'>(.*?)</span>").matcher(message);
				return m.find() ? m.group(1) : "";
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getVMCountMsgFromLastAlert(" + monitorId + ") : " + e.getMessage());
		}
		return "";
	}

	private static int gatewayStatus = -1;
	private static long gatewayCheckedAt = 0L;

	/**
	 * Whether the server's default gateway answers: 1 when it does not (monitors behind it are
	 * not to be marked down), 0 when it does, -1 when no gateway is known. The result is kept
	 * for a minute unless refresh is set.
	 */
	public static synchronized int updateAndProvideGatewayStatus(boolean refresh)
	{
		if (!refresh && System.currentTimeMillis() - gatewayCheckedAt < 60000L)
		{
			return gatewayStatus;
		}
		gatewayCheckedAt = System.currentTimeMillis();
		gatewayStatus = -1;
		try
		{
			// Linux: the default route of /proc/net/route, gateway in little-endian hex
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/net/route")))
			{
				String[] f = line.trim().split("\\s+");
				if (f.length > 2 && "00000000".equals(f[1]) && !"00000000".equals(f[2]))
				{
					long g = Long.parseLong(f[2], 16);
					String gateway = (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
					gatewayStatus = InetAddress.getByName(gateway).isReachable(3000) ? 0 : 1;
					break;
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: updateAndProvideGatewayStatus : " + e.getMessage());
		}
		return gatewayStatus;
	}

	// ------------------------------------------------------------------ groups and hosts

	/** The monitor groups (id to display name) that directly hold the resource. */
	public static Hashtable<String, String> getAdminAssociatedMG(String resourceId)
	{
		Hashtable<String, String> groups = new Hashtable<String, String>();
		try
		{
			for (Object[] row : query("SELECT p.PARENTID, m.DISPLAYNAME FROM AM_PARENTCHILDMAPPER p, AM_ManagedObject m WHERE p.CHILDID=? AND m.RESOURCEID=p.PARENTID AND m.TYPE='HAI'", AMSecurityUtil.parseLong(resourceId)))
			{
				groups.put(String.valueOf(row[0]), row[1] == null ? "" : row[1].toString());
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getAdminAssociatedMG(" + resourceId + ") : " + e.getMessage());
		}
		return groups;
	}

	/**
	 * The host of a monitor, from its resource name: HOSTNAME, FQDN and HOSTIP; empty when the
	 * name does not resolve.
	 */
	public static Properties getHostAndIp(String resourceType, String resourceName, Object resourceId)
	{
		Properties props = new Properties();
		if (resourceName == null || resourceName.trim().length() == 0)
		{
			return props;
		}
		try
		{
			InetAddress address = InetAddress.getByName(resourceName.trim());
			props.setProperty("HOSTNAME", address.getHostName());
			props.setProperty("FQDN", address.getCanonicalHostName());
			props.setProperty("HOSTIP", address.getHostAddress());
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getHostAndIp(" + resourceName + ") : " + e.getMessage());
		}
		return props;
	}

	public static Properties getHostNameAndIp(String resourceType, String resourceName, String resourceId)
	{
		return getHostAndIp(resourceType, resourceName, resourceId);
	}

	/** Whether trap sources are resolved to host names: off. */
	public static String resolveHostForTrap()
	{
		return "false";
	}

	// ------------------------------------------------------------------ events in, alerts out

	/**
	 * Calls a static method of a class of the fault and data collection core; reached by name,
	 * as getConnection() reaches the pool, since those classes build on this one.
	 */
	private static Object callStatic(String className, String method, Class<?>[] types, Object... args) throws Exception
	{
		return Class.forName(className).getMethod(method, types).invoke(null, args);
	}

	/** The event manager of the server (EventMgr.emgr); null before it started. */
	private static Object getEventManager() throws Exception
	{
		return Class.forName("com.adventnet.nms.eventdb.EventMgr").getField("emgr").get(null);
	}

	/**
	 * Hands the event to the event manager, whose queue stores it and raises, updates or clears
	 * the alert of its entity (AMEventRelationHandler), and keeps it as the entity's latest event.
	 */
	public static void addEvent(Event event)
	{
		if (event == null)
		{
			return;
		}
		if (event.getTime() <= 0)
		{
			event.setTime(System.currentTimeMillis());
		}
		HashMap<String, String> latest = new HashMap<String, String>();
		latest.put("SEVERITY", String.valueOf(event.getSeverity()));
		latest.put("MESSAGE", event.getText() == null ? "" : event.getText());
		latest.put("TIME", String.valueOf(event.getTime()));
		String value = event.getUserProperty("CURRENT_ATTRIBUTE_VALUE");
		if (value != null)
		{
			latest.put("VALUE", value);
		}
		HashMap<String, String> previous = event.getEntity() == null ? null : eventCache.put(event.getEntity(), latest);
		try
		{
			Object manager = getEventManager();
			if (manager == null)
			{
				AMLog.debug("FaultUtil :: addEvent : the event manager has not started; event of " + event.getEntity() + " not queued");
				return;
			}
			manager.getClass().getMethod("addEvent", Event.class).invoke(manager, event);
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: addEvent(" + event.getEntity() + ") : " + e);
		}
		if (event.getEntity() != null && (previous == null || !latest.get("SEVERITY").equals(previous.get("SEVERITY"))))
		{
			applyRulesOfGroupsHolding(event);
		}
	}

	/** An availability or health that changes runs the rules of the monitor groups holding its resource, whose availability (17) and health (18) follow their members'. */
	private static void applyRulesOfGroupsHolding(Event event)
	{
		try
		{
			String entity = event.getEntity();
			long attributeId = Long.parseLong(entity.substring(entity.lastIndexOf('_') + 1));
			int type = (Integer) callStatic("com.adventnet.appmanager.util.AttributesGlobalCache", "getAttributeType", new Class<?>[] { long.class }, attributeId);
			if (type == 1 || type == 2)
			{
				callMGroupProcessAllRules(entity.substring(0, entity.lastIndexOf('_')), event.getTime());
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: rules of the groups holding " + event.getEntity() + " : " + e);
		}
	}

	public static void addEvent(Event event, int attributeType, String resourceType)
	{
		addEvent(event, attributeType, resourceType, false, false);
	}

	/**
	 * Adds the event of an attribute of the given type (1 availability, 2 health, -1 unknown). While
	 * the source is under maintenance with its alerts suppressed, the event is dropped unless
	 * generateEvent is set. keepGroup keeps the group the event carries instead of the one of the
	 * attribute type.
	 */
	public static void addEvent(Event event, int attributeType, String resourceType, boolean keepGroup, boolean generateEvent)
	{
		if (event == null)
		{
			return;
		}
		if (!generateEvent && event.getSource() != null && !event.getSource().isEmpty())
		{
			try
			{
				if (Boolean.TRUE.equals(callStatic("com.adventnet.appmanager.dbcache.AMCacheHandler", "isSuppressAlertsDuringMaintenance", new Class<?>[] { String.class }, event.getSource())))
				{
					AMLog.debug("FaultUtil :: addEvent : alerts of " + event.getSource() + " are suppressed during maintenance; event of " + event.getEntity() + " dropped");
					return;
				}
			}
			catch (Exception e)
			{
				AMLog.debug("FaultUtil :: addEvent : maintenance check of " + event.getSource() + " : " + e);
			}
		}
		if (!keepGroup && attributeType >= 0 && (event.getGroupName() == null || event.getGroupName().isEmpty()))
		{
			event.setGroupName(getEventGroup(resourceType, attributeType));
		}
		addEvent(event);
	}

	public static void clearAlert(String entity)
	{
		clearAlert(entity, true, null, null);
	}

	public static void clearAlert(String entity, boolean addClearEvent)
	{
		clearAlert(entity, addClearEvent, null, null);
	}

	public static void clearAlert(String entity, boolean addClearEvent, String userName)
	{
		clearAlert(entity, addClearEvent, userName, null);
	}

	/**
	 * Clears the alert of the entity (resourceid_attributeid) unless its latest event is clear
	 * already: with addClearEvent, by a clear event (severity 5) carrying the message (the latest
	 * message when none); else by setting the stored alert clear, without an event.
	 */
	public static void clearAlert(String entity, boolean addClearEvent, String userName, String message)
	{
		if (entity == null)
		{
			return;
		}
		HashMap<String, String> latest = getLatestEvent(entity);
		if (latest == null || "5".equals(latest.get("SEVERITY")))
		{
			return;
		}
		String text = message == null || message.isEmpty() ? latest.get("MESSAGE") : message;
		long now = System.currentTimeMillis();
		if (addClearEvent)
		{
			int cut = entity.indexOf('_');
			Event event = new Event();
			event.setEntity(entity);
			event.setSource(cut > 0 ? entity.substring(0, cut) : entity);
			event.setCategory(cut > 0 ? entity.substring(cut + 1) : "");
			event.setSeverity(5);
			event.setText(text);
			event.setTime(now);
			if (userName != null && !userName.isEmpty())
			{
				event.setOwnerName(userName);
			}
			addEvent(event);
			return;
		}
		try
		{
			update("UPDATE Alert SET PREVIOUSSEVERITY=SEVERITY, SEVERITY=5, MODTIME=?, MMESSAGE=? WHERE ENTITY=?", now, text, entity);
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: clearAlert(" + entity + ") : " + e.getMessage());
		}
		HashMap<String, String> cleared = new HashMap<String, String>(latest);
		cleared.put("SEVERITY", "5");
		cleared.put("MESSAGE", text == null ? "" : text);
		cleared.put("TIME", String.valueOf(now));
		eventCache.put(entity, cleared);
	}

	public static void repeatActions(long resourceId, int attributeId, int severity, int attributeType, String message)
	{
		repeatActions(resourceId, attributeId, severity, attributeType, message, null, null);
	}

	public static void repeatActions(long resourceId, int attributeId, int severity, int attributeType, String message, String value)
	{
		repeatActions(resourceId, attributeId, severity, attributeType, message, value, null);
	}

	/**
	 * Runs the actions of the entity again while it stays critical (1) or warning (4) with no change
	 * of severity, as the repetition settings allow: availability and other attributes when their
	 * flag is on; health until the alert is picked up, without limit, or up to the set count.
	 */
	public static void repeatActions(long resourceId, int attributeId, int severity, int attributeType, String message, String value, Properties configData)
	{
		if (!ACTIONS_ENABLED || (severity != 1 && severity != 4))
		{
			return;
		}
		String entity = resourceId + "_" + attributeId;
		HashMap<String, String> latest = getLatestEvent(entity);
		if (latest == null || !String.valueOf(severity).equals(latest.get("SEVERITY")))
		{
			return;	// the severity changed: the alarm of the new event runs the actions (AMAlertListener)
		}
		boolean repeat;
		boolean countIt = false;
		if (attributeType == 2)
		{
			if (repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED && !isAlarmPicked(entity))
			{
				repeat = true;
			}
			else if (REPEAT_ACTIONS_FOR_HEALTH && repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH)
			{
				repeat = true;
			}
			else
			{
				repeat = false;
				if (REPEAT_ACTIONS_FOR_HEALTH && repeat_ACTIONS_FOR_HEALTH_COUNT != 0)
				{
					try
					{
						int count = ((Number) callStatic("com.adventnet.appmanager.util.DBUtil", "getActionCountForEntity", new Class<?>[] { long.class, int.class, int.class }, resourceId, attributeId, severity)).intValue();
						repeat = count < repeat_ACTIONS_FOR_HEALTH_COUNT;
						countIt = repeat;
					}
					catch (Exception e)
					{
						AMLog.debug("FaultUtil :: repeatActions : action count of " + entity + " : " + e);
					}
				}
			}
		}
		else if (attributeType == 1)
		{
			repeat = severity == 1 && REPEAT_ACTIONS_FOR_AVAILABILITY;
		}
		else
		{
			repeat = REPEAT_ACTIONS_FOR_ATTRIBUTES;
		}
		if (!repeat)
		{
			return;
		}
		try
		{
			Properties props = configData == null ? new Properties() : configData;
			props.setProperty("isRepeatAction", "true");
			callStatic("com.adventnet.appmanager.fault.AMActionExecuter", "executeAction",
					new Class<?>[] { long.class, int.class, int.class, String.class, long.class, List.class, int.class, boolean.class, String.class, Properties.class },
					resourceId, attributeId, severity, message, -1L, null, -1, false, value, props);
			if (countIt)
			{
				callStatic("com.adventnet.appmanager.util.DBUtil", "updateActionCount", new Class<?>[] { long.class, int.class, int.class, int.class, boolean.class }, resourceId, attributeId, severity, 1, false);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: repeatActions(" + entity + ") : " + e);
		}
	}

	/**
	 * Keeps the downtime of the resource (AM_MO_DowntimeData, TYPE 1) in step with its
	 * availability: down (1) opens a downtime unless one is open; up (5) closes the open one.
	 */
	public static void updateProperDowntime(long resourceId, long availability)
	{
		long now = System.currentTimeMillis();
		try
		{
			if (availability == 1)
			{
				if (query("SELECT DOWNTIME FROM AM_MO_DowntimeData WHERE RESID=? AND UPTIME=0 AND TYPE=1", resourceId).isEmpty())
				{
					update("INSERT INTO AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) VALUES (?, ?, 0, 1, -1)", resourceId, now);
				}
			}
			else if (availability == 5)
			{
				update("UPDATE AM_MO_DowntimeData SET UPTIME=? WHERE RESID=? AND UPTIME=0 AND TYPE=1", now, resourceId);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: updateProperDowntime(" + resourceId + ") : " + e.getMessage());
		}
	}

	/** The health of the resource once the root cause analysis of its Health attribute has run. */
	public static int getHealthAfterRCA(long resourceId, String resourceType, long collectionTime)
	{
		try
		{
			String healthId = (String) callStatic("com.adventnet.appmanager.dbcache.AMAttributesCache", "getHealthId", new Class<?>[] { String.class }, resourceType);
			Object analyser = Class.forName("com.adventnet.appmanager.fault.AMRCAnalyser").getConstructor().newInstance();
			return ((Number) analyser.getClass().getMethod("applyRCA", long.class, int.class, long.class)
					.invoke(analyser, resourceId, Integer.parseInt(healthId), collectionTime)).intValue();
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getHealthAfterRCA(" + resourceId + ") : " + e);
			return -1;
		}
	}

	/** The monitor groups holding the resource (AM_PARENTCHILDMAPPER). */
	private static List<Long> getParentGroups(String resourceId) throws Exception
	{
		List<Long> parents = new ArrayList<Long>();
		// only monitor groups: the distribution marker row (-1,-1) is no group of itself
		for (Object[] row : query("SELECT m.PARENTID FROM AM_PARENTCHILDMAPPER m, AM_ManagedObject g WHERE m.CHILDID=? AND g.RESOURCEID=m.PARENTID AND g.TYPE='HAI'", AMSecurityUtil.parseLong(resourceId)))
		{
			parents.add(((Number) row[0]).longValue());
		}
		return parents;
	}

	/** Runs the rules of each monitor group that holds the group or monitor haid, so their status follows. */
	public static void callMGroupProcessAllRules(String haid, long dataCollectionTime)
	{
		try
		{
			for (Long parent : getParentGroups(haid))
			{
				processAllRules(parent, dataCollectionTime);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: callMGroupProcessAllRules(" + haid + ") : " + e);
		}
	}

	private static void processAllRules(long haid, long dataCollectionTime) throws Exception
	{
		Object analyser = Class.forName("com.adventnet.appmanager.fault.AMRCAnalyser").getConstructor().newInstance();
		analyser.getClass().getMethod("processAllRules", long.class, long.class, String.class).invoke(analyser, haid, dataCollectionTime, null);
	}

	private static void processAllRules(Collection<?> groups)
	{
		long now = System.currentTimeMillis();
		for (Object group : groups)
		{
			try
			{
				processAllRules(Long.parseLong(String.valueOf(group)), now);
			}
			catch (Exception e)
			{
				AMLog.debug("FaultUtil :: RCA of monitor group " + group + " : " + e);
			}
		}
	}

	private static List<Long> queryIds(String sql)
	{
		List<Long> ids = new ArrayList<Long>();
		try
		{
			for (Object[] row : query(sql))
			{
				ids.add(((Number) row[0]).longValue());
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: " + sql + " : " + e.getMessage());
		}
		return ids;
	}

	/** Applies the rules of every monitor group of the admin server (groups of synced monitors). */
	public static void applyRCAForAdminMonitorGroup()
	{
		processAllRules(queryIds("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='HAI'"));
	}

	/** Applies the rules of every monitor group again, once a snapshot of monitors is synced. */
	public static void applyRCAForMonitorsSnapshot()
	{
		applyRCAForAdminMonitorGroup();
	}

	/** Applies the rules of the monitor groups that hold a device of an integrated product. */
	public static void applyRCAForExtProdDeviceAssociatedMonitorGroups()
	{
		processAllRules(queryIds("SELECT DISTINCT AM_PARENTCHILDMAPPER.PARENTID FROM AM_PARENTCHILDMAPPER, ExternalDeviceDetails WHERE AM_PARENTCHILDMAPPER.CHILDID=ExternalDeviceDetails.RESID"));
	}

	public static void applyRCAForExtProdDeviceAssociatedMonitorGroups(List<Integer> groups)
	{
		processAllRules(groups);
	}

	/** Deletes the MBean operation actions of the resource (of its data collection groups). */
	public static void deleteMBeanOperationActionForResourceID(String resourceId)
	{
		try
		{
			for (Object[] row : query("SELECT AM_MBEANOPERATIONACTION.ID FROM AM_MBEANOPERATIONACTION, AM_CAM_DC_GROUPS WHERE AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_DC_GROUPS.RESOURCEID=?", AMSecurityUtil.parseLong(resourceId)))
			{
				update("DELETE FROM AM_MBEANOPERATIONACTION WHERE ID=?", row[0]);
				deleteAction(String.valueOf(row[0]));
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: deleteMBeanOperationActionForResourceID(" + resourceId + ") : " + e.getMessage());
		}
	}

	/** The values of the attribute for action messages: its name, units and latest value. */
	public static Map<String, String> getAttributesValues(long resourceId, int attributeId)
	{
		HashMap<String, String> latest = getEventFromCache(resourceId + "_" + attributeId);
		return getAttributesValuesFromCache(attributeId, latest == null ? null : latest.get("VALUE"));
	}

	/** The values of the attribute for action messages, with the value given. */
	public static Map<String, String> getAttributesValuesFromCache(int attributeId, String value)
	{
		Map<String, String> values = new HashMap<String, String>();
		try
		{
			List<Object[]> rows = query("SELECT DISPLAYNAME, UNITS FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=?", attributeId);
			if (!rows.isEmpty())
			{
				values.put("ATTRIBUTENAME", getString(String.valueOf(rows.get(0)[0])));
				values.put("ATTRIBUTEUNITS", rows.get(0)[1] == null ? "" : getString(rows.get(0)[1].toString()));
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getAttributesValuesFromCache(" + attributeId + ") : " + e.getMessage());
		}
		if (value != null)
		{
			values.put("ATTRIBUTEVALUE", value);
		}
		return values;
	}

	/**
	 * The threshold of the attribute of the resource at the severity (1 critical, 4 warning, else
	 * clear): its message, condition and value.
	 */
	public static Map<String, String> getThresholdMessage(long resourceId, int attributeId, int severity)
	{
		Map<String, String> values = new HashMap<String, String>();
		String level = severity == 1 ? "CRITICAL" : severity == 4 ? "WARNING" : "INFO";
		try
		{
			List<Object[]> rows = query("SELECT T.NAME, T." + level + "THRESHOLDMESSAGE, T." + level + "THRESHOLDCONDITION, T." + level + "THRESHOLDVALUE"
					+ " FROM AM_ATTRIBUTETHRESHOLDMAPPER M, AM_THRESHOLDCONFIG T WHERE M.THRESHOLDCONFIGURATIONID=T.ID AND M.ID=? AND M.ATTRIBUTE=?", resourceId, attributeId);
			if (!rows.isEmpty())
			{
				Object[] row = rows.get(0);
				values.put("THRESHOLDNAME", row[0] == null ? "" : row[0].toString());
				values.put("THRESHOLDMESSAGE", row[1] == null ? "" : row[1].toString());
				values.put("THRESHOLDCONDITION", row[2] == null ? "" : getRealCondition(row[2].toString()));
				values.put("THRESHOLDVALUE", row[3] == null ? "" : row[3].toString());
			}
		}
		catch (Exception e)
		{
			AMLog.debug("FaultUtil :: getThresholdMessage(" + resourceId + "_" + attributeId + ") : " + e.getMessage());
		}
		return values;
	}

	/** The MIBs the trap parser loads. */
	public static String getMibsToLoad()
	{
		return "RFC1213-MIB";
	}
}
