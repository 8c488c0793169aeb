package com.adventnet.appmanager.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fixed set of email audit categories. A mail module name is mapped to its
 * category with {@link #resolveFromModule(String)}; unknown modules fall back
 * to {@link #SYSTEM_NOTIFICATION}.
 */
public enum EmailAuditCategory {

    TEST_MAIL,

    ACTION_EMAIL,

    LICENSE_NOTIFICATION,

    SCHEDULED_REPORT,

    SLA_NOTIFICATION,

    MFA_OTP,

    PASSWORD_RESET,

    DB_MIGRATION,

    USER_NOTIFICATION,

    SYSTEM_NOTIFICATION,

    SYNC_FAIL_NOTIFICATION;

    /**
     * Case-insensitive mapping (lowercase keys via {@link Locale#ROOT}) so lookups
     * normalized with the same locale match regardless of the JVM default locale (avoids
     * locale-specific case folding such as the Turkish dotless i).
     *
     * <p>
     * To add a new module, add one {@code register(module, category)} line in the static block below.
     */
    private static final Map<String, EmailAuditCategory> MODULE_CATEGORY_MAP = new HashMap<>();
    
    static {
        register("Test Execute Query Action", TEST_MAIL);
        register("Test Email Action", TEST_MAIL);
        register("Test Java Action", TEST_MAIL);
        register("Test VM Action", TEST_MAIL);
        register("Test Thread Dump Action", TEST_MAIL);
        register("Test Heap Dump Action", TEST_MAIL);
        register("Test Perform Java GC Action", TEST_MAIL);
        register("Test MBean Operation Action", TEST_MAIL);
        register("Test Execute Program Action Notification", TEST_MAIL);
        register("Test Ansible Action Notification", TEST_MAIL);
        register("Windows Service Test Action", TEST_MAIL);
        register("REST API Action Test Notification", TEST_MAIL);

        register("AlarmsOne Action Failure Notification", ACTION_EMAIL);
        register("Execute Program Action Notification", ACTION_EMAIL);
        register("Ansible Action Notification", ACTION_EMAIL);
        register("REST API Action Notification", ACTION_EMAIL);
        register("MBean Operation Action", ACTION_EMAIL);
        register("Perform Java GC Action", ACTION_EMAIL);
        register("Container Action", ACTION_EMAIL);
        register("VM Action", ACTION_EMAIL);
        register("Windows Service Action", ACTION_EMAIL);
        register("Heap Dump Action", ACTION_EMAIL);
        register("Thread Dump Action", ACTION_EMAIL);
        register("APMInsight Thread Profile Action", ACTION_EMAIL);
        register("Test APMInsight Thread Profile Action", TEST_MAIL);

        register("License Expiry / Monitor Limit Notification", LICENSE_NOTIFICATION);
        register("RUM Page Views License Exceed Notification", LICENSE_NOTIFICATION);

        register("Two-Factor Authentication OTP Delivery", MFA_OTP);
        register("Password Reset Link Notification", PASSWORD_RESET);
        register("Password Reset Success Notification", PASSWORD_RESET);

        register("Credential Provider Sync Failure Notification", SYNC_FAIL_NOTIFICATION);
        register("LAMA Sync Failure Notification", SYNC_FAIL_NOTIFICATION);

        register("API Key Expiry Notification", USER_NOTIFICATION);
    }

    /**
     * Keys are stored in lowercase, so modules that differ only in case overwrite each other here.
     */
    private static void register(String module, EmailAuditCategory category) {
        MODULE_CATEGORY_MAP.put(module.toLowerCase(Locale.ROOT), category);
    }


    /**
     * Null, empty or unregistered modules all map to SYSTEM_NOTIFICATION, so this never returns
     * null. Lookup ignores case.
     */
    public static EmailAuditCategory resolveFromModule(String module) {
        if (module == null || module.isEmpty()) {
            return SYSTEM_NOTIFICATION;
        }
        String key = module.toLowerCase(Locale.ROOT);
        EmailAuditCategory category = MODULE_CATEGORY_MAP.getOrDefault(key,null);
        if(category != null){
            return category;
        }
        return SYSTEM_NOTIFICATION;
    }


    public String getCategoryName() {
        return name();
    }
}
