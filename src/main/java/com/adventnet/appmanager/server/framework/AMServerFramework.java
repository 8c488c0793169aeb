package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.applog.util.ApplogUsageResetter;
import com.adventnet.appmanager.applog.util.ApplogUsageSync;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AlarmsOneHandler;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLMigrationUtil;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.cleanup.AMDataCleanupUtil;
import com.adventnet.appmanager.server.cleanup.WPADataCleanUp;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.comm.AMUserResourcesUpdater;
import com.adventnet.appmanager.server.framework.comm.AdminServerHealthChecker;
import com.adventnet.appmanager.server.framework.comm.AdminServerStatusUpdater;
import com.adventnet.appmanager.server.framework.comm.DowntimeScheduleSyncThread;
import com.adventnet.appmanager.server.framework.comm.EEResyncScheduler;
import com.adventnet.appmanager.server.framework.comm.EEResyncSchedulerAdmin;
import com.adventnet.appmanager.server.framework.comm.EnterpriseTableDataResychScheduler;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler;
import com.adventnet.appmanager.server.framework.datacollection.HADataCollector;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.cmdb.CITypeHandler;
import com.adventnet.appmanager.server.framework.extprod.cmdb.RDBMappingParser;
import com.adventnet.appmanager.server.framework.itomrdb.RDBMetadataParser;
import com.adventnet.appmanager.server.framework.itomtpi.TPIServiceInitializer;
import com.adventnet.appmanager.server.framework.rediscovery.ItomDiscovery;
import com.adventnet.appmanager.server.framework.rediscovery.RediscoveryThread;
import com.adventnet.appmanager.server.framework.reporting.AMScheduleReports;
import com.adventnet.appmanager.server.framework.rum.RUMAgentThread;
import com.adventnet.appmanager.server.framework.rum.RUMPageViewsQuotaResetter;
import com.adventnet.appmanager.server.partitionframework.schedule.PartitionProcessScheduleHelper;
import com.adventnet.appmanager.server.rum.cleanup.RUMChildMOCleanup;
import com.adventnet.appmanager.server.schedules.ScheduleAppManagerInetAddress;
import com.adventnet.appmanager.server.template.AMProcessDiscovery;
import com.adventnet.appmanager.server.urlmonitor.UrlCheck;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMParentChildMapperMigration;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AdminUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SDPMSPCloudIntegUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.appmanager.util.SSHSettings;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.download.ExternalDownloadFramework;
import com.calvodex.appmanager.pgdump.AMPgsqlDumpUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.ADAuthenticationUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsConfigParser;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CMDBResyncRequest;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.privacy.pii.PIITypeConfiguration;
import com.me.apm.reports.prebuilt.PrebuiltReportsLoaderJob;
import com.me.apm.server.audit.AuditTableCleanUp;
import com.me.apm.server.audit.AuditTableHandler;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.server.inProdAd.InProdAdNotificationTask;
import com.me.apm.server.messages.AMMessagesProvider;
import com.me.apm.server.messages.framework.AMMessageFramework;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.me.cp.CPSyncScheduler;
import com.me.helpdesk.constants.HelpDeskConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.joor.Reflect;
import org.jsmsengine.server.SMSServer;

/**
 * Startup process of the server: sets up schedulers, loads configuration and
 * caches, runs data fix-ups and starts the background threads.
 */
public class AMServerFramework implements RunProcessInterface {

	private boolean initialized = false;
	public static Scheduler schedular = null;
	public static int scriptmonitorsresourceid = -1;
	public static long serverStartupTime = 0l;
	public static int mailserverresourceid = -1;
	public static int tmresourceid = -1;
	public static int erpresourceid = -1;
	public static int momresourceid = -1;

	public static boolean defaultValuesInserted = false;
	public static boolean dynamicQueriesInserted = false;
	public static int limitForAlertQuerySync = 100;
	private static String amHome = System.getProperty("webnms.rootdir");
	private static String confFilePath = amHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
	private RunningStateRecorder runningstaterecorder=null;
	public static String googleMapKey = "" ;
	public static String limitForMisMatchAlertQuerySync = "1000";
	public static String getGMapKey(){
		return googleMapKey;
	}
	long modemCheckInterval = 300000L;
	private SMSServer jsms = null;
	private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

	/**
	 * Runs the whole server startup in a fixed order. Settings and caches load first, then the
	 * data fixes, then background threads and schedulers. Most steps catch their own exceptions,
	 * so a failing step does not stop the later ones.
	 */
	@Override
	public void callMain(String[] args) {


		// All later scheduleTask calls depend on the "main" scheduler. When it is null, the timed
		// tasks in the block below are skipped.
		schedular = Scheduler.getScheduler("main");
		AMServicePackFixes17.alterAMServerConfigTableColumn();
		boolean isServiceNow = DBUtil.getGlobalConfigValueasBoolean("isServiceNow");

		try {
			MemoryWarning memwarning = MemoryWarning.getMemoryWarning();
			memwarning.addListener(new MemoryListener());
			AMLog.debug("AMServerFramework : Memory Listener initiated");
		} catch(Exception exc) {
			AMLog.fatal("AMServerFramework : Unable to create MemoryWarning Listener");
			exc.printStackTrace();
		}

		if(EnterpriseUtil.isAdminServer()) {
			AMParentChildMapperMigration.startMigrationProcess();
		} else if(EnterpriseUtil.isManagedServer) {
			AMParentChildMapperMigration.migrateManagedServerParentChildTable();
		}
		AMServicePackFixes17.alterAdminMenusTable();
		AdminUtil.loadSettingsTabConfiguration();
		// Boolean.getBoolean reads the JVM system property "isDataPrePopulationStart". Throughout
		// this method it skips network resolution, inserts and background jobs during data
		// prepopulation.
		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
			AppManagerInetAddress.getInstance().resolveLocalHost();
		}
		AppManagerInetAddress.getInstance().loadHostMappingCache();
		AMServicePackFixes fix = new AMServicePackFixes();

		try {
			AMLog.debug("AMServerFramework : Starting to fix issues related to service pack");
			long startTime = System.currentTimeMillis();
			AMLog.debug("AMServerFramework : fixIssues() execution started at "+startTime);
			fix.fixIssues();
			long endTime = System.currentTimeMillis();
			long duration = (endTime-startTime);
			AMLog.debug("AMServerFramework : fixIssues() execution completed at "+endTime);
			AMLog.debug("AMServerFramework : Time taken to fix service pack related issues is "+duration+"ms");
		} catch(Exception e) {
			e.printStackTrace();
		} catch(Error es) {
			es.printStackTrace();
		}

		try {
			if(!Boolean.getBoolean("isDataPrePopulationStart")) {
				PartitionProcessScheduleHelper.initPartitionProcess();
			}
		}catch(Exception e){
			AMLog.debug("AMServerFramework : Error while initializing table partition framework");
			e.printStackTrace();
		}

		PrebuiltReportsLoaderJob.startAsync();

