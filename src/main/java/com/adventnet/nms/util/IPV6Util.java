package com.adventnet.nms.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The address checks of the appmanager IPV6Util, plus the resolving of host strings that may be
 * IPv6 literals (in brackets, with a zone id) for the framework's ping and list sessions.
 */
public class IPV6Util extends com.adventnet.appmanager.util.IPV6Util
{
	/** Resolves a host name, IPv4 or IPv6 literal. */
	public static InetAddressWrapper getByName(String host) throws UnknownHostException
	{
		String h = (host == null) ? "" : host.trim();
		// Brackets of a URL-style literal come off first, so "[::1]" is resolved as "::1".
		if (h.startsWith("[") && h.endsWith("]"))
		{
			h = h.substring(1, h.length() - 1);
		}
		int zone = h.indexOf('%');
		// The zone id after '%' is dropped only for a string isIPV6Address accepts; host names are
		// passed on as they are.
		if (zone != -1 && isIPV6Address(h))
		{
			h = h.substring(0, zone);
		}
		return new InetAddressWrapper(InetAddress.getByName(h));
	}
}
