/*
 * Checks whether a TCP port on a host accepts connections. It can also send a command and look for
 * a search string in the reply. discover and CheckAuthentication return the result as
 * authentication passed or failed for discovery. callMain returns script_* key=value lines for
 * data collection. Each call reads host, port and timeout (in seconds) from the properties and
 * starts a PortThread that does the network work. The caller waits up to the timeout, closes the
 * socket of a thread that is still running, and then reads that thread's result, message and
 * responsetime fields.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

public class PortMonitor implements CustomDCInf, DiscoveryInterface{

    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties p) {
        long collectionTime = System.currentTimeMillis();
        String host = p.getProperty("host");
        // A missing or non-numeric port fails at once with a localized message, and the incoming
        // Properties object is returned modified.
        int port = 0;
        try {
            port = Integer.parseInt((String) p.get("port"));
        } catch (Exception ex) {
            p.setProperty("authentication", "failed");
            p.setProperty("error", FormatUtil.getString("am.webclient.managedserver.portnumber.alert") + "\n");
            return p;
        }
        // A missing or non-numeric timeout keeps the default of Constants.socketTimeOut seconds.
        // Example: "5" gives 5000 ms.
        int timeout = Constants.socketTimeOut * 1000;
        try {
            timeout = Integer.parseInt((String) p.get("timeout")) * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
	}

        AMLog.info("PortMonitor : CheckAuthentication for " + host + " in port " + port + " with timeout " + timeout + " ms started @ " + FormatUtil.formatDT("" + collectionTime));

        // thread.timeout is not set here, so the connect uses the PortThread default. The parsed
        // timeout only limits how long this method waits.
        PortThread thread = new PortThread();
        thread.setName("PortDiscovery-" + host + "-Time-" + System.currentTimeMillis());
        thread.target = host;
        thread.port = port;
        thread.start();

        // The loop repeats only when join is interrupted. Otherwise it returns on its first pass.
        while (true) {
            try {
                thread.join(timeout);
            } catch (Exception e) {
                continue;
            }

            // Closing the socket ends a connect or read that is still blocked. Interrupt is a
            // further signal if the thread keeps running.
            if (thread.isAlive()) {
                try {
                    thread.close();
                    if (thread.isAlive()) thread.interrupt();
                } catch (Exception e) {
                }
            }
            if (thread.result) {
                p.setProperty("authentication", "passed");
            } else {
                p.setProperty("authentication", "failed");
                p.setProperty("error", thread.message);
            }
            long discEndTime = System.currentTimeMillis();
            AMLog.debug("PortMonitor : CheckAuthentication for " + host + " in port " + port + " with timeout " + timeout + " ms started @ " + FormatUtil.formatDT("" + collectionTime) + " completed @ " + FormatUtil.formatDT("" + discEndTime) + " and took " + (discEndTime - collectionTime) + " ms");
            return p;
        }
    }

    @Override
    public String callMain(Properties props) {
        long collectionTime = System.currentTimeMillis();
        StringBuffer portData = new StringBuffer();
        String host = props.getProperty("host");
        int port = 0;
        try {
            port = Integer.parseInt((String) props.get("port"));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            AMLog.debug("PortMonitor : Invalid port :" + props.get("port"));
            // In these lines, availability 1 means down and 0 means up.
            portData.append("script_availability=1\n");
            portData.append("script_message=" + FormatUtil.getString("am.webclient.managedserver.portnumber.alert") + "\n");
            return portData.toString();
        }
        int timeout = Constants.socketTimeOut * 1000;
        try {
            timeout = Integer.parseInt((String) props.get("timeout")) * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        PortThread thread = new PortThread();
        String command = "";
        
        if(props.getProperty("command")!=null)
        {
            command = props.getProperty("command");
            thread.command = command;
            // search may be null when only a command is given.
            thread.search = props.getProperty("search");
        }

        thread.setName("PortTester-" + host + "-Time-" + System.currentTimeMillis());
        thread.target = host;
        thread.port = port;
        thread.timeout = timeout;
        thread.start();
 
        while (true) {
            try {
                thread.join(timeout);
            } catch (Exception e) {
                continue;
            }

            // The timeout is recorded before the socket is closed, so a thread that outlived the
            // wait is reported as down whatever its result field says.
            boolean timedOut = thread.isAlive();
            if (timedOut) {
                try {
                    thread.close();
                    if (thread.isAlive()) thread.interrupt();
                } catch (Exception e) {
                }
            }

            // Example: a reachable port with a 12 ms connect gives
            // "script_availability=0\nscript_responsetime=12\n".
            if (!timedOut && thread.result) {
		portData.append("script_availability=0\n");
		portData.append("script_responsetime="+thread.responsetime+"\n");
            }
	    else {
                portData.append("script_availability=1\n");
                if(thread.responsetime != -1) {
                    portData.append("script_responsetime="+thread.responsetime+"\n");
                }else {
                    portData.append("script_responsetime=-1\n");
                }
		portData.append("script_message=1\n");
		portData.append("script_code=error\n");
                // A timeout reports the service-unavailable text for this port. Otherwise the
                // message the thread set is used.
                portData.append("script_message="+(timedOut ? FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)}) : thread.message)+"\n");
                
            }
            long dcEndTime = System.currentTimeMillis();
            AMLog.debug("PortMonitor : DataCollection for " + host + " in port " + port + " with timeout " + timeout + " ms for command " + command + " started @ " + FormatUtil.formatDT("" + collectionTime) + " completed @ " + FormatUtil.formatDT("" + dcEndTime) + " and took " + (dcEndTime - collectionTime) + " ms");
            return portData.toString();
        }
    }

    /**
     * Makes one port check on its own thread. The caller sets target, port, timeout and optionally
     * command and search before start. The caller reads result, message and responsetime after
     * join.
     */
    class PortThread extends Thread {

        Socket socketObject = null;
        boolean result = false;
        String target = null;
        int port = 0;
        long responsetime=-1L;
        boolean searchstring=false;
        String message = "";
        String command=null;
        String search=null;
        /**
         * In milliseconds. Used for the connect, and four times this value is used for reads.
         */
        int timeout = Constants.socketTimeOut * 1000;
        int retry = 0;
        /**
         * A SocketException other than a refused connection leads to up to two more attempts, so
         * there are at most three connects in total.
         */
        int retries = 2;
        

        @Override
        public void run() {           
            // Preset so that any path that fails without setting its own text still reports the
            // port as unavailable.
            message=FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)});
            // Reset on each retry, because run is called again, so a retry times only its own
            // attempt.
            long start = System.currentTimeMillis();
            try {
                socketObject = new Socket();
                InetSocketAddress isa = new InetSocketAddress(target, port);
                socketObject.connect(isa, timeout);
                AMLog.debug("PortMonitor host:"+target +" with port:"+port+" local port: "+socketObject.getLocalPort());
                // Taken right after connect, so responsetime covers the connect only, not the
                // command exchange.
                long end = System.currentTimeMillis();
                result = true;
                message=FormatUtil.getString("am.datacollection.success");
                
                // An empty command or the text "NULL" means a connect-only check.
                if((command != null) && (!command.equals("NULL")) && (!command.equals("")))
                {                    
                    // Example: a 5000 ms timeout allows 20000 ms for each read.
                    socketObject.setSoTimeout(4*timeout);
                    InputStream is=socketObject.getInputStream();       
                    OutputStream os=socketObject.getOutputStream();
                    String delim = "\n";
                    // A literal "\n" typed in the command separates the lines to send
                    if(command.contains("\\n"))
                    {
                        // This regex matches a backslash followed by n. Example: the typed command
                        // HELO a\nQUIT is sent as the two lines "HELO a" and "QUIT". Without that
                        // sequence, the command is split on real newlines.
                        delim ="\\\\n";
                    }
                    String st1;
                    String[] st=null;
                    st=command.split(delim);
                    for(int i=0;i<st.length;i++){
                        // Each line is trimmed and ends with \n. The bytes use the platform
                        // default charset.
                        st1=st[i].trim()+"\n";
                        // The last line gets an extra newline to end the request
                        if(st.length==i+1){
                            st1+="\n";
                        }
                        os.write(new String(st1).getBytes());
                    }
                    BufferedReader br=new BufferedReader(new InputStreamReader(is));
                    // Reads lines until one contains search or the stream ends. A read timeout is
                    // not a SocketException, so it reaches the generic handler and the check
                    // fails.
                    String s=br.readLine();
                    while(s!=null)
                    {
                        // A null search throws here, and the generic handler then marks the port
                        // unavailable.
                        if(s.indexOf(search)>-1)
                        {
                            searchstring=true;
                            break;
                        }
                        s=br.readLine();
                    }
                    if(!searchstring)
                    {
                        // search and command are HTML-encoded because this message is shown to
                        // users.
                        message="The Search String "+AMSecurityUtil.encodeHTML(search)+" is not available after executing the command "+AMSecurityUtil.encodeHTML(command);
                        this.result=false;
                    }
                    is.close();                    
                    br.close();                    
                }
                // Reached only when the whole try block completes. Any exception leaves
                // responsetime at -1, or at the value a retried run already stored.
                this.responsetime = end - start;
            } catch (ConnectException ce) {
                ce.printStackTrace();
                message = FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)});
                this.result = false;
            } catch (SocketException se){
                se.printStackTrace();
                // retry is a field, so the count carries across the nested run calls.
                ++retry;
            	AMLog.debug("PortMonitor host:"+target +" with port:"+port+" retry count: "+retry);
                if(retry <= retries){
                	if(socketObject!=null){
                    	try{
                    		AMLog.debug("PortMonitor host:"+target +" with port:"+port+" closing socketObject with port :"+socketObject.getLocalPort());
                    		socketObject.close();                    	
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                	}
                	AMLog.debug("PortMonitor host:"+target +" with port:"+port+" calling run method");
                	// The retry runs on this same thread as a nested call, with a new Socket. The
                	// finally block of each outer call then closes the latest socket again, and
                	// errors from that close are ignored.
                	run();
                }else{
                	AMLog.debug("PortMonitor host:"+target +" with port:"+port+" retry count: "+retry+" failed to connect..");
                	message = FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)});
                	result = false;
                }
            }catch (Exception e) {
                e.printStackTrace();
                message = FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)});
                this.result = false;
            } catch (Error er) {
                er.printStackTrace();
                message = FormatUtil.getString("discovery.service.unavailable",new String[]{Integer.toString(port)});
                this.result = false;
            } finally{
            	try{
                    // If socketObject is still null, the NullPointerException is swallowed here.
                    socketObject.close();
                } catch (Exception e) {
                    
                }
            }
        }

        /**
         * Called from the waiting thread to stop a blocked connect or read. If close throws, the
         * reference is dropped instead.
         */
        public void close() {
            try {
                if (socketObject != null) {
                    socketObject.close();
                }
            }
            catch (Exception e) {
                if (socketObject != null) {
                    socketObject = null;
                }
            }
        }
    }
    
}
