/*
 * Brings up the APM Insight module at server startup. init() reads properties and log settings,
 * plugs implementations into the static API facades, loads the SQL query templates and agent
 * configuration, and applies the service pack updates. It then sets up partitions, data retention,
 * cached communication and archiving times, schedulers and folders. An admin server skips the
 * agent-side APIs, partitions, cache loading and schedulers. Steps that resolve query names such
 * as "get.lastarchivedtime" work only after SQLQueryAPI.initialize and loadQueryConfigFiles have
 * run earlier in init().
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.tasks.APMInsightInformer;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.apm.ApmI18NHandler;
import com.calvodex.apminsight.apm.InsightCacheForAPM;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.apm.datamgmt.APMInsightDataManager;
import com.calvodex.apminsight.apm.datamgmt.APMInsightDebugLogger;
import com.calvodex.apminsight.apm.db.APMQueryEnv;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.server.APMInsightDataProcessor;
import com.calvodex.apminsight.apm.util.APMInsightMETrackerUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.apm.util.ApmReferencedUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.logging.LoggingConfig;
import com.calvodex.apminsight.common.logging.LoggingConstants;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.common.util.Utils;
import com.calvodex.apminsight.framework.datamgmt.DataManagementHandler;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.db.TemplateAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.I18NHandlerApi;
import com.calvodex.apminsight.server.attributes.APMInsightAutoscaleScheduler;
import com.calvodex.apminsight.server.attributes.APMInsightManageUnmanager;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.ScheduledAttributeUpdater;
import com.calvodex.apminsight.server.config.AgentConfigAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dataprocessor.DataProcessorAPI;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.tasks.GroupTxnAggregatorTask;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class Initializer {
	/**
	 * Query environment built in init() and handed to SQLQueryAPI.initialize. Later calls reach it
	 * through SQLQueryAPI.getQueryEnvironment(), for example to get the raw data DB adapter.
	 */
	private static QueryEnvironment queryEnv = null;
	private static boolean isInitialized = false;
	/**
	 * Only files in the conf directory whose names start with this prefix are taken as query
	 * configuration files.
	 */
	private static final String QUERYFILE_PREFIX = "APMInsight_";

	/**
	 * Used both as the key in apminsight.properties and as the JVM system property that receives
	 * the resolved traces directory.
	 */
	public static final String TRACES_DIR = "apminsight.tracesdir";

	/**
	 * Runs the startup sequence in a fixed order. A missing schema or agent config file throws a
	 * RuntimeException out of this method, so none of the later steps run. Most later steps catch
	 * and log their own failures, so the remaining steps still run.
	 */
	public static void init() {
		boolean isAdminServer = EnterpriseUtil.isAdminServer();
		AMLog.debug("APMInsight - Going to initialize APMInsight module");
		loadPropertiesFile();
		APMInsightLogger.initialize(LoggingConfig.COLLECTOR_LOGGER);
		try {
			// Turning off parent handlers keeps module log records from also reaching the root or
			// console handlers. A failure here is only logged.
			APMInsightLogger.getLogger().setUseParentHandlers(false);
			APMInsightLogger.getClientLogger().setUseParentHandlers(false);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMInsight Initializer :: Disabling parent/console logger failed :: " + e.getMessage());
		}
		queryEnv = new APMQueryEnv();
		SQLQueryAPI.initialize(queryEnv);
		I18NHandlerApi.init(new ApmI18NHandler());
		InsightUtilApi.init(new ApmReferencedUtil(), ApmInsightLicenseUtil.getInstance());
		// The attribute, agent-manager and data-processor facades are wired only on non-admin
		// servers. Later calls such as AttributeAndThresholdAPI.getAttributeResId depend on this
		// wiring.
		if (!isAdminServer) {
			AttributeAndThresholdAPI.init(new APMAttrAndThresholdManager());
			ApmInsightAgentManagerAPI.init(new ApmInsightMOManager());
			DataProcessorAPI.init(new APMInsightDataProcessor());
		}
		APMInsightCacheAPI.init(new InsightCacheForAPM());

		// Both loaders throw when their file is missing or fails to load. Because they run here,
		// query templates are registered before the partition, cache and archiving steps below
		// execute queries.
		loadQueryConfigFiles();
		loadAgentConfigFile();
		APMInsightServicePackFixes17.update();
		APMInsightServicePackFixes18.applyFixes();

		// Boolean.getBoolean reads a JVM system property of this name, not a global config value.
		if (Boolean.getBoolean("isDataPrePopulationStart")) {
			PrepopulationUtil.addEntryForPrepopulationModule("apm_agentconfiginfo");//No I18N
		}

		if (!isAdminServer) {
			initializePartitions();
		}
		initializeDataManagement();

		if (!isAdminServer) {
			updateCacheDetails();
		}

		if (isAdminServer) {
			APMInsightLogger.getLogger().log(Level.SEVERE,
					"Initializer :: Skipping RCA and auto scheduler init due to Central server");
		}

		// Metric definitions are optional; a load failure is logged and initialization continues
		try
		{
			// Class.forName loads the class and runs its static initializers. Catching Throwable
			// also covers errors such as NoClassDefFoundError or ExceptionInInitializerError.
			Class.forName("com.calvodex.apminsight.server.metric.MetricDefinitions");
			APMInsightLogger.getLogger().log(Level.INFO, "MetricFramework: MetricDefinitions loaded successfully");
		}
		catch (Throwable t)
		{
			APMInsightLogger.getLogger().log(Level.SEVERE, "MetricFramework: failed to load MetricDefinitions — framework metrics will be unavailable this run", t);
		}

		// The schedulers start only when at least one application exists and this is not an admin
		// server. The upgrade informer is further gated: Boolean.parseBoolean gives false for null
		// or any value other than "true" (any case).
		if (!APMInsightDBUtil.getAllApplicationInfo().isEmpty() && !isAdminServer) {
			ScheduledAttributeUpdater.init();
			if(Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.apminsight.agent.upgrade.alert"))){  //NO I18N
				scheduleApminsightInformer();
			}
			startAutoscaleSchedular();
		}
		addAvailHealthAttrIdsToFault();
		if (!isAdminServer) {
			loadArchivedTime();
		}
		checkAndCreateDefaultFolders();
		APMInsightDebugLogger.initialise();
		APMInsightServerUtil.getAPMiDisplayNames();
		APMInsightMETrackerUtil.scheduleMETrackerTask();
		if (!isAdminServer) {
			APMInsightServerUtil.initiateJVMMigrationTask();
		}
	}
	
	/**
	 * Each path in DEFAULT_FOLDERS_LIST is created with any missing parents. Relative paths
	 * resolve against the working directory. The result of mkdirs is not checked, and an exception
	 * stops the remaining folders.
	 */
	public static void checkAndCreateDefaultFolders()
	{
		try
		{
			for(String folderName:APMInsightAPMConstants.DEFAULT_FOLDERS_LIST)
			{
				File f= new File(folderName);
				if(!f.exists())
					f.mkdirs();
			}
		}
		catch(Exception e)
		{
			AMLog.debug("An Exception occured while creating default folders"+e.getMessage());
		}
	}

	private static void scheduleApminsightInformer() {
		try {
			// Creates a single-thread scheduler. Scheduling the task at the current time makes it
			// eligible to run right away.
			Scheduler agentUpgradeScheduler = Scheduler.createScheduler("APMInsightInformer", 1);  //NO I18N
			agentUpgradeScheduler.start();
			agentUpgradeScheduler.scheduleTask(new APMInsightInformer(), System.currentTimeMillis());
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Initializer :: scheduleApminsightInformer() :: Error creating scheduler for Agent upgrade mails: " + ex.getMessage());  //NO I18N
		}
	}

	/**
	 * A global config value in the DB overrides the file value, which in turn overrides the
	 * built-in default (traces dir "apminsight"). If the file can't be read, props stays null and
	 * neither setting is applied, DB values included. Level.parse throws for an unknown level
	 * name, and that exception leaves init().
	 */
	private static void loadPropertiesFile() {
		File propFile = new File("apminsight/conf/apminsight.properties");  //NO I18N
		Properties props = null;
		try {
			props = Utils.getContentAsProps(propFile);
		} catch (IOException e) {
			AMLog.debug("Unable to read the file :: " + propFile.getAbsolutePath());
		}
		if (props != null) {
			//traces dir
			String tracesStoragePathFromDB = DBUtil.getGlobalConfigValuesFromDB("am.apminsight.traces.storage.path"); // No I18N
			System.setProperty(TRACES_DIR, tracesStoragePathFromDB != null ? tracesStoragePathFromDB : props.getProperty(TRACES_DIR, "apminsight"));

			//log level
			String logLevelFromDB = DBUtil.getGlobalConfigValuesFromDB("am.apminsight.log.level"); // No I18N
			// A DB level of FINE or INFO is raised to WARNING and written back. Example: DB holds
			// "INFO", it is stored as "WARNING" and the logger runs at WARNING. Levels such as
			// SEVERE or FINEST pass through unchanged.
			if (logLevelFromDB != null && (logLevelFromDB.equals(Level.FINE.getName()) || logLevelFromDB.equals(Level.INFO.getName()))) {
				logLevelFromDB = Level.WARNING.getName();
				DBUtil.updateGlobalConfigValue("am.apminsight.log.level", logLevelFromDB); // No I18N
			}
			LoggingConfig.setLevel(Level.parse(logLevelFromDB != null ? logLevelFromDB : props.getProperty("apminsight.log.level", LoggingConstants.LOG_LEVEL_DV.getName())));
		}
	}

	/**
	 * Picks the subdirectory of conf holding the database-specific schema. Any database other than
	 * PostgreSQL or MSSQL falls back to "MySQL".
	 */
	public static String getDBDirName() {
	    if (DBQueryUtil.isPgsql()) {
	        return "PGSQL";  //NO I18N
		}
	    else if(DBQueryUtil.isMssql()){
	        return "MSSQL";  //NO I18N
        }
		return "MySQL";  //NO I18N
	}

	/**
	 * Builds the list of files for SQLQueryAPI.loadSQLFiles with the schema file first, followed
	 * by the matching query files in listFiles order. File.listFiles does not promise any
	 * particular order. Any load failure is rethrown as a RuntimeException.
	 */
	private static void loadQueryConfigFiles() {
		String schemaFileName = NmsUtil.AIM_ROOT + "conf/" + getDBDirName() + "/" + "APMInsight-DatabaseSchema.xml";
		File schemaFile = new File(schemaFileName);
		if (schemaFile.exists()) {
			List<String> sqlFiles = new ArrayList<String>();
			sqlFiles.add(schemaFile.getAbsolutePath());

			File confDir = new File(NmsUtil.AIM_ROOT + "/" + "conf");
			File[] queryConfFiles = confDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Database-specific query files pass only for their own database, while other
					// prefixed xml files always pass. Example on PostgreSQL:
					// APMInsight_PGSQL_Queries.xml is accepted, APMInsight_MSSQL_Queries.xml is
					// rejected, and any other APMInsight_*.xml is accepted.
					if (name.startsWith(QUERYFILE_PREFIX) && name.endsWith("xml")) {  //NO I18N

						boolean isPgsqlQuery = DBQueryUtil.isPgsql() && name.equals("APMInsight_PGSQL_Queries.xml");  //NO I18N
						boolean isMssqlQuery = DBQueryUtil.isMssql() && name.equals("APMInsight_MSSQL_Queries.xml");  //NO I18N
						boolean isOtherQuery = !name.equals("APMInsight_PGSQL_Queries.xml") && !name.equals("APMInsight_MSSQL_Queries.xml");  //NO I18N

						if(isPgsqlQuery || isMssqlQuery || isOtherQuery) {
							return true;
						}
					}
					return false;
				}
			});

			for (File queryConfFile : queryConfFiles) {
				sqlFiles.add(queryConfFile.getAbsolutePath());
			}
			try {
				AMLog.debug("APMInsight - SQLFiles to be loaded are " + sqlFiles);
				SQLQueryAPI.loadSQLFiles(sqlFiles.toArray(new String[sqlFiles.size()]));
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException("Failed to load the sql files", ex);
			}
			AMLog.debug("Successfully loaded the query configuration files");
			AMLog.debug("Queries that are loaded are " + TemplateAPI.configMap);
		} else {
			throw new RuntimeException("APMInsight schema file is not present in the location " +  schemaFile.getAbsolutePath());
		}
	}

	/**
	 * The partition swapper and sanity check tasks are scheduled only when at least one
	 * application id exists. The group transaction aggregator is scheduled only if some group
	 * transaction is present.
	 */
	private static void initializePartitions() {
		List<Long> applicationIdsList = InsightUtilApi.getAllApplicationIds();

		if (applicationIdsList != null && applicationIdsList.size() > 0) {
			InsightUtilApi.schedulePartitionTablesSwapperTask();
			InsightUtilApi.scheduleAPMSanityCheckTask();
			if(GroupTxnAggregatorTask.hasAnyGroupTxn()) {
				GroupTxnAggregatorTask.scheduleIfNeeded();
			}
		}
	}

	private static void initializeDataManagement() {
		DataManagementPolicy dmPolicy = new DataManagementPolicy();
		// Converts the retention period from days to milliseconds. Example: 7 days gives 7 * 24 *
		// 60 * 60 * 1000 = 604,800,000 ms of raw data kept.
		long retention = InsightUtilApi.getRawDataRetentionPeriod() * 24 * 60 * 60 * 1000l;
		dmPolicy.setRetentionFor(DataType.RAW, retention);
		APMInsightDataManager dataManager = new APMInsightDataManager(dmPolicy);
		DataManagementHandler.getInstance().register(dataManager);
	}

	/**
	 * For each resource type with base attributes, registers its availability and health attribute
	 * ids as a pair with FaultUtil. A pair is registered only when both lookups found an id. An
	 * exception stops the loop for the remaining types and is only printed.
	 */
	public static void addAvailHealthAttrIdsToFault() {
        try {
			for (ResourceType resourceType : EnumSet.allOf(ResourceType.class)) {
				// -1 marks an id that was not found. Comparing a Long with the primitive -1L
				// unboxes it, so the check is numeric rather than by reference.
				Long availAttrId = -1L;
				Long healthAttrId = availAttrId;
				if (resourceType.hasBaseAttributes()) {
					availAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, resourceType);
					healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, resourceType);
					if (availAttrId != -1L && healthAttrId != -1L) {
						FaultUtil.singleHealthandAvailId(availAttrId.toString(), healthAttrId.toString());
					}
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Reads apminsight/conf/APMInsight-AgentConfig.xml under NmsUtil.AIM_ROOT. A missing file or a
	 * load error throws a RuntimeException, which stops init().
	 */
	private static void loadAgentConfigFile() {
		AMLog.debug("APMInsight - agent configurations loading....");
		StringBuffer configFileName = new StringBuffer(String.valueOf(NmsUtil.AIM_ROOT));
		configFileName.append("apminsight").append(File.separator).append("conf").append(File.separator).append("APMInsight-AgentConfig.xml");
		File configFile = new File(configFileName.toString());
		if (configFile.exists()) {
			try {
				AgentConfigAPI.loadConfigFile(configFile.getAbsolutePath());
			} catch (Exception e) {
				AMLog.debug("APM Insight Initializer :: exception occured....", e);
				e.printStackTrace();
				throw new RuntimeException("Failed to load the agent configuration file", e);
			}
		} else {
			AMLog.debug("APM Insight Initializer :: APMInsight-AgentConfig.xml file does not exist.");
			throw new RuntimeException("APMInsight schema file is not present in the location " + configFile.getAbsolutePath());
		}
		AMLog.debug("APMInsight - agent configurations are" + configFile + " Successfully loaded ");
	}

    /**
     * Starts two single-thread schedulers, each with one task due immediately. If creating or
     * starting the first one throws, the second is never set up, and the failure is only logged.
     */
    public static void startAutoscaleSchedular() {
        try {
            Scheduler apmInsightScheduler = Scheduler.createScheduler("APMInsight_DataCleanUp", 1);  //NO I18N
            apmInsightScheduler.start();
            apmInsightScheduler.scheduleTask(new APMInsightAutoscaleScheduler(), System.currentTimeMillis());

            Scheduler apmInsightAutoManageUnmanageScheduler = Scheduler.createScheduler("APMInsight_Autoscaling", 1);  //NO I18N

            apmInsightAutoManageUnmanageScheduler.start();
            apmInsightAutoManageUnmanageScheduler.scheduleTask(new APMInsightManageUnmanager(), System.currentTimeMillis());

        }
        catch (Exception ex) {
            AMLog.debug("AMServerFramework :: callMain() :: Error creating scheduler for clean up APMInsight non communicating Autoscaled Instances: " + ex);  //NO I18N
        }

    }

    /**
     * Returns the latest collection time found in the raw apdex tables for the application that
     * owns this resource, or -1 when no row comes back or a query fails.
     */
    public static long getAgentLastCommunicationTime(Long resourceId) {

        long lastCommunication = -1l;
        try {
            if(lastCommunication!=-1l) {
                return lastCommunication;
            }
            Long applicationId = APMInsightDBUtil.getAppIdForInsId(resourceId);
            // When the resource is not a known instance (app id -1), the resource id is itself
            // used as the application id.
            if(applicationId == -1l) {
                applicationId = resourceId;
            }
            //Fetch from raw data tables
            String []tableNames = DefaultPartitionHandler.getTables(APMDataTableType.INS_APDEX_DATA, DataType.RAW,applicationId);
            List<String> queryList = new ArrayList<>();
            // Builds one "get.collection.time" query per raw partition table, joins them with a
            // union, and wraps the union in "get.last.communication.time". Example: tables T1 and
            // T2 give two subqueries, and their union is read on the raw data DB adapter.
            for(String tableName : tableNames) {
                String query = SQLQueryAPI.getSQLString("get.collection.time",new Object[]{tableName});
                queryList.add(query);
            }
            String unionQuery = StringUtils.getUnionQuery(queryList);
            String lastCommunicationQuery = SQLQueryAPI.getSQLString("get.last.communication.time",new Object[]{unionQuery});
            Object lcObj =  SQLQueryAPI.getFirstValue(lastCommunicationQuery,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            if(lcObj == null) {
                return lastCommunication;
            }
            lastCommunication = StringUtils.getAsLong(lcObj.toString());
        }catch (Exception e)
        {
            AMLog.debug("[Initializer] : [updateCommunicationTime] Exception while updating communication time in cache  "+e.getMessage());
            e.printStackTrace();
        }

        return lastCommunication;
    }

    /**
     * Fills in missing last-communication times, first for every instance and then for each
     * application. An application with no stored time takes the maximum of its instances' times.
     * Example: instance times 1000, 1500 and -1 give the app 1500. An exception ends the whole
     * pass, and it is only logged.
     */
    public static void updateCacheDetails()
    {
        Map<Long ,ApplicationInfo> infoMap = null;
        try
        {
            infoMap	= APMInsightDBUtil.getAllApplicationInfo();
            if(infoMap.isEmpty())
                return;
            for(ApplicationInfo appInfo :infoMap.values())
            {
                List<Long> appCommunicationTime = new ArrayList<>();
                long applicationId = appInfo.getApplicationId();
                for(Long instanceId : appInfo.getInstanceIds())
                {
                    long lastcommunicationTime = getAgentLastCommunicationTimeForInstance(instanceId);
                    appCommunicationTime.add(lastcommunicationTime);
                }
                long communicationTimeForApp = APMInsightDBUtil.getAgentLastCommunicatedTime(applicationId);
                if(communicationTimeForApp == -1 && !appCommunicationTime.isEmpty())
                {
                    // An application with no instance ids has no times to take the maximum of,
                    // so it is skipped and the loop moves on to the next application.
                    communicationTimeForApp = Collections.max(appCommunicationTime);
                    AttributeAndThresholdAPI.updateAgentCommunicationTime(applicationId,communicationTimeForApp);
                }
            }
        }
        catch(Exception e)
        {
            AMLog.debug("[Initializer] : [updateCacheDetails] Exception while updating Agent Last Communication Time in cache "+e.getMessage());
        }
    }

    /**
     * Uses the stored time for the instance when there is one. On -1 it falls back to a query on
     * the raw data tables and stores the result, even if that result is still -1.
     */
    private static Long getAgentLastCommunicationTimeForInstance(Long instanceId)
    {
        long lastcommunicationTime = APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
        if(lastcommunicationTime == -1l)
        {
             lastcommunicationTime = getAgentLastCommunicationTime(instanceId);
             AttributeAndThresholdAPI.updateAgentCommunicationTime(instanceId, lastcommunicationTime);
        }
        return lastcommunicationTime;
    }

	/**
	 * Each row is expected as [cache id, hourly archive time, daily archive time], and each row
	 * fills two cache entries keyed by that id. The id must already be a Long, while the times go
	 * through String.valueOf, so any numeric type parses. An exception stops the remaining rows
	 * and is logged.
	 */
	public static void loadArchivedTime()
	{
		List<Object[]> archivedTimeMap = new ArrayList<>();
		try
		{

			String query = SQLQueryAPI.getSQLString("get.lastarchivedtime");
			archivedTimeMap = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			for(int i =0 ;i<archivedTimeMap.size();i++)
			{
				Object[] lastArchivedTimewithCacheId = archivedTimeMap.get(i);
				APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APM_HOURLY_ARCHIVING_LAST_DC_TIME", (Long)lastArchivedTimewithCacheId[0]), Long.valueOf(String.valueOf(lastArchivedTimewithCacheId[1])));
				APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APM_DAILY_ARCHIVING_LAST_DC_TIME", (Long)lastArchivedTimewithCacheId[0]), Long.valueOf(String.valueOf(lastArchivedTimewithCacheId[2])));
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Initializer :: loadArchivedTime :: Exception occured while storing last archived time in cache"+e);
			e.printStackTrace();
		}
	}
}
