/*
 * Holds the discovery configuration loaded from the seed file and drives network discovery from
 * it. The constructor reads conf/seed.file through SeedReader, copies its tables into this
 * object's fields with initFromSeedFile, and records itself as the instance getInstance returns.
 * init starts a NetWatcher for each eligible local or seeded net and then a DiscoveryAPIClosure
 * thread; each watcher registered through addNetWatcher gets a NetSearcher that start, stop and
 * scheduleDiscovery control. setDiscoveryParameters edits the SeedReader, after which
 * initFromSeedFile and dumpAllSeedInfo resync the fields and write them back. The per-device SNMP
 * lookups pick a range-specific value or fall back to a net-wide one.
 */
package com.adventnet.nms.netwatch;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.SnmpUserTableUtility;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;

public class DiscoveryAPI {
    
    /**
     * The last constructed instance. getInstance returns null until the constructor has run, and a
     * second construction replaces the first.
     */
    private static DiscoveryAPI discAPI = null;

    /**
     * Created only by initIPV6Discovery, when IPv6 targets exist or the server address is IPv6.
     * cleanUp checks it for null before using it.
     */
    private IPV6DiscoveryEngine v6Engine = null;
    public boolean discover_bc_resp_ips=false;
    public boolean stopBroadcast=false;
    /**
     * Nets excluded from discovery. After initFromSeedFile this is the same Vector object as
     * seed.outNets, so additions made to either one are seen by both until one side is reassigned.
     */
    Vector outNets;
    
    /**
     * Per-range SNMP versions: net address mapped to a Vector in which an ordinary range added
     * through TO_DISCOVER sits at the same index as its start address in startval. A range that
     * gave no version holds an empty string.
     */
    Hashtable netRangeSnmpVersions = new Hashtable(5);
    
    /**
     * Returns the live table, so any change a caller makes affects later lookups directly.
     */
    public Hashtable getSnmpVersionRange(){
        return netRangeSnmpVersions;
    }
    
    /**
     * Replaces only this object's reference. The seed keeps its own table until dumpAllSeedInfo
     * copies this one over.
     */
    public void setSnmpVersionRange(Hashtable snmpVersionRange){
        netRangeSnmpVersions = snmpVersionRange;
    }
                                         
    /**
     * Null when no range settings exist for that net.
     */
    public Vector getSnmpVersionRange(String netAddr){
        return (Vector)netRangeSnmpVersions.get(netAddr);
    }
    
    /**
     * Per-range SNMPv3 user names: net address mapped to a Vector of Vectors, with one inner list
     * per range index built by seed.getInnerValues.
     */
    Hashtable netRangeUserNames = new Hashtable(5);
    
    public Hashtable getUserNameRange(){
        return netRangeUserNames;
    }
    
    public void setUserNameRange(Hashtable userNameRanges){
        netRangeUserNames = userNameRanges;
    }
                                         
    public Vector getUserNameRange(String netAddr){
        return (Vector)netRangeUserNames.get(netAddr);
    }
    
    /**
     * Per-range SNMPv3 context names, index-aligned like netRangeSnmpVersions. A range without a
     * context name holds an empty string.
     */
    Hashtable netRangeContextNames = new Hashtable(5);
    
    public Hashtable getContextNameRange(){
        return netRangeContextNames;
    }
    
    public void setContextNameRange(Hashtable contextNnameRanges){
        netRangeContextNames = contextNnameRanges;
    }
                                         
    public Vector getContextNameRange(String netAddr){
        return (Vector)netRangeContextNames.get(netAddr);
    }
    
    /**
     * Per-range SNMP agent port lists, with one inner Vector per range index built by
     * seed.getInnerPortValues.
     */
    Hashtable netRangeSnmpPorts = new Hashtable(5);
    
    public Hashtable getSnmpPortsRange(){
        return netRangeSnmpPorts;
    }
    
    public void setSnmpPortsRange(Hashtable snmpPortRanges){
        netRangeSnmpPorts = snmpPortRanges;
    }
                                         
    public Vector getSnmpPortsRange(String netAddr){
        return (Vector)netRangeSnmpPorts.get(netAddr);
    }
    
    /**
     * Per-range read community lists, with one inner Vector per range index.
     */
    Hashtable netRangeSnmpCommunities = new Hashtable(5);
    
    public Hashtable getSnmpCommunitiesRange(){
        return netRangeSnmpCommunities;
    }
    
    public void setSnmpCommunitiesRange(Hashtable snmpCommunitiesRanges){
        netRangeSnmpCommunities = snmpCommunitiesRanges;
    }
                                         
    public Vector getSnmpCommunitiesRange(String netAddr){
        return (Vector)netRangeSnmpCommunities.get(netAddr);
    }

    
    
    /**
     * Net-wide fallbacks keyed by net address, filled from TO_DISCOVER entries that have no
     * START_IP/END_IP. The getNet* lookups return these whenever a device falls outside every
     * range or no per-range entry exists.
     */
    Hashtable netSnmpVersions = new Hashtable(5);
    Hashtable netUserNames = new Hashtable(5);
    Hashtable netContextNames = new Hashtable(5);
    Hashtable netSnmpPorts = new Hashtable(5);
    Hashtable netSnmpCommunities = new Hashtable(5);
    
    
    /**
     * Nets to discover, parallel with netmasks. Index i of inNets pairs with index i of netmasks,
     * and TO_DISCOVER keeps this pairing by appending to both together.
     */
    Vector inNets;
    /**
     * Net address mapped to domain name. TO_DISCOVER and DOMAIN_NAMES write both this table and
     * the seed's.
     */
    Hashtable domainNames;
    Vector netmasks;
    /**
     * Allow and disallow criteria: attribute name mapped to a space-separated list of values.
     * ALLOW_CRITERIA and DISALLOW_CRITERIA merge new values into these lists.
     */
    Hashtable inFilter;
    Hashtable outFilter;

    public Vector getOutNets(){
	return outNets;
    }

    public void setOutNets(Vector outNets){
	this.outNets=outNets;
    }
    
    public Vector getInNets(){
	return inNets;
    }
    
    public void setInNets(Vector inNets){
	this.inNets=inNets;
    }

    public Hashtable getDomainNames(){
	return domainNames;
    }

    public void setDomainNames(Hashtable domainNames){
	this.domainNames=domainNames;
    }

    public Vector getNetmasks(){
	return netmasks;
    }

    public void setNetmasks(Vector netmasks){
	this.netmasks=netmasks;
    }

    /**
     * Net address mapped to the start addresses of its DHCP ranges. Index i pairs with index i of
     * dhcpEndVal for the same net, and inDHCPRange reads both.
     */
    Hashtable dhcpStartVal = new Hashtable();

    public Hashtable getDhcpStartval() {
	return dhcpStartVal;
    }

    public void setDhcpStartval(Hashtable dhcpStartVal){
	this.dhcpStartVal = dhcpStartVal;
    }

    public Vector getDhcpStartval(String netAddr){
	return (Vector)dhcpStartVal.get(netAddr);
    }
    
    Hashtable dhcpEndVal = new Hashtable();

    public Hashtable getDhcpEndval() {
	return dhcpEndVal;
    }

    public void setDhcpEndval(Hashtable dhcpEndVal){
	this.dhcpEndVal = dhcpEndVal;
    }

    public Vector getDhcpEndval(String netAddr){
	return (Vector)dhcpEndVal.get(netAddr);
    }

    /**
     * Net address mapped to the start addresses of its discovery ranges, paired by index with
     * endval. inDiscoveryRange and the getNet* lookups read both.
     */
    Hashtable startval = new Hashtable();

    public Hashtable getStartval() {
	return startval;
    }

    public void setStartval(Hashtable startval){
	this.startval = startval;
    }

    public Vector getStartval(String netAddr){
	return (Vector)startval.get(netAddr);
    }

    Hashtable endval = new Hashtable();

    public Hashtable getEndval() {
	return endval;
    }

    public void setEndval(Hashtable endval){
	this.endval = endval;
    }

    public Vector getEndval(String netAddr){
	return (Vector)endval.get(netAddr);
    }
    
    /**
     * Maps CLASS_INFO Properties (DISCOVERY_CLASSNAME and OBJECT_TYPE) to a Vector of ARGS
     * Properties, filled by getUserDiscoveryInfo. Because the key is a Properties table, entries
     * with an equal class and type collapse into one.
     */
    public Hashtable userDiscInfoTable = new Hashtable(5);
    
    
    /**
     * Held in milliseconds. initFromSeedFile multiplies the seed's seconds by 1000 and
     * dumpAllSeedInfo divides back, so a seed value of 300 becomes 300000 here.
     */
    int discInterval;
    /**
     * Also held in milliseconds. The seed's special -1 becomes -1000 here and returns to -1 when
     * written back.
     */
    int reDiscInterval;
    /**
     * Schedule strings copied between the seed and this object without being parsed.
     */
    String hours;
    String weekDays;
    String monthDays;

    public int getDiscoveryInterval(){
	return discInterval;
    }

    public void setDiscoveryInterval(int discInterval){
	this.discInterval = discInterval;
    }

    public int getReDiscoveryInterval(){
	return reDiscInterval;
    }

    public void setReDiscoveryInterval(int reDiscInterval){
	this.reDiscInterval = reDiscInterval;
    }

    /**
     * Mirrors of the seed values, copied in by initFromSeedFile and copied out by dumpAllSeedInfo.
     */
    int snmpRetries = 0;
    int pingRetries = 0;
    int snmpTimeout = 0;

    public int getSnmpTimeout(){
	return snmpTimeout;
    }

    public void setSnmpTimeout(int timeOut){
	this.snmpTimeout = timeOut;
    }

    /**
     * Net address mapped to a table of node address to SNMP port. This is the same nested shape as
     * seed.snmpport, which TO_DISCOVERIP fills.
     */
    public Hashtable snmpPort = new Hashtable();
    /**
     * Global SNMP port, user name and context name settings. They come from the seed, whose copies
     * are edited through SNMP_PORTS, SNMPV3_USERNAMES and SNMPV3_CONTEXTNAME.
     */
    public Vector snmpPortsOnNodes = new Vector();
    public Vector snmpUserNamesVector = new Vector();
    public String snmpCommonContextName = null;
    
    /**
     * Net name mapped to its NetWatcher. addNetWatcher and removeNetWatcher keep this table in
     * step with netSearchers, which uses the same keys.
     */
    Hashtable netWatchers = new Hashtable();

    public NetWatcher getNetWatcher(String net){
	NetWatcher watcher = (NetWatcher)netWatchers.get(net);
	return watcher;
    }

    /**
     * Registers the watcher and a new NetSearcher under watcher.net, replacing any earlier entries
     * for that net. It then reports the net to the client and returns the client's managed object,
     * so a client must already be registered through addDiscoveryClient.
     */
    public ManagedObject addNetWatcher(NetWatcher watcher){
	netWatchers.put(watcher.net, watcher);

	NetSearcher searcher = new NetSearcher(watcher);
	netSearchers.put(watcher.net, searcher);
        return client.NetworkAdded(watcher);
    }

