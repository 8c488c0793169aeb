package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMServicePackFixes18 {

	private void updatePartitionTableSchemaForActionAudit() {
		try {
			String createSlackTableQuery;
			String createExecProgTableQuery;
			String createRestAPITableQuery;
			String createEmailTableQuery;
			// Only PostgreSQL and SQL Server are handled; other databases return without changing
			// anything. The Slack and REST API schemas have composite primary keys; the program
			// and email schemas have none.
			if (DBQueryUtil.isPgsql()) {
				createSlackTableQuery = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, SENDAS INTEGER, SENDTO INTEGER, CHANNELNAME VARCHAR(255), TITLEMESSAGE VARCHAR(5000), DETAILMESSAGE VARCHAR(5000), STATUS BOOLEAN, STATUSMESSAGE TEXT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createExecProgTableQuery = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, HOSTNAME VARCHAR(500), PROGRAM TEXT, DIRECTORY VARCHAR(255), MESSAGE TEXT, STATUS BOOLEAN, STATUSMESSAGE TEXT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN )";
				createRestAPITableQuery = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ENDPOINTURL VARCHAR(1024), FORMMETHOD VARCHAR(10), PAYLOADTYPE VARCHAR(10), MESSAGE TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, STATUS BOOLEAN, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createEmailTableQuery = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( MAPPINGID BIGINT, ACTIONID BIGINT, ACTIONNAME VARCHAR(255), ACTIONTYPE BIGINT NOT NULL, FROMADDRESS VARCHAR(255), TOADDRESS VARCHAR(255), MESSAGE TEXT, STATUS BOOLEAN, STATUSMESSAGE VARCHAR(500), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, HASATTACHMENT BOOLEAN DEFAULT FALSE )";
			} else if (DBQueryUtil.isMssql()) {
				createSlackTableQuery = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, SENDAS INTEGER, SENDTO INTEGER, CHANNELNAME NVARCHAR(255), TITLEMESSAGE NVARCHAR(MAX), DETAILMESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE NVARCHAR(MAX), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createExecProgTableQuery = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, HOSTNAME VARCHAR(500), PROGRAM NVARCHAR(MAX), DIRECTORY VARCHAR(255), MESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE NVARCHAR(MAX), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT)";
				createRestAPITableQuery = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, ENDPOINTURL VARCHAR(1024), FORMMETHOD VARCHAR(10), PAYLOADTYPE VARCHAR(10), MESSAGE NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), STATUS BIT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createEmailTableQuery = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( MAPPINGID BIGINT, ACTIONID BIGINT, ACTIONNAME NVARCHAR(255), ACTIONTYPE BIGINT NOT NULL, FROMADDRESS VARCHAR(255), TOADDRESS VARCHAR(255), MESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE VARCHAR(500), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, HASATTACHMENT BIT DEFAULT 0)";
			} else {
				return;
			}

			String updateQuery = "UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATION_QUERY = ? WHERE TABLE_NAME = ?";

			String[][] tablesToUpdate = {
				{"AM_SLACK_ACTION_EXECUTION", createSlackTableQuery},
				{"AM_EXECPROGRAM_ACTION_EXECUTION", createExecProgTableQuery},
				{"AM_RESTAPI_ACTION_EXECUTION", createRestAPITableQuery},
				{"AM_EMAIL_ACTION_EXECUTION", createEmailTableQuery}
			};

			// Updates only rows that already exist; if a table name has no row, the update changes
			// nothing and raises no error.
			for (String[] tableInfo : tablesToUpdate) {
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(updateQuery);
					ps.setString(1, tableInfo[1]);
					ps.setString(2, tableInfo[0]);
					AMConnectionPool.executeUpdateStmt(ps);
				} finally {
					// Each statement is closed even if the update throws; the exception then stops
					// the loop, so tables after the failing one are left unchanged.
					AMConnectionPool.closePreparedStatement(ps);
				}
			}

			AMLog.debug("AMServicePackFixes18 :: updatePartitionTableSchemaForActionAudit :: Partition table schema queries updated successfully");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updatePartitionTableSchemaForActionAudit :: Exception while updating partition schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void createPartitionTableForEmailAudit() {
		PreparedStatement preStmt = null;
		try {
			String guardKey = "am.create.partition.email.audit";
			// The guard key is written last, so if any step fails the whole block reruns on the
			// next start. The metadata insert is then repeated, because nothing here checks
			// whether it already exists.
			if (!DBUtil.hasGlobalConfigValue(guardKey)) {

				String insertMetadataSQL = "INSERT INTO AM_TABLE_PARTITION_METADATA "
						+ "(TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, "
						+ "PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES "
						+ "('AM_EMAIL_AUDIT', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', "
						+ "86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertMetadataSQL);

				String createEmailAuditTableSQL;
				if (DBQueryUtil.isPgsql()) {
					createEmailAuditTableSQL = "CREATE TABLE AM_EMAIL_AUDIT (" +
							"MAPPINGID BIGINT, " +
							"FROMADDRESS VARCHAR(255) NOT NULL, " +
							"TOADDRESS VARCHAR(255) NOT NULL, " +
							"CCADDRESS VARCHAR(1000), " +
							"SUBJECT VARCHAR(500), " +
							"HASATTACHMENT BOOLEAN NOT NULL DEFAULT FALSE, " +
							"CATEGORY VARCHAR(100) NOT NULL, " +
							"STATUS BOOLEAN NOT NULL, " +
							"STATUSMESSAGE VARCHAR(2000), " +
							"EXECUTIONTIME BIGINT NOT NULL, " +
							"MODULE VARCHAR(500), " +
							"MODULENAME VARCHAR(500), " +
							"PRIMARY KEY (MAPPINGID, EXECUTIONTIME, TOADDRESS))";
				} else if (DBQueryUtil.isMssql()) {
					createEmailAuditTableSQL = "CREATE TABLE AM_EMAIL_AUDIT (" +
							"MAPPINGID BIGINT, " +
							"FROMADDRESS VARCHAR(255) NOT NULL, " +
							"TOADDRESS VARCHAR(255) NOT NULL, " +
							"CCADDRESS VARCHAR(1000), " +
							"SUBJECT NVARCHAR(500), " +
							"HASATTACHMENT BIT NOT NULL DEFAULT 0, " +
							"CATEGORY VARCHAR(100) NOT NULL, " +
							"STATUS BIT NOT NULL, " +
							"STATUSMESSAGE NVARCHAR(2000), " +
							"EXECUTIONTIME BIGINT NOT NULL, " +
							"MODULE NVARCHAR(500), " +
							"MODULENAME NVARCHAR(500), " +
							"PRIMARY KEY (MAPPINGID, EXECUTIONTIME, TOADDRESS))";
				} else {
					// On other databases the metadata row has already been inserted but the guard
					// key is not set, so each later start inserts the metadata again.
					return;
				}

				String insertSchemaSQL = "INSERT INTO AM_PARTITION_TABLE_SCHEMA "
						+ "(TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertSchemaSQL);
				preStmt.setString(1, "AM_EMAIL_AUDIT");
				preStmt.setString(2, createEmailAuditTableSQL);
				AMConnectionPool.executeUpdateStmt(preStmt);

				DBUtil.insertIntoGlobalConfig(guardKey, "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionTableForEmailAudit :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmt);
		}
	}

	private void addNewOCIFunctionChildMonitorsToServices() {
		String key = "am.oci.update.services.app.func.gw";
		String monitors = "OracleCloudApplication,OracleCloudFunction,OracleCloudNATGateway";
		// The key passed in is used by the helper as its once-only marker for this monitor list.
		DBUtil.updateARGSColumnValue("OracleCloud", "OracleServices", monitors, key);
	}

	private void addNewOCIM1ChildMonitorsToServices() {
		String key = "am.oci.update.m1.bulk.services";
		String monitors = "OracleCloudInternetGateway," +
				"OracleCloudServiceGateway," +
				"OracleCloudSiteToSiteVPN," +
				"OracleCloudDynamicRoutingGateway," +
				"OracleCloudVault," +
				"OracleCloudContainerDatabase," +
				"OracleCloudDatabaseSystem," +
				"OracleCloudMySQLDatabaseSystem," +
				"OracleCloudNoSQLDatabase," +
				"OracleCloudNetworkLoadBalancer," +
				"OracleCloudCrossConnectGroup," +
				"OracleCloudVirtualCircuit," +
				"OracleCloudFileSystem," +
				"OracleCloudMountTarget," +
				"OracleCloudPostgreSQLDatabaseSystem," +
				"OracleCloudAPIGateway," +
				"OracleCloudAPIDeployment," +
				"OracleCloudPostgreSQLNode";
		DBUtil.updateARGSColumnValue("OracleCloud", "OracleServices", monitors, key);
	}

	private void updatePKForHDSetting() {
		String migrationKey = "am.hd.settings.pk.updated";
		try {
			if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
				// On fresh installs the table is left unchanged and only the key is set. On
				// upgrades the primary key is dropped before the new one on TYPE, ID, VALUE is
				// added; if adding fails, the key is not set and the drop is attempted again on
				// the next start.
				if (!NmsUtil.isFreshStart()) {
					String hdSettingsTable = "AM_HD_SETTINGS";
					DBQueryUtil.dropPrimayKeyConstraint(hdSettingsTable);
					DBQueryUtil.addPrimaryKeyConstraint(hdSettingsTable, "TYPE,ID,VALUE");
					AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForHDSetting() :: Upgraded the PK constraint for table : "+hdSettingsTable);
				}
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		} catch(Exception e){
			AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForHDSetting() :: Exception occurred while updating the PK constraint withe message "+e.getMessage());
		}
	}

	private void insertDebugInfoEncodeHtmlResponseKey() {
		String key = "am.debug.info.encode.html.response";
		try {
			if (!DBUtil.hasServerConfigValue(key)) {
				// Defaults to true on fresh installs and false on upgrades; an existing value is
				// never overwritten.
				String defaultValue = NmsUtil.isFreshStart() ? "true" : "false";
				DBUtil.insertIntoServerConfig(key, defaultValue, 2, true, false, "ALL");
				AMLog.info("AMServicePackFixes18 :: insertDebugInfoEncodeHtmlResponseKey :: Key inserted with value=" + defaultValue);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: insertDebugInfoEncodeHtmlResponseKey :: Exception: " + e.getMessage());
		}
	}

	private void insertMapsTabDefaultVisibility() {
		String key = "am.maps.tab.default.visible";
		try {
			if (!DBUtil.hasGlobalConfigValue(key)) {
				// The tab is visible by default except on plugin installs. The value is written
				// only when the key is absent.
				boolean visible = !PluginUtil.isPlugin();
				DBUtil.insertIntoGlobalConfig(key, String.valueOf(visible));
				AMLog.info("AMServicePackFixes18 :: insertMapsTabDefaultVisibility :: Key inserted with value=" + visible);
			}
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: insertMapsTabDefaultVisibility :: Failed to seed " + key + ": " + e.getMessage());
		}
	}

	private void appendMapsTabForUpgradedUsers() {
		String migrationKey = "am.maps.tab.upgraded.users.appended";
		try {
			// Skipped on plugin installs and once the migration key is set. The key is written
			// only after the insert succeeds, so a failed run is retried on the next start.
			if (DBUtil.hasGlobalConfigValue(migrationKey) || PluginUtil.isPlugin()) return;
			String mapsTabId = "25";
			// Gives every user with view type 1 tab rows the tab with id 25, placed after that
			// user's highest tab order, e.g. orders 1..7 produce order 8. Users who already have
			// tab 25 are skipped, so a rerun adds no duplicates.
			String insertSQL = "INSERT INTO AM_TABUSERMAPPING (TABID, USERID, TABORDER, TABTYPE, VIEWTYPE) "
					+ "SELECT " + mapsTabId + ", t.USERID, MAX(t.TABORDER) + 1, 1, 1 "
					+ "FROM AM_TABUSERMAPPING t WHERE t.VIEWTYPE = 1 "
					+ "AND t.USERID NOT IN (SELECT USERID FROM AM_TABUSERMAPPING WHERE TABID = " + mapsTabId + " AND VIEWTYPE = 1) "
					+ "GROUP BY t.USERID";
			int updated = AMConnectionPool.executeUpdateStmt(insertSQL);
			AMLog.info("AMServicePackFixes18 :: appendMapsTabForUpgradedUsers :: Appended Maps tab for " + updated + " user(s)");
			DBUtil.insertIntoGlobalConfig(migrationKey, "true");
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: appendMapsTabForUpgradedUsers :: Failed to append: " + e.getMessage());
		}
	}

	private void insertADDMMapWidgetToDefaultDashboard() {
		String guardKey = "am.addmmap.dashboard.widget.inserted";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Plugin installs never get this widget. The guard key makes this a one-time step once
			// it fully succeeds.
			if (PluginUtil.isPlugin() || DBUtil.hasGlobalConfigValue(guardKey)) return;

			String defaultDashboardName = FormatUtil.getString("am.mypage.defaulthome.text");
			int pageId = -1;
			int ownerUserId = -1;
			ps = AMConnectionPool.getPreparedStatement("select PAGEID, USERID from AM_MYPAGES where PAGENAME=?");
			ps.setString(1, defaultDashboardName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				pageId = rs.getInt("PAGEID");
				ownerUserId = rs.getInt("USERID");
			}
			// Closed and nulled here so the finally block does not close them again, and so the
			// variables can be reused for the update below.
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;
			// When no dashboard with the localized default name exists, the method returns without
			// setting the guard key, so it is attempted again on a later run.
			if (pageId == -1) {
				AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: Default Dashboard not found; will retry.");
				return;
			}

			// Creates the widget of type 303 on the default dashboard for the dashboard owner; the
			// rows below then override its display name, content and height.
			String widgetIdsCsv = DashboardUtil.createandMapWidgets(new String[]{"303"}, pageId, String.valueOf(ownerUserId));
			if (widgetIdsCsv == null || widgetIdsCsv.trim().isEmpty()) {
				AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: widget creation returned no id.");
				return;
			}
			// Only the first id in the comma-separated result is used; a value that is not a
			// number throws and lands in the catch, leaving the guard key unset.
			int widgetId = Integer.parseInt(widgetIdsCsv.split(",")[0].trim());

			String displayName = FormatUtil.getString("am.mypage.widget.addmmap.text");
			String htmlContent = "<iframe src=\"/apm/graph/org-map\" "
					+ "style=\"width:100%; height:100%; min-height:1000px; border:none; display:block;\" "
					+ "frameborder=\"0\" scrolling=\"auto\"></iframe>";
			ps = AMConnectionPool.getPreparedStatement("update AM_MYPAGE_WIDGETS set DISPLAYNAME=?, DESCRIPTION=?, HEIGHT=? where WIDGETID=?");
			DBQueryUtil.setNString(ps, 1, displayName);
			ps.setString(2, htmlContent);
			ps.setInt(3, 1100);
			ps.setInt(4, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.closePreparedStatement(ps); ps = null;

			positionADDMMapWidgetAtBottom(pageId, widgetId);

			// The widget id is stored before the guard key; if storing the guard key fails, a
			// rerun would create a second widget.
			DBUtil.insertIntoGlobalConfig("am.addmmap.widget.id", String.valueOf(widgetId));
			DBUtil.insertIntoGlobalConfig(guardKey, "true");
			AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: seeded ADDM Map widget id=" + widgetId + " on pageid=" + pageId);
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: Failed to seed the ADDM Map widget: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void positionADDMMapWidgetAtBottom(int pageId, int widgetId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Map<Integer, Integer> bottomRowByUser = new HashMap<>();

			// Per-user bottom edge of every other widget on the page (row + height), so the new
			// widget can be stacked below them; the new widget itself is excluded so it never
			// counts toward its own placement.
			ps = AMConnectionPool.getPreparedStatement("select USERID, max(ROW_POSITION + HEIGHT) as BOTTOMROW from AM_MYPAGE_WIDGETS_POSITION where PAGEID=? and WIDGETID<>? group by USERID");
			ps.setInt(1, pageId);
			ps.setInt(2, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				bottomRowByUser.put(rs.getInt("USERID"), rs.getInt("BOTTOMROW"));
			}
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;

			List<Integer> userIds = new ArrayList<>();
			// Only users who already have a layout row for this widget are moved; this method
			// inserts no layout rows.
			ps = AMConnectionPool.getPreparedStatement("select USERID from AM_MYPAGE_WIDGETS_POSITION where PAGEID=? and WIDGETID=?");
			ps.setInt(1, pageId);
			ps.setInt(2, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				userIds.add(rs.getInt("USERID"));
			}
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;

			// No layout rows means nothing to reposition; the caller still records the widget as
			// seeded.
			if (userIds.isEmpty()) {
				AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: No layout rows for widget id=" + widgetId);
				return;
			}

			ps = AMConnectionPool.getPreparedStatement("update AM_MYPAGE_WIDGETS_POSITION set ROW_POSITION=?, COLUMN_POSITION=?, WIDTH=?, HEIGHT=? where PAGEID=? and USERID=? and WIDGETID=?");
			for (Integer userId : userIds) {
				Integer bottomRow = bottomRowByUser.get(userId);
				// A user who has no other widgets on the page gets row 0. Width 12 and height 47
				// are applied to every user's copy of this widget.
				ps.setInt(1, bottomRow == null ? 0 : bottomRow);
				ps.setInt(2, 0);
				ps.setInt(3, 12);
				ps.setInt(4, 47);
				ps.setInt(5, pageId);
				ps.setInt(6, userId);
				ps.setInt(7, widgetId);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
			AMConnectionPool.closePreparedStatement(ps); ps = null;
			AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: Placed widget id=" + widgetId + " at the bottom for " + userIds.size() + " user(s)");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: Exception: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Adds the NOCVIEW_SCROLLENABLED column to AM_MYPAGE_NOCVIEW on upgraded installations.
	 */
	private void addScrollEnabledColumnToNocView() {
		try {
			String migrationKey = "am.nocview.scrollenabled.column.added";

			if (NmsUtil.isFreshStart()) {
				// Fresh installations only mark the migration as done; the table is not altered here.
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			} else if (!DBUtil.getGlobalConfigValueasBoolean(migrationKey)) {
				// The column is added as NOT NULL DEFAULT 1, so existing rows receive 1. The key
				// is set only after the add succeeds, so a failure is retried on the next start.
				DBUtil.addColumn("AM_MYPAGE_NOCVIEW", "NOCVIEW_SCROLLENABLED", "INTEGER", null, "NOT NULL DEFAULT 1");
				AMLog.info("AMServicePackFixes18 :: addScrollEnabledColumnToNocView() | Column NOCVIEW_SCROLLENABLED added successfully to AM_MYPAGE_NOCVIEW");

				// Mark migration as completed
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addScrollEnabledColumnToNocView() | Exception while adding column NOCVIEW_SCROLLENABLED to AM_MYPAGE_NOCVIEW | Exception - " + e.getMessage());
		}
	}

}
