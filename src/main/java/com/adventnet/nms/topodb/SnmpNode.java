package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;

import java.util.Properties;

/**
* <P> The SnmpNode class extends the toplevel topodb.Node
* class which represents a node in the toplogy db. 
* In addition to the topodb.Node class properties, it has 
* the additional properties hostNetmask, sysDescr, sysName and sysOID,
* with set and get methods for each of them.
* </P>
*/ 
public class SnmpNode extends Node
{
	//	Property hostNetmask

	private String hostNetmask = "";

	public String getHostNetmask()
	{
		return hostNetmask;
	}

	/**
	 * Sets the netmask of the local host
	 * @param nm the  netmask of the local host
	 */
	public void setHostNetmask(String nm)
	{
		this.hostNetmask = nm;
	}

	//	Property sysDescr

	private String sysDescr = "";

	/**
	 * Gets the SNMP description of the topodb object.
	 * @return 	the SNMP description
	 */
	public String getSysDescr()
	{
		return this.sysDescr;
	}

	
	/**
	 * Sets the SNMPdescription associated
	 * with the topodb object.
	 * @param s the SNMP description.
	 */
	public void setSysDescr(String s)
	{
		this.sysDescr = s;
	}
	

	//	Property SysName

	private String sysName = "";

	/**
	 * Gets the SNMP system name of the topodb object.
	 *
	 * @return the SNMP system name of the topodb object.
	 */
	public String getSysName()
	{
		return this.sysName;
	}

	/**
	 * Sets the SNMP system name associated with the topodb object
	 * @param s the SNMP system name of the topodb object
	 */
	public void setSysName(String s)
	{
		this.sysName = s;
	}
	
	//  Property sysOID
	private String sysOID = null;
	
	/**
	 * Gets the sysOID.
	 * @return  String The sysOID of the snmp node.
	 */
	public String getSysOID()
	{
		return this.sysOID;
	}
	
	/**
	 * Sets the sysOID.
	 * @param s The sysOID
	 */
	public void setSysOID(String s)
	{
		this.sysOID = s;
	}	

	/**
	 * Creates a default SnmpNode object.
	 */
	public SnmpNode()
	{
		super();
		setClassname("SnmpNode");
		setIsNode(true);
                setIsSNMP(true);
                setTester("max");
                setType("SnmpNode");
	}

	/**
	* Creates an SnmpNode object and
	* associates an IP address with this
	* SnmpNode object.
	*
	* @param address The SnmpNode object's IP address.
	* @param netmask The IP address' netmask 
	*/

        public SnmpNode(String address, String netmask)
        {
                setClassname("SnmpNode");
                setIsNode(true);
                setTester("max");
		setAddress(address);
                setIsSNMP(true);
                setNetmask(netmask);
                setType("SnmpNode");
		getParentNets().addElement(WatchUtil.getNetAddr(address, netmask));
	}

	public SnmpNode(String address, String netmask, String dName)
        {
                setClassname("SnmpNode");
                setIsNode(true);
                setTester("max");
	        setDomainName(dName);
		setAddress(address);
                setIsSNMP(true);
                setNetmask(netmask);
                setType("SnmpNode");
		// Unlike the two-argument form, this computes the parent network with the domain name
		// taken into account.
		getParentNets().addElement(NetWatchUtil.getNetAddr(address, netmask,dName));
	}

	

    /**
     * Creates and returns a copy of the object
     * @return a copy of the object
     */
	public Object clone()
	{
		return super.clone();
	}

    /**
     * Set values for an object.
     * @param prop Properties structure. The 'key' is the TopoDB Beans
     *	property and the 'value' is the property value
     * Only TopoDB Beans valid properties are added
     * to the Object.
     * @see topodb.SnmpNode#getProperties
     * @see topodb.SnmpNode#setProperties
     */
	public void setProperties(Properties prop)  
	{
	if(prop == null)
		{
		NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"),2);
		return;
		}

	Properties myprop = prop;

	String str;

	if (((str = prop.getProperty("name")) != null)) 
		{
		if (!str.equals(getName())) // Name cannot be set
		NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Object Name cannot be changed"),2);
		myprop.remove("name");
		}


	if (((str = prop.getProperty("hostNetmask")) != null)) 
		{
		// This goes through the setter, while the other fields are assigned directly, so an
		// override of setHostNetmask takes effect here.
		setHostNetmask(str);
		myprop.remove("hostNetmask");
		}

	if (((str = prop.getProperty("sysDescr")) != null)) 
		{
			sysDescr=str;
			myprop.remove("sysDescr");
		}

	if (((str = prop.getProperty("sysName")) != null)) 
		{
			sysName=str;
			myprop.remove("sysName");
		}
	
	if (((str = prop.getProperty("sysOID")) != null)) 
		{
			sysOID=str;
			myprop.remove("sysOID");
		}
	
	super.setProperties(myprop); // Call base class for rest of the properties.
				// other than the ones set above.
	
	}

    /**
     * Returns the Properties for an object. 
     * @return Properties structure. The 'key' is the TopoDB Beans
     *	property and value is the property value
     * @see topodb.SnmpNode#getProperties
     * @see topodb.SnmpNode#setProperties
     */
      public Properties getProperties()
	{
	// Call the properties of the parent class
	// and add ones specific to this class

	Properties prop = super.getProperties();

	// hostNetmask is put without a null check, and Properties rejects null values, so setting it
	// to null makes this method throw.
	prop.put("hostNetmask", hostNetmask);

	if (sysDescr != null)
		prop.put("sysDescr", sysDescr);
	else
		prop.put("sysDescr", "null");
		
	if (sysName != null)
		prop.put("sysName", sysName);
	else
		prop.put("sysName", "null");
	
	if (sysOID != null)
		prop.put("sysOID", sysOID);
	else
		prop.put("sysOID", "null");

        return prop;
	}
}
