/*
 * Rewrites the stored identifier of each virtual machine under one ESX host, from the plain UUID
 * held in the database to the resource name VMWareAPIUtil.getVMResourceName builds from the VM's
 * UUID and instance UUID. performUUIDMigration drives one run: it checks the completion flag and
 * the per-host failure count, loads the stored VMs and prepares statements, reads the live
 * inventory, pairs stored rows with inventory entries, batches renames into several tables,
 * mirrors the AM_ManagedObject change for managed servers, renames running collectors, and marks
 * the host's ESX args row done. Failures raise a static per-host counter that all instances share;
 * once it passes the limit, later runs skip and getFailureErrorMessage returns an error line. The
 * prepared statements are instance fields opened in initializeStmts and closed in the finally
 * block of performUUIDMigration.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VMUUIDMigrationHandler {

	/**
	 * A run is skipped only when the count is greater than this, so counts 0 to 5 all run and a
	 * host gets six failing attempts before it is skipped.
	 */
	private static final int MIGRATION_FAILURE_RETRY_LIMIT = 5;

	/**
	 * Column in the ESX args table that updateArgsTableAsCompleted sets to "true" once the host is
	 * done.
	 */
	public static final String ARGS_UUID_MIGRATION = "UUIDMigration";

	private int esxResourceId = -1;

	private ManagedEntity[] vmEntitiesInEsx = null;

	/**
	 * VMs whose GuestConfig argument is "1"; only their old UUID is also renamed in CollectData,
	 * HostDetails and ManagedObject.
	 */
	private List<Integer> guestOsConfiguredVMResids = new ArrayList<>();

	/**
	 * Starts with every VM under the host and loses each one that getMigratedData pairs with an
	 * inventory entry; unmanageNonMigratedVMs reads what is left.
	 */
	private List<Integer> nonMigratedVMResids = new ArrayList<>();

	/**
	 * Keyed by resource id in ascending order, from the ORDER BY kept by the LinkedHashMap; "UUID"
	 * holds the stored RESOURCENAME and "NAME" the display name.
	 */
	private Map<Integer, Map<String, String>> vmsInAPMDB = new LinkedHashMap<>();

	/**
	 * getMigratedData removes each entry it pairs, so one inventory VM is paired with at most one
	 * stored row.
	 */
	private List<Map<String, String>> vmInESXInventoryMap = new ArrayList<>();

	/**
	 * Kept as SQL text as well as prepared, so synchUpdatedData can write the same statement to
	 * the enterprise sync file.
	 */
	private String amManagedObjectUpdateQuery;
	
	private String esxArgsTableUpdateQuery;
	
	private PreparedStatement psCollectData;

	private PreparedStatement psHostDetails;

	private PreparedStatement psManagedObject;

	private PreparedStatement psAMScriptArgs;

	private PreparedStatement psAMManagedObject;
	
	private PreparedStatement psEsxArgsTable;

	/**
	 * Starts from the caller's value; performUUIDMigration sets it true on success or when there
	 * is nothing to do, false when retries are used up, and leaves it unchanged when an exception
	 * is caught.
	 */
	private boolean isMigrationCompletedForAllVMs;

	// Migration failure count per ESX resource id
	private static Hashtable<Integer, Integer> migrationFailureCount = new Hashtable<Integer, Integer>();

	public VMUUIDMigrationHandler(int esxResourceid, ManagedEntity[] vmEntitiesInEsx, boolean isMigrationCompletedForAllVMs) {

		this.esxResourceId = esxResourceid;
		this.vmEntitiesInEsx = vmEntitiesInEsx;
		this.isMigrationCompletedForAllVMs = isMigrationCompletedForAllVMs;
		StartUtil.printStr("VMUUIDMigrationHandler :: Migration process started");

	}

	/**
	 * A type id of -1 throws RuntimeException, which performUUIDMigration catches and counts as
	 * one failure.
	 */
	private void initializeStmts() throws NmsStorageException, UserTransactionException, SQLException {

		int vmMonitorTypeId = Integer.parseInt(Constants.getTypeId("VirtualMachine")); // NO I18N
		int esxMonitorTypeId = Integer.parseInt(Constants.getTypeId("VMWare ESX/ESXi")); // NO I18N

		if (vmMonitorTypeId == -1 || esxMonitorTypeId  == -1) {
			throw new RuntimeException("VMUUIDMigrationHandler : initializeStmts() : "
					+ "Monitor type value is invalid. (esxMonitorTypeId=" + esxMonitorTypeId + ",vmMonitorTypeId="
					+ vmMonitorTypeId + ")");
		}

		String vmArgsTable = "AM_ARGS_" + vmMonitorTypeId;
		String esxArgsTable = "AM_ARGS_" + esxMonitorTypeId;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// The LEFT JOIN keeps VMs that have no args row; their GuestConfig is null, so they
			// are not treated as guest configured.
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT AMO.RESOURCEID, AMO.RESOURCENAME, AMO.DISPLAYNAME, "
					+ "ARGS." + DBQueryUtil.escapeDBColumn("GuestConfig") + " FROM AM_ManagedObject AMO INNER JOIN "
					+ "AM_PARENTCHILDMAPPER PCM ON AMO.RESOURCEID=PCM.CHILDID LEFT JOIN " + vmArgsTable + " ARGS "
					+ "ON ARGS.RESOURCEID=PCM.CHILDID WHERE AMO.TYPE='VirtualMachine' AND PCM.PARENTID=? ORDER BY AMO.RESOURCEID");
			ps.setInt(1, this.esxResourceId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int resourceId = rs.getInt("RESOURCEID");
				nonMigratedVMResids.add(resourceId);
				if ("1".equals(rs.getString("GuestConfig"))) {
					guestOsConfiguredVMResids.add(resourceId);
				}
				Map<String, String> vmData = new HashMap<>();
				vmData.put("UUID", rs.getString("RESOURCENAME"));
				vmData.put("NAME", rs.getString("DISPLAYNAME"));
				this.vmsInAPMDB.put(resourceId, vmData);
			}

			// The three guest statements stay null when no VM is guest configured;
			// setUpdateBatches and executeUpdateBatches use them only for guest-configured VMs,
			// which exist only in this case.
			if (guestOsConfiguredVMResids.size() > 0) {
				this.psCollectData = AMConnectionPool
						.getPreparedStatement("UPDATE CollectData SET RESOURCENAME = ? WHERE RESOURCENAME = ?");
				this.psHostDetails = AMConnectionPool
						.getPreparedStatement("UPDATE HostDetails SET RESOURCENAME = ? WHERE RESOURCENAME = ?");
				this.psManagedObject = AMConnectionPool
						.getPreparedStatement("UPDATE ManagedObject SET NAME = ? WHERE NAME = ?");
			}

			amManagedObjectUpdateQuery = "UPDATE AM_ManagedObject SET RESOURCENAME = ? WHERE RESOURCEID = ?";
			esxArgsTableUpdateQuery = "UPDATE " + esxArgsTable + " SET "+DBQueryUtil.escapeDBColumn(ARGS_UUID_MIGRATION)+" = ? WHERE RESOURCEID = ?";
			this.psAMScriptArgs = AMConnectionPool
					.getPreparedStatement("UPDATE AM_ScriptArgs SET SCRIPTNAME = ? WHERE RESOURCEID = ?"); // NO I18N
			this.psAMManagedObject = AMConnectionPool.getPreparedStatement(amManagedObjectUpdateQuery);
			this.psEsxArgsTable = AMConnectionPool.getPreparedStatement(esxArgsTableUpdateQuery);
		} finally {
			// Only the SELECT is closed here; the update statements stay open until
			// closePreparedStatements.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	private void initializeVMEntity() {

		// Each entity is cast to VirtualMachine, so an entity of another type throws
		// ClassCastException and counts as a failed run.
		for (ManagedEntity vmEntity : this.vmEntitiesInEsx) {

			VirtualMachine vmObj = (VirtualMachine) vmEntity;
			VirtualMachineConfigInfo vmConfig = vmObj.getConfig();
			Map<String, String> vmData = new HashMap<>();
			vmData.put("UUID", vmConfig.getUuid());
			vmData.put("INSTANCEUUID", vmConfig.getInstanceUuid());
			vmData.put("NAME", vmConfig.getName());
			vmInESXInventoryMap.add(vmData);
		}
		StartUtil.printStr("VMUUIDMigrationHandler :: Initialization completed [vmsInAPMDB] => " + vmsInAPMDB
				+ ",[vmInESXInventoryMap] => " + vmInESXInventoryMap);

	}

	public void performUUIDMigration() {

		try {

			if (this.isMigrationCompletedForAllVMs) {

				isMigrationCompletedForAllVMs = true;
				return;

			}

			// For example, after six failures the count is 6, which is above 5, so the run returns
			// at once with the flag false.
			Integer failedCount = migrationFailureCount.getOrDefault(esxResourceId, 0);
			if (failedCount > MIGRATION_FAILURE_RETRY_LIMIT) {

				StartUtil.printStr("VMUUIDMigrationHandler :: Migration not needed since maximum retries reached");
				isMigrationCompletedForAllVMs = false;
				return;

			}

			// Must run before the emptiness check, because it fills vmsInAPMDB and prepares the
			// statement that updateArgsTableAsCompleted uses.
			initializeStmts();

			// With no live VMs or no stored VMs there is nothing to pair, so the host is marked
			// complete at once.
			if (vmEntitiesInEsx == null || vmEntitiesInEsx.length == 0 || this.vmsInAPMDB.isEmpty()) {
				StartUtil.printStr("VMUUIDMigrationHandler :: Migration not needed since VMs not present");
				updateArgsTableAsCompleted();
				isMigrationCompletedForAllVMs = true;
				return;
			}

			initializeVMEntity();

			List<Map<String, String>> migratedData = getMigratedData();

			// When nothing is pending, the database writes are skipped but the host is still
			// marked complete below.
			if (!migratedData.isEmpty()) {

				setUpdateBatches(migratedData);

				executeUpdateBatches();

				synchUpdatedData(migratedData);

				updateResourceNamesInScheduler(migratedData);

			}

			updateArgsTableAsCompleted();

			isMigrationCompletedForAllVMs = true;

		} catch (Exception ex) {
			
			// The args row is not marked here, so the next call for this host tries again until
			// the count passes the limit.
			Integer failedCount = migrationFailureCount.getOrDefault(esxResourceId, 0);
			failedCount = failedCount + 1;
			migrationFailureCount.put(esxResourceId, failedCount);
			
			StartUtil.printStr("VMUUIDMigrationHandler :: Migration failed due to exception :: message : "
					+ ex.getMessage() + " :: failedCount : " + failedCount);
			ex.printStackTrace(); // NO OUTPUTSTREAMCHECK
			
		} finally {
			
			closePreparedStatements();
			
		}

	}

	/**
	 * For each stored VM in resource id order, scans the remaining inventory entries. If the
	 * stored value equals the built resource name, the VM is already migrated. If it equals the
	 * raw UUID, a pending rename is recorded. For example, stored "abc" and an inventory UUID
	 * "abc" whose built name is "X" give RESOURCEID, OLD_UUID "abc" and MIGRATED_UUID "X".
	 */
	private List<Map<String, String>> getMigratedData() {

		List<Map<String, String>> migratedVMsList = new ArrayList<>();

		for (Integer resourceid : this.vmsInAPMDB.keySet()) {

			Map<String, String> vmData = this.vmsInAPMDB.get(resourceid);
			String vmUUIDinDB = vmData.get("UUID");
			Iterator<Map<String, String>> it = vmInESXInventoryMap.iterator();
			while (it.hasNext()) {

				Map<String, String> esxVMData = it.next();
				String migratedResourceName = VMWareAPIUtil.getVMResourceName(esxVMData.get("UUID"), esxVMData.get("INSTANCEUUID"));
				if (vmUUIDinDB.equals(migratedResourceName)) {
					// Already migrated
					nonMigratedVMResids.remove(resourceid);
					it.remove();
				} else if (vmUUIDinDB.equals(esxVMData.get("UUID"))) {
					// Migration pending for this vm 
					Map<String, String> vmMigrationDetails = new HashMap<>();
					vmMigrationDetails.put("RESOURCEID", resourceid.toString());
					vmMigrationDetails.put("OLD_UUID", vmUUIDinDB);
					vmMigrationDetails.put("MIGRATED_UUID", migratedResourceName);
					migratedVMsList.add(vmMigrationDetails);
					nonMigratedVMResids.remove(resourceid);
					it.remove();
					break;
				}
			}
		}
		return migratedVMsList;
	}

	/**
	 * Guest tables are matched by the old UUID text, while AM_ScriptArgs and AM_ManagedObject are
	 * matched by resource id; one batch entry is added per pending VM.
	 */
	private void setUpdateBatches(List<Map<String, String>> migratedData) throws SQLException {
		
		StartUtil.printStr("VMUUIDMigrationHandler :: VM data to be updated in DB : " + migratedData);

		for (Map<String, String> migratedVMData : migratedData) {
			
			int vmResourceId = Integer.parseInt(migratedVMData.get("RESOURCEID"));
			String migratedResourcename = migratedVMData.get("MIGRATED_UUID");
			String existingUUID = migratedVMData.get("OLD_UUID");

			if (guestOsConfiguredVMResids.contains(vmResourceId)) {

				// Migration for Guest OS configured VMs.
				this.psCollectData.setString(1, migratedResourcename);
				this.psCollectData.setString(2, existingUUID);
				this.psCollectData.addBatch();

				this.psHostDetails.setString(1, migratedResourcename);
				this.psHostDetails.setString(2, existingUUID);
				this.psHostDetails.addBatch();

				this.psManagedObject.setString(1, migratedResourcename);
				this.psManagedObject.setString(2, existingUUID);
				this.psManagedObject.addBatch();

			}

			// Migration for both Guest OS configured and non configured VMs.
			this.psAMScriptArgs.setString(1, migratedResourcename);
			this.psAMScriptArgs.setInt(2, vmResourceId);
			this.psAMScriptArgs.addBatch();

			this.psAMManagedObject.setString(1, migratedResourcename);
			this.psAMManagedObject.setInt(2, vmResourceId);
			this.psAMManagedObject.addBatch();

		}

	}

	private void executeUpdateBatches() throws SQLException, NmsStorageException, UserTransactionException {

		// Guest OS configured VMs
		if (guestOsConfiguredVMResids.size() > 0) {
			AMConnectionPool.executeBatch(psCollectData);
			AMConnectionPool.executeBatch(psHostDetails);
			AMConnectionPool.executeBatch(psManagedObject);
		}
		
		// both guest os configured and non configured VMs
		AMConnectionPool.executeBatch(psAMScriptArgs);
		AMConnectionPool.executeBatch(psAMManagedObject);
	}

	private void synchUpdatedData(List<Map<String, String>> migratedData) {

		// Only managed servers queue the AM_ManagedObject update; the values are passed as strings
		// with type tags, so RESOURCEID travels as text tagged "int".
		if (EnterpriseUtil.isManagedServer()) {

			for (Map<String, String> migratedVMData : migratedData) {
				EnterpriseUtil.addUpdateQueryToFile(this.amManagedObjectUpdateQuery,
						new String[] { migratedVMData.get("MIGRATED_UUID"), migratedVMData.get("RESOURCEID") },
						new String[] { "string", "int" });
			}
		}

	}

	private void updateResourceNamesInScheduler(List<Map<String, String>> migratedData) {

		for (Map<String, String> migratedVMData : migratedData) {

			// The collector is looked up by the resource id string; a VM with no running collector
			// is skipped, since the database already holds the new name.
			AM_KeyValueDataCollector keyValueDCObj = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance
					.get(migratedVMData.get("RESOURCEID"));
			if (keyValueDCObj != null) {
				keyValueDCObj.setResourceName(migratedVMData.get("MIGRATED_UUID"));
			}

		}

	}

	private void unmanageNonMigratedVMs() {
		
		StartUtil.printStr("VMUUIDMigrationHandler :: VM Resourceids to unmanage after migration. VM Resources="
				+ nonMigratedVMResids);
		// The leftover ids are turned into strings for updateUnManageMonitors; an exception there
		// is logged and not rethrown.
		if (nonMigratedVMResids.size() > 0) {
			Vector<String> vmstoDelete = new Vector<>();
			for (Integer resourceId : nonMigratedVMResids) {
				vmstoDelete.add(resourceId.toString());
			}
			try {
				DataCollectionControllerUtil.updateUnManageMonitors(vmstoDelete.toArray(new String[vmstoDelete.size()]),
						null);
			} catch (Exception ex) {
				StartUtil.printStr(
						"VMUUIDMigrationHandler :: Exception while unmanaging non migrated VMs => " + nonMigratedVMResids);
				ex.printStackTrace(); // NO OUTPUTSTREAMCHECK
			}
		}
		
	}
	
	/**
	 * Queues the same update in the enterprise sync file with no isManagedServer check, unlike
	 * synchUpdatedData; any SQL error propagates to performUUIDMigration's catch.
	 */
	private void updateArgsTableAsCompleted() throws NmsStorageException, UserTransactionException, SQLException {
		
		psEsxArgsTable.setString(1, "true");
		psEsxArgsTable.setInt(2, this.esxResourceId);
		AMConnectionPool.executeUpdateStmt(psEsxArgsTable);
		
		EnterpriseUtil.addUpdateQueryToFile(esxArgsTableUpdateQuery, new String[] {String.valueOf("true"), String.valueOf(this.esxResourceId)}, new String[] {"string", "int"});
		
		StartUtil.printStr("VMUUIDMigrationHandler :: Migration process completed");
	}

	/**
	 * Runs from the finally block, so statements opened by initializeStmts are released after
	 * success, failure or an early return.
	 */
	private void closePreparedStatements() {

		AMConnectionPool.closePreparedStatement(this.psCollectData);
		AMConnectionPool.closePreparedStatement(this.psHostDetails);
		AMConnectionPool.closePreparedStatement(this.psManagedObject);
		AMConnectionPool.closePreparedStatement(this.psAMScriptArgs);
		AMConnectionPool.closePreparedStatement(this.psAMManagedObject);
		AMConnectionPool.closePreparedStatement(this.psEsxArgsTable);

	}
	
	private boolean isFailureCountExceeded() {
		
		// True only once more than five failures are recorded for this host.
		return (migrationFailureCount.getOrDefault(esxResourceId, 0)) > MIGRATION_FAILURE_RETRY_LIMIT;
		
	}
	
	public String getFailureErrorMessage() {
		
		StringBuilder sb = new StringBuilder();
		// Yields one "custom_dc_error_message=" line ending in a newline when retries are used up,
		// and an empty string otherwise.
		if (isFailureCountExceeded()) {
			sb.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.esx.vm.uuid.migration.status.failed")).append("\n");
		}
		return sb.toString();
		
	}
	
	public boolean isMigrationCompletedSuccessfully() {
		
		return this.isMigrationCompletedForAllVMs;
		
	}
	
	/**
	 * Reads the database again, independent of any run's state; a VM counts as not migrated when
	 * its RESOURCENAME lacks "__". On an error, the ids gathered so far are returned.
	 */
	public List<Integer> getNonMigratedVMResourceIDs() {

		List<Integer> resourceIds = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE CHILDID=RESOURCEID AND TYPE='VirtualMachine' AND PARENTID=" + esxResourceId);
			while (rs.next()) {
				// A null RESOURCENAME throws NullPointerException here; the catch below then ends
				// the scan early.
				boolean doesNotContainsSeparator = !(rs.getString("RESOURCENAME").contains("__"));
				if (doesNotContainsSeparator) {
					resourceIds.add(rs.getInt("RESOURCEID"));
				}
			}
			AMLog.debug("VMUUIDMigrationHandler :: Fetcing non migrated VM resids => " + resourceIds);
		} catch (Exception e) {
			AMLog.debug("VMUUIDMigrationHandler :: Exception while fetcing non migrated VM resids");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resourceIds;
	
	}

}
