/*
 * Queries SNMP agents for reachability, system-group values, IPv4 and IPv6 address, ARP and
 * routing tables, and forwarding flags. The snmpping overloads each build, use and release their
 * own SnmpTarget and share no state. All other methods reuse the one target field, reading the
 * host, community and port fields that nodeping sets, so nodeping normally comes first. The table
 * methods repeat GETNEXT requests, feeding each reply's OIDs back as the next request until a
 * column leaves its subtree, and then may GET per-interface columns by index. cleanUp releases the
 * shared target and must be the last call on an instance.
 */
package com.adventnet.nms.util;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SnmpPing {
  /**
   * Shared by nodeping and every table method; host, community, port, retries and timeout are
   * overwritten on it per call, and values such as a timeout set by a timeout overload stay in
   * force for later calls.
   */
  SnmpTarget target;
  public String community = "public";
  public String host      = "localhost";
  /**
   * Kept as text and parsed with Integer.parseInt on each use, so a non-numeric value makes those
   * calls throw NumberFormatException.
   */
  public String port      = "161"; //NO I18N
  /**
   * Scratch holder that getRTAddrs and getIPV6RTAddrs assign while walking.
   */
  SnmpVar var ;
  /**
   * Only the shared target is prepared here; the snmpping overloads ignore it and configure
   * targets of their own.
   */
  public SnmpPing () {
    target = new SnmpTarget ();
    target.setTimeout(NmsUtil.SNMP_TIMEOUT);
    target.setAttemptPartial(true);
  }

  /**
   * Delegates with community "public", port 0 and zero retries; the port value 0 is passed
   * unchanged to setTargetPort.
   */
  public boolean snmpping (String host) {
    return snmpping(host, "public", 0, 0); //NO I18N
  }

  public boolean snmpping (String host, int targetPort) {
    return snmpping(host, "public", targetPort, 0); //NO I18N
  }

  public boolean snmpping (String host, String community) {
    return snmpping(host, community, 0, 0);
  }

  public boolean snmpping (String host, String community, int targetPort) {
    return snmpping(host, community, targetPort, 0);
  }

  /**
   * Uses a fresh SnmpTarget so the shared one and its settings are untouched and no lock is
   * needed. It sends one GET for 1.1.0 (sysDescr in this class's own comments), with ntries
   * retries.
   */
  public boolean snmpping ( 
					String host,
    				  String community,
					int targetPort,
                    int ntries)
  {
    SnmpTarget target = new SnmpTarget();
    target.setTimeout(NmsUtil.SNMP_TIMEOUT);
    target.setRetries(ntries);
    target.setAttemptPartial(true);

    target.setTargetHost(host);
    target.setCommunity(community);
    target.setSnmpOID(new SnmpOID("1.1.0"));
    target.setTargetPort(targetPort);	
    
    // Only a null string counts as failure; the returned text itself is not examined. Resources
    // are released before the result is checked.
    String value = target.snmpGet();
    target.releaseResources();

    if(value!=null){
    	return true;
    }else{
    	return false;
    }
  }


  
  /**
   * Maps "v1" to 0, "v2" to 1 and "v3" to 3 for setSnmpVersion. Any other string leaves the
   * target's version as created, and a null snmpVersion throws NullPointerException at the first
   * equals. The reachability test is otherwise the same GET of 1.1.0.
   */
  public boolean snmpping ( String host, String community, int targetPort, int ntries, 
		  					String snmpVersion, String userName, String contextName)
  {
	    SnmpTarget target = new SnmpTarget();
	    target.setTimeout(NmsUtil.SNMP_TIMEOUT);
	    target.setRetries(ntries);
	    target.setAttemptPartial(true);

	    target.setTargetHost(host);
	    target.setCommunity(community);
	    int version = -1;
	    if(snmpVersion.equals("v1")) {
	    	version = 0;
	    	target.setSnmpVersion(version);
	    }
	    else if(snmpVersion.equals("v2")) {
	    	version = 1;
	    	target.setSnmpVersion(version);
	    }
	    else if(snmpVersion.equals("v3")) {
	    	version = 3;
	    	target.setSnmpVersion(version);
	    	// For v3 the user name becomes the principal; the community is still set above but not
	    	// cleared.
	    	target.setPrincipal(userName);
	    	target.setContextName(contextName);
	    }
	    target.setSnmpOID(new SnmpOID("1.1.0"));
	    target.setTargetPort(targetPort);	
	    
	    String value = target.snmpGet();
	    target.releaseResources();

	    if(value!=null){
	    	return true;
	    }else{
	    	return false;
	    }
  }
  
  /**
   * A false isV3Ping maps to "v1", not "v2", before delegating to the string-version overload.
   */
  public boolean snmpping ( String host, String community, int targetPort, int ntries, 
			boolean isV3Ping, String userName, String contextName)
  {
	  String version = "v1"; //NO I18N
	  if(isV3Ping) {
		  version = "v3"; //NO I18N
	  }
	  return snmpping(host, community, targetPort, ntries, version, userName, contextName);
  }
  
  /**
   * Tries "public" and, only if that yields null, "PUBLIC". The host and community fields keep the
   * last values tried: if "public" fails and "PUBLIC" answers, community stays "PUBLIC" for later
   * getInterfaces or getARPAddrs calls.
   */
  public synchronized Hashtable nodeping (String host) {
    this.host = host;
    community = "public";
    Hashtable val = getSnmpVals ();
    if (val != null)
      return val;
    community = "PUBLIC"; // try with different community
    return getSnmpVals();
  }

  /**
   * Stores host and community in the fields that the later table methods read, then fetches the
   * system values.
   */
  public synchronized Hashtable nodeping (String host, String community) {
    this.host = host;
    this.community = community;
    return getSnmpVals();
  }

  /**
   * Retries are changed only for this query and restored afterwards.
   */
  public synchronized Hashtable nodeping (String host, String community,int ntries) {
	int prevRetries = target.getRetries();
	target.setRetries(ntries);
	Hashtable pieHT = null;
	pieHT = nodeping(host,community);
    target.setRetries(prevRetries);
    return pieHT;
  }

  /**
   * The new timeout is not restored and stays on the shared target for every later call.
   */
  public synchronized Hashtable nodeping (String host, String community,int ntries,int timeout) {
	target.setTimeout( timeout );
	return nodeping(host,community,ntries);
  }

  /**
   * Same temporary-retries pattern, but with the two-community fallback of nodeping(host).
   */
  public synchronized Hashtable nodeping (String host,int ntries) {
	int prevRetries = target.getRetries();
	target.setRetries(ntries);
	Hashtable pieHT = null;
	pieHT = nodeping(host);
    target.setRetries(prevRetries);
    return pieHT;
  }

  /**
   * Tries each port in the vector in order and returns the first non-null result, with that port
   * added under "SNMP_PORT". Elements must be Integer, or the cast throws ClassCastException. An
   * empty vector returns null. If no port answers, the port field keeps the last port tried.
   */
  public synchronized Hashtable nodeping (String host,String community, int ntries, Vector ports)
  {
	int prevRetries = target.getRetries();
	target.setRetries(ntries );
	Hashtable interfaceHt = null;
	for ( int i = 0; i < ports.size(); i++ )
	  {
	    // The field is written because getSnmpVals and the later table methods read the port from
	    // it.
	    port = String.valueOf( ((Integer) ports.elementAt( i ) ).intValue() );

	    interfaceHt = nodeping( host, community );

	    if ( interfaceHt != null )
	      {
			// Retries are restored here too, because this branch returns before the restore after
			// the loop.
			target.setRetries(prevRetries);
			interfaceHt.put( "SNMP_PORT", port );  //NO I18N
			return interfaceHt;
	      }
	  }
	target.setRetries(prevRetries);
	return interfaceHt;
  }

  public synchronized Hashtable nodeping (String host,String community, int ntries, Vector ports, int timeout)
  {
	target.setTimeout( timeout );
	return nodeping(host,community,ntries,ports);
  }

  /**
   * Switches the shared target to version 3 for all later calls.
   */
  public void setUserName(String userName, String contextName)
  {
	  target.setSnmpVersion(3);
	  target.setPrincipal(userName);
	  target.setContextName(contextName);
  }
  
  /**
   * "v2" selects 1. Any other value, "v3" included, selects 0, and null throws
   * NullPointerException.
   */
  public void setVersion(String version)
  {
	  if(version.equals("v2"))
	  {
		  target.setSnmpVersion(1);
	  }
	  else
	  {
		  target.setSnmpVersion(0);
	  }
  }
  

  /**
   * Sends one GET for five system OIDs on the shared target, using the host, community and port
   * fields. It maps the replies in order to sysDescr, sysObjectID, sysContact, sysName and
   * sysLocation. It returns null on no reply, on fewer than five values, or when all five print as
   * NULL.
   */
  Hashtable getSnmpVals () {
    target.setTargetHost(host);
    target.setCommunity(community);
    target.setSnmpOID(new SnmpOID("1.1.0"));
    target.setTargetPort(Integer.parseInt(port));
	SnmpOID oidList[] = new SnmpOID[5];
	oidList[0] = new SnmpOID("1.1.0"); //1 sysDescr 
	oidList[1] = new SnmpOID("1.2.0");// 2 sysObject ID
	oidList[2] = new SnmpOID("1.4.0");// 4 sysContact
	oidList[3] = new SnmpOID("1.5.0");// 5 sysname
    oidList[4] = new SnmpOID("1.6.0");// 6 syslocation
	SnmpVar[] snmpvars = target.snmpGetList (oidList); 
	if(snmpvars != null){
		Hashtable h = new Hashtable ();
		// Guards the fixed indexes 0 to 4 used below.
		if (snmpvars.length <5)
			return null;
		// A reply in which all five are NULL is treated like no reply. If only some are NULL, the
		// result is kept, with their text form stored.
		if((snmpvars[0].toString().trim().equalsIgnoreCase("NULL")) &&
		   (snmpvars[1].toString().trim().equalsIgnoreCase("NULL")) &&
		    (snmpvars[2].toString().trim().equalsIgnoreCase("NULL")) &&
		    (snmpvars[3].toString().trim().equalsIgnoreCase("NULL")) &&
		    (snmpvars[4].toString().trim().equalsIgnoreCase("NULL")) )
			return null;
		h.put("sysDescr",snmpvars[0].toString()); //NO I18N
		h.put("sysObjectID",snmpvars[1].toString()); //NO I18N
		h.put("sysContact",snmpvars[2].toString()); //NO I18N
		h.put("sysName",snmpvars[3].toString()); //NO I18N
		h.put("sysLocation",snmpvars[4].toString()); //NO I18N
		return h;
	}
	else
		return null;
  }  

  /**
   * Phase one walks three columns (address, interface index, net mask) and builds a table from
   * interface index to a Hashtable of Index, NetMask and IPAddr. Phase two GETs description, type,
   * speed, physical address and admin status for each index. It returns null on a walk error and
   * when no interface was collected.
   */
  public synchronized Hashtable getInterfaces () {
    target.setTargetHost(host);
    target.setTargetPort(Integer.parseInt(port));
    target.setCommunity(community);

		Hashtable  interfaces = new Hashtable ();
		boolean found = true;
		if (WatchUtil.getAddrArray (host) == null) {
      found = true;
    }
    // Walk cursor: replaced by each reply's OIDs, so each GETNEXT returns the next row.
    SnmpOID oidList[] = new SnmpOID[3];
    oidList[0] = new SnmpOID("4.20.1.1"); //ip Addr
    oidList[1] = new SnmpOID("4.20.1.2");// Index
    oidList[2] = new SnmpOID("4.20.1.3");// net mask

	// Fixed column roots; isInSubTree compares replies against them to detect the end of the
	// table.
	String subtreeOid[] = new String[3];
	subtreeOid[0] = "4.20.1.1"; //ipAddr
	subtreeOid[1] = "4.20.1.2"; //Index
	subtreeOid[2] = "4.20.1.3"; //NetMask

    // Counts re-sends of the same request whose replies did not share one row instance. After
    // three re-sends the walk gives up with null.
    int j = 0;
    for (;;) {
      target.setSnmpOIDList(oidList);
      SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
      if (varbinds == null) {
	NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting interface varbinds of host-")+host+" : "+ target.getErrorString(), 2);
	return null;
      }
      // While the cursor is still at the column root, as on the first request and on any re-send
      // (the cursor is not advanced before continue), the three replies must share one instance
      // suffix.
      if (oidList[0].toString ().endsWith ("4.20.1.1")) {
	if (!varbindsForSameIP (oidList, varbinds)) {
	  if(j<3) {
	    j++;
	    continue;
	  }
	  else {
            NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting interface varbinds of host-")+host+" : "+ NmsUtil.GetString("OIDs returned are not of same instance "), 2);
            return null;
	  }
	}
      }
      // A consistent reply resets the re-send budget for the next row.
      j = 0;

		// The walk ends cleanly once the first non-null reply falls outside its column.
		if (!isInSubTree(subtreeOid, varbinds)) {
			break;
		}
		// The row is used only if it carries an interface index; the net mask is optional.
		SnmpVar var = varbinds[1].getVariable();
		Hashtable h = new Hashtable ();
		if (var!=null && !var.equals ("NULL") && !var.equals ("null")) {
			String index = var.toString ();
			h.put ("Index", index);
			var = varbinds[2].getVariable();
			if (var==null || var.equals ("NULL") || var.equals("null"))
				;
			else if (var.toString () != null)
				h.put ("NetMask", var.toString ());
			var = varbinds[0].getVariable();
			if (var==null || var.equals ("NULL") || var.equals ("null"))
				;
			else if (var.toString () != null) {
				String ipAddr = var.toString ();
				if (ipAddr==null || ipAddr.equals ("127.0.0.1") ||
      ipAddr.equals ("0.0.0.0") || ipAddr.equals ("NULL"))
					;
				else {
					h.put ("IPAddr", var.toString ());
					if (!found ) {
						//Check whether the queried host is one of the interface addresses
						if( host.equals(var.toString ()) ){ 
							found = true;
						}
					}
					interfaces.put (index, h);
				}
			}
		}
		// The cursor advances even for skipped rows; without this the same row would be requested
		// forever.
		for (int i=0; i<oidList.length; i++)
			oidList[i] = varbinds[i].getObjectID();
	}
	if (!found ) { 
		Hashtable h = new Hashtable ();
		h.put ("Index","-1");
		h.put ("NetMask","-1"); 		
		h.put ("IPAddr",host);
		h.put ("Descr","Misconfigured address");
		h.put ("Type","-1"); 		
		h.put ("Speed","-1"); 		
		h.put ("PhysAddr","Misconfigured address");
		interfaces.put ("-1", h);
	}
		// The index is appended to each column, e.g. index "3" gives "2.2.1.2.3". If the GET
		// fails, it is logged and the entry keeps only its phase-one values.
		Enumeration index = interfaces.keys ();
		while (index.hasMoreElements ()) {
			String eleIndex = (String) index.nextElement ();
			Hashtable h = (Hashtable) interfaces.get (eleIndex);
			SnmpOID oidList1[] = new SnmpOID[5];
			oidList1[0] = new SnmpOID ("2.2.1.2."+eleIndex); //Descr
			oidList1[1] = new SnmpOID ("2.2.1.3."+eleIndex); //type
			oidList1[2] = new SnmpOID ("2.2.1.5."+eleIndex); //speed
			oidList1[3] = new SnmpOID ("2.2.1.6."+eleIndex); //phy addr
      oidList1[4] = new SnmpOID ("2.2.1.7."+eleIndex); //admin status 
			target.setSnmpOIDList(oidList1);	
			SnmpVarBind[] varbinds = target.snmpGetVariableBindings ();
			if (varbinds == null) {
    NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting interface varbinds of interface ")+eleIndex+" "+NmsUtil.GetString("of host-")+host+" : "+ target.getErrorString(), 2);
			} else {
				SnmpVar var = varbinds[0].getVariable();
				String phyAddr=null;
				if (var==null || var.equals ("NULL") || var.equals ("null"))
					;
				else 
					h.put ("Descr", var.toString ());
				var = varbinds[1].getVariable();
				if (var==null || var.equals ("NULL") || var.equals ("null"))
					;
				else
					h.put ("Type", var.toString ());
				var = varbinds[2].getVariable();
				if (var==null || var.equals ("NULL") || var.equals ("null"))
					;
				else 
					h.put ("Speed", var.toString ());
				var = varbinds[3].getVariable();
				if (var==null || var.equals ("NULL") || var.equals ("null"))
					;
				else 
				 phyAddr=var.toString ();
				// An SnmpString physical address is rendered with toByteString instead of
				// toString; a null or absent value fails this test and leaves phyAddr as set
				// above.
				if(var instanceof SnmpString) {
				 SnmpString snmpvar=(SnmpString)var;
				 phyAddr=snmpvar.toByteString();
				}
				if (phyAddr != null)
					h.put ("PhysAddr", phyAddr.trim());
				var = varbinds[4].getVariable();
				if (var==null || var.equals ("NULL") || var.equals ("null"))
					;
				else 
					h.put ("AdminStatus",var.toString ()); 
			}
		}
    // Null therefore stands for both a failed walk and a host with no usable addresses.
    if(interfaces.size()==0) {
        interfaces=null;
    }
		return interfaces;
	}
  
	public synchronized Hashtable getARPAddrs () {
    target.setTargetHost(host);
    target.setTargetPort(Integer.parseInt(port));
    target.setCommunity(community);

		Hashtable arpAddrs = new Hashtable ();
String subtreeOid[] = new String[2];
	subtreeOid[0] = "3.1.1.3"; //ipAddr
	subtreeOid[1] = "3.1.1.2"; //phys addr
	SnmpOID oidList[] = new SnmpOID[2];
	for (int i=0; i<subtreeOid.length; i++) {
		oidList[i] = new SnmpOID(subtreeOid[i]);
        // A null toValue is taken as an unparseable OID, which ends the call with null before any
        // request is sent.
        if (oidList[i].toValue() == null) {
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Invalid OID argument: ") + subtreeOid[i], 2);
            return null;
		}
	}
		for( ;; ) {
			target.setSnmpOIDList(oidList);
			SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
      if (varbinds == null || varbinds.toString()==null) {
	NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting ARP Addrs varbinds from ")+host+" : "+ target.getErrorString(), 2);
	return null;
      }
			if (!isInSubTree(subtreeOid, varbinds) ) {
				break;
			}
			// The pair is taken from one GETNEXT reply, so both values come from the same position
			// in the walk.
			SnmpVar var = varbinds[0].getVariable();
			SnmpVar physAddr = varbinds[1].getVariable();
			if (var==null || var.toString()==null)
				;
			else {
				arpAddrs.put (var.toString(), physAddr.toString() );
			}
			for (int i=0; i<subtreeOid.length; i++)
				oidList[i] = varbinds[i].getObjectID();
		}
		return arpAddrs;
	}

	public synchronized Vector getRTAddrs () {
		target.setTargetHost(host);
		target.setCommunity(community);
		String subtreeOid[] = new String[1];
		subtreeOid[0] = "4.21.1.7"; //ipAddr
		SnmpOID oidList[] = new SnmpOID[1];
		for (int i=0; i<subtreeOid.length; i++) {
			oidList[i] = new SnmpOID(subtreeOid[i]);
            if (oidList[i].toValue() == null) {
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Invalid OID argument: ") + subtreeOid[i], 2);
                return null;
            }
		}
		Vector 	routerAddrs =   new Vector ();
		for( ;; ) {
			target.setSnmpOIDList(oidList);
			SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
			if (varbinds == null) {
	NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting Routing Table Addrs from ")+host+" : "+ target.getErrorString(), 2);
	return null;
			}
	if (!isInSubTree(subtreeOid, varbinds) ) {
		break;
	}
	var = varbinds[0].getVariable();
	if (var.toString()==null || ((var.toString().equals ("127.0.0.1")) || var.toString().equals("0.0.0.0") ))//local host
		;
	else {
		// Vector.contains keeps each next hop once even when many routes share it.
		if(!routerAddrs.contains(var.toString()))
		routerAddrs.addElement(var.toString());//Vector
	}
			for (int i=0; i<subtreeOid.length; i++)
				oidList[i] = varbinds[i].getObjectID();
		}
		return routerAddrs;
	}
 
	/**
	 * GETs 4.1.0 and returns true only when the reply is an SnmpInt equal to 1. A missing reply is
	 * logged and gives false, and any other type or value also gives false.
	 */
	public synchronized boolean getIsRouter()
	{
		target.setTargetHost(host);
		target.setCommunity(community);
	        target.setTargetPort(Integer.parseInt(port));

		SnmpVar var = target.snmpGet(new SnmpOID("4.1.0"));

		if(var==null)
		{	
      NmsLogMgr.MISCERR.log(
      NmsUtil.GetString("Error checking whether ")+host+" "+NmsUtil.GetString("is a router or not :")+target.getErrorString(), 2);
			return false;
		}
		else
		{
			if( var instanceof SnmpInt)
      {
				// The cast relies on SnmpInt.toValue returning an Integer.
				int ipFwd = ((Integer)var.toValue()).intValue();
	      		if( ipFwd == 1 )
        	    {
          		 	return true;
	           	}
      	    }
		}
		return false;
	}

  boolean isInSubTree (String [] subtreeOids, SnmpVarBind varbinds[]) {
    if (varbinds.length<=0) {
      return false;
    }
    SnmpVarBind varbind = null;
    int len = varbinds.length;
    int k;
    for (k=0; k<len; k++) {
      varbind = varbinds[k];
      if ((!(varbind.getVariable() instanceof SnmpNull))) 
        break;
    }
    if (k == len) {
      return false;
    }
    SnmpOID subtreeOID = new SnmpOID(subtreeOids[k]);
    if(varbind == null) {
      return false;
    }
    if (!SnmpTarget.isInSubTree(subtreeOID,varbind.getObjectID())) 
      return false;
    return true;
  }

  public synchronized String getPhyAddress ( String host,
      String community,
      int targetPort,
      String ipAddr)
  {
      target.setTargetHost(host);
      target.setTargetPort(targetPort);
      target.setCommunity(community);
      Hashtable interfaces = new Hashtable();
      SnmpOID[] oidList = new SnmpOID[2];
      oidList[0] = new SnmpOID("4.20.1.1"); //ip Addr
      oidList[1] = new SnmpOID("4.20.1.2");// Index
      String[] subtreeOid = new String[2];
      subtreeOid[0] = "4.20.1.1"; //ipAddr
      subtreeOid[1] = "4.20.1.2"; //Index

      for (;;)
      {
          target.setSnmpOIDList(oidList);
          SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
          if(varbinds == null)
          {
              // The log text uses the host field, not the host parameter passed to this method.
              NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting interface varbinds (in status polling) of host-")+this.host+" : "+ target.getErrorString(), 2);
              return null;
          }

          if (!isInSubTree(subtreeOid, varbinds))
          {
              // Leaving the subtree means the whole table was seen without a match.
              return null;
          }
          SnmpVar var = varbinds[1].getVariable();
          if (var==null || var.equals ("NULL") || var.equals ("null"))
          {
              ;
          }
          else
          {
              String index = var.toString ();
              var = varbinds[0].getVariable();
              if (var==null || var.toString ()==null || var.equals ("NULL") || var.equals ("null"))
              {
                  ;
              }
              else
              {
                  String tmp = var.toString ();
                  //If the interface IP is passed, return its physical address
                  if(tmp!=null && !tmp.equals ("127.0.0.1") && !tmp.equals ("0.0.0.0") && !tmp.equals ("NULL")
                          && tmp.equals(ipAddr))
                  {
                      SnmpOID[] oids = new SnmpOID[1];
                      oids[0] = new SnmpOID("2.2.1.6."+index); //physical address
                      target.setSnmpOIDList(oids);
                      SnmpVarBind[] nvarbinds = target.snmpGetVariableBindings();
                      if (nvarbinds == null)
                      {
                          NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting mac address of interface  ")+" "+index+" "+NmsUtil.GetString("(in status polling) of host-")+this.host+" : "+ target.getErrorString(), 2);
                          return null;
                      }
                      else
                      {
                          SnmpVar nvar = nvarbinds[0].getVariable();
                          if (nvar==null || nvar.equals ("NULL") || nvar.equals ("null"))
                          {
                              return null;
                          }
                          else
                          {
                              String phyAddr = nvar.toString();
                              // As in getInterfaces, an SnmpString is rendered with toByteString.
                              if(nvar instanceof SnmpString) {
                                  SnmpString snmpvar = (SnmpString)nvar;
                                  phyAddr = snmpvar.toByteString();
                              }
                              return phyAddr.trim();
                          }
                      }

                  }
              }
          }
          // Advances the cursor to the next row when this row did not match.
          for (int i=0; i<oidList.length; i++)
              oidList[i] = varbinds[i].getObjectID();
      }

  }//getPhyAddress
  
  private boolean varbindsForSameIP (SnmpOID oidList[], SnmpVarBind varbinds[]) {
    if (oidList.length != varbinds.length)
      return false; 
    String oidInstanceStr = null;
    for (int i=0; i<oidList.length; i++) {
      String oidStr = oidList[i].toString ();
      String varbindStr = varbinds[i].getObjectID().toString ();
      try {
	// The +1 skips the dot after the requested OID. A reply shorter than that throws
	// StringIndexOutOfBoundsException, which is caught and gives false.
	String str = varbindStr.substring (oidStr.length ()+1);
	if (oidInstanceStr == null)
	  oidInstanceStr = str;
	else if (!oidInstanceStr.equals (str)) {
	  return false;
	}
      }
      catch (StringIndexOutOfBoundsException e) {
	return false;
      }
    }
    return true;
  }

	/**
	 * After this the target field is null, so any later call that uses it throws
	 * NullPointerException. The snmpping overloads still work because they build their own
	 * targets.
	 */
	public void cleanUp()
	{
		target.releaseResources();
		target = null;

	}
	
	
	/**
	 * GETs .1.3.6.1.2.1.55.1.3.0 and returns true for any reply whose text is not "null", in any
	 * letter case. Failures are not logged.
	 */
	public synchronized boolean getIsIPV6MIBSupported()
	{
		target.setTargetHost(host);
		target.setCommunity(community);
	        target.setTargetPort(Integer.parseInt(port));

		SnmpVar var = target.snmpGet(new SnmpOID(".1.3.6.1.2.1.55.1.3.0"));
		if(var == null || var.toString().equalsIgnoreCase("null")){  // check for "NULL" also
			return false;
    }else{
   		return true;
    }
	}
	
	/**
	 * Same test as getIsRouter, on .1.3.6.1.2.1.55.1.1.0: true only for an SnmpInt equal to 1.
	 */
	public synchronized boolean getIsIPV6Router()
	{
		target.setTargetHost(host);
		target.setCommunity(community);
	        target.setTargetPort(Integer.parseInt(port));

		SnmpVar var = target.snmpGet(new SnmpOID(".1.3.6.1.2.1.55.1.1.0"));

		if(var==null)
		{	
      NmsLogMgr.MISCERR.log(
      NmsUtil.GetString("Error checking whether ")+host+" "+NmsUtil.GetString("is an IPV6 router or not :")+target.getErrorString(), 2);
			return false;
		}
		else
		{
			if( var instanceof SnmpInt)
    		{
				int ipFwd = ((Integer)var.toValue()).intValue();
	      		if( ipFwd == 1 )
        	    {
          		 	return true;
	           	}
          	}
		}
		return false;
	}
	
	/**
	 * Walks the next-hop column and keeps distinct values in first-seen order. Each value passes
	 * through checkIPV6Addr, which turns loopback, all-zero and unresolvable values into null;
	 * nulls are skipped. The port is not set here.
	 */
	public synchronized Vector getIPV6RTAddrs()
	{
		target.setTargetHost(host);
		target.setCommunity(community);
		String subtreeOid[] = new String[1];
		subtreeOid[0] = ".1.3.6.1.2.1.55.1.11.1.5"; //ipAddr ipv6RouteNextHop
		SnmpOID oidList[] = new SnmpOID[1];
		for (int i=0; i<subtreeOid.length; i++) {
			oidList[i] = new SnmpOID(subtreeOid[i]);
            if (oidList[i].toValue() == null) {
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Invalid OID argument: ") + subtreeOid[i], 2);
                return null;
            }
		}
		Vector 	routerAddrs =   new Vector ();
		for( ;; ) {
			target.setSnmpOIDList(oidList);
			SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
			if (varbinds == null) {
	  NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting IPV6 Routing Table Addrs from ")+host+" : "+ target.getErrorString(), 2);
	  return null;
			}
			if (!isInSubTree(subtreeOid, varbinds) ) 
			{
		  		break;
			}
			var = varbinds[0].getVariable();

			String value = checkIPV6Addr(var.toString());
			if(value!=null && !routerAddrs.contains(value))
			{
				routerAddrs.addElement(value);
			}
			for (int i=0; i<subtreeOid.length; i++)
				oidList[i] = varbinds[i].getObjectID();
		}
		return routerAddrs;
	}

       /**
        * Walks one column under .1.3.6.1.2.1.55.1.12.1. For each row, the loaded MIB decodes the
        * row's instance into its index components. The decoded ipv6NetToMediaNetAddress component
        * becomes the key and the column value becomes the entry. If the MIB cannot resolve a reply
        * OID or decode its instance, the whole call returns null.
        */
       public synchronized Hashtable getIPV6ARPAddrs () 
       {
              String addrNodeName="ipv6NetToMediaNetAddress";
              target.setTargetHost(host);
              target.setTargetPort(Integer.parseInt(port));
              target.setCommunity(community);

              Hashtable arpAddrs = new Hashtable ();
              String subtreeOid[] = new String[1];
              subtreeOid[0] = ".1.3.6.1.2.1.55.1.12.1.2";

              SnmpOID oidList[] = new SnmpOID[1];
              for (int i=0; i<subtreeOid.length; i++) {
                      oidList[i] = new SnmpOID(subtreeOid[i]);
                      if (oidList[i].toValue() == null) {

                              NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Invalid OID argument: ") + subtreeOid[i], 2);
                              return null;
                      }
              }
              // Names of the index components to extract; here only the address component.
              Vector var = new Vector ();
              var.addElement(addrNodeName);
              MibOperations mibOper = target.getMibOperations();

               for( ;; ) {
                      target.setSnmpOIDList(oidList);
                      SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
                      if (varbinds == null) {
                      NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting IPV6 ARP varbinds of host-")+host+" : "+ target.getErrorString(), 2);
                      return null;
                      }
                      if (!isInSubTree(subtreeOid, varbinds) )
                      {
                                      break;
                      }
                      SnmpOID soid=varbinds[0].getObjectID();
                      MibNode mnode = mibOper.getMibNode(soid);
                      if(mnode==null)
                      {
                              return null;
                      }
                      // Indexes and decoded values are used in parallel, so position k in vals
                      // belongs to index node k.
                      Vector nodes = mnode.getIndexes(mibOper);
                      Vector vals = mnode.getSyntax().decodeInstanceString(mibOper.getInstanceString(soid), nodes);

                      if(vals == null)
                      {
                              return null;
                      }
                      SnmpVar value = null;
                      // Each wanted name is compared with each index node's toString; only a
                      // matching name yields an entry.
                      for(int i=0;i<var.size();i++)
            {
                for(int k=0;k<nodes.size();k++)
                {
                                      MibNode mnode1 = (MibNode)nodes.elementAt(k);
                if(var.elementAt(i).toString().equals(mnode1.toString()))
                                      {
                       value =(SnmpVar)vals.elementAt(k);
                       String str=value.toString() ;
                       if(var.elementAt(i).equals("ipv6NetToMediaNetAddress"))
                       {
                          arpAddrs.put(str, varbinds[0].getVariable().toString ());
                       } //ipv6NetToMediaNetAddress..
                      }//if Size of var,nodes..
               }//for Size of nodes.. 
                      } //for Size of Var...
              
            for (int i=0; i<oidList.length; i++) {
                                                            oidList[i] = varbinds[i].getObjectID();
                             }

               } //for 
              return arpAddrs;

       }
 
	
	
	/**
	 * Phase one walks the prefix-length column and decodes each instance into ipv6IfIndex and
	 * ipv6AddrAddress. It builds a table from interface index to Index, IPAddr and Prefix_Length,
	 * and a later address on the same interface replaces the earlier one. Phase two GETs
	 * description, physical address and admin status per index. It returns null on errors, on
	 * undecodable rows, or when nothing was collected.
	 */
	public synchronized Hashtable getIPV6Interfaces ()
	{
		target.setTargetHost(host);
		target.setTargetPort(Integer.parseInt(port));
		target.setCommunity(community);
		Hashtable  interfaces = new Hashtable();

		SnmpOID oidList[] = new SnmpOID[1];
		oidList[0] = new SnmpOID(".1.3.6.1.2.1.55.1.8.1.2"); //prefix length, indexed by interface and address

		String subtreeOid[] = new String[1];
		subtreeOid[0] = ".1.3.6.1.2.1.55.1.8.1.2";

       		// Order matters: ipv6IfIndex is listed first, so the outer loop sets key before the
       		// address is stored under it.
       		Vector var = new Vector ();
        	var.addElement("ipv6IfIndex");
        	var.addElement("ipv6AddrAddress");
        	MibOperations mibOper = target.getMibOperations();

		for (;;) 
		{
			target.setSnmpOIDList(oidList);
			SnmpVarBind[] varbinds = target.snmpGetNextVariableBindings ();
			if (varbinds == null)
			{
				NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting IPV6 interface varbinds of host-")+host+" : "+ target.getErrorString(), 2);
				return null;
			}
			if (!isInSubTree(subtreeOid, varbinds)) 
			{
				break;
			}
	    		Hashtable h = new Hashtable ();
                         SnmpOID soid=varbinds[0].getObjectID();
                         MibNode mnode = mibOper.getMibNode(soid);
                         if(mnode==null) {
                              return null;
                         }
                  Vector nodes = mnode.getIndexes(mibOper);
                  Vector vals = mnode.getSyntax().decodeInstanceString(mibOper.getInstanceString(soid), nodes);
    
                  if(vals == null) {
                           return null;
                  }		

		 SnmpVar value = null;
                  String key = null;
		String index = null;
		for(int i=0;i<var.size();i++)
            	{
                	for(int j=0;j<nodes.size();j++)
                 	{
                                      	MibNode mnode1 = (MibNode)nodes.elementAt(j);
					 if(var.elementAt(i).toString().equals(mnode1.toString()))
					 {
						value =(SnmpVar)vals.elementAt(j);
						index=value.toString();
						if(var.elementAt(i).equals("ipv6IfIndex"))
						{
							h.put("Index", index);
							key=index;
						}
						else if (var.elementAt(i).equals("ipv6AddrAddress"))
						{
							// Loopback, all-zero or unresolvable addresses give null, and that row
							// adds no entry.
							index=checkIPV6Addr(index);
							if(index!=null)
							{
								h.put("IPAddr",index);
								h.put("Prefix_Length", varbinds[0].getVariable().toString());
				                                interfaces.put (key, h);
							}
						}	
					}
				}
			}
			for (int i=0; i<oidList.length; i++)
			{
				oidList[i] = varbinds[i].getObjectID();
			}
		}
	// The index is appended to each IPv6 interface column. A failed GET is logged and the entry
	// keeps only its phase-one values.
	Enumeration index = interfaces.keys ();
	 while (index.hasMoreElements ()) 
	 {
	 	String eleIndex = (String) index.nextElement ();
	        Hashtable h = (Hashtable) interfaces.get (eleIndex);
	        SnmpOID oidList1[] = new SnmpOID[3];
                oidList1[0] = new SnmpOID (".1.3.6.1.2.1.55.1.5.1.2."+eleIndex); //Descr ipv6IfDescr
                oidList1[1] = new SnmpOID (".1.3.6.1.2.1.55.1.5.1.8."+eleIndex); //phy addr  ipv6IfPhysicaladdress
                oidList1[2] = new SnmpOID (".1.3.6.1.2.1.55.1.5.1.9."+eleIndex); //admin status  ipv6IfAdminStatus
       	 	
		target.setSnmpOIDList(oidList1);
                SnmpVarBind[] varbinds = target.snmpGetVariableBindings ();
				if (varbinds == null) 
				{
					NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while getting IPv6 interface varbinds of interface ")+eleIndex+" "+NmsUtil.GetString("of host-")+host+" : "+ target.getErrorString(), 2);
		      		} 
				else 
				{
		          		SnmpVar colValue = varbinds[0].getVariable();
		          		if (colValue==null || colValue.equals ("NULL") || colValue.equals ("null"))
		            			;
					else
		            			h.put ("Descr", colValue.toString ());
		          		colValue = varbinds[1].getVariable();
		          		String phyAddr=null;
		          		if (colValue==null || colValue.equals ("NULL") || colValue.equals ("null"))
		            			;
		          		else
               			 		phyAddr=colValue.toString ();
					// An SnmpString physical address is rendered with toByteString, as in
					// getInterfaces.
					if(colValue instanceof SnmpString) 
					{
					 	SnmpString snmpvariable=(SnmpString)colValue;
                       				phyAddr=snmpvariable.toByteString();
					}
		          		if (phyAddr != null)
		          			h.put ("PhysAddr", phyAddr.trim());
		          		colValue = varbinds[2].getVariable();
		          		if (colValue==null || colValue.equals ("NULL") || colValue.equals ("null"))
		            			;
		          		else
		           			 h.put ("AdminStatus",colValue.toString ()); 
		    		}
		}
		// As in getInterfaces, null stands for both failure and no usable addresses.
		if(interfaces.size()==0) 
		{
			interfaces=null;
		}
		return interfaces;
		
	}//getIPV6Interfaces

	/**
	 * Returns the host-address text from IPV6Util.getByName. It returns null for a loopback
	 * address, for text equal to "0:0:0:0:0:0:0:0", or when UnknownHostException is thrown.
	 */
	private String checkIPV6Addr(String str)
	{
		try
		{
  			InetAddressWrapper ipAddress = IPV6Util.getByName(str);
			String temp=ipAddress.getHostAddress();
			if (ipAddress.isLoopbackAddress())
			{
				return null;
			}
			else if(temp.equals("0:0:0:0:0:0:0:0"))
			{
				return null;
			}
			return temp;
		}
		catch(UnknownHostException uhe)
		{
			return null;
		}
	}
}
