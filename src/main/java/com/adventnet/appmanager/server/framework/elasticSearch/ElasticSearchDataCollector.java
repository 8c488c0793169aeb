/*
 * Collects data for one ElasticSearch node monitor, the dcclass given to node children by the
 * cluster collector. CheckAuthentication returns props unchanged. callMain builds a new collector,
 * applies the proxy settings, collects data, and formats the result string.
 */
package com.adventnet.appmanager.server.framework.elasticSearch;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.elasticSearch.datacollection.ElasticSearchEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class ElasticSearchDataCollector implements CustomDCInf
{
	
	ElasticSearchEUMDataCollector esEUMDC = null;
	
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		return props;
	}
	
	@Override
	public String callMain(Properties args)
	{
		this.esEUMDC = new ElasticSearchEUMDataCollector();
		ProxyUtil.setProxyDetails(args);
		HashMap hm = this.esEUMDC.startDatacollection(args);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// When a response code is present, the HTTP error key in the result is replaced with the
		// message formatted with that code.
		if(hm.containsKey("responsecode")) {
			tableData = tableData.replaceAll("am.webclient.elastic.search.common.http.errormsg", FormatUtil.getString("am.webclient.elastic.search.common.http.errormsg", new String[]{String.valueOf(hm.get("responsecode"))}));
		}
		return tableData;
	}
}
