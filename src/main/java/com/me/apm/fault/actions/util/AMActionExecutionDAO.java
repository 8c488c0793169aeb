/*
 * Hands out MAPPINGID values for AM_ACTION_EXECUTION_AUDIT rows, with each server drawing from its
 * own numeric range. The first call seeds a cached counter from the highest id already stored in
 * that range, and later calls only increment it in memory. When the counter reaches the end of the
 * range, the lowest free id that follows an existing row is returned instead, or -1 when none fits
 * the range.
 */
package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMActionExecutionDAO {

    /**
     * The value -1 marks the counter as not yet seeded from the database; the counter is shared by
     * all callers and guarded by the synchronized getMappingId.
     */
    private static Long mappingId = -1l;
    private static Long startRange;
    private static Long endRange;
    private static final Long MAPPINGID_RANGE = 10000000000l;

    public static synchronized Long getMappingId(){
        ResultSet rs = null;
        ResultSet rsm = null;

        try{
            if(mappingId<0){
            	// Example: managed server index 2 gives the range 20000000000 up to but not
            	// including 30000000000, while the admin server uses 10000 up to 10000000000.
            	startRange = MAPPINGID_RANGE * EnterpriseUtil.getManagedServerIndex();
	            endRange = startRange + MAPPINGID_RANGE;
	            if(EnterpriseUtil.isAdminServer()){
	                startRange = 10000l;
	                endRange = 10000000000l;
	            }

                if(EnterpriseUtil.isAdminServer()){
                    String query="SELECT MAX(MAPPINGID) FROM AM_ACTION_EXECUTION_AUDIT WHERE MAPPINGID >= 10000 AND MAPPINGID < 10000000000";
                    rs = AMConnectionPool.executeQueryStmt(query);
                }else{
                    String query="SELECT MAX(MAPPINGID) FROM AM_ACTION_EXECUTION_AUDIT WHERE MAPPINGID >= "+startRange+" AND MAPPINGID < "+endRange;
                    rs = AMConnectionPool.executeQueryStmt(query);
                }
                if(rs.next()){
                    mappingId = rs.getLong(1);
                }
                // MAX over no rows is SQL NULL, which getLong reads as 0, so an empty range starts
                // the counter at startRange.
                if(mappingId>0){
                    mappingId++;
                }else{
                    mappingId = startRange;
                }
            }else{
                mappingId++;
            }
            
            // A gap id found here is returned without being stored in mappingId, so the next call
            // increments past endRange again and repeats the search.
            if(mappingId>=endRange){
                if(!EnterpriseUtil.isAdminServer()){
                    Long mapId = getMissingSequence();
                    if(mapId!=-1 && mapId>=startRange && mapId<endRange){
                        return mapId;
                    }else{
                        AMLog.debug("AMActionExecutionDAO :: getMappingId() :: Mapping Id out of range. ");
                        return -1l;
                    }
                }else{
                    // On the admin server the stored maximum is read again and the counter is
                    // reset from it; the gap search runs only if that value still reaches
                    // endRange.
                    String query="SELECT MAX(MAPPINGID) FROM AM_ACTION_EXECUTION_AUDIT WHERE MAPPINGID >= 10000 AND MAPPINGID < 10000000000";
                    rsm = AMConnectionPool.executeQueryStmt(query);

                    if(rsm.next()){
                        mappingId = rsm.getLong(1);
                    }
                    if(mappingId>0){
                        mappingId++;
                    }else{
                        mappingId = startRange;
                    }

                    if(mappingId>=endRange){
                        Long mapId = getMissingSequence();
                        if(mapId!=-1 && mapId>=startRange && mapId<endRange){
                            return mapId;
                        }else{
                            AMLog.debug("AMActionExecutionDAO :: getMappingId() :: Mapping Id out of range. ");
                            return -1l;
                        }
                    }
                }
            }
        }catch(Exception e){
            // After an exception the method falls through and returns mappingId as it stands,
            // which is -1 if seeding never completed.
            AMLog.debug("AMActionExecutionDAO :: getMappingId() :: Exception Occured while fetching Max MappingId. Error Message: "+e.getMessage());
                 e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rsm);
        }
        return mappingId;
    }
    private static Long getMissingSequence(){
        Long mapId=(long)-1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            // Finds the smallest id that follows an existing row inside the open range and has no
            // row of its own; for stored ids 5, 6 and 8 it yields 7.
            ps = AMConnectionPool.getPreparedStatement("SELECT MIN(SMO1.MAPPINGID + 1) AS Missing_Sequence FROM AM_ACTION_EXECUTION_AUDIT SMO1 WHERE SMO1.MAPPINGID > ? AND SMO1.MAPPINGID < ? AND NOT EXISTS (SELECT 1 FROM AM_ACTION_EXECUTION_AUDIT SMO2 WHERE SMO2.MAPPINGID = SMO1.MAPPINGID + 1)");
            ps.setLong(1,startRange);
            ps.setLong(2,endRange);

            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                // If no rows qualify, MIN gives NULL, which is read as 0.
                mapId = rs.getLong("Missing_Sequence");
            }
        }catch(Exception e){
            AMLog.debug("AMActionExecutionDAO :: getMissingSequence() :: Exception Occured while fetching Missing Sequence for MappingId. Error Message: "+e.getMessage());
                 e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return mapId;
    }
}
