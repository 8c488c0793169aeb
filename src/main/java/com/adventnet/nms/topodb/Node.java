package com.adventnet.nms.topodb;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.util.NVProperties;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an IP Node in the Topology DB.
 */
public class Node extends TopoObject
{
	/**
	 * Constructor. Creates a Node and sets itself as a Node. 
	 * Some Vital parameters like 'type'  are set up.
	 * All Nodes are initially set up with the "max" tester.
	 */

    public Node ()
    {
		super();
		setClassname("Node");
		setIsNode(true);
		
		//All Nodes default to max. 
		setTester ("max");
		setType ("Node");
    }

	/**
	 * This constructor is to be used when you are adding a new node with a specified IP address and subnet mask. The parent net of the node is computed from the IP address of the Node and its netmask.
	 *@param addr The IP Address of the <i>interface</i> to be included in the Node.
	 *@param mask The subnet mask appropriate for this Interface. 		
	 */

	public Node (String addr, String mask)
	{
	super ();

	setClassname("Node");
	setIsNode(true);
	
	//All Nodes default to max. 
	setTester ("max");

	// Only this constructor passes the address through validateAddress; the domain constructor
	// stores it as given.
	setAddress (validateAddress(addr));	   
	setNetmask (mask);
	setType ("Node");
		   
	// The parent net is derived once, from the constructor's address and mask, and is not
	// recomputed if either changes later.
	parentNets.addElement(WatchUtil.getNetAddr(addr, mask));
	}
	
	private String validateAddress(String addr){
		// A valid IP is normalized by validateIP; any other string, such as a host name, is
		// HTML-encoded before it is stored.
		if(ApmInsightMOManager.isValidIpAddress(addr)){ 
			addr = AMSecurityUtil.validateIP(addr);
		 } else {
			addr = AMSecurityUtil.encodeHTML(addr);
		 }
		
		return addr;
	}
	
	/**
	 * This constructor is to be used when you are adding a new node with a specified IP address and subnet mask that are part of a given domain. The parent net of the node is computed from the IP address, netmask and domain name of the Node.
	 *@param addr The IP Address of the <i>interface</i> to be included in the Node.
	 *@param mask The subnet mask appropriate for this <i>interface</i>. 
	 * @param domainName The name of the domain that will own this Node.
	 */

	public Node (String addr, String mask, String domainName)
	{
	super ();

	setClassname("Node");
	setDomainName (domainName);
	setIsNode(true);

	//All Nodes default to max. 
	setTester ("max");	   
	setAddress (addr);	   
	setNetmask (mask);
	setType ("Node");
	parentNets.addElement(NetWatchUtil.getNetAddr(addr, mask, domainName));
	}	
	
	/**
	 *The parent submap that this node is present in. This attribute applies only to Nodes
	 */
	private Vector parentNets = new Vector();
	/**
	 * Returns the parent nets of the current element
	 @return The parent nets (as a Vector), that represents the submaps that this object is present in.
	*/
	public Vector getParentNets() {
		// Returns the live Vector, so changes made by callers alter this node directly.
		return parentNets;
	}

	/**
	 * Sets the parent nets of the current node. 
	@param parentNets the nets This node belongs to.
	*/
	public void setParentNets(Vector parentNets) {
		// Stores the caller's Vector without copying; a null argument makes getProperties and
		// clone fail.
		this.parentNets = parentNets;
	}
		
	/**
	 *This represents a Vector of IP Addresses (String), of all the interfaces in this Node. This attribute applies only to Nodes
	 */			
	private Vector ipaddrs = new Vector();

	/**
	 *Returns the list of ip addresses present in this Node
	 @return The list of IP Addresses
	*/	   
	public Vector getIpaddrs()
	{
	return ipaddrs;
	}

	/**
	This method gets the name of the interfaces in the node. Special characters from Interfacename-IP address combination is stripped off, and just the IP addresses are returned in a vector.
	@return Vector containing the interfaces in the node
	*/
	public Vector getInterfacesList ()
	{
		// ipaddrs may hold interface-name and IP combinations; only the bare addresses come back.
		return NetWatchUtil.getPureIpAddresses (ipaddrs);
	}
		
