package com.adventnet.appmanager.server.hostresources.dto;

import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;

/**
 * Holds one host network interface's identity, addresses and traffic counters. Counter fields are
 * plain longs, so an interface with no data reads as zero, not as absent.
 */
public class NetworkInterfaceDTO 
{
	private long ifIndex;
	private long interfaceId;
	private String interfaceName;
	private String status;
	private String networkAddress;
	private String ipAddress;
	private long mtu;
	private long receivedPackets;
	private long transmittedPackets;
	private long receivedBytes;
	private long transmittedBytes;
	private long receivedErrors;
	private long transmittedErrors;
	private long collisions;
	private long queueLength;
	private String duplex;
	private long speed;
	private String master;
	
	/**
	 * @return the interfaceId
	 */
	public long getInterfaceId() 
	{
		return interfaceId;
	}
	
	/**
	 * @param interfaceId the interfaceId to set
	 */
	public void setInterfaceId(long interfaceId) 
	{
		this.interfaceId = interfaceId;
	}
	
	/**
	 * @return the interfaceName
	 */
	public String getInterfaceName() 
	{
		return interfaceName;
	}
	
	/**
	 * @param interfaceName the interfaceName to set
	 */
	public void setInterfaceName(String interfaceName) 
	{
		this.interfaceName = interfaceName;
	}
	
	/**
	 * @return the status
	 */
	public String getStatus() 
	{
		return status;
	}
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) 
	{
		this.status = status;
	}
	
	/**
	 * @return the mtu
	 */
	public long getMtu() 
	{
		return mtu;
	}
	
	/**
	 * @param mtu the mtu to set
	 */
	public void setMtu(long mtu) 
	{
		this.mtu = mtu;
	}
	
	/**
	 * Kept apart from interfaceId. The two identifiers are stored and set independently.
	 */
	public long getIfIndex() 
	{
		return ifIndex;
	}
	public void setIfIndex(long ifIndex) 
	{
		this.ifIndex = ifIndex;
	}
	
	/**
	 * @return the receivedPackets
	 */
	public long getReceivedPackets() 
	{
		return receivedPackets;
	}
	
	/**
	 * @param receivedPackets the receivedPackets to set
	 */
	public void setReceivedPackets(long receivedPackets) 
	{
		this.receivedPackets = receivedPackets;
	}
	
	/**
	 * @return the receivedBytes
	 */
	public long getReceivedBytes() 
	{
		return receivedBytes;
	}
	
	/**
	 * @param receivedBytes the receivedBytes to set
	 */
	public void setReceivedBytes(long receivedBytes) 
	{
		this.receivedBytes = receivedBytes;
	}
	
	/**
	 * @return the receivedErrors
	 */
	public long getReceivedErrors() 
	{
		return receivedErrors;
	}
	
	/**
	 * @param receivedErrors the receivedErrors to set
	 */
	public void setReceivedErrors(long receivedErrors) 
	{
		this.receivedErrors = receivedErrors;
	}
	
	/**
	 * @return the transmittedPackets
	 */
	public long getTransmittedPackets() 
	{
		return transmittedPackets;
	}
	
	/**
	 * @param transmittedPackets the transmittedPackets to set
	 */
	public void setTransmittedPackets(long transmittedPackets) 
	{
		this.transmittedPackets = transmittedPackets;
	}
	
	/**
	 * @return the transmittedBytes
	 */
	public long getTransmittedBytes() 
	{
		return transmittedBytes;
	}
	
	/**
	 * @param transmittedBytes the transmittedBytes to set
	 */
	public void setTransmittedBytes(long transmittedBytes) 
	{
		this.transmittedBytes = transmittedBytes;
	}
	
	/**
	 * @return the transmittedErrors
	 */
	public long getTransmittedErrors() 
	{
		return transmittedErrors;
	}
	
	/**
	 * @param transmittedErrors the transmittedErrors to set
	 */
	public void setTransmittedErrors(long transmittedErrors) 
	{
		this.transmittedErrors = transmittedErrors;
	}
	
	/**
	 * @return the networkAddress
	 */
	public String getNetworkAddress() 
	{
		return networkAddress;
	}
	
	/**
	 * @param networkAddress the networkAddress to set
	 */
	public void setNetworkAddress(String networkAddress) 
	{
		this.networkAddress = networkAddress;
	}
	
	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() 
	{
		return ipAddress;
	}
	
	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) 
	{
		this.ipAddress = ipAddress;
	}
	
	/**
	 * @return the collisions
	 */
	public long getCollisions() 
	{
		return collisions;
	}
	
	/**
	 * @param collisions the collisions to set
	 */
	public void setCollisions(long collisions) 
	{
		this.collisions = collisions;
	}
	
	/**
	 * @return the queueLength
	 */
	public long getQueueLength() 
	{
		return queueLength;
	}
	
	/**
	 * @param queueLength the queueLength to set
	 */
	public void setQueueLength(long queueLength) 
	{
		this.queueLength = queueLength;
	}
	
	/**
	 * @return the duplex
	 */
	public String getDuplex() 
	{
		return duplex;
	}
	
	/**
	 * @param duplex the duplex to set
	 */
	public void setDuplex(String duplex) 
	{
		this.duplex = duplex;
	}
	
	/**
	 * @return the speed
	 */
	public long getSpeed() 
	{
		return speed;
	}
	
	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(long speed) 
	{
		this.speed = speed;
	}
	
	public String getMaster() 
	{
		return master;
	}
	
	/**
	 * A null master means the interface is not enslaved to another interface. isBondInterface
	 * depends on that.
	 */
	public void setMaster(String masterInterfaceName) 
	{
		master = masterInterfaceName;
	}
	
	/**
	 * True only for an interface that has no master and whose own name is known as a bond. A slave
	 * of a bond is never reported as a bond itself, even if its name would match.
	 */
	public boolean isBondInterface() 
	{
		return (master == null) && HostNetworkInterfaceUtil.isPresentInBond(interfaceName);
	}
	
	/**
	 * Checks the master's name, not this interface's name. It asks whether the interface hangs
	 * under a bond, and a null master goes to the util check unchanged.
	 */
	public boolean isLinkedToBond() 
	{
		return HostNetworkInterfaceUtil.isPresentInBond(master);
	}
	
	/**
	 * Both null and an empty string count as having no IP address. Whitespace-only text still
	 * counts as configured.
	 */
	public boolean isIPConfigured() 
	{
		return ipAddress != null && ! ipAddress.isEmpty();
	}
	
	/**
	 * Leaves out interfaceId, networkAddress, ipAddress and master. Log lines built from this
	 * cannot tell interfaces apart by address.
	 */
	@Override
	public String toString() 
	{
		return "NetworkInterfaceDTO [interfaceName=" + interfaceName + ", status=" + status + ", mtu=" + mtu + ", ifIndex=" + ifIndex + ", receivedPackets=" + receivedPackets + ", receivedBytes="
				+ receivedBytes + ", receivedErrors=" + receivedErrors + ", transmittedPackets=" + transmittedPackets + ", transmittedBytes=" + transmittedBytes + ", transmittedErrors="
				+ transmittedErrors + ", collisions=" + collisions + ", queueLength=" + queueLength + ", duplex=" + duplex + ", speed=" + speed + "]";
	}
	
}