		if(!DBQueryUtil.isPgsql()) {
			Thread moCleaner = new Thread(new QMMoCleaner());
			moCleaner.start();
		}
		try{

			OEMUtil.initializeProperties();

		}catch(Exception es){
			es.printStackTrace();
		}
		try{
			String dbConnectionCheckTime = DBUtil.getGlobalConfigValue("am.dbreconnection.timeout");
			AMLog.debug("DBReconnection timeout value "+dbConnectionCheckTime);
			// Only a non-blank value is copied into the system property, so a blank entry keeps
			// whatever value the JVM already has.
			if(dbConnectionCheckTime != null && !dbConnectionCheckTime.trim().isEmpty()) {
				System.setProperty("am.dbreconnection.timeout",dbConnectionCheckTime);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		if(schedular != null){
			// The first runs are delayed: network watch and temp folder deletion by 10 minutes,
			// license expiry tracking by 60 minutes.
			schedular.scheduleTask(new NetworkWatcher(),System.currentTimeMillis()+10*60*1000l);
			schedular.scheduleTask(new LicenseExpiryTracker(),System.currentTimeMillis()+60*60*1000l);
			if(EnterpriseUtil.isAdminServer()){
				schedular.scheduleTask(new TempFolderDeletion(),System.currentTimeMillis()+10*60*1000l);
			}

			try{
				Scheduler fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");
				if(fatalErrSchedular != null) {
					// Fatal error repair runs on its own "FatalErrorHandler" scheduler, first
					// after 60 minutes.
					fatalErrSchedular.scheduleTask(new RepairFatalErrors(),System.currentTimeMillis()+60*60*1000L);
				} else {
					AMLog.fatal("AMServerFramework : Unable to create fatal error handling schedular");
				}
			}

			catch(Exception exc) {
				exc.printStackTrace();
				AMLog.fatal("AMServerFramwork Exc: Exception while creating schedular for handling fatal errors " +exc.getMessage());
			}

			if(EnterpriseUtil.isManagedServer()){
				EEResyncScheduler.initiateEEScheduler();
				EnterpriseTableDataResychScheduler.initiateEEScheduler();
			}
			if(EnterpriseUtil.isAdminServer()){
				EEResyncSchedulerAdmin.initiateEEScheduler();
				DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
				// The first mas_sql file deletion is 7 days out: 7*24*60*60*1000 = 604,800,000 ms
				// after now.
				long scheduleMasSqlFilesTime = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L);
				schedular.scheduleTask(new MasSQLFilesDeletion(),scheduleMasSqlFilesTime);
				AMLog.logCleanupInfo("MasSQLFilesDeletion: First mas_sql files deletion schedule at "+simple.format(new Date(scheduleMasSqlFilesTime)));
			}
		}

		File f= new File("am.lock");
		// The lock file is created and marked for deletion on exit only when it does not exist
		// yet. An existing am.lock is left in place and is not marked.
		if(!f.exists()){
			try{
				f.createNewFile();
				f.deleteOnExit();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		Properties amprops = loadProperties(confFilePath);
		try{
			String helpDeskProduct = Constants.getHelpDeskProduct(); //No I18N
			boolean isSDPV3 = DBUtil.getGlobalConfigValueasBoolean("useSDPV3");//No I18N
			if("SDP".equals(helpDeskProduct) && isSDPV3) { //No I18N
				helpDeskProduct = "SDPV3";	 //No I18N
			}
			// The file name is built from the product, e.g. "ServiceNow" gives
			// ./conf/CMDB_ServiceNow.xml. Plain "SDP" always uses ./conf/CMDB.xml. "SDP" with
			// useSDPV3 set becomes "SDPV3" and gives ./conf/CMDB_SDPV3.xml.
			StringBuilder sb =new StringBuilder("./conf/CMDB_").append(helpDeskProduct).append(".xml"); //No I18N
			System.setProperty("cmdb.xml.path", "SDP".equals(helpDeskProduct) ? "./conf/CMDB.xml" : sb.toString());
			AMLog.debug("AMServerFramework"+" - "+"1"+" - "+"cmdb.xml.path:"+System.getProperty("cmdb.xml.path"));
			if("ServiceNow".equals(helpDeskProduct)) { //No I18N
				ServiceNowIntegUtil.getInstance().setServiceNow(true);
			}
			else if("SDPOD".equals(helpDeskProduct)) { //No I18N
				SDPODIntegUtil.getInstance().setSdpOd(true);
				boolean isOAuth = DBUtil.getGlobalConfigValueasBoolean("SDPODOAuthModel");//No I18N
				if(isOAuth) {
					SDPODIntegUtil.getInstance().setOAuthModel(isOAuth);
					SDPODIntegUtil.getInstance().setSDPODOAuthProviderId(OAuthProviderUtil.getOAuthForResId(SDPODIntegConfig.SDPOD_INTEGRATION));
				}
				File jobidFile = new File(HelpDeskConstants.SDPCLOUD_JOBID_FILE);
				if(jobidFile.exists()){
					BufferedReader bufferReader = null;
					try{
						bufferReader = new BufferedReader(new FileReader(HelpDeskConstants.SDPCLOUD_JOBID_FILE));
						String line = null;
						// Each line of the job id file is read as one job id. A line that fails to
						// parse or start is logged and skipped, and the rest are still processed.
						while((line = bufferReader.readLine()) != null){
							long jobId = 0;
							try{
								jobId = Long.parseLong(line);
								AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | Starting the poll job for the job id: "+jobId); //No I18N
								Reflect.on("com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncHandler").call("startPollJob",new Object[]{jobId,true});
							}catch(Exception e){
								e.printStackTrace();
								AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | Exception while starting the poll job with id : "+jobId+" due to "+e.getMessage());
							}
						}
					}catch(Exception e){
						e.printStackTrace();	
						AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | JobId file found in startup | But the following exception occurred: "+e.getMessage()); //No I18N
					}
					finally{
						if(bufferReader != null){
							// close() is called in finally so the reader is released even when a
							// line throws. The surrounding catch of the outer try handles an
							// exception from close itself.
							bufferReader.close();
						}
					}
				}
			}
			else if("SDPMSPCLOUD".equalsIgnoreCase(helpDeskProduct)){ //No I18N
				SDPMSPCloudIntegUtil.getInstance().initializeFromGlobalConfig(); //No I18N
				SDPMSPCloudIntegUtil.getInstance().setMspCloudOAuthProviderId(OAuthProviderUtil.getOAuthForResId(SDPMSPCloudIntegConfig.SDPMSPCLOUD_INTEGRATION));
			}

			if(DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setDisplayName")){ //No I18N
				AMLog.logCiSync("AMServerFramework | SDP | am.sdp.cmdb.ciname.setDisplayName is true so setting am.sdp.cmdb.ciname.setMGDisplayName as true too");
				DBUtil.insertOrUpdateGlobalConfigValue("am.sdp.cmdb.ciname.setMGDisplayName", "true");
			}
			
			if(APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()){	
				// SDPV3 is folded back to "SDP" for CI type handling, so both variants share one
				// type set. Other products pass through unchanged.
				helpDeskProduct = ("SDP".equals(helpDeskProduct)||"SDPV3".equals(helpDeskProduct)) ? "SDP" : helpDeskProduct;
				CITypeHandler.checkAndUpdateTypeDetails(helpDeskProduct);
			}
			    
			RDBMetadataParser.initLogger();
            // On a fresh start the relationship update is delayed by 300000 ms (5 minutes) on a
            // separate Timer. On a restart it runs inline, before the metadata update.
            if (NmsUtil.isFreshStart()) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        RDBMappingParser.checkAndUpdateRelationships();
                    }
                };

                timer.schedule(task, 300000L);
            } else {
                RDBMappingParser.checkAndUpdateRelationships();
            }

            if (!PluginUtil.isPlugin()) {
                RDBMetadataParser.checkAndUpdateMetadata();
            }

            // TPI services start on their own thread so callMain does not wait for them.
            new Thread(() -> {
                TPIServiceInitializer.startServices();
            }).start();
		}catch(Exception e2){
			e2.printStackTrace();
		}

