/*
 * Discovers live hosts on one IP network by sending an SNMP broadcast and a UDP echo broadcast to
 * the network's broadcast address and recording the source address of every reply. Native ICMP
 * pings can add more hosts through update, and SNMP callbacks and the ARP table can add more as
 * well. run drives the work: it reserves two slots of a class-wide socket budget, starts one
 * receiver thread per enabled method, sends the SNMP packets and waits for that receiver, then
 * sends the echo packet and waits for the echo receiver. Each receiver closes its socket and
 * returns its slot after six failed receives once its broadcast is marked done. Every source adds
 * to the shared database vector and skips addresses already present.
 */
package com.adventnet.nms.netwatch;

import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpIpAddress;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.util.NativePing;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

// Discovers the nodes of a network through snmp and echo broadcasts
class DiscoverNet extends Thread implements SnmpClient,Observer
{
    /**
     * Number of socket slots held by all instances together. It is guarded by syncInt, and threads
     * waiting for a free slot block on syncInt.
     */
    static int maxSockets = 0;
    /**
     * Cap on maxSockets. A run waits while the count is ten or more, then takes two slots.
     */
    static final int MAX_SOCKETS = 10;
    static Integer syncInt = new Integer(0);
    /**
     * @associates <{NetWatcher}>
     */
    NetWatcher watch; //adding netwatch obj
    long netMask;
    long ipAddress;
    String netMaskString;
    String ipAddressString;
    /**
     * Discovered hosts as dotted address strings. Both receiver threads, update, callback and
     * fillUpFromARP write to it, and each checks contains before adding.
     */
    Vector database = new Vector();
    /**
     * Echo packets are sent and their replies read on this socket; sessionSocket does the same for
     * SNMP.
     */
    DatagramSocket socket;
    DatagramSocket sessionSocket;
    int num_sent = 0;
    int num_callbacks = 0;
    boolean exitReceiver = false;
    SnmpPing sping = new SnmpPing();
    Hashtable ht;
    UdpReceive receiver;
    SnmpReceive snmpReceiver;
    SnmpPDU pdu;
    boolean dontSchedule = false;
    DatagramPacket sessionPacket;
    DatagramPacket packet;
    /**
     * The address is parsed with the watcher's domain name and the mask without it. If either
     * parses to zero, run does nothing.
     */
    public DiscoverNet(String ip,String netmask,NetWatcher w)
    {
        watch = w; //information about the netwatch object is added to the DiscoverNet object
        ipAddress = NetWatchUtil.getAddrLong(ip,watch.getDomainName());
        netMask = WatchUtil.getAddrLong(netmask);
        netMaskString = netmask;
        this.ipAddressString = ip;
    }

    /**
     * run sets the SNMP and echo flags once their packets are sent. Each receiver counts failed
     * receives only after its flag is true, so it keeps listening while sending is under way.
     */
    boolean snmpBroadcastDone = false;
    boolean echoBroadcastDone = false;
    boolean pingBroadcastDone = false;
    long theAddress;
    String theIpAdd;
    public void init()
    {
        this.start();
    }

