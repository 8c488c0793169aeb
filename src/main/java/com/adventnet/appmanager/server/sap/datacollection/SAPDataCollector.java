package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.util.Map;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import java.util.Iterator;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import java.util.Locale;

/**
 * Per-poll state is kept in instance fields that the private handlers read instead of receiving it
 * as parameters. getCollectedData assigns displayName, resType, debug, hostInfoFound and
 * hostMissing before the first handler runs, so any new handler has to be called after those
 * assignments.
 */
public class SAPDataCollector implements ApplnDataCollectionInf {

	/**
	 * Recreated as an empty list at the start of every getCollectedData call. After the handlers
	 * finish, a non-empty list is rendered into a localized host-mapping error together with the
	 * local hosts file path, recorded through Constants.updateErrors, and then cleared.
	 */
	private ArrayList<String> hostMissing = null;
	/**
	 * Recomputed on every poll and true only when AMLog reports log level 4. It gates the extra
	 * detail logs in the background, dialog, enqueue, spool, work-process and lock handlers;
	 * collected values don't depend on it.
	 */
	boolean debug = false;
	/**
	 * Display name and resource type of the resource being polled, copied from the ResourceConfig
	 * at the start of each poll and passed to the applyThreshold overloads that take them.
	 * Handlers that run before that assignment would report the previous resource's names.
	 */
	String displayName = "";
	String resType = "";
	/**
	 * Manager creation time, set only by initialize: the stored VALUE is multiplied by 1000, so a
	 * stored 1234 becomes 1234000. It stays 0 when the row is absent or the query fails.
	 */
	long installtime = 0;
	/**
	 * Set to false by getCollectedData before the handlers run, and to true by getHostData
	 * whenever any handler finds a data entry for the polled host. If no handler matched, the poll
	 * ends with the host-info-not-found error and without the success message, even when the
	 * availability check passes.
	 */
	boolean hostInfoFound =false;
	/**
	 * IP address of the polled host, resolved by getHostData only while this field is null or
	 * empty. Nothing in this class resets it, so once it is resolved it keeps the first address
	 * for later polls made through the same instance.
	 */
	String hostNameAndIp = null;
	/**
	 * Set to true when the XBP logon fails with the exact 'no authorization' message, which blocks
	 * the success message for the poll. It returns to false only after handleBackgroundJobInfo
	 * completes without throwing. Other XBP logon failures leave the previous value in place.
	 */
	boolean bgDataRestricted = false;
	/**
	 * Data-collection mode, read once when the instance is created. '2' makes the readers use
	 * getPerfValuePerTab with the 'Cache' section, '3' uses per-tab reads with named sections such
	 * as 'Background' or 'Buffers', and any other value falls back to getPerfValue on the CCMS
	 * monitor templates. It is compared with equals, so it must not be null.
	 */
	public String  newDC  = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");
	/**
	 * Keys of the form '<resourceId>#TRFC', '#QOUTSCH', '#QINSCH', '#QOUTDATA' or '#QINDATA'; each
	 * suppresses the matching RFC fetch. Rebuilt on each poll from a comma-separated global
	 * setting when RFC monitoring is on. For example, '101#TRFC,101#QINDATA' skips the tRFC fetch
	 * and the inbound queue data fetch for resource 101 only. Entries aren't trimmed, so '
	 * 101#TRFC' would not match.
	 */
	Set<String> restrictedRFC = new HashSet<>();
	
