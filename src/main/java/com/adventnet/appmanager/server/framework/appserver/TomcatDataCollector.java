/*
 * Probes a host and port over HTTP or HTTPS to decide whether a Tomcat server is reachable, and
 * reports the availability flags used by discovery. Data collection, authentication checks and
 * connection-detail lookups are passed on to TomcatEUMDataCollector. discover runs the private
 * checkAvailability probe, which reads host, port, sslenabled, version, tomcatmanagerurl and
 * addedThrough from the config, returns a map of string flags, and has AgentUtil turn that map
 * into Properties. The probe first reads the Server header of a root request to classify the
 * server. For a web server that the header does not identify, it makes a second request to a path
 * chosen by version. callMain and CheckAuthentication both read the am.diagnostics.tomcat global
 * value, add proxy properties for the host and store defaultTomcatResId in the props before
 * handing them to the EUM collector.
 */
package com.adventnet.appmanager.server.framework.appserver;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import com.calvodex.eum.tomcat.datacollection.TomcatEUMDataCollector;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Acts as the custom data collector, the discovery handler and the application-protocol listener
 * for Tomcat; it has no fields, so no call depends on state left by an earlier one.
 */
public class TomcatDataCollector implements CustomDCInf,DiscoveryInterface,ApplicationProtocolListener {
    
