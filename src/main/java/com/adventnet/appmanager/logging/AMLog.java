package com.adventnet.appmanager.logging;

import com.adventnet.management.log.LevelMatcher;
import com.adventnet.management.log.Log4jLogUser;
import com.adventnet.management.log.LogUser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.util.Builder;

/**
 * The logs of the product. Each method writes to the log of its kind: the Log4j logger of that
 * name, which writes to &lt;kind&gt;.txt in the logs folder (AMLogConstants.LOG_DIR) rolled by
 * APMCustomLogRolloverStrategy, unless the Log4j configuration sets up a logger of that name.
 * The method's name tells the level of its messages: Debug 4, Info 3, Err, Error and warning 2,
 * fatal 1, any other 3. A message is written only while logging is enabled and its level is at
 * or below the level set with setLogLevel; AMLogController sets both from the global
 * configuration.
 */
public class AMLog
{
    // The logs folder that AMLogConstants.LOG_DIR names, relative to the home the server runs in.
    private static final String LOG_DIR = "../logs";

    /**
     * Starts at 3 (info), so debug messages are dropped until setLogLevel raises the level to 4.
     */
    private static volatile int logLevel = 3;
    private static volatile boolean loggingEnabled = true;
    /**
     * One Logger per kind, filled the first time a kind is used.
     */
    private static final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    static
    {
        // Set up when the class loads, so log() can map levels through LevelMatcher from its first
        // call.
        LevelMatcher.init();
    }

    /**
     * Each name is both the Log4j logger name and the file name. For example, "action" writes to
     * ../logs/action.txt.
     */
    private static final String AMLOG = "amlog";
    private static final String SERVER = "serverout";
    private static final String AUDIT = "audit";
    private static final String MAINTENANCE = "maintenance";
    private static final String ACTION = "action";
    private static final String UPGRADE = "upgrade";
    private static final String APPLOG_AGENT = "applogagent";
    private static final String APPLOG_QM = "applogqm";
    private static final String ALARM_TEMPLATE = "alarmtemplate";
    private static final String PROCESS_TEMPLATE = "processtemplate";
    private static final String SERVER_AGENT = "serveragent";
    private static final String QUICKFIX = "quickfix";
    private static final String MOCACHE = "mocache";
    private static final String CLOUD_MONITOR = "cloudmonitor";
    private static final String DISCOVERY = "discovery";
    private static final String ERP = "erp";
    private static final String SYNC = "sync";
    private static final String CLEANUP = "cleanup";
    private static final String CI_SYNC = "cisync";
    private static final String RESYNC = "resync";
    private static final String ADDON_INTEGRATION = "addonintegration";
    private static final String TRACKER = "tracker";
    private static final String ORACLE_MONITOR = "oraclemonitor";
    private static final String MSSQL_MONITOR = "mssqlmonitor";
    private static final String RUM = "rum";
    private static final String CONTAINER = "container";
    private static final String CUSTOM_MONITORS = "custommonitors";
    private static final String CLIENT_CUSTOM_FIELDS = "clientcustomfields";
    private static final String CLIENT_WIDGET = "clientwidget";
    private static final String LAMA = "lama";
    private static final String BULK_ACTION = "bulkaction";
    private static final String APM_INSIGHT = "apminsight";
    private static final String EUM = "eum";
    private static final String APM_PLUGIN = "apmplugin";
    private static final String MCP = "mcp";
    private static final String DB_DC = "dbdc";
    private static final String FORECAST = "forecast";
    private static final String RBM = "rbm";
    private static final String PROMETHEUS = "prometheus";
    private static final String LICENSE = "license";
    private static final String LICENSE_USAGE = "licenseusage";
    private static final String CONF_TABLES = "conftables";
    private static final String GEN_AI = "genai";
    private static final String EXT_DOWNLOAD = "extdownload";
    private static final String FILTER = "filter";
    private static final String DOWNTIME = "downtime";
    private static final String BATCH_SQL = "batchsql";
    private static final String EMAIL_FAILURE = "emailfailure";
    private static final String ALARMSONE = "alarmsone";
    private static final String SMS_GATEWAY = "smsgateway";
    private static final String MO_ADDITION = "moaddition";
    // the logger that SSLDebugLogging.SSL_DEBUG_LOG4J_LOGGER_NAME names
    private static final String SSL_DEBUG = "SSL_DEBUG";
    private static final String PERFORMANCE = "performance";
    private static final String DIAGNOSTIC = "diagnostic";
    private static final String DELETE_MO = "deletemo";
    private static final String HIKARI = "hikari";
    private static final String NETSTAT = "netstat";
    private static final String CSP = "csp";
    private static final String SELF_DIAGNOSTICS = "selfdiagnostics";

