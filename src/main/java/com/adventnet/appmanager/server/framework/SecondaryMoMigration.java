/*
 * Moves managed objects of configured types from AM_ManagedObject into AM_Secondary_ManagedObject
 * under new IDs, then rewrites every configured table that still points at the old IDs. An XML
 * file lists the types and the tables; each old-to-new pair is a row in AM_SECONDARY_MO_ID_STATUS
 * whose STATUS marks how far it has gone. migrate() is the startup path: it clones MOs as status
 * 0, claims them as 1, updates non-scheduled tables, deletes the old MOs, sets them to 2 and
 * records the type. run() is the scheduler path: a managed server moves rows 2→1→3 for scheduled
 * tables and then converts archival tables, while an admin server converts archival tables and
 * then claims up to 500 unfinished rows as 5, updates all tables, deletes the old MOs and sets
 * them to 4. The static migrationCompleted and migratedTypes fields let waitForMigration poll from
 * other threads.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * run() only does work on instances built by the private scheduler-mode constructor; instances
 * from the public constructor are for direct calls such as migrate() or migrateMOsOfType().
 */
public class SecondaryMoMigration implements Runnable {

	/**
	 * Resolved through AMSecurityUtil.getSecureFile under the APM_CONF folder; a missing file
	 * makes loadConfiguration throw.
	 */
	private static final String CONFIG_FILE = "secondary-mo-migrations.xml";
	/**
	 * Both insert statements are flushed together at each multiple of this count, so the secondary
	 * MO rows and their mapping rows are written in step.
	 */
	private static final int INSERT_BATCH_SIZE = 100;
	/**
	 * Serves twice: as the JDBC batch size in executeCombinedBatchUpdate and as the row cap of
	 * each admin claim in claimForAdmin.
	 */
	private static final int UPDATE_BATCH_SIZE = 500;
	/**
	 * Matched case-insensitively against the end of a table name by isArchivalTable.
	 */
	private static final String ARCHIVAL_TABLE_SUFFIX = "minmaxavgdata";

	//Status constants in mapping table
	private static final int STATUS_PENDING = 0;
	/**
	 * Reached twice: startup claims rows 0→1, and the scheduled job re-claims finished startup
	 * rows 2→1.
	 */
	private static final int STATUS_IN_PROGRESS = 1;
	/**
	 * Set once startup has updated tables and deleted the old MOs; scheduledMigrate picks these
	 * rows up later.
	 */
	private static final int STATUS_STARTUP_DONE = 2;
	/**
	 * Final status on a managed server after the scheduled-migration=yes tables are updated.
	 */
	private static final int STATUS_SCHEDULED_DONE = 3;
    /**
     * Final status on the admin server; claimForAdmin claims any row not yet at this value.
     */
    public static final int STATUS_ADMIN_DONE = 4;
    /**
     * A row left at this value by an interrupted run is not 4, so the next admin claim picks it up
     * again.
     */
    public static final int STATUS_ADMIN_IN_PROGRESS = 5; //Admin side in-progress lock

	//Scheduler interval: 5 minutes
	private static final long SCHEDULED_INTERVAL_MS = 5 * 60 * 1000L;

	/**
	 * Set at the end of migrate() whether or not the migration succeeded; volatile so the polling
	 * loop in waitForMigration, on another thread, sees the write.
	 */
	private static volatile boolean migrationCompleted = false;
	
	/**
	 * Static, so it is shared by all instances. It stays null until loadMigratedTypes succeeds,
	 * and while null, migrateMOsOfType returns without migrating anything.
	 */
	private static volatile List<String> migratedTypes = null;
	
	
	/**
	 * Type names from every <type> element, in document order, with blank ones dropped; migrate()
	 * passes this list to migrateMOsOfType.
	 */
	private List<String> types;
	private List<TableConfig> tableConfigs;
	/**
	 * Per instance, so each new instance, including each one created by reschedule(), parses the
	 * file again.
	 */
	private boolean configLoaded = false;
	
	
	/**
	 * Set to true when migrateMOsOfType meets at least one type not yet recorded; it is never
	 * reset to false.
	 */
	boolean isNewTypesAdded = false;

	/**
	 * One validated <table> entry: which table to update, the ID column to switch from old to new
	 * MO, and the text columns that hold the ID as a substring.
	 */
	private static class TableConfig {
		private final String tableName;
		private final String keyColumn;
		private final Set<String> replaceColumns;
		private final String type;
		private final boolean scheduledMigration;
		private final boolean adminMigration;
		/**
		 * True only on a managed server when an archival table's column is already BIGINT;
		 * updateFilteredTables then includes the table in the normal batch update instead of
		 * skipping it.
		 */
		private final boolean isArchivalNeedsBatchUpdate;

		TableConfig(String tableName, String keyColumn, Set<String> replaceColumns, String type, boolean scheduledMigration, boolean adminMigration, boolean isArchivalNeedsBatchUpdate) {
			this.tableName = tableName;
			this.keyColumn = keyColumn;
			this.replaceColumns = replaceColumns;
			this.type = type;
			this.scheduledMigration = scheduledMigration;
			this.adminMigration = adminMigration;
			this.isArchivalNeedsBatchUpdate = isArchivalNeedsBatchUpdate;
		}

		/**
		 * A missing type attribute (null) and an empty one both make the entry apply to every MO
		 * type.
		 */
		boolean isCommon() {
			return type == null || type.isEmpty();
		}

		boolean appliesTo(String moType) {
			return isCommon() || type.equals(moType);
		}
	}

	/**
	 * One old→new ID pair as read from AM_SECONDARY_MO_ID_STATUS.
	 */
	private static class MoMapping {
		final long oldMo;
		final long newMo;

		MoMapping(long oldMo, long newMo) {
			this.oldMo = oldMo;
			this.newMo = newMo;
		}
	}

	/**
	 * Parses the XML once per instance and fills types and tableConfigs. It throws only when the
	 * file is missing or no builder is returned. A bad <table> entry is logged and skipped: empty
	 * name or id-column, a name or column failing the pattern checks, a table that does not exist,
	 * or any bad replace column.
	 */
	private void loadConfiguration() throws Exception {
		if (configLoaded) {
			return;
		}

		File configFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, CONFIG_FILE);
		if (!configFile.exists()) {
			throw new Exception("Migration config file not found: " + configFile.getAbsolutePath());
		}

		DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
		
		if (builder == null) {
			throw new Exception("Failed to create validating DocumentBuilder for XML parsing.");
		}
		
		// A SAX DefaultHandler ignores error and warning callbacks and rethrows only fatal errors,
		// so only a malformed document stops the parse.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(configFile);
		// Merges adjacent text nodes so getTextContent returns each type name as a single string
		// before trimming.
		doc.getDocumentElement().normalize();

		types = new ArrayList<>();
		// getElementsByTagName searches the whole document, so <type> elements are collected
		// wherever they are nested.
		NodeList typeNodes = doc.getElementsByTagName("type");
		for (int i = 0; i < typeNodes.getLength(); i++) {
			String typeName = typeNodes.item(i).getTextContent().trim();
			if (!typeName.isEmpty()) {
				types.add(typeName);
			}
		}

		tableConfigs = new ArrayList<>();
		NodeList tableNodes = doc.getElementsByTagName("table");
		for (int i = 0; i < tableNodes.getLength(); i++) {
			Element elem = (Element) tableNodes.item(i);
			String tableName = elem.getAttribute("name").trim();
			String keyColumn = elem.getAttribute("id-column").trim();
			String replaceAttr = elem.getAttribute("columns-requires-replace").trim();
			String typeAttr = elem.hasAttribute("type") ? elem.getAttribute("type").trim() : null;
			// Only the value "yes", in any case, enables this; a missing attribute reads as "" and
			// gives false.
			boolean scheduled = "yes".equalsIgnoreCase(elem.getAttribute("scheduled-migration").trim());
			// The default is true: only the value "no", in any case, turns off admin-server
			// migration for the table, and a missing attribute leaves it on.
			boolean adminMigration = !"no".equalsIgnoreCase(elem.getAttribute("central-migration").trim());

			if (tableName.isEmpty() || keyColumn.isEmpty()) {
				AMLog.debug("MigrationFramework :: Skipping invalid table entry at index " + i + ". name and id-column attributes are required.");
				continue;
			}

			// Table and column names are joined into SQL text by buildCombinedUpdateSql, so each
			// name must pass the pattern check before it is kept.
			if (AMSecurityUtil.matchTableNamePattern(tableName) == null) {
				AMLog.debug("MigrationFramework :: Skipping table with invalid name pattern: " + tableName);
				continue;
			}
			if (AMSecurityUtil.matchColumnNamesPattern(keyColumn) == null) {
				AMLog.debug("MigrationFramework :: Skipping table " + tableName + " with invalid id-column pattern: " + keyColumn);
				continue;
			}

			// Existence is checked once, at load time; a table created later is not seen until a
			// new instance reloads the file.
			if (!DBUtil.isTableExists(tableName, false)) {
				AMLog.debug("MigrationFramework :: Skipping non-existent table " + tableName);
				continue;
			}

			// LinkedHashSet keeps attribute order and drops repeats, for example "A, B,,A" gives
			// [A, B]. The order matters because buildCombinedUpdateSql and the bind loops both
			// walk this set to place parameters.
			Set<String> replaceColumns = new LinkedHashSet<>();
			boolean hasInvalidColumn = false;
			if (!replaceAttr.isEmpty()) {
				for (String col : replaceAttr.split(",")) {
					String trimmed = col.trim();
					if (!trimmed.isEmpty()) {
						if (AMSecurityUtil.matchColumnNamesPattern(trimmed) == null) {
							AMLog.debug("MigrationFramework :: Skipping table " + tableName + " with invalid replace column pattern: " + trimmed);
							hasInvalidColumn = true;
							// One bad column drops the whole table entry, not just that column.
							break;
						}
						replaceColumns.add(trimmed);
					}
				}
			}
			if (hasInvalidColumn) {
				continue;
			}

			// The BIGINT check runs only for archival tables, because of the short-circuit.
			boolean isColumnAlreadyBigInt = isArchivalTable(tableName) && ArchivalTableIDTypeUpdater.isColumnAlreadyBigInt(tableName);
			// Always false on the admin server, where archival tables are not skipped by
			// updateFilteredTables anyway.
			boolean isArchivalNeedsBatchUpdate = !EnterpriseUtil.isAdminServer() && isColumnAlreadyBigInt;

			tableConfigs.add(new TableConfig(tableName, keyColumn, replaceColumns, typeAttr, scheduled, adminMigration, isArchivalNeedsBatchUpdate));
		}

