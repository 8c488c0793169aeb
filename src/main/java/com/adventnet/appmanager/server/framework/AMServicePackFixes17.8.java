package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AMServicePackFixes17
{
	/**
	 * Add request headers column in oauth plugin tables.
	 */
	private void addOAuthRequestHeadersColumn() {
		try {
			// A fresh install already has these columns, so only the flag is recorded. Upgrades
			// add them once, guarded by the same flag.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
			} 
			else if(!DBUtil.hasGlobalConfigValue("am.oauth.requestheaders.column.added")) {
				if(DBQueryUtil.isMssql()) {
					DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000", null,false);
				}
				else {
					DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000", null,false);
				}
				// The flag is written only after all three columns are added. If any addColumn
				// throws, the flag stays unset and the whole step runs again on the next start.
				DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addOAuthRequestHeadersColumn() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Builds AM_MYPAGE_WIDGETS_POSITION rows from the old column layout. Each page/user pair gets
	 * its widgets placed on a 12-unit grid, stacked in fixed-height rows.
	 */
	private void migrateWidgetPositionInDashboard() {
        PreparedStatement ps      = null;
        ResultSet rs = null;
        try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
			}
			// On a fresh start the flag set just above makes this return at once, so nothing is
			// migrated.
			if(DBUtil.hasGlobalConfigValue("am.mypage.widget.position.migration")) {
				return;
			}
			
			String columnsquery = "select PAGEID, NOOFCOLUMNS, COLWIDTH_ONE, COLWIDTH_TWO, COLWIDTH_THREE, COLWIDTH_FOUR from AM_MYPAGES";
			ps = AMConnectionPool.getPreparedStatement(columnsquery);
			rs = AMConnectionPool.executeQuery(ps);
			
			// Widths are computed once per page and reused for every user of that page.
			Map<Integer, int[]> pageColumnPercentage = new HashMap<>();
			Map<Integer, Integer> pageNoOfColumns = new HashMap<>();

			while (rs.next()) {
				int pageId = rs.getInt("PAGEID");
				int noofcolumns = rs.getInt("NOOFCOLUMNS");
				List<Integer> percentages = java.util.Arrays.asList(
					rs.getInt("COLWIDTH_ONE"), 
					rs.getInt("COLWIDTH_TWO"),
					rs.getInt("COLWIDTH_THREE"),
					rs.getInt("COLWIDTH_FOUR")
				);
			
				 int[] widthOfEachColumns = calculateColumnWidthsFromPercentages(percentages, noofcolumns);
				 
				 pageColumnPercentage.put(pageId, widthOfEachColumns);
				 pageNoOfColumns.put(pageId, noofcolumns);
			 }

			 AMConnectionPool.closeResultSet(rs);
			 AMConnectionPool.closePreparedStatement(ps);
			 ps = null;

			 int widgetDefaultHeight = 14;

			 Map<String, List<Integer>> widgetIdListMap = new HashMap<>();
			 Map<String, List<Integer>> widgetOrderListMap = new HashMap<>();

			 String query = "SELECT PAGEID, WIDGETID, ORDERID, USERID FROM AM_MYPAGE_LAYOUT ORDER BY PAGEID, USERID, ORDERID";
			 ps = AMConnectionPool.getPreparedStatement(query);
			 rs = AMConnectionPool.executeQuery(ps);

			 while (rs.next()) {
				int pageId = rs.getInt("PAGEID");
				int widgetId = rs.getInt("WIDGETID");
				int userId = rs.getInt("USERID");
				int orderId = rs.getInt("ORDERID");

				// The key is "page_user". The layout query orders rows by PAGEID, USERID, ORDERID,
				// so each list under a key is in ascending ORDERID order.
				String key = pageId + "_" + userId;

				widgetIdListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(widgetId);
				// This list is filled in step with the widget list under the same key. Index n in
				// one list matches index n in the other, which the placement loop relies on.
				widgetOrderListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(orderId);
			}

			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;

			for (Map.Entry<String, List<Integer>> entry : widgetIdListMap.entrySet()) {
				int[] widgetStartPosInARow = {0, 0, 0, 0};
				int[] rowHeightOfEachColumns = {0, 0, 0, 0};
                List<Integer> orderidList = widgetOrderListMap.get(entry.getKey());
                int orderidIndex = 0;

				String[] key = entry.getKey().split("_");

				int pageid = Integer.parseInt(key[0]);
				int userid = Integer.parseInt(key[1]);
				// Every page in AM_MYPAGE_LAYOUT must have a row in AM_MYPAGES. Otherwise this
				// unboxes null and the migration stops before the flag is set.
				int noofcolumns = pageNoOfColumns.get(pageid);
				int[] widthOfEachColumns = pageColumnPercentage.get(pageid);

				// Column start offsets are running sums of the widths. For example, widths 4,4,4,0
				// give starts 0,4,8,12.
				for (int i = 1; i < widgetStartPosInARow.length; i++) {
					widgetStartPosInARow[i] = widgetStartPosInARow[i - 1] + widthOfEachColumns[i - 1];
				}

				String insertWidgetPosQuery = "insert into AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) values (?, ?, ?, ?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(insertWidgetPosQuery);	
				try {
					List<Integer> widgetList = entry.getValue();
					// widgets are stored according to its orderID
					for (Integer widgetid : widgetList) {
						// The column is ORDERID modulo the column count, so widgets fill columns
						// round-robin. With 3 columns, ORDERIDs 0..5 go to columns 0,1,2,0,1,2 at
						// rows 0,0,0,14,14,14. A column count of 0 throws here, and the flag is
						// then left unset.
						int index = orderidList.get(orderidIndex) % noofcolumns;	

						int widgetWidth = widthOfEachColumns[index];
						int rowPosition = rowHeightOfEachColumns[index];

						// Each column keeps its own running height, so the next widget in that
						// column sits directly below this one.
						rowHeightOfEachColumns[index] += widgetDefaultHeight;

						ps.setInt(1, pageid);
						ps.setInt(2, widgetid);
						ps.setInt(3, rowPosition);
						ps.setInt(4, widgetStartPosInARow[index]);
						ps.setInt(5, widgetWidth);
						ps.setInt(6, widgetDefaultHeight);
						ps.setInt(7, userid);

						ps.addBatch();
						
						orderidIndex ++;
					}
					ps.executeBatch();
					ps.clearBatch();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
					ps = null;
				}
			}
			// The flag is set only after every page/user batch has been executed.
			DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientWidgetErr("AMServicePackFixes17::migrateWidgetPositionInDashboard :: Error :: "+e.getMessage());
			// A failure is also reported through the error tracker under the "Dashboard" category.
			meTrackWidgetPositionMigration("Widget Position Migration Failed", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
    }

	/**
	 * Converts column width percentages into widths on a 12-column grid using the floor-and-distribute method.
	 * <p>
	 * Each width is floored first, and the units still missing to reach 12 are then handed out
	 * one at a time to columns whose floored width is below their exact width.
	 * </p>
	 *
	 * @param percentages The list of percentage values (e.g., 25 for 25%).
	 * @param noofcolumns The number of columns to consider from the list.
	 * @return An int[] with the calculated column widths.
	 */
	public static int[] calculateColumnWidthsFromPercentages(List<Integer> percentages, int noofcolumns) {
		// Only the first noofcolumns entries are computed. Later entries stay 0 in both arrays, so
		// they are never eligible for the remainder.
		int totalColumns = 12; // Base
		int percentageArrLength = percentages.size();
		int[] widths = new int[percentageArrLength];
		
		// Step 1: Calculate the exact, non-rounded width for each column and floor it.
		double[] exactWidths = new double[percentageArrLength];
		
		for (int i = 0; i < noofcolumns; i++) {
            exactWidths[i] = (percentages.get(i) / 100.0) * totalColumns;
            widths[i] = (int) Math.floor(exactWidths[i]);
        }
		
		// Step 2: Calculate how much width is missing to reach 12 using the floored values.
		int remainder = totalColumns - java.util.Arrays.stream(widths).sum();
		
		// Step 3: Distribute the remainder, in column order, to the columns that were truncated.
		while (remainder > 0) {
			// Worked example with 33,33,34 and 3 columns: exact widths are 3.96, 3.96 and 4.08,
			// floored to 3,3,4 with a sum of 10. The remainder is 2, which goes to column 0 and
			// then column 1, giving 4,4,4,0.
			boolean adjusted = false; // Flag to check if we made any change in the pass

			// Scan through the columns to find eligible ones
			for (int i = 0; i < widths.length; i++) {

				// First, check if we still have items to distribute.
				// Then, check if this is an eligible column (its floored width is less than its target).
				if (remainder > 0 && widths[i] < Math.ceil(exactWidths[i])) {
					widths[i]++;        // Increment the width
					remainder--;        // Decrement what we have left
					adjusted = true;    // Mark that we made a change
				}
			}

			// If a full pass completes without any adjustments,
			// no more eligible columns can be found. Exit to prevent an infinite loop.
			if (!adjusted) {
				// When the percentages sum to less than 100, the truncated columns cannot absorb
				// the whole remainder. The loop stops here, and the widths then total less than
				// 12.
				break;
			}
		}
		
		return widths;
	}

	
	/**
	 * Alters the Admin_VMenu and Admin_HMenu tables to add a new UserRole,OnlySuperAdmin column. Drop TYPE, D_ADMIN, IS_MULTIPAGE,ACT_METHOD,MENU_TYPE & SERVICE  columns from  Admin_VMenu and Admin_HMenu table.
	 * Drop Admin_HMenuLinks table.
	 */
	public static void alterAdminMenusTable(){
		try{
			if (NmsUtil.isFreshStart()) {
				// Fresh installs already have the new menu columns, so only the flag is stored.
				DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.admin.menus.user.role.column.added")){
					DBUtil.addColumn("Admin_VMenu", "UserRole", "VARCHAR", "255", "", true);
					DBUtil.addColumn("Admin_HMenu", "UserRole", "VARCHAR", "255", "", true);
					String booleanColumnType = DBQueryUtil.isMssql() ? "BIT":"BOOL";
					String defaultValue = DBQueryUtil.isMssql() ? "0" : "FALSE";
					DBUtil.addColumn("Admin_VMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT "+defaultValue,true);
					DBUtil.addColumn("Admin_HMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT "+defaultValue,true);
					// The columns are dropped only if TYPE still exists, which keeps a rerun from
					// dropping columns that are already gone.
					if(DBUtil.isColumnExists("Admin_VMenu","TYPE")){
						DBUtil.dropColumns("Admin_VMenu", new String[]{"TYPE","D_ADMIN"});
					}
					if(DBUtil.isColumnExists("Admin_HMenu","TYPE")){
						DBUtil.dropColumns("Admin_HMenu", new String[]{"IS_MULTIPAGE","ACT_METHOD","TYPE","MENU_TYPE","D_ADMIN","SERVICE"});
                    }
                    // Admin_HMenuLinks is dropped only after the column changes, and before the
                    // flag is written. If an earlier step throws, the table remains and the step
                    // is retried on the next start.
                    AMConnectionPool.executeUpdateStmt("DROP TABLE Admin_HMenuLinks");
					DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: alterAdminMenusTable : Exception occured while creating a new columns in Admin_VMenu and Admin_HMenu table. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	public static void meTrackWidgetPositionMigration(String message, Exception e){
    try{
        String traceMessage = DashboardUtil.generateErrorTraceMessage(message, e, 10, "Dashboard");
        // An empty trace message means nothing is sent to the tracker.
        if(traceMessage.length() <= 0){
            return;
        }
        TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage, "Dashboard");
    }
    catch(Exception ex){
		ex.printStackTrace();
        // If building or sending the trace fails, a shorter message built from the original
        // exception is sent instead.
        TrackerErrorUtil.insertorUpdateErrorLogDetails("Widget Position METracking Failed for :: " + message + " :: " + e.getMessage(), "Dashboard");
    }
	}

	private void migrateSMSMOdemTable() {
		ResultSet rs= null;
		try {
			// The MOBILENO column is widened to 1000 characters once, using the ALTER syntax for
			// PostgreSQL or for SQL Server.
			if (!DBUtil.getGlobalConfigValueasBoolean("am.smsmodem.table.altered")) {
				String actionTableAlterQuery = "";
				if (DBQueryUtil.isPgsql()) {
					actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO TYPE varchar(1000)";
				} else if (DBQueryUtil.isMssql()) {
					actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO varchar(1000)";
				}

				AMConnectionPool.executeUpdateStmt(actionTableAlterQuery);

				DBUtil.insertIntoGlobalConfig("am.smsmodem.table.altered", "true");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

	}

	/**
	  Adds columns to RUM related tables.
	*/
	private void addColumnInRUMTables() {
		try {
			if (NmsUtil.isFreshStart()) {
				// On a fresh start both flags are pre-set, so the two column additions below are
				// skipped.
				DBUtil.checkAndInsertGlobalConfigValue("am.rum.region.column.added", "true");
				DBUtil.checkAndInsertGlobalConfigValue("am.rum.sslport.column.added", "true");
			}
	
			// Each column group has its own flag, so one group can succeed and the other can be
			// retried independently.
			if (!DBUtil.hasGlobalConfigValue("am.rum.region.column.added")) {
				DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGION", "VARCHAR", "255", null, true);
				DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGIONCODE", "VARCHAR", "255", null, true);
				AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.region.column.added", "true");
            }

			if (!DBUtil.hasGlobalConfigValue("am.rum.sslport.column.added")) {
				DBUtil.addColumn("AM_RUMAGENTDATA", "SSLPORT", "INTEGER", null, "NOT NULL DEFAULT 7443", true);
				AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUMAGENTDATA");
				DBUtil.insertIntoGlobalConfig("am.rum.sslport.column.added", "true");
			}

		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
    }

  /**
   * Migrates polling status for Oracle blocked sessions metrics based on existing lock and wait configurations.
   *
   * Rules:
   * If LOCKANDWAITS or OraclePDBLockAndWaits is polling disabled, BLOCKEDSESSIONS is disabled as well.
   * If LOCKANDWAITS or OraclePDBLockAndWaits is custom polled, BLOCKEDSESSIONS gets the same poll frequency.
   * Remaining BLOCKEDSESSIONS entries are updated with polling status 0.
   */
	public void updateOracleMonitorBlockedSessionsInPerfPolling() {
		final String key = "am.oracle.blockedsessions.update";

		ResultSet rs = null;

		Vector<String> customPollingOrclResIds = new Vector<String>();
		Vector<String> customPollingPDBResIds = new Vector<String>();
		Vector<String> pollingDisabledOrclResIds = new Vector<String>();
		Vector<String> pollingDisabledPDBResIds = new Vector<String>();
		Vector<String> blockedSessionsOrclResIds = new Vector<String>();
		Vector<String> blockedSessionsPDBResIds = new Vector<String>();

		Map<Integer, Integer> customPollingOrclResIdsVsFreq = new HashMap<Integer, Integer>();
		Map<Integer, Integer> customPollingPDBResIdsVsFreq = new HashMap<Integer, Integer>();
		
		String query = "SELECT md.RESOURCEID,md.COMPONENTNAME,md.STATUS,md.POLL_FREQUENCY,mo.TYPE FROM AM_MONITOR_DISABLECOLLECTION md JOIN AM_MANAGEDOBJECT mo ON md.RESOURCEID = mo.RESOURCEID " +
		"WHERE  md.COMPONENTNAME IN ('LOCKANDWAITS', 'OraclePDBLockAndWaits','BLOCKEDSESSIONS') AND MO.TYPE IN('ORACLE-DB-server','OraclePDB','ORACLE-DB-server-TEMPLATE','OraclePDB-TEMPLATE')";
		try{

			// This runs only on servers other than the admin server, and only once per flag.
			if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)){
				rs = AMConnectionPool.executeQueryStmt(query);
				
				while(rs.next()) {
					int resourceID = rs.getInt("RESOURCEID");
					String componentName = rs.getString("COMPONENTNAME");
					// A STATUS of true is treated as custom polling with its own frequency. A
					// STATUS of false is treated as polling disabled.
					boolean status = rs.getBoolean("STATUS");
					int pollFrequency = rs.getInt("POLL_FREQUENCY");
					String type = rs.getString("TYPE");

					switch(type){
						case "ORACLE-DB-server":
						case "ORACLE-DB-server-TEMPLATE":
							if(componentName.equalsIgnoreCase("BLOCKEDSESSIONS")){
								blockedSessionsOrclResIds.add(String.valueOf(resourceID));
							} else if(status){
								customPollingOrclResIds.add(String.valueOf(resourceID));
								customPollingOrclResIdsVsFreq.put(resourceID, pollFrequency);
							} else{
								pollingDisabledOrclResIds.add(String.valueOf(resourceID));
							}
						break;
						case "OraclePDB":
						case "OraclePDB-TEMPLATE":
							if(componentName.equalsIgnoreCase("BLOCKEDSESSIONS")){
								blockedSessionsPDBResIds.add(String.valueOf(resourceID));
							} else if(status){
								customPollingPDBResIds.add(String.valueOf(resourceID));
								customPollingPDBResIdsVsFreq.put(resourceID, pollFrequency);
							} else{
								pollingDisabledPDBResIds.add(String.valueOf(resourceID));
							}
						break;
					}

				}

				// BLOCKEDSESSIONS rows whose resource also has a customised lock component are
				// removed here. Those resources receive the lock component's setting instead of
				// status 0.
				blockedSessionsOrclResIds.removeAll(customPollingOrclResIds);
				blockedSessionsOrclResIds.removeAll(pollingDisabledOrclResIds);

				blockedSessionsPDBResIds.removeAll(customPollingPDBResIds);
				blockedSessionsPDBResIds.removeAll(pollingDisabledPDBResIds);

				// A status of -1 disables BLOCKEDSESSIONS for resources whose lock component is
				// disabled.
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(pollingDisabledOrclResIds), -1, "ORACLE-DB-server");
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(pollingDisabledPDBResIds), -1, "OraclePDB");
				
				// Remaining BLOCKEDSESSIONS rows with no customised lock component are reset to
				// status 0.
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(blockedSessionsOrclResIds), 0, "ORACLE-DB-server");
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(blockedSessionsPDBResIds), 0, "OraclePDB");

				processPollingFrequencies(customPollingOrclResIdsVsFreq, "ORACLE-DB-server");
				processPollingFrequencies(customPollingPDBResIdsVsFreq, "ORACLEPDB");
				
				// The flag is stored only after all bulk updates finish. An exception leaves it
				// unset, so the migration repeats on the next start.
				DBUtil.checkAndInsertGlobalConfigValue(key, "true");
			}

		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * Resources are grouped by frequency so that each distinct frequency needs only one bulk
	 * update. For example, {10:5, 11:5, 12:15} leads to two calls: 5 with [10,11] and 15 with
	 * [12].
	 */
	private void processPollingFrequencies(Map<Integer, Integer> pollingMap, String serverType) {
        Map<Integer, List<String>> frequencyGroups = new HashMap<>();

        // Group resource IDs by polling frequency
        for (Map.Entry<Integer, Integer> entry : pollingMap.entrySet()) {
            Integer resourceID = entry.getKey();
            Integer frequency = entry.getValue();

            frequencyGroups
                .computeIfAbsent(frequency, k -> new ArrayList<>())
                .add(String.valueOf(resourceID));
        }

        // Update polling status for each frequency group
        for (Map.Entry<Integer, List<String>> entry : frequencyGroups.entrySet()) {
            Integer frequency = entry.getKey();
            List<String> resourceIDs = entry.getValue();

            DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(resourceIDs), frequency, serverType);
        }
    }
	
	
	/**
	 * Add columns in AM_TABLE_CONSECUTIVE_POLLSDATA
	 */

	private void addColumnInConsecutiveTable() {
		try {
			// No fresh-start shortcut is used here, so the column is also added on new installs
			// the first time this runs.
			if(!DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
				// Existing rows get DELETE_STATUS 1 through the NOT NULL default.
				DBUtil.addColumn("AM_TABLE_CONSECUTIVE_POLLSDATA", "DELETE_STATUS", "INTEGER", "", "NOT NULL DEFAULT 1");
				AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Columns added successfully to AM_TABLE_CONSECUTIVE_POLLSDATA");
                DBUtil.insertIntoGlobalConfig("am.conf.table.consecutive.delete.column.added", "true");
            }
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
		
	}

}
