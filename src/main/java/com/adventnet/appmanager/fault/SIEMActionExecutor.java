/*
 * Runs a SIEM or Splunk alarm action. It looks up the SIEM profile mapped to the action ID, sends
 * the alarm's replacement values to SIEMTPIHandler as an "ALARM_EVENT", and writes the outcome
 * into the same props Hashtable it returns. Every path after the free-edition check (no profile,
 * handler result, or exception) also queues an audit record through runAsyncAudit on a shared
 * bounded pool. resolveAuditModule decides Splunk or SIEM from actiontype, and buildAuditProps
 * attaches the matching integration's destination details. A shutdown hook registered at class
 * load drains the pool.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.integrations.model.SIEMIntegrationModel;
import com.me.apm.tpiservice.SIEMTPIHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SIEMActionExecutor {

    /**
     * Starts with 2 core threads and adds more, up to 5, only once the 500-slot queue is full.
     * Extra threads end after 60 idle seconds. When both the queue and the threads are saturated,
     * CallerRunsPolicy runs the audit on the calling thread, so executeSIEMAction slows down
     * rather than dropping the audit. After shutdown, that policy silently discards new tasks.
     */
    private static final ExecutorService AUDIT_EXECUTOR = new ThreadPoolExecutor(
            2, 5, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(500),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    static {
        // On JVM exit, the hook stops accepting audits, waits up to 10 seconds for queued ones,
        // then interrupts whatever is still running. It restores the interrupt flag if the wait
        // itself is interrupted.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            AUDIT_EXECUTOR.shutdown();
            try {
                if (!AUDIT_EXECUTOR.awaitTermination(10, TimeUnit.SECONDS)) {
                    AUDIT_EXECUTOR.shutdownNow();
                }
            } catch (InterruptedException ie) {
                AUDIT_EXECUTOR.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }));
    }

    /**
     * Mutates and returns the caller's props, setting "status", "message" and, once the handler
     * has answered, "resultValue". props must be non-null. The free-edition branch returns before
     * any audit is queued.
     */
    public static Hashtable executeSIEMAction(long actionId, Hashtable props, long resId) {
        try {
            AMLog.logAddOnIntegration("SIEMActionExecutor.executeSIEMAction() | actionId: " + actionId + " | resID: " + resId);

            if (FreeEditionCheckUtil.isFreeEdition()) {
                AMLog.logAddOnIntegration("SIEMActionExecutor.executeSIEMAction() skipped: Free Edition build does not support SIEM/Splunk actions.");
                props.put("status", "failure");
                props.put("message", "SIEM/Splunk actions are not supported in the Free Edition");
                return props;
            }

            long siemProfileId = getSIEMProfileId(actionId);
            // -1 means either that no mapping row exists or that the lookup failed. The audit then
            // records -1 for the attribute, severity and profile.
            if (siemProfileId == -1) {
                AMLog.logAddOnIntegration("SIEMActionExecutor.executeSIEMAction() | No SIEM Profile mapped to the action ID: " + actionId);
                props.put("status", "failure");
                props.put("message", "No SIEM Profile mapped to the action ID: " + actionId);
                ActionsUtil.ACTION_TYPE_MODULE failedModule = resolveAuditModule(props);
                runAsyncAudit(resId, -1, actionId, -1, -1, false, "No SIEM Profile mapped to the action ID: " + actionId, buildAuditProps(props, failedModule), failedModule);
                return props;
            }

            Map<String, Properties> dynamicVariables = new HashMap<>();
            Properties alertProp = new Properties();

            // Copies only when replacevalues is a HashMap, and skips entries with a null key or
            // value because Properties cannot hold nulls.
            if (props.get("replacevalues") != null && props.get("replacevalues") instanceof HashMap) {
                HashMap<String, String> replaceValues = (HashMap<String, String>) props.get("replacevalues");
                for (Map.Entry<String, String> entry : replaceValues.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        alertProp.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            dynamicVariables.put("alertProperties", alertProp);

            Properties resultProps = SIEMTPIHandler.getInstance().processSIEMEvent("ALARM_EVENT", siemProfileId, dynamicVariables);

            // Success requires the handler's "success" entry to equal the string "true". A null
            // resultProps throws and falls into the catch block below.
            if (resultProps.get("success") != null && resultProps.get("success").equals("true")) {
                props.put("status", "success");
                props.put("resultValue", FormatUtil.getString("Success"));
                props.put("message", resultProps.get("message") != null ? resultProps.get("message") : "SIEM action executed successfully");
                AMLog.logActionInfo("SIEMActionExecutor.executeSIEMAction() | Response: " + resultProps + " | SIEMActionExecutor.executeSIEMAction() | result: " + props);
            } else {
                props.put("status", "failure");
                props.put("resultValue", FormatUtil.getString("Failure"));
                props.put("message", resultProps.get("message") != null ? resultProps.get("message") : "Failed to execute SIEM action.");
                AMLog.logActionInfo("SIEMActionExecutor.executeSIEMAction() | Response: " + resultProps + " | SIEMActionExecutor.executeSIEMAction() | result: " + props);
            }

            // Missing, non-String or non-numeric values leave -1. For example, attributeID "5"
            // gives 5 and "abc" gives -1. Parse and cast errors are swallowed on each line
            // separately.
            int attrId = -1;
            int severityNum = -1;
            if (props.get("replacevalues") instanceof HashMap) {
                HashMap rv = (HashMap) props.get("replacevalues");
                try { attrId = Integer.parseInt((String) rv.getOrDefault("attributeID", "-1")); } catch (Exception ignored) {}
                try { severityNum = Integer.parseInt((String) rv.getOrDefault("SEVERITYASNUMBER", "-1")); } catch (Exception ignored) {}
            }

            boolean execStatus = "success".equals(props.get("status"));
            // The audit prefers the handler's non-empty rawMessage over the user-facing message
            // already stored in props.
            String execMessage = (resultProps.getProperty("rawMessage") != null && !resultProps.getProperty("rawMessage").isEmpty())
                    ? resultProps.getProperty("rawMessage")
                    : (props.get("message") != null ? String.valueOf(props.get("message")) : "");
            ActionsUtil.ACTION_TYPE_MODULE auditModule = resolveAuditModule(props);
            Properties auditProps = buildAuditProps(props, auditModule);
            runAsyncAudit(resId, attrId, actionId, severityNum, siemProfileId, execStatus, execMessage, auditProps, auditModule);

        } catch (Exception e) {
            // The audit on this path has its own try, so an audit failure cannot escape. props is
            // still returned with status failure.
            AMLog.logAddOnIntegration("SIEMActionExecutor.executeSIEMAction() | Exception occurred while executing SIEM Action: " + e.getMessage());
            props.put("status", "failure");
            props.put("message", "Internal error occurred while executing SIEM Action");
            try {
                ActionsUtil.ACTION_TYPE_MODULE failModule = resolveAuditModule(props);
                runAsyncAudit(resId, -1, actionId, -1, -1, false, "Internal Server Error during the SIEM action execution", buildAuditProps(props, failModule), failModule);
            } catch (Exception auditEx) {
                AMLog.logActionInfo("SIEMActionExecutor :: Failed to audit exception path: " + auditEx.getMessage());
            }
        }

        return props;
    }

    /**
     * Compares through String.valueOf, so both Integer 31 and "31" select Splunk. Any other value,
     * including a missing one, selects SIEM.
     */
    private static ActionsUtil.ACTION_TYPE_MODULE resolveAuditModule(Hashtable props) {
        String actionTypeStr = (props.get("actiontype") != null) ? String.valueOf(props.get("actiontype")) : "-1";
        return "31".equals(actionTypeStr)
                ? ActionsUtil.ACTION_TYPE_MODULE.AM_SPLUNK_ACTION_EXECUTION
                : ActionsUtil.ACTION_TYPE_MODULE.AM_SIEM_ACTION_EXECUTION;
    }

    /**
     * Always sets actiontype, plus name when present. When no integration model exists for
     * TPI_SPLUNK or TPI_SIEM, nothing else is added. Otherwise null format, host and protocol are
     * skipped, but the port is always written.
     */
    private static Properties buildAuditProps(Hashtable props, ActionsUtil.ACTION_TYPE_MODULE auditModule) {
        Properties auditProps = new Properties();
        String actionTypeStr = (props.get("actiontype") != null) ? String.valueOf(props.get("actiontype")) : "-1";
        auditProps.setProperty("actiontype", actionTypeStr);
        if (props.get("name") != null) {
            auditProps.setProperty("name", String.valueOf(props.get("name")));
        }
        boolean isSplunk = ActionsUtil.ACTION_TYPE_MODULE.AM_SPLUNK_ACTION_EXECUTION.equals(auditModule);
        String productName = isSplunk ? "TPI_SPLUNK" : "TPI_SIEM";
        SIEMIntegrationModel integrationModel = SIEMTPIHandler.getInstance().getSIEMIntegrationDetails(productName);
        if (integrationModel != null) {
            if (integrationModel.getSyslogFormat() != null) {
                auditProps.setProperty("FORMAT", integrationModel.getSyslogFormat());
            }
            if (integrationModel.getHost() != null) {
                auditProps.setProperty("DESTINATIONHOST", integrationModel.getHost());
            }
            if (integrationModel.getProtocol() != null) {
                auditProps.setProperty("PROTOCOL", integrationModel.getProtocol());
            }
            auditProps.setProperty("DESTINATIONPORT", String.valueOf(integrationModel.getPort()));
        }
        return auditProps;
    }

    /**
     * Exceptions thrown while the audit runs are logged inside the task and never reach the
     * caller. Each task uses a fresh ActionsUtil.
     */
    public static void runAsyncAudit(long resID, int attrID, long actionID, int severity, long siemProfileId, boolean status, String message, Properties actionProps, ActionsUtil.ACTION_TYPE_MODULE module) {
        try {
            AUDIT_EXECUTOR.execute(() -> {
                try {
                    new ActionsUtil().addSIEMActionAudit(resID, attrID, actionID, severity, siemProfileId, status, message, actionProps, module);
                } catch (Exception e) {
                    AMLog.logActionInfo("SIEMActionExecutor :: runAsyncAudit :: Exception in addSIEMActionAudit [" + module + "]: " + e.getMessage());
                }
            });
        } catch (RejectedExecutionException rex) {
            AMLog.logActionInfo("SIEMActionExecutor :: runAsyncAudit :: Audit task rejected for module [" + module + "]: " + rex.getMessage());
        }
    }

    /**
     * Uses the first NPSIEMMapping row whose PROFILEID equals the action ID. It returns -1 both
     * when nothing matches and when the query throws.
     */
    public static long getSIEMProfileId(long actionId) {
        long siemProfileId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "SELECT SIEMPROFILEID FROM NPSIEMMapping WHERE PROFILEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, actionId);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                siemProfileId = rs.getLong("SIEMPROFILEID");
            }
        } catch (Exception e) {
            AMLog.logAddOnIntegration("SIEMActionExecutor.getSIEMProfileId() | Exception occurred while fetching SIEM Profile ID: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return siemProfileId;
    }
}
