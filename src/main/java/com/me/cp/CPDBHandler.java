package com.me.cp;

import com.me.cp.pojo.CPSchedule;
import com.me.cp.pojo.CPSettings;
import com.me.cp.pojo.PAMAccount;
import com.me.cp.pojo.PAMTestConnectionResult;

import java.util.List;

/**
 * The credential provider's database layer.
 */
public interface CPDBHandler {

    /** Marks the sync tasks left in progress (by a stop) as interrupted. */
    void updateInterruptedTasks() throws Exception;

    boolean isCPConfigured() throws Exception;

    boolean isCPEnabled() throws Exception;

    CPSchedule getSchedule() throws Exception;

    /** The stored password of the monitor's account, or "" when the PAM server handed none over. */
    String getPassword(Long moid, String user_name, String module) throws Exception;

    /** The PAM account names shared for the monitor. */
    List<String> getUserNames(Long moid) throws Exception;

    /**
     * Returns the task id that updatePAMSyncTask and addPAMSyncResource take.
     */
    Long addPAMSyncTask(String sync_type, String user_name, String description) throws Exception;

    void updatePAMSyncTask(Long sync_task_id, String task_status) throws Exception;

    /**
     * Returns the id that addPAMSyncAccount files accounts under.
     */
    Long addPAMSyncResource(Long sync_task_id, String resource_name, String oper_type) throws Exception;

    /**
     * CredentialProvider passes auto_sync true only for runs of the System user.
     */
    void addPAMSyncAccount(Long sync_resouce_id, String account_name, String oper_type, boolean auto_sync) throws Exception;

    void configureCPSettings(CPSettings cp_settings) throws Exception;

    void updateCPSettings(CPSettings cp_settings) throws Exception;

    /** Clears the settings and every PAM resource, account and sync record. */
    void deleteCPSettings() throws Exception;

    /**
     * include_secured false leaves the secured details out, as getPAMSettings asks.
     */
    CPSettings getCPSettings(boolean include_secured) throws Exception;

    PAMAccount getPAMAccount(String account_id) throws Exception;

    void deletePAMAccount(String account_id) throws Exception;

    /** The monitor a PAM resource stands for. */
    Long getMOID(Long pam_resource_id) throws Exception;

    void deleteAppResource(Long moid) throws Exception;

    /**
     * Stores the result passed in, with its time, as the last connection status.
     */
    void updateLastConnectionStatus(PAMTestConnectionResult testConnectionResult) throws Exception;
}