		try{
			// A missing property, the literal "null", a single space or "false" all mean disabled.
			// The thrown exception only jumps to the "Not Enabled" message. Only "true", in any
			// case, starts the recorder; any other value does nothing.
			if(amprops.getProperty("am.logRunningState")==null||amprops.getProperty("am.logRunningState").equals("null")||amprops.getProperty("am.logRunningState").equals(" ")||amprops.getProperty("am.logRunningState").equalsIgnoreCase("false")){
				throw new NullPointerException();
			}else if(amprops.getProperty("am.logRunningState").equalsIgnoreCase("true")){
				System.out.println("Process Monitoring enabled");
				System.out.println("Recording Process  State starts here ");
				File file = new File(amprops.getProperty("am.logRunning.location")+File.separator+amprops.getProperty("am.logRunningState.file"));
				runningstaterecorder =  new RunningStateRecorder(file);
				RunningStateRecorder.getInstance(file);
				runningstaterecorder.setfileFormat(amprops.getProperty("am.logRunning.format"));
				// A missing or non-numeric interval makes parseInt throw NumberFormatException.
				// That lands in the empty catch below, and the recorder is never started.
				runningstaterecorder.setRecordInterval(Integer.parseInt(amprops.getProperty("am.logRunning.interval")));
				runningstaterecorder.start();
			}
		}
		catch(NullPointerException e){
			System.out.println("Process Monitoring Not Enabled");
		}catch(Exception e){
		}
		try{
			DataCollectionComponent.loadComponent();

		}catch(Exception es){
			es.printStackTrace();
		}
		try{
			DBUtil.insertIntoGlobalConfig("jvm_size_reconfigured","false");
		}catch(Exception e){
			AMLog.debug("[Classname:AMServerFramework,Methodname:callMain(] :: Error while inserting parameter jvm_size_reconfigured in "+"AM_GLOBALCONFIG"+".\nErrorMessage:"+e.getMessage());
		}
		String start_query = "select value from "+"AM_GLOBALCONFIG"+" where name ='auto_restart'";
		// auto_restart defaults to "false" before the lookup, so a missing row or a failed query
		// leaves it at "false".
		Constants.setAuto_restart("false");
		ResultSet rs_start=null;
		try
		{
			rs_start = AMConnectionPool.executeQueryStmt(start_query);
			if(rs_start.next())
			{
				String auto_restart = rs_start.getString(1);
				Constants.setAuto_restart(auto_restart);
			}
		}
		catch(Exception e)
		{
		}finally{
			AMConnectionPool.closeResultSet(rs_start);
		}

		ResultSet rs = null;
		try{
			// The default is "5". When the row is missing it is also inserted with value 5. A
			// non-numeric stored value makes parseInt throw, and the poll interval in Constants is
			// then left unset.
			String pollInt = "5";		
			String selectQuery = "select VALUE from "+"AM_GLOBALCONFIG"+" where NAME='EXTPROD.SYNC.POLLINTERVAL'";
			rs=AMConnectionPool.executeQueryStmt(selectQuery);

			if(rs.next()){
				pollInt=rs.getString(1);
			}

			else{
				try{
					String extPollQuery = "insert into "+"AM_GLOBALCONFIG"+" (NAME,VALUE) values('EXTPROD.SYNC.POLLINTERVAL','5')";
					AMConnectionPool.executeUpdateStmt(extPollQuery);
				}
				catch(Exception e){

				}
			}
			Constants.setExtProdPollInt(Integer.parseInt(pollInt));
		}
		catch(Exception e){
			e.printStackTrace();	
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}

		ResultSet rs1 = null;
		try{
			// Only existence matters: a single row of any integrated product other than ServiceNow
			// marks an external device as configured.
			String extProd_query = DBQueryUtil.getTopNValues("select PRODUCT_NAME from "+"AM_INTEGRATEDPRODUCTS" +" where PRODUCT_NAME != 'ServiceNow'","1");
			rs1=AMConnectionPool.executeQueryStmt(extProd_query);

			if(rs1.next())
			{			
				Constants.setExtDeviceConfigured(true);		
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs1);
		}

		ResultSet rs2 = null;
		try
		{
			String firstVisit_query = "select VALUE from "+"AM_GLOBALCONFIG"+" where NAME='firstvisit'";
			rs2=AMConnectionPool.executeQueryStmt(firstVisit_query);
			if(rs2.next())
			{		
				// Boolean.valueOf treats any value other than "true", ignoring case, as false. A
				// missing row is created as 'true', except during data prepopulation.
				Constants.isFirstVisit=Boolean.valueOf(rs2.getString(1)).booleanValue();
			}
			else if(!Boolean.getBoolean("isDataPrePopulationStart"))	
			{
				AMConnectionPool.executeUpdateStmt("insert into "+"AM_GLOBALCONFIG"+" values ('firstvisit','true')");
				Constants.isFirstVisit=true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs2);
		}
		ResultSet rsV1 = null;
		ResultSet rsV2 = null;
		ResultSet rsV3 = null;

