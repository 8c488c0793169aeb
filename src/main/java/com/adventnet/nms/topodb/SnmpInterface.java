package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Properties;

/**
* <P>
* The SnmpInterface class represents the interface object
* discovered using SNMP. Inherits everything from
* topodb.IpAddress.
* </P>
*/
public class SnmpInterface extends IpAddress 
{
	/**
	 * Empty by default, and setProperties changes it only when the key is present, so
	 * getProperties reports "" for an interface that never had a host netmask.
	 */
	private String hostNetmask = ""; 

	public String getHostNetmask()
	{
		return hostNetmask;
	}

	public void setHostNetmask(String hosNetmask)
	{
		this.hostNetmask = hosNetmask;
	}

	//Property index

	private int ifIndex = 0;

	/**
	 * Gets the SNMP interface index number that has
	 * been associated with the SnmpInterface object.
	 * @return the SNMP interface index number
	 * @see #getIfIndex 
	 */
	public int getIndex()
	{
		return getIfIndex();
	}

	/**
	 * Sets the SNMP interface index number for
 	 * the SnmpInterface object.
	 * @param i the SNMP interface index number
	 * @see #setIfIndex 
	 *
	 */
	public void setIndex(int i)
	{
		setIfIndex(i);
	}

	/**
	 * Gets the SNMP interface index number that has
	 * been associated with the SnmpInterface object.
	 * @return the SNMP interface index number
	 */
	public int getIfIndex()
	{
		return this.ifIndex;
	}

	/**
	 * Sets the SNMP interface index number for
 	 * the SnmpInterface object.
	 * @param i the SNMP interface index number
	 */
	public void setIfIndex(int i)
	{
		this.ifIndex = i;
	}

	//Property physMedia

	private String physMedia = "bus";

	/**
	 * Gets the physical media property for the SnmpInterface object.
	 * The default value for physical media is "bus".
	 *
	 * @return the physical media
	 */
	public String getPhysMedia()
	{
		return physMedia;
	}

	/**
	 * Sets the physical media property of
	 * the SnmpInterface object.
	 * @param s the physical media
	 */
	public void setPhysMedia(String s)
	{
		this.physMedia = s;
	}

	//Property physAddr

	private String physAddr = "";

	/**
	 * Gets the physical address property of
	 * the SnmpInterface object.
	 * @return the physical address
	 */
	public String getPhysAddr()
	{
		return this.physAddr;
	}

	/**
	 * Sets the physical address property of
	 * the SnmpInterface object.
	 * @param s the physical address
	 */
	public void setPhysAddr(String s)
	{
		this.physAddr = s;
	}

	//Property ifSpeed 


	private int ifSpeed = 0;

	/**
	 * Gets the interface speed property of
	 * the SnmpInterface object.
	 * The default value is "0".
	 * @return the interface speed
	 */
	public int getIfSpeed()
	{
		return this.ifSpeed;
	}

	/**
	 * Sets the interface speed property of
	 * the SnmpInterface object.
	 * @param i the interface speed
	 */
	public void setIfSpeed(int i)
	{
		this.ifSpeed = i;
	}

	//Property ifDescr

	private String ifDescr= "";

	/**
	 * Gets the interface description property of
	 * the SnmpInterface object.
	 * @return the interface description
	 */
	public String getIfDescr()
	{
		return this.ifDescr;
	}

	/**
	 * Sets the interface description property of
	 * the SnmpInterface object.
	 * @param s the interface description
	 */
	public void setIfDescr(String s)
	{
		this.ifDescr = s;
	}

	//Property sysOID

	private String sysOID = "";
	   
	/**
	 * Gets the interface system object id property of
	 * the SnmpInterface object.
	 * The default value is "".
	 * @return the interface system object id
	 */
	public String getSysOID()
	{
		return this.sysOID;
	}
	
	/**
	 * Sets the interface system object id property of
	 * the SnmpInterface object.
	 * @param s the interface system object id
	 */
	public void setSysOID(String s)
	{
		this.sysOID = s;
	}

	/**
	 * Default Constructor for the Class
	 */
	public SnmpInterface()
	{
		super();
		setClassname("SnmpInterface");
		setIsInterface(true);
		setIsSNMP(true);
		setType("Interface");
	}

	/**
	 * Constructor for the SnmpInterface class
	 * @param address SnmpInterface IP Address
	 * @param netmask SnmpInterface Netmask
	 */
        public SnmpInterface(String address,String netmask)
        {
		super();
                setClassname("SnmpInterface");
                setIsInterface(true);
                setIsSNMP(true);
		setAddress(address);
		setName(new StringBuffer().append("IF-").append(this.getName())
                                                    .toString());
		setNetmask(netmask);
		setType("Interface");
        }

