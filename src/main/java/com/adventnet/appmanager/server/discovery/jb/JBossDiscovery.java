/*
 * Decides whether a JBoss server answers at a target by trying candidate ports in turn.
 * checkResourceType resolves the target, fills the shared fields target, targetIp, portNo,
 * sslenabled and appServerVersion, then for each port runs checkJBoss on a DiscoveryThread and
 * waits at most the timeout for it. checkJBoss probes the HTTP path /invoker/JNDIFactory, or a JMX
 * RMI URL for JBOSS_HTTP60 versions, and records a localized failure text in error. The first port
 * that succeeds is written back into the DiscoveryInfo and ends the loop.
 */
package com.adventnet.appmanager.server.discovery.jb;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class JBossDiscovery implements ResourceTypeIfc {

    String target = "";
    String targetIp = "";
    int portNo=-1;
    String portList;
    int tout=-1;
    private boolean isWLSPresent=true;
    private Properties moduleProps=null;
    String appServerVersion="JBOSS_HTTP";
    private boolean sslenabled=false;
    private String error= null;
    private HTTPRequest httpRequest = null;
    private HTTPResponse httpResponse = null;
    private URLDatacollectorUtil urlDC = new URLDatacollectorUtil();


    /**
     * Runs one probe on its own thread so the caller can bound it with join; it reads the
     * enclosing fields set before start, result stays false unless checkJBoss returns true, and
     * the numbered log calls produce nothing because log has an empty body.
     */
    class DiscoveryThread extends Thread{
        boolean result = false;
        private DiscoveryInfo info=null;
        public void run(){
            log("1");
            long startTime = System.currentTimeMillis();
            log("2");
            try{
                result = checkJBoss();
                log("3");
            }catch(Exception e){
                log("4");
                this.result = false;
            }
            log("5");
        }

        /**
         * Called on the timeout path to drop the client connection held by the enclosing instance.
         */
        public void close(){
            disconnectClient();
        }
    }

    /*
    *checks if JBoss is used by this machine
    */
    public boolean checkResourceType(DiscoveryInfo discInfo,int timeout){
        // Becomes true only when some port's probe reports success; an empty listOfPorts gives no
        // tokens and so returns false.
        boolean discoveredOrNot = false;
        target = discInfo.getTargetAddress();
        targetIp = discInfo.getTargetAddress();
        // If name resolution fails, target and targetIp both keep the raw address given.
        try{
        	InetAddress inet = InetAddress.getByName(target);
        	target = inet.getHostName();
        	targetIp = inet.getHostAddress();
        	
        }catch(Exception e){}
        
        portNo = discInfo.getPortNo();
        String temp = discInfo.getUserProperty("sslenabled");
        // Only the exact text true turns SSL on; null or any other value leaves it off.
        sslenabled = (temp != null && temp.equals("true"))?true:false;
        System.out.println("###sslenabled is : - "+sslenabled); 
        Properties discProps = discInfo.getProperties();
        portList = discProps.getProperty("listOfPorts");
        appServerVersion = discProps.getProperty("protocolVersion");        
        // Without listOfPorts the single configured port forms the list, so the loop runs once.
        if(portList == null) portList = ""+portNo;
        StringTokenizer tokenizer = new StringTokenizer(portList, ",");
        while(tokenizer.hasMoreTokens()){
            DiscoveryThread thread = new DiscoveryThread();
            String portNumber = tokenizer.nextToken();
            if(portNumber != null)
            	portNumber = portNumber.trim();
            // Tokens that do not parse as integers, including blanks that trim to empty, are
            // skipped without a probe.
            try{
                portNo = Integer.parseInt(portNumber);

            }catch(Exception e){
                continue;
            }
            tout = timeout * 1000;
            thread.setName("JBossDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
            // portNo must already hold this port here, since checkJBoss reads it from the field,
            // not from an argument.
            thread.start();
            long time = System.currentTimeMillis();
            try{
                // timeout is in seconds, so a value of 5 waits about 5000 ms for the probe.
                thread.join(timeout*1000,1);
            }catch(Exception e){}
            // Counted as a timeout when the probe still runs or the wait overran the limit; the
            // message built here replaces any earlier one in error.
            if(thread.isAlive() || (System.currentTimeMillis()-time) > (timeout*1000)){
                System.out.println("Unable to connect to Jboss server. Connection timed out, while trying using the URL http://"+target+":"+portNo+"/invoker/JNDIFactory");
                error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage3.text",new String[]{target,"http://"+target+":"+portNo+"/invoker/JNDIFactory",OEMUtil.getOEMString("product.name")});
                try{
                    // close is tried first to break a blocked connection, and interrupt is used
                    // only if the thread is still alive afterwards.
                    if(thread.isAlive())
                        thread.close();
                    if(thread.isAlive()) thread.interrupt();
                }catch(Exception e){ }
            }
            if(thread.isAlive()){
            }
            try{
            // A failed port attaches the current error text, if any, to the DiscoveryInfo and
            // moves on; error is not cleared between ports, so the text is the last one set by any
            // attempt so far.
            if(!thread.result){
                if(error != null)
                	discInfo.setUserProperty("error_message", error);
                thread= null;
                continue;
            }
            boolean isOkay = true;

            if(!isOkay)
            {
                discoveredOrNot=false;
            }
            else{
                discoveredOrNot = true;
                // The successful port is written back both as the port number and as the
                // PortNumber user property.
                discInfo.setPortNo(portNo);
                discInfo.setUserProperty("PortNumber",portNo+"");
            }
            }catch(Exception ex){
                ex.printStackTrace();
                continue;
            }
            // Reached only after a success, so later ports are not probed.
            break;
        }
        return discoveredOrNot;
    }


    /**
     * Command-line check taking target address, port and timeout in seconds; a non-numeric port or
     * timeout throws NumberFormatException before any probe.
     */
    public static void main(String argv[]){
        if(argv.length < 3){
            System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
            return;
        }

        JBossDiscovery udisc = new JBossDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
				d.setTargetAddress(argv[0]);
        d.setPortNo(Integer.parseInt(argv[1]));
        boolean result = udisc.checkResourceType(d, Integer.parseInt(argv[2]));
        System.out.println("RESULT ="+result);
    }


    /**
     * Uses the shared fields, which checkResourceType sets before starting each thread.
     */
    public boolean checkJBoss() throws Exception{
        return checkJBoss(target,targetIp,portNo);
    }

    private com.adventnet.adaptors.clients.Client client = null;

    /**
     * Errors while disconnecting are ignored so timeout handling can carry on.
     */
    public void disconnectClient(){
        try{
            if(client != null)
                client.disconnect();
        }catch(Exception e){
        }
    }

    private static void log(Object o){
    }

    /**
     * Returns true when a server seems present, including on authentication refusals; on failure
     * it stores a message in error for the caller to attach.
     */
    public boolean checkJBoss(String wstarget,String wstargetip, int wsportNo) throws Exception {
        JMXConnector jmxc=null;
        MBeanServerConnection serverconn = null;
        // An address holding a colon is taken as IPv6 and bracketed so host and port can be
        // joined, for example ::1 becomes [::1].
        wstargetip = (wstargetip.indexOf(":") != -1)?"["+wstargetip+"]":wstargetip;
        wstarget = (wstarget.indexOf(":") != -1)?"["+wstarget+"]":wstarget;
        try
        {
           URL url=null;
           // Any version not containing JBOSS_HTTP60, null included, takes this HTTP probe and
           // returns from it; only JBOSS_HTTP60 versions reach the JMX code below.
           if(appServerVersion == null || appServerVersion.indexOf("JBOSS_HTTP60") == -1) {
	           try {
	           	   httpRequest = new HTTPRequest(wstargetip,wsportNo,sslenabled);
	           	   // The connect timeout is Constants.socketTimeOut scaled by 3000, independent of
	           	   // the discovery timeout.
	           	   httpRequest.setConnectionTimeout(Constants.socketTimeOut*3000);
	           	   // Proxy settings are applied only when ProxyUtil reports that this host needs
	           	   // one.
	           	   if(ProxyUtil.isProxyRequired(wstargetip)) {
	           	   		Properties prop = ProxyUtil.getProxyProps();
	           	   		httpRequest.setProxyProps(prop);
	           	   	}
	           	    httpRequest.setUrlpath("/invoker/JNDIFactory");
	           	    httpRequest.setURLResponseLevel(false);
	           	    httpResponse = urlDC.getResponse(httpRequest);
	                InputStream in = httpResponse.getInputStream();
	                System.out.println("[Jboss Discovery] - Successfully connected to https://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory");
	           }
	           catch(Exception exp) {
	           	    System.out.println("[Jboss Discovery] - Unable to connect to https://"+wstargetip+":"+wsportNo+"/invoker/JNDIFactory. Going to connect using the hostname: "+wstarget);
	               	httpRequest = new HTTPRequest(wstarget,wsportNo,sslenabled);
	           	    httpRequest.setConnectionTimeout(Constants.socketTimeOut*3000);
	           	    
	           	    if(ProxyUtil.isProxyRequired(wstarget)) {
	           	   		Properties prop = ProxyUtil.getProxyProps();
	           	   		httpRequest.setProxyProps(prop);
	           	   	}
	           	    httpRequest.setUrlpath("/invoker/JNDIFactory");
	           	    httpRequest.setURLResponseLevel(false);
	           	    httpResponse = urlDC.getResponse(httpRequest);
	           	    httpResponse.getData();
	                InputStream in = httpResponse.getInputStream();
	                in.close();
	                System.out.println("[Jboss Discovery] - Successfully connected to https://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
	           }
	           // Reached when one of the two attempts got a response without an exception.
	           return true;
           }
           
           	   String serverURL = "service:jmx:rmi:///jndi/rmi://" + wstarget + ":" + wsportNo + "/jmxrmi";
           
           JMXServiceURL jmxurl = new JMXServiceURL(serverURL);
           try{
        	   HashMap env = new HashMap();
	    	   String JNDI_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	    	   // The RMI registry context factory lets the connector look up the jmxrmi entry in
	    	   // the registry named by the URL.
	    	   env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
               jmxc = JMXConnectorFactory.connect(jmxurl, env);     
               serverconn = jmxc.getMBeanServerConnection();
               StartUtil.printStr("[Jboss Discovery] - Successfully connected to jmxurl:"+jmxurl);
               // The connection is closed at once because only reachability matters; a close
               // failure is logged but still ends with the true at the end of the method.
               try{
            	   jmxc.close();
               }
               catch(Exception e){
            	   StartUtil.printStr("[Jboss Discovery] - Unable to connect to jmxurl:"+jmxurl+" due to "+e);
               }               
           }
           catch(Exception ex){
        	   // A security or login failure still means a server answered on this port
        	   if(ex instanceof SecurityException || (ex.getMessage() != null && ex.getMessage().contains("LoginException"))) {
        		   StartUtil.printStr("[Jboss Discovery] - Unable to connect due to Exception" + ex + " occured for url" + jmxurl);
        		   return true;
           	   }
        	   StartUtil.printStr("[Jboss Discovery] - Unable to connect due to error " + ex + " for url"+jmxurl);
        	   return false;
           }
           
           
         }catch (ConnectException ee){
        	// ConnectException, NoRouteToHostException and FileNotFoundException are all
        	// subclasses of IOException, so they must be caught before the IOException handler;
        	// each picks its own message key.
        	System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory - Connection Exception");
        	System.out.println("Unable to connect "+ee);
            error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget,"http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory",OEMUtil.getOEMString("product.name")});
            return false;
         }catch (java.net.NoRouteToHostException no){
            System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory - No Route To Host Exception - Error Message : "+no.getMessage());
            error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage1.text",new String[]{wstarget,OEMUtil.getOEMString("product.name")});
            return false;
         }catch (java.io.FileNotFoundException fno) {
        	System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory - File Not Found Exception - Error Message : "+fno.getMessage());
            error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage2.text",new String[]{wstarget,"http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory",OEMUtil.getOEMString("product.name")});
            return false;
         }catch(java.io.IOException io){
            System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory - IO Exception - Error Message : "+io.getMessage());
            String ioMessage = io.getMessage();
            // A 401 or 403 in the message is taken as a refusal from a live server, so the port
            // counts as found with no error set; a null message or any other text fails.
            if(ioMessage == null || (ioMessage.indexOf("401")==-1 && ioMessage.indexOf("403")==-1)){
		        error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget,"http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory",OEMUtil.getOEMString("product.name")});            	
                return false;
            }
            return true;
        }catch(Exception e){
        	System.out.println("Unable to connect to Jboss server using the URL http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory");
        	error = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage4.text",new String[]{wstarget,"http://"+wstarget+":"+wsportNo+"/invoker/JNDIFactory",OEMUtil.getOEMString("product.name")});
            e.printStackTrace();
            return false;
        }
        // Reached after a JMX connection opened and the try block finished without returning.
        return true;
    }
}
