/*
 * Moves a monitor between its regular key-value data collection and collection through a
 * Prometheus integration, and reports or checks which mode applies. Both switch methods first take
 * the monitor's collector out of its scheduler and out of the in-memory registry keyed by resource
 * id. They then update the PrometheusSupported column in the type's argument table, reschedule
 * collection and write an audit entry. Switching to Prometheus also saves a monitor record and
 * caches it, and switching back deletes that record. validateModeSwitch is a separate check that
 * neither switch method calls.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;

public class MonitorModeSwitchHandler {

    /**
     * These are the mode names that getCurrentDCMode returns and that validateModeSwitch compares
     * against targetMode.
     */
    public static final String MODE_NORMAL = "NORMAL";
    public static final String MODE_PROMETHEUS = "PROMETHEUS";

    /**
     * Returns without changing anything when the type is not in the Prometheus-supported list,
     * when the job, instance and endpoint are already tied to a monitor of this integration, or
     * when no integration exists for prometheusId. All three checks come before any state is
     * touched, so a refused switch leaves the old collector scheduled.
     */
    public static void switchToPrometheusMode(long resourceId, String monitorType, long prometheusId, String job, String instance, String endpoint, String displayName) {

        AMLog.logPrometheusInfoDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Prometheus Id: " + prometheusId + " :: Job: " + job + " :: Instance: " + instance + " :: Endpoint: " + endpoint);

        if (!PromUtils.getPromethusSupportedTypes().contains(monitorType)) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Prometheus mode is not supported for this monitor type. Returning without switching.");
            return;
        }

        if (PrometheusCacheHandler.isJobInstanceAddedAsMonitor(prometheusId, job, instance, endpoint)) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Job: " + job + " :: Instance: " + instance + " :: Endpoint: " + endpoint + " :: Instance already monitored. Returning without switching.");
            return;
        }

        Prometheus prometheus = CoreAPIFactory.getPrometheusManagerAPI().getPrometheus(prometheusId);
        if (prometheus == null) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Prometheus Id: " + prometheusId + " :: Prometheus integration not found. Returning without switching.");
            return;
        }

        // Runs while the old collector is still registered, because the helper reads the
        // collector's current flag to find which scheduler holds its task.
        stopAndRemoveFromCurrentScheduler(resourceId);

        // The helper logs and swallows its own failures, so the method goes on to save the monitor
        // even if the column was not updated.
        updatePrometheusSupportedFlag(resourceId, monitorType, true);

        PrometheusMonitor promMonitor = new PrometheusMonitor();
        promMonitor.setPrometheusId(prometheusId);
        promMonitor.setResourceid(resourceId);
        promMonitor.setType(monitorType);
        promMonitor.setJob(job);
        promMonitor.setInstance(instance);
        promMonitor.setEndpoint(endpoint);
        // A new record starts in ADDED status and is stamped with the current time in
        // milliseconds.
        promMonitor.setStatus(PrometheusMOStatus.ADDED.name());
        promMonitor.setCreationTime(System.currentTimeMillis());
        CoreAPIFactory.getPrometheusManagerAPI().saveMonitor(promMonitor);

        // The record is cached only after saveMonitor returns; an exception from saveMonitor ends
        // the method before this line.
        PrometheusCacheHandler.addMonitorsInCache(promMonitor);

        try {
            // The resource id is cast to int and the type id string is parsed as an int. A parse
            // failure or any rescheduling error is only logged, and the audit entry is still
            // written.
            DataCollectionControllerUtil.rescheduleCustomDataCollection((int) resourceId, monitorType, Integer.parseInt(Constants.getTypeId(monitorType)), "Script Monitor");
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Exception while Reschedule Prometheus monitor Data Collection. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        // The integration is passed so that the audit entry can name it alongside the monitor.
        auditModeSwitch(resourceId, displayName, MODE_PROMETHEUS, prometheus);

        AMLog.logPrometheusInfoDC("MonitorModeSwitchHandler :: switchToPrometheusMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Mode switch to Prometheus completed successfully.");
    }


    /**
     * Prometheus-only types are refused before anything is touched; every other type goes through
     * removal, record deletion and the flag reset.
     */
    public static void switchToNormalMode(long resourceId, String monitorType, String displayName) {
        AMLog.logPrometheusInfoDC("MonitorModeSwitchHandler :: switchToNormalMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType);

        if (PromUtils.isPrometheusOnlyMonitorType(monitorType)) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToNormalMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Prometheus-only monitor type cannot be switched to Normal mode. Returning without switching.");
            return;
        }

        stopAndRemoveFromCurrentScheduler(resourceId);

        CoreAPIFactory.getPrometheusManagerAPI().getMonitor(resourceId);
        // Deletes the Prometheus monitor record for this resource before the flag is turned off.
        PrometheusConfUtil.deleteMonitor(resourceId);

        updatePrometheusSupportedFlag(resourceId, monitorType, false);

        try {
            DataCollectionControllerUtil.rescheduleCustomDataCollection((int) resourceId, monitorType, Integer.parseInt(Constants.getTypeId(monitorType)), "Script Monitor");
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: switchToNormalMode() :: Resource Id: " + resourceId + " :: Exception while Reschedule monitor Data Collection. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        // Passing null for the integration makes auditModeSwitch choose the Prometheus-to-normal
        // message.
        auditModeSwitch(resourceId, displayName, MODE_NORMAL, null);

        AMLog.logPrometheusInfoDC("MonitorModeSwitchHandler :: switchToNormalMode() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Mode switch to Normal completed successfully.");

    }

    /**
     * Checks the Prometheus cache first. Failing that, a registered collector whose own flag is
     * set also counts as Prometheus mode. No cache entry and no flagged collector, or any
     * exception, yields NORMAL.
     */
    public static String getCurrentDCMode(long resourceId) {
        try {
            if (PrometheusCacheHandler.isMonitorAddedbyPrometheus(resourceId)) {
                return MODE_PROMETHEUS;
            }

            AM_KeyValueDataCollector obj = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceId));
            if (obj != null && obj.isPrometheusSupportedMonitor()) {
                return MODE_PROMETHEUS;
            }

            return MODE_NORMAL;
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: getCurrentDCMode() :: Resource Id: " + resourceId + " :: Exception: " + e.getMessage());
            e.printStackTrace();
            return MODE_NORMAL;
        }
    }

    /**
     * Returns false for an unsupported type, for a NORMAL target on a Prometheus-only type, and
     * while a collection that started less than a minute ago is still running. Every other case
     * returns true.
     */
    public static boolean validateModeSwitch(long resourceId, String monitorType, String targetMode) {
        try {
            if (!PromUtils.getPromethusSupportedTypes().contains(monitorType)) {
                AMLog.logPrometheusDC("MonitorModeSwitchHandler :: validateModeSwitch() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Prometheus mode is not supported for this monitor type.");
                return false;
            }

            if (MODE_NORMAL.equals(targetMode) && PromUtils.isPrometheusOnlyMonitorType(monitorType)) {
                AMLog.logPrometheusDC("MonitorModeSwitchHandler :: validateModeSwitch() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Prometheus-only monitor type cannot be switched to Normal mode.");
                return false;
            }

            AM_KeyValueDataCollector obj = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceId));
            if (obj != null && obj.getDCStatus()) {
                // A collection running for a minute or more is not treated as blocking the switch
                long runningSeconds = (System.currentTimeMillis() - obj.getStartedTime()) / 1000;
                if (runningSeconds >= 60) {
                    return true;
                }
                AMLog.logPrometheusDC("MonitorModeSwitchHandler :: validateModeSwitch() :: Resource Id: " + resourceId + " :: Monitor Type: " + monitorType + " :: Data collection is currently in progress.");
                return false;
            }
            return true;
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: validateModeSwitch() :: Resource Id: " + resourceId + " :: Exception: " + e.getMessage());
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Marks the collector inactive before removing its task, then drops the registry entry even
     * when no collector was found. The scheduler is chosen from the collector's own flag:
     * Prometheus when it is set, KeyValue_Monitor otherwise. Exceptions are logged and not
     * rethrown.
     */
    private static void stopAndRemoveFromCurrentScheduler(long resourceId) {
        try {
            AM_KeyValueDataCollector obj = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceId));
            if (obj != null) {
                obj.setActive(false);

                if (obj.isPrometheusSupportedMonitor()) {
                    Scheduler.getScheduler("Prometheus").removeTask(obj);
                } else {
                    Scheduler.getScheduler("KeyValue_Monitor").removeTask(obj);
                }
            }

            AMScriptProcess.resid_instance.remove(String.valueOf(resourceId));
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: stopAndRemoveFromCurrentScheduler() :: Resource Id: " + resourceId + " :: Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the text true or false into the table named AM_ARGS_ followed by the type id, after
     * passing that name through matchTableNamePattern, with both values bound as parameters. The
     * same query, its values and their type names then go to EnterpriseUtil.addUpdateQueryToFile.
     * Errors are logged, not thrown, and the statement is closed in finally.
     */
    private static void updatePrometheusSupportedFlag(long resourceId, String monitorType, boolean enabled) {
        PreparedStatement ps = null;
        try {
            String typeId = Constants.getTypeId(monitorType);
            String flagValue = enabled ? "true" : "false";
            String tableName = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + typeId);
            String updateQuery = "UPDATE " + tableName +
                    " SET " + DBQueryUtil.escapeDBColumn("PrometheusSupported") + " = ?" +
                    " WHERE " + DBQueryUtil.escapeDBColumn("resourceid") + " = ?";

            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setString(1, flagValue);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{flagValue, String.valueOf(resourceId)}, new String[]{"String", "Long"});

        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: updatePrometheusSupportedFlag() :: Resource Id: " + resourceId + " :: Exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The normal-to-Prometheus message is used only when the new mode is PROMETHEUS and an
     * integration is given. Otherwise the Prometheus-to-normal message is used, with only the
     * monitor as a parameter.
     */
    private static void auditModeSwitch(long resourceId, String displayName, String newDCMode, Prometheus prometheus) {
        try {
            String auditKey;
            String[] params;
            if (MODE_PROMETHEUS.equals(newDCMode) && prometheus != null) {
                auditKey = "am.auditlog.operation.monitor.mode.switch.normal.to.prometheus";
                // Each party is shown as its name followed by its id in brackets; for example,
                // display name web1 with resource id 10000 gives web1 [10000].
                params = new String[]{displayName + " [" + resourceId + "]", prometheus.getDisplayName() + " [" + prometheus.getPrometheusId() + "]"};
            } else {
                auditKey = "am.auditlog.operation.monitor.mode.switch.prometheus.to.normal";
                params = new String[]{displayName + " [" + resourceId + "]"};
            }
            // The current time becomes the audit timestamp, and an audit failure is only logged,
            // so it never undoes the switch.
            new AuditUtil().addChangestoAudit(182, 0L, auditKey, params, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logPrometheusDC("MonitorModeSwitchHandler :: auditModeSwitch() :: Resource Id: " + resourceId + " :: Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
