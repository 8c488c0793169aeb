package com.adventnet.nms.util;

import java.net.InetAddress;
import java.util.Vector;

/**
 * IPv4 address helpers used by discovery and the topology store: dotted quads to longs and
 * back, network addresses, ranges and name look-ups.
 */
public class WatchUtil
{
	/** The four octets of a dotted quad, or null when the string is not one. */
	public static int[] getAddrArray(String address)
	{
		if (address == null)
		{
			return null;
		}
		// The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
		// rejected instead of passing as four.
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4)
		{
			return null;
		}
		int[] octets = new int[4];
		for (int i = 0; i < 4; i++)
		{
			String part = parts[i];
			// At most three digits, so parseInt cannot overflow; "999" is caught by the range
			// check below, and "010" reads as 10.
			if (part.length() == 0 || part.length() > 3)
			{
				return null;
			}
			for (int j = 0; j < part.length(); j++)
			{
				if (!Character.isDigit(part.charAt(j)))
				{
					return null;
				}
			}
			octets[i] = Integer.parseInt(part);
			if (octets[i] > 255)
			{
				return null;
			}
		}
		return octets;
	}

	/** The address as an unsigned 32 bit number; 0 when it is no dotted quad. */
	public static long getAddrLong(String address)
	{
		int[] octets = getAddrArray(address);
		if (octets == null)
		{
			return 0L;
		}
		return ((long) octets[0] << 24) | ((long) octets[1] << 16) | ((long) octets[2] << 8) | octets[3];
	}

	public static String convertAddr(long address)
	{
		// The inverse of getAddrLong; only the low 32 bits count.
		return ((address >> 24) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 8) & 0xff) + "." + (address & 0xff);
	}

	/** The network address of ipAddress under netMask, or null when either is no dotted quad. */
	public static String getNetAddr(String ipAddress, String netMask)
	{
		if (getAddrArray(ipAddress) == null || getAddrArray(netMask) == null)
		{
			return null;
		}
		return convertAddr(getAddrLong(ipAddress) & getAddrLong(netMask));
	}

	/** True when address lies in the network net/netMask. */
	public static boolean inNet(String address, String net, String netMask)
	{
		if (getAddrArray(address) == null || getAddrArray(net) == null || getAddrArray(netMask) == null)
		{
			return false;
		}
		long mask = getAddrLong(netMask);
		return (getAddrLong(address) & mask) == (getAddrLong(net) & mask);
	}

	/** The number of host addresses of the network (network and broadcast left out); 0 if invalid. */
	public static long getNumIPs(String address, String netMask)
	{
		if (getAddrArray(address) == null || getAddrArray(netMask) == null)
		{
			return 0L;
		}
		return (~getAddrLong(netMask) & 0xffffffffL) - 1;
	}

	/** The classful netmask of the address: A 1-126, B 128-191, C 192-223; else null. */
	public static String getDefaultNetMask(String ipAddress)
	{
		int[] octets = getAddrArray(ipAddress);
		if (octets == null)
		{
			return null;
		}
		int first = octets[0];
		// A first octet of 0, 127, or 224 and above gets no classful mask and falls through to
		// null.
		if (first >= 1 && first <= 126)
		{
			return "255.0.0.0";
		}
		if (first >= 128 && first <= 191)
		{
			return "255.255.0.0";
		}
		if (first >= 192 && first <= 223)
		{
			return "255.255.255.0";
		}
		return null;
	}

	/** The dotted IP of a host name or address, or null when it can't be resolved. */
	public static String getIP(String host)
	{
		if (host == null)
		{
			return null;
		}
		host = host.trim();
		// A dotted quad is returned as it is, without a look-up.
		if (getAddrArray(host) != null)
		{
			return host;
		}
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The DNS name of the address; the address itself when it has none. */
	public static String getDNSName(String ipAddress)
	{
		if (ipAddress == null)
		{
			return "";
		}
		try
		{
			// When the reverse look-up fails, getCanonicalHostName gives back the address text.
			return InetAddress.getByName(ipAddress.trim()).getCanonicalHostName();
		}
		catch (Exception e)
		{
			return ipAddress;
		}
	}

	/** The highest (max true) or lowest address among the dotted quads of the vector. */
	public static String getMinMaxAddr(Vector addresses, boolean max)
	{
		if (addresses == null)
		{
			return null;
		}
		String result = null;
		long best = 0;
		for (int i = 0; i < addresses.size(); i++)
		{
			Object o = addresses.elementAt(i);
			if (o == null || getAddrArray(o.toString()) == null)
			{
				continue;
			}
			long value = getAddrLong(o.toString());
			// The result == null test takes the first valid entry whatever best starts at; on a
			// tie the earlier entry stays.
			if (result == null || (max ? value > best : value < best))
			{
				best = value;
				result = o.toString().trim();
			}
		}
		return result;
	}

	/**
	 * The index i for which startWith[i] <= address <= endWith[i] (the two vectors are parallel),
	 * or -1 when the address lies in none of the ranges.
	 */
	public static int getAddressRangeIndex(String address, Vector startWith, Vector endWith)
	{
		if (startWith == null || endWith == null || getAddrArray(address) == null)
		{
			return -1;
		}
		long addr = getAddrLong(address);
		// When the vectors differ in length, only the shared prefix is searched. With overlapping
		// ranges, the first match wins.
		int n = Math.min(startWith.size(), endWith.size());
		for (int i = 0; i < n; i++)
		{
			Object s = startWith.elementAt(i);
			Object e = endWith.elementAt(i);
			if (s == null || e == null || getAddrArray(s.toString()) == null || getAddrArray(e.toString()) == null)
			{
				continue;
			}
			if (addr >= getAddrLong(s.toString()) && addr <= getAddrLong(e.toString()))
			{
				return i;
			}
		}
		return -1;
	}

	public static boolean isAddressInRange(String address, Vector startWith, Vector endWith)
	{
		return getAddressRangeIndex(address, startWith, endWith) != -1;
	}
}
