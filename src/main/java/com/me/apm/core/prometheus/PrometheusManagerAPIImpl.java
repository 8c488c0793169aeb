/*
 * Manages Prometheus integration servers and their monitors, passing most reads and writes to two
 * DAOs created in the constructor and adding side effects around create, update and delete. Save
 * and update run in a fixed order: a duplicate check on host, port and URL, a live readiness query
 * against the server, the DAO write, the discovery schedule action, and then registering monitors
 * picked in the UI in the cache. Update first copies stored secrets back into fields the client
 * left blank. Delete removes the row first, and only if that succeeds does it stop discovery,
 * refresh the cache and write an audit entry.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.me.apm.core.prometheus.dao.PrometheusDAO;
import com.me.apm.core.prometheus.dao.PrometheusMonitorDAO;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryManager;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryType;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrometheusManagerAPIImpl implements PrometheusManagerAPI{
	
	/**
	 * Handles server-level records; one instance is shared by every integration method of this
	 * object.
	 */
	private PrometheusDAO promDao = null;
	/**
	 * Handles monitor-level records; the monitor methods below call it directly and do nothing
	 * else.
	 */
	private PrometheusMonitorDAO promMonitorDao = null;
	
	public PrometheusManagerAPIImpl() {
		promDao = new PrometheusDAO();
		promMonitorDao = new PrometheusMonitorDAO();
	}
	
	@Override
	public List<Prometheus> getAllPrometheus() {
		return promDao.getAllPrometheus();
	}
	@Override
	public Prometheus getPrometheus(long prometheusId) {
		return promDao.getPrometheus(prometheusId);
	}
	@Override
	public String getPrometheusDisplayName(long prometheusId, long masId) {
		return promDao.getPrometheusDisplayName(prometheusId, masId);
	}
	@Override
	public long getPrometheusIntegrationID(String host, int port, String url) {
		return promDao.getPrometheusIntegrationID(host, port, url);
	}
	@Override
	public boolean deletePrometheus(long prometheusId) {
		// The record is read before it is deleted, so the audit entry can still report its id and
		// display name once the row is gone.
		Prometheus deletedObj=getPrometheus(prometheusId);
		boolean deletionSuccess= promDao.deletePrometheus(prometheusId);

		// The follow-up steps run only when the DAO reports success, so a failed delete leaves
		// discovery, the cache and the audit log untouched.
		if(deletionSuccess) {
			PrometheusDiscoveryManager.stopDiscovery(prometheusId);
			PrometheusCacheHandler.deletePrometheusDataFromCache(prometheusId);
			// After this server's entries are removed, the whole cache is initialised again.
			PrometheusCacheHandler.initializePrometheusCache();
			AuditUtil auditUtil=new AuditUtil();
			String[] params= {String.valueOf(deletedObj.getPrometheusId()),deletedObj.getDisplayName()};
			auditUtil.addChangestoAudit(268,0L,"am.auditlog.operation.prometheus.deletion", params, System.currentTimeMillis());
		}
		return deletionSuccess;
	}
	@Override
	public void isPrometheusServerAvailable(Prometheus prometheus) {
		PrometheusMonitorDC dcExecutor = prometheus.getDCExecutorInstance();
		Map<String, String> queries = new HashMap<String, String>();
		// The key labels the query so that its result can be read back from the returned map under
		// the same key.
		queries.put("READINESS_CHECK_QUERY", "");
		HashMap<String, PrometheusQueryResult> dcResult = dcExecutor.getData(queries, "/api/v1/query?query=up");
		PrometheusQueryResult queryResult = dcResult.get("READINESS_CHECK_QUERY");
		int responseCode = queryResult.getResponseCode();
		// Only HTTP 200 counts as available; any other code, such as 401 from bad credentials,
		// turns into the not-connected error.
		if(responseCode != 200) {
			throw new PrometheusException(
					PrometheusErrorCode.PROMETHEUS_SERVER_NOT_CONNECTED
					.setInfo("ServerUrl", prometheus.getServerUrl())
					.setInfo("errkey", queryResult.getErrorMsg())
					.setInfo("errormsg", queryResult.getI18nErrorMsg())
					);
		}
	}
	
	@Override
	public Prometheus savePrometheus(Prometheus prometheus) {
		
		// A server with the same host, port and URL fails here, before any network call is made.
		if(promDao.isPromServerAlreadyAdded(prometheus.getApiParams().getHost(), prometheus.getApiParams().getPort(), prometheus.getApiParams().getUrl())) {
			throw new PrometheusException(
					PrometheusErrorCode.PROMETHEUS_INTEGRATION_DUPLICATION_ERROR.setInfo("methodName","savePrometheus").setInfo("ServerUrl", prometheus.getServerUrl()));
		}else {
			// The reachability check runs before anything is saved, so an unreachable server is
			// never stored and its exception reaches the caller.
			this.isPrometheusServerAvailable(prometheus);//Check before added
		}
		
		// From here on the returned object is used, because it supplies the id for the discovery
		// action and the audit entry.
		Prometheus updatedObj=promDao.savePrometheus(prometheus);
		
		/* 
		 * Handle service discovery part(CStart/CStop) based on "auto discover" option selected from UI
		 */
		prometheus.getDiscoveryTypeEnum().performDiscoveryScheduleAction(updatedObj.getPrometheusId());
		
		/*
		 * processing only if SELECT_MONITORS discovery type is selected
		 */
		this.handleSelectedMonitorsFromUI(updatedObj);
		// The cache is rebuilt only after the selected monitors have been applied to it.
		PrometheusCacheHandler.initializePrometheusCache();
		
		//Audit Log
		AuditUtil auditUtil=new AuditUtil();
		String[] params= {String.valueOf(updatedObj.getPrometheusId()),updatedObj.getDisplayName(),updatedObj.getDiscoveryType(),updatedObj.getMonitorDownAction()};
		auditUtil.addChangestoAudit(268,0L,"am.auditlog.operation.prometheus.creation", params, System.currentTimeMillis());
		
		return updatedObj;
	}
	
	@Override
	public Prometheus updatePrometheus(Prometheus prometheus) {
		// Convenience overload that never writes an audit entry.
		return updatePrometheus(prometheus,false);
	}
	
	@Override
	public Prometheus updatePrometheus(Prometheus prometheus,boolean toAudit) {
		// The stored copy is loaded first so that blank secrets can be filled in before the
		// duplicate check and the connectivity test, which need the real credentials.
		Prometheus internalPromValidationObj=promDao.getPrometheus(prometheus.getPrometheusId());
		updatePromObj(prometheus, internalPromValidationObj);
		
		// Unlike in save, this check also receives the record's own id, so the DAO can tell the
		// record being edited apart from another one with the same host, port and URL.
		if(promDao.isPromServerAlreadyAdded(prometheus.getApiParams().getHost(), prometheus.getApiParams().getPort(), prometheus.getApiParams().getUrl(), prometheus.getPrometheusId())) {
			throw new PrometheusException(
					PrometheusErrorCode.PROMETHEUS_INTEGRATION_DUPLICATION_ERROR.setInfo("methodName","savePrometheus").setInfo("ServerUrl", prometheus.getServerUrl()));
		}else {
			this.isPrometheusServerAvailable(prometheus);
		}
		
		Prometheus updatedObj=promDao.updatePrometheus(prometheus);
		/* 
		 * Handle service discovery part(CStart/CStop) based on "auto discover" option selected from UI
		 */
		prometheus.getDiscoveryTypeEnum().performDiscoveryScheduleAction(updatedObj.getPrometheusId());
		
		/*
		 * processing only if SELECT_MONITORS discovery type is selected
		 */
		this.handleSelectedMonitorsFromUI(updatedObj);
		
		// The audit entry is written only when requested; the one-argument overload always passes
		// false.
		if(toAudit) {
			//Audit Log
			AuditUtil auditUtil=new AuditUtil();
			String[] params= {String.valueOf(updatedObj.getPrometheusId()),updatedObj.getDisplayName(),updatedObj.getDiscoveryType(),updatedObj.getMonitorDownAction()};
			auditUtil.addChangestoAudit(268,0L,"am.auditlog.operation.prometheus.updation", params, System.currentTimeMillis());
		}

		return updatedObj;
	}
	
	/**
	 * Changes the cache only when the discovery type is SELECT_MONITORS and a selection list is
	 * present. CHOSEN_FOR_MONITORING adds the monitor's job, instance, endpoint and filter,
	 * UNSELECTED_FROM_MONITORING removes them, and other statuses are skipped. Errors are logged
	 * rather than thrown, so save and update still finish.
	 */
	private void handleSelectedMonitorsFromUI(Prometheus prometheus) {
		
		try {
			if(prometheus == null || prometheus.getSelectedMonitors() == null) {
				return;
			}
			PrometheusDiscoveryType discoveryType = prometheus.getDiscoveryTypeEnum();
			if(PrometheusDiscoveryType.SELECT_MONITORS != discoveryType) {
				return;
			}
			
			for(PrometheusMonitor monitor : prometheus.getSelectedMonitors()) {
				
				long prometheusId = prometheus.getPrometheusId(); 
				String job = monitor.getJob();
				String instance = monitor.getInstance();
				String endpoint = monitor.getEndpoint();
				String apmfilter = monitor.getApmfilter();
				PrometheusMOStatus status = monitor.getStatusEnum();
				// A null status makes this switch throw, and the catch below then ends the loop,
				// so any remaining monitors are not processed.
				switch(status) {
						
					case CHOSEN_FOR_MONITORING: PrometheusCacheHandler.addToSpecficMonitorsList(prometheusId, job, instance, endpoint, apmfilter);
												break;
												
					case UNSELECTED_FROM_MONITORING : PrometheusCacheHandler.removeFromSpecificMonitors(prometheusId, job, instance, endpoint, apmfilter);
													break;
													
				}
			}
		} catch (Exception e) {
			// The exception is swallowed, so callers cannot tell that the cache was only partly
			// updated.
			AMLog.debug("PrometheusManagerAPIImpl :: Exception in handleSelectedMonitorsFromUI : Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public List<PrometheusMonitor> getAllMonitors() {
		return promMonitorDao.getAllMonitors();
	}
	
	@Override
	public List<PrometheusMonitor> getAllMonitors(long prometheusId) {
		return promMonitorDao.getAllMonitors(prometheusId);
	}

	@Override
	public List<PrometheusMonitor> getMonitorsForResourceIds(List<String> resourceIds) {
		return promMonitorDao.getMonitors(resourceIds);
	}

	@Override
	public List<PrometheusMonitor> getMonitorsOfType(long prometheusId, String motype) {
		return promMonitorDao.getMonitorsOfType(prometheusId,motype);
	}

	@Override
	public List<PrometheusMonitor> getMonitorsOfStatus(long prometheusId, PrometheusMOStatus status) {
		// Passes -1 as the masId when the caller does not give one.
		return promMonitorDao.getMonitorsOfStatus(prometheusId, -1, status);
	}
	
	@Override
	public List<PrometheusMonitor> getMonitorsOfStatus(long prometheusId, int masId,PrometheusMOStatus status) {
		return promMonitorDao.getMonitorsOfStatus(prometheusId, masId,status);
	}
	
	@Override
	public List<PrometheusMonitor> getMonitorsOfTypeAndStatus(long prometheusId, String motype, PrometheusMOStatus status) {
		return promMonitorDao.getMonitorsOfTypeAndStatus(prometheusId, motype,status);
	}
	
	@Override
	public PrometheusMonitor getMonitor(long resourceid) {
		return promMonitorDao.getMonitor(resourceid);
	}
	
	@Override
	public boolean isScrapeUrlAlreadyExists(long prometheusId,String scrapeUrl) {
		return promMonitorDao.isScrapeUrlAlreadyExists(prometheusId,scrapeUrl);
	}

	@Override
	public void saveMonitor(PrometheusMonitor monitor) {
		promMonitorDao.saveMonitor(monitor);	
	}

	@Override
	public void updateMonitor(PrometheusMonitor monitor) {
		promMonitorDao.updateMonitor(monitor);
	}

	@Override
	public void deleteMonitor(long resourceid) {
		promMonitorDao.deleteMonitor(resourceid);
	}

	@Override
	public void deleteMonitor(PrometheusMonitor monitor) {
		// Passes a null status to the two-argument overload.
		deleteMonitor(monitor, null);
		
	}
	@Override
	public void deleteMonitor(PrometheusMonitor monitor,PrometheusMOStatus status) {
		promMonitorDao.deleteMonitor(monitor,status);
		
	}
	/**
	 * Retains the stored values of secret fields that were not sent in the payload (sent empty or invalid) when the prom server object is updated from the client.
	 * @param prometheus object received from the client
	 * @param internalPromValidationObj object currently stored in the database
	 */
	private void updatePromObj(Prometheus prometheus, Prometheus internalPromValidationObj) {
		
		try {
			// Only the secret for the current auth mode is restored. For example, authMode "basic"
			// with a blank password copies in the stored password, while authMode "saToken"
			// restores only the token.
			if("basic".equals(prometheus.getApiParams().getAuthMode()) && !SecurityUtil.isValid(prometheus.getApiParams().getPassword())) {
				prometheus.getApiParams().setPassword(internalPromValidationObj.getApiParams().getPassword());
			}else if("saToken".equals(prometheus.getApiParams().getAuthMode()) && !SecurityUtil.isValid(prometheus.getApiParams().getSaToken())) {
				prometheus.getApiParams().setSaToken(internalPromValidationObj.getApiParams().getSaToken());
			}
			// An invalid or missing custom label falls back to the stored label.
			if(!SecurityUtil.isValid(prometheus.getConfiguredCustomLabel())) {
				prometheus.setCustomLabel(internalPromValidationObj.getCustomLabel());
			}
			// The SSH secrets are restored only in SSH mode, each one checked on its own, so a new
			// private key can be sent while the stored passphrase is kept.
			if("SSH".equals(prometheus.getDcMode())) { 
				if(!SecurityUtil.isValid(prometheus.getSshParams().getSshPassword())) { 
					prometheus.getSshParams().setSshPassword(internalPromValidationObj.getSshParams().getSshPassword()); 
				} 
				if(!SecurityUtil.isValid(prometheus.getSshParams().getPrivateKey())) { 
					prometheus.getSshParams().setPrivateKey(internalPromValidationObj.getSshParams().getPrivateKey()); 
				} 
				if(!SecurityUtil.isValid(prometheus.getSshParams().getPassphrase())) { 
					prometheus.getSshParams().setPassphrase(internalPromValidationObj.getSshParams().getPassphrase()); 
				} 
			}
		} catch (Exception e) {
			// A failure here, such as a null params object throwing, is only logged. The update
			// then goes on with whatever fields were copied before the failure.
			e.printStackTrace();
			AMLog.debug("PrometheusManagerAPIImpl :: updatePromObj() :: Exception occured while updating Prom object from Client :: Error message - "+e.getMessage());
		}
	}
}
