/*
 * Contract for monitor-type collectors that also report state properties after a run.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.util.HashMap;

public interface PrometheusConfDCInf extends CustomDCInf {
	
	public HashMap<String, String> getMonitorStateProperties();

}
