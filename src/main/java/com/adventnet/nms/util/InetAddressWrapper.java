package com.adventnet.nms.util;

import java.net.InetAddress;

/**
 * An IPv4 or IPv6 address as IPV6Util.getByName resolves it (brackets and zone id of an IPv6
 * literal taken off).
 */
public class InetAddressWrapper
{
	/**
	 * Set once in the constructor; every method reads this address, so a null one fails on first
	 * use.
	 */
	private final InetAddress address;

	public InetAddressWrapper(InetAddress address)
	{
		this.address = address;
	}

	public String getHostAddress()
	{
		return address.getHostAddress();
	}

	public boolean isLoopbackAddress()
	{
		return address.isLoopbackAddress();
	}

	public boolean isLinkLocalAddress()
	{
		return address.isLinkLocalAddress();
	}
}
