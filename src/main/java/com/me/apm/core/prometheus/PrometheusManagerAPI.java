/*
 * Storage and lookup contract for Prometheus integrations and their monitors. PrometheusConfUtil
 * relies on getAllMonitors(id), getMonitor, saveMonitor, deleteMonitor(long) and
 * getMonitorsForResourceIds to keep stored monitors in step with created ones.
 */
package com.me.apm.core.prometheus;

import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.List;

public interface PrometheusManagerAPI {

	Prometheus savePrometheus(Prometheus prometheus);
	List<Prometheus> getAllPrometheus();
	Prometheus getPrometheus(long prometheusId);
	String getPrometheusDisplayName(long erId, long resourceid);
	boolean deletePrometheus(long id);
	Prometheus updatePrometheus(Prometheus prometheus);
	Prometheus updatePrometheus(Prometheus prometheus, boolean statusupdate);
	long getPrometheusIntegrationID(String scrapeUrl, int intervalMins, String discoveryResIds);

	// Prometheus monitor related APIs
	PrometheusMonitor getMonitor(long resourceid);
	List<PrometheusMonitor> getMonitorsOfType(long prometheusId, String type);
	List<PrometheusMonitor> getAllMonitors(long id);
	List<PrometheusMonitor> getAllMonitors();
	/**
	 * Takes resource ids as strings, matching the lists that PrometheusDownAction passes when
	 * marking monitors down.
	 */
	List<PrometheusMonitor> getMonitorsForResourceIds(List<String> resourceIds);
	List<PrometheusMonitor> getMonitorsOfStatus(long id, PrometheusMOStatus status);
	List<PrometheusMonitor> getMonitorsOfStatus(long id, int monStatus, PrometheusMOStatus status);
	List<PrometheusMonitor> getMonitorsOfTypeAndStatus(long id, String type, PrometheusMOStatus status);

	boolean isScrapeUrlAlreadyExists(long prometheusId, String scrapeUrl);
	void saveMonitor(PrometheusMonitor mon);
	void updateMonitor(PrometheusMonitor mon);
	void deleteMonitor(long resourceid);
	void deleteMonitor(PrometheusMonitor monitor);
	void deleteMonitor(PrometheusMonitor mon, PrometheusMOStatus status);
	void isPrometheusServerAvailable(Prometheus pr);
}
