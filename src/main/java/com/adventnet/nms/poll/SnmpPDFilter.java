/*
 * Turns template OIDs into request OIDs for the node, multiple and interface poll types, and finds
 * interface indexes for SNMP polling. formMainOID and createOID split an OID expression on
 * operator characters, keep operators and numeric tokens as they are, and rewrite other tokens
 * through the helper for the poll type. createOID also checks the node's isNode and isInterface
 * properties and appends the interface index. getIndex supplies that index from the node's ifIndex
 * property or by an SNMP query through the shared target.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

class SnmpPDFilter
{
	/**
	 * Shared by all getIndex calls; after cleanUp it is null, so a later query throws and getIndex
	 * returns "exception".
	 */
	static SnmpTarget target=new SnmpTarget();

	static String formMainOID(String pollType,String oid)
	{
		String mainOID="";
		StringTokenizer stk = new StringTokenizer(oid,"+-*/^%()<>|:",true);
		String str="";
		while(stk.hasMoreElements())
		{
			str = stk.nextToken();
			if("+-*/^%()<>|:".indexOf(str) == -1)
			{
				// Under any poll type other than node, multiple or interface, a non-numeric token
				// matches no branch and is dropped.
				if(PollUtil.isNumber(str))
				{
					mainOID=mainOID+str;
				}
				else if(pollType.equalsIgnoreCase("node"))
				{
					mainOID=nodeOID(mainOID,str);
				}
				else if(pollType.equalsIgnoreCase("multiple"))
				{
					mainOID=multipleOID(mainOID,str);
				}
				else if(pollType.equalsIgnoreCase("interface"))
				{
					mainOID=interfaceOID(mainOID,str);
				}
			}
			else
			{
				mainOID=mainOID+str;
			}
		}
		return mainOID;
	}
	
	
	static String createOID(Properties node,String pollType,String oid,String version,String user,String contextName, String ifindex)
	{
		if( oid.equals("")  || (oid.indexOf("..") >= 0)) 
        {
        	 NmsLogMgr.POLLUSER.log(NmsUtil.GetString("In polling Object")+node.get("name")+"  "+oid+NmsUtil.GetString(" is illformed "),2);
             return null;
        }
		String finalOID="";
		int flag=0;
		StringTokenizer stk = new StringTokenizer(oid,"+-*/^%()<>|:",true);
		String str="";
		String isNode = (String)node.get("isNode");
		String isInterface = (String)node.get("isInterface");
		// A node with neither property is not classified, so its OID is used unchanged.
		if(isNode==null && isInterface==null)
                return oid;	
		if(isNode.equals("false")&& isInterface.equals("false"))
		{
			 return oid;
		}
		// flag records whether a token was rewritten; if none was, or the last rewritten token was
		// an interface token without a usable index, the method returns null.
		while(stk.hasMoreElements())
		{
			str = stk.nextToken();
			if("+-*/^%()<>|:".indexOf(str) == -1)
			{
				if(PollUtil.isNumber(str))
				{
					finalOID=finalOID+str;
				}
				else if(pollType.equalsIgnoreCase("node")&& (isNode.equals("true")))
				{
					finalOID=SnmpPDFilter.nodeOID(finalOID,str);
					flag=1;
				}
				else if(pollType.equalsIgnoreCase("multiple") && (isNode.equals("true")))
				{
					finalOID=SnmpPDFilter.multipleOID(finalOID,str);
					flag=1;
				}
				else if(pollType.equalsIgnoreCase("interface") && (isInterface.equals("true")))
				{
					finalOID=SnmpPDFilter.interfaceOID(finalOID,str);
					flag=1;
					// A null index or the "exception" marker from getIndex cancels the append and
					// clears flag.
					if(ifindex==null||ifindex.equals("exception"))
					{
							   
						flag=0;
						if(DataCollectionConstants.DEBUGGING_MODE)
							NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot start poll for OID-")+finalOID+NmsUtil.GetString(" of ")+(String)node.get("ipAddress")+NmsUtil.GetString(" :Unable to get the interface index"),2);
					}
					if(flag==1)	
						finalOID=finalOID+ifindex;
				}
			}
			else
			{
				finalOID=finalOID+str;
			}
		}
		if(flag==1)	
			return finalOID;
		else
			return null;			
	}

	/**
	 * Appends "0" after a trailing dot, so "1.3.6.1.2.1.1.3." becomes "1.3.6.1.2.1.1.3.0"; a token
	 * without one is kept as is.
	 */
	static private String nodeOID(String finalOID,String str)
	{
		String retOID = "";
		if(str.endsWith("."))
		   retOID=finalOID+str+"0";
		else
		   retOID=finalOID+str;
		return retOID;
	}
	/**
	 * Drops one trailing dot, so "1.3.6.1.2.1.2.2.1.10." becomes "1.3.6.1.2.1.2.2.1.10".
	 */
	static private String multipleOID(String finalOID,String str)
	{
		String retOID="";
		if(str.endsWith("."))
		{
		   int j=str.length()-1;
		   str=str.substring(0,j);
		   retOID=finalOID+str;
		}
		else
		   retOID=finalOID+str;
		return retOID; 

	}
	/**
	 * For example, interfaceOID("", ".1.3.6.1.2.1.2.2.1.10") returns ".1.3.6.1.2.1.2.2.1.10.",
	 * ready for createOID to append an index such as "3".
	 */
	static private String interfaceOID(String finalOID,String str)
	{
		String retOID = "";
		if(!str.endsWith("."))
		    retOID=finalOID+str+".";
		else
		    retOID=finalOID+str;
		return retOID;
	}

	/**
	 * True only for the multiple poll type on a node whose isNode is "true"; a missing isNode
	 * gives false.
	 */
	static boolean isMultiple(Properties node,String pollType)
	{
		String isNode = (String)node.get("isNode");
                if(isNode== null)
                     return false;
		if(pollType.equalsIgnoreCase("multiple") && isNode.equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Returns the interface index as a string or the marker "exception". A missing or unparsable
	 * ifIndex gives the marker, and a nonzero one is returned directly. Only zero leads to an SNMP
	 * get of 4.20.1.2. plus the node's IP address.
	 */
	static String getIndex(Properties node,String version,String userName,String context)
	{
		String name = (String)node.get("name");
		String ifindex = (String)node.get("ifIndex");
		if(ifindex==null)
			return "exception";
		try
		{
			int index = Integer.parseInt(ifindex);
			if(index!=0)
				return String.valueOf(index);
		}
		catch(Exception e)
		{
			 return "exception";
		}
		try
		{
			SnmpVar tsvar = null;
			if(version.equals("v3"))
			{
				// The SNMP target is shared and static, so each call sets the version it needs;
				// other settings made here stay in place for later calls.
				target.setSnmpVersion(3);
				target.setPrincipal(userName);
				target.setContextName(context);
			}
			else
				target.setSnmpVersion(SnmpTarget.VERSION1);
			target.setTimeout( DataCollectionConstants.SNMP_TIMEOUT );
			String ipAddress=(String)node.get("ipAddress");
			target.setTargetHost(ipAddress);
			target.setCommunity((String)node.get("community"));
			// The port defaults to 161 unless snmpport is set; an unparsable value throws and ends
			// in the outer catch.
			int port = 161;
			String portString = (String)node.get("snmpport");
			if(portString!=null)
				port = Integer.parseInt(portString);
			target.setTargetPort(port);
			tsvar = target.snmpGet(new SnmpOID("4.20.1.2."+ipAddress));
			// With no answer from the node, the same entry, still keyed by the node's address, is
			// requested from the parent node using the parent's address and community.
			if( tsvar == null)
			{
                String pname=null;
                try
                {
                    pname=(String)node.get("parentNode");
                    PollToTopoIfc topoIfc=PollUtil.getPollToTopoIfc();
                    if (topoIfc==null)                    
                    	return "exception";
                    
                    ManagedObject parent = topoIfc.getManagedObject(pname);
                    if(parent == null)                       
                    {
                        if(DataCollectionConstants.DEBUGGING_MODE)
                        	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Parent node is null : Parent ")+pname+NmsUtil.GetString(" of ")+name,2);
                        return "exception";
                    }
                    Hashtable prop = (parent).getProperties();
                    target.setTargetHost((String)prop.get("ipAddress"));
                    target.setCommunity((String)prop.get("community"));
                    tsvar = target.snmpGet(new SnmpOID("4.20.1.2."+ipAddress));
                    if( tsvar == null)
                        return "exception";
                }//end of try block
                catch(Exception e)
                { 
                	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error getting parent node ")+pname+NmsUtil.GetString(" of ")+name+e,2);
                	return "exception";
                }
			}
			Integer ifIndex=(Integer)tsvar.toValue();
			return ifIndex.toString();
		}
		catch(Exception e)
		{
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Exception in getting Index of ")+name+e,2);
			return "exception";
		}
	}
	
	static void cleanUp()
	{
		if (target != null)
		{
			((SnmpServer) target).releaseResources();
			target = null;
		}
	}
}
