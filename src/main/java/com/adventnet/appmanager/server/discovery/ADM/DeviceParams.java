/*
 * Mutable per-device discovery state: address and host name, protocol and its listener, when to
 * scan, rescan period and last scan time, and the device's place in a tree by parent id and level.
 */
package com.adventnet.appmanager.server.discovery.ADM;

public class DeviceParams {

	public static final int SNMP=1;
	public static final int CLI=2;
	public static final int WMI=3;
	
	public static final int IMMEDIATE=1;
	public static final int ASPERSCHEDULE=2;
	
	
	public DeviceParams(String ipAddress){
		this.ipAddress=ipAddress;
	}
	
	public boolean needToFindForeignAddressStatus = true;
	public boolean isPresentInAPM = false;
	/**
	 * Defaults to SNMP, one of the three protocol codes above.
	 */
	public int protocolUsed=SNMP;
	public String hostName;
	public boolean firstTimeDiscovery=true;
	/**
	 * Two hours in milliseconds: 2*60*60*1000 = 7,200,000.
	 */
	public long periodToCheckAgain=2*60*60*1000;
	public long lastScannedTime=-1;
	public DeviceProtocolListener deviceProtocolListener;
	public int whenToScan=IMMEDIATE;
	public String ipAddress;
	public long resourceID=-1;
	public long admid=-1;
	public boolean isManagedServer = false;
	public boolean isRootNode=false;
	public long discoveryID = -1;
	public long parentid=-1;
	public int level = -1;
	
}