	/**
	 *Sets the list of ip addresses present in this Node.
	 @param ipaddrs The list Ip addresses to be set for this Node
	*/				  
	public void setIpaddrs(Vector ipaddrs)
	{
	this.ipaddrs=ipaddrs;
	}
    //PROPERTY RELATED METHODS


	/**
	 *Returns a Properties object with all the properties associated with this TopoObject, and itself.
	 @return The Properties of the current node.
	 */

	public Properties getProperties()
	{
		NVProperties p=(NVProperties)super.getProperties();
		
		// Interfaces are joined with a trailing space each, matching the whitespace tokenizing in
		// setProperties.
		StringBuffer istr=new StringBuffer();
		for(int i=0;i< ipaddrs.size();i++)
		{
			istr.append(ipaddrs.elementAt(i)+" ");
		}
		p.put("InterfaceList",istr.toString());// No I18N

		StringBuffer parentnet = new StringBuffer();
		for (int i=0; i<parentNets.size (); i++)
			parentnet.append(parentNets.elementAt (i) +" ");
		p.put ("parentNet", parentnet.toString ());
		
		return p;
	}

	/**
	 *This method is used to make a copy of this object yielding a new Node instance.
	 *@return A reference to the newly created <i>Node</i> instance that is the copy of this object.
	 */

	public Object clone ()
	{
		Node c = (Node) super.clone();
		// Copies the Vectors so the clone and the original do not share lists; the elements
		// themselves are shared.
		c.parentNets = (Vector) parentNets.clone ();
		c.ipaddrs  = (Vector) ipaddrs.clone ();
		return c;
	}

