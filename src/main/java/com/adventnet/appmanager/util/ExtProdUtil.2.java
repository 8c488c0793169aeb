package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Contains all the necessary methods pertaining to an External Product and its associated external devices.
 * 
 *
 */
public class ExtProdUtil {
	/**
	 * Holds the cached OpManager connector key. It is reset to null when the integration is
	 * deleted.
	 */
	private static String opmConnectorApiKey = null;

	/**
	 * This method deletes the OPM Connector integration from the database and returns a boolean value about its status.
	 * 
	 * @return boolean value about the status of the operation
	 */
	@SuppressWarnings("unchecked")
	public static boolean deleteOPMIntegration(String prodID) {
		AMLog.debug("OpManager Connector : Inside deleteOPMIntegration method");
		StringBuilder deleteMOprint=new StringBuilder("");
		String userName = "";
		// On the admin server, deletions are logged under the enterprise system admin name.
		// Otherwise an empty user name is passed.
		if (EnterpriseUtil.isAdminServer) {
			userName = "systemadmin_enterprise";
		}
		// While this flag is set, the wait loop below keeps waiting. It is cleared again at the
		// end of the method, on both success and failure.
		Constants.setOpmDeletionCache(true);
		if(MyThreadLocal.getOpmThreadStatus()){
			//Checking if the data collection thread is running , if yes wait at-max for 30 seconds to stop
			AMLog.debug("OpManager Connector : Data collection thread is running , will begin the delete Operation once it is stopped... ");
			// This is a deadline 30 000 ms from now. The loop spins until the collection thread
			// stops, the flag clears or the deadline passes.
			long time = System.currentTimeMillis()+(1000*30);
			while(Constants.getOpmDeletionStatus() && System.currentTimeMillis()<time && MyThreadLocal.getOpmThreadStatus());
		}
		AMLog.debug("OpManager Connector : Starting the delete operation");
		String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%";
		ResultSet rs = null;
		StringBuilder resIDs = new StringBuilder();
		StringBuilder entities = new StringBuilder();
		String resIds = null;
		String entity = "";
		String addCondition = "-";
		String extraCondition = "";
		long masId = -1;
		boolean toReturn = true;
		Vector<String> finalBSGList = new Vector<String>();
		Vector<String> deviceBSGList = new Vector<String>();
		try{
			String psQuery = "SELECT MASID FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?  AND PRODUCT_NAME='OpManager'";
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(psQuery);
			ps.setLong(1, Long.parseLong(prodID));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				masId = rs.getLong("MASID");
				// For MASID 0 this closes the literal and excludes suffixed types, giving TYPE
				// LIKE 'OpManager%' AND TYPE NOT LIKE 'OpManager%-_'. For any other MASID, such as
				// 5, the pattern becomes 'OpManager%-5'. The suffix is appended directly after
				// 'OpManager% in every statement below, and each statement adds the closing quote.
				addCondition =  0 == masId ? "' AND TYPE NOT LIKE 'OpManager%-_" : "-" + masId;					
				// The base query at the top leaves its literal open, so this value must supply the
				// closing quote. For MASID 0 it also limits resource ids to those below
				// EnterpriseUtil.RANGE.
				extraCondition =  0 == masId ? "' AND RESOURCEID < "+EnterpriseUtil.RANGE : "'";
				// On the admin server, a MASID 0 row stops the scan so its conditions are kept.
				// Otherwise the last row read decides them.
				if(EnterpriseUtil.isAdminServer && masId == 0) break;
			}
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			query = query + extraCondition;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){resIDs.append(rs.getString(1)).append(",");}
			if(resIDs.length() > 0){resIds = resIDs.substring(0, resIDs.length()-1);}
			AMConnectionPool.closeResultSet(rs);
			// The id query is reused as a subquery here and in the deletes below, so it must keep
			// selecting RESOURCEID as its only column.
			rs = AMConnectionPool.executeQueryStmt("SELECT ID,ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (" + query + ")");
			while(rs.next()){
				// The entity key is resourceId_attribute, for example 10001_711. It is used for
				// both the alert cache and the annotation delete.
				entity = (rs.getLong(1)) + "_" + rs.getLong(2);
				entities.append(entity).append(",");
				if (AMEventRelationHandler.isAlertExistsInCache(entity)) {
					AMEventRelationHandler.removeAlertCache(entity);
				}
			}
			String associatedExtDevices = "DELETE FROM AM_AssociatedExtDevices WHERE RESID IN "
					+ "(SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%" + addCondition + "')";
			String externalDeviceDetails = "DELETE FROM ExternalDeviceDetails WHERE TYPE LIKE 'OpManager%" + addCondition + "'";
			String externalDeviceInterfaceDetails = "DELETE FROM ExternalDeviceInterfaceDetails WHERE RID IN (" + query + ")";
			String integratedProducts = "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'OpManager' AND  MASID=" + masId;
			// The replace rewrites the column name inside the NOT LIKE clause of the MASID 0 form.
			// The "-masId" form contains no TYPE, so the replace leaves it unchanged.
			String am_managedResourceType = "DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "'";
			String am_attributesDependency = "DELETE from AM_ATTRIBUTESDEPENDENCY WHERE PARENTID IN " +
					"(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%"+ 
					addCondition.replace("TYPE", "RESOURCETYPE") + "') OR CHILDID IN "+
					"(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "')" ;
			String am_attributes = "DELETE FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "'";
			String am_attributesActionMapper = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (" + query + ")";

