package com.adventnet.nms.util;

import com.adventnet.nms.store.relational.MetaDataInfo;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>This class provides utility methods provided by <code>com.adventnet.nms.util.WatchUtil</code>
 *    with support for multiple Domains</p>
 *
 *
 */



public class NetWatchUtil
{
		/**
		 * This state is static and shared by every caller in the JVM, and no access is
		 * synchronized.
		 */
		private static Hashtable domainNames = new Hashtable();
		private static MetaDataInfo metaData=null;
		private static boolean isDomainNameCheckMade = false;
		private static String defaultDomainName = null;
		private static boolean domainNameColumnExists = false;
		private static boolean appendDomainName=false;
		
		//The following attributes needs to be set from the user
		//The Map, Key : IPADDRESS[MANAGED_OBJECT_ID], Value : DomainName

		/**
		 * To send the Domain Name to IpAddress Map to the getDomainName() method.
		 *
		 * @see #setAppendDomainName(boolean)
		 * @param domainNames The DomainName Map
		 *
		 */
		public static void setDomainMap(Hashtable domainNames) {
				NetWatchUtil.domainNames=domainNames;
		}
		/**
		 * Gets The DomainName to IPAddress Map.

		 * @see #setAppendDomainName(boolean)
		 * @return the ipaddress to domainName Map
		 *
		 */
		public static Hashtable  getDomainMap() {
				return NetWatchUtil.domainNames;
		}

		/**
		 * To configure whether the domain name is appended to addresses and names.
		 * The domain Names has to be set using the setDomainMap() before calling any methods in this class.
		 * @param newAppendDomainNameBool true or false.
		 * @see #getDomainMap()
		 *
		 */
		public static void setAppendDomainName(boolean newAppendDomainNameBool) {
				NetWatchUtil.appendDomainName=newAppendDomainNameBool;
		}
		/**
		 * To check whether the domain name is enabled or not.
		 * @return true or false.
		 *
		 */
		public static boolean getAppendDomainName() {
				return NetWatchUtil.appendDomainName;
		}

		/**
		 * <p>This method computes the natural netmask based on
		 * the given ipAddress. The possible netmasks are listed below with
		 * the corresponding ipAddresses.</p>
		 *
		 * <p>255.0.0.0 -> 1 -> 126</p>
		 * <p>255.255.0.0 -> 128 -> 191</p>
		 * <p>255.255.255.0 -> 192 -> 223</p>
		 *
		 * @param ipAddress An ip Address in the form x.x.x.x
		 * @return the appropriate default netmask to the given IPAddress.
		 *
		 */
		public static String getDefaultNetMask(String ipAddress) {
				return WatchUtil.getDefaultNetMask(ipAddress);
		}

		/**
		 * <p>This method computes the network address using the given
		 * ipAddress and the netmask specified.</p>
		 *
		 * <p>Both IP and Netmask <strong>should be in dotted quad notation</strong> only.</p>
		 *
		 * @param ipAddress An ip Address in the form x.x.x.x
		 * @param netMask An ip Address in the form x.x.x.x
		 * @return the NetAddress
		 */
		public static String getNetAddr(String ipAddress, String netMask) {
				return getNetAddr(ipAddress,netMask,null);
		}
		/**
		 * <p>This method computes the network address using the given
		 * ipAddress and the netmask specified.</p>
		 *
		 * <p>Both IP and Netmask <strong>should be in dotted quad notation</strong> only.</p>
		 *
		 * @param newIpAddr An ipaddress in the form x.x.x.x
		 * @param newNetMaskStr A NetMask in the form x.x.x.x
		 * @param newDomainName the Domain Name of the concerned Device/Object
		 * @return the NetAddress
		 */
		public static String getNetAddr(String newIpAddr, String newNetMaskStr, String newDomainName) {
				String returnString=null;
				if(getAppendDomainName()) {
						returnString=getRealName(
														 WatchUtil.getNetAddr(
																								truncateDomainName(newIpAddr,newDomainName),newNetMaskStr),
														 newDomainName); 
				}
				else {
						returnString=WatchUtil.getNetAddr(newIpAddr, newNetMaskStr);
				}
				return returnString;
		}
		/**
		 * To convert into string. As to deal with the domain nameing we need to deal
		 * the IPADDRESS in both in String and Long format.
		 *
		 * @param address the long value of the string.
		 * @param domain the domain name associated with the address.
		 *
		 * @see #getAddrLong
		 * @return the converted string representation.
		 */
		public static String convertAddr(long address,String domain) {
				return WatchUtil.convertAddr(address);
		}
		/**
		 *  To convert into Long. As to deal with the domain nameing we need to deal-out
		 *  the IPADDRESS in both in String and Long format.
		 *
		 * @param strAddress the string representation of the address.
		 * @param domain the domain name associated with the address.
		 *
		 * @see #convertAddr
		 * @return the converted long value of the given address.
		 */
		public static long getAddrLong(String strAddress, String domain) {
				if(getAppendDomainName()) {
						strAddress=truncateDomainName(strAddress,domain);
				}
				return WatchUtil.getAddrLong(strAddress);
		}
		/**
		 *
		 * The domain Name stored as suffix for the host Name.
		 *
		 * @param name the DnsName stored in the db.
		 * @param domainName the domain Name associated with the node
		 * @return The domain Name
		 */
		public static String getDomainNameFromName(String name,String domainName) {
				if(name==null||domainName==null) {
						return null;
				}
				String returnDomainName=null;
				try {
						int domainNameLen=domainName.length();
						if(domainNameLen<=0) {
								return null;
						}
						// The last domainNameLen characters are returned. For the name
						// "host.ab" and the domain "ab" (length 2) this gives "ab". A
						// name shorter than that is logged and null is returned.
						returnDomainName=name.substring(name.length()-domainNameLen);
				}
				catch(Exception e) {
						NmsLogMgr.TOPOERR.fail(
																	 NmsUtil.GetString(" Problem in truncating the domain name from ")+
																	 name+" for "+domainName,e);
				}
				return returnDomainName;
		}

