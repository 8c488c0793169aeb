package com.adventnet.appmanager.util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Helpers of the dashboards' queries.
 */
public class DashboardUtil {

	/** Most values in one IN list; longer lists are split into several IN lists joined by OR. */
	private static final int IN_CHUNK_SIZE = 1000;

	/** The text (key) of each health severity (1 critical, 4 warning, 5 clear, -1 unknown). */
	public static final Map<Integer, String> healthSeverityMap = new HashMap<Integer, String>();
	/** The text (key) of each availability severity (1 down, 5 up, -1 unknown). */
	public static final Map<Integer, String> availSeverityMap = new HashMap<Integer, String>();
	/** The user roles a dashboard may be shared with, each with the text (key) of its group. */
	public static final Map<String, String> dashboardUserGroups = new HashMap<String, String>();
	static {
		healthSeverityMap.put(1, "Critical");
		healthSeverityMap.put(4, "Warning");
		healthSeverityMap.put(5, "Clear");
		healthSeverityMap.put(-1, "Unknown");
		availSeverityMap.put(1, "Down");
		availSeverityMap.put(5, "Up");
		availSeverityMap.put(-1, "Unknown");
		dashboardUserGroups.put("ADMIN", "Administrator");
		dashboardUserGroups.put("ENTERPRISEADMIN", "Enterprise Administrator");
		dashboardUserGroups.put("DELEGATEDADMIN", "Delegated Administrator");
		dashboardUserGroups.put("OPERATOR", "Operator");
		dashboardUserGroups.put("MANAGER", "Manager");
		dashboardUserGroups.put("USERS", "User");
	}

	/** Threshold condition codes to the signs shown in messages (the codes of FaultUtil). */
	public static final Map<String, String> thresholdConditions = new HashMap<String, String>();
	static {
		thresholdConditions.put("GT", ">");
		thresholdConditions.put("LT", "<");
		thresholdConditions.put("EQ", "=");
		thresholdConditions.put("NE", "!=");
		thresholdConditions.put("GE", ">=");
		thresholdConditions.put("LE", "<=");
	}

	/** Columns of the 12-column dashboard grid a new widget takes, and its height (rows). */
	private static final int NEW_WIDGET_WIDTH = 4;
	private static final int NEW_WIDGET_HEIGHT = 14;
	private static final int GRID_COLUMNS = 12;

	/** Set once the default dashboards of the server exist. */
	public static volatile boolean defaultDashboardsCreated = false;

	/** The publish keys of the published dashboards known to this server. */
	private static final Set<String> publishKeyCache = ConcurrentHashMap.newKeySet();

	/** A connection of the server's pool, reached by name as FaultUtil reaches it. */
	private static Connection getConnection() throws Exception {
		// The pool class is looked up by name on every call; if it cannot be loaded, the exception
		// reaches the caller's catch.
		return (Connection) Class.forName("com.adventnet.appmanager.db.AMConnectionPool").getMethod("getConnection").invoke(null);
	}

	/**
	 * "(column IN ('v1','v2',...) OR column IN (...))" over the values, at most IN_CHUNK_SIZE a
	 * list. Quotes in a value are doubled. No value gives a condition that matches nothing.
	 */
	public static String buildChunkedInCondition(String column, Collection values) {
		List<String> chunks = new ArrayList<String>();
		StringBuilder in = null;
		int count = 0;
		for (Object value : values) {
			// A new IN list starts at values 0, 1000, 2000 and so on. For example, 2500 values
			// give lists of 1000, 1000 and 500.
			if (count % IN_CHUNK_SIZE == 0) {
				if (in != null) {
					chunks.add(in.append(')').toString());
				}
				in = new StringBuilder(column).append(" IN (");
			} else {
				in.append(',');
			}
			// Every value becomes a quoted string literal, numbers included. Doubling the quotes
			// keeps a value such as a'b inside its literal as 'a''b'.
			in.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
			count++;
		}
		// in is null only when values is empty. "1=0" keeps the WHERE valid and matches no row,
		// where an empty "IN ()" would be a syntax error.
		if (in == null) {
			return "1=0";
		}
		chunks.add(in.append(')').toString());
		// The outer parentheses keep the ORs together when the caller joins this condition with
		// AND.
		return "(" + String.join(" OR ", chunks) + ")";
	}