			// When no monitor matched, resIds is still null, and the loops below get an empty
			// array.
			String[] resIdArray = resIds !=null ? resIds.split(","):new String[0];
			for(String resourceId:resIdArray) {
				AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
				deviceBSGList = getParentIdsForResourceId(resourceId);
				if(!deviceBSGList.isEmpty()){
				// Removing and then re-adding keeps each parent id only once in the final list.
				finalBSGList.removeAll(deviceBSGList);
				finalBSGList.addAll(deviceBSGList);
				}
			}
			ArrayList<String> deleteQueries = new ArrayList<String>();
			if(entities.length()>0) {
				entity=entities.substring(0, entities.length()-1);
				deleteQueries.add("DELETE FROM ANNOTATION WHERE ENTITY IN("+entity+")");
			}
			// These child-table deletes select ids through the AM_ManagedObject subquery, so they
			// must run before the AM_ManagedObject rows are deleted further down.
			deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM Alert WHERE SOURCE IN (" + query + ")");
			deleteQueries.add("DELETE FROM Event WHERE SOURCE IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN (" + query + ") OR CHILDRESOURCEID in ("+query+")");
			deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN (" + query + ")");
			// The dependency delete reads AM_ATTRIBUTES in its subqueries, so it must be queued
			// before the AM_ATTRIBUTES delete.
			deleteQueries.add(am_attributesDependency);
			deleteQueries.add(am_attributesActionMapper);
			deleteQueries.add(am_attributes);
			deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + query + ") OR CHILDID IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPENAME LIKE '%OpManager%" + addCondition.replace("TYPE", "TYPENAME") + "'");
			deleteQueries.add(am_managedResourceType);
			deleteQueries.add(associatedExtDevices);
			deleteQueries.add(externalDeviceDetails);
			deleteQueries.add(externalDeviceInterfaceDetails);
			deleteQueries.add(integratedProducts);
		    AMBatchStmtExecutor.executeBatchList(deleteQueries);

		    // The cached connector key is dropped once the integration rows are deleted.
		    opmConnectorApiKey = null;
		    
		    /* RCA calculation for deleting the devices*/
			for (String bsg : finalBSGList) {
				try {
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			HashMap toNotifier = null;
			boolean isSDPConfigured = SDPIntegConfig.getInstance().isSDPConfigured();
            boolean isRestApiEnabled = SDPIntegConfig.getInstance().isRestApiEnabled();
			for (int i = 0; i < resIdArray.length; i++) { 
			// Service desk CI deletion runs only when SDP has REST API enabled or SDP OnDemand is
			// configured. Device and link cleanup runs in either case.
			if ((isSDPConfigured && isRestApiEnabled) || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				  DBUtil.deleteCIUsingScheduler(Integer.parseInt(resIdArray[i]), DBUtil.getResourceType(resIdArray[i]));	
			}

			try {
				deleteDeviceAndLinks(resIdArray[i]);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			}
			
			// Managed servers record the same delete statements that were batched above.
			if(EnterpriseUtil.isManagedServer()){
				EnterpriseUtil.handleDeletionInAAM(resIdArray);
				EnterpriseUtil.addUpdateQueryToFile(associatedExtDevices);
				EnterpriseUtil.addUpdateQueryToFile(externalDeviceDetails);
				EnterpriseUtil.addUpdateQueryToFile(externalDeviceInterfaceDetails);
				EnterpriseUtil.addUpdateQueryToFile(integratedProducts);
				EnterpriseUtil.addUpdateQueryToFile(am_attributesDependency);
				EnterpriseUtil.addUpdateQueryToFile(am_attributesActionMapper);
				EnterpriseUtil.addUpdateQueryToFile(am_attributes);
				EnterpriseUtil.addUpdateQueryToFile(am_managedResourceType);
			}
			// Printing and deleting the MO
			List<String> moData = new ArrayList<String>();
			// Deletion log lines are gathered before the rows are removed by the delete that
			// follows.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%" + addCondition + "'");
			while(rs.next()){
					if(deleteMOprint.length()>0){
						deleteMOprint.append("\n");
					}
					deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(rs.getString("RESOURCEID"),userName,true));
			}
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE TYPE LIKE " +"'OpManager%" + addCondition + "'");
			// Caches and node lists are refreshed only after the AM_ManagedObject rows are gone,
			// so they no longer contain the deleted monitors.
			MOCacheProvider.getInstance().reload();
			DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes(null, false));
			DBUtil.setManaged_nodes(DataCollectionControllerUtil.getManaged_nodes());
			// The admin server clears its OpManager-added flag and queues a sync task to all
			// servers.
			if (EnterpriseUtil.isAdminServer) {
				Constants.setOPMAddedInAdminCache(false);
				DBUtil.deleteGlobalConfigValue("isOPMAddedInAdmin");
				HashMap<String,String> parameters = new HashMap<String, String>();
				parameters.put("isOPMAddedInAdmin","false");
				MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/removeRestrictionForOPMConnectorInMAS", "all", "POST", 20, 3);
			}
			AddOnsNotificationUtil.deleteAddOnsNotification("OpManager");
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(131, 0L, "am.webclient.addonDeletion.audit.deleteProduct.message", new String[]{OEMUtil.getOEMString("am.opmanager.productname")},System.currentTimeMillis());
			AMLog.debug("OpManager connector : OpManager delete operation completed...");
			
			if(deleteMOprint.length()>0){
				AMLog.logDeleteMO(deleteMOprint);
			}
		} catch(Exception e){
			// Any failure makes the method return false. Steps that already ran are not undone
			// here.
			toReturn = false;
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		Constants.setOpmDeletionCache(false);
		return toReturn;
	}

	/**
	 * Deletes the given external device resources and their related rows, log entries, caches,
	 * anomalies and RCA state.
	 */
	public static void deleteExtDevice(String[] resIds) {
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement ps5 = null;
		PreparedStatement ps6 = null;
		PreparedStatement ps7 = null;
		PreparedStatement ps8 = null;
		PreparedStatement ps9 = null;
		PreparedStatement ps10 = null;
		PreparedStatement ps11 = null;
		PreparedStatement ps12 = null;
		PreparedStatement ps13 = null;
		PreparedStatement ps14 = null;
		PreparedStatement ps15 = null;
		PreparedStatement ps16 = null;
		try {
			StringBuilder deleteMOprint=new StringBuilder("");
			String userName = "";
			if (EnterpriseUtil.isAdminServer) {
				userName = "systemadmin_enterprise";
			}
			Vector<String> finalBSGList = new Vector<String>();
			Vector<String> deviceBSGList = new Vector<String>();

			AMLog.debug("ExtProdUtil.deleteExtDevice() | Length of resIds : "+resIds.length);
			StringBuilder idsToBeDeleted = new StringBuilder();
			// The statements are collected in a list so one helper can execute and clear every
			// batch together.
			List<PreparedStatement> prepStatementList = new ArrayList<PreparedStatement>();
			ps1 = AMConnectionPool.getPreparedStatement("delete from AM_UnManagedNodes where RESID = ?");
			prepStatementList.add(ps1);
			ps2 = AMConnectionPool.getPreparedStatement("delete from Alert where SOURCE = ?");
			prepStatementList.add(ps2);
			ps3 = AMConnectionPool.getPreparedStatement("delete from Event where SOURCE = ?");
			prepStatementList.add(ps3);
			ps4 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = ?");
			prepStatementList.add(ps4);
			ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ID = ?");
			prepStatementList.add(ps5);
			ps6 = AMConnectionPool.getPreparedStatement("delete from AM_RCAMAPPER where PARENTRESOURCEID = ? OR CHILDRESOURCEID = ?");
			prepStatementList.add(ps6);
			ps7 = AMConnectionPool.getPreparedStatement("delete from AM_RCARULESMAPPER where RESOURCEID = ?");
			prepStatementList.add(ps7);
			ps8 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObject where RESOURCEID = ?");
			prepStatementList.add(ps8);
			ps9 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObjectData where RESID = ?");
			prepStatementList.add(ps9);
			ps10 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObjectHistoryData where RESID = ?");
			prepStatementList.add(ps10);
			ps11 = AMConnectionPool.getPreparedStatement("delete from AM_MinMaxAvgData where RESID = ?");
			prepStatementList.add(ps11);
			ps12 = AMConnectionPool.getPreparedStatement("delete from AM_MO_DowntimeData where RESID = ?");
			prepStatementList.add(ps12);
			ps13 = AMConnectionPool.getPreparedStatement("delete from AM_PARENTCHILDMAPPER where PARENTID = ? OR CHILDID = ?");
			prepStatementList.add(ps13);
			ps14 = AMConnectionPool.getPreparedStatement("delete from AM_AssociatedExtDevices where RESID = ?");
			prepStatementList.add(ps14);
			ps15 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceDetails where NAME = ?");
			prepStatementList.add(ps15);
			ps16 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceInterfaceDetails where NAME = ?");
			prepStatementList.add(ps16);

			if(resIds.length > 0) {
				long resid = 0;
				String resName = "";
				for(int i=0;i < resIds.length; i++) {
					try{
						resid = Long.parseLong(resIds[i]);
						// The name is read before any row is deleted, because the
						// ExternalDeviceDetails and interface deletes match by name, not by id.
						resName = getResName(resIds[i]);
						idsToBeDeleted.append(resIds[i]).append(",");
						if(deleteMOprint.length()>0){
							deleteMOprint.append("\n");
						}
						deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(resIds[i],userName,true));

					}catch(NumberFormatException nfe) {
						nfe.printStackTrace();
						AMLog.debug("ExtProdUtil.deleteExtDevice() | Number format exception in parsing the resourceid:"+resIds[i]);
						continue;
					}

					// The event cache entry for the device is removed as its delete rows are
					// queued.
					FaultUtil.deleteEventFromCache(resIds[i]);		
					ps1.setInt(1, Integer.parseInt(resIds[i]));
					ps1.addBatch();
					ps2.setLong(1, resid);
					ps2.addBatch();
					ps3.setLong(1, resid);
					ps3.addBatch();
					ps4.setLong(1, resid);
					ps4.addBatch();
					ps5.setLong(1, resid);
					ps5.addBatch();
					ps6.setLong(1, resid);
					ps6.setLong(2, resid);
					ps6.addBatch();
					ps7.setLong(1, resid);
					ps7.addBatch();
					ps8.setLong(1, resid);
					ps8.addBatch();
					ps9.setLong(1, resid);
					ps9.addBatch();
					ps10.setLong(1, resid);
					ps10.addBatch();
					ps11.setLong(1, resid);
					ps11.addBatch();
					ps12.setLong(1, resid);
					ps12.addBatch();
					ps13.setLong(1, resid);
					ps13.setLong(2, resid);
					ps13.addBatch();
					ps14.setLong(1, resid);
					ps14.addBatch();
					ps15.setString(1, resName);
					ps15.addBatch();
					ps16.setString(1, resName);
					ps16.addBatch();

					if (i+1==0) {
						executeAndClearPreparedStatementBatch(prepStatementList);
					}
				}
				if(deleteMOprint.length()>0){
					AMLog.logDeleteMO(deleteMOprint);
				}
				if(idsToBeDeleted.length() > 0){
					String commaDefaultStr = ",";
					// This drops the trailing comma, so "101,102," becomes "101,102".
					idsToBeDeleted.deleteCharAt(idsToBeDeleted.lastIndexOf(commaDefaultStr));
				}
			}
			AMLog.debug("ExtProdUtil.deleteExtDevice() | Value of idsToBeDeleted:"+idsToBeDeleted);
			String deleteQuery = "delete from AM_AssociatedExtDevices where RESID in ("+idsToBeDeleted+")";
			for(String resourceId: resIds) {
				AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
				deviceBSGList = getParentIdsForResourceId(resourceId);
				if(!deviceBSGList.isEmpty()){
				finalBSGList.removeAll(deviceBSGList);
				finalBSGList.addAll(deviceBSGList);
				}
				// Anomaly data is removed for every id passed in.
				AnomalyAPIImpl.getInstance().deleteAnomaly(Long.valueOf(Long.parseLong(resourceId)));
			} 
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.handleDeletionInAAM(resIds);
				}
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
				// All queued batches run here, after threshold caches and parent ids have been
				// gathered.
				executeAndClearPreparedStatementBatch(prepStatementList);
			
			for(String resourceId: resIds) {
				// The cache is told about each deletion only after the database rows are deleted.
				MOCacheProvider.safeOnResourceDeleted(Long.parseLong(resourceId));
			} 
			/* RCA calculation for deleting the devices*/
			for (String bsg : finalBSGList) {
				try {
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			HashMap toNotifier = null;
			boolean isSDPConfigured = SDPIntegConfig.getInstance().isSDPConfigured();
            boolean isRestApiEnabled = SDPIntegConfig.getInstance().isRestApiEnabled();
			for (int i = 0; i < resIds.length; i++) { 
			if ((isSDPConfigured && isRestApiEnabled) || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
	        	   DBUtil.deleteCIUsingScheduler(Integer.parseInt(resIds[i]), DBUtil.getResourceType(resIds[i]));	
			}

			try {
				deleteDeviceAndLinks(resIds[i]);
		      } catch (Exception e) {
				e.printStackTrace();
		      }
			}


		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Every statement is closed here, whether or not the batches ran.
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
			AMConnectionPool.closePreparedStatement(ps4);
			AMConnectionPool.closePreparedStatement(ps5);
			AMConnectionPool.closePreparedStatement(ps6);
			AMConnectionPool.closePreparedStatement(ps7);
			AMConnectionPool.closePreparedStatement(ps8);
			AMConnectionPool.closePreparedStatement(ps9);
			AMConnectionPool.closePreparedStatement(ps10);
			AMConnectionPool.closePreparedStatement(ps11);
			AMConnectionPool.closePreparedStatement(ps12);
			AMConnectionPool.closePreparedStatement(ps13);
			AMConnectionPool.closePreparedStatement(ps14);
			AMConnectionPool.closePreparedStatement(ps15);
			AMConnectionPool.closePreparedStatement(ps16);
		}
	}
}
