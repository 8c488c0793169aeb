/*
 * Creates, registers and removes the monitors that a Prometheus integration discovers, and marks
 * monitors as down. addConfMonitor calls createConfMonitor, which fills default creation
 * properties, runs a Tomcat host and port duplicate check, then builds the monitor through a
 * reflectively loaded CreateNewMo. Only when that returns an id other than -1 is the monitor saved
 * as ADDED, cached and audited. Deletion groups resource ids by monitor type before calling
 * DataCollectionDBUtil, and the integration-wide delete also clears the Prometheus cache. Marking
 * down runs availability thresholds and RCA at one timestamp, then overwrites the stored error
 * text.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.server.audit.AuditUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PrometheusConfUtil {

	/**
	 * Stored as the authentication value inside the authresult properties built for every new
	 * monitor.
	 */
	public static final String						AUTH_PASSED							= "passed";
	public static final String						AUTH_FAILED							= "failed";
	/**
	 * Poll interval in seconds, passed to creation as the pollinterval property string.
	 */
	public static final String						PROMETHEUS_MONITOR_DEFAULT_POLLINTERVAL_SECONDS	= "300";

	/**
	 * Fetches every monitor of the integration, deletes them, then clears its cache data. The list
	 * overload catches its own exceptions, so the cache clear is skipped only if getAllMonitors or
	 * the cache call itself throws.
	 */
	public static void deletePrometheusCONFmonitors(long prometheusId) {
		try {
			List<PrometheusMonitor> confMonitors = CoreAPIFactory.getPrometheusManagerAPI().getAllMonitors(prometheusId);
			PrometheusConfUtil.deletePrometheusCONFmonitors(confMonitors);
			PrometheusCacheHandler.deletePrometheusDataFromCache(prometheusId);
		} catch (Exception e) {
			AMLog.debug("PrometheusConfUtil : deletePrometheusCONFmonitors(promid) : Exception while deleting MOs:: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void deletePrometheusCONFmonitors(List<PrometheusMonitor> confMonitors) {
		try {
			// Groups resource ids by type so each type needs one delete call. Example:
			// (Tomcat,101), (Tomcat,-1), (Linux,202) gives {Tomcat:[101], Linux:[202]}; the -1
			// entry adds no id, but its type still gets a key.
			Map<String, List<String>> moTypeVsResIdList = new HashMap<>(); 
			List<String> monitorstoDelete = null;
			for (PrometheusMonitor monitor : confMonitors) {
				monitorstoDelete = moTypeVsResIdList.get(monitor.getType());
				monitorstoDelete = monitorstoDelete == null ? new ArrayList<>() : monitorstoDelete;
				if (monitor.getResourceid() != -1) {
					monitorstoDelete.add(String.valueOf(monitor.getResourceid()));
				}
				moTypeVsResIdList.put(monitor.getType(), monitorstoDelete);
			}
			for (String moType : moTypeVsResIdList.keySet()) {
				DataCollectionDBUtil.deleteMonitors(moTypeVsResIdList.get(moType), moType);
			}
		} catch (Exception e) {
			AMLog.debug("PrometheusConfUtil : deletePrometheusCONFmonitors() : Exception while deleting MOs:: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void deleteMonitor(long resourceid) {
		try {
			PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
			// The record is read before the store deletion so the full monitor can then be removed
			// from the cache.
			PrometheusMonitor monitor = promManager.getMonitor(resourceid);
			promManager.deleteMonitor(resourceid);
			PrometheusCacheHandler.deleteMonitorFromCache(monitor);
		} catch (Exception e) {
			AMLog.debug("PrometheusConfUtil : deleteMonitor() : " + resourceid + " : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static int addConfMonitor(PrometheusMonitor monitor) {
		return addConfMonitor(monitor, false);
	}

	/**
	 * Returns the new resource id, or -1 when the duplicate check rejects the monitor or creation
	 * fails; exceptions are printed, not rethrown. Persisting, caching and auditing happen only
	 * after a real id exists, in that order.
	 */
	public static int addConfMonitor(PrometheusMonitor monitor, boolean addAsUnmanaged) {
		int resourceid = -1;
		try {
			resourceid = PrometheusConfUtil.createConfMonitor(monitor, addAsUnmanaged);
			if (resourceid != -1) {
				monitor.setResourceid(resourceid);
				monitor.setStatus(PrometheusMOStatus.ADDED.name());
				CoreAPIFactory.getPrometheusManagerAPI().saveMonitor(monitor);
				PrometheusCacheHandler.addMonitorsInCache(monitor);
				AuditUtil auditUtil = new AuditUtil();
				// The last audit argument is true when the monitor was added as managed.
				String msg[] = { String.valueOf(monitor.getPrometheusId()), String.valueOf(resourceid),
						monitor.getType(), String.valueOf(!addAsUnmanaged) };
				auditUtil.addChangestoAudit(268, 0L,
						"am.auditlog.operation.prometheus.monitor.creation", msg, System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceid;
	}

	/**
	 * Throws MalformedURLException only from the Tomcat scrape URL parse in isUniqueInstance;
	 * creation errors are logged and leave the result at -1.
	 */
	public static int createConfMonitor(PrometheusMonitor monitor, boolean addAsUnmanaged) throws MalformedURLException {
		int resourceid = -1;
		String type = monitor.getType();
		Properties argsprops = new Properties();

		setMonitorDefaultProperties(argsprops);

		argsprops.setProperty("displayname", monitor.getMOName());
		argsprops.setProperty("montype", monitor.getType());
		argsprops.setProperty("unmanageMonitor", String.valueOf(addAsUnmanaged));

		// Must run after the properties are filled and before createMo, because for Tomcat it adds
		// host and port to argsprops, and createMo receives that same object.
		if(!isUniqueInstance(monitor, argsprops)) {
			AMLog.debug("PrometheusConfUtil :: createConfMonitor :: "+type+" :: MO creation aborted, monitor unique props already exists");
			return -1;
		}

		try {
			// The creator is loaded by name and cast to ConfCreateMoInf; any instantiation or
			// creation failure leaves resourceid at -1.
			ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			resourceid = inf.createMo(argsprops);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			AMLog.debug("PrometheusConfUtil : Exception in addConfMonitor() :"+e.getMessage());
			e.printStackTrace();
		} catch(Exception e) {
			AMLog.debug("PrometheusConfUtil: Exception in addConfMonitor() :"+e.getMessage());
			e.printStackTrace();
		} 
		AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid), "System Operation");
		return resourceid;
	}

	/**
	 * authresult is a nested Properties object, so it is stored with put rather than setProperty,
	 * which only accepts strings.
	 */
	private static void setMonitorDefaultProperties(Properties argsprops) {
		argsprops.setProperty("PrometheusSupported", "true");
		argsprops.setProperty("pollinterval", PROMETHEUS_MONITOR_DEFAULT_POLLINTERVAL_SECONDS);
		argsprops.setProperty("dcsuccess", "true");
		Properties authresult = new Properties();
		authresult.setProperty("authentication", AUTH_PASSED);
		authresult.setProperty("error", "Authentication Details are correct");
		authresult.setProperty("availability", "0");
		argsprops.put("authresult", authresult);
	}

	public static boolean isUniqueInstance(PrometheusMonitor monitor, Properties argsprops) throws MalformedURLException { 
		String monitortype = monitor.getType();
		if ("Tomcat-server".equals(monitortype)) {
			String scrapeUrl = monitor.getScrapeUrl();
			if (scrapeUrl != null) {
				URL url = new URL(scrapeUrl);
				String host = url.getHost();
				int portVal = url.getPort();
				int port = portVal == -1 ? url.getDefaultPort() : portVal;  
				argsprops.setProperty("host", host);
				argsprops.setProperty("port", String.valueOf(port));
			}
			if (NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops,monitortype)) {
				return false;  
			}
		}
		return true;
	}
	
	/**
	 * Unlike the single-monitor overload, this one has no catch, so a failing lookup reaches the
	 * caller.
	 */
	public static void applyThresholdForAvailability(List<String> resourceIds) {
		PrometheusManagerAPI prometheusManager = CoreAPIFactory.getPrometheusManagerAPI();
		List<PrometheusMonitor> monitorsList = prometheusManager.getMonitorsForResourceIds(resourceIds);
		for (PrometheusMonitor monitor : monitorsList) {
			applyThresholdForAvailability(monitor);
		}
	}
	
	public static void applyThresholdForAvailability(PrometheusMonitor monitor) {
		try {
			AMThresholdApplier threshold = new AMThresholdApplier();
			AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
			int resourceid = (int) monitor.getResourceid();
			int availabilityID = (int)AttributesGlobalCache.getAvailabilityId(monitor.getType());
			int healthID = (int)AttributesGlobalCache.getHealthId(monitor.getType());
			// One timestamp is shared by the threshold and RCA steps so both record the same
			// collection time.
			long dcTime = System.currentTimeMillis();
			threshold.applyThreshold(resourceid, availabilityID, 0L, dcTime);
			rcaAnalyser.applyRCA(resourceid,healthID, dcTime);
			// The message names the monitor's type, instance and job.
			updateMonitorError(resourceid, FormatUtil.getString("am.addon.prometheus.dc.discovery.mo.notfound", new String[] {monitor.getType(), monitor.getInstance(), monitor.getJob()}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates an existing AM_MONITOR_ERRORS row only; when the resource has no row, nothing
	 * changes. The same update is then passed to EnterpriseUtil.addUpdateQueryToFile.
	 */
	private static void updateMonitorError(int resourceid, String error){
		PreparedStatement ps = null;
		try
		{
			Connection connection = AMConnectionPool.getConnection();
			String query = "UPDATE AM_MONITOR_ERRORS SET ERROR_MESSAGE = ? WHERE RESOURCEID = ?";
			ps = connection.prepareStatement(query);
			ps.setString(1,error);
			ps.setLong(2,resourceid);
			AMConnectionPool.executeQuery(ps);
			EnterpriseUtil.addUpdateQueryToFile(query,new String[]{error,String.valueOf(resourceid)},new String[]{"string","long"});
		}
		catch(Exception e)
		{
			AMLog.debug("PrometheusConfUtil : updateMonitorError : Exception while updating error for resource "+resourceid+" :: Message : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
