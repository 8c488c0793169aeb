/*
 * Stores monitor-group rules in AM_MG_RULEMANAGER, caches the rule list read from the database,
 * and runs those rules against monitors through a builder class found by reflection. Add, update
 * and delete write through prepared statements and then clear the cache, so the next
 * getMonitorGroupRuleList call reads the table again. The three write statements are set by the
 * private constructor, so getInstance must run before addRule, updateRule or deleteRule use them.
 * Evaluation builds every cached rule on one builder instance first, then passes each monitor's
 * map to that same builder.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class RuleManagerUtil {

    /**
     * These statement strings are static but filled by the constructor, so they stay null until
     * getInstance has created the instance once.
     */
    private static String addRulePSID = null;
    private static String updateRulePSID = null;
    private static String deleteRulePSID = null;
    /**
     * Volatile so a thread that reads a non-null value outside the lock in getInstance sees a
     * fully constructed instance.
     */
    private static volatile RuleManagerUtil ruleUtil = null;
    
    // Caching for rules and reflection
    private static final AtomicReference<ArrayList<Properties>> CACHEDRULELIST = new AtomicReference<>();
    /**
     * Keyed by method name; evaluateRulesForMonitors stores buildRules and evaluate here so the
     * reflective lookup happens once per class load.
     */
    private static final Map<String, Method> METHODCACHE = new ConcurrentHashMap<>();
    /**
     * Shared flag written by loadRuleListFromDB and read by getMonitorGroupRuleList to decide
     * whether the list just loaded may be cached.
     */
    private static volatile boolean lastLoadFailed = false;
    /**
     * Set together with builderClass, under the class lock, the first time rules are evaluated.
     */
    private static volatile Constructor<?> builderConstructor;
    private static volatile Class<?> builderClass;

    private RuleManagerUtil() {
        addRulePSID = "INSERT INTO AM_MG_RULEMANAGER (RULEID,NAME,MONITORGROUPHAID,CONDITION,DESCRIPTION) VALUES(?,?,?,?,?)";
        updateRulePSID = "UPDATE AM_MG_RULEMANAGER SET NAME=?, MONITORGROUPHAID=?, CONDITION=?, DESCRIPTION=? WHERE RULEID=?";
        deleteRulePSID = "DELETE FROM AM_MG_RULEMANAGER WHERE RULEID=?";
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from both constructing it.
     */
    public static RuleManagerUtil getInstance() {
        if (ruleUtil == null) {
            synchronized (RuleManagerUtil.class) {
                if (ruleUtil == null) {
                    ruleUtil = new RuleManagerUtil();
                }
            }
        }
        return ruleUtil;
    }

    /**
     * Get cached rule list, loading from DB if not cached
     */
    public static ArrayList<Properties> getMonitorGroupRuleList() {
        // Fast path that takes no lock when a cached list is present.
        ArrayList<Properties> rules = CACHEDRULELIST.get();
        if (rules == null) {
            synchronized (RuleManagerUtil.class) {
                // Checked again under the lock so that when several threads miss together, only
                // the first one queries the database.
                rules = CACHEDRULELIST.get(); // Double-check
                if (rules == null) {
                    rules = loadRuleListFromDB();
                    // A failed load is returned but not cached. For example, if the query throws,
                    // the caller gets an empty or partial list and the cache stays null, so the
                    // next call tries the database again.
                    if (!lastLoadFailed) {
                        CACHEDRULELIST.set(rules);
                    }
                }
            }
        }
        return rules;
    }
    
    /**
     * Invalidate rule cache - call this when rules are added/updated/deleted
     */
    public static void invalidateRuleCache() {
        // Clearing the reference makes the next getMonitorGroupRuleList call reload from the
        // database.
        CACHEDRULELIST.set(null);
    }
    
    /**
     * Load rule list directly from database (uncached)
     */
    public static ArrayList<Properties> loadRuleListFromDB() {
        ArrayList<Properties> toRet = new ArrayList<>();
        // Reset at the start of every load so an earlier failure does not keep later successful
        // loads out of the cache.
        lastLoadFailed = false;
        // Inner join on the group's resource id: a rule whose MONITORGROUPHAID has no
        // AM_ManagedObject row is left out of the list.
        String query = "SELECT AM_MG_RULEMANAGER.RULEID,AM_MG_RULEMANAGER.NAME,AM_MG_RULEMANAGER.MONITORGROUPHAID,AM_MG_RULEMANAGER.CONDITION,AM_MG_RULEMANAGER.DESCRIPTION,AM_ManagedObject.DISPLAYNAME FROM AM_MG_RULEMANAGER,AM_ManagedObject WHERE AM_MG_RULEMANAGER.MONITORGROUPHAID=AM_ManagedObject.RESOURCEID";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) {
                Properties prop = new Properties();
                prop.setProperty("RULEID", rs.getString(1));
                prop.setProperty("NAME", rs.getString(2));
                prop.setProperty("MONITORGROUPHAID", rs.getString(3));
                prop.setProperty("CONDITION", rs.getString(4));
                String description = rs.getString(5);
                // Properties rejects null values, so DESCRIPTION is set only when present. A null
                // in any other column throws inside the loop and marks the load as failed.
                if (description != null) {
                    prop.setProperty("DESCRIPTION", description);
                }
                prop.setProperty("MONITORGROUPNAME", rs.getString(6));
                toRet.add(prop);
            }
        } catch (Exception e) {
            // Rows added before the exception stay in the returned list, but the flag keeps that
            // list out of the cache.
            lastLoadFailed = true;
            AMLog.debug("Exception in getting Monitor Group Rule List: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Returns an empty map when the id is not numeric, no row matches or the query fails;
     * otherwise it returns the keys Name, Haid, Condition and Description.
     */
    public HashMap<String, String> getRuleDetails(String ruleId) {
        HashMap<String, String> toRet = new HashMap<String, String>();
        String query = null;
        // CONDITION is a reserved word in MySQL, so it is quoted with backticks there.
        if(DBQueryUtil.isMysql()){
        	query = "SELECT NAME, MONITORGROUPHAID, `CONDITION`, DESCRIPTION FROM AM_MG_RULEMANAGER WHERE RULEID=?";
        }
        else
        {
        	query = "SELECT NAME, MONITORGROUPHAID, CONDITION, DESCRIPTION FROM AM_MG_RULEMANAGER WHERE RULEID=?";
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // A non-numeric ruleId throws NumberFormatException here, which the catch below turns
            // into an empty result.
            ps.setInt(1, Integer.parseInt(ruleId));
            rs = ps.executeQuery();
            if (rs.next()) {
                toRet.put("Name", rs.getString(1));
                toRet.put("Haid", rs.getString(2));
                toRet.put("Condition", rs.getString(3));
                toRet.put("Description", rs.getString(4));
            }
        } catch (Exception e) {
            AMLog.debug("Exception in getting Rule Details: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Expects the keys Name, Condition, Haid and Description. Haid must parse as a long, otherwise
     * the NumberFormatException reaches the caller. Returns the new RULEID.
     */
    public int addRule(HashMap<String, String> ruleValueMap) throws SQLException, UserTransactionException, NmsStorageException {
        PreparedStatement addRulePS = null;
        try {
            addRulePS = AMConnectionPool.getPreparedStatement(addRulePSID);
            String name = ruleValueMap.get("Name");
            String condition = ruleValueMap.get("Condition");
            String haid = ruleValueMap.get("Haid");
            String description = ruleValueMap.get("Description");
            // The id is taken before the insert and bound as the first placeholder.
            int ruleId = DBQueryUtil.getIncrementedID("RULEID", "AM_MG_RULEMANAGER");
            addRulePS.setInt(1, ruleId);
            addRulePS.setString(2, name);
            addRulePS.setLong(3, Long.parseLong(haid));
            addRulePS.setString(4, condition);
            addRulePS.setString(5, description);
            addRulePS.executeUpdate();
            
            // Invalidate cached rules after adding new rule
            RuleManagerUtil.getInstance();
            // Runs only after executeUpdate succeeds; if the insert throws, the cache is left as
            // it was.
            RuleManagerUtil.invalidateRuleCache();
            return ruleId;
        } finally {
            // The statement is closed even when the insert fails; SQL and parse errors still
            // propagate to the caller.
            AMConnectionPool.closePreparedStatement(addRulePS);
        }
    }

    /**
     * Also needs a numeric RuleID entry, which selects the row to change.
     */
    public void updateRule(HashMap<String, String> ruleValueMap) throws SQLException, UserTransactionException, NmsStorageException {
        PreparedStatement updateRulePS = null;
        try {
            updateRulePS = AMConnectionPool.getPreparedStatement(updateRulePSID);
            String ruleId = ruleValueMap.get("RuleID");
            String name = ruleValueMap.get("Name");
            String condition = ruleValueMap.get("Condition");
            String haid = ruleValueMap.get("Haid");
            String description = ruleValueMap.get("Description");
            updateRulePS.setString(1, name);
            updateRulePS.setLong(2, Long.parseLong(haid));
            updateRulePS.setString(3, condition);
            updateRulePS.setString(4, description);
            // The id is bound last because the WHERE placeholder is the fifth one in the
            // statement.
            updateRulePS.setInt(5, Integer.parseInt(ruleId));
            updateRulePS.executeUpdate();
            
            // Invalidate cached rules after update
            RuleManagerUtil.getInstance();
            RuleManagerUtil.invalidateRuleCache();
        } finally {
            AMConnectionPool.closePreparedStatement(updateRulePS);
        }
    }

    public void deleteRule(List<String> ruleIds) throws SQLException, UserTransactionException, NmsStorageException {
        // A null or empty list returns before any statement is obtained, and the cache is left
        // untouched.
        if (ruleIds == null || ruleIds.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteRulePSID);
            for (String ruleId : ruleIds) {
                // Blank ids are skipped. A non-numeric id throws before executeBatch, so none of
                // the batched deletes run.
                if (ruleId == null || ruleId.trim().isEmpty()) {
                    continue;
                }
                ps.setInt(1, Integer.parseInt(ruleId));
                ps.addBatch();
            }
            // All queued deletes run in one batch.
            AMConnectionPool.executeBatch(ps);
            
            // Invalidate cached rules after deletion
            RuleManagerUtil.getInstance();
            RuleManagerUtil.invalidateRuleCache();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Evaluate Rules for given Monitors
     * Uses cached reflection lookups
     * @param monitorList List of monitor property maps
     */
    public static void evaluateRulesForMonitors(ArrayList<HashMap<String, String>> monitorList) {
        // With no monitors, the method returns before loading rules or the builder class.
        if (monitorList == null || monitorList.isEmpty()) {
            return;
        }
        
        try {
            // Initialize the rule evaluation engine with caching
            RuleManagerUtil.getInstance();
            // May come from the cache, so rules changed since the last invalidation are only seen
            // after that invalidation happens.
            ArrayList<Properties> ruleList = RuleManagerUtil.getMonitorGroupRuleList();
            
            // Use cached class and constructor
            if (builderClass == null) {
                // The class is loaded by name once, and its public no-argument constructor is kept
                // for reuse on later calls.
                synchronized (RuleManagerUtil.class) {
                    if (builderClass == null) {
                        builderClass = Class.forName("com.adventnet.appmanager.server.framework.ruleManager.Rule$Builder");
                        builderConstructor = builderClass.getConstructor();
                    }
                }
            }
            
            // A new builder is created on each call, so rules built here do not carry over to the
            // next evaluation.
            Object builder = builderConstructor.newInstance();
            
            // Use cached methods
            Method buildRulesMethod = METHODCACHE.computeIfAbsent("buildRules", k -> {
                try {
                    return builderClass.getMethod("buildRules", String.class, String.class);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("buildRules method not found", e);
                }
            });
            Method evaluateMethod = METHODCACHE.computeIfAbsent("evaluate", k -> {
                try {
                    return builderClass.getMethod("evaluate", HashMap.class);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("evaluate method not found", e);
                }
            });
            
            // Build all rules before evaluating
            for (Properties ruleProp : ruleList) {
                // Each rule is built on its own: one bad CONDITION is logged and skipped, and the
                // rest are still built.
                try {
                    String expression = ruleProp.getProperty("CONDITION");
                    String haid = ruleProp.getProperty("MONITORGROUPHAID");
                    buildRulesMethod.invoke(builder, expression, haid);
                } catch (Exception e) {
                    AMLog.debug("Exception building rule: " + e.getMessage(), e);
                }
            }

            // Evaluate rules for all monitors
            for (HashMap<String, String> bindings : monitorList) {
                try {
                    // Each monitor's map is evaluated against every rule built above; a failure
                    // for one monitor does not stop the others.
                    evaluateMethod.invoke(builder, bindings);
                } catch (Exception e) {
                    AMLog.debug("Exception evaluating rule for monitor: " + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Catches class loading, construction and lookup failures, so this method never throws
            // to its caller.
            AMLog.debug("Exception in evaluating rules: " + e.getMessage(), e);
        }
    }

}