    public static void debug(Object message) { log(AMLOG, Level.DEBUG, message, null); }
    public static void debug(String message, Throwable exception) { log(AMLOG, Level.DEBUG, message, exception); }
    public static void info(String message) { log(AMLOG, Level.INFO, message, null); }
    public static void info(String message, Throwable exception) { log(AMLOG, Level.INFO, message, exception); }
    /**
     * With debug true, the message is written at debug level and so needs level 4.
     */
    public static void info(String message, boolean debug) { log(AMLOG, debug ? Level.DEBUG : Level.INFO, message, null); }
    public static void warning(String message) { log(AMLOG, Level.WARN, message, null); }
    public static void warning(String message, Throwable exception) { log(AMLOG, Level.WARN, message, exception); }
    public static void fatal(String message) { log(AMLOG, Level.FATAL, message, null); }
    public static void fatal(String message, Throwable exception) { log(AMLOG, Level.FATAL, message, exception); }
    public static void serverOut(Object message) { log(SERVER, Level.INFO, message, null); }
    public static void serverErr(Object message) { log(SERVER, Level.ERROR, message, null); }
    public static void audit(String message) { log(AUDIT, Level.INFO, message, null); }
    public static void maintenanceAudit(String message) { log(MAINTENANCE, Level.INFO, message, null); }
    public static void logActionInfo(String message) { log(ACTION, Level.INFO, message, null); }
    public static void logActionInfo(String message, Throwable exception) { log(ACTION, Level.INFO, message, exception); }
    public static void logUpgradeDebug(String message) { log(UPGRADE, Level.DEBUG, message, null); }
    public static void logUpgradeInfo(String message) { log(UPGRADE, Level.INFO, message, null); }
    public static void logUpgradeErr(String message, Throwable exception) { log(UPGRADE, Level.ERROR, message, exception); }
    public static void logApplogAgent(String message) { log(APPLOG_AGENT, Level.INFO, message, null); }
    public static void logApplogAgentInfo(String message) { log(APPLOG_AGENT, Level.INFO, message, null); }
    public static void logApplogAgentErr(String message, Throwable exception) { log(APPLOG_AGENT, Level.ERROR, message, exception); }
    public static void logApplogQMDC(String message) { log(APPLOG_QM, Level.INFO, message, null); }
    public static void logAlarmTemplate(String message) { log(ALARM_TEMPLATE, Level.INFO, message, null); }
    public static void logAlarmTemplateInfo(String message) { log(ALARM_TEMPLATE, Level.INFO, message, null); }
    public static void logAlarmTemplateInfo(String message, Throwable exception) { log(ALARM_TEMPLATE, Level.INFO, message, exception); }
    public static void logProcessTemplateInfo(String message) { log(PROCESS_TEMPLATE, Level.INFO, message, null); }
    public static void serverAgent(String message) { log(SERVER_AGENT, Level.INFO, message, null); }
    public static void serverAgentInfo(String message) { log(SERVER_AGENT, Level.INFO, message, null); }
    public static void serverAgentDC(String message) { log(SERVER_AGENT, Level.INFO, message, null); }
    public static void serverAgentErr(String message, Throwable exception) { log(SERVER_AGENT, Level.ERROR, message, exception); }
    public static void logQuickFixInfo(String message) { log(QUICKFIX, Level.INFO, message, null); }
    public static void logQuickFixErr(String message) { log(QUICKFIX, Level.ERROR, message, null); }
    public static void logMOCacheDebug(String message) { log(MOCACHE, Level.DEBUG, message, null); }
    public static void logMOCacheDebug(String message, Throwable exception) { log(MOCACHE, Level.DEBUG, message, exception); }
    public static void logMOCacheInfo(String message) { log(MOCACHE, Level.INFO, message, null); }
    public static void logCloudMonitorDebug(String message) { log(CLOUD_MONITOR, Level.DEBUG, message, null); }
    public static void logCloudMonitorDebug(String message, Throwable exception) { log(CLOUD_MONITOR, Level.DEBUG, message, exception); }
    public static void logCloudMonitorInfo(String message) { log(CLOUD_MONITOR, Level.INFO, message, null); }
    public static void logCloudMonitorInfo(String message, boolean debug) { log(CLOUD_MONITOR, debug ? Level.DEBUG : Level.INFO, message, null); }
    public static void logDiscovery(String message) { log(DISCOVERY, Level.INFO, message, null); }
    public static void logDiscoveryInfo(String message) { log(DISCOVERY, Level.INFO, message, null); }
    public static void logERPDC(String message) { log(ERP, Level.INFO, message, null); }
    public static void logERPInfoDC(String message) { log(ERP, Level.INFO, message, null); }
    public static void logSyncDebug(Object message) { log(SYNC, Level.DEBUG, message, null); }
    public static void logSyncDebug(String message, Throwable exception) { log(SYNC, Level.DEBUG, message, exception); }
    public static void logSyncDebugExt(String message) { log(SYNC, Level.DEBUG, message, null); }
    public static void logSyncInfo(String message) { log(SYNC, Level.INFO, message, null); }
    public static void logSyncErr(String message, Throwable exception) { log(SYNC, Level.ERROR, message, exception); }
    public static void logCleanupInfo(String message) { log(CLEANUP, Level.INFO, message, null); }
    public static void logCleanupInfo(String message, Throwable exception) { log(CLEANUP, Level.INFO, message, exception); }
    public static void logCiSync(String message) { log(CI_SYNC, Level.INFO, message, null); }
    public static void logResyncDebug(String message) { log(RESYNC, Level.DEBUG, message, null); }
    public static void logAddOnIntegration(String message) { log(ADDON_INTEGRATION, Level.INFO, message, null); }
    public static void logTrackerInfo(String message) { log(TRACKER, Level.INFO, message, null); }
    public static void logOracleMonitorDebug(String message) { log(ORACLE_MONITOR, Level.DEBUG, message, null); }
    public static void logOracleMonitorInfo(String message) { log(ORACLE_MONITOR, Level.INFO, message, null); }
    public static void logOracleMonitorError(String message) { log(ORACLE_MONITOR, Level.ERROR, message, null); }
    public static void logOracleMonitorError(String message, Throwable exception) { log(ORACLE_MONITOR, Level.ERROR, message, exception); }
    public static void logMsSQLMonitorDebug(Object message) { log(MSSQL_MONITOR, Level.DEBUG, message, null); }
    public static void logMsSQLMonitorDebug(String message, Throwable exception) { log(MSSQL_MONITOR, Level.DEBUG, message, exception); }
    public static void logMsSQLMonitorInfo(Object message) { log(MSSQL_MONITOR, Level.INFO, message, null); }
    public static void logMsSQLMonitorError(String message, Throwable exception) { log(MSSQL_MONITOR, Level.ERROR, message, exception); }
    public static void rumDebug(String message) { log(RUM, Level.DEBUG, message, null); }
    public static void rumInfo(String message) { log(RUM, Level.INFO, message, null); }
    public static void rumAgentDebug(String message) { log(RUM, Level.DEBUG, message, null); }
    public static void logContainerDC(String message) { log(CONTAINER, Level.INFO, message, null); }
    public static void logCustommonitors(String message) { log(CUSTOM_MONITORS, Level.INFO, message, null); }
    public static void logClientCustomFieldsInfo(String message) { log(CLIENT_CUSTOM_FIELDS, Level.INFO, message, null); }
    public static void logClientCustomFieldsErr(String message) { log(CLIENT_CUSTOM_FIELDS, Level.ERROR, message, null); }
    public static void logClientWidgetInfo(String message) { log(CLIENT_WIDGET, Level.INFO, message, null); }
    public static void logClientWidgetErr(String message) { log(CLIENT_WIDGET, Level.ERROR, message, null); }
    public static void logLama(String message) { log(LAMA, Level.INFO, message, null); }
    public static void logBulkActionDebug(String message) { log(BULK_ACTION, Level.DEBUG, message, null); }
    public static void logBulkActionInfo(String message) { log(BULK_ACTION, Level.INFO, message, null); }
    public static void logAPMIDebugMsg(String message) { log(APM_INSIGHT, Level.DEBUG, message, null); }
    public static void logEUMDebug(String message) { log(EUM, Level.DEBUG, message, null); }
    public static void logEUMInfo(String message) { log(EUM, Level.INFO, message, null); }
    public static void logApmPlugin(String message) { log(APM_PLUGIN, Level.INFO, message, null); }
    /**
     * The number is turned into a Log4j level by LevelMatcher, and then filtered like any other
     * message.
     */
    public static void logApmPlugin(String message, int level) { log(APM_PLUGIN, LevelMatcher.getLevel(level), message, null); }
    public static void logMCPDebug(String message) { log(MCP, Level.DEBUG, message, null); }
    public static void logdbDC(String message) { log(DB_DC, Level.INFO, message, null); }
    public static void logdbInfoDC(String message) { log(DB_DC, Level.INFO, message, null); }
    public static void logForecastAlert(String message) { log(FORECAST, Level.INFO, message, null); }
    public static void logRBMDebug(String message) { log(RBM, Level.DEBUG, message, null); }
    public static void logRBMInfo(String message) { log(RBM, Level.INFO, message, null); }
    public static void logPrometheusDC(String message) { log(PROMETHEUS, Level.INFO, message, null); }
    public static void logPrometheusInfoDC(String message) { log(PROMETHEUS, Level.INFO, message, null); }
    public static void logLicenseRegisterInfo(String message) { log(LICENSE, Level.INFO, message, null); }
    public static void logLicenseRegisterErr(String message) { log(LICENSE, Level.ERROR, message, null); }
    public static void logLicenseRegisterErr(String message, Throwable exception) { log(LICENSE, Level.ERROR, message, exception); }
    public static void logLicUsage(String message) { log(LICENSE_USAGE, Level.INFO, message, null); }
    public static void logLicUsage(String message, Throwable exception) { log(LICENSE_USAGE, Level.INFO, message, exception); }
    public static void logConfTablesCreation(String message) { log(CONF_TABLES, Level.INFO, message, null); }
    public static void logConfTablesCreation(String message, Throwable exception) { log(CONF_TABLES, Level.INFO, message, exception); }
    public static void logGenAI(String message) { log(GEN_AI, Level.INFO, message, null); }
    public static void logGenAIInfo(String message) { log(GEN_AI, Level.INFO, message, null); }
    public static void extDownloadDebug(String message) { log(EXT_DOWNLOAD, Level.DEBUG, message, null); }
    public static void extDownloadInfo(String message) { log(EXT_DOWNLOAD, Level.INFO, message, null); }
    public static void extDownloadFatal(String message) { log(EXT_DOWNLOAD, Level.FATAL, message, null); }
    public static void extDownloadFatal(String message, Throwable exception) { log(EXT_DOWNLOAD, Level.FATAL, message, exception); }
    public static void logFilterDebug(String message) { log(FILTER, Level.DEBUG, message, null); }
    public static void logDowntimeScheduler(String message) { log(DOWNTIME, Level.INFO, message, null); }
    public static void logbatchSQLInfo(String message) { log(BATCH_SQL, Level.INFO, message, null); }
    public static void writeToEmailFailure(String message) { log(EMAIL_FAILURE, Level.INFO, message, null); }
    public static void writeToAlarmsOne(String message) { log(ALARMSONE, Level.INFO, message, null); }
    public static void writeToSMSGateway(String message) { log(SMS_GATEWAY, Level.INFO, message, null); }
    public static void logMOAddition(Object message) { log(MO_ADDITION, Level.INFO, message, null); }
    public static void logSecondaryMOAddition(String message) { log(MO_ADDITION, Level.INFO, message, null); }
    public static void logSSLDebug(String message) { log(SSL_DEBUG, Level.DEBUG, message, null); }
    public static void logPerformanceInfo(String message) { log(PERFORMANCE, Level.INFO, message, null); }
    public static void logDiagnosticInfo(String message) { log(DIAGNOSTIC, Level.INFO, message, null); }
    public static void logDeleteMO(Object message) { log(DELETE_MO, Level.INFO, message, null); }
    public static void logHikariDebug(String message) { log(HIKARI, Level.DEBUG, message, null); }
    public static void logNetstatPsInfo(String message) { log(NETSTAT, Level.INFO, message, null); }
    public static void logCSPError(String message) { log(CSP, Level.ERROR, message, null); }

