package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager class for Try Now demo functionality
 * Handles demo activation, usage tracking, and limit enforcement
 */
public class TryNowDemoManager {
    public static final long BYTES_PER_GB         = 1024L * 1024L * 1024L;  // 1 GB in bytes

    /**
     * Utility method to convert bytes to GB (binary, base-2).
     *
     * @param bytes the size in bytes (may be a long value)
     * @return the size in gigabytes as a double
     */
    public static double bytesToGB(long bytes) {
        // The divisor equals BYTES_PER_GB (2^30). For example, 2,684,354,560 bytes gives 2.5.
        return bytes / 1.073741824E09; // Binary GB (base-2)
    }

    /* Try Now demo usage limits in bytes */
    // 5 GB limit in bytes (5,368,709,120 bytes)
    private static final long APPLOG_DEMO_LIMIT_BYTES_EE = 5L * 1024L * 1024L * 1024L;
    // 2.5 GB limit in bytes (2,684,354,560 bytes)
    private static final long APPLOG_DEMO_LIMIT_BYTES_PROF = (long)(2.5 * 1024L * 1024L * 1024L);

    // Demo status constants
    public static final int STATUS_NOT_ACTIVATED = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_EXPIRED = 2;      
    public static final int STATUS_LIMIT_REACHED = 3;  
    
    // Demo module enum
    public enum DemoModule {
        /**
         * The limits are already in bytes and the conversion factor is 1, so reported usage is
         * compared with them directly in bytes. If the factor changes, the stored limits must be
         * expressed in the new units too, because getUsageLimitInBytes multiplies them back by the
         * factor.
         */
        APPLOG(1001L, APPLOG_DEMO_LIMIT_BYTES_PROF, APPLOG_DEMO_LIMIT_BYTES_EE, "GB", "APPLOG", 1L);
        
        private final long moduleId;
        private final long profLimit;
        private final long eeLimit;
        private final String limitUnit;
        private final String moduleName;
        private final long unitConversionFactor; // Divisor from reported usage to limit units
        
        DemoModule(long moduleId, long profLimit, long eeLimit, String limitUnit, String moduleName, long unitConversionFactor) {
            this.moduleId = moduleId;
            this.profLimit = profLimit;
            this.eeLimit = eeLimit;
            this.limitUnit = limitUnit;
            this.moduleName = moduleName;
            this.unitConversionFactor = unitConversionFactor;
        }
        
        public long getModuleId() { return moduleId; }
        public long getDefaultLimit() { 
            // The edition is evaluated on each call. An existing demo keeps the limit stored at
            // activation and does not pick up a later edition change.
            return EnterpriseUtil.isProfEdition() ? profLimit : eeLimit; 
        }
        public String getLimitUnit() { return limitUnit; }
        public String getModuleName() { return moduleName; }
        public long getUnitConversionFactor() { return unitConversionFactor; }
    }
    
    private static ConcurrentHashMap<Long, DemoStatus> demoStatusCache = new ConcurrentHashMap<>();
    private static volatile TryNowDemoManager instance = null;
    
    /**
     * The instance is created lazily on first call. The constructor holds no state, and all status
     * data lives in the static cache.
     */
    public static TryNowDemoManager getInstance() {
        if (instance == null) {
            instance = new TryNowDemoManager();
        }
        return instance;
    }
    
    private TryNowDemoManager() {
    }
    
    /**
     * Demo status information holder
     */
    public static class DemoStatus {
        private long moduleId;
        private int status;
        private long activationTime;
        private long usageLimit;
        private long currentUsage;
        private String limitUnit;
        private String moduleName;
        private long unitConversionFactor; // Divisor from reported usage to limit units
        
        public DemoStatus(long moduleId, int status, long activationTime, 
                         long usageLimit, long currentUsage, String limitUnit, String moduleName, long unitConversionFactor) {
            this.moduleId = moduleId;
            this.status = status;
            this.activationTime = activationTime;
            this.usageLimit = usageLimit;
            this.currentUsage = currentUsage;
            this.limitUnit = limitUnit;
            this.moduleName = moduleName;
            this.unitConversionFactor = unitConversionFactor;
        }
        