		configLoaded = true;
		AMLog.debug("MigrationFramework :: Loaded " + types.size() + " types and " + tableConfigs.size() + " table configurations.");
	}

	/**
	 * Loads the names once per JVM because the field is static. If the query fails the field stays
	 * null. If reading rows fails partway, the rows read so far stay in the list.
	 */
	private void loadMigratedTypes() {
		
		if(migratedTypes != null) {
			return;
		}
		
	    ResultSet rs = null;
	    try {
	        String sql = "SELECT TYPE_NAME FROM AM_SECONDARY_MO_UPDATED_TYPES";
	        rs = AMConnectionPool.executeQueryStmt(sql);
	        migratedTypes = new ArrayList<>();
	        while (rs.next()) {
	            migratedTypes.add(rs.getString(1));
	        }
	    } catch (Exception e) {
	        AMLog.debug("MigrationFramework :: loadMigratedTypes() :: Failed to load migrated types: " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSet(rs);
	    }
	}
	
	/**
	 * Inserts the row by column position as (type, count). The in-memory list is updated only
	 * after the insert succeeds. Errors are logged, not thrown, so an unrecorded type is attempted
	 * again on the next startup.
	 */
	private void updateMigratedTypes(String type, int moCount) {
	    PreparedStatement ps = null;
	    try {
	    	ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_UPDATED_TYPES VALUES (?, ?)");
	    	ps.setString(1, type);
	    	ps.setLong(2, moCount);
	    	ps.executeUpdate();
	    	if (migratedTypes != null) {
	    		migratedTypes.add(type);
	    	}
	    } catch (Exception e) {
	        AMLog.debug("MigrationFramework :: updateMigratedTypes() :: Failed to record migrated type " + type + ": " + e.getMessage());
	    } finally {
	    	AMConnectionPool.closePreparedStatement(ps);
	    }
	}
	
	/**
	 * Polls every 5 seconds. It returns when migrationCompleted is set, when every given type is
	 * in migratedTypes, after about 5 minutes, or on interrupt. An empty list returns on the first
	 * check, because the flag starts true and the loop body never clears it.
	 */
	public static void waitForMigration(List<String> types) {
	    long maxWaitMs = 5 * 60 * 1000L;
	    long startTime = System.currentTimeMillis();
	    while (!migrationCompleted) {
	        boolean allTypesMigrated = true;
	        // The timeout is checked before each poll, so the wait can overrun 5 minutes by up to
	        // one 5-second sleep.
	        if (System.currentTimeMillis() - startTime > maxWaitMs) {
	            AMLog.debug("MigrationFramework :: waitForMigration() :: Timed out after 5 minutes waiting for migration to complete.");
	            break;
	        }
	        try {
	            for (String type : types) {
	                if (migratedTypes != null && migratedTypes.contains(type)) {
	                	continue;
	                }
	                allTypesMigrated = false; 
	                break;
	            }
	        } catch(Exception e) {
	        	AMLog.debug("SecondaryMoMigration :: waitForMigration() :: Exception while checking migrated types: " + e.getMessage());
	        }
	        
	        if (allTypesMigrated) {
	            break;
	        }
	        
	        try {
	            Thread.sleep(5000); // Wait for 5 seconds before checking again
	        } catch (Exception e) {
	            // Catching the sleep's InterruptedException clears the thread's interrupt flag, so
	            // it is set again before leaving and callers can still see it.
	            Thread.currentThread().interrupt();
	            break;
	        }
	    }
	}
	
	/**
	 * Startup entry. It migrates every configured type and, on a managed server only, reports
	 * types still present in both tables. migrationCompleted is set even after an exception, so
	 * waiters are released either way.
	 */
	public void migrate() {
		try {
			loadConfiguration();
			migrateMOsOfType(types);
			// Check for migration failure and notify admin (managed server)
			if (!EnterpriseUtil.isAdminServer()) {
				checkFailureAndNotify(types);
			}
		} catch (Exception e) {
			AMLog.debug("MigrationFramework :: Failed to run migration: " + e.getMessage()); 
		} 
		migrationCompleted = true;
	}

	//Scheduled migration: processes types with scheduled-migration=Yes (STATUS=1 -> STATUS=3)
	public void scheduledMigrate() {
		// The loop below reads all rows at STATUS 1 for each type; the type only decides which
		// table entries apply through appliesTo.
		long stime = System.currentTimeMillis();
		try {
			loadConfiguration();

			// Claim mappings ready for scheduled migration (STATUS 2 -> 1)
			int claimed = updateStatus(STATUS_IN_PROGRESS, STATUS_STARTUP_DONE);
			AMLog.debug("MigrationFramework :: [Scheduled] Claimed " + claimed + " mappings (STATUS 2 -> 1)");

			// Re-query actual distinct types at filter time
			List<String> pendingTypes = getDistinctTypesForStatus(STATUS_IN_PROGRESS);
			AMLog.debug("MigrationFramework :: [Scheduled] Found " + pendingTypes.size() + " types pending scheduled migration: " + pendingTypes);

			// When nothing is claimed, the 1→3 step below is skipped.
			if (pendingTypes.isEmpty()) {
				return;
			}

			for (String type : pendingTypes) {
				long typeStime = System.currentTimeMillis();

				// Load all mappings in the claimed status
				List<MoMapping> mappings = loadMappingsForStatus(STATUS_IN_PROGRESS);

				// Update only scheduled-migration=yes tables (no deletion for scheduled)
				updateFilteredTables(type, mappings, true);

				AMLog.debug("MigrationFramework :: [Scheduled] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
			}

			// Mark as scheduled done (STATUS 1 -> 3)
			int marked = updateStatus(STATUS_SCHEDULED_DONE, STATUS_IN_PROGRESS);
			AMLog.debug("MigrationFramework :: [Scheduled] Marked " + marked + " mappings as SCHEDULED_DONE (STATUS 1 -> 3)");

		} catch (Exception e) {
			AMLog.debug("MigrationFramework :: [Scheduled] Failed: " + e.getMessage());
		}
		AMLog.debug("MigrationFramework :: [Scheduled] Total time: " + (System.currentTimeMillis() - stime) + " ms");
	}

    //Admin-side scheduled migration: processes non-STATUS 4 rows and marks them done.
    public void adminScheduledMigrate() {
        // Each run claims at most UPDATE_BATCH_SIZE rows, so large sets are finished over several
        // runs five minutes apart. For example, 1200 rows are claimed as 500, 500 and 200 across
        // three runs.
        long stime = System.currentTimeMillis();
        try {
            loadConfiguration();

            // Claim mappings not yet done (NOT ADMIN_DONE -> ADMIN_IN_PROGRESS)
            int claimed = claimForAdmin();
            AMLog.debug("MigrationFramework :: [Admin] Claimed " + claimed + " mappings (NOT ADMIN_DONE -> ADMIN_IN_PROGRESS)");

            // Re-query actual distinct types at filter time
            List<String> pendingTypes = getDistinctTypesForStatus(STATUS_ADMIN_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Admin] Found " + pendingTypes.size() + " types pending admin migration: " + pendingTypes);

            if (pendingTypes.isEmpty()) {
                return;
            }

            for (String type : pendingTypes) {
                long typeStime = System.currentTimeMillis();

                // Load all mappings in the claimed status
                List<MoMapping> mappings = loadMappingsForStatus(STATUS_ADMIN_IN_PROGRESS);

                // Update all applicable tables regardless of scheduled-migration flag
                updateFilteredTables(type, mappings, null);

                AMLog.debug("MigrationFramework :: [Admin] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
            }

            //Delete old MOs from AM_ManagedObject
            deleteOldMOsForStatus(STATUS_ADMIN_IN_PROGRESS);
            //Mark as admin done (STATUS 5 -> 4)
            int marked = updateStatus(STATUS_ADMIN_DONE, STATUS_ADMIN_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Admin] Marked " + marked + " mappings as ADMIN_DONE (STATUS 5 -> 4)");

        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: [Admin] Failed: " + e.getMessage());
        }
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: [Admin] Total time: " + (etime - stime) + " ms");
    }

	// Performs complete migration for specified types (table updates + MO creation if needed)
    public void migrateMOsOfType( List<String> typesToMigrate) {
        long stime = System.currentTimeMillis();

        try {
            loadConfiguration();
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to load configuration: " + e.getMessage());
            return;
        }
        
        loadMigratedTypes();
    
        // Null here means loadMigratedTypes could not read AM_SECONDARY_MO_UPDATED_TYPES.
        if(migratedTypes == null)
        {
        	//Returns when the types are not loaded properly.
        	AMLog.debug("MigrationFramework :: Returning since the types are not loaded properly");
        	return;
        }
        
        
        for(String moType : typesToMigrate) {

        	// Check if already migrated based on AM_SECONDARY_MO_UPDATED_TYPES
            if (migratedTypes.contains(moType)) {
                AMLog.debug("MigrationFramework :: MOs of type " + moType + " are already migrated to secondary MO. Skipping migration for this type.");
                continue;
            }
            
            isNewTypesAdded = true;
            
            updateAllMOs( moType);
            
        }
        
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: Total time taken to migrate specified types: " + (etime - stime) + " ms");
       
    }

    // Updates all MOs of a given type through complete pipeline: insert MOs, update tables, cleanup, and record completion
    private void updateAllMOs(String type) {
        // The claim and the mapping load are not filtered by type, so rows at STATUS 0 left from
        // earlier runs are processed along with the new ones. Passing false keeps only tables
        // without scheduled-migration=yes. The type is recorded even when no MOs were found. An
        // exception before the recording step leaves the type unrecorded, so it is tried again
        // later.
        long stime = System.currentTimeMillis();
        int moCount = 0;
        
        try {
            moCount = insertMOsAndCreateMappings(type);

    		if(moCount==0) {
    			AMLog.debug("MigrationFramework :: No MOs found for type " + type + " to migrate.");
    		}
    		
            int claimed = claimPendingMappings();
            AMLog.debug("MigrationFramework :: Claimed " + claimed + " mappings for type " + type + " (STATUS 0 -> 1)");

            // Process and delete old MOs (skip for scheduled-only migration)
            List<MoMapping> inProgressMappings = loadMappingsForStatus(STATUS_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: " + inProgressMappings.size() + " mappings is In Progress state for type " + type);
            if (!inProgressMappings.isEmpty()) {
                updateFilteredTables(type, inProgressMappings, false);
                // Delete old MOs from AM_ManagedObject
                deleteOldMOsForStatus(STATUS_IN_PROGRESS);
                // Mark startup is done (STATUS 1 -> 2)
                updateStatus(STATUS_STARTUP_DONE, STATUS_IN_PROGRESS);
            }
            long etime = System.currentTimeMillis();
            //Record the migrated type in DB and in memory.
            updateMigratedTypes(type,moCount);
            
            AMLog.debug("MigrationFramework :: Time taken to migrate MOs of type " + type + ": " + moCount + " MOs in " + (etime - stime) + " ms");
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Error migrating MOs of type " + type + ": " + e.getMessage());
        }
        
    }

	//Clones MOs to secondary table and creates mapping records with STATUS=0
	//Skips MOs that already have a mapping or already exist in the secondary table
	private int insertMOsAndCreateMappings(String type) throws Exception {
		// Selects only MOs that have no mapping row (NOT EXISTS) and no secondary row with the
		// same TYPE and RESOURCENAME (LEFT JOIN with smo.RESOURCEID IS NULL), so a rerun never
		// clones an MO twice. On the admin server only RESOURCEIDs below 10000000 are taken. It
		// returns the number of MOs cloned.
		ResultSet rs = null;
		PreparedStatement selectPS = null;
		PreparedStatement secondaryMoPS = null;
		PreparedStatement trackerPS = null;
		
		try {
			String enterpriseCondition = EnterpriseUtil.isAdminServer() ? "AND mo.RESOURCEID < 10000000 " : "";
			
			// Select only MOs that haven't been migrated yet
			// LEFT JOIN with AM_Secondary_ManagedObject filters any duplicates already in secondary table
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("SELECT mo.RESOURCEID, mo.RESOURCENAME, mo.TYPE, mo.DISPLAYNAME, mo.DESCRIPTION, mo.DCSTARTED, mo.ACTIONSTATUS, mo.CREATIONTIME ");
			selectSql.append("FROM AM_ManagedObject mo LEFT JOIN AM_Secondary_ManagedObject smo ON mo.TYPE = smo.TYPE AND mo.RESOURCENAME = smo.RESOURCENAME ");
			selectSql.append("WHERE mo.TYPE = ? ");
			selectSql.append(enterpriseCondition);
			selectSql.append("AND NOT EXISTS (SELECT 1 FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO = mo.RESOURCEID) AND smo.RESOURCEID IS NULL");

			selectPS = AMConnectionPool.getPreparedStatement(selectSql.toString());
			selectPS.setString(1, type);
			rs = AMConnectionPool.executeQuery(selectPS);

			secondaryMoPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_Secondary_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, DESCRIPTION, DCSTARTED, ACTIONSTATUS, CREATIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			//Create mapping records with STATUS=0 (ready for migration)
			trackerPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_ID_STATUS (OLDMO, NEWMO, MIGRATIONTIME, STATUS) VALUES (?, ?, ?, ?)");

			int moCount = 0;

			while (rs.next()) {
				long oldMo = rs.getLong(1);
				String resourceName = rs.getString(2);
				String displayName = rs.getString(4);
				String description = rs.getString(5);
				int dcstarted = rs.getInt(6);
				int actionstatus = rs.getInt(7);
				long creationTime = rs.getLong(8);
                // Each cloned MO gets its own ID from the DAO; the same value goes into both the
                // secondary row and the mapping row.
                long newMo = AMSecondaryManagedObjectDao.getSecondaryResourceId();

				secondaryMoPS.setLong(1, newMo);
				secondaryMoPS.setString(2, resourceName);
				secondaryMoPS.setString(3, type);
				secondaryMoPS.setString(4, displayName);
				secondaryMoPS.setString(5, description);
				secondaryMoPS.setInt(6, dcstarted);
				secondaryMoPS.setInt(7, actionstatus);
				secondaryMoPS.setLong(8, creationTime);
				secondaryMoPS.addBatch();

				trackerPS.setLong(1, oldMo);
				trackerPS.setLong(2, newMo);
				trackerPS.setLong(3, System.currentTimeMillis());
				trackerPS.setInt(4, STATUS_PENDING); 
				trackerPS.addBatch();

				moCount++;

				// Flushes both batches every 100 rows. For example, 250 rows flush at 100 and 200,
				// and the remaining 50 are flushed after the loop.
				if (moCount % INSERT_BATCH_SIZE == 0) {
					secondaryMoPS.executeBatch();
					trackerPS.executeBatch();
					secondaryMoPS.clearBatch();
					trackerPS.clearBatch();
				}
			}

			// When the count is an exact multiple of 100, or 0, nothing is left to flush.
			if (moCount % INSERT_BATCH_SIZE != 0) {
				secondaryMoPS.executeBatch();
				trackerPS.executeBatch();
			}

			return moCount;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(selectPS);
			AMConnectionPool.closePreparedStatement(secondaryMoPS);
			AMConnectionPool.closePreparedStatement(trackerPS);
		}
	}

	//Marks mappings as IN_PROGRESS (STATUS 0 -> 1) for table updates
	private int claimPendingMappings() throws Exception {
		// Moves every row at STATUS 0 to 1, whatever its type; on the admin server only rows whose
		// OLDMO is below 10000000 are moved.
		PreparedStatement ps = null;
		try {
			String enterpriseCondition = EnterpriseUtil.isAdminServer() ? "AND OLDMO < 10000000 " : "";
			
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ? " + enterpriseCondition);
			ps.setInt(1, STATUS_IN_PROGRESS);
			ps.setInt(2, STATUS_PENDING);
			return ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//Marks up to a batch of mappings as ADMIN_IN_PROGRESS (STATUS != ADMIN_DONE AND oldMo != newMo -> ADMIN_IN_PROGRESS)
	private int claimForAdmin() throws Exception {
		// MSSQL limits rows with UPDATE TOP(n); the other branch uses PostgreSQL's ctid row
		// identifier in a LIMIT subquery. Both claim at most 500 rows. Rows whose OLDMO equals
		// NEWMO are never claimed and keep their current status.
		PreparedStatement ps = null;
		try {
			// Claim only non-admin-done rows.
			// Also skip oldMo == newMo to avoid updating/deleting resourceids that are the same.
			if (DBQueryUtil.isMssql()) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE TOP (" + UPDATE_BATCH_SIZE + ") AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS != ? AND OLDMO != NEWMO");
				ps.setInt(1, STATUS_ADMIN_IN_PROGRESS);
				ps.setInt(2, STATUS_ADMIN_DONE);
				return ps.executeUpdate();
			} else {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE ctid IN (SELECT ctid FROM AM_SECONDARY_MO_ID_STATUS WHERE STATUS != ? AND OLDMO != NEWMO LIMIT " + UPDATE_BATCH_SIZE + ")");
				ps.setInt(1, STATUS_ADMIN_IN_PROGRESS);
				ps.setInt(2, STATUS_ADMIN_DONE);
				return ps.executeUpdate();
			}
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reads every row at the given status into memory, with no type filter and no ordering.
	 */
	private List<MoMapping> loadMappingsForStatus(int status) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<MoMapping> mappings = new ArrayList<>();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT OLDMO, NEWMO FROM AM_SECONDARY_MO_ID_STATUS WHERE STATUS = ?");
			ps.setInt(1, status);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				mappings.add(new MoMapping(rs.getLong(1), rs.getLong(2)));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return mappings;
	}

	//Filters tables by type and scheduled-migration flag; null scheduledFilter means include all
	private void updateFilteredTables(String type, List<MoMapping> mappings, Boolean scheduledFilter) throws Exception {

		// Each table's failure is caught and logged inside the loop, so one failing table does not
		// stop the others. An empty mapping list returns before any table is visited.
		if (mappings.isEmpty()) {
			AMLog.debug("MigrationFramework :: No mappings provided. Skipping updates.");
			return;
		}

		AMLog.debug("MigrationFramework :: Processing " + mappings.size() + " mappings for table updates");

		for (TableConfig config : tableConfigs) {
			try {
				if (!config.appliesTo(type)) {
					continue;
				}
				if (scheduledFilter != null && config.scheduledMigration != scheduledFilter.booleanValue()) {
					continue;
				}
				// Skip central-migration=no tables on the admin server
				if(EnterpriseUtil.isAdminServer() && !config.adminMigration) {

					// If any of the newMO ids are in central range (<10000000), proceed with updating the table.
					if(!isCentralServerIDsPresent(mappings)) {
						continue;
					}
				}
				// Skip archival tables (minmaxavgdata) unless they need batch update; they are handled separately.
				if (!EnterpriseUtil.isAdminServer() && isArchivalTable(config.tableName) && !config.isArchivalNeedsBatchUpdate) {
					continue;
				}
				updateTableWithBatch(config, mappings);
			} catch (Exception e) {
				AMLog.debug("MigrationFramework :: updateFilteredTables :: Failed: " + config.tableName + " :: " + e.getMessage());
			}
		}
	}

	// Checks if a table is an archival table (ends with "minmaxavgdata")
	private boolean isArchivalTable(String tableName) {
		// Case-insensitive, so a name such as "AM_CPU_MinMaxAvgData" counts; null is never
		// archival.
		return tableName != null && tableName.toLowerCase().endsWith(ARCHIVAL_TABLE_SUFFIX);
	}
	
	/**
	 * Static, so the ongoing notification is created on the first archival run in the JVM and
	 * updated in place on later runs.
	 */
	private static InAppNotification notifiedObject                                	= null;
	
	// Updates all archival tables (minmaxavgdata) with batch ID/MObject column type changes
	private void updateArchivalTable(boolean useIDFromSecondaryMapping) {
		// Collects archival tables the updater has not finished and registers each one with it.
		// With none left it returns before any message or notification. Otherwise it raises the
		// in-progress message, runs the updater per table, sets the notification to partial or
		// completed, and clears the message.
		ArrayList<String> archivalTablesNeededUpdate = new ArrayList<>();
		// Identify archival tables from table configs
		for (TableConfig config : tableConfigs) {
			if (isArchivalTable(config.tableName) && !ArchivalTableIDTypeUpdater.isMigrationCompleted(config.tableName)) {
				archivalTablesNeededUpdate.add(config.tableName);
				ArchivalTableIDTypeUpdater.addTableToMigrationList(config.tableName);
			}
		}
		if(archivalTablesNeededUpdate.isEmpty()) {
			return;
		}
		AMMessagesProvider.enableMessageStatus("SECONDARY_MO_MIGRATION_REPORTS_IN_PROGRESS");

		InAppNotificationDetails notification = new InAppNotificationDetails();
		notification.setTitle("am.webclient.messages.secondarymo.migration.in.progress");
		notification.setContent("am.webclient.messages.secondarymo.migration.in.progress.desc");
		notification.setImagePath("/images/inapp_newsletter_icon.svg");
		List<String> roles = new ArrayList<>();
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
		roles.add(UserCreationUtil.ROLES.USERS.name());
		roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
		roles.add(UserCreationUtil.ROLES.OPERATOR.name());
		InAppNotificationUserMappings NOTIFICATION_USER_MAPPINGS = new InAppNotificationUserMappings();
		NOTIFICATION_USER_MAPPINGS.setRoles(roles);
		if (notifiedObject == null) {
			notifiedObject = InAppNotificationService.notifyAPMContinuously(InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);
		} else {
			InAppNotificationService.updateExistingOrPushNewNotification(notifiedObject, InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);
		}

		// On the managed server, first run the updater up to temp table creation.

		if (!EnterpriseUtil.isAdminServer()) {
			for (String tableName : archivalTablesNeededUpdate) {
				ArchivalTableIDTypeUpdater archivalTableIDTypeUpdater = new ArchivalTableIDTypeUpdater(tableName);
				archivalTableIDTypeUpdater.setPerformTillTempTableCreation(true);
				archivalTableIDTypeUpdater.startUpdate();
			}
		}

		// Process each archival table
		for (String tableName : archivalTablesNeededUpdate) {
			AMLog.debug("MigrationFramework :: Found archival table " + tableName + " for ID type update.");
			ArchivalTableIDTypeUpdater archivalTableIDTypeUpdater = new ArchivalTableIDTypeUpdater(tableName);
            // run() passes true on a managed server and false on the admin server.
            archivalTableIDTypeUpdater.setUseIDFromSecondaryMapping(useIDFromSecondaryMapping);
			archivalTableIDTypeUpdater.startUpdate();
		}
		// The final text depends on whether the updater still reports pending tables after this
		// pass.
		if (ArchivalTableIDTypeUpdater.isPendingMigrationsAvailable()) {
			notification.setContent("am.webclient.messages.secondarymo.migration.reports.partial");

		} else {
			notification.setContent("am.webclient.messages.secondarymo.migration.reports.completed");
		}
		InAppNotificationService.updateExistingOrPushNewNotification(notifiedObject, InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);
		AMMessagesProvider.disableMessageStatus("SECONDARY_MO_MIGRATION_REPORTS_IN_PROGRESS");
		
	}

    private void updateTableWithBatch(TableConfig config, List<MoMapping> mappings) throws Exception {
        // Runs the batched update, then refreshes in-memory caches only on the admin server and
        // only when at least one row changed.
        long tableStart = System.currentTimeMillis();
        String sql = buildCombinedUpdateSql(config);
        int totalAffected = executeCombinedBatchUpdate(sql, config, mappings);
        if (EnterpriseUtil.isAdminServer() && totalAffected > 0) {
            updateCachesForAdmin(config, mappings);
        }
        long tableEnd = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: Updated " + config.tableName + "." + config.keyColumn + ", total rows affected: " + totalAffected + " in " + (tableEnd - tableStart) + " ms");
    }


    private void updateCachesForAdmin(TableConfig config, List<MoMapping> mappings) {
        // The table name is matched case-sensitively. All mappings are pushed to the cache,
        // including ones that matched no row, and other tables have no cache step.
        for (MoMapping mapping : mappings) {
            if ("Alert".equals(config.tableName)) {
                AMEventRelationHandler.updateMoIDsInAlertCache(mapping.oldMo, mapping.newMo);
                AMCacheHandler.updateMoIDsInEventCache(mapping.oldMo, mapping.newMo);
            } else if ("AM_ATTRIBUTETHRESHOLDMAPPER".equals(config.tableName)) {
                AMCacheHandler.updateMoIDsThresholdProfileVsEntityCache(mapping.oldMo, mapping.newMo);
            } else if ("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER".equals(config.tableName)) {
                AnomalyAPIImpl.updateMoIDsInMLCache(mapping.oldMo, mapping.newMo);
            }
        }
    }

	//Builds REPLACE-based update: SET NAME = ?, str_attr = REPLACE(str_attr, ?, ?) WHERE NAME = ?
	private String buildCombinedUpdateSql(TableConfig config) {
		// With table T, key RESOURCEID and replace columns [ATTR], it builds "UPDATE T SET
		// RESOURCEID = ?, ATTR = REPLACE(ATTR, CAST(? AS VARCHAR(20)), CAST(? AS VARCHAR(20)))
		// WHERE RESOURCEID = ?". The statement has 2 + 2×n parameters for n replace columns.
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(config.tableName).append(" SET ");

		// First column is always the key column (set to secondary MO)
		sb.append(config.keyColumn).append(" = ?");

		// Add REPLACE columns: col = REPLACE(col, CAST(? AS VARCHAR(20)), CAST(? AS VARCHAR(20)))
		for (String col : config.replaceColumns) {
			sb.append(", ").append(col).append(" = REPLACE(").append(col)
				.append(", CAST(? AS VARCHAR(20)), CAST(? AS VARCHAR(20)))");
		}

		// WHERE key column = oldMO
		sb.append(" WHERE ").append(config.keyColumn).append(" = ?");

		return sb.toString();
	}

	//Executes the update in batches; entries that fail in a batch are retried one by one
    private int executeCombinedBatchUpdate(String sql, TableConfig config, List<MoMapping> mappings) throws Exception {
        // Binds each mapping as newMo, then (oldMo, newMo) as strings for each replace column,
        // then oldMo; this order must match buildCombinedUpdateSql. batchStartIndex holds the
        // index of the first mapping in the current batch, so a failed count at position k maps to
        // mappings[batchStartIndex + k]. For example, 1200 mappings flush at i = 499 and 999, and
        // the last 200 start at index 1000.
        PreparedStatement ps = null;
        int totalAffected = 0;

        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            int batchCount = 0;
            int batchStartIndex = 0;

            for (int i = 0; i < mappings.size(); i++) {
                MoMapping mapping = mappings.get(i);
                int paramIndex = 1;

                // First parameter: key column = newMO
                ps.setLong(paramIndex++, mapping.newMo);

                // REPLACE parameters: for each replace column, set oldMO string and newMO string
                for (String col : config.replaceColumns) {
                    ps.setString(paramIndex++, String.valueOf(mapping.oldMo));
                    ps.setString(paramIndex++, String.valueOf(mapping.newMo));
                }

                // WHERE parameter: oldMO
                ps.setLong(paramIndex, mapping.oldMo);
                ps.addBatch();

                batchCount++;

                // batchCount always equals i + 1 here, so this flushes after every 500th mapping.
                if (batchCount % UPDATE_BATCH_SIZE == 0) {
                    try {
                        totalAffected += sumBatchResults(ps.executeBatch());
                    } catch (BatchUpdateException bue) {
                        // Counts that succeeded before the failure are added first; the retry then
                        // adds rows changed by the entries marked as failed.
                        totalAffected += sumBatchResults(bue.getUpdateCounts());
                        // Retry failed entries individually
                        totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, i + 1, bue.getUpdateCounts());
                    }
                    ps.clearBatch();
                    batchStartIndex = i + 1;
                }
            }

            // Flushes the final partial batch; a list whose size is an exact multiple of 500 has
            // nothing left here.
            if (batchCount % UPDATE_BATCH_SIZE != 0) {
                try {
                    totalAffected += sumBatchResults(ps.executeBatch());
                } catch (BatchUpdateException bue) {
                    totalAffected += sumBatchResults(bue.getUpdateCounts());
                    totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, mappings.size(), bue.getUpdateCounts());
                }
            }
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        return totalAffected;
    }

    //Retries the batch entries marked as failed, one statement at a time
    private int retryFailedMappings(String sql, TableConfig config, List<MoMapping> mappings, int startIndex, int endIndex, int[] updateCounts) {
        // Re-runs, one statement at a time, only the positions in updateCounts marked
        // EXECUTE_FAILED, binding the same parameter order as the batch. It returns the rows those
        // retries changed, or 0 if the statement cannot be prepared.
        int retryAffected = 0;
        int retryCount = 0;
        PreparedStatement retryPS = null;

        try {
            retryPS = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < updateCounts.length; i++) {
                if (updateCounts[i] == Statement.EXECUTE_FAILED) {
                    MoMapping mapping = mappings.get(startIndex + i);
                    try {
                        int paramIndex = 1;
                        retryPS.setLong(paramIndex++, mapping.newMo);
                        for (String col : config.replaceColumns) {
                            retryPS.setString(paramIndex++, String.valueOf(mapping.oldMo));
                            retryPS.setString(paramIndex++, String.valueOf(mapping.newMo));
                        }
                        retryPS.setLong(paramIndex, mapping.oldMo);
                        int result = retryPS.executeUpdate();
                        retryAffected += result;
                        retryCount++;
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        AMLog.debug("MigrationFramework :: Retry failed for " + config.tableName + " oldMo=" + mapping.oldMo + ": " + msg);

                        // Stop retrying on integer overflow errors
                        if (msg != null && (msg.contains("Arithmetic overflow error converting expression to data type int") || msg.contains("integer out of range"))) {
                            break;
                        }
                    }
                }
            }
            if (retryCount > 0) {
                AMLog.debug("MigrationFramework :: Retried " + retryCount + " failed mappings for " + config.tableName + ", " + retryAffected + " rows affected");
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to prepare retry statement for " + config.tableName + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(retryPS);
        }
        return retryAffected;
    }

	/**
	 * Adds only positive counts, so SUCCESS_NO_INFO (-2) and EXECUTE_FAILED (-3) add nothing. When
	 * a driver reports no counts, the total is therefore lower than the rows actually changed.
	 */
	private int sumBatchResults(int[] results) {
		int sum = 0;
		for (int r : results) {
			if (r > 0) {
				sum += r;
			}
		}
		return sum;
	}

	// Deletes old MOs from AM_ManagedObject after successful migration (MSSQL/PostgreSQL specific syntax)
	private void deleteOldMOsForStatus(int status) throws Exception {
		if (DBQueryUtil.isMssql()) {
			executeUpdate("DELETE t FROM AM_ManagedObject t INNER JOIN AM_SECONDARY_MO_ID_STATUS m ON t.RESOURCEID = m.OLDMO WHERE m.STATUS = ?", status);
		} else {
			executeUpdate("DELETE FROM AM_ManagedObject t USING AM_SECONDARY_MO_ID_STATUS m WHERE t.RESOURCEID = m.OLDMO AND m.STATUS = ?", status);
		}
	}

	/**
	 * Moves all rows at oldStatus, of any type, in one statement and returns how many changed.
	 */
	private int updateStatus(int newStatus, int oldStatus) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?");
			ps.setInt(1, newStatus);
			ps.setInt(2, oldStatus);
			int affected = ps.executeUpdate();
			AMLog.debug("MigrationFramework :: Status transition " + oldStatus + " -> " + newStatus + ", rows affected: " + affected);
			return affected;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Types come from the secondary table through NEWMO, so a mapping with no secondary row adds
	 * no type.
	 */
	private List<String> getDistinctTypesForStatus(int status) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> distinctTypes = new ArrayList<>();
		try {
			ps = AMConnectionPool.getPreparedStatement(
				"SELECT DISTINCT smo.TYPE FROM AM_SECONDARY_MO_ID_STATUS m " +
				"INNER JOIN AM_Secondary_ManagedObject smo ON m.NEWMO = smo.RESOURCEID " +
				"WHERE m.STATUS = ?");
			ps.setInt(1, status);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				distinctTypes.add(rs.getString(1));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return distinctTypes;
	}

	/**
	 * Runs a statement with one integer parameter; the row count is logged, not returned.
	 */
	private void executeUpdate(String sql, int param) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(sql);
			ps.setInt(1, param);
			int affected = ps.executeUpdate();
			AMLog.debug("MigrationFramework :: Executed update, rows affected: " + affected);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

    /**
     * reschedule() looks the scheduler up by this name, so both must use the same value.
     */
    private static final String SCHEDULER_NAME = "SecondaryMO_Migration";

    //Creates the scheduled migration task using Scheduler API
    public void startScheduledMigration() {
        // Schedules one task: on the admin server it runs after 60 seconds, on a managed server at
        // once. Later runs come only from reschedule(), each as a new one-shot task.
        try {
            long initialDelay = 60000L; //On the admin server the first migration runs after this delay.
            Scheduler secondaryMoScheduler = Scheduler.createScheduler(SCHEDULER_NAME, 1);
            secondaryMoScheduler.start();
            secondaryMoScheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + (EnterpriseUtil.isAdminServer() ? initialDelay : 0));
            String mode = EnterpriseUtil.isAdminServer() ? "Admin" : "Managed";
            AMLog.debug("MigrationFramework :: Scheduled migration scheduler started in " + mode + " mode with interval " + SCHEDULED_INTERVAL_MS + " ms");
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to start scheduled migration: " + e.getMessage());
        }
    }

    /**
     * False for the public constructor, which makes run() return without work.
     */
    private boolean schedulerMode = false;

    public SecondaryMoMigration() {
        //default constructor for manual runs
    }

    //Scheduler run() method: managed/admin modes. Reschedules for next interval.
    @Override
    public void run() {
        // On the admin server, loadConfiguration must run before updateArchivalTable, which reads
        // tableConfigs directly. On a managed server, scheduledMigrate loads it first. Failures
        // are logged and the finally block still decides whether to reschedule.
        if (!schedulerMode) { return; }
        try {
            if (EnterpriseUtil.isAdminServer()) {
                loadConfiguration();
                updateArchivalTable(false);
                adminScheduledMigrate();
            } else {
                scheduledMigrate();
                updateArchivalTable(true);
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Scheduler run() failed: " + e.getMessage());
        } finally {
            // The admin server reschedules every 5 minutes with no end. A managed server
            // reschedules only while archival tables are pending, so its scheduled pass stops once
            // they are done.
            if (EnterpriseUtil.isAdminServer()) {
                reschedule();
            } else {
                // Reschedule only while archival table migrations are pending.
                if (ArchivalTableIDTypeUpdater.isPendingMigrationsAvailable()) {
                    reschedule();
                }
            }
        }
    }

	private SecondaryMoMigration(boolean schedulerMode) {
		this.schedulerMode = schedulerMode;
	}

	/**
	 * Each rescheduled run uses a new instance, so configuration is parsed again. Nothing is
	 * scheduled if the named scheduler is not found.
	 */
	private void reschedule() {
		try {
			Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
			if (scheduler != null) {
				scheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + SCHEDULED_INTERVAL_MS);
			}
		} catch (Exception e) {
			AMLog.debug("MigrationFramework :: Failed to reschedule: " + e.getMessage());
		}
	}

	/**
	 * A type counts as failed when an MO with the same TYPE and RESOURCENAME is still in both
	 * tables. The IN list has one placeholder per type, bound from 1 to n. A query error is logged
	 * and treated as no failures. On failure, it raises the dashboard message and notifies the
	 * ADMIN role; each step's errors are logged separately.
	 */
	private void checkFailureAndNotify(List<String> typesToMigrate) {
		if (typesToMigrate == null || typesToMigrate.isEmpty()) {
			return;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> failedTypes = new ArrayList<>();
		
		try {
			 String inCondition = DBQueryUtil.getInPreparedStmt(typesToMigrate.size());
			 String sql = "SELECT DISTINCT mo.TYPE FROM AM_ManagedObject mo INNER JOIN AM_Secondary_ManagedObject smo ON mo.TYPE = smo.TYPE AND mo.RESOURCENAME = smo.RESOURCENAME WHERE mo.TYPE" + inCondition;
			 
			 // This query checks for any types that still have entries in AM_ManagedObject but also exist in AM_Secondary_ManagedObject.
			 // This indicates that those MOs were not properly removed from AM_ManagedObject after being migrated to secondary MO.
			 // This implies that type is still present in both tables, which indicates migration failure for that type.

			ps = AMConnectionPool.getPreparedStatement(sql);
			
			for (int i = 0; i < typesToMigrate.size(); i++) {
			 ps.setString(i + 1, typesToMigrate.get(i));
			}
			
			rs = AMConnectionPool.executeQuery(ps);
			
			while (rs.next()) {
			 failedTypes.add(rs.getString(1));
			}
			} catch (Exception e) {
			AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Error checking migration status: " + e.getMessage());
			} 
			finally {
	        AMConnectionPool.closeResultSet(rs);
	        AMConnectionPool.closePreparedStatement(ps);
	    	}
		
		if (!failedTypes.isEmpty()) {

			AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Migration failed for types: " + failedTypes);
			try {
				AMMessagesProvider.enableMessageStatus("SECONDARY_MO_MIGRATION_FAILURE");
			} catch (Exception e) {
				AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to enable dashboard message: " + e.getMessage());
			}
			
			try {
				InAppNotificationDetails notification = new InAppNotificationDetails();
				notification.setTitle("am.webclient.messages.secondarymo.migration.failure.title");
				notification.setContent("am.webclient.messages.secondarymo.migration.failure.desc");
				notification.setImagePath("/images/inapp_newsletter_icon.svg");
				
				List<String> roles = new ArrayList<>();
				roles.add(UserCreationUtil.ROLES.ADMIN.name());

				InAppNotificationService.notifyAPM(InAppNotificationCode.SECONDARY_MO_MIGRATION_FAILURE_NOTIFICATION,
						InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
						InAppNotificationUtil.InAppNotificationCategory.MONITOR,
						notification, roles);
				
			} catch (Exception e) {
				AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to send InApp notification: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns true as soon as one newMo is below 10000000, and false for an empty list.
	 */
	private boolean isCentralServerIDsPresent(List<MoMapping> mappings) {
		for (MoMapping mapping : mappings) {
			if (mapping.newMo < 10000000L) {
				return true;
			}
		}
		return false;
	}
}
