/*
 * Allocates resource ids for secondary managed objects and runs insert, lookup, rename, type query
 * and delete statements against AM_Secondary_ManagedObject. Ids come from static counters. On the
 * admin server they come from a fixed central range starting at 1000000. On other servers they
 * come from a block whose start is SECONDARY_MO_RESOURCEID_RANGE times the server index. The first
 * call seeds the counter from the table's MAX, later calls increment it in memory, and once a
 * managed server's block runs out the first gap in the block is used. createSecondaryMO takes an
 * id this way and inserts the row, while the readers return empty objects or maps instead of
 * throwing.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMSecondaryManagedObjectDao {

	/**
	 * Counter for managed-server ids; -1 means not yet seeded. It is shared by every caller in the
	 * JVM and only changed inside the synchronized getSecondaryResourceId.
	 */
	private static Long resourceId = -1l;
	/**
	 * Bounds of the block used by the most recent allocation, set by both allocators.
	 * getMissingSequenceForSecondaryMO and createSecondaryMO read them, and they stay null until
	 * the first allocation.
	 */
	private static Long startResourceIdRange;
	private static Long endResourceIdRange;
	/**
	 * The central range is half-open, [1000000, 9999999), so the end value itself is never handed
	 * out.
	 */
	private static final long CENTRAL_SECONDARY_RESOURCEID_START = 1000000L;
    private static final long CENTRAL_SECONDARY_RESOURCEID_END = 9999999L;
	/**
	 * -1 until the first call seeds it from the table; after that it only grows.
	 */
	private  static long centralSecondaryResourceId = -1L;
	/* Resource ID pooling for Central's Secondary MO */
    public static synchronized long getCentralSecondaryResourceId() throws Exception {
        // Seeds the counter from the table only once per JVM; later calls just increment.
        if(centralSecondaryResourceId < 0L) {
            startResourceIdRange = CENTRAL_SECONDARY_RESOURCEID_START;
            endResourceIdRange = CENTRAL_SECONDARY_RESOURCEID_END;
            ResultSet rs = null;
            try {
                // MAX over no rows yields a single NULL row, and JDBC getLong returns 0 for NULL,
                // so maxId 0 falls below the start. The counter then becomes 999999, and the
                // increment below hands out 1000000 first. If the largest id found is 1000041, the
                // next id is 1000042.
                rs = AMConnectionPool.executeQueryStmt("SELECT MAX(RESOURCEID) FROM AM_Secondary_ManagedObject WHERE RESOURCEID >= " + CENTRAL_SECONDARY_RESOURCEID_START + " AND RESOURCEID < " + CENTRAL_SECONDARY_RESOURCEID_END);
                if(rs.next()) {
                    final long maxId = rs.getLong(1);
                    if(maxId >= CENTRAL_SECONDARY_RESOURCEID_START) {
                        centralSecondaryResourceId = maxId;
                    } else {
                        centralSecondaryResourceId = CENTRAL_SECONDARY_RESOURCEID_START - 1;
                    }
                } else {
                    centralSecondaryResourceId = CENTRAL_SECONDARY_RESOURCEID_START - 1;
                }
            } catch(Exception e) {
                AMLog.debug("AMSecondaryManagedObjectDao :: getCentralSecondaryResourceId() :: Exception :: " + e.getMessage());
                e.printStackTrace();
                // Rethrowing leaves the counter at -1, so the next call tries the seed query
                // again.
                throw e;
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        // The increment runs on every call, including the one that just seeded the counter.
        ++centralSecondaryResourceId;
        // When the counter reaches 9999999 this call throws. Because the counter keeps growing,
        // every later call throws as well.
        if(centralSecondaryResourceId >= CENTRAL_SECONDARY_RESOURCEID_END) {
            throw new Exception("Central Secondary Resource ID has exceeded the limit of " + CENTRAL_SECONDARY_RESOURCEID_END);
        }
        return centralSecondaryResourceId;
    }

	/**
	 * <p>Fetches the max existing Secondary level Resource ID from DB.</p>
	 * <p>If a record is found, then returns it by increamenting by 1, otherwise the allocated range start id will be first id for secondary level resources.</p>
	 * <p>Once the allocated range is exhausted, the first missing id in the range is returned.</p>
	 * @return {@link Long}
	 */
	public static synchronized Long getSecondaryResourceId() {
		ResultSet rs = null;
		try{
		    // The admin server draws only from the central range and never touches the per-server
		    // block or its counter.
		    if(EnterpriseUtil.isAdminServer()){
		        return getCentralSecondaryResourceId();
		    }
			
			// Fetch Max existing Secondary level resourceId
			if(resourceId < 0){
				// With index 3, the block is [3 × RANGE, 4 × RANGE), so servers with different
				// indexes get separate id blocks.
				startResourceIdRange = AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE * EnterpriseUtil.getManagedServerIndex();
				endResourceIdRange = startResourceIdRange + AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE;
				
				// The MAX covers only this server's block, so ids of another block are not continued.
				rs = AMConnectionPool.executeQueryStmt("SELECT MAX(RESOURCEID) FROM AM_Secondary_ManagedObject WHERE RESOURCEID >= " + startResourceIdRange + " AND RESOURCEID < " + endResourceIdRange);
				// An empty block gives a NULL MAX, which getLong reads as 0. That fails the > 0
				// test, so the first id is the block start. Otherwise the first id is MAX + 1.
				if(rs.next()){
					resourceId = rs.getLong(1);
				}
				if(resourceId > 0){
					resourceId = resourceId+1;
				}
				else{
					resourceId = startResourceIdRange;
				}
			}
			else{
				// Increment resource id for further items.
				resourceId = resourceId+1;
			}
			// Once the counter passes the block end it stays past it, so this call and every later
			// one fall back to the gap search instead of continuing upward.
			if(resourceId >= endResourceIdRange){
				return getMissingSequenceForSecondaryMO();
			}
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: getSecondaryResourceId() :: Exception Occured while fetching Max ResourceId. Error Message: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		// On an exception the counter value is returned as it stands, without the range check
		// above having run.
		return resourceId;
	}

	/**
	 * <p>Fetches the Missing Sequence for Secondary Level Resource Ids</p> 
	 * @return {@link Long}
	 */
	private static Long getMissingSequenceForSecondaryMO() {
		// Stays -1 if the query fails.
		Long missingSequence = -1l;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Takes the smallest id + 1 among rows strictly inside (start, end) whose successor
			// row is absent. For example, rows start+1, start+2 and start+4 give candidates
			// start+3 and start+5, so start+3 is returned. If no row qualifies, MIN is NULL and
			// getLong yields 0.
			ps = AMConnectionPool.getPreparedStatement("SELECT MIN(SMO1.RESOURCEID + 1) AS Missing_Sequence "
					+ "FROM AM_Secondary_ManagedObject SMO1 WHERE SMO1.RESOURCEID > ? AND SMO1.RESOURCEID < ? "
					+ "AND NOT EXISTS (SELECT 1 FROM AM_Secondary_ManagedObject SMO2 WHERE SMO2.RESOURCEID = SMO1.RESOURCEID + 1)");
			ps.setLong(1, startResourceIdRange);
			ps.setLong(2, endResourceIdRange);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				missingSequence = rs.getLong("Missing_Sequence");
			}
		} catch(Exception e) {
			AMLog.debug("AMSecondaryManagedObjectDao :: getMissingSequenceForSecondaryMO() :: Exception Occured while fetching Missing Sequence for Secondary level ResourceId. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return missingSequence;
	}

	/**
	 * <p>Creates a secondary level MO</p> 
	 * @param {@link AMSecondaryManagedObject}
	 * @return {@link Boolean}
	 */
	public static Boolean createSecondaryMO(AMSecondaryManagedObject object){
		Boolean toreturn = false;
		PreparedStatement ps = null;
		try{
			// The allocation also refreshes startResourceIdRange, so this compares against the
			// bounds of the id just taken. A -1 from a failed gap search, or a 0 from an empty
			// one, falls below any positive start and stops the insert.
			Long resourceId = getSecondaryResourceId();
			if(resourceId < startResourceIdRange){
				AMLog.debug("AMSecondaryManagedObjectDao :: createSecondaryMO() :: ResourceId range less than allocted range, So Skipped MO creation for Resource Name: "+object.getResourceName());
				return toreturn;
			}
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_Secondary_ManagedObject("
					+ "RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS,CREATIONTIME)"
					+ " VALUES(?,?,?,?,?,?,?,?)");

			ps.setLong(1, resourceId);
			ps.setString(2, object.getResourceName());
			ps.setString(3, object.getType());
			ps.setString(4, object.getDisplayName());
			ps.setString(5, object.getDescription());
			ps.setLong(6, object.getDcStarted());
			ps.setLong(7, object.getActionStatus());
			// CREATIONTIME always comes from the clock at insert time; the object's own
			// creationTime is ignored.
			ps.setLong(8,System.currentTimeMillis()); //CREATIONTIME
			AMConnectionPool.executeUpdateStmt(ps);
			// The id is written back only after the insert succeeds. If the insert fails, the
			// counter has still advanced, so it will not hand that id out again.
			object.setResourceId(resourceId);
			toreturn = true;
			FreeEditionDetails.setExtraMonitorsPage(true);
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: createSecondaryMO() :: Exception occurred while inserting secondary MO for Resource Name: "+object.getResourceName()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toreturn;
	}

	/**
	 * <p>Fetches the secondary level MO for the given resourceId combination from DB.</p> 
	 * @param {@link Long}
	 * @return {@link AMSecondaryManagedObject}
	 */
	public static AMSecondaryManagedObject getSecondaryMOForResourceId(Long resourceId){
		ResultSet rs = null;
		PreparedStatement ps = null;
		// A non-null object is returned even when no row matches. In that case resourceId stays
		// null and the two defaults stay at 1, so callers should test getResourceId() to detect a
		// miss.
		AMSecondaryManagedObject object = new AMSecondaryManagedObject();
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_Secondary_ManagedObject WHERE RESOURCEID=?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				object.setResourceId(rs.getLong("RESOURCEID"));
				object.setResourceName(rs.getString("RESOURCENAME"));
				object.setType(rs.getString("TYPE"));
				object.setDisplayName(rs.getString("DISPLAYNAME"));
				object.setDescription(rs.getString("DESCRIPTION"));
				// getLong reads a NULL column as 0, unlike the object's default of 1.
				object.setDcStarted(rs.getLong("DCSTARTED"));
				object.setActionStatus(rs.getLong("ACTIONSTATUS"));
				object.setCreationTime(rs.getLong("CREATIONTIME"));
			}
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: getSecondaryMOForResourceId() :: Exception Occured while fetching Secondary level MO for the given ResourceId: "+resourceId+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return object;
	}

	/**
	 * <p>Fetches the secondary level MO details for the given resourceIds combination from DB.</p> 
	 * @param {@link List}
	 * @return {@link HashMap}
	 */
	public static Map<Long, AMSecondaryManagedObject> getSecondaryMOForResourceId(List<Long> resourceIds){
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Keyed by resource id. Ids with no row are simply absent, and if the query fails the map
		// comes back empty or with only the rows read so far.
		Map<Long, AMSecondaryManagedObject> response = new HashMap<Long, AMSecondaryManagedObject>();
		try{
			AMSecondaryManagedObject object = null;
			int paramIndex = 1;
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM AM_Secondary_ManagedObject WHERE RESOURCEID")
				.append(DBQueryUtil.getInPreparedStmt(resourceIds.size()));
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(Long resourceId : resourceIds){
				ps.setLong(paramIndex++, resourceId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				// The per-row try lets a bad row be logged and skipped while the remaining rows
				// still load.
				try{
					object = new AMSecondaryManagedObject();
					Long resourceId = rs.getLong("RESOURCEID");
					object.setResourceId(resourceId);
					object.setResourceName(rs.getString("RESOURCENAME"));
					object.setType(rs.getString("TYPE"));
					object.setDisplayName(rs.getString("DISPLAYNAME"));
					object.setDescription(rs.getString("DESCRIPTION"));
					object.setDcStarted(rs.getLong("DCSTARTED"));
					object.setActionStatus(rs.getLong("ACTIONSTATUS"));
					object.setCreationTime(rs.getLong("CREATIONTIME"));
					response.put(resourceId, object);
				}catch(Exception ex){
					AMLog.debug("AMSecondaryManagedObjectDao :: getSecondaryMOForResourceId() :: Exception Occured while fetching Secondary level MO for the given ResourceId: "+rs.getLong("RESOURCEID")+". Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: getSecondaryMOForResourceId() :: Exception Occured while fetching Secondary level MO for the given ResourceIds: "+resourceIds+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return response;
	}

	/**
	 * <p>Fetches the secondary level MO for the given resource name combination from DB.</p> 
	 * @param {@link String}
	 * @return {@link AMSecondaryManagedObject}
	 */
	public static AMSecondaryManagedObject getSecondaryMOForResourceName(String resourceName){
		ResultSet rs = null;
		PreparedStatement ps = null;
		AMSecondaryManagedObject object = new AMSecondaryManagedObject();
		try{
			// Several rows can share a name. Only the first returned row is used, and without
			// ORDER BY which one comes first is up to the database.
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_Secondary_ManagedObject WHERE RESOURCENAME=?");
			ps.setString(1, resourceName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				object.setResourceId(rs.getLong("RESOURCEID"));
				object.setResourceName(rs.getString("RESOURCENAME"));
				object.setType(rs.getString("TYPE"));
				object.setDisplayName(rs.getString("DISPLAYNAME"));
				object.setDescription(rs.getString("DESCRIPTION"));
				object.setDcStarted(rs.getLong("DCSTARTED"));
				object.setActionStatus(rs.getLong("ACTIONSTATUS"));
				object.setCreationTime(rs.getLong("CREATIONTIME"));
			}
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: getSecondaryMOForResourceName() :: Exception Occured while fetching Secondary level MO for the given Resource Name: "+resourceName+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return object;
	}


	/**
	 * <p>Updates the Displayname based on the given resourceId.</p> 
	 * @param {@link Long},{@link String}
	 * @return {@link Boolean}
	 */
	public static Boolean updateManagedObjectDisplayName(Long resourceId,String displayName){
		Boolean status = false;
		PreparedStatement ps = null;
		try{
			String query = "UPDATE AM_Secondary_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?";
			// Ids below one block size are sent to AM_ManagedObject instead. Status becomes true
			// once the statement runs, whether or not any row matched.
			if(resourceId < AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE){
				query = "UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, displayName);
			ps.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
			status = true;
		}catch(Exception e){
			AMLog.debug("AMSecondaryManagedObjectDao :: updateManagedObjectDisplayName() :: Exception Occured while updating MO DisplayName for the given Resource Id: "+resourceId+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return status;
	}
	
	public static Long[] getResourceIdForType(String[] resourceTypes) {
        Long[] resourceIds = new Long[0];
        try {
            // Null or empty input gives an empty array, never null.
            if(resourceTypes == null || resourceTypes.length == 0){
                return resourceIds;
            }
	    StringBuilder query = new StringBuilder();
            query.append("SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE IN (");
            for(int i = 0; i< resourceTypes.length; i++){
                if(i > 0){
                    query.append(",");
                }
                // Types are inlined as quoted literals with each single quote doubled, so
                // {"A","O'B"} becomes TYPE IN ('A','O''B'). A null element throws here, and the
                // catch returns the empty array.
                query.append("'").append(resourceTypes[i].replace("'", "''")).append("'");
            }
            query.append(")");
            // Reads column 1 of each result row, which is RESOURCEID.
            List<Long> list = SQLQueryAPI.getAsList(query.toString(), 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if(list != null) {
                resourceIds = list.toArray(new Long[0]);
            }
        } catch (Exception e) {
            // On error this logs without a stack trace and returns whatever array was last
            // assigned.
            AMLog.debug("AMSecondaryManagedObjectDao :: getResourceIdForType() :: Exception occurred while fetching ResourceIds for types: "+Arrays.toString(resourceTypes)+". Error Message: "+e.getMessage());
        }
        return resourceIds;
    }
	
	

    /* Delete secondary mo corresponding to the given resourceid combination */
    public static Boolean deleteSecondaryMO(Long resourceId) {
        // Deletes by id alone; the null name adds no condition.
        return deleteSecondaryMO(resourceId, null);
    }

    /* Delete secondary mo corresponding to the given resourcename combination */
    public static Boolean deleteSecondaryMO(String resourceName) {
        // Deletes by name alone; the null id adds no condition.
        return deleteSecondaryMO(null, resourceName);
    }

    /* Delete secondary mo corresponding to the given parameters combination */
    public static boolean deleteSecondaryMO(Long resourceId, String resourceName) {
        PreparedStatement ps = null;
        boolean isDeleted = false;
        boolean hasCondition = false;  // Track if any condition exists
        try {
	    StringBuilder queryBuilder = new StringBuilder("DELETE FROM AM_Secondary_ManagedObject WHERE ");
            // Build dynamic query
            if (SecurityUtil.isValid(resourceId)) {
                queryBuilder.append("RESOURCEID = ?");
                hasCondition = true;
            }
            if (SecurityUtil.isValid(resourceName)) {
                if (hasCondition) {
                    queryBuilder.append(" AND ");
                }
                queryBuilder.append("RESOURCENAME = ?");
                hasCondition = true;
            }
            // Without this check a statement ending in a bare WHERE would be sent.
            if(!hasCondition) {
                return isDeleted; // If no condition is provided, do not perform delete operation
            }

            // Prepare the statement
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            int paramIndex = 1;
            // Binding repeats the same checks in the same order as the query build, so each
            // placeholder index matches its condition.
            if (SecurityUtil.isValid(resourceId)) {
                ps.setLong(paramIndex++, resourceId);
            }
            if (SecurityUtil.isValid(resourceName)) {
                ps.setString(paramIndex++, resourceName);
            }
            // Execute the deletion
            AMConnectionPool.executeUpdateStmt(ps);
            // True means the statement ran, not that any row was removed.
            isDeleted = true;
        } catch (Exception e) {
            // Log the exception message for diagnostics
            AMLog.debug("AMSecondaryManagedObjectDao :: deleteSecondaryMO() :: Exception Occured while deleting Secondary level MO for the given ResourceId: " 
                    + resourceId + " :: ResourceName: " + resourceName + ". Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Close prepared statement to release resources
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDeleted;
    }	
}