	/**
	 * Loads the manager creation date once, before collection. A SQL error is printed and leaves
	 * installtime unchanged; the result set is closed in every case.
	 */
	@Override
	public void initialize(String args) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
			if (rs.next()) {
				installtime = rs.getLong("VALUE");
				installtime = installtime * 1000L;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Runs one full poll for the resource described by collectdata and returns null on every path;
	 * results go to the database and to the error and availability records instead. The outer
	 * finally records the poll duration for diagnostics, or drops the cached duration for
	 * maintenance and unmanaged resources, so the early returns also pass through it.
	 */
	@Override
	public ApplnData[] getCollectedData(CollectData collectdata) {
		final String method = "SAPDataCollector :: getCollectedData() ::";
		int resid = -1;
		CCMSQueryHandlerInf handler = null;
		hostMissing = new ArrayList<String>();
		int availability = 0;
		int health = 0;
		// Decides what the outer finally does with the diagnostics: true only for the maintenance
		// and unmanaged early returns, where the cached collection time is removed instead of
		// updated.
		boolean removeDcTimeCache = false;
		long colTime = System.currentTimeMillis();

		try {
			// The poll interval is in seconds: an interval of 300 puts the next poll at colTime +
			// 300000 ms. This value feeds every Constants.updateErrors call below.
			long nextpoll = colTime + collectdata.getPollInterval() * 1000;
			debug = AMLog.getLogLevel() == 4 ? true : false;
			ResourceConfig obj = null;
			try {
				obj = (ResourceConfig) collectdata;
			} catch (Exception e) {
				e.printStackTrace();
			}
			resid = obj.getresourceID();
			displayName = obj.getDisplayName();
			resType = obj.getResourceType();
			// Resources under maintenance, and unmanaged ones, are not contacted at all. An
			// information entry is written and the poll ends before any SAP connection is opened.
			if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 3702, System.currentTimeMillis())) {
				removeDcTimeCache = true;
				Constants.updateErrors(resid, "information", "am.datacollection.maintenance", colTime, nextpoll, -1, colTime);
				return null;
			}
			if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resid))) {
				removeDcTimeCache = true;
				Constants.updateErrors(resid, "information", "am.datacollection.unmanaged", colTime, nextpoll, -1, colTime);
				return null;
			}
			AMThresholdApplier apply = new AMThresholdApplier();
			// May be null when no AM_SAP_Config row exists or reading it fails. If that leads to
			// an exception in the block below, the stored error comes from the exception text.
			Properties conProps = getConnProps(resid);
			handler = null;
			try {
				// get the query handler for the connection properties and connect
				handler = SAPUtil.getCCMSQueryHandler(conProps);
				handler.connect();
			} catch (Exception e) {
				if (handler != null) {
					handler.getError();
				}
				// The SAP-specific error text is used only when both the handler and the
				// connection properties exist; otherwise the exception's own text is stored.
				// Attribute 3702 gets value 0, RCA runs for 3703, and the error goes both to
				// Constants.updateErrors and to the data collection handler before returning.
				String error_message = (handler != null && conProps != null) ? SAPUtil.getSAPConnectErrorMessage(handler, conProps.getProperty("client")) : e.toString();
				availability = apply.applyThreshold(resid, 3702, 0, colTime);
				health = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, availability, health, 1, colTime);
				Constants.updateErrors(resid, "error", error_message, colTime, nextpoll, -1, colTime);
				AMDataCollectionHandler.getInstance().updateError(resid, error_message);
				return null;
			}

			// getConnProps stores an empty string when the column is null, so alarmFilter is
			// non-null whenever conProps exists.
			String alarmFilter = conProps.getProperty("ALARMFILTER");
			String hostname = conProps.getProperty("host");
			// The host is replaced by its canonical name when resolution succeeds; on failure the
			// configured string is kept. getHostData and handleAlerts match CCMS host keys against
			// this value.
			try {
				hostname = InetAddress.getByName(hostname).getCanonicalHostName();
			} catch (Exception e) {
			}

			hostInfoFound = false; /* If host-ip mapping information is unavailable for the application machine,
									 an error entry is added to show the missing host information. */

			HashMap<String, ArrayList<String>> attrs = getThresholdAttributeIDs(resid);
			// attrs maps each resource ID, as a string, to the attribute IDs that have threshold
			// mappings. The parent's own list goes to the handlers that work on the parent.
			// Handlers that create child resources get the whole map and look up each child by its
			// ID. A parent with no mappings gets an empty list, so the checked thresholds are
			// skipped.
			ArrayList<String> sapAttrs = attrs.containsKey(String.valueOf(resid)) ? attrs.get(String.valueOf(resid)) : new ArrayList<String>();
			try {
				// A false logon goes to the else branch. An exception thrown anywhere inside,
				// including from calls such as logonXBP that have no try of their own, goes to the
				// catch below and is reported as a logon failure.
				if (handler.logon()) {
					AMLog.logERPDC(method+" RESOURCEID: "+resid+" Logged on successfully to SAP system");

					try {
						// The system ID is set before any data is read. In mode '2',
						// handler.allTabs() runs here, before the per-tab readers; mode '3' only
						// logs. A failure here is logged and collection goes on.
						handler.setSystemId();
						if (newDC.equals("2")){
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Instance specific DC :: fetching TID from cache started");
							handler.allTabs();
						} else if (newDC.equals("3")){
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Instance specific DC started");
						}
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while setting system ID information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}

					// Kept first because it rewrites AM_SAP_WorkProcessInfo for this resource, and
					// handleWorkProcessesMetrics, called next, counts that table by status. Each
					// handler runs in its own try, so a failure in one area is logged and the
					// remaining areas are still collected.
					try {
						handleWorkProcessInfo(handler, obj.getresourceID(), hostname, colTime);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting work process information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						handleWorkProcessesMetrics(resid, colTime, sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting work processes metrics :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						// The background, update, dialog, enqueue and spool handlers read
						// work-process counts from the query handler's cache with type codes 4, 2
						// and 6, 1, 3 and 5. All of them run after handleWorkProcessInfo has
						// called classifyWPForTypes.
						handleBackgroundInfo(handler, resid, hostname,colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting background information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					
					try {
						handleUpdateInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting background information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}

					try {
						// Buffers are child resources, so this handler gets the whole attribute
						// map rather than the parent's list.
						handleBufferInfo(handler, resid, hostname,colTime , attrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting buffer information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						handleDialogInfo(handler, resid, hostname,colTime ,sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting dialog information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						handleEnqueueInfo(handler, resid, hostname,colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting enqueue information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					// Defaults to true so that an exception thrown inside handleOSInfo doesn't
					// withhold the success message. Only a false return withholds it: no collector
					// state, collector state 3, or no OS data.
					boolean oscolrunning = true;
					try {
						oscolrunning = handleOSInfo(handler, resid, hostname,colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting os information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						handleSpoolInfo(handler, resid, hostname, colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting spool information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					try {
						// Alerts use the filter from the resource configuration. An empty filter
						// means no alerts are fetched, and the previously stored alerts are
						// cleared.
						handleAlerts(handler, resid, hostname, colTime , alarmFilter);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting alert information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					
					// Locks are collected only when the server setting
					// am.sap.locks.monitoring.enabled is true; otherwise the lock tables and lock
					// child resources are left as they were.
					if(DBUtil.getServerConfigValueasBoolean("am.sap.locks.monitoring.enabled")) {
						try {
							handleLocksInfo(handler, resid, hostname, colTime , sapAttrs,attrs);
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Locks information :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
					}
					
					try {
						// Process chains receive the parent's attribute list, and their pattern
						// matchers run on the parent resource ID.
						handleProcessChains(handler, resid,colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Process Chains details :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}


					// Background job data needs a separate XBP logon. Only the exact 'no
					// authorization' message sets bgDataRestricted and stores a dedicated error;
					// logoffXBP runs after either outcome.
					if (handler.logonXBP()) {
						try {
							handleBackgroundJobInfo(handler, resid, colTime, attrs);
							bgDataRestricted = false;
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting background jobs information :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
					} else {
						// getErrorMessage is compared with equals, so the handler has to return a
						// non-null message after a failed XBP logon.
						String error_message = handler.getErrorMessage();
						if (error_message.equals("You have no authorization to log on to interface XBP")) {
							bgDataRestricted = true;
							AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.disc.bg.xbp");
						}
					}
					handler.logoffXBP();
					
					// RFC and queue collection runs only with am.sap.rfc.monitoring.enabled.
					// restrictedRFC is rebuilt before the five calls below read it, so a removed
					// restriction takes effect on the same poll.
					if(DBUtil.getServerConfigValueasBoolean("am.sap.rfc.monitoring.enabled")) {
						String restrictRFC = DBUtil.getGlobalConfigValuesFromDB("am.sap.rfc.restrict.rfcdata");
						if(restrictRFC != null && !"".equals(restrictRFC)) {
							restrictedRFC = new HashSet<>(Arrays.asList(restrictRFC.split(",")));
						} else {
							restrictedRFC.clear();
						}
						AMLog.logERPDC("SAPDatacollector : restrictedRFC : "+restrictedRFC+" ResourceID : "+resid);
						try {
							// Each of the five RFC calls checks restrictedRFC for its own suffix.
							// A restricted call skips its fetch but may still apply thresholds or
							// delete stale children.
							handleTRFCCall(handler, resid, colTime, sapAttrs);
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting tRFC call details :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
						
						try {
							handleQoutSchedular(handler, resid, colTime , attrs);
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Qout schedular details :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
						try {
							handleQinschedular(handler, resid, colTime,attrs );
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Qin schedular details :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
						
						try {
							handleQoutData(handler, resid, colTime , attrs);
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Qout Data details :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
						
						try {
							handleQinData(handler, resid, colTime,attrs );
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Qin Data details :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
					}
					
					// Value 1 is applied to attribute 3702 after all data areas are done, and the
					// poll counts as a success only when the applier returns 5. The information
					// entry is then always written. The success text appears only if the OS
					// collector ran, host data was found and XBP access wasn't denied.
					int sev = apply.applyThreshold(resid, 3702, 1, colTime);
					// Reported whatever the severity, so missing host data stays visible next to
					// any other message.
					if (!hostInfoFound) {
						AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.disc.hostinfo.not.found");
					}
					if (sev == 5) {
						if (oscolrunning && hostInfoFound && !bgDataRestricted) {
							AMDataCollectionHandler.getInstance().updateError(resid, "SAP data collection successful");
						}
						Constants.updateErrors(resid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
					}
					if (hostMissing.isEmpty() == false) {
						StringBuilder hostFilePath =  null;
						// os.name defaults to 'windows' when unset. Windows hosts point at the
						// SystemRoot system32 drivers etc hosts file, other systems at /etc/hosts.
						// The path is only used inside the message text.
						hostFilePath = System.getProperty("os.name", "windows").toLowerCase().startsWith("windows") ? (new StringBuilder().append(System.getenv("SystemRoot")).append(File.separator).append("system32").append(File.separator).append("drivers").append(File.separator).append("etc").append(File.separator).append("hosts")) : (new StringBuilder(File.separator).append("etc").append(File.separator).append("hosts"));
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: hostipmissing into update errors: "+FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] {hostMissing.toString(), hostFilePath.toString() }));
						Constants.updateErrors(resid, "error", FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] {hostMissing.toString(), hostFilePath.toString() }), colTime, nextpoll, -1, colTime);
						hostMissing.clear();
					}
					// RCA for 3703 runs after every threshold of this poll has been applied. This
					// insert uses the overload without the trailing 1 that the failure paths pass.
					int sev1 = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, sev, sev1, colTime);
				} else {
					// For the XAL authorization message, a localized prefix is placed in front of
					// the raw text; other logon errors are stored as returned. Attribute 3702 gets
					// 0, as on a connect failure.
					String error_message = handler.getErrorMessage();
					if (error_message.equals("You have no authorization to log on to interface XAL")) {
						final String  defMessage = "am.webclient.sap.disc.logonfailure.xmi";
						error_message = FormatUtil.getString(defMessage) + error_message;
					}
					availability = apply.applyThreshold(resid, 3702, 0, colTime);
					health = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, availability, health, 1, colTime);
					Constants.updateErrors(resid, "error", error_message, colTime, nextpoll, -1, colTime);
					AMDataCollectionHandler.getInstance().updateError(resid, error_message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// An exception after logon started is turned by SAPUtil into a logon-failure
				// message built from the handler's last error, then handled like a failed logon.
				String error_message = SAPUtil.getLogonFailureExceptionMessage(handler.getErrorMessage());
				availability = apply.applyThreshold(resid, 3702, 0, colTime);
				health = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, availability, health, 1, colTime);
				Constants.updateErrors(resid, "error", error_message, colTime, nextpoll, -1, colTime);
				AMDataCollectionHandler.getInstance().updateError(resid, error_message);
			} finally {
				// logoff and close are guarded separately, so close still runs when logoff throws;
				// the handler is dropped afterwards.
				if (handler != null) {
					try {
						handler.logoff();
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while logoff from XAL :: ErrorMessage: "+e.getMessage());
					}
					try {
						handler.close();
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while closing SAP handler :: ErrorMessage: "+e.getMessage());
					}
					handler = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// The duration is wall time from colTime: a poll starting at 1000 ms and ending at
				// 4500 ms records 3500 ms. Diagnostic failures are only printed.
				if (removeDcTimeCache) {
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resid);
				} else {
					long dcTimeinMilliSecs = System.currentTimeMillis() - colTime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resid, dcTimeinMilliSecs);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds connection properties from the AM_SAP_Config row of resid. The keys are client,
	 * language, systemnumber, username, password, host, ALARMFILTER, monitorset, an optional
	 * routerString, resourceid and pollInterval. The password is decoded inside the SQL through
	 * DBQueryUtil.decode. Returns null when there is no row or anything throws;
	 * Properties.setProperty rejects null values, so a null in a column without a default, such as
	 * CLIENT, also ends in null.
	 */
	public static Properties getConnProps(int resid){
		ResultSet rs = null;
		
		try {
			Properties conProps = new Properties();
			rs = AMConnectionPool.executeQueryStmt("select HOST"+",CLIENT"+",LANGUAGE"+",SYSTEMNUMBER"+",USERNAME"+","+DBQueryUtil.decode("PASSWORD")+" as pass"+",MONITORSET"+",ROUTERSTRING"+",POLLINTERVAL"+",ALARMFILTER from AM_SAP_Config where resourceid="+resid);
			if(rs.next()){
				conProps.setProperty("client", rs.getString("CLIENT"));
				conProps.setProperty("language", rs.getString("LANGUAGE"));
				conProps.setProperty("systemnumber", rs.getString("SYSTEMNUMBER"));
				conProps.setProperty("username", rs.getString("USERNAME"));
				conProps.setProperty("password", rs.getString("pass"));
				conProps.setProperty("host", rs.getString("HOST"));
				// ALARMFILTER and MONITORSET default to an empty string, so callers can split or
				// compare them without a null check.
				if(rs.getString("ALARMFILTER")!=null){
					conProps.setProperty("ALARMFILTER", rs.getString("ALARMFILTER"));
				}
				else{
					conProps.setProperty("ALARMFILTER", "");
				}
				if(rs.getString("MONITORSET")!=null){
					conProps.setProperty("monitorset", rs.getString("MONITORSET"));
				}
				else{
					conProps.setProperty("monitorset", "");
				}
				// A router string is added only when it is non-null, non-empty and not a single
				// space; otherwise the key is absent.
				String routerString = rs.getString("ROUTERSTRING");
				if(routerString != null && !" ".equals(routerString) && !routerString.isEmpty()){
					conProps.setProperty("routerString",rs.getString("ROUTERSTRING"));
				}
				conProps.setProperty("resourceid", String.valueOf(resid));
				conProps.setProperty("pollInterval", rs.getString("POLLINTERVAL"));
			}
			else{
				return null;
			}
			return conProps;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getConnProps() :: RESOURCEID: "+resid+" :: Exception while retrieving connection properties :: ErrorMessage: "+e.getMessage());
		}
		finally{
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Collects threshold-mapped attribute IDs for the parent and for its children of the listed
	 * SAP types, grouped by resource ID string. Rows (101,3704), (101,3705) and (205,3712) give
	 * {'101':['3704','3705'], '205':['3712']}. The values are strings, which is why callers test
	 * membership with strings such as '3704'. On a query error the map holds what was read so far,
	 * possibly nothing.
	 */
	private HashMap<String , ArrayList<String>> getThresholdAttributeIDs(int resid){
		HashMap<String , ArrayList<String>> toret = new HashMap<String , ArrayList<String>>();
		ResultSet rs = null;
		
		try{
			String query = "select tm.ID,tm.ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where tm.attribute=a.attributeid and a.resourcetype in ('SAP','SAPBuffer','SAP-BGJOB','" +
					"SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA','SAP_LOCKS') and (tm.ID in " +
					"(select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type IN " +
					"('SAPBuffer','SAP-BGJOB','SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA','SAP_LOCKS')) OR tm.ID ="+resid+" )";
			rs = AMConnectionPool.executeQueryStmt(query);
			// A new list is created for each row but kept only when the ID is new; for a known ID
			// the row's attribute is appended to the existing list. Duplicate rows give duplicate
			// entries.
			while(rs.next()){
				String id = rs.getString("ID");
				String atr = rs.getString("ATTRIBUTE");
				ArrayList<String> attrs = new ArrayList<String>();
				if(toret.containsKey(id)){
					attrs = toret.get(id);
					attrs.add(atr);
					toret.put(id, attrs);
				}
				else{
					attrs.add(atr);
					toret.put(id, attrs);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getThresholdAttributeIDs() :: RESOURCEID: "+resid+" :: Exception while retrieving thresholdAttributeIDs :: ErrorMessage: "+e.getMessage());
		}
		finally{
			closeResultSet(rs);
		}
		return toret;
	}

	/**
	 * Derives counts from the rows handleWorkProcessInfo just wrote, so it must run after it.
	 * STATUS is matched case-insensitively.
	 */
	private void handleWorkProcessesMetrics(int resid,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		int total=0,running=0,waiting=0,stopped=0;
		String query = "select STATUS,COUNT(*) from AM_SAP_WorkProcessInfo where RESOURCEID="+resid+" group by STATUS";

		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			// Any other status sets total rather than adding to it, and running, waiting and
			// stopped are added afterwards. For example, groups running 3, waiting 5 and one other
			// status with 1 give total 9. A SQL error leaves all counts at 0, and the thresholds
			// and insert below still run.
			while(rs.next()){
				String status = rs.getString("STATUS");
				if("running".equalsIgnoreCase(status)) running = rs.getInt(2);
				else if("waiting".equalsIgnoreCase(status)) waiting = rs.getInt(2);
				else if("stopped".equalsIgnoreCase(status)) stopped = rs.getInt(2);
				else total = rs.getInt(2);
			}
			total += running + waiting + stopped;
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		// Thresholds are applied only for attribute IDs mapped to the parent.
		if(attrs.contains("3795"))
			apply.applyThreshold(resid, 3795, total, coltime,displayName,resType);
		if(attrs.contains("3796"))
			apply.applyThreshold(resid, 3796, running, coltime,displayName,resType);
		if(attrs.contains("3797"))
			apply.applyThreshold(resid, 3797, waiting, coltime,displayName,resType);
		if(attrs.contains("3798"))
			apply.applyThreshold(resid, 3798, stopped, coltime,displayName,resType);
		try{
			// One metric row is inserted per poll. Insert failures are logged, and the statement
			// is closed either way.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_WorkProcessMetricInfo (RESOURCEID,TOTALWP,RUNNINGWP,WAITINGWP,STOPPEDWP,COLLECTIONTIME) values (?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, total);
			ps.setInt(3, running);
			ps.setInt(4, waiting);
			ps.setInt(5, stopped);
			ps.setLong(6, coltime);
			ps.executeUpdate();
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessesMetrics() :: RESOURCEID: "+resid+" :: Exception while insertion of AM_SAP_WorkProcessMetricInfo :: ErrorMessage: "+e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reads two work-process groups from the handler cache with type codes 2 and 6. It stores the
	 * combined counts, the per-group counts, and the response time and utilisation of each group
	 * in one AM_SAP_UpdateInfo row.
	 */
	private void handleUpdateInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement ps = null;
		int total=0,running=0,waiting=0,stopped=0,totalUPD1=0,runningUPD1=0,waitingUPD1=0,stoppedUPD1=0,totalUPD2=0,runningUPD2=0,waitingUPD2=0,stoppedUPD2=0;
		double responseTimeUPD,utilisationUPD,responseTimeUPD2,utilisationUPD2;
		// Each cache map must contain total, running, waiting and stopped. Unboxing a missing key
		// throws NullPointerException, which ends this handler and is logged by getCollectedData.
		Map<String, Integer> wpStatusCountUPD1 =  h.getWorkProcessCache(2);
		totalUPD1 = wpStatusCountUPD1.get("total");
		runningUPD1 = wpStatusCountUPD1.get("running");
		waitingUPD1 = wpStatusCountUPD1.get("waiting");
		stoppedUPD1 = wpStatusCountUPD1.get("stopped");
		
		Map<String, Integer> wpStatusCountUPD2 = h.getWorkProcessCache(6);
		totalUPD2 = wpStatusCountUPD2.get("total");
		runningUPD2 = wpStatusCountUPD2.get("running");
		waitingUPD2 = wpStatusCountUPD2.get("waiting");
		stoppedUPD2 = wpStatusCountUPD2.get("stopped");
		
		// Combined counts are plain sums: 2 running in the first group and 1 in the second store 3
		// running.
		total = totalUPD1  + totalUPD2 ;
		running = runningUPD1+ runningUPD2;
		waiting = waitingUPD1+ waitingUPD2 ;
		stopped = stoppedUPD1 + stoppedUPD2 ;

		// The four update values arrive as strings. A missing key makes parseDouble throw
		// NullPointerException, and text that isn't a number throws NumberFormatException. Either
		// one ends the method before any threshold or insert.
		HashMap updateMap = h.getUpdateAttrValues();
		responseTimeUPD = Double.parseDouble((String) updateMap.get("PerformanceU1_ResponseTime"));
		utilisationUPD = Double.parseDouble((String) updateMap.get("PerformanceU1_Utilisation"));
		responseTimeUPD2 = Double.parseDouble((String)updateMap.get("PerformanceU2_ResponseTime"));
		utilisationUPD2 =  Double.parseDouble((String)updateMap.get("PerformanceU2_Utilisation"));
		// Integer counts use the overload with display name and type; the double response-time and
		// utilisation values use the shorter overload.
		if(attrs.contains("3768"))
			apply.applyThreshold(resid, 3768, total, coltime,displayName,resType);
		if(attrs.contains("3769"))
			apply.applyThreshold(resid, 3769, running, coltime,displayName,resType);
		if(attrs.contains("3772"))
			apply.applyThreshold(resid, 3772, waiting, coltime,displayName,resType);
		if(attrs.contains("3773"))
			apply.applyThreshold(resid, 3773, stopped, coltime,displayName,resType);
		if(attrs.contains("4005"))
			apply.applyThreshold(resid, 4005, totalUPD1, coltime,displayName,resType);
		if(attrs.contains("4006"))
			apply.applyThreshold(resid, 4006, runningUPD1, coltime,displayName,resType);
		if(attrs.contains("4007"))
			apply.applyThreshold(resid, 4007, waitingUPD1, coltime,displayName,resType);
		if(attrs.contains("4008"))
			apply.applyThreshold(resid, 4008, stoppedUPD1, coltime,displayName,resType);
		if(attrs.contains("4009"))
			apply.applyThreshold(resid, 4009, totalUPD2, coltime,displayName,resType);
		if(attrs.contains("4010"))
			apply.applyThreshold(resid, 4010, runningUPD2, coltime,displayName,resType);
		if(attrs.contains("4011"))
			apply.applyThreshold(resid, 4011, waitingUPD2, coltime,displayName,resType);
		if(attrs.contains("4012"))
			apply.applyThreshold(resid, 4012, stoppedUPD2, coltime,displayName,resType);
		if(attrs.contains("3791"))
			apply.applyThreshold(resid, 3791, responseTimeUPD, coltime);
		if(attrs.contains("3794"))
			apply.applyThreshold(resid, 3794, utilisationUPD, coltime);
		if(attrs.contains("4003"))
			apply.applyThreshold(resid, 4003, responseTimeUPD2, coltime);
		if(attrs.contains("4004"))
			apply.applyThreshold(resid, 4004, utilisationUPD2, coltime);
		// The 18 parameters follow the column list. Insert errors are printed only.
		try{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_UpdateInfo (RESOURCEID,TOTALUPDWP,RUNNINGUPDWP,WAITINGUPDWP,STOPPEDUPDWP,TOTALUPD1WP,RUNNINGUPD1WP,WAITINGUPD1WP,STOPPEDUPD1WP,RESPONSETIMEUPD1,UTILISATIONUPD1,TOTALUPD2WP,RUNNINGUPD2WP,WAITINGUPD2WP,STOPPEDUPD2WP,RESPONSETIMEUPD2,UTILISATIONUPD2,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, total);
			ps.setInt(3, running);
			ps.setInt(4, waiting);
			ps.setInt(5, stopped );
			ps.setInt(6, totalUPD1);
			ps.setInt(7, runningUPD1);
			ps.setInt(8, waitingUPD1);
			ps.setInt(9, stoppedUPD1);
			ps.setDouble(10, responseTimeUPD);
			ps.setDouble(11, utilisationUPD);
			ps.setInt(12, totalUPD2);
			ps.setInt(13, runningUPD2);
			ps.setInt(14, waitingUPD2);
			ps.setInt(15, stoppedUPD2);
			ps.setDouble(16, responseTimeUPD2);
			ps.setDouble(17, utilisationUPD2);
			ps.setLong(18, coltime);
			ps.executeUpdate();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Stores one AM_SAP_BackgroundInfo row per poll. Nothing is stored when getBackgroundInfo
	 * returns null, which happens when the polled host isn't in the data or reading failed.
	 */
	private void handleBackgroundInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties p = getBackgroundInfo(h,hostname);
		if(p==null) return;
		if(debug) AMLog.logERPInfoDC("SAPDataCollector :: handleBackgroundInfo() :: RESOURCEID: "+resid+" :: Hostname: "+hostname+"  data:"+p);
		double swqlength = 0,errorfreq=0,ssqlength=0;
		int running=0,waiting=0,stopped=0,ended=0,bcount=0,freewp=0,util=0,errorcount=0;

		// getBackgroundInfo writes absent values as the text 'null', so each metric checks for
		// both Java null and that text and otherwise keeps 0. Counts are truncated ('12.7' gives
		// 12), while the queue lengths and the error frequency stay doubles.
		if(p.getProperty("SYSTEMWIDEQUEUELENGTH")!=null && !p.getProperty("SYSTEMWIDEQUEUELENGTH").equalsIgnoreCase("null"))
		swqlength = Double.parseDouble(p.getProperty("SYSTEMWIDEQUEUELENGTH"));
		if(attrs.contains("3704"))
			apply.applyThreshold(resid, 3704, swqlength, coltime);

		if(p.getProperty("ERRORFREQINWPBTC")!=null && !p.getProperty("ERRORFREQINWPBTC").equalsIgnoreCase("null"))
		errorfreq =Double.parseDouble(p.getProperty("ERRORFREQINWPBTC"));
		if(attrs.contains("3705"))
			apply.applyThreshold(resid, 3705, errorfreq, coltime);

		if(p.getProperty("ENDEDWPBTC")!=null && !p.getProperty("ENDEDWPBTC").equalsIgnoreCase("null"))
		ended=(int)Double.parseDouble(p.getProperty("ENDEDWPBTC"));
		if(attrs.contains("3706"))
			apply.applyThreshold(resid, 3706, ended, coltime);

		if(p.getProperty("NUMBEROFWPBTC")!=null && !p.getProperty("NUMBEROFWPBTC").equalsIgnoreCase("null"))
		bcount=(int)Double.parseDouble(p.getProperty("NUMBEROFWPBTC"));
		if(attrs.contains("3707"))
			apply.applyThreshold(resid, 3707, bcount, coltime);

		if(p.getProperty("SYSTEMWIDEFREEBPWP")!=null && !p.getProperty("SYSTEMWIDEFREEBPWP").equalsIgnoreCase("null"))
		freewp =(int)Double.parseDouble(p.getProperty("SYSTEMWIDEFREEBPWP"));
		if(attrs.contains("3708"))
			apply.applyThreshold(resid, 3708, freewp, coltime);

		if(p.getProperty("UTILIZATION")!=null && !p.getProperty("UTILIZATION").equalsIgnoreCase("null"))
		util =(int)Double.parseDouble(p.getProperty("UTILIZATION"));
		if(attrs.contains("3709"))
			apply.applyThreshold(resid, 3709, util, coltime);

		if(p.getProperty("SERVERSPECIFICQUEUELENGTH")!=null && !p.getProperty("SERVERSPECIFICQUEUELENGTH").equalsIgnoreCase("null"))
		ssqlength=Double.parseDouble(p.getProperty("SERVERSPECIFICQUEUELENGTH"));
		if(attrs.contains("3710"))
			apply.applyThreshold(resid, 3710, ssqlength, coltime);

		// The error count is stored, but no threshold is applied to it.
		if(p.getProperty("ERRORSINWPBTC")!=null && !p.getProperty("ERRORSINWPBTC").equalsIgnoreCase("null"))
		errorcount=(int)Double.parseDouble(p.getProperty("ERRORSINWPBTC"));

		// Background work processes use cache type 4. Only running, waiting and stopped are read,
		// and each must be present in the map.
		Map<String, Integer> wpStatusCount =  h.getWorkProcessCache(4);
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		stopped = wpStatusCount.get("stopped");
		if(attrs.contains("3784"))
			apply.applyThreshold(resid, 3784, running, coltime,displayName,resType);
		if(attrs.contains("3788"))
			apply.applyThreshold(resid, 3788, waiting, coltime,displayName,resType);
		if(attrs.contains("3789"))
			apply.applyThreshold(resid, 3789, stopped, coltime,displayName,resType);
		PreparedStatement ps=null;
		try{		
			// Utilisation goes to the BUTILIZATION column. Statement errors are logged, and the
			// statement is closed in finally.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_BackgroundInfo (RESOURCEID,SYSTEMWIDEQUEUELENGTH,SYSTEMWIDEFREEBPWP,BUTILIZATION,NUMBEROFWPBTC,ERRORSINWPBTC,ERRORFREQINWPBTC" +
					",ENDEDWPBTC,SERVERSPECIFICQUEUELENGTH,RUNNINGBGWP,WAITINGBGWP,STOPPEDBGWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");

			ps.setInt(1,resid);
			ps.setDouble(2,swqlength);
			ps.setInt(3,freewp);
			ps.setInt(4,util);
			ps.setInt(5,bcount);
			ps.setInt(6,errorcount);
			ps.setDouble(7,errorfreq);		
			ps.setInt(8,ended);
			ps.setDouble(9,ssqlength);		
			ps.setInt(10,running);
			ps.setInt(11,waiting);
			ps.setInt(12,stopped);
			ps.setLong(13,coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleBackgroundInfo() :: RESOURCEID: "+resid+" :: Exception while insertion of BackgroundInfo :: ErrorMessage: "+e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns system-wide values from the top level of the fetched map and per-host values from
	 * the 'Background' entry of the polled host's data, all as strings. Returns null when the host
	 * isn't found or anything throws.
	 */
	private Properties getBackgroundInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			String[] bginfo = {"SystemWideQueueLength","SystemWideFreeBPWP","Utilisation","NumberOfWpBTC","ErrorsInWpBTC","ErrorFreqInWpBTC","EndedWpBTC","ServerSpecificQueueLength"};
			HashMap bgmap = null;
			// In modes '2' and '3' two tabs are read and merged with putAll, so a key present in
			// both keeps the second tab's value.
			if(newDC.equals("2")){
				bgmap = handler.getPerfValuePerTab("BackgroundTab1","Cache",bginfo);
				HashMap bgmap2 = handler.getPerfValuePerTab("BackgroundTab2","Cache",bginfo);
				bgmap.putAll(bgmap2);
			}else if(newDC.equals("3")){
				bgmap = handler.getPerfValuePerTab("BackgroundTab1","Background",bginfo);
				HashMap bgmap2 = handler.getPerfValuePerTab("BackgroundTab2","BackgroundService",bginfo);
				bgmap.putAll(bgmap2);
			}else{
				bgmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Background Processing", bginfo);
			}
			AMLog.logERPInfoDC( "SAPDataCollector :: getBackgroundInfo() :: hostname: " + hostname + " Background Info: " + bgmap);
			Properties p =  new Properties();
			// String.valueOf turns a missing value into the text 'null', which
			// handleBackgroundInfo treats as 0.
			p.setProperty("SYSTEMWIDEQUEUELENGTH",String.valueOf(bgmap.get("SystemWideQueueLength")));
			p.setProperty("SYSTEMWIDEFREEBPWP",String.valueOf(bgmap.get("SystemWideFreeBPWP")));
				
			// hostdata1 is keyed by section. A host entry without a 'Background' section makes the
			// later gets throw, and the method returns null.
			HashMap hostdata1=getHostData(bgmap, hostname, bginfo);
			if (hostdata1 == null) {
				return null;
			}
			HashMap hostdata=(HashMap)hostdata1.get("Background");
				
			p.setProperty("UTILIZATION",String.valueOf(hostdata.get("Utilisation")));
			p.setProperty("NUMBEROFWPBTC",String.valueOf(hostdata.get("NumberOfWpBTC")));
			p.setProperty("ERRORSINWPBTC",String.valueOf(hostdata.get("ErrorsInWpBTC")));
			p.setProperty("ERRORFREQINWPBTC",String.valueOf(hostdata.get("ErrorFreqInWpBTC")));
			p.setProperty("ENDEDWPBTC",String.valueOf(hostdata.get("EndedWpBTC")));
			p.setProperty("SERVERSPECIFICQUEUELENGTH",String.valueOf(hostdata.get("ServerSpecificQueueLength")));
			return p;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBackgroundInfo() :: Hostname: " + hostname + "  Error occurred :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Stores one AM_SAP_BufferInfo row per buffer reported for the polled host, each under the
	 * buffer's own child resource ID. Thresholds use that child's attribute list, not the
	 * parent's.
	 */
	private void handleBufferInfo(CCMSQueryHandlerInf h,int resid, String hostname, long coltime, HashMap<String, ArrayList<String>> allAttrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap p= getBufferInfo(h,hostname);
		if(p==null)return ;
		AMLog.logERPInfoDC( "SAPDataCollector :: handleBufferInfo() :: Buffer information for hostname: " + hostname + "  and resid: " + resid + " data:" + p);
		HashMap existingBuffers=getExistingBuffers(resid);
		for(Iterator i=p.keySet().iterator();i.hasNext();){
			String buffname=(String)i.next();
			// Children are matched by resource name. An unseen buffer name creates a child through
			// getBufferId, which returns -1 when creation fails. Existing children whose buffer is
			// no longer reported are kept.
			String ebuffid=(String)existingBuffers.get(buffname);
			// unknown buffers are created as child resources
			int buffid=ebuffid!=null?Integer.parseInt(ebuffid):getBufferId(resid,buffname);
			ArrayList<String> attrs = new ArrayList<String>();
			if(allAttrs.containsKey(String.valueOf(buffid))){
				attrs = allAttrs.get(String.valueOf(buffid));
			}
			HashMap buffdata=(HashMap)p.get(buffname);
			int swap=0,hitratio=0,sused=0,dused=0;
			// Each value defaults to 0 when absent or 'null' and is truncated to int: a hit ratio
			// of '99.6' is stored as 99.
			if(buffdata.get("SWAP")!=null&&!((String)buffdata.get("SWAP")).equalsIgnoreCase("null"))swap=(int)Double.parseDouble((String)buffdata.get("SWAP"));
			if(attrs.contains("3712"))apply.applyThreshold(buffid, 3712,swap ,coltime);
			if(buffdata.get("HITRATIO")!=null&&!((String)buffdata.get("HITRATIO")).equalsIgnoreCase("null"))hitratio=(int)Double.parseDouble((String)buffdata.get("HITRATIO"));
			if(attrs.contains("3713"))apply.applyThreshold(buffid, 3713,hitratio ,coltime);
			if(buffdata.get("SPACEUSED")!=null&&!((String)buffdata.get("SPACEUSED")).equalsIgnoreCase("null"))sused=(int)Double.parseDouble((String)buffdata.get("SPACEUSED"));
			if(attrs.contains("3714"))apply.applyThreshold(buffid, 3714,sused ,coltime);
			if(buffdata.get("DIRECTORYUSED")!=null&&!((String)buffdata.get("DIRECTORYUSED")).equalsIgnoreCase("null"))dused=(int)Double.parseDouble((String)buffdata.get("DIRECTORYUSED"));
			if(attrs.contains("3715"))apply.applyThreshold(buffid, 3715,dused ,coltime);
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_BufferInfo (RESOURCEID,DIRECTORYUSED,SPACEUSED,HITRATIO,SWAP,COLLECTIONTIME) values (?,?,?,?,?,?)");
				ps.setInt(1,buffid);ps.setInt(2,dused);ps.setInt(3,sused);
				ps.setInt(4,hitratio);ps.setInt(5,swap);ps.setLong(6, coltime);
				AMConnectionPool.executeUpdateStmt(ps);
			}catch(Exception e){
				e.printStackTrace();
				AMLog.logERPDC( "SAPDataCollector :: handleBufferInfo() :: RESOURCEID: " + resid + " :: Exception while insertion of BufferInfo :: ErrorMessage: " + e.getMessage());
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		
	}

	/**
	 * Maps resource name to child ID, both as strings, for every SAPBuffer child of resid. If two
	 * children share a name, the last row returned wins. On an error the map gathered so far is
	 * returned.
	 */
	private HashMap getExistingBuffers(int resid){
		HashMap toret=new HashMap();
		ResultSet rs = null;
		try{
			String query="select childid,mo.resourcename from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type='SAPBuffer'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String resourcename=rs.getString("resourcename");
				String childid=rs.getString("childid");
				toret.put(resourcename,childid);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getExistingBuffers() :: RESOURCEID: " + resid + " :: Exception while retrieving existing buffers :: ErrorMessage: " + e.getMessage());
			return toret;
		}finally{
			closeResultSet(rs);
		}
		return toret;
		
	}

	/**
	 * Reshapes the polled host's data, keyed by buffer name, into maps with the column-style keys
	 * DIRECTORYUSED, SPACEUSED, HITRATIO and SWAP. Values pass through String.valueOf, so missing
	 * ones become 'null'. Returns null when the host isn't found or an exception occurs.
	 */
	private HashMap getBufferInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			HashMap toret = new HashMap();
			String[] buffinfo = {"DirectoryUsed", "SpaceUsed", "HitRatio", "Swap"};
			HashMap buffMap = null;
			if(newDC.equals("2")){
				buffMap = handler.getPerfValuePerTab("BufferTab", "Cache", buffinfo);
			}else if(newDC.equals("3")){
				buffMap = handler.getPerfValuePerTab("BufferTab", "Buffers", buffinfo);
			}else{
				buffMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Buffers", buffinfo);
			}
			HashMap cmap = getHostData(buffMap, hostname, buffinfo);
			if (cmap == null) {
				return null;
			}
			for (Iterator i = cmap.keySet().iterator(); i.hasNext();) {
				String buffer = (String)i.next();
				HashMap buffdata = (HashMap)cmap.get(buffer);
				HashMap p = new HashMap();
				p.put("DIRECTORYUSED",String.valueOf(buffdata.get("DirectoryUsed")));
				p.put("SPACEUSED",String.valueOf(buffdata.get("SpaceUsed")));
				p.put("HITRATIO",String.valueOf(buffdata.get("HitRatio")));
				p.put("SWAP",String.valueOf(buffdata.get("Swap")));
				toret.put(buffer, p);
			}
			return toret;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBufferInfo() :: hostname: " + hostname + " :: Exception in buffers :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Creates a SAPBuffer managed object named after the buffer, maps it under resid and adds
	 * dependent attributes from the parent. The ID is taken right after create, so a failure in a
	 * later step still returns the new ID; -1 comes back only when creation itself fails.
	 */
	private int getBufferId(int resid,String buffname){
		int buffid=-1;
		try{
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo=new AMManagedObject();
			mo.setRESOURCENAME(buffname);
			mo.setType("SAPBuffer");
			mo.setDISPLAYNAME(buffname);
			mo.setDESCRIPTION("SAP Buffer");
			dao.create(mo);
			buffid=mo.getRESOURCEID();
			DBUtil.insertParentChildMapper(resid, buffid);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(resid, buffid);
			adder.addInterDependentAttributes(buffid);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBufferId() :: RESOURCEID: " + resid + " :: Exception while retrieving bufferID :: ErrorMessage: " + e.getMessage());
		}
		return buffid;
	}

	/**
	 * Follows the same pattern as the background handler. Dialog metrics default to 0 when absent
	 * or 'null', are truncated to int, pass through the configured thresholds, and are inserted as
	 * one AM_SAP_DialogInfo row.
	 */
	private void handleDialogInfo(CCMSQueryHandlerInf h,int resid, String hostName, long coltime, ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties p=getDialogInfo(h,hostName);
		if(p==null)return ;
		if(debug)AMLog.logERPDC( "SAPDataCollector : Dialog information for hostname : " + hostName + "  and resid " + resid + " data :" + p);
		int qtime=0,ferestime=0,usersloggedin=0,restime=0,loadgentime=0,nettime=0,dbreqtime=0;
		if(p.getProperty("QUEUETIME")!=null&&!p.getProperty("QUEUETIME").equalsIgnoreCase("null"))qtime=(int)Double.parseDouble(p.getProperty("QUEUETIME"));
		if(attrs.contains("3733"))apply.applyThreshold(resid, 3733,qtime, coltime);
		if(p.getProperty("FRONTENDRESPONSETIME")!=null&&!p.getProperty("FRONTENDRESPONSETIME").equalsIgnoreCase("null"))ferestime=(int)Double.parseDouble(p.getProperty("FRONTENDRESPONSETIME"));
		if(attrs.contains("3734"))apply.applyThreshold(resid, 3734,ferestime ,coltime);
		if(p.getProperty("USERSLOGGEDIN")!=null&&!p.getProperty("USERSLOGGEDIN").equalsIgnoreCase("null"))usersloggedin=(int)Double.parseDouble(p.getProperty("USERSLOGGEDIN"));
		if(attrs.contains("3735"))apply.applyThreshold(resid, 3735,usersloggedin ,coltime);
		if(p.getProperty("RESPONSETIME")!=null&&!p.getProperty("RESPONSETIME").equalsIgnoreCase("null"))restime=(int)Double.parseDouble(p.getProperty("RESPONSETIME"));
		if(attrs.contains("3736"))apply.applyThreshold(resid, 3736,restime ,coltime);
		if(p.getProperty("LOADPLUSGENTIME")!=null&&!p.getProperty("LOADPLUSGENTIME").equalsIgnoreCase("null"))loadgentime=(int)Double.parseDouble(p.getProperty("LOADPLUSGENTIME"));
		if(attrs.contains("3737"))apply.applyThreshold(resid, 3737,loadgentime ,coltime);
		if(p.getProperty("NETWORKTIME")!=null&&!p.getProperty("NETWORKTIME").equalsIgnoreCase("null"))nettime=(int)Double.parseDouble(p.getProperty("NETWORKTIME"));
		if(attrs.contains("3738"))apply.applyThreshold(resid, 3738,nettime ,coltime);
		if(p.getProperty("DBREQUESTTIME")!=null&&!p.getProperty("DBREQUESTTIME").equalsIgnoreCase("null"))dbreqtime=(int)Double.parseDouble(p.getProperty("DBREQUESTTIME"));
		if(attrs.contains("3739"))apply.applyThreshold(resid, 3739,dbreqtime ,coltime);
		int total=0,running=0,waiting=0,stopped=0;
		// dialog work process counts by status
		Map<String, Integer> wpStatusCount = h.getWorkProcessCache(1);
		total = wpStatusCount.get("total");
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		stopped = wpStatusCount.get("stopped");
		if(attrs.contains("3764"))apply.applyThreshold(resid, 3764, total ,coltime,displayName,resType);
		if(attrs.contains("3765"))apply.applyThreshold(resid, 3765, running,coltime,displayName,resType);
		if(attrs.contains("3766"))apply.applyThreshold(resid, 3766,waiting ,coltime,displayName,resType);
		if(attrs.contains("3767"))apply.applyThreshold(resid, 3767,	stopped ,coltime,displayName,resType);
		PreparedStatement ps = null;
		try{
			// Parameter order follows the column list, not the order of the thresholds above:
			// front-end response time is second, queue time fourth, users logged in eighth.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_DialogInfo (RESOURCEID,FRONTENDRESPONSETIME,RESPONSETIME,QUEUETIME,LOADPLUSGENTIME,DBREQUESTTIME,NETWORKTIME,USERSLOGGEDIN,TOTALDIAWP,RUNNINGDIAWP,WAITINGDIAWP,STOPPEDDIAWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,resid);ps.setInt(2,ferestime);ps.setInt(3,restime);
			ps.setInt(4,qtime);ps.setInt(5,loadgentime);ps.setInt(6,dbreqtime);
			ps.setInt(7,nettime);ps.setInt(8,usersloggedin);ps.setInt(9,total);
			ps.setInt(10,running);ps.setInt(11,waiting);ps.setInt(12,stopped);
			ps.setLong(13, coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: handleDialogInfo() :: RESOURCEID: " + resid + " :: Exception while inserting dialog entries :: ErrorMessage: " + e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Builds dialog properties from the polled host's 'Dialog' section. The key list starts with
	 * FrontEndNetTime only. Mode '2' replaces it with the full list and mode '3' keeps it. The
	 * default mode reads the overview with FrontEndNetTime, then a per-server map with the other
	 * keys. Returns null when the host isn't found or anything throws.
	 */
	private Properties getDialogInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			String[] dinfo = {"FrontEndNetTime"};
			HashMap dmap = null;
			if(newDC.equals("2")){
				dinfo = new String[]{"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn","FrontEndNetTime"};
				dmap = handler.getPerfValuePerTab("DialogTab","Cache",dinfo);
			}else if(newDC.equals("3")){
				dmap = handler.getPerfValuePerTab("DialogTab","Dialog",dinfo);
			}else{
				dmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog Overview", dinfo);
				AMLog.logERPDC( "SAPDataCollector.getDialogInfo() Dialog Overview dmap : " + dmap);
				dinfo = new String[]{"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn"};
				HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates","Dialog per Application Server", dinfo);
				AMLog.logERPDC( "SAPDataCollector.getDialogInfo() Dialog per Application Server dmap1 : " + dmap1);
				// merge the per-server dialog values into the overview data of each host
				for (Iterator i = dmap.keySet().iterator(); i.hasNext(); ) {
					String host = (String)i.next();
					// Merging needs every overview host to exist in the per-server map with a
					// 'Dialog' section; a missing one throws, and the method returns null. With a
					// null or empty per-server map, only the overview values are kept.
					if(dmap1 !=null && !dmap1.isEmpty()){
						((HashMap)((HashMap)dmap.get(host)).get("Dialog")).putAll((HashMap)((HashMap)dmap1.get(host)).get("Dialog"));
					}
				}
				
			}
			HashMap hostdata = getHostData(dmap, hostname, dinfo);
			if (hostdata == null) {
				return null;
			}
			HashMap ddata = (HashMap)hostdata.get("Dialog");
			Properties p = new Properties();
			p.setProperty("FRONTENDRESPONSETIME", String.valueOf(ddata.get("FrontendResponseTime")));
			p.setProperty("RESPONSETIME", String.valueOf(ddata.get("ResponseTime")));
			p.setProperty("QUEUETIME", String.valueOf(ddata.get("QueueTime")));
			p.setProperty("LOADPLUSGENTIME", String.valueOf(ddata.get("Load+GenTime")));
			p.setProperty("DBREQUESTTIME", String.valueOf(ddata.get("DBRequestTime")));
			// NETWORKTIME is filled from FrontEndNetTime.
			p.setProperty("NETWORKTIME", String.valueOf(ddata.get("FrontEndNetTime")));
			p.setProperty("USERSLOGGEDIN", String.valueOf(ddata.get("UsersLoggedIn")));
			return p;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getDialogInfo() :: hostname: " + hostname + " :: Exception in DialogInfo :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}

    /**
     * Reads enqueue metrics, applies their thresholds to the parent and stores one
     * AM_SAP_EnqueueInfo row. Most metrics are doubles that default to 0 when absent or 'null';
     * the update queue is truncated to int.
     */
    private void handleEnqueueInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList attrs) {
        
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p=getEnqueueInfo(h,hostname);
        if(p == null) return;
        if(debug) AMLog.logERPDC("SAPDataCollector : Enqueue information for hostname : "+hostname+"  and resid "+resid+" data :"+p);
        
        double onames=0;  
        double dqall=0;   
        double servertime=0; 
        double dqreqerr=0; 
        double dqreq=0;    
        double cleanupreq=0;
        double enqreqerr=0;  
        double recentlocktime=0; 
        double granuleargs=0;  
        double enqreqrej=0;    
        double recentlockwaittime=0; 
        double repreq=0;       
        double backupreq=0;    
        double granuleentries=0; 
        double enqreq=0;    
        int updateq=0;
        
        //Owner names actual utilisation
        if(p.getProperty("OWNERNAMES")!=null && !p.getProperty("OWNERNAMES").equalsIgnoreCase("null")) {
    	        onames=Double.parseDouble(p.getProperty("OWNERNAMES"));
    	}
        if(attrs.contains("3716")) apply.applyThreshold(resid, 3716, onames, coltime);
        
        //Number of dequeue all requests
        if(p.getProperty("DEQUEUEALLREQUESTS")!=null && !p.getProperty("DEQUEUEALLREQUESTS").equalsIgnoreCase("null")) {
    	        dqall= Double.parseDouble(p.getProperty("DEQUEUEALLREQUESTS"));
    	}
        if(attrs.contains("3717")) apply.applyThreshold(resid, 3717, dqall, coltime);
        
        //Recent server time per minute
        if(p.getProperty("RECENTSERVERTIME")!=null && !p.getProperty("RECENTSERVERTIME").equalsIgnoreCase("null")) {
            servertime= Double.parseDouble(p.getProperty("RECENTSERVERTIME"));
        } 
        if(attrs.contains("3718")) apply.applyThreshold(resid, 3718, servertime, coltime);
        
        //Update queue actual
        if(p.getProperty("UPDATEQUEUE")!=null && !p.getProperty("UPDATEQUEUE").equalsIgnoreCase("null") ) {
            updateq=(int)Double.parseDouble(p.getProperty("UPDATEQUEUE"));
        }
        if(attrs.contains("3719")) apply.applyThreshold(resid, 3719, updateq, coltime);
        
        //Number of dequeue error requests  
        if(p.getProperty("DEQUEUEREQUESTSERRORS")!=null && !p.getProperty("DEQUEUEREQUESTSERRORS").equalsIgnoreCase("null")) {
            dqreqerr=Double.parseDouble(p.getProperty("DEQUEUEREQUESTSERRORS"));
        }
        if(attrs.contains("3720")) apply.applyThreshold(resid, 3720, dqreqerr, coltime);
        
        //Number of dequeue requests
        if(p.getProperty("DEQUEUEREQUESTS")!=null && !p.getProperty("DEQUEUEREQUESTS").equalsIgnoreCase("null")){
            dqreq=Double.parseDouble(p.getProperty("DEQUEUEREQUESTS"));
        } 
        if(attrs.contains("3721")) apply.applyThreshold(resid, 3721, dqreq, coltime);
        
        //Number of clean up requests
        if(p.getProperty("CLEANUPREQUESTS")!=null && !p.getProperty("CLEANUPREQUESTS").equalsIgnoreCase("null")) {
            cleanupreq=Double.parseDouble(p.getProperty("CLEANUPREQUESTS"));
        }
        if(attrs.contains("3722")) apply.applyThreshold(resid, 3722, cleanupreq, coltime);
        
        //Number of enqueue error requests
        if(p.getProperty("ENQUEUEREQUESTERRORS")!=null && !p.getProperty("ENQUEUEREQUESTERRORS").equalsIgnoreCase("null")) {
            enqreqerr=Double.parseDouble(p.getProperty("ENQUEUEREQUESTERRORS"));
        }
        if(attrs.contains("3723")) apply.applyThreshold(resid, 3723, enqreqerr, coltime);
        
        //Recent lock time per minute
        if(p.getProperty("RECENTLOCKTIME")!=null && !p.getProperty("RECENTLOCKTIME").equalsIgnoreCase("null")) {
            recentlocktime=Double.parseDouble(p.getProperty("RECENTLOCKTIME"));
        }
        if(attrs.contains("3724")) apply.applyThreshold(resid, 3724, recentlocktime, coltime);
        
        //Granule arguments actual utilisation
        if(p.getProperty("GRANULEARGUMENTS")!=null && !p.getProperty("GRANULEARGUMENTS").equalsIgnoreCase("null")) {
            granuleargs=Double.parseDouble(p.getProperty("GRANULEARGUMENTS"));
        }
        if(attrs.contains("3725")) apply.applyThreshold(resid, 3725, granuleargs, coltime);
        
        //Number of Enqueue requests that have been rejected    
        if(p.getProperty("ENQUEUEREQUESTREJECTS")!=null && !p.getProperty("ENQUEUEREQUESTREJECTS").equalsIgnoreCase("null")) {
             enqreqrej=Double.parseDouble(p.getProperty("ENQUEUEREQUESTREJECTS"));
        }
        if(attrs.contains("3726")) apply.applyThreshold(resid, 3726, enqreqrej, coltime);
        
        //Recent lock wait time per minute
        if(p.getProperty("RECENTLOCKWAITTIME")!=null && !p.getProperty("RECENTLOCKWAITTIME").equalsIgnoreCase("null")) {
             recentlockwaittime=Double.parseDouble(p.getProperty("RECENTLOCKWAITTIME"));
        }
        if(attrs.contains("3727")) apply.applyThreshold(resid, 3727, recentlockwaittime, coltime);
                    
        //Number of reporting requests
        if(p.getProperty("REPORTINGREQUESTS")!=null && !p.getProperty("REPORTINGREQUESTS").equalsIgnoreCase("null")) {
             repreq=Double.parseDouble(p.getProperty("REPORTINGREQUESTS"));
        } 
        if(attrs.contains("3728")) apply.applyThreshold(resid, 3728, repreq, coltime);
        
        //Number of backup requests
        if(p.getProperty("BACKUPREQUESTS")!=null && !p.getProperty("BACKUPREQUESTS").equalsIgnoreCase("null")) {
                backupreq=Double.parseDouble(p.getProperty("BACKUPREQUESTS"));
        }
        if(attrs.contains("3729")) apply.applyThreshold(resid, 3729, backupreq, coltime);
            
        //Granule entries actual utilisation
        if(p.getProperty("GRANULEENTRIES")!=null && !p.getProperty("GRANULEENTRIES").equalsIgnoreCase("null")) {
                granuleentries=Double.parseDouble(p.getProperty("GRANULEENTRIES"));
        }
        if(attrs.contains("3730")) apply.applyThreshold(resid, 3730, granuleentries, coltime);
        
        //Number of enqueue requests
        if(p.getProperty("ENQUEUEREQUESTS")!=null && !p.getProperty("ENQUEUEREQUESTS").equalsIgnoreCase("null")) {
                enqreq=Double.parseDouble(p.getProperty("ENQUEUEREQUESTS"));
        }
        if(attrs.contains("3731")) apply.applyThreshold(resid, 3731, enqreq, coltime);
        
        //Enqueue frequency, -1 when not available
        double enqfreq=-1;
        // Unlike the other metrics, only presence is checked here, so the value must be numeric
        // text. ENQUEUEFREQ is set only when host data was found; without it, the -1 default is
        // stored.
        if(p.getProperty("ENQUEUEFREQ")!=null) {
            enqfreq= Double.parseDouble(p.getProperty("ENQUEUEFREQ"));
            if(attrs.contains("3732")) apply.applyThreshold(resid, 3732, enqfreq, coltime);
        }
        
        /* ****** work process related information **** */
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        
        // Enqueue work processes use cache type 3, and all four keys must be in the map.
        Map <String, Integer> wpStatusCount = h.getWorkProcessCache(3);
        
        total = wpStatusCount.get("total");
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        stopped = wpStatusCount.get("stopped");
        if(attrs.contains("3774")) apply.applyThreshold(resid, 3774, total, coltime, displayName, resType);
        if(attrs.contains("3777")) apply.applyThreshold(resid, 3777, running, coltime, displayName, resType);
        if(attrs.contains("3778")) apply.applyThreshold(resid, 3778, waiting, coltime, displayName, resType);
        if(attrs.contains("3779")) apply.applyThreshold(resid, 3779, stopped, coltime, displayName, resType);
      
        PreparedStatement ps=null;
        try {
            // Column order differs from the threshold order; for example, ENQUEUEFREQ is parameter
            // 18 and the four work-process counts are 19 to 22.
            ps=AMConnectionPool.getPreparedStatement("insert into AM_SAP_EnqueueInfo (RESOURCEID,ENQUEUEREQUESTS,ENQUEUEREQUESTREJECTS,ENQUEUEREQUESTSERRORS,DEQUEUEREQUESTS,DEQUEUEREQUESTSERRORS,DEQUEUEALLREQUESTS,CLEANUPREQUESTS,BACKUPREQUESTS,REPORTINGREQUESTS,OWNERNAMES,GRANULEARGUMENTS,GRANULEENTRIES,UPDATEQUEUE,RECENTLOCKTIME,RECENTLOCKWAITTIME,RECENTSERVERTIME,ENQUEUEFREQ,TOTALENQWP,RUNNINGENQWP,WAITINGENQWP,STOPPEDENQWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");		
            ps.setInt(1,resid);
            ps.setDouble(2,enqreq);
            ps.setDouble(3,enqreqrej);
            ps.setDouble(4,enqreqerr);
            ps.setDouble(5,dqreq);
            ps.setDouble(6,dqreqerr);
            ps.setDouble(7,dqall);
            ps.setDouble(8,cleanupreq);
            ps.setDouble(9,backupreq);
            ps.setDouble(10,repreq);
            ps.setDouble(11,onames);
            ps.setDouble(12,granuleargs);
            ps.setDouble(13,granuleentries);
            ps.setInt(14,updateq);
            ps.setDouble(15,recentlocktime);
            ps.setDouble(16,recentlockwaittime);
            ps.setDouble(17,servertime);
            ps.setDouble(18,enqfreq);
            ps.setInt(19,total);
            ps.setInt(20,running);
            ps.setInt(21,waiting);
            ps.setInt(22,stopped);
            ps.setLong(23,coltime);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch(Exception e) {
    	        e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: getEnqueueInfo() :: hostname: " + hostname + " :: Error occured in Enqueue Info :: ErrorMessage: " + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * System-wide values come from the top level of the returned map and need no host match, so
     * they are returned even when the polled host isn't found. Only EnqueueFreq comes from the
     * host's 'EnqueueClient' section, and it is left out when the host is missing. The result is
     * null only when an exception occurs.
     */
    private Properties getEnqueueInfo(CCMSQueryHandlerInf handler,String hostname) {
        try{
            String[] einfo = {
                    /*EnqueueReq*/  "Enqueue Requests",
                    /*EnqueueReqRejects*/ "Enqueue Request Rejects",
                    /*EnqueueReqErr*/ "Enqueue Request Errors",
                    /*DequeueReq*/ "Dequeue Requests",
                    /*DequeueReqErr*/ "Dequeue Request Errors",
                    /*DequeueAllReq*/ "DequeueAll Requests",
                    /*CleanUpReq*/ "CleanUp Requests",
                    /*BackupReq*/ "Backup Requests",
                    /*ReportReq*/ "Reporting Requests",
                    /*Ownernames*/ "Owner Names Actual Utilisation",
                    /*GranuleArg*/ "Granule Arguments Actual Utilisation",
                    /*GranuleEntries*/ "Granule Entries Actual Utilisation",
                    /*UpdateQueue*/ "Update Queue Actual",
                    /*RecentLockTime*/ "Recent Lock Time (per minute)",
                    /*RecentLockWaitTime*/ "Recent Lock Wait Time (per minute)",
                    /*RecentServerTime*/ "Recent Server Time (per minute)",
                    /* EnqFreq */ "EnqueueFreq"
            };
	        HashMap enqMap = null;
	        if(newDC.equals("2")) {
	            enqMap = handler.getPerfValuePerTab("EnqueueTab","Cache", einfo);
	        } else if(newDC.equals("3")) {
	            enqMap = handler.getPerfValuePerTab("EnqueueTab","Enqueue", einfo);
	        } else {
	            enqMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Enqueue", einfo);
	        } 
	        Properties p = new Properties();
	        p.setProperty("ENQUEUEREQUESTS",String.valueOf(enqMap.get("Enqueue Requests")));
	        p.setProperty("ENQUEUEREQUESTREJECTS",String.valueOf(enqMap.get("Enqueue Request Rejects")));
	        p.setProperty("ENQUEUEREQUESTERRORS",String.valueOf(enqMap.get("Enqueue Request Errors")));
	        p.setProperty("DEQUEUEREQUESTS",String.valueOf(enqMap.get("Dequeue Requests")));
	        p.setProperty("DEQUEUEREQUESTSERRORS",String.valueOf(enqMap.get("Dequeue Request Errors")));
	        p.setProperty("DEQUEUEALLREQUESTS",String.valueOf(enqMap.get("DequeueAll Requests")));
	        p.setProperty("CLEANUPREQUESTS",String.valueOf(enqMap.get("CleanUp Requests")));
	        p.setProperty("BACKUPREQUESTS",String.valueOf(enqMap.get("Backup Requests")));
	        p.setProperty("REPORTINGREQUESTS",String.valueOf(enqMap.get("Reporting Requests")));
	        p.setProperty("OWNERNAMES",String.valueOf(enqMap.get("Owner Names Actual Utilisation")));
	        p.setProperty("GRANULEARGUMENTS",String.valueOf(enqMap.get("Granule Arguments Actual Utilisation")));
	        p.setProperty("GRANULEENTRIES",String.valueOf(enqMap.get("Granule Entries Actual Utilisation")));
	        p.setProperty("UPDATEQUEUE",String.valueOf(enqMap.get("Update Queue Actual")));
	        p.setProperty("RECENTLOCKTIME",String.valueOf(enqMap.get("Recent Lock Time (per minute)")));
	        p.setProperty("RECENTLOCKWAITTIME",String.valueOf(enqMap.get("Recent Lock Wait Time (per minute)")));
	        p.setProperty("RECENTSERVERTIME",String.valueOf(enqMap.get("Recent Server Time (per minute)")));
	        HashMap hostdata = this.getHostData(enqMap, hostname, einfo);
	        if(hostdata != null) {
	            p.setProperty("ENQUEUEFREQ",String.valueOf(((HashMap)hostdata.get("EnqueueClient")).get("EnqueueFreq")));
	        }
	        return p;
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        AMLog.logERPDC("SAPDataCollector :: getEnqueueInfo() :: hostname: "+hostname+" :: Error occured in Enqueue Info :: ErrorMessage: "+e.getMessage());
	        return null;
	    }

    }

    /**
     * Returns false when the OS collector state can't be read, when it is 3, or when getOSInfo
     * returns null; getCollectedData then withholds the success message. Otherwise it stores one
     * AM_SAP_OSInfo row and returns true, even when parsing failed and zeros were stored.
     */
    private boolean handleOSInfo( CCMSQueryHandlerInf h, int resid,String hostname,long coltime, ArrayList<String> attrs) {
   
       	AMThresholdApplier apply = new AMThresholdApplier();
       	Properties p1=getOSColState(h, hostname);
       	if(p1 == null) {
       	    return false;
       	}

       	// The state text must be numeric. 'null' throws NumberFormatException here, which
       	// getCollectedData logs while keeping oscolrunning true.
       	int state=(int)Double.parseDouble(p1.getProperty("state"));
       	if(state == 3) {//collector is in error condition
       	    AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.oscolerror.txt");
       	    return false;
       	}
       		
       	Properties p = getOSInfo(h, hostname);
       	if(p == null) return false;
       	AMLog.logERPInfoDC("SAPDataCollector :: handleOSInfo() :: OS information for hostname: "+hostname+"  and resid: "+resid+" data: "+p);
       	//to avoid null values
       	int pagein = 0;
       	int pageout = 0;
       	int heapact = 0; 
       	int esact = 0;
       	int r3rollused = 0;
       	int syslogfreq = 0;
       	int cpu = 0;
       	int disk = 0;
       	
       	// Only presence is checked, not the text 'null'. Any parse failure jumps to the catch,
       	// which resets every value to 0, so the row stores all zeros. Thresholds applied before
       	// the failure keep the values they were given.
       	try {
           	    //Paging In
           	    
       	    	if(p.getProperty("PAGEIN") !=null) pagein= (int)Double.parseDouble(p.getProperty("PAGEIN"));
           	    if(attrs.contains("3751")) apply.applyThreshold(resid, 3751, pagein, coltime);
           	    
           	    //Paging Out
           	    
           	    if(p.getProperty("PAGEOUT") !=null) pageout= (int)Double.parseDouble(p.getProperty("PAGEOUT"));
           	    if(attrs.contains("3752")) apply.applyThreshold(resid, 3752, pageout, coltime);
           	    
           	    //Heap Act
           	    
           	    if(p.getProperty("HEAPACT") !=null) heapact=(int)Double.parseDouble(p.getProperty("HEAPACT"));
           	    if(attrs.contains("3753")) apply.applyThreshold(resid, 3753, heapact, coltime);
           	    
           	    //ES Act
           	    
           	    if(p.getProperty("ESACT")!=null) esact=(int)Double.parseDouble(p.getProperty("ESACT"));
           	    if(attrs.contains("3754")) apply.applyThreshold(resid, 3754, esact, coltime);
           	    
           	    //R3_ROLL_USED
           	    
           	    if(p.getProperty("R3ROLLUSED") !=null) r3rollused=(int)Double.parseDouble(p.getProperty("R3ROLLUSED"));
           	    if(attrs.contains("3755")) apply.applyThreshold(resid, 3755, r3rollused, coltime);
           	  
           	  
           	    //SYSLOG FREQ
           	    
           	    if(p.getProperty("SYSLOGFREQ") !=null) syslogfreq=(int)Double.parseDouble(p.getProperty("SYSLOGFREQ"));
           	    if(attrs.contains("3756")) apply.applyThreshold(resid, 3756, syslogfreq, coltime);
           	  
           	    //CPUUTILIZATION
           	    
           	    if(p.getProperty("CPUUTILIZATION") !=null) cpu=(int)Double.parseDouble(p.getProperty("CPUUTILIZATION"));
           	    if(attrs.contains("3757")) apply.applyThreshold(resid, 3757, cpu, coltime);
           	    
           	    //DISKUTILIZATION
           	    
           	    if(p.getProperty("DISKUTILIZATION") !=null) disk=(int)Double.parseDouble(p.getProperty("DISKUTILIZATION"));
           	    if(attrs.contains("3758")) apply.applyThreshold(resid, 3758, disk, coltime);
           	    
       	}
       	catch(Exception e) {
       	    pagein = 0;
           	    pageout = 0;
           	    heapact = 0; 
           	    esact = 0;
           	    r3rollused = 0;
           	    syslogfreq = 0;
           	    cpu = 0;
           	    disk = 0;
           	    AMLog.logERPDC("SAPDataCollector :: getOSInfo() :: RESOURCEID: "+resid+" :: Error occured in OS information for hostname: "+hostname+" :: ErrorMessage: "+e.getMessage());

           	    AMLog.logERPInfoDC("SAPDataCollector :: getOSInfo() :: RESOURCEID: "+resid+" :: OS information for hostname: "+hostname+" :: data: "+p);
           	    e.printStackTrace();
       	    
       	}

       	// Insert errors are printed only, and the method still returns true.
       	PreparedStatement ps=null;
       	try {
           	    ps=AMConnectionPool.getPreparedStatement("insert into AM_SAP_OSInfo (RESOURCEID,R3ROLLUSED,ESACT,HEAPACT,CPUUTILIZATION,PAGEIN,PAGEOUT,DISKUTILIZATION,SYSLOGFREQ,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?)");
           	    ps.setInt(1,resid);
           	    ps.setInt(2,r3rollused);
           	    ps.setInt(3,esact);
           	    ps.setInt(4,heapact);
           	    ps.setInt(5,cpu);
           	    ps.setInt(6,pagein);
           	    ps.setInt(7,pageout);
           	    ps.setInt(8,disk);
           	    ps.setInt(9,syslogfreq);
           	    ps.setLong(10,coltime);
           	    AMConnectionPool.executeUpdateStmt(ps);
        }
       	catch(Exception e) {
       	    e.printStackTrace();
       	    
       	}
        finally {
       		AMConnectionPool.closePreparedStatement(ps);
        }
       	return true;

       
    }

    /**
     * Reads the status tree of the 'Operating System' template and returns the 'State' of the
     * host's 'OS_Collector' section as a string. Returns null when the host is missing or anything
     * throws.
     */
    private Properties getOSColState(CCMSQueryHandlerInf handler,String hostname) {

        try{
    	        String[] stateinfo = {
    		"State"
    	};
    	HashMap state  = handler.getStatus("SAP CCMS Monitor Templates","Operating System", stateinfo);
    	HashMap hostdata = this.getHostData(state, hostname,stateinfo);
    	if(hostdata == null) return null;
    	HashMap osstatedata = (HashMap)hostdata.get("OS_Collector");
    	Properties p = new Properties();
    	p.setProperty("state",String.valueOf(osstatedata.get("State")));
    	return p;
        }
        catch(Exception e) {
    	        e.printStackTrace();
    	        AMLog.logERPDC("SAPDataCollector :: getOSColState() :: hostname: "+hostname+" :: Exception in OS State :: ErrorMessage: "+e.getMessage());
    	        return null;

        }

    }

	/**
	 * Fills OS properties from three reads. Performance values always come from the 'Performance
	 * Overview' template through getPerfValue, whatever the mode; R3RollUsed is copied only when
	 * its section and key exist, while the other sections must be present. Disk utilisation comes
	 * from the mode-dependent file-system read, and syslog frequency from the 'Syslog' template.
	 * Any exception returns null.
	 */
	private Properties getOSInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			String[] osinfo = { "R3RollUsed", "EsAct", "HeapAct","CPU_Utilization","Page_In","Page_Out" };
			HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Performance Overview", osinfo);
			HashMap<String, HashMap> osdata = getHostData(osMap, hostname, osinfo);
			Properties p = new Properties();
			// When the host is missing from the performance data, these keys stay unset and
			// handleOSInfo keeps its zeros for them.
			if (osdata != null) {
				if (osdata.containsKey("R3RollPaging") && osdata.get("R3RollPaging").containsKey("R3RollUsed")) {
					p.setProperty("R3ROLLUSED", String.valueOf(osdata.get("R3RollPaging").get("R3RollUsed")));
				}
				p.setProperty("ESACT", String.valueOf(osdata.get("R3MemMgmtResources").get("EsAct")));
				p.setProperty("HEAPACT", String.valueOf(osdata.get("R3MemMgmtResources").get("HeapAct")));
				p.setProperty("PAGEIN", String.valueOf(osdata.get("Paging").get("Page_In")));	
				p.setProperty("PAGEOUT", String.valueOf(osdata.get("Paging").get("Page_Out")));
				p.setProperty("CPUUTILIZATION", String.valueOf(osdata.get("CPU").get("CPU_Utilization")));
			}

			osinfo = new String[] { "Freespace", "Percentage_Used" };
			HashMap osMap1=null;
			if(newDC.equals("2"))
				osMap1 = handler.getPerfValuePerTab("OSTab", "Cache", osinfo);
			else if(newDC.equals("3"))
				osMap1 = handler.getPerfValuePerTab("OSTab", "Filesystems", osinfo);
			else
				osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Operating System", osinfo);
			HashMap diskdata = getHostData(osMap1, hostname, osinfo);
			int diskutilization = 0;
			// 0 is stored when no file-system data exists for the host.
			if (diskdata != null && !diskdata.isEmpty()) {
				diskutilization = calculateDiskUtilization(diskdata);
			}

			p.setProperty("DISKUTILIZATION", String.valueOf(diskutilization));

			String[] sysloginfo = { "SyslogFreq" };
			HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Syslog", sysloginfo);
			// getHostData returning null makes this line throw, so a missing syslog entry discards
			// the whole result.
			HashMap map = (HashMap) getHostData(syslogMap, hostname, sysloginfo).get("R3Syslog");
			p.setProperty("SYSLOGFREQ", String.valueOf(map.get("SyslogFreq")));
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getOSInfo() :: hostname: " + hostname
					+ " :: Exception in properties of OSInfo :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Averages Percentage_Used over every drive entry. Values of 0 or below add nothing but still
	 * count: drives at 40.0, 60.0 and -1 give (40 + 60) / 3 = 33.3, truncated to 33. Each value
	 * must be a Double; anything else, or a missing key, throws and the method returns 0.
	 */
	private static int calculateDiskUtilization(HashMap diskdata) {
		int diskUtil = 0;
		try {
			Iterator iter = diskdata.keySet().iterator();
			double totalusedPercentage = 0;
			int count = 0;
			while (iter.hasNext()) {
				String drivename = (String) iter.next();
				HashMap drivedata = (HashMap) diskdata.get(drivename);
				double usedper = (Double) drivedata.get("Percentage_Used");
				if (usedper > 0) {
					totalusedPercentage += usedper;
				} else
					AMLog.logERPDC("SAPDataCollector :: calculateDiskUtilization() :: drivename: " + drivename
							+ " :: current monitor tree element has negative value");
				count++;
			}
			if (count != 0) {
				diskUtil = (int) (totalusedPercentage / count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return diskUtil;
	}

	/**
	 * Unlike the other handlers, the spool values have no null or 'null' checks: each property
	 * must be numeric text, or the method stops before inserting. Used numbers are rounded ('7.6'
	 * gives 8), while the other counts are truncated and the device cache used stays a double.
	 */
	private void handleSpoolInfo(CCMSQueryHandlerInf h, int resid, String hostname, long coltime,
			ArrayList<String> attrs) {
		Properties p = getSpoolInfo(h, hostname);
		if (p == null) {
			return;
		}
		if (debug) {
			AMLog.logERPInfoDC("SAPDataCollector :: handleSpoolInfo() :: RESOURCEID: " + resid
					+ " ::Spool information for hostname : " + hostname + " data :" + p);
		}
		AMThresholdApplier apply = new AMThresholdApplier();
		int serviceqpriv = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPRIV"));
		if (attrs.contains("3740"))
			apply.applyThreshold(resid, 3740, serviceqpriv, coltime);
		int serviceqpages = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPAGES"));
		if (attrs.contains("3741"))
			apply.applyThreshold(resid, 3741, serviceqpages, coltime);
		int ended = (int) Double.parseDouble(p.getProperty("ENDEDWPSPO"));
		if (attrs.contains("3742"))
			apply.applyThreshold(resid, 3742, ended, coltime);
		double cacheused = Double.parseDouble(p.getProperty("DEVICECACHEUSED"));
		if (attrs.contains("3743"))
			apply.applyThreshold(resid, 3743, cacheused, coltime);
		int hostspoollistused = (int) Double.parseDouble(p.getProperty("HOSTSPOOLLISTUSED"));
		if (attrs.contains("3744"))
			apply.applyThreshold(resid, 3744, hostspoollistused, coltime);
		int usednumbers = (int)Math.round(Double.parseDouble(p.getProperty("USEDNUMBERS")));
		if (attrs.contains("3783"))
			apply.applyThreshold(resid, 3783, usednumbers, coltime);
		int count = (int) Double.parseDouble(p.getProperty("NUMBEROFWPSPO"));
		if (attrs.contains("3745"))
			apply.applyThreshold(resid, 3745, count, coltime);
		int errors = (int) Double.parseDouble(p.getProperty("ERRORSINWPSPO"));
		if (attrs.contains("3746"))
			apply.applyThreshold(resid, 3746, errors, coltime);
		int qlength = (int) Double.parseDouble(p.getProperty("QUEUELENGTH"));
		if (attrs.contains("3747"))
			apply.applyThreshold(resid, 3747, qlength, coltime);
		int cachefixed = (int) Double.parseDouble(p.getProperty("DEVICECACHEFIXED"));
		if (attrs.contains("3748"))
			apply.applyThreshold(resid, 3748, cachefixed, coltime);
		int util = (int) Double.parseDouble(p.getProperty("UTILIZATION"));
		if (attrs.contains("3749"))
			apply.applyThreshold(resid, 3749, util, coltime);
		int serviceq = (int) Double.parseDouble(p.getProperty("SERVICEQUEUE"));
		if (attrs.contains("3750"))
			apply.applyThreshold(resid, 3750, serviceq, coltime);

		int running = 0;
		int waiting = 0;
		// Spool work processes use cache type 5; only running and waiting are read and stored.
		Map<String, Integer> wpStatusCount = h.getWorkProcessCache(5);
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		if (attrs.contains("3792"))
			apply.applyThreshold(resid, 3792, running, coltime, displayName, resType);
		if (attrs.contains("3793"))
			apply.applyThreshold(resid, 3793, waiting, coltime, displayName, resType);
		PreparedStatement ps = null;
		try {
			// Utilisation goes to the SUTILIZATION column.
			ps = AMConnectionPool.getPreparedStatement(
					"insert into AM_SAP_SpoolInfo (RESOURCEID,SUTILIZATION,NUMBEROFWPSPO,ERRORSINWPSPO,ENDEDWPSPO,QUEUELENGTH,SERVICEQUEUE,SERVICEQUEUEPRIV,SERVICEQUEUEPAGES,DEVICECACHEUSED,DEVICECACHEFIXED,HOSTSPOOLLISTUSED,USEDNUMBERS,RUNNINGSPWP,WAITINGSPWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, util);
			ps.setInt(3, count);
			ps.setInt(4, errors);
			ps.setInt(5, ended);
			ps.setInt(6, qlength);
			ps.setInt(7, serviceq);
			ps.setInt(8, serviceqpriv);
			ps.setInt(9, serviceqpages);
			ps.setDouble(10, cacheused);
			ps.setInt(11, cachefixed);
			ps.setInt(12, hostspoollistused);
			ps.setInt(13, usednumbers);
			ps.setInt(14, running);
			ps.setInt(15, waiting);
			ps.setLong(16, coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleSpoolInfo() :: RESOURCEID: " + resid
					+ " :: Exception in insertion of SpoolData :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Synchronises background-job child resources with the job list reported for resid, and stores
	 * one AM_SAP_BACKGROUNDJOBINFO row per job in a single batch. When the job data is null,
	 * nothing in the database changes. Exceptions are caught and logged inside the method.
	 */
	private void handleBackgroundJobInfo(CCMSQueryHandlerInf h, int resid, long coltime,
			HashMap<String, ArrayList<String>> allAttrs) throws Exception {
		int bgjobsid = -1;
		HashMap existingbgjob = null;
		List<String> bgjoblist = null;
		List<String> ccmslist = null;
		HashMap<String, HashMap> bgjobdata = null;
		JSONUtil des = new JSONUtil();
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement ps = null;
		DataCollectionControllerUtil util = new DataCollectionControllerUtil();
		Vector vec = new Vector<Object>();
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"insert into AM_SAP_BACKGROUNDJOBINFO (RESOURCEID,CURRENTSTATUS,LASTRUNSTATUS,LASTRUNDATETIME,RUNTIME,DELAY,JOBCOUNT,ISCCMSJOB,COLLECTIONTIME,AGE) values (?,?,?,?,?,?,?,?,?,?)");
			// All three lists are fetched before anything is changed. The job list decides which
			// children survive; the CCMS list only fills ISCCMSJOB.
			bgjoblist = h.getBackgroundJobList(resid);
			bgjobdata = h.getBackgroundJobData(resid);
			ccmslist = h.getCCMSBackgroundJobList();
			if (bgjobdata == null) {
				return;
			}
			AMLog.logERPInfoDC("SAPDataCollector :: getExistingChild() :: RESOURCEID: " + resid + " "
					+ getConnProps(resid).getProperty("host") + " :: Background Job Information: " + bgjobdata);
			// Existing children are keyed by resource name, which is the job name that getNewMO
			// gives new children.
			existingbgjob = getExistingChild(resid, "SAP-BGJOB");
			// Remove child monitors of jobs that are no longer reported
			for (Iterator itrmap = existingbgjob.entrySet().iterator(); itrmap.hasNext();) {
				Map.Entry entry = (Map.Entry) itrmap.next();
				if (!bgjoblist.contains(entry.getKey())) {
					vec.addElement(entry.getValue().toString());
				}
			}
			// Stale children are deleted in one call before the loop, based on the job list rather
			// than on the data map.
			if (!vec.isEmpty()) {
				util.deleteMO((String.valueOf(resid)), vec, true);
				vec.clear();
			}
			for (String jobname : bgjoblist) {
				String ebgjobid = (String) existingbgjob.get(jobname);
				// An unknown job name becomes a new SAP-BGJOB child; getNewMO returns -1 on
				// failure.
				bgjobsid = ebgjobid != null ? Integer.parseInt(ebgjobid) : getNewMO(resid, jobname, jobname, "SAP-BGJOB", "SAP Backgroundjob");
				ArrayList<String> attrs = new ArrayList<String>();
				if (allAttrs.containsKey(String.valueOf(bgjobsid))) {
					attrs = allAttrs.get(String.valueOf(bgjobsid));
				}
				HashMap innermap = bgjobdata.get(jobname);
				String status = null;
				String currstatus = null;
				long date = 0;
				long age = 0;
				double delay = 0;
				double runtime = 0;
				if (innermap.get("CURRENTSTATUS") != null)
					currstatus = innermap.get("CURRENTSTATUS").toString();
				if (innermap.get("LASTRUNSTATUS") != null)
					status = innermap.get("LASTRUNSTATUS").toString();
				// Only the last-run codes 'A' and 'F' feed the pattern matcher, as 'Terminated'
				// and 'Finished'; other codes apply nothing.
				if (attrs.contains("3760")) {
					if (status.equals("A")) {
						apply.applyPatternMatcher(bgjobsid, 3760, "Terminated", coltime, "");
					} else if (status.equals("F")) {
						apply.applyPatternMatcher(bgjobsid, 3760, "Finished", coltime, "");
					}
				}
				// Age is milliseconds since the last run. It stays 0 when no date is given or the
				// date is 0.
				if (innermap.get("LASTRUNDATE") != null) {
					date = Long.parseLong(innermap.get("LASTRUNDATE").toString());
					long currenttime = System.currentTimeMillis();
					if (date != 0) {
						age = currenttime - date;
					}
				}
				if (innermap.get("RUNTIME") != null)
					runtime = Double.parseDouble(innermap.get("RUNTIME").toString());
				if (attrs.contains("3761"))
					apply.applyThreshold(bgjobsid, 3761, runtime, coltime);
				if (innermap.get("DELAY") != null)
					delay = Double.parseDouble(innermap.get("DELAY").toString());
				if (attrs.contains("3762"))
					apply.applyThreshold(bgjobsid, 3762, delay, coltime);
				// Age is converted to whole minutes by integer division: 150000 ms gives 2.
				if (attrs.contains("3763"))
					apply.applyThreshold(bgjobsid, 3763, age / (60 * 1000), coltime);
				ps.setDouble(1, bgjobsid);
				// The current-status codes R, Y, P and S become readable labels, and the text 'No
				// Released Job Exist' is stored unchanged.
				if (currstatus.equals("R"))
					ps.setString(2, "Active");
				else if (currstatus.equals("Y"))
					ps.setString(2, "Waiting for Free WP");
				else if (currstatus.equals("P"))
					ps.setString(2, "Scheduled");
				else if (currstatus.equals("S"))
					ps.setString(2, "Released");
				else if (currstatus.equals("No Released Job Exist"))
					ps.setString(2, "No Released Job Exist");
				// Terminated jobs also maintain a JSON trace file, named after the child ID, under
				// the SAP trace folder. Other statuses are stored as received.
				if (status.equals("F")) {
					ps.setString(3, "Finished");
				} else if (status.equals("A")) {
					ps.setString(3, "Terminated");
					// Terminated jobs keep their error log history in a JSON trace file
					String dirname = SAPUtil.SAP_TRACE_FILES;
					String filename = dirname + File.separator+ "SAP_JobTrace_" + bgjobsid + ".json";
					File dir = new File(dirname);
					File tracefile =  AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SAP_FOLDER, filename.toString(),
							true);

					try {
						// mkdir creates only the last directory level, and its result isn't
						// checked.
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						// For an existing file, each directory entry whose name starts with the
						// job's trace prefix triggers the comparison below. The stored maximum
						// LASTRUNDATETIME is read before this poll's batch runs, so it still holds
						// the previous run.
						if (tracefile.exists()) {
							String[] filelist = dir.list();
							for (int ii = 0; ii < filelist.length; ii++) {
								if (filelist[ii].startsWith("SAP_JobTrace_" + bgjobsid)) {
									String query = "select max(LASTRUNDATETIME) as lastrundatetime from AM_SAP_BACKGROUNDJOBINFO where resourceid="+bgjobsid;
									ResultSet rs = null;
									long olddate = 0;
									try {
										rs = AMConnectionPool.executeQueryStmt(query);
										while (rs.next()) {
											olddate = rs.getLong("lastrundatetime");
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										closeResultSet(rs);
									}
									// Prepend the latest error log only when a new run was seen
									if (date != olddate) {
										FileReader fr = new FileReader(tracefile);
										StringBuffer content = new StringBuffer();
										char[] buffer = new char[4096];
										int read = 0;
										// Reads the whole file. The first pass appends nothing
										// because read starts at 0, later passes append what was
										// read, and the loop ends when read returns -1.
										do {
										    content.append(buffer, 0, read);
										} while ((read = fr.read(buffer)) >= 0);
										fr.close();
										ArrayList tracelist = (ArrayList) des.getObject(content.toString());
										// The error log for this job and run count is fetched, and
										// only its first entry is placed at the front of the
										// stored list, keeping the newest first.
										ArrayList<Hashtable> countlist = (ArrayList) h.getErrorLog(jobname,innermap.get("JOBCOUNT").toString());
										tracelist.add(0, countlist.get(0));
										FileWriter fw = new FileWriter(tracefile);
										fw.write(des.getString(tracelist));
										fw.flush();
										fw.close();
									}
								}
							}
						} else {
							// A new file starts with the job's full error log, fetched with '*'
							// and sorted newest first.
							if (tracefile.createNewFile()) {
								FileWriter fw = new FileWriter(tracefile);
								ArrayList<Hashtable> countlist = (ArrayList) h.getErrorLog(jobname, "*");
								// Newest entries first
								Collections.sort(countlist, new Comparator<Hashtable>() {
									public int compare(Hashtable o1, Hashtable o2) {
										// Dates use the pattern 'MMM dd, yyyy h:mm:ss a' in the
										// default locale. A pair that fails to parse compares as
										// equal, and Collections.sort, being stable, keeps their
										// relative order.
										SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
										try {
											Date d1 = df.parse(o1.get("DATE").toString());
											Date d2 = df.parse(o2.get("DATE").toString());
											return Long.compare(d2.getTime(), d1.getTime());
										} catch (Exception e) {
											return 0;
										}
									}
								});
								fw.write(des.getString(countlist));
								fw.flush();
								fw.close();
							}
						}
					} catch (Exception e) {
						// Trace-file errors are printed only, and the row for the job is still
						// added.
						e.printStackTrace();
					}
				} else {
					ps.setString(3, status);
				}
				ps.setLong(4, date);
				ps.setDouble(5, runtime);
				ps.setDouble(6, delay);
				// The run count defaults to '-', and ISCCMSJOB is true only for jobs in the CCMS
				// list.
				if (innermap.get("JOBCOUNT") != null) {
					ps.setString(7, (String) innermap.get("JOBCOUNT"));
				} else {
					ps.setString(7, "-");
				}
				if (ccmslist.contains(jobname)) {
					ps.setBoolean(8, true);
				} else {
					ps.setBoolean(8, false);
				}
				ps.setLong(9, coltime);
				ps.setLong(10, age);
				ps.addBatch();
			}
			// The whole batch runs once, after the loop. An exception for any job jumps past this
			// line, so no rows are stored for that poll, though any children already created
			// remain.
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleBackgroundJobInfo() :: RESOURCEID: " + resid
					+ " :: Exception in insertion of backgroundjob :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Creates a child managed object of the given type, maps it under resid and adds dependent and
	 * inter-dependent attributes. The new ID is returned even if a step after create throws; -1
	 * means create itself failed. Used for background jobs, queue schedulers, queue data and
	 * locked users.
	 */
	public int getNewMO(int resid, String resourcename, String displayname, String type, String description) {
		int newmo = -1;
		try {
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo = new AMManagedObject();
			mo.setRESOURCENAME(resourcename);
			mo.setType(type);
			mo.setDISPLAYNAME(displayname);
			mo.setDESCRIPTION(description);
			dao.create(mo);
			newmo = mo.getRESOURCEID();
			DBUtil.insertParentChildMapper(resid, newmo);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(resid, newmo);
			adder.addInterDependentAttributes(newmo);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getNewMO() :: RESOURCEID: " + resid
					+ " :: Exception in new mo creation :: ErrorMessage: " + e.getMessage());
		}
		return newmo;
	}

	/**
	 * Static lookup of resid's children of one type, returned as resource name to child ID
	 * strings, using bound parameters. Errors are logged, and whatever was read is returned,
	 * possibly an empty map.
	 */
	public static HashMap getExistingChild(int resid, String type) {
		HashMap toret = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select pcm.CHILDID,mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=? and pcm.CHILDID=mo.RESOURCEID and mo.TYPE=?");
			ps.setLong(1, resid);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String resourcename = rs.getString("RESOURCENAME");
				String childid = rs.getString("CHILDID");
				toret.put(resourcename, childid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getExistingChild() :: RESOURCEID: " + resid
					+ " :: Exception in retrieving existing child mo :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toret;
	}

	/**
	 * Returns spool properties from the host's 'SpoolService' section. In modes '2' and '3',
	 * UsedNumbers is fetched separately and put at the top level of the map. USEDNUMBERS is always
	 * read from that top level, not from the host section. Returns null when the host is missing
	 * or anything throws.
	 */
	private Properties getSpoolInfo( CCMSQueryHandlerInf handler, String hostname)
	{
		try
		{
			String[] spoolinfo = {"Utilisation","NumberOfWpSPO","ErrorsInWpSPO","ErrorFreqInWpSPO","EndedWpSPO","QueueLength","ServiceQueue","ServiceQueuePriv","ServiceQueuePages","DeviceCacheUsed","DeviceCacheFixed","HostspoolListUsed","UsedNumbers"};
			HashMap spoolMap = null;
			if(newDC.equals("2")){
				spoolMap = handler.getPerfValuePerTab("SpoolTab","Cache", spoolinfo);
				spoolMap.put("UsedNumbers", handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool"));
			}else if(newDC.equals("3")){				
				spoolMap = handler.getPerfValuePerTab("SpoolTab","SpoolService", spoolinfo);
				spoolMap.put("UsedNumbers", handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool"));
			}else{
			    spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Spool System", spoolinfo);
			}
			HashMap hostdata = getHostData(spoolMap,hostname,spoolinfo);
			if(hostdata == null){
				return null;
			}
			HashMap spdata = (HashMap)hostdata.get("SpoolService");

			Properties p = new Properties();
			p.setProperty("UTILIZATION",String.valueOf(spdata.get("Utilisation")));
			p.setProperty("NUMBEROFWPSPO",String.valueOf(spdata.get("NumberOfWpSPO")));
			p.setProperty("ERRORSINWPSPO",String.valueOf(spdata.get("ErrorsInWpSPO")));
			p.setProperty("ENDEDWPSPO",String.valueOf(spdata.get("EndedWpSPO")));
			p.setProperty("QUEUELENGTH",String.valueOf(spdata.get("QueueLength")));
			p.setProperty("SERVICEQUEUE",String.valueOf(spdata.get("ServiceQueue")));
			p.setProperty("SERVICEQUEUEPRIV",String.valueOf(spdata.get("ServiceQueuePriv")));
			p.setProperty("SERVICEQUEUEPAGES",String.valueOf(spdata.get("ServiceQueuePages")));
			p.setProperty("DEVICECACHEUSED",String.valueOf(spdata.get("DeviceCacheUsed")));
			p.setProperty("DEVICECACHEFIXED",String.valueOf(spdata.get("DeviceCacheFixed")));
			p.setProperty("HOSTSPOOLLISTUSED",String.valueOf(spdata.get("HostspoolListUsed")));
			p.setProperty("USEDNUMBERS",String.valueOf(spoolMap.get("UsedNumbers")));
			
			return p;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getSpoolInfo() :: hostname: "+hostname+" :: Error occured in Spool insertion :: ErrorMessage: "+ e.getMessage());
		}
		return null;	
	}

	/**
	 * Replaces the stored work-process snapshot for resid. A null list keeps the previous rows;
	 * otherwise every row is deleted and the new list is inserted in one batch. classifyWPForTypes
	 * runs on the list before the database is touched.
	 */
	private void handleWorkProcessInfo(CCMSQueryHandlerInf handler, int resid, String hostname, long coltime)
	{
		ArrayList workProcesses = handler.getWorkProcessesInfo();	
		if(workProcesses == null)
		{
			return;
		}
		handler.classifyWPForTypes(workProcesses);
		if(debug)
		{
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" Total alerts = "+workProcesses.size());
		}

		try
		{
			// The delete runs before the batch is built, so an exception while reading any row
			// leaves no rows for this poll.
			AMConnectionPool.executeUpdateStmt("delete from AM_SAP_WorkProcessInfo where RESOURCEID="+resid);	
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_WorkProcessInfo (RESOURCEID,SERVERNAME,IDNO,TYPE,PID,STATUS,REASON,SEM,START,ERROR,CPU,TIME,USER_COL,REPORT,ACTION,TABLE_COL,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			for(int i=0,size = workProcesses.size(); i<size; i++)
			{
				HashMap workProcess = (HashMap)workProcesses.get(i);
				String serverName = (String)workProcess.get("ServerName");
				String no = (String)workProcess.get("No");
				// Type_ID and PID must be numeric. SEM and TIME default to 0 when blank, and ERROR
				// also when it is '**'; TIME is trimmed first. CPU must be present because its
				// length is read directly, and a blank CPU gives 0.
				int type_id = Integer.parseInt((String)workProcess.get("Type_ID"));
				String type = (String)workProcess.get("Type");
				int pid = Integer.parseInt((String)workProcess.get("PID"));
				String status = workProcess.get("STATUS")!=null?(String)workProcess.get("STATUS"):"";
				String reason = workProcess.get("REASON")!=null?(String)workProcess.get("REASON"):"";
				int sem = (workProcess.get("SEM") != null && ((String)workProcess.get("SEM")).length() > 0)?Integer.parseInt((String)workProcess.get("SEM")):0;
				String start = workProcess.get("START")!=null?(String)workProcess.get("START"):"";
				int error = (workProcess.get("ERROR") != null && ((String)workProcess.get("ERROR")).length() > 0 && !(((String)workProcess.get("ERROR")).equals("**")))?Integer.parseInt((String)workProcess.get("ERROR")):0;
				int time = (workProcess.get("TIME") != null && ((String)workProcess.get("TIME")).length() > 0)?Integer.parseInt(((String)workProcess.get("TIME")).trim()):0;
				String user = workProcess.get("USER")!=null?(String)workProcess.get("USER"):"";
				String report = workProcess.get("REPORT")!=null?(String)workProcess.get("REPORT"):"";
				String action = workProcess.get("ACTION")!=null?(String)workProcess.get("ACTION"):"";
				String tab = workProcess.get("TABLE")!=null?(String)workProcess.get("TABLE"):"";
				
				ps.setInt(1,resid);
				ps.setString(2,serverName);
				ps.setString(3,no);
				ps.setString(4,type);
				ps.setInt(5,pid);
				ps.setString(6,status);
				ps.setString(7,reason);
				ps.setInt(8,sem);
				ps.setString(9,start);
				ps.setInt(10,error);
				if(((String)workProcess.get("CPU")).length() > 0)
					ps.setInt(11,Integer.parseInt((String)workProcess.get("CPU")));
				else
					ps.setInt(11,0);
				ps.setInt(12,time);
				ps.setString(13,user);
				ps.setString(14,report);
				ps.setString(15,action);
				ps.setString(16,tab);
				ps.setLong(17,coltime);				
				ps.addBatch();	
			}
			long l = System.currentTimeMillis();
			// An empty list still clears the table but executes no batch.
			if(workProcesses.size() > 0){			
				AMConnectionPool.executeBatch(ps);
				AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" :: "+workProcesses.size()+" workProcesses from "+hostname+" inserted after "+(System.currentTimeMillis()-l)+" ms");
			}
		}
		catch (Exception e)
		{
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" :: Error occured in Workprocesses insertion :: ErrorMessage: "+ e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Replaces the stored alerts of resid with the current alerts for the polled host, then
	 * records counts, a severity for attribute 3799 and a pattern message for attribute 8090. A
	 * null from getAlerts returns early and keeps the old rows; an empty list clears them.
	 */
	private void handleAlerts(CCMSQueryHandlerInf handler, int resid, String hostname, long coltime,String alarmFilter)
	{
		ArrayList alerts = getAlerts(handler, alarmFilter);
		if(alerts == null)
		{
			return;
		}
		AMLog.logERPInfoDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: Total alerts = "+alerts.size());

		// 在删除旧数据前获取之前的告警ID集合，用于判断新告警
		HashSet<String> previousAlarmIds = new HashSet<String>();
		PreparedStatement prevPs = null;
		ResultSet prevRs = null;
		try
		{
			prevPs = AMConnectionPool.getPreparedStatement("select ALUNIQNUM,ALINDEX from AM_SAP_Alerts where resourceid=?");
			prevPs.setInt(1, resid);
			prevRs = prevPs.executeQuery();
			while(prevRs.next())
			{
				// Alerts are identified by ALUNIQNUM and ALINDEX joined with '_'. If this read
				// fails, the set stays empty and every current alert counts as new.
				previousAlarmIds.add(prevRs.getString("ALUNIQNUM") + "_" + prevRs.getString("ALINDEX"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: Error fetching previous alarm IDs :: "+ e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(prevRs, prevPs);
		}

		try
		{
			AMConnectionPool.executeUpdateStmt("delete from AM_SAP_Alerts where resourceid="+resid);	
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_Alerts (RESOURCEID,ALSYSID,MSEGNAME,ALUNIQNUM,ALINDEX,ALERTDATE,ALERTTIME,DUMMYALIGN,SHORTNAME,OBJECTNAME,ALSTATUS,COLOUR,SEVERITY,MSG,COLLECTIONTIME,ID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// The filter loop walks a clone, so removing entries from alerts doesn't shift the
			// indexes being read.
			ArrayList alertsCopy = ((ArrayList)alerts.clone());
			for(int i=0,size = alertsCopy.size(); i<size; i++)
			{
				HashMap alert = (HashMap)alertsCopy.get(i);
				Calendar d_cal = new GregorianCalendar();
				Calendar t_cal = new GregorianCalendar();
				long d = ((Date)alert.get("ALERTDATE")).getTime();
				long t = ((Date)alert.get("ALERTTIME")).getTime();
				d_cal.setTimeInMillis(d);
				t_cal.setTimeInMillis(t);
				d_cal.set(Calendar.HOUR_OF_DAY,t_cal.get(Calendar.HOUR_OF_DAY));
				d_cal.set(Calendar.MINUTE,t_cal.get(Calendar.MINUTE));
				
				// The third '_' part of MSEGNAME is compared with the host. A name with fewer than
				// three parts throws and ends the method. An alert is kept when that part equals
				// the hostname, its canonical name, its address or its host name ignoring case, or
				// is contained in the hostname: part 'ab' is kept for hostname 'xAB.y'.
				String[] hostnamefromcontext = alert.get("MSEGNAME").toString().split("_");
				if(!hostnamefromcontext[2].equalsIgnoreCase(hostname) && (hostname.toUpperCase().indexOf(hostnamefromcontext[2].toUpperCase()) == -1) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getCanonicalHostName()) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getHostAddress()) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getHostName())){
					alerts.remove(alertsCopy.get(i));
				}			
			}
			for(int i=0,size = alerts.size();i<size;i++)
			{
				HashMap alert = (HashMap)alerts.get(i);
				ps.setInt(1,resid);
				ps.setString(2,(String)alert.get("ALSYSID"));
				ps.setString(3,(String)alert.get("MSEGNAME"));
				ps.setString(4,(String)alert.get("ALUNIQNUM"));
				ps.setString(5,(String)alert.get("ALINDEX"));
				
				ps.setLong(6,((Date)alert.get("ALERTDATE")).getTime());
				ps.setLong(7,((Date)alert.get("ALERTTIME")).getTime());
				ps.setString(8,(String)alert.get("DUMMYALIGN"));
				ps.setString(9,(String)alert.get("SHORTNAME"));
				ps.setString(10,(String)alert.get("OBJECTNAME"));
				ps.setInt(11,Integer.parseInt(alert.get("ALSTATUS").toString()));
				ps.setInt(12,Integer.parseInt(alert.get("VALUE").toString()));
				ps.setInt(13,Integer.parseInt(alert.get("SEVERITY").toString()));
				ps.setString(14,(String)alert.get("MSG"));
				ps.setLong(15,coltime);
				// ID is the 1-based position in the filtered list.
				ps.setLong(16,(i+1));
				ps.addBatch();	
			}
			long l = System.currentTimeMillis();
			if(alerts.size() > 0){
				ps.executeBatch();
				AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: "+alerts.size()+" alerts from "+hostname+" inserted after "+(System.currentTimeMillis()-l)+" ms");
			}

			// 调用存储统计信息的方法，传入之前的告警ID集合
			storeAlarmCounts(alerts, resid, coltime, previousAlarmIds);

			// Severity and pattern message are derived from the filtered alerts. The severity
			// string from getSeverityAndMessage is parsed here, so it must stay numeric.
			AMThresholdApplier apply = new AMThresholdApplier();
			HashMap map = getSeverityAndMessage(alerts , resid , coltime);
			int sev = Integer.parseInt(map.get("severity").toString());
			String message = (String) map.get("message");
			apply.applyThreshold(resid,3799,sev,coltime,message);
			String patternMatchMsg = (String)map.get("stringPatternMsg");
			apply.applyPatternMatcher(resid,8090,patternMatchMsg,coltime,"");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID:  "+resid+" :: Error occured in Alerts insertion :: ErrorMessage: "+ e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * 统计告警数量，包括总告警数和各种警告类型的数量
	 * @param alerts 告警列表
	 * @param resid 资源ID
	 * @param coltime 采集时间
	 * @param previousAlarmIds 刷新前的告警ID集合
	 */
	private void storeAlarmCounts(ArrayList alerts, int resid, long coltime, HashSet<String> previousAlarmIds)
	{
		// Counts are taken over the filtered alerts. A SHORTNAME is checked against the R3SYSLOG,
		// UPDATE and R3ABAP lists in that order, so a name in several lists counts only in the
		// first. Null or unlisted names count as other.
		PreparedStatement ps = null;
		int totalAlarms = alerts.size();
		int r3syslogCount = 0;
		int updateCount = 0;
		int r3abapCount = 0;
		int otherCount = 0;

		// 新增的告警计数
		int newTotalAlarms = 0;
		int newR3syslogCount = 0;
		int newUpdateCount = 0;
		int newR3abapCount = 0;
		int newOtherCount = 0;

		try
		{
			List<String> r3syslogList = Arrays.asList(SAPUtil.R3SYSLOG);
			List<String> updateList = Arrays.asList(SAPUtil.UPDATE);
			List<String> r3abapList = Arrays.asList(SAPUtil.R3ABAP);

			// 统计各类告警数量
			for(int i = 0, size = alerts.size(); i < size; i++)
			{
				HashMap alert = (HashMap)alerts.get(i);
				String shortname = (String)alert.get("SHORTNAME");
				
				// 判断该告警是否为新告警
				boolean isNewAlarm = !previousAlarmIds.contains(alert.get("ALUNIQNUM") + "_" + alert.get("ALINDEX"));

				// Example: two syslog names, one of them new, plus one new alert with a null name,
				// give total 3, syslog 2, other 1, new total 2, new syslog 1 and new other 1.
				if(shortname != null && r3syslogList.contains(shortname))
				{
					r3syslogCount++;
					if(isNewAlarm) newR3syslogCount++;
				}
				else if(shortname != null && updateList.contains(shortname))
				{
					updateCount++;
					if(isNewAlarm) newUpdateCount++;
				}
				else if(shortname != null && r3abapList.contains(shortname))
				{
					r3abapCount++;
					if(isNewAlarm) newR3abapCount++;
				}
				else
				{
					otherCount++;
					if(isNewAlarm) newOtherCount++;
				}
				
				if(isNewAlarm) newTotalAlarms++;
			}

			// 插入统计信息
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_AlertsCount (RESOURCEID,TOTALALARMS,R3SYSLOGCOUNT,UPDATECOUNT,R3ABAPCOUNT,OTHERCOUNT,NEWTOTALALARMS,NEWR3SYSLOGCOUNT,NEWUPDATECOUNT,NEWR3ABAPCOUNT,NEWOTHERCOUNT,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			// One AM_SAP_AlertsCount row is written per poll. A failure here is logged, and the
			// thresholds below still run.
			ps.setInt(1, resid);
			ps.setInt(2, totalAlarms);
			ps.setInt(3, r3syslogCount);
			ps.setInt(4, updateCount);
			ps.setInt(5, r3abapCount);
			ps.setInt(6, otherCount);
			ps.setInt(7, newTotalAlarms);
			ps.setInt(8, newR3syslogCount);
			ps.setInt(9, newUpdateCount);
			ps.setInt(10, newR3abapCount);
			ps.setInt(11, newOtherCount);
			ps.setLong(12, coltime);
			AMConnectionPool.executeUpdateStmt(ps);

			AMLog.logERPDC("SAPDataCollector :: storeAlarmCounts() :: RESOURCEID: "+resid+" :: Alarm counts stored - " +
				"Total:" + totalAlarms + ", R3Syslog:" + r3syslogCount + ", Update:" + updateCount +
				", R3Abap:" + r3abapCount + ", Other:" + otherCount +
				", New:" + newTotalAlarms + ", NewR3Syslog:" + newR3syslogCount + ", NewUpdate:" + newUpdateCount +
				", NewR3Abap:" + newR3abapCount + ", NewOther:" + newOtherCount);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: storeAlarmCounts() :: RESOURCEID: "+resid+" :: Error occurred in storing alarm counts :: ErrorMessage: "+ e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}

		// 对统计数据进行阈值检查
		AMThresholdApplier apply = new AMThresholdApplier();
		
		// 属性ID与 values 中的统计值按顺序一一对应
		int[] attributeIds = {
			85108,
			85109,
			85110,
			85111,
			85112,
			85113,
			85114,
			85115,
			85116,
			85117
		};
		
		// All ten thresholds are applied on every call without checking the configured attribute
		// list, using the counts gathered above even when the insert failed.
		int[] values = {
			totalAlarms,
			r3syslogCount,
			updateCount,
			r3abapCount,
			otherCount,
			newTotalAlarms,
			newR3syslogCount,
			newUpdateCount,
			newR3abapCount,
			newOtherCount
		};
		
		for (int i = 0; i < attributeIds.length; i++) {
			apply.applyThreshold(resid, attributeIds[i], values[i], coltime, displayName, resType);
		}
	}

	/**
	 * Splits the comma-separated filter: entries containing '-' go to the short-name/object-name
	 * list, the rest to the short-name list, so 'A,B-C' gives ['A'] and ['B-C']. An empty filter
	 * returns an empty list without contacting the system, and a null fetch result also yields an
	 * empty list. An exception returns null.
	 */
	private ArrayList getAlerts( CCMSQueryHandlerInf handler, String alarmFilter)
	{
		try
		{	
			String[] alertinfo = null;
			alertinfo = alarmFilter.split(",");
			List<String> shortNameFilter = new ArrayList<String>();
			List<String> shortNameObjNameFilter = new ArrayList<String>();
			for(int i=0;i< alertinfo.length;i++){
				if(alertinfo[i].contains("-")){
					shortNameObjNameFilter.add(alertinfo[i]);
				}else{
					shortNameFilter.add(alertinfo[i]);
				}
			}	
			ArrayList alerts = new ArrayList();
			if(alertinfo.length >0 && !alarmFilter.equals("")){
			 ArrayList fetchedAlerts = handler.getAlerts("SAP CCMS Monitor Templates","Entire System",shortNameFilter,shortNameObjNameFilter);
				if(fetchedAlerts != null){
					alerts = fetchedAlerts;
				}
			}
			return alerts;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getAlerts() :: alarmFilter: "+alarmFilter+" :: Error occured in getAlerts :: ErrorMessage: "+ e.getMessage());
		}
		return null;
	}

    /**
     * Stores tRFC entries newer than the last collection and applies attribute 3790 from their
     * states. Exceptions are caught and logged inside the method.
     */
    private void handleTRFCCall(CCMSQueryHandlerInf h, int resid, long coltime, ArrayList<String> attrs) throws Exception {
        long prvpoll = 0L;
        try {
            // With am.sap.delete.rfc.mo on, all stored tRFC rows of resid are removed first, so
            // the table then holds only entries from this fetch.
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                PreparedStatement ps1 = null;
                try {
                    ps1 = AMConnectionPool.getPreparedStatement("DELETE from AM_SAP_TRFCCallInfo where RESOURCEID=?");
                    ps1.setInt(1, resid);
                    AMConnectionPool.executeUpdateStmt(ps1);
                    AMLog.logERPDC("SAPDataCollector :: handleTRFCCall() :: RESOURCEID: "+resid+" :: AM_SAP_TRFCCallInfo - deletion successful");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            }
            HashMap<String, HashMap> table = new HashMap<String, HashMap>();
            if (!restrictedRFC.contains(resid + "#TRFC")) {
                try {
                    prvpoll = ConfMonitorUtil.getInstance().getLastDCTime(String.valueOf(resid));
                    // A last collection time of 0 means none was recorded. The current poll time
                    // is used instead, so only entries from this moment on match.
                    if (prvpoll == 0L) {
                        prvpoll = coltime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = sdf.format(new Date(prvpoll));
                // The 'yyyyMMddHHmmss' stamp is split after eight characters into the SAP date and
                // time fields, and each is compared with '>=' on its own.
                String condition = "ARFCDATUM >= '" + date.substring(0, 8) + "' AND ARFCUZEIT >= '" + date.substring(8, 14) + "'";
                table = h.getTRFCData(condition);
                PreparedStatement ps = null;
                try {
                    if (!table.isEmpty()) {
                        ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_TRFCCallInfo (RESOURCEID,TID,CALLER,FNAME,DESTINATION,TIME,STATUS,MESSAGE,TCODE,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?)");
                        for (String key : table.keySet()) {
                            HashMap rfc = table.get(key);
                            ps.setInt(1, resid);
                            ps.setString(2, (String) rfc.get("ARFCTIDCNT"));
                            ps.setString(3, (String) rfc.get("ARFCUSER"));
                            ps.setString(4, (String) rfc.get("ARFCFNAM"));
                            ps.setString(5, (String) rfc.get("ARFCDEST"));
                            // Date and time fields are concatenated and parsed with the same
                            // 14-digit pattern. A parse failure stops the batch building, so
                            // nothing is inserted, but the severity below is still computed from
                            // the table.
                            Date dt = sdf.parse(rfc.get("ARFCDATUM").toString() + rfc.get("ARFCUZEIT"));
                            ps.setLong(6, dt.getTime());
                            ps.setString(7, (String) rfc.get("ARFCSTATE"));
                            ps.setString(8, (String) rfc.get("ARFCMSG"));
                            ps.setString(9, (String) rfc.get("ARFCTCODE"));
                            ps.setLong(10, coltime);
                            ps.addBatch();
                        }
                        AMConnectionPool.executeBatch(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            AMThresholdApplier apply = new AMThresholdApplier();
            // Severity uses the fetched table, which stays empty when tRFC is restricted. The
            // threshold is applied only when a result came back.
            HashMap map = getSeverityAndMessageOfTRFC(resid, table);
            if (!map.isEmpty()) {
                int sev = Integer.parseInt(map.get("severity").toString());
                String message = (String)map.get("message");
                apply.applyThreshold(resid, 3790, sev, coltime, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleTRFCCall() :: RESOURCEID: "+resid+" :: Error occured in TRFC Insertion :: ErrorMessage: "+e.getMessage());
        }
    }

    /**
     * Keeps outbound queue scheduler children in step with the system and stores one
     * AM_SAP_QSchedularInfo row per scheduler. The three other queue handlers follow the same
     * steps with their own types, tables and attributes.
     */
    private void handleQoutSchedular(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> table = new HashMap();
        try {
            // Existing children are loaded even when the fetch is restricted, because the deletion
            // step below works from them.
            HashMap existingSchdlr = SAPDataCollector.getExistingChild(resid, "SAP_QOUT_SCHEDULAR");
            if (!restrictedRFC.contains(resid + "#QOUTSCH")) {
                table = h.getQoutScheduler();
                if (!table.isEmpty()) {
                    // The statement is prepared only when something was fetched; finally closes it
                    // whether or not it was created.
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QSchedularInfo (RESOURCEID,QTYPE,CLIENT,STATE,GROUPINFO,HOST,TIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String schdlrName : table.keySet()) {
                        HashMap qoutschedular = table.get(schdlrName);
                        String eschdlrID = (String) existingSchdlr.get(schdlrName);
                        // Unknown scheduler names become SAP_QOUT_SCHEDULAR children. The child's
                        // own attribute list decides whether 3771 is pattern-matched on the state.
                        int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : this.getNewMO(resid, schdlrName, schdlrName, "SAP_QOUT_SCHEDULAR", "SAP Qout Schedular");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                            attrs = allAttrs.get(String.valueOf(schdlrID));
                        }
                        ps.setInt(1, schdlrID);
                        ps.setString(2, "QOUT");
                        ps.setString(3, (String)qoutschedular.get("CLIENT"));
                        if (qoutschedular.get("STATE") != null && attrs.contains("3771")) {
                            apply.applyPatternMatcher(schdlrID, 3771, qoutschedular.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(4, (String)qoutschedular.get("STATE"));
                        ps.setString(5, (String)qoutschedular.get("GROUPINFO"));
                        ps.setString(6, (String)qoutschedular.get("HOST"));
                        ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        // Seen names are removed from the existing map only when deletion is
                        // enabled, which leaves the unseen ones for the step below.
                        if (existingSchdlr.containsKey(schdlrName) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingSchdlr.remove(schdlrName);
                        }
                    }
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            // Children whose names weren't fetched are deleted in chunks, flushed once the list
            // exceeds 50, so 120 stale children are deleted as 51, 51 and then 18. A restricted
            // fetch leaves the table empty, so when restriction and deletion are both on, every
            // existing child of this type is deleted.
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingSchdlr.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!table.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDataCollector :: handleQoutSchedular() :: RESOURCEID: "+resid+" :: exceeding 50 entries in QoutSchedular");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQoutSchedular() :: RESOURCEID: "+resid+" :: Error occured in QoutSchedular :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Same flow as the outbound scheduler, for SAP_QIN_SCHEDULAR children and attribute 3776,
     * except that the state is turned into a word before matching and storage.
     */
    private void handleQinschedular(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> table = new HashMap();
        try {
            HashMap existingSchdlr = SAPDataCollector.getExistingChild(resid, "SAP_QIN_SCHEDULAR");
            if (!restrictedRFC.contains(resid + "#QINSCH")) {
                table = h.getQinScheduler();
                if (!table.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QSchedularInfo (RESOURCEID,QTYPE,CLIENT,STATE,GROUPINFO,HOST,TIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String schdlrName : table.keySet()) {
                        HashMap qoutschedular = table.get(schdlrName);
                        String eschdlrID = (String) existingSchdlr.get(schdlrName);
                        int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : this.getNewMO(resid, schdlrName, schdlrName, "SAP_QIN_SCHEDULAR", "SAP Qin Schedular");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                            attrs = allAttrs.get(String.valueOf(schdlrID));
                        }
                        ps.setInt(1, schdlrID);
                        ps.setString(2, "QIN");
                        ps.setString(3, (String)qoutschedular.get("CLIENT"));
                        // STATE must be present, since toString is called on it. Codes A, I, S, C,
                        // W, T, L and B map to labels, and any other code is stored unchanged, so
                        // the description is never null.
                        String state = qoutschedular.get("STATE").toString();
                        String stateDesc = state;
                        if (state.equals("A")) {
                            stateDesc = "ACTIVE";
                        } else if (state.equals("I")) {
                            stateDesc = "INACTIVE";
                        } else if (state.equals("S")) {
                            stateDesc = "SYSFAIL";
                        } else if (state.equals("C")) {
                            stateDesc = "CPICERR";
                        } else if (state.equals("W")) {
                            stateDesc = "WAITING";
                        } else if (state.equals("T")) {
                            stateDesc = "STARTING";
                        } else if (state.equals("L")) {
                            stateDesc = "RESOURCE LACK";
                        } else if (state.equals("B")) {
                            stateDesc = "BATCH";
                        }
                        if (stateDesc != null && attrs.contains("3776")) {
                            apply.applyPatternMatcher(schdlrID, 3776, stateDesc, coltime, "");
                        }
                        ps.setString(4, stateDesc);
                        ps.setString(5, (String)qoutschedular.get("GROUPINFO"));
                        ps.setString(6, (String)qoutschedular.get("HOST"));
                        ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        if (existingSchdlr.containsKey(schdlrName) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingSchdlr.remove(schdlrName);
                        }
                    }
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingSchdlr.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!table.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    // Same 50-entry chunking as the outbound scheduler handler.
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector :: handleQinschedular :: exceeding 50 entries in Qinschedular");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQinschedular() :: RESOURCEID: "+resid+" :: Error occured in Qinschedular :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Same flow for outbound queue entries as SAP_QOUT_DATA children, storing client, queue name,
     * destination, state, message and date. State and message are pattern-matched against
     * attributes 3781 and 3782 when the child has them.
     */
    private void handleQoutData(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> list = new HashMap();
        try {
            HashMap existingqout = SAPDataCollector.getExistingChild(resid, "SAP_QOUT_DATA");
            if (!restrictedRFC.contains(resid + "#QOUTDATA")) {
                list = h.getQoutData();
                if (!list.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QoutData (RESOURCEID,CLIENT,QNAME,DESTINATION,STATE,MSG,DATE,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String qname : list.keySet()) {
                        HashMap qoutdata = list.get(qname);
                        String eqoutID = (String) existingqout.get(qname);
                        int qoutID = eqoutID != null ? Integer.parseInt(eqoutID) : this.getNewMO(resid, qname, qname, "SAP_QOUT_DATA", "SAP Qout Data");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(qoutID))) {
                            attrs = allAttrs.get(String.valueOf(qoutID));
                        }
                        ps.setInt(1, qoutID);
                        ps.setString(2, (String)qoutdata.get("CLIENT"));
                        ps.setString(3, (String)qoutdata.get("QNAME"));
                        ps.setString(4, (String)qoutdata.get("DEST"));
                        if (qoutdata.get("STATE") != null && attrs.contains("3781")) {
                            apply.applyPatternMatcher(qoutID, 3781, qoutdata.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(5, (String)qoutdata.get("STATE"));
                        if (qoutdata.get("MSG") != null && attrs.contains("3782")) {
                            apply.applyPatternMatcher(qoutID, 3782, qoutdata.get("MSG").toString(), coltime, "");
                        }
                        ps.setString(6, (String)qoutdata.get("MSG"));
                        // DATE must be present and hold whole milliseconds as text. A missing or
                        // non-numeric value throws, which skips the insert and the deletion step.
                        ps.setLong(7, Long.parseLong(qoutdata.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        if (existingqout.containsKey(qname) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingqout.remove(qname);
                        }
                    }
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingqout.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector : exceeding 50 entries in QoutData");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQoutData() :: RESOURCEID: "+resid+" :: Error occured in QoutData :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Same flow for inbound queue entries as SAP_QIN_DATA children, with attribute 3786 for the
     * state and 3787 for the message. Errors here are printed without a log entry.
     */
    private void handleQinData(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> list = new HashMap();
        try {
            HashMap existingqin = SAPDataCollector.getExistingChild(resid, "SAP_QIN_DATA");
            if (!restrictedRFC.contains(resid + "#QINDATA")) {
                list = h.getQinData();
                if (!list.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QinData (RESOURCEID,CLIENT,QNAME,STATE,MSG,DATE,COLLECTIONTIME) values(?,?,?,?,?,?,?)");
                    for (String qname : list.keySet()) {
                        HashMap qoutdata = list.get(qname);
                        String eqinID = (String) existingqin.get(qname);
                        int qinID = eqinID != null ? Integer.parseInt(eqinID) : this.getNewMO(resid, qname, qname, "SAP_QIN_DATA", "SAP Qin Data");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(qinID))) {
                            attrs = allAttrs.get(String.valueOf(qinID));
                        }
                        ps.setInt(1, qinID);
                        ps.setString(2, (String)qoutdata.get("CLIENT"));
                        ps.setString(3, (String)qoutdata.get("QNAME"));
                        if (qoutdata.get("STATE") != null && attrs.contains("3786")) {
                            apply.applyPatternMatcher(qinID, 3786, qoutdata.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(4, (String)qoutdata.get("STATE"));
                        if (qoutdata.get("MSG") != null && attrs.contains("3787")) {
                            apply.applyPatternMatcher(qinID, 3787, qoutdata.get("MSG").toString(), coltime, "");
                        }
                        ps.setString(6, (String)qoutdata.get("MSG"));
                        ps.setString(5, (String)qoutdata.get("MSG"));
                        ps.setLong(6, Long.parseLong(qoutdata.get("DATE").toString()));
                        ps.setLong(7, coltime);
                        ps.addBatch();
                        if (existingqin.containsKey(qname) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingqin.remove(qname);
                        }
                    }
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingqin.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector :: handleQinData() :: exceeding 50 entries in QinData");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * Builds the alert summary. Severity comes from the highest VALUE: 0 or 1 gives '5', 2 gives
	 * '4' and anything higher gives '1', so values 1, 2, 1 give '4'. The message lists every alert
	 * text separated by <br> under 'System error occurred.', or the no-system-error text when
	 * there are none. The pattern message uses the configuration cached under '<resid>_8090'.
	 */
	private HashMap getSeverityAndMessage(ArrayList alerts, int resid, long coltime) {
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap map = new HashMap();
		HashMap<String, String> info = AMCacheHandler.getThresholdConfiguration(resid + "_8090");
		HashMap<String, String> staticsInfo = new HashMap<String, String>();
		StringBuffer message = new StringBuffer();
		StringBuffer criticalMsg = new StringBuffer();
		StringBuffer warningMsg = new StringBuffer();
		StringBuffer clearMsg = new StringBuffer();
		int serialCritcal = 1;
		int serialWarning = 1;
		int toret = 0;
		if (alerts.size() == 0) {
			message.append(FormatUtil.getString("am.webclient.sap.nosystemerror")).append("<br>");
		}
		String status = "";
		for (int i = 0, size = alerts.size(); i < size; i++) {
			HashMap alert = (HashMap) alerts.get(i);
			int sev = Integer.parseInt(alert.get("VALUE").toString());
			if ((toret == 0) || (sev > toret)) {
				toret = sev;
			}

			String msg = (String) alert.get("MSG");
			if (i == 0) {
				message.append(FormatUtil.getString("System error occurred") + ".<br><br>").append(msg);
			} else {
				message.append("<br>").append(msg);
			}

			String value = msg;
			try {
				// Each text is tested against the critical condition first. Once one text has
				// matched as critical, warning and clear texts stop being collected, and clear
				// texts are collected only until a critical or warning match occurs. With no
				// configuration cached, the lookup throws inside the try for every alert, and all
				// three texts stay empty.
				if ((Boolean) apply.checkForMatch(value, info.get("CRITICALTHRESHOLDCONDITION"), info.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
					criticalMsg.append("-> \n " + serialCritcal++ + ". " + value);
					status = "CRITICAL";
				} else if ((!status.equals("CRITICAL")) && (Boolean) apply.checkForMatch(value, info.get("WARNINGTHRESHOLDCONDITION"), info.get("WARNINGTHRESHOLDVALUE")).get("isMatched")) {
					warningMsg.append("-> \n " + serialWarning++ + ". " + value);
					status = "WARNING";
				} else if ((!status.equals("CRITICAL")) && (!status.equals("WARNING"))) {
					clearMsg.append("-> \n " + value + " ");
					status = "CLEAR";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The pattern message is the critical text if there is any, else the warning text, else
		// the clear text.
		if ((!criticalMsg.toString().equals("")) && (!criticalMsg.equals(null))) {
			map.put("stringPatternMsg", criticalMsg.toString());
		} else if ((!warningMsg.toString().equals("")) && (!warningMsg.equals(null))) {
			map.put("stringPatternMsg", warningMsg.toString());
		} else {
			map.put("stringPatternMsg", clearMsg.toString());
		}
		if ((toret == 1) || (toret == 0))
			map.put("severity", "5");
		else if (toret == 2)
			map.put("severity", "4");
		else {
			map.put("severity", "1");
		}

		map.put("message", message.toString());
		return map;
	}

	/**
	 * Builds a pattern-match message for one text column of the lock entries, using the threshold
	 * configuration cached under '<resid>_<attributeID>'. With no rows or no configuration, the
	 * result is an empty string.
	 */
	private HashMap getSeverityMessageForStringAttribute(ArrayList tableData, int resid, int attributeID, String column, String attributeName) {
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap map = new HashMap();
		HashMap<String, String> info = AMCacheHandler.getThresholdConfiguration(resid + "_" + attributeID);
		StringBuffer message = new StringBuffer();
		StringBuffer criticalMsg = new StringBuffer();
		StringBuffer warningMsg = new StringBuffer();
		StringBuffer clearMsg = new StringBuffer();

		int serialCritical = 0;
		int serialWarning = 0;

		if ((tableData.size() != 0) && (info != null)) {
			criticalMsg.append(":");
			warningMsg.append(":");
			String status = "";
			for (int i = 0; i < tableData.size(); i++) {
				HashMap rowEntry = (HashMap) tableData.get(i);
				String msg = (String) rowEntry.get(column);
				String timeStamp = "";
				// Each row needs DATE and TIME as Date objects for the time stamp shown after the
				// user name.
				timeStamp = SAPUtil.getTimeStamp((Date) rowEntry.get("DATE"), (Date) rowEntry.get("TIME"));
				String value = msg;
				try {
					if ((Boolean) apply.checkForMatch(value, info.get("CRITICALTHRESHOLDCONDITION"), info.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
						// A match is listed while the counter before incrementing is at most 10. A
						// '&N more locks' suffix with N = counter - 10 is added afterwards, so 15
						// critical matches end with '&5 more locks'.
						if (serialCritical++ <= 10) {
							criticalMsg.append("\n\t - User : " + (String) rowEntry.get("USERNAME") + " (" + timeStamp + ")" + " has " + attributeName + " as " + value);
						}
						status = "CRITICAL";
					} else if ((!status.equals("CRITICAL")) && (Boolean) apply.checkForMatch(value, info.get("WARNINGTHRESHOLDCONDITION"), info.get("WARNINGTHRESHOLDVALUE")).get("isMatched")) {
						if (serialWarning++ <= 10) {
							warningMsg.append("\n\t - User : " + (String) rowEntry.get("USERNAME") + " (" + timeStamp + ")" + "  has " + attributeName + " as " + value);
						}
						status = "WARNING";
					} else if ((!status.equals("CRITICAL")) && (!status.equals("WARNING"))) {
						clearMsg.append("-> \n " + value + " ");
						status = "CLEAR";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (serialCritical > 10) {
				criticalMsg.append("\n&" + (serialCritical - 10) + " more locks");
			}
			if (serialWarning > 10) {
				warningMsg.append("\n&" + (serialWarning - 10) + " more locks");
			}
		}

		if ((!criticalMsg.toString().equals("")) && (!criticalMsg.equals(null))) {
			map.put("stringPatternMsg", criticalMsg.toString());
		} else if ((!warningMsg.toString().equals("")) && (!warningMsg.equals(null))) {
			map.put("stringPatternMsg", warningMsg.toString());
		} else {
			map.put("stringPatternMsg", clearMsg.toString());
		}
		return map;
	}

	/**
	 * Stores up to recordLimit process-chain runs for resid. Pattern matchers for chain ID, log
	 * ID, type, analysed status and reported status are applied on the parent when those
	 * attributes are configured.
	 */
	private void handleProcessChains(CCMSQueryHandlerInf h, int resid, long coltime, ArrayList<String> attrs) throws Exception {
		try {
			HashMap<String, HashMap> table = new HashMap<String, HashMap>();
			// Configurable record limit - default to 50 if not configured
			int recordLimit = 50;
			try {
				// The limit comes from server configuration and defaults to 50; a value that isn't
				// a number is logged and 50 is kept.
				String limitStr = DBUtil.getServerConfigValue("am.sap.process.chains.last.n.records");
				if (limitStr != null && !limitStr.isEmpty()) {
					recordLimit = Integer.parseInt(limitStr);
				}
			} catch (Exception e) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Using default record limit (50)");
			}

			// Configurable number of days to filter on DATUM field
			// Default is 0 (no filter) - when set to a positive number N, only records from the last N days are fetched
			int filterDays = 0;
			try {
				String filterDaysStr = DBUtil.getGlobalConfigValue("am.sap.process.chains.filter.days");
				if (filterDaysStr != null && !filterDaysStr.isEmpty()) {
					filterDays = Integer.parseInt(filterDaysStr);
				}
			} catch (Exception e) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Using default filter days (0 - no filter)");
				e.printStackTrace();
			}

			// Build SAP condition on DATUM field (format: YYYYMMDD)
			String condition = "";
			// A positive day count builds a DATUM condition: 7 days means DATUM >= the date 7 days
			// before now, formatted yyyyMMdd with the US locale. Zero or less sends an empty
			// condition.
			if (filterDays > 0) {
				Calendar cal = Calendar.getInstance();
				// Calculate date N days ago
				cal.add(Calendar.DAY_OF_YEAR, -filterDays);
				String cutoffDatum = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
				condition = "DATUM >= '" + cutoffDatum + "'";
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Applying SAP condition: " + condition);
			}
			// The limit is passed to the fetch and applied again while inserting, in case more
			// rows come back.
			table = h.getProcessChainsData(condition, recordLimit);
			AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: PrcoessChains Count : " + table.size());
			// Only logs; the trimming happens in the insert loop.
			if (table.size() > recordLimit) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Retrieved " + table.size() + " records, limiting to top " + recordLimit + " records");
			}
			PreparedStatement ps = null;
			int insertCount = 0;
			try {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_ProcessChainInfo (RESOURCEID,CHAIN_ID,LOGID,DATE,DRAW_TYPE,DRAW_VARIANT,ANALYZED_STATUS,ANALYZED,REPORTED_STATUS,META_REPORTED,SYNCHRONOUS,MANUAL_ABORT,COLLECTIONTIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
				Iterator<String> iterator = table.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Limit the number of records inserted
					if (insertCount >= recordLimit) {
						// Entries past the limit are removed from the table itself, in its
						// iteration order, so the threshold messages below only see stored
						// entries.
						iterator.remove();
						continue;
					}
					HashMap procesChain = table.get(key);
					ps.setInt(1, resid);
					ps.setString(2, (String) procesChain.get("CHAIN_ID"));
					ps.setString(3, (String) procesChain.get("LOG_ID"));

			// Convert SAP DATE and TIME strings to a single timestamp (millis)
			String datum = getStringValue(procesChain, "DATUM");
			String zeit = getStringValue(procesChain, "ZEIT");
			// Date and time are combined into one millisecond value by SAPUtil. Status codes are
			// mapped before storage with the same mapping the severity messages use.
			long dateMillis = SAPUtil.parseSAPDateTime(datum, zeit);

			ps.setLong(4, dateMillis);

			ps.setString(5, getStringValue(procesChain, "DRAW_TYPE"));
			ps.setString(6, getStringValue(procesChain, "DRAW_VARIANT"));

			// Map SAP status codes before storing them
			String analyzedStatus = SAPUtil.mapStatusCode(getStringValue(procesChain, "ANALYZED_STATUS"));
			ps.setString(7, analyzedStatus);
			ps.setBoolean(8, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "ANALYZED")));
			String reportedStatus = SAPUtil.mapStatusCode(getStringValue(procesChain, "REPORTED_STATUS"));
			ps.setString(9, reportedStatus);

					ps.setLong(10, SAPUtil.parseSAPTimestampToMillis(getStringValue(procesChain, "META_REPORTED")));
					// Map SAP flag fields to booleans
					ps.setBoolean(11, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "SYNCHRONOUS")));
					ps.setBoolean(12, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "MANUAL_ABORT")));

					ps.setLong(13, coltime);
					ps.addBatch();
					insertCount++;
				}
				// The batch runs only when something was added. A batch failure is logged, and the
				// thresholds still run on the table.
				if (insertCount > 0) {
					try {
						ps.executeBatch();
						AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Successfully inserted " + insertCount + " Process Chain records");
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error during batch insert :: ErrorMessage: " + e.getMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error in Process Chains insertion :: ErrorMessage: " + e.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}

			// Threshold configuration for Process Chains metrics
			try {
				AMThresholdApplier apply = new AMThresholdApplier();

				if (attrs.contains(String.valueOf(4022))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4022, "CHAIN_ID", FormatUtil.getString("am.webclient.sap.processchains.chain.id") );
					apply.applyPatternMatcher(resid, 4022, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4023))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4023, "LOG_ID", FormatUtil.getString("am.webclient.sap.processchains.log.id"));
					apply.applyPatternMatcher(resid, 4023, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4026))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4026, "DRAW_TYPE", FormatUtil.getString("am.webclient.sap.processchains.type"));
					apply.applyPatternMatcher(resid, 4026, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4028))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4028, "ANALYZED_STATUS", FormatUtil.getString("am.webclient.sap.processchains.analyzed.status"));
					apply.applyPatternMatcher(resid, 4028, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4030))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4030, "REPORTED_STATUS", FormatUtil.getString("am.webclient.sap.processchains.reported.status"));
					apply.applyPatternMatcher(resid, 4030, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error configuring threshold for Process Chains metrics :: ErrorMessage: " + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error occured in Process Chains Insertion :: ErrorMessage: " + e.getMessage());
		}
	}

	/**
	 * Finds the polled host's entry in a map keyed by host names. A key matches when it equals the
	 * hostname ignoring case, is contained in the upper-cased hostname, or equals the resolved
	 * canonical name, address or host name; key 'ab' matches hostname 'xAB.y'. The first match in
	 * iteration order is returned and sets hostInfoFound. No match, or a resolution failure,
	 * returns null. data must be non-null.
	 */
	private HashMap getHostData(HashMap data, String hostname, String... attrs) {
		List<String> attributes = Arrays.asList(attrs);
		Iterator iter = data.keySet().iterator();
		// The address is resolved only while the field is empty. A failure is printed, and
		// matching continues.
		if (hostNameAndIp == null || hostNameAndIp.equals("")) {
			try {
				hostNameAndIp = InetAddress.getByName(hostname).getHostAddress();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		try {
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// The conditions short-circuit, so a plain name match skips the resolution calls;
				// otherwise each key can resolve the hostname up to three times.
				if (key.equalsIgnoreCase(hostname) || (hostname.toUpperCase().indexOf(key.toUpperCase()) != -1) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getCanonicalHostName()) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getHostAddress()) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getHostName())) {
					hostInfoFound = true;
					return (HashMap) data.get(key);
				}
			}
			AMLog.logERPDC("SAPDataCollector :: getHostData() :: Host information not found for server " + hostname + " ( Canonical Host Name : " + InetAddress.getByName(hostname).getCanonicalHostName() + " - Host Name : " + InetAddress.getByName(hostname).getHostName() + " - Ip : " + InetAddress.getByName(hostname).getHostAddress() + ") in data : " + data);
		} catch (Exception e) {
			AMLog.logERPDC("SAPDataCollector :: getHostData() :: Error occured in obtaining host information for server " + hostname + ". ErrorMessage: " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the threshold and pattern configuration for attribute 3790 of resourceid into a map
	 * from attribute ID to Properties holding the critical, warning and clear conditions and
	 * values. Properties rejects null values, so a row with a null field throws; the error is
	 * printed, and the map keeps the rows read before it.
	 */
	public HashMap getConfiguredAttributeList(int resourceid) {
		HashMap configuredAttributes = new HashMap();
		String thresholdquery = "select atm.ATTRIBUTE,tc.CRITICALTHRESHOLDCONDITION,pc.CRITICALTHRESHOLDVALUE,tc.WARNINGTHRESHOLDCONDITION,pc.WARNINGTHRESHOLDVALUE,tc.INFOTHRESHOLDCONDITION,pc.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG as tc,AM_ATTRIBUTETHRESHOLDMAPPER as atm,AM_PATTERNMATCHERCONFIG as pc where tc.ID=atm.THRESHOLDCONFIGURATIONID  and tc.ID=pc.ID and atm.ID=" + resourceid + " and atm.ATTRIBUTE in (3790)";

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(thresholdquery);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTE");
				String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
				String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
				String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
				String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
				String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
				String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
				Properties p = new Properties();
				p.put("criticalcondition", criticalcondition);
				p.put("criticalvalue", criticalvalue);
				p.put("warningcondition", warningcondition);
				p.put("warningvalue", warningvalue);
				p.put("clearcondition", clearcondition);
				p.put("clearvalue", clearvalue);
				configuredAttributes.put(attributeid, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					AMConnectionPool.closeResultSet(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return configuredAttributes;
	}

	/**
	 * Derives the tRFC severity from entry states using the 3790 configuration. No configuration
	 * gives an empty map, and the caller applies nothing. An empty table gives severity '5' with
	 * the second clear text. Otherwise a critical match gives 1, a warning match while no critical
	 * was seen gives 4, and a clear match while neither was seen gives 5. If no state matches
	 * anything, the map stays empty.
	 */
	public HashMap getSeverityAndMessageOfTRFC(int resid,HashMap<String,HashMap> trfcdata)
	{
		AMThresholdApplier apply			= new AMThresholdApplier();
		HashMap configattrs			    = getConfiguredAttributeList(resid); 
		Properties p				    	= (Properties) configattrs.get("3790");
		int status							= -1;
		StringBuilder criMessage			= new StringBuilder();
		StringBuilder warMessage			= new StringBuilder();
		String warni						= FormatUtil.getString("am.webclient.sap.rfc.rca.warning.msg");
		String clear						= FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg");
		int i 								= 0;
		int j								= 0;
		HashMap result					= new HashMap();
		try 
		{
			if(p != null)
			{
					if(!trfcdata.isEmpty())
					{
						for(String key : trfcdata.keySet())
						{
							HashMap data = trfcdata.get(key);
							// Each entry needs ARFCSTATE and ARFCTIDCNT, whose values fill the
							// message lines.
							if(apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("criticalcondition"), p.getProperty("criticalvalue")))
							{
								status = 1;
								if (i == 0) 
								{
									criMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.critical.msg")).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								else
								{
									criMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								i++;
							}
							else if(status!=1 && apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("warningcondition"), p.getProperty("warningvalue")))
							{
								status = 4;
								if (j == 0)
								{
									warMessage.append(warni).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            } 
								else 
								{
									warMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								j++;
							}
							else if(status !=1 && status!=4 && apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("clearcondition"), p.getProperty("clearvalue"))) 
							{
								status = 5;
								// Each clear match replaces the clear text, so the state from the
								// last clear match is the one shown.
								clear = FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg", new String[] { data.get("ARFCSTATE").toString() });
							}
						
						}
						
						if(status == 1)
						{
							// Severity is stored as an Integer here but as the String '5' for an
							// empty table. The caller reads it through toString, so both forms
							// work.
							result.put("severity", status);
							result.put("message", criMessage.toString());
						}
						else if(status == 4)
						{
							result.put("severity", status);
							result.put("message", warMessage.toString());
						}
						else if (status == 5)
						{
							result.put("severity", status);
							result.put("message", clear);
						}
					}
					else
					{
						result.put("severity", "5");
						result.put("message", FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg2"));
					}
			}
		}	
		catch(Exception e)
		{
			AMLog.logERPDC("SAPDataCollector :: getSeverityAndMessageOfTRFC() :: RESOURCEID: " + resid + " :: " + "Error occured in Severity message of TRFC :: " + "ErrorMessage: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Delegates to AMConnectionPool.closeResultSet.
	 */
	private void closeResultSet(ResultSet set){
		AMConnectionPool.closeResultSet(set);
	}

	/**
	 * Collects lock data for the parent. It refreshes the lock entry table, then the per-user
	 * children, then inserts the totals row and applies thresholds 4013 to 4017 when they are
	 * configured for the parent. A null result from the handler changes nothing.
	 */
	private void handleLocksInfo(CCMSQueryHandlerInf handler,int resourceID,String hostName,long colTime,ArrayList<String> attrs,HashMap<String,ArrayList<String>> allAttrs)		//No I18N
	{
		try
		{
			HashMap hm			= handler.getlockEntries();
			if(hm==null)
			{
				return;
			}
			if(debug)
			{
				AMLog.logERPInfoDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Host : " + hostName + " : Total Locks = " + hm.size());		//No I18N
			}
			ArrayList al				= (ArrayList)hm.get("lockEntries");
			insertLockTableEntries(al,resourceID,hostName,colTime);
			Map usermap				= (Map)hm.get("userLocks");
			insertLockedUserCount(usermap,resourceID,hostName,colTime,allAttrs);
			
			AMThresholdApplier thresholdApplier			= new AMThresholdApplier();
			// Counts are read through String.valueOf, so a missing key gives 'null' and parseInt
			// throws. By then the entry and user tables are already written, but the totals row
			// and thresholds are skipped.
			int exclusiveLockCount						= Integer.parseInt(String.valueOf(hm.get("exclusiveLockCount")));
			int sharedLockCount							= Integer.parseInt(String.valueOf(hm.get("sharedLockCount")));
			int nonCumulativeLockCount					= Integer.parseInt(String.valueOf(hm.get("nonCumulativeLockCount")));
			int optimisticLockCount						= Integer.parseInt(String.valueOf(hm.get("optimisticLockCount")));
			int totalLockCount							= Integer.parseInt(String.valueOf(hm.get("totalLocks")));
			
			
			PreparedStatement preparedStmt		= null;
			try
  			{
				preparedStmt		= AMConnectionPool.getPreparedStatement("INSERT into AM_SAP_LocksInfo (RESOURCEID,TOTALLOCKS,EXCLUSIVELOCKS,SHAREDLOCKS,OPTIMISTICLOCKS,NONCUMULATIVELOCKS,COLLECTIONTIME) values(?,?,?,?,?,?,?)");
				preparedStmt.setInt(1,resourceID);
				preparedStmt.setInt(2,totalLockCount);
				preparedStmt.setInt(3,exclusiveLockCount);
				preparedStmt.setInt(4,sharedLockCount);
				preparedStmt.setInt(5,optimisticLockCount);
				preparedStmt.setInt(6,nonCumulativeLockCount);
				preparedStmt.setLong(7,colTime);
				AMConnectionPool.executeUpdateStmt(preparedStmt);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Error occured in insertion of AM_SAP_LocksInfo for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(preparedStmt);
			}
			
			try
			{
				if(attrs.contains(String.valueOf(4013)))
					thresholdApplier.applyThreshold(resourceID, 4013, sharedLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4014)))
					thresholdApplier.applyThreshold(resourceID, 4014, optimisticLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4015)))
					thresholdApplier.applyThreshold(resourceID, 4015, exclusiveLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4016)))
					thresholdApplier.applyThreshold(resourceID, 4016, nonCumulativeLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4017)))
					thresholdApplier.applyThreshold(resourceID, 4017, totalLockCount,colTime,displayName,resType);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Error occured in retrieving locks for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
		}
	}

	/**
	 * Replaces resid's lock entries: the old rows are deleted first, and the new list is inserted
	 * in one batch with ID as the 1-based position. Then pattern matchers 4018 to 4021 run on lock
	 * argument, mode, table name and transaction code without checking the attribute list.
	 */
	private void insertLockTableEntries(ArrayList al,int resid,String hostName,long coltime)
	{
		PreparedStatement preparedStmt	= null;
		try
  		{
			// Deleting Older Data
			preparedStmt	= AMConnectionPool.getPreparedStatement("DELETE from AM_SAP_LockEntries where RESOURCEID=?");
			preparedStmt.setInt(1,resid);
			AMConnectionPool.executeUpdateStmt(preparedStmt);
  		}
  		catch(Exception e)
  		{
  			 e.printStackTrace();
  			 AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: "+"Error occured in deletion of AM_SAP_LockEntries for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
  		}
		finally
		{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
		
		PreparedStatement preparedStmt1					= null;
  		try
  		{
  			preparedStmt1	= AMConnectionPool.getPreparedStatement("INSERT into AM_SAP_LockEntries (RESOURCEID,USERNAME, LOCKDATE, LOCKTIME,LOCKARGUMENT,LOCKMODE,TABLENAME,HOSTNAME,TCODE,COLLECTIONTIME,ID) values(?,COALESCE(?,''),?,?,COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),?,?)");
  			for(int i=0;i<al.size();i++)
  			{
  				HashMap hm		= (HashMap)al.get(i);
  				preparedStmt1.setInt(1,resid);
  				preparedStmt1.setString(2, String.valueOf(hm.get("USERNAME")));
  				// DATE and TIME must be Date objects; they are stored as milliseconds.
  				preparedStmt1.setLong(3, ((Date)hm.get("DATE")).getTime());							//No I18N
  				preparedStmt1.setLong(4, ((Date)hm.get("TIME")).getTime());							//No I18N
  				preparedStmt1.setString(5, String.valueOf(hm.get("LOCKARGUMENT")));
  				preparedStmt1.setString(6, String.valueOf(hm.get("LOCKMODE")));
  				preparedStmt1.setString(7, String.valueOf(hm.get("TABLENAME")));
  				preparedStmt1.setString(8, String.valueOf(hm.get("HOSTNAME")));
  				preparedStmt1.setString(9, String.valueOf(hm.get("TCODE")));
  				preparedStmt1.setLong(10, coltime);
  				preparedStmt1.setLong(11, ((i+1)));
  				preparedStmt1.addBatch();
  			}
  			
  			// An empty list clears the table and runs no batch. The pattern matchers below still
  			// run and get an empty message.
  			if(!al.isEmpty())
  			{
  				AMConnectionPool.executeBatch(preparedStmt1);
  			}
		} 
  		catch(Exception e)
  		{
  			e.printStackTrace();
  			AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: "+"Error occured in insertion of AM_SAP_LockEntries for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
  		}
  		finally
	  	{
  			AMConnectionPool.closePreparedStatement(preparedStmt1);
	  	}
  		
  		try
		{
			AMThresholdApplier apply			= new AMThresholdApplier();
			HashMap hm							= getSeverityMessageForStringAttribute(al,resid,4018,"LOCKARGUMENT",FormatUtil.getString("am.sap.locks.argument"));	//No I18N
			apply.applyPatternMatcher(resid,4018,String.valueOf(hm.get("stringPatternMsg")),coltime,"");		//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4019,"LOCKMODE",FormatUtil.getString("am.sap.locks.mode"));		//No I18N
			apply.applyPatternMatcher(resid,4019,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4020,"TABLENAME",FormatUtil.getString("am.sap.locks.tablename"));		//No I18N
			apply.applyPatternMatcher(resid,4020,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4021,"TCODE",FormatUtil.getString("am.sap.locks.tcode"));			//No I18N
			apply.applyPatternMatcher(resid,4021,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: " +" Error occured while configuring threshold for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());	//No I18N
		}
	}

	/**
	 * Keeps one SAP_LOCKS child per locked user name. Children whose user no longer holds locks
	 * are deleted first. Each current user gets its existing child or a new one, a row in
	 * AM_SAP_LockedUsers, thresholds 85101 to 85105 when they are configured on that child, and
	 * attribute 85106 with value 1 on every call.
	 */
	private void insertLockedUserCount(Map<String,Map<String,Integer>> usermap,int resid,String hostName,long coltime,HashMap<String,ArrayList<String>> allAttrs) throws Exception
	{
		AMThresholdApplier apply			= new AMThresholdApplier();
		DataCollectionControllerUtil dccUtil=new DataCollectionControllerUtil();
		Vector v							= new Vector();
		PreparedStatement preparedStmt		= null;
		try
		{
			preparedStmt	= AMConnectionPool.getPreparedStatement("insert into AM_SAP_LockedUsers (RESOURCEID,USERNAME,SHAREDLOCKS,OPTIMISTICLOCKS,EXCLUSIVELOCKS,NONCUMULATIVELOCKS,TOTALLOCKS,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");  		//No I18N
			
			// Children are looked up by resource name, which is the lock user's name.
			HashMap existingusers=getExistingChild(resid,"SAP_LOCKS");
			Iterator itrmap						= existingusers.entrySet().iterator();
			while(itrmap.hasNext())
			{
				Map.Entry entries						= (Map.Entry)itrmap.next();
				if(!usermap.containsKey(entries.getKey()))
				{
					v.addElement(entries.getValue().toString());
				}
			}
			if(!v.isEmpty())
			{
				dccUtil.deleteMO(String.valueOf(resid),v,true);						//deleting om_mo entries of removed users
				v.clear();
			}
			for(String key : usermap.keySet())
			{
					HashMap locks				= (HashMap)usermap.get(key);						
					String mo							= (String)existingusers.get(key);
					long resourceID						= mo!=null?(Integer.parseInt(mo)):getNewMO(resid, key,key, "SAP_LOCKS","SAP Locked User");		//No I18N
					ArrayList<String> monitorList		= new ArrayList<String>();
					if(allAttrs.containsKey(String.valueOf(resourceID)))
					{
						monitorList						= allAttrs.get(String.valueOf(resourceID));	
					}
					// Each user's map must hold total, S, O, E and X as Integers. A missing key
					// throws after the stale children were deleted, and no user rows are stored
					// for this poll.
					int total_locks					= (Integer)locks.get("total");				//No I18N
					int shared						= (Integer)locks.get("S");					//No I18N
					int optimistic					= (Integer)locks.get("O");					//No I18N
					int exclusive					= (Integer)locks.get("E");					//No I18N
					int noncumulative				= (Integer)locks.get("X");					//No I18N
					
					preparedStmt.setLong(1,resourceID);
					preparedStmt.setString(2,key);
					preparedStmt.setInt(3,shared);
					preparedStmt.setInt(4,optimistic);
					preparedStmt.setInt(5, exclusive);
					preparedStmt.setInt(6, noncumulative);
					preparedStmt.setInt(7, total_locks);
					preparedStmt.setLong(8,coltime);
					preparedStmt.addBatch();
					if(monitorList.contains(String.valueOf(85105)))
						apply.applyThreshold(resourceID, 85105, total_locks,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85101)))
						apply.applyThreshold(resourceID, 85101, shared,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85102)))
						apply.applyThreshold(resourceID, 85102, optimistic,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85103)))
						apply.applyThreshold(resourceID, 85103, exclusive,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85104)))
						apply.applyThreshold(resourceID, 85104, noncumulative,coltime,displayName,resType);
					
					apply.applyThreshold(resourceID, 85106, 1L,coltime);
			}
			// The batch runs only when there was at least one user.
			if(!usermap.isEmpty())
			{
				AMConnectionPool.executeBatch(preparedStmt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: insertLockedUserCount() :: RESOURCEID: " + resid + " :: " + "Error occured in insertion of AM_SAP_LockedUsers for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}

	/**
	 * Delegates to handleProcessChains with the same arguments.
	 */
	private void handleProcessChainsData(CCMSQueryHandlerInf h,int resid,long coltime,ArrayList<String> attrs)throws Exception
	{
	
		handleProcessChains(h,resid,coltime,attrs);
	}

	/**
	 * Returns the value for key, or an empty string when it is absent. A value that isn't a String
	 * throws ClassCastException.
	 */
	private String getStringValue(HashMap hm ,String key) {
            Object obj = hm.get(key);
            return obj != null ? (String) obj : "";
        }

	/**
	 * Builds a pattern-match message for one column of the process-chain table, using the
	 * configuration cached under '<resid>_<attributeid>'. Rows without the column are skipped, and
	 * the rest are mapped through SAPUtil.mapStatusCode before matching. A critical match stops
	 * later rows from adding warning or clear text, and a warning match stops clear text.
	 */
	private HashMap getSeverityMessageForProcessChains(HashMap<String,HashMap> al,int resid,int attributeid, String column,String messagehead)
	{
		AMThresholdApplier apply						= new AMThresholdApplier();
		HashMap result									= new HashMap();
		HashMap<String,String> tc_config   				= AMCacheHandler.getThresholdConfiguration(resid+"_"+attributeid);
		StringBuffer critical							= new StringBuffer();
		StringBuffer warning							= new StringBuffer();
		StringBuffer clear								= new StringBuffer();
		int criticalserial								= 0;
		int warningserial								= 0;
		if(al.size() != 0 && tc_config!=null)
		{	
			critical.append(":");
			warning.append(":");			
			String severity	= "";
			for(String key : al.keySet())
			{
				HashMap hm 				= al.get(key); 
				String value									= (String)hm.get(column);
				if(value == null)
				{
					continue;
				}
				value = SAPUtil.mapStatusCode(value);
			
				try
				{
					boolean ismatchedCritical			= (Boolean) (apply.checkForMatch(value,tc_config.get("CRITICALTHRESHOLDCONDITION"), tc_config.get("CRITICALTHRESHOLDVALUE")).get("isMatched"));		//No I18N
					boolean ismatchedWarning			= (Boolean) (apply.checkForMatch(value,tc_config.get("WARNINGTHRESHOLDCONDITION"), tc_config.get("WARNINGTHRESHOLDVALUE")).get("isMatched"));		//No I18N
					if(ismatchedCritical)
					{	
						// A match is listed as 'CHAIN_LOG' while the counter before incrementing
						// is at most 10. The '&N more entries' suffix uses N = counter - 10.
						if(criticalserial++ <= 10)
						{
							String chainId = getStringValue(hm,"CHAIN_ID");
							String logId = getStringValue(hm,"LOG_ID");
							String chainLogId = chainId+"_"+logId;
							critical.append("\n\t - Process Chain : "+chainLogId+" has "+messagehead+" as "+value);
						}
						severity = "CRITICAL";
						continue;
					}
					else if(!severity.equals("CRITICAL"))
					{
						if(ismatchedWarning)
						{
							if(warningserial++ <= 10)
							{
								String chainId = getStringValue(hm,"CHAIN_ID");
								String logId = getStringValue(hm,"LOG_ID");
								String chainLogId = chainId+"_"+logId;
								warning.append("\n\t - Process Chain : "+chainLogId+" has "+messagehead+" as "+value);
							}
							severity = "WARNING";
							continue;
						}
					}
					if(!severity.equals("CRITICAL") && !severity.equals("WARNING"))
					{
						clear.append("-> \n "+value +" ");
						severity = "CLEAR";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(criticalserial > 10)
			{
				critical.append("\n&"+(criticalserial-10)+" more entries");
			}
			if(warningserial > 10)
			{
				warning.append("\n&"+(warningserial-10)+" more entries");
			}
		}
		// Both the critical and warning texts start with ':' once rows are processed, so a length
		// above 1 means at least one match was listed. Otherwise the clear text, possibly empty,
		// is returned.
		if(critical.length() > 1)
			result.put("stringPatternMsg", critical.toString());
		else if(warning.length() > 1)
			result.put("stringPatternMsg", warning.toString());
		else
			result.put("stringPatternMsg", clear.toString());
		return result;
	}

}
