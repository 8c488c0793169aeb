package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.util.NVProperties;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A discovered network: the nodes, interfaces and subnets it holds, plus its discovery state and
 * parent network.
 */
public  class Network extends TopoObject implements ContainerInterface {

        // all discovered interface/aliases
    private Vector ipaddrs = new Vector();
    
    /** 
     * Returns the list of IPAddresses of the interfaces and aliases in this network.
     *
     * @return java.util.Vector
     */
    public Vector getIpaddrs() {
        return ipaddrs;
    }

    /** 
     * Returns the list of only the interfaces in this network.
     *
     * @return java.util.Vector
     */
    public Vector getInterfacesList() {
	    // Interfaces only; ipaddrs also holds aliases, which the helper filters out.
	    return NetWatchUtil.getPureIpAddresses(ipaddrs);
    }
	
    /** 
     * Sets keys of interfaces/aliases in this network.
     *
     * @param ipaddrs List of IP addresses  
     */
    public void setIpaddrs(Vector newValue) {
        ipaddrs = newValue;
    }
	
    // all nodes in the network
    private Vector nodes = new Vector();
    
    // the network in which this network is located
    private String parentNetwork;

    /** 
     * Returns the list of nodes in this network.
     *
     * @return java.util.Vector  
     */
    public Vector getNodes() {
        return nodes;
    }

    /** 
     * Sets keys of nodes in this network.
     *
     * @param nodes the list of discovered nodes.  
     */
    public void setNodes(Vector newValue) {
        nodes = newValue;
    }
    
    /** 
     * Sets the parent network of this network.
     *
     * @param network parent network. 
     */
    public void setParentNetwork(String newValue) {
        parentNetwork = newValue;
    }

    /** 
     * Returns the parent network of this network.
     *
     * @return java.lang.String   
     */
    public String getParentNetwork() {
        return parentNetwork;
    }

    /**
     * Starts as an empty string, while parentNetwork starts as null.
     */
    private String parentNetmask = "";
    /** 
     * Sets the netmask of the parent network.
     *
     * @param netmask Netmask of the parent network. 
     */
    public void setParentNetmask(String newValue) {
        parentNetmask = newValue;
    }

    /** 
     * Returns the netmask of the parent network.
     *
     * @return netmask of the parent network. 
     */
    public String getParentNetmask() {
        return parentNetmask;
    }

    // indicates whether the engine will discover this network or not.
    private boolean discover = true;
    
    /** 
     * Returns whether this network is to be discovered or not.
     *
     * @return true or false  
     */
    public boolean getDiscover() {
        return discover;
    }

    /** 
     * Sets the value of discover
     *
     * @param discover whether this network is to be discovered or not  
     */
    public void setDiscover(boolean newValue) {
        discover = newValue;
    }

    // the subnets of this network
    private Vector subNets = new Vector();

    /** 
     * Returns the list of sub-nets of this network.
     *
     * @return java.util.Vector 
     */
    public Vector getSubNets() {
        return subNets;
    }

    /** 
     * Sets Sub-nets to this network.
     *
     * @param subNets list of sub-nets of this network
     */
    public void setSubNets(Vector newValue) {
        subNets = newValue;
    }
	
    // netmasks of the subnets of this network
    private Vector subNetMasks = new Vector();

    /**
     * Returns the list of Netmasks of sub-nets of this network.
     *
     * @return java.util.Vector
     */
    public Vector getSubNetMasks() {
        return subNetMasks;
    }

    /** 
     * Sets Netmasks to subnets of this network.
     *
     * @param subNetMasks The list of SubNetMasks
     */
    public void setSubNetMasks(Vector newValue) {
        subNetMasks = newValue;
    }

    // The values that will be returned for discoveryStatus property
    /**
     * Value indicating Discovery raised but Yet to Begin.
     */
    static final int YET_TO_BEGIN = 1;
    /**
     * Value indicating Discovery is in Progress.
     */
    static final int IN_PROGRESS = 2;
    /**
     * Value indicating Discovery is completed for this network.
     */
    static final int FINISHED = 3;
    /**
     * Value indicating Discovery is disabled for current Discovery Task.
     */
    static final int DISCOVERY_DISABLED = 4;

