/*
 * Checks that an AS400 host accepts a user name and password, over SecureAS400 when useSSL is
 * "true", and turns the outcome into key=value text for the monitoring agent. CheckAuthentication
 * times a sign-on and maps any failure text to a localized reason; callMain runs that check first
 * and starts the separate data collector only when it passed.
 */
package com.adventnet.appmanager.server.framework.as400db2;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class AS400DB2Datacollector implements CustomDCInf{
	
	AS400DB2EUMDataCollector dcInf=null;
	 
	@Override
	public Properties CheckAuthentication(Properties p) {
		Properties toreturn = new Properties();
		String hostname=p.getProperty("HostName");
		String username=p.getProperty("username");
		String password=p.getProperty("password");
		String error=null;
		String errmsg=null;
		// Any value other than the exact string "true", including a missing property, selects the
		// plain AS400 connection.
		String isSSL=p.getProperty("useSSL", "");
		long t1= 0L,t2= 0L;
		try{
			AS400 as400 = null;
			t1= System.currentTimeMillis();
			if("true".equals(isSSL)){
				as400 = new SecureAS400(hostname,username,password);
				as400.setGuiAvailable(false);
				// validateSignon is where the credentials are actually checked; a refused sign-on
				// or unreachable host surfaces as an exception handled below.
				as400.validateSignon();
				t2= System.currentTimeMillis();
				as400.disconnectService(SecureAS400.COMMAND);
			}
			else{
				as400 = new AS400(hostname,username,password);
				as400.setGuiAvailable(false);
				as400.validateSignon();
				t2= System.currentTimeMillis();
				as400.disconnectService(AS400.COMMAND);
			}
		  AMLog.info("DB2 for iSeries : Successfully connected to " + hostname + " after " + (t2 - t1) + " ms");  
		}catch (Exception e){
			e.printStackTrace();
			error=errmsg=(e.getMessage() != null ? e.getMessage() : e.toString());
			// The checks run in order and the first match wins: text with "authorization failure"
			// and "password invalid" gives passwordwrong, while "authorization failure" with
			// neither invalid phrase falls through to userandpasswrong.
			if (error.indexOf("AS400JPing not found") != -1)
			{
				errmsg="am.webclient.as400.machinedown";
			}
			else if (error.indexOf("IO Exception opening socket") != -1 ||
					error.indexOf("Server may be down") != -1)
			{
				errmsg="am.webclient.as400.serverdown";
			}
			else if (error.indexOf("rejected establishment") != -1 &&
					error.indexOf("access a database") != -1)
			{
				errmsg=FormatUtil.getString("am.webclient.as400.dbname.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")}); 
			}
			else if (error.indexOf("authorization failure") != -1 &&
					error.indexOf("userid invalid") != -1)
			{
				errmsg="am.webclient.as400.userwrong";
			}
			else if (error.indexOf("authorization failure") != -1 &&
					error.indexOf("password invalid") != -1)
			{
				errmsg="am.webclient.as400.passwordwrong";
			}
			else if (error.indexOf("authorization failure") != -1)
			{
				errmsg="am.webclient.as400.userandpasswrong";
			}
			else
			{
				errmsg="am.webclient.as400.unabletoconnect";
			}
		}
		if(error == null){
			toreturn.setProperty("authentication","passed");
			toreturn.setProperty("error","Authentication Details are correct");
		}else{
			AMLog.debug("DB2 for iSeries : Ping Error :"+error+"For Host :"+hostname+", User :"+username);
			toreturn.setProperty("authentication","failed");
			// The raw exception text is HTML-encoded before being joined to the localized reason
			// with <br> markup.
			toreturn.setProperty("error",FormatUtil.getString(errmsg)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+AMSecurityUtil.encodeHTML(error));
		}
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		dcInf = new AS400DB2EUMDataCollector();
		Properties p =this.CheckAuthentication(props);
		StringBuilder tableData = new StringBuilder();
		// Availability 0 and response time 1 are written before the metrics that AgentUtil renders
		// from the collector's map.
		if("passed".equals(p.getProperty("authentication"))){
			tableData.append("\nscript_availability=0\n");
			tableData.append("script_responsetime=1\n");
			HashMap hm = dcInf.startDatacollection(props);
			tableData.append(AgentUtil.getInstance().getResultString(hm));
		}else{
			tableData.append("\nscript_availability=1\n");
			tableData.append("custom_dc_error_message=").append(p.getProperty("error")).append("\n");
			tableData.append("custom_dc_error_code=").append(p.getProperty("exception")).append("\n");
		}
		return tableData.toString();
	}

}