		/**
		 * Returns The DomainName For the given Address.
		 *
		 * @param  ipaddress The ipAddress as key string  to the Domain Name.
		 * @return domainName The DomainName.
		 *
		 * @see #setDomainName
		 */
		public static String getDomainName(String ipaddress) {
				String domainName=null;
				// A lookup happens only when appending is enabled, otherwise the result is always
				// null. If setDomainMap was given null, the default domain is not used either.
				if(appendDomainName) {
						if(domainNames!=null) {
								domainName=(String) domainNames.get(ipaddress);
								if(domainName==null) {
										if(defaultDomainName!=null) {
												domainName=defaultDomainName;
										}
								}
						}
				}
				return domainName;
		}
		/**
		 * Sets the default domain Name. 
		 * If the ipaddress->domainName Mapping has no entry for an address, the default domain Name will be
		 * assigned as the domainName for the address.
		 *
		 * @param defaultDomainName the default domain Name.
		 * 
		 */
		public static void setDefaultDomainName(String defaultDomainName) {
				NetWatchUtil.defaultDomainName=defaultDomainName;
		}
		
		/**	
		 * Sets the domain name for the given ipAddress. The ipAddress is the key string.
		 *
		 * @param ipaddress the address needs to be associated with the domain. 
		 * @param domain the domain name to be set.
		 *
		 */
		public static void setDomainName(String ipaddress,String domain) {
				if((ipaddress==null)||(domain==null)) {
						NmsLogMgr.TOPOERR.fail("Problem in setting domain Name : address : "+ipaddress+
								"   :: domainName :"+domain, null);
						return;
				}
				// If setDomainMap was called with null, this put throws NullPointerException.
				domainNames.put(ipaddress,domain);
		}

		/**
		 * To get the DnsName from the given IpAddress and NetMask Combination.
		 *
		 * @param ipAddress the string representation of the address 
		 * @param netMask the string representation of the mask.
		 * 
		 * @see #getDNSName(String, String, String)
		 * @return the DnsName.
		 *
		 */
		public static String getDNSName(String ipAddress, String netMask) {
				return getDNSName(ipAddress,netMask,null);
		}
		/**
		 * To get the domain name mapped to the network of the given IpAddress and NetMask Combination.
		 *
		 * @param ipAddress the string representation of the address 
		 * @param netMask the string representation of the mask.
		 * 
		 * @see #getDomainName(String)
		 * @return the domain name of the network.
		 *
		 */
		public static String getDomainNameFromNetwork(String ipAddress, String netMask) {
				// The key used is the network address, not the host address, so the map must be
				// keyed by network addresses for this lookup to find anything.
				String netAddress=WatchUtil.getNetAddr(ipAddress, netMask);
				String domainName=null;
				domainName=getDomainName(netAddress);
				return domainName;
		}
		/**
		 * @see #getDNSName(String, String)
		 */
		public static String getDNSName(String ipAddress, String netMask, String domainName) {
				String name=WatchUtil.getDNSName(ipAddress);  
				if(getAppendDomainName()) {
						if(domainName==null) {
								domainName=getDomainNameFromNetwork(ipAddress, netMask);
						}
						name=getRealName(name,domainName); 
				}
				return name;
		}
		/**
		 * To convert String IP to it's Long value. The ipAddress should be in
		 * the x.x.x.x form.

		 * @param  strAddress ipAddress has to be
		 * @return corresponding long value of the specified IPAddress String.
		 *
		 */
		public static long getAddrLong(String strAddress) {
				return WatchUtil.getAddrLong(strAddress);
		}

		public static Vector getPureIpAddresses(Vector newOriginalIpAddresses) {
				if(newOriginalIpAddresses==null) {
						return null;
				}
				Vector newPureIpAddresses=new Vector();
				for(int i=0; i<newOriginalIpAddresses.size(); i++) {
						newPureIpAddresses.addElement(
																					getPureIpAddress( (String)newOriginalIpAddresses.elementAt(i) ) 
																					);
				}
				return newPureIpAddresses;
		}


