/*
 * Connects Informix monitors to the shared collection framework. discover hands port discovery to
 * PortDataCollector and converts its map into Properties. callMain checks the resource id, adds
 * timeout, sbspace and, in command-line mode, command-based settings to the caller's props, runs
 * InformixEUMDataCollector and returns its result string. CheckAuthentication validates port,
 * host, server name and dblocale in that order, then runs the collector's discover. In
 * command-line mode it also requires OS credentials and a valid onstat command. Every method
 * changes and returns the Properties it was given.
 */
package com.adventnet.appmanager.server.framework.informix;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.InformixCmdModeUtil;
import com.calvodex.eum.informix.datacollection.InformixEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class InformixDataCollector implements CustomDCInf, DiscoveryInterface 
{
    /**
     * Command-line mode is on only when monitoringModeEnabled, after trimming, equals "Yes",
     * "true" or "on" in any case; a null props, a missing key or any other text means off.
     */
    private static boolean isCommandLineMonitoringEnabled(Properties props) 
    {
        if (props == null) 
        {
            return false;
        }
        final String value = props.getProperty("monitoringModeEnabled");
        if (value == null) 
        {
            return false;
        }
        final String normalized = value.trim();
        return "Yes".equalsIgnoreCase(normalized)||"true".equalsIgnoreCase(normalized)||
        "on".equalsIgnoreCase(normalized);
    }
	
    public Properties discover(Properties config) 
    {
        HashMap discoveryResult =  new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }
		
    /**
     * Returns the collector's key=value result text, or a fixed four-line error block when no
     * resource id is present.
     */
    public String callMain(Properties props) 
    {
	long l = System.currentTimeMillis();
		
	AMLog.debug("Informix : Data collection started for host : "+props.get("hostname")+  ", port : "+ props.get("port")+", informix server : "+props.get("informixserver")+", username : "+props.get("username")+", timeout(sec) : "+Constants.socketTimeOut+", dblocale : "+props.getProperty("dblocale")+" and ResourceID : "+props.get("resourceid"));
		
        StringBuffer ifxData = new StringBuffer();
        String resourceID=(String)props.get("resourceid");
			
        // The error block uses the same key=value lines the framework parses, so a missing id
        // shows up as an unavailable monitor rather than an exception.
        if (resourceID== null || resourceID.length()==0) 
	{
            ifxData.append("script_availability=0"+"\n");
            ifxData.append("script_message=Resource ID is not available"+"\n");
            ifxData.append("custom_dc_error_message=Resource ID is not available"+"\n");
            ifxData.append("custom_dc_error_code=error"+"\n");
            return ifxData.toString();
        }
	
        InformixEUMDataCollector ifxEUMDC =new InformixEUMDataCollector();
		
        // The socket timeout is multiplied by 1000 for the collector, so 30 becomes "30000".
        props.setProperty("logintimeout",""+Constants.socketTimeOut*1000);
        props.setProperty("enableSBSpaceBasedCalculation",DBUtil.getGlobalConfigValue("am.sbspace.based.calculation.enabled"));
        // The command-based values must be in props before startDatacollection reads them.
        if(isCommandLineMonitoringEnabled(props))
        {
            InformixCmdModeUtil.addCommandBasedInformixInfoToProps(props);
        }
        HashMap hm = ifxEUMDC.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        // The collector can return this message key as raw text; it is swapped for the localized
        // message with hostname and port filled in.
        if(tableData.indexOf("am.webclient.discovery.informix.hostporterror")!=-1){
			tableData=tableData.replaceAll("am.webclient.discovery.informix.hostporterror",FormatUtil.getString("am.webclient.discovery.informix.hostporterror",new String[]{(String)props.get("hostname"),(String)props.get("port")}));
        }
		
	AMLog.debug("Informix : Data collection completed for host : "+props.get("hostname")+  ", port : "+ props.get("port")+", informix server : "+props.get("informixserver")+", dblocale : "+props.getProperty("dblocale")+", username : "+props.get("username")+" and ResourceID : "+props.get("resourceid")+" after "+(System.currentTimeMillis()-l)+" ms");
        return tableData ;
    }
	
    /**
     * Stops at the first failed check and sets authentication to "failed" with an error text. On
     * success it returns whatever the collector's discover put into props.
     */
    public Properties CheckAuthentication(Properties props)
    {
	AMLog.debug("Informix : Checking authentication for host "+props.get("hostname")+", port "+props.get("port")+", informix server "+ props.getProperty("informixserver")+", dblocale : "+props.getProperty("dblocale"));
        // Passes the names of the Informix password arguments along with the properties being
        // printed.
        ArrayList <String> passwordArgs = ConfMonitorConfiguration.getInstance().getPasswordArgsList("Informix");
		ConfMonitorUtil.printConfprops(props, passwordArgs);
        int port = 0;
        try{
            // A missing or non-numeric port ends the check at once, and the bad value is shown in
            // the error.
            port = Integer.parseInt((String)props.get("port"));
		}catch(NumberFormatException ex){
            ex.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("port")}));
            return props;
        }
		
        String host = (String)props.get("hostname");
        String iAddr = null;
        try{
            // Host resolution runs before any connection attempt, so an unknown host fails here
            // with its exception message HTML-encoded.
            iAddr = InetAddress.getByName(host).getHostAddress();
        }
        catch(Exception ex){
            props.put("authentication", "failed");		
            props.put("error", FormatUtil.getString("am.webclient.discovery.informix.hosterror",new String[]{AMSecurityUtil.encodeHTML(ex.getMessage())}));
            ex.printStackTrace();
            return props;
        }
		
        // An empty server name is reported through the informixserver field itself, with an empty
        // error.
        if(props.getProperty("informixserver")==null || "".equals(props.getProperty("informixserver")))
		{
			props.put("authentication", "failed");
			props.setProperty("informixserver", FormatUtil.getString("am.webclient.discovery.informix.ifxserverempty")); 
			props.put("error", "");
			return props;
		}
		
        // A given dblocale must be 1 to 1024 letters, digits, hyphens, dots or underscores; an
        // empty or absent value skips the check.
        if(props.getProperty("dblocale")!=null && !props.getProperty("dblocale").isEmpty() && !SecurityUtil.matchPattern(props.getProperty("dblocale"),"^[\\p{L}\\p{N}\\-\\.\\_]{1,1024}"))
        {
            props.put("authentication","failed");
            props.setProperty("dblocale",FormatUtil.getString("am.webclient.discovery.informix.dblocale"));
            props.put("error","");
            return props;
        }
		
		try{
			InformixEUMDataCollector ifxEUMDC =new InformixEUMDataCollector();
			props = ifxEUMDC.discover(props);

			if(props.get("authentication")!=null && props.get("authentication").equals("failed"))
			{
				String errorStr = (String)props.get("error");
				AMLog.debug("Informix : CheckAuthentication failed for host : "+host+" for port : "+port+", informix server : "+ props.getProperty("informixserver")+", Error : "+errorStr+" and custom error message : "+props.get("custom_dc_error_message"));
				
				// When the error is the raw message key, it is replaced with the host-and-port
				// message and returned without the HTML encoding below.
				if("am.webclient.discovery.informix.hostporterror".equals(props.get("error"))){
					props.put("error",FormatUtil.getString("am.webclient.discovery.informix.hostporterror",new String[]{(String)props.get("hostname"),(String)props.get("port")}));
					return props;
				}
				
				// Any other error is treated as a message key, localized, then HTML-encoded.
				props.put("error",AMSecurityUtil.encodeHTML(FormatUtil.getString(errorStr)));
				
			}
			else{
				// Without command-line mode, a successful connection check is enough.
				if(!isCommandLineMonitoringEnabled(props)) return props;
                if(!(SecurityUtil.isValid(props.getProperty("OSUsername")) && SecurityUtil.isValid(props.getProperty("OSPassword"))))
                {
                    props.put("authentication", "failed");
                    props.put("error", FormatUtil.getString("am.informix.cmd.oscredentials.required.text"));
                    return props;
                }
				
				// A non-empty return value is the validation error text; null or empty means the
				// onstat command passed.
				String onstatValidationError = InformixCmdModeUtil.validateOnstatCommand(props);
					if(onstatValidationError!=null && onstatValidationError.length()>0)
					{
						props.put("authentication", "failed");
						props.put("error",AMSecurityUtil.encodeHTML(onstatValidationError));
					}
			}		
		}
		catch(Exception e){
			AMLog.debug("Informix : CheckAuthentication, error occurred while discovering resource for host : "+host+" for port : "+port+", informix server : "+ props.getProperty("informixserver")+", Error Message : "+e.getMessage());
			e.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		}
		
		return props;
    
	}
}
