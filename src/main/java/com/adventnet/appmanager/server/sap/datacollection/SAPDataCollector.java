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

/**
 * Polls one SAP resource per call. The instance fields hold per-poll state (host lookup misses,
 * host-info flag, background restriction, restricted RFC names) that is overwritten at each call.
 */
public class SAPDataCollector implements ApplnDataCollectionInf {

	private ArrayList<String> hostMissing = null;
	boolean debug = false;
	String displayName = "";
	String resType = "";
	long installtime = 0;
	boolean hostInfoFound =false;
	String hostNameAndIp = null;
	boolean bgDataRestricted = false;
	/**
	 * Read once when the collector is created, so a change to this setting is not seen by an
	 * existing instance. "2" also fetches TIDs from cache before collection, and "3" only logs.
	 */
	public String  newDC  = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");
	Set<String> restrictedRFC = new HashSet<>();
	
	@Override
	public void initialize(String args) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
			if (rs.next()) {
				installtime = rs.getLong("VALUE");
				// The stored value is converted from seconds to milliseconds. For example, 1000
				// becomes 1000000.
				installtime = installtime * 1000L;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			closeResultSet(rs);
		}
	}

	@Override
	public ApplnData[] getCollectedData(CollectData collectdata) {
		final String method = "SAPDataCollector :: getCollectedData() ::";
		int resid = -1;
		CCMSQueryHandlerInf handler = null;
		// Recreated at each call so host lookup misses from earlier polls are not reported again.
		hostMissing = new ArrayList<String>();
		int availability = 0;
		int health = 0;
		boolean removeDcTimeCache = false;
		long colTime = System.currentTimeMillis();

		try {
			// Poll interval is in seconds. For example, an interval of 300 gives colTime + 300000
			// ms.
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
			// For maintenance or unmanaged resources nothing is collected. removeDcTimeCache makes
			// the outer finally drop the timing entry instead of recording a duration.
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
			Properties conProps = getConnProps(resid);
			handler = null;
			try {
				// get the query handler for the connection properties and connect
				handler = SAPUtil.getCCMSQueryHandler(conProps);
				handler.connect();
			} catch (Exception e) {
				handler.getError();
				String error_message = SAPUtil.getSAPConnectErrorMessage(handler, conProps.getProperty("client"));
				availability = apply.applyThreshold(resid, 3702, 0, colTime);
				health = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, availability, health, 1, colTime);
				Constants.updateErrors(resid, "error", error_message, colTime, nextpoll, -1, colTime);
				AMDataCollectionHandler.getInstance().updateError(resid, error_message);
				return null;
			}

			String alarmFilter = conProps.getProperty("ALARMFILTER");
			String hostname = conProps.getProperty("host");
			try {
				// If resolution fails, the configured host string is used unchanged.
				hostname = InetAddress.getByName(hostname).getCanonicalHostName();
			} catch (Exception e) {
			}

			// Reset at each poll. If nothing sets it during this poll, the host-info-not-found
			// error at the end is recorded.
			hostInfoFound = false; /* If host-ip mapping information is unavailable for the application machine,
									 an error entry is added to show the missing host information. */

			HashMap<String, ArrayList<String>> attrs = getThresholdAttributeIDs(resid);
			// Resources without threshold attributes get an empty list. Some handlers take the
			// whole map instead of this list.
			ArrayList<String> sapAttrs = attrs.containsKey(String.valueOf(resid)) ? attrs.get(String.valueOf(resid)) : new ArrayList<String>();
			try {
				// Each metric group below has its own try, so one failing group is logged and the
				// rest still run.
				if (handler.logon()) {
					AMLog.logERPDC(method+" RESOURCEID: "+resid+" Logged on successfully to SAP system");

					try {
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
					// Starts as true, so an exception in OS collection does not by itself suppress
					// the success message below.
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
						handleAlerts(handler, resid, hostname, colTime , alarmFilter);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting alert information :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					
					if(DBUtil.getServerConfigValueasBoolean("am.sap.locks.monitoring.enabled")) {
						try {
							handleLocksInfo(handler, resid, hostname, colTime , sapAttrs,attrs);
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Locks information :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
					}
					
					try {
						handleProcessChains(handler, resid,colTime , sapAttrs);
					} catch (Exception e) {
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting Process Chains details :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}


					// XBP is logged on separately from the main logon. logoffXBP below runs
					// whether or not this logon succeeded.
					if (handler.logonXBP()) {
						try {
							handleBackgroundJobInfo(handler, resid, colTime, attrs);
							// bgDataRestricted is cleared only after background jobs are collected
							// successfully. If that collection throws, the flag keeps its value
							// from an earlier poll.
							bgDataRestricted = false;
						} catch (Exception e) {
							AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: Exception while getting background jobs information :: ErrorMessage: "+e.getMessage());
							e.printStackTrace();
						}
					} else {
						String error_message = handler.getErrorMessage();
						// Only this exact message marks background data as restricted. Any other
						// XBP failure leaves the flag unchanged.
						if (error_message.equals("You have no authorization to log on to interface XBP")) {
							bgDataRestricted = true;
							AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.disc.bg.xbp");
						}
					}
					handler.logoffXBP();
					
					// Rebuilt from a comma-separated global value at each poll. A null or empty
					// value clears the set. Entries are not trimmed, so "a, b" yields "a" and "
					// b".
					if(DBUtil.getServerConfigValueasBoolean("am.sap.rfc.monitoring.enabled")) {
						String restrictRFC = DBUtil.getGlobalConfigValuesFromDB("am.sap.rfc.restrict.rfcdata");
						if(restrictRFC != null && !"".equals(restrictRFC)) {
							restrictedRFC = new HashSet<>(Arrays.asList(restrictRFC.split(",")));
						} else {
							restrictedRFC.clear();
						}
						AMLog.logERPDC("SAPDatacollector : restrictedRFC : "+restrictedRFC+" ResourceID : "+resid);
						try {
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
					
					int sev = apply.applyThreshold(resid, 3702, 1, colTime);
					if (!hostInfoFound) {
						AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.disc.hostinfo.not.found");
					}
					if (sev == 5) {
						// The success message needs the threshold result to be 5, the OS
						// collection not to report false, host info found, and background data not
						// restricted. Any one of these missing suppresses only that message.
						if (oscolrunning && hostInfoFound && !bgDataRestricted) {
							AMDataCollectionHandler.getInstance().updateError(resid, "SAP data collection successful");
						}
						Constants.updateErrors(resid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
					}
					if (hostMissing.isEmpty() == false) {
						StringBuilder hostFilePath =  null;
						// Points the user at the local hosts file:
						// %SystemRoot%\system32\drivers\etc\hosts on Windows, /etc/hosts
						// elsewhere.
						hostFilePath = System.getProperty("os.name", "windows").toLowerCase().startsWith("windows") ? (new StringBuilder().append(System.getenv("SystemRoot")).append(File.separator).append("system32").append(File.separator).append("drivers").append(File.separator).append("etc").append(File.separator).append("hosts")) : (new StringBuilder(File.separator).append("etc").append(File.separator).append("hosts"));
						AMLog.logERPDC(method+" RESOURCEID: "+resid+" :: hostipmissing into update errors: "+FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] {hostMissing.toString(), hostFilePath.toString() }));
						Constants.updateErrors(resid, "error", FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] {hostMissing.toString(), hostFilePath.toString() }), colTime, nextpoll, -1, colTime);
						// Cleared after reporting so the same misses are not reported twice.
						hostMissing.clear();
					}
					int sev1 = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, sev, sev1, colTime);
				} else {
					String error_message = handler.getErrorMessage();
					// An XAL authorization failure gets a localized hint prefixed to the raw SAP
					// message.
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
				String error_message = SAPUtil.getLogonFailureExceptionMessage(handler.getErrorMessage());
				availability = apply.applyThreshold(resid, 3702, 0, colTime);
				health = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, availability, health, 1, colTime);
				Constants.updateErrors(resid, "error", error_message, colTime, nextpoll, -1, colTime);
				AMDataCollectionHandler.getInstance().updateError(resid, error_message);
			} finally {
				// Logoff and close are guarded separately, so a failing logoff still lets the
				// handler close.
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
			// Records how long this poll took in milliseconds. This runs even when an exception
			// reached the outer catch.
			try {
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
		// Always returns null; results are written directly through AMDataCollectionHandler and
		// Constants.updateErrors instead of being returned, including on the maintenance,
		// unmanaged and failure paths.
		return null;
	}

}
