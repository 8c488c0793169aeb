/*
 * Brings a prepopulated database up to date for this installation by resetting stored timestamps,
 * report schedule times and, for non-English locales, widget and dashboard names. Each step first
 * reads its own module's cold start status through PrepopulationUtil, runs its updates on the
 * connection stored in sqlDetails under "connection", and then marks that module true so a later
 * refresh skips it. Steps run in a fixed order only while the "DB_INITIALIZED" status is not yet
 * true, and the overall refresh status is recorded at the end.
 */
package com.calvodex.appmanager.server.startup.dbprepopulation;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class RefreshPrepopulatedDB {
	
	/**
	 * Both fields are assigned by refresh, and every private step reads them, so the steps only
	 * work when reached through refresh.
	 */
	PrepopulationUtil prepopUtil = null;
	Map sqlDetails = null;
	
	public void refresh(Map sqlDetails) {
			
			this.sqlDetails = sqlDetails;
			
				//Create Prepopulation util object
				prepopUtil = new PrepopulationUtil(sqlDetails);
				
				// The whole refresh is skipped unless the database is prepopulated and
				// "DB_INITIALIZED" is still false, so a database that is already initialized is
				// left alone.
				if(prepopUtil.isPrepopulatedPgsql() && !prepopUtil.getColdStartStatus("DB_INITIALIZED")){
				
					updateGlobalConfigTimeStamps();
					updateAMManagedObjectTimeStamp();
					updateApmAgentConfigInfoTable();
					updateWidgetData();
					updateAuditTablesCreatedTime();
					updateReportsTable();
					
					// Runs after all six steps, whether or not any of them threw inside its own
					// try block.
					prepopUtil.updatePrepopulationRefreshStatus();
				
				}
							
	}
	
	/*
	 * Update GlobalConfig time stamps when before refresh prepopulated db
	 * */
	
	private void updateGlobalConfigTimeStamps() {

		// Same gate as every step: a null status means the module has no status row, and true
		// means it is done, so both skip the update.
		if (prepopUtil.getColdStartStatus("GLOBAL_CONFIG") != null && !prepopUtil.getColdStartStatus("GLOBAL_CONFIG")) {

			/* Update DBINITIALISED value */
			PreparedStatement prepStmt = null;
			try {
				// timeofday() is the PostgreSQL function that returns the current wall-clock time
				// as text, so DBINITIALISED holds a time string.
				prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_GLOBALCONFIG SET VALUE = timeofday() WHERE NAME = ?");
				prepStmt.setString(1, "DBINITIALISED");
				prepStmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (prepStmt != null) prepStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			/* Update MANAGERCREATEDATE */
			try {
				// MANAGERCREATEDATE holds whole seconds since the epoch, rounded, unlike the
				// millisecond values written by the other steps.
				prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_GLOBALCONFIG SET VALUE = round(extract(epoch from now())) WHERE NAME = ?");
				prepStmt.setString(1, "MANAGERCREATEDATE");
				prepStmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (prepStmt != null) prepStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			// The status is set after both updates even if one of them threw, because exceptions
			// are only printed, so the step is not tried again.
			prepopUtil.updateColdStartStatus("GLOBAL_CONFIG", true);
		}
	}
	
	/* 
	 * Update AM_ManagedObject Table creationtime column
	 * */
	
	private void updateAMManagedObjectTimeStamp() {

		if (prepopUtil.getColdStartStatus("AM_ManagedObject") != null && !prepopUtil.getColdStartStatus("AM_ManagedObject")) {

			PreparedStatement prepStmt = null;
			
			try {
				// The time is in milliseconds, and only rows that already have a creation time are
				// changed.
				prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_ManagedObject SET CREATIONTIME = ? WHERE CREATIONTIME IS NOT NULL");
				prepStmt.setLong(1, System.currentTimeMillis());
				prepStmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (prepStmt != null) prepStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			prepopUtil.updateColdStartStatus("AM_ManagedObject", true);
		}
	}
	
	/*
	 *  update Apm_AgentConfigInfo table last modified time
	 *  */
	
	private void updateApmAgentConfigInfoTable() {

		if (prepopUtil.getColdStartStatus("apm_agentconfiginfo") != null && !prepopUtil.getColdStartStatus("apm_agentconfiginfo")) {

			PreparedStatement prepStmt = null;
			
			try {
				// With no WHERE clause, every row gets the same current time.
				prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE apm_agentconfiginfo SET LAST_MODIFIED_TIME = ?");
				prepStmt.setLong(1, System.currentTimeMillis());
				prepStmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (prepStmt != null) prepStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			prepopUtil.updateColdStartStatus("apm_agentconfiginfo", true);
		}
	}
	
	/* 
	 * Update widget data to use local language
	 * */
	
	private void updateWidgetData() {
		
		if(prepopUtil.getColdStartStatus("widget") != null && !prepopUtil.getColdStartStatus("widget")){
		// A missing "locale" property is null and also counts as not "en_US", so the localized
		// names are written.
		String locale = System.getProperty("locale");
		if (!"en_US".equals(locale)) {
			updateAm_Mypage_Widgets();
			updateAm_Mypages();
		}
		// Marked done for "en_US" too, so a later change of locale does not trigger this step
		// again.
		prepopUtil.updateColdStartStatus("widget",true);
		}
	}

	/* 
	 * Update widget display name as local language
	 * */
	
	private void updateAm_Mypage_Widgets() {

		Statement stmt = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;

		try {
			stmt = ((Connection) sqlDetails.get("connection")).createStatement();
			rs = stmt.executeQuery("SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS");
			prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_MYPAGE_WIDGETS SET DISPLAYNAME = ? WHERE WIDGETTYPE = ?");
			// Queues one update per widget row and sends them together with executeBatch after the
			// loop.
			while (rs.next()) {
				int widgetId = rs.getInt("WIDGETTYPE");
				String widgetName = null;
				// Widget type 51 takes its name from the resource key for the top 10 alarms text
				// instead of the widget type name lookup.
				if (widgetId == 51) {
					widgetName = FormatUtil.getString("am.homepage.top10.alarms.text");
				} else {
					// Each single quote in the type name is replaced with a backslash and a quote
					// before it is stored.
					widgetName = DashboardUtil.findAndReplaceAll(DashboardUtil.getWidgetTypeName(String.valueOf(widgetId)), "'", "\\'");
				}
				DBQueryUtil.setNString(prepStmt, 1, widgetName);
				prepStmt.setInt(2, widgetId);
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the connection or query throws first, rs or stmt stays null and its close
				// is skipped.
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (prepStmt != null) prepStmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/* 
	 * Update dashboard name as local language
	 * */
	
	private void updateAm_Mypages() {

		Statement stmt = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;

		try {
			stmt = ((Connection) sqlDetails.get("connection")).createStatement();
			rs = stmt.executeQuery("SELECT PAGENAME FROM AM_MYPAGES");
			// Rows are matched by their current name, so every dashboard sharing that name gets
			// the same new name.
			prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_MYPAGES SET PAGENAME = ? WHERE PAGENAME = ?");
			while (rs.next()) {
				String dashboardName = rs.getString("PAGENAME");
				// Names outside the three known English dashboards are written back unchanged.
				DBQueryUtil.setNString(prepStmt, 1, getLocalDashboardName(dashboardName));
				prepStmt.setString(2, dashboardName);
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (prepStmt != null) prepStmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String getLocalDashboardName(String englishName) {

		String dashboardName = englishName;

		// Any other name falls through the switch and is returned as given.
		switch (englishName) {
		case "Default Dashboard":
			dashboardName = FormatUtil.getString("am.mypage.defaulthome.text");
			break;
		case "Business View":
			dashboardName = FormatUtil.getString("am.webclient.flashview.displayname");
			break;
		case "Availability":
			dashboardName = FormatUtil.getString("am.webclient.dasboard.availabilitytab.title");
			break;
		}

		return dashboardName;
	}
	
	/*
	 *  Update creationtime of Audit tables
	 * */
	
	private void updateAuditTablesCreatedTime() {
		
		if(prepopUtil.getColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO") != null && !prepopUtil.getColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO")){
			
			PreparedStatement prepStmt = null;
			try {
				// No WHERE clause: every audit table row gets the same current time in
				// milliseconds.
				prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE AM_AUDIT_CREATEDTABLES_INFO SET CREATIONTIME = ?");
				prepStmt.setLong(1, System.currentTimeMillis());
				prepStmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (prepStmt != null) prepStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			prepopUtil.updateColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO", true);
		}
	}
	
	/* 
	 * Update reports table for timeval
	 * */
	
	private void updateReportsTable(){
			
			if(prepopUtil.getColdStartStatus("REPORTS") != null && !prepopUtil.getColdStartStatus("REPORTS")){
				
				PreparedStatement prepStmt = null;
				
				try {
					prepStmt = ((Connection) sqlDetails.get("connection")).prepareStatement("UPDATE REPORTS SET TIMEVAL = ?");
					// Moves forward one day, then keeps the year, month and day and zeroes hour,
					// minute and second; a run at 15:30 sets TIMEVAL to 00:00:00 of the next day
					// in local time.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					cal.add(Calendar.DATE, 1);
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
					Date d = cal.getTime();
					prepStmt.setLong(1, d.getTime());
					prepStmt.executeUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if (prepStmt != null) prepStmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Set even if the update threw, as in the other steps.
				prepopUtil.updateColdStartStatus("REPORTS", true);
			}	
	}
}
