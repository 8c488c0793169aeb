/*
 * Selects the resources whose configuration items need syncing and pushes each one through
 * DBUtil.updateCIUsingScheduler, one at a time. processData picks a query from SDPODCISyncUtil
 * based on the inherited sync-mode checks, and getResourceIdsToSync reads the ids from it. The
 * elapsed time is logged for each resource and for the whole pass.
 */
package com.me.apm.cmdb.cisync.ServiceNow;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ServiceNowCISyncHandler extends CISyncHandler {

	@Override
	public void processData(long modTime, int cmdbResyncObjectIndexer) {
		PreparedStatement ps = null;
		try {
			// The mode checks are tried in this order and the first true one decides the query;
			// the fallback passes 0 as the indexer.
			if(isSmartCISyncMode()){
				ps = SDPODCISyncUtil.getQuery(modTime, cmdbResyncObjectIndexer);
			}else if(isSmartFieldsSyncMode()){
				ps = SDPODCISyncUtil.getQuery(SDPODCISyncUtil.getConditionForFieldsUpdate(cmdbResyncObjectIndexer, modTime));
			}else if (isSelectCISyncMode()){
				ps = SDPODCISyncUtil.getQuery(getSelectedResourceIds());
			}else{
				ps = SDPODCISyncUtil.getQuery(modTime,0);
			}
			AMLog.logCiSync("ServiceNowCISyncHandler.processData() | Prepared statement : "+ps.toString());
			// All ids are read before any update starts, so the list for this pass is fixed even
			// if updates change the underlying rows.
			List<Integer> resIdsToSync = getResourceIdsToSync(ps);
			long syncStarted = System.currentTimeMillis();
			AMLog.logCiSync("Syncing for CMDB started at " + syncStarted + " | No. of cmdbResyncResIds : " + resIdsToSync.size());
			for (Integer resId : resIdsToSync) {
				long startMillis = System.currentTimeMillis();
				AMLog.logCiSync( "Start timer for resid - " + resId + " startMillis: " + startMillis);
				// The catch sits outside the loop, so an exception here also skips every id after
				// this one.
				DBUtil.updateCIUsingScheduler(resId);
				long endmillis = System.currentTimeMillis();
				AMLog.logCiSync("End timer for resid - " + resId + " endmillis: " + endmillis);
				long diffTime = endmillis - startMillis;
				AMLog.audit("CMDBResyncObject - Time elapsed for addCI for resid " + resId + " in millis - " + diffTime);
				AMLog.logCiSync("FINISHED RESYNC FOR RESID : "+resId);
			}
			long syncEnded = System.currentTimeMillis();
			AMLog.logCiSync("Syncing for CMDB ended at " + syncEnded +" | Overall time elapsed = "+(syncEnded-syncStarted));
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Gets the list of resource ids which are to be synced.
	 * 
	 * @return List<Integer>
	 */
	private List<Integer> getResourceIdsToSync(PreparedStatement ps) {

		List<Integer> resIds = new ArrayList<Integer>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				// RESOURCEID is read as a long and narrowed with intValue, so only its low 32 bits
				// are kept.
				resIds.add((new Long(rs.getLong("RESOURCEID")).intValue()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// If the query fails, the ids collected so far are returned (possibly none) rather than an
		// exception.
		return resIds;
	}
}