    /**
     * Tears down in a fixed order: stop the searcher's scheduling, wait for its running discovery
     * thread, and give a still-scheduled run up to four 10-second waits (at most 40 seconds). Only
     * then does it drop the watcher and tell the client. The net must have a searcher created by
     * addNetWatcher.
     */
    public void removeNetWatcher(NetWatcher watcher){
	NetSearcher searcher = (NetSearcher)netSearchers.remove(watcher.net);
	searcher.unSchedule(); 

		
	// Thread cleanUp
	try{
	    // Joining makes the caller wait until the current discovery pass ends, so the net is not
	    // removed while it is still being scanned.
	    if ( searcher.disc != null ){
		((Thread)searcher.disc).join();
	    }
	}catch (InterruptedException ie){
	    // An interrupt only cuts the wait short; the removal still continues.
	    System.err.println(" InterruptedException during NetSearcher cleanup "+ie);
	    ie.printStackTrace();
	}
	try{
	    // currentlyScheduled is re-read before each sleep, so removal waits only as long as the
	    // flag stays set, in 10-second steps.
	    if (searcher.currentlyScheduled){
		Thread.sleep(10000);  
	    }
	    if (searcher.currentlyScheduled){
		Thread.sleep(10000);  
	    }
	    if (searcher.currentlyScheduled){
		Thread.sleep(10000);  
	    }
	    if ( searcher.currentlyScheduled ) {
		Thread .sleep(10000);
	    }
	}catch (InterruptedException ie){
	    System.err.println(" InterruptedException during NetSearcher cleanup "+ie);
	    ie.printStackTrace();
	}

	if ( searcher.disc != null ) {
	}
	
	// The watcher entry is removed last, after the searcher has stopped, so lookups by net name
	// still find it during the wait.
	netWatchers.remove(watcher.net);
        client.NetworkRemoved(watcher);
    }

    /**
     * Only one client is held. addNetWatcher, removeNetWatcher, init and TO_DISCOVERIP all call
     * into it.
     */
    DiscoveryClient client = null;
    ServerDetails serverDetails;
    String seedFileName;
    
    /**
     * Allows a single client. A second registration throws TooManyListenersException until
     * removeDiscoveryClient clears the slot.
     */
    public void addDiscoveryClient(DiscoveryClient client) throws
    TooManyListenersException {
        if ( this.client != null ) {
            throw new TooManyListenersException();
        }
        this.client = client;
    }

    public void removeDiscoveryClient() {
        this.client = null;
    }

    public ServerDetails getServerDetails(){
	return  serverDetails;
    }

    public void setServerDetails(ServerDetails serverDetails){
	this.serverDetails=serverDetails;
    }

    public SeedReader seed = null;
    
    /**
     * The order matters: the seed must be read before initFromSeedFile copies its tables, and the
     * retries passed to ServerDetails come from that seed. getUserDiscoveryInfo fills
     * userDiscInfoTable from a separate file and logs, rather than throws, when that file cannot
     * be read.
     */
    public DiscoveryAPI() {
        discAPI = this;
        seedFileName = PureUtils.rootDir + "conf/seed.file";
        println(NmsUtil.GetString("Seed file name is ")+seedFileName);
        seed = new SeedReader(seedFileName);
        getUserDiscoveryInfo();
        initFromSeedFile();
	serverDetails=new ServerDetails();
	serverDetails.setIcmpRetries(seed.icmp_retries);
	serverDetails.setSnmpRetries(seed.snmp_retries);
	serverDetails.setPingRetries(seed.ping_retries);
	serverDetails.getInterfaces();
    }

    /**
     * Accepts any table and reports success without using it.
     */
    public boolean setAttributes(Hashtable values){
	return true;
    }

    /**
     * Builds a fresh ServerDetails and keeps either it or the existing one, depending on
     * SeedReader.discoverLocalNet. It then rebuilds the known address list, starts NetWatchers for
     * local and seeded nets, and finally starts a DiscoveryAPIClosure thread. Nets that already
     * have a watcher or a managed object are skipped, so calling it again, as reinitialize and the
     * DISCOVER setting do, adds only what is missing.
     */
    public void init() {
	ServerDetails sd = new ServerDetails();
	sd.setSnmpRetries(seed.snmp_retries);
	sd.setPingRetries(seed.ping_retries);
	
	// Returns before any watcher or the closure thread is created.
	if ( !seed.discover ) {
	    NmsLogMgr.TOPOUSER.log( NmsUtil.GetString("Auto Discovery Disabled in Seed File "), 3 );
	    return;
	}
	// With local discovery on, the newly built details are discarded and the constructor's details
	// stay. With it off, the constructor's details are discarded and replaced. Either way the
	// sping of the discarded object is cleaned up.
	if (SeedReader.discoverLocalNet ) {
	    sd.sping.cleanUp();
	    sd= serverDetails;
	}
	else {
	    serverDetails.sping.cleanUp();
	    serverDetails = sd;
	    NmsLogMgr.TOPOUSER.log( NmsUtil.GetString("Discovery of localnet disabled in Seed file "), 3 );
	}
	// Rebuilds knownIPs in this order: the server's own address (only if it was already listed),
	// then seed.inNodes, then every previous entry again. The list is not deduplicated, so the
	// server address appears twice when it was present.
	Vector args = sd.knownIPs;
	sd.knownIPs = new Vector();
	for ( Enumeration e = args.elements(); e.hasMoreElements() ;) {
	    if ( ((String)e.nextElement()).equals( sd.ipAddr) ) {
		sd.knownIPs.addElement(sd.ipAddr);
	    }
	}
	if ( seed.inNodes != null ) {
	    for ( int i = 0 ; i < seed.inNodes.size() ; i++ ) {
		sd.knownIPs.addElement( seed.inNodes.elementAt(i));
	    }
	}
	if ( args != null ) {
	    for ( int i = 0 ; i < args.size() ; i++ ) {
		sd.knownIPs.addElement( args.elementAt(i));
	    }
	}

	// Created here but started only at the end, after the watchers below exist.
	Thread t = new DiscoveryAPIClosure(this,this);

	int ii;
	// localInterfaces and netmasks are parallel lists, so index ii picks the mask that belongs to
	// the interface at the same position.
	for(ii=0;ii<sd.localInterfaces.size();ii++){
	    String addr=(String)sd.localInterfaces.elementAt(ii);
		
		
	    // An address containing a colon is IPv6. It is logged but gets no NetWatcher here, and its
	    // index is still consumed so the masks stay aligned.
	    if(addr.indexOf(":")!=-1){//ipv6
		    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Local Interface found : ")+addr,1);
		    continue;
		}
	    String mask=(String)sd.netmasks.elementAt(ii);
	    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Local Interface found : ")+addr+
				   NmsUtil.GetString(" ")+mask,1);
	    String eventString = WatchUtil.getNetAddr(addr,mask);
	    if(eventString.equalsIgnoreCase("0.0.0.0")) continue;
	    String domainName =  NetWatchUtil.getDomainName(eventString);
	    String realName = NetWatchUtil.getRealName(eventString,domainName);
	    // A watcher is started only when the net is not excluded, none is registered for it, and
	    // the topology database has no object of that name. Errors are logged per net and the loop
	    // continues.
	    if (isNetDiscoveryEnabled(realName)) {
		if(getNetWatcher(realName)==null){
		    try{
			if(!DBServer.topodb.isManagedObjectPresent(realName)){
			    NetWatcher watcher = new NetWatcher (this,realName,mask,domainName);
			    watcher.mo.setManaged(true);
			    watcher.start();
			}
		    }
		    catch(Exception ex){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while creating netwatcher "),ex);
		    }
		}
	    }
	}

	// Each seeded node is paired by index with seed.nodemasks to find its net.
	if ( seed.inNodes != null ) {
	    String addr;
	    String mask, eventString, realName, domainName;
	    for ( int i = 0 ; i < seed.inNodes.size() ; i++ ) {
		addr = ( String )seed.inNodes.elementAt( i );
		mask = ( String )seed.nodemasks.elementAt( i );
		eventString= WatchUtil.getNetAddr(addr,mask);
		domainName =  NetWatchUtil.getDomainName(eventString);
		realName = NetWatchUtil.getRealName(eventString,domainName);

		if(eventString.equalsIgnoreCase("0.0.0.0")) continue;
		if ( !seed.inNets.contains(eventString)  )  {//check to see if it is an inNode inside another net
		    //which is not part of discovery range since we do not want to create a net for this inNode !!
		    Properties th = new Properties();
		    
		    // When the seed marks the parent net with discoverParentNet "false", only the node
		    // itself goes to the client, with per-node settings looked up first by net address and
		    // then by node address. Otherwise a NetWatcher is started for the parent net, provided
		    // none is registered and the topology database has no object of that name.
		    if ((seed.discoverParentNet.get(eventString) != null) && (seed.discoverParentNet.get(eventString).equals("false")) ) {
		      
			th.put("discoverParentNet",seed.discoverParentNet.get(eventString));

		
			th.put("ipAddress",addr);
			th.put("netmask",mask);
			// A domain of null, or the literal text "null", is left out of the properties.
			if ((domainName !=null) && (!domainName.equalsIgnoreCase("null")))
			    th.put("domainName",domainName);
		
			// Each per-node seed table maps net address to a table of node address to value. A
			// missing net or node simply leaves that key out.
			Hashtable h=(Hashtable)seed.snmpUserName.get(eventString);
			String s1=null;
			if(h!=null) {
			    s1=(String)h.get(addr);
			    if(s1!=null) th.put("userName",s1); 
			}
			h=(Hashtable)seed.netCommuns.get(eventString);
		
			if(h!=null) {
			    s1=(String)h.get(addr);
			    if(s1!=null) th.put("community",s1); 
			}
			h=(Hashtable)seed.snmpport.get(eventString);
		    
			if(h!=null) {
			    s1=(String)h.get(addr);
			    if(s1!=null) th.put("snmpport",s1); 
			}
			h=(Hashtable)seed.snmpContextName.get(eventString);
			if(h!=null) {
			    s1=(String)h.get(addr);
			    if(s1!=null) th.put("contextName",s1); 
			}
			h=(Hashtable)seed.snmpVersion.get(eventString);
			if(h!=null) {
			    s1=(String)h.get(addr);
			    if(s1!=null) th.put("version",s1); 
			}
			
			try {

			    // A failure to discover one node is logged, and the loop moves on to the next
			    // node.
			    client.discoverObject("Node",th);
			    
			}catch(Exception ex){
			    NmsLogMgr.TOPOERR.fail( NmsUtil.GetString(" Exception while adding node "),ex);
			}	
		    
		    } else {
		    	
		    	if(getNetWatcher(realName)==null){
 			try{
			    if(!DBServer.topodb.isManagedObjectPresent(realName)){
				NetWatcher watcher = new NetWatcher (this,
				realName,mask, domainName);
				watcher.mo.setManaged(true);
				watcher.start();
			    }
 			}
 			catch(Exception ex){
 			    NmsLogMgr.TOPOERR.fail( NmsUtil.GetString(" Exception while creating netwatcher "),ex);
 			}
		    }
		  }	
		}
		
	    }
	}

