package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * A ManagedObject of the IP topology: a network, a node or an interface. It adds the IP address
 * and netmask, the kind of object (isNetwork, isNode, isInterface, isRouter), the domain it
 * belongs to and the SNMP settings used to reach it. These fields are kept in the TopoObject
 * table, under the same names in getProperties/setProperties.
 */
public class TopoObject extends ManagedObject
{
	private String ipAddress = null;
	private String netmask = null;
	private String domainName = null;
	private boolean isSNMP = false;
	private boolean isNode = false;
	private boolean isNetwork = false;
	private boolean isInterface = false;
	private boolean isRouter = false;
	private boolean isDHCP = false;
	/**
	 * Defaults used until setProperties supplies stored values: community public, port 161,
	 * version v1.
	 */
	private String community = "public";
	private int snmpport = 161;
	private String version = "v1";
	private String userName = null;
	private String contextName = null;

	public TopoObject()
	{
		super();
	}

	public String getIpAddress(){ return ipAddress; }
	public void setIpAddress(String s){ ipAddress = s; }

	/**
	 * Sets the address of this object: the name becomes the address with the domain name
	 * appended (when domain names are appended), and the IP address the address without it. The
	 * domain name should be set first.
	 */
	public void setAddress(String addr)
	{
		// Both results depend on domainName as it stands now, so set it before calling this.
		setName(NetWatchUtil.getRealName(addr, domainName));
		ipAddress = NetWatchUtil.truncateDomainName(addr, domainName);
	}

	public String getNetmask(){ return netmask; }
	public void setNetmask(String s){ netmask = s; }

	public String getDomainName(){ return domainName; }
	public void setDomainName(String s){ domainName = s; }

	public boolean getIsSNMP(){ return isSNMP; }
	public void setIsSNMP(boolean b){ isSNMP = b; }

	public boolean getIsNode(){ return isNode; }
	public void setIsNode(boolean b){ isNode = b; }

	public boolean getIsNetwork(){ return isNetwork; }
	public void setIsNetwork(boolean b){ isNetwork = b; }

	public boolean getIsInterface(){ return isInterface; }
	public void setIsInterface(boolean b){ isInterface = b; }

	public boolean getIsRouter(){ return isRouter; }
	public void setIsRouter(boolean b){ isRouter = b; }

	public boolean getIsDHCP(){ return isDHCP; }
	public void setIsDHCP(boolean b){ isDHCP = b; }

	/** The SNMP read community. */
	public String getCommunity(){ return community; }
	public void setCommunity(String s){ community = s; }

	public int getSnmpport(){ return snmpport; }
	public void setSnmpport(int port){ snmpport = port; }

	/** The SNMP version: v1, v2 or v3. */
	public String getVersion(){ return version; }
	public void setVersion(String s){ version = s; }

	/** The SNMPv3 user name. */
	public String getUserName(){ return userName; }
	public void setUserName(String s){ userName = s; }

	/** The SNMPv3 context name. */
	public String getContextName(){ return contextName; }
	public void setContextName(String s){ contextName = s; }

	public Properties getProperties()
	{
		// Flags and the port are always written, as "true"/"false" and decimal; null strings are
		// left out, so a cleared field is absent, not empty.
		Properties p = super.getProperties();
		if(ipAddress != null)
			p.put("ipAddress", ipAddress);
		if(netmask != null)
			p.put("netmask", netmask);
		if(domainName != null)
			p.put("domainName", domainName);
		p.put("isSNMP", String.valueOf(isSNMP));
		p.put("isNode", String.valueOf(isNode));
		p.put("isNetwork", String.valueOf(isNetwork));
		p.put("isInterface", String.valueOf(isInterface));
		p.put("isRouter", String.valueOf(isRouter));
		p.put("isDHCP", String.valueOf(isDHCP));
		if(community != null)
			p.put("community", community);
		p.put("snmpport", String.valueOf(snmpport));
		if(version != null)
			p.put("version", version);
		if(userName != null)
			p.put("userName", userName);
		if(contextName != null)
			p.put("contextName", contextName);
		return p;
	}

	/**
	 * Takes this class's fields out of the properties (the keys are removed from p) and hands the
	 * rest to ManagedObject.setProperties.
	 */
	public void setProperties(Properties p)
	{
		// A null map is logged and ignored; no field changes, including those of the superclass.
		if(p == null)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"), 2);
			return;
		}
		String s;
		// remove, not get, so super.setProperties never sees these keys; callers lose them from
		// their map.
		if((s = (String)p.remove("ipAddress")) != null)
			ipAddress = s;
		if((s = (String)p.remove("netmask")) != null)
			netmask = s;
		if((s = (String)p.remove("domainName")) != null)
			domainName = s;
		if((s = (String)p.remove("isSNMP")) != null)
			isSNMP = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("isNode")) != null)
			isNode = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("isNetwork")) != null)
			isNetwork = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("isInterface")) != null)
			isInterface = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("isRouter")) != null)
			isRouter = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("isDHCP")) != null)
			isDHCP = Boolean.valueOf(s).booleanValue();
		if((s = (String)p.remove("community")) != null)
			community = s;
		if((s = (String)p.remove("snmpport")) != null)
		{
			try
			{
				// Trimmed first, so " 1161 " gives 1161; an unparsable value is logged and the
				// previous port kept.
				snmpport = Integer.parseInt(s.trim());
			}
			catch(NumberFormatException nfe)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Invalid snmpport for ") + getName() + " : " + s, null);
			}
		}
		if((s = (String)p.remove("version")) != null)
			version = s;
		if((s = (String)p.remove("userName")) != null)
			userName = s;
		if((s = (String)p.remove("contextName")) != null)
			contextName = s;
		// Called last, with only the keys this class did not take out.
		super.setProperties(p);
	}
}
