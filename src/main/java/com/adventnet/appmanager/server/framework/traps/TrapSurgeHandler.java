/*
 * Throttles trap listeners when too many traps arrive within one clock minute. It keeps two Guava
 * caches of disabled trap ids, each expiring a set time after write, plus a per-minute record of
 * recent traps. addTrapsTocache records each trap under its minute. checkAndDisableTrapListeners
 * compares that minute's count with a configured threshold, then caches one trap id (individual
 * surge) or every configured trap id (total surge). ifTrapSurgeDisabledListener and the isDisabled
 * methods answer lookups, and the first two lazily build the caches from global config flags and
 * durations.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.me.apm.server.audit.AuditUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TrapSurgeHandler {
    
    /**
     * Individual-surge cache mapping a disabled trap id to itself; it is null until the
     * individual-listener flag is seen on, and every lookup treats null as nothing disabled.
     */
    private static Cache<Long, Long> trapSurgeCache = null;
    /**
     * Total-surge cache holding every TRAPID from AM_TRAPLISTENERCONFIG plus the key 0L, whose
     * presence marks the whole surge as active.
     */
    private static Cache<Long, Long> trapSurgeAllCache = null;
    
    /**
     * Keyed by epoch minute (trapTime / 60000); each list holds one string per trap, made by
     * concatenating the trap id and its millisecond time. addTrapsTocache drops every minute older
     * than the previous one.
     */
    private static Map<Long, List<String>> map = new HashMap<Long, List<String>>();
    
    private static void createTrapSurgeCache(long minutes) {
        trapSurgeCache = CacheBuilder.newBuilder().expireAfterWrite(minutes, TimeUnit.MINUTES).build();
    }
    
    private static void createTrapSurgeAllCache(long minutes) {
        trapSurgeAllCache = CacheBuilder.newBuilder().expireAfterWrite(minutes, TimeUnit.MINUTES).build();
    }
    
    public static boolean ifTrapSurgeDisabledListener(long trapid) {
    	// A trap counts as blocked if its own id is cached or if the total-surge marker is
    	// present, whichever id is asked about.
    	if ((trapSurgeCache != null && trapSurgeCache.getIfPresent(trapid)!= null) || isTrapSurgeAllActive()) {
            return true;
        } else if (trapSurgeCache == null && DBUtil.getGlobalConfigValueasBoolean("disableIndividualTrapListener")) {
            createTrapSurgeCache(Long.parseLong(DBUtil.getGlobalConfigValue("disableTrapListenerDuration")));
        }
        return false;
    }
    
    public static boolean isDisabledDueToIndividualTrapSurge(long trapid) {
    	if ((trapSurgeCache != null && trapSurgeCache.getIfPresent(trapid)!= null)) {
            return true;
        }else{
        	return false;
        }
    }
    
    public static boolean isDisabledDueToTotalTrapSurge(long trapid) {
    	if ((trapSurgeAllCache != null && trapSurgeAllCache.getIfPresent(trapid)!= null)) {
            return true;
        }else{
        	return false;
        }
    }
    
    /**
     * Nulling drops every individually disabled id at once, and zeroed count and duration are
     * written to global config.
     */
    public static void disableTrapSurgeCache() throws Exception {
        trapSurgeCache = null;
        DBUtil.insertOrUpdateGlobalConfigValue("trapCountForTrapListener", "0");
        DBUtil.insertOrUpdateGlobalConfigValue("disableTrapListenerDuration", "0");
    }
    
    public static void disableTrapSurgeAllCache() throws Exception {
        trapSurgeAllCache = null;
        DBUtil.insertOrUpdateGlobalConfigValue("trapCountForAllTrapListeners", "0");
        DBUtil.insertOrUpdateGlobalConfigValue("disableAllTrapListenersDuration", "0");
    }
    
    /**
     * Also lazily creates the total-surge cache, which disableAllTraps needs before it does
     * anything.
     */
    public static boolean isTrapSurgeAllActive() {
        if (trapSurgeAllCache == null && DBUtil.getGlobalConfigValueasBoolean("disableAllTrapListeners")) {
            createTrapSurgeAllCache(Long.parseLong(DBUtil.getGlobalConfigValue("disableAllTrapListenersDuration")));
        }
        // Only the 0L marker counts here, not the per-trap ids that disableAllTraps also stores.
        return trapSurgeAllCache != null && trapSurgeAllCache.getIfPresent(0L) != null;
    }
    
    public static void disableAllTraps() {
        
        // The cache exists only after isTrapSurgeAllActive, ifTrapSurgeDisabledListener or
        // reinitialiseTrapSurgeAllCache has built it.
        if(trapSurgeAllCache == null) {
            return;
        }
        ResultSet rs = null;
        try
        {
        	List<Long> trapIds = new ArrayList<Long>();
            rs = AMConnectionPool.executeQueryStmt("select TRAPID from AM_TRAPLISTENERCONFIG");
            while(rs.next()) {
                trapSurgeAllCache.put(rs.getLong(1), rs.getLong(1));
                trapIds.add(rs.getLong(1));
            }
            // The marker goes in last and, sharing the same write-time expiry, lapses together
            // with the ids.
            trapSurgeAllCache.put(0L, 0L);
            // Audit arguments are the disabled ids, the configured duration and the configured
            // count plus one; an exception here or in the query is only printed, and ids already
            // cached stay disabled.
            new AuditUtil().addChangestoAudit(251, 0L, "am.auditlog.operation.trapsurge.disabled", new String[] {trapIds.toString(), DBUtil.getGlobalConfigValue("disableAllTrapListenersDuration"),""+(Long.parseLong(DBUtil.getGlobalConfigValue("trapCountForAllTrapListeners"))+1)}, System.currentTimeMillis());                
            AMLog.info("Disabled all trap listeners : Total trap cache : "+trapSurgeAllCache.asMap());
            
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        
    }
    
    public static void disableTrap(long trapid) {
        
        // As in disableAllTraps, without a created cache the surge is neither recorded nor
        // audited.
        if(trapSurgeCache == null) {
            return;
        }
        
        trapSurgeCache.put(trapid ,trapid);
        AMLog.info("Disabled trap : "+trapid+" Individual trap cache : "+trapSurgeCache.asMap());
        new AuditUtil().addChangestoAudit(251, 0L, "am.auditlog.operation.trapsurge.disabled", new String[] {""+trapid, DBUtil.getGlobalConfigValue("disableTrapListenerDuration"), ""+(Long.parseLong(DBUtil.getGlobalConfigValue("trapCountForTrapListener"))+1L)}, System.currentTimeMillis());
        
    }
    
    /**
     * Replacing the cache enables every currently disabled id again, and the new expiry applies
     * only to later entries.
     */
    public static void reinitialiseTrapSurgeCache(long minutes) {
        trapSurgeCache = null;
        createTrapSurgeCache(minutes);
    }
    
    public static void reinitialiseTrapSurgeAllCache(long minutes) {
        trapSurgeAllCache = null;
        createTrapSurgeAllCache(minutes);
    }
    
    protected static boolean checkAndDisableTrapListeners(boolean isTotalSurge,long trapTime,long trapid) {
        boolean trapsDisabled=false;
        // Integer division buckets by clock minute: trapTime 125000 ms gives minute 2, as does
        // anything from 120000 to 179999.
        long minute = trapTime/(1000*60);
        
        // When the minute has no bucket, nothing is compared and false is returned.
        if(map.containsKey(minute)) {
            List<String> trapIdsWithTimeStamp = map.get(minute);
            if(isTotalSurge)
            {
            	long trapCount = Long.parseLong(DBUtil.getGlobalConfigValue("trapCountForAllTrapListeners"));
                // The total check counts every trap in the minute whatever its id; with a
                // threshold of 50, a bucket holding 50 entries triggers disableAllTraps.
                if(trapIdsWithTimeStamp.size() >= trapCount )
                {
                	disableAllTraps();
                	trapsDisabled=true;
                	AMLog.info("Traps count cache : "+map);
                    AMLog.debug("Trap surge occurred. The number of traps per min is " + trapIdsWithTimeStamp.size() + ". Configured value is "+trapCount+". All trap listeners are disabled.");                	
                }
            	
            }
            else
            {
            	long trapCount = Long.parseLong(DBUtil.getGlobalConfigValue("trapCountForTrapListener"));
            	long count=0;
            	for(String trapIdWithTS : trapIdsWithTimeStamp)
            	{
            		// Counts entries whose text begins with the decimal digits of trapid.
            		if(trapIdWithTS.toString().startsWith(trapid+""))
            		{
            			count++;
            		}
            	}
            	if(count >= trapCount )
                {
            		disableTrap(trapid);
                	trapsDisabled=true;
                	AMLog.info("Traps count cache : "+map);
                    AMLog.debug("Trap surge occurred. The number of traps per min is " + count + ". Configured value is "+trapCount+". Trap listener disabled : "+trapid);                	
                }
            }
        }
        return trapsDisabled;
    }
    
    protected static void addTrapsTocache(long trapid,long trapTime){
        
        long minute = trapTime/(1000*60);
        List<String> list=null;
        if(map.containsKey(minute)) {
            list = map.get(minute);
        }
        else {
            list = new ArrayList<String>();
            map.put(minute, list);
        }
        // There is no separator: trapid 7 at 1000 ms is stored as "71000", which is the form the
        // prefix count above matches.
        list.add(trapid+""+trapTime);
        
        Set<Long> keySet = map.keySet();
        Iterator<Long> it = keySet.iterator();
        
        while(it.hasNext()) {
            long key = it.next();
            // With minute 10, keys 8 and below are removed; removing through the key-set iterator
            // removes them from the map too.
            if(key < minute-1)
                it.remove();
        }
        
    }
    /**
     * Removes the id from both caches; the 0L marker stays, so the total surge is still reported
     * until it expires.
     */
    public static void enableTrapListener(long trapId) {
    	if (trapSurgeCache != null) {
    		trapSurgeCache.invalidate(trapId);
    	}
    	if (trapSurgeAllCache != null) {
    		trapSurgeAllCache.invalidate(trapId);
    	}
    }
}