    /**
     * Runs the availability probe and converts its map into Properties. When the converted result
     * says isWebServer is true, availability is forced to 1 and script_availability to 0, so any
     * responding web server is reported as up even if the Tomcat-specific check failed. Otherwise
     * the probe's values stand. The config can be passed where a Hashtable is expected because
     * Properties extends Hashtable.
     */
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = new Properties();
        String addedThrough = config.getProperty("addedThrough");
        HashMap discoveryResult = checkAvailability(config);
        toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // The probe puts isWebServer on each of its return paths as the text "true" or "false",
        // which is why this is a string comparison.
        boolean isWebServer = toreturn.getProperty("isWebServer").equals("true");
        AMLog.logDiscoveryInfo("Received result Props for host::"+config.getProperty("host") + " Port::"+config.getProperty("port") + " is:"+toreturn);
        if(isWebServer){
            toreturn.setProperty("availability","1");
            toreturn.setProperty("script_availability","0");
            AMLog.logDiscoveryInfo("Setting serviceRunning true for host "+ config.getProperty("host")+" port :"+ config.getProperty("port")+" availability:"+toreturn.getProperty("availability")+" script_availability :"+toreturn.getProperty("script_availability"));
        }
        AMLog.logDiscoveryInfo("Return Props:: for host"+config.getProperty("host")+" port:"+config.getProperty("port")+" props:"+toreturn);
        return toreturn;
    }

    /**
     * Starts Tomcat data collection and returns the collected map flattened into a string by
     * AgentUtil.getResultString. The default resource id is -1 unless the am.diagnostics.tomcat
     * global config value exists. props is modified in place, gaining proxy settings and
     * defaultTomcatResId before startDatacollection sees it.
     */
    @Override
    public String callMain(Properties props) {    
        String defTomcatResId = "-1";
        TomcatEUMDataCollector tom = new TomcatEUMDataCollector();
        if (DBUtil.hasGlobalConfigValue("am.diagnostics.tomcat")) {
            defTomcatResId = DBUtil.getGlobalConfigValue("am.diagnostics.tomcat");
        }
        // String.valueOf turns a missing host into the text "null" rather than throwing.
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("host")), props);
        props.setProperty("defaultTomcatResId", defTomcatResId);
        HashMap hm = tom.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        return tableData;
    }
    
    /**
     * Uses the same setup as callMain, but returns the props that the EUM collector hands back,
     * with any error value turned into a display string. An error of the form
     * key_sep_arg1_sep_arg2 becomes FormatUtil.getString with key as the first argument and the
     * remaining pieces as arguments. An error without _sep_ is passed alone as a key. An exception
     * stores its message as the error, or its toString when the message is null, instead of
     * propagating.
     */
    @Override
    public Properties CheckAuthentication(Properties props){
        String defTomcatResId = "-1";
        try {
            TomcatEUMDataCollector tom = new TomcatEUMDataCollector();
            if (DBUtil.hasGlobalConfigValue("am.diagnostics.tomcat")) {
                defTomcatResId = DBUtil.getGlobalConfigValue("am.diagnostics.tomcat");
            }
            props.setProperty("defaultTomcatResId", defTomcatResId);
            ProxyUtil.constructProxyProperties(String.valueOf(props.get("host")), props);
            props = tom.CheckAuthentication(props);
            if(props.containsKey("error") && props.getProperty("error") != null){
                if(props.getProperty("error").contains("_sep_")) {
                    // For "key_sep_a_sep_b", str is [key, a, b] and temp, the pieces after the
                    // first, is [a, b].
                    String[] str = (props.getProperty("error")).split("_sep_");
                    String[] temp = Arrays.copyOfRange(str, 1, str.length);
                    props.setProperty("error", FormatUtil.getString(str[0], temp));
                }else{
                    props.setProperty("error", FormatUtil.getString(props.getProperty("error")));
                }
            }
        }catch(Exception exp){
            props.setProperty("error",exp.getMessage() != null ? exp.getMessage() : exp.toString());
            exp.printStackTrace();
        }
        return props;
    }
    
    /**
     * Decides whether host:port is a running Tomcat and returns string values for availability,
     * script_availability, script_message and isWebServer. sslenabled picks between the plain HTTP
     * branch and the HTTPS branch. Both read the Server header first. When the header showed a web
     * server but no known Tomcat marker, both probe a second path chosen by the version string.
     * result drives the final mapping at the end; the early returns in the plain branch skip it
     * and report the server as down directly.
     */
    private HashMap checkAvailability(Hashtable config){
        AMLog.logDiscoveryInfo("Inside TomcatDataCollector==> Receiced Hashtable: host:"+config.get("host") + " port::"+config.get("port")+" dcstarted:"+config.get("dcstarted"));
	HashMap toreturn = new HashMap();
        boolean result = false;
        boolean isWebServer = false;
        String target = "";
        int portNo = -1;
        String serverVersion = "";
        String hostStr = "";
        String tomcatmanagerurl = "/manager";
        String error = "";
        long disStartTime = System.currentTimeMillis();
        String sslenabled = "false";
        // Any value other than the exact text "true", including a missing key, selects the plain
        // HTTP branch.
        sslenabled = "" +(config.get("sslenabled") != null ? config.get("sslenabled").toString() :"false");
        HttpURLConnection con = null;
        // Parsed before the branch so the HTTPS branch, which does not read the config again, has
        // the host, port, version and manager path. If one step throws, the assignments after it
        // keep their defaults, for example portNo stays -1 when the port is missing or not a
        // number.
        try{
            portNo = Integer.parseInt((config.get("port").toString()));
            target = config.get("host").toString();
            // IPv6 literals contain colons and are bracketed so they fit a host:port form, e.g.
            // fe80::1 becomes [fe80::1]; names and IPv4 addresses pass unchanged.
            hostStr = target.indexOf(":")!=-1 ? "["+target+"]" : target;
            serverVersion = config.get("version") != null ? config.get("version").toString() : "" ;
            // The manager path defaults to /manager; the version 5 check appends /status to it.
            tomcatmanagerurl = config.get("tomcatmanagerurl") != null ? config.get("tomcatmanagerurl").toString() : tomcatmanagerurl ;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        if(!sslenabled.equals("true")){
            try{
                // Reading the values again here means a missing host or port throws into the outer
                // catch at the end of this branch, which leaves result false.
                portNo = Integer.parseInt((config.get("port").toString()));
                target = config.get("host").toString();
                hostStr = target.indexOf(":")!=-1 ? "["+target+"]" : target;
                AMLog.debug( "Tomcat: DISCOVERY "+"Target ="+target+" PORT ="+portNo);
                String s = null;
                boolean isTomcat = false;
                HTTPResponse rsp = null;
                HTTPRequest request = new HTTPRequest(hostStr,portNo,false);
                URLDatacollectorUtil urlDatacollectorUtil = new URLDatacollectorUtil();
                int statuscode = -1;

                try{
                    // A non-empty addedThrough gets the shorter 5000 connection timeout;
                    // everything else gets 15000.
                    if(config.get("addedThrough") != null && !config.get("addedThrough").equals("")){
                        request.setConnectionTimeout(5000);
                    }else{
                        request.setConnectionTimeout(15000);
                    }
                    AMLog.logDiscoveryInfo("getting Response:: host::"+hostStr+" port::"+portNo);
                    try{
                        // A failed connection returns at once with availability 0 and the down
                        // message, without any second probe.
                        rsp = urlDatacollectorUtil.getResponse(request);
                    }catch(Exception e){
                        AMLog.logDiscoveryInfo("Couldn't establish connection for host::"+hostStr +" port::"+portNo+" Exceptiontrace::"+e.getMessage());
                        toreturn.put("availability","0");	
                        toreturn.put("isWebServer",String.valueOf(isWebServer));
                        toreturn.put("script_availability", "1");
                        toreturn.put("script_message", "Tomcat Server is down");
                        e.printStackTrace();
                        return toreturn;
                    }
                    AMLog.logDiscoveryInfo("Response :host: "+hostStr+ " port: "+portNo +  " response is: " + rsp.toString());
                    try{
                        // The markers are searched in the getResponseHeaders value. A null value
                        // leaves nothing to classify and returns the same down result as a failed
                        // connection.
                        String serverHeader = rsp.getResponseHeaders();
                        AMLog.logDiscoveryInfo("Server Header from Response:: host::"+hostStr + " port::"+portNo+" serverHeader::"+(serverHeader!=null?serverHeader : "No Header."));
                        s = serverHeader != null ? serverHeader.toString() : null;
                        if(s == null){
                            AMLog.logDiscoveryInfo("Server is NOT there in header::host-"+hostStr+"port:"+portNo);
                            toreturn.put("availability","0");	
                            toreturn.put("isWebServer",String.valueOf(isWebServer));
                            toreturn.put("script_availability", "1");
                            toreturn.put("script_message", "Tomcat Server is down");
                            return toreturn;
                        }
                    }catch(Exception e){
                        AMLog.logDiscoveryInfo("Couldn't find server from response for host::"+hostStr+" port::"+portNo+" Exceptiontrace::"+e.getMessage());
                        toreturn.put("availability","0");	
                        toreturn.put("isWebServer",String.valueOf(isWebServer));
                        toreturn.put("script_availability", "1");
                        toreturn.put("script_message", "Tomcat Server is down");
                        e.printStackTrace();
                        return toreturn;
                    }
                    AMLog.logDiscoveryInfo("Response from:: host::"+hostStr +" port::"+portNo+" response::"+s);
                    // Either word anywhere in the header marks a web server. The marker checks
                    // below also set isTomcat and a version. They run in order and each can
                    // overwrite serverVersion, so a header with several markers keeps the last
                    // match; one containing both Apache-Coyote and Apache Tomcat ends with version
                    // 4.
                    if(s.indexOf("Apache") >=0 || s.indexOf("Tomcat") >=0 ){
                        isWebServer = true;
                    }
                    if(s.indexOf("Apache-Coyote") >=0 ){serverVersion = "5";isTomcat = true;}
                    if(s.indexOf("Apache Coyote") >=0 ){serverVersion = "4";isTomcat = true;}
                    if(s.indexOf("Apache Tomcat") >=0 ){serverVersion = "4";isTomcat = true;}
                    if(s.indexOf("Tomcat Web Server") >=0 ){serverVersion = "3";isTomcat = true;}
                    // A 200 status also counts as a web server even when the header had neither
                    // word. This is how a non-Tomcat header reaches the second probe below.
                    if(rsp != null ){
                        statuscode = rsp.getResponseCode();
                        if(statuscode == 200){
                            isWebServer = true;
                        }
                    }
                }catch(Exception ex){
                    // Any other failure while reading the response is treated as a web server with
                    // isTomcat false, so the version-based second probe still decides the result.
                    AMLog.logDiscoveryInfo("Exception1 occurred while getting Response:: host::"+hostStr+" port::"+portNo); 
                    ex.printStackTrace();
                    isWebServer = true;
                }
                AMLog.debug("Tomcat-Disovery:serverVersion:"+serverVersion+" iswebserver:"+isWebServer+" istomcat:"+isTomcat+" host::"+target+" port::"+portNo);
                // A header marker together with a web server is enough; no further request is made
                // in that case.
                if(isWebServer && isTomcat){
                    AMLog.debug( "Tomcat : "+"Target ="+target+" PORT ="+portNo+" discovered as Tomcat Server");
                    result = true;
                }
                // Every header marker also sets isTomcat, so inside this branch serverVersion can
                // only come from the config's version value. If that value is empty or anything
                // other than 3, 4 or 5, neither probe runs and result stays false.
                if(isWebServer && !isTomcat){
                    // Holds when the version is 4 or 3.
                    if(!serverVersion.equals("") && serverVersion.equals("4")  || serverVersion.equals("3")){
                        try{
                            // For this path the plain branch uses HttpURLConnection with 5000 ms
                            // connect and read timeouts, not the HTTPRequest helper.
                            URL url = new URL("http://"+hostStr+":"+portNo+"/adventnet/DataServlet");
                            con = (HttpURLConnection) url.openConnection();
                            int response = -1;
                            con.setReadTimeout(5000);
                            con.setConnectTimeout(5000);
                            response  = con.getResponseCode();
                            AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target + " in  port "+ portNo + " is" + response);
                            // A 200 or a 401 means the path answered, with 401 only asking for
                            // credentials, so both count as found. A 400, 403, 404 or 500 sets the
                            // deployment hint in error. Any other code is a plain failure.
                            if(response ==200 || response == 401 ){
                                result = true;
                            } else if (response == 400 || response == 403 || response == 404 || response == 500 ){
                                error =  "Acme Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://docs.acme.example/products/applications_manager/troubleshoot.html#m11\">Troubleshoot</a>";
                                result = false;
                            } else {
                                result = false;
                            }
                        }catch(ConnectException ce){
                            // Connection, routing, name lookup and other I/O failures all leave
                            // result false and are logged with the host and port.
                            AMLog.fatal("Error in Tomcat  Discovery for host  "+target+ " in Port "+portNo, ce);
                            result = false;
                        }catch(NoRouteToHostException ne){
                            result = false;
                            AMLog.fatal("Error in Tomcat  Discovery for host  "+target+ " in Port "+portNo, ne);
                        }catch(UnknownHostException ue){
                            result = false;
                            AMLog.fatal("Error in Tomcat  Discovery for host  "+target+ " in Port "+portNo, ue);
                        }catch(IOException io){
                            result = false;
                            AMLog.fatal("Error in Tomcat  Discovery for host  "+target+ " in Port "+portNo, io);
                        }catch(NullPointerException nu){
                            result = false;
                            AMLog.fatal("Error in Tomcat Discovery for host  "+target+ " in Port "+portNo, nu);
                        }catch(Exception e){
                            result = false;
                            AMLog.fatal("Error in Tomcat Discovery for host  "+target+ " in Port "+portNo, e);
                        }
                    }//checking for web-application availability
                    else if(!serverVersion.equals("") && serverVersion.equals("5")  ){
                        // Version 5 checks the manager status page at tomcatmanagerurl plus
                        // /status, using a fresh request with a 15000 timeout.
                        try{
                            AMLog.logDiscoveryInfo("check1: host: "+hostStr+" port: "+portNo);
                            AMLog.debug("Inside the URL Check for Tomcat 5");
                            request = new HTTPRequest(hostStr,portNo,false);
                            request.setConnectionTimeout(15000);
                            request.setUrlpath(tomcatmanagerurl + "/status");
                            rsp = urlDatacollectorUtil.getResponse(request);
                            int response = -1;
                            response  = rsp.getResponseCode();
                            AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target + " in  port "+ portNo+ " is" + response);
                            // Uses the same status-code rules as the version 3 and 4 probe, but
                            // error gets the hint about the manager application.
                            if( response == 200 || response == 401 ){
                                result = true;
                            } else if (response == 400 || response == 403|| response == 404|| response == 500  ){
                                error =  "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://docs.acme.example/products/applications_manager/troubleshoot.html#m59\">Troubleshoot</a>";
                                result = false;
                            } else {
                                result = false;
                            }
                        }catch(NullPointerException nu){
                            result = false;
                            AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+ " in Port "+portNo, nu);
                        }catch(Exception e){
                            result = false;
                            AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+ " in Port "+portNo, e);
                        }
                    }

                }              
            }catch(Exception e){
                // Reached when the host or port cannot be read again, or on failures outside the
                // inner handlers; the server is then reported as down.
                e.printStackTrace();
                AMLog.debug("Tomcat HTTP Client Exception "+target+" port:"+portNo);
                result = false;
            }
        }else{
            // Mirrors the plain branch, with these differences: host and port come only from the
            // earlier parse, and a missing header becomes an empty string rather than an early
            // return. A failed first request falls into the catch and is treated as a web server.
            // Both second probes use HTTPRequest over SSL with a 60000 timeout.
            try{
                AMLog.debug( "Tomcat: DISCOVERY "+"Target ="+target+" PORT ="+portNo);
                String s = null;
                boolean isTomcat = false;
                HTTPRequest request = new HTTPRequest(hostStr,portNo,true); //true for ssl                
                HTTPResponse rsp = null;
                URLDatacollectorUtil urlDatacollectorUtil = new URLDatacollectorUtil();
                int statuscode = -1;
                try{
                    request.setConnectionTimeout(15000);                    
                    rsp = urlDatacollectorUtil.getResponse(request);
                    String serverHeader = rsp.getResponseHeaders();
                    // An empty string matches no marker, so without a header only a 200 status can
                    // mark a web server.
                    s = serverHeader !=null ? serverHeader.toString() : "";
                    if(s.indexOf("Apache") >=0 || s.indexOf("Tomcat") >=0 ){
                        isWebServer = true;
                    }
                    if(s.indexOf("Apache-Coyote") >=0 ){serverVersion = "5";isTomcat = true;}
                    if(s.indexOf("Apache Coyote") >=0 ){serverVersion = "4";isTomcat = true;}
                    if(s.indexOf("Apache Tomcat") >=0 ){serverVersion = "4";isTomcat = true;}
                    if(s.indexOf("Tomcat Web Server") >=0 ){serverVersion = "3";isTomcat = true;}
                    // result is set inside the try here, before the status is read, so a later
                    // failure in this block keeps it true.
                    if(isWebServer && isTomcat){
                        AMLog.debug( "Tomcat : "+"Target ="+target+" PORT ="+portNo+" discovered as Tomcat Server");
                        result = true;
                    }
                    if(rsp != null ){
                        statuscode = rsp.getResponseCode();
                        if(statuscode == 200){
                            isWebServer = true;
                        }
                    }
                }catch(Exception ex){
                    // As in the plain branch, any failure counts as a web server so the second
                    // probe can still run when a version was configured.
                    ex.printStackTrace();
                    isWebServer = true;
                }

                if(isWebServer && !isTomcat){
                    // Same version 4 or 3 test as the plain branch.
                    if(!serverVersion.equals("") && serverVersion.equals("4")  || serverVersion.equals("3")){
                        try{
                            HTTPRequest request1 = new HTTPRequest(hostStr,portNo,true); //true for ssl 
                            // Same DataServlet path as the plain branch, but requested through
                            // HTTPRequest over SSL.
                            request1.setUrlpath("/adventnet/DataServlet");
                            request1.setConnectionTimeout(60000);                    
                            HTTPResponse rsp1 = new URLDatacollectorUtil().getResponse(request1);
                            int response = -1;
                            response  = rsp1.getResponseCode();
                            AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target + " in  port "+ portNo + " is" + response);
                            if(response ==200 || response == 401 ){
                                result = true;
                            } else if (response == 400 || response == 403 || response == 404 || response == 500 ){
                                error =  "Acme Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://docs.acme.example/products/applications_manager/troubleshoot.html#m11\">Troubleshoot</a>";
                                result = false;
                            } else {
                                result = false;
                            }
                        }catch(NullPointerException nu){
                            result = false;
                            AMLog.fatal("Error in Tomcat Discovery for host  "+target+ " in Port "+portNo, nu);
                        }catch(Exception e){
                            result = false;
                            AMLog.fatal("Error in Tomcat Discovery for host  "+target+ " in Port "+portNo, e);
                        }
                    }//checking for web-application availability
                    else if(!serverVersion.equals("") && serverVersion.equals("5")  ){
                        try{
                            // Checks the manager status page over SSL, using the same code rules
                            // and manager hint as the plain version 5 probe.
                            HTTPRequest request2 = new HTTPRequest(hostStr,portNo,true); //true for ssl 
                            request2.setUrlpath(tomcatmanagerurl + "/status");
                            request2.setConnectionTimeout(60000);
                            HTTPResponse rsp2 = new URLDatacollectorUtil().getResponse(request2);                                 
                            int response = -1;
                            response  = rsp2.getResponseCode();
                            AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target + " in  port "+ portNo+ " is" + response);
                            if( response == 200 || response == 401 ){
                                result = true;
                            } else if (response == 400 || response == 403|| response == 404|| response == 500  ){
                                error =  "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://docs.acme.example/products/applications_manager/troubleshoot.html#m59\">Troubleshoot</a>";
                                result = false;
                            } else {                               
                                result = false;
                            }
                        }catch(NullPointerException nu){
                            result = false;
                            AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+ " in Port "+portNo, nu);
                        }catch(Exception e){
                            result = false;
                            AMLog.fatal("Error in Tomcat 5 Discovery for host  "+target+ " in Port "+portNo, e);
                        }
                    }

                }             
            }catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Tomcat HTTP Client Exception "+target);
                result = false;
            }
        }
        // Maps result to the final flags: true gives availability 1, script_availability 0 and a
        // single-space message; false gives 0, 1 and the down message. isWebServer is reported
        // separately, and discover uses it to override availability.
        String availability = result ? "1" : "0";
        String scriptAvailability = "1".equals(availability) ? "0" : "1" ;
        String script_message = "1".equals(scriptAvailability) ? "Tomcat Server is down" : " ";
        toreturn.put("script_availability", scriptAvailability);
        toreturn.put("availability",availability);
        toreturn.put("script_message", script_message);
        toreturn.put("isWebServer",String.valueOf(isWebServer));
        AMLog.logDiscoveryInfo("Inside TomcatDataCollector==> IPADDRESS:"+target+" PORT:"+portNo+" isRunning:"+result+" isWebServer::"+isWebServer);
        return toreturn;
    }
    /**
     * Delegates to a new TomcatEUMDataCollector and returns its nested map unchanged.
     */
    @Override
    public Map<String,Map<String,List<Map<String,String>>>> getConnectionDetails(Properties props){
        return new TomcatEUMDataCollector().getConnectionDetails(props);
    }
}
