/*
 * Wraps the HAProxy collector from the eum library. callMain reads the latest stored PID from the
 * table recorded for attribute 71107 and the global alert-on-restart setting. It passes both, with
 * proxy settings, to the collector and localizes the HTTP error placeholder in the result string.
 * CheckAuthentication checks that the port is numeric, runs discovery through the collector and
 * localizes its error key.
 */
package com.adventnet.appmanager.server.framework.haproxy;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.haproxy.datacollection.HAProxyEUMDataCollector;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class HAProxyDataCollector implements CustomDCInf {
	
	/**
	 * Replaced by a new collector on each callMain or CheckAuthentication call.
	 */
	HAProxyEUMDataCollector haProxyEUMDC = null;

	@Override
	public String callMain(Properties args) 
	{
		haProxyEUMDC = new HAProxyEUMDataCollector();
		ResultSet rs = null;
		String alertOnRestart = "false";
		// Stays "-1" when there is no table, no row, a null PID or a failed lookup.
		String pid = "-1";
		String datatable = "";
		String attId = "71107";					//SystemPID attribute id
		try
		{
			String[] attribDetailsList = DBUtil.getAttributeExtDetails(attId);
			if(attribDetailsList != null)
			{
				datatable = attribDetailsList[0];
			}
			if(datatable != null && !"".equals(datatable))
			{
				// The table name from attribute metadata goes through matchTableNamePattern before
				// it is placed in the query.
				String tablename = AMSecurityUtil.matchTableNamePattern(datatable);
				// Selects the PID from the rows with the greatest COLLECTIONTIME, and only the
				// first such row is read.
				String query = "select PID from "+tablename+" where COLLECTIONTIME=(select MAX(COLLECTIONTIME) from "+tablename+")";
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					pid = rs.getString("PID");
					// A stored text "null" is treated the same as a missing value.
					if(pid == null || "null".equalsIgnoreCase(pid))
					{
						pid = "-1";
					}
				}
			}
			// Any earlier exception skips this call, leaving alertOnRestart at "false".
			alertOnRestart = DBUtil.getGlobalConfigValue("am.haproxy.alertOnRestart");
		}
		catch(Exception e)
		{
			AMLog.debug("HAProxyDataCollector: callMain() ... Error in DBUtil.getGlobalConfigValue('am.haproxy.alertOnRestart') | Exception: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs whether or not the query happened, so rs may still be null here.
				AMConnectionPool.closeResultSet(rs);
			}
			catch(Exception e)
			{
				AMLog.debug("HAProxyDataCollector: callMain() ... Error while closing the resultset. | Exception: "+e.getMessage());
				e.printStackTrace();
			}
		}
		args.setProperty("alertOnRestart", alertOnRestart);
		args.setProperty("previousPID", pid);
		ProxyUtil.setProxyDetails(args);
		HashMap hm = haProxyEUMDC.startDatacollection(args);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		if(hm.containsKey("responsecode")){
			// The collector leaves the message key literally in the result. It is replaced by the
			// localized text formatted with the response code.
			tableData = tableData.replaceAll("am.webclient.haproxy.common.http.errormsg", FormatUtil.getString("am.webclient.haproxy.common.http.errormsg", new String[]{String.valueOf(hm.get("responsecode"))}));
		}
		return tableData;
	}

	@Override
	public Properties CheckAuthentication(Properties args) 
	{
		// A non-numeric or missing port marks the result failed but does not return, so the
		// discovery below still runs and may overwrite the result.
		try {
			// Simple check for valid port format
			Integer.parseInt((String)args.get("Port"));
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
			AMLog.debug("HAProxyDataCollector: CheckAuthentication() ...  authentication failed Host:port = " 
					+args.get("HostName")+":"+ args.get("Port"));
			args.put("authentication", "failed");
			args.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{
					(String)args.get("Port")
			}));
		}
		try{
			haProxyEUMDC = new HAProxyEUMDataCollector();
			ProxyUtil.setProxyDetails(args);
			// args now refers to the properties the collector returns.
			args = haProxyEUMDC.discover(args);
			if(args.get("authentication") != null && args.get("authentication").equals("failed")){
				String errorStr = (String)args.get("error");
				String responseCode = (String)args.get("responsecode");
				// Only the HTTP error key receives the response code as a format argument, and
				// other keys are localized as they are.
				if("am.webclient.haproxy.common.http.errormsg".equals(errorStr) && StringUtils.isNotEmpty(responseCode)){
					args.put("error", FormatUtil.getString(errorStr, new String[]{responseCode}));
				}
				else{
					args.put("error", FormatUtil.getString(errorStr));
				}
			}
		}
		catch (Exception e) 
		{
			AMLog.debug("HAProxyDataCollector: CheckAuthentication() There is a connection error while discovering resource. host="+args.get("HostName")+" Port="+args.get("Port"));
			e.printStackTrace();
			// Any exception replaces earlier results with a generic host authentication message.
			args.put("authentication", "failed");
			args.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));			
		}
		return args;
	}
}
