/*
 * Stores and loads helpdesk integration settings as rows of (TYPE, ID, VALUE) in AM_HD_SETTINGS.
 * TYPE picks a group (CI, ticket, event, or one of three snapshot groups), ID picks a setting
 * inside it, and VALUE holds its text. A static initializer fills the three settings caches and
 * three global-config flags once at class load. Each persist method rewrites its rows and then
 * replaces the matching cache, so the cache getters never read the database. Reads go through
 * getSettingsMap, which groups rows as TYPE to ID to a list of values so one ID can hold several
 * values. Most methods catch exceptions and log or print them rather than throwing.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ServiceNowEventSettings;
import com.me.helpdesk.object.TicketSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APM helpdesk integration related settings and DB operations are performed here.
 * Reads and writes to AM_HD_SETTINGS table.
 */

public class APMHDSettingsUtil {

	
	/**
	 * TYPE values that group rows; deleteSettings and getSettingsMap filter on one of these, and a
	 * type of 0 or less means every row.
	 */
	public static final int CI_SETTINGS = 1;
	public static final int TICKET_SETTINGS = 2;
	public static final int ALERT_DETAILS_DURING_HD_DOWN = 3;
	public static final int CI_DETAILS_DURING_HD_DOWN = 4;
	public static final int CI_UPDATE_DURING_HD_DOWN = 5;
	public static final int EVENT_SETTINGS = 6;

	/**
	 * ID values under CI_SETTINGS; the two monitor-type IDs get one row per list entry, the others
	 * one row each.
	 */
	public static final int CI_SYNC_ENABLED = 1;
	public static final int CI_TO_BE_DELETED = 2;
	public static final int CI_ATTRIBUTES_TO_BE_SYNCED = 3;
	public static final int CI_LINKS_TO_BE_SHOWN = 4;
	public static final int EXCLUDE_FIRST_LEVEL_MONITOR_TYPES = 5;
	public static final int INCLUDE_SECOND_LEVLEL_MONITOR_TYPES = 6;
	public static final int CI_RL_MAP_WITH_LIST_VIEW = 7;
	public static final int CI_SYNC_RESIDS_FOR_ARGS_CHANGE = 8;
	public static final int CI_MG_TO_CUSTOMER_MAPPING = 9;
	public static final int CI_PROBE_TO_CUSTOMER_MAPPING = 10;
	public static final int CI_ALL_MONITORS_CUSTOMER = 11;

	/**
	 * ID values under TICKET_SETTINGS; they reuse the same numbers as the CI IDs, so an ID only
	 * means something together with its TYPE.
	 */
	public static final int TICKETING_ENABLED = 1;
	public static final int TICKET_LINK_TO_BE_SHOWN = 2;
	public static final int TICKET_TO_BE_MAPPED_TO_CI = 3;
	public static final int DYNAMIC_TICKETING_USING_ACTION = 4;
	public static final int DYNAMIC_TICKETING_USING_FORM = 5;
	public static final int NOTES_TO_BE_ADDED_FOR_TICKET = 6;
	public static final int CLOS_TICKET_POLICY = 7;
	public static final int REOPEN_TICKET_POLICY = 8;
	public static final int TICKET_REOPEN_PERIOD = 9;
	public static final int READONLY_TICKET = 10;
	public static final int UPDATE_TICKET_FOR_STATUS_CHANGE = 11;
	public static final int ALLOW_OVERWRITE_REQ_TEMPLATE = 12;
	public static final int UPDATE_TICKET_POLICY = 13;
	public static final int REOPEN_TICKET_POLICY_FOR_RESOLVED_STATE = 14;
	public static final int CLOSE_TICKET_POLICY_FOR_DELETE_OPERATIONS = 15;
	public static final int ALARM_AFTER_CLEAR_TICKET_POLICY = 16;
	public static final int TICKET_UPDATE_PERIOD = 17;

	/**
	 * The only ID read or written under EVENT_SETTINGS.
	 */
	public static final int EVENT_PUSH_ENABLED = 1;
	
	/**
	 * Global-config keys for the three flags, read in the static block and rewritten by the
	 * matching persistSdesksettings methods.
	 */
	public static final String IS_MSPDESK = "isMspDesk";

	public static final String IS_SDPOD = "isSdpOd";
	
	public static final String IS_MSPCLOUD = "isMspCloud";

	/**
	 * In-memory copies of the global-config flags; a persist method assigns its field only after
	 * its config write, so an exception during the write leaves the old value.
	 */
	private static boolean isMSPDesk = false;
	
	private static boolean isSDPOD = false;
	
	private static boolean isMspCloud = false;

	/**
	 * The caches hold the object last passed to a successful persist call, by reference, so later
	 * changes the caller makes to that object show through the getters.
	 */
	private static CISettings ciSettingsCache = null;

	private static TicketSettings ticketSettingsCache = null;

	private static ServiceNowEventSettings eventSettingsCache = null;

