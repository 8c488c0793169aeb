/*
 * Hands out MAPPINGID values for AM_EMAIL_AUDIT from a range reserved for this server and caches
 * the last id handed out in static state. The first call seeds the cache from the table's current
 * maximum in that range. When the range is used up, the lowest gap found by getMissingSequence is
 * returned instead, or -1.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMEmailAuditUtil 
{
	/**
	 * Stays at -1 until the first call seeds it; after that, each call increments it.
	 */
	private static long auditId = -1L;
	private static long startRange;
	private static long endRange;
	
	/**
	 * Width of each managed server's block: server index n owns [n*AUDITID_RANGE,
	 * (n+1)*AUDITID_RANGE), and the admin server uses [10000, AUDITID_RANGE).
	 */
	private static final long AUDITID_RANGE = 10000000000L;	
	
	/**
	 * Synchronized so that concurrent callers cannot get the same id from the shared counter. For
	 * example, with index 2 the range is [20000000000, 30000000000); a stored maximum of
	 * 20000000005 gives 20000000006, and an empty range gives 20000000000.
	 */
	public synchronized static long getAuditId()
	{
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try
		{
			if(auditId < 0)
			{
				startRange = AUDITID_RANGE * EnterpriseUtil.getManagedServerIndex();
				endRange = startRange + AUDITID_RANGE;
				if(EnterpriseUtil.isAdminServer()){
					startRange = 10000;
					endRange = AUDITID_RANGE;
				}
				if(EnterpriseUtil.isAdminServer()){
					rs1 = AMConnectionPool.executeQueryStmt("SELECT MAX(MAPPINGID) FROM AM_EMAIL_AUDIT WHERE MAPPINGID >= 10000 AND MAPPINGID < "+AUDITID_RANGE);
				} else{
					rs1 = AMConnectionPool.executeQueryStmt("SELECT MAX(MAPPINGID) FROM AM_EMAIL_AUDIT WHERE MAPPINGID >= "+startRange+" AND MAPPINGID < "+endRange);
				}
				if(rs1.next())
				{
					auditId = rs1.getLong(1);
				}
				// MAX over no rows is SQL NULL, which getLong reads as 0, so the counter starts at
				// startRange.
				if(auditId > 0){
					auditId++;
				}
				else{
					auditId = startRange;
				}
			}
			else
			{
				auditId++;
			}
			// Once the counter reaches endRange it stays there, so every later call comes back
			// into this branch.
			if(auditId >= endRange){
				if(!EnterpriseUtil.isAdminServer()){
					// The gap is returned without being stored in auditId, so calls made before
					// that row is inserted can get the same value.
					long missingSequence = getMissingSequence();
					if(missingSequence != -1 && missingSequence >= startRange && missingSequence < endRange){
						return missingSequence;
					}else{
						AMLog.debug("AMEmailAuditUtil :: getAuditId() :: Mapping Id out of range. ");
						return -1L;
					}
				} else {
					// The admin server reads the current maximum from the table again before
					// falling back to gap search.
					rs2 = AMConnectionPool.executeQueryStmt("SELECT MAX(MAPPINGID) FROM AM_EMAIL_AUDIT WHERE MAPPINGID >= 10000 AND MAPPINGID < "+AUDITID_RANGE);
					if(rs2.next())
					{
						auditId = rs2.getLong(1);
					}
					if(auditId > 0){
						auditId++;
					}
					else{
						auditId = startRange;
					}
					if(auditId >= endRange){
						long missingSequence = getMissingSequence();
						if(missingSequence != -1 && missingSequence >= startRange && missingSequence < endRange){
							return missingSequence;
						} else{
							AMLog.debug("AMEmailAuditUtil :: getAuditId() :: Mapping Id out of range. ");
							return -1L;
						}
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("AMEmailAuditUtil :: getAuditId() :: Exception Occurred while fetching Max auditId. Error Message: "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closeResultSet(rs2);
		}
		return auditId;
	}
	
	/**
	 * Returns the smallest MAPPINGID+1 with no row after it, among ids strictly inside the static
	 * range set by getAuditId. For example, rows 5, 6 and 8 give 7. A gap equal to endRange is
	 * rejected by the caller's bounds check.
	 */
	private static long getMissingSequence()  
	{
		long missingSequence = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT MIN(SMO1.MAPPINGID + 1) AS Missing_Sequence FROM AM_EMAIL_AUDIT SMO1 WHERE SMO1.MAPPINGID > ? AND SMO1.MAPPINGID < ? AND NOT EXISTS (SELECT 1 FROM AM_EMAIL_AUDIT SMO2 WHERE SMO2.MAPPINGID = SMO1.MAPPINGID + 1)");
			ps.setLong(1, startRange);
			ps.setLong(2, endRange);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				missingSequence = rs.getLong("Missing_Sequence");
			}
		}catch(Exception e){
			AMLog.debug("AMEmailAuditUtil :: getMissingSequence() :: Exception Occurred while fetching Missing Sequence for auditId. Error Message: "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return missingSequence;
	}
}