    /**
     * Holds one of the four constants above; setDiscoveryStatus refuses anything else.
     */
    private int discoveryStatus = YET_TO_BEGIN;

    /** 
     * Returns a value indicating whether discovery has begun or not for this network.
     *
     * @return the discovery status.  
     */
    public int getDiscoveryStatus() {
        return discoveryStatus;
    }

    /** 
     * Set a value indicating whether discovery has begun or not for this network.
     *
     * @param status the status of discovery.  
     */
    public void setDiscoveryStatus(int newValue) {
        // Values outside 1 to 4 are silently ignored and the old status is kept.
        if(newValue > 0 && newValue < 5)
            discoveryStatus = newValue;
    }

    /**
     * Returns the String representation pertaining to the Discovery Status.
     *
     * @return String value of discovery status.
     */
    public String getDiscoveryStringStatus(){
        // Gives null for a value with no matching constant, which setProperties can store because
        // it parses the number without checking it.
        String discStatus = null;
        switch (discoveryStatus){
        case YET_TO_BEGIN : discStatus = "YET_TO_BEGIN";
            break;
        case IN_PROGRESS : discStatus = "IN_PROGRESS";
            break;
        case FINISHED : discStatus = "FINISHED";
            break;
        case DISCOVERY_DISABLED : discStatus = "DISCOVERY_DISABLED";
            break;
        default : break;
        }
        return discStatus;
    }

    /** 
     * Constructor.
     */
    public Network() {
	// Default tester "max" derives the network's status from its interfaces; see checkStatus.
	super();
	setClassname("Network");
        setIsNetwork(true);
        setTester("max");
	setNetmask("255.255.255.0");
	setType("Network");
    }

    /** 
     * Constructor.
     *
     * @param netaddr Net-address of this network.
     * @param mask Netmask of this network.
     */
    public Network(String netaddr, String mask) {
        super();
        setClassname("Network");
        setIsNetwork(true);
        setTester("max");
        setName(netaddr.trim());
        setIpAddress(netaddr.trim());
        setNetmask(mask);
        setType("Network");
    }


    /** 
     * Constructor.
     *
     * @param netaddr Net-address of this network.
     * @param mask Netmask of this network.
     * @param domainName DomainName of this network.
     */
    public Network(String netaddr, String mask, String domainName) {
        super();
        setClassname("Network");
	    setDomainName(domainName);
        setIsNetwork(true);
        setTester("max");
        setName(netaddr.trim());
        // The name keeps the domain suffix; only the IP address has it stripped.
        setIpAddress(NetWatchUtil.truncateDomainName(netaddr.trim(), domainName));
        setNetmask(mask);
        setType("Network");
    }

    /** 
     * Constructor.
     *
     * @param o object to be converted to Network.
     */
    public Network(TopoObject o){
        super();
        // Nothing here sets the classname or type, so they come only from the copied properties.
        setProperties(o.getProperties());
    }
   
    /** 
     * Gets the properties of this Network object.
     */
    public Properties getProperties() {
	NVProperties p = (NVProperties) super.getProperties();
	// Capacity guess of about 16 characters per address, with 16 as the minimum for an empty list.
	int nodesize = nodes.size()*16;
	int ipsize = ipaddrs.size()*16;
	
	if(nodesize < 16)
	    nodesize = 16;
	if(ipsize < 16)
	    ipsize = 16;
	
	StringBuffer nodestr = new StringBuffer(nodesize);
	StringBuffer istr = new StringBuffer(ipsize);
	StringBuffer subnetstr = new StringBuffer();
	StringBuffer subnetmaskstr = new StringBuffer();
	
	for(int i=0;i<nodes.size();i++) {
	    // Lists are stored as space-separated strings with a trailing space; setProperties splits
	    // them back on whitespace.
	    nodestr.append((String) nodes.elementAt(i) + " ");
        }
	for(int i=0;i<ipaddrs.size();i++) {
	    istr.append((String) ipaddrs.elementAt(i) + " ");
	}
	for(int i=0;i<subNets.size();i++) {
	    subnetstr.append((String)subNets.elementAt(i) + " ");
	}
	for(int i=0;i<subNetMasks.size();i++) {
	    subnetmaskstr.append((String)subNetMasks.elementAt(i) + " ");
	}
	p.put("NodeList", nodestr.toString());
	p.put("InterfaceList", istr.toString());
	p.put("discover", String.valueOf(discover));
	p.put("discoveryStatus", new Integer(discoveryStatus).toString());
	p.put("subNets", subnetstr.toString());
	p.put("subNetNetmasks", subnetmaskstr.toString());
	if(parentNetwork != null){
	    p.put("parentNetwork", parentNetwork);
	}else{
	    // A null parent is written as the string "null", which setProperties reads back as that
	    // literal text rather than as null.
	    p.put("parentNetwork", "null");
	}
	if(parentNetmask != null){
	    p.put("parentNetmask", parentNetmask);
	}else{
	    p.put("parentNetmask", "null");
	}
	return p;
    }