	static {
		// The caches load before the flags, and the flags have their own try block, so a flag read
		// failure keeps the loaded caches.
		ciSettingsCache = getCISettings();
		ticketSettingsCache = getTicketSettings();
		eventSettingsCache = getServiceNowEventSettings();

		try {
			// These run in sequence inside one try, so if an earlier read throws, the later flags
			// are never read and stay false.
			isMSPDesk = DBUtil.getGlobalConfigValueasBoolean(IS_MSPDESK);
			isSDPOD = DBUtil.getGlobalConfigValueasBoolean(IS_SDPOD);
			isMspCloud = DBUtil.getGlobalConfigValueasBoolean(IS_MSPCLOUD);
		} catch (Exception e) {
			AMLog.info("Error loading HD integration flags: " + e.getMessage());
		}
	}


	/**
	 * Returns the cached object without a database read; it reflects the class load or the last
	 * successful persistCIsettings.
	 */
	public static CISettings getCiSettingsCache() {
		return ciSettingsCache;
	}

	public static TicketSettings getTicketSettingsCache() {
		return ticketSettingsCache;
	}

	public static ServiceNowEventSettings getServiceNowEventSettingsCache() {
		return eventSettingsCache;
	}
	
	/**
	 * Example: deleteSettings(2) runs "delete from AM_HD_SETTINGS  where TYPE=2", while 0 removes
	 * every row of every type. SQL errors are only logged, so the persist methods that call this
	 * still go on to insert.
	 */
	public static void deleteSettings(int settingsType) {
		String query = "delete from AM_HD_SETTINGS ";
		if (settingsType > 0) {
			query = new StringBuilder(query).append(" where TYPE=").append(settingsType).toString();
		}
		try
		{
			AMConnectionPool.executeUpdateStmt(query);
		} catch (SQLException e)
		{
			AMLog.info("Error deleting HD settings: " + e.getMessage());
		}
	}
	
	/**
	 * Cached value set in the static block or by persistSdesksettings; no database read.
	 */
	public static boolean isMSPDesk()
	{
	    return isMSPDesk;
	}

	public static boolean isSDPOD()
	{
	    return isSDPOD;
	}