    public static int getLogLevel()
    {
        // The level set last, or 3 until setLogLevel is called.
        return logLevel;
    }

    /** Sets the level up to which messages are written: 1 fatal, 2 errors, 3 info, 4 debug. */
    public static void setLogLevel(int level)
    {
        // The field is volatile, so every thread's next message sees the new level without
        // locking. The value is not range-checked.
        logLevel = level;
    }

    public static void enableLogging()
    {
        loggingEnabled = true;
    }

    public static void disableLogging()
    {
        // Drops every message of every kind until enableLogging is called. writetolog is not
        // affected.
        loggingEnabled = false;
    }

    /** A log user writing to the self diagnostics log, at the level set now. */
    public static LogUser getSelfDiagLogUser()
    {
        // The logger is set up before the log user is given its name. logLevel is passed by value,
        // so a later setLogLevel does not reach this user.
        getLogger(SELF_DIAGNOSTICS);
        return new Log4jLogUser(SELF_DIAGNOSTICS, logLevel, null);
    }

    /** Adds message as a line to the file fileName, whatever the level. */
    public static void writetolog(String fileName, String message)
    {
        // Opens the file in append mode and creates it if it is missing. A relative fileName
        // resolves against the working folder. Neither the enable switch nor the level applies
        // here.
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true)))
        {
            out.println(message);
        }
        catch (IOException e)
        {
            // This failure goes through log(), so it is written only while logging is enabled and
            // the level is 2 or more.
            log(AMLOG, Level.ERROR, "AMLog :: writetolog :: cannot write to " + fileName, e);
        }
    }

    private static void log(String kind, Level level, Object message, Throwable exception)
    {
        // Levels compare as numbers. For example, with logLevel 3, DEBUG (4) is dropped and WARN
        // (2) is written.
        if (!loggingEnabled || LevelMatcher.getLevel(level) > logLevel)
        {
            return;
        }
        // A null message is written as "null". A null exception writes no stack trace.
        getLogger(kind).log(level, String.valueOf(message), exception);
    }

    private static Logger getLogger(String kind)
    {
        // Double-checked: the lock is taken only the first times a kind is seen, so two threads
        // cannot add two appenders for one kind.
        Logger logger = loggers.get(kind);
        if (logger == null)
        {
            synchronized (AMLog.class)
            {
                // Read again under the lock, since another thread may have added the kind in the
                // meantime.
                logger = loggers.get(kind);
                if (logger == null)
                {
                    addFileLogger(kind);
                    logger = LogManager.getLogger(kind);
                    loggers.put(kind, logger);
                }
            }
        }
        return logger;
    }

    /**
     * Sets up the Log4j logger kind to write every message it gets to kind.txt in the logs
     * folder, unless the Log4j configuration has a logger of that name.
     */
    private static void addFileLogger(String kind)
    {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        // A logger of that name in the Log4j configuration takes precedence. No file appender is
        // added, and that logger's own appenders and level apply.
        if (config.getLoggers().containsKey(kind))
        {
            return;
        }
        // Relative to the working folder. For example, "audit" gives ../logs/audit.txt, rolled
        // over to ../logs/audit.txt.1, .2 and so on; the strategy decides how many are kept.
        String fileName = LOG_DIR + "/" + kind + ".txt";
        // The folder is made first, as the rollover strategy's set-up writes in it.
        new File(LOG_DIR).mkdirs();
        // The file rolls over once it passes 5 MB.
        RollingFileAppender appender = RollingFileAppender.newBuilder()
                .setName(kind)
                .withFileName(fileName)
                .withFilePattern(fileName + ".%i")
                .withPolicy(SizeBasedTriggeringPolicy.createPolicy("5 MB"))
                .withStrategy(newRolloverStrategy())
                .setLayout(PatternLayout.newBuilder().withPattern("[%d{dd MMM yyyy HH:mm:ss:SSS}] [%t] [%p] %m%n").build())
                .setConfiguration(config)
                .build();
        // The appender is started before any logger refers to it, so the first message finds it
        // ready.
        appender.start();
        config.addAppender(appender);
        // Level ALL leaves the filtering to log(). Additivity false keeps these messages out of
        // the root logger's appenders, so they are not written twice.
        LoggerConfig loggerConfig = new LoggerConfig(kind, Level.ALL, false);
        loggerConfig.addAppender(appender, null, null);
        config.addLogger(kind, loggerConfig);
        // Makes Logger instances already handed out use the changed configuration as well.
        context.updateLoggers();
    }

    /**
     * A new APMCustomLogRolloverStrategy, or null (Log4j's default strategy) when it cannot be
     * had. It is got by name, so that this class, which every other class uses, is built without
     * the classes the strategy needs (AMLogConstants, AMSecurityUtil, Constants).
     */
    private static RolloverStrategy newRolloverStrategy()
    {
        try
        {
            // newBuilder is static, hence invoke(null). The cast below needs the builder to
            // implement Log4j's Builder.
            Object builder = Class.forName("com.adventnet.appmanager.logging.APMCustomLogRolloverStrategy").getMethod("newBuilder").invoke(null);
            return (RolloverStrategy) ((Builder<?>) builder).build();
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            // Written to System.err because this runs while a logger is being set up, so AMLog
            // itself cannot be relied on.
            System.err.println("AMLog :: APMCustomLogRolloverStrategy cannot be used: " + e);
            return null;
        }
    }
}