    /** 
     * Clones this Network Object. Needed since vectors are not cloned in super object.
     *
     * @return cloned object  
     */
    public Object clone() {
	// super.clone copies fields shallowly, so each Vector is cloned here to keep the lists
	// independent of the original.
	Network cloneObj = (Network)super.clone();
	if(nodes != null)
		cloneObj.nodes = (Vector)nodes.clone();
	if(ipaddrs != null)
	    	cloneObj.ipaddrs = (Vector)ipaddrs.clone();
	if(subNets != null)
		cloneObj.subNets = (Vector)subNets.clone();
	if(subNetMasks != null)
		cloneObj.subNetMasks = (Vector)subNetMasks.clone();
	return cloneObj;
    }
    /** 
     * Sets the properties of this Network object.
     * Defined here because I should not allow the name to be set
     * from properties.
     *
     * @param p Properties of the Network object.  
     */
    public void setProperties(Properties p) {
		if(p==null) {
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"), 2);
			return;
		}
		// prop is the same object as p, so the caller's Properties lose every key handled here.
		Properties prop = p;
		String value;
		if((value = p.getProperty("name")) != null) {
			// An attempt to rename is logged and ignored; the name key is then removed so
			// super.setProperties cannot apply it.
			if(!value.equals(getName()))
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Object Name cannot be changed"), 2);
			prop.remove("name");
		}

		if((value = p.getProperty("parentNetwork")) != null) {
			parentNetwork = value;
			prop.remove("parentNetwork");
		}

		if((value = p.getProperty("parentNetmask")) != null) {
			parentNetmask = value;
			prop.remove("parentNetmask");
		}

		if((value = p.getProperty("NodeList")) != null) {
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(value);
			while (st.hasMoreTokens()) {
				String iname = st.nextToken();
				v.addElement(iname);
			}
			nodes = v;
			prop.remove("NodeList");
		}

		if((value = p.getProperty("InterfaceList")) != null) {
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(value);
			while (st.hasMoreTokens()) {
				String iname = st.nextToken();
				// Invalid interface addresses are logged and skipped, so the stored list can be
				// shorter than the input.
				if (NetWatchUtil.getAddrArray(iname) == null) {
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In set properties of Network: invalid IP address values for interfaces.") + iname, 2);
					continue;
				}
				v.addElement(iname);
			}
			ipaddrs = v;
			prop.remove("InterfaceList");
		}

		if((value = p.getProperty("subNets")) != null) {
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(value);
			while (st.hasMoreTokens()) {
				String iname = st.nextToken();
				// Dropping an invalid subnet or mask without dropping its partner can leave
				// subNets and subNetMasks out of step, breaking isInNetwork's pairing.
				if (WatchUtil.getAddrArray(iname) == null) {
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In setProperties of Network: invalid IP address values for Sub Nets.") + iname, 2);
					continue;
				}
				v.addElement(iname);
			}
			subNets = v;
			prop.remove("subNets");
		}

		if((value = p.getProperty("subNetNetmasks")) != null) {
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(value);
			while (st.hasMoreTokens()) {
				String iname = st.nextToken();
				if (WatchUtil.getAddrArray(iname) == null) {
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In set Properties of Network: invalid IP address values for SubNet Netmasks.") + iname, 2);
					continue;
				}
				v.addElement(iname);
			}
			subNetMasks = v;
			prop.remove("subNetNetmasks");
		}
		if((value = p.getProperty("discover")) != null) {
			discover = Boolean.valueOf(value).booleanValue();
			prop.remove("discover");
		}
		if((value = p.getProperty("discoveryStatus")) != null) {
			// Written straight into the field, bypassing setDiscoveryStatus's range check; a
			// non-numeric value throws NumberFormatException.
			discoveryStatus = Integer.parseInt(value);
			prop.remove("discoveryStatus");
		}
		// Only the keys not consumed above reach the superclass.
		super.setProperties(prop);
    }
	
