/*
 * Collects Apache Spark worker metrics by delegating to an external collector and formatting its
 * result map as key=value text; the master collector names this class as the data collector of the
 * worker monitors it creates.
 */
package com.adventnet.appmanager.server.framework.spark;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.apachespark.datacollection.ApacheSparkWorkerEUMDatacollector;

import java.util.HashMap;
import java.util.Properties;

/*
 * class provides utilities to provide info about the metrics of apache Spark Worker
 */

public class ApacheSparkWorkerDatacollector implements CustomDCInf {
	ApacheSparkWorkerEUMDatacollector sparkEUMDC = null;
			
	public String callMain(Properties props) {
		sparkEUMDC = new ApacheSparkWorkerEUMDatacollector();
		ProxyUtil.setProxyDetails(props);
		HashMap hm= sparkEUMDC.startDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// As in the master collector, the HTTP error key in the text is localized with the
		// reported response code.
		if(hm.containsKey("responsecode")) {
			tableData = tableData.replaceAll("am.webclient.apache.spark.common.http.errormsg", FormatUtil.getString("am.webclient.apache.spark.common.http.errormsg",new String[]{String.valueOf(hm.get("responsecode"))}));
		}
		return tableData;
	}

	/**
	 * Performs no check and returns the input Properties unchanged, so any authentication keys the
	 * caller already set stand.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		return props;
	}
}