		public static boolean isDomainNameColumnExist() {
				boolean status=false;
				// The answer is computed once and then cached. It is recomputed only while
				// metaData is still null. If getMetaData returns null, containsColumn throws.
				if((isDomainNameCheckMade==true)&&(metaData!=null)) {
						status=NetWatchUtil.domainNameColumnExists;
				}
				else { 
						if(metaData==null) {
								 metaData = RelationalUtil.getMetaData("TopoObject");
						 }
						status = metaData.containsColumn("domainName");
						NetWatchUtil.isDomainNameCheckMade=true;
						NetWatchUtil.domainNameColumnExists=status;
				}
				return status;
		}

		public static int [] getAddrArray(String newIpAddress) {
				// Addresses containing ":" are passed through unchanged. All others are cut down
				// to their first four dotted parts.
				if(newIpAddress.indexOf(":")!=-1) {
						return WatchUtil.getAddrArray(newIpAddress);
				}
				return WatchUtil.getAddrArray( getPureIpAddress( newIpAddress) );
		}

		public static String getPureIpAddress(String newIpAddress) {
				if( newIpAddress==null ) {
						return null;
				}
				try {
						StringTokenizer token = new StringTokenizer(newIpAddress,".");
						int tokenCount=token.countTokens();
						if(tokenCount<4) {
								return null;
						}
						String ipAddress=token.nextToken();
						for(int i=0; i<3; i++) {
								ipAddress+="."+token.nextToken();
						}
						return ipAddress; 
				}
				catch( Exception e ) {
						NmsLogMgr.TOPOERR.fail(
																	 NmsUtil.GetString(" Exception while parsing ipAddress in NetWatchUtil.getPureIpAddress() for ::")+
																	 newIpAddress+"  :: ",e);
				}
				return null;
		}


		/**
		 * Returns the IP for the given address after removing its domain name suffix.
		 * @param ipaddress the address
		 */
		public static String getIP(String ipaddress,String domain) {
				if(getAppendDomainName()) {
						ipaddress=truncateDomainName(ipaddress,domain);
				}
				return WatchUtil.getIP(ipaddress);
		}

		/**
		 * <p>Checks if the address is in the network address specified.</p>
		 *
		 * @param  address String representation of IPAddress
		 * @param  netMask String representation of Netmask
		 * @param  compareWith Network address checks if the address is in the network address specified
		 * @return true if the address is in the network address specified.
		 *
		 */
		public static boolean inNet(String address, String netMask, String compareWith, String domain) {
				if(appendDomainName) {
						// The address and the network (netMask, the second argument; the
						// callers pass the mask as compareWith) have their domain removed here.
						address=truncateDomainName(address,domain);
						netMask=truncateDomainName(netMask,domain);
				}
				return WatchUtil.inNet(address,netMask,compareWith);
		}
		/**
		 * To get the number of ip addresses covered by the specified netmask
		 *
		 * @param strAddress the string representation of the IPaddress
		 * @param netMask the string representation of the Netmask
		 * @param domain domainName associated with the given strAddress
		 * 
		 * @return the no of ipAddresses covered by the netmask.
		 */
		public static long getNumIPs(String strAddress, String netMask, String domain) {
				if(appendDomainName) {
						strAddress=truncateDomainName(strAddress,domain);
				}
				return WatchUtil.getNumIPs(strAddress,netMask);
		}

		/**
		 * To truncate the domainName from the dnsName
		 *
		 * @param ipAddress the dnsName to be truncated.
		 * @param domainName the domain Name associated with the ip addres.
		 *
		 * @return the truncated dnsName  with no domain Name.
		 */
		public static String truncateDomainName(String ipAddress, String domainName) {
				String realIpAddr=null;
				if(ipAddress==null) {
						return null;
				}
				if(domainName==null) {
						return ipAddress;
				}
				int index=0;
				try {
										index=ipAddress.lastIndexOf(domainName);
										realIpAddr=null;
										if(index<=0) {
												 realIpAddr=ipAddress;
										}
										else {
												 realIpAddr=ipAddress.substring(0,index-1);
										}
				}
				catch(Exception e) {
						NmsLogMgr.TOPOERR.fail(
																	 NmsUtil.GetString(" Problem in truncating the domain name from ")+
																	 ipAddress+" for domain "+domainName,e);
						realIpAddr=ipAddress;
				}
				return realIpAddr;
		}
		/**
		 * Gets the DnsName (if any) or it's IPAddress equivalent String.
		 *
		 * @param name the DnsName or it's Ipaddress
		 * @param domainName the domainName associated with the suffix
		 *
		 * @return the completeDnsName string.
		 */
		public static String getRealName(String name, String domainName) { 
				if(domainName!=null) { 
						if(getAppendDomainName()) {
								// The suffix is added only when ".domain" does not already appear
								// somewhere in the name. Because indexOf matches anywhere, a name
								// that merely contains it is not changed. For "host" and the
								// domain "lab" the result is "host.lab".
								String domainString="."+domainName.trim();
								if(name!=null) {
										int nameIndex=name.indexOf(domainString);
										if(nameIndex==-1) {
												name=name+domainString;
										}
								}
								return name;
						}
				}
				return name;
		}
}
