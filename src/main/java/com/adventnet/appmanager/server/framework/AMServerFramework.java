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
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLogConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ExternalKeyCryptoUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.awolf.chart.util.ChartUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.integrations.lama.LamaIntegration;
import com.me.apm.integrations.lama.LamaIntegrationSchedulerThread;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.calvodex.appmanager.util.PrepopulationUtil;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.Base64;
import org.jsmsengine.server.CMainThread;
import org.smslib.CService;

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

	/**
	 * Instance variable which will hold the jSMSEngine server instance.
	 */
	private SMSServer jsms = null;

	/** name of configuration file of jSMSEngine */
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
		try {
			FaultUtil.loadErrorIds();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// indexes the log files that agents upload into LogMonitoring, which the log search reads
		if (com.adventnet.appmanager.util.AMLuceneIndexUtil.populateApplogConfigurations() && com.adventnet.appmanager.util.AMLuceneIndexUtil.populateIndexConfigurations()) {
			com.adventnet.appmanager.util.AMLuceneIndexUtil.getInstance().indexFile();
		}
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


    private static void checkAndUpdateTimeRolloverInternalKey() {
    	boolean isDiskCheckEnabled = false;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("SELECT ISMANAGED FROM AM_DIAGNOSTIC_CONF WHERE DIAGONISTICNAME = ?");
    		ps.setString(1, "DISKUSAGE");
    		rs = AMConnectionPool.executeQuery(ps);
    		
    		// With no DISKUSAGE row the check counts as disabled, and time rollover is then
    		// enabled.
    		if (rs.next()) {
    			// A null ISMANAGED throws here, is caught, and is likewise treated as disabled.
    			isDiskCheckEnabled = rs.getString(1).equals("true");
    		}
    	} catch (Exception e) {
    		AMLogConstants.LOGGER.warning("AMServerFramework :: checkAndUpdateTimeRolloverInternalKey :: Failed to read value from database");
    		e.printStackTrace();
    	} finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	
    	if (!isDiskCheckEnabled) {
    		AMLogConstants.LOGGER.info("AMServerFramework :: checkAndUpdateTimeRolloverInternalKey :: Disk usage check is disabled in self monitoring. Consider enabling it.");
    		AMLogConstants.checkAndEnableTimeRollover();
    	}
    }

    private static void insertExternalKeys() {

        PreparedStatement ps = null;
        ResultSet rs = null;
        File f = null;
        FileReader fr = null;
        boolean deleteFile = false;
        try {
            f = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys.properties");
            if (f.exists()) {
                AMLog.debug("External key file exist and inserting keys in database");
                Properties externalKeys = new Properties();
                fr = new FileReader(f.getAbsolutePath());
                externalKeys.load(fr);

                String value = DBQueryUtil.encode("?");

                if (DBQueryUtil.isMssql()) {
                    value = DBQueryUtil.encode("?", com.adventnet.appmanager.util.Constants.ENCODEKEY, "MSSQL", false, "TEXT");
                }

                // The decrypted value is bound through the encode wrapper, so stored key values
                // are encoded by the database; MSSQL needs its own encode form with the TEXT type.
                ps = AMConnectionPool.getPreparedStatement("insert into EXTERNALKEYS values(?," + value + ")");
                // Resync runs once per upgraded install: skipped on a fresh start, and skipped
                // once the synced flag exists in global config.
                boolean shouldUpdateExistingKeys = !NmsUtil.isFreshStart() && !DBUtil.hasGlobalConfigValue("am.externalkeys.ppmupgrade.keys.synced");
                if (shouldUpdateExistingKeys) {
                    AMLog.debug("AMServerFramework :: insertExternalKeys : Upgrade detected, deleting specific keys and re-inserting from keys.properties");
                    Map<String, String> resolvedValues = new HashMap<>();
                    // Every value is resolved before anything is deleted, so a null or empty
                    // decrypted value throws here and leaves the table untouched.
                    for (Object key : externalKeys.keySet()) {
                        String keyString = String.valueOf(key);
                        resolvedValues.put(keyString, resolveExternalKeyValueForInsert(keyString, externalKeys.getProperty(keyString)));
                    }
                    if (!resolvedValues.isEmpty()) {
                        // One placeholder per key, e.g. three keys give "?,?,?"; the empty check
                        // guards against an invalid "IN ()" clause.
                        String placeholders = String.join(",", Collections.nCopies(resolvedValues.size(), "?"));
                        PreparedStatement deletePs = AMConnectionPool.getPreparedStatement("DELETE FROM EXTERNALKEYS WHERE KEYSTRING IN (" + placeholders + ")");
                        try {
                            int idx = 1;
                            // Binding walks the same keySet the placeholders were counted from, so
                            // indexes run 1..size with no gaps.
                            for (String k : resolvedValues.keySet()) {
                                deletePs.setString(idx++, k);
                            }
                            AMConnectionPool.executeUpdateStmt(deletePs);
                        } finally {
                            AMConnectionPool.closePreparedStatement(deletePs);
                        }
                        for (Map.Entry<String, String> entry : resolvedValues.entrySet()) {
                            ps.setString(1, entry.getKey());
                            ps.setString(2, entry.getValue());
                            ps.addBatch();
                        }
                        AMConnectionPool.executeBatch(ps);
                    }
                    // The flag is written even when the file held no keys, so the delete and
                    // reinsert never repeats on a later start.
                    DBUtil.insertIntoGlobalConfig("am.externalkeys.ppmupgrade.keys.synced", "true");
                    AMLog.debug("AMServerFramework :: insertExternalKeys : Upgrade key sync completed and marked in global config");
                } else {
                    // Normal path only adds keys missing from the table; an existing key keeps its
                    // stored value even if the file gives a new one.
                    rs = AMConnectionPool.executeQueryStmt("Select KEYSTRING from EXTERNALKEYS");
                    ArrayList<String> existingKeys = new ArrayList<>();
                    while (rs.next()) {
                        existingKeys.add(rs.getString(1));
                    }
                    int count = 0;
                    for (Object key : externalKeys.keySet()) {
                        if ((existingKeys.size() > 0 && existingKeys.contains(key))) {
                            continue;
                        }
                        String keyString = String.valueOf(key);
                        String resolvedValue = resolveExternalKeyValueForInsert(keyString, externalKeys.getProperty(keyString));
                        ps.setString(1, keyString);
                        ps.setString(2, resolvedValue);
                        ps.addBatch();
                        count += 1;
                    }
                    // A batch is executed only when at least one key was added, avoiding an empty
                    // batch.
                    if (count > 0) {
                        AMConnectionPool.executeBatch(ps);
                    }
                }

                // The cache reloads from the database after the inserts, so it sees the keys just
                // written.
                Constants.loadExternalKeys();

                // The key file is deleted only after the whole import succeeds; on failure it
                // stays for the next start.
                deleteFile = true;
            } else {
                AMLog.debug("External key file not exist. Started loading keys from database into cache");
                Constants.loadExternalKeys();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServerFramework : insertExternalKeys() :: Exception when getting value from keys.properties :: error message : " + e.getMessage());
            // On any failure the key file is copied to keys_backup.properties; a later successful
            // import removes that backup.
            String srcFile = (System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys.properties");
            String desFile = (System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys_backup.properties");
            PureServerUtils.copyFile(new File(srcFile), new File(desFile));
        } finally {
            // Closes only the insert statement and the key-list result set; the delete statement
            // is closed in its own finally.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                AMLog.debug("AMServerFramework :: insertExternalKeys : File reader close failed with error " + e.getMessage());
            }
            if (deleteFile) {
                try {
                    if (f != null && f.exists()) {
                        boolean isDeleted = f.delete();
                        if (!isDeleted) {
                            AMLog.debug("AMServerFramework :: insertExternalKeys : Key file deletion failed for " + f.getAbsolutePath());
                        } else {
                            AMLog.debug("AMServerFramework :: insertExternalKeys : Key file is deleted");
                        }
                    }
                    File backupFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "keys_backup.properties");
                    if (backupFile.exists()) {
                        backupFile.delete();
                        AMLog.debug("AMServerFramework :: insertExternalKeys : Key backup file is deleted");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMServerFramework :: insertExternalKeys : File is not getting deleted with error " + e.getMessage());
                }
            }
        }
    }

    /**
     * Rejects a missing raw value, or one that decrypts to null or blank, so no empty key is ever
     * stored; the exception aborts the whole import.
     */
    private static String resolveExternalKeyValueForInsert(String keyString, String rawValue) throws Exception {
        if (rawValue == null) {
            throw new IllegalArgumentException("External key value is null for key : " + keyString);
        }
        String decryptedValue = ExternalKeyCryptoUtil.decryptBootstrapValue(rawValue);
        if (decryptedValue == null || "".equals(decryptedValue.trim())) {
            throw new IllegalArgumentException("Decrypted external key value is empty for key : " + keyString);
        }
        return decryptedValue;
    }

    /**
     	 * checks if backup font is used and if present, notifies the users
     	*/
    public static void checkAndNotifyUserToInstallFont()
        {
        try
        {
        boolean backupFontUsed = ChartUtil.useBackupFont;
        // Acts only when the backup font state differs from the stored one, so the notice is sent
        // once per change rather than on every start.
        if(DBUtil.getGlobalConfigValueasBoolean("backupFontUsed") != backupFontUsed)
        {
        if(backupFontUsed)
        {
        AMLog.debug("AMServerFramework :: checkAndNotifyUserToInstallFont() :: Need backup font!");
        //notify the user
        InAppNotificationDetails fontNotification=new InAppNotificationDetails();
        fontNotification.setTitle(FormatUtil.getString("am.webclient.common.font.notfound.text"));
        fontNotification.setContent(FormatUtil.getString("am.webclient.common.font.notfound.desc"));
        fontNotification.setImagePath("/images/warning-round.svg");

        List<String> roles=new ArrayList<>();
        roles.add(UserCreationUtil.ROLES.ADMIN.name());
        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
        roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
        roles.add(UserCreationUtil.ROLES.OPERATOR.name());
        roles.add(UserCreationUtil.ROLES.MANAGER.name());

        InAppNotificationService.notifyAPM(InAppNotificationCode.FONT_MISSING_ALERT, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.GENERAL, fontNotification, roles);

        // Stored only after the notification call, so if notifying throws the state is not saved
        // and the notice is retried on the next start.
        DBUtil.insertOrUpdateGlobalConfigValue("backupFontUsed", "true");
        }
        else
        {
        // default font is back
        AMLog.debug("AMServerFramework :: checkAndNotifyUserToInstallFont() :: Default font present!");
        // Clearing the flag lets the notice fire again if the backup font is needed later.
        DBUtil.insertOrUpdateGlobalConfigValue("backupFontUsed", "false");
        }
        } 
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
        }
    private static void callLamaThreadAndInitializeXml()
    {
      try
    {
    		
        	AMLog.logLama("AMServerFramework :: callLamaThreadAndInitializeXml() :: Initiating Scheduler for LAMA");
    		// Read directly from the database rather than from cached config.
    		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.integrations.lama.enabled")) {
    			ApmLamaIntegrationDAO lamDao = new ApmLamaIntegrationDAO();
        		List<APMLamaIntegrationModel> lamaList =lamDao.findAll(true);
        		String fileName = "LamaConfiguration.xml";
        		File reloadFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, fileName);
        		// The configuration XML is parsed before any scheduler thread starts.
        		ApmLamaIntegrationDAO.parseXML(reloadFile); 
        		for(APMLamaIntegrationModel apmLam : lamaList) {
            	// Only integrations with status 1 get a scheduler thread.
            	if(apmLam.getStatus()==1) {
            		LamaIntegrationSchedulerThread lamaSche =new  LamaIntegrationSchedulerThread();
            		lamaSche.setProductId(apmLam.getId());
            		// The thread and its status are cached before start, so the thread can find
            		// its entries as soon as it runs.
            		AMCacheHandler.setLamaIntegrationCache(apmLam.getId(), lamaSche);
            		AMCacheHandler.setLamaIntegrationStatusCache(apmLam.getId(), LamaIntegration.getStatusfromDB(apmLam.getId()));
            		lamaSche.start();
            		AMLog.logLama("AMServerFramework :: LamaIntegrationSchedulerThread Started for Lama ID ::" + apmLam.getId() + " Name ::" + apmLam.getDisplayName());
            	    }
            	  }
    			
    		}
    		else {
    			AMLog.logLama("AMServerFramework :: callLamaThreadAndInitializeXml() :: LAMA disabled");
    		}
            } 
    catch (Exception e)
    {
            e.printStackTrace();
    }
    }
    
    private void downtimeScheduleCleanUpCall() {
		// Defaults are seeded only once: a 180 cleanup period and a period of 1. A value already
		// present is never overwritten.
		if(!DBUtil.hasGlobalConfigValue("downtimeCleanupIntervalEnabled")) {
			try {
				DBUtil.insertIntoGlobalConfig("downtimeCleanupIntervalEnabled", "true");
				DBUtil.insertIntoGlobalConfig("downtime.schedule.cleanup.period", "180");
				DBUtil.insertIntoGlobalConfig("am.downtimeschedule.period","1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleanup runs on every call, whether or not the defaults were just seeded.
		DowntimeScheduleCleanUp clearDowntimeList = new DowntimeScheduleCleanUp();
		clearDowntimeList.callMain(null);
	}
    
    private void entryForSapRFC() {
		// The old global config value is read before the check so it can be carried into the
		// server config row.
		Boolean enableRFC=DBUtil.getGlobalConfigValueasBoolean("am.sap.rfc.monitoring.enabled");
		// Migration runs only while the server config lacks the key; once the row exists this is a
		// no-op.
		if(!DBUtil.hasServerConfigValue("am.sap.rfc.monitoring.enabled")) {
			
			PreparedStatement ps=null;
			try 
			{
				// The new row is ordered after all existing rows by taking MAX(KEYORDERINUI)+1 in
				// the same statement; on an empty table MAX is null, so the order is null.
				String query="insert into AM_SERVERCONFIG (NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) select ?,?,?,?,MAX(KEYORDERINUI)+1,?,? from AM_SERVERCONFIG";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, "am.sap.rfc.monitoring.enabled");
				// A missing global value yields a null Boolean, and unboxing it throws here, which
				// the catch only logs.
				ps.setBoolean(2, enableRFC);
				ps.setInt(3, 5);
				ps.setBoolean(4, true);
				ps.setBoolean(5, false);
				ps.setString(6, "ALL");
				AMConnectionPool.executeUpdateStmt(ps);
				// The global entry is removed only after the insert succeeds, so a failed insert
				// leaves the old value in place for a retry.
				DBUtil.deleteGlobalConfigValue("am.sap.rfc.monitoring.enabled");
			}
			catch (Exception e)
			{
				AMLog.debug("AMServicePackFixes15 :: entryForSapRFC :: Exception occurred :: "+e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

    /**
    * This method is used to cleanup the stray entries for WEBUSERRESPONSEEXPERIENCE monitor which is deprecated.
    * The cleanup of WUE stray entries is done in 2 steps.
    * 1. A list of attributeIDs for WUE monitor is used. Stray entries for these attributeIDs are deleted from the table AM_ATTRIBUTES, AM_ATTRIBUTES_EXT, AM_ATTRIBUTESDEPENDENCY, AM_ATTRIBUTES_ARCHIVAL, AM_ATTRIBUTETHRESHOLDMAPPER, AM_ATTRIBUTEACTIONMAPPER & AM_SearchDocLinks
    * 2. The AM_ARGS table of the WUE type ID is checked for list of resource IDs and stray entries for these resource IDs in different tables are removed. After that the AM_ARGS table of WUE and AM_WEBUSER_RESPONSE_MinMaxAvgData are dropped.
    */
    public void deleteStrayEntiesForDepricatedWUEMonitors() {
        try {
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Initiating cleanup of WUE monitor stray entries :: Start time = "+System.currentTimeMillis());
            String monitorType = "WUE";
            String attributeIDs = "81100,81101,81102";
            ArrayList<String> deleteQueries = new ArrayList();
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN (" + attributeIDs + ") or PARENTID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_SearchDocLinks WHERE LINKID IN (30137,30138)");
            AMBatchStmtExecutor.executeBatch(deleteQueries);
            deleteQueries.clear();
            String wueTypeID = Constants.getTypeId(monitorType);
            List<String> wueTypeIDs = getListOfResourceIDsForMonitorType(monitorType, Long.parseLong(wueTypeID));

            DataCollectionDBUtil.deleteMonitors(wueTypeIDs, monitorType);	//Delete monitors of WEBUSERRESPONSEEXPERIENCE

            /*
             * Deletion of remaining stray entries for WEBUSERRESPONSEEXPERIENCE monitors.
             */
            String commaSeparatedResourceIDs = String.join(",", wueTypeIDs);

            if (!StringUtils.isBlank(commaSeparatedResourceIDs)) {
                commaSeparatedResourceIDs = AMSecurityUtil.getLongArrayasString(commaSeparatedResourceIDs);
                deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN (" + commaSeparatedResourceIDs + ") OR CHILDRESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + commaSeparatedResourceIDs + ") OR CHILDID IN (" + commaSeparatedResourceIDs + ")");
                for (String resourceID : wueTypeIDs) {
                    FaultUtil.deleteAlertsForResource(resourceID);
                }
                deleteQueries.add("DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectDataCollectionInfo WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ScriptArgs WHERE resourceid IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE resid IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectHistoryData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MinMaxAvgData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
            }
            deleteQueries.add("DELETE FROM AM_ManagedObject WHERE TYPE='WUE-TEMPLATE'");
            deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=" + wueTypeID);
            deleteQueries.add("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPEID=" + wueTypeID);
            AMBatchStmtExecutor.executeBatch(deleteQueries);
            deleteQueries.clear();
            AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_ARGS_" + wueTypeID);
            AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_WEBUSER_RESPONSE_MinMaxAvgData");
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Completed cleanup for WUE monitor stray entries :: Endtime = "+System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Exception occurred while cleaning WUE stray entries :: Message = "+e.getMessage());
        }
    }

    private List<String> getListOfResourceIDsForMonitorType(String monitorType, long typeID) {
        List<String> resourceIDs = new ArrayList<String>();
        ResultSet rSet = null;
        try {
            if (typeID > 0) {
                String query = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + " FROM AM_ARGS_" + typeID;
                rSet = AMConnectionPool.executeQueryStmt(query);
                while (rSet.next()) {
                    resourceIDs.add(rSet.getString("resourceid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rSet);
        }
        return resourceIDs;
    }

    private void autoFillServerRelatedTables() {
        ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_RESTART);
        if(DBUtil.getServerConfigValueasBoolean("am.strayentry.cleanup.enabled")) {
            ServerRepairFatalErrors.removeStrayEntriesInServerAndPreConfTables(RepairOperation.EXECUTED_ON_RESTART);
        }
    }

    private void deleteSQLDBandClusterStrayEntries() {
        if (DBUtil.getGlobalConfigValue("am.sqlstrayentry.cleanup").equals("0")) {
            ServerRepairFatalErrors.removeSQLMonitorStrayEntries();
            DBUtil.updateGlobalConfigValue("am.sqlstrayentry.cleanup", "1");
        }
    }

    private void deleteExistingVMWareDatastores() {
        String query = null;
        ResultSet rs = null;
        Vector resIds = new Vector();
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.vmware.datastore.removal")) {
                query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE '%DataStore Details_ROW'";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    resIds.add(rs.getString("RESOURCEID"));
                }
                DataCollectionControllerUtil.deleteMO("000", resIds, true);
                DBUtil.insertIntoGlobalConfig("am.vmware.datastore.removal", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

	private void updateDIDInfo(){
        try{
            if(DBUtil.hasGlobalConfigValue("did")){
                System.setProperty("did", "did="+DBUtil.getGlobalConfigValue("did"));
            } else if(new File("DID.conf").exists()){
                Properties props=new Properties();
                props.load(new FileInputStream("DID.conf"));
                if(props.containsKey("DID")){
                    if(!"".equals(props.getProperty("DID"))){
                        System.setProperty("did", "did="+props.getProperty("DID").trim());
                        DBUtil.insertOrUpdateGlobalConfigValue("did", props.getProperty("DID").trim());
                    }
                }
            }
            AMLog.debug("DID : DID for this APM is "+DBUtil.getGlobalConfigValue("did"));
        }catch(Exception e){
            AMLog.debug("DID : Error occurred while retrieving DID. Error : "+e.getMessage());
            e.printStackTrace();
        }
    }

    private static void waitTillMonAdder() {
        int temp_count = 1;
        while (!MonitorsAdder.isCmdone()) {
            if (temp_count == 360) {
                // Out of time
                break;
            }
            try {
                Thread.sleep(500);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            temp_count++;
        }
    }

    private void checkForAPIKey() {
        ResultSet rs = null;
        Matcher matcher;
        Pattern pattern;
        try {
            pattern = Pattern.compile("^[a-f0-9]{32}$");
            rs = AMConnectionPool.executeQueryStmt("SELECT USERID, USERNAME,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY FROM AM_UserPasswordTable");
            while(rs.next()) {
                String username=rs.getString("USERNAME");
                Long userId=rs.getLong("USERID");
                String apiKey=rs.getString("APIKEY");
                if(null==apiKey) {
                    DataCollectionDBUtil.insertAPIKey(username);
                    APMUserManagementDao.updateLastAPIKeyGeneration(userId);
                } else {
                    matcher = pattern.matcher(apiKey);
                    if (!(matcher.matches())) {
                        DataCollectionDBUtil.insertAPIKey(username);
                        APMUserManagementDao.updateLastAPIKeyGeneration(userId);
                    }
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
	
	private void initAPMInsight()
    {
    	try
    	{
        	Initializer.init();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		AMLog.debug("[AMServerFramework][initAPMInsight] :: Exception Occured while initializing the APMInsight. Exception: "+ex.getMessage());
    	}
    }
    
    public static Properties loadProperties(String filePath){
        try{
            Properties props=new Properties();
            props.load(new FileInputStream(new File(filePath)));
            return props;
        }catch(Exception exx){
            System.out.println(" Unable to load properties file... "+filePath+". File may be missing or corrupted");
            return null;
        }
    }

    private void checkForOlderMysqlVersions() {
        String dbserverType = System.getProperty("am.dbserver.type");
        ResultSet rs = null;
        try {
            if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                rs = AMConnectionPool.executeQueryStmt("select VERSION() as version");
                if(rs.next()) {
                    String version = rs.getString("version");
                    System.out.println("AMServerFramework: MySql version is "+version);
                    if(version.startsWith("4.")) {
                        Constants.setMysqlOldVersion(true);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    private void loadServiceDiscoverySettings(){
        
        Hashtable discoveryTable = new Hashtable();
        String selectQuery = "select resourcetype,port from AM_SERVICE_DISCOVERY where enablediscovery=1";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while(rs.next()){
                String resourceType = rs.getString(1);
                String port = rs.getString(2);
                if(discoveryTable.containsKey(resourceType)){
                    String multiport = (String)discoveryTable.get(resourceType);
                    multiport+= ","+port;
                    discoveryTable.put(resourceType,multiport);
                }
                else{
                    discoveryTable.put(resourceType,port);
                }
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        ApplnDiscovery.setDiscoveryTable(discoveryTable);
        String osName = System.getProperty("os.name");
        if(osName.toLowerCase().indexOf("windows")!= -1 && DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")){
            System.out.println("******************************************Test Print for ITMS**********************************");
            System.out.println("Starting Task - ModemConnectivity... ");
            ModemConnectivityChecker connectcheck = new ModemConnectivityChecker(schedular);
            schedular.scheduleTask(connectcheck, (System.currentTimeMillis() + modemCheckInterval));
        }
        if ((System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) && DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")) {
            startSMSServer();
        }
        
    }
    
    public void startSMSServer() {
        System.out.println("Inside the sms server *********************");
        try {
            String fileName = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "SMSServer.conf";
            System.out.println("the fileName:" + fileName);
            System.out.println("the CONFIG_FILE:" + CONFIG_FILE);
            DBParamsParser parser = DBParamsParser.getInstance(new File(fileName));
            if (parser == null) {
                System.out.println("DBParamsParser is null. SMS Server is not started.");
                return;
            }
            String url = parser.getURL();
            if (url == null) {
                url = "";
            } else if (url.indexOf("?autoReconnect") != -1) {
                url = url.substring(0, url.indexOf("?autoReconnect"));
            }
            String driverName = parser.getDriverName();
            if (driverName == null) {
                driverName = "";
            }
            String userName = parser.getUserName();
            if (userName == null) {
                userName = "";
            }
            String passWord = parser.getPassword();
            if (passWord == null) {
                passWord = "";
            }
            String encryptedPassword = passWord;
            try {
                if (!"".equals(encryptedPassword)) {
                    encryptedPassword = AMEncryption.encryptStringWithTempKey(passWord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String databaseName = parser.getDatabaseName();
            if (databaseName == null) {
                databaseName = "";
            }
            Properties prp = new Properties();
            prp.load(new FileInputStream(CONFIG_FILE));
            prp.put("database.type", databaseName);
            prp.put("database.url", url);
            prp.put("database.driver", driverName);
            prp.put("database.username", userName);
            prp.put("database.password", encryptedPassword);
            FileOutputStream os = new FileOutputStream(CONFIG_FILE);
            prp.store(os, "SMSServer conf. Do not edit this file.");
            os.close();
            if (OEMUtil.getOEMString("product.name").equals("IT360")) {
                String apmDir = System.getProperty("user.dir");
                String nwDir = apmDir + File.separator + ".." + File.separator + ".." + File.separator + "networks" + File.separator + "conf" + File.separator + "SMSServer.conf";
                File opmFile = new File(nwDir);
                if (opmFile.exists()) {
                    it360smsModemconf(nwDir, prp);
                } else {
                    new File(nwDir).createNewFile();
                    it360smsModemconf(nwDir, prp);
                }
            }
            SMSServer app = SMSServer.getInstance();
            app.setPriority(Thread.MIN_PRIORITY);
            app.start();
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println("Unable to start SMS Server.");
        }
    }

    // Writes the SMS server configuration for the networks module, pointing the database URL at OpManagerDB
    public static void it360smsModemconf(String nwDir, Properties prp) {
        FileOutputStream fos = null;
        String opmDBUrl;
        String apmDBUrl;
        try {
            fos = new FileOutputStream(nwDir);
            apmDBUrl = prp.getProperty("database.url");
            int lastIndex = apmDBUrl.lastIndexOf("/");
            opmDBUrl = apmDBUrl.substring(0, (lastIndex + 1)).toString().concat("OpManagerDB");
            prp.put("database.url", opmDBUrl);
            prp.store(fos, "SMSServer conf. Do not edit this file.");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.out.println("Unable to find file SMSServer.conf");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

	public void trapReceiver(){
	    // The default port is 1620. If the property is absent, is the literal text "null", or
	    // fails to parse, this default is kept.
	    int port =1620;
	    try{
	      if(System.getProperty("traplistener.port") != null && !System.getProperty("traplistener.port").equalsIgnoreCase("null")){
	    	  port = Integer.parseInt(System.getProperty("traplistener.port"));
	      }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		// Setting the property to 0 turns the trap listener off.
		if(port == 0){
			System.out.println("Trap Listener not started");
			return;
		}
		try
		{
			// Any failure while setting up the receiver is logged, and startup goes on without a
			// listener.
			TrapReceiver listener = new TrapReceiver();
			SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
			trapreceiver.setPort(port);
			trapreceiver.setTrapAuthEnable(false);
			trapreceiver.addTrapListener(listener);
			// the receiver keeps the reason when it cannot listen (the port taken)
			if(trapreceiver.getErrorCode() != SnmpTrapReceiver.NO_ERROR){
				System.out.println("Error while trying to receive traps in port "+port+": "+trapreceiver.getErrorString());
				return;
			}
			System.out.println("Waiting to receive traps in port " +port);
		}
		catch (Exception e)
		{
			System.out.println("Error while trying to receive traps in port "+port);
			e.printStackTrace();
		}
	}

	@Override
	public boolean isInitialized() 
	{
		return initialized;
	}

	/**
	 * Returns whatever register() reports.
	 */
	private boolean registerAMMOObserver()
	{
       AMMODataObserver ammodisc = new AMMODataObserver() ;
       return ammodisc.register();
	}

    private static void createArchivingTables() {
        ResultSet rs = null;
        ArrayList<String> archTablesList = new ArrayList<>();
        try {
            // The left join with IS NULL keeps only archive table names that have no table yet.
            // The lower() on both sides makes the match ignore case.
            String query = "SELECT DISTINCT AE.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT AE LEFT JOIN INFORMATION_SCHEMA.TABLES IT ON lower(IT.TABLE_NAME) = lower(AE.ARCHIVEDDATA_TABLENAME) WHERE IT.TABLE_NAME is null"
                    + " AND (isarchiveing=1 OR REPORTS_ENABLED=1)";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                archTablesList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        } catch (Exception ex) {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while fetching the table list. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        String tablename = null;
        // Each table has its own try block, so one failed create does not stop the rest of the
        // list.
        for (int i = 0; i < archTablesList.size(); i++) {
            try {
                tablename = archTablesList.get(i);
                // The name read from the database goes through matchTableNamePattern before it is
                // put into the DDL text.
                tablename = AMSecurityUtil.matchTableNamePattern(tablename);
                String query = "create table " + tablename + " (" +
                        "ARCHIVEDTIME BIGINT," +
                        "RESID BIGINT not null," +
                        "DURATION integer not null," +
                        "ATTRIBUTEID integer not null," +
                        "MINVALUE BIGINT," +
                        "MAXVALUE BIGINT," +
                        "TOTAL BIGINT,TOTALCOUNT BIGINT," +
                        "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                AMConnectionPool.executeUpdateStmt(query);
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Table " + tablename + " is created sucessfully.");
            } catch (Exception e) {
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create table: " + tablename + " :: Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // All five index statements share one try block. If the first one fails, for example
        // because the index already exists, the ones after it are not run.
        try {
            // Only the admin server gets these indexes.
            if (EnterpriseUtil.isAdminServer()) {
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MinMaxAvgData_ndx2 ON AM_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_RT_MMAData_ndx1 ON AM_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_WS_RT_MMAData_ndx1 ON AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MHD_ndx1 ON AM_ManagedObjectHistoryData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_EHD_ndx1 ON AM_EventHistoryData (RESID,ARCHIVEDTIME)");
            }
        } catch (Exception e) {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create the indexes to speed up the synch process. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * method to insert the dynamic queries for ammo with default username and passwords
	 */
	private boolean insertDynamicQueries(){
		// These seven arrays are read in step by the same index, so every array must keep the same
		// length and order. Index i in one array belongs with index i in all the others.
		String[] ammoResourceNames = { "WEBLOGIC-TEMPLATE","MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoTypes = { "WEBLOGIC-TEMPLATE_6", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoDisplayNames = { "TEMPLATE", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE" };
		String[] ammoDescription = { "WebLogic Server", "MySQL  Server", "MySQL  Server", "Oracle Server", "MSSQL Server", "Tomcat Server", "DB2 Server" };
		String[] rscconfUser = { "system", "root", "root", "system", "sa", "tomcat", "db2admin" };
		String[] rscconfPasswd = { "weblogic", "test", "mysql", "manager", "", "tomcat", "db2" };
		// A null entry is concatenated into the insert as the text null.
		String[] dbnames = { "", "", "", "orcl", "master", null, "SAMPLE" };
		
		ResultSet set = null;
		ResultSet res = null;
		try {
			String checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
			set = AMConnectionPool.executeQueryStmt(checkquery);
			// A missing row or any value other than "true" lets the inserts run.
			if(set.next() && set.getString(1).equalsIgnoreCase("true")) {
				AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
				return true;
			}
			
			for(int i =0; i<ammoResourceNames.length; i++)
			{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(ammoResourceNames[i]);
				ammo.setType(ammoTypes[i]);
				ammo.setDISPLAYNAME(ammoDisplayNames[i]);
				ammo.setDESCRIPTION("Default Username and Password for "+ammoDescription[i]);
				dao.create(ammo);
				int id = ammo.getRESOURCEID();
				String insertQuery = "insert into AM_RESOURCECONFIG values(" + id + ",'" + rscconfUser[i] + "','" + rscconfPasswd[i] + "','" + dbnames[i] + "','Default Username and Password for " + ammoDescription[i] + "')";
				AMConnectionPool.executeUpdateStmt(insertQuery);
			}
			
			//Create script resource and register its id as 'scriptmonitorsresourceid' in AM_GLOBALCONFIG.
			
			AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammoscript = new AMManagedObject();
			ammoscript.setRESOURCENAME("Script");
			ammoscript.setType("Script Monitors");
			ammoscript.setDISPLAYNAME("Script Monitoring");
			ammoscript.setDESCRIPTION("Group of Script Monitors");
			daoscript.create(ammoscript);
			int idscript = ammoscript.getRESOURCEID();
			String insertQuery = "insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','" + idscript +"')";
			AMConnectionPool.executeUpdateStmt(insertQuery);
			
			String selectaction="select max(ID) from AM_ACTIONPROFILE";
			res = AMConnectionPool.executeQueryStmt(selectaction);
			// When the table is empty, max(ID) returns SQL NULL, which getInt reads as 0, so the
			// new id is 1. Otherwise it is the highest id plus one, for example 41 becomes 42.
			int maxid = 1;
			if(res.next()){
				maxid = res.getInt(1);
				maxid++;
			}
			AMConnectionPool.closeStatement(res);
			String insertaction = "INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES("+maxid+",'Restart The Service',3)";
			AMConnectionPool.executeUpdateStmt(insertaction);
			
			// This row shares maxid with the AM_ACTIONPROFILE row inserted just before it.
			String insertaction2 = "insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values ("+maxid+",'Restart The Service','0','0','0','NA')";
			AMConnectionPool.executeUpdateStmt(insertaction2);
			
			// The threshold and pattern rows are created only on servers that are not the admin
			// server.
			if(!EnterpriseUtil.isAdminServer()){
				int thresholdid = 1;
				res = AMConnectionPool.executeQueryStmt("select max(ID) from AM_THRESHOLDCONFIG");
				if(res.next()){
					thresholdid = res.getInt(1);
					thresholdid++;
				}

				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY)"+
				" values ("+thresholdid+",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);

				// The cache is told about the new id right after the threshold insert, before the
				// pattern-matcher row that uses the same id is written.
				AMCacheHandler.setThresholdProfileinCache(thresholdid);

				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE)"+
				" values ("+thresholdid+",'true','Not used currently','false')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
			}
			FreeEditionDetails freedetails = FreeEditionDetails.getFreeEditionDetails();
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','"+freedetails.getUserType()+"')");
			// This flag is written last, so the check at the top skips everything only after the
			// whole sequence has succeeded once. If any step fails, the flag is not written and
			// the next call runs every insert again.
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ",exc);
			// A rerun after a partial earlier run can hit rows that already exist. A message
			// containing "duplicate" counts as success, and any other failure returns false.
			if(exc.getMessage().indexOf("duplicate")!= -1 || exc.getMessage().indexOf("Duplicate")!= -1){
				return true;
			} else {
				return false;
			}
		}
		finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closeStatement(res);
		}
		// Runs only when the try block finishes without an exception. An early return from the
		// already-executed check or from the catch skips it.
		if(Boolean.getBoolean("isDataPrePopulationStart")){
			PrepopulationUtil.addEntryForPrepopulationModule("AM_ManagedObject");
		}
		return true;
	}
	
	/**
	 * The parameter value is the AM_GLOBALCONFIG key. The managed object is created only when that
	 * key is missing, and its new resource id is stored under the key. Exceptions are printed and
	 * not rethrown.
	 */
	private void inserNewCategory(String resName,String type,String displayName,String discription,String value){
		String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+value+"'";
		ResultSet rs =null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()){
				AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(resName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayName);
				ammo.setDESCRIPTION(discription);
				daoscript.create(ammo);
				int idscript = ammo.getRESOURCEID();
				query = "insert into AM_GLOBALCONFIG values('" +value+ "','" + idscript +"')";
				AMConnectionPool.executeUpdateStmt(query);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

    // Seeds the marker rows that reserve this server's id range; returns false when startup should stop.
    private boolean insertDistributionQueries()
    {
        try
        {
            String isIDInserted = DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted");
            AMLog.debug("Value of isIDInserted : " + isIDInserted);
            boolean isDummySecMOInserted = DBUtil.getGlobalConfigValueasBoolean("am.server.dummy.secondary.mo.inserted");
            // Admin servers never get the secondary marker row; the flag is written only after the
            // insert succeeds, so a failed insert is retried on the next start.
            if(!EnterpriseUtil.isAdminServer() && !isDummySecMOInserted)
            {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_Secondary_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values ("+AMSecondaryManagedObjectDao.getSecondaryResourceId()+",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)");
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.dummy.secondary.mo.inserted", "true");
            }
            // The fresh-seed branch runs only when the flag is absent or not "true" and this is
            // not an upgrade from version 6; otherwise the top-up branch below runs.
            if(!EnterpriseUtil.isUpgradeFromVersion6() && (isIDInserted == null || !isIDInserted.trim().equals("true")))
            {
                AMLog.debug("AMServerFramework.insertDistributionQueries * probably fresh installation.  About to insert default values");
                String serverType = EnterpriseUtil.getServerType();
                AMLog.debug("Server Type is " + serverType);
                // Admin servers reserve no range, so they skip seeding and return true without
                // enabling the event manager here.
                if(EnterpriseUtil.isAdminServer())
                {
                    AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
                    return true;
                }
                long distributionStartID = 0L;
                int serverid = EnterpriseUtil.getManagedServerIndex();
                // Each managed server owns a block of 50,000,000 relationship ids; index 3 gives
                // 150000000, the value the mapping-table markers use instead of
                // distributionStartID.
                long minserverid = serverid * 50000000L;
                try
                {
                    distributionStartID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                    AMLog.debug("AMServerFramework.insertDistributionQueries : Distribution ID range before dummy queries insertion = " + distributionStartID);
                    Properties props = AMServerPropertiesUtil.getAMServerProps();
                    // A missing or empty properties file skips the range check and seeding goes on
                    // with the parsed start id.
                    if(props != null && props.size() > 0)
                    {
                        String serverIDRange = props.getProperty("am.server.startresidrange");
                        // "N.A" means no range is configured, so nothing is compared.
                        if(SecurityUtil.isValid(serverIDRange) && !"N.A".equals(serverIDRange))
                        {
                            long startRangeFromProps = Long.parseLong(serverIDRange);
                            String globalRange = System.getProperty("globalRange");
                            // Startup stops when the id range in AMServer.properties differs from
                            // the distribution start id, or when a non-empty globalRange system
                            // property differs from it.
                            if(startRangeFromProps != distributionStartID || SecurityUtil.isValid(globalRange) && !EnterpriseUtil.getDistributedStartResourceId().equals(globalRange))
                            {
                                AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  " + serverIDRange + " and Distribution Id = " + distributionStartID + " does not match and hence quitting the build startup. Globalrange for enterprise edition = " + System.getProperty("globalRange"));
                                return false;
                            }
                            AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  " + serverIDRange + " and Distribution Id = " + distributionStartID + " macthes and proceeding to insert dummy entries.");
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AMLog.fatal("Could not get proper distribution id for Server Type " + serverType);
                    return false;
                }
                AMLog.debug("Distribution StartID for server is " + EnterpriseUtil.getDistributedStartResourceId());
                // One marker row per table at the start id so new ids on this server are generated
                // above it; relationship tables use minserverid instead. The AM_GLOBALCONFIG row
                // sets the flag checked above, so a fully seeded run is not repeated.
                String queriesForDistribution[] = {
                    "insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  (" + distributionStartID + ",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)", "insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES (" + distributionStartID + ",'Marker',-1)", "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values (" + distributionStartID + ",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)", "insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES (" + distributionStartID + ",'DISTR_DUMMY','" + distributionStartID + "',-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)", 
                    "insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES (" + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')", "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + distributionStartID + ",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')", "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values (" + distributionStartID + ",'CAM Marker Screen','Marker Description',0,-1)", "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values(" + distributionStartID + ",'CAM Marker Group',-1)", "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(" + 
                    minserverid + ",-1,-1)", "insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')", "insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values(" + minserverid + ",-1,0)", "insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values(" + minserverid + ",-1,-1)", "insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values(" + minserverid + ",-1,-1,-1,-1,-1)", "insert into AM_MYFIELDS_LABELDATA(RELATIONID,RESOURCEID,VALUEID) values(" + distributionStartID + ",-1,-1)", "insert into AM_MYFIELDS_ENTITYDATA(RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(" + distributionStartID + ",-1,'DUMMY',-1)", 
                    "insert into AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) values(" + distributionStartID + ",-1,-1,-1)", "insert into AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) values(" + distributionStartID + ",-1,-1,'DUMMY')"
                };
                // Queries run in order and stop at the first failure; rows inserted before it
                // stay, and the flag row sits in the middle, so a failure after it leaves the flag
                // set on the next start.
                int i = 0;
                for(; i < queriesForDistribution.length; i++)
                {
                    String query = queriesForDistribution[i];
                    try
                    {
                        AMConnectionPool.executeUpdateStmt(query);
                    }
                    catch(Exception exc)
                    {
                        AMLog.debug("AMServerFramework.insertDistributionQueries : Failed to execute following query, and quitting the startup. Query:: " + query);
                        exc.printStackTrace();
                        return false;
                    }
                }

                AMLog.debug("AMServerFramework.insertDistributionQueries : successfully executed all queries");
                // The marker threshold id becomes the cached threshold profile; intValue()
                // truncates ids above Integer.MAX_VALUE.
                AMCacheHandler.setThresholdProfileinCache((new Long(distributionStartID)).intValue());
                EnterpriseUtil.setEventMgrCanStart(true);
                return true;
            }
            // Top-up branch: on servers already seeded, or upgraded from version 6, re-add the
            // Alert and Event markers if they are missing.
            if(!EnterpriseUtil.isAdminServer())
            {
                // Here the start id is parsed as an int; if parsing fails it stays 0 and markers
                // are inserted with id 0.
                int distributionStartID = 0;
                try
                {
                    distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                String queriesForDistribution[] = {
                    "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)", 
                    "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)"
                };
                int size = queriesForDistribution.length;
                // Failures are ignored here because these markers are best effort and startup
                // should not stop over them.
                for(int i = 0; i < size; i++)
                    try
                    {
                        AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                    }
                    catch(Exception e) { }

            }
            // Reached by both the admin path and the top-up path; the event manager may start once
            // markers are in place.
            EnterpriseUtil.setEventMgrCanStart(true);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Executes the default insert query files that have not been executed yet and runs the
     * follow-up setup steps.
     *
     * @return false if a query file could not be read or its queries failed to execute, true otherwise.
     */
    private boolean insertDefaultDataIntoDB() {
        String query = null;
        List<String> filesList = new ArrayList<String>();

        if (DBQueryUtil.isMysql()) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries_IT360_9110.conf");
        } else if (DBQueryUtil.isPgsql()) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_PGSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_11000_IT360_10010.conf");
        } else {

            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries_SLA_DISABLEMAIL.conf");
        }

        // This is parsed before any file runs, so a value that is not numeric throws
        // NumberFormatException out of the method before any query is executed. The value is used
        // later in the dummy map-coordinate row.
        int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15010.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15050.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15060.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15070.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15090.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15110.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15120.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15130.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15170.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15180.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15190.conf");
        // AM_InsertQueries_15250 is listed both here and after 15240. The second entry is skipped
        // on the same start, because the first run already set its flag.
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15250.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15210.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15220.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15240.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15250.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15290.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15310.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15320.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15340.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15350.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15360.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15390.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15410.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15420.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15450.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15460.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15530.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15570.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15610.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15650.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15660.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15820.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15850.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15940.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15980.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16020.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16050.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16060.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16070.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16120.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16140.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16150.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16160.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16180.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16210.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16270.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16280.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16290.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16320.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16350.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16380.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16440.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16450.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16460.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16470.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16480.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16520.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16530.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16540.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16550.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16560.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16570.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16580.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16590.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16610.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16620.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16650.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16660.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16670.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16680.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16690.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16720.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16740.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16760.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16770.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16780.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16790.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16810.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16820.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16830.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16840.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173100.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176000.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176800.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178100.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179400.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182900.conf");


        // The help-migration file is left out only when am.server.language is "zh", ignoring case.
        // A missing property still adds the file.
        if (!"zh".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.server.language"))) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_HelpMigration_14620.conf");
        }

        if (Constants.sqlManager) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_4001.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5010.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5100.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5200.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5300.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5400.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5500.conf");
        }

        if (Constants.isIt360) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_9030.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_11000_IT360_10000.conf");
            if (EnterpriseUtil.isIt360MSPEdition()) {
                filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_MSP_9030.conf");
            }
        }

        String osName = System.getProperty("os.name");
        // Only a lowercase or capitalised "windows" prefix is matched. Other casings count as
        // non-Windows.
        boolean iswindows = (osName.startsWith("Windows") || osName.startsWith("windows")) ? true : false;
        // This file is added only on non-Windows hosts running as a plugin on PostgreSQL, and only
        // once DBINITIALISED already exists in global config.
        if (!iswindows && PluginUtil.isPlugin() && DBQueryUtil.isPgsql() && DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_PluginLinuxFailure_13870.conf");
        }

        long l = System.currentTimeMillis();

        String oldThreadName = Thread.currentThread().getName();
        // Files run in list order, so a file that depends on rows inserted by an earlier file has
        // to be added after it. The database-specific files come first, then the base file, then
        // the numbered files, then the conditional ones.
        for (int i = 0; i < filesList.size(); i++) {
            File filename = new File(filesList.get(i));
            String fname = filename.getName();
            StartUtil.printStr("AMSERVERFRAMEWORK:: " + fname);
            fname = fname.substring(0, fname.lastIndexOf(".conf"));
            ResultSet set = null;
            try {
                boolean fileInserted = DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED");
                // Only the base file "AM_InsertQueries" is tracked by the shared
                // DEFAULTQUERIESEXECUTED flag; every other file is tracked by a global config key
                // equal to its own name without ".conf", e.g. "AM_InsertQueries_15010". Renaming a
                // file therefore makes it run again on the next start.
                if (!fname.equals("AM_InsertQueries")) {
                    fileInserted = DBUtil.getGlobalConfigValueasBoolean(fname);
                }
                try {
                    // The technical-support value is written each time the base file is reached,
                    // even when that file was already executed and is skipped. A failure here is
                    // only printed and does not stop the file from being processed.
                    if (fname.equals("AM_InsertQueries") && Constants.needTechnicalSupport != null) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.technicalsupportrequired", Constants.needTechnicalSupport);
                    }
                } catch (Exception e) {
                    StartUtil.printStr("AMServerFramework: Exception while updating Technicalsupport required:" + Constants.needTechnicalSupport + " \n Exception:" + e.getMessage());
                }
                if (fileInserted) {
                    StartUtil.printStr(" AMServerFramework : Default Queries from " + NmsUtil.AIM_ROOT + "conf/" + fname + " already executed...");
                    continue;
                }
                int count = 0;
                // The thread is renamed while a file is read and executed, and the finally block
                // puts the old name back whether the file was skipped, completed, or failed.
                Thread.currentThread().setName("InsertDefaultQueries-FetchNow");
                BufferedReader br = new BufferedReader(new FileReader(filename));
                ArrayList<String> temp = new ArrayList<String>();
                // Non-empty, non-comment lines are executed in batches of 50
                while ((query = br.readLine()) != null) {
                    query = query.trim();
                    if (!query.equals("") && !query.startsWith("#")) {
                        count++;
                        temp.add(query);
                    }
                    // This check runs for every line read, including blank and comment lines.
                    // Because count is reset to zero after each flush, a run of skipped lines
                    // right after a flush cannot trigger an empty batch. With 120 query lines,
                    // batches of 50, 50 and a final 20 are sent.
                    if (count != 0 && count % 50 == 0) {
                        // Each batch gets a connection from the pool and runs with autocommit off.
                        // Batches that already succeeded stay applied when a later batch of the
                        // same file fails, and the whole method then returns false.
                        if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, AMConnectionPool.getConnection())) {
                            StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing " + filename);
                            return false;
                        }
                        count = 0;
                        temp = new ArrayList<String>();
                    }
                }
                try {
                    br.close();
                } catch (Exception e) {
                }
                // This flushes the remainder that is smaller than 50. An empty or all-comment file
                // sends no batch at all but is still flagged as executed below.
                if (count != 0) {
                    if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, AMConnectionPool.getConnection())) {
                        StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing " + filename);
                        return false;
                    }
                }
                // The base file never records its own flag here, so its DEFAULTQUERIESEXECUTED
                // flag has to be set elsewhere or the file is replayed on every start. The
                // per-file flag is written only after every batch succeeded, so a file that fails
                // part way is run again from its first line on the next start, and its statements
                // must tolerate being repeated.
                if (!fname.equals("AM_InsertQueries")) {
                    try {
                        // A failure to record the flag is only printed, not returned, so startup
                        // continues and the same file runs again next time.
                        DBUtil.insertOrUpdateGlobalConfigValue(fname, "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                StartUtil.printStr("StartUp --> AMServerFramework--> IOX" + " Query Executed : " + query);
                return false;
            } finally {
                // The set variable is never assigned, so this call always receives null.
                AMConnectionPool.closeStatement(set);
                Thread.currentThread().setName(oldThreadName);
            }
        }

        // The CPU-load flag defaults to false when absent, so a fresh setting never triggers the
        // migration. The migration runs only when the flag is already true and no marker key
        // exists. Any failure here is logged and does not affect the return value.
        try{
            if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload")){
                DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload", "false");
            }
            if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload.migration") && DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload")){
                cpuLoadMigration();
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while cpuLoadMigration" +e.getMessage());
        }
        // The timing covers only the file loop and the CPU-load step. The steps below still run
        // after this message and can still fail without changing the true result.
        StartUtil.printStr("RETURNING TRUE after " + (System.currentTimeMillis() - l) + " ms");
        if (!EnterpriseUtil.isAdminServer()) {
            // The insert uses a select with "having count(*)=0", so it adds the DUMMY row for this
            // server's start ID only when none exists yet. A "Duplicate key" error from a
            // concurrent or earlier insert is silenced. Any other error is printed but does not
            // change the return value.
            String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) (select " + distributionStartID + ",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='" + distributionStartID + "' having count(*)=0)";
            try {
                AMConnectionPool.executeUpdateStmt(gmapQuery);
            } catch (Exception ex) {
                String message = ex.getMessage();
                // If the exception message is null, this throws NullPointerException out of the
                // method.
                if (message.indexOf("Duplicate key") == -1) {
                    ex.printStackTrace();
                }
            }
        }

        if (Boolean.getBoolean("isDataPrePopulationStart")) {
            PrepopulationUtil.addEntryForPrepopulationModule("GLOBAL_CONFIG");
        }
        // Each service-pack fix runs on every start, after the query files. It is isolated in its
        // own try block so one failing fix does not stop the other or the cache update.
        try {
            AMServicePackFixes16.updateNTPInterfaceConfig();
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while updateNTPInterfaceConfig : " +e.getMessage());
        }
        try {
            AMServicePackFixes17.updateSysloadtableAttributeNames();
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while updateSysloadtableAttributeNames : " +e.getMessage());
        }
        DBUtil.updateDisabeDatacollectionCache();
        return true;
    }

	
	/**
	 * One-time startup migration: retypes the three JOBSPER* load columns to FLOAT and rescales
	 * stored load values by 1/100 for SSH/TELNET hosts, then records completion in global config.
	 * Any failure is logged and swallowed, so the completion flag is not written and the caller
	 * can see the migration as still pending.
	 */
	private void cpuLoadMigration() {
	    try {
	       AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670,705,706,707,1109,1110,1111,1359,1360,1361,1379,1380,1381,1396,1397,1398,1454,1455,1456,9207,9208,9209)");
	       // ALTER syntax differs per database: PostgreSQL needs "TYPE", SQL Server takes the bare
	       // type, and the remaining engines use MODIFY COLUMN.
	       if(DBQueryUtil.isPgsql()) {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN TYPE FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN TYPE FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN TYPE FLOAT");
	       }
	       else if(DBQueryUtil.isMssql()) {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN FLOAT");
               AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN FLOAT");
               AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN FLOAT");
	       }
	       else {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPERMIN FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER5MIN FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER15MIN FLOAT");
	       }
           // Runs after the column retype so the division keeps its fraction in the JOBSPER*
           // columns; for example a stored 150 becomes 1.5. Running this statement twice would
           // divide again, which is why the global config flag below must only be set after it
           // succeeds.
           AMConnectionPool.executeUpdateStmt("UPDATE HostSysLoadDataCollected SET JOBSPERMIN=JOBSPERMIN/100, JOBSPER5MIN=JOBSPER5MIN/100, JOBSPER15MIN=JOBSPER15MIN/100,AVGLOADPERMIN=AVGLOADPERMIN/100, AVGLOADPER5MIN=AVGLOADPER5MIN/100, AVGLOADPER15MIN=AVGLOADPER15MIN/100 where RESOURCEID IN (select RESOURCEID from AM_HOSTINFO where MODE='SSH' or MODE='TELNET')");

            // Written last so the flag is present only when every statement above completed
            // without an exception.
            DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload.migration", "true"); 
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("StartUp --> AMServerFramework--> CPUload migration error"+e.getMessage());
	    }
	}
	
	/**
	 * Stops the running-state recorder, if one was started, before removing am.lock; an exception
	 * in either step is logged and does not propagate.
	 */
	public void shutDown() {
		try{
		if(runningstaterecorder!=null){			
			   runningstaterecorder.stop();	  
		 }
		
		// Relative path, so the lock file is resolved against the process working directory.
		File f = new File("am.lock");
		if(f.exists()){
			f.delete();
			AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
		}
		}catch(Exception e){
			AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
			e.printStackTrace();
		}	
		
	}
	
	
	
	/**
    * This method will update the apm plugin auth token EAR key details to DBPOLL table. 
    * @return String return the key from DBPOLL if entry exists, else return key after obtaining the EAR key from file.
    */
    private String getAuthtokenEARKey() {
        String earKey = null;
        FileInputStream fis = null;
        File earKeyPropertiesFile = null;
        PreparedStatement ps = null;
        try {
            // The encryption key is loaded lazily here, likely because the DBPOLL read and write
            // below rely on it.
            if(Constants.ENCODEKEY == null) {
                AMLog.logSyncDebug("AMServerFramework :: getAuthtokenEARKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
                Constants.ENCODEKEY = Constants.getDataEncryptionKey();
            }
            ArrayList<ArrayList> earKeyRow = DBUtil.getRows("SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
            // The DBPOLL row takes precedence; the properties file is read only when no row
            // exists.
            if(earKeyRow.size() > 0) {
                earKey = (String) earKeyRow.get(0).get(0); // No I18N
            }
            else {
                AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | No entry found in DBPOLL for key PLUGIN_AUTHTOKEN_EARKEY | Proceeding to obtain EARKey from "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                earKeyPropertiesFile = new File(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                if(earKeyPropertiesFile.exists()) {
                    Properties earKeyProperties = new Properties();
                    fis = new FileInputStream(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                    earKeyProperties.load(fis);
                    earKey = earKeyProperties.getProperty("APM_TAG"); // No I18N
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Successfully read APM_TAG from "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE+" | APM_TAG has any value? : "+(earKey != null));
                    if(earKey != null) {
                        // APM_TAG is stored Base64-encoded in the file and saved decoded in
                        // DBPOLL, so later calls read the plain key from the database.
                        earKey = new String(Base64.getDecoder().decode(earKey));
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES(?, "+DBQueryUtil.encode("?")+")");
                        ps.setString(1, "PLUGIN_AUTHTOKEN_EARKEY");
                        ps.setString(2, earKey);
                        AMConnectionPool.executeUpdateStmt(ps);
                        AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Inserted Plugin EARKey in DBPOLL table using the key PLUGIN_AUTHTOKEN_EARKEY");
                    }
                }
                else {
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | File "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE+" not found");
                    // Only the missing-file case clears this flag; a file without APM_TAG leaves
                    // it unchanged.
                    PluginUtil.isOPMEarKeyReceived = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            try {
                // The stream is closed before deleting the file so the delete is not blocked by an
                // open handle.
                if(fis != null) {
                    fis.close();
                    fis = null;
                }
                // The file is deleted only once a key was obtained, so a file lacking APM_TAG is
                // kept. Deletion also runs if the DBPOLL insert threw, since earKey is already set
                // by then.
                if(earKey != null && earKeyPropertiesFile != null && earKeyPropertiesFile.exists()) {
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | FileInputStream closed | Proceeding to delete the file "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                    boolean fileDeletionStatus = earKeyPropertiesFile.delete();
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | fileDeletionStatus : "+fileDeletionStatus);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return earKey;
    }
    
    /*
     * Generate the plugin AuthToken if it hasn't been generated already, else encrypt the existing AuthToken with the EAR key
     */
    private void generateOrUpdatePluginAuthToken(String earKey) {
        // If a token already exists it is encrypted in place with the EAR key; otherwise a new
        // token is generated. earKey must be non-null on the first branch, since getBytes() is
        // called on it.
        if(DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.generated")) { //AUTHTOKEN_GENERATED
            AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken already generated | Proceeding to encrypt it");
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // Only the first APMPLUGIN row is read and encrypted; with no row the encrypted
                // flag stays unset.
                rs = AMConnectionPool.executeQueryStmt("SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY where TYPE = 'APMPLUGIN'");
                if(rs.next()) {
                    String encryptedToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), rs.getString("AUTHTOKEN"));
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PLUGIN_AUTHKEY SET AUTHTOKEN = ? WHERE TYPE = ?");
                    ps.setString(1, encryptedToken);
                    ps.setString(2, "APMPLUGIN");
                    AMConnectionPool.executeUpdateStmt(ps);
                    AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken is encrypted successfully");
                    // Nothing here checks this flag, so calling this method again would encrypt an
                    // already encrypted token a second time.
                    DBUtil.insertIntoGlobalConfig("am.plugin.authtoken.encrypted", "true"); //AUTHTOKEN_ENCRYPTED
                }
            } catch(Exception e) {
              e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        else {
            try {
                AMLog.logApmPlugin("AMServerFramework | Proceeding to generate APM Plugin Authtoken");
                boolean isGenerated = PluginUtil.generateAndInsertAPMPluginAuthToken(earKey);
                // Both flags are set only when generation reports success, so a failed attempt is
                // retried on the next call.
                if(isGenerated) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.generated", "true");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.encrypted", "true");
                    AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken is generated, encrypted and inserted into DB successfully");
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
	 
	
	/**
	 * Periodic check of the SMS modem connection. When the modem is down and a TYPE=5 action
	 * profile exists, the first admin with a usable email is notified once, and it then
	 * reschedules itself and purges stale unsent SMS.
	 */
	class ModemConnectivityChecker implements Runnable{
		private Scheduler schd1;
		String to="";
		public ModemConnectivityChecker(Scheduler ss){
		  this.schd1=ss;
		  
		}
		public void run(){
		    System.out.println("Inside thw modem connectivity checker ++++++++++++++");
		    java.util.Properties prp = new java.util.Properties ();
	         try{
	         prp.load (new FileInputStream(CONFIG_FILE));
             
            String port = prp.getProperty ("serial.port");
            // serial.port must be present in SMSServer.conf; if it is missing, trim() throws and
            // the outer catch skips the reschedule, which ends the periodic checks.
            port = port.trim();
            CMainThread mainThread = null;
		    jsms = SMSServer.getInstance();  
		    mainThread = jsms.getMainThread();
		    CService srv=mainThread.getService();
			if(!srv.getConnected()){	
				// If Modem connection is down verify and send alert to the person having admin rights.
				String actionqry="select * from AM_ACTIONPROFILE where TYPE=5";
				ResultSet rs1 = null;
				try{
			    rs1 = AMConnectionPool.executeQueryStmt(actionqry);	
			    if(rs1.next()){
					ResultSet rs =null;
					String message=" ";
					String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
				    System.out.println("the selectquery:"+selectquery);
					try{	
					 rs = AMConnectionPool.executeQueryStmt(selectquery);
					 if(rs.next()){
			        // The literal string "NULL" is treated the same as a database null. Only the
			        // first admin row is used, and "to" keeps its previous value when no row
			        // qualifies.
			        if(rs.getString("EMAILID") != null && !rs.getString("EMAILID").equals("NULL"))
					  to=rs.getString("EMAILID");
					 }
					System.out.println("the mailid:"+to);
				    AMConnectionPool.closeStatement(rs);
				   }catch(Exception ex){
					  ex.printStackTrace();
				   }
				   // An empty serial port means no GSM modem is configured, so no mail is sent and
				   // the mail status is re-armed.
				   if(!port.equals("")){
					    try{
						  System.out.println("the mail status:"+Constants.getMailstatus());
						  // The mail-status flag acts as a one-shot latch: it is set to "false"
						  // after one mail so repeated checks while the modem is down do not send
						  // duplicates.
						  if(Constants.getMailstatus().equals("true")){
					    	SmtpMailer mailer = new SmtpMailer(to, to,"", FormatUtil.getString("am.webclient.modem.alarm"));
						    mailer.sendMessage("","Success",true,FormatUtil.getString("am.serverdown.modemmessage.text"),0, null);
						    Constants.setMailstatus("false");
						}
					   }catch (ConnectException ce){
								ce.printStackTrace();
					    }catch (UnknownHostException ee){
								message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (NoRouteToHostException nre){
								message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (InterruptedIOException soc){
								message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch(ProtocolException pr){
								message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (EOFException e){
								e.printStackTrace();			   
						}catch (Exception e){
							e.printStackTrace();
							String message1=e.getMessage();
							// The message text is matched because this failure is not raised as a
							// more specific exception type here.
							if(message1!=null && (message1.startsWith("Network is unreachable."))){
								message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
								System.out.println("*The Reason is===="+">"+message);
							}else{
								message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
								System.out.println("*The Reason is===="+">"+message);
							}
						}
			    	}else{
				      //Not Firing Mail,as the GSM port is Empty		
				      Constants.setMailstatus("true");
			    }
				}
				}catch(Exception ex){
				ex.printStackTrace();	
				}
				finally{
					AMConnectionPool.closeStatement(rs1);
				}
  			}
			// reschedule this check after 'modemCheckInterval' milliseconds
			schd1.scheduleTask(this,System.currentTimeMillis()+modemCheckInterval);
			// Runs on every cycle after the reschedule, whether the modem is connected or not.
			delFailedSMS();
		  }catch(Exception e){	
		  System.out.println(e);
		  }
		}
	    /**
	     * Deletes SMS_OUT rows that are still undispatched more than ten minutes (600000 ms) after
	     * CURR_TIME and mails their text to the admin address cached in "to". That address is
	     * empty until a modem-down check finds an admin email.
	     */
	    public void delFailedSMS(){
			ResultSet resdel = null;
		    try{	  
				resdel=AMConnectionPool.executeQueryStmt("select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT");
				while(resdel.next()){
				  int id=resdel.getInt("ID");
				  String msg=resdel.getString("TEXT");
				  String dptime=resdel.getString("DISPATCH_DATE");
				  System.out.println("the dptime:"+dptime);
				  long ctime=resdel.getLong("CURR_TIME");
				  long time = System.currentTimeMillis();
			      long diff = time - ctime;
			      System.out.println("the diff time:"+diff);			
				  // DISPATCH_DATE may hold a database null or the text "null"; both mean the SMS
				  // was never sent.
				  if(diff>(10*60*1000) && (dptime==null || dptime.equals("null"))){
 				    System.out.println("deleted for id:"+id);
					String del="Delete  from SMS_OUT where ID="+id;
					try{
				    AMConnectionPool.executeUpdateStmt(del);					
					 }catch(Exception ex){
					  ex.printStackTrace();
					}
					System.out.println("the query deleted===============");
				    try{
					SmtpMailer mailer = new SmtpMailer(to, to,"", "Alert from Applications Manager - Unsent SMS through Modem");
					mailer.sendMessage("","Success",true,msg,0, null);
					System.out.println("Mail sent to Admin============");
					}catch(Exception e){
					e.printStackTrace();
				    }
				  }
				}
			}catch(Exception ex){
				ex.printStackTrace();
		    }finally{
				AMConnectionPool.closeStatement(resdel);
			}
		}
	   }

	   /**
	    * Applies rebranding defaults only once: the isCustomRebranding entry marks that they were
	    * already written, so later admin changes are not overwritten.
	    */
	   private void updateGlobalConfigOnRebranding(){
	    if(OEMUtil.isCustomRebranded() && !DBUtil.hasGlobalConfigValue("isCustomRebranding")){
	        try{
	            DBUtil.insertOrUpdateGlobalConfigValue("isCustomRebranding","true");
	            DBUtil.insertOrUpdateGlobalConfigValue("SalesForceChatEnabled","false");
	            DBUtil.insertOrUpdateGlobalConfigValue("loginSlider","false");

	            // The license-expiry alert is turned off only for OEM builds that explicitly set
	            // hideLicenseExpireBand to "true".
	            if(OEMUtil.isOEM() && OEMUtil.getOEMString("hideLicenseExpireBand")!=null&&OEMUtil.getOEMString("hideLicenseExpireBand").equals("true")){
	                DBUtil.insertOrUpdateGlobalConfigValue("am.license.expiry.notification.alert.enabled","false");
	            }
	        }
	        catch (Exception e){
	            AMLog.debug("AMServerFramework :: updateGlobalConfigOnRebranding :: "+e.getMessage());
	        }
	    }
	}
}