	/**
	 * Sets the properties of this object. The properties are represented in a Properties object.
	 @param p The Properties of the node which is set
	 */

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"),2);
			return;
		}
	    String s;
		// prop is the same object as p, so the keys removed below are removed from the caller's
		// Properties too.
		Properties prop=p;		
		if ((s=p.getProperty("name")) != null){
			if (!s.equals(getName()))
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Object Name cannot be changed"),2);
			// The name is dropped whether or not it differs, so setProperties never renames a
			// node.
			prop.remove ("name");
		}

		if ((s=p.getProperty("InterfaceList")) != null)
		{
			Vector v = new Vector();
			StringTokenizer st=new StringTokenizer(s);
			String iname;
			while(st.hasMoreTokens())
		    {
				   iname=st.nextToken();
				   // Tokens that do not parse as an address are logged and dropped, so an
				   // InterfaceList with no valid entries leaves this node with no interfaces.
				   if(NetWatchUtil.getAddrArray(iname) == null) {
					   NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In setProperties of Node: invalid IP address values for interfaces.")+iname,2);
					   continue;
				   }
				v.addElement(iname);
			}	
			ipaddrs=v;
			prop.remove ("InterfaceList");
		}

		if ((s=p.getProperty ("parentNet")) != null)
		{
			Vector v=new Vector();
			StringTokenizer st =new StringTokenizer(s);
			String iname;
			while(st.hasMoreTokens())
			{
				iname=st.nextToken();
				v.addElement (iname);
			}
			parentNets=v;
			prop.remove ("parentNet");
		}
		super.setProperties(prop);				
	}

	/**
	 * Overridden status computation mechanism. With the "max" or "latest" tester, the most severe known status among the interfaces of this node is taken; otherwise the status is determined by the node's own tester.
	 * @return An integer representing the Status of this node. The integer is the key of this status.
	 */
	protected int checkStatus() throws RemoteException
	{
		// Starts from Clear and keeps the most severe known interface status, ignoring Unknown; if
		// no interface has a stored status the node stays Clear.
		int if_status_min = SeverityInfo.getInstance().getClear();
		if(getTester().equals("max") || getTester().equals("latest"))
		{
		    Enumeration e=ipaddrs.elements();
			while(e.hasMoreElements())
			{
				String stat=null;
				String ip=(String)e.nextElement();
				String name = "IF-" + ip;
				try{
					// Interface statuses are looked up under the key "IF-" plus the address.
					stat=DBServer.topodb.childrenStatus.getProperty(name);
				}
				catch (Exception ex)
				{
					NmsLogMgr.TOPOERR.fail("Exception in checkStatus for Node " + getKey(), ex);
				}
				if (stat==null) continue;
				// A stored status that is not numeric throws NumberFormatException out of this
				// method.
				int intStat = Integer.parseInt (stat);
				SeverityInfo sevInfo = SeverityInfo.getInstance();
				if (
					sevInfo.contains (intStat) && intStat != sevInfo.getUnknown () &&
					(sevInfo.compare (intStat, if_status_min) > 0)
					)
					if_status_min = intStat;
			}
			if (getStatus() != if_status_min)
			   setStatus(if_status_min);
			
			// The inherited check runs only when all interfaces are Clear, and a special-purpose
			// result never overwrites the status.
			if(if_status_min == SeverityInfo.getInstance().getClear() && !DBServer.enableSPForRelations.equalsIgnoreCase("NONE"))
			{
				int statusVal=super.checkStatus();
				if(statusVal!=SeverityInfo.getInstance().getSpecialPurposeSeverity())
					setStatus( statusVal);				
			}
		
			return getStatus();
		}
		else
			return checkObjStatus();	
	}

	/**
	 * Determines the status of this Node object. The processing is based on tester type. Tester types include ping, snmpping or a user class that is autonomously implemented, and passed as a parameter to this tester
	 * @return The status (Integer representing the status key) of this object.
	 */
	int checkObjStatus ()
	{
		// The special-purpose severity is the fallback when no test can be run.
		int spStatus = SeverityInfo.getInstance ().getSpecialPurposeSeverity ();
		SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
		if (getTester () == null) {
			return spStatus;
		}

		if (getTester().equals("ping")) 
		{
			if (Ping.ping(getIpAddress(), NmsUtil.getStatusPollPingRetries ()))
				return SeverityInfo.getInstance().getClear();	
			// A failed ping reports the severity just below the highest one, not the highest
			// itself.
			iterator.moveToHighest();
			return iterator.getPreviousCriticality();			
		}

		if (getTester().equals("snmpping")) //If the test is snmpping
		{
			// The default port 161 is passed on as 0.
			if(getSnmpport() != 161) {
				// Any port other than 161 is passed explicitly; 161 is sent as 0 so the default
				// port is used.
				if (DBServer.topodb.sping.snmpping(getIpAddress(), getCommunity(), getSnmpport(),NmsUtil.getStatusPollSnmpRetries (), getVersion (), getUserName (), getContextName ()))
				                return SeverityInfo.getInstance().getClear();
				else {	
				                iterator.moveToHighest();
				                return iterator.getPreviousCriticality();
				}
			} else {
				if (DBServer.topodb.sping.snmpping(getIpAddress(), getCommunity(), 0, NmsUtil.getStatusPollSnmpRetries (),getVersion (), getUserName (), getContextName ()))
					return SeverityInfo.getInstance().getClear();
				else {	
					iterator.moveToHighest();
					return iterator.getPreviousCriticality();
				}
			}


		}


		
		if (getTester ().equals ("usertest")) {
			if (getUClass () == null){
				return spStatus;
			}
			// User testers are cached by class name in DBServer.userTesters and shared by all
			// nodes that use that class.
			uTest = (UserTester) DBServer.userTesters.get (getUClass());
			if (uTest == null){
				try {
					Class cls = Class.forName (getUClass());	
					// Class.forName throws rather than returning null, so a missing class is
					// reported by the catch below.
					if (cls==null){
						NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("No User Test class found: ") + getUClass(), 2);
						return spStatus;
					}
					uTest = (UserTester) cls.newInstance ();
					DBServer.userTesters.put (getUClass(), uTest);
				} catch (Exception e){
					NmsLogMgr.TOPOUSER.log(e.toString(), 2);
					return spStatus;
				}
			}
			return uTest.test (this, DBServer.topodb);				
		}
		return spStatus;
	}
}