	public static boolean isMspCloud()
	{
	    return isMspCloud;
	}	
	/**
	 * Storing the isMsp value for SDesk in the Database (Global Config)
	 * @param mspDesk
	 */
	public static void persistSdesksettings(boolean mspDesk) {
		// The first branch fires only when the stored flag, read fresh from global config rather
		// than the cached field, is true and the new value is false. Example: stored true with
		// mspDesk false removes the MSPDESK notification and passes true below. mspDesk true with
		// SDP configured removes the SDP notification instead. Every other case removes nothing
		// and passes false.
		try {
			boolean isDeleteMspDesk = false;

			if (DBUtil.getGlobalConfigValueasBoolean("isMspDesk") && mspDesk == false) {
				isDeleteMspDesk = true;
				AddOnsNotificationUtil.deleteAddOnsNotification(AddOnsNotificationUtil.Product.MSPDESK.toString());
			} else if (mspDesk && SDPIntegConfig.getInstance().isSDPConfigured()) {
				isDeleteMspDesk = false;
				AddOnsNotificationUtil.deleteAddOnsNotification(AddOnsNotificationUtil.Product.SDP.toString());
			}
			
			// Tells the add-ons notification whether the MSP desk is being removed.
			AddOnsNotificationUtil.setDeleteMspDesk(isDeleteMspDesk);
			// delete the current value and reset again.
			DBUtil.deleteGlobalConfigValue(IS_MSPDESK);
			// The old key is deleted before the insert so the key keeps a single value; the cached
			// field is assigned only after both steps succeed.
			DBUtil.insertIntoGlobalConfig(IS_MSPDESK, Boolean.toString(mspDesk));
			isMSPDesk = mspDesk;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the global-config key and then the cached flag; no add-on notification handling
	 * here.
	 */
	public static void persistSdesksettingsForSDPOD(boolean sdpOd) {
		try {
			DBUtil.deleteGlobalConfigValue(IS_SDPOD);
			DBUtil.insertIntoGlobalConfig(IS_SDPOD, Boolean.toString(sdpOd));
			isSDPOD = sdpOd;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same delete-then-insert pattern as for the SDP flag, for the MspCloud key.
	 */
	public static void persistSdesksettingsForMspCloud(boolean mspCloud) {
		try {
			DBUtil.deleteGlobalConfigValue(IS_MSPCLOUD);
			DBUtil.insertIntoGlobalConfig(IS_MSPCLOUD, Boolean.toString(mspCloud));
			isMspCloud = mspCloud;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing for null. Otherwise it queues every row in one batch, deletes the old CI rows
	 * plus both CI snapshot types (4 and 5), and runs the batch. Clearing the snapshots means the
	 * next persistCIDetails or persistCIUpdateTimeDetails call finds none and takes a fresh one.
	 */
	public static void persistCIsettings(CISettings ciSettings) {
		if (ciSettings != null) {
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				// Parameter 1 is set once because JDBC keeps a bound parameter across addBatch
				// calls; only ID and VALUE change for each queued row.
				ps.setInt(1, CI_SETTINGS);
				ps.setInt(2, CI_SYNC_ENABLED);
				ps.setString(3, Boolean.toString(ciSettings.iscISyncEnabled()));
				ps.addBatch();
					
				ps.setInt(2, CI_TO_BE_DELETED);
				ps.setString(3, Boolean.toString(ciSettings.isCiToBeDeleted()));
				ps.addBatch();
					
				ps.setInt(2, CI_ATTRIBUTES_TO_BE_SYNCED);
				ps.setString(3, Boolean.toString(ciSettings.isCiAttributesToBeSynced()));
				ps.addBatch();
					
				ps.setInt(2, CI_LINKS_TO_BE_SHOWN);
				ps.setString(3, Boolean.toString(ciSettings.isCiLinksToBeShown()));
				ps.addBatch();

				ps.setInt(2, CI_RL_MAP_WITH_LIST_VIEW);
				ps.setString(3, Boolean.toString(ciSettings.isCiRlMapalongWithListView()));
				ps.addBatch();
					
				// One row per list entry. Example: ["A","B"] queues (1,5,"A") and (1,5,"B"), and
				// getSettingsMap rebuilds the list in the order the query returns the rows. An
				// empty list queues nothing, so on reload the setter is skipped and the CISettings
				// default stays.
				for (String s : ciSettings.getExcludeFirstLevelMonitorTypes()) {
					ps.setInt(2, EXCLUDE_FIRST_LEVEL_MONITOR_TYPES);
					ps.setString(3, s);
					ps.addBatch();
				}
					
				for (String s : ciSettings.getIncludeSecondLevelMonitorTypes()) {
					ps.setInt(2, INCLUDE_SECOND_LEVLEL_MONITOR_TYPES);
					ps.setString(3, s);
					ps.addBatch();
				}

				// Persist MG to customer mapping as JSON
				String mgMappingJson = serializeMappingToJson(ciSettings.getMonitorGroupToCustomerMapping());
				if (mgMappingJson != null) {
					ps.setInt(2, CI_MG_TO_CUSTOMER_MAPPING);
					ps.setString(3, mgMappingJson);
					ps.addBatch();
				}

				// Persist Probe to customer mapping as JSON
				String probeMappingJson = serializeMappingToJson(ciSettings.getProbeToCustomerMapping());
				if (probeMappingJson != null) {
					ps.setInt(2, CI_PROBE_TO_CUSTOMER_MAPPING);
					ps.setString(3, probeMappingJson);
					ps.addBatch();
				}

				// Persist "All Monitors" customer id
				if (ciSettings.getAllMonitorsCustomerId() != null) {
					ps.setInt(2, CI_ALL_MONITORS_CUSTOMER);
					ps.setString(3, ciSettings.getAllMonitorsCustomerId());
					ps.addBatch();
				}

				// The deletes run only after the whole batch has been built, so an exception while
				// reading the settings object leaves the stored rows untouched.
				deleteSettings(CI_SETTINGS);
				deleteSettings(CI_DETAILS_DURING_HD_DOWN);
				deleteSettings(CI_UPDATE_DURING_HD_DOWN);
				ps.executeBatch();
				ps.clearBatch();

				// Reached only after executeBatch returns, so a failed write keeps the previous
				// cache.
				ciSettingsCache = ciSettings;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Only the statement is closed here; the connection is the pool's.
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing for null. Otherwise it queues one row for each ticket ID from 1 to 17, deletes
	 * the old ticket rows and the alert snapshot (type 3), then runs the batch. Booleans are
	 * stored as "true" or "false", policies via toString(), and periods as decimal text of the
	 * long.
	 */
	public static void persistTicketSettings(TicketSettings ticketSettings) {
		if (ticketSettings != null) {
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				ps.setInt(1, TICKET_SETTINGS);
				ps.setInt(2, TICKETING_ENABLED);
				ps.setString(3, Boolean.toString(ticketSettings.isTicketingEnabled()));
				ps.addBatch();
					
				ps.setInt(2, TICKET_LINK_TO_BE_SHOWN);
				ps.setString(3, Boolean.toString(ticketSettings.isTicketLinkToBeShown()));
				ps.addBatch();
					
				ps.setInt(2, TICKET_TO_BE_MAPPED_TO_CI);
				ps.setString(3, Boolean.toString(ticketSettings.isTicketToBeMappedToCI()));
				ps.addBatch();
					
				ps.setInt(2, DYNAMIC_TICKETING_USING_ACTION);
				ps.setString(3, Boolean.toString(ticketSettings.isDynamicTicketingUsingAction()));
				ps.addBatch();
					
				ps.setInt(2, DYNAMIC_TICKETING_USING_FORM);
				ps.setString(3, Boolean.toString(ticketSettings.isDynamicTicketingUsingForm()));
				ps.addBatch();
					
				ps.setInt(2, NOTES_TO_BE_ADDED_FOR_TICKET);
				ps.setString(3, Boolean.toString(ticketSettings.isNotesToBeAddedForTicket()));
				ps.addBatch();
					
				ps.setInt(2, CLOS_TICKET_POLICY);
				// A null policy makes toString() throw before either delete runs, so the stored
				// rows and the cache stay as they were.
				ps.setString(3, ticketSettings.getCloseTicketPolicy().toString());
				ps.addBatch();
					
				ps.setInt(2, REOPEN_TICKET_POLICY);
				ps.setString(3, ticketSettings.getReOpenTicketPolicy().toString());
				ps.addBatch();

				ps.setInt(2, UPDATE_TICKET_POLICY);
				ps.setString(3, ticketSettings.getUpdateTicketPolicy().toString());
				ps.addBatch();
					
				ps.setInt(2, TICKET_REOPEN_PERIOD);
				// Read back with Long.parseLong in getTicketSettings, so the text must stay a
				// plain decimal long.
				ps.setString(3, Long.toString(ticketSettings.getReOpenPeriod()));
				ps.addBatch();

				ps.setInt(2, READONLY_TICKET);
				ps.setString(3,Boolean.toString(ticketSettings.isReadonlyTicket()));
				ps.addBatch();

				ps.setInt(2, UPDATE_TICKET_FOR_STATUS_CHANGE);
				ps.setString(3,Boolean.toString(ticketSettings.isUpdateTicketForchangeInStatusAlone()));
				ps.addBatch();

				ps.setInt(2, ALLOW_OVERWRITE_REQ_TEMPLATE);
				ps.setString(3,Boolean.toString(ticketSettings.isAllowOverWriteOfReqTemplate()));
				ps.addBatch();

				ps.setInt(2, REOPEN_TICKET_POLICY_FOR_RESOLVED_STATE);
				ps.setString(3, ticketSettings.getReOpenTicketPolicyForResolvedState().toString());
				ps.addBatch();

				ps.setInt(2, CLOSE_TICKET_POLICY_FOR_DELETE_OPERATIONS);
				ps.setString(3, ticketSettings.getCloseTicketPolicyForDelete().toString());
				ps.addBatch();

				ps.setInt(2, ALARM_AFTER_CLEAR_TICKET_POLICY);
				ps.setString(3, ticketSettings.getAlarmAfterClearTicketPolicy().toString());
				ps.addBatch();

				ps.setInt(2, TICKET_UPDATE_PERIOD);
				ps.setString(3, Long.toString(ticketSettings.getUpdateTicketPeriodForAlarmAfterClearAlert()));
				ps.addBatch();

				// Clearing type 3 lets the next persistAlertDetails call take a fresh snapshot;
				// the CI snapshot types are left alone.
				deleteSettings(TICKET_SETTINGS);
				deleteSettings(ALERT_DETAILS_DURING_HD_DOWN);
				ps.executeBatch();
				ps.clearBatch();

				// Only reached after executeBatch returns without throwing.
				ticketSettingsCache = ticketSettings;	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ps != null) {
					try
					{
						ps.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Unlike the CI and ticket writes, the delete runs before the insert. If the insert then
	 * fails, no event row remains and the next load falls back to the ServiceNowEventSettings
	 * default, while the cache keeps the old object.
	 */
	public static void persistEventSettings(ServiceNowEventSettings eventSettings) {
		if (eventSettings != null) {
			PreparedStatement ps = null;
			try {
				deleteSettings(EVENT_SETTINGS);

				ps = AMConnectionPool.getPreparedStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				ps.setInt(1, EVENT_SETTINGS);
				ps.setInt(2, EVENT_PUSH_ENABLED);
				ps.setString(3, Boolean.toString(eventSettings.isEventPushEnabled()));
				AMConnectionPool.executeUpdateStmt(ps);

				eventSettingsCache = eventSettings;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Starts from a default CISettings, and each ID present in the table overrides one field. For
	 * single-valued IDs only the first value is used. Boolean.parseBoolean turns any text other
	 * than "true" (in any case) into false. The outer catch returns the fields filled so far if
	 * something throws.
	 */
	private static CISettings getCISettings() {
		CISettings toReturn = new CISettings();
		try {
			Map<Integer, List<String>> ciSettings = getSettings(CI_SETTINGS);
			if (ciSettings != null) {
				if (ciSettings.containsKey(CI_SYNC_ENABLED)) {
					toReturn.setcISyncEnabled(Boolean.parseBoolean(ciSettings.get(CI_SYNC_ENABLED).get(0)));
				}

				if (ciSettings.containsKey(CI_ATTRIBUTES_TO_BE_SYNCED)) {
					toReturn.setCiAttributesToBeSynced(Boolean.parseBoolean(ciSettings.get(CI_ATTRIBUTES_TO_BE_SYNCED).get(0)));
				}

				if (ciSettings.containsKey(CI_LINKS_TO_BE_SHOWN)) {
					toReturn.setCiLinksToBeShown(Boolean.parseBoolean(ciSettings.get(CI_LINKS_TO_BE_SHOWN).get(0)));
				}

				if (ciSettings.containsKey(CI_TO_BE_DELETED)) {
					toReturn.setCiToBeDeleted(Boolean.parseBoolean(ciSettings.get(CI_TO_BE_DELETED).get(0)));
				}

				if (ciSettings.containsKey(CI_RL_MAP_WITH_LIST_VIEW)) {
					toReturn.setCiRlMapalongWithListView(Boolean.parseBoolean(ciSettings.get(CI_RL_MAP_WITH_LIST_VIEW).get(0)));
				}

				// Both monitor-type IDs take the whole list of values, one per stored row.
				if (ciSettings.containsKey(EXCLUDE_FIRST_LEVEL_MONITOR_TYPES)) {
					toReturn.setExcludeFirstLevelMonitorTypes(ciSettings.get(EXCLUDE_FIRST_LEVEL_MONITOR_TYPES));
				}

				if (ciSettings.containsKey(INCLUDE_SECOND_LEVLEL_MONITOR_TYPES)) {
					toReturn.setIncludeSecondLevelMonitorTypes(ciSettings.get(INCLUDE_SECOND_LEVLEL_MONITOR_TYPES));
				}

				// Load MG to customer mapping from JSON
				if (ciSettings.containsKey(CI_MG_TO_CUSTOMER_MAPPING)) {
					// deserializeMappingFromJson catches its own errors, so malformed JSON yields
					// only the entries parsed before the failure.
					String json = ciSettings.get(CI_MG_TO_CUSTOMER_MAPPING).get(0);
					toReturn.setMonitorGroupToCustomerMapping(deserializeMappingFromJson(json));
				}

				// Load Probe to customer mapping from JSON
				if (ciSettings.containsKey(CI_PROBE_TO_CUSTOMER_MAPPING)) {
					String json = ciSettings.get(CI_PROBE_TO_CUSTOMER_MAPPING).get(0);
					toReturn.setProbeToCustomerMapping(deserializeMappingFromJson(json));
				}

				// Load "All Monitors" customer id
				if (ciSettings.containsKey(CI_ALL_MONITORS_CUSTOMER)) {
					toReturn.setAllMonitorsCustomerId(ciSettings.get(CI_ALL_MONITORS_CUSTOMER).get(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * When there is no TICKET_SETTINGS row, getSettings returns null and the hard-coded defaults
	 * are used instead. Otherwise only the stored IDs override a fresh TicketSettings. There is no
	 * catch here, so a period that Long.parseLong cannot parse propagates to the caller, including
	 * the static initializer.
	 */
	private static TicketSettings getTicketSettings() {
		TicketSettings toReturn = new TicketSettings();
		Map<Integer, List<String>> ticketSettings = getSettings(TICKET_SETTINGS);
		if (ticketSettings != null) {
			if (ticketSettings.containsKey(TICKETING_ENABLED)) {
				toReturn.setTicketingEnabled(Boolean.parseBoolean(ticketSettings.get(TICKETING_ENABLED).get(0)));
			}

			if (ticketSettings.containsKey(DYNAMIC_TICKETING_USING_ACTION)) {
				toReturn.setDynamicTicketingUsingAction(Boolean.parseBoolean(ticketSettings.get(DYNAMIC_TICKETING_USING_ACTION).get(0)));
			}

			if (ticketSettings.containsKey(DYNAMIC_TICKETING_USING_FORM)) {
				toReturn.setDynamicTicketingUsingForm(Boolean.parseBoolean(ticketSettings.get(DYNAMIC_TICKETING_USING_FORM).get(0)));
			}

			if (ticketSettings.containsKey(TICKET_LINK_TO_BE_SHOWN)) {
				toReturn.setTicketLinkToBeShown(Boolean.parseBoolean(ticketSettings.get(TICKET_LINK_TO_BE_SHOWN).get(0)));
			}

			if (ticketSettings.containsKey(TICKET_TO_BE_MAPPED_TO_CI)) {
				toReturn.setTicketToBeMappedToCI(Boolean.parseBoolean(ticketSettings.get(TICKET_TO_BE_MAPPED_TO_CI).get(0)));
			}

			if (ticketSettings.containsKey(CLOS_TICKET_POLICY)) {
				// Policies are passed to the setters as the stored strings written by toString()
				// in persistTicketSettings.
				toReturn.setCloseTicketPolicy(ticketSettings.get(CLOS_TICKET_POLICY).get(0));
			}

			if (ticketSettings.containsKey(REOPEN_TICKET_POLICY)) {
				toReturn.setReOpenTicketPolicy(ticketSettings.get(REOPEN_TICKET_POLICY).get(0));
			}

			if (ticketSettings.containsKey(UPDATE_TICKET_POLICY)) {
				toReturn.setUpdateTicketPolicy(ticketSettings.get(UPDATE_TICKET_POLICY).get(0));
			}

			if (ticketSettings.containsKey(TICKET_REOPEN_PERIOD)) {
				toReturn.setReOpenPeriod(Long.parseLong(ticketSettings.get(TICKET_REOPEN_PERIOD).get(0)));
			}

			if (ticketSettings.containsKey(NOTES_TO_BE_ADDED_FOR_TICKET)) {
				toReturn.setNotesToBeAddedForTicket(Boolean.parseBoolean(ticketSettings.get(NOTES_TO_BE_ADDED_FOR_TICKET).get(0)));
			}

			if (ticketSettings.containsKey(READONLY_TICKET)) {
				toReturn.setReadonlyTicket(Boolean.parseBoolean(ticketSettings.get(READONLY_TICKET).get(0)));
			}

			if (ticketSettings.containsKey(UPDATE_TICKET_FOR_STATUS_CHANGE)) {
				toReturn.setUpdateTicketForchangeInStatusAlone(Boolean.parseBoolean(ticketSettings.get(UPDATE_TICKET_FOR_STATUS_CHANGE).get(0)));
			}

			if (ticketSettings.containsKey(ALLOW_OVERWRITE_REQ_TEMPLATE)) {
				toReturn.setAllowOverWriteOfReqTemplate(Boolean.parseBoolean(ticketSettings.get(ALLOW_OVERWRITE_REQ_TEMPLATE).get(0)));
			}

			if (ticketSettings.containsKey(REOPEN_TICKET_POLICY_FOR_RESOLVED_STATE)) {
				toReturn.setReOpenTicketPolicyForResolvedState(ticketSettings.get(REOPEN_TICKET_POLICY_FOR_RESOLVED_STATE).get(0));
			}

			if (ticketSettings.containsKey(CLOSE_TICKET_POLICY_FOR_DELETE_OPERATIONS)) {
				toReturn.setCloseTicketPolicyForDelete(ticketSettings.get(CLOSE_TICKET_POLICY_FOR_DELETE_OPERATIONS).get(0));
			}

			// With no stored ALARM_AFTER_CLEAR_TICKET_POLICY row, the policy is derived from the
			// reopen policy that was just loaded. Example: a stored reopen policy of
			// REOPEN_TICKET_CUSTOM_PERIOD with reopen period 2 gives UPDATE_TICKET_CUSTOM_PERIOD
			// and an update period of 2. A reopen policy matching none of the three constants
			// leaves the TicketSettings default.
			if (ticketSettings.containsKey(ALARM_AFTER_CLEAR_TICKET_POLICY)) {
				toReturn.setAlarmAfterClearTicketPolicy(ticketSettings.get(ALARM_AFTER_CLEAR_TICKET_POLICY).get(0));
			} else {
				// Not stored: derive the alarm-after-clear policy from the reopen policy
				if (TicketSettings.ReOpenTicketPolicy.NEW_TICKET.equals(toReturn.getReOpenTicketPolicy())) {
					toReturn.setAlarmAfterClearTicketPolicy(TicketSettings.AlarmAfterClearTicketPolicy.NEW_TICKET);
				} else if (TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET.equals(toReturn.getReOpenTicketPolicy())) {
					toReturn.setAlarmAfterClearTicketPolicy(TicketSettings.AlarmAfterClearTicketPolicy.UPDATE_TICKET);
				} else if (TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET_CUSTOM_PERIOD.equals(toReturn.getReOpenTicketPolicy())) {
					toReturn.setAlarmAfterClearTicketPolicy(TicketSettings.AlarmAfterClearTicketPolicy.UPDATE_TICKET_CUSTOM_PERIOD);

					// Update period is copied from the reopen period
					toReturn.setUpdateTicketPeriodForAlarmAfterClearAlert(toReturn.getReOpenPeriod());
				}
			}

			// Read after the fallback so a stored update period replaces the one copied from the
			// reopen period.
			if (ticketSettings.containsKey(TICKET_UPDATE_PERIOD)) {
				toReturn.setUpdateTicketPeriodForAlarmAfterClearAlert(Long.parseLong(ticketSettings.get(TICKET_UPDATE_PERIOD).get(0)));
			}
		}  else {
			toReturn = getDefaultTicketSettings();
		}
		return  toReturn;
	}

	/**
	 * Used only when the table holds no ticket rows at all. The alarm-after-clear policy and its
	 * update period are not set here, so they keep TicketSettings' own defaults. The reopen period
	 * of 2 goes with the custom-period reopen policy.
	 */
	private static TicketSettings getDefaultTicketSettings() {
		TicketSettings toReturn = new TicketSettings();
		toReturn.setTicketingEnabled(true);
		toReturn.setDynamicTicketingUsingAction(true);
		toReturn.setDynamicTicketingUsingForm(true);
		toReturn.setTicketLinkToBeShown(true);
		toReturn.setTicketToBeMappedToCI(false);
		toReturn.setCloseTicketPolicy(TicketSettings.CloseTicketPolicy.CLOSE_TICKET_UPDATE_NOTES);
		toReturn.setReOpenTicketPolicy(TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET_CUSTOM_PERIOD);
		toReturn.setUpdateTicketPolicy(TicketSettings.UpdateTicketPolicy.UPDATE_TICKET);
		toReturn.setReOpenPeriod(2);
		toReturn.setNotesToBeAddedForTicket(true);
		toReturn.setReadonlyTicket(false);
		toReturn.setUpdateTicketForchangeInStatusAlone(true);
		toReturn.setAllowOverWriteOfReqTemplate(false);
		toReturn.setReOpenTicketPolicyForResolvedState(TicketSettings.ReOpenTicketPolicy.REOPEN_TICKET);
		toReturn.setCloseTicketPolicyForDelete(TicketSettings.CloseTicketPolicy.CLOSE_TICKET_UPDATE_NOTES);

		return  toReturn;
	}

	/**
	 * Without a stored EVENT_PUSH_ENABLED row, the ServiceNowEventSettings default stays.
	 */
	private static ServiceNowEventSettings getServiceNowEventSettings() {
		ServiceNowEventSettings toReturn = new ServiceNowEventSettings();
		Map<Integer, List<String>> eventSettings = getSettings(EVENT_SETTINGS);
		if (eventSettings != null) {
			if (eventSettings.containsKey(EVENT_PUSH_ENABLED)) {
				toReturn.setEventPushEnabled(Boolean.parseBoolean(eventSettings.get(EVENT_PUSH_ENABLED).get(0)));
			}
		}

		return  toReturn;
	}

	/**
	 * Returns the ID-to-values map for one type. It returns null when no row of that type exists
	 * or the query failed, since getSettingsMap then has no entry for that type.
	 */
	private static Map<Integer, List<String>> getSettings(int settingsType) {
		return getSettingsMap(settingsType).get(settingsType);
	}

	/**
	 * Example: rows (1,5,"A"), (1,5,"B") and (1,1,"true") give {1: {5: ["A","B"], 1: ["true"]}}. A
	 * positive type adds a WHERE filter, and 0 or less reads every type. If reading fails partway,
	 * the rows gathered so far are returned.
	 */
	private static Map<Integer, Map<Integer, List<String>>> getSettingsMap(int settingsType) {
		Map<Integer, Map<Integer, List<String>>> toReturn = new HashMap<Integer, Map<Integer, List<String>>>(2);
		String query = "select * from AM_HD_SETTINGS ";

		if (settingsType > 0) {
			query = new StringBuilder(query).append(" where TYPE=").append(settingsType).toString();
		}

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next()) {
				int type = rs.getInt("TYPE");
				Map<Integer, List<String>> typeSettings = toReturn.get(type);
				if (typeSettings == null) {
					typeSettings = new HashMap<Integer, List<String>>();
					toReturn.put(type, typeSettings);
				}

				int id = rs.getInt("ID");
				List<String> values = typeSettings.get(id);
				if (values == null) {
					values = new ArrayList<String>();
					typeSettings.put(id, values);
				}

				values.add(rs.getString("VALUE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return toReturn;
	}

	/**
	 * Takes a snapshot only when none exists: one row per MASID, with that MASID's MAX_MODTIME as
	 * the value, from the query APMHelpDeskUtil builds. It returns the map read before any insert,
	 * so the first call returns null or empty, and the new rows are seen later through
	 * getAlertDetailsDuringHDDown. Rows are inserted one at a time, so a failure midway keeps the
	 * earlier rows, and later calls then find a non-empty map and skip the snapshot.
	 */
	public static Map<Integer, List<String>> persistAlertDetails() {
		Map<Integer, List<String>> alertSettingsMap = getSettings(ALERT_DETAILS_DURING_HD_DOWN);
		if (alertSettingsMap == null || alertSettingsMap.isEmpty()) {

			String query = APMHelpDeskUtil.getMasVsAlertMaxModTimeQuery();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					ps.setInt(1, ALERT_DETAILS_DURING_HD_DOWN);
					// MASID and MAX_MODTIME are read as strings and parsed, so a non-numeric value
					// throws and stops the loop.
					ps.setInt(2, Integer.parseInt(rs.getString("MASID")));
					ps.setLong(3, Long.parseLong(rs.getString("MAX_MODTIME")));
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				AMConnectionPool.closeStatement(rs);
			}

		}

		return alertSettingsMap;
	}

	/**
	 * Same one-time snapshot for CI_DETAILS_DURING_HD_DOWN, using the creation-time query but the
	 * same MASID and MAX_MODTIME columns. It is cleared by persistCIsettings.
	 */
	public static Map<Integer, List<String>> persistCIDetails() {
		Map<Integer, List<String>> ciSettingsMap = getSettings(CI_DETAILS_DURING_HD_DOWN);
		if (ciSettingsMap == null || ciSettingsMap.isEmpty()) {

			String query = APMHelpDeskUtil.getMasVsMOMaxCreationTimeQuery();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					ps.setInt(1, CI_DETAILS_DURING_HD_DOWN);
					ps.setInt(2, Integer.parseInt(rs.getString("MASID")));
					ps.setLong(3, Long.parseLong(rs.getString("MAX_MODTIME")));
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				AMConnectionPool.closeStatement(rs);
			}

		}

		return ciSettingsMap;
	}

	/**
	 * Same one-time snapshot for CI_UPDATE_DURING_HD_DOWN, using the last-updated query and the
	 * pool's execute and close helpers. It is also cleared by persistCIsettings.
	 */
	public static Map<Integer, List<String>> persistCIUpdateTimeDetails() {
		Map<Integer, List<String>> ciSettingsMap = getSettings(CI_UPDATE_DURING_HD_DOWN);
		if (ciSettingsMap == null || ciSettingsMap.isEmpty()) {

			String query = APMHelpDeskUtil.getMasVsCILastUpdatedTimeQuery();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HD_SETTINGS (TYPE,ID,VALUE) values (?,?,?)");
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					ps.setInt(1, CI_UPDATE_DURING_HD_DOWN);
					ps.setInt(2, Integer.parseInt(rs.getString("MASID")));
					ps.setLong(3, Long.parseLong(rs.getString("MAX_MODTIME")));
					AMConnectionPool.executeUpdateStmt(ps);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}

		}

		return ciSettingsMap;
	}

	/**
	 * These getters read the database on each call, with no cache, and return null when no
	 * snapshot of that type exists.
	 */
	public static Map<Integer, List<String>> getAlertDetailsDuringHDDown() {
		return getSettings(ALERT_DETAILS_DURING_HD_DOWN);
	}

	public static Map<Integer, List<String>> getCIDetailsDuringHDDown() {
		return getSettings(CI_DETAILS_DURING_HD_DOWN);
	}

	public static Map<Integer, List<String>> getCIUpdateDetailsDuringHDDown() {
		return getSettings(CI_UPDATE_DURING_HD_DOWN);
	}

	/**
	 * Inserts a row for a new resource and updates the time for an existing one; a successful
	 * select drives the choice. Parameter positions swap because the two statements list the
	 * columns in opposite order: the insert has RESOURCEID at 1 and the time at 2, the update the
	 * reverse. The timestamp is System.currentTimeMillis() at the call.
	 */
	public static void persistResIdForArgsUpdateDuringHDDown(int resourceid) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rs = null;
		String query = null;
		try {
			ps1 = AMConnectionPool.getPreparedStatement("select * from AM_CMDB_TOSYNC_IDS where RESOURCEID = ?");
			ps1.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps1);

			query = "insert into AM_CMDB_TOSYNC_IDS (RESOURCEID,LASTUPDATEDTIME) values (?,?)";
			int residPos = 1;
			int lastUpdatedTimepos = 2;
			if(rs.next()) {
				query = "update AM_CMDB_TOSYNC_IDS set LASTUPDATEDTIME=? where RESOURCEID=?";
				lastUpdatedTimepos = 1;
				residPos = 2;
			}

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(residPos, resourceid);
			ps.setLong(lastUpdatedTimepos, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			// Both statements are closed; ps1 is closed together with its result set.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
		}
	}

	/**
	 * Returns, as strings, the resource IDs whose LASTUPDATEDTIME is strictly greater than
	 * modTime. Example: rows at 1000 and 2000 with modTime 1000 return only the second. On error
	 * the IDs read so far are returned and logged.
	 */
	public static ArrayList<String> getResIdsToSyncForArgsUpdate(long modTime) {
		ArrayList<String> resIds = new ArrayList<String>();		
		ResultSet rs = null;	
		PreparedStatement ps = null;
		try {
			String query = "select RESOURCEID from AM_CMDB_TOSYNC_IDS where LASTUPDATEDTIME > ?";
			ps =  AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, modTime);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				resIds.add(String.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logCiSync("resIds to be synced - " + resIds.toString());
		return resIds;
	}

	/**
	 * A null or empty map returns null, which persistCIsettings takes as "write no row". Example:
	 * {"k": ["a","b"]} becomes {"k":["a","b"]}, and a key with a null list becomes an empty array.
	 */
	private static String serializeMappingToJson(Map<String, List<String>> mapping) {
		if (mapping == null || mapping.isEmpty()) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, List<String>> entry : mapping.entrySet()) {
				JSONArray arr = new JSONArray();
				if (entry.getValue() != null) {
					for (String val : entry.getValue()) {
						arr.put(val);
					}
				}
				json.put(entry.getKey(), arr);
			}
			return json.toString();
		} catch (Exception e) {
			AMLog.info("Error serializing CI mapping to JSON: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Null or blank input returns an empty map. Each key must map to an array of strings,
	 * otherwise the parse throws, the loop stops, and only the keys already added are returned.
	 * The result is a HashMap, so key order is not kept.
	 */
	private static Map<String, List<String>> deserializeMappingFromJson(String json) {
		Map<String, List<String>> result = new HashMap<>();
		if (json == null || json.trim().isEmpty()) {
			return result;
		}
		try {
			JSONObject obj = new JSONObject(json);
			for (String key : obj.keySet()) {
				JSONArray arr = obj.getJSONArray(key);
				List<String> values = new ArrayList<>();
				for (int i = 0; i < arr.length(); i++) {
					values.add(arr.getString(i));
				}
				result.put(key, values);
			}
		} catch (Exception e) {
			AMLog.info("Error deserializing CI mapping from JSON: " + e.getMessage());
		}
		return result;
	}
}