    public void run()
    {
        // Guard against an address or mask that parsed to zero; no sockets or slots are taken in
        // that case.
        if(ipAddress != 0 && netMask != 0)
        {
            Thread receiverThread = null;
            Thread snmpThread = null;
            UDPProtocolOptions snmpudp = null;
            synchronized(syncInt)
            {
                // This waits on syncInt, which gives up the lock while waiting so that freed slots
                // can be returned by other threads.
                while(maxSockets >= MAX_SOCKETS)
        	{
            	    try {
                	    syncInt.wait(1000);
            	    } catch(Exception e){}
        		}
        	// one socket each for the echo and the snmp receiver
        	maxSockets++;
        	maxSockets++;
        	}
        try
        {
			// Both sockets are opened before the enabled methods are checked. A disabled method
			// has its socket closed and its slot returned at once, so a run using one method holds
			// one slot.
			socket = new DatagramSocket();
			sessionSocket = new DatagramSocket();
            if(watch.getDiscoveryAPI().seed.icmp_discovery)//if icmp discovery is true then schedule this task
			{
				receiver = new UdpReceive();
				receiverThread = new Thread(receiver);
			    receiverThread.start();
			}
			else
			{
				socket.close();
				synchronized(syncInt) { maxSockets--; syncInt.notifyAll(); }
			}
	   		if(watch.getDiscoveryAPI().seed.snmp_discovery)//if snmp discovery is true then schedule this task
			{
				snmpReceiver = new  SnmpReceive();
				snmpThread = new Thread(snmpReceiver);
			    snmpThread.start();
			}
			else
			{
				sessionSocket.close();
				synchronized(syncInt) { maxSockets--; syncInt.notifyAll(); }
			}
            // One PDU is built and reused for every packet, aimed at port 161. Its community and
            // request id are set per packet below.
            pdu = new SnmpPDU();
            snmpudp = new UDPProtocolOptions();
            pdu.setProtocolOptions(snmpudp);
            snmpudp.setRemotePort(161);
            pdu.setCommand((byte)0xa0);
            pdu.addNull(new SnmpOID("1.2.0"));
        }
        catch(Exception e)
        {
			// A null sessionSocket means socket creation failed, so the echo socket, if opened, is
			// closed and both reserved slots are returned.
			if(sessionSocket == null)
			{
				if(socket != null)
					socket.close();
				synchronized(syncInt) { maxSockets -= 2; syncInt.notifyAll(); }
			}
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in DiscoverNet for network:")+ipAddressString,e);
            return;
        }
		theAddress = ipAddress;
        ipAddress = theAddress;
        theIpAdd = WatchUtil.convertAddr(ipAddress);
        try
        {
            long broadCastAdd = ipAddress | (~netMask);
            if(watch.getDiscoveryAPI().seed.snmp_discovery)
            {
	            snmpudp.setRemoteHost(WatchUtil.convertAddr(broadCastAdd));
	            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Sending snmp broadcast for Network ")+ipAddressString+NmsUtil.GetString(" ")+netMaskString,3);
	            for(Enumeration e = watch.readComm.elements();e.hasMoreElements();)
	            {
					// Without a site community, one packet is sent per read community. With one
					// set, a single packet using it is sent on the first pass and the loop breaks,
					// so an empty readComm sends nothing either way.
					if(NetSearcher.site_community==null)
					{
						pdu.setCommunity((String)e.nextElement());
						pdu.setReqid(0);
			            int length = pdu.getEncodedLength(null);
			            sessionPacket = new DatagramPacket(new byte[length], length);
			            sessionPacket.setAddress(InetAddress.getByName((WatchUtil.convertAddr(broadCastAdd))));
			            sessionPacket.setPort(161);
						sessionPacket.setData(pdu.getData());
			            sessionSocket.send(sessionPacket);
			            snmpudp.setRemoteAddress(null);
			            continue;
					}
					else
					{
						pdu.setCommunity(NetSearcher.site_community);
						pdu.setReqid(0);
			            int length = pdu.getEncodedLength(null);
			            sessionPacket = new DatagramPacket(new byte[length], length);
			            sessionPacket.setAddress(InetAddress.getByName((WatchUtil.convertAddr(broadCastAdd))));
			            sessionPacket.setPort(161);
						sessionPacket.setData(pdu.getData());
			            sessionSocket.send(sessionPacket);
			            snmpudp.setRemoteAddress(null);
						break;
					}
	            }
	            snmpBroadcastDone = true;
	            // Joining the SNMP receiver first means the echo broadcast starts only after SNMP
	            // replies have stopped arriving.
	            snmpThread.join();
		    }
    	    if(watch.getDiscoveryAPI().seed.icmp_discovery)
            {

			    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Sending echo broadcast for Network ")+ipAddressString+NmsUtil.GetString(" ")+netMaskString,3);
			    //send icmp packets for broadcast address
			    packet = new DatagramPacket(new byte[100], 100);
			    packet.setAddress(InetAddress.getByName(WatchUtil.convertAddr(broadCastAdd)));
			    packet.setPort(7);
			    socket.send(packet);
				echoBroadcastDone = true;
				if(NmsUtil.nativePing)
		        {
			        // The native pinger is one shared static instance, created on first use.
			        // Registering as observer routes the addresses it reports to update.
			        if(Ping.nPing == null)
			            Ping.nPing = new NativePing();
			        Ping.nPing.addObserver(this);
			        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Using native ping broadcast for ")+NmsUtil.GetString("network: ")+watch.net,1);
			        try{
			            Ping.nPing.pingBroadcast(watch.net,watch.netmask);
			            Thread.sleep(1000);
			        }catch(InterruptedException ie){
					}catch(AccessDeniedException ade){
			            NmsUtil.nativePing = false;
			            Ping.nPing.deleteObserver(this);
			            Ping.nPing = null;
			            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping."),null);
						pingBroadcastDone = true;
						return;
			        }catch(Exception e){
					    e.printStackTrace();
					    e.printStackTrace();
			        }
			        // These settings from the watcher are applied after the broadcast and before
			        // the optional sweep.
			        NativePing.setIcmpTimeOut(watch.icmp_timeout);
			        NativePing.setIcmpRetries(watch.icmp_retries);
			        Ping.nPing.setNoOfPacketsBeforeSleep(watch.icmp_sweep_packets);
			        Ping.nPing.setSleepTimeDuringPingNet(watch.icmp_sweep_sleep_interval);
			        Ping.nPing.setDebuggerLevel(watch.icmp_debug_level);
			        // pingNet over the network runs only when pingSweep is set. A permission
			        // failure here turns native ping off the same way, but the run continues to
			        // the join.
			        if(watch.pingSweep)
			        {
						try{
		                    Ping.nPing.pingNet(watch.net,watch.netmask);
			            }catch(AccessDeniedException ade){
		                    NmsUtil.nativePing = false;
		                    Ping.nPing.deleteObserver(this);
		                    Ping.nPing = null;
							NmsLogMgr.MISCERR.fail(NmsUtil.GetString("User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping."),null);
			            }
			        }
	            }
	    		receiverThread.join();
	    	}
	    	// Reached after the enabled receivers have been joined, marking this network's run
	    	// finished.
	    	pingBroadcastDone = true;
	    	return;

	    }
	    catch(Exception e)
	    {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in DiscoverNet for network:")+ipAddressString,e);
	        // Setting both done flags lets any running receiver start counting failed receives, so
	        // it eventually closes its socket and returns its slot.
	        echoBroadcastDone = true;
	        snmpBroadcastDone = true;
	   	}
		}
	}