	t.start();
    }
    
    /**
     * Copies references, not contents: after this call most fields share the same Vector and
     * Hashtable objects as the seed, so in-place edits on either side are seen by both. Intervals
     * are converted from seconds to milliseconds, and the domain map and append flag are also
     * pushed into NetWatchUtil.
     */
    public void initFromSeedFile(){
	this.inFilter = seed.inFilter;
	this.outFilter = seed.outFilter;
	this.outNets = seed.outNets;

	this.inNets = seed.inNets;
	this.netmasks = seed.netmasks;
	this.domainNames = seed.getDomainNames();
	NetWatchUtil.setDomainMap(seed.domainNames);
	NetWatchUtil.setAppendDomainName(seed.appendDomainName);

	this.startval = seed.low_val;
	this.endval = seed.high_val;
	this.dhcpStartVal = seed.dhcpLow;
	this.dhcpEndVal = seed.dhcpHigh;

	this.hours = seed.hours;
	this.weekDays = seed.weekDays;
	this.monthDays = seed.monthDays;

	this.snmpPort = seed.snmpport;
	this.snmpRetries =  seed.snmp_retries;
	this.snmpTimeout = seed.snmp_timeout;
	this.pingRetries = seed.ping_retries;
	this.snmpPortsOnNodes = seed.snmpPortsOnNodes;
	this.snmpUserNamesVector = seed.snmpUserNamesVector;
	this.snmpCommonContextName = seed.snmpCommonContextName;

	this.discInterval = (seed.disc_int) * 1000;
	this.reDiscInterval = (seed.re_disc_int) * 1000;
	// The static logging flag follows the seed, so println output depends on the seed loaded most
	// recently.
	disTopoLogFileFlag = seed.enableLog;
	
	this.netRangeSnmpVersions = seed.netRangeSnmpVersions;
	this.netRangeUserNames = seed.netRangeUserNames;
	this.netRangeContextNames = seed.netRangeContextNames;
	this.netRangeSnmpPorts = seed.netRangeSnmpPorts;
	this.netRangeSnmpCommunities = seed.netRangeSnmpCommunities;

	this.netSnmpVersions = seed.netSnmpVersions;
	this.netUserNames = seed.netUserNames;
	this.netContextNames = seed.netContextNames;
	this.netSnmpPorts = seed.netSnmpPorts;
	this.netSnmpCommunities = seed.netSnmpCommunities;

    }

    
    /**
     * stop unschedules the existing searchers before init runs. init leaves existing watchers in
     * place and only adds new ones.
     */
    public void reinitialize(){
	stop();
	init();
    }
    
    /**
     * Calls schedule(0) on every searcher; stop undoes this with unSchedule.
     */
    public void start(){
	for ( Enumeration e = netSearchers.elements() ; e.hasMoreElements() ;) {
	    ((NetSearcher)e.nextElement()).schedule(0);
	}
    }

    public void stop(){
	for ( Enumeration e = netSearchers.elements() ; e.hasMoreElements() ;) {
	    ((NetSearcher)e.nextElement()).unSchedule();
	}
    }

    Hashtable netSearchers = new Hashtable();

    NetSearcher getSearcher (String net){
	return (NetSearcher) netSearchers.get(net);
    }
    
    /**
     * Forces a run for the given net through forceSchedule(10). The net must have a searcher.
     */
    void scheduleDiscovery(String net){
	((NetSearcher)netSearchers.get(net)).forceSchedule(10);
    }

    /**
     * When a watcher exists, the answer comes from the watcher's own check of its net and mask
     * against the excluded nets and masks. Without a watcher, only seed.outNets is consulted, by
     * net name. A net that matches neither case is enabled.
     */
    public boolean isNetDiscoveryEnabled(String net){
	NetWatcher watcher = getNetWatcher(net);
	if (watcher != null) {
	    return !watcher.isInOutNetsAndMasks(watcher.net, watcher.netmask);
	}
	else if (seed.outNets.contains(net))
	    return false;
        return true;
    }
    
    /**
     * Intervals arrive in seconds and are stored on the watcher in milliseconds, so 60 becomes
     * 60000. False means no watcher exists for that net.
     */
    public boolean changePollInterval(String net, int interval) throws RemoteException{
	NetWatcher watcher = getNetWatcher(net);
	if (watcher != null){
	    watcher.STATUS_DELAY = interval * 1000;
	    return true;
	}
	return false;
    }

    public boolean changeDiscInterval(String net, int interval) throws RemoteException{
	NetWatcher watcher = getNetWatcher(net);
	if (watcher != null){
	    watcher.DISC_DELAY = interval * 1000;
	    return true;
	}
	return false;
    }
    
    /**
     * Retry counts are set on the watcher exactly as given, with no range check.
     */
    public boolean changePingRetries(String net, int ping_retries) throws RemoteException{
	NetWatcher watcher = getNetWatcher(net);
	if (watcher != null){
	    watcher.ping_retries = ping_retries;
	    return true;
        }
	return false;
    }
    
    public boolean changeSnmpRetries(String net, int snmp_retries) throws RemoteException{
	NetWatcher watcher = getNetWatcher(net);
	if (watcher != null){
	    watcher.snmp_retries = snmp_retries;
	    return true;
	}
        return false;
    }
    
    /**
     * Rejects the call when either address fails to parse. It adds the net only if absent, keeping
     * outNets and outNetMasks index-aligned, then writes the seed out. It returns true only when
     * something was added.
     */
    public boolean dontDiscoverNetwork(String netHostName,String netMask) throws RemoteException{
	// This should now update the seedREader ...
	
	if(WatchUtil.getAddrArray(netHostName)==null || WatchUtil.getAddrArray(netMask)==null ) {
	    return false;
	}
	if ( !seed.outNets.contains ( netHostName) ) {
	    seed.outNets.addElement(netHostName);
	    seed.outNetMasks.addElement(netMask);
	    dumpAllSeedInfo();
	    return true;
	}
	return false;
    }

    /**
     * Only the node address is validated; the mask is stored as given alongside it in
     * outNodeMasks.
     */
    public boolean dontDiscoverNode(String nodeHostName,String nodeMask) throws RemoteException{
	// This should now update the seedREader ...
	if(WatchUtil.getAddrArray(nodeHostName)==null ) {
	    return false;
	}
	if ( !seed.outNodes.contains ( nodeHostName) ) {
	    seed.outNodes.addElement(nodeHostName);
	    seed.outNodeMasks.addElement(nodeMask);
	    dumpAllSeedInfo();
	    return true;
	}
	return false;
    }
    
    /**
     * Applies each key of prop to the SeedReader, then re-initializes the listed watchers from the
     * seed. After all keys, initFromSeedFile pulls the edited seed into this object's fields and
     * dumpAllSeedInfo writes them back. This order matters: dumpAllSeedInfo copies the fields into
     * the seed, so without the resync first it would restore old values such as disc_int. Returns
     * false only for null or empty input, and true otherwise even when some keys failed.
     */
    public boolean setDiscoveryParameters(DBVector watchers, Properties 
				   prop) throws RemoteException,
	NmsStorageException,UserTransactionException
    {
	if (prop == null || prop.size() == 0) return false;

	// Values are either strings or, for composite keys such as TO_DISCOVER, NATIVE_PING and the
	// criteria, nested Properties or Vectors. So prop is read as a general table and cast per key.
	Enumeration e = prop.keys();
	while(e.hasMoreElements()){
	    String key = (String)e.nextElement();
	    // The try covers one key. A NumberFormatException prints a stack trace and moves on to the
	    // next key, skipping the watcher re-initialization for the failed key.
	    try{
		if(key.equals("DISCOVERY_INTERVAL")){
		    int disc_int = (Integer.parseInt (prop.getProperty(key)));
		    // A negative value is ignored. The continue also skips the watcher re-initialization
		    // for this key.
		    if(disc_int < 0) continue;
		    seed.disc_int=disc_int;
		}
		else 
		    if(key.equals("PING_RETRIES")){
			int pingRetries = (Integer.parseInt(prop.getProperty(key)));
			if(pingRetries < 0 ) continue;
			seed.ping_retries=pingRetries;
			
		    }
		    else
    
			if(key.equals("SNMP_RETRIES")){
			    int snmpRetries=Integer.parseInt(prop.getProperty(key));
			    if(snmpRetries < 0) continue;
			    seed.snmp_retries=snmpRetries;
			}
			
			else if(key.equals("SNMP_TIMEOUT")){
			    int snmp_timeout=Integer.parseInt(prop.getProperty(key));
			    
			    if(snmp_timeout < 0) continue;
			    seed.snmp_timeout=snmp_timeout;
			    // The timeout takes effect at once, in this object and in NmsUtil.SNMP_TIMEOUT,
			    // not only in the seed.
			    this.snmpTimeout = snmp_timeout;
			    NmsUtil.SNMP_TIMEOUT = snmp_timeout;
			}
			
			else if(key.equals("DISCOVER")) {
			    // new Boolean(String) is true only for "true" in any letter case, so any other
			    // text, or a missing value, turns discovery off.
			    boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
			    // then we dont want to re initialize if we are not doing anything
			    
			    if(!seed.discover && dump) {
				seed.discover=dump;
				init();
			    }else  seed.discover=dump;
			    
			}
			else if(key.equals("ENABLE_SNMP_DISCOVERY")){
			    boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
			    seed.snmp_discovery=dump;
			}
			else if(key.equals("ENABLE_ICMP_DISCOVERY")){
			    boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
			    seed.icmp_discovery=dump;
			}
			else if(key.equals("ENABLE_SNMPV3_DISCOVERY")){
			    boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
			    seed.enable_snmpv3=dump;
			}
			else if(key.equals("SNMP_PORTS")){
			    // The old list is dropped first, and the seed rebuilds it from the new text.
			    seed.snmpPortsOnNodes = null;
			    seed.getSnmpPortsForNodes(prop.getProperty(key));
			}
			else if(key.equals("SNMPV3_USERNAMES")){
			    seed.snmpUserNamesVector = null;
			    seed.getSnmpUserNamesVector(prop.getProperty(key));
			}
			else if(key.equals("SNMPV3_CONTEXTNAME")){
			    seed.snmpCommonContextName = prop.getProperty(key);
			}
			else if(key.equals("REDISCOVER_INTERVAL")){
			    // Parses hours:minutes:seconds into seconds, with missing parts defaulting to 24
			    // hours, 0 minutes and 0 seconds. "1:30:30" gives 3600+1800+30 = 5430. "-1" gives
			    // -3600 but is then reset to -1. "-2" gives -7200, which is below -1, so it
			    // becomes 86400. An empty string gives 86400.
			    StringTokenizer ticks = new StringTokenizer(prop.getProperty(key),":");
			    int hours=24,min=0,sec=0;
			    if(ticks.hasMoreTokens()) hours =Integer.parseInt(ticks.nextToken());
			    if(ticks.hasMoreTokens()) min = Integer.parseInt(ticks.nextToken());
			    if(ticks.hasMoreTokens()) sec = Integer.parseInt(ticks.nextToken());
			    int reDiscInterval = hours *3600 + min * 60 + sec;
			    if(hours==-1) {
				reDiscInterval = -1;
			    }
			    if(reDiscInterval < -1) 
				reDiscInterval=86400;
			    seed.re_disc_int=reDiscInterval;
			}
			else if(key.equals("HOUR")) {
			    String discoverAt = prop.getProperty(key);
			    seed.hours=discoverAt;
			}
			else if(key.equals("DAY_OF_THE_MONTH")){
			    String discoverAt = prop.getProperty(key);
			    seed.monthDays=discoverAt;
			}
			else if(key.equals("DAY_OF_THE_WEEK")){
			    String discoverAt = prop.getProperty(key);
			    seed.weekDays=discoverAt;
			}
			else if(key.equals("REDISCOVER_ALREADY_DISCOVERED")){
			    boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
			    seed.rediscoverAlreadyDiscovered=dump;
			}
			else if ( key.equals("READ_COMMUNITY")){
			    // The default StringTokenizer delimiters are whitespace, so "c1 c2" yields two
			    // communities and an empty value gives an empty list.
			    StringTokenizer ticks = new StringTokenizer(prop.getProperty(key));
			    Vector communities = new Vector();
			    while(ticks.hasMoreElements())
				communities.addElement(ticks.nextToken().trim());
			    seed.readComm = communities;
			}
			else if ( key.equals("WRITE_COMMUNITY")){
			    StringTokenizer ticks = new StringTokenizer(prop.getProperty(key));
			    Vector communities = new Vector();
			    while(ticks.hasMoreElements())
				communities.addElement(ticks.nextToken().trim());
			    seed.writeComm = communities;
			}
			else
			    if(key.equals("ENABLE_LOG")){
				boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
				seed.enableLog=dump;
			    }
			    else 
				if(key.equals("DISCOVER_LOCALNET")) {
				    // discoverLocalNet is a static field of SeedReader, and init reads it on its
				    // next run.
				    SeedReader.discoverLocalNet = new Boolean(prop.getProperty(key)).booleanValue();
				    
				}	
				else 
				    if(key.equals("APPEND_DOMAIN_NAME")) {
					boolean dump = new Boolean(prop.getProperty(key)).booleanValue();
					seed.appendDomainName=dump;
				    }
				    else 
					if(key.equals("NATIVE_PING")){
					    // The value is a nested Properties of ICMP settings, handed to the seed as
					    // strings. A missing PING_SWEEP gives false, since a Boolean built from
					    // null is false.
					    Properties tmp = (Properties)prop.get(key);
					    String timeout  =     tmp.getProperty("ICMP_TIMEOUT");
					    String retries  =     tmp.getProperty("ICMP_RETRIES");
					    String sweep_packets  =     tmp.getProperty("ICMP_SWEEP_PACKETS");
					    String sweep_interval =     tmp.getProperty("ICMP_SWEEP_SLEEP_INTERVAL");
					    String debug_level    =     tmp.getProperty("ICMP_DEBUG_LEVEL");
					    seed.getNativePingData(timeout, retries,sweep_packets,sweep_interval,debug_level);
					    try{
						seed.pingSweep = (new Boolean(tmp.getProperty("PING_SWEEP"))).booleanValue();
					    }catch(Exception ee){
						seed.pingSweep = false;
					    }
					}
					else if(key.equals("INITIAL_PARAMETERS")){
					    // Fills the seed's start-time values. The numeric ones are left as they
					    // are when missing and set to a fixed default when unparsable: discovery
					    // interval 1, ping and SNMP retries 0, and SNMP timeout, ICMP retries and
					    // ICMP timeout 2. The rediscover text follows the same rules as
					    // REDISCOVER_INTERVAL, with 86400 on a parse failure.
					    seed.initial_parameters_present = true;
					    Properties intitialPP =(Properties) prop.get(key);
					    String discoveryInt = intitialPP.getProperty("DISCOVERY_INTERVAL");
					    try{
						if(discoveryInt!= null)
						    this.seed.disc_int_start=(Integer.parseInt(discoveryInt));
					    }catch(NumberFormatException ee){this.seed.disc_int_start=1;}

					    String rediscInt = intitialPP.getProperty("REDISCOVER_INTERVAL");
					    try{
						StringTokenizer ticks = new StringTokenizer(rediscInt,":");
						int hours=24,min=0,sec=0;
						if(ticks.hasMoreTokens()) hours =Integer.parseInt(ticks.nextToken());
						if(ticks.hasMoreTokens()) min = Integer.parseInt(ticks.nextToken());
						if(ticks.hasMoreTokens()) sec = Integer.parseInt(ticks.nextToken());
						this.seed.re_disc_int_start = hours *3600 + min * 60 + sec;
						if(hours==-1) this.seed.re_disc_int_start = -1;
						if(this.seed.re_disc_int_start < -1) this.seed.re_disc_int_start=86400;}
					    catch(NumberFormatException ee) {this.seed.re_disc_int_start=86400;}

					    String retries =  intitialPP.getProperty("PING_RETRIES");
					    try {
						if(retries!=null)
						    this.seed.ping_retries_start=Integer.parseInt(retries);
					    }catch(NumberFormatException ee) {this.seed.ping_retries_start=0;}

					    String snmpRetries =  intitialPP.getProperty("SNMP_RETRIES");
					    try {
						if(snmpRetries!=null)
						    this.seed.snmp_retries_start=Integer.parseInt(snmpRetries);
					    }catch(NumberFormatException ee) {this.seed.snmp_retries_start=0;}

					    String snmpTimeOut =  intitialPP.getProperty("SNMP_TIMEOUT");
					    try {
						if(snmpTimeOut!=null)
						    this.seed.snmp_timeout_start=Integer.parseInt(snmpTimeOut);
					    }catch(NumberFormatException ee) {this.seed.snmp_timeout_start=2;}


					    String icmpRetries =  intitialPP.getProperty("ICMP_RETRIES");
					    try {
						if(icmpRetries!=null)
						    this.seed.icmp_retries_start=Integer.parseInt(icmpRetries);
					    }catch(NumberFormatException ee) {this.seed.icmp_retries_start=2;}

					    String icmpTimeOut =  intitialPP.getProperty("ICMP_TIMEOUT");
					    try {
						if(icmpTimeOut!=null)
						    this.seed.icmp_timeout_start=Integer.parseInt(icmpTimeOut);
					    }catch(NumberFormatException ee) {this.seed.icmp_timeout_start=2;}


					}
					else 
					    if(key.equals("TO_DISCOVER")) {
						// For each entry under "net", the entry is skipped unless NETWORK_ID and
						// NETMASK both parse. DOMAIN_NAME is taken, or one is looked up, and a
						// managed NetWatcher is started if none exists for the real name. The net
						// is added to seed.inNets and seed.netmasks if absent. Start and end
						// addresses then add a range; without them the SNMP values become net-wide
						// defaults.
						Hashtable h1=(Properties)prop.get(key);
						if(h1 == null ) continue;
						Enumeration e1 = h1.keys();
						while( e1.hasMoreElements()) {
						    String key1 = (String)e1.nextElement();
						    if(key1.equals("net")){
							Vector netsToDiscoverVector = (Vector)h1.get(key1);
							if(netsToDiscoverVector == null) continue;
							Enumeration e2 = netsToDiscoverVector.elements();
							while(e2.hasMoreElements()) {
							    Properties net =(Properties) e2.nextElement();
							    String ip = net.getProperty("NETWORK_ID");
							    if(WatchUtil.getAddrArray(ip)==null) continue;
							    String netmask = net.getProperty("NETMASK");
							    if(WatchUtil.getAddrArray(netmask)==null) continue;
							    String domain =  net.getProperty("DOMAIN_NAME");
							    if ( domain == null ) {
								domain =  NetWatchUtil.getDomainName(ip);
							    }
							    String realName = NetWatchUtil.getRealName(ip,domain);
							    // Unlike init, this does not consult the topology database; only
							    // an existing watcher prevents a new one.
							    if(getNetWatcher(realName)==null){
								NetWatcher watcher = new NetWatcher (this,realName,
								netmask, domain);
								watcher.mo.setManaged(true);
								watcher.start();
							    }
							    // inNets and netmasks are appended together so their indexes stay
							    // paired. A net that is already listed keeps its first mask.
							    if(!seed.inNets.contains(ip)) 
							    {
								seed.inNets.addElement(ip);
								seed.netmasks.addElement(netmask);
								if (domain != null ) {
								    domainNames.put(ip,domain);
								    seed.getDomainNames().put(ip, domain);
								}
								
							    } 

							    String dhcp = net.getProperty("DHCP");
							    String startIP = net.getProperty("START_IP");
							    String endIP = net.getProperty("END_IP");

							    
							    // rangePos is where this range's SNMP settings go in the per-range
							    // vectors. It starts at the current length of the version vector.
							    // For an ordinary range it is then set to the index the start
							    // address takes in low_val, so the settings line up with the index
							    // getAddressRangeIndex returns. For example, a net with one range
							    // already gets its new range at index 1, and version, users,
							    // context, ports and communities are all inserted at index 1.
							    if((startIP!=null) && (endIP!=null))  {
								int rangePos = netRangeSnmpVersions.containsKey(ip) ? ((Vector)netRangeSnmpVersions.get(ip)).size() : 0;

								// DHCP ranges go to dhcpLow and dhcpHigh, which inDHCPRange reads
								// through dhcpStartVal and dhcpEndVal; ordinary ranges go to
								// low_val and high_val. A net's start and end vectors are appended
								// together, so index i of one pairs with index i of the other.
								if(dhcp!=null &&dhcp.trim().equalsIgnoreCase("true")) {
								     
								    Vector dhcpLow = null;
								    Object o = seed.dhcpLow.get(ip);
								    if ( o != null ) {
									dhcpLow = (Vector)o;
								    }
								    else {
									dhcpLow = new Vector();
								    }
								       
								    dhcpLow.addElement(startIP); 
						
								    seed.dhcpLow.put(ip,dhcpLow);
								    
							    
								    Vector dhcpHigh = null;
								    o = seed.dhcpHigh.get(ip);
								    if ( o != null ) {
									dhcpHigh = (Vector)o;
								    }
								    else {
									dhcpHigh = new Vector();
								    }
								       
								    dhcpHigh.addElement(endIP); 
						
								    seed.dhcpHigh.put(ip,dhcpHigh);
								  
								}
								else {
								    
								    
								    Vector lowVal = null;
								    Object o = seed.low_val.get(ip);
								    if ( o != null ) {
									lowVal = (Vector)o;
								    }
								    else {
									lowVal = new Vector();
								    }
								       
								    rangePos = lowVal.size();
								    lowVal.addElement(startIP); 
						
								    seed.low_val.put(ip,lowVal);
								    
							    
								    Vector highVal = null;
								    o = seed.high_val.get(ip);
								    if ( o != null ) {
									highVal = (Vector)o;
								    }
								    else {
									highVal = new Vector();
								    }
								       
								    highVal.addElement(endIP); 
						
								    seed.high_val.put(ip,highVal);
								    
								}
								//start tag for getting snmpVersion for range
								String snmpVersion = net.getProperty("SNMP_VERSION");
								Vector versionVector = null;
								Object snmpVersions = (Vector) netRangeSnmpVersions.get(ip);
								if ( snmpVersions != null ) {
								    versionVector = (Vector)snmpVersions;
								}
								else {
								    versionVector = new Vector();
								}
								// Missing per-range values are stored as empty strings or empty
								// lists rather than skipped, so every per-range vector gets an
								// entry at rangePos and the later indexes do not shift.
								if(snmpVersion == null) {
								    snmpVersion = "";
								}
								versionVector.insertElementAt(snmpVersion, rangePos);
								// This table and the seed's are both pointed at the same Vector,
								// so they stay in step.
								netRangeSnmpVersions.put(ip,versionVector);
								seed.netRangeSnmpVersions.put(ip, versionVector);
								//end block
								//start tag for getting snmpUserNames for range
								String userNamesStr = net.getProperty("SNMPV3_USERNAMES");
								Vector userNamesVector = null;
								Vector innerValues = new Vector();
								Object userNames = (Vector) netRangeUserNames.get(ip);
								if ( userNames != null ) {
								    userNamesVector = (Vector)userNames;
								}
								else {
								    userNamesVector = new Vector();
								}
								if(userNamesStr == null) {
								    userNamesStr = "";
								}
								userNamesVector.insertElementAt(seed.getInnerValues(userNamesStr, innerValues), rangePos);
								netRangeUserNames.put(ip,userNamesVector);
								seed.netRangeUserNames.put(ip, userNamesVector);
								//end block
								//start tag for contextName for range
								String contextName = net.getProperty("SNMPV3_CONTEXTNAME");
								Vector contextNameVector = null;
								Object contextNames = (Vector) netRangeContextNames.get(ip);
								if ( contextNames != null ) {
								    contextNameVector = (Vector)contextNames;
								}
								else {
								    contextNameVector = new Vector();
								}
								if(contextName == null) {
								    contextName = "";
								}
								contextNameVector.insertElementAt(contextName, rangePos);
								netRangeContextNames.put(ip,contextNameVector);
								seed.netRangeContextNames.put(ip, contextNameVector);
								//end block
								//start tag for getting snmpPorts for range
								String snmpPortsStr = net.getProperty("SNMPAGENTPORTS");
								Vector portsVector = null;
								innerValues = new Vector();
								Object portValues = (Vector) netRangeSnmpPorts.get(ip);
								if ( portValues != null ) {
								    portsVector = (Vector)portValues;
								}
								else {
								    portsVector = new Vector();
								}
								if(snmpPortsStr == null) {
								    snmpPortsStr = "";
								}
								    portsVector.insertElementAt(seed.getInnerPortValues(snmpPortsStr, innerValues), rangePos);
								netRangeSnmpPorts.put(ip,portsVector);
								seed.netRangeSnmpPorts.put(ip, portsVector);
								//end block
								//start tag for getting snmpCommunity values for range
								String commsStr = net.getProperty("READ_COMMUNITY");
								Vector commVector = null;
								innerValues = new Vector();
								Object commValues = (Vector) netRangeSnmpCommunities.get(ip);
								if ( commValues != null ) {
								    commVector = (Vector)commValues;
								}
								else {
								    commVector = new Vector();
								}
								if(commsStr == null) {
								    commsStr = "";
								}
								    commVector.insertElementAt(seed.getInnerValues(commsStr, innerValues), rangePos);
								netRangeSnmpCommunities.put(ip,commVector);
								seed.netRangeSnmpCommunities.put(ip, commVector);
								//end block	
					  
							    }else{
								//start tag for getting snmpVersion for fixed IP address.
								    String snmpVersion = net.getProperty("SNMP_VERSION");
								    if(snmpVersion != null) {
									netSnmpVersions.put(ip, snmpVersion);
									seed.netSnmpVersions.put(ip, snmpVersion);
								    }
								//start tag for getting snmpUserNames for fixed IP address.
								String userNamesStr = net.getProperty("SNMPV3_USERNAMES");
								if(userNamesStr != null) {
									Vector innerValues = new Vector();	
									Vector userNames = seed.getInnerValues(userNamesStr,innerValues);
									netUserNames.put(ip,userNames);
									seed.netUserNames.put(ip,userNames);
								}
								//end block
								//start tag for CONTEXTNAME
								String contextName = net.getProperty("SNMPV3_CONTEXTNAME");
								if(contextName != null) {
								    netContextNames.put(ip, contextName);
									seed.netContextNames.put(ip, contextName);
								}
								//end block
								//start tag for getting snmpPorts for fixed IP address.
								String snmpPortsStr = net.getProperty("SNMPAGENTPORTS");
								if(snmpPortsStr != null) {
									Vector innerValues = new Vector();	
									Vector snmpPorts = seed.getInnerPortValues(snmpPortsStr,innerValues);
									netSnmpPorts.put(ip,snmpPorts);
									seed.netSnmpPorts.put(ip,snmpPorts);
								}
								//end block
								//start tag for getting snmpCommunity values for fixed IP address.
								String commsStr = net.getProperty("READ_COMMUNITY");
								if(commsStr != null) {
									Vector innerValues = new Vector();	
									Vector communities = seed.getInnerValues(commsStr,innerValues);
									netSnmpCommunities.put(ip,communities);
									seed.netSnmpCommunities.put(ip,communities);
								}
								//end block

							    }
							}   
						    }
						
						}
					    }
					    else
						if(key.equals("DOMAIN_NAMES")){// dump domain names
						    // Only entries whose NETWORK_ID parses and whose DOMAIN_NAME is
						    // present are stored, in both the seed's domain table and this
						    // object's.
						    Hashtable h1=(Properties)prop.get(key);
						    if(h1 == null) continue;
						    Enumeration e1 = h1.keys();
						    while(e1.hasMoreElements()) {
							String key1 = (String)e1.nextElement();
							if(key1.equals("network")){
							    Vector networks = (Vector)h1.get(key1);
							    if(networks == null) continue;
							    Enumeration e2 = networks.elements();
							    while(e2.hasMoreElements()) {
								Properties net = (Properties)e2.nextElement();
								String ip = net.getProperty("NETWORK_ID");
								if(WatchUtil.getAddrArray(ip)==null) continue;
								String domainName = net.getProperty("DOMAIN_NAME");
								if (domainName ==null) continue;
								if (domainName == null)continue;
								seed.getDomainNames().put(ip,domainName);
								domainNames.put(ip,domainName);
							    }
							}

						    }
						}
						else
						    if(key.equals("NOT_TO_DISCOVER")) {
							// Excluded nets are appended with their masks to seed.outNets and
							// seed.outNetMasks, skipping unparsable addresses and nets already
							// listed.
							Hashtable h1=(Properties)prop.get(key);
							if(h1 == null) continue;
							Enumeration e1 = h1.keys();
							while(e1.hasMoreElements()) {
							    String key1 = (String)e1.nextElement();
							    if(key1.equals("net")){
								Vector notDiscNets = (Vector)h1.get(key1);
								if(notDiscNets == null) continue;
								Enumeration e2 = notDiscNets.elements();
								while(e2.hasMoreElements()) {
								    Properties net= (Properties)e2.nextElement();
								    String ip = net.getProperty("NETWORK_ID");
								    if(WatchUtil.getAddrArray(ip)==null) continue;
								    String netmask = net.getProperty("NETMASK");
								    if(WatchUtil.getAddrArray(netmask)==null) continue;
								    if(!seed.outNets.contains(ip)) {
									seed.outNets.addElement(ip);
									seed.outNetMasks.addElement(netmask);
								    }
								}
							    }
							}
						    }
						    else
							if(key.equals("TO_DISCOVERIP")) {
							    // For each node under "ip", the node is skipped unless NODE_ID and
							    // NETMASK both parse, or when it is already in seed.inNodes.
							    // Otherwise it is added to inNodes and nodemasks together and sent
							    // to the client for discovery with the supplied SNMP settings.
							    // Those settings are then recorded in the seed's per-node tables
							    // under its net address.
							    Hashtable h1=(Properties)prop.get(key);
							    if(h1 == null ) continue;
							    Enumeration e1 = h1.keys();
							    while( e1.hasMoreElements()) {
								String key1 = (String)e1.nextElement();
								if(key1.equals("ip")){
								    Vector nodesToDiscover= ((Vector)h1.get(key1));
								    if(nodesToDiscover==null) continue;
								    Enumeration e2 = nodesToDiscover.elements();
								    while(e2.hasMoreElements()) {
									
									Properties th =   (Properties)e2.nextElement();
									String ip = 	th.getProperty("NODE_ID");
									String netmask = 	th.getProperty("NETMASK");
									String commUser  = th.getProperty("COMMUNITY");
									String snmpAgentPort  = th.getProperty("SNMPAGENTPORT");
									String userName   = th.getProperty("USERNAME");
									String contextName = th.getProperty("CONTEXT_NAME");
									String snmpVersion = th.getProperty("SNMP_VERSION");
									String discoverParent = th.getProperty("DISCOVER_PARENTNET");
									if(WatchUtil.getAddrArray(ip)==null || WatchUtil.getAddrArray(netmask)==null) 
									    continue;
									if(seed.inNodes.contains(ip)) 
									    continue;
									else  {
									    seed.inNodes.addElement(ip);
									    seed.nodemasks.addElement(netmask);
									}
									// The per-node tables are keyed first by this net address and
									// then by the node address, which matches the lookups in init.
									String netHostName = WatchUtil.getNetAddr(ip,netmask);
							    
									Properties prop1 = new Properties();
									if (commUser != null ) {
									    prop1.put("community",commUser);

									}
									if ( snmpAgentPort != null) {
									    prop1.put("snmpport", snmpAgentPort);
							    

									}

									if ( userName != null) {
									    prop1.put("userName",userName);

									}
									if ( contextName != null) {
									    prop1.put("contextName",contextName);

									}
									if ( snmpVersion != null) {
									    prop1.put("version",snmpVersion);

									}

									if ( ip != null) {
									    prop1.put("ipAddress",ip);

									}
									if ( netmask != null) {
									    prop1.put("netmask",netmask);

									}
									if ( discoverParent!= null) {
									    prop1.put("discoverParentNet",discoverParent);

									}
									// Add the object
									client.discoverObject("Node",prop1);
							
									// if there is some info in the hashtable for this node, throw out those values
									// and give priority to user input

									if((Hashtable)seed.netCommuns.get(netHostName) != null){
									    ((Hashtable)seed.netCommuns.get(netHostName)).remove(ip);
									}
									if((Hashtable)seed.snmpport.get(netHostName) != null){
									    ((Hashtable)seed.snmpport.get(netHostName)).remove(ip);
									}							
									if((Hashtable)seed.snmpUserName.get(netHostName) != null){
										 ((Hashtable)seed.snmpUserName.get(netHostName)).remove(ip);
									}
									if((Hashtable)seed.snmpContextName.get(netHostName) != null){
									    ((Hashtable)seed.snmpContextName.get(netHostName)).remove(ip);
									}
									if((Hashtable)seed.snmpVersion.get(netHostName) != null){
									    ((Hashtable)seed.snmpVersion.get(netHostName)).remove(ip);
									}
									// discoverParentNet is sticky at "true" for a net: once any
									// node has asked for it, later nodes of the same net cannot
									// set it back. For example, node A gives "false", node B
									// "true" and node C "false", and the stored value ends as
									// "true". Nothing changes when the node gave no value.
									if ( (seed.discoverParentNet != null) && (discoverParent != null) ) {
									    String value = (String)seed.discoverParentNet.get(netHostName);
									    if ( value != null && value.equalsIgnoreCase("true") ) {
										seed.discoverParentNet.put(netHostName, "true" );
									    } else {
										seed.discoverParentNet.put( netHostName, discoverParent );
									    }
									}
									// Because the old entry was removed above, a blank community
									// here leaves the node with none in the seed. The same holds
									// for user name, context name and version. A port, by
									// contrast, is stored whenever it is not null, even if it is
									// blank.
									if (commUser != null && !commUser.trim().equals("")) {
									    Hashtable commVector =   (Hashtable) seed.netCommuns.get(netHostName);
									    if ( commVector == null ) {
										commVector = new Hashtable();
									    }
									    commVector.put(ip,commUser); 
									    seed.netCommuns.put(netHostName, commVector );
							     
									}
									if (snmpAgentPort != null) {
									    Hashtable snmpPorts =   (Hashtable) seed.snmpport.get(netHostName);
									    if ( snmpPorts == null ) {
										
										snmpPorts = new Hashtable();
										
									    }
									    snmpPorts.put(ip, snmpAgentPort);
									    seed.snmpport.put(netHostName, snmpPorts);
							     
									}
									
									if (userName != null && !userName.trim().equals("")) {
									    Hashtable snmpUserNames =   (Hashtable) seed.snmpUserName.get(netHostName);
									    if ( snmpUserNames == null ) {
										
										snmpUserNames = new Hashtable();
									    }
									    snmpUserNames.put(ip, userName );
									    seed.snmpUserName.put( netHostName, snmpUserNames );
									}
									if (contextName != null && !contextName.trim().equals("")) {
									    Hashtable snmpContextNames =   (Hashtable) seed.snmpContextName.get(netHostName);
									    if ( snmpContextNames == null ) {
										
										snmpContextNames = new Hashtable();
									    }
									    snmpContextNames.put(ip, contextName );
									    seed.snmpContextName.put( netHostName, snmpContextNames );
									}
									if (snmpVersion != null && !snmpVersion.trim().equals("")) {
									    Hashtable snmpVersions =   (Hashtable) seed.snmpVersion.get(netHostName);
									    if ( snmpVersions == null ) {
										
										snmpVersions = new Hashtable();
									    }
									    snmpVersions.put(ip, snmpVersion );
									    seed.snmpVersion.put( netHostName, snmpVersions );
									}
							    
								    }
								}
                    
							    }
							}
						    
							else
							    if(key.equals("NOT_TO_DISCOVERIP")) {
								// Excluded nodes are appended with their masks to seed.outNodes
								// and seed.outNodeMasks, only when both addresses parse and the
								// node is not yet listed.
								Hashtable h1=(Properties)prop.get(key);
								if(h1 == null ) continue;
								Enumeration e1 = h1.keys();
								while( e1.hasMoreElements()) {
								    String key1 = (String)e1.nextElement();
								    if(key1.equals("ip")){
									Vector outNodesVector = ((Vector)h1.get(key1));
									if(outNodesVector==null) continue;
									Enumeration e2 = outNodesVector.elements();
									while(e2.hasMoreElements()) {
									    Properties nodeHash =   (Properties)e2.nextElement();
									    String outNodeIp = nodeHash.getProperty("NODE_ID");
									    if(WatchUtil.getAddrArray(outNodeIp) == null) continue;
									    String outNodeNetmask = nodeHash.getProperty("NETMASK");
									    if(WatchUtil.getAddrArray(outNodeNetmask)==null) continue;

									    if(seed.outNodes.contains(outNodeIp)) continue;
									    seed.outNodes.addElement(outNodeIp);
									    seed.outNodeMasks.addElement(outNodeNetmask);
								    
								    
								    
									}
							    
								    
								}

							    }          
							}
							    else
								if(key.equals("ALLOW_CRITERIA")) {
								    // Merges each criterion into the existing space-separated
								    // list: with "a b" already stored, "c" gives "a b c" while "b"
								    // leaves "a b". The existing value is read from inFilter and
								    // the result written to seed.inFilter; after initFromSeedFile
								    // these are the same table.
								    Hashtable tmp = (Properties)prop.get(key);
								    Enumeration elems = tmp.keys();
								    while (elems.hasMoreElements()) {
									String key1 = (String)elems.nextElement();
									String value = (String)tmp.get(key1);
									String existingValue = (String)inFilter.get(key1);
								    if ( existingValue != null ) {
											StringTokenizer st = new StringTokenizer ( existingValue, " ");
											boolean notMatched = true;
											while ( st.hasMoreTokens() ) {
											    String existingValueToken = st.nextToken();
											    if ( existingValueToken.equals(value) ) {
												notMatched = false;
												break;
											    }
											}
											if ( notMatched ) {
											    value=existingValue+" "+value;
											}else {
											    value=existingValue;
											}
											
									    }
									    seed.inFilter.put(key1,value);	
									}
								    }
								    else
									if(key.equals("DISALLOW_CRITERIA")) {
									    // The same merge as for the allow criteria, applied to
									    // outFilter and seed.outFilter.
									    Hashtable tmp = (Properties)prop.get(key);
									    Enumeration elems = tmp.keys();
									    while (elems.hasMoreElements()) {
										String key1 = (String)elems.nextElement();
										String value = (String)tmp.get(key1);
										String existingValue = (String)outFilter.get(key1);
										if ( existingValue != null ) {
											StringTokenizer st = new StringTokenizer ( existingValue, " ");
											boolean notMatched = true;
											while ( st.hasMoreTokens() ) {
											    String existingValueToken = st.nextToken();
											    if ( existingValueToken.equals(value) ) {
												notMatched = false;
												break;
											    }
											}
											if ( notMatched ) {
											    value=existingValue+" "+value;
											}
											else {
											    value=existingValue;
											}
											
									    }
									    seed.outFilter.put(key1,value);	
									}
								    }

	    // re-initialize the affected net watchers from the updated seed
	    Enumeration dbVectorElements = watchers.elements();

	    // Each element of watchers is taken as a net name. Nets without a watcher are skipped, and
	    // the rest re-read their settings from the seed. This runs once per processed key, inside
	    // the per-key try.
	    while(dbVectorElements.hasMoreElements()) {
		NetWatcher watcher  =getNetWatcher((String)dbVectorElements.nextElement());
		if(watcher!=null) {
		    watcher.init(seed);
		}		
	    }
	}catch(NumberFormatException ee){
	    ee.printStackTrace();
	}
	    }
	    initFromSeedFile();
	    dumpAllSeedInfo();
	    return true;
	
    }

    /**
     * Maps an XML element onto the Properties form. With child elements, each new child name
     * builds the properties for that kind of child, wraps them under the base name and applies
     * them. A name equal to the previous one is skipped, so children net, net, ip produce only two
     * calls. Without children, a DISCOVERY element's properties are applied as top-level keys, and
     * any other element is wrapped under its own name. Failures are printed; in the childless case
     * they return false.
     */
    public boolean setDiscoveryParameters(DBVector watchers, XMLNode base) throws RemoteException
    {
	Vector v  = base.getChildNodes();
	Properties prop  = new Properties();
	Properties prop1 = new Properties();
	
	String BASENODE = base.getNodeName();
	
	if(v!=null && v.size()!=0){
	    // They have specified a class name ...
	    String tmp = new String();
	    for(int i=0;i<v.size();i++){
		String CLASSNAME = ((XMLNode)v.elementAt(i)).getNodeName();
		if(!(tmp.equals(CLASSNAME))){
		    // prop is reused, so each call replaces the previous entry under the same base name.
		    prop.put(BASENODE,seed.sp.getPropertiesOfNode(base,CLASSNAME));
		    try{
			setDiscoveryParameters(watchers,prop);
		    }catch(Exception ex){
			println("Exception from setDiscoveryParameters : "+ex);
		    }
		    tmp = CLASSNAME;
		}
	    }
	}
	else{
	    prop1 = seed.sp.getPropertiesOfNode(base,"");
	    try{
		if(BASENODE.equals("DISCOVERY"))
			return setDiscoveryParameters(watchers,prop1);
		else{
		    prop.put(BASENODE,prop1);
        		return setDiscoveryParameters(watchers,prop);
		}
	    }catch(Exception ex){
		println("Exception during setDiscoveryParameters "+ex);
		return false;
	    }
	}
	return true;
    }
    
    
    /**
     * Reports the current seed settings in the string forms that setDiscoveryParameters accepts
     * for the same keys.
     */
    public Properties getDiscoveryParameters() throws RemoteException{

	Properties prop = new Properties();
	prop.put("DISCOVER_LOCALNET",new Boolean(SeedReader.discoverLocalNet).toString());
	prop.put("DISCOVERY_INTERVAL",String.valueOf(seed.disc_int));
	prop.put("ENABLE_SNMP_DISCOVERY",new Boolean(seed.snmp_discovery).toString());
	prop.put("ENABLE_ICMP_DISCOVERY",new Boolean(seed.icmp_discovery).toString());
	prop.put("ENABLE_SNMPV3_DISCOVERY",new Boolean(seed.enable_snmpv3).toString());
	prop.put("PING_RETRIES",String.valueOf(seed.ping_retries));
	prop.put("SNMP_RETRIES",String.valueOf(seed.snmp_retries));
	prop.put("SNMP_TIMEOUT",String.valueOf(seed.snmp_timeout));
	prop.put("DISCOVER",new Boolean(seed.discover).toString());
	prop.put("APPEND_DOMAIN_NAME",new Boolean(seed.appendDomainName).toString());
	String snmpPorts = "";
	// Ports are written space-separated with a trailing space, and user names comma-separated
	// without one. Either key is left out when its list is null or empty.
	if(seed.snmpPortsOnNodes != null && seed.snmpPortsOnNodes.size() > 0) {
	    for (Enumeration e = seed.snmpPortsOnNodes.elements() ; e.hasMoreElements() ;) {
		   snmpPorts = snmpPorts +((Integer)e.nextElement()).toString()+" ";
	    }
	    prop.put("SNMP_PORTS",snmpPorts);
	}

	snmpPorts = "";
	if(seed.snmpUserNamesVector != null && seed.snmpUserNamesVector.size() > 0) {
	    for (Enumeration e = seed.snmpUserNamesVector.elements() ; e.hasMoreElements() ;) {
		   snmpPorts = snmpPorts +((String)e.nextElement());
              if(e.hasMoreElements()) {
                snmpPorts = snmpPorts+",";
              }
	    }
            prop.put("SNMPV3_USERNAMES",snmpPorts);
	}
	// Turns re_disc_int seconds back into REDISCOVER_INTERVAL text. 86400 gives "24". 5430 gives 1
	// hour, 30 minutes and 30 seconds, so "1:30:30". -1 gives 0 hours, a remainder of -1, 0
	// minutes and -1 seconds, which the check below turns into "-1".
	int tmp = seed.re_disc_int / 3600;
	int tmp1 = seed.re_disc_int - tmp * 3600;
	int tmp2 = 0;
	if(tmp1!=0)  tmp2 = tmp1 / 60;
	int tmp3 = tmp1 - tmp2 * 60;
	String discInterval = null;
	if(tmp2 == 0 && tmp3 == 0 ) discInterval = (new Integer(tmp)).toString();
	else discInterval = (new Integer(tmp)).toString()+":"+(new Integer(tmp2)).toString()+":"+(new Integer(tmp3)).toString();
	if(tmp3==-1) discInterval = (new Integer(tmp3)).toString();
	prop.put("REDISCOVER_INTERVAL",discInterval);
	prop.put("HOUR",seed.hours);
	prop.put("DAY_OF_THE_MONTH",seed.monthDays);
	prop.put("DAY_OF_THE_WEEK",seed.weekDays);
	prop.put("REDISCOVER_ALREADY_DISCOVERED",new Boolean(seed.rediscoverAlreadyDiscovered).toString());
	// Taken from this object's field rather than from the seed; a null name is reported as an
	// empty string.
	if(snmpCommonContextName == null) {
	    prop.put("SNMPV3_CONTEXTNAME","");
	} else {
	    prop.put("SNMPV3_CONTEXTNAME", snmpCommonContextName);
	}
	String commsStr = "";
	// Communities are joined with trailing spaces, so the value splits back by whitespace in
	// setDiscoveryParameters. A null list leaves the key out.
	if(seed.readComm!=null){
	    for (Enumeration e = seed.readComm.elements(); e.hasMoreElements() ;) {
		commsStr = commsStr +((String )e.nextElement())+" ";
	    }
	    prop.put("READ_COMMUNITY",commsStr);
	}
	commsStr = "";
	if(seed.writeComm!=null){
	    for (Enumeration e = seed.writeComm.elements(); e.hasMoreElements() ;) {
		commsStr = commsStr +((String )e.nextElement())+" ";
	    }
	    prop.put("WRITE_COMMUNITY",commsStr);
	}
	return prop;
    }

    
    /**
     * Returns clones of the seed's lists and tables, so adding or removing entries in the result
     * does not change the seed. The clones are shallow, so nested tables such as those inside
     * Communities and SNMPPort are still shared. DomainNames is omitted when the seed has none.
     */
    public Hashtable getSeedFileParameters() throws RemoteException{
	Hashtable h1 = new Hashtable(); 
    
	h1.put("InNets",seed.inNets.clone());
	if(seed.domainNames!=null)
	    h1.put("DomainNames",seed.domainNames.clone());
	h1.put("OutNets",seed.outNets.clone());
	h1.put("OutNetMasks",seed.outNetMasks.clone());
	h1.put("InNodes",seed.inNodes.clone());
	h1.put("OutNodes",seed.outNodes.clone());
	h1.put("OutNodeMasks",seed.outNodeMasks.clone());
	h1.put("NodeMasks",seed.nodemasks.clone());
	h1.put("Netmasks",seed.netmasks.clone());
	h1.put("LowVal",seed.low_val.clone());
	h1.put("HighVal",seed.high_val.clone());
	h1.put("Communities",seed.netCommuns.clone());
	h1.put("SNMPPort",seed.snmpport.clone());
	h1.put("DHCPLowVal",seed.dhcpLow.clone());
	h1.put("DHCPHighVal",seed.dhcpHigh.clone());
    
	return h1;
    }

    /**
     * The reverse of initFromSeedFile: points the seed's fields at this object's, converting
     * intervals from milliseconds back to seconds, and then has the seed write itself out through
     * dumpSeedInfo. For every field listed here, a change made only to the seed since the last
     * initFromSeedFile is overwritten by the value held in this object.
     */
    public void dumpAllSeedInfo() {
	seed.inNets = inNets;
        seed.outNets=outNets;
	seed.netmasks = netmasks;
        seed.setDomainNames(domainNames); 
	seed.inFilter = inFilter;
	seed.outFilter = outFilter;
      
	seed.low_val = startval;
	seed.high_val = endval;
	seed.dhcpLow = dhcpStartVal;
	seed.dhcpHigh = dhcpEndVal;

	seed.disc_int = discInterval/1000;
	seed.re_disc_int = reDiscInterval/1000;
        
	seed.hours=hours;
	seed.weekDays=weekDays;
	seed.monthDays=monthDays;
        
	seed.snmp_timeout = snmpTimeout;
	seed.snmp_retries = snmpRetries;
	seed.ping_retries = pingRetries;
        
	seed.snmpport = snmpPort;
	seed.snmpPortsOnNodes = snmpPortsOnNodes;
	seed.snmpUserNamesVector = snmpUserNamesVector;
	seed.snmpCommonContextName = snmpCommonContextName;

	seed.enableLog=disTopoLogFileFlag;

	seed.netRangeSnmpVersions = netRangeSnmpVersions;
	seed.netRangeUserNames = netRangeUserNames;
	seed.netRangeContextNames = netRangeContextNames;
	seed.netRangeSnmpPorts = netRangeSnmpPorts;
	seed.netRangeSnmpCommunities = netRangeSnmpCommunities;

	seed.netSnmpVersions = netSnmpVersions;
	seed.netUserNames = netUserNames;
	seed.netContextNames = netContextNames;
	seed.netSnmpPorts = netSnmpPorts;
	seed.netSnmpCommunities = netSnmpCommunities;


	seed.dumpSeedInfo();
    }
    
    /**
     * Static, so the logging switch is shared by every instance and by the static println.
     */
    private static boolean disTopoLogFileFlag = true;
    
    /**
     * Also persists the new value, because dumpAllSeedInfo copies it into seed.enableLog.
     */
    public void setDisTopoLoggingMode(boolean enable) throws RemoteException{
	disTopoLogFileFlag = enable;
	dumpAllSeedInfo();
    }
        
    /**
     * Any exception while fetching the net or converting its addresses is logged, and null is
     * returned instead of throwing.
     */
    public Vector getDiscoveredNodes(String network) throws RemoteException{
	try{
	    return NetWatchUtil.getPureIpAddresses(
	        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getNet(network).getIpaddrs());
	}catch(Exception ex){
	    NmsLogMgr.TOPOERR.fail("Exception in DiscoveryAPI.getDiscoveredNodes()",ex);
	    return null;
	}
    }
    
    
    /**
     * A net with no configured ranges accepts every address. Otherwise the address must fall in
     * one of the start/end ranges or be listed in seed.inNodes. DHCP ranges are not consulted
     * here.
     */
    public boolean inDiscoveryRange(String devAddress,String netHostName,String netMask){
	Vector startWith = getStartval(netHostName);
	Vector endWith = getEndval(netHostName);
	if((startWith==null) && (endWith==null))
	    return true;
	if(WatchUtil.isAddressInRange(devAddress,startWith,endWith))
	    return true;
	else if ( seed.inNodes.contains(devAddress) )
	    return true;
	else 
	    return false;
    }
    
    
    /**
     * Resolves a device's SNMP version in three steps: find the device's range index from startval
     * and endval, read the per-range version at that index, and otherwise fall back to the
     * net-wide netSnmpVersions value. The fallback applies when the net has no ranges, the device
     * is in none (-1), or the per-range vector is missing or too short. The result is null when no
     * net-wide value exists, or an empty string for a range stored without a version.
     */
    public String getNetSnmpVersion(String devAddress,String netHostName) {
	    Vector startWith = getStartval(netHostName);
	    Vector endWith = getEndval(netHostName);
	    if((startWith==null) && (endWith==null)) {
		String version = (String)netSnmpVersions.get(netHostName);
		return version;
	    }
	    int rangeIndex = WatchUtil.getAddressRangeIndex(devAddress,startWith,endWith);
	    if(rangeIndex == -1) {
		String version = (String) netSnmpVersions.get(netHostName);
		return version;
	    }
	    String snmpVersion = "";
	    Vector snmpVersions = (Vector) netRangeSnmpVersions.get(netHostName);
	    if((snmpVersions == null) || (snmpVersions.size() <= rangeIndex)) {
		snmpVersion = (String) netSnmpVersions.get(netHostName);
		return snmpVersion;
	    }
	    snmpVersion = snmpVersions.elementAt(rangeIndex).toString();
	    return snmpVersion;
    }
    
    /**
     * The same lookup as getNetSnmpVersion, but the result is the inner Vector of user names for
     * the device's range, falling back to netUserNames.
     */
    public Vector getNetUserName(String devAddress,String netHostName) {
	    Vector startWith = getStartval(netHostName);
	    Vector endWith = getEndval(netHostName);
	    if((startWith==null) && (endWith==null)) {
		Vector userNames = (Vector)netUserNames.get(netHostName);
		return userNames;
	    }
	    int rangeIndex = WatchUtil.getAddressRangeIndex(devAddress,startWith,endWith);
	    if(rangeIndex == -1) {
		Vector userNames = (Vector) netUserNames.get(netHostName);
		return userNames;
	    }
	    Vector userNamesVector = new Vector();
	    Vector userNames = (Vector) netRangeUserNames.get(netHostName);
	    if((userNames == null) || (userNames.size() <= rangeIndex)) {
		userNamesVector = (Vector) netUserNames.get(netHostName);
		return userNamesVector;
	    }
	   userNamesVector = (Vector) userNames.elementAt(rangeIndex);
	   return userNamesVector;
    }
    
    /**
     * The same range-then-net lookup for the context name. A range added without one yields an
     * empty string.
     */
    public String getNetContextName(String devAddress,String netHostName) {
	    Vector startWith = getStartval(netHostName);
	    Vector endWith = getEndval(netHostName);
	    if((startWith==null) && (endWith==null)) {
		String contextName = (String)netContextNames.get(netHostName);
		return contextName;
	    }
	    int rangeIndex = WatchUtil.getAddressRangeIndex(devAddress,startWith,endWith);
	    if(rangeIndex == -1) {
		String contextName = (String) netContextNames.get(netHostName);
		return contextName;
	    }
	    String contextName = "";
	    Vector contextNames = (Vector) netRangeContextNames.get(netHostName);
	    if((contextNames == null) || (contextNames.size() <= rangeIndex)) {
		contextName = (String) netContextNames.get(netHostName);
		return contextName;
	    }
	    contextName = contextNames.elementAt(rangeIndex).toString();
	    return contextName;
    }
    
    /**
     * The same lookup, returning the port list for the device's range or the net-wide list from
     * netSnmpPorts.
     */
    public Vector getNetSnmpPort(String devAddress,String netHostName) {
	    Vector startWith = getStartval(netHostName);
	    Vector endWith = getEndval(netHostName);
	    if((startWith==null) && (endWith==null)) {
		Vector snmpPorts = (Vector)netSnmpPorts.get(netHostName);
		return snmpPorts;
	    }
	    int rangeIndex = WatchUtil.getAddressRangeIndex(devAddress,startWith,endWith);
	    if(rangeIndex == -1) {
		Vector snmpPorts = (Vector) netSnmpPorts.get(netHostName);
		return snmpPorts;
	    }
	    Vector snmpPortValues = new Vector();
	    Vector snmpPorts = (Vector) netRangeSnmpPorts.get(netHostName);
	    if((snmpPorts == null) || (snmpPorts.size() <= rangeIndex)) {
		snmpPortValues = (Vector) netSnmpPorts.get(netHostName);
		return snmpPortValues;
	    }
	    snmpPortValues = (Vector) snmpPorts.elementAt(rangeIndex);
	    return snmpPortValues;
    }
    
    /**
     * The same lookup, returning the read community list for the device's range or the net-wide
     * list.
     */
    public Vector getNetSnmpCommunity(String devAddress,String netHostName) {
	    Vector startWith = getStartval(netHostName);
	    Vector endWith = getEndval(netHostName);
	    if((startWith==null) && (endWith==null)) {
		Vector communitiesSnmp = (Vector)netSnmpCommunities.get(netHostName);
		return communitiesSnmp;
	    }
	    int rangeIndex = WatchUtil.getAddressRangeIndex(devAddress,startWith,endWith);
	    if(rangeIndex == -1) {
		Vector communitiesSnmp = (Vector) netSnmpCommunities.get(netHostName);
		return communitiesSnmp;
	    }
	    Vector snmpCommunity = new Vector();
	    Vector communitiesSnmp = (Vector) netRangeSnmpCommunities.get(netHostName);
	    if((communitiesSnmp == null) || (communitiesSnmp.size() <= rangeIndex)) {
		snmpCommunity = (Vector) netSnmpCommunities.get(netHostName);
		return snmpCommunity;
	    }
	    snmpCommunity = (Vector) communitiesSnmp.elementAt(rangeIndex);
	    return snmpCommunity;
    }
    
    /**
     * Opposite default to inDiscoveryRange: with no DHCP ranges for the net, the address is not
     * treated as DHCP.
     */
    public boolean inDHCPRange(String devAddress,String netHostName,String netMask){
	Vector startWith = getDhcpStartval(netHostName);
	Vector endWith = getDhcpEndval(netHostName);
	if((startWith==null) && (endWith ==null))
	    return false;
	return WatchUtil.isAddressInRange(devAddress,startWith,endWith);
    }
    
    /**
     * Returns the first entry of ServerDetails.localNetworks.
     */
    public String getLocalNetworkAddrs(){
	return (String)ServerDetails.localNetworks.elementAt(0);
    }
    
    /**
     * Logs at level 2, only while disTopoLogFileFlag is set.
     */
    public static void println(String str){
	if (disTopoLogFileFlag) {
	    NmsLogMgr.DISCOVERYUSER.log(str,2);
	}
    }


    /**
     * Reads conf/userdiscovery.conf. For each USER_DISCOVERY_INFO element, the first attributed
     * child named CLASS_INFO decides the class. When that child has a non-empty
     * DISCOVERY_CLASSNAME, the attributes of every ARGS child are collected and stored in
     * userDiscInfoTable under the class info. A read error is logged and a missing root is
     * ignored; both leave the table as it was.
     */
    void getUserDiscoveryInfo(){
	
	XMLNode rootNode = null;
	XMLDataReader xmlReader = null;
	try{
	    xmlReader = new XMLDataReader(PureUtils.rootDir + "conf/userdiscovery.conf",false,true);
	    rootNode = xmlReader.getRootNode();
	    if(rootNode==null) {
		
		return;
	    }
	}catch(Exception e){
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" ")+e.getMessage()+	    
	    NmsUtil.GetString(" Please make the necessary corrections and re-start the NMS-server"),e);
	    
	    return;
	}
	Vector childVector = rootNode.getChildNodes();
	for (Enumeration enu = childVector.elements();enu.hasMoreElements();){
	    XMLNode classNode =(XMLNode) enu.nextElement();
	    // Comment nodes carry no class information and are skipped.
	    if (classNode.getNodeType() == XMLNode.COMMENT) continue;
	    if (classNode == null) {
		continue;
	    }
	    if(classNode.getNodeName().equals("USER_DISCOVERY_INFO")){
		Vector classInfoVector = classNode.getChildNodes();
		String className = null;
		Vector argsVector = null;
		Properties classInfo = null;
		String objectType = null;
		boolean classPresent =false;
		for (Enumeration eanu = classInfoVector.elements(); eanu.hasMoreElements();){
		    XMLNode classInfoList =(XMLNode) eanu.nextElement();
		    if(classInfoList.getAttributeList()!=null && !(classInfoList.getAttributeList().isEmpty()))
		    {
			if ( classInfoList.getNodeName().equals("CLASS_INFO") ) {
			    classInfo = new Properties();
			    className= (String)classInfoList.getAttribute("DISCOVERY_CLASSNAME");
			    if((className!= null)&&(!className.equals(""))) {
				classInfo.setProperty("DISCOVERY_CLASSNAME",className);
				classPresent = true;
				objectType =  (String)classInfoList.getAttribute("OBJECT_TYPE");
				if ((objectType != null)&&(!objectType.equals(""))){
				    classInfo.setProperty("OBJECT_TYPE",objectType);
				}
				else {
				    // OBJECT_TYPE defaults to the ManagedObject class name when it is absent or
				    // empty.
				    classInfo.setProperty("OBJECT_TYPE" ,"com.adventnet.nms.topodb.ManagedObject");
				}
			    }
			    // Scanning stops at the first attributed CLASS_INFO even when its class name is
			    // empty, in which case nothing is stored for this element.
			    break;
			}
		    }
		}
		if ( classPresent ) {
		    argsVector = new Vector();
		    for (Enumeration eanua = classInfoVector.elements(); eanua.hasMoreElements();){
			XMLNode childList =(XMLNode) eanua.nextElement();
			if(childList.getNodeName().equals("ARGS")){
			    Hashtable argTableVector = childList.getAttributeList();
			    Properties argProps = new Properties();
			    for (Enumeration eanuA = argTableVector.keys(); eanuA.hasMoreElements();){
				String key=eanuA.nextElement().toString();
				String value=(String)argTableVector.get(key);
				argProps.setProperty(key,value);
				
			    }
			    argsVector.addElement(argProps);
			    
			}
		    }
		    userDiscInfoTable.put(classInfo,argsVector);
		    
		    
		}
		
	    }
	}
    }

    /**
     * Reads the seed file fresh from disk and passes it to
     * SnmpUserTableUtility.selectFromUserTable before returning it.
     */
    public XMLNode getSeedFileWithV3Params(){
        XMLNode seedFile = getSeedFile();
        SnmpUserTableUtility.selectFromUserTable(seedFile);
        return seedFile;   
    }
    
    /**
     * Reparses conf/seed.file on every call rather than using the in-memory seed.
     */
    public XMLNode getSeedFile(){
         String path=PureUtils.rootDir+"conf/seed.file";
         XMLDataReader xmlReader = new XMLDataReader(path,false);
         XMLNode rootNode = xmlReader.getRootNode();
         return rootNode;   
    }
    
    /**
     * Empties the seed's nets, nodes, ranges, filters, domains and SNMP tables in place rather
     * than replacing them, so fields that share these objects since initFromSeedFile are emptied
     * too. Per-node tables such as netCommuns and snmpport are not cleared here.
     */
    public void clearSeedInfo(){
         seed.inNets.removeAllElements();
         seed.netmasks.removeAllElements();
         seed.dhcpLow.clear();
         seed.dhcpHigh.clear();
         seed.low_val.clear();
         seed.high_val.clear();
         seed.outNets.removeAllElements();
         seed.outNetMasks.removeAllElements();
         seed.inNodes.removeAllElements();
         seed.nodemasks.removeAllElements();
         seed.outNodes.removeAllElements();
         seed.outNodeMasks.removeAllElements();
         seed.inFilter.clear();
         seed.outFilter.clear();
         seed.domainNames.clear();
         seed.netRangeSnmpVersions.clear();
         seed.netRangeUserNames.clear();
         seed.netRangeContextNames.clear();
         seed.netRangeSnmpPorts.clear();
         seed.netRangeSnmpCommunities.clear();
         seed.netSnmpVersions.clear();
         seed.netUserNames.clear();
         seed.netContextNames.clear();
         seed.netSnmpPorts.clear();
         seed.netSnmpCommunities.clear();
    }
    
    /**
     * Acts only for the action "set", in any letter case. It removes the user-table entries of the
     * current seed file, clears the seed and inserts the entries from base, then passes each
     * element child of base to DBServer.topodb.setDiscoveryParameters. A null base, or one without
     * children, does nothing.
     */
    public void handleSeedFile(XMLNode base,String action){
        if(base == null) return;
	    XMLNode seedFile = getSeedFile();
        Vector v1  = seedFile.getChildNodes();
        Vector v = base.getChildNodes();
        if(v==null || v.size()==0) return;
        if(action.equalsIgnoreCase("set")){
            SnmpUserTableUtility.deleteFromUserTable(seedFile);
            clearSeedInfo();
            SnmpUserTableUtility.insertIntoUserTable(base);
            for (Enumeration e = v.elements(); e.hasMoreElements() ;) {
                XMLNode traversal = (XMLNode)e.nextElement();
                if(traversal == null || traversal.getNodeType()!=XMLNode.ELEMENT) continue;
                Hashtable attributeList = traversal.getAttributeList();
                if(attributeList!=null && (!attributeList.isEmpty())){
                    boolean present = false;
                    String nodeName = traversal.getNodeName();
                    // The comparison with same-named sections of the current file only decides
                    // where the call is made. A differing section is applied and the search stops,
                    // while a matching or absent one falls through to the call below, so each
                    // attributed child is applied once.
                    for (Enumeration e1 = v1.elements(); e1.hasMoreElements() ;) {
                        XMLNode traverser = (XMLNode)e1.nextElement();
                        if(traverser==null || traverser.getNodeType()!=XMLNode.ELEMENT) 
                            continue;
                        if(nodeName.equalsIgnoreCase(traverser.getNodeName())) {
                            if(!attributeList.equals(traverser.getAttributeList())){
                                 try{
                                    DBServer.topodb.setDiscoveryParameters(traversal);
                                }catch(Exception exe){
                				    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while setting discovery Parameters ")+traversal, exe);
                				}
                                present = true;
                                break;
                            }
                        }
                    }
                    if(!present) {
                       try{
                           DBServer.topodb.setDiscoveryParameters(traversal);
                       }catch(Exception exe){
                            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while setting discovery Parameters ")+traversal, exe);
                       }
                       present = false;
                    }
                }
                else{
                    // Children without attributes are applied directly.
                    try{
                         DBServer.topodb.setDiscoveryParameters(traversal);
                  }catch(Exception exe){
                  NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while setting discovery Parameters ")+traversal, exe);
                  }
                }
           }
            
        }
    }
    
    /**
     * Stops IPv6 discovery if it was started, then removes every net watcher through
     * removeNetWatcher, each of which may wait up to 40 seconds for its searcher. Finally it
     * cleans up the server's sping.
     */
    public void cleanUp(){
	if (v6Engine != null ) {
	    v6Engine.cleanUp();

	}
	if ( netWatchers == null ) {
	    return;
	}
	for ( Enumeration netWatcherElems = netWatchers.keys() ; netWatcherElems.hasMoreElements() ;) {
	    String netAddr = (String)netWatcherElems.nextElement();
	    
	    NetWatcher watcher = getNetWatcher(netAddr);
	    removeNetWatcher(watcher);
	   
	}

	serverDetails.sping.cleanUp();
    }

    /**
     * The root of the seed file as parsed by the seed's reader.
     */
    public XMLNode getSeedNode() {
        return seed.sp.rootNode;
    }
    public static DiscoveryAPI getInstance() {
        return discAPI;
    }

    /**
     * Stores the known addresses for the IPv6 engine even when discovery is off. The engine itself
     * is started only when the seed lists IPv6 multicast or unicast addresses, or when the
     * server's own address contains a colon.
     */
    public void initIPV6Discovery(Vector knownIPsVector) {
        IPV6DiscoveryEngine.knownIPs = knownIPsVector;
        if (!seed.discover) {
            return;
        }
        Vector multicastAddresses = seed.getIPV6MulticastAddresses();
        Vector unicastAddresses = seed.getIPV6UnicastAddresses();

        if (((multicastAddresses != null) && (multicastAddresses.size() != 0)) || ((unicastAddresses != null) && (unicastAddresses.size() != 0)) || ((serverDetails.ipAddr).indexOf(":")!=-1)) {
            v6Engine = IPV6DiscoveryEngine.getInstance();
            v6Engine.init(multicastAddresses,unicastAddresses,serverDetails);
        }
    }
}
