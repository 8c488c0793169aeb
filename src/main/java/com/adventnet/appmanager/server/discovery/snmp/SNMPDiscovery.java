/*
 * Detects an SNMP agent on a target host. checkResourceType picks a path from the SNMPVERSION
 * property, falling back to snmpversion and then to "v1v2". "V3", in any letter case, is handed to
 * DiagnosticsUtil; every other value goes to checkResourceTypeForSnmpV1V2. That method walks the
 * comma-separated port list, sets the target, portNo, tout and community fields read by a
 * DiscoveryThread, and runs one thread per port, each sending a GET for the sysDescr.0 object. The
 * first port that answers is written back into the DiscoveryInfo together with the detected
 * protocol version.
 */
package com.adventnet.appmanager.server.discovery.snmp;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* This class discovers if a SNMP Server is running
* on the target machine. Valid only if "portNo" parameter
* is set.
**/

public class SNMPDiscovery implements ResourceTypeIfc
{

    String target = "";
    int portNo = -1;
    String portList;
    int tout = -1;
    private Properties moduleProps=null;
	String community = "public";

    /**
     * Holds one probe's outcome: result, plus serverVersion, which stays "SNMP" when only the
     * SnmpTarget fallback answered.
     */
    class DiscoveryThread extends Thread 
    {
        boolean result = false;		
        String serverVersion = "SNMP"; 
		boolean snmpv2c = false;

        public void run(){
			try{
			    long nohostp1 = System.currentTimeMillis();

				// Each probe creates its own SnmpAPI and session and closes both after the
				// exchange completes.
				SnmpAPI api = new SnmpAPI();
				api.start();
				SnmpSession session = new SnmpSession(api);

				// 1 = SNMP v2c, 0 = SNMP v1
				if( snmpv2c) {
					session.setVersion(1);
				} else {
					session.setVersion(0);
				}
				session.setCommunity(community);
				// tout is the timeout in milliseconds, set by the caller before run(), e.g. 5
				// seconds gives 5000.
				session.setTimeout(tout);
				UDPProtocolOptions opt = new UDPProtocolOptions();

				opt.setRemoteHost(target);
				opt.setRemotePort(portNo);

				SnmpPDU pdu = new SnmpPDU();
				pdu.setProtocolOptions(opt);
				// GET request
				pdu.setCommand((byte) -96);
				// sysDescr.0 from the standard MIB-II system group; any reply to it shows that an
				// agent is listening on the port.
				SnmpOID oid = new SnmpOID(".1.3.6.1.2.1.1.1.0");
				pdu.addNull(oid);

				session.open();

				try {
					if( snmpv2c) {
						pdu.setVersion(1);
					} else {
						pdu.setVersion(0);
					}
					// syncSend returns null when there is no response; an SnmpException is logged
					// and counts as no response too.
					pdu = session.syncSend(pdu);
				} catch (SnmpException se) {
					se.printStackTrace();
					pdu = null;
				}

				// With no reply from the session, a second GET for the same object is tried
				// through SnmpTarget with the same host, port and community; only a non-null value
				// counts as found.
				if( pdu == null) {
					System.out.println("PDU null,, hence going for snmp target for host: "+ target+" & port: "+portNo);
					SnmpTarget snmptarget = new SnmpTarget();
					snmptarget.setTargetHost(target);
					snmptarget.setTargetPort(portNo);
					snmptarget.setCommunity(community);
					if( snmpv2c) {
						snmptarget.setSnmpVersion(1);
					}

					snmptarget.setObjectID(".1.3.6.1.2.1.1.1.0");
					String res = snmptarget.snmpGet();
					if( res == null) {
						System.out.println("SNMP Agent is not running in the System . Kindly start the SNMP Agent for host: "+ target+" & port: "+portNo);
						result = false;
					} else {
						result = true;
					}
				}else {

					result = true;
					// A reply with a non-zero error status is labelled SNMPV1 and a clean reply
					// SNMPV2c; both count as found, because any response shows an agent on the
					// port.
					if( pdu.getErrstat() != 0) {
						serverVersion = "SNMPV1"; 
					}else {
						serverVersion = "SNMPV2c"; 
					}
				}
				session.close();
				api.close();

            }
            catch (Exception e){
                // Any failure, including during session setup, marks this port as not found.
                e.printStackTrace();
                result = false;
            }
        }

		/**
		 * Must be called before run(); true selects v2c for both the session and the PDU.
		 */
		public void setVersion(boolean flag){
			snmpv2c = flag; 
		}

        public void close(){
            try{
                if(sock != null) {
                    sock.close();
                }
            }
            catch(Exception e){
            }
        }
    }