        // Getters
        public long getModuleId() { return moduleId; }
        public int getStatus() { return status; }
        public long getActivationTime() { return activationTime; }
        public long getUsageLimit() { return usageLimit; }
        public long getCurrentUsage() { return currentUsage; }
        public String getLimitUnit() { return limitUnit; }
        public String getModuleName() { return moduleName; }
        public long getUnitConversionFactor() { return unitConversionFactor; }
        
        // Setters
        public void setStatus(int status) { this.status = status; }
        public void setCurrentUsage(long currentUsage) { this.currentUsage = currentUsage; }
        
        /**
         * Check if demo is currently active
         */
        public boolean isActive() {
            return status == STATUS_ACTIVE;
        }
        
        /**
         * Get usage limit in bytes
         */
        public long getUsageLimitInBytes() {
            // With APPLOG's factor of 1, this returns the stored limit unchanged, for example
            // 5,368,709,120 for EE.
            return usageLimit * unitConversionFactor;
        }
        
        /**
         * Get remaining usage in bytes
         */
        public long getRemainingUsageInBytes() {
            // This never goes negative. Usage above the limit reports 0 remaining.
            return Math.max(0, getUsageLimitInBytes() - currentUsage);
        }
        
        /**
         * Get usage limit in GB (for display purposes)
         */
        public double getUsageLimitInGB() {
            return bytesToGB(getUsageLimitInBytes());
        }
        
        /**
         * Get remaining usage in GB (for display purposes)
         */
        public double getRemainingUsageInGB() {
            return bytesToGB(getRemainingUsageInBytes());
        }
        
        /**
         * Check if usage limit has been reached
         */
        public boolean hasReachedLimit() {
            // Integer division drops any remainder before the compare. With a factor of 1 this is
            // a plain byte comparison, so reaching exactly the limit already counts as reached.
            long usageInLimitUnit = currentUsage / unitConversionFactor;
            return usageInLimitUnit >= usageLimit;
        }
        
        /**
         * Get usage percentage
         */
        public double getUsagePercentage() {
            if (usageLimit <= 0) return 0.0;
            // Capped at 100. A limit of 0 or less gives 0 instead of a division by zero.
            double percentage = (double) currentUsage / (usageLimit * unitConversionFactor) * 100;
            return Math.min(percentage, 100.0);
        }
        
        /**
         * Get remaining usage (in limit units)
         */
        public long getRemainingUsage() {
            // This is in limit units after truncating division, and it never goes below 0.
            return Math.max(0, usageLimit - (currentUsage / unitConversionFactor));
        }
    }
    
