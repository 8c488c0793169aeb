package com.adventnet.tools.launcher;

/**
 * The launcher's logging settings: whether logging is on, and for each application its log file
 * name, the size (in KB) above which the launcher offers to delete the log, and whether its runs
 * are logged. The settings dialog edits a temporary copy, which OK takes over and Cancel drops.
 */
public class LoggingModel {

    private final Launcher launcher;
    private boolean loggingEnabled = true;
    private LogInfo[] information;
    private LogInfo[] tempInformation;

    public LoggingModel(Launcher launcher) {
        this.launcher = launcher;
        // The arrays are sized here from getAppNames. Every index lookup assumes that list keeps
        // this length and order.
        int count = launcher.getAppNames().length;
        information = new LogInfo[count];
        for (int i = 0; i < count; i++) {
            // Defaults: the application's name as the file name, 256 KB, and logging on.
            information[i] = new LogInfo(i, launcher.getName(launcher.getAppNames()[i]), 256, true);
        }
        resetTempVariables();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public String getLogFileName(int index) {
        return information[index].fileName;
    }

    /** The log file name of the application with this (English) name; the name itself for an unknown one. */
    public String getLogFileName(String appName) {
        int index = indexOf(appName);
        // An unknown application uses its own name as the log file name.
        return index < 0 ? appName : information[index].fileName;
    }

    public void setLogFileName(int index, String fileName) {
        information[index].fileName = fileName;
    }

    public int getLogFileSize(int index) {
        return information[index].size;
    }

    public int getLogFileSize(String appName) {
        int index = indexOf(appName);
        // An unknown application gets the same 256 KB default as new settings.
        return index < 0 ? 256 : information[index].size;
    }

    public void setLogFileSize(int index, int size) {
        information[index].size = size;
    }

    public boolean getAppLoggingEnabled(int index) {
        return information[index].enabled;
    }

    /** Whether runs of the application with this (English) name are logged. */
    public boolean isAppLoggingEnabled(String appName) {
        int index = indexOf(appName);
        // The global switch overrides each application's own setting, and an unknown application
        // is never logged.
        return loggingEnabled && index >= 0 && information[index].enabled;
    }

    public void setAppLoggingEnabled(int index, boolean enabled) {
        information[index].enabled = enabled;
    }

    /** A copy of the application's settings. */
    public LogInfo getInformation(int index) {
        // A copy, so callers can change the settings only through the setters.
        return information[index].copy();
    }

    /** The settings dialog's copy of the application's settings. */
    public LogInfo getTempInformation(int index) {
        return tempInformation[index].copy();
    }

    /** Starts the settings dialog's copy from the current settings. */
    public void createDummyInfo() {
        resetTempVariables();
    }

    /** Keeps an edit of the settings dialog in its copy. */
    public void updateTemporarily(LogInfo info) {
        // A null or out-of-range info is ignored without notice.
        if (info != null && info.index >= 0 && info.index < tempInformation.length) {
            tempInformation[info.index] = info.copy();
        }
    }

    /** Takes over the settings dialog's copy. */
    public void updateAllInfo() {
        for (int i = 0; i < tempInformation.length; i++) {
            // Copies, so that later edits to the dialog's copy do not reach the settings in use.
            information[i] = tempInformation[i].copy();
        }
    }

    /** Drops the settings dialog's edits. */
    public void resetTempVariables() {
        // A fresh array of copies, so edits made before a Cancel are dropped entirely.
        tempInformation = new LogInfo[information.length];
        for (int i = 0; i < information.length; i++) {
            tempInformation[i] = information[i].copy();
        }
    }

    private int indexOf(String appName) {
        String[] names = launcher.getAppNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(appName)) {
                return i;
            }
        }
        return -1;
    }

    /** The logging settings of one application. */
    public static class LogInfo {

        /**
         * The position of the application in getAppNames; it ties each copy back to its slot.
         */
        final int index;
        String fileName;
        int size;
        boolean enabled;

        public LogInfo(int index, String fileName, int size, boolean enabled) {
            this.index = index;
            this.fileName = fileName;
            this.size = size;
            this.enabled = enabled;
        }

        LogInfo copy() {
            return new LogInfo(index, fileName, size, enabled);
        }
    }
}
