/*
 * Deletes the custom-field and template-mapping rows tied to CIT action profiles, either for one
 * profile or for every profile mapped to a template. Each delete runs through one shared helper
 * that reports success as a boolean instead of throwing.
 */
package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

public final class CITActionCleanupUtil {


	private static final String MAPPING_TABLE = "CITemplateVsActionProfileMapping";
	private static final String CUSTOM_FIELDS_TABLE = "TPICustomFields";
	private static final String DELETE_CUSTOM_FIELDS_BY_PROFILE =
			"DELETE FROM " + CUSTOM_FIELDS_TABLE + " WHERE PROFILEID = ?";
	private static final String DELETE_MAPPING_BY_PROFILE =
			"DELETE FROM " + MAPPING_TABLE + " WHERE TRIGGERINGPROFILEID = ?";
	/**
	 * Only custom fields are removed here; the template's mapping rows are kept, and the subquery
	 * needs them in place to find the profiles.
	 */
	private static final String DELETE_CUSTOM_FIELDS_BY_TEMPLATE =
			"DELETE FROM " + CUSTOM_FIELDS_TABLE
			+ " WHERE PROFILEID IN (SELECT TRIGGERINGPROFILEID FROM " + MAPPING_TABLE
			+ " WHERE TEMPLATEID = ?)";

	private CITActionCleanupUtil() {
	}

	public static boolean deleteCITActionProfileRows(long profileId) {
		// Custom fields are deleted first; if that fails, the && skips the mapping delete and the
		// mapping row stays.
		boolean ok = execute(DELETE_CUSTOM_FIELDS_BY_PROFILE, profileId,
				"profileId=" + profileId);
		return ok && execute(DELETE_MAPPING_BY_PROFILE, profileId, "profileId=" + profileId);
	}

	public static boolean deleteCITActionProfileRowsByTemplate(long templateId) {
		return execute(DELETE_CUSTOM_FIELDS_BY_TEMPLATE, templateId, "templateId=" + templateId);
	}

	private static boolean execute(String query, long id, String context) {
		PreparedStatement ps = null;
		try {
			// Each call opens its own prepared statement, which is closed in finally whether the
			// update succeeds or throws.
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			AMConnectionPool.executeUpdateStmt(ps);
			return true;
		} catch (Exception e) {
			// The failure is logged and reported to the caller; the affected
			// rows may be left behind.
			AMLog.logActionInfo("CITActionCleanupUtil :: CIT cleanup failed [" + context
					+ "] : " + e.getMessage()
					+ " — TPICustomFields / CITemplateVsActionProfileMapping "
					+ "rows may be orphaned");
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
