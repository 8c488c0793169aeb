/*
 * Handles the SMS modem port for this server and, on a managed server, shares it with a profile.
 * saveSMSModem accepts only a Windows host, writes the port through SMSModemUtil, and for batch
 * saves on a managed server records the global flag am.sms.modem.override.enabled. The
 * single-argument overrideSMSModemConfig reads the stored port and passes it to the two-argument
 * overload. That overload checks the override state again and syncs the port to the given profile.
 * isOverriddenConfig reports the flag only on a managed server that is not running as a plugin.
 */
package com.me.apm.actions.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.util.SMSModemUtil;

public class SMSModemService {
    public static void saveSMSModem(String port, boolean isBatch) {
        String os = System.getProperty("os.name");
        // Any os.name that does not start with "Windows" or "windows" is rejected before anything
        // is written, so the port file is untouched on other systems.
        if (!os.startsWith("Windows") && !os.startsWith("windows")) { //No I18N
            AMLog.debug("SMSModemUtil :: saveSMSModem() :: SMS Modem configuration is not supported in the current OS : " + os); //No I18N
            throw new UnsupportedOperationException("SMS Modem configuration is not supported in the current OS : " + os); //No I18N
        }
        SMSModemUtil.writePortToFile(port);
        // The flag is set only when both conditions hold; a single save on a managed server leaves
        // it unchanged, and nothing here ever resets it.
        if (EnterpriseUtil.isManagedServer() && isBatch) {
            try {
                DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "true"); //No I18N
            } catch (Exception e) {
                // The port file has already been written when this is thrown, so a database
                // failure leaves the file and the flag out of step.
                throw new RuntimeException(e);
            }
        }
    }

    public static void overrideSMSModemConfig(String msProfileId) {
        if (SMSModemUtil.overrideEnabled()) {
            AMLog.debug("SMSModemUtil :: overrideModemConfig() :: Enabling override for SMS Modem configurations in MAS : " + msProfileId); //No I18N
            String port = SMSModemUtil.getSMSModemPort();
            // A null or empty stored port skips the sync without any log entry.
            if (port != null && !port.isEmpty()) {
                AMLog.debug("SMSModemUtil :: overrideModemConfig() :: Overriding SMS Modem configurations in MAS : " + msProfileId + " for port : " + port); //No I18N
                overrideSMSModemConfig(port, msProfileId);
            }
        }
    }

    public static void overrideSMSModemConfig(String port, String msProfileId) {
        try {
            // The same checks are repeated here so that callers passing a port directly get the
            // same guard.
            if (SMSModemUtil.overrideEnabled() && port != null && !port.isEmpty()) {
            AMLog.debug("SMSModemUtil :: overrideModemConfig() :: Enabling override for SMS Modem configurations in MAS : " + msProfileId); //No I18N
            SMSModemUtil.syncSMSModem(port, msProfileId);
            }
        } catch (Exception e) {
            // Sync failures are logged at debug level and not rethrown, so the caller carries on
            // as if nothing happened.
            AMLog.debug("SMSModemUtil :: overrideModemConfig() :: Exception while syncing all SMS Modems", e); //No I18N
        }
    }

    public static boolean isOverriddenConfig() {
        // The checks run left to right, so the database is read only on a managed server that is
        // not a plugin.
        return EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin() && DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled"); //No I18N 
    }
}
