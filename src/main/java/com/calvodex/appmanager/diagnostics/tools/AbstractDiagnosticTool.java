/*
 * Base for diagnostic tools; runDiagonisticTask drives one poll. The entry conditions are checked,
 * the subclass's diagonise produces DiagnosticsData, and the private validate overload drops nulls
 * and strips quotes. Buffered log lines are then flushed, and each item becomes a fault through a
 * reflectively loaded handler and is saved through APMDiagnosticsFaultHandler. Subclasses supply
 * diagonise and record progress through the log overloads. The offline flag and the fault-policy
 * flag are static and shared by every tool, while the log buffer and configuration belong to each
 * instance.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.log.LogUser;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.fault.DiagFaultHandlerInterface;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsFault;
import com.calvodex.appmanager.diagnostics.util.APMDiagnosticsFaultHandler;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsAPIUtil;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractDiagnosticTool implements DiagnosticToolInterface, DiagnosticsConstants {

    /**
     * Shared lock, so fault creation and saving run for one tool at a time.
     */
    private static Object synchObj = new Object();
    private DiagFaultHandlerInterface faultHandler;
    /**
     * Static, so setFaultPolicy on any tool switches fault saving for every tool.
     */
    private static boolean isFaultPolicyEnabled = true;
    private DiagnosticsConf diagConf;
    /**
     * Per-instance buffer filled by log and emptied by printDiagonisticLogsToFile; each entry maps
     * LOG_LEVEL, LOG_MESSAGE and, when given, LOG_ARGUMENTS.
     */
    private List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
    int noOfTimesDiagonized = 0;
    private static LogUser diagonisticLogger = AMLog.getSelfDiagLogUser();
    private static boolean offLine = false;

    public static String classname = AbstractDiagnosticTool.class.getName();

    public static final Logger ADT_LOGGER = Logger.getLogger(classname);

    public AbstractDiagnosticTool(DiagnosticsConf diagConf) throws Exception {
        this.diagConf = diagConf;
        setHandlers();
    }

    /**
     * Loads the handler class named by FAULT_HANDLER, falling back to GeneralDiagFaultHandler when
     * ValidationUtil rejects the value. The class needs a public no-argument constructor and must
     * implement DiagFaultHandlerInterface; any lookup, instantiation or cast failure propagates
     * out of the constructor.
     */
    private void setHandlers() throws Exception {
        String faultHandlerClass = diagConf.getDiagonisticProp("FAULT_HANDLER");
        faultHandlerClass = ValidationUtil.isValid(faultHandlerClass) ? faultHandlerClass : "com.calvodex.appmanager.diagnostics.fault.GeneralDiagFaultHandler";
        faultHandler = (DiagFaultHandlerInterface) Class.forName(faultHandlerClass).newInstance();
    }

    private AbstractDiagnosticTool() {

    }

    @Override
    public void saveFault(DiagnosticsFault fault) throws Exception {
        // Only a fault with a new event is saved; anything else throws DiagnosticsException, which
        // runDiagonisticTask catches and logs as a warning.
        if (fault != null && fault.getNewEvent() != null) {
            APMDiagnosticsFaultHandler.getInstance().saveFault(fault.toMap());
        } else {
            throw new DiagnosticsException("DiagonisticsFaultNotifier unable to notify as the fault is null || event is null - " + fault);
        }
    }

    /**
     * True only when global selfMonitoring is on, the configuration is managed, the tool is online
     * or allowed offline, and the database and build types match. Each failed check is logged at
     * INFO.
     */
    public boolean validate() {
        boolean selfMonitoringStatus = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
        boolean isManaged = false;
        boolean isOfflineEnabled = false;
        boolean dbTypeMatch = false;
        boolean buildTypeMatch = false;
        try {
            isManaged = diagConf.isManaged();
            if (!isManaged) {
                ADT_LOGGER.log(Level.INFO, getDiagonisticName() + " is not Managed");
            }
            isOfflineEnabled = (!isOffline() || diagConf.isOfflineAllowed());
            if (!isOfflineEnabled) {
                ADT_LOGGER.log(Level.INFO, getDiagonisticName() + " is offline Enabled");
            }
            dbTypeMatch = diagConf.getDbTypes().contains(SelfDiagnosticUtil.getDBType());
            if (!dbTypeMatch) {
                ADT_LOGGER.log(Level.INFO, getDiagonisticName() + " is not supported for the current database type");
            }
            // A null or empty server-type list accepts every build type.
            buildTypeMatch = diagConf.getServerTypes() == null || diagConf.getServerTypes().size() == 0 || (diagConf.getServerTypes() != null && diagConf.getServerTypes().contains(DiagnosticsAPIUtil.getAPMBuildType()));
            if (!buildTypeMatch) {
                ADT_LOGGER.log(Level.INFO, getDiagonisticName() + " is not supported for the current installation build type");
            }
        } catch (Exception e) {
            // An exception leaves the flags not yet set at false, so validation fails.
            ADT_LOGGER.log(ERROR, "Exception while validating the entry conditions for the diagnostics" + e.getMessage());
        }
        return selfMonitoringStatus && isManaged && isOfflineEnabled && dbTypeMatch && buildTypeMatch;
    }

    @Override
    public void runDiagonisticTask() {
        //if selfmonitoring is not enabled then quit here
        AMLog.debug("[SELF MONITORING] " + diagConf.getDiagonisticName() + ": selfmonitoring=" + DBUtil.getGlobalConfigValueasBoolean("selfMonitoring") + " : isManaged=" + diagConf.isManaged() + " : poll=" + diagConf.getPollInterval() + " : count=" + diagConf.getConsecutivePollCount() + " : critical=" + diagConf.getCriticalValue() + " : Task count=" + DiagnosticsActivityManager.getTasksCount());
        if (validate()) {
            noOfTimesDiagonized++;
            Vector<DiagnosticsData> dDatas = null;
            try {
                try {
                    // Errors from diagonise or the cleanup are printed and swallowed, leaving
                    // dDatas null so this poll raises no faults.
                    dDatas = validate(diagonise());
                } catch (Exception e) {
                    e.printStackTrace();//neverdie
                } finally {
                    // While offline the buffer is kept, so it remains readable through getLogs.
                    if (!isOffline()) {
                        printDiagonisticLogsToFile();
                    }
                }
                if (dDatas != null && !dDatas.isEmpty() && isFaultPolicyEnabled() && diagConf.isFaultEnabled()) {
                    synchronized (synchObj) {
                        for (DiagnosticsData dData : dDatas) {
                            DiagnosticsFault faultData = generateDiagFaultObj(dData); //we can test the events here.
                            // Items whose fault has neither a new event nor a new alert are
                            // skipped; a failed save is logged and the loop continues.
                            if (faultData != null && (faultData.getNewEvent() != null || faultData.getNewAlert() != null)) {
                                try {
                                    saveFault(faultData);
                                } catch (Exception e) {
                                    ADT_LOGGER.log(Level.WARNING, "Unable to save the fault for " + getDiagonisticName() + " - " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable keeps any error in fault handling from escaping run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty input is returned as is; nulls are removed before quote handling so it never
     * sees a null element.
     */
    private Vector<DiagnosticsData> validate(Vector<DiagnosticsData> dDatas) throws Exception {
        if (dDatas != null && !dDatas.isEmpty()) {
            dDatas = handlespecialCharacters(removeNulls(dDatas));
        }
        return dDatas;
    }

    private Vector<DiagnosticsData> handlespecialCharacters(Vector<DiagnosticsData> dDatas) throws Exception {
        for (DiagnosticsData dData : dDatas) {
            dData.setDiagnosticName(handleSpecialChars(dData.getDiagnosticName()));
            dData.setMessage(DiagnosticsAPIUtil.restrictMessageSize(handleSpecialChars(dData.getMessage())));
            dData.setDescription(handleSpecialChars(dData.getDescription()));
            dData.setSolution(handleSpecialChars(dData.getSolution()));
        }
        return dDatas;
    }

    /**
     * Text that ValidationUtil accepts has single quotes replaced by an empty string; other
     * values, including null, come back unchanged.
     */
    private String handleSpecialChars(String s) {
        if (ValidationUtil.isValid(s)) {
            s = DiagnosticsAPIUtil.replaceStringBySpecifiedString(s, "'", "", 0);
        }
        return s;
    }

    /**
     * Vector.removeAll with a collection holding one null removes every null entry; the same
     * vector is modified and returned.
     */
    private Vector<DiagnosticsData> removeNulls(Vector<DiagnosticsData> dDatas) {
        if (dDatas != null) {
            Vector<DiagnosticsData> nullValues = new Vector<DiagnosticsData>();
            nullValues.add(null);
            dDatas.removeAll(nullValues);
        }
        return dDatas;
    }

    @Override
    public String getDiagonisticName() {
        return diagConf.getDiagonisticName();
    }

    public DiagnosticsFault generateDiagFaultObj(DiagnosticsData dData) throws Exception {
        return faultHandler.createFaultObject(dData);
    }

    @Override
    public void setFaultPolicy(boolean enabled) {
        isFaultPolicyEnabled = enabled;
    }

    @Override
    public boolean isFaultPolicyEnabled() {
        return isFaultPolicyEnabled;
    }

    @Override
    public DiagnosticsConf getDiagonisticConf() {
        return diagConf;
    }

    @Override
    public void log(Level level, String msg, Object[] params) throws Exception {
        if (level == null || msg == null) {
            throw new DiagnosticsException("Invalid arguments passed for Diagonistic logging level- " + level + " msg -" + msg);
        }
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("LOG_LEVEL", level);
        log.put("LOG_MESSAGE", msg);
        if (params != null) {
            log.put("LOG_ARGUMENTS", params);
        }
        logs.add(log);
    }

    public void log(Level level, String msg, String param) throws Exception {
        log(level, msg, new Object[]{param});
    }

    /**
     * Stores a one-element array holding null, so LOG_ARGUMENTS is present even without an
     * argument.
     */
    public void log(Level level, String msg) throws Exception {
        log(level, msg, new Object[]{null});
    }

    @Override
    public void printDiagonisticLogsToFile() {
        if (logs != null && !logs.isEmpty()) {
            synchronized (diagonisticLogger) {
                for (Map<String, Object> log : logs) {
                    diagonisticLogger.log((String) log.get("LOG_MESSAGE"), 3);
                }
            }
            logs.clear();
        }
    }

    @Override
    public boolean isOffline() {
        return offLine;
    }

    /**
     * Going offline also turns the shared fault policy off; going back online leaves it off until
     * setFaultPolicy(true) is called.
     */
    @Override
    public void setOffline(boolean offLine) {
        AbstractDiagnosticTool.offLine = offLine;
        if (AbstractDiagnosticTool.offLine) {
            setFaultPolicy(false);
        }
    }

    /**
     * Returns the buffer itself, so callers see later additions and clears.
     */
    @Override
    public List<Map<String, Object>> getLogs() {
        return logs;
    }
}