		try
		{
			rsV1 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from "+"AM_GLOBALCONFIG"+" where NAME='globalv1trap' and VALUE='enable'");
			if(rsV1.next())
			{
				Constants.setGlobalV1Trap(rsV1.getString("VALUE"));
				Constants.setGlobalTrapVersion("11");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rsV1);
		}	
		try
		{
			rsV2 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from "+"AM_GLOBALCONFIG"+" where NAME='globalv2trap' and VALUE='enable'");		
			if(rsV2.next())
			{
				Constants.setGlobalV2Trap(rsV2.getString("VALUE"));
				Constants.setGlobalTrapVersion("12");
			}
			else
			{
				// Together these blocks leave the trap version at 13 when v3 is enabled and at 11
				// otherwise. The v3 check runs last, so with only v2 enabled its else branch sets
				// the version back to 11.
				Constants.setGlobalTrapVersion("11");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		finally
		{
			AMConnectionPool.closeStatement(rsV2);
		}

		try
		{
			rsV3 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from "+"AM_GLOBALCONFIG"+" where NAME='globalv3trap' and VALUE='enable'");		
			if(rsV3.next()){
				Constants.setGlobalV3Trap(rsV3.getString("VALUE"));
				Constants.setGlobalTrapVersion("13");
			}
			else{
				Constants.setGlobalTrapVersion("11");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}	
		finally{
			AMConnectionPool.closeStatement(rsV3);
		}

		ResultSet pgsqlMonitoringStatus = null;
		try
		{
			pgsqlMonitoringStatus = AMConnectionPool.executeQueryStmt("select status from "+"AM_GLOBAL_DISABLECOLLECTION"+" where MONITORTYPE='PostgreSQL' and COMPONENTNAME='DATABASE DETAILS'");
			if(pgsqlMonitoringStatus.next())
			{
				Constants.pgsql_collect_dbdetails_interval = pgsqlMonitoringStatus.getString("status");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(pgsqlMonitoringStatus);
		}
		
		ResultSet rs_gmap = null;
		try
		{
			rs_gmap = AMConnectionPool.executeQueryStmt("select value from "+"AM_GLOBALCONFIG"+" where name ='am.googlemap.key'");
			if(rs_gmap.next())
			{
				String gkey = rs_gmap.getString(1);
				googleMapKey = gkey;

			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs_gmap);
		}
		boolean distributionQueries = false;
		distributionQueries =insertDistributionQueries();
		// A failure to insert the distribution queries requests a shutdown here. That happens
		// before the wait for the data collection API and before any MO observer is registered.
		if(!distributionQueries)
		{
			try
			{
				AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMServerFramework Failure due to distributioneQueries is "+distributionQueries);
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		ApplnDataCollectionAPI dapi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		// This loop has no upper limit and checks again every 200 ms until the API is registered.
		// An interrupt is ignored and the polling goes on.
		while(dapi == null) {
			try {
				Thread.sleep(200);
				dapi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			} catch(InterruptedException e) {
			}
		}            
		boolean moRegistered = registerAMMOObserver();
		boolean dataCollectionXmlParsed = AMDataCollectionHandler.getInstance().parse(NmsUtil.AIM_ROOT+"/conf/AMDataCollection.xml");
		AMServicePackFixes spf=new AMServicePackFixes();
		boolean isnull =false;
		String amquery=" select PARENTID  from AM_ATTRIBUTESDEPENDENCY where CHILDID = 27";
		ResultSet rs3 =null;
		try
		{
			rs3=AMConnectionPool.executeQueryStmt(amquery);
			if(rs3.next())
			{
				rs3.getInt("PARENTID");			
			}			
			else
				isnull =true;			
		}catch(NullPointerException np){
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs3);
		}	

		if(EnterpriseUtil.isManagedServer()){
			try{
				String adminServerDbType = System.getProperty("admin.dbserver.type");
				// The admin.dbserver.type system property takes precedence over the value looked
				// up from the database.
				adminServerDbType = adminServerDbType != null ? adminServerDbType :DBQueryUtil.getAdminDBType();
				DBQueryUtil.setAdminServerDBType(adminServerDbType);
			}catch(Exception e){
				AMLog.info("Error in setting adminserver dbtype............");
				e.printStackTrace();
			}
		}
		defaultValuesInserted = insertDefaultDataIntoDB();  // No I18N
		DBUtil.loadAllServerConfigsToCache();
		AMAutomaticPortChanger.updateserverConfigValues();

		
		AuditUtil.loadOperationId();

		try {
			AMAutomaticPortChanger.createLatestPortPropertiesFile();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		AMAutomaticPortChanger.loadCommonProps();
		AMAutomaticPortChanger.callfirstPerformanceProps();
		try{
			Thread firewall = new Thread() {
				public void run() {
					// The firewall change may take at most 60 seconds. On timeout or failure the
					// task is cancelled with an interrupt and the executor is shut down. The
					// wrapping thread keeps this wait off the startup path.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					Future<Boolean> future = executor.submit(new FirewallModifier());
					try {
						future.get(60, TimeUnit.SECONDS);
					} catch (Exception e) {
						future.cancel(true);
						e.printStackTrace();
					}
					executor.shutdownNow();
				}
			};

			firewall.start();
		}catch(Throwable e)
		{
			e.printStackTrace();
		}

		try{
			int retValue = AMAutomaticPortChanger.rawDataRetentionTime;
			// -1 skips the update. Otherwise only a retention between 5 and 720 inclusive updates
			// the cleanup entries; e.g. 24 applies, while 4 or 721 are ignored.
			if(retValue != -1){
			if(retValue >= 5 && retValue <= 720) {
				AMAutomaticPortChanger.updateDatacleanupEntries();
			}
		}
		}catch(Exception e)
		{
			StartUtil.printStr("Exception in changing the retention values of the raw datatables.............");
			e.printStackTrace();
		}
		dynamicQueriesInserted = insertDynamicQueries();
		try
		{
			spf.applyLogRulesforNewlysupportedtypes();
			// This runs once: the global config key is written after the update, so later startups
			// skip it.
			if(DBUtil.hasGlobalConfigValue("IsAMAttribeTablesUpdated")==false){
			spf.updateAttribTablesForGlanceReport();
			DBUtil.insertIntoGlobalConfig("IsAMAttribeTablesUpdated", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(!ChildMOHandler.isHandlerInitialized()) {
			ChildMOHandler.initialize();
		}
		try
		{	   
			boolean isSDPOD = DBUtil.getGlobalConfigValueasBoolean("isSdpOd");
			boolean isSDPV3 = DBUtil.getGlobalConfigValueasBoolean("useSDPV3");
			boolean isMspCloud=SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured();			
			// This replaces the cmdb.xml.path set earlier from the help desk product. Precedence
			// is the AMServer.properties value, then isMspDesk, then MSP cloud, then SDPOD, then
			// SDPV3, then ./conf/CMDB.xml. isServiceNow below overrides all of them.
			System.setProperty("cmdb.xml.path", amprops.getProperty("cmdb.xml.path")!=null?amprops.getProperty("cmdb.xml.path"):DBUtil.getGlobalConfigValueasBoolean("isMspDesk")?"./conf/CMDB_MspDesk.xml":isMspCloud?"./conf/CMDB_SDPMSPCloud.xml":isSDPOD?"./conf/CMDB_SDPOD.xml":isSDPV3?"./conf/CMDB_SDPV3.xml":"./conf/CMDB.xml");
			if(isServiceNow) {
				System.setProperty("cmdb.xml.path", "./conf/CMDB_ServiceNow.xml");
				ServiceNowIntegUtil.getInstance().setServiceNow(isServiceNow);
			}
			else if(isMspCloud) {
				SDPMSPCloudIntegUtil.getInstance().setMspCloud(true);
			}
			else if(isSDPOD) {
				SDPODIntegUtil.getInstance().setSdpOd(isSDPOD);
			}
			AMLog.debug("AMServerFramework"+" - "+"2"+" - "+"cmdb.xml.path:"+System.getProperty("cmdb.xml.path"));
		}catch(Exception e){
			e.printStackTrace();
		}
		try
		{
			Constants.setDeleteScriptRow(DBUtil.getServerConfigValue("am.script.deleterow"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(Constants.isIt360 && NmsUtil.isFreshStart()){
			ResultSet rsPerf = null;
			try{
				String selectQuery = "select VALUE from "+"AM_GLOBALCONFIG"+" where NAME='"+"POLLING_COUNT"+"'";
				rsPerf = AMConnectionPool.executeQueryStmt(selectQuery);
				if(rsPerf.next()){			
					String extPollQuery = "UPDATE "+"AM_GLOBALCONFIG"+" SET VALUE='3' WHERE NAME='POLLING_COUNT'";
					AMConnectionPool.executeUpdateStmt(extPollQuery);			
				}else{
					try{
						String extPollQuery = "insert into "+"AM_GLOBALCONFIG"+" (NAME,VALUE) values('POLLING_COUNT','3')";
						AMConnectionPool.executeUpdateStmt(extPollQuery);
					}catch(Exception e){

					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rsPerf);
			}
		}
		String addHostAlso_query = "select value from "+"AM_GLOBALCONFIG"+" where name ='DiscoverHostAlso'";
		// Defaults to enabled. Only a stored value of exactly "false" disables it. A null value
		// throws inside the try and leaves the default.
		Constants.isAddHostAlsoEnabled = true;
		ResultSet rs4=null;
		try
		{
			rs4 = AMConnectionPool.executeQueryStmt(addHostAlso_query);
			if(rs4.next())
			{
				String value = rs4.getString(1);
				if(value.equals("false")){
					Constants.isAddHostAlsoEnabled = false;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		finally{
			AMConnectionPool.closeStatement(rs4);
		}

		try{
			inserNewCategory("Virtual Servers","VIR", "Virtual Servers", "Group of Virtual Servers", "virtualmonitorsresourceid");
			inserNewCategory("Cloud Apps","CLD", "Cloud Apps", "Group of Cloud Apps", "cloudappsresourceid");
			inserNewCategory("Converged Infrastructure","CIF", "Converged Infrastructure", "Group of Converged Infrastructure", "convergedmonitorsresourceid");
			}catch(Exception en){
					en.printStackTrace();
			}
			
			 
		Constants.queries_inserted=true;  


		DBUtil.loadtype1Attributes();
		DBUtil.loadtype3Attributes();
		DBUtil.loadtype4Attributes();
		DBUtil.loadDisableDBIds();
		DBUtil.loadDisableResGroupIds();
		DBUtil.loadDisableNetworkIds(); 
		DBUtil.loadDisableNodesIds();
		DBUtil.loadDisableStorageIds();
		DBUtil.loadDisableJobIds();
		DBUtil.loadMultisubnetInfoForSQLMonitors();
		DBUtil.loadRealms();
		
		if(DBUtil.getGlobalConfigValueasBoolean("am.sql.loaddbconnectionmo.resource"))
		{
			MSSQLMigrationUtil.loadDBConnectionMOsParentResIDs();
		}
		
		if(!EnterpriseUtil.isAdminServer) {
			DBUtil.loadConfigurationDetails();
		}

		Constants.genAS400Status();
		fix.alterAS400Disk();
		DBUtil.getUserIdForUserName();
		DBUtil.cacheOrderedTabIdList();
		AMProcessDiscovery.refreshCache();
		DifferentialPollingUtil.cacheDCComponents();



		if(!Boolean.getBoolean("isDataPrePopulationStart"))
		{
			insertExternalKeys();
		}
		
		waitTillMonAdder();
        AMServicePackFixes16 fixes16 = new AMServicePackFixes16();
        try {
			fixes16.insertServerMonitorTemplateEntry();
			
			// The server polling migration runs once per installation. The status key is inserted
			// only after every listed monitor type has been processed. If an exception occurs
			// first, the key is not written and the migration runs again on the next start.
			if(!DBUtil.hasGlobalConfigValue("am.server.performance.polling.migration.status")) {
            String[] serverMonitorType = {"AIX", "FreeBSD / OpenBSD", "HP-UX / Tru64", "Linux", "Mac OS", "Novell", "Sun Solaris", "Windows"};
			for (String monitorType : serverMonitorType) {
				PerformancePollingUtil.insertGlobalDCMetricsForServer(monitorType);
				PerformancePollingUtil.insertServerMonitorDCSettings(monitorType);
			}
			DBUtil.insertIntoGlobalConfig("am.server.performance.polling.migration.status", "true");
		}
			if(!DBUtil.hasGlobalConfigValue("am.ibmi.performance.polling.migration.status")) {
				PerformancePollingUtil.insertIBMiServerMonitorDCSettings();
				DBUtil.insertIntoGlobalConfig("am.ibmi.performance.polling.migration.status", "true");

        }
            AMServicePackFixes17 fixes17 = new AMServicePackFixes17();
			fixes17.addEntriesForNewMetricsAddedInSun();
            fixes17.enableAixHardwareErrptErrors();
			fixes17.addMailQEntriesForAixLinuxSun();
            fixes17.disableAgentMonitoringForPlugin();
            fixes17.updateAzureAndOffice365ClientSecretExpiryLimits();
            fixes17.configureErrptRetentionPeriod();
            PerformancePollingUtil.insertSSHSettingsKeyForMonitor();
            PerformancePollingUtil.insertWMISettingsKeyForMonitor();
			fixes17.enableAgentMonitoringForPlugin();
			fixes17.migrateExistingMSSQLDatabaseDataToNewTable();

			AMServicePackFixes18 fixes18 = new AMServicePackFixes18();
			fixes18.addNTPSourceEntriesForLinux();
			fixes18.addGPUEntriesForLinux();
			fixes18.addNfsDiskIgnoreOptionForServers();


		} catch (Exception ex) {
			ex.printStackTrace();
		}
        MonitorDCSettingsUtil.refreshMonitorDCSettingsCache();
		DifferentialPollingUtil.cacheDCComponents();
        fixes16.updatePerfPollToEveryPollForSharepointOnlineSites();
        fixes16.addThresholdConfigForRabbitMQ();
		ConfMonitorUtil.loadCacheForOracleScheduleJobLastRunTime();
		DBUtil.loadresourceTypeList();
		AMServicePackFixes13 fix13 = new AMServicePackFixes13();
		AMServicePackFixes14 fixes14 =new AMServicePackFixes14();
		OptimizeDataCollectionUtil.updateDisableCollectionSet();
		OptimizeDataCollectionUtil.updateEnableCollectionMap();
		AMServicePackFixes15 fixes15 = new AMServicePackFixes15();
		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
			fixes15.checkAndAddDefaultTomcat();
		}
		fixes15.enableFileAccessProtection();
		fixes15.defaultPollingForMsSQL();
		fixes15.updateCleanupIntervalForMsSQLTable();
		fixes15.forceChangePasswordForDefaultCredentials();
		OptimizeDataCollectionUtil.updatedefaultPollingLevelMap();
		try{
			// Thresholds for config attributes are disabled only once. The flag is set to true
			// right after the fix.
			if(!DBUtil.getGlobalConfigValueasBoolean("disable.threshold.for.config.attributes")) {
				fix.disableThresholdForAttributes();
				DBUtil.insertIntoGlobalConfig("disable.threshold.for.config.attributes", "true"); //No I18N
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		UrlCheck.urlEnabledAndNameCheck();
		ResultSet rs5=null;
		try{
			rs5 = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MS'");
			if(rs5.next())
			{
				mailserverresourceid = Integer.parseInt(rs5.getString(1));
			}
			// The insert...select...having count(*)=0 form adds the row only when no row exists
			// yet for that resource and attribute, so reruns add no duplicates. If no 'MS' monitor
			// exists, mailserverresourceid keeps its initial -1 and the statements run with -1.
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7070,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7070 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7071,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7071 having count(*)=0)");
		}catch(Exception e)	{
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs5);
		}
		ResultSet rs_temp = null;
		try{
			rs_temp = AMConnectionPool.executeQueryStmt("select value from "+"AM_GLOBALCONFIG"+" where name='scriptmonitorsresourceid'");
			if(rs_temp.next())
			{
				scriptmonitorsresourceid = Integer.parseInt(rs_temp.getString(1));
				Constants.setScriptMonitorId(scriptmonitorsresourceid);
			}
			// The first result set is closed before the variable is reused for the ERP/MOM query.
			// Only the second result set is left for the explicit close further down.
			AMConnectionPool.closeStatement(rs_temp);
			rs_temp = AMConnectionPool.executeQueryStmt("select TYPE,RESOURCEID from AM_ManagedObject where TYPE in ('ERP','MOM')");

			// If several ERP or MOM monitors exist, the last row read wins for each type.
			while(rs_temp.next()) {
				String type = rs_temp.getString(1);
				if(type.equals("ERP")) {
					erpresourceid=Integer.parseInt(rs_temp.getString(2));
					Constants.setERPMonitorId(erpresourceid);
				}
				else if(type.equals("MOM")) {
					momresourceid=Integer.parseInt(rs_temp.getString(2));
					Constants.setMOMMonitorId(momresourceid);
				}
			}

			AMConnectionPool.closeStatement(rs_temp);
			// erpresourceid and momresourceid stay -1 when no monitor of that type exists, and
			// these guarded inserts then use -1. Any failure in the block is logged under one
			// message and the remaining inserts are skipped.
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3700,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3700 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3701,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3701 having count(*)=0)");

			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7052,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7052 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7053,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7053 having count(*)=0)");
		}catch(Exception e)	{
			AMLog.fatal("Error in AM_RCARULESMAPPER duplicate entry error that can be ignored.", e);
		}
		AMAvailabilityEventListener.load_attributes();

		try
		{
			AMScheduleReports art = new AMScheduleReports();
			art.start();
		}
		catch(Exception ent)
		{
			ent.printStackTrace();
		}
		
		if(PluginUtil.isPlugin()){
			if(!(DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.encrypted"))){
				AMLog.logApmPlugin("AMServerFramework | Authtoken of APM Plugin is not yet generated/encrypted with EARKey");				
				String earKeyObtained = getAuthtokenEARKey();
				if (earKeyObtained != null) {
					generateOrUpdatePluginAuthToken(earKeyObtained);
				}
				else{
					AMLog.logApmPlugin("AMServerFramework | Unable to obtain EARKey");
				}
			}
			UserScopeUtil.regenerateUserToken(UserScopeUtil.SERVICE_DETAILS.OPM);
		}

		try{
			fix13.updateEventLogRulesAlertSeverity();
			fix13.updateEventLogRulesEventType();

		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("Exception occurred while updating ALERTSEVERITY IN AM_GLOBALEVENTLOGRULES table: "+ e.getMessage());
		}
		
		fixes14.predefinedDefaultThresholdsForMySQLGroupReplAttrs();
		fixes14.predefinedDefaultThresholdsForMySQLReplAttrs();
		
		try{
			FileDirUtil.loadOldFileRCAMessages();
		}
		catch(Exception e){
			e.printStackTrace();
		}


		SecondaryMoMigration migrationFramework = new SecondaryMoMigration();
		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
			try
			{
				migrationFramework.migrate();
			}
			catch(Exception e)
			{
				AMLog.debug("AMServerFramework :: SecondaryMoMigration failed: "+e.getMessage());
			}
		}
		
		// Attributes are loaded again after the secondary MO migration, before the attribute cache
		// is initialized.
		AMAvailabilityEventListener.load_attributes();
		AMAttributesCache.initialize();
        try {
            AnomalyAPIImpl.getInstance().cacheAnomalyData();
        } catch (Exception e) {
			AMLog.debug("AMServerFramework :: Exception in machine-learning cache population");
			e.printStackTrace();
        }
        
        HADataCollector.getHADataCollector();

		// Startup counts as successful only when all five flags are true. MO observer
		// registration, AMDataCollection.xml parsing, default values, dynamic queries and
		// distribution queries must each succeed, or a shutdown is requested just below.
		initialized = moRegistered && dataCollectionXmlParsed && defaultValuesInserted && dynamicQueriesInserted && distributionQueries;
		// All five startup flags are printed so a failed start can be traced to the step that
		// returned false.
		System.out.println(" AMSERVERFRAMEWORK moRegistered "+moRegistered+" dataCollectionXmlParsed "+dataCollectionXmlParsed+" defaultValuesInserted "+defaultValuesInserted+" distributionQueries"+distributionQueries+" dynamicQueriesInserted "+dynamicQueriesInserted);
		if(!initialized)
		{
			try
			{
				AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMServerFramework Failure");
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	
		}
		try{
			SNMPUtil.loadAllMibs();
		}catch(Exception en){
			en.printStackTrace();
		}

		try {
			
			
			if(Constants.isTrapListenerSupported()) {
				trapReceiver();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		try
		{
			DataCollectionControllerUtil.updateMaintenanceTable();
			DataCollectionControllerUtil.updateAvailabilityStatusUnderMaintenance();
			DataCollectionControllerUtil.updateHealthUnderMaintenance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		serverStartupTime = System.currentTimeMillis();
		AMDiagnoseUtil.setServerStartTime(serverStartupTime);
		if(Constants.isMinimizedversion() && !Constants.sqlManager){
			try
			{
				String update_query = "update AM_GLOBALCONFIG set VALUE='showResourceTypesAll' where NAME like 'defaultmonitorsview'"; 
				AMConnectionPool.executeUpdateStmt(update_query);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		
		try
		{
			// Archiving tables are created only when the default values were inserted. The
			// insert-queries flag is set only after they are created.
			if(defaultValuesInserted)
			{
				createArchivingTables();
				DBUtil.isInsertQueriesInserted = true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try {
			if(DBQueryUtil.isPgsql())
			{
				AMPgsqlDumpUtil.getInstance().scheduleMigration();
			}
			else{
				AMPgsqlDumpUtil.getInstance().dropUnWantedColumnsInReportsTable();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			AMLog.debug("#### Key ::: Cacheing encode Key");
			Constants.updateEncodeKey(null);
			if(EnterpriseUtil.isAdminServer()){
				EnterpriseUtil.populateSyncKeyCache();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		try{
			SNMPUtil.loadAllMibs();
		}catch(Exception en){
			en.printStackTrace();
		}
		SnmpAPI snmpAPI = new SnmpAPI();
		try{
			snmpAPI.start();
			snmpAPI.initJdbcParams(NmsUtil.relapi.driverName,
					NmsUtil.relapi.url,
					NmsUtil.relapi.userName,
					NmsUtil.relapi.password);
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		// The SNMP API is published even when start or JDBC setup threw an exception above.
		NmsUtil.snmpapi = snmpAPI;
		
		try{
			loadServiceDiscoverySettings();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		
		try{
			Constants.callAfterMysqlStartUp();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try {
			SDPIntegConfig.getInstance().init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			ReportUtil.loadAllAttributeDetails();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		try {
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer())
			{
				DBUtil.insertLocalAgentinDB();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		checkForOlderMysqlVersions();
		try {
			if(!Boolean.getBoolean("isDataPrePopulationStart")) 
			{
				checkForAPIKey();
				if(!PluginUtil.isPlugin()) {
					SAMLUtil.populateSPDetails();				
				}
			}
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}

		AMDataCleanupUtil amdc = new AMDataCleanupUtil();
		try
		{
			if(DBUtil.getGlobalConfigValueasBoolean("am.datacleanup.process.check")){
				amdc.checkDataCleanUp();
			}
		}
		catch(Exception exc2)
		{			
			exc2.printStackTrace();
		}
		
		try {
			if(DBUtil.isValidMonitorType("WUE") || DBUtil.isConfMonitorPresent("WUE")){ //No I18N
				Thread wueCleanupThread = new Thread(() -> {
					deleteStrayEntiesForDepricatedWUEMonitors();
				},"WUECleanup"+new Timestamp(System.currentTimeMillis()));
				wueCleanupThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!Constants.sqlManager){
			initAPMInsight();
		}
		
		ADAuthenticationUtil.checkLdapConfigFile();
		spf.handleWindowsClusterEntries();
		spf.insertDefaultADReplicationStatusThresholds();
		spf.migrationSupportForNewAttrbTrapReceived();
		if(EnterpriseUtil.isAdminServer()){
			spf.deleteDefaultEEAdminThresholds();
		}
		else{	
			spf.insertPredefinedThresholdForSAPHANA();
		}
		fix13.updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr();
		fixes14.predefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr();
		fixes14.createOrUpdateMSSQLBackupMo();
		fixes14.updateParentChildMapperForAlwaysOn();
		Constants.genSQLMirrorProps();
		AMResourceConfigUtil.loadAMResourceConfigExtDetails();
        try {
           new AMServicePackFixes18().checkMissingAppServerJarsAndUnmanageMonitors();
        } catch(Exception e) {
            AMLog.debug("AMServerFramework :: callMain() :: Error when handling WebSphere missing jars",e);
            e.printStackTrace();
        }

		try {
			DiscoveryUtil discoveryUtil=new DiscoveryUtil();
            String addmPromotion = DiscoveryUtil.AUTO_DISCOVERY_PROPS.getProperty("ADDM_PROMOTION");
            AMLog.logDiscoveryInfo("AMServerFramework :: ADDM Promotion status : "+addmPromotion);
            if(addmPromotion != null && "enable".equalsIgnoreCase(addmPromotion) && !EnterpriseUtil.isAdminServer())
			{
				discoveryUtil.updateADDMScheduler();
			} else {
                AMLog.logDiscoveryInfo("AMServerFramework :: ADDM Promotion is not initiated");
            }
		} catch (Exception e) {
            AMLog.logDiscoveryInfo("AMServerFramework :: Exception while initiating ADDM promotion activity" + e.getMessage());
			e.printStackTrace();
		}

		if(Constants.doConcurrentUserResourceUpdate) {
			try{
				new AMUserResourcesUpdater().initialize();
			}catch(Exception e)	{
				e.printStackTrace();
			}
		} else if(EnterpriseUtil.isManagedServer) {
			try{
				new AMUserResourcesUpdater().initialize(false);
			}catch(Exception e)	{
				e.printStackTrace();
			}
		}

		if(!EnterpriseUtil.isAdminServer) {
			PreparedStatement ps=null;
			try {
				if(!Boolean.getBoolean("isDataPrePopulationStart")) {
					AMLog.debug("AMServerFramework: "+"Rediscovery Disabled. Invoke rediscovery for failed discovery.");
					// Scans still marked with ENDTIME -1 are closed as failed with the current
					// time before rediscovery starts.
					ps= AMConnectionPool.getPreparedStatement("update  DISCOVERYSCANDETAILS SET SCANSUMMARY = ?,ENDTIME = ? " +"where " +"ENDTIME = -1");
					ps.setString(1, FormatUtil.getString("am.discovery.failed.update"));
					ps.setLong(2, System.currentTimeMillis());
					ps.execute();
					new RediscoveryThread(false).initRediscovery();
				}
				// Standalone auto discovery starts the discovery thread. Otherwise only a pending
				// credential reminder is scheduled, and only when its config key exists.
				if(DiscoveryUtil.isStandaloneAutoDiscoveryEnabled()){
					ItomDiscovery itomDiscovery = new ItomDiscovery();
					itomDiscovery.start();
				}
				else if(DBUtil.hasGlobalConfigValue("notifyTimeToAddCredentialForAutoDiscoveredMonitors")){
					ItomDiscovery.scheduleNotificationToUpdateCredentialForAutoDiscovered();
				}
			}
			catch(Exception ent) {
				AMLog.debug("Exception occured in AMServerFramework during Rediscovery startup");
				ent.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}

		try	{
			AMLog.debug("##AUDIT Table Creation Handler ..");
			AuditTableHandler audit = new AuditTableHandler();
			audit.start();
			AMLog.debug("##AUDIT AMServerFramework-AuditTableHandler thread Started..");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		try	{
			AMLog.debug("##AUDIT Table Cleanup..");
			AuditTableCleanUp audit = new AuditTableCleanUp();
			audit.start();
			AMLog.debug("##AUDIT AMServerFramework-AuditTableCleanup thread Started..");
		}catch(Exception ex){
			ex.printStackTrace();
		}

		try{
			DowntimeScheduleSyncThread downTime = new DowntimeScheduleSyncThread();
			DowntimeScheduleSyncThread.UnmanagedSyncThread unmanage = downTime.new UnmanagedSyncThread();
			unmanage.start();
			Thread downtimeCacheThread = new Thread(new DowntimeSchedulerHandler());
			downtimeCacheThread.start();
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}

		try{
			if(!EnterpriseUtil.isAdminServer()){	
					// The server agent scheduler has one thread, and its first bulk data run is 1
					// minute after now.
					Scheduler serverAgent = Scheduler.createScheduler("APM_ServerAgent", 1);
					serverAgent.start();
					serverAgent.scheduleTask(new InitializingBulkDataProcessForServerAgent(), System.currentTimeMillis()+(1*60*1000L)); 
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		Scheduler addOnsNotificationScheduler = Scheduler.createScheduler("AddOnsNotification");
		addOnsNotificationScheduler.start();

		try
		{
			Scheduler inProdAdSchedular = Scheduler.createScheduler("APM_InProductAnnouncements", 1);
			inProdAdSchedular.start();
			inProdAdSchedular.scheduleTask(new InProdAdNotificationTask(), System.currentTimeMillis());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			AMLog.debug("AMServerFramework :: callMain() :: Error creating scheduler for Reading In-product announcements from Creator: "+ex.getMessage());
		}
		try
		{
			Scheduler wpaScheduler = Scheduler.createScheduler("WPA_DataCleanUp",1);
			wpaScheduler.start();
			wpaScheduler.scheduleTask(new WPADataCleanUp(),System.currentTimeMillis());
		}
		catch(Exception ex)
		{
			AMLog.debug("AMServerFramework :: callMain() :: Failed to create schedular for WPA data cleanup | Message : "+ex.getMessage());
			ex.printStackTrace();
		}
		
		RUMChildMOCleanup.scheduleRUMChildMOCleanup();
		
		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
		RUMUtil.updateCountAndResetTime();
			
		try
		{
			Scheduler rumScheduler = Scheduler.createScheduler("RUM_PageViewsUsedQuotaResetter", 1);
			rumScheduler.start();
			rumScheduler.scheduleTask(new RUMPageViewsQuotaResetter(), System.currentTimeMillis());
		}
		catch(Exception ex)
		{
			AMLog.debug("AMServerFramework :: callMain() :: Failed to create schedular for clearing page views used quota :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		}
		
		if(EnterpriseUtil.isAdminServer()) {
			RUMUtil.checkAndRegisterMASForRUMLicensing();
		}
		

		Scheduler rumScheduler = Scheduler.createScheduler("RUM_AgentThread",1);
		rumScheduler.start();
		rumScheduler.scheduleTask(new RUMAgentThread(), System.currentTimeMillis());
		 
		AgentUtil.getInstance().startEUMAgentThread();
	
		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
		try { 
			Scheduler applogScheduler = Scheduler.createScheduler("ApplogUsageResetter",1);
			applogScheduler.start();
			applogScheduler.scheduleTask(new ApplogUsageResetter(), System.currentTimeMillis());
		} catch(Exception ex) {
			AMLog.logApplogAgentErr("AMServerFramework :: callMain() :: Failed to create schedular for clearing APPLOG usage data :: Message :: "+ex.getMessage(),ex);
		}
		
		try {
			Scheduler applogSyncScheduler = Scheduler.createScheduler("ApplogUsageSync",1);
			applogSyncScheduler.start();
			applogSyncScheduler.scheduleTask(new ApplogUsageSync(), System.currentTimeMillis());
		} catch(Exception ex) {
			AMLog.logApplogAgentErr("AMServerFramework :: callMain() :: Failed to create schedular for clearing APPLOG usage data fetch from Admin (applogSyncScheduler):: Message :: "+ex.getMessage(),ex);
		}
		ApplogDBUtil.checkAndRegisterMASForApplogLicensing();
		}
		if(!Boolean.getBoolean("isDataPrePopulationStart") && AMAutomaticPortChanger.isWindows()){
		updateDIDInfo();
		}
		
		try {
			PIITypeConfiguration.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(DBUtil.hasGlobalConfigValue("isOPMAddedInAdmin")) {
			Constants.setOPMAddedInAdminCache(true);
		}

		if(AlarmsOneUtil.addAlarmsOneInfoToMap()) {
			AlarmsOneHandler.startAlarmsOneAlertTransmitterThread();
		}

		try {
			Thread msgFrameworkXMLParser = new Thread(new AMMessageFramework(),"MessageFramework-"+new Timestamp(System.currentTimeMillis())); //No I18N
			msgFrameworkXMLParser.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServerFramework :: callMain() :: Error running Message Framework thread: "+ex.getMessage());
		}

		if(DBUtil.hasGlobalConfigValue("setSSHIdleConnectionTimeout")){
				AMLog.debug("AMSERVERFRAMEWORK : setSSHIdleConnectionTimeout :"+DBUtil.getGlobalConfigValue("setSSHIdleConnectionTimeout"));
				System.setProperty("setSSHIdleConnectionTimeout",DBUtil.getGlobalConfigValue("setSSHIdleConnectionTimeout"));
		}

		if (DBUtil.hasGlobalConfigValue("SSHIdleAuthenticationTimeout"))
		{
			String idleAuthenticationConnTimeoutInSeconds = DBUtil.getGlobalConfigValue("SSHIdleAuthenticationTimeout");
			AMLog.debug("AMServerFramework : SSHIdleAuthenticationTimeout: " + idleAuthenticationConnTimeoutInSeconds);
			if(SecurityUtil.isValid(idleAuthenticationConnTimeoutInSeconds)) {
				// Timeouts under 60 seconds are raised to 60; e.g. a stored "30" is set as "60",
				// and "120" stays "120".
				if (Integer.parseInt(idleAuthenticationConnTimeoutInSeconds) < 60) {
					idleAuthenticationConnTimeoutInSeconds = String.valueOf(60);
				}
				System.setProperty("SSHIdleAuthenticationTimeout",idleAuthenticationConnTimeoutInSeconds);
			}
		}

		if(DBUtil.hasGlobalConfigValue("SshMessageTimeout")) {
			String sshMessageTimeout = DBUtil.getGlobalConfigValue("SshMessageTimeout");
			AMLog.debug("AMServerFramework : SshMessageTimeout: " + sshMessageTimeout);
			if(SecurityUtil.isValid(sshMessageTimeout)) {
				System.setProperty("SshMessageTimeout", sshMessageTimeout);
			}
			String customSshMessageTimeoutHostNames = DBUtil.getGlobalConfigValue("CustomSshMessageTimeoutHostNames");
			AMLog.debug("AMServerFramework : customSshMessageTimeoutHostNames: " + customSshMessageTimeoutHostNames);
			if(SecurityUtil.isValid(customSshMessageTimeoutHostNames)) {
				System.setProperty("CustomSshMessageTimeoutHostNames", customSshMessageTimeoutHostNames);
			}
		}

		// Once, append a non-default ping command to the whitelisted commands file
		try
		{
			// This runs once. The flag is stored even when the configured ping command equals the
			// default and nothing is appended.
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.getGlobalConfigValueasBoolean("am.ping.command.whitelist.file.created")) {
				String defaultCommand = "/bin/ping -c 1 -w 1";
				String pingCommand = DBUtil.getServerConfigValue("am.pingtest.command");
				if (!defaultCommand.equals(pingCommand)) {
					// The configured command is added as whitelist entry 2 on a new line. For
					// example, "/bin/ping -c 2" appends "am.ping.whitelist.command.2=/bin/ping -c
					// 2".
					String commandToAppend = System.getProperty("line.separator") + "am.ping.whitelist.command.2=" + pingCommand;
					String filePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "AM_WhitelistedCommands.conf";
					FileUtil.appendMessagesToFile(commandToAppend, filePath, Boolean.FALSE);
				}
				DBUtil.insertIntoGlobalConfig("am.ping.command.whitelist.file.created", "True");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		deleteExistingVMWareDatastores();
		//start LamaThread
		callLamaThreadAndInitializeXml();
		if(!Boolean.getBoolean("isDataPrePopulationStart"))
		{
			SSHSettings.getInstance();
		}

		autoFillServerRelatedTables();
		
	if(!EnterpriseUtil.isAdminServer) {
			deleteSQLDBandClusterStrayEntries();
		}
		
		AMLog.logCiSync("globalconfig am.cmdb.ci.fieldsynced.allresids :"+DBUtil.getGlobalConfigValueasBoolean("am.cmdb.ci.fieldsynced.allresids")); //No I18N
		String helpDeskProduct = Constants.getHelpDeskProduct();
		if(SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk()){
			try{
				// Both SDP version flags are reset to false before the version checker thread
				// starts.
				if(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove")){
					DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "false"); //No I18N
					if(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB")){ //No I18N
						DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegV3CMDB", "false");
					}
				}
				APMHelpDeskUtil.SdpVersionChecker checkSdpIntegVersion = new APMHelpDeskUtil().new SdpVersionChecker();
				checkSdpIntegVersion.start();		
			} catch(Exception e){
				e.printStackTrace();
			}	
		}
		// A full CMDB resync is requested at each start for SDP or SDPV3 until
		// am.cmdb.ci.fieldsynced.allresids is true.
		if (("SDP".equals(helpDeskProduct) || "SDPV3".equals(helpDeskProduct)) && !DBUtil.getGlobalConfigValueasBoolean("am.cmdb.ci.fieldsynced.allresids")) {
			try {
				CMDBResyncThread.getInstance().startSync(new CMDBResyncRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// MSP cloud triggers a full CI sync on every start while CI sync is enabled.
		if(("SDPMSPCLOUD".equalsIgnoreCase(helpDeskProduct)) && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()){
				try {
					AMLog.logCiSync("AMServerFramework | SDP MSP Cloud | Triggering full CI sync on startup"); //No I18N
					CMDBResyncThread.getInstance().startSync(new CMDBResyncRequest()); //No I18N
				} catch (Exception e) {
					AMLog.logCiSync("AMServerFramework | SDP MSP Cloud | Error triggering startup CI sync: " + e.getMessage());
				}
		}
		
		entryForSapRFC();

		downtimeScheduleCleanUpCall();

		try
		{
			AdvancedReportsConfigParser.getInstance();
		}
		catch(Exception e)
		{
			AMLog.debug("Issue in Loading Advanced Reports Config Data : "+e.getMessage());
		}

		try {
			AMDataCleanupUtil.deleteVirtualIPLogFiles();
			AMLog.debug("AMServerFramework :: callMain() :: VIP : Virtual IP Address log cleaned up successfully");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		
		fixes16.checkCurrentLogLevelForAudit();
		fixes16.deleteSINCHConfigWhenDisabled();
		updateGlobalConfigOnRebranding();

		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
			String updateDoneOn=DBUtil.getGlobalConfigValuesFromDB("am.thresholds.adaptive.profile.config.doneOn");
			// Messages are enabled only while the stored value lacks "(Notified)". Appending the
			// marker, e.g. "freshStartup(Notified)", stops them being enabled again on the next
			// start.
			if(updateDoneOn!=null && !updateDoneOn.contains("Notified")) {
				if("freshStartup".equals(updateDoneOn)){//No I18N
					AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_FRESH_STARTUP_MSG_1");
					AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_FRESH_STARTUP_MSG_2");
				}
				if("ppmStartup".equals(updateDoneOn)) {//No I18N
					AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_PPM");//No I18N
					AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_PPM_2");//No I18N
				}
				updateDoneOn=updateDoneOn + "(Notified)"; //No I18N
				PreparedStatement ps=null;
				try {
					ps=AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
					ps.setString(1, updateDoneOn);
					ps.setString(2, "am.thresholds.adaptive.profile.config.doneOn");
					AMConnectionPool.executeUpdateStmt(ps);
				} catch (Exception e) {
					AMLog.debug("AMServerFramework :: callMain() :: Default-Adaptive-Thresholds ::Error while executing PS on notified messages");  //No I18N
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
			}
		}
		fixes16.removeStraysInAM_PredefinedThreshold();
		ScheduleAppManagerInetAddress sc = new ScheduleAppManagerInetAddress();
		sc.initHostResolveSchedule();
		boolean isAdminServerHealthCheckerDisabled = DBUtil.getGlobalConfigValueAsBooleanFromDB("isAdminServerHealthCheckerDisabled");
		try {
			if(EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin())
			{
				if (!isAdminServerHealthCheckerDisabled)
				{
					AdminServerStatusUpdater.getInstance();
					// The status updater is created one second before the health checker thread
					// starts.
					Thread.sleep(1000);
					new AdminServerHealthChecker().startAdminServerHealthCheckerThread();
				}
				else
				{
					EnterpriseUtil.setAdminHealthStatusMessage("");
				}
			}
		}
		catch(Exception e1){e1.printStackTrace();}
		try
	    {
			if(!EnterpriseUtil.isAdminServer()){
				new CPSyncScheduler().initScheduler(false);
			}
	    }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		EnterpriseUtil.cacheManagedServerIDList();
		checkAndNotifyUserToInstallFont();
		AMServicePackFixes17 fixes17 = new AMServicePackFixes17();
		try{
			// The NTP table schema change is skipped on a fresh start.
			if(!NmsUtil.isFreshStart()){
				fixes17.changeSchemaForAmHostNtpDataCollectedTable();
			}
			AMServicePackFixes17.replaceAllExistingCronJobAPIKeyWithNewApiKey();
		}
		catch(Exception e1){e1.printStackTrace();}

		checkAndUpdateTimeRolloverInternalKey();

		// update agentDetails and hostDetails on upgrade/restart
		try{
		// A fresh start records the host details update as pending ("false"). An upgrade with no
		// key yet runs the update on a background thread.
		if(NmsUtil.isFreshStart()) {
			DBUtil.insertOrUpdateGlobalConfigValue("am.agentdetails.hostdetails.updated", "false"); //No I18N
		}else if(!DBUtil.hasGlobalConfigValue("am.agentdetails.hostdetails.updated")){ //No I18N
			ServerRepairFatalErrors repairFatalErrors = new ServerRepairFatalErrors();
			Thread thread = new Thread(repairFatalErrors::agentHostDetailsUpdateTask);
			thread.start();
		}
		}catch(Exception e1){
			AMLog.debug("Error updating agent host details"+e1.getMessage()); //No I18N
		}

		if(!EnterpriseUtil.isManagedServer()){ //No I18N
			ExternalDownloadFramework.initialize();
		}

		if(!Boolean.getBoolean("isDataPrePopulationStart")) {
		try
		{
			migrationFramework.startScheduledMigration();
		}
		catch(Exception e)
		{
			AMLog.debug("AMServerFramework :: SecondaryMoMigration using scheduling failed: "+e.getMessage());
		}
		}  

		AMServicePackFixes18 fixes18 = new AMServicePackFixes18();
		fixes18.removeCronNotificationIfCronNotAddedForMonitoring();

	}//end of callMain
}