    public synchronized void update(Observable o,Object arg)
    {                                                                                          
        String ip = "";
        if(arg instanceof String)
            ip = arg.toString();
        if((WatchUtil.inNet(ip,ipAddressString,netMaskString)) && !ip.equals("0.0.0.0"))
        {
			if(!database.contains(ip))
			    database.addElement(ip);
        }
    }

    /**
     * Reads echo replies on socket and records each sender's address.
     */
    class UdpReceive implements Runnable
    {
        boolean dontSchedule = false;
		int count = 0;
        public void run()
        {
            DatagramPacket rPacket = new DatagramPacket(new byte[100], 100);
            while (true) {
                try {
                    // With a 100 ms timeout, a quiet socket throws on each receive, which lets the
                    // loop check its exit conditions.
                    socket.setSoTimeout(100);
                    socket.receive(rPacket);

                    // Any reply resets the count, so the receiver stops only after a quiet spell.
                    count = 0;
                    String ip = SnmpIpAddress.netbToString(rPacket.getAddress().getAddress());
                    if(!ip.equals("0.0.0.0"))
                    {
                        if (!database.contains(ip)) {
                            database.addElement(ip);
                        }
                    }
                }
                catch (IOException e)
                {
				    // Only failures after echoBroadcastDone count. The sixth in a row (count 6 >
				    // 5) closes the socket, so with 100 ms timeouts plus 1 s sleeps the receiver
				    // stays about 6.6 s after the last reply.
				    if(echoBroadcastDone) count++;
                    if (count > 5) {
                        unSchedule();
                        return;
                    }
                    // Once dontSchedule is set, for example by stopThread, the next failed receive
                    // ends the thread without sleeping.
                    if(!dontSchedule)
                    {
                        try{
                            Thread.sleep(1000);
                        }catch(Exception e1){};
                    }
                    else
                        return;
                }
            }
        }
        /**
         * Hands this receiver to NetSearcher's scheduler to run one second from now.
         */
        public void schedule() {
            Date now = new Date();
            Date nextTime = new Date(now.getTime() + 1000);
            NetSearcher.scheduler.scheduleTask(this, nextTime);
        }
        /**
         * Closes the echo socket and returns its slot, waking any run waiting for one.
         */
        public void unSchedule()
        {
            this.dontSchedule = true;
            try{
                socket.close();
            synchronized(syncInt) { maxSockets--; syncInt.notifyAll(); }
                NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Echo broadcast closed for Network ")+ipAddressString+NmsUtil.GetString(" ")+netMaskString,3);
            }catch(Exception e)
            {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("DiscoverNet : error closing echo broadcast socket for network ")+ipAddressString,e);
            }
        }
    }
    /**
     * Same loop as UdpReceive, but for SNMP replies on sessionSocket and driven by
     * snmpBroadcastDone.
     */
    class SnmpReceive implements Runnable
    {
        boolean dontSchedule = false;
        int count = 0;
        public void run()
        {
            DatagramPacket rPacket = new DatagramPacket(new byte[100],100);
            while(true)
            {
                try{
                    sessionSocket.setSoTimeout(100);
                    sessionSocket.receive(rPacket);
                    count = 0;
                    String ip = SnmpIpAddress.netbToString(rPacket.getAddress().getAddress());
                    if(!ip.equals("0.0.0.0"))
                    {
                        if (!database.contains(ip)) 
                        {
				      	    database.addElement(ip);
						}

                    }
                }
                catch(IOException e)
                {
				    if(snmpBroadcastDone) count++;
                    if(count > 5)
                    {
                        unSchedule();
                        return;
                    }
                    if(!dontSchedule)
                    {
                        try{
                            Thread.sleep(1000);
                        }catch(Exception e1){};
                    }
                    else
                        return;
                }
            }
        }
        /**
         * Unlike UdpReceive, this uses NmsUtil's scheduler with a 10 ms delay.
         */
        public void schedule()
        {
            Date now = new Date();
            Date nextTime = new Date(now.getTime()+10);
            NmsUtil.scheduler.scheduleTask(this, nextTime);
        }
        public void unSchedule()
        {
            this.dontSchedule = true;
            try{
                sessionSocket.close();
            synchronized(syncInt) { maxSockets--; syncInt.notifyAll(); }
                NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Snmp broadcast closed for Network ")+ipAddressString+NmsUtil.GetString(" ")+netMaskString,3);
            }catch(Exception e)
            {
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("DiscoverNet : error closing snmp broadcast socket for network ")+ipAddressString,e);
            }
        }
    }
    long getNext(long theAdd,long theNetMask)
    {
        long net = theAdd & theNetMask;
        long temp = theAdd - net;
        return net + (temp + 1);
    }
    /**
     * SNMP response handler: it counts every call and records the remote host only for non-null
     * PDUs whose command byte is 0xa2. It always returns true.
     */
    public boolean callback(SnmpSession session, SnmpPDU pdu, int requestId)
    {
        String remote = "";
        num_callbacks++;
        if(pdu != null && pdu.getCommand() == (byte)0xa2)
        {
            remote=pdu.getProtocolOptions().getRemoteHost();
            if(remote!=null)
            {
                if(!database.contains(remote))
                    database.addElement(remote);
            }
        }
        return true;
    }
    public void debugPrint(String s)
    {
        NmsLogMgr.TOPOUSER.log(s,1);
    }
    public boolean authenticate(SnmpPDU pdu, String str)
    {

        return true;
    }
    boolean isSNMP = false;
	boolean firstTime = true;
    /**
     * Adds ARP-table hosts that belong to this network.
     */
    void fillUpFromARP()
    {
        // The first call decides the path. A non-null ARP table makes later calls fetch it again;
        // otherwise ht stays null and nothing is added.
        if(firstTime)
        {
        	firstTime = false;
            ht = sping.getARPAddrs();
            if(ht != null)
                isSNMP = true;
    		else if(System.getProperty("os.name").indexOf("Windows 95") != -1)
                return;
        }
        else if(isSNMP)
        {
            ht = sping.getARPAddrs();
        }
        else{
            if(System.getProperty("os.name").indexOf("Windows 95") != -1)
                return;
        }
        if(ht != null)
        {
            Enumeration en = ht.keys();
            while(en.hasMoreElements())
            {
                String ip = (String)en.nextElement();
                if(ip != null)
                {
                    // Entries that are not dotted addresses are resolved to one first; loopback is
                    // skipped after that.
                    if(WatchUtil.getAddrArray(ip) == null)
                        ip = WatchUtil.getIP(ip);
                    if(!ip.equals("127.0.0.1"))
                    {
                        if(!database.contains(ip))
                        {
                            // An entry is kept only when getNetAddr, under this mask, returns this
                            // run's network string.
                            if(ipAddressString.equals(NetWatchUtil.getNetAddr(ip, netMaskString,watch.getDomainName())))
                            {
                            	database.addElement(ip);
     						}
                        }
                    }
                }
            }
        }
    }
	/**
	 * Sets the outer dontSchedule, which the receivers do not read because each has its own flag.
	 * They are stopped through unSchedule, which closes their sockets so pending receives fail and
	 * the loops exit.
	 */
	public void stopThread()
	{
		this.dontSchedule = true;
		if(receiver!=null)
			receiver.unSchedule();
		if(snmpReceiver!=null)
			snmpReceiver.unSchedule();
		if(Ping.nPing != null)
	        Ping.nPing.deleteObserver(this);
	}


}
