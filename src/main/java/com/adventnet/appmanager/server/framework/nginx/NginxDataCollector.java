/*
 * Discovers and monitors an Nginx web server over HTTP. discover calls checkAvailability, which
 * sends one plain HTTP request to the host and port and flags the target as Nginx only when the
 * reply is 200 and its Server header contains nginx; discover then turns that flag into
 * availability=1. CheckAuthentication validates the port, adds defaults and proxy settings,
 * delegates the check to the Nginx collector and replaces its error keys with localized text.
 * callMain does the same port and proxy preparation and returns the collector's result flattened
 * into key=value lines.
 */
package com.adventnet.appmanager.server.framework.nginx;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.nginx.datacollection.NginxEUMDataCollector;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class NginxDataCollector implements CustomDCInf, DiscoveryInterface {

	@Override
	public Properties discover(Properties config) {

		// Starts empty, so an exception during conversion still returns a Properties object, empty
		// in that case.
		Properties toreturn = new Properties();
		try
		{
			HashMap discoveryResult = checkAvailability(config);
			toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
			// checkAvailability reports availability=0 even for a detected Nginx server, so
			// availability=1 is set only here; a result with no isNginxServer entry, as when the
			// Server header names another server, counts as false.
			boolean isNginxServer = Boolean.parseBoolean(toreturn.getProperty("isNginxServer", "false"));
			if(isNginxServer)
			{
				toreturn.setProperty("availability","1");
				toreturn.setProperty("script_availability","0");
				AMLog.logDiscoveryInfo("NginxDataCollector:discover:Setting serviceRunning true for host "+config.getProperty("host") +" port :"+config.getProperty("port")+" availability:"+toreturn.getProperty("availability")+" script_availability :"+toreturn.getProperty("script_availability"));
			}
			
    		AMLog.logDiscoveryInfo("Return Props:: for host"+config.getProperty("host")+" port:"+config.getProperty("port")+" props:"+toreturn);
			
        }catch (Exception e){
				e.printStackTrace();
        }
		return toreturn;
	}

	public String callMain(Properties props)
	{
		StringBuffer nginxData = new StringBuffer();    
        String resourceID = (String)props.get("resourceid");
        // A missing or empty resourceid returns script_availability=0, while a bad port below
        // returns script_availability=1; both carry custom_dc_error_code=error.
        if ((resourceID == null) || (resourceID.length() == 0))
        {
        	nginxData.append("script_availability=0\n");
        	nginxData.append("script_message=Resource ID is not available\n");
        	nginxData.append("custom_dc_error_message=Resource ID is not available\n");
        	nginxData.append("custom_dc_error_code=error\n");
           return nginxData.toString();
        }

        NginxEUMDataCollector nginxEUMDC = null;
        int port = 0;
        try {
            // Parsing only rejects non-numeric ports; the parsed value is not used afterwards.
            port = Integer.parseInt((String)props.get("port"));
        }
        catch (NumberFormatException ex)
        {
            AMLog.debug("Nginx : Invalid port :"+props.get("port"));
            ex.printStackTrace();
            String errmsg = "Port number is wrong";
            nginxData.append("script_availability=1\n");
            nginxData.append("script_message="+errmsg+"\n");
            nginxData.append("custom_dc_error_message="+errmsg+"\n");
            nginxData.append("custom_dc_error_code=error\n");
            return nginxData.toString();
        }

        nginxEUMDC = new NginxEUMDataCollector();
        // The collector is given the hostname under the HostName key; if hostname is absent,
        // setProperty throws NullPointerException, since Properties cannot hold null values.
        props.setProperty("HostName", props.getProperty("hostname"));
        ProxyUtil.setProxyDetails(props);
        HashMap hm = nginxEUMDC.startDatacollection(props);
            
        String xmlData = (String)hm.get("xmlResponse");
            
        String tableData = AgentUtil.getInstance().getResultString(hm);
            
        // The collector can leave the HTTP-error message key in its text; it is swapped for the
        // localized message filled with responsecode from the result map, so a 404 reply shows
        // that code.
        if(tableData.indexOf("am.webclient.discovery.nginx.common.http.error") != -1)
        {
        	tableData = tableData.replace("am.webclient.discovery.nginx.common.http.error",FormatUtil.getString("am.webclient.discovery.nginx.common.http.error",new String[]{String.valueOf(hm.get("responsecode"))}));
        }        
        return tableData;    	
    }

    public Properties CheckAuthentication(Properties props)
    {
    	int port = 0;
        try {
            port = Integer.parseInt((String)props.get("port"));
        }
        catch (NumberFormatException ex)
        {
            // port is still 0 here because parsing failed; the raw value appears in the error
            // message instead.
            AMLog.debug("Nginx : invalid port : " +port);
            ex.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String)props.get("port")}));
            return props;
        }       

        // Properties cannot hold null, so a missing status URL is stored as an empty string before
        // the collector reads props.
        if(props.getProperty("nginxstatusurl") == null){
        	props.setProperty("nginxstatusurl", "");
        }             
        try
        {            
            NginxEUMDataCollector nginxEUMDC = new NginxEUMDataCollector();
            props.setProperty("HostName", props.getProperty("hostname"));
            ProxyUtil.setProxyDetails(props);
            // props is replaced by the object the collector returns, and its authentication and
            // error entries drive the translation below.
            props =  nginxEUMDC.discover(props);

            if((props.get("authentication") != null) && (props.get("authentication")).equals("failed")){
            	String errorStr = (String)props.get("error");
            	// The error entry holds a message key: the two Nginx keys get their specific text,
            	// the HTTP one with responsecode as its argument, and any other key is looked up
            	// as is. A failed result with no error entry throws NullPointerException here,
            	// which the catch below reports as a connection error.
            	if((props.get("error")).equals("am.webclient.discovery.nginx.error0")){
            		props.put("error", FormatUtil.getString("am.webclient.discovery.nginx.error0"));
            	} 
            	else if((props.get("error")).equals("am.webclient.discovery.nginx.common.http.error"))
            	{
                	props.put("error", FormatUtil.getString("am.webclient.discovery.nginx.common.http.error",new String[]{props.getProperty("responsecode")}));
            	}
            	else{
            		props.put("error", FormatUtil.getString(errorStr));
            	}      
            }           
            return props;
        }
        catch (Exception e)
        {             
            AMLog.debug("Nginx : There is a connection error while discovering resource in CheckAuthentication()..");
            e.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
            return props;
        }                 
    }
    
    /**
     * Probes the host and port with one HTTP request and returns availability and isNginxServer as
     * strings. A connection failure, a non-200 status or a missing Server header returns
     * availability=0 with isNginxServer=false, and a Server header containing nginx returns
     * isNginxServer=true, still with availability=0. A header without nginx, a bad port or a null
     * host returns an empty map.
     */
    private HashMap checkAvailability(Hashtable config)
    {
    	
    	
    	AMLog.logDiscoveryInfo("Inside NginxDataCollector==> Receiced Hashtable: host:"+config.get("host")+" port::"+config.get("port")+" dcstarted:"+config.get("dcstarted"));
        long startingTime = System.currentTimeMillis();
        HashMap toreturn = new HashMap();
        boolean sslenabled = false;
        String target ="";
        int portNo = -1;
        String hostStr="";
        boolean isNginxServer = false;
        try{
        	portNo =  Integer.parseInt(config.get("port").toString());
        	target = config.get("host").toString();
            // A host containing a colon is taken as an IPv6 literal and bracketed, so ::1 becomes
            // [::1] for the request.
            hostStr=(target.indexOf(':')!=-1)?("["+target+"]"):target;
            String serverHeader =null;
        	try{
            
            	// sslenabled stays false, so discovery probes over plain HTTP only.
            	HTTPRequest request = new HTTPRequest(hostStr,portNo,sslenabled);
                request.setFormSubmissionData("G");
                request.setConnectionTimeout(60000); /* 60 seconds */
                URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
                HTTPResponse response = null;
                // Response headers must be captured for the Server check below.
                request.enableResponseHeader(true);
                String fqdnHostName=hostStr;
                try
                {
                    // The canonical name feeds only the proxy decision; if the lookup fails, the
                    // host string is used as is.
                    fqdnHostName = InetAddress.getByName(hostStr).getCanonicalHostName();
                }catch (Exception e){
                	AMLog.logDiscoveryInfo("Exception occurred while getting FQDN for host::"+hostStr+" Exceptiontrace::"+e.getMessage());
                	e.printStackTrace();	
                }
                if(ProxyUtil.isProxyRequired(hostStr,fqdnHostName)){
                	request.setProxyProps(ProxyUtil.getProxyProps());
                }
                try{
             	   response = urlDC.getResponse(request);
                   AMLog.logDiscoveryInfo("getting Response:: host::"+hostStr+" port::"+portNo);
                }
                catch (Exception e)
                {
                	AMLog.logDiscoveryInfo("Couldn't establish connection for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+e.getMessage());
                	toreturn.put("availability", "0");
                	toreturn.put("isNginxServer",String.valueOf(isNginxServer));
                	e.printStackTrace();
                	return toreturn;
                }
            
                // Only status 200 counts; a redirect such as 301 is handled like an unreachable
                // server.
                if(response.getResponseCode()!=200)
                {
        		AMLog.logDiscoveryInfo("Couldn't establish connection for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+response.getError());
                	toreturn.put("availability", "0");
                	toreturn.put("isNginxServer",String.valueOf(isNginxServer));
                	return toreturn;
                }
                
                AMLog.logDiscoveryInfo("Response :host: " + hostStr + " port: " + portNo + " response is: " +response.toString());
                try{
                    serverHeader =response.getHeaderList().getProperty("Server");
                    if (serverHeader==null)
                    {
                    	AMLog.logDiscoveryInfo("Server is NOT there in header::host-"+hostStr+"port:"+portNo);
                    	toreturn.put("availability", "0");
                    	toreturn.put("isNginxServer",String.valueOf(isNginxServer));
                    	return toreturn;
                    }
                }
                catch(Exception e)
                {
                	AMLog.logDiscoveryInfo("Couldn't find server from response for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+e.getMessage());
                	toreturn.put("availability", "0");
                	toreturn.put("isNginxServer",String.valueOf(isNginxServer));
                	e.printStackTrace();
                	return toreturn;
                }
            
                try {
                	// Case-sensitive substring match: nginx/1.24.0 matches, but a header of Nginx
                	// does not, and the map then stays empty.
                	if (serverHeader.indexOf("nginx")!=-1)
                	{
                		isNginxServer = true;
                		toreturn.put("availability", "0");
                    	toreturn.put("isNginxServer",String.valueOf(isNginxServer));
                	}
                }
                catch (Exception ex) {
                	AMLog.logDiscoveryInfo("Exception1 occurred while getting Response:: host::"+hostStr+" port::"+portNo);
                	ex.printStackTrace();
                }          
        	}
        	catch(Exception exc)
        	{
        		AMLog.logDiscoveryInfo("Exception2 occurred while getting Response:: host::"+hostStr+" port::"+portNo);
        		exc.printStackTrace();
        	}
        }
        catch(Exception excep)
        {
        	AMLog.logDiscoveryInfo("Exception3 occurred while getting Response:: host::"+hostStr+" port::"+portNo);
        	excep.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        // Reports whole seconds through integer division, so 2500 ms logs 2; the early returns
        // above skip this log.
        AMLog.logDiscoveryInfo("Time Taken Per Nginx Discovery:"+((endTime-startingTime)/1000)+" secs");
        return toreturn;	
    }
}
