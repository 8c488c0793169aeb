package com.calvodex.apminsight.server.datamgmt;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Base of a product's manager of the APM Insight data: under its data management policy it drops the traces and
 * the data tables past their retention. Registered with the DataManagementHandler, which runs {@link #manageData}.
 */
public abstract class AbstractDataManager {

	private final DataManagementPolicy policy;

	protected AbstractDataManager(DataManagementPolicy policy) {
		this.policy = policy;
	}

	public DataManagementPolicy getPolicy() {
		return policy;
	}

	/** Deletes the stored traces (and their rows) past the traces retention. */
	public abstract void dropTraces();

	/** Drops the data tables (partitions) past the data retention. */
	public abstract void dropDataTables();

	/** One run of the data management: traces first, then the data tables; a failure of one does not stop the other. */
	public void manageData() {
		try {
			dropTraces();
		} catch (Exception e) {
			// Only Exception is caught, so Errors still end the run before the data tables are
			// dropped.
			APMInsightLogger.getLogger().log(Level.SEVERE, "[AbstractDataManager] Unable to drop traces", e);
		}
		try {
			dropDataTables();
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "[AbstractDataManager] Unable to drop data tables", e);
		}
	}

	/**
	 * Table names are concatenated into DROP TABLE, which takes no bind parameter, so only
	 * letters, digits and underscores are accepted.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z0-9_]+");

	/**
	 * Drops the closed partitions of trace infos (TRACE_INFO meta tables of each application) that ended before the
	 * retention of the policy (its META retention, else its RAW one), with their entries in apm_partitioninfo.
	 */
	protected void dropTracesInfoFromDB() {
		// A negative META retention falls back to RAW. If both are negative, nothing is dropped.
		long retention = policy.getRetentionFor(DataType.META);
		if (retention < 0) {
			retention = policy.getRetentionFor(DataType.RAW);
		}
		if (retention < 0) {
			return;
		}
		// The retention is in milliseconds. For example, 7 days is 604800000 ms, so partitions
		// whose ENDTIME is older than now minus that are selected.
		long cutoff = System.currentTimeMillis() - retention;
		Adapter adapter = SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();
		List<String> tables = new ArrayList<>();
		try {
			Connection con = adapter.getConnection();
			try (PreparedStatement select = con.prepareStatement(
					"select PARTITIONEDTABLE from apm_partitioninfo where LOOKUPINFO=? and ENDTIME<>-1 and ENDTIME<?")) {
				for (Long applicationId : InsightUtilApi.getAllApplicationIds()) {
					// One prepared statement is reused for every application, with new parameters
					// each time.
					select.setString(1, APMDataTableType.TRACE_INFO.getLookupInfo(DataType.META, applicationId));
					select.setLong(2, cutoff);
					try (ResultSet rs = select.executeQuery()) {
						while (rs.next()) {
							tables.add(rs.getString(1));
						}
					}
				}
				if (!tables.isEmpty()) {
					// Tables are dropped before their apm_partitioninfo rows are deleted. If
					// dropData throws, the rows stay and the next run selects them again; IF
					// EXISTS lets already dropped tables pass.
					dropData(tables.toArray(new String[0]));
					try (PreparedStatement delete = con.prepareStatement("delete from apm_partitioninfo where PARTITIONEDTABLE=?")) {
						for (String table : tables) {
							delete.setString(1, table);
							delete.executeUpdate();
						}
					}
				}
			} finally {
				// A reused connection is left open for the adapter's other users.
				if (!adapter.isConnectionReused()) {
					con.close();
				}
			}
			APMInsightLogger.getLogger().log(Level.INFO, "[AbstractDataManager] Trace info partitions dropped :: {0}", tables);
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "[AbstractDataManager] Unable to drop trace info partitions", e);
		}
	}

	/** Drops the given data tables (partitions) from the raw data database; names other than table names are skipped. */
	protected void dropData(String[] tables) throws Exception {
		// Uses the raw data database, not the default one that holds apm_partitioninfo.
		Adapter adapter = SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter();
		Connection con = adapter.getConnection();
		try (Statement st = con.createStatement()) {
			for (String table : tables) {
				// A bad name is only skipped with a warning; the remaining tables are still
				// dropped.
				if (table == null || !TABLE_NAME.matcher(table).matches()) {
					APMInsightLogger.getLogger().log(Level.WARNING, "[AbstractDataManager] Not a table name, not dropped :: {0}", table);
					continue;
				}
				st.executeUpdate("DROP TABLE IF EXISTS " + table);
			}
		} finally {
			if (!adapter.isConnectionReused()) {
				con.close();
			}
		}
	}
}
