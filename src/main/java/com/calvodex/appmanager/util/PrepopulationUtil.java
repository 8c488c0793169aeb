package com.calvodex.appmanager.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.server.startup.dbprepopulation.PrepopulationConstants;

/**
 * The bookkeeping of a prepopulated database (DBPREPOPULATION_STATUS): while the database is
 * being prepopulated, each module whose data carries build-time values (time stamps, names) is
 * recorded with COLD_START_STATUS false; at the first real start RefreshPrepopulatedDB refreshes
 * those modules and marks each, and finally DB_INITIALIZED, true.
 */
public class PrepopulationUtil {

	public static final String DB_INITIALIZED = "DB_INITIALIZED";

	/**
	 * May carry a "connection" entry, which the instance methods then use in place of the pool.
	 */
	private final Map sqlDetails;

	public PrepopulationUtil(Map sqlDetails) {
		this.sqlDetails = sqlDetails;
	}

	private Connection getConnection() throws Exception {
		Object connection = sqlDetails != null ? sqlDetails.get("connection") : null;
		// The connection is never closed here; the methods close only their statements and result
		// sets.
		return connection != null ? (Connection) connection : AMConnectionPool.getConnection();
	}

	/** Records, during a prepopulation run, a module to be refreshed at the first real start. */
	public static void addEntryForPrepopulationModule(String moduleName) {
		// Static, so it always goes through the pool and never through sqlDetails.
		PreparedStatement select = null;
		PreparedStatement insert = null;
		ResultSet rs = null;
		try {
			select = AMConnectionPool.getPreparedStatement("SELECT COLD_START_STATUS FROM DBPREPOPULATION_STATUS WHERE MODULE_NAME = ?");
			select.setString(1, moduleName);
			rs = select.executeQuery();
			// Inserted only when absent. Repeated calls keep the existing status, even a true one.
			if (!rs.next()) {
				insert = AMConnectionPool.getPreparedStatement("INSERT INTO DBPREPOPULATION_STATUS (MODULE_NAME, COLD_START_STATUS) VALUES (?, ?)");
				insert.setString(1, moduleName);
				insert.setBoolean(2, false);
				insert.executeUpdate();
				AMLog.debug("PrepopulationUtil :: addEntryForPrepopulationModule :: " + moduleName + " recorded for refresh");
			}
		} catch (Exception e) {
			AMLog.debug("PrepopulationUtil :: addEntryForPrepopulationModule :: " + moduleName + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, select);
			AMConnectionPool.closePreparedStatement(insert);
		}
	}

	/** Whether the database is a prepopulated PostgreSQL database (it holds prepopulation entries). */
	public boolean isPrepopulatedPgsql() {
		// Anything but PostgreSQL gives false without a query.
		if (!DBQueryUtil.isPgsql()) {
			return false;
		}
		try (PreparedStatement ps = getConnection().prepareStatement(PrepopulationConstants.SELECT_DBPREPOPULATION_STATUS_QUERY);
				ResultSet rs = ps.executeQuery()) {
			// Any row at all counts as prepopulated.
			return rs.next();
		} catch (Exception e) {
			AMLog.debug("PrepopulationUtil :: isPrepopulatedPgsql :: " + e.getMessage());
			return false;
		}
	}

	/** The status of a module: false while it waits for its refresh; null when it has no entry. */
	public Boolean getColdStartStatus(String moduleName) {
		try (PreparedStatement ps = getConnection().prepareStatement(PrepopulationConstants.SELECT_DBPREPOPULATION_COLD_START_STATUS_QUERY);
				ResultSet rs = ps.executeQuery()) {
			// The query takes no parameter; the module is matched here among all the rows
			// returned.
			while (rs.next()) {
				if (moduleName.equals(rs.getString("MODULE_NAME"))) {
					return rs.getBoolean("COLD_START_STATUS");
				}
			}
		} catch (Exception e) {
			AMLog.debug("PrepopulationUtil :: getColdStartStatus :: " + moduleName + " :: " + e.getMessage());
		}
		// DB_INITIALIZED without an entry, or after a read error, counts as false (refresh
		// pending). Any other module gives null.
		return DB_INITIALIZED.equals(moduleName) ? Boolean.FALSE : null;
	}

	public void updateColdStartStatus(String moduleName, boolean status) {
		try (PreparedStatement ps = getConnection().prepareStatement(PrepopulationConstants.UPDATE_COLD_START_STATUS_QUERY)) {
			ps.setBoolean(1, status);
			ps.setString(2, moduleName);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("PrepopulationUtil :: updateColdStartStatus :: " + moduleName + " :: " + e.getMessage());
		}
	}

	/** Marks the refresh of the prepopulated database done, so it does not run again. */
	public void updatePrepopulationRefreshStatus() {
		// A failed check counts as no entry, so the insert is tried.
		if (!hasEntry(DB_INITIALIZED)) {
			try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO DBPREPOPULATION_STATUS (MODULE_NAME, COLD_START_STATUS) VALUES (?, ?)")) {
				ps.setString(1, DB_INITIALIZED);
				ps.setBoolean(2, true);
				ps.executeUpdate();
				return;
			} catch (Exception e) {
				AMLog.debug("PrepopulationUtil :: updatePrepopulationRefreshStatus :: " + e.getMessage());
			}
		}
		updateColdStartStatus(DB_INITIALIZED, true);
	}

	private boolean hasEntry(String moduleName) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT 1 FROM DBPREPOPULATION_STATUS WHERE MODULE_NAME = ?")) {
			ps.setString(1, moduleName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
