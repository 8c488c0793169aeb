/*
 * Samples the running JVM for one of two diagnostics, chosen by configuration name: heap use as a
 * percentage of the maximum heap, or the share of live threads in the BLOCKED state. Each reading
 * is rounded to two decimals and passed to the shared DiagnosticThresholdApplier with the
 * configured threshold type, critical value and consecutive poll count. The result becomes a
 * single DiagnosticsData item whose severity and resource-key text depend on whether the applier
 * returned 1. Progress is recorded through the inherited log buffer.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class DiagnosticAPMJVM extends AbstractDiagnosticTool {

    /**
     * Shared singleton, so consecutive-violation counts persist across polls, keyed by diagnostic
     * name.
     */
    private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();
    /**
     * Locale.US fixes the decimal separator as a dot, so the formatted text parses back with
     * Double.parseDouble; for example 37.456 becomes 37.46.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    public DiagnosticAPMJVM(DiagnosticsConf diagConf) throws Exception {
        super(diagConf);
    }

    @Override
    public Vector<DiagnosticsData> diagonise() throws Exception {
        Vector<DiagnosticsData> diagnosticDataVector = new Vector<DiagnosticsData>();
        String diagnosticName = getDiagonisticConf().getDiagonisticName();
        String thresholdType = getDiagonisticConf().getThresholdType();
        String threshold = getDiagonisticConf().getCriticalValue();
        int consecPollsCount = getDiagonisticConf().getConsecutivePollCount();

        // Names match case-insensitively; any other name yields an empty vector and so no faults.
        if (diagnosticName.equalsIgnoreCase("JVMMEMORYUSAGE")) {
            diagnosticDataVector = getMemoryUsedPercentage(this, diagnosticName, thresholdType, threshold, consecPollsCount);
        } else if (diagnosticName.equalsIgnoreCase("JVMTHREADBLOCKED")) {
            diagnosticDataVector = getThreadBlockedPercentage(this, diagnosticName, thresholdType, threshold, consecPollsCount);
        }
        return diagnosticDataVector;
    }

    public Vector<DiagnosticsData> getThreadBlockedPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception {
        Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
        try {
            log(TEST, "------ Getting JVM Thread Blocked details ------ ");
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();

            bean.getThreadCount();
            // Snapshot of the live threads; totalCount includes threads in every state.
            Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
            int totalCount = threadMap.size();
            Iterator it = threadMap.keySet().iterator();
            int runnableCount = 0, blockedCount = 0, waitingCount = 0, timedwaitCount = 0;
            while (it.hasNext()) {

                Thread threadValue = (Thread) it.next();
                Thread.State threadState = threadValue.getState();
                if (threadState == Thread.State.RUNNABLE) {
                    runnableCount = runnableCount + 1;
                } else if (threadState == Thread.State.BLOCKED) {
                    blockedCount = blockedCount + 1;
                } else if (threadState == Thread.State.TIMED_WAITING) {
                    timedwaitCount = timedwaitCount + 1;
                } else if (threadState == Thread.State.WAITING) {
                    waitingCount = waitingCount + 1;
                }
            }
            // For example 3 blocked threads among 200 give 300 / 200.0 = 1.5 percent; dividing by
            // a Double avoids integer truncation.
            double blockedPercentage = (blockedCount * 100) / Double.valueOf(totalCount);
            //Converting FloatingPoint value to 2 Decimal values...
            blockedPercentage = Double.parseDouble(twoDForm.format(blockedPercentage));
            // A critical value that is not a number throws NumberFormatException here, which the
            // catch below swallows, returning an empty vector.
            int status = threshApplier.applyThreshold(diagnosticName, blockedPercentage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
            log(TEST, "blocked count = " + blockedCount + ", BlockedPercentage = " + blockedPercentage + ", criticalThreshold =" + criticalThreshold + ", return status =" + status);
            String description = null;
            // Only status 1 counts as exceeded; both 5 and the -1 returned while consecutive
            // violations are still below the required count take the normal branch with severity
            // 5.
            if (status == 1) {

                description = FormatUtil.getString("am.webclient.diagnostic.thread.blocked.exceed.description", new Object[]{blockedPercentage, criticalThreshold});
                diagData.add(SelfDiagnosticUtil.constructDiagData((diagnosticName + "_THREADBLOCKED"), (FormatUtil.getString("am.webclient.diagnostic.thread.blocked.exceed")), description, 1, System.currentTimeMillis(), null, null));
            } else {

                description = FormatUtil.getString("am.webclient.diagnostic.thread.blocked.normal.description", new Object[]{blockedPercentage});
                diagData.add(SelfDiagnosticUtil.constructDiagData((diagnosticName + "_THREADBLOCKED"), (FormatUtil.getString("am.webclient.diagnostic.thread.blocked.normal")), description, 5, System.currentTimeMillis(), null, null));
            }
        } catch (Exception ex) {
            // The vector built so far is returned, and the closing log line below still runs.
            ex.printStackTrace();
        }
        log(TEST, "------ End of JVM Thread block details ------ ");
        return diagData;
    }

    public Vector<DiagnosticsData> getMemoryUsedPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception {
        Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
        try {
            log(TEST, "------ Getting JVM Memory details ------ ");

            Runtime runtimeInstance = Runtime.getRuntime();
            //get the allocated memory            
            long totalMemory = runtimeInstance.totalMemory();
            //get the free  memory
            long freeMemory = runtimeInstance.freeMemory();
            //Maximum memory of JVM
            long availableMemory = runtimeInstance.maxMemory();

            // Megabyte values use integer division, so fractions are dropped.
            log(TEST, "JVM memory details 1. totalMemory=" + totalMemory / (1024 * 1024) + "mb 2.freeMemory=" + freeMemory / (1024 * 1024) + "mb 3.availableMemory=" + availableMemory / (1024 * 1024) + "mb");

            // Usage is measured against maxMemory, the ceiling the heap may grow to, not the
            // allocated totalMemory. For example 512 MB allocated, 128 MB free and a 1024 MB
            // maximum give 384 * 100.0 / 1024 = 37.5 percent.
            long usedMemory = totalMemory - freeMemory;
            double usedPercentage = ((usedMemory * 100.0) / availableMemory);

            usedPercentage = Double.parseDouble(twoDForm.format(usedPercentage));

            int status = threshApplier.applyThreshold(diagnosticName, usedPercentage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
            log(RESULT, " JVM Memory Used Percentage=" + usedPercentage + " threshold Limit=" + criticalThreshold + " and consecutive polls=" + consecPollsCount + " thresholdapplier status=" + status);

            String description = null;
            if (status == 1) {

                description = FormatUtil.getString("am.webclient.diagnostic.jvm.memory.exceed.description", new Object[]{usedPercentage, criticalThreshold});
                diagData.add(SelfDiagnosticUtil.constructDiagData((diagnosticName + "_JVMMEMORY"), FormatUtil.getString("am.webclient.diagnostic.jvm.memory.exceed.message"), description, 1, System.currentTimeMillis(), null, null));
            } else {

                // The normal description is built from the threshold alone, whereas the thread
                // check passes the measured percentage.
                description = FormatUtil.getString("am.webclient.diagnostic.jvm.memory.normal.description", new Object[]{criticalThreshold});
                diagData.add(SelfDiagnosticUtil.constructDiagData((diagnosticName + "_JVMMEMORY"), FormatUtil.getString("am.webclient.diagnostic.jvm.memory.normal.message"), description, 5, System.currentTimeMillis(), null, null));
            }
            log(TEST, "------ End of JVM Memory details ------ ");

        } catch (Exception ex) {
            // Unlike the thread check, the closing log line is skipped when an exception is
            // thrown.
            ex.printStackTrace();
        }
        return diagData;
    }
}