    /**
     * Checks the status. For the "max" and "latest" testers, the status
     * is derived from the statuses of the interfaces in this network.
     * 
     * @returns int - current calculated status
     */
    protected int checkStatus() throws RemoteException {
		// Starts at clear and rises to the most severe known interface status; unknown statuses
		// are ignored.
		int if_status_min = SeverityInfo.getInstance().getClear();
		if(getTester() != null) {
			if (getTester().equals("max") || getTester().equals("latest")) {
				Enumeration e = ipaddrs.elements();
				while(e.hasMoreElements()){
		    		String tempName = "IF-" + (String) e.nextElement();
		    		String stat = null;
		    		try{
		        		stat = DBServer.topodb.childrenStatus.getProperty(tempName);
		    		}catch(Exception ex){
		        		NmsLogMgr.TOPOERR.fail("Exception in checkStatus for Network "  + getKey(),ex); 
		    		}
		    		// An interface with no recorded status adds nothing to the result.
		    		if (stat == null){continue;}
		    		int intStat = Integer.parseInt(stat);
                    SeverityInfo sevInfo = SeverityInfo.getInstance();
					if(sevInfo.contains(intStat) &&  sevInfo.getUnknown()!=intStat && sevInfo.compare(intStat,if_status_min)>0) {
						if_status_min = intStat;
		    		}
				}
				if(getStatus() != if_status_min){
		    		setStatus(if_status_min);
				}
		
				// Only when every interface is clear are the relation-based statuses from the
				// superclass consulted, and only if they are enabled.
				if(if_status_min == SeverityInfo.getInstance().getClear() && !DBServer.enableSPForRelations.equalsIgnoreCase("NONE")){
		    		int statusVal = super.checkStatus();
		    		// A special-purpose result from the superclass leaves the current status
		    		// unchanged.
		    		if(statusVal != SeverityInfo.getInstance().getSpecialPurposeSeverity()){
						setStatus(statusVal);
		    		}
				}
			}else{
				return checkObjStatus();
			}
		}
		return getStatus();
	}
    /**
     * Status from the network's own tester; special-purpose severity is returned for no tester, an
     * unknown tester or a failed user-test setup.
     */
    int checkObjStatus() {
		int spStatus = SeverityInfo.getInstance().getSpecialPurposeSeverity();
                SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
		if(getTester() == null) {
		   return spStatus;
		}
		if (getTester().equals("ping")) {
		    if (Ping.ping(getIpAddress())) {
                        return SeverityInfo.getInstance().getClear();
		    }
                    else {
                        iterator.moveToHighest();
                        // A failed ping maps to the severity one below the highest in the
                        // iterator's order.
                        return iterator.getPreviousCriticality();
                    } 
		} 
		else if (getTester().equals("snmpping")) {
		    if (DBServer.topodb.sping.snmpping(getIpAddress(),getCommunity())) {
			return SeverityInfo.getInstance().getClear();
		    }
                    else {
                        iterator.moveToHighest();
                        return iterator.getPreviousCriticality();
                    }
		}
		else if (getTester().equals("usertest")) {
		    // User testers are cached in DBServer.userTesters by class name, so each class is
		    // created only once.
		    uTest = (UserTester) DBServer.userTesters.get(getUClass());
		    if (uTest == null) {
			if (getUClass() == null) {
			    return spStatus;
			}
			try {
			    Class cls = Class.forName(getUClass());
			    if (cls == null) {
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("No User Test class found: ") + getUClass(), 2);
				return spStatus;
			    }	
			    // Needs a public no-argument constructor; any failure is logged and gives
			    // special-purpose severity.
			    uTest = (UserTester) cls.newInstance();
			    DBServer.userTesters.put(getUClass(), uTest);
			} catch (Exception e) {
		    		NmsLogMgr.TOPOUSER.log(e.toString(), 2);
				return spStatus;
			}
		    }
		    return uTest.test(this, DBServer.topodb);
		}

		return spStatus;
    }
}