    /**
     * Check if demo can be activated for a module
     * @param module The demo module
     * @return true if demo can be activated (user type R with no add-on and not yet activated), false otherwise
     */
    public boolean isDemoAvailable(DemoModule module) {
        try {
            // Any exception here, including from the license lookup, makes the demo unavailable.
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            
            // Demo only available for user type R
            if (!"R".equals(fed.getUserType())) {
                return false;
            }
            
            // Demo not available if user has add-on license for this module
            if (isAddonLicensePresent(module)) {
                return false;
            }
            
            // Demo not available if already activated (any status)
            DemoStatus status = getDemoStatus(module);
            // Any stored status other than NOT_ACTIVATED blocks activation. This means an EXPIRED
            // or LIMIT_REACHED demo can never be activated again through activateDemo.
            return (status == null || status.getStatus() == STATUS_NOT_ACTIVATED);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: isDemoAvailable() :: Error checking demo availability for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Check if demo is currently active and usage limit not exceeded
     * @param module The demo module
     * @return true if demo is active and within limits
     */
    public boolean isDemoActive(DemoModule module) {
        try {
            DemoStatus status = getDemoStatus(module);
            if (status == null || !status.isActive()) {
                return false;
            }
            
            // Check if usage limit reached
            if (status.hasReachedLimit()) {
                // Update status to LIMIT_REACHED
                updateDemoStatus(module, STATUS_LIMIT_REACHED);
                return false;
            }
            
            return true;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: isDemoActive() :: Error checking demo status for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Activate demo for a module
     * @param module The demo module
     * @return true if activation successful
     */
    public boolean activateDemo(DemoModule module) {
        try {
            // Check if demo is available
            if (!isDemoAvailable(module)) {
                AMLog.logApplogAgent("TryNowDemoManager :: activateDemo() :: Demo not available for " + module.getModuleId());
                return false;
            }
            
            //Activate the demo - only activate if not already activated
            long currentTime = System.currentTimeMillis();
            // This value is captured once here and persisted. Later edition changes do not alter
            // it.
            long usageLimit = module.getDefaultLimit();
            
            // Insert or update demo configuration
            insertOrUpdateDemoConfig(module.getModuleId(), STATUS_ACTIVE, currentTime, 
                                   usageLimit, 0L, module.getLimitUnit(), module.getModuleName());
            
            // Cache the demo status
            DemoStatus status = new DemoStatus(module.getModuleId(), STATUS_ACTIVE, 
                                             currentTime, usageLimit, 0L, module.getLimitUnit(), module.getModuleName(), module.getUnitConversionFactor());
            // This replaces any cached entry. Later status and usage changes mutate this same
            // object in place rather than replacing it.
            demoStatusCache.put(module.getModuleId(), status);
            
            AMLog.logApplogAgent("TryNowDemoManager :: activateDemo() :: Demo activated for " + module.getModuleId() + 
                               " with limit: " + usageLimit + " " + module.getLimitUnit());
            return true;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: activateDemo() :: Error activating demo for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Update demo usage
     * @param module The demo module
     * @param currentUsage Current usage value as reported
     * @return true if update successful
     */
    public boolean updateDemoUsage(DemoModule module, long currentUsage) {
        try {
            DemoStatus status = getDemoStatus(module);
            if (status == null || !status.isActive()) {
                return false;
            }
            
            // Check if we've reached the usage limit
            // Convert currentUsage to limit units for comparison
            long usageInLimitUnit = currentUsage / module.getUnitConversionFactor();
            int newStatus = STATUS_ACTIVE;
            // Same rule as DemoStatus.hasReachedLimit: equal to the limit counts as reached. Once
            // LIMIT_REACHED is stored, isActive() is false, so later calls to this method return
            // false early and the usage value stays frozen.
            if (usageInLimitUnit >= status.getUsageLimit()) {
                newStatus = STATUS_LIMIT_REACHED;
                AMLog.logApplogAgent("TryNowDemoManager :: updateDemoUsage() :: Demo limit reached for " + module.getModuleId());
            }
            
            // Update usage in database (store as reported)
            updateDemoUsageInDB(module.getModuleId(), currentUsage, newStatus);
            
            // Update cache
            status.setCurrentUsage(currentUsage);
            status.setStatus(newStatus);
            
            return true;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: updateDemoUsage() :: Error updating usage for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Deactivate demo for a module
     * @param module The demo module
     * @return true if deactivation successful
     */
    public boolean deactivateDemo(DemoModule module) {
        try {
            DemoStatus status = getDemoStatus(module);
            if (status == null || status.getStatus() == STATUS_NOT_ACTIVATED) {
                AMLog.logApplogAgent("TryNowDemoManager :: deactivateDemo() :: Demo was never activated for " + module.getModuleId());
                return false;
            }
            
            // Expiry changes only the status. Usage and limit stay in the row, and the demo cannot
            // be reactivated afterwards.
            updateDemoStatus(module, STATUS_EXPIRED);
            AMLog.logApplogAgent("TryNowDemoManager :: deactivateDemo() :: Demo deactivated for " + module.getModuleId());
            return true;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: deactivateDemo() :: Error deactivating demo for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Get demo status for a module
     * @param module The demo module
     * @return DemoStatus object or null if not found
     */
    public DemoStatus getDemoStatus(DemoModule module) {
        try {
            // Check cache first
            DemoStatus cachedStatus = demoStatusCache.get(module.getModuleId());
            if (cachedStatus != null) {
                return cachedStatus;
            }
            //Load from database
            DemoStatus status = loadDemoStatusFromDB(module.getModuleId());
            // A null result, whether "no row" or a load error, is not cached, so the next call
            // queries the database again.
            if (status != null) {
                demoStatusCache.put(module.getModuleId(), status);
            }
            return status;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: getDemoStatus() :: Error getting status for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Get usage limit for a demo module
     * @param module The demo module
     * @return Add-on license limit if present, otherwise the demo usage limit, or 0 if no active demo
     */
    public long getUsageLimit(DemoModule module) {
        try {
            // The add-on limit takes precedence and is returned even when no demo was ever
            // activated.
            if(isAddonLicensePresent(module)){
                return getAddonLicenseLimit(module);
            }
            DemoStatus status = getDemoStatus(module);
            // Returns 0 for EXPIRED, LIMIT_REACHED, not activated, or on any error. Callers cannot
            // tell these cases apart.
            if (status == null || !status.isActive()) {
                return 0;
            }
            return status.getUsageLimit();
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: getUsageLimit() :: Error getting limit for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return 0;
        }
    }
    
    /**
     * Check if user can access feature (user type T, add-on license, or active demo)
     * @param module The demo module
     * @return true if access allowed
     */
    public boolean isFeatureAllowed(DemoModule module) {
        try {
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails(); 
            
            // User type T always allowed
            if ("T".equals(fed.getUserType())) {
                return true;
            }
            
            // User has addon license for this module
            if (isAddonLicensePresent(module)) {
                return true;
            }
            
            // Otherwise access depends on an active demo
            return isDemoActive(module);

        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: isFeatureAllowed() :: Error checking feature access for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Clear demo status cache
     */
    public void clearCache() {
        demoStatusCache.clear();
        AMLog.logApplogAgent("TryNowDemoManager :: clearCache() :: Demo status cache cleared");
    }
    
    // --- Database Operations ---
    
    private DemoStatus loadDemoStatusFromDB(long moduleId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT MODULE_ID, STATUS, ACTIVATION_TIME, USAGE_LIMIT, CURRENT_USAGE, LIMIT_UNIT ,MODULE_NAME FROM AM_TRY_NOW_DEMO_CONFIG WHERE MODULE_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, moduleId);
            rs = ps.executeQuery();
            
            if (rs.next()) {
                // Get the conversion factor from the enum
                long conversionFactor = getUnitConversionFactorForModule(moduleId);
                return new DemoStatus(
                    rs.getLong("MODULE_ID"),
                    rs.getInt("STATUS"),
                    rs.getLong("ACTIVATION_TIME"),
                    rs.getLong("USAGE_LIMIT"),
                    rs.getLong("CURRENT_USAGE"),
                    rs.getString("LIMIT_UNIT"),
                    rs.getString("MODULE_NAME"),
                    conversionFactor
                );
            }
            return null;
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: loadDemoStatusFromDB() :: Error loading status for " + 
                                   moduleId + ": " + e.getMessage(), e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    private void insertOrUpdateDemoConfig(long moduleId, int status, long activationTime, 
                                        long usageLimit, long currentUsage, String limitUnit, String moduleName) {
        PreparedStatement ps = null;
        try {
            // First try to update existing record
            String updateQuery = "UPDATE AM_TRY_NOW_DEMO_CONFIG SET STATUS = ?, ACTIVATION_TIME = ?, " +
                               "USAGE_LIMIT = ?, CURRENT_USAGE = ?, LIMIT_UNIT = ?, LAST_UPDATED = ? " +
                               "WHERE MODULE_ID = ?";
            
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setInt(1, status);
            ps.setLong(2, activationTime);
            ps.setLong(3, usageLimit);
            ps.setLong(4, currentUsage);
            ps.setString(5, limitUnit);
            ps.setLong(6, System.currentTimeMillis());
            ps.setLong(7, moduleId);
            
            int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
            // This is closed here because ps may be reassigned to the insert statement below. The
            // finally block then closes whichever statement ps holds last.
            AMConnectionPool.closePreparedStatement(ps);
            // Update first, then insert only when no row matched. MODULE_NAME is written only on
            // insert, so an existing row keeps its original name.
            if (rowsUpdated == 0) {
                // Record doesn't exist, insert new one including MODULE_NAME
                String insertQuery = "INSERT INTO AM_TRY_NOW_DEMO_CONFIG " +
                                   "(MODULE_ID, STATUS, ACTIVATION_TIME, USAGE_LIMIT, CURRENT_USAGE, LIMIT_UNIT, LAST_UPDATED, MODULE_NAME) " +
                                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                
                ps = AMConnectionPool.getPreparedStatement(insertQuery);
                ps.setLong(1, moduleId);
                ps.setInt(2, status);
                ps.setLong(3, activationTime);
                ps.setLong(4, usageLimit);
                ps.setLong(5, currentUsage);
                ps.setString(6, limitUnit);
                ps.setLong(7, System.currentTimeMillis());
                ps.setString(8, moduleName);
                AMConnectionPool.executeUpdateStmt(ps);
            }
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: insertOrUpdateDemoConfig() :: Error saving config for " + 
                                   moduleId + ": " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    private void updateDemoUsageInDB(long moduleId, long currentUsage, int status) {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_TRY_NOW_DEMO_CONFIG SET CURRENT_USAGE = ?, STATUS = ?, " +
                         "LAST_UPDATED = ? WHERE MODULE_ID = ?";
            
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, currentUsage);
            ps.setInt(2, status);
            ps.setLong(3, System.currentTimeMillis());
            ps.setLong(4, moduleId);
            
            AMConnectionPool.executeUpdateStmt(ps);
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: updateDemoUsageInDB() :: Error updating usage for " + 
                                   moduleId + ": " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    private void updateDemoStatus(DemoModule module, int status) {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_TRY_NOW_DEMO_CONFIG SET STATUS = ?, LAST_UPDATED = ? " +
                         "WHERE MODULE_ID = ?";
            
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, status);
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, module.getModuleId());
            
            AMConnectionPool.executeUpdateStmt(ps);

            // Update cache – status only, preserve activationTime, usageLimit, unitConversionFactor
            DemoStatus cachedStatus = demoStatusCache.get(module.getModuleId());
            if (cachedStatus != null) {
                cachedStatus.setStatus(status);
            }
            
        } catch (Exception e) {
            AMLog.logApplogAgentErr("TryNowDemoManager :: updateDemoStatus() :: Error updating status for " + 
                                   module.getModuleId() + ": " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private long getUnitConversionFactorForModule(long moduleId) {
        for (DemoModule dm : DemoModule.values()) {
            if (dm.getModuleId() == moduleId) {
                return dm.getUnitConversionFactor();
            }
        }
        // The default of 1 treats stored usage and limit values as directly comparable.
        return 1L;
    }


    public boolean isAddonLicensePresent(DemoModule module){
        FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
        // Only APPLOG has an add-on check. Any other module is treated as having no add-on.
        switch(module){
            case APPLOG: 
                return fed.isApplogsAddOnPresent();
            default: 
                return false;
        }
    }

    private long getAddonLicenseLimit(DemoModule module){
        FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
        // This returns 0 for modules without an add-on mapping.
        switch(module){
            case APPLOG:
                return fed.getApplogsMaxLimitAllowed();
            default: 
                return 0;
        }
    }
    
    /**
     * Get status string for display purposes
     */
    public String getStatusString(int statusCode) {
        // Values outside 0–3 map to UNKNOWN rather than throwing.
        switch (statusCode) {
            case STATUS_NOT_ACTIVATED:
                return "NOT_ACTIVATED";
            case STATUS_ACTIVE:
                return "ACTIVE";
            case STATUS_EXPIRED:
                return "EXPIRED";
            case STATUS_LIMIT_REACHED:
                return "LIMIT_REACHED";
            default:
                return "UNKNOWN";
        }
    }
}