	/**
	 * Constructor for the SnmpInterface class
	 * @param address SnmpInterface IP Address
	 * @param netmask SnmpInterface Netmask
	 * @param domain SnmpInterface domain name
	 */
	public SnmpInterface(String address,String netmask, String domain)
	{
		super();
		setClassname("SnmpInterface");
		// The domain is set before the address, so anything the superclass derives from the
		// address while it is being set can already see the domain.
		setDomainName(domain);
		setIsInterface(true);
		setIsSNMP(true);
		setAddress(address);
		setName(new StringBuffer().append("IF-").append(this.getName())
                                                    .toString());
		setNetmask(netmask);
		setType("Interface");
		
	}
	/**
	 * The same shared lock object is used by every interface, so only one DHCP cleanup-and-add
	 * sequence runs at a time across all instances.
	 */
	private static Integer syncInt = new Integer(4);
    /**
     * Function responsible for finding the status of this Interface
     * @return Status of Interface object.
     */
	protected int checkStatus() throws RemoteException
	{
		if(this.getIsDHCP())
		{
			String mac = DBServer.topodb.sping.getPhyAddress(this.getIpAddress(),this.getCommunity(),this.getSnmpport(),this.getIpAddress());
			if(mac!=null){
		  	    mac = mac.trim();
			    // The stored physAddr defaults to "", so the first non-null MAC read also counts
			    // as a change.
			    if(!mac.equals(physAddr))
			    {
				Node nd = new Node();
				nd.setName(mac);
				nd.setDomainName(this.getDomainName());
				nd.setIpAddress(this.getIpAddress());
				nd.setNetmask(this.getNetmask());
				nd.setCommunity(this.getCommunity());
				nd.setManaged(true);

				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Doing DHCP clean up for ")+this.getName()+NmsUtil.GetString("adding new Mac ")+mac,2);

				synchronized(syncInt){
				    Object dbObj = null;
				    try
				    {
					// A lookup failure is logged and treated as "no stored object", so the new
					// node is still added below.
					dbObj = DBServer.topodb.comapi.getObject(this.getName());
				    }
				    catch(Exception ex)
				    {
				       NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while getting object from database in checkStatus of SnmpInterface "),ex); 
				    }
				    if(dbObj != null)
				    {
					// This cast assumes the object stored under this name is an SnmpInterface; any
					// other type throws ClassCastException out of checkStatus.
					SnmpInterface si = (SnmpInterface)dbObj;

					// If the stored copy still has this IP, the old entry is cleaned up. If the IP
					// has moved, listeners are sent a "Manage Update" for the new node instead.
					if(si.getIpAddress().equals(this.getIpAddress()))
					{
					    try{
						    DBServer.topodb.doDHCPCleanup(this);
					    }catch(Exception ex)
					    {
					    }
					}
					else
					{
				            DBServer.topodb.notifier.notify("Manage Update",nd);
					}
				    }

				    try
				    {
					// The node is added whether or not a stored object was found, and this happens
					// while the shared lock is still held.
					DBServer.topodb.addNode(nd,false,false);
				    }
				    catch(Exception ex)
				    {
				        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while trying to add node in checkStatus of SnmpInterface "),ex); 
				    }
				    try{
					// The 2-second pause is taken while holding the shared lock, so concurrent
					// DHCP checks on other interfaces wait at least this long each.
					Thread.sleep(2000); // Sleep for 2 Seconds!
				    }catch(Exception ex)
				    {
				    }
				}
				// -1 is returned only on the MAC-change path, as a result distinct from the status
				// the superclass would give.
				return -1;
			    }
            	}
            }
	    return super.checkStatus();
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
     * @see topodb.IpAddress#getProperties
     * @see topodb.IpAddress#setProperties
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
		// The name is never changed here; a different value is only logged, and the key is dropped
		// either way.
		myprop.remove("name");
		}

	if (((str = prop.getProperty("ifSpeed")) != null))
	{
		try 
		{
            // If the value is not an integer, the key stays in prop and ifSpeed keeps its old
            // value.
            ifSpeed = Integer.parseInt(str);
            myprop.remove("ifSpeed");
        } 
		catch (NumberFormatException ne) 
        {
           NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString("Failed IfSpeed: Invalid value. "))
                          .append(ne).toString(),2);
           return;
        }
    }

	if (((str = prop.getProperty("physAddr")) != null)) 
	{
			physAddr=str;
			myprop.remove("physAddr");
	}
	if (((str = prop.getProperty("hostNetmask")) != null))
	{
		hostNetmask=str;
		myprop.remove("hostNetmask");
	}
	if (((str = prop.getProperty("physMedia")) != null)) 
	{
			physMedia=str;
			myprop.remove("physMedia");
	}
	if (((str = prop.getProperty("ifDescr")) != null)) 
	{
			ifDescr=str;
			myprop.remove("ifDescr");
	}

	if (((str = prop.getProperty("ifIndex")) != null))
        {
		try
                {
            // If this fails, the fields already set above, such as physAddr, stay changed while
            // later keys and the superclass are skipped.
            ifIndex = Integer.parseInt(str);
            myprop.remove("ifIndex");
        }      
                catch (NumberFormatException ne)
        {
           NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString("Failed index: Invalid value. "))
                          .append(ne).toString(),2);
           return;
        }
        }

	if (((str = prop.getProperty("sysOID")) != null)) 
	{
			sysOID=str;
			myprop.remove("sysOID");
	}

	super.setProperties(myprop);
	
	}

    /**
     * Returns the Properties for an object. 
     * @return Properties structure. The 'key' is the TopoDB Beans
     *	property and value is the property value
     * @see topodb.IpAddress#getProperties
     * @see topodb.IpAddress#setProperties
     */
      public Properties getProperties()
	{
	// Call the properties of the parent class
	// and add ones specific to this class
	Properties prop = super.getProperties();

	if (physMedia != null)
		prop.put("physMedia", physMedia);
	else
		prop.put("physMedia", "");

	if (physAddr != null)
		prop.put("physAddr", physAddr);
	else
		prop.put("physAddr", "");

	prop.put("ifSpeed", String.valueOf(ifSpeed));

	if (ifDescr != null)
		prop.put("ifDescr", ifDescr);
	else
		prop.put("ifDescr", "");

	prop.put("ifIndex", String.valueOf(ifIndex));
	if(hostNetmask != null)
		prop.put("hostNetmask", hostNetmask);

	if(sysOID != null)
		prop.put("sysOID", sysOID);
	else
		prop.put("sysOID", "null");
	return prop;
	}
}
