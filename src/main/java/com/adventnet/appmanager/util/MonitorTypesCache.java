package com.adventnet.appmanager.util;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The monitor types (the types of the monitors, as opposed to monitor groups and the child
 * resources of monitors): the built-in types of Constants.resourceTypes_array and the types of
 * AM_MONITOR_TYPES. Loaded at start once the monitor types are in the database.
 */
public class MonitorTypesCache {

	private static final Set<String> monitorTypes = ConcurrentHashMap.newKeySet();

	public static void initialize() {
		// Built in a fresh set so a failed query still leaves the built-in types.
		Set<String> types = ConcurrentHashMap.newKeySet();
		types.addAll(Arrays.asList(Constants.resourceTypes_array));
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select TYPENAME from AM_MONITOR_TYPES");
			while (rs.next()) {
				// The set takes no nulls: a null TYPENAME throws, ending the read with the rows so
				// far kept.
				types.add(rs.getString("TYPENAME"));
			}
		} catch (Exception e) {
			AMLog.logMOCacheInfo("MonitorTypesCache :: initialize :: cannot read AM_MONITOR_TYPES : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		monitorTypes.clear();
		monitorTypes.addAll(types);
		AMLog.logMOCacheInfo("MonitorTypesCache :: initialize :: " + monitorTypes.size() + " monitor types");
	}

	/** The monitor types; empty before initialize. */
	public static Set<String> getMonitorTypes() {
		// A read-only view of the live set, so it follows later calls to initialize.
		return Collections.unmodifiableSet(monitorTypes);
	}
}