	/**
	 * Deletes the files (paths absolute when absolute is set, else relative to the folder); a
	 * file outside the folder is left alone.
	 */
	public static void deleteFileList(List<String> files, AMSecurityUtil.AMFolders folder, boolean absolute) {
		if (files == null) {
			return;
		}
		for (String path : files) {
			try {
				File file = AMSecurityUtil.getSecureFile(folder, path, absolute);
				// isFile skips directories and missing paths. A file that cannot be deleted is
				// logged and the loop goes on.
				if (file.isFile() && !file.delete()) {
					AMLog.debug("DashboardUtil.deleteFileList : cannot delete " + file);
				}
			} catch (SecurityException e) {
				AMLog.debug("DashboardUtil.deleteFileList : not deleted : " + e.getMessage());
			}
		}
	}

	/**
	 * A null list is ignored, and keys that are not cached are ignored too.
	 */
	public static void deletePublishKeyCache(List<String> publishKeys) {
		if (publishKeys != null) {
			publishKeyCache.removeAll(publishKeys);
		}
	}

	/** The highest PAGEID of the dashboards (AM_MYPAGES); 0 when none. */
	public static int getMaxPageId() {
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES")) {
			// max over an empty table gives one row holding SQL NULL, which getInt reads as 0.
			return rs.next() ? rs.getInt("maxPageId") : 0;
		} catch (Exception e) {
			AMLog.debug("DashboardUtil.getMaxPageId : " + e.getMessage());
			// A failed query also gives 0, so a caller adding 1 gets PAGEID 1.
			return 0;
		}
	}

	/** Removes the deleted resources from the widgets of the dashboards. */
	public static void removeDashboardMappings(Collection resourceIds) {
		if (resourceIds == null || resourceIds.isEmpty()) {
			return;
		}
		// Each table has its own try, so a failure on the first still lets the second be cleaned.
		for (String table : new String[] { "AM_MYPAGE_WIDGET_MONITORS", "AM_WIDGET_ALLTYPES" }) {
			try (Statement st = getConnection().createStatement()) {
				st.executeUpdate("DELETE FROM " + table + " WHERE " + buildChunkedInCondition("RESOURCEID", resourceIds));
			} catch (Exception e) {
				AMLog.debug("DashboardUtil.removeDashboardMappings : " + table + " : " + e.getMessage());
			}
		}
	}

	/**
	 * Creates a widget of each type on the dashboard (AM_MYPAGE_WIDGETS, AM_MYPAGE_WIDGET_MAPPING);
	 * the ids of the new widgets, comma separated ("" when none was made).
	 */
	public static String createandMapWidgets(String[] widgetTypes, int pageId, String ownerUserId) {
		List<String> ids = new ArrayList<String>();
		// Each type has its own try. A type that fails, for example one that is not a number, is
		// logged and skipped, and the others are still created.
		for (String type : widgetTypes) {
			try {
				Connection c = getConnection();
				int widgetId;
				try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT max(WIDGETID) FROM AM_MYPAGE_WIDGETS")) {
					// The new id is the highest id plus 1, or 1 when the table is empty (NULL
					// reads as 0).
					widgetId = (rs.next() ? rs.getInt(1) : 0) + 1;
				}
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO AM_MYPAGE_WIDGETS (WIDGETID, DISPLAYNAME, WIDGETTYPE) VALUES( ?, ?, ? )")) {
					ps.setInt(1, widgetId);
					ps.setString(2, "Widget " + widgetId);
					// The type must be an integer as text; surrounding spaces are allowed, as in "
					// 12".
					ps.setInt(3, Integer.parseInt(type.trim()));
					ps.executeUpdate();
				}
				// If this insert fails, the AM_MYPAGE_WIDGETS row stays but its id is left out of
				// the result.
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO AM_MYPAGE_WIDGET_MAPPING (PAGEID, WIDGETID) VALUES( ?, ?)")) {
					ps.setInt(1, pageId);
					ps.setInt(2, widgetId);
					ps.executeUpdate();
				}
				ids.add(String.valueOf(widgetId));
			} catch (Exception e) {
				AMLog.debug("DashboardUtil.createandMapWidgets : widget type " + type + " of page " + pageId + " (owner " + ownerUserId + ") : " + e.getMessage());
			}
		}
		// With no widget made, the result is "".
		return String.join(",", ids);
	}

	/** The attributes whose polled data is synced to this (admin) server, registered at each start. */
	// The reader of this set (the admin server's polled-data widgets) is not in the tree.
	private static final Set<Long> polledDataSyncedAttributes = ConcurrentHashMap.newKeySet();

	/** Registers the attribute as one whose polled data is synced to this server. */
	public static void addPolledDataSyncedAttributes(long attributeId) {
		polledDataSyncedAttributes.add(attributeId);
	}

	/** Registers the attributes fromId to toId (both included) as ones whose polled data is synced. */
	public static void addPolledDataSyncedAttributes(long fromId, long toId) {
		// Both ends are included; when fromId is greater than toId, nothing is added.
		for (long id = fromId; id <= toId; id++) {
			polledDataSyncedAttributes.add(id);
		}
	}

	/** The forecast recommendation dashboard. */
	public static void createForecastRecommendationDashboard() {
		// Its widgets and layout are not in the tree, so no dashboard is created.
		AMLog.debug("DashboardUtil.createForecastRecommendationDashboard : no widget definition known; nothing created");
	}

	/** The message with the module, the exception and its first depth frames, for the logs. */
	public static String generateErrorTraceMessage(String message, Exception e, int depth, String module) {
		StringBuilder trace = new StringBuilder();
		trace.append(module).append(" :: ").append(message);
		if (e != null) {
			// The exception's toString gives its class and message.
			trace.append(" :: ").append(e);
			StackTraceElement[] frames = e.getStackTrace();
			// A depth of 0 or less adds no frames, and a depth beyond the stack length adds them
			// all.
			for (int i = 0; i < frames.length && i < depth; i++) {
				trace.append("\n\tat ").append(frames[i]);
			}
		}
		return trace.toString();
	}

	/**
	 * Places the new widgets below the user's widgets on the dashboard (AM_MYPAGE_WIDGETS_POSITION):
	 * three a row, each NEW_WIDGET_WIDTH columns wide and NEW_WIDGET_HEIGHT rows high. Each entry
	 * holds WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH and HEIGHT.
	 */
	public static List<Map<String, Integer>> computeLayoutPositionForNewWidgets(int dashboardId, int userId, List<Integer> widgetIds) throws Exception {
		int bottomRow = 0;
		// ROW_POSITION + HEIGHT is the first row below a widget. A user with no widgets gets NULL,
		// read as 0, so the new widgets start at row 0.
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT max(ROW_POSITION + HEIGHT) FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID=? AND USERID=?")) {
			ps.setInt(1, dashboardId);
			ps.setInt(2, userId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					bottomRow = rs.getInt(1);
				}
			}
		}
		List<Map<String, Integer>> positions = new ArrayList<Map<String, Integer>>();
		int column = 0;
		for (Integer widgetId : widgetIds) {
			// With widgets 4 wide in 12 columns, they go at columns 0, 4 and 8, then wrap. For
			// example, from bottomRow 20, five widgets go at (20,0) (20,4) (20,8) (34,0) (34,4).
			if (column + NEW_WIDGET_WIDTH > GRID_COLUMNS) {
				column = 0;
				bottomRow += NEW_WIDGET_HEIGHT;
			}
			Map<String, Integer> position = new HashMap<String, Integer>();
			position.put("WIDGETID", widgetId);
			position.put("ROW_POSITION", bottomRow);
			position.put("COLUMN_POSITION", column);
			position.put("WIDTH", NEW_WIDGET_WIDTH);
			position.put("HEIGHT", NEW_WIDGET_HEIGHT);
			positions.add(position);
			column += NEW_WIDGET_WIDTH;
		}
		return positions;
	}

	/** Stores the positions (as computeLayoutPositionForNewWidgets gives them) of the user's widgets, replacing earlier ones. */
	public static void saveWidgetPosition(List<Map<String, Integer>> positions, int dashboardId, int userId) throws Exception {
		Connection c = getConnection();
		try (PreparedStatement del = c.prepareStatement("DELETE FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID=? AND USERID=? AND WIDGETID=?");
				PreparedStatement ins = c.prepareStatement("INSERT INTO AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			// Each widget's old row is deleted before its insert, so a widget keeps one row per
			// page and user. Widgets not in the list keep their positions. Every map needs all
			// five keys: a missing one fails when unboxed and stops the loop after the rows
			// already written.
			for (Map<String, Integer> position : positions) {
				del.setInt(1, dashboardId);
				del.setInt(2, userId);
				del.setInt(3, position.get("WIDGETID"));
				del.executeUpdate();
				ins.setInt(1, dashboardId);
				ins.setInt(2, position.get("WIDGETID"));
				ins.setInt(3, position.get("ROW_POSITION"));
				ins.setInt(4, position.get("COLUMN_POSITION"));
				ins.setInt(5, position.get("WIDTH"));
				ins.setInt(6, position.get("HEIGHT"));
				ins.setInt(7, userId);
				ins.executeUpdate();
			}
		}
	}

	/** The users who have saved widget positions on the dashboard. */
	public static List<Integer> getUserIdsForWidgetsPosition(int dashboardId) throws Exception {
		List<Integer> userIds = new ArrayList<Integer>();
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT DISTINCT USERID FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID=?")) {
			ps.setInt(1, dashboardId);
			try (ResultSet rs = ps.executeQuery()) {
				// DISTINCT lists each user only once.
				while (rs.next()) {
					userIds.add(rs.getInt(1));
				}
			}
		}
		return userIds;
	}

	/**
	 * The dashboard's time period setting (its TIMEPERIOD JSON, e.g. {"period":"CR",
	 * "customStartTime":...,"customEndTime":...}) with every value as text; empty for no JSON.
	 */
	public static HashMap<String, Object> getDashboardTimePeriodConfig(String timePeriodJson) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		if (timePeriodJson == null || timePeriodJson.trim().isEmpty()) {
			return config;
		}
		// Invalid JSON throws org.json's JSONException to the caller; nothing here catches it.
		JSONObject json = new JSONObject(timePeriodJson);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every value becomes text: the number 5 becomes "5", and a nested object becomes its
			// JSON text.
			config.put(key, String.valueOf(json.get(key)));
		}
		return config;
	}

	/** The widget's extra options as the JSON kept in its UTILCOLUMN4. */
	public static String setWidgetConfigValues(HashMap<String, Object> widgetConfig) {
		return new JSONObject(widgetConfig).toString();
	}

	/**
	 * The widget's extra options read back from its UTILCOLUMN4 JSON (numbers and booleans keep
	 * their type); empty when the column is empty. widgetType names the widget in the log.
	 */
	public static HashMap<String, Object> getWidgetConfigValues(String utilColumn, String widgetType) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		if (utilColumn == null || utilColumn.trim().isEmpty()) {
			return config;
		}
		try {
			// toMap keeps numbers and booleans as they are and turns nested objects and arrays
			// into maps and lists. Invalid JSON is logged and gives an empty map.
			config.putAll(new JSONObject(utilColumn).toMap());
		} catch (Exception e) {
			AMLog.debug("DashboardUtil.getWidgetConfigValues : widget type " + widgetType + " : not a JSON config : " + e.getMessage());
		}
		return config;
	}

	/**
	 * Makes sure the default dashboards (home, business view, availability) exist in AM_MYPAGES and
	 * are listed in AM_DEFAULT_DASHBOARDS, then marks them created.
	 */
	public static void addDefaultDashboardsIfNotPresent() {
		String[] pageNames = { FormatUtil.getString("am.mypage.defaulthome.text"), FormatUtil.getString("am.mypage.businessview.widget.text"),
				FormatUtil.getString("am.webclient.dasboard.availabilitytab.title") };
		// Pages are matched by their localized PAGENAME, so if the text of a key changes, a new
		// page is created under the new name.
		for (String pageName : pageNames) {
			try {
				Connection c = getConnection();
				// -1 marks a page that was not found.
				int pageId = -1;
				try (PreparedStatement ps = c.prepareStatement("SELECT PAGEID FROM AM_MYPAGES WHERE PAGENAME=?")) {
					ps.setString(1, pageName);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							pageId = rs.getInt(1);
						}
					}
				}
				if (pageId == -1) {
					pageId = getMaxPageId() + 1;
					// The default dashboards belong to the admin user (USERID 1) and are shown to all.
					try (PreparedStatement ps = c.prepareStatement("INSERT INTO AM_MYPAGES(PAGEID,USERID,PAGENAME,USER_SELECTION_TYPE) VALUES(?,?,?,?)")) {
						ps.setInt(1, pageId);
						ps.setInt(2, 1);
						ps.setString(3, pageName);
						ps.setInt(4, 1);
						ps.executeUpdate();
					}
				}
				// INSERT ... SELECT ... WHERE NOT EXISTS adds the id only when it is absent, so
				// repeated starts do not duplicate rows.
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO AM_DEFAULT_DASHBOARDS(DASHBOARDID) SELECT ? WHERE NOT EXISTS (SELECT DASHBOARDID FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID = ?)")) {
					ps.setInt(1, pageId);
					ps.setInt(2, pageId);
					ps.executeUpdate();
				}
			} catch (Exception e) {
				AMLog.debug("DashboardUtil.addDefaultDashboardsIfNotPresent : " + pageName + " : " + e.getMessage());
				// A failure returns before the flag is set, so defaultDashboardsCreated stays
				// false and the remaining names are not tried. A later call looks the pages up
				// again by name.
				return;
			}
		}
		defaultDashboardsCreated = true;
	}

	/** The dashboards of the connected network product. */
	public static void checkAndCreateExtProdDashboards() {
		// Their widgets and layout are not in the tree, so no dashboard is created.
		AMLog.debug("DashboardUtil.checkAndCreateExtProdDashboards : no widget definition known; nothing created");
	}

	/** The shown name of the widget type (its AM_MYPAGE_WIDGET_TYPES.NAME key, localized); "" when unknown. */
	public static String getWidgetTypeName(String widgetType) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT NAME FROM AM_MYPAGE_WIDGET_TYPES WHERE TYPEID=?")) {
			// A type that is not a number fails here and gives "" through the catch.
			ps.setInt(1, Integer.parseInt(widgetType.trim()));
			try (ResultSet rs = ps.executeQuery()) {
				// NAME holds a resource key, which FormatUtil turns into the shown text.
				return rs.next() ? FormatUtil.getString(rs.getString("NAME")) : "";
			}
		} catch (Exception e) {
			AMLog.debug("DashboardUtil.getWidgetTypeName : " + widgetType + " : " + e.getMessage());
			return "";
		}
	}

	/** The text with every occurrence of find replaced by replace. */
	public static String findAndReplaceAll(String text, String find, String replace) {
		return FormatUtil.findAndReplaceAll(text, find, replace);
	}
}