    transient Socket sock;

    /**
    * Implements the checkResourceType method
    **/
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
		
        // SNMPVERSION is used unless it is missing or blank; otherwise snmpversion is used, with
        // "v1v2" as its default.
        String version  =discInfo.getProperties().getProperty("SNMPVERSION");
		if(version == null || version.trim().equals("")){
			version = discInfo.getProperties().getProperty("snmpversion", "v1v2");
        }
		if(version.equalsIgnoreCase("V3")){
				HashMap snmpResultMap = new HashMap();
				Properties snmpProperties = discInfo.getProperties();
				// The V3 check ignores the port list and the timeout and relies only on the map's
				// "isRunning" string; a missing entry parses as false.
				snmpResultMap  = DiagnosticsUtil.checkAgentRunningAndGetSystemValues(snmpProperties);
				String isRunning = (String)snmpResultMap.get("isRunning");
				return (Boolean.parseBoolean(isRunning));
		}
		 return checkResourceTypeForSnmpV1V2(discInfo, timeout);
	}


    public boolean checkResourceTypeForSnmpV1V2(DiscoveryInfo discInfo, int timeout)
    {
        boolean discoveredOrNot = false;
        String appServerVersion = ""; 
        this.target = (discInfo.getTargetAddress());
        this.portNo = (discInfo.getPortNo());

        discInfo.setUserProperty("protocolVersion", appServerVersion) ;

        Properties discProps = discInfo.getProperties();

        this.portList = discProps.getProperty("listOfPorts");	

        if(portList == null)
        {
            // Without listOfPorts, the request's own port is the only candidate, e.g. 161 becomes
            // "161".
            portList = ""+portNo;
        }
		// The community comes from snmpCommunityString and defaults to "public" when absent; it is
		// kept in a field so the thread can read it.
		community = discProps.getProperty("snmpCommunityString");
		if( community == null){
			community = "public";
		}

        // StringTokenizer drops empty tokens, and non-numeric entries fail the parse below and are
        // skipped, so "161, x,1161" tries 161 and then 1161.
        StringTokenizer tokenizer = new StringTokenizer(portList,",");
        while(tokenizer.hasMoreTokens())
        {
            DiscoveryThread thread = new DiscoveryThread();			
            String portNumber = tokenizer.nextToken();

            if(portNumber != null)
            {
                portNumber = portNumber.trim();
            }

            // First check whether port number is valid or not
            try
            {
                this.portNo = Integer.parseInt(portNumber);
            }
            catch(Exception ex)
            {
                continue;
            }

            this.tout = timeout * 1000;
            thread.setName("SNMPDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis() );
            boolean isSnmpV2c = false;
           	// v2c is chosen from the global Constants.snmpVersion, not from the version property
           	// read in checkResourceType.
           	if (Constants.snmpVersion.equals("v2c")) {
               	isSnmpV2c = true;
            }
           	thread.setVersion(isSnmpV2c);
            // run() is called directly, so the probe executes on this thread and completes before
            // the join. Because the thread was never started, join returns at once and isAlive()
            // is false, which leaves the SNMP timeout to bound the wait.
            thread.run();
            long time = System.currentTimeMillis();
            try
            {
                thread.join(timeout * 1000,1);
            }
            catch(Exception th)
            {
            }

            if(thread.isAlive() || (System.currentTimeMillis() - time) > timeout*1000)
            {
                // Indicate killing of thread
                try{
                    if(thread.isAlive()) {thread.close();}
                    if(thread.isAlive()) {thread.interrupt();}
                }
                catch (Exception c){}
            }

            if(thread.isAlive());
            {
            }

            try
            {
                // A port with no reply is skipped; the first port that answers records its number
                // and serverVersion and ends the search.
                if (!(thread.result)) 
                {
                    thread = null;
                    continue;
                }

                boolean isOkay = true;
                if(isOkay == false)
                    discoveredOrNot = false;
                else
                {
                    discoveredOrNot = true;
                    discInfo.setPortNo(this.portNo);
                    discInfo.setUserProperty("PortNumber", this.portNo+"" );					
                    discInfo.setUserProperty("protocolVersion", thread.serverVersion);
                    break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        return discoveredOrNot;
    }
    
    /**
     * Command-line entry point taking a target address, a port and a timeout in seconds; with no
     * version properties set it takes the v1/v2c path.
     */
    public static void main(String args[]){
        if(args.length < 3){
            System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
            return;
        }
        SNMPDiscovery udisc = new SNMPDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(args[0]);
        d.setPortNo( Integer.parseInt(args[1]));
        boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
        System.out.println("RESULT ="+result);
    }
}
