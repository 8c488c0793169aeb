/*
 * Holds fixed module-name strings as public constants, arranged in blank-line groups: test
 * actions, live actions, system notifications, login and password messages, and sync and expiry
 * notices. The class has a private constructor and no methods, so it is used only through its
 * static fields.
 */
package com.adventnet.appmanager.util;

/**
 * Constants for Email Audit module names.
 */
public final class EmailAuditModuleConstants {

    private EmailAuditModuleConstants() {
        // Prevent instantiation
    }

    /**
     * Each value is full display text with spaces and capitals. Renaming a field changes nothing
     * callers receive, but editing the text changes the string itself.
     */
    public static final String TEST_EXECUTE_QUERY_ACTION = "Test Execute Query Action";
    public static final String TEST_EMAIL_ACTION = "Test Email Action";
    public static final String TEST_JAVA_ACTION = "Test Java Action";
    public static final String TEST_VM_ACTION = "Test VM Action";
    public static final String TEST_THREAD_DUMP_ACTION = "Test Thread Dump Action";
    public static final String TEST_HEAP_DUMP_ACTION = "Test Heap Dump Action";
    public static final String TEST_PERFORM_JAVA_GC_ACTION = "Test Perform Java GC Action";
    public static final String TEST_MBEAN_OPERATION_ACTION = "Test MBean Operation Action";
    /**
     * Suffixes differ across constants: some values end in "Notification" and others in "Action"
     * or "Test". A name should not be built by joining a base value with a suffix; use the
     * constant directly.
     */
    public static final String TEST_EXECUTE_PROGRAM_ACTION = "Test Execute Program Action Notification";
    public static final String TEST_ANSIBLE_ACTION = "Test Ansible Action Notification";
    public static final String WINDOWS_SERVICE_TEST_ACTION = "Windows Service Test Action";
    public static final String REST_API_ACTION_TEST = "REST API Action Test Notification";
    public static final String MONITOR_ERROR_EMAIL_ACTION = "Monitor Error Email";
    public static final String ALARMS_ONE_ACTION_FAILURE = "AlarmsOne Action Failure Notification";

    public static final String EXECUTE_PROGRAM_ACTION = "Execute Program Action Notification";
    public static final String ANSIBLE_ACTION = "Ansible Action Notification";
    public static final String REST_API_ACTION = "REST API Action Notification";
    public static final String PERFORM_JAVA_GC_ACTION = "Perform Java GC Action";
    public static final String MBEAN_OPERATION_ACTION = "MBean Operation Action";
    public static final String THREAD_DUMP_ACTION = "Thread Dump Action";
    public static final String HEAP_DUMP_ACTION = "Heap Dump Action";
    public static final String THREAD_PROFILE_ACTION = "APMInsight Thread Profile Action";
    /**
     * Although it sits with the live actions, this value is exactly "Test " followed by the
     * THREAD_PROFILE_ACTION value.
     */
    public static final String TEST_THREAD_PROFILE_ACTION = "Test APMInsight Thread Profile Action";
    public static final String WINDOWS_SERVICE_ACTION = "Windows Service Action";
    public static final String CONTAINER_ACTION = "Container Action";
    public static final String VM_ACTION = "VM Action";

    public static final String SELF_MONITORING_ALERT = "Self Monitoring Alert Notification";
    public static final String SCHEDULED_BACKUP_FAILURE = "Scheduled Backup Failure Notification";
    public static final String PROBE_SERVER_LOST = "Probe Server Lost Notification";
    public static final String ATTACHMENT_SECURITY = "Attachment Security Notification";
    /**
     * One constant covers both license expiry and the monitor limit, joined by " / " in a single
     * string.
     */
    public static final String LICENSE_EXPIRY = "License Expiry / Monitor Limit Notification";
    public static final String RUM_LICENSE_EXCEED = "RUM Page Views License Exceed Notification";

    public static final String TFA_OTP_DELIVERY = "Two-Factor Authentication OTP Delivery";
    public static final String PASSWORD_RESET_LINK = "Password Reset Link Notification";
    public static final String PASSWORD_RESET_SUCCESS = "Password Reset Success Notification";

    public static final String CREDENTIAL_PROVIDER_SYNC_FAILURE = "Credential Provider Sync Failure Notification";
    public static final String LAMA_SYNC_FAILURE = "LAMA Sync Failure Notification";
    public static final String API_KEY_EXPIRY = "API Key Expiry Notification";
}
